/*
 * Runs an over-the-air update of a Bluetooth device's application image from one screen, as a
 * state machine driven by baseHandler messages whose what codes are handler_key ordinals. Once BLE
 * permission is granted and ByService is bound, it connects and reads the device version. It
 * reports that version to the server and asks the server for the newest file named app, then
 * downloads that file, checks its MD5 and streams it to the device through the QingBleImp
 * delegate. Service status and command callbacks become handler messages, and onHandleMessage
 * records each step in mCurrentKey, which the disconnect, timeout and back-key handlers read.
 * mPhaseStatus splits the run into 0 before the device accepts the image and 1 afterwards, when
 * the connection is rebuilt and the version is read again to confirm the upgrade.
 */
package com.by.smart.appkit.qinlian;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.BleOtaVersionRequestBean;
import com.by.smart.appkit.bean.BleOtaVersionResponseBean;
import com.by.smart.appkit.bean.QingHouseAreaDeviceListBean;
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
import com.by.smart.appkit.service.QingBleImp;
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

public class QingOtaActivity extends ByBleBaseActivity {
    private static final String TAG = "QingOtaActivity";
    /**
     * Milliseconds allowed for the device to answer the version read; readAppVersion arms a
     * COMMAND_TIME_OUT message with it, and a 9f04 response removes that message before it fires.
     */
    private static final int TIMEOUT = 5000;
    @BindView(R.id.app_download_progress)
    NumberProgressBar mAppProgressBar;
    @BindView(R.id.tv_ble_status)
    TextView mTvStatus;
    @BindView(R.id.tv_app_version)
    TextView mTvAppVersion;
    @BindView(R.id.tv_app_new)
    TextView mTvAppNewVersion;
    @BindView(R.id.iv_progress_upgrade)
    ImageView mIvInfo;
    protected com.afollestad.materialdialogs.MaterialDialog mWarningDialog;
    /**
     * Last status reported by ByService; showUpgradeDialog checks it for SERVICE_READY to choose
     * between sending data at once and reconnecting first.
     */
    private int mBleDeviceStatus;
    /**
     * Device model taken from the intent bean, passed together with the MAC address as the scan
     * filter whenever a rescan is needed.
     */
    private String mFilterKey;
    /**
     * Step most recently dispatched by onHandleMessage, or set directly on the cancel, finish and
     * failure paths; quitCheck, handleDeviceStatus and the updateVersionToServer callbacks all
     * branch on it.
     */
    private handler_key mCurrentKey;
    private QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean mCurrentDataBean;
    /**
     * The server's entry for the file named app; its url, download_name, md5 and version drive the
     * download, the integrity check, the device transfer and the final comparison.
     */
    private BleOtaVersionResponseBean.DataBean.FileListBean mAppServerInfo;
    /**
     * Upgrade notes for the upgrade dialog; left null unless the server reports a newer version
     * with non-empty notes, in which case the dialog falls back to a default line.
     */
    private String mUpgradeContent;

    /**
     * Version read from the device; null until the first read succeeds, and handleDeviceStatus
     * uses that null to tell a first connection from a reconnection made to start the transfer.
     */
    private String mAppVersion;
    /**
     * 0 until the device accepts the transferred image, then 1, which makes initService rebuild
     * the BLE configuration and reconnect, and makes the next version read compare against the
     * server version instead of starting a new check. upgradeVersionSuccess also sets 1 when the
     * device is already current.
     */
    private int mPhaseStatus = 0;
    /**
     * Read from shared preferences in initData, 0 when absent, and sent in the upgrade-info
     * request.
     */
    private int project_id = 0;

    /**
     * Each constant's ordinal serves as a Message.what code and is decoded back with values(), so
     * every message this activity posts must carry one of these ordinals.
     */
    private enum handler_key {
        DEVICE_STATUS,
        CHECK_PERMISSION,
        CONNECT_DEVICE,

        READ_APP_VER,                   //读取APP版本号
        READ_APP_VER_SUCCESS,
        READ_APP_VER_FAIL,

        GET_UPGRADE_INFO,               //查询升级接口，获取升级包信息
        GET_UPGRADE_INFO_SUCCESS,
        GET_UPGRADE_INFO_FAIL,

        DOWNLOAD_SERVER_PROGRESS,      //从服务器下载
        DOWNLOAD_SERVER_SUCCESS,
        DOWNLOAD_SERVER_FAIL,

        START_DOWNLOAD,                 //发送给设备
        DOWNLOAD_PROGRESS,
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAIL,

        VERIFY_FW_SUCCESS,
        VERIFY_FW_FAIL,
        INIT_SERVER,
        FINISH,
        CANCEL,
        GET_DEVICE_ERR_INFO,
        COMMAND_TIME_OUT,
        MAX
    }

    /**
     * Asks the base class for BLE permission. On grant it marks CONNECT_DEVICE as the current step
     * and binds ByService through the inherited connection; on denial the screen closes.
     */
    private void checkPermission() {
        ByLog.d(TAG, "checkPermission");
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                ByLog.d(TAG, "onBlePermissionGranted");
                mCurrentKey = handler_key.CONNECT_DEVICE;
                bindService(new Intent(QingOtaActivity.this, ByService.class), conn, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void onBlePermissionDenied() {
                ByLog.d(TAG, "onBlePermissionDenied");
                finish();
            }
        });
    }

    /**
     * Handles a status posted from the service callback; dispatch leaves mCurrentKey unchanged for
     * these messages, so it still names the step that was running when the status arrived.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        mBleDeviceStatus = deviceStatus;
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            // The loading dialog is closed first so the retry prompt is not hidden behind it;
            // retry id -2 makes that prompt rescan rather than reconnect.
            if (ProgressUtil.isShow()) {
                ProgressUtil.dismissProgressDialog();
            }
            showWarningAlert(-2, "未扫描到设备", "请确保设备在蓝牙连接范围内，是否重新扫描？");
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus 设备已连接");
        } else if (deviceStatus == ByService.CONNECT_FAILED) {
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常, mCurrentKey:" + mCurrentKey);
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
            quitAlert("设备异常", "未发现设备对应的蓝牙Service UUID，请检查设备后重试！");
        } else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
            quitAlert("设备异常", "未发现设备对应的蓝牙Char UUID，请检查设备后重试！");
        } else if (deviceStatus == 0) {
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接, mCurrentKey:" + mCurrentKey);
            // mCurrentKey still holds the last step posted to the handler, so a disconnect is read
            // against that step. START_DOWNLOAD and DOWNLOAD_PROGRESS both count as a transfer in
            // progress, whether or not the first progress report has arrived.
            if (mCurrentKey == handler_key.INIT_SERVER ||
                    mCurrentKey == handler_key.CONNECT_DEVICE ||
                    mCurrentKey == handler_key.READ_APP_VER) {
                // The pending version-read timeout is removed so it cannot raise a second prompt
                // on top of the reconnect prompt.
                if (mCurrentKey == handler_key.READ_APP_VER) {
                    baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                }
                showWarningAlert(111, "设备连接失败", "设备连接失败，是否尝试重新连接？");
            } else if (mCurrentKey == handler_key.DOWNLOAD_PROGRESS ||
                    mCurrentKey == handler_key.START_DOWNLOAD) {
                //升级过程中，设备异常断开
                ByLog.d(TAG, "handleDeviceStatus 终止下载");
                stopAnimation();
                // CANCEL lets quitCheck close the screen directly, without a confirmation, once
                // this failure dialog is shown.
                mCurrentKey = handler_key.CANCEL;
                mTvStatus.setText("APP升级失败");
                showDownloadFailDialog();
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了");
            // On SERVICE_READY in phase 0, a missing version means this is the first connection,
            // so the version is read; a known version means the connection was made from the
            // upgrade dialog, so the transfer starts. Phase 1 rereads the version to confirm the
            // upgrade, and any other phase is only logged.
            ProgressUtil.dismissProgressDialog();
            if (mPhaseStatus == 0) {
                ByLog.e(TAG, "handleDeviceStatus mCurrentKey:" + mCurrentKey);
                if (mAppVersion == null) {
                    baseHandler.sendEmptyMessage(handler_key.READ_APP_VER.ordinal());
                } else {
                    sendDownLoadCommandToDevice();
                }
            } else if (1 == mPhaseStatus) {
                baseHandler.sendEmptyMessage(handler_key.READ_APP_VER.ordinal());
            } else {
                ByLog.w(TAG, "handleDeviceStatus mPhaseStatus:" + mPhaseStatus);
            }
        }
    }

    /**
     * Shows a two-button prompt and replaces any earlier one. Confirm with retryId -2 rescans by
     * model and MAC and shows a loading dialog only in phase 0; any other id reconnects the known
     * device. Cancel marks the run CANCEL, sets the status text by whether a version was ever
     * read, and closes the screen.
     */
    protected void showWarningAlert(int retryId, String title, String content) {

        if (mWarningDialog != null) {
            mWarningDialog.dismiss();
            mWarningDialog = null;
        }
        mWarningDialog = new MaterialDialog.Builder(QingOtaActivity.this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        if (retryId == -2) {
                            if (mPhaseStatus == 0) {
                                ProgressUtil.showProgressDialog(QingOtaActivity.this, "加载中...");
                            }

                            mByService.startBleScan(mFilterKey, mCurrentDataBean.getMac_addr());

                        } else {
                            ProgressUtil.showProgressDialog(QingOtaActivity.this, "连接中...");
                            mByService.connectBleDevice();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        ProgressUtil.dismissProgressDialog();
                        if (mAppVersion == null || TextUtils.isEmpty(mAppVersion)) {
                            mTvStatus.setText("版本检查失败");
                        } else {
                            mTvStatus.setText("APP升级失败!");
                        }
                        mCurrentKey = handler_key.CANCEL;
                        finish();
                    }
                })

                .show();

    }

    private void startAnimation() {
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        mIvInfo.startAnimation(rotateAnim);
        mIvInfo.setVisibility(View.VISIBLE);
    }

    private void stopAnimation() {
        mIvInfo.clearAnimation();
        mIvInfo.setVisibility(View.INVISIBLE);
    }


    /**
     * Returns the service's QingBleImp delegate, or null while the service is not bound;
     * initService relies on that null to decide whether configuration is needed.
     */
    private QingBleImp getQingDelegate() {
        if (mByService != null) {
            return mByService.getDelegate(QingBleImp.class);
        }
        return null;
    }

    /**
     * Sends the version read and arms the 5 second timeout. A 9f04 response removes the timeout;
     * without one, handleTimeOutEvent runs. This is posted only from connectDevice and
     * handleDeviceStatus, both after SERVICE_READY.
     */
    private void readAppVersion() {

        getQingDelegate().readAppVersion();
        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
    }

    /**
     * Records the version read from the device. In phase 0 a version equal to the one in the
     * intent bean goes straight to the upgrade-info query, while a different one is first reported
     * to the server, whose callback continues the query. In phase 1 it is compared with the server
     * version: a match finishes the run, releases BLE and reports the new version; a mismatch
     * declares the upgrade failed.
     */
    private void updateAppVersionUI(String version) {
        ByLog.d(TAG, "updateAppVersionUI mPhaseStatus:" + mPhaseStatus);
        mAppVersion = version;
        mTvAppVersion.setText("当前版本:" + version);
        if (mPhaseStatus == 0) {
            if (mAppVersion.equals(mCurrentDataBean.getVersion())) {
                baseHandler.sendEmptyMessage(handler_key.GET_UPGRADE_INFO.ordinal());
            } else {
                updateVersionToServer();
            }
        } else {
            String newVersion = mAppServerInfo.getVersion();
            if (mAppVersion.equals(newVersion)) {
                mTvAppNewVersion.setText("已是最新版");
                mAppProgressBar.setVisibility(View.INVISIBLE);
                // FINISH is set before updateVersionToServer so that its callback, which continues
                // only on READ_APP_VER_SUCCESS, does not start another upgrade-info query.
                mCurrentKey = handler_key.FINISH;
                ByLog.d(TAG, "updateAppVersionUI finish, don't need to upgrade patch");
                stopAnimation();
                mTvStatus.setText("设备升级完成");
                mByService.releaseBleResource();
                updateVersionToServer();
            } else {
                stopAnimation();
                mCurrentKey = handler_key.CANCEL;
                mTvStatus.setText("APP升级失败");
                quitAlert("APP升级失败", "设备端APP仍然和服务器端版本不一致，是否退出?");
            }
        }

    }

    /**
     * Shows the failure reason in place of the version; this method posts nothing further, so the
     * run goes no further.
     */
    private void updateAppVersionFailedReason(String reason) {

        mTvAppVersion.setText("当前版本:" + reason);
        mTvStatus.setText("APP获取失败");
    }

    /**
     * Reads the device bean from the intent extras under HouseDeviceBean. If it is missing, the
     * method returns with the other fields unset and onCreate closes the screen; otherwise
     * CHECK_PERMISSION becomes the first step that onCreate posts.
     */
    private void initData() {
        QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean bean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        mCurrentDataBean = bean;
        if (mCurrentDataBean == null) {
            return;
        }
        mBleDeviceStatus = ByService.NOT_SCAN;
        mFilterKey = bean.getModel();
        project_id = spf.getInt("ProjectId", 0);
        mCurrentKey = handler_key.CHECK_PERMISSION;
    }

    /**
     * Posts the device's house_device_id and current version as JSON. Success and failure are
     * handled alike: the upgrade-info query follows either way, but only while mCurrentKey is
     * still READ_APP_VER_SUCCESS, so a cancel or any other step in the meantime stops the chain.
     */
    private void updateVersionToServer() {
        ByLog.d(TAG, "updateVersionToServer");

        HashMap<String, Object> map = new HashMap<>();
        map.put("house_device_id", mCurrentDataBean.getHouse_device_id());
        map.put("version", mAppVersion);
        String jsonData = new Gson().toJson(map);

        DisposeDataListener responseDataListener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "updateVersionToServer onSuccess");
                if (mCurrentKey == handler_key.READ_APP_VER_SUCCESS) {
                    baseHandler.sendEmptyMessage(handler_key.GET_UPGRADE_INFO.ordinal());
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "updateVersionToServer onFailure");
                if (mCurrentKey == handler_key.READ_APP_VER_SUCCESS) {
                    baseHandler.sendEmptyMessage(handler_key.GET_UPGRADE_INFO.ordinal());
                }
            }
        };
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/ql/version/update", jsonData),
                new DisposeDataHandle(responseDataListener,
                        HttpStrResult.class));

    }

    /**
     * Builds the upgrade-info request from the project id, the global house id, the model, series
     * 0 and one file entry named app that carries the device version. Success posts the response
     * data as GET_UPGRADE_INFO_SUCCESS. Failure posts GET_UPGRADE_INFO_FAIL with the server's
     * result_message when the reason is an HttpStrResult with a non-empty message, and a default
     * text otherwise.
     */
    private void getVersionFormServer() {
        BleOtaVersionRequestBean requestBean = new BleOtaVersionRequestBean();
        requestBean.setProject_id(project_id);
        requestBean.setHouse_id(BYSmartDeploy.gHouseId);
        requestBean.setModel(mCurrentDataBean.getModel());
        requestBean.setSeries("0");
        BleOtaVersionRequestBean.FileListBean file = new BleOtaVersionRequestBean.FileListBean();
        file.setFile_name("app");
        file.setVersion(mAppVersion);
        List<BleOtaVersionRequestBean.FileListBean> file_list = new ArrayList<>();
        file_list.add(file);
        requestBean.setFile_list(file_list);
        String jsonData = new Gson().toJson(requestBean);

        DisposeDataListener responseDataListener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getVersionFormServer onSuccess");
                BleOtaVersionResponseBean bean = (BleOtaVersionResponseBean) responseObj;
                Message msg = new Message();
                msg.obj = bean.getData();
                msg.what = handler_key.GET_UPGRADE_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);

            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getVersionFormServer onFailure");
                Message msg = new Message();
                msg.what = handler_key.GET_UPGRADE_INFO_FAIL.ordinal();
                if (reasonObj instanceof HttpStrResult) {
                    String message = ((HttpStrResult) reasonObj).getResult_message();
                    if (message != null && !TextUtils.isEmpty(message)) {
                        msg.obj = message;
                    } else {
                        msg.obj = "获取最新版本信息失败";
                    }
                } else {
                    msg.obj = "获取最新版本信息失败";
                }
                baseHandler.sendMessage(msg);
            }
        };
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/ota/mobile/info", jsonData),
                new DisposeDataHandle(responseDataListener,
                        BleOtaVersionResponseBean.class));
    }

    /**
     * Picks the file named app from the response, skipping entries whose name is null or
     * different; if several match, the last one wins. When mAppServerInfo is still null after this
     * scan, isLatest stays true, so the run ends as up to date.
     */
    private void upgradeVersionSuccess(BleOtaVersionResponseBean.DataBean data) {
        ByLog.d(TAG, "upgradeVersionSuccess");
        if (data != null && data.getFile_list() != null) {
            List<BleOtaVersionResponseBean.DataBean.FileListBean> file_list = data.getFile_list();
            for (int i = 0; i < file_list.size(); i++) {
                BleOtaVersionResponseBean.DataBean.FileListBean file = file_list.get(i);
                String fileName = file.getFile_name();
                if (fileName != null) {
                    if (fileName.equals("app")) {
                        mAppServerInfo = file;
                    }
                }
            }
        }
        Boolean isLatest = true;
        if (mAppServerInfo != null) {
            isLatest = mAppServerInfo.isIs_latest();
            String mUpgradeContentSource = mAppServerInfo.getUpgrade_content();
            if (isLatest) {
                mTvAppNewVersion.setText("已是最新版");
            } else {

                if (mAppServerInfo.getVersion() != null && !TextUtils.isEmpty(mAppServerInfo.getVersion())) {
                    mTvAppNewVersion.setText("可升级版本:" + mAppServerInfo.getVersion());
                }
                if (mUpgradeContentSource != null && !TextUtils.isEmpty(mUpgradeContentSource)) {
                    mUpgradeContent = mAppServerInfo.getUpgrade_content();
                }
            }
        }

        mTvStatus.setText("检查版本完成");
        // An up-to-date device ends the run: FINISH lets the back key close without a prompt, and
        // BLE is released. Otherwise the download starts only when the url is non-empty; an empty
        // url is reported as an upgrade-info failure.
        if (isLatest) {
            mPhaseStatus = 1;
            mCurrentKey = handler_key.FINISH;
            mTvStatus.setText("设备已是最新版本！");
            mByService.releaseBleResource();
        } else {
            if (!TextUtils.isEmpty(mAppServerInfo.getUrl())) {
                ByLog.d(TAG, "upgradeVersionSuccess to download app");
                baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_PROGRESS.ordinal());
            } else {
                mCurrentKey = handler_key.GET_UPGRADE_INFO_FAIL;
                upgradeVersionFail("服务器端下载链接url为空");
            }
        }
    }

    private void upgradeVersionFail(String reason) {
        quitAlert("获取最新版本失败", reason + "，无法检测升级，是否退出此页面?");
    }

    /**
     * Chooses the message by whether the url is empty; downloadFwFile posts DOWNLOAD_SERVER_FAIL
     * both for an empty url or file name and for a download error.
     */
    private void downloadFormServerFailed() {
        if (mAppServerInfo.getUrl() == null || TextUtils.isEmpty(mAppServerInfo.getUrl())) {
            quitAlert("下载APP文件失败", "请检查上传文件的URL是否正确，是否退出？");
        } else {
            quitAlert("下载APP文件失败", "请检查网络，是否退出？");
        }
    }

    /**
     * Checks the stored file against the server MD5. The local digest is lowercased and compared
     * with equals, so an uppercase server digest never matches. Any exception, such as a missing
     * file or a null server MD5, counts as an integrity failure.
     */
    private void downloadFromServerSuccess() {
        try {
            String fileName = mAppServerInfo.getDownload_name();
            File file = new File(FileHelper.getMeshOtaAppPath(), fileName);
            String downloadMd5 = FileHelper.getFileMD5ToString(file).toLowerCase();
            ByLog.d(TAG, "downloadFromServerSuccess, downloadMd5:" + downloadMd5);
            String md5FromServer = mAppServerInfo.getMd5();
            if (md5FromServer.equals(downloadMd5)) {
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

    }

    /**
     * Closes any open quit prompt first so the two dialogs do not stack. Confirm sends the file at
     * once if the last status was SERVICE_READY; otherwise it reconnects, and handleDeviceStatus
     * starts the transfer on the next SERVICE_READY because mAppVersion is already set. Cancel
     * marks CANCEL and releases BLE, so the back key then closes directly.
     */
    private void showUpgradeDialog() {
        ByLog.d(TAG, "showUpgradeDialog");
        if (mQuitDialog != null) {
            ByLog.d(TAG, "showUpgradeDialog dismiss mQuitDialog");
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        AlertDialog mdg = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.ota_upgrade_dialog, null);
        mdg.setView(view);
        TextView mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView mTvCommit = (TextView) view.findViewById(R.id.version_dialog_commit);
        if (mUpgradeContent != null && !TextUtils.isEmpty(mUpgradeContent)) {
            ByLog.e(TAG, "mUpgradeContent:" + mUpgradeContent);
            try {
                // Html.fromHtml with a flags argument exists from API 24 on; older systems use the
                // single-argument form. A parse exception leaves the message view with its layout
                // text.
                if (Build.VERSION.SDK_INT >= 24) {
                    mTvMsg.setText(Html.fromHtml(mUpgradeContent, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    mTvMsg.setText(Html.fromHtml(mUpgradeContent));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mTvMsg.setText("修复已知Bug");
        }
        mTvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdg.dismiss();
                ByLog.d(TAG, "showUpgradeDialog onClick");
                if (mBleDeviceStatus == ByService.SERVICE_READY) {
                    sendDownLoadCommandToDevice();
                } else {
                    mByService.connectBleDevice();
                }
            }
        });
        mdg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ByLog.e(TAG, "showUpgradeDialog onCancel");
                mCurrentKey = handler_key.CANCEL;
                mByService.releaseBleResource();
            }
        });
        mdg.show();
    }

    private void downloadFail(String reason) {
        mTvStatus.setText("升级APP失败");
        quitAlert("升级APP失败", reason + ",是否退出？");
    }

    private void updateFileStatus(String status) {
        ByLog.w(TAG, "updateFileStatus");
        stopAnimation();
        mTvStatus.setText(status);
        if (mTvStatus.getVisibility() == View.INVISIBLE) {
            mTvStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A file already stored under the server's download name is reused without downloading again;
     * its MD5 is still checked in downloadFromServerSuccess. Otherwise the directory is emptied
     * first, so only one image is kept, and the result is posted as DOWNLOAD_SERVER_SUCCESS or
     * DOWNLOAD_SERVER_FAIL. Download progress from the server is not displayed.
     */
    private void downloadFwFile() {
        String url = mAppServerInfo.getUrl();
        String fileSavePath = FileHelper.getMeshOtaAppPath();
        String fileName = mAppServerInfo.getDownload_name();
        if (url == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_FAIL.ordinal());
            return;
        }
        ByLog.d(TAG, "downloadFwFile fileName:" + fileName);
        String filePath = fileSavePath + fileName;
        File f = new File(fileSavePath, fileName);
        ByLog.d(TAG, "downloadFwFile file Path:" + f.getAbsolutePath());
        if (f.exists()) {
            ByLog.d(TAG, "donDownloadSuccess file is already exists");
            baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_SUCCESS.ordinal());
        } else {
            FileHelper.deleteFilesInDirectory(fileSavePath);
            DownloadManager.getInstance().downloadFile(url, new ProgressCallBack() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onDownloadSuccess(String path) {
                    ByLog.d(TAG, "donDownloadSuccess");
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_SUCCESS.ordinal());
                }

                @Override
                public void onError(long erroXode, Exception msg) {
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_FAIL.ordinal());
                }

            }, filePath);
        }
    }

    /**
     * Device transfer progress arrives as a string. It is parsed and set directly, so the string
     * 42 sets 42; a non-numeric value is ignored after its exception is logged.
     */
    private void updateDownloadProgress(String mesg) {
        if (mAppProgressBar.getVisibility() == View.INVISIBLE) {
            mAppProgressBar.setVisibility(View.VISIBLE);
        }
        if (mesg != null) {
            try {
                int value = Integer.parseInt(mesg);

                ByLog.d(TAG, "updateDownloadProgress value:" + value);
                mAppProgressBar.setProgress(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The device has accepted the image, so BLE is released and phase 1 begins. After 10 seconds
     * INIT_SERVER rebuilds the configuration, which in phase 1 reconnects and reads the version
     * again.
     */
    private void verifyFirmwareSuccess() {
        ByLog.d(TAG, "verifyFirmwareSuccess waiting next reboot for patch");

        mPhaseStatus = 1;
        mByService.releaseBleResource();
        baseHandler.sendEmptyMessageDelayed(handler_key.INIT_SERVER.ordinal(), 10 * 1000);

    }

    /**
     * The reason already carries the device result code, as built in the upgradeOta branch of the
     * command callback; for example, message fail with code 2 arrives as fail:2.
     */
    private void verifyFirmwareFail(String reason) {
        stopAnimation();
        mTvStatus.setText("升级APP失败");
        if (mTvStatus.getVisibility() == View.INVISIBLE) {
            mTvStatus.setVisibility(View.VISIBLE);
        }
        quitAlert("升级APP失败", reason + ",是否退出？");
    }

    /**
     * START_DOWNLOAD is marked before sending, so a disconnect during the transfer is handled as a
     * transfer failure. The path is rebuilt from the save directory and download name that
     * downloadFwFile checks; if the service is not connected, only the UI changes.
     */
    private void sendDownLoadCommandToDevice() {
        ByLog.d(TAG, "sendDownLoadCommandToDevice");
        mTvStatus.setText("APP升级中");
        startAnimation();
        mCurrentKey = handler_key.START_DOWNLOAD;
        if (mByService != null && mIsServiceConn) {
            String fileSavePath = FileHelper.getMeshOtaAppPath();
            String fileName = mAppServerInfo.getDownload_name();
            File f = new File(fileSavePath, fileName);
            getQingDelegate().setOtaFilePath(f.getAbsolutePath());
            getQingDelegate().startToSendOtaData();
        }
    }

    /**
     * Steps after which the run is over close the screen directly; any other step, including a
     * transfer in progress, asks for confirmation first.
     */
    private void quitCheck() {
        ByLog.d(TAG, "quitCheck mCurrentKey:" + mCurrentKey + ",mPhaseStatus:" + mPhaseStatus);
        if (mCurrentKey == handler_key.VERIFY_FW_FAIL ||
                mCurrentKey == handler_key.DOWNLOAD_FAIL ||
                mCurrentKey == handler_key.DOWNLOAD_SERVER_FAIL ||
                mCurrentKey == handler_key.FINISH ||
                mCurrentKey == handler_key.GET_DEVICE_ERR_INFO ||
                mCurrentKey == handler_key.CANCEL ||
                mCurrentKey == handler_key.GET_UPGRADE_INFO_FAIL ||
                mCurrentKey == handler_key.COMMAND_TIME_OUT) {
            finish();
        } else {
            quitMaterialAlert(this, "终止固件升级", "正在升级中，如果退出需要等待10S后才可重新连接，是否退出");
        }
    }

    /**
     * Non-cancellable dialog for a disconnect during the transfer; its only button closes the
     * screen.
     */
    private void showDownloadFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_one_button, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        TextView mTvTitle = (TextView) view.findViewById(R.id.tv_one_title);
        TextView mTvContent = (TextView) view.findViewById(R.id.tv_one_content);
        Button btnSure = (Button) view.findViewById(R.id.btn_one_sure);
        mTvTitle.setText("下载失败");
        mTvContent.setText("设备异常断开，请检查设备是否异常！");

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                finish();

            }
        });
        dialog.show();
    }

    /**
     * Reads the status fresh from the service. If it is already SERVICE_READY, the version read is
     * posted; otherwise a progress dialog is shown and a device found earlier is reconnected, or a
     * scan by model and MAC is started. The later steps follow from status callbacks.
     */
    private void connectDevice() {
        ByLog.d(TAG, "connectDevice");
        mBleDeviceStatus = mByService.getBleDeviceStatus();
        ByLog.d(TAG, "connectDevice mBleDeviceStatus:" + mBleDeviceStatus);
        if (mBleDeviceStatus == ByService.SERVICE_READY) {
            baseHandler.sendEmptyMessage(handler_key.READ_APP_VER.ordinal());
        } else {
            ByLog.d(TAG, "connectDevice to connectBleDevice");
            ProgressUtil.showProgressDialog(this, "连接设备中...");
            if (mByService.getBleDevice() != null) {
                mByService.connectBleDevice();
            } else {
                ByLog.d(TAG, "connectDevice from start to startBleScan");
                mByService.startBleScan(mFilterKey, mCurrentDataBean.getMac_addr());
            }
        }

    }

    /**
     * Marks the timeout as the current step so that quitCheck lets the screen close.
     * mWarningDialog stays non-null once any warning prompt has been created, so from then on a
     * timeout only sets the key and shows nothing.
     */
    private void handleTimeOutEvent() {
        ByLog.w(TAG, "handleTimeOutEvent");
        mCurrentKey = handler_key.COMMAND_TIME_OUT;
        if (mWarningDialog != null) {
            return;
        }
        stopAnimation();
        mTvStatus.setText("升级APP失败");
        if (mTvStatus.getVisibility() == View.INVISIBLE) {
            mTvStatus.setVisibility(View.VISIBLE);
        }
        quitAlert("设备未响应", "设备超时， 请检查设备是否异常。是否退出？");
    }

    @Override
    public void onQuitAlertCancel() {
        mTvStatus.setText("APP升级失败");
    }

    /**
     * Configures the service for QingBleImp with 9f00 and routes its callbacks into handler
     * messages. In phase 0 configuration is skipped when a delegate exists and is not released. In
     * phase 1 it is always redone because verifyFirmwareSuccess released BLE, and CONNECT_DEVICE
     * is posted after 500 ms.
     */
    @Override
    public void initService() {
        ByLog.d(TAG, "initService mPhaseStatus:" + mPhaseStatus);
        if (mPhaseStatus == 0) {
            // 已初始化且未释放时不再重复初始化
            if (getQingDelegate() == null || getQingDelegate().isReleased()) {
                mByService.initBleConfiguration(QingBleImp.class, "9f00");
            }
        } else {
            mByService.initBleConfiguration(QingBleImp.class, "9f00");
        }
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                Message msg = new Message();
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onCommandResponse(String cmd, int resCode, String message) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmd + ",resCode:" + resCode + ",reason:" + message);
                Message msg = new Message();
                msg.obj = message;
                // Command responses map to steps: 9f04 cancels the version timeout and carries the
                // version, and 9f05 is a transfer failure. download with code 1 is progress and
                // any other code is a failure. upgradeOta with code 0 is acceptance and any other
                // code is a failure with the code appended. Unknown commands go to
                // GET_DEVICE_ERR_INFO.
                if (cmd.equals("9f04")) {
                    baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                    msg.what = handler_key.READ_APP_VER_SUCCESS.ordinal();
                } else if (cmd.equals("9f05")) {
                    msg.what = handler_key.DOWNLOAD_FAIL.ordinal();
                } else if (cmd.equals("download")) {
                    if (resCode == 1) {
                        msg.what = handler_key.DOWNLOAD_PROGRESS.ordinal();
                    } else {
                        msg.what = handler_key.DOWNLOAD_FAIL.ordinal();
                    }
                } else if (cmd.equals("upgradeOta")) {
                    if (resCode == 0) {
                        msg.what = handler_key.VERIFY_FW_SUCCESS.ordinal();
                    } else {
                        msg.obj = message + ":" + resCode;
                        msg.what = handler_key.VERIFY_FW_FAIL.ordinal();
                    }
                } else {
                    msg.what = handler_key.GET_DEVICE_ERR_INFO.ordinal();
                }

                baseHandler.sendMessage(msg);
            }
        });
        if (mPhaseStatus == 1) {
            baseHandler.sendEmptyMessageDelayed(handler_key.CONNECT_DEVICE.ordinal(), 500);
        }

    }

    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
    }

    @Override
    public void onBackPrevious() {
        quitCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_ota);
        ButterKnife.bind(this);
        // Keeps the screen on so the display does not sleep during a long transfer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initData();
        if (mCurrentDataBean == null) {
            finish();
            MyToastUtils.showToast("输入参数异常");
            return;
        }
        setActionBar(true, true, mCurrentDataBean.getDevice_name() + "升级");
        // The first step, CHECK_PERMISSION, is posted 300 ms later through the handler rather than
        // run inline.
        baseHandler.sendEmptyMessageDelayed(mCurrentKey.ordinal(), 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All pending messages, including a delayed INIT_SERVER or timeout, are removed first so
        // none runs after the screen is gone; BLE is released and the service unbound only if
        // binding succeeded.
        baseHandler.removeCallbacksAndMessages(null);
        stopAnimation();
        if (mIsServiceConn) {
            mByService.releaseBleResource();
            unbindService(conn);
        }
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // msg.what must be a handler_key ordinal. DEVICE_STATUS and COMMAND_TIME_OUT do not
        // overwrite mCurrentKey, so status handling sees the step that was running;
        // handleTimeOutEvent sets COMMAND_TIME_OUT itself.
        handler_key key = handler_key.values()[msg.what];
        if (key != handler_key.DEVICE_STATUS &&
                key != handler_key.COMMAND_TIME_OUT) {
            mCurrentKey = key;
        }
        ByLog.d(TAG, "onHandleMessage key:" + key);
        switch (key) {
            case DEVICE_STATUS:
                handleDeviceStatus((int) msg.obj);
                break;
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case CONNECT_DEVICE:
                connectDevice();
                break;
            case READ_APP_VER:
                readAppVersion();
                break;
            case READ_APP_VER_SUCCESS:
                updateAppVersionUI((String) msg.obj);
                break;
            case READ_APP_VER_FAIL:
                updateAppVersionFailedReason((String) msg.obj);
                break;
            case GET_UPGRADE_INFO:
                getVersionFormServer();
                break;
            case GET_UPGRADE_INFO_SUCCESS:
                upgradeVersionSuccess((BleOtaVersionResponseBean.DataBean) msg.obj);
                break;
            case GET_UPGRADE_INFO_FAIL:
                upgradeVersionFail((String) msg.obj);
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
            case DOWNLOAD_PROGRESS:
                updateDownloadProgress((String) msg.obj);
                break;
            case DOWNLOAD_FAIL:
                downloadFail((String) msg.obj);
                break;
            case VERIFY_FW_SUCCESS:
                verifyFirmwareSuccess();
                break;
            case VERIFY_FW_FAIL:
                verifyFirmwareFail((String) msg.obj);
                break;
            case INIT_SERVER:
                initService();
                break;
            case COMMAND_TIME_OUT:
                handleTimeOutEvent();
                break;
            case GET_DEVICE_ERR_INFO:
                updateFileStatus((String) msg.obj);
                break;
            default:
                break;
        }
    }


}
