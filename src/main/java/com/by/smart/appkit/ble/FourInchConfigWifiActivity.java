/*
 * Runs a Bluetooth Wi-Fi setup for a device, driving every step through messages on baseHandler
 * that onHandleMessage dispatches. onCreate posts CHECK_PERMISSION after 300 ms. If permission is
 * granted, ByService is bound. The initService override turns status changes and command replies
 * into handler messages, and handleFirstAction starts a scan for the model and MAC taken from the
 * intent. When the status reaches SERVICE_READY, the SSID and password loaded by initWifi are sent
 * as JSON, and a 30-second COMMAND_TIME_OUT is armed. A configWifiRes reply cancels that timeout
 * and is parsed: success closes the screen, and failure enables Retry. mBleDeviceStatus,
 * mCurrentKey and mIsDestroyed carry the flow's state between these steps.
 */
package com.by.smart.appkit.ble;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.ScanFourInchQrCodeActivity;
import com.by.smart.appkit.bean.DeviceTripleResponseBean;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.greendao.WifiDatabase;
import com.by.smart.appkit.greendao.WifiDatabaseDao;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.FourInchSpeakerBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置wifi联网（4寸屏类产品）
 */
public class FourInchConfigWifiActivity
        extends ByBleBaseActivity {

    private static final String TAG = "FourInchConfigWifiActivity";
    @BindView(R.id.tv_connect_device)
    TextView mTvConnect;
    @BindView(R.id.tv_config_wifi)
    TextView mTvConfig;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    /**
     * Read from the intent extras "model" and "deviceMac" in initData, and passed to every
     * startBleScan call.
     */
    private String mModel;
    private String mDeviceMac;
    /**
     * Filled by initWifi; in room mode both stay null if no matching row is found or the query
     * fails.
     */
    protected String workSSID;
    protected String workSSIDPsw;
    /**
     * Latest status seen by handleDeviceStatus; retryAddDevice picks its recovery path from it,
     * and writeCmdTimeout stays silent while it is 0 (disconnected).
     */
    private int mBleDeviceStatus = ByService.NOT_SCAN;
    /**
     * The last step handled by onHandleMessage, ignoring DEVICE_STATUS and COMMAND_TIME_OUT. A
     * disconnect is shown only while this is CHECK_PERMISSION or SEND_DEVICE_WIFI_DATA.
     */
    private handler_key mCurrentKey = handler_key.SEND_DEVICE_WIFI_DATA;
    /**
     * Set once teardown starts in backToPreviousView, so that late timeouts and warning dialogs no
     * longer show UI.
     */
    private boolean mIsDestroyed;
    /**
     * Whether a COMMAND_TIME_OUT was pending when the screen paused; it is armed again on resume.
     */
    private boolean mTimeoutPending;

    /**
     * Messages carry a constant's ordinal as Message.what, and onHandleMessage maps it back with
     * values(). Reordering the constants changes every message code, and a what outside this range
     * throws.
     */
    private enum handler_key
    {
        CHECK_PERMISSION,               //检测权限
        DEVICE_STATUS,                  //设备连接状态
        SEND_DEVICE_WIFI_DATA,          //发送 配网数据
        SEND_DEVICE_WIFI_DATA_FAIL,     //配网失败
        SEND_DEVICE_WIFI_DATA_RESPONSE, //设备返回配网结果
        COMMAND_TIME_OUT,               //发送命令超时
        MAX
    }

    /**
     * Teardown order matters. The flag and the cleared callback stop further status messages from
     * reaching this screen. A connected device is disconnected, with any exception swallowed,
     * before the BLE resources are released. Removing the queued timeout keeps no COMMAND_TIME_OUT
     * on the handler after the screen closes.
     */
    private void backToPreviousView() {
        ByLog.d(TAG, "backToPreviousView");
        mIsDestroyed = true;
        mByService.setBleCallBack(null);
        try {
            if (mByService.getBleDevice() != null && mByService.getBleDevice().isConnected()) {
                mByService.disconnectBleDevice(mByService.getBleDevice());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mByService.releaseBleResource();
        if (baseHandler.hasMessages(handler_key.COMMAND_TIME_OUT.ordinal())) baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
        finishActivities();
    }

    /**
     * 开启权限检测
     */
    private void checkPermission() {
        // On grant, binds ByService through the base class's conn; flag 1 is BIND_AUTO_CREATE. On
        // denial, the screen and the QR scan screen close.
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                Intent intent = new Intent(FourInchConfigWifiActivity.this, ByService.class);
                bindService(intent, conn, 1);
            }

            @Override
            public void onBlePermissionDenied() {
                finishActivities();
            }
        });
    }

    /**
     * 关闭多余的Activity
     */
    private void finishActivities() {
        // Closes the QR scan screen only if it is still on AppManager's stack, then closes this
        // screen.
        if (AppManager.getAppManager().getActivity(ScanFourInchQrCodeActivity.class) != null) {
            AppManager.getAppManager().finishActivity(ScanFourInchQrCodeActivity.class);
        }
        FourInchConfigWifiActivity.this.finish();
    }

    /**
     * 处理设备连接状态的变化
     */
    private void handleDeviceStatus(int deviceStatus) {
        // Every status is recorded, but only NOT_FOUND_DEVICE, 0 and SERVICE_READY change the UI.
        // NOT_FOUND_DEVICE shows a red step 1, hides step 2, enables Retry and opens a type -2
        // dialog whose OK button rescans.
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus + ", mCurrentKey:" + mCurrentKey);

        //更新最新的连接状态
        mBleDeviceStatus = deviceStatus;

        //根据当前蓝牙连接状态 做出相应处理
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) { //未找到设备
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            mTvConnect.setText("1、设备连接失败，未找到4寸屏");
            mTvConnect.setTextColor(Color.RED);
            mTvConfig.setVisibility(View.INVISIBLE);
            updateButtonUI(true);
            showWarningAlert(-2, "未查找到设备", "请确保设备在蓝牙连接范围内，是否重新扫描？");
        } else if (deviceStatus == 0) {
            // A disconnect is shown only while connecting or sending. After a reported failure or
            // success, mCurrentKey differs, so the error text already shown is not replaced.
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接");
            // 在连接设备或发送配网数据期间提示断开
            if (mCurrentKey == handler_key.SEND_DEVICE_WIFI_DATA || mCurrentKey == handler_key.CHECK_PERMISSION) {
                mTvConnect.setText("1、设备连接失败，蓝牙连接已断开");
                mTvConnect.setTextColor(Color.RED);
                mTvConfig.setVisibility(View.INVISIBLE);
                updateButtonUI(true);
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了");
            mTvConnect.setText("1、设备连接成功");
            mTvConnect.setTextColor(Color.GREEN);
            // The send is posted rather than called directly, so that onHandleMessage records
            // SEND_DEVICE_WIFI_DATA in mCurrentKey first.
            baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_WIFI_DATA.ordinal());
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        handler_key key = handler_key.values()[msg.what];
        // Status and timeout messages do not overwrite the step. For example, a timeout during
        // sending leaves mCurrentKey at SEND_DEVICE_WIFI_DATA, so a later disconnect is still
        // reported.
        if (key != handler_key.DEVICE_STATUS && key != handler_key.COMMAND_TIME_OUT) {
            ByLog.d(TAG, "onHandleMessage key:" + key);
            mCurrentKey = key;
        }

        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case DEVICE_STATUS:
                handleDeviceStatus((int) msg.obj);
                break;
            case SEND_DEVICE_WIFI_DATA:
                sendConfigDataToDevice();
                break;
            case SEND_DEVICE_WIFI_DATA_RESPONSE:
                sendConfigDataResponse((String) msg.obj);
                break;
            case COMMAND_TIME_OUT:
                writeCmdTimeout();
                break;
            // SEND_DEVICE_WIFI_DATA_FAIL is never posted; sendConfigDataResponse assigns it to
            // mCurrentKey directly.
            default:
                break;
        }
    }

    /**
     * Runs in onCreate before any message is handled, so the MAC, model and Wi-Fi credentials are
     * set before the first scan or send.
     */
    private void initData() {
        mDeviceMac = getIntent().getStringExtra("deviceMac");
        mModel = getIntent().getStringExtra("model");
        initWifi();
    }

    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAddDevice();
            }
        });
    }

    private void initView() {
        updateButtonUI(false);
    }

    /**
     * 重试添加设备流程
     */
    private void retryAddDevice() {
        ByLog.d(TAG, "retryAddDevice in mCurrentKey:" + mCurrentKey);
        // NOT_FOUND_DEVICE rescans, 2 or above resends the Wi-Fi data over the existing link, and
        // anything else reconnects. In every case the button is disabled until a new failure.
        if (mBleDeviceStatus == ByService.NOT_FOUND_DEVICE) {
            mByService.startBleScan(mModel, mDeviceMac);
            mTvConnect.setText("1、设备连接中...");
            mTvConnect.setTextColor(Color.BLACK);
        } else {
            if (mBleDeviceStatus >= 2) {
                baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_WIFI_DATA.ordinal());
            } else {
                mByService.connectBleDevice();
                mTvConnect.setText("1、设备连接中...");
                mTvConnect.setTextColor(Color.BLACK);
            }
        }
        updateButtonUI(false);
    }

    /**
     * 发送wifi ssid和密码到设备端
     */
    private void sendConfigDataToDevice() {
        // 刷新同步状态
        mTvConfig.setText("2、同步wifi信息中...");
        mTvConfig.setTextColor(Color.BLACK);
        mTvConfig.setVisibility(View.VISIBLE);

        // Produces a JSON object with the keys "ssid" and "passwd". The key order follows HashMap
        // iteration, not insertion.
        Map<String, Object> map = new HashMap<>();
        map.put("ssid", workSSID);
        map.put("passwd", workSSIDPsw);
        String networkInfo = new Gson().toJson(map);
        ByLog.d(TAG, "sendConfigDataToDevice ssid:" + workSSID);
        // Clearing any older timeout before arming a new one means a Retry restarts the 30-second
        // window instead of leaving two timeouts queued.
        baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), 30000);
        //向设备发送命令传输wifi SSID号与密码
        mByService.getDelegate(FourInchSpeakerBleImp.class).configWifiInfo(networkInfo);
    }

    /**
     * 发送配网信息，设备端返回结果
     */
    private void sendConfigDataResponse(String response) {
        ByLog.d(TAG, "sendConfigDataResponse");
        try {
            Gson gson = new Gson();
            // The response is the reason string from the configWifiRes reply. Code 0 means
            // success. A null response makes fromJson return null, and the resulting
            // NullPointerException lands in the format-error branch.
            DeviceTripleResponseBean wifiResponseBean = gson.fromJson(response, DeviceTripleResponseBean.class);
            if (wifiResponseBean.getCode() == 0) {
                mTvConfig.setText("2、同步wifi信息成功");
                mTvConfig.setTextColor(Color.GREEN);
                MyToastUtils.showToast("同步wifi信息成功，请查看设备wifi连网状态");
                backToPreviousView();
            } else {
                mTvConfig.setText("2、同步wifi信息失败，" + wifiResponseBean.getMessage());
                mTvConfig.setTextColor(Color.RED);
                // Moving off SEND_DEVICE_WIFI_DATA keeps a later disconnect from overwriting the
                // failure shown on screen.
                mCurrentKey = handler_key.SEND_DEVICE_WIFI_DATA_FAIL;
                updateButtonUI(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentKey = handler_key.SEND_DEVICE_WIFI_DATA_FAIL;
            mTvConfig.setText("2、同步wifi信息失败，设备端返回数据格式错误，请检查设备固件");
            mTvConfig.setTextColor(Color.RED);
            updateButtonUI(true);
        }
    }

    private void initWifi() {
        // wifiMode 1, the default, reads per-project preference keys. For example, project 7 reads
        // "7wifiMode", "7_SSID" and "7_SSIDPsw". Any other mode looks up one database row keyed by
        // "projectId_7roomId_" plus gHouseId.
        int projectId = spf.getInt("ProjectId", 0);
        int type = spf.getInt(projectId + "wifiMode", 1);
        if (type == 1) {
            workSSID = spf.getString(projectId + "_SSID", "");
            workSSIDPsw = spf.getString(projectId + "_SSIDPsw", "");
            ByLog.d(TAG, "initWifi common workSSID:" + workSSID);
        } else {
            String key = "projectId_" + projectId + "roomId_" + BYSmartDeploy.gHouseId;
            try {
                WifiDatabaseDao wifiDatabaseDao = GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao();
                // unique() returns null when there is no match; a query exception is printed and
                // leaves the credentials unchanged.
                WifiDatabase database = (WifiDatabase) wifiDatabaseDao.queryBuilder().where(WifiDatabaseDao.Properties.Key.eq(key)).build().unique();
                if (database != null) {
                    workSSID = database.getSsid();
                    workSSIDPsw = database.getPassWord();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ByLog.d(TAG, "initWifi room workSSID:" + workSSID);

        }
    }

    @Override
    public void initService() {
        ByLog.d(TAG, "initService");
        // Registers the delegate class that sendConfigDataToDevice later fetches with getDelegate,
        // so this must run before any send.
        mByService.initBleConfiguration(FourInchSpeakerBleImp.class, "fourInch");
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                // Both callbacks only post messages, so status and reply handling run on
                // baseHandler's looper, in the order received.
                Message msg = new Message();
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onCommandResponse(String cmd, int resCode, String reason) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmd + ", resCode:" + resCode + ",reason:" + reason);
                boolean needNotify = false;
                // Any command reply cancels the timeout, even one that is not configWifiRes. Only
                // configWifiRes is forwarded, with the reason string as its payload.
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                Message msg = new Message();
                if (cmd.equals("configWifiRes")) {
                    msg.obj = reason;
                    msg.what = handler_key.SEND_DEVICE_WIFI_DATA_RESPONSE.ordinal();
                    needNotify = true;
                }
                if (needNotify)
                    baseHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void handleFirstAction() {
        // Starts the scan that leads to status callbacks and, on SERVICE_READY, to the Wi-Fi send.
        mByService.startBleScan(mModel, mDeviceMac);
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // A disabled Retry button means a step is in progress, so the user is asked before
        // quitting; otherwise the screen tears down at once.
        if (!mBtnRetry.isEnabled()) {
            quitMaterialAlert(this, "终止配置网络", "正在配置中，影响网络功能");
        } else {
            backToPreviousView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes every pending message, including a queued CHECK_PERMISSION or COMMAND_TIME_OUT;
        // only a pending COMMAND_TIME_OUT is posted again on resume.
        mTimeoutPending = baseHandler.hasMessages(handler_key.COMMAND_TIME_OUT.ordinal());
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms only if the screen is still in the send step. The timeout restarts with a full
        // 30 s; for example, a pause 20 s into the wait gives another 30 s after resume.
        if (mTimeoutPending && mCurrentKey == handler_key.SEND_DEVICE_WIFI_DATA) {
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), 30000);
        }
        mTimeoutPending = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_four_inch_config_wifi);
        ButterKnife.bind(this);
        initData();
        setActionBar(true, true, "配置WIFI网络");
        initView();
        initEvent();
        // The permission check is delayed by 300 ms rather than run inside onCreate; it is also
        // removed if the screen pauses before it fires.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    @Override
    public void onQuitMaterialAlert() {
        ByLog.d(TAG, "onQuitMaterialAlert");
        backToPreviousView();
    }

    /**
     * 发送配网信息超时
     */
    private void writeCmdTimeout() {
        ByLog.d(TAG, "writeCmdTimeout");
        // A disconnect has already been reported, and a closing screen must not show a dialog.
        if (mBleDeviceStatus == 0) return;
        if (mIsDestroyed) return;
        // The only button on the dialog closes the flow through backToPreviousView.
        noIDAlert(this, "配网失败!配网超时，设备不响应，请检查设备软件版本是否过低!", "退出", new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                backToPreviousView();
            }
        });
    }

    /**
     * 弹出警告对话框
     */
    protected void showWarningAlert(final int warningType, final String title, final String content) {
        // 页面已销毁时不再弹窗
        if (mIsDestroyed) {
            return;
        }
        // warningType -2 rescans, and 0 reconnects only while the service is bound; any other type
        // just closes on OK. Cancel re-enables Retry without changing its "配网中" text.
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (warningType == -2) {
                            mTvConnect.setText("1、连接设备中...");
                            mTvConnect.setTextColor(Color.BLACK);
                            updateButtonUI(false);
                            mByService.startBleScan(mModel, mDeviceMac);
                        } else if (warningType == 0) {
                            if (mIsServiceConn) {
                                mTvConnect.setText("1、连接设备中...");
                                mTvConnect.setTextColor(Color.BLACK);
                                mTvConfig.setVisibility(View.INVISIBLE);
                                updateButtonUI(false);
                                mByService.connectBleDevice();
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // 重试取消后，设置按钮可用
                        mBtnRetry.setEnabled(true);
                        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
                    }
                })
                .show();
    }

    /**
     * 更新UI
     */
    private void updateButtonUI(boolean enable) {
        // The enabled state doubles as the idle flag that onBackPrevious checks before asking to
        // quit.
        mBtnRetry.setEnabled(enable);
        if (enable) {
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            mBtnRetry.setText("重试");
        } else {
            mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
            mBtnRetry.setText("配网中");
        }
    }
}
