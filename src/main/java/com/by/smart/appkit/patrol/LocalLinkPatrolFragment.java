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
import com.by.smart.appkit.bean.LoadHouseLocalLinkPatrolResultBean;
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
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalLinkPatrolFragment extends LazyLoadFragment {

    private static final String TAG = "LocalLinkPatrolFragment";
    /** 组键格式：{@code room_name + '\u0001' + gateway_device_id} */
    private static final char LOCAL_LINK_PATROL_GROUP_SEP = '\u0001';
    private static final String EMPTY_ROOM_GROUP_KEY = "空房间";

    /** 空房间固定排最后；其余先按房间名字典序，再按 gateway_device_id 数值排序。 */
    private static final Comparator<String> LOCAL_LINK_PATROL_GROUP_KEY_COMPARATOR =
            new Comparator<String>() {
                private int parseIntSuffix(String g, int sepIdx) {
                    if (sepIdx < 0 || sepIdx + 1 >= g.length()) {
                        return 0;
                    }
                    try {
                        return Integer.parseInt(g.substring(sepIdx + 1));
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }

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
                    int sepA = a.indexOf(LOCAL_LINK_PATROL_GROUP_SEP);
                    int sepB = b.indexOf(LOCAL_LINK_PATROL_GROUP_SEP);
                    String rnA = sepA >= 0 ? a.substring(0, sepA) : a;
                    String rnB = sepB >= 0 ? b.substring(0, sepB) : b;
                    int c = rnA.compareTo(rnB);
                    if (c != 0) {
                        return c;
                    }
                    int gA = sepA >= 0 ? parseIntSuffix(a, sepA) : 0;
                    int gB = sepB >= 0 ? parseIntSuffix(b, sepB) : 0;
                    return Integer.compare(gA, gB);
                }
            };
    private Unbinder unbinder;
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;
    @BindView(R.id.ll_patrol_content)
    LinearLayout mLlItemTitle;
    @BindView(R.id.patrol_refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_locallink_patrol_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.rl_sync_patrol)
    RelativeLayout mRlSync;
    @BindView(R.id.btn_sync_patrol)
    Button mBtnSend;
    private boolean mIsContainSpeedType = false;
    // load data
    private List<List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean>> mItemList;

    private LocalLinkPatrolTotalAdapter mAdapter;

    private boolean mCanLoadData = false;

    private PATROL_ACTION mAction = PATROL_ACTION.INIT;
    private String mFailureRes = "";

    private GetCardRelayStatusBean.DataBean.CsDeviceInfoBean mCardInfo;

    private boolean mIsStop = false;

    public static LocalLinkPatrolFragment newInstance() {
        LocalLinkPatrolFragment f = new LocalLinkPatrolFragment();
        return f;
    }

    private MyHandler baseHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        private WeakReference<LocalLinkPatrolFragment> mFragment;

        public MyHandler(LocalLinkPatrolFragment fragment) {
            mFragment = new WeakReference<LocalLinkPatrolFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocalLinkPatrolFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            fragment.onHandleMessage(msg);
        }
    }

    private enum handler_key {
        LOAD_LOCALLINK_PATROL_RESULT,
        LOAD_LOCALLINK_PATROL_RESULT_SUCCESS,
        LOAD_LOCALLINK_PATROL_RESULT_FAIL,
        SYNC_HOUSE_LOCALLINK_PATROL,
        GET_CARD_RELAY_STATUS,
        GET_CARD_RELAY_STATUS_SUCCESS,
        GET_CARD_RELAY_STATUS_FAIL,
        SET_COMMON_PROP,
        SET_COMMON_PROP_SUCCESS,
        SET_COMMON_PROP_FAIL,
        SYNC_HOUSE_LOCALLINK_PATROL_SUCCESS,
        SYNC_HOUSE_LOCALLINK_PATROL_FAIL,

        MAX,
    }

    private enum PATROL_ACTION {
        INIT,
        SYNC
    }

    // 业务响应
    private void onHandleMessage(Message msg) {
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);

        if (mIsStop) {
            return;
        }

        switch (key) {
            case LOAD_LOCALLINK_PATROL_RESULT:
                getLocalLinkPatrolResult();
                break;
            case LOAD_LOCALLINK_PATROL_RESULT_SUCCESS:
                getLocalLinkPatrolResultSuccess(msg.obj);
                break;
            case LOAD_LOCALLINK_PATROL_RESULT_FAIL:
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
                baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LOCALLINK_PATROL.ordinal());
                break;
            case SET_COMMON_PROP_FAIL:
                handleFailureEvent(mFailureRes, msg.obj);
                break;
            case SYNC_HOUSE_LOCALLINK_PATROL:
                syncHouseLocalLinkPatrol();
                break;
            case SYNC_HOUSE_LOCALLINK_PATROL_SUCCESS:
                getLocalLinkPatrolResult();
                break;
            case SYNC_HOUSE_LOCALLINK_PATROL_FAIL:
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showCustomToast(mFailureRes, 2, 1);
                break;
            default:
                break;
        }
    }

    private void getLocalLinkPatrolResult() {
        ByLog.d(TAG, "getLocalLinkPatrolResult");

        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(getActivity(), "获取中");
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("house_id", BYSmartDeploy.gHouseId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/xunjian/house_locallinkage_result",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.w(TAG, "getLocalLinkPatrolResult onFailure");
                Message msg = new Message();
                msg.obj = obj;
                msg.what = handler_key.LOAD_LOCALLINK_PATROL_RESULT_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "getLocalLinkPatrolResult onSuccess");
                Message msg = new Message();
                msg.obj = obj;
                msg.what = handler_key.LOAD_LOCALLINK_PATROL_RESULT_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }

        }, LoadHouseLocalLinkPatrolResultBean.class));
    }

    private void getLocalLinkPatrolResultFailed(Object obj) {
        ProgressUtil.dismissProgressDialog();

        handleFailureEvent("获取设备巡检失败", obj);
    }

    private void getLocalLinkPatrolResultSuccess(Object obj) {
        ProgressUtil.dismissProgressDialog();

        try {
            LoadHouseLocalLinkPatrolResultBean houseLocalLinkPatrolResultBean = (LoadHouseLocalLinkPatrolResultBean) obj;

            if (houseLocalLinkPatrolResultBean.getData() != null
                    && houseLocalLinkPatrolResultBean.getData().getLinkage_xj_result() != null
                    && houseLocalLinkPatrolResultBean.getData().getLinkage_xj_result().size() > 0) {

                mIvEmpty.setVisibility(View.GONE);
                mLlItemTitle.setVisibility(View.VISIBLE);

                mItemList = groupByRoom(houseLocalLinkPatrolResultBean.getData().getLinkage_xj_result());
                mAdapter.setData(mItemList);

                if (houseLocalLinkPatrolResultBean.getData().getLinakge_xj_status() == 2) {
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

            if (houseLocalLinkPatrolResultBean.getData() != null) {
                mIsContainSpeedType = houseLocalLinkPatrolResultBean.getData().getHave_jisu() == 1;
            }

            if (mAction == PATROL_ACTION.SYNC) {
                if(TextUtils.isEmpty(mFailureRes)){
                    MyToastUtils.showToast("同步成功");
                    postClickEvent(houseLocalLinkPatrolResultBean.getData().getLinakge_xj_status(),"sync");
                } else {
                    MyToastUtils.showCustomToast(mFailureRes, 2, 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 组键格式：room_name + LOCAL_LINK_PATROL_GROUP_SEP + gateway_device_id；
     * 排序：空房间固定末位，其余组键按房间名字典序与对应组的 gateway_device_id 数值排序。
     */
    private List<List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean>> groupByRoom(
            List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean> rawList) {
        LinkedHashMap<String, List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean>> groupMap =
                new LinkedHashMap<>();
        if (rawList != null) {
            for (LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean item : rawList) {
                if (item == null) {
                    continue;
                }
                String groupKey = buildLocalLinkPatrolGroupKey(item);
                if (!groupMap.containsKey(groupKey)) {
                    groupMap.put(groupKey, new ArrayList<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean>());
                }
                groupMap.get(groupKey).add(item);
            }
        }
        for (Map.Entry<String, List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean>> entry : groupMap.entrySet()) {
            ByLog.d(TAG, "groupByRoom groupKey:" + entry.getKey() + ", size:" + entry.getValue().size());
        }
        List<String> groupKeys = new ArrayList<>(groupMap.keySet());
        Collections.sort(groupKeys, LOCAL_LINK_PATROL_GROUP_KEY_COMPARATOR);
        List<List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean>> output = new ArrayList<>();
        for (String k : groupKeys) {
            List<LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean> g = groupMap.get(k);
            if (g != null) {
                output.add(g);
            }
        }
        return output;
    }

    private static String buildLocalLinkPatrolGroupKey(LoadHouseLocalLinkPatrolResultBean.DataBean.LinkageXjResultBean item) {
        String rn = item.getRoom_name();
        if (rn == null || rn.trim().isEmpty()) {
            return EMPTY_ROOM_GROUP_KEY;
        }
        rn = rn.trim();
        return rn + LOCAL_LINK_PATROL_GROUP_SEP + item.getGateway_device_id();
    }

    private void updateFirstView() {
        mFailureRes = "";
        mAction = PATROL_ACTION.INIT;
        baseHandler.sendEmptyMessage(handler_key.LOAD_LOCALLINK_PATROL_RESULT.ordinal());

        mRlSync.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.VISIBLE);
    }

    private void syncHouseLocalLinkPatrol() {
        ByLog.d(TAG, "syncHouseLocalLinkPatrol");

        if (ProgressUtil.isShow()) {
            ProgressUtil.updateTipText("数据同步中");
        } else {
            ProgressUtil.showProgressDialog(getActivity(), "同步中");
        }

        mFailureRes = "";
        mAction = PATROL_ACTION.SYNC;

        HashMap<String, Object> params = new HashMap<>();
        params.put("house_id", BYSmartDeploy.gHouseId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/xunjian/houselocallinkagesync",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.w(TAG, "syncHouseLocalLinkPatrol onFailure");
                if (obj instanceof HttpStrResult) {
                    HttpStrResult resultBean = (HttpStrResult) obj;
                    mFailureRes = resultBean.getResult_message();
                } else {
                    mFailureRes = "一键同步失败";
                }

                baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LOCALLINK_PATROL_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "syncHouseLocalLinkPatrol onSuccess");
                baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LOCALLINK_PATROL_SUCCESS.ordinal());
            }

        }, HttpStrResult.class));

    }

    private void postClickEvent(int type, Object data) {
        ByLog.d(TAG, "postClickEvent");

        ConfigFragmentEvent event = new ConfigFragmentEvent();
        event.eventType = type;
        event.data = data;
        event.pageTitle = "本地联动";
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfigFragmentEvent event) {
        ByLog.d(TAG, "onMessage TODO, can get event from host activity");
    }

    @Override
    public void onStop() {
        ByLog.d(TAG, "onStop");
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        ByLog.d(TAG, "onStart");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ByLog.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_local_link_patrol, container, false);
        unbinder = ButterKnife.bind(this, view);
        mIsStop = false;

        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setNoMoreData(true);
        mRefreshLayout.setEnableNestedScroll(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ByLog.d(TAG, "onDestroyView");
        ProgressUtil.dismissProgressDialog();

        baseHandler.removeCallbacksAndMessages(null);
        unbinder.unbind();

        mIsStop = true;
    }

    @Override
    public void requestData() {
        ByLog.d(TAG, "requestData");

        mItemList = new ArrayList<>();

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mAdapter = new LocalLinkPatrolTotalAdapter();
        mRecyclerView.setAdapter(mAdapter);

        initEvent();

        if (mCanLoadData) {
            updateFirstView();
        }
    }

    @Override
    public void sendRefreshRequest() {
        ByLog.d(TAG, "sendRefreshRequest");

        mCanLoadData = true;

        if (mAdapter == null) {
            return;
        }

        updateFirstView();
    }

    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                updateFirstView();
                refreshLayout.finishRefresh(1000);
                refreshLayout.setNoMoreData(true);
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doubleConfirmSync();
            }
        });
    }

    private void doubleConfirmSync() {
        ByLog.d(TAG, "doubleConfirmSync mIsContainSpeedType:" + mIsContainSpeedType);

        if (mIsContainSpeedType) {
            baseHandler.sendEmptyMessage(handler_key.GET_CARD_RELAY_STATUS.ordinal());
        } else {
            handleAlert("一键同步提醒", "【一键同步】会清除两端不一致数据，同步后待配网设备、待下发联动请前往app端完成。", "确定", "取消", new ByOnClickListener() {
                @Override
                public void onClick(View view) {
                    baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LOCALLINK_PATROL.ordinal());
                }
            }, null);
        }
    }

    private void getCardRelayStatus() {
        ByLog.d(TAG, "getCardRelayStatus");

        ProgressUtil.showProgressDialog(getActivity(), "获取插卡取电状态中");

        mFailureRes = "";
        mAction = PATROL_ACTION.SYNC;

        HashMap<String, Object> params = new HashMap<>();
        params.put("house_id", BYSmartDeploy.gHouseId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/xunjian/csincheck",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.w(TAG, "getCardRelayStatus onFailure");
                if (obj instanceof HttpStrResult) {
                    HttpStrResult resultBean = (HttpStrResult) obj;
                    mFailureRes = resultBean.getResult_message();
                } else {
                    mFailureRes = "获取插卡取电状态失败";
                }

                baseHandler.sendEmptyMessage(handler_key.GET_CARD_RELAY_STATUS_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "getCardRelayStatus onSuccess");

                Message msg = new Message();
                msg.obj = obj;
                msg.what = handler_key.GET_CARD_RELAY_STATUS_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }

        }, GetCardRelayStatusBean.class));
    }

    private void getCardRelayStatusSuccess(Object obj) {
        ProgressUtil.dismissProgressDialog();

        try {
            GetCardRelayStatusBean resStatusRelay = (GetCardRelayStatusBean) obj;

            if (!resStatusRelay.getData().isRelay_on()) {
                mCardInfo = resStatusRelay.getData().getCs_device_info();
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
                        baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LOCALLINK_PATROL.ordinal());
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateButtonUI(boolean isEnable) {
        if (isEnable) {
            mBtnSend.setAlpha(1.0f);
            mBtnSend.setEnabled(true);
        } else {
            mBtnSend.setAlpha(0.2f);
            mBtnSend.setEnabled(false);
        }
    }

    private void setCardRelayOnProp() {
        ByLog.d(TAG, "setCardRelayOnProp");

        ProgressUtil.showProgressDialog(getActivity(), "通电中");

        HashMap<String, Object> params = new HashMap<>();
        params.put("project_id", mCardInfo.getProject_id());
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("device_id", mCardInfo.getDevice_id());
        params.put("prop_id", mCardInfo.getProp_id());
        params.put("curr_value", true);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/optservice/device/control/setprop",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.w(TAG, "setCardRelayOnProp onFailure");
                ProgressUtil.dismissProgressDialog();

                if (obj instanceof HttpStrResult) {
                    HttpStrResult resultBean = (HttpStrResult) obj;
                    mFailureRes = resultBean.getResult_message();
                } else {
                    mFailureRes = "设置插卡取电上电失败";
                }

                baseHandler.sendEmptyMessage(handler_key.SET_COMMON_PROP_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "setCardRelayOnProp onSuccess");
                ProgressUtil.dismissProgressDialog();

                baseHandler.sendEmptyMessage(handler_key.SET_COMMON_PROP_SUCCESS.ordinal());
            }

        }, HttpStrResult.class));
    }
}
