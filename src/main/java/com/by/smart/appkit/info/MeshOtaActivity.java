/*
 * Runs a two-stage over-the-air firmware upgrade of one mesh device over Bluetooth: first the app
 * image, then the patch image, each followed by a device reboot and a version re-read. Each step
 * is a handler_key ordinal posted to baseHandler. Network callbacks and Bluetooth service
 * callbacks only post messages, and onHandleMessage runs every step on the handler, recording the
 * step in mCurrentKey. The order is: permission check, service bind, MAC lookup on the server,
 * scan and connect, then series, app and patch version reads. After that comes the server version
 * query, file download with an MD5 check and a confirm dialog, then verification data relayed
 * between device and server, then file transfer. mPhaseStatus (0, 1, 17) and mCurrentKey are the
 * shared state that decide how ready, disconnect and quit events are handled.
 */
package com.by.smart.appkit.info;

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
import com.by.smart.appkit.bean.ConfigMeshSubDeviceBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MeshDeviceMacBean;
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
import com.by.smart.appkit.service.OtaBleImp;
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

public class MeshOtaActivity extends ByBleBaseActivity {
    private static final String TAG = "MeshOtaActivity";

    @BindView(R.id.tv_app_version)
    TextView mTvAppVersion;
    @BindView(R.id.tv_app_new)
    TextView mTvAppNewVersion;
    @BindView(R.id.cv_patch_upgrade)
    CardView mCvPatch;
    @BindView(R.id.tv_patch_version)
    TextView mTvPatchVersion;
    @BindView(R.id.tv_patch_new)
    TextView mTvPatchNewVersion;
    @BindView(R.id.tv_ble_status)
    TextView mTvStatus;
    @BindView(R.id.iv_progress_upgrade)
    ImageView mIvInfo;
    @BindView(R.id.app_download_progress)
    NumberProgressBar mAppProgressBar;
    @BindView(R.id.patch_download_progress)
    NumberProgressBar mPatchProgressBar;
    protected MaterialDialog mWarningDialog;
    /**
     * Set once the confirm dialog has been shown; a later patch download whose MD5 matches then
     * starts verification directly instead of showing the dialog again.
     */
    private Boolean mIsUpgradeShown = false;
    private int project_id = 0;
    private LocalHouseDeviceTypeBean mCurrentDataBean;
    private String mFilterKey;
    private String mFilterMac;
    /**
     * Release notes shown in the confirm dialog as HTML; when both images need upgrading, the
     * patch notes are appended directly after the app notes.
     */
    private String mUpgradeContent;
    /**
     * Sent as the series in the server version query; read from the device via cf02, but replaced
     * in updateAppVersionUI for app versions starting with "1.0.12".
     */
    private String mSeriesVersion;
    private String mAppVersion;
    private String mPatchVersion;
    /**
     * Server entries for the app and patch images, filled by upgradeVersionSuccess and read by
     * every later stage for URL, file name, MD5 and the target version.
     */
    private BleOtaVersionResponseBean.DataBean.FileListBean mAppServerInfo;
    private BleOtaVersionResponseBean.DataBean.FileListBean mPatchServerInfo;
    /**
     * Last status reported by the service; checked before verification and before file transfer to
     * decide whether to proceed or offer a reconnect.
     */
    private int mBleDeviceStatus;
    /**
     * Moves from 0 to 1 after the app firmware is verified and from 1 to 17 after the patch is
     * verified; upgradeVersionSuccess can also jump straight to 1 or 17.
     */
    private int mPhaseStatus = 0;   //0:更新APP，1:更新Patch，17:版本比较
    /**
     * True only while the confirm dialog is open; a disconnect during that time gets no reconnect
     * prompt, because the dialog's button checks the status itself.
     */
    private Boolean mIsWaitingUser = false;
    /**
     * Last handled step other than DEVICE_STATUS, also set directly to mark terminal states such
     * as FINISH or CANCEL; quitCheck and the disconnect handling branch on it.
     */
    private handler_key mCurrentKey;
    /**
     * Once true, onHandleMessage drops every message, so nothing runs while the activity is
     * finishing.
     */
    private boolean mIsQuit = false;

    /**
     * Each constant's ordinal is used as Message.what and decoded with values()[msg.what], so
     * every message sent to baseHandler must carry an ordinal of this enum.
     */
    private enum handler_key{
        CHECK_PERMISSION,
        GET_DEVICE_MAC,
        GET_DEVICE_MAC_SUCCESS,
        GET_DEVICE_MAC_FAIL,
        DEVICE_STATUS,
        READ_SERIES_VER, //读取设备系列版本
        READ_SERIES_VER_SUCCESS,
        READ_SERIES_VER_FAIL,
        READ_APP_VER, //读app版本
        READ_APP_VER_SUCCESS,
        READ_APP_VER_FAIL,
        READ_PATCH_VER, //读patch版本
        READ_PATCH_SUCCESS,
        READ_PATCH_FAIL,
        GET_UPGRADE_INFO, //获取固件版本最新信息
        GET_UPGRADE_INFO_SUCCESS,
        GET_UPGRADE_INFO_FAIL,
        DOWNLOAD_SERVER_PROGRESS, //下载文件进度
        DOWNLOAD_SERVER_SUCCESS,
        DOWNLOAD_SERVER_FAIL,
        VERIFY_MESH, //发送MESH校验数据
        VERIFY_MESH_SUCCESS,
        VERIFY_MESH_FAIL,
        START_DOWNLOAD, //开始下载文件
        DOWNLOAD_PROGRESS, //下载OTA文件进度
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAIL,
        VERIFY_FW,
        VERIFY_FW_SUCCESS, //校验固件文件
        VERIFY_FW_FAIL,
        OPCODE_STATUS,
        INIT_SERVER,
        FINISH,
        CANCEL, //用户取消更新,
        DISCONNECT,
        MAX
    }


    /**
     * Back navigation goes through quitCheck, so leaving during an active upgrade asks for
     * confirmation first.
     */
    @Override
    public void onBackPrevious() {
        quitCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesh_ota);
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initData();
        // initData leaves the bean null when the intent carries none, and the page closes before
        // any Bluetooth work starts.
        if (mCurrentDataBean == null) {
            MyToastUtils.showToast("传入参数异常！");
            finish();
            return;
        }

        setActionBar(true, true, mCurrentDataBean.getDevice_name() + "升级");

        // Starts the chain: the permission check runs on the handler 300 ms later, and binding the
        // service follows from it.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages, including a DISCONNECT or INIT_SERVER queued up to 10 s ahead by
        // verifyFirmwareSuccess, so none run after destruction.
        baseHandler.removeCallbacksAndMessages(null);
        stopAnimation();
        // The callback is cleared before release so later service events no longer post into this
        // activity's handler; unbinding happens only if the bind succeeded.
        if (mIsServiceConn) {
            mByService.setBleCallBack(null);
            mByService.releaseBleResource();
            unbindService(conn);
        }
    }

    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction mCurrentKey:" + mCurrentKey + ",mPhaseStatus:" + mPhaseStatus);
        // Starts the same MAC request that a GET_DEVICE_MAC message would.
        getMeshMac();
    }

    @Override
    public void initService() {
        ByLog.d(TAG, "initService mCurrentKey:" + mCurrentKey + ",mPhaseStatus:" + mPhaseStatus);
        // Selects the OTA delegate type and registers a callback that turns each command response
        // into one handler message, so every response is processed on the handler in arrival
        // order.
        mByService.initBleConfiguration(OtaBleImp.class, "cf01");
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onCommandResponse(String cmd, int resCode, String content) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmd + ",resCode:" + resCode + ",reason:" + content);
                // resCode 1 is the success case for every command: cf02 carries the series, cf03
                // the app version and cf04 the patch version. cf07 carries device verification
                // data, opcode10 transfer progress and opcode03 the firmware check result.
                if (cmd.equals("cf02")) {
                    Message msg = new Message();
                    msg.obj = content;
                    if (resCode == 1) {
                        msg.what = handler_key.READ_SERIES_VER_SUCCESS.ordinal();
                    } else {
                        msg.what = handler_key.READ_SERIES_VER_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else if (cmd.equals("cf03")) {
                    Message msg = new Message();
                    msg.obj = content;
                    if (resCode == 1) {
                        msg.what = handler_key.READ_APP_VER_SUCCESS.ordinal();
                    } else {
                        msg.what = handler_key.READ_APP_VER_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else if (cmd.equals("cf04")) {
                    ByLog.d(TAG, "onCommandResponse cf04 resCode:" + resCode);
                    Message msg = new Message();
                    msg.obj = content;
                    if (resCode == 1) {
                        msg.what = handler_key.READ_PATCH_SUCCESS.ordinal();
                    } else {
                        msg.what = handler_key.READ_PATCH_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else if (cmd.equals("cf07")) {
                    Message msg = new Message();
                    msg.obj = content;
                    if (resCode == 1) {
                        // A successful cf07 posts VERIFY_MESH rather than VERIFY_MESH_SUCCESS: the
                        // device's data goes back to the server through transformData(1, content).
                        // VERIFY_MESH_SUCCESS is kept for server replies.
                        msg.what = handler_key.VERIFY_MESH.ordinal();
                    } else {
                        msg.what = handler_key.VERIFY_MESH_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else if (cmd.equals("opcode10")){
                    Message msg = new Message();
                    msg.obj = content;
                    if (resCode == 1) {
                        // The content is the transfer progress as a decimal string, parsed later
                        // by updateDownloadProgress.
                        msg.what = handler_key.DOWNLOAD_PROGRESS.ordinal();
                    } else {
                        msg.what = handler_key.DOWNLOAD_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else if (cmd.equals("opcode03")){
                    Message msg = new Message();
                    msg.obj = content;
                    if (resCode == 1) {
                        msg.what = handler_key.VERIFY_FW_SUCCESS.ordinal();
                    } else {
                        msg.what = handler_key.VERIFY_FW_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else {
                    // Any other command posts OPCODE_STATUS, whose content becomes the status
                    // text; quitCheck treats that step as terminal.
                    Message msg = new Message();
                    msg.obj = content;
                    msg.what = handler_key.OPCODE_STATUS.ordinal();
                    baseHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                Message msg = new Message();
                // The status is boxed as an Integer and unboxed again in handleDeviceStatus.
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }
        });
        // After a firmware reboot, INIT_SERVER re-runs this method and scanning restarts at once
        // with the stored model and MAC. On the first bind, scanning waits for the MAC lookup
        // instead.
        if (mCurrentKey == handler_key.INIT_SERVER) {
            mByService.startBleScan(mFilterKey, mFilterMac);
        }
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        handler_key key_status = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key_status);

        // Checked before mCurrentKey is updated, so a dropped message leaves the last recorded
        // step unchanged.
        if (mIsQuit) {
            return;
        }
        // Status events keep the previous step, so handleDeviceStatus can see what the flow was
        // doing when the connection changed.
        if (key_status != handler_key.DEVICE_STATUS) {
            mCurrentKey = key_status;
        }

        switch (key_status) {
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
            case DEVICE_STATUS: //蓝牙连接状态
                handleDeviceStatus((Integer) msg.obj);
                break;
            case READ_SERIES_VER:
                readSeriesVersion();
                break;
            case READ_SERIES_VER_SUCCESS:
                updateSeriesVersion((String)msg.obj);
                break;
            case READ_SERIES_VER_FAIL:
                readSeriesFail();
                break;
            case READ_APP_VER:
                readAppVersion();
                break;
            case READ_APP_VER_SUCCESS:
                updateAppVersionUI((String)msg.obj);
                break;
            case READ_APP_VER_FAIL:
                updateAppVersionFailedReason((String)msg.obj);
                break;
            case READ_PATCH_VER:
                readPatchVersion();
                break;
            case READ_PATCH_SUCCESS:
                updatePatchVersionUI((String)msg.obj);
                break;
            case READ_PATCH_FAIL:
                updatePatchFailedReason((String)msg.obj);
                break;
            case GET_UPGRADE_INFO:
                getVersionFormServer();
                break;
            case GET_UPGRADE_INFO_SUCCESS:
                upgradeVersionSuccess((BleOtaVersionResponseBean.DataBean)msg.obj);
                break;
            case GET_UPGRADE_INFO_FAIL:
                upgradeVersionFail((String)msg.obj);
                break;
            case DOWNLOAD_SERVER_PROGRESS:
                downloadFwFile();
                break;
            case DOWNLOAD_SERVER_SUCCESS:
                downloadFromServerSuccess();
                break;
            case DOWNLOAD_SERVER_FAIL:
                downloadFormServerFailed();
                break;
            case VERIFY_MESH:
                // The message carries the device's verification reply, which is forwarded with
                // config_cmd 1.
                transformData(1, (String)msg.obj);
                break;
            case VERIFY_MESH_SUCCESS:
                verifyOtaSuccess((ConfigMeshSubDeviceBean.DataBean)msg.obj);
                break;
            case VERIFY_MESH_FAIL:
                verifyOtaFailed((String)msg.obj);
                break;
            case START_DOWNLOAD:
                startDownload();
                break;
            case DOWNLOAD_PROGRESS:
                updateDownloadProgress((String)msg.obj);
                break;
            case DOWNLOAD_FAIL:
                downloadFail((String)msg.obj);
                break;
            case VERIFY_FW_SUCCESS:
                verifyFirmwareSuccess();
                break;
            case VERIFY_FW_FAIL:
                verifyFirmwareFail((String)msg.obj);
                break;
            case OPCODE_STATUS:
                updateFileStatus((String)msg.obj);
                break;
            case INIT_SERVER:
                initService();
                break;
            case DISCONNECT:
                // Posted 300 ms after a firmware check succeeds; the INIT_SERVER posted alongside
                // reconnects about 10 s later.
                if (mByService != null) {
                    mByService.disconnectBleDevice(mByService.getBleDevice());
                    mByService.releaseBleResource();
                }
                break;
        }
    }

    @Override
    public void onQuitMaterialAlert() {
        // Set before the base handling so messages arriving while the page closes are ignored.
        mIsQuit = true;
        super.onQuitMaterialAlert();
    }

    @Override
    public void onQuitAlertCancel() {
        // Declining to quit changes only the status text; no step is re-posted, so the upgrade
        // does not resume on its own.
        if (mPhaseStatus == 0) {
            mTvStatus.setText("APP升级失败");
        } else {
            mTvStatus.setText("PATCH升级失败");
        }
    }

    private void initData() {
        // The device bean is read from the "HouseDeviceBean" parcelable extra; a null result makes
        // onCreate close the page.
        mCurrentDataBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        if (mCurrentDataBean == null) {
            return;
        }

        // Stored project id, default 0, sent with both the version query and every verification
        // request.
        project_id = spf.getInt("ProjectId", 0);

        // NOT_SCAN matches none of the statuses handled in handleDeviceStatus and is not
        // SERVICE_READY, so nothing counts as ready until the service reports a status.
        mBleDeviceStatus = ByService.NOT_SCAN;
        mPhaseStatus = 0;
        // The model is used with the MAC as the scan filter, both at first scan and on every
        // rescan.
        mFilterKey = mCurrentDataBean.getModel();
    }

    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                // Marks the MAC request as the step that runs once the service is bound.
                mCurrentKey = handler_key.GET_DEVICE_MAC;
                Intent intent = new Intent(MeshOtaActivity.this, ByService.class);
                bindService(intent, conn, BIND_AUTO_CREATE);
            }

            @Override
            public void onBlePermissionDenied() {
                finish();
            }
        });
    }

    private void getMeshMac() {
        Map<String, Integer> params = new HashMap<>();
        String houseDeviceId = mCurrentDataBean.getHousetypedevice_id();
        // The house device id must be in gHDTLMap and its mapped id must parse as an int; the
        // server is asked for the mesh MAC of that id.
        if (BYSmartDeploy.gHDTLMap.containsKey(houseDeviceId)) {
            params.put("device_id",  Integer.parseInt(BYSmartDeploy.gHDTLMap.get(houseDeviceId).getHousedevice_id()));

            CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/mesh/mac",
                    new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    ByLog.d(TAG, "getMeshMac onSuccess");
                    MeshDeviceMacBean bean = (MeshDeviceMacBean) responseObj;
                    // The MAC is stored before the success message is posted, so getMacSuccess can
                    // read it on the handler.
                    mFilterMac = bean.getData().getMac_addr();
                    Message msg = new Message();
                    msg.what = handler_key.GET_DEVICE_MAC_SUCCESS.ordinal();
                    baseHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(Object responseObj) {
                    ByLog.w(TAG, "getMeshMac onFailure");
                    Message msg = new Message();
                    String failed_info = "获取mac失败";
                    // The server's own message replaces the default text only when the failure
                    // result is an HttpStrResult.
                    if (responseObj instanceof HttpStrResult) {
                        failed_info = ((HttpStrResult) responseObj).getResult_message();
                    }
                    msg.obj = failed_info;
                    msg.what = handler_key.GET_DEVICE_MAC_FAIL.ordinal();
                    baseHandler.sendMessage(msg);
                }
            }, MeshDeviceMacBean.class));
        } else {
            // No handler message is posted here, so the flow stops with only this toast.
            MyToastUtils.showToast("未找到相关deviceId");
        }
    }

    private void getMacFailed(String errorInfo){
        mTvStatus.setText(errorInfo);
        MyToastUtils.showCustomToast(errorInfo, 3, 1);
    }

    /**
     * 获取到MAC，开始扫描蓝牙
     */
    private void getMacSuccess() {
        // A missing MAC marks the step as failed and stops the flow; the user can only leave the
        // page.
        if ((mFilterMac == null) || TextUtils.isEmpty(mFilterMac)) {
            mCurrentKey = handler_key.GET_DEVICE_MAC_FAIL;
            mTvStatus.setText("设备MAC为空");
            MyToastUtils.showCustomToast("设备MAC为空", 3, 1);
        } else {
            // Scan and connect results come back as DEVICE_STATUS messages through the callback
            // set in initService.
            mByService.startBleScan(mFilterKey, mFilterMac);
        }
    }

    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        // Stored first so the upgrade dialog and startDownload check the newest status.
        mBleDeviceStatus = deviceStatus;
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {//未扫描到设备
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            ProgressUtil.dismissProgressDialog();
            // Warning code -2 rescans on confirm and quits on cancel.
            showWarningAlert(-2,"未扫描到设备","请确保设备在蓝牙连接范围内，是否重新扫描？");
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus 设备已连接");
        } else if (deviceStatus == ByService.CONNECT_FAILED) { //连接失败
            // Only the progress dialog is closed here; no retry is offered for this status.
            if (ProgressUtil.isShow()) {
                ProgressUtil.dismissProgressDialog();
            }
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常, mCurrentKey:" + mCurrentKey);
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
            ProgressUtil.dismissProgressDialog();
            // This status and the next offer only a quit dialog, with no reconnect option.
            quitAlert("设备异常","未发现设备对应的蓝牙Service UUID，请检查设备后重试！");
        } else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
            ProgressUtil.dismissProgressDialog();
            quitAlert("设备异常","未发现设备对应的蓝牙Char UUID，请检查设备后重试！");
        } else if (deviceStatus == 0) {
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接, mCurrentKey:" + mCurrentKey);
            // Here the response depends on the current step. During the first connect, or after a
            // reboot, a reconnect is offered. With a file downloaded, the reconnect is offered
            // only if the user is not at the confirm dialog. During transfer, the upgrade is
            // marked cancelled and failed.
            if (mCurrentKey == handler_key.INIT_SERVER || mCurrentKey == handler_key.GET_DEVICE_MAC_SUCCESS) {
                showWarningAlert(111,"设备连接失败", "设备连接失败，是否尝试重新连接？");
            } else if (mCurrentKey == handler_key.DOWNLOAD_SERVER_SUCCESS) {
                if (!mIsWaitingUser) {
                    showWarningAlert(111,"设备连接失败", "设备连接失败，是否尝试重新连接？");
                }
            } else if (mCurrentKey == handler_key.DOWNLOAD_PROGRESS) {
                ByLog.d(TAG, "handleDeviceStatus 终止下载");
                stopAnimation();
                mCurrentKey = handler_key.CANCEL;
                mTvStatus.setText(mPhaseStatus == 0 ? "APP升级失败" : "PATCH升级失败");
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了");

            ProgressUtil.dismissProgressDialog();

            // Example after the app stage: phase is 1, INIT_SERVER reconnects and this branch
            // reads the app version. updateAppVersionUI then compares it with the server's
            // version.
            if (mPhaseStatus == 0) {// APP升级操作
                ByLog.e(TAG, "handleDeviceStatus mCurrentKey:" + mCurrentKey);
                // A downloaded, MD5-checked file means this ready event follows a reconnect, so
                // verification starts directly instead of repeating the version reads.
                if (mCurrentKey == handler_key.DOWNLOAD_SERVER_SUCCESS) {
                    sendFirstVerifyCommand();
                } else {
                    baseHandler.sendEmptyMessage(handler_key.READ_SERIES_VER.ordinal());
                }
            } else if (mPhaseStatus == 1) { //重启后读取APP版本
                baseHandler.sendEmptyMessage(handler_key.READ_APP_VER.ordinal());
            } else if (mPhaseStatus == 17){
                baseHandler.sendEmptyMessage(handler_key.READ_PATCH_VER.ordinal());
            } else {
                ByLog.w(TAG, "handleDeviceStatus mPhaseStatus:" + mPhaseStatus);
            }
        }
    }


    /**
     * 更新APP版本界面
     * @param appVersion  读取到的当前APP版本
     */
    private void updateAppVersionUI(String appVersion) {
        ByLog.d(TAG, "updateAppVersionUI mPhaseStatus:" + mPhaseStatus);
        mAppVersion = appVersion;
        mTvAppVersion.setText("当前版本:" + mAppVersion);
        if (mPhaseStatus == 0) {
            if (mAppVersion.startsWith("1.0.12")) {
                String[] specialArr = mAppVersion.split("\\.");
                ByLog.d(TAG, "updateAppVersionUI catch 1.0.12, specialArr.length:" + specialArr.length);
                if (specialArr.length > 0) {
                    mSeriesVersion = specialArr[specialArr.length - 1];
                }
                ByLog.d(TAG, "updateAppVersionUI catch 1.0.12, change mSeriesVersion to:" + mSeriesVersion);
            }

            // Continues the read chain: series, then app, then patch, then the server query.
            baseHandler.sendEmptyMessage(handler_key.READ_PATCH_VER.ordinal());
        } else if (mPhaseStatus == 1) {  //用户点击是，重启后
            String upgradeVersion = mAppServerInfo.getVersion();
            // Success requires an exact string match between the device's version and the server's
            // target version.
            if (mAppVersion.equals(upgradeVersion)) { //APP更新完成
                mTvAppNewVersion.setText("已是最新版");
                mAppProgressBar.setVisibility(View.INVISIBLE);
                // The patch stage starts only when the server has a patch entry that is not latest
                // and has a URL; verification for it starts directly from here.
                if ((mPatchServerInfo != null) && !mPatchServerInfo.isIs_latest()
                && !TextUtils.isEmpty(mPatchServerInfo.getUrl())) {
                    ByLog.d(TAG, "updateAppVersionUI to upgrade patch");
                    mTvStatus.setText("PATCH升级中...");
                    sendFirstVerifyCommand();
                } else {
                    ByLog.d(TAG, "updateAppVersionUI finish, don't need to upgrade patch");
                    mCurrentKey = handler_key.FINISH;
                    stopAnimation();
                    mTvPatchNewVersion.setText("已是最新版");
                    mTvStatus.setText("设备升级完成");
                    // Bluetooth is released once everything is current; FINISH lets the back
                    // button leave without asking.
                    mByService.releaseBleResource();
                }

            } else { //Mesh升级失败
                stopAnimation();
                // CANCEL makes quitCheck finish without confirmation.
                mCurrentKey = handler_key.CANCEL;
                mTvStatus.setText("APP升级失败");
                quitAlert("APP升级失败", "设备端APP仍然和服务器端版本不一致，是否退出?");
            }

        } else {
            ByLog.w(TAG, "updateAppVersionUI invalid mPhaseStatus");
        }
    }

    private void updateAppVersionFailedReason(String failedReason) {
        mTvAppVersion.setText("当前版本:" + failedReason);
        mTvStatus.setText("APP获取失败");
    }

    /**
     * 更新Patch 界面
     * @param patchVersion 读取到的当前PATCH版本
     */
    private void updatePatchVersionUI(String patchVersion) {
        ByLog.d(TAG, "updatePatchVersionUI mPhaseStatus:" + mPhaseStatus);
        mPatchVersion = patchVersion;
        mTvPatchVersion.setText("当前版本:" + mPatchVersion);
        // In phases 0 and 1, the patch read is the last device read before the server version
        // query.
        if (mPhaseStatus == 0 || mPhaseStatus == 1) {
            baseHandler.sendEmptyMessage(handler_key.GET_UPGRADE_INFO.ordinal());
        }  else if (mPhaseStatus == 17) { //重启后
            // A missing patch server entry counts as a failed upgrade, the same as a version
            // mismatch.
            if ((mPatchServerInfo != null) && mPatchVersion.equals(mPatchServerInfo.getVersion())) { //Mesh更新完成
                mCurrentKey = handler_key.FINISH;
                stopAnimation();
                mTvPatchNewVersion.setText("已是最新版");
                mPatchProgressBar.setVisibility(View.INVISIBLE);
                mTvStatus.setText("设备升级完成");
                mByService.releaseBleResource();
            } else { //Mesh升级失败
                stopAnimation();

                mTvStatus.setText("PATCH升级失败");
                quitAlert("PATCH升级失败", "设备端PATCH仍然和服务器端版本不一致，是否退出?");
            }
        }
    }

    private void updatePatchFailedReason(String failedReason) {
        mTvPatchVersion.setText("当前版本:" + failedReason);
        mTvStatus.setText("PATCH版本获取失败");
    }

    private void readSeriesVersion() {
        // When the service is not bound, no read is sent and no response arrives, so the chain
        // stops silently; the same holds for the app and patch reads below.
        if ((mByService != null) && mIsServiceConn) {
            mByService.readVersion("Series");
        }
    }

    private void updateSeriesVersion(String deviceSeries) {
        mSeriesVersion = deviceSeries;
        ByLog.d(TAG, "updateSeriesVersion deviceSeries:" + deviceSeries);
        baseHandler.sendEmptyMessage(handler_key.READ_APP_VER.ordinal());
    }

    private void readSeriesFail() {
        mTvStatus.setText("设备系列版本获取失败");
    }

    private void readAppVersion() {
        if ((mByService != null) && mIsServiceConn) {
            mByService.readVersion("APP");
        }
    }

    private void readPatchVersion() {
        if ((mByService != null) && mIsServiceConn) {
            mByService.readVersion("PATCH");
        }
    }

    /**
     * 获取服务器设备固件最新版本
     */
    private void getVersionFormServer() {
        // Sends the model, series and both device versions, so the server can answer per image
        // with latest flag, URL, file name, MD5 and release notes.
        BleOtaVersionRequestBean requestBean = new BleOtaVersionRequestBean();
        requestBean.setProject_id(project_id);
        requestBean.setHouse_id(BYSmartDeploy.gHouseId);
        requestBean.setModel(mCurrentDataBean.getModel());
        requestBean.setSeries(mSeriesVersion);

        BleOtaVersionRequestBean.FileListBean fileListBean1 = new BleOtaVersionRequestBean.FileListBean();
        fileListBean1.setFile_name("app");
        fileListBean1.setVersion(mAppVersion);

        BleOtaVersionRequestBean.FileListBean fileListBean2 = new BleOtaVersionRequestBean.FileListBean();
        fileListBean2.setFile_name("patch");
        fileListBean2.setVersion(mPatchVersion);

        List<BleOtaVersionRequestBean.FileListBean> fileListBeanList = new ArrayList<>();
        fileListBeanList.add(fileListBean1);
        fileListBeanList.add(fileListBean2);

        requestBean.setFile_list(fileListBeanList);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/ota/mobile/info",
                new Gson().toJson(requestBean)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getVersionFormServer onSuccess");
                BleOtaVersionResponseBean bean = (BleOtaVersionResponseBean) responseObj;
                Message msg = new Message();
                // Only the data part of the response goes to the handler; upgradeVersionSuccess
                // accepts null and then treats both images as latest.
                msg.obj = bean.getData();
                msg.what = handler_key.GET_UPGRADE_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object responseObj) {
                ByLog.d(TAG, "getVersionFormServer onFailure");
                Message msg = new Message();
                msg.what = handler_key.GET_UPGRADE_INFO_FAIL.ordinal();
                String failed_info = "获取最新版本信息失败";
                if (responseObj instanceof HttpStrResult) {
                    String errorInfo = ((HttpStrResult) responseObj).getResult_message();
                    // An empty server message falls back to the default text, so the alert always
                    // has a reason.
                    if ((errorInfo != null) && !TextUtils.isEmpty(errorInfo)) {
                        failed_info = errorInfo;
                    }
                }
                msg.obj = failed_info;
                baseHandler.sendMessage(msg);
            }
        }, BleOtaVersionResponseBean.class));
    }

    private void upgradeVersionFail(String info) {
        quitAlert("获取最新版本失败", info + "，无法检测升级，是否退出此页面?");
    }

    /**
     * 获取到最新版本，查看是否有下载链接
     * @param fileList 服务器返回的版本信息
     */
    private void upgradeVersionSuccess(BleOtaVersionResponseBean.DataBean fileList) {
        ByLog.d(TAG, "upgradeVersionSuccess");
        // Both flags start as latest, so a missing entry means "no upgrade" for that image; the
        // server-info fields are not reset, so earlier entries stay if the new list omits them.
        Boolean is_appLatest = true;
        Boolean is_patchLatest = true;
        Boolean is_isUpgrade = false;

        if ((fileList != null) && (fileList.getFile_list() != null)) {
            List<BleOtaVersionResponseBean.DataBean.FileListBean> fileListBeans = fileList.getFile_list();
            for (int i = 0; i < fileListBeans.size(); i++) {
                BleOtaVersionResponseBean.DataBean.FileListBean dataBean = fileListBeans.get(i);
                String appName = dataBean.getFile_name();
                if (appName != null) {
                    // Entries match on file_name "app" or "patch"; other names are ignored, and a
                    // later duplicate replaces an earlier one.
                    if (appName.equals("app")) {
                        mAppServerInfo = dataBean;
                    } else if (appName.equals("patch")) {
                        mPatchServerInfo = dataBean;
                    }
                }
            }
        }

        if (mAppServerInfo != null) {
            is_appLatest = mAppServerInfo.isIs_latest();
            String appUpgradeInfo = mAppServerInfo.getUpgrade_content();
            if (is_appLatest) {
                mTvAppNewVersion.setText("已是最新版");
            } else {
                if ((mAppServerInfo.getVersion() != null) && !TextUtils.isEmpty(mAppServerInfo.getVersion())) {
                    mTvAppNewVersion.setText("可升级版本:" + mAppServerInfo.getVersion());
                }
                if (appUpgradeInfo != null && !TextUtils.isEmpty(appUpgradeInfo)) {
                    // Notes count only when the app needs upgrading and has non-empty notes; this
                    // decides below whether patch notes are appended or replace the text.
                    is_isUpgrade = true;
                    mUpgradeContent = mAppServerInfo.getUpgrade_content();
                }
            }

        }

        if (mPatchServerInfo != null) {
            is_patchLatest = mPatchServerInfo.isIs_latest();
            String patchUpgradeInfo = mPatchServerInfo.getUpgrade_content();
            if ((patchUpgradeInfo != null) && !TextUtils.isEmpty(patchUpgradeInfo)) {
                if (is_isUpgrade) { //需要更新APP
                    // Example: app notes "A" and patch notes "B" give "AB", with no separator
                    // between them.
                    mUpgradeContent += patchUpgradeInfo;
                } else {
                    mUpgradeContent = patchUpgradeInfo;
                }
            }

            if (is_patchLatest) {
                mTvPatchNewVersion.setText("已是最新版");
            } else {
                if (mPatchServerInfo.getVersion() != null) {
                    mTvPatchNewVersion.setText("可升级版本:" + mPatchServerInfo.getVersion());
                }
            }
        }

        mTvStatus.setText("检查版本完成");

        // mAppServerInfo is non-null here whenever the app is not latest, because the flag only
        // turns false after that entry is read. An app download runs in phase 0.
        if (!is_appLatest && !TextUtils.isEmpty(mAppServerInfo.getUrl())) { //需要更新APP
            ByLog.d(TAG, "upgradeVersionSuccess to download app");
            baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_PROGRESS.ordinal());
        } else {
            // Example: app latest and patch not latest with a URL gives phase 1. downloadFwFile
            // then picks the patch URL and directory.
            if (is_appLatest) { //若APP最新，更新状态处于重启后Patch阶段
                mPhaseStatus = 1;
            }
            if (is_patchLatest) {
                mPhaseStatus = 17;//设备已是最新版本
                mCurrentKey = handler_key.FINISH;
                mTvStatus.setText("设备已是最新版本！");
                if (mIsServiceConn) {
                    mByService.releaseBleResource();
                }
            } else {
                // A patch that is not latest but has no URL posts nothing, so the page stays at
                // the version check result.
                if ((mPatchServerInfo != null) && !TextUtils.isEmpty(mPatchServerInfo.getUrl())) { //需要更新Patch
                    ByLog.d(TAG, "upgradeVersionSuccess to download patch");
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_PROGRESS.ordinal());
                }
            }
        }
    }

    private void showUpgradeDialog() {
        ByLog.d(TAG, "showUpgradeDialog");
        // Closes the base class quit dialog first so it cannot sit on top of the confirm dialog.
        if (mQuitDialog != null) {
            ByLog.d(TAG, "showUpgradeDialog dismiss mQuitDialog");
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        final AlertDialog dialog = new  AlertDialog.Builder(this).create();
        View contentView = getLayoutInflater().inflate(R.layout.ota_upgrade_dialog,null);
        dialog.setView(contentView);
        TextView tv_title = (TextView)contentView.findViewById(R.id.tv_msg);
        TextView tv_commit = (TextView)contentView.findViewById(R.id.version_dialog_commit) ;
        // The notes are rendered as HTML; a parse exception is only printed, and the text view
        // keeps its layout text.
        if ((mUpgradeContent != null) && !TextUtils.isEmpty(mUpgradeContent)) {
            ByLog.e(TAG, "mUpgradeContent:" + mUpgradeContent);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tv_title.setText(Html.fromHtml(mUpgradeContent, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    tv_title.setText(Html.fromHtml(mUpgradeContent));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tv_title.setText("修复已知Bug");
        }
        // The dialog has a single confirm button; cancelling it by back or outside touch is
        // handled by the cancel listener below.
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mIsWaitingUser = false;
                ByLog.d(TAG, "showUpgradeDialog onClick");
                // Verification needs SERVICE_READY. Otherwise code 111 offers a reconnect, and the
                // later ready event resumes because mCurrentKey is still DOWNLOAD_SERVER_SUCCESS.
                if (mBleDeviceStatus == ByService.SERVICE_READY) {
                    sendFirstVerifyCommand();
                } else {
                    showWarningAlert(111,"设备连接失败", "设备连接失败，是否尝试重新连接？");
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ByLog.e(TAG, "showUpgradeDialog onCancel");
                mIsWaitingUser = false;
                // Cancelling marks the upgrade as cancelled and frees Bluetooth, so back then
                // leaves without asking.
                mCurrentKey = handler_key.CANCEL;
                if (mIsServiceConn) {
                    mByService.releaseBleResource();
                }
            }
        });
        // Both flags are set before show, so a disconnect reported right after appears while
        // mIsWaitingUser is already true.
        mIsUpgradeShown = true;
        mIsWaitingUser = true;
        dialog.show();
    }

    /**
     * 下载固件升级包返回并且校验通过发送第一个校验码
     */
    private void sendFirstVerifyCommand() {
        if (mPhaseStatus == 0) {
            mTvStatus.setText("APP升级中");
        } else {
            mTvStatus.setText("PATCH升级中");
        }
        startAnimation();
        // VERIFY_MESH is recorded before the request, so quitCheck treats verification as in
        // progress and asks before leaving.
        mCurrentKey = handler_key.VERIFY_MESH;
        // Opcode 0 with empty data asks the server to start verification; its reply arrives as
        // VERIFY_MESH_SUCCESS.
        transformData(0, "");
    }

    /**
     * 下载APP或Patch文件
     */
    private void downloadFwFile() {
        String downloadUrl;
        String dirPath;
        String downLoadName;
        // Phases 1 and 17 both select the patch image; only phase 0 selects the app image.
        if (mPhaseStatus >= 1) { //更新PATCH
            downloadUrl = mPatchServerInfo.getUrl();
            dirPath = FileHelper.getMeshOtaPatchPath();
            downLoadName = mPatchServerInfo.getDownload_name();
        } else {
            downloadUrl = mAppServerInfo.getUrl();
            dirPath = FileHelper.getMeshOtaAppPath();
            downLoadName = mAppServerInfo.getDownload_name();
        }
        // TextUtils.isEmpty also covers a null file name, so a missing name or URL fails the
        // download step.
        if ((downloadUrl == null)
                || TextUtils.isEmpty(downloadUrl)
                || TextUtils.isEmpty(downLoadName)) {
            baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_FAIL.ordinal());
            return;
        }
        ByLog.d(TAG, "downloadFwFile fileName:" + downLoadName);
        // The download target is built by string concatenation while the existence check uses
        // File(dirPath, name); both name the same file only if dirPath ends with a separator.
        String filePath = dirPath + downLoadName;
        File downloadFile = new File(dirPath, downLoadName);
        ByLog.d(TAG, "downloadFwFile file Path:" + downloadFile.getAbsolutePath());
        // An existing file with the same name is reused without downloading;
        // downloadFromServerSuccess still checks its MD5.
        if (downloadFile.exists()) {
            ByLog.d(TAG, "donDownloadSuccess file is already exists");
            baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_SUCCESS.ordinal());
        } else {
            // The directory is emptied before downloading, so it holds at most this one file when
            // initRealtekOtaFile later reads it.
            FileHelper.deleteFilesInDirectory(dirPath);
            DownloadManager.getInstance().downloadFile(downloadUrl, new ProgressCallBack() {
                @Override
                public void onProgress(int value) {
                }
                @Override
                public void onDownloadSuccess(String fileName) {
                    ByLog.d(TAG, "donDownloadSuccess");
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_SUCCESS.ordinal());
                }

                @Override
                public void onError(long expected, Exception e) {
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_FAIL.ordinal());
                }
            }, filePath);
        }
    }

    private void downloadFormServerFailed() {
        // The message tells a missing URL apart from other failures, such as network errors.
        if (mPhaseStatus > 0) {

            if ((mPatchServerInfo.getUrl() == null) || TextUtils.isEmpty(mPatchServerInfo.getUrl())) {
                quitAlert("下载PATCH文件失败", "请检查上传文件的URL是否正确，是否退出？");
            } else {
                quitAlert("下载PATCH文件失败", "请检查网络，是否退出？");
            }
        } else {
            if ((mAppServerInfo.getUrl() == null) || TextUtils.isEmpty(mAppServerInfo.getUrl())) {
                quitAlert("下载APP文件失败", "请检查上传文件的URL是否正确，是否退出？");
            } else {
                quitAlert("下载APP文件失败", "请检查网络，是否退出？");
            }
        }
    }

    private void downloadFromServerSuccess() {
        if (mPhaseStatus == 0) {
            try {
                String appFileName = mAppServerInfo.getDownload_name();
                File downLoadFile = new File(FileHelper.getMeshOtaAppPath(), appFileName);
                // The computed MD5 is lowercased, so the server's md5 must be lowercase to match.
                // Any exception in this block is handled like a failed integrity check.
                String fileMd5 = FileHelper.getFileMD5ToString(downLoadFile).toLowerCase();
                ByLog.d(TAG, "downloadFromServerSuccess, downloadMd5:" + fileMd5);
                // For the app image, a matching MD5 always leads to the confirm dialog before any
                // data is sent to the device.
                if (mAppServerInfo.getMd5().equals(fileMd5)) {
                    showUpgradeDialog();
                } else {
                    ByLog.d(TAG, "downloadFromServerSuccess, but app md5 failed");
                    mCurrentKey = handler_key.DOWNLOAD_SERVER_FAIL;
                    quitAlert("下载APP文件失败", "APP文件完整性检查失败，是否退出？");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mCurrentKey = handler_key.DOWNLOAD_SERVER_FAIL;
                quitAlert("下载APP文件失败", "APP文件完整性检查失败，是否退出？");
            }
        } else {
            try {
                String appFileName = mPatchServerInfo.getDownload_name();
                File downLoadFile = new File(FileHelper.getMeshOtaPatchPath(), appFileName);
                String fileMd5 = FileHelper.getFileMD5ToString(downLoadFile).toLowerCase();
                ByLog.d(TAG, "downloadFromServerSuccess, downloadMd5:" + fileMd5);
                if (mPatchServerInfo.getMd5().equals(fileMd5)) {
                    // The patch file is checked again here; once the dialog has been shown,
                    // verification starts directly without a second confirmation.
                    if (mIsUpgradeShown) {
                        mCurrentKey = handler_key.VERIFY_MESH;
                        mTvStatus.setText("PATCH升级中");
                        transformData(0,"");
                    } else {
                        showUpgradeDialog();
                    }
                } else {
                    ByLog.d(TAG, "downloadFromServerSuccess, but patch md5 failed");
                    mCurrentKey = handler_key.DOWNLOAD_SERVER_FAIL;
                    quitAlert("下载PATCH文件失败", "PATCH文件完整性检查失败，是否退出？");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mCurrentKey = handler_key.DOWNLOAD_SERVER_FAIL;
                quitAlert("下载PATCH文件失败", "PATCH文件完整性检查失败，是否退出？");
            }
        }
    }

    /**
     * 给服务器发送秘钥，并获取秘钥下发数据或者服务器升级结果
     * @param opcode 0:开始验签，1:转发设备返回的数据
     * @param meshOtaKey 设备返回的验签数据
     */
    private void transformData(int opcode, String meshOtaKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("mac_addr", mFilterMac);
        // Opcode 0 starts verification and opcode 1 forwards a device reply. The server answers
        // either with proxy data for the device or with a non-proxy result that ends verification.
        params.put("config_cmd", opcode);
        params.put("proxy_data", meshOtaKey);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/mesh/ota",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "transformData onSuccess");
                ConfigMeshSubDeviceBean bean = (ConfigMeshSubDeviceBean) responseObj;
                Message msg = new Message();
                msg.what = handler_key.VERIFY_MESH_SUCCESS.ordinal();
                msg.obj = bean.getData();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object responseObj) {
                ByLog.d(TAG, "transformData onFailure");
                Message msg = new Message();
                msg.what = handler_key.VERIFY_MESH_FAIL.ordinal();
                // The server's message, when present, is appended to this prefix rather than
                // replacing it.
                String failed_info = "服务器端验签失败";
                if (responseObj instanceof HttpStrResult) {
                    String errorInfo = ((HttpStrResult) responseObj).getResult_message();
                    if ((errorInfo != null) && !TextUtils.isEmpty(errorInfo)) {
                        failed_info = "服务器端验签失败" + errorInfo;
                    }
                }
                msg.obj = failed_info;
                baseHandler.sendMessage(msg);
            }
        }, ConfigMeshSubDeviceBean.class));
    }

    /**
     * 服务器返回验签失败
     * @param errorInfo 失败原因
     */
    private void verifyOtaFailed(String errorInfo) {
        if (mPhaseStatus == 0) {
            mTvStatus.setText("APP验签失败");
        } else {
            mTvStatus.setText("PATCH验签失败");
        }
        // Unlike the other failures, this uses the base class material alert.
        quitMaterialAlert(this, "无法升级", errorInfo + "，验签不通过，是否退出？");
    }

    private void verifyOtaSuccess(ConfigMeshSubDeviceBean.DataBean dataBean) {
        // Verification is a loop: proxy data goes to the device, its cf07 reply returns through
        // transformData(1, ...), and the next reply is checked here. It ends when the server
        // answers without proxy, and the file transfer then starts.
        if (dataBean.isProxy()) {
            sendData(dataBean.getProxy_data());
        } else {
            //通过服务器验签
            baseHandler.sendEmptyMessage(handler_key.START_DOWNLOAD.ordinal());
        }
    }

    /**
     * 发送Command
     * @param command 服务器下发的验签数据
     */
    private void sendData(String command) {
        // A failed send only changes the status text; without a reply from the device, the loop
        // waits. With no service, nothing is reported.
        if ((mByService != null) && !mByService.getDelegate(OtaBleImp.class).sendOtaVerifyData(command)) {
            if (mPhaseStatus == 0) {
                mTvStatus.setText("APP发送验签失败");
            } else {
                mTvStatus.setText("PATCH发送验签失败");
            }
        }
    }

    private void startDownload() {
        if ((mByService != null) && mIsServiceConn) {
            // SERVICE_READY must hold; otherwise code 11 offers a reconnect. In phase 0, the ready
            // event after that finds START_DOWNLOAD current and begins the version reads again.
            if (mBleDeviceStatus == ByService.SERVICE_READY) {
                if (mPhaseStatus == 0) {

                    // Loading the file starts the transfer; progress returns as opcode10 and the
                    // final check as opcode03.
                    mByService.getDelegate(OtaBleImp.class).initRealtekOtaFile(FileHelper.getMeshOtaAppPath());
                } else {
                    mByService.getDelegate(OtaBleImp.class).initRealtekOtaFile(FileHelper.getMeshOtaPatchPath());
                }
            } else {
                // Code 11 reconnects on confirm; cancelling stops the animation and closes the
                // page.
                showWarningAlert(11,"设备断开连接", "设备连接超时或已断开连接。是否重新连接，进行升级?");
            }
        }
    }

    private void downloadFail(String success) {
        if (mPhaseStatus == 0) {
            mTvStatus.setText("升级APP失败");
            // The device's response content is shown as the reason in the alert.
            quitAlert("升级APP失败", success + ",是否退出？");
        } else {
            mTvStatus.setText("升级PATCH失败");
            quitAlert("升级PATCH失败", success + ",是否退出？");
        }
    }

    private void updateDownloadProgress(String status) {
        if (mPhaseStatus == 0) {
            // The progress bar of the active phase is shown on the first progress report.
            if (mAppProgressBar.getVisibility() == View.INVISIBLE) {
                mAppProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mPatchProgressBar.getVisibility() == View.INVISIBLE) {
                mPatchProgressBar.setVisibility(View.VISIBLE);
            }
        }
        if (status != null) {
            try {
                // Text that is not a number is only printed, and the bar keeps its last value.
                int value = Integer.parseInt(status);
                ByLog.d(TAG, "updateDownloadProgress value:" + value);
                if (mPhaseStatus == 0) {
                    mAppProgressBar.setProgress(value);
                } else {
                    mPatchProgressBar.setProgress(value);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void verifyFirmwareSuccess() {
        if (mPhaseStatus == 0) {
            ByLog.d(TAG, "verifyFirmwareSuccess waiting next reboot for patch");
            mPhaseStatus = 1;
            // The callback is removed so no further events from this connection arrive. DISCONNECT
            // follows in 300 ms, and INIT_SERVER in 10 s re-registers the callback and rescans for
            // the rebooted device.
            mByService.setBleCallBack(null);
            baseHandler.sendEmptyMessageDelayed(handler_key.DISCONNECT.ordinal(), 300L);
            // After the reboot, phase 1 reads the app version; updateAppVersionUI then either
            // finishes or starts the patch stage.
            baseHandler.sendEmptyMessageDelayed(handler_key.INIT_SERVER.ordinal(), 10000L);
        } else if (mPhaseStatus == 1) {
            ByLog.d(TAG, "verifyFirmwareSuccess waiting next reboot for version compare");
            mPhaseStatus = 17;
            mByService.setBleCallBack(null);
            baseHandler.sendEmptyMessageDelayed(handler_key.DISCONNECT.ordinal(), 300L);
            // After this reboot, phase 17 reads only the patch version, and updatePatchVersionUI
            // gives the final result.
            baseHandler.sendEmptyMessageDelayed(handler_key.INIT_SERVER.ordinal(), 10000L);
        } else {
            ByLog.w(TAG, "verifyFirmwareSuccess invalid mPhaseStatus:" + mPhaseStatus);
        }
    }

    private void verifyFirmwareFail(String failedReason) {
        stopAnimation();
        if (mPhaseStatus == 0) {
            mTvStatus.setText("升级APP失败");
            quitAlert("升级APP失败", failedReason + ",是否退出？");
        } else {
            mTvStatus.setText("升级PATCH失败");
            quitAlert("升级PATCH失败", failedReason + ",是否退出？");
        }
    }

    private void updateFileStatus(String failedReason) {
        stopAnimation();
        // The raw content of any unrecognised command is shown to the user.
        mTvStatus.setText(failedReason);
        if (mTvStatus.getVisibility() == View.INVISIBLE) {
            mTvStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退出前检查升级状态，升级进行中则提示用户确认
     */
    private void quitCheck() {
        ByLog.d(TAG, "quitCheck mCurrentKey:" + mCurrentKey + ",mPhaseStatus:" + mPhaseStatus);
        // These steps mean the upgrade ended or never started, so the page closes at once. Any
        // other step, such as DOWNLOAD_PROGRESS, asks for confirmation first.
        if ((mCurrentKey == handler_key.VERIFY_FW_FAIL)
                || (mCurrentKey == handler_key.DOWNLOAD_FAIL)
                || (mCurrentKey == handler_key.DOWNLOAD_SERVER_FAIL)
                || (mCurrentKey == handler_key.READ_PATCH_FAIL)
                || (mCurrentKey == handler_key.FINISH)
                || (mCurrentKey == handler_key.OPCODE_STATUS)
                || (mCurrentKey == handler_key.CANCEL)
                || (mCurrentKey == handler_key.GET_UPGRADE_INFO_FAIL)) { //完成升级或者升级终止
            mIsQuit = true;
            finish();
        } else {
            quitMaterialAlert(this, "终止固件升级", "正在升级中，如果退出需要等待10S后才可重新连接，是否退出");
        }
    }

    private void stopAnimation() {
        mIvInfo.clearAnimation();
        mIvInfo.setVisibility(View.INVISIBLE);
    }

    private void startAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mIvInfo.startAnimation(animation);
        mIvInfo.setVisibility(View.VISIBLE);
    }

    protected void showWarningAlert(final int warning_code, String title, String info) {
        // Only one warning is shown at a time; a new one replaces the old.
        if (mWarningDialog != null) {
            mWarningDialog.dismiss();
            mWarningDialog = null;
        }
        mWarningDialog = new MaterialDialog.Builder(this).title(title).content(info)
                .positiveText("确定").negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        switch (warning_code) {
                             case -2:
                                 // Rescan, with a progress dialog only in phase 0; the result
                                 // returns as DEVICE_STATUS.
                                 if (mPhaseStatus == 0) {
                                     ProgressUtil.showProgressDialog(MeshOtaActivity.this, "加载中...");
                                 }
                                 mByService.startBleScan(mFilterKey, mFilterMac);
                                 break;
                             case 0:
                                 // Code 0 reconnects only in phase 1; in other phases, confirming
                                 // does nothing.
                                 if (mPhaseStatus == 1) {
                                     ProgressUtil.showProgressDialog(MeshOtaActivity.this, "连接中...");
                                     if (mIsServiceConn) {
                                         mByService.connectBleDevice();
                                     }
                                 }
                                 break;
                             case 11:
                             case 111:
                                 // Codes 11 and 111 reconnect if the service is bound; the ready
                                 // event then resumes according to mCurrentKey and mPhaseStatus.
                                 if (mIsServiceConn) {
                                     mByService.connectBleDevice();
                                 }
                                 break;
                             default:
                                 break;

                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Cancelling any warning closes the page; for the reconnect codes, the loading
                // animation is stopped first.
                if (warning_code == 11 || warning_code == 111) {
                    stopAnimation();
                }
                mIsQuit = true;
                finish();
            }
        }).show();
    }

}
