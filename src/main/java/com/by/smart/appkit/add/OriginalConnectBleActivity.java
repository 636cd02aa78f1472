/*
 * Walks the user through adding a Bluetooth device as a mesh sub-device, step by step, and shows
 * each step's state on screen. Binding to ByService supplies the device. The phone then connects
 * over BLE and reads a product id. It enables notifications and relays data between the device and
 * the mesh config endpoint until the server stops returning proxy data. After that it asks the
 * server to create the device, polls the device list for a did containing the MAC, and finally
 * syncs. Every step runs through baseHandler messages handled in onHandleCustomMessage.
 * mCurrentKey records the step last reached, so that retry, resume and timeout can restart from
 * the right place. A 60-second countdown posts TIME_OUT; failures stop it and enable the retry
 * button.
 */
package com.by.smart.appkit.add;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ConfigMeshSubDeviceBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.OriginalCreateBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 利用原厂蓝牙配置工具增强工程进行设备连接配置
 */
public class OriginalConnectBleActivity extends AddBaseActivity implements AddBaseDelegate {
    /**
     * Step keys 3001 to 3012 are both handler message codes and values of mCurrentKey. Their
     * numeric order matters: connectCallback reconnects only while mCurrentKey is below
     * ENABLE_RCU_PARENT_DEVICE, so the BLE and mesh keys 3001 to 3009 must stay below 3010.
     */
    private static final String TAG = "OriginalConnectBleActivity";
    private static final int CONNECT_BLE_DEVICE = 3001;
    private static final int READ_PRODUCTID = 3002;
    private static final int READ_PRODUCTID_SUCCESS = 3003;
    private static final int READ_PRODUCTID_FAILED = 3004;
    private static final int READ_PRODUCTID_TIMEOUT = 3005;
    private static final int NOTIFY_UPDATED_SUCCESS = 3006;
    private static final int NOTIFY_UPDATED_FAILED = 3007;
    private static final int VERIFY_MESH_SUCCESS = 3008;
    private static final int VERIFY_MESH_FAILED = 3009;
    private static final int ENABLE_RCU_PARENT_DEVICE = 3010;
    private static final int ENABLE_RCU_PARENT_DEVICE_SUCCESS = 3011;
    private static final int ENABLE_RCU_PARENT_DEVICE_FAIL = 3012;

    //内部全局变量定义
    private int mSecondLeft = 60;
    /**
     * Set when TIME_OUT is handled. While it is true and the page is in front, connectDevice,
     * configMeshSubDevice, invokeMiIotDeviceList and syncHouseDevice return at once. Only
     * retryAddDevice clears it, and only when no countdown is running.
     */
    private boolean mIsTimeOut = false;
    /**
     * Written by onResume and onPause. A TIME_OUT that arrives in the background only sets
     * mIsTimeOut, and onResume shows the timeout later.
     */
    private boolean mIsMyForground;    /*是否在前台显示*/
    private Boolean mIsServiceConn = false; //是否已绑定本地服务
    /**
     * True until the first onResume. That first resume must not resend mCurrentKey, because
     * onServiceConnected starts the flow itself.
     */
    private boolean mIsFirst; // 是否是第一次入本页面

    /**
     * Holds the running countdown, or null once it has expired or been stopped by a failure;
     * retryAddDevice restarts it only when it is null.
     */
    private Timer mCutDownTimer;
    /**
     * Taken from the bound service in onServiceConnected; most steps dereference it, so they must
     * not run before the service is connected.
     */
    private BleRssiDevice bleDevice;
    /**
     * Text shown by the diagnosis link and failure dialogs. A server message replaces it only when
     * it is non-empty, so an earlier reason can survive.
     */
    private String mFailureReason;        //失败原因
    /**
     * Read from the "parentRealDid" intent extra. startRCUJoin parses it with Integer.parseInt, so
     * it must hold a decimal integer.
     */
    private String mParentRealDid;

    /**
     * Buffers the notification packets of one multi-packet message. A packet whose first byte is 1
     * clears it, and the packet whose index equals the total completes it.
     */
    private List<byte[]> mNotifyArr; //存放多个数据包bytes

    //原成蓝牙配置工具
    private ByService mByService;
    /**
     * Matched against each device did in getMiIOtDeviceSuccess; for example address
     * AA:BB:CC:DD:EE:FF becomes aabbccddeeff.
     */
    private String mFilterMacKey;   //蓝牙MAC地址（去掉冒号，小写）
    /**
     * Updated by onConnectionChanged. readProductId treats 0 as disconnected and reconnects
     * instead of reading.
     */
    private int mBleDeviceStatus = 0;  //蓝牙连接状态，连接，断开
    /**
     * Filled from the characteristic read in readProductId and sent as product_id in every mesh
     * config request.
     */
    private int mProductId;
    /**
     * Once set, onHandleCustomMessage drops every message, so late callbacks or delayed posts do
     * nothing while the activity finishes.
     */
    private boolean mIsStop =
            false;//界面finish  蓝牙服务connection  异步消耗一定时间，特此添加标识位，防止重复事件分发
    /**
     * At most one failure dialog is kept here; showFailedDialog dismisses the previous one first.
     * onResume reads it, and does not restart a step while a dialog is open.
     */
    private MaterialDialog mFailureDialog;     //失败的时候显示

    //页面控件
    @BindView(R.id.tv_rcu_state)
    TextView mTvCreateStatus;
    @BindView(R.id.tv_connect_state)
    TextView mMeshConnectStatus;
    @BindView(R.id.tv_mesh_state)
    TextView mMeshVerifyStatus;
    @BindView(R.id.tv_miiot_state)
    TextView mMiiotStatus;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.tv_diagnosis_info)
    TextView mTvDiagnosis;
    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;

    /**
     * Starts the flow. The binding is made in initData, and onCreate does nothing further until
     * this callback arrives.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ByLog.e(TAG, "onServiceConnected");
            ByService.ByBinder binder = (ByService.ByBinder) service;
            mByService = binder.getService();
            mIsServiceConn = true;
            // Bluetooth is switched on before the device is read, so the later connect and read
            // calls have an adapter to work with.
            mByService.turnOnBlueTooth(OriginalConnectBleActivity.this);
            bleDevice = mByService.getBleDevice();
            // Without a device, nothing can run. mIsStop is set before finish so that queued
            // messages are ignored.
            if (bleDevice == null) {
                MyToastUtils.showToast("蓝牙设备参数异常！");
                mIsStop = true;
                finish();
                return;
            }
            // Strips the colons and lowercases the address, to match the did format used in
            // getMiIOtDeviceSuccess.
            mFilterMacKey = bleDevice.getBleAddress().replace(":", "").toLowerCase();
            mBleDeviceStatus = bleDevice.getConnectionState();
            ByLog.d(TAG, "initData mFilterMacKey:" + mFilterMacKey);
            // An already connected device skips connecting and goes straight to READ_PRODUCTID.
            // Otherwise mCurrentKey keeps CONNECT_BLE_DEVICE from initData, after the BLE
            // configuration is initialised.
            if (bleDevice.isConnected()) {
                mCurrentKey = READ_PRODUCTID;
                ByLog.e(TAG, "initData is Connected");
            } else {
                mByService.initBleConfiguration(
                        OriginalCreateBleImp.class, "originalCreate");
            }
            baseHandler.sendEmptyMessage(mCurrentKey);
            // The 60-second budget starts only once the service is bound, not in onCreate.
            startCutDownTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ByLog.e(TAG, "onServiceDisconnected");
            mIsServiceConn = false;
        }
    };

    /**
     * 程序返回
     */
    private void backToPreviousView() {
        ByLog.d(TAG, "backToPreviousView");
        // Also closes the scan page if it is still on the stack, so finishing returns past it.
        if (AppManager.getAppManager().getActivity(OriginalScanBleActivity.class) != null) {
            AppManager.getAppManager().finishActivity(OriginalScanBleActivity.class);
        }
        mIsStop = true;
        finish();
    }

    /**
     * 向服务器请求Mesh子设备配置
     */
    private void configMeshSubDevice(int configCmd, String proxyData) {
        // A timed-out flow shown in front must not send further requests; in the background the
        // request still goes out.
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        // config_cmd is 0 for the first call, made after notifications are enabled, with empty
        // proxy_data. It is 1 for each later call, which carries the hex string rebuilt from
        // device notifications.
        Map<String, Object> requestObject = new HashMap<>();
        requestObject.put("project_id", project_id);
        requestObject.put("house_id", BYSmartDeploy.gHouseId);
        requestObject.put("product_id", mProductId);
        requestObject.put("mac_addr", bleDevice.getBleAddress());
        requestObject.put("config_cmd", configCmd);
        requestObject.put("proxy_data", proxyData);

        final String configMeshSubDeviceUrl = "https://api.smarthome.example/smartservice/mobile/mesh/config/router";
        // The request uses the server endpoint for mesh router config; the response is parsed as
        // ConfigMeshSubDeviceBean.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(configMeshSubDeviceUrl, new Gson().toJson(requestObject)),
                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "configMeshSubDevice onFailure");
                // Any failure ends at VERIFY_MESH_FAILED, whose handler shows the failure dialog
                // with mFailureReason.
                mCurrentKey = VERIFY_MESH_FAILED;
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult result = (HttpStrResult) reasonObj;
                    String errMessage = result.getResult_message();
                    // Keeps any earlier reason when the server message is empty.
                    if (errMessage != null && !TextUtils.isEmpty(errMessage)) {
                        mFailureReason = errMessage;
                    }
                } else if (reasonObj instanceof OkHttpException) {
                    mFailureReason = ((OkHttpException) reasonObj).getMsg();
                }
                baseHandler.sendEmptyMessage(mCurrentKey);
            }

            @Override
            public void onSuccess(Object responseBean) {
                ByLog.d(TAG, "configMeshSubDevice onSuccess");
                ConfigMeshSubDeviceBean configMeshSubDeviceBean = (ConfigMeshSubDeviceBean) responseBean;
                mCurrentKey = VERIFY_MESH_SUCCESS;
                Message message = new Message();
                message.what = VERIFY_MESH_SUCCESS;
                message.obj = configMeshSubDeviceBean.getData();
                // The 200 ms delay queues the server data for configMeshSuccess on the handler
                // instead of acting inside the HTTP callback.
                baseHandler.sendMessageDelayed(message, 200);
            }
        }, ConfigMeshSubDeviceBean.class));
    }

    /**
     * Either relays proxy data back to the device, which starts another notify and config round,
     * or ends the BLE phase and moves on to device creation.
     */
    private void configMeshSuccess(ConfigMeshSubDeviceBean.DataBean object) {
        // With proxy data, sendData writes it to the device. The reply arrives as notifications,
        // becomes NOTIFY_UPDATED_SUCCESS and calls configMeshSubDevice(1, ...) again. The loop
        // runs until the server answers without proxy.
        if (object.isProxy()) {
            sendData(object.getProxy_data());
        } else {
            mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
            baseHandler.sendEmptyMessage(mCurrentKey);
            ByLog.d(TAG, "configMeshSuccess verify success, next to startRcuJoin");
            mMeshVerifyStatus.setText("2、设备接入Mesh网成功");
            mMeshVerifyStatus.setTextColor(Color.GREEN);
            //本地变量，方便发起创建设备网络请求
            device_mac = bleDevice.getBleAddress();
            // BLE is no longer needed after mesh access, so the device is disconnected and its
            // resources released.
            mByService.disconnectBleDevice(bleDevice);
            mByService.releaseBleResource();
        }
    }

    //连接设备
    private void connectDevice() {
        ByLog.d(TAG, "connectDevice");
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        // Resets the step labels for a fresh connection attempt. The connect runs straight away
        // without a scan, because the device came from the service. Its result arrives in
        // connectCallback, where onReady moves to READ_PRODUCTID.
        mMeshConnectStatus.setText("1、手机连接设备中...");
        mMeshConnectStatus.setTextColor(Color.BLACK);
        mMeshVerifyStatus.setVisibility(View.INVISIBLE);
        mTvCreateStatus.setVisibility(View.INVISIBLE);
        //这里直接连接蓝牙，不需要扫描
        mByService.getBle()
                .connect(bleDevice, connectCallback);
    }

    /**
     * Back navigation only asks for confirmation; onQuitMaterialAlert does the actual exit.
     */
    @Override
    public void onBackPrevious() {
        quitMaterialAlert(OriginalConnectBleActivity.this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_original_connect_ble);
        ButterKnife.bind(this);
        // initData must run before initView and initEvent and after ButterKnife.bind, since it
        // creates baseHandler, which later steps post to.
        initData();
        setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name());
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Cancels the HTTP requests tagged with this activity, so their callbacks do not post to a
        // destroyed page.
        CommonOkHttpClient.cancel(OriginalConnectBleActivity.this);
        // Stops the countdown so its thread no longer updates the view or posts messages.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        // Releases the binding made in initData, whether or not the service is connected now.
        unbindService(conn);
        mIsServiceConn = false;
        if (mFailureDialog != null) {
            mFailureDialog.dismiss();
            mFailureDialog = null;
        }
    }

    /**
     * Enables notifications, and arms a 2000 ms READ_PRODUCTID_TIMEOUT that each notify callback
     * cancels. If the device never answers, readTimeout reconnects.
     */
    private void enableNotify() {
        mMeshConnectStatus.setText("1、 手机连接设备成功");
        mMeshConnectStatus.setTextColor(Color.GREEN);
        mMeshVerifyStatus.setText("2、设备接入Mesh网中...");
        mMeshVerifyStatus.setTextColor(Color.BLACK);
        mMeshVerifyStatus.setVisibility(View.VISIBLE);
        mByService.getBle()
                .enableNotify((bleDevice), true, new BleNotifyCallback<BleRssiDevice>() {
                    @Override
                    public void onChanged(BleRssiDevice bleRssiDevice, final BluetoothGattCharacteristic characteristic) {
                        ByLog.i(TAG, "enableNotify onChanged");
                        baseHandler.removeMessages(READ_PRODUCTID_TIMEOUT);
                        // Packets carry a two-byte header: byte 0 is the 1-based packet index and
                        // byte 1 is the packet count. Packets of two bytes or fewer are ignored.
                        byte[] resByte = characteristic.getValue();
                        //过滤存在无效数据的情况
                        if (resByte.length > 2) {
                            ByLog.e(TAG, "onChanged package info due to first byte: " + resByte[0]);
                            // Index 1 starts a new message, so leftovers from an earlier one are
                            // discarded.
                            if (resByte[0] == 1) { //首包，清空之前缓存的数据包
                                mNotifyArr.clear();
                            }
                            // The index equals the count only on the last packet; earlier packets
                            // are just buffered.
                            if (resByte[0] == resByte[1]) {
                                mNotifyArr.add(resByte);
                                String readStr = "";
                                for (int index = 0; index < mNotifyArr.size(); index++) {
                                    // Removes the four hex characters of each header and joins the
                                    // payloads. For example, packets 01 02 AA BB and 02 02 CC give
                                    // the hex of AA BB CC.
                                    readStr += ByteUtils.bytesToHexString(mNotifyArr.get(index)).substring(4); // 将多包头去掉
                                }
                                ByLog.e(TAG, "onChanged current readStr:" + readStr);

                                // The assembled hex goes through the handler to
                                // configMeshSubDevice with config_cmd 1.
                                mCurrentKey = NOTIFY_UPDATED_SUCCESS;
                                Message message = new Message();
                                message.what = mCurrentKey;
                                message.obj = readStr;
                                baseHandler.sendMessage(message);
                            } else {
                                mNotifyArr.add(resByte);
                            }
                        } else {
                            ByLog.e(TAG, "onChanged ignore invalid data !");
                        }
                    }

                    @Override
                    public void onNotifyFailed(BleRssiDevice bleRssiDevice, int code) {
                        super.onNotifyFailed(bleRssiDevice, code);
                        ByLog.w(TAG, "enableNotify onNotifyFailed");
                        // A failed enable is routed to readFailed, which disconnects and
                        // reconnects.
                        baseHandler.removeMessages(READ_PRODUCTID_TIMEOUT);
                        mCurrentKey = NOTIFY_UPDATED_FAILED;
                        baseHandler.sendEmptyMessage(mCurrentKey);
                    }

                    @Override
                    public void onNotifySuccess(BleRssiDevice bleRssiDevice) {
                        super.onNotifySuccess(bleRssiDevice);
                        ByLog.d(TAG, "enableNotify onNotifySuccess");
                        baseHandler.removeMessages(READ_PRODUCTID_TIMEOUT);
                        // Once notifications work, the first config request is sent, so that the
                        // server can start the proxy exchange.
                        configMeshSubDevice(0, "");
                    }
                });
        // Armed after each enable call, so a device that stays silent for 2 s leads to a
        // reconnect.
        baseHandler.sendEmptyMessageDelayed(READ_PRODUCTID_TIMEOUT,
                2000);
    }

    /**
     * 处理父设备接入失败，8002 时弹出需要先匹配的设备列表
     */
    private void failEnableRcuParent(Object reasonObj) {
        // Handles every device-creation failure. Only the 8002 result with a non-empty device_list
        // is consumed without the failure path.
        ByLog.w(TAG, "failEnableRcuParent");
        //处理相关失败事件
        boolean isConsumed = false;
        // Each HttpStrResult failure starts with a fixed parent-access reason. It is replaced by
        // the server message only when the code is not 8002.
        if (reasonObj instanceof HttpStrResult) {
            mFailureReason = "父设备接入失败";
            HttpStrResult result = (HttpStrResult) reasonObj;
            // Result code 8002 carries a data object that may list other devices to be added
            // first.
            if (result.getResult_code().equals("8002")) {
                Object object = result.getData();
                if (object != null) {
                    Gson gson = new Gson();
                    // The untyped data is serialised and parsed again, to read it as a JsonObject.
                    JsonObject jsonObject = gson.fromJson(gson.toJson(object), JsonObject.class);
                    ByLog.d(TAG, "enableRCUParentDevice onFailure data");
                    if (jsonObject != null && jsonObject.has("device_list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("device_list");
                        // Blank entries are skipped, so a list made only of blank names falls back
                        // to the normal failure dialog.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            ArrayList<String> nameList = new ArrayList<>();
                            for (int index = 0; index < jsonArray.size(); index++) {
                                String deviceInfo = jsonArray.get(index).getAsString();
                                if (deviceInfo != null && !deviceInfo.isEmpty()) {
                                    nameList.add(deviceInfo);
                                } else {
                                    ByLog.d(TAG, "failEnableRcuParent toString failure or null, index:" + index);
                                }
                            }
                            // When the list is shown, isConsumed stops the failure dialog. The
                            // countdown keeps running, and the retry button stays as it was.
                            if (nameList.size() > 0) {
                                popRcuToAddDeviceList(nameList);
                                isConsumed = true;
                            }
                        }
                    }
                }
            } else {
                mFailureReason = result.getResult_message();
            }
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) reasonObj).getMsg();
        } else {
            mFailureReason = "未知原因";
        }

        // Every other outcome, including an 8002 without a usable list, goes through the common
        // failure handling.
        if (!isConsumed) {
            handleFailureEvent(mFailureReason, ENABLE_RCU_PARENT_DEVICE_FAIL);
        }
    }

    //处理失败事件
    private void handleFailureEvent(String failureReason, int key) {
        // Records the failed step in mCurrentKey, stops the countdown, enables retry and shows a
        // dialog chosen by the key.
        ByLog.i(TAG, "handleFailureEvent failureReason: " + failureReason);
        mCurrentKey = key;
        mFailureReason = failureReason;
        // The timer is nulled as well as cancelled, so retryAddDevice starts a new 60-second
        // countdown.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }

        // Retry is off while a step runs; the check avoids resetting the background when it is
        // already enabled.
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        mTvDiagnosis.setVisibility(View.VISIBLE);
        // Keys not listed here still enable retry and diagnosis, but no dialog is shown.
        if (mCurrentKey == VERIFY_MESH_FAILED) {
            showFailedDialog("接入Mesh网失败", "可能原因:" + failureReason);
        } else if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL) {
            showFailedDialog("创建设备失败", "可能原因:" + failureReason);
        } else if (mCurrentKey == GET_MI_IOT_DEVICE_FAILED) {
            showFailedDialog("设备上线失败", failureReason);
        } else if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            showFailedDialog("设备同步到服务器失败", failureReason);
        }
    }

    //处理上线成功事件
    private void handleMiIotSuccessEvent() {
        // Device online: the sync label is revealed, and the base-class list request starts the
        // sync part of the flow.
        ByLog.d(TAG, "handleMiIotSuccessEvent");
        mSyncStatus.setVisibility(View.VISIBLE);
        getNormalMiIotList();
    }

    /**
     * 添加过程中出现超时，或则添加失败
     */
    private void handleTimeOut() {
        //如果是同步设备操作器超时
        if (mCurrentKey == GET_MI_IOT_DEVICE_SUCCESS
                || mCurrentKey == GET_MI_IOT_NORMAL_LIST
                || mCurrentKey == GET_MI_IOT_NORMAL_LIST_FINISH
                || mCurrentKey == SYNC_BY_SERVER_FAILED) {
            // Timed out while syncing; mCurrentKey is left as it is, so retry resends that key.
            mSyncStatus.setText("设备信息同步到服务器失败");
            mSyncStatus.setTextColor(Color.RED);
            mSyncStatus.setVisibility(View.VISIBLE);
            showFailedDialog("设备信息同步失败", "可能原因 \n 1、网络延时，时间太短 \n 2、数据异常 \n 点击重试");
        } else if (mCurrentKey == GET_MI_IOT_DEVICE
                || mCurrentKey == GET_MI_IOT_DEVICE_FAILED
                || mCurrentKey == ENABLE_RCU_PARENT_DEVICE_SUCCESS) {
            // Timed out while bringing the device online.
            mMiiotStatus.setText("设备上线失败");
            mMiiotStatus.setTextColor(Color.RED);
            // Normalised to the failed key, so retryAddDevice maps it to GET_MI_IOT_DEVICE.
            mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
            showFailedDialog("设备上线失败", "可能原因 \n 1、网络延时，时间太短 \n 2、设备型号不支持 \n 点击重试");
        } else if (mCurrentKey == NOTIFY_UPDATED_SUCCESS
                || mCurrentKey == VERIFY_MESH_SUCCESS
                || mCurrentKey == VERIFY_MESH_FAILED) {
            // Timed out during the mesh exchange. The key becomes CONNECT_BLE_DEVICE, which retry
            // maps to READ_PRODUCTID_FAILED, giving a disconnect and full reconnect.
            mCurrentKey = CONNECT_BLE_DEVICE;
            mMeshConnectStatus.setText("接入Mesh网失败");
            mMeshConnectStatus.setTextColor(Color.RED);
            showFailedDialog("接入Mesh网失败", "可能原因 \n 1、设备未在服务器注册 \n 2、GPS、位置、WIFI权限未开启 \n 3、设备型号不支持 \n 请检查各项配置，然后重置设备后再试");
        } else if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE ||
                mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL) {
            // Device creation timed out; retry repeats startRCUJoin from ENABLE_RCU_PARENT_DEVICE.
            mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
            mTvCreateStatus.setText("设备创建失败");
            mTvCreateStatus.setTextColor(Color.RED);
            showFailedDialog("设备创建失败", "可能原因 \n 1、和网关通信异常 \n 2、网络延时，时间太短  \n 请检查各项配置，点击重试");
        } else if (mCurrentKey == CONNECT_BLE_DEVICE
                || mCurrentKey == READ_PRODUCTID
                || mCurrentKey == READ_PRODUCTID_SUCCESS
                || mCurrentKey == READ_PRODUCTID_FAILED
                || mCurrentKey == READ_PRODUCTID_TIMEOUT
                || mCurrentKey == NOTIFY_UPDATED_FAILED) {    //蓝牙连接，属性查询等未完成操作器
            // Timed out before BLE setup finished; retry reconnects through READ_PRODUCTID_FAILED.
            mCurrentKey = CONNECT_BLE_DEVICE;
            mMeshConnectStatus.setText("手机连接设备失败");
            mMeshConnectStatus.setTextColor(Color.RED);
            showFailedDialog("手机连接设备失败", "可能原因 \n 1、设备没有被重置 \n 2、GPS、位置、蓝牙权限未开启 \n 3、设备型号不支持 \n 请检查各项配置，然后重置设备后再试");
        }

        // A generic timeout text is used when no step left a reason.
        if (mFailureReason == null || TextUtils.isEmpty(mFailureReason)) {
            mFailureReason = "设备添加超时，请重试！";
        }
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        mTvDiagnosis.setVisibility(View.VISIBLE);
        // The ring is shown full on timeout.
        mRpbConfig.setProgress(100.0);
        // Drops every pending step, delayed retry and poll, so nothing continues after the timeout
        // dialog until retry.
        baseHandler.removeCallbacksAndMessages(null);
    }

    //全局变量初始化
    private void initData() {
        // The flow starts at CONNECT_BLE_DEVICE. onServiceConnected moves it to READ_PRODUCTID if
        // the device is already connected.
        mCurrentKey = CONNECT_BLE_DEVICE;
        mIsFirst = true;
        mParentRealDid = getIntent().getStringExtra("parentRealDid");
        mNotifyArr = new ArrayList<>();
        // Binding is asynchronous; the flow begins in conn.onServiceConnected, and onDestroy
        // unbinds.
        bindService(new Intent(OriginalConnectBleActivity.this, ByService.class), conn,
                BIND_AUTO_CREATE);
        // The handler is created here, before the service can connect and post the first step.
        baseHandler = new BaseHandler(OriginalConnectBleActivity.this);
        //设置代理
        setDelegate(this);
    }

    //本页面控件绑定初始化
    private void initEvent() {
        // Retry restarts from the step derived from mCurrentKey.
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryAddDevice();
            }
        });

        // Shows the last stored failure reason on demand.
        mTvDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "initEvent mTvDiagnosis mFailureReason:" + mFailureReason);
                showFailedDialog("失败诊断", mFailureReason);
            }
        });
    }

    //自定义视图初始化
    private void initView() {
        // Retry stays off until a failure or timeout enables it.
        mBtnRetry.setEnabled(false);
        mTvDiagnosis.setVisibility(View.INVISIBLE);
    }

    //超时且在前台时不再请求
    private void invokeMiIotDeviceList() {
        // Skips the request after a foreground timeout, as the existing comment says.
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        mMiiotStatus.setText("4、设备上线中...");
        mMiiotStatus.setTextColor(Color.BLACK);
        mMiiotStatus.setVisibility(View.VISIBLE);
        // Polls the base-class device list; the overridden getMiIOtDeviceSuccess and
        // getMiIotDeviceFailed handle the outcome.
        getMiIotDeviceList();
    }

    //获取子设备列表失败，push到需要添加设备才能添加列表
    private void popRcuToAddDeviceList(ArrayList<String> nameList) {
        // Only lists the devices to add first: nothing is preselected (index -1), a selection
        // returns false, and Cancel just closes the list.
        ByLog.d(TAG, "popRcuToAddDeviceList nameList.size():" + nameList.size());
        new MaterialDialog.Builder(this)
                .title("请先匹配完以下设备，再匹配此设备")
                .content("")
                .items(nameList).negativeText("取消")
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView,
                                               int position, CharSequence text) {
                        return false;
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        })
                .cancelable(true)
                .show();
    }

    //发送读取子设备ProductId失败，需要执行重试操作器
    private void readFailed() {
        // Common recovery for read, notify and timeout failures. It disconnects when connected,
        // then reconnects; connectCallback.onReady then restarts from READ_PRODUCTID.
        ByLog.e(TAG, "readFailed");
        if (bleDevice.isConnected()) {
            mByService.getBle()
                    .disconnect(bleDevice);
        }
        // connectDevice itself returns early after a foreground timeout.
        connectDevice();
    }

    /**
     * Reads the product id characteristic. Success moves to enableNotify after 200 ms; failure
     * moves to readFailed after 300 ms; silence for 2000 ms reaches readTimeout.
     */
    private void readProductId() {
        ByLog.d(TAG, "readProductId");
        //设备已断开时重新连接
        if (mBleDeviceStatus == 0) {
            // Status 0 is taken as disconnected: BLE config is initialised again, and a reconnect
            // replaces the read.
            mByService.initBleConfiguration(
                    OriginalCreateBleImp.class, "originalCreate");
            connectDevice();
            return;
        }
        mByService.getBle()
                .read(bleDevice, new BleReadCallback<BleRssiDevice>() {
                    @Override
                    public void onReadFailed(BleRssiDevice bleRssiDevice, int code) {
                        super.onReadFailed(bleRssiDevice, code);
                        ByLog.e(TAG, "onReadFailed failedCode:" + code);
                        // The read timeout is removed before the failure is posted, so only one
                        // recovery runs.
                        mCurrentKey = READ_PRODUCTID_FAILED;
                        baseHandler.removeMessages(READ_PRODUCTID_TIMEOUT);
                        baseHandler.sendEmptyMessageDelayed(READ_PRODUCTID_FAILED, 300);
                    }

                    @Override
                    public void onReadSuccess(BleRssiDevice bleRssiDevice, BluetoothGattCharacteristic characteristic) {
                        super.onReadSuccess(bleRssiDevice, characteristic);

                        String uuid = characteristic.getUuid().toString();
                        ByLog.i(TAG, "onReadSuccess characteristic uuid:" + uuid);
                        byte[] productIdBytes = characteristic.getValue();
                        // ByteUtils.bytesToInt turns the raw value into the product id sent to the
                        // server.
                        mProductId = ByteUtils.bytesToInt(productIdBytes);
                        ByLog.i(TAG, "productIdStr:" + mProductId);
                        mCurrentKey = READ_PRODUCTID_SUCCESS;
                        baseHandler.removeMessages(READ_PRODUCTID_TIMEOUT);
                        baseHandler.sendEmptyMessageDelayed(READ_PRODUCTID_SUCCESS, 200);
                    }
                });
        // Armed after issuing the read; the success and failure callbacks both remove it.
        baseHandler.sendEmptyMessageDelayed(READ_PRODUCTID_TIMEOUT,
                2000);
    }

    //发送读取子设备ProductId超时，需要执行重试操作器
    private void readTimeout() {
        // Just logs the key, then uses the same disconnect-and-reconnect path as a read failure.
        ByLog.d(TAG, "readTimeout mCurrentKey:" + mCurrentKey);
        readFailed();
    }

    /**
     * Clears the reason, restarts the countdown if it was stopped, maps mCurrentKey to the step to
     * rerun and sends it.
     */
    private void retryAddDevice() {
        mFailureReason = "";
        // The countdown is null only after a failure or expiry, so clicking retry while it runs
        // does not reset the time.
        if (mCutDownTimer == null) {
            ByLog.i(TAG, "retryAddDevice mCurrentKey: " + mCurrentKey);
            mIsTimeOut = false;
            mRpbConfig.setProgress(0.0);
            startCutDownTimer();
        }
        // Failed keys go back to their own step: online maps to GET_MI_IOT_DEVICE, sync to
        // SYNC_BY_SERVER and creation to ENABLE_RCU_PARENT_DEVICE.
        if (mCurrentKey == GET_MI_IOT_DEVICE_FAILED) {
            mCurrentKey = GET_MI_IOT_DEVICE;
        } else if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            mCurrentKey = SYNC_BY_SERVER;
        } else if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL) {
            mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
            // 蓝牙连接，读取设备类型等原厂命令失败时，
        } else if (mCurrentKey == VERIFY_MESH_FAILED || mCurrentKey == NOTIFY_UPDATED_FAILED
                || mCurrentKey == CONNECT_BLE_DEVICE || mCurrentKey == READ_PRODUCTID ||
                mCurrentKey == READ_PRODUCTID_SUCCESS || mCurrentKey == READ_PRODUCTID_FAILED
                || mCurrentKey == READ_PRODUCTID_TIMEOUT || mCurrentKey == NOTIFY_UPDATED_SUCCESS) {
            // Any BLE or mesh key becomes READ_PRODUCTID_FAILED, which runs readFailed and a full
            // reconnect, not a retry of the single step.
            mCurrentKey = READ_PRODUCTID_FAILED; //需要重新连接设备
            //接入MeshOk，创建设备时失败，需要走父设备接入流程
        } else if (mCurrentKey == VERIFY_MESH_SUCCESS || mCurrentKey == ENABLE_RCU_PARENT_DEVICE) {
            // Mesh access already succeeded, so only device creation is repeated.
            mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
        }
        // Keys matched by no branch, such as GET_MI_IOT_DEVICE_SUCCESS, are sent again unchanged.
        baseHandler.sendEmptyMessage(mCurrentKey);
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mTvDiagnosis.setVisibility(View.INVISIBLE);
    }


    /**
     * 向设备底层发送指令
     */
    private void sendData(String allStr) {
        // Each packet holds 18 payload bytes after the two-byte index and count header, 20 bytes
        // in all.
        int LIMITED_SIZE = 18;
        ByLog.d(TAG, "sendData original str:" + allStr);
        allStr = allStr.trim();
        // The trimmed hex text is converted to raw bytes before splitting.
        byte[] allDataBytes = ByteUtils.hexStringToBytes(allStr);
        // 记录一共需要发送几条指令
        int packageCount;
        // The packet count is rounded up. For example, 40 bytes give 40 / 18 = 2 with remainder 4,
        // so 3 packets; exactly 36 bytes give 2. An empty input gives 0 packets and no write.
        if (allDataBytes.length % LIMITED_SIZE == 0) {
            packageCount = allDataBytes.length / LIMITED_SIZE;
        } else {
            packageCount = allDataBytes.length / LIMITED_SIZE + 1;
        }
        ByLog.d(TAG, "sendData split packageCount:" + packageCount);

        List<byte[]> splitArr = new ArrayList<>();
        int realLen = 0;

        try {
            // All packets except the last carry 18 bytes; the last carries the rest (40 - 2 * 18 =
            // 4 in the example).
            for (int index = 0; index < packageCount; index++) {
                //长度为18 or 最后一段
                if (index != packageCount - 1) {
                    realLen = LIMITED_SIZE;
                } else {
                    realLen = allDataBytes.length - index * LIMITED_SIZE;
                }
                byte[] tempBytes = new byte[realLen + 2]; //存放编号和总计划数
                ByLog.v(TAG, "sendData package realLen:" + realLen);
                // Byte 0 of ByteUtils.intToBytes for the 1-based index and the count fills the
                // header. This is the format enableNotify expects on incoming packets.
                tempBytes[0] = ByteUtils.intToBytes((index + 1))[0];
                tempBytes[1] = ByteUtils.intToBytes((packageCount))[0];
                // Payload byte subIndex - 2 of packet index comes from offset index * 18 +
                // subIndex - 2 of the whole data.
                for (int subIndex = 2; subIndex < realLen + 2; subIndex++) {
                    tempBytes[subIndex] = allDataBytes[index * LIMITED_SIZE + subIndex - 2];
                }
                ByLog.i(TAG, "sendData convert packageBytes:" +
                        com.blankj.utilcode.util.ConvertUtils.bytes2HexString(tempBytes));
                splitArr.add(tempBytes);
            }
            //按每包20字节拼接后整体写入设备
            int splitCount = splitArr.size();
            // The packets are laid end to end in one buffer so the library can write them as a
            // single entity.
            if (splitCount > 0) {
                int lastTempBytesLen;
                //只有一条数据，直接取值长度
                if (splitCount == 1) {
                    lastTempBytesLen = splitArr.get(0).length;
                } else {
                    // Every packet but the last is a full 20 bytes. In the 40-byte example the
                    // total is (3 - 1) * 20 + 6 = 46.
                    lastTempBytesLen = (splitCount - 1) * 20 + splitArr.get(splitCount - 1).length;
                }
                byte[] input = new byte[lastTempBytesLen];
                for (int splitIndex = 0; splitIndex < splitCount; splitIndex++) {
                    // Each packet starts at a multiple of 20, so the write units used below match
                    // packet boundaries.
                    System.arraycopy(splitArr.get(splitIndex), 0, input, splitIndex * 20, splitArr.get(splitIndex).length);
                }
                ByLog.i(TAG, "sendData convert largeData length:" +
                        lastTempBytesLen);
                // The entity targets the device address, with 20 and 200L passed as the library's
                // split size and delay arguments.
                cn.com.heaton.blelibrary.ble.model.EntityData entity =
                        new cn.com.heaton.blelibrary.ble.model.EntityData(bleDevice.getBleAddress(),
                                input, 20, 200L, false);
                // The write callbacks only log; progress is driven by the device's notification
                // replies.
                mByService.getBle()
                        .writeEntity(entity, new BleWriteEntityCallback<BleRssiDevice>() {
                            @Override
                            public void onWriteSuccess() {
                                ByLog.i(TAG, "writeEntity onWriteSuccess");
                            }

                            @Override
                            public void onWriteFailed() {
                                ByLog.w(TAG, "writeEntity onWriteFailed");
                            }
                        });
            }
            // A reply notification removes this timeout; otherwise readTimeout reconnects after 2
            // s.
            baseHandler.sendEmptyMessageDelayed(READ_PRODUCTID_TIMEOUT,
                    2000);
        } catch (Exception e) {
            // An exception is only printed. When it is thrown before this point, no timeout is
            // armed.
            e.printStackTrace();
        }
    }

    /**
     * 失败事件dialog
     */
    private void showFailedDialog(String title, String content) {
        // Replaces any open failure dialog. Tapping outside cannot close it, and confirming clears
        // mFailureDialog so that onResume can restart steps again.
        ByLog.d(TAG, "showFailedDialog");
        if (mFailureDialog != null) {
            ByLog.d(TAG, "showFailedDialog dismiss due to not null");
            mFailureDialog.dismiss();
            mFailureDialog = null;
        }
        mFailureDialog = new MaterialDialog.Builder(OriginalConnectBleActivity.this).title(title)
                .content(content)
                .positiveText("确定")
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ByLog.d(TAG, "showFailedDialog onClick");
                        dialog.dismiss();
                        mFailureDialog = null;
                    }
                }).show();
    }


    //配置并子设备鉴权完成，创建mesh网络对应的接口参数
    private void startRCUJoin() {
        // Asks the server to create the device under the parent gateway; both IDs are parsed as
        // integers first.
        Map<String, Object> requestObject = new HashMap<>();
        requestObject.put("project_id", project_id);
        requestObject.put("house_id", BYSmartDeploy.gHouseId);
        requestObject.put("gateway_did", Integer.parseInt(mParentRealDid));
        requestObject.put("model", houseDeviceTypeListBean.getModel());
        requestObject.put("mac_addr", bleDevice.getBleAddress());
        requestObject.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));

        final String startRCUJoinUrl = "https://api.smarthome.example/smartservice/mobile/housedevice/startrcujoin";
        // Results return through handler messages, so the UI changes happen in
        // onHandleCustomMessage.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(startRCUJoinUrl, new Gson().toJson(requestObject)),
                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                // Result code 8004 is treated as success, so creation counts as done; other
                // failures pass the reason object to failEnableRcuParent.
                ByLog.w(TAG, "startRCUJoin onFailure");
                //设备已创建的情况下，直接进入下一步
                if ((reasonObj instanceof HttpStrResult) &&
                        ((HttpStrResult) reasonObj).getResult_code().equals("8004")) {
                    ByLog.d(TAG, "startRCUJoin onFailure already created");
                    baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
                    return;
                }
                // The raw reason goes along in message.obj, because failEnableRcuParent needs the
                // full result to find the device list.
                Message message = new Message();
                message.what = ENABLE_RCU_PARENT_DEVICE_FAIL;
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseBean) {
                ByLog.d(TAG, "startRCUJoin onSuccess");
                baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
            }
        }));
    }


    /**
     * 获取米家列表成功回调
     */
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean mes) {
        //遍历整个添加成功后的设备，然后匹配 did是否包含蓝牙MAC
        boolean isFindChosen = false;
        // The first device whose did contains the compact MAC is chosen and stored in
        // mChosenDeviceBean.
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> deviceList = mes.getData().getMiiot_device_list();
        // A null or empty list is handled like no match and polled again.
        if (deviceList != null && deviceList.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list" +
                    ".size()" + "=" + deviceList.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean deviceBean : deviceList) {
                // Matching is by substring, so a did such as one ending in aabbccddeeff matches
                // the key aabbccddeeff.
                if (deviceBean.getDid().contains(mFilterMacKey)) {
                    isFindChosen = true;
                    mChosenDeviceBean = deviceBean;
                    break;
                }
            }
        }
        if (isFindChosen) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess found");
            mCurrentKey = GET_MI_IOT_DEVICE_SUCCESS;
            baseHandler.sendEmptyMessage(mCurrentKey);
        } else {
            //未找到，4秒后重新获取
            mCurrentKey = GET_MI_IOT_DEVICE;
            // No match yet: the list is requested again after 4 s. Polling stops at a match, at a
            // failure, or when the timeout clears the handler.
            baseHandler.sendEmptyMessageDelayed(mCurrentKey, 4000);
        }
    }

    /**
     * 获取米家列表失败回调
     */
    @Override
    public void getMiIotDeviceFailed(Object reasonObj) {
        // Keeps any earlier reason when the server message is empty, then shows the online
        // failure.
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        if (reasonObj instanceof HttpStrResult) {
            String errMessage = ((HttpStrResult) reasonObj).getResult_message();
            if (errMessage != null && !TextUtils.isEmpty(errMessage)) {
                mFailureReason = errMessage;
            }
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) reasonObj).getMsg();
        }
        mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
        baseHandler.sendEmptyMessage(mCurrentKey);
    }

    /**
     * 界面回调处理异步代码逻辑
     */
    @Override
    public void onHandleCustomMessage(Message msg) {
        // Single dispatcher for all steps. Nothing runs once mIsStop is set, including delayed
        // posts that are still queued.
        if (mIsStop) {
            return;
        }
        ByLog.d(TAG, "onHandleCustomMessage message.what:" + msg.what);
        switch (msg.what) {
            case CONNECT_BLE_DEVICE:
                connectDevice();
                break;
            case READ_PRODUCTID:
                readProductId();
                break;
            case READ_PRODUCTID_TIMEOUT:
                readTimeout();
                break;
            case READ_PRODUCTID_SUCCESS:
                enableNotify();
                break;
            case READ_PRODUCTID_FAILED:
            case NOTIFY_UPDATED_FAILED:
                readFailed();
                break;
            case NOTIFY_UPDATED_SUCCESS:
                // Relays the assembled notification hex to the server as config_cmd 1.
                configMeshSubDevice(1, (String) msg.obj);
                break;
            case VERIFY_MESH_SUCCESS:
                // Carries the server data posted with a delay by configMeshSubDevice's success
                // callback.
                configMeshSuccess((ConfigMeshSubDeviceBean.DataBean) msg.obj);
                break;
            case VERIFY_MESH_FAILED:
                mMeshVerifyStatus.setText("2、设备接入Mesh网失败");
                mMeshVerifyStatus.setTextColor(Color.RED);
                handleFailureEvent(mFailureReason, VERIFY_MESH_FAILED);
                break;
            case ENABLE_RCU_PARENT_DEVICE:
                mTvCreateStatus.setVisibility(View.VISIBLE);
                mTvCreateStatus.setText("3、设备创建中...");
                mTvCreateStatus.setTextColor(Color.BLACK);
                startRCUJoin();
                break;
            case ENABLE_RCU_PARENT_DEVICE_SUCCESS:
                mTvCreateStatus.setText("3、设备创建完成");
                mTvCreateStatus.setTextColor(Color.GREEN);
                invokeMiIotDeviceList();
                break;
            case GET_MI_IOT_DEVICE:
                invokeMiIotDeviceList();
                break;
            case ENABLE_RCU_PARENT_DEVICE_FAIL:
                mTvCreateStatus.setText("3、设备创建失败");
                mTvCreateStatus.setTextColor(Color.RED);
                failEnableRcuParent(msg.obj);
                break;
            case GET_MI_IOT_DEVICE_FAILED:
                mMiiotStatus.setText("4、设备上线失败");
                mMiiotStatus.setTextColor(Color.RED);
                handleFailureEvent(mFailureReason, GET_MI_IOT_DEVICE_FAILED);
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
                mMiiotStatus.setText("4、设备上线成功");
                mMiiotStatus.setTextColor(Color.GREEN);
                mMiiotStatus.setVisibility(View.VISIBLE);
                handleMiIotSuccessEvent();
                break;
            case SYNC_BY_SERVER:
                syncHouseDevice();
                break;
            // The flag is always set. The dialog only appears in front; otherwise onResume calls
            // handleTimeOut.
            case TIME_OUT:
                mIsTimeOut = true;
                if (mIsMyForground) {
                    ByLog.e(TAG, "Time out");
                    handleTimeOut();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 界面进入后台
     */
    @Override
    protected void onPause() {
        // Marks the page as background so that a timeout waits, and closes the quit dialog.
        super.onPause();
        mIsMyForground = false;
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
    }

    /**
     * dialog确定退出
     */
    @Override
    public void onQuitMaterialAlert() {
        // Confirmed exit finishes this page and any scan page.
        ByLog.d(TAG, "onQuitMaterialAlert");
        backToPreviousView();
    }

    /**
     * 界面从后台进入前台
     */
    @Override
    protected void onResume() {
        // After the first resume, if no failure dialog is open, the flow either shows a pending
        // timeout or resends the current step.
        super.onResume();
        mIsMyForground = true;
        ByLog.d(TAG, "onResume mCurrentKey:" + mCurrentKey + ", mIsFirst:" + mIsFirst);
        //第一次初始化
        if (mIsFirst) {
            // The first resume only clears the flag, since the service callback starts the flow.
            mIsFirst = false;
        } else if (mFailureDialog == null) {
            // A timeout that arrived while in the background is shown now.
            if (mIsTimeOut) {
                handleTimeOut();
            } else {
                // Pending messages are dropped and the current step is sent again. The failed
                // states are excluded so that resuming does not repeat the failure dialog;
                // they wait for the retry button.
                baseHandler.removeCallbacksAndMessages(null);
                if (mCurrentKey != SYNC_BY_SERVER_FAILED && mCurrentKey != ENABLE_RCU_PARENT_DEVICE_FAIL &&
                        mCurrentKey != GET_MI_IOT_DEVICE_FAILED && mCurrentKey != VERIFY_MESH_FAILED) {
                    baseHandler.sendEmptyMessage(mCurrentKey);
                }
            }
        }
    }

    //保存设备信息到服务器失败
    @Override
    public void saveFailure(String failureReason) {
        // Sync failure disables nothing; it enables retry, which maps SYNC_BY_SERVER_FAILED back
        // to SYNC_BY_SERVER.
        mSyncStatus.setText("5、设备信息同步到服务器失败");
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);
        handleFailureEvent(failureReason, SYNC_BY_SERVER_FAILED);
    }

    //保存设备信息到服务器成功
    @Override
    public void saveFinish() {
        // Final success: the countdown is stopped, the success flag is stored, pending messages
        // are cleared and, in front, the page closes after 800 ms.
        mSyncStatus.setText("5、保存设备信息成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
        }
        //配置添加成功标识
        spf.edit()
                .putBoolean("SyncFlag", true)
                .commit();
        // Clears queued steps, including list polling, so nothing else runs after success.
        baseHandler.removeCallbacksAndMessages(null);
        if (mIsMyForground) {
            MyToastUtils.showCustomToast("设备添加成功！",
                    1,
                    1);
            // backToPreviousView sets mIsStop, so any message still queued is ignored.
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backToPreviousView();
                    MyToastUtils.cancelToast();
                }
            }, 800);
        }
    }

    /**
     * Adds the timeout guard before the base-class sync.
     */
    @Override
    protected void syncHouseDevice() {
        ByLog.d(TAG, "syncHouseDevice");
        //超时且在前台时不再同步
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        super.syncHouseDevice();
    }

    /**
     * Shared by every connectDevice call. onReady moves the flow to READ_PRODUCTID, and connection
     * exceptions schedule a reconnect.
     */
    private final BleConnectCallback<BleRssiDevice> connectCallback = new BleConnectCallback<BleRssiDevice>() {
        @Override
        public void onConnectionChanged(BleRssiDevice device) {
            ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" + device.getConnectionState());
            // Keeps the state that readProductId checks for 0 before reading.
            mBleDeviceStatus = device.getConnectionState();
        }

        @Override
        public void onConnectException(BleRssiDevice device, int errorCode) {
            ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);
            //已经连接成功，走后面逻辑
            if (bleDevice != null && errorCode == 2030) {
                // Error code 2030 does not reconnect. If the flow is at READ_PRODUCTID, the read
                // is retried after 1 s.
                if (mCurrentKey == READ_PRODUCTID) {
                    baseHandler.sendEmptyMessageDelayed(mCurrentKey, 1000);
                }
                ByLog.e(TAG, "BleConnectCallback onConnectException is already connected");
                return;
            }
            //如果是其他故障
            if (mCurrentKey < ENABLE_RCU_PARENT_DEVICE) {
                // Other errors reconnect after 1 s, but only while the flow has not yet reached
                // device creation.
                mCurrentKey = CONNECT_BLE_DEVICE;
                baseHandler.sendEmptyMessageDelayed(CONNECT_BLE_DEVICE, 1000);
            }
        }

        @Override
        public void onConnectTimeOut(BleRssiDevice device) {
            ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
        }

        @Override
        public void onConnectCancel(BleRssiDevice device) {
            ByLog.e(TAG, "BleConnectCallback onConnectCancel");
        }

        @Override
        public void onReady(BleRssiDevice device) {
            ByLog.i(TAG, "BleConnectCallback onReady device:" + device.getBleAddress());
            // The device is ready, so the product id can be read.
            mCurrentKey = READ_PRODUCTID;
            baseHandler.sendEmptyMessage(mCurrentKey);
        }

        @Override
        public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
            ByLog.i(TAG, "BleConnectCallback onServicesDiscovered");
        }
    };

    /**
     * 界面倒计时处理
     */
    public void startCutDownTimer() {
        // Starts a fresh 60-second countdown and discards any running one. At zero it posts
        // TIME_OUT.
        ByLog.d(TAG, "startCutDownTimer");
        mSecondLeft = 60;
        mRpbConfig.setProgress(0.0);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        // The local reference lets the task check that it is still the current timer before
        // clearing the field.
        final Timer timer = new Timer();
        mCutDownTimer = timer;
        // The first tick comes after 100 ms and the next ones every 1000 ms, on the timer's own
        // thread.
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSecondLeft--;
                // Each second adds about 100 / 60. For example, 30 seconds gone gives 30 * 1.6667,
                // about 50; at zero it gives about 100.
                mRpbConfig.setProgress((60 - mSecondLeft) * 1.6666666666666667);

                if (mSecondLeft == 0) {
                    timer.cancel();
                    // A newer timer started by retry must not be cleared by the older task.
                    if (mCutDownTimer == timer) {
                        mCutDownTimer = null;
                    }
                    // TIME_OUT is posted to the handler, so the timeout UI runs in
                    // onHandleCustomMessage.
                    baseHandler.sendEmptyMessage(TIME_OUT);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }
}
