/*
 * Lets the user rename each key of one device and send the new names to a server. The key list
 * comes in through intent extras and is shown by QingEditDeviceNameAdapter. Edits come back
 * through the adapter's listener and are written into that same list. Save checks that no name is
 * empty, then posts SAVE_NAME to a handler; renameKeyName posts the JSON request, and its
 * callbacks queue SAVE_NAME_SUCCESS or SAVE_NAME_FAIL. On success the edited list is returned with
 * RESULT_OK; going back clears queued messages and returns RESULT_CANCELED. onCreate must run
 * initData before initView, because the adapter is handed mItemList, and initView before
 * initEvent, because the listener is set on the adapter.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnEditClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingDeviceAndSceneList;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * description : 修改按键名称
 */
public class QingEditDeviceNameActivity extends BYConfigModuleBaseActivity {

    private final static String TAG = "QingEditDeviceNameActivity";
    @BindView(R.id.rl_edit_device_key)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_save_key_name)
    Button mBtnSave;

    private QingEditDeviceNameAdapter mViewAdapter;

    // base handler
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * Each constant's ordinal is used as Message.what and turned back with values()[what], so
     * reordering or inserting constants changes the wire between senders and onHandleMessage. MAX
     * has no case and falls to default.
     */
    private enum handler_key{
        // 保存
        SAVE_NAME,
        // 保存成功
        SAVE_NAME_SUCCESS,
        // 保存失败
        SAVE_NAME_FAIL,

        MAX
    }

    // 是否停止处理消息标志
    private boolean mIsStop = false;
    /**
     * The same list object is given to the adapter. Its items are edited in place, sent as
     * device_alias_arr in the request, and returned in the result intent.
     */
    private ArrayList<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.DeviceAliasArrBean> mItemList;
    private int mHouseTypeDeviceId;
    private int mDeviceTypeId;
    private String mDeviceName;

    /**
     * Holds the activity only weakly, so a message delivered after the activity is collected is
     * dropped instead of keeping the activity alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<QingEditDeviceNameActivity> mActivity;

        public MyHandler(QingEditDeviceNameActivity activity){
            mActivity = new WeakReference<QingEditDeviceNameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            QingEditDeviceNameActivity activity = mActivity.get();
            if (activity == null){
                return ;
            }

            activity.onHandleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_edit_device_name);
        ButterKnife.bind(this);
        setActionBar(true, true,"修改按键名称");

        initData();     // 初始化数据
        initView();
        initEvent();
    }

    private void initData() {
        // The empty list stays in place if reading the extras throws, for example when the intent
        // has no extras bundle. The adapter and the save loop then see zero items, and both ids
        // stay 0.
        mItemList = new ArrayList<>();
        try {
            mItemList = this.getIntent().getExtras().getParcelableArrayList("device_alias_arr");
            // getIntExtra falls back to 0 when the extra is absent.
            mHouseTypeDeviceId = this.getIntent().getIntExtra("housetype_device_id", 0);
            mDeviceTypeId = this.getIntent().getIntExtra("devicetype_id", 0);
            mDeviceName = this.getIntent().getStringExtra("device_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        // The adapter reports the text and the row index; the index points into mItemList because
        // the adapter holds the same list, so the save request carries the latest typed names.
        mViewAdapter.setItemClickListener(new ByOnEditClickListener() {
            @Override
            public void onItemClick(String keyText, int position) {
                mItemList.get(position).setKey_name(keyText);
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果输入框没有内容
                for (GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.DeviceAliasArrBean deviceProfileBean : mItemList) {
                    String key_name = deviceProfileBean.getKey_name();
                    // The first blank name stops the save. For example, with ids 1 and 2 where
                    // item 2 has no name, the toast shows "L2按键名称为空…" and no request is sent.
                    if (key_name == null || TextUtils.isEmpty(key_name)) {
                        MyToastUtils.showToast("L" + deviceProfileBean.getId() + "按键名称为空，请填写完再保存");
                        return;
                    }
                }

                // Going through the handler instead of calling renameKeyName directly means the
                // mIsStop check applies to the save too.
                getBaseHandler().sendEmptyMessage(handler_key.SAVE_NAME.ordinal());
            }
        });
    }

    private void initView() {
        ByLog.d(TAG, "initView");
        mViewAdapter = new QingEditDeviceNameAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mViewAdapter);
        mViewAdapter.setData(mItemList);

    }

    private void onHandleMessage(Message msg) {

        int key = msg.what;
        // A what value outside the enum's range would throw here, before the mIsStop check.
        handler_key handlerKey = handler_key.values()[key];
        ByLog.d(TAG, "onHandleMessage key:" + handlerKey + ", mIsStop:" + mIsStop);
        if (mIsStop){
            return ;
        }
        Intent intent;
        switch (handlerKey) {

            case SAVE_NAME:     // 重命名按键
                renameKeyName();
                break;

            case SAVE_NAME_SUCCESS: // 重命名按键成功
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showToast("保存成功");

                intent = new Intent();
                Bundle bundle = new Bundle();
                // Returns the edited list under the same key it arrived with, so the caller can
                // read it back the same way.
                bundle.putParcelableArrayList("device_alias_arr", mItemList);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                this.finish();
                break;

            case SAVE_NAME_FAIL:    // 重命名按键失败
                ProgressUtil.dismissProgressDialog();
                // msg.obj carries the key passed to onFailure.
                handleFailureEvent("重命名失败", msg.obj);
                break;

            default:
                break;
        }
    }

    /**
     * 重命名按键
     */
    private void renameKeyName() {
        ByLog.d(TAG, "renameKeyName");

        // The request keys match the intent extra names; Gson turns the whole map, including each
        // alias bean, into one JSON body.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("housetype_device_id", mHouseTypeDeviceId);
        requestParams.put("devicetype_id", mDeviceTypeId);
        requestParams.put("device_name", mDeviceName);
        requestParams.put("device_alias_arr", mItemList);

        String requestParamsJson = new Gson().toJson(requestParams);
        // The dialog is dismissed both in the callback and again in the matching handler case.
        ProgressUtil.showProgressDialog(this,"保存中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/qlhousetypescene/devicerename", requestParamsJson), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object key) {
                ByLog.w(TAG, "renameKeyName onFailure");
                ProgressUtil.dismissProgressDialog();
                // The result is queued on the handler instead of acting in the callback, so it
                // passes through onHandleMessage and is ignored after back was pressed.
                Message msg = new Message();
                msg.obj = key;
                msg.what = handler_key.SAVE_NAME_FAIL.ordinal();
                getBaseHandler().sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "renameKeyName onSuccess");

                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.SAVE_NAME_SUCCESS.ordinal();
                getBaseHandler().sendMessage(msg);
            }
        },HttpStrResult.class));
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        mIsStop = true;
        // Removing pending messages stops a queued SAVE_NAME_SUCCESS from overwriting
        // RESULT_CANCELED with RESULT_OK after the user leaves.
        baseHandler.removeCallbacksAndMessages(null);
        setResult(RESULT_CANCELED);
        this.finish();
    }

    private MyHandler getBaseHandler(){
        return baseHandler;
    }
}
