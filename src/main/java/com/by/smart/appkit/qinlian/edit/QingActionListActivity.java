/*
 * Lets the user pick execution actions for a house type's devices and returns the chosen ones to
 * the calling screen. onCreate reads the intent extras, sets the title, builds the list and posts
 * a delayed message. The handler then sends the POST request, and both network callbacks post the
 * result back as another message, so all handling goes through onHandleMessage. On success,
 * disabled actions are dropped and each remaining action is marked selected if it matches an
 * earlier edited action. The device and status lists are handed to the adapter, and the confirm
 * menu item later collects every selected action into the "select_actions" result.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.bean.ActionListBean;
import com.by.smart.appkit.bean.GetQingActionDeviceList;
import com.by.smart.appkit.bean.LaunchBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QingActionListActivity extends BYConfigModuleBaseActivity {
    private static final String TAG="QingActionListActivity";
    /**
     * These three lists come from intent extras and stay null when the caller did not supply them.
     */
    private ArrayList<LaunchBean> mEditedLaunchList;
    private ArrayList<LaunchBean> mNewLaunchList;
    private ArrayList<ActionListBean> mEditedActionList;
    @BindView(R.id.rl_tip_action)
    RelativeLayout mRlTip;
    @BindView(R.id.iv_tip_dismiss)
    ImageView mIvTipDismiss;
    @BindView(R.id.rv_ql_device_list)
    RecyclerView mRecyclerView;
    private QingActionMultiTypeAdapter mViewAdapter;
    private int mHouseTypeId;
    private List<GetQingActionDeviceList.DataBean> mDeviceActions;
    /**
     * Holds one status list per device, in the same order as mDeviceActions: index i is the
     * device, j its action, so mStatusGroupList.get(i).get(j) describes
     * mDeviceActions.get(i).getAction_list().get(j).
     */
    private List<ArrayList<Integer>> mStatusGroupList;
    private Gson mGson=new Gson();
    /**
     * Each constant's ordinal is used as Message.what and turned back into a constant with
     * values()[what], so senders and onHandleMessage share this order.
     */
    private enum handler_key {
        GET_ACTION_DEVICE_LIST,
        GET_ACTION_DEVICE_LIST_SUCCESS,
        GET_ACTION_DEVICE_LIST_FAIL,

        MAX,
    }
    /**
     * Set by onBackPrevious; once true, onHandleMessage drops every message, including late
     * network results.
     */
    private boolean mIsStop=false;

    private boolean mIsMesh2 = false;
    private int mTotalDelayTime = 0; //动作的总体延时
    private int mShowDelayTime = 0; //标题中显示的延时(秒)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_action_list);
        ButterKnife.bind(this);
        initData();
        // The delay appears in the title only for mesh2 and only when it is not zero, e.g. 5 gives
        // the title with "延时5秒".
        if(mIsMesh2) {
            if (mShowDelayTime == 0) {
                setActionBar(true,true, "执行动作");
            } else {
                setActionBar(true,true, "执行动作(延时" + mShowDelayTime + "秒)");
            }
        }
        else
            setActionBar(true,true, "执行动作");
        initView();
        initEvent();
        // The fetch runs from the handler 300 ms after onCreate, so it passes the same mIsStop
        // check as the network results.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_ACTION_DEVICE_LIST.ordinal(),300);
    }

    private void getHouseTypeActionDeviceList() {
        ByLog.d(TAG,"getHouseTypeActionDeviceList");
        HashMap<String, Object> params = new HashMap();
        // mHouseTypeId is 0 when the caller gave no "housetype_id" extra.
        params.put("house_type_id", mHouseTypeId);
        String jsonStr = mGson.toJson(params);
        // The dialog is dismissed in both callbacks, and again when the success or failure message
        // is handled.
        ProgressUtil.showProgressDialog(QingActionListActivity.this,"获取中");

        CommonOkHttpClient.post(CommonRequest.
                        createPostRequest("https://appservice.example/smartservice/mobile/qlhousetypescene/deviceaction", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG,"getHouseTypeActionDeviceList onFailure");
                        ProgressUtil.dismissProgressDialog();
                        // The callbacks only forward the response or failure object to
                        // baseHandler; nothing is parsed or shown here.
                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = handler_key.GET_ACTION_DEVICE_LIST_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG,"getHouseTypeActionDeviceList onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        Message message = new Message();
                        message.obj= responseObj;
                        message.what = handler_key.GET_ACTION_DEVICE_LIST_SUCCESS.ordinal();
                        baseHandler.sendMessage(message);
                    }

                },GetQingActionDeviceList.class));
    }

    /**
     * Any exception in the loop, such as a failed cast or a device with no action list, is caught
     * and printed, and setData is then skipped.
     */
    private void getHouseTypeActionDeviceListSuccess(Object responseObj){
        GetQingActionDeviceList getQingActionDeviceList=null;
        try {
            ProgressUtil.dismissProgressDialog();
            getQingActionDeviceList=(GetQingActionDeviceList)responseObj;
            if(getQingActionDeviceList.getData()!=null){
                mDeviceActions=getQingActionDeviceList.getData();
                // Each device runs in two passes: first its disabled actions are filtered out,
                // then its status list is built.
                for(int i=0;i<mDeviceActions.size();i++){
                    //删除disable的动作
                    ArrayList<ActionListBean> enableActionList=new ArrayList<>();
                    for(int k=0;k<mDeviceActions.get(i).getAction_list().size();k++){
                        if(mDeviceActions.get(i).getAction_list().get(k).getEnable()==1)
                            enableActionList.add(mDeviceActions.get(i).getAction_list().get(k));
                    }
                    // The device's action list is replaced by the filtered one, so index j below
                    // refers to the same action in both the status list and the action list.
                    mDeviceActions.get(i).setAction_list(enableActionList);

                    //新增状态定义：2 表示已编辑(选中)，1 表示未选中
                    ArrayList<Integer> statusList=new ArrayList<>();
                    for(int j=0;j<enableActionList.size();j++) {
                        boolean isFound=false;
                        // With no earlier edited actions the loop body never runs, so every action
                        // gets status 1.
                        for (int k = 0; mEditedActionList != null && k < mEditedActionList.size(); k++) {
                            // A match needs both the house type device id and the by_sa_id to be
                            // equal. For example, an edited action with device id 5 and by_sa_id 3
                            // marks the enabled action with that same pair. The break means only
                            // the first matching edited action is used.
                            if((mEditedActionList.get(k).getHousetype_device_id()==enableActionList.get(j).getHousetype_device_id())
                                &&(mEditedActionList.get(k).getBy_sa_id()==enableActionList.get(j).getBy_sa_id())){
                                // The earlier value group is copied only when the server's action
                                // has a non-empty value group. The scene device id is copied on
                                // every match.
                                if(enableActionList.get(j).getValue_group()!=null&&enableActionList.get(j).getValue_group().size()>0)
                                    mDeviceActions.get(i).getAction_list().get(j).setValue_group(mEditedActionList.get(k).getValue_group());
                                mDeviceActions.get(i).getAction_list().get(j).setHousetype_scene_device_id(mEditedActionList.get(k).getHousetype_scene_device_id());
                                statusList.add(2);
                                isFound=true;
                                break;
                            }
                        }
                        if(!isFound){
                            statusList.add(1);
                        }
                    }
                    // The lists are appended in device order, so mStatusGroupList stays
                    // position-aligned with mDeviceActions for the adapter.
                    mStatusGroupList.add(statusList);
                }
                mViewAdapter.setData(mDeviceActions,mEditedLaunchList,mNewLaunchList,mStatusGroupList);
                // The total delay reaches the adapter only in mesh2 mode; otherwise it keeps its
                // default of 0.
                if(mIsMesh2) {
                    mViewAdapter.setTotalDelayTime(mTotalDelayTime);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initData() {
        mDeviceActions=new ArrayList<>();
        mStatusGroupList=new ArrayList<>();
        try {
            // Missing extras leave the id at 0, the lists null and mesh2 off. The delay extras are
            // read only for mesh2.
            mHouseTypeId=getIntent().getIntExtra("housetype_id",0);
            mEditedLaunchList=getIntent().getParcelableArrayListExtra("edited_launchs");
            mNewLaunchList=getIntent().getParcelableArrayListExtra("new_launchs");
            mEditedActionList=getIntent().getParcelableArrayListExtra("edited_actions");
            mIsMesh2=getIntent().getBooleanExtra("is_mesh2", false);
            if(mIsMesh2) {
                mTotalDelayTime = getIntent().getIntExtra("total_delay_time",0);
                mShowDelayTime = getIntent().getIntExtra("show_delay_time",0);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initEvent() {
        ByLog.d(TAG,"initEvent");
        mIvTipDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRlTip.setVisibility(View.GONE);
            }
        });
    }

    private void initView() {
        ByLog.d(TAG,"initView");
        mViewAdapter=new QingActionMultiTypeAdapter();
        mRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(this.getBaseContext(),8), ContextCompat.getColor(this,R.color.white)));
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mRecyclerView.setAdapter(mViewAdapter);
        // The tip banner is shown only when there are no earlier edited actions, that is, on a
        // first-time selection.
        if(mEditedActionList==null||mEditedActionList.size()==0)
            mRlTip.setVisibility(View.VISIBLE);
        else mRlTip.setVisibility(View.GONE);
    }


    private void onHandleMessage(Message msg){
        // msg.what is always an ordinal of handler_key, set by this class when posting.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG,"onHandleMessage key:" + key+", mIsStop:" +mIsStop);
        // After back navigation every message is dropped, so nothing touches the screen that is
        // closing.
        if (mIsStop) {
            return;
        }
        switch (key) {
            case GET_ACTION_DEVICE_LIST:
                getHouseTypeActionDeviceList();
                break;
            case GET_ACTION_DEVICE_LIST_SUCCESS:
                getHouseTypeActionDeviceListSuccess(msg.obj);
                break;
            case GET_ACTION_DEVICE_LIST_FAIL:
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("获取户型设备执行动作失败", msg.obj);
                break;
            default:
                break;
        }
    }

    //message handler
    private static class MyHandler extends Handler {
        private WeakReference<QingActionListActivity> mActivity;
        public MyHandler(QingActionListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            QingActionListActivity activity = mActivity.get();
            if(activity == null){
                return;
            }
            activity.onHandleMessage(msg);
        }
    }
    /**
     * Created during field initialisation, so the handler uses the looper of the thread
     * constructing the activity.
     */
    private MyHandler baseHandler = new MyHandler(this);





    /**
     * Walks the status grid and collects every action with status 2, in device then action order.
     * For example, statuses [[2,1],[1,2]] give the first action of device 0 and the second of
     * device 1, so counts is 2. With nothing selected the result is an empty list, still returned
     * with RESULT_OK.
     */
    private void submitActions(){
        ByLog.d(TAG,"submitActions");
        int counts=0;
        ArrayList<ActionListBean> selectActions= new ArrayList<>();
        for(int i=0;i<mStatusGroupList.size();i++){
            for(int j= 0;j<mStatusGroupList.get(i).size();j++){
                if(mStatusGroupList.get(i).get(j)==2) {
                    counts++;
                    selectActions.add(mDeviceActions.get(i).getAction_list().get(j));
                }
            }
        }
       ByLog.d(TAG,"submitActions counts:"+counts);
        Intent intent = new Intent();
        // Bundle传递数据
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("select_actions", selectActions);
        intent.putExtras(bundle);
        // 设置返回码和返回携带的数据
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG,"onBackPrevious");
        super.onBackPrevious();
        // Removing all queued messages cancels a fetch that is still waiting. mIsStop also covers
        // results the network callbacks post later.
        baseHandler.removeCallbacksAndMessages(null);
        mIsStop=true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qinglian_choose_scene, menu);
        // The menu's icon is replaced with the confirm drawable after inflation.
        menu.findItem(R.id.ql_choose_scene).setIcon(R.drawable.white_confirm);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the confirm item submits and closes the screen. Other items go to the base class.
        if (item.getItemId() == R.id.ql_choose_scene) {
            submitActions();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
