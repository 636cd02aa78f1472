/*
 * Drives the last stage of adding a plug device: finding it in the MiIot device list, letting the
 * user pick among candidates, fetching its MAC and saving it to the house, with a 60-second
 * countdown bounding the attempt. Each step posts an integer key to baseHandler and records it in
 * mCurrentKey, and onHandleCustomMessage dispatches each key to the next step, so timeout, resume
 * and retry can report or replay the current stage. Without a deviceMac extra the flow first asks
 * the server for unpaired devices of this kind, and falls back to polling with the countdown
 * (startConnecting) when none are found or the user declines. List and save results arrive through
 * the overridden callbacks getMiIOtDeviceSuccess, getMiIotDeviceFailed, saveFinish and
 * saveFailure, and list results fill mSynDeviceList via handleMiIotDataBean. The flags
 * mIsMyForground, mIsDialogShowing, mIsCheckingMore and mIsTimeOut are the shared state that
 * decides whether a step acts now or waits for onResume.
 */
package com.by.smart.appkit.ble;

import android.content.DialogInterface;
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
import com.by.smart.appkit.add.AddBaseActivity;
import com.by.smart.appkit.add.AddBaseDelegate;
import com.by.smart.appkit.bean.DeviceMacBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SyncPlugDeviceActivity extends AddBaseActivity implements AddBaseDelegate {
    /**
     * Message keys for the server-check and MAC steps; they share baseHandler with the literal
     * keys 1001 to 1008 and 9009 handled in onHandleCustomMessage, so their values must stay
     * distinct from those.
     */
    private static final int GET_DEVICE_MAC = 2005;
    private static final int GET_DEVICE_MAC_FINISH = 2006;
    private static final int CHECK_ALREADY_MIIOT_SERVER = 2002;
    private static final int CHECK_ALREADY_MIIOT_SERVER_SUCCESS = 2003;
    private static final int CHECK_ALREADY_MIIOT_SERVER_FAIL = 2004;
    /**
     * Countdown for one connect attempt; it is nulled when stopped by a timeout, a save failure or
     * destroy, and retryConnectingDevice restarts it only when it is null.
     */
    private Timer mCutDownTimer;
    /**
     * Seconds left in the attempt, decremented once per timer tick from 60; the ring progress is
     * derived from it.
     */
    private int mSecondLeft = 60;
    /**
     * Set when the countdown reaches zero or 9009 arrives; while the activity is in the foreground
     * it blocks new list requests and saves, and it makes onResume report the timeout.
     */
    private boolean mIsTimeOut = false;
    /**
     * True between onResume and onPause; steps that show a dialog or finish the activity act only
     * while this is true.
     */
    private boolean mIsMyForground;
    /**
     * Guards against stacking dialogs: set after each show() and cleared in the button, cancel and
     * dismiss callbacks; onResume does nothing while it is set.
     */
    private boolean mIsDialogShowing;
    /**
     * True during the server check that precedes polling; onResume then clears the queue and
     * replays mCurrentKey, so a check result or selection skipped in the background is redone.
     */
    private boolean mIsCheckingMore;
    /**
     * Bound by ButterKnife.bind in onCreate and null until then.
     */
    @BindView(R.id.tv_ap_state) TextView mApStatus;
    @BindView(R.id.tv_rpc_state) TextView mRpcStatus;
    @BindView(R.id.tv_miiot_state) TextView mMiiotStatus;
    @BindView(R.id.tv_sync_state) TextView mSyncStatus;
    @BindView(R.id.rpbConfig) RoundProgressBar mRpbConfig;
    @BindView(R.id.btnRetry) Button mBtnRetry;
    @BindView(R.id.tv_reset_instruction) TextView mResetInstruction;
    private static final String TAG = "SyncPlugDeviceActivity";
    /**
     * Devices to leave out when building mSynDeviceList, matched by did in isExistsInDismissList.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mDismissList;
    /**
     * Last failure reason stored by handleFailureEvent; startConnecting empties it for each
     * attempt.
     */
    private String mFailureReason;

    /**
     * Candidates for this add, cleared and refilled on each list response; its size decides
     * between a one-device confirmation and a selection list.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;

    /**
     * Rebuilds the candidate list from a successful list response and resets the chosen device;
     * with at least one candidate it moves to 1003 at once, otherwise it schedules 1002, which
     * polls again after 4000 ms.
     */
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean model) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = model.getData().getMiiot_device_list();

        if (mSynDeviceList != null) {
            mSynDeviceList.clear();
        } else {
            mSynDeviceList = new ArrayList<>();
        }

        // Cleared so a choice from an earlier round is not reused; it is set again when a
        // candidate is picked.
        mChosenDeviceBean = null;
        if (list != null && list.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());

            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean bean : list) {
                handleMiIotDataBean(bean);
            }
        }

        if (mSynDeviceList.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            // mCurrentKey records the stage so handleTimeOut, onResume and retryConnectingDevice
            // know which step to report or replay.
            mCurrentKey = 1003;
            baseHandler.sendEmptyMessage(1003);
        } else {
            mCurrentKey = 1002;
            // No candidate yet: poll again after 4 s; each 1002 also stores a failure reason in
            // case the countdown expires.
            baseHandler.sendEmptyMessageDelayed(1002, 4000);
        }
    }


    /**
     * A failed request retries sooner, after 500 ms, through the same 1002 polling path.
     */
    @Override
    public void getMiIotDeviceFailed(Object reasonObj) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        mCurrentKey = 1002;
        baseHandler.sendEmptyMessageDelayed(1002, 500);
    }


    /**
     * Back press shows a quit confirmation instead of leaving directly, warning that the device
     * must be reset before it can be added again.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        quitMaterialAlert(SyncPlugDeviceActivity.this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
    }

    /**
     * Views must be bound before initData, because initData may start the countdown, which resets
     * mRpbConfig; initView then sets the initial status lines.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_plug_device);
        ByLog.d(TAG, "onCreate");
        ButterKnife.bind(this);
        setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name());
        initData();
        initView();
        initEvent();
    }

    /**
     * Cancels the countdown so its TimerTask stops ticking and posting 9009 once the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
    }

    /**
     * Dispatcher for every stage: each step posts its key here and the matching case runs the next
     * step in handler order.
     */
    @Override
    public void onHandleCustomMessage(Message msg) {
        switch (msg.what) {
            // 开始获取设备列表
            case 1001:
                invokeMiIotDeviceList();
                break;

            // 设备列表中未找到新设备，继续获取
            case 1002:
                // Polls again; with the delayed re-posts in the list callbacks this loops until a
                // candidate appears, or until invokeMiIotDeviceList refuses after a foreground
                // timeout.
                invokeMiIotDeviceList();
                handleFailureEvent("MiIot设备列表中未找到此设备");
                break;

            // 找到新设备
            case 1003:
                // Step 2 is shown as successful before handleMiIotSuccessEvent decides between
                // saving directly and asking the user to choose.
                mMiiotStatus.setText("2、设备连接网络成功");
                mMiiotStatus.setTextColor(Color.GREEN);
                mMiiotStatus.setVisibility(View.VISIBLE);
                handleMiIotSuccessEvent();
                break;
            case CHECK_ALREADY_MIIOT_SERVER:
                checkMoreInMIotServer();
                break;

            case CHECK_ALREADY_MIIOT_SERVER_SUCCESS:
                selectMoreInMIotServerDevice();
                break;

            case CHECK_ALREADY_MIIOT_SERVER_FAIL:
                startConnecting();
                break;
            // 同步设备信息
            case 1006:
                syncHouseDevice();
                break;

            case GET_DEVICE_MAC:
                getDeviceMac();
                break;
            case GET_DEVICE_MAC_FINISH:
                getNormalMiIotList();
                break;
            // 倒计时超时
            case 9009:
                // A timeout seen in the background only sets the flag; onResume calls
                // handleTimeOut later.
                mIsTimeOut = true;
                if (mIsMyForground) {
                    handleTimeOut();
                }
                break;
        }
    }

    /**
     * Marks the activity as background and dismisses the quit dialog so it is not left open while
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsMyForground = false;
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
    }

    /**
     * Quitting also finishes MiotScanBleActivity when AppManager still holds it, so both screens
     * of the add flow close.
     */
    @Override
    public void onQuitMaterialAlert() {
        // 退出添加设备
        if (AppManager.getAppManager().getActivity(MiotScanBleActivity.class) != null) {
            AppManager.getAppManager().finishActivity(MiotScanBleActivity.class);
        }
        finish();
    }


    /**
     * Picks up what stalled in the background unless a dialog is open: a pending timeout is
     * reported, a server check is restarted by replaying mCurrentKey, and key 1007 is re-posted
     * after 300 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsMyForground = true;

        ByLog.d(TAG, "onResume mCurrentKey:" + mCurrentKey);

        if (!mIsDialogShowing) {
            if (mIsTimeOut) {
                handleTimeOut();
            } else if (mIsCheckingMore) {
                // Clearing first keeps the replayed key from running alongside copies still
                // queued.
                baseHandler.removeCallbacksAndMessages(null);
                baseHandler.sendEmptyMessage(mCurrentKey);
            } else if (mCurrentKey == 1007) {
                baseHandler.sendEmptyMessageDelayed(mCurrentKey, 300);
            }
        }
    }

    /**
     * 检查更多在服务器的情况
     */
    private void checkMoreInMIotServer() {
        // Sets mIsCheckingMore so a result that lands while paused is replayed from onResume.
        // Sends the project, control unit and house ids and asks for the house's MiIot devices;
        // every outcome posts exactly one key: SUCCESS when handleMiIotDataBean keeps at least one
        // device, FAIL otherwise.
        ByLog.d(TAG, "checkMoreInMIotServer");
        mCurrentKey = CHECK_ALREADY_MIIOT_SERVER;
        mIsCheckingMore = true;
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("project_id", project_id);
        paramsMap.put("control_unit", BYSmartDeploy.gControlUnitId);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        Gson gson = new Gson();
        String jsonObject = gson.toJson(paramsMap);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/housedevice/gethousemiiotdevices/all", jsonObject),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkMoreInMIotServer onSuccess");


                        if (mSynDeviceList != null) {
                            mSynDeviceList.clear();
                        } else {
                            mSynDeviceList = new ArrayList<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean>();
                        }

                        // A malformed response or null data is caught here and leaves the list
                        // empty, which leads to the FAIL key and ordinary polling.
                        try {
                            MiiotDeviceAllBean deviceAllBean = (MiiotDeviceAllBean) responseObj;
                            List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = deviceAllBean.getData().getMiiot_device_list();
                            if (list != null && list.size() > 0) {
                                ByLog.d(TAG, "checkMoreInMIotServer list.size()=" + list.size());
                                ByLog.e(TAG, "checkMoreInMIotServer onSuccess houseDeviceTypeListBean:" + houseDeviceTypeListBean.getModel());
                                for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean bean : list) {
                                    handleMiIotDataBean(bean);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (mSynDeviceList.size() > 0) {
                            ByLog.d(TAG, "checkMoreInMIotServer onSuccess found same class device");
                            mCurrentKey = CHECK_ALREADY_MIIOT_SERVER_SUCCESS;
                        } else {

                            mCurrentKey = CHECK_ALREADY_MIIOT_SERVER_FAIL;
                        }

                        // FAIL runs startConnecting, so an empty answer and a failed request both
                        // fall back to polling with the countdown.
                        baseHandler.sendEmptyMessage(mCurrentKey);

                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        mCurrentKey = CHECK_ALREADY_MIIOT_SERVER_FAIL;
                        baseHandler.sendEmptyMessage(mCurrentKey);
                    }
                }, MiiotDeviceAllBean.class));


    }

    /**
     * Shows steps 1 and 2 as done and step 3 as saving, then asks the server for the MAC of
     * mChosenDeviceBean's did; mChosenDeviceBean must already be set by a dialog or a single match
     * before this key is posted.
     */
    private void getDeviceMac() {
        ByLog.d(TAG, "getDeviceMac");
        // Reset before the request so a failed lookup leaves it empty rather than holding an
        // earlier value; both outcomes then continue to GET_DEVICE_MAC_FINISH.
        device_mac = "";
        mCurrentKey = GET_DEVICE_MAC;
        mApStatus.setVisibility(View.INVISIBLE);
        mRpcStatus.setText("1、设备接入蓝牙网络成功");
        mRpcStatus.setTextColor(Color.GREEN);
        mRpcStatus.setVisibility(View.VISIBLE);
        mMiiotStatus.setText("2、设备连接网络成功");
        mMiiotStatus.setTextColor(Color.GREEN);
        mMiiotStatus.setVisibility(View.VISIBLE);
        mSyncStatus.setText("3、保存设备信息中...");
        mSyncStatus.setTextColor(Color.BLACK);
        mSyncStatus.setVisibility(View.VISIBLE);
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("project_id", project_id);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        paramsMap.put("real_did", mChosenDeviceBean.getDid());
        Gson gson = new Gson();
        String jsonObject = gson.toJson(paramsMap);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/housedevice/getwifidevmac", jsonObject),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        DeviceMacBean deviceMacBean = (DeviceMacBean) responseObj;
                        // The response data becomes device_mac for getNormalMiIotList.
                        device_mac = deviceMacBean.getData();
                        mCurrentKey = GET_DEVICE_MAC_FINISH;
                        baseHandler.sendEmptyMessage(GET_DEVICE_MAC_FINISH);                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        mCurrentKey = GET_DEVICE_MAC_FINISH;
                        baseHandler.sendEmptyMessage(GET_DEVICE_MAC_FINISH);
                    }
                }, DeviceMacBean.class));

    }

    /**
     * 选择更多在服务器的情况
     */
    private void selectMoreInMIotServerDevice() {
        // A single server candidate is preselected and confirmed with a yes/no dialog, and several
        // get a list. In the background nothing is shown, and onResume replays this key because
        // mIsCheckingMore is still true.
        if (mSynDeviceList.size() == 1) {
            mChosenDeviceBean = mSynDeviceList.get(0);
            if (mIsMyForground) {
                showOneMatchDeviceDialog();
            }
        } else {
            if (mIsMyForground) {
                showSelectMatchDeviceDialog();
            }
        }
    }

    /**
     * Lists candidate names in mSynDeviceList order and confirms the picked one in a second
     * dialog; declining at either level, or cancelling the list, falls back to startConnecting.
     */
    private void showSelectMatchDeviceDialog() {
        ByLog.d(TAG, "showSelectMatchDeviceDialog");
        if (mIsDialogShowing) {
            return;
        }
        final List<String> nameList = new ArrayList<String>();

        for (int j = 0; j < mSynDeviceList.size(); j++) {
            nameList.add(mSynDeviceList.get(j).getName());
        }

        new MaterialDialog.Builder(this)
                .title("发现同一类型未配对设备:")
                .items(nameList)
                .positiveText("添加")
                .negativeText("取消")
                .autoDismiss(false)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        //do nothing
                        return false;
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        // autoDismiss(false) keeps the list open when Add is pressed with nothing
                        // picked, which gives index -1, the initial value passed to
                        // itemsCallbackSingleChoice; only a real choice dismisses it.
                        int position = dialog.getSelectedIndex();
                        ByLog.d(TAG, "popDiffData select index" + position);
                        if (position == -1) {
                            MyToastUtils.showToast("取消选择");
                        } else if (position >= 0) {
                            mIsDialogShowing = false;
                            dialog.dismiss();
                            final String chosenDeviceName = nameList.get(position);
                            // nameList and mSynDeviceList are filled in the same loop, so index 2
                            // names mSynDeviceList.get(2).
                            mChosenDeviceBean = mSynDeviceList.get(position);
                            ByLog.d(TAG, "showSelectMatchDeviceDialog choose index:" + action);
                            new MaterialDialog.Builder(SyncPlugDeviceActivity.this)
                                    .title("确定添加设备:")
                                    .content(chosenDeviceName)
                                    .positiveText("添加")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                                            dialog.dismiss();
                                            ByLog.d(TAG, "popDiffData onClick ok:" + action);
                                            // Clearing mIsCheckingMore stops onResume from
                                            // replaying the server-check keys once a device is
                                            // confirmed.
                                            mIsCheckingMore = false;
                                            mCurrentKey = GET_DEVICE_MAC;
                                            baseHandler.sendEmptyMessage(mCurrentKey);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                                            dialog.dismiss();
                                            // Declining the confirmation drops the server
                                            // candidates and starts normal polling with the
                                            // countdown.
                                            startConnecting();
                                        }
                                    })
                                    .showListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            mIsDialogShowing = true;
                                        }
                                    })
                                    .dismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            mIsDialogShowing = false;
                                        }
                                    })
                                    .show();
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        mIsDialogShowing = false;
                        dialog.dismiss();
                        // Cancelling the list here, or through the cancel listener below for back
                        // or an outside touch, falls back to polling.
                        startConnecting();
                    }})
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mIsDialogShowing = false;
                        startConnecting();
                    }
                })
                .show();
        // Set after show() so a second call, or onResume, sees the open list; the button and
        // cancel callbacks clear it.
        mIsDialogShowing = true;

    }

    /**
     * 只有一个相同类型设备的提示
     */
    private void showOneMatchDeviceDialog() {
        // Asks whether to add the single preselected mChosenDeviceBean; confirming continues to
        // the MAC lookup and cancelling falls back to startConnecting.
        ByLog.d(TAG, "showOneMatchDeviceDialog");
        if (mIsDialogShowing) {
            return;
        }

        new MaterialDialog.Builder(this)
                .title("发现未配对的"+mChosenDeviceBean.getName())
                .content("是否添加此设备？")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        mIsCheckingMore = false;
                        mCurrentKey = GET_DEVICE_MAC;
                        baseHandler.sendEmptyMessage(mCurrentKey);
                        mIsDialogShowing = false;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        mIsDialogShowing = false;
                        startConnecting();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsDialogShowing = false;
                    }
                })
                .show();
        mIsDialogShowing = true;
    }


    /**
     * Sets up the lists and handler, registers this activity as the delegate, then picks the entry
     * path: without a deviceMac extra, a server check after 300 ms with no countdown; otherwise
     * polling with the countdown at once.
     */
    private void initData() {
        // commit() writes synchronously, so SyncFlag is stored before any step runs.
        spf.edit().putBoolean("SyncFlag", true).commit();
        device_mac = getIntent().getStringExtra("deviceMac");
        mSynDeviceList = new ArrayList<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean>();
        mDismissList = new ArrayList<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean>();
        mIsDialogShowing = false;
        baseHandler = new BaseHandler(this);
        this.setDelegate(this);
        if (device_mac == null || TextUtils.isEmpty(device_mac)) {
            mIsCheckingMore = true;
            mCurrentKey = CHECK_ALREADY_MIIOT_SERVER;
            baseHandler.sendEmptyMessageDelayed(mCurrentKey, 300);
        } else {
            startConnecting();
        }
    }

    /**
     * Retry starts disabled and grey; handleTimeOut and saveFailure enable it.
     */
    private void initView() {
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);
        mApStatus.setVisibility(View.INVISIBLE);
        mRpcStatus.setVisibility(View.VISIBLE);
        mRpcStatus.setText("1、设备已经入蓝牙网络");
        mRpcStatus.setTextColor(Color.GREEN);
        mMiiotStatus.setVisibility(View.VISIBLE);
        mMiiotStatus.setText("2、同步设备入网状态中...");
        mSyncStatus.setVisibility(View.INVISIBLE);

    }

    private void initEvent() {

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnectingDevice();
            }
        });

    }

    /**
     * Skips the request once the countdown has expired in the foreground; in the background it
     * still polls, and the timeout is reported on resume.
     */
    private void invokeMiIotDeviceList() {
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        mMiiotStatus.setText("2、设备连接网络中...");
        mMiiotStatus.setTextColor(Color.BLACK);
        mMiiotStatus.setVisibility(View.VISIBLE);
        getMiIotDeviceList();
    }

    /**
     * Drops all queued steps and reports failure for the stage in mCurrentKey: 1001 and 1002 as a
     * network failure, 1003, 1005, 1006 and 1008 as a save failure. Keys not listed, such as
     * GET_DEVICE_MAC, show no message; in every case retry is enabled and the ring is filled to
     * 100.
     */
    private void handleTimeOut() {
        ByLog.d(TAG, "handleTimeOut");
        baseHandler.removeCallbacksAndMessages(null);

        switch (mCurrentKey) {
            case 1001:
            case 1002:

                mMiiotStatus.setText("2、设备连网失败");
                mMiiotStatus.setTextColor(Color.RED);
                mMiiotStatus.setVisibility(View.VISIBLE);
                handleFailureEvent("设备连网失败");
                // showFailedDialog returns without showing anything while another dialog is open.
                showFailedDialog("设备无法连网", "可能原因 \n 1、若设备闪黄灯，设备WIFI名称或密码设置不正确 \n 2、连网超时 \n 3、设备蓝灯常亮或提示配网成功，设备已添加过 \n 点击重试");

                break;

            case 1003:
            case 1005:

            case 1006:
            case 1008:

                mSyncStatus.setText("3、设备保存失败");
                mSyncStatus.setTextColor(Color.RED);
                mSyncStatus.setVisibility(View.VISIBLE);
                showFailedDialog("设备信息无法同步", "可能原因 \n 1、网络延时，时间太短 \n 2、设备Model不匹配 \n 点击重试");

                break;

        }


        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        mRpbConfig.setProgress(100);
    }

    /**
     * Only stores the reason; startConnecting resets it to empty for each attempt.
     */
    private void handleFailureEvent(String failureReason) {
        mFailureReason = failureReason;

    }

    /**
     * 找到新设备：只有一个时直接同步，多个时弹出选择
     */
    private void handleMiIotSuccessEvent() {
        // Does nothing in the background; on this path startConnecting has cleared
        // mIsCheckingMore, so onResume does not replay 1003.
        ByLog.d(TAG, "handleMiIotSuccessEvent");
        if (mIsMyForground) {
            mSyncStatus.setVisibility(View.VISIBLE);
            if (mSynDeviceList.size() == 1) {
                // A single candidate skips the selection dialog and goes straight to
                // getNormalMiIotList with it chosen.
                mChosenDeviceBean = mSynDeviceList.get(0);
                getNormalMiIotList();
            } else {
                showSelectMatchDeviceDialog();
            }
        }
    }


    /**
     * 新设备且不在忽略列表中时加入待同步列表
     */
    private void handleMiIotDataBean(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean newDataBean) {
        // A checkNewDevice result of 1 keeps the device unless its did is in mDismissList, 0 only
        // logs it as already saved, and any other result drops it silently. For example, three
        // devices rated 1, 0 and 1, with the last one dismissed, give one candidate.
        int checkNewDeviceRes = checkNewDevice(newDataBean);
        if (checkNewDeviceRes == 1) {
            if (!isExistsInDismissList(newDataBean)) {
                mSynDeviceList.add(newDataBean);
                ByLog.i(TAG, "handleMiIotDataBean found new device:" + newDataBean.getName());
            }
        } else if (checkNewDeviceRes == 0) {
            ByLog.w(TAG, "handleMiIotDataBean found saved device:" + newDataBean.getName());
        }
    }

    /**
     * Linear scan comparing dids with equals; an empty dismiss list returns false without
     * scanning.
     */
    private boolean isExistsInDismissList(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean newDataBean) {
        int dismissListSize = mDismissList.size();
        boolean res = false;
        if (dismissListSize > 0) {
            for (int i = 0; i < dismissListSize; i++) {
                String did = mDismissList.get(i).getDid();
                if (newDataBean.getDid().equals(did)) {
                    res = true;
                    break;
                }
            }
        }
        ByLog.d(TAG, "isExistsInDismissList res:" + res);
        return res;
    }

    /**
     * Shows a one-button failure notice unless another dialog is open; its dismiss listener clears
     * mIsDialogShowing so later dialogs and onResume work again.
     */
    private void showFailedDialog(String title, String instruction) {
        if (mIsDialogShowing) {
            return;
        }

        new MaterialDialog.Builder(this)
                .title(title).content(instruction).positiveText("确定")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        mIsDialogShowing = false;
                        dialog.dismiss();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ByLog.d(TAG, "showFailedDialog onDismiss");
                        mIsDialogShowing = false;
                    }
                })
                .show();
        mIsDialogShowing = true;
    }


    /**
     * Marks step 3 as successful, stops the countdown and clears queued steps so no poll or
     * timeout follows. In the foreground it shows a toast and, after 800 ms, finishes
     * MiotScanBleActivity if present and then this activity; in the background the screen stays on
     * the success state.
     */
    @Override
    public void saveFinish() {
        mSyncStatus.setText("3、保存设备信息成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
        }
        baseHandler.removeCallbacksAndMessages(null);
        if (mIsMyForground) {
            MyToastUtils.showToast("设备添加成功！");
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppManager.getAppManager().getActivity(MiotScanBleActivity.class) != null) {
                        AppManager.getAppManager().finishActivity(MiotScanBleActivity.class);
                    }
                    SyncPlugDeviceActivity.this.finish();
                    MyToastUtils.cancelToast();
                }
            }, 800);
        }
    }

    /**
     * Stops and nulls the countdown so a retry starts a fresh 60 s, and enables the retry button.
     */
    @Override
    public void saveFailure(String inlineError) {
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        // The error passed by the save step is shown as the failure reason.
        mSyncStatus.setText("3、" + inlineError);
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    /**
     * Enters the polling path: leaves the server-check state, clears the previous failure reason,
     * restarts the 60 s countdown and posts 1001 at once.
     */
    private void startConnecting() {
        ByLog.d(TAG, "startConnecting");
        mIsCheckingMore = false;
        mFailureReason = "";
        startCutDownTimer();
        mCurrentKey = 1001;
        baseHandler.sendEmptyMessage(mCurrentKey);
    }

    /**
     * Restarts the countdown only if it was stopped by a timeout or save failure, then replays the
     * current stage; key 1008 calls syncHouseDevice directly instead of posting. The button stays
     * disabled until the next failure enables it.
     */
    private void retryConnectingDevice() {
        if (mCutDownTimer == null) {
            ByLog.i(TAG, "retryConnectingDevice mCurrentKey: " + mCurrentKey);
            mRpbConfig.setProgress(0);
            startCutDownTimer();
        }
        if (mCurrentKey == 1008) {
            syncHouseDevice();
        } else {
            baseHandler.sendEmptyMessage(mCurrentKey);
        }
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    /**
     * Replaces any running countdown with a fresh one whose first tick comes after 100 ms, then
     * one each second. Each tick sets progress to (60 - left) * 100/60, so after 30 ticks left is
     * 30 and progress is 50; the 60th tick, about 59.1 s in, stops the timer, sets mIsTimeOut and
     * posts 9009.
     */
    public void startCutDownTimer() {
        ByLog.d(TAG, "startCutDownTimer");
        mIsTimeOut = false;
        mSecondLeft = 60;
        mRpbConfig.setProgress(0);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        mCutDownTimer = new Timer();
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; the timeout reaches the activity through
                // baseHandler as 9009.
                mSecondLeft--;
                mRpbConfig.setProgress((60 - mSecondLeft) * (100 / 60.0));
                if (mSecondLeft == 0) {
                    if (mCutDownTimer != null) {
                        mCutDownTimer.cancel();
                        mCutDownTimer = null;
                    }
                    mIsTimeOut = true;
                    baseHandler.sendEmptyMessage(9009);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }

            }
        }, 100, 1000);
    }

    /**
     * Refuses to save after a foreground timeout; otherwise shows step 3 as saving and hands the
     * save to the base implementation.
     */
    @Override
    protected void syncHouseDevice() {
        ByLog.d(TAG, "syncHouseDevice");
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        mSyncStatus.setText("3、保存设备信息中...");
        mSyncStatus.setTextColor(Color.BLACK);
        super.syncHouseDevice();

    }
}
