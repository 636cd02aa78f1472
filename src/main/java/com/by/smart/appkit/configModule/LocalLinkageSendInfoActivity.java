/*
 * Shows the devices of one local linkage or local scene with their sync status, and lets the user
 * push the configuration to them. Button clicks and network callbacks are all turned into Handler
 * messages keyed by enum ordinal, so every state change runs in onHandleMessage on the handler's
 * thread. A send posts the sync request, and on success the detail request is run again so the
 * list and the send button show the new per-device status. mType picks which id key and which
 * endpoint each request uses.
 */
package com.by.smart.appkit.configModule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.DropDown.LocalLinkageDeviceAdapter;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetLinkageLocalDeviceDetails;
import com.by.smart.appkit.bean.LocalLinkageOneCreate;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalLinkageSendInfoActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "LocalLinkageSendInfoActivity";
    /**
     * Starts as the list passed in the "details" extra; each detail refresh replaces its contents
     * in place, and both the adapter and setSendButtonUI read it.
     */
    private ArrayList<GetLinkageLocalDeviceDetails.DataBean.DeviceListBean> mDeviceList;
    /**
     * mType 1 means a linkage, and any other value, including the default 0 when the extra is
     * missing, takes the scene branch; mLocalHouseLinkageId holds a linkage or a scene id to
     * match.
     */
    private int mProjectId, mLocalHouseLinkageId, mType;
    @BindView(R.id.btn_send_continue)
    Button mBtnSend;
    @BindView(R.id.rv_linkage_list)
    RecyclerView mRecyclerView;

    private LocalLinkageDeviceAdapter mAdapter;
    /**
     * Message codes: senders put ordinal() in what and onHandleMessage maps it back through
     * values(), so what must be a valid index into this enum.
     */
    private enum handler_key {
        SEND_LOCAL_LINKAGES_DEVICE, //进行发送
        SEND_LOCAL_LINKAGES_DEVICE_SUCCESS,
        SEND_LOCAL_LINKAGES_DEVICE_FAIL,
        GET_LOCAL_LINKAGE_ITEM,
        GET_LOCAL_LINKAGE_ITEM_SUCCESS,
        GET_LOCAL_LINKAGE_ITEM_FAIL,
        MAX
    }

    ;

    /**
     * Created while the activity is constructed, so it is bound to the looper of that thread and
     * runs onHandleMessage there.
     */
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * Opens a progress dialog that the success or failure handling later dismisses, then posts the
     * ids; the parsed GetLinkageLocalDeviceDetails or the failure reason is forwarded to the
     * handler instead of being used inside the callback.
     */
    private void getOneItemDetail() {
        ByLog.d(TAG, "getOneItemDetail");
        ProgressUtil.showProgressDialog(this, "更新中");
        HashMap<String, Object> params = new HashMap<>();
        params.put("project_id", mProjectId);
        params.put("house_id", BYSmartDeploy.gHouseId);
        String url;
        // For example, mType 1 sends houselinkage_id to details/local, while mType 0 sends
        // houselocalscene_id to details/localscene.
        if (mType == 1) {
            params.put("houselinkage_id", mLocalHouseLinkageId);
            url = "https://appservice.example/smartservice/mobile/houselinkage/details/local";
        } else {
            params.put("houselocalscene_id", mLocalHouseLinkageId);
            url = "https://appservice.example/smartservice/mobile/houselinkage/details/localscene";
        }
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getOneItemDetail onFailure");
                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.GET_LOCAL_LINKAGE_ITEM_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getOneItemDetail onSuccess");
                Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.GET_LOCAL_LINKAGE_ITEM_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, GetLinkageLocalDeviceDetails.class));
    }

    /**
     * Replaces the device list with the server's list; if data is null, the list and button stay
     * as they were even though the dialog is already closed, and any exception, including a failed
     * cast, is printed and ignored.
     */
    private void getOneItemDetailSuccess(Object response) {
        ProgressUtil.dismissProgressDialog();
        try {
            GetLinkageLocalDeviceDetails getHouseDeviceResponse = (GetLinkageLocalDeviceDetails) response;
            if (getHouseDeviceResponse.getData() != null) {
                // Clear then addAll keeps the same list object that was handed to the adapter.
                mDeviceList.clear();
                mDeviceList.addAll(getHouseDeviceResponse.getData().getDevice_list());
                mAdapter.setData(mDeviceList);
                setSendButtonUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        mDeviceList = new ArrayList<>();
        try {
            // Replaces the empty list created just above with the one from the extras.
            mDeviceList = getIntent().getExtras().getParcelableArrayList("details");
            mProjectId = getIntent().getIntExtra("project_id", 0);
            mLocalHouseLinkageId = getIntent().getIntExtra("houselinkage_id", 0);
            mType = getIntent().getIntExtra("type", 0);

            mRecyclerView.setHasFixedSize(true);
//设置layoutManager
            mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
            // The adapter gets mType so it knows which status to render.
            mAdapter = new LocalLinkageDeviceAdapter(mType);
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the handler, so the send runs on the handler's thread like every
                // other step.
                baseHandler.sendEmptyMessage(handler_key.SEND_LOCAL_LINKAGES_DEVICE.ordinal());
            }
        });
    }

    private void initView() {
        setSendButtonUI();
        mAdapter.setData(mDeviceList);
    }

    private void onHandleMessage(Message msg) {
        // Turns the ordinal carried in what back into its enum constant.
        handler_key key = handler_key.values()[msg.what];
        switch (key) {
            case SEND_LOCAL_LINKAGES_DEVICE:
                sendOneItemDeviceData();
                break;
            // After a successful send, the details are fetched again so each device's status is
            // refreshed.
            case SEND_LOCAL_LINKAGES_DEVICE_SUCCESS:
                getOneItemDetail();
                break;
            case SEND_LOCAL_LINKAGES_DEVICE_FAIL:
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("下发失败", msg.obj);
                break;
            case GET_LOCAL_LINKAGE_ITEM:
                getOneItemDetail();
                break;
            case GET_LOCAL_LINKAGE_ITEM_SUCCESS:
                getOneItemDetailSuccess(msg.obj);
                break;
            case GET_LOCAL_LINKAGE_ITEM_FAIL:
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("获取联动详情失败", msg.obj);
                break;
        }
    }

    /**
     * Type 1 posts only the linkage id to the linkage sync endpoint; any other type posts project,
     * house and scene id to the scene sync endpoint. The response body is not read, and only
     * success or failure is forwarded.
     */
    private void sendOneItemDeviceData() {
        ByLog.d(TAG, "sendOneItemDeviceData");
        ProgressUtil.showProgressDialog(this, "同步下发中");
        HashMap<String, Object> params = new HashMap<>();
        String url;
        if (mType == 1) {
            params.put("houselocallinkage_id", mLocalHouseLinkageId);
            url = "https://appservice.example/smartservice/mobile/houselinkage/linkagesync2device/local";
        } else {
            params.put("project_id", mProjectId);
            params.put("house_id", BYSmartDeploy.gHouseId);
            params.put("house_local_scene_id", mLocalHouseLinkageId);
            url = "https://appservice.example/smartservice/houselinkage/localscene/sync";
        }
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "sendOneItemDeviceData onFailure");
                ProgressUtil.dismissProgressDialog();
                Message message = new Message();
                message.what = handler_key.SEND_LOCAL_LINKAGES_DEVICE_FAIL.ordinal();
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "sendOneItemDeviceData onSuccess");
                // Closes the sync dialog before the detail refresh opens its own.
                ProgressUtil.dismissProgressDialog();
                baseHandler.sendEmptyMessage(handler_key.SEND_LOCAL_LINKAGES_DEVICE_SUCCESS.ordinal());
            }
        }, LocalLinkageOneCreate.class));
    }

    /**
     * Example: with mType 1 and linkage statuses 1, 1 and 0, the third device breaks the loop with
     * enable true, so the button turns blue; an empty list leaves it disabled.
     */
    private void setSendButtonUI() {
        // Sending is possible as soon as one device is not yet synchronized
        boolean enable = false;
        for (GetLinkageLocalDeviceDetails.DataBean.DeviceListBean deviceListBean : mDeviceList) {
            if (mType == 1) {
                if (deviceListBean.getLinakge_status() != 1) {
                    enable = true;
                    break;
                }
            } else {
                if (deviceListBean.getScene_status() != 1) {
                    enable = true;
                    break;
                }
            }
        }
        mBtnSend.setEnabled(enable);
        if (enable) {
            mBtnSend.setBackgroundResource(R.drawable.btn_blue_selector);
        } else {
            mBtnSend.setBackgroundResource(R.drawable.btn_disable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_linkage_send_info);
        // Binding must come before initData, which uses mRecyclerView.
        ButterKnife.bind(this);
        setActionBar(true, true, "下发配置");
        initData();
        // initView needs mAdapter and mDeviceList, which initData sets up.
        initView();
        initEvent();
    }


    /**
     * Static and holding only a weak reference, so pending messages do not keep the activity
     * alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LocalLinkageSendInfoActivity> mActivity;

        public MyHandler(LocalLinkageSendInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocalLinkageSendInfoActivity activity = mActivity.get();
            // If the activity has already been collected, the message is dropped.
            if (activity == null)
                return;
            activity.onHandleMessage(msg);
        }
    }
}
