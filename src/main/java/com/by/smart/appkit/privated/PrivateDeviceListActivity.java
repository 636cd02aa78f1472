/*
 * Shows a house's privately deployed devices as one tab per room and lets the user start replacing
 * a device through its gateway. Each resume or pull-to-refresh runs a chain of requests: the house
 * device types rebuild the shared BYSmartDeploy.gHDTLMap and the tabs, then match records and two
 * MiIot device lists update those beans, then changed names are pushed back and the room fragments
 * are told to refresh through EventBus. Every network and BLE callback posts a Message whose what
 * is a handler_key ordinal, so each step runs in onHandleMessage. A click event from a fragment
 * checks the device's gateway, binds the BLE service if needed, scans for the gateway and opens
 * ScanBleActivity once the reported version passes.
 */
package com.by.smart.appkit.privated;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Fragment.PrivateDeviceListFragment;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.PrivateDeviceListEvent;
import com.by.smart.appkit.Interface.PrivateDeviceListFragmentEvent;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.ScanBleActivity;
import com.by.smart.appkit.bean.DeleteDataBean;
import com.by.smart.appkit.bean.DeviceModel;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MatchDeviceBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.MiiotDeviceBean;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.PrivateGatewayBleImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import event.FailureEvent;

import org.greenrobot.eventbus.ThreadMode;

import network.NetworkException;

public class PrivateDeviceListActivity extends ByBleBaseActivity {
    private static final String TAG = "PrivateDeviceListActivity";

    /**
     * Bean delivered by the last click or long-click event; handleFirstAction and the delayed
     * launch in handleGatewayVersionResult read it later, so it must be set before the confirm
     * dialog's action runs.
     */
    private LocalHouseDeviceTypeBean currentHDTLBean;
    /**
     * Taken from the "door_name" extra and used only to build the action bar title.
     */
    private String door_id = "";
    /**
     * Read from preferences with a default of 0 and sent with every request.
     */
    private int project_id;
    private boolean mIsFirst = true;

    /**
     * MiIot devices returned by the server that have no local bean with the same real id, keyed by
     * that id; cleared on every match sync and filled by both MiIot handlers.
     */
    private HashMap<String, DeleteDataBean> mDeleteMap;
    /**
     * Match records keyed by house type device id, rebuilt on every match sync;
     * summaryDeviceStatus compares their device names with the local ones.
     */
    private Map<String, MatchDeviceBean.DataBean> matchDeviceMap;
    /**
     * Distinct non-empty room names in first-seen order, rebuilt from each device type response.
     */
    private List<String> mTitles;

    /**
     * Created by the first updateView and reused afterwards; syncDeviceListView reads page titles
     * from it, so it is null until the first list arrives.
     */
    private PrivatePagerAdapter mAdapter;

    @BindView(R.id.tl_Layout)
    SlidingTabLayout mTabLayout;

    @BindView(R.id.vp_area)
    ViewPager mVp;

    @BindView(R.id.srl_refreshLayout)
    RefreshLayout mRefreshLayout;


    /**
     * Message codes for baseHandler: senders put ordinal() in what and onHandleMessage maps it
     * back with values(), so both sides stay consistent after reordering, but a what outside the
     * enum's range would throw ArrayIndexOutOfBoundsException.
     */
    private enum handler_key{
        CHECK_PERMISSION,
        LOAD_DEVICE_LIST,
        LOAD_DEVICE_SUCCESS,
        LOAD_DEVICE_FAIL,
        LOAD_MATCH_DEVICE,
        SYNC_MATCH_SUCCESS,
        SYNC_MATCH_FAILED,
        LOAD_MIOT_DEVICE,
        MIOT_DEVICE_SUCCESS,
        MIOT_DEVICE_FAIL,
        LOAD_MIOT_ALL_DEVICE,
        MIOT_DEVICE_ALL_SUCCESS,
        MIOT_DEVICE_ALL_FAIL,
        DEVICE_STATUS,
        GATEWAY_VERSION_RESULT,

        MAX
    }

    /**
     * Runs on CHECK_PERMISSION when a replacement is confirmed while no service is bound. Denial
     * closes the activity; a grant binds ByService with BIND_AUTO_CREATE through the base class's
     * conn.
     */
    private void checkPermission(){
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionDenied() {
                finish();
            }

            @Override
            public void onBlePermissionGranted() {
                Intent serviceIntent = new Intent(PrivateDeviceListActivity.this, ByService.class);
                bindService(serviceIntent, conn, BIND_AUTO_CREATE);
            }
        });
    }

    /**
     * Overrides the base activity's hook to configure the bound service with the private gateway
     * BLE implementation and the given service string, then installs the status callback;
     * mByService must be non-null here.
     */
    @Override
    public void initService() {
        mByService.initBleConfiguration(PrivateGatewayBleImp.class, "af00");
        setServiceCallback();
    }

    /**
     * Both callbacks forward their int through baseHandler instead of acting directly, so dialogs
     * and progress changes happen in onHandleMessage.
     */
    private void setServiceCallback() {
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onCommandResponse(String cmd, int resCode, String reason) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmd + ", resCode:" + resCode
                        + ",reason:" + reason);
                // Only the "version" command is forwarded; its resCode is the value that
                // handleGatewayVersionResult compares against 83.
                if (cmd.equals("version")) {
                    Message msg = new Message();
                    msg.obj = resCode;
                    msg.what = handler_key.GATEWAY_VERSION_RESULT.ordinal();
                    baseHandler.sendMessage(msg);
                }
            }

            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                // Status 1 releases the service's BLE resources at once and delivers the status
                // 1.5 s later; any other status is delivered immediately. A delayed message still
                // pending when onPause clears the handler is dropped.
                if (deviceStatus == 1) {
                    mByService.releaseBleResource();
                }

                Message msg = new Message();
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                if (deviceStatus == 1) {
                    baseHandler.sendMessageDelayed(msg, 1500L);
                } else {
                    baseHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Views must be bound before initView and initEvent touch the refresh layout; loading itself
     * starts from onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_device_list);
        ButterKnife.bind(this);
        initData();
        initView();
        initEvent();
    }

    /**
     * Resets per-screen state, registers for EventBus (paired with the unregister in onDestroy)
     * and resolves the project, house and room identifiers used by every request.
     */
    private void initData(){
        mTitles = new ArrayList<>();
        //注册EventBus
        EventBus.getDefault().register(this);
        // gHDTLMap is a static map shared through BYSmartDeploy; clearing it keeps beans from
        // another house out until the first load completes.
        BYSmartDeploy.gHDTLMap.clear();
        mDeleteMap = new HashMap<>();
        project_id = spf.getInt("ProjectId", 0);
        try {
            // A missing extra gives null, which string concatenation turns into "null" in the
            // title; the catch covers exceptions from the intent and action bar setup.
            door_id = getIntent().getStringExtra("door_name");
            setActionBar(true, true, door_id + "房间私有化设备");
            // A house id of 0 counts as unset and is replaced from preferences, which also default
            // to 0.
            if (BYSmartDeploy.gHouseId == 0) {
                BYSmartDeploy.gHouseId = spf.getInt("HouseId", 0);
                ByLog.e(TAG, "onCreate BYSmartDeploy.gHouseId:" + BYSmartDeploy.gHouseId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the refresh layout so load-more is allowed but never triggered automatically and
     * nested scrolling reaches it.
     */
    private void initView(){
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.setEnableNestedScroll(true);
    }

    private void initEvent(){
        // A pull triggers the same LOAD_DEVICE_LIST path as onResume; the spinner finishes after
        // 1000 ms whether or not the requests are done, and no-more-data is set afterwards.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                baseHandler.sendEmptyMessage(handler_key.LOAD_DEVICE_LIST.ordinal());
                refreshLayout.finishRefresh(1000, true, Boolean.TRUE);
                refreshLayout.setNoMoreData(true);
            }
        });
    }

    /**
     * Posts project_id and the house id as JSON; the response is parsed into DeviceModel and
     * delivered as LOAD_DEVICE_SUCCESS, or the raw failure object as LOAD_DEVICE_FAIL.
     */
    public void getDeviceList(){
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        ByLog.e(TAG, "getDeviceList BYSmartDeploy.gHouseId:" + BYSmartDeploy.gHouseId);
        params.put("id", BYSmartDeploy.gHouseId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/house/listhousedevicetypes", new Gson().toJson(params)),
        new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object failureMessage) {
                ByLog.w(TAG, "getDeviceList onFailure");
                Message msg = new Message();
                msg.obj = failureMessage;
                msg.what = handler_key.LOAD_DEVICE_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getDeviceList onSuccess");

                DeviceModel deviceModel = (DeviceModel) responseObj;
                Message msg = new Message();
                msg.obj = deviceModel;
                msg.what = handler_key.LOAD_DEVICE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, DeviceModel.class));
    }

    /**
     * Rebuilds the shared map and the room titles from the response, regroups the beans per room
     * for the pager, then starts the match request. Any exception, including a null data section,
     * shows a toast and closes the activity.
     */
    private void handleDeviceListData(Object responseObj) {

        try {
            DeviceModel deviceListBean = (DeviceModel) responseObj;
            List<DeviceModel.DataBean.HouseDeviceTypeListBean> listBeans = deviceListBean.getData()
                    .getHouse_device_type_list();
            // A null or empty type list closes the activity, so nothing after this point runs for
            // it.
            if (listBeans == null || listBeans.size() < 1) {
                MyToastUtils.showToast("此房间未配置户型！");
                finish();
                return;
            }

            // Cleared because the response replaces every bean; ids missing from the new list must
            // not survive a refresh.
            BYSmartDeploy.gHDTLMap.clear();
            if (mTitles.size() > 0) {
                mTitles.clear();
            }

            //刷新房间名标签
            for (DeviceModel.DataBean.HouseDeviceTypeListBean typeList : listBeans) {
                //更新标签内容
                String labelName = typeList.getRoom_name();
                // isNewRoomName keeps titles unique, so three types in room "A" yield one "A" tab;
                // null or empty room names get no tab but their beans still enter the map.
                if (null != labelName && !TextUtils.isEmpty(labelName) && isNewRoomName(labelName))
                    mTitles.add(labelName);
                //更新数据
                updateLocalDeviceModelByTypeList(typeList);
            }

            //old DeviceModel -> Map
            Map<String, ArrayList<LocalHouseDeviceTypeBean>> groupDeviceData = new HashMap<>();
            // For each room, scans the whole map, keeps beans whose room name matches and sorts
            // them with the bean's own compareTo. Example: two types in room A and one in room B
            // give A with two beans and B with one. groupDeviceData is a HashMap, so the pager's
            // tab order follows its iteration order, not mTitles.
            for (String roomName : mTitles) {
                //按有序ID存放一个房间的数据
                ArrayList<LocalHouseDeviceTypeBean> oneItemList = new ArrayList<>();
                Iterator i = BYSmartDeploy.gHDTLMap.entrySet().iterator();
                Map.Entry<String, LocalHouseDeviceTypeBean> entry;
                while (i.hasNext()) {
                    entry = (Map.Entry<String, LocalHouseDeviceTypeBean>) i.next();
                    if (roomName.equals(entry.getValue().getRoom_name()))
                        oneItemList.add(entry.getValue());
                }
                //有序
                Collections.sort(oneItemList);
                groupDeviceData.put(roomName, oneItemList);
                ByLog.e(TAG, "handleDeviceListData oneItemList size:" + oneItemList.size());
            }

            //刷新UI
            updateView(groupDeviceData);
            if (mIsFirst) {
                mIsFirst = false;
            }

            // The match request starts only when at least one bean exists; it drives the rest of
            // the loading chain.
            if (BYSmartDeploy.gHDTLMap.size() > 0) {
                getMatchDeviceList();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showToast("户型数据错误！");
            finish();
        }
    }

    /**
     * Closes the progress dialog opened by LOAD_DEVICE_LIST before handing the failure to the
     * two-argument handleFailureEvent.
     */
    private void getDeviceListFailed(Object failure) {
        ByLog.d(TAG, "getDeviceListFailed");
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取户型失败", failure);
    }

    /**
     * EventBus subscriber for FailureEvent on the main thread; it only logs. The two-argument
     * handleFailureEvent calls in this class go to a different overload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFailureEvent(FailureEvent event) {
        ByLog.d(TAG, "handleFailureEvent event");
    }

    //更新或新建数据
    private void updateLocalDeviceModelByTypeList(DeviceModel.DataBean.HouseDeviceTypeListBean typeList) {

        // A new bean is built for every type on each response, so match and MiIot data from
        // earlier syncs are not carried over; a repeated housetypedevice_id keeps the last bean.
        LocalHouseDeviceTypeBean localType = new LocalHouseDeviceTypeBean(typeList);
        BYSmartDeploy.gHDTLMap.put(typeList.getHousetypedevice_id(), localType);
    }

    /**
     * Returns false only when name equals an existing title exactly, comparing case-sensitively;
     * with no titles yet every name is new.
     */
    private boolean isNewRoomName(String name) {
        if (mTitles.size() > 0) {
            for (String title : mTitles) {
                if (title.equals(name)) return false;
            }
        }
        return true;
    }

    /**
     * The first call creates the adapter and wires pager, tabs and page listener; later calls
     * rebuild the adapter's fragments in place so the listener and tab binding stay attached.
     */
    private void updateView(Map<String, ArrayList<LocalHouseDeviceTypeBean>> groupDeviceList) {
        if (mAdapter == null) {
            mAdapter = new PrivatePagerAdapter(getSupportFragmentManager(), groupDeviceList);
            mVp.setAdapter(mAdapter);

            // A limit equal to the room count keeps every room's fragment created instead of only
            // the neighbours of the current page.
            mVp.setOffscreenPageLimit(groupDeviceList.size());
            mVp.setCurrentItem(0);
            mTabLayout.setViewPager(mVp);
            mVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Finds the fragment by the tag recorded in instantiateItem; a refresh event
                    // is posted only once that page has been instantiated.
                    Fragment fragment = mAdapter.getFragmentByPosition(position);
                    if (fragment != null) {
                        ByLog.d(TAG, "onPageSelected notifyFragmentByPosition position=" + position);
                        syncDeviceListView();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            // Stops the pager from saving and restoring its own state along with its parent, so
            // pages after recreation come only from freshly loaded data.
            mVp.setSaveFromParentEnabled(false);
        } else {
            try {
                ByLog.e(TAG, "updateView to update");
                // update replaces every fragment; the tab layout is notified separately so its
                // labels follow the new pages.
                mAdapter.update(groupDeviceList);
                mAdapter.notifyDataSetChanged();
                mTabLayout.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the subscriber registered in initData and closes any progress dialog still
     * showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ByLog.d(TAG, "onDestroy");
        //注销
        EventBus.getDefault().unregister(this);
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
    }

    /**
     * Runs each step on the handler's thread. The loading chain is LOAD_DEVICE_LIST,
     * LOAD_DEVICE_SUCCESS, SYNC_MATCH_SUCCESS, MIOT_DEVICE_SUCCESS or MIOT_DEVICE_FAIL, then
     * MIOT_DEVICE_ALL_SUCCESS or MIOT_DEVICE_ALL_FAIL, each request started by the step before it.
     */
    @Override
    public void onHandleMessage(@NonNull Message msg) {
        handler_key handlerKey = handler_key.values()[msg.what];
        switch (handlerKey){
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case LOAD_DEVICE_LIST:
                ProgressUtil.showProgressDialog(this, "加载中...");
                getDeviceList();
                break;
            case LOAD_DEVICE_SUCCESS:
                handleDeviceListData(msg.obj);
                break;
            case LOAD_DEVICE_FAIL:
                getDeviceListFailed(msg.obj);
                break;
            // Progress is shown only when isShow reports none, so a dialog already up from the
            // chain is reused.
            case LOAD_MATCH_DEVICE:
                if (!ProgressUtil.isShow()) {
                    ProgressUtil.showProgressDialog(this, "加载中...");
                }
                getMatchDeviceList();
                break;
            // Match data is applied to the beans before the first MiIot request starts.
            case SYNC_MATCH_SUCCESS:
                matchDeviceListResponse(msg.obj);
                getMiiotDeviceList();
                break;
            case SYNC_MATCH_FAILED:
                handleFailureEvent("获取房间设备失败", msg.obj);
                break;
            case LOAD_MIOT_DEVICE:
                getMiiotDeviceList();
                break;
            case MIOT_DEVICE_SUCCESS:
                handleMiIotDeviceListData(msg.obj);
                getNewMiiotDeviceList();
                break;
            // A failed first MiIot list still continues to the all-devices request.
            case MIOT_DEVICE_FAIL:
                getNewMiiotDeviceList();
                break;
            // Either outcome of the all-devices request ends the chain: names are checked,
            // fragments refreshed and progress dismissed.
            case MIOT_DEVICE_ALL_SUCCESS:
                handleNewMiIotDeviceListData(msg.obj);
                summaryDeviceStatus();
                ProgressUtil.dismissProgressDialog();
                break;
            case MIOT_DEVICE_ALL_FAIL:
                summaryDeviceStatus();
                ProgressUtil.dismissProgressDialog();
                break;
            // msg.obj holds an autoboxed Integer here and in GATEWAY_VERSION_RESULT, unboxed by
            // the cast.
            case DEVICE_STATUS: {
                handleBleDeviceStatus((int) msg.obj);
                break;
            }
            case GATEWAY_VERSION_RESULT: {
                handleGatewayVersionResult((int) msg.obj);
                break;
            }
        }
    }

    /**
     * Failure dismisses progress before posting SYNC_MATCH_FAILED, so on that path the MiIot
     * requests, rename checks and fragment refresh are skipped.
     */
    private void getMatchDeviceList() {
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/getmatchdevicelist",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.w(TAG, "getMatchDeviceList onFailure");
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.obj = obj;
                msg.what = handler_key.SYNC_MATCH_FAILED.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "getMatchDeviceList onSuccess");
                Message msg = new Message();
                msg.obj = obj;
                msg.what = handler_key.SYNC_MATCH_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, MatchDeviceBean.class));
    }

    /**
     * Applies the server's match records onto the local beans by house type device id and resets
     * beans without one; it also starts a fresh pending-delete set for the MiIot handlers that
     * follow.
     */
    private void matchDeviceListResponse(Object responseObj) {
        ByLog.d(TAG, "matchDeviceListResponse");
        List<MatchDeviceBean.DataBean> dataBean = ((MatchDeviceBean) responseObj).getData();
        // Both maps are rebuilt per sync, so their contents reflect only the current loading
        // chain.
        if (matchDeviceMap == null) matchDeviceMap = new HashMap<>();
        else matchDeviceMap.clear();
        if (mDeleteMap == null) mDeleteMap = new HashMap<>();
        else mDeleteMap.clear();
        //每次同步都重新创建
        if (dataBean != null && dataBean.size() > 0) {
            for (MatchDeviceBean.DataBean device : dataBean) {
                matchDeviceMap.put(device.getHouse_type_device_id(), device);
            }
            Iterator i = BYSmartDeploy.gHDTLMap.entrySet().iterator();
            Map.Entry<String, LocalHouseDeviceTypeBean> entry;
            while (i.hasNext()) {
                entry = (Map.Entry<String, LocalHouseDeviceTypeBean>) i.next();
                LocalHouseDeviceTypeBean data = entry.getValue();
                //同步匹配的数据
                String oneKey = entry.getKey();    //TypeDeviceId
                // put with an existing key replaces the value without a structural change, so the
                // HashMap iterator does not throw ConcurrentModificationException.
                if (matchDeviceMap.containsKey(oneKey)) {
                    data.updateByMatch(matchDeviceMap.get(oneKey));
                    BYSmartDeploy.gHDTLMap.put(oneKey, data);
                } else {
                    // Beans without a match are reset, which undoes match data applied by an
                    // earlier sync.
                    resetLocalDeviceType(data);
                }
            }
        } else {
            //清除所有关联
            ByLog.d(TAG, "matchDeviceListResponse localData status clear all");
            // No match records at all: every bean is reset.
            Iterator i = BYSmartDeploy.gHDTLMap.entrySet().iterator();
            Map.Entry<String, LocalHouseDeviceTypeBean> entry;
            while (i.hasNext()) {
                entry = (Map.Entry<String, LocalHouseDeviceTypeBean>) i.next();
                LocalHouseDeviceTypeBean data = entry.getValue();
                resetLocalDeviceType(data);
            }
        }
    }

    /**
     * Re-puts the bean under its own housetypedevice_id; callers iterate gHDTLMap, so that id has
     * to equal the entry's key for the put to replace rather than add a key mid-iteration.
     */
    private void resetLocalDeviceType(LocalHouseDeviceTypeBean typeBean) {
        typeBean.reset();
        BYSmartDeploy.gHDTLMap.put(typeBean.getHousetypedevice_id(), typeBean);
    }

    ///------------------------MiIot 设备-----begin--------------------------------------
    private void getMiiotDeviceList() {
        // Sends the control unit id from BYSmartDeploy alongside project and house; a failure
        // posts only the code, with no payload.
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("control_unit", BYSmartDeploy.gControlUnitId);
        params.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/gethousemiiotdevices",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.w(TAG, "getMiiotDeviceList onFailure");
                baseHandler.sendEmptyMessage(handler_key.MIOT_DEVICE_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "getMiiotDeviceList onSuccess");
                Message msg = new Message();
                msg.obj = obj;
                msg.what = handler_key.MIOT_DEVICE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, MiiotDeviceBean.class));
    }

    /**
     * Same request body as getMiiotDeviceList against the all-devices endpoint, parsed into
     * MiiotDeviceAllBean; it is the last request of the loading chain.
     */
    private void getNewMiiotDeviceList() {
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("control_unit", BYSmartDeploy.gControlUnitId);
        params.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/gethousemiiotdevices/all",
            new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.w(TAG, "getNewMiiotDeviceList onFailure ");
                // Sorts the failure object by type: transport exceptions count as network errors,
                // a server result shows its message or a default toast, and any other object shows
                // nothing.
                boolean bNetworkException = false;
                if (obj instanceof OkHttpException) {
                    bNetworkException = true;
                } else if (obj instanceof NetworkException) {
                    bNetworkException = true;
                } else if (obj instanceof HttpStrResult) {
                    String message = ((HttpStrResult) obj).getResult_message();
                    if (message == null || message.isEmpty())
                        MyToastUtils.showToast("MI IOT设备获取失败");
                    else
                        MyToastUtils.showToast(message);
                }

                // A network error ends the chain here: progress is dismissed and no message is
                // sent, so summaryDeviceStatus and the final fragment refresh do not run. Every
                // other failure continues to MIOT_DEVICE_ALL_FAIL.
                if (bNetworkException) {
                    MyToastUtils.showToast("网络连接异常，请检查网络连接！");
                    ProgressUtil.dismissProgressDialog();
                } else baseHandler.sendEmptyMessage(handler_key.MIOT_DEVICE_ALL_FAIL.ordinal());
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "getNewMiiotDeviceList onSuccess");
                Message msg = new Message();
                msg.obj = obj;
                msg.what = handler_key.MIOT_DEVICE_ALL_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, MiiotDeviceAllBean.class));
    }

    /**
     * Matches each device's did against the beans' real ids, updates the first bean found and
     * keeps the pending-delete set in step. Example: beans with real ids "101" and "102" and dids
     * "101" and "205" update the "101" bean and drop "101" from mDeleteMap, while "205" is added
     * to it.
     */
    private void handleNewMiIotDeviceListData(Object responseObj) {
        try {
            MiiotDeviceAllBean dataBean = (MiiotDeviceAllBean) responseObj;
            List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list =
                    dataBean.getData().getMiiot_device_list();
            if (list == null || list.size() <= 0) {
                return;
            }
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean listBean : list) {
                String did = listBean.getDid();
                boolean bExist = false;
                Iterator i = BYSmartDeploy.gHDTLMap.entrySet().iterator();
                Map.Entry<String, LocalHouseDeviceTypeBean> entry;
                while (i.hasNext()) {
                    entry = (Map.Entry<String, LocalHouseDeviceTypeBean>) i.next();
                    LocalHouseDeviceTypeBean oneItem = entry.getValue();
                    String oneKey = entry.getValue().getReal_id();
                    // Beans without a real id are skipped, so an empty or null did never matches
                    // any bean.
                    if (TextUtils.isEmpty(oneKey)) continue;
                    if (oneKey.equals(did)) {
                        bExist = true;
                        oneItem.updateByMiAll(listBean);
                        BYSmartDeploy.gHDTLMap.put(entry.getKey(), oneItem);
                        // A device matched here leaves the pending set, where
                        // handleMiIotDeviceListData may have put it.
                        if (mDeleteMap.containsKey(did)) {
                            mDeleteMap.remove(did);
                        }
                        break;
                    }
                }
                // Unmatched dids are added only once; an entry already present from the first list
                // keeps its original DeleteDataBean.
                if (!bExist) {
                    if (!mDeleteMap.containsKey(did)) {
                        DeleteDataBean deleteData = new DeleteDataBean(listBean);
                        mDeleteMap.put(listBean.getDid(), deleteData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches each device's real_did against the beans' real ids and updates the first bean found;
     * parse errors or a null data section are swallowed, leaving the chain to continue.
     */
    private void handleMiIotDeviceListData(Object responseObj) {

        try {
            MiiotDeviceBean dataBean = (MiiotDeviceBean) responseObj;
            List<MiiotDeviceBean.DataBean.MiiotDeviceListBean> list =
                    dataBean.getData().getMiiot_device_list();
            if (list == null || list.size() <= 0) {
                ByLog.w(TAG, "handleMiIotDeviceListData data is null");
                return;
            }
            for (MiiotDeviceBean.DataBean.MiiotDeviceListBean listBean : list) {
                String miotRealDid = listBean.getReal_did();
                boolean isFound = false;
                for (HashMap.Entry<String, LocalHouseDeviceTypeBean> pair : BYSmartDeploy.gHDTLMap.entrySet()) {
                    LocalHouseDeviceTypeBean item = pair.getValue();
                    String oneRealDid = item.getReal_id();
                    if (TextUtils.isEmpty(oneRealDid)) continue;
                    if (oneRealDid.equals(miotRealDid)) {
                        isFound = true;
                        item.updateByMi(listBean);
                        BYSmartDeploy.gHDTLMap.put(pair.getKey(), item);
                        break;
                    }
                }
                // Unlike the all-devices handler, this put overwrites any entry already stored
                // under the same real_did.
                if (!isFound) {
                    // did 找不到，缓存起来后面看
                    ByLog.w(TAG, "handleMiIotDeviceListData miotRealDid:" + miotRealDid
                            + ", name:" + listBean.getName());
                    DeleteDataBean deleteData = new DeleteDataBean(listBean);
                    mDeleteMap.put(listBean.getReal_did(), deleteData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    ///------------------------MiIot 设备-----end----------------------------------------

    private void summaryDeviceStatus() {
        // Walks every bean and sends a rename for those with status 17 and networking method "7"
        // whose local name differs from the matched record, then refreshes the visible room.
        Iterator i = BYSmartDeploy.gHDTLMap.entrySet().iterator();
        Map.Entry<String, LocalHouseDeviceTypeBean> entry;
        while (i.hasNext()) {
            entry = (Map.Entry<String, LocalHouseDeviceTypeBean>) i.next();
            LocalHouseDeviceTypeBean data = entry.getValue();
            int deviceStatus = data.getDevice_status();
            //状态为17且组网方式为"7"的已匹配设备，名称变化时重命名
            if (deviceStatus == 17) {
                String networking = data.getNetworking_method();
                if (networking != null && networking.equals("7")) {
                    String origName = data.getDevice_name();
                    String typeId = data.getHousetypedevice_id();
                    // Example: a local name "Lamp" and a match record named "Lamp 2" send a rename
                    // carrying "Lamp"; a null or empty local name, a null record name or no record
                    // sends nothing.
                    if (matchDeviceMap != null && matchDeviceMap.containsKey(typeId)) {
                        String currName = matchDeviceMap.get(typeId).getDevice_name();
                        if (currName != null && origName != null
                                && !TextUtils.isEmpty(origName) && !currName.equals(origName)) {
                            renameDevice(data);
                        }
                    }
                }
            }
        }
        // Fragments are refreshed right after the loop; rename requests are not awaited and their
        // results are only logged.
        syncDeviceListView();
    }

    /**
     * Posts an event of type 3 tagged with the current page's title. Before the adapter exists
     * getPageTitle throws a NullPointerException that is caught here, so nothing is posted.
     */
    private void syncDeviceListView() {
        ByLog.d(TAG, "syncDeviceListView");
        try {
            PrivateDeviceListEvent event = new PrivateDeviceListEvent();
            event.eventType = 3;
            event.data = "update";
            event.pageTitle = mAdapter.getPageTitle(mVp.getCurrentItem()).toString();
            ByLog.d(TAG, "syncDeviceListView event.pageTitle:" + event.pageTitle);
            //发送消息
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the local device name with project, house, numeric device id and real id; success and
     * failure are only logged.
     */
    private void renameDevice(@NonNull LocalHouseDeviceTypeBean item) {
        ByLog.d(TAG, "renameDevice");
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("device_name", item.getDevice_name());
        // housedevice_id must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException before any request is built, and no caller up to onHandleMessage
        // catches it.
        params.put("id", Integer.parseInt(item.getHousedevice_id()));
        params.put("real_id", item.getReal_id());

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/rename_device", new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object obj) {
                        ByLog.w(TAG, "renameDevice onFailure");
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        ByLog.d(TAG, "renameDevice onSuccess");
                    }
                }));
    }

    /**
     * POSTING runs this on whichever thread posted the event, so the toasts and dialog in the
     * click path need the event posted from the main thread. Only types 4 and 5 are handled;
     * others are ignored.
     */
    @Subscribe(
            threadMode = ThreadMode.POSTING
    )
    public void onMessage(PrivateDeviceListFragmentEvent event) {
        ByLog.d(TAG, "onMessage event.eventType =" + event.eventType);
        int eventType = event.eventType;
        if (eventType == 4) {
            currentHDTLBean = (LocalHouseDeviceTypeBean) event.data;
            handleClickEvent();
        } else if (eventType == 5) {
            currentHDTLBean = (LocalHouseDeviceTypeBean) event.data;
            handleLongClickEvent();
        }
    }

    /**
     * Only networking method "8" supports replacement; getNetworking_method must be non-null here.
     * The gateway real id, gateway MAC and device MAC must all be found before the confirm dialog
     * appears, and each miss shows its own toast.
     */
    private void handleClickEvent() {
        String networkingMethod = currentHDTLBean.getNetworking_method();
        if (networkingMethod.equals("8")) {
            ByLog.d(TAG, "checkParentThenAction smartConfig:" + networkingMethod);
            // An explicit getParentId wins; otherwise parent_id is looked up in gHDTLMap and that
            // bean's real id is used.
            String parentRealID = null, parentId = currentHDTLBean.getParent_id();
            if (TextUtils.isEmpty(currentHDTLBean.getParentId())) {
                //使用ParentID向上查找关联的网关ID
                if (parentId != null && BYSmartDeploy.gHDTLMap.containsKey(parentId)) {
                    parentRealID = BYSmartDeploy.gHDTLMap.get(parentId).getReal_id();
                }
            } else {
                parentRealID = currentHDTLBean.getParentId();
            }

            if (parentRealID == null || TextUtils.isEmpty(parentRealID)) {
                MyToastUtils.showCustomToast("请确保相关联的网关已添加!",
                        3, 1);
                return;
            } else {
                //目标设备所连接的网关的MAC地址
                String oriGatewayMac = "";
                // The MAC lookup always goes through parent_id in gHDTLMap, even when getParentId
                // supplied the real id above, so a parent bean must exist either way.
                if (parentId != null && BYSmartDeploy.gHDTLMap.containsKey(parentId)) {
                    oriGatewayMac = BYSmartDeploy.gHDTLMap.get(parentId).getMac();
                }

                if (TextUtils.isEmpty(oriGatewayMac)) {
                    MyToastUtils.showCustomToast("未找到网关的MAC地址!", 3,
                            1);
                    return;
                }
            }

            if (TextUtils.isEmpty(currentHDTLBean.getMac())) {
                MyToastUtils.showCustomToast("未找到设备的MAC地址，不支持更换!",
                        3, 1);
                return;
            }
            showSearchGatewayConfirmPop();
        } else MyToastUtils.showCustomToast("此类型不支持设备更换！", 3,
                1);
    }

    private void handleLongClickEvent() {
        MyToastUtils.showToast("不支持此操作!");
    }

    /**
     * Asks the user to move near the gateway before scanning; only the positive button does
     * anything.
     */
    private void showSearchGatewayConfirmPop() {
        //显示确认框
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("请手机先靠近网关设备，校验网关版本是否支持")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // A null service means BLE is not bound yet, so permission and binding
                        // come first; otherwise the scan starts straight away.
                        if (mByService == null) {
                            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
                        } else {
                            handleFirstAction();
                        }
                    }
                })
                .show();
    }

    /**
     * Derives the gateway's real id as handleClickEvent does, converts it to hex and starts a
     * scan-only BLE search for it; outcomes return through the callbacks installed by
     * setServiceCallback.
     */
    @Override
    public void handleFirstAction() {
        ProgressUtil.showProgressDialog(this, "网关版本校验中...");
        boolean result = false;
        try {
            String parentRealDid;
            if (TextUtils.isEmpty(currentHDTLBean.getParentId())) {
                // parent_id must be present in gHDTLMap here; a missing entry throws
                // NullPointerException, caught below.
                parentRealDid = BYSmartDeploy.gHDTLMap.get(currentHDTLBean.getParent_id()).getReal_id();
            }else{
                parentRealDid = currentHDTLBean.getParentId();
            }

            ByLog.d(TAG, "handleFirstAction parentRealDid:" + parentRealDid);
            // Example: real id "4660" parses to 4660 and becomes "1234"; "255" becomes "ff" and
            // then "FF" after toUpperCase. A non-numeric id throws NumberFormatException and ends
            // in the error toast.
            int gwDidInt = Integer.parseInt(parentRealDid);
            ByLog.d(TAG, "handleFirstAction gwDidInt:" + gwDidInt);
            String gwDidHex = com.blankj.utilcode.util.ConvertUtils.int2HexString(gwDidInt).toUpperCase();
            ByLog.d(TAG, "handleFirstAction gwDidHex:" + gwDidHex);
            // Set only after lookup, parse and conversion succeed, and cleared if the scan calls
            // below throw. A failure dismisses progress and shows the error toast.
            result = true;
            PrivateGatewayBleImp gwBle = mByService.getDelegate(PrivateGatewayBleImp.class);
            gwBle.setOnlyScan(true);
            mByService.startBleScan("", gwDidHex);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        if (!result) {
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showCustomToast("查询网关数据异常！", 2, 1);
        }
    }

    private void handleBleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleBleDeviceStatus deviceStatus:" + deviceStatus);
        // Only NOT_FOUND_DEVICE opens the retry dialog; other statuses are just logged. Retry
        // reruns the gateway scan, and cancel releases BLE and unbinds.
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ProgressUtil.dismissProgressDialog();
            //显示确认框
            new MaterialDialog.Builder(this)
                    .title("网关验证失败")
                    .content("可能原因：\n" +
                            " 1.网关版本不支持： mini网关(0083版本以上)，请先完成网关升级。 \n" +
                            " 2.距离网关较远，请靠近网关后【重试】")
                    .positiveText("重试")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Progress is shown before rerunning the scan; handleFirstAction
                            // requires mByService to be non-null.
                            ProgressUtil.showProgressDialog(PrivateDeviceListActivity.this, "网关版本校验中...");
                            handleFirstAction();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ProgressUtil.dismissProgressDialog();
                            // Because releaseBleResource nulls mByService, the next confirmed
                            // replacement goes through CHECK_PERMISSION and binding again.
                            releaseBleResource();
                        }
                    }).build().show();
        }
    }

    /**
     * Releases BLE in every case, then either opens the scan screen after a delay or shows an
     * alert, depending on the version reported by the gateway.
     */
    private void handleGatewayVersionResult(int version) {
        ByLog.d(TAG, "handleGatewayVersionResult version:" + version);
        //获取网关结果后都需要释放蓝牙资源
        releaseBleResource();
        // Example: a reported 83 or more opens the scan screen after 1.5 s, while 82 shows the
        // alert. The delayed launch is dropped if onPause clears the handler first.
        if (version >= 83) {

            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressUtil.dismissProgressDialog();
                    // Same derivation as handleFirstAction, repeated because that value is not
                    // stored.
                    String parentRealDid;
                    if (TextUtils.isEmpty(currentHDTLBean.getParentId())) {
                        parentRealDid = BYSmartDeploy.gHDTLMap.get(currentHDTLBean.getParent_id()).getReal_id();
                    }else{
                        parentRealDid = currentHDTLBean.getParentId();
                    }
                    // The bean, the gateway real id and a privateChange flag of true are passed so
                    // the scan screen runs in replacement mode for this device.
                    Intent intent = new Intent(PrivateDeviceListActivity.this, ScanBleActivity.class);
                    intent.putExtra("HouseDeviceBean", currentHDTLBean);
                    intent.putExtra("parentRealDid", parentRealDid);
                    intent.putExtra("privateChange", true);
                    startActivity(intent);
                }
            }, 1500L);
        } else {
            ProgressUtil.dismissProgressDialog();
            noIDAlert(this, "网关版本验证失败，不支持更换设备");
        }
    }

    /**
     * Tears down the BLE session, unbinding only when the connection flag says it is bound, and
     * nulls the service so later actions rebind.
     */
    private void releaseBleResource() {
        ByLog.d(TAG, "releaseBleResource");
        if (mByService != null) {
            // The callback is cleared first so no further status or version messages are posted
            // after the release.
            mByService.setBleCallBack(null);
            mByService.releaseBleResource();
            // unbindService throws IllegalArgumentException for a connection that is not bound,
            // hence the flag check and its reset.
            if (mIsServiceConn) {
                ByLog.d(TAG, "releaseBleResource to unbindService");
                unbindService(conn);
                mIsServiceConn = false;
            }
            mByService = null;
        }
    }

    /**
     * Removes every pending message and runnable, including delayed status messages and the
     * delayed launch; network responses arriving later still post new messages.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ByLog.d(TAG, "onPause");
        baseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Each return to the foreground, including coming back from ScanBleActivity, reloads the whole
     * chain.
     */
    @Override
    protected void onResume() {
        super.onResume();
        baseHandler.sendEmptyMessage(handler_key.LOAD_DEVICE_LIST.ordinal());
    }

    /**
     * Pager adapter with one PrivateDeviceListFragment per room; titles and fragments live in
     * parallel lists filled in the same pass, so index i of one matches index i of the other.
     */
    private class PrivatePagerAdapter extends FragmentPagerAdapter {
        /**
         * Position to fragment tag, filled in instantiateItem and read by getFragmentByPosition.
         */
        protected SparseArray<String> tags = new SparseArray();

        private List<String> mTitleList;
        private List<PrivateDeviceListFragment> mInFragmentList;

        private FragmentManager mFragmentManager;
        /**
         * Replace-on-instantiate flags indexed by position modulo their length of two; a true flag
         * makes instantiateItem swap in the list's fragment once and clear the flag.
         */
        private boolean[] fragmentsUpdateFlag = {false,false};

        /**
         * Creates one fragment per map entry in the map's iteration order, alongside its title.
         */
        public PrivatePagerAdapter(@NonNull FragmentManager fm, Map<String, ArrayList<LocalHouseDeviceTypeBean>> data) {
            super(fm);
            this.mFragmentManager = fm;
            this.mTitleList = new ArrayList<>();
            this.mInFragmentList = new ArrayList<>();

            Iterator i = data.entrySet().iterator();
            Map.Entry<String, ArrayList<LocalHouseDeviceTypeBean>> entry;
            while (i.hasNext()) {
                entry = (Map.Entry<String, ArrayList<LocalHouseDeviceTypeBean>>) i.next();
                mTitleList.add(entry.getKey());
                mInFragmentList.add(PrivateDeviceListFragment.newInstance(entry.getKey(), entry.getValue()));
            }
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return mInFragmentList == null ? 0 : mInFragmentList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate
            // all pages instead of keeping the old fragments.
            return POSITION_NONE;
        }

        /**
         * Indexes mTitleList in the same order as the fragments, so titles stay matched to their
         * pages.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }

        @NonNull
        public Fragment getItem(int position) {
            // position is always below getCount here, so the modulo leaves it unchanged.
            Fragment fragment = mInFragmentList.get(position % mInFragmentList.size());
            ByLog.i("TAG", "getItem:position=" + position + ",fragment:" + fragment.getClass().getName() +
                    ",fragment.tag=" + fragment.getTag());
            return mInFragmentList.get(position % mInFragmentList.size());
        }

        /**
         * Lets FragmentPagerAdapter reuse or create the fragment, then records its tag for the
         * position so getFragmentByPosition can find it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String fragmentTag = fragment.getTag();
            tags.put(position, fragmentTag);

            if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.remove(fragment);
                fragment = mInFragmentList.get(position % mInFragmentList.size());
                ft.add(container.getId(), fragment, fragmentTag);
                ft.attach(fragment);
                ft.commit();
                fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
            }

            return fragment;
        }

        /**
         * Returns null for a position never instantiated, since no tag is stored for it.
         */
        public Fragment getFragmentByPosition(int position) {
            return mFragmentManager.findFragmentByTag(tags.get(position));
        }

        /**
         * FragmentPagerAdapter reuses a fragment already registered under a position's tag, so the
         * old fragments are removed and the removals run synchronously before the new instances
         * are created; otherwise the pager would keep showing the old ones.
         */
        public void update(Map<String, ArrayList<LocalHouseDeviceTypeBean>> data) {

            if (mInFragmentList!=null) {
                for (PrivateDeviceListFragment fragment : mInFragmentList) {
                    mFragmentManager
                            .beginTransaction()
                            .remove(fragment)
                            .commit();
                }

                mFragmentManager.executePendingTransactions();
            }

            mTitleList.clear();
            mInFragmentList.clear();

            Iterator i = data.entrySet().iterator();
            Map.Entry<String, ArrayList<LocalHouseDeviceTypeBean>> entry;
            while (i.hasNext()) {
                entry = (Map.Entry<String, ArrayList<LocalHouseDeviceTypeBean>>) i.next();
                mTitleList.add(entry.getKey());
                mInFragmentList.add(PrivateDeviceListFragment.newInstance(entry.getKey(), entry.getValue()));
            }
            // Rebuilding the lists and notifying within one call keeps getCount and the fragment
            // list in agreement when the pager asks again.
            notifyDataSetChanged();
        }
    }
}
