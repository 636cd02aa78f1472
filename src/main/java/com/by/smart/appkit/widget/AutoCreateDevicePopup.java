/*
 * Runs a one-device-at-a-time, message-driven pipeline in a bottom popup: each device is joined to
 * its parent gateway, its resulting id is looked up in the house device list (falling back to the
 * full list), and the record is saved to the server, while an adapter shows a status per row.
 * setData seeds the statuses and posts the first START_RCU_JOIN. Each step that makes an HTTP
 * request has its listener post a handler message, and onHandleMessage dispatches that message to
 * the next step. The steps share mCurrentIndex, mCreatedRealDid, mCreateDid and mTryTimes. After
 * the first pass, a second pass visits the indices the adapter's getNextIndex returns, and
 * finishCreate then either dismisses the popup or leaves a summary on screen. An OkHttpException
 * in any failure handler stops the chain, reports false and dismisses.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.AutoCreateDeviceAdapter;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.MiiotDeviceBean;
import com.by.smart.appkit.bean.SnapDeviceConstitBean;
import com.by.smart.appkit.bean.StartRcuJoinBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class AutoCreateDevicePopup extends BasePopupWindow {
    static final String TAG = "AutoCreateDevicePopup";

    /**
     * The caller's list itself is stored, not a copy; mCurrentIndex indexes into it and every step
     * reads the current device from it.
     */
    private List<LocalHouseDeviceTypeBean> mDeviceList;
    /**
     * Holds one Integer per device, in the same order as mDeviceList, and is handed to the adapter
     * together with it; it starts at 0 except the first entry.
     */
    private List<Integer> mStatusList;
    private AutoCreateDeviceAdapter mAdapter;
    private OnResultListener mResultListener;

    private ImageView mIvClose;
    private TextView mTvProgress;
    private RecyclerView mRecyclerView;

    /**
     * Once true, onHandleMessage ignores every later message, so delayed messages and in-flight
     * responses do nothing. It is set on a network error, on full success and on a confirmed
     * close, and nothing here sets it back to false.
     */
    private boolean mIsStop = false;
    private int mProjectId;
    private int mCurrentIndex;
    /**
     * Counts down across the house-list and full-list lookups for one device and is reset to 3
     * whenever the join step yields a did.
     */
    private int mTryTimes = 3;
    /**
     * Did returned by the join step; the lookups match it against real_did in the house list and
     * against did in the full list, and save sends it as real_id.
     */
    private String mCreatedRealDid = "";
    /**
     * Did of the matched list entry; save prefers it over mCreatedRealDid for the "did" field.
     */
    private String mCreateDid = "";
    /**
     * Set only when finishCreate ends with failures; it switches the close button from the
     * confirmation dialog to an immediate report and dismiss.
     */
    private boolean mIsAutoFinish = false;
    /**
     * True once the first pass has reached the last index without every device succeeding; it
     * changes how handleNextStep picks the next index and ends the run at the last index.
     */
    private boolean mIsRetry = false;

    private Gson mGson = new Gson();

    /**
     * The layout must be inflated before initData looks up its views, and initData must run before
     * setData, which uses mAdapter and mTvProgress.
     */
    public AutoCreateDevicePopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.auto_create_device_popup));
        initData(context);
    }

    private void initData(Context context) {
        mIvClose = findViewById(R.id.iv_close_popup);
        mTvProgress = findViewById(R.id.tv_create_progress);
        mRecyclerView = findViewById(R.id.rv_auto_create);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new AutoCreateDeviceAdapter(context);
        mRecyclerView.setAdapter(mAdapter);

        // Outside touches are set not to dismiss the popup, which leaves the close button handler
        // below as the handled way out.
        setOutSideTouchable(false);
        setOutSideDismiss(false);
        setFitSize(true);

        initEvent();
    }

    private void initEvent() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mIvClose onClick mIsAutoFinish:" + mIsAutoFinish);
                // After finishCreate has left a summary, nothing is running, so closing just
                // reports the adapter's result; while the run is active, closing needs
                // confirmation because it aborts the remaining devices.
                if (mIsAutoFinish) {
                    if (mResultListener != null) {
                        mResultListener.onComplete(mAdapter.isAllSuccess());
                    }
                    dismiss(true);
                } else {
                    handleAlert();
                }
            }
        });
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();
    }

    public void setResultListener(OnResultListener listener) {
        mResultListener = listener;
    }

    /**
     * An empty list makes mStatusList.set(0, 3) throw IndexOutOfBoundsException, so callers must
     * pass at least one device. Calling this again reuses the same status list instance.
     */
    public void setData(@NonNull List<LocalHouseDeviceTypeBean> list, int projectId) {
        mDeviceList = list;
        mProjectId = projectId;
        if (mStatusList == null) {
            mStatusList = new ArrayList<>();
        } else {
            mStatusList.clear();
        }
        for (int i = 0; i < mDeviceList.size(); i++) {
            mStatusList.add(0);
        }
        // The first device gets status 3, the same value handleNextStep gives each device just
        // before its join is started.
        mStatusList.set(0, 3);

        mAdapter.setData(mDeviceList, mStatusList);
        updateProgressInfo();

        mCurrentIndex = 0;
        // The first step is queued with a 500 ms delay rather than called directly; from here on,
        // every step is started by a handler message.
        baseHandler.sendEmptyMessageDelayed(handler_key.START_RCU_JOIN.ordinal(), 500);
    }

    /**
     * Fills the popup_create_progress format with the adapter's getResultStatus count and the
     * total; for example, 3 and 10 are passed as the two arguments for a ten-device list.
     */
    private void updateProgressInfo() {
        int adapterCount = mAdapter.getResultStatus();
        ByLog.d(TAG, "updateProgressInfo adapterCount:" + adapterCount);
        String progressMsg = String.format(getContext().getString(R.string.popup_create_progress),
                adapterCount, mStatusList.size());
        mTvProgress.setText(progressMsg);
    }

    /**
     * Ordinals serve as Message.what, and onHandleMessage maps them back with values()[what], so
     * the declaration order is the message id. MAX is never sent and has no case.
     */
    private enum handler_key {
        //form message handler
        START_RCU_JOIN,
        START_RCU_JOIN_SUCCESS,
        START_RCU_JOIN_FAIL,
        GET_MIIOT_DEVICE_LIST,
        GET_MIIOT_DEVICE_LIST_SUCCESS,
        GET_MIIOT_DEVICE_LIST_FAIL,
        GET_MIIOT_DEVICE_LIST_ALL,
        GET_MIIOT_DEVICE_LIST_ALL_SUCCESS,
        GET_MIIOT_DEVICE_LIST_ALL_FAIL,
        SAVE,
        SAVE_SUCCESS,
        SAVE_FAIL,
        FINISH_SUCCESS,
        MAX
    }

    /**
     * Holds the popup only weakly, so queued delayed messages do not keep it reachable; if it has
     * been collected, messages are dropped. The no-argument Handler constructor binds to the
     * looper of the thread that creates the popup.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AutoCreateDevicePopup> mActivity;

        public MyHandler(AutoCreateDevicePopup act) {
            mActivity = new WeakReference<AutoCreateDevicePopup>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoCreateDevicePopup outer = mActivity.get();
            if (outer == null) {
                return;
            }
            outer.onHandleMessage(msg);
        }
    }

    private MyHandler baseHandler = new MyHandler(this);

    private void onHandleMessage(Message msg) {
        // Every step result comes through here on the handler's thread instead of running inside
        // the HTTP callbacks, so the shared per-device fields are only touched from one thread.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key + ", mIsStop:" + mIsStop);
        if (mIsStop) {
            return;
        }

        switch (key) {
            case START_RCU_JOIN:
                startRcuJoin();
                break;
            case START_RCU_JOIN_SUCCESS:
                startRcuJoinSuccess(msg.obj);
                break;
            case START_RCU_JOIN_FAIL:
                startRcuJoinFail(msg.obj);
                break;
            case GET_MIIOT_DEVICE_LIST:
                getMiiotDeviceList();
                break;
            case GET_MIIOT_DEVICE_LIST_SUCCESS:
                getMiiotDeviceListSuccess(msg.obj);
                break;
            case GET_MIIOT_DEVICE_LIST_FAIL:
                getMiiotDeviceListFail(msg.obj);
                break;
            case GET_MIIOT_DEVICE_LIST_ALL:
                getMiIotDeviceListAll();
                break;
            case GET_MIIOT_DEVICE_LIST_ALL_SUCCESS:
                getMiiotDeviceListAllSuccess(msg.obj);
                break;
            case GET_MIIOT_DEVICE_LIST_ALL_FAIL:
                getMiiotDeviceListAllFail(msg.obj);
                break;
            case SAVE:
                save();
                break;
            case SAVE_SUCCESS:
                saveSuccess();
                break;
            case SAVE_FAIL:
                saveFail(msg.obj);
                break;
            case FINISH_SUCCESS:
                finishAllSuccess();
                break;
        }
    }

    /**
     * Before any request is made, the device must pass its prerequisite checks; otherwise it is
     * given status 2 and skipped.
     */
    private void startRcuJoin() {
        ByLog.d(TAG, "startRcuJoin mCurrentIndex:" + mCurrentIndex);
        boolean isContinue = true;

        LocalHouseDeviceTypeBean tmpData = mDeviceList.get(mCurrentIndex);
        String parentRealDid = null;
        String parentId = tmpData.getParent_id();
        // A parent gateway counts only if it is in gHDTLMap and isOnline() returns 1; without a
        // parent id, an unknown one or an offline one, parentRealDid stays null and the device is
        // skipped.
        if (!TextUtils.isEmpty(parentId) && BYSmartDeploy.gHDTLMap.containsKey(parentId)
                && BYSmartDeploy.gHDTLMap.get(parentId).isOnline() == 1) {
            parentRealDid = BYSmartDeploy.gHDTLMap.get(parentId).getReal_id();
        }
        if (TextUtils.isEmpty(parentRealDid)) {
            ByLog.d(TAG, "startRcuJoin not found parentRealDid");
            isContinue = false;
        }

        if (tmpData.getModel().equals("bymiot.remote.snap")) {
            // a snap device also depends on its constituent devices having been created
            if (!TextUtils.isEmpty(tmpData.getConstit())) {
                isContinue = isContinue && handleSnapDeviceDependency(tmpData.getConstit());
                ByLog.d(TAG, "startRcuJoin SnapDevice isContinue:" + isContinue);
            }
        } else if (!TextUtils.isEmpty(tmpData.getPlug_house_type_device_id())
                && BYSmartDeploy.gHDTLMap.containsKey(tmpData.getPlug_house_type_device_id())
                && TextUtils.isEmpty(BYSmartDeploy.gHDTLMap.get(tmpData.getPlug_house_type_device_id()).getReal_id())) {
            ByLog.d(TAG, "startRcuJoin not found plugRealDid");
            isContinue = false;
        }

        // Skipped devices receive status 2, the value every failure path here passes, and the
        // chain moves on without any request.
        if (!isContinue) {
            mAdapter.updateOneItem(2, mCurrentIndex);
            handleNextStep();
            return;
        }

        // Clears the previous device's ids so that a stale did cannot be matched or saved for this
        // device.
        mCreatedRealDid = "";
        mCreateDid = "";

        HashMap<String, Object> hashMap;
        hashMap = new HashMap<>();
        hashMap.put("project_id", mProjectId);
        hashMap.put("house_id", BYSmartDeploy.gHouseId);
        // Both ids are sent as integers, so they must be numeric strings; Integer.parseInt throws
        // NumberFormatException otherwise.
        hashMap.put("gateway_did", Integer.parseInt(parentRealDid));
        hashMap.put("house_type_device_id", Integer.parseInt(tmpData.getHousetypedevice_id()));

        CommonOkHttpClient.post(CommonRequest
                .createPostRequest("https://appservice.example/smartservice/mobile/housedevice/startrcujoin",
                        mGson.toJson(hashMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "startRcuJoin onFailure");
                        Message msg = new Message();
                        msg.what = handler_key.START_RCU_JOIN_FAIL.ordinal();
                        msg.obj = reasonObj;
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "startRcuJoin onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.START_RCU_JOIN_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, StartRcuJoinBean.class));
    }

    /**
     * Any cast or getter exception is swallowed, which leaves mCreatedRealDid as the empty string
     * that the reset in startRcuJoin put there, so the device is given status 2.
     */
    private void startRcuJoinSuccess(Object obj) {
        try {
            StartRcuJoinBean response = (StartRcuJoinBean) obj;
            if (response.getData() != null && response.getData().getDid() != null) {
                mCreatedRealDid = response.getData().getDid();
                ByLog.d(TAG, "startRcuJoinSuccess mCreatedRealDid:" + mCreatedRealDid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCreatedRealDid == null || TextUtils.isEmpty(mCreatedRealDid)) {
            mAdapter.updateOneItem(2, mCurrentIndex);
            handleNextStep();
        } else {
            mTryTimes = 3;
            // The 2 s delay gives the server time to list the new device before the first lookup.
            baseHandler.sendEmptyMessageDelayed(handler_key.GET_MIIOT_DEVICE_LIST.ordinal(), 2000L);
        }
    }

    /**
     * An OkHttpException aborts the whole run. Any other failure object is round-tripped through
     * Gson to read its result code, and only a StartRcuJoinBean carrying a non-empty did continues
     * to the lookup exactly as a success would.
     */
    private void startRcuJoinFail(Object obj) {
        boolean isNeedContinue = false;
        if (obj instanceof OkHttpException) {
            showNetworkErrPop(obj);
        } else {
            try {
                String json = mGson.toJson(obj);
                StartRcuJoinBean tmpObj = mGson.fromJson(json, StartRcuJoinBean.class);
                // result code 8004 still carries the did of the joined device
                if (obj instanceof StartRcuJoinBean && tmpObj.getResult_code().equals("8004")) {
                    mCreatedRealDid = tmpObj.getData().getDid();
                    if (mCreatedRealDid != null && !TextUtils.isEmpty(mCreatedRealDid)) {
                        isNeedContinue = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isNeedContinue) {
            mTryTimes = 3;
            baseHandler.sendEmptyMessageDelayed(handler_key.GET_MIIOT_DEVICE_LIST.ordinal(), 2000L);
        } else {
            mAdapter.updateOneItem(2, mCurrentIndex);
            handleNextStep();
        }
    }

    /**
     * Asks for the devices of the current project, control unit and house; the listener only
     * forwards the response to the handler.
     */
    private void getMiiotDeviceList() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("project_id", mProjectId);
        hashMap.put("control_unit", BYSmartDeploy.gControlUnitId);
        hashMap.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/gethousemiiotdevices",
                new Gson().toJson(hashMap)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.w(TAG, "getMiiotDeviceList onFailure ");
                Message msg = new Message();
                msg.obj = obj;
                msg.what = handler_key.GET_MIIOT_DEVICE_LIST_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "getMiiotDeviceList onSuccess");
                Message msg = new Message();
                msg.obj = obj;
                msg.what = handler_key.GET_MIIOT_DEVICE_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, MiiotDeviceBean.class));
    }

    private void getMiiotDeviceListSuccess(Object obj) {
        // The two list handlers count down mTryTimes on success and on a server-side failure, so
        // one lookup round (house list, then full list) uses two tries. Starting from 3: list 3→2,
        // full 2→1, wait 2 s, list 1→0, full 0→-1, then the item fails. That gives two rounds in
        // all.
        mTryTimes--;

        // isContinue means an entry with the created did was found; isFound additionally requires
        // the model to match. Only the first entry with that did is examined, because of the
        // break.
        boolean isContinue = false;
        boolean isFound = false;

        try {
            MiiotDeviceBean response = (MiiotDeviceBean) obj;
            if (response.getData() != null && response.getData().getMiiot_device_list() != null && response.getData().getMiiot_device_list().size() > 0) {
                for (MiiotDeviceBean.DataBean.MiiotDeviceListBean listBean : response.getData().getMiiot_device_list()) {
                    if (listBean.getReal_did().equals(mCreatedRealDid)) {
                        isContinue = true;
                        // The check uses contains, so an expected model of "x.switch.v2" accepts a
                        // listed "x.switch", not just an exact match.
                        if (mDeviceList.get(mCurrentIndex).getModel().contains(listBean.getModel())) {
                            mCreateDid = listBean.getDid();
                            isFound = true;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isContinue) {
            if (isFound) {
                baseHandler.sendEmptyMessage(handler_key.SAVE.ordinal());
            } else {
                mAdapter.updateOneItem(2, mCurrentIndex);
                ByLog.e(TAG, mDeviceList.get(mCurrentIndex).getDevice_name() + " Model not match!!!");
                handleNextStep();
            }
        } else {
            // When the did is not in this list, the full list is queried at once, with no budget
            // check and no delay; only the full-list handlers decide between retrying and giving
            // up.
            baseHandler.sendEmptyMessage(handler_key.GET_MIIOT_DEVICE_LIST_ALL.ordinal());
        }
    }

    /**
     * A failure other than a network exception still uses one try and moves on to the full list
     * without delay.
     */
    private void getMiiotDeviceListFail(Object obj) {
        if (obj instanceof OkHttpException) {
            showNetworkErrPop(obj);
        } else {
            mTryTimes--;
            baseHandler.sendEmptyMessage(handler_key.GET_MIIOT_DEVICE_LIST_ALL.ordinal());
        }
    }

    /**
     * Queries the same parameters as getMiiotDeviceList but against the "all" variant of the
     * endpoint, and the response is parsed as MiiotDeviceAllBean.
     */
    public void getMiIotDeviceListAll() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("project_id", mProjectId);
        hashMap.put("control_unit", BYSmartDeploy.gControlUnitId);
        hashMap.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/gethousemiiotdevices/all",
                this, new Gson().toJson(hashMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object obj) {
                        ByLog.w(TAG, "getMiIotDeviceListAll onFailure ");
                        Message msg = new Message();
                        msg.obj = obj;
                        msg.what = handler_key.GET_MIIOT_DEVICE_LIST_ALL_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        ByLog.d(TAG, "getMiIotDeviceListAll onSuccess");
                        Message msg = new Message();
                        msg.obj = obj;
                        msg.what = handler_key.GET_MIIOT_DEVICE_LIST_ALL_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, MiiotDeviceAllBean.class));
    }

    private void getMiiotDeviceListAllSuccess(Object obj) {
        mTryTimes--;

        boolean isContinue = false;
        boolean isFound = false;
        try {
            MiiotDeviceAllBean response = (MiiotDeviceAllBean) obj;
            if (response.getData() != null && response.getData().getMiiot_device_list() != null && response.getData().getMiiot_device_list().size() > 0) {
                for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean listBean : response.getData().getMiiot_device_list()) {
                    // Unlike the house list, entries here are matched on did instead of real_did.
                    if (listBean.getDid().equals(mCreatedRealDid)) {
                        isContinue = true;
                        if (mDeviceList.get(mCurrentIndex).getModel().contains(listBean.getModel())) {
                            mCreateDid = listBean.getDid();
                            isFound = true;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isContinue) {
            if (isFound) {
                baseHandler.sendEmptyMessage(handler_key.SAVE.ordinal());
            } else {
                mAdapter.updateOneItem(2, mCurrentIndex);
                ByLog.e(TAG, mDeviceList.get(mCurrentIndex).getDevice_name() + " Model not match!!!");
                handleNextStep();
            }
        } else {
            // With the budget used up, the device is given status 2. Otherwise, after 2 s, a new
            // round starts from the house list.
            if (mTryTimes <= 0) {
                mAdapter.updateOneItem(2, mCurrentIndex);
                handleNextStep();
            } else {
                baseHandler.sendEmptyMessageDelayed(handler_key.GET_MIIOT_DEVICE_LIST.ordinal(), 2000L);
            }
        }
    }

    private void getMiiotDeviceListAllFail(Object obj) {
        if (obj instanceof OkHttpException) {
            showNetworkErrPop(obj);
        } else {
            mTryTimes--;
            if (mTryTimes <= 0) {
                mAdapter.updateOneItem(2, mCurrentIndex);
                handleNextStep();
            } else {
                baseHandler.sendEmptyMessageDelayed(handler_key.GET_MIIOT_DEVICE_LIST.ordinal(), 2000L);
            }
        }
    }

    /**
     * Builds the save body from the current device's type ids plus the dids found earlier;
     * devicetype_id, housetypedevice_id and housetype_id must parse as integers or parseInt
     * throws.
     */
    private void save() {
        ByLog.d(TAG, "save");
        LocalHouseDeviceTypeBean tmpData = mDeviceList.get(mCurrentIndex);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("project_id", mProjectId);
        hashMap.put("control_unit_id", BYSmartDeploy.gControlUnitId);
        hashMap.put("house_id", BYSmartDeploy.gHouseId);
        hashMap.put("device_type_id", Integer.parseInt(tmpData.getDevicetype_id()));
        hashMap.put("house_type_device_id", Integer.parseInt(tmpData.getHousetypedevice_id()));
        // Falls back to the join did when no list entry supplied one; in the paths shown, save is
        // reached only after a match has set mCreateDid.
        if (mCreateDid != null && !TextUtils.isEmpty(mCreateDid)) {
            hashMap.put("did", mCreateDid);
        } else {
            hashMap.put("did", mCreatedRealDid);
        }
        hashMap.put("device_name", tmpData.getDevice_name());
        hashMap.put("type_def", tmpData.getType_def());
        hashMap.put("model", tmpData.getModel());
        hashMap.put("real_id", mCreatedRealDid);
        hashMap.put("house_type_id", Integer.parseInt(tmpData.getHousetype_id()));
        hashMap.put("room_name", tmpData.getRoom_name());
        hashMap.put("mac_addr", "");

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/save",
                this, mGson.toJson(hashMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "save onFailure");
                        Message msg = new Message();
                        msg.what = handler_key.SAVE_FAIL.ordinal();
                        msg.obj = reasonObj;
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "save onSuccess");
                        // The response body is not inspected; any success callback counts as
                        // saved.
                        baseHandler.sendEmptyMessage(handler_key.SAVE_SUCCESS.ordinal());
                    }
                }, HttpStrResult.class));
    }

    /**
     * This is the only place status 1 is set, which is what the adapter's success checks follow.
     */
    private void saveSuccess() {
        mAdapter.updateOneItem(1, mCurrentIndex);
        handleNextStep();
    }

    private void saveFail(Object obj) {
        if (obj instanceof OkHttpException) {
            showNetworkErrPop(obj);
        } else {
            mAdapter.updateOneItem(2, mCurrentIndex);
            handleNextStep();
        }
    }

    /**
     * mIsStop is set before dismissing so that queued and delayed messages are ignored afterwards,
     * and the listener receives false whatever earlier devices achieved. The toast shows the
     * exception's message with a short suffix added.
     */
    private void showNetworkErrPop(Object obj) {
        try {
            OkHttpException e = (OkHttpException) obj;
            MyToastUtils.showCustomToast(e.getMsg() + "，请检查", 2, 1);
            mIsStop = true;
            if (mResultListener != null) {
                mResultListener.onComplete(false);
            }
            dismiss(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the constit JSON and collects the non-null ids from extra_data. It returns false as
     * soon as one of them is in gHDTLMap with an empty did; ids that are not in the map are
     * ignored. Empty extra_data returns true, and so does a parse exception, because it is caught
     * and falls through.
     */
    private boolean handleSnapDeviceDependency(String constit) {
        try {
            ByLog.d(TAG, "handleSnapDeviceDependency constit:" + constit);
            SnapDeviceConstitBean tmpObj = new Gson().fromJson(constit, SnapDeviceConstitBean.class);
            List<SnapDeviceConstitBean.ExtraDataBean> extraDataBeanList = tmpObj.getExtra_data();
            if (extraDataBeanList == null || extraDataBeanList.isEmpty()) {
                return true;
            }
            List<String> dependencyList = new ArrayList<>();
            for (SnapDeviceConstitBean.ExtraDataBean bean : extraDataBeanList) {
                if (bean.getId() != null) {
                    dependencyList.add(bean.getId());
                    ByLog.d(TAG, "handleSnapDeviceDependency dependencyList add:" + bean.getId());
                }
            }

            for (String key : dependencyList) {
                if (BYSmartDeploy.gHDTLMap.containsKey(key) && TextUtils.isEmpty(BYSmartDeploy.gHDTLMap.get(key).getDid())) {
                    ByLog.d(TAG, "handleSnapDeviceDependency not created:" + BYSmartDeploy.gHDTLMap.get(key).getDevice_name());
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Advances the chain. In the first pass, indices are visited in order. At the last index,
     * either the run finishes or a second pass begins at the first index returned by the adapter's
     * getNextIndex; in that pass, reaching the last index or a negative index ends the run.
     */
    private void handleNextStep() {
        if (mCurrentIndex == mDeviceList.size() - 1) {
            if (mIsRetry) {
                finishCreate();
                return;
            }

            if (mAdapter.isAllSuccess()) {
                finishCreate();
            } else {
                // first pass done: retry the failed devices once from the start
                mIsRetry = true;
                mCurrentIndex = 0;
                // A negative result means the adapter reports nothing to retry, and the run
                // finishes instead.
                int index = mAdapter.getNextIndex(mCurrentIndex);
                if (index >= 0) {
                    ByLog.e(TAG, "handleNextStep first time execute finish, retry index:" + index);
                    mCurrentIndex = index;
                    // When the second pass starts, the list scrolls whenever there are more than 8
                    // devices, without the index ≥ 7 condition used below, because the target can
                    // lie anywhere in the list.
                    if (mDeviceList.size() > 8) {
                        mRecyclerView.smoothScrollToPosition(mCurrentIndex);
                    }
                    mAdapter.updateOneItem(3, mCurrentIndex);
                    baseHandler.sendEmptyMessage(handler_key.START_RCU_JOIN.ordinal());
                } else {
                    finishCreate();
                }
            }
        } else {
            // The progress text is refreshed only on this branch; at the last index, finishCreate
            // refreshes it itself when all succeed, and otherwise replaces it.
            updateProgressInfo();
            if (mIsRetry) {
                // The search starts one past the device just handled, so the second pass never
                // revisits an index it has already passed.
                int index = ++mCurrentIndex;
                index = mAdapter.getNextIndex(index);
                if (index >= 0) {
                    ByLog.d(TAG, "handleNextStep mIsRetry" + mIsRetry);
                    mCurrentIndex = index;
                    mAdapter.updateOneItem(3, mCurrentIndex);
                    if (mDeviceList.size() > 8 && mCurrentIndex >= 7) {
                        mRecyclerView.smoothScrollToPosition(mCurrentIndex);
                    }
                    baseHandler.sendEmptyMessage(handler_key.START_RCU_JOIN.ordinal());
                } else {
                    finishCreate();
                }
            } else {
                // The first pass never skips an index; every device is attempted, including ones
                // that will fail the prerequisite checks.
                mCurrentIndex++;
                if (mDeviceList.size() > 8 && mCurrentIndex >= 7) {
                    mRecyclerView.smoothScrollToPosition(mCurrentIndex);
                }
                mAdapter.updateOneItem(3, mCurrentIndex);
                baseHandler.sendEmptyMessage(handler_key.START_RCU_JOIN.ordinal());
            }
        }
    }

    /**
     * When every device succeeded, the popup closes itself 500 ms later through FINISH_SUCCESS.
     * Otherwise it stays open with a red summary, and the close button then reports the result.
     */
    private void finishCreate() {
        ByLog.d(TAG, "finishCreate");
        if (mAdapter.isAllSuccess()) {
            updateProgressInfo();
            ByLog.d(TAG, "finishCreate all executed");
            baseHandler.sendEmptyMessageDelayed(handler_key.FINISH_SUCCESS.ordinal(), 500);
        } else {
            int successCount = mAdapter.getResultStatus();
            // Shows the success count over the total, for example "7/10" for seven of ten devices,
            // within a message telling the user to check and retry the remaining devices from the
            // list.
            mTvProgress.setText("配网完成" + successCount + "/" + mDeviceList.size() + ",请核查后返回列表点击设备配网");
            mTvProgress.setTextColor(Color.parseColor("#F24018"));
            mIsAutoFinish = true;
        }
    }

    /**
     * Reached only through FINISH_SUCCESS, so isAllSuccess was true when finishCreate queued it.
     */
    private void finishAllSuccess() {
        ByLog.d(TAG, "finishAllSuccess");
        mIsStop = true;
        if (mResultListener != null) {
            mResultListener.onComplete(mAdapter.isAllSuccess());
        }
        dismiss(true);
    }

    /**
     * Only the positive button stops the run. Cancelling just closes the dialog, and the chain
     * keeps running underneath it.
     */
    private void handleAlert() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title("提示");
        builder.content("设备配网中，关闭页面会中止任务，确认关闭？");
        builder.negativeText("取消");
        builder.positiveText("确认");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                ByLog.d(TAG, "handleAlert confirm");
                dialog.dismiss();
                // Setting mIsStop makes the response of any request still in flight be dropped
                // when its message arrives.
                mIsStop = true;
                if (mResultListener != null) {
                    mResultListener.onComplete(mAdapter.isAllSuccess());
                }

                dismiss(true);
            }
        });
        builder.build().show();
    }

    /**
     * Receives false from the network-error path and the adapter's isAllSuccess from every other
     * way the popup closes.
     */
    public interface OnResultListener {
        void onComplete(boolean isAllSuccess);
    }
}
