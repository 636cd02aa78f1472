/*
 * Runs a multi-step code-library swap for an infrared remote. It fetches the library file's
 * location from the server, reuses a cached copy or downloads it, and pushes it to the remote over
 * BLE. It then connects to the parent gateway over BLE to send an encrypted record of the new
 * library id, and finally reports the change to the server. Every step is a handler_key message
 * handled in onHandleMessage, which keeps the last stage key in mCurrentKey so the retry button
 * can resume from that stage. BLE callbacks and HTTP listeners post messages instead of acting
 * directly, mPhase decides how connection-status events are read, and mIsEnd stops further steps
 * once the user quits.
 */
package com.by.smart.appkit.privated;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.IrModelUrlBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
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
import com.by.smart.appkit.service.DownloadBleFileImp;
import com.by.smart.appkit.service.PrivateGatewayBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.FileHelper;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

/**
 * Screen that walks through five numbered stages, each shown in its own TextView, and turns each
 * one green on success or red on failure. It runs two BLE sessions in turn through the same
 * mByService: first with the DownloadBleFileImp delegate for the remote, then with
 * PrivateGatewayBleImp for the gateway.
 */
public class ChangeIrCodeActivity extends ByBleBaseActivity {

    private static final String TAG = "ChangeIrCodeActivity";

    /**
     * Device record passed in the "HouseDeviceBean" extra; it supplies the parent id used to find
     * the gateway, the real_id sent to the gateway, and the housedevice_id sent to the server.
     */
    private LocalHouseDeviceTypeBean currentHouseDataBean;
    /**
     * Type and brand ids come from the intent and default to 1; project_id comes from shared
     * preferences and defaults to 0. All three are sent in the server requests.
     */
    private int mTypeId, mBrandId, project_id;
    /**
     * mCurrentKFid is the chosen library id sent to the server, the remote and the gateway.
     * mParentRealDid is the gateway's decimal DID, used both to find the gateway during the scan
     * and, through its MD5, as the AES key. It stays null when the gateway is not found in
     * BYSmartDeploy.gHDTLMap.
     */
    private String mCurrentKFid, mParentRealDid;

    @BindView(R.id.tv_download_to_phone)
    TextView mTvDlToPhone;

    @BindView(R.id.tv_download_to_device)
    TextView mTvDlToDevice;

    @BindView(R.id.tv_connect_gw)
    TextView mTvConnectGw;

    @BindView(R.id.tv_update_gw)
    TextView mTvUpdateGw;

    @BindView(R.id.tv_upload_server)
    TextView mTvUploadServer;

    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    /**
     * Last stage key dispatched by onHandleMessage (status and timeout messages excluded). The
     * retry button switches on it, and handleDeviceStatus and pauseToPreviousView read it to
     * decide how to react.
     */
    private handler_key mCurrentKey;

    /**
     * Filled by getModelListSuccess; its url gives the cached file name and its md5 is compared
     * with the local file.
     */
    private IrModelUrlBean.DataBean mIrModelInfo;   //从服务器获取的码库文件数据

    /**
     * Milliseconds allowed for the gateway to answer before COMMAND_TIME_OUT fires;
     * onCommandResponse removes the pending timeout.
     */
    private static final int TIMEOUT = 5000;

    //外设连接状态
    private int mBleDeviceStatus = 0;

    //0：码库下载到红外设备，1：切换到网关，2：网关阶段
    private int mPhase = 0;

    /**
     * Set once by pauseToPreviousView and never cleared; after that onHandleMessage drops every
     * message, so late BLE or HTTP callbacks cannot restart a stage.
     */
    private boolean mIsEnd = false;

    /**
     * Decides whether the library must be downloaded. A cached file whose MD5 matches the server's
     * value is reused and goes straight to CONNECT_IR_DEVICE; otherwise the file is fetched. Any
     * failure, including a URL without a slash or an exception while reading, is reported as
     * GET_MODEL_URL_FAIL with a message.
     */
    private void analyzeIrCodeInfo() {
        try {
            String mUrl = mIrModelInfo.getUrl();
            // The file name is taken after the last slash, so a URL without one cannot give a name
            // and is rejected before substring runs.
            if (!mUrl.contains("/")) {
                ByLog.w(TAG, "analyzeIrCodeInfo onFailure");
                Message msg = new Message();
                msg.obj = "服务器文件格式错误，请检查IMS上传的固件文件";
                msg.what = handler_key.GET_MODEL_URL_FAIL.ordinal();
                baseHandler.sendMessage(msg);
                return;
            }
            // For example, a url ending in "dir/abc.bin" gives "abc.bin", which is stored under
            // FileHelper.getZipCodePath().
            String mFileName = mUrl.substring(mUrl.lastIndexOf("/") + 1);
            ByLog.d(TAG, "analyzeIrCodeInfo fileName:" + mFileName);
            String mFilePath = FileHelper.getZipCodePath() + mFileName;
            File mFile = new File(FileHelper.getZipCodePath(), mFileName);
            ByLog.d(TAG, "analyzeIrCodeInfo file Path:" + mFile.getAbsolutePath());
            if (mFile.exists()) {
                // Lower-cased before the comparison, so the server's md5 must also be lower-case
                // hex for a cached file to match.
                String fileMD5 = FileHelper.getFileMD5ToString(mFilePath).toLowerCase();
                ByLog.d(TAG, "analyzeIrCodeInfo file localMd5:" + fileMD5);
                //如果MD5相同，则下载到设备，否则删除重新下载
                if (mIrModelInfo.getMd5().equals(fileMD5)) {
                    // The remote takes the size as 4 bytes, so a hex length longer than 8 digits
                    // is refused. For example, 4294967296 bytes is "100000000", 9 digits, which is
                    // too large.
                    String sizeStr = Long.toHexString(mFile.length());
                    ByLog.d(TAG, "analyzeIrCodeInfo original sizeStr:" + sizeStr);
                    if (sizeStr.length() > 8) {
                        Message msg = new Message();
                        msg.obj = "码库文件太大，遥控器不支持！";
                        msg.what = handler_key.GET_MODEL_URL_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    } else {
                        baseHandler.sendEmptyMessage(handler_key.CONNECT_IR_DEVICE.ordinal());
                    }
                } else {
                    // A stale or corrupt copy is deleted first so the download writes a fresh file
                    // at the same path.
                    FileHelper.deleteFile(mFile.getAbsolutePath());
                    downloadCodeLibrary(mUrl, mFilePath, mFileName);
                }
            } else {
                downloadCodeLibrary(mUrl, mFilePath, mFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = "服务器文件解析错误，请检查IMS上传的固件文件！";
            msg.what = handler_key.GET_MODEL_URL_FAIL.ordinal();
            baseHandler.sendMessage(msg);
        }
    }

    /**
     * Downloads the library to mFilePath through DownloadManager. On success it moves on to
     * CONNECT_IR_DEVICE without re-checking the size or MD5 here, since startDownloadIrToDevice
     * reads both from the file. On error it posts GET_MODEL_URL_FAIL. Progress updates are
     * ignored.
     */
    public void downloadCodeLibrary(final String mUrl, final String mFilePath, final String mFileName) {
        ByLog.d(TAG, "downloadCodeLibrary");

        DownloadManager.getInstance().downloadFile(mUrl, new ProgressCallBack() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onDownloadSuccess(String md5) {
                // The md5 passed by the callback is only logged; the MD5 sent to the remote is
                // recomputed from the file later.
                ByLog.d(TAG, "downloadCodeLibrary onDownloadSuccess md5:" + md5);
                baseHandler.sendEmptyMessage(handler_key.CONNECT_IR_DEVICE.ordinal());
            }

            @Override
            public void onError(long errorCode, Exception e) {
                ByLog.d(TAG, "downloadCodeLibrary onError error:" + e.getMessage());
                Message msg = new Message();
                msg.obj = "从服务器下载文件失败！";
                msg.what = handler_key.GET_MODEL_URL_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, mFilePath);
    }

    /**
     * First real step, posted 300 ms after onCreate. If BLE permission is granted, fetching the
     * library URL starts; if denied, the screen quits through pauseToPreviousView, which also
     * closes the earlier selection screens.
     */
    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                baseHandler.sendEmptyMessage(handler_key.GET_MODEL_URL.ordinal());
            }

            @Override
            public void onBlePermissionDenied() {
                pauseToPreviousView();
            }
        });

    }

    /**
     * Reconnects to a gateway device the service already holds; otherwise starts a scan for the
     * gateway by its DID in uppercase hex. initGatewayPhase clears the device first, so the first
     * attempt always takes the scan path. Nothing happens unless the service is bound and
     * connected.
     */
    private void connectGateway() {
        ByLog.d(TAG, "connectGateway");
        try {
            if (null != mByService && mIsServiceConn) {
                if (null != mByService.getBleDevice()) {
                    mByService.connectBleDevice();
                } else {
                    if (mParentRealDid == null || TextUtils.isEmpty(mParentRealDid)) {
                        MyToastUtils.showToast("未找到网关DID！");
                        return;
                    }
                    // The DID is stored in decimal. For example, "43981" parses to 43981, which
                    // becomes "abcd" and then "ABCD". A non-numeric DID throws
                    // NumberFormatException, which is caught and only printed.
                    int gwDidInt = Integer.parseInt(mParentRealDid);
                    ByLog.d(TAG, "connectGateway gwDidInt:" + gwDidInt);
                    String gwDidHex = ConvertUtils.int2HexString(gwDidInt).toUpperCase();
                    ByLog.d(TAG, "connectGateway gwDidHex:" + gwDidHex);
                    mByService.startBleScan("", gwDidHex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks stage 1 done and starts stage 2. With no service yet it binds ByService; once bound,
     * handleFirstAction re-posts CONNECT_IR_DEVICE so this runs again. A device that is already at
     * SERVICE_READY or status 2 goes straight to DOWNLOAD_TO_DEVICE; otherwise it connects, and
     * the SERVICE_READY status later posts DOWNLOAD_TO_DEVICE from handleDeviceStatus.
     */
    private void connectIrDevice() {
        mTvDlToPhone.setText("1、手机下载码库成功");
        mTvDlToPhone.setTextColor(Color.GREEN);
        mTvDlToDevice.setText("2、码库下载到设备中...");
        mTvDlToDevice.setTextColor(Color.BLACK);
        mTvDlToDevice.setVisibility(View.VISIBLE);
        if (null == mByService) {
            Intent bindIntent = new Intent(this, ByService.class);
            bindService(bindIntent, conn, BIND_AUTO_CREATE);
        } else if (null != mByService && mIsServiceConn) {
            // The remote's BLE device is expected to be set in the service by an earlier screen;
            // without it nothing is attempted.
            if (mByService.getBleDevice() == null) {
                ByLog.w(TAG, "connectIrDevice no Device");
                MyToastUtils.showToast("请返回上一个页面重试！");
            } else {
                mBleDeviceStatus = mByService.getBleDeviceStatus();
                if (mBleDeviceStatus == ByService.SERVICE_READY || mBleDeviceStatus == 2) {
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_TO_DEVICE.ordinal());
                } else {
                    mByService.connectBleDevice();
                }
            }
        }
    }

    /**
     * Shows the reason on the stage 2 line and enables retry. mCurrentKey is then
     * DOWNLOAD_TO_DEVICE_FAIL, so retry restarts at CONNECT_IR_DEVICE.
     */
    private void downloadToDeviceFail(String msg) {
        handleFailureEvent("下载码库失败", msg);
        mTvDlToDevice.setText("2、" + msg);
        mTvDlToDevice.setTextColor(Color.RED);
        updateButton(true);
    }

    /**
     * Ends the remote session before the gateway session: the callback is cleared first so the
     * disconnect's status 0 event does not reach handleDeviceStatus and show a failure. The device
     * is disconnected and its resources released, and mPhase goes to 1, in which status events are
     * not acted on. INIT_GW_PHASE runs 2 s later.
     */
    private void downloadToDeviceSuccess() {
        mTvDlToDevice.setText("2、码库下载到设备成功");
        mTvDlToDevice.setTextColor(Color.GREEN);
        mByService.setBleCallBack(null);
        mByService.disconnectBleDevice(mByService.getBleDevice());
        mByService.releaseBleResource();
        mPhase = 1;
        mCurrentKey = handler_key.INIT_GW_PHASE;
        mTvConnectGw.setText("3、手机蓝牙连接网关中...");
        mTvConnectGw.setVisibility(View.VISIBLE);
        baseHandler.sendEmptyMessageDelayed(mCurrentKey.ordinal(), 2000);
    }

    /**
     * Closes the selection, confirmation and list screens if AppManager still holds them, then
     * this activity, so the user does not land back on a stale selection flow.
     */
    private void finishPreviousActivities() {
        ByLog.d(TAG, "finishPreviousActivities");
        if (AppManager.getAppManager().getActivity(SelectIrCodeActivity.class) != null) {
            AppManager.getAppManager().finishActivity(SelectIrCodeActivity.class);
        }
        if (AppManager.getAppManager().getActivity(ConfirmIrCodeActivity.class) != null) {
            AppManager.getAppManager().finishActivity(ConfirmIrCodeActivity.class);
        }
        if (AppManager.getAppManager().getActivity(IrCodeListActivity.class) != null) {
            AppManager.getAppManager().finishActivity(IrCodeListActivity.class);
        }
        finish();
    }

    /**
     * Ends stage 1 as failed. obj is whatever the HTTP failure listener or analyzeIrCodeInfo
     * supplied, and handleFailureEvent receives it unchanged. Retry is enabled and, with
     * mCurrentKey at GET_MODEL_URL_FAIL, re-runs the whole library fetch.
     */
    private void getModelListFail(Object obj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取红外码库失败", obj);
        mTvDlToPhone.setText("1、手机下载码库失败");
        mTvDlToPhone.setTextColor(Color.RED);
        updateButton(true);
    }

    /**
     * A response that is not an IrModelUrlBean is caught and leaves mIrModelInfo unchanged, so the
     * null-or-empty-URL check below is what actually rejects bad data.
     */
    private void getModelListSuccess(Object obj) {
        ProgressUtil.dismissProgressDialog();
        try {
            IrModelUrlBean mBean = (IrModelUrlBean) obj;
            mIrModelInfo = mBean.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == mIrModelInfo || TextUtils.isEmpty(mIrModelInfo.getUrl())) {
            MyToastUtils.showToast("服务器码库信息异常，请上IMS检查相关码库");
            // Set by hand because no message is posted on this path; it makes retry re-request the
            // URL.
            mCurrentKey = handler_key.GET_MODEL_URL_FAIL;
            updateButton(true);
            return;
        }
        analyzeIrCodeInfo();
    }

    /**
     * Posts type, brand and kfid as JSON and parses the reply as IrModelUrlBean. Both outcomes
     * come back as messages, and each handler dismisses the progress dialog opened here.
     */
    private void getModelUrl() {
        ByLog.d(TAG, "getModeList");
        HashMap<String, Object> mParamsMaps = new HashMap<>();
        mParamsMaps.put("type_id", mTypeId);
        mParamsMaps.put("brand_id", mBrandId);
        mParamsMaps.put("kfid", mCurrentKFid);
        String dataStr = new Gson().toJson(mParamsMaps);

        ProgressUtil.showProgressDialog(this, "获取中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/irdevice/modelurl", dataStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getModelList onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_MODEL_URL_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getModelList onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_MODEL_URL_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, IrModelUrlBean.class));
    }

    /**
     * Interprets BLE status codes according to mPhase and mCurrentKey. In phase 0 a disconnect
     * fails stage 2. In phase 2 disconnects, missing service or characteristic, and an unfound
     * gateway fail stage 3, with a dialog chosen by the current step. SERVICE_READY advances to
     * the next send step for the current phase. Phase 1 only records the status. CONNECT_FAILED is
     * logged and nothing else happens.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        mBleDeviceStatus = deviceStatus;
        switch (deviceStatus) {
            case 2:
                ByLog.d(TAG, "handleDeviceStatus 设备已连接");
                break;
            case 0:
                ByLog.d(TAG, "handleDeviceStatus 设备已断开连接");
                ByLog.d(TAG, "handleDeviceStatus mPhase:" + mPhase + ", mCurrentKey:" + mCurrentKey);
                // During SEND_IR_INFO a drop fails the send. During CONNECT_GW the alert's button
                // re-posts CONNECT_GW, but only if the flow is still at a gateway step when it is
                // pressed.
                if (mPhase == 2) {
                    if (mCurrentKey == handler_key.SEND_IR_INFO) {
                        showFailedDialog("网关已断开连接", "如要继续，请点重试按钮，尝试重新连接");
                        updateGwInfo("网关已断开连接");
                    } else if (mCurrentKey == handler_key.CONNECT_GW) {
                        noIDAlert(this, "网关蓝牙连接 \r 可重启网关，或点击按钮发起蓝牙广播，请尽量保持1m内距离", "连接", new ByOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checked at click time, because the alert can stay open while the
                                // flow moves to another stage.
                                if (mCurrentKey == handler_key.CONNECT_GW || mCurrentKey == handler_key.SEND_IR_INFO) {
                                    baseHandler.sendEmptyMessage(handler_key.CONNECT_GW.ordinal());
                                }
                            }
                        });
                    }
                } else if (mPhase == 0) {
                    showFailedDialog("万能遥控器已断开连接", "如要继续，请点重试按钮，尝试重新连接");
                    downloadToDeviceFail("下载失败，设备已断开连接");
                }
                break;
            case ByService.CONNECT_FAILED:
                ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常");
                break;
            case ByService.NOT_FOUND_SERVICE:
                ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
                if (mPhase == 2) {
                    if (mCurrentKey == handler_key.CONNECT_GW) {
                        showFailedDialog("未发现设备ServiceID", "如请检查网关固件版本");
                    }
                    updateGwInfo("未发现ServiceID");
                }
                break;
            case ByService.NOT_FOUND_CHAR:
                ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
                if (mPhase == 2) {
                    if (mCurrentKey == handler_key.CONNECT_GW) {
                        showFailedDialog("未发现设备CharUUID", "如请检查网关固件版本");
                    }
                    updateGwInfo("未发现设备CharUUID");
                }
                break;
            case ByService.NOT_FOUND_DEVICE:
                ByLog.d(TAG, "handleDeviceStatus 未找到设备");
                if (mPhase == 2) {
                    updateGwInfo("未找到网关");
                    showFailedDialog("未找到网关", "可重启网关，或点击按钮发起蓝牙广播，请尽量保持1m内距离。如要继续，请点重试按钮，尝试重新连接");
                }
                break;
            case ByService.SERVICE_READY:
                ByLog.d(TAG, "handleDeviceStatus 设备准备好了" + ", mPhase:" + mPhase);
                // The same SERVICE_READY event starts the remote transfer in phase 0 and the
                // gateway send in phase 2, which is why mPhase must be updated before each
                // connection starts.
                if (mPhase == 0) {
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_TO_DEVICE.ordinal());
                } else if (mPhase == 2) {
                    baseHandler.sendEmptyMessage(handler_key.SEND_IR_INFO.ordinal());
                }
                break;
        }
        mBleDeviceStatus = deviceStatus;
    }

    /**
     * Runs when the gateway does not answer within TIMEOUT. mCurrentKey is not changed by a
     * timeout, so retry repeats the step that was waiting, normally SEND_IR_INFO.
     */
    private void handleTimeOutEvent() {
        ByLog.d(TAG, "handleTimeOutEvent");
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.showToast("设备无响应");
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    /**
     * Reads the intent and preferences, then resolves the gateway's real DID through the global
     * map keyed by the device's parent_id. Retry starts disabled and is enabled only by a failure
     * or timeout handler.
     */
    private void initData() {
        ByLog.d(TAG, "initData");
        currentHouseDataBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        mTypeId = getIntent().getIntExtra("type_id", 1);
        mBrandId = getIntent().getIntExtra("brand_id", 1);
        mCurrentKFid = getIntent().getStringExtra("kfid");
        project_id = spf.getInt("ProjectId", 0);
        String gateway_did = currentHouseDataBean.getParent_id();
        if (gateway_did != null && BYSmartDeploy.gHDTLMap.containsKey(gateway_did)) {
            if (BYSmartDeploy.gHDTLMap.get(gateway_did).getReal_id() != null && !TextUtils.isEmpty(BYSmartDeploy.gHDTLMap.get(gateway_did).getReal_id())) {
                mParentRealDid = BYSmartDeploy.gHDTLMap.get(gateway_did).getReal_id();
            }
        }
        updateButton(false);
    }

    /**
     * Retry resumes from the stage recorded in mCurrentKey. Each branch resets the UI lines for
     * that stage and posts its entry message, and the button is disabled again until the next
     * failure.
     */
    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "initEvent mBtnRetry mCurrentKey:" + mCurrentKey);
                switch (mCurrentKey) {
                    case DOWNLOAD_TO_DEVICE_FAIL:
                    case CONNECT_IR_DEVICE:
                    case DOWNLOAD_TO_DEVICE:
                    case GET_MODEL_URL_SUCCESS:
                        mTvDlToDevice.setText("2、码库下载到设备中...");
                        mTvDlToDevice.setTextColor(Color.BLACK);
                        mTvDlToDevice.setVisibility(View.VISIBLE);
                        baseHandler.sendEmptyMessage(handler_key.CONNECT_IR_DEVICE.ordinal());
                        break;
                    // A fetch failure restarts from the beginning, so the later stage lines are
                    // hidden.
                    case GET_MODEL_URL_FAIL:
                    case GET_MODEL_URL:
                        mTvDlToPhone.setText("1、手机下载码库中...");
                        mTvDlToPhone.setTextColor(Color.BLACK);
                        mTvDlToDevice.setVisibility(View.INVISIBLE);
                        mTvConnectGw.setVisibility(View.INVISIBLE);
                        mTvUpdateGw.setVisibility(View.INVISIBLE);
                        mTvUploadServer.setVisibility(View.INVISIBLE);
                        baseHandler.sendEmptyMessage(handler_key.GET_MODEL_URL.ordinal());
                        break;
                    case CONNECT_GW:
                    case SEND_IR_INFO_FAILED:
                    case SEND_IR_INFO:
                        mTvConnectGw.setTextColor(Color.BLACK);  //连接网关
                        mTvConnectGw.setText("3、手机蓝牙连接网关中...");
                        mTvConnectGw.setVisibility(View.VISIBLE);
                        mTvUpdateGw.setVisibility(View.INVISIBLE);
                        // If the gateway link is still at SERVICE_READY, only the send is
                        // repeated; otherwise the connection is redone first.
                        if (mBleDeviceStatus == ByService.SERVICE_READY) {
                            baseHandler.sendEmptyMessage(handler_key.SEND_IR_INFO.ordinal());
                        } else {
                            baseHandler.sendEmptyMessage(handler_key.CONNECT_GW.ordinal());
                        }
                        break;
                    // Covers a retry pressed during the 2 s gap before the gateway phase; the
                    // whole gateway setup is rerun.
                    case INIT_GW_PHASE:
                    case DOWNLOAD_TO_DEVICE_SUCCESS:
                        mTvConnectGw.setTextColor(Color.BLACK);  //连接网关
                        mTvConnectGw.setText("3、手机蓝牙连接网关中...");
                        mTvConnectGw.setVisibility(View.VISIBLE);
                        mTvUpdateGw.setVisibility(View.INVISIBLE);
                        baseHandler.sendEmptyMessage(handler_key.INIT_GW_PHASE.ordinal());
                        break;
                    // Once the gateway has accepted the info, only the server update is repeated.
                    case SEND_IR_INFO_SUCCESS:    //更改设备信息中
                    case UPDATE_NEW_KFID_FAIL:
                    case UPDATE_NEW_KFID:
                        mTvUploadServer.setText("5、码库信息同步到服务器中...");
                        mTvUploadServer.setTextColor(Color.BLACK);
                        mTvUploadServer.setVisibility(View.VISIBLE);
                        baseHandler.sendEmptyMessage(handler_key.UPDATE_NEW_KFID.ordinal());
                        break;
                }

                updateButton(false);

            }

        });
    }

    /**
     * Switches the shared service to the gateway. mPhase becomes 2 so status events are read as
     * gateway events. The device is cleared so connectGateway scans by DID rather than reusing the
     * remote. A new delegate and callback are installed, and the connect is posted 2 s later.
     */
    private void initGatewayPhase() {
        ByLog.d(TAG, "initGatewayPhase");
        mPhase = 2;
        mTvConnectGw.setTextColor(Color.BLACK);
        mTvConnectGw.setText("3、手机蓝牙连接网关中...");
        mTvConnectGw.setVisibility(View.VISIBLE);
        mByService.setBleDevice(null);
        mCurrentKey = handler_key.CONNECT_GW;
        mByService.initBleConfiguration(PrivateGatewayBleImp.class, "af00");
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "gw onStatusChanged deviceStatus:" + deviceStatus);
                Message msg = new Message();
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onCommandResponse(String cmd, int result, String reason) {
                ByLog.d(TAG, "gw onCommandResponse" + " cmd:" + cmd + ", resCode:" + result + ",reason:" + reason);
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                if (cmd.equals("sendIrInfo")) {
                    if (result == 1) {
                        baseHandler.sendEmptyMessage(handler_key.SEND_IR_INFO_SUCCESS.ordinal());
                    } else {
                        Message msg = new Message();
                        msg.obj = reason;
                        msg.what = handler_key.SEND_IR_INFO_FAILED.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.obj = reason;
                    msg.what = handler_key.SEND_IR_INFO_FAILED.ordinal();
                    baseHandler.sendMessage(msg);
                }
            }
        });
        baseHandler.sendEmptyMessageDelayed(mCurrentKey.ordinal(), 2000);
    }

    /**
     * Quit path used when permission is denied or the quit alert is confirmed. The callback is
     * cleared and mIsEnd is set first, so the disconnect below produces no further steps. A
     * transfer to the remote in progress is cancelled. Exceptions, such as having no device, are
     * swallowed so the screens are always closed.
     */
    private void pauseToPreviousView() {
        ByLog.d(TAG, "pauseToPreviousView");
        if (null != mByService) {
            mByService.setBleCallBack(null);
        }
        mIsEnd = true;
        try {
            if (mCurrentKey == handler_key.DOWNLOAD_TO_DEVICE) {
                mByService.getDelegate(DownloadBleFileImp.class).setCancelDownload(true);
            }
            if (mByService.getBleDevice().isConnected()) {
                mByService.disconnectBleDevice(mByService.getBleDevice());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishPreviousActivities();
    }

    private void sendIrInfoFailed(String msg) {
        mTvUpdateGw.setTextColor(Color.RED);
        mTvUpdateGw.setText("4、网关更新设备码库失败" + msg);
        mTvUpdateGw.setVisibility(View.VISIBLE);
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
    }

    /**
     * Ends the gateway session, with the callback cleared before the disconnect so no status 0
     * failure is shown, then starts the server update.
     */
    private void sendIrInfoSuccess() {
        mByService.setBleCallBack(null);
        mByService.disconnectBleDevice(mByService.getBleDevice());
        mByService.releaseBleResource();
        mTvUpdateGw.setText("4、网关更新设备码库成功");
        mTvUpdateGw.setTextColor(Color.GREEN);
        mTvUpdateGw.setVisibility(View.VISIBLE);
        baseHandler.sendEmptyMessage(handler_key.UPDATE_NEW_KFID.ordinal());
    }

    /**
     * Builds the record {"did": device real_id, "ir_model": kfid} as JSON, frames it and encrypts
     * it with AES/ECB/PKCS7 under a 16-byte key, the MD5 of the gateway DID string. It then sends
     * the result through PrivateGatewayBleImp and arms the 5 s timeout. A missing DID or any other
     * exception is only printed, and no timeout is armed.
     */
    private void sendIrInfoToGateway() {
        ByLog.d(TAG, "sendIrInfoToGateway");
        mTvConnectGw.setText("3、手机蓝牙连接网关成功");
        mTvConnectGw.setTextColor(Color.GREEN);
        mTvConnectGw.setVisibility(View.VISIBLE);
        mTvUpdateGw.setTextColor(Color.BLACK);
        mTvUpdateGw.setText("4、网关更新设备码库中...");
        mTvUpdateGw.setVisibility(View.VISIBLE);
        try {
            HashMap mParamsMaps = new HashMap();
            mParamsMaps.put("did", currentHouseDataBean.getReal_id());
            mParamsMaps.put("ir_model", mCurrentKFid);
            String dataStr = new Gson().toJson(mParamsMaps);
            byte[] dataBytes = ConvertUtils.string2Bytes(dataStr);
            ByLog.d(TAG, "sendIrInfoToGateway dataStr:" + dataStr + ", dataBytes length:" + dataBytes.length);
            ByLog.d(TAG, "sendIrInfoToGateway dataBytes:" + ConvertUtils.bytes2HexString(dataBytes));
            //网关DID的MD5作为加密密钥
            byte[] gwDidMd5Bytes = EncryptUtils.encryptMD5(ConvertUtils.string2Bytes(mParentRealDid));
            ByLog.d(TAG, "sendIrInfoToGateway gwDidMd5Bytes length:" + gwDidMd5Bytes.length);
            byte[] dataMd5Bytes = EncryptUtils.encryptMD5(dataBytes);
            ByLog.d(TAG, "sendIrInfoToGateway dataMd5Bytes:" + ConvertUtils.bytes2HexString(dataMd5Bytes));
            //格式：02 00 + 数据长度 + 数据 + 数据MD5
            int totalLength = 2 + 1 + dataBytes.length + dataMd5Bytes.length;
            byte[] totalBytes = new byte[totalLength];
            totalBytes[0] = 0x02;
            totalBytes[1] = 0x00;
            // The length field is a single byte, so only the low 8 bits of the data length are
            // stored.
            totalBytes[2] = (byte) dataBytes.length;
            System.arraycopy(dataBytes, 0, totalBytes, 3, dataBytes.length);
            System.arraycopy(dataMd5Bytes, 0, totalBytes, 3 + dataBytes.length, dataMd5Bytes.length);
            ByLog.d(TAG, "sendIrInfoToGateway totalBytes:" + ConvertUtils.bytes2HexString(totalBytes));
            ByLog.d(TAG, "sendIrInfoToGateway totalBytes length:" + totalLength);
            byte[] esPdu = EncryptUtils.encryptAES(totalBytes, gwDidMd5Bytes, "AES/ECB/PKCS7Padding", null);
            ByLog.d(TAG, "sendIrInfoToGateway esPdu:" + ConvertUtils.bytes2HexString(esPdu) + ", esPdu length:" + esPdu.length);
            mByService.getDelegate(PrivateGatewayBleImp.class).sendDeviceInfo(esPdu);
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showFailedDialog(String title, String msg) {
        ByLog.d(TAG, "showFailedDialog");
        new MaterialDialog.Builder(this)
                .title(title).content(msg)
                .positiveText("确定").canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ByLog.d(TAG, "showFailedDialog onClick");
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Starts the transfer to the remote by sending one query string: the kfid bytes in hex, then
     * the file size as 8 hex digits with the bytes reversed, then the file's MD5. The delegate is
     * given the file name so it can read the library. The ef04 and ef05 responses in initService
     * report the outcome.
     */
    private void startDownloadIrToDevice() {
        String mUrl = mIrModelInfo.getUrl();
        String mFileName = mUrl.substring(mUrl.lastIndexOf("/") + 1);
        String mFilePath = FileHelper.getZipCodePath() + mFileName;
        File mFile = new File(FileHelper.getZipCodePath(), mFileName);
        ByLog.d(TAG, "startDownloadIrToDevice file Path:" + mFile.getAbsolutePath());
        String fileMD5 = FileHelper.getFileMD5ToString(mFilePath);
        ByLog.d(TAG, "startDownloadIrToDevice file localMd5:" + fileMD5);
        String sizeStr = Long.toHexString(mFile.length());
        ByLog.d(TAG, "startDownloadIrToDevice original sizeStr:" + sizeStr);
        // hexStringToBytes needs whole bytes, so an odd-length hex size gets a leading zero. For
        // example, 74565 bytes is "12345", which becomes "012345", then bytes 01 23 45.
        if (sizeStr.length() % 2 != 0) {
            sizeStr = "0" + sizeStr;
        }
        byte[] sizeBytes = ByteUtils.hexStringToBytes(sizeStr);
        //逆序
        byte[] reversedSizeBytes = new byte[sizeBytes.length];
        for (int i = 0; i < sizeBytes.length; i++) {
            reversedSizeBytes[i] = sizeBytes[sizeBytes.length - 1 - i];
        }
        sizeStr = ByteUtils.bytesToHexString(reversedSizeBytes);
        ByLog.d(TAG, "startDownloadIrToDevice reverse sizeStr:" + sizeStr);
        //补0到8位（4字节）
        sizeStr = DensityUtil.addZeroForNum(sizeStr, 8);
        ByLog.d(TAG, "startDownloadIrToDevice changed sizeStr:" + sizeStr);
        String kfidStr = ByteUtils.bytesToHexString(mCurrentKFid.getBytes());
        mByService.getDelegate(DownloadBleFileImp.class).setCodeLibraryName(mFileName);
        mByService.getDelegate(DownloadBleFileImp.class).queryCodeLibrary(kfidStr + sizeStr + fileMD5);
    }

    /**
     * Single place that keeps the retry button's enabled state and its background in step.
     */
    private void updateButton(boolean enable) {
        mBtnRetry.setEnabled(enable);
        if (enable) {
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        } else {
            mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        }
    }

    /**
     * Marks stage 3 failed with the given reason and enables retry; the stage key in mCurrentKey
     * decides what the retry does.
     */
    private void updateGwInfo(String msg) {
        mTvConnectGw.setText("3、手机蓝牙连接网关失败," + msg);
        mTvConnectGw.setTextColor(Color.RED);
        updateButton(true);
    }

    /**
     * The server's result_message is appended only when the failure object is an HttpStrResult;
     * other failure objects show the bare message. Retry, with key UPDATE_NEW_KFID_FAIL, repeats
     * only the server update.
     */
    private void updateKfidFail(Object obj) {
        String reasonStr = "";
        if (obj instanceof HttpStrResult) {
            HttpStrResult mBean = (HttpStrResult) obj;
            reasonStr = "," + mBean.getResult_message();
        }
        mTvUploadServer.setText("5、码库信息同步到服务器失败" + reasonStr);
        mTvUploadServer.setTextColor(Color.RED);
        mTvUploadServer.setVisibility(View.VISIBLE);
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
    }

    /**
     * Clears every pending message and runnable on baseHandler first, so no queued timeout or step
     * runs after success. It then closes this and the earlier screens after 800 ms, which leaves
     * the green result visible briefly.
     */
    private void updateKfidSuccess() {
        mTvUploadServer.setText("5、码库信息同步到服务器成功");
        mTvUploadServer.setTextColor(Color.GREEN);
        mTvUploadServer.setVisibility(View.VISIBLE);
        baseHandler.removeCallbacksAndMessages(null);
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishPreviousActivities();
                MyToastUtils.cancelToast();
            }
        }, 800);
    }

    /**
     * Reports the new library to the server with project, house, device, type, brand and kfid.
     * housedevice_id is sent as an int parsed from the device record. The reply is parsed as
     * HttpStrResult and comes back as a success or fail message.
     */
    private void updateKfidToServer() {
        ByLog.d(TAG, "updateKfidToServer");
        mTvUploadServer.setText("5、码库信息同步到服务器中...");
        mTvUploadServer.setTextColor(Color.BLACK);
        mTvUploadServer.setVisibility(View.VISIBLE);
        HashMap<String, Object> mParamsMaps = new HashMap<>();
        mParamsMaps.put("project_id", project_id);
        mParamsMaps.put("house_id", BYSmartDeploy.gHouseId);
        mParamsMaps.put("housedevice_id", Integer.parseInt(currentHouseDataBean.getHousedevice_id()));
        mParamsMaps.put("real_id", currentHouseDataBean.getReal_id());
        mParamsMaps.put("ir_type_id", mTypeId);
        mParamsMaps.put("ir_brand_id", mBrandId);
        mParamsMaps.put("kfid", mCurrentKFid);
        String dataStr = new Gson().toJson(mParamsMaps);
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/irdevice/updatemodel", dataStr),
                new DisposeDataHandle(new DisposeDataListener() {

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "updateKfidToServer onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.UPDATE_NEW_KFID_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "updateKfidToServer onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.UPDATE_NEW_KFID_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, HttpStrResult.class));
    }

    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction mCurrentKey:" + mCurrentKey);
        baseHandler.sendEmptyMessage(handler_key.CONNECT_IR_DEVICE.ordinal());
    }

    @Override
    public void initService() {
        if (mByService.getDelegate(DownloadBleFileImp.class) == null) {
            mByService.initBleConfiguration(DownloadBleFileImp.class, "ef01");
        }
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "irdevice onStatusChanged deviceStatus:" + deviceStatus);
                Message msg = new Message();
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onCommandResponse(String cmd, int result, String reason) {
                ByLog.d(TAG, "irdevice onCommandResponse" + " cmd:" + cmd + ", resCode:" + result + ",reason:" + reason);
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                // For ef05, results -1 and 0 fail, 2 succeeds, and 1 carries progress text in
                // reason. The progress text is written straight to the stage 2 line on the UI
                // thread, since only the outcome goes through the handler.
                if (cmd.equals("ef05")) {
                    if (result == -1 || result == 0) {
                        Message msg = new Message();
                        msg.obj = reason;
                        msg.what = handler_key.DOWNLOAD_TO_DEVICE_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    } else if (result == 2) {
                        baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_TO_DEVICE_SUCCESS.ordinal());
                    } else if (result == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvDlToDevice.setText("2、手机发送到红外遥控器进度" + reason);
                            }
                        });
                    }
                } else if (cmd.equals("ef04")) {
                    if (result == 1) {
                        baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_TO_DEVICE_SUCCESS.ordinal());
                    } else if (result == 0) {
                        ByLog.d(TAG, "码库下载中");
                    } else {
                        Message msg = new Message();
                        msg.obj = reason;
                        msg.what = handler_key.DOWNLOAD_TO_DEVICE_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        quitMaterialAlert(this, "终止更换设备", "正在更换设备中，终止需要重新更新码库");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_ir_code);
        ButterKnife.bind(this);
        initData();
        setActionBar(true, true, "更换码库");
        initEvent();
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        handler_key mKey = handler_key.values()[msg.what];
        if (mKey != handler_key.DEVICE_STATUS && mKey != handler_key.COMMAND_TIME_OUT){
            ByLog.d(TAG, "onHandleMessage key:" + mKey);
            mCurrentKey = mKey;
        }
        if (mIsEnd){
            ByLog.d(TAG, "onHandleMessage End");
            return;
        }
        switch (mKey) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case GET_MODEL_URL:
                getModelUrl();
                break;
            case GET_MODEL_URL_FAIL:
                getModelListFail(msg.obj);
                break;
            case GET_MODEL_URL_SUCCESS:
                getModelListSuccess(msg.obj);
                break;
            case CONNECT_IR_DEVICE:
                connectIrDevice();
                break;
            case DOWNLOAD_TO_DEVICE:
                startDownloadIrToDevice();
                break;
            case DOWNLOAD_TO_DEVICE_FAIL:
                downloadToDeviceFail((String) msg.obj);
                break;
            case DOWNLOAD_TO_DEVICE_SUCCESS:
                downloadToDeviceSuccess();
                break;
            case INIT_GW_PHASE:   //初始化网关
                initGatewayPhase();
                break;
            case CONNECT_GW:
                connectGateway();
                break;
            case SEND_IR_INFO:
                sendIrInfoToGateway();
                break;
            case SEND_IR_INFO_SUCCESS:
                sendIrInfoSuccess();
                break;
            case SEND_IR_INFO_FAILED:
                sendIrInfoFailed((String) msg.obj);
                break;
            case UPDATE_NEW_KFID:
                updateKfidToServer();
                break;
            case UPDATE_NEW_KFID_SUCCESS:
                updateKfidSuccess();
                break;
            case UPDATE_NEW_KFID_FAIL:
                updateKfidFail(msg.obj);
                break;
            case DEVICE_STATUS:
                // The callbacks box the status int into msg.obj, so it is unboxed here.
                handleDeviceStatus((int) msg.obj);
                break;
            case COMMAND_TIME_OUT:
                handleTimeOutEvent();
                break;
        }

    }

    @Override
    public void onQuitMaterialAlert() {
        ByLog.d(TAG, "onQuitMaterialAlert");
        pauseToPreviousView();
    }

    /**
     * Message kinds for the step machine; each is sent by its ordinal as Message.what and decoded
     * with values(), so an out-of-range what throws. MAX has no case in onHandleMessage.
     */
    private enum handler_key {
        CHECK_PERMISSION,
        GET_MODEL_URL,
        GET_MODEL_URL_SUCCESS,
        GET_MODEL_URL_FAIL,
        CONNECT_IR_DEVICE,
        DEVICE_STATUS,
        DOWNLOAD_TO_DEVICE,
        DOWNLOAD_TO_DEVICE_SUCCESS,
        DOWNLOAD_TO_DEVICE_FAIL,
        INIT_GW_PHASE,
        CONNECT_GW,
        SEND_IR_INFO,
        SEND_IR_INFO_SUCCESS,
        SEND_IR_INFO_FAILED,
        UPDATE_NEW_KFID,
        UPDATE_NEW_KFID_SUCCESS,
        UPDATE_NEW_KFID_FAIL,
        COMMAND_TIME_OUT,
        MAX
    }
}
