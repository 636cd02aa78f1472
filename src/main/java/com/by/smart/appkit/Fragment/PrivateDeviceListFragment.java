/*
 * Shows the device list passed in the fragment arguments as a three-column grouped grid, with one
 * group per networking-method value and only the values "1", "8" and "9" kept. onCreateView copies
 * the argument list and builds mGroups and the adapter from it. It then attaches the adapter,
 * layout manager and click listeners, which all need that adapter to exist first. mGroups is
 * shared by the adapter and the listeners, so click positions map straight onto it. While started,
 * the fragment takes refresh events from EventBus and posts tap and long-press events back on it.
 */
package com.by.smart.appkit.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.PrivateDeviceListEvent;
import com.by.smart.appkit.Interface.PrivateDeviceListFragmentEvent;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.Device.DeviceGroupEntity;
import com.by.smart.appkit.adpter.Device.PrivateGroupedListAdapter;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.utils.ByLog;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivateDeviceListFragment extends Fragment {
    private static final String TAG = "PrivateDeviceListFragment";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DATA = "data";
    private RecyclerView mRv;
    private String mTitle;
    private ArrayList<LocalHouseDeviceTypeBean> devicesList;
    private ArrayList<DeviceGroupEntity> mGroups;
    private PrivateGroupedListAdapter mGroupAdapter;
    /**
     * mIsToRefreshed is set by any type-3 event; setUserVisibleHint redraws only when it is true
     * and mIsRefreshed is false.
     */
    private boolean mIsRefreshed=false;
    private boolean mIsToRefreshed=false;
    private boolean  mIsViewCreated=false;
    /**
     * Time of the last accepted tap in milliseconds; starting at 0 lets the first tap through.
     */
    private long lastClickTime = 0;

    /**
     * Use this factory so that onCreateView finds both arguments; the list travels as a
     * Serializable ArrayList.
     */
    public static PrivateDeviceListFragment newInstance(String title, ArrayList<LocalHouseDeviceTypeBean> data) {
        PrivateDeviceListFragment fragment = new PrivateDeviceListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putSerializable(ARG_DATA, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_private_device_list, container, false);
        mRv = (RecyclerView) view.findViewById(R.id.rv_device_list);

        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            if(devicesList == null){
                devicesList = new ArrayList<>();
            }
            // Copies the argument list, so clearing devicesList in onDetach leaves the Bundle's
            // list intact. If ARG_DATA is absent, getSerializable returns null and the ArrayList
            // constructor throws.
            devicesList = new ArrayList<>((ArrayList<LocalHouseDeviceTypeBean>) getArguments().getSerializable(ARG_DATA));
            ByLog.e(TAG,"onCreateView devicesList.size= "+devicesList.size());
        }
        // Order matters: setGroupAdapter creates mGroupAdapter, which setAdapter, setGridManager
        // and initEvent all use. It also iterates devicesList, so arguments must have been set.
        setGroupAdapter();
        mRv.setAdapter(mGroupAdapter);
        setGridManager();
        initEvent();
        // setUserVisibleHint can run before the view exists, so it checks this flag before
        // touching the adapter.
        mIsViewCreated =true;
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ByLog.d(TAG,"onDetach");
        // Releases the copied list; a later onCreateView rebuilds it from the arguments.
        if(devicesList!=null){
            devicesList.clear();
            devicesList = null;
        }
    }

    /**
     * Only eventType 3 is handled. Every started instance marks itself for refresh, but only the
     * one whose title equals pageTitle redraws now; the others redraw when they next become
     * visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(PrivateDeviceListEvent event){
        int eventType = event.eventType;
        switch (eventType){
            case 3:
                mIsToRefreshed =true;
                if(mTitle!=null && mTitle.equals(event.pageTitle)){
                    ByLog.d(TAG,"onMessage event.pageTitle ="+event.pageTitle);
                    mIsRefreshed =false;
                    mGroupAdapter.notifyDataChanged();
                }
                break;
        }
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
        if(mIsViewCreated){
            if (isVisibleToUser) {
                ByLog.d(TAG,"setUserVisibleHint"+mTitle);
                // Example: a type-3 event for another page sets mIsToRefreshed; when this page
                // becomes visible, mIsRefreshed is false, so the adapter is redrawn.
                if(mIsToRefreshed&&!mIsRefreshed){
                    if(mGroupAdapter!=null){
                        mGroupAdapter.notifyDataChanged();
                    }
                }
            }
        }

    }

    private void initEvent() {
        mGroupAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                ByLog.d(TAG, "onChildClick childPosition:" + childPosition + ",groupPosition:" + groupPosition);
                try {

                    long currentTimeMillis = System.currentTimeMillis();
                    // 判断两次点击的时间间隔（默认1秒）
                    if (currentTimeMillis - lastClickTime > 1000) {
                        lastClickTime = currentTimeMillis;
                        // Positions index mGroups, the same list the adapter was built from. An
                        // out-of-range index is caught and only printed.
                        PrivateDeviceListFragment.this.postClickEvent(4, mGroups.get(groupPosition).getChildren().get(childPosition));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mGroupAdapter.setOnLongClickListener(new PrivateGroupedListAdapter.OnChildLongClickListener() {
            @Override
            public boolean onChildClick(BaseViewHolder holder, int groupPosition, int childPosition) {
                ByLog.d(TAG, "onChildClick childPosition:" + childPosition + ",groupPosition:" + groupPosition);
                try {
                    // Long presses are not debounced; returning true consumes the press.
                    PrivateDeviceListFragment.this.postClickEvent(5, mGroups.get(groupPosition).getChildren().get(childPosition));
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    private void setGridManager() {
        //设置三列
        GroupedGridLayoutManager gridLayoutManager = new GroupedGridLayoutManager(getActivity(), 3, mGroupAdapter);
        mRv.setLayoutManager(gridLayoutManager);
    }

    private void setGroupAdapter() {
        mGroups = new ArrayList<>();

        // LinkedHashMap keeps groups in order of first appearance. Example: methods
        // "8","1","8","5" give group "8" with two devices, then "1" with one; "5" is dropped.
        Map<String, DeviceGroupEntity> hashMap = new LinkedHashMap<>();


        for (LocalHouseDeviceTypeBean spd : devicesList) {
            String regex = spd.getNetworking_method();
            //仅保留联网方式为1、8、9的设备
            if ("1".equals(regex) || "8".equals(regex) || "9".equals(regex)) {
                if (hashMap.containsKey(regex)) {
                    //已经包含
                    hashMap.get(regex).addChildItem(spd);
                } else {
                    ArrayList<LocalHouseDeviceTypeBean> list = new ArrayList<>();
                    list.add(spd);
                    hashMap.put(regex, new DeviceGroupEntity(spd.getNetworking_method(), list));
                }
            }

        }
        // 遍历Map
        Set<Map.Entry<String, DeviceGroupEntity>> entrys = hashMap.entrySet();
        // The raw Map.Entry type makes the cast to DeviceGroupEntity necessary.
        for (Map.Entry mEntry : entrys) {
            mGroups.add((DeviceGroupEntity) mEntry.getValue());
        }

        ByLog.d("PrivateDeviceListFragment","mGroups size:"+mGroups.size());
        // The adapter gets the same mGroups list that the click listeners index into.
        mGroupAdapter = new PrivateGroupedListAdapter(getActivity(), mGroups);

    }

    /**
     * Type 4 marks a tap and type 5 a long press; the tapped bean goes in data.
     */
    private void postClickEvent(int type,LocalHouseDeviceTypeBean bean){
        PrivateDeviceListFragmentEvent event = new PrivateDeviceListFragmentEvent();
        event.eventType = type;
        event.data = bean;
        EventBus.getDefault().post(event);
    }

    /**
     * Posts the same event class, but with the page title string in data.
     */
    private void postDeviceListEvent(int type,String pageTitle){
        PrivateDeviceListFragmentEvent event = new PrivateDeviceListFragmentEvent();
        event.eventType = type;
        event.data = pageTitle;
        EventBus.getDefault().post(event);
    }

}
