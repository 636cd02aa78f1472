/*
 * Shows a list of speaker training plans for one house and lets the user send them to the server,
 * in bulk or one at a time, and clear or update them. Every network callback posts a handler_key
 * ordinal to baseHandler, and onHandleMessage turns that into the next step. After a bulk send, a
 * delete or a failed load it reloads the list; after a single-item result it patches one row.
 * requestData must run first, because it builds the adapter and click listeners and starts the
 * first load. updateTrainingStatus then derives mStatus from the items' train_status strings ("0"
 * not sent, "1" succeeded, "2" failed), and the send button acts on mStatus.
 */
package com.by.smart.appkit.Fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.DropDown.SpeakerTrainingAdapter;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.SpeakerTrainingBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

/**
 * The house comes from BYSmartDeploy.gHouseId, while project and house type come from the fragment
 * arguments. The views mRefreshLayout, mBtnSend, mBtnClear, mIvEmpty and mRecyclerView, and
 * baseHandler, are inherited from ConfigBaseFragment.
 */
public class SpeakerTrainingFragment extends ConfigBaseFragment {
    //定义消息id
    private enum handler_key {
        /* 获取小爱训练计划列表 */
        LOAD_TRAINING_LIST,
        /* 获取小爱训练计划列表响应成功 */
        LOAD_TRAINING_LIST_SUCCESS,
        /* 获取小爱训练计划列表响应失败 */
        LOAD_TRAINING_LIST_FAIL,
        /* 下发小爱训练计划响应成功, 需要重新获取设备上的小爱训练计划列表 */
        START_TRAINING_LIST_SUCCESS,
        /* 下发小爱训练计划响应失败, 需要重新获取设备上的小爱训练计划列表 */
        START_TRAINING_LIST_FAIL,
        /* 执行单条训练计划成功 */
        START_ONE_ITEM_TRAINING_SUCCESS,
        /* 执行单条训练计划失败 */
        START_ONE_ITEM_TRAINING_FAIL,
        /* 删除所有训练计划 */
        DELETE_AI_TRAINING,
        /* 删除所有训练计划结果响应成功, 需要重新获取设备上的小爱训练计划列表 */
        DELETE_AI_TRAINING_SUCCESS,
        /* 删除所有训练计划结果响应失败, 需要重新获取设备上的小爱训练计划列表 */
        DELETE_AI_TRAINING_FAIL,
        /* 删除单条联动 */
        CLEAR_ONE_SUCCESS,
        /* 删除单条联动 */
        CLEAR_ONE_FAIL,
        /* 更新小爱训练计划响应成功 */
        UPDATE_AI_SKILL_SUCCESS,
        /* 更新小爱训练计划响应失败 */
        UPDATE_AI_SKILL_FAIL,
        /* 最大值 */
        MAX
    }

    /**
     * Computed only by updateTrainingStatus, and read by the send button to choose between a bulk
     * send, sending the rest, reloading or a toast.
     */
    public enum TRAINING_STATUS {
        /* 训练获取的数据为0 */
        NO_DATA,
        /* 训练计划未下发 */
        NOT_EXECUTED,
        /* 训练计划部分执行 */
        EXECUTED,
        /* 训练所有联动执行 */
        ALL_SUCCESS,
        /**
         * requestData sets MAX as a placeholder until the first load finishes, so the send
         * button's switch falls to default and does nothing meanwhile.
         */
        MAX
    }
    /**
     * Compared with the parsed train_status in showOneItemActionDialog: 0 means not yet sent and 1
     * means sent successfully; any other value is treated as failed.
     */
    private static final int ITEM_OPERATE_N = 0;
    private static final int ITEM_OPERATE_SEND = 1;

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PROJECT_ID = "project_id";
    private static final String ARG_HOUSE_TYPE_ID = "housetype_id";

    /**
     * Both are sent in the list and bulk-send requests; if the arguments are missing they stay
     * null, and Gson leaves null map values out of the JSON.
     */
    private Integer mProjectId;
    private Integer mHouseTypeId;
    /* 训练计划列表 */
    private List<SpeakerTrainingBean.DataBean.HouseAiskillListBean> house_aiskill_list;
    /**
     * Created once in requestData; it receives the list reference through setData on every status
     * update.
     */
    private SpeakerTrainingAdapter mAdapter;
    /* 当前的操作的Item Position */
    private int mCurrentPosition = 0;
    /* 是否来自于下发按钮 */
    private boolean mIsFromSendBtn;
    /* 训练计划状态 */
    private TRAINING_STATUS mStatus;
    private final static String TAG = "SpeakerTrainingFragment";

    /**
     * 批量下发训练计划
     */
    private void batchTraining() {
        ByLog.d(TAG, "batchTraining");

        // The dialog is dismissed in both callbacks, before the reload that follows.
        ProgressUtil.showProgressDialog(this.getActivity(), "下发中");

        Map<String, Object> map = new HashMap<>();
        map.put("project_id", mProjectId);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("housetype_id", mHouseTypeId);
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houseaiskill/startbyhouse", gson.toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getTrainingList onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        // On success the list is reloaded without a loading dialog. Because
                        // mIsFromSendBtn is still true, the next updateTrainingStatus shows either
                        // the all-success toast or the partial-failure alert.
                        baseHandler.sendEmptyMessage(handler_key.START_TRAINING_LIST_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("批量下发失败", 2, 1);
                        ByLog.w(TAG, "getTrainingList onFailure");
                        // On failure the list is still reloaded, with a loading dialog, so the
                        // buttons reflect what the server actually holds.
                        baseHandler.sendEmptyMessage(handler_key.START_TRAINING_LIST_FAIL.ordinal());
                    }
                }));
    }

    /**
     *  清空联动
     */
    private void deleteAiTraining() {
        ByLog.d(TAG, "deleteAiTraining");
        ProgressUtil.showProgressDialog(this.getActivity(), "清除中");

        Map<String, Object> map = new HashMap<>();
        map.put("project_id", mProjectId);
        map.put("house_id", BYSmartDeploy.gHouseId);
        Gson gson = new Gson();
        // Only project and house are sent here; this clears every plan of the house, whatever its
        // house type.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/houseaiskill/deletebyhouse", gson.toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "deleteAiTraining onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showSuccessToast("全部清除成功");
                        // Success and failure both lead to a full reload with a loading dialog
                        // (see DELETE_AI_TRAINING_SUCCESS and DELETE_AI_TRAINING_FAIL).
                        baseHandler.sendEmptyMessage(handler_key.DELETE_AI_TRAINING_SUCCESS.ordinal());

                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "deleteAiTraining onFailure");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("全部清除失败", 2, 1);
                        baseHandler.sendEmptyMessage(handler_key.DELETE_AI_TRAINING_FAIL.ordinal());
                    }
                }));
    }

    /**
     *  删除联动
     * @param position 联动 index
     */
    private void deleteOneLinkage(int position){
        ByLog.d(TAG, "deleteOneLinkage");

        // The row id arrives as a string and is sent as a JSON number, for example "42" becomes
        // {"houseaiskill_id":42}. A non-numeric id throws before any request or dialog is made.
        String houseaiskill_id = house_aiskill_list.get(position).getHouseaiskill_id();
        int id = Integer.parseInt(houseaiskill_id);
        ProgressUtil.showProgressDialog(this.getActivity(), "清除中");

        Map<String, Integer> map = new HashMap<>();
        map.put("houseaiskill_id", id);
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houseaiskill/deletebyid", gson.toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "deleteOneLinkage onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showSuccessToast("清除成功");

                        // Both outcomes reload quietly with getTrainingList(false); the reload
                        // shows the server's view of the row instead of a local patch.
                        baseHandler.sendEmptyMessage(handler_key.CLEAR_ONE_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "deleteOneLinkage onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("单条执行失败", reasonObj);
                        baseHandler.sendEmptyMessage(handler_key.CLEAR_ONE_FAIL.ordinal());
                    }
                }));
    }

    /**
     *  获取小爱训练计划
     * @param isShowLoading 是否显示加载框
     */
    private void getTrainingList(final boolean isShowLoading) {
        ByLog.d(TAG, "getTrainingList");
        // Avoids stacking a second dialog when requestData has already opened one before posting
        // LOAD_TRAINING_LIST.
        if (!ProgressUtil.isShow() && isShowLoading) {
            ProgressUtil.showProgressDialog(this.getActivity(), "加载中");
        }

        Map<String, Object> map = new HashMap<>();
        map.put("project_id", mProjectId);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("housetype_id", mHouseTypeId);

        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houseaiskill/list", gson.toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getTrainingList onSuccess");
                        // The response is parsed into SpeakerTrainingBean because that class is
                        // passed to DisposeDataHandle below. refreshData runs here, before the
                        // message is posted, so the handler step sees the new list.
                        SpeakerTrainingBean data = (SpeakerTrainingBean) responseObj;
                        refreshData(data.getData());

                        // The loading dialog stays open until onHandleMessage handles this key and
                        // dismisses it after updating the UI.
                        baseHandler.sendEmptyMessage(handler_key.LOAD_TRAINING_LIST_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressUtil.dismissProgressDialog();
                        // A parsed server result supplies its own message; any other failure
                        // object gets a generic text.
                        if (reasonObj instanceof HttpStrResult) {
                            HttpStrResult httpStrResult = (HttpStrResult) reasonObj;
                            MyToastUtils.showCustomToast(httpStrResult.getResult_message(), 2, 1);
                        }else{
                            MyToastUtils.showCustomToast("获取小爱训练数据失败", 2, 1);
                        }

                        ByLog.w(TAG, "getTrainingList onFailure");
                        // The list is left as it was, and updateTrainingStatus recomputes the
                        // buttons from the old data.
                        baseHandler.sendEmptyMessage(handler_key.LOAD_TRAINING_LIST_FAIL.ordinal());
                    }
                }, SpeakerTrainingBean.class));
    }

    /**
     * 弹出提示对话框
     */
    private void handleAlert(final String type) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // The type string picks the dialog text. An unmatched type still shows a dialog, but with
        // no title, content or buttons set.
        if (type.equals("deleteAiTraining")) {
            builder.title("清除训练计划");
            builder.content("清除后，所有的训练计划都会清除，是否继续清除？");
            builder.negativeText("取消");
            builder.positiveText("确定");

        } else if (type.equals("notifyInfo")) {
            builder.title("部分配置下发失败");

            builder.content("可能失败原因： " + "\n" +
                    " 1.请确定训练计划执行的场景已下发 " + "\n" +
                    " 2.问题的问法中有重复的问法 " + "\n \n " +
                    "可点击单条训练计划尝试重新下发。");
            builder.negativeText("取消");
            builder.positiveText("确定");
        } else if (type.equals("oneItem")) {
            builder.title("单条配置下发失败");

            builder.content("可能失败原因： " + "\n" +
                    " 1.执行的训练计划被重新下发 " + "\n" +
                    " 2.问题的问法中有重复的问法 " + "\n ");
            builder.negativeText("取消");
            builder.positiveText("确定");
        }

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();

                // Only the delete confirmation starts work; for the two failure notices the
                // positive button just closes the dialog.
                if (type.equals("deleteAiTraining")) {
                    deleteAiTraining();
                }
            }
        });
        builder.build().show();
    }

    /**
     * 处理Event
     */
    private void initEvent() {
        ByLog.d(TAG, "initEvent");
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                // Reloads with a dialog. finishRefresh(1000) ends the pull animation after a fixed
                // delay, whether or not the request has returned.
                getTrainingList(true);

                refreshLayout.finishRefresh(1000);
                refreshLayout.setNoMoreData(true);
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsFromSendBtn is set only for the two send paths, so only their results raise
                // the summary toast or alert in updateTrainingStatus.
                switch (mStatus) {
                    case NOT_EXECUTED: {
                        mIsFromSendBtn = true;
                        batchTraining();
                    }
                    break;
                    case EXECUTED: {
                        mIsFromSendBtn = true;
                        sendRestTraining();
                    }
                    break;
                    // With no plans loaded the same button reads "获取计划" and simply fetches again.
                    case NO_DATA: {
                        getTrainingList(true);
                    }
                    break;
                    case ALL_SUCCESS: {
                        MyToastUtils.showToast("需要将训练计划全部清除后再下发！");
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAlert("deleteAiTraining");
            }
        });

        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Remembered so that oneItemTrainingResponse can find the row when the
                    // single-send result comes back through the handler.
                    mCurrentPosition = position;
                    final String status = house_aiskill_list.get(position).getTrain_status();
                    // An unsent row is sent at once; a sent or failed row opens the action popup
                    // instead. The try block catches failures such as a null status or a bad
                    // index.
                    if (status.equals("0")) {
                        startOneItemTraining(position);
                    } else {
                        showOneItemActionDialog(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     *  判断训练计划列表是否有数据
     * @return true-代表有数据, false-代表无数据
     */
    private boolean isTrainingCreated() {
        boolean has = false;
        // Null and empty are both treated as having no plans.
        if (house_aiskill_list != null && house_aiskill_list.size() > 0) {
            has = true;
        }


        return has;
    }

    /**
     * 判断训练计划是否已执行
     * @return true-代表有执行过, false-代表未执行
     */
    private boolean isTrainingExecuted() {
        boolean result = false;
        // True as soon as one row has any status other than "0". For ["0","2"] the result is true,
        // which separates EXECUTED from NOT_EXECUTED.
        for (int i = 0; i < house_aiskill_list.size(); i++) {
            SpeakerTrainingBean.DataBean.HouseAiskillListBean item = house_aiskill_list.get(i);
            if (!item.getTrain_status().equals("0")) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 是否所有训练计划列表都执行成功
     * @return true-全部执行成功, false-未全部执行成功
     */
    private boolean isTrainingSucceed() {
        // Starts true, so an empty list returns true. updateTrainingStatus only calls this after
        // isTrainingCreated has confirmed data.
        boolean result = true;
        for (SpeakerTrainingBean.DataBean.HouseAiskillListBean item : house_aiskill_list) {
            // 所有的设备联动都是成功才算
            if (!item.getTrain_status().equals("1") || item.isChanged()) {
                result = false;
                break;
            }
        }

        return result;
    }


    public SpeakerTrainingFragment() {
    }

    /**
     * putInt unboxes both arguments, so passing null throws a NullPointerException here.
     */
    public static SpeakerTrainingFragment newInstance(Integer projectId, Integer housetype_id) {
        SpeakerTrainingFragment fragment = new SpeakerTrainingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PROJECT_ID, projectId);
        args.putInt(ARG_HOUSE_TYPE_ID, housetype_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 响应单选下发
     */
    private void oneItemTrainingResponse(boolean status) {
        // Relies on mCurrentPosition still pointing at the clicked row when the asynchronous
        // result arrives.
        SpeakerTrainingBean.DataBean.HouseAiskillListBean item = house_aiskill_list.get(mCurrentPosition);
        if (status) {
            // Only the local copy is updated; no reload follows. "1" marks success and "2"
            // failure, which makes sendRestTraining include the row next time.
            item.setTrain_status("1");
        } else {
            item.setTrain_status("2");
        }

        // flush Adapter
        mAdapter.notifyItemChanged(mCurrentPosition);
        // Called while mIsFromSendBtn is false, so a single-item result never triggers the bulk
        // summary toast or alert; a failure gets its own "oneItem" alert below.
        updateTrainingStatus();

        if (!status) {
            // popup notify
            handleAlert("oneItem");
        }
    }

    /**
     * 发送训练计划的ConfigFragmentEvent
     */
    private void postClickEvent() {
        ByLog.d(TAG, "postClickEvent");
        ConfigFragmentEvent configFragmentEvent = new ConfigFragmentEvent();
        // The event carries type 1 and a label, and is posted through the default EventBus after
        // every non-empty status update.
        configFragmentEvent.eventType = 1;
        configFragmentEvent.data = "训练计划";
        EventBus.getDefault().post(configFragmentEvent);
    }

    /**
     * 刷新数据源
     */
    private void refreshData(SpeakerTrainingBean.DataBean data) {
        ByLog.d(TAG, "refreshData");
        // reset data
        if (house_aiskill_list == null) {
            house_aiskill_list = new ArrayList<>();
        } else {
            house_aiskill_list.clear();
        }

        // The server's list replaces the field only when it has items. Otherwise the field stays
        // the emptied list, which later yields NO_DATA.
        if (data.getHouse_aiskill_list() != null && data.getHouse_aiskill_list().size() != 0) {
            this.house_aiskill_list = data.getHouse_aiskill_list();
        }
    }

    /**
     *  下发剩余的联动
     */
    private void sendRestTraining() {
        // Does nothing when there are no rows, so the flag set by the send button stays true until
        // the next status update.
        if (house_aiskill_list != null && house_aiskill_list.size() >= 1) {
            try {
                ByLog.d(TAG, "sendRestTraining");
                ProgressUtil.showProgressDialog(this.getActivity(), "下发中");

                List<Integer> ids = new ArrayList<>();
                for (int i =0; i < house_aiskill_list.size(); i++) {
                    SpeakerTrainingBean.DataBean.HouseAiskillListBean item = house_aiskill_list.get(i);
                    // Every row not yet successful is resent, both unsent ("0") and failed ("2").
                    // For rows with ids 11, 12, 13 and statuses "1", "0", "2", the body is
                    // {"houseaiskill_id_list":[12,13]}.
                    if (!item.getTrain_status().equals("1")) {
                        ids.add(Integer.parseInt(item.getHouseaiskill_id()));
                    }
                }

                Map<String, List<Integer>> map = new HashMap<>();
                map.put("houseaiskill_id_list", ids);
                Gson gson = new Gson();
                CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houseaiskill/startbyidlist", gson.toJson(map)),
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                ByLog.d(TAG, "sendRestTraining onSuccess");
                                ProgressUtil.dismissProgressDialog();

                                // Shares its message keys with batchTraining, so both paths end in
                                // the same reload and summary.
                                baseHandler.sendEmptyMessage(handler_key.START_TRAINING_LIST_SUCCESS.ordinal());
                            }

                            @Override
                            public void onFailure(Object reasonObj) {
                                ProgressUtil.dismissProgressDialog();
                                MyToastUtils.showCustomToast("下发剩余训练计划失败", 2, 1);
                                ByLog.w(TAG, "sendRestTraining onFailure");
                                baseHandler.sendEmptyMessage(handler_key.START_TRAINING_LIST_FAIL.ordinal());
                            }
                        }));
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * 弹出单条训练计划的操作框
     * @param position the mAdapter position
     */
    private void showOneItemActionDialog(final int position) {

        final String status = house_aiskill_list.get(position).getTrain_status();
        int layoutId;
        // The status string must parse as an integer, otherwise NumberFormatException is thrown.
        // Status "0" skips the popup and sends right away.
        int itemOperate = Integer.parseInt(status);
        if (itemOperate == ITEM_OPERATE_N) {
            startOneItemTraining(position);
            return;
        } else if (itemOperate == ITEM_OPERATE_SEND) {
            // A successful row that has changed offers the update option; an unchanged one offers
            // clearing; any other status uses the layout with both choices.
            if (house_aiskill_list.get(position).isChanged()) {
                layoutId = R.layout.scene_linkage_popup_update_normal;
            } else {
                layoutId = R.layout.scene_linkage_popup_clear;
            }
        } else {
            layoutId = R.layout.scene_linkage_popup_both;
        }

        QuickPopupConfig popupConfig = new QuickPopupConfig()
                .gravity(Gravity.BOTTOM)
                .withShowAnimation(AnimationHelper.asAnimation()
                        .withTranslation(TranslationConfig.FROM_BOTTOM)
                        .toShow())
                .withDismissAnimation(AnimationHelper.asAnimation()
                        .withTranslation(TranslationConfig.TO_BOTTOM)
                        .toDismiss())
                .withClick(R.id.tv_update_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateOneLinkage(position);
                    }
                }, true)
                .withClick(R.id.tv_send_gw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startOneItemTraining(position);
                    }
                }, true)
                .withClick(R.id.tv_clear_gw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOneLinkage(position);
                    }
                }, true)
                //disable the item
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
                .outSideDismiss(true);

        // The popup slides up from the bottom, slides back down on dismiss, and closes on an
        // outside tap.
        QuickPopupBuilder.with(this)
                .contentView(layoutId)
                .config(popupConfig)
                .show();
    }

    /**
     * 下发单条小爱训练计划
     * @param position 小爱训练计划的item position
     */
    private void startOneItemTraining(int position) {
        ByLog.d(TAG, "startOneItemTraining position:" + position);
        ProgressUtil.showProgressDialog(this.getActivity(), "下发中");

        // The id is parsed before the request; a malformed id throws after the progress dialog is
        // already shown.
        String idStr = house_aiskill_list.get(position).getHouseaiskill_id();
        Integer id = Integer.parseInt(idStr);
        ByLog.d(TAG, "startOneItemTraining IdStr:" + idStr + ", id:" + id);
        Map<String, Integer> map = new HashMap<>();
        map.put("houseaiskill_id", id);
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houseaiskill/startbyid", gson.toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "startOneItemTraining onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        MyToastUtils.showSuccessToast("下发成功");
                        // No message object is sent; the handler finds the row through
                        // mCurrentPosition, which the item click set.
                        baseHandler.sendEmptyMessage(handler_key.START_ONE_ITEM_TRAINING_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressUtil.dismissProgressDialog();
                        ByLog.w(TAG, "startOneItemTraining onFailure");
                        // The failure object is ignored here; oneItemTrainingResponse(false) marks
                        // the row "2" and shows the single-item alert.
                        baseHandler.sendEmptyMessage(handler_key.START_ONE_ITEM_TRAINING_FAIL.ordinal());
                    }
                }));
    }

    private void updateItemFail(int position) {
        ByLog.d(TAG, "updateItemFail");

        SpeakerTrainingBean.DataBean.HouseAiskillListBean item = house_aiskill_list.get(position);

        // A failed update marks the row as failed and clears its changed flag, so the next click
        // shows the layout with both choices and no update option.
        item.setTrain_status("2");
        item.setChanged(false);
        mAdapter.notifyItemChanged(position);
        updateTrainingStatus();
    }

    private void updateItemSuccess(int position) {
        ByLog.d(TAG, "updateItemSuccess");

        MyToastUtils.showSuccessToast("更新成功");
        SpeakerTrainingBean.DataBean.HouseAiskillListBean item = house_aiskill_list.get(position);

        // A successful update marks the row as sent and unchanged. This can turn the whole list
        // into ALL_SUCCESS if it was the last row pending.
        item.setTrain_status("1");
        item.setChanged(false);
        mAdapter.notifyItemChanged(position);
        updateTrainingStatus();
    }

    /**
     *  更新小爱训练计划
     * @param position 小爱训练计划的item position
     */
    private void updateOneLinkage(final int position){
        ByLog.d(TAG, "updateOneLinkage");

        String idStr = house_aiskill_list.get(position).getHouseaiskill_id();
        int id = Integer.parseInt(idStr);

        ProgressUtil.showProgressDialog(this.getActivity(), "更新中");

        Map<String, Integer> map = new HashMap<>();
        map.put("houseaiskill_id", id);
        Gson gson = new Gson();
        // The response is parsed as HttpStrResult, so handleFailureEvent can use the server's
        // message on failure.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/houseaiskill/relaunch", gson.toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "updateOneLinkage onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        Message message = new Message();
                        // The row index travels in message.obj as a boxed Integer, because this
                        // callback captures position instead of using mCurrentPosition; the
                        // handler casts it back.
                        message.obj = position;
                        message.what = handler_key.UPDATE_AI_SKILL_SUCCESS.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "updateOneLinkage onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("更新失败", reasonObj);
                        Message message = new Message();
                        message.obj = position;
                        message.what = handler_key.UPDATE_AI_SKILL_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }
                }, HttpStrResult.class));
    }

    /**
     * 更新训练计划
     */
    private void updateTrainingStatus() {
        ByLog.d(TAG, "updateTrainingStatus");

        // notify adapter refresh
        mAdapter.setData(house_aiskill_list);

        // cond 1 - 小爱训练计划是否为空
        if (isTrainingCreated()) {
            // 配置数据不为空的前提下, 根据执行与否切换UI
            if (mIvEmpty.getVisibility() == View.VISIBLE) {
                ByLog.d(TAG, "updateTrainingStatus mIvEmpty GONE");
                mIvEmpty.setVisibility(View.GONE);
            }

            // cond 2 - 小爱训练计划是否全部执行
            if (isTrainingSucceed()) {
                mBtnSend.setText("全部下发");
                // Sending is disabled once everything succeeded; the send button's ALL_SUCCESS
                // case tells the user to clear first.
                updateButtonUI(mBtnSend, false);
                updateButtonUI(mBtnClear, true);
                mStatus = TRAINING_STATUS.ALL_SUCCESS;
                if (mIsFromSendBtn) {
                    MyToastUtils.showToast("全部下发成功");
                }
                postClickEvent();
            } else {
                // 更新按钮UI
                mBtnSend.setText("全部下发");
                updateButtonUI(mBtnSend, true);

                // cond 3 - 所有训练计划是否全部为未执行
                if (isTrainingExecuted()) {
                    updateButtonUI(mBtnClear, true);
                    mStatus = TRAINING_STATUS.EXECUTED;
                } else {
                    updateButtonUI(mBtnClear, false);
                    mStatus = TRAINING_STATUS.NOT_EXECUTED;
                }
                postClickEvent();
                if (mIsFromSendBtn) {
                    // After a user-started bulk send that left any row unsent or failed, the
                    // dialog lists the likely causes.
                    handleAlert("notifyInfo");
                }
            }
        } else {  // 配置数据完全为空的情况
            //没有数据时, 需要点击按钮去获取新的数据
            mBtnSend.setText("获取计划");
            updateButtonUI(mBtnSend, true);
            updateButtonUI(mBtnClear, false);
            mStatus = TRAINING_STATUS.NO_DATA;
            if (mIvEmpty.getVisibility() == View.GONE) {
                mIvEmpty.setVisibility(View.VISIBLE);
            }
        }

        // Reset on every path, so only the first status update after a send button press reports
        // the outcome.
        mIsFromSendBtn = false;
        ByLog.i(TAG, "updateLinkageStatus mStatus:" + mStatus);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG, "onCreate");
        if (getArguments() != null) {
            // getInt returns 0 when a key is absent, so both ids are non-null once arguments
            // exist.
            mProjectId = getArguments().getInt(ARG_PROJECT_ID);
            mHouseTypeId = getArguments().getInt(ARG_HOUSE_TYPE_ID);

        }

        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ByLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onHandleMessage(Message msg) {
        // msg.what must be an ordinal of handler_key; the enum is indexed directly, so a value out
        // of range throws ArrayIndexOutOfBoundsException. Reordering the constants changes the
        // numbers, but senders and receiver stay in step because both use ordinal().
        handler_key what = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + what);
        switch (what) {
            case LOAD_TRAINING_LIST: {
                getTrainingList(true);
            }
            break;
            case LOAD_TRAINING_LIST_SUCCESS: {
                updateTrainingStatus();
                // Dismissed after the UI update, which closes the dialog opened by requestData or
                // getTrainingList.
                ProgressUtil.dismissProgressDialog();
            }
            break;
            case LOAD_TRAINING_LIST_FAIL: {
                updateTrainingStatus();
            }
            break;
            case START_TRAINING_LIST_SUCCESS: {
                // After a successful send the reload runs without a dialog, while a failed send
                // reloads with one.
                getTrainingList(false);
            }
            break;
            case START_TRAINING_LIST_FAIL: {
                getTrainingList(true);
            }
            break;
            case START_ONE_ITEM_TRAINING_SUCCESS: {
                oneItemTrainingResponse(true);
            }
            break;
            case START_ONE_ITEM_TRAINING_FAIL: {
                oneItemTrainingResponse(false);
            }
            break;
            case DELETE_AI_TRAINING: {
                deleteAiTraining();
            }
            break;
            case DELETE_AI_TRAINING_SUCCESS: {
                getTrainingList(true);
            }
            break;
            // Single deletions reload quietly on both success and failure, unlike the full clear.
            case CLEAR_ONE_SUCCESS: {
                getTrainingList(false);
            }
            break;
            case DELETE_AI_TRAINING_FAIL: {
                getTrainingList(true);
            }
            break;
            case CLEAR_ONE_FAIL:{
                getTrainingList(false);
            }
            break;
            case UPDATE_AI_SKILL_SUCCESS: {
                // The cast matches the boxed Integer placed in message.obj by updateOneLinkage.
                updateItemSuccess((Integer) msg.obj);
            }
            break;
            case UPDATE_AI_SKILL_FAIL: {
                updateItemFail((Integer) msg.obj);
            }
            break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfigFragmentEvent event) {
        ByLog.d(TAG, "onMessage TODO, can get event from host activity");
    }

    @Override
    public void requestData() {
        ByLog.d(TAG, "requestData");
        // Resets the status so the send button is inert until the load finishes and
        // updateTrainingStatus sets a real value.
        mStatus = TRAINING_STATUS.MAX;
        try {
            // The null list marks the first call: the RecyclerView, adapter and listeners are set
            // up only once. Later calls skip this because getTrainingList keeps the field
            // non-null.
            if (house_aiskill_list == null) {
                house_aiskill_list = new ArrayList<>();
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                mAdapter = new SpeakerTrainingAdapter(this.getContext());
                mRecyclerView.setAdapter(mAdapter);

                initEvent();
            }

            mIsFromSendBtn = false;
            ProgressUtil.showProgressDialog(this.getActivity(), "加载中");
            // Loading goes through the handler, not a direct call, so it follows any messages
            // already queued; getTrainingList then sees this dialog and does not open a second
            // one.
            baseHandler.sendEmptyMessage(handler_key.LOAD_TRAINING_LIST.ordinal());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void sendRefreshRequest() {
        ByLog.d(TAG, "sendRefreshRequest");
        // Unlike requestData, no dialog is opened first, so getTrainingList(true) opens its own
        // and mIsFromSendBtn is left as it is.
        baseHandler.sendEmptyMessage(handler_key.LOAD_TRAINING_LIST.ordinal());
    }
}
