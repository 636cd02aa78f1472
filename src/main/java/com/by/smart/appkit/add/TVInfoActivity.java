/*
 * Screen for one TV or box entry of a house: it logs a TV account in or out from a scanned code,
 * links the matching remote device to this house device, and binds a scanned TV serial to it.
 * Every network callback posts a message to baseHandler on the main looper, with a handler_key
 * ordinal in msg.what, and the callback switch routes it to the next step, so each flow is a chain
 * of messages rather than nested calls. Scan results come back through onActivityResult, where
 * mScanType, set just before the scanner opens, picks the login, logout or serial branch. The
 * login sync and the version-2 bind poll are bounded by a countdown Timer; mIsTimeOut is shared by
 * that timer, stopTimer and onPause and makes the request methods return early, so
 * startCutDownTimer must run before a flow starts polling. The bind status cached in mBindStatus
 * decides whether the version-2 choice rescans or offers to unbind.
 */
package com.by.smart.appkit.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MiiotDeviceBean;
import com.by.smart.appkit.bean.TvPropBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.info.HwScanKitActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.BindTvPopup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;
import razerdp.widget.QuickPopup;

/**
 * describe 电视/盒子信息设置
 */
public class TVInfoActivity extends BYConfigModuleBaseActivity {
    private final static String TAG = "TVInfoActivity";

    private LinearLayout mLlLogin, mLlBindSn;
    private RelativeLayout mRlSyncTv;
    private TextView mTvSync;    //添加电视按钮
    private ImageView mIvSync;   //添加电视按钮icon

    /**
     * Values of mScanType: login and logout pick the account branches of onActivityResult and bind
     * picks the serial branch; in handleTimeOut only LOGIN_TYPE gets the sync failure message, and
     * any other type reports a bind failure when the status is below 1.
     */
    private static final int LOGIN_TYPE = 1, BIND_TYPE = 2, LOGOUT_TYPE = 3;

    /**
     * Read from preferences in initData, 0 when absent, and sent as project_id in every request.
     */
    private int project_id;
    /**
     * Id string of the house device from the passed bean; it defaults to "0" so that the
     * Integer.parseInt calls in the bind, unbind, upload and property requests get a number.
     */
    private String houseDeviceId;
    /**
     * Code scanned for account login or logout, sent as bar_code by loginTV and logOutTV.
     */
    private String barCode;
    /**
     * Which flow the next scan result belongs to; scanQRCode sets it before the scanner opens, and
     * the sync button resets it to login because handleTimeOut reads it to pick its message.
     */
    private int mScanType = LOGIN_TYPE;
    /**
     * Scanned TV serial code, checked by confirmBind and parsed by uploadSNToNetwork according to
     * mIsBindV1.
     */
    private String snBarCode;
    /**
     * Bean from the intent; its model decides which remote devices count as candidates and its ids
     * fill the save request.
     */
    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    /**
     * Candidates for the next save; because the fetch loop breaks on the first accepted device,
     * each successful fetch adds at most one. Set to null in onDestroy, which late fetch callbacks
     * check.
     */
    private List<MiiotDeviceBean.DataBean.MiiotDeviceListBean> mSynDeviceList;
    /**
     * Candidates the user cancelled in the selection dialog; their did values are skipped by every
     * later fetch while the screen lives.
     */
    private List<MiiotDeviceBean.DataBean.MiiotDeviceListBean> mDismissList;

    /**
     * Ticks left in the countdown; reset to 15 by startCutDownTimer and decremented on the timer
     * thread.
     */
    private int mSecondLeft = 15;
    private Timer mCutDownTimer;
    /**
     * Set by handleTimeOut and by stopTimer, and so also by onPause; cleared only by
     * startCutDownTimer. While true, getTvProperty and invokeMiIotDeviceList return without a
     * request, which ends both polling loops.
     */
    private boolean mIsTimeOut = false;
    /**
     * Index into mSynDeviceList of the candidate to save: 0 for a single candidate, or the tapped
     * row of the selection dialog.
     */
    private int selectedTVeIndex;
    private int mBindStatus = -1; //绑定状态 -1 未获取到绑定状态 0 未绑定 1 已绑定
    //绑定状态轮询
    private boolean mIsPollingBinding = false;
    private boolean mIsBindV1 = true; //是否为v1 默认为v1,会在下拉框选择后重新赋值
    /**
     * Door name extra from the intent, handed to BindTvPopup in confirmBind.
     */
    private String door_id;
    /**
     * Name of the linked house device found by the last isAlreadyInThisRoom match; syncAlert reads
     * it right after that call to label a row.
     */
    private String devicePreviousName;
    /**
     * The version choice popup; dismissed and cleared before a new one is built, and in onPause.
     */
    private QuickPopup popup;
    /**
     * True when the sync button started the countdown, false when the login row was tapped; it
     * only changes which message handleTimeOut shows.
     */
    private boolean mIsSyncClicked = false;

    /**
     * Prefixes accepted for a version-1 serial code. The first is nine characters long, the length
     * uploadSNToNetwork cuts from both prefixes.
     */
    private final static String LAUNCHER_FIRST_LOGO = "BySwVer1+";
    private final static String LAUNCHER_CH_LOGO = "BySwVerCh+";

    /**
     * Message codes for baseHandler: senders put ordinal() in msg.what and the callback maps it
     * back with values(), so both sides rely on the same constant order.
     */
    private enum handler_key {
        LOG_IN,
        LOG_IN_TV_SUCCESS,
        LOG_IN_TV_FAILED,
        GET_MI_IOT_DEVICE,
        GET_MI_IOT_DEVICE_SUCCESS,
        GET_MI_IOT_DEVICE_FAILED,
        SYNC_BY_SERVER,
        SYNC_BY_SERVER_SUCCESS,
        SYNC_BY_SERVER_FAILED,
        SCAN_SN,
        UPLOAD_SN_SUCCESS,
        UPLOAD_SN_FAILED,
        BIND_TV_SUCCESS,
        BIND_TV_FAILED,
        UNBIND_TV_SUCCESS,
        GET_TV_PROPERTY,
        UNBIND_TV_FAILED,
        GET_TV_PROPERTY_SUCCESS,
        GET_TV_PROPERTY_FAILED,
        SYNC_TV_LOGIN,
        TIME_OUT,
        MAX,
    }

    /**
     * Runs on the main looper and advances whichever flow sent the message. Both the fetch request
     * and a fetch failure refetch the device list, and a save failure only stops the countdown
     * because syncHouseDevice has already shown the error.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // values()[what] throws for a what outside the enum range, so messages sent here must
            // carry handler_key ordinals.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case LOG_IN:
                    loginTV();
                    break;
                case LOG_IN_TV_SUCCESS:
                    handleTVLoginResponse(String.valueOf(msg.obj));
                    break;
                case LOG_IN_TV_FAILED:
                    MyToastUtils.showToast("小米账号操作失败");
                    break;
                case GET_MI_IOT_DEVICE:
                case GET_MI_IOT_DEVICE_FAILED:
                    invokeMiIotDeviceList();
                    break;
                case GET_MI_IOT_DEVICE_SUCCESS:
                    sync2Server();
                    break;
                case SYNC_BY_SERVER:
                    sync2Server();
                    break;
                case SYNC_BY_SERVER_SUCCESS:
                    // A saved device ends the screen.
                    ProgressUtil.dismissProgressDialog();
                    MyToastUtils.showToast("小米账号操作成功！");
                    finish();
                    break;
                case SYNC_BY_SERVER_FAILED:
                    stopTimer();
                    break;
                case TIME_OUT:
                    handleTimeOut();
                    break;
                case SCAN_SN:
                    confirmBind();
                    break;
                case UPLOAD_SN_SUCCESS:
                    uploadSuccess();
                    break;
                case UPLOAD_SN_FAILED:
                    uploadFailed(msg.obj);
                    break;
                case BIND_TV_SUCCESS:
                    bindSuccess();
                    break;
                case BIND_TV_FAILED:
                    stopTimer();
                    ProgressUtil.dismissProgressDialog();
                    break;
                case UNBIND_TV_SUCCESS:
                    unbindSuccess();
                    break;
                case UNBIND_TV_FAILED:
                    unbindFailed();
                    break;
                case GET_TV_PROPERTY:
                    getTvProperty();
                    break;
                case GET_TV_PROPERTY_SUCCESS:
                    getPropertySuccess(msg.obj);
                    break;
                case GET_TV_PROPERTY_FAILED:
                    getPropertyFailed();
                    break;

                case SYNC_TV_LOGIN:
                    // Arrives one second after the sync button highlighted itself and restores its
                    // normal text color and icon.
                    mTvSync.setTextColor(ContextCompat.getColor(TVInfoActivity.this, R.color.sync_tv_login));
                    mIvSync.setImageResource(R.drawable.icn_syn);
                    break;
                default:
                    return false;
            }
            return true;
        }
    };
    /**
     * Main-looper handler, so network callbacks, the timer thread and delayed retries all reach
     * the UI on the main thread, in order.
     */
    private Handler baseHandler = new Handler(Looper.getMainLooper(), callback);

    /**
     * Result of bindTv: records the TV as bound and ends the countdown.
     */
    private void bindSuccess() {
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.showToast("电视绑定成功");
        mBindStatus = 1;
        stopTimer();
    }

    /**
     * Posts this house device with status 0 to the serial status endpoint; only success or failure
     * reaches the handler, and the response body is not read.
     */
    private void bindTv() {
        ByLog.d(TAG, "bindTv");
        ProgressUtil.showProgressDialog(this, "绑定中...");

        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("device_id", Integer.parseInt(houseDeviceId));
        map.put("status", 0);
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest(
                        "https://api.example/smartservice/mobile/project/tvsn/status",
                        new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "bindTv onSuccess");
                        Message m = new Message();
                        m.what = handler_key.BIND_TV_SUCCESS.ordinal();
                        baseHandler.sendMessage(m);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "bindTv onFailure");
                        baseHandler.sendEmptyMessage(handler_key.BIND_TV_FAILED.ordinal());
                    }
                }));
    }

    /**
     * Bottom sheet for choosing the TV version. The choice is stored in mIsBindV1 before the scan,
     * because confirmBind and uploadSNToNetwork read it when the scan returns.
     */
    private void chooseTvVersionPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        // Show and dismiss animations slide from the bottom; tapping outside dismisses without
        // making a choice.
        popup = QuickPopupBuilder.with(this).contentView(R.layout.version_tv_popup).config(new QuickPopupConfig()
                .gravity(Gravity.BOTTOM).withShowAnimation(AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow()).withDismissAnimation(AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss())
                .withClick(R.id.tv_version_1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        mIsBindV1 = true;
                        scanQRCode(BIND_TYPE);
                    }
                }).withClick(R.id.tv_version_2, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                        mIsBindV1 = false;

                        // Only the V2 path checks the bind status. -1 (unknown) and 0 both allow a
                        // new scan, while V1 always rescans. A bound TV is offered its unbinding.
                        if (mBindStatus < 1) {
                            scanQRCode(BIND_TYPE);
                        } else {
                            ByLog.d(TAG,"chooseTvVersionPopup already bind");
                            alertTwoButtonPopup(TVInfoActivity.this, "电视已绑定", "是否解绑电视？", "解绑", "取消", new ByOnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Unbinding goes through the server and resets mBindStatus to
                                    // 0 on success, so the next version-2 choice rescans.
                                    unbindTv();
                                }
                            });
                        }
                    }
                }).withClick(R.id.tv_version_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.dismiss();
                    }
                }).outSideDismiss(true)).show();
    }

    /**
     * Checks the scanned serial against the chosen version before asking for confirmation: a
     * version-1 code must start with one of the two prefixes, and a version-2 code must not
     * contain http, so a scanned link is rejected. Example: a version-1 scan of "BySwVer1+ABC"
     * passes, while "ABC" alone shows the illegal-code toast and stops here.
     */
    private void confirmBind() {
        if (mIsBindV1) {
            if (!snBarCode.startsWith(LAUNCHER_FIRST_LOGO) && !snBarCode.startsWith(LAUNCHER_CH_LOGO)) {
                MyToastUtils.showCustomToast("非法SN！请扫码电视施工二维码界面", 3, 1);
                return;
            }
        } else {
            if (snBarCode.contains("http")) {
                MyToastUtils.showCustomToast("非法SN！请扫码电视施工二维码界面", 3, 1);
                return;
            }
        }

        // Only OK in the popup uploads the serial; cancel just logs. Exceptions while building or
        // showing the popup are caught, and the screen stays as it was.
        try {
            BindTvPopup bindTvPopup = new BindTvPopup(this, door_id);
            bindTvPopup.setButtonListener(new BindTvPopup.ButtonListener() {
                @Override
                public void onClick(boolean isOK) {
                    if (isOK) {
                        uploadSNToNetwork();
                    } else {
                        ByLog.d(TAG, "confirmBind cancel");
                    }
                }
            });
            bindTvPopup.showPopupWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed property request marks the status unknown and schedules no further poll, so during
     * version-2 polling the countdown then runs out and handleTimeOut reports the bind failure.
     */
    private void getPropertyFailed() {
        ProgressUtil.dismissProgressDialog();
        mBindStatus = -1;
    }

    /**
     * Handles both the first status load and version-2 polling. Outside polling the loading dialog
     * closes at once. During polling it stays open until the status reaches 1 or more, which stops
     * the countdown; a lower status asks again after 3 seconds. Missing data sets the status
     * unknown and schedules nothing more.
     */
    private void getPropertySuccess(Object responseObj) {
        if (!mIsPollingBinding) {
            ProgressUtil.dismissProgressDialog();
        }
        try {
            // The cast relies on getTvProperty passing TvPropBean.class to its response handle; a
            // failed cast or null data is caught and closes the dialog.
            TvPropBean tvPropBean = (TvPropBean) responseObj;
            if (null != tvPropBean.getData()) {
                mBindStatus = tvPropBean.getData().getStatus();
                ByLog.d(TAG, "getTvProperty mBindStatus:" + mBindStatus);
                if (mBindStatus >= 1) {
                    if (mIsPollingBinding) {
                        ProgressUtil.dismissProgressDialog();
                        stopTimer();
                        MyToastUtils.showCustomToast("绑定完成", 1, 1);
                    }
                } else {
                    if (mIsPollingBinding) {
                        baseHandler.sendEmptyMessageDelayed(handler_key.GET_TV_PROPERTY.ordinal(), 3000L);
                    }
                }
            } else {
                mBindStatus = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ProgressUtil.dismissProgressDialog();
        }
    }

    /**
     * Requests this device's properties, including its bind status, and returns the parsed
     * TvPropBean as GET_TV_PROPERTY_SUCCESS. The early return after a timeout or stopTimer is what
     * ends the 3-second polling chain.
     */
    private void getTvProperty() {
        ByLog.d(TAG, "getTvProperty");
        if (mIsTimeOut) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("device_id", Integer.parseInt(houseDeviceId));
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest(
                        "https://api.example/smartservice/mobile/project/device/property",
                        new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getTvProperty onSuccess");
                        Message m = new Message();
                        m.obj = responseObj;
                        m.what = handler_key.GET_TV_PROPERTY_SUCCESS.ordinal();
                        baseHandler.sendMessage(m);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getTvProperty onFailure");
                        baseHandler.sendEmptyMessage(handler_key.GET_TV_PROPERTY_FAILED.ordinal());
                    }
                },
                        TvPropBean.class));
    }

    /**
     * Picks the toast text from the failure object: a server result's message, an
     * OkHttpException's message, or the default for any other type or for null.
     */
    private void handleFailureEvent(Object reasonObj) {
        String errMsg = "操作失败";
        if (reasonObj instanceof HttpStrResult) {
            errMsg = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            errMsg = ((OkHttpException) reasonObj).getMsg();
        }

        MyToastUtils.showToast(errMsg);
    }

    /**
     * 处理响应
     *
     * @param response
     */
    private void handleTVLoginResponse(String response) {
        // A response containing the expired-code phrase counts as a failed login; every other
        // response is treated as success and starts the device sync.
        if (response.contains("二维码已过期")) {
            MyToastUtils.showCustomToast("登录失败，二维码已过期", 3, 1);
        } else {
            MyToastUtils.showToast("小米账号操作成功");
            // startCutDownTimer must run before the fetch because it clears mIsTimeOut, which
            // onPause set while the scanner was open; in the other order the fetch would return at
            // once.
            ProgressUtil.showProgressDialog(this, "小米账号同步中...");
            startCutDownTimer();
            invokeMiIotDeviceList();
        }
    }

    /**
     * Runs when the countdown reaches zero. Removing every pending message also cancels queued
     * retries, such as the 3-second refetch or property poll, so no loop resumes after the
     * timeout.
     */
    private void handleTimeOut() {
        mIsTimeOut = true;
        ProgressUtil.dismissProgressDialog();

        // Login flows report a sync failure, worded by whether the sync button or the login row
        // started it; other flows report a bind failure only when no bound status was seen.
        if (mScanType == LOGIN_TYPE) {
            if (mIsSyncClicked) {
                MyToastUtils.showCustomToast("同步失败,请重试！",3,1);
            } else {
                noIDAlert(this, "同步小米账号信息失败，请一分钟后点击底部同步按钮！", "知道了", null);
            }
        } else if (mBindStatus < 1) {
            MyToastUtils.showToast("电视绑定失败");
        }
        baseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Needs the HouseDeviceBean parcelable in the intent extras. The property request is sent
     * before the dialog is shown, but its result is handled through a main-looper message that can
     * only run after onCreate returns, so the dialog exists when it is dismissed.
     */
    private void initData() {
        project_id = spf.getInt("ProjectId", 0);

        Intent intent = getIntent();
        door_id = intent.getStringExtra("door_name");
        Bundle bundle = intent.getExtras();
        houseDeviceTypeListBean = bundle.getParcelable("HouseDeviceBean");
        houseDeviceId = houseDeviceTypeListBean.getHousedevice_id();
        if (houseDeviceId == null || TextUtils.isEmpty(houseDeviceId)) {
            houseDeviceId = "0";
        }

        mSynDeviceList = new ArrayList<>();
        mDismissList = new ArrayList<>();

        //控制器id为0时则从sp中获取
        if (BYSmartDeploy.gControlUnitId == 0) {
            BYSmartDeploy.gControlUnitId = spf.getInt("ControlUnitId", 0);
            ByLog.e(TAG, "initData BYSmartDeploy.gControlUnitId:" + BYSmartDeploy.gControlUnitId);
        }

        getTvProperty();
        ProgressUtil.showProgressDialog(this, "加载中...");
    }

    /**
     * Wires the three rows: account login or logout, serial binding, and sync.
     */
    private void initEvent() {
        mLlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSyncClicked = false;
                showLogTypeAlert();
            }
        });

        mLlBindSn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG,"mLlBindSn mBindStatus:"+mBindStatus);
                chooseTvVersionPopup();
            }
        });

        mRlSyncTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sync button skips the scan and fetches straight away under a new countdown;
                // it sets LOGIN_TYPE so that a timeout reports a sync failure.
                mIsSyncClicked = true;
                mScanType = LOGIN_TYPE;
                mTvSync.setTextColor(ContextCompat.getColor(TVInfoActivity.this, R.color.sync_tv_login_hl));
                mIvSync.setImageResource(R.drawable.icn_syn_hl);

                ProgressUtil.showProgressDialog(TVInfoActivity.this, "小米账号同步中");
                startCutDownTimer();
                invokeMiIotDeviceList();
                // Restores the button look after one second through SYNC_TV_LOGIN.
                baseHandler.sendEmptyMessageDelayed(handler_key.SYNC_TV_LOGIN.ordinal(),1000);
            }
        });
    }

    private void initView() {
        mLlLogin = findViewById(R.id.ll_tv_login);
        mLlBindSn = findViewById(R.id.ll_sn_bind);
        mRlSyncTv = findViewById(R.id.rl_tv_sync);
        mTvSync = findViewById(R.id.tv_login_sync);
        mIvSync = findViewById(R.id.iv_tv_sync);
    }

    /**
     * 获取小米远程主机上的设备
     */
    private void invokeMiIotDeviceList() {
        // Each fetch is one step of a retry loop: no candidate reschedules a fetch after 3 seconds
        // and a failure after 0.5 seconds. The loop ends when a candidate is found, or when a
        // timeout or stopTimer sets mIsTimeOut and this check returns.
        if (mIsTimeOut) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("control_unit", BYSmartDeploy.gControlUnitId);
        map.put("house_id", BYSmartDeploy.gHouseId);

        CommonOkHttpClient.post(
                CommonRequest.createPostRequest(
                        "https://api.example/smartservice/mobile/housedevice/gethousemiiotdevices",
                        new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
                        // Both lists are nulled in onDestroy, so a response arriving after the
                        // screen is gone is dropped.
                        if (mSynDeviceList == null || mDismissList == null) {
                            return;
                        }
                        MiiotDeviceBean miiotDeviceBean = (MiiotDeviceBean) responseObj;
                        List<MiiotDeviceBean.DataBean.MiiotDeviceListBean> list = miiotDeviceBean.getData().getMiiot_device_list();

                        //处理同步数据：1、网络数据筛选（将已经存在本房间的设备过滤掉），2、本地已删除数据（将本地删除的设备过滤掉）
                        if (list != null && list.size() > 0){
                            int len = list.size();
                            ByLog.d(TAG, "invokeMiIotDeviceList list.size()="+len);

                            // Candidates are rebuilt on every non-empty response.
                            mSynDeviceList.clear();
                            // When the house device's model equals this pattern string, any remote
                            // model containing the TV prefix is accepted; otherwise the model must
                            // match exactly. Either way a device already linked in the house or
                            // cancelled earlier is skipped, and the first accepted one ends the
                            // loop.
                            boolean isCommonType = houseDeviceTypeListBean.getModel().equals("xiaomi.tv.*");
                            for (MiiotDeviceBean.DataBean.MiiotDeviceListBean miiotDeviceListBean : list) {
                                String model = miiotDeviceListBean.getModel();
                                if (isCommonType){
                                    if (model.contains("xiaomi.tv")){
                                        ByLog.i(TAG, "invokeMiIotDeviceList isCommonType");
                                        if (!isAlreadyInThisRoom(miiotDeviceListBean) && !isExistsInDismissList(miiotDeviceListBean)) {
                                            mSynDeviceList.add(miiotDeviceListBean); //不同型号的列表源
                                            break;
                                        }
                                    }
                                } else {
                                    if (houseDeviceTypeListBean.getModel().equals(model)){
                                        ByLog.i(TAG, "invokeMiIotDeviceList normal type");
                                        if (!isAlreadyInThisRoom(miiotDeviceListBean) && !isExistsInDismissList(miiotDeviceListBean)) {
                                            mSynDeviceList.add(miiotDeviceListBean); //不同型号的列表源
                                            break;
                                        }
                                    }

                                }

                            }
                        }

                        if (mSynDeviceList.size()> 0){
                            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
                            baseHandler.sendEmptyMessage(handler_key.GET_MI_IOT_DEVICE_SUCCESS.ordinal());
                        } else {
                            baseHandler.sendEmptyMessageDelayed(handler_key.GET_MI_IOT_DEVICE.ordinal(), 3000L);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
                        baseHandler.sendEmptyMessageDelayed(handler_key.GET_MI_IOT_DEVICE_FAILED.ordinal(), 500L);
                    }
                },
                        MiiotDeviceBean.class));
    }

    /**
     * Searches the global map of house devices for one whose real id equals the remote device's
     * real_did. A match also stores that device's name in devicePreviousName, a side effect
     * syncAlert depends on.
     */
    private boolean isAlreadyInThisRoom(MiiotDeviceBean.DataBean.MiiotDeviceListBean bean) {
        boolean res = false;
        for (Map.Entry<String, LocalHouseDeviceTypeBean> entry : BYSmartDeploy.gHDTLMap.entrySet()) {
            if (entry.getValue().getReal_id().equals(bean.getReal_did())) {
                res = true;
                devicePreviousName = entry.getValue().getDevice_name();
                ByLog.d(TAG, "isAlreadyInThisRoom find the DId is already uploaded to our server!");
                break;
            }
        }
        return res;
    }

    /**
     * Matches by did against the candidates cancelled earlier; an empty list returns false without
     * looping.
     */
    private boolean isExistsInDismissList(MiiotDeviceBean.DataBean.MiiotDeviceListBean bean) {
        boolean res = false;

        int len = mDismissList.size();
        if (len > 0){
            for (int i=0; i<len; i++) {  //同步过不再同步
                MiiotDeviceBean.DataBean.MiiotDeviceListBean dataBean = mDismissList.get(i);
                String did = dataBean.getDid();
                if (bean.getDid().equals(did)){
                    res = true;
                    break;
                }
            }
        }

        ByLog.d(TAG, "isExistsInDismissList res:"+res);
        return res;
    }

    /**
     * Logs the TV account out with the scanned code. It posts to the same endpoint as loginTV,
     * without the model field, and handles the reply here rather than through the handler:
     * response data containing the expired-code phrase is a failure, anything else a success.
     */
    private void logOutTV() {
        ProgressUtil.showProgressDialog(this, "退出中");
        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("bar_code", barCode);

        CommonOkHttpClient.post(
                CommonRequest.createPostRequest(
                        "https://api.example/smartservice/mobile/housedevice/tvxiaomiaccountlogin",
                        new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "logOutTV onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        // The cast relies on HttpStrResult.class being passed to the handle below.
                        String response = (String) ((HttpStrResult) responseObj).getData();
                        if (response.contains("二维码已过期")) {
                            MyToastUtils.showCustomToast("退出失败,二维码过期", 2, 1, 0);
                        } else {
                            MyToastUtils.showCustomToast("退出成功", 1, 1, 0);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("退出失败", 2, 1, 0);
                    }
                },
                        HttpStrResult.class));
    }

    /**
     * Posts the scanned login code; the raw response object goes to the handler as
     * LOG_IN_TV_SUCCESS, and handleTVLoginResponse reads it as text.
     */
    private void loginTV() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("bar_code", barCode);

        // Only this one projector model adds a model field to the request.
        if (houseDeviceTypeListBean.getModel().equals("fengmi.projector.m135fp")) {
            map.put("model", "fengmi.projector.m135fp");
        }

        CommonOkHttpClient.post(
                CommonRequest.createPostRequest(
                        "https://api.example/smartservice/mobile/housedevice/tvxiaomiaccountlogin",
                        new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "loginTV onSuccess");
                        Message m = new Message();
                        m.what = handler_key.LOG_IN_TV_SUCCESS.ordinal();
                        m.obj = responseObj;
                        baseHandler.sendMessage(m);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "loginTV onFailure");
                        baseHandler.sendEmptyMessage(handler_key.LOG_IN_TV_FAILED.ordinal());
                    }
                }));
    }

    /**
     * Stores the flow type, then starts the scanner with request code 301, which onActivityResult
     * matches; the type is the only thing that tells the results apart, so it must be set first.
     */
    private void scanQRCode(int type) {
        mScanType = type;
        Intent intent;
        intent = new Intent(this, HwScanKitActivity.class);
        startActivityForResult(intent, 301);
    }

    /**
     * Row 0 scans for login; any other row, here only row 1, scans for logout.
     */
    private void showLogTypeAlert() {
        ByLog.d(TAG, "showLogTypeAlert");
        AlertDialog.Builder builder = new AlertDialog.Builder(TVInfoActivity.this);
        builder.setTitle("请选择电视操作:");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        arrayAdapter.add("登录");
        arrayAdapter.add("退出");

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ByLog.d(TAG, "showLogTypeAlert choose item (which):" + which);
                if (which == 0) {
                    scanQRCode(LOGIN_TYPE);
                } else {
                    scanQRCode(LOGOUT_TYPE);
                }
            }
        });

        builder.show();
    }

    /**
     * Besides cancelling the timer, sets mIsTimeOut, so it also stops the device-fetch and
     * property-poll loops. It sends no TIME_OUT, so no timeout message is shown.
     */
    private void stopTimer() {
        mIsTimeOut = true;
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
    }

    /**
     * 同步设备到服务器，多个设备时弹窗选择
     */
    private void sync2Server() {
        // One candidate is saved without asking; zero or several open the selection dialog.
        ByLog.d(TAG, "sync2Server");

        if (1 == mSynDeviceList.size()) {  //数组长度为1
            selectedTVeIndex = 0;
            syncHouseDevice(mSynDeviceList.get(selectedTVeIndex));
        } else {
            syncAlert();
        }
    }

    /**
     * Lists each candidate as matched, under the name of the house device it already maps to, or
     * as unmatched, under its remote name. Tapping a row asks for confirmation before saving.
     * Cancel moves all candidates to mDismissList and fetches again, so they are not offered
     * again.
     */
    private void syncAlert() {
        ByLog.d(TAG, "syncAlert");

        AlertDialog.Builder builder = new AlertDialog.Builder(TVInfoActivity.this);
        builder.setTitle("选择需要添加的设备:");

        //判断之前是否已经添加过，并将选项进行修改
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        int len = mSynDeviceList.size();
        ByLog.d(TAG, "syncAlert mSynDeviceList len" + len);

        String content;
        for (int i = 0; i < len; i++) {
            MiiotDeviceBean.DataBean.MiiotDeviceListBean bean = mSynDeviceList.get(i);
            if (isAlreadyInThisRoom(bean)) {   //在该房间可以找到
                content = devicePreviousName + "\r 已匹配";
            } else {    //在该房间找不到
                content = bean.getName() + "\r 未匹配";
            }
            ByLog.d(TAG, "syncAlert index " + i + " content: " + content);
            arrayAdapter.add(content);
        }
        ByLog.d(TAG, "syncAlert arrayAdapter len" + arrayAdapter.getCount());

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mDismissList.addAll(mSynDeviceList);
                mSynDeviceList.clear();

                baseHandler.sendEmptyMessage(handler_key.GET_MI_IOT_DEVICE.ordinal());
            }
        });

        ByLog.d(TAG, "arrayAdapter count:" + arrayAdapter.getCount());
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // Kept in a field because the confirmation button reads it after this listener has
                // returned.
                selectedTVeIndex = which;
                ByLog.d(TAG, "arrayAdapter choose item getItem(which):" + which);

                AlertDialog.Builder builderInner = new AlertDialog.Builder(TVInfoActivity.this);
                builderInner.setMessage(strName);
                builderInner.setTitle("请选择需要添加的设备");
                builderInner.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        syncHouseDevice(mSynDeviceList.get(selectedTVeIndex));
                    }
                });
                builderInner.show();
            }
        });
        builder.show();
    }

    /**
     * 将设备保存到服务器
     */
    private void syncHouseDevice(MiiotDeviceBean.DataBean.MiiotDeviceListBean bean) {
        // Saves the chosen remote device as this house device: the type and layout ids come from
        // the passed bean, the identifiers from the remote device. The id strings must be numeric,
        // or Integer.parseInt throws before any request is sent. Success finishes the screen
        // through the handler; failure shows the error and stops the countdown.
        ByLog.d(TAG, "syncHouseDevice");

        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("control_unit_id", BYSmartDeploy.gControlUnitId);
        map.put("house_id", BYSmartDeploy.gHouseId);

        map.put("device_type_id", Integer.parseInt(houseDeviceTypeListBean.getDevicetype_id()));
        map.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        map.put("did", bean.getDid());
        map.put("device_name", houseDeviceTypeListBean.getDevice_name());
        map.put("type_def", bean.getType());
        map.put("model", bean.getModel());
        map.put("real_id", bean.getReal_did());
        map.put("house_type_id", Integer.parseInt(houseDeviceTypeListBean.getHousetype_id()));
        map.put("room_name", houseDeviceTypeListBean.getRoom_name());
        map.put("mac_addr", "");

        Gson gson = new Gson();
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest(
                        "https://api.example/smartservice/mobile/housedevice/save",
                        gson.toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "syncHouseDevice onSuccess");
                        baseHandler.sendEmptyMessage(handler_key.SYNC_BY_SERVER_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "syncHouseDevice onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent(reasonObj);
                        baseHandler.sendEmptyMessage(handler_key.SYNC_BY_SERVER_FAILED.ordinal());
                    }
                }));
    }

    /**
     * Only closes the dialog and tells the user; mBindStatus keeps its bound value.
     */
    private void unbindFailed() {
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.showToast("解绑失败");
    }

    private void unbindSuccess() {
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.showToast("解绑成功");
        // Recorded as unbound, so a later version-2 choice rescans instead of offering to unbind.
        mBindStatus = 0;
    }

    /**
     * Deletes this house device's serial binding on the server; the result comes back as
     * UNBIND_TV_SUCCESS or UNBIND_TV_FAILED.
     */
    private void unbindTv() {
        ByLog.d(TAG, "unbindTv");
        ProgressUtil.showProgressDialog(this, "解绑中...");

        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("device_id", Integer.parseInt(houseDeviceId));
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest(
                        "https://api.example/smartservice/mobile/project/tvsn/del",
                        new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "unbindTv onSuccess");
                        Message m = new Message();
                        m.what = handler_key.UNBIND_TV_SUCCESS.ordinal();
                        baseHandler.sendMessage(m);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "unbindTv onFailure");
                        baseHandler.sendEmptyMessage(handler_key.UNBIND_TV_FAILED.ordinal());
                    }
                }));
    }

    /**
     * Shows the server's message only for result codes 413 and 414; every other failure, including
     * objects that are not results, shows the generic upload error.
     */
    private void uploadFailed(Object responseObj) {
        ProgressUtil.dismissProgressDialog();

        String errMsg = "上传电视SN失败";
        if (responseObj instanceof HttpStrResult) {
            HttpStrResult result = (HttpStrResult) responseObj;
            String code = result.getResult_code();
            if (code.equals("413") || code.equals("414")) {
                errMsg = result.getResult_message();
            }
        }
        MyToastUtils.showToast(errMsg);
    }

    /**
     * Builds the serial fields from snBarCode according to the version, then posts them; the
     * result comes back as UPLOAD_SN_SUCCESS, or as UPLOAD_SN_FAILED carrying the failure object.
     */
    private void uploadSNToNetwork() {
        ByLog.d(TAG, "uploadSNToNetwork");
        ProgressUtil.showProgressDialog(this, "上传中...");

        HashMap<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("device_id", Integer.parseInt(houseDeviceId));

        if (mIsBindV1) {
            if (snBarCode.startsWith(LAUNCHER_FIRST_LOGO)) { //正式电视logo
                // Both prefixes are cut at nine characters. Example: "BySwVer1+ABC" becomes "ABC".
                String uploadUidTv = snBarCode.substring(9);
                ByLog.i(TAG, "uploadSNToNetwork uploadUidTv:" + uploadUidTv);
                map.put("tvsn", uploadUidTv);//正式电视二维码
                map.put("tvbrand", "");
            } else {
                ByLog.i(TAG, "uploadSNToNetwork changhong snBarCode:" + snBarCode);
                // The second prefix is ten characters long, so cutting nine leaves its trailing
                // plus: "BySwVerCh+XYZ" gives "+XYZ", and the check below strips it to "XYZ".
                String uploadUidTv = snBarCode.substring(9);
                if (uploadUidTv.startsWith("+")) {
                    uploadUidTv = uploadUidTv.substring(1);
                }
                ByLog.i(TAG, "uploadSNToNetwork changhong uploadUidTv:" + uploadUidTv);
                map.put("tvsn", uploadUidTv);//长虹电视
                map.put("tvbrand", "长虹电视");
            }
        } else {
            // A version-2 code is split on &&: "AB12&&11:22:33" gives serial AB12 and mac
            // 11:22:33. A code without the separator is sent whole as the serial with a blank mac,
            // and any parts after the second are ignored.
            String[] parts = snBarCode.split("&&");

            if (parts.length == 1) {
                map.put("tvsn", snBarCode);
                map.put("tvmac", "");
            } else {
                String uidTv = parts[0];//电视UID
                String macTv = parts[1];//电视MAC
                map.put("tvsn", uidTv);
                map.put("tvmac", macTv);
            }
        }

        CommonOkHttpClient.post(
                CommonRequest.createPostRequest(
                        "https://api.example/smartservice/mobile/project/tvsn/save",
                        new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "uploadSNToNetwork onSuccess");
                        Message m = new Message();
                        m.what = handler_key.UPLOAD_SN_SUCCESS.ordinal();
                        baseHandler.sendMessage(m);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "uploadSNToNetwork onFailure");
                        Message m = new Message();
                        m.obj = reasonObj;
                        m.what = handler_key.UPLOAD_SN_FAILED.ordinal();
                        baseHandler.sendMessage(m);
                    }
                }));
    }

    /**
     * Version 1 is done once the serial is uploaded. Version 2 then polls the bind status every 3
     * seconds under a fresh countdown; startCutDownTimer comes first because onPause set
     * mIsTimeOut while the scanner was open.
     */
    private void uploadSuccess() {
        if (mIsBindV1) {
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showToast("上传成功");
        } else {
            mIsPollingBinding = true;
            ProgressUtil.showProgressDialog(this, "绑定中...");
            startCutDownTimer();
            getTvProperty();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ByLog.d(TAG, "onActivityResult requestCode: " + requestCode);
        // 301 is the scanner request from scanQRCode. mScanType picks which field receives the
        // scanned text and what runs next: login and serial go through the handler, and logout
        // runs directly.
        if (requestCode == 301) {
            if (resultCode == RESULT_OK) {
                if (mScanType == LOGIN_TYPE) {
                    barCode = data.getStringExtra("SCAN_SUCCESS");
                    ByLog.d(TAG, "tv login barcode: " + barCode);
                    baseHandler.sendEmptyMessage(handler_key.LOG_IN.ordinal());
                } else if (mScanType == LOGOUT_TYPE) {
                    barCode = data.getStringExtra("SCAN_SUCCESS");
                    ByLog.d(TAG, "tv logout barcode: " + barCode);
                    logOutTV();
                } else {
                    snBarCode = data.getStringExtra("SCAN_SUCCESS");
                    ByLog.d(TAG, "snBarCode: " + snBarCode);
                    baseHandler.sendEmptyMessage(handler_key.SCAN_SN.ordinal());
                }
            } else {
                // A cancelled scan is passed to the base class and starts nothing.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 302) {
            if (resultCode == RESULT_OK) {
                barCode = data.getStringExtra("SCAN_SUCCESS");
                ByLog.d(TAG, "test zar barcode: " + barCode);
            }
        } else if (requestCode == 304){
            if (resultCode == RESULT_OK){
                barCode = data.getStringExtra("SCAN_SUCCESS");
                ByLog.d(TAG, "test zar barcode: " + barCode);
                MyToastUtils.showSuccessToast(barCode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvent, which sets listeners on those views; initData starts
        // the first status request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvinfo);
        setActionBar(true, true, "电视/盒子信息");
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued retries and polls so none runs against a destroyed screen; the lists are
        // nulled so that late fetch callbacks return.
        baseHandler.removeCallbacksAndMessages(null);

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
        super.onPause();
        // Pausing, which also happens while the scanner is open, stops the countdown and sets
        // mIsTimeOut, so any running fetch or poll loop stops; the login and version-2 flows call
        // startCutDownTimer again before their next request.
        stopTimer();

        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any progress dialog and toast so neither outlives the visible screen.
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.cancelToast();
    }

    /**
     * Starts a fresh countdown and clears mIsTimeOut so the request methods work again. The task
     * first runs after 100 ms and then every second, so from 15 the count reaches 0 on the
     * fifteenth run, about 14.1 seconds in, and posts TIME_OUT to the main looper.
     */
    public void startCutDownTimer() {
        ByLog.d(TAG, "startCutDownTimer");
        //同步计时器
        mSecondLeft = 15;
        mIsTimeOut = false;

        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
        }
        // The local reference lets the task cancel its own Timer even after mCutDownTimer has been
        // replaced or cleared.
        final Timer timer = new Timer();
        mCutDownTimer = timer;
        timer.schedule(new TimerTask() {
            public void run() {
                mSecondLeft--;
                if (mSecondLeft <= 0) {
                    timer.cancel();
                    baseHandler.sendEmptyMessage(handler_key.TIME_OUT.ordinal());
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }
}
