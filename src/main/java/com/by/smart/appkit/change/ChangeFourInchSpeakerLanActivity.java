package com.by.smart.appkit.change;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ConvertUtils;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.WifiModule.ByWiFiManager;
import com.by.smart.appkit.add.AddBaseActivity;
import com.by.smart.appkit.add.AddBaseDelegate;
import com.by.smart.appkit.add.ScanFourInchQrCodeActivity;
import com.by.smart.appkit.bean.FourInchSpeakerTripleDataResponse;
import com.by.smart.appkit.bean.GetBindKeyBean;
import com.by.smart.appkit.bean.GetSubDeviceListBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.StartRcuJoinBean;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.TcpClient;
import com.google.gson.Gson;
import com.xiaomi.miio.MiioLocalAPI;
import com.xiaomi.miio.MiioLocalRpcResponse;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AddBaseDelegate so that the base class can return the cloud device-list result
 * through getMiIOtDeviceSuccess and getMiIotDeviceFailed. Both of these feed the polling step that
 * follows the router RPC.
 */
public class ChangeFourInchSpeakerLanActivity extends AddBaseActivity implements AddBaseDelegate {
    private static final String TAG = "ChangeFourInchSpeakerLanActivity";
    @BindView(R.id.tv_delete_old)
    TextView mTvDeleteOld;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    /**
     * Holds the reason for the last failure. Each step clears it when it starts and writes it on
     * failure; the UDP thread, the TCP listener and the RPC callbacks also write it. The failure
     * handlers then read it to build the red status text.
     */
    private String mFailureReason;
    /**
     * Local UDP port the receive thread binds to when it waits for the device's announcement
     * packet.
     */
    private static final int RCU_PORT = 6666;
    @BindView(R.id.tv_get_ip)
    TextView mTvGetIp;

    /**
     * Thread that is created again on every GET_DEVICE_IP step. onDestroy interrupts it and closes
     * its socket so that a blocked receive ends.
     */
    private UdpReceiveThread mUdpThread;

    private Gson mGson;
    /**
     * The did returned by the device's get-token reply. getMiIOtDeviceSuccess compares it with the
     * cloud list to find the device that has just been configured.
     */
    private String device_real_did = "";
    @BindView(R.id.tv_rpc_state)
    TextView mTvRpcStatus;
    @BindView(R.id.tv_miiot_state)
    TextView mMiiotStatus;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    /**
     * Set once by finishToDestinationActivity. After that, onHandleCustomMessage, the delegate
     * callbacks and the UDP thread's error paths return without acting, so queued messages do not
     * restart any step.
     */
    private boolean mIsStopStatus;

    @BindView(R.id.tv_triple_state)
    TextView mTripleStatus;
    @BindView(R.id.tv_sync_sub_device)
    TextView mSyncSubDevice;
    /**
     * Sub-devices fetched from the server. mSubSyncStatusList is always rebuilt with the same
     * size, so that index i in one list matches index i in the other.
     */
    List<GetSubDeviceListBean.DataBean.DeviceListBean> mSubDeviceList;
    // 子设备注册状态：0 未注册，1 成功，2 失败
    List<Integer> mSubSyncStatusList;
    /**
     * Device IP taken from the sender of the UDP packet. It is later used for the token and RPC
     * calls and as the TCP target.
     */
    private String mRcuDeviceIp = "";
    /**
     * Formatted BLE MAC from the UDP packet. An empty value means the device sent none, and
     * getIpSuccess then skips the triple-data step.
     */
    private String mBleMac = "";
    /**
     * Ciphertext returned by the triple-data request. It is converted to bytes and sent over TCP,
     * and it is sent again unchanged when WRITE_TRIPLE_CMD is retried.
     */
    private String mTripleData = "";
    /**
     * Position of the sub-device being registered. It stays -1 until a non-empty sub-device list
     * arrives, and it is then moved by handleNextStep and getNextIndex.
     */
    private int mCurrentSubDeviceIndex = -1;
    /**
     * Becomes true after the first full pass over the sub-devices. From then on handleNextStep
     * visits only the entries marked as failed (status 2) instead of every index.
     */
    private boolean mIsRetry = false;
    /**
     * Bind key and index from the server. handleMiotRPC sends both inside the config_router
     * params, so GET_BIND_KEY must succeed before CONNECT_MIOT_RPC runs.
     */
    private String mBindKey;
    private long mBindKeyIndex;
    /**
     * Message codes for the step chain. Each step has a start code, and most have success and fail
     * codes that onHandleCustomMessage dispatches and retryConnectingDevice maps back to a start
     * code.
     */
    private static final int CHECK_WIFI_PERMISSION = 2001;
    private static final int CHECK_WIFI_PERMISSION_FAIL = 2002;

    private static final int DELETE_OLD_GW = 2003;
    private static final int DELETE_OLD_GW_SUCCESS = 2004;
    private static final int DELETE_OLD_GW_FAIL = 2005;

    private static final int GET_BIND_KEY = 2006;
    private static final int GET_BIND_KEY_SUCCESS = 2007;
    private static final int GET_BIND_KEY_FAIL = 2008;
    private static final int GET_DEVICE_IP = 2009;
    private static final int GET_DEVICE_IP_SUCCESS = 2010;
    private static final int GET_DEVICE_IP_FAIL = 2025;
    private static final int WRITE_TRIPLE_TCP_FAIL = 2026;
    private static final int CONNECT_MIOT_RPC = 2011;
    private static final int GET_TOKEN_FAILED = 2012;
    private static final int GET_TRIPLE_DATA = 2015;
    private static final int GET_TRIPLE_DATA_SUCCESS = 2016;
    private static final int GET_TRIPLE_DATA_FAIL = 2017;

    private static final int UPDATE_TRIPLE_DATA = 2022;
    private static final int UPDATE_TRIPLE_DATA_SUCCESS = 2023;
    private static final int UPDATE_TRIPLE_DATA_FAIL = 2024;


    private static final int CONNECT_RPC_FAILED = 2014;
    private static final int CONNECT_RPC_SUCCESS = 2013;
    private static final int WRITE_TRIPLE_CMD = 2020;
    private static final int WRITE_TRIPLE_CMD_FAIL = 2021;

    private static final int SAVE = 3001;
    private static final int SAVE_SUCCESS = 3002;
    private static final int SAVE_FAIL = 3003;

    private static final int GET_SUB_DEVICE_LIST = 3004;
    private static final int GET_SUB_DEVICE_LIST_SUCCESS = 3005;
    private static final int GET_SUB_DEVICE_LIST_FAIL = 3006;

    private static final int SYNC_SUB_DEVICE = 3007;
    private static final int SYNC_SUB_DEVICE_SUCCESS = 3008;
    private static final int SYNC_SUB_DEVICE_FAIL = 3009;
    private static final int FINISH_SUCCESS = 3010;
    private static final int FINISH_FAIL = 3011;

    /**
     * Retry budget shared by the RPC step and the device-list polling. With 5, a failing RPC is
     * tried once and then retried five more times, six attempts in all, before the error is shown.
     */
    private int mRpcTryTimes = 5;

    /**
     * Set when finishSyncSubDevice starts its second automatic pass over failed sub-devices. The
     * third time finishSyncSubDevice sees failures, it stops and waits for the retry button.
     */
    private boolean mIsUsingAdditionalRetry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_four_inch_speaker_lan);
        ButterKnife.bind(this);
        // Must run before the delayed message below, because initData creates baseHandler and sets
        // mCurrentKey to DELETE_OLD_GW.
        initData();
        setActionBar(true,true,"更换"+houseDeviceTypeListBean.getDevice_name());
        initView();
        initEvent();
        // Starts the chain with the deletion step after a short delay. Later steps are triggered
        // only by the messages each step posts.
        baseHandler.sendEmptyMessageDelayed(mCurrentKey,300);
    }

    private void initView() {
        // The button starts disabled and labelled as busy; it is enabled only when a step fails.
        updateButtonUI(false);
    }

    private void initEvent() {
        // The retry button only re-sends the message of the step that failed, as chosen in
        // retryConnectingDevice.
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnectingDevice();
            }
        });
    }

    private void initData() {
        ByLog.d(TAG, "initData");
        mCurrentKey = DELETE_OLD_GW;
        initWifi();
        mSubDeviceList = new ArrayList<>();
        mSubSyncStatusList = new ArrayList<>();
        mGson = new Gson();
        // The handler receives every step message; its messages reach onHandleCustomMessage
        // through the base class.
        baseHandler = new BaseHandler(this);
        // Registers this activity for the base class's device-list callbacks, which the
        // GET_MI_IOT_DEVICE step depends on.
        setDelegate(this);
    }

    /**
     * 删除旧网关
     */
    private void deleteOldGw() {
        ByLog.d(TAG, "deleteOldGw");
        mTvDeleteOld.setText("1、旧网关信息清除中...");
        mTvDeleteOld.setTextColor(Color.BLACK);
        // Body of the deletion request: project, house and the real_id of the device being
        // replaced.
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("real_id", houseDeviceTypeListBean.getReal_id());

        // Both callbacks only post a message with the result object, so the status text is changed
        // in the handler step and not inside the network callback.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/smartservice/mobile/housedevice/delete/miot", new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "deleteOldGw onFailure");
                        Message message = new Message();
                        message.what = DELETE_OLD_GW_FAIL;
                        message.obj = reasonObj;
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        ByLog.d(TAG, "deleteOldGw onSuccess");
                        Message message = new Message();
                        message.what = DELETE_OLD_GW_SUCCESS;
                        message.obj = resultObj;
                        baseHandler.sendMessage(message);
                    }
                }, HttpStrResult.class));
    }

    private void deleteOldGwFail(Object reasonObj) {
        String msg;
        // The failure object decides the text: a server reply carries its own message, while an
        // OkHttpException gets a generic network text.
        if (reasonObj instanceof HttpStrResult) {
            msg = "1、旧网关信息清除失败，" + ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            msg = "1、旧网关信息清除失败，" + "网络异常，请检查网络后【重试】";
        } else {
            msg = "1、旧网关信息清除失败，" + "未知原因";
        }
        // Enables retry. mCurrentKey is now DELETE_OLD_GW_FAIL, so the button sends DELETE_OLD_GW
        // again.
        updateButtonUI(true);
        mTvDeleteOld.setText(msg);
        mTvDeleteOld.setTextColor(Color.RED);
    }

    private void deleteOldGwSuccess(Object resultObj) {
        mTvDeleteOld.setText("1、旧网关信息清除成功");
        mTvDeleteOld.setTextColor(Color.GREEN);
        // Deletion must succeed before the bind key is requested.
        baseHandler.sendEmptyMessage(GET_BIND_KEY);
    }

    /**
     * Requests a bind key for the current control unit. getBindKeySuccess stores the key and index
     * for the later router RPC.
     */
    private void getBindKey() {
        ByLog.d(TAG, "getBindKey");
        mTvDeleteOld.setText("1、旧网关信息清除中...");
        mTvDeleteOld.setTextColor(Color.BLACK);
        mTvDeleteOld.setVisibility(View.VISIBLE);
        // Cleared so that a message from an earlier failure cannot show up in this step's error
        // text.
        mFailureReason = "";
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("control_unit", BYSmartDeploy.gControlUnitId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/smartservice/mobile/housedevice/getbindkey", new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getBindKey onFailure");
                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = GET_BIND_KEY_FAIL;
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        ByLog.d(TAG, "getBindKey onSuccess");

                        Message message = new Message();
                        message.obj = resultObj;
                        message.what = GET_BIND_KEY_SUCCESS;
                        baseHandler.sendMessage(message);
                    }
                }, GetBindKeyBean.class));
    }

    /**
     * Server replies use the server's message as it stands, while transport errors get a prefix
     * and the exception message.
     */
    private void getBindKeyFailed(Object o) {
        if (o instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) o).getResult_message();
        } else if (o instanceof OkHttpException) {
            mFailureReason = "获取BindKey失败，" + ((OkHttpException) o).getMsg();
        } else {
            mFailureReason = "获取BindKey失败，在服务端未知错误";
        }
        mTvDeleteOld.setText("1、旧网关信息清除失败，" + mFailureReason);
        mTvDeleteOld.setTextColor(Color.RED);
        updateButtonUI(true);
    }

    /**
     * The cast and getters sit inside the try, so a result of another type or a reply without data
     * shows a parse failure and enables retry, and the chain stops there.
     */
    private void getBindKeySuccess(Object resultObj) {
        ByLog.d(TAG, "getBindKeySuccess");
        try {
            mTvDeleteOld.setText("1、旧网关信息清除失成功");
            mTvDeleteOld.setTextColor(Color.GREEN);
            GetBindKeyBean bean = (GetBindKeyBean) resultObj;
            mBindKey = bean.getData().getBindKey();
            mBindKeyIndex = bean.getData().getBindKeyIndex();
            // The permission check runs only once the bind key is known, because the steps after
            // it lead to the RPC that needs the key.
            baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
            mTvDeleteOld.setText("1、旧网关信息清除失败，" + "获取BindKey Json解析失败");
            mTvDeleteOld.setTextColor(Color.RED);
            updateButtonUI(true);
        }
    }

    /**
     * The enabled state also tells onBackPrevious whether the chain is stopped (enabled) or still
     * running (disabled).
     */
    private void updateButtonUI(boolean isEnabled) {
        mBtnRetry.setEnabled(isEnabled);
        if (isEnabled) {
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            mBtnRetry.setText("重试");
        } else {
            mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
            mBtnRetry.setText("更换中");
        }
    }

    /**
     * Maps the failure code in mCurrentKey back to the start code of that step. For example,
     * SAVE_FAIL leads to SAVE and GET_BIND_KEY_FAIL leads to GET_BIND_KEY.
     */
    private void retryConnectingDevice() {
        ByLog.d(TAG, "RetryConnectingDevice mCurrentKey: " + mCurrentKey);
        switch (mCurrentKey) {
            case SAVE_FAIL:
                baseHandler.sendEmptyMessage(SAVE);
                break;
            case GET_SUB_DEVICE_LIST_FAIL:
                baseHandler.sendEmptyMessage(GET_SUB_DEVICE_LIST);
                break;
            case SYNC_SUB_DEVICE_FAIL:
                baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
                break;
            case DELETE_OLD_GW_FAIL:
                baseHandler.sendEmptyMessage(DELETE_OLD_GW);
                break;
            case GET_BIND_KEY_FAIL:
                baseHandler.sendEmptyMessage(GET_BIND_KEY);
                break;
            case CHECK_WIFI_PERMISSION_FAIL:
                baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION);
                break;
            case CONNECT_RPC_FAILED:
            case GET_TOKEN_FAILED:
                // RPC and token failures restart from GET_DEVICE_IP, so the device is found again
                // over UDP before the RPC runs, with a fresh budget of 5.
                mRpcTryTimes = 5;
                baseHandler.sendEmptyMessage(GET_DEVICE_IP);
                break;
            // A TCP write failure also restarts from the IP step, which gets the IP and BLE MAC
            // again and, through getIpSuccess, requests the triple data again.
            case GET_DEVICE_IP_FAIL:
            case WRITE_TRIPLE_TCP_FAIL:
                baseHandler.sendEmptyMessage(GET_DEVICE_IP);
                break;
            case WRITE_TRIPLE_CMD_FAIL:
                baseHandler.sendEmptyMessage(WRITE_TRIPLE_CMD);
                break;
            // 1001：查询设备列表，1002：设备连接网络失败
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                // A retried device-list poll gets a budget of 10, so it runs up to 11 queries,
                // each 4 s after the one before, instead of 6.
                mRpcTryTimes = 10;
                baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE);
                break;
            case UPDATE_TRIPLE_DATA_FAIL:
                baseHandler.sendEmptyMessage(UPDATE_TRIPLE_DATA);
                break;
            case GET_TRIPLE_DATA_FAIL:
                baseHandler.sendEmptyMessage(GET_TRIPLE_DATA);
                break;
            // Reached when the chain stopped on a code that is not a failure code. For example,
            // finishSyncSubDevice sets mCurrentKey to SYNC_SUB_DEVICE after its last pass, so
            // retry syncs the first failed sub-device again.
            default:
                baseHandler.sendEmptyMessage(mCurrentKey);
                break;
        }
        // Disables the button at once, so that a second tap cannot send the same step twice while
        // it runs.
        updateButtonUI(false);
    }

    @Override
    public void onHandleCustomMessage(Message msg) {
        // Once the activity is finishing, queued or late messages are dropped here, so no step
        // starts again.
        if (mIsStopStatus) {
            return;
        }
        int what = msg.what;
        // Every handled code becomes the current key. This is how retryConnectingDevice and
        // onBackPrevious know the last step or failure.
        mCurrentKey = what;
        switch (what) {
            case CHECK_WIFI_PERMISSION:
                checkPermission();
                break;
            case CHECK_WIFI_PERMISSION_FAIL:
                MyToastUtils.showToast("请开启WLAN及定位权限后点击【重试】");
                updateButtonUI(true);
                break;
            // 查询设备列表
            case GET_MI_IOT_DEVICE:
                invokeMiIotDeviceList();
                break;
            // 设备已连接网络
            case GET_MI_IOT_DEVICE_SUCCESS:
                handleMiIotSuccessEvent();
                break;
            case DELETE_OLD_GW:
                deleteOldGw();
                break;
            case DELETE_OLD_GW_SUCCESS:
                deleteOldGwSuccess(msg.obj);
                break;
            case DELETE_OLD_GW_FAIL:
                deleteOldGwFail(msg.obj);
                break;
            case GET_BIND_KEY:
                getBindKey();
                break;
            case GET_BIND_KEY_SUCCESS:
                getBindKeySuccess(msg.obj);
                break;
            case GET_BIND_KEY_FAIL:
                getBindKeyFailed(msg.obj);
                break;
            case GET_DEVICE_IP:
                getDeviceIp();
                break;
            case GET_DEVICE_IP_SUCCESS:
                getIpSuccess();
                break;
            case CONNECT_RPC_FAILED:
            case GET_TOKEN_FAILED:
                handleMiotRpcFailed();
                break;
            // RPC success resets the budget to 5 for the device-list polling, and waits 2 s before
            // the first query so the device can join the router.
            case CONNECT_RPC_SUCCESS:
                ByLog.d(TAG, "try to reconnect to default wifi");
                mTvRpcStatus.setText("4、设备配网成功");
                mTvRpcStatus.setTextColor(Color.GREEN);
                mRpcTryTimes = 5;
                baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 2000);
                break;
            case CONNECT_MIOT_RPC:
                handleMiotRPC(mRcuDeviceIp);
                break;
            case GET_TRIPLE_DATA:
                getTripleData();
                break;
            case GET_TRIPLE_DATA_SUCCESS:
                getTripleDataSuccess(msg.obj);
                break;
            case GET_TRIPLE_DATA_FAIL:
                getTripleDataFail(msg.obj);
                break;
            case WRITE_TRIPLE_CMD:
                sendDataByTcp();
                break;
            case WRITE_TRIPLE_CMD_FAIL:
                writeTripleDataFail();
                break;
            case WRITE_TRIPLE_TCP_FAIL:
                writeTripleTcpFail();
                break;
            case UPDATE_TRIPLE_DATA:
                updateTripleData();
                break;
            case UPDATE_TRIPLE_DATA_SUCCESS:
                updateTripleDataSuccess();
                break;
            case UPDATE_TRIPLE_DATA_FAIL:
                updateTripleDataFail(msg.obj);
                break;
            case GET_DEVICE_IP_FAIL:
                updateUdpFail();
                break;

            case SAVE:
                replaceGatewayInByServer();
                break;
            case SAVE_SUCCESS:
                 replaceGatewayInByServerSuccess();
                break;
            case SAVE_FAIL:
                replaceGatewayInByServerFail(msg.obj);
                break;
            case GET_SUB_DEVICE_LIST:
                getSubDeviceList();
                break;
            case GET_SUB_DEVICE_LIST_SUCCESS:
                getSubDeviceListSuccess(msg.obj);
                break;

            case GET_SUB_DEVICE_LIST_FAIL:
                getSubDeviceListFail(msg.obj);
                break;
            case SYNC_SUB_DEVICE:
                syncSubDevice();
                break;
            case SYNC_SUB_DEVICE_FAIL:
                syncSubDeviceFail();
                break;
            case SYNC_SUB_DEVICE_SUCCESS:
                syncSubDeviceSuccess();
                break;
            // FINISH_SUCCESS passes -1. FINISH_FAIL passes 1 when any sub-device is marked failed
            // (status 2) and 0 otherwise.
            case FINISH_SUCCESS:
                finishToDestinationActivity(-1);
                break;
            case FINISH_FAIL:
                if (getSubDevicesStatusCount(2) > 0) {
                    finishToDestinationActivity(1);
                } else {
                    finishToDestinationActivity(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Location services must be on before the runtime permissions are requested. If they are off,
     * a dialog sends the user to the location settings.
     */
    private void checkPermission() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider counts as location services being on.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            startLocationUpdates();
        } else {
            new AlertDialog.Builder(this).setTitle("定位服务未开启")
                    .setMessage("请开启定位服务以使用此功能。")
                    .setPositiveButton("设置", (dialog, which) -> {
                        // onActivityResult handles request code 1314 by calling checkPermission
                        // again, so the check repeats after the user comes back from settings.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1314);
                    })
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                        MyToastUtils.showToast("未开启定位服务权限，返回上一级界面！");
                        // Cancelling shows a toast and ends the screen 1.5 s later with the fail
                        // result.
                        baseHandler.sendEmptyMessageDelayed(FINISH_FAIL, 1500);
                    }).show();
        }

    }

    /**
     * Asks for the permissions in Constants.WIFI_SCAN_PERMISSION. When they are granted and Wi-Fi
     * is on, it moves to the IP step.
     */
    private void startLocationUpdates() {
        AndPermission.with(this).runtime()
                .permission(Constants.WIFI_SCAN_PERMISSION)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                        // The rationale goes straight on with the request without showing any
                        // explanation.
                        executor.execute();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ByLog.d(TAG, "onGranted");
                        boolean isWifiOpen = ByWiFiManager.getInstance().isWifiEnabled();
                        ByLog.d(TAG, "startLocationUpdates isWifiEnabled:" + isWifiOpen);

                        // When Wi-Fi is off, Android 10 and later open the Wi-Fi settings screen
                        // (request 10088, handled in onActivityResult); older versions report the
                        // permission step as failed.
                        if (isWifiOpen) {
                            startConnecting();
                        } else {
                            boolean isEnabled = ByWiFiManager.getInstance().isWifiEnabled();
                            ByLog.d(TAG, "startLocationUpdates isEnabled:" + isEnabled);
                            if (isEnabled) {
                                startConnecting();
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ByLog.d(TAG, "to wifi setting");
                                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 10088);
                                } else {
                                    ByLog.d(TAG, "to finish");
                                    baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION_FAIL);
                                }
                            }
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ByLog.d(TAG, "onDenied");
                        for (String permission : data) {
                            ByLog.e(TAG, "onDenied permission:" + permission);
                        }
                        // A permission denied permanently can only be changed in system settings,
                        // so a dialog leads there. Otherwise the step fails and the retry button
                        // asks again.
                        if (AndPermission.hasAlwaysDeniedPermission(ChangeFourInchSpeakerLanActivity.this, data)) {
                            showSettingDialog(ChangeFourInchSpeakerLanActivity.this, data);
                        } else {
                            baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION_FAIL);
                        }
                    }
                })
                .start();

    }

    /**
     * Goes through the handler, so that mCurrentKey becomes GET_DEVICE_IP before the UDP thread
     * starts.
     */
    private void startConnecting() {
        ByLog.d(TAG, "startConnecting");
        baseHandler.sendEmptyMessage(GET_DEVICE_IP);
    }
    /**
     * udp接收
     */
    private class UdpReceiveThread extends Thread {

        private final String TAG = "UdpReceiveThread";

        /**
         * The thread keeps only a weak reference to the activity, so it does not hold the activity
         * alive while it waits on the socket.
         */
        private final WeakReference<ChangeFourInchSpeakerLanActivity> mActivity;
        /**
         * Set by releaseResource. The socket error that follows the forced close is then not
         * reported as a failure.
         */
        private boolean mIsUdpStopAlready = false;
        private DatagramSocket mUdpSocket;

        private UdpReceiveThread(ChangeFourInchSpeakerLanActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Returns without doing anything if the activity has already been collected.
            if (mActivity == null) {
                return;
            }
            final ChangeFourInchSpeakerLanActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            try {
                // Each receive waits at most 15 s. If no packet arrives in that time, it ends in
                // the SocketTimeoutException branch and the step fails.
                mUdpSocket = new DatagramSocket(RCU_PORT);
                mUdpSocket.setSoTimeout(15000);
                byte[] data = new byte[1024];
                // One 1024-byte buffer is reused for every packet; bytes beyond its size are cut
                // off.
                DatagramPacket packet = new DatagramPacket(data, data.length);
                ByLog.d(TAG, "UDP waiting receive");
                while (true) {
                    // The interrupt is checked only between receives. A receive that is blocked is
                    // ended by releaseResource closing the socket, which throws a SocketException.
                    if (activity.mUdpThread.isInterrupted()) {
                        ByLog.d(TAG, "UDP thread interrupted");
                        break;
                    }
                    mUdpSocket.receive(packet);
                    // Decodes only the bytes received, from the packet's offset and length, as
                    // UTF-8.
                    String strResult = new String(packet.getData(), packet.getOffset(), packet.getLength(), "utf-8");
                    ByLog.d(TAG, "UDP result: " + strResult);
                    // Packets from other senders, or without the "by,mac" marker, are skipped, and
                    // the loop waits for the next one.
                    if (!strResult.contains("by,mac")) {
                        continue;
                    }
                    InetAddress address = packet.getAddress();
                    // InetAddress.toString gives "host/address", with an empty host part when
                    // there is none, so substring(1) keeps the address only when the text starts
                    // with the slash.
                    if (!TextUtils.isEmpty(address.toString())) {
                        ByLog.d(TAG, "UDP get ip:" + address);
                        activity.mRcuDeviceIp = address.toString().substring(1);
                    }
                    String ipMac;
                    // When a BLE MAC is present, it is the text after the last colon. The device
                    // MAC then lies between index 7 and the last comma.
                    if (strResult.contains(",ble_mac:")) {
                        String ble = strResult.substring(strResult.lastIndexOf(":") + 1);
                        ByLog.d(TAG, "device ble mac:" + ble);
                        StringBuilder sb1 = new StringBuilder(ble);
                        // Colons go in from the highest position down, so that each insert does
                        // not shift the positions still to come. For example, "aabbccddeeff"
                        // becomes "AA:BB:CC:DD:EE:FF".
                        sb1.insert(10, ":");
                        sb1.insert(8, ":");
                        sb1.insert(6, ":");
                        sb1.insert(4, ":");
                        sb1.insert(2, ":");
                        String macAdd = sb1.toString().toUpperCase();
                        ByLog.e(TAG, "phone latest ble macAdd:" + macAdd);
                        activity.mBleMac = macAdd;

                        ipMac = strResult.substring(7, strResult.lastIndexOf(","));
                        ByLog.d(TAG, "rcu device ipMac:" + ipMac);
                        convertIpMac(ipMac);
                    } else {
                        // Without a BLE part, everything after the first seven characters is taken
                        // as the device MAC.
                        ipMac = strResult.substring(7);
                        ByLog.d(TAG, "rcu device ipMac:" + ipMac);
                        convertIpMac(ipMac);
                    }
                    // Stops after the first packet that matches; the finally block then closes the
                    // socket.
                    activity.baseHandler.sendEmptyMessageDelayed(GET_DEVICE_IP_SUCCESS, 300);
                    break;
                }
                ByLog.d(TAG, "UDP stop receive");
            } catch (SocketTimeoutException e) {
                ByLog.w(TAG, "udp error:" + e.toString());
                if (mIsStopStatus) {
                    ByLog.w(TAG, "ignore due to already back 1");
                    return;
                }
                // updateUdpFail compares this exact text to decide whether to show the timeout
                // dialog, so both must change together.
                activity.mFailureReason = "获取设备IP失败，超时";
                activity.baseHandler.sendEmptyMessage(GET_DEVICE_IP_FAIL);
            } catch (SocketException e) {
                e.printStackTrace();
                ByLog.e(TAG, "udp error:" + e.toString());
                if (mIsStopStatus) {
                    ByLog.w(TAG, "ignore due to already back 2");
                    return;
                }
                // A SocketException caused by releaseResource closing the socket is not reported,
                // so destroying the screen does not post a failure.
                if (!mIsUdpStopAlready) {
                    activity.mFailureReason = "获取设备IP失败，UDP异常:" + e.toString();
                    activity.baseHandler.sendEmptyMessage(GET_DEVICE_IP_FAIL);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (mIsStopStatus) {
                    ByLog.w(TAG, "ignore due to already back 3");
                    return;
                }
                ByLog.e(TAG, "udp error:" + e.toString());
                if (!mIsUdpStopAlready) {
                    activity.mFailureReason = "获取设备IP失败，UDP异常:" + e.toString();
                    activity.baseHandler.sendEmptyMessage(GET_DEVICE_IP_FAIL);
                }
            } finally {
                // Closes the socket on every exit path, so the next GET_DEVICE_IP can bind the
                // same port again.
                if (mUdpSocket != null) {
                    ByLog.d(TAG, "close udp socket by finally");
                    mUdpSocket.close();
                }
                mUdpSocket = null;
            }
        }

        /**
         * Inserts colons into a 12-character hex string, working from the highest position down,
         * upper-cases it and stores it in the outer device_mac field. Input shorter than 10
         * characters makes insert throw.
         */
        private void convertIpMac(String ipMac) {
            StringBuilder sb1 = new StringBuilder(ipMac);
            sb1.insert(10, ":");
            sb1.insert(8, ":");
            sb1.insert(6, ":");
            sb1.insert(4, ":");
            sb1.insert(2, ":");
            String device_mac = sb1.toString().toUpperCase();
            ByLog.e(TAG, "convertIpMac device_mac:" + device_mac);
            ChangeFourInchSpeakerLanActivity.this.device_mac = device_mac;
        }

        /**
         * Can be called from another thread while run is blocked in receive. Closing the socket
         * releases the port and ends the wait.
         */
        public void releaseResource() {
            ByLog.d(TAG, "releaseResource");
            mIsUdpStopAlready = true;
            if (mUdpSocket != null) {
                ByLog.d(TAG, "close udp socket by releaseResource");
                mUdpSocket.close();
            }
            mUdpSocket = null;
        }
    }

    /**
     * Shows the IP step as running and starts a new UDP thread. The result comes back as
     * GET_DEVICE_IP_SUCCESS or GET_DEVICE_IP_FAIL.
     */
    private void getDeviceIp() {
        ByLog.e(TAG, "getDeviceIp");
        mTvGetIp.setText("2、获取设备IP中...");
        mTvGetIp.setTextColor(Color.BLACK);
        if (mTvGetIp.getVisibility() != View.VISIBLE) {
            mTvGetIp.setVisibility(View.VISIBLE);
        }
        mFailureReason = "";
        // Cleared so that a BLE MAC left from an earlier attempt cannot send getIpSuccess into the
        // triple-data branch.
        mBleMac = "";
        try {
            mUdpThread = new UdpReceiveThread(this);
            mUdpThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the branch. With no BLE MAC, step 3 is marked as passed and the chain goes straight to
     * the router RPC; otherwise the triple data is requested first.
     */
    private void getIpSuccess() {
        ByLog.d(TAG, "getIpSuccess");
        mTvGetIp.setText("2、获取设备IP成功, ip:" + mRcuDeviceIp);
        mTvGetIp.setTextColor(Color.GREEN);
        mTvGetIp.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mBleMac)) {
            mTripleStatus.setText("3、三元组验证成功");
            mTripleStatus.setTextColor(Color.GREEN);
            mTripleStatus.setVisibility(View.VISIBLE);
            baseHandler.sendEmptyMessage(CONNECT_MIOT_RPC);
        } else {
            baseHandler.sendEmptyMessage(GET_TRIPLE_DATA);
        }
    }

    /**
     * Runs two local RPCs in a row. It first gets the device's did and token, then sends
     * miIO.config_router with the router settings and the bind data, using that token. Both
     * results come back as handler messages.
     */
    private void handleMiotRPC(String ip) {
        mTvRpcStatus.setText("4、设备配网中...");
        mTvRpcStatus.setTextColor(Color.BLACK);
        if (mTvRpcStatus.getVisibility() != View.VISIBLE) {
            mTvRpcStatus.setVisibility(View.VISIBLE);
        }
        mFailureReason = "";
        // Any result whose code is not 0, or that cannot be parsed, becomes GET_TOKEN_FAILED after
        // 500 ms. handleMiotRpcFailed then retries while the budget lasts.
        MiioLocalAPI.async_get_token(ip, new MiioLocalRpcResponse() {
            @Override
            public void onResponse(String result) {
                ByLog.d(TAG, "handleMiotRPC async_get_token content:" + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    if (code == 0) {
                        JSONObject json = resultJson.getJSONObject("result");
                        String device_did = json.optString("did");
                        // Stored for the later cloud poll, which must find a device with this did,
                        // the expected model and online set to 1.
                        device_real_did = device_did;
                        String device_token = json.optString("token");
                        ByLog.d(TAG, "handleMiotRPC:async_get_token:" + device_did);

                        JSONObject configData = new JSONObject();
                        try {
                            // Request id in the range 100000 to 999999. For example, a random
                            // value of 0.5 gives (4.5 + 1) × 100000 = 550000.
                            configData.put("id", (int) ((Math.random() * 9 + 1) * 100000));
                            configData.put("method", "miIO.config_router");
                            JSONObject params = new JSONObject();
                            params.put("ssid", workSSID);
                            params.put("passwd", workSSIDPsw);
                            params.put("bind_key", mBindKey);
                            params.put("bind_index", Long.toString(mBindKeyIndex));
                            // Timestamp in seconds, made from milliseconds by integer division.
                            params.put("bind_ts", System.currentTimeMillis() / 1000);
                            params.put("uid", BYSmartDeploy.gControlUnitId);
                            configData.put("params", params);
                            // Long.parseLong needs a numeric did; a did that cannot be parsed is
                            // caught as a NumberFormatException and handled as an RPC failure.
                            MiioLocalAPI.async_rpc(ip, configData.toString(), Long.parseLong(device_did), device_token, new MiioLocalRpcResponse() {
                                @Override
                                public void onResponse(String result) {
                                    ByLog.d(TAG, "handleMiotRPC:async_rpc config_router" + result);
                                    try {
                                        JSONObject resultJson = new JSONObject(result);
                                        int code = resultJson.getInt("code");
                                        if (code == 0) {
                                            // The key is set here and then set again when the
                                            // handler processes the message. Failures are posted
                                            // with a 500 ms delay before the retry.
                                            mCurrentKey = CONNECT_RPC_SUCCESS;
                                            baseHandler.sendEmptyMessage(mCurrentKey);
                                            ByLog.d(TAG, "handleMiotRPC: CONNECT_RPC_SUCCESS");
                                        } else {
                                            mFailureReason = "设备配网失败，配网RPC阶段异常。请重置设备后再试";
                                            mCurrentKey = CONNECT_RPC_FAILED;
                                            baseHandler.sendEmptyMessageDelayed(mCurrentKey, 500);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mFailureReason = "设备配网失败，配网RPC阶段异常。解析JSON失败，请检查设备固件版本";
                                        mCurrentKey = CONNECT_RPC_FAILED;
                                        baseHandler.sendEmptyMessageDelayed(mCurrentKey, 500);
                                    }
                                }
                            });
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            mFailureReason = "设备配网失败。配网RPC异常，解析JSON失败";
                            mCurrentKey = CONNECT_RPC_FAILED;
                            baseHandler.sendEmptyMessageDelayed(mCurrentKey, 500);
                            ByLog.d(TAG, "handleMiotRPC: CONNECT_RPC_FAILED");
                        }
                    } else {
                        // Token failures and config failures go through the same retry counter in
                        // handleMiotRpcFailed.
                        ByLog.d(TAG, "handleMiotRPC GET_TOKEN_FAILED: async_get_token failed code:" + code);
                        mFailureReason = "设备配网失败，获取Token异常。请重置设备后再试";
                        mCurrentKey = GET_TOKEN_FAILED;
                        baseHandler.sendEmptyMessageDelayed(mCurrentKey, 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCurrentKey = GET_TOKEN_FAILED;
                    mFailureReason = "设备配网失败，获取Token异常。解析JSON失败。请检查设备固件版本";
                    baseHandler.sendEmptyMessageDelayed(mCurrentKey, 500);
                    ByLog.d(TAG, "handleMiotRPC: GET_TOKEN_FAILED");

                }

            }
        }, 3);
    }

    /**
     * Uses the shared budget for retries. Each call while mRpcTryTimes is above 0 lowers it and
     * runs CONNECT_MIOT_RPC again; at 0 it resets the budget to 5, shows the last reason and
     * enables retry.
     */
    private void handleMiotRpcFailed() {
        ByLog.d(TAG, "handleMiotRpcFailed mRpcTryTimes:" + mRpcTryTimes);
        if (mRpcTryTimes > 0) {
            mRpcTryTimes--;
            baseHandler.sendEmptyMessage(CONNECT_MIOT_RPC);
        } else {
            mRpcTryTimes = 5;
            mTvRpcStatus.setText("4、" + mFailureReason);
            mTvRpcStatus.setTextColor(Color.RED);
            updateButtonUI(true);
        }
    }

    /**
     * The query itself is done by the base class's getMiIotDeviceList; its result comes back
     * through the delegate callbacks further down.
     */
    private void invokeMiIotDeviceList() {
        mMiiotStatus.setText("5、设备连接网络中...");
        mMiiotStatus.setTextColor(Color.BLACK);
        if (mMiiotStatus.getVisibility() != View.VISIBLE) {
            mMiiotStatus.setVisibility(View.VISIBLE);
        }
        getMiIotDeviceList();
    }

    /**
     * The device has been found online, so the replacement can be saved. SAVE uses the
     * mChosenDeviceBean chosen in getMiIOtDeviceSuccess.
     */
    private void handleMiIotSuccessEvent() {
        ByLog.d(TAG, "handleMiIotSuccessEvent");
        mMiiotStatus.setText("5、设备连接网络成功");
        mMiiotStatus.setTextColor(Color.GREEN);
        baseHandler.sendEmptyMessage(SAVE);
    }

    /**
     * Called when the user confirms the quit alert from onBackPrevious; it leaves with result 0.
     */
    @Override
    public void onQuitMaterialAlert() {
        finishToDestinationActivity(0);
    }


    /**
     * Shows the UDP failure text and enables retry. Only the timeout case adds a dialog, which
     * includes the phone's own IP to help compare network segments.
     */
    private void updateUdpFail() {
        ByLog.d(TAG, "updateUdpFail mFailureReason:" + mFailureReason);
        updateButtonUI(true);
        mTvGetIp.setText("2、" + mFailureReason);
        mTvGetIp.setTextColor(Color.RED);
        if (mFailureReason.equals("获取设备IP失败，超时")) {
            String localIp = ByWiFiManager.getInstance().getIpAddress();
            if (localIp == null) {
                localIp = "0.0.0.0";
            }
            ByLog.d(TAG, "updateUdpFail ipAddress:" + localIp);
            showFailedDialog("获取设备IP失败", "处理超时。请确认4寸屏和手机处在同一局域网及同一网段，设备重置状态并短按重置键，本机当前IP为" + localIp + "。点击【重试】");
        }
    }


    /**
     * Dismisses any dialog already open before showing a new one, so there is never more than one
     * in mQuitDialog.
     */
    private void showFailedDialog(String title, String msg) {
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        mQuitDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(msg)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shown when the user backs out during sub-device registration. It offers to finish with the
     * failures or to run the sync again.
     */
    private void showSubDeviceFailedDialog() {
        ByLog.d(TAG, "showSubDeviceFailedDialog");
        if (mQuitDialog != null) {
            mQuitDialog.cancel();
            mQuitDialog = null;
        }
        // Counts the entries marked failed (status 2); entries never tried (status 0) are not
        // included in the number.
        int failCount = getSubDevicesStatusCount(2);
        String msg = "更换网关成功，部分子设备注册失败（失败：" + failCount + "）;如结束任务，失败设备需手动【重置】后单独添加";
        mQuitDialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content(msg)
                .positiveText("确定结束")
                .negativeText("重试")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        baseHandler.sendEmptyMessage(FINISH_FAIL);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        updateButtonUI(false);
                        baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ByLog.d(TAG, "scanDeviceApFailed Dialog onDismiss");
                        mQuitDialog = null;
                    }
                })
                .show();

    }

    /**
     * Asks the server for triple data for the BLE MAC from the UDP packet. On success,
     * getTripleDataSuccess writes it to the device over TCP.
     */
    private void getTripleData() {
        ByLog.d(TAG, "getTripleData");
        mTripleStatus.setText("3、获取三元组数据中...");
        mTripleStatus.setTextColor(Color.BLACK);
        if (mTripleStatus.getVisibility() != View.VISIBLE) {
            mTripleStatus.setVisibility(View.VISIBLE);
        }
        Map<String, Object> map = new HashMap<>();

        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("factory_mac", mBleMac);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/smartservice/mobile/did/zkp/assign", new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getTripleData onFailure");

                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = GET_TRIPLE_DATA_FAIL;
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        ByLog.d(TAG, "getTripleData onSuccess");

                        Message message = new Message();
                        message.obj = resultObj;
                        message.what = GET_TRIPLE_DATA_SUCCESS;
                        baseHandler.sendMessage(message);
                    }
                }, FourInchSpeakerTripleDataResponse.class));
    }

    /**
     * Builds the reason from the kind of failure object, then shows step 3 as failed. mCurrentKey
     * is GET_TRIPLE_DATA_FAIL, so retry requests the data again.
     */
    private void getTripleDataFail(Object reasonObj) {
        ByLog.d(TAG, "getTripleDataFail");
        if (reasonObj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = "请求三元组失败，" + ((OkHttpException) reasonObj).getMsg();
        } else {
            mFailureReason = "请求三元组失败，在服务端未知错误";
        }

        updateTripleFailUI();
    }

    /**
     * Shared by all triple-data failures: enables retry and shows the current mFailureReason in
     * red on the step 3 line.
     */
    private void updateTripleFailUI() {
        ByLog.d(TAG, "updateTripleFailUI");
        updateButtonUI(true);
        mTripleStatus.setText("3、" + mFailureReason);
        mTripleStatus.setTextColor(Color.RED);
    }

    /**
     * Calls the TCP write directly instead of posting WRITE_TRIPLE_CMD; sendDataByTcp sets that
     * key itself so that a retry repeats the write.
     */
    private void getTripleDataSuccess(Object resultObj) {
        ByLog.d(TAG, "getTripleDataSuccess");
        FourInchSpeakerTripleDataResponse resultBean = (FourInchSpeakerTripleDataResponse) resultObj;
        mTripleData = resultBean.getData().getCiphertext();
        ByLog.d(TAG, "getTripleDataSuccess mTripleData:" + mTripleData);
        sendDataByTcp();
    }


    /**
     * Sets a new listener, then either sends at once on an open connection or connects first and
     * sends in connected. A reply containing "ok" moves on to reporting the result.
     */
    private void sendDataByTcp() {
        mTripleStatus.setText("3、验证三元组数据中...");
        mTripleStatus.setTextColor(Color.BLACK);
        // Set by hand because this method is also called outside the handler. A retry after
        // WRITE_TRIPLE_CMD_FAIL then calls this method again.
        mCurrentKey = WRITE_TRIPLE_CMD;
        // The TcpClient instance is shared, so this replaces any listener already set. onDestroy
        // removes it.
        TcpClient.getInstance().setTcpClientListener(new TcpClient.OnTcpClientListener() {

            @Override
            public void receiveMessage(String message) {

                ByLog.d(TAG, "sendDataByTcp receiveMessage:" + message);
                // The listener is detached and the connection closed before the reply is checked,
                // so each later write connects again.
                TcpClient.getInstance().removeListener();
                TcpClient.getInstance().disconnect();
                // Any reply that contains "ok" counts as success. Otherwise the reason includes
                // the reply and the failure is posted after 1 s.
                if (message.contains("ok")) {
                    //三元组认证成功
                    baseHandler.sendEmptyMessage(UPDATE_TRIPLE_DATA);
                } else {
                    mFailureReason = "三元组在设备端认证失败，" + message;
                    baseHandler.sendEmptyMessageDelayed(WRITE_TRIPLE_CMD_FAIL, 1000);
                }
            }

            @Override
            public void connected() {
                ByLog.d(TAG, "sendDataByTcp connected to send data:" + mTripleData);
                TcpClient.getInstance().send(ConvertUtils.string2Bytes(mTripleData));
            }

            // A dropped connection sets the key to WRITE_TRIPLE_TCP_FAIL, and retry then restarts
            // from the IP step instead of only writing again.
            @Override
            public void disconnect(IOException e) {
                ByLog.w(TAG, "sendDataByTcp disconnect " + e.getMessage());
                try {
                    mFailureReason = "三元组在设备端认证失败," + e.getMessage();
                    mCurrentKey = WRITE_TRIPLE_TCP_FAIL;
                    baseHandler.sendEmptyMessage(mCurrentKey);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        // With an open connection the data is sent here; otherwise connect is called, and the send
        // happens in the connected callback.
        if (TcpClient.getInstance().isConnected()) {
            ByLog.d(TAG, "sendDataByTcp connected, to send data");
            TcpClient.getInstance().send(ConvertUtils.string2Bytes(mTripleData));
        } else {
            ByLog.d(TAG, "sendDataByTcp connected, to connect device");
            TcpClient.getInstance().connect(mRcuDeviceIp, 50003);
        }
    }

    /**
     * A write the device rejects ends with both the step 3 text and the base class's failure
     * handling, with this label.
     */
    private void writeTripleDataFail() {
        updateTripleFailUI();
        handleFailureEvent(mFailureReason, "设备端认证异常异常");
    }

    private void writeTripleTcpFail() {
        updateTripleFailUI();
        handleFailureEvent(mFailureReason, "设备TCP异常");
    }

    /**
     * Reports the device's acceptance of the triple data to the server. Only the success reply
     * moves on to the router RPC.
     */
    private void updateTripleData() {
        ByLog.d(TAG, "updateTripleData");
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("factory_mac", mBleMac);
        // This call is reached only after the device replied "ok", so the value sent here is
        // always 1.
        map.put("write_ret", 1);
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/smartservice/mobile/did/zkp/result", new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "updateTripleData onFailure");

                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = UPDATE_TRIPLE_DATA_FAIL;
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        ByLog.d(TAG, "updateTripleData onSuccess");
                        baseHandler.sendEmptyMessage(UPDATE_TRIPLE_DATA_SUCCESS);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Step 3 is shown as passed only after the server has recorded the result; then the router RPC
     * starts.
     */
    private void updateTripleDataSuccess() {
        mTripleStatus.setText("3、三元组验证成功");
        mTripleStatus.setTextColor(Color.GREEN);
        baseHandler.sendEmptyMessage(CONNECT_MIOT_RPC);
    }

    /**
     * On failure, mCurrentKey is UPDATE_TRIPLE_DATA_FAIL, so retry resends only the report and
     * does not write to the device again.
     */
    private void updateTripleDataFail(Object reasonObj) {
        if (reasonObj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = "三元组认证失败，" + ((OkHttpException) reasonObj).getMsg();
        } else {
            mFailureReason = "三元组认证失败，在服务端未知错误";
        }

        updateTripleFailUI();
    }

    /**
     * Saves the replacement on the server by pointing the existing house device id at the did of
     * the device found online.
     */
    protected void replaceGatewayInByServer() {
        ByLog.d(TAG, "replaceGatewayInByServer");
        mSyncStatus.setText("6、设备信息同步到服务器中...");
        mSyncStatus.setTextColor(Color.BLACK);
        mSyncStatus.setVisibility(View.VISIBLE);
        mFailureReason = "";

        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        // Integer.parseInt throws if the house device id is not numeric; that exception is not
        // caught here.
        map.put("house_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousedevice_id()));
        // mChosenDeviceBean is set only in getMiIOtDeviceSuccess, so this step must run after the
        // device was found online.
        map.put("real_id", mChosenDeviceBean.getDid());

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/smartservice/mobile/housedevice/replace/save", this, mGson.toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "replaceGatewayInByServer onFailure");
                        Message message = new Message();
                        message.what = SAVE_FAIL;
                        message.obj = reasonObj;
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        ByLog.d(TAG, "replaceGatewayInByServer onSuccess");
                        baseHandler.sendEmptyMessage(SAVE_SUCCESS);
                    }
                }, HttpStrResult.class));

    }

    /**
     * Shows the save failure and enables retry, which posts SAVE again. Step 6 is the only step
     * repeated in that case.
     */
    public void replaceGatewayInByServerFail(Object reasonObj) {
        if (reasonObj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = "设备保存失败，" + ((OkHttpException) reasonObj).getMsg();
        } else {
            mFailureReason = "设备保存失败，在服务端未知错误";
        }
        updateButtonUI(true);
        mSyncStatus.setText("6、设备信息同步到服务器失败，" + mFailureReason);
        mSyncStatus.setTextColor(Color.RED);
    }

    /**
     * After the replacement is saved, the sub-devices of this gateway are fetched for
     * registration.
     */
    public void replaceGatewayInByServerSuccess() {
        mSyncStatus.setText("6、设备信息保存，网关替换成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        baseHandler.sendEmptyMessage(GET_SUB_DEVICE_LIST);
    }

    /**
     * Requests the sub-devices of this house device; getSubDeviceListSuccess then builds the work
     * list and the status list.
     */
    private void getSubDeviceList() {
        ByLog.d(TAG, "getSubDeviceList");
        if (mSyncSubDevice.getVisibility() != View.VISIBLE) {
            mSyncSubDevice.setVisibility(View.VISIBLE);
        }
        mSyncSubDevice.setText("7、注册子设备中...");
        mSyncSubDevice.setTextColor(Color.BLACK);
        mFailureReason = "";
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("house_gw_id", Integer.parseInt(houseDeviceTypeListBean.getHousedevice_id()));

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/smartservice/mobile/housedevice/subdevices", new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getSubDeviceList onFailure");
                        Message message = new Message();
                        message.what = GET_SUB_DEVICE_LIST_FAIL;
                        message.obj = reasonObj;
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        ByLog.d(TAG, "getSubDeviceList onSuccess");
                        Message message = new Message();
                        message.obj = resultObj;
                        message.what = GET_SUB_DEVICE_LIST_SUCCESS;
                        baseHandler.sendMessage(message);
                    }
                }, GetSubDeviceListBean.class));
    }

    /**
     * A transport error shows its message with no prefix. Retry fetches the list again.
     */
    private void getSubDeviceListFail(Object reasonObj) {
        ByLog.w(TAG, "getSubDeviceListFail");
        if (reasonObj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) reasonObj).getMsg();
        } else {
            mFailureReason = ",获取子设备列表失败，在服务端未知错误";
        }
        mSyncSubDevice.setText("7、注册子设备失败，" + mFailureReason);
        mSyncSubDevice.setTextColor(Color.RED);
        updateButtonUI(true);
    }

    /**
     * Rebuilds both lists together so they stay the same size and every status starts at 0. With
     * no sub-devices, the screen finishes with success after 1.5 s.
     */
    private void getSubDeviceListSuccess(Object resultObj) {
        ByLog.d(TAG, "getSubDeviceListSuccess");
        // Clears results from any earlier fetch, so a retried fetch does not add duplicate
        // entries.
        mSubDeviceList.clear();
        mSubSyncStatusList.clear();
        try {
            GetSubDeviceListBean getSubDeviceListBean = (GetSubDeviceListBean) resultObj;
            // An empty, absent or unreadable list leaves both lists empty, and the code below
            // takes the path for no sub-devices.
            if (getSubDeviceListBean.getData() != null && getSubDeviceListBean.getData().getDevice_list() != null && getSubDeviceListBean.getData().getDevice_list().size() > 0) {
                mSubDeviceList.addAll(getSubDeviceListBean.getData().getDevice_list());
                for (int i = 0; i < mSubDeviceList.size(); i++) {
                    mSubSyncStatusList.add(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the first pass at index 0; handleNextStep then moves through every index in turn.
        if (mSubDeviceList.size() > 0) {
            mCurrentSubDeviceIndex = 0;
            baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
        } else {
            mSyncSubDevice.setText("7、没有子设备，跳过子设备注册");
            mSyncSubDevice.setTextColor(Color.GREEN);
            baseHandler.sendEmptyMessageDelayed(FINISH_SUCCESS, 1500);
        }
    }

    /**
     * Called at the end of a pass. All succeeded leads to finishing with success. Otherwise the
     * first time starts a retry pass, the second time starts one more pass after 2 s, and the
     * third time stops with the progress and enables retry.
     */
    private void finishSyncSubDevice() {
        int successCount = getSubDevicesStatusCount(1);
        ByLog.d(TAG, "finishSyncSubDevice successCount:" + successCount);

        // Success means every entry has status 1. For example, statuses [1,2,1] give 2 of 3, so
        // another pass starts on index 1.
        if (successCount == mSubDeviceList.size()) {
            mSyncSubDevice.setText("7、注册子设备完成");
            mSyncSubDevice.setTextColor(Color.GREEN);
            baseHandler.sendEmptyMessageDelayed(FINISH_SUCCESS, 1500);
        } else {
            if (mIsRetry) {
                ByLog.d(TAG, "finishSyncSubDevice mIsUsingAdditionalRetry:" + mIsUsingAdditionalRetry);
                // The extra pass starts from the first failed entry and runs 2 s later, giving the
                // server time before the same requests are sent again.
                if (!mIsUsingAdditionalRetry) {
                    mIsUsingAdditionalRetry = true;
                    mCurrentSubDeviceIndex = getNextIndex(0);
                    ByLog.d(TAG, "finishSyncSubDevice mCurrentSubDeviceIndex:" + mCurrentSubDeviceIndex);
                    mCurrentKey = SYNC_SUB_DEVICE;
                    baseHandler.sendEmptyMessageDelayed(SYNC_SUB_DEVICE, 2000);
                } else {
                    mSyncSubDevice.setText("7、注册子设备部分失败，进度" + successCount + "/" + mSubDeviceList.size());
                    mSyncSubDevice.setTextColor(Color.RED);
                    updateButtonUI(true);
                    // No message is sent. mCurrentKey and the index are set so that the retry
                    // button or the dialog continues from the first failed entry.
                    mCurrentSubDeviceIndex = getNextIndex(0);
                    ByLog.d(TAG, "finishSyncSubDevice mCurrentSubDeviceIndex:" + mCurrentSubDeviceIndex);
                    mCurrentKey = SYNC_SUB_DEVICE;
                }
            } else {
                // From now on passes visit only failed entries. getNextIndex(0) finds the first
                // one; for [1,2,1] that is index 1.
                mIsRetry = true;
                mCurrentSubDeviceIndex = getNextIndex(0);
                baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
            }
        }
    }

    /**
     * Returns the first index at or after start whose status is 2 (failed), or -1 if there is none
     * or start is out of range. For example, statuses [1,2,1,2] with start 2 return 3.
     */
    public int getNextIndex(int start) {
        if (start >= 0 && start < mSubSyncStatusList.size()) {
            int index = -1;
            for (int i = start; i < mSubSyncStatusList.size(); i++) {
                if (mSubSyncStatusList.get(i) == 2) {
                    index = i;
                    break;
                }
            }
            ByLog.d(TAG, "getNextIndex index:" + index);
            return index;
        }

        return -1;
    }

    /**
     * Asks the server to start joining the sub-device at mCurrentSubDeviceIndex. Only the message
     * code is returned, and the status is set when the handler processes it.
     */
    private void syncSubDevice() {
        ByLog.d(TAG, "syncSubDevice mCurrentSubDeviceIndex:" + mCurrentSubDeviceIndex);
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        // The index must be valid here; get throws when the index is out of range.
        GetSubDeviceListBean.DataBean.DeviceListBean bean = mSubDeviceList.get(mCurrentSubDeviceIndex);
        // A null entry is skipped without a request, and its status stays 0.
        if (bean == null) {
            handleNextStep();
            return;
        }
        int house_device_id = bean.getHouse_device_id();
        int house_type_device_id = bean.getHouse_type_device_id();
        map.put("house_device_id", house_device_id);
        map.put("house_type_device_id", house_type_device_id);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.example/smartservice/mobile/housedevice/replace/startrcujoin", new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "syncSubDevice onFailure");
                        baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE_FAIL);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        ByLog.d(TAG, "syncSubDevice onSuccess");
                        baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE_SUCCESS);
                    }
                }, StartRcuJoinBean.class));
    }

    /**
     * Marks the current entry as failed (status 2) and moves on. The failure does not stop the
     * pass; it only affects whether another pass runs.
     */
    private void syncSubDeviceFail() {
        ByLog.w(TAG, "syncSubDeviceFail");
        mSubSyncStatusList.set(mCurrentSubDeviceIndex, 2);
        handleNextStep();
    }

    /**
     * Marks the current entry as registered and moves on.
     */
    private void syncSubDeviceSuccess() {
        ByLog.d(TAG, "syncSubDeviceSuccess");
        mSubSyncStatusList.set(mCurrentSubDeviceIndex, 1);
        handleNextStep();
    }

    /**
     * Counts entries with the given status. The values used are 1 for success and 2 for failure; 0
     * means not tried.
     */
    private int getSubDevicesStatusCount(int status) {
        if (mSubSyncStatusList == null) {
            return 0;
        }

        int count = 0;
        for (Integer item : mSubSyncStatusList) {
            // The Integer is unboxed for the comparison, so values are compared by value rather
            // than by identity.
            if (item == status) {
                count++;
            }
        }
        return count;
    }


    /**
     * Goes to the next sub-device, or ends the pass when the current index is the last one.
     * Progress shows the count of successes against the list size.
     */
    private void handleNextStep() {
        ByLog.d(TAG, "handleNextStep");
        // A pass always ends when it reaches the last index, even during a retry pass. For
        // example, with statuses [1,1,2] and index 2, finishSyncSubDevice runs at once.
        if (mCurrentSubDeviceIndex == mSubDeviceList.size() - 1) {
            finishSyncSubDevice();
        } else {
            int successCount = getSubDevicesStatusCount(1);
            mSyncSubDevice.setText("7、注册子设备中，进度" + successCount + "/" + mSubDeviceList.size());
            mSyncSubDevice.setTextColor(Color.BLACK);

            // In a retry pass the index skips to the next failed entry. For example, [2,1,2] at
            // index 0 goes to 2, and [2,1,1] at index 0 finds none and ends the pass.
            if (mIsRetry) {
                int next = getNextIndex(++mCurrentSubDeviceIndex);
                if (next >= 0) {
                    mCurrentSubDeviceIndex = next;
                    baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
                } else {
                    finishSyncSubDevice();
                }
            } else {
                // The first pass visits every index in order, whatever the result for each.
                mCurrentSubDeviceIndex++;
                baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
            }

        }
    }


    /**
     * Ends the flow. The scan screen, if it is still open, is finished with this result: -1 after
     * full success, 1 after some sub-devices failed, 0 otherwise.
     */
    private void finishToDestinationActivity(int result) {
        ByLog.d(TAG, "finishToDestinationActivity result:" + result);
        // Set first, so that any message still queued does nothing once the screen is closing.
        mIsStopStatus = true;
        if (AppManager.getAppManager().getActivity(ScanFourInchQrCodeActivity.class) != null) {
            Intent intent = new Intent();
            intent.putExtra("test", "test");
            AppManager.getAppManager().finishActivityForResult(ScanFourInchQrCodeActivity.class, result, intent);
        }
        finish();
    }

    /**
     * Continues the flow after the user returns from settings screens opened by this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            // Request 204 comes from the permission settings dialog and 10088 from the Wi-Fi
            // settings screen. If Wi-Fi is now on, the permissions are checked before moving on;
            // if it is off, the screen finishes with the fail result.
            case 204:
            case 10088:
                if (ByWiFiManager.getInstance().isWifiEnabled()) {
                    if (AndPermission.hasPermissions(this, Constants.WIFI_SCAN_PERMISSION)) {
                        startConnecting();
                    } else {
                        checkPermission();
                    }
                } else {
                    MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                    baseHandler.sendEmptyMessageDelayed(FINISH_FAIL, 1500);
                }
                break;
            // Hides the RPC and network status lines and starts again from the IP step.
            case 10089:
                mMiiotStatus.setVisibility(View.INVISIBLE);
                mTvRpcStatus.setVisibility(View.INVISIBLE);
                startConnecting();
                break;
            // Back from the location settings opened in checkPermission: the location check runs
            // again.
            case 1314:
                checkPermission();
                break;
            default:
                break;
        }
    }

    /**
     * An enabled retry button means the chain has stopped, so back can leave at once. While a step
     * is running, the user must confirm quitting instead.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        if (mBtnRetry.isEnabled()) {
            // During sub-device registration, leaving goes through a dialog that shows the failure
            // count and offers to retry.
            if (mCurrentKey == SYNC_SUB_DEVICE || mCurrentKey == SYNC_SUB_DEVICE_FAIL) {
                showSubDeviceFailedDialog();
            } else {
                finishToDestinationActivity(0);
            }
        } else {
            quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
        }
    }

    /**
     * Shown when permissions were denied permanently. It lists them and either opens the app's
     * permission settings (request 204) or finishes with the fail result.
     */
    public void showSettingDialog(final Context context, final List<String> permissions) {
        final String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        new AlertDialog.Builder(context).setCancelable(false)
                .setTitle("申请权限").setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndPermission.with(ChangeFourInchSpeakerLanActivity.this).runtime().setting().start(204);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyToastUtils.showToast("未获取位置、WIFI权限，无法开启此功能！");
                        baseHandler.sendEmptyMessageDelayed(FINISH_FAIL, 1500);
                    }
                }).show();
    }

    /**
     * Stops queued step messages and frees the sockets, so no callback acts on the screen after it
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Removes every pending message, including delayed ones such as polling or finish
        // messages.
        baseHandler.removeCallbacksAndMessages(null);
        try {
            ByLog.d(TAG, "onDestroy to close udp socket");
            // The interrupt alone does not end a blocked receive; releaseResource closes the
            // socket so that receive throws and the thread ends.
            mUdpThread.interrupt();
            mUdpThread.releaseResource();
            // The listener is removed before the TCP client is released, so its events no longer
            // reach this activity.
            TcpClient.getInstance().removeListener();
            TcpClient.getInstance().releaseResource();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks for the configured device in the cloud list. It matches on the did from the token
     * reply, the expected model, and online set to 1, and stops at the first match.
     */
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean bean) {
        if (mIsStopStatus) {
            return;
        }
        boolean findRealDeviceDid = false;
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = bean.getData().getMiiot_device_list();
        if (list != null && list.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean device : list) {
                // All three conditions must hold. A device that is listed but still offline counts
                // as not found, and polling continues.
                if (device.getDid().equals(device_real_did) && device.getModel().equals(houseDeviceTypeListBean.getModel()) && device.getOnline() == 1) {
                    mChosenDeviceBean = device;
                    findRealDeviceDid = true;
                    break;
                }
            }
        }

        if (findRealDeviceDid) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
        } else {
            // Each miss lowers the shared budget and queries again after 4 s. With 5 left after
            // the RPC, that gives six queries before the step fails with a timeout.
            if (mRpcTryTimes > 0) {
                mRpcTryTimes--;
                baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 4000);
            } else {
                // The key is set directly because this is a delegate callback rather than a
                // handler message; retry then restarts polling with a budget of 10.
                mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
                mFailureReason = "超时";
                mMiiotStatus.setText("5、设备连接网络失败," + mFailureReason);
                mMiiotStatus.setTextColor(Color.RED);
                updateButtonUI(true);
            }
        }
    }

    @Override
    public void getMiIotDeviceFailed(Object reasonObj) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        if (mIsStopStatus) {
            return;
        }
        // A failed query stops the polling at once, without using the retry budget, and waits for
        // the retry button.
        mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
        if (reasonObj instanceof OkHttpException) {
            mFailureReason = "网络异常。请检查网络";
        } else if (reasonObj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        } else {
            mFailureReason = "未知错误";
        }
        mMiiotStatus.setText("5、设备连接网络失败," + mFailureReason);
        mMiiotStatus.setTextColor(Color.RED);
        updateButtonUI(true);
    }
}
