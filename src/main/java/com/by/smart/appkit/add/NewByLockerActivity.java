/*
 * Adds a smart lock in three stages: link the lock to its parent gateway on the server, poll a
 * device list until a new device appears, then sync the chosen device to the server. Each stage
 * runs as a message on baseHandler, and mCurrentKey records which stage the flow is in. A
 * 60-second Timer bounds the whole flow; when it runs out it nulls mCutDownTimer, and most stage
 * methods return early on null, treating it as timed out. Failures store mFailureReason, stop the
 * timer, enable Retry and show a dialog, and Retry maps the failure key back to that stage's start
 * message. onResume starts the flow once and later resumes the current stage unless a failure
 * dialog is open.
 */
package com.by.smart.appkit.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.ble.ScanLockControlActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加智能门锁
 * 1. RCU 接入->
 * 2. 获取 MiIot 设备列表->
 * 3. 同步设备到服务器
 */
public class NewByLockerActivity extends AddBaseActivity implements AddBaseDelegate {

    /**
     * Starts grey and disabled. Only handleFailureEvent and handleTimeOut enable it with the blue
     * background, and retryAddDevice disables it again, so an enabled button means the flow is
     * waiting for a retry.
     */
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.tv_create_state)
    TextView mTvCreateStatus;
    /**
     * Status line for the device-list stage; it stays hidden until invokeMiIotDeviceList makes it
     * visible.
     */
    @BindView(R.id.tv_miot_state)
    TextView mMiotStatus;
    /**
     * The countdown timer fills it from 0 to 100 over 60 ticks. retryAddDevice resets it to 0 when
     * it restarts a stopped timer.
     */
    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;
    /**
     * Tapping it shows mFailureReason in a dialog. It is visible only after a failure or timeout
     * and is hidden again on retry.
     */
    @BindView(R.id.tv_diagnosis_info)
    TextView mTvDiagnosis;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;

    private static final String TAG = "NewByLockerActivity";
    /**
     * Stage codes local to this activity. The other stage keys (GET_MI_IOT_DEVICE, SYNC_BY_SERVER,
     * TIME_OUT and so on) are inherited, and since onHandleCustomMessage switches on both sets,
     * these values must differ from the inherited ones.
     */
    private static final int ENABLE_RCU_PARENT_DEVICE = 3010;//启用父设备
    private static final int ENABLE_RCU_PARENT_DEVICE_SUCCESS = 3011;//启用父设备成功
    private static final int ENABLE_RCU_PARENT_DEVICE_FAIL = 3012;//启用父设备失败

    /**
     * Devices from the latest list response that checkNewDevice reports as new (returns 1) and
     * that the user has not dismissed. It is rebuilt on every successful poll.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;
    /**
     * Devices the user cancelled in the selection dialog. They are matched by did and skipped in
     * every later poll for the life of this activity.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mDismissList;
    /**
     * Gateway id from the intent extra "parentRealDid". It must be a decimal integer string,
     * because startRCUJoin parses it with Integer.parseInt.
     */
    private String mParentRealDid;

    /**
     * Last failure text. An empty string means there is none: the diagnosis tap then does nothing,
     * and handleTimeOut may fill in a default timeout message.
     */
    private String mFailureReason;

    /**
     * Makes the flow start only in the first onResume after creation, not on every return to the
     * foreground.
     */
    boolean mIsFirst = true;//打开该界面后，是否第一次进入onResume

    /**
     * Non-null while the 60-second window runs. It becomes null when the window expires or a
     * failure is handled, and most stage callbacks then return early.
     */
    private Timer mCutDownTimer;
    /**
     * Counts down from 60 once per tick. Progress is (60 - left) * 100/60, so after 15 ticks left
     * is 45 and the bar shows 25.
     */
    private int mSecondLeft = 60;
    /**
     * The open failure dialog, kept so a new dialog can replace it and so onResume can tell
     * whether the user has closed it.
     */
    private MaterialDialog mFailureDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_by_locker);
        ButterKnife.bind(this);

        // Must run before the check below, because it reads the intent extras into mParentRealDid
        // and device_mac.
        initData();

        // Both the gateway id and the lock MAC are required. Without them the activity shows an
        // error toast and closes before any view setup or timer starts.
        if (mParentRealDid == null || device_mac == null || TextUtils.isEmpty(device_mac)) {
            MyToastUtils.showToast("创建参数错误");
            finish();
            return;
        }
        // The inherited houseDeviceTypeListBean supplies the device name used in the action bar
        // title.
        setActionBar(Boolean.TRUE, Boolean.TRUE, "添加" + houseDeviceTypeListBean.getDevice_name());

        initView();
        initEvent();

    }

    @Override
    public void onBackPrevious() {
        // A back press asks for confirmation instead of leaving; confirming leads to
        // onQuitMaterialAlert.
        quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
    }

    @Override
    protected void onPause() {
        ByLog.d(TAG, "onPause");
        super.onPause();
        // Closes the quit confirmation whenever the activity leaves the foreground.
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Drops pending and delayed stage messages, such as the 4-second poll and the 800 ms exit,
        // so none of them run after destruction.
        baseHandler.removeCallbacksAndMessages(null);

        // Stops the countdown thread; otherwise it would keep ticking and post TIME_OUT after
        // destruction.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        if (mSynDeviceList != null) {
            mSynDeviceList.clear();
            mSynDeviceList = null;
        }
        if (mDismissList != null) {
            mDismissList.clear();
            mDismissList = null;
        }
        if (mFailureDialog != null) {
            mFailureDialog.dismiss();
            mFailureDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume starts the 60-second window and sends the first stage message, which
        // initData set to ENABLE_RCU_PARENT_DEVICE.
        if (mIsFirst) {
            mIsFirst = false;
            //进入就启动60s倒计时，60S内 handler没有执行成功，就显示对应界面，并默认提供重试按钮
            startCutDownTimer();
            //使用handler来区分各个阶段流程
            baseHandler.sendEmptyMessage(mCurrentKey);
        } else {//非第一次进入
            // Nothing is re-sent while a failure dialog is open. After it closes, an expired timer
            // redisplays the timeout state; otherwise the current stage resumes.
            if (mFailureDialog == null) {//弹窗被关闭以后，展示最新内容
                if (mCutDownTimer == null) {//倒计时完毕
                    handleTimeOut();
                } else {//进行中
                    // Clearing the queue first keeps a delayed poll that is already pending from
                    // running alongside the message sent below.
                    baseHandler.removeCallbacksAndMessages(null);//移除消息，避免执行多次
                    // A failed create and a failed sync wait for the Retry button. A failed list
                    // fetch, and any in-progress stage, is sent again so polling continues.
                    switch (mCurrentKey) {
                        //失败状态等待用户重试
                        case SYNC_BY_SERVER_FAILED:
                        case ENABLE_RCU_PARENT_DEVICE_FAIL:
                            break;
                        case GET_MI_IOT_DEVICE_FAILED:
                        default:
                            baseHandler.sendEmptyMessage(mCurrentKey);
                    }
                }
            }
        }
    }

    @Override
    public void onHandleCustomMessage(Message msg) {
        // Each case is one stage transition: create, then device list, then sync. Success cases
        // update the status text and start the next stage.
        switch (msg.what) {
            case ENABLE_RCU_PARENT_DEVICE:
                mTvCreateStatus.setVisibility(View.VISIBLE);
                mTvCreateStatus.setText("设备创建中...");
                mTvCreateStatus.setTextColor(Color.BLACK);
                startRCUJoin();
                break;
            case ENABLE_RCU_PARENT_DEVICE_SUCCESS:
                mTvCreateStatus.setText("设备创建完成");
                mTvCreateStatus.setTextColor(Color.GREEN);
                invokeMiIotDeviceList();
                break;
            case ENABLE_RCU_PARENT_DEVICE_FAIL:
                mTvCreateStatus.setText("设备创建失败");
                mTvCreateStatus.setTextColor(Color.RED);
                // msg.obj holds the failure object from startRCUJoin's onFailure;
                // failEnableRcuParent sorts it by type.
                failEnableRcuParent(msg.obj);
                break;
            case GET_MI_IOT_DEVICE_SUCCESS://已找到新设备
                mMiotStatus.setText("设备连网成功");
                mMiotStatus.setTextColor(Color.GREEN);
                sync2Server();
                break;
            // Reached from retryAddDevice after a sync failure. sync2Server then reuses
            // mSynDeviceList from the last successful poll.
            case SYNC_BY_SERVER://再次进入，可能是重试触发的
                sync2Server();
                break;
            // A failed fetch and an empty result both just fetch again. The 4-second delay is
            // applied by whichever method sent the message, not here.
            case GET_MI_IOT_DEVICE_FAILED://获取设备列表失败或未找到新设备，继续查询
            case GET_MI_IOT_DEVICE:
                invokeMiIotDeviceList();
                break;
            // Posted by the timer thread on its 60th tick.
            case TIME_OUT://60s倒计时结束
                handleTimeOut();
                break;
        }
    }

    private void initData() {
        // onDestroy clears these lists and sets them to null, which is why some methods check for
        // null before using them.
        mSynDeviceList = new ArrayList();
        mDismissList = new ArrayList();

        mParentRealDid = getIntent().getStringExtra("parentRealDid");
        device_mac = getIntent().getStringExtra("bleMac");
        // The first stage; onResume sends it on first entry.
        mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
        mFailureReason = "";

        // The handler passes each message back to onHandleCustomMessage, and setDelegate registers
        // this activity as the delegate.
        baseHandler = new BaseHandler(this);
        setDelegate(this);
    }

    private void initEvent() {
        mTvDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while no reason is stored.
                if (mFailureReason != null && !TextUtils.isEmpty(mFailureReason)) {
                    ByLog.d(TAG, "initEvent mTvDiagnosis mFailureReason:" + mFailureReason);
                    showFailedDialog("失败诊断", mFailureReason);
                }
            }
        });
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAddDevice();
            }
        });
    }

    private void initView() {
        // Retry starts disabled because onResume starts the flow automatically.
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);

        // Later status lines stay hidden until their stage begins.
        mMiotStatus.setVisibility(View.INVISIBLE);
        mSyncStatus.setVisibility(View.INVISIBLE);

        mTvDiagnosis.setVisibility(View.INVISIBLE);
    }

    private void failEnableRcuParent(Object failure) {
        ByLog.w(TAG, "failEnableRcuParent");
        // Becomes true when the 8002 case shows a list of devices to pair first. The generic
        // failure handling below is then skipped, but mFailureReason is still set.
        boolean handled = false;
        if (failure instanceof HttpStrResult) {
            //8002的失败会返回需要先匹配的设备列表
            mFailureReason = "父设备接入失败";

            HttpStrResult result = ((HttpStrResult) failure);
            // Result code "8002" carries, under data.device_list, the names of devices that must
            // be paired before this one. Any other code uses the server's message as the reason.
            if (result.getResult_code().equals("8002")) {
                if (result.getData() != null) {
                    Gson gson = new Gson();
                    // data is a generic object, so it is serialised to JSON and parsed back into a
                    // JsonObject that can be walked.
                    JsonObject rootObj = gson.fromJson(gson.toJson(result.getData()), JsonObject.class);

                    ByLog.d(TAG, "enableRCUParentDevice onFailure data");
                    if (rootObj != null) {
                        if (rootObj.has("device_list")) {
                            JsonArray deviceListObj = rootObj.getAsJsonArray("device_list");
                            if (deviceListObj != null && deviceListObj.size() > 0) {
                                ArrayList<String> nameList = new ArrayList();
                                JsonElement tempObj;
                                String item;
                                for (int i = 0; i < deviceListObj.size(); i++) {
                                    tempObj = deviceListObj.get(i);
                                    // Each entry is read as a string. Empty entries are logged and
                                    // skipped, so only non-empty names reach the dialog.
                                    item = tempObj.getAsString();
                                    if(item != null && !item.isEmpty())
                                        nameList.add(item);
                                    else
                                        ByLog.d(TAG, "failEnableRcuParent toString failure or null, index:" + i);
                                }
                                // Counts as handled only when at least one name survives; an 8002
                                // result without usable names goes on to the generic failure
                                // dialog.
                                if (nameList.size() > 0) {
                                    popRcuToAddDeviceList(nameList);
                                    handled = true;
                                }
                            }
                        }
                    }
                }
            } else {
                mFailureReason = result.getResult_message();
            }
        } else if (failure instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) failure).getMsg();
        } else
            mFailureReason = "未知原因";

        //handler表明的就是UI状态，mCutDownTimer==null被默认为已超时
        if (mCutDownTimer == null) return;

        // Reached only while the window is open. When handled is true, no retry state is set and
        // the timer keeps running, so the screen later falls into the timeout state unless the
        // user retries.
        if (!handled) handleFailureEvent(mFailureReason, ENABLE_RCU_PARENT_DEVICE_FAIL);
    }

    //提示需要先匹配的设备
    private void popRcuToAddDeviceList(ArrayList<String> nameList) {
        // Shows the names as a single-choice list that only informs: selecting does nothing and
        // Cancel just dismisses it.
        ByLog.d(TAG, "popRcuToAddDeviceList nameList.size():" + nameList.size());
        new MaterialDialog
                .Builder(this)
                .title("请先匹配完以下设备，再匹配此设备")
                .content("")
                .items(nameList)
                .negativeText("取消")
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Returning false makes tapping an item have no effect.
                        return false;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(true)
                .show();
    }

    private void handleFailureEvent(String failureReason, int failureKey) {
        ByLog.i(TAG, "handleFailureEvent failureReason: " + failureReason);
        // Records the failure key so retryAddDevice and onResume know which stage to restart or
        // wait on.
        mCurrentKey = failureKey;
        mFailureReason = failureReason;
        // Ending the window here makes most stage callbacks see null and stop until Retry restarts
        // the timer.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }

        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        mTvDiagnosis.setVisibility(View.VISIBLE);

        // Only the three failure keys get a dialog; any other key still enables Retry and the
        // diagnosis link.
        if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL) {
            showFailedDialog("创建设备失败", "可能原因:" + mFailureReason);
        } else if (mCurrentKey == GET_MI_IOT_DEVICE_FAILED) {
            showFailedDialog("设备上线失败", mFailureReason);
        } else if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            showFailedDialog("设备同步到服务器失败", mFailureReason);
        }
    }

    private void handleTimeOut() {
        //按超时时所处的阶段显示对应的失败信息
        switch (mCurrentKey) {
            case GET_MI_IOT_DEVICE_SUCCESS:
            case SYNC_BY_SERVER:
            case GET_MI_IOT_NORMAL_LIST:
            case GET_MI_IOT_NORMAL_LIST_FINISH:
            case SYNC_BY_SERVER_FAILED:
                mSyncStatus.setText("保存到星联服务器失败");
                mSyncStatus.setTextColor(Color.RED);
                mSyncStatus.setVisibility(View.VISIBLE);
                mCurrentKey = SYNC_BY_SERVER_FAILED;
                // A reason left by an earlier callback is kept; only an empty one gets the timeout
                // text. The same holds in the other branches.
                if (TextUtils.isEmpty(mFailureReason))
                    mFailureReason = "超时，保存到星联服务器失败";
                showFailedDialog("设备信息同步失败", "可能原因 \n 1、网络延时，时间太短 \n 2、数据异常 \n 点击重试");
                break;
            case ENABLE_RCU_PARENT_DEVICE:
            case ENABLE_RCU_PARENT_DEVICE_FAIL:
                // Resets to the start stage rather than the _FAIL key, so a retry re-sends
                // ENABLE_RCU_PARENT_DEVICE through the final else branch of retryAddDevice.
                mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
                mTvCreateStatus.setText("设备创建失败");
                mTvCreateStatus.setTextColor(Color.RED);
                if (TextUtils.isEmpty(mFailureReason))
                    mFailureReason = "超时，设备创建失败";
                showFailedDialog("设备创建失败", "可能原因 \n 1、和网关通信异常 \n 2、网络延时，时间太短  \n 请检查各项配置，点击重试");
                break;
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
            case ENABLE_RCU_PARENT_DEVICE_SUCCESS:
                mMiotStatus.setText("在miIot服务器中未找到设备");
                mMiotStatus.setTextColor(Color.RED);
                mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
                if (TextUtils.isEmpty(mFailureReason))
                    mFailureReason = "超时，在miIot服务器中未找到设备";
                showFailedDialog("设备上线失败", "可能原因 \n 1、网络延时，时间太短 \n 2、设备型号不支持 \n 点击重试");
                break;
        }
        // Runs for every key, including keys not matched above, so Retry always becomes available
        // after a timeout.
        mTvDiagnosis.setVisibility(View.VISIBLE);
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        // Removes pending polls so no stage runs after the timeout until Retry is pressed.
        baseHandler.removeCallbacksAndMessages(null);
    }

    private void retryAddDevice() {
        // The timer restarts only if it has stopped, after a timeout or a handled failure. A retry
        // while it still runs keeps the remaining time.
        if (mCutDownTimer == null) {
            ByLog.i(TAG, "retryAddDevice mCurrentKey: " + mCurrentKey);
            mRpbConfig.setProgress(0.0);
            startCutDownTimer();
        }
        mTvDiagnosis.setVisibility(View.INVISIBLE);
        // Clearing the reason lets handleTimeOut supply a fresh default if this attempt times out
        // without one.
        mFailureReason = "";

        // Each failure key maps back to its stage's start message, and any other key is re-sent as
        // is. mCurrentKey itself is left unchanged here.
        if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
        } else if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL) {
            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE);
        } else if (mCurrentKey == GET_MI_IOT_DEVICE_FAILED) {
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE);
        } else {
            baseHandler.sendEmptyMessage(mCurrentKey);
        }

        // Stays disabled until the next failure or timeout, so only one attempt runs at a time.
        mBtnRetry.setEnabled(false);    //限制用户点击
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    //----------------step0: RCU 接入----------
    private void startRCUJoin() {
        //start the joint process

        HashMap<String, Object> hashMap = new HashMap<>();
        // project_id and device_mac come from inherited fields, and the house id from the global
        // BYSmartDeploy setting.
        hashMap.put("project_id", project_id);
        hashMap.put("house_id", BYSmartDeploy.gHouseId);
        // Both ids are sent as JSON numbers, so their strings must parse as integers.
        hashMap.put("gateway_did", Integer.parseInt(mParentRealDid));
        hashMap.put("model", houseDeviceTypeListBean.getModel());
        hashMap.put("mac_addr", device_mac);
        hashMap.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));

        String jsonStr = new Gson().toJson(hashMap);

        String url = "https://api.lockservice.example/smartservice/mobile/housedevice/startrcujoin";
        CommonOkHttpClient.post(CommonRequest
                        .createPostRequest(url, jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "startRCUJoin onFailure");
                        // Result code "8004" is logged as already created and treated as success,
                        // so the flow moves on to the device list instead of failing.
                        if (reasonObj instanceof HttpStrResult
                                && ((HttpStrResult) reasonObj).getResult_code().equals("8004")) {
                            ByLog.d(TAG, "startRCUJoin onFailure already created");
                            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
                        } else {
                            // The raw reason object goes in msg.obj so failEnableRcuParent can
                            // read the server code and the device list.
                            Message message = new Message();
                            message.what = ENABLE_RCU_PARENT_DEVICE_FAIL;
                            message.obj = reasonObj;
                            baseHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "startRCUJoin onSuccess");
                        baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
                    }
                }));
    }

    //----------------step1: 获取 MiIot 设备列表----------
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean response) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        // A response that arrives after a timeout or a handled failure is dropped.
        if (mCutDownTimer == null) return;

        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = response.getData().getMiiot_device_list();
        // Cleared before filtering so each poll reflects only the latest list, with no duplicates
        // from earlier polls.
        if (mSynDeviceList != null)
            mSynDeviceList.clear();
        //------------------从所有设备中，筛选出新设备------------------//
        if (list != null && list.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean cloudItem : list) {
                handleMiIotDataBean(cloudItem);
            }
        }
        // At least one new device moves the flow to sync. None means another poll after 4 seconds,
        // repeating until the 60-second timer expires.
        if (mSynDeviceList != null && mSynDeviceList.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            mCurrentKey = GET_MI_IOT_DEVICE_SUCCESS;
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
        } else {
            mCurrentKey = GET_MI_IOT_DEVICE;
            baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 4000);
        }
    }

    @Override
    public void getMiIotDeviceFailed(Object reasonObj) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        if (mCutDownTimer == null) return;

        // A failure keeps polling: the failed key is re-sent after 4 seconds, and
        // onHandleCustomMessage treats it like a fresh fetch. The stored reason appears only if
        // the timer then runs out.
        mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
        if (reasonObj instanceof OkHttpException)
            mFailureReason = ((OkHttpException) reasonObj).getMsg();
        else if (reasonObj instanceof HttpStrResult)
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        else
            mFailureReason = "获取小米设备列表失败";

        baseHandler.sendEmptyMessageDelayed(mCurrentKey, 4000);
    }

    private void invokeMiIotDeviceList() {
        // Skipped after a timeout, so a late delayed message does not restart polling.
        if (mCutDownTimer == null) return;

        mMiotStatus.setText("设备连接网络中...");
        mMiotStatus.setTextColor(Color.BLACK);
        mMiotStatus.setVisibility(View.VISIBLE);

        //-----------------step1:getMiIotDeviceList-----------//
        getMiIotDeviceList();
    }

    private void handleMiIotDataBean(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean cloudItem) {
        // A device qualifies only when checkNewDevice returns 1 and its did is not among the
        // dismissed ones.
        if (checkNewDevice(cloudItem) == 1 && !isExistsInDismissList(cloudItem)) {
            //存放数据库中没有的设备，然后来个dialog，让选择添加
            mSynDeviceList.add(cloudItem);
            ByLog.i(TAG, "handleMiIotDataBean found new device:" + cloudItem.getName());
        }
    }

    //----------------step2: 同步到服务器------------
    private void sync2Server() {
        ByLog.d(TAG, "sync2Server");
        // Stops if the window has already closed.
        if (mCutDownTimer == null) return;

        mSyncStatus.setVisibility(View.VISIBLE);
        mSyncStatus.setTextColor(Color.BLACK);
        mSyncStatus.setText("设备信息同步到服务器中...");
        // A single candidate is chosen without asking; any other count opens the selection dialog.
        if (1 == mSynDeviceList.size()) {
            mChosenDeviceBean = mSynDeviceList.get(0);
            getNormalMiIotList();
        } else {
            syncDeviceAlert();//-----dialog-----
        }
    }

    /**
     * Linear search by did that stops at the first match. An empty dismiss list returns false at
     * once.
     */
    private boolean isExistsInDismissList(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean item) {
        boolean res = false;
        int size = mDismissList.size();
        if (size > 0) {
            MiiotDeviceAllBean.DataBean.MiiotDeviceListBean dismissItem;
            String itemDid;
            for (int i = 0; i < size; i++) {
                dismissItem = mDismissList.get(i);
                itemDid = dismissItem.getDid();
                if (item.getDid().equals(itemDid)) {
                    res = true;
                    break;
                }
            }
        }
        ByLog.d(TAG, "isExistsInDismissList res:" + res);
        return res;
    }

    private void syncDeviceAlert() {
        ByLog.d(TAG, "syncDeviceAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(NewByLockerActivity.this);
        builder.setIcon(R.mipmap.ic_launcher_app);
        builder.setTitle("请选择需要添加的设备:");
        // Rows are device names in mSynDeviceList order, so the tapped position indexes straight
        // into that list.
        final ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(NewByLockerActivity.this, android.R.layout.select_dialog_singlechoice);
        MiiotDeviceAllBean.DataBean.MiiotDeviceListBean miiot_device;
        for (Iterator itr = mSynDeviceList.iterator(); itr.hasNext(); ) {
            miiot_device = (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean) itr.next();
            arrayAdapter.add(miiot_device.getName());
        }
        ByLog.d(TAG, "syncDeviceAlert arrayAdapter len" + arrayAdapter.getCount());
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 取消的设备不再提示，重新查询设备列表
                mDismissList.addAll(mSynDeviceList);
                mSynDeviceList.clear();
                mCurrentKey = GET_MI_IOT_DEVICE;
                baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE);
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the adapter position, matching mSynDeviceList order; the chosen device
                // is then passed on through mChosenDeviceBean.
                mChosenDeviceBean = mSynDeviceList.get(which);
                ByLog.d(TAG, "arrayAdapter choose item getItem(which):" + which);
                getNormalMiIotList();
            }
        });
        builder.show();
    }

    private void showFailedDialog(String title, String content) {
        ByLog.d(TAG, "showFailedDialog");
        // Only one failure dialog exists at a time; a new one replaces the old.
        if (mFailureDialog != null) {
            ByLog.d(TAG, "showFailedDialog dismiss due to not null");
            mFailureDialog.dismiss();
            mFailureDialog = null;
        }
        mFailureDialog = new MaterialDialog
                .Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ByLog.d(TAG, "showFailedDialog onClick");
                        dialog.dismiss();
                        // Nulling the field tells onResume the dialog is closed, so it can
                        // redisplay the current state.
                        mFailureDialog = null;
                    }
                })
                .show();
    }

    /**
     * 每秒更新一次进度条
     * 60s完成
     */
    public void startCutDownTimer() {
        ByLog.d(TAG, "startCutDownTimer");
        // Resets to 60 on every start, so a retry after a timeout gets a full new window.
        mSecondLeft = 60;
        final Timer timer = new Timer();
        mCutDownTimer = timer;
        // The first tick comes after 100 ms and then one every 1000 ms on the Timer's own thread.
        // After 30 ticks left is 30 and progress is 30 * 100/60 = 50.
        timer.schedule(new TimerTask() {
            public void run() {
                mSecondLeft--;
                mRpbConfig.setProgress((60 - mSecondLeft) * (100.0 / 60));
                // On the 60th tick the timer cancels itself and nulls the field before posting
                // TIME_OUT, so stage callbacks that arrive in between already see the timeout.
                if (mSecondLeft == 0) {
                    timer.cancel();
                    mCutDownTimer = null;
                    baseHandler.sendEmptyMessage(TIME_OUT);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }

    @Override
    public void saveFailure(String failureReason) {
        //handler表明的就是UI状态，mCutDownTimer==null被默认为已超时
        if (mCutDownTimer == null) {
            // After a timeout only the reason is stored, for the diagnosis dialog; the timeout
            // screen stays as it is.
            mFailureReason = failureReason;
            return;
        }
        mSyncStatus.setText("设备信息同步到服务器失败");
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);
        // Sets the key to SYNC_BY_SERVER_FAILED, so Retry sends SYNC_BY_SERVER again.
        handleFailureEvent(failureReason, SYNC_BY_SERVER_FAILED);

    }

    @Override
    public void saveFinish() {
        //handler表明的就是UI状态，mCutDownTimer==null被默认为已超时
        if(mCutDownTimer == null)
            return;

        // Success is shown only while the window is open; a save that finishes after a timeout
        // leaves the failure screen in place.
        mSyncStatus.setText("设备信息同步到服务器成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        // The 800 ms delay keeps the success state and toast on screen. It then closes
        // ScanLockControlActivity if it is open, finishes this screen and cancels the toast.
        MyToastUtils.showCustomToast("设备添加成功！", Toast.LENGTH_LONG, 1);

        //延迟退出，展示成功画面
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppManager.getAppManager();
                if (AppManager.getActivity(ScanLockControlActivity.class) != null)
                    AppManager.getAppManager().finishActivity(ScanLockControlActivity.class);
                finish();
                MyToastUtils.cancelToast();
            }
        }, 800);
    }

    @Override
    public void onQuitMaterialAlert() {
        // Closes the scan and confirm activities if they are open, then runs the base quit
        // handling, so confirming the quit leaves the whole add flow.
        AppManager.getAppManager();
        if (AppManager.getActivity(ScanLockControlActivity.class) != null)
            AppManager.getAppManager().finishActivity(ScanLockControlActivity.class);
        AppManager.getAppManager();
        if (AppManager.getActivity(ScanCodeConfirmActivity.class) != null)
            AppManager.getAppManager().finishActivity(ScanCodeConfirmActivity.class);
        super.onQuitMaterialAlert();
    }
}
