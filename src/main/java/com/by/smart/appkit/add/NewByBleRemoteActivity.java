/*
 * Runs a wizard that loads an infrared code library into a Bluetooth LE remote and then registers
 * the device with the server. Steps are message keys posted to the inherited baseHandler and
 * handled in onHandleCustomMessage, which records each key in mCurrentKey so that retries,
 * timeouts and lifecycle callbacks can resume from it. The first phase fetches the library
 * description over HTTP and binds ByService. It then scans for or connects to the remote, found by
 * its model and MAC, and downloads or reuses a local file before querying the remote with the
 * file's identity, size and MD5. Replies from the remote come back through a
 * BleDeviceStatusCallback and are turned into handler messages again. The second phase creates the
 * device, polls until it is online, lets the user pick it and saves it, under a 60-second
 * countdown that posts TIME_OUT.
 */
package com.by.smart.appkit.add;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ByRemoteConstitBean;
import com.by.smart.appkit.bean.IrRemoteMatchInfoBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.StartRcuJoinBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.DownloadBleFileImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.FileHelper;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fields and keys not declared here, such as baseHandler, mCurrentKey, houseDeviceTypeListBean and
 * the polling and sync keys, are inherited. The results of polling and saving come back through
 * the overridden delegate methods registered in initData.
 */
public class NewByBleRemoteActivity extends AddBaseActivity implements AddBaseDelegate {
    private final static String TAG = "NewByBleRemoteActivity";

    /**
     * Step keys for onHandleCustomMessage. Their numeric order matters: onPause, onResume and
     * retryAddDevice treat mCurrentKey >= ENABLE_RCU_PARENT_DEVICE as the server phase. The
     * base keys 1001 to 1008 sit below 5011 (TIME_OUT, 9009, is never stored in mCurrentKey),
     * so isServerPhaseKey also lists the polling and sync keys 1001 to 1004 and 1008.
     */
    private final static int GET_SELECTED_TYPE = 5001;
    private final static int GET_SELECTED_TYPE_SUCCESS = 5002;
    private final static int GET_SELECTED_TYPE_FAIL = 5003;
    private final static int UPLOAD_SELECTED_TYPE = 5004;
    private final static int UPLOAD_PROGRESS = 5005;
    private final static int UPLOAD_SELECTED_TYPE_SUCCESS = 5006;
    private final static int UPLOAD_SELECTED_TYPE_FAIL = 5007;
    private final static int BIND_CODE = 5008;
    private final static int BIND_CODE_SUCCESS = 5009;
    private final static int BIND_CODE_FAILED = 5010;
    private final static int ENABLE_RCU_PARENT_DEVICE = 5011;
    private final static int ENABLE_RCU_PARENT_DEVICE_SUCCESS = 5012;
    private final static int ENABLE_RCU_PARENT_DEVICE_FAIL = 5013;

    /**
     * Message key for BLE status changes. It is never stored in mCurrentKey, so a status report
     * cannot overwrite the step that should be resumed.
     */
    private final static int DEVICE_STATUS = 3000;

    private ByService mByService;

    /**
     * -1 means the constit JSON gave no infrared type; onCreate then closes the screen.
     */
    private int mTypeId = -1;

    private int mBrandId;

    /**
     * Library identifier from the launching Intent's kfid extra. It is sent in the match request
     * and, hex-encoded from its bytes, forms the first part of the query sent to the remote.
     */
    private String mCurrentKFid;

    /**
     * Model and upper-cased MAC of the parent RCU, taken from gHDTLMap. Together they are the
     * filter for startBleScan, and if either is null onCreate closes the screen.
     */
    private String mFilterKey;
    private String mFilterMac;

    /**
     * Last status seen from ByService. It is compared with ByService.SERVICE_READY and with 0 to
     * decide whether to send, scan or connect.
     */
    private int mBleDeviceStatus;

    /**
     * Real id of the parent entry in gHDTLMap, sent as gateway_did by startRCUJoin. It stays null
     * when parent_id has no entry.
     */
    private String mParentRealDid;

    /**
     * Result of the match request; downloadCodeLibrary and checkCodeInfo read its url and md5. It
     * is set to null when the reply has no url.
     */
    private IrRemoteMatchInfoBean.DataBean mMatchInfoBean;

    @BindView(R.id.tv_diagnosis_info)
    TextView mTvDiagnosis;

    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    /**
     * Text shown by noIDAlert when the diagnosis view is tapped. It is cleared to an empty string
     * at the start of each network step.
     */
    private String mFailureReason;

    @BindView(R.id.tv_create_state)
    TextView mTvCreateStatus;

    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;

    @BindView(R.id.tv_miiot_state)
    TextView mMiotStatus;

    /**
     * Lets onResume skip the call that directly follows onCreate, so only a return from the
     * background triggers a resume.
     */
    boolean mIsFirst = true;

    /**
     * Candidates for the final save. It is filled from the polled device list or, for networking
     * method 17, with one entry built from the creation reply.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;

    /**
     * Devices whose did must not be offered again; isExistsInDismissList checks new devices
     * against it.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mDismissList;

    @BindView(R.id.tv_dl_code)
    TextView mTvDlCodeStatus;

    private Timer mCutDownTimer;
    /**
     * Seconds left on the countdown. It is decremented on the Timer thread and reset by
     * startCutDownTimer.
     */
    private int mSecondLeft = 60;//60s

    /**
     * True between onServiceConnected and onServiceDisconnected. It guards releaseBleResource and
     * the unbind in onDestroy.
     */
    private Boolean mIsServiceConn = false;

    /**
     * While false, onHandleCustomMessage drops every message. This halts the wizard after a pause
     * in the server phase, after quitting and after the bind step succeeds.
     */
    private Boolean mIsMyForground = true;

    /**
     * True when the device already has a housedevice_id. The flow then binds the new library with
     * BIND_CODE instead of creating the device.
     */
    private boolean mIsChangeIrMode = false;

    /**
     * On connect it stores the service, registers the download delegate if none exists, installs
     * the BLE callback and starts the Bluetooth checks that lead to startFirstCommand.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ByLog.d(TAG, "onServiceConnected");
            mByService = ((ByService.ByBinder) service).getService();
            mIsServiceConn = true;
            // initBleConfiguration runs only when no DownloadBleFileImp delegate exists yet, so a
            // later connection reuses the one already registered.
            if (mByService.getDelegate(DownloadBleFileImp.class) == null) {
                mByService.initBleConfiguration(DownloadBleFileImp.class, "ef01");
            }
            // Both callbacks only build handler messages, so the work moves onto the handler and
            // goes through the mCurrentKey tracking.
            mByService.setBleCallBack(new BleDeviceStatusCallback() {
                @Override
                public void onCommandResponse(String fun_Id, int code, String message) {
                    ByLog.d(TAG, "onStatusChanged cmd:" + fun_Id + ",resCode:" + code + ",reason:" + message);
                    // Result codes by command. For download, 2 moves on to querying the remote and
                    // 3 fails. For ef04, 0 is only logged, 1 succeeds and any other code fails.
                    // For ef05, -1 or 0 fails, 1 reports progress using the message text, and 2
                    // succeeds. Unlisted commands and codes are ignored.
                    switch (fun_Id) {
                        case "download":
                            if (code == 2) {
                                Message msg = new Message();
                                msg.obj = message;
                                msg.what = UPLOAD_SELECTED_TYPE;
                                baseHandler.sendMessage(msg);
                            } else if (code == 3) {
                                Message msg = new Message();
                                msg.obj = message;
                                msg.what = UPLOAD_SELECTED_TYPE_FAIL;
                                baseHandler.sendMessage(msg);
                            }
                            break;

                        case "ef04":
                            if (code == 0) {
                                ByLog.d(TAG, "download to device");
                            } else if (code == 1) {
                                baseHandler.sendEmptyMessage(UPLOAD_SELECTED_TYPE_SUCCESS);
                            } else {
                                Message msg = new Message();
                                msg.obj = message;
                                msg.what = UPLOAD_SELECTED_TYPE_FAIL;
                                baseHandler.sendMessage(msg);
                            }
                            break;
                        case "ef05":
                            if (code == -1 || code == 0) {
                                Message msg = new Message();
                                msg.obj = message;
                                msg.what = UPLOAD_SELECTED_TYPE_FAIL;
                                baseHandler.sendMessage(msg);
                            } else if (code == 2) {
                                baseHandler.sendEmptyMessage(UPLOAD_SELECTED_TYPE_SUCCESS);
                            } else if (code == 1) {
                                Message msg = new Message();
                                msg.obj = message;
                                msg.what = UPLOAD_PROGRESS;
                                baseHandler.sendMessage(msg);
                            }
                            break;
                    }
                }

                @Override
                public void onStatusChanged(int deviceStatus) {
                    ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                    // The int status is boxed into msg.obj and unboxed again in
                    // onHandleCustomMessage before handleDeviceStatus runs.
                    Message msg = new Message();
                    msg.what = DEVICE_STATUS;
                    msg.obj = deviceStatus;
                    baseHandler.sendMessage(msg);
                }
            });
            // Starts the chain checkBlueStatus, requestPermission, startFirstCommand. No BLE step
            // can resume before this connection exists.
            checkBlueStatus();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ByLog.d(TAG, "onServiceDisconnected");
            mIsServiceConn = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_by_remote);
        ButterKnife.bind(this);
        // initData fills the fields checked below and also creates baseHandler and the delegate
        // link, so it must run before any message is sent.
        initData();

        //mTypeId 没有 显示
        if (mTypeId == -1) {
            MyToastUtils.showCustomToast("户型参数错误", 3, 1);
            finish();
            return;
        } else if (mFilterKey == null || mFilterMac == null) {
            MyToastUtils.showToast("查找红外遥控器Mac地址失败！");
            finish();
            return;
        }
        //以下是 mTypeId != -1 时才执行代码。
        String device_id = houseDeviceTypeListBean.getHousedevice_id();
        // A null, empty or "0" housedevice_id means a new device. Any other id means the library
        // of an existing device is being replaced.
        if (device_id == null || device_id.equals("0") || TextUtils.isEmpty(device_id)) {
            setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name());
            mIsChangeIrMode = false;
        } else {
            setActionBar(true, true, "更换码库");
            mIsChangeIrMode = true;
        }
        // Views are set up before the first step is queued with a 300 ms delay; that step starts
        // the chain at getCodeLibraryInfo.
        initView();
        initEvent();
        //开始查询码库信息
        baseHandler.sendEmptyMessageDelayed(GET_SELECTED_TYPE, 300);
    }

    /**
     * Parses the constit JSON for the infrared type, the brand and the parent RCU, then looks the
     * parents up in gHDTLMap for the real id, model and MAC. A parse error is logged and leaves
     * the fields unset, which onCreate turns into a finish.
     */
    private void initData() {
        mCurrentKFid = getIntent().getStringExtra("kfid");
        String parentId = houseDeviceTypeListBean.getParent_id();
        // The parent entry is optional here; if it is missing, startRCUJoin later fails the
        // creation step.
        if (BYSmartDeploy.gHDTLMap.containsKey(parentId)) {
            mParentRealDid = BYSmartDeploy.gHDTLMap.get(parentId).getReal_id();
        }

        try {
            String constit = houseDeviceTypeListBean.getConstit();
            ByLog.d(TAG, "initData constit:" + constit);
            Gson gson = new Gson();
            ByRemoteConstitBean byRemoteConstitBean = gson.fromJson(constit, ByRemoteConstitBean.class);
            // A constit that parses to null returns early with mTypeId still -1, so the screen is
            // closed.
            if (byRemoteConstitBean == null) {
                return;
            }
            mTypeId = byRemoteConstitBean.getExtra_data().getIr_kinds_id();
            mBrandId = byRemoteConstitBean.getExtra_data().getIr_brand_id();
            String parentRcuId = byRemoteConstitBean.getExtra_data().getParent_house_type_device_id();
            if (BYSmartDeploy.gHDTLMap.containsKey(parentRcuId)) {
                mFilterKey = BYSmartDeploy.gHDTLMap.get(parentRcuId).getModel();
                // The MAC is upper-cased for the scan filter. A null MAC throws into the catch
                // below and leaves mFilterMac unset.
                mFilterMac = BYSmartDeploy.gHDTLMap.get(parentRcuId).getMac().toUpperCase();
                ByLog.d(TAG, "initData mFilterKey:" + mFilterKey + ",mFilterMac:" + mFilterMac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a scan filter neither the handler nor the delegate is created; onCreate finishes
        // before anything uses them.
        if (mFilterKey == null || mFilterMac == null) {
            return;
        }

        // The lists and the handler are created only after the filter check passes, so every later
        // step can rely on them.
        mSynDeviceList = new ArrayList<>();
        mDismissList = new ArrayList<>();

        baseHandler = new BaseHandler(this);
        setDelegate(this);
    }

    /**
     * Retry starts disabled and grey. updateFailureUI, showFailedDialog and handleTimeOut enable
     * it again.
     */
    private void initView() {
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);
        mSyncStatus.setVisibility(View.INVISIBLE);
        mTvDiagnosis.setVisibility(View.INVISIBLE);
    }

    /**
     * Retry resends the current step, and tapping the diagnosis text shows the stored reason.
     */
    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAddDevice();
            }
        });
        mTvDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing while no reason is stored, for example right after a step has
                // cleared it.
                if (mFailureReason != null && !TextUtils.isEmpty(mFailureReason)) {
                    noIDAlert(NewByBleRemoteActivity.this, mFailureReason);
                }
            }
        });
    }

    /**
     * Central step dispatcher. Before a key's handler runs, the key becomes mCurrentKey unless it
     * is DEVICE_STATUS or TIME_OUT, so a retry or resume resends the last step attempted or the
     * failure key it ended on.
     */
    @Override
    public void onHandleCustomMessage(Message msg) {
        int key = msg.what;
        ByLog.d(TAG, "onHandleCustomMessage key:" + key);
        // Messages are dropped, not queued, while in the background. That is why onResume resends
        // the server step.
        if (mIsMyForground == false) {
            return;
        }
        if (key != DEVICE_STATUS && key != TIME_OUT) {
            mCurrentKey = key;
        }
        switch (key) {
            case DEVICE_STATUS:
                {
                    int deviceStatus = (int) msg.obj;
                    handleDeviceStatus(deviceStatus);
                }
                break;
            case GET_SELECTED_TYPE:
                {
                    getCodeLibraryInfo();
                }
                break;
            case GET_SELECTED_TYPE_FAIL:
                {
                    mFailureReason = (String) msg.obj;
                    mTvDlCodeStatus.setText("1、从服务器获取码库信息失败，" + mFailureReason);
                    mTvDlCodeStatus.setTextColor(Color.RED);
                    updateFailureUI();
                }
                break;
            case GET_SELECTED_TYPE_SUCCESS:
                {
                    downloadCodeLibrary();
                }
                break;
            case UPLOAD_SELECTED_TYPE:
                {
                    checkCodeInfo();
                }
            break;
            case UPLOAD_PROGRESS:
                {
                    String progress = (String) msg.obj;
                    mTvDlCodeStatus.setText("1、码库发送到红外遥控器进度" + progress);
                }
            break;
            case UPLOAD_SELECTED_TYPE_SUCCESS:
                {
                    handleUploadSuccess();
                }
            break;
            case UPLOAD_SELECTED_TYPE_FAIL:
                {
                    mFailureReason = (String) msg.obj;
                    mTvDlCodeStatus.setText("1、" + mFailureReason);
                    mTvDlCodeStatus.setTextColor(Color.RED);
                    updateFailureUI();
                }
            break;
            case BIND_CODE:
                {
                    bindCodeLibrary();
                }
            break;
            case BIND_CODE_SUCCESS:
                {
                    handleBindSuccess();
                }
            break;
            case BIND_CODE_FAILED:
                {
                    mFailureReason = (String) msg.obj;
                    mTvDlCodeStatus.setText("1、码库绑定失败," + mFailureReason);
                    mTvDlCodeStatus.setTextColor(Color.RED);
                    updateFailureUI();
                }
            break;
            case ENABLE_RCU_PARENT_DEVICE:
                {
                    startRCUJoin();
                }
                break;
            case ENABLE_RCU_PARENT_DEVICE_SUCCESS:
                {
                    mTvCreateStatus.setText("2、设备创建完成");
                    mTvCreateStatus.setTextColor(Color.GREEN);
                    // Networking method 17 already has its device entry from startRCUJoin, so
                    // online polling is skipped and the flow goes straight to the save step.
                    if (houseDeviceTypeListBean.getNetworking_method().equals("17")) {
                        baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
                    } else {
                        getMiIotDeviceList();
                    }

                }
                break;
            case ENABLE_RCU_PARENT_DEVICE_FAIL:
                {

                    //若起定时器进行错误提示
                    if (mCutDownTimer != null) {
                        // The countdown is stopped so that a later TIME_OUT cannot overwrite this
                        // failure.
                        mCutDownTimer.cancel();
                        mCutDownTimer = null;
                    }
                    // failEnableRcuParent sets mFailureReason unless it showed the list of devices
                    // that must be matched first. In that case the status line keeps the reason
                    // that startRCUJoin cleared.
                    failEnableRcuParent(msg.obj);
                    mTvCreateStatus.setText("2、设备创建失败," + mFailureReason);
                    mTvCreateStatus.setTextColor(Color.RED);
                    updateFailureUI();
                }
                break;
            // Both keys start a new poll. getMiIotDeviceFailed resends a failed poll after 500 ms,
            // and getMiIOtDeviceSuccess resends an empty result after 4000 ms. This continues
            // until a device appears or TIME_OUT clears the handler.
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                {
                    mMiotStatus.setText("3、设备连接网络中...");
                    mMiotStatus.setTextColor(Color.BLACK);
                    mMiotStatus.setVisibility(View.VISIBLE);
                    getMiIotDeviceList();
                }
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
                {
                    mMiotStatus.setText("3、设备连网成功");
                    mMiotStatus.setTextColor(Color.GREEN);
                    mMiotStatus.setVisibility(View.VISIBLE);
                    baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
                }
                break;
            case SYNC_BY_SERVER:
                {
                    mSyncStatus.setVisibility(View.VISIBLE);
                    mSyncStatus.setTextColor(Color.BLACK);
                    mSyncStatus.setText("4、设备信息同步到服务器中...");
                    sync2Server();
                }
                break;
            case TIME_OUT:
                {
                    handleTimeOut();
                }
                break;
        }
    }

    /**
     * Reacts to BLE status. A missing device or a missing service fails the library step with a
     * dialog. Status 0 counts as a failure only while the library is being sent. SERVICE_READY
     * resends the interrupted BLE step. The status is stored after the branches, and the resent
     * message is handled after that store.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus + "mCurrentKey:" + mCurrentKey);
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            mTvDlCodeStatus.setText("1、下载码库失败，未找到设备，请尽量保持1m内距离");
            mTvDlCodeStatus.setTextColor(Color.RED);
            showFailedDialog("未找到遥控器", "请尽量保持1m内距离，检查遥控器是否上电。如要继续，请点重试按钮，尝试重新连接");
            mFailureReason = "未找到设备，请尽量保持1m内距离";
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            mTvDlCodeStatus.setText("1、下载码库失败，设备功能异常，请检查设备固件版本");
            mTvDlCodeStatus.setTextColor(Color.RED);
            showFailedDialog("遥控器不支持", "遥控器连接上，但未发现ef01服务！请检查固件版本！");
            mFailureReason = "设备功能异常，请检查设备固件版本";
        } else if (deviceStatus == 0) {
            // In any other step a status of 0 is only recorded in mBleDeviceStatus.
            if (mCurrentKey == GET_SELECTED_TYPE_SUCCESS || mCurrentKey == UPLOAD_SELECTED_TYPE || mCurrentKey == UPLOAD_PROGRESS) {
                mTvDlCodeStatus.setText("1、下载码库失败，蓝牙连接断开");
                showFailedDialog("已断开连接", "如要继续，请点重试按钮，尝试重新连接");
                mFailureReason = "设备断开连接";
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            // For example, after a scan connects during GET_SELECTED_TYPE_SUCCESS, that key is
            // resent and downloadCodeLibrary now finds the service ready. UPLOAD_PROGRESS resumes
            // as UPLOAD_SELECTED_TYPE.
            if (mCurrentKey == GET_SELECTED_TYPE_SUCCESS || mCurrentKey == UPLOAD_SELECTED_TYPE) {
                baseHandler.sendEmptyMessage(mCurrentKey);
            } else if (mCurrentKey == UPLOAD_PROGRESS) {
                baseHandler.sendEmptyMessage(UPLOAD_SELECTED_TYPE);
            }
        }
        mBleDeviceStatus = deviceStatus;
    }

    /**
     * Runs when the countdown expires. The status line to mark is chosen by the step in progress,
     * then retry and diagnosis are enabled and all pending handler messages are removed.
     */
    private void handleTimeOut() {
        mFailureReason = "超时";
        switch (mCurrentKey) {
            case ENABLE_RCU_PARENT_DEVICE:
                {
                    mTvCreateStatus.setText("2、设备创建失败，超时，请点击重试");
                    mTvCreateStatus.setTextColor(Color.RED);
                }
            break;
            case ENABLE_RCU_PARENT_DEVICE_SUCCESS:
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                {
                    mMiotStatus.setText("3、设备连接网络失败，超时");
                    mMiotStatus.setTextColor(Color.RED);
                    // Storing the failed poll key makes retryAddDevice resend a poll instead of
                    // the creation step.
                    mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
                }
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
            case SYNC_BY_SERVER:
                {
                    mSyncStatus.setText("4、设备信息同步到服务器失败,超时");
                    mSyncStatus.setTextColor(Color.RED);
                    mSyncStatus.setVisibility(View.VISIBLE);
                }
            break;
        }

        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        mTvDiagnosis.setVisibility(View.VISIBLE);

        // Removing all messages also cancels any delayed poll, so polling does not continue after
        // the timeout.
        baseHandler.removeCallbacksAndMessages(null);
        MyToastUtils.showToast("连接超时，请重试！");
    }

    /**
     * Needs a bound service. Without BLE support the screen offers to quit. With BLE off it asks
     * the service to turn BLE on and continues in onActivityResult. Otherwise it goes on to the
     * permission check.
     */
    private void checkBlueStatus() {
        if (mByService != null && mIsServiceConn == true) {
            if (!mByService.isSupportBle()) {
                quitAlert("扫码蓝牙失败", "设备不支持蓝牙功能");
            } else if (!mByService.isBleEnable()) {
                ByLog.d(TAG, "enableBle");
                mByService.turnOnBlueTooth(this);
            } else {
                requestPermission();
            }
        }
    }

    /**
     * Stops BLE work: the callback is cleared first, then the delegate's transfer is flagged as
     * cancelled, a connected device is disconnected and the service resources are released.
     */
    private void releaseBleResource() {
        if (mByService != null && mIsServiceConn == true) {
            mByService.setBleCallBack(null);
            // Flags the delegate's transfer as cancelled before the link is closed.
            mByService.getDelegate(DownloadBleFileImp.class).setCancelDownload(true);
            if (mByService.getBleDevice() != null && mByService.getBleDevice().isConnected()) {
                mByService.disconnectBleDevice(mByService.getBleDevice());
            }
            mByService.releaseBleResource();
        }
    }

    /**
     * Enables retry and shows the diagnosis entry; the caller must set the reason beforehand.
     */
    private void updateFailureUI() {
        ByLog.i(TAG, "updateFailureUI mFailureReason: " + mFailureReason);

        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        mTvDiagnosis.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike updateFailureUI, it enables retry unconditionally and also shows a dialog that a tap
     * outside cannot dismiss.
     */
    private void showFailedDialog(String title, String message) {
        ByLog.d(TAG, "showFailedDialog title:" + title + ", content:" + message);
        mTvDiagnosis.setVisibility(View.VISIBLE);
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        new MaterialDialog.Builder(this).title(title).content(message).positiveText("确定").canceledOnTouchOutside(false).show();
    }

    /**
     * The request codes match requestPermission (10086, location) and requestBleScan (10987, scan
     * and connect). A denial closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10086:{
                // 权限赋予
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ByLog.d(TAG, "location permission back");
                    startFirstCommand();
                } else {
                    MyToastUtils.showToast("请开启定位权限！");
                    finish();
                }
            }break;
            case 10987:{
                ByLog.d(TAG, "onRequestPermissionsResult 10987");
                // Both results must be granted; an array with fewer than two entries counts as
                // denied.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    ByLog.d(TAG, "android high sdk back");
                    startFirstCommand();
                } else {
                    MyToastUtils.showToast("请开启蓝牙权限！");
                    finish();
                }
            }break;
        }
    }

    /**
     * Request code 1 goes on to the permission check on RESULT_OK and closes the screen for any
     * other result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    requestPermission();
                } else {
                    MyToastUtils.showToast("请开启蓝牙权限再进入！");
                    finish();
                }
            }break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Location is checked on every Android version. After that, the next step is
     * startFirstCommand, or requestBleScan on Android 12 (S) and newer.
     */
    private void requestPermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            ByLog.i(TAG, "requestPermission 已有定位权限");
            // On Android 12 and newer, the Bluetooth scan and connect runtime permissions are also
            // needed before the first BLE command.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requestBleScan();
            } else {
                startFirstCommand();
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10086);
            ByLog.e(TAG, "没有定位权限，请求权限");
        }
    }

    private void requestBleScan() {
        int scanPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
        ByLog.i(TAG, "requestBleScan scanPermission:" + scanPermission);
        int connectPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        ByLog.i(TAG, "requestBleScan conPermission:" + connectPermission);
        if (scanPermission == PackageManager.PERMISSION_GRANTED && connectPermission == PackageManager.PERMISSION_GRANTED) {
            startFirstCommand();
        } else {
            String[] permissions = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
            ActivityCompat.requestPermissions(this, permissions, 10987);
        }
    }

    /**
     * Picks the first BLE action from the service's current state. If no device is known yet it
     * starts a filtered scan, a status below 2 connects, and any higher status resends mCurrentKey
     * directly.
     */
    private void startFirstCommand() {
        mBleDeviceStatus = mByService.getBleDeviceStatus();
        ByLog.d(TAG, "startFirstCommand mBleDeviceStatus:" + mBleDeviceStatus);
        // The scan is filtered by the parent RCU's model and MAC from initData.
        if (mByService.getBleDevice() == null) {
            mByService.startBleScan(mFilterKey, mFilterMac);
        } else if (mBleDeviceStatus < 2) {
            Log.e(TAG, "startFirstCommand to connect device");
            connectDevice();
        } else {
            ByLog.d(TAG, "startFirstCommand mCurrentKey:" + mCurrentKey);
            // The recorded step runs again; for example, GET_SELECTED_TYPE_SUCCESS re-enters
            // downloadCodeLibrary.
            baseHandler.sendEmptyMessage(mCurrentKey);
        }
    }

    //获取码库数据
    private void getCodeLibraryInfo() {
        // Asks the server which code library matches the type, brand and kfid. A reply with a url
        // is stored and leads to GET_SELECTED_TYPE_SUCCESS. A missing url or a failed call leads
        // to GET_SELECTED_TYPE_FAIL with a text reason.
        ByLog.d(TAG, "getCodeLibraryInfo");
        mTvDlCodeStatus.setText("1、获取码库信息中...");
        mTvDlCodeStatus.setTextColor(Color.BLACK);
        // The old reason is cleared so that an earlier reason is not shown for this attempt.
        mFailureReason = "";

        HashMap<String, Object> params= new HashMap<>();
        String real_did = houseDeviceTypeListBean.getReal_id();
        // A missing real id is sent as an empty string instead of null.
        if (real_did == null) {
            real_did = "";
        }
        params.put("type_id", mTypeId);
        params.put("brand_id", mBrandId);
        params.put("kfid", mCurrentKFid);
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("real_did", real_did);
        params.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));

        Gson gson = new Gson();
        String parmas = gson.toJson(params);

        // The handle parses the reply into IrRemoteMatchInfoBean before onSuccess casts it.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/irdevice/irremote/match", parmas),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reason) {
                        ByLog.w(TAG, "downloadCodeLibrary onFailure");
                        Message message = new Message();
                        // A failure is either a server result or a transport exception; both are
                        // reduced to text for the handler, and any other object becomes "unknown".
                        if (reason instanceof HttpStrResult) {
                            HttpStrResult result = (HttpStrResult) reason;
                            message.obj = result.getResult_message();
                        } else if (reason instanceof OkHttpException) {
                            OkHttpException error = (OkHttpException) reason;
                            mFailureReason = error.getMsg();
                            message.obj = error.getMsg();
                        } else {
                            message.obj = "unknown";
                        }
                        message.what = GET_SELECTED_TYPE_FAIL;
                        baseHandler.sendMessage(message);
                    }
                    @Override
                    public void onSuccess(Object msg) {
                        ByLog.d(TAG, "downloadCodeLibrary onSuccess");
                        IrRemoteMatchInfoBean b = (IrRemoteMatchInfoBean) msg;
                        // A reply without data or url counts as a configuration failure, and
                        // mMatchInfoBean is cleared so the previous match is not used.
                        if (b == null || b.getData() == null || b.getData().getUrl() == null) {
                            mMatchInfoBean = null;
                            Message errormsg = new Message();
                            errormsg.obj = "码库信息为空,请检查IMS中码库配置";
                            errormsg.what = GET_SELECTED_TYPE_FAIL;
                            baseHandler.sendMessage(errormsg);
                        } else {
                            mMatchInfoBean = b.getData();
                            baseHandler.sendEmptyMessage(GET_SELECTED_TYPE_SUCCESS);
                        }
                    }
                },IrRemoteMatchInfoBean.class)
        );
    }


    /**
     * Makes sure the library file is on the phone and the remote is ready, then announces the
     * file. A local file with the expected MD5 is reused and sent with queryCodeLibrary, a
     * mismatching file is deleted and downloaded again, and a missing file is downloaded. Without
     * a service it only binds; with the remote not ready it scans or connects, and a later
     * SERVICE_READY resends this step. Any exception becomes GET_SELECTED_TYPE_FAIL.
     */
    private void downloadCodeLibrary() {
        try {
            String url = mMatchInfoBean.getUrl();
            // The file name is the text after the last slash, so a url without a slash is
            // rejected.
            if (!url.contains("/")) {
                ByLog.w(TAG, "downloadCodeLibrary onFailure");
                Message errormsg = new Message();
                errormsg.obj = "码库url格式错误，请检查下载链接";
                errormsg.what = GET_SELECTED_TYPE_FAIL;
                baseHandler.sendMessage(errormsg);
                return;
            }
            mTvDlCodeStatus.setText("1、获取码库信息成功，检查码库信息中...");
            mTvDlCodeStatus.setTextColor(Color.BLACK);

            // Example: a url ending in /lib/abc.zip gives the file name abc.zip under the zip code
            // path.
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            ByLog.d(TAG, "downloadCodeLibrary fileName:" + fileName);
            String filePath = FileHelper.getZipCodePath() + fileName;
            File mDestinationFile = new File(FileHelper.getZipCodePath(), fileName);
            ByLog.d(TAG, "downloadCodeLibrary file Path:" + mDestinationFile.getAbsolutePath());
            if (mDestinationFile.exists()) {
                // The local digest is lowercased before the case-sensitive equals with the
                // server's md5.
                String localMd5 = FileHelper.getFileMD5ToString(filePath).toLowerCase();
                ByLog.d(TAG, "downloadCodeLibrary file localMd5:" + localMd5);
                if (mMatchInfoBean.getMd5().equals(localMd5)) {
                    // The size is sent to the remote as 4 little-endian bytes in hex. Example:
                    // 1000 bytes is 3e8, padded to 03e8, split into the bytes 03 e8, reversed to
                    // e8 03, then brought to 8 characters by addZeroForNum.
                    String sizeStr = Long.toHexString(mDestinationFile.length());
                    ByLog.d(TAG, "downloadCodeLibrary original sizeStr:" + sizeStr);
                    int len = sizeStr.length();
                    // More than 8 hex digits means the size needs more than 4 bytes, which the
                    // size field cannot hold.
                    if (len > 8) {
                        Message msg = new Message();
                        msg.obj = "码库文件过大，无法写入至遥控器，请联系产研核查码库文件。";
                        msg.what = GET_SELECTED_TYPE_FAIL;
                        baseHandler.sendMessage(msg);
                        return;
                    } else {
                        // hexStringToBytes works on whole bytes, so an odd digit count gets a
                        // leading zero.
                        if (len % 2 != 0) {
                            sizeStr = "0" + sizeStr;
                        }
                        // 文件长度按字节倒序（小端）
                        byte[] sizeByte = ByteUtils.hexStringToBytes(sizeStr);
                        // Reverses the byte order: index i takes the byte from the mirrored index.
                        byte[] changeByte = new byte[sizeByte.length];
                        for (int i = 0; i < sizeByte.length; i++) {
                            int tmp = sizeByte.length - i - 1;
                            changeByte[i] = sizeByte[tmp];
                        }
                        sizeStr = ByteUtils.bytesToHexString(changeByte);
                        ByLog.d(TAG, "downloadCodeLibrary reverse sizeStr:" + sizeStr);

                        // addZeroForNum brings the hex to 8 characters, the fixed width of the
                        // size field in the query.
                        sizeStr = DensityUtil.addZeroForNum(sizeStr, 8);
                        ByLog.d(TAG, "downloadCodeLibrary changed sizeStr:" + sizeStr);
                    }

                    // Binding triggers onServiceConnected, whose permission chain leads back to
                    // this step through startFirstCommand or a SERVICE_READY status.
                    if (mByService == null) {
                        bindService(new Intent(this, ByService.class), conn, BIND_AUTO_CREATE);
                    } else if (mBleDeviceStatus == ByService.SERVICE_READY){
                        // The query payload is the hex of the kfid bytes, then the 8-character
                        // size, then the MD5. The remote answers as ef04 or ef05 through the BLE
                        // callback.
                        String kfId = ByteUtils.bytesToHexString(mCurrentKFid.getBytes());
                        mTvDlCodeStatus.setText("1、码库已下载到手机，传送到遥控器中");
                        mByService.getDelegate(DownloadBleFileImp.class).setCodeLibraryName(fileName);
                        mByService.getDelegate(DownloadBleFileImp.class).queryCodeLibrary(kfId + sizeStr + localMd5);
                    } else {
                        ByLog.w(TAG, "downloadCodeLibrary exist mBleDeviceStatus:" + mBleDeviceStatus);
                        // The remote is not ready. If no device is known the service scans, and
                        // status 0 reconnects. Other statuses wait for the next status report.
                        if (mByService.getBleDevice() == null) {
                            mByService.startBleScan(mFilterKey, mFilterMac);
                        } else if (mBleDeviceStatus == 0) {
                            connectDevice();
                        }
                    }
                } else {
                    // The mismatching file is deleted and fetched again. The download command
                    // reports code 2 when it finishes, which leads to checkCodeInfo.
                    ByLog.d(TAG, "downloadCodeLibrary delete md5 not same file:" + mDestinationFile.getAbsolutePath());
                    FileHelper.deleteFile(mDestinationFile.getAbsolutePath());
                    mTvDlCodeStatus.setText("1、获取码库信息成功，下载到手机中...");
                    if (mByService == null) {
                        bindService(new Intent(this, ByService.class), conn, BIND_AUTO_CREATE);
                    } else {
                        mByService.getDelegate(DownloadBleFileImp.class).downloadCodeLibrary(url, filePath, fileName);
                    }
                }
            } else {
                // For a missing file, the download starts only once the remote is ready, so the
                // follow-up query can be sent as soon as the file arrives.
                if (mByService == null) {
                    bindService(new Intent(this, ByService.class), conn, BIND_AUTO_CREATE);
                } else  if (mBleDeviceStatus == ByService.SERVICE_READY){
                    mByService.getDelegate(DownloadBleFileImp.class).downloadCodeLibrary(url, filePath, fileName);
                } else {
                    ByLog.w(TAG, "downloadCodeLibrary to download mBleDeviceStatus:" + mBleDeviceStatus);
                    if (mByService.getBleDevice() == null) {
                        mByService.startBleScan(mFilterKey, mFilterMac);
                    } else if (mBleDeviceStatus == 0){
                        connectDevice();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A runtime error in this step, such as a null url or md5, is reported as a library
            // parse failure.
            Message msg = new Message();
            msg.obj = "码库文件解析错误，请检查IMS上传的固件文件！";
            msg.what = GET_SELECTED_TYPE_FAIL;
            baseHandler.sendMessage(msg);
        }
    }

    /**
     * Runs after the download command reports the file on the phone. It builds the same identity,
     * size and MD5 payload as downloadCodeLibrary, then queries the remote if it is ready or
     * reconnects if the status is 0. If the file is missing, nothing is sent and mCurrentKey stays
     * UPLOAD_SELECTED_TYPE.
     */
    private void checkCodeInfo() {
        mTvDlCodeStatus.setText("1、码库已下载到手机，传送到遥控器中");
        mTvDlCodeStatus.setTextColor(Color.BLACK);

        String url = mMatchInfoBean.getUrl();
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        ByLog.d(TAG, "checkCodeInfo fileName:" + fileName);
        String filePath = FileHelper.getZipCodePath() + fileName;
        File mDestinationFile = new File(FileHelper.getZipCodePath(), fileName);
        ByLog.d(TAG, "checkCodeInfo file Path:" + mDestinationFile.getAbsolutePath());
        if (mDestinationFile.exists()) {
            // The digest is used exactly as FileHelper returns it.
            String localMd5 = FileHelper.getFileMD5ToString(filePath);
            ByLog.d(TAG, "checkCodeInfo file localMd5:" + localMd5);
            String sizeStr = Long.toHexString(mDestinationFile.length());
            ByLog.d(TAG, "checkCodeInfo original sizeStr:" + sizeStr);
            int len = sizeStr.length();
            if (len > 8) {
                Message msg = new Message();
                msg.obj = "码库文件过大，无法写入至遥控器，请联系产研核查码库文件！";
                msg.what = GET_SELECTED_TYPE_FAIL;
                baseHandler.sendMessage(msg);
                return;
            } else {
                if (len % 2 != 0) {
                    sizeStr = "0" + sizeStr;
                }
                // 文件长度按字节倒序（小端）
                byte[] sizeByte = ByteUtils.hexStringToBytes(sizeStr);
                byte[] changeByte = new byte[sizeByte.length];
                for (int i = 0; i < sizeByte.length; i++) {
                    int tmp = sizeByte.length - i - 1;
                    changeByte[i] = sizeByte[tmp];
                }
                sizeStr = ByteUtils.bytesToHexString(changeByte);
                ByLog.d(TAG, "checkCodeInfo reverse sizeStr:" + sizeStr);

                sizeStr = DensityUtil.addZeroForNum(sizeStr, 8);
                ByLog.d(TAG, "checkCodeInfo changed sizeStr:" + sizeStr);
            }

            // getBytes uses the platform default charset before the hex encoding.
            String kfId = ByteUtils.bytesToHexString(mCurrentKFid.getBytes());
            if (mBleDeviceStatus == ByService.SERVICE_READY){
                mByService.getDelegate(DownloadBleFileImp.class).queryCodeLibrary(kfId + sizeStr + localMd5);
            } else {
                ByLog.w(TAG, "downloadCodeLibrary exist mBleDeviceStatus:" + mBleDeviceStatus);
                // Other statuses send nothing; the next status report decides what happens.
                if (mBleDeviceStatus == 0) {
                    connectDevice();
                }
            }

        }
    }

    /**
     * Used in replace mode: tells the server to bind the newly sent library to the existing
     * device. Both callbacks set mCurrentKey before posting, so the key is already correct even if
     * the message is dropped in the background.
     */
    private void bindCodeLibrary() {
        mTvDlCodeStatus.setText("1、码库下载成功，绑定码库中...");
        mTvDlCodeStatus.setTextColor(Color.BLACK);
        mFailureReason = "";

        HashMap<String, Object> params= new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));

        Gson gson = new Gson();
        String parmas = gson.toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/irdevice/bind/ir/code", parmas),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reason) {
                        ByLog.w(TAG, "bindCodeLibrary onFailure");
                        // Because the key is set here, retry maps it back to BIND_CODE even when
                        // the handler drops the failure message.
                        mCurrentKey = BIND_CODE_FAILED;
                        Message message = new Message();
                        // 失败原因按文本交给消息处理
                        if (reason instanceof HttpStrResult) {
                            message.obj = ((HttpStrResult) reason).getResult_message();
                        } else if (reason instanceof OkHttpException) {
                            message.obj = ((OkHttpException) reason).getMsg();
                        } else {
                            message.obj = String.valueOf(reason);
                        }
                        message.what = BIND_CODE_FAILED;
                        baseHandler.sendMessage(message);
                    }
                    @Override
                    public void onSuccess(Object msg) {
                        ByLog.d(TAG, "bindCodeLibrary onSuccess");
                        mCurrentKey = BIND_CODE_SUCCESS;
                        baseHandler.sendEmptyMessage(BIND_CODE_SUCCESS);
                    }
                })
        );
    }


    /**
     * The remote has the library, so the BLE link is closed before the server steps. Replace mode
     * then binds the code, and add mode creates the device.
     */
    private void handleUploadSuccess() {
        ByLog.d(TAG, "handleUploadSuccess");
        mTvDlCodeStatus.setText("1、码库下发完成");
        mTvDlCodeStatus.setTextColor(Color.GREEN);
        // The callback is cleared first so that no event from this disconnect reaches the handler.
        mByService.setBleCallBack(null);
        mByService.disconnectBleDevice(mByService.getBleDevice());
        mByService.releaseBleResource();

        // mIsChangeIrMode was set in onCreate from the device id.
        if (mIsChangeIrMode) {
            baseHandler.sendEmptyMessage(BIND_CODE);
        } else {
            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE);
        }
    }

    /**
     * End of replace mode: messages stop being handled, BLE is released, and this screen and
     * AddByBleRemoteActivity are closed.
     */
    private void handleBindSuccess() {
        ByLog.d(TAG, "handleBindSuccess");
        MyToastUtils.showToast("重新匹配型号成功");
        mTvDlCodeStatus.setText("1、码库下载成功，码库绑定成功");
        mTvDlCodeStatus.setTextColor(Color.GREEN);
        //finish 当前 activity
        mIsMyForground = false;
        // releaseBleResource needs the service to still be connected, which it is until onDestroy
        // unbinds it.
        releaseBleResource();

        // Closes the earlier AddByBleRemoteActivity if AppManager still holds it.
        if (AppManager.getAppManager().getActivity(AddByBleRemoteActivity.class) != null) {
            AppManager.getAppManager().finishActivity(AddByBleRemoteActivity.class);
        }
        finish();
    }


    /**
     * The status text depends on whether the library is still being prepared or is already on the
     * phone. The creation line is hidden while the remote reconnects.
     */
    private void connectDevice() {
        ByLog.d(TAG, "connectDevice mCurrentKey:" + mCurrentKey);
        if (mCurrentKey == GET_SELECTED_TYPE_SUCCESS) {
            mTvDlCodeStatus.setText("1、获取码库信息成功，手机连接设备中...");
        } else {
            mTvDlCodeStatus.setText("1、码库已下载到手机，手机连接设备中...");
        }
        mTvDlCodeStatus.setTextColor(Color.BLACK);

        mTvCreateStatus.setVisibility(View.INVISIBLE);

        // The outcome arrives as a status change through the BLE callback, not as a return value.
        mByService.connectBleDevice();
    }

    /**
     * Resends the step in mCurrentKey, first mapping failure keys back to the step that produced
     * them. For example, ENABLE_RCU_PARENT_DEVICE_FAIL becomes ENABLE_RCU_PARENT_DEVICE, and
     * UPLOAD_PROGRESS becomes UPLOAD_SELECTED_TYPE. Unmapped keys such as GET_MI_IOT_DEVICE_FAILED
     * are resent unchanged, and retry stays disabled until the next failure.
     */
    private void retryAddDevice() {
        ByLog.i(TAG, "retryAddDevice mCurrentKey: " + mCurrentKey);
        // The countdown is restarted for server steps, because onPause, failures and TIME_OUT
        // leave it null.
        if (mCutDownTimer == null && isServerPhaseKey(mCurrentKey)) {
            startCutDownTimer();
        }
        if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL) {
            mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
        } else if (mCurrentKey == GET_SELECTED_TYPE_FAIL){
            mCurrentKey = GET_SELECTED_TYPE;
        } else if (mCurrentKey == UPLOAD_SELECTED_TYPE_FAIL){
            mCurrentKey = UPLOAD_SELECTED_TYPE;
        } else if (mCurrentKey == UPLOAD_PROGRESS) {
            mCurrentKey = UPLOAD_SELECTED_TYPE;
        } else if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            mCurrentKey = SYNC_BY_SERVER;
        } else if (mCurrentKey == BIND_CODE_FAILED) {
            mCurrentKey = BIND_CODE;
        }

        mTvDiagnosis.setVisibility(View.INVISIBLE);
        // The step runs through onHandleCustomMessage, so it is dropped if the screen is not in
        // the foreground.
        baseHandler.sendEmptyMessage(mCurrentKey);
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    /**
     * Turns a creation failure into text. Server code 8002 with a non-empty device_list shows the
     * devices that must be matched first and skips the toast. Otherwise the server message or
     * exception message is toasted and stored as mFailureReason.
     */
    private void failEnableRcuParent(Object reasonObj) {
        ByLog.w(TAG, "failEnableRcuParent");
        String errMsg = "设备创建失败";
        boolean handled = false;
        if (reasonObj instanceof HttpStrResult) {
            HttpStrResult result = (HttpStrResult) reasonObj;
            String code = result.getResult_code();
            errMsg = result.getResult_message();
            if (code.equals("8002")) {
                if (result.getData() != null) {
                    Gson gson = new Gson();
                    String dataStr = gson.toJson(result.getData());
                    JsonObject jsonObject = gson.fromJson(dataStr, JsonObject.class);
                    ByLog.d(TAG, "enableRCUParentDevice onFailure data");
                    // result.getData is converted to JSON and back into a JsonObject, so that
                    // device_list can be read as an array of strings.
                    if (jsonObject != null && jsonObject.has("device_list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("device_list");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            ArrayList<String> arrayDevice = new ArrayList<String>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                // Empty entries are skipped so that the dialog lists only real
                                // names.
                                String itemStr = jsonArray.get(i).getAsString();
                                if (itemStr == null || itemStr.isEmpty()) {
                                    ByLog.d(TAG, "failEnableRcuParent toString failure or null, index:" + i);
                                    continue;
                                }
                                arrayDevice.add(itemStr);
                            }
                            if (arrayDevice.size() > 0) {
                                handled = true;
                                popRcuToAddDeviceList(arrayDevice);
                            }
                        }
                    }
                }
            }
        } else if (reasonObj instanceof OkHttpException) {
            OkHttpException okHttpException = (OkHttpException) reasonObj;
            errMsg = okHttpException.getMsg();
        }
        // When the device list was shown, mFailureReason is left unchanged and no toast appears.
        if (!handled) {
            mFailureReason = errMsg;
            MyToastUtils.showToast(errMsg);
        }
    }

    /**
     * Information-only list: onSelection returns false, and the negative button only dismisses the
     * dialog.
     */
    private void popRcuToAddDeviceList(ArrayList<String> nameList) {
        ByLog.d(TAG, "popRcuToAddDeciveList nameList.size():" + nameList.size());
        // The content is an empty string, so the title and the list carry the whole message.
        new MaterialDialog.Builder(this)
                .title("请先匹配完以下设备，再匹配此设备").content("").items(nameList).negativeText("取消").itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        return false;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(true).show();
    }

    /**
     * Creates the device on the server under the parent gateway. Reply code 8004 means the device
     * already exists and is handled like success. For networking method 17, both paths add one
     * entry to mSynDeviceList, built from the reply's did and the bean's model and name.
     */
    private void startRCUJoin() {
        mTvCreateStatus.setVisibility(View.VISIBLE);
        mTvCreateStatus.setText("2、设备创建中...");
        mTvCreateStatus.setTextColor(Color.BLACK);
        mFailureReason = "";
        // The countdown covers the whole server phase and is started only when none is running.
        if (mCutDownTimer == null) {
            ByLog.i(TAG, "startRCUJoin mCurrentKey: " + mCurrentKey);
            startCutDownTimer();
        }
        // mParentRealDid must be a numeric string. It stays null when parent_id is not in
        // gHDTLMap, and is empty while the parent is not set up; the creation step then fails.
        if (TextUtils.isEmpty(mParentRealDid)) {
            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_FAIL);
            return;
        }
        HashMap<String, Object> params= new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("gateway_did", Integer.parseInt(mParentRealDid));
        params.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));

        Gson gson = new Gson();
        String parmas = gson.toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/startrcujoin", parmas),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reason) {
                        ByLog.w(TAG, "startRCUJoin onFailure");

                        // Only a server reply can carry code 8004; transport errors go straight to
                        // failure.
                        if (reason instanceof HttpStrResult) {
                            HttpStrResult result = (HttpStrResult) reason;
                            String code = result.getResult_code();
                            if (code.equals("8004")) {
                                ByLog.d(TAG, "startRCUJoin onFailure already created");
                                if (houseDeviceTypeListBean.getNetworking_method().equals("17")) {
                                    Gson gson = new Gson();
                                    // onFailure receives an HttpStrResult, so it is converted to
                                    // JSON and back into StartRcuJoinBean to read the did.
                                    String responseStr = gson.toJson(reason);
                                    StartRcuJoinBean bean = gson.fromJson(responseStr, StartRcuJoinBean.class);
                                    MiiotDeviceAllBean.DataBean.MiiotDeviceListBean dataBean = new MiiotDeviceAllBean.DataBean.MiiotDeviceListBean();
                                    dataBean.setModel(houseDeviceTypeListBean.getModel());
                                    dataBean.setDid(bean.getData().getDid());
                                    dataBean.setOnline(1);
                                    dataBean.setName(houseDeviceTypeListBean.getDevice_name());
                                    mSynDeviceList.add(dataBean);
                                }
                                // The return stops the failure message below from also being sent.
                                baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
                                return;
                            }
                        }
                        Message message = new Message();
                        message.what = ENABLE_RCU_PARENT_DEVICE_FAIL;
                        message.obj = reason;
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object msg) {
                        ByLog.d(TAG, "startRCUJoin onSuccess");
                        // Outside method 17 the reply is not read, and the device is found later
                        // by polling.
                        if (houseDeviceTypeListBean.getNetworking_method().equals("17")) {
                            StartRcuJoinBean bean = (StartRcuJoinBean) msg;
                            MiiotDeviceAllBean.DataBean.MiiotDeviceListBean dataBean = new MiiotDeviceAllBean.DataBean.MiiotDeviceListBean();
                            dataBean.setModel(houseDeviceTypeListBean.getModel());
                            dataBean.setDid(bean.getData().getDid());
                            dataBean.setOnline(1);
                            dataBean.setName(houseDeviceTypeListBean.getDevice_name());
                            mSynDeviceList.add(dataBean);
                        }
                        baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
                    }
                },StartRcuJoinBean.class)
        );
    }

    /**
     * Poll result: the candidate list is rebuilt each time from devices that are new and not
     * dismissed. A non-empty list goes to the save step, and an empty one polls again after 4000
     * ms.
     */
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean bean) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = bean.getData().getMiiot_device_list();
        // mSynDeviceList is null after onDestroy, hence the checks.
        if (mSynDeviceList != null) {
            mSynDeviceList.clear();
        }
        if (list != null && list.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean item : list) {
                handleMiIotDataBean(item);
            }
        }
        if (mSynDeviceList != null && mSynDeviceList.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            mCurrentKey = GET_MI_IOT_DEVICE_SUCCESS;
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
        } else {
            // mCurrentKey is set before the delay so that lifecycle checks already see a server
            // step.
            mCurrentKey = GET_MI_IOT_DEVICE;
            //继续延时
            baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 4000);
        }
    }

    /**
     * A failed poll is retried after 500 ms. The loop ends on TIME_OUT, pause or quit, because
     * those clear the handler or make it drop messages.
     */
    @Override
    public void getMiIotDeviceFailed(Object reason) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
        baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE_FAILED, 500);
    }

    /**
     * An item is a candidate only when checkNewDevice returns 1 and its did is not in the dismiss
     * list.
     */
    private void handleMiIotDataBean(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean data) {
        //校验是否是新设备
        if (checkNewDevice(data) == 1) {
            //检查是否存在不添加的DeviceList 的列表中
            if (!isExistsInDismissList(data)) {
                mSynDeviceList.add(data);
                ByLog.i(TAG, "handleMiIotDataBean found new device:" + data.getName());
            }
        }
    }

    /**
     * Linear search by did; an empty list gives false.
     */
    private boolean isExistsInDismissList(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean data) {

        int len = mDismissList.size();
        boolean res = false;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                String did = mDismissList.get(i).getDid();
                // The incoming did calls equals, so a stored null did simply does not match.
                if (data.getDid().equals(did)) {
                    res = true;
                    break;
                }
            }
        }
        ByLog.d(TAG, "isExistsInDismissList res:" + res);
        return res;
    }

    /**
     * 将新加红外虚拟码库设备和设备列表，同步到服务器
     */
    private void sync2Server() {
        // With exactly one candidate it is saved directly. Any other count, zero included, goes
        // through the choice dialog, which has no rows when the list is empty.
        ByLog.d(TAG, "sync2Server");
        int len = mSynDeviceList.size();
        if (1 == len) {
            mChosenDeviceBean = mSynDeviceList.get(0);
            getNormalMiIotList();
        } else {
            syncDeviceAlert();
        }
    }

    /**
     * A row shows the room's device name marked as already matched when isAlreadyInThisRoom finds
     * the device, and the polled name marked as not matched otherwise. Rows are added in list
     * order, so the tapped index selects the same entry in mSynDeviceList.
     */
    private void syncDeviceAlert() {
        ByLog.d(TAG, "syncDeviceAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher_app);
        builder.setTitle("选择需要添加的设备:");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        int len = mSynDeviceList.size();
        ByLog.d(TAG, "syncDeviceAlert mSynDeviceList len" + len);
        for (int i = 0; i < len; i++) {
            MiiotDeviceAllBean.DataBean.MiiotDeviceListBean device = mSynDeviceList.get(i);
            // isAlreadyInThisRoom returns a gHDTLMap key or null.
            String resKey = isAlreadyInThisRoom(device);
            String item;
            if (resKey != null) {
                item = BYSmartDeploy.gHDTLMap.get(resKey).getDevice_name()+"\r 已匹配";
            } else {
                item = device.getName()+"\r 未匹配";
            }
            ByLog.d(TAG, "syncDeviceAlert index " + i + " content: " + item);
            arrayAdapter.add(item);
        }
        ByLog.d(TAG, "syncDeviceAlert arrayAdapter len" + arrayAdapter.getCount());

        // Cancel ends the wizard and closes both add screens without saving.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MyToastUtils.showToast("未选择任何新设备！");
                if (AppManager.getAppManager().getActivity(AddByBleRemoteActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(AddByBleRemoteActivity.class);
                }
                finish();
            }
        });
        ByLog.d(TAG, "arrayAdapter count:" + arrayAdapter.getCount());
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // The choice is stored at once, but the save starts only after the confirmation
                // dialog's positive button.
                mChosenDeviceBean = mSynDeviceList.get(which);
                ByLog.d(TAG, "arrayAdapter choose item getItem(which):" + which);
                AlertDialog.Builder builder = new AlertDialog.Builder(NewByBleRemoteActivity.this);
                builder.setMessage(strName);
                builder.setTitle("请选择需要添加的设备");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The save works on the mChosenDeviceBean stored by the tap above.
                        getNormalMiIotList();
                    }
                });
                builder.show();
            }
        });
        builder.show();
    }

    /**
     * Save failed: the countdown stops, and SYNC_BY_SERVER_FAILED is recorded so that retry maps
     * it back to SYNC_BY_SERVER.
     */
    @Override
    public void saveFailure(String reason) {
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        mSyncStatus.setText("设备信息同步到服务器失败,"+reason);
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);

        mCurrentKey = SYNC_BY_SERVER_FAILED;
        mFailureReason = reason;
        updateFailureUI();
    }

    /**
     * Save succeeded: the SyncFlag preference is written, then both add screens close 800 ms later
     * and the toast is cancelled.
     */
    @Override
    public void saveFinish() {
        mCurrentKey = SYNC_BY_SERVER_SUCCESS;
        mSyncStatus.setText("4、设备信息同步到服务器成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        MyToastUtils.showCustomToast("设备添加成功！", 1, 1, 0);

        // commit writes the preference synchronously before the delayed close is posted.
        spf.edit().putBoolean("SyncFlag", true).commit();
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppManager.getAppManager().getActivity(AddByBleRemoteActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(AddByBleRemoteActivity.class);
                }
                finish();
                MyToastUtils.cancelToast();
            }
        }, 800);
    }

    /**
     * Leaving the screen stops the countdown and clears queued messages. In a server step it also
     * marks the screen as in the background, so late network callbacks are dropped.
     */
    @Override
    protected void onPause() {
        ByLog.d(TAG, "onPause");
        super.onPause();
        //清除定时器
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        // BLE steps keep mIsMyForground true, so BLE events that arrive after the pause are still
        // handled.
        if (isServerPhaseKey(mCurrentKey)) {
            //置失焦
            mIsMyForground = false;
        }
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        // Clears queued steps, delayed polls and posted runnables, including saveFinish's delayed
        // close if it is still pending.
        baseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The first resume follows onCreate and is skipped. On later resumes the screen accepts
     * messages again, and a server step is retried, which restarts the countdown that onPause
     * stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirst) {
            mIsFirst = false;
            return;
        }
        mIsMyForground = true;
        if (isServerPhaseKey(mCurrentKey)) {
            retryAddDevice();
        }
    }

    /**
     * Example: ENABLE_RCU_PARENT_DEVICE_FAIL, 5013, passes the first test and counts as a server
     * step.
     */
    private boolean isServerPhaseKey(int key) {
        return key >= ENABLE_RCU_PARENT_DEVICE || (key >= GET_MI_IOT_DEVICE && key <= SYNC_BY_SERVER) || key == SYNC_BY_SERVER_FAILED;
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        // The lists are set to null, so code that runs later must check them.
        if (mSynDeviceList != null) {
            mSynDeviceList.clear();
            mSynDeviceList = null;
        }
        if (mDismissList != null) {
            mDismissList.clear();
            mDismissList = null;
        }
        //解绑服务
        if (mIsServiceConn != null && mIsServiceConn == true) {
            // Unbinding only when connected avoids calling unbindService for a connection that was
            // never made.
            unbindService(conn);
        }
    }



    /**
     * Back does not leave directly; it shows a quit confirmation whose wording depends on replace
     * or add mode.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        if (mIsChangeIrMode) {
            quitMaterialAlert(this, "终止更换码库", "正在更换中，终止更换影响码库使用");
        } else {
            quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
        }
    }

    @Override
    public void onQuitMaterialAlert() {
        ByLog.d(TAG, "onQuitMaterialAlert");
        // Messages are dropped first, so nothing still queued restarts a step during teardown.
        mIsMyForground = false;
        releaseBleResource();
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }

        if (AppManager.getAppManager().getActivity(AddByBleRemoteActivity.class) != null) {
            AppManager.getAppManager().finishActivity(AddByBleRemoteActivity.class);
        }
        finish();
    }

    /**
     * Ticks every 1000 ms on a Timer thread, starting after 100 ms. The 60th tick comes about 59.1
     * s after the start and posts TIME_OUT.
     */
    public void startCutDownTimer() {
        ByLog.d(TAG, "startCutDownTimer");
        int time = 60;
        mSecondLeft = time;
        final Timer timer = new Timer();
        mCutDownTimer = timer;
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // mSecondLeft is changed on the Timer thread, not on the main thread.
                mSecondLeft--;
                if (mSecondLeft == 0) {
                    timer.cancel();
                    // Compares identity, so a newer timer stored by startCutDownTimer in the
                    // meantime is not cleared.
                    if (mCutDownTimer == timer) {
                        mCutDownTimer = null;
                    }
                    // TIME_OUT goes through baseHandler, so handleTimeOut runs on the handler's
                    // thread rather than the Timer thread.
                    baseHandler.sendEmptyMessage(TIME_OUT);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }

}
