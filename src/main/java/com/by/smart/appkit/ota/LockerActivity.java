/*
 * Runs a two-phase Bluetooth firmware upgrade of a lock's app image from one activity, using
 * baseHandler as a step-by-step state machine. Network replies, BLE status changes and device
 * command responses become Messages whose what is a handler_key ordinal, and onHandleMessage sends
 * each to one step method, which usually posts the next key. Phase 0 fetches the lock MAC, scans,
 * reads the series, app and SoftDevice versions, asks the server for the newest app file,
 * downloads and MD5-checks it, gets a key and writes it to the lock. Phase 1 reconnects with new
 * callbacks to transfer the firmware, and phase 2 reconnects once more to compare the new app
 * version with the server's. mNordicMode and mCurrentKey are the shared state the step methods
 * read to decide what a status change or reply means.
 */
package com.by.smart.appkit.ota;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.BleOtaVersionRequestBean;
import com.by.smart.appkit.bean.BleOtaVersionResponseBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.LockerDeviceMacBean;
import com.by.smart.appkit.bean.LockerVerifyMacBean;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.DownloadManager;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.listerner.ProgressCallBack;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.OtaLockBleImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.FileHelper;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * baseHandler, mByService, mIsServiceConn, conn and spf are not declared here and come from the
 * superclass chain.
 */
public class LockerActivity extends ByBleBaseActivity {
    private static final String TAG = "LockerActivity";
    /**
     * FIRST_SERVER_UUID is handed to initBleConfiguration for phases 0 and 2, and
     * SECOND_SERVER_UUID to reInitDeviceConfig for the transfer phase.
     */
    private static final String FIRST_SERVER_UUID = "ceb0";
    private static final String SECOND_SERVER_UUID = "ceb0";
    private static int ADDRESS_DIFF = 1;

    @BindView(R.id.tv_ble_status)
    TextView mTvStatus;
    @BindView(R.id.iv_progress_upgrade)
    ImageView mIvInfo;
    @BindView(R.id.patch_download_progress)
    NumberProgressBar mPatchProgressBar;
    @BindView(R.id.cv_patch_upgrade)
    CardView mCvPatch;
    @BindView(R.id.sd_download_progress)
    NumberProgressBar mSdProgressBar;
    @BindView(R.id.cv_sd_upgrade)
    CardView mSdPatch;
    @BindView(R.id.app_download_progress)
    NumberProgressBar mAppProgressBar;
    @BindView(R.id.tv_app_version)
    TextView mTvAppVersion;
    @BindView(R.id.tv_patch_version)
    TextView mTvPatchVersion;
    @BindView(R.id.tv_sd_version)
    TextView mTvSdVersion;
    @BindView(R.id.tv_app_new)
    TextView mTvAppNewVersion;

    /**
     * Read from shared preferences under ProjectId in initData, default 0, and sent with the
     * version query.
     */
    private int project_id = 0;
    /**
     * Holds the last status delivered through DEVICE_STATUS; writeFirstPhase sends the verify
     * command only when it equals SERVICE_READY.
     */
    private int mBleDeviceStatus;
    /**
     * Filled from the MAC reply; passed with mFilterKey to every startBleScan and sent as the mac
     * of the key request.
     */
    private String mFilterMac;
    /**
     * Device model from the passed bean, used as the scan filter key.
     */
    private String mFilterKey;
    /**
     * Filled from the opcode34 reply and sent as series in the version query.
     */
    private String mSeriesVersion;
    private String mSoftDeviceVersion;
    /**
     * Device app version: sent to the server in phase 0 and compared with the server version in
     * phase 2.
     */
    private String mAppDeviceVersion;
    /**
     * Phase selector: 0 for the version check and first-phase write, 1 for the firmware transfer
     * set by initSecondPhase, 2 for the re-check set through INIT_NORMAL_PHASE.
     * handleDeviceStatus, onBackPrevious, handleFirstAction and the version handlers branch on it.
     */
    private int mNordicMode = 0;
    private LocalHouseDeviceTypeBean mCurrentDataBean;
    /**
     * Key of the last handled message other than DEVICE_STATUS, plus end markers such as
     * CHECK_VERSION_FINISH, CANCEL or a failure key that some steps set directly. Status handling
     * compares it to know which step a connect or disconnect belongs to.
     */
    private handler_key mCurrentKey;
    /**
     * Key from the server's key reply, written to the lock by sendOtaVerifyData in
     * writeFirstPhase.
     */
    private String mVerifyKey;
    /**
     * First file_list entry named app in the version reply; its url, download_name, md5 and
     * version drive the download, the integrity check and the final comparison.
     */
    private BleOtaVersionResponseBean.DataBean.FileListBean mAppServerInfo;
    /**
     * At most one warning dialog is kept; showWarningAlert dismisses the previous one first and
     * onDestroy dismisses the last.
     */
    protected MaterialDialog mWarningDialog;
    /**
     * HTML release notes for the upgrade dialog; replaced only by non-empty server content.
     */
    private String mUpgradeContent;
    private Boolean mIsWaitingUser = false;//升级确认对话框显示期间为true，取消后恢复为false
    private String mIncrementedMac;//带递增的mac地址

    /**
     * Messages carry a constant's ordinal in what, and onHandleMessage maps it back with values().
     * Constants without a case, such as CHECK_VERSION_FINISH and CANCEL, are only stored in
     * mCurrentKey as end markers.
     */
    public enum handler_key {
        CHECK_PERMISSION,
        GET_DEVICE_MAC,
        GET_DEVICE_MAC_SUCCESS,
        GET_DEVICE_MAC_FAIL,

        DEVICE_STATUS,

        READ_SERIESVER,
        READ_SERIESVER_SUCCESS,
        READ_SERIESVER_FAIL,

        READ_APPVER,
        READ_APPVER_SUCCESS,
        READ_APPVER_FAIL,

        READ_SD_VER, READ_SD_SUCCESS, READ_SD_FAIL,
        GET_UPGRADE_INFO, GET_UPGRADE_INFO_SUCCESS, GET_UPGRADE_INFO_FAIL,
        DOWNLOAD_FROM_SERVER, DOWNLOAD_FROM_SERVER_PROGRESS, DOWNLOAD_FROM_SERVER_FAIL,
        GET_LOCKER_KEY, GET_LOCKER_SUCCESS, GET_LOCKER_FAILED,
        WRITE_FIRST_PHASE, FIRST_PHASE_SUCCESS, FIRST_PHASE_FAIL,
        INIT_SECOND_PHASE,
        DOWNLOAD_FW, DOWNLOAD_FW_PROGRESS, DOWNLOAD_FW_FAIL,
        VERIFY_FW_SUCCESS, VERIFY_FW__FAIL,
        APP_UPGRADE_SUCCESS, OPCODE_STATUS,
        INIT_NORMAL_PHASE,

        CHECK_VERSION_FINISH,
        TIME_OUT,
        CANCEL,
        MAX
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locker);
        // Binds the @BindView fields, which needs setContentView to have run so the views exist.
        ButterKnife.bind(this);
        setActionBar(true, true, "蓝牙锁检查版本");
        // Keeps the screen on across the whole upgrade, which spans several delayed steps and
        // reconnects.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initData();
        // Starts the step chain with the permission check 300 ms later.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    /*********************************************************
     * 界面初始化
     ************************************************************/

    //获取从上一个页面带过来的设备信息
    private void initData() {
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so an intent without extras throws before the null
        // check; only a missing HouseDeviceBean reaches the toast and finish.
        mCurrentDataBean = intent.getExtras().getParcelable("HouseDeviceBean");
        if (mCurrentDataBean == null) {
            MyToastUtils.showToast("传入参数异常！");
            finish();
            return;
        }
        project_id = spf.getInt("ProjectId", 0);
        // NOT_SCAN means no status has been reported yet. Like every value other than
        // SERVICE_READY, it makes writeFirstPhase ask for a reconnect.
        mBleDeviceStatus = ByService.NOT_SCAN;
        // Starts in phase 0, the version check.
        mNordicMode = 0;
        // The model doubles as the scan filter key passed to startBleScan.
        mFilterKey = mCurrentDataBean.getModel();
        //mFilterMac没有在此处初始化，因为在从服务器中获取MAC后才能初始化
    }

    /**
     * Configures the service for phase 0 by delegating to initNormalPhase(0), which installs the
     * version and first-phase callback.
     */
    @Override
    public void initService() {
        initNormalPhase(0);
    }

    /**
     * In phase 0 re-posts the step stored in mCurrentKey, which is GET_DEVICE_MAC after the
     * permission grant, so the chain resumes from where it stands; in later phases it rescans for
     * the lock, but only once mFilterMac is known.
     */
    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction mCurrentKey:" + mCurrentKey);
        if (mNordicMode == 0) {
            baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
        } else {
            if(mFilterMac != null) {
                mByService.startBleScan(mFilterKey, mFilterMac);
            }
        }
    }

    /*********************************************************
     * 界面退出及逻辑处理
     ************************************************************/

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "quitCheck mCurrentKey:" + mCurrentKey + ",mNordicMode:" + mNordicMode);
        boolean isShowQuit = true;
        if (mNordicMode == 0) {
            if (mCurrentKey != handler_key.FIRST_PHASE_SUCCESS) {
                isShowQuit = false;
            }
        } else {
            if (mCurrentKey == handler_key.CHECK_VERSION_FINISH || mCurrentKey == handler_key.OPCODE_STATUS) {
                isShowQuit = false;
            }
        }

        if (isShowQuit) {
            quitMaterialAlert(this, "终止固件升级", "正在升级设备中，如果退出需要等待15S后才可重新连接，是否退出");
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including a delayed INIT_SECOND_PHASE, INIT_NORMAL_PHASE or
        // TIME_OUT, so none of them runs against a destroyed activity.
        baseHandler.removeCallbacksAndMessages(null);
        stopAnimation();
        if (mIsServiceConn) {
            // The callback is cleared before unbinding so later status changes are no longer
            // posted to this handler.
            mByService.setBleCallBack(null);
            unbindService(conn);
        }
        if (mWarningDialog != null) {
            mWarningDialog.dismiss();
            mWarningDialog = null;
        }
    }
    /*********************************************************
     * 处理handler
     ************************************************************/

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // msg.what must be a handler_key ordinal; a value outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException.
        handler_key key = handler_key.values()[msg.what];
        // DEVICE_STATUS is skipped so handleDeviceStatus still sees the step in progress when the
        // status arrived, for example GET_DEVICE_MAC_SUCCESS while the first scan runs.
        if (key != handler_key.DEVICE_STATUS) {
            mCurrentKey = key;
        }
        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;

            case GET_DEVICE_MAC:
                getMeshMac();
                break;

            case GET_DEVICE_MAC_SUCCESS:
                getMacSuccess();
                break;

            case GET_DEVICE_MAC_FAIL:
                getMacFailed((String) msg.obj);
                break;
            /**
             *  服务回调的设备连接状态
             *  包括连接成功，连接失败，未发现服务等多种情况
             */
            case DEVICE_STATUS:
                // obj is the boxed int put there by onStatusChanged.
                handleDeviceStatus((int) msg.obj);
                break;


            /**
             * 读取版本的结果，成功与失败分别处理
             */
            case READ_SERIESVER:
                readSeriesVersion();
                break;

            case READ_SERIESVER_SUCCESS:
                readSeriesVersionResult((String) msg.obj);
                break;

            case READ_SERIESVER_FAIL:
                readSeriesVersionFail((String) msg.obj);
                break;


            case READ_APPVER:
                readAppVersion();
                break;

            case READ_APPVER_SUCCESS:
                updateAppVersionUI(((String) msg.obj));
                break;

            case READ_APPVER_FAIL:
                updateAppVersionFailedReason((String) msg.obj);
                break;

            case READ_SD_VER:
                readSoftDeviceVersion();
                break;

            case READ_SD_SUCCESS:
                updateSdVersionUI(((String) msg.obj));
                break;

            case READ_SD_FAIL:
                updateSdFailedReason((String) msg.obj);
                break;


            /**
             * 从服务器获取设备类型对应的信息，成功与失败返回
             */
            case GET_UPGRADE_INFO:
                getVersionFormServer();
                break;

            case GET_UPGRADE_INFO_SUCCESS:
                upgradeVersionSuccess((BleOtaVersionResponseBean.DataBean) msg.obj);
                break;

            case GET_UPGRADE_INFO_FAIL:
                upgradeVersionFail((String) msg.obj);
                break;

            case DOWNLOAD_FROM_SERVER:
                downloadFileFromServer();
                break;

            case DOWNLOAD_FROM_SERVER_PROGRESS:
                downloadFormServerSuccess();
                break;

            case DOWNLOAD_FROM_SERVER_FAIL:
                downloadFromServerFail();
                break;

            case GET_LOCKER_KEY:
                getLockerKey();
                break;

            case GET_LOCKER_SUCCESS:
                verifyOtaSuccess((LockerVerifyMacBean.DataBean) msg.obj);
                break;

            case GET_LOCKER_FAILED:
                verifyOtaFailed((String) msg.obj);
                break;

            case WRITE_FIRST_PHASE:
                writeFirstPhase();
                break;

            case FIRST_PHASE_SUCCESS:
                firstPhaseSuccess();
                break;

            case FIRST_PHASE_FAIL:
                firstPhaseFailed((String) msg.obj);
                break;

            case INIT_SECOND_PHASE:
                initSecondPhase();
                break;

            case DOWNLOAD_FW_PROGRESS:
                updateDownloadProgress((String) msg.obj);
                break;

            case DOWNLOAD_FW_FAIL:
                downloadFail((String) msg.obj);
                break;

            case VERIFY_FW_SUCCESS:
                verifyFirmwareSuccess();
                break;

            case VERIFY_FW__FAIL:
                verifyFirmwareFail((String) msg.obj);
                break;

            case APP_UPGRADE_SUCCESS:
                upgradeAppSuccess();
                break;

            case OPCODE_STATUS:
                updateFileStatus((String) msg.obj);
                break;

            case INIT_NORMAL_PHASE:
                initNormalPhase(2);
                break;

            case TIME_OUT:
                handleTimeout((String) msg.obj);
                break;
            default:
                break;
        }
    }
    /*********************************************************
     * 检测权限相关
     ************************************************************/
    /**
     * 检测蓝牙权限，通过后绑定服务
     */
    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                // Set before binding so mCurrentKey holds GET_DEVICE_MAC, the key
                // handleFirstAction posts in phase 0.
                setCurrentKey(handler_key.GET_DEVICE_MAC);
                Intent gattServiceIntent = new Intent(LockerActivity.this, ByService.class);
                bindService(gattServiceIntent, conn, BIND_AUTO_CREATE);
            }

            @Override
            public void onBlePermissionDenied() {
                // Without the permission the page closes and no service is bound.
                finish();
            }
        });
    }
    /*********************************************************
     * 获取蓝牙锁MAC地址，并开启搜索，建立连接
     ************************************************************/
    /**
     * 获取当前绑定设备所关联MAC地址，用于扫描时的过滤
     */
    private void getMeshMac() {
        Map<String, Object> map = new HashMap<>();
        // The bean's id is mapped through BYSmartDeploy.gHDTLMap to the house device id sent as
        // device_id; Integer.parseInt throws NumberFormatException if that id is not numeric.
        String housetypedevice_id = mCurrentDataBean.getHousetypedevice_id();

        if (BYSmartDeploy.gHDTLMap.containsKey(housetypedevice_id)) {
            map.put("device_id", Integer.parseInt(BYSmartDeploy.gHDTLMap.get(housetypedevice_id).getHousedevice_id()));
        } else {
            // With no mapping the chain stops after the toast; nothing else is posted.
            MyToastUtils.showToast("未找到相关deviceId");
            return;
        }

        // The reply is parsed as LockerDeviceMacBean, and both outcomes are posted back to the
        // handler instead of acted on inside the callback.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.iot-vendor.example/smartservice/ota/getmac", new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getMac onSuccess");
                        LockerDeviceMacBean lockerDeviceMacBean = (LockerDeviceMacBean) responseObj;
                        // Stored before posting so getMacSuccess and every later scan filter on
                        // it.
                        mFilterMac = lockerDeviceMacBean.getData().getMac();
                        Message message = new Message();
                        message.what = handler_key.GET_DEVICE_MAC_SUCCESS.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getMac onFailure");
                        Message message = new Message();
                        // Uses the server's result_message when the failure object is an
                        // HttpStrResult, otherwise a fixed text.
                        message.obj = (reasonObj instanceof HttpStrResult) ? ((HttpStrResult) reasonObj).getResult_message() : "获取mac失败";
                        message.what = handler_key.GET_DEVICE_MAC_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }
                }, LockerDeviceMacBean.class));
    }

    /**
     * Starts the scan with model and MAC. If the service is not bound yet it re-posts mCurrentKey,
     * which is GET_DEVICE_MAC_SUCCESS here, every 2000 ms until it is.
     */
    private void getMacSuccess() {
        if (mIsServiceConn) {
            mByService.startBleScan(mFilterKey, mFilterMac);
        } else {
            baseHandler.sendEmptyMessageDelayed(mCurrentKey.ordinal(), 2000);
        }
    }

    /**
     * Only shows the reason; the chain does not continue after a MAC failure.
     */
    private void getMacFailed(String reason) {
        MyToastUtils.showCustomToast(reason, 3, 1);
    }
    /*********************************************************
     * 设备连接后的处理
     ************************************************************/
    /**
     * 根据服务回调的设备状态，决定重新扫描、重新连接、退出或进入下一步
     */
    private void handleDeviceStatus(int deviceStatus) {
        // Recorded first so writeFirstPhase sees the latest status even when no branch below acts.
        mBleDeviceStatus = deviceStatus;
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            ProgressUtil.dismissProgressDialog();
            // Type -2 offers a rescan with the same model and MAC.
            showWarningAlert(-2, "未扫描到设备", "请确保设备在蓝牙连接范围内，是否重新扫描？");
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus 设备已连接");
        } else if (deviceStatus == ByService.CONNECT_FAILED) {
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常");
            if (ProgressUtil.isShow()) {
                ProgressUtil.dismissProgressDialog();
            }
            ByLog.d(TAG, "handleDeviceStatus mNordicMode:" + mNordicMode + ", mCurrentKey:" + mCurrentKey);
            // The reconnect offer appears only during the initial connect; a failure at other
            // steps only closes the progress dialog.
            if (mCurrentKey == handler_key.GET_DEVICE_MAC_SUCCESS) {
                showWarningAlert(1100, "设备连接失败", "请检查设备是否已经被占用，是否重新连接？");
            }
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
            ProgressUtil.dismissProgressDialog();
            // A missing service or characteristic ends the page through quitAlert instead of
            // offering a retry.
            quitAlert("设备异常", "未发现设备对应的蓝牙Service UUID，请检查设备后重试！");
        } else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
            ProgressUtil.dismissProgressDialog();
            quitAlert("设备异常", "未发现设备对应的蓝牙Char UUID，请检查设备后重试！");
        } else if (deviceStatus == 0) {
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接");
            ByLog.d(TAG, "handleDeviceStatus mNordicMode:" + mNordicMode + ", mCurrentKey:" + mCurrentKey);
            // In phase 1 the reconnect offer (type 0) appears only while INIT_SECOND_PHASE is
            // current, that is before the transfer posts any other key.
            if (mNordicMode == 1) {//第二阶段
                if (mCurrentKey == handler_key.INIT_SECOND_PHASE) {
                    showWarningAlert(0, "设备连接失败", "是否重新连接？");
                }
            } else if (mNordicMode == 0) {//第一阶段
                // In phase 0 the warning appears only once the file is ready and the upgrade
                // dialog is not on screen. Only onCancel clears mIsWaitingUser, so after the
                // confirm button it stays true.
                if (mCurrentKey == handler_key.DOWNLOAD_FROM_SERVER_PROGRESS && mIsWaitingUser == false) {
                    showWarningAlert(111, "设备连接失败", "设备连接失败，是否尝试重新连接？");
                }
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了, mNordicMode:" + mNordicMode);
            ProgressUtil.dismissProgressDialog();
            // In phase 0 the first ready status starts the version reads; any later one, reached
            // after the type 11 reconnect from writeFirstPhase, resends the verify data.
            if (mNordicMode == 0) {
                if (mCurrentKey == handler_key.GET_DEVICE_MAC_SUCCESS) {
                    baseHandler.sendEmptyMessage(handler_key.READ_SERIESVER.ordinal());
                } else {
                    baseHandler.sendEmptyMessage(handler_key.WRITE_FIRST_PHASE.ordinal());
                }

            } else if (mNordicMode == 1) {
                // In phase 1 readiness starts the firmware transfer through the OTA delegate,
                // whose progress returns as download and opcode responses.
                mByService.getDelegate(OtaLockBleImp.class).initNordicOtaAppFile();
            } else {
                // Phase 2 rereads the app version to confirm the upgrade.
                baseHandler.sendEmptyMessage(handler_key.READ_APPVER.ordinal());
            }
        }
    }
    /*********************************************************
     * 获取系列号与APP及SD版本信息
     ************************************************************/
    private void initNormalPhase(int nordicMode) {
        // Called with 0 on service start and with 2 after the upgrade; the mode is set before the
        // callback is installed so status handling already sees the new phase.
        mNordicMode = nordicMode;
        mByService.initBleConfiguration(OtaLockBleImp.class, FIRST_SERVER_UUID);
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            // Status changes are forwarded as DEVICE_STATUS with the int in obj.
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                Message message = new Message();
                message.obj = deviceStatus;
                message.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onCommandResponse(String mode, int isSuccess, String message) {
                ByLog.d(TAG, "onCommandResponse cmd:" + mode + ",resCode:" + isSuccess + ",reason:" + message);
                // Command names are matched exactly and case-sensitively. opCode1 is the lock's
                // answer to the verify write, so it also cancels the 5 s TIME_OUT armed by
                // writeFirstPhase.
                if (mode.equals("opCode1")) {
                    baseHandler.removeMessages(handler_key.TIME_OUT.ordinal());
                    Message msg = new Message();
                    msg.obj = message;
                    if (isSuccess == 1) {
                        msg.what = handler_key.FIRST_PHASE_SUCCESS.ordinal();
                    } else {
                        msg.what = handler_key.FIRST_PHASE_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else if (mode.equals("opcode31")) {
                    // The field is set before the result check, so on failure it holds the reason
                    // until updateAppVersionFailedReason clears it.
                    setAppDeviceVersion(message);
                    Message msg = new Message();
                    msg.obj = message;
                    if (isSuccess == 1) {
                        msg.what = handler_key.READ_APPVER_SUCCESS.ordinal();
                    } else {
                        msg.what = handler_key.READ_APPVER_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else if (mode.equals("opcode32")) {
                    setSoftDeviceVersion(message);
                    Message msg = new Message();
                    msg.obj = message;
                    if (isSuccess == 1) {
                        msg.what = handler_key.READ_SD_SUCCESS.ordinal();
                    } else {
                        msg.what = handler_key.READ_SD_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else if(mode.equals("opcode34")) {
                    setSoftDeviceVersion(message);
                    Message msg = new Message();
                    msg.obj = message;
                    if (isSuccess == 1) {
                        // On success the same reply also becomes mSeriesVersion, the series sent
                        // in the version query.
                        setSeriesVersion(message);
                        msg.what = handler_key.READ_SERIESVER_SUCCESS.ordinal();
                    } else {
                        msg.what = handler_key.READ_SERIESVER_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else {
                    // Any other command name is treated as a first-phase failure and shown by
                    // firstPhaseFailed.
                    Message msg = new Message();
                    msg.obj = message;
                    msg.what = handler_key.FIRST_PHASE_FAIL.ordinal();
                    baseHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Does nothing when the service is not bound, so the chain then waits at READ_SERIESVER
     * without an error.
     */
    private void readSeriesVersion() {
        if (mByService != null && mIsServiceConn) {
            mByService.readVersion("Series");
        }
    }

    /**
     * The series value was already stored by the callback; this step only moves on to the app
     * version read.
     */
    private void readSeriesVersionResult(String message) {
        baseHandler.sendEmptyMessage(handler_key.READ_APPVER.ordinal());
    }

    private void readSeriesVersionFail(String reason) {
        mTvStatus.setText("检查版本失败");
        // The exit warning (type 100) appears only in phase 0.
        if (mNordicMode == 0) {
            showWarningAlert(100, "获取系列号版本失败", "请检查设备是否正常，无法获取设备基本信息，是否退出？");
        }
    }

    private void readAppVersion() {
        if (mByService != null && mIsServiceConn) {
            mByService.readVersion("APP");
        }
    }

    private void readSoftDeviceVersion() {
        if (mIsServiceConn) {
            mByService.readVersion("SoftDevice");
        }
    }

    /**
     * app版本获取到后更新UI显示，
     * 升级完成后再次读取时，与服务器版本比较判断是否升级成功
     */
    private void updateAppVersionUI(String message) {
        mAppDeviceVersion = message;
        mTvAppVersion.setText("当前版本:" + mAppDeviceVersion);
        if (mNordicMode == 0) {
            // Phase 0 continues to the SoftDevice read after 500 ms.
            baseHandler.sendEmptyMessageDelayed(handler_key.READ_SD_VER.ordinal(), 500);
        } else {
            stopAnimation();
            // Exact string comparison with the server version: 1.2.3 against 1.2.3 marks the
            // upgrade finished, while any difference, even 1.2.03, shows the failure prompt.
            // mAppServerInfo is set in phase 0 before phase 2 can be reached.
            if (mAppDeviceVersion.equals(mAppServerInfo.getVersion())) {
                mTvStatus.setText("设备升级完成");
                mTvAppNewVersion.setText("已是最新版");
                mCurrentKey = handler_key.CHECK_VERSION_FINISH;
            } else {
                mTvStatus.setText("设备升级失败");
                mCurrentKey = handler_key.CANCEL;
                quitAlert("APP升级失败", "设备端APP仍然和服务器端版本不一致，是否退出?");
            }
        }
    }

    private void updateAppVersionFailedReason(String reason) {
        // Clears the value the callback stored, which was the failure reason.
        mAppDeviceVersion = "";
        mTvAppVersion.setText("获取版本失败:" + reason);
        mTvStatus.setText("检查版本失败");
        if (mNordicMode == 0) {
            showWarningAlert(100, "获取APP版本失败", "设备状态异常，可能升级过程中被终止过，请退出此界面，等15s后再试；或者重置设备再试");
        }
    }

    private void updateSdVersionUI(String message) {
        mSoftDeviceVersion = message;
        mTvSdVersion.setText("当前版本:" + mSoftDeviceVersion);
        // In phase 0 the SoftDevice read is the last device read before the server query.
        if (mNordicMode == 0) {
            baseHandler.sendEmptyMessage(handler_key.GET_UPGRADE_INFO.ordinal());
        } else if (mNordicMode == 2) {
            mTvAppNewVersion.setText("已是最新版");
            mTvStatus.setText("设备无可升级内容");
        }
    }

    /**
     * No exit warning here; the chain stops with the reason on screen and in a toast.
     */
    private void updateSdFailedReason(String reason) {
        mSoftDeviceVersion = "";
        mTvSdVersion.setText("获取版本失败:" + reason);
        mTvStatus.setText("获取SoftDevice版本失败" + reason);
        MyToastUtils.showCustomToast("获取SD版本失败", 2, 1);
    }

    /*********************************************************
     * 服务器端获取版本信息
     ************************************************************/

    /**
     * 在获取设备版本信息后，从服务器获取最新版本信息，用于检测是否需要升级
     */
    private void getVersionFormServer() {
        // Sends project, house, model, the series from opcode34 and a single app entry with the
        // device version; upgradeVersionSuccess scans the reply's file_list.
        BleOtaVersionRequestBean bleOtaVersionRequestBean = new BleOtaVersionRequestBean();
        bleOtaVersionRequestBean.setProject_id(project_id);
        bleOtaVersionRequestBean.setHouse_id(BYSmartDeploy.gHouseId);
        bleOtaVersionRequestBean.setModel(mCurrentDataBean.getModel());
        bleOtaVersionRequestBean.setSeries(mSeriesVersion);

        List<BleOtaVersionRequestBean.FileListBean> fileListBeans = new ArrayList<>();
        BleOtaVersionRequestBean.FileListBean fileListBean = new BleOtaVersionRequestBean.FileListBean();
        fileListBean.setFile_name("app");
        fileListBean.setVersion(mAppDeviceVersion);
        fileListBeans.add(fileListBean);
        bleOtaVersionRequestBean.setFile_list(fileListBeans);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.iot-vendor.example/smartservice/ota/mobile/info", new Gson().toJson(bleOtaVersionRequestBean)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getVersionFormServer onSuccess");
                        BleOtaVersionResponseBean bleOtaVersionResponseBean = (BleOtaVersionResponseBean) responseObj;
                        Message message = new Message();
                        message.obj = bleOtaVersionResponseBean.getData();
                        message.what = handler_key.GET_UPGRADE_INFO_SUCCESS.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getVersionFormServer onFailure");
                        Message message = new Message();
                        String reason = (reasonObj instanceof HttpStrResult) ? ((HttpStrResult) reasonObj).getResult_message() : null;
                        // A missing or empty server message falls back to a fixed text.
                        message.obj = ((reason == null || TextUtils.isEmpty(reason)) ? "获取最新版本信息失败" : reason);
                        message.what = handler_key.GET_UPGRADE_INFO_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }

                }, BleOtaVersionResponseBean.class));
    }

    private void upgradeVersionSuccess(BleOtaVersionResponseBean.DataBean dataBean) {
        ByLog.d(TAG, "upgradeVersionSuccess");
        if (dataBean != null && dataBean.getFile_list() != null) {
            List<BleOtaVersionResponseBean.DataBean.FileListBean> fileList = dataBean.getFile_list();
            // Takes the first entry named app and ignores the rest. If none matches,
            // mAppServerInfo keeps its earlier value, null on the first query, which leads to the
            // missing-record branch.
            for (int i = 0; i < fileList.size(); i++) {
                BleOtaVersionResponseBean.DataBean.FileListBean appOrMcuFileListBean = fileList.get(i);
                String file_name = appOrMcuFileListBean.getFile_name();
                if (file_name != null && file_name.equals("app")) {
                    mAppServerInfo = appOrMcuFileListBean;
                    break;
                }
            }
        }

        if (mAppServerInfo != null) {
            String upgrade_content = mAppServerInfo.getUpgrade_content();
            // Empty content leaves mUpgradeContent as is, so showUpgradeDialog falls back to its
            // default text.
            if (upgrade_content != null && !TextUtils.isEmpty(upgrade_content)) {
                mUpgradeContent = mAppServerInfo.getUpgrade_content();
            }
            // Already latest: marks CHECK_VERSION_FINISH and releases BLE, since no write follows.
            if (mAppServerInfo.isIs_latest()) {
                mTvAppNewVersion.setText("已是最新版");
                mTvStatus.setText("设备已是最新版本！");
                mCurrentKey = handler_key.CHECK_VERSION_FINISH;
                if (mIsServiceConn) {
                    mByService.releaseBleResource();
                }
            } else {
                mTvStatus.setText("检查版本完成");
                if (mAppServerInfo.getVersion() != null) {
                    mTvAppNewVersion.setText("可升级版本:" + mAppServerInfo.getVersion());
                }
                // A non-empty url is needed to download; otherwise the page offers to quit.
                if (!TextUtils.isEmpty(mAppServerInfo.getUrl())) {
                    ByLog.d(TAG, "upgradeVersionSuccess to download app");
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_FROM_SERVER.ordinal());
                } else {
                    mCurrentKey = handler_key.GET_UPGRADE_INFO_FAIL;
                    upgradeVersionFail("下载链接为空");
                }
            }
        } else {
            mCurrentKey = handler_key.GET_UPGRADE_INFO_FAIL;
            upgradeVersionFail("未找到此固件OTA文件记录");
        }
    }

    private void upgradeVersionFail(String reason) {
        quitAlert("获取最新版本失败", reason + "，无法检测升级，是否退出此页面?");
    }

    /**********************************************************************
     * 下载服务器数据
     ********************************************************************/
    private void downloadFileFromServer() {

        String fileFirPath = FileHelper.getLockOtaAppPath();
        String url = mAppServerInfo.getUrl();
        String fileName = mAppServerInfo.getDownload_name();
        ByLog.d(TAG, "downloadFileFromServer fileName:" + fileName);
        String filePath = fileFirPath + fileName;
        File file = new File(fileFirPath, fileName);
        ByLog.d(TAG, "downloadFileFromServer file Path:" + file.getAbsolutePath());
        // A cached file is reused only when its lowercase MD5 equals the server md5 exactly;
        // otherwise the whole OTA directory is emptied and the file fetched again. Both paths end
        // in DOWNLOAD_FROM_SERVER_PROGRESS on success.
        if (file.exists()) {
            String md5 = FileHelper.getFileMD5ToString(file).toLowerCase();
            if (mAppServerInfo.getMd5().equals(md5)) {
                ByLog.d(TAG, "downloadFileFromServer file is already exists");
                baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_FROM_SERVER_PROGRESS.ordinal());
            } else {
                ByLog.d(TAG, "downloadFileFromServer md5 not the same, delete then download from server");
                //删除已下载的，重新下载
                FileHelper.deleteFilesInDirectory(fileFirPath);
                startDownload(url, filePath);
            }
        } else {
            ByLog.d(TAG, "downloadFileFromServer not found, to start download");
            // Emptying the directory first leaves only the current app file in it.
            FileHelper.deleteFilesInDirectory(fileFirPath);
            startDownload(url, filePath);
        }
    }

    /**
     * The second argument is the full file path built by downloadFileFromServer. Progress is
     * ignored, and the md5 given on success is unused because downloadFormServerSuccess hashes the
     * file itself; errors post DOWNLOAD_FROM_SERVER_FAIL.
     */
    private void startDownload(String url, String fileFirPath) {
        DownloadManager.getInstance().downloadFile(url, new ProgressCallBack() {
            @Override
            public void onDownloadSuccess(String md5) {
                baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_FROM_SERVER_PROGRESS.ordinal());
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(long errorCode, Exception e) {
                baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_FROM_SERVER_FAIL.ordinal());
            }
        }, fileFirPath);
    }

    private void downloadFromServerFail() {
        // Type 10 closes the page on confirm.
        showWarningAlert(10, "下载文件失败", "服务器下载文件失败,是否退出此页面？");
    }

    private void downloadFormServerSuccess() {
        ByLog.d(TAG, "downloadFormServerSuccess");
        mTvStatus.setText("版本检查完成");
        try {
            //下载成功后，检查APP文件的md5是否正确
            String fileName = mAppServerInfo.getDownload_name();
            File file = new File(FileHelper.getLockOtaAppPath(), fileName);
            String downloadMd5 = FileHelper.getFileMD5ToString(file).toLowerCase();
            ByLog.d(TAG, "downloadFromServerSuccess, downloadMd5:" + downloadMd5);
            // The MD5 is checked again even for a cached file. If anything here throws, the stack
            // trace is printed and the quit alert is shown.
            if (mAppServerInfo.getMd5().equals(downloadMd5)) {
                showUpgradeDialog();
            } else {
                ByLog.d(TAG, "downloadFromServerSuccess, but app md5 failed");
                // Moving mCurrentKey off DOWNLOAD_FROM_SERVER_PROGRESS keeps a later disconnect
                // from raising the type 111 reconnect warning.
                mCurrentKey = handler_key.DOWNLOAD_FROM_SERVER_FAIL;
                quitAlert("下载APP文件失败", "APP文件完整性检查失败，是否退出？");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentKey = handler_key.DOWNLOAD_FROM_SERVER_FAIL;
            quitAlert("下载APP文件失败", "APP文件完整性检查失败，是否退出？");
        }

    }

    private void showUpgradeDialog() {
        ByLog.d(TAG, "showUpgradeDialog");
        final AlertDialog mVersionDialog = new AlertDialog.Builder(this).create();
        View mVersionDialogView = getLayoutInflater().inflate(R.layout.ota_upgrade_dialog, null);
        mVersionDialog.setView(mVersionDialogView);
        TextView mVersionDialogTv = mVersionDialogView.findViewById(R.id.tv_title);
        TextView mVersionDialogMsg = mVersionDialogView.findViewById(R.id.tv_msg);
        TextView mVersionDialogCommit = mVersionDialogView.findViewById(R.id.version_dialog_commit);
        // Release notes are rendered as HTML: API 24 and later use the flag overload, older
        // versions the single-argument form; a parsing exception leaves the message view as
        // inflated.
        if (mUpgradeContent == null || TextUtils.isEmpty(mUpgradeContent)) {
            mVersionDialogMsg.setText("修复已知Bug");
        } else {
            ByLog.e(TAG, "mUpgradeContent:" + mUpgradeContent);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mVersionDialogMsg.setText(Html.fromHtml(mUpgradeContent, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    mVersionDialogMsg.setText(Html.fromHtml(mUpgradeContent));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Confirming starts the key request; mIsWaitingUser is not reset here.
        mVersionDialogCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVersionDialog.dismiss();
                ByLog.d(TAG, "showUpgradeDialog onClick");
                baseHandler.sendEmptyMessage(handler_key.GET_LOCKER_KEY.ordinal());
            }
        });

        // Cancelling instead of confirming marks CANCEL and releases BLE, so the upgrade stops at
        // this point.
        mVersionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ByLog.e(TAG, "showUpgradeDialog onCancel");
                setIsWaitingUser(false);
                setCurrentKey(handler_key.CANCEL);
                if (mIsServiceConn) {
                    mByService.releaseBleResource();
                }
            }
        });
        // Set before show so a disconnect while the dialog is up does not raise the type 111
        // warning.
        mIsWaitingUser = true;
        mVersionDialog.show();
    }

    /**********************************************************************
     * 获取KEY
     ********************************************************************/
    private void getLockerKey() {
        mTvStatus.setText("设备验签中");
        Map<String, String> map = new HashMap<>();
        // The MAC from the first request identifies the lock to the server.
        String mac = mFilterMac;
        map.put("mac", mac);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.iot-vendor.example/smartservice/ota/getkey", new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getLockerKey onSuccess");
                        LockerVerifyMacBean lockerVerifyMacBean = (LockerVerifyMacBean) responseObj;
                        Message message = new Message();
                        message.what = handler_key.GET_LOCKER_SUCCESS.ordinal();
                        message.obj = lockerVerifyMacBean.getData();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getLockerKey onFailure");
                        Message message = new Message();
                        message.what = handler_key.GET_LOCKER_FAILED.ordinal();
                        // Example: a server message X yields the fixed text followed directly by
                        // X, with no separator.
                        String reason = "服务器端设备固件验签失败";
                        if (reasonObj instanceof HttpStrResult) {
                            String result_message = ((HttpStrResult) reasonObj).getResult_message();
                            if (result_message != null && !TextUtils.isEmpty(result_message)) {
                                reason = reason + result_message;
                            }
                        }
                        message.obj = reason;
                        baseHandler.sendMessage(message);
                    }

                }, LockerVerifyMacBean.class));
    }

    /**
     * Stores the key for writeFirstPhase, which sends it once the link is ready.
     */
    private void verifyOtaSuccess(LockerVerifyMacBean.DataBean dataBeanBle) {
        mVerifyKey = dataBeanBle.getKey();
        //发送指令进行验签
        baseHandler.sendEmptyMessage(handler_key.WRITE_FIRST_PHASE.ordinal());
    }

    private void verifyOtaFailed(String reason) {
        quitAlert("签名失败", reason);
    }

    /*********************************************************
     * 写特征值
     ************************************************************/
    private void writeFirstPhase() {
        ByLog.d(TAG, "writeFirstPhase");
        //若设备已就绪，则发送指令，否则提示重新连接
        if (mBleDeviceStatus != ByService.SERVICE_READY) {
            ByLog.d(TAG, "writeFirstPhase showWarningAlert");
            // Type 11 reconnects; the next SERVICE_READY in phase 0, with mCurrentKey still
            // WRITE_FIRST_PHASE, posts this step again.
            showWarningAlert(11, "设备断开连接", "设备连接超时或已断开连接。是否重新连接，进行升级?");
            return;
        }
        if (mByService != null) {
            // A false return from the delegate ends the flow with a quit prompt.
            if (!mByService.getDelegate(OtaLockBleImp.class).sendOtaVerifyData(mVerifyKey)) {
                mCurrentKey = handler_key.FIRST_PHASE_FAIL;
                quitAlert("发送验签命令失败", "手机端发送验签命令失败");
            } else {
                // Arms a 5000 ms TIME_OUT; the opCode1 response removes it, otherwise
                // handleTimeout offers to quit.
                Message message = new Message();
                message.what = handler_key.TIME_OUT.ordinal();
                message.obj = "发送重启进入Boot模式命令无响应";
                baseHandler.sendMessageDelayed(message, 5*1000);
                ByLog.d(TAG, "verifyOtaSuccess waiting device callback");
            }
        }
    }

    /*********************************************************
     * 写重启特征值成功，断开连接后延时进入第二阶段
     ************************************************************/

    private void firstPhaseSuccess() {
        ByLog.d(TAG, "firstPhaseSuccess");
        mTvStatus.setText("APP升级中");
        // The spinner runs until updateAppVersionUI or updateFileStatus stops it.
        startAnimation();
        // After the lock accepted the verify data it is disconnected and resources released, and
        // 5000 ms later initSecondPhase scans again; nothing is scheduled if the service is
        // unbound.
        if (mIsServiceConn) {
            mByService.disconnectBleDevice(mByService.getBleDevice());
            mByService.releaseBleResource();
            baseHandler.sendEmptyMessageDelayed(handler_key.INIT_SECOND_PHASE.ordinal(), 5000);
        }
    }

    /**
     * Only reports the reason; no retry is scheduled.
     */
    private void firstPhaseFailed(String reason) {
        mTvStatus.setText(reason);
        MyToastUtils.showCustomToast(reason, 2, 1);
    }

    /*********************************************************
     * 第二阶段，重新扫描连接设备并升级
     ************************************************************/
    private void initSecondPhase() {
        mNordicMode = 1;//重要标志
        if (mIsServiceConn) {
            // Reconfigures the same service with SECOND_SERVER_UUID, then swaps in a callback that
            // knows the transfer commands, so phase 0 opcodes are no longer routed.
            mByService.reInitDeviceConfig(SECOND_SERVER_UUID);
            mByService.setBleCallBack(new BleDeviceStatusCallback() {
                @Override
                public void onStatusChanged(int deviceStatus) {
                    ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                    Message message = new Message();
                    message.obj = deviceStatus;
                    message.what = handler_key.DEVICE_STATUS.ordinal();
                    baseHandler.sendMessage(message);
                }

                @Override
                public void onCommandResponse(String cmd, int resCode, String reason) {
                    ByLog.d(TAG, "onCommandResponse resCode:" + resCode + ",reason:" + reason);
                    // A download response with resCode 1 posts progress with reason as the text
                    // parsed by updateDownloadProgress; any other code posts a download failure.
                    if (cmd.equals("download")) {
                        Message message = new Message();
                        message.obj = reason;
                        if (resCode == 1) {
                            message.what = handler_key.DOWNLOAD_FW_PROGRESS.ordinal();
                        } else {
                            message.what = handler_key.DOWNLOAD_FW_FAIL.ordinal();
                        }
                        baseHandler.sendMessage(message);
                    } else if (cmd.equals("opcode03")) {
                        Message message = new Message();
                        message.obj = reason;
                        if (resCode == 1) {
                            message.what = handler_key.VERIFY_FW_SUCCESS.ordinal();
                        } else {
                            message.what = handler_key.VERIFY_FW__FAIL.ordinal();
                        }
                        baseHandler.sendMessage(message);
                    } else if (cmd.equals("opcode4")) {
                        // opcode4 with resCode 1 ends the transfer; an opcode4 failure or an
                        // unknown command becomes OPCODE_STATUS, which stops the spinner and
                        // offers to quit.
                        if (resCode == 1) {
                            baseHandler.sendEmptyMessage(handler_key.APP_UPGRADE_SUCCESS.ordinal());
                        } else {
                            Message message = new Message();
                            message.obj = reason;
                            message.what = handler_key.OPCODE_STATUS.ordinal();
                            baseHandler.sendMessage(message);
                        }
                    } else {
                        Message message = new Message();
                        message.obj = reason;
                        message.what = handler_key.OPCODE_STATUS.ordinal();
                        baseHandler.sendMessage(message);
                    }
                }
            });
            // Rescans for the same model and MAC; the following SERVICE_READY starts the transfer
            // because mNordicMode is now 1.
            mByService.startBleScan(mFilterKey, mFilterMac);
        }
    }

    private void updateDownloadProgress(String msg) {
        // The bar becomes visible with the first progress message.
        if (mAppProgressBar.getVisibility() == View.INVISIBLE) {
            mAppProgressBar.setVisibility(View.VISIBLE);
        }
        try {
            if (msg != null) {
                int value = 0;
                // The text is parsed as an int, so 42 sets the bar to 42; non-numeric text is
                // caught and only printed.
                value = (Integer.parseInt(msg));
                ByLog.d(TAG, "updateDownloadProgress value:" + value);
                mAppProgressBar.setProgress(value);
                if (msg.equals("100")) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void downloadFail(String reason) {
        quitAlert("下载固件失败", reason);
    }

    /**
     * Reports success and hides the bar; the flow continues only when the opcode4 response
     * arrives.
     */
    private void verifyFirmwareSuccess() {
        MyToastUtils.showCustomToast("整个固件下载完成，并且有效，升级成功！\n 请5s后点击蓝牙ICON，确认升级是否成功！", 1, 1);
        mAppProgressBar.setVisibility(View.INVISIBLE);
    }

    private void verifyFirmwareFail(String reason) {
        quitAlert("固件验签失败", "整个固件下载完成，但是" + reason);
    }

    private void upgradeAppSuccess() {
        // Disconnects, and 5000 ms later INIT_NORMAL_PHASE switches to phase 2 to read the new app
        // version back; skipped entirely when the service is unbound.
        if (mIsServiceConn) {
            mByService.disconnectBleDevice(mByService.getBleDevice());
            mByService.releaseBleResource();
            mAppProgressBar.setVisibility(View.INVISIBLE);
            baseHandler.sendEmptyMessageDelayed(handler_key.INIT_NORMAL_PHASE.ordinal(), 5 * 1000);
        }
    }

    /**
     * With mCurrentKey at OPCODE_STATUS, back finishes without a prompt after this.
     */
    private void updateFileStatus(String reason) {
        mTvStatus.setText("下载APP固件错误" + reason);
        stopAnimation();
        quitAlert("下载APP固件错误", reason);
    }

    /**
     * Runs only when the 5 s verify timer was not removed by an opCode1 response.
     */
    private void handleTimeout(String reason) {
        quitAlert("设备响应超时", reason);
    }


    /*********************************************************
     * 加载动画
     ************************************************************/
    private void startAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mIvInfo.startAnimation(animation);
        mIvInfo.setVisibility(View.VISIBLE);
    }

    private void stopAnimation() {
        mIvInfo.clearAnimation();
        mIvInfo.setVisibility(View.INVISIBLE);
    }
    /*********************************************************
     * 异常处理
     ************************************************************/

    protected void showWarningAlert(final int type, String title, String content) {
        // The old warning is dismissed before the new one is built, so only the latest stays on
        // screen.
        if (mWarningDialog != null) {
            mWarningDialog.dismiss();
            mWarningDialog = null;
        }
        mWarningDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (type == -2) {
                            //重新搜索设备
                            if (getNordicMode() == 2) {
                                mByService.startBleScan(getFilterKey(), getFilterMac());
                            } else {
                                if (getNordicMode() == 0) {
                                    ProgressUtil.showProgressDialog(LockerActivity.this, "加载中...");
                                }
                                mByService.startBleScan(getFilterKey(), getFilterMac());
                            }
                        } else if (type == 0) {
                            //重新连接
                            if (getNordicMode() == 1) {
                                ProgressUtil.showProgressDialog(LockerActivity.this, "连接中...");
                                mByService.connectBleDevice();
                            }
                        } else if (type == 10) {
                            finish();
                        } else if(type == 11) {
                            if (mIsServiceConn) {
                                mByService.connectBleDevice();
                            }
                        } else if (type == 1100) {
                            if (mIsServiceConn) {
                                ProgressUtil.showProgressDialog(LockerActivity.this, "连接中...");
                                mByService.connectBleDevice();
                            }
                        } else if (type == 100) {
                            ByLog.d(TAG, "read version failure");
                            finish();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ByLog.d(TAG, "cancel, do nothing");
                    }
                })
                .show();
    }

    /**
     * 供匿名内部类回调时使用
     */
    String getFilterKey() {
        return mFilterKey;
    }

    String getFilterMac() {
        return mFilterMac;
    }

    int getNordicMode() {
        return mNordicMode;
    }

    /**
     * Lets the permission and dialog callbacks change the step marker outside onHandleMessage.
     */
    void setCurrentKey(handler_key currentKey) {
        mCurrentKey = currentKey;
    }

    /**
     * Called from the phase 0 callback so the version query can send the series.
     */
    void setSeriesVersion(String message) {
        mSeriesVersion = message;
    }

    void setSoftDeviceVersion(String message) {
        mSoftDeviceVersion = message;
    }

    void setAppDeviceVersion(String message) {
        mAppDeviceVersion = message;
    }

    void setFilterMac(String filterMac) {
        mFilterMac = filterMac;
    }

    void setIsWaitingUser(Boolean isWaitingUser) {
        mIsWaitingUser = isWaitingUser;
    }
}
