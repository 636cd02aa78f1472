/*
 * Lists a project's house linkages in a pull-to-refresh list and lets the user push them to
 * devices in bulk or one by one, re-push changed ones, execute a scene, or clear them. Each action
 * posts JSON over HTTP. Its callbacks forward the outcome as a Message whose what is a handler_key
 * ordinal, and onHandleMessage routes it, mostly by reloading the list. mRefreshType and
 * mFailureRes carry the triggering action and its error text across that hop, and
 * updateLinkageStatus reads them after each reload. A bulk push polls the list every five seconds,
 * bounded by mTryTimes.
 */
package com.by.smart.appkit.Fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.DropDown.LinkageCardViewDataAdapter;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.bean.LinkageModel;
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

/**
 * Uses the inherited recycler view, refresh layout, send and clear buttons, empty image and
 * baseHandler. requestData must run before any button or item action, because that is where the
 * list, the adapter and the listeners are created.
 */
public class LinkageFragment extends ConfigBaseFragment {
    private final static String TAG = "LinkageFragment";
    /**
     * Bundle key that newInstance writes and onCreate reads back for the project id.
     */
    private static final String ARG_PROJECT_ID = "project_id";
    /**
     * Sent as project_id in the load, bulk push and clear-all requests; it stays null when the
     * fragment has no arguments.
     */
    private Integer mProjectId;
    /**
     * Server-side done flag from the latest load; a bulk push stops polling once it is true. It is
     * cleared before each bulk push so a stale true cannot end polling early.
     */
    private boolean mIsUpdateDone = false;
    /**
     * Error text of the last single clear, update or clear-all. It is reset to empty before each
     * of those requests, so an empty value afterwards is read as success by updateLinkageStatus.
     */
    private String mFailureRes = "";

    /**
     * Items as last loaded, replaced by the server list on each successful load and handed to the
     * adapter, so indexes here match adapter rows.
     */
    private List<LinkageModel.DataBean.HouseLinkageListBean> mLinkageModelList;
    /**
     * Row last tapped; the action popup and the related-delete confirmation act on this index, not
     * on their own position arguments.
     */
    private int mCurrentPosition;
    /**
     * Remaining list loads allowed during a bulk push. It is decremented on each LOAD_LINKAGE
     * while mRefreshType is SEND_ALL, and polling stops once it is no longer positive.
     */
    private int mTryTimes;
    private LinkageCardViewDataAdapter mAdapter;

    /**
     * Summary of all items computed by updateStatus; it decides what the send button does and
     * which buttons are enabled.
     */
    private LINKAGE_STATUS mStatus = LINKAGE_STATUS.NO_DATA;
    private enum LINKAGE_STATUS {
        NO_DATA, ALL_ZERO, ALL_SUCCESS, MIX_VALUE
    }

    /**
     * Which action triggered the next reload, read by updateLinkageStatus afterwards; MAX is what
     * the execute-scene action sets.
     */
    private REFRESH_TYPE mRefreshType = REFRESH_TYPE.FIRST;
    private enum REFRESH_TYPE {
        FIRST, SEND_ALL, REFRESH, DELETE_ALL, EXECUTE_ONE, CLEAR_ONE, UPDATE_ONE, MAX
    }

    /**
     * Message codes for baseHandler: senders put ordinal() into Message.what and onHandleMessage
     * maps it back with values(), so each constant's position is its code.
     */
    private enum handler_key {
        LOAD_LINKAGE, //开始请求
        LOAD_LINKAGE_SUCCESS, //获取LINKAGEID成功
        LOAD_LINKAGE_FAIL, //获取LINKAGEID失败
        BATCH_LINKAGE_SUCCESS, //获取全部下发成功
        BATCH_LINKAGE_FAIL, //获取全部下发失败
        CREATE_LINKAGEID_SUCCESS, //单项获取LINKAGEID下发
        CREATE_LINKAGEID_FAIL,
        DELETE_LINKAGEID, //删除LINKAGE
        DELETE_LINKAGEID_SUCCESS, //删除LINKAGE全部
        DELETE_LINKAGEID_FAIL,
        CLEAR_ONE_SUCCESS, //单项删除
        CLEAR_ONE_FAIL,
        EXECUTE_ONE_SCENE_LINKAGE_SUCCESS, //单项执行场景
        EXECUTE_ONE_SCENE_LINKAGE_FAIL,
        UPDATE_LINKAGE_SUCCESS, //更新一个场景联动
        UPDATE_LINKAGE_FAIL,
        MAX
    }

    public LinkageFragment() {}

    /**
     * @param projectId 项目ID，用于联动请求
     * @return fragment A new instance of fragment LinkageFragment.
     */
    public static LinkageFragment newInstance(Integer projectId) {
        // Passes the project id through the arguments bundle so onCreate can restore it when the
        // system recreates the fragment.
        LinkageFragment fragment = new LinkageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PROJECT_ID, projectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ByLog.d(TAG, "onCreate");
        if (getArguments() != null) {
            mProjectId = getArguments().getInt(ARG_PROJECT_ID);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ByLog.d(TAG, "onViewCreated");
        tryLoadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ByLog.d(TAG, "onDestroyView");
    }

    @Override
    public void requestData() {
        ByLog.d(TAG, "requestData");
        // Reset so the load that follows recomputes the summary from scratch.
        mStatus = LINKAGE_STATUS.NO_DATA;
        try {
            // Runs on the first call only. A non-null list marks the views and listeners as
            // already set up, so later calls just reload.
            if (null == mLinkageModelList) {
                mLinkageModelList = new ArrayList<>();

                // init recycle view and view adapter
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
                // The adapter must exist before initEvent, which registers the item click listener
                // on it.
                mAdapter = new LinkageCardViewDataAdapter();
                mRecyclerView.setAdapter(mAdapter);

                initEvent();
            }
            // FIRST falls into the default branch of updateLinkageStatus, so an initial load shows
            // no toast and posts no event.
            mRefreshType = REFRESH_TYPE.FIRST;
            baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE.ordinal());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendRefreshRequest() {
        ByLog.d(TAG, "sendRefreshRequest");
        // REFRESH makes the reload post the change event to subscribers once it finishes.
        mRefreshType = REFRESH_TYPE.REFRESH;
        baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE.ordinal());
    }

    private void initEvent() {
        // Pull-to-refresh reloads with the REFRESH type. The indicator is closed after a fixed
        // 1000 ms rather than when the request returns, and the footer is put in the no-more-data
        // state.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");

                mRefreshType = REFRESH_TYPE.REFRESH;
                baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE.ordinal());
                refreshLayout.finishRefresh(1000, true, true);
                refreshLayout.setNoMoreData(true);//设置为没有更多数据了，底部显示一个没有更多
            }
        });

        // 底部发送按钮事件
        mBtnSend.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The send button's meaning follows mStatus. With no data it reloads, with
                        // pending or unpushed items it starts a bulk push, and when everything is
                        // pushed it refuses until the user clears all.
                        switch (mStatus) {
                            case NO_DATA:
                                mRefreshType = REFRESH_TYPE.FIRST;
                                baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE.ordinal());
                                break;
                            case MIX_VALUE:
                            case ALL_ZERO:
                                mRefreshType = REFRESH_TYPE.SEND_ALL;
                                sendRestTraining();
                                break;

                            case ALL_SUCCESS:
                                MyToastUtils.showToast("需要将场景联动全部清除后再下发！");
                                break;
                        }
                    }
                }
        );

        // 清除全部事件
        mBtnClear.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clear-all goes through a confirmation dialog; deleteLinkage only runs
                        // from its positive button.
                        handleAlert("deleteLinkage");
                    }
                }
        );

        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Stored first because the popup and confirmation callbacks read
                    // mCurrentPosition, not the position argument.
                    mCurrentPosition = position;
                    showOneItemActionDialog(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears one linkage. With alert false it first checks whether other configurations reference
     * the item; the confirmation dialog calls back with alert true to skip that check.
     */
    private void deleteOneLinkage(int position, boolean alert) {
        ByLog.d(TAG, "deleteOneLinkage position:" + position);

        if (!alert) {
            String num_aiskill = mLinkageModelList.get(position).getAiskill_linkage_num();
            String num_linkage = mLinkageModelList.get(position).getLinkage_linkage_num();

            // Reference counts arrive as numeric strings. For example, aiskill "2" and linkage "0"
            // give 2, so the user is asked to confirm instead of the delete going ahead.
            int num = Integer.parseInt(num_aiskill) + Integer.parseInt(num_linkage);
            if (num > 0) {
                ByLog.d(TAG, "deleteOneLinkage relatedNum:" + num);
                handleAlert("deleteOneRelated");
                return;
            }
        }

        int linkageId = Integer.parseInt(mLinkageModelList.get(position).getHouselinkage_id());
        ProgressUtil.showProgressDialog(getActivity(), "清除中");
        // CLEAR_ONE together with an empty mFailureRes lets the following reload show either a
        // success toast or the server message.
        mRefreshType = REFRESH_TYPE.CLEAR_ONE;
        mFailureRes = "";
        Map<String, Object> data = new HashMap<>();
        data.put("houselinkage_id", linkageId);
        String url = "https://appservice.example/smartservice/mobile/houselinkage/deletebyid";

        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "deleteOneLinkage onSuccess");
                baseHandler.sendEmptyMessage(handler_key.CLEAR_ONE_SUCCESS.ordinal());
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "deleteOneLinkage onFailure");

                // 此处的reasonObj 有两种形式需要处理后才能使用
                if (reasonObj instanceof HttpStrResult) {
                    // A server-side rejection arrives as HttpStrResult and carries its own
                    // message; any other failure object gets the fixed fallback text.
                    HttpStrResult reason = (HttpStrResult) reasonObj;
                    mFailureRes = reason.getResult_message();
                } else {
                    mFailureRes = "清除失败";
                }
                // Both success and failure lead to a reload in onHandleMessage, where the toast is
                // chosen from mFailureRes.
                baseHandler.sendEmptyMessage(handler_key.CLEAR_ONE_FAIL.ordinal());
            }
        }, HttpStrResult.class));
    }

    /**
     * Clears every linkage of the current house; the outcome returns as DELETE_LINKAGEID_SUCCESS
     * or DELETE_LINKAGEID_FAIL.
     */
    private void deleteLinkage() {
        ByLog.d(TAG, "deleteLinkage");
        ProgressUtil.showProgressDialog(getActivity(), "清除中");
        mFailureRes = "";
        // DELETE_ALL makes the reload after a success show the all-cleared toast.
        mRefreshType = REFRESH_TYPE.DELETE_ALL;
        String url = "https://appservice.example/smartservice/houselinkage/deletebyhouse";
        Map<String, Object> data = new HashMap<>();
        data.put("project_id", mProjectId);
        data.put("house_id", BYSmartDeploy.gHouseId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "deleteLinkage onSuccess");
                baseHandler.sendEmptyMessage(handler_key.DELETE_LINKAGEID_SUCCESS.ordinal());
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "deleteLinkage onFailure");

                // 此处的reasonObj 有两种形式需要处理后才能使用
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult reason = (HttpStrResult) reasonObj;
                    mFailureRes = reason.getResult_message();
                } else {
                    mFailureRes = "全部清除失败";
                }
                // On failure no reload happens right away; onHandleMessage shows mFailureRes in a
                // dialog whose button reloads.
                baseHandler.sendEmptyMessage(handler_key.DELETE_LINKAGEID_FAIL.ordinal());
            }
        }, HttpStrResult.class));
    }

    /**
     * Loads the linkage list for the project, control unit and house. Both callbacks forward the
     * raw result object in msg.obj to onHandleMessage.
     */
    private void getLinkageList() {
        ByLog.d(TAG, "getLinkageList");
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("project_id", mProjectId);
        parameter.put("control_unit_id", BYSmartDeploy.gControlUnitId);
        parameter.put("house_id", BYSmartDeploy.gHouseId);

        String url = "https://appservice.example/smartservice/mobile/houselinkage/gethouselinkages";
        String request = new Gson().toJson(parameter);

        // An action that already opened a progress dialog, such as a clear or a bulk push, keeps
        // its own dialog and text; a new one is opened only when none is showing.
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(getContext(), "加载中");
        }

        // LinkageModel.class matches the cast that getLinkageListSuccess applies to the success
        // result.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, request),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getLinkageList onSuccess");
                        Message msg = new Message();
                        msg.what = handler_key.LOAD_LINKAGE_SUCCESS.ordinal();
                        msg.obj = responseObj;
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getLinkageList onFailure");
                        Message msg = new Message();
                        msg.what = handler_key.LOAD_LINKAGE_FAIL.ordinal();
                        msg.obj = reasonObj;
                        baseHandler.sendMessage(msg);
                    }
                }, LinkageModel.class));
    }

    /**
     * Applies a loaded list. The old items are cleared, then replaced by the new list when the
     * response has one. When it has none, the emptied list stays, and updateStatus reports it as
     * NO_DATA.
     */
    private void getLinkageListSuccess(Object responseObj) {

        try {
            LinkageModel model = (LinkageModel) responseObj;
            if (null != mLinkageModelList) {
                mLinkageModelList.clear();
            }

            if (null != model.getData().getHouse_linkage_list()) {
                mLinkageModelList = model.getData().getHouse_linkage_list();
            }
            // Done flag consumed by bulk-push polling in updateLinkageStatus.
            mIsUpdateDone = model.getData().isDone();
            ByLog.d(TAG, "refreshData mLinkageModelList size:" + mLinkageModelList.size() + ", mIsUpdateDone:" + mIsUpdateDone);
            updateLinkageStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-pushes one changed linkage through relaunch. The reload that follows reports success or
     * mFailureRes through the UPDATE_ONE branch.
     */
    private void updateItemTraining(int position) {
        if (position < 0 || mLinkageModelList.size() < position) {
            MyToastUtils.showToast("非法数据");
        }

        ByLog.d(TAG, "updateItemTraining position:" + position);

        ProgressUtil.showProgressDialog(getActivity(), "更新中");
        mRefreshType = REFRESH_TYPE.UPDATE_ONE;
        mFailureRes = "";

        LinkageModel.DataBean.HouseLinkageListBean model = mLinkageModelList.get(position);
        String url = "https://appservice.example/smartservice/mobile/houselinkage/relaunch";

        Map<String, Object> data = new HashMap<>();
        data.put("houselinkage_id", Integer.parseInt(model.getHouselinkage_id()));

        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "updateItemTraining onSuccess");
                baseHandler.sendEmptyMessage(handler_key.UPDATE_LINKAGE_SUCCESS.ordinal());
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "updateItemTraining onFailure");

                // 此处的reasonObj 有两种形式需要处理后才能使用
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult reason = (HttpStrResult) reasonObj;
                    mFailureRes = reason.getResult_message();
                } else {
                    mFailureRes = "更新失败";
                }
                baseHandler.sendEmptyMessage(handler_key.UPDATE_LINKAGE_FAIL.ordinal());
            }
        }, HttpStrResult.class));
    }

    /**
     * Pushes one linkage to its devices. Unlike the other single-item actions it does not reload.
     * Its callbacks close the progress dialog themselves and pass the position on, and
     * oneItemTrainingResponse then patches that row locally.
     */
    private void startItemTraining(int position) {
        if (position < 0 || mLinkageModelList.size() < position) {
            MyToastUtils.showToast("非法数据");
        }

        ByLog.d(TAG, "startItemTraining position:" + position);

        ProgressUtil.showProgressDialog(getActivity(), "下发中");
        mRefreshType = REFRESH_TYPE.EXECUTE_ONE;
        mFailureRes = "";

        LinkageModel.DataBean.HouseLinkageListBean model = mLinkageModelList.get(position);
        String url = "https://appservice.example/smartservice/mobile/houselinkage/push2miiotbyid";

        Map<String, Object> data = new HashMap<>();
        data.put("houselinkage_id", Integer.parseInt(model.getHouselinkage_id()));

        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "startItemTraining onSuccess");
                ProgressUtil.dismissProgressDialog();

                MyToastUtils.showSuccessToast("下发成功");

                Message msg = new Message();
                msg.what = handler_key.CREATE_LINKAGEID_SUCCESS.ordinal();
                // The position captured at call time, not mCurrentPosition, identifies the row to
                // patch.
                msg.obj = position;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "startItemTraining onFailure");
                ProgressUtil.dismissProgressDialog();

                Message msg = new Message();
                msg.what = handler_key.CREATE_LINKAGEID_FAIL.ordinal();
                msg.obj = position;
                baseHandler.sendMessage(msg);
            }
        }, HttpStrResult.class));
    }

    /**
     * Starts a bulk push of every item flagged as changed and sets up the polling budget. The
     * server's reply only starts the first poll; completion is judged from later list loads.
     */
    private void sendRestTraining() {
        ByLog.d(TAG, "sendRestTraining");

        List<Integer> linkageidList = new ArrayList<>();
        // Only changed items are sent, but the time estimate and the progress counter below use
        // the whole list size.
        for (LinkageModel.DataBean.HouseLinkageListBean model : mLinkageModelList) {
            if (model.isChanged()) {
                linkageidList.add(Integer.parseInt(model.getHouselinkage_id()));
            }
        }

        // 每条联动按5秒估算下发时间，并据此计算轮询次数
        mIsUpdateDone = false;
        // Five seconds per item, so itemCounts always equals the list size. With 3 items, delay is
        // 15, itemCounts is 3 and mTryTimes is 4, which allows four loads.
        int delay = 5 * (mLinkageModelList.size());
        int itemCounts = delay / 5;
        if (0 == itemCounts) {
            mTryTimes = itemCounts;
        } else {
            mTryTimes = itemCounts + 1;
        }
        ByLog.d(TAG, "sendRestTraining itemCounts:" + mLinkageModelList.size() + ",mTryTimes:" + mTryTimes);
        // updateLinkageStatus later rewrites this text with the count of items no longer at status
        // 0.
        ProgressUtil.showProgressDialog(getActivity(), "预计 " + delay + "s 内完成下发，请耐心等待 \n 下发中 0 /" + mLinkageModelList.size());

        String url = "https://appservice.example/smartservice/mobile/houselinkage/push2miiotbyidlist/v2";
        Map<String, Object> data = new HashMap<>();
        data.put("project_id", mProjectId);
        data.put("house_id", BYSmartDeploy.gHouseId);
        data.put("houselinkage_id_list", linkageidList);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "sendRestTraining onSuccess");
                // Only signals acceptance; onHandleMessage waits 2 s and then starts polling the
                // list.
                baseHandler.sendEmptyMessage(handler_key.BATCH_LINKAGE_SUCCESS.ordinal());
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "sendRestTraining onFailure");
                // The dialog is closed here. The handler then zeroes mTryTimes so that its reload
                // ends the push.
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.what = handler_key.BATCH_LINKAGE_FAIL.ordinal();
                msg.obj = reasonObj;
                baseHandler.sendMessage(msg);
            }
        }, HttpStrResult.class));
    }

    /**
     * Reflects a single push result in place, without reloading: status "1" on success and "2" on
     * failure. It then redraws that row, recomputes the summary and buttons, and notifies
     * subscribers.
     */
    private void oneItemTrainingResponse(int position, boolean isSuccess) {
        LinkageModel.DataBean.HouseLinkageListBean model = mLinkageModelList.get(position);
        if (isSuccess) {
            model.setLinkage_status("1");
        } else {
            model.setLinkage_status("2");
        }

        mAdapter.notifyItemChanged(position);
        // mRefreshType is EXECUTE_ONE here, so updateLinkageStatus takes its default branch and
        // adds no toast of its own.
        updateLinkageStatus();//除全部下发外的下发刷新状态

        postClickEvent();

        if (!isSuccess) {
            handleAlert("oneItem");
        }
    }

    /**
     * Builds the action list for a tapped row from its status, launch source and changed flag, and
     * status "0" pushes directly. For launch_src "user", status 1 changed gives update, execute
     * and clear, status 1 unchanged gives execute and clear, and any other status gives push and
     * clear. Other sources never get execute: status 1 gives update only when changed, any other
     * status gives push, and clear is always added last.
     */
    private void showOneItemActionDialog(int position) {
        ByLog.d(TAG, "showOneItemActionDialog position:" + position);
        LinkageModel.DataBean.HouseLinkageListBean model = mLinkageModelList.get(position);

        String status = model.getLinkage_status();

        if ("0".equals(status)) {
            //状态为0时，要直接下发，不再弹dialog
            startItemTraining(position);
            return;
        }

        String launchSrc = model.getLaunch_src();
        List<String> itemList = new ArrayList<>();


        if (launchSrc.equals("user")) {
            if ("1".equals(status)) {
                //状态为1
                if (model.isChanged()) {
                    itemList.add("下发更新");
                    itemList.add("执行场景");
                    itemList.add("清除");
                } else {
                    itemList.add("执行场景");
                    itemList.add("清除");
                }
            } else {
                //状态为2
                itemList.add("下发");
                itemList.add("清除");
            }
        } else {
            //launch_src不为user
            if ("1".equals(status)) {
                //状态为1
                if (model.isChanged()) {
                    itemList.add("下发更新");

                }
            } else {
                //状态为2
                itemList.add("下发");
            }
            itemList.add("清除");
        }

        MultiSelectOnePopup dialog = new MultiSelectOnePopup(getActivity());
        dialog.setData(itemList);
        // The listener's position is the popup index and the row comes from mCurrentPosition.
        // Labels are matched by text, so they must stay identical to the strings added above.
        dialog.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String item = itemList.get(position);
                if (item.equals("下发更新")) {
                    updateItemTraining(mCurrentPosition);
                } else if (item.equals("执行场景")) {
                    sendOneItemDeviceData(mCurrentPosition);
                } else if (item.equals("下发")) {
                    startItemTraining(mCurrentPosition);
                } else if (item.equals("清除")) {
                    deleteOneLinkage(mCurrentPosition, false);
                }
                dialog.dismiss();
            }
        });
        dialog.showPopupWindow();
    }

    /**
     * Executes one linkage's scene immediately. Nothing is reloaded afterwards, so the row keeps
     * its status.
     */
    private void sendOneItemDeviceData(int position) {
        ByLog.d(TAG, "sendOneItemDeviceData");

        int linkageId = Integer.parseInt(mLinkageModelList.get(position).getHouselinkage_id());
        ProgressUtil.showProgressDialog(getActivity(), "执行中");

        String url = "https://appservice.example/smartservice/mobile/houselinkage/execscene";
        Map<String, Object> data = new HashMap<>();
        data.put("houselinkage_id", linkageId);

        // Setting MAX replaces the previous action's type, since this action has no reload for
        // updateLinkageStatus to report on.
        mRefreshType = REFRESH_TYPE.MAX;
        mFailureRes = "";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "sendOneItemDeviceData onSuccess");
                ProgressUtil.dismissProgressDialog();
                baseHandler.sendEmptyMessage(handler_key.EXECUTE_ONE_SCENE_LINKAGE_SUCCESS.ordinal());
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "sendOneItemDeviceData onFailure");

                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.what = handler_key.EXECUTE_ONE_SCENE_LINKAGE_FAIL.ordinal();
                msg.obj = reasonObj;
                baseHandler.sendMessage(msg);
            }
        }, HttpStrResult.class));
    }

    /**
     * Shows a cancel/confirm dialog chosen by type. Only deleteLinkage and deleteOneRelated act on
     * confirm, while notifyInfo and oneItem are informational; an unknown type yields a dialog
     * with just the two buttons.
     */
    private void handleAlert(String type) {
        MaterialDialog.Builder builder;
        builder = new MaterialDialog.Builder(getActivity());

        if (type.equals("deleteLinkage")) {
            builder.title("清除场景联动");
            builder.content("清除后，相关联的训练计划也将受到影响，需要重新下发训练计划，是否继续清除？");

        } else if (type.equals("notifyInfo")) {
            builder.title("部分配置下发失败");
            builder.content("可能失败原因： \n 1.请确定网关通电并在线 \n 2.请确定联动设备完成配网 \n \n 可点击单条联动尝试重新下发。");

        } else if (type.equals("oneItem")) {
            builder.title("单条配置下发失败");
            builder.content("可能失败原因： \n 1.请检查该联动场景是否配置错误 \n 2.网关是否通电并在线 \n ");

        } else if (type.equals("deleteOneRelated")) {
            builder.title("该场景被训练计划或其他场景调用！");
            builder.content("清除会引起以上配置运行错误，是否确定清除该场景？");
        }

        builder.negativeText("取消");
        builder.positiveText("确定");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                if (type.equals("deleteLinkage")) {
                    deleteLinkage();
                } else if (type.equals("deleteOneRelated")) {
                    // alert true skips the reference check that opened this dialog, for the row
                    // stored in mCurrentPosition.
                    deleteOneLinkage(mCurrentPosition, true);
                }
            }
        });
        builder.build().show();
    }

    /**
     * Subscribed on the main thread; it only logs the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfigFragmentEvent event) {
        ByLog.d(TAG, "onMessage TODO, can get event from host activity");
    }

    /**
     * Dispatches every result. msg.what must be a handler_key ordinal, as each sender in this
     * class supplies.
     */
    @Override
    public void onHandleMessage(Message msg) {
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        switch (key) {
            case LOAD_LINKAGE: {
                // Each poll during a bulk push spends one try; other reloads leave mTryTimes
                // alone.
                if (mRefreshType == REFRESH_TYPE.SEND_ALL) {
                    mTryTimes--;
                }
                getLinkageList();
                break;
            }
            case LOAD_LINKAGE_SUCCESS: {
                getLinkageListSuccess(msg.obj);
                break;
            }
            case LOAD_LINKAGE_FAIL: {
                if (ProgressUtil.isShow()) {
                    ProgressUtil.dismissProgressDialog();
                }
                handleFailureEvent("获取联动失败", msg.obj);
                break;
            }
            case BATCH_LINKAGE_SUCCESS: {
                // Waits two seconds before the first status poll.
                baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_LINKAGE.ordinal(), 2000);
                break;
            }
            case BATCH_LINKAGE_FAIL: {
                handleFailureEvent("批量下发失败", msg.obj);
                // With no tries left, the reload below ends the bulk push in updateLinkageStatus.
                // Unless every item already succeeded, it closes the dialog, shows the failure
                // tips and notifies subscribers.
                mTryTimes = 0;
                getLinkageList();
                break;
            }
            case CREATE_LINKAGEID_SUCCESS: {
                // startItemTraining boxed the position into msg.obj.
                int position = (int) msg.obj;
                //Update single linkage config
                oneItemTrainingResponse(position, true);
                break;
            }
            case CREATE_LINKAGEID_FAIL: {
                int position = (int) msg.obj;
                oneItemTrainingResponse(position, false);
                break;
            }
            case DELETE_LINKAGEID: {
                deleteLinkage();
                break;
            }
            // Both outcomes reload. For clears and updates, the failure text is already in
            // mFailureRes, and updateLinkageStatus shows it as a toast after the reload.
            case DELETE_LINKAGEID_SUCCESS:
            case CLEAR_ONE_SUCCESS:
            case CLEAR_ONE_FAIL: // todo fixme, divide to success/fail
            case UPDATE_LINKAGE_SUCCESS:
            case UPDATE_LINKAGE_FAIL:// todo fixme, divide to success/fail
            {
                getLinkageList();
                break;
            }
            // After a clear-all failure, the list reloads only once the user dismisses the error
            // dialog.
            case DELETE_LINKAGEID_FAIL: {
                ProgressUtil.dismissProgressDialog();
                showDeleteFailInfo(mFailureRes);
                break;
            }
            // Only the submission is confirmed; the device-side result is not checked.
            case EXECUTE_ONE_SCENE_LINKAGE_SUCCESS: {
                noIDAlert(getActivity(), "提交成功，执行结果请查看关联设备状态");
                break;
            }
            case EXECUTE_ONE_SCENE_LINKAGE_FAIL: {
                handleFailureEvent("执行失败", msg.obj);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Tells EventBus subscribers that the linkage configuration changed, using event type 1 and
     * this label.
     */
    private void postClickEvent() {
        ByLog.d(TAG, "postClickEvent");

        ConfigFragmentEvent event = new ConfigFragmentEvent();
        // todo, optimize, this type can as parameter from caller parameter
        event.eventType = 1;
        event.data = "场景联动";
        EventBus.getDefault().post(event);
    }

    /**
     * Used whenever not every item is pushed. Send is enabled as a bulk push, and clear is enabled
     * only for MIX_VALUE, because with ALL_ZERO nothing has been pushed yet.
     */
    private void updateNotAllSuccessUI() {
        mBtnSend.setText("全部下发");
        updateButtonUI(mBtnSend, true);

        if (LINKAGE_STATUS.MIX_VALUE == mStatus) {
            updateButtonUI(mBtnClear, true);
        } else {
            updateButtonUI(mBtnClear, false);
        }
    }

    /**
     * Runs after each load or local patch. It binds the list, recomputes mStatus, sets buttons and
     * the empty image, then finishes whatever mRefreshType started. During SEND_ALL it also drives
     * polling, scheduling another load every 5 s while tries remain and the server is not done.
     */
    private void updateLinkageStatus() {
        ByLog.d(TAG, "updateLinkageStatus mRefreshType:" + mRefreshType);
        // Other actions close their dialog here; a bulk push keeps it open across polls.
        if (ProgressUtil.isShow()) {
            // 全部下发时进度框由轮询流程自行关闭
            if (mRefreshType != REFRESH_TYPE.SEND_ALL) {
                ProgressUtil.dismissProgressDialog();
            }
        }

        mAdapter.setData(mLinkageModelList);
        updateStatus();

        if (LINKAGE_STATUS.NO_DATA == mStatus) {
            mBtnSend.setText("获取联动");
            updateButtonUI(mBtnSend, true);
            updateButtonUI(mBtnClear, false);

            if (View.GONE == mIvEmpty.getVisibility()) {
                mIvEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            if (View.VISIBLE == mIvEmpty.getVisibility()) {
                mIvEmpty.setVisibility(View.GONE);
            }

            if (LINKAGE_STATUS.ALL_SUCCESS == mStatus) {
                ByLog.d(TAG, "updateLinkageStatus mRefreshType:" + mRefreshType + ",ALL_SUCCESS");
                // 1.全部模式
                // 2.完成
                // 该channel update下发状态结束
                mBtnSend.setText("全部下发");
                updateButtonUI(mBtnSend, false);
                updateButtonUI(mBtnClear, true);

                // Every item succeeded, so a bulk push finishes now regardless of remaining tries;
                // returning skips the polling switch below.
                if (mRefreshType == REFRESH_TYPE.SEND_ALL) {
                    if (ProgressUtil.isShow()) {
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showSuccessToast("全部下发成功");
                    }
                    postClickEvent();
                    return;
                }
            } else {
                // During a bulk push the buttons stay as they are until polling ends.
                if (mRefreshType != REFRESH_TYPE.SEND_ALL) {
                    updateNotAllSuccessUI();
                }
            }

            switch (mRefreshType) {
                case SEND_ALL: {
                    int itemIndex = 0;
                    ByLog.d(TAG, "updateLinkageStatus mIsUpdateDone:" + mIsUpdateDone + ", mTryTimes:" + mTryTimes);
                    // Example with 3 items: the first poll leaves mTryTimes at 3. If the server is
                    // not done and one item has left status 0, the dialog reads 1/3 and another
                    // load follows in 5 s. After the fourth load mTryTimes is 0 and the push ends
                    // with the failure tips.
                    if (0 < mTryTimes) {
                        if (!mIsUpdateDone) {
                            for (LinkageModel.DataBean.HouseLinkageListBean model : mLinkageModelList) {
                                // Counts items no longer at status "0" as progress, whether they
                                // succeeded or failed.
                                if (!model.getLinkage_status().equals("0")) {
                                    itemIndex++;
                                }
                            }
                            int delay = 5 * (mLinkageModelList.size());

                            ByLog.d(TAG, "updateLinkageStatus interval:" + delay + "，executedCount：" + itemIndex);
                            ProgressUtil.updateTipText("预计 " + delay + "s 内完成下发，请耐心等待 \n 下发中 " + itemIndex + "/" + mLinkageModelList.size());
                            baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_LINKAGE.ordinal(), 5000);
                        } else {
                            // done
                            ProgressUtil.dismissProgressDialog();
                            // The server reports done but not every item succeeded, so some pushes
                            // failed.
                            updateNotAllSuccessUI();
                            handleAlert("notifyInfo");
                            postClickEvent();
                        }
                    } else {
                        // try too many times, may happen error
                        ProgressUtil.dismissProgressDialog();
                        // Tries are used up without full success.
                        updateNotAllSuccessUI();
                        handleAlert("notifyInfo");
                        postClickEvent();
                    }
                    break;
                }
                case DELETE_ALL: {
                    // After a successful clear-all mFailureRes is empty. After the reload from the
                    // failure dialog it still holds the error, so no success toast appears.
                    if (TextUtils.isEmpty(mFailureRes)) {
                        MyToastUtils.showSuccessToast("全部清除成功");
                    }
                    postClickEvent();
                    break;
                }
                case CLEAR_ONE: {
                    if (TextUtils.isEmpty(mFailureRes)) {
                        MyToastUtils.showSuccessToast("清除成功");
                    } else {
                        MyToastUtils.showToast(mFailureRes);
                    }
                    postClickEvent();
                    break;
                }
                case UPDATE_ONE: {
                    if (TextUtils.isEmpty(mFailureRes)) {
                        MyToastUtils.showSuccessToast("更新成功");
                    } else {
                        MyToastUtils.showToast(mFailureRes);
                    }
                    postClickEvent();
                    break;
                }
                case REFRESH: {
                    postClickEvent();
                    break;
                }
                default:
                    break;
            }
        }
        ByLog.i(TAG, "updateLinkageStatus mStatus:" + mStatus);
    }

    /**
     * 更新联动状态
     */
    private void updateStatus() {
        // Classifies the list. All status 0 gives ALL_ZERO, all status 1 without pending changes
        // gives ALL_SUCCESS, an empty list gives NO_DATA, and anything else gives MIX_VALUE. For
        // example, 1,1 unchanged gives ALL_SUCCESS, 1 changed plus 1 gives MIX_VALUE, and 0,0
        // gives ALL_ZERO.
        int listSize = mLinkageModelList.size();
        if (0 != listSize) {
            int zeroItems = 0;
            int successItems = 0;
            statusLoop:
            for (LinkageModel.DataBean.HouseLinkageListBean trainGroupListBean : mLinkageModelList) {
                // Statuses are stored as numeric strings.
                int status = Integer.parseInt(trainGroupListBean.getLinkage_status());
                switch (status) {
                    case 0: {
                        zeroItems++;
                        break;
                    }
                    case 1: {
                        if (trainGroupListBean.isChanged()) {
                            mStatus = LINKAGE_STATUS.MIX_VALUE;

                        } else {
                            successItems++;
                        }
                        break;
                    }
                    // A status other than 0 or 1 already rules out both uniform outcomes, so
                    // counting stops. The counts then fall short of listSize and MIX_VALUE results
                    // below.
                    default:
                        // 出现其他状态即为混合状态，停止统计
                        mStatus = LINKAGE_STATUS.MIX_VALUE;
                        ByLog.d(TAG, "updateStatus LINKAGE_STATUS.MIX_VALUE break!!!");
                        break statusLoop;
                }
            }

            if (zeroItems == listSize) {
                mStatus = LINKAGE_STATUS.ALL_ZERO;
            } else if (successItems == listSize) {
                mStatus = LINKAGE_STATUS.ALL_SUCCESS;
            } else {
                mStatus = LINKAGE_STATUS.MIX_VALUE;
            }
        } else {
            mStatus = LINKAGE_STATUS.NO_DATA;
        }

        ByLog.d(TAG, "updateStatus mStatus:" + mStatus);
    }

    /**
     * 显示删除失败信息
     */
    private void showDeleteFailInfo(String errorRes) {
        // The dialog's button reloads the list so the screen shows what the server still holds.
        noIDAlert(getActivity(), errorRes, "知道了", new ByOnClickListener() {
            @Override
            public void onClick(View view) {
                getLinkageList();
            }
        });
    }
}
