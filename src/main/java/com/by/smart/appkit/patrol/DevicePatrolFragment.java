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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Fragment.ConfigFragmentEvent;
import com.by.smart.appkit.Fragment.LazyLoadFragment;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LoadHouseDevicePatrolResultBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicePatrolFragment extends LazyLoadFragment {
    private static final String TAG = "DevicePatrolFragment";
    private static final String DEFAULT_ROOM_NAME = "空房间";
    private static final char DEVICE_PATROL_GROUP_SEP = '\u0001';

    private static final Comparator<String> DEVICE_PATROL_GROUP_KEY_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean aEmpty = DEFAULT_ROOM_NAME.equals(a);
            boolean bEmpty = DEFAULT_ROOM_NAME.equals(b);
            if (aEmpty != bEmpty) {
                return aEmpty ? 1 : -1;
            }
            if (aEmpty) {
                return 0;
            }
            int sepA = a.indexOf(DEVICE_PATROL_GROUP_SEP);
            int sepB = b.indexOf(DEVICE_PATROL_GROUP_SEP);
            String roomA = sepA >= 0 ? a.substring(0, sepA) : a;
            String roomB = sepB >= 0 ? b.substring(0, sepB) : b;
            int cmp = roomA.compareTo(roomB);
            if (cmp != 0) {
                return cmp;
            }
            int ga = sepA >= 0 ? parseIntSuffix(a, sepA) : 0;
            int gb = sepB >= 0 ? parseIntSuffix(b, sepB) : 0;
            return Integer.compare(ga, gb);
        }

        private int parseIntSuffix(String groupAwareKey, int sepIndex) {
            if (sepIndex < 0 || sepIndex + 1 >= groupAwareKey.length()) {
                return 0;
            }
            try {
                return Integer.parseInt(groupAwareKey.substring(sepIndex + 1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    };
    @BindView(R.id.rv_device_patrol_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_sync_patrol)
    Button mBtnSend;
    @BindView(R.id.patrol_refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.ll_patrol_content)
    LinearLayout mLlItemTitle;
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;
    @BindView(R.id.rl_sync_patrol)
    RelativeLayout mRlSync;
    private DevicePatrolTotalAdapter mAdapter;
    private List<List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean>> mItemList;
    private MyHandler baseHandler;
    private Unbinder unbinder;
    private String mFailureRes = "";
    private boolean mIsStop = false;
    private PATROL_ACTION mAction = PATROL_ACTION.INIT;

    public DevicePatrolFragment() {
        baseHandler = new MyHandler(this);
    }

    private static String buildDevicePatrolGroupKey(LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean bean) {
        String roomName = bean.getRoom_name();
        if (roomName == null || roomName.trim().isEmpty()) {
            return DEFAULT_ROOM_NAME;
        }
        return roomName.trim() + DEVICE_PATROL_GROUP_SEP + bean.getGateway_device_id();
    }

    private void doubleConfirmSync() {
        handleAlert("一键同步提醒", "【一键同步】会清除两端不一致数据，同步后待配网设备、待下发联动请前往app端完成。",
                "确定", "取消", new ByOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_DEVICE_PATROL.ordinal());
                    }
                }, null);
    }

    private void getDevicePatrolResult() {
        ByLog.d(TAG, "getDevicePatrolResult");
        //显示进度条
        if (!ProgressUtil.isShow()) {
            ByLog.d(TAG, "getDevicePatrolResult ProgressUtil.isShow():" + ProgressUtil.isShow());
            ProgressUtil.showProgressDialog(getActivity(), "获取中");
        }

        Map<String, Object> params = new HashMap<>();
        params.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.iot.example/smartservice/mobile/xunjian/house_device_result", new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getDevicePatrolResult onFailure");
                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = handler_key.LOAD_DEVICE_PATROL_RESULT_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getDevicePatrolResult onSuccess");
                        Message message = new Message();
                        message.obj = responseObj;
                        message.what = handler_key.LOAD_DEVICE_PATROL_RESULT_SUCCESS.ordinal();
                        baseHandler.sendMessage(message);
                    }
                }, LoadHouseDevicePatrolResultBean.class));
    }

    private void getDevicePatrolResultFailed(Object object) {
        // 关闭进度条
        ProgressUtil.dismissProgressDialog();

        // 获取巡检结果失败

        String errorMessage = "获取设备巡检失败";
        handleFailureEvent(errorMessage, object);
    }

    private void getDevicePatrolResultSuccess(Object object) {
        // 关闭进度条
        ProgressUtil.dismissProgressDialog();

        // 获取巡检结果成功
        try {
            LoadHouseDevicePatrolResultBean deviceResult = (LoadHouseDevicePatrolResultBean) object;
            if (deviceResult.getData() != null && deviceResult.getData().getDevice_xj_result() != null && deviceResult.getData().getDevice_xj_result().size() > 0) {
                // 隐藏空提示，显示列表标题
                mIvEmpty.setVisibility(View.GONE);
                mLlItemTitle.setVisibility(View.VISIBLE);

                mItemList = groupByRoom(deviceResult.getData().getDevice_xj_result());
                ByLog.d(TAG, "mItemList size:" + mItemList.size());
                mAdapter.setData(mItemList);

                //根据xj_status更新同步按钮状态
                if (deviceResult.getData().getXj_status() == 2) {
                    updateButtonUI(true);
                } else {
                    updateButtonUI(false);
                }
            } else {
                //显示空提示
                mLlItemTitle.setVisibility(View.GONE);
                mItemList.clear();
                mAdapter.setData(mItemList);
                mIvEmpty.setVisibility(View.VISIBLE);

                //禁用同步按钮
                updateButtonUI(false);
            }

            //判断同步成功失败
            if (mAction == PATROL_ACTION.SYNC) {
                if (TextUtils.isEmpty(mFailureRes)) {
                    MyToastUtils.showToast("同步成功");
                    // 更新事件
                    postClickEvent(deviceResult.getData().getXj_status(), "sync");
                } else {
                    MyToastUtils.showCustomToast(mFailureRes, 2, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean>> groupByRoom(
            List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean> deviceList) {
        Map<String, List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean>> map = new LinkedHashMap<>();
        if (deviceList != null) {
            for (LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean bean : deviceList) {
                if (bean == null) {
                    continue;
                }
                String key = buildDevicePatrolGroupKey(bean);
                if (!map.containsKey(key)) {
                    map.put(key, new ArrayList<>());
                }
                map.get(key).add(bean);
            }
        }
        // 打印各分组大小
        for (Map.Entry<String, List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean>> ent : map.entrySet()) {
            ByLog.d(TAG, "groupByRoom groupKey:" + ent.getKey() + ", size:" + ent.getValue().size());
        }
        List<String> sortedKeys = new ArrayList<>(map.keySet());
        Collections.sort(sortedKeys, DEVICE_PATROL_GROUP_KEY_COMPARATOR);
        List<List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean>> result = new ArrayList<>();
        for (String room : sortedKeys) {
            List<LoadHouseDevicePatrolResultBean.DataBean.DeviceXjResultBean> part = map.get(room);
            if (part != null) {
                result.add(part);
            }
        }
        return result;
    }

    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                mFailureRes = "";
                mAction = PATROL_ACTION.INIT;
                baseHandler.sendEmptyMessage(handler_key.LOAD_DEVICE_PATROL_RESULT.ordinal());

                refreshLayout.finishRefresh(1000);
                refreshLayout.setNoMoreData(true);//将不会再次触发加载更多事件
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doubleConfirmSync();
            }
        });
    }

    public static DevicePatrolFragment newInstance() {
        DevicePatrolFragment fragment = new DevicePatrolFragment();
        return fragment;
    }

    private void onHandleMessage(Message msg) {
        // stop handling messages once the view is destroyed.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        if (mIsStop)
            return;

        switch (key) {
            case LOAD_DEVICE_PATROL_RESULT:
                getDevicePatrolResult();
                break;
            case LOAD_DEVICE_PATROL_RESULT_SUCCESS:
                getDevicePatrolResultSuccess(msg.obj);
                break;
            case LOAD_DEVICE_PATROL_RESULT_FAIL:
                getDevicePatrolResultFailed(msg.obj);
                break;
            case SYNC_HOUSE_DEVICE_PATROL:
                syncHouseDevicePatrol();
                break;
            case SYNC_HOUSE_DEVICE_PATROL_SUCCESS:
                getDevicePatrolResult();
                break;
            case SYNC_HOUSE_DEVICE_PATROL_FAIL:
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showCustomToast(mFailureRes, 2, 1);
                break;
            default:
                break;
        }
    }

    /** 发送带 pageTitle 的配置事件 */
    private void postClickEvent(int type, Object data){
        ByLog.d(TAG, "postClickEvent");
        ConfigFragmentEvent event = new ConfigFragmentEvent();
        event.eventType = type;
        event.data = data;
        event.pageTitle = "设备";
        EventBus.getDefault().post(event);
    }

    private void syncHouseDevicePatrol() {
        ByLog.d(TAG, "syncHouseDevicePatrol");
        //显示进度条
        ProgressUtil.showProgressDialog(getActivity(), "同步中");

        mFailureRes = "";
        mAction = PATROL_ACTION.SYNC;
        Map<String, Object> params = new HashMap<>();
        params.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.iot.example/smartservice/mobile/xunjian/housedevicesync", new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {

                    @Override
                    public void onFailure(Object reason) {
                        ByLog.w(TAG, "syncHouseDevicePatrol onFailure");
                        if (reason instanceof HttpStrResult) {
                            HttpStrResult failRet = (HttpStrResult) reason;
                            mFailureRes = failRet.getResult_message();
                        } else {
                            mFailureRes = "一键更新失败";
                        }

                        baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_DEVICE_PATROL_FAIL.ordinal());
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "syncHouseDevicePatrol onSuccess");

                        baseHandler.sendEmptyMessage(handler_key.SYNC_HOUSE_DEVICE_PATROL_SUCCESS.ordinal());
                    }
                }, HttpStrResult.class));
    }

    private void updateButtonUI(boolean canOperate) {
        if (canOperate) {
            mBtnSend.setAlpha(1f);
            mBtnSend.setEnabled(true);
        } else {
            mBtnSend.setAlpha(0.2f);
            mBtnSend.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ByLog.d(TAG, "onCreateView");
        mIsStop = false;
        View view = inflater.inflate(R.layout.fragment_device_patrol, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        mRefreshLayout.setEnableAutoLoadMore(false); //是否启用自动加载功能（默认true）
        mRefreshLayout.setEnableLoadMore(false); //是否启用加载功能
        mRefreshLayout.setNoMoreData(true);
        mRefreshLayout.setEnableNestedScroll(true); //启用嵌套滚动

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ByLog.d(TAG, "onDestroyView");
        //关闭进度条
        ProgressUtil.dismissProgressDialog();

        baseHandler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        mIsStop = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ConfigFragmentEvent ev) {
        ByLog.d(TAG, "onMessage TODO, can get event from host activity");
        //事件类型为11时停止处理消息
        if (ev.eventType == 11) {
            mIsStop = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ByLog.d(TAG, "onStart");
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        ByLog.d(TAG, "onStop");
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void requestData() {
        ByLog.d(TAG, "requestData");
        mItemList = new ArrayList<>();
        mAdapter = new DevicePatrolTotalAdapter();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        initEvent();

        // 创建完成消息
        postClickEvent(0, "createFinish");
    }

    @Override
    public void sendRefreshRequest() {
        ByLog.d(TAG, "sendRefreshRequest");
        if (mAdapter == null) {
            return;
        }

        mFailureRes = "";
        mAction = PATROL_ACTION.INIT;
        baseHandler.sendEmptyMessage(handler_key.LOAD_DEVICE_PATROL_RESULT.ordinal());

        mRlSync.setVisibility(View.VISIBLE);
        mRefreshLayout.setVisibility(View.VISIBLE);
    }

    private enum handler_key {
        LOAD_DEVICE_PATROL_RESULT,
        LOAD_DEVICE_PATROL_RESULT_SUCCESS,
        LOAD_DEVICE_PATROL_RESULT_FAIL,
        SYNC_HOUSE_DEVICE_PATROL,
        SYNC_HOUSE_DEVICE_PATROL_SUCCESS,
        SYNC_HOUSE_DEVICE_PATROL_FAIL,
        MAX
    }

    private enum PATROL_ACTION {
        INIT, SYNC
    }

    private static class MyHandler extends Handler {
        private WeakReference<DevicePatrolFragment> mFragment;

        public MyHandler(DevicePatrolFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DevicePatrolFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            fragment.onHandleMessage(msg);
        }
    }
}
