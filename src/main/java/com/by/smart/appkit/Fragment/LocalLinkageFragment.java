/*
 * Shows the local linkage list of one project and house, and lets the user push all or single
 * linkages down, clear them, push a linkage's device data again, view per-device delivery details
 * and resync from the cloud. Every action posts a JSON body over HTTP, and each callback turns its
 * outcome into a baseHandler message whose what is a handler_key ordinal, which onHandleMessage
 * dispatches. Most outcomes end in getLinkageList, whose result refreshData stores before calling
 * updateLinkageStatus. That method recomputes mStatus to set the buttons and empty image, then
 * reads mRefreshType, set by the action before its request, to pick the toast, follow-up poll or
 * host event. mSelectedPosition, mFailureRes and mTryTimes are written by an action and read by
 * its later callbacks.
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
import com.by.smart.appkit.DropDown.LocalLinkageCardViewDataAdapter;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetLinkageLocalDeviceDetails;
import com.by.smart.appkit.bean.LocalLinkageModel;
import com.by.smart.appkit.bean.LocalLinkageOneCreate;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

// 本地联动 Fragment
public class LocalLinkageFragment extends ConfigBaseFragment {
    private static final String TAG = "LocalLinkageFragment";

    private final static String ARG_PROJECT_ID = "project_id";

    /**
     * Records which action caused the next list reload, so updateLinkageStatus can pick the toast,
     * poll or event for that action once the fresh list arrives.
     */
    private enum REFRESH_TYPE {
        FIRST,
        SEND_ALL,
        REFRESH,
        DELETE_ALL,
        EXECUTE_ONE,
        CLEAR_ONE,
        UPDATE_ONE,
        MAX // MAX 表示不做重复更新
    }

    /**
     * Summary of the whole list computed by updateStatus: NO_DATA for an empty list, ALL_ZERO when
     * no linkage has been pushed, ALL_SUCCESS when every linkage is fully delivered, MIX_VALUE for
     * anything else.
     */
    private enum LINKAGE_STATUS {
        NO_DATA,
        ALL_ZERO,
        ALL_SUCCESS,
        MIX_VALUE
    }

    /**
     * Read from the fragment arguments and sent as project_id in most requests.
     */
    private Integer mProjectId;
    /**
     * Number of list polls still allowed while a push of all linkages runs; decremented in
     * onHandleMessage on each LOAD_LINKAGE while mRefreshType is SEND_ALL, and polling stops when
     * it reaches 0.
     */
    private int mTryTimes;
    /**
     * The done flag of the last loaded list; once true, the all-push poll stops even if retries
     * remain.
     */
    private boolean mIsUpdateDone = false;

    /**
     * Created once in requestData and replaced by the server's list object on each successful
     * load; callbacks index into it with mSelectedPosition, so a reload can change what that index
     * points at.
     */
    private List<LocalLinkageModel.DataBean.HouseLinkageListBean> mLinkageModelList;
    private LocalLinkageCardViewDataAdapter mAdapter;

    private LINKAGE_STATUS mStatus; // 当前联动列表数据状态
    private String mFailureRes = ""; // 失败信息

    /**
     * Each constant's ordinal is used as Message.what for baseHandler, and onHandleMessage maps it
     * back with values(), so senders and the handler must both use ordinals of this enum.
     */
    private enum handler_key {
        LOAD_LINKAGE,
        LOAD_LINKAGE_SUCCESS,
        LOAD_LINKAGE_FAIL,
        BATCH_LINKAGE_SUCCESS,
        BATCH_LINKAGE_FAIL,
        CREATE_LINKAGEID_SUCCESS,
        CREATE_LINKAGEID_FAIL,
        DELETE_LINKAGEID_SUCCESS,
        DELETE_LINKAGEID_FAIL,
        CLEAR_ONE_SUCCESS,
        CLEAR_ONE_FAIL,
        SYNC_GATEWAY_DATA_SUCCESS,
        SYNC_GATEWAY_DATA_FAIL,
        SYNC_LOCAL_LINKAGES_ONE, // 延时查询单条联动的设备同步状态
        SEND_DEVICE_SUCCESS,
        SEND_DEVICE_FAIL,
        UPDATE_ONE_ITEM_SUCCESS,
        UPDATE_ONE_ITEM_FAIL,
        GET_LOCAL_LINKAGE_ITEM_DETAIL_SUCCESS,
        GET_LOCAL_LINKAGE_ITEM_DETAIL_FAIL,
        MAX
    }

    /**
     * Set on a row click before the action menu opens; every later callback for that action reads
     * this field, not the position the request was built from.
     */
    private int mSelectedPosition = 0; // 当前选中的联动位置
    /**
     * Starts as FIRST; every action overwrites it before its request, so updateLinkageStatus
     * always sees the last action started.
     */
    private REFRESH_TYPE mRefreshType = REFRESH_TYPE.FIRST;

    /**
     * project_id is unboxed by putInt, so passing null throws a NullPointerException here.
     */
    public static LocalLinkageFragment newInstance(Integer project_id) {
        LocalLinkageFragment fragment = new LocalLinkageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PROJECT_ID, project_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG, "onCreate");
        // Without arguments mProjectId stays null and that null is what later requests put under
        // project_id.
        if (getArguments() != null) {
            mProjectId = getArguments().getInt(ARG_PROJECT_ID);
        }
        // 设置菜单
        setHasOptionsMenu(true);
    }


    /**
     * Wires the pull-to-refresh, send, clear and row-click listeners; requestData calls it only
     * once, right after mAdapter is created, because the row listener needs the adapter to exist.
     */
    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                // REFRESH makes the reload post the host event and skip any toast.
                mRefreshType = REFRESH_TYPE.REFRESH;
                ProgressUtil.showProgressDialog(getActivity(), "加载中");
                getLinkageList();
                // Ends the pull animation after 1000 ms whatever the request's outcome; the
                // progress dialog is closed separately when the list arrives or the load fails.
                refreshLayout.finishRefresh(1000, true, true);
                refreshLayout.setNoMoreData(true);
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mStatus is set to NO_DATA in requestData before this listener exists, so the
                // switch never sees null.
                switch (mStatus) {
                    case NO_DATA:
                        // 获取所有联动列表
                        mRefreshType = REFRESH_TYPE.FIRST;
                        ProgressUtil.showProgressDialog(getActivity(), "加载中");
                        getLinkageList();
                        break;

                    // With nothing pushed, or with some items pending or failed, the button starts
                    // a push of all linkages and its polling.
                    case ALL_ZERO:
                    case MIX_VALUE:
                        mRefreshType = REFRESH_TYPE.SEND_ALL;
                        // 手动下发
                        batchLinkageList();
                        break;

                    // A fully delivered list can't be pushed again until it is cleared.
                    case ALL_SUCCESS:
                        MyToastUtils.showToast("需要将本地联动全部清除后再下发！");
                        break;
                    default:
                        break;
                }
            }
        });

        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAlert("deleteLinkage");
            }
        });

        // Stores the clicked index first, because showOneItemActionDialog and the callbacks of the
        // chosen action read mSelectedPosition.
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mSelectedPosition = position;
                showOneItemActionDialog(mSelectedPosition);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the sync menu whose sync_action item is handled in onOptionsItemSelected.
        inflater.inflate(R.menu.sync_linkage, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Syncing only asks for confirmation here; syncGatewayData runs when the dialog's positive
        // button is pressed.
        if (item.getItemId() == R.id.sync_action) {
            handleAlert("syncGateway");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ByLog.d(TAG, "onDestroyView");
    }

    @Override
    public void requestData() {
        ByLog.d(TAG, "requestData");
        // Resets the summary so the send button works as a plain load until data arrives, and
        // gives mTryTimes a nonzero start.
        mStatus = LINKAGE_STATUS.NO_DATA;
        mTryTimes = 1;
        // A null list means the view has not been set up yet, so the RecyclerView, adapter and
        // listeners are built only on the first call.
        if (mLinkageModelList == null) {
            mLinkageModelList = new ArrayList<LocalLinkageModel.DataBean.HouseLinkageListBean>();
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
            mAdapter = new LocalLinkageCardViewDataAdapter();
            mRecyclerView.setAdapter(mAdapter);

            initEvent();
        }
        mRefreshType = REFRESH_TYPE.FIRST;
        ProgressUtil.showProgressDialog(getActivity(), "加载中");
        // The load goes through the handler; mRefreshType is FIRST, so the LOAD_LINKAGE case does
        // not spend a retry.
        baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE.ordinal());
    }

    @Override
    public void sendRefreshRequest() {
        ByLog.d(TAG, "sendRefreshRequest");
        // Reloads without a progress dialog; the reload posts the host event through the REFRESH
        // case.
        mRefreshType = REFRESH_TYPE.REFRESH;
        baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE.ordinal());
    }

    private void refreshData(Object obj) {
        // Does nothing before requestData has created the list and adapter.
        if (mLinkageModelList == null) return;

        LocalLinkageModel mModel = (LocalLinkageModel) obj;
        // Clears the current list object first; if the server sends no list the reference is kept,
        // so the list stays empty and updateStatus reports NO_DATA.
        if (mLinkageModelList.size() > 0)
            mLinkageModelList.clear();
        if (mModel.getData().getHouse_linkage_list() != null)
            mLinkageModelList = mModel.getData().getHouse_linkage_list();
        mAdapter.setData(mLinkageModelList);
        // Read before updateLinkageStatus, which uses it to end the all-push poll.
        mIsUpdateDone = mModel.getData().isDone();
        updateLinkageStatus();
    }

    /**
     * 展示删除失败原因
     */
    private void showDeleteFailInfo(String failureRes) {
        // The callback passed to noIDAlert reloads the list, so the screen shows the server's
        // state after a failed clear or sync.
        noIDAlert(getActivity(), failureRes, "知道了", new ByOnClickListener() {
            @Override
            public void onClick(View view) {
                getLinkageList();
            }
        });
    }

    /**
     * 更新列表的状态信息
     */
    private void updateStatus() {
        int AllZeroStatus = 0; // 联动全部未开始下发的数量
        int AllSuccessStatus = 0; // 联动全部下发成功的数量

        // The loop stops at the first item that is neither unpushed nor fully delivered, so
        // neither count can reach itemCount and the result is MIX_VALUE.
        int itemCount = mLinkageModelList.size();
        if (itemCount != 0) {
            for (LocalLinkageModel.DataBean.HouseLinkageListBean mLinkage : mLinkageModelList) {
                int linkageStatus = mLinkage.getLocallinkage_status();
                // Status 0 counts as unpushed; status 1 counts as delivered only when the item has
                // no pending change and, for scene type 2, its sync status is 1.
                if (linkageStatus == 0) {
                    // 有联动未下发
                    AllZeroStatus++;
                } else if (linkageStatus == 1 && !mLinkage.isChanged() &&
                        !(mLinkage.getScene_type() == 2 && mLinkage.getLocallinkage_sync_status() != 1)) {
                    // 已下发、无待更新内容，且关联设备已同步
                    AllSuccessStatus++;
                } else {
                    // 有的联动下发了，有的未下发
                    break;
                }
            }
            // Mixed runs give MIX_VALUE as well: statuses 0, 0 and a delivered item give
            // AllZeroStatus 2 and AllSuccessStatus 1 against itemCount 3.
            if (AllZeroStatus == itemCount) { // 本地联动全部未下发
                mStatus = LINKAGE_STATUS.ALL_ZERO;
            } else if (AllSuccessStatus == itemCount) { // 本地联动全部下发成功
                mStatus = LINKAGE_STATUS.ALL_SUCCESS;
            } else { // 部分本地联动未下发
                mStatus = LINKAGE_STATUS.MIX_VALUE;
            }
        } else {
            mStatus = LINKAGE_STATUS.NO_DATA;
        }
        ByLog.d(TAG, "updateStatus mStatus:" + mStatus);
    }

    private void updateLinkageStatus() {
        ByLog.d(TAG, "updateLinkageStatus mRefreshType:" + mRefreshType);

        // During a push of all linkages the dialog stays open, since its tip text is updated on
        // every poll and it is closed only when polling ends.
        if (ProgressUtil.isShow() && (mRefreshType != REFRESH_TYPE.SEND_ALL)) { // 非全部下发需要关闭 dialog
            ProgressUtil.dismissProgressDialog();
        }
        updateStatus();
        // An empty list turns the send button into a plain load, disables clearing and shows the
        // empty image; no per-action handling follows in that case.
        if (LINKAGE_STATUS.NO_DATA == mStatus) {
            mBtnSend.setText("获取联动"); // 发送按钮
            updateButtonUI(mBtnSend, true);
            updateButtonUI(mBtnClear, false); // 清除按钮

            if (mIvEmpty.getVisibility() == View.GONE) {
                mIvEmpty.setVisibility(View.VISIBLE); // 显示 空置图片
            }
        } else {
            if (mIvEmpty.getVisibility() == View.VISIBLE) {
                mIvEmpty.setVisibility(View.GONE); // 隐藏 空置图片
            }

            // Once everything is delivered only clearing is allowed, and the host event is posted
            // right away.
            if (LINKAGE_STATUS.ALL_SUCCESS == mStatus) { // 无未下发本地联动
                mBtnSend.setText("全部下发");
                updateButtonUI(mBtnSend, false);
                updateButtonUI(mBtnClear, true);
                postClickEvent();
            } else {
                // During a push of all linkages the buttons keep their state until polling ends,
                // where the else branch below calls updateNotAllSuccessUI.
                if (mRefreshType != REFRESH_TYPE.SEND_ALL) {
                    updateNotAllSuccessUI();
                }
            }

            switch (mRefreshType) {
                case SEND_ALL:
                    // A full success ends the poll at once; postClickEvent has already run above
                    // for this status.
                    if (LINKAGE_STATUS.ALL_SUCCESS == mStatus) {
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showSuccessToast("全部下发成功");
                        break;
                    }
                    ByLog.d(TAG, "updateLinkageStatus mIsUpdateDone:" + mIsUpdateDone
                            + ", mTryTimes:" + mTryTimes);

                    // Polls again while retries remain and the server has not reported done, else
                    // shows the failure alert with the buttons reset.
                    if (mTryTimes > 0 && !mIsUpdateDone) {
                        int done_count = 0;
                        // Counts every item whose status is not 0, failures included, as processed
                        // for the progress tip.
                        for (LocalLinkageModel.DataBean.HouseLinkageListBean mLinkage : mLinkageModelList) {
                            int nStatus = mLinkage.getLocallinkage_status();
                            if (nStatus != 0) done_count++;
                        }
                        // Estimate of five seconds per linkage: 4 items, 2 of them with nonzero
                        // status, gives the tip "预计 20s … 下发中 2/4".
                        int interval = mLinkageModelList.size() * 5; // 默认 5s 一条数据
                        ByLog.d(TAG, "updateLinkageStatus interval:" + interval + "，executedCount：" + done_count);
                        ProgressUtil.updateTipText("预计 " + interval + "s 内完成下发，请耐心等待 \n 下发中 " + done_count + "/" + mLinkageModelList.size());
                        // The delayed LOAD_LINKAGE spends one retry in onHandleMessage before it
                        // reloads, which leads back here.
                        baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_LINKAGE.ordinal(), 5 * 1000); // 延时5秒再测试一次
                    } else {
                        // Reached when retries are used up or the server reports done without
                        // every item delivered, including after a failed batch request, which sets
                        // mTryTimes to 0.
                        ProgressUtil.dismissProgressDialog();
                        updateNotAllSuccessUI();
                        postClickEvent();
                        handleAlert("notifyInfo");
                    }
                    break;
                case DELETE_ALL:
                    // mFailureRes is reset in deleteLinkage and set only by its failure callback,
                    // so the success toast appears only after a clean clear.
                    if (TextUtils.isEmpty(mFailureRes))
                        MyToastUtils.showSuccessToast("全部清除成功");
                    postClickEvent();
                    break;
                // The same reload runs on success and on failure, and mFailureRes decides which
                // toast is shown.
                case CLEAR_ONE:
                    if (TextUtils.isEmpty(mFailureRes))
                        MyToastUtils.showSuccessToast("清除成功");
                    else
                        MyToastUtils.showToast(mFailureRes);
                    postClickEvent();
                    break;
                // UPDATE_ONE is also set by getOneItemDetail; its reload is reached only from
                // onActivityResult, which first switches the type to REFRESH.
                case UPDATE_ONE:
                    if (TextUtils.isEmpty(mFailureRes))
                        MyToastUtils.showSuccessToast("更新成功");
                    else
                        MyToastUtils.showToast(mFailureRes);
                    postClickEvent();
                    break;
                // Single pushes report their own toast in handleCreateOneSuccess or via the alert,
                // so only the host event is posted here.
                case EXECUTE_ONE:
                case REFRESH:
                    postClickEvent();
                    break;
                default:
                    break;
            }
        }
        ByLog.i(TAG, "updateLinkageStatus mStatus:" + mStatus);
    }

    // 向宿主页面发送配置事件
    private void postClickEvent() {
        ByLog.d(TAG, "postClickEvent");
        // Posts a ConfigFragmentEvent with eventType 1 and the data string "本地联动" on the default
        // EventBus after the list state changes.
        ConfigFragmentEvent mEvent = new ConfigFragmentEvent();
        mEvent.eventType = 1;
        mEvent.data = "本地联动";
        EventBus.getDefault().post(mEvent);
    }


    /**
     * 并非全部下发成功
     * 设置下发按钮、本地联动只有在部分下发成功的时候才可以清除
     */
    private void updateNotAllSuccessUI() {
        // The send button stays enabled for any state that is not fully delivered.
        mBtnSend.setText("全部下发");
        updateButtonUI(mBtnSend, true);

        // Clearing is enabled only for MIX_VALUE; an ALL_ZERO list has nothing pushed to clear.
        if ((LINKAGE_STATUS.MIX_VALUE) == mStatus) {
            updateButtonUI(mBtnClear, true); // 部分联动下发成功才可以清除
        } else {
            updateButtonUI(mBtnClear, false);
        }
    }

    /**
     * 展示单条联动处理的选择框
     */
    private void showOneItemActionDialog(int pos) {
        // pos equals mSelectedPosition here, since the row click stores it before calling.
        int sceneType = mLinkageModelList.get(pos).getScene_type();
        int status = mLinkageModelList.get(pos).getLocallinkage_status();
        // An unpushed linkage is pushed straight away without showing a menu.
        if (status == 0) {
            startItemTraining(pos);
            return;
        }

        // Menu labels double as action keys: the click handler below compares these exact strings,
        // so a label changed here must change there too.
        final List<String> itemList = new ArrayList<>();

        // For scene type 2 a pending change offers an update; otherwise a pushed item offers a
        // device resend when its sync status is not 1, plus the detail view, and an item of any
        // other status offers a new push.
        if (sceneType == 2) {
            int device_status = mLinkageModelList.get(pos).getLocallinkage_sync_status();
            ByLog.d(TAG, "showOneItemActionDialog device_status:" + device_status);
            if (mLinkageModelList.get(pos).isChanged()) {
                // 当前需要进行更新
                itemList.add("下发更新");
            } else {
                if (status == 1) { //只有下发了的才会有同步状态（同步或者查看错误详情）
                    if (device_status != 1) {
                        itemList.add("关联设备下发更新");
                    }
                    itemList.add("查看下发详情");
                } else {
                    itemList.add("下发");
                }
            }
        } else {
            if (status == 1) {
                if (mLinkageModelList.get(pos).isChanged()) {
                    itemList.add("下发更新");
                }
            } else {
                itemList.add("下发");
            }
        }


        // Clearing is offered for every pushed item.
        itemList.add("清除");

        final MultiSelectOnePopup mCommand = new MultiSelectOnePopup(getActivity());
        mCommand.setData(itemList);
        mCommand.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String menuStr = itemList.get(position);

                // Each branch passes mSelectedPosition, which still holds the row that opened this
                // menu.
                if (menuStr.equals("下发更新")) {
                    updateOneItem(mSelectedPosition);
                } else if (menuStr.equals("下发")) {
                    startItemTraining(mSelectedPosition);
                } else if (menuStr.equals("清除")) {
                    deleteOneLinkage(mSelectedPosition);
                } else if (menuStr.equals("关联设备下发更新")) {
                    sendOneItemDeviceData(mSelectedPosition);
                } else if (menuStr.equals("查看下发详情")) {
                    getOneItemDetail(mSelectedPosition);
                }
                mCommand.dismiss();
            }
        });
        mCommand.showPopupWindow();
    }

    /**
     * The type string picks the title and text; only deleteLinkage and syncGateway act on the
     * positive button, while notifyInfo and oneItem are information only.
     */
    private void handleAlert(final String type) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        if (type.equals("deleteLinkage")) {
            builder.title("清除本地联动");
            builder.content("清除后，所有的本地联动都会清除，是否继续清除？");
        } else if (type.equals("notifyInfo")) {
            builder.title("部分配置下发失败");
            builder.content("可能失败原因： \n 1.请确定网关通电并在线 \n 2.请确定联动设备完成配网 \n 3.极速模式部分下发，请确定联动设备通电并在线 \n \n 可点击单条联动尝试重新下发。");
        } else if (type.equals("oneItem")) {
            builder.title("单条配置下发失败");
            builder.content("可能失败原因： \n 1.请检查该联动场景是否配置错误 \n 2.网关是否通电并在线 \n ");
        } else if (type.equals("syncGateway")) {
            builder.title("是否从云端同步");
            builder.content("确定后，与云端不一致信息将清除并更新 ");
        }
        // Cancel closes the dialog and nothing else happens.
        builder.negativeText("取消");
        builder.positiveText("确定");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                if (type.equals("deleteLinkage")) {
                    deleteLinkage();
                } else if (type.equals("syncGateway")) {
                    syncGatewayData();
                }
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Loads every local linkage for the project and house; nearly every action ends here so the
     * screen shows the server's state.
     */
    private void getLinkageList() {
        ByLog.d(TAG, "getLinkageList");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("project_id", mProjectId);
        params.put("house_id", BYSmartDeploy.gHouseId);

        String json = new Gson().toJson(params);

        // The success callback leaves the progress dialog open; updateLinkageStatus decides
        // whether to close it, so a push of all linkages keeps it through its polls.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.linkage.example/smartservice/mobile/houselinkage/gethouselinkages/local",
                json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getLinkageList onFailure");
                // Closes the dialog itself on failure, because updateLinkageStatus does not run
                // for a failed load.
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.LOAD_LINKAGE_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getLinkageList onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.LOAD_LINKAGE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, LocalLinkageModel.class));
    }

    /**
     * Clears all local linkages of the house once the confirm dialog is accepted.
     */
    private void deleteLinkage() {
        ByLog.d(TAG, "deleteLinkage");
        ProgressUtil.showProgressDialog(getActivity(), "清除中");
        mRefreshType = REFRESH_TYPE.DELETE_ALL;
        // Reset before the request so a message left from an earlier action can't hide the success
        // toast in the DELETE_ALL case.
        mFailureRes = "";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("project_id", mProjectId);
        params.put("house_id", BYSmartDeploy.gHouseId);

        String json = new Gson().toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.linkage.example/smartservice/houselinkage/deletebyhouse/local",
                json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "deleteLinkage onFailure");
                // Uses the server's message when the failure object is an HttpStrResult, otherwise
                // a fixed text; the same pattern appears in the other single actions.
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult mResult = (HttpStrResult) reasonObj;
                    mFailureRes = mResult.getResult_message();
                } else {
                    mFailureRes = "全部清除失败";
                }
                baseHandler.sendEmptyMessage(handler_key.DELETE_LINKAGEID_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "deleteLinkage onSuccess");
                baseHandler.sendEmptyMessage(handler_key.DELETE_LINKAGEID_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));
    }

    /**
     * 从云端同步网关的本地联动数据
     */
    private void syncGatewayData() {
        // Sends diff_tag local_linkage so the server clears the linkage data that differs from the
        // cloud; on success the list is reloaded.
        ByLog.d(TAG, "syncGatewayData");
        ProgressUtil.showProgressDialog(getActivity(), "同步中");
        mFailureRes = "";
        // MAX means the reload after the sync triggers no per-action toast or host event, since
        // the SYNC_GATEWAY_DATA_SUCCESS case shows its own toast.
        mRefreshType = REFRESH_TYPE.MAX;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("project_id", mProjectId);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("diff_tag", "local_linkage");

        String json = new Gson().toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.linkage.example/smartservice/mobile/houselinkage/delete/difflinkage",
                json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "syncGatewayData onFailure");
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult mResult = (HttpStrResult) reasonObj;
                    mFailureRes = mResult.getResult_message();
                } else {
                    mFailureRes = "同步失败";
                }
                baseHandler.sendEmptyMessage(handler_key.SYNC_GATEWAY_DATA_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncGatewayData onSuccess");
                baseHandler.sendEmptyMessage(handler_key.SYNC_GATEWAY_DATA_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));
    }


    /**
     * Clears one linkage by its houselinkage_id; the result is shown after the reload through the
     * CLEAR_ONE case.
     */
    private void deleteOneLinkage(final int pos) {
        ByLog.d(TAG, "deleteOneLinkage");
        int linkageID = mLinkageModelList.get(pos).getHouselinkage_id();

        ProgressUtil.showProgressDialog(getActivity(), "清除中");

        mRefreshType = REFRESH_TYPE.CLEAR_ONE;
        mFailureRes = "";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("houselinkage_id", linkageID);

        String json = new Gson().toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.linkage.example/smartservice/mobile/houselinkage/cleanbyid/locallinkage",
                json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "deleteOneLinkage onFailure");
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult mResult = (HttpStrResult) reasonObj;
                    mFailureRes = mResult.getResult_message();
                } else {
                    mFailureRes = "清除失败";
                }
                baseHandler.sendEmptyMessage(handler_key.CLEAR_ONE_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "deleteOneLinkage onSuccess");
                baseHandler.sendEmptyMessage(handler_key.CLEAR_ONE_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));
    }

    /**
     * 关联设备下发配置
     */
    private void sendOneItemDeviceData(final int pos) {
        // Pushes a scene-type-2 linkage's device data again and stores the returned sync status in
        // the row before reloading.
        ByLog.d(TAG, "sendOneItemDeviceData");
        ProgressUtil.showProgressDialog(getActivity(), "同步下发中");
        mRefreshType = REFRESH_TYPE.MAX; // 避免更新列表的时候再次触发updateLinkageStatus
        mFailureRes = "";

        Map<String, Object> params = new HashMap<String, Object>();
        // This endpoint takes the id under houselocallinkage_id, not houselinkage_id.
        params.put("houselocallinkage_id", mLinkageModelList.get(pos).getHouselinkage_id());

        String json = new Gson().toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.linkage.example/smartservice/mobile/houselinkage/linkagesync2device/local",
                json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "sendOneItemDeviceData onFailure");
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.what = handler_key.SEND_DEVICE_FAIL.ordinal();
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult mResult = (HttpStrResult) reasonObj;
                    msg.obj = mResult.getResult_message();
                } else {
                    msg.obj = "同步下发失败";
                }

                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "sendOneItemDeviceData onSuccess");
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showSuccessToast("下发成功");
                LocalLinkageOneCreate mLink = (LocalLinkageOneCreate) responseObj;
                // Writes to the row at mSelectedPosition, not pos; the reload that follows
                // replaces the list anyway.
                mLinkageModelList.get(mSelectedPosition).setLocallinkage_sync_status(mLink.getData().getLocallinkage_sync_status());
                baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_SUCCESS.ordinal());
            }
        }, LocalLinkageOneCreate.class));
    }

    /**
     * Pushes one linkage; scene type 1 finishes on the response, while scene type 2 may go on to
     * poll its device sync in handleCreateOneSuccess.
     */
    private void startItemTraining(final int pos) {
        // Any exception here, such as an index outside the list, ends in the "未发现单条本地联动" toast
        // with the dialog closed.
        try {
            ByLog.d(TAG, "startItemTraining position:" + pos);
            ProgressUtil.showProgressDialog(getActivity(), "下发中");

            mRefreshType = REFRESH_TYPE.EXECUTE_ONE;
            mFailureRes = "";

            LocalLinkageModel.DataBean.HouseLinkageListBean mCurrentLinkage =
                    mLinkageModelList.get(pos);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("houselocallinkage_id", mCurrentLinkage.getHouselinkage_id());

            String json = new Gson().toJson(params);

            CommonOkHttpClient.post(CommonRequest.createPostRequest(
                    "https://api.linkage.example/smartservice/mobile/houselinkage/push2miiotbyid/local",
                    json), new DisposeDataHandle(new DisposeDataListener() {
                // A failed push goes to oneItemTrainingResponse, which marks the row failed
                // locally instead of reloading.
                @Override
                public void onFailure(Object reasonObj) {
                    ByLog.w(TAG, "startItemTraining onFailure");
                    ProgressUtil.dismissProgressDialog();

                    Message msg = new Message();
                    msg.obj = pos;
                    msg.what = LocalLinkageFragment.handler_key.CREATE_LINKAGEID_FAIL.ordinal();
                    baseHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(Object responseObj) {
                    ByLog.d(TAG, "startItemTraining onSuccess");
                    LocalLinkageOneCreate mNew = (LocalLinkageOneCreate) responseObj;

                    Message msg = new Message();
                    msg.obj = mNew.getData();
                    msg.what = handler_key.CREATE_LINKAGEID_SUCCESS.ordinal();
                    baseHandler.sendMessage(msg);
                }
            }, LocalLinkageOneCreate.class));
        } catch (Exception e) {
            MyToastUtils.showToast("未发现单条本地联动");
            ProgressUtil.dismissProgressDialog();
        }
    }

    /**
     * Fetches the per-device delivery details of one linkage and opens them in
     * LocalLinkageSendInfoActivity.
     */
    private void getOneItemDetail(final int pos) {
        ByLog.d(TAG, "getOneItemDetail");
        ProgressUtil.showProgressDialog(getActivity(), "查询中");

        // After the details screen returns, onActivityResult reloads with type REFRESH, so this
        // value is overwritten before any reload reads it.
        mRefreshType = REFRESH_TYPE.UPDATE_ONE;
        mFailureRes = "";

        Map<String, Object> params = new HashMap<String, Object>();
        LocalLinkageModel.DataBean.HouseLinkageListBean mLinkage = mLinkageModelList.get(pos);
        params.put("project_id", mProjectId);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("houselinkage_id", mLinkage.getHouselinkage_id());

        String json = new Gson().toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.linkage.example/smartservice/mobile/houselinkage/details/local",
                json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getOneItemDetail onFailure");
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult mResult = (HttpStrResult) reasonObj;
                    mFailureRes = mResult.getResult_message();
                } else {
                    mFailureRes = "查询失败";
                }
                baseHandler.sendEmptyMessage(handler_key.GET_LOCAL_LINKAGE_ITEM_DETAIL_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getOneItemDetail onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = LocalLinkageFragment.handler_key.GET_LOCAL_LINKAGE_ITEM_DETAIL_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, GetLinkageLocalDeviceDetails.class));
    }

    /**
     * Pushes the pending changes of one linkage; success and failure both reload, and the
     * UPDATE_ONE case shows the toast.
     */
    private void updateOneItem(final int pos) {
        ByLog.d(TAG, "updateOneItem");
        ProgressUtil.showProgressDialog(getActivity(), "更新中");

        mRefreshType = REFRESH_TYPE.UPDATE_ONE;
        mFailureRes = "";

        Map<String, Object> params = new HashMap<String, Object>();
        LocalLinkageModel.DataBean.HouseLinkageListBean mLinkage = mLinkageModelList.get(pos);
        params.put("houselocallinkage_id", mLinkage.getHouselinkage_id());

        String json = new Gson().toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.linkage.example/smartservice/mobile/houselinkage/relaunch/local",
                json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "updateOneItem onFailure");
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult mResult = (HttpStrResult) reasonObj;
                    mFailureRes = mResult.getResult_message();
                } else {
                    mFailureRes = "更新失败";
                }
                baseHandler.sendEmptyMessage(handler_key.UPDATE_ONE_ITEM_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "updateOneItem onSuccess");
                baseHandler.sendEmptyMessage(handler_key.UPDATE_ONE_ITEM_SUCCESS.ordinal());
            }
        }, LocalLinkageOneCreate.class));
    }

    /**
     * Starts pushing all linkages and sets up the poll budget that onHandleMessage and
     * updateLinkageStatus spend.
     */
    private void batchLinkageList() {
        ByLog.d(TAG, "batchLinkageList");
        mIsUpdateDone = false;
        // Five seconds per item and a poll every five seconds give one poll per item plus one: 3
        // items give interval 15, times 3 and mTryTimes 4, while an empty list gives 0.
        int itemCounts = mLinkageModelList.size();
        int interval = itemCounts * 5; // 默认 5s 一条数据
        int times = interval / 5; // 默认 5s 轮询一次
        mTryTimes = (times == 0) ? times : times + 1;

        ProgressUtil.showProgressDialog(getActivity(), "预计 " + interval + "s 内完成下发，请耐心等待 \n 下发中 0 /" + mLinkageModelList.size());
        ByLog.d(TAG, "batchLinkageList itemCounts:" + itemCounts + ",mTryTimes:" + mTryTimes);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("project_id", mProjectId);
        params.put("house_id", BYSmartDeploy.gHouseId);
        // Only items with pending changes are listed as updatable; the server handles the rest
        // from project and house alone.
        List<Integer> updateable_houselinkage_id_list = new ArrayList<Integer>();
        for (LocalLinkageModel.DataBean.HouseLinkageListBean mLinkage : mLinkageModelList) {
            if (mLinkage.isChanged()) {
                updateable_houselinkage_id_list.add(mLinkage.getHouselinkage_id());
            }
        }
        params.put("updateable_houselinkage_id_list", updateable_houselinkage_id_list);
        String json = new Gson().toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.linkage.example/smartservice/mobile/houselinkage/push2miiotbyhouse/local/v2",
                json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "batchLinkageList onFailure");
                // Closes the dialog on a failed request; the BATCH_LINKAGE_FAIL case then ends
                // polling.
                ProgressUtil.dismissProgressDialog();

                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.BATCH_LINKAGE_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "batchLinkageList onSuccess");
                // The first poll starts two seconds after the batch is accepted.
                baseHandler.sendEmptyMessage(handler_key.BATCH_LINKAGE_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));
    }

    /**
     * Marks the selected row with status 2 after a failed single push, so it is no longer treated
     * as unpushed and its menu offers a new push.
     */
    private void oneItemTrainingResponse() {
        mLinkageModelList.get(mSelectedPosition).setLocallinkage_status(2);
        mAdapter.notifyItemChanged(mSelectedPosition);
        updateLinkageStatus();
        handleAlert("oneItem");
    }

    /**
     * Copies the returned push status into the selected row; scene type 1 is finished here, scene
     * type 2 waits for its device sync.
     */
    private void handleCreateOneSuccess(LocalLinkageOneCreate.DataBean mDataBean) {
        mLinkageModelList.get(mSelectedPosition).setLocallinkage_status(mDataBean.getLocallinkage_status());
        if (mLinkageModelList.get(mSelectedPosition).getScene_type() == 1) {
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showSuccessToast("下发成功");
            mAdapter.notifyItemChanged(mSelectedPosition);
            updateLinkageStatus();
        } else if (mLinkageModelList.get(mSelectedPosition).getScene_type() == 2) {
            mLinkageModelList.get(mSelectedPosition).setLocallinkage_sync_status(mDataBean.getLocallinkage_sync_status());
            // A sync status of 0 means the devices have not synced yet, so the dialog stays open
            // and one status query is made two seconds later.
            if (mLinkageModelList.get(mSelectedPosition).getLocallinkage_sync_status() == 0) {
                baseHandler.sendEmptyMessageDelayed(handler_key.SYNC_LOCAL_LINKAGES_ONE.ordinal(), 2 * 1000); // 2秒后如果还没有，继续更新
            } else {
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showSuccessToast("下发完成");
                mAdapter.notifyItemChanged(mSelectedPosition);
                updateLinkageStatus();
            }
        }
    }

    /**
     * Queries the device sync status of one linkage once; success and failure both lead to a list
     * reload through the SEND_DEVICE cases.
     */
    private void syncOneItemDeviceStatus(int pos) {
        ByLog.d(TAG, "syncOneItemDeviceStatus");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("houselocallinkage_id", mLinkageModelList.get(pos).getHouselinkage_id());

        String json = new Gson().toJson(params);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://api.linkage.example/smartservice/mobile/houselinkage/syncstatusbyid/local",
                json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "syncOneItemDeviceStatus onFailure");
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.what = handler_key.SEND_DEVICE_FAIL.ordinal();
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult mResult = (HttpStrResult) reasonObj;
                    msg.obj = mResult.getResult_message();
                } else {
                    msg.obj = "下发失败";
                }
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncOneItemDeviceStatus onSuccess");
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showSuccessToast("下发成功");
                LocalLinkageOneCreate mLink = (LocalLinkageOneCreate) responseObj;
                // mRefreshType still holds EXECUTE_ONE from startItemTraining, so the reload posts
                // the host event.
                baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_SUCCESS.ordinal());
            }
        }, LocalLinkageOneCreate.class));
    }

    /**
     * Runs every queued outcome; msg.what must be a handler_key ordinal, since values() is indexed
     * with it and a value outside the enum throws.
     */
    @Override
    public void onHandleMessage(Message msg) {
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        switch (key) {
            case LOAD_LINKAGE:
                // Only polls of a push of all linkages spend a retry; other loads leave mTryTimes
                // alone.
                if (mRefreshType == REFRESH_TYPE.SEND_ALL) {
                    mTryTimes--; // 全部下发时每次轮询消耗一次重试次数
                }
                getLinkageList();
                break;
            case LOAD_LINKAGE_SUCCESS:
                refreshData(msg.obj);
                break;
            case LOAD_LINKAGE_FAIL:
                handleFailureEvent("获取数据失败", msg.obj);
                break;
            case BATCH_LINKAGE_SUCCESS:
                // Gives the server two seconds before the first poll.
                baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_LINKAGE.ordinal(), 2 * 1000);
                break;
            case BATCH_LINKAGE_FAIL:
                handleFailureEvent("批量下发失败", msg.obj);
                // Zero retries make the following reload end the poll at once, closing the dialog
                // and showing the failure alert.
                mTryTimes = 0;
                getLinkageList();
                break;
            case CREATE_LINKAGEID_SUCCESS:
                handleCreateOneSuccess((LocalLinkageOneCreate.DataBean) msg.obj);
                break;
            case CREATE_LINKAGEID_FAIL:
                oneItemTrainingResponse();
                break;
            case DELETE_LINKAGEID_SUCCESS:
            // These outcomes need only a reload; their toasts come from updateLinkageStatus
            // through mRefreshType and mFailureRes.
            case CLEAR_ONE_SUCCESS:
            case CLEAR_ONE_FAIL:
            case SEND_DEVICE_SUCCESS:
            case UPDATE_ONE_ITEM_SUCCESS:
            case UPDATE_ONE_ITEM_FAIL:
                getLinkageList();
                break;
            // The toast is shown here because the sync set mRefreshType to MAX, which adds none
            // after the reload.
            case SYNC_GATEWAY_DATA_SUCCESS:
                ProgressUtil.dismissProgressDialog();
                getLinkageList();
                MyToastUtils.showSuccessToast("同步成功");
                break;
            // A failed clear-all and a failed sync share one dialog showing mFailureRes, which
            // reloads the list when acknowledged.
            case DELETE_LINKAGEID_FAIL:
            case SYNC_GATEWAY_DATA_FAIL:
                ProgressUtil.dismissProgressDialog();
                showDeleteFailInfo(mFailureRes);
                break;
            // msg.obj holds the failure text for this key, so the cast to String holds.
            case SEND_DEVICE_FAIL:
                MyToastUtils.showToast((String) msg.obj);
                getLinkageList();
                break;
            // Poll step for a single scene-type-2 push, scheduled by handleCreateOneSuccess.
            case SYNC_LOCAL_LINKAGES_ONE:
                syncOneItemDeviceStatus(mSelectedPosition);
                break;
            case GET_LOCAL_LINKAGE_ITEM_DETAIL_SUCCESS:
                getOneItemDetailSuccess(msg.obj);
                break;
            case GET_LOCAL_LINKAGE_ITEM_DETAIL_FAIL:
                getOneItemDetailFailed();
                break;
        }
    }

    /**
     * Shows the text stored by the detail request's failure callback.
     */
    private void getOneItemDetailFailed() {
        ProgressUtil.dismissProgressDialog();
        noIDAlert(getActivity(), mFailureRes);
    }

    /**
     * Opens the detail screen only when a device list came back; otherwise a toast names an empty
     * list.
     */
    private void getOneItemDetailSuccess(Object obj) {
        ProgressUtil.dismissProgressDialog();
        try {
            GetLinkageLocalDeviceDetails mDetail = (GetLinkageLocalDeviceDetails) obj;
            if (mDetail.getData().getDevice_list() != null) {
                Intent intent = new Intent(getActivity(), LocalLinkageSendInfoActivity.class);
                Bundle mBundle = new Bundle();
                // The devices are copied into an untyped ArrayList because putParcelableArrayList
                // needs an ArrayList of Parcelables.
                ArrayList lists = new ArrayList<>();
                lists.addAll(mDetail.getData().getDevice_list());
                mBundle.putParcelableArrayList("details", lists);
                intent.putExtras(mBundle);
                intent.putExtra("type", 1);
                intent.putExtra("project_id", mProjectId);
                intent.putExtra("houselinkage_id", mLinkageModelList.get(mSelectedPosition).getHouselinkage_id());
                // Request code 10005 is matched in onActivityResult, which reloads the list when
                // the screen returns.
                startActivityForResult(intent, 10005);
            } else {
                MyToastUtils.showToast("设备下发详情为空，请检查网关版本！");
            }
        } catch (Exception e) {
            // Failures such as a wrong response type or missing data are only printed; the dialog
            // was already closed above.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode);
        switch (requestCode) {
            // Reloads after the detail screen returns whatever its result code, since the user may
            // have changed device delivery there.
            case 10005:
                mRefreshType = REFRESH_TYPE.REFRESH;
                ProgressUtil.showProgressDialog(getActivity(), "更新中");
                getLinkageList();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Receives ConfigFragmentEvent on the main thread through EventBus; the body only logs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfigFragmentEvent event) {
        ByLog.d(TAG, "onMessage TODO, can get event from host activity");
        return;
    }
}
