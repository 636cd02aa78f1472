/*
 * Shows the local scenes of one project and house in a list, and lets the user fetch, send,
 * re-send, run, clear and sync them through HTTP POSTs to the smart-service endpoints. Each
 * request callback stores any error text in mFailureRes and posts a handler_key ordinal to
 * baseHandler. onHandleMessage then reacts, mostly by reloading the list through getLinkageList.
 * Before each operation its method sets mRefreshType, and after the reload updateLinkageStatus
 * reads that type and mFailureRes to pick the toast or alert and to decide whether a batch send
 * keeps polling. updateStatus folds the item statuses into mStatus, which drives the two buttons;
 * requestData must run first because it creates the list and adapter.
 */
package com.by.smart.appkit.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.DropDown.LocalSceneCardViewDataAdapter;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetLinkageLocalDeviceDetails;
import com.by.smart.appkit.bean.LocalLinkageOneCreate;
import com.by.smart.appkit.bean.LocalSceneOneResponse;
import com.by.smart.appkit.bean.LocalSceneResponseBean;
import com.by.smart.appkit.configModule.LocalLinkageSendInfoActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.MultiSelectOnePopup;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views such as mBtnSend, mBtnClear, mIvEmpty, mRecyclerView and mRefreshLayout, and baseHandler,
 * are not declared here and come from ConfigBaseFragment. The fields below are shared between
 * request methods, their callbacks and the handler, so each flow resets mRefreshType and
 * mFailureRes before it sends.
 */
public class LocalSceneFragment extends ConfigBaseFragment {
    /**
     * Key for the project id in the fragment arguments, reused as the extra key when opening the
     * delivery-detail activity.
     */
    private static final String ARG_PROJECT_ID = "project_id";
    /**
     * Current scenes, created empty in requestData and replaced by each reload. Its positions are
     * the adapter positions that every per-item action indexes with.
     */
    private List<LocalSceneResponseBean.DataBean.HouseLocalSceneListBean> mLinkageModelList;
    private LocalSceneCardViewDataAdapter mAdapter;
    private static final String TAG = "LocalSceneFragment";
    private Integer mProjectId;
    /**
     * Summary of the list computed by updateStatus; the send button's click handler branches on
     * it.
     */
    private LINKAGE_STATUS mStatus = LINKAGE_STATUS.NO_DATA;
    /**
     * Polls left during a batch send: set to scene count plus one by sendRestTraining, decremented
     * on each poll, forced to 0 when the batch request fails.
     */
    private int mTryTimes;
    /**
     * Error text from the last failing callback; an empty value means success when
     * updateLinkageStatus reports the outcome.
     */
    private String mFailureRes = "";
    /**
     * Row last tapped, or -1 before any tap; popup actions, SEND_DEVICE_SUCCESS and the detail
     * launch all read it instead of taking a position.
     */
    private int mCurrentPosition=-1;
    /**
     * Server-side done flag from the latest reload; it ends batch polling early even when not
     * every scene succeeded.
     */
    private boolean mIsUpdateDone=false;
    /**
     * Operation whose outcome the next reload reports. FIRST and MAX have no case in
     * updateLinkageStatus's switch, so a reload under them posts no toast and no event.
     */
    private enum REFRESH_TYPE {
        FIRST,
        SEND_ALL,
        REFRESH,
        DELETE_ALL,
        EXECUTE_ONE,
        CLEAR_ONE,
        UPDATE_ONE,
        MAX
    }
    private REFRESH_TYPE mRefreshType = REFRESH_TYPE.FIRST;

    /**
     * NO_DATA for an empty list, ALL_ZERO when every scene has status 0, ALL_SUCCESS when every
     * scene counts as fully sent, MIX_VALUE otherwise.
     */
    private enum LINKAGE_STATUS {
        NO_DATA, ALL_ZERO, MIX_VALUE, ALL_SUCCESS
    }

    /**
     * Message codes for baseHandler; a message's what is the ordinal, so reordering these
     * constants only stays consistent because senders and onHandleMessage both use ordinal().
     */
    private enum handler_key {
        LOAD_LINKAGE,
        LOAD_LINKAGE_SUCCESS,
        LOAD_LINKAGE_FAIL,

        CREATE_LINKAGEID_SUCCESS,
        CREATE_LINKAGEID_FAIL,
        DELETE_LINKAGEID,
        DELETE_LINKAGEID_SUCCESS,
        DELETE_LINKAGEID_FAIL,

        CLEAR_ONE_SUCCESS,
        CLEAR_ONE_FAIL,

        SYNC_GATEWAY_DATA_SUCCESS,
        SYNC_GATEWAY_DATA_FAIL,

        SEND_DEVICE_SUCCESS,
        SEND_DEVICE_FAIL,

        EXECUTE_ONE_ITEM,
        EXECUTE_ONE_SUCCESS,
        EXECUTE_ONE_FAIL,

        UPDATE_ONE_SUCCESS,
        UPDATE_ONE_FAIL,

        BATCH_LINKAGE_SUCCESS,
        BATCH_LINKAGE_FAIL,

        GET_LOCAL_SCENE_ITEM_DETAIL_SUCCESS,
        GET_LOCAL_SCENE_ITEM_DETAIL_FAIL,
        MAX,
    }

    public LocalSceneFragment() {
        // Required empty public constructor
    }

    /**
     * projectID must be non-null, since putInt unboxes it.
     */
    public static LocalSceneFragment newInstance(Integer projectID) {
        LocalSceneFragment fragment = new LocalSceneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PROJECT_ID, projectID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG, "onCreate");
        if (getArguments() != null) {
            // Stays null when no arguments were set; it is sent as project_id in most request
            // bodies.
            mProjectId = getArguments().getInt(ARG_PROJECT_ID);
        }
        // Needed for onCreateOptionsMenu to be called and show the sync menu.
        setHasOptionsMenu(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ByLog.d(TAG, "onDestroyView");
    }

    /**
     * Empty state: the send button becomes a fetch button (getLinkageList via the NO_DATA click
     * case), Clear is switched off and the empty image is shown.
     */
    private void noDataUI() {
        ProgressUtil.dismissProgressDialog();
        mBtnSend.setText("获取场景");
        updateButtonUI(mBtnSend, true);
        updateButtonUI(mBtnClear, false);
        if (mIvEmpty.getVisibility() == View.GONE) {
            mIvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Everything is sent, so Send is switched off and only Clear stays on; the send click under
     * ALL_SUCCESS only shows a toast.
     */
    private void allSuccessUI() {
        ProgressUtil.dismissProgressDialog();
        mBtnSend.setText("全部下发");
        updateButtonUI(mBtnSend, false);
        updateButtonUI(mBtnClear, true);

    }

    /**
     * Clear is only switched on when some scene is not at status 0; under NO_DATA or ALL_SUCCESS
     * Clear keeps its current state.
     */
    private void updateNotAllSuccessUI() {
        mBtnSend.setText("全部下发");
        updateButtonUI(mBtnSend, true);
        if (LINKAGE_STATUS.MIX_VALUE == mStatus) {
            updateButtonUI(mBtnClear, true);
        } else if (LINKAGE_STATUS.ALL_ZERO == mStatus) {
            updateButtonUI(mBtnClear, false);
        }
    }

    /**
     * Entry point after every successful reload: pushes the list to the adapter, recomputes
     * mStatus, sets the buttons, then reports the outcome for mRefreshType. During a batch send it
     * also runs the poll loop, rescheduling LOAD_LINKAGE until the send finishes or tries run out.
     */
    private void updateLinkageStatus() {
        ByLog.d(TAG, "updateLinkageStatus mRefreshType:" + mRefreshType);
        mAdapter.setData(mLinkageModelList);

        //1. 计算按键文字，
        updateStatus();
        // With no scenes the method returns before the switch, so no toast, alert or event is
        // shown whatever the refresh type.
        if(LINKAGE_STATUS.NO_DATA == mStatus) {
            noDataUI();
            return;
        } else if (mIvEmpty.getVisibility() == View.VISIBLE) {
            mIvEmpty.setVisibility(View.GONE);
        }

        if (LINKAGE_STATUS.ALL_SUCCESS == mStatus) { //批量下发成功
            ByLog.d(TAG, "updateLinkageStatus mRefreshType:" + mRefreshType + ",ALL_SUCCESS");
            allSuccessUI();
            // A batch send that reaches ALL_SUCCESS ends polling here; the progress dialog was
            // already dismissed by allSuccessUI and no further LOAD_LINKAGE is scheduled.
            if (mRefreshType == REFRESH_TYPE.SEND_ALL) {
                MyToastUtils.showSuccessToast("全部下发成功");
                postClickEvent();
                return;
            }
        } else {
            // While batch polling, buttons and the progress dialog are left alone so the dialog
            // keeps showing the progress tip.
            if (mRefreshType != REFRESH_TYPE.SEND_ALL) {
                updateNotAllSuccessUI();
                ProgressUtil.dismissProgressDialog();
            }
        }

        switch (mRefreshType) {
            case SEND_ALL:
                ByLog.d(TAG, "updateLinkageStatus mIsUpdateDone:" + mIsUpdateDone+", mTryTimes:"+mTryTimes);
                // Polling stops when tries are used up or the server reports done. Example with 3
                // scenes: mTryTimes starts at 4 and each poll decrements it first, so the fourth
                // reload sees 0 and lands here.
                if (mTryTimes <= 0 || mIsUpdateDone) {
                    ProgressUtil.dismissProgressDialog();
                    updateNotAllSuccessUI();
                    postClickEvent();
                    // No error text means the batch request itself succeeded but some scenes did
                    // not, so the explanatory alert is shown; otherwise the stored error is shown.
                    if (TextUtils.isEmpty(mFailureRes)) {
                        handleAlert("notifyInfo");
                    } else {
                        MyToastUtils.showCustomToast(mFailureRes, 2, 1);
                    }
                }else{
                    // Counts scenes whose status is no longer 0, i.e. scenes the gateway has taken
                    // so far, for the progress tip.
                    int executedCount=0;
                    for (LocalSceneResponseBean.DataBean.HouseLocalSceneListBean item : mLinkageModelList) {
                        if (item.getLocalscene_status()==0) {
                            continue;
                        }
                        executedCount++;
                    }
                    // Five seconds per scene, matching the 5 s poll delay below. Example: 4 scenes
                    // with 2 non-zero give a tip of 20 s and 2/4.
                    int interval=mLinkageModelList.size()*5;
                    ByLog.d(TAG, "updateLinkageStatus interval:"+interval+"，executedCount："+executedCount);
                    ProgressUtil.updateTipText("预计 "+interval+"s 内完成下发，请耐心等待 \n 下发中 "+executedCount+"/"+mLinkageModelList.size());
                    // Schedules the next poll; onHandleMessage decrements mTryTimes and reloads
                    // without a new dialog.
                    baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_LINKAGE.ordinal(), 5000L);
                }
                break;
            // The single-item cases below follow the same rule: empty mFailureRes gives a success
            // toast, otherwise the stored error is shown, and the event is posted either way.
            case DELETE_ALL:
                if (TextUtils.isEmpty(mFailureRes)) {
                    MyToastUtils.showSuccessToast("全部清除成功");
                } else {
                    MyToastUtils.showCustomToast(mFailureRes,2,1);
                }
                postClickEvent();
                break;
            case CLEAR_ONE:
                if (TextUtils.isEmpty(mFailureRes)) {
                    MyToastUtils.showSuccessToast("清除成功");
                } else {
                    MyToastUtils.showCustomToast(mFailureRes,2,1);
                }
                postClickEvent();
                break;
            case UPDATE_ONE:
                if (TextUtils.isEmpty(mFailureRes)) {
                    MyToastUtils.showSuccessToast("更新成功");
                } else {
                    MyToastUtils.showCustomToast(mFailureRes,2,1);
                }
                postClickEvent();
                break;
            case EXECUTE_ONE:
                if (TextUtils.isEmpty(mFailureRes)) {
                    MyToastUtils.showSuccessToast("下发成功");
                } else {
                    MyToastUtils.showCustomToast(mFailureRes,2,1);
                }
                postClickEvent();
                break;
            // Plain refreshes only post the event, with no toast.
            case REFRESH:
                postClickEvent();
                break;
        }
    }

    /**
     * Shows the error text in an alert; the reload after confirmation runs under MAX so it only
     * updates the list and buttons. Execute failures skip the reload since executing does not
     * change the stored list.
     */
    private void showDeleteFailInfo(String info,final handler_key key) {
        noIDAlert(getActivity(), info, "知道了", new ByOnClickListener() {
            @Override
            public void onClick(View view) {
                mFailureRes = "";
                mRefreshType=REFRESH_TYPE.MAX;
                if(key != handler_key.EXECUTE_ONE_FAIL) {
                    getLinkageList(true);
                }
            }
        });
    }

    /**
     * Applies a LOAD_LINKAGE_SUCCESS response. The old list is cleared before the reference is
     * replaced, so a response without a list leaves an emptied list and the status becomes
     * NO_DATA.
     */
    private void refreshData(Object obj) {
        LocalSceneResponseBean respInfo = (LocalSceneResponseBean) obj;
        if (mLinkageModelList != null) {
            mLinkageModelList.clear(); //刷新，避免叠加，先删，再新增
        }

        if (respInfo.getData().getHouse_local_scene_list() != null) {
            mLinkageModelList = respInfo.getData().getHouse_local_scene_list();
        }
        // Read on every reload, but only the SEND_ALL branch of updateLinkageStatus uses it.
        mIsUpdateDone=respInfo.getData().isDone();
        updateLinkageStatus();
    }

    @Override
    public void onHandleMessage(Message msg) {
        // msg.what must be a handler_key ordinal; any other value makes this array lookup throw.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        switch (key) {
            case LOAD_LINKAGE:
                // A batch send already shows a progress dialog with its own tip, so polls reload
                // without showing another one and use up one try each.
                if(mRefreshType == REFRESH_TYPE.SEND_ALL) {//批量请求 不需要进度条
                    mTryTimes--;
                    getLinkageList(false);
                }else {
                    getLinkageList(true);
                }
                break;
            case LOAD_LINKAGE_SUCCESS:
                refreshData(msg.obj);
                break;
            case LOAD_LINKAGE_FAIL:
                handleFailureEvent("获取本地场景数据失败", msg.obj);
                break;

            //Device
            case CREATE_LINKAGEID_SUCCESS:
                // Only startItemTraining posts this, after it switched mRefreshType to REFRESH, so
                // the reload just refreshes the list.
                oneItemTrainingResponse((Integer) msg.obj, true);
                break;

            case DELETE_LINKAGEID:
                deleteLinkage();
                break;

            // The reload runs under DELETE_ALL, so updateLinkageStatus shows the clear-all result.
            case DELETE_LINKAGEID_SUCCESS:
                getLinkageList(false);
                break;
            case DELETE_LINKAGEID_FAIL:
            // All three paths have already stored their error in mFailureRes before posting, which
            // the alert shows.
            case SYNC_GATEWAY_DATA_FAIL:
            case EXECUTE_ONE_FAIL:
                ProgressUtil.dismissProgressDialog();
                showDeleteFailInfo(mFailureRes, key);
                break;

            // The reload runs under MAX, so this toast is the only success message.
            case SYNC_GATEWAY_DATA_SUCCESS:
                getLinkageList(false);
                MyToastUtils.showSuccessToast("同步成功");
                break;

            // Success and failure go the same way here; the reload reports which one by checking
            // mFailureRes under the refresh type set before the request (CLEAR_ONE, UPDATE_ONE, or
            // EXECUTE_ONE for a failed single send).
            case CLEAR_ONE_FAIL:
            case UPDATE_ONE_FAIL:
            case UPDATE_ONE_SUCCESS:
            case CLEAR_ONE_SUCCESS:
            case CREATE_LINKAGEID_FAIL:
                getLinkageList(false);
                break;

            case SEND_DEVICE_FAIL:
                MyToastUtils.showCustomToast(mFailureRes,2,1);
                break;
            // Updates only the tapped row's sync status from the response instead of reloading; a
            // failed cast or an index outside the list is caught and only printed.
            case SEND_DEVICE_SUCCESS:
                MyToastUtils.showSuccessToast("下发成功");
                try {
                    LocalLinkageOneCreate respInfo = (LocalLinkageOneCreate) msg.obj;
                    int linkageSyncStatus=respInfo.getData().getLocallinkage_sync_status();
                    mLinkageModelList.get(mCurrentPosition).setLinkage_sync_status(linkageSyncStatus);
                    mAdapter.notifyItemChanged(mCurrentPosition);

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            // executeOneItem's callback already dismissed the dialog; there is no reload because
            // running a scene does not change the list.
            case EXECUTE_ONE_SUCCESS:
                noIDAlert(getActivity(), "提交成功，执行结果请查看关联设备状态");
                break;

            // Waits 2 s before the first poll, then updateLinkageStatus schedules further polls
            // every 5 s.
            case BATCH_LINKAGE_SUCCESS:
                baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_LINKAGE.ordinal(), 2000L);  //2s 后刷新一次
                break;
            // With no tries left, the reload under SEND_ALL goes straight to the finish branch and
            // shows mFailureRes, unless every scene already counts as sent.
            case BATCH_LINKAGE_FAIL:
                mTryTimes=0; //停止重试
                getLinkageList(true);
                break;
            case GET_LOCAL_SCENE_ITEM_DETAIL_SUCCESS:
                getOneItemDetailSuccess(msg.obj);
                break;
            case GET_LOCAL_SCENE_ITEM_DETAIL_FAIL:
                getOneItemDetailFailed();
                break;
        }
    }

    /**
     * Shows the error stored by getOneItemDetail's failure callback.
     */
    private void getOneItemDetailFailed() {
        ProgressUtil.dismissProgressDialog();
        noIDAlert(getActivity(), mFailureRes);
    }

    /**
     * Opens the delivery-detail activity for the tapped row; its result comes back in
     * onActivityResult with request code 10006.
     */
    private void getOneItemDetailSuccess(Object obj) {
        ProgressUtil.dismissProgressDialog();
        try {
            GetLinkageLocalDeviceDetails respInfo = (GetLinkageLocalDeviceDetails) obj;
            // A null device list shows a toast asking to check the gateway version and opens
            // nothing.
            if (respInfo.getData().getDevice_list()!=null) {
                Intent it = new Intent(getActivity(), LocalLinkageSendInfoActivity.class);
                Bundle bundle = new Bundle();
                ArrayList detailList = new ArrayList<>();
                detailList.addAll(respInfo.getData().getDevice_list());
                bundle.putParcelableArrayList("details", detailList);
                it.putExtras(bundle);
                it.putExtra("type",2);
                it.putExtra(ARG_PROJECT_ID, mProjectId);
                it.putExtra("houselinkage_id", mLinkageModelList.get(mCurrentPosition).getHouselocalscene_id());
                // onActivityResult matches this code to reload the list under REFRESH.
                startActivityForResult(it, 10006);
            }else{
                MyToastUtils.showToast("设备下发详情为空，请检查网关版本！");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tells listeners that the local scene list has finished an operation; this fragment's own
     * onMessage only logs.
     */
    private void postClickEvent() {
        ByLog.d(TAG, "postClickEvent");
        ConfigFragmentEvent fragmentEvent = new ConfigFragmentEvent();
        fragmentEvent.eventType = 1;
        fragmentEvent.data = "本地场景";
        EventBus.getDefault().post(fragmentEvent);
    }

    /**
     * Queries the delivery details of one scene; success opens the detail screen rather than
     * reloading the list.
     */
    private void getOneItemDetail(int position) {
        ByLog.d(TAG, "getOneItemDetail");
        ProgressUtil.showProgressDialog(getActivity(), "查询中");
        // The list is reloaded under REFRESH when the detail screen returns, not under this type.
        mRefreshType = REFRESH_TYPE.UPDATE_ONE;
        mFailureRes = "";
        HashMap<String, Object> map = new HashMap<>();
        LocalSceneResponseBean.DataBean.HouseLocalSceneListBean item = mLinkageModelList.get(position);
        //Network request
        map.put("project_id", mProjectId);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("houselocalscene_id", item.getHouselocalscene_id()); //返回 int
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houselinkage/details/localscene",
                new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object failure) {
                ByLog.w(TAG, "getOneItemDetail onFailure");
                if (failure instanceof HttpStrResult) {
                    HttpStrResult error = (HttpStrResult) failure;
                    mFailureRes = error.getResult_message();
                } else {
                    mFailureRes = "查询失败";
                }
                baseHandler.sendEmptyMessage(handler_key.GET_LOCAL_SCENE_ITEM_DETAIL_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object response) {
                ByLog.d(TAG, "getOneItemDetail onSuccess");
                Message message=new Message();
                message.obj=response;
                message.what=handler_key.GET_LOCAL_SCENE_ITEM_DETAIL_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, GetLinkageLocalDeviceDetails.class));
    }

    /**
     * Re-sends one scene. The following reload reports the outcome under UPDATE_ONE.
     */
    private void updateOneItem(int position) {
        ByLog.d(TAG, "updateOneItem position:" + position);
        LocalSceneResponseBean.DataBean.HouseLocalSceneListBean item = mLinkageModelList.get(position);
        HashMap<String, Object> map = new HashMap<>();
        //Network request
        map.put("houselocalscene_id", item.getHouselocalscene_id()); //返回 int
        ProgressUtil.showProgressDialog(getActivity(), "更新中");
        mRefreshType = REFRESH_TYPE.UPDATE_ONE;
        mFailureRes = "";
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houselinkage/relaunch/localscene",
                new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object failure) {
                ByLog.w(TAG, "updateOneItem onFailure");
                if (failure instanceof HttpStrResult) {
                    HttpStrResult error = (HttpStrResult) failure;
                    mFailureRes = error.getResult_message();
                } else {
                    mFailureRes = "全部清除失败";
                }
                baseHandler.sendEmptyMessage(handler_key.UPDATE_ONE_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object response) {
                ByLog.d(TAG, "updateOneItem onSuccess");
                baseHandler.sendEmptyMessage(handler_key.UPDATE_ONE_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));

    }

    /**
     * Asks the server to remove local scenes that differ between cloud and gateway (diff_tag
     * local_scene); reached only through the confirmed syncGateway alert.
     */
    private void syncGatewayData() {
        ByLog.d(TAG, "syncGatewayData");
        ProgressUtil.showProgressDialog(getActivity(), "同步中");
        mFailureRes = "";
        // MAX keeps the follow-up reload silent, since the success handler shows its own toast.
        mRefreshType = REFRESH_TYPE.MAX;
        HashMap<String, Object> map = new HashMap<>();
        //Network request
        map.put("project_id", mProjectId);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("diff_tag", "local_scene");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houselinkage/delete/difflinkage",
                new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object failure) {
                ByLog.w(TAG, "syncGatewayData onFailure");
                if (failure instanceof HttpStrResult) {
                    HttpStrResult error = (HttpStrResult) failure;
                    mFailureRes = error.getResult_message();
                } else {
                    mFailureRes = "同步失败";
                }
                baseHandler.sendEmptyMessage(handler_key.SYNC_GATEWAY_DATA_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object response) {
                ByLog.d(TAG, "syncGatewayData onSuccess");
                baseHandler.sendEmptyMessage(handler_key.SYNC_GATEWAY_DATA_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));

    }


    /**
     * Clears every local scene of the house; reached from the confirmed deleteLinkage alert. Both
     * outcomes are reported by the handler, success through a reload under DELETE_ALL.
     */
    private void deleteLinkage() {
        ByLog.d(TAG, "deleteLinkage");
        ProgressUtil.showProgressDialog(getActivity(), "清除中");
        mRefreshType = REFRESH_TYPE.DELETE_ALL;
        mFailureRes = "";
        HashMap<String, Object> map = new HashMap<>();
        //Network request
        map.put("project_id", mProjectId);
        map.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houselinkage/deletebyhouse/localscene",
                new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object failure) {
                ByLog.w(TAG, "deleteLinkage onFailure");
                if (failure instanceof HttpStrResult) {
                    HttpStrResult error = (HttpStrResult) failure;
                    mFailureRes = error.getResult_message();
                } else {
                    mFailureRes = "全部清除失败";
                }
                baseHandler.sendEmptyMessage(handler_key.DELETE_LINKAGEID_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object response) {
                ByLog.d(TAG, "deleteLinkage onSuccess");
                baseHandler.sendEmptyMessage(handler_key.DELETE_LINKAGEID_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));
    }

    /**
     * Clears one scene by id; the handler reloads on both outcomes and the CLEAR_ONE type decides
     * the message.
     */
    private void deleteOneLinkage(int position) {
        ByLog.d(TAG, "deleteOneLinkage");
        // The id is read before the dialog and state change, so a bad position throws before
        // anything is shown.
        int linkageId = mLinkageModelList.get(position).getHouselocalscene_id();
        ProgressUtil.showProgressDialog(getActivity(), "清除中");
        mRefreshType = REFRESH_TYPE.CLEAR_ONE;
        mFailureRes = "";
        HashMap<String, Object> map = new HashMap<>();
        //Network request
        map.put("houselocalscene_id", linkageId); //返回 int
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.smarthome.example/smartservice/mobile/houselinkage/cleanbyid/localscene", new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object failure) {
                        ByLog.w(TAG, "deleteOneLinkage onFailure");
                        if (failure instanceof HttpStrResult) {
                            HttpStrResult error = (HttpStrResult) failure;
                            mFailureRes = error.getResult_message();
                        } else {
                            mFailureRes = "全部清除失败";
                        }
                        baseHandler.sendEmptyMessage(handler_key.CLEAR_ONE_FAIL.ordinal());
                    }

                    @Override
                    public void onSuccess(Object response) {
                        ByLog.d(TAG, "deleteOneLinkage onSuccess");
                        baseHandler.sendEmptyMessage(handler_key.CLEAR_ONE_SUCCESS.ordinal());
                    }
                }, HttpStrResult.class));
    }

    /**
     * Starts a batch send of changed scenes, then polling takes over (see updateLinkageStatus).
     */
    private void sendRestTraining() {//批量下发
        mRefreshType = REFRESH_TYPE.SEND_ALL;
        mFailureRes = "";
        // The refresh type and error text are set before this check, so they are already in place
        // when the method returns early on an empty list.
        if (mLinkageModelList == null || mLinkageModelList.size() < 1) {
            return;
        }
        ByLog.d(TAG, "sendRestTraining");
        try {
            List<Integer> activeLinkageId = new ArrayList<Integer>();

            // Only changed scenes are listed in the request body; polling still tracks and reports
            // over the whole list.
            for (int i = 0; i < mLinkageModelList.size(); i++) {
                LocalSceneResponseBean.DataBean.HouseLocalSceneListBean item = mLinkageModelList.get(i);
                if (item.isChanged()) {
                    activeLinkageId.add(item.getHouselocalscene_id());
                }
            }

            // The earlier return guarantees at least one scene, so the result is the scene count
            // plus one. Example: 3 scenes give interval 15 and mTryTimes 4.
            int interval=mLinkageModelList.size()*5;
            if (interval/5 == 0){
                mTryTimes =interval/5;
            }else{
                mTryTimes =interval/5+1;
            }

            ByLog.d(TAG, "sendRestTraining mTryTimes:" + mTryTimes+", size:"+activeLinkageId.size());
            ProgressUtil.showProgressDialog(getActivity(), "预计 "+(interval)+"s 内完成下发，请耐心等待 \n 下发中 0 /"+mLinkageModelList.size());

            // Cleared so a done flag from an earlier reload cannot end this batch's polling.
            mIsUpdateDone=false;
            HashMap<String, Object> map = new HashMap<>();
            map.put("project_id", mProjectId);
            map.put("house_id", BYSmartDeploy.gHouseId);
            map.put("houselocalscene_id_list", activeLinkageId);
            CommonOkHttpClient.post(CommonRequest.createPostRequest(
                    "https://appservice.smarthome.example/smartservice/mobile/houselinkage/push2miiotbyhouse/localscene", new Gson().toJson(map)),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onFailure(Object failure) {
                            // The dialog is dismissed here; the BATCH_LINKAGE_FAIL handler reloads
                            // with a fresh one.
                            ProgressUtil.dismissProgressDialog();
                            ByLog.w(TAG, "sendRestTraining onFailure");
                            if (failure instanceof HttpStrResult) {
                                HttpStrResult error = (HttpStrResult) failure;
                                mFailureRes = error.getResult_message();
                            } else {
                                mFailureRes = "全部下发失败";
                            }
                            baseHandler.sendEmptyMessage(handler_key.BATCH_LINKAGE_FAIL.ordinal());
                        }

                        @Override
                        public void onSuccess(Object response) {
                            ByLog.d(TAG, "sendRestTraining onSuccess");
                            baseHandler.sendEmptyMessage(handler_key.BATCH_LINKAGE_SUCCESS.ordinal());
                        }
                    }, HttpStrResult.class));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Asks the server to run one scene now; on success the dialog is closed in the callback and
     * the handler shows a notice without reloading.
     */
    private void executeOneItem(int position) {
        ByLog.d(TAG, "executeOneItem position:" + position);
        LocalSceneResponseBean.DataBean.HouseLocalSceneListBean item = mLinkageModelList.get(position);
        HashMap<String, Object> map = new HashMap<>();
        //Network request
        map.put("houselocalscene_id", item.getHouselocalscene_id());
        ProgressUtil.showProgressDialog(getActivity(), "执行中");
        mRefreshType = REFRESH_TYPE.EXECUTE_ONE;
        mFailureRes= "";
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houselinkage/exec/localscene",
                new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object failure) {
                ByLog.w(TAG, "executeOneItem onFailure");
                if (failure instanceof HttpStrResult) {
                    HttpStrResult error = (HttpStrResult) failure;
                    mFailureRes = error.getResult_message();
                } else {
                    mFailureRes = "执行失败";
                }
                baseHandler.sendEmptyMessage(handler_key.EXECUTE_ONE_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object response) {
                ByLog.d(TAG, "executeOneItem onSuccess");
                ProgressUtil.dismissProgressDialog();
                baseHandler.sendEmptyMessage(handler_key.EXECUTE_ONE_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));

    }

    /**
     * Sends one scene. The local status is updated from the response before the reload, success is
     * shown at once, and the reload then runs under REFRESH. The failure path through
     * CREATE_LINKAGEID_FAIL reports under EXECUTE_ONE. A position outside the list lands in the catch.
     */
    private void startItemTraining(final int position) {
        try {
            ByLog.d(TAG, "startItemTraining position:" + position);
            mRefreshType = REFRESH_TYPE.EXECUTE_ONE;
            mFailureRes= "";
            ProgressUtil.showProgressDialog(getActivity(), "下发中");
            LocalSceneResponseBean.DataBean.HouseLocalSceneListBean item = mLinkageModelList.get(position);
            HashMap<String, Object> map = new HashMap<>();
            //Network request
            map.put("houselocalscene_id", item.getHouselocalscene_id());
            //Network request
            CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houselinkage/push2miiotbyid/localscene",
                    new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onFailure(Object failure) {
                    ByLog.w(TAG, "startItemTraining onFailure");
                    if (failure instanceof HttpStrResult) {
                        HttpStrResult error = (HttpStrResult) failure;
                        mFailureRes = error.getResult_message();
                    } else {
                        mFailureRes = "单条下发失败";
                    }
                    baseHandler.sendEmptyMessage(handler_key.CREATE_LINKAGEID_FAIL.ordinal());
                }

                @Override
                public void onSuccess(Object response) {
                    ByLog.d(TAG, "startItemTraining onSuccess");
                    ProgressUtil.dismissProgressDialog();
                    MyToastUtils.showSuccessToast("下发成功");
                    // Switching to REFRESH here means the reload after CREATE_LINKAGEID_SUCCESS
                    // does not repeat the success toast that was just shown.
                    mRefreshType = REFRESH_TYPE.REFRESH;
                    LocalSceneOneResponse respInfo = (LocalSceneOneResponse) response;
                    Message message = new Message();
                    message.obj = position;
                    // The row's status is updated locally first so updateStatus sees it even
                    // before the reload result.
                    mLinkageModelList.get(position).setLocalscene_status(respInfo.getData().getLocalscene_status());
                    message.what = handler_key.CREATE_LINKAGEID_SUCCESS.ordinal();
                    baseHandler.sendMessage(message);
                }
            }, LocalSceneOneResponse.class));
        }catch (Exception e){
            MyToastUtils.showToast("未发现单条本地场景");
            ProgressUtil.dismissProgressDialog();
        }
    }

    /**
     * Chooses the actions for the tapped row. A scene at status 0 is sent immediately with no
     * popup; otherwise a popup offers actions based on scene type, status, the changed flag and,
     * for type 2, the device sync status.
     */
    private void showOneItemActionDialog() {
        //第一次下发，执行下发
        //已经下发之后，可以更新，可以执行，可以清除，
        //更新之后，可以执行下发，可以清除，点击list，

        LocalSceneResponseBean.DataBean.HouseLocalSceneListBean item = mLinkageModelList.get(mCurrentPosition);

        final List<String> itemList = new ArrayList<String>();
        int status=item.getLocalscene_status();
        if (status == 0) {
            startItemTraining(mCurrentPosition);
        }else{
            // Type 2 scenes also depend on the device sync status. Example: status 1, unchanged,
            // sync status 0 gives re-sync to devices, view details, and clear.
            if(item.getScene_type() == 2){
                int localSyncStatus=item.getLinkage_sync_status();
                if (item.isChanged()) {//如果状态位真，没下发 或者 下发失败，之后，需要下发更新
                    itemList.add("下发更新");
                }else{
                    if (status == 1) {
                        if (localSyncStatus!=1) { //如果状态位真，没下发 或者 下发失败，之后，需要下发更新
                            itemList.add("关联设备下发更新");
                        }else {
                            itemList.add("执行场景");
                        }
                        itemList.add("查看下发详情");
                    }else{
                        itemList.add("下发");
                    }
                }

            }else {
                if (status == 1) {
                    if (item.isChanged()) {//如果状态位真，没下发 或者 下发失败，之后，需要下发更新
                        itemList.add("下发更新");
                    }
                    itemList.add("执行场景");
                }else{
                    itemList.add("下发");
                }
            }
            // Clear is offered for every scene that reached this popup.
            itemList.add("清除");
            MultiSelectOnePopup dialog=new MultiSelectOnePopup(getActivity());
            dialog.setData(itemList);
            dialog.setOnItemClickListener(new ByOnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Actions are matched by their label text, so any label change must be made
                    // both here and where the list is built.
                    String data=itemList.get(position);
                    if(data.equals("下发更新")){
                        updateOneItem(mCurrentPosition);
                    }else if(data.equals("执行场景")){
                        executeOneItem(mCurrentPosition);
                    }else if(data.equals("下发")){
                        startItemTraining(mCurrentPosition);
                    }else if(data.equals("清除")){
                        deleteOneLinkage(mCurrentPosition);
                    }else if (data.equals("关联设备下发更新")){
                        sendOneItemDeviceData(mCurrentPosition);
                    }else if (data.equals("查看下发详情")){
                        getOneItemDetail(mCurrentPosition);
                    }
                    dialog.dismiss();
                }
            });
            dialog.showPopupWindow();
        }
    }

    /**
     * Re-sends one scene's data to its devices. The handler only patches that row's sync status
     * and does not reload, so MAX is set just to keep the refresh type neutral.
     */
    private void sendOneItemDeviceData(int position) {
        ByLog.d(TAG, "sendOneItemDeviceData");
        ProgressUtil.showProgressDialog(getActivity(), "同步下发中");
        mRefreshType = REFRESH_TYPE.MAX;
        mFailureRes = "";
        HashMap<String, Object> map = new HashMap<>();
        LocalSceneResponseBean.DataBean.HouseLocalSceneListBean item = mLinkageModelList.get(position);
        //Network request
        map.put("project_id", mProjectId);
        map.put("house_id", BYSmartDeploy.gHouseId);
        // This endpoint takes the id under house_local_scene_id, unlike the houselocalscene_id key
        // of the other single-item endpoints.
        map.put("house_local_scene_id", item.getHouselocalscene_id()); //返回 int
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/houselinkage/localscene/sync",
                new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object failure) {
                ByLog.w(TAG, "sendOneItemDeviceData onFailure");
                ProgressUtil.dismissProgressDialog();
                if (failure instanceof HttpStrResult) {
                    HttpStrResult error = (HttpStrResult) failure;
                    mFailureRes = error.getResult_message();
                } else {
                    mFailureRes = "同步下发失败";
                }
                baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object response) {
                ByLog.d(TAG, "sendOneItemDeviceData onSuccess");
                ProgressUtil.dismissProgressDialog();
                Message message=new Message();
                message.obj=response;
                message.what=handler_key.SEND_DEVICE_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, LocalLinkageOneCreate.class));
    }

    /**
     * Shows the single-send failure alert when successType is false, then reloads without a
     * dialog.
     */
    private void oneItemTrainingResponse(int position, boolean successType) {
        if (successType==false) {
            handleAlert("oneItem"); //下发失败
        }
        getLinkageList(false);
    }

    /**
     * Loads the scene list; both outcomes return to the handler with the response or failure
     * object in msg.obj.
     */
    private void getLinkageList(boolean isShow) {
        ByLog.d(TAG, "getLinkageList");
        // Checking isShow avoids stacking a second dialog over one that an operation already
        // opened.
        if(!ProgressUtil.isShow() && isShow) {
            ProgressUtil.showProgressDialog(getActivity(), "加载中");
        }
        HashMap<String, Object> map = new HashMap<>();
        //Network request
        map.put("project_id", mProjectId);
        map.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houselinkage/gethouselinkages/localscene",
                new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object failure) {
                ByLog.w(TAG, "getLinkageList onFailure");
                // The dialog is dismissed here because LOAD_LINKAGE_FAIL goes to
                // handleFailureEvent, which may not dismiss it.
                ProgressUtil.dismissProgressDialog();
                Message message = new Message();
                message.obj = failure;
                message.what = handler_key.LOAD_LINKAGE_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object response) {
                ByLog.d(TAG, "getLinkageList onSuccess");
                Message message = new Message();
                message.obj = response;
                message.what = handler_key.LOAD_LINKAGE_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, LocalSceneResponseBean.class));
    }

    /**
     * Computes mStatus by counting status-0 scenes and fully sent scenes, stopping at the first
     * scene that is neither.
     */
    private void updateStatus(){
        int zeroStatus = 0;
        int oneStatus = 0;
        int max = mLinkageModelList.size();
        if (max == 0) { //无数据
            mStatus = LINKAGE_STATUS.NO_DATA;
        } else {
            for (int i = 0; i < max; i++) {
                LocalSceneResponseBean.DataBean.HouseLocalSceneListBean item = mLinkageModelList.get(i);

                int status = item.getLocalscene_status();
                int localLinkageSyncStatus = item.getLinkage_sync_status();

                // A scene counts as fully sent only with status 1, no pending change and, for type
                // 2, device sync status 1; anything else breaks the loop, so neither count can
                // reach the list size.
                if (status == 0) {
                    zeroStatus++;
                }else if (status != 1 || item.isChanged() == true || (item.getScene_type()==2&&localLinkageSyncStatus!=1)){ //如果状态位真，没下发 或者 下发失败，之后，需要下发更新
                    break;
                }else {
                    oneStatus ++;
                }
            }

            // Examples: statuses 0,0 give ALL_ZERO; two unchanged status-1 scenes give
            // ALL_SUCCESS; 1 and 0, or any scene that stopped the loop, give MIX_VALUE.
            if (zeroStatus == max) {
                mStatus = LINKAGE_STATUS.ALL_ZERO;
            } else if (oneStatus == max) {
                mStatus = LINKAGE_STATUS.ALL_SUCCESS;
            } else {
                mStatus = LINKAGE_STATUS.MIX_VALUE;
            }
        }
        ByLog.d(TAG, "updateStatus mStatus:" + mStatus);
    }

    /**
     * Return from the delivery-detail screen: the dialog is shown here, so getLinkageList is
     * called with false to avoid a second one, and REFRESH keeps the result silent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ByLog.d(TAG, "onActivityResult requestCode:"+requestCode);
        if(requestCode==10006){
            mRefreshType=REFRESH_TYPE.REFRESH;
            ProgressUtil.showProgressDialog(getActivity(), "更新中");
            getLinkageList(false);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wires the pull-to-refresh, the two buttons and row taps; it runs on every requestData call,
     * and each setter replaces the previous listener.
     */
    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                mRefreshType = REFRESH_TYPE.REFRESH;
                getLinkageList(true);
                // The refresh animation ends after 1 s whatever the request outcome; the progress
                // dialog tracks the actual load.
                refreshLayout.finishRefresh(1000,true, Boolean.TRUE);
                refreshLayout.setNoMoreData(true); //是否全部加载完成
            }
        });


        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's meaning follows mStatus: fetch when empty, batch send when anything
                // is unsent, and only a hint when everything is sent.
                switch (mStatus) {
                    case NO_DATA:
                        getLinkageList(true);
                        break;
                    case ALL_ZERO:
                    case MIX_VALUE: //批量下发
                        sendRestTraining();
                        break;
                    case ALL_SUCCESS:
                        MyToastUtils.showToast("请到场景联动下发！");
                        break;
                }
            }
        });
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAlert("deleteLinkage");
            }
        });

        //1. 根据点击进行具体操作
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards the index before it is stored, since every popup action reads
                // mLinkageModelList at mCurrentPosition.
                if(position<0 || position>=mLinkageModelList.size()){
                    MyToastUtils.showToast("非法参数");
                } else {
                    mCurrentPosition = position;
                    showOneItemActionDialog();
                }
            }
        });

    }

    /**
     * Builds a confirm dialog for the given tag. Only deleteLinkage and syncGateway do work on
     * confirm; notifyInfo and oneItem are informational. An unknown tag gives a dialog with
     * buttons but no title or text.
     */
    private void handleAlert(String tag) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        //创建提示框
        if (tag.equals("deleteLinkage")) {
            builder.title("清除本地场景");
            builder.content("清除后，所有的本地场景都会清除，是否继续清除？？");
        } else if (tag.equals("notifyInfo")){
            builder.title("部分配置下发失败");
            builder.content("可能失败原因： \n 1.请检查该本地场景是否配置错误 \n 2.网关是否通电并在线 \n \n 可点击单条场景尝试重新下发。");
        } else if (tag.equals("oneItem")){
            builder.title("单条配置下发失败");
            builder.content("可能失败原因： \n 1.请检查该本地场景是否配置错误 \n 2.网关是否通电并在线 \n ");
        } else if (tag.equals("syncGateway")) {
            builder.title("是否从云端同步");
            builder.content("确定后，与云端不一致信息将清除并更新 ");
        }
        builder.negativeText("取消");
        builder.positiveText("确定");
        // The positive button dismisses the dialog before starting the request, so the request's
        // progress dialog is not hidden behind it.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                if (tag.equals("deleteLinkage")) {
                    deleteLinkage();
                } else if (tag.equals("syncGateway")) {
                    syncGatewayData();
                }
            }
        });

        builder.build().show();

    }

    /**
     * The sync menu item only opens a confirmation; the request starts from handleAlert.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sync_action:
                handleAlert("syncGateway");
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the menu that holds sync_action; it is only shown because onCreate called
        // setHasOptionsMenu.
        inflater.inflate(R.menu.sync_linkage, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Receives the same event type this fragment posts, but only logs it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfigFragmentEvent fragmentEvent) {
        ByLog.d(TAG, "onMessage TODO, can get event from host activity");
    }

    /**
     * Resets shared state and starts the first load. mTryTimes is 1 so a stray poll does not
     * finish at once; mRefreshType FIRST keeps the first load silent.
     */
    @Override
    public void requestData() {
        ByLog.d(TAG, "requestData");
        mStatus = LINKAGE_STATUS.NO_DATA;
        mRefreshType = REFRESH_TYPE.FIRST;
        mFailureRes = "";
        mTryTimes = 1;
        try {
            // The list, layout manager and adapter are created only once; later calls reuse them
            // and the reload replaces the data.
            if (mLinkageModelList == null) {
                mLinkageModelList = new ArrayList<LocalSceneResponseBean.DataBean.HouseLocalSceneListBean>();
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
                mAdapter = new LocalSceneCardViewDataAdapter();
                mRecyclerView.setAdapter(mAdapter);
            }
            // Must come after the adapter exists, since it sets the adapter's click listener.
            initEvent();

            // Shown before posting LOAD_LINKAGE, so the later getLinkageList(true) finds a dialog
            // already showing and does not open another.
            ProgressUtil.showProgressDialog(getActivity(), "加载中");
            baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE.ordinal());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reloads on request from outside; REFRESH means the reload posts the event without a toast.
     */
    @Override
    public void sendRefreshRequest() {
        ByLog.d(TAG, "sendRefreshRequest");
        mRefreshType = REFRESH_TYPE.REFRESH;
        baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE.ordinal());
    }
}
