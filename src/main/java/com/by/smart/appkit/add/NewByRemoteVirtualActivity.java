/*
 * Adds a remote-control device under an RCU parent as a chain of steps driven by baseHandler
 * messages. For the local IR set-top-box model it first posts the chosen type and brand to the
 * match service. For a new device it then asks the server to create the device under its parent
 * gateway, builds mChosenDeviceBean and starts the base class sync, whose saveFinish/saveFailure
 * overrides end the chain. Each success message starts the next step, and each failure records
 * mCurrentKey so the retry button resends that step's start message. A 60-second Timer runs beside
 * the chain and posts TIME_OUT when it expires; failures and onPause cancel it, and every later
 * onResume restarts through retryAddDevice.
 */
package com.by.smart.appkit.add;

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
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ByIrTvConstitBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.StartRcuJoinBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewByRemoteVirtualActivity extends AddBaseActivity implements AddBaseDelegate {
    private static final String TAG = "NewByRemoteVirtualActivity";
    /**
     * Message codes for the first two steps, each a start/success/fail triple: 2001–2003 for
     * uploading the chosen type and downloading the code library, 2004–2006 for creating the
     * device under its parent. retryAddDevice maps each fail code back to its start code.
     */
    private static final int UPLOAD_SELECTED_TYPE = 2001;
    private static final int UPLOAD_SELECTED_TYPE_SUCCESS = 2002;
    private static final int UPLOAD_SELECTED_TYPE_FAIL = 2003;
    private static final int ENABLE_RCU_PARENT_DEVICE = 2004;
    private static final int ENABLE_RCU_PARENT_DEVICE_SUCCESS = 2005;
    private static final int ENABLE_RCU_PARENT_DEVICE_FAIL = 2006;
    /**
     * The first onResume sets this false and starts the chain; every later onResume calls
     * retryAddDevice instead.
     */
    boolean mIsFirst = true;
    private String mParentRealDid;
    /**
     * Did of the device created by startRCUJoin; sync2Server puts it into mChosenDeviceBean.
     */
    private String mDeviceDid;
    /**
     * Parsed from the house device's constit JSON only for the local IR set-top-box model; its
     * extra data supplies the type and brand ids for the match request.
     */
    private ByIrTvConstitBean mRemoteConstitBean;
    private String mCurrentKFid;
    @BindView(R.id.tv_dl_code)
    TextView mTvDlCodeStatus;
    @BindView(R.id.tv_create_state)
    TextView mTvCreateStatus;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.tv_diagnosis_info)
    TextView mTvDiagnosis;
    /**
     * Shown as a toast when the diagnosis text is tapped; failure paths set it and retry clears
     * it.
     */
    private String mFailureReason;
    /**
     * Timer of the current 60-second timeout, or null when none is running; retryAddDevice checks
     * for null so that two timers never run at once.
     */
    private Timer mCutDownTimer;
    /**
     * Ticks left before TIME_OUT; startCutDownTimer resets it to 60.
     */
    private int mSecondLeft = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_by_remote_virtual);
        ButterKnife.bind(this);
        // initData can throw, for example when constit is not valid JSON for ByIrTvConstitBean;
        // the page then toasts and closes before any view or event is set up.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showCustomToast("参数异常", 2, 1);
            finish();
            return;
        }
        String housedevice_id = houseDeviceTypeListBean.getHousedevice_id();
        // A null, empty or "0" housedevice_id means a new device is added; otherwise the existing
        // device only gets a new code library. handleUploadSuccess uses the same test to decide
        // whether to continue.
        if (housedevice_id == null || housedevice_id.equals("0") || TextUtils.isEmpty(housedevice_id)) {
            setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name());
        } else {
            setActionBar(true, true, "下发新码库");
        }
        initView();
        initEvent();
    }

    @Override
    protected void onPause() {
        ByLog.d(TAG, "onPause");
        super.onPause();
        // Stops everything that could advance the chain: the timer, the quit dialog and queued
        // handler messages, including a pending finishSuccessToBack runnable. The next onResume
        // resends the current step through retryAddDevice.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        if (baseHandler != null) {
            baseHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    private void initView() {
        // Retry stays disabled and grey until a failure or timeout enables it; the sync line stays
        // hidden until step 3 starts.
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);
        mSyncStatus.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        // baseHandler must exist before onResume sends the first step; setDelegate registers this
        // activity as the base class's AddBaseDelegate.
        baseHandler = new BaseHandler(this);
        setDelegate(this);

        String parent_id = houseDeviceTypeListBean.getParent_id();
        // mParentRealDid stays null when the parent is not in gHDTLMap, and is empty while the
        // parent is not set up. startRCUJoin then fails the creation step; otherwise it must hold
        // a decimal integer.
        if (BYSmartDeploy.gHDTLMap.containsKey(parent_id)) {
            mParentRealDid = BYSmartDeploy.gHDTLMap.get(parent_id).getReal_id();
        }
        // Only this model reads kfid and constit; other models leave mRemoteConstitBean null, and
        // onResume skips step 1 for them.
        if (houseDeviceTypeListBean.getModel().equals("bymiot.stb.local.ir1")) {
            mCurrentKFid = getIntent().getStringExtra("kfid");
            String constit = houseDeviceTypeListBean.getConstit();
            ByLog.d(TAG, "initData constit:" + constit);
            mRemoteConstitBean = new Gson().fromJson(constit, ByIrTvConstitBean.class);
        }
    }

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
                // Repeats the last failure reason; after a retry has cleared it, tapping shows
                // nothing.
                if (mFailureReason != null && !TextUtils.isEmpty(mFailureReason)) {
                    MyToastUtils.showCustomToast(mFailureReason, 3, 1);
                }
            }
        });
    }

    private void retryAddDevice() {
        // Failures, timeouts and onPause all leave mCutDownTimer null, so a retry normally starts
        // a fresh 60 seconds.
        if (mCutDownTimer == null) {
            ByLog.i(TAG, "retryAddDevice mCurrentKey: " + mCurrentKey);
            startCutDownTimer();
        }
        // Fail codes map back to the start code of the same step, e.g. 2006 becomes 2004 so
        // startRCUJoin runs again. Any other key, such as a start code left by a timeout or a
        // pause, is resent unchanged and repeats that step.
        if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL) {
            mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
        } else if (mCurrentKey == UPLOAD_SELECTED_TYPE_FAIL) {
            mCurrentKey = UPLOAD_SELECTED_TYPE;
        } else if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            mCurrentKey = SYNC_BY_SERVER;
        }
        mFailureReason = "";
        // 隐藏诊断信息
        mTvDiagnosis.setVisibility(View.INVISIBLE);
        // 再次触发添加设备
        baseHandler.sendEmptyMessage(mCurrentKey);
        // The button stays disabled until handleFailureEvent or handleTimeOut enables it again.
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume picks the starting step: UPLOAD_SELECTED_TYPE for the local IR model,
        // or ENABLE_RCU_PARENT_DEVICE for other models, with step 1 shown as done. If the IR
        // model's constit bean is null, the page closes.
        if (mIsFirst) {
            mIsFirst = false;
            if (houseDeviceTypeListBean.getModel().equals("bymiot.stb.local.ir1")) {
                if (mRemoteConstitBean != null) {
                    mCurrentKey = UPLOAD_SELECTED_TYPE;
                    startCutDownTimer();
                    baseHandler.sendEmptyMessage(mCurrentKey);
                } else {
                    MyToastUtils.showToast("数据类型错误");
                    finish();
                }
            } else {
                mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
                mTvDlCodeStatus.setText("1、上传型号及码库下载完成");
                mTvDlCodeStatus.setTextColor(Color.GREEN);
                startCutDownTimer();
                baseHandler.sendEmptyMessage(mCurrentKey);
            }
        } else {
            // Any later resume follows onPause, which dropped the timer and queued messages, so
            // the current step is resent.
            retryAddDevice();
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // Leaving asks for confirmation; confirming calls onQuitMaterialAlert.
        quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
    }

    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean bean) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
    }

    @Override
    public void getMiIotDeviceFailed(Object responseObj) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
    }

    @Override
    public void onHandleCustomMessage(Message msg) {
        // Start messages update their step's status line and launch its request. Success messages
        // launch the next step. Fail messages stop the timer and enable retry. The status texts
        // number the steps 1 to 4 as the user sees them.
        switch (msg.what) {
            case TIME_OUT:
                handleTimeOut();
                break;
            case SYNC_BY_SERVER:
                // Set here because this step is entered from ENABLE_RCU_PARENT_DEVICE_SUCCESS
                // without passing through retryAddDevice; handleTimeOut needs it to show the sync
                // failure text.
                mCurrentKey = SYNC_BY_SERVER;
                mSyncStatus.setVisibility(View.VISIBLE);
                mSyncStatus.setTextColor(Color.BLACK);
                mSyncStatus.setText("3、设备信息同步到服务器中...");
                sync2Server();
                break;
            case UPLOAD_SELECTED_TYPE:
                mTvDlCodeStatus.setText("1、上传型号及码库下载中...");
                mTvDlCodeStatus.setTextColor(Color.BLACK);
                downloadCodeLibrary();
                break;
            case UPLOAD_SELECTED_TYPE_SUCCESS:
                mTvDlCodeStatus.setText("1、上传型号及码库下载完成");
                mTvDlCodeStatus.setTextColor(Color.GREEN);
                handleUploadSuccess();
                break;
            case UPLOAD_SELECTED_TYPE_FAIL:
                mTvDlCodeStatus.setText("1、上传型号及码库下载失败");
                mTvDlCodeStatus.setTextColor(Color.RED);
                // 停掉超时定时器
                if (mCutDownTimer != null) {
                    mCutDownTimer.cancel();
                    mCutDownTimer = null;
                }
                // A HttpStrResult carries the server's result message, which becomes the diagnosis
                // text; any other failure object gets the generic text.
                if (msg.obj instanceof HttpStrResult) {
                    HttpStrResult httpStrResult = (HttpStrResult) msg.obj;
                    handleFailureEvent(httpStrResult.getResult_message(), UPLOAD_SELECTED_TYPE_FAIL);
                } else {
                    handleFailureEvent("上传型号及码库下载失败", UPLOAD_SELECTED_TYPE_FAIL);
                }
                break;
            case ENABLE_RCU_PARENT_DEVICE:
                mTvCreateStatus.setVisibility(View.VISIBLE);
                mTvCreateStatus.setText("2、设备创建中...");
                mTvCreateStatus.setTextColor(Color.BLACK);
                startRCUJoin();
                break;
            case ENABLE_RCU_PARENT_DEVICE_SUCCESS:
                mTvCreateStatus.setText("2、设备创建完成");
                mTvCreateStatus.setTextColor(Color.GREEN);
                baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
                break;
            case ENABLE_RCU_PARENT_DEVICE_FAIL:
                mTvCreateStatus.setText("2、设备创建失败");
                mTvCreateStatus.setTextColor(Color.RED);
                // 走到这里的话就是失败了
                // 停掉超时定时器
                if (mCutDownTimer != null) {
                    mCutDownTimer.cancel();
                    mCutDownTimer = null;
                }
                // failEnableRcuParent shows the detailed reason first. handleFailureEvent then
                // sets mFailureReason to the fixed text, so the diagnosis text shows "设备创建失败".
                failEnableRcuParent(msg.obj);
                handleFailureEvent("设备创建失败", ENABLE_RCU_PARENT_DEVICE_FAIL);
                break;
        }
    }

    /**
     * Explains a creation failure. A HttpStrResult with result code 8002 whose data holds a
     * non-empty device_list shows those names in a dialog. An OkHttpException toasts its message.
     * Anything else, including the null obj sent when the parent did is empty, toasts the default
     * text.
     */
    private void failEnableRcuParent(Object reasonObj) {
        ByLog.w(TAG, "failEnableRcuParent");
        String toastText = "父设备接入失败";
        boolean hasAlarm = false;
        if (reasonObj instanceof HttpStrResult) {
            HttpStrResult httpStrResult = (HttpStrResult) reasonObj;
                if (httpStrResult.getResult_code().equals("8002")) {
                    if (httpStrResult.getData() != null) {
                        Gson gson = new Gson();
                        // getData is serialised and reparsed so that, whatever object it holds, it
                        // can be queried by key as a JsonObject.
                        JsonObject dataJson = gson.fromJson(gson.toJson(httpStrResult.getData()), JsonObject.class);
                        ByLog.d(TAG, "enableRCUParentDevice onFailure data");
                        if (dataJson != null && dataJson.has("device_list")) {
                            JsonArray array = dataJson.getAsJsonArray("device_list");
                            if (array != null && array.size() > 0) {
                                ArrayList<String> nameList = new ArrayList<>();
                                for (int index = 0; index < array.size(); index++) {
                                    // Empty names are skipped; if every name is empty, no dialog
                                    // opens and the default toast is shown instead.
                                    String deviceName = array.get(index).getAsString();
                                    if (deviceName != null && !deviceName.isEmpty()) {
                                        nameList.add(deviceName);
                                    } else {
                                        ByLog.d(TAG, "failEnableRcuParent toString failure or null, index:" + index);
                                    }
                                }
                                if (nameList.size() > 0) {
                                    popRcuToAddDeviceList(nameList);
                                    hasAlarm = true;
                                }
                            }
                        }
                    }
                }
        } else if (reasonObj instanceof OkHttpException) {
            OkHttpException httpException = (OkHttpException) reasonObj;
            toastText = httpException.getMsg();
        }
        if (!hasAlarm) {
            mFailureReason = toastText;
            MyToastUtils.showToast(toastText);
        }
    }

    private void popRcuToAddDeviceList(ArrayList<String> nameList) {
        ByLog.d(TAG, "popRcuToAddDeviceList nameList.size():" + nameList.size());
        // Lists the names as a single-choice list with nothing preselected (-1); the selection
        // callback ignores the choice, and cancel or tapping outside closes the dialog.
        new MaterialDialog.Builder(this)
                .title("请先匹配完以下设备，再匹配此设备")
                .content("")
                .items(nameList)
                .negativeText("取消")
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        return false;
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).cancelable(true).show();
    }

    private void handleTimeOut() {
        // Only the sync step gets its own failure text; for steps 1 and 2 the status lines keep
        // their in-progress text. mCurrentKey is left unchanged, so retry resends the step that
        // timed out.
        if (mCurrentKey == SYNC_BY_SERVER) {
            mSyncStatus.setText("设备信息同步到服务器失败");
            mSyncStatus.setTextColor(Color.RED);
            mSyncStatus.setVisibility(View.VISIBLE);
        }
        // 恢复重试按钮
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        // 清空handler里面的东西
        baseHandler.removeCallbacksAndMessages(null);
        MyToastUtils.showToast("连接超时，请重试！");
    }

    private void handleUploadSuccess() {
        String housedevice_id = houseDeviceTypeListBean.getHousedevice_id();
        // Example: housedevice_id "0" means a new device, so step 2 follows; "15" means an
        // existing device whose code library was replaced, so the page closes after a toast.
        if (housedevice_id == null || TextUtils.isEmpty(housedevice_id) || housedevice_id.equals("0")) {
            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE);
        } else {
            MyToastUtils.showToast("重新匹配型号成功");
            finishSuccessToBack();
        }
    }

    private void finishSuccessToBack() {
        // The 800 ms delay keeps the success text and toast visible before closing. The runnable
        // goes through baseHandler, so an onPause in that window drops it, and the next onResume
        // resends the current step instead.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Also closes AddByRemoteActivity if AppManager still holds it.
                if (AppManager.getAppManager().getActivity(AddByRemoteActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(AddByRemoteActivity.class);
                }
                finish();
                MyToastUtils.cancelToast();
            }
        }, 800L);
    }

    /**
     * Records which step failed so retry can map it back to its start code, keeps the reason for
     * the diagnosis text and enables retry.
     */
    private void handleFailureEvent(String reason, int curKey) {
        ByLog.i(TAG, "handleFailureEvent failureReason: " + reason);
        mCurrentKey = curKey;
        mFailureReason = reason;
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        // 弹出失败原因
        mTvDiagnosis.setVisibility(View.VISIBLE);
    }

    private void downloadCodeLibrary() {
        // With no constit bean nothing is sent, and only the timer can end the step.
        if (mRemoteConstitBean != null) {
            Map<String, Object> params = new HashMap<>();
            String real_did = houseDeviceTypeListBean.getReal_id();
            // A missing real_id is sent as an empty string.
            if (real_did == null) {
                real_did = "";
            }
            params.put("type_id", mRemoteConstitBean.getExtra_data().getIr_kinds_id());
            params.put("brand_id", mRemoteConstitBean.getExtra_data().getIr_brand_id());
            params.put("kfid", mCurrentKFid);
            params.put("project_id", project_id);
            params.put("house_id", BYSmartDeploy.gHouseId);
            params.put("real_did", real_did);
            // housetype_device_id is sent as an integer; a non-numeric value throws
            // NumberFormatException here.
            params.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));

            Gson gson = new Gson();
            String paramString = gson.toJson(params);
            // 下载码库
            CommonOkHttpClient.post(CommonRequest.createPostRequest(
                            "https://appservice.smarthome.example/smartservice/mobile/irdevice/irremote/match", paramString),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            // The callbacks only post messages to baseHandler;
                            // onHandleCustomMessage does all UI work, and a failure carries
                            // reasonObj as msg.obj.
                            ByLog.d(TAG, "downloadCodeLibrary onSuccess");
                            baseHandler.sendEmptyMessage(UPLOAD_SELECTED_TYPE_SUCCESS);
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            ByLog.w(TAG, "downloadCodeLibrary onFailure");
                            Message message = new Message();
                            message.obj = reasonObj;
                            message.what = UPLOAD_SELECTED_TYPE_FAIL;
                            baseHandler.sendMessage(message);
                        }
                    }, HttpStrResult.class));
        }
    }

    private void startRCUJoin() {
        // A null or empty parent did fails at once with no msg.obj, so failEnableRcuParent shows
        // its default text.
        if (TextUtils.isEmpty(mParentRealDid)) {
            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_FAIL);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        // Both ids must be decimal integers, or Integer.parseInt throws.
        params.put("gateway_did", Integer.parseInt(mParentRealDid));
        params.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));

        Gson gson = new Gson();
        String paramString = gson.toJson(params);
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                        "https://appservice.smarthome.example/smartservice/mobile/housedevice/startrcujoin", paramString),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "startRCUJoin onSuccess");
                        StartRcuJoinBean startRcuJoinBean = (StartRcuJoinBean) responseObj;
                        mDeviceDid = startRcuJoinBean.getData().getDid();
                        baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "startRCUJoin onFailure");
                        if (reasonObj instanceof HttpStrResult) {
                            HttpStrResult httpStrResult = (HttpStrResult) reasonObj;
                            // Result code 8004, which the log calls already created, is handled
                            // like success: the did is read from the response and the chain moves
                            // on to sync.
                            if (httpStrResult.getResult_code().equals("8004")) {
                                ByLog.d(TAG, "startRCUJoin onFailure already created");
                                StartRcuJoinBean startRcuJoinBean = (StartRcuJoinBean) reasonObj;
                                mDeviceDid = startRcuJoinBean.getData().getDid();
                                baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
                                return;
                            }
                        }
                        // Any other failure goes to ENABLE_RCU_PARENT_DEVICE_FAIL with reasonObj
                        // attached for failEnableRcuParent.
                        Message message = new Message();
                        message.what = ENABLE_RCU_PARENT_DEVICE_FAIL;
                        message.obj = reasonObj;
                        baseHandler.sendMessage(message);
                    }
                }, StartRcuJoinBean.class));
    }

    private void sync2Server() {
        ByLog.d(TAG, "sync2Server");
        // A fresh bean is built on every sync attempt, so a sync retry reuses mDeviceDid from step
        // 2 without creating the device again; online is always set to 1.
        mChosenDeviceBean = new MiiotDeviceAllBean.DataBean.MiiotDeviceListBean();
        mChosenDeviceBean.setDid(mDeviceDid);
        mChosenDeviceBean.setModel(houseDeviceTypeListBean.getModel());
        mChosenDeviceBean.setOnline(1);
        syncHouseDevice();
    }

    @Override
    public void onQuitMaterialAlert() {
        // A confirmed quit closes AddByRemoteActivity, if still open, and then this page.
        if (AppManager.getAppManager().getActivity(AddByRemoteActivity.class) != null) {
            AppManager.getAppManager().finishActivity(AddByRemoteActivity.class);
        }
        finish();
    }

    @Override
    public void saveFailure(String reason) {
        // Stops the timer and toasts the given reason. handleFailureEvent then replaces
        // mFailureReason with its fixed text and stores SYNC_BY_SERVER_FAILED, which retry maps
        // back to SYNC_BY_SERVER.
        mFailureReason = reason;
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        MyToastUtils.showToast(reason);
        mSyncStatus.setText("设备信息同步到服务器失败");
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);
        handleFailureEvent("设备列表同步到服务器失败", SYNC_BY_SERVER_FAILED);
    }

    @Override
    public void saveFinish() {
        mSyncStatus.setText("4、设备信息同步到服务器成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        // 同步到服务器成功才更新
        spf.edit().putBoolean("SyncFlag", true).commit();
        finishSuccessToBack();
    }

    /**
     * The task first runs after 100 ms and then every 1000 ms on the Timer's own thread.
     * mSecondLeft goes from 60 to 0 on the 60th tick, about 59.1 s (100 + 59 × 1000 ms) after the
     * start, and TIME_OUT is then posted to baseHandler.
     */
    public void startCutDownTimer() {
        ByLog.d(TAG, "startCutDownTimer");
        mSecondLeft = 60;
        mCutDownTimer = new Timer();
        // The task keeps its own Timer so that it cancels itself and clears mCutDownTimer only
        // when no newer timer has replaced it.
        final Timer timer = mCutDownTimer;
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (--mSecondLeft == 0) {
                    timer.cancel();
                    if (mCutDownTimer == timer) {
                        mCutDownTimer = null;
                    }
                    baseHandler.sendEmptyMessage(TIME_OUT);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }
}
