/*
 * Runs the replacement of a Wi-Fi gateway device as a chain of handler messages. It deletes the
 * old gateway record on the server and fetches a bind key. It then checks location, permissions
 * and Wi-Fi, finds and joins the new device's hotspot, and sends the work network and bind key to
 * the device over the miio local RPC. Next it returns to the work network, waits for the device to
 * appear in the cloud device list, saves the replacement and registers each sub-device again.
 * Every step posts a code to baseHandler, and onHandleCustomMessage stores it in mCurrentKey
 * before dispatching, so the last code decides which row a timeout marks red and where the retry
 * button resumes. Callbacks from the network, scanner, Wi-Fi connector and RPC hand their results
 * on by posting messages, and the activity closes through FINISH_SUCCESS or FINISH_FAIL.
 */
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
import android.text.SpannableString;
import android.text.Spanned;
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
import com.by.smart.appkit.add.AddBaseActivity;
import com.by.smart.appkit.add.AddBaseDelegate;
import com.by.smart.appkit.bean.GetBindKeyBean;
import com.by.smart.appkit.bean.GetSubDeviceListBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.StartRcuJoinBean;
import com.by.smart.appkit.configModule.BYChooseDeviceWorkWiFiActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that runs the gateway replacement flow. initData registers it as its own
 * AddBaseDelegate, so it receives getMiIOtDeviceSuccess and getMiIotDeviceFailed.
 */
public class ChangeWifiGatewayActivity extends AddBaseActivity implements AddBaseDelegate {

    private final static String TAG = "ChangeWifiGatewayActivity";
    /**
     * Message codes for baseHandler, mostly in start/success/fail triples. onHandleCustomMessage
     * stores each non-timeout code in mCurrentKey, so these values also serve as the flow's
     * current state for handleTimeOut, retryConnectingDevice and onBackPrevious. Codes used in the
     * switch but not declared here, such as SYNC_BY_SERVER and the GET_MI_IOT ones, share the same
     * switch, so new values must not collide with them.
     */
    private final static int CHECK_WIFI_PERMISSION = 2001;     //  检查WiFi权限
    private final static int CHECK_WIFI_PERMISSION_FAIL = 2002; //检查WiFi权限失败
    private final static int DELETE_OLD_GW = 2003;  //  删除旧网关
    private final static int DELETE_OLD_GW_SUCCESS = 2004;
    private final static int DELETE_OLD_GW_FAIL = 2005;
    private final static int GET_BIND_KEY = 2007;
    private final static int GET_BIND_KEY_SUCCESS = 2008;
    private final static int GET_BIND_KEY_FAIL = 2009;
    private final static int SCAN_AP_LIST = 2010;   //  扫描设备热点中
    private final static int FIND_DEVICE_AP_SUCCESS = 2011;
    private final static int FIND_DEVICE_AP_FAIL = 2012;
    private final static int CONNECT_DEVICE_AP = 2013;  //  连接设备热点中
    private final static int CONNECT_DEVICE_AP_SUCCESS = 2014;
    private final static int CONNECT_DEVICE_AP_FAILED = 2015;
    private final static int GET_MI_RPC = 2016;
    private final static int GET_TOKEN_SUCCESS = 2017;
    private final static int GET_TOKEN_FAILED = 2018;
    private final static int CONNECT_RPC_SUCCESS = 2019;
    private final static int CONNECT_RPC_FAILED = 2020;
    private final static int CONNECT_WORK_WIFI_SUCCESS = 2021;
    private static final int CONNECT_WORK_WIFI_FAILED = 2022;   //  连接工作的WIFI
    private static final int TIME_OUT = 2023;
    private static final int ASYNC_RPC = 2024;
    private static final int GET_SUB_DEVICE_LIST = 2033;    //  获取子设备列表
    private static final int GET_SUB_DEVICE_LIST_SUCCESS = 2034;
    private static final int GET_SUB_DEVICE_LIST_FAIL = 2035;
    private static final int SYNC_SUB_DEVICE = 2036;   //  同步子设备
    private static final int SYNC_SUB_DEVICE_SUCCESS = 2037;
    private static final int SYNC_SUB_DEVICE_FAIL = 2038;
    private static final int REPLACE_SAVE_SUB_DEVICE = 2039;
    private static final int REPLACE_SAVE_SUB_DEVICE_SUCCESS = 2040;
    private static final int REPLACE_SAVE_SUB_DEVICE_FAIL = 2041;
    private static final int FINISH_SUCCESS = 2042; //  完成任务成功
    private static final int FINISH_FAIL = 2043;    //  完成任务失败（一般是用户手动提前退出，当前界面的 onBackPrevious 里也会调用）
    private static final int REPLACE_SAVE_GW = 2030; //  父网关保存信息
    private static final int REPLACE_SAVE_GW_SUCCESS = 2031;
    private static final int REPLACE_SAVE_GW_FAIL = 2032;

    /**
     * Number of token/RPC attempts for each hotspot connection. invokeMiIotRPC subtracts one per
     * attempt, so with 5 the sixth GET_MI_RPC reports the failure instead of calling the device.
     */
    private static final int RETRY_RPC = 5;
    /**
     * Status rows numbered by step. Each step writes its own row black while running, green on
     * success and red on failure.
     */
    @BindView(R.id.tv_connect_state)
    TextView mTvConnectDevice;
    @BindView(R.id.tv_ap_state)
    TextView mApStatus;
    @BindView(R.id.tv_rpc_state)
    TextView mRpcStatus;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    @BindView(R.id.tv_delete_old)
    TextView mTvDeleteOld;
    @BindView(R.id.tv_miiot_state)
    TextView mMiiotStatus;
    @BindView(R.id.tv_sync_sub_device)
    TextView mSyncSubDevice;
    /**
     * Enabled only while the flow is halted on a failure or timeout. onBackPrevious reads
     * isEnabled() to tell a halted flow from a running one, so this state also counts as flow
     * state.
     */
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    /**
     * Rebuilt with the current work SSID and password after a new Wi-Fi preset (result 10089). Its
     * listener has to be registered again through setWifiConnectCallback each time it is rebuilt.
     */
    private WifiDeviceQuickConnect mWifiConnect;
    private WifiScanner mWifiScanner;
    /**
     * Hotspot name prefix used when the house model is not mixed: the model string with dots
     * replaced by dashes.
     */
    private String deviceAp_start;
    /**
     * Set only when getMix() is "1", otherwise null. scanDeviceAP and scanDeviceApFailed test it
     * to choose between the array and deviceAp_start.
     */
    private String[] mDeviceApStartArray;   //  设备热点开始名字的数组
    /**
     * Bind key and index taken from the getbindkey response. They are sent to the device in the
     * config_router RPC as bind_key and as bind_index, the index written as a decimal string.
     */
    private String bindKey = "";
    private long bindKeyIndex;
    /**
     * Token returned by async_get_token, passed back to the device with the config_router RPC.
     */
    private String mToken;
    /**
     * Remaining RPC attempts. Reset to RETRY_RPC on each hotspot connection and on a retry after a
     * token or RPC failure.
     */
    private int mTryRPCTimes = RETRY_RPC;
    /**
     * Gateway IP kept from the token call for the async_rpc call, which runs later from another
     * handler message.
     */
    private String mIpAddress;
    /**
     * Device did from the token reply. It must parse as a long for async_rpc and is later matched
     * against the dids in the cloud device list.
     */
    private String device_real_did = "";
    /**
     * Index of the prefix in mDeviceApStartArray that the found hotspot matched. It stays -1 when
     * the model is not mixed or no prefix matched.
     */
    private int mVersionIndex = -1;
    /**
     * Set only by FINISH_FAIL. After that onHandleCustomMessage drops every message, including a
     * later FINISH_SUCCESS.
     */
    private boolean mIsQuiting = false; //  是否在退出中
    /**
     * Set by handleTimeOut. Cleared by retryConnectingDevice, onBackPrevious and the 10089 result.
     */
    private boolean mIsTimeOut = false; //  是否超时了
    /**
     * Allows one failure dialog at a time: each show method returns early while this is true, and
     * each dialog's dismiss listener clears it.
     */
    private boolean mIsDialogShowing;   //  弹框显示中
    /**
     * Also read by invokeMiIotRPC once attempts run out, so each token/RPC failure path sets it
     * before posting its failure message.
     */
    private String mFailureReason;  //  失败原因，用于状态文本和弹框
    /**
     * Sub-devices of the replaced gateway. mSubSyncStatusList holds a status at the same index for
     * each: 0 not done yet, 1 synced, 2 failed.
     */
    List<GetSubDeviceListBean.DataBean.DeviceListBean> mSubDeviceList;
    List<Integer> mSubSyncStatusList;
    /**
     * Position in mSubDeviceList that is being synced; -1 until a non-empty list arrives.
     */
    private int mCurrentSubDeviceIndex = -1;
    /**
     * Set when finishSyncSubDevice starts the first automatic pass over failed sub-devices. While
     * it is true, handleNextStep visits only failed entries.
     */
    private boolean mIsRetry = false;
    /**
     * Marks that the second automatic pass, started 2 seconds after the first retry pass, has been
     * used. After it, remaining failures stop the flow and enable retry.
     */
    private boolean mIsUsingAdditionalRetry = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi_gateway);
        ButterKnife.bind(this);
        setActionBar(true, true, "更换" + houseDeviceTypeListBean.getDevice_name());
        // initData must run before any message is sent, because it creates baseHandler and sets
        // mCurrentKey to DELETE_OLD_GW, which the delayed send below uses to start the flow after
        // 300 ms.
        initData();
        initView();
        initEvent();
        baseHandler.sendEmptyMessageDelayed(mCurrentKey, 300);
    }

    private void initData() {
        // The flow always starts at the server-side delete. Later retries restart from the step
        // that failed instead.
        mCurrentKey = DELETE_OLD_GW;    //  直接开始删除旧网关信息
        // For a mixed model the string holds several models separated by the literal |@|. Each one
        // becomes a hotspot prefix with dots turned into dashes, so "a.b.c|@|a.b.d" gives "a-b-c"
        // and "a-b-d".
        if(houseDeviceTypeListBean.getMix().equals("1")){
            mDeviceApStartArray = houseDeviceTypeListBean.getModel().replace(".","-").split("\\|@\\|");
        }else {
            deviceAp_start = houseDeviceTypeListBean.getModel().replace(".","-");
        }
        // Runs before WifiDeviceQuickConnect is built from workSSID and workSSIDPsw.
        // onActivityResult repeats the same pair after the user picks a new Wi-Fi preset.
        initWifi();
        mSubDeviceList = new ArrayList<>();
        mSubSyncStatusList = new ArrayList<>();
        mWifiConnect = new WifiDeviceQuickConnect(workSSID,workSSIDPsw);
        mWifiScanner = new WifiScanner(this, 15000);
        mIsDialogShowing = false;
        baseHandler = new BaseHandler(this);
        setDelegate(this);
    }

    private void initView() {
        // The retry button starts disabled and grey. A step enables it when it stops on a failure.
        updateRetryBtnUI(false);
    }

    private void initEvent() {
        // Turns scanner results into FIND_DEVICE_AP_FAIL or FIND_DEVICE_AP_SUCCESS. On success it
        // first hands the hotspot name to the connector, which connectToDeviceAP uses next.
        mWifiScanner.setWifiScanListener(new WifiScanner.WifiScanListener() {
            @Override
            public void onWifiScanFailed(String fail_reason) {
                // The scanner's reason is stored, but scanDeviceApFailed replaces it with its own
                // text listing the prefixes it looked for.
                mFailureReason = fail_reason;
                baseHandler.sendEmptyMessage(FIND_DEVICE_AP_FAIL);
            }

            @Override
            public void onWifiScanSuccess(String ap) {
                ByLog.d(TAG, "onWifiScanSuccess");
                mWifiConnect.setDeviceAp(ap);
                // The first prefix that the found name starts with wins, and its index goes into
                // mVersionIndex.
                if(houseDeviceTypeListBean.getMix().equals("1") && mDeviceApStartArray!= null){
                    for (int i = 0; i < mDeviceApStartArray.length; i++) {
                        if(ap.startsWith(mDeviceApStartArray[i])){
                            mVersionIndex = i;
                            break;
                        }
                    }
                }
                baseHandler.sendEmptyMessage(FIND_DEVICE_AP_SUCCESS);
            }
        });
        // Registers the hotspot and work-network listener once at start. Retry and the 10089
        // result register it again after the connector is cleared or replaced.
        setWifiConnectCallback();
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnectingDevice();
            }
        });
    }

    /*************************** Request Permission Module **************************************/

    private void checkPermission() {
        // Gate before scanning: location services must be on through either the GPS or the network
        // provider. Only then does startLocationUpdates check runtime permissions and Wi-Fi.
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
//        判定是否打开定位服务
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
//            定位服务已开启
            startLocationUpdates();
        } else {
            // Wi-Fi scanning needs location services, so the flow waits here until location is
            // on. The settings screen returns with 1314 and the check runs again.
            new AlertDialog.Builder(this)
                    .setTitle("定位服务未开启")
                    .setMessage("请开启定位服务以使用此功能。")
                    .setPositiveButton("设置", (dialog1, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1314))
                    .setNegativeButton("取消", (dialog12, which) -> {
                        dialog12.dismiss();
                        MyToastUtils.showToast("未开启定位服务权限，返回上一级界面！");
                        // Closing goes through the handler like every other step, so the delayed
                        // FINISH_FAIL is dropped while a timeout is active.
                        baseHandler.sendEmptyMessageDelayed(FINISH_FAIL, 1500);
                    })
                    .show();
        }
    }

    /**
     * Requests Constants.WIFI_SCAN_PERMISSION through AndPermission. Only the granted path reaches
     * startConnecting: either Wi-Fi is already on or it gets switched on here.
     */
    private void startLocationUpdates() {
        AndPermission.with(this)
                .runtime()
                .permission(Constants.WIFI_SCAN_PERMISSION)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                        // The rationale step shows nothing; the request simply continues.
                        executor.execute();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ByLog.d(TAG, "onGranted");
                        boolean isWifiEnabled = ByWiFiManager.getInstance().isWifiEnabled();
                        ByLog.d(TAG, "startLocationUpdates isWifiEnabled:" + isWifiEnabled);
                        // When Wi-Fi is off, the app tries to switch it on itself. From API 29
                        // apps cannot toggle Wi-Fi, so a false result there opens the system Wi-Fi
                        // settings, and onActivityResult with 10088 resumes the flow.
                        if (!isWifiEnabled) {
                            boolean isEnabled = ByWiFiManager.getInstance().setWifiEnabled(true);
                            ByLog.d(TAG, "startLocationUpdates isEnabled:" + isEnabled);
                            if (isEnabled) {
                                startConnecting();
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  //  AndroidQ及以上跳转到系统WIFI设置页
                                    ByLog.d(TAG, "to wifi setting");
                                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 10088);
                                } else {
                                    ByLog.d(TAG, "to finish");
                                    // Below API 29 a failed enable ends the activity through
                                    // CHECK_WIFI_PERMISSION_FAIL, which shows a toast and finishes
                                    // after 1.5 seconds.
                                    baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION_FAIL);
                                }
                            }
                        } else {
                            startConnecting();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ByLog.d(TAG, "onDenied");
                        for (String name : data) {
                            ByLog.e(TAG, "onDenied permission:" + name);
                        }
                        // A permanently denied permission can only be granted in the app's
                        // settings, so a dialog offers to open them. A plain denial ends the flow.
                        if (AndPermission.hasAlwaysDeniedPermission(ChangeWifiGatewayActivity.this, data)) {
                            showSettingDialog(ChangeWifiGatewayActivity.this, data);
                        } else {
                            baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION_FAIL);
                        }
                    }
                })
                .start();
    }

    /**
     * Not cancelable, so the user must choose. "Settings" opens the app permission screen, which
     * comes back with 204 to onActivityResult; cancel finishes after 1.5 seconds.
     */
    public void showSettingDialog(Context context, final List<String> permissions) {
        final String message = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(context, permissions)));
        new AlertDialog.Builder(context).setCancelable(false).setTitle("申请权限")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndPermission.with(ChangeWifiGatewayActivity.this).runtime().setting().start(204);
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


    /*************************** Page Action Module **************************************/

    private void startConnecting() {
        // Enters the scan stage and arms a 15-second TIME_OUT. That timeout also covers joining
        // the hotspot, because connectToDeviceAP only adds its own when none is pending.
        ByLog.d(TAG, "startConnecting");
        baseHandler.sendEmptyMessage(SCAN_AP_LIST);
        baseHandler.sendEmptyMessageDelayed(TIME_OUT,15000);
        updateRetryBtnUI(false);
    }

    /**
     * Called by the retry button. It maps the stored step to where the flow resumes: a failed
     * server request is sent again, a failed scan or hotspot join restarts at the permission
     * check, and a failed save restarts at SYNC_BY_SERVER.
     */
    private void retryConnectingDevice(){
        ByLog.i(TAG,"retryConnectingDevice mCurrentKey: "+mCurrentKey);
        // Cleared first, otherwise onHandleCustomMessage would drop the message posted below.
        mIsTimeOut = false;
        if(DELETE_OLD_GW_FAIL == mCurrentKey){
            baseHandler.sendEmptyMessage(DELETE_OLD_GW);
        }else if(GET_BIND_KEY_FAIL == mCurrentKey){
            baseHandler.sendEmptyMessage(GET_BIND_KEY);
        }else if(FIND_DEVICE_AP_FAIL == mCurrentKey || CONNECT_DEVICE_AP_FAILED == mCurrentKey){
            baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION);
        }else if(mCurrentKey == REPLACE_SAVE_GW_FAIL){
            baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
        }else if(GET_TOKEN_FAILED == mCurrentKey || CONNECT_RPC_FAILED == mCurrentKey){
            // Token or RPC failures drop the connector's state and listener and restore the full
            // attempt count. The flow then goes back through the permission check, scan and
            // hotspot join.
            mWifiConnect.clearData();
            setWifiConnectCallback();
            mTryRPCTimes = RETRY_RPC;
            baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION);
        }else if(GET_SUB_DEVICE_LIST_FAIL == mCurrentKey){
            baseHandler.sendEmptyMessage(GET_SUB_DEVICE_LIST);
        }else {
            // These steps carried their data in message.obj, which is not kept. Sending the bare
            // code again would lose that data, so they restart from the permission check.
            if(mCurrentKey == ASYNC_RPC || mCurrentKey == GET_TOKEN_SUCCESS || mCurrentKey == CONNECT_DEVICE_AP_SUCCESS){
                mCurrentKey = CHECK_WIFI_PERMISSION;
            }
            // Any other step is sent again unchanged. For example, SYNC_SUB_DEVICE left by
            // finishSyncSubDevice resumes syncing at the first failed index it stored.
            baseHandler.sendEmptyMessage(mCurrentKey);
        }
        updateRetryBtnUI(false);
    }

    /**
     * Runs when the pending TIME_OUT fires. It halts the flow, marks the stalled step's row red
     * and enables retry.
     */
    private void handleTimeOut() {  //  处理业务超时
        ByLog.d(TAG, "handleTimeOut mCurrentKey:" + mCurrentKey);
        // Set first, so messages from callbacks that arrive late are dropped by
        // onHandleCustomMessage instead of moving the flow on.
        mIsTimeOut = true;

        if(mQuitDialog != null){
            mQuitDialog.cancel();
            mQuitDialog = null;
        }

        // Removes every pending step message, including polls such as the 4-second device-list
        // retry, so the halted flow stays where it is until the user acts.
        baseHandler.removeCallbacksAndMessages(null);
        // mCurrentKey still names the last step, because onHandleCustomMessage never stores
        // TIME_OUT. For example, a timeout while CONNECT_DEVICE_AP_FAILED keeps retrying the join
        // marks row 3 and offers the system Wi-Fi settings.
        switch (mCurrentKey) {
            case GET_MI_IOT_DEVICE_SUCCESS:
            case GET_MI_IOT_NORMAL_LIST:
            case GET_MI_IOT_NORMAL_LIST_FINISH:
            case SYNC_BY_SERVER_FAILED:
                mSyncStatus.setText("6、设备信息同步失败，超时");
                mSyncStatus.setTextColor(Color.RED);
                showFailedDialog("设备信息同步失败", "超时，可能原因 \n 1、网络延时，时间太短 \n 2、数据异常 \n 点击重试");
                updateRetryBtnUI(true);
                break;
            case CONNECT_DEVICE_AP:
            case CONNECT_DEVICE_AP_FAILED:
                mTvConnectDevice.setText("3、连接设备失败，超时");
                mTvConnectDevice.setTextColor(Color.RED);
                showFailedResultDialog("连接设备失败", "超时，可能原因 \n 1、手机开启WLAN助理，网络无法稳定在设备热点。\n " +
                        "2、设备热点已消失，需重置设备。\n 检查WIFI是否连接设备WIFI，是否前往设置WIFI页手动切网到设备热点");
                updateRetryBtnUI(true);
                break;
            case CONNECT_DEVICE_AP_SUCCESS:
            case GET_TOKEN_SUCCESS:
            case GET_TOKEN_FAILED:
            case CONNECT_RPC_FAILED:
            case ASYNC_RPC:
                mRpcStatus.setText("4、同步设备配网信息失败，超时");
                mRpcStatus.setTextColor(Color.RED);
                showFailedDialog("同步设备配网信息失败", "超时，可能原因 \n 1、设备异常 \n 2、网络延时，时间太短 \n 请重置设备后【重试】");
                updateRetryBtnUI(true);
                break;
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
            case CONNECT_RPC_SUCCESS:
            case CONNECT_WORK_WIFI_FAILED:
            case CONNECT_WORK_WIFI_SUCCESS:
                mMiiotStatus.setText("5、设备连网失败，超时");
                mMiiotStatus.setTextColor(Color.RED);
                showConnectTimeOutDialog("设备连网失败");
                updateRetryBtnUI(true);
                break;
            // Any other step only enables retry, with no dialog and no red text.
            default:
                updateRetryBtnUI(true);
                break;
        }
    }

    /**
     * Moves the sub-device loop on after each result. On the last index it hands over to
     * finishSyncSubDevice; otherwise it updates the progress text and posts SYNC_SUB_DEVICE for
     * the next index.
     */
    private void handleNextStep() {
        ByLog.d(TAG, "handleNextStep");
        // Compares the index rather than counting, so one pass ends after the entry at size - 1,
        // whatever that entry's status.
        if (mCurrentSubDeviceIndex == mSubDeviceList.size() - 1) { //  同步完了所有设备
            finishSyncSubDevice();
        } else {    //  同步下一个
            // Progress counts synced entries only. With statuses [1, 2, 0] out of 3 the text shows
            // 1/3.
            int successCount = getSubDevicesStatusCount(1);
            mSyncSubDevice.setText("7、注册子设备中，进度" + successCount + "/" + mSubDeviceList.size());
            mSyncSubDevice.setTextColor(Color.BLACK);
            if (mIsRetry) { //  重试时，从下一个下标开始查找同步失败的子设备
                // The ++ moves past the current entry before searching, so a device that just
                // failed again is not picked at once. With statuses [1, 2, 1] and index 1, the
                // search starts at 2, finds nothing, and the pass ends.
                int nextIndex = getNextIndex(++mCurrentSubDeviceIndex);
                if (nextIndex >= 0) {
                    mCurrentSubDeviceIndex = nextIndex;
                    baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
                } else {
                    finishSyncSubDevice();
                }
            } else {
                mCurrentSubDeviceIndex++;
                baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
            }
        }
    }

    /**
     * Disabled also means a grey background. The enabled state doubles as the "flow halted" flag
     * read by onBackPrevious.
     */
    private void updateRetryBtnUI(boolean enable){  //  更改重试按钮的UI
        mBtnRetry.setEnabled(enable);
        if(enable){
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }else {
            mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        }
    }

    /**
     * Used where a step ends on a failure without a timeout. It removes the pending TIME_OUT so it
     * cannot later overwrite the failure text, then enables retry.
     */
    private void stopTimerUI(){ //  停止定时器、按钮UI定时器变更
        if (baseHandler.hasMessages(TIME_OUT)) {
            baseHandler.removeMessages(TIME_OUT);
        }
        updateRetryBtnUI(true);
    }

    /*************************** Dialog Module **************************************/

    private void showConnectTimeOutDialog(String title) {   //  设备连网超时弹框，【重试】可点击
        ByLog.d(TAG, "showConnectTimeOutDialog");
        if (mIsDialogShowing) {
            return;
        }
        if (mQuitDialog != null) {
            mQuitDialog.cancel();
            mQuitDialog = null;
        }
        // The clickable span covers characters 19 to 22, the bracketed retry word in this text.
        // Changing the text means moving these offsets too.
        SpannableString content = new SpannableString("超时，可能原因 \n 1、网络超时,点击【重试】 \n 2、检查预设WIFI信息是否正确且可用，并重置设备尝试重新配对");
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {   //  点击【重试】重新获取设备列表
                if (mQuitDialog != null) {
                    mQuitDialog.dismiss();
                    mQuitDialog = null;
                }
                updateRetryBtnUI(false);
                // Arms a new 30-second device-list timeout before asking for the device list
                // again.
                baseHandler.sendEmptyMessageDelayed(TIME_OUT, 30000);
                baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 19, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mQuitDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("检查预设WIFI").negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The stored Wi-Fi mode for this project, default 1, decides which preset
                        // screen opens. Both return with 10089, which rebuilds the connector with
                        // the new credentials and restarts at the scan.
                        if (spf.getInt(project_id + "wifiMode", 1) == 1) {
                            startActivityForResult(new Intent(ChangeWifiGatewayActivity.this, SelectWifiModeActivity.class), 10089);
                        } else {
                            startActivityForResult(new Intent(ChangeWifiGatewayActivity.this, BYChooseDeviceWorkWiFiActivity.class), 10089);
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

    /**
     * Plain notice with one button. It is not stored in mQuitDialog, so only its own dismissal
     * clears mIsDialogShowing.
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
                    }
                }).show();
        mIsDialogShowing = true;
    }

    /**
     * Offers the system Wi-Fi settings so the user can join the hotspot by hand. Coming back
     * returns 10088, which restarts the scan if Wi-Fi and permissions are in place.
     */
    private void showFailedResultDialog(String title, String content) {    //  失败弹框，可前往系统WIFI设置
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
                .positiveText("前往WIFI设置").negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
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

    /*************************** Delete Gw Module **************************************/

    private void deleteOldGw() {   //  删除旧网关
        // Step 1: asks the server to delete the old gateway record by project, house and the old
        // real_id. Both outcomes come back as handler messages with the response or failure object
        // in obj.
        ByLog.d(TAG, "deleteOldGw");
        mTvDeleteOld.setText("1、旧网关信息清除中...");
        mTvDeleteOld.setTextColor(Color.BLACK);

        HashMap<String,Object> map = new HashMap<>();
        map.put("project_id",project_id);
        map.put("house_id",BYSmartDeploy.gHouseId);
        map.put("real_id",houseDeviceTypeListBean.getReal_id());
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/delete/miot", gson.toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "deleteOldGw onFailure");
                Message message = new Message();
                message.what = DELETE_OLD_GW_FAIL;
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "deleteOldGw onSuccess");
                Message message = new Message();
                message.what = DELETE_OLD_GW_SUCCESS;
                message.obj = responseObj;
                baseHandler.sendMessage(message);
            }
        }, HttpStrResult.class));
    }

    /**
     * Builds the status text from the failure: the server's message for an HttpStrResult, a
     * network hint for an OkHttpException, otherwise an unknown-cause note. Retry then sends
     * DELETE_OLD_GW again.
     */
    private void deleteOldGwFail(Object reasonObj) {    //  删除旧网关失败
        String failedStr = "1、旧网关信息清除失败，";
        if(reasonObj instanceof HttpStrResult){
            failedStr += ((HttpStrResult)reasonObj).getResult_message();
        }else if(reasonObj instanceof OkHttpException){
            failedStr += "网络异常，请检查网络后【重试】";
        }else{
            failedStr += "未知原因";
        }
        updateRetryBtnUI(true);
        mTvDeleteOld.setText(failedStr);
        mTvDeleteOld.setTextColor(Color.RED);
    }

    private void deleteOldGwSuccess(Object responseObj) {   //  删除旧网关成功
        mTvDeleteOld.setText("1、旧网关信息清除成功");
        mTvDeleteOld.setTextColor(Color.GREEN);
        // The bind key is requested before any Wi-Fi work, so it is ready by the time the
        // config_router RPC is built.
        baseHandler.sendEmptyMessage(GET_BIND_KEY);
    }

    /*************************** Get Bind Key Module **************************************/

    private void getBindKey() {   //  获取设备的绑定Key
        // Requests a bind key for the control unit. The success callback stores key and index
        // before posting GET_BIND_KEY_SUCCESS, so both fields are set before the handler moves on.
        ByLog.d(TAG, "getBindKey");
        if (mApStatus.getVisibility() != View.VISIBLE) {
            mApStatus.setVisibility(View.VISIBLE);
        }
        mApStatus.setText("1、发现设备中...");
        mApStatus.setTextColor(Color.BLACK);

        HashMap<String,Object> map = new HashMap<>();
        map.put("project_id",project_id);
        map.put("control_unit",BYSmartDeploy.gControlUnitId);
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/getbindkey", gson.toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getBindKey onFailure");
                Message message = new Message();
                message.what = GET_BIND_KEY_FAIL;
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getBindKey onSuccess");
                GetBindKeyBean getBindKeyBean = (GetBindKeyBean) responseObj;
                bindKey = getBindKeyBean.getData().getBindKey();
                bindKeyIndex = getBindKeyBean.getData().getBindKeyIndex();
                baseHandler.sendEmptyMessage(GET_BIND_KEY_SUCCESS);
            }
        }, GetBindKeyBean.class));
    }

    /**
     * Uses the same failure mapping as deleteOldGwFail. Retry sends GET_BIND_KEY again.
     */
    private void getBindKeyFail(Object reasonObj) { //  获取设备的绑定Key失败
        String failedStr = "2、发现设备失败，获取BindKey失败，";
        if(reasonObj instanceof HttpStrResult){
            failedStr += ((HttpStrResult)reasonObj).getResult_message();
        }else if(reasonObj instanceof OkHttpException){
            failedStr += "网络异常，请检查网络后【重试】";
        }else{
            failedStr += "未知原因";
        }
        mApStatus.setText(failedStr);
        mApStatus.setTextColor(Color.RED);
        updateRetryBtnUI(true);
    }

    /*************************** Model Device Info Module **************************************/

    private void showErrModelDeviceInfo(){ //  显示配错设备信息
        // Removes the pending timeout so it cannot replace the mismatch dialog. The reason names
        // both the device's own model and the model linked to the house.
        if(baseHandler.hasMessages(TIME_OUT)){
            baseHandler.removeMessages(TIME_OUT);
        }
        mFailureReason = "该设备本身Model为" + mChosenDeviceBean.getModel() + ",而户型相关连的Model为" + houseDeviceTypeListBean.getModel();
        showFailedDialog("设备Model不匹配", mFailureReason);
    }

    /*************************** Scan Device Ap Module **************************************/

    private void scanDeviceAP() {    //  扫描当前选中设备的热点
        // Step 2: hides rows 3 and 4 left over from an earlier attempt and clears the reason. It
        // then scans for a hotspot whose name starts with one of the prefixes, and the result
        // arrives through the scanner listener set in initEvent.
        ByLog.d(TAG, "scanDeviceAP");
        mApStatus.setText("2、发现设备中...");
        mApStatus.setTextColor(Color.BLACK);
        if (mTvConnectDevice.getVisibility() == View.VISIBLE) {
            mTvConnectDevice.setVisibility(View.INVISIBLE);
        }
        if (mRpcStatus.getVisibility() == View.VISIBLE) {
            mRpcStatus.setVisibility(View.INVISIBLE);
        }
        mFailureReason = "";
        // A mixed model scans for any of its prefixes; otherwise only the single prefix is used.
        if(houseDeviceTypeListBean.getMix().equals("1") && mDeviceApStartArray!=null){
            mWifiScanner.startScan(mDeviceApStartArray);
        }else{
            mWifiScanner.startScan(deviceAp_start);
        }
    }

    /**
     * Enables retry, which restarts at the permission check, and tells the user which hotspot
     * names were looked for.
     */
    private void scanDeviceApFailed() { //  扫描当前选中设备的热点失败
        ByLog.d(TAG, "scanDeviceApFailed");
        updateRetryBtnUI(true);
        if(mDeviceApStartArray!= null && mDeviceApStartArray.length>0){
            // With several prefixes the names are joined for display: "a-b-c" and "a-b-d" become
            // "a-b-c...或a-b-d".
            StringBuilder apStr = new StringBuilder();
            for (int i = 0; i < mDeviceApStartArray.length ; i++) {
                apStr.append(mDeviceApStartArray[i]);
                if(i != mDeviceApStartArray.length-1){
                    apStr.append("...或");
                }
            }
            mFailureReason = "未找到名称" + apStr.toString() + "...的WIFI";
            mApStatus.setText("2、发现设备失败，" + mFailureReason+"，请重置设备后【重试】");
            mApStatus.setTextColor(Color.RED);
            showFailedResultDialog("无法获取设备热点", " 1、请确认设备已被重置 \n 2、未发现设备WIFI，请【重试】扫描设备，或将手机WIFI连接到'"
                    + apStr.toString() + "...'后，返回智享家APP");
        }else{
            mFailureReason = "未找到名称" + deviceAp_start + "...的WIFI";
            mApStatus.setText("2、发现设备失败，" + mFailureReason);
            mApStatus.setTextColor(Color.RED);
            showFailedResultDialog("无法获取设备热点", " 1、请确认设备已被重置 \n 2、未发现设备WIFI，请【重试】扫描设备，或将手机WIFI连接到'"
                    + deviceAp_start + "...'后，返回智享家APP");
        }
    }

    /*************************** Device Ap Module **************************************/

    private void connectToDeviceAP() {
        // Step 3. It also handles CONNECT_DEVICE_AP_FAILED, so a failed join is tried again at
        // once until the pending TIME_OUT fires.
        ByLog.d(TAG, "connectToDeviceAP");
        if (mTvConnectDevice.getVisibility() != View.VISIBLE) {
            mTvConnectDevice.setVisibility(View.VISIBLE);
        }
        mTvConnectDevice.setText("3、连接设备中...");
        mTvConnectDevice.setTextColor(Color.BLACK);
        // Keeps the scan's timeout if it is still pending, so scan and join share one 15-second
        // budget. A new one is added only when none is pending.
        if(!baseHandler.hasMessages(TIME_OUT)){
            ByLog.d(TAG, "connectToDeviceAP add Time out");
            baseHandler.sendEmptyMessageDelayed(TIME_OUT,15000);
        }
        mWifiConnect.connectToDeviceAP();
    }

    private void connectDeviceApSuccess() {
        ByLog.d(TAG, "connectDeviceApSuccess");
        mTvConnectDevice.setText("3、连接设备成功");
        mTvConnectDevice.setTextColor(Color.GREEN);

        // With TIME_OUT removed, the RPC stage is bounded by the attempt count instead of a timer.
        if (baseHandler.hasMessages(TIME_OUT)) {
            baseHandler.removeMessages(TIME_OUT);
            ByLog.d(TAG, "connectDeviceApSuccess remove time out");
        }

        mTryRPCTimes = RETRY_RPC;
        // The attempt count is reset for this connection, and the first GET_MI_RPC follows after 1
        // second.
        baseHandler.sendEmptyMessageDelayed(GET_MI_RPC,1000);
    }

    /*************************** RPC Module **************************************/

    private void invokeMiIotRPC(){
        // Step 4, entered once per attempt: GET_TOKEN_FAILED and CONNECT_RPC_FAILED both come back
        // here after 1 second.
        ByLog.d(TAG, "invokeMiIotRPC");
        if(mTryRPCTimes <= 0){
            stopTimerUI();
            // Once attempts are used up, mCurrentKey is fixed at CONNECT_RPC_FAILED, so retry
            // clears the connector and restarts from the permission check.
            mCurrentKey = CONNECT_RPC_FAILED;
            mRpcStatus.setTextColor(Color.RED);
            // An invalid-IP reason only asks for a retry; any other reason asks the user to reset
            // the device first.
            if(mFailureReason.contains("无效IP")){
                mRpcStatus.setText("4、" + mFailureReason + "请【重试】");
                showFailedDialog("同步设备配网信息失败", mFailureReason+"请【重试】");
            }else{
                mRpcStatus.setText("4、" + mFailureReason + "请重置设备后【重试】");
                showFailedDialog("同步设备配网信息失败", mFailureReason+"请重置设备后【重试】");
            }
        }else{
            if (mRpcStatus.getVisibility() != View.VISIBLE) {
                mRpcStatus.setVisibility(View.VISIBLE);
            }
            mRpcStatus.setText("4、同步设备配网信息中...");
            mRpcStatus.setTextColor(Color.BLACK);
            // The count drops before the IP check, so an invalid IP also uses up an attempt.
            mTryRPCTimes--;
            String ip = mWifiConnect.getGatewayIp();
            if(ip == null || ip.equals("0.0.0.0")){
                ByLog.e(TAG, "invokeMiIotRPC gateway ip is invalid!");
                mFailureReason = "同步设备配网信息失败，无效IP。";
                baseHandler.sendEmptyMessage(GET_TOKEN_FAILED);
                return;
            }
            handleMiotRPC(ip);
        }
    }

    /**
     * Asks the device at ipAddress for its token through MiioLocalAPI. An empty reply becomes
     * GET_TOKEN_FAILED; any other reply reaches handleTokenResponse through GET_TOKEN_SUCCESS with
     * the text in obj.
     */
    private void handleMiotRPC(String ipAddress){
        ByLog.d(TAG, "handleMiotRPC phone to connect ipAddress:" + ipAddress);
        mFailureReason = "";
        // Kept because the RPC that follows runs from a later handler message, not from this call.
        mIpAddress = ipAddress; //  mIpAddress 在其它handle消息里需要使用
        MiioLocalAPI.async_get_token(ipAddress, new MiioLocalRpcResponse() {
            @Override
            public void onResponse(String s) {
                if(s == null || TextUtils.isEmpty(s)){
                    mFailureReason = "同步设备配网信息失败，获取Token内容为空。";
                    baseHandler.sendEmptyMessage(GET_TOKEN_FAILED);
                }else {
                    ByLog.d(TAG, "handleMiotRPC async_get_token content received");
                    Message message = new Message();
                    message.obj = s;
                    message.what = GET_TOKEN_SUCCESS;
                    baseHandler.sendMessage(message);
                }
            }
        },1);
    }

    /**
     * Parses the token reply. Code 0 yields the device did and token, which are used at once to
     * send miIO.config_router with the work SSID and password, bind key and index, control unit
     * id, and the current time in seconds. A non-zero code or a parse error becomes
     * GET_TOKEN_FAILED.
     */
    private void handleTokenResponse(@NonNull String content){
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            if(code == 0){  //  获取token成功
                JSONObject result = jsonObject.getJSONObject("result");
                device_real_did = result.optString("did");
                mToken = result.optString("token");
                ByLog.d(TAG, "handleMiotRPC:async_get_token did:" + device_real_did);

                JSONObject param = new JSONObject();
                try {
                    // Request id in 100000..999999: Math.random() in [0, 1) is scaled to [1, 10)
                    // and multiplied by 100000, so 0.5 gives 550000.
                    param.put("id",(int)((Math.random()*9.0 + 1.0) * 100000));
                    param.put("method", "miIO.config_router");
                    JSONObject paramsJson = new JSONObject();
                    paramsJson.put("ssid",workSSID);
                    paramsJson.put("passwd", workSSIDPsw);
                    paramsJson.put("bind_key", bindKey);
                    paramsJson.put("bind_index", Long.toString(bindKeyIndex));
                    paramsJson.put("uid", BYSmartDeploy.gControlUnitId);
                    // bind_ts is in whole seconds: milliseconds divided by 1000.
                    paramsJson.put("bind_ts", System.currentTimeMillis() / 1000);
                    param.put("params", paramsJson);
                    ByLog.d(TAG, "handleMiotRPC async_rpc request method:miIO.config_router");
                    // The did must parse as a long. An empty did from optString throws
                    // NumberFormatException, which is caught below as an RPC failure.
                    MiioLocalAPI.async_rpc(mIpAddress, param.toString(), Long.parseLong(device_real_did), mToken, new MiioLocalRpcResponse() {
                        @Override
                        public void onResponse(String result) {
                            // An empty reply counts as a failed attempt, like an error code.
                            if(result == null || TextUtils.isEmpty(result)){
                                mFailureReason = "同步设备配网信息失败，获取RPC内容为空。";
                                baseHandler.sendEmptyMessage(CONNECT_RPC_FAILED);
                            }else{
                                ByLog.d(TAG, "handleMiotRPC:async_rpc" + result);
                                Message message = new Message();
                                message.obj = result;
                                message.what = ASYNC_RPC;
                                baseHandler.sendMessage(message);
                            }
                        }
                    });
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    mFailureReason = "同步设备配网信息失败。配网RPC异常，解析JSON失败。";
                    baseHandler.sendEmptyMessage(CONNECT_RPC_FAILED);
                    ByLog.d(TAG, "handleMiotRPC: CONNECT_RPC_FAILED");
                }
            } else {
                mFailureReason = "同步设备配网信息失败，获取Token异常," +
                        jsonObject.optString("message");
                ByLog.d(TAG, "handleMiotRPC GET_TOKEN_FAILED: async_get_token failed code:" + code +
                        ", fail reason:" + jsonObject.optString("message"));
                // Sends the flow back through invokeMiIotRPC, which either tries again or reports
                // this reason once attempts run out.
                baseHandler.sendEmptyMessage(GET_TOKEN_FAILED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mFailureReason = "同步设备配网信息失败，获取Token异常。解析JSON失败。";
            baseHandler.sendEmptyMessage(GET_TOKEN_FAILED);
        }
    }

    /**
     * Code 0 means the device accepted the network settings, and the flow moves to
     * CONNECT_RPC_SUCCESS. Otherwise the device's message becomes the reason and another attempt
     * follows.
     */
    private void asyncRpcResponse(@NonNull String content){
        try {
            JSONObject jsonObject = new JSONObject(content);
            int code = jsonObject.getInt("code");
            if(code == 0){  //  RPC成功
                baseHandler.sendEmptyMessage(CONNECT_RPC_SUCCESS);
                ByLog.d(TAG, "handleMiotRPC: CONNECT_RPC_SUCCESS");
            } else {
                mFailureReason = "同步设备配网信息失败，获取RPC异常,"+ jsonObject.optString("message");
                baseHandler.sendEmptyMessage(CONNECT_RPC_FAILED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mFailureReason = "同步设备配网信息失败，获取RPC异常,JSON解析失败。";
            baseHandler.sendEmptyMessage(CONNECT_RPC_FAILED);
        }
    }

    /*************************** MiIot Module **************************************/

    private void connectToWifiNetwork(){
        // Asks the connector to go back to the default network. The outcome arrives in the
        // work-network callbacks registered by setWifiConnectCallback.
        ByLog.d(TAG, "connectToWifiNetwork");
        mWifiConnect.reconnectDefaultNetwork();
    }

    /**
     * Step 5. It arms a 30-second timeout only when none is pending, so repeated polls a few
     * seconds apart share one deadline.
     */
    private void invokeMiIotDeviceList() {  //  调用获取设备列表的接口
        mMiiotStatus.setText("5、设备连接网络中...");
        mMiiotStatus.setTextColor(Color.BLACK);
        if (mMiiotStatus.getVisibility() != View.VISIBLE) {
            mMiiotStatus.setVisibility(View.VISIBLE);
        }
        if(!baseHandler.hasMessages(TIME_OUT)){
            baseHandler.sendEmptyMessageDelayed(TIME_OUT,30000);
        }
        mFailureReason = "";
        getMiIotDeviceList();   //  获取小米设备列表
    }

    /**
     * Looks for the device whose did matched the token reply. A match whose model is part of the
     * house model string succeeds; a match with another model stops with the mismatch dialog; no
     * match polls again after 4 seconds until the timeout.
     */
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean responseObj) {  //  获取了小米列表成功
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        // Removes the Wi-Fi listener, so from here on Wi-Fi events no longer post step messages.
        mWifiConnect.setOnWifiConnectListener(null);
        boolean isGetSuccess = false;
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = responseObj.getData().getMiiot_device_list();
        // Reset before the search, so a stale entry from an earlier poll cannot pass as a match.
        mChosenDeviceBean = null;
        if(list != null && list.size()>0){
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());
            for(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean dataBean:list){
                if(dataBean.getDid().equals(device_real_did)){  //  判定得到的两个did相同是才去读取该有的Model
                    // contains() is a substring test, so for a mixed model "a.b.c|@|a.b.d" a
                    // device model of either "a.b.c" or "a.b.d" matches.
                    isGetSuccess = houseDeviceTypeListBean.getModel().contains(dataBean.getModel());
                    mChosenDeviceBean = dataBean;
                    break;
                }
            }
        }

        if(isGetSuccess){
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            //  did一致且Model匹配
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
        }else {
            if(mChosenDeviceBean != null){   //  did一致但Model不匹配
                baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_FAILED);
                return;
            }
            baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE,4000);
        }
    }

    /**
     * A network exception is treated as the phone not being back on the work network.
     * CONNECT_WORK_WIFI_FAILED reconnects, and the work-network callback accepts that key to
     * resume the list; other failures poll again after 1 second.
     */
    @Override
    public void getMiIotDeviceFailed(Object reasonObj) {    //  获取小米设备列表失败
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        if(reasonObj instanceof OkHttpException){
            baseHandler.sendEmptyMessageDelayed(CONNECT_WORK_WIFI_FAILED,1000);
        }else{
            baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE,1000);
        }
    }

    /**
     * Clears the device-list timeout before handing over to getNormalMiIotList.
     */
    private void handleMiIotSuccessEvent() {    //  连接小米设备成功
        ByLog.d(TAG, "handleMiIotSuccessEvent");
        if(baseHandler.hasMessages(TIME_OUT)){
            baseHandler.removeMessages(TIME_OUT);
        }

        mMiiotStatus.setText("5、设备连接网络成功");
        mMiiotStatus.setTextColor(Color.GREEN);
        if (mMiiotStatus.getVisibility() != View.VISIBLE) {
            mMiiotStatus.setVisibility(View.VISIBLE);
        }
        getNormalMiIotList();
    }

    /*************************** Sync To Server Module **************************************/

    @Override
    protected void syncHouseDevice() {  //  同步设备到服务器（实际是替换网关）
        // Step 6, reached through SYNC_BY_SERVER: saves the replacement on the server. It keeps
        // the old gateway's house device id and sets the new device's did as real_id.
        ByLog.d(TAG, "syncHouseDevice");
        mSyncStatus.setText("6、设备信息同步到服务器中...");
        mSyncStatus.setTextColor(Color.BLACK);
        if (mSyncStatus.getVisibility() != View.VISIBLE) {
            mSyncStatus.setVisibility(View.VISIBLE);
        }
        mFailureReason = "";
        HashMap<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("project_id", project_id);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        // The house device id is a string in the bean and must parse as an int.
        paramsMap.put("house_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousedevice_id()));    //  要被替换的设备ID
        paramsMap.put("real_id", mChosenDeviceBean.getDid());   //  新设备的did
        // miIot_Did takes priority when it is set; otherwise the did from the cloud list entry is
        // sent.
        if(null == miIot_Did){
            paramsMap.put("did", mChosenDeviceBean.getDid());   //  did
        }else{
            paramsMap.put("did", miIot_Did);   //  did
        }
        // device_mac is the hotspot address stored by onWiFiConnectDeviceApSuccess.
        paramsMap.put("mac_addr", device_mac);   //  mac地址
        ByLog.d(TAG, "syncHouseDevice device_mac:" + device_mac);
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/replace/save", gson.toJson(paramsMap)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "syncHouseDevice onFailure");
                Message message = new Message();
                message.what = REPLACE_SAVE_GW_FAIL;
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncHouseDevice onSuccess");
                baseHandler.sendEmptyMessage(REPLACE_SAVE_GW_SUCCESS);
            }
        }, HttpStrResult.class));
    }

    /**
     * Takes the server's message, the exception's message or a generic text. stopTimerUI enables
     * retry, which sends SYNC_BY_SERVER again.
     */
    private void replaceSaveGwFail(Object reasonObj) { //  替换网关信息保存失败
        ByLog.d(TAG, "saveFailure");
        if (reasonObj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) reasonObj).getMsg();
        } else {
            mFailureReason = "服务端未知错误";
        }
        stopTimerUI();
        mSyncStatus.setText("6、设备信息保存失败," + mFailureReason);
        mSyncStatus.setTextColor(Color.RED);
        showFailedDialog("设备信息保存失败", mFailureReason);
    }

    private void replaceSaveGwSuccess() {  //  替换网关信息保存成功
        ByLog.d(TAG, "saveFinish");
        mSyncStatus.setText("6、设备信息保存，网关替换成功");
        mSyncStatus.setTextColor(Color.GREEN);
        // Gateway saved; the sub-devices of the same house device id come next.
        baseHandler.sendEmptyMessage(GET_SUB_DEVICE_LIST);
    }

    /*************************** SubDevice Module **************************************/

    private void getSubDeviceList() {   //  获取子设备列表
        // Step 7: lists the gateway's sub-devices. The house device id is used as house_gw_id,
        // because the replacement kept it.
        ByLog.d(TAG, "getSubDeviceList");
        if (mSyncSubDevice.getVisibility() != View.VISIBLE) {
            mSyncSubDevice.setVisibility(View.VISIBLE);
        }
        mSyncSubDevice.setText("7、注册子设备中...");
        mSyncSubDevice.setTextColor(Color.BLACK);
        mFailureReason = "";
        HashMap<String,Object> params = new HashMap<>();
        params.put("project_id",project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("house_gw_id",Integer.parseInt(houseDeviceTypeListBean.getHousedevice_id()));
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/subdevices",gson.toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getSubDeviceList onFailure");
                Message message = new Message();
                message.what = GET_SUB_DEVICE_LIST_FAIL;
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getSubDeviceList onSuccess");
                Message message = new Message();
                message.obj = responseObj;
                message.what = GET_SUB_DEVICE_LIST_SUCCESS;
                baseHandler.sendMessage(message);
            }
        }, GetSubDeviceListBean.class));
    }

    /**
     * A failure leaves both lists as they were. Retry sends GET_SUB_DEVICE_LIST again.
     */
    private void getSubDeviceListFail(Object reasonObj) {   //  子设备列表获取失败
        ByLog.w(TAG, "getSubDeviceListFail");
        if(reasonObj instanceof HttpStrResult){
            mFailureReason = ((HttpStrResult)reasonObj).getResult_message();
        }else if(reasonObj instanceof OkHttpException){
            mFailureReason = ((OkHttpException)reasonObj).getMsg();
        }else{
            mFailureReason = ",获取子设备列表失败，在服务端未知错误";
        }
        mSyncSubDevice.setText("7、注册子设备失败，"+mFailureReason);
        mSyncSubDevice.setTextColor(Color.RED);
        updateRetryBtnUI(true);
    }

    private void getSubDeviceListSuccess(Object responseObj) {  //  子设备列表获取成功
        ByLog.d(TAG, "getSubDeviceListSuccess");
        // Both lists are cleared together, so their indexes stay aligned when the list is fetched
        // again.
        mSubDeviceList.clear();
        mSubSyncStatusList.clear();
        try {
            GetSubDeviceListBean bean = (GetSubDeviceListBean) responseObj;
            if (bean.getData() != null && bean.getData().getDevice_list() != null && bean.getData().getDevice_list().size() > 0) {
                mSubDeviceList.addAll(bean.getData().getDevice_list());
                for (int i = 0; i < mSubDeviceList.size(); i++) {
                    mSubSyncStatusList.add(0);  //  初始化子设备的网关同步状态列表
                }
            }
        } catch (Exception e) {
            // Any exception while reading the response leaves the lists empty, which leads to the
            // no-sub-device path below.
            e.printStackTrace();
        }
        if (mSubDeviceList.size() > 0) {  //  如果列表里有数据，则处理开始单个子设备的网关同步
            mCurrentSubDeviceIndex = 0;
            baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
        } else {
            mSyncSubDevice.setText("7、没有子设备，跳过子设备注册");
            mSyncSubDevice.setTextColor(Color.GREEN);
            // With nothing to register the task counts as done, and the activity closes with
            // RESULT_OK after 1.5 seconds.
            baseHandler.sendEmptyMessageDelayed(FINISH_SUCCESS,1500);   //  完成任务
        }
    }

    /**
     * Registers the sub-device at mCurrentSubDeviceIndex through startrcujoin. Its result sets
     * that device's status entry, and handleNextStep picks the next index.
     */
    private void syncSubDevice() {  //  同步子设备到云端
        ByLog.d(TAG, "syncSubDevice mCurrentSubDeviceIndex:" + mCurrentSubDeviceIndex);
        HashMap<String,Object> map = new HashMap<>();
        map.put("project_id",project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);

        GetSubDeviceListBean.DataBean.DeviceListBean bean = mSubDeviceList.get(mCurrentSubDeviceIndex);
        // A null entry is skipped with its status left at 0, so it counts neither as synced nor as
        // failed.
        if (bean == null) {
            handleNextStep();
            return;
        }
        int deviceId = bean.getHouse_device_id();
        int typeId = bean.getHouse_type_device_id();
        map.put("house_device_id", deviceId);
        map.put("house_type_device_id", typeId);

        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/replace/startrcujoin",gson.toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "syncSubDevice onFailure");
                baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE_FAIL);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncSubDevice onSuccess");
                baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE_SUCCESS);
            }
        }, StartRcuJoinBean.class));
    }

    private void syncSubDeviceFail() {
        ByLog.w(TAG, "syncSubDeviceFail");
        mSubSyncStatusList.set(mCurrentSubDeviceIndex,2);  //  子设备同步状态改为失败
        handleNextStep();
    }

    private void syncSubDeviceSuccess() {
        ByLog.d(TAG, "syncSubDeviceSuccess");
        mSubSyncStatusList.set(mCurrentSubDeviceIndex,1);  //  子设备同步状态改为成功
        handleNextStep();
    }

    /**
     * Counts status entries equal to statusVal, returning 0 for a null list. The Integer entries
     * are unboxed for the comparison.
     */
    private int getSubDevicesStatusCount(int statusVal) {    //  获取指定同步状态的子设备数量
        if (mSubSyncStatusList == null) {
            return 0;
        }
        int count = 0;
        for (Integer status : mSubSyncStatusList) {
            if (status == statusVal) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns -1 for a start outside the list or when no failed entry follows. With [1, 2, 1] it
     * gives 1 from 0 and -1 from 2.
     */
    public int getNextIndex(int startIndex){    //  获取从 startIndex 开始的第一个同步失败的子设备下标，只获取一个
        int index = -1;
        if(startIndex < 0 || startIndex >= mSubSyncStatusList.size()){
            return index;
        }
        for (int i = startIndex; i < mSubSyncStatusList.size(); i++) {
            if(mSubSyncStatusList.get(i) == 2){
                index = i;
                break;
            }
        }
        ByLog.d(TAG, "getNextIndex index:" + index);
        return index;
    }

    /**
     * Ends one pass over the sub-devices. Example with three devices ending [1, 2, 1]: the first
     * call starts a retry pass at index 1. If that fails again, the second call waits 2 seconds
     * and tries index 1 once more. A third failure shows 2/3 in red, enables retry and leaves
     * mCurrentKey at SYNC_SUB_DEVICE with index 1.
     */
    private void finishSyncSubDevice() {    //   结束同步子设备信息
        int successCount = getSubDevicesStatusCount(1);   //  成功数量
        ByLog.d(TAG, "finishSyncSubDevice successCount:" + successCount);
        if (successCount == mSubDeviceList.size()) {   //  没有失败的
            mSyncSubDevice.setText("7、注册子设备完成");
            mSyncSubDevice.setTextColor(Color.GREEN);
            baseHandler.sendEmptyMessageDelayed(FINISH_SUCCESS,1500);   //  完成任务
        } else {
            if (mIsRetry) {    //  是否已自动重试过
                ByLog.d(TAG, "finishSyncSubDevice mIsUsingAdditionalRetry:" + mIsUsingAdditionalRetry);
                if (!mIsUsingAdditionalRetry) {    //  看追加重试是否使用过；没有使用过，则开始追加同步，否则结束
                    mIsUsingAdditionalRetry = true;
                    mCurrentSubDeviceIndex = getNextIndex(0);
                    ByLog.d(TAG, "finishSyncSubDevice mCurrentSubDeviceIndex:" + mCurrentSubDeviceIndex);
                    // Set so that retryConnectingDevice and onBackPrevious treat the flow as being
                    // in sub-device sync.
                    mCurrentKey = SYNC_SUB_DEVICE;
                    baseHandler.sendEmptyMessageDelayed(SYNC_SUB_DEVICE, 2000);    //  延缓2秒再开始
                } else {  //  有使用过还无法成功，则终止
                    mSyncSubDevice.setText("7、注册子设备部分失败，进度" + successCount + "/" + mSubDeviceList.size());
                    mSyncSubDevice.setTextColor(Color.RED);
                    updateRetryBtnUI(true);
                    mCurrentSubDeviceIndex = getNextIndex(0);   //  更新为第一个失败的下标，供重试使用
                    ByLog.d(TAG, "finishSyncSubDevice mCurrentSubDeviceIndex:" + mCurrentSubDeviceIndex);
                    mCurrentKey = SYNC_SUB_DEVICE;
                }
            } else {    //  还没有重试过
                // The first retry resends SYNC_SUB_DEVICE from the first failed index. With
                // mIsRetry set, handleNextStep then jumps from failed device to failed device.
                mIsRetry = true;
                // If no entry has status 2, the index is left as it was before SYNC_SUB_DEVICE is
                // sent.
                int firstFailedIndex = getNextIndex(0);
                if (firstFailedIndex >= 0) {
                    mCurrentSubDeviceIndex = firstFailedIndex;
                }
                baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
            }
        }
    }


    /*************************** Set Wifi Conn Functional Module **************************************/

    private void setWifiConnectCallback(){
        // Each callback turns a connector event into a step message. A successful hotspot join
        // also stores the device's MAC for the later saves.
        ByLog.d(TAG, "setWifiConnectCallback");
        mWifiConnect.setOnWifiConnectListener(new OnWifiDeviceConnectListener() {
            @Override
            public void onWiFiConnectDeviceApFailed() {
                ByLog.d(TAG, "onWiFiConnectDeviceApFailed");
                baseHandler.sendEmptyMessage(CONNECT_DEVICE_AP_FAILED);
            }

            @Override
            public void onWiFiConnectDeviceApSuccess(String macAddress) {
                ByLog.d(TAG, "onWiFiConnectDeviceApSuccess Bssid:" + macAddress);
                device_mac = macAddress;
                baseHandler.sendEmptyMessage(CONNECT_DEVICE_AP_SUCCESS);
            }

            @Override
            public void onWiFiConnectWorkApFailed() {
                ByLog.d(TAG, "onWiFiConnectWorkApFailed");
                baseHandler.sendEmptyMessage(CONNECT_WORK_WIFI_FAILED);
            }

            @Override
            public void onWiFiConnectWorkApSuccess() {
                // Getting back onto the work network is acted on only after the RPC succeeded, or
                // after a reconnect requested by getMiIotDeviceFailed. At any other step it is
                // ignored, so it cannot skip ahead; the device-list request follows 3 seconds
                // later.
                ByLog.d(TAG, "onWiFiConnectWorkApSuccess mCurrentKey:" + mCurrentKey);
                if(CONNECT_RPC_SUCCESS == mCurrentKey || CONNECT_WORK_WIFI_FAILED == mCurrentKey){   //  RPC调用成功时，回去接后面的步骤
                    ByLog.d(TAG, "onWiFiConnectWorkApSuccess to get miot device list");
                    mCurrentKey = CONNECT_WORK_WIFI_SUCCESS;
                    baseHandler.sendEmptyMessageDelayed(mCurrentKey,3000);  //  延缓3S处理
                }
            }
        });
    }

    /***************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        if(requestCode == 10089){    //  检测到用户选择了另一个WIFI，需要重连接
            // Clears the timeout flag and builds a new connector with the chosen credentials. The
            // flow restarts at the scan, skipping the delete and bind-key steps already done.
            mIsTimeOut = false;
            initWifi(); //  获取最新的SSID
            mWifiConnect.clearData();
            mWifiConnect = new WifiDeviceQuickConnect(workSSID,workSSIDPsw);
            setWifiConnectCallback();   //  重新设置WIFI监听
            mMiiotStatus.setVisibility(View.INVISIBLE);
            mRpcStatus.setVisibility(View.INVISIBLE);
            startConnecting();  //  连接到新的WIFI
        } else if (requestCode == 1314) {
            // Back from the location settings: the location check runs again.
            checkPermission();
        } else if (requestCode == 10088 || requestCode == 204) {    //  直接在WLAN设置页修改WIFI开关的
            // Back from the Wi-Fi or app settings. With Wi-Fi on, the scan starts if permissions
            // are now granted, otherwise the checks repeat; with Wi-Fi off, the activity closes.
            boolean isWifiEnabled = ByWiFiManager.getInstance().isWifiEnabled();
            if (isWifiEnabled) {
                if (AndPermission.hasPermissions(this, Constants.WIFI_SCAN_PERMISSION)) {
                    startConnecting();
                } else {
                    checkPermission();
                }
            } else {
                MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                baseHandler.sendEmptyMessageDelayed(FINISH_FAIL,1500);
            }
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // Cleared so that a FINISH_FAIL posted below is not dropped after a timeout.
        mIsTimeOut = false;
        // An enabled retry button means the flow is halted, so leaving needs no confirmation,
        // except when sub-devices are only partly synced.
        if(mBtnRetry.isEnabled()){
            if(mCurrentKey == SYNC_SUB_DEVICE){ //  如果当前是注册子设备，则需要提示：手动删除已注册但是失败的设备
                showSubDeviceFailedDialog();
            }else{
                baseHandler.sendEmptyMessage(FINISH_FAIL);
            }
        }else{  //  退出同步设备需要提示；用户选择了确定退出才会完结任务
            // A running flow asks first. Confirming calls onQuitMaterialAlert, which closes the
            // activity.
            quitMaterialAlert(ChangeWifiGatewayActivity.this,"终止更换设备","正在更换设备中，如果结束任务，关联设备需手动【重置】后单独添加");
        }
    }

    /**
     * Confirming closes with result 1, since failed entries exist. Choosing retry sends
     * SYNC_SUB_DEVICE again at the first failed index stored by finishSyncSubDevice.
     */
    private void showSubDeviceFailedDialog(){   //  子设备注册失败提示
        ByLog.d(TAG, "showSubDeviceFailedDialog");
        if(mQuitDialog != null){    //  如果已存在就关闭旧弹框
            mQuitDialog.cancel();
            mQuitDialog = null;
        }
        StringBuilder tip = new StringBuilder();
        tip.append("更换网关成功，部分子设备注册失败（失败：" + getSubDevicesStatusCount(2) + "）;" +
                "如结束任务，失败设备需手动【重置】后单独添加");
        mQuitDialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content(tip)
                .positiveText("确定结束").negativeText("重试")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@androidx.annotation.NonNull MaterialDialog dialog, @androidx.annotation.NonNull DialogAction which) {  //  正面按钮停止并结束任务
                        baseHandler.sendEmptyMessage(FINISH_FAIL);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@androidx.annotation.NonNull MaterialDialog dialog, @androidx.annotation.NonNull DialogAction which) {  //  重试同步失败的设备
                        updateRetryBtnUI(false);
                        baseHandler.sendEmptyMessage(SYNC_SUB_DEVICE);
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

    @Override
    public void onQuitMaterialAlert() { //  确认要退出注册子设备的了，则直接调用结束界面
        baseHandler.sendEmptyMessage(FINISH_FAIL);
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Clears scanner and connector, then removes every pending handler message, so no queued
        // step runs after destruction.
        mWifiScanner.clearData();
        mWifiConnect.clearData();
        baseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Central dispatcher: the scanner, connector, RPC and HTTP callbacks reach the step methods
     * only through the messages handled here.
     */
    @Override
    public void onHandleCustomMessage(Message message) {
        // Once FINISH_FAIL has run, nothing more is handled.
        if(mIsQuiting){
            return;
        }
        ByLog.d(TAG, "onHandleCustomMessage message.what:" + message.what + ", mIsTimeOut:" + mIsTimeOut);
        // TIME_OUT is not stored, so handleTimeOut still sees the stalled step. Other codes are
        // stored even when the timeout check below drops them, so retry resumes from the latest
        // one.
        if(message.what != TIME_OUT){
            mCurrentKey = message.what;
        }
        // After a timeout, every step message is ignored until retryConnectingDevice,
        // onBackPrevious or a new Wi-Fi preset (10089) clears mIsTimeOut. Late network, RPC or
        // Wi-Fi callbacks therefore cannot move the flow on.
        if(mIsTimeOut){
            return;
        }
        switch (message.what) {
            case DELETE_OLD_GW:    //  删除旧网关
                deleteOldGw();
                break;
            case DELETE_OLD_GW_SUCCESS:
                deleteOldGwSuccess(message.obj);
                break;
            case DELETE_OLD_GW_FAIL:
                deleteOldGwFail(message.obj);
                break;
            case GET_BIND_KEY:
                getBindKey();
                break;
            case GET_BIND_KEY_SUCCESS:
                // The bind key is ready; Wi-Fi work starts with the location and permission
                // checks.
                baseHandler.sendEmptyMessage(CHECK_WIFI_PERMISSION);
                break;
            case GET_BIND_KEY_FAIL:
                getBindKeyFail(message.obj);
                break;
            case CHECK_WIFI_PERMISSION:
                checkPermission();
                break;
            case CHECK_WIFI_PERMISSION_FAIL:    //  权限检查失败
                MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                baseHandler.sendEmptyMessageDelayed(FINISH_FAIL,1500);
                break;
            case SCAN_AP_LIST:
                scanDeviceAP();
                break;
            case FIND_DEVICE_AP_FAIL:
                scanDeviceApFailed();
                break;
            case FIND_DEVICE_AP_SUCCESS:
                mApStatus.setText("2、发现设备成功");
                mApStatus.setTextColor(Color.GREEN);
                baseHandler.sendEmptyMessage(CONNECT_DEVICE_AP);
                break;
            case CONNECT_DEVICE_AP: //  去连接设备热点
            case CONNECT_DEVICE_AP_FAILED:  //  连接设备热点失败
                connectToDeviceAP();
                break;
            case CONNECT_DEVICE_AP_SUCCESS: //  连接设备热点成功
                connectDeviceApSuccess();
                break;
            case GET_MI_RPC:    //  开始调用 PRC
                invokeMiIotRPC();
                break;
            case GET_TOKEN_SUCCESS:
                handleTokenResponse((String)message.obj);
                break;
            case ASYNC_RPC: //  获取PRC回调数据成功; 同步设备配网信息中
                asyncRpcResponse((String)message.obj);
                break;
            case GET_TOKEN_FAILED:
            case CONNECT_RPC_FAILED:
                // Each failure costs one attempt inside invokeMiIotRPC, and attempts are spaced 1
                // second apart.
                baseHandler.sendEmptyMessageDelayed(GET_MI_RPC,1000);   //  延缓1秒处理
                break;
            case CONNECT_RPC_SUCCESS:
                mRpcStatus.setText("4、同步设备配网信息成功");
                mRpcStatus.setTextColor(Color.GREEN);
                mRpcStatus.setVisibility(View.VISIBLE);
                ByLog.d(TAG, "try to reconnect to default wifi");
                connectToWifiNetwork();
                break;
            case CONNECT_WORK_WIFI_SUCCESS:
                invokeMiIotDeviceList();    //  获取设备列表
                break;
            case CONNECT_WORK_WIFI_FAILED:
                ByLog.d(TAG, "retry to connect back default network");
                connectToWifiNetwork();
                break;
            case GET_MI_IOT_DEVICE: //  重新获取设备列表
                invokeMiIotDeviceList();
                break;
            case GET_MI_IOT_DEVICE_FAILED: //  did一致但Model不匹配
                showErrModelDeviceInfo();
                break;
            case GET_MI_IOT_DEVICE_SUCCESS: //  did一致且Model匹配
                handleMiIotSuccessEvent();
                break;
            case SYNC_BY_SERVER: //  同步设备到服务器
                syncHouseDevice();
                break;
            case TIME_OUT:
                handleTimeOut();
                break;
            case REPLACE_SAVE_GW_SUCCESS:
                replaceSaveGwSuccess();
                break;
            case REPLACE_SAVE_GW_FAIL:
                replaceSaveGwFail(message.obj);
                break;
            case GET_SUB_DEVICE_LIST:
                getSubDeviceList();
                break;
            case GET_SUB_DEVICE_LIST_SUCCESS:
                getSubDeviceListSuccess(message.obj);
                break;
            case GET_SUB_DEVICE_LIST_FAIL:
                getSubDeviceListFail(message.obj);
                break;
            case SYNC_SUB_DEVICE:
                syncSubDevice();
                break;
            case SYNC_SUB_DEVICE_SUCCESS:
                syncSubDeviceSuccess();
                break;
            case SYNC_SUB_DEVICE_FAIL:
                syncSubDeviceFail();
                break;
            // Handles REPLACE_SAVE_SUB_DEVICE through replaceSubDeviceInByServer, whose results
            // set the status list the same way as the startrcujoin results.
            case REPLACE_SAVE_SUB_DEVICE:   //  将子设备在服务器里替换网关
                replaceSubDeviceInByServer();
                break;
            case REPLACE_SAVE_SUB_DEVICE_SUCCESS:
                replaceSubDeviceInByServerSuccess();
                break;
            case REPLACE_SAVE_SUB_DEVICE_FAIL:
                replaceSubDeviceInByServerFail();
                break;
            // The quitting flag goes first so no later message runs. The result is 1 if any
            // sub-device failed, otherwise 0, the value of RESULT_CANCELED.
            case FINISH_FAIL:
                mIsQuiting = true;
                if(getSubDevicesStatusCount(2) > 0){
                    setResult(1);   //  部分子设备同步失败，传递非0
                }else{
                    setResult(0);   //  没有子设备同步失败
                }
                finish();
                break;
            case FINISH_SUCCESS:
                // Sent only after all listed sub-devices registered or when there were none, so
                // RESULT_OK means the whole replacement finished.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Saves one sub-device through the replace endpoint. Its own house device id is sent as both
     * house_device_id and real_id, together with miIot_Did and the stored MAC.
     */
    private void replaceSubDeviceInByServer() {  //  将子设备在服务器里替换网关
        GetSubDeviceListBean.DataBean.DeviceListBean bean = mSubDeviceList.get(mCurrentSubDeviceIndex);

        HashMap<String,Object> params = new HashMap<>();
        params.put("project_id",project_id);
        params.put("house_id",BYSmartDeploy.gHouseId);
        params.put("house_device_id", bean.getHouse_device_id());   //  要被替换的设备ID
        params.put("real_id", bean.getHouse_device_id());
        params.put("did", miIot_Did);
        params.put("mac_addr", device_mac);   //  mac地址
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/replace/save", gson.toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "replaceSubDeviceInByServer onFailure");
                baseHandler.sendEmptyMessage(REPLACE_SAVE_SUB_DEVICE_FAIL);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "replaceSubDeviceInByServer onSuccess");
                baseHandler.sendEmptyMessage(REPLACE_SAVE_SUB_DEVICE_SUCCESS);
            }
        }, HttpStrResult.class));
    }

    /**
     * Marks the current index as failed and continues the loop, exactly like syncSubDeviceFail.
     */
    private void replaceSubDeviceInByServerFail() {
        ByLog.w(TAG, "replaceSubDeviceInByServerFail");
        mSubSyncStatusList.set(mCurrentSubDeviceIndex,2);  //  子设备同步状态改为失败
        handleNextStep();
    }

    /**
     * Marks the current index as synced and continues the loop, exactly like syncSubDeviceSuccess.
     */
    private void replaceSubDeviceInByServerSuccess() {
        ByLog.d(TAG, "replaceSubDeviceInByServerSuccess");
        mSubSyncStatusList.set(mCurrentSubDeviceIndex,1);  //  子设备同步状态改为成功
        handleNextStep();
    }
}
