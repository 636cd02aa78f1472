/*
 * Lets the user pick one device property as a scene trigger, shows which properties may be chosen,
 * and hands the chosen property back to the caller. onCreate reads the intent extras and then
 * posts handler messages. In edit mode the flow fetches the device's property list and then the
 * properties already in use; otherwise it takes the list from the intent and fetches only the
 * usage. Network callbacks post messages to the handler, and onHandleMessage runs each step on the
 * main thread. mPropStatusList holds one status per row, and the menu icon, the row clicks and the
 * confirm action all read it.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.bean.ActionListBean;
import com.by.smart.appkit.bean.GetQingDeviceLaunchList;
import com.by.smart.appkit.bean.GetQlHouseTypeDeviceLaunchInfo;
import com.by.smart.appkit.bean.LaunchBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 选择设备属性
 * */

public class ChooseQingDeviceScenePropActivity extends BYConfigModuleBaseActivity{
    private static final String TAG = "ChooseQingDeviceScenePropActivity";

    /**
     * The three views below are bound by ButterKnife.bind in onCreate, so they are null until that
     * call has run.
     */
    @BindView(R.id.tv_ql_device_name)
    TextView mTvDeviceName;

    @BindView(R.id.tv_ql_switch_name)
    TextView mTvSwitchName;

    @BindView(R.id.rv_scene_device_prop)
    RecyclerView mRecyclerView;

    /**
     * Takes the item list and the matching status list in setData, and reports row taps to the
     * listener set in initEvent.
     */
    private QingChooseDeviceScenePropAdapter mViewAdapter;

    /**
     * Chooses the load path. When it is true, the property list comes from the server and the
     * result goes back through setResult. When it is false, the list comes from the intent and the
     * result goes to QingAddConditionActivity.
     */
    private boolean mIsEdited;
    /**
     * Read only in edit mode, where it is the sole key sent to fetch the property list.
     */
    private int mHouseTypeDeviceId;
    /**
     * The current scene's id. A server usage record with this id is ignored, so the scene's own
     * earlier choice can be picked again.
     */
    private int mQlSceneId;

    private Gson mGson = new Gson();

    /**
     * In edit mode this stays the empty list built in initData until getDeviceLaunchListSuccess
     * replaces it. Every row of the adapter and every entry of mPropStatusList lines up with this
     * list by index.
     */
    private ArrayList<LaunchBean> mItemList; //传递过来的设备属性变化值列表
    private ArrayList<LaunchBean> mEditedLaunchList; //已编辑的场景设备属性变化值列表
    private ArrayList<ActionListBean> mEditedActionList;  //已编辑的执行动作列表
    /**
     * Parallel to mItemList: 16 means selectable, 17 selected, 0 not selectable. The click handler
     * and the preselection loop keep at most one entry at 17.
     */
    private ArrayList<Integer> mPropStatusList; //设备属性状态列表
    /**
     * -1 means nothing is selected; addNewLaunchItem refuses to return a result while it is
     * negative.
     */
    private int mSelectedIndex = -1;
    /**
     * A value above 0 switches on per-switch handling: the switch name is matched and shown, used
     * rows are collected for the linkage rules, and the action filter and preselection run.
     */
    private int mKeyTotalNum;
    private String mSwitchName;
    /**
     * Set only by the preselection loop and never reset, so it tells whether an already edited
     * trigger for this device was found.
     */
    private boolean mIsAlreadyUsed = false; //已编辑的触发条件中是否已选中该设备属性
    /**
     * Set in onBackPrevious. After that, onHandleMessage drops every message, including ones
     * posted later by network callbacks that are still running.
     */
    private boolean mIsStop = false;
    /**
     * Picks which linkage rule disables the rows that conflict with switch rows used by other
     * scenes.
     */
    private boolean mIsMesh2 = false;

    /**
     * Created with the activity, and the same instance receives every posted step and network
     * result.
     */
    private MyHandler baseHandler = new MyHandler(this);
    /**
     * Holds the activity only weakly, so a queued or delayed message does not keep a closed
     * activity alive. Once the activity is collected, handleMessage just returns.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChooseQingDeviceScenePropActivity> mActivity;
        public MyHandler(ChooseQingDeviceScenePropActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChooseQingDeviceScenePropActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            activity.onHandleMessage(msg);
        }
    }

    /**
     * Message codes are sent as ordinal() and turned back with values()[msg.what], so reordering
     * these constants changes which step a sent code runs.
     */
    private enum handler_key{
        GET_DEVICE_LAUNCH_LIST,
        GET_DEVICE_LAUNCH_LIST_SUCCESS,
        GET_DEVICE_LAUNCH_LIST_FAIL,
        GET_DEVICE_LAUNCH_INFO,
        GET_DEVICE_LAUNCH_INFO_SUCCESS,
        GET_DEVICE_LAUNCH_INFO_FAIL,

        MAX
    }

    /**
     * 初始化数据
     * */
    private void initData(){
        // Both lists are created before the try block, so they are non-null even if reading an
        // extra throws.
        mItemList = new ArrayList<>();
        mPropStatusList = new ArrayList<>();
        try{
            // Both extras fall back to defaults (false and 0) when they are absent.
            mIsEdited = getIntent().getBooleanExtra("is_edited", false);
            mQlSceneId = getIntent().getIntExtra("ql_scene_id", 0);

            Bundle mBundle = getIntent().getExtras();
            // Edit mode needs only the device id, because the list is fetched later. Otherwise the
            // whole property list arrives as a parcelable list.
            if(mIsEdited) {
                mHouseTypeDeviceId = getIntent().getIntExtra("housetype_device_id", 0);
            }else {
                mItemList = mBundle.getParcelableArrayList("launch_list");
            }

            // The triggers and actions already edited for this scene. They feed the preselection
            // and the action conflict filter in getHouseTypeDeviceLaunchInfoSuccess.
            mEditedLaunchList = mBundle.getParcelableArrayList("edited_launchs");

            mEditedActionList = mBundle.getParcelableArrayList("edited_action_list");
            if(mEditedActionList == null){
                ByLog.e(TAG,"initData mEditedActionList is null !!!!");
            }else{
                ByLog.d(TAG,"initData mEditedActionList.size():"+mEditedActionList.size());
            }

            // With 0 or no extra, the switch name is forced to the empty string and the device is
            // treated as a single list with no per-switch matching.
            mKeyTotalNum = getIntent().getIntExtra("key_total_num", 0);
            if(mKeyTotalNum > 0) {
                mSwitchName = getIntent().getStringExtra("switch_name");
            }else{
                mSwitchName = "";
            }
            mIsMesh2 = getIntent().getBooleanExtra("is_mesh2", false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     * */
    private void initView(){
        ByLog.d(TAG, "initView");

        // In edit mode mItemList is still empty here, so the header is filled later in
        // getDeviceLaunchListSuccess instead.
        if(!mIsEdited && mItemList.size() > 0) {
            mTvDeviceName.setText(mItemList.get(0).getDevice_name());
            if(mKeyTotalNum > 0){
                mTvSwitchName.setText(mSwitchName);
            }else{
                mTvSwitchName.setText("");
            }
        }

        mViewAdapter = new QingChooseDeviceScenePropAdapter();

        mRecyclerView.addItemDecoration(new RecycleViewDivider(this,
                LinearLayoutManager.VERTICAL, DensityUtil.dip2px(getBaseContext(), 8), ContextCompat.getColor(this, R.color.line_gray)));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mViewAdapter);
    }

    /**
     * 初始化响应事件
     * */
    private void initEvent(){
        // Rows with status 0 fall through both checks below, so tapping a disabled property does
        // nothing.
        mViewAdapter.setListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ByLog.d(TAG, "onItemClick, position:" + position);

                // mSelectedIndex follows the last row that became selected. Tapping the row
                // that is already selected does not deselect it.
                int status = mPropStatusList.get(position);
                // 17 means this row is already the selected one.
                if(status == 17){
                    ByLog.d(TAG, "onItemClick return");
                    return;
                }

                // A 16 row becomes the only selection: every 17 goes back to 16 first, so at most
                // one row is selected. Example: statuses [17,16,0]; tapping row 1 gives [16,17,0]
                // and sets mSelectedIndex to 1.
                if(status == 16){
                    try {
                        for(int i = 0; i < mPropStatusList.size(); ++i) {
                            if(mPropStatusList.get(i) == 17){
                                ByLog.d(TAG,"onItemClick update index:"+i);
                                mPropStatusList.set(i, 16);
                            }
                        }
                        mPropStatusList.set(position, 17);
                        mSelectedIndex = position;
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    mViewAdapter.notifyDataSetChanged();
                    // Re-runs onPrepareOptionsMenu so the confirm icon reflects the new selection.
                    invalidateOptionsMenu();
                }
            }
        });
    }

    /**
     * 获取设备属性列表
     * */
    private void getDeviceLaunchList(){
        ByLog.d(TAG, "getDeviceLaunchList");

        HashMap<String, Object> requestMap = new HashMap<>();

        requestMap.put("housetype_device_id", mHouseTypeDeviceId);

        final String requestData = mGson.toJson(requestMap);

        // The dialog stays up through this request and the usage request that follows. Only
        // failure paths and the second request's success dismiss it.
        ProgressUtil.showProgressDialog(this,"获取中");
        // The JSON body carries only housetype_device_id. The parsed GetQingDeviceLaunchList
        // reaches the handler through msg.obj.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/qlhousetypescene/devicelaunchbyid",
                requestData), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                // Both callbacks only post messages; the real handling happens in onHandleMessage
                // on the main thread, where mIsStop is checked.
                ByLog.w(TAG, "getDeviceLaunchList onFailure");
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_DEVICE_LAUNCH_LIST_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                // The dialog is kept open here because the chained usage request reuses it.
                ByLog.d(TAG, "getDeviceLaunchList onSuccess");

                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_DEVICE_LAUNCH_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, GetQingDeviceLaunchList.class));
    }

    /**
     * 获取设备属性列表成功回调
     * */
    private void getDeviceLaunchListSuccess(Object object){

        try {
            // A wrong response type, or any other exception below, is caught at the end and closes
            // the screen with a parse-error toast.
            GetQingDeviceLaunchList response = (GetQingDeviceLaunchList) object;

            if (response.getData() == null || response.getData().size() <= 0) {
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showToast("未发现设备触发条件属性");
                finish();
                return;
            }

            //找出对应路数
            if(mKeyTotalNum != 0) {
                // For a multi-switch device, the entry whose switch_name equals the name passed in
                // supplies the rows. If no entry matches, mItemList stays the empty list from
                // initData and the check below closes the screen.
                for (int i = 0; i < response.getData().size(); ++i) {
                    if (response.getData().get(i).getSwitch_name() != null) {
                        if (response.getData().get(i).getSwitch_name().equals(mSwitchName)) {
                            mItemList = (ArrayList<LaunchBean>) response.getData().get(i).getLaunch_list();
                            break;
                        }
                    }
                }
            }else{
                // A single-switch device uses the first entry's list only.
                mItemList = (ArrayList<LaunchBean>) response.getData().get(0).getLaunch_list();
            }

            // Covers an entry with a null or empty launch list, as well as a switch name that was
            // not found.
            if (mItemList == null || mItemList.size() == 0) {
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showToast("未发现设备触发条件属性");
                finish();
                return;
            }

            // The header uses the device name of the first row, and the same first row supplies
            // the device id in the next request.
            mTvDeviceName.setText(mItemList.get(0).getDevice_name());

            if(mKeyTotalNum > 0){
                mTvSwitchName.setText(mSwitchName);
            }else{
                mTvSwitchName.setText("");
            }

            // Chains the usage request through the handler, so it is skipped if the user has
            // already backed out.
            baseHandler.sendEmptyMessage(handler_key.GET_DEVICE_LAUNCH_INFO.ordinal());
        }catch (Exception e){
            e.printStackTrace();
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showToast("获取设备触发条件属性接口，数据解析异常");
            finish();
        }
    }

    /**
     * 获取已选择触发属性
     * */
    private void getHouseTypeDeviceLaunchInfo(){
        ByLog.d(TAG, "getHouseTypeDeviceLaunchInfo");

        HashMap<String, Object> requestMap = new HashMap<>();

        // Takes the device id from the first row rather than mHouseTypeDeviceId, so the same
        // request works in both modes.
        requestMap.put("housetype_device_id", mItemList.get(0).getHousetype_device_id());

        final String requestData = mGson.toJson(requestMap);

        // In edit mode the dialog from the list request is usually still showing, so a second one
        // is not opened.
        if(!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "获取中");
        }
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/qlhousetypescene/useddevicelaunchbyid",
                requestData), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getHouseTypeDeviceLaunchInfo onFailure");
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_DEVICE_LAUNCH_INFO_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getHouseTypeDeviceLaunchInfo onSuccess");

                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_DEVICE_LAUNCH_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, GetQlHouseTypeDeviceLaunchInfo.class));
    }

    /**
     * 获取设备已选择触发属性列表
     * */
    private void getHouseTypeDeviceLaunchInfoSuccess(Object object){

        try {
            GetQlHouseTypeDeviceLaunchInfo response = (GetQlHouseTypeDeviceLaunchInfo) object;

            //状态：16 可选，17 已选中，0 不可选
            mPropStatusList.clear();
            // Every row starts as selectable, and the filters below only lower rows to 0.
            // Preselection may later raise one row to 17.
            mPropStatusList.addAll(Collections.nCopies(mItemList.size(), 16));

            // Usage filter: a row whose by_sc_id appears in another scene's usage record becomes
            // 0.
            if(response.getData() != null && response.getData().getScene_used_launch() != null
                    && response.getData().getScene_used_launch().size() > 0){
                //更新设备属性使用状态列表
                List<GetQlHouseTypeDeviceLaunchInfo.DataBean.SceneUsedLaunchBean> useLaunchList = response.getData().getScene_used_launch();

                List<Integer> mySwitchList = new ArrayList<>();
                for (int i = 0; i < mItemList.size(); ++i) {
                    for (GetQlHouseTypeDeviceLaunchInfo.DataBean.SceneUsedLaunchBean usedLaunch : useLaunchList) {
                        if (usedLaunch.getBy_sc_id() == mItemList.get(i).getBy_sc_id()) {

                            // A record with the current scene's id is skipped, so the row stays
                            // selectable and is not added to mySwitchList.
                            if(mQlSceneId == usedLaunch.getQl_scene_id()){
                                ByLog.e(TAG,"本场景"+mQlSceneId+"服务器端记录了【"+mItemList.get(i).getBy_value_name()+"】，但已本地编辑结果为主，触发条件被删除，可重新选择");
                                continue;
                            }

                            mPropStatusList.set(i, 0);
                            ByLog.d(TAG, "【" + mItemList.get(i).getBy_value_name() + "】已被其他场景使用");
                            // Only multi-switch devices collect used indexes, since the linkage
                            // rules below apply only to them.
                            if(mKeyTotalNum > 0){
                                mySwitchList.add(i);
                            }
                        }
                    }
                }

                // Linkage rules, keyed on the raw values 0, 1 and 2 that each row's value parses
                // to.
                if(mySwitchList.size() > 0){
                    if(!mIsMesh2){//非mesh 2.0设备
                        // With more than one used row on a non-mesh device, only the first row
                        // still at 16 is also disabled. Example: statuses [0,0,16,16] become
                        // [0,0,0,16].
                        if(mySwitchList.size() != 1){
                            for(int i = 0; i < mItemList.size(); ++i){
                                if(mPropStatusList.get(i) == 16){
                                    mPropStatusList.set(i, 0);
                                    break;
                                }
                            }
                        }else{
                            try {
                                // A row's value is an untyped object, so it goes through Gson to
                                // JSON and back to get an Integer. A value that does not parse
                                // throws, and this catch leaves the statuses as they are.
                                int otherIndex = mySwitchList.get(0);
                                Integer usedValueInt = mGson.fromJson(mGson.toJson(mItemList.get(otherIndex).getValue()), Integer.class);
                                ByLog.d(TAG, "getHouseTypeDeviceLaunchInfoSuccess usedValueInt:"+usedValueInt);
                                for(int i = 0; i < mItemList.size(); ++i){
                                    if(i == otherIndex){//跳过当前已使用的路数
                                        continue;
                                    }

                                    // If the used row's value is 2, every other row is disabled.
                                    // Otherwise only the first other row whose value is 2 is
                                    // disabled. Example: used value 0 with row values [0,1,2]
                                    // disables row 2 only.
                                    if(usedValueInt == 2){
                                        mPropStatusList.set(i, 0);
                                    }else {
                                        int tempValueInt = mGson.fromJson(mGson.toJson(mItemList.get(i).getValue()), Integer.class);
                                        if(tempValueInt == 2){
                                            mPropStatusList.set(i, 0);
                                            break;
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else{

                        // Mesh 2.0 rule: each row still enabled is compared with every used row.
                        // Values 0 and 1 conflict with a used 2, and 2 conflicts with a used 0 or
                        // 1. Example: used values [2] disable every enabled row whose value is 0
                        // or 1.
                        for(int i = 0; i < mItemList.size(); ++i){
                            if(mPropStatusList.get(i) == 0){
                                continue;
                            }

                            try {
                                Integer cValueInt = mGson.fromJson(mGson.toJson(mItemList.get(i).getValue()), Integer.class);
                                // A row whose value fails to parse stays at its current status,
                                // because the catch covers just that row.
                                ByLog.d(TAG, "Switch cValueInt:" + cValueInt);

                                boolean isLinked = false;
                                for(int switchIndex : mySwitchList){
                                    Integer usedValueInt = mGson.fromJson(mGson.toJson(mItemList.get(switchIndex).getValue()), Integer.class);

                                    if(cValueInt == 0){
                                        if(usedValueInt == 2){
                                            isLinked = true;
                                            break;
                                        }
                                    }else if(cValueInt == 1){
                                        if(usedValueInt == 2){
                                            isLinked = true;
                                            break;
                                        }
                                    }else if(cValueInt == 2){
                                        if(usedValueInt == 0 || usedValueInt == 1){
                                            isLinked = true;
                                            break;
                                        }
                                    }
                                }

                                if(isLinked){
                                    mPropStatusList.set(i, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            //根据已编辑的执行动作控制值来过滤
            if(mKeyTotalNum > 0 && mItemList.size() > 0){

                // Action filter: a "key" action already set on the same device and switch in this
                // scene's action list rules out conflicting trigger values.
                if(mEditedActionList != null){

                    for(ActionListBean tempActionBean : mEditedActionList){

                        // The switch number is compared only with the first row's, on the basis
                        // that every row belongs to the same switch.
                        if(tempActionBean.getSwitch_num() > 0 && tempActionBean.getHousetype_device_id() == mItemList.get(0).getHousetype_device_id()
                                && tempActionBean.getSwitch_num() == mItemList.get(0).getSwitch_num()){
                            if(tempActionBean.getBy_control().equals("key")){
                                try {
                                    ByLog.d(TAG, tempActionBean.getDevice_name() + ": action " + tempActionBean.getBy_value_name());
                                    // The action value is parsed from its untyped object the same
                                    // way as the row values. If parsing fails, this action adds no
                                    // restrictions.
                                    int actionValueInt = mGson.fromJson(mGson.toJson(tempActionBean.getValue()), Integer.class);

                                    for (int i = 0; i < mItemList.size(); ++i) {
                                        Integer propertyValueInt = mGson.fromJson(mGson.toJson(mItemList.get(i).getValue()), Integer.class);
                                        // Action value 0 disables rows with 1 or 2, and action
                                        // value 1 disables rows with 0 or 2. Any other action
                                        // value disables nothing. Example: action 1 with row
                                        // values [0,1,2] leaves only row 1 as it was.
                                        if(actionValueInt == 0){
                                            if(propertyValueInt == 1 || propertyValueInt == 2){
                                                mPropStatusList.set(i, 0);
                                                ByLog.d(TAG, "【" + mItemList.get(i).getBy_value_name() + "】和本场景执行动作互斥");
                                            }
                                        }else if(actionValueInt == 1){
                                            if(propertyValueInt == 0 || propertyValueInt == 2){
                                                mPropStatusList.set(i, 0);
                                                ByLog.d(TAG, "【" + mItemList.get(i).getBy_value_name() + "】和本场景执行动作互斥");
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            // Preselection: the first edited trigger on this device marks its matching row 17,
            // even if a filter above had set it to 0.
            int deviceId = mItemList.get(0).getHousetype_device_id();
            for(LaunchBean usedBean : mEditedLaunchList){
                if(usedBean.getHousetype_device_id() == deviceId){
                    // A single-switch device matches on by_sc_id alone. A multi-switch device must
                    // also match the switch number.
                    if(mKeyTotalNum == 0){
                        ByLog.d(TAG, "initData " + usedBean.getDevice_name() + " usedBean.getBy_sc_id():" + usedBean.getBy_sc_id() + ",usedBean.getBy_value_name():" + usedBean.getBy_value_name());
                        for (int i = 0; i < mItemList.size(); ++i) {
                            if(mItemList.get(i).getBy_sc_id() == usedBean.getBy_sc_id()){
                                mPropStatusList.set(i, 17);
                                mIsAlreadyUsed = true;
                                mSelectedIndex = i;
                                break;
                            }
                        }
                    }else{
                        for (int i = 0; i < mItemList.size(); ++i) {
                            if(mItemList.get(i).getSwitch_num() == usedBean.getSwitch_num() && mItemList.get(i).getBy_sc_id() == usedBean.getBy_sc_id()){
                                mPropStatusList.set(i, 17);
                                mIsAlreadyUsed = true;
                                mSelectedIndex = i;
                                ByLog.d(TAG, "initData switch " + usedBean.getDevice_name() + " usedBean.getBy_sc_id():" + usedBean.getBy_sc_id() + ",usedBean.getBy_value_name():" + usedBean.getBy_value_name());
                                break;
                            }
                        }
                    }

                    // Stops at the first edited trigger that matched a row. A trigger from this
                    // device that matches no row does not stop the search.
                    if(mIsAlreadyUsed){
                        break;
                    }
                }
            }

            // Statuses are final here. The adapter shares mPropStatusList, which the click handler
            // later changes in place before calling notifyDataSetChanged.
            mViewAdapter.setData(mItemList, mPropStatusList, false);

            // Updates the confirm icon for the preselected row. Without a preselection the default
            // from menu creation stays.
            if(mIsAlreadyUsed){
                invalidateOptionsMenu();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 添加触发条件
     * */
    private void addNewLaunchItem(){

        // Both checks must pass: some row at 17, and a non-negative index for the row to return.
        boolean isSelected = false;
        for(int status : mPropStatusList){
            if(status == 17){
                isSelected = true;
                break;
            }
        }

        if(!isSelected){
            ByLog.d(TAG, "addNewLaunchItem not select return");
            return;
        }

        if(mSelectedIndex < 0){
            return;
        }

        // In edit mode the chosen LaunchBean goes back to the activity that started this one,
        // under the "new_prop" extra.
        if(mIsEdited){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtra("new_prop", mItemList.get(mSelectedIndex));
            ByLog.e(TAG, "addNewLaunchItem:" + mItemList.get(mSelectedIndex).toString());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }else{
            // 关闭Activity
            if(AppManager.getAppManager().getActivity(QingAddConditionActivity.class) != null) {
                // Otherwise the result is delivered by finishing QingAddConditionActivity through
                // AppManager, but only if that activity is in its list. If it is not, this screen
                // closes without passing anything on.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtra("new_prop", mItemList.get(mSelectedIndex));
                ByLog.e(TAG,"addNewLaunchItem:"+mItemList.get(mSelectedIndex).toString());
                intent.putExtras(bundle);
                AppManager.getAppManager().finishActivityForResult(QingAddConditionActivity.class,
                        RESULT_OK, intent);
            }
        }

        // Runs on both paths once a row is selected, so confirming always closes this screen.
        finish();
    }

    /**
     * Single dispatch point for every step and network result, all on the main thread.
     */
    private void onHandleMessage(Message msg){
        // Turns the ordinal back into a constant. A code outside the enum's range would throw
        // here.
        handler_key key = handler_key.values()[msg.what];

        ByLog.d(TAG, "onHandleMessage key:" + key +", mIsStop:" + mIsStop);

        // After a back press, late results are dropped, so they cannot open dialogs, finish the
        // screen or call later steps.
        if(mIsStop){
            return;
        }

        switch (key){
            case GET_DEVICE_LAUNCH_LIST:{
                getDeviceLaunchList();
                break;
            }
            case GET_DEVICE_LAUNCH_LIST_SUCCESS:{
                getDeviceLaunchListSuccess(msg.obj);
                break;
            }
            case GET_DEVICE_LAUNCH_LIST_FAIL:{
                // Both failure cases go to the inherited handleFailureEvent with a user message
                // and the failure object.
                handleFailureEvent("获取设备触发条件失败", msg.obj);
                break;
            }
            case GET_DEVICE_LAUNCH_INFO:{
                getHouseTypeDeviceLaunchInfo();
                break;
            }
            case GET_DEVICE_LAUNCH_INFO_SUCCESS:{
                getHouseTypeDeviceLaunchInfoSuccess(msg.obj);
                break;
            }
            case GET_DEVICE_LAUNCH_INFO_FAIL:{
                handleFailureEvent("获取设备场景信息失败", msg.obj);
                break;
            }
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG,"onBackPrevious");
        super.onBackPrevious();

        // Clears queued messages, including the delayed first step. mIsStop then covers messages
        // that network callbacks post after this point.
        baseHandler.removeCallbacksAndMessages(null);
        mIsStop = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_qing_device_scene_prop);
        ButterKnife.bind(this);

        setActionBar(true, true, "触发条件");

        // initData must run before initView and initEvent, because both read the lists it creates,
        // and initEvent needs the adapter made in initView.
        initData();
        initView();
        initEvent();

        if(mIsEdited) {
            // The first step is posted with a 300 ms delay instead of being called directly, so it
            // passes through onHandleMessage and the mIsStop check.
            baseHandler.sendEmptyMessageDelayed(handler_key.GET_DEVICE_LAUNCH_LIST.ordinal(), 300);
        }else{
            // In non-edit mode an empty or missing list closes the screen at once, because there
            // is nothing to offer.
            if(mItemList.size() > 0) {
                baseHandler.sendEmptyMessageDelayed(handler_key.GET_DEVICE_LAUNCH_INFO.ordinal(), 300);
            }else{
                MyToastUtils.showToast("未发现设备触发条件属性");
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qinglian_choose_scene, menu);
        // Defers to the base class, which decides the return value that controls whether the menu
        // is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.ql_choose_scene:{
                addNewLaunchItem();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ByLog.d(TAG, "onPrepareOptionsMenu");
        // Recomputed on each invalidateOptionsMenu call: one icon when some row is at 17, the
        // other when nothing is selected.
        MenuItem mItem = menu.findItem(R.id.ql_choose_scene);
        boolean isSelected = false;
        for(int status : mPropStatusList){
            if(status == 17){
                isSelected = true;
                break;
            }
        }
        if(isSelected){
            mItem.setIcon(R.drawable.white_confirm);
        }else{
            mItem.setIcon(R.drawable.confirm);
        }
        // Returning true keeps the menu shown whether or not anything is selected.
        return true;
    }
}
