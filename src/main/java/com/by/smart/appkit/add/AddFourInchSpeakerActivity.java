/*
 * Runs the setup of one device as a chain of Handler messages. Each step posts a message code,
 * onHandleCustomMessage runs the matching method, and the network, UDP and TCP callbacks report
 * back by posting the next code. After the permission check and a server query for unconfigured
 * devices, it waits for the device's UDP announcement to learn its IP and MACs. It may then fetch
 * ciphertext from the server and write it to the device over TCP, send Wi-Fi credentials through
 * MiioLocalAPI, poll the server until the device is online, and save it. mCurrentKey records the
 * latest step for retry, resume and timeout handling.
 */
package com.by.smart.appkit.add;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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
import com.by.smart.appkit.bean.DeviceMacBean;
import com.by.smart.appkit.bean.FourInchSpeakerTripleDataResponse;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.TcpClient;
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;
import com.xiaomi.miio.MiioLocalAPI;
import com.xiaomi.miio.MiioLocalRpcResponse;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the AddBaseDelegate in initData, so the list and save requests run through
 * super report back through getMiIOtDeviceSuccess, getMiIotDeviceFailed, saveFailure and
 * saveFinish. Those callbacks continue the same message chain.
 */
public class AddFourInchSpeakerActivity extends AddBaseActivity implements AddBaseDelegate {
    private static final String TAG = "AddFourInchSpeakerActivity";
    /**
     * Request code that onActivityResult answers by calling startConnecting. Request code 201
     * there only shows a toast.
     */
    private static final int PRIVATE_CODE = 1315;
    /**
     * Local UDP port that UdpReceiveThread binds to. The device's announcement must arrive on this
     * port, and its sender address becomes mRcuDeviceIp.
     */
    private static final int RCU_PORT = 6666;
    /**
     * Bound by ButterKnife.bind in onCreate. The five step lines show progress, and which line a
     * given stage uses depends on whether the announcement carried a BLE MAC.
     */
    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.tv_step_1)
    TextView mStepOne;
    @BindView(R.id.tv_step_2)
    TextView mStepTwo;
    @BindView(R.id.tv_step_3)
    TextView mStepThree;
    @BindView(R.id.tv_step_4)
    TextView mStepFour;
    @BindView(R.id.tv_step_5)
    TextView mStepFive;
    /**
     * Message codes for the steps and their outcomes. onHandleCustomMessage stores every code
     * except TIME_OUT in mCurrentKey, so retry, resume and timeout handling can tell which step
     * was running and send it again.
     */
    private static final int CHECK_WIFI_PERMISSION = 2001;
    private static final int CHECK_ALREADY_MIIOT_SERVER = 2002;
    private static final int CHECK_ALREADY_MIIOT_SERVER_SUCCESS = 2003;
    private static final int CHECK_ALREADY_MIIOT_SERVER_FAIL = 2004;
    private static final int GET_DEVICE_IP = 2007;
    private static final int GET_DEVICE_IP_SUCCESS = 2008;
    private static final int CONNET_MIOT_RPC = 2009;
    private static final int GET_TOKEN_FAILED = 2010;
    private static final int CONNECT_RPC_SUCCESS = 2011;
    private static final int CONNECT_RPC_FAILED = 2012;
    private static final int GET_TRIPLE_DATA = 2015;
    private static final int GET_TRIPLE_DATA_SUCCESS = 2016;
    private static final int GET_TRIPLE_DATA_FAIL = 2017;
    private static final int WRITE_TRIPLE_CMD = 2020;
    private static final int WRITE_TRIPLE_CMD_FAIL = 2021;
    private static final int UPDATE_TRIPLE_DATA = 2022;
    private static final int UPDATE_TRIPLE_DATA_SUCCESS = 2023;
    private static final int UPDATE_TRIPLE_DATA_FAIL = 2024;
    private static final int GET_DEVICE_IP_FAIL = 2025;//获取RCU IP失败
    private static final int WRITE_TRIPLE_TCP_FAIL = 2026;
    private static final int GET_DEVICE_MAC = 2027;
    private static final int GET_DEVICE_MAC_FINISH = 2028;
    private static final int GET_MODEL_UNMATCH = 2029;//设备本身Model与户建关联的Model不匹配
    /**
     * onBackPrevious and retryConnectingDevice test this for null to tell whether a countdown is
     * running, so the cancel sites set it back to null. saveFinish only cancels it, because the
     * activity finishes right after.
     */
    private Timer mCutDownTimer;
    /**
     * Drops by one on each timer tick, starting from 60. When it reaches 0, TIME_OUT is raised.
     */
    private int mSecondLeft = 60;//RCU配网倒计时
    /**
     * True between onResume and onPause. While it is false, timeout handling, UDP socket error
     * reports and the duplicate dialog are skipped; a pending timeout is then picked up by
     * onResume.
     */
    private boolean mIsMyForground;
    /**
     * Guards the three tracked dialogs so that only one is up at a time. onResume also re-sends
     * nothing while it is true.
     */
    private boolean mIsDialogShowing;
    /**
     * Set in onStop and when quitting is confirmed, and cleared in onResume. While it is set, UDP
     * failures are ignored and handleMiotRPC returns at once.
     */
    private boolean mIsStopStatus;
    /**
     * True during the server check before connecting, and again once the ciphertext write result
     * is reported. While it is true, onResume clears pending messages and re-sends mCurrentKey.
     */
    private boolean mIsCheckingMore;
    /**
     * Holds the text of the latest failure. The failing callback must set it before posting its
     * message, because the UI method that message leads to displays whatever is here.
     */
    private String mFailureReason;
    /**
     * Filled from the token response in handleMiotRPC. getMiIOtDeviceSuccess matches server
     * entries against it, so no entry can match until a token has been obtained.
     */
    private String device_real_did = "";
    /**
     * 倒计时超时标志
     */
    private boolean mIsTimeOut = false;
    private UdpReceiveThread mUdpThread;
    /**
     * Sender address of the UDP announcement with the leading slash removed. It is the target of
     * both the token/RPC calls and the TCP connection.
     */
    private String mRcuDeviceIp = "";
    /**
     * Cleared at the start of each IP attempt. It is non-empty only when the announcement carried
     * a BLE MAC; that selects the five-step path with the ciphertext first and moves the later
     * status lines down by one.
     */
    private String mBleMac = "";
    /**
     * Ciphertext returned by the assign request. It is sent to the device over TCP as bytes.
     */
    private String mTripleData = "";
    /**
     * Allows one silent re-request after the first denial. The second denial finishes the
     * activity.
     */
    private boolean mIsPermissionRecheck = false;
    /**
     * Unconfigured devices found by the server check. The indexes match the names shown in the
     * selection dialog.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;
    /**
     * Read from preferences in initData, empty when the key is absent. It is sent as bindkey in
     * the router config RPC.
     */
    private String bindKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_four_inch_speaker);
        // File logging is switched on here and switched back off at the end of onDestroy.
        ByLog.initLogFile();
        ByLog.BYLOG_WRITE_TO_FILE = true;
        ByLog.d(TAG, "onCreate");
        ButterKnife.bind(this);
        // Keeps the screen on for the whole flow. While the activity is paused, mIsMyForground is
        // false and a timeout waits for onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initData has to run before the last line because it creates baseHandler.
        initData();
        setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name());
        initView();
        initEvent();
        // Starts the chain after 300 ms. mCurrentKey already equals CHECK_WIFI_PERMISSION, so
        // onResume does nothing until the chain has moved past the first step.
        baseHandler.sendEmptyMessageDelayed(CHECK_WIFI_PERMISSION, 300L);
    }

    private void initData() {
        mCurrentKey = CHECK_WIFI_PERMISSION;
        mIsCheckingMore = true;
        bindKey = spf.getString("BindKey", "");
        initWifi();
        mSynDeviceList = new ArrayList<>();
        mIsDialogShowing = false;
        // Every step posts to this handler. setDelegate(this) routes the list and save callbacks
        // back to this activity.
        baseHandler = new BaseHandler(this);
        setDelegate(this);
    }

    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnectingDevice();
            }
        });
    }

    private void initView() {
        // Retry starts disabled and only the failure and timeout handlers enable it. Step one is
        // the only status line visible at first.
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        mBtnRetry.setEnabled(false);
        mStepTwo.setVisibility(View.INVISIBLE);
        mStepThree.setVisibility(View.INVISIBLE);
        mStepFour.setVisibility(View.INVISIBLE);
        mStepFive.setVisibility(View.INVISIBLE);
        mRpbConfig.setProgress(0);
    }

    /**
     * 查询是否有未配置的设备
     */
    private void checkMoreInMIotServer() {
        // Posts the parsed MiiotDeviceAllBean in Message.obj to selectMoreInMIotServerDevice. A
        // failure skips straight to startConnecting through CHECK_ALREADY_MIIOT_SERVER_FAIL. Both
        // results come back through baseHandler, so they are handled on the handler's thread.
        ByLog.d(TAG, "checkMoreInMIotServer");
        mIsCheckingMore = true;
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("control_unit", BYSmartDeploy.gControlUnitId);
        params.put("house_id", BYSmartDeploy.gHouseId);
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/housedevice/gethousemiiotdevices/all", gson.toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        baseHandler.sendEmptyMessage(CHECK_ALREADY_MIIOT_SERVER_FAIL);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkMoreInMIotServer onSuccess");
                        Message message = new Message();
                        message.obj = responseObj;
                        message.what = CHECK_ALREADY_MIIOT_SERVER_SUCCESS;
                        baseHandler.sendMessage(message);
                    }
                }, MiiotDeviceAllBean.class));
    }

    /**
     * Clears the list first so a repeated check does not add duplicate entries, then keeps the
     * devices for which checkNewDevice returns 1. One match asks whether to add that device
     * directly and several open a picker. None, including a null or empty server list, starts the
     * UDP-based connection.
     */
    private void selectMoreInMIotServerDevice(Object obj) {
        mSynDeviceList.clear();
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> miIotDeviceList = ((MiiotDeviceAllBean) obj).getData().getMiiot_device_list();
        if (miIotDeviceList != null && miIotDeviceList.size() > 0) {
            ByLog.d(TAG, "checkMoreInMIotServer list.size()=" + miIotDeviceList.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean miIotDevice : miIotDeviceList) {
                if (checkNewDevice(miIotDevice) == 1) {
                    mSynDeviceList.add(miIotDevice);
                    ByLog.i(TAG, "checkMoreInMIotServer found new device:" + miIotDevice.getName());
                }
            }
        }
        int size = mSynDeviceList.size();
        if (size > 0) {
            if (size == 1) {
                mChosenDeviceBean = mSynDeviceList.get(0);
                showOneMatchDeviceDialog();
            } else if (size > 1) {
                showSelectMatchDeviceDialog();
            }
        } else {
            startConnecting();
        }
    }

    private void startConnecting() {
        // Clearing mIsCheckingMore ends the check phase, so onResume stops re-sending it. An empty
        // SSID finishes the activity before any timer starts; otherwise the 60 s countdown starts
        // and the IP step runs.
        ByLog.d(TAG, "startConnecting");
        mIsCheckingMore = false;
        if (TextUtils.isEmpty(workSSID)) {
            ByLog.e(TAG, "startConnecting wifi is empty");
            MyToastUtils.showToast("WIFI名为空，请检查WIFI配置！");
            finish();
            return;
        }
        ByLog.e(TAG, "startConnecting GET_DEVICE_IP");
        startCutDownTimer();
        baseHandler.sendEmptyMessage(GET_DEVICE_IP);
    }

    private void retryConnectingDevice() {
        // Restarts the countdown only when none is running and the failure was outside the server
        // check, which runs without one. Each failure code maps back to the step that produced it;
        // token, RPC and TCP failures restart from the IP step. Any other code, such as a step cut
        // off by TIME_OUT, is sent again unchanged.
        ByLog.d(TAG, "RetryConnectingDevice mCurrentKey: " + mCurrentKey);
        if (mCutDownTimer == null) {
            if (mCurrentKey != CHECK_ALREADY_MIIOT_SERVER && mCurrentKey != CHECK_ALREADY_MIIOT_SERVER_FAIL
                    && mCurrentKey != CHECK_ALREADY_MIIOT_SERVER_SUCCESS) {
                mRpbConfig.setProgress(0);
                startCutDownTimer();
            }
        }
        if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
        } else if (mCurrentKey == GET_TOKEN_FAILED || mCurrentKey == CONNECT_RPC_FAILED) {
            baseHandler.sendEmptyMessage(GET_DEVICE_IP);
        } else if (mCurrentKey == GET_MI_IOT_DEVICE_FAILED) {
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE);
        } else if (mCurrentKey == WRITE_TRIPLE_TCP_FAIL) {
            baseHandler.sendEmptyMessage(GET_DEVICE_IP);
        } else if (mCurrentKey == WRITE_TRIPLE_CMD_FAIL) {
            baseHandler.sendEmptyMessage(WRITE_TRIPLE_CMD);
        } else if (mCurrentKey == GET_DEVICE_IP_FAIL) {
            baseHandler.sendEmptyMessage(GET_DEVICE_IP);
        } else if (mCurrentKey == GET_TRIPLE_DATA_FAIL) {
            baseHandler.sendEmptyMessage(GET_TRIPLE_DATA);
        } else if (mCurrentKey == UPDATE_TRIPLE_DATA_FAIL) {
            baseHandler.sendEmptyMessage(UPDATE_TRIPLE_DATA);
        } else {
            baseHandler.sendEmptyMessage(mCurrentKey);
        }
        // Stays disabled until the next failure or timeout enables it, so only one retry runs at a
        // time.
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    @Override
    public void onBackPrevious() {
        // A running countdown means a step is in progress, so leaving needs confirmation through
        // quitMaterialAlert. With no countdown the activity simply finishes.
        ByLog.d(TAG, "backToPrevious");
        if (mCutDownTimer != null) {
            quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
        } else {
            finish();
        }
    }

    private void checkPermission() {
        // The rationale callback re-requests at once without showing anything. Granting moves on
        // to the server check. The first denial asks again after 500 ms, and the second finishes
        // the activity.
        AndPermission.with(this).runtime().permission(Constants.WIFI_SCAN_PERMISSION).rationale(new Rationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                executor.execute();
            }
        }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                ByLog.d(TAG, "onGranted");
                baseHandler.sendEmptyMessage(CHECK_ALREADY_MIIOT_SERVER);
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                ByLog.d(TAG, "onDenied");
                if (mIsPermissionRecheck) {
                    MyToastUtils.showToast("未获取位置权限，返回上一级界面！");
                    finish();
                } else {
                    mIsPermissionRecheck = true;
                    baseHandler.sendEmptyMessageDelayed(CHECK_WIFI_PERMISSION, 500L);
                }
            }
        }).start();
    }

    /**
     * 开启倒计时
     */
    private void startCutDownTimer() {
        // Cancels any earlier timer so only one ticks. The first tick comes after 100 ms, then one
        // every second. Progress is (60 - left) * 100 / 60: 59 left gives about 1.67, 30 left
        // gives 50, and 0 gives 100. At 0 the timer stops itself and posts TIME_OUT, which does
        // not overwrite mCurrentKey.
        ByLog.d(TAG, "startCutDownTimer");
        mIsTimeOut = false;
        mSecondLeft = 60;
        mRpbConfig.setProgress(0);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        mCutDownTimer = new Timer();
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSecondLeft--;
                mRpbConfig.setProgress((60 - mSecondLeft) * (100.0 / 60));
                if (mSecondLeft == 0) {
                    if (mCutDownTimer != null) {
                        mCutDownTimer.cancel();
                        mCutDownTimer = null;
                    }
                    baseHandler.sendEmptyMessage(TIME_OUT);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }

    private void getDeviceMac() {
        // Requires mChosenDeviceBean and looks up the MAC for its did. Success and failure both
        // post GET_DEVICE_MAC_FINISH, which calls super.syncHouseDevice directly, so a failed
        // lookup still proceeds and never comes back here.
        ByLog.d(TAG, "getDeviceMac");
        mCurrentKey = GET_DEVICE_MAC;
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("real_did", mChosenDeviceBean.getDid());
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/housedevice/getwifidevmac", gson.toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                mCurrentKey = GET_DEVICE_MAC_FINISH;
                baseHandler.sendEmptyMessage(GET_DEVICE_MAC_FINISH);
            }

            @Override
            public void onSuccess(Object responseObj) {
                DeviceMacBean deviceBleBean = (DeviceMacBean) responseObj;
                device_mac = deviceBleBean.getData();
                mCurrentKey = GET_DEVICE_MAC_FINISH;
                baseHandler.sendEmptyMessage(GET_DEVICE_MAC_FINISH);
            }
        }, DeviceMacBean.class));
    }

    private void getDeviceIp() {
        // Resets mFailureReason and mBleMac so the path depends only on this attempt's
        // announcement. The new thread reports with GET_DEVICE_IP_SUCCESS or GET_DEVICE_IP_FAIL.
        ByLog.e(TAG, "getDeviceIp");
        mStepOne.setText("获取设备IP中...");
        mStepOne.setTextColor(Color.BLACK);
        mStepOne.setVisibility(View.VISIBLE);
        mFailureReason = "";
        mBleMac = "";
        try {
            mUdpThread = new UdpReceiveThread(this);
            mUdpThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives one device announcement on RCU_PORT and then ends. It reaches the activity's fields
     * through mActivity, and reads mIsStopStatus directly from the enclosing activity.
     */
    private class UdpReceiveThread extends Thread {
        private DatagramSocket mUdpSocket;
        private final String TAG = "UdpReceiveThread";
        /**
         * 释放后不再提示UDP失败
         */
        private boolean mIsUdpStopAlready = false;
        private final WeakReference<AddFourInchSpeakerActivity> mActivity;

        private UdpReceiveThread(AddFourInchSpeakerActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Inserts colons from the highest index down so that each insert leaves the lower
         * positions unchanged. For example, aabbccddeeff becomes AA:BB:CC:DD:EE:FF. The result
         * goes into device_mac, which lets syncHouseDevice skip getDeviceMac.
         */
        private void convertIpMac(String sIpMac) {
            StringBuilder stringBuilder = new StringBuilder(sIpMac);
            stringBuilder.insert(10, ":");
            stringBuilder.insert(8, ":");
            stringBuilder.insert(6, ":");
            stringBuilder.insert(4, ":");
            stringBuilder.insert(2, ":");
            //转成大写
            String mac = stringBuilder.toString().toUpperCase();
            ByLog.e(TAG, "convertIpMac device_mac:" + mac);
            device_mac = mac;
        }

        @Override
        public void run() {
            if (mActivity == null) {
                return;
            }
            AddFourInchSpeakerActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            try {
                // Each receive waits at most 15 s. A timeout ends the attempt with
                // GET_DEVICE_IP_FAIL.
                mUdpSocket = new DatagramSocket(RCU_PORT);
                mUdpSocket.setSoTimeout(15000);
                byte[] buffer = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ByLog.d(TAG, "UDP waiting receive");
                // Packets without by,mac are ignored and the loop waits again with a fresh 15 s
                // timeout, so unrelated traffic extends the wait. Interruption is only checked
                // between receives; a blocked receive ends when releaseResource closes the socket.
                while (true) {
                    if (activity.mUdpThread.isInterrupted()) {
                        ByLog.d(TAG, "UDP thread interrupted");
                        break;
                    }
                    mUdpSocket.receive(packet);
                    // Decodes only the received length from the reused 1024-byte buffer.
                    String udpResult = new String(packet.getData(), packet.getOffset(), packet.getLength(), "utf-8");
                    ByLog.d(TAG, "UDP result: " + udpResult);
                    //解析结果
                    if (udpResult.contains("by,mac")) {
                        InetAddress ip = packet.getAddress();
                        if (!TextUtils.isEmpty(ip.toString())) {
                            ByLog.d(TAG, "UDP get ip:" + ip);
                            activity.mRcuDeviceIp = ip.toString().substring(1);
                        }
                        String strBleMac = "";
                        if (udpResult.contains(",ble_mac:")) {
                            // When a BLE part is present, everything after the last colon is the
                            // BLE MAC. It is formatted the same way as in convertIpMac and stored
                            // in mBleMac, which selects the ciphertext path.
                            strBleMac = udpResult.substring(udpResult.lastIndexOf(":") + 1);
                            ByLog.d(TAG, "device ble mac:" + strBleMac);
                            //将ble mac常规化
                            StringBuilder stringBuilder = new StringBuilder(strBleMac);
                            stringBuilder.insert(10, ":");
                            stringBuilder.insert(8, ":");
                            stringBuilder.insert(6, ":");
                            stringBuilder.insert(4, ":");
                            stringBuilder.insert(2, ":");
                            //转成大写
                            String bleMacAdd = stringBuilder.toString().toUpperCase();
                            ByLog.e(TAG, "phone latest ble macAdd:" + bleMacAdd);
                            activity.mBleMac = bleMacAdd;
                            //截取IP:mac
                            String ipMac = udpResult.substring(7, udpResult.lastIndexOf(","));
                            ByLog.d(TAG, "rcu device ipMac:" + ipMac);
                            convertIpMac(ipMac);
                        } else {
                            //截取IP:mac
                            String ipMac = udpResult.substring(7);
                            ByLog.d(TAG, "rcu device ipMac:" + ipMac);
                            convertIpMac(ipMac);
                        }
                        //非主线程发消息给主线程
                        activity.baseHandler.sendEmptyMessageDelayed(GET_DEVICE_IP_SUCCESS, 300L);
                        break;
                    }
                }
                ByLog.d(TAG, "UDP stop receive");
            } catch (SocketTimeoutException e) {
                ByLog.w(TAG, "udp error:" + e.toString());
                if (mIsStopStatus) {
                    ByLog.w(TAG, "ignore due to already back 1");
                } else {
                    activity.mFailureReason = "获取设备IP失败，超时";
                    activity.baseHandler.sendEmptyMessage(GET_DEVICE_IP_FAIL);
                }
            } catch (SocketException e) {
                e.printStackTrace();
                ByLog.e(TAG, "udp error:" + e.toString());
                if (mIsStopStatus) {
                    ByLog.w(TAG, "ignore due to already back 2");
                } else {
                    if (activity.mIsMyForground && mIsUdpStopAlready == false) {
                        activity.mFailureReason = "获取设备IP失败，UDP异常:" + e.toString();
                        activity.baseHandler.sendEmptyMessage(GET_DEVICE_IP_FAIL);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (mIsStopStatus) {
                    ByLog.w(TAG, "ignore due to already back 3");
                } else {
                    ByLog.e(TAG, "udp error:" + e.toString());
                    if (activity.mIsMyForground && mIsUdpStopAlready == false) {
                        activity.mFailureReason = "获取设备IP失败，UDP异常:" + e.toString();
                        activity.baseHandler.sendEmptyMessage(GET_DEVICE_IP_FAIL);
                    }
                }
            } finally {
                // Closes the socket on every exit, so the next attempt can bind the same port
                // again.
                if (mUdpSocket != null) {
                    ByLog.d(TAG, "close udp socket by finally");
                    mUdpSocket.close();
                }
                mUdpSocket = null;
            }
        }

        /**
         * Called from onDestroy. It sets the flag before closing, so the SocketException that the
         * close raises in a blocked receive is not reported.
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
     * 获取设备IP成功（此时已有mac）
     */
    private void getIpSuccess() {
        // Restarts the countdown, giving the rest of the flow a fresh 60 s. With no BLE MAC it
        // goes straight to the router config RPC and uses four status lines; otherwise the
        // ciphertext step runs first and five lines are used.
        ByLog.d(TAG, "getIpSuccess");
        mStepOne.setText("获取设备IP成功, ip:" + mRcuDeviceIp);
        mStepOne.setTextColor(Color.GREEN);
        mStepOne.setVisibility(View.VISIBLE);
        startCutDownTimer();
        if (TextUtils.isEmpty(mBleMac)) {
            baseHandler.sendEmptyMessage(CONNET_MIOT_RPC);
        } else {
            baseHandler.sendEmptyMessage(GET_TRIPLE_DATA);
        }
    }

    /**
     * RPC配网
     */
    private void handleMiotRPC(String device_ip) {
        // Gets the device token, then sends miIO.config_router with the SSID, password, bindKey
        // and control unit id, using the did and token from that response. Every outcome sets
        // mCurrentKey and posts CONNECT_RPC_SUCCESS, CONNECT_RPC_FAILED or GET_TOKEN_FAILED.
        // Failures are posted after 500 ms and lead to handleMiotRpcFailed.
        if (mIsStopStatus) {
            return;
        }
        if (mIsTimeOut == true && mIsMyForground) {
            return;
        }
        if (TextUtils.isEmpty(mBleMac)) {
            mStepTwo.setText("设备配网中");
            mStepTwo.setTextColor(Color.BLACK);
            mStepTwo.setVisibility(View.VISIBLE);
        } else {
            mStepThree.setText("设备配网中");
            mStepThree.setTextColor(Color.BLACK);
            mStepThree.setVisibility(View.VISIBLE);
        }
        mFailureReason = "";
        MiioLocalAPI.async_get_token(device_ip, new MiioLocalRpcResponse() {
            @Override
            public void onResponse(String content) {
                ByLog.d(TAG, "handleMiotRPC async_get_token response");
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        String did = result.optString("did");
                        device_real_did = did;
                        String token = result.optString("token");
                        ByLog.d(TAG, "handleMiotRPC:async_get_token:" + did);
                        JSONObject configData = new JSONObject();
                        try {
                            // Request id in the range 100000 to 999999. For example, a random
                            // value of 0.5 gives (4.5 + 1) * 100000 = 550000.
                            configData.put("id", (int) ((Math.random() * 9 + 1) * 100000));
                            configData.put("method", "miIO.config_router");
                            JSONObject paramsObject = new JSONObject();
                            paramsObject.put("ssid", workSSID);
                            paramsObject.put("passwd", workSSIDPsw);
                            paramsObject.put("bindkey", bindKey);
                            paramsObject.put("uid", BYSmartDeploy.gControlUnitId);
                            configData.put("params", paramsObject);
                            // Long.parseLong throws NumberFormatException for an empty or
                            // non-numeric did. The catch below treats that as a config failure.
                            MiioLocalAPI.async_rpc(device_ip, configData.toString(), Long.parseLong(did), token, new MiioLocalRpcResponse() {
                                @Override
                                public void onResponse(String content) {
                                    ByLog.d(TAG, "handleMiotRPC:async_rpc config_router" + content);
                                    try {
                                        JSONObject jsonObject = new JSONObject(content);
                                        int code = jsonObject.getInt("code");
                                        if (code == 0) {
                                            mCurrentKey = CONNECT_RPC_SUCCESS;
                                            baseHandler.sendEmptyMessage(CONNECT_RPC_SUCCESS);
                                            ByLog.d(TAG, "handleMiotRPC: CONNECT_RPC_SUCCESS");
                                        } else {
                                            mFailureReason = "设备配网失败，配网RPC阶段异常。请重置设备后再试";
                                            mCurrentKey = CONNECT_RPC_FAILED;
                                            baseHandler.sendEmptyMessageDelayed(CONNECT_RPC_FAILED, 500L);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mFailureReason = "设备配网失败，配网RPC阶段异常。解析JSON失败，请检查设备固件版本";
                                        mCurrentKey = CONNECT_RPC_FAILED;
                                        baseHandler.sendEmptyMessageDelayed(CONNECT_RPC_FAILED, 500L);
                                    }
                                }
                            });
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            mFailureReason = "设备配网失败。配网RPC异常，解析JSON失败";
                            mCurrentKey = CONNECT_RPC_FAILED;
                            baseHandler.sendEmptyMessageDelayed(CONNECT_RPC_FAILED, 500L);
                            ByLog.d(TAG, "handleMiotRPC: CONNECT_RPC_FAILED");
                        }
                    } else {
                        ByLog.d(TAG, "handleMiotRPC GET_TOKEN_FAILED: async_get_token failed code:" + code);
                        mFailureReason = "设备配网失败，获取Token异常。请重置设备后再试";
                        mCurrentKey = GET_TOKEN_FAILED;
                        baseHandler.sendEmptyMessageDelayed(GET_TOKEN_FAILED, 500L);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCurrentKey = GET_TOKEN_FAILED;
                    mFailureReason = "设备配网失败，获取Token异常。解析JSON失败。请检查设备固件版本";
                    baseHandler.sendEmptyMessageDelayed(mCurrentKey, 500L);
                    ByLog.d(TAG, "handleMiotRPC: GET_TOKEN_FAILED");
                }
            }
        }, 3);
    }

    /**
     * Retries left for the RPC step. CONNET_MIOT_RPC resets it to 5, so counting the first attempt
     * up to six calls are made: at 5, 4, 3, 2 and 1 one more call runs, and a failure at 0 shows
     * the error.
     */
    private int mRpcTryTimes = 5;

    /**
     * Retries call handleMiotRPC directly instead of posting CONNET_MIOT_RPC, because that code
     * resets the count. Once the retries are used up, the reason goes on step two or three, the
     * countdown stops and retry is enabled.
     */
    private void handleMiotRpcFailed() {
        ByLog.d(TAG, "handleMiotRpcFailed mRpcTryTimes:" + mRpcTryTimes);
        if (mRpcTryTimes > 0) {
            mRpcTryTimes--;
            handleMiotRPC(mRcuDeviceIp);
        } else {
            if (TextUtils.isEmpty(mBleMac)) {
                mStepTwo.setText(mFailureReason);
                mStepTwo.setTextColor(Color.RED);
            } else {
                mStepThree.setText(mFailureReason);
                mStepThree.setTextColor(Color.RED);
            }
            if (mCutDownTimer != null) {
                mCutDownTimer.cancel();
                mRpbConfig.setProgress(0);
                mCutDownTimer = null;
            }
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            mBtnRetry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the RPC status line green: step two without a BLE MAC, step three with one.
     */
    private void connectToWifiNetwork() {
        if (TextUtils.isEmpty(mBleMac)) {
            mStepTwo.setText("设备配网成功");
            mStepTwo.setTextColor(Color.GREEN);
            mStepTwo.setVisibility(View.VISIBLE);
        } else {
            mStepThree.setText("设备配网成功");
            mStepThree.setTextColor(Color.GREEN);
            mStepThree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取三元组
     */
    private void getTripleData() {
        // Shows step two and hides steps three to five, clearing any lines left by an earlier
        // attempt. The reply arrives as FourInchSpeakerTripleDataResponse in
        // GET_TRIPLE_DATA_SUCCESS, or as the failure object in GET_TRIPLE_DATA_FAIL.
        ByLog.d(TAG, "getTripleData");
        mStepTwo.setText("获取三元组数据中...");
        mStepTwo.setTextColor(Color.BLACK);
        mStepTwo.setVisibility(View.VISIBLE);
        mStepThree.setVisibility(View.INVISIBLE);
        mStepFour.setVisibility(View.INVISIBLE);
        mStepFive.setVisibility(View.INVISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("factory_mac", mBleMac);
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/did/zkp/assign", gson.toJson(params)),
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
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getTripleData onSuccess");
                        Message message = new Message();
                        message.obj = responseObj;
                        message.what = GET_TRIPLE_DATA_SUCCESS;
                        baseHandler.sendMessage(message);
                    }
                }, FourInchSpeakerTripleDataResponse.class));
    }

    /**
     * Takes the ciphertext from the reply and writes it to the device right away.
     */
    private void getTripleDataSuccess(Object obj) {
        ByLog.d(TAG, "getTripleDataSuccess");
        mTripleData = ((FourInchSpeakerTripleDataResponse) obj).getData().getCiphertext();
        ByLog.d(TAG, "getTripleDataSuccess mTripleData received");
        sendDataByTcp();
    }

    /**
     * Takes the reason from the server message when the failure object is an HttpStrResult, from
     * the exception message when it is an OkHttpException, and uses a generic text otherwise.
     */
    private void getTripleDataFail(Object obj) {
        ByLog.d(TAG, "getTripleDataFail");
        if (obj instanceof HttpStrResult) {
            HttpStrResult result = (HttpStrResult) obj;
            mFailureReason = result.getResult_message();
        } else if (obj instanceof OkHttpException) {
            OkHttpException result = (OkHttpException) obj;
            mFailureReason = "请求三元组失败，" + result.getMsg();
        } else {
            mFailureReason = "请求三元组失败，在服务端未知错误";
        }
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mRpbConfig.setProgress(0);
            mCutDownTimer = null;
        }
        updateTripleFailUI();
    }

    /**
     * Sets mCurrentKey itself because getTripleDataSuccess calls it directly, not only through
     * WRITE_TRIPLE_CMD. The listener is installed before connecting so the connected callback can
     * send. A reply containing ok reports success to the server, any other reply fails after 1 s,
     * and a dropped connection fails with WRITE_TRIPLE_TCP_FAIL.
     */
    private void sendDataByTcp() {
        mStepTwo.setText("验证三元组数据中...");
        mStepTwo.setTextColor(Color.BLACK);
        mStepTwo.setVisibility(View.VISIBLE);
        mCurrentKey = WRITE_TRIPLE_CMD;
        TcpClient.getInstance().setTcpClientListener(new TcpClient.OnTcpClientListener() {
            @Override
            public void connected() {
                ByLog.d(TAG, "sendDataByTcp connected to send data");
                TcpClient.getInstance().send(ConvertUtils.string2Bytes(mTripleData));
            }

            @Override
            public void receiveMessage(String msg) {
                ByLog.d(TAG, "sendDataByTcp receiveMessage:" + msg);
                // Removes the listener and closes the connection before checking the reply, so
                // each write handles exactly one answer.
                TcpClient.getInstance().removeListener();
                TcpClient.getInstance().disconnect();
                if (msg.contains("ok")) {
                    baseHandler.sendEmptyMessage(UPDATE_TRIPLE_DATA);
                } else {
                    mFailureReason = "三元组在设备端认证失败，" + msg;
                    baseHandler.sendEmptyMessageDelayed(WRITE_TRIPLE_CMD_FAIL, 1000L);
                }
            }

            @Override
            public void disconnect(IOException e) {
                ByLog.w(TAG, "sendDataByTcp disconnect " + e.getMessage());
                try {
                    mFailureReason = "三元组在设备端认证失败," + e.getMessage();
                    mCurrentKey = WRITE_TRIPLE_TCP_FAIL;
                    baseHandler.sendEmptyMessage(WRITE_TRIPLE_TCP_FAIL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        if (TcpClient.getInstance().isConnected()) {
            ByLog.d(TAG, "sendDataByTcp connected, to send data");
            TcpClient.getInstance().send(ConvertUtils.string2Bytes(mTripleData));
        } else {
            ByLog.d(TAG, "sendDataByTcp connected, to connect device");
            TcpClient.getInstance().connect(mRcuDeviceIp, 50003);
        }
    }

    /**
     * Puts the reason on step two, stops the countdown and passes the reason to handleFailureEvent
     * together with a category label.
     */
    private void writeTripleDataFail() {
        updateTripleFailUI();
        handleFailureEvent(mFailureReason, "设备端认证异常异常");
    }

    /**
     * Same as the device-reply failure but with the TCP label. Retry maps this code back to the IP
     * step.
     */
    private void writeTripleTcpFail() {
        updateTripleFailUI();
        handleFailureEvent(mFailureReason, "设备TCP异常");
    }

    private void updateTripleFailUI() {
        ByLog.d(TAG, "updateTripleFailUI");
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mRpbConfig.setProgress(0);
            mCutDownTimer = null;
        }
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        mBtnRetry.setVisibility(View.VISIBLE);
        mStepTwo.setText(mFailureReason);
        mStepTwo.setTextColor(Color.RED);
    }

    private void updateUdpFail() {
        ByLog.d(TAG, "updateUdpFail mFailureReason:" + mFailureReason);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mRpbConfig.setProgress(0);
            mCutDownTimer = null;
        }
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        mBtnRetry.setVisibility(View.VISIBLE);
        mStepOne.setText(mFailureReason);
        mStepOne.setTextColor(Color.RED);
        if (mIsMyForground && mFailureReason.equals("获取设备IP失败，超时")) {
            String tip;
            String ip = ByWiFiManager.getInstance().getIpAddress();
            if (ip == null) {
                ip = "0.0.0.0";
            }
            tip = "处理超时。请确认4寸屏和手机处在同一局域网及同一网段，设备重置状态并短按重置键，本机当前IP为" + ip + "。点击【重试】";
            ByLog.d(TAG, "updateUdpFail ipAddress:" + ip);
            showFailedDialog("获取设备IP失败", tip);
        }
    }

    /**
     * Reports the write result for mBleMac. The only caller passes 1, after the device answered
     * ok. Setting mIsCheckingMore makes onResume re-send this step, and success continues to the
     * router config RPC.
     */
    private void updateTripleData(int result) {
        ByLog.d(TAG, "updateTripleData");
        mIsCheckingMore = true;
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("factory_mac", mBleMac);
        params.put("write_ret", result);
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/did/zkp/result", gson.toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getTripleData onFailure");
                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = UPDATE_TRIPLE_DATA_FAIL;
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getTripleData onSuccess");
                        baseHandler.sendEmptyMessage(UPDATE_TRIPLE_DATA_SUCCESS);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Step two turns green. The RPC that follows uses step three, because mBleMac is set on this
     * path.
     */
    private void updateTripleDataSuccess() {
        mStepTwo.setText("三元组验证成功");
        mStepTwo.setTextColor(Color.GREEN);
        baseHandler.sendEmptyMessage(CONNET_MIOT_RPC);
    }

    /**
     * Uses the same reason priority as getTripleDataFail, but only updates the UI. It neither
     * stops the timer separately nor calls handleFailureEvent.
     */
    private void updateTripleDataFail(Object obj) {
        if (obj instanceof HttpStrResult) {
            HttpStrResult result = (HttpStrResult) obj;
            mFailureReason = result.getResult_message();
        } else if (obj instanceof OkHttpException) {
            OkHttpException result = (OkHttpException) obj;
            mFailureReason = "三元组认证失败，" + result.getMsg();
        } else {
            mFailureReason = "三元组认证失败，在服务端未知错误";
        }
        updateTripleFailUI();
    }

    /**
     * Looks for an entry whose did equals device_real_did and whose online value is 1. The match
     * counts when the house model contains the server model; for example, abc.v1 contains abc.
     * Without a match, a non-null mChosenDeviceBean, whether set here or earlier, leads to
     * GET_MODEL_UNMATCH. Otherwise the list is polled again every 4 s until a timeout stops it.
     */
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean miiotDeviceAllBean) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        boolean isRestartApp = false;
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> miIotDeviceList = miiotDeviceAllBean.getData().getMiiot_device_list();
        if (miIotDeviceList != null && miIotDeviceList.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + miIotDeviceList.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean miIotDevice : miIotDeviceList) {
                if (miIotDevice.getDid().equals(device_real_did) && miIotDevice.getOnline() == 1) {
                    String houseModel = houseDeviceTypeListBean.getModel();
                    String serverModel = miIotDevice.getModel();
                    isRestartApp = houseModel.contains(serverModel);
                    mChosenDeviceBean = miIotDevice;
                    break;
                }
            }
        }
        if (isRestartApp) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
        } else {
            if (mChosenDeviceBean != null) {
                baseHandler.sendEmptyMessage(GET_MODEL_UNMATCH);
            } else {
                baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 4000L);
            }
        }
    }

    /**
     * Only an OkHttpException switches mCurrentKey to GET_MI_IOT_DEVICE_FAILED. Either way the
     * current key is re-sent after 500 ms, and both list codes end in invokeMiIotDeviceList.
     */
    @Override
    public void getMiIotDeviceFailed(Object reasonObj) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        if (reasonObj instanceof OkHttpException) {
            mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
        }
        baseHandler.sendEmptyMessageDelayed(mCurrentKey, 500L);
    }

    /**
     * Does nothing after a foreground timeout. If no announcement set device_mac, as when the
     * device was picked from the server list, the MAC is fetched first.
     */
    @Override
    protected void syncHouseDevice() {
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        if (TextUtils.isEmpty(device_mac)) {
            getDeviceMac();
        } else {
            super.syncHouseDevice();
        }
    }

    /**
     * Stops the countdown and enables retry. The save status goes on step four without a BLE MAC
     * and on step five with one.
     */
    @Override
    public void saveFailure(String reason) {
        mFailureReason = reason;
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mRpbConfig.setProgress(0);
            mCutDownTimer = null;
        }
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        mBtnRetry.setVisibility(View.VISIBLE);
        if (mBleMac.isEmpty()) {
            mStepFour.setText("保存设备信息失败" + reason);
            mStepFour.setTextColor(Color.RED);
            mStepFour.setVisibility(View.VISIBLE);
        } else {
            mStepFive.setText("保存设备信息失败" + reason);
            mStepFive.setTextColor(Color.RED);
            mStepFive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Commits SyncFlag synchronously and drops all pending messages, so no step or timeout runs
     * after success. The activity finishes 800 ms later.
     */
    @Override
    public void saveFinish() {
        if (mBleMac.isEmpty()) {
            mStepFour.setText("保存设备信息成功");
            mStepFour.setTextColor(Color.GREEN);
            mStepFour.setVisibility(View.VISIBLE);
        } else {
            mStepFive.setText("保存设备信息成功");
            mStepFive.setTextColor(Color.GREEN);
            mStepFive.setVisibility(View.VISIBLE);
        }
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
        }
        spf.edit().putBoolean("SyncFlag", true).commit();
        baseHandler.removeCallbacksAndMessages(null);
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                MyToastUtils.cancelToast();
            }
        }, 800L);
    }

    /**
     * Records every code except TIME_OUT before dispatching. A timeout therefore leaves the
     * interrupted step in mCurrentKey for handleTimeOut and retry.
     */
    @Override
    public void onHandleCustomMessage(Message msg) {
        if (msg.what != TIME_OUT) {
            mCurrentKey = msg.what;
        }
        switch (msg.what) {
            // In the background only the flag is set, and onResume calls handleTimeOut later.
            case TIME_OUT:
                mIsTimeOut = true;
                if (mIsMyForground) {
                    ByLog.e(TAG, "Time out");
                    handleTimeOut();
                }
                break;
            case CHECK_WIFI_PERMISSION:
                checkPermission();
                break;
            case CHECK_ALREADY_MIIOT_SERVER:
                checkMoreInMIotServer();
                break;
            case CHECK_ALREADY_MIIOT_SERVER_SUCCESS:
                selectMoreInMIotServerDevice(msg.obj);
                break;
            case CHECK_ALREADY_MIIOT_SERVER_FAIL:
                startConnecting();
                break;
            case GET_DEVICE_IP:
                getDeviceIp();
                break;
            case GET_DEVICE_IP_SUCCESS:
                getIpSuccess();
                break;
            case CONNET_MIOT_RPC:
                // The retry budget is reset only here, at the start of each RPC phase.
                mRpcTryTimes = 5;
                handleMiotRPC(mRcuDeviceIp);
                break;
            case GET_TOKEN_FAILED:
            case CONNECT_RPC_FAILED:
                handleMiotRpcFailed();
                break;
            case CONNECT_RPC_SUCCESS:
                ByLog.d(TAG, "try to reconnect to default wifi");
                // Waits 2 s before the first online check.
                baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 2000L);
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
            case GET_MI_IOT_DEVICE_SUCCESS:
                handleMiIotSuccessEvent();
                break;
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                invokeMiIotDeviceList();
                break;
            case GET_DEVICE_MAC:
                getDeviceMac();
                break;
            case GET_DEVICE_MAC_FINISH:
                // Calls the base method directly so the override's MAC check does not run again.
                super.syncHouseDevice();
                break;
            case UPDATE_TRIPLE_DATA:
                updateTripleData(1);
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
            case GET_MODEL_UNMATCH:
                showErrModelDeviceInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 重复添加提醒
     */
    private void syncWifiDeviceAlert(String chosenKey) {
        // Works only in the foreground. Setting DUPLICATE_DEVICE makes dismissing the dialog
        // finish the activity. Any exception while reading the room and device names, such as a
        // missing entry, is caught and no dialog appears.
        ByLog.d(TAG, "syncWifiDeviceAlert");
        try {
            if (mIsMyForground) {
                mCurrentKey = DUPLICATE_DEVICE;
                String alreadyRoomName = BYSmartDeploy.gHDTLMap.get(chosenKey).getRoom_name();
                String alreadyDeviceName = BYSmartDeploy.gHDTLMap.get(chosenKey).getDevice_name();
                mFailureReason = "该设备已经添加在：" + alreadyRoomName + "名称为：" + alreadyDeviceName + "，请前往删除再操作";
                showFailedDialog("重复添加", mFailureReason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleMiIotSuccessEvent() {
        // Marks the network status line green, on step three or four. If isAlreadyInThisRoom
        // returns a key, it warns about a duplicate; otherwise it posts GET_MI_IOT_NORMAL_LIST,
        // for which onHandleCustomMessage has no case.
        ByLog.d(TAG, "handleMiIotSuccessEvent");
        if (TextUtils.isEmpty(mBleMac)) {
            mStepThree.setText("设备连接网络成功");
            mStepThree.setTextColor(Color.GREEN);
            mStepThree.setVisibility(View.VISIBLE);
        } else {
            mStepFour.setText("设备连接网络成功");
            mStepFour.setTextColor(Color.GREEN);
            mStepFour.setVisibility(View.VISIBLE);
        }
        String chosenKey = isAlreadyInThisRoom(mChosenDeviceBean);
        if (chosenKey != null) {
            //重复添加逻辑
            syncWifiDeviceAlert(chosenKey);
        } else {
            baseHandler.sendEmptyMessage(GET_MI_IOT_NORMAL_LIST);
        }
    }

    private void invokeMiIotDeviceList() {
        // Returns after a foreground timeout, which ends the 4 s polling. Otherwise it shows
        // connecting on step three or four and starts the list request; the answer comes through
        // the delegate callbacks.
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        if (TextUtils.isEmpty(mBleMac)) {
            mStepThree.setText("设备连接网络中...");
            mStepThree.setTextColor(Color.BLACK);
            mStepThree.setVisibility(View.VISIBLE);
        } else {
            mStepFour.setText("设备连接网络中...");
            mStepFour.setTextColor(Color.BLACK);
            mStepFour.setVisibility(View.VISIBLE);
        }
        getMiIotDeviceList();
    }

    private void handleTimeOut() {
        // Clears all pending messages so retries and polls stop. It then reports the failure on
        // the status line of the step in mCurrentKey: online check, router config, ciphertext or
        // save. Codes not listed, such as GET_DEVICE_IP, only get the enabled retry button and a
        // full progress bar.
        ByLog.d(TAG, "handleTimeOut");
        baseHandler.removeCallbacksAndMessages(null);
        switch (mCurrentKey) {
            case CHECK_WIFI_PERMISSION:
                break;
            case CONNECT_RPC_SUCCESS:
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                mFailureReason = "设备连网失败,超时";
                if (TextUtils.isEmpty(mBleMac)) {
                    mStepThree.setText(mFailureReason);
                    mStepThree.setTextColor(Color.RED);
                    mStepThree.setVisibility(View.VISIBLE);
                } else {
                    mStepFour.setText(mFailureReason);
                    mStepFour.setTextColor(Color.RED);
                    mStepFour.setVisibility(View.VISIBLE);
                }
                showFailedDialog("设备连网失败", "处理超时。请确保设备类别、名称正确，且手机处于联网状态。如遇网络延时，可点击【重试】");
                break;
            case CONNET_MIOT_RPC:
            case CONNECT_RPC_FAILED:
            case GET_TOKEN_FAILED:
                mFailureReason = "设备配网失败,超时";
                if (TextUtils.isEmpty(mBleMac)) {
                    mStepTwo.setText(mFailureReason);
                    mStepTwo.setTextColor(Color.RED);
                    mStepTwo.setVisibility(View.VISIBLE);
                } else {
                    mStepThree.setText(mFailureReason);
                    mStepThree.setTextColor(Color.RED);
                    mStepThree.setVisibility(View.VISIBLE);
                }
                showFailedDialog("设备配网失败", "处理超时。请重置设备后，点击【重试】");
                break;
            // Every ciphertext code uses step two, the line that path uses for ciphertext status.
            case WRITE_TRIPLE_CMD:
            case WRITE_TRIPLE_CMD_FAIL:
            case UPDATE_TRIPLE_DATA_FAIL:
            case WRITE_TRIPLE_TCP_FAIL:
            case GET_TRIPLE_DATA_FAIL:
                mFailureReason = "三元组验证失败,超时";
                mStepTwo.setText("三元组验证失败,超时");
                mStepTwo.setTextColor(Color.RED);
                mStepTwo.setVisibility(View.VISIBLE);
                showFailedDialog("三元组验证失败", "处理超时。点击【重试】");
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
            case GET_MI_IOT_NORMAL_LIST:
            case GET_MI_IOT_NORMAL_LIST_FINISH:
            case SYNC_BY_SERVER_FAILED:
                mFailureReason = "设备保存失败,超时";
                if (TextUtils.isEmpty(mBleMac)) {
                    mStepFour.setText(mFailureReason);
                    mStepFour.setTextColor(Color.RED);
                    mStepFour.setVisibility(View.VISIBLE);
                } else {
                    mStepFive.setText(mFailureReason);
                    mStepFive.setTextColor(Color.RED);
                    mStepFive.setVisibility(View.VISIBLE);
                }
                showFailedDialog("设备保存失败", "处理超时。网络延时超出配网时间， 点击【重试】");
                break;
            default:
                break;
        }
        //恢复再次配网按钮
        mBtnRetry.setEnabled(true);
        mBtnRetry.setText("重试");
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        //进度条置满
        mRpbConfig.setProgress(100);
    }

    private void showOneMatchDeviceDialog() {
        // Confirming skips the UDP and RPC steps for a device the server already knows: steps two
        // and three show as done and saving starts with GET_MI_IOT_NORMAL_LIST. Cancelling runs
        // the normal connection. Both buttons clear mIsDialogShowing.
        ByLog.d(TAG, "showOneMatchDeviceDialog");
        if (mIsDialogShowing) {
            return;
        }
        new MaterialDialog.Builder(this).title("发现未配对的" + mChosenDeviceBean.getName()).content("是否添加此设备？").negativeText("取消").positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mStepTwo.setText("设备配网成功");
                mStepTwo.setTextColor(Color.GREEN);
                mStepTwo.setVisibility(View.VISIBLE);
                mStepThree.setText("设备连网成功");
                mStepThree.setTextColor(Color.GREEN);
                mStepThree.setVisibility(View.VISIBLE);
                mStepFour.setText("保存设备信息中...");
                mStepFour.setTextColor(Color.BLACK);
                mStepFour.setVisibility(View.VISIBLE);
                mCurrentKey = GET_MI_IOT_NORMAL_LIST;
                baseHandler.sendEmptyMessage(GET_MI_IOT_NORMAL_LIST);
                mIsDialogShowing = false;
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                startConnecting();
                mIsDialogShowing = false;
            }
        }).show();
        mIsDialogShowing = true;
    }

    /**
     * Reached through GET_MODEL_UNMATCH, so mCurrentKey equals that code and dismissing the dialog
     * finishes the activity.
     */
    private void showErrModelDeviceInfo() {
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        String miServerModel = mChosenDeviceBean.getModel();
        String houseModel = houseDeviceTypeListBean.getModel();
        mFailureReason = "该设备本身Model为" + miServerModel + ",而户型相关连的Model为" + houseModel;
        showFailedDialog("设备Model不匹配", mFailureReason);
    }

    private void showSelectMatchDeviceDialog() {
        // autoDismiss(false) keeps the list open when add is pressed with no selection (index -1);
        // that only shows a toast. A selection closes the list, takes the device at the same index
        // in mSynDeviceList and asks for confirmation. Confirming starts saving, and cancelling
        // either dialog runs the normal connection.
        ByLog.d(TAG, "showSelectMatchDeviceDialog");
        if (mIsDialogShowing) {
            return;
        }
        final List<String> diffNameList = new ArrayList<>();
        for (int i = 0; i < mSynDeviceList.size(); i++) {
            diffNameList.add(mSynDeviceList.get(i).getName());
        }
        new MaterialDialog.Builder(this).title("发现同一类型未配对设备:").items(diffNameList).positiveText("添加").negativeText("取消").autoDismiss(false).itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                return false;
            }
        }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                int num = dialog.getSelectedIndex();
                ByLog.d(TAG, "popDiffData select index" + num);
                if (num == -1) {
                    MyToastUtils.showToast("取消选择");
                } else if (num >= 0) {
                    mIsDialogShowing = false;
                    dialog.dismiss();
                    String selectedName = diffNameList.get(num);
                    mChosenDeviceBean = mSynDeviceList.get(num);
                    ByLog.d(TAG, "showSelectMatchDeviceDialog choose index:" + which);
                    //二次弹框确认
                    new MaterialDialog.Builder(AddFourInchSpeakerActivity.this).title("确定添加设备:").content(selectedName).positiveText("添加").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            ByLog.d(TAG, "popDiffData onClick ok:" + which);
                            mCurrentKey = GET_MI_IOT_NORMAL_LIST;
                            baseHandler.sendEmptyMessage(GET_MI_IOT_NORMAL_LIST);
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            startConnecting();
                        }
                    }).show();
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                mIsDialogShowing = false;
                dialog.dismiss();
                startConnecting();
            }
        }).show();
        mIsDialogShowing = true;
    }

    /**
     * Does nothing while a tracked dialog is up, so failures do not stack. The dismiss listener
     * also runs after the button's dismiss(); it clears the flag and finishes the activity on a
     * duplicate device or a model mismatch.
     */
    private void showFailedDialog(String title, String content) {
        if (mIsDialogShowing) {
            return;
        }
        new MaterialDialog.Builder(this).title(title).content(content).positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                mIsDialogShowing = false;
            }
        }).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsDialogShowing = false;
                if (mCurrentKey == DUPLICATE_DEVICE || mCurrentKey == GET_MODEL_UNMATCH) {
                    finish();
                }
            }
        }).show();
        mIsDialogShowing = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ByLog.d(TAG, "onActivityResult resultCode:" + resultCode);
        switch (requestCode) {
            case 201:
                MyToastUtils.showToast("获取到权限");
                break;
            case PRIVATE_CODE:
                startConnecting();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and pending messages, then the UDP thread. Interrupting alone cannot
        // end a blocked receive, so releaseResource closes the socket. The catch also covers the
        // case where no UDP thread was started.
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        baseHandler.removeCallbacksAndMessages(null);
        try {
            ByLog.d(TAG, "onDestroy to close udp socket");
            mUdpThread.interrupt();
            mUdpThread.releaseResource();
            TcpClient.getInstance().removeListener();
            TcpClient.getInstance().releaseResource();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ByLog.BYLOG_WRITE_TO_FILE = false;
    }

    @Override
    protected void onPause() {
        // While the activity is in the background, timeouts are deferred and UDP socket errors are
        // not reported.
        super.onPause();
        mIsMyForground = false;
    }

    @Override
    public void onQuitMaterialAlert() {
        // Sets the stop flag before the base handling, so UDP errors and handleMiotRPC are ignored
        // from here on.
        mIsStopStatus = true;
        super.onQuitMaterialAlert();
    }

    /**
     * 回到前台时，根据当前步骤继续处理
     */
    @Override
    protected void onResume() {
        // Does nothing before the first step or while a dialog is open. A pending timeout is shown
        // now. During the check phase, pending messages are dropped and the step is re-sent;
        // CHECK_ALREADY_MIIOT_SERVER_SUCCESS maps back to the query because its response object is
        // not kept. Other steps keep waiting for their callbacks.
        super.onResume();
        mIsMyForground = true;
        mIsStopStatus = false;
        ByLog.d(TAG, "onResume mCurrentKey:" + mCurrentKey);
        if (mCurrentKey != CHECK_WIFI_PERMISSION && mIsDialogShowing == false) {
            if (mIsTimeOut) {
                handleTimeOut();
            } else if (mIsCheckingMore) {
                baseHandler.removeCallbacksAndMessages(null);
                baseHandler.sendEmptyMessage(mCurrentKey == CHECK_ALREADY_MIIOT_SERVER_SUCCESS ? CHECK_ALREADY_MIIOT_SERVER : mCurrentKey);
            } else if (mCurrentKey == SYNC_BY_SERVER_SUCCESS) {
                baseHandler.sendEmptyMessageDelayed(mCurrentKey, 300L);
            } else if (mCurrentKey == CONNET_MIOT_RPC) {
                baseHandler.sendEmptyMessage(mCurrentKey);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ByLog.d(TAG, "onStop");
        // Stays set until onResume clears it.
        mIsStopStatus = true;
    }
}
