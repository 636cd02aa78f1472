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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Fragment.ConfigFragmentEvent;
import com.by.smart.appkit.Fragment.LazyLoadFragment;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LoadHouseLightMapPatrolResultBean;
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

/**
 * 房间状态映射巡检（状态映射同步）。
 */
public class LightMapPatrolFragment extends LazyLoadFragment {

    private static final String TAG = "LightMapPatrolFragment";

    private static final char LIGHT_MAP_PATROL_GROUP_SEP = '\u0001';
    private static final String EMPTY_ROOM_GROUP_KEY = "空房间";

    /** 空房间分组排最后；其余按房间名排序，同名再按分隔符后的数字排序 */
    private static final Comparator<String> LIGHT_MAP_PATROL_GROUP_KEY_COMPARATOR = new Comparator<String>() {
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

        @Override
        public int compare(String g1, String g2) {
            boolean empty1 = EMPTY_ROOM_GROUP_KEY.equals(g1);
            boolean empty2 = EMPTY_ROOM_GROUP_KEY.equals(g2);
            if (empty1 != empty2) {
                return empty1 ? 1 : -1;
            }
            if (empty1 && empty2) {
                return 0;
            }
            int sep1 = g1.indexOf(LIGHT_MAP_PATROL_GROUP_SEP);
            int sep2 = g2.indexOf(LIGHT_MAP_PATROL_GROUP_SEP);
            String room1 = sep1 >= 0 ? g1.substring(0, sep1) : g1;
            String room2 = sep2 >= 0 ? g2.substring(0, sep2) : g2;
            int roomCmp = room1.compareTo(room2);
            if (roomCmp != 0) {
                return roomCmp;
            }
            return Integer.compare(parseIntSuffix(g1, sep1), parseIntSuffix(g2, sep2));
        }
    };

    private enum handler_key {
        LOAD_LIGHT_MAP_PATROL_RESULT,
        LOAD_LIGHT_MAP_PATROL_RESULT_SUCCESS,
        LOAD_LIGHT_MAP_PATROL_RESULT_FAIL,
        SYNC_HOUSE_LIGHT_MAP_PATROL,
        SYNC_HOUSE_LIGHT_MAP_PATROL_SUCCESS,
        SYNC_HOUSE_LIGHT_MAP_PATROL_FAIL,
        MAX
    }

    private enum PATROL_ACTION {
        INIT,
        SYNC,
    }

    private Unbinder unbinder;

    @BindView(R.id.rv_locallink_patrol_list)
    RecyclerView mRecyclerView;
    private LightMapPatrolTotalAdapter mAdapter;

    private List<List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean>> mItemList;

    @BindView(R.id.btn_sync_patrol)
    Button mBtnSend;

    @BindView(R.id.patrol_refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;

    @BindView(R.id.ll_patrol_content)
    LinearLayout mLlItemTitle;

    @BindView(R.id.rl_sync_patrol)
    RelativeLayout mRlSync;

    private MyHandler baseHandler = new MyHandler(this);

    private String mFailureRes = "";
    private boolean mCanLoadData = false;
    private boolean mIsStop = false;

    private PATROL_ACTION mAction = PATROL_ACTION.INIT;

    /**
     * 房间名 + 网关 id；房间名为空时归入空房间分组。
     */
    private static String buildLightMapPatrolGroupKey(LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean bean) {
        String roomName = bean.getRoom_name();
        if (roomName == null || roomName.trim().isEmpty()) {
            return EMPTY_ROOM_GROUP_KEY;
        }
        return roomName.trim() + LIGHT_MAP_PATROL_GROUP_SEP + bean.getGateway_device_id();
    }

    private static class MyHandler extends Handler {

        private WeakReference<LightMapPatrolFragment> mFragment;

        public MyHandler(LightMapPatrolFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LightMapPatrolFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            fragment.onHandleMessage(msg);
        }
    }

    private void onHandleMessage(Message msg) {
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        if (mIsStop) {
            return;
        }
        switch (key) {
            case LOAD_LIGHT_MAP_PATROL_RESULT:
                getLightMapPatrolResult();
                break;
            case LOAD_LIGHT_MAP_PATROL_RESULT_SUCCESS:
                getLocalLinkPatrolResultSuccess(msg.obj);
                break;
            case LOAD_LIGHT_MAP_PATROL_RESULT_FAIL:
                getLocalLinkPatrolResultFailed(msg.obj);
                break;
            case SYNC_HOUSE_LIGHT_MAP_PATROL:
                syncHouseLightMapPatrol();
                break;
            case SYNC_HOUSE_LIGHT_MAP_PATROL_SUCCESS:
                getLightMapPatrolResult();
                break;
            case SYNC_HOUSE_LIGHT_MAP_PATROL_FAIL:
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showCustomToast(mFailureRes, 2, 1);
                break;
            default:
                break;
        }
    }

    public static LightMapPatrolFragment newInstance() {
        return new LightMapPatrolFragment();
    }

    private void getLightMapPatrolResult() {
        ByLog.d(TAG, "getLightMapPatrolResult");
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(getActivity(), "获取中");
        }

        Map<String, String> map = new HashMap<>();
        map.put("house_id", String.valueOf(BYSmartDeploy.gHouseId));

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/xunjian/house_statemap_result",
                new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getLightMapPatrolResult onSuccess");
                Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.LOAD_LIGHT_MAP_PATROL_RESULT_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getLightMapPatrolResult onFailure");
                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.LOAD_LIGHT_MAP_PATROL_RESULT_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }
        }, LoadHouseLightMapPatrolResultBean.class));
    }

    private void getLocalLinkPatrolResultFailed(Object responseObj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取设备巡检失败", responseObj);
    }

    private void getLocalLinkPatrolResultSuccess(Object responseObj) {
        ProgressUtil.dismissProgressDialog();
        try {
            LoadHouseLightMapPatrolResultBean response = (LoadHouseLightMapPatrolResultBean) responseObj;
            if (response.getData() == null || response.getData().getLinkage_xj_result() == null
                    || response.getData().getLinkage_xj_result().size() <= 0) {
                mLlItemTitle.setVisibility(View.GONE);
                mItemList.clear();
                mAdapter.setData(mItemList);
                mIvEmpty.setVisibility(View.VISIBLE);
                updateButtonUI(false);
            } else {
                mIvEmpty.setVisibility(View.GONE);
                mLlItemTitle.setVisibility(View.VISIBLE);
                mItemList = groupByRoom(response.getData().getLinkage_xj_result());
                mAdapter.setData(mItemList);
                if (response.getData().getLinakge_xj_status() == 2) {
                    updateButtonUI(true);
                } else {
                    updateButtonUI(false);
                }
            }

            if (mAction == PATROL_ACTION.SYNC) {
                if (TextUtils.isEmpty(mFailureRes)) {
                    MyToastUtils.showToast("同步成功");
                    postClickEvent(response.getData().getLinakge_xj_status(), "sync");
                } else {
                    MyToastUtils.showCustomToast(mFailureRes, 2, 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean>> groupByRoom(
            List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean> results) {
        Map<String, List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean>> roomGroups =
                new LinkedHashMap<>();

        if (results != null) {
            for (LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean result : results) {
                if (result == null) {
                    continue;
                }
                String groupKey = buildLightMapPatrolGroupKey(result);

                if (!roomGroups.containsKey(groupKey)) {
                    roomGroups.put(groupKey, new ArrayList<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean>());
                }
                roomGroups.get(groupKey).add(result);
            }
        }

        for (Map.Entry<String, List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean>> entry : roomGroups.entrySet()) {
            ByLog.d(TAG, "groupByRoom groupKey:" + entry.getKey() + ", size:" + entry.getValue().size());
        }

        List<String> groupKeys = new ArrayList<>(roomGroups.keySet());
        Collections.sort(groupKeys, LIGHT_MAP_PATROL_GROUP_KEY_COMPARATOR);

        List<List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean>> roomList = new ArrayList<>();
        for (String groupKey : groupKeys) {
            List<LoadHouseLightMapPatrolResultBean.DataBean.LinkageXjResultBean> list = roomGroups.get(groupKey);
            if (list != null) {
                roomList.add(list);
            }
        }

        return roomList;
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_light_map_patrol, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        mIsStop = false;

        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setNoMoreData(true);
        mRefreshLayout.setEnableNestedScroll(true);

        return rootView;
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
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mAdapter = new LightMapPatrolTotalAdapter();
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

    private void updateFirstView() {
        mFailureRes = "";
        mAction = PATROL_ACTION.INIT;
        baseHandler.sendEmptyMessage(handler_key.LOAD_LIGHT_MAP_PATROL_RESULT.ordinal());
    }

    private void updateButtonUI(boolean enable) {
        if (enable) {
            mBtnSend.setAlpha(1.0f);
            mBtnSend.setEnabled(true);
        } else {
            mBtnSend.setAlpha(0.2f);
            mBtnSend.setEnabled(false);
        }
    }

    private void doubleConfirmSync() {
        handleAlert("一键同步提醒", "【一键同步】会清除两端不一致数据，同步后待配网设备、待下发联动请前往app端完成。",
                "确定", "取消", new ByOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LIGHT_MAP_PATROL.ordinal());
                    }
                }, null);
    }

    private void syncHouseLightMapPatrol() {
        ByLog.d(TAG, "syncHouseLightMapPatrol");
        ProgressUtil.showProgressDialog(getActivity(), "同步中");
        mFailureRes = "";
        mAction = PATROL_ACTION.SYNC;

        Map<String, String> map = new HashMap<>();
        map.put("house_id", String.valueOf(BYSmartDeploy.gHouseId));

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/xunjian/housestatemapsync",
                new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncHouseLightMapPatrol onSuccess");
                baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LIGHT_MAP_PATROL_SUCCESS.ordinal());
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "syncHouseLightMapPatrol onFailure");
                if (reasonObj instanceof HttpStrResult) {
                    mFailureRes = ((HttpStrResult) reasonObj).getResult_message();
                } else {
                    mFailureRes = "一键更新失败";
                }
                baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_LIGHT_MAP_PATROL_FAIL.ordinal());
            }
        }, HttpStrResult.class));
    }

    private void postClickEvent(int type, Object object) {
        ByLog.d(TAG, "postClickEvent");
        ConfigFragmentEvent event = new ConfigFragmentEvent();
        event.eventType = type;
        event.data = object;
        event.pageTitle = "状态映射";
        EventBus.getDefault().post(event);
    }
}
