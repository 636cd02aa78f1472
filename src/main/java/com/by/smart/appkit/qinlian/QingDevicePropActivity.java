/*
 * Shows and edits the live properties of one Bluetooth device. It fetches the device's property
 * layout from an HTTP service, connects through ByService, unlocks property control, reads all
 * current values in one binary request and renders each one as a typed row in a RecyclerView. Most
 * steps are handler_key messages posted to baseHandler and dispatched in onHandleMessage, so
 * network and Bluetooth callbacks hand their results back as messages. When the service is not yet
 * bound, a first load runs GET_PROP_UI_LIST, CHECK_PERMISSION, INIT_SERVER, CONNECT_DEVICE,
 * UNLOCK_PROP_CONTROL, GET_PROP_LIST and GET_PROP_LIST_SUCCESS. Groups repeat the fetch and read
 * for a sub-list kept per group id, and user edits go back as a seven-byte set command. Each
 * device command arms a five-second COMMAND_TIME_OUT, which any command response cancels.
 */
package com.by.smart.appkit.qinlian;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import com.blankj.utilcode.util.ConvertUtils;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.OnQingPropChangeListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.QingDevicePropUiList;
import com.by.smart.appkit.bean.QingHouseAreaDeviceListBean;
import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.qinlian.info.data.ActionData;
import com.by.smart.appkit.qinlian.info.data.ColorViewData;
import com.by.smart.appkit.qinlian.info.data.CountData;
import com.by.smart.appkit.qinlian.info.data.DefaultData;
import com.by.smart.appkit.qinlian.info.data.FirmwareData;
import com.by.smart.appkit.qinlian.info.data.GroupViewData;
import com.by.smart.appkit.qinlian.info.data.InputTextViewData;
import com.by.smart.appkit.qinlian.info.data.InputViewData;
import com.by.smart.appkit.qinlian.info.data.InvalidViewData;
import com.by.smart.appkit.qinlian.info.data.MoreChooseOneData;
import com.by.smart.appkit.qinlian.info.data.OnQingPropGroupListener;
import com.by.smart.appkit.qinlian.info.data.ProgressData;
import com.by.smart.appkit.qinlian.info.data.QingPropItemBean;
import com.by.smart.appkit.qinlian.info.data.SwitchData;
import com.by.smart.appkit.qinlian.info.data.TitlesViewData;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.QingBleImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

/**
 * Implements OnQingPropChangeListener, whose callbacks below start group reads, handle actions and
 * write property edits.
 */
public class QingDevicePropActivity extends ByBleBaseActivity implements OnQingPropChangeListener {
    private final static String TAG = "QingDevicePropActivity";
    /**
     * Device record received in the launch intent. It supplies the title name, the house device id
     * sent in requests, and the model and MAC address used for scanning.
     */
    private QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean mCurrentDataBean;
    /**
     * True while the last read sent was for a group. GET_PROP_LIST_SUCCESS uses it to choose the
     * parser, because both kinds of read come back as the same "notifyProp" response.
     */
    private boolean mIsGroupProp = false;
    /**
     * Last device status seen here, refreshed in connectDevice and handleDeviceStatus. It is
     * compared with ByService.SERVICE_READY to decide whether a read or write can go straight to
     * the device.
     */
    private int mBleDeviceStatus = ByService.NOT_SCAN;
    /**
     * Milliseconds between sending a command and COMMAND_TIME_OUT firing: 5 * 1000 = 5000.
     */
    private final static int TIMEOUT = 5 * 1000;

    /**
     * Property layout from the server, with properties first and group entries after them. Each
     * entry later holds the value read from the device, and after updateUI its index equals the
     * row position in mPropList.
     */
    private List<QingPropItemBean> mPropUiList;
    @BindView(R.id.rv_qing_prop)
    RecyclerView mRv;
    @BindView(R.id.qing_prop_refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.empty_qing_prop_view)
    TextView mEmptyView;
    /**
     * Group last opened from a row. Group requests, replies and writes all use its id, read at the
     * moment each message is handled.
     */
    private QingPropItemBean mCurrentGroupItem;
    /**
     * Sub-property lists by group id, filled the same way as mPropUiList: properties first, then
     * nested groups.
     */
    private HashMap<Integer, List<QingPropItemBean>> mGroupMap;

    /**
     * Rendered rows handed to the adapter. updateUI builds them once per load.
     */
    private List<QingPropItemBean> mPropList;
    private QingDevicePropAdapter mRvAdapter;
    private int project_id;
    private int houseDeviceId;
    private Gson mGson;
    /**
     * True until the first successful value read has built the rows, and reset on pull-to-refresh.
     * Later reads update rows in place instead of rebuilding them.
     */
    private Boolean mIsFirstGetPropList = true;
    /**
     * Reconnect dialog from handleAlert, kept so its buttons and onDestroy can close it.
     */
    private AlertDialog mDialog;
    /**
     * Last step dispatched, not counting status and time-out messages. When the device
     * disconnects, handleDeviceStatus uses it to choose between offering a reconnect and aborting.
     */
    private handler_key mCurrentKey;

    /**
     * Set once a time-out has fired and its alert is shown, and cleared whenever a new command
     * arms the timer. A disconnect that arrives after a time-out then adds no further dialog.
     */
    private boolean mIsTimeOut = false;
    /**
     * Listener per group id, registered by the first onGroupCommand for that group. It receives
     * read results and reverted writes.
     */
    private HashMap<Integer, OnQingPropGroupListener> mGroupListenerMap;

    /**
     * Messages carry ordinal() in what, and onHandleMessage decodes them with values()[what].
     * Every what posted to baseHandler must therefore be an ordinal of this enum, or the lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    private enum handler_key {
        CHECK_PERMISSION,
        GET_PROP_UI_LIST,
        GET_PROP_UI_LIST_SUCCESS,
        GET_PROP_UI_LIST_FAIL,
        INIT_SERVER,
        DEVICE_STATUS,
        CONNECT_DEVICE,
        UNLOCK_PROP_CONTROL,
        UNLOCK_PROP_CONTROL_SUCCESS,
        UNLOCK_PROP_CONTROL_FAIL,
        GET_PROP_LIST,
        GET_PROP_LIST_SUCCESS,
        COMMAND_TIME_OUT,
        CONNECT_PRIORITY,
        GET_GROUP_PROP,
        GET_GROUP_PROP_SUCCESS,
        GET_GROUP_PROP_FAIL,
        GET_GROUP_PROP_LIST,
        GET_GROUP_PROP_LIST_SUCCESS,
        GET_GROUP_PROP_LIST_FAIL,
        MAX
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_device_prop);
        ButterKnife.bind(this);

        // initData must run before setActionBar, because the title reads the device name from the
        // bean that initData loads.
        initData();
        setActionBar(true, true, mCurrentDataBean.getDevice_name() + "信息");
        initView();
        initEvent();
        // The layout fetch starts 300 ms later. onPause clears all handler messages, so a pause
        // inside that window cancels it.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_PROP_UI_LIST.ordinal(), 300);
    }

    private void initData() {
        // Precondition: the launching intent carries a Parcelable under "HouseDeviceBean". Without
        // extras or without that key, the calls below throw NullPointerException.
        Bundle bundle = getIntent().getExtras();
        mCurrentDataBean = bundle.getParcelable("HouseDeviceBean");
        // A missing project id falls back to 0, and 0 is then sent in every request.
        project_id = spf.getInt("ProjectId", 0);
        houseDeviceId = mCurrentDataBean.getHouse_device_id();
        mGson = new Gson();
        mPropUiList = new ArrayList<>();
        mPropList = new ArrayList<>();
    }

    private void initView() {
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRvAdapter = new QingDevicePropAdapter(this);
        mRv.setAdapter(mRvAdapter);
        RecyclerView.ItemAnimator animator = mRv.getItemAnimator();
        // Change animations are off so that notifyItemChanged on a value update redraws the row
        // without a cross-fade.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mRefreshLayout.setEnableAutoLoadMore(false);
    }

    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                // Both lists are emptied and the first-load flag is set, so the new layout and
                // value read rebuild the rows from scratch rather than updating stale positions.
                mIsFirstGetPropList = true;
                mPropList.clear();
                mPropUiList.clear();
                baseHandler.sendEmptyMessage(handler_key.GET_PROP_UI_LIST.ordinal());
                // The refresh header closes after one second whether or not the request has
                // finished; the progress dialog covers the wait after that.
                refreshLayout.finishRefresh(1000);
                refreshLayout.setNoMoreData(true);
            }
        });
    }

    private void checkPermission() {
        // If permission is granted, the flow moves on to binding or configuring the service. If it
        // is denied, the activity closes.
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                baseHandler.sendEmptyMessage(handler_key.INIT_SERVER.ordinal());
            }

            @Override
            public void onBlePermissionDenied() {
                finish();
            }
        });
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // Throws if what is not one of the enum ordinals.
        handler_key key = handler_key.values()[msg.what];
        //设备状态和超时消息不记为当前操作
        if (key != handler_key.DEVICE_STATUS && key != handler_key.COMMAND_TIME_OUT) {
            mCurrentKey = key;
        }
        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case GET_PROP_UI_LIST:
                getPropUiList();
                break;
            case GET_PROP_UI_LIST_SUCCESS:
                getPropUiListSuccess(msg.obj);
                break;
            case GET_PROP_UI_LIST_FAIL:
                getPropListUiFail(msg.obj);
                break;
            case INIT_SERVER:
                startServer();
                break;
            case CONNECT_DEVICE:
                connectDevice();
                break;
            case DEVICE_STATUS:
                // msg.obj is the Integer status posted by onStatusChanged.
                handleDeviceStatus((Integer) msg.obj);
                break;
            case UNLOCK_PROP_CONTROL:
                unlockProp();
                break;
            case UNLOCK_PROP_CONTROL_SUCCESS:
                unlockPropSuccess();
                break;
            case UNLOCK_PROP_CONTROL_FAIL:
                ProgressUtil.dismissProgressDialog();
                noIDAlert(this, "设备异常，请检查设备后重试！");
                break;
            case GET_PROP_LIST:
                getPropList();
                break;
            case GET_PROP_LIST_SUCCESS:
                // Single and group reads both arrive as GET_PROP_LIST_SUCCESS. mIsGroupProp, set
                // by whichever method sent the read, picks the parser.
                if (mIsGroupProp) {
                    getGroupPropListSuccess((String) msg.obj);
                } else {
                    getPropListSuccess((String) msg.obj);
                }
                break;
            case COMMAND_TIME_OUT:
                handleTimeOutEvent();
                break;
            case CONNECT_PRIORITY:
                // Posted three seconds after a successful read. It is skipped if the service is
                // gone or not connected, and 0 is passed on unchanged.
                if (mByService != null && mIsServiceConn) {
                    mByService.setConnectionPriority(0);
                }
                break;
            case GET_GROUP_PROP:
                getGroupProp(mCurrentGroupItem);
                break;
            case GET_GROUP_PROP_SUCCESS:
                getGroupPropSuccess(msg.obj);
                break;
            case GET_GROUP_PROP_FAIL:
                getGroupPropFail(msg.obj);
                break;
            case GET_GROUP_PROP_LIST:
                getGroupPropList();
                break;
            case GET_GROUP_PROP_LIST_SUCCESS:
                getGroupPropListSuccess((String) msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a two-button reconnect dialog. Tag "disconnect" follows a dropped connection during
     * connecting, and "toConnect" follows a write attempted while the device was not ready. Any
     * other tag leaves the layout's default texts.
     */
    private void handleAlert(String tag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mDialog = builder.create();
        View view = getLayoutInflater().inflate(R.layout.alert_smart_quit, null);
        mDialog.setView(view);
        mDialog.setCancelable(false);

        LinearLayout llNo = view.findViewById(R.id.llNo);
        LinearLayout llSure = view.findViewById(R.id.llSure);
        TextView tvTitle = view.findViewById(R.id.tv_alert_title);
        TextView tvPrompt = view.findViewById(R.id.tv_prompt);
        if (tag.equals("disconnect")) {
            tvTitle.setText("设备重连");
            tvPrompt.setText("设备连接失败， 是否重新连接？");
        } else if (tag.equals("toConnect")) {
            tvTitle.setText("设备重连");
            tvPrompt.setText("设备已断开连接，请连接后再操作。 是否重新连接？");
        }
        // The cancel button only closes the dialog; nothing is retried.
        llNo.setOnClickListener(v -> {
            if (mDialog != null) {
                mDialog.cancel();
                mDialog = null;
            }
        });

        llSure.setOnClickListener(v -> {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            // "disconnect" calls connectDevice directly, so mCurrentKey keeps its previous value.
            // "toConnect" goes through the handler, so mCurrentKey records CONNECT_DEVICE.
            if (tag.equals("disconnect")) {
                if (ProgressUtil.isShow()) {
                    ProgressUtil.updateTipText("设备连接中...");
                } else {
                    ProgressUtil.showProgressDialog(this, "设备连接中...");
                }
                connectDevice();
            } else if (tag.equals("toConnect")) {
                baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
            }

        });
        mDialog.show();
    }

    private void connectDevice() {
        ByLog.d(TAG, "connectDevice");
        // Without a connected service nothing can connect, so this only warns and returns.
        if (!mIsServiceConn) {
            MyToastUtils.showToast("connectDevice ByService is invalid!");
            ByLog.w(TAG, "connectDevice invalid status");
            return;
        }

        mBleDeviceStatus = mByService.getBleDeviceStatus();
        ByLog.d(TAG, "connectDevice mBleDeviceStatus:" + mBleDeviceStatus);
        // If the device is already ready, connecting is skipped and control is unlocked at once.
        // Otherwise the progress dialog stays up until a status message arrives.
        if (mBleDeviceStatus == ByService.SERVICE_READY) {
            baseHandler.sendEmptyMessage(handler_key.UNLOCK_PROP_CONTROL.ordinal());
        } else {
            ByLog.d(TAG, "connectDevice to connectBleDevice");
            if (ProgressUtil.isShow()) {
                ProgressUtil.updateTipText("连接设备中...");
            } else {
                ProgressUtil.showProgressDialog(this, "连接设备中...");
            }
            // A BLE device the service already holds is reconnected directly. Otherwise a scan by
            // model and MAC address has to find it first.
            if (mByService.getBleDevice() != null) {
                mByService.connectBleDevice();
            } else {
                ByLog.d(TAG, "connectDevice from start to startBleScan");
                mByService.startBleScan(mCurrentDataBean.getModel(), mCurrentDataBean.getMac_addr());
            }
        }
    }

    @Override
    public void initService() {
        ByLog.d(TAG, "initService");
        // The service is configured only when there is no live delegate, so a repeat call does not
        // replace a delegate already in use.
        if (getQingDelegate() == null || getQingDelegate().isReleased()) {
            mByService.initBleConfiguration(QingBleImp.class, "9f00");
        }

        // Both callbacks only post messages, so statuses and responses are handled in order on
        // baseHandler along with every other step.
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onCommandResponse(String method, int value, String reason) {
                ByLog.d(TAG, "onCommandResponse cmd:" + method + ",resCode:" + value + ",reason:" + reason);
                // Any response cancels the pending time-out, whichever command it answers.
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                Message msg = new Message();
                msg.obj = reason;
                if (method.equals("unlockProp")) {
                    // Unlock replies other than 1 become UNLOCK_PROP_CONTROL_FAIL, which
                    // dismisses the progress dialog and shows an error alert.
                    if (value == 1) {
                        msg.what = handler_key.UNLOCK_PROP_CONTROL_SUCCESS.ordinal();
                    } else {
                        msg.what = handler_key.UNLOCK_PROP_CONTROL_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(msg);
                } else if (method.equals("notifyProp")) {
                    //to get prop list
                    msg.what = handler_key.GET_PROP_LIST_SUCCESS.ordinal();
                    baseHandler.sendMessage(msg);
                } else {
                    //设备异常弹出，Toast到当前Activity
                    MyToastUtils.showCustomToast("设备异常：" + reason, 3, 1);
                }
            }

            @Override
            public void onStatusChanged(int status) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + status);
                Message msg = new Message();
                msg.obj = status;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }
        });
    }

    private void startServer() {
        if (!mIsServiceConn) {
            // When the service is not connected yet, this only requests the bind. The setup in the
            // else branch runs here only when the service is already connected.
            Intent service = new Intent(this, ByService.class);
            bindService(service, conn, BIND_AUTO_CREATE);
        } else {
            initService();
            handleFirstAction();
        }
    }

    /**
     * Returns null while mByService is null.
     */
    private QingBleImp getQingDelegate() {
        if (mByService != null) {
            return mByService.getDelegate(QingBleImp.class);
        }
        return null;
    }

    /**
     * Keeps a single progress dialog, updating its text if one is already showing. It then reaches
     * connectDevice through the handler, so mCurrentKey records CONNECT_DEVICE.
     */
    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        if (ProgressUtil.isShow()) {
            ProgressUtil.updateTipText("连接设备中");
        } else {
            ProgressUtil.showProgressDialog(this, "连接设备中");
        }
        baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
    }

    /**
     * Posts the project, house and device ids to the layout endpoint. DisposeDataHandle is given
     * QingDevicePropUiList as the target class, and both outcomes come back as handler messages.
     */
    private void getPropUiList() {
        ByLog.d(TAG, "getPropUiList");
        ProgressUtil.showProgressDialog(this, "加载中");
        HashMap map = new HashMap();
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("device_id", houseDeviceId);
        map.put("side", "app");
        String postJson = mGson.toJson(map);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/optservice/qldevice/control/getprop", postJson), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_PROP_UI_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_PROP_UI_LIST_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, QingDevicePropUiList.class));
    }

    private void getPropUiListSuccess(Object responseObj) {
        ByLog.d(TAG, "getPropUiListSuccess");
        // The list is cleared first so a repeated fetch does not append duplicates. Properties are
        // added before groups, and getPropList relies on that order.
        mPropUiList.clear();
        try {
            QingDevicePropUiList propList = (QingDevicePropUiList) responseObj;
            List<QingPropUiBean> mList = propList.getData().getProp_list();
            for (QingPropUiBean propBean : mList) {
                // Each item is built with -1L; updateUI shows how a negative value is treated.
                mPropUiList.add(new QingPropItemBean(propBean, -1L));
            }
            List<QingDevicePropUiList.DataBean.QingPropGroupIdBean> groupList = propList.getData().getGroup_list();
            if (groupList != null && groupList.size() > 0) {
                for (QingDevicePropUiList.DataBean.QingPropGroupIdBean groupIdBean : groupList) {
                    mPropUiList.add(new QingPropItemBean(groupIdBean));
                }
            }

        } catch (Exception e) {
            // A failed cast or missing data stops the filling and keeps whatever was already
            // added. An empty result then shows the empty view below.
            e.printStackTrace();
        }

        ByLog.d(TAG, "getPropUiListSuccess mPropUiList.size():" + mPropUiList.size() + ", mPropList.size():" + mPropList.size());
        // With no rows at all, the empty view is shown and the flow stops; no device connection is
        // attempted.
        if (mPropUiList.size() == 0) {
            mPropList.clear();
            mRvAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(View.VISIBLE);
            ProgressUtil.dismissProgressDialog();
        } else {
            mEmptyView.setVisibility(View.GONE);
            // The next step depends on state. A ready device has its values read now. With no
            // service object, the flow goes to the permission check and then binds. With a service
            // that is not ready, the device is connected.
            if (mBleDeviceStatus == ByService.SERVICE_READY) {
                ByLog.d(TAG, "getPropUiListSuccess SERVICE_READY,  to getPropList from device");
                if (ProgressUtil.isShow()) {
                    ProgressUtil.updateTipText("获取中");
                } else {
                    ProgressUtil.showProgressDialog(this, "获取中");
                }
                baseHandler.sendEmptyMessage(handler_key.GET_PROP_LIST.ordinal());
            } else if (mByService == null) {
                ByLog.d(TAG, "getPropUiListSuccess to CHECK_PERMISSION");
                baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
            } else {
                ByLog.d(TAG, "getPropUiListSuccess to CONNECT_DEVICE");
                handleFirstAction();
            }
        }
    }

    private void getPropListUiFail(Object responseObj) {
        ByLog.d(TAG, "getPropListUiFail");
        // Hands the failure reason to handleFailureEvent together with a load-failed message.
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取设备属性失败", responseObj);
    }

    //根据UI type 生成相应的ViewBean, 不满足条件的属性生成无效项
    private void updateUI() {
        // Appends exactly one row for each mPropUiList item, in order: each case adds either its
        // typed row or an invalid row through setInvalidItem, so row index equals layout index. It
        // expects mPropList to be empty. getPropListSuccess never writes a negative current value,
        // because its masked values lie in 0..4294967295, so a negative value marks an item the
        // device reply did not fill. An exception stops the appending part-way.
        try {
            for (QingPropItemBean proBean : mPropUiList) {
                if (proBean.isGroup()) {
                    GroupViewData mGroupBean = new GroupViewData(proBean.getGroup_id(), proBean.getGroup_name());
                    mPropList.add(mGroupBean);
                } else {
                    int uiType = proBean.getUi_type();
                    ByLog.d(TAG, "updateUI propBean Prop_name:" + proBean.getProp_name() + ",uiType:" + uiType + ", getCurrentValue:" + proBean.getCurrentValue());
                    switch (uiType) {
                        case 0:
                            // A switch row needs a filled value, a non-empty value list other than
                            // "[]", and a value type that is neither float nor string. For
                            // example, value_type "int" with value_list "[0,1]" and value 1
                            // passes, while value_type "float" makes the row invalid.
                            if (proBean.getCurrentValue() < 0 || proBean.getValue_list() == null ||
                                    TextUtils.isEmpty(proBean.getValue_list()) || proBean.getValue_list().equals("[]")
                                    || proBean.getValue_type() == null || proBean.getValue_type().equals("float") || proBean.getValue_type().equals("string")) {
                                setInvalidItem(proBean);
                                break;
                            }
                            SwitchData switchData = new SwitchData(proBean);
                            switchData.setCurrentValue(proBean.getCurrentValue());
                            mPropList.add(switchData);

                            break;
                        case 1:
                            // Unlike the other cases, there is no current-value check here, so an
                            // item that the reply missed still gets a MoreChooseOneData row.
                            if (proBean.getValue_list() == null || TextUtils.isEmpty(proBean.getValue_list()) || proBean.getValue_list().equals("[]")
                                    || proBean.getValue_type() == null || proBean.getValue_type().equals("float") || proBean.getValue_type().equals("string")) {
                                setInvalidItem(proBean);
                                break;
                            }
                            MoreChooseOneData moreSwitchData = new MoreChooseOneData(proBean);
                            moreSwitchData.setCurrentValue(proBean.getCurrentValue());
                            mPropList.add(moreSwitchData);

                            break;
                        case 2:
                            // Same rule as case 0, except that bool is rejected instead of float,
                            // so both int and float pass.
                            if (proBean.getCurrentValue() < 0 || proBean.getValue_list() == null ||
                                    TextUtils.isEmpty(proBean.getValue_list()) || proBean.getValue_list().equals("[]")
                                    || proBean.getValue_type() == null || proBean.getValue_type().equals("bool") || proBean.getValue_type().equals("string")) {
                                setInvalidItem(proBean);
                                break;
                            }
                            CountData countData = new CountData(proBean);
                            countData.setCurrentValue(proBean.getCurrentValue());
                            countData.setOriginalBytes(proBean.getOriginalBytes());
                            mPropList.add(countData);

                            break;
                        case 3:
                            // Only an int value type with a value list and a filled value passes.
                            if (proBean.getCurrentValue() < 0 || proBean.getValue_list() == null ||
                                    TextUtils.isEmpty(proBean.getValue_list()) || proBean.getValue_list().equals("[]")
                                    || proBean.getValue_type() == null || !proBean.getValue_type().equals("int")) {
                                setInvalidItem(proBean);
                                break;
                            }
                            ProgressData progressData = new ProgressData(proBean);
                            progressData.setCurrentValue(proBean.getCurrentValue());
                            mPropList.add(progressData);

                            break;
                        case 4:
                            // Only a filled current value is needed; the value type and value list
                            // are not checked.
                            if (proBean.getCurrentValue() < 0) {
                                setInvalidItem(proBean);
                                break;
                            }
                            FirmwareData firmwareData = new FirmwareData(proBean);
                            firmwareData.setCurrentValue(proBean.getCurrentValue());
                            firmwareData.setOriginalBytes(proBean.getOriginalBytes());
                            mPropList.add(firmwareData);

                            break;
                        case 5:
                            if (proBean.getCurrentValue() < 0 || proBean.getValue_list() == null ||
                                    TextUtils.isEmpty(proBean.getValue_list()) || proBean.getValue_list().equals("[]")) {
                                setInvalidItem(proBean);
                                break;
                            }
                            DefaultData defaultData = new DefaultData(proBean);
                            defaultData.setCurrentValue(proBean.getCurrentValue());
                            mPropList.add(defaultData);

                            break;
                        case 6:
                            if (proBean.getCurrentValue() < 0) {
                                setInvalidItem(proBean);
                                break;
                            }
                            TitlesViewData titlesViewData = new TitlesViewData(proBean);
                            titlesViewData.setCurrentValue(proBean.getCurrentValue());
                            mPropList.add(titlesViewData);

                            break;
                        case 8:
                            // Cases 8 and 9 need a filled int value but no value list.
                            if (proBean.getCurrentValue() < 0 || proBean.getValue_type() == null || !proBean.getValue_type().equals("int")) {
                                setInvalidItem(proBean);
                                break;
                            }
                            ColorViewData colorViewData = new ColorViewData(proBean);
                            colorViewData.setCurrentValue(proBean.getCurrentValue());
                            mPropList.add(colorViewData);

                            break;
                        case 9:
                            if (proBean.getCurrentValue() < 0 || proBean.getValue_type() == null || !proBean.getValue_type().equals("int")) {
                                setInvalidItem(proBean);
                                break;
                            }
                            InputViewData inputData = new InputViewData(proBean);
                            inputData.setCurrentValue(proBean.getCurrentValue());
                            mPropList.add(inputData);

                            break;
                        case 10:
                            // An action row needs a name and a service URL in its UI config. If
                            // show_value is false, it is shown even without a device value;
                            // otherwise it also needs a filled value and a value type.
                            if (proBean.getProp_name() == null || proBean.getUi_conf_data() == null || proBean.getUi_conf_data().getServ_url() == null) {
                                setInvalidItem(proBean);
                            } else if (!proBean.getUi_conf_data().isShow_value() || (proBean.getCurrentValue() >= 0 && proBean.getValue_type() != null)) {
                                ByLog.d(TAG, "updateUI  ActionData propBean Prop_name:" + proBean.getProp_name());
                                ActionData actionData = new ActionData(proBean);
                                if (proBean.getValue_list() != null) {
                                    actionData.setValue_list(proBean.getValue_list());
                                }
                                actionData.setUi_conf_data(proBean.getUi_conf_data());
                                actionData.setCurrentValue(proBean.getCurrentValue());
                                mPropList.add(actionData);
                            } else {
                                setInvalidItem(proBean);
                            }
                            break;
                        case 11:
                            // A text input row needs a filled value of type string, and its raw
                            // four bytes are kept as well.
                            if (proBean.getCurrentValue() < 0 || proBean.getValue_type() == null || !proBean.getValue_type().equals("string")) {
                                setInvalidItem(proBean);
                                break;
                            }
                            InputTextViewData inputTextViewData = new InputTextViewData(proBean);
                            inputTextViewData.setCurrentValue(proBean.getCurrentValue());
                            inputTextViewData.setOriginalBytes(proBean.getOriginalBytes());
                            mPropList.add(inputTextViewData);

                            break;
                        // Unknown UI types become invalid rows, and that includes 7, which has no
                        // case here.
                        default:
                            setInvalidItem(proBean);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the item's value and raw bytes, and takes up a row slot just like a valid item so
     * positions stay aligned.
     */
    private void setInvalidItem(QingPropItemBean propItemBean) {
        ByLog.d(TAG, "setInvalidItem Prop_name:" + propItemBean.getProp_name());
        InvalidViewData invalidViewData = new InvalidViewData(propItemBean);
        invalidViewData.setCurrentValue(propItemBean.getCurrentValue());
        invalidViewData.setOriginalBytes(propItemBean.getOriginalBytes());
        mPropList.add(invalidViewData);
    }

    /**
     * Builds the read command: one fixed leading byte, then a siid/piid byte pair for each
     * non-group item. For example, three properties give 1 + 2 * 3 = 7 bytes: lead, s1, p1, s2,
     * p2, s3, p3.
     */
    private void getPropList() {
        if (mByService == null || !mIsServiceConn) {
            return;
        }
        int count = 0;
        for (int i = 0; i < mPropUiList.size(); i++) {
            if (!mPropUiList.get(i).isGroup()) {
                count++;
            }
        }
        ByLog.d(TAG, "getPropList count:" + count);
        byte[] cmd = new byte[1 + 2 * count];
        cmd[0] = 64;

        // Indexing by i works because getPropUiListSuccess places every property before any group,
        // so non-group items sit at indices 0..count-1.
        for (int i = 0; i < mPropUiList.size(); i++) {
            if (!mPropUiList.get(i).isGroup()) {
                // siid and piid are narrowed to one byte each, so only their low 8 bits are sent.
                cmd[1 + 2 * i] = (byte) mPropUiList.get(i).getSiid();
                cmd[2 + 2 * i] = (byte) mPropUiList.get(i).getPiid();
            }
        }
        ByLog.d(TAG, "getPropList from device");

        // Marks the pending reply as a top-level read, for the dispatch of GET_PROP_LIST_SUCCESS.
        mIsGroupProp = false;
        QingBleImp mQingBleImp = getQingDelegate();
        mQingBleImp.getDeviceProp(cmd);
        if (ProgressUtil.isShow()) {
            ProgressUtil.updateTipText("获取中");
        } else {
            ProgressUtil.showProgressDialog(this, "获取中");
        }
        // Clears the earlier time-out state and arms a fresh 5-second timer, which any command
        // response cancels.
        mIsTimeOut = false;
        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
    }

    /**
     * Decodes the hex reply: one leading byte, then six bytes per property (siid, piid and four
     * value bytes). A 13-byte reply gives (13 - 1) / 6 = 2 entries. If (length - 1) is not
     * divisible by 6, the reply is dropped with a warning.
     */
    private void getPropListSuccess(String raw) {
        try {
            byte[] receiveBytes = ByteUtils.hexToBytes(raw);
            ByLog.d(TAG, "getPropListSuccess receiveBytes length:" + receiveBytes.length);
            if ((receiveBytes.length - 1) % 6 == 0) {
                int size = (receiveBytes.length - 1) / 6;
                ByLog.d(TAG, "getPropListSuccess size:" + size + ", mPropUiList.size():" + mPropUiList.size());

                for (int i = 0; i < size; i++) {
                    byte[] valueBytes = new byte[4];
                    // Entry i has its value at bytes 3 + 6i to 6 + 6i. These are read as a
                    // little-endian int and masked to unsigned: 01 00 00 00 gives 1, and FF FF FF
                    // FF gives -1 as an int but 4294967295 after masking.
                    System.arraycopy(receiveBytes, 3 + i * 6, valueBytes, 0, 4);
                    //将二进制转为数值
                    long currentValue = (0x00000000ffffffffL & (long) ByteBuffer.wrap(valueBytes).order(ByteOrder.LITTLE_ENDIAN).getInt());
                    // Masking with 0xFF reads each id as 0..255, so an id above 127 still compares
                    // correctly with the layout's int value.
                    int siid = (int) receiveBytes[1 + 6 * i] & 0xFF;
                    int piid = (int) receiveBytes[2 + 6 * i] & 0xFF;
                    ByLog.d(TAG, "getPropListSuccess valueBytes:" + ByteUtils.bytesToHex(valueBytes) + ", siid:" + siid + ",piid:" + piid + ",index:" + i);

                    //获取属性在PropUiList中的索引值
                    int position = -1;
                    // Linear search by siid and piid. The first matching non-group item wins, and
                    // a pair with no match is skipped.
                    for (int j = 0; j < mPropUiList.size(); j++) {
                        QingPropItemBean item = mPropUiList.get(j);
                        if (!item.isGroup() && item.getSiid() == siid && item.getPiid() == piid) {
                            position = j;
                            break;
                        }
                    }
                    ByLog.d(TAG, "getPropListSuccess currentValue:" + currentValue + ",position:" + position);
                    if (position >= 0) {
                        // The layout item always receives the value, whether or not a row is
                        // redrawn.
                        mPropUiList.get(position).setCurrentValue(currentValue);
                        mPropUiList.get(position).setOriginalBytes(valueBytes);

                        //当前操作需更新设备单个属性
                        if (!mIsFirstGetPropList && mPropList.size() > 0 && mPropList.size() >= position) {
                            // After the first load, the row at the same position is updated and
                            // only that row is redrawn. This relies on row and layout positions
                            // matching, as updateUI builds them.
                            mPropList.get(position).setCurrentValue(currentValue);
                            mPropList.get(position).setOriginalBytes(valueBytes);
                            ByLog.d(TAG, "getPropListSuccess prop name:" + mPropList.get(position).getProp_name());
                            mRvAdapter.notifyItemChanged(position);
                        }
                    }
                }
                // On the first successful read, every row is built now that the values are known
                // and handed to the adapter. Later replies then switch to in-place updates.
                if (mIsFirstGetPropList) {
                    updateUI();
                    mRvAdapter.setData(mPropList);
                    mIsFirstGetPropList = false;
                }

                // Fires three seconds after each successful read.
                baseHandler.sendEmptyMessageDelayed(handler_key.CONNECT_PRIORITY.ordinal(), 3000);
            } else {
                ByLog.w(TAG, "getPropListSuccess invalid data!!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress dialog is dismissed whatever the outcome, including a bad length or a parse
        // exception.
        ProgressUtil.dismissProgressDialog();
    }

    /**
     * Records the status, then reacts to its kind. Not-found offers a rescan, a missing service or
     * characteristic shows an error, and 0 (logged as disconnected) closes the progress dialog and
     * the pending time-out. SERVICE_READY starts the unlock, while 2 and CONNECT_FAILED are only
     * logged.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        mBleDeviceStatus = deviceStatus;
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            if (ProgressUtil.isShow()) {
                ProgressUtil.dismissProgressDialog();
            }
            showWarningAlert(-2, "未扫描到设备", "请确保设备在蓝牙连接范围内，是否重新扫描？");
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus 设备已连接");
        } else if (deviceStatus == ByService.CONNECT_FAILED) {
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常, mCurrentKey:" + mCurrentKey);
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
            noIDAlert(this, "设备异常，请检查设备后重试！");
        } else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
            noIDAlert(this, "设备异常，请检查设备后重试！");
        } else if (deviceStatus == 0) {
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接, mCurrentKey:" + mCurrentKey + ", mIsTimeOut:" + mIsTimeOut);
            if (ProgressUtil.isShow()) {
                ProgressUtil.dismissProgressDialog();
            }
            // Cancels the timer so that no time-out alert follows the disconnect handling.
            if (baseHandler.hasMessages(handler_key.COMMAND_TIME_OUT.ordinal())) {
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
            }
            // The time-out has already shown its alert, so no second dialog is added.
            if (mIsTimeOut) {
                return;
            }
            // If the connection dropped while connecting or during the priority step, a reconnect
            // is offered. During any other step, all queued messages are cancelled and a final
            // error is shown.
            if (mCurrentKey == handler_key.CONNECT_DEVICE || mCurrentKey == handler_key.CONNECT_PRIORITY) {
                handleAlert("disconnect");
            } else {
                baseHandler.removeCallbacksAndMessages(null);
                noIDAlert(this, "设备异常断开，请检查设备状态！");
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了");
            // After a connect or reconnect, control must be unlocked before any read or write.
            baseHandler.sendEmptyMessage(handler_key.UNLOCK_PROP_CONTROL.ordinal());
        }
    }

    /**
     * Sends the unlock command and arms the time-out. The reply arrives as "unlockProp" in
     * onCommandResponse, where value 1 means success.
     */
    private void unlockProp() {
        if (mByService == null || !mIsServiceConn) {
            return;
        }
        ByLog.d(TAG, "unlockProp");
        QingBleImp mQingBleImp = getQingDelegate();
        mQingBleImp.unlockProp();
        //开始倒计时5s
        mIsTimeOut = false;
        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
    }

    private void unlockPropSuccess() {
        // On the first load, unlocking leads straight into the value read. After a reconnect, any
        // earlier write is not replayed; the user is asked to repeat it.
        if (mIsFirstGetPropList) {
            getPropList();
        } else {
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showToast("设备已连接，请重新操作！");
        }
    }

    /**
     * The item becomes the current group and its layout is fetched through GET_GROUP_PROP.
     */
    @Override
    public void onGroupCommand(QingPropItemBean item, OnQingPropGroupListener listener) {
        mCurrentGroupItem = item;
        if (mGroupListenerMap == null) {
            mGroupListenerMap = new HashMap<>();
        }
        // Only the first listener for each group id is kept; later ones for the same id are
        // ignored.
        if (!mGroupListenerMap.containsKey(item.getGroup_id())) {
            mGroupListenerMap.put(item.getGroup_id(), listener);
        }
        baseHandler.sendEmptyMessage(handler_key.GET_GROUP_PROP.ordinal());
    }

    /**
     * Sends the same fields as getPropUiList plus prop_group_id to the group endpoint, again
     * targeting QingDevicePropUiList.
     */
    private void getGroupProp(QingPropItemBean item) {
        ByLog.d(TAG, "getGroupProp");
        HashMap params = new HashMap();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("device_id", houseDeviceId);
        params.put("prop_group_id", item.getGroup_id());
        params.put("side", "app");
        String postJson = new Gson().toJson(params);
        ProgressUtil.showProgressDialog(this, "获取中");

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/optservice/qldevice/control/groupprop", postJson), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_GROUP_PROP_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_GROUP_PROP_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, QingDevicePropUiList.class));
    }

    private void getGroupPropFail(Object obj) {
        ByLog.d(TAG, "getGroupPropFail");
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取设备属性失败", obj);
    }

    private void getGroupPropSuccess(Object responseObj) {
        ByLog.d(TAG, "getGroupPropSuccess");
        if (mGroupMap == null) {
            mGroupMap = new HashMap<>();
        }
        // The group's existing list is reused after clearing, or a new one is created, so each
        // reply replaces the group's previous contents.
        if (mGroupMap.containsKey(mCurrentGroupItem.getGroup_id()) && mGroupMap.get(mCurrentGroupItem.getGroup_id()) != null) {
            mGroupMap.get(mCurrentGroupItem.getGroup_id()).clear();
        } else {
            List<QingPropItemBean> propItemLst = new ArrayList<>();
            mGroupMap.put(mCurrentGroupItem.getGroup_id(), propItemLst);
        }
        try {
            QingDevicePropUiList propList = (QingDevicePropUiList) responseObj;
            List<QingPropUiBean> mList = propList.getData().getProp_list();
            for (QingPropUiBean propBean : mList) {
                // Items go under whichever group is current when the reply is handled. If another
                // group is opened while a request is pending, the reply is filed under the newer
                // group.
                mGroupMap.get(mCurrentGroupItem.getGroup_id()).add(new QingPropItemBean(propBean, -1L));
            }
            List<QingDevicePropUiList.DataBean.QingPropGroupIdBean> groupList = propList.getData().getGroup_list();
            if (groupList != null && groupList.size() > 0) {
                for (QingDevicePropUiList.DataBean.QingPropGroupIdBean groupIdBean : groupList) {
                    mGroupMap.get(mCurrentGroupItem.getGroup_id()).add(new QingPropItemBean(groupIdBean));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        ByLog.d(TAG, "getGroupPropSuccess propList size:" + mGroupMap.get(mCurrentGroupItem.getGroup_id()).size());
        // For an empty group, a toast is shown and the flow stops without touching the device.
        if (mGroupMap.get(mCurrentGroupItem.getGroup_id()).size() == 0) {
            MyToastUtils.showToast(mCurrentGroupItem.getGroup_name() + "属性组为空,请检查IMS端配置");
            ProgressUtil.dismissProgressDialog();
        } else {
            // Same branching as getPropUiListSuccess, except that a ready device leads to
            // GET_GROUP_PROP_LIST.
            if (mBleDeviceStatus == ByService.SERVICE_READY) {
                ByLog.d(TAG, "getGroupPropSuccess SERVICE_READY,  to getPropList from device");
                if (ProgressUtil.isShow()) {
                    ProgressUtil.updateTipText("获取中");
                } else {
                    ProgressUtil.showProgressDialog(this, "获取中");
                }
                baseHandler.sendEmptyMessage(handler_key.GET_GROUP_PROP_LIST.ordinal());
            } else if (mByService == null) {
                ByLog.d(TAG, "getGroupPropSuccess to CHECK_PERMISSION");
                baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
            } else {
                ByLog.d(TAG, "getGroupPropSuccess to CONNECT_DEVICE");
                handleFirstAction();
            }
        }
    }

    /**
     * Uses the same command layout as getPropList, built from the current group's list. It relies
     * on properties coming before nested group entries there as well.
     */
    private void getGroupPropList() {
        if (mByService == null || !mIsServiceConn) {
            return;
        }
        List<QingPropItemBean> propItemLst = mGroupMap.get(mCurrentGroupItem.getGroup_id());
        int count = 0;
        for (int i = 0; i < propItemLst.size(); i++) {
            if (!propItemLst.get(i).isGroup()) {
                count++;
            }
        }
        ByLog.d(TAG, "getGroupPropList count:" + count);
        byte[] cmd = new byte[1 + 2 * count];
        cmd[0] = 64;

        for (int i = 0; i < propItemLst.size(); i++) {
            if (!propItemLst.get(i).isGroup()) {
                cmd[1 + 2 * i] = (byte) propItemLst.get(i).getSiid();
                cmd[2 + 2 * i] = (byte) propItemLst.get(i).getPiid();
            }
        }
        ByLog.d(TAG, "getGroupPropList from device");
        // Routes the next notifyProp reply to getGroupPropListSuccess.
        mIsGroupProp = true;
        QingBleImp mQingBleImp = getQingDelegate();
        mQingBleImp.getDeviceProp(cmd);
        if (ProgressUtil.isShow()) {
            ProgressUtil.updateTipText("获取中");
        } else {
            ProgressUtil.showProgressDialog(this, "获取中");
        }
        mIsTimeOut = false;
        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
    }

    /**
     * Uses the same six-byte entry layout and unsigned decoding as getPropListSuccess. The values
     * go into the current group's list, and no row of mPropList changes.
     */
    private void getGroupPropListSuccess(String raw) {
        try {
            byte[] receiveBytes = ByteUtils.hexToBytes(raw);
            ByLog.d(TAG, "getGroupPropListSuccess receiveBytes length:" + receiveBytes.length);
            if ((receiveBytes.length - 1) % 6 == 0) {
                int size = (receiveBytes.length - 1) / 6;
                List<QingPropItemBean> propLst = mGroupMap.get(mCurrentGroupItem.getGroup_id());
                ByLog.d(TAG, "getGroupPropListSuccess size:" + propLst.size());

                for (int i = 0; i < size; i++) {
                    byte[] valueBytes = new byte[4];
                    System.arraycopy(receiveBytes, 3 + i * 6, valueBytes, 0, 4);
                    //将二进制补码转为数值
                    long currentValue = (0x00000000ffffffffL & (long) ByteBuffer.wrap(valueBytes).order(ByteOrder.LITTLE_ENDIAN).getInt());
                    int siid = (int) receiveBytes[1 + 6 * i] & 0xFF;
                    int piid = (int) receiveBytes[2 + 6 * i] & 0xFF;
                    ByLog.d(TAG, "getGroupPropListSuccess valueBytes:" + ByteUtils.bytesToHex(valueBytes) + ", siid:" + siid + ",piid:" + piid + ",index:" + i);

                    int position = -1;
                    for (int j = 0; j < propLst.size(); j++) {
                        QingPropItemBean item = propLst.get(j);
                        if (!item.isGroup() && item.getSiid() == siid && item.getPiid() == piid) {
                            position = j;
                            break;
                        }
                    }
                    ByLog.d(TAG, "getGroupPropListSuccess currentValue:" + currentValue + ",position:" + position);
                    if (position >= 0) {
                        mGroupMap.get(mCurrentGroupItem.getGroup_id()).get(position).setCurrentValue(currentValue);
                        mGroupMap.get(mCurrentGroupItem.getGroup_id()).get(position).setOriginalBytes(valueBytes);
                    }
                    // Called inside the entry loop, so the listener receives the whole group list
                    // once per entry. A reply with three entries calls onGroupProp three times,
                    // and the last call has every value set.
                    if (mGroupListenerMap.containsKey(mCurrentGroupItem.getGroup_id())) {
                        mGroupListenerMap.get(mCurrentGroupItem.getGroup_id()).onGroupProp(mGroupMap.get(mCurrentGroupItem.getGroup_id()));
                    }
                }
            } else {
                ByLog.w(TAG, "getPropListSuccess invalid data!!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ProgressUtil.dismissProgressDialog();
    }

    /**
     * Marks the time-out so a later disconnect status adds no dialog, then shows the no-response
     * alert.
     */
    private void handleTimeOutEvent() {
        ByLog.d(TAG, "handleTimeOutEvent");
        mIsTimeOut = true;
        ProgressUtil.dismissProgressDialog();
        noIDAlert(this, "设备无响应，请检查设备", "确定", null);
    }

    @Override
    public void onActionCommand(QingPropItemBean propItemBean, String url) {
        ByLog.d(TAG, "onActionCommand action:" + url);
        // Only the "group" action has an effect here: it makes the item the current group.
        if (url.equals("group")) {
            mCurrentGroupItem = propItemBean;
        }
    }

    @Override
    public void onDeviceCommonPropChanged(QingPropItemBean item, Object convertedValue) {
        // Row edits arrive with the value already converted. setProp accepts a String for UI type
        // 11 and an Integer for every other type.
        setProp(item, convertedValue);
    }

    @Override
    public void onDeviceInfoChanged(QingPropItemBean item, String url) {
        ByLog.d(TAG, "onDeviceInfoChanged url:" + url);
    }

    /**
     * Writes one property. When the device is not ready, nothing is sent: the edit is rolled back
     * in the UI and a reconnect is offered.
     */
    private void setProp(QingPropItemBean item, Object convertedValue) {
        if (mByService == null || !mIsServiceConn) {
            return;
        }
        if (mBleDeviceStatus != ByService.SERVICE_READY) {
            // A top-level row is reset to the item's current value and redrawn, and the loop stops
            // at the first row with the same id. Group rows come after properties, so they are
            // reached only when no property row matched.
            for (int i = 0; i < mPropList.size(); i++) {
                if (mPropList.get(i).isGroup()) {
                    // This check depends only on mCurrentGroupItem and not on the row, so the
                    // listener may hear the revert once for each group row in mPropList.
                    if (mGroupMap != null && mGroupMap.containsKey(mCurrentGroupItem.getGroup_id())) {
                        List<QingPropItemBean> propItemLst = mGroupMap.get(mCurrentGroupItem.getGroup_id());
                        if (propItemLst != null && propItemLst.size() > 0) {
                            for (int j = 0; j < propItemLst.size(); j++) {
                                if (propItemLst.get(j).getId() == item.getId()) {
                                    if (mGroupListenerMap != null && mGroupListenerMap.containsKey(mCurrentGroupItem.getGroup_id())) {
                                        mGroupListenerMap.get(mCurrentGroupItem.getGroup_id()).onSetSubProp(item, item.getCurrentValue());
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (mPropList.get(i).getId() == item.getId()) {
                        mPropList.get(i).setCurrentValue(item.getCurrentValue());
                        mRvAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            handleAlert("toConnect");
            return;
        }

        //获取值value和需要设置的类型
        byte[] cmd = new byte[7];
        // Set command layout: fixed leading byte, siid, piid, then four value bytes. Value bytes
        // that are not filled stay 0.
        cmd[0] = 65;
        cmd[1] = (byte) item.getSiid();
        cmd[2] = (byte) item.getPiid();
        switch (item.getUi_type()) {
            case 11:
                if (convertedValue instanceof String) {
                    String textValue = (String) convertedValue;
                    byte[] textBytes = ConvertUtils.string2Bytes(textValue);
                    ByLog.d(TAG, "setProp convertedBytes:" + ConvertUtils.bytes2HexString(textBytes));
                    // Text keeps at most its first four encoded bytes. For example, a two-byte
                    // text fills cmd[3] and cmd[4] and leaves cmd[5] and cmd[6] at 0.
                    if (textBytes.length >= 4) {
                        System.arraycopy(textBytes, 0, cmd, 3, 4);
                    } else {
                        for (int i = 0; i < textBytes.length; i++) {
                            cmd[3 + i] = textBytes[i];
                        }
                    }
                } else {
                    // The exception leaves setProp before anything is sent.
                    throw new IllegalArgumentException("convertedValue must be a String for UI type 11");
                }
                break;
            default:
                // Any other type sends the int through ByteUtils.intToBytes, copying four bytes
                // into cmd[3..6].
                if (convertedValue instanceof Integer) {
                    System.arraycopy(ByteUtils.intToBytes(Integer.parseInt(String.valueOf(convertedValue))), 0, cmd, 3, 4);
                } else {
                    throw new IllegalArgumentException("convertedValue must be an Integer for non-UI type 11");
                }
                break;
        }

        ByLog.d(TAG, "setProp");
        QingBleImp mQingBleImp = getQingDelegate();
        mQingBleImp.setDeviceProp(cmd);
        // Shows a progress dialog and arms a 5-second time-out. Any command response cancels the
        // timer through onCommandResponse.
        ProgressUtil.showProgressDialog(this, "设置中");
        mIsTimeOut = false;
        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pending message is dropped, including time-outs and queued steps, and nothing here
        // posts them again on return.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        // Dialogs are closed before the Bluetooth resources are released and teardown finishes.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        if (mByService != null) {
            mByService.releaseBleResource();
        }
        super.onDestroy();
    }

    /**
     * Confirmation dialog whose positive button acts only for tag -2: it restarts the scan by
     * model and MAC address and shows connecting progress. The negative button only closes the
     * dialog.
     */
    protected void showWarningAlert(final int tag, String title, String content) {
        new MaterialDialog.Builder(this).title(title)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (tag == -2) {
                            mByService.startBleScan(mCurrentDataBean.getModel(), mCurrentDataBean.getMac_addr());
                            if (ProgressUtil.isShow()) {
                                ProgressUtil.updateTipText("设备连接中...");
                            } else {
                                ProgressUtil.showProgressDialog(QingDevicePropActivity.this, "设备连接中...");
                            }
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }
}
