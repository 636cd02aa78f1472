/*
 * Runs the screen that adds a Wi-Fi device to a house. It first asks the server whether matching
 * unpaired devices already exist, and otherwise fetches a bind key and scans for the device's own
 * hotspot. It then joins that hotspot, sends the work Wi-Fi credentials over the miio local RPC,
 * switches the phone back to the work network, and polls the cloud device list until the device
 * appears and can be saved. Each step is a message on baseHandler that onHandleCustomMessage
 * dispatches and records in mCurrentKey, which is how retry and timeout know where the flow
 * stopped. Scanner, connector, HTTP and RPC callbacks store their results in fields and post the
 * next message. A 60-second countdown drives the progress ring and timeouts, and mIsDialogShowing
 * lets at most one of the guarded failure dialogs show at a time.
 */
package com.by.smart.appkit.add;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.OnWifiDeviceConnectListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.WifiModule.ByWiFiManager;
import com.by.smart.appkit.WifiModule.WifiDeviceQuickConnect;
import com.by.smart.appkit.WifiModule.WifiScanner;
import com.by.smart.appkit.bean.DeviceMacBean;
import com.by.smart.appkit.bean.GetBindKeyBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.configModule.BYChooseDeviceWorkWiFiActivity;
import com.by.smart.appkit.configModule.BYResetInfoActivity;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.settingsModule.SelectWifiModeActivity;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;
import com.xiaomi.miio.MiioLocalAPI;
import com.xiaomi.miio.MiioLocalRpcResponse;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as its own AddBaseDelegate in initData, so the results of the base-class
 * requests come back through the overridden callbacks below. Those are getMiIOtDeviceSuccess and
 * getMiIotDeviceFailed for the cloud device list, and saveFinish and saveFailure for saving.
 */
public class NewWifiAddActivity extends AddBaseActivity implements AddBaseDelegate{
    private static final String TAG = "NewWifiAddActivity";
    /**
     * Number of miio RPC attempts allowed per hotspot connection. mTryRPCTimes starts at 5, and
     * each invokeMiIotRPC call decrements it before trying. The sixth call therefore finds 0 and
     * reports final failure, which gives at most five attempts about one second apart.
     */
    private static final int RETRY_RPC = 5;

    /**
     * bindKey and bindKeyIndex are filled by a successful getBindKey. handleTokenResponse adds
     * bind_key, bind_index and bind_ts to the config RPC only when bindKey is non-empty, so a flow
     * that never fetched a key sends only the network parameters.
     */
    private long bindKeyIndex;
    private String bindKey="";
    private Timer mCutDownTimer;

    private String [] mDeviceApStartArray;
    private String deviceAp_start;

    /**
     * Remaining RPC attempts. connectDeviceApSuccess resets it, and so does a retry after
     * CONNECT_RPC_FAILED or GET_TOKEN_FAILED.
     */
    private int mTryRPCTimes = RETRY_RPC;
    /**
     * Seconds left on the countdown. The Timer thread decrements it, and startCutDownTimer alone
     * puts it back to 60. onHandleCustomMessage drops step messages once it reaches 0, or 30 while
     * in polling-retry mode.
     */
    private int mSecondLeft = 60;
    /**
     * Device id taken from the token reply. It is parsed to a long for async_rpc, then matched
     * against each did in the cloud list to find the newly joined device.
     */
    private String device_real_did = "";
    private String mToken;
    /**
     * Index into mDeviceApStartArray of the first prefix the found hotspot name starts with. It
     * stays -1 until a mixed-model scan succeeds, and the reset-instruction link then falls back
     * to index 0.
     */
    private int mVersionIndex = -1 ;
    /**
     * Gateway address used for the token request, kept so the later async_rpc call in
     * handleTokenResponse reaches the same device.
     */
    private String mIpAddress;

    /**
     * Once set, onHandleCustomMessage ignores every message, so queued steps cannot act while the
     * activity is finishing.
     */
    private boolean mIsQuiting = false;
    //若服务器中存在已激活的多个设备，提示选择
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;
    /**
     * Set when cloud polling timed out and the user may retry polling. While set, updateTimeUI
     * times out at 30 seconds left instead of 0, which gives a polling retry a window of about 30
     * seconds. A successful match clears it, and so does returning from the preset Wi-Fi screen.
     */
    private boolean mIsRetryMiotPolling = false;
    private WifiScanner mWifiScanner;
    private WifiDeviceQuickConnect mWifiConnect;

    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;

    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    @BindView(R.id.tv_connect_state)
    TextView mTvConnectDevice;

    @BindView(R.id.tv_ap_state)
    TextView mApStatus;

    @BindView(R.id.tv_rpc_state)
    TextView mRpcStatus;

    @BindView(R.id.tv_miiot_state)
    TextView mMiiotStatus;

    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;

    @BindView(R.id.tv_reset_instruction)
    TextView mResetInstruction;

    //扫描Minet 中同类型的设备
    private static final int CHECK_ALREADY_MIIOT_SERVER = 2002;
    /**
     * Message codes handled by onHandleCustomMessage, each of which becomes mCurrentKey when
     * handled, except TIMING. retryConnectingDevice and handleTimeOut branch on these values, so
     * each must stay distinct. onHandleCustomMessage also compares against the literal 2023, which
     * equals TIMING.
     */
    private static final int CHECK_ALREADY_MIIOT_SERVER_SUCCESS = 2003;
    private static final int CHECK_ALREADY_MIIOT_SERVER_FAIL = 2004;
    private static final int GET_DEVICE_MAC = 2005;
    private static final int GET_DEVICE_MAC_FINISH = 2006;
    private static final int GET_BIND_KEY = 2007;
    private static final int GET_BIND_KEY_SUCCESS = 2008;
    private static final int GET_BIND_KEY_FAIL = 2009;
    private static final int SCAN_AP_LIST = 2010;
    private static final int FIND_DEVICE_AP_SUCCESS = 2011;
    private static final int FIND_DEVICE_AP_FAIL = 2012;
    private static final int CONNECT_DEVICE_AP = 2013;
    private static final int CONNECT_DEVICE_AP_SUCCESS = 2014;
    private static final int CONNECT_DEVICE_AP_FAILED = 2015;
    private static final int GET_MI_RPC = 2016;
    private static final int GET_TOKEN_SUCCESS = 2017;
    private static final int GET_TOKEN_FAILED = 2018;
    private static final int CONNECT_RPC_SUCCESS = 2019;
    private static final int CONNECT_RPC_FAILED = 2020;
    private static final int CONNECT_WORK_WIFI_SUCCESS = 2021;
    private static final int CONNECT_WORK_WIFI_FAILED = 2022;
    private static final int TIMING = 2023;
    private static final int ASYNC_RPC = 2024;
    private static final int CHECK_WIFI_PERMISSION_FAIL = 2025;
    /**
     * Starts the local part of the flow: location-service check, runtime permissions and Wi-Fi
     * state, then scanning.
     */
    private static final int CHECK_WIFI_PERMISSION = 2001;

    /**
     * Guard shared by the failure and selection dialogs. Each one returns early while it is true
     * and clears it on dismissal, so a second failure reported while a dialog is open shows no
     * dialog of its own.
     */
    private boolean mIsDialogShowing;
    /**
     * Human-readable reason from the latest failing step. The RPC path reads it to choose between
     * a plain retry message and a reset-and-retry message.
     */
    private String mFailureReason;

    /**
     * initData must run before the delayed send, because it creates baseHandler and sets
     * mCurrentKey to CHECK_ALREADY_MIIOT_SERVER. The first step, the server lookup, then starts
     * 300 ms after creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG,"onCreate");
        setContentView(R.layout.activity_new_wifi_add);

        ButterKnife.bind(this);
        setActionBar(true,true,"添加" + houseDeviceTypeListBean.getDevice_name());
        initData();
        initView();
        initEvent();
        baseHandler.sendEmptyMessageDelayed(mCurrentKey, 300);
    }

    /**
     * Sets the first step, derives the hotspot name prefixes from the model, loads the work Wi-Fi
     * credentials and builds the scanner and connector.
     */
    private void initData() {
        mCurrentKey = CHECK_ALREADY_MIIOT_SERVER;
        // A mix value of "1" means the model string holds several models. For example
        // "x.y.v1|@|x.y.v2" becomes the prefixes ["x-y-v1", "x-y-v2"]. Dots become dashes before
        // the split because the scanner's hotspot names are compared with these prefixes by
        // startsWith.
        if (houseDeviceTypeListBean.getMix().equals("1")) {
            mDeviceApStartArray = houseDeviceTypeListBean.getModel().replace(".", "-").split("\\|@\\|");
        } else {
            deviceAp_start = houseDeviceTypeListBean.getModel().replace(".", "-");
        }
        // initWifi has to run first, because it provides the workSSID and workSSIDPsw that the
        // connector is built with.
        initWifi();
        mWifiConnect = new WifiDeviceQuickConnect(workSSID,workSSIDPsw);
        mWifiScanner = new WifiScanner(this,15000);
        mIsDialogShowing = false;

        // The handler is created here rather than in onCreate, so no message can be sent before
        // initData has run.
        baseHandler = new BaseHandler(this);
        setDelegate(this);
    }

    private void initView() {
        // The retry button stays disabled until a step fails or times out.
        updateRetryBtnUI(false);
    }

    private void initEvent() {
        setScanCallback();

        // Opens reset instructions for the model being added. For mixed models it uses the dashed
        // prefix of the variant whose hotspot was found, or the first prefix if none was found
        // yet. Otherwise it passes the raw model string.
        mResetInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  = new Intent(NewWifiAddActivity.this,BYResetInfoActivity.class);

                if(houseDeviceTypeListBean.getMix().equals("1")){
                    if (mVersionIndex == -1) {
                        intent.putExtra("model",mDeviceApStartArray[0]);
                    } else {
                        intent.putExtra("model",mDeviceApStartArray[mVersionIndex]);
                    }
                } else {
                    intent.putExtra("model",houseDeviceTypeListBean.getModel());
                }
                startActivity(intent);
            }
        });

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnectingDevice();
            }
        });

        setConnectCallback();
    }

    /**
     * Resumes the flow from a point chosen by the step recorded in mCurrentKey. Failures that left
     * the device hotspot or RPC state unknown restart from the permission and scan step. Bind-key
     * and sync failures repeat only their own request. Every other step is re-sent as is, with the
     * countdown restarted if it had stopped.
     */
    private void retryConnectingDevice() {
        ByLog.i(TAG, "RetryConnectingDevice mCurrentKey: " + mCurrentKey);

        // Only the server request is repeated. No Wi-Fi or timer state is involved yet at this
        // stage.
        if (GET_BIND_KEY_FAIL == mCurrentKey) { //获取bindKey失败后重试
            baseHandler.sendEmptyMessage(GET_BIND_KEY);
        } else if (FIND_DEVICE_AP_FAIL == mCurrentKey || CONNECT_DEVICE_AP_FAILED == mCurrentKey) {
            baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION);
        } else if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            baseHandler.sendEmptyMessage(SYNC_BY_SERVER);

            if (mCutDownTimer == null) {
                mRpbConfig.setProgress(0);
                startCutDownTimer();
            }
        } else if (CONNECT_RPC_FAILED == mCurrentKey || GET_TOKEN_FAILED == mCurrentKey) {
            mTryRPCTimes = RETRY_RPC;
            baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION);
        } else if (ASYNC_RPC == mCurrentKey || GET_TOKEN_SUCCESS == mCurrentKey || CONNECT_DEVICE_AP_SUCCESS == mCurrentKey) {
            mCurrentKey = CHECK_WIFI_PERMISSION;
            baseHandler.sendEmptyMessage(mCurrentKey);
        } else {
            if (mCutDownTimer == null) {
                mRpbConfig.setProgress(0);
                startCutDownTimer();
            }

            baseHandler.sendEmptyMessage(mCurrentKey);
        }

        updateRetryBtnUI(false);
    }

    /**
     * Makes one attempt to reach the device over its hotspot. GET_TOKEN_FAILED and
     * CONNECT_RPC_FAILED both come back here after 1 s through onHandleCustomMessage, which forms
     * the retry loop bounded by mTryRPCTimes.
     */
    private void invokeMiIotRPC() {
        ByLog.d(TAG, "invokeMiIotRPC");
        // The budget is spent. The key is set to CONNECT_RPC_FAILED directly, so
        // retryConnectingDevice refills the budget and rescans.
        if (mTryRPCTimes <= 0) {
            stopTimerUI();
            mCurrentKey = CONNECT_RPC_FAILED;
            mRpcStatus.setTextColor(Color.RED);

            // The reason from an invalid gateway IP asks only for a retry. Any other reason asks
            // for a device reset before retrying.
            if (mFailureReason.contains("无效IP")) {
                mRpcStatus.setText(mFailureReason + "请【重试】");
                showFailedDialog("同步设备配网信息失败", mFailureReason + "请【重试】");
            } else {
                mRpcStatus.setText(mFailureReason + "请重置设备后【重试】");
                showFailedDialog("同步设备配网信息失败", mFailureReason + "请重置设备后【重试】");
            }

            // Connection state is cleared and the Wi-Fi listener registered again, so a later
            // rescan starts with fresh callbacks.
            mWifiConnect.clearData();
            setConnectCallback();
        } else {
            if (mRpcStatus.getVisibility() != View.VISIBLE) {
                mRpcStatus.setVisibility(View.VISIBLE);
            }
            mRpcStatus.setText("同步设备配网信息中...");
            mRpcStatus.setTextColor(Color.BLACK);
            // The decrement happens before the attempt, so an attempt that fails synchronously
            // still uses up one try.
            mTryRPCTimes--;

            String gatewayIp = mWifiConnect.getGatewayIp();
            if ((gatewayIp == null) || (gatewayIp.equals("0.0.0.0"))) {
                ByLog.e(TAG, "invokeMiIotRPC gateway ip is invalid!");
                mFailureReason = "同步设备配网信息失败，无效IP。";
                baseHandler.sendEmptyMessage(GET_TOKEN_FAILED);
            } else {
                handleMiotRPC(gatewayIp);
            }
        }
    }

    /**
     * Starts a fresh 60-second countdown and the scan, and disables retry while the scan runs.
     */
    private void startConnecting() {
        ByLog.d(TAG, "startConnecting");
        startCutDownTimer();
        baseHandler.sendEmptyMessage(SCAN_AP_LIST);
        updateRetryBtnUI(false);
    }

    /**
     * Checks that a location provider is on before requesting permissions. If not, it offers the
     * system location settings with request code 1314, and onActivityResult calls this method
     * again on return. Cancelling closes the screen.
     */
    private void checkPermission() {
        //判断位置服务是否开启
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as enabled.
        boolean isOpen = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isOpen) {
            startLocationUpdates();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("定位服务未开启")
                    .setMessage("请开启定位服务以使用此功能。")
                    .setPositiveButton("设置", (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1314))
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                        MyToastUtils.showToast("未开启定位服务权限，返回上一级界面！");
                        finish();
                    }).show();
        }
    }

    /**
     * Requests Constants.WIFI_SCAN_PERMISSION through AndPermission. If granted, it makes sure
     * Wi-Fi is on before startConnecting. If refused, it either sends the user to the app settings
     * or closes the screen through CHECK_WIFI_PERMISSION_FAIL.
     */
    private void startLocationUpdates() {
        AndPermission.with(this)
                .runtime()
                .permission(Constants.WIFI_SCAN_PERMISSION)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                        // The rationale step continues the request straight away without showing
                        // any explanation.
                        executor.execute();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ByLog.d(TAG,"onGranted");
                        boolean isWifiEnabled = ByWiFiManager.getInstance().isWifiEnabled();
                        ByLog.d(TAG, "startLocationUpdates isWifiEnabled:" + isWifiEnabled);

                        // Turning Wi-Fi on from code is tried first. If that fails on Android Q or
                        // later, the Wi-Fi settings page opens with request 10088, whose result
                        // re-checks Wi-Fi and permission. Below Q the screen closes.
                        if (isWifiEnabled) {
                            startConnecting();
                        } else {
                            boolean isEnabled = ByWiFiManager.getInstance().setWifiEnabled(true);
                            ByLog.d(TAG, "startLocationUpdates isEnabled:" + isEnabled);

                            if (!isEnabled) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ByLog.d(TAG, "to wifi setting");
                                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 10088);
                                } else {
                                    ByLog.d(TAG, "to finish");
                                    baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION_FAIL);
                                }
                            } else {
                                startConnecting();
                            }
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        ByLog.d(TAG, "onDenied");
                        for (String permission : permissions) {
                            ByLog.e(TAG, "onDenied permission:" + permission);
                        }

                        // A permanently denied permission cannot be requested again at runtime, so
                        // only the settings dialog can recover it. A plain denial closes the
                        // screen.
                        if (AndPermission.hasAlwaysDeniedPermission(NewWifiAddActivity.this, permissions)) {
                            showSettingDialog(NewWifiAddActivity.this, permissions);
                        } else {
                            baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION_FAIL);
                        }
                    }
                })
                .start();
    }

    //连接监听器
    private void setConnectCallback() {
        // Installs the connector callbacks, which turn hotspot and work-network results into step
        // messages. It must be called again whenever mWifiConnect is replaced or cleared, as in
        // onActivityResult and invokeMiIotRPC.
        ByLog.d(TAG, "setConnectCallback");
        mWifiConnect.setOnWifiConnectListener(new OnWifiDeviceConnectListener() {
            @Override
            public void onWiFiConnectDeviceApSuccess(String deviceBssid) {
                ByLog.d(TAG, "onWiFiConnectDeviceApSuccess Bssid:" + deviceBssid);
                // The hotspot BSSID is kept as device_mac for the flow that adds a new device.
                device_mac = deviceBssid;
                baseHandler.sendEmptyMessage(CONNECT_DEVICE_AP_SUCCESS);
            }

            @Override
            public void onWiFiConnectDeviceApFailed() {
                //连接设备热点失败后的回调
                ByLog.d(TAG, "onWiFiConnectDeviceApFailed");
                baseHandler.sendEmptyMessage(CONNECT_DEVICE_AP_FAILED);
            }

            @Override
            public void onWiFiConnectWorkApSuccess() {
                //当连接切换到路由成功时回调
                ByLog.d(TAG, "onWiFiConnectWorkApSuccess mCurrentKey:" + mCurrentKey);
                // A return to the work network only counts after a successful config RPC, or while
                // recovering from a work-Wi-Fi failure. Rewriting mCurrentKey before the 3 s delay
                // makes repeated callbacks in that window fail this test, so polling is queued
                // once.
                if (CONNECT_RPC_SUCCESS == mCurrentKey || CONNECT_WORK_WIFI_FAILED == mCurrentKey) {
                    ByLog.d(TAG, "onWiFiConnectWorkApSuccess to get miot device list");
                    mCurrentKey = CONNECT_WORK_WIFI_SUCCESS;
                    baseHandler.sendEmptyMessageDelayed(CONNECT_WORK_WIFI_SUCCESS, 3000);
                }
            }

            @Override
            public void onWiFiConnectWorkApFailed() {
                //当连接切换到路由失败时回调
                ByLog.d(TAG, "onWiFiConnectWorkApFailed");
                baseHandler.sendEmptyMessage(CONNECT_WORK_WIFI_FAILED);
            }
        });
    }

    //扫描监听器
    private void setScanCallback() {
        // Routes scan results. On success the connector learns which hotspot to join and, for
        // mixed models, mVersionIndex records which variant was found. On failure the reason is
        // kept for scanDeviceApFailed.
        ByLog.d(TAG, "setScanCallback");
        mWifiScanner.setWifiScanListener(new WifiScanner.WifiScanListener() {
            @Override
            public void onWifiScanSuccess(String deviceAp) {
                ByLog.d(TAG, "onWifiScanSuccess");
                // The connector must have the hotspot name before CONNECT_DEVICE_AP reaches
                // connectToDeviceAP.
                mWifiConnect.setDeviceAp(deviceAp);

                // The first matching prefix wins. If none matches, mVersionIndex keeps its earlier
                // value.
                if (houseDeviceTypeListBean.getMix().equals("1")) {
                    if (mDeviceApStartArray != null) {
                        for (int i = 0; i < mDeviceApStartArray.length; i++) {
                            if (deviceAp.startsWith(mDeviceApStartArray[i])) {
                                mVersionIndex = i;
                                break;
                            }
                        }
                    }
                }

                baseHandler.sendEmptyMessage(FIND_DEVICE_AP_SUCCESS);
            }

            @Override
            public void onWifiScanFailed(String failureReason) {
                mFailureReason = failureReason;
                baseHandler.sendEmptyMessage(FIND_DEVICE_AP_FAIL);
            }
        });
    }

    /**
     * Requests the device token over the local miio API. The JSON reply is handed to
     * handleTokenResponse through GET_TOKEN_SUCCESS, and an empty reply becomes GET_TOKEN_FAILED,
     * which retries.
     */
    private void handleMiotRPC(String ipAddress) {
        ByLog.d(TAG, "handleMiotRPC phone to connect ipAddress:" + ipAddress);
        mFailureReason = "";
        mIpAddress = ipAddress;
        // The reply arrives on a library callback. It is wrapped in a Message so that parsing and
        // UI changes happen on the handler.
        MiioLocalAPI.async_get_token(ipAddress, new MiioLocalRpcResponse() {
            @Override
            public void onResponse(String content) {
                if ((content==null) || TextUtils.isEmpty(content)) {
                    mFailureReason = "同步设备配网信息失败，获取Token内容为空。";
                    baseHandler.sendEmptyMessage(GET_TOKEN_FAILED);
                } else {
                    ByLog.d(TAG, "handleMiotRPC async_get_token content received");
                    Message msg = new Message();
                    msg.obj = content;
                    msg.what = GET_TOKEN_SUCCESS;
                    baseHandler.sendMessage(msg);
                }
            }
        }, 1);
    }

    /**
     * Restarts the countdown from 60 with the progress ring at 0. An existing timer is cancelled
     * first, so at most one timer posts TIMING at a time.
     */
    private void startCutDownTimer() {
        ByLog.d(TAG, "startCutDownTimer");
        mSecondLeft = 60;
        mRpbConfig.setProgress(0);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }

        // The first tick comes after 100 ms and then every 1000 ms. Each tick decrements the count
        // on the timer thread and posts TIMING, and the UI is updated on the handler.
        mCutDownTimer = new Timer();
        // 100 延时  1000 period
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (this) {
                    mSecondLeft--;
                    baseHandler.sendEmptyMessage(TIMING);
                }
            }
        }, 100, 1000);
    }

    /**
     * Converts the elapsed seconds to a percentage. For example, 45 seconds left gives (60 - 45) *
     * 100 / 60 = 25. It then fires TIME_OUT and stops the timer at the limit that applies.
     */
    private void updateTimeUI() {
        mRpbConfig.setProgress((60 - mSecondLeft) * (100.0 / 60));
        // In polling-retry mode the limit is 30 seconds left. That is 30 seconds after
        // startCutDownTimer, because the count always restarts at 60.
        if (mIsRetryMiotPolling) {
            if (mSecondLeft <= 30 && mCutDownTimer != null) {
                mCutDownTimer.cancel();
                mCutDownTimer = null;
                baseHandler.sendEmptyMessage(TIME_OUT);
                ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer mIsRetryMiotPolling Time out !!!!!!!!!!!!!!");
            }
        } else {
            if (mSecondLeft <= 0 && mCutDownTimer != null) {
                mCutDownTimer.cancel();
                mCutDownTimer = null;
                baseHandler.sendEmptyMessage(TIME_OUT);
                ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
            }
        }
    }

    /**
     * Asks the server for the house's cloud devices and keeps those that checkNewDevice returns 1
     * for. A non-empty result leads to the selection dialogs. An empty list, a parsing error or a
     * request failure all lead to the bind-key route for a new device.
     */
    private void checkMoreInMIotServer() {
        ByLog.d(TAG,"checkMoreInMIotServer");
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("project_id", project_id);
        paramMap.put("control_unit",BYSmartDeploy.gControlUnitId);
        paramMap.put("house_id",BYSmartDeploy.gHouseId);

        String url = "https://service.example/smartservice/mobile/housedevice/gethousemiiotdevices/all";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url,new Gson().toJson(paramMap)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "checkMoreInMIotServer onSuccess");
                // The list is reused across calls and emptied first, so earlier results never
                // linger.
                if (mSynDeviceList != null) {
                    mSynDeviceList.clear();
                } else {
                    mSynDeviceList = new ArrayList<>();
                }
                // A malformed response is swallowed here, and whatever entries were collected
                // before the error still decide the outcome below.
                try {
                     MiiotDeviceAllBean miiotDeviceAllBean = (MiiotDeviceAllBean) responseObj;
                     List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = miiotDeviceAllBean.getData().getMiiot_device_list();
                     if(list!=null && list.size() >0){
                         ByLog.d(TAG,"checkMoreInMIotServer list.size()="+list.size());
                         for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean miiotDeviceListBean : list) {
                             handleMiIotDataBean(miiotDeviceListBean);
                         }
                     }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(mSynDeviceList.size() >0){
                    ByLog.d(TAG, "checkMoreInMIotServer onSuccess found same class device");
                    baseHandler.sendEmptyMessage(CHECK_ALREADY_MIIOT_SERVER_SUCCESS);
                }else{
                    baseHandler.sendEmptyMessage(CHECK_ALREADY_MIIOT_SERVER_FAIL);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                baseHandler.sendEmptyMessage(CHECK_ALREADY_MIIOT_SERVER_FAIL);
            }
        },MiiotDeviceAllBean.class));
    }

    /**
     * Only entries checkNewDevice reports as 1 are offered to the user.
     */
    private void handleMiIotDataBean(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean miiotDeviceListBean) {
        if (checkNewDevice(miiotDeviceListBean) == 1){
            mSynDeviceList.add(miiotDeviceListBean);
            ByLog.i(TAG, "handleMiIotDataBean found new device:" + miiotDeviceListBean.getName());
        }
    }

    /**
     * With one candidate it asks for confirmation of that device, and with several it shows a
     * picker. With none it falls through to fetching a bind key, the same as the fail path.
     */
    private void selectMoreInMIotServerDevice() {
        int size = mSynDeviceList.size();
        if (size == 1){
            mChosenDeviceBean = mSynDeviceList.get(0);
            showOneMatchDeviceDialog();
        } else if(size >1){
            //多个选择添加
            showSelectMatchDeviceDialog();
        } else {
            baseHandler.sendEmptyMessage(GET_BIND_KEY);
        }
    }

    /**
     * Runs when the countdown expires. The pending step messages are removed so nothing continues
     * behind the failure UI. The status line and dialog are then chosen by the stage held in
     * mCurrentKey, and retry is enabled.
     */
    private void handleTimeOut(){
        ByLog.d(TAG, "handleTimeOut mCurrentKey:" + mCurrentKey);
        if (mQuitDialog != null) {
            mQuitDialog.cancel();
            mQuitDialog = null;
        }

        baseHandler.removeCallbacksAndMessages(null);
        // The groups are: server sync, hotspot RPC, hotspot connection, and cloud polling after
        // returning to the work network. The last group also turns on polling-retry mode, which
        // shortens the next countdown to 30 s.
        switch (mCurrentKey) {
            case GET_MI_IOT_DEVICE_SUCCESS:
            case GET_MI_IOT_NORMAL_LIST:
            case GET_MI_IOT_NORMAL_LIST_FINISH:
            case SYNC_BY_SERVER_FAILED:
                mSyncStatus.setText("设备信息同步失败，超时");
                mSyncStatus.setTextColor(Color.RED);
                showFailedDialog("设备信息同步失败", "超时，可能原因 \n 1、网络延时，时间太短 \n 2、数据异常 \n 点击重试");
                updateRetryBtnUI(true);
                mRpbConfig.setProgress(100);
                break;
            case CONNECT_DEVICE_AP_SUCCESS:
            case GET_TOKEN_SUCCESS:
            case GET_TOKEN_FAILED:
            case CONNECT_RPC_FAILED:
            case ASYNC_RPC:
                mRpcStatus.setText("同步设备配网信息失败，超时");
                mRpcStatus.setTextColor(Color.RED);
                showFailedDialog("同步设备配网信息失败", "超时，可能原因 \n 1、设备异常 \n 2、网络延时，时间太短 \n 请重置设备后【重试】");
                updateRetryBtnUI(true);
                mRpbConfig.setProgress(100);
                break;
            case CONNECT_DEVICE_AP:
            case CONNECT_DEVICE_AP_FAILED:
                mTvConnectDevice.setText("连接设备失败，超时");
                mTvConnectDevice.setTextColor(Color.RED);
                showFailedResultDialog("连接设备失败", "超时，可能原因 \n 1、手机开启WLAN助理，网络无法稳定在设备热点。\n 2、设备热点已消失，需重置设备。\n 检查WIFI是否连接设备WIFI，是否前往设置WIFI页手动切网到设备热点");
                updateRetryBtnUI(true);
                mRpbConfig.setProgress(100);
                break;
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
            case CONNECT_RPC_SUCCESS:
            case CONNECT_WORK_WIFI_SUCCESS:
            case CONNECT_WORK_WIFI_FAILED:
                mMiiotStatus.setText("设备连网失败，超时");
                mMiiotStatus.setTextColor(Color.RED);
                mIsRetryMiotPolling = true;
                showConnectTimeOutDialog("设备连网失败");
                updateRetryBtnUI(true);
                mRpbConfig.setProgress(100);
                break;
            default:
                updateRetryBtnUI(true);
                mRpbConfig.setProgress(100);
                break;
        }
    }

    /**
     * Stops the countdown and re-enables retry, and the progress ring stays where it was. A null
     * timer also makes onBackPrevious quit without asking.
     */
    private void stopTimerUI(){
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        updateRetryBtnUI(true);
    }

    /**
     * The retry button's enabled state and background always change together.
     */
    private void updateRetryBtnUI(boolean isNormal) {
        mBtnRetry.setEnabled(isNormal);
        if (isNormal) {
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        } else {
            mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        }
    }

    /**
     * Stops the flow with a duplicate-device error. mCurrentKey is set to DUPLICATE_DEVICE so that
     * dismissing the dialog in showFailedDialog closes the screen. Retry is left disabled because
     * there is nothing to retry.
     */
    private void syncWifiDeviceAlert(String model) {
        ByLog.d(TAG, "syncWifiDeviceAlert");
        mCurrentKey = DUPLICATE_DEVICE;
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        updateRetryBtnUI(false);

        mSyncStatus.setText("设备信息保存失败,重复添加，请删除历史数据后再添加");
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);

        // The model key returned by isAlreadyInThisRoom is looked up in the global map to name the
        // room and device the entry already belongs to.
        mFailureReason = "该设备已经添加在：" + BYSmartDeploy.gHDTLMap.get(model).getRoom_name() + "名称为："
                + BYSmartDeploy.gHDTLMap.get(model).getDevice_name() + "，请前往删除再操作";
        showFailedDialog("重复添加", mFailureReason);
    }

    /**
     * Save failed. The timer stops and retry becomes available, and retry re-sends whatever step
     * is recorded in mCurrentKey.
     */
    @Override
    public void saveFailure(String reason) {
        ByLog.d(TAG, "saveFailure");
        mFailureReason = reason;
        stopTimerUI();

        mSyncStatus.setText("设备信息保存失败,"+mFailureReason);
        mSyncStatus.setTextColor(Color.RED);
        showFailedDialog("设备信息保存失败", mFailureReason);
    }

    /**
     * Save succeeded. All queued steps and the timer are stopped, and the sync flag is written
     * with commit, which writes synchronously. The screen closes after 800 ms so the toast can
     * show.
     */
    @Override
    public void saveFinish() {
        ByLog.d(TAG, "saveFinish");
        mSyncStatus.setText("保存设备信息成功");
        mSyncStatus.setTextColor(Color.GREEN);
        baseHandler.removeCallbacksAndMessages(null);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }

        MyToastUtils.showCustomToast("设备添加成功！", 1, 1);
        spf.edit().putBoolean("SyncFlag",true).commit();

        // The final clear runs before postDelayed, so the finish runnable is the only thing left
        // queued.
        baseHandler.removeCallbacksAndMessages(null);
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                MyToastUtils.cancelToast();
            }
        }, 800);
    }

    /**
     * Resets the status lines from an earlier attempt and starts the scan. Mixed models scan for
     * any of their prefixes, and all others for the single prefix.
     */
    private void scanDeviceAP() {
        ByLog.d(TAG, "scanDeviceAP");
        mApStatus.setText("发现设备中...");
        mApStatus.setTextColor(Color.BLACK);
        if(mTvConnectDevice.getVisibility() == View.VISIBLE){
            mTvConnectDevice.setVisibility(View.INVISIBLE);
        }
        if(mRpcStatus.getVisibility() == View.VISIBLE){
            mRpcStatus.setVisibility(View.INVISIBLE);
        }

        mFailureReason = "";
        // A mixed model without a prefix array falls through to the single-prefix scan.
        if (houseDeviceTypeListBean.getMix().equals("1")) {
            if (mDeviceApStartArray != null) {
                mWifiScanner.startScan(mDeviceApStartArray);
                return;
            }
        }
        mWifiScanner.startScan(deviceAp_start);
    }

    /**
     * Reports that no hotspot was found and offers the Wi-Fi settings, so the user can join the
     * hotspot by hand. Returning from there through request 10088 restarts scanning.
     */
    private void scanDeviceApFailed() {
        ByLog.d(TAG, "scanDeviceApFailed");
        stopTimerUI();
        // The prefixes are joined with a "...或" separator, so ["p1", "p2"] becomes "p1...或p2".
        // This replaces any reason the scanner supplied.
        if (mDeviceApStartArray != null && mDeviceApStartArray.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mDeviceApStartArray.length; i++) {
                stringBuilder.append(mDeviceApStartArray[i]);
                if (i != (mDeviceApStartArray.length - 1)) {
                    stringBuilder.append("...或");
                }
            }
            mFailureReason = "未找到名称" + stringBuilder + "...的WIFI";
            mApStatus.setText("发现设备失败，" + mFailureReason + "，请重置设备后【重试】");
            mApStatus.setTextColor(Color.RED);
            showFailedResultDialog("无法获取设备热点",
                    " 1、请确认设备已被重置 \n 2、未发现设备WIFI，请【重试】扫描设备，或将手机WIFI连接到'" + stringBuilder + "...'后，返回未来居APP");
        } else {
            mFailureReason = "未找到名称" + deviceAp_start + "...的WIFI";
            mApStatus.setText("发现设备失败，" + mFailureReason);
            mApStatus.setTextColor(Color.RED);
            showFailedResultDialog("无法获取设备热点",
                    " 1、请确认设备已被重置 \n 2、未发现设备WIFI，请【重试】扫描设备，或将手机WIFI连接到'" + deviceAp_start + "...'后，返回未来居APP");
        }
    }

    /**
     * Asks the connector to join the found hotspot. The outcome arrives through the
     * setConnectCallback listener.
     */
    private void connectToDeviceAP() {
        ByLog.d(TAG, "connectToDeviceAP");
        if (mTvConnectDevice.getVisibility() != View.VISIBLE) {
            mTvConnectDevice.setVisibility(View.VISIBLE);
        }
        mTvConnectDevice.setText("连接设备中...");
        mTvConnectDevice.setTextColor(Color.BLACK);

        // The countdown is stopped while joining. connectDeviceApSuccess starts a new one only if
        // none is running.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        mWifiConnect.connectToDeviceAP();
    }

    /**
     * Fetches a bind key for the project and control unit. The key and index are stored for the
     * config RPC, and a failure carries the failure object to getBindKeyFail.
     */
    private void getBindKey() {
        ByLog.d(TAG, "getBindKey");
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("project_id", project_id);
        paramMap.put("control_unit",BYSmartDeploy.gControlUnitId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://service.example/smartservice/mobile/housedevice/getbindkey",new Gson().toJson(paramMap)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getBindKey onSuccess");
                GetBindKeyBean getBindKeyBean = (GetBindKeyBean)responseObj;
                bindKey = getBindKeyBean.getData().getBindKey();
                bindKeyIndex = getBindKeyBean.getData().getBindKeyIndex();
                // With a bind key in hand, the flow moves to the local part that starts with the
                // permission checks.
                baseHandler.sendEmptyMessage(GET_BIND_KEY_SUCCESS);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG,"getBindKey onFailure");
                Message msg = new Message();
                msg.what = GET_BIND_KEY_FAIL;
                msg.obj = reasonObj;
                baseHandler.sendMessage(msg);
            }
        },GetBindKeyBean.class));
    }

    /**
     * Chooses the message by failure type: the server's own result message, a network error
     * prompt, or an unknown-cause text. Retry is enabled, and because mCurrentKey is
     * GET_BIND_KEY_FAIL, it repeats only the key request.
     */
    private void getBindKeyFail(Object obj) {
        String errorMsg;
        if (obj instanceof HttpStrResult)
            errorMsg = "获取BindKey失败，" + ((HttpStrResult)obj).getResult_message();
        else if (obj instanceof OkHttpException) {
            errorMsg = "获取BindKey失败，" + "网络异常，请检查网络后【重试】";
        } else {
            errorMsg = "获取BindKey失败，" + "未知原因";
        }
        mApStatus.setText(errorMsg);
        mApStatus.setTextColor(Color.RED);
        updateRetryBtnUI(true);
    }

    /**
     * Parses a token reply of the form {"code", "result":{"did","token"}}. With code 0 it sends a
     * miIO.config_router RPC carrying the work Wi-Fi credentials, and optionally the bind key. A
     * non-zero code or unparsable JSON becomes GET_TOKEN_FAILED, which retries.
     */
    private void handleTokenResponse(@NonNull String content) {
        try {
            JSONObject jsonObj = new JSONObject(content);
            // A missing code field throws JSONException and is reported like bad JSON.
            int code = jsonObj.getInt("code");
            if (code == 0) {
                JSONObject jsonResult = jsonObj.getJSONObject("result");
                device_real_did = jsonResult.optString("did");
                mToken = jsonResult.optString("token");
                ByLog.d(TAG, "handleMiotRPC:async_get_token did:" + device_real_did);

                //开始发送连网RPC命令
                JSONObject json = new JSONObject();
                try {
                    // This gives a six-digit request id from 100000 to 999999. For example, a
                    // random value of 0.5 gives (0.5 * 9 + 1) * 100000 = 550000.
                    json.put("id", (int) ((Math.random() * 9 + 1) * 100000));
                    json.put("method", "miIO.config_router");

                    JSONObject params = new JSONObject();
                    params.put("ssid", workSSID);
                    params.put("passwd", workSSIDPsw);
                    params.put("uid", BYSmartDeploy.gControlUnitId);
                    // The bind fields are sent only after a bind key was fetched. bind_ts is the
                    // current Unix time in seconds.
                    if(!TextUtils.isEmpty(bindKey) ){
                        params.put("bind_key",bindKey);
                        params.put("bind_index",Long.toString(bindKeyIndex));
                        params.put("bind_ts", System.currentTimeMillis()/1000);
                    }
                    json.put("params", params);
                    ByLog.d(TAG, "handleMiotRPC async_rpc request method:" + json.optString("method"));

                    // An empty or non-numeric did makes Long.parseLong throw
                    // NumberFormatException, which the catch below turns into CONNECT_RPC_FAILED.
                    MiioLocalAPI.async_rpc(mIpAddress, json.toString(), Long.parseLong(device_real_did), mToken, new MiioLocalRpcResponse() {
                        @Override
                        public void onResponse(String content) {
                            if ((content==null) || TextUtils.isEmpty(content))
                            {
                                mFailureReason = "同步设备配网信息失败，获取RPC内容为空。";
                                baseHandler.sendEmptyMessage(CONNECT_RPC_FAILED);
                            } else {
                                ByLog.d(TAG, "handleMiotRPC:async_rpc" + content);
                                Message msg = new Message();
                                msg.obj = content;
                                msg.what = ASYNC_RPC;
                                baseHandler.sendMessage(msg);
                            }
                        }
                    });
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    mFailureReason = "同步设备配网信息失败。配网RPC异常，解析JSON失败。";
                    baseHandler.sendEmptyMessage(CONNECT_RPC_FAILED);

                    ByLog.d(TAG, "handleMiotRPC: " + "CONNECT_RPC_FAILED");
                }
            } else {
                mFailureReason = "同步设备配网信息失败，获取Token异常," + jsonObj.optString("message");
                ByLog.d(TAG, "handleMiotRPC GET_TOKEN_FAILED: async_get_token failed code:" + code + ", fail reason:" + jsonObj.optString("message"));
                baseHandler.sendEmptyMessage(GET_TOKEN_FAILED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mFailureReason = "同步设备配网信息失败，获取Token异常。解析JSON失败。";
            baseHandler.sendEmptyMessage(GET_TOKEN_FAILED);
        }
    }


    /**
     * The path for adding a device already registered in the cloud. It shows the device as online,
     * starts a fresh countdown, and asks the server for the MAC of the chosen did. Success and
     * failure both continue to getNormalMiIotList, and on failure device_mac is left unchanged.
     */
    private void getDeviceMac() {
        ByLog.d(TAG, "getDeviceMac");
        mApStatus.setVisibility(View.INVISIBLE);
        mMiiotStatus.setText("设备连接网络成功");
        mMiiotStatus.setTextColor(Color.GREEN);
        mMiiotStatus.setVisibility(View.VISIBLE);

        mSyncStatus.setText("设备信息同步到服务器中...");
        mSyncStatus.setTextColor(Color.BLACK);
        mSyncStatus.setVisibility(View.VISIBLE);
        startCutDownTimer();

        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("project_id", project_id);
        paramMap.put("house_id",BYSmartDeploy.gHouseId);
        // mChosenDeviceBean must already have been set by one of the match dialogs.
        paramMap.put("real_did",mChosenDeviceBean.getDid());

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://service.example/smartservice/mobile/housedevice/getwifidevmac",new Gson().toJson(paramMap)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getDeviceMac onSuccess");
                DeviceMacBean deviceMacBean = (DeviceMacBean)responseObj;
                device_mac = deviceMacBean.getData();
                baseHandler.sendEmptyMessage(GET_DEVICE_MAC_FINISH);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG,"getDeviceMac onFailure");
                baseHandler.sendEmptyMessage(GET_DEVICE_MAC_FINISH);
            }
        },DeviceMacBean.class));
    }

    //多个时显示
    private void showSelectMatchDeviceDialog() {
        // Lets the user pick one of several matching cloud devices and confirm it. Confirming
        // takes the existing-device path through GET_DEVICE_MAC, and cancelling at either level
        // falls back to adding a new device through GET_BIND_KEY.
        ByLog.d(TAG, "showSelectMatchDeviceDialog");
        if (mIsDialogShowing)
            return;

        final List<String> nameList = new ArrayList<>();
        for (int i = 0; i < mSynDeviceList.size(); i++) {
            nameList.add(mSynDeviceList.get(i).getName());
        }

        // autoDismiss is off, so pressing the button with nothing selected leaves the list open
        // with a toast instead of closing it.
        new MaterialDialog.Builder(this)
                .title("发现同一类型未配对设备:")
                .items(nameList)
                .positiveText("添加")
                .negativeText("取消")
                .autoDismiss(false)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        return false;
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        int selectedIndex = dialog.getSelectedIndex();
                        ByLog.d(TAG, "popDiffData select index" + selectedIndex);
                        if (selectedIndex == -1) {
                            MyToastUtils.showToast("取消选择");
                        } else if (selectedIndex >= 0) {
                            dialog.dismiss();
                            String s = nameList.get(selectedIndex);
                            // The selected index applies to both nameList and mSynDeviceList
                            // because nameList was built from mSynDeviceList in order.
                            mChosenDeviceBean = mSynDeviceList.get(selectedIndex);

                            ByLog.d(TAG, "showSelectMatchDeviceDialog choose index:" + which);
                            new MaterialDialog.Builder(NewWifiAddActivity.this)
                                    .title("确定添加设备:")
                                    .content(s)
                                    .positiveText("添加")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            ByLog.d(TAG, "popDiffData onClick ok:" + which);
                                            baseHandler.sendEmptyMessage(GET_DEVICE_MAC);
                                        }
                                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    baseHandler.sendEmptyMessage(GET_BIND_KEY);
                                }
                            }).show();
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                baseHandler.sendEmptyMessage(GET_BIND_KEY);
            }
        }).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsDialogShowing = false;
            }
        }).show();
        // The flag is set after show, and the dismiss listener clears it again.
        mIsDialogShowing = true;
    }

    //找到唯一同类型设备提示
    private void showOneMatchDeviceDialog() {
        // Offers the single matching cloud device. Accepting takes the existing-device path, and
        // declining falls back to adding a new device.
        ByLog.d(TAG, "showOneMatchDeviceDialog");
        if (mIsDialogShowing) {
            return;
        }

        new MaterialDialog.Builder(this)
                .title("发现未配对的" + mChosenDeviceBean.getName())
                .content("是否添加此设备？")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        baseHandler.sendEmptyMessage(GET_DEVICE_MAC);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                baseHandler.sendEmptyMessage(GET_BIND_KEY);
            }
        }).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //退出对话框时改为未进行时
                mIsDialogShowing = false;
            }

        }).show();
        mIsDialogShowing = true;
    }

    /**
     * Shown when cloud polling timed out. It turns on polling-retry mode and replaces any quit
     * dialog. It offers two ways forward: tapping the span in the message retries polling with a
     * new countdown, and the button opens the preset Wi-Fi screen, whose result through request
     * 10089 restarts the whole local flow with new credentials.
     */
    private void showConnectTimeOutDialog(String title) {
        ByLog.d(TAG,"showConnectTimeOutDialog");
        if (mIsDialogShowing) {
            return;
        }
        mIsRetryMiotPolling = true;
        if (mQuitDialog != null) {
            mQuitDialog.cancel();
            mQuitDialog = null;
        }

        SpannableString spannedStr = new SpannableString("超时，可能原因 \n 1、网络超时,点击【重试】 \n 2、检查预设WIFI信息是否正确且可用，并重置设备尝试重新配对");
        // The span covers characters 19 to 23 of the message text, so the range must change if the
        // text does.
        spannedStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (mQuitDialog != null) {
                    mQuitDialog.dismiss();
                    mQuitDialog = null;
                }

                // Because polling-retry mode is already on, this new countdown times out when 30
                // seconds are left.
                updateRetryBtnUI(false);
                startCutDownTimer();
                baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(false);
            }
        }, 19, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mQuitDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(spannedStr)
                .positiveText("检查预设WIFI")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // A stored mode of 1, which is also the default when nothing is stored,
                        // opens SelectWifiModeActivity. Any other value opens
                        // BYChooseDeviceWorkWiFiActivity. Both return through 10089.
                        if(spf.getInt(project_id + "wifiMode", 1) == 1){
                            startActivityForResult(new Intent(NewWifiAddActivity.this, SelectWifiModeActivity.class), 10089);
                        }else{
                            startActivityForResult(new Intent(NewWifiAddActivity.this, BYChooseDeviceWorkWiFiActivity.class), 10089);
                        }
                        mIsDialogShowing = false;
                    }
                }).dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ByLog.d(TAG, "scanDeviceApFailed Dialog onDismiss");
                        mIsDialogShowing = false;
                        mQuitDialog = null;
                    }
                }).show();
        mIsDialogShowing = true;
    }

    //设备Model不匹配
    private void showErrModelDeviceInfo() {
        // The device with the new did appeared in the cloud under a model that is not part of the
        // house device type. The timer stops, and the dialog shows both model strings.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        mFailureReason = "该设备本身Model为" + mChosenDeviceBean.getModel() + ",而户型相关连的Model为" + houseDeviceTypeListBean.getModel();
        showFailedDialog("设备Model不匹配", mFailureReason);
    }

    /**
     * A failure dialog whose button opens the Wi-Fi settings with request 10088, so the user can
     * switch networks by hand. onActivityResult then re-checks Wi-Fi and permission and rescans.
     */
    private void showFailedResultDialog(String title, String content) {
        if (mIsDialogShowing) {
            return;
        }

        if (mQuitDialog != null) {
            mQuitDialog.cancel();
            mQuitDialog = null;
        }
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("前往WIFI设置")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //跳转到WIFI设置页，手动连接
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 10088);
                        mIsDialogShowing = false;
                    }
                }).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ByLog.d(TAG, "scanDeviceApFailed Dialog onDismiss");
                mIsDialogShowing = false;
            }
        }).show();
        mIsDialogShowing = true;
    }

    /**
     * The plain failure dialog. It shows nothing if another guarded dialog is open. When dismissed
     * during DUPLICATE_DEVICE, it posts that code so the handler closes the screen.
     */
    private void showFailedDialog(String title, String content) {
        if (mIsDialogShowing) {
            return;
        }

        if (mQuitDialog != null) {
            mQuitDialog.cancel();
            mQuitDialog = null;
        }

        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ByLog.d(TAG, "showFailedDialog onDismiss");
                        mIsDialogShowing = false;
                        if (mCurrentKey == DUPLICATE_DEVICE) {
                            baseHandler.sendEmptyMessage(DUPLICATE_DEVICE);
                        }
                    }
                }).show();
        mIsDialogShowing = true;
    }

    /**
     * Explains which permissions were permanently denied. The dialog cannot be cancelled. One
     * button opens the app permission settings with request 204, and the other closes the screen.
     */
    public void showSettingDialog(Context context, final List<String> permissions) {
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("申请权限")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndPermission.with(NewWifiAddActivity.this)
                                .runtime()
                                .setting()
                                .start(204);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyToastUtils.showToast("未获取位置、WIFI权限，无法开启此功能！");
                        NewWifiAddActivity.this.finish();
                    }
                })
                .show();
    }

    /**
     * Looks for the did from the token reply in the cloud list. If it is found and its model is
     * contained in the house model string, the device counts as joined. A match with a foreign
     * model is a model error, and no match polls again after 4 s.
     */
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean miiotDeviceAllBean) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        // The listener is removed once a list has arrived, so later work-network callbacks no
        // longer post steps.
        mWifiConnect.removeOnWifiConnectListener();
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> listDevice = miiotDeviceAllBean.getData().getMiiot_device_list();
        mChosenDeviceBean = null;
        boolean isDeviceInList = false;
        if (listDevice != null && !listDevice.isEmpty()) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + listDevice.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean bean : listDevice) {
                if (bean.getDid().equals(device_real_did)) {
                    // This is a substring test, so for a mixed model string any of its model names
                    // is accepted.
                    isDeviceInList = houseDeviceTypeListBean.getModel().contains(bean.getModel());
                    mChosenDeviceBean = bean;
                    break;
                }
            }
        }
        if (isDeviceInList) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            mIsRetryMiotPolling = false;
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
        } else if (mChosenDeviceBean != null) {
            //判断是否非同类型 提醒
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_FAILED);
        } else {
            // The device may not have registered with the cloud yet. Polling repeats until it
            // appears or the countdown stops the messages.
            baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 4000);
        }
    }

    /**
     * A network exception is treated as the phone not yet being back on the work network, and goes
     * through connectWorkWifiFailed. Any other failure just polls again, and both wait 1 s.
     */
    @Override
    public void getMiIotDeviceFailed(Object obj) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        if (obj instanceof OkHttpException) {
            baseHandler.sendEmptyMessageDelayed(CONNECT_WORK_WIFI_FAILED, 1000);
        } else {
            baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 1000);
        }
    }

    /**
     * The central dispatcher for every step message.
     */
    @Override
    public void onHandleCustomMessage(Message msg) {
        // Once quitting, no step runs at all.
        if (mIsQuiting) {
            return;
        }

        ByLog.d(TAG, "onHandleCustomMessage message.what:" + msg.what);
        // Every message other than TIMING and TIME_OUT becomes the current step, and such a
        // message is dropped once the countdown has run out, or at 30 or fewer seconds in
        // polling-retry mode. After a timeout, for example, mSecondLeft stays at 0 or below, so a
        // late callback's message only moves mCurrentKey, which changes where retry resumes, until
        // startCutDownTimer resets the count.
        if (msg.what != 2023 && msg.what != TIME_OUT) {
            mCurrentKey = msg.what;
            if (mSecondLeft <= 0 || (mIsRetryMiotPolling && mSecondLeft <= 30)) {
                return;
            }
        }
        switch (msg.what) {
            case CHECK_ALREADY_MIIOT_SERVER:
                checkMoreInMIotServer();
                break;
            case CHECK_ALREADY_MIIOT_SERVER_SUCCESS:
                selectMoreInMIotServerDevice();
                break;
            case CHECK_ALREADY_MIIOT_SERVER_FAIL:
                baseHandler.sendEmptyMessage(GET_BIND_KEY);
                break;
            case SCAN_AP_LIST:
                scanDeviceAP();
                break;
            case FIND_DEVICE_AP_SUCCESS:
                mApStatus.setText("发现设备成功");
                mApStatus.setTextColor(Color.GREEN);
                baseHandler.sendEmptyMessage(CONNECT_DEVICE_AP);
                break;
            case FIND_DEVICE_AP_FAIL:
                scanDeviceApFailed();
                break;
            case CONNECT_DEVICE_AP:
                connectToDeviceAP();
                break;
            case CONNECT_DEVICE_AP_SUCCESS:
                connectDeviceApSuccess();
                break;
            case CONNECT_DEVICE_AP_FAILED:
                connectToDeviceApFailed();
                break;
            case GET_BIND_KEY:
                getBindKey();
                break;
            case GET_BIND_KEY_SUCCESS:
                baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION);
                break;
            case GET_BIND_KEY_FAIL:
                getBindKeyFail(msg.obj);
                break;
            case GET_DEVICE_MAC:
                getDeviceMac();
                break;
            case GET_DEVICE_MAC_FINISH:
                getNormalMiIotList();
                break;
            case GET_MI_RPC:
                invokeMiIotRPC();
                break;
            case GET_TOKEN_SUCCESS:
                handleTokenResponse((String) msg.obj);
                break;
            case GET_TOKEN_FAILED:
            case CONNECT_RPC_FAILED:
                // Token and RPC failures both come back to invokeMiIotRPC after 1 s, which counts
                // down mTryRPCTimes.
                baseHandler.sendEmptyMessageDelayed(GET_MI_RPC, 1000);
                break;
            case CONNECT_RPC_SUCCESS:
                mRpcStatus.setText("同步设备配网信息成功");
                mRpcStatus.setTextColor(Color.GREEN);
                mRpcStatus.setVisibility(View.VISIBLE);
                ByLog.d(TAG, "try to reconnect to default wifi");
                // On Android Q and later the return to the work network gets a fresh 60-second
                // countdown. Below Q the countdown started on the hotspot keeps running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startCutDownTimer();
                }
                connectToWifiNetwork();
                break;
            case ASYNC_RPC:
                asyncRpcResponse((String) msg.obj);
                break;
            case CONNECT_WORK_WIFI_FAILED:
                connectWorkWifiFailed();
                break;
            case GET_MI_IOT_DEVICE:
            case CONNECT_WORK_WIFI_SUCCESS:
                invokeMiIotDeviceList();
                break;
            case GET_MI_IOT_DEVICE_FAILED:
                showErrModelDeviceInfo();
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
                handleMiIotSuccessEvent();
                break;
            case TIMING:
                updateTimeUI();
                break;
            case TIME_OUT:
                handleTimeOut();
                break;
            case SYNC_BY_SERVER:
                syncHouseDevice();
                break;
            case DUPLICATE_DEVICE:
                // Reached after the duplicate dialog is dismissed. mIsQuiting blocks any message
                // still queued.
                mIsQuiting = true;
                finish();
                break;
            case CHECK_WIFI_PERMISSION_FAIL:
                MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                finish();
                break;
            case CHECK_WIFI_PERMISSION:
                checkPermission();
                break;
            default:
                break;
        }
    }

    /**
     * With no countdown running, no step is in progress and the screen closes at once. Otherwise
     * the base class asks for confirmation first, and confirming goes through onQuitMaterialAlert.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        if (mCutDownTimer == null) {
            mIsQuiting = true;
            finish();
        } else {
            quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
        }
    }

    /**
     * Sets the quit flag before the base class closes the screen, so queued messages are ignored.
     */
    @Override
    public void onQuitMaterialAlert() {
        mIsQuiting = true;
        super.onQuitMaterialAlert();
    }

    /**
     * 10089 is the return from the preset Wi-Fi screen. 1314 is the location settings. 204 is the
     * app permission settings, and 10088 the Wi-Fi settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        switch (requestCode) {
            // New credentials mean a new connector. The old one is cleared, the listener is
            // registered on the replacement, polling-retry mode is cleared, and the flow restarts
            // from the scan.
            case 10089: {
                initWifi();  //重新获取预设内容
                mWifiConnect.clearData();
                mWifiConnect = new WifiDeviceQuickConnect(workSSID,workSSIDPsw);
                mMiiotStatus.setVisibility(View.INVISIBLE);
                mRpcStatus.setVisibility(View.INVISIBLE);
                mIsRetryMiotPolling = false;
                setConnectCallback();   //替换回调
                startConnecting();
                break;
            }
            case 1314: {
                checkPermission();
                break;
            }
            case 204:
            // Scanning resumes only if Wi-Fi is on and the scan permission is held. Missing
            // permission goes back through the location and permission checks, and Wi-Fi still off
            // closes the screen.
            case 10088: {
                if (ByWiFiManager.getInstance().isWifiEnabled()) {
                    if (AndPermission.hasPermissions(this, Constants.WIFI_SCAN_PERMISSION)) {
                        startConnecting();
                    } else {
                        checkPermission();
                    }
                } else {
                    MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                    mIsQuiting = true;
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * On Android Q and later the work network is not rejoined here, and the cloud list is polled
     * again instead. Below Q the connector is asked to reconnect, and its callback leads to
     * polling again.
     */
    private void connectWorkWifiFailed() {
        ByLog.d(TAG, "connectWorkWifiFailed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE);
        } else {
            ByLog.d(TAG, "retry to connect back default network");
            connectToWifiNetwork();
        }
    }

    /**
     * Asks the connector to return the phone to its default network. onWiFiConnectWorkApSuccess
     * then starts polling, and only does so at the stages it accepts.
     */
    private void connectToWifiNetwork() {
        ByLog.d(TAG, "connectToWifiNetwork");
        if (mMiiotStatus.getVisibility() != View.VISIBLE) {
            mMiiotStatus.setVisibility(View.VISIBLE);
        }
        mMiiotStatus.setText("设备连接网络中...");
        mMiiotStatus.setTextColor(Color.BLACK);
        mWifiConnect.reconnectDefaultNetwork();
    }

    /**
     * Shows the online-waiting status and clears the last reason before the base class fetches the
     * cloud list. The answer arrives in getMiIOtDeviceSuccess or getMiIotDeviceFailed.
     */
    private void invokeMiIotDeviceList() {
        mMiiotStatus.setText("设备连接网络中...");
        mMiiotStatus.setTextColor(Color.BLACK);
        if (mMiiotStatus.getVisibility() != View.VISIBLE) {
            mMiiotStatus.setVisibility(View.VISIBLE);
        }
        mFailureReason = "";
        getMiIotDeviceList();
    }

    /**
     * Starts a countdown only if none is running, since connectToDeviceAP stopped the previous
     * one. It refills the RPC budget and makes the first RPC attempt after 1 s.
     */
    private void connectDeviceApSuccess() {
        ByLog.d(TAG, "connectDeviceApSuccess");
        mTvConnectDevice.setText("连接设备成功");
        mTvConnectDevice.setTextColor(Color.GREEN);

        if (mCutDownTimer == null) {
            startCutDownTimer();
        }
        mTryRPCTimes = RETRY_RPC;
        baseHandler.sendEmptyMessageDelayed(GET_MI_RPC, 1000);
    }

    /**
     * On Android Q and later a failed join cannot be told apart from the user cancelling it, so
     * the flow stops and waits for retry. Below Q the join is started again at once.
     */
    private void connectToDeviceApFailed() {
        ByLog.d(TAG, "connectToDeviceApFailed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ByLog.d(TAG, "don't know failure reason, user cancel or really failed");
            if (mCutDownTimer != null) {
                mCutDownTimer.cancel();
                mCutDownTimer = null;
            }

            mTvConnectDevice.setText("连接设备失败");
            mTvConnectDevice.setTextColor(Color.RED);
            updateRetryBtnUI(true);
        } else {
            connectToDeviceAP();
        }
    }

    /**
     * Shows the syncing status and clears the last reason before the base class performs the
     * server sync.
     */
    @Override
    protected void syncHouseDevice() {
        ByLog.d(TAG, "syncHouseDevice");
        mSyncStatus.setText("设备信息同步到服务器中...");
        mSyncStatus.setTextColor(Color.BLACK);
        if(mSyncStatus.getVisibility() != View.VISIBLE){
            mSyncStatus.setVisibility(View.VISIBLE);
        }
        mFailureReason = "";
        super.syncHouseDevice();
    }

    /**
     * Reads the config RPC reply. Code 0 means the device accepted the credentials, and the flow
     * moves on to rejoining the work network. Any other code, or bad JSON, keeps a reason and goes
     * back into the RPC retry loop.
     */
    private void asyncRpcResponse(@NonNull String content) {
        try {
            JSONObject jsonRPCObj = new JSONObject(content);

            int rpcCode = jsonRPCObj.getInt("code");
            if (rpcCode == 0) {
                baseHandler.sendEmptyMessage(CONNECT_RPC_SUCCESS);
                ByLog.d(TAG, "handleMiotRPC: " + "CONNECT_RPC_SUCCESS");
            } else {
                mFailureReason = "同步设备配网信息失败，获取RPC异常," + jsonRPCObj.optString("message");
                baseHandler.sendEmptyMessage(CONNECT_RPC_FAILED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mFailureReason = "同步设备配网信息失败，获取RPC异常,JSON解析失败。";
            baseHandler.sendEmptyMessage(CONNECT_RPC_FAILED);
        }
    }

    /**
     * The device is online with the expected model. Before saving, it checks whether the device is
     * already assigned in this house.
     */
    private void handleMiIotSuccessEvent() {
        ByLog.d(TAG, "handleMiIotSuccessEvent");
        mMiiotStatus.setText("设备连接网络成功");
        mMiiotStatus.setTextColor(Color.GREEN);

        if (mMiiotStatus.getVisibility() != View.VISIBLE) {
            mMiiotStatus.setVisibility(View.VISIBLE);
        }

        // A non-null result is the model key of the existing assignment and leads to the duplicate
        // alert. A null result continues to getNormalMiIotList.
        String model = isAlreadyInThisRoom(mChosenDeviceBean);
        if (model != null) {

            syncWifiDeviceAlert(model);
        } else {
            getNormalMiIotList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ByLog.d(TAG, "onResume mCurrentKey:" + mCurrentKey);
    }

    /**
     * The quit dialog is dropped when the screen leaves the foreground, so it cannot outlive its
     * window.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
    }

    /**
     * Releases the scanner and connector, stops the countdown, and removes every queued step
     * message and runnable.
     */
    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        mWifiScanner.clearData();
        mWifiConnect.clearData();
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        baseHandler.removeCallbacksAndMessages(null);
    }

}
