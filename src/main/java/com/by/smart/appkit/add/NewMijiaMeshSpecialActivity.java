/*
 * Runs the add-device screen. It polls a device list, keeps newly found devices, lets the user
 * pick one when there are several, and hands the chosen device to the base class's server steps,
 * all within a 60-second countdown. mCurrentKey records the current stage. Steps are posted to
 * baseHandler and come back through onHandleCustomMessage, and results arrive through the delegate
 * callbacks. A non-null mCutDownTimer marks a live attempt: callbacks that arrive while it is null
 * are ignored. Timeout, failed save and onPause all stop the timer, and retryAddDevice restarts it
 * and replays the recorded stage.
 */
package com.by.smart.appkit.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.configModule.BYResetInfoActivity;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewMijiaMeshSpecialActivity extends AddBaseActivity implements AddBaseDelegate {

    private static final String TAG = "NewMijiaMeshSpecialActivity";

    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    @BindView(R.id.tv_miot_state)
    TextView mMiotStatus;
    @BindView(R.id.tv_reset_instruction)
    TextView mResetInstruction;
    @BindView(R.id.tv_diagnosis_info)
    TextView mTvDiagnosis;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;


    /**
     * 同步设备列表
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;
    //失败原因
    private String mFailureReason;
    /**
     * 要过滤掉的设备列表
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mDismissList;
    /**
     * 倒计时
     */
    private Timer mCutDownTimer;
    /**
     * Seconds left in the countdown, reset to 60 at each start. Each tick sets progress to (60 -
     * left) * 100/60, so 45 seconds left gives 25 percent.
     */
    private int mSecondLeft = 60;
    //是否首次进入界面
    boolean mIsFirst = true;
    // True while a device-list request is awaiting its reply.
    private boolean mListRequesting;
    //设备选择框，显示时由它继续同步步骤
    private AlertDialog mPickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_zigbee_add);
        // Binding must follow setContentView because the binder searches the window's decor view.
        // initView and initEvent below use the bound fields.
        ButterKnife.bind(this);
        initData();
        setActionBar(true,true, "添加" + houseDeviceTypeListBean.getDevice_name());
        initView();
        initEvent();
    }

    private void initData() {
        mSynDeviceList = new ArrayList<>();
        mDismissList = new ArrayList<>();
        // The first stage is polling, so a retry before any reply polls again.
        mCurrentKey = GET_MI_IOT_DEVICE;
        // The handler and delegate are set here, before onResume posts the first step.
        baseHandler = new BaseHandler(this);
        setDelegate(this);
    }

    private void initEvent() {
        mResetInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMijiaMeshSpecialActivity.this,BYResetInfoActivity.class);
                intent.putExtra("model",houseDeviceTypeListBean.getModel());
                startActivity(intent);
            }
        });
        mTvDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is shown only when one was recorded; retryAddDevice resets it to
                // empty.
                if(mFailureReason != null && !TextUtils.isEmpty(mFailureReason)){
                    noIDAlert(NewMijiaMeshSpecialActivity.this,mFailureReason);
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
        // Retry starts disabled and grey; only handleFailureEvent and handleTimeOut enable it.
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);
        // INVISIBLE rather than GONE keeps the layout from shifting when these appear.
        mSyncStatus.setVisibility(View.INVISIBLE);
        mTvDiagnosis.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume starts the countdown and polling. Later resumes follow an onPause that
        // stopped both, so they resume from the recorded stage, unless the picker or a request
        // still carries that stage on.
        if(mIsFirst){
            mIsFirst = false;
            startCutDownTimer();
            invokeMiIotDeviceList();
        }else{
            retryAddDevice();
        }
    }

    private void retryAddDevice() {
        // Only restart the countdown when none is running; onPause, saveFailure and the timeout
        // handling all leave it null.
        if(mCutDownTimer == null){
            ByLog.i(TAG,"retryAddDevice mCurrentKey: "+mCurrentKey);
            // A new countdown starts from zero, so the progress ring is reset to match.
            mRpbConfig.setProgress(0.0);
            startCutDownTimer();
        }
        mTvDiagnosis.setVisibility(View.INVISIBLE);
        // Clearing the old reason lets handleTimeOut fill in its default message again if this
        // attempt times out.
        mFailureReason = "";
        // After a failed save (1008), retry resends the sync step (1004) with the devices already
        // found instead of polling again. The open picker, or the request of 1005 or 1006 on its
        // way, carries its stage on by itself across a pause, so that stage is not sent again.
        boolean carriedOn = (mPickerDialog != null && mPickerDialog.isShowing())
                || mCurrentKey == GET_MI_IOT_NORMAL_LIST || mCurrentKey == GET_MI_IOT_NORMAL_LIST_FINISH;
        if(mCurrentKey == SYNC_BY_SERVER_FAILED && !carriedOn){
            baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
        }else if(!carriedOn){
            // Otherwise the recorded stage is replayed. For example, GET_MI_IOT_DEVICE_SUCCESS
            // goes to sync2Server again, and either polling key polls again.
            baseHandler.sendEmptyMessage(mCurrentKey);
        }
        // The button stays disabled until the next failure or timeout enables it.
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG,"onDestroy");
        super.onDestroy();
        if(mSynDeviceList != null){
            mSynDeviceList.clear();
            mSynDeviceList = null;
        }
        if(mDismissList != null){
            mDismissList.clear();
            mDismissList = null;
        }
    }

    @Override
    public void onHandleCustomMessage(Message msg) {
        // Both polling keys start another poll. The success key first marks the device as online
        // and then moves on to syncing.
        switch (msg.what) {
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                //连接网络
                invokeMiIotDeviceList();
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
                mMiotStatus.setText("设备连网成功");
                mMiotStatus.setTextColor(Color.GREEN);
                //尝试保存到服务器
                sync2Server();
                break;
            case SYNC_BY_SERVER:
                sync2Server();
                break;
            case TIME_OUT:
                handleTimeOut();
                break;
            default:
                break;
        }
    }

    //连接网络，获取设备信息
    private void invokeMiIotDeviceList() {
        mMiotStatus.setText("设备连接网络中...");
        mMiotStatus.setTextColor(Color.BLACK);
        // The status text is still refreshed, but the flag stops a second request from overlapping
        // one that is pending, for example when onResume retries while a poll is still out.
        if (mListRequesting) {
            return;
        }
        mListRequesting = true;
        getMiIotDeviceList();
    }

    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean miiotDeviceAllBean) {
        ByLog.d(TAG,"invokeMiIotDeviceList onSuccess");
        // The flag is cleared before the timer check, so a later poll can go out even when this
        // reply is dropped.
        mListRequesting = false;
        // A reply that arrives while the countdown is stopped (timeout or pause) is ignored.
        if (mCutDownTimer == null) {
            return;
        }
        MiiotDeviceAllBean.DataBean dataBean = miiotDeviceAllBean.getData();
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = dataBean
                .getMiiot_device_list();


        if (mSynDeviceList != null) {
            // The list is rebuilt from each reply, so a device missing from the latest reply drops
            // out.
            mSynDeviceList.clear();
        }
        if (list != null && list.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean miiotDeviceListBean : list) {
                handleMiIotDataBean(miiotDeviceListBean);
            }
        }
        if (null != mSynDeviceList && (mSynDeviceList.size() > 0)) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            mCurrentKey = GET_MI_IOT_DEVICE_SUCCESS;
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
        } else {
            mCurrentKey = GET_MI_IOT_DEVICE;
            // No new device yet: the stage stays at polling and another poll runs after 4000 ms,
            // so a timeout here reports that the device was not found.
            baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE,4000);
        }
    }

    private void handleMiIotDataBean(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean miiotDeviceListBean) {
        // A device is kept only when checkNewDevice returns 1 and its did is not in the dismiss
        // list, which holds the devices the user cancelled in the picker.
        if (1 == checkNewDevice(miiotDeviceListBean) && !isExistsInDismissList(miiotDeviceListBean)) {
            mSynDeviceList.add(miiotDeviceListBean);
            ByLog.i(TAG, "handleMiIotDataBean found new device:" + miiotDeviceListBean.getName());
        }
    }

    /**
     * Linear scan by did. Because equals is called on currentObj's did, that did must be non-null;
     * a null did in the dismiss list simply never matches.
     */
    private boolean isExistsInDismissList(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean currentObj) {
        boolean res = false;
        int size = mDismissList.size();
        if(size > 0){
            for(int i = 0; i < size; i++){
                String dismissDID = mDismissList.get(i).getDid();
                if(currentObj.getDid().equals(dismissDID)){
                    res = true;
                    break;
                }

            }
        }
        ByLog.d(TAG,"isExistsInDismissList res:"+res);
        return res;
    }

    @Override
    public void getMiIotDeviceFailed(Object failure) {
        ByLog.d(TAG,"invokeMiIotDeviceList onFailure");
        mListRequesting = false;
        if (mCutDownTimer == null) {
            return;
        }
        //连接网络，获取设备信息失败
        mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
        // The reason comes from the failure's type, with a fixed message as the fallback. It feeds
        // the diagnosis link, and the delayed GET_MI_IOT_DEVICE_FAILED message is handled like a
        // normal poll.
        if(failure instanceof OkHttpException){
            mFailureReason = ((OkHttpException)failure).getMsg();
        }else if(failure instanceof  HttpStrResult){
            mFailureReason = ((HttpStrResult)failure).getResult_message();
        }else{
            mFailureReason = "获取小米设备列表失败";
        }
        baseHandler.sendEmptyMessageDelayed(mCurrentKey,4000);
    }


    @Override
    public void saveFailure(String failureReason) {
        ByLog.d(TAG,"saveFailure ");
        // Stopping and nulling the timer ends this attempt, so late callbacks are ignored and
        // retryAddDevice starts a fresh countdown.
        if(mCutDownTimer != null){
            mCutDownTimer.cancel();
            mRpbConfig.setProgress(0.0);
            mCutDownTimer = null;
        }
        // Recording the failed-save stage makes a retry resend the sync step with the devices
        // already found.
        handleFailureEvent(failureReason, SYNC_BY_SERVER_FAILED);
        mSyncStatus.setText("设备信息同步到服务器失败");
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);
        // The reason is shown at once, and it also stays reachable through the diagnosis text.
        noIDAlert(this, failureReason);
    }

    @Override
    public void saveFinish() {
        mSyncStatus.setText("设备信息同步到服务器成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        // The success status is set before the base class handles completion.
        super.saveFinish();
    }

    private void handleFailureEvent(String failureReason,int currentKey){
        ByLog.i(TAG,"handleFailureEvent failureReason: "+failureReason);
        mCurrentKey = currentKey;
        // The button is enabled only if it is not already, so its background is not reset again.
        if(!mBtnRetry.isEnabled()){
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        mFailureReason = failureReason;
        mTvDiagnosis.setVisibility(View.VISIBLE);
    }

    //同步设备信息到服务器
    private void sync2Server() {
        ByLog.d(TAG,"sync2Server");
        mSyncStatus.setVisibility(View.VISIBLE);
        mSyncStatus.setTextColor(Color.BLACK);
        mSyncStatus.setText("设备信息同步到服务器中...");
        // With exactly one device it is chosen directly; with any other count the picker opens and
        // the user chooses.
        if (1 == mSynDeviceList.size()) {
            mChosenDeviceBean = mSynDeviceList.get(0);
            getNormalMiIotList();
        } else {
            syncDeviceAlert();
        }
    }

    private void handleTimeOut() {
        // Each stage maps to one of two failure stages: polling stages become
        // GET_MI_IOT_DEVICE_FAILED and later stages become SYNC_BY_SERVER_FAILED. This way a retry
        // either polls again or resends the sync step.
        switch (mCurrentKey){
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                mMiotStatus.setText("在miIot服务器中未找到设备");
                mMiotStatus.setTextColor(Color.RED);
                mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
                // The default text applies only when no earlier failure left a reason.
                if(mFailureReason == null ||
                        TextUtils.isEmpty(mFailureReason)){
                    mFailureReason = "从小米服务器拉取设备失败";
                }
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
            case SYNC_BY_SERVER:
            case GET_MI_IOT_NORMAL_LIST:
            case GET_MI_IOT_NORMAL_LIST_FINISH:
            case SYNC_BY_SERVER_FAILED:
                mSyncStatus.setText("保存到示例服务器失败");
                mSyncStatus.setTextColor(Color.RED);
                mSyncStatus.setVisibility(View.VISIBLE);
                mCurrentKey = SYNC_BY_SERVER_FAILED;
                if(mFailureReason == null ||
                        TextUtils.isEmpty(mFailureReason)){
                    mFailureReason = "保存到示例服务器超时";
                }
                break;
            default:break;
        }
        mTvDiagnosis.setVisibility(View.VISIBLE);
        if(!mBtnRetry.isEnabled()){
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        // The timer task has already cancelled itself; releasing the Timer and nulling it marks
        // the attempt as stopped.
        if(mCutDownTimer != null){
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        // Removing every pending message stops delayed polls from firing after the timeout.
        baseHandler.removeCallbacksAndMessages(null);
        MyToastUtils.showToast("连接超时，请重试！");
    }

    @Override
    protected void onPause() {
        ByLog.d(TAG, "onPause");
        super.onPause();

        // The countdown and pending messages stop here; onResume then calls retryAddDevice, which
        // restarts both from the recorded stage.
        if(mCutDownTimer != null){
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }

        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }

        baseHandler.removeCallbacksAndMessages(null);
    }

    //弹出设备选择框
    private void syncDeviceAlert() {
        ByLog.d(TAG, "syncDeviceAlert");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher_app);
        builder.setTitle("请选择需要添加的设备:");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        // Names are added in list order, so the index `which` in the click handler matches
        // mSynDeviceList.
        for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean miiotDeviceListBean : mSynDeviceList) {
            arrayAdapter.add(miiotDeviceListBean.getName());
        }
        ByLog.d(TAG, "syncDeviceAlert arrayAdapter len" + arrayAdapter.getCount());
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //将所有选择过了的数据添加到忽略列表中，以防止再次添加
                mDismissList.addAll(mSynDeviceList);
                mSynDeviceList.clear();
                mCurrentKey = GET_MI_IOT_DEVICE;
                baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE);
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The clicked index selects the bean at the same position, since the adapter was
                // filled in list order.
                mChosenDeviceBean = mSynDeviceList.get(which);
                ByLog.d(TAG, "arrayAdapter choose item getItem(which):" + which);
                getNormalMiIotList();
            }
        });
        // The dialog is kept so retryAddDevice can tell whether the picker is still open.
        mPickerDialog = builder.show();
    }


    public void startCutDownTimer() {
        ByLog.d(TAG,"startCutDownTimer");
        mSecondLeft = 60;
        // The Timer runs on its own thread. The first tick comes after 100 ms and then one every
        // 1000 ms, so the 60th tick and the timeout land at about 59.1 seconds.
        mCutDownTimer = new Timer();
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSecondLeft--;
                mRpbConfig.setProgress((60 - mSecondLeft) * (100.0 / 60.0));
                // On the last tick the task cancels itself and posts 9009 so the timeout, including
                // releasing the timer, is handled through the handler.
                if (mSecondLeft == 0) {
                    // TimerTask.cancel stops only this task; handleTimeOut, reached through the
                    // handler, releases the Timer itself.
                    cancel();
                    baseHandler.sendEmptyMessage(TIME_OUT);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }

            }
        }, 100, 1000);
    }

    //返回键拦截操作
    @Override
    public void onBackPrevious() {
        // A back press asks for confirmation instead of leaving while the device is being added.
        quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");

    }
}
