/*
 * Shows a house's device types in a three-column grid, grouped by networking method, and turns
 * taps into EventBus events for the host. newInstance stores a title and a device list in the
 * arguments. onCreateView copies the list, setGroupAdapter groups it, and initEvent attaches the
 * adapter's tap, long-press, one-match and virtual-group callbacks. While started, the fragment
 * listens on EventBus for refresh events whose page title matches its own; it then redraws the
 * grid and re-queries properties over HTTP for devices with networking method "7". The one-match
 * callback opens a batch-create popup for a group, but only after finding an online gateway in
 * BYSmartDeploy.gHDTLMap.
 */
package com.by.smart.appkit.Fragment;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.Interface.DeviceListEvent;
import com.by.smart.appkit.Interface.DeviceListFragmentEvent;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.Device.DeviceGroupEntity;
import com.by.smart.appkit.adpter.Device.DeviceGroupedListAdapter;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.TvPropBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.VerticalImageSpan;
import com.by.smart.appkit.widget.AutoCreateDevicePopup;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Concrete LazyLoadFragment whose requestData and sendRefreshRequest are empty, so the base
 * class's lazy-load path does nothing here and all data comes from the arguments.
 */
public class DeviceModelListFragment extends LazyLoadFragment {

    private static final String TAG = "DeviceModelListFragment";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DATA = "data";
    /**
     * Cleared when a matching refresh event arrives; setUserVisibleHint redraws only while this is
     * false.
     */
    private boolean mIsRefreshed = false;
    /**
     * Set by any type 3 refresh event, whatever its title, so a fragment that was not the target
     * still redraws when it later becomes visible.
     */
    private boolean mIsToRefreshed = false;
    /**
     * Set at the end of onCreateView so setUserVisibleHint does not touch mGroupAdapter before it
     * exists.
     */
    private boolean mIsViewCreated = false;
    private RecyclerView mRv;
    private ArrayList<LocalHouseDeviceTypeBean> devicesList;
    /**
     * Groups in first-seen order of networking method; the group and child positions passed to
     * adapter callbacks index into this list.
     */
    private ArrayList<DeviceGroupEntity> mGroups;
    private String mTitle;
    private DeviceGroupedListAdapter mGroupAdapter;
    /**
     * Time of the last accepted tap, used to drop taps that come within 1000 ms of it.
     */
    private long lastClickTime = 0;
    /**
     * Last group passed to startAutoCreate, recorded even when the index is out of range.
     */
    private int mCurrentGroupPosition = -1;
    public DeviceModelListFragment() {

    }

    /**
     * Must run after setGroupAdapter because it attaches listeners to mGroupAdapter; each listener
     * resolves positions through mGroups.
     */
    private void initEvent(){
        mGroupAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                ByLog.d(TAG,"onChildClick childPosition:"+childPosition+",groupPosition:"+groupPosition);
                try{
                    long currentTime = System.currentTimeMillis();
                    // Debounce: after a tap accepted at t=1000 ms, a tap at t=1500 is ignored (500
                    // is not over 1000), while one at t=2100 passes (1100).
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                        // Event type 4 carries the tapped device bean; a stale position throws and
                        // is caught below.
                        postClickEvent(4,mGroups.get(groupPosition).getChildren().get(childPosition));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mGroupAdapter.setOnLongClickListener(new DeviceGroupedListAdapter.OnChildLongClickListener() {
            @Override
            public boolean onChildClick( BaseViewHolder holder, int groupPosition, int childPosition) {
                ByLog.d(TAG,"onChildClick childPosition:"+childPosition+",groupPosition:"+groupPosition);
                try {
                    // Long press posts type 5 with the bean and, unlike a tap, is not debounced.
                    postClickEvent(5,mGroups.get(groupPosition).getChildren().get(childPosition));
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Returning true marks the long press as consumed.
                return true;
            }
        });
        mGroupAdapter.setOneMatchListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is a group index; startAutoCreate checks its range.
                startAutoCreate(position);
            }
        });

        mGroupAdapter.setVirtualGroupListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three leading spaces give the span at index 0 a character that the dot image
                // replaces.
                SpannableString fst = new SpannableString("   组关联控制设备有变更，点击设备更新。\n");
                // ImageSpan.ALIGN_CENTER exists from API 29 (Q); older versions use
                // VerticalImageSpan to centre the dot.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fst.setSpan(new ImageSpan(getActivity(),R.drawable.small_red_dot,ImageSpan.ALIGN_CENTER),
                            0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    fst.setSpan(new VerticalImageSpan(getActivity(),
                            R.drawable.small_red_dot), 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                SpannableString scd = new SpannableString("   组关联控制设备，组播地址下发未完成，点击组设备继续下发。");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    scd.setSpan(new ImageSpan(getActivity(),R.drawable.small_orange_dot,ImageSpan.ALIGN_CENTER),
                            0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    scd.setSpan(new VerticalImageSpan(getActivity(),
                            R.drawable.small_orange_dot), 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The two lines are joined and wrapped again so titleOneButtonAlert receives one
                // spanned text holding both dots.
                CharSequence spanned = TextUtils.concat(fst, scd);
                SpannableString mCardString = new SpannableString(spanned);
                titleOneButtonAlert(getActivity(),mCardString,"我知道了",null);
            }
        });
    }


    /**
     * Title and list are kept in the arguments so the framework can recreate the fragment through
     * its no-argument constructor.
     */
    public static DeviceModelListFragment newInstance(String title, ArrayList<LocalHouseDeviceTypeBean> devices) {
        DeviceModelListFragment fragment = new DeviceModelListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_DATA, devices);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ByLog.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_device_model_list, container, false);
        mRv = (RecyclerView) v.findViewById(R.id.rv_device_list);
        // Arguments are required: setGroupAdapter iterates devicesList, which is only filled here.
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            if(devicesList == null){
                devicesList = new ArrayList<LocalHouseDeviceTypeBean>();
            }
            // A new ArrayList copy of the argument list, so clearing devicesList in onDetach
            // leaves the arguments intact for a later onCreateView.
            devicesList = new ArrayList<>((ArrayList<LocalHouseDeviceTypeBean>) getArguments().getSerializable(ARG_DATA));
            ByLog.e(TAG,"onCreateView devicesList.size= "+devicesList.size());
        }

        // Order matters: the adapter is built before it is set, the grid manager is given the
        // adapter, and the listeners are attached last.
        setGroupAdapter();
        mRv.setAdapter(mGroupAdapter);
        //初始化网格布局管理器
        setGridManager();
        initEvent();
        mIsViewCreated = true;
        return v;
    }
    /**
     * 请求数据
     */
    @Override
    public void requestData() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ByLog.d(TAG,"onDetach");
        if(devicesList != null){
            devicesList.clear();
            devicesList = null;
        }
    }

    @Override
    public void sendRefreshRequest() {

    }

    /**
     * Only type 3 is handled. Every fragment notes that a refresh happened, but only the one whose
     * title equals pageTitle redraws at once and refreshes device properties.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(DeviceListEvent messageEvent) {
        if(messageEvent.eventType == 3){
            mIsToRefreshed = true;
            if(mTitle != null && mTitle.equals(messageEvent.pageTitle)){
                ByLog.d(TAG, "onMessage event.pageTitle ="+messageEvent.pageTitle);
                mIsRefreshed = false;
                mGroupAdapter.notifyDataChanged();
                updateTvBoxProp();
            }
        }
    }

    /**
     * Both helpers post a DeviceListFragmentEvent and differ only in payload: a device bean here,
     * a string in postDeviceListEvent.
     */
    private void postClickEvent(int type,LocalHouseDeviceTypeBean data){
        DeviceListFragmentEvent messageEvent = new DeviceListFragmentEvent();
        messageEvent.eventType = type;
        messageEvent.data = data;
        EventBus.getDefault().post(messageEvent);
    }

    private void postDeviceListEvent(int type,String data){
        DeviceListFragmentEvent messageEvent = new DeviceListFragmentEvent();
        messageEvent.eventType = type;
        messageEvent.data = data;
        EventBus.getDefault().post(messageEvent);
    }

    @Override
    public void onStart() {
        super.onStart();
        ByLog.d(TAG,"onStart");
        // Registration lasts from onStart to onStop, so events posted while the fragment is
        // stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        ByLog.d(TAG,"onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs after the base class's lazy-load check; the view flag keeps this from reaching the
        // adapter before onCreateView has built it.
        if (mIsViewCreated && isVisibleToUser) {
            ByLog.d(TAG,"setUserVisibleHint"+mTitle);
            if(mIsToRefreshed && !mIsRefreshed){
                if(mGroupAdapter != null){
                    mGroupAdapter.notifyDataChanged();
                    updateTvBoxProp();
                }
            }
        }
    }

    private void setGridManager(){
        // Three columns; the adapter is passed so the manager can tell group headers from
        // children.
        GroupedGridLayoutManager gridLayoutManager = new GroupedGridLayoutManager(getActivity(), 3, mGroupAdapter);
        mRv.setLayoutManager(gridLayoutManager);
    }

    private void setGroupAdapter(){
        mGroups = new ArrayList<DeviceGroupEntity>();

        // LinkedHashMap keeps groups in the order their networking method first appears, e.g.
        // methods A, B, A give groups [A with 2, B with 1]; a null method forms its own group.
        Map<String, DeviceGroupEntity> groupMap = new LinkedHashMap<String,DeviceGroupEntity>();
        for(LocalHouseDeviceTypeBean device :devicesList){
            String networkingMethod = device.getNetworking_method();
            if(groupMap.containsKey(networkingMethod)){
                groupMap.get(networkingMethod).addChildItem(device);
            }else{
                ArrayList<LocalHouseDeviceTypeBean> children = new ArrayList<LocalHouseDeviceTypeBean>();
                children.add(device);
                groupMap.put(networkingMethod,new DeviceGroupEntity(device.getNetworking_method(),children));
            }
        }

        for (Map.Entry<String, DeviceGroupEntity> entry : groupMap.entrySet()) {
            mGroups.add(entry.getValue());
        }
        ByLog.d(TAG,"mGroups size:"+mGroups.size());
        mGroupAdapter = new DeviceGroupedListAdapter(getActivity(), mGroups);
    }

    private void startAutoCreate(int groupPosition){
        // Recorded before the range check.
        mCurrentGroupPosition = groupPosition;
        if(groupPosition < 0 || groupPosition >= mGroups.size()){
            return;
        }
        ArrayList<LocalHouseDeviceTypeBean> childrenBeans = new ArrayList<>();
        for(LocalHouseDeviceTypeBean deviceType:mGroups.get(groupPosition).getChildren()){
            // Only devices with status 0 are batched, and bus type "plc" is excluded; a null bus
            // type counts as not plc.
            if(deviceType.getDevice_status() == 0){
                //排除plc总线设备
                if(deviceType.getBus_type() == null || !deviceType.getBus_type().equals("plc")){
                    childrenBeans.add(deviceType);
                }
            }
        }
        //判断网关是否在线
        boolean isGateWayOnline = false;
        // Stops at the first candidate whose parent in gHDTLMap has a non-empty real id and online
        // value 1. With no candidates, for example when no device has status 0, the check fails
        // and the offline alert is shown.
        for(LocalHouseDeviceTypeBean deviceType:childrenBeans){

            if(deviceType.getParent_id() != null && BYSmartDeploy.gHDTLMap.containsKey(deviceType.getParent_id())){
                String realId = BYSmartDeploy.gHDTLMap.get(deviceType.getParent_id()).getReal_id();

                if(realId != null && !TextUtils.isEmpty(realId)){
                    int online = BYSmartDeploy.gHDTLMap.get(deviceType.getParent_id()).isOnline();
                    if(online == 1){
                        isGateWayOnline = true;
                        break;
                    }
                }
            }

        }
        if(!isGateWayOnline){
            noIDAlert(getActivity(),"网关离线，无法添加子设备","我知道了",null);
            return;
        }
        AutoCreateDevicePopup popup = new AutoCreateDevicePopup(getActivity());
        // The project id comes from the "BYSmart" preferences, defaulting to 0.
        popup.setData(childrenBeans,getActivity().getSharedPreferences("BYSmart", 0).getInt("ProjectId", 0));
        popup.setResultListener(new AutoCreateDevicePopup.OnResultListener() {
            @Override
            public void onComplete(boolean isAllSuccess) {
                ByLog.d(TAG,"onComplete isAllSuccess:"+isAllSuccess);
                if(isAllSuccess){
                    MyToastUtils.showCustomToast("设备添加成功",1,2,1);
                }
                // A type 6 refresh is posted after the popup completes, whether or not every
                // device succeeded.
                postDeviceListEvent(6,"refresh");
            }
        });

        popup.showPopupWindow();
    }

    /**
     * Posts the project, house and device ids as JSON and parses the reply into TvPropBean. On
     * success the returned status is written both to the bean in mGroups and to its gHDTLMap
     * entry, and only that child cell is redrawn. Failures are only logged.
     */
    private void checkTvProp(int housedevice_id,LocalHouseDeviceTypeBean deviceBeanTemp,int groupPosition,int childPosition){
        ByLog.d(TAG, "getTvProperty");
        Map<String, Object> params = new HashMap<>();
        SharedPreferences ByPreferences = getActivity().getSharedPreferences("BYSmart", 0);
        int projectId = ByPreferences.getInt("ProjectId", 0);
        params.put("project_id",projectId);
        params.put("house_id",BYSmartDeploy.gHouseId);
        params.put("device_id",housedevice_id);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/project/device/property",
                new Gson().toJson(params)),new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.w(TAG,"checkTvProp onFailure");
            }

            @Override
            public void onSuccess(Object responseObj) {
                try{
                    ByLog.w(TAG,"checkTvProp onSuccess");
                    TvPropBean retBean = (TvPropBean)responseObj;
                    if(retBean != null && retBean.getData() != null) {
                        int status = retBean.getData().getStatus();
                        // Both copies are updated only if the bean's housetypedevice id is a key
                        // in gHDTLMap.
                        if(BYSmartDeploy.gHDTLMap.get(deviceBeanTemp.getHousetypedevice_id()) != null
                                 ){
                            deviceBeanTemp.setBind_status(status);
                            BYSmartDeploy.gHDTLMap.get(deviceBeanTemp.getHousetypedevice_id()).setBind_status(status);
                            // The positions are the ones captured when the request was sent; they
                            // still point at this bean only if mGroups has not been rebuilt since.
                            mGroupAdapter.notifyChildChanged(groupPosition,childPosition);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },TvPropBean.class));
    }

    /**
     * Sends one request per device with networking method "7" whose housedevice id is non-empty
     * and not "0". For example, ids "12", "0" and null in such groups send one request, for 12.
     * The id must be numeric, because Integer.parseInt throws otherwise and neither caller catches
     * it.
     */
    private void updateTvBoxProp(){
        for(int i =0;i < mGroups.size();i++){
            ArrayList<LocalHouseDeviceTypeBean> deviceBeans = mGroups.get(i).getChildren();
            for(int j =0;j < deviceBeans.size();j++){
                LocalHouseDeviceTypeBean deviceBeanTemp = deviceBeans.get(j);
                String anotherId = deviceBeanTemp.getNetworking_method();
                String wifiDeviceid = deviceBeanTemp.getHousedevice_id();
                if("7".equals(anotherId)){
                    if(wifiDeviceid != null && !TextUtils.isEmpty(wifiDeviceid) && !wifiDeviceid.equals("0")){
                        checkTvProp(Integer.parseInt(wifiDeviceid),deviceBeanTemp,i,j);
                    }
                }
            }
        }
    }
}
