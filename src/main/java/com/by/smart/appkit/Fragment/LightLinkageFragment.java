/*
 * Shows a house's state-map rows in a list and drives their delivery to the gateway through server
 * calls. Each action sets mRefreshType and mFailureRes, posts a JSON request, and its callbacks
 * post handler_key messages whose ordinals onHandleMessage maps back to the next step. Most paths
 * end by reloading through getLinkageList, whose success replaces mLinkageModelList and calls
 * updateLinkageStatus. That method recomputes mStatus, sets the buttons and the empty image, and
 * picks a toast by mRefreshType. Sending all rows is a polling loop that reloads every few seconds
 * until the server reports done, all rows succeed or the tries run out, and requestData must run
 * first because it sets mStatus and installs the listeners.
 */
package com.by.smart.appkit.Fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.DropDown.LightLinkageCardViewDataAdapter;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LightLinkageBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;

/**
 * Its buttons, list items, pull-to-refresh and options menu each start one server operation, and
 * the inherited baseHandler carries each result into onHandleMessage.
 */
public class LightLinkageFragment extends ConfigBaseFragment {

    /**
     * Created once in requestData; it gets mLinkageModelList through setData on each status update
     * and reports item taps to showOneItemActionDialog.
     */
    private LightLinkageCardViewDataAdapter mAdapter;

    /**
     * Read from the arguments in onCreate; the project id is sent only by syncGatewayData, and the
     * house type id by the list and clear-all requests.
     */
    private Integer mProjectId;
    private Integer mHouseTypeId;

    /**
     * Message codes: senders put the ordinal in Message.what and onHandleMessage indexes values()
     * with it, so both sides follow any reordering, but a what beyond the enum range would throw.
     */
    private enum handler_key {
        LOAD_LINKAGE,               //获取联动
        LOAD_LINKAGE_SUCCESS,
        LOAD_LINKAGE_FAIL,
        BATCH_LINKAGE_SUCCESS,      //发送残余执行
        BATCH_LINKAGE_FAIL,
        CREATE_LINKAGEID_SUCCESS,
        CREATE_LINKAGEID_FAIL,
        DELETE_LINKAGEID,           //删除联动
        DELETE_LINKAGEID_SUCCESS,
        DELETE_LINKAGEID_FAIL,
        CLEAR_ONE_SUCCESS,          //清除单条
        CLEAR_ONE_FAIL,
        SYNC_GATEWAY_DATA_SUCCESS,
        SYNC_GATEWAY_DATA_FAIL,
        UPDATE_ONE_LINKAGE_SUCCESS, //更新单条
        UPDATE_ONE_LINKAGE_FAIL,

        MAX
    }

    /**
     * Summary of the whole list computed by updateStatus; MIX_VALUE covers any mix of unsent,
     * failed or changed rows.
     */
    public enum LINKAGE_STATUS {
        NO_DATA,
        ALL_ZERO,     //全部未下发
        MIX_VALUE,
        ALL_SUCCESS,  //全部下发成功
    }

    /**
     * Records which operation started the next reload, so updateLinkageStatus can choose its toast
     * and whether to keep polling; syncGatewayData uses MAX so that its reload takes the default
     * branch.
     */
    private enum REFRESH_TYPE {
        FIRST,
        SEND_ALL,   //发送全部
        REFRESH,    //单纯刷新
        DELETE_ALL, //删除全部
        EXECUTE_ONE, //执行单条
        CLEAR_ONE,  //清除单条
        UPDATE_ONE, //更新单条

        MAX,
    }

    private static final String TAG = "LightLinkageFragment";
    private static final String ARG_PROJECT_ID = "project_id";
    private static final String ARG_HOUSE_TYPE_ID = "housetype_id";

    /**
     * Current rows from the server; map_status 0 is treated as not sent, 1 as sent and any other
     * value as failed. It is null until requestData first runs, and that null check gates the
     * one-time list setup.
     */
    private List<LightLinkageBean.DataBean.HouseStateMapListBean> mLinkageModelList;

    /**
     * Server's done flag from the latest load; sendRestTraining clears it and the polling loop
     * stops once it is true.
     */
    private boolean mIsUpdateDone = false;
    /**
     * Remaining reload attempts in the send-all loop, decremented on each poll.
     */
    private int mTryTimes;
    private LINKAGE_STATUS mStatus;
    /**
     * Error text of the current operation; each action resets it to empty and failure callbacks
     * fill it, and an empty value counts as success when the reload toast is chosen.
     */
    private String mFailureRes = "";
    private REFRESH_TYPE mRefreshType = REFRESH_TYPE.FIRST;

    /**
     * pid and htid are unboxed by putInt, so passing null throws a NullPointerException.
     */
    public static LightLinkageFragment newInstance(Integer pid, Integer htid) {
        LightLinkageFragment fragment = new LightLinkageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PROJECT_ID, pid);
        args.putInt(ARG_HOUSE_TYPE_ID, htid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clears all state maps of the current house on the server after confirmation in handleAlert;
     * success reloads quietly, and the DELETE_ALL reload shows the success toast only while
     * mFailureRes is still empty.
     */
    private void deleteLinkage() {
        ByLog.d(TAG, "deleteLinkage");
        ProgressUtil.showProgressDialog(getActivity(), "清除中");
        mFailureRes = "";
        mRefreshType = REFRESH_TYPE.DELETE_ALL;

        HashMap<String, Object> data = new HashMap<>();
        data.put("house_id", BYSmartDeploy.gHouseId);
        data.put("housetype_id", mHouseTypeId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/houselinkage/cleanbyhouse/statemap",
                new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "deleteLinkage onFailure");
                // Keeps the server's message when the failure carries an HttpStrResult, otherwise
                // a fixed text; onHandleMessage passes it to showDeleteFailInfo.
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult res = (HttpStrResult) reasonObj;
                    mFailureRes = res.getResult_message();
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
        }));
    }

    /**
     * Clears one row on the server by its houselocalstatemap_id; success and failure both trigger
     * a reload, and the CLEAR_ONE branch of updateLinkageStatus then toasts either success or
     * mFailureRes.
     */
    private void deleteOneLinkage(int position) {
        ByLog.d(TAG, "deleteOneLinkage");
        // Read before the progress dialog opens, so an invalid position throws here, and the
        // item-click listener catches it.
        int houselocalstatemapID = mLinkageModelList.get(position).getHouselocalstatemap_id();
        ProgressUtil.showProgressDialog(getActivity(), "清除中");
        mRefreshType = REFRESH_TYPE.CLEAR_ONE;
        mFailureRes = "";

        HashMap<String, Object> data = new HashMap<>();
        data.put("houselocalstatemap_id", houselocalstatemapID);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/houselinkage/cleanbyid/statemap",
                new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "deleteOneLinkage onFailure");
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult res = (HttpStrResult) reasonObj;
                    mFailureRes = res.getResult_message();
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
        }));
    }

    /**
     * Fetches all rows for the house and house type; loading only controls the progress dialog,
     * which is not opened twice when one is already showing, so polling keeps the send-all dialog
     * and its text.
     */
    private void getLinkageList(boolean loading) {
        ByLog.d(TAG, "getLinkageList");
        if (!ProgressUtil.isShow() && loading) {
            ProgressUtil.showProgressDialog(getActivity(), "加载中");
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("house_id", BYSmartDeploy.gHouseId);
        data.put("housetype_id", mHouseTypeId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/houselinkage/gethouselinkages/statemap",
                new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getLinkageList onFailure");
                // The raw failure reason travels in msg.obj to handleFailureEvent.
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.LOAD_LINKAGE_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getLinkageList onSuccess");
                // The list is replaced before LOAD_LINKAGE_SUCCESS is posted, so
                // updateLinkageStatus reads the new rows.
                LightLinkageBean bean = (LightLinkageBean)responseObj;
                refreshData(bean);
                baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE_SUCCESS.ordinal());
            }
        }, LightLinkageBean.class));
    }

    /**
     * Builds a confirm dialog keyed by a type string. Only deleteLinkage and syncGateway run an
     * action on the positive button; the other types are notices, and an unknown type gives a
     * dialog with buttons only.
     */
    private void handleAlert(String type) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        if (type.equals("deleteLinkage")) {
            builder.title("清除状态映射");
            builder.content("清除后，所有的状态映射都会清除，是否继续清除？");
        } else if (type.equals("notifyInfo")) {
            builder.title("部分配置下发失败");
            builder.content("可能失败原因： " +
                    "\n 1.请确定网关通电并在线 " +
                    "\n 2.请确定联动设备完成配网" +
                    " \n \n 可点击单条联动尝试重新下发。");
        } else if (type.equals("oneItem")) {
            builder.title("单条配置下发失败");
            builder.content("可能失败原因： \n 1.请检查该状态映射是否配置错误 " +
                    "\n 2.网关是否通电并在线 \n ");
        } else if (type.equals("syncGateway")) {
            builder.title("是否从云端同步");
            builder.content("确定后，与云端不一致信息将清除并更新 ");
        }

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
     * Installs the listeners once, from requestData's first run; the send button's switch depends
     * on mStatus having been set there already.
     */
    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                ByLog.d(TAG, "onRefresh");
                mRefreshType = REFRESH_TYPE.REFRESH;
                mFailureRes = "";
                getLinkageList(true);

                // The header closes after 1000 ms whatever the request's progress, because
                // getLinkageList returns before the response arrives.
                refreshlayout.finishRefresh(1000, true, Boolean.TRUE);
                refreshlayout.setNoMoreData(true);
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_DATA retries the load, ALL_ZERO and MIX_VALUE start the send-all loop, and
                // ALL_SUCCESS refuses until the maps are cleared.
                switch (mStatus) {
                    case NO_DATA:
                        mRefreshType = REFRESH_TYPE.FIRST;
                        getLinkageList(true);
                        break;
                    case ALL_ZERO:
                    case MIX_VALUE:
                        mRefreshType = REFRESH_TYPE.SEND_ALL;
                        sendRestTraining();
                        break;
                    case ALL_SUCCESS:
                        MyToastUtils.showToast("需要将状态映射全部清除后再下发！");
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

        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Exceptions from a stale position are caught and only printed.
                try {
                    showOneItemActionDialog(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies one send result locally without reloading: status 1 on success, 2 on failure. It
     * then redraws that row and recomputes the buttons through updateLinkageStatus, where
     * EXECUTE_ONE falls to the default branch.
     */
    private void oneItemTrainingResponse(int position, boolean success) {
        LightLinkageBean.DataBean.HouseStateMapListBean bean = mLinkageModelList.get(position);
        if (success) {
            bean.setMap_status(1);
        } else {
            bean.setMap_status(2);
        }
        mAdapter.notifyItemChanged(position);
        updateLinkageStatus();

        postClickEvent();
        if (!success) {
            // The page event is posted before the failure notice opens.
            handleAlert("oneItem");
        }
    }

    /**
     * Posts a ConfigFragmentEvent of type 1, labelled with this page's name, on the default
     * EventBus after each finished operation.
     */
    private void postClickEvent() {
        ByLog.d(TAG, "postClickEvent");
        ConfigFragmentEvent event = new ConfigFragmentEvent();
        event.eventType = 1;
        event.data = "状态映射";
        EventBus.getDefault().post(event);
    }

    /**
     * If the response has no list, the old list is emptied in place and kept; otherwise the field
     * takes the response's list object. The done flag is copied either way.
     */
    private void refreshData(LightLinkageBean bean) {
        if (mLinkageModelList != null) {
            mLinkageModelList.clear();
        }
        if (bean.getData().getHouse_state_map_list() != null) {
            mLinkageModelList = bean.getData().getHouse_state_map_list();
        }
        mIsUpdateDone = bean.getData().isDone();
    }

    private void sendRestTraining() {
        // Nothing is sent for a null or empty list, and no dialog or request follows.
        if (mLinkageModelList == null || mLinkageModelList.size() < 1) {
            return;
        }
        ByLog.d(TAG, "sendRestTraining");
        try {
            // Starts the send-all loop: it collects the ids of changed rows, sizes the try count
            // from the row count and posts them. Success waits 2000 ms before the first poll;
            // failure sets mTryTimes to 0 so the next reload ends the loop.
            List<Integer> idList = new ArrayList<>();
            for (int i = 0; i < mLinkageModelList.size(); i++) {
                LightLinkageBean.DataBean.HouseStateMapListBean bean = mLinkageModelList.get(i);
                if (bean.isChanged()) {
                    idList.add(bean.getHouselocalstatemap_id());
                }
            }

            // Worked example: 3 rows give interval 15 s and, since 15 / 5 is 3, mTryTimes 4. The
            // early return above leaves at least one row here, so the count is always rows plus
            // one.
            int interval = 5 * mLinkageModelList.size();
            if (interval / 5 == 0) {
                mTryTimes = interval / 5;
            } else {
                mTryTimes = (interval / 5) + 1;
            }
            ByLog.d(TAG, "sendRestTraining mTryTimes:" + mTryTimes + ", size:" + idList.size());
            // The estimate counts five seconds for every row in the list, though only changed rows
            // are sent.
            ProgressUtil.showProgressDialog(getActivity(), "预计 "
                    + interval + "s 内完成下发，请耐心等待 \n 下发中 0 /" +
                    mLinkageModelList.size());
            // Cleared so the first poll does not stop on a done flag from the previous load.
            mIsUpdateDone = false;

            HashMap<String, Object> data = new HashMap<>();
            data.put("house_id", BYSmartDeploy.gHouseId);
            data.put("houselocalstatemap_id_list", idList);

            CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/houselinkage/push2miiotbyidlist/statemap/v2",
                    new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onFailure(Object reasonObj) {
                    ProgressUtil.dismissProgressDialog();
                    MyToastUtils.showToast("下发状态映射失败");
                    ByLog.w(TAG, "sendRestTraining onFailure");
                    baseHandler.sendEmptyMessage(handler_key.BATCH_LINKAGE_FAIL.ordinal());
                }

                @Override
                public void onSuccess(Object responseObj) {
                    ByLog.d(TAG, "sendRestTraining onSuccess");
                    baseHandler.sendEmptyMessage(handler_key.BATCH_LINKAGE_SUCCESS.ordinal());
                }
            }, HttpStrResult.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the failure text with one acknowledge button that reloads the list; used for clear-all
     * and sync failures.
     */
    private void showDeleteFailInfo(String failure) {
        noIDAlert(getActivity(), failure, "知道了", new ByOnClickListener() {
            @Override
            public void onClick(View view) {
                getLinkageList(true);
            }
        });
    }

    /**
     * Unsent rows (status 0) are sent straight away. Otherwise a bottom popup is chosen: sent and
     * changed rows get the update layout, sent unchanged rows the clear layout, and any other
     * status the layout offering both.
     */
    private void showOneItemActionDialog(final int position) {
        int status = mLinkageModelList.get(position).getMap_status();
        if(status == 0) {
            startItemTraining(position);
            return;
        }

        int layoutId;
        if (status == 1) {
            if (mLinkageModelList.get(position).isChanged()) {
                layoutId = R.layout.scene_linkage_popup_update_normal;
            } else {
                layoutId = R.layout.scene_linkage_popup_clear;
            }
        } else {
            layoutId = R.layout.scene_linkage_popup_both;
        }

        // The popup opens at the bottom with slide-in and slide-out animations and also closes on
        // an outside tap.
        QuickPopupBuilder builder = QuickPopupBuilder.with(this)
                .contentView(layoutId)
                .config(new QuickPopupConfig()
                        .gravity(Gravity.BOTTOM)
                        .withShowAnimation(razerdp.util.animation.AnimationHelper.asAnimation().withTranslation(razerdp.util.animation.TranslationConfig.FROM_BOTTOM).toShow())
                        .withDismissAnimation(razerdp.util.animation.AnimationHelper.asAnimation().withTranslation(razerdp.util.animation.TranslationConfig.TO_BOTTOM).toDismiss())
                        .withClick(R.id.tv_update_item, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateOneLinkage(position);
                            }
                        }, true)
                        .withClick(R.id.tv_send_gw, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startItemTraining(position);
                            }
                        }, true)
                        .withClick(R.id.tv_clear_gw, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteOneLinkage(position);
                            }
                        }, true)
                        .withClick(R.id.tv_send_device, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, true)
                        .withClick(R.id.tv_dialog_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ByLog.d(TAG, "showOneItemActionDialog cancel");
                            }
                        }, true)
                        .outSideDismiss(true)
                );
        builder.show();
    }

    /**
     * Sends one row to the gateway; the position travels as a boxed Integer in msg.obj and is
     * unboxed in onHandleMessage to update that row.
     */
    private void startItemTraining(int position) {
        try {
            if (position < 0 || mLinkageModelList.size() < position) {
                MyToastUtils.showToast("非法数据");
            }

            ByLog.d(TAG, "startItemTraining position:" + position);
            ProgressUtil.showProgressDialog(getActivity(), "下发中");
            mRefreshType = REFRESH_TYPE.EXECUTE_ONE;
            mFailureRes = "";

            LightLinkageBean.DataBean.HouseStateMapListBean bean = mLinkageModelList.get(position);

            HashMap<String, Object> data = new HashMap<>();
            data.put("houselocalstatemap_id", bean.getHouselocalstatemap_id());

            CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/houselinkage/push2miiotbyid/statemap",
                    new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onFailure(Object reasonObj) {
                    ProgressUtil.dismissProgressDialog();
                    ByLog.w(TAG, "startItemTraining onFailure");
                    Message msg = new Message();
                    msg.obj = position;
                    msg.what = handler_key.CREATE_LINKAGEID_FAIL.ordinal();
                    baseHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(Object responseObj) {
                    ByLog.d(TAG, "startItemTraining onSuccess");
                    ProgressUtil.dismissProgressDialog();
                    MyToastUtils.showSuccessToast("下发成功");
                    Message msg = new Message();
                    msg.obj = position;
                    msg.what = handler_key.CREATE_LINKAGEID_SUCCESS.ordinal();
                    baseHandler.sendMessage(msg);
                }
            }));
        } catch (Exception e) {
            // Any exception, such as an index outside the list, shows this toast and closes a
            // progress dialog that may already be open.
            MyToastUtils.showToast("未发现单条状态映射");
            ProgressUtil.dismissProgressDialog();
        }
    }

    /**
     * Asks the server to remove data that differs from the cloud for this project and house. MAX
     * as refresh type makes the following reload add no toast, since the success toast is shown in
     * this callback.
     */
    private void syncGatewayData() {
        ByLog.d(TAG, "syncGatewayData");
        ProgressUtil.showProgressDialog(getActivity(), "同步中");
        mRefreshType = REFRESH_TYPE.MAX;
        mFailureRes = "";

        HashMap<String, Object> data = new HashMap<>();
        data.put("project_id", mProjectId);
        data.put("house_id", BYSmartDeploy.gHouseId);
        data.put("diff_tag", "local_state_map");

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/houselinkage/delete/difflinkage",
                new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "deleteLinkage onFailure");
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult res = (HttpStrResult) reasonObj;
                    mFailureRes = res.getResult_message();
                } else {
                    mFailureRes = "同步失败";
                }
                baseHandler.sendEmptyMessage(handler_key.SYNC_GATEWAY_DATA_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "deleteLinkage onSuccess");
                MyToastUtils.showSuccessToast("同步成功");
                baseHandler.sendEmptyMessage(handler_key.SYNC_GATEWAY_DATA_SUCCESS.ordinal());
            }
        }));
    }

    /**
     * Redraw after each reload or single send: it recomputes mStatus, hands the list to the
     * adapter, sets button texts and the empty image, then acts on mRefreshType. For an empty list
     * or ALL_SUCCESS the refresh-type switch is skipped, so the per-operation toasts only appear
     * while some rows remain unsent, failed or changed.
     */
    private void updateLinkageStatus() {
        ByLog.d(TAG, "updateLinkageStatus mRefreshType:" + mRefreshType);
        // SEND_ALL keeps the progress dialog open across polls; every other type closes it here.
        if (ProgressUtil.isShow() && mRefreshType != REFRESH_TYPE.SEND_ALL) {
            ProgressUtil.dismissProgressDialog();
        }

        mAdapter.setData(mLinkageModelList);
        updateStatus();

        // An empty list shows only the load action and the empty image, and posts no page event.
        if (LINKAGE_STATUS.NO_DATA == mStatus) {
            mBtnSend.setText("获取映射");
            updateButtonUI(mBtnSend, true);
            updateButtonUI(mBtnClear, false);

            if (mIvEmpty.getVisibility() == View.GONE) {
                mIvEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            if (mIvEmpty.getVisibility() == View.VISIBLE) {
                mIvEmpty.setVisibility(View.GONE);
            }

            if (LINKAGE_STATUS.ALL_SUCCESS == mStatus) {
                ByLog.d(TAG, "updateLinkageStatus mRefreshType:" + mRefreshType + ",ALL_SUCCESS");

                // The toast is shown only when a progress dialog was still open, as in a send-all
                // poll that reaches full success.
                if (ProgressUtil.isShow()) {
                    ProgressUtil.dismissProgressDialog();
                    MyToastUtils.showSuccessToast("全部下发成功");
                }
                mBtnSend.setText("全部下发");
                updateButtonUI(mBtnSend, false);
                updateButtonUI(mBtnClear, true);

                postClickEvent();
            } else {
                // During send-all the buttons stay unchanged until the loop ends.
                if (mRefreshType != REFRESH_TYPE.SEND_ALL) {
                    updateNotAllSuccessUI();
                }

                switch (mRefreshType) {
                    case SEND_ALL: {
                        ByLog.d(TAG, "updateLinkageStatus mIsUpdateDone:"
                                + mIsUpdateDone + ", mTryTimes:" + mTryTimes);
                        // Keeps polling while tries remain and the server has not reported done.
                        // With 3 rows mTryTimes starts at 4 and each LOAD_LINKAGE subtracts one,
                        // so at most four reloads happen: the first 2000 ms after sending, the
                        // rest 5000 ms apart.
                        if (mTryTimes > 0 && !mIsUpdateDone) {
                            int count = 0;
                            // Rows with any nonzero status count as executed for the progress
                            // text.
                            for (LightLinkageBean.DataBean.HouseStateMapListBean bean : mLinkageModelList) {
                                if (bean.getMap_status() != 0) {
                                    count++;
                                }
                            }

                            int interval = 5 * mLinkageModelList.size();
                            ByLog.d(TAG, "updateLinkageStatus interval:" + interval + "，executedCount：" + count);
                            ProgressUtil.updateTipText("预计 "
                                    + interval + "s 内完成下发，请耐心等待 \n 下发中 "
                                    + count + "/" + mLinkageModelList.size());
                            baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_LINKAGE.ordinal(), 5000);
                        } else {
                            // The loop finished without full success, so the buttons are restored
                            // and the notice listing likely causes opens.
                            ProgressUtil.dismissProgressDialog();
                            updateNotAllSuccessUI();
                            postClickEvent();

                            handleAlert("notifyInfo");
                        }
                        break;
                    }
                    case DELETE_ALL:
                        // After a clear-all failure the acknowledge button reloads with
                        // mRefreshType still DELETE_ALL; the non-empty mFailureRes then suppresses
                        // the success toast.
                        if (TextUtils.isEmpty(mFailureRes)) {
                            MyToastUtils.showSuccessToast("全部清除成功");
                        }
                        postClickEvent();
                        break;
                    case CLEAR_ONE:
                        // Clear-one and update-one failures also reload, so the stored server
                        // message is toasted here.
                        if (TextUtils.isEmpty(mFailureRes)) {
                            MyToastUtils.showSuccessToast("清除成功");
                        } else {
                            MyToastUtils.showToast(mFailureRes);
                        }
                        postClickEvent();
                        break;
                    case UPDATE_ONE:
                        if (TextUtils.isEmpty(mFailureRes)) {
                            MyToastUtils.showSuccessToast("更新成功");
                        } else {
                            MyToastUtils.showToast(mFailureRes);
                        }
                        postClickEvent();
                        break;
                    case REFRESH:
                        postClickEvent();
                        break;
                    default:
                        break;
                }
            }
        }
        ByLog.i(TAG, "updateLinkageStatus");
    }

    /**
     * The send button's flag is always true; the clear button's flag is true only for MIX_VALUE,
     * as an ALL_ZERO list has nothing sent yet.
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
     * 更新单条联动
     * */
    private void updateOneLinkage(int position) {
        // Asks the server to relaunch one row; success and failure both reload, and the UPDATE_ONE
        // branch toasts the outcome.
        ByLog.d(TAG, "updateOneLinkage");
        int houselocalstatemapID = mLinkageModelList.get(position).getHouselocalstatemap_id();
        ProgressUtil.showProgressDialog(getActivity(), "更新中");
        mRefreshType = REFRESH_TYPE.UPDATE_ONE;
        mFailureRes = "";

        HashMap<String, Object> data = new HashMap<>();
        data.put("houselocalstatemap_id", houselocalstatemapID);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/houselinkage/relaunch/statemap",
                new Gson().toJson(data)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "updateOneLinkage onFailure");
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult res = (HttpStrResult) reasonObj;
                    mFailureRes = res.getResult_message();
                } else {
                    mFailureRes = "更新失败";
                }
                baseHandler.sendEmptyMessage(handler_key.UPDATE_ONE_LINKAGE_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "updateOneLinkage onSuccess");
                baseHandler.sendEmptyMessage(handler_key.UPDATE_ONE_LINKAGE_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));
    }

    /**
     * Derives mStatus from map_status and isChanged. Statuses 0,0 give ALL_ZERO; 1,1 with no
     * changes give ALL_SUCCESS; 0,1 give MIX_VALUE. A zero row counts as unsent even when changed.
     */
    private void updateStatus() {
        int total = mLinkageModelList.size();
        if (total != 0) {
            int zeroCnt = 0;
            int oneCnt = 0;
            for (LightLinkageBean.DataBean.HouseStateMapListBean bean : mLinkageModelList) {
                int status = bean.getMap_status();
                if (status == 0) {
                    zeroCnt++;
                    continue;
                }
                // The loop stops at the first failed or changed sent row; the counts then cannot
                // reach total, so the checks below also yield MIX_VALUE.
                if (status != 1) {
                    mStatus = LINKAGE_STATUS.MIX_VALUE;
                    break;
                }
                if (bean.isChanged()) { //联动状态status==1，但isChanged为true，说明状态映射已发生改变，需要再次下发
                    mStatus = LINKAGE_STATUS.MIX_VALUE;
                    break;
                }
                oneCnt++;
            }

            if (zeroCnt == total) {
                mStatus = LINKAGE_STATUS.ALL_ZERO;
            } else if (oneCnt == total) {
                mStatus = LINKAGE_STATUS.ALL_SUCCESS;
            } else {
                mStatus = LINKAGE_STATUS.MIX_VALUE;
            }
        } else {
            mStatus = LINKAGE_STATUS.NO_DATA;
        }

        ByLog.d(TAG, "updateStatus mStatus:" + mStatus);
    }

    @Override
    public void onHandleMessage(Message msg) {
        // msg.what must be a handler_key ordinal; other values throw from the array index.
        handler_key value = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + value);
        switch (value) {
            case LOAD_LINKAGE:
                // Only send-all polling spends a try and reloads without opening its own dialog.
                if (mRefreshType == REFRESH_TYPE.SEND_ALL) {
                    mTryTimes--;
                    getLinkageList(false);
                } else {
                    getLinkageList(true);
                }
                break;
            case LOAD_LINKAGE_SUCCESS:
                updateLinkageStatus();
                break;
            case LOAD_LINKAGE_FAIL:
            {
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("获取状态映射数据失败", msg.obj);
                break;
            }
            case BATCH_LINKAGE_SUCCESS: {
                // Gives the gateway 2000 ms before the first poll.
                baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_LINKAGE.ordinal(), 2000);
                break;
            }
            case BATCH_LINKAGE_FAIL:
                // Zero tries make the following reload end the send-all loop and show the failure
                // notice.
                mTryTimes = 0;
                getLinkageList(true);
                break;
            case CREATE_LINKAGEID_SUCCESS:
                ProgressUtil.dismissProgressDialog();
                // msg.obj carries the row position boxed by startItemTraining.
                oneItemTrainingResponse((int) msg.obj, true);
                break;
            case CREATE_LINKAGEID_FAIL:
                ProgressUtil.dismissProgressDialog();
                oneItemTrainingResponse((int) msg.obj, false);
                break;
            case DELETE_LINKAGEID:
                deleteLinkage();
                break;
            // These results all reload quietly; their toast comes later from updateLinkageStatus,
            // keyed by mRefreshType and mFailureRes.
            case DELETE_LINKAGEID_SUCCESS:
            case CLEAR_ONE_SUCCESS:
            case CLEAR_ONE_FAIL:
            case SYNC_GATEWAY_DATA_SUCCESS:
            case UPDATE_ONE_LINKAGE_SUCCESS:
            case UPDATE_ONE_LINKAGE_FAIL:
                getLinkageList(false);
                break;
            // Clear-all and sync failures skip the reload and show the stored message, and
            // acknowledging it reloads.
            case DELETE_LINKAGEID_FAIL:
            case SYNC_GATEWAY_DATA_FAIL:
            {
                ProgressUtil.dismissProgressDialog();
                showDeleteFailInfo(mFailureRes);
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfigFragmentEvent event) {
        // Currently only logs the received event.
        ByLog.d(TAG, "onMessage TODO, can get event from host activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG, "onCreate");
        // Missing arguments leave both ids null; getInt would return 0 for a missing key.
        if (getArguments() != null) {
            mProjectId = getArguments().getInt(ARG_PROJECT_ID);
            mHouseTypeId = getArguments().getInt(ARG_HOUSE_TYPE_ID);
        }
        // Needed so onCreateOptionsMenu adds the sync menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ByLog.d(TAG, "onDestroyView");
    }

    @Override
    public void requestData() {
        // Resets status, refresh type and error text, builds the list view and listeners only on
        // the first call, then shows a dialog and loads through the handler.
        ByLog.d(TAG, "requestData");
        mStatus = LINKAGE_STATUS.NO_DATA;
        mRefreshType = REFRESH_TYPE.FIRST;
        mFailureRes = "";
        mTryTimes = 1;

        try {
            if (mLinkageModelList == null) {
                mLinkageModelList = new ArrayList<>();
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

                mAdapter = new LightLinkageCardViewDataAdapter();
                mRecyclerView.setAdapter(mAdapter);

                initEvent();
            }
            ProgressUtil.showProgressDialog(getActivity(), "加载中");
            baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE.ordinal());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void sendRefreshRequest() {
        // Reloads as a plain refresh, which shows no toast and posts the page event afterwards
        // unless the list is empty.
        ByLog.d(TAG, "sendRefreshRequest");
        mRefreshType = REFRESH_TYPE.REFRESH;
        baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE.ordinal());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.sync_linkage, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the sync item is handled here; it asks for confirmation before syncGatewayData
        // runs.
        if (item.getItemId() != R.id.sync_action) {
            return super.onOptionsItemSelected(item);
        }
        handleAlert("syncGateway");
        return true;
    }
}
