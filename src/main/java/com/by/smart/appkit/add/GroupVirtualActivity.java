/*
 * Runs the adding or updating of a group-address device as a chain of steps. Each step is posted
 * to baseHandler as a key and dispatched by onHandleCustomMessage, which records the key in
 * mCurrentKey, so HTTP callbacks never run the next step directly. The intent extra "type" picks
 * the chain: 0 creates the device, saves it, and then saveFinish starts polling the group sync
 * result; 1 first deletes the original device and checks for missing dependencies before that same
 * chain; any other value pushes a light-group sync and then polls. A 60-second Timer, started on
 * first resume and on each retry, fills the progress ring and posts TIME_OUT. Failures stop the
 * timer and enable the retry button, and mIsEnd and mIsTimeOut make late messages no-ops.
 */
package com.by.smart.appkit.add;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.PlugDeviceListResponse;
import com.by.smart.appkit.bean.StartRcuJoinBean;
import com.by.smart.appkit.bean.SyncResultLightGroupBean;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 组设备(组播地址)的添加与更新流程,按步骤依次通过消息驱动
 */

public class GroupVirtualActivity extends AddBaseActivity implements AddBaseDelegate {
    private static final String TAG = "GroupVirtualActivity";

    /**
     * Step keys come in start, success and fail triples. retryAddDevice maps each of the five fail
     * keys back to its start key, so a new step needs all three keys plus a mapping there.
     */
    private static final int CREATE_DEVICE = 2001;
    private static final int CREATE_DEVICE_SUCCESS = 2002;
    private static final int CREATE_DEVICE_FAIL = 2003;
    private static final int SYNC_RESULT_LIGHT_GROUP = 2004;
    private static final int SYNC_RESULT_LIGHT_GROUP_SUCCESS = 2005;
    private static final int SYNC_RESULT_LIGHT_GROUP_FAIL = 2006;
    private static final int DELETE_ORIGINAL_DEVICE = 2007;
    private static final int DELETE_ORIGINAL_DEVICE_SUCCESS = 2008;
    private static final int DELETE_ORIGINAL_DEVICE_FAIL = 2009;
    /**
     * The dependency-check triple is posted only from deleteOriginalDeviceSuccess and from a
     * retry, so it runs only in the type 1 chain, between deletion and creation.
     */
    private static final int CHECK_PLC_CONDITION = 2010;
    private static final int CHECK_PLC_CONDITION_SUCCESS = 2011;
    private static final int CHECK_PLC_CONDITION_FAIL = 2012;
    /**
     * The light-group sync triple is the starting point when the type is neither 0 nor 1.
     */
    private static final int SYNC_LIGHT_GROUP = 2013;
    private static final int SYNC_LIGHT_GROUP_SUCCESS = 2014;
    private static final int SYNC_LIGHT_GROUP_FAIL = 2015;

    /**
     * Which label shows which step depends on mIntentType. Creation appears on step 1 for type 0
     * and on step 2 for type 1, while type 2 writes only to step 4.
     */
    @BindView(R.id.tv_step_1)
    TextView mTvStepOne;
    @BindView(R.id.tv_step_2)
    TextView mTvStepTwo;
    @BindView(R.id.tv_step_3)
    TextView mTvStepThree;
    @BindView(R.id.tv_step_4)
    TextView mTvStepFour;
    /**
     * The countdown fills this ring from 0 to 100 over 60 seconds.
     */
    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;
    /**
     * The button stays gray and disabled until a step fails or times out, and then restarts the
     * failed step.
     */
    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    private Gson mGson;

    /**
     * Makes onResume start the flow and the countdown only once, not each time the activity
     * returns to the foreground.
     */
    boolean mIsFirst = true;
    /**
     * Null once the countdown has stopped. retryAddDevice uses null to decide whether to start a
     * fresh countdown, and onBackPrevious uses it to decide whether to ask before leaving.
     */
    private Timer mCutDownTimer;
    private int mSecondLeft = 60;
    /**
     * Set by handleTimeOut. While true, onHandleCustomMessage drops every message until
     * startCutDownTimer clears it on a retry.
     */
    private boolean mIsTimeOut = false;
    /**
     * Remaining re-polls of the group sync result. The value 5 marks the first poll, which also
     * writes the initial step label.
     */
    private int mTryTimes = 5;

    private String mParentRealDid;//父设备的realDid
    private String mDeviceDid;//组播地址设备did
    /**
     * Text of the latest failure, appended to red step labels. retryAddDevice clears it.
     */
    private String mFailureReason;

    private int mIntentType = 0;//0: 使用业务地址模块创建新的设备 1:已经创建新的设备,绑定原组网设备
    private boolean mIsEnd = false;//是否已经到摧毁该Activity的阶段

    /**
     * Views are bound before initData and initView run, because initView writes to the bound
     * labels and also needs the mIntentType read by initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ByLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_group_virtual);
        ButterKnife.bind(this);


        initData();
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the start key that initView chose and starts the 60-second countdown, once per
        // activity instance.
        if(mIsFirst){
            mIsFirst = false;
            baseHandler.sendEmptyMessage(mCurrentKey);
            startCutDownTimer();
        }
    }

    @Override
    protected void onDestroy() {

        // Cancels the countdown so its thread stops ticking and cannot post TIME_OUT after the
        // activity is destroyed.
        ByLog.d(TAG, "onDestroy");
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        super.onDestroy();
    }

    private void initData() {
        // Reads the parent's real did from the global map and the intent type, and creates the
        // handler that every step posts to, all before initView picks the first key.
        ByLog.d(TAG, "initData");
        String parentId = houseDeviceTypeListBean.getParent_id();//业务地址的parent是RCU
        // mParentRealDid stays null when the parent id is not in gHDTLMap, and is empty while the
        // parent is not set up. startRCUJoin then fails the creation step; otherwise it parses it
        // as the gateway did.
        if (BYSmartDeploy.gHDTLMap.containsKey(parentId)) {
            mParentRealDid = BYSmartDeploy.gHDTLMap.get(parentId).getReal_id();
        }
        // A missing extra defaults to 0, the create chain.
        mIntentType = getIntent().getIntExtra("type", 0);
        ByLog.d(TAG, "initData mIntentType:" + mIntentType);
        baseHandler = new BaseHandler(this);
        mGson = new Gson();

        setDelegate(this);
    }

    private void initView() {
        // Picks the first key from mIntentType. 0 starts at creation, 1 at deleting the original
        // device, and any other value at the light-group sync, with step 1 hidden and step 4
        // shown. Types 1 and 2 start with the existing real id as mDeviceDid; for type 1 it is
        // replaced when startRCUJoin returns the new did.
        ByLog.d(TAG, "initView");
        if (mIntentType == 0) {
            mCurrentKey = CREATE_DEVICE;
            setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name());
        } else if (mIntentType == 1) {
            mCurrentKey = DELETE_ORIGINAL_DEVICE;
            setActionBar(true, true, "更新" + houseDeviceTypeListBean.getDevice_name());
            mDeviceDid = houseDeviceTypeListBean.getReal_id();
        } else {
            mCurrentKey = SYNC_LIGHT_GROUP;
            setActionBar(true, true, "更新" + houseDeviceTypeListBean.getDevice_name());
            mTvStepOne.setVisibility(View.INVISIBLE);
            mTvStepFour.setVisibility(View.VISIBLE);
            mDeviceDid = houseDeviceTypeListBean.getReal_id();
        }
        // Retry is off until a failure enables it through updateFailureUI or handleTimeOut.
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);
    }

    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "onClick");

                retryAddDevice();
            }
        });
    }

    private void retryAddDevice() {
        // Cleared so the next failure starts from an empty reason.
        mFailureReason = "";
        // A null timer means a failure or timeout stopped the countdown. The fresh countdown gives
        // another 60 seconds, clears mIsTimeOut and restores five polls; without it, the
        // mIsTimeOut gate would drop the re-sent step.
        if (mCutDownTimer == null) {
            ByLog.i(TAG, "retryAddDevice mCurrentKey: " + mCurrentKey);
            mRpbConfig.setProgress(0);
            startCutDownTimer();
        }
        // Each fail key is turned back into its start key. Any other key is re-sent as it is, for
        // example a step that a timeout left recorded as still running.
        if (mCurrentKey == CREATE_DEVICE_FAIL) {
            mCurrentKey = CREATE_DEVICE;
        } else if (mCurrentKey == DELETE_ORIGINAL_DEVICE_FAIL) {
            mCurrentKey = DELETE_ORIGINAL_DEVICE;
        } else if (mCurrentKey == SYNC_RESULT_LIGHT_GROUP_FAIL) {
            mCurrentKey = SYNC_RESULT_LIGHT_GROUP;
        } else if (mCurrentKey == SYNC_LIGHT_GROUP_FAIL) {
            mCurrentKey = SYNC_LIGHT_GROUP;
        } else if (mCurrentKey == CHECK_PLC_CONDITION_FAIL) {
            mCurrentKey = CHECK_PLC_CONDITION;
        } else if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            mCurrentKey = SYNC_BY_SERVER;
        }
        baseHandler.sendEmptyMessage(mCurrentKey);
        // Disabled again so a second tap cannot post the step twice while it runs.
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    /*调用新建的接口,获取后台分配的DeviceDid,设备入网*/
    private void startRCUJoin() {
        // For type 1 the creation status goes on step 2, because step 1 already holds the deletion
        // result.
        mTvStepOne.setVisibility(View.VISIBLE);
        if (mIntentType == 0) {
            updateStepStatus(mTvStepOne, "1、设备创建中...", Color.BLACK);
        } else if (mIntentType == 1) {
            updateStepStatus(mTvStepTwo, "2、新设备创建中...", Color.BLACK);
        }

        // Without a parent did no request is built. The step fails at once with a null reason, so
        // failEnableRcuParent shows only its generic toast.
        if (TextUtils.isEmpty(mParentRealDid)) {
            baseHandler.sendEmptyMessage(CREATE_DEVICE_FAIL);
            return;
        }
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("project_id", project_id);
        maps.put("house_id", BYSmartDeploy.gHouseId);
        // Both ids are sent as JSON numbers, so they have to parse as integers.
        maps.put("gateway_did", Integer.parseInt(mParentRealDid));
        maps.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        String url = "https://appservice.backend.example/smartservice/mobile/housedevice/startrcujoin";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, mGson.toJson(maps)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "startRCUJoin onSuccess");

                StartRcuJoinBean startRcuJoinBean = (StartRcuJoinBean) responseObj;
                // This backend-assigned did is what syncHouseDevice saves and syncResultLightGroup
                // polls.
                mDeviceDid = startRcuJoinBean.getData().getDid();
                baseHandler.sendEmptyMessage(CREATE_DEVICE_SUCCESS);
            }

            @Override
            public void onFailure(Object reasonObj) {

                ByLog.w(TAG, "startRCUJoin onFailure");
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult result = (HttpStrResult) reasonObj;
                    if (result.getResult_code().equals("8004")) {
                        ByLog.d(TAG, "startRCUJoin onFailure already created");
                        //重试时设备可能已经创建成功,直接取回did
                        String responseStr = mGson.toJson(reasonObj);
                        StartRcuJoinBean startRcuJoinBean = mGson.fromJson(responseStr, StartRcuJoinBean.class);
                        mDeviceDid = startRcuJoinBean.getData().getDid();

                        baseHandler.sendEmptyMessage(CREATE_DEVICE_SUCCESS);
                        return;
                    }
                }

                // Every other failure, including network exceptions, passes its reason object on
                // through CREATE_DEVICE_FAIL to failEnableRcuParent.
                Message message = new Message();
                message.what = CREATE_DEVICE_FAIL;
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }
        }, StartRcuJoinBean.class));
    }

    /**
     * 设备创建失败,弹出对话框告知用户
     *
     * @param reasonObj 返回的消息
     */
    private void failEnableRcuParent(Object reasonObj) {
        ByLog.w(TAG, "failEnableRcuParent");
        String toastStr = "创建失败";
        boolean isShowed = false;
        if (reasonObj instanceof HttpStrResult) {
            HttpStrResult httpStrResult = (HttpStrResult) reasonObj;
            // Code 8002 with a non-empty data.device_list names devices that must be added first.
            // Those names go into a dialog instead of a toast. Empty names are skipped, and if
            // none remain the generic toast is shown.
            if (httpStrResult.getResult_code().equals("8002")) {
                if (httpStrResult.getData() != null) {
                    // data goes through Gson and back, so it can be read as a JsonObject whatever
                    // type the result stored it as.
                    String deviceListStr = mGson.toJson(httpStrResult.getData());
                    JsonObject dataJson = mGson.fromJson(deviceListStr, JsonObject.class);
                    ByLog.d(TAG, "enableRCUParentDevice onFailure data");
                    if (dataJson != null && dataJson.has("device_list")) {
                        JsonArray jsonArray = dataJson.getAsJsonArray("device_list");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            ArrayList<String> nameList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String name = jsonArray.get(i).getAsString();
                                if (name == null || name.isEmpty()) {
                                    ByLog.d(TAG, "failEnableRcuParent toString failure or null, index:" + i);
                                } else {
                                    nameList.add(name);
                                }
                            }
                            if (nameList.size() > 0) {
                                popRcuToAddDeviceList(nameList);
                                isShowed = true;
                            }
                        }
                    }
                }
            }
        } else if (reasonObj instanceof OkHttpException) {
            OkHttpException exception = (OkHttpException) reasonObj;
            toastStr = exception.getMsg();
        }
        // The toast text becomes mFailureReason only when no dialog was shown, because
        // popRcuToAddDeviceList sets its own reason.
        if (!isShowed) {
            mFailureReason = toastStr;
            MyToastUtils.showToast(toastStr);
        }
    }

    private void popRcuToAddDeviceList(ArrayList<String> nameList) {
        // Lists the devices that must be added first. Dismissing the dialog in any way, including
        // cancelling it, calls endToPrevious, so the flow never continues from here.
        ByLog.d(TAG, "popRcuToAddDeviceList nameList.size():" + nameList.size());
        mFailureReason = "依赖的设备未添加";
        new MaterialDialog.Builder(this)
                .title("请先匹配完以下设备，再添加此设备")
                .content("")
                .items(nameList)
                .negativeText("取消")
                .dismissListener(dialog -> endToPrevious())
                .cancelable(true).show();
    }

    private void endToPrevious() {
        ByLog.d(TAG, "endToPrevious");
        // The flag is set before finish so that callbacks still in flight are ignored by
        // onHandleCustomMessage.
        mIsEnd = true;
        finish();
    }

    /**
     * 初始化计时器
     */
    private void startCutDownTimer() {
        ByLog.d(TAG, "startCutDownTimer");
        // Resets the gate, the poll budget and the seconds, so each start gets a full 60 seconds
        // and five re-polls.
        mIsTimeOut = false;
        mTryTimes = 5;
        mSecondLeft = 60;

        // The task keeps this local reference so it can tell whether mCutDownTimer still points to
        // it.
        final Timer timer = new Timer();
        mCutDownTimer = timer;
        // The first tick comes after 100 ms and then one every second, so zero is reached on the
        // 60th tick.
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSecondLeft--;
                // Progress is (60 - mSecondLeft) / 0.6. For example, 30 seconds left gives 50, and
                // 0 left gives 100.
                mRpbConfig.setProgress(1.0 / 0.6 * (60 - mSecondLeft));

                if (mSecondLeft == 0) {
                    timer.cancel();
                    // The field is cleared only if it still holds this timer, so a timer started
                    // later is not lost.
                    if (mCutDownTimer == timer) {
                        mCutDownTimer = null;
                    }
                    // TIME_OUT goes through the handler, so it is processed on the handler's
                    // thread and not on the timer thread.
                    baseHandler.sendEmptyMessage(TIME_OUT);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }

    /**
     * 设备创建完成后开始进行数据合法性检查
     */
    private void checkPlcCondition() {
        // Asks the backend whether devices this one depends on are still missing, keyed by house
        // type, house type device and model. Both callbacks dismiss the progress dialog and post
        // their result for checkPlcConditionSuccess or checkPlcConditionFail.
        ByLog.d(TAG, "checkPlcCondition");
        // The check is shown under step 2, the creation step, because creation follows it
        // directly.
        updateStepStatus(mTvStepTwo, "2、新设备创建中...", Color.BLACK);
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("house_id", BYSmartDeploy.gHouseId);
        maps.put("house_type_id", Integer.parseInt(houseDeviceTypeListBean.getHousetype_id()));
        maps.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        maps.put("model", houseDeviceTypeListBean.getModel());
        String url = "https://appservice.backend.example/smartservice/mobile/housedevice/plugdevicecheck";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, this, mGson.toJson(maps)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "checkPlcCondition onSuccess");
                ProgressUtil.dismissProgressDialog();
                Message message = new Message();
                message.obj = responseObj;
                message.what = CHECK_PLC_CONDITION_SUCCESS;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "checkPlcCondition onFailure");
                ProgressUtil.dismissProgressDialog();
                Message message = new Message();
                message.obj = reasonObj;
                message.what = CHECK_PLC_CONDITION_FAIL;
                baseHandler.sendMessage(message);
            }
        }, PlugDeviceListResponse.class));
    }

    private void checkPlcConditionSuccess(Object responseObj) {
        // A non-empty plug_device_list means the creation has to wait. Otherwise, including an
        // absent list or an exception thrown before isNeedWait is set, the flow moves on to
        // CREATE_DEVICE.
        ByLog.d(TAG, "checkPlcConditionSuccess");
        ProgressUtil.dismissProgressDialog();

        boolean isNeedWait = false;
        try {
            PlugDeviceListResponse plugDeviceListResponse = (PlugDeviceListResponse) responseObj;
            if (plugDeviceListResponse.getData() != null) {
                if (plugDeviceListResponse.getData().getPlug_device_list() != null && plugDeviceListResponse.getData().getPlug_device_list().size() > 0) {
                    isNeedWait = true;
                    List<PlugDeviceListResponse.DataBean.PlugDeviceListBean> plugDeviceListBeanList = plugDeviceListResponse.getData().getPlug_device_list();
                    ArrayList<String> nameList = new ArrayList<>();
                    for (PlugDeviceListResponse.DataBean.PlugDeviceListBean plugDeviceListBean : plugDeviceListBeanList) {
                        nameList.add(plugDeviceListBean.getDevice_name());
                    }

                    // Stops the countdown so no TIME_OUT arrives while the dependency dialog is
                    // open; dismissing the dialog ends the activity.
                    if (mCutDownTimer != null) {
                        mCutDownTimer.cancel();
                        mCutDownTimer = null;
                    }

                    //模态对话框
                    popRcuToAddDeviceList(nameList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isNeedWait) {
            baseHandler.sendEmptyMessage(CREATE_DEVICE);
        }
    }

    private void checkPlcConditionFail(Object reasonObj) {
        // The reason comes from the server message, the exception message or a fixed unknown-error
        // text. retryAddDevice maps this key back to CHECK_PLC_CONDITION.
        ByLog.d(TAG, "checkPlcConditionFail");
        if (reasonObj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) reasonObj).getMsg();
        } else {
            mFailureReason = "未知错误";
        }
        updateFailureUI();
        updateStepStatus(mTvStepTwo, "2、新设备创建失败，检查设备依赖异常，" + mFailureReason, Color.RED);
    }

    private void syncResultLightGroup() {
        // Polls how many targets have received the group address for mDeviceDid. The initial label
        // is written only while mTryTimes is 5, so re-polls keep the count label set by
        // syncResultLightGroupSuccess.
        ByLog.d(TAG, "syncResultLightGroup mTryTimes:" + mTryTimes);
        if (mTryTimes == 5) {
            if (mIntentType == 0) {
                updateStepStatus(mTvStepThree, "3、组播地址设备下发中...", Color.BLACK);
            } else if (mIntentType == 1) {
                updateStepStatus(mTvStepFour, "4、组播地址设备下发中...", Color.BLACK);
            } else if (mIntentType == 2) {
                updateStepStatus(mTvStepFour, "组播地址设备下发中...", Color.BLACK);
            }
        }

        HashMap<String, Object> maps = new HashMap<>();
        maps.put("project_id", project_id);
        maps.put("house_id", BYSmartDeploy.gHouseId);
        // mDeviceDid holds the did from startRCUJoin for types 0 and 1, or the existing real id
        // for type 2.
        maps.put("real_id", mDeviceDid);
        String url = "https://appservice.backend.example/smartservice/mobile/housedevice/housegroupdevicesyncresult";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, mGson.toJson(maps)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncResultLightGroup onSuccess");

                Message message = new Message();
                message.what = SYNC_RESULT_LIGHT_GROUP_SUCCESS;
                message.obj = responseObj;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "syncResultLightGroup onFailure");

                Message message = new Message();
                message.what = SYNC_RESULT_LIGHT_GROUP_FAIL;
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }
        }, SyncResultLightGroupBean.class));
    }

    private void syncResultLightGroupSuccess(Object responseObj) {
        // Polls until succ_num equals total_num, waiting 2 seconds between polls while mTryTimes
        // is above 0. From 5, the polls run at 5, 4, 3, 2, 1 and 0, so a group that never
        // completes fails on the sixth response, after five waits, unless the countdown ends
        // first.
        ByLog.d(TAG, "syncResultLightGroupSuccess mTryTimes:" + mTryTimes);
        try {
            SyncResultLightGroupBean bean = (SyncResultLightGroupBean) responseObj;
            int totalNum = bean.getData().getTotal_num();
            int succNum = bean.getData().getSucc_num();
            // Equal counts, including 0 of 0, count as complete.
            if (totalNum == succNum) {
                if (mIntentType == 0) {
                    updateStepStatus(mTvStepThree, "3、组播地址下发成功", Color.GREEN);
                } else if (mIntentType == 1) {
                    updateStepStatus(mTvStepFour, "4、组播地址下发成功", Color.GREEN);
                } else if (mIntentType == 2) {
                    updateStepStatus(mTvStepFour, "组播地址下发成功", Color.GREEN);
                }
                // Stops the countdown before finishing, because the flow is done.
                if (mCutDownTimer != null) {
                    mCutDownTimer.cancel();
                    mCutDownTimer = null;
                }
                endToPrevious();
            } else {
                if (mTryTimes <= 0) {
                    if (mIntentType == 0) {
                        updateStepStatus(mTvStepThree, "3、组播地址设备下发失败(完成" + succNum + "/" + totalNum + ",请确保关联的实体设备通电在线)", Color.RED);
                    } else if (mIntentType == 1) {
                        updateStepStatus(mTvStepFour, "4、组播地址设备下发失败(完成" + succNum + "/" + totalNum + ",请确保关联的实体设备通电在线)", Color.RED);
                    } else if (mIntentType == 2) {
                        updateStepStatus(mTvStepFour, "组播地址设备下发失败(完成" + succNum + "/" + totalNum + ",请确保关联的实体设备通电在线)", Color.RED);
                    }
                    // The fail key lets retry map back to SYNC_RESULT_LIGHT_GROUP. Otherwise
                    // mCurrentKey would still hold SYNC_RESULT_LIGHT_GROUP_SUCCESS.
                    mCurrentKey = SYNC_RESULT_LIGHT_GROUP_FAIL;
                    updateFailureUI();
                } else {
                    if (mIntentType == 0) {
                        updateStepStatus(mTvStepThree, "3、组播地址设备下发中(" + succNum + "/" + totalNum + "...)", Color.BLACK);
                    } else if (mIntentType == 1) {
                        updateStepStatus(mTvStepFour, "4、组播地址设备下发中(" + succNum + "/" + totalNum + "...)", Color.BLACK);
                    } else if (mIntentType == 2) {
                        updateStepStatus(mTvStepFour, "组播地址设备下发中(" + succNum + "/" + totalNum + "...)", Color.BLACK);
                    }
                    mTryTimes--;
                    // The delayed re-poll sits in the handler queue, and handleTimeOut removes it
                    // if the countdown ends during the wait.
                    baseHandler.sendEmptyMessageDelayed(SYNC_RESULT_LIGHT_GROUP, 2000);
                }
            }
        } catch (Exception e) {
            // A null data block or an unexpected response type ends polling here, with the
            // exception message shown as the reason.
            e.printStackTrace();
            mCurrentKey = SYNC_RESULT_LIGHT_GROUP_FAIL;
            updateFailureUI();
            mFailureReason = e.getMessage();
            if (mIntentType == 0) {
                updateStepStatus(mTvStepThree, "3、组播地址设备下发失败，" + mFailureReason, Color.RED);
            } else if (mIntentType == 1) {
                updateStepStatus(mTvStepFour, "4、组播地址设备下发失败，" + mFailureReason, Color.RED);
            } else if (mIntentType == 2) {
                updateStepStatus(mTvStepFour, "组播地址设备下发失败，" + mFailureReason, Color.RED);
            }
        }
    }

    private void syncResultLightGroupFail(Object reasonObj) {

        // A failed request, unlike a partial count, ends polling at once without using the
        // remaining tries.
        ByLog.d(TAG, "syncResultLightGroupFail mTryTimes:" + mTryTimes);
        if (reasonObj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) reasonObj).getMsg();
        } else {
            mFailureReason = "未知错误";
        }
        if (mIntentType == 0) {
            updateStepStatus(mTvStepThree, "3、组播地址设备下发失败，" + mFailureReason, Color.RED);
        } else if (mIntentType == 1) {
            updateStepStatus(mTvStepFour, "4、组播地址设备下发失败，" + mFailureReason, Color.RED);
        } else if (mIntentType == 2) {
            updateStepStatus(mTvStepFour, "组播地址设备下发失败，" + mFailureReason, Color.RED);
        }

        updateFailureUI();
    }

    private void updateFailureUI() {
        // Shared failure ending. A null timer makes onBackPrevious leave without asking, and makes
        // retryAddDevice start a fresh countdown.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }

        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    private void handleTimeOut() {
        // The gate is set first so that late callbacks for the interrupted step are dropped by
        // onHandleCustomMessage.
        mIsTimeOut = true;
        // The text starts with a comma because it is appended straight to a step label.
        mFailureReason = ",超时，请重试";
        // Only these running steps, including a sync-result poll waiting in its delay, are turned
        // into failure keys. For any other key,
        // mCurrentKey stays as it was, and a retry re-sends that same key.
        switch (mCurrentKey) {
            case CREATE_DEVICE:
                mCurrentKey = CREATE_DEVICE_FAIL;
                if (mIntentType == 0) {
                    updateStepStatus(mTvStepOne, "1、设备创建失败" + mFailureReason, Color.RED);
                } else if (mIntentType == 1) {
                    updateStepStatus(mTvStepTwo, "2、新组设备创建失败" + mFailureReason, Color.RED);
                }
                break;
            case SYNC_BY_SERVER:
                mCurrentKey = SYNC_BY_SERVER_FAILED;
                if (mIntentType == 0) {
                    updateStepStatus(mTvStepTwo, "2、设备信息保存到服务器失败" + mFailureReason, Color.RED);
                } else if (mIntentType == 1) {
                    updateStepStatus(mTvStepThree, "3、设备信息保存到服务器失败" + mFailureReason, Color.RED);
                }
                break;
            case SYNC_RESULT_LIGHT_GROUP_SUCCESS:
            case SYNC_RESULT_LIGHT_GROUP:
                if (mIntentType == 0) {
                    updateStepStatus(mTvStepThree, "3、组播地址设备下发失败" + mFailureReason, Color.RED);
                } else if (mIntentType == 1) {
                    updateStepStatus(mTvStepFour, "4、组播地址设备下发失败" + mFailureReason, Color.RED);
                } else if (mIntentType == 2) {
                    updateStepStatus(mTvStepFour, "组播地址设备下发失败" + mFailureReason, Color.RED);
                }
                mCurrentKey = SYNC_RESULT_LIGHT_GROUP_FAIL;
                break;
        }
        // The timer already cleared itself, so only the button needs resetting here.
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        // Drops every pending message, such as a delayed re-poll, so nothing runs after the
        // timeout.
        baseHandler.removeCallbacksAndMessages(null);
    }

    private void deleteOriginalDevice() {
        // Deletes the original group device by its real id and model. Success moves on to the
        // dependency check; failure waits for a retry.
        ByLog.d(TAG, "deleteOriginalDevice");
        updateStepStatus(mTvStepOne, "1、原组设备删除中...", Color.BLACK);

        HashMap<String, Object> maps = new HashMap<>();
        maps.put("project_id", project_id);
        maps.put("house_id", BYSmartDeploy.gHouseId);
        maps.put("delete_type", "bysmart");
        maps.put("real_id", houseDeviceTypeListBean.getReal_id());
        maps.put("model", houseDeviceTypeListBean.getModel());

        String url = "https://appservice.backend.example/smartservice/housedevice/delete/v2";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, mGson.toJson(maps)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "deleteOriginalDevice onSuccess");
                baseHandler.sendEmptyMessage(DELETE_ORIGINAL_DEVICE_SUCCESS);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "deleteOriginalDevice onFailure");
                Message message = new Message();
                message.obj = reasonObj;
                message.what = DELETE_ORIGINAL_DEVICE_FAIL;
                baseHandler.sendMessage(message);
            }
        }, HttpStrResult.class));
    }

    private void deleteOriginalDeviceSuccess() {
        // With the old device gone, the dependency check runs next, before the replacement is
        // created.
        updateStepStatus(mTvStepOne, "1、原组设备删除成功", Color.GREEN);
        baseHandler.sendEmptyMessage(CHECK_PLC_CONDITION);
    }

    private void deleteOriginalDeviceFail(Object reasonObj) {
        // retryAddDevice maps DELETE_ORIGINAL_DEVICE_FAIL back to DELETE_ORIGINAL_DEVICE, so a
        // retry sends the delete again.
        updateFailureUI();
        if (reasonObj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) reasonObj).getMsg();
        } else {
            mFailureReason = "未知错误";
        }
        updateStepStatus(mTvStepOne, "1、原组设备删除失败，" + mFailureReason, Color.RED);
    }

    private void syncLightGroup() {
        // Asks the backend to push the light-group settings for the existing house device id. On
        // success, result polling follows just as it does after a new device is saved.
        ByLog.d(TAG, "syncLightGroup");
        updateStepStatus(mTvStepFour, "组播地址设备下发中...", Color.BLACK);

        HashMap<String, Object> maps = new HashMap<>();
        maps.put("project_id", project_id);
        maps.put("house_id", BYSmartDeploy.gHouseId);
        maps.put("device_id", Integer.parseInt(houseDeviceTypeListBean.getHousedevice_id()));
        String url = "https://appservice.backend.example/optservice/device/control/setprop/lightgroup/sync";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, mGson.toJson(maps)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncLightGroup onSuccess");
                baseHandler.sendEmptyMessage(SYNC_LIGHT_GROUP_SUCCESS);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "syncLightGroup onFailure");
                Message message = new Message();
                message.what = SYNC_LIGHT_GROUP_FAIL;
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }
        }, HttpStrResult.class));
    }

    private void syncLightGroupSuccess() {
        ByLog.d(TAG, "syncLightGroupSuccess");
        // Restores the full budget, so the first poll writes the initial label and gets five
        // re-polls.
        mTryTimes = 5;
        baseHandler.sendEmptyMessage(SYNC_RESULT_LIGHT_GROUP);
    }

    private void syncLightGroupFail(Object reasonObj) {
        ByLog.d(TAG, "syncLightGroupFail");
        // Same reason extraction as the other fail handlers. retryAddDevice maps this key back to
        // SYNC_LIGHT_GROUP.
        if (reasonObj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) reasonObj).getMsg();
        } else {
            mFailureReason = "未知错误";
        }
        updateStepStatus(mTvStepFour, "组播地址设备下发失败，" + mFailureReason, Color.RED);
        updateFailureUI();
    }

    private void updateStepStatus(TextView tvStepView, String message, int color) {
        // The label is made visible before writing, so any step label written to is shown whatever
        // its earlier visibility.
        tvStepView.setVisibility(View.VISIBLE);
        tvStepView.setText(message);
        tvStepView.setTextColor(color);
    }

    @Override
    public void onHandleCustomMessage(Message msg) {
        // Once the activity is ending or has timed out, every message is ignored, including
        // results of requests still in flight.
        if (mIsEnd) {
            return;
        }
        if (mIsTimeOut) {
            ByLog.d(TAG, "onHandleCustomMessage TIME OUT");
            return;
        }
        // TIME_OUT does not overwrite mCurrentKey, so the interrupted step stays recorded for
        // handleTimeOut and for retry.
        if ((msg.what != TIME_OUT)) {
            mCurrentKey = msg.what;
        }
        switch (mCurrentKey) {
            case CREATE_DEVICE:
                startRCUJoin();
                break;
            case CREATE_DEVICE_SUCCESS:
                // Creation is labelled as done and the flow goes on to saving the device.
                if (mIntentType == 0) {
                    updateStepStatus(mTvStepOne, "1、设备创建完成", Color.GREEN);
                } else if (mIntentType == 1) {
                    updateStepStatus(mTvStepTwo, "2、新组设备创建完成", Color.GREEN);
                }
                baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
                break;
            case CREATE_DEVICE_FAIL:
                if (mIntentType == 0) {
                    updateStepStatus(mTvStepOne, "1、设备创建失败", Color.RED);
                } else if (mIntentType == 1) {
                    updateStepStatus(mTvStepTwo, "2、新组设备创建失败", Color.RED);
                }
                // Stops the countdown before failEnableRcuParent, whose dependency dialog may end
                // the activity.
                updateFailureUI();
                failEnableRcuParent(msg.obj);
                break;
            case SYNC_BY_SERVER:
                // Writes the saving label on step 2 for type 0 or step 3 for type 1, then sends
                // the save request.
                if (mIntentType == 0) {
                    updateStepStatus(mTvStepTwo, "2、设备信息保存到服务器中...", Color.BLACK);
                } else if (mIntentType == 1) {
                    updateStepStatus(mTvStepThree, "3、设备信息保存到服务器中...", Color.BLACK);
                }
                syncHouseDevice();
                break;
            case SYNC_RESULT_LIGHT_GROUP:
                syncResultLightGroup();
                break;
            case SYNC_RESULT_LIGHT_GROUP_SUCCESS:
                syncResultLightGroupSuccess(msg.obj);
                break;
            case SYNC_RESULT_LIGHT_GROUP_FAIL:
                syncResultLightGroupFail(msg.obj);
                break;
            case DELETE_ORIGINAL_DEVICE:
                deleteOriginalDevice();
                break;
            case DELETE_ORIGINAL_DEVICE_SUCCESS:
                deleteOriginalDeviceSuccess();
                break;
            case DELETE_ORIGINAL_DEVICE_FAIL:
                deleteOriginalDeviceFail(msg.obj);
                break;
            case CHECK_PLC_CONDITION:
                checkPlcCondition();
                break;
            case CHECK_PLC_CONDITION_SUCCESS:
                checkPlcConditionSuccess(msg.obj);
                break;
            case CHECK_PLC_CONDITION_FAIL:
                checkPlcConditionFail(msg.obj);
                break;
            case SYNC_LIGHT_GROUP:
                syncLightGroup();
                break;
            case SYNC_LIGHT_GROUP_SUCCESS:
                syncLightGroupSuccess();
                break;
            case SYNC_LIGHT_GROUP_FAIL:
                syncLightGroupFail(msg.obj);
                break;
            case TIME_OUT:
                handleTimeOut();
                break;
        }
    }

    @Override
    public void getMiIotDeviceFailed(Object reasonObj) {

    }

    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean bean) {

    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // A null countdown means the flow has stopped, by failing, timing out or finishing, so
        // back leaves at once. While it runs, the user has to confirm, because stopping mid-add
        // needs a device reset.
        if (mCutDownTimer == null) {
            endToPrevious();
        } else {
            quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
        }
    }

    @Override
    public void onQuitMaterialAlert() {
        // Reached from the quit dialog and ends the flow the same way as a finish.
        endToPrevious();
    }

    @Override
    protected void syncHouseDevice() {
        // Saves the new device record, with mDeviceDid as both did and real_id and an empty MAC
        // address. Each callback sets mCurrentKey before posting, so after a failure retry maps
        // SYNC_BY_SERVER_FAILED back to SYNC_BY_SERVER. Unlike the other failure posts, the
        // failure message carries only the extracted text, which defaults to a generic save-failed
        // text.
        ByLog.d(TAG, "syncHouseDevice");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("project_id", project_id);
        maps.put("control_unit_id", BYSmartDeploy.gControlUnitId);
        maps.put("house_id", BYSmartDeploy.gHouseId);
        maps.put("device_type_id", Integer.parseInt(houseDeviceTypeListBean.getDevicetype_id()));
        maps.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        maps.put("did", mDeviceDid);
        maps.put("device_name", houseDeviceTypeListBean.getDevice_name());
        maps.put("type_def", houseDeviceTypeListBean.getType_def());
        maps.put("model", houseDeviceTypeListBean.getModel());
        maps.put("real_id", mDeviceDid);
        maps.put("house_type_id", Integer.parseInt(houseDeviceTypeListBean.getHousetype_id()));
        maps.put("room_name", houseDeviceTypeListBean.getRoom_name());
        maps.put("mac_addr", "");
        String url = "https://appservice.backend.example/smartservice/mobile/housedevice/save";

        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, this, mGson.toJson(maps)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncHouseDevice onSuccess");
                mCurrentKey = SYNC_BY_SERVER_SUCCESS;
                baseHandler.sendEmptyMessage(SYNC_BY_SERVER_SUCCESS);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "syncHouseDevice onFailure");
                String errorMsg = "保存失败";
                if (reasonObj instanceof OkHttpException) {
                    errorMsg = ((OkHttpException) reasonObj).getMsg();
                } else if (reasonObj instanceof HttpStrResult) {
                    errorMsg = ((HttpStrResult) reasonObj).getResult_message();
                }

                mCurrentKey = SYNC_BY_SERVER_FAILED;
                Message message = new Message();
                message.what = mCurrentKey;
                message.obj = errorMsg;
                baseHandler.sendMessage(message);
            }
        }, HttpStrResult.class));
    }

    @Override
    public void saveFinish() {
        // Marks saving as done on step 2 for type 0 or step 3 for type 1, then starts polling with
        // a full budget of five re-polls.
        if (mIntentType == 0) {
            updateStepStatus(mTvStepTwo, "2、设备信息保存到服务器成功", Color.GREEN);
        } else if (mIntentType == 1) {
            updateStepStatus(mTvStepThree, "3、设备信息保存到服务器成功", Color.GREEN);
        }
        mTryTimes = 5;
        baseHandler.sendEmptyMessage(SYNC_RESULT_LIGHT_GROUP);
    }

    @Override
    public void saveFailure(String message) {
        // Shows the save error on the saving label for the intent type, then stops the countdown
        // and enables retry.
        if (mIntentType == 0) {
            updateStepStatus(mTvStepTwo, "2、设备信息保存到服务器失败，" + message, Color.RED);
        } else if (mIntentType == 1) {
            updateStepStatus(mTvStepThree, "3、设备信息保存到服务器失败，" + message, Color.RED);
        }
        updateFailureUI();
    }
}
