/*
 * Runs the last stage of adding a device after Bluetooth provisioning: it waits for the device to
 * show up in the cloud device list, then continues with base-class steps, while three status lines
 * and a 60-second progress ring track it. Each step is a numbered key kept in mCurrentKey and sent
 * through baseHandler into onHandleCustomMessage; retry, onResume and handleTimeOut all read that
 * same key to replay or explain the step. With a did from the intent it polls the list for that
 * did; without one it first asks the server for unpaired devices of the house, lets the user pick
 * one and fetches its MAC. A Timer counts down and posts 9009 at zero, which marks the flow timed
 * out and enables the retry button; saveFinish and saveFailure show the saving result.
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
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Step keys 1001 to 1009 and 9009 are literals repeated across the switch statements and
 * comparisons here, while 2002 to 2006 are named below; changing a literal means changing every
 * place that tests it.
 */
public class SyncMiotBleDeviceActivity extends AddBaseActivity implements AddBaseDelegate {
    private static final String TAG = "SyncMiotBleDeviceActivity";

    @BindView(R.id.tv_ap_state)
    TextView mApStatus;
    @BindView(R.id.tv_miiot_state)
    TextView mMiiotStatus;
    @BindView(R.id.tv_rpc_state)
    TextView mRpcStatus;
    @BindView(R.id.tv_reset_instruction)
    TextView mResetInstruction;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;

    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    /**
     * Created anew by startCutDownTimer and set to null when it reaches zero, in saveFailure and
     * in onDestroy; retryConnectingDevice starts a new countdown only when it is null.
     */
    private Timer mCutDownTimer;
    /**
     * Seconds remaining, reset to 60 by startCutDownTimer and lowered by one on each tick of the
     * timer thread.
     */
    private int mSecondLeft = 60;
    /**
     * Cloud did of the provisioned device from the "deviceDid" extra; null or empty sends initData
     * down the server-check branch instead of polling for this did.
     */
    private String device_real_did = "";

    /**
     * True between onResume and onPause; timeout handling and dialogs run only while it is true,
     * and onResume catches up on what was skipped.
     */
    private boolean mIsMyForground;
    /**
     * Unpaired devices kept by checkMoreInMIotServer, in server order; its indexes match the names
     * listed in showSelectMatchDeviceDialog.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;

    /**
     * Keys of the server-check branch: run the request, at least one unpaired device found, none
     * found or request failed.
     */
    private static final int CHECK_ALREADY_MIIOT_SERVER = 2002;
    private static final int CHECK_ALREADY_MIIOT_SERVER_SUCCESS = 2003;
    private static final int CHECK_ALREADY_MIIOT_SERVER_FAIL = 2004;

    /**
     * Keys of the MAC lookup; FINISH is sent whether the lookup succeeded or not.
     */
    private static final int GET_DEVICE_MAC = 2005;
    private static final int GET_DEVICE_MAC_FINISH = 2006;
    /**
     * Last failure text; getMiIotDeviceFailed fills it from the server message when there is one.
     */
    private String mFailureReason;
    /**
     * True while the server-check branch runs, so onResume replays that step; startConnecting and
     * getDeviceMac clear it.
     */
    private boolean mIsCheckingMore;
    /**
     * Keeps dialogs from stacking: each show method returns early while it is true, and each
     * dialog clears it when dismissed.
     */
    private boolean mIsDialogShowing;

    /**
     * Set when the countdown hits zero and cleared by startCutDownTimer; while the activity is in
     * front it stops polling and base sync, and onResume uses it to show timeout handling that was
     * missed in the background.
     */
    private boolean mIsTimeOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_add);

        ByLog.d(TAG, "onCreate");
        // Binding must follow setContentView so the views exist, and precede initData, because
        // startConnecting there already resets the ring through mRpbConfig.
        ButterKnife.bind(this);
        setActionBar(true, true, "添加设备");
        initData();
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Cancelling stops the ticking task, so it no longer posts 9009 or updates the ring after
        // the activity is gone.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
    }

    private void initData() {
        spf.edit().putBoolean("SyncFlag", true).commit();
        device_mac = getIntent().getStringExtra("deviceMac");
        device_real_did = getIntent().getStringExtra("deviceDid");
        ByLog.e(TAG, "initData blt device_real_did:" + device_real_did);
        mIsDialogShowing = false;
        // The handler must exist before the first step message is sent below.
        baseHandler = new BaseHandler(this);
        setDelegate(this);

        // Example: an intent without "deviceDid" yields null, so the server check starts after 300
        // ms; with a did, polling starts at once.
        if (device_real_did == null || TextUtils.isEmpty(device_real_did)) {
            mCurrentKey = CHECK_ALREADY_MIIOT_SERVER;
            mIsCheckingMore = true;
            baseHandler.sendEmptyMessageDelayed(CHECK_ALREADY_MIIOT_SERVER, 300);
        } else {
            startConnecting();
        }
    }

    private void initView() {
        // Retry stays gray and disabled until a timeout or save failure enables it.
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);

        mApStatus.setVisibility(View.INVISIBLE);
        mRpcStatus.setVisibility(View.VISIBLE);
        // Starting state: step 1 shown done, step 2 in progress, step 3 hidden until saving
        // begins.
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
     * Starts polling the cloud list for device_real_did: leaves the check branch, clears the
     * failure text, restarts the 60-second countdown and sends key 1001, which
     * onHandleCustomMessage turns into invokeMiIotDeviceList.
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
     * Continues with a device picked from the server check, so mChosenDeviceBean must already be
     * set. It restarts the countdown, giving the MAC lookup and saving their own 60 seconds, and
     * sets GET_DEVICE_MAC so a timeout is reported as a save failure.
     */
    private void getDeviceMac() {
        ByLog.d(TAG, "getDeviceMac");
        mIsCheckingMore = false;
        startCutDownTimer();
        mCurrentKey = GET_DEVICE_MAC;

        // Steps 1 and 2 are shown done because the picked device is already on the server.
        mRpcStatus.setText("1、蓝牙配网成功");
        mRpcStatus.setTextColor(Color.GREEN);
        mRpcStatus.setVisibility(View.VISIBLE);
        mMiiotStatus.setText("2、设备连接网络成功");
        mMiiotStatus.setTextColor(Color.GREEN);
        mMiiotStatus.setVisibility(View.VISIBLE);
        mSyncStatus.setText("3、保存设备信息中...");
        mSyncStatus.setTextColor(Color.BLACK);
        mSyncStatus.setVisibility(View.VISIBLE);

        Map<String, Object> mapBody = new HashMap<>();
        mapBody.put("project_id", project_id);
        mapBody.put("house_id", BYSmartDeploy.gHouseId);
        mapBody.put("real_did", mChosenDeviceBean.getDid());
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapBody);
        String url = "https://api.example/smartservice/mobile/housedevice/getwifidevmac";
        // Both outcomes send GET_DEVICE_MAC_FINISH, so the flow continues without a MAC; on
        // failure device_mac keeps the value read from the intent.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, paramStr), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                DeviceMacBean tmpDeviceMacBean = (DeviceMacBean) responseObj;
                device_mac = tmpDeviceMacBean.getData();

                mCurrentKey = GET_DEVICE_MAC_FINISH;
                baseHandler.sendEmptyMessage(mCurrentKey);
            }

            @Override
            public void onFailure(Object reasonObj) {
                mCurrentKey = GET_DEVICE_MAC_FINISH;
                baseHandler.sendEmptyMessage(mCurrentKey);
            }
        }, DeviceMacBean.class));
    }

    @Override
    protected void syncHouseDevice() {
        ByLog.d(TAG, "syncHouseDevice");
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        super.syncHouseDevice();
    }

    /**
     * Server-check step: requests every device of the house and control unit, keeps those
     * checkNewDevice reports as 1, then sends SUCCESS when at least one was kept and FAIL
     * otherwise.
     */
    private void checkMoreInMIotServer() {
        ByLog.d(TAG, "checkMoreInMIotServer");
        mCurrentKey = CHECK_ALREADY_MIIOT_SERVER;
        mIsCheckingMore = true;
        Map<String, Object> mapBody = new HashMap<>();
        mapBody.put("project_id", project_id);
        mapBody.put("control_unit", BYSmartDeploy.gControlUnitId);
        mapBody.put("house_id", BYSmartDeploy.gHouseId);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapBody);
        String url = "https://api.example/smartservice/mobile/housedevice/gethousemiiotdevices/all";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, paramStr), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "checkMoreInMIotServer onSuccess");
                // The list is emptied on each success, so a repeated check, as onResume can
                // trigger, never keeps stale entries.
                if (mSynDeviceList != null) {
                    mSynDeviceList.clear();
                } else {
                    mSynDeviceList = new ArrayList<>();
                }

                // Any parse error, such as missing data, is caught; the list then holds whatever
                // was added so far and its size decides the next step.
                try {
                    MiiotDeviceAllBean bean = (MiiotDeviceAllBean) responseObj;
                    List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = bean.getData().getMiiot_device_list();
                    if (list != null && list.size() > 0) {
                        ByLog.d(TAG, "checkMoreInMIotServer list.size()=" + list.size());
                        for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean dataBean : list) {
                            handleMiIotDataBean(dataBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Example: three devices returned of which one is new gives SUCCESS with one
                // entry, which leads to the single-device dialog.
                if (mSynDeviceList.size() > 0) {
                    ByLog.d(TAG, "checkMoreInMIotServer onSuccess found same class device");
                    mCurrentKey = CHECK_ALREADY_MIIOT_SERVER_SUCCESS;
                } else {
                    mCurrentKey = CHECK_ALREADY_MIIOT_SERVER_FAIL;
                }
                baseHandler.sendEmptyMessage(mCurrentKey);
            }


            @Override
            public void onFailure(Object o) {
                // A failed request falls back to polling, the same as finding no device.
                mCurrentKey = CHECK_ALREADY_MIIOT_SERVER_FAIL;
                baseHandler.sendEmptyMessage(mCurrentKey);
            }
        }, MiiotDeviceAllBean.class));

    }

    private void handleMiIotDataBean(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean dataBean) {
        // Only a result of exactly 1 from checkNewDevice adds the device.
        if (checkNewDevice(dataBean) == 1) {
            mSynDeviceList.add(dataBean);
            ByLog.i(TAG, "handleMiIotDataBean found new device:" + dataBean.getName());
        }
    }

    /**
     * Runs once the device is found in the cloud list: when isAlreadyInThisRoom returns a key the
     * duplicate alert ends the flow, otherwise getNormalMiIotList is called.
     */
    private void handleMiIotSuccessEvent() {
        ByLog.d(TAG, "handleMiIotSuccessEvent");
        mSyncStatus.setText("3、保存设备信息中...");
        mSyncStatus.setTextColor(Color.BLACK);
        mSyncStatus.setVisibility(View.VISIBLE);

        String alreadyThisDTLStr = isAlreadyInThisRoom(mChosenDeviceBean);
        if (alreadyThisDTLStr != null) {
            syncWifiDeviceAlert(alreadyThisDTLStr);
        } else {
            getNormalMiIotList();
        }
    }

    /**
     * Restarts the 60-second countdown and cancels any earlier timer so only one ticks. The task
     * first runs after 100 ms and then every 1000 ms, so the 60th tick, about 59.1 s later, posts
     * 9009.
     */
    public void startCutDownTimer() {
        ByLog.d(TAG, "startCutDownTimer");
        mIsTimeOut = false;//给定时初始化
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
                mSecondLeft -= 1;
                // Progress is the share of elapsed seconds: after 15 ticks mSecondLeft is 45, so
                // 100.0 / 60 * 15 = 25.
                mRpbConfig.setProgress(100.0 / 60 * (60 - mSecondLeft));
                if (mSecondLeft == 0) {
                    // The timer cancels and clears itself so retryConnectingDevice sees null and
                    // starts a new one.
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
     * Polling step for keys 1001 and 1002; once the countdown has expired while in front, the
     * guard stops polling.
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
     * Starts a countdown only if none is held, then replays the step that failed: for 1003 and
     * 1008 it calls syncHouseDevice directly, and any other key is re-sent as is, so 1001 resumes
     * polling.
     */
    private void retryConnectingDevice() {
        if (mCutDownTimer == null) {
            ByLog.i(TAG, "RetryConnectingDevice mCurrentKey: " + mCurrentKey);
            mRpbConfig.setProgress(0);
            startCutDownTimer();
        }
        if (mCurrentKey == 1008 || mCurrentKey == 1003) {
            syncHouseDevice();
        } else {
            baseHandler.sendEmptyMessage(mCurrentKey);
        }
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    /**
     * Failure dialog with a single confirm button; nothing appears while another dialog is up.
     * When the step is 1009, the duplicate case, dismissing it closes this activity and the scan
     * activity.
     */
    private void showFailedDialog(String title, String content) {
        if (mIsDialogShowing) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mIsDialogShowing = false;
                        dialog.dismiss();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ByLog.d(TAG, "showFailedDialog onDismiss");
                        mIsDialogShowing = false;
                        if (mCurrentKey == 1009) {
                            if (AppManager.getAppManager().getActivity(MiotScanBleActivity.class) != null) {
                                AppManager.getAppManager().finishActivity(MiotScanBleActivity.class);
                            }
                            finish();
                        }
                    }
                }).show();
        // Set after show() so the guard above blocks other dialogs until dismissal clears it.
        mIsDialogShowing = true;
    }

    /**
     * Picks the next step from the number of unpaired devices: one leads to a yes/no dialog,
     * several to a choice list, none back to polling. Dialogs show only in the foreground;
     * otherwise onResume re-sends the current SUCCESS key, which runs this selection again.
     */
    private void selectMoreInMIotServerDevice() {
        int foundSize = mSynDeviceList.size();
        if (foundSize == 1) {
            // With one match the device is chosen before the dialog, so the confirm button can
            // call getDeviceMac.
            mChosenDeviceBean = mSynDeviceList.get(0);
            if (mIsMyForground) {
                showOneMatchDeviceDialog();
            }
        } else if (foundSize > 1) {
            if (mIsMyForground) {
                showSelectMatchDeviceDialog();
            }
        } else {
            startConnecting();
        }
    }

    /**
     * Confirm fetches the MAC for the chosen device; cancel drops it and polls for device_real_did
     * instead.
     */
    private void showOneMatchDeviceDialog() {
        ByLog.d(TAG, "showOneMatchDeviceDialog");
        if (mIsDialogShowing) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title("发现未配对的" + mChosenDeviceBean.getName())
                .content("是否添加此设备？")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getDeviceMac();
                        mIsDialogShowing = false;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startConnecting();
                        mIsDialogShowing = false;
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
     * Two-stage choice: a single-choice list of names, then a confirmation for the picked one.
     * autoDismiss is off, so pressing add with nothing picked only shows a toast and keeps the
     * list open.
     */
    private void showSelectMatchDeviceDialog() {
        ByLog.d(TAG, "showSelectMatchDeviceDialog");
        if (mIsDialogShowing) {
            return;
        }

        final List<String> listFoundDevice = new ArrayList<>();
        for (int i = 0; i < mSynDeviceList.size(); i++) {
            listFoundDevice.add(mSynDeviceList.get(i).getName());
        }
        new MaterialDialog.Builder(this)
                .title("发现同一类型未配对设备:")
                .items(listFoundDevice)
                .positiveText("添加")
                .negativeText("取消")
                .autoDismiss(false)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        return false;
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
                        // -1 is the starting selection given to itemsCallbackSingleChoice, so it
                        // means nothing was picked.
                        int index = dialog1.getSelectedIndex();
                        ByLog.d(TAG, "popDiffData select index" + index);
                        if (index == -1) {
                            //未选择任何设备
                            MyToastUtils.showToast("取消选择");
                        } else if (index >= 0) {
                            // The flag is cleared before the confirmation dialog is built; that
                            // dialog's show listener sets it again.
                            mIsDialogShowing = false;
                            dialog1.dismiss();
                            final String tempName = listFoundDevice.get(index);
                            // listFoundDevice was built from mSynDeviceList in the same order, so
                            // one index selects both the name and the device.
                            mChosenDeviceBean = mSynDeviceList.get(index);
                            ByLog.d(TAG, "showSelectMatchDeviceDialog choose index:" + which);

                            new MaterialDialog.Builder(SyncMiotBleDeviceActivity.this)
                                    .title("确定添加设备:")
                                    .content(tempName)
                                    .positiveText("添加")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            ByLog.d(TAG, "popDiffData onClick ok:" + which);
                                            getDeviceMac();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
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
                                    }).show();
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mIsDialogShowing = false;
                        dialog.dismiss();
                        startConnecting();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsDialogShowing = false;
                    }
                }).show();
        mIsDialogShowing = true;
    }

    /**
     * Sets step 1009 so the failure dialog ends the flow on dismissal, and builds the room and
     * device name from the gHDTLMap entry for dtlKey. Any exception here, such as no entry for the
     * key, is printed and no dialog appears.
     */
    private void syncWifiDeviceAlert(String dtlKey) {
        ByLog.d(TAG, "syncWifiDeviceAlert");
        try {
            mCurrentKey = 1009;
            mFailureReason = "该设备已经添加在："
                    + BYSmartDeploy.gHDTLMap.get(dtlKey).getRoom_name()
                    + "名称为："
                    + BYSmartDeploy.gHDTLMap.get(dtlKey).getDevice_name()
                    + "，请前往删除再操作";

            showFailedDialog("重复添加", mFailureReason);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsMyForground = true;
        ByLog.d(TAG, "onResume mCurrentKey:" + mCurrentKey);
        // Catches up on work skipped in the background, unless a dialog is open: a timeout shows
        // its handling, a server-check step is replayed after dropping queued messages, and step
        // 1007 is re-sent after 300 ms.
        if (!mIsDialogShowing) {
            if (mIsTimeOut) {
                handleTimeOut();
            } else if (mIsCheckingMore) {
                baseHandler.removeCallbacksAndMessages(null);
                baseHandler.sendEmptyMessage(mCurrentKey);
            } else if (mCurrentKey == 1007) {
                baseHandler.sendEmptyMessageDelayed(mCurrentKey, 300);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsMyForground = false;
        // The quit dialog, if any, is closed and cleared when the activity leaves the front.
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
    }

    /**
     * Drops all queued step messages so no polling continues, then picks the failure text from the
     * step that was running. Example: a timeout on 1001 sets the failure reason and falls through
     * to the 1002 case, which reports that the device did not join the network. Every case enables
     * retry and fills the ring.
     */
    private void handleTimeOut() {
        ByLog.d(TAG, "handleTimeOut");
        baseHandler.removeCallbacksAndMessages(null);

        // Keys 1003, 1005, 1006, 1008 and both MAC keys count as the saving stage.
        switch (mCurrentKey) {
            case 1003:
            case 1005:
            case 1006:
            case 1008:
            case GET_DEVICE_MAC:
            case GET_DEVICE_MAC_FINISH://保存阶段超时
                mSyncStatus.setText("3、设备保存失败");
                mSyncStatus.setTextColor(Color.RED);
                mSyncStatus.setVisibility(View.VISIBLE);
                showFailedDialog("设备信息无法同步", "可能原因 \n 1、网络延时，时间太短 \n 2、数据异常 \n 点击重试");
                mBtnRetry.setEnabled(true);
                mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
                mRpbConfig.setProgress(100);
                break;
            case 1001://设备没连上网，继续按连网失败处理
                mFailureReason = "网络延时，时间太短";
            case 1002://设备没连上网
                mMiiotStatus.setText("2、设备连网失败");
                mMiiotStatus.setTextColor(Color.RED);
                mMiiotStatus.setVisibility(View.VISIBLE);
                showFailedDialog("设备未连网", "可能原因 \n 1、设备WIFI名称或密码不正确 \n 2、网络延时，时间太短");
                mBtnRetry.setEnabled(true);
                mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
                mRpbConfig.setProgress(100);
                break;
            default:
                mBtnRetry.setEnabled(true);
                mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
                mRpbConfig.setProgress(100);
                break;
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // Back asks for confirmation first; onQuitMaterialAlert runs when the user confirms.
        quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
    }

    @Override
    public void onQuitMaterialAlert() {
        // The scan activity is closed too, if still open, so both screens of the flow end
        // together.
        if (AppManager.getAppManager().getActivity(MiotScanBleActivity.class) != null) {
            AppManager.getAppManager().finishActivity(MiotScanBleActivity.class);
        }
        finish();
    }

    @Override
    public void onHandleCustomMessage(Message msg) {

        switch (msg.what) {
            // 9009 comes from the timer thread; in the background only the flag is set and
            // onResume shows the handling later.
            case 9009://倒计时结束
                mIsTimeOut = true;
                if (mIsMyForground) {
                    handleTimeOut();
                }
                break;
            // Both keys poll: 1001 follows a list without the did, 1002 follows a failed request.
            case 1001://查询设备列表，未找到时定时重试
            case 1002:
                invokeMiIotDeviceList();
                break;
            case 1003://小米云服务设备列表查询成功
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
            case GET_DEVICE_MAC:
                getDeviceMac();
                break;
            // Reached whether or not the MAC arrived.
            case GET_DEVICE_MAC_FINISH:
                getNormalMiIotList();
                break;
            default:
                break;
        }
    }

    @Override
    public void saveFailure(String msg) {
        super.saveFailure(msg);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        mSyncStatus.setText("3、设备信息保存失败");
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    @Override
    public void saveFinish() {
        mSyncStatus.setText("3、保存设备信息成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
        }
        spf.edit().putBoolean("SyncFlag", true).commit();
        // Queued step messages are dropped so no polling or retry message runs after success.
        baseHandler.removeCallbacksAndMessages(null);

        // In the background the success text is set but the activity stays open; in front the
        // toast shows for 800 ms, then both screens close and the toast is cancelled.
        if (mIsMyForground) {
            MyToastUtils.showToast("设备添加成功！");
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppManager.getAppManager().getActivity(MiotScanBleActivity.class) != null) {
                        AppManager.getAppManager().finishActivity(MiotScanBleActivity.class);
                    }
                    finish();
                    MyToastUtils.cancelToast();
                }
            }, 800);
        }
    }


    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean bean) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = bean.getData().getMiiot_device_list();
        mChosenDeviceBean = null;
        if (list != null && list.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean dataBean : list) {
                if (dataBean.getDid().equals(device_real_did)) {
                    mChosenDeviceBean = dataBean;
                    break;
                }
            }
        }
        if (mChosenDeviceBean != null) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            mCurrentKey = 1003;
            baseHandler.sendEmptyMessage(mCurrentKey);
        } else {
            mCurrentKey = 1001;
            baseHandler.sendEmptyMessageDelayed(mCurrentKey, 4000);
        }
    }

    @Override
    public void getMiIotDeviceFailed(Object obj) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        if (obj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) (obj)).getResult_message();
        } else {
            mFailureReason = "获取小米服务器设备列表失败";
        }

        mCurrentKey = 1002;
        baseHandler.sendEmptyMessageDelayed(1002, 1000);
    }
}
