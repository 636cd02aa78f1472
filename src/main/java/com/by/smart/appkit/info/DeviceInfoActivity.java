/*
 * Shows one house device's properties in a pull-to-refresh list and lets the user change them. A
 * get-prop request runs on start, on each pull and on each resume after the first load, and
 * getCommonPropSuccess turns its property list into typed row objects in mItemMap, which
 * MultiAdapter displays. After the first reply, createOtherItems registers FuncItem helpers for
 * device-specific extras such as reset, switch-disable, memory-switch and gateway-reset state, and
 * every later load re-requests them. Each network callback posts a handler_key ordinal to
 * MyHandler, so results reach the views through one switch. mFunSum tracks which helper replies
 * are still pending, so updateAllProp knows when to close the progress dialog and report errors.
 * Row edits and actions come back through the OnDeviceInfoChangeListener methods, which pick the
 * request to send from an endpoint or action string.
 */
package com.by.smart.appkit.info;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.OnDeviceInfoChangeListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.AddByBleRemoteActivity;
import com.by.smart.appkit.add.AddByRemoteActivity;
import com.by.smart.appkit.add.NewByBleRemoteActivity;
import com.by.smart.appkit.bean.BleOtaVersionRequestBean;
import com.by.smart.appkit.bean.BleOtaVersionResponseBean;
import com.by.smart.appkit.bean.ByGatewayVersionResponseBean;
import com.by.smart.appkit.bean.ByIRCodeInfoBean;
import com.by.smart.appkit.bean.ByRemoteConstitBean;
import com.by.smart.appkit.bean.CheckIRBean;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.PageInfoBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.info.adpter.MultiAdapter;
import com.by.smart.appkit.info.builders.DisableSwitchItem;
import com.by.smart.appkit.info.builders.FuncItem;
import com.by.smart.appkit.info.builders.GatewayResetItem;
import com.by.smart.appkit.info.builders.GetResetItem;
import com.by.smart.appkit.info.builders.ItemCallback;
import com.by.smart.appkit.info.builders.MemorySwitchItem;
import com.by.smart.appkit.info.entities.ActionData;
import com.by.smart.appkit.info.entities.ColorViewData;
import com.by.smart.appkit.info.entities.CountData;
import com.by.smart.appkit.info.entities.DatePickerData;
import com.by.smart.appkit.info.entities.DefaultData;
import com.by.smart.appkit.info.entities.DeviceItemBean;
import com.by.smart.appkit.info.entities.FirmwareData;
import com.by.smart.appkit.info.entities.GroupViewData;
import com.by.smart.appkit.info.entities.InputAnyData;
import com.by.smart.appkit.info.entities.InputTextViewData;
import com.by.smart.appkit.info.entities.InputViewData;
import com.by.smart.appkit.info.entities.InvalidViewData;
import com.by.smart.appkit.info.entities.ProgressData;
import com.by.smart.appkit.info.entities.RadioGroupData;
import com.by.smart.appkit.info.entities.ResetSwitchData;
import com.by.smart.appkit.info.entities.SwitchData;
import com.by.smart.appkit.info.entities.TextViewData;
import com.by.smart.appkit.info.entities.TitlesViewData;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.ota.LockerActivity;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDeviceInfoChangeListener so the list rows can report value changes and action taps
 * back here; the adapter is built with this activity in initData.
 */
public class DeviceInfoActivity extends BYConfigModuleBaseActivity implements OnDeviceInfoChangeListener {
    private static final String TAG = "DeviceInfoActivity";
    /**
     * Device record read from the "HouseDeviceBean" parcelable extra; onCreate finishes the
     * activity when it is missing, so every later method dereferences it without a null check.
     */
    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    /**
     * House device id kept as a string; request builders call Integer.parseInt on it, so it must
     * hold a decimal integer or those calls throw NumberFormatException.
     */
    private String houseDeviceId;
    /**
     * True from initData until the first get-prop reply is handled; getCommonNextAction uses it to
     * create the extra items exactly once, and onResume uses it to skip a second load while the
     * first one is still queued.
     */
    private boolean mIsFirstCreated;
    /**
     * Type definition string used for all device type matching and sent as device_type; initData
     * takes the Mi type definition when it is non-empty and otherwise the house type definition.
     */
    private String mDeviceTypeDef;

    /**
     * kfid taken from an 8104 IR check failure in handleIRCheckFailed; downloadCodeLibrary returns
     * early while it is null, and intentToDownloadCode passes it on as an extra even when null.
     */
    private String mNewKfid;
    /**
     * String prop id of the row that started the vendor gateway check; checkByGwVersion looks it
     * up in mItemMap to choose the prop name it sends.
     */
    private String mCurrentPropIdStr;
    /**
     * Project id read from the spf preferences in initData, 0 when the key is absent; it goes into
     * every request body built here.
     */
    private int project_id;
    /**
     * Set only when the user asks for reset info through onActionCommand, which also opens a
     * progress dialog; the GET_RESET_INFO reply branch clears it and closes that dialog.
     */
    private boolean mIsResetLoading = false;
    /**
     * Set in onBackPrevious; once true, handleMessage drops every message, so replies that were
     * already posted no longer touch the views.
     */
    private boolean mIsQuit = false;

    /**
     * All rows by key, in insertion order, which is the order the adapter receives. Common props
     * use the prop id string, groups use name plus id, and fixed names such as "reset_prop" or
     * "getpublic" are looked up for helper rows. Removing a key and putting it again moves that
     * row to the end.
     */
    private LinkedHashMap<String/*map key*/, DeviceItemBean> mItemMap;
    private MultiAdapter mRvAdapter;
    /**
     * Dialog created by handleAlert; kept as a field so its buttons and onDestroy can close it.
     */
    private AlertDialog mDialog;
    /**
     * Failure object of the latest get-prop or set-prop request; cleared when such a request
     * starts and reported by updateAllProp or handleSetCommonPropFail.
     */
    private Object mFailureReason;

    @BindView(R.id.at_device_info)
    RelativeLayout mRlInfo;
    @BindView(R.id.rcv_device_info)
    RecyclerView mRv;
    @BindView(R.id.info_refreshLayout)
    RefreshLayout mRefreshLayout;

    /**
     * Message ids for baseHandler. Requests send ordinal() as msg.what and handleMessage maps it
     * back with values()[what]; the GET_* ordinals also serve as mFunSum weights (GET_RESET_INFO
     * 2, GET_SWITCH_DISABLE 8, GET_GATEWAY_RESET_INFO 13, GET_MEMORY_SWITCH 17), so reordering
     * constants changes both.
     */
    private enum handler_key {
        SET_DEVICE_PROP_SUCCESS,
        SET_DEVICE_PROP_FAILED,

        GET_RESET_INFO,
        GET_RESET_INFO_SUCCESS,
        GET_RESET_INFO_FAILED,
        SET_RESET_INFO_SUCCESS,

        CHECK_DEVICE_VERSION_SUCCESS,
        UPGRADE_DEVICE_VERSION_SUCCESS,

        GET_SWITCH_DISABLE,
        GET_SWITCH_DISABLE_SUCCESS,
        GET_SWITCH_DISABLE_FAILED,
        SET_SWITCH_DISABLE_SUCCESS,
        SET_SWITCH_DISABLE_FAILED,

        GET_GATEWAY_RESET_INFO,
        GET_GATEWAY_RESET_INFO_SUCCESS,
        GET_GATEWAY_RESET_INFO_FAILED,
        SET_GATEWAY_RESET_INFO_SUCCESS,

        GET_MEMORY_SWITCH,
        GET_MEMORY_SWITCH_SUCCESS,
        GET_MEMORY_SWITCH_FAILED,
        SET_MEMORY_SWITCH_SUCCESS,
        SET_MEMORY_SWITCH_FAILED,

        GET_BY_GATEWAY_VERSION,
        GET_BY_GATEWAY_VERSION_SUCCESS,
        GET_BY_GATEWAY_VERSION_FAILED,

        IR_CHECK_CODE_FAILED,
        PANEL_ADDR_READY_FAILED,

        GET_COMMON_PROP,
        GET_COMMON_PROP_SUCCESS,
        GET_COMMON_PROP_FAILED,

        SET_COMMON_PROP,
        SET_COMMON_PROP_SUCCESS,
        SET_COMMON_PROP_FAILED,

        GET_UPGRADE_INFO_SUCCESS,
        UPGRADE_SUB_DEVICE_SUCCESS,

        GET_BYGW_VERSION_SUCCESS,

        MAX,
    }

    /**
     * Static handler that holds the activity only weakly, so queued messages do not keep a
     * finished activity reachable; it is created in a field initializer with the no-argument
     * Handler constructor and therefore uses the looper of the thread that constructs the
     * activity.
     */
    private static class MyHandler extends Handler {
        private WeakReference<DeviceInfoActivity> mActivity;

        public MyHandler(DeviceInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Runs every network result on the handler's looper; the two guards below drop the message
         * when the activity has been collected or the user has already left.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceInfoActivity activity = mActivity.get();
            if (null == activity) {
                return;
            }

            if (activity.mIsQuit) {
                return;
            }

            // msg.what must be a handler_key ordinal; any other value throws
            // ArrayIndexOutOfBoundsException here.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case SET_DEVICE_PROP_SUCCESS:
                    activity.setPropCommandResponse((DeviceItemBean) msg.obj);
                    break;
                case GET_COMMON_PROP:
                    // Pull-to-refresh and onResume also route here, so the loading dialog is only
                    // opened when none is showing yet.
                    if (!ProgressUtil.isShow()) {
                        ProgressUtil.showProgressDialog(activity, "加载中...");
                    }
                    activity.requestCommonProp();
                    break;
                case GET_COMMON_PROP_SUCCESS:
                    // Success and failure both continue to getCommonNextAction, so extra items are
                    // still created and requested when the common list fails; that failure is
                    // reported later by updateAllProp through mFailureReason.
                    activity.getCommonPropSuccess(msg.obj);
                    activity.getCommonNextAction();
                    break;
                case GET_COMMON_PROP_FAILED:
                    activity.getCommonPropFail(msg.obj);
                    activity.getCommonNextAction();
                    break;
                case SET_COMMON_PROP_SUCCESS:
                    activity.handleSetCommonPropSuccess((DeviceItemBean) msg.obj);
                    break;
                case SET_COMMON_PROP_FAILED:
                    activity.handleSetCommonPropFail(msg.obj);
                    break;

                case GET_RESET_INFO:
                    // Loading the reset helper adds its weight to mFunSum; the matching SUCCESS or
                    // FAILED message below takes it away again.
                    activity.requestDeviceResetProp();
                    break;
                case GET_RESET_INFO_SUCCESS:
                    activity.updateOneItem((Map<String, String>) msg.obj);
                    // fall through to the shared counter update
                case GET_RESET_INFO_FAILED:
                    // Only the user-started reset query sets this flag and opens its own dialog;
                    // the automatic query leaves closing the dialog to updateAllProp.
                    if (activity.mIsResetLoading) {
                        activity.mIsResetLoading = false;
                        ProgressUtil.dismissProgressDialog();
                    }

                    // Returns the weight of 2 added in requestDeviceResetProp, then lets
                    // updateAllProp check whether any helper is still pending.
                    activity.mFunSum -= handler_key.GET_RESET_INFO.ordinal();
                    activity.updateAllProp();
                    break;
                case SET_RESET_INFO_SUCCESS:
                    // msg.obj is the boxed int that setResetInfo sent; updateResetInfo maps it
                    // onto the reset_prop row.
                    activity.updateResetInfo((int) msg.obj);
                    break;
                case CHECK_DEVICE_VERSION_SUCCESS:
                    activity.handleCheckVersionResponse(msg.obj);
                    break;

                case GET_SWITCH_DISABLE:
                    activity.requestDisableSwitch();
                    break;
                case GET_SWITCH_DISABLE_SUCCESS:
                    activity.updateOneItem((Map<String, String>) msg.obj);
                    // fall through to the shared counter update
                case GET_SWITCH_DISABLE_FAILED:
                    // Returns the weight of 8 added in requestDisableSwitch.
                    activity.mFunSum -= handler_key.GET_SWITCH_DISABLE.ordinal();
                    activity.updateAllProp();
                    break;
                case SET_SWITCH_DISABLE_SUCCESS:
                    // Writes the confirmed value into the row, then closes the dialog opened by
                    // setSwitchDisableInfo; the failure branch below only closes it, so the row
                    // keeps its earlier data.
                    activity.setSwitchDisableResponse((DeviceItemBean) msg.obj);
                    ProgressUtil.dismissProgressDialog();
                    break;
                case SET_SWITCH_DISABLE_FAILED:
                    ProgressUtil.dismissProgressDialog();
                    break;
                case GET_MEMORY_SWITCH:
                    activity.requestMemorySwitch();
                    break;
                case GET_MEMORY_SWITCH_SUCCESS:
                    activity.updateOneItem((Map<String, String>) msg.obj);
                    // fall through to the shared counter update
                case GET_MEMORY_SWITCH_FAILED:
                    // Returns the weight of 17 added in requestMemorySwitch.
                    activity.mFunSum -= handler_key.GET_MEMORY_SWITCH.ordinal();
                    activity.updateAllProp();
                    break;
                case SET_MEMORY_SWITCH_SUCCESS:
                    // Same order as the disable case: the row is updated from the bean before the
                    // dialog from setMemorySwitchInfo closes.
                    activity.setMemorySwitchResponse((DeviceItemBean) msg.obj);
                    ProgressUtil.dismissProgressDialog();
                    break;
                case SET_MEMORY_SWITCH_FAILED:
                    ProgressUtil.dismissProgressDialog();
                    break;
                case GET_GATEWAY_RESET_INFO:
                    activity.requestGatewayReset();
                    break;
                case GET_GATEWAY_RESET_INFO_SUCCESS:
                    activity.updateOneItem((Map<String, String>) msg.obj);
                    // fall through to the shared counter update
                case GET_GATEWAY_RESET_INFO_FAILED:
                    // Returns the weight of 13 added in requestGatewayReset.
                    activity.mFunSum -= handler_key.GET_GATEWAY_RESET_INFO.ordinal();
                    activity.updateAllProp();
                    break;
                case SET_GATEWAY_RESET_INFO_SUCCESS:
                    // msg.obj is the boxed value that setGatewayResetInfo sent, not the server
                    // response.
                    activity.updateGatewayResetInfo((int) msg.obj);
                    break;
                case GET_BY_GATEWAY_VERSION_SUCCESS:
                    // msg.obj is the latest version string from checkByGatewayVersion; the alert's
                    // confirm button repeats that call in upgrade mode.
                    activity.handleAlert("byGatewayUpgrade", (String) msg.obj);
                    break;
                case IR_CHECK_CODE_FAILED:
                    // The whole failure object is passed on so handleIRCheckFailed can tell the
                    // 8103 and 8104 result codes apart.
                    activity.handleIRCheckFailed(msg.obj);
                    break;
                case PANEL_ADDR_READY_FAILED:
                    activity.handleFailureEvent("同步地址下发失败", msg.obj);
                    break;
                case GET_UPGRADE_INFO_SUCCESS:
                    // msg.obj is the data part of the OTA info reply and may be null;
                    // upgradeVersionSuccess treats a missing app entry as up to date.
                    activity.upgradeVersionSuccess((BleOtaVersionResponseBean.DataBean) msg.obj);
                    break;
                case UPGRADE_SUB_DEVICE_SUCCESS:
                    // noIDAlert comes from the base class and shows the fixed text as a dialog.
                    activity.noIDAlert(activity, "升级指令已发送成功，大约需要1分钟完成，请稍后下拉刷新查看");
                    break;
                case GET_BYGW_VERSION_SUCCESS:
                    // Same alert text as the byGatewayUpgrade case, but confirming calls
                    // checkByGwVersion instead of checkByGatewayVersion.
                    activity.handleAlert("byServerGatewayUpgrade", (String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * FuncItem helpers keyed by the ordinal of their GET_* message; createOtherItems fills it
     * once, and requestOtherItems issues one request for each entry present.
     */
    private Map<Integer, FuncItem> mFunMap;
    /**
     * Sum of the weights of helper requests still waiting for a reply. Example: a switch with both
     * the disable and memory helpers adds 8 and 17 to reach 25; the disable reply brings it to 17
     * and the memory reply to 0, at which point updateAllProp closes the dialog.
     */
    private int mFunSum;

    /**
     * Built in a field initializer because onCreate already posts to it before any other setup
     * could create it.
     */
    private MyHandler baseHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        ButterKnife.bind(this);

        // The launching intent must carry extras, since getExtras() is dereferenced directly; a
        // missing bean ends the activity before any other state is set up.
        houseDeviceTypeListBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        if (null == houseDeviceTypeListBean) {
            finish();
            return;
        }

        // Action bar title is the device name followed by a fixed suffix.
        setActionBar(true, true, houseDeviceTypeListBean.getDevice_name() + "信息");
        // initData must run before initEvent and before the first load message, because both use
        // mItemMap, the adapter and the id fields it sets.
        initData();
        initEvent();
        // The first load is posted after 300 ms rather than run inline; onResume skips its own
        // load while mIsFirstCreated is still true, so only this one runs on start.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_COMMON_PROP.ordinal(), 300);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Networking methods "6" and "9" get the remote menu with reselect, type info and IR code
        // check; other devices get no extra menu items. getNetworking_method() must not return
        // null here.
        String networking_method = houseDeviceTypeListBean.getNetworking_method();
        if (networking_method.equals("6") || networking_method.equals("9")) {
            getMenuInflater().inflate(R.menu.smart_by_remote_info, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog when the screen leaves the foreground; a request still
        // running may post its result later through baseHandler.
        ProgressUtil.dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads when coming back from another screen, such as the color picker or an OTA screen,
        // so values changed there appear; skipped on the first resume because onCreate already
        // queued the load.
        if (!mIsFirstCreated) {
            baseHandler.sendEmptyMessage(handler_key.GET_COMMON_PROP.ordinal());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a toast still showing so it does not linger over the next screen.
        MyToastUtils.cancelToast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes an alert left open by handleAlert so its window is not left attached to a
        // destroyed activity.
        if (null != mDialog) {
            mDialog.dismiss();
        }

        // Drops every queued message, including a delayed first load or delayed reset failure, so
        // none of them runs after destruction.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // Passes this activity to CommonOkHttpClient.cancel before leaving; mIsQuit then stops
        // handleMessage for any reply that was already posted.
        CommonOkHttpClient.cancel(this);
        baseHandler.removeCallbacksAndMessages(null);
        mIsQuit = true;
        super.onBackPrevious();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // All three menu actions need the device online; isOnline() equal to 1 means online, any
        // other value only shows an offline toast.
        if (itemId == R.id.action_reselect) {
            if (houseDeviceTypeListBean.isOnline() == 1) {
                intentToReselect();
            } else {
                MyToastUtils.showToast("设备离线，不支持该操作");
            }
            return true;
        }
        if (itemId == R.id.action_type_info) {
            if (houseDeviceTypeListBean.isOnline() == 1) {
                getIRCodeInfo();
            } else {
                MyToastUtils.showToast("设备离线，不支持该操作");
            }
            return true;
        }
        if (itemId == R.id.check_ircode) {
            if (houseDeviceTypeListBean.isOnline() == 1) {
                checkIRCode();
            } else {
                MyToastUtils.showToast("设备离线，不支持该操作");
            }
            return true;
        }
        // Items not handled above go to the base class, which handles the action bar buttons set
        // up in onCreate.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets per-screen state, chooses the type definition, works out whether rows are editable
     * and wires up the RecyclerView; it is called once from onCreate.
     */
    private void initData() {
        mIsFirstCreated = true;
        mFunSum = 0;
        mItemMap = new LinkedHashMap<>();
        mFunMap = new HashMap<>();
        project_id = spf.getInt("ProjectId", 0);
        houseDeviceId = houseDeviceTypeListBean.getHousedevice_id();
        // TextUtils.isEmpty also covers null, so an absent or empty Mi type definition falls back
        // to the house type definition.
        if (null != houseDeviceTypeListBean.getMi_type_def() && !TextUtils.isEmpty(houseDeviceTypeListBean.getMi_type_def())) {
            mDeviceTypeDef = houseDeviceTypeListBean.getMi_type_def();
            ByLog.e(TAG, "use mi type_def:" + mDeviceTypeDef);
        } else {
            mDeviceTypeDef = houseDeviceTypeListBean.getType_def();
            ByLog.e(TAG, "use houseType type_def:" + mDeviceTypeDef);
        }
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setNoMoreData(true);
        // online is the flag MultiAdapter receives; an offline device can still count as online
        // through the networking method checks below.
        boolean online = (houseDeviceTypeListBean.isOnline() == 1) ? true : false;
        if (!online) {
            String networking_method = houseDeviceTypeListBean.getNetworking_method();
            if (null != networking_method && !TextUtils.isEmpty(networking_method)) {
                // Networking method "12" is always treated as online, whatever isOnline() reports.
                if (networking_method.equals("12")) {
                    online = true;
                } else if (networking_method.equals("15") || networking_method.equals("17") || networking_method.equals("20")) {

                    // Methods "15", "17" and "20" take their state from the parent device in
                    // gHDTLMap; with no parent id or no map entry the device stays offline.
                    String parent_id = houseDeviceTypeListBean.getParent_id();
                    if (!TextUtils.isEmpty(parent_id) && BYSmartDeploy.gHDTLMap.containsKey(parent_id)) {
                        online = BYSmartDeploy.gHDTLMap.get(parent_id).isOnline() == 1 ? true : false;
                    }
                }
            }

            if (!online) {
                // Offline devices get a tinted screen background; the same flag goes to the
                // adapter below.
                mRlInfo.setBackgroundColor(Color.parseColor("#CAE1FF"));
            }
        }


        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The adapter gets this activity and the online flag computed above; it is created once
        // and later fed through setData.
        mRvAdapter = new MultiAdapter(this, online);
        mRv.setAdapter(mRvAdapter);
        RecyclerView.ItemAnimator animator = mRv.getItemAnimator();
        // Turns off change animations so item change notifications redraw a row in place without
        // the default cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void initEvent() {
        // A pull sends the same GET_COMMON_PROP message as onResume; the refresh indicator closes
        // after 1000 ms whenever the reply arrives, and load-more stays disabled.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                baseHandler.sendEmptyMessage(handler_key.GET_COMMON_PROP.ordinal());
                refreshLayout.finishRefresh(1000);
                refreshLayout.setNoMoreData(true);
            }
        });
    }

    /**
     * Adds a did query row with an empty value, keyed by its prop_name; the action string
     * "QueryZkp4Did" is handled in onActionCommand by showCopyDialog.
     */
    private void initQueryZkp4DidItem() {
        ByLog.d(TAG, "initQueryZkp4DidItem");
        DeviceItemBean bean = new FirmwareData("QueryZkp4Did");
        bean.prop_value = "";
        bean.setDisplay_name("did查询");
        bean.setValue_type("string");
        bean.setService_name("QueryZkp4Did");
        mItemMap.put(bean.prop_name, bean);
    }

    /**
     * Adds a BLE reset row with an empty value, keyed by its prop_name; createOtherItems calls
     * this only for networking method "8".
     */
    private void initBleResetItem() {
        ByLog.d(TAG, "initBleResetItem");
        DeviceItemBean bean = new FirmwareData("BleReset");
        bean.prop_value = "";
        bean.setDisplay_name("近场重置");
        bean.setValue_type("string");
        bean.setService_name("BleReset");
        mItemMap.put(bean.prop_name, bean);
    }

    /**
     * Adds two text rows whose keys, "speakerClear" and "speakerControlTv", are also action
     * strings handled in onActionCommand; the first is built as a plain bean and wrapped in
     * TextViewData, the second is created as TextViewData directly.
     */
    private void initSpeakerItems() {
        DeviceItemBean speakerBean = new DeviceItemBean("speakerClear");
        speakerBean.prop_value = "清除聊天记录";
        mItemMap.put(speakerBean.prop_name, new TextViewData(speakerBean));

        speakerBean = new TextViewData("speakerControlTv");
        speakerBean.prop_value = "音箱控制电视";
        mItemMap.put(speakerBean.prop_name, speakerBean);
    }

    /**
     * Starts the main load: posts project, house and device ids with side "app", giving
     * DeviceCommonPropBean as the response class. Both outcomes go to baseHandler, whose branches
     * call getCommonNextAction.
     */
    private void requestCommonProp() {
        ByLog.d(TAG, "requestCommonProp");
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));
        deviceStateMap.put("side", "app");

        Gson gson = new Gson();
        String postString = gson.toJson(deviceStateMap);
        // Cleared before each load so a failure kept from an earlier request is not reported again
        // by updateAllProp.
        mFailureReason = null;
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome" +
                        ".example/optservice/device/control/getprop/v3",
                postString),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_COMMON_PROP_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        // Stored before the message is posted, so updateAllProp can report it once
                        // pending helper requests are done.
                        mFailureReason = reasonObj;
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_COMMON_PROP_FAILED.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, DeviceCommonPropBean.class));
    }

    /**
     * Queries the reset state through the GET_RESET_INFO helper; mFunMap must hold that entry,
     * which createOtherItems registers, since get would otherwise return null. The weight of 2 is
     * added before the request and subtracted by the reply branch in MyHandler.
     */
    private void requestDeviceResetProp() {
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));

        Gson gson = new Gson();
        String postString = gson.toJson(deviceStateMap);
        mFunSum += handler_key.GET_RESET_INFO.ordinal();
        mFunMap.get(handler_key.GET_RESET_INFO.ordinal()).request(postString);
    }

    /**
     * Queries gateway reset state through its helper with project and device ids only, adding a
     * weight of 13 to mFunSum.
     */
    private void requestGatewayReset() {
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));

        Gson gson = new Gson();
        String postString = gson.toJson(deviceStateMap);
        mFunSum += handler_key.GET_GATEWAY_RESET_INFO.ordinal();
        mFunMap.get(handler_key.GET_GATEWAY_RESET_INFO.ordinal()).request(postString);
    }

    /**
     * Sends a new gateway reset value. On success the same value comes back through
     * SET_GATEWAY_RESET_INFO_SUCCESS and is written into the getpublic row; on failure the row is
     * left unchanged and the error is shown with a prefix.
     */
    private void setGatewayResetInfo(final int resetValue) {
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));
        deviceStateMap.put("value", resetValue);

        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://" +
                        "appservice" +
                        ".smarthome.example/optservice/mobile/device/rpc/gateway/setpublic",
                gson.toJson(deviceStateMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "setGatewayResetInfo onSuccess");
                        Message msg = new Message();
                        // The value that was sent, not the response, is what the handler writes
                        // into the row.
                        msg.obj = resetValue;
                        msg.what = handler_key.SET_GATEWAY_RESET_INFO_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "setGatewayResetInfo onFailure");
                        handleFailureEvent("设置网关防重置失败", reasonObj);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Queries the switch-disable state; the body also carries the house-type device id, which must
     * be a decimal string. Adds a weight of 8 to mFunSum.
     */
    private void requestDisableSwitch() {
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));
        deviceStateMap.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean
                .getHousetypedevice_id()));

        Gson gson = new Gson();
        String postString = gson.toJson(deviceStateMap);
        mFunSum += handler_key.GET_SWITCH_DISABLE.ordinal();
        mFunMap.get(handler_key.GET_SWITCH_DISABLE.ordinal()).request(postString);
    }

    /**
     * Queries the memory switch state by house-type device id, with the device's real id sent as
     * sid; adds a weight of 17 to mFunSum.
     */
    private void requestMemorySwitch() {
        ByLog.d(TAG, "requestMemorySwitch");
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean
                .getHousetypedevice_id()));
        deviceStateMap.put("sid", houseDeviceTypeListBean.getReal_id());

        Gson gson = new Gson();
        String postString = gson.toJson(deviceStateMap);
        mFunSum += handler_key.GET_MEMORY_SWITCH.ordinal();
        mFunMap.get(handler_key.GET_MEMORY_SWITCH.ordinal()).request(postString);
    }

    /**
     * Sends one disable setting: contentBean.prop_name names the setting and prop_value must parse
     * as an int. The progress dialog opened here stays up until the SET_SWITCH_DISABLE success or
     * failure message closes it.
     */
    private void setSwitchDisableInfo(final DeviceItemBean contentBean) {
        ProgressUtil.showProgressDialog(this, "设置中...");
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));
        deviceStateMap.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean
                .getHousetypedevice_id()));
        deviceStateMap.put("disable_name", contentBean.prop_name);
        deviceStateMap.put("disable_value", Integer.parseInt(contentBean.prop_value));
        ByLog.d(TAG, "setSwitchDisableInfo disableValue: " + contentBean.prop_value);

        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice" +
                        ".smarthome.example/optservice/mobile/device/rpc/setdisable",
                gson.toJson(deviceStateMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "setSwitchDisableInfo onSuccess");
                        Message msg = new Message();
                        // The bean carries the requested value, which setSwitchDisableResponse
                        // copies into the matching row.
                        msg.obj = contentBean;
                        msg.what = handler_key.SET_SWITCH_DISABLE_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "setSwitchDisableInfo onFailure");
                        // The failure message only closes the dialog; the row keeps its earlier
                        // data while the error is shown.
                        baseHandler.sendEmptyMessage(handler_key.SET_SWITCH_DISABLE_FAILED.ordinal());
                        handleFailureEvent("设置转无线开关失败", reasonObj);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Sends the power-off memory setting; prop_value must parse as an int, and the dialog opened
     * here is closed by the SET_MEMORY_SWITCH success or failure message.
     */
    private void setMemorySwitchInfo(final DeviceItemBean contentBean) {
        ProgressUtil.showProgressDialog(this, "设置中...");
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean
                .getHousetypedevice_id()));

        Gson gson = new Gson();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("poweroff_memory", Integer.parseInt(contentBean.prop_value));
        ByLog.d(TAG, "setMemorySwitchInfo poweroff_memory: " + contentBean.prop_value);
        paramsMap.put("sid", houseDeviceTypeListBean.getReal_id());
        // power_off_param is itself a JSON string nested inside the body. Example: prop_value "1"
        // and sid "abc" give a power_off_param string holding an object with poweroff_memory 1 and
        // sid "abc", which the outer serialization then escapes.
        deviceStateMap.put("power_off_param", gson.toJson(paramsMap));

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice" +
                        ".smarthome.example/smartservice/mobile/housedevice/setpoweroffmemorystate",
                gson.toJson(deviceStateMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "setMemorySwitchInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = contentBean;
                        msg.what = handler_key.SET_MEMORY_SWITCH_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "setMemorySwitchInfo onFailure");
                        baseHandler.sendEmptyMessage(handler_key.SET_MEMORY_SWITCH_FAILED.ordinal());
                        handleFailureEvent("设置断电记忆失败", reasonObj);
                    }
                }));
    }

    /**
     * Sends enable_or_forbid for the device reset setting; on success the sent value reaches
     * updateResetInfo through SET_RESET_INFO_SUCCESS, and on failure only the error is shown.
     */
    private void setResetInfo(final int resetValue) {
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));
        deviceStateMap.put("enable_or_forbid", resetValue);

        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice" +
                        ".smarthome.example/smartservice/mobile/housedevice/setresetstate",
                gson.toJson(deviceStateMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "setResetInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = resetValue;
                        msg.what = handler_key.SET_RESET_INFO_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "setResetInfo onFailure");
                        handleFailureEvent("设置防重置失败", reasonObj);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Called after the main load and after each helper reply. While mFunSum is above zero helper
     * requests are still pending and nothing happens; at zero or below it resets the counter,
     * closes the dialog and shows the stored load failure or, with no failure and no rows, a
     * notice that no property is configured.
     */
    private void updateAllProp() {
        ByLog.d(TAG, "updateAllProp mFunSum:" + mFunSum);
        if (mFunSum <= 0) {
            ProgressUtil.dismissProgressDialog();
            // Also clears any negative value, so the next round of helper requests counts up from
            // zero.
            mFunSum = 0;
            ByLog.d(TAG, "updateAllProp mItemMap.size(): " + mItemMap.size());
            if (null != mFailureReason) {
                handleFailureEvent("获取设备属性失败", mFailureReason);
            } else if (mItemMap.size() == 0) {
                MyToastUtils.showCustomToast("未配置任何属性", 3, 1);
            }
        }
    }

    private void getCommonPropFail(Object exObj) {
        ByLog.d(TAG, "getCommonPropFail");
    }

    private void getCommonPropSuccess(Object obj) {
        ByLog.d(TAG, "getCommonPropSuccess");
        try {
            // A null response or a null data section returns early and leaves mItemMap unchanged.
            DeviceCommonPropBean serResposeBasic = (DeviceCommonPropBean) obj;
            if (null == serResposeBasic) {
                return;
            }

            DeviceCommonPropBean.DataBean res = serResposeBasic.getData();
            if (null == res) {
                return;
            }

            List<DeviceCommonPropBean.DataBean.PropListBean> propData = res.getProp_list();
            // Each prop's ui_type picks the row class; each case checks the fields that class
            // needs and sends a prop that lacks them to setInvalidItem, and continue moves on to
            // the next prop.
            if (null != propData && propData.size() > 0) {
                for (DeviceCommonPropBean.DataBean.PropListBean prop : propData) {
                    int ui_type = prop.getUi_type();
                    // The prop id string is the map key, so a prop keeps its row across loads as
                    // long as its id does not change.
                    String mapKey = Integer.toString(prop.getProp_id());
                    String service_name = "CommonPropService" + prop.getProp_id();
                    DeviceItemBean item;
                    // Set when the key is new or holds a row of another class; otherwise the
                    // existing row object stays in the map and only its values are refreshed.
                    // Entries missing from a later reply are not removed here.
                    boolean isNeedCreate = false;
                    switch (ui_type) {
                        // ui_type 0, switch row: needs a current value, a non-empty value list
                        // other than "[]" and a value type that is neither float nor string.
                        case 0:
                            if (null == prop.getCurr_value() ||
                                    null == prop.getValue_list() || TextUtils.isEmpty
                                    (prop.getValue_list()) || prop.getValue_list().equals("[]")
                                    || null == prop.getValue_type()
                                    || prop.getValue_type().equals("float")
                                    || prop.getValue_type().equals("string")) {

                                setInvalidItem(mapKey, prop);
                                continue;
                            }
                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof SwitchData)) {
                                    // A row of another class is removed before the new one is put,
                                    // so the key moves to the end of the order.
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }
                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                item = new SwitchData(mapKey);
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }

                            // setup, current value and value list are refreshed on both new and
                            // reused rows.
                            item.setSetup(prop.getSetup());
                            item.setCommon_curr_value(prop.getCurr_value());
                            item.setCommon_value_list(prop.getValue_list());
                            mItemMap.put(mapKey, item);
                            break;
                        // ui_type 1, radio group: same checks as the switch except that a null
                        // current value is allowed.
                        case 1:
                            if (null == prop.getValue_list() || TextUtils.isEmpty
                                    (prop.getValue_list()) || prop.getValue_list().equals("[]") ||
                                    null == prop.getValue_type()
                                    || prop.getValue_type().equals("float")
                                    || prop.getValue_type().equals("string")) {

                                setInvalidItem(mapKey, prop);
                                continue;
                            }

                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof RadioGroupData)) {
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }

                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                item = new RadioGroupData(service_name, mapKey, "");
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }

                            item.setSetup(prop.getSetup());
                            item.setCommon_value_list(prop.getValue_list());
                            item.setCommon_curr_value(prop.getCurr_value());
                            mItemMap.put(mapKey, item);
                            break;
                        // ui_type 2, counter: needs a current value and a non-empty value list;
                        // bool and string types get the invalid row.
                        case 2:
                            if (null == prop.getCurr_value() ||
                                    null == prop.getValue_list() || TextUtils.isEmpty
                                    (prop.getValue_list()) || prop.getValue_list().equals("[]") ||
                                    null == prop.getValue_type()
                                    || prop.getValue_type().equals("bool")
                                    || prop.getValue_type().equals("string")) {

                                setInvalidItem(mapKey, prop);
                                continue;
                            }

                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof CountData)) {
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }
                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                item = new CountData(service_name, mapKey,
                                        "16");
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }

                            // Unlike the switch and radio cases, setup is not refreshed for this
                            // row.
                            item.setCommon_value_list(prop.getValue_list());
                            item.setCommon_curr_value(prop.getCurr_value());
                            mItemMap.put(mapKey, item);
                            break;
                        // ui_type 3, progress: the value type must be exactly "int".
                        case 3:
                            if (null == prop.getCurr_value() ||
                                    null == prop.getValue_list() || TextUtils.isEmpty
                                    (prop.getValue_list()) || prop.getValue_list().equals("[]") ||
                                    null == prop.getValue_type()
                                    || !prop.getValue_type().equals("int")) {

                                setInvalidItem(mapKey, prop);
                                continue;
                            }
                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof ProgressData)) {
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }
                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                item = new ProgressData(mapKey);
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }

                            item.setCommon_value_list(prop.getValue_list());
                            item.setCommon_curr_value(prop.getCurr_value());
                            mItemMap.put(mapKey, item);
                            break;
                        // ui_type 4, firmware row: only a current value is required, and the value
                        // list may be null.
                        case 4:
                            if (null == prop.getCurr_value()) {
                                setInvalidItem(mapKey, prop);
                                continue;
                            }
                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof FirmwareData)) {
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }
                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                // The constructor gets mDeviceTypeDef rather than the map key, yet
                                // the row is still stored under the prop id key.
                                item = new FirmwareData(mDeviceTypeDef);
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }


                            item.setCommon_curr_value(prop.getCurr_value());
                            item.setCommon_value_list(prop.getValue_list());
                            mItemMap.put(mapKey, item);
                            break;
                        // ui_type 5, default row: needs a current value and a non-empty value
                        // list, with any value type.
                        case 5:
                            if (null == prop.getCurr_value() ||
                                    null == prop.getValue_list() || TextUtils.isEmpty
                                    (prop.getValue_list()) || prop.getValue_list().equals("[]")) {

                                setInvalidItem(mapKey, prop);
                                continue;
                            }

                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof DefaultData)) {
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }
                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                item = new DefaultData(service_name, mapKey,
                                        "");
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }

                            item.setSetup(prop.getSetup());
                            item.setCommon_curr_value(prop.getCurr_value());
                            item.setCommon_value_list(prop.getValue_list());
                            mItemMap.put(mapKey, item);
                            break;
                        // ui_type 6, titles row: needs only a current value. ui_type 7 has no case
                        // and falls to default.
                        case 6:
                            if (prop.getCurr_value() == null) {
                                setInvalidItem(mapKey, prop);
                                continue;
                            }
                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof TitlesViewData)) {
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }

                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                item = new TitlesViewData(mapKey);
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }

                            item.setCommon_curr_value(prop.getCurr_value());
                            item.setCommon_value_list(prop.getValue_list());
                            mItemMap.put(mapKey, item);
                            break;
                        case 8://颜色选择器
                            // Requires an int value type; the stored value is what the changeColor
                            // branch of onActionCommand converts to an Integer for the color
                            // picker.
                            if (null == prop.getCurr_value()
                                    || null == prop.getValue_type()
                                    || (!prop.getValue_type().equals("int"))) {
                                setInvalidItem(mapKey, prop);
                                continue;
                            } else {
                                item = null;
                                if (mItemMap.containsKey(mapKey)) {
                                    if (!(mItemMap.get(mapKey) instanceof ColorViewData)) {
                                        mItemMap.remove(mapKey);
                                        isNeedCreate = true;
                                    }

                                } else {
                                    isNeedCreate = true;
                                }

                                if (isNeedCreate) {
                                    item = new ColorViewData(mapKey);
                                    item.setCommonPropInfo(prop);
                                } else {
                                    item = mItemMap.get(mapKey);
                                }

                                item.setCommon_curr_value(prop.getCurr_value());
                                item.setCommon_value_list(prop.getValue_list());
                                mItemMap.put(mapKey, item);
                            }
                            break;
                        // ui_type 9, input row: a current value with value type "int".
                        case 9:
                            if (prop.getCurr_value() == null || prop.getValue_type() == null
                                    || !prop.getValue_type().equals("int")) {
                                setInvalidItem(mapKey, prop);
                                continue;
                            }
                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof InputViewData)) {
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }
                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                item = new InputViewData(mapKey);
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }

                            item.setCommon_curr_value(prop.getCurr_value());
                            item.setCommon_value_list(prop.getValue_list());//类型必须是int
                            mItemMap.put(mapKey, item);
                            break;
                        // ui_type 10, action row: needs a prop name, ui_conf_data and a service
                        // url; when the config asks to show the value, a current value and a value
                        // type are required too.
                        case 10:
                            ActionData mActionData;
                            if (prop.getProp_name() == null || prop.getUi_conf_data() == null ||
                                    prop.getUi_conf_data().getServ_url() == null) {
                                setInvalidItem(mapKey, prop);
                                continue;
                            } else {
                                if (prop.getUi_conf_data().isShow_value()) {
                                    if (null == prop.getCurr_value() || null == prop.getValue_type
                                            ()) {
                                        setInvalidItem(mapKey, prop);
                                        continue;
                                    }
                                }

                                item = null;
                                if (mItemMap.containsKey(mapKey)) {
                                    if (!(mItemMap.get(mapKey) instanceof ActionData)) {
                                        mItemMap.remove(mapKey);
                                        isNeedCreate = true;
                                    }
                                } else {
                                    isNeedCreate = true;
                                }

                                if (isNeedCreate) {
                                    mActionData = new ActionData(mapKey);
                                    mActionData.setCommonPropInfo(prop);
                                } else {
                                    // The instanceof check above ensures that an existing row
                                    // reaching this branch is an ActionData.
                                    mActionData = (ActionData) mItemMap.get(mapKey);
                                }

                                // The current value is stored only when it will be shown and the
                                // value list only when present, so a reused row otherwise keeps
                                // its earlier values.
                                if (prop.getUi_conf_data().isShow_value()) {
                                    mActionData.setCommon_curr_value(prop.getCurr_value());
                                }
                                if (null != prop.getValue_list()) {
                                    mActionData.setCommon_value_list(prop.getValue_list());
                                }
                                // ui_conf_data is replaced on every load; handleServiceAction
                                // reads it when the row fires.
                                mActionData.setUi_conf_data(prop.getUi_conf_data());
                                mItemMap.put(mapKey, mActionData);
                            }
                            break;

                        case 11:
                            // ui_type 11, text input: the value type must be "string".
                            if (prop.getCurr_value() == null || prop.getValue_type() == null
                                    || !prop.getValue_type().equals("string")) {
                                setInvalidItem(mapKey, prop);
                                continue;
                            }
                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof InputTextViewData)) {
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }
                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                item = new InputTextViewData(mapKey);
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }

                            item.setCommon_curr_value(prop.getCurr_value());
                            item.setCommon_value_list(prop.getValue_list());
                            mItemMap.put(mapKey, item);
                            break;

                        case 12:
                            // ui_type 12: a current value with any non-null value type.
                            if (prop.getCurr_value() == null || prop.getValue_type() == null) {
                                setInvalidItem(mapKey, prop);
                                continue;
                            }
                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof InputAnyData)) {
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }
                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                item = new InputAnyData(mapKey);
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }

                            item.setCommon_curr_value(prop.getCurr_value());
                            item.setCommon_value_list(prop.getValue_list());
                            mItemMap.put(mapKey, item);
                            break;

                        case 13:
                            // ui_type 13, date picker: a current value with a "string" value type.
                            if (prop.getCurr_value() == null || prop.getValue_type() == null
                                    || !prop.getValue_type().equals("string")) {
                                setInvalidItem(mapKey, prop);
                                continue;
                            }
                            item = null;
                            if (mItemMap.containsKey(mapKey)) {
                                if (!(mItemMap.get(mapKey) instanceof DatePickerData)) {
                                    mItemMap.remove(mapKey);
                                    isNeedCreate = true;
                                }
                            } else {
                                isNeedCreate = true;
                            }

                            if (isNeedCreate) {
                                item = new DatePickerData(mapKey);
                                item.setCommonPropInfo(prop);
                            } else {
                                item = mItemMap.get(mapKey);
                            }

                            item.setCommon_curr_value(prop.getCurr_value());
                            item.setCommon_value_list(prop.getValue_list());
                            mItemMap.put(mapKey, item);
                            break;
                        default:
                            // Unknown ui_type values, including 7, get an invalid row.
                            setInvalidItem(mapKey, prop);
                            break;
                    }
                }
            }

            List<DeviceCommonPropBean.DataBean.GroupListBean> groupData = res.getGroup_list();
            if (null != groupData && groupData.size() > 0) {
                for (DeviceCommonPropBean.DataBean.GroupListBean group : groupData) {
                    // Group rows are keyed by name followed by id, so group "Light" with id 3 is
                    // stored as "Light3"; a new GroupViewData replaces any earlier one under that
                    // key on each load.
                    String mapkey = group.getGroup_name() + group.getProp_group_id();
                    GroupViewData item = new GroupViewData(mapkey, mapkey,
                            group.getGroup_name());
                    int prop_id = group.getProp_group_id();
                    item.setProp_id(prop_id);
                    item.setProjectId(project_id);
                    // The group row is given project id, device id and type definition alongside
                    // its group id.
                    item.setHouseDeviceId(Integer.parseInt(houseDeviceId));
                    item.setDeviceDef(mDeviceTypeDef);
                    mItemMap.put(mapkey, item);
                }
            }

        } catch (Exception e) {
            // Any exception, such as a failed parseInt of houseDeviceId, stops processing of the
            // remaining props and groups; rows built before it stay in the map.
            e.printStackTrace();
        }
    }

    /**
     * Shows a prop that failed its case's checks, using the same reuse-or-replace rule as the
     * typed rows, so a prop that later passes turns back into its typed row at the end of the
     * order.
     */
    private void setInvalidItem(String mapKey, DeviceCommonPropBean.DataBean.PropListBean prop) {
        DeviceItemBean item = null;
        boolean isNeedCreate = false;
        if (mItemMap.containsKey(mapKey)) {
            if (!(mItemMap.get(mapKey) instanceof InvalidViewData)) {
                mItemMap.remove(mapKey);
                isNeedCreate = true;
            }
        } else {
            isNeedCreate = true;
        }

        if (isNeedCreate) {
            item = new InvalidViewData(mapKey);
            item.setCommonPropInfo(prop);
        } else {
            item = mItemMap.get(mapKey);
        }

        item.setCommon_curr_value(prop.getCurr_value());
        item.setCommon_value_list(prop.getValue_list());
        mItemMap.put(mapKey, item);
    }

    /**
     * Refreshes only the first key of a helper reply that is already a row and then stops; other
     * keys in the same reply are not redrawn here.
     */
    private void updateOneItem(Map<String, String> bean) {
        String key;
        for (Object i : new ArrayList<>(bean.keySet())) {
            key = (String) i;
            if (mItemMap.containsKey(key)) {
                mRvAdapter.updateOneItem(key);
                break;
            }
        }
    }

    /**
     * Maps the stored reset value onto the reset_prop switch: 2 becomes 0 and any other value
     * becomes 1. Example: setResetInfo(2) succeeds, the row is set to 0 and redrawn.
     */
    private void updateResetInfo(int value) {
        try {
            ResetSwitchData item = (ResetSwitchData) mItemMap.get("reset_prop");
            if (value == 2) {
                item.setIntPropValue(0);
            } else {
                item.setIntPropValue(1);
            }

            mRvAdapter.updateOneItem("reset_prop");
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the gateway reset value as a string, so 1 becomes "1", into the getpublic row when
     * that row exists.
     */
    private void updateGatewayResetInfo(int value) {
        if (mItemMap.containsKey("getpublic")) {
            mItemMap.get("getpublic").setPropData(Integer.toString
                    (value));
            mRvAdapter.updateOneItem("getpublic");
        }
    }

    /**
     * Runs once, after the first get-prop reply, and registers the extra rows and FuncItem helpers
     * that suit the device; each helper registration is followed by its callback setup, which
     * reads the entry back from mFunMap and so must come after it.
     */
    private void createOtherItems() {
        ByLog.d(TAG, "createOtherItems");
        String networking_method = houseDeviceTypeListBean.getNetworking_method();
        // Networking method "8" gets the BLE reset row.
        if (networking_method.equals("8")) {
            initBleResetItem();
        } else if (networking_method.equals("2")) {
            // Method "2" devices with the listed switch type definitions get the disable-switch
            // helper, and two of those types also get the memory-switch helper.
            if (mDeviceTypeDef.contains("device:switch:0000A003:lumi-ctrl") ||
                    mDeviceTypeDef.contains("device:switch:0000A003:lumi-b2nacn02:1")) {
                mFunMap.put(handler_key.GET_SWITCH_DISABLE.ordinal(), new DisableSwitchItem
                        (mDeviceTypeDef, mItemMap));
                disableSwitchCallBack();
                if (mDeviceTypeDef.contains("lumi-ctrl-ln2-aq1:1") ||
                        mDeviceTypeDef.contains("lumi-ctrl-ln1-aq1:1")) {
                    ByLog.d(TAG, "add MemorySwitchItem");
                    mFunMap.put(handler_key.GET_MEMORY_SWITCH.ordinal(), new MemorySwitchItem
                            (mDeviceTypeDef, mItemMap));
                    getMemorySwitchCallBack();
                }
            }
        }

        // getModel() must not return null; a matching model adds the did query row.
        if (houseDeviceTypeListBean.getModel().contains("bymiot.gateway.mgv")) {
            initQueryZkp4DidItem();
        }

        // At most one reset helper is registered: speakers first, then the two listed gateway and
        // air-conditioner types, then networking methods "1" and "2". A method "2" switch can
        // therefore carry the reset, disable and memory helpers together.
        if (mDeviceTypeDef.contains("speaker")) {
            initSpeakerItems();
            mFunMap.put(handler_key.GET_RESET_INFO.ordinal(), new GetResetItem(mDeviceTypeDef,
                    mItemMap));
            resetCallBack();
        } else if (mDeviceTypeDef.contains("device:gateway:0000A019:lumi-v3:1") ||
                mDeviceTypeDef.contains("device:air-conditioner:0000A004:lumi-v3:1")) {
            mFunMap.put(handler_key.GET_GATEWAY_RESET_INFO.ordinal(), new GatewayResetItem
                    (mDeviceTypeDef, mItemMap));
            gatewayResetCallBack();
        } else if (networking_method.equals("1") || networking_method.equals("2")) {
            mFunMap.put(handler_key.GET_RESET_INFO.ordinal(), new GetResetItem(mDeviceTypeDef,
                    mItemMap));
            resetCallBack();
        }


    }

    /**
     * Forwards reset helper replies to baseHandler; the failure message is delayed by 200 ms while
     * the error is shown at once.
     */
    private void resetCallBack() {
        mFunMap.get(handler_key.GET_RESET_INFO.ordinal()).setCallBack(new ItemCallback() {
            @Override
            public void onItemFailed(Object exObj) {
                ByLog.d(TAG, "resetCallBack onItemFailed");
                baseHandler.sendEmptyMessageDelayed(handler_key.GET_RESET_INFO_FAILED.ordinal(), 200);
                handleFailureEvent("设备防重置属性失败", exObj);
            }

            @Override
            public void onItemSuccess(Map<String, String> content) {
                ByLog.d(TAG, "resetCallBack onItemSuccess");
                Message msg = new Message();
                msg.obj = content;
                msg.what = handler_key.GET_RESET_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Forwards memory-switch helper replies; both outcomes end in the handler branch that
     * subtracts the weight of 17.
     */
    private void getMemorySwitchCallBack() {
        ByLog.d(TAG, "getMemorySwitchCallBack");
        mFunMap.get(handler_key.GET_MEMORY_SWITCH.ordinal()).setCallBack(new ItemCallback() {
            @Override
            public void onItemFailed(Object exObj) {
                ByLog.d(TAG, "getMemorySwitchCallBack onItemFailed");
                baseHandler.sendEmptyMessage(handler_key.GET_MEMORY_SWITCH_FAILED.ordinal());
                handleFailureEvent("断电记忆属性失败", exObj);
            }

            @Override
            public void onItemSuccess(Map<String, String> content) {
                ByLog.d(TAG, "getMemorySwitchCallBack onItemSuccess");
                Message msg = new Message();
                msg.obj = content;
                msg.what = handler_key.GET_MEMORY_SWITCH_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Forwards disable-switch helper replies; both outcomes end in the handler branch that
     * subtracts the weight of 8, and a failure also shows the error.
     */
    private void disableSwitchCallBack() {
        mFunMap.get(handler_key.GET_SWITCH_DISABLE.ordinal()).setCallBack(new ItemCallback() {
            @Override
            public void onItemFailed(Object exObj) {
                ByLog.d(TAG, "disableSwitchCallBack onItemFailed");
                baseHandler.sendEmptyMessage(handler_key.GET_SWITCH_DISABLE_FAILED.ordinal());
                handleFailureEvent("开关属性失败", exObj);
            }

            @Override
            public void onItemSuccess(Map<String, String> content) {
                ByLog.d(TAG, "disableSwitchCallBack onItemSuccess");
                Message msg = new Message();
                msg.obj = content;
                msg.what = handler_key.GET_SWITCH_DISABLE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Gateway reset failures only update the counter; unlike the other helpers, no error is shown.
     */
    private void gatewayResetCallBack() {
        mFunMap.get(handler_key.GET_GATEWAY_RESET_INFO.ordinal()).setCallBack(new ItemCallback() {
            @Override
            public void onItemFailed(Object exObj) {
                ByLog.d(TAG, "gatewayResetCallBack onItemFailed");
                baseHandler.sendEmptyMessage(handler_key.GET_GATEWAY_RESET_INFO_FAILED.ordinal());
            }

            @Override
            public void onItemSuccess(Map<String, String> content) {
                ByLog.d(TAG, "gatewayResetCallBack onItemSuccess");
                Message msg = new Message();
                msg.obj = content;
                msg.what = handler_key.GET_GATEWAY_RESET_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Row setters arrive here with the endpoint to call, and each known endpoint picks its
     * request. The url must match exactly; any other value only shows an invalid-parameter toast.
     */
    @Override
    public void onDeviceInfoChanged(DeviceItemBean contentBean, String url) {
        ByLog.d(TAG, "onDeviceInfoChanged url:" + url);
        if (url.equals("https://appservice.smarthome.example/optservice/mobile/device/control/switch")) {
            setPropCommand(contentBean, url);
        } else if (url.equals("https://appservice.smarthome.example/smartservice/mobile/housedevice" +
                "/setresetstate")) {
            // prop_value must be a decimal int string here and in the gateway branch.
            setResetInfo(Integer.parseInt(contentBean.prop_value));
        } else if (url.equals("https://appservice.smarthome.example/optservice/mobile/device/rpc" +
                "/setdisable")) {
            setSwitchDisableInfo(contentBean);
        } else if (url.equals("https://appservice.smarthome.example/smartservice/mobile/housedevice" +
                "/setpoweroffmemorystate")) {
            setMemorySwitchInfo(contentBean);
        } else if (url.equals("https://appservice.smarthome.example/optservice/mobile/device/rpc" +
                "/gateway/setpublic")) {
            setGatewayResetInfo(Integer.parseInt(contentBean.prop_value));
        } else {
            ByLog.d(TAG, "onDeviceInfoChanged invalid");
            MyToastUtils.showToast("非法参数！");
        }
    }

    /**
     * Applies one common prop edit: mObj goes out as curr_value and Gson serializes it by its
     * runtime type. The row's stored value changes only after the server accepts the write.
     */
    @Override
    public void onDeviceCommonPropChanged(DeviceItemBean contentBean, Object mObj) {
        ByLog.d(TAG, "onDeviceCommonPropChanged T convertedValue:" + mObj);

        // Cleared so a failure kept from an earlier request is not shown for this one.
        mFailureReason = null;
        ProgressUtil.showProgressDialog(this, "设置中");

        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));
        deviceStateMap.put("prop_id", contentBean.getProp_id());
        deviceStateMap.put("curr_value", mObj);

        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://" +
                        "appservice.smarthome.example/optservice/device/control/setprop",
                gson.toJson(deviceStateMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "onDeviceCommonPropChanged float onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        Message msg = new Message();
                        // Updating the bean before posting lets handleSetCommonPropSuccess redraw
                        // the row with the new value.
                        contentBean.setCommon_curr_value(mObj);
                        msg.obj = contentBean;
                        msg.what = handler_key.SET_COMMON_PROP_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressUtil.dismissProgressDialog();
                        // Kept so handleSetCommonPropFail can show the server's reason.
                        mFailureReason = reasonObj;
                        Message msg = new Message();
                        msg.obj = contentBean;
                        msg.what = handler_key.SET_COMMON_PROP_FAILED.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Row actions arrive with an endpoint or a fixed action name; each is matched by exact string
     * equality, and anything else gets an invalid-parameter toast.
     */
    @Override
    public void onActionCommand(DeviceItemBean contentBean, String action) {
        ByLog.d(TAG, "onActionCommand action:" + action);
        if (action.equals("https://" +
                "appservice.smarthome.example/optservice/mobile/device/version/check")) {
            checkDeviceVersion();
        } else if (action.equals("https://appservice" +
                ".smarthome.example/smartservice/mobile/housedevice/resetstate")) {
            // The user-started reset query opens its own dialog and sets mIsResetLoading so the
            // reply branch closes it.
            ProgressUtil.showProgressDialog(this, "获取中...");
            mIsResetLoading = true;
            requestDeviceResetProp();
        } else if (action.equals("https://" + "appservice.smarthome" +
                ".example/optservice/mobile/gateway/upgrade")) {
            checkByGatewayVersion(false);
        } else if (action.equals("meshOTAVersion")) {
            intentToMeshOta();
        } else if (action.equals("speakerControlTv")) {
            // This local shadows the field and holds the house-type device id, which is the key
            // used to look the device up in gHDTLMap.
            String houseDeviceId = houseDeviceTypeListBean.getHousetypedevice_id();
            if (BYSmartDeploy.gHDTLMap.containsKey(houseDeviceId)) {
                String real_did = BYSmartDeploy.gHDTLMap.get(houseDeviceId).getReal_id();
                Intent toIntent = new Intent(this, ControlTvActivity.class);
                toIntent.putExtra("real_did", real_did);
                startActivity(toIntent);
            } else {
                MyToastUtils.showToast("音箱异常，请检查！");
            }
        } else if (action.equals("speakerClear")) {
            // Confirming the ClearContent alert calls clearContentRequest.
            handleAlert("ClearContent", "");
        } else if (action.equals("https://appservice" +
                ".smarthome.example/smartservice/ota/mobile/info")) {//检测通用设备版本
            checkSubDeviceVersion();
        } else if (action.equals("https://" + "appservice.smarthome" +
                ".example/optservice/mobile/gateway/upgrade/vendor")) {//检测通用网关版本
            // Remembers which row asked, so checkByGwVersion can send that row's prop name.
            mCurrentPropIdStr = Integer.toString(contentBean.getProp_id());
            checkByGwVersion(false);
        } else if (action.equals("changeColor")) {
            Intent intent = new Intent(this, SelectColorActivity.class);
            intent.putExtra("projectId", project_id);
            intent.putExtra("houseDeviceId", Integer.parseInt(houseDeviceId));
            intent.putExtra("propId", contentBean.getProp_id());
            Gson gson = new Gson();
            // Gson round-trips the stored value into an Integer, whatever numeric type it was
            // parsed as; a value that is not a whole number makes fromJson throw.
            Integer color = gson.fromJson(gson.toJson(contentBean.getCommon_curr_value()), Integer.class);
            intent.putExtra("currentValue", color);
            startActivity(intent);
        } else if (action.equals("serviceAction")) {
            handleServiceAction(contentBean);
        } else if (action.equals("BleSubDeviceReset")) {
            handleAlert("BleSubDeviceReset", "");
        } else if (action.equals("QueryZkp4Did")) {
            // Opens the did copy dialog for the row added by initQueryZkp4DidItem.
            showCopyDialog();
        } else {
            MyToastUtils.showToast("非法参数！");
        }
    }

    /**
     * Shows the device's real id with one button that copies it to the clipboard as plain text and
     * closes, and one that only closes.
     */
    private void showCopyDialog() {
        new MaterialDialog.Builder(this)
                .title("设备did信息")
                .content(houseDeviceTypeListBean.getReal_id())
                .positiveText("复制并关闭")
                .negativeText("关闭")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ClipData mClipData = ClipData.newPlainText("didText",
                                houseDeviceTypeListBean.getReal_id());
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(mClipData);
                    }
                })
                .show();
    }

    /**
     * Runs a service row by its ui_conf_data: need_new_page selects a screen by app_page, 1
     * opening the speaker config screen and 2 asking to confirm address sync, other values doing
     * nothing; otherwise the row's serv_url is posted with project, house, device and prop ids.
     */
    private void handleServiceAction(DeviceItemBean contentBean) {
        PageInfoBean data = contentBean.getUi_conf_data();
        if (null == data) {
            MyToastUtils.showToast("配置参数异常");
            return;
        }
        if (data.isNeed_new_page()) {
            if (data.getApp_page() == 1) {
                Intent toIntent = new Intent(this, SyncSpeakerConfigActivity.class);
                toIntent.putExtra("device_id", Integer.parseInt(houseDeviceTypeListBean
                        .getHousedevice_id()));
                toIntent.putExtra("project_id", project_id);
                toIntent.putExtra("prop_id", contentBean.getProp_id());
                startActivity(toIntent);
            } else if (data.getApp_page() == 2) {
                handleAlert("sync_addr", "");
            }
        } else {
            Map<String, Object> deviceStateMap = new HashMap<>();
            deviceStateMap.put("project_id", project_id);
            deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
            deviceStateMap.put("device_id", Integer.parseInt(houseDeviceTypeListBean
                    .getHousedevice_id()));
            deviceStateMap.put("prop_id", contentBean.getProp_id());

            Gson gson = new Gson();
            String postString = gson.toJson(deviceStateMap);
            ProgressUtil.showProgressDialog(this, "操作中");
            // base address without its trailing slash, followed by the configured service path
            String path = "https://appservice.smarthome.example/";
            // Example: with serv_url "/svc/run" the trailing slash is dropped from the base and
            // the result is the host followed by "/svc/run", so serv_url must start with a slash.
            path = path.substring(0, path.length() - 1) + data.getServ_url();

            CommonOkHttpClient.post(CommonRequest.createPostRequest(path, postString),
                    new DisposeDataHandle(new DisposeDataListener() {
                        @Override
                        public void onSuccess(Object responseObj) {
                            ByLog.d(TAG, "handleServiceAction onSuccess");
                            ProgressUtil.dismissProgressDialog();
                            try {
                                // A JSONObject reply shows its result_message when present and
                                // nothing otherwise; any other reply type shows a generic success
                                // toast.
                                if (responseObj instanceof JSONObject) {
                                    JSONObject mJson = (JSONObject) responseObj;
                                    if (mJson.has("result_message")) {
                                        MyToastUtils.showCustomToast(mJson.getString
                                                        ("result_message"),
                                                1,
                                                1, 1);
                                    }
                                } else {
                                    MyToastUtils.showSuccessToast("操作成功");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            ByLog.d(TAG, "handleServiceAction onFailure");
                            ProgressUtil.dismissProgressDialog();

                            handleFailureEvent("操作失败", reasonObj);
                        }
                    }));
        }
    }

    /**
     * Opens the given screen with the device bean under the "HouseDeviceBean" key, the same key
     * onCreate reads.
     */
    private void intentToOtherActivity(Class<?> c) {
        Intent intent = new Intent(this, c);
        intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
        startActivity(intent);
    }

    /**
     * Networking method "9" reselects through the BLE remote add screen, any other method through
     * the standard remote add screen.
     */
    private void intentToReselect() {
        if (houseDeviceTypeListBean.getNetworking_method().equals("9")) {
            intentToOtherActivity(AddByBleRemoteActivity.class);
        } else {
            intentToOtherActivity(AddByRemoteActivity.class);
        }
    }

    /**
     * Opens the BLE remote code screen only when the parent device is known, online and has a
     * non-empty real id; otherwise one of three messages is shown. The kfid from the last IR check
     * failure is passed along and may be null.
     */
    private void intentToDownloadCode() {
        String id = houseDeviceTypeListBean.getParent_id();
        String alertStr = "";
        if (null == id || !BYSmartDeploy.gHDTLMap.containsKey(id)) {
            alertStr = "未找到父设备！";
        } else {
            boolean isParentOnline = (BYSmartDeploy.gHDTLMap.get(id).isOnline() == 1) ? true :
                    false;
            if (isParentOnline) {
                String parent_real_did = BYSmartDeploy.gHDTLMap.get(id).getReal_id();
                if (null == parent_real_did || TextUtils.isEmpty(parent_real_did)) {
                    alertStr = "未找到父设备RealDid！";
                } else {
                    Intent intent = new Intent(this, NewByBleRemoteActivity.class);
                    intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
                    intent.putExtra("parentRealDid", parent_real_did);
                    intent.putExtra("kfid", mNewKfid);
                    startActivity(intent);
                }
            } else {
                alertStr = "父设备不在线！";
            }
        }

        // An empty alertStr means the screen was opened.
        if (!TextUtils.isEmpty(alertStr)) {
            MyToastUtils.showCustomToast(alertStr, 3, 1);
        }
    }

    /**
     * Opens the BLE reset screen with intentType 1 and the project id besides the device bean.
     */
    private void intentToResetBle() {
        Intent intent = new Intent(this, BleResetActivity.class);
        intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
        intent.putExtra("project_id", project_id);
        intent.putExtra("intentType", 1);
        startActivity(intent);
    }

    /**
     * Asks the server to push the upgrade offered by handleCheckVersionResponse; failures are
     * shown with a prefix.
     */
    private void pushDeviceUpgrade() {

        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));

        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://" +
                        "appservice.smarthome.example/optservice/mobile/device/version/push",
                gson.toJson(deviceStateMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "pushDeviceUpgrade onSuccess");
                        baseHandler.sendEmptyMessage(handler_key.UPGRADE_DEVICE_VERSION_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "pushDeviceUpgrade onFailure");
                        handleFailureEvent("推送升级属性失败", reasonObj);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Requests the sub-device upgrade by control unit and real id, sending an empty string when
     * the device has none; success leads to a dialog telling the user to pull to refresh later.
     */
    private void pushSubDeviceUpgrade() {
        Map<String, Object> deviceStateMap = new HashMap<>();
        String real_did = houseDeviceTypeListBean.getReal_id();
        if (null == real_did) {
            real_did = "";
        }

        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("control_unit_id", BYSmartDeploy.gControlUnitId);
        deviceStateMap.put("real_id", real_did);

        Gson gson = new Gson();
        ProgressUtil.showProgressDialog(this, "推送升级中...");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://" +
                        "appservice.smarthome.example/optservice/project/devicetype/deviceup",
                gson.toJson(deviceStateMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "pushSubDeviceUpgrade onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        baseHandler.sendEmptyMessage(handler_key.UPGRADE_SUB_DEVICE_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "pushSubDeviceUpgrade onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("升级失败", reasonObj);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Runs after every get-prop reply, success or failure. The first time it creates and requests
     * the extra items; later it only re-requests them. The map then goes to the adapter, and
     * updateAllProp closes the dialog at once when no helper request is pending.
     */
    private void getCommonNextAction() {
        if (mIsFirstCreated) {
            initOtherData();
            mIsFirstCreated = false;
        } else {
            requestOtherItems();
        }
        mRvAdapter.setData(mItemMap);
        updateAllProp();
    }

    private void initOtherData() {
        createOtherItems();
        requestOtherItems();
    }

    /**
     * Issues one request per registered helper, each adding its weight to mFunSum before the reply
     * can subtract it.
     */
    private void requestOtherItems() {
        if (mFunMap.containsKey(handler_key.GET_RESET_INFO.ordinal())) {
            ByLog.d(TAG, "requestOtherItems GET_RESET_INFO");
            requestDeviceResetProp();
        }

        if (mFunMap.containsKey(handler_key.GET_GATEWAY_RESET_INFO.ordinal())) {
            requestGatewayReset();
        }

        if (mFunMap.containsKey(handler_key.GET_SWITCH_DISABLE.ordinal())) {
            requestDisableSwitch();
        }

        if (mFunMap.containsKey(handler_key.GET_MEMORY_SWITCH.ordinal())) {
            ByLog.d(TAG, "requestItems GET_MEMORY_SWITCH");
            requestMemorySwitch();
        }

        // With exactly one helper registered the dialog is closed here without waiting for its
        // reply; the counter is still kept for updateAllProp.
        if (mFunMap.size() == 1) {
            ProgressUtil.dismissProgressDialog();
        }
    }

    /**
     * Shows the stored reason if any, else a generic toast, then redraws the edited row, whose
     * common value was not changed on failure.
     */
    private void handleSetCommonPropFail(Object obj) {
        try {
            ByLog.d(TAG, "handleSetPropFail");
            if (null != mFailureReason) {
                handleFailureEvent("设置失败", mFailureReason);
            } else {
                MyToastUtils.showCustomToast("设置失败", 2, 1, 0);
            }

            //反馈主界面
            DeviceItemBean contentBean = (DeviceItemBean) obj;
            // Key taken from getPropName; the row is redrawn only when that key is in the map.
            String propName = contentBean.getPropName();
            if (mItemMap.containsKey(propName)) {
                mRvAdapter.updateOneItem(propName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSetCommonPropSuccess(DeviceItemBean object) {
        ByLog.d(TAG, "handleSetCommonPropSuccess");
        try {
            String propName = object.getPropName();
            if (mItemMap.containsKey(propName)) {
                mRvAdapter.updateOneItem(propName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a service property write for classic rows to the given url. A visible progress dialog
     * is taken to mean a request is in flight, so taps made meanwhile are dropped.
     */
    private void setPropCommand(final DeviceItemBean contentBean, String url) {
        if (ProgressUtil.isShow()) {
            ByLog.w(TAG, "setPropCommand 防止快速按键");
            return;
        }

        ProgressUtil.showProgressDialog(this, "设置中");
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));
        deviceStateMap.put("device_type", mDeviceTypeDef);
        deviceStateMap.put("service_name", contentBean.service_name);
        deviceStateMap.put("property_name", contentBean.prop_name);
        // prop_value must parse as an int.
        deviceStateMap.put("value", Integer.parseInt(contentBean.prop_value));

        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, gson.toJson(deviceStateMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "setPropCommand onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        Message msg = new Message();
                        msg.obj = contentBean;
                        msg.what = handler_key.SET_DEVICE_PROP_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "setPropCommand onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("属性设置失败", reasonObj);
                    }
                }));
    }

    /**
     * Writes the confirmed value into its row and redraws it; Curtain rows are skipped.
     */
    private void setPropCommandResponse(DeviceItemBean contentBean) {
        if (contentBean.service_name.equals("Curtain")) {
            ByLog.e(TAG, "curtain special ui, skip");
            return;
        }

        String propName = contentBean.prop_name;
        // mute and switch items are keyed by "service/property"
        if (propName.contains("Mute") || propName.contains("Switch")) {
            // Example: service "Light" and property "Switch1" are looked up as "Light/Switch1";
            // names without Mute or Switch are used as they are.
            propName = contentBean.service_name + "/" + propName;
        }
        // The key must be present, since get would otherwise return null.
        mItemMap.get(propName).setPropValue(contentBean.prop_value);
        mRvAdapter.updateOneItem(propName);
    }

    /**
     * Copies the confirmed memory value into the row named by prop_name and redraws it; an unknown
     * name is ignored.
     */
    private void setMemorySwitchResponse(DeviceItemBean contentBean) {
        String propName = contentBean.prop_name;
        if (mItemMap.containsKey(propName)) {
            mItemMap.get(contentBean.prop_name).setPropData(contentBean.prop_value);
            mRvAdapter.updateOneItem(propName);
        }
    }

    /**
     * Copies the confirmed disable value into the row named by prop_name and redraws it; an
     * unknown name is ignored.
     */
    private void setSwitchDisableResponse(DeviceItemBean contentBean) {
        String propName = contentBean.prop_name;
        if (mItemMap.containsKey(propName)) {
            mItemMap.get(contentBean.prop_name).setPropData(contentBean.prop_value);
            mRvAdapter.updateOneItem(propName);
        }
    }


    /**
     * Builds one confirm dialog from the alert_smart_quit layout for every alert type: alertType
     * sets the title, prompt and confirm label, and the confirm handler starts the matching
     * action. large_version is the version shown, or the message text for IRCODE. Back presses and
     * outside taps cannot close it.
     */
    private void handleAlert(final String alertType, String large_version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Stored in mDialog so the buttons and onDestroy can close it; a second call replaces the
        // reference.
        mDialog = builder.create();
        View view = getLayoutInflater().inflate(R.layout.alert_smart_quit, null);
        mDialog.setView(view);
        mDialog.setCancelable(false);
        LinearLayout llNo = view.findViewById(R.id.llNo);
        LinearLayout llSure = view.findViewById(R.id.llSure);
        TextView tv_alert_title = view.findViewById(R.id.tv_alert_title);
        TextView tv_prompt = view.findViewById(R.id.tv_prompt);
        TextView tv_yes = view.findViewById(R.id.tv_yes);
        // upgradeVersion, subDevice, byGatewayUpgrade and byServerGatewayUpgrade share the
        // new-version prompt and an upgrade label; the other types leave tv_yes as the layout sets
        // it, and an unknown type shows the layout defaults.
        if (alertType.equals("upgradeVersion")) {
            tv_alert_title.setText("设备升级");
            tv_prompt.setText(" 发现新版本V" + large_version + "， 是否现在升级？");
            tv_yes.setText("升级");
        } else if (alertType.equals("ClearContent")) {
            tv_alert_title.setText("清空小爱聊天记录");
            tv_prompt.setText(" 将删除小爱所有聊天记录， 是否清空？");
        } else if (alertType.equals("IRCODE")) {
            tv_alert_title.setText("检查失败");
            tv_prompt.setText(large_version);
        } else if (alertType.equals("byGatewayUpgrade")) {
            tv_alert_title.setText("示例网关升级");
            tv_prompt.setText(" 发现新版本V" + large_version + "， 是否现在升级？");
            tv_yes.setText("升级");
        } else if (alertType.equals("sync_addr")) {
            tv_alert_title.setText("请确保已在后台设置好了正确的地址!");
            tv_prompt.setText("确定后，所有设备的指示灯将开始闪烁");
        } else if (alertType.equals("subDevice")) {
            tv_alert_title.setText("设备升级");
            tv_prompt.setText(" 发现新版本V" + large_version + "， 是否现在升级？");
            tv_yes.setText("升级");
        } else if (alertType.equals("byServerGatewayUpgrade")) {
            tv_alert_title.setText("示例网关升级");
            tv_prompt.setText(" 发现新版本V" + large_version + "， 是否现在升级？");
            tv_yes.setText("升级");
        } else if (alertType.equals("BleSubDeviceReset")) {
            tv_alert_title.setText("是否确定重置");
            tv_prompt.setText(" 如果重置，请距离设备1m内操作？");
        }


        // Cancel closes and forgets the dialog without starting anything.
        llNo.setOnClickListener(v -> {
            if (null != mDialog) {
                mDialog.cancel();
                mDialog = null;
            }
        });

        // Confirm closes the dialog first, then starts the action for alertType; an unknown type
        // only closes it.
        llSure.setOnClickListener(v -> {
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }

            if (alertType.equals("upgradeVersion")) {
                pushDeviceUpgrade();
            } else if (alertType.equals("ClearContent")) {
                clearContentRequest();
            } else if (alertType.equals("IRCODE")) {
                // For IRCODE, networking method "9" re-downloads through the BLE remote screen;
                // other methods post the match request directly.
                if (houseDeviceTypeListBean.getNetworking_method().equals("9")) {
                    intentToDownloadCode();
                } else {
                    downloadCodeLibrary();
                }
            } else if (alertType.equals("byGatewayUpgrade")) {
                checkByGatewayVersion(true);
            } else if (alertType.equals("sync_addr")) {
                sendShiningCommand();
            } else if (alertType.equals("subDevice")) {
                pushSubDeviceUpgrade();
            } else if (alertType.equals("byServerGatewayUpgrade")) {
                checkByGwVersion(true);
            } else if (alertType.equals("BleSubDeviceReset")) {
                intentToResetBle();
            }


        });
        mDialog.show();
    }

    /**
     * Networking method "8" opens the mesh OTA screen; other methods open LockerActivity.
     */
    private void intentToMeshOta() {
        ByLog.d(TAG, "intentToMeshOta");
        if (houseDeviceTypeListBean.getNetworking_method().equals("8")) {
            intentToOtherActivity(MeshOtaActivity.class);
        } else {
            intentToOtherActivity(LockerActivity.class);
        }
    }

    /**
     * Re-sends the IR code library using kind and brand ids from the device's constit JSON and the
     * kfid from the last IR check failure. It returns silently when constit parses to null or no
     * kfid has been stored; getExtra_data() must not be null.
     */
    private void downloadCodeLibrary() {
        Gson gson = new Gson();
        ByLog.d(TAG, "downloadCodeLibrary constit:" + houseDeviceTypeListBean.getConstit());
        ByRemoteConstitBean extra = gson.fromJson(houseDeviceTypeListBean.getConstit(), ByRemoteConstitBean.class);
        if (null == extra) {
            return;
        }

        if (null == mNewKfid) {
            return;
        }

        Map<String, Object> deviceStateMap = new HashMap<>();
        String real_did = houseDeviceTypeListBean.getReal_id();
        if (null == real_did) {
            real_did = "";
        }

        deviceStateMap.put("type_id", extra.getExtra_data().getIr_kinds_id());
        deviceStateMap.put("brand_id", extra.getExtra_data().getIr_brand_id());
        deviceStateMap.put("kfid", mNewKfid);
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("real_did", real_did);
        deviceStateMap.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean
                .getHousetypedevice_id()));

        String subUrl = gson.toJson(deviceStateMap);
        ProgressUtil.showProgressDialog(this, "下发中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://" +
                        "appservice.smarthome.example/smartservice/mobile/irdevice/irremote/match",
                subUrl),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "downloadCodeLibrary onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showToast("重新下发成功");
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "downloadCodeLibrary onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("重新下发失败", reasonObj);
                    }
                }));
    }

    /**
     * Clears the user data for the device by project and device id and reports the result as a
     * toast or through handleFailureEvent.
     */
    private void clearContentRequest() {
        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));

        Gson gson = new Gson();
        String postString = gson.toJson(deviceStateMap);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice" +
                        ".smarthome.example/optservice/mobile/device/userdata/clear", postString),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "clearContentRequest onSuccess");
                        MyToastUtils.showToast("清除聊天记录成功");
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "clearContentRequest onFailure");
                        handleFailureEvent("清除聊天记录失败", reasonObj);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Checks the device firmware version for this type definition; the dialog opened here is
     * closed by handleCheckVersionResponse on success and by the failure callback otherwise.
     */
    private void checkDeviceVersion() {
        ProgressUtil.showProgressDialog(this, "检查中...");

        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));
        deviceStateMap.put("device_type", mDeviceTypeDef);
        Gson gson = new Gson();
        String postString = gson.toJson(deviceStateMap);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice" +
                        ".smarthome.example/optservice/mobile/device/version/check", postString),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object object) {
                        ByLog.d(TAG, "checkDeviceVersion onSuccess");

                        Message msg = new Message();
                        msg.obj = object;
                        msg.what = handler_key.CHECK_DEVICE_VERSION_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "checkDeviceVersion onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("版本属性失败", reasonObj);
                    }
                }));
    }

    /**
     * Finds the current version in the first CommonPropService row with a string value type and
     * custom_type 4, then asks the OTA info endpoint about the "app" file of that version.
     */
    private void checkSubDeviceVersion() {
        String cu_version = null;
        Iterator<Map.Entry<String, DeviceItemBean>> iterator = mItemMap.entrySet().iterator();
        try {
            while (iterator.hasNext()) {
                DeviceItemBean item = iterator.next().getValue();
                if (!item.getServiceName().contains("CommonPropService") || !item
                        .getValue_type().equals("string") || item.getCustom_type() != 4) {
                    continue;
                }

                Gson gson = new Gson();
                cu_version = gson.fromJson(gson.toJson(item.getCommon_curr_value()),
                        String.class);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == cu_version) {
            MyToastUtils.showToast("版本获取失败");
            return;
        }

        // Without a dot no series can be derived, so the user is told to update first.
        if (!cu_version.contains(".")) {
            MyToastUtils.showToast("请更新到支持版本");
            return;
        }

        BleOtaVersionRequestBean requestBean = new BleOtaVersionRequestBean();
        requestBean.setProject_id(project_id);
        requestBean.setHouse_id(BYSmartDeploy.gHouseId);
        requestBean.setModel(houseDeviceTypeListBean.getModel());
        // The series is the text after the last dot; for example "2.0.15" gives series "15", while
        // the whole string is sent as the file version.
        String mSeries = cu_version.substring(cu_version.lastIndexOf(".") + 1);
        requestBean.setSeries(mSeries);

        BleOtaVersionRequestBean.FileListBean fileListBean = new
                BleOtaVersionRequestBean.FileListBean();
        fileListBean.setFile_name("app");
        fileListBean.setVersion(cu_version);
        List<BleOtaVersionRequestBean.FileListBean> list = new ArrayList<>();
        list.add(fileListBean);
        requestBean.setFile_list(list);

        Gson gson = new Gson();
        final String json = gson.toJson(requestBean);
        ProgressUtil.showProgressDialog(this, "检查中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice" +
                        ".smarthome.example/smartservice/ota/mobile/info",
                json),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkSubDeviceVersion onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        BleOtaVersionResponseBean bean = (BleOtaVersionResponseBean)
                                responseObj;
                        Message msg = new Message();
                        // Only the data part reaches upgradeVersionSuccess, and it may be null.
                        msg.obj = bean.getData();
                        msg.what = handler_key.GET_UPGRADE_INFO_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "checkSubDeviceVersion onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("获取最新版本信息失败", reasonObj);
                    }
                }, BleOtaVersionResponseBean.class));
    }

    /**
     * Picks the "app" file entry; with none, or with null data, the device counts as up to date. A
     * newer version with a non-empty version string opens the subDevice alert, whose confirm calls
     * pushSubDeviceUpgrade.
     */
    private void upgradeVersionSuccess(BleOtaVersionResponseBean.DataBean bean) {
        ByLog.d(TAG, "upgradeVersionSuccess");
        BleOtaVersionResponseBean.DataBean.FileListBean fileListBean = null;
        if (null != bean) {
            if (null != bean.getFile_list()) {
                List<BleOtaVersionResponseBean.DataBean.FileListBean> fileListBeans = bean
                        .getFile_list();
                for (int i = 0; i < fileListBeans.size(); i++) {
                    BleOtaVersionResponseBean.DataBean.FileListBean fileListBean1 = fileListBeans
                            .get(i);
                    String fileName = fileListBean1.getFile_name();
                    if (null != fileName) {
                        // The loop does not stop at a match, so with several "app" entries the
                        // last one wins.
                        if (fileName.equals("app")) {
                            fileListBean = fileListBean1;
                        }
                    }
                }
            }
        }

        boolean isLatest;
        if (null != fileListBean) {
            isLatest = fileListBean.isIs_latest();
        } else {
            isLatest = true;
        }

        if (isLatest) {
            MyToastUtils.showSuccessToast("已是最新");
        } else {
            if (null != fileListBean.getVersion() && !TextUtils.isEmpty(fileListBean.getVersion())) {
                handleAlert("subDevice", fileListBean.getVersion());
            }
        }

    }

    /**
     * Readies panel address sync for the device and, on success, opens AddressSyncActivity;
     * failure goes through PANEL_ADDR_READY_FAILED to handleFailureEvent.
     */
    private void sendShiningCommand() {
        Map<String, Object> deviceStateMap = new HashMap<>();
        String real_did = houseDeviceTypeListBean.getReal_id();
        if (null == real_did) {
            real_did = "";
        }

        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean
                .getHousetypedevice_id()));
        deviceStateMap.put("real_did", real_did);

        Gson gson = new Gson();
        String postString = gson.toJson(deviceStateMap);

        ProgressUtil.showProgressDialog(this, "设置中...");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://" +
                        "appservice.smarthome.example/smartservice/mobile/housedevice/panel/addr/ready",
                postString),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "sendShiningCommand onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        intentToOtherActivity(AddressSyncActivity.class);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "sendShiningCommand onFailure");
                        ProgressUtil.dismissProgressDialog();
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.PANEL_ADDR_READY_FAILED.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Expects the JSONObject reply of checkDeviceVersion: data.is_upgrade true with a to_version
     * opens the upgradeVersion alert, false shows an up-to-date dialog, and missing keys show
     * nothing once the progress dialog closes.
     */
    private void handleCheckVersionResponse(Object obj) {
        ByLog.d(TAG, "handleCheckVersionResponse");
        ProgressUtil.dismissProgressDialog();
        JSONObject res = (JSONObject) obj;
        try {
            if (res.has("data")) {
                JSONObject dataObj = res.getJSONObject("data");
                if (dataObj.has("is_upgrade")) {
                    boolean is_upgrade = dataObj.getBoolean("is_upgrade");
                    ByLog.d(TAG, "handleCheckVersionResponse isUpgrade:" + is_upgrade);
                    if (is_upgrade) {
                        if (dataObj.has("to_version")) {
                            handleAlert("upgradeVersion", dataObj.getString("to_version"));
                        }
                    } else {
                        noIDAlert(this, "已是最新版本");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the IR code integrity of the device; success shows a toast, failure goes through
     * IR_CHECK_CODE_FAILED to handleIRCheckFailed.
     */
    private void checkIRCode() {
        Map<String, Object> deviceStateMap = new HashMap<>();
        String real_did = houseDeviceTypeListBean.getReal_id();
        if (null == real_did) {
            real_did = "";
        }

        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean
                .getHousetypedevice_id()));
        deviceStateMap.put("real_did", real_did);

        Gson gson = new Gson();
        String postString = gson.toJson(deviceStateMap);

        ProgressUtil.showProgressDialog(this, "检查中...");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://" +
                        "appservice.smarthome.example/smartservice/mobile/irdevice/ircode/check",
                postString),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkIRCode onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("完整性正常", 1,
                                1, 0);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "checkIRCode onFailure");
                        ProgressUtil.dismissProgressDialog();
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.IR_CHECK_CODE_FAILED.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Result code "8104" carries a kfid in its data, which is stored in mNewKfid before the IRCODE
     * alert offers to re-download the code library. "8103" shows the server message or a default
     * text in a dialog, and other codes a toast. OkHttpException failures show their message and
     * any other object a generic toast.
     */
    private void handleIRCheckFailed(Object reasonObj) {
        if (reasonObj instanceof HttpStrResult) {
            HttpStrResult errorData = (HttpStrResult) reasonObj;
            String result_message = errorData.getResult_message();
            String errorCode = errorData.getResult_code();
            if (errorCode.equals("8104")) {
                try {
                    Gson gson = new Gson();
                    // data is converted with toString and parsed by Gson; a parse error or null
                    // result leaves mNewKfid unchanged and asks the user to check the model
                    // parameters.
                    CheckIRBean data = gson.fromJson(errorData.getData().toString(),
                            CheckIRBean.class);
                    if (null != data) {
                        mNewKfid = data.getKfid();
                        handleAlert("IRCODE", result_message);
                    } else {
                        ByLog.e(TAG, "mNewKfid is null");
                        MyToastUtils.showCustomToast("请检查户型中型号参数", 3, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToastUtils.showCustomToast("请检查户型中型号参数", 3, 1);
                }
            } else if (errorCode.equals("8103")) {
                if (null != result_message) {
                    noIDAlert(this, result_message);
                } else {
                    noIDAlert(this, "请检查户型中型号参数");
                }
            } else {
                if (null != result_message && !TextUtils.isEmpty(result_message)) {
                    MyToastUtils.showToast(result_message);
                } else {
                    MyToastUtils.showToast("红外设备完整性检查失败");
                }
            }
        } else if (reasonObj instanceof OkHttpException) {
            MyToastUtils.showToast(((OkHttpException) reasonObj).getMsg());
        } else {
            MyToastUtils.showToast("红外设备完整性检查失败");
        }
    }

    /**
     * Reads IR kind and brand ids from constit and requests the IR code details; a non-null reply
     * with data shows them in a popup. constit must parse to an object with extra_data, since both
     * are dereferenced.
     */
    private void getIRCodeInfo() {
        Gson gson = new Gson();
        String constit = houseDeviceTypeListBean.getConstit();
        ByLog.d(TAG, "getIRCodeInfo constit:" + constit);
        ByRemoteConstitBean dataObj = gson.fromJson(constit, ByRemoteConstitBean.class);

        String real_did = houseDeviceTypeListBean.getReal_id();
        if (null == real_did) {
            real_did = "";
        }

        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("house_id", BYSmartDeploy.gHouseId);
        deviceStateMap.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean
                .getHousetypedevice_id()));
        deviceStateMap.put("type_id", dataObj.getExtra_data().getIr_kinds_id());
        deviceStateMap.put("brand_id", dataObj.getExtra_data().getIr_brand_id());
        deviceStateMap.put("real_did", real_did);

        String subUrl = gson.toJson(deviceStateMap);
        ProgressUtil.showProgressDialog(this, "获取中...");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://" +
                        "appservice.smarthome.example/smartservice/mobile/irdevice/ircode/info",
                subUrl),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getIRCodeInfo onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        if (null != responseObj) {
                            ByIRCodeInfoBean bean = (ByIRCodeInfoBean) responseObj;
                            if (null != bean && null != bean.getData()) {
                                showIRCodeInfoPopup(bean.getData());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getIRCodeInfo onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("获取红外设备详情失败", reasonObj);
                    }
                }, ByIRCodeInfoBean.class));
    }

    /**
     * Three lines: category, brand and model names, in that order.
     */
    private void showIRCodeInfoPopup(ByIRCodeInfoBean.DataBean bean) {
        String irInfo = "设备品类：" + bean.getIr_type_name() + "\n设备品牌：" + bean
                .getIr_brand_name() + "\n设备型号：" + bean.getIr_model_name();

        new MaterialDialog.Builder(this)
                .title("设备信息")
                .content(irInfo)
                .positiveText("关闭")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(true)
                .show();
    }

    /**
     * Checks or, when isUpgrade is true, pushes the gateway upgrade. The current version comes
     * from a Current_Firmware_Version row's prop_value, or else from the first CommonPropService
     * string row with custom_type 1; without one it shows a toast and stops.
     */
    private void checkByGatewayVersion(final boolean isUpgrade) {
        String currentVersionValue = null;
        if (mItemMap.containsKey("Current_Firmware_Version")) {
            currentVersionValue = mItemMap.get("Current_Firmware_Version").prop_value;
        } else {
            Iterator<Map.Entry<String, DeviceItemBean>> iterator = mItemMap.entrySet().iterator();
            try {
                while (iterator.hasNext()) {
                    DeviceItemBean item = iterator.next().getValue();
                    if (!item.getServiceName().contains("CommonPropService") || !item
                            .getValue_type().equals("string") || item.getCustom_type() != 1) {
                        continue;
                    }

                    Gson gson = new Gson();
                    currentVersionValue = gson.fromJson(gson.toJson(item.getCommon_curr_value()),
                            String.class);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == currentVersionValue) {
            MyToastUtils.showToast("版本获取失败");
            return;
        }

        Map<String, Object> deviceStateMap = new HashMap<>();
        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("device_id", Integer.parseInt(houseDeviceId));
        // send_ota carries isUpgrade, so one endpoint serves both the check and the push.
        deviceStateMap.put("send_ota", isUpgrade);
        deviceStateMap.put("current_version", currentVersionValue);

        Gson gson = new Gson();
        final String finaljSon = gson.toJson(deviceStateMap);

        if (isUpgrade) {
            ProgressUtil.showProgressDialog(this, "升级中");
        } else {
            ProgressUtil.showProgressDialog(this, "检查中");
        }

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://" +
                "appservice.smarthome.example/optservice/mobile/gateway/upgrade", finaljSon),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkByGatewayVersion onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        ByGatewayVersionResponseBean bean = (ByGatewayVersionResponseBean)
                                responseObj;
                        // A reply without data closes the dialog and shows nothing.
                        if (null == bean.getData()) {
                            return;
                        }

                        boolean isLatest = bean.getData().isIs_latest();
                        String latestVersion = bean.getData().getLatest_version();
                        String tips = bean.getData().getTips();

                        if (isUpgrade) {//升级指令
                            // In upgrade mode isLatest chooses between the success-style and the
                            // error-style toast, each preferring the server's tips text over its
                            // default.
                            if (isLatest) {
                                if (null != tips && !TextUtils.isEmpty(tips)) {
                                    MyToastUtils.showCustomToast(tips, 1,
                                            1, 0);
                                } else {
                                    MyToastUtils.showCustomToast("升级中，请耐心等待约一分钟，再下拉刷新查看版本",
                                            1,
                                            1, 1);
                                }
                            } else {
                                if (null != tips && !TextUtils.isEmpty(tips)) {
                                    MyToastUtils.showCustomToast(tips, 3, 1, 1);
                                } else {
                                    MyToastUtils.showCustomToast("推送升级失败", 3, 1, 1);
                                }
                            }
                        } else {//检测指令
                            if (isLatest) {
                                // Already latest: shows tips followed by the latest version text.
                                MyToastUtils.showCustomToast(tips + latestVersion,
                                        1, 1, 0);
                            } else {
                                // A newer version goes through GET_BY_GATEWAY_VERSION_SUCCESS to
                                // the byGatewayUpgrade alert, whose confirm repeats this call with
                                // isUpgrade true.
                                Message message = new Message();
                                message.obj = latestVersion;
                                message.what = handler_key.GET_BY_GATEWAY_VERSION_SUCCESS.ordinal();
                                baseHandler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "checkByGatewayVersion onFailure");
                        ProgressUtil.dismissProgressDialog();
                        if (isUpgrade) {
                            handleFailureEvent("示例网关推送失败", reasonObj);
                        } else {
                            handleFailureEvent("示例网关获取失败", reasonObj);
                        }
                    }
                }, ByGatewayVersionResponseBean.class));
    }

    /**
     * Vendor gateway variant of the check: the gateway is named by control unit and real id, and
     * the prop name sent is "version" unless the row stored in mCurrentPropIdStr supplies another
     * through getProp().
     */
    private void checkByGwVersion(final boolean isUpgrade) {
        Map<String, Object> deviceStateMap = new HashMap<>();
        String real_did = houseDeviceTypeListBean.getReal_id();
        if (null == real_did) {
            real_did = "";
        }

        deviceStateMap.put("project_id", project_id);
        deviceStateMap.put("control_unit_id", BYSmartDeploy.gControlUnitId);
        deviceStateMap.put("real_id", real_did);
        deviceStateMap.put("send_ota", isUpgrade);

        String prop = "version";
        if (null != mCurrentPropIdStr) {
            if (mItemMap.containsKey(mCurrentPropIdStr)) {
                prop = mItemMap.get(mCurrentPropIdStr).getProp();
            }
        }
        ByLog.d(TAG, "checkByGwVersion version:" + prop);
        deviceStateMap.put("prop", prop);

        Gson gson = new Gson();
        final String finaljSon = gson.toJson(deviceStateMap);

        if (isUpgrade) {
            ProgressUtil.showProgressDialog(this, "升级中");
        } else {
            ProgressUtil.showProgressDialog(this, "检查中");
        }


        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://" +
                        "appservice.smarthome.example/optservice/mobile/gateway/upgrade/vendor", finaljSon),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkByGwVersion onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        ByGatewayVersionResponseBean bean = (ByGatewayVersionResponseBean)
                                responseObj;
                        if (null == bean.getData()) {
                            return;
                        }

                        boolean isLatest = bean.getData().isIs_latest();
                        String latestVersion = bean.getData().getLatest_version();
                        String tips = bean.getData().getTips();

                        // In upgrade mode the same waiting toast appears whatever isLatest and
                        // tips say.
                        if (isUpgrade) {//升级指令
                            MyToastUtils.showCustomToast("升级中，请耐心等待约一分钟，再下拉刷新查看版本",
                                    1,
                                    1, 1);
                        } else {//检测指令
                            if (isLatest) {
                                MyToastUtils.showCustomToast(tips + latestVersion,
                                        1, 1, 0);
                            } else {
                                // A newer version goes through GET_BYGW_VERSION_SUCCESS to the
                                // byServerGatewayUpgrade alert, whose confirm repeats this call
                                // with isUpgrade true.
                                Message message = new Message();
                                message.obj = latestVersion;
                                message.what = handler_key.GET_BYGW_VERSION_SUCCESS.ordinal();
                                baseHandler.sendMessage(message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "checkByGwVersion onFailure");
                        ProgressUtil.dismissProgressDialog();
                        if (isUpgrade) {
                            handleFailureEvent("示例网关推送失败", reasonObj);
                        } else {
                            handleFailureEvent("示例网关获取失败", reasonObj);
                        }
                    }
                }, ByGatewayVersionResponseBean.class));
    }
}
