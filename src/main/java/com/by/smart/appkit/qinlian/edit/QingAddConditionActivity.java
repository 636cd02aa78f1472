/*
 * Shows the trigger-condition devices for one house type and opens the property chooser for the
 * one the user taps. onCreate binds views and reads the intent extras, then posts a delayed
 * message to MyHandler, which calls getHouseTypeConditionDeviceList. That request's callbacks send
 * success or failure messages back to the same handler, so every result passes through
 * onHandleMessage. Once onBackPrevious sets mIsStop, those results are dropped. mDataList is the
 * same list the adapter shows, so the row and child positions from the click listeners index
 * straight into it.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnGroupItemClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.bean.ActionListBean;
import com.by.smart.appkit.bean.GetQingConditionDeviceList;
import com.by.smart.appkit.bean.LaunchBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.Mesh2Utils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: QingAddConditionActivity
 * @Description: 亲联触发条件
 **/
public class QingAddConditionActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "QingAddConditionActivity";

    @BindView(R.id.rv_ql_condition_device_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_scene_view)
    TextView mEmptyView;

    private QingAddConditionAdapter mViewAdapter;
    /**
     * Starts empty and is replaced by the response's data list, the same reference handed to the
     * adapter, so adapter positions are valid indexes here.
     */
    private List<GetQingConditionDeviceList.DataBean> mDataList;

    /**
     * Set only in onBackPrevious; afterwards onHandleMessage ignores every message, including
     * network results that arrive late.
     */
    private boolean mIsStop = false;
    /**
     * Built during field initialization, so the Handler attaches to the Looper of the thread
     * creating the activity, and onHandleMessage runs there.
     */
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * Received from the caller and forwarded unchanged to ChooseQingDeviceScenePropActivity; never
     * modified here.
     */
    private ArrayList<LaunchBean> mEditedLaunchList; //本场景所有执行

    private ArrayList<ActionListBean> mEditedActionList; //本场景所有情景和延时

    private int mHouseTypeId;
    private int mQlSceneId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_add_codition);
        ButterKnife.bind(this);
        setActionBar(true, true, "触发条件");
        initData();
        initView();
        initEvent();
        // The request starts 300 ms after onCreate; msg.what carries the enum ordinal that
        // onHandleMessage maps back with values().
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_HOUSE_TYPE_CONDITION_DEVICE_LIST.ordinal(),
                300);
    }

    private void initData() {
        // Both ids default to 0 when the caller omits the extra; mHouseTypeId goes into the
        // request body and mQlSceneId is forwarded to the next screen.
        mHouseTypeId = getIntent().getIntExtra("housetype_id", 0);
        mQlSceneId = getIntent().getIntExtra("ql_scene_id", 0);
        mDataList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Read under "edited_launchs" and "edited_actions"; intentToChoosePropActivity forwards
        // them as "edited_launchs" and "edited_action_list".
        mEditedLaunchList = bundle.getParcelableArrayList("edited_launchs");
        mEditedActionList = bundle.getParcelableArrayList("edited_actions");
        ByLog.d(TAG, "initData mEditedLaunchList.size():" + mEditedLaunchList.size());
        ByLog.d(TAG, "initData mEditedActionList.size():" + mEditedActionList.size());
    }

    private void initView() {
        ByLog.d(TAG, "initView");
        mViewAdapter = new QingAddConditionAdapter(this);
        // Rows are separated by an 8 dp divider, converted to pixels for the current screen
        // density.
        mRecyclerView.addItemDecoration(new RecycleViewDivider(this,
                LinearLayoutManager.VERTICAL, DensityUtil.dip2px(getBaseContext(), 8),
                ContextCompat.getColor(this, R.color.line_gray)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mViewAdapter);
    }

    private void initEvent() {
        // A tap on a device row uses only its first key_scene_launch entry, and passes a key total
        // of 0 and an empty switch name.
        mViewAdapter.setOnNameListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ByLog.d(TAG, "onItemClick position:" + position);
                GetQingConditionDeviceList.DataBean.KeySceneLaunchBean listBean= mDataList.get(position).
                        getKey_scene_launch().get(0);
                boolean bMesh2 = Mesh2Utils.isMesh2Version(mDataList.get(position).getModel());
                if (null != listBean){
                    intentToChoosePropActivity(listBean.getLaunch_list(), 0, "",
                            bMesh2);
                }
            }
        });
        // A tap on a child entry uses that entry's launch list and switch name together with the
        // device's key_total_num.
        mViewAdapter.setGroupListener(new ByOnGroupItemClickListener() {
            @Override
            public void onItemClick(View view, int groupPosition, int childPosition) {
                ByLog.d(TAG, "onItemClick groupPosition:"+groupPosition
                        +",childPosition" + childPosition);
                GetQingConditionDeviceList.DataBean.KeySceneLaunchBean listBean= mDataList.get(groupPosition).
                        getKey_scene_launch().get(childPosition);
                if (null != listBean){
                    // Each device's model decides the Mesh2 flag sent to the chooser.
                    boolean bMesh2 = Mesh2Utils.isMesh2Version(mDataList.get(groupPosition).getModel());
                    intentToChoosePropActivity(listBean.getLaunch_list(),
                            mDataList.get(groupPosition).getKey_total_num(),listBean.getSwitch_name(),
                            bMesh2);
                }
            }
        });
    }


    /**
     * @method onBackPrevious
     * @description 处理返回按钮事件
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG,"onBackPrevious");
        super.onBackPrevious();
        /*清除handler中的消息*/
        baseHandler.removeCallbacksAndMessages(null);
        // Network callbacks can still post after the queue is cleared; this flag makes
        // onHandleMessage discard them.
        mIsStop = true;
    }

    /**
     * @class handler_key
     * @description handler事件的key
     */
    private enum handler_key {
        /**
         * Ordinals 0, 1 and 2 act as Message.what codes; both sending and decoding use ordinal(),
         * so the order of the constants is the mapping.
         */
        GET_HOUSE_TYPE_CONDITION_DEVICE_LIST, GET_HOUSE_TYPE_CONDITION_DEVICE_SUCCESS,
        GET_HOUSE_TYPE_CONDITION_DEVICE_FAIL,
        MAX
    }

    /**
     * Keeps only a weak reference, so a delayed or pending message does not keep a closed activity
     * alive; if it has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        //持有弱引用HandlerActivity,GC回收时会被回收掉.
        private WeakReference<QingAddConditionActivity> mActivity;

        public MyHandler(QingAddConditionActivity activity) {
            mActivity = new WeakReference<QingAddConditionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QingAddConditionActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    /**
     * @param msg 事件的msg
     * @method onHandleMessage
     * @description 处理事件的msg
     */
    private void onHandleMessage(Message msg) {
        // Decoding happens before the mIsStop check, so what must be one of this enum's ordinals
        // or values() throws.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key + ", mIsStop:" + mIsStop);
        if (mIsStop) {
            return;
        }
        switch (key) {
            case GET_HOUSE_TYPE_CONDITION_DEVICE_LIST:
                getHouseTypeConditionDeviceList();
                break;
            case GET_HOUSE_TYPE_CONDITION_DEVICE_SUCCESS:
                getHouseTypeConditionDeviceListSuccess(msg.obj);
                break;
            case GET_HOUSE_TYPE_CONDITION_DEVICE_FAIL:
                handleFailureEvent("获取触发条件失败", msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * @method getHouseTypeConditionDeviceList
     * @description 获取户型的触发条件设备列表
     */
    private void getHouseTypeConditionDeviceList() {
        ByLog.d(TAG, "getHouseTypeConditionDeviceList");
        // The body is the single-field JSON object {"house_type_id": mHouseTypeId}.
        HashMap<String, Object> con_params = new HashMap<>();
        con_params.put("house_type_id", mHouseTypeId);
        Gson gson = new Gson();
        String con_jsonStr = gson.toJson(con_params);
        // Both callbacks dismiss this dialog before posting their message, so it closes whichever
        // way the request ends.
        ProgressUtil.showProgressDialog(this, "获取中");
        // The class given to DisposeDataHandle matches the cast in
        // getHouseTypeConditionDeviceListSuccess.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://service.example/smartservice/mobile/qlhousetypescene/devicelaunch",
                con_jsonStr), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getHouseTypeConditionDeviceList onFailure");
                ProgressUtil.dismissProgressDialog();
                // Results are not applied here; posting them to baseHandler moves the UI work onto
                // the handler's thread and under the mIsStop check.
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_HOUSE_TYPE_CONDITION_DEVICE_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getHouseTypeConditionDeviceList onSuccess");
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_HOUSE_TYPE_CONDITION_DEVICE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, GetQingConditionDeviceList.class));
    }

    /**
     * @param responseObj 请求返回的数据
     * @method getHouseTypeConditionDeviceListSuccess
     * @description GET_HOUSE_TYPE_CONDITION_DEVICE_SUCCESS事件的处理
     */
    private void getHouseTypeConditionDeviceListSuccess(Object responseObj) {
        try {
            // A response of another type throws ClassCastException, which the catch below
            // swallows, leaving the list and views as they were.
            GetQingConditionDeviceList mGetQingConditionDeviceList = (GetQingConditionDeviceList) responseObj;
            // With null data the previous list is kept, which on the first load is the empty list
            // from initData, so the empty view is shown.
            if (mGetQingConditionDeviceList.getData() != null){
                mDataList = mGetQingConditionDeviceList.getData();
                mViewAdapter.setData(mDataList);
            }
            if (null == mDataList || mDataList.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else if (mEmptyView.getVisibility() != View.GONE) {
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the extras for the property chooser; launch_list must be non-null, because addAll
     * copies it into an ArrayList as putParcelableArrayList requires.
     */
    private void intentToChoosePropActivity(List<LaunchBean> launch_list, int key_total_num, String ql_switch_name,
                                            boolean bMesh2){
        Intent mIntent = new Intent(this, ChooseQingDeviceScenePropActivity.class);
        Bundle bundle = new Bundle();
        ArrayList lst = new ArrayList();
        lst.addAll(launch_list);
        bundle.putParcelableArrayList("launch_list", lst);
        bundle.putParcelableArrayList("edited_launchs", mEditedLaunchList);
        bundle.putParcelableArrayList("edited_action_list", mEditedActionList);
        mIntent.putExtras(bundle);
        mIntent.putExtra("key_total_num", key_total_num);
        mIntent.putExtra("switch_name", ql_switch_name);
        mIntent.putExtra("ql_scene_id", mQlSceneId);
        mIntent.putExtra("is_edited", false);
        mIntent.putExtra("is_mesh2", bMesh2);
        startActivity(mIntent);
    }

}
