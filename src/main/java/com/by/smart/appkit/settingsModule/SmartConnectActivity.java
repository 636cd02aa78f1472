/*
 * Walks the user through handing home Wi-Fi credentials to a device over the device's own access
 * point. Shortly after start it checks that location is on and that the runtime Wi-Fi scan
 * permissions are granted. The user then picks the device AP and the work network from filtered
 * scan lists. Pressing connect joins the device AP, polls until the gateway address is non-zero,
 * then, on a worker thread, fetches the device token and sends a miIO.config_router RPC carrying
 * the work SSID and password. Each step is a message posted to a weak-referenced Handler, which
 * records the key it handles in mCurrentKey; back navigation reads that key to decide whether to
 * drop the device AP network on Android Q and later.
 */
package com.by.smart.appkit.settingsModule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.WifiModule.ByWiFiManager;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.WiFiListPopup;
import com.xiaomi.miio.MiioLocalAPI;
import com.xiaomi.miio.MiioLocalRpcResponse;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartConnectActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "SmartConnectActivity";
    /**
     * Sent unchanged as the "bindkey" field of the config_router params built in testCallMiioApi.
     */
    private static final String BIND_KEY = "YOUR_BIND_KEY";
    /**
     * Parsed with Integer.parseInt and sent as the "uid" field of the config_router params.
     */
    private static final String CONTROL_UNIT = "0000000000";

    /**
     * One counter serves both AP joining (connectDeviceAp stops at 3) and gateway polling
     * (connectAPNetwork stops at 5), so attempts spent joining reduce the gateway retries that
     * remain; it is reset to 0 when either limit is hit or a gateway address is found.
     */
    private int mTryApTimes = 0;//尝试连接AP次数
    @BindView(R.id.et_device_ssid)
    EditText apssid;
    @BindView(R.id.et_work_ssid)
    EditText workssid;
    @BindView(R.id.et_work_pwd)
    EditText workpwd;
    @BindView(R.id.connect_btn)
    Button connect_btn;
    @BindView(R.id.ll_choose_ap)
    LinearLayout mLlChooseAp;
    @BindView(R.id.ll_work_wifi)
    LinearLayout mLlWorkWifi;

    private ByWiFiManager mByWifiManager;

    /**
     * Set once the screen is leaving, so the Q network callback stops restarting the connection
     * loop.
     */
    private boolean mIsQuiting = false;

    /**
     * Ordinals double as Message.what values: senders use ordinal() and MyHandler indexes values()
     * with msg.what, so every posted what must be an ordinal of this enum; MAX has no case and is
     * ignored.
     */
    private enum handler_key {
        GET_RPC_SUCCESS,
        GET_RPC_FAIL,

        CONNECT_DEVICE_AP,

        CHECK_WIFI_PERMISSION,
        CHECK_WIFI_PERMISSION_FAIL,
        MAX
    }

    /**
     * Holds the last key handled by MyHandler, or CONNECT_DEVICE_AP when a Q connection request
     * starts; onBackPrevious reads it.
     */
    private handler_key mCurrentKey = handler_key.CHECK_WIFI_PERMISSION;

    /**
     * Static handler with a weak reference, so delayed retries still queued do not keep a finished
     * activity alive.
     */
    private final MyHandler baseHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_connect);
        ButterKnife.bind(this);
        setActionBar(true, true, "WIFI类设备接入");

        initData();
        initEvent();
        //检测定位权限
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_WIFI_PERMISSION.ordinal(), 300);
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        mIsQuiting = true;
        // The network callback is registered only on Q and later in initEvent, so it is cleared
        // under the same condition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mByWifiManager.setOnWifiNetworkCallback(null);
        }
        super.onDestroy();
    }

    /**
     * Location services must be on before runtime permissions are requested; when they are off,
     * the Settings button returns here through request code 1314, so the user loops until location
     * is on or cancels.
     */
    private void checkPermission() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and the network provider are checked, so location in either mode counts as
        // on here.
        boolean providerEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (providerEnabled) {
            startLocationUpdates();//检测wifi权限
        } else {
            new AlertDialog.Builder(this).setTitle("定位服务未开启")
                    .setMessage("请开启定位服务以使用此功能。")
                    .setPositiveButton("设置", (dialogInterface, i) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1314))
                    .setNegativeButton("取消", (dialogInterface, i) -> {
                        // Cancelling ends the screen because scanning cannot work without
                        // location.
                        dialogInterface.dismiss();
                        MyToastUtils.showToast("未开启定位服务权限，返回上一级界面！");
                        finish();
                    }).show();
        }
    }

    /**
     * Requests Constants.WIFI_SCAN_PERMISSION; the rationale callback executes at once, so the
     * request continues without an explanation screen.
     */
    private void startLocationUpdates() {
        AndPermission.with(this)
                .runtime()
                .permission(Constants.WIFI_SCAN_PERMISSION)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                        executor.execute();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ByLog.d(TAG, "onGranted");
                        // After the grant, Wi-Fi must also be on; if enabling it in code returns
                        // false, Q and later send the user to Wi-Fi settings (result 10088), while
                        // older versions fail and finish through CHECK_WIFI_PERMISSION_FAIL.
                        boolean isWifiEnabled = mByWifiManager.isWifiEnabled();
                        ByLog.d(TAG, "startLocationUpdates isWifiEnabled:" + isWifiEnabled);
                        if (!isWifiEnabled) {
                            boolean isEnabled = mByWifiManager.setWifiEnabled(true);
                            ByLog.d(TAG, "startLocationUpdates isEnabled:" + isEnabled);
                            if (!isEnabled) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ByLog.d(TAG, "to wifi setting");
                                    Intent panelIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    startActivityForResult(panelIntent, 10088);
                                } else {
                                    ByLog.d(TAG, "to finish");
                                    baseHandler.sendEmptyMessage(handler_key.CHECK_WIFI_PERMISSION_FAIL.ordinal());
                                }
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
                        // 这里的permissions就是被拒绝的权限列表。
                        if (AndPermission.hasAlwaysDeniedPermission(SmartConnectActivity.this, permissions)) {
                            // 这些权限被用户总是拒绝。
                            showSettingDialog(SmartConnectActivity.this, permissions);
                        } else {
                            baseHandler.sendEmptyMessage(handler_key.CHECK_WIFI_PERMISSION_FAIL.ordinal());
                        }
                    }
                })
                .start();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);
        // 204 (app permission settings) and 10088 (Wi-Fi settings) share one check: Wi-Fi off
        // finishes the screen, and permissions still missing restart from checkPermission.
        switch (requestCode) {
            case 204:
            case 10088: {
                ByWiFiManager byWiFiManager = ByWiFiManager.getInstance();
                if (byWiFiManager.isWifiEnabled()) {
                    //获取定位、WIFI权限
                    if (AndPermission.hasPermissions(this, Constants.WIFI_SCAN_PERMISSION)) {
                        MyToastUtils.showToast("可进行WIFI配网！");
                    } else {
                        checkPermission();
                    }
                } else {
                    MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                    mIsQuiting = true;
                    finish();
                }
            }
            break;
            // 1314 comes from the location-source settings. Running checkPermission again shows
            // the dialog again if location is still off.
            case 1314:
                checkPermission();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        mIsQuiting = true;
        // Clearing every queued message stops a delayed AP retry or RPC result from firing after
        // finish.
        baseHandler.removeCallbacksAndMessages(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The device AP network is only requested once connectDeviceAp or the RPC stage has
            // run, so only those keys trigger its removal.
            if (mCurrentKey == handler_key.CONNECT_DEVICE_AP || mCurrentKey == handler_key.GET_RPC_FAIL
                    || mCurrentKey == handler_key.GET_RPC_SUCCESS) {
                mByWifiManager.removeDeviceApNetwork();
            }
        }

        finish();
    }

    private void initData() {
        mByWifiManager = ByWiFiManager.getInstance();
    }

    private void initEvent() {
        // Both SSIDs are required; an empty password only shows a warning and the connect still
        // proceeds. The progress dialog opened here is dismissed only by a failure or success path
        // later in the flow.
        connect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取当前需要连接的wifi名字
                String apssidStr = apssid.getText().toString();
                if (apssidStr.isEmpty()) {
                    MyToastUtils.showToast("请选择设备发射WIFI");
                    return;
                }
                String workssidStr = workssid.getText().toString();
                if (workssidStr.isEmpty()) {
                    MyToastUtils.showToast("请选择设备工作WIFI");
                    return;
                }
                String workpwdStr = workpwd.getText().toString();
                if (workpwdStr.isEmpty()) {
                    MyToastUtils.showToast("请确认设备工作WIFI密码是否为空！");
                }

                ProgressUtil.showProgressDialog(SmartConnectActivity.this, "快连中");
                connectAPNetwork();
            }
        });

        mLlChooseAp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(apssid);
                // The row stays disabled for one second so repeated taps cannot open several
                // popups at once.
                mLlChooseAp.setEnabled(false);
                mLlChooseAp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLlChooseAp.setEnabled(true);
                    }
                }, 1000);
            }
        });

        mLlWorkWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(workssid);
                mLlWorkWifi.setEnabled(false);
                mLlWorkWifi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLlWorkWifi.setEnabled(true);
                    }
                }, 1000);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later, connectWifi reports back here; both outcomes re-enter
            // connectAPNetwork, which either proceeds when the SSID matches or spends another
            // attempt in connectDeviceAp, so the loop ends at the retry limit.
            mByWifiManager.setOnWifiNetworkCallback(new ByWiFiManager.OnWifiNetworkCallback() {
                @Override
                public void onAvailable(final Network network) {
                    if (mIsQuiting) return;//正在退出不再进行wifi连接
                    connectAPNetwork();
                }

                @Override
                public void onUnavailable() {
                    if (mIsQuiting) return;//正在退出不再进行wifi连接
                    connectAPNetwork();
                }
            });
        }
    }

    private void connectAPNetwork() {
        ByLog.d(TAG, "connectAPNetwork");
        String currentSsid = mByWifiManager.getCurrentWifiSSID();
        //获取当前需要连接的wifi名字
        String apssidStr = apssid.getText().toString();

        if (currentSsid.equals(apssidStr)) {//已匹配WIFI
            //获取gateway的ip是否正常，有些时候arp获取的ip是0.0.0.0
            String gatewayIp = mByWifiManager.getGatewayIp();
            if (gatewayIp.equals("0.0.0.0")) {
                if (mTryApTimes >= 5) {//尝试获取
                    ProgressUtil.dismissProgressDialog();
                    showFailInfo("1、获取设备IP异常  \n 2、请重置后再试！");
                    mTryApTimes = 0;
                } else {
                    ByLog.d(TAG, "connectAPNetwork to mac incorrect mTryApTimes:" + mTryApTimes);
                    mTryApTimes++;
                    baseHandler.sendEmptyMessageDelayed(handler_key.CONNECT_DEVICE_AP.ordinal(), 2500);
                }
            } else {//能成功获取
                ByLog.d(TAG, "connectAPNetwork to dealWithConnect apssidStr:" + apssidStr);
                mTryApTimes = 0;
                // A usable gateway address means the phone is on the device's network and the
                // device can be reached, so the RPC stage starts.
                dealWithConnected();
            }


        } else connectDeviceAp(apssidStr);
    }

    /**
     * Gives three attempts: calls with the counter at 0, 1 and 2 try again, and the fourth call
     * fails. On Q and later no timer is set and the callback drives the next check. Older versions
     * disconnect, join with an empty password and recheck after 1.5 s.
     */
    private void connectDeviceAp(String apssidStr) {
        if (mTryApTimes >= 3) {
            ProgressUtil.dismissProgressDialog();
            showFailInfo("1、连接设备发射WIFI失败 \n 2、请检查设备wifi是否正确");
            mTryApTimes = 0;
        } else {
            mTryApTimes++;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mCurrentKey = handler_key.CONNECT_DEVICE_AP;
                mByWifiManager.connectWifi(apssidStr, null);
            } else {
                mByWifiManager.disconnectWifi();
                ByLog.d(TAG, "connectAPNetwork try to connect AP:" + apssidStr + " mTryApTimes:" + mTryApTimes);
                mByWifiManager.connect(apssidStr, "");
                baseHandler.sendEmptyMessageDelayed(handler_key.CONNECT_DEVICE_AP.ordinal(), 1500);
            }
        }
    }

    private void dealWithConnected() {
        // The token and RPC calls run off the main thread, which prepares a Looper first; results
        // return to the UI only as messages to baseHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                testCallMiioApi();
            }
        }).start();


    }

    /**
     * Keeps entries with a non-empty SSID in the 2.4 GHz band and removes duplicate SSIDs. A later
     * duplicate replaces the earlier one but keeps the first one's position. Example: [A@2412,
     * B@5180, A@2437, empty@2462] becomes [A@2437]. The list passed in is rewritten and returned.
     */
    private List<ScanResult> filterScanResult(final List<ScanResult> scanResults) {
        // 只保留2.4GHz且SSID非空的WiFi，同名SSID去重
        final Map<String, ScanResult> scanResultsMap = new LinkedHashMap<>(scanResults.size());
        for (final ScanResult scanResult : scanResults) {
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue;
            }

            if (!is24GHz(scanResult.frequency)) {
                continue;
            }

            scanResultsMap.put(scanResult.SSID, scanResult);
        }

        scanResults.clear();
        scanResults.addAll(scanResultsMap.values());

        return scanResults;
    }

    private boolean is24GHz(final int frequency) {
        // Bounds are exclusive: channel 1 at 2412 passes, 5180 fails.
        return frequency > 2400 && frequency < 2500;
    }

    private void showPopup(final EditText editText) {
        // 触发wifi检测
        mByWifiManager.startScan();

        // Lists whatever getScanResults returns at this moment; startScan only requests a new
        // scan.
        List<ScanResult> scanResults = filterScanResult(mByWifiManager.getScanResults());

        if (scanResults == null || scanResults.size() == 0) {
            MyToastUtils.showToast("未搜索到附近WIFI");
            return;
        }

        // The field's current text is given to the popup, and a tap writes the chosen SSID back
        // into the same field.
        String currentItem = editText.getText().toString();

        try {
            WiFiListPopup popup = new WiFiListPopup(this, currentItem);
            popup.freshWifiList(scanResults);
            popup.setWifiOnClickListener(new WiFiListPopup.WifiOnClickListener() {
                @Override
                public void onWifiClick(final String wifiSSID) {
                    // 点击一个选择WiFi
                    editText.setText(wifiSSID);
                }
            });
            popup.showPopupWindow();
        } catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showToast("请稍后再试");
        }
    }

    /**
     * Runs on the thread that built the activity, so RPC callbacks posted from the worker thread
     * reach the UI here.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SmartConnectActivity> mActivity;

        private MyHandler(SmartConnectActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SmartConnectActivity thisActivity = mActivity.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (thisActivity == null) return;

            handler_key[] values = handler_key.values();
            handler_key currentKey = values[msg.what];
            // The key is recorded before dispatch, so onBackPrevious sees the latest step even
            // when that step failed.
            thisActivity.mCurrentKey = currentKey;
            switch (currentKey) {
                case CHECK_WIFI_PERMISSION: {
                    thisActivity.checkPermission();
                }
                break;
                case CHECK_WIFI_PERMISSION_FAIL: {
                    MyToastUtils.showCustomToast("请开启WLAN权限!", 3, 2, 1);
                    thisActivity.finish();
                }
                break;
                case CONNECT_DEVICE_AP: {
                    thisActivity.connectAPNetwork();
                }
                break;
                case GET_RPC_FAIL: {
                    ProgressUtil.dismissProgressDialog();
                    // GET_RPC_FAIL senders must put a String reason in msg.obj.
                    thisActivity.showFailInfo((String) msg.obj);
                }
                break;
                case GET_RPC_SUCCESS: {
                    ProgressUtil.dismissProgressDialog();
                    thisActivity.showSuccessAlert();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * The dialog cannot be cancelled or closed by touching outside; only llSure closes it, and the
     * screen stays open so the user can press connect again.
     */
    private void showFailInfo(String failReason) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        View view = getLayoutInflater().inflate(R.layout.alert_success_quit, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout llSure = (LinearLayout) view.findViewById(R.id.llSure);
        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvReason = view.findViewById(R.id.tv_Reason);
        if (failReason != null) {
            ByLog.d(TAG, "showFailInfo failReason:" + failReason);
        }
        tvReason.setText(failReason);
        dialog.show();
    }

    private void showSuccessAlert() {
        ByLog.d(TAG, "showSuccessAlert");
        // Confirming calls onBackPrevious, which on Q and later removes the device AP network,
        // since the current key is GET_RPC_SUCCESS, and then finishes.
        noIDAlert(this, "设备配网成功！", "确定", new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPrevious();
            }
        });
    }

    /**
     * The Settings button opens the app permission page with request code 204, which
     * onActivityResult checks again; Cancel finishes the screen.
     */
    public void showSettingDialog(Context context, List<String> permissions) {
        final String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        new AlertDialog.Builder(context).setCancelable(false).setTitle("申请权限")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Go to Settings page.
                        AndPermission.with(SmartConnectActivity.this).runtime()
                                .setting()
                                .start(204);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyToastUtils.showToast("未获取位置、WIFI权限，无法开启此功能！");
                        finish();
                    }
                }).show();
    }


    /**
     * Queries the gateway address, which is the device while the phone is on its AP. A reply with
     * code 0 yields did and token, which are used for the config_router RPC. Any other code, or
     * JSON that cannot be parsed (code stays -1), posts GET_RPC_FAIL.
     */
    public void testCallMiioApi() {
        String gatewayIp = ByWiFiManager.getInstance().getGatewayIp();

        ByLog.d("SmartConnectActivity", "testCallMiioApi gatewayMac:" + gatewayIp);

        MiioLocalAPI.async_get_token(gatewayIp, new MiioLocalRpcResponse() {
            @Override
            public void onResponse(String response) {
                int code = -1;
                String message = "";
                String mDid = "";
                String mToken = "";
                ByLog.d("SmartConnectActivity", "testCallMiioApi:async_get_token response received");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        mDid = result.optString("did");
                        mToken = result.optString("token");
                    } else {
                        // The device's own message is kept for the failure dialog; a parse error
                        // leaves it empty.
                        message = "获取token失败," + jsonObject.optString("message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 0) {
                    JSONObject obj = new JSONObject();
                    // Math.random() lies in [0,1), so this spans [100000, 1000000) and truncates
                    // to 100000..999999, which fits the int cast below.
                    long id = (long) (Math.random() * 9 * 100000 + 100000);

                    try {
                        obj.put("id", (int) id);
                        obj.put("method", "miIO.config_router");

                        JSONObject config = new JSONObject();

                        config.put("ssid", workssid.getText().toString());
                        config.put("passwd", workpwd.getText().toString());
                        config.put("bindkey", BIND_KEY);
                        config.put("uid", Integer.parseInt(CONTROL_UNIT));

                        obj.put("params", config);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ByLog.d("SmartConnectActivity", "testCallMiioApi:async_get_token success mDid:" + mDid);
                    // The did string is parsed to a long and sent with the token to authorize the
                    // RPC.
                    MiioLocalAPI.async_rpc(gatewayIp, obj.toString(), Long.parseLong(mDid), mToken, new MiioLocalRpcResponse() {
                        @Override
                        public void onResponse(String response) {
                            ByLog.d("SmartConnectActivity", "SmartConnectActivity:async_rpc" + response);
                            int code = -1;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                code = jsonObject.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (code == 0) {
                                // Success is reported one second later through the main-thread
                                // handler; any non-zero or unreadable code goes to GET_RPC_FAIL
                                // with a fixed reason.
                                baseHandler.sendEmptyMessageDelayed(handler_key.GET_RPC_SUCCESS.ordinal(), 1000);
                            } else {
                                ByLog.d("SmartConnectActivity", "testCallMiioApi:async_rpc fail code" + code);
                                Message msg = new Message();
                                msg.obj = "async rpc失败\n 2.请重置设备再重后试";
                                msg.what = handler_key.GET_RPC_FAIL.ordinal();
                                baseHandler.sendMessage(msg);
                            }
                        }
                    });
                } else {
                    ByLog.d("SmartConnectActivity", "testCallMiioApi:async_get_token fail code" + code);
                    Message msg = new Message();
                    msg.obj = message;
                    msg.what = handler_key.GET_RPC_FAIL.ordinal();
                    baseHandler.sendMessage(msg);
                }
            }
        }, 5);
    }

}
