/*
 * Runs the screen that adds an infrared remote, or re-sends the code library to one that already
 * exists, as a chain of up to four steps shown as numbered status lines. The steps are: match the
 * type and brand on the server; join the device under its parent gateway; poll the device list
 * until a new device appears; then sync the chosen device to the server. Each step is a message to
 * baseHandler, and onHandleCustomMessage updates the status line and starts the next request.
 * mCurrentKey records the step in progress, so the retry button, onResume and the 60-second
 * countdown can resume from that step or mark it failed. When the device already has a house
 * device id, only the first step runs and the screen then closes.
 */
package com.by.smart.appkit.add;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ByRemoteConstitBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AddBaseDelegate and registers itself through setDelegate, so the overridden callbacks
 * below receive the poll and save results and choose the next step.
 */
public class NewByRemoteActivity extends AddBaseActivity implements AddBaseDelegate {
    private static final String TAG = "NewByRemoteActivity";
    /**
     * Codes for steps 1 and 2, each with a start, success and fail code. A fail code stored in
     * mCurrentKey is mapped back to its start code by retryAddDevice, for example 2003 back to
     * 2001.
     */
    private static final int UPLOAD_SELECTED_TYPE = 2001;
    private static final int UPLOAD_SELECTED_TYPE_SUCCESS = 2002;
    private static final int UPLOAD_SELECTED_TYPE_FAIL = 2003;
    private static final int ENABLE_RCU_PARENT_DEVICE = 2004;
    private static final int ENABLE_RCU_PARENT_DEVICE_SUCCESS = 2005;
    private static final int ENABLE_RCU_PARENT_DEVICE_FAIL = 2006;
    private String devicePreviousName;
    private String mCurrentKFid;
    /**
     * Text shown when the diagnosis view is tapped. Failures set it, and retryAddDevice resets it
     * to an empty string.
     */
    private String mFailureReason;
    @BindView(R.id.tv_dl_code)
    TextView mTvDlCodeStatus;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.tv_create_state)
    TextView mTvCreateStatus;
    @BindView(R.id.tv_miiot_state)
    TextView mMiotStatus;
    @BindView(R.id.tv_diagnosis_info)
    TextView mTvDiagnosis;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    /**
     * Null whenever no countdown is running. Every path that stops the timer also nulls this
     * field, and retryAddDevice relies on that null to decide whether to start a new countdown.
     */
    private Timer mCutDownTimer;
    private int mSecondLeft = 60;
    private String mParentRealDid;
    private ByRemoteConstitBean mRemoteConstitBean;
    /**
     * Devices found by the latest poll that are offered for sync. mDismissList holds devices the
     * user rejected, and these are skipped in all later polls on this screen.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mDismissList;
    /**
     * The first onResume starts the flow. Every later onResume resumes it through retryAddDevice,
     * because onPause has stopped the timer and dropped any queued messages.
     */
    boolean mIsFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_by_remote);
        ButterKnife.bind(this);
        initData();
        String housedeviceId = houseDeviceTypeListBean.getHousedevice_id();
        // A null, empty or "0" house device id marks a new device. Any other value means an
        // existing device that only gets a new code library. handleUploadSuccess applies the same
        // test to decide whether step 2 runs.
        if (null == housedeviceId || "0".equals(housedeviceId) || TextUtils.isEmpty(housedeviceId)) {
            setActionBar(true, true, "\u6dfb\u52a0" + houseDeviceTypeListBean.getDevice_name());
        } else {
            setActionBar(true, true, "\u4e0b\u53d1\u65b0\u7801\u5e93");
        }
        initView();
        initEvent();
    }

    private void initData() {
        // The kfid extra is sent unchanged in the step 1 request and may be null.
        mCurrentKFid = getIntent().getStringExtra("kfid");
        String parentId = houseDeviceTypeListBean.getParent_id();
        // mParentRealDid stays null when the parent id is not in gHDTLMap. startRCUJoin then fails
        // the creation step.
        if (BYSmartDeploy.gHDTLMap.containsKey(parentId)) {
            mParentRealDid = BYSmartDeploy.gHDTLMap.get(parentId).getReal_id();
        }
        String constit = houseDeviceTypeListBean.getConstit();
        ByLog.d(TAG, "initData constit:" + constit);
        // Malformed JSON makes Gson throw JsonSyntaxException here. A null result makes onResume
        // show a toast and close the screen.
        mRemoteConstitBean = new Gson().fromJson(constit, ByRemoteConstitBean.class);
        mSynDeviceList = new ArrayList<>();
        mDismissList = new ArrayList<>();
        // The handler and the delegate must both be set here, before onResume sends the first step
        // message.
        baseHandler = new BaseHandler(this);
        setDelegate(this);
    }

    private void initView() {
        // Retry stays disabled and gray until a failure or a timeout enables it.
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);
        // INVISIBLE rather than GONE, so the step 4 line keeps its layout space until sync starts.
        mSyncStatus.setVisibility(View.INVISIBLE);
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
                // Only a non-empty reason is shown, so tapping after a retry has reset the reason
                // does nothing.
                if (mFailureReason != null && !TextUtils.isEmpty(mFailureReason)) {
                    MyToastUtils.showCustomToast(mFailureReason, 3, 1);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirst) {
            mIsFirst = false;
            if (mRemoteConstitBean != null) {
                // mCurrentKey is set before the message is sent, so a timeout or a retry knows
                // that step 1 is in progress.
                mCurrentKey = UPLOAD_SELECTED_TYPE;
                startCutDownTimer();
                baseHandler.sendEmptyMessage(mCurrentKey);
            } else {
                MyToastUtils.showToast("\u6570\u636e\u7c7b\u578b\u9519\u8bef");
                finish();
            }
        } else {
            retryAddDevice();
        }
    }

    @Override
    public void onHandleCustomMessage(Message msg) {
        switch (msg.what) {
            case UPLOAD_SELECTED_TYPE:
                mTvDlCodeStatus.setText("1\u3001\u4e0a\u4f20\u578b\u53f7\u53ca\u7801\u5e93\u4e0b\u8f7d\u4e2d...");
                mTvDlCodeStatus.setTextColor(Color.BLACK);
                downloadCodeLibrary();
                break;
            case UPLOAD_SELECTED_TYPE_SUCCESS:
                mTvDlCodeStatus.setText("1\u3001\u4e0a\u4f20\u578b\u53f7\u53ca\u7801\u5e93\u4e0b\u8f7d\u5b8c\u6210");
                mTvDlCodeStatus.setTextColor(Color.GREEN);
                handleUploadSuccess();
                break;
            case UPLOAD_SELECTED_TYPE_FAIL:
                mTvDlCodeStatus.setText("1\u3001\u4e0a\u4f20\u578b\u53f7\u53ca\u7801\u5e93\u4e0b\u8f7d\u5931\u8d25");
                mTvDlCodeStatus.setTextColor(Color.RED);
                if (null != mCutDownTimer) {
                    mCutDownTimer.cancel();
                    mCutDownTimer = null;
                }
                handleFailureEvent("\u4e0a\u4f20\u578b\u53f7\u53ca\u7801\u5e93\u4e0b\u8f7d\u5931\u8d25", UPLOAD_SELECTED_TYPE_FAIL);
                // When the failure carries an HttpStrResult, its result_message becomes the final
                // diagnosis text. Any other failure object keeps the generic step 1 text.
                if (msg.obj instanceof HttpStrResult) {
                    HttpStrResult httpStrResult = (HttpStrResult) msg.obj;
                    String resultMessage = httpStrResult.getResult_message();
                    handleFailureEvent(resultMessage, UPLOAD_SELECTED_TYPE_FAIL);
                } else {
                    handleFailureEvent("\u4e0a\u4f20\u578b\u53f7\u53ca\u7801\u5e93\u4e0b\u8f7d\u5931\u8d25", UPLOAD_SELECTED_TYPE_FAIL);
                }
                break;
            case ENABLE_RCU_PARENT_DEVICE:
                mTvCreateStatus.setVisibility(View.VISIBLE);
                mTvCreateStatus.setText("2\u3001\u8bbe\u5907\u521b\u5efa\u4e2d...");
                mTvCreateStatus.setTextColor(Color.BLACK);
                startRCUJoin();
                break;
            case ENABLE_RCU_PARENT_DEVICE_SUCCESS:
                mTvCreateStatus.setText("2\u3001\u8bbe\u5907\u521b\u5efa\u5b8c\u6210");
                mTvCreateStatus.setTextColor(Color.GREEN);
                getMiIotDeviceList();
                break;
            case ENABLE_RCU_PARENT_DEVICE_FAIL:
                mTvCreateStatus.setText("2\u3001\u8bbe\u5907\u521b\u5efa\u5931\u8d25");
                mTvCreateStatus.setTextColor(Color.RED);
                if (null != mCutDownTimer) {
                    mCutDownTimer.cancel();
                    mCutDownTimer = null;
                }
                // failEnableRcuParent runs first and may show the device-list dialog or a toast.
                // handleFailureEvent then sets mFailureReason to the generic step 2 text.
                failEnableRcuParent(msg.obj);
                handleFailureEvent("\u8bbe\u5907\u521b\u5efa\u5931\u8d25", ENABLE_RCU_PARENT_DEVICE_FAIL);
                break;
            // A normal poll and a failed poll both query again. Polling therefore repeats until a
            // new device is found or TIME_OUT clears the queue.
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                mMiotStatus.setText("3\u3001\u8bbe\u5907\u8fde\u63a5\u7f51\u7edc\u4e2d...");
                mMiotStatus.setTextColor(Color.BLACK);
                mMiotStatus.setVisibility(View.VISIBLE);
                getMiIotDeviceList();
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
                mMiotStatus.setText("3\u3001\u8bbe\u5907\u8fde\u7f51\u6210\u529f");
                mMiotStatus.setTextColor(Color.GREEN);
                mMiotStatus.setVisibility(View.VISIBLE);
                // Step 3 success goes straight to step 4 without a key change, and mCurrentKey
                // stays GET_MI_IOT_DEVICE_SUCCESS.
                baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
                break;
            case SYNC_BY_SERVER:
                mSyncStatus.setVisibility(View.VISIBLE);
                mSyncStatus.setTextColor(Color.BLACK);
                mSyncStatus.setText("4\u3001\u8bbe\u5907\u4fe1\u606f\u540c\u6b65\u5230\u670d\u52a1\u5668\u4e2d...");
                sync2Server();
                break;
            // TIME_OUT is posted here from the countdown's timer thread, so view changes happen on
            // the handler's thread.
            case TIME_OUT:
                handleTimeOut();
                break;
            case GET_MI_IOT_NORMAL_LIST_FINISH:
                // The outcome of syncHouseDevice comes back through saveFinish or saveFailure.
                syncHouseDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Chooses how to report a failed join. Result code "8002" with a non-empty data.device_list
     * opens a dialog listing those names and shows no toast. An OkHttpException supplies its own
     * message. Everything else gets the default text as a toast and as the diagnosis reason. For
     * example, {"device_list":["A","B"]} lists two names, while {"device_list":[]} falls back to
     * the toast.
     */
    private void failEnableRcuParent(Object msg) {
        ByLog.w(TAG, "failEnableRcuParent");
        String failReason = "\u7236\u8bbe\u5907\u63a5\u5165\u5931\u8d25";
        boolean isFailData = false;
        if (msg instanceof HttpStrResult) {
            HttpStrResult httpStrResult = (HttpStrResult) msg;
            if (httpStrResult.getResult_code().equals("8002")) {
                if (httpStrResult.getData() != null) {
                    Gson gson = new Gson();
                    // Round-trips data through JSON, so the parse works whatever runtime type Gson
                    // gave it inside HttpStrResult.
                    String jsonStr = gson.toJson(httpStrResult.getData());
                    JsonObject jsonObject = gson.fromJson(jsonStr, JsonObject.class);
                    ByLog.d(TAG, "enableRCUParentDevice onFailure data");
                    if (jsonObject != null && jsonObject.has("device_list")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("device_list");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            ArrayList<String> nameList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonElement jsonElement = jsonArray.get(i);
                                // Each element must be a JSON primitive. A nested object or array
                                // makes getAsString throw.
                                String name = jsonElement.getAsString();
                                if (null != name && !name.isEmpty()) {
                                    nameList.add(name);
                                } else {
                                    ByLog.d(TAG, "failEnableRcuParent toString failure or null, index:" + i);
                                }
                            }
                            if (0 < nameList.size()) {
                                popRcuToAddDeciveList(nameList);
                                isFailData = true;
                            }
                        }
                    }
                }
            }
        } else if (msg instanceof OkHttpException) {
            OkHttpException exception = (OkHttpException) msg;
            failReason = exception.getMsg();
        }
        if (!isFailData) {
            mFailureReason = failReason;
            MyToastUtils.showToast(failReason);
        }
    }

    /**
     * Shows the devices that have to be paired before this one. The dialog only informs: nothing
     * happens on selection, and cancel just dismisses it.
     */
    private void popRcuToAddDeciveList(final ArrayList<String> nameList) {
        ByLog.d(TAG, "popRcuToAddDeciveList nameList.size():" + nameList.size());
        MaterialDialog.Builder builder = new MaterialDialog.Builder(NewByRemoteActivity.this);
        builder.title("\u8bf7\u5148\u5339\u914d\u5b8c\u4ee5\u4e0b\u8bbe\u5907\uff0c\u518d\u5339\u914d\u6b64\u8bbe\u5907")
                .content("")
                .items(nameList)
                .negativeText("\u53d6\u6d88")
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Returning false rejects the choice, so no radio item stays checked.
                        return false;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).cancelable(true).show();
    }

    /**
     * Step 2: asks the server to start joining this device under its parent gateway. The success
     * and failure callbacks only post messages, and the handler reacts to them.
     */
    private void startRCUJoin() {
        // mParentRealDid is null when the parent was not found in initData, and empty while the
        // parent is not set up; the step then fails.
        if (TextUtils.isEmpty(mParentRealDid)) {
            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_FAIL);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        // Both ids must be decimal integer strings, or Integer.parseInt throws
        // NumberFormatException.
        map.put("gateway_did", Integer.parseInt(mParentRealDid));
        map.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                        "https://appservice.example/smartservice/mobile/housedevice/startrcujoin", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "startRCUJoin onFailure");
                        boolean isAleadyCreate = false;
                        if (reasonObj instanceof HttpStrResult) {
                            HttpStrResult httpStrResult = (HttpStrResult) reasonObj;
                            // Result code "8004" counts as success, because the device already
                            // exists, and the flow moves on to step 3.
                            if (httpStrResult.getResult_code().equals("8004")) {
                                isAleadyCreate = true;
                            }
                        }
                        if (isAleadyCreate) {
                            ByLog.d(TAG, "startRCUJoin onFailure already created");
                            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
                        } else {
                            Message failMsg = new Message();
                            failMsg.what = ENABLE_RCU_PARENT_DEVICE_FAIL;
                            // The raw failure object travels in msg.obj, and failEnableRcuParent
                            // inspects it.
                            failMsg.obj = reasonObj;
                            baseHandler.sendMessage(failMsg);
                        }
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "startRCUJoin onSuccess");
                        baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Step 1: posts the IR type and brand ids from the parsed constit, along with the kfid,
     * project, house and device ids. It returns silently when the constit did not parse.
     */
    private void downloadCodeLibrary() {
        if (null == mRemoteConstitBean) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        String tempRealId = houseDeviceTypeListBean.getReal_id();
        // A null real id is sent as an empty string, not as a JSON null.
        if (null == tempRealId) {
            tempRealId = "";
        }
        map.put("type_id", mRemoteConstitBean.getExtra_data().getIr_kinds_id());
        map.put("brand_id", mRemoteConstitBean.getExtra_data().getIr_brand_id());
        map.put("kfid", mCurrentKFid);
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("real_did", tempRealId);
        // This id must also parse as an integer, the same rule as in startRCUJoin.
        map.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                        "https://appservice.example/smartservice/mobile/irdevice/irremote/match", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "downloadCodeLibrary onFailure");
                        Message failMsg = new Message();
                        // The failure object is attached so the handler can use a server
                        // result_message as the diagnosis text.
                        failMsg.obj = reasonObj;
                        failMsg.what = UPLOAD_SELECTED_TYPE_FAIL;
                        baseHandler.sendMessage(failMsg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "downloadCodeLibrary onSuccess");
                        baseHandler.sendEmptyMessage(UPLOAD_SELECTED_TYPE_SUCCESS);
                    }
                }, HttpStrResult.class));
    }

    /**
     * After step 1, a new device continues to step 2. An existing device ends here with a toast
     * and a delayed close.
     */
    private void handleUploadSuccess() {
        String tempRealId = houseDeviceTypeListBean.getHousedevice_id();
        if (null == tempRealId || TextUtils.isEmpty(tempRealId) || tempRealId.equals("0")) {
            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE);
        } else {
            MyToastUtils.showToast("\u91cd\u65b0\u5339\u914d\u578b\u53f7\u6210\u529f");
            finishSuccessToBack();
        }
    }

    /**
     * Records the failed step in mCurrentKey for retryAddDevice, stores the reason for the
     * diagnosis view, and enables the retry button and the diagnosis view.
     */
    private void handleFailureEvent(String failureReason, int curKey) {
        ByLog.i(TAG, "handleFailureEvent failureReason: " + failureReason);
        mCurrentKey = curKey;
        mFailureReason = failureReason;
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        mTvDiagnosis.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes the flow at the step in mCurrentKey. Fail codes become their start codes, for
     * example ENABLE_RCU_PARENT_DEVICE_FAIL becomes ENABLE_RCU_PARENT_DEVICE. Any other key is
     * resent unchanged, so GET_MI_IOT_DEVICE_FAILED resumes polling.
     */
    private void retryAddDevice() {
        // A new countdown starts only when none is running, so a retry never runs two timers at
        // once.
        if (null == mCutDownTimer) {
            ByLog.i(TAG, "retryAddDevice mCurrentKey: " + mCurrentKey);
            startCutDownTimer();
        }
        if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL) {
            mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
        } else if (mCurrentKey == UPLOAD_SELECTED_TYPE_FAIL) {
            mCurrentKey = UPLOAD_SELECTED_TYPE;
        } else if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            mCurrentKey = SYNC_BY_SERVER;
        }
        mFailureReason = "";
        mTvDiagnosis.setVisibility(View.INVISIBLE);
        baseHandler.sendEmptyMessage(mCurrentKey);
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    /**
     * Marks the current step as timed out. For steps 3 and 4, the matching status line turns red.
     * For steps 1 and 2, only the retry button and the toast change.
     */
    private void handleTimeOut() {
        switch (mCurrentKey) {
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                mMiotStatus.setText("\u8bbe\u5907\u8fde\u63a5\u7f51\u7edc\u5931\u8d25");
                mMiotStatus.setTextColor(Color.RED);
                // Switching to the failed-poll key lets a retry resend this code and poll again.
                mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
            case GET_MI_IOT_NORMAL_LIST:
            case GET_MI_IOT_NORMAL_LIST_FINISH:
            case SYNC_BY_SERVER_FAILED:
                mSyncStatus.setText("\u8bbe\u5907\u4fe1\u606f\u540c\u6b65\u5230\u670d\u52a1\u5668\u5931\u8d25");
                mSyncStatus.setTextColor(Color.RED);
                mSyncStatus.setVisibility(View.VISIBLE);
                break;
        }

        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        // Drops every queued message and runnable, including delayed polls and any pending
        // finishSuccessToBack close, so the flow halts until a retry.
        baseHandler.removeCallbacksAndMessages(null);
        MyToastUtils.showToast("\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5\uff01");
    }

    /**
     * A device is a sync candidate only when checkNewDevice returns 1 and the user has not
     * dismissed it.
     */
    private void handleMiIotDataBean(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean curBean) {
        int res = checkNewDevice(curBean);
        if (res == 1 && !isExistsInDismissList(curBean)) {
            mSynDeviceList.add(curBean);
            ByLog.i(TAG, "handleMiIotDataBean found new device:" + curBean.getName());
        }
    }

    private boolean isExistsInDismissList(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean curBean) {
        boolean res = false;
        int len = mDismissList.size();
        if (len > 0) {
            String tempDID;
            for (int index = 0; index < len; index++) {
                MiiotDeviceAllBean.DataBean.MiiotDeviceListBean tempBean = mDismissList.get(index);
                tempDID = tempBean.getDid();
                // Devices are matched by did alone.
                if (curBean.getDid().equals(tempDID)) {
                    res = true;
                    break;
                }
            }
        }
        ByLog.d(TAG, "isExistsInDismissList res:" + res);
        return res;
    }

    /**
     * Step 4 with one candidate picks it automatically. Several candidates open a picker. With
     * none, nothing is sent and the step stays in progress until the countdown runs out.
     */
    private void sync2Server() {
        ByLog.d(TAG, "sync2Server");
        int synLen = mSynDeviceList.size();
        if (1 == synLen) {
            mChosenDeviceBean = mSynDeviceList.get(0);
            getNormalMiIotList();
        } else if (synLen > 1) {
            syncZigBeeDeviceAlert();
        }
    }

    /**
     * Waits 800 ms on baseHandler, then closes AddByRemoteActivity if it is open, closes this
     * screen and cancels the toast. Clearing the handler's queue before then cancels the close.
     */
    private void finishSuccessToBack() {
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != AppManager.getAppManager().getActivity(AddByRemoteActivity.class)) {
                    AppManager.getAppManager().finishActivity(AddByRemoteActivity.class);
                }
                finish();
                MyToastUtils.cancelToast();
            }
        }, 800);
    }

    @Override
    public void saveFinish() {
        mSyncStatus.setText("4\u3001\u8bbe\u5907\u4fe1\u606f\u540c\u6b65\u5230\u670d\u52a1\u5668\u6210\u529f");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        // commit writes the flag synchronously, before the delayed close.
        spf.edit().putBoolean("SyncFlag", true).commit();
        finishSuccessToBack();
    }

    /**
     * Stops the countdown and records SYNC_BY_SERVER_FAILED, so a retry resends SYNC_BY_SERVER
     * with the same candidates. The toast shows the error argument, while handleFailureEvent then
     * replaces the diagnosis text with the generic step 4 text.
     */
    @Override
    public void saveFailure(String error) {
        mFailureReason = error;
        if (null != mCutDownTimer) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        MyToastUtils.showToast(error);
        mSyncStatus.setText("\u8bbe\u5907\u4fe1\u606f\u540c\u6b65\u5230\u670d\u52a1\u5668\u5931\u8d25");
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);
        handleFailureEvent("\u8bbe\u5907\u5217\u8868\u540c\u6b65\u5230\u670d\u52a1\u5668\u5931\u8d25", SYNC_BY_SERVER_FAILED);
    }

    /**
     * Lists candidate names in mSynDeviceList order, so a tapped position is also the list index
     * of that device. Picking a device opens a confirm dialog that starts the sync. Cancel moves
     * all candidates to mDismissList and restarts polling, so those devices are never offered
     * again on this screen.
     */
    private void syncZigBeeDeviceAlert() {
        ByLog.d(TAG, "syncZigbeeDeviceAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher_app);
        builder.setTitle("\u9009\u62e9\u9700\u8981\u6dfb\u52a0\u7684\u8bbe\u5907:");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean zigbeeBean : mSynDeviceList) {
            arrayAdapter.add(zigbeeBean.getName());
        }
        ByLog.d(TAG, "syncZigBeeDeviceAlert arrayAdapter len" + arrayAdapter.getCount());
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mDismissList.addAll(mSynDeviceList);
                mSynDeviceList.clear();
                mCurrentKey = GET_MI_IOT_DEVICE;
                baseHandler.sendEmptyMessage(mCurrentKey);
            }
        });
        ByLog.d(TAG, "arrayAdapter count:" + arrayAdapter.getCount());

        builder.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        String strName = arrayAdapter.getItem(which);
                        // The choice is stored now but acted on only after the confirm button is
                        // pressed.
                        mChosenDeviceBean = mSynDeviceList.get(which);
                        ByLog.d(TAG, "arrayAdapter choose item getItem(which):" + which);
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewByRemoteActivity.this);
                        builder.setMessage(strName);
                        builder.setTitle("\u8bf7\u9009\u62e9\u9700\u8981\u6dfb\u52a0\u7684\u8bbe\u5907");
                        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getNormalMiIotList();
                            }
                        });
                        builder.show();
                    }
                });
        builder.show();
    }

    /**
     * Starts a 60-tick countdown: the first tick comes after 100 ms, then one tick every 1000 ms.
     * The 60th tick, at 100 + 59 × 1000 = 59,100 ms, reaches zero and posts TIME_OUT. Ticks run on
     * the Timer's own thread, so the only thing they send to the views is a handler message.
     */
    public void startCutDownTimer() {
        ByLog.d(TAG, "startCutDownTimer");
        mSecondLeft = 60;
        final Timer timer = new Timer();
        mCutDownTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSecondLeft--;
                if (0 == mSecondLeft) {
                    timer.cancel();
                    // The field is cleared only if it still holds this timer, so a newer countdown
                    // started in the meantime is not lost.
                    if (mCutDownTimer == timer) {
                        mCutDownTimer = null;
                    }
                    baseHandler.sendEmptyMessage(TIME_OUT);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        quitMaterialAlert(this, "\u7ec8\u6b62\u6dfb\u52a0\u8bbe\u5907", "\u6b63\u5728\u6dfb\u52a0\u8bbe\u5907\u4e2d\uff0c\u7ec8\u6b62\u9700\u8981\u91cd\u7f6e\u8bbe\u5907\u624d\u80fd\u518d\u6b21\u6dfb\u52a0");
    }

    @Override
    public void onQuitMaterialAlert() {
        // Closes the AddByRemoteActivity screen if it is open, together with this one.
        if (null != AppManager.getAppManager().getActivity(AddByRemoteActivity.class)) {
            AppManager.getAppManager().finishActivity(AddByRemoteActivity.class);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Both lists are nulled here, and the null check in getMiIOtDeviceSuccess covers a
        // callback that arrives afterwards.
        if (null != mSynDeviceList) {
            mSynDeviceList.clear();
            mSynDeviceList = null;
        }
        if (null != mDismissList) {
            mDismissList.clear();
            mDismissList = null;
        }
    }

    @Override
    protected void onPause() {
        ByLog.d(TAG, "onPause");
        super.onPause();
        if (null != mCutDownTimer) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        if (null != mQuitDialog) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void getMiIotDeviceFailed(Object reason) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        // A failed poll is retried after 500 ms through the same handler case.
        mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
        baseHandler.sendEmptyMessageDelayed(mCurrentKey, 500);
    }

    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean data) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> tempList = data.getData().getMiiot_device_list();
        if (tempList != null && tempList.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + tempList.size());
            if (null != mSynDeviceList) {
                mSynDeviceList.clear();
            }
            for (int index = 0; index < tempList.size(); index++) {
                handleMiIotDataBean(tempList.get(index));
            }
        }

        if (null != mSynDeviceList && mSynDeviceList.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            mCurrentKey = GET_MI_IOT_DEVICE_SUCCESS;
            baseHandler.sendEmptyMessage(mCurrentKey);
        } else {
            mCurrentKey = GET_MI_IOT_DEVICE;
            baseHandler.sendEmptyMessageDelayed(mCurrentKey, 4000);
        }
    }
}
