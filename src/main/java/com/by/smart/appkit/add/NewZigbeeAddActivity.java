/*
 * Drives the adding of a zigbee device by polling the miIot device list during a 60-second
 * countdown. It keeps only devices that are new and that the user has not dismissed, lets the user
 * pick one when more than one turns up, and then moves on to saving the chosen device to the
 * server. Each step is a message on baseHandler, and mCurrentKey records the stage reached, so a
 * timeout, a failure or a resume knows which step to report or run again. Empty and failed polls
 * repeat every 4 seconds only while the countdown runs. After the countdown ends, the retry button
 * restarts it and resends the stage.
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

/**
 * 作用：zigbee设备添加
 */

public class NewZigbeeAddActivity extends AddBaseActivity implements AddBaseDelegate {

    private static final String TAG = "NewZigbeeAddActivity";


    /**
     * 待同步到服务器的新设备
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;
    /**
     * 用户取消选择的设备，不再加入待同步列表
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mDismissList;
    /**
     * 倒计时
     */
    private Timer mCutDownTimer;
    /**
     * 设备选择框，显示时由它继续同步步骤
     */
    private AlertDialog mPickerDialog;


    @BindView(R.id.tv_reset_instruction)
    TextView mResetInstruction;
    @BindView(R.id.tv_miot_state)
    TextView mMiotStatus;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    @BindView(R.id.tv_diagnosis_info)
    TextView mTvDiagnosis;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;

    /**
     * Text shown when the diagnosis link is tapped. A fetch or save failure sets it, a timeout
     * fills in a default only when it is still empty, and each retry resets it to an empty string.
     */
    private String mFailureReason;
    //剩余60秒
    private int mSecondLeft = 60;
    /**
     * The first resume starts the flow. Every later resume, such as coming back after onPause,
     * retries from the stage stored in mCurrentKey, unless the picker or a request still carries
     * that stage on.
     */
    boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_zigbee_add);
        // Binding must come before initView and initEvent, which use the bound views, and initData
        // sets the stage, handler and delegate before onResume starts the flow.
        ButterKnife.bind(this);
        initData();
        setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name());
        initView();

        initEvent();
    }

    private void initView() {
        // Retry starts grey and disabled, and the sync and diagnosis lines start hidden; only a
        // failure or a timeout turns them on.
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);
        mSyncStatus.setVisibility(View.INVISIBLE);
        mTvDiagnosis.setVisibility(View.INVISIBLE);
    }

    private void initEvent() {
        mResetInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewZigbeeAddActivity.this, BYResetInfoActivity.class);
                intent.putExtra("model", houseDeviceTypeListBean.getModel());
                startActivity(intent);
            }
        });
        mTvDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a retry the reason is an empty string, so a tap does nothing until a new
                // failure or timeout records one.
                if (mFailureReason != null && !TextUtils.isEmpty(mFailureReason)) {
                    noIDAlert(NewZigbeeAddActivity.this, mFailureReason);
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

    private void initData() {
        mSynDeviceList = new ArrayList<>();
        mDismissList = new ArrayList<>();
        // The starting stage is also a message value that onHandleCustomMessage turns into a poll,
        // so resending it starts polling.
        mCurrentKey = GET_MI_IOT_DEVICE;
        baseHandler = new BaseHandler(this);
        setDelegate(this);
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();

        // The lists are emptied only after super.onDestroy has run.
        if (mSynDeviceList != null) {
            mSynDeviceList.clear();
            mSynDeviceList = null;
        }
        if (mDismissList != null) {
            mDismissList.clear();
            mDismissList = null;
        }
    }

    @Override
    protected void onPause() {
        ByLog.d(TAG, "onPause");
        super.onPause();
        // Leaving mCutDownTimer null also stops the 4-second repolls from being queued, and it
        // lets retryAddDevice start a fresh countdown on resume.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        // Drops any poll or stage message already queued, so nothing runs while the screen is
        // paused.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirst) {
            mIsFirst = false;
            //开启倒计时
            startCutDownTimer();
            //连网，开始拉取
            invokeMiIotDeviceList();
        } else {//重试添加
            retryAddDevice();
        }
    }
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        quitMaterialAlert(NewZigbeeAddActivity.this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
    }

    @Override
    public void saveFailure(String string) {
        ByLog.d(TAG, "saveFailure ");
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mRpbConfig.setProgress(0.0);
            mCutDownTimer = null;
        }
        // The countdown is stopped and the ring zeroed first so no timeout follows; the stage
        // recorded here makes a retry send SYNC_BY_SERVER.
        handleFailureEvent(string, SYNC_BY_SERVER_FAILED);
        mSyncStatus.setText("设备信息同步到服务器失败");
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);
        noIDAlert(NewZigbeeAddActivity.this, string);
    }

    @Override
    public void saveFinish() {
        // The green success line is set before super.saveFinish() runs.
        mSyncStatus.setText("设备信息同步到服务器成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        super.saveFinish();
    }

    @Override
    public void onHandleCustomMessage(Message msg) {
        // The plain poll stage and its failed form both start another poll. The success stage
        // turns the network line green before syncing, while SYNC_BY_SERVER, which a retry sends,
        // goes straight to syncing. Any other value is ignored.
        switch (msg.what) {
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                invokeMiIotDeviceList();
                break;
            case TIME_OUT:
                handleTimeOut();
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
                mMiotStatus.setText("设备连网成功");
                mMiotStatus.setTextColor(Color.GREEN);
                sync2Server();
                break;
            case SYNC_BY_SERVER:
                sync2Server();
                break;
            default:
                break;
        }
    }

    private void handleTimeOut() {
        // The stage picks which line turns red. While polling, the device was never found. Any
        // later stage counts as a save failure and is rewritten to SYNC_BY_SERVER_FAILED, so a
        // retry sends SYNC_BY_SERVER.
        switch (mCurrentKey) {
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                mMiotStatus.setText("在miIot服务器中未找到设备");
                mMiotStatus.setTextColor(Color.RED);
                mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
                // A reason already recorded by a real failure is kept in place of the timeout
                // default.
                if (mFailureReason == null || TextUtils.isEmpty(mFailureReason)) {
                    mFailureReason = "从小米服务器拉取设备失败";
                }
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
            case SYNC_BY_SERVER:
            case GET_MI_IOT_NORMAL_LIST:
            case GET_MI_IOT_NORMAL_LIST_FINISH:
            case SYNC_BY_SERVER_FAILED:
                mSyncStatus.setText("保存到遍宇服务器失败");
                mSyncStatus.setTextColor(Color.RED);
                mSyncStatus.setVisibility(View.VISIBLE);
                mCurrentKey = SYNC_BY_SERVER_FAILED;
                if (mFailureReason == null || TextUtils.isEmpty(mFailureReason)) {
                    mFailureReason = "保存到遍宇服务器超时";
                }
                break;
            default:
                break;
        }
        mTvDiagnosis.setVisibility(View.VISIBLE);
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        // Clears any queued 4-second repoll so no poll runs after the timeout.
        baseHandler.removeCallbacksAndMessages(null);
        MyToastUtils.showToast("连接超时，请重试！");
    }

    private void invokeMiIotDeviceList() {
        mMiotStatus.setText("设备连接网络中...");
        mMiotStatus.setTextColor(Color.BLACK);
        getMiIotDeviceList();
    }

    private void handleMiIotDataBean(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean item) {
        // Only items for which checkNewDevice returns 1 and that are not in the dismiss list
        // become candidates.
        if (checkNewDevice(item) == 1) {
            //找出新加的设备
            if (!isExistsInDismissList(item)) {
                mSynDeviceList.add(item);
                ByLog.i(TAG, "handleMiIotDataBean found new device:" + item.getName());
            }
        }
    }

    private boolean isExistsInDismissList(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean bean) {
        // Linear search matching on did; an empty dismiss list gives false without entering the
        // loop.
        boolean res = false;
        String did;
        int size = mDismissList.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                did = mDismissList.get(i).getDid();
                if (bean.getDid().equals(did)) {
                    res = true;
                    break;
                }
            }
        }
        ByLog.d(TAG, "isExistsInDismissList res:" + res);
        return res;
    }

    private void sync2Server() {
        ByLog.d(TAG, "sync2Server");
        mSyncStatus.setVisibility(View.VISIBLE);
        mSyncStatus.setTextColor(Color.BLACK);
        mSyncStatus.setText("设备信息同步到服务器中...");
        //单个设备，直接进行下一步
        if (1 == mSynDeviceList.size()) {
            mChosenDeviceBean = mSynDeviceList.get(0);
            getNormalMiIotList();
        } else {
            syncDeviceAlert();
        }
    }

    private void syncDeviceAlert() {
        ByLog.d(TAG, "syncDeviceAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher_app);
        builder.setTitle("请选择需要添加的设备:");
        //适配器
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);

        // Names are added in list order, so the index passed to the item click below is also the
        // index in mSynDeviceList.
        for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean item : mSynDeviceList) {
            arrayAdapter.add(item.getName());
        }

        ByLog.d(TAG, "syncDeviceAlert arrayAdapter len" + arrayAdapter.getCount());
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // All offered devices are dismissed together. For example, after A and B are
                // cancelled, a later poll that finds only a new C picks C directly.
                mDismissList.addAll(mSynDeviceList);
                mSynDeviceList.clear();
                // Resetting to the polling stage and sending it restarts polling right away,
                // without waiting 4 seconds.
                mCurrentKey = GET_MI_IOT_DEVICE;
                baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE);
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mChosenDeviceBean = mSynDeviceList.get(which);
                ByLog.d(TAG, "arrayAdapter choose item getItem(which):" + which);
                getNormalMiIotList();
            }
        });
        // Kept so that retryAddDevice can tell whether the picker is still showing and is carrying
        // the flow on.
        mPickerDialog = builder.show();
    }

    /**
     * 开启倒计时
     */
    public void startCutDownTimer() {
        // The first tick comes after 100 ms and then one every second, so 60 ticks reach zero
        // about 59.1 s in. Progress is (60 − left) × 100/60, which gives about 1.67 at 59 seconds
        // left, 50 at 30 and 100 at 0.
        ByLog.d(TAG, "startCutDownTimer");
        mSecondLeft = 60;
        final Timer timer = new Timer();
        mCutDownTimer = timer;
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                --mSecondLeft;
                mRpbConfig.setProgress((60 - mSecondLeft) * (100 / 60.0));
                if (mSecondLeft == 0) {
                    timer.cancel();
                    // The field is cleared only if it still holds this timer, so the last tick of
                    // an old countdown cannot clear a newer one.
                    if (mCutDownTimer == timer) {
                        mCutDownTimer = null;
                    }
                    baseHandler.sendEmptyMessage(TIME_OUT);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }

    private void retryAddDevice() {
        // A countdown that is already running keeps its remaining time, and only a stopped one
        // restarts at 60 seconds with the ring reset.
        if (mCutDownTimer == null) {
            ByLog.i(TAG, "retryAddDevice mCurrentKey: " + mCurrentKey);
            mRpbConfig.setProgress(0.0);
            startCutDownTimer();
        }
        mTvDiagnosis.setVisibility(View.INVISIBLE);
        // Emptied so that the next timeout can fill in its default reason.
        mFailureReason = "";
        // 1008 has no case in onHandleCustomMessage, so a retry from that stage re-sends 1004.
        // The open picker, or the request of 1005 or 1006 on its way, carries its stage on by
        // itself across a pause, so that stage is not sent again.
        boolean carriedOn = (mPickerDialog != null && mPickerDialog.isShowing())
                || mCurrentKey == GET_MI_IOT_NORMAL_LIST || mCurrentKey == GET_MI_IOT_NORMAL_LIST_FINISH;
        if (mCurrentKey == SYNC_BY_SERVER_FAILED && !carriedOn) {
            baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
        } else if (!carriedOn) {
            baseHandler.sendEmptyMessage(mCurrentKey);
        }
        // Retry stays disabled until the next failure or timeout enables it.
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    private void handleFailureEvent(String failureReason, int key) {
        ByLog.i(TAG, "handleFailureEvent failureReason: " + failureReason);
        // The stage passed in is what a later retry resends; saveFailure passes
        // SYNC_BY_SERVER_FAILED, which retry turns into SYNC_BY_SERVER.
        mCurrentKey = key;
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        mFailureReason = failureReason;
        mTvDiagnosis.setVisibility(View.VISIBLE);
    }

    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean miIotDeviceAllBean) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        // Candidates are rebuilt from scratch on each poll, so a device reported earlier but
        // missing now is dropped.
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = miIotDeviceAllBean.getData().getMiiot_device_list();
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
            // With no candidate, polling repeats every 4 seconds only while the countdown runs.
            // After a timeout or a pause, nothing more is queued until a retry.
            mCurrentKey = GET_MI_IOT_DEVICE;
            if (mCutDownTimer != null) {
                baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 4000);
            }
        }
    }

    @Override
    public void getMiIotDeviceFailed(Object o) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
        // The reason comes from the error object when its type is recognised, and otherwise falls
        // back to a fixed message.
        if (o instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) o).getMsg();
        } else if (o instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) o).getResult_message();
        } else {
            mFailureReason = "获取小米设备列表失败";
        }
        if (mCutDownTimer != null) {
            // Resends GET_MI_IOT_DEVICE_FAILED, which onHandleCustomMessage handles the same way
            // as a plain poll.
            baseHandler.sendEmptyMessageDelayed(mCurrentKey, 4000);
        }
    }

}
