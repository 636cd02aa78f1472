/*
 * Drives a multi-step screen that checks whether a device's configuration file is current,
 * optionally pushes a device configuration and then a configuration file to it, and polls the
 * server for up to five sync stages. Every step is a handler_key constant posted through one
 * Handler as its ordinal. onHandleMessage decodes it, records it in mCurrentKey and calls the
 * matching step method. Network callbacks, dialog buttons and the retry/exit button only post
 * further keys, so the whole flow runs as a chain of handler messages. mIsEnd stops that chain
 * once the screen is leaving.
 */
package com.by.smart.appkit.info;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.SevenInchStatusBean;
import com.by.smart.appkit.bean.SevenInchVersionBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The order of steps is fixed: check file, then user confirmation, then an optional device config
 * push, then a config file push, then repeated status polls until stage five reports code 0.
 */
public class SyncSpeakerConfigActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "SyncSpeakerConfigActivity";

    @BindView(R.id.tv_step_1)
    TextView mTvStep1;
    @BindView(R.id.tv_step_2)
    TextView mTvStep2;
    @BindView(R.id.tv_step_3)
    TextView mTvStep3;
    @BindView(R.id.tv_step_4)
    TextView mTvStep4;
    @BindView(R.id.tv_step_5)
    TextView mTvStep5;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;

    /**
     * Poll budget for the current stage. It is reset to 3 when a stage succeeds and decremented on
     * each failing poll. Once it drops below zero, the timeout dialog is shown instead of another
     * poll.
     */
    private int mTryTimes = 3;
    /**
     * The latest per-stage results from the status query. Its size tells how many stages the
     * device has reached so far.
     */
    private List<SevenInchStatusBean.DataBean.SyncResultBean> mSyncResultList;

    /**
     * Created in a field initializer, so it uses a Handler built on the thread that constructs the
     * activity. All step methods therefore run on that thread, in the order their messages arrive.
     */
    private MyHandler baseHandler = new MyHandler(this);
    /**
     * Key of the last handled message. The retry button and the failure dialog read it to decide
     * which request to send again.
     */
    protected handler_key mCurrentKey;
    private int mDeviceId;
    private int mProjectId;
    private int mPropId;
    /**
     * Filled only by a successful config check. Every later step dereferences it, so those steps
     * must not run before CHECK_CONFIG_FILE_SUCCESS.
     */
    private SevenInchVersionBean.DataBean mVersionInfo;
    /**
     * Set when the screen finishes. Messages already queued, or posted later by network callbacks,
     * are then ignored by onHandleMessage.
     */
    private boolean mIsEnd = false;
    /**
     * True when only the device configuration was pushed and there was no file to send. The bottom
     * button then acts as an exit button.
     */
    private boolean mIsOnlyDeviceConfigUpdated = false;

    /**
     * Keeps only a weak reference, so a queued message does not hold the activity in memory after
     * it is gone.
     */
    private static class MyHandler extends Handler {

        private WeakReference<SyncSpeakerConfigActivity> mActivity;

        public MyHandler(SyncSpeakerConfigActivity activity) {
            mActivity = new WeakReference<SyncSpeakerConfigActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mActivity.get().onHandleMessage(msg);
        }
    }

    /**
     * Each message carries the ordinal of one of these constants in msg.what. Reordering them is
     * harmless as long as every sender keeps using ordinal().
     */
    private enum handler_key {
        CHECK_CONFIG_FILE,              //检查配置文件
        CHECK_CONFIG_FILE_SUCCESS,      //成功
        CHECK_CONFIG_FILE_FAIL,         //失败
        SET_DEVICE_CONFIG_ACTION,       //下发配置
        SET_DEVICE_CONFIG_ACTION_SUCCESS,       //下发配置成功
        SET_DEVICE_CONFIG_ACTION_FAIL,          //下发配置失败，提供重试入口
        SET_CONFIG_ACTION,              //下发配置
        SET_CONFIG_ACTION_SUCCESS,        //下发配置成功
        SET_CONFIG_ACTION_FAIL,         //下发配置失败，提供重试入口
        GET_CONFIG_STATUS,              //获取配置状态
        GET_CONFIG_STATUS_SUCCESS,      //成功
        GET_CONFIG_STATUS_FAIL,         //失败
        RETURN_PREVIOUS_PAGE,           //返回上级页面
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_speaker_config);

        // Views must be bound before initView touches the progress bar, and initData must set
        // mCurrentKey before the first message is posted from it.
        ButterKnife.bind(this);
        // 设置actionBar
        setActionBar(true, true, "数据同步");
        initData();
        initView();
        initEvent();
        // Starts the flow with CHECK_CONFIG_FILE after a 300 ms delay.
        baseHandler.sendEmptyMessageDelayed(mCurrentKey.ordinal(), 300);
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        mIsEnd = true;
        // Drops every pending step and delay so nothing runs against a destroyed activity.
        baseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
        mCurrentKey = handler_key.CHECK_CONFIG_FILE;
        // If an id extra is missing it becomes 0, and that 0 is sent to the server unchanged.
        mDeviceId = this.getIntent().getIntExtra("device_id", 0);
        mProjectId = this.getIntent().getIntExtra("project_id", 0);
        mPropId = this.getIntent().getIntExtra("prop_id", 0);
    }

    private void initView() {
        mRpbConfig.setProgress(0);
    }

    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "mBtnRetry onClick mCurrentKey:" + mCurrentKey);
                // Full progress (100) or a finished device-only push means the button reads as
                // exit. Otherwise it re-sends the step that failed.
                if (mRpbConfig.getProgress() == 100 || mIsOnlyDeviceConfigUpdated) {
                    //点击退出按钮，返回上级页面
                    onBackPrevious();
                } else {
                    //点击重试按钮，继续上一个状态
                    if (mCurrentKey == handler_key.CHECK_CONFIG_FILE_FAIL) {
                        // A failed config check restarts from the check request itself.
                        baseHandler.sendEmptyMessage(handler_key.CHECK_CONFIG_FILE.ordinal());
                    } else if (mCurrentKey == handler_key.SET_DEVICE_CONFIG_ACTION_FAIL) {
                        baseHandler.sendEmptyMessage(handler_key.SET_DEVICE_CONFIG_ACTION_FAIL.ordinal());
                    }else if (mCurrentKey == handler_key.SET_CONFIG_ACTION_FAIL) {
                        // A failed file push sends the file again. The device configuration is not
                        // pushed again.
                        baseHandler.sendEmptyMessage(handler_key.SET_CONFIG_ACTION.ordinal());
                    } else if (mCurrentKey == handler_key.GET_CONFIG_STATUS_FAIL) {
                        baseHandler.sendEmptyMessage(handler_key.GET_CONFIG_STATUS.ordinal());
                    } else {
                        // Any other key, including a timed-out poll, resumes status polling.
                        baseHandler.sendEmptyMessage(handler_key.GET_CONFIG_STATUS.ordinal());
                    }
                    // Disables the button until the re-sent step fails again and re-enables it.
                    updateButtonUI(false);
                }
            }
        });
    }


    private void onHandleMessage(Message msg) {
        // Decodes the ordinal back into its key. Only ordinals of existing constants are ever
        // posted, so the index stays in range.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        // Late messages, for example from a request that completes after exit, are logged but not
        // acted on.
        if (mIsEnd) {
            return;
        }

        // Recorded before dispatch, so the retry logic sees the key of the step that just ran or
        // failed.
        mCurrentKey = key;
        switch (key) {
            case CHECK_CONFIG_FILE:
                checkConfigFile();
                break;
            case CHECK_CONFIG_FILE_SUCCESS:
                checkConfigSuccess();
                break;
            case CHECK_CONFIG_FILE_FAIL:
                checkConfigFail(msg.obj);
                break;
            case SET_DEVICE_CONFIG_ACTION:
                setDeviceConfigAction();
                break;
            case SET_DEVICE_CONFIG_ACTION_SUCCESS:
                setDeviceConfigActionSuccess();
                break;
            case SET_DEVICE_CONFIG_ACTION_FAIL:
                setDeviceConfigActionFail(msg.obj);
                break;
            case SET_CONFIG_ACTION:
                setConfigAction();
                break;
            case SET_CONFIG_ACTION_FAIL:
                showConfigActionFailDialog((String) msg.obj);
                break;
            case GET_CONFIG_STATUS:
                getConfigStatus();
                break;
            case GET_CONFIG_STATUS_SUCCESS:
                getConfigStatusSuccess();
                break;
            case GET_CONFIG_STATUS_FAIL:
                // Zeroing the budget means that after a manual retry, a single failing poll (0 to
                // -1) brings up the timeout dialog at once.
                mTryTimes = 0;
                updateButtonUI(true);
                break;
            case RETURN_PREVIOUS_PAGE:
                onBackPrevious();
                break;
            default:
                break;
        }
    }


    /**
     * Sends the project, house, device and prop ids as one JSON body. The response is parsed into
     * SevenInchVersionBean because that class is passed to DisposeDataHandle.
     */
    private void checkConfigFile() {
        ByLog.d(TAG, "checkConfigFile");
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("project_id", mProjectId);
        postMap.put("house_id", BYSmartDeploy.gHouseId);
        postMap.put("device_id", mDeviceId);
        postMap.put("prop_id", mPropId);
        String requestBodyJson = new Gson().toJson(postMap);
        ProgressUtil.showProgressDialog(this, "检查中");
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://appservice.smarthome.example/optservice/device/control/setprop/zkp/conf/sync", requestBodyJson),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkConfigFile onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        SevenInchVersionBean statusBean = (SevenInchVersionBean) responseObj;
                        // A response without a data section counts as a failure. This keeps
                        // mVersionInfo non-null for every later step.
                        if (null != statusBean && statusBean.getData() != null) {
                            mVersionInfo = statusBean.getData();
                            baseHandler.sendEmptyMessage(handler_key.CHECK_CONFIG_FILE_SUCCESS.ordinal());
                        } else {
                            MyToastUtils.showCustomToast("返回数据为空", 3, 1);
                            // This path posts no reason object, so checkConfigFail receives null
                            // as the cause.
                            baseHandler.sendEmptyMessage(handler_key.CHECK_CONFIG_FILE_FAIL.ordinal());
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "checkConfigFile onFailure");
                        ProgressUtil.dismissProgressDialog();
                        // Carries the failure object in msg.obj so checkConfigFail can pass it on.
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.CHECK_CONFIG_FILE_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, SevenInchVersionBean.class)
        );
    }

    private void checkConfigSuccess() {
        // An up-to-date file leads to the auto-closing notice and exit. Otherwise the user is
        // asked whether to sync.
        if (mVersionInfo.isIs_latest_conf()) {
            showLatestDialog();
        } else {
            showUpdateDialog();
        }
    }

    /**
     * Re-enables the retry button. Its click handler maps CHECK_CONFIG_FILE_FAIL back to a new
     * check.
     */
    private void checkConfigFail(Object obj) {
        handleFailureEvent("检查配置文件失败", obj);
        updateButtonUI(true);
    }

    /**
     * Sets the end flag and clears the queue before finish(), so no step posted in between can
     * run.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        mIsEnd = true;
        baseHandler.removeCallbacksAndMessages(null);
        finish();
    }


    /**
     * Pushes the device-level configuration. The progress dialog is left open on success so the
     * following file push can reuse it.
     */
    private void setDeviceConfigAction() {
        ByLog.d(TAG, "setDeviceConfigAction");
        ProgressUtil.showProgressDialog(this, "下发中");
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("project_id", mProjectId);
        postMap.put("house_id", BYSmartDeploy.gHouseId);
        postMap.put("device_id", mDeviceId);
        // prop_id comes from the device configuration itself, and the whole configuration object
        // is serialized by Gson as curr_value.
        postMap.put("prop_id", mVersionInfo.getDevice_conf_info().getProp_id());
        postMap.put("curr_value", mVersionInfo.getDevice_conf_info());
        String requestBodyJson = new Gson().toJson(postMap);
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://appservice.smarthome.example/optservice/device/control/setprop", requestBodyJson),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "setDeviceConfigAction onSuccess");
                        // Only the success key is posted. The progress dialog is closed later by
                        // setDeviceConfigActionSuccess or by a status poll.
                        baseHandler.sendEmptyMessage(handler_key.SET_DEVICE_CONFIG_ACTION_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "setDeviceConfigAction onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.SET_DEVICE_CONFIG_ACTION_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, HttpStrResult.class)
        );
    }

    /**
     * Builds the text for the failure dialog. mCurrentKey is SET_DEVICE_CONFIG_ACTION_FAIL at this
     * point, so that dialog's retry button sends the device configuration again.
     */
    private void setDeviceConfigActionFail(Object obj) {
        ProgressUtil.dismissProgressDialog();
        String errorMsg = "可能原因：";
        // A server reply inserts its result message after the fixed prefix and then adds the
        // gateway hint. An OkHttpException adds the network-timeout hint instead. Any other object
        // leaves only the prefix.
        if (obj instanceof HttpStrResult) {
            String msg = ((HttpStrResult) obj).getResult_message();
            if (msg != null && !msg.isEmpty()) {
                ByLog.d(TAG, "setDeviceConfigActionFail onFailure msg:" + msg);
                errorMsg += msg;
            }
            errorMsg = errorMsg + "请检查网关是否在线。是否重试？";
        } else if (obj instanceof OkHttpException) {
            ByLog.d(TAG, "setDeviceConfigActionFail onFailure errMsg:" + ((OkHttpException) obj).getMsg());
            errorMsg = errorMsg + "，访问服务器超时，请检查网络是否正常。是否重试？";
        }
        showConfigActionFailDialog(errorMsg);
    }

    /**
     * If there is no configuration file to send after the device push, the flow stops here.
     * Otherwise it chains on to the file push.
     */
    private void setDeviceConfigActionSuccess() {
        if (mVersionInfo.getConf_info() == null) {
            ProgressUtil.dismissProgressDialog();
            mTvStep1.setText("配置下发成功");
            mTvStep1.setVisibility(View.VISIBLE);
            //直接退出本页面
            mCurrentKey = handler_key.RETURN_PREVIOUS_PAGE;
            mIsOnlyDeviceConfigUpdated = true;
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            mBtnRetry.setText("退出");
        } else {
            // The progress dialog from the device push is still open and is reused by
            // setConfigAction.
            baseHandler.sendEmptyMessage(handler_key.SET_CONFIG_ACTION.ordinal());
        }
    }

    /**
     * Requires mVersionInfo to have a configuration file. The update dialog only reaches this step
     * when device configuration is absent, and the device-success step only when the file is
     * present.
     */
    private void setConfigAction() {
        // Avoids stacking a second progress dialog when chained straight from the device push.
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "下发中");
        }

        Map<String, Object> postMap = new HashMap<>();
        postMap.put("project_id", mProjectId);
        postMap.put("house_id", BYSmartDeploy.gHouseId);
        postMap.put("device_id", mDeviceId);
        postMap.put("prop_id", mVersionInfo.getConf_info().getProp_id());
        postMap.put("curr_value", mVersionInfo.getConf_info());
        String requestBodyJson = new Gson().toJson(postMap);
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://appservice.smarthome.example/optservice/device/control/setprop", requestBodyJson),
                new DisposeDataHandle(new DisposeDataListener() {

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "setConfigAction onSuccess");
                        // A successful push starts polling at once. The progress dialog stays up
                        // until the first poll result arrives.
                        baseHandler.sendEmptyMessage(handler_key.GET_CONFIG_STATUS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "setConfigAction onFailure");
                        if (ProgressUtil.isShow()) {
                            ProgressUtil.dismissProgressDialog();
                        }
                        Message msg = new Message();
                        // The failure text is built the same way as in setDeviceConfigActionFail.
                        // It is passed as a String because the SET_CONFIG_ACTION_FAIL case casts
                        // msg.obj to String.
                        String errorMsg = "可能原因：";
                        if (reasonObj instanceof HttpStrResult) {
                            String message = ((HttpStrResult) reasonObj).getResult_message();
                            if (message != null && !message.isEmpty()) {
                                ByLog.d(TAG, "setConfigAction onFailure msg:" + message);
                                errorMsg += message;
                            }
                            errorMsg = errorMsg + "请检查网关是否在线。是否重试？";
                        } else if (reasonObj instanceof OkHttpException) {
                            ByLog.d(TAG, "setConfigAction onFailure errMsg:" + ((OkHttpException) reasonObj).getMsg());
                            errorMsg = errorMsg + "，访问服务器超时，请检查网络是否正常。是否重试？";
                        }
                        // mCurrentKey will be SET_CONFIG_ACTION_FAIL, so the dialog's retry button
                        // sends the file push again.
                        msg.obj = errorMsg;
                        msg.what = handler_key.SET_CONFIG_ACTION_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, HttpStrResult.class)
        );
    }


    /**
     * Asks the server for the device's sync progress. Each reply triggers one evaluation in
     * getConfigStatusSuccess, which schedules the next poll itself.
     */
    private void getConfigStatus() {
        ByLog.d(TAG, "getConfigStatus");
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("project_id", mProjectId);
        postMap.put("house_id", BYSmartDeploy.gHouseId);
        postMap.put("device_id", mDeviceId);
        // Requests the sync-state property rather than a prop id.
        postMap.put("prop_mark", "sync_state");
        String requestBodyJson = new Gson().toJson(postMap);
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://appservice.smarthome.example/optservice/device/control/getprop/file_sync_status", requestBodyJson),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getConfigStatus onSuccess");
                        SevenInchStatusBean statusBean = (SevenInchStatusBean) responseObj;
                        // A reply without data keeps the previous list, so the evaluation below
                        // repeats the last known state and still spends a try if that state was
                        // failing.
                        if (null != statusBean && statusBean.getData() != null) {
                            if (mSyncResultList == null) {
                                mSyncResultList = new ArrayList<>();
                            }
                            mSyncResultList = statusBean.getData().getSync_result();
                        }
                        // Posted for every successful reply, including empty ones. The size check
                        // in getConfigStatusSuccess handles the empty case.
                        baseHandler.sendEmptyMessage(handler_key.GET_CONFIG_STATUS_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getConfigStatus onFailure");
                        if (ProgressUtil.isShow()) {
                            ProgressUtil.dismissProgressDialog();
                        }
                        // Zeroes the try budget and enables the retry button through the
                        // GET_CONFIG_STATUS_FAIL case.
                        baseHandler.sendEmptyMessage(handler_key.GET_CONFIG_STATUS_FAIL.ordinal());
                        handleFailureEvent("查询配置状态失败", reasonObj);
                    }
                }, SevenInchStatusBean.class)
        );
    }

    /**
     * Renders the sync list: with n results, rows 1 to n-1 are shown as done and row n is colored
     * by its code. Progress moves in steps of 20: a successful stage n gives 20n, a failing one
     * 20(n-1). Example: three results whose third code is nonzero and mTryTimes is 1 give progress
     * 40, budget 0, and another poll in 2 s.
     */
    private void getConfigStatusSuccess() {
        ByLog.d(TAG, "getConfigStatusSuccess");
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        // A null or empty list ends polling and offers retry. The retry button then resumes
        // polling, because mCurrentKey is GET_CONFIG_STATUS_SUCCESS.
        if (mSyncResultList != null && mSyncResultList.size() > 0) {
            int syncSize = mSyncResultList.size();
            ByLog.d(TAG, "getConfigStatusSuccess syncSize:" + syncSize + ", mTryTimes:" + mTryTimes);
            // Rows after the last reported stage are set INVISIBLE rather than GONE, so the layout
            // keeps their space.
            if (syncSize == 1) {
                SevenInchStatusBean.DataBean.SyncResultBean result1 = mSyncResultList.get(0);
                mTvStep1.setText("1." + result1.getMessage());
                if (result1.getCode() == 0) {
                    mTvStep1.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                    mRpbConfig.setProgress(20);
                    mTryTimes = 3;
                } else {
                    mTvStep1.setTextColor(Color.RED);
                    mRpbConfig.setProgress(0);
                    mTryTimes--;
                }
                mTvStep1.setVisibility(View.VISIBLE);
                mTvStep2.setVisibility(View.INVISIBLE);
                mTvStep3.setVisibility(View.INVISIBLE);
                mTvStep4.setVisibility(View.INVISIBLE);
                mTvStep5.setVisibility(View.INVISIBLE);

                // With the budget starting at 3, four failing polls in a row on the same stage (3,
                // 2, 1, 0, -1) bring up the timeout dialog. A success in between resets the count.
                if (mTryTimes < 0) {
                    showTimeoutDialog();
                } else {
                    // Polls again every 2 seconds while the budget lasts.
                    baseHandler.sendEmptyMessageDelayed(handler_key.GET_CONFIG_STATUS.ordinal(), 2000);
                }

            } else if (syncSize == 2) {
                SevenInchStatusBean.DataBean.SyncResultBean result1 = mSyncResultList.get(0);
                mTvStep1.setText("1." + result1.getMessage());
                mTvStep1.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep1.setVisibility(View.VISIBLE);

                SevenInchStatusBean.DataBean.SyncResultBean result2 = mSyncResultList.get(1);
                mTvStep2.setText("2." + result2.getMessage());
                if (result2.getCode() == 0) {
                    mTvStep2.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                    mRpbConfig.setProgress(40);
                    mTryTimes = 3;
                } else {
                    mTvStep2.setTextColor(Color.RED);
                    mRpbConfig.setProgress(20);
                    mTryTimes--;
                }
                mTvStep2.setVisibility(View.VISIBLE);
                mTvStep3.setVisibility(View.INVISIBLE);
                mTvStep4.setVisibility(View.INVISIBLE);
                mTvStep5.setVisibility(View.INVISIBLE);

                if (mTryTimes < 0) {
                    showTimeoutDialog();
                } else {
                    baseHandler.sendEmptyMessageDelayed(handler_key.GET_CONFIG_STATUS.ordinal(), 2000);
                }

            } else if (syncSize == 3) {
                SevenInchStatusBean.DataBean.SyncResultBean result1 = mSyncResultList.get(0);
                mTvStep1.setText("1." + result1.getMessage());
                mTvStep1.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep1.setVisibility(View.VISIBLE);

                SevenInchStatusBean.DataBean.SyncResultBean result2 = mSyncResultList.get(1);
                mTvStep2.setText("2." + result2.getMessage());
                mTvStep2.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep2.setVisibility(View.VISIBLE);

                SevenInchStatusBean.DataBean.SyncResultBean result3 = mSyncResultList.get(2);
                mTvStep3.setText("3." + result3.getMessage());
                if (result3.getCode() == 0) {
                    mTvStep3.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                    mRpbConfig.setProgress(60);
                    mTryTimes = 3;
                } else {
                    mTvStep3.setTextColor(Color.RED);
                    mRpbConfig.setProgress(40);
                    mTryTimes--;
                }
                mTvStep3.setVisibility(View.VISIBLE);
                mTvStep4.setVisibility(View.INVISIBLE);
                mTvStep5.setVisibility(View.INVISIBLE);

                if (mTryTimes < 0) {
                    showTimeoutDialog();
                } else {
                    baseHandler.sendEmptyMessageDelayed(handler_key.GET_CONFIG_STATUS.ordinal(), 2000);
                }

            } else if (syncSize == 4) {
                SevenInchStatusBean.DataBean.SyncResultBean result1 = mSyncResultList.get(0);
                mTvStep1.setText("1." + result1.getMessage());
                mTvStep1.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep1.setVisibility(View.VISIBLE);

                SevenInchStatusBean.DataBean.SyncResultBean result2 = mSyncResultList.get(1);
                mTvStep2.setText("2." + result2.getMessage());
                mTvStep2.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep2.setVisibility(View.VISIBLE);

                SevenInchStatusBean.DataBean.SyncResultBean result3 = mSyncResultList.get(2);
                mTvStep3.setText("3." + result3.getMessage());
                mTvStep3.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep3.setVisibility(View.VISIBLE);

                SevenInchStatusBean.DataBean.SyncResultBean result4 = mSyncResultList.get(3);
                mTvStep4.setText("4." + result4.getMessage());
                mTvStep4.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep4.setVisibility(View.VISIBLE);
                // The row color for stage four is decided here from its own code, after the shared
                // settings above.
                if (result4.getCode() == 0) {
                    mTvStep4.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                    mRpbConfig.setProgress(80);
                    mTryTimes = 3;
                } else {
                    mTvStep4.setTextColor(Color.RED);
                    mRpbConfig.setProgress(60);
                    mTryTimes--;
                }
                mTvStep5.setVisibility(View.INVISIBLE);

                if (mTryTimes < 0) {
                    showTimeoutDialog();
                } else {
                    baseHandler.sendEmptyMessageDelayed(handler_key.GET_CONFIG_STATUS.ordinal(), 2000);
                }

            } else if (syncSize == 5) {
                SevenInchStatusBean.DataBean.SyncResultBean result1 = mSyncResultList.get(0);
                mTvStep1.setText("1." + result1.getMessage());
                mTvStep1.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep1.setVisibility(View.VISIBLE);

                SevenInchStatusBean.DataBean.SyncResultBean result2 = mSyncResultList.get(1);
                mTvStep2.setText("2." + result2.getMessage());
                mTvStep2.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep2.setVisibility(View.VISIBLE);

                SevenInchStatusBean.DataBean.SyncResultBean result3 = mSyncResultList.get(2);
                mTvStep3.setText("3." + result3.getMessage());
                mTvStep3.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep3.setVisibility(View.VISIBLE);

                SevenInchStatusBean.DataBean.SyncResultBean result4 = mSyncResultList.get(3);
                mTvStep4.setText("4." + result4.getMessage());
                mTvStep4.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                mTvStep4.setVisibility(View.VISIBLE);

                SevenInchStatusBean.DataBean.SyncResultBean result5 = mSyncResultList.get(4);
                mTvStep5.setText("5." + result5.getMessage());
                // Stage five with code 0 completes the sync. Progress reaches 100, so the button
                // becomes exit and no further poll is scheduled.
                if (result5.getCode() == 0) {
                    mTvStep5.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                    mRpbConfig.setProgress(100);
                    mTvStep5.setVisibility(View.VISIBLE);
                    mBtnRetry.setEnabled(true);
                    mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
                    mBtnRetry.setText("退出");
                } else {
                    mTvStep5.setTextColor(Color.RED);
                    mRpbConfig.setProgress(80);
                    mTvStep5.setVisibility(View.VISIBLE);
                    mTryTimes--;
                    if (mTryTimes < 0) {
                        showTimeoutDialog();
                    } else {
                        baseHandler.sendEmptyMessageDelayed(handler_key.GET_CONFIG_STATUS.ordinal(), 2000);
                    }
                }
            } else {
                // More than five results shows a toast only. No poll is scheduled and the button
                // state is left unchanged.
                MyToastUtils.showToast("返回数据异常");
            }
        } else {
            // Reached when the list is null or empty.
            ByLog.d(TAG, "getConfigStatusSuccess invalid size");
            MyToastUtils.showToast("服务器返回状态数组异常");
            updateButtonUI(true);
        }
    }


    /**
     * The dialog cannot be dismissed by tapping outside, so the user must either retry or exit.
     */
    private void showConfigActionFailDialog(String errorMsg) {
        ByLog.d(TAG, "showConfigActionFailDialog");
        new MaterialDialog.Builder(this)
                .title("下发配置文件失败")
                .content(errorMsg)
                .negativeText("退出")
                .canceledOnTouchOutside(false)
                .positiveText("重试")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Chooses what to resend from the step that failed: the device
                        // configuration if its push failed, and the configuration file in every
                        // other case.
                        if (mCurrentKey == handler_key.SET_DEVICE_CONFIG_ACTION_FAIL) {
                            baseHandler.sendEmptyMessage(handler_key.SET_DEVICE_CONFIG_ACTION.ordinal());
                        } else {
                            baseHandler.sendEmptyMessage(handler_key.SET_CONFIG_ACTION.ordinal());
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                onBackPrevious();
            }
        }).show();
    }

    /**
     * Offered once the poll budget is used up. The user either resumes polling with a fresh budget
     * or leaves.
     */
    private void showTimeoutDialog() {
        ByLog.d(TAG, "showTimeoutDialog");
        new MaterialDialog.Builder(this)
                .title("同步配置文件超时")
                .content("是否继续？")
                .negativeText("退出")
                .canceledOnTouchOutside(false)
                .positiveText("继续")
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Restores the full budget before polling resumes, so the count of four
                        // failing polls starts over.
                        mTryTimes = 3;
                        baseHandler.sendEmptyMessage(handler_key.GET_CONFIG_STATUS.ordinal());
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                onBackPrevious();
            }
        }).show();
    }


    /**
     * Asks before syncing. Confirming starts the push chain, and declining exits after a short
     * delay.
     */
    private void showUpdateDialog() {
        ByLog.d(TAG, "showUpdateDialog");
        new MaterialDialog.Builder(this)
                .title("发现新版本配置文件")
                .content("是否同步新配置文件？")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Resets tries, progress and button state before a new push so earlier
                        // results do not carry over.
                        mTryTimes = 3;
                        mRpbConfig.setProgress(0);
                        updateButtonUI(false);
                        // A device configuration, when present, is pushed first.
                        // setDeviceConfigActionSuccess then moves on to the file if there is one.
                        if (mVersionInfo.getDevice_conf_info() != null) {
                            baseHandler.sendEmptyMessage(handler_key.SET_DEVICE_CONFIG_ACTION.ordinal());
                        } else {
                            baseHandler.sendEmptyMessage(handler_key.SET_CONFIG_ACTION.ordinal());
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Exit goes through the handler so the mIsEnd check and the normal exit path
                // apply.
                baseHandler.sendEmptyMessageDelayed(handler_key.RETURN_PREVIOUS_PAGE.ordinal(), 200);
            }
        }).show();
    }


    /**
     * Shows a non-cancelable notice that auto-closes after a 3-second countdown or closes on tap.
     * Either way the screen then exits.
     */
    private void showLatestDialog() {
        ByLog.d(TAG, "showLatestDialog");
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        final androidx.appcompat.app.AlertDialog dialog = mDialogBuilder.create();
        final View dialogView = getLayoutInflater().inflate(R.layout.alert_smart_no_id, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout llSure = dialogView.findViewById(R.id.llSure); // 确定
        TextView tvMsg = dialogView.findViewById(R.id.tvAlert);
        final TextView tvConfirm = dialogView.findViewById(R.id.textView2);
        // The label starts at 3 to match the 3000 ms countdown and is then updated each second by
        // onTick.
        tvConfirm.setText("返回（" + 3 + "）");
        tvMsg.setText("配置文件已经是最新 \r\n 无需更新");
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            private static final int AUTO_DISMISS_MILLIS = 3000;

            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // The timer starts only once the dialog is shown, so the countdown matches what
                // the user sees.
                new CountDownTimer(AUTO_DISMISS_MILLIS, 1000) {

                    @Override
                    public void onFinish() {
                        ByLog.d(TAG, "showLatestDialog onFinish");
                        // The timer keeps running after a tap. The isShowing check makes sure only
                        // the first of tap or timeout posts the exit.
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                            baseHandler.sendEmptyMessageDelayed(handler_key.RETURN_PREVIOUS_PAGE.ordinal(), 200);
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // toSeconds truncates, so 2999 ms remaining is shown as 2.
                        tvConfirm.setText("返回（" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + "）");
                    }
                }.start();
            }
        });
        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "showLatestDialog llSure onClick");
                // Same guard as the timer, so a second tap or a later timeout does not post the
                // exit twice.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                    baseHandler.sendEmptyMessageDelayed(handler_key.RETURN_PREVIOUS_PAGE.ordinal(), 200);
                }

            }
        });
        dialog.show();
    }

    /**
     * The label stays the retry text in both states. Only the enabled flag and the background
     * change, between blue when enabled and gray when disabled.
     */
    private void updateButtonUI(boolean isEnabled) {
        ByLog.d(TAG, "updateButtonUI isEnabled:" + isEnabled);
        mBtnRetry.setEnabled(isEnabled);
        if (isEnabled) {
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            mBtnRetry.setText("重试");
        } else {
            mBtnRetry.setText("重试");
            mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        }
    }
}
