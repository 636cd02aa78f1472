/*
 * Drives a two-step add-device flow on the main thread: one POST asks the gateway named by the
 * parentRealDid extra to create the device and returns its did, then a second POST saves that did
 * with the house and device-type fields to the server. Steps are chained through baseHandler
 * messages, and mCurrentKey records the step in flight so handleTimeOut knows which row to mark
 * red and retryAddDevice knows where to resume. A 60-second Timer started in onResume bounds the
 * run, and a null mCutDownTimer means nothing is running. mIsEnd and mIsTimeOut make
 * onHandleCustomMessage drop late messages.
 */
package com.by.smart.appkit.add;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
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
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过网关did创建设备，再将设备信息保存到服务器
 */
public class NewOnlyByDidActivity extends AddBaseActivity implements AddBaseDelegate {

    private static final String TAG = "NewOnlyByDidActivity";

    /**
     * Message codes of this activity's create step, used both as Message.what and as mCurrentKey;
     * the sync codes come from the base class.
     */
    private static final int CREATE_DEVICE = 3010;
    private static final int CREATE_DEVICE_SUCCESS = 3011;
    private static final int CREATE_DEVICE_FAIL = 3012;


    @BindView(R.id.tv_create_state)
    TextView mTvCreateStatus;

    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;

    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;

    /**
     * Makes onResume start the flow once only, not on every return to the foreground.
     */
    boolean mIsFirst = true;

    /**
     * Non-null only while a step is being timed; onBackPrevious and retryAddDevice test it to tell
     * whether a run is in progress.
     */
    private Timer mCutDownTimer = null;             //倒计时timer
    private int mSecondLeft = 60;                 //剩余秒数

    /**
     * Set by endToPrevious so messages still queued while the page closes are ignored.
     */
    private boolean mIsEnd = false;
    /**
     * Set by handleTimeOut and cleared by retryAddDevice; while set, every custom message,
     * including a second timeout, is dropped.
     */
    private boolean mIsTimeOut = false;

    private Gson mGson;

    private String mParentRealDid;
    /**
     * Filled by startRCUJoin (on success or on the 8004 case) and sent by syncHouseDevice as both
     * did and real_id.
     */
    private String mDeviceDid;

    private MaterialDialog mFailureDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_only_by_did);
        ButterKnife.bind(this);
        initData();
        // Without the gateway did the create request cannot be built, so the page closes before
        // views and listeners are set up.
        if(mParentRealDid == null){
            MyToastUtils.showToast("创建参数错误");
            finish();
            return;
        }
        setActionBar(true,true,"添加" + houseDeviceTypeListBean.getDevice_name());
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG,"onDestroy");
        super.onDestroy();
        baseHandler.removeCallbacksAndMessages(null);
        if(mCutDownTimer != null){
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }

        if(mFailureDialog != null){
            mFailureDialog.dismiss();
            mFailureDialog = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs after returning from another screen; the flag keeps a second timer
        // and request from starting.
        if(mIsFirst){
            //第一次进入
            mIsFirst = false;
            startCutDownTimer();
            // mCurrentKey is CREATE_DEVICE here, set in initData, so this starts startRCUJoin.
            baseHandler.sendEmptyMessage(mCurrentKey);
        }
    }

    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAddDevice();
            }
        });
    }

    /**
     * Retry stays disabled until a failure or timeout enables it, and the sync row stays hidden
     * until step 2 starts.
     */
    private void initView() {
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);

        mSyncStatus.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        mGson = new Gson();
        mParentRealDid = getIntent().getStringExtra("parentRealDid");

        device_mac = getIntent().getStringExtra("bleMac");
        // Step to send when the page first resumes.
        mCurrentKey = NewOnlyByDidActivity.CREATE_DEVICE;
        // Handler whose custom messages arrive in onHandleCustomMessage; the activity also
        // registers itself as delegate.
        baseHandler = new BaseHandler(this);
        setDelegate(this);
    }

    private void retryAddDevice(){
        // The timer is null only after a timeout or failure stopped it, so only then is the
        // progress ring reset and a fresh 60 s run started; this keeps two timers from running at
        // once.
        if(mCutDownTimer == null) {
            ByLog.i(TAG, "retryAddDevice mCurrentKey: " + mCurrentKey);

            //重新开始计时过程
            mRpbConfig.setProgress(0);
            startCutDownTimer();
            mIsTimeOut = false;
        }

        // Failure codes are mapped back to the step that failed; any other key is resent as is.
        // For example, a timeout while mCurrentKey was CREATE_DEVICE_SUCCESS resends that code,
        // which marks creation done and goes straight to the sync step.
        switch (mCurrentKey){
            case CREATE_DEVICE_FAIL:
                mCurrentKey = CREATE_DEVICE;
                break;
            case SYNC_BY_SERVER_FAILED:
                // 保存失败后重新保存
                mCurrentKey = SYNC_BY_SERVER;
                break;
            default:
                break;
        }

        baseHandler.sendEmptyMessage(mCurrentKey);
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG,"onBackPrevious");
        // With no timer running nothing is in flight, so the page can close at once; otherwise the
        // user must confirm through the dialog, whose confirm path is onQuitMaterialAlert.
        if(mCutDownTimer == null) {
            endToPrevious();
        }else{
            quitMaterialAlert(this,"终止添加设备", "正在添加设备中，终止可能产生脏数据");
        }
    }

    @Override
    protected void onPause() {
        ByLog.d(TAG,"onPause");
        super.onPause();

        // Drops the quit dialog while the page is in the background so it is not left attached.
        if(mQuitDialog != null){
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
    }

    @Override
    public void onQuitMaterialAlert() {
        endToPrevious();
    }

    private void endToPrevious(){
        ByLog.d(TAG,"endToPrevious");
        // Set before finish so any message delivered while the activity is closing is ignored.
        mIsEnd = true;

        // Also closes the scan confirmation screen if AppManager still holds one, so going back
        // does not land on it.
        if(AppManager.getAppManager().getActivity(ScanCodeConfirmActivity.class) != null){
            AppManager.getAppManager().finishActivity(ScanCodeConfirmActivity.class);
        }

        finish();
    }

    @Override
    protected void syncHouseDevice() {
        ByLog.d(TAG,"syncHouseDevice");
        updateStepStatus(mSyncStatus, "2、设备信息保存到服务器中...", Color.BLACK);

        HashMap<String, Object> param = new HashMap<>();

        param.put("project_id", project_id);
        param.put("control_unit_id", BYSmartDeploy.gControlUnitId);
        param.put("house_id", BYSmartDeploy.gHouseId);
        // Integer.parseInt throws NumberFormatException if any of these bean ids is not a plain
        // integer string.
        param.put("device_type_id", Integer.parseInt(houseDeviceTypeListBean.getDevicetype_id()));
        param.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        param.put("did", mDeviceDid);
        param.put("device_name", houseDeviceTypeListBean.getDevice_name());
        param.put("type_def", houseDeviceTypeListBean.getType_def());
        param.put("model", houseDeviceTypeListBean.getModel());
        param.put("real_id", mDeviceDid);
        param.put("house_type_id", Integer.parseInt(houseDeviceTypeListBean.getHousetype_id()));
        param.put("room_name", houseDeviceTypeListBean.getRoom_name());
        param.put("mac_addr", device_mac);

        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://service.example/smartservice/mobile/housedevice/save", this, mGson.toJson(param)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object httpResponse) {
                        ByLog.d(TAG,"syncHouseDevice onSuccess");

                        // mCurrentKey is assigned here directly, not only when the handler
                        // delivers the message, so it changes even if the message is later
                        // dropped.
                        mCurrentKey = SYNC_BY_SERVER_SUCCESS;
                        baseHandler.sendEmptyMessage(SYNC_BY_SERVER_SUCCESS);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG,"syncHouseDevice onFailure");

                        // Failure text comes from the exception message, the server's result
                        // message, or the default when reasonObj is of neither type.
                        String reason = "保存失败";
                        if(reasonObj instanceof OkHttpException){
                            reason = ((OkHttpException)reasonObj).getMsg();
                        }else if(reasonObj instanceof HttpStrResult){
                            reason = ((HttpStrResult)reasonObj).getResult_message();
                        }

                        mCurrentKey = SYNC_BY_SERVER_FAILED;

                        // The reason string travels in obj with the failure code;
                        // onHandleCustomMessage has no case for this code and leaves it to the
                        // default branch.
                        Message msgSync = new Message();
                        msgSync.what = mCurrentKey;
                        msgSync.obj = reason;

                        baseHandler.sendMessage(msgSync);
                    }
                }, HttpStrResult.class));
    }

    @Override
    public void onHandleCustomMessage(Message msg) {
        // Both guards run before mCurrentKey is touched, so a late reply after closing or timing
        // out neither changes the step nor updates the UI.
        if(mIsEnd){
            return;
        }

        if(mIsTimeOut){
            ByLog.d(TAG,"onHandleCustomMessage TIME OUT");
            return;
        }

        // TIME_OUT does not overwrite mCurrentKey, so handleTimeOut still sees the step that was
        // running when time ran out.
        if(msg.what != TIME_OUT)
            mCurrentKey = msg.what;

        switch (msg.what){
            case NewOnlyByDidActivity.CREATE_DEVICE:
                startRCUJoin();
                break;
            case NewOnlyByDidActivity.CREATE_DEVICE_SUCCESS:
                updateStepStatus(mTvCreateStatus, "1、设备创建完成", Color.GREEN);
                // Creation done chains straight into step 2 by posting SYNC_BY_SERVER.
                baseHandler.sendEmptyMessage(SYNC_BY_SERVER);

                break;
            case NewOnlyByDidActivity.CREATE_DEVICE_FAIL:
                // Stops the timer first so the failure is not later overwritten by a timeout
                // message.
                updateFailureUI();
                failEnableRcuParent(msg.obj);
                break;
            case SYNC_BY_SERVER:
                // 保存设备信息到服务器
                syncHouseDevice();
                break;
            case TIME_OUT:
                // 倒计时超时
                handleTimeOut();
                break;
            default:
                break;
        }
    }

    private void handleTimeOut(){
        // Maps the interrupted step to its row: the create codes mark row 1, while
        // CREATE_DEVICE_SUCCESS and the sync codes mark row 2, because after creation succeeds the
        // next step is the save.
        switch (mCurrentKey){
            case NewOnlyByDidActivity.CREATE_DEVICE:
            case NewOnlyByDidActivity.CREATE_DEVICE_FAIL:
                updateStepStatus(mTvCreateStatus, "1、设备创建失败，超时，请重试", Color.RED);
                break;
            case NewOnlyByDidActivity.CREATE_DEVICE_SUCCESS:
                updateStepStatus(mSyncStatus, "2、设备信息保存到服务器失败，超时，请重试", Color.RED);
                break;
            case SYNC_BY_SERVER_FAILED:
            case SYNC_BY_SERVER:
                updateStepStatus(mSyncStatus, "2、设备信息保存到服务器失败，超时，请重试", Color.RED);
                break;
            default:
                break;
        }

        if(!mBtnRetry.isEnabled()){
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }

        mIsTimeOut = true;

        // Clears every queued message and posted runnable, including timer ticks and any pending
        // chain step, so nothing further runs until retry.
        baseHandler.removeCallbacksAndMessages(null);
    }

    private void updateFailureUI(){
        // Cancelling and nulling the timer lets retryAddDevice start a new 60 s run.
        if(mCutDownTimer != null){
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }

        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    private void failEnableRcuParent(Object reason){
        ByLog.w(TAG,"failEnableRcuParent");

        // isCreated tells whether a device list dialog was shown; if so, the red status line is
        // skipped.
        boolean isCreated = false;
        String errMsg = "创建失败";
        if(reason instanceof OkHttpException){
            errMsg = ((OkHttpException) reason).getMsg();
        } else if(reason instanceof HttpStrResult){
            // Only code 8002 is inspected for a device list; any other HttpStrResult shows its
            // result message, and 8002 without a usable list keeps the default text.
            if(((HttpStrResult) reason).getResult_code().equals("8002")){
                if(((HttpStrResult) reason).getData() != null){
                    // The data object is written back to JSON and parsed as a JsonObject so its
                    // device_list field can be read whatever type getData returns.
                    String result = mGson.toJson(((HttpStrResult) reason).getData());
                    JsonObject jsonObject = mGson.fromJson(result, JsonObject.class);
                    ByLog.d(TAG, "enableRCUParentDevice onFailure data");
                    if(jsonObject != null && jsonObject.has("device_list")){
                        JsonArray mDevArray = jsonObject.getAsJsonArray("device_list");
                        if(mDevArray != null && mDevArray.size() > 0){
                            String name;
                            ArrayList<String> nameList = new ArrayList<>();
                            // Empty names are logged and skipped; for example, ["A", "", "B"]
                            // gives nameList [A, B] and a dialog with two items.
                            for (int i = 0; i < mDevArray.size(); i ++){
                                name = mDevArray.get(i).getAsString();
                                if(name == null || name.isEmpty()){
                                    ByLog.d(TAG, "failEnableRcuParent toString failure or null, index:" + i);
                                }else {
                                    nameList.add(name);
                                }
                            }

                            // 弹出列表让用户先添加
                            if(nameList.size() > 0){
                                isCreated = true;
                                popRcuToAddDeviceList(nameList);
                            }
                        }
                    }


                }
            } else {
                errMsg = ((HttpStrResult) reason).getResult_message();
            }
        }

        if(!isCreated)
            updateStepStatus(mTvCreateStatus, "1、设备创建失败，" + errMsg, Color.RED);
    }

    private void popRcuToAddDeviceList(ArrayList<String> nameList){
        ByLog.d(TAG, "popRcuToAddDeviceList nameList.size():" + nameList.size());

        // Shows the names as a cancelable list with an empty body; picking an item does nothing
        // and only the cancel button or dismissing closes it.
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

    private void startRCUJoin(){
        ByLog.d(TAG,"startRCUJoin");

        updateStepStatus(mTvCreateStatus, "1、设备创建中...", Color.BLACK);

        HashMap<String, Object> param = new HashMap<>();

        param.put("project_id", project_id);
        param.put("house_id", BYSmartDeploy.gHouseId);
        // The gateway did must be an integer string; otherwise parseInt throws before any request
        // is sent.
        param.put("gateway_did", Integer.parseInt(mParentRealDid));

        // model and mac_addr are sent only when the bleMac extra gave a non-empty value.
        if(!device_mac.isEmpty()){
            param.put("model", houseDeviceTypeListBean.getModel());
            param.put("mac_addr", device_mac);
        }

        param.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));

        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://service.example/smartservice/mobile/housedevice/startrcujoin", mGson.toJson(param)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object httpResponse) {
                        ByLog.d(TAG,"startRCUJoin onSuccess");
                        // The reply is parsed as StartRcuJoinBean, given as the response class
                        // below, and its data.did identifies the new device for the save step.
                        StartRcuJoinBean mStartRCUJoinBean = (StartRcuJoinBean) httpResponse;

                        mDeviceDid = mStartRCUJoinBean.getData().getDid();

                        baseHandler.sendEmptyMessage(CREATE_DEVICE_SUCCESS);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG,"startRCUJoin onFailure");

                        // 8004 已经创建过，按创建成功处理，继续同步到服务器
                        if(reasonObj instanceof HttpStrResult) {
                            if (((HttpStrResult) reasonObj).getResult_code().equals("8004")) {
                                ByLog.d(TAG, "startRCUJoin onFailure already created");
                                // The failure result is written back to JSON and read as
                                // StartRcuJoinBean so the did carried in its data can be taken, as
                                // on success.
                                String result = mGson.toJson(reasonObj);
                                StartRcuJoinBean mStartRCUJoinBean = mGson.fromJson(result, StartRcuJoinBean.class);
                                mDeviceDid = mStartRCUJoinBean.getData().getDid();
                                baseHandler.sendEmptyMessage(CREATE_DEVICE_SUCCESS);
                                return;
                            }
                        }

                        // Any other failure carries reasonObj in obj so failEnableRcuParent can
                        // pick the message or device list.
                        Message msg = new Message();
                        msg.what = CREATE_DEVICE_FAIL;
                        msg.obj = reasonObj;

                        baseHandler.sendMessage(msg);
                    }
                }, StartRcuJoinBean.class));
    }

    /**
     * The first tick comes after 100 ms and then one comes every second. The 60th tick, at about
     * 59.1 s, reaches zero and sends 9009. Each tick's work is posted to the main thread.
     */
    public void startCutDownTimer(){
        ByLog.d(TAG,"startCutDownTimer");
        //设置60s超时计时
        mSecondLeft = 60;
        // The local timer is captured so that ticks already posted by a cancelled or replaced
        // timer fail the identity check and do nothing.
        final Timer timer = new Timer();
        mCutDownTimer = timer;
        mCutDownTimer.schedule(new TimerTask() {
            public void run() {
                baseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mCutDownTimer != timer){
                            return;
                        }
                        mSecondLeft-- ;
                        // After k ticks mSecondLeft is 60 - k and progress is k times 100/60; for
                        // example, 15 ticks give 25.0 and 60 ticks give 100.
                        mRpbConfig.setProgress((60 - mSecondLeft) * (100.0 / 60.0));
                        if(mSecondLeft == 0){
                            // The timer is stopped and nulled before TIME_OUT is sent, so
                            // onBackPrevious and retryAddDevice see that no run is in progress.
                            mCutDownTimer.cancel();
                            mCutDownTimer = null;
                            baseHandler.sendEmptyMessage(TIME_OUT);
                            ByLog.i(TAG,"!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                        }
                    }
                });
            }
        }, 100, 1000);
    }

    private void updateStepStatus(TextView textView, String status, int color){
        textView.setVisibility(View.VISIBLE);
        textView.setText(status);
        textView.setTextColor(color);
    }

    /**
     * Delegate callbacks for a device list query; this page only logs them.
     */
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean myFamilyDevicesAll) {
        ByLog.d(TAG,"invokeMiIotDeviceList onSuccess");

    }

    @Override
    public void getMiIotDeviceFailed(Object reason) {
        ByLog.d(TAG,"invokeMiIotDeviceList onFailure");

    }

    @Override
    public void saveFailure(String reason) {
        // Marks row 2 red with the reason, then stops the timer and enables retry.
        updateStepStatus(mSyncStatus, "2、设备信息保存到服务器失败，" + reason, Color.RED);
        updateFailureUI();
    }

    @Override
    public void saveFinish() {
        // Stopping the timer first keeps a timeout from overwriting the success row.
        if(mCutDownTimer != null){
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }

        updateStepStatus(mSyncStatus, "2、设备信息保存到服务器成功", Color.GREEN);
        MyToastUtils.showCustomToast("设备添加成功！", 1, 1);

        // 稍后关闭页面
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                endToPrevious();
            }
        }, 800);
    }

}
