/*
 * Shows the devices and scenes of one house type in the current project and lets the user switch
 * house types, rename devices and open or create scenes. Every step runs as a message on one
 * handler: a delayed first message fetches the house type list, the first type is selected, and
 * its device and scene list is then fetched into the adapter. Network callbacks only post result
 * messages, and the handler does the parsing and view updates. Returning from a rename or scene
 * screen, pulling to refresh, or choosing another house type in the popup each post the same
 * device and scene reload message.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnGroupItemClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.Interface.ByQlOnLaunchItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.bean.GetHouseTypeListBean;
import com.by.smart.appkit.bean.GetQingDeviceAndSceneList;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.Mesh2Utils;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.SelectQlHouseTypePopup;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class QingHouseTypeEditActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "QingHouseTypeEditActivity";

    /**
     * One shared serializer, used to build the JSON body of the house type list request.
     */
    private static final Gson gson = new Gson();

    /**
     * Receives every step of the load flow; it is created in initData, so initData must run before
     * anything posts a message.
     */
    private MyHandler baseHandler;
    /**
     * Filled from the house type response; its order gives the positions used by the selection
     * popup.
     */
    private List<GetHouseTypeListBean.DataBean.HousetypeListBean> mHouseTypeList;
    /**
     * Replaced, not refilled, when a new device and scene response arrives, so the click listeners
     * and the mesh check always read the latest response.
     */
    private List<GetQingDeviceAndSceneList.DataBean> mDeviceAndSceneList;
    private QingDeviceEditAdapter mViewAdapter;
    private int mProjectId;
    /**
     * True until the first non-empty house type list selects its first entry; after that a later
     * list opens the popup instead.
     */
    private boolean mIsFirstLoadHouseTypeInfo = true;
    /**
     * Reset to false each time the popup opens and set by a pick in it; the dismiss listener
     * reloads devices only when it is true.
     */
    private boolean mIsHouseTypeUpdate = false;
    /**
     * The house type whose devices are shown; null until the first list arrives, and the create
     * button and device request do nothing while it is null.
     */
    private GetHouseTypeListBean.DataBean.HousetypeListBean mSelectedHouseTypeItem;
    /**
     * Set on leaving the screen so that result messages still arriving afterwards are ignored.
     */
    private boolean mIsStop = false;

    private RelativeLayout mActionTitle;
    private ImageView mIvRemoveArrow;
    private TextView mTvHouseType;


    @BindView(R.id.rv_ql_device_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.qing_edit_refreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.rl_create_scene)
    RelativeLayout mRlCreate;

    private SelectQlHouseTypePopup mHouseTypePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_house_type_edit);
        ButterKnife.bind(this);
        setActionBar(true, true, "");

        // Order matters: initData creates the handler and lists, addChangeAction inflates the
        // title views, initView creates the adapter, and initEvent attaches listeners to all of
        // these.
        initData();
        addChangeAction();
        initView();
        initEvent();

        // The 300 ms delay lets the screen finish starting before the house type request shows its
        // progress dialog.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_HOUSE_TYPE_LIST.ordinal(), 300);
    }

    private void initData() {
        // Falls back to project id 0 when no project has been stored.
        mProjectId = spf.getInt("ProjectId", 0);
        baseHandler = new MyHandler(this);
        mHouseTypeList = new ArrayList<>();
        // 设备和场景
        mDeviceAndSceneList = new ArrayList<>();
    }

    private void addChangeAction() {
        ByLog.d(TAG, "addChangeAction");
        actionBar = getSupportActionBar();
        // The custom flag is ORed in so the display options already set by setActionBar are kept.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        final ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        View view = getLayoutInflater().inflate(R.layout.choose_remote_type, null);

        mActionTitle = view.findViewById(R.id.rl_action_title);
        mTvHouseType = view.findViewById(R.id.tv_type_info);
        mIvRemoveArrow = view.findViewById(R.id.iv_choose_arrow);

        view.setLayoutParams(params);
        actionBar.setCustomView(view);
    }

    /**
     * Sets up a vertical list with 8 dp white dividers and a refresh layout that only supports
     * pull-to-refresh.
     */
    private void initView() {
        ByLog.d(TAG, "initView");
        mViewAdapter = new QingDeviceEditAdapter(this);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, DensityUtil.dip2px(getBaseContext(), 8.0f),
                ContextCompat.getColor(this, R.color.white)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mViewAdapter);

        // 禁止加载更多
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setNoMoreData(true);
        // 启用嵌套滚动
        mRefreshLayout.setEnableNestedScroll(true);
    }

    private void initEvent() {
        // 选择户型类型
        mActionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHouseTypePopup();
            }
        });

        // 创建场景
        mRlCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a selected house type there is no id to pass, so the tap is ignored.
                if (mSelectedHouseTypeItem == null) {
                    return;
                }
                Intent intent = new Intent(QingHouseTypeEditActivity.this, QingCreateSceneActivity.class);
                intent.putExtra("housetype_id", mSelectedHouseTypeItem.getHouse_type_id());
                // A new scene is opened with scene id 0, while the scene tap below passes the
                // scene's own id to the same screen.
                intent.putExtra("ql_scene_id", 0);
                intent.putExtra("is_mesh2", isContainMesh2Device());
                // Both scene paths use request code 20006, which onActivityResult answers with a
                // device and scene reload.
                startActivityForResult(intent, 20006);
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The reload is posted to the handler, and the refresh animation is closed after
                // 1000 ms whether or not the request has finished.
                baseHandler.sendEmptyMessage(handler_key.GET_DEVICE_SCENE_LIST.ordinal());
                //结束下拉刷新
                refreshLayout.finishRefresh(1000);
                refreshLayout.setNoMoreData(true);
            }
        });

        mViewAdapter.setOnChangeNameListener(new ByOnGroupItemClickListener() {
            @Override
            public void onItemClick(View view, int groupPosition, int childPosition) {
                // Group and child positions come from the adapter and index straight into the list
                // that was last passed to setData.
                GetQingDeviceAndSceneList.DataBean groupBean = mDeviceAndSceneList.get(groupPosition);
                GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean childBean = groupBean.getDevice_scene_list().get(childPosition);
                if (childBean == null) {
                    return;
                }
                if (childBean.getDevice_alias_arr() == null) {
                    return;
                }
                List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.DeviceAliasArrBean> deviceAliasArr = childBean.getDevice_alias_arr();
                if (deviceAliasArr == null || deviceAliasArr.size() <= 0) {
                    return;
                }
                Intent intent = new Intent(QingHouseTypeEditActivity.this, QingEditDeviceNameActivity.class);
                Bundle bundle = new Bundle();
                // The alias list is copied into an ArrayList because putParcelableArrayList
                // accepts only that type.
                ArrayList<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.DeviceAliasArrBean> deviceAlias = new ArrayList<>();
                deviceAlias.addAll(deviceAliasArr);
                bundle.putParcelableArrayList("device_alias_arr", deviceAlias);
                intent.putExtras(bundle);
                intent.putExtra("housetype_device_id", childBean.getHousetype_device_id());
                intent.putExtra("devicetype_id", childBean.getDevicetype_id());
                intent.putExtra("device_name", childBean.getDevice_name());
                startActivityForResult(intent, 20005);
            }
        });

        // 场景点击
        mViewAdapter.setLaunchListener(new ByQlOnLaunchItemClickListener() {
            @Override
            public void onItemClick(GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean sceneListBean) {
                // 打开detail
                Intent intent = new Intent(QingHouseTypeEditActivity.this, QingCreateSceneActivity.class);
                intent.putExtra("housetype_id", sceneListBean.getHousetype_id());
                intent.putExtra("ql_scene_id", sceneListBean.getQl_scene_id());
                intent.putExtra("is_mesh2", isContainMesh2Device());
                startActivityForResult(intent, 20006);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        ByLog.d(TAG, "onActivityResult requestCode:" + requestCode + "resultCode:" + resultCode);
        // The result code is not checked: any return from the rename screen (20005) or a scene
        // screen (20006) reloads the list, and other codes go to the base class.
        if (requestCode == 20005) {
            baseHandler.sendEmptyMessage(handler_key.GET_DEVICE_SCENE_LIST.ordinal());
        } else if (requestCode == 20006) {
            baseHandler.sendEmptyMessage(handler_key.GET_DEVICE_SCENE_LIST.ordinal());
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        super.onBackPrevious();
        // Pending messages are dropped and the stop flag is set, so a reply that arrives after
        // leaving cannot show toasts or finish the screen.
        baseHandler.removeCallbacksAndMessages(null);
        mIsStop = true;
    }

    /**
     * Walks every device entry of every group and returns true at the first one whose model counts
     * as mesh2; an empty list gives false.
     */
    private boolean isContainMesh2Device() {
        for (GetQingDeviceAndSceneList.DataBean device : mDeviceAndSceneList) {
            for (GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean deviceSceneListBean : device.getDevice_scene_list()) {
                if (Mesh2Utils.isMesh2Version(deviceSceneListBean.getModel())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The create button is dimmed to 20% opacity and disabled when the house type has no devices,
     * and fully shown and enabled otherwise.
     */
    private void updateCreateButtonUI(boolean show) {
        if (show) {
            mRlCreate.setAlpha(1.0f);
            mRlCreate.setEnabled(true);
        } else {
            mRlCreate.setAlpha(0.2f);
            mRlCreate.setEnabled(false);
        }
    }

    private void getHouseTypeList() {
        ByLog.d(TAG, "getHouseTypeList");
        // The dialog shown here stays open after success and is closed by the device and scene
        // request that follows, or by the empty and failure paths.
        ProgressUtil.showProgressDialog(QingHouseTypeEditActivity.this, "加载中");
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("project_id", mProjectId);
        String params = gson.toJson(paramsMap);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/housetype/list", params),
                new DisposeDataHandle(new DisposeDataListener() {
            // Both callbacks only post a message carrying the result, so all state changes happen
            // inside onHandleMessage.
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getHouseTypeList onFailure");
                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.GET_HOUSE_TYPE_LIST_FAIL.ordinal();
                getBaseHandler().sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getHouseTypeList onSuccess");
                GetHouseTypeListBean getHouseTypeListBean = (GetHouseTypeListBean) responseObj;
                Message message = new Message();
                message.obj = getHouseTypeListBean;
                message.what = handler_key.GET_HOUSE_TYPE_LIST_SUCCESS.ordinal();
                getBaseHandler().sendMessage(message);
            }
        }, GetHouseTypeListBean.class));
    }

    private void getHouseTypeListSuccess(GetHouseTypeListBean getHouseTypeListBean) {
        mHouseTypeList.clear();
        // A response without data or without a list closes the screen after a toast, while an
        // empty list only shows the toast and keeps the screen open.
        if (getHouseTypeListBean.getData() == null || getHouseTypeListBean.getData().getHousetype_list() == null) {
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showCustomToast("请创建户型数据！", 3, 1);
            QingHouseTypeEditActivity.this.finish();
        } else {
            mHouseTypeList.addAll(getHouseTypeListBean.getData().getHousetype_list());
            ByLog.d(TAG, "getHouseTypeListSuccess houseTypeList size:" + mHouseTypeList.size());
            ByLog.d(TAG, "getHouseTypeListSuccess mIsFirstLoadHouseTypeInfo:" + mIsFirstLoadHouseTypeInfo);
            if (mHouseTypeList.size() > 0) {
                // Example: with three house types on the first load, entry 0 is selected, the
                // arrow shows because the size is above 1, and the device request follows; with
                // one type the arrow stays hidden.
                if (mIsFirstLoadHouseTypeInfo) {
                    mIsFirstLoadHouseTypeInfo = false;
                    mSelectedHouseTypeItem = mHouseTypeList.get(0);
                    if (mHouseTypeList.size() > 1) {
                        mIvRemoveArrow.setVisibility(View.VISIBLE);
                    }
                    mActionTitle.setVisibility(View.VISIBLE);
                    mTvHouseType.setText("【" + mSelectedHouseTypeItem.getHousetype_name() + "】户型");

                    baseHandler.sendEmptyMessage(handler_key.GET_DEVICE_SCENE_LIST.ordinal());
                } else {
                    // On any later list the popup opens so the user picks a type again.
                    showHouseTypePopup();
                }
            } else {
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showCustomToast("请创建户型数据！", 3, 1);
            }
        }
    }

    private void getHouseTypeDeviceSceneList() {
        ByLog.d(TAG, "getHouseTypeDeviceSceneList");
        // 尚未选中户型时无法请求
        if (mSelectedHouseTypeItem == null) {
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("house_type_id", mSelectedHouseTypeItem.getHouse_type_id());
        String postBody = new Gson().toJson(param);

        // The check keeps a second dialog from opening while the one from the house type request
        // is still shown.
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(QingHouseTypeEditActivity.this, "加载中");
        }
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/qlhousetypescene/devicescenelist", postBody),
                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getHouseTypeDeviceSceneList onFailure");
                // The dialog is closed in both callbacks before the result message is posted.
                ProgressUtil.dismissProgressDialog();
                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.GET_DEVICE_LIST_SCENE_FAIL.ordinal();
                getBaseHandler().sendMessage(message);
            }

            @Override
            public void onSuccess(Object reasonObj) {
                ByLog.d(TAG, "getHouseTypeDeviceSceneList onSuccess");
                ProgressUtil.dismissProgressDialog();
                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.GET_DEVICE_LIST_SCENE_SUCCESS.ordinal();
                getBaseHandler().sendMessage(message);
            }
        }, GetQingDeviceAndSceneList.class));
    }

    private void getHouseTypeDeviceSceneListSuccess(Object obj) {
        try {
            GetQingDeviceAndSceneList qingDeviceAndSceneList = (GetQingDeviceAndSceneList) obj;
            // When the response has no data, the previous list and the button state are kept
            // unchanged.
            if (qingDeviceAndSceneList.getData() != null) {
                mDeviceAndSceneList = (qingDeviceAndSceneList.getData());
                mViewAdapter.setData(mDeviceAndSceneList);
                // A house type with no devices still clears the adapter, and it also disables
                // scene creation.
                if(mDeviceAndSceneList.size() == 0){
                    MyToastUtils.showCustomToast("获取轻连户型设备列表空，请编辑户型", 3, 1);
                    updateCreateButtonUI(false);
                } else {
                    updateCreateButtonUI(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showHouseTypePopup() {
        ByLog.d(TAG, "showHouseTypePopup");
        mHouseTypePopup = new SelectQlHouseTypePopup(QingHouseTypeEditActivity.this);
        mHouseTypePopup.setOutSideDismiss(true);
        // The current selection is found by id, not by object, because the list may have been
        // reloaded; -1 means nothing is marked.
        int position = -1;
        if (mSelectedHouseTypeItem != null) {
            for (int i = 0; i < mHouseTypeList.size(); i++) {
                if (mHouseTypeList.get(i).getHouse_type_id() == mSelectedHouseTypeItem.getHouse_type_id()) {
                    position = i;
                    break;
                }
            }
        }
        // Cleared before showing so that closing the popup without a pick causes no reload.
        mIsHouseTypeUpdate = false;
        mHouseTypePopup.setData(mHouseTypeList, position);

        /**
         * 监听关闭事件
         */
        mHouseTypePopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ByLog.d(TAG, "showHouseTypePopup onDismiss mIsHouseTypeUpdate:" + mIsHouseTypeUpdate);
                // Once closed, the popup is dropped, and each call builds a new one.
                mHouseTypePopup = null;
                if (mIsHouseTypeUpdate) {
                    baseHandler.sendEmptyMessage(handler_key.GET_DEVICE_SCENE_LIST.ordinal());
                }
            }
        });

        /**
         * 户型item监听器
         */
        mHouseTypePopup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    ByLog.d(TAG, "showHouseTypePopup onItemClick position:" + position);
                    GetHouseTypeListBean.DataBean.HousetypeListBean tmp = mHouseTypeList.get(position);
                    // A pick counts as a change when its id or its name differs from the
                    // selection; example: selected id 5 and tapped id 7 sets the flag, while
                    // tapping id 5 with the same name clears it. With no selection yet, the flag
                    // keeps its value and the pick is not applied.
                    if (mSelectedHouseTypeItem != null) {
                        if (tmp.getHouse_type_id() != mSelectedHouseTypeItem.getHouse_type_id()
                                || !tmp.getHousetype_name().equals(mSelectedHouseTypeItem.getHousetype_name())) {
                            mIsHouseTypeUpdate = true;
                        } else {
                            mIsHouseTypeUpdate = false;
                        }
                    }

                    if (mIsHouseTypeUpdate) {
                        mSelectedHouseTypeItem = mHouseTypeList.get(position);
                        mTvHouseType.setText("【" + mSelectedHouseTypeItem.getHousetype_name() + "】户型");
                    }

                    // Dismissing after the flag is set lets the dismiss listener see it and post
                    // the device reload.
                    mHouseTypePopup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mHouseTypePopup.showPopupWindow();
    }

    private void onHandleMessage(Message msg) {
        // Messages carry the enum ordinal in what, so the lookup maps them back to the enum.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key + ", mIsStop:" + mIsStop);
        // Checked after the lookup, so every message is still logged after the screen stops.
        if (mIsStop) {
            return;
        }

        switch (key) {
            case GET_HOUSE_TYPE_LIST: {
                getHouseTypeList();
                break;
            }
            case GET_HOUSE_TYPE_LIST_SUCCESS: {
                GetHouseTypeListBean obj = (GetHouseTypeListBean) msg.obj;
                getHouseTypeListSuccess(obj);
                break;
            }
            // A failed house type request leaves the screen with nothing to show, so it is closed;
            // a failed device request below keeps the screen open.
            case GET_HOUSE_TYPE_LIST_FAIL: {
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("获取户型失败", msg.obj);
                QingHouseTypeEditActivity.this.finish();
                break;
            }

            case GET_DEVICE_SCENE_LIST: {
                getHouseTypeDeviceSceneList();
                break;
            }

            case GET_DEVICE_LIST_SCENE_SUCCESS: {
                getHouseTypeDeviceSceneListSuccess(msg.obj);
                break;
            }

            case GET_DEVICE_LIST_SCENE_FAIL: {
                handleFailureEvent("获取户型场景失败", msg.obj);
                break;
            }

            default: {
                break;
            }
        }
    }

    private MyHandler getBaseHandler() {
        return baseHandler;
    }

    /**
     * The activity is held weakly so a queued message cannot keep a closed screen alive; once it
     * has been collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<QingHouseTypeEditActivity> mActivity;

        public MyHandler(QingHouseTypeEditActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QingHouseTypeEditActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            activity.onHandleMessage(msg);
        }
    }

    /**
     * Only ordinals cross the handler, so these constants are built and read within this class;
     * MAX has no case and falls to default.
     */
    private enum handler_key {
        GET_HOUSE_TYPE_LIST,
        GET_HOUSE_TYPE_LIST_SUCCESS,
        GET_HOUSE_TYPE_LIST_FAIL,
        GET_DEVICE_SCENE_LIST,
        GET_DEVICE_LIST_SCENE_SUCCESS,
        GET_DEVICE_LIST_SCENE_FAIL,
        MAX
    }
}
