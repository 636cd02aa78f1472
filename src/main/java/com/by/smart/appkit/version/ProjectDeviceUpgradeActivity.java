/*
 * Drives a batch firmware-upgrade screen for one project. It loads the project's upgradeable
 * models, pages through the devices of the chosen model, lets the user tick devices, sends one
 * upgrade task and then polls for per-device results. Every network call and every step runs as a
 * message on baseHandler: a request method posts to the server, its callback posts a matching
 * _SUCCESS or _FAIL message, and onHandleMessage dispatches that to the handler method on the main
 * thread. State is shared through fields: mProjectModelList with mSelectedModelIndex picks the
 * model, mProjectDeviceList mirrors the adapter rows, mUpgradeDeviceList holds the current task,
 * and mIsRefreshing blocks user actions while results are polled. The model list must load before
 * any device-list or upgrade request, since those read the selected model.
 */
package com.by.smart.appkit.version;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ProjectUpgradeDeviceListBean;
import com.by.smart.appkit.bean.RequestOtaDeviceListBean;
import com.by.smart.appkit.bean.UpgradeProjectModelListBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.SelectProjectUpgradeModelPopup;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectDeviceUpgradeActivity extends BYConfigModuleBaseActivity {

    private final static String TAG = "ProjectDeviceUpgradeActivity";

    /**
     * Header card, shown only while an upgrade is being polled; updateSelectedUI and finishUpgrade
     * toggle it.
     */
    @BindView(R.id.cv_upgrade_header)
    CardView mCvUpgradeHeader;
    /**
     * Empty-state image, shown when the device request fails or the server reports zero devices.
     */
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;

    /**
     * Select-all box; its new state is pushed to the adapter on click, and it is reset to
     * unchecked whenever the device list is reloaded.
     */
    @BindView(R.id.cb_select_sub_all)
    CheckBox mCbSelectAll;
    /**
     * Starts a batch upgrade from the ticked rows; it is disabled and dimmed to 0.3 alpha while
     * polling.
     */
    @BindView(R.id.tv_all_select)
    Button mTvAllSelect;

    @BindView(R.id.rv_project_devices)
    RecyclerView mRvProjectDevices;
    @BindView(R.id.rl_device_type)
    RelativeLayout mRlDeviceType;
    @BindView(R.id.tv_device_type)
    TextView mTvDeviceType;
    /**
     * Used only for load-more paging: pull-to-refresh is switched off in initView, and the menu
     * refresh action reloads the list instead.
     */
    @BindView(R.id.project_upgrade_refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.classicsFooter)
    ClassicsFooter mFooter;

    /**
     * Holds per-row selection state in getDeviceStatusList, whose index i must line up with index
     * i of mProjectDeviceList; the upgrade button checks the sizes before reading it.
     */
    private ProjectDeviceUpgradeAdapter mAdapter;
    private Gson mGson;
    /**
     * Devices in the current upgrade task: filled from the ticked rows before sending, then
     * replaced by the device list of each result response, so later polls ask about exactly the
     * devices the server returned.
     */
    private List<ProjectUpgradeDeviceListBean.DataBean.DeviceListBean> mUpgradeDeviceList;
    /**
     * Stays empty until the first successful model request, which is why several actions request
     * the model list instead of acting when it is empty.
     */
    private List<UpgradeProjectModelListBean.DataBean.WifiDeviceListBean> mProjectModelList;
    /**
     * All device rows loaded so far for the selected model; page 1 replaces it with the response's
     * list, and later pages append to it.
     */
    private List<ProjectUpgradeDeviceListBean.DataBean.DeviceListBean> mProjectDeviceList;
    /**
     * Index into mProjectModelList; it is kept across reloads and read by every device-list and
     * upgrade request.
     */
    private int mSelectedModelIndex = 0;
    /**
     * 1-based page to request; onLoadMore increments it before sending.
     */
    private int mCurrentPageIndex = 1;
    /**
     * Total device count reported by the server for the selected model; paging stops once
     * mProjectDeviceList reaches it.
     */
    private int mDataCount = 0;

    /**
     * Read from spf key ProjectId in initData, 0 if absent, and sent with every request.
     */
    private int project_id = 0;

    /**
     * Message codes for baseHandler, sent as their ordinal and turned back into the constant in
     * onHandleMessage; they come in request, success and failure triples for the four server
     * calls.
     */
    private enum handler_key{
        GET_PROJECT_UPGRADE_MODEL_LIST,
        GET_PROJECT_UPGRADE_MODEL_LIST_SUCCESS,
        GET_PROJECT_UPGRADE_MODEL_LIST_FAIL,
        GET_PROJECT_UPGRADE_DEVICE_LIST,
        GET_PROJECT_UPGRADE_DEVICE_LIST_SUCCESS,
        GET_PROJECT_UPGRADE_DEVICE_LIST_FAIL,
        SEND_DEVICE_UPGRADE,
        SEND_DEVICE_UPGRADE_SUCCESS,
        SEND_DEVICE_UPGRADE_FAIL,
        UPGRADE_PROJECT_DEVICE_RESULT,
        UPGRADE_PROJECT_DEVICE_RESULT_SUCCESS,
        UPGRADE_PROJECT_DEVICE_RESULT_FAIL,
    }

    /**
     * Posts work back to the activity while holding it only through a WeakReference, so a pending
     * delayed message does not keep a closed activity reachable; once the activity is collected,
     * its messages are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<ProjectDeviceUpgradeActivity> mActivity;

        private MyHandler(ProjectDeviceUpgradeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ProjectDeviceUpgradeActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            activity.onHandleMessage(msg);
        }
    }

    /**
     * One handler serves the whole screen; quit and onDestroy clear all of its pending messages at
     * once.
     */
    @SuppressLint("HandlerLeak")
    private MyHandler baseHandler = new MyHandler(this);

    private int mTryTimes = 0; // 尝试获取结果的次数
    /**
     * True from a successful upgrade send until polling ends or fails; every click handler, the
     * menu refresh and the back action check it.
     */
    private boolean mIsRefreshing = false;
    /**
     * Set by quit and onDestroy; onHandleMessage then ignores every message, including network
     * replies that arrive late.
     */
    private boolean mIsStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_device_upgrade);
        setActionBar(true, true, "设备批量升级");
        ButterKnife.bind(this);

        initData();
        initView();
        initEvent();

        // The first model request starts 300 ms after creation and drives the rest of the load
        // chain.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_PROJECT_UPGRADE_MODEL_LIST.ordinal(),300);

    }

    private void initData(){
        mAdapter = new ProjectDeviceUpgradeAdapter(this);
        project_id = spf.getInt("ProjectId", 0);
        mGson = new Gson();

        mProjectModelList = new ArrayList<>();
        mProjectDeviceList = new ArrayList<>();
        mUpgradeDeviceList = new ArrayList<>();

    }

    private void initView() {

        mRvProjectDevices.setHasFixedSize(true);
        mRvProjectDevices.setLayoutManager(new WrapContentLinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this , DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.shape_patrol_decoration_line));
        mRvProjectDevices.addItemDecoration(dividerItemDecoration);
        mRvProjectDevices.setAdapter(mAdapter);

        // Pages load only when the user pulls up the footer: auto load and pull-to-refresh are
        // off, and load-more is allowed even when a short list does not fill the screen.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableNestedScroll(false);
        mRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        mCbSelectAll.setEnabled(true);
        mCbSelectAll.setChecked(false);

    }


    private void initEvent() {

        mRlDeviceType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG,"initEvent choose device Model");
                if(mIsRefreshing){
                    MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
                }else {
                    // With no models yet, the tap retries the model request instead of opening an
                    // empty chooser.
                    if (mProjectModelList.isEmpty()) { // empty
                        baseHandler.sendEmptyMessage(handler_key.GET_PROJECT_UPGRADE_MODEL_LIST.ordinal());
                    } else {
                        showSelectModelPopup();
                    }
                }
            }
        });

        mCbSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ByLog.d(TAG, "mCbSelectAll onClick");
                if(mIsRefreshing){
                    MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
                    return;
                }

                // The click has already toggled the box, so the adapter receives its new state.
                mAdapter.updateAllCheckStatus(mCbSelectAll.isChecked());
            }
        });

        mTvAllSelect.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {

                ByLog.d(TAG, "onClick 批量升级 mIsRefreshing:" + mIsRefreshing);
                if(mIsRefreshing){
                    MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
                    return;
                }

                mUpgradeDeviceList.clear();

                // Selection entries are matched to mProjectDeviceList by position, so the button
                // does nothing until the adapter holds a status for every loaded row.
                if (mAdapter.getDeviceStatusList().isEmpty() || mAdapter.getDeviceStatusList().size() != mProjectDeviceList.size()) {
                    //说明还没完全加载完, 不允许点击
                    ByLog.d(TAG, "mAdapter.getDeviceStatusList() size:" + mProjectDeviceList.size() + " mProjectDeviceList size:" + mProjectDeviceList.size());
                    return;
                }

                    // A non-zero adapter status means an earlier upgrade phase changed the rows;
                    // before a new task, rows whose device is offline or already latest are
                    // unticked and the status goes back to 0.
                    if(mAdapter.getUpdateStatus() != 0){
                        for(int i = 0 ; i < mAdapter.getDeviceStatusList().size() ; i++){
                            if (mProjectDeviceList.get(i).isOnline()) {
                                if (mProjectDeviceList.get(i).isIs_latest() ) { // 已是最新的版本
                                    mAdapter.getDeviceStatusList().set(i, 0);
                                }
                            } else { // 离线的不可选
                                mAdapter.getDeviceStatusList().set(i, 0);
                            }
                        }
                        mAdapter.setUpdateStatus(0);
                        mAdapter.notifyDataSetChanged();
                    }

                    // Rows whose status is 1 are ticked; the devices at the same indexes form the
                    // task.
                    List<Integer> deviceStatusList = mAdapter.getDeviceStatusList();
                    for (int i = 0; i < deviceStatusList.size() ; i++) {
                        if(deviceStatusList.get(i) == 1){ // choose this device
                            mUpgradeDeviceList.add(mProjectDeviceList.get(i));
                        }
                    }

                    ByLog.d(TAG, "before mUpgradeDeviceList size:" + mUpgradeDeviceList.size());
                    if (mUpgradeDeviceList.isEmpty()) {
                        MyToastUtils.showCustomToast("请选择要升级的设备", 3, 1);
                    } else {
                        ByLog.d(TAG, "after mUpgradeDeviceList size:" + mUpgradeDeviceList.size());
                        showUpgradePop();
                    }
                    return;
            }
        });

        //recyclerview item click listener
        mAdapter.setItemListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view , int position) {
                if (!mIsRefreshing) {
                    mAdapter.updateItemStatus(position);
                } else {
                    MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
                }
            }
        });


        // load more event
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                ByLog.d(TAG, "onLoadMore");
                ByLog.d(TAG, "mProjectDeviceList size:" + mProjectDeviceList.size() + ",mDataCount:" + mDataCount);
                // Example: with mDataCount 950 and 400 rows per page, pages 1 to 3 bring 400, 800
                // and 950 rows; the next pull sees 950 >= 950 and only closes the footer.
                if (mProjectDeviceList.size() >= mDataCount) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    mCurrentPageIndex++;
                    baseHandler.sendEmptyMessage(handler_key.GET_PROJECT_UPGRADE_DEVICE_LIST.ordinal());
                }
            }
        });
    }

    /**
     * Requests the project's models; the reply is parsed as UpgradeProjectModelListBean and handed
     * over in a handler message, so the success and failure handlers run on the main thread.
     */
    private void getProjectModelList(){
        ByLog.d(TAG, "getHouseDeviceList");
        ProgressUtil.showProgressDialog(this,"加载中");

        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("project_id",project_id);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/housedevice/getwifidevicelist",mGson.toJson(paramsMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getProjectModelList onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_PROJECT_UPGRADE_MODEL_LIST_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getProjectModelList onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_PROJECT_UPGRADE_MODEL_LIST_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, UpgradeProjectModelListBean.class));
    }

    private void getProjectModelListFail(Object reasonObj){
        ByLog.d(TAG,"getProjectModelListFail");
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取升级设备类型列表失败", reasonObj);
    }

    /**
     * A null or partial reply keeps the previous list; if the list is still empty, the user can
     * only acknowledge and leave the screen.
     */
    private void getProjectModelListSuccess(Object responseObj){
        ByLog.d(TAG,"getProjectModelListSuccess");
        UpgradeProjectModelListBean gatewayModelListBean = (UpgradeProjectModelListBean) responseObj;
        if (gatewayModelListBean != null && gatewayModelListBean.getData() != null && gatewayModelListBean.getData().getWifi_device_list() != null) {
            mProjectModelList = gatewayModelListBean.getData().getWifi_device_list();
        }

        if (mProjectModelList.isEmpty()) {
            ProgressUtil.dismissProgressDialog();
            noIDAlert(ProjectDeviceUpgradeActivity.this,"项目无可升级设备,请先添加设备！","知道了", new ByOnClickListener() {
                @Override
                public void onClick(View view) {
                    quit();
                }
            });
        } else {
            // The label names the selected model and the first device page is requested, chaining
            // the model load into the device load.
            mTvDeviceType.setText(getString(R.string.select_device_type, mProjectModelList.get(mSelectedModelIndex).getFull_name()));
            baseHandler.sendEmptyMessage(handler_key.GET_PROJECT_UPGRADE_DEVICE_LIST.ordinal());
        }
    }

    /**
     * Posts one page request for the selected model; it must run only after mProjectModelList has
     * entries, since it reads the selected index.
     */
    private void getProjectDeviceList(){
        ByLog.d(TAG,"getProjectDeviceList");
        // When chained from the model load, that request's dialog is still up, so a second one is
        // not opened.
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "加载中");
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("project_id",project_id);
        paramsMap.put("model",mProjectModelList.get(mSelectedModelIndex).getModel());
        paramsMap.put("page_index",mCurrentPageIndex);
        // Fixed page size of 400 rows; the paging example in onLoadMore follows from it.
        paramsMap.put("page_size",400);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/optservice/mobile/ota/projectdevice/list", mGson.toJson(paramsMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure (Object reasonObj) {
                        ByLog.d(TAG,"getProjectDeviceList onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_PROJECT_UPGRADE_DEVICE_LIST_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess ( Object responseObj){
                        ByLog.d(TAG,"getProjectDeviceList onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_PROJECT_UPGRADE_DEVICE_LIST_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, ProjectUpgradeDeviceListBean.class));
    }

    /**
     * Drops all loaded rows and shows the empty state; a running load-more or refresh animation is
     * closed so the footer does not stay busy.
     */
    private void getProjectDeviceListFail(Object reasonObj){
        ByLog.d(TAG,"getProjectDeviceListFail");
        mProjectDeviceList.clear();
        // onLoadMore increments the index before requesting, so the next load asks for page 1.
        mCurrentPageIndex = 0;
        mAdapter.updateItems(2);
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取升级设备列表失败", reasonObj);
        RefreshState refreshState = mRefreshLayout.getState();
        ByLog.d(TAG, "getProjectDeviceListFail refreshState:" + refreshState);
        if (refreshState == RefreshState.Loading) {
            mRefreshLayout.finishLoadMore();
        }else if(refreshState == RefreshState.Refreshing){
            mRefreshLayout.finishRefresh();
        }
        mIvEmpty.setVisibility(View.VISIBLE);
        mFooter.setVisibility(View.GONE);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void getProjectDeviceListSuccess(Object responseObj){
        ByLog.d(TAG,"getProjectDeviceListSuccess");
        ProgressUtil.dismissProgressDialog();
        ProjectUpgradeDeviceListBean deviceListBean = (ProjectUpgradeDeviceListBean)responseObj;
        //响应成功
        if (deviceListBean != null && deviceListBean.getData() != null) {

            if (deviceListBean.getData().getDevice_list() != null) {
                // Page 1 takes the response list itself as the row list, discarding older rows;
                // later pages append after them.
                if ( mCurrentPageIndex == 1) {
                    mProjectDeviceList = deviceListBean.getData().getDevice_list();
                } else {
                    mProjectDeviceList.addAll(deviceListBean.getData().getDevice_list());
                }
            }
            if (deviceListBean.getData().getPage() != null) {
                mDataCount = deviceListBean.getData().getPage().getData_count();
            }
        }
        mAdapter.setData(mProjectDeviceList);

        RefreshState refreshState = mRefreshLayout.getState();
        ByLog.d(TAG, "getProjectDeviceListSuccess refreshState:" + refreshState);
        // mDataCount keeps its earlier value when page info is missing; after a reset that value
        // is 0, which is treated as no devices.
        if (mDataCount == 0) {
            MyToastUtils.showToast("项目无可升级设备");
            mRefreshLayout.setNoMoreData(true);
            mIvEmpty.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.GONE);
        } else {
            mFooter.setVisibility(View.VISIBLE);
            if (mIvEmpty.getVisibility() == View.VISIBLE) {
                mIvEmpty.setVisibility(View.GONE);
            }

            if (refreshState == RefreshState.Loading) {
                mRefreshLayout.finishLoadMore();
            } else if (refreshState == RefreshState.Refreshing) {
                mRefreshLayout.finishRefresh();
            }
            // Exact equality decides no-more-data here; onLoadMore uses >= as a second guard.
            if (mProjectDeviceList.size() == mDataCount) {
                mRefreshLayout.setNoMoreData(true);
            } else {
                mRefreshLayout.setNoMoreData(false);
            }
        }


        // After page 1 the list scrolls to the top after 500 ms, giving the adapter time to lay
        // out the new rows; exceptions from the scroll are only printed.
        if (mCurrentPageIndex == 1) {
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRvProjectDevices.scrollToPosition(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    /**
     * Sends the upgrade task built from mUpgradeDeviceList; the reply is parsed only as
     * HttpStrResult, and success starts result polling.
     */
    private void  sendOtaCommand(){
        ByLog.d(TAG, "sendOtaCommand");
        ProgressUtil.showProgressDialog(this, "发送升级命令中");

        RequestOtaDeviceListBean upgradeDeviceListBean = getRequestUpgradeListBean();
        String jsonParams = mGson.toJson(upgradeDeviceListBean);
        ByLog.d(TAG, "sendDeviceUpgrade jsonParams:" + jsonParams);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/optservice/mobile/ota/projectdevice/start", jsonParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "sendDeviceUpgrade onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.SEND_DEVICE_UPGRADE_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "sendDeviceUpgrade onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.SEND_DEVICE_UPGRADE_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, HttpStrResult.class));

    }
    /**
     * A failed send unlocks the controls so the user can retry with the same selection.
     */
    private void sendOtaCommandFail(Object reason) {
        ByLog.d(TAG, "sendOtaCommandFail");
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("升级失败", reason);
        updateSelectedUI(true);
    }

    private void sendOtaCommandSuccess(Object response) {
        ByLog.d(TAG, "sendOtaCommandSuccess");
        ProgressUtil.dismissProgressDialog();

        mTryTimes = 1;// 初始化轮询次数
        // The poll budget grows with the task: 3 devices give 1 + 3 * 6 = 19 tries. Traced through
        // pollingHouseDeviceResult, results 1 to 18 each wait 20 s, result 19 waits 10 s, and
        // result 20 finds mTryTimes 0 and ends polling, about 370 s after the first check, network
        // time aside.
        mTryTimes = mUpgradeDeviceList.size() * 6 + mTryTimes;
        // Locks the screen into upgrading mode before the first result request, which goes out 500
        // ms later.
        updateSelectedUI(false);
        baseHandler.sendEmptyMessageDelayed(handler_key.UPGRADE_PROJECT_DEVICE_RESULT.ordinal(),500);
    }

    /**
     * Asks for the state of every device in mUpgradeDeviceList with the same request body as the
     * send, and reads the reply in the device-list format.
     */
    private void upgradeProjectDeviceResult(){
        ByLog.d(TAG, "upgradeProjectDeviceResult");
        RequestOtaDeviceListBean upgradeDeviceListBean = getRequestUpgradeListBean();
        String jsonParams = mGson.toJson(upgradeDeviceListBean);
        ByLog.d(TAG, "upgradeProjectDeviceResult jsonParams:" + jsonParams);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/optservice/mobile/ota/projectdevice/result", jsonParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "upgradeProjectDeviceResult onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.UPGRADE_PROJECT_DEVICE_RESULT_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "upgradeProjectDeviceResult onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.UPGRADE_PROJECT_DEVICE_RESULT_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, ProjectUpgradeDeviceListBean.class));
    }

    /**
     * A failed result request ends polling, since no new message is scheduled; controls are
     * unlocked, and the dialog opened by a manual refresh is closed if it is showing.
     */
    private void upgradeProjectDeviceResultFail(Object reason){
        ByLog.d(TAG,"upgradeProjectDeviceResultFail");
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        updateSelectedUI(true);
        handleFailureEvent("获取升级结果失败", reason);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void upgradeProjectDeviceResultSuccess(Object response) {
        ByLog.d(TAG,"upgradeProjectDeviceResultSuccess");
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        ProjectUpgradeDeviceListBean upgradeResultBean = (ProjectUpgradeDeviceListBean) response;
        // An empty or missing device list also ends polling and empties the task, so the next
        // upgrade starts from a fresh selection.
        if (upgradeResultBean == null || upgradeResultBean.getData() == null || upgradeResultBean.getData().getDevice_list() == null || upgradeResultBean.getData().getDevice_list().isEmpty()) {
            updateSelectedUI(true);
            mUpgradeDeviceList.clear();
        } else {
            // From here the task is whatever the server returned, and the next poll request is
            // built from this list.
            this.mUpgradeDeviceList = upgradeResultBean.getData().getDevice_list();
            ByLog.d(TAG,"upgradeHouseDeviceResultSuccess mUpgradeDeviceList:"+mUpgradeDeviceList.size());
            int finishCount = 0;
            for (int i = 0; i < mUpgradeDeviceList.size(); i++) {
                // 2、3 为该设备升级已结束
                int otaState = mUpgradeDeviceList.get(i).getOta_state();
                if (otaState == 2 || otaState == 3) {
                    ++finishCount;
                }
                // Each returned row replaces the loaded row with the same device_id, so the
                // adapter shows the new OTA state; a device missing from the loaded rows is only
                // counted.
                for (int j = 0; j < mProjectDeviceList.size(); j++) {
                    if (mUpgradeDeviceList.get(i).getDevice_id() == mProjectDeviceList.get(j).getDevice_id()) {
                        mProjectDeviceList.set(j, mUpgradeDeviceList.get(i));
                        break;
                    }
                }
            }

            ByLog.d(TAG,"upgradeHouseDeviceResultSuccess finishCount:"+finishCount);
            // Example: 5 returned devices in states 2, 3, 2, 2 and 1 give finishCount 4, so
            // polling goes on unless the tries are used up; once all 5 are 2 or 3, or mTryTimes is
            // 0, the task is closed.
            if (finishCount == mUpgradeDeviceList.size() || mTryTimes == 0) {
                // A manual "刷新结果" after the retry popup checks the device states the same way.
                mAdapter.updateItems(2);
                boolean hasFailure = false;
                for (int i = 0; i < mUpgradeDeviceList.size(); i++) {
                    // 2-升级成功
                    if (mUpgradeDeviceList.get(i).getOta_state() != 2) {
                        hasFailure = true;// 不是所有的全部升级成功
                        break;
                    }
                }
                // hasFailure is true when any device is in a state other than 2, which includes a
                // timeout with devices still running.
                finishUpgrade(hasFailure);
            } else {
                mAdapter.updateItems(1);
                //未完成继续轮询
                pollingHouseDeviceResult();
            }
        }
    }

    /**
     * Decrements the poll budget and schedules the next result request; the last try waits 10 s
     * instead of the usual 20 s, and the result handler then sees 0 and stops.
     */
    private void pollingHouseDeviceResult() {
        ByLog.d(TAG, "pollingHouseDeviceResult mTryTimes:" + mTryTimes);
        mTryTimes--;
        if (mTryTimes == 0) {
            baseHandler.sendEmptyMessageDelayed(handler_key.UPGRADE_PROJECT_DEVICE_RESULT.ordinal(), 1000 * 10);
        } else {
            //每20秒轮询一次
            baseHandler.sendEmptyMessageDelayed(handler_key.UPGRADE_PROJECT_DEVICE_RESULT.ordinal(), 1000 * 20);
        }
    }

    /**
     * Maps msg.what back to the enum by ordinal; once the screen is stopping, every message is
     * discarded, so late network replies touch no views.
     */
    private void onHandleMessage(Message msg){
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG,"onHandleMessage key:"+key+", mIsStop:"+mIsStop);
        if(mIsStop){
            return;
        }

        switch (key) {
            case GET_PROJECT_UPGRADE_MODEL_LIST:
                getProjectModelList();
                break;
            case GET_PROJECT_UPGRADE_MODEL_LIST_SUCCESS:
                getProjectModelListSuccess(msg.obj);
                break;
            case GET_PROJECT_UPGRADE_MODEL_LIST_FAIL:
                getProjectModelListFail(msg.obj);
                break;
            case GET_PROJECT_UPGRADE_DEVICE_LIST:
                getProjectDeviceList();
                break;
            case GET_PROJECT_UPGRADE_DEVICE_LIST_SUCCESS:
                getProjectDeviceListSuccess(msg.obj);
                break;
            case GET_PROJECT_UPGRADE_DEVICE_LIST_FAIL:
                getProjectDeviceListFail(msg.obj);
                break;
            case SEND_DEVICE_UPGRADE:
                sendOtaCommand();
                break;
            case SEND_DEVICE_UPGRADE_SUCCESS:
                sendOtaCommandSuccess(msg.obj);
                break;
            case SEND_DEVICE_UPGRADE_FAIL:
                sendOtaCommandFail(msg.obj);
                break;
            case UPGRADE_PROJECT_DEVICE_RESULT:
                upgradeProjectDeviceResult();
                break;
            case UPGRADE_PROJECT_DEVICE_RESULT_SUCCESS:
                upgradeProjectDeviceResultSuccess(msg.obj);
                break;
            case UPGRADE_PROJECT_DEVICE_RESULT_FAIL:
                upgradeProjectDeviceResultFail(msg.obj);
                break;
        }
    }

    /**
     * 选择设备类型
     */
    private void showSelectModelPopup() {
        ByLog.d(TAG, "showSelectModelPopup");
        SelectProjectUpgradeModelPopup selectionPopupWindow = new SelectProjectUpgradeModelPopup(ProjectDeviceUpgradeActivity.this);
        selectionPopupWindow.setOutSideDismiss(false);
        selectionPopupWindow.setData(mProjectModelList, mSelectedModelIndex);
        selectionPopupWindow.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ByLog.d(TAG, "onItemClick position:" + position);
                // Picking the model that is already selected does nothing; a different one updates
                // the label and reloads its devices from page 1.
                if (mSelectedModelIndex != position) {
                    mSelectedModelIndex = position;
                    mTvDeviceType.setText(getString(R.string.select_device_type, mProjectModelList.get(mSelectedModelIndex).getFull_name()));
                    refreshDevices();
                }
            }
        });
        selectionPopupWindow.showPopupWindow();
    }

    private void showUpgradePop() {
        ByLog.d(TAG, "showUpgradePop");

        alertTwoButtonPopup(ProjectDeviceUpgradeActivity.this, "", " 「远程升级」为设备队列升级，整体耗时较久，预计约(2)分钟全部完成。\n 升级过程需避免【下发联动】，是否创建升级任务？", "升级", "取消", new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "showUpgradePop OK");
                // Confirming only posts SEND_DEVICE_UPGRADE; the request is built when the handler
                // runs it, from mUpgradeDeviceList as filled by the upgrade button.
                baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_UPGRADE.ordinal());
            }
        }, null);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateSelectedUI(boolean isEnabled) {
        ByLog.d(TAG, "updateSelectedUI isEnabled:" + isEnabled);
        if (isEnabled) {
            mTvAllSelect.setAlpha(1f);
            if (mCvUpgradeHeader.getVisibility() == View.VISIBLE) {
                mCvUpgradeHeader.setVisibility(View.GONE);
            }
        } else {
            mTvAllSelect.setAlpha((float) 0.3);
            if (mCvUpgradeHeader.getVisibility() == View.GONE) {
                mCvUpgradeHeader.setVisibility(View.VISIBLE);
            }
        }
        mIsRefreshing = !isEnabled;

        if(isEnabled){
            mAdapter.setUpdateStatus(2);
        }else{
            mAdapter.setUpdateStatus(1);
        }

        mTvAllSelect.setEnabled(isEnabled);
        mCbSelectAll.setEnabled(isEnabled);
    }


    @SuppressLint("NotifyDataSetChanged")
    private void finishUpgrade(boolean hasFailure) {
        ByLog.d(TAG, "finishUpgrade");
        if (mCvUpgradeHeader.getVisibility() == View.VISIBLE) {
            mCvUpgradeHeader.setVisibility(View.GONE);
        }
        updateSelectedUI(true);
        if (hasFailure) {
            //部分设备升级失败
            showTryAgainPoll();
        } else {
            MyToastUtils.showCustomToast("升级完成", 1, 1);
        }
    }

    /**
     * The refresh button sends a single result request behind a progress dialog; the result
     * handlers close the dialog and decide again from the returned states.
     */
    private void showTryAgainPoll() {
        ByLog.d(TAG, "showTryAgainPoll");
        alertTwoButtonPopup(ProjectDeviceUpgradeActivity.this, "", "部分设备‘升级失败’，可尝试刷新升级结果/设备当前版本。", "刷新结果", "取消", new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "showTryAgainPoll OK");
                ProgressUtil.showProgressDialog(ProjectDeviceUpgradeActivity.this, "刷新中...");
                baseHandler.sendEmptyMessage(handler_key.UPGRADE_PROJECT_DEVICE_RESULT.ordinal());
            }
        }, null);
    }

    @NonNull
    private RequestOtaDeviceListBean getRequestUpgradeListBean(){
        RequestOtaDeviceListBean upgradeDeviceListBean = new RequestOtaDeviceListBean();
        upgradeDeviceListBean.setProject_id(project_id);
        upgradeDeviceListBean.setModel(mProjectModelList.get(mSelectedModelIndex).getModel());
        List<RequestOtaDeviceListBean.DeviceListBean> deviceListBeans = new ArrayList<>();
        for (int i = 0; i < mUpgradeDeviceList.size(); i++) {
            RequestOtaDeviceListBean.DeviceListBean deviceBean = new RequestOtaDeviceListBean.DeviceListBean();
            deviceBean.setDevice_id(mUpgradeDeviceList.get(i).getDevice_id());
            deviceListBeans.add(deviceBean);
        }
        upgradeDeviceListBean.setDevice_list(deviceListBeans);
        return upgradeDeviceListBean;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshDevices() {
        // 清空
        mProjectDeviceList.clear();
        mAdapter.setUpdateStatus(0);
        mUpgradeDeviceList.clear();
        mCbSelectAll.setChecked(false);
        mCurrentPageIndex = 1;
        mDataCount = 0;
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_PROJECT_UPGRADE_DEVICE_LIST.ordinal(), 500);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upgrade_refresh,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        mIsStop = true;
        // Pending polls and delayed loads are removed before the activity goes away; mIsStop also
        // covers replies posted afterwards.
        baseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Same reset as refreshDevices, but the request goes out at once and falls back to the
        // model request when no models have loaded yet.
        if(item.getItemId() == R.id.refresh_action){
            if (mIsRefreshing) {
                MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
            }else{
                mUpgradeDeviceList.clear();
                mCbSelectAll.setChecked(false);
                // 清空
                mProjectDeviceList.clear();

                mAdapter.setUpdateStatus(0);
                mDataCount = 0;
                mCurrentPageIndex = 1;
                if (mProjectModelList.isEmpty()) { // empty
                    baseHandler.sendEmptyMessage(handler_key.GET_PROJECT_UPGRADE_MODEL_LIST.ordinal());
                } else {
                    baseHandler.sendEmptyMessage(handler_key.GET_PROJECT_UPGRADE_DEVICE_LIST.ordinal());
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // During polling the user must confirm before leaving; quitting stops only this screen's
        // polling.
        if(mIsRefreshing){
            alertTwoButtonPopup(ProjectDeviceUpgradeActivity.this, "是否确定退出升级？", "升级任务已创建，退出后不影响设备升级。\n请关注设备升级后重启状态，或间隔时间后再次通过批量升级界面确认版本信息。", "确定退出", "取消", new ByOnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            }, null);
        }else {
            quit();
        }
    }

    private void quit() {
        ByLog.d(TAG,"quit");
        // Message handling stops before finish so no queued step runs while the activity is
        // closing.
        mIsStop = true;
        baseHandler.removeCallbacksAndMessages(null);
        finish();
    }
}
