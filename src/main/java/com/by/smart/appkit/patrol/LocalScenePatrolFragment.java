package com.by.smart.appkit.patrol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Fragment.ConfigFragmentEvent;
import com.by.smart.appkit.Fragment.LazyLoadFragment;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetCardRelayStatusBean;
import com.by.smart.appkit.bean.LoadHouseLocalScenePatrolResultBean;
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class LocalScenePatrolFragment extends LazyLoadFragment {
    private static final String TAG = "LocalScenePatrolFragment";
    private static final String EMPTY_ROOM_GROUP_KEY = "\u7a7a\u623f\u95f4";
    private static final char LOCAL_SCENE_PATROL_GROUP_SEP = '\u0001';

    private enum PATROL_ACTION {
        INIT,
        SYNC
    }
    private String mFailureRes = "";
    private boolean mCanLoadData = false;
    private boolean mIsContainSpeedType = false;
    private boolean mIsStop = false;

    private GetCardRelayStatusBean.DataBean.CsDeviceInfoBean mCardInfo;
    private enum handler_key {
        LOAD_LOCAL_SCENE_PATROL_RESULT,
        LOAD_LOCAL_SCENE_PATROL_RESULT_SUCCESS,
        LOAD_LOCAL_SCENE_PATROL_RESULT_FAIL,
        GET_CARD_RELAY_STATUS,
        GET_CARD_RELAY_STATUS_SUCCESS,
        GET_CARD_RELAY_STATUS_FAIL,
        SET_COMMON_PROP,
        SET_COMMON_PROP_SUCCESS,
        SET_COMMON_PROP_FAIL,
        SYNC_HOUSE_LOCAL_SCENE_PATROL,
        SYNC_HOUSE_LOCAL_SCENE_PATROL_SUCCESS,
        SYNC_HOUSE_LOCAL_SCENE_PATROL_FAIL,
        MAX;
    }
    private PATROL_ACTION mAction = PATROL_ACTION.INIT;
    private MyHandler baseHandler = new MyHandler(this);

    @BindView(R.id.rv_locallink_patrol_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.patrol_refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.rl_sync_patrol)
    RelativeLayout mRlSync;
    @BindView(R.id.btn_sync_patrol)
    Button mBtnSend;
    @BindView(R.id.ll_patrol_content)
    LinearLayout mLlItemTitle;
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;

    private LocalScenePatrolTotalAdapter mAdapter; // 适配器
    private List<List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean>> mItemList;

    private Unbinder unbinder;

    public static LocalScenePatrolFragment newInstance() {
        LocalScenePatrolFragment fragment = new LocalScenePatrolFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_link_patrol, container, false);
        unbinder = ButterKnife.bind(this, view);
        mIsStop = false;
        mRefreshLayout.setEnableAutoLoadMore(false); // 关闭自动加载更多
        mRefreshLayout.setEnableLoadMore(false); // 关闭加载更多
        mRefreshLayout.setNoMoreData(true); // 是否有更多数据
        mRefreshLayout.setEnableNestedScroll(true); // 启用嵌套滚动
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ByLog.d(TAG, "onDestroyView");
        ProgressUtil.dismissProgressDialog();
        mIsStop = true;
        baseHandler.removeCallbacksAndMessages(null);
        unbinder.unbind();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfigFragmentEvent event) {
        ByLog.d(TAG, "onMessage TODO, can get event from host activity");
    }

    @Override
    public void onStart() {
        super.onStart();
        ByLog.d(TAG, "onStart");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        ByLog.d(TAG, "onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void requestData() {
        ByLog.d(TAG, "requestData");
        mItemList = new ArrayList<>();
        mRecyclerView.setHasFixedSize(true); // 每个item的大小固定不变
        mRecyclerView.setLayoutManager( new WrapContentLinearLayoutManager(getActivity())); // 设置布局
        mAdapter = new LocalScenePatrolTotalAdapter();
        mRecyclerView.setAdapter(mAdapter);
        initEvent();
        if(mCanLoadData) {
            updateFirstView();
        }
    }

    private void postClickEvent(int type, Object o) {
        ByLog.d(TAG, "postClickEvent");
        ConfigFragmentEvent configFragmentEvent = new ConfigFragmentEvent();
        configFragmentEvent.eventType = type;
        configFragmentEvent.data = o;
        configFragmentEvent.pageTitle = "\u672c\u5730\u573a\u666f";
        EventBus.getDefault().post(configFragmentEvent);
    }

    @Override
    public void sendRefreshRequest() {
        ByLog.d(TAG, "sendRefreshRequest");
        mCanLoadData = true;
        if(mAdapter == null) {
            return;
        }
        updateFirstView();
    }
    private void updateFirstView() {
        mFailureRes = "";
        mAction = PATROL_ACTION.INIT;
        baseHandler.sendEmptyMessage(handler_key.LOAD_LOCAL_SCENE_PATROL_RESULT.ordinal());
    }
    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                updateFirstView();
                refreshLayout.finishRefresh(1000);
                refreshLayout.setNoMoreData(true); // 禁止上拉加载更多
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doubleConfirmSync();
            }
        });
    }

    private void updateButtonUI(boolean enable) {
        if (enable) {
            mBtnSend.setAlpha(1.0f); // 完全不透明
            mBtnSend.setEnabled(true); // 启用按钮
        } else {
            mBtnSend.setAlpha(0.2f); // 半透明，表示禁用
            mBtnSend.setEnabled(false); // 禁用按钮
        }
    }

    private void doubleConfirmSync() {
        ByLog.d(TAG, "doubleConfirmSync mIsContainSpeedType:" + mIsContainSpeedType);
        if(mIsContainSpeedType) {
            baseHandler.sendEmptyMessage(handler_key.GET_CARD_RELAY_STATUS.ordinal());
        } else {
            handleAlert("一键同步提醒", "【一键同步】会清除两端不一致数据，同步后待配网设备、待下发联动请前往app端完成。", "确定", "取消", new ByOnClickListener() {
                @Override
                public void onClick(View view) {
                    baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LOCAL_SCENE_PATROL.ordinal());
                }
            }, null);
        }
    }

    private void getLocalScenePatrolResult() {
        ByLog.d(TAG, "getLocalLinkPatrolResult");
        if(!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(getActivity(), "获取中");
        }
        Map<String, Object> params = new HashMap<>();
        params.put("house_id", BYSmartDeploy.gHouseId);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/xunjian/house_linkage_result", json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG,"getLocalScenePatrolResult onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.LOAD_LOCAL_SCENE_PATROL_RESULT_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getLocalScenePatrolResult onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.LOAD_LOCAL_SCENE_PATROL_RESULT_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, LoadHouseLocalScenePatrolResultBean.class));
    }

    private void getCardRelayStatus() {
        ByLog.d(TAG, "getCardRelayStatus");
        ProgressUtil.showProgressDialog(getActivity(), "获取插卡取电状态中");
        mFailureRes = "";
        mAction = PATROL_ACTION.SYNC;
        Map<String, Object> params = new HashMap<>();
        params.put("house_id", BYSmartDeploy.gHouseId);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/xunjian/csincheck", json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG,"getCardRelayStatus onFailure");
                if(reasonObj instanceof HttpStrResult) {
                    HttpStrResult result = (HttpStrResult)reasonObj;
                    mFailureRes = result.getResult_message();
                } else {
                    mFailureRes = "获取插卡取电状态失败";
                }
                baseHandler.sendEmptyMessage(handler_key.GET_CARD_RELAY_STATUS_FAIL.ordinal());
            }
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getCardRelayStatus onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_CARD_RELAY_STATUS_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, GetCardRelayStatusBean.class));
    }

    // 设置插卡取电状态
    private void setCardRelayOnProp() {
        ByLog.d(TAG,"setCardRelayOnProp");
        ProgressUtil.showProgressDialog(getActivity(), "通电中");
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", mCardInfo.getProject_id());
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("device_id", mCardInfo.getDevice_id());
        params.put("prop_id", mCardInfo.getProp_id());
        params.put("curr_value", true);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/optservice/device/control/setprop", json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG,"setCardRelayOnProp onFailure");
                ProgressUtil.dismissProgressDialog();
                if(reasonObj instanceof HttpStrResult) {
                    HttpStrResult result = (HttpStrResult)reasonObj;
                    mFailureRes = result.getResult_message();
                } else {
                    mFailureRes = "设置插卡取电上电失败";
                }
                baseHandler.sendEmptyMessage(handler_key.SET_COMMON_PROP_FAIL.ordinal());
            }
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG,"setCardRelayOnProp onSuccess");
                ProgressUtil.dismissProgressDialog();
                baseHandler.sendEmptyMessage(handler_key.SET_COMMON_PROP_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));
    }

    private static class MyHandler extends Handler {
        private WeakReference<LocalScenePatrolFragment> mFragment;
        public MyHandler(LocalScenePatrolFragment fragment) {
            mFragment = new WeakReference<LocalScenePatrolFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocalScenePatrolFragment fragment = mFragment.get();
            if (null == fragment) {
                return;
            }
            fragment.onHandleMessage(msg);
        }
    }

    private void onHandleMessage(Message msg) {
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG,"onHandleMessage key:" + key);
        if(mIsStop) {
            return;
        }
        switch (key) {
            case LOAD_LOCAL_SCENE_PATROL_RESULT:
                getLocalScenePatrolResult();
                break;
            case LOAD_LOCAL_SCENE_PATROL_RESULT_SUCCESS:
                getLocalLinkPatrolResultSuccess(msg.obj);
                break;
            case LOAD_LOCAL_SCENE_PATROL_RESULT_FAIL:
                getLocalLinkPatrolResultFailed(msg.obj);
                break;
            case GET_CARD_RELAY_STATUS:
               getCardRelayStatus();
               break;
            case GET_CARD_RELAY_STATUS_SUCCESS:
                getCardRelayStatusSuccess(msg.obj);
                break;
            case GET_CARD_RELAY_STATUS_FAIL:
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("获取插卡取电信息失败", msg.obj);
                break;
            case SET_COMMON_PROP:
                setCardRelayOnProp();
                break;
            case SET_COMMON_PROP_SUCCESS:
                baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LOCAL_SCENE_PATROL.ordinal());
                break;
            case SET_COMMON_PROP_FAIL:
                handleFailureEvent(mFailureRes, msg.obj);
                break;
            case SYNC_HOUSE_LOCAL_SCENE_PATROL:
                syncHouseLocalScenePatrol();
                break;
            case SYNC_HOUSE_LOCAL_SCENE_PATROL_SUCCESS:
                getLocalScenePatrolResult();
                break;
            case SYNC_HOUSE_LOCAL_SCENE_PATROL_FAIL:
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showCustomToast(mFailureRes, 2, 1);
                break;
            default:
                break;
        }
    }

    private void getLocalLinkPatrolResultSuccess(Object data) {
        ProgressUtil.dismissProgressDialog();
        try {
            LoadHouseLocalScenePatrolResultBean result = (LoadHouseLocalScenePatrolResultBean)data;
            if (result.getData() != null && result.getData().getLinkage_xj_result() != null && result.getData().getLinkage_xj_result().size() > 0) {
                mIvEmpty.setVisibility(View.GONE);
                mLlItemTitle.setVisibility(View.VISIBLE);
                mItemList = groupByRoom(result.getData().getLinkage_xj_result());
                mAdapter.setData(mItemList);
                if (result.getData().getLinakge_xj_status() == 2) {
                    updateButtonUI(true);
                } else {
                    updateButtonUI(false);
                }
            } else {
                mLlItemTitle.setVisibility(View.GONE);
                mItemList.clear();
                mAdapter.setData(mItemList);
                mIvEmpty.setVisibility(View.VISIBLE);
                updateButtonUI(false);
            }

            if (result.getData() != null) {
                mIsContainSpeedType = result.getData().getHave_jisu() == 1;
            }

            if (mAction == PATROL_ACTION.SYNC) {
                if (TextUtils.isEmpty(mFailureRes)) {
                    MyToastUtils.showToast("同步成功");
                    postClickEvent(result.getData().getLinakge_xj_status(), "sync");
                } else {
                    MyToastUtils.showCustomToast(mFailureRes, 2, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getLocalLinkPatrolResultFailed(Object data) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取设备巡检失败", data);
    }

    private List<List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean>> groupByRoom(List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean> flatList) {
        Map<String, List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean>> grouped = new LinkedHashMap<>();
        if (flatList != null) {
            for (LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean item : flatList) {
                if (item == null) {
                    continue;
                }

                String groupKey = buildLocalScenePatrolGroupKey(item);
                if (!grouped.containsKey(groupKey)) {
                    grouped.put(groupKey, new ArrayList<>());
                }
                grouped.get(groupKey).add(item);
            }
        }
        for (Map.Entry<String, List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean>> entry : grouped.entrySet()) {
            ByLog.d(TAG,"groupByRoom groupKey:" + entry.getKey() + ", size:" + entry.getValue().size());
        }

        List<String> keys = new ArrayList<>(grouped.keySet());
        Collections.sort(keys, LOCAL_SCENE_PATROL_GROUP_KEY_COMPARATOR);

        List<List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean>> result = new ArrayList<>();
        for (String roomName : keys) {
            List<LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean> group = grouped.get(roomName);
            if (group != null) {
                result.add(group);
            }
        }
        return result;
    }

    // 先按房间名排序，房间名相同再按网关ID排序
    private static String buildLocalScenePatrolGroupKey(LoadHouseLocalScenePatrolResultBean.DataBean.LinkageXjResultBean item) {
        String room = item.getRoom_name();
        if (room == null || room.trim().isEmpty()) {
            return EMPTY_ROOM_GROUP_KEY;
        }
        return room.trim() + LOCAL_SCENE_PATROL_GROUP_SEP + item.getGateway_device_id();
    }

    private static final Comparator<String> LOCAL_SCENE_PATROL_GROUP_KEY_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean aEmpty = EMPTY_ROOM_GROUP_KEY.equals(a);
            boolean bEmpty = EMPTY_ROOM_GROUP_KEY.equals(b);
            if (aEmpty != bEmpty) {
                return aEmpty ? 1 : -1;
            }
            if (aEmpty) {
                return 0;
            }

            int aSep = a.indexOf(LOCAL_SCENE_PATROL_GROUP_SEP);
            int bSep = b.indexOf(LOCAL_SCENE_PATROL_GROUP_SEP);
            String aRoom = aSep >= 0 ? a.substring(0, aSep) : a;
            String bRoom = bSep >= 0 ? b.substring(0, bSep) : b;

            int cmp = aRoom.compareTo(bRoom);
            if (cmp != 0) {
                return cmp;
            }

            int aGw = aSep >= 0 ? parseIntSuffix(a, aSep) : 0;
            int bGw = bSep >= 0 ? parseIntSuffix(b, bSep) : 0;
            return Integer.compare(aGw, bGw);
        }

        private int parseIntSuffix(String s, int sep) {
            if (sep < 0 || sep + 1 >= s.length()) {
                return 0;
            }
            try {
                return Integer.parseInt(s.substring(sep + 1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    };

    private void syncHouseLocalScenePatrol() {
        ByLog.d(TAG,"syncHouseLocalScenePatrol");
        ProgressUtil.showProgressDialog(getActivity(), "同步中");
        mFailureRes = "";
        mAction = PATROL_ACTION.SYNC;
        Map<String, Object> params = new HashMap<>();
        params.put("house_id", BYSmartDeploy.gHouseId);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/xunjian/houselinkagesync", json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG,"syncHouseLocalScenePatrol onFailure");
                if(reasonObj instanceof HttpStrResult) {
                    HttpStrResult result = (HttpStrResult)reasonObj;
                    mFailureRes = result.getResult_message();
                } else {
                    mFailureRes = "一键更新失败";
                }
                baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LOCAL_SCENE_PATROL_FAIL.ordinal());
            }
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG,"syncHouseLocalScenePatrol onSuccess");
                baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LOCAL_SCENE_PATROL_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));
    }

    private void getCardRelayStatusSuccess(Object data) {
        ProgressUtil.dismissProgressDialog();
        try {
            GetCardRelayStatusBean result = (GetCardRelayStatusBean)data;
            if (!result.getData().isRelay_on()) {
                mCardInfo = result.getData().getCs_device_info();
                if (mCardInfo != null) {
                    handleAlert("一键同步提醒", "【一键同步】会清除两端不一致数据，同步后待配网设备、待下发联动请前往app端完成。\n 存在「极速模式」联动同步，需「通电」后执行同步。", "通电并同步", "取消", new ByOnClickListener() {
                        @Override
                        public void onClick(View view) {
                            baseHandler.sendEmptyMessage(handler_key.SET_COMMON_PROP.ordinal());
                        }
                    }, null);
                } else {
                    MyToastUtils.showCustomToast("获取插卡取电服务器数据异常", 2, 1);
                }
            } else {
                handleAlert("一键同步提醒", "【一键同步】会清除两端不一致数据，同步后待配网设备、待下发联动请前往app端完成。", "确定", "取消", new ByOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LOCAL_SCENE_PATROL.ordinal());
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
