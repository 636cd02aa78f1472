/*
 * Drives firmware upgrades for the devices of one house in two modes. The device list comes from a
 * server and is split into gateways and sub-devices. In remote mode the server is asked to start
 * the upgrades and is then polled for per-device results. In near-field mode the selected
 * sub-devices are upgraded over Bluetooth through ByService, one at a time. Every network reply,
 * Bluetooth callback and step is posted as a handler_key message on baseHandler and dispatched by
 * onHandleMessage, so the steps run one after another on the handler's thread; mUpgradeDeviceList
 * holds the current run's devices and mIsRefreshing locks the selection controls while a run is
 * active.
 */
package com.by.smart.appkit.version;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.BleOtaVersionRequestBean;
import com.by.smart.appkit.bean.BleOtaVersionResponseBean;
import com.by.smart.appkit.bean.ConfigMeshSubDeviceBean;
import com.by.smart.appkit.bean.HouseUpgradeDeviceListBean;
import com.by.smart.appkit.bean.RequestUpgradeListBean;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.DownloadManager;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.listerner.ProgressCallBack;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.OtaBleImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.FileHelper;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.MultiSelectOnePopup;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * The base class supplies checkBlePermission, the alert popups, handleFailureEvent, setActionBar
 * and the spf preferences used below.
 */
public class HouseDeviceUpgradeActivity extends BYPermissionRequestBaseActivity {
    private static final String TAG = "HouseDeviceUpgradeActivity";
    @BindView(R.id.cb_select_sub_all)
    CheckBox mCbSelectSubAll;
    @BindView(R.id.rv_house_gws)
    RecyclerView mRvGws;
    @BindView(R.id.rv_sub_devices)
    RecyclerView mRvSubDevices;
    @BindView(R.id.cv_upgrade_header)
    CardView mCvUpgradeHeader;
    @BindView(R.id.tv_all_select)
    Button mTvAllSelect;
    @BindView(R.id.ns_devices)
    NestedScrollView mNsDevices;
    @BindView(R.id.iv_empty_gw)
    ImageView mIvEmpty;
    @BindView(R.id.rl_sub_cmd)
    RelativeLayout mRlSubCmd;
    @BindView(R.id.tv_upgrade_info)
    TextView mTvUpgradeInfo;
    private GatewayUpgradeAdapter mGwAdapter;
    private SubDeviceUpgradeAdapter mSubAdapter;
    /**
     * Gateways from the house list; a click on a gateway row upgrades exactly that one device
     * remotely.
     */
    private List<HouseUpgradeDeviceListBean.DataBean.DeviceListBean> mGwDeviceList;
    /**
     * Sub-devices from the house list, kept in the same order as the sub adapter's device status
     * list, because the batch button matches status entry i to element i of this list.
     */
    private List<HouseUpgradeDeviceListBean.DataBean.DeviceListBean> mSubDeviceList;
    /**
     * Devices of the current run. It is built from the checked sub-devices or the clicked gateway,
     * and getRequestUpgradeListBean sends it. Each remote poll reply replaces it wholesale, and
     * mCurrentIndex walks it in Bluetooth mode.
     */
    private List<HouseUpgradeDeviceListBean.DataBean.DeviceListBean> mUpgradeDeviceList;
    private Gson mGson;
    /**
     * Read from preferences in initData, 0 when unset, and sent with every server request.
     */
    private int project_id = 0;
    private String mRoomId;
    /**
     * Set only by release; from then on onHandleMessage drops every message, including network
     * replies that arrive after the page is closed.
     */
    private boolean mIsStop = false;
    /**
     * Busy flag: while true the refresh menu, select-all box, batch button and both lists' item
     * clicks only show a toast. updateSubSelectedUI always sets it to the inverse of its argument.
     */
    private boolean mIsRefreshing = false;
    /**
     * True when the run targets a single gateway; the poll, failure and finish paths then unlock
     * the controls by hand instead of calling updateSubSelectedUI, which would also change the
     * sub-device adapter's status.
     */
    private boolean mIsGwUpgrading = false;
    /**
     * Shared counter. In remote mode it is the remaining poll budget, device count times 6 plus 1.
     * In Bluetooth mode verifyFirmwareSuccess sets it to 1 as a single rescan allowance after the
     * post-flash disconnect.
     */
    private int mTryTimes = 0;
    private ByService mByService;
    /**
     * Changed only by the ServiceConnection callbacks and release; release unbinds only while it
     * is true, so calling release twice does not unbind twice.
     */
    private boolean mIsServiceConn = false;
    /**
     * Allows one Bluetooth retry prompt per run: startBleUpgrade sets it, and pollingBleUpgrade
     * clears it when it shows the prompt.
     */
    private boolean mIsBleTryAgain = false;

    /**
     * Bound only from checkPermission. On connect it keeps the service and posts INIT_SERVER so
     * the first scan begins; on disconnect it drops the reference, which the null checks in
     * readAppVersion, startDownload, sendData and updateBleFailedUI rely on.
     */
    protected ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ByLog.e(TAG, "service onServiceConnected");
            ByService.ByBinder binder = (ByService.ByBinder) service;
            mByService = binder.getService();
            mIsServiceConn = true;
            baseHandler.sendEmptyMessage(handler_key.INIT_SERVER.ordinal());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ByLog.e(TAG, "service onServiceDisconnected");
            mIsServiceConn = false;
            mByService = null;
        }
    };
    private MyHandler baseHandler;
    /**
     * Index into mUpgradeDeviceList of the device being upgraded over Bluetooth; it is -1 only for
     * a moment, before a retry's pollingBleUpgrade raises it to 0.
     */
    private int mCurrentIndex;
    /**
     * Bluetooth phase of the current device: 0 until the firmware is verified (server
     * verification, then transfer), 1 afterwards (reconnect, then version read).
     * handleDeviceStatus picks the next step by it when the device reports ready.
     */
    private int mPhaseStatus;
    /**
     * Last status from onStatusChanged; startDownload reads it to choose between starting the
     * transfer and connecting, and updateBleFailedUI reads it to decide whether to disconnect.
     */
    private int mBleDeviceStatus;
    /**
     * Key of the last non-DEVICE_STATUS message handled, also set by hand in a few places;
     * handleDeviceStatus uses it to decide whether a disconnect fails the device.
     */
    private handler_key mCurrentKey;
    /**
     * Server's app file entry for the current device; reset to null for each device so that a
     * reply without an app entry cannot reuse the previous device's entry.
     */
    private BleOtaVersionResponseBean.DataBean.FileListBean mAppServerInfo;

    //=========================== event ==================================

    public HouseDeviceUpgradeActivity() {
        // Created in the constructor, so the Handler binds to the Looper of the thread
        // constructing the activity before any message is posted.
        baseHandler = new MyHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_device_upgrade);
        ButterKnife.bind(this);

        // initData must run first: the adapters and lists it creates are used by initView and
        // initEvent.
        initData();

        initView();
        initEvent();
        //初始化完毕，发送获取房间列表设备获取消息
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_HOUSE_DEVICE_LIST.ordinal(), 300);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.upgrade_refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * release checks mIsServiceConn before unbinding, so reaching here after quit does not unbind
     * a second time.
     */
    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both lists and adapter statuses are reset before refetching because
        // getHouseDeviceListSuccess appends rows rather than replacing them; skipping the clears
        // would show every device twice.
        if (id == R.id.refresh_action) {
            if (mIsRefreshing) {
                MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
                return true;
            }
            mUpgradeDeviceList.clear();
            mCbSelectSubAll.setChecked(false);
            mGwDeviceList.clear();
            mSubDeviceList.clear();
            mGwAdapter.setUpdateStatus(0);
            mSubAdapter.setUpdateStatus(0);
            baseHandler.sendEmptyMessage(handler_key.GET_HOUSE_DEVICE_LIST.ordinal());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * roomId from the launching Intent is used only in the title; project_id falls back to 0 when
     * the preference is absent.
     */
    private void initData() {
        Intent intent = getIntent();
        mRoomId = intent.getStringExtra("roomId");
        setActionBar(true, true, "设备升级(" + mRoomId + ")");
        project_id = spf.getInt("ProjectId", 0);
        mGson = new Gson();
        mGwAdapter = new GatewayUpgradeAdapter(this);
        mSubAdapter = new SubDeviceUpgradeAdapter();
        mGwDeviceList = new ArrayList<>();
        mSubDeviceList = new ArrayList<>();
        mUpgradeDeviceList = new ArrayList<>();


    }

    private void initView() {
        // One decoration instance is added to both lists.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getDrawable(R.drawable.shape_patrol_decoration_line));

        mRvGws.setHasFixedSize(true);
        mRvGws.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mRvGws.addItemDecoration(itemDecoration);//添加分隔线
        mRvGws.setAdapter(mGwAdapter);

        mRvSubDevices.setHasFixedSize(true);
        mRvSubDevices.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mRvSubDevices.addItemDecoration(itemDecoration);//添加分隔线
        mRvSubDevices.setAdapter(mSubAdapter);

    }

    private void initEvent() {
        // Applies the box's new checked state to every sub-device row through the adapter.
        mCbSelectSubAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mCbSelectSubAll onClick");
                if (mIsRefreshing) {
                    MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
                    return;
                }
                mSubAdapter.updateAllCheckStatus(mCbSelectSubAll.isChecked());
            }
        });
        mTvAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "onClick 批量升级");
                if (mIsRefreshing) {
                    MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
                    return;
                }
                if (!mUpgradeDeviceList.isEmpty()) {
                    mUpgradeDeviceList.clear();
                }
                // Proceeds only when the adapter holds exactly one status entry per sub-device,
                // since entries are matched to mSubDeviceList by index; otherwise it only logs
                // both sizes.
                if (!mSubAdapter.getDeviceStatusList().isEmpty() &&
                        (mSubAdapter.getDeviceStatusList().size() == mSubDeviceList.size())) {
                    // A non-zero adapter status means a previous run left the adapter in a
                    // finished or running state, which is cleared before a new selection is built.
                    if (mGwAdapter.getUpdateStatus() != 0) {
                        mGwAdapter.setUpdateStatus(0);
                        mGwAdapter.notifyDataSetChanged();
                    }
                    if (mSubAdapter.getUpdateStatus() != 0) {
                        // After a Bluetooth run, devices whose ota_state is 2 are unchecked; after
                        // a remote run, offline devices and those already on the latest version
                        // are unchecked, so they are not sent again.
                        if (mSubAdapter.getBleMode()) {
                            for (int i = 0; i < mSubAdapter.getDeviceStatusList().size(); i++) {
                                if (mSubDeviceList.get(i).getOta_state() == 2) {
                                    mSubAdapter.getDeviceStatusList().set(i, 0);
                                }
                            }
                        } else {
                            for (int i = 0; i < mSubAdapter.getDeviceStatusList().size(); i++) {
                                if (!mSubDeviceList.get(i).isOnline()) {
                                    mSubAdapter.getDeviceStatusList().set(i, 0);
                                } else if (mSubDeviceList.get(i).isIs_latest()) {
                                    mSubAdapter.getDeviceStatusList().set(i, 0);
                                }
                            }
                        }

                        mSubAdapter.setUpdateStatus(0);
                        mSubAdapter.notifyDataSetChanged();
                    }
                    // Entries equal to 1 are the checked rows; for example statuses [1,0,1] select
                    // sub-devices 0 and 2.
                    for (int i = 0; i < mSubAdapter.getDeviceStatusList().size(); i++) {
                        if (mSubAdapter.getDeviceStatusList().get(i) == 1) {
                            mUpgradeDeviceList.add(mSubDeviceList.get(i));
                        }
                    }
                    ByLog.d(TAG, "before mUpgradeDeviceList size:" + mUpgradeDeviceList.size());
                    if (mUpgradeDeviceList.isEmpty()) {
                        MyToastUtils.showCustomToast("请选择要升级的设备", 3, 1);
                        return;
                    }
                    ByLog.d(TAG, "after mUpgradeDeviceList size:" + mUpgradeDeviceList.size());
                    // The popup decides between startBleUpgrade and the remote confirmation;
                    // nothing is locked until one of them is chosen.
                    showSelectPop();
                } else {
                    ByLog.d(TAG, "mSubAdapter.getDeviceStatusList() size:" + mSubAdapter.getDeviceStatusList().size() + " mSubDeviceList size:" + mSubDeviceList.size());
                }
            }
        });
        // A tap on a sub-device row toggles its checked status unless a run is active.
        mSubAdapter.setItemListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mIsRefreshing) {
                    MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
                    return;
                }
                mSubAdapter.updateItemStatus(position);
            }
        });
        // Starts a remote upgrade of the clicked gateway at once, with no mode popup. It clears
        // the sub-device selection and disables select-all, then marks a gateway run and sends the
        // start request for this single device.
        mGwAdapter.setItemListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ByLog.d(TAG, "onItemClick position:" + position);
                if (mIsRefreshing) {
                    MyToastUtils.showCustomToast("升级中请勿进行其他操作", 3, 1);
                    return;
                }
                if (!mUpgradeDeviceList.isEmpty()) {
                    mUpgradeDeviceList.clear();
                }
                if (mCbSelectSubAll.isChecked()) {
                    mCbSelectSubAll.setChecked(false);
                }
                mCbSelectSubAll.setEnabled(false);
                mSubAdapter.updateAllCheckStatus(false);
                if (mGwAdapter.getUpdateStatus() != 0) {
                    mGwAdapter.setUpdateStatus(0);
                    mGwAdapter.notifyDataSetChanged();
                }
                mIsGwUpgrading = true;
                mIsRefreshing = true;
                mUpgradeDeviceList.add(mGwDeviceList.get(position));
                baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_UPGRADE.ordinal());
            }
        });

    }

    private void onHandleMessage(Message msg) {
        // msg.what must be a handler_key ordinal; every message posted in this class uses one.
        // Runnables given to postDelayed are run by the Handler directly and never reach this
        // method.
        final handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key + ", mIsStop:" + mIsStop);
        // Checked before mCurrentKey is touched, so after release no message changes any state.
        if (mIsStop) {
            return;
        }
        // DEVICE_STATUS is skipped so that a status report does not overwrite the step it is
        // judged against. DOWNLOAD_PROGRESS has no case below; recording it here is its only
        // effect, and a later disconnect then fails the device as an interrupted download.
        if (key != handler_key.DEVICE_STATUS) {
            mCurrentKey = key;
        }
        switch (key) {
            case GET_HOUSE_DEVICE_LIST:   //获取全屋设备
                getHouseDeviceList();
                break;
            case GET_HOUSE_DEVICE_LIST_SUCCESS:   //获取全屋设备成功
                getHouseDeviceListSuccess(msg.obj);
                break;
            case GET_HOUSE_DEVICE_LIST_FAIL:  //获取全屋设备失败
                getHouseDeviceListFail(msg.obj);
                break;
            case UPGRADE_HOUSE_DEVICE_RESULT:   //轮询全屋设备升级结果
                upgradeHouseDeviceResult();
                break;
            case UPGRADE_HOUSE_DEVICE_RESULT_SUCCESS:   //轮询全屋设备升级结果成功
                upgradeHouseDeviceResultSuccess(msg.obj);
                break;
            case UPGRADE_HOUSE_DEVICE_RESULT_FAIL:  //轮询全屋设备升级结果失败
                upgradeHouseDeviceResultFail(msg.obj);
                break;
            case SEND_DEVICE_UPGRADE:   //发送全屋设备升级命令
                sendDeviceUpgrade();
                break;
            case SEND_DEVICE_UPGRADE_SUCCESS:   //发送全屋设备升级命令成功
                sendDeviceUpgradeSuccess(msg.obj);
                break;
            case SEND_DEVICE_UPGRADE_FAIL:  //发送全屋设备升级命令失败
                sendDeviceUpgradeFail(msg.obj);
                break;
            case GET_UPGRADE_INFO:
                getVersionFormServer();
                break;
            case GET_UPGRADE_INFO_SUCCESS:
                upgradeVersionSuccess((BleOtaVersionResponseBean.DataBean) msg.obj);
                break;
            case GET_UPGRADE_INFO_FAIL:
                upgradeVersionFail((String) msg.obj);
                break;
            case DOWNLOAD_SERVER_PROGRESS: //下载升级文件
                downloadFwFile();
                break;
            case DOWNLOAD_SERVER_SUCCESS:
                downloadFromServerSuccess();
                break;
            case DOWNLOAD_SERVER_FAIL:
                downloadFormServerFailed();
                break;
            case DEVICE_STATUS:
                handleDeviceStatus((int) msg.obj);
                break;
            case INIT_SERVER:
                initService();
                break;
            // Each device reply reported under cf07 is forwarded to the server with config_cmd 1;
            // the opening request from sendFirstVerifyCommand uses 0.
            case VERIFY_MESH: //向服务端验证OTA请求
                transformData(1, (String) msg.obj);
                break;
            case VERIFY_MESH_SUCCESS:
                verifyOtaSuccess((ConfigMeshSubDeviceBean.DataBean) msg.obj);
                break;
            case VERIFY_MESH_FAIL:
                verifyOtaFailed((String) msg.obj);
                break;
            case START_DOWNLOAD:
                startDownload();
                break;
            case DOWNLOAD_FAIL:
                downloadFail((String) msg.obj);
                break;
            case VERIFY_FW_SUCCESS:
                verifyFirmwareSuccess();
                break;
            case VERIFY_FW_FAIL:
                verifyFirmwareFail((String) msg.obj);
                break;
            // Any command response that initService does not recognise fails the current device
            // with state 12.
            case OPCODE_STATUS:
                updateBleFailedUI(12, "升级失败");
                break;
            case READ_APP_VER: //读取应用版本
                readAppVersion();
                break;
            case READ_APP_VER_SUCCESS: //读取应用版本成功
                updateAppVersionUI((String) msg.obj);
                break;
            case READ_APP_VER_FAIL: //读取应用版本失败
                updateAppVersionFailedReason((String) msg.obj);
                break;
            // Posted 300 ms after firmware verification; drops the link and the service's BLE
            // resources before the INIT_SERVER posted for 10 s later rescans.
            case DISCONNECT:
                if (mByService != null) {
                    mByService.disconnectBleDevice(mByService.getBleDevice());
                    mByService.releaseBleResource();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts a near-field run over mUpgradeDeviceList at index 0: resets every selected device's
     * ota_state to 0 in both lists, shows the header, locks the controls and requests version info
     * for the first device. Later devices are reached through pollingBleUpgrade.
     */
    private void startBleUpgrade() {
        ByLog.d(TAG, "startBleUpgrade");
        mSubAdapter.setBleMode(true);
        mCurrentIndex = 0;
        mPhaseStatus = 0;
        mAppServerInfo = null;
        for (int i = 0; i < mUpgradeDeviceList.size(); i++) {
            mUpgradeDeviceList.get(i).setOta_state(0);
            for (int j = 0; j < mSubDeviceList.size(); j++) {
                // Rows are matched by device_id, not position, because mUpgradeDeviceList holds
                // only the selected subset in its own order.
                if (mUpgradeDeviceList.get(i).getDevice_id() == mSubDeviceList.get(j).getDevice_id()) {
                    mSubDeviceList.get(j).setOta_state(0);
                    break;
                }
            }
        }
        mSubAdapter.notifyDataSetChanged();
        if (mCvUpgradeHeader.getVisibility() != View.VISIBLE) {
            mCvUpgradeHeader.setVisibility(View.VISIBLE);
        }
        mTvUpgradeInfo.setText("设备升级中，请手机靠近设备");
        mTvAllSelect.setAlpha(0.4f);
        mIsRefreshing = true;
        mIsBleTryAgain = true;
        mIsGwUpgrading = false;
        updateSubSelectedUI(false);
        baseHandler.sendEmptyMessage(handler_key.GET_UPGRADE_INFO.ordinal());
    }

    /**
     * Posts house_id and project_id to the house device list endpoint; the parsed
     * HouseUpgradeDeviceListBean, or the failure reason, comes back as a handler message.
     */
    private void getHouseDeviceList() {
        ByLog.d(TAG, "getHouseDeviceList");
        ProgressUtil.showProgressDialog(this, "加载中");
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("house_id", BYSmartDeploy.gHouseId);
        maps.put("project_id", project_id);
        Request request = CommonRequest.createPostRequest(
                "https://appservice.example/optservice/mobile/ota/housedevice/list", mGson.toJson(maps));
        DisposeDataHandle handle = new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getHouseDeviceList onFailure");
                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.GET_HOUSE_DEVICE_LIST_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getHouseDeviceList onSuccess");
                Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.GET_HOUSE_DEVICE_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, HouseUpgradeDeviceListBean.class);
        CommonOkHttpClient.post(request, handle);
    }

    /**
     * Closes the loading dialog and hands the reason to the base class's failure handler; the
     * lists stay as they were.
     */
    private void getHouseDeviceListFail(Object reasonObj) {
        ProgressUtil.dismissProgressDialog();
        String reason = "获取升级设备列表失败";
        handleFailureEvent(reason, reasonObj);
    }

    /**
     * Splits the reply by is_gateway and appends to the lists, so the caller must have cleared
     * them. The sub-device command bar is hidden when no sub-device came back.
     */
    private void getHouseDeviceListSuccess(Object responseObj) {
        ByLog.d(TAG, "getHouseDeviceListSuccess");
        ProgressUtil.dismissProgressDialog();
        HouseUpgradeDeviceListBean houseUpgradeDeviceListBean = (HouseUpgradeDeviceListBean) responseObj;
        if (houseUpgradeDeviceListBean != null && houseUpgradeDeviceListBean.getData() != null) {
            for (HouseUpgradeDeviceListBean.DataBean.DeviceListBean bean : houseUpgradeDeviceListBean.getData().getDevice_list()) {
                if (bean.isIs_gateway()) {//网关列表
                    mGwDeviceList.add(bean);
                } else {//子设备列表
                    mSubDeviceList.add(bean);
                }
            }
        }
        mGwAdapter.setData(mGwDeviceList);
        if (mSubDeviceList.isEmpty()) {
            mRlSubCmd.setVisibility(View.GONE);
        } else {
            mRlSubCmd.setVisibility(View.VISIBLE);
        }
        mSubAdapter.setData(mSubDeviceList);

    }

    @NonNull
    private RequestUpgradeListBean getRequestUpgradeListBean() {
        RequestUpgradeListBean upgradeListBean = new RequestUpgradeListBean();
        upgradeListBean.setProject_id(project_id);
        upgradeListBean.setHouse_id(BYSmartDeploy.gHouseId);
        List<RequestUpgradeListBean.DeviceListBean> deviceListBeans = new ArrayList<>();
        for (int i = 0; i < mUpgradeDeviceList.size(); i++) {
            RequestUpgradeListBean.DeviceListBean listBean = new RequestUpgradeListBean.DeviceListBean();
            listBean.setDevice_id(mUpgradeDeviceList.get(i).getDevice_id());
            deviceListBeans.add(listBean);
        }
        upgradeListBean.setDevice_list(deviceListBeans);
        return upgradeListBean;
    }

    /**
     * Asks the server to start upgrading every device in mUpgradeDeviceList; the same path serves
     * a single gateway and a remote sub-device batch.
     */
    private void sendDeviceUpgrade() {
        ByLog.d(TAG, "sendDeviceUpgrade");
        ProgressUtil.showProgressDialog(this, "发送升级命令中");
        RequestUpgradeListBean upgradeListBean = getRequestUpgradeListBean();
        String jsonParams = mGson.toJson(upgradeListBean);
        ByLog.d(TAG, "sendDeviceUpgrade jsonParams:" + jsonParams);
        Request request = CommonRequest.createPostRequest(
                "https://appservice.example/optservice/mobile/ota/housedevice/start", jsonParams);
        DisposeDataHandle handle = new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "sendDeviceUpgrade onFailure");
                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.SEND_DEVICE_UPGRADE_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "sendDeviceUpgrade onSuccess");
                Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.SEND_DEVICE_UPGRADE_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, HttpStrResult.class);
        CommonOkHttpClient.post(request, handle);
    }

    /**
     * Unlocks the controls: a gateway run restores select-all and the batch button by hand, a
     * sub-device run goes through updateSubSelectedUI.
     */
    private void sendDeviceUpgradeFail(Object reasonObj) {
        ByLog.d(TAG, "sendDeviceUpgradeFail");
        ProgressUtil.dismissProgressDialog();
        String reason = "升级失败";
        handleFailureEvent(reason, reasonObj);
        mIsRefreshing = false;
        if (mIsGwUpgrading) {
            mIsGwUpgrading = false;
            mCbSelectSubAll.setEnabled(true);
            mTvAllSelect.setAlpha(1f);
        } else {
            updateSubSelectedUI(true);
        }
    }

    /**
     * Switches the sub adapter out of Bluetooth mode, so the next batch click resets selections by
     * the remote rule. It then sets the poll budget, for example 3 devices give 3 × 6 + 1 = 19,
     * and schedules the first result request after 500 ms.
     */
    private void sendDeviceUpgradeSuccess(Object responseObj) {
        ByLog.d(TAG, "sendDeviceUpgradeSuccess");
        ProgressUtil.dismissProgressDialog();
        mSubAdapter.setBleMode(false);//发送云端升级设备，需改为非蓝牙设备
        if (mCvUpgradeHeader.getVisibility() != View.VISIBLE) {
            mCvUpgradeHeader.setVisibility(View.VISIBLE);
        }
        mTvUpgradeInfo.setText("升级中");
        mTvAllSelect.setAlpha(0.4f);
        mIsRefreshing = true;
        mTryTimes = mUpgradeDeviceList.size() * 6 + 1;
        baseHandler.sendEmptyMessageDelayed(handler_key.UPGRADE_HOUSE_DEVICE_RESULT.ordinal(), 500);
    }

    /**
     * Sends the same device list as the start request to the result endpoint; the reply is handled
     * by upgradeHouseDeviceResultSuccess.
     */
    private void upgradeHouseDeviceResult() {
        ByLog.d(TAG, "upgradeHouseDeviceResult");
        RequestUpgradeListBean upgradeListBean = getRequestUpgradeListBean();
        String jsonParams = mGson.toJson(upgradeListBean);
        ByLog.d(TAG, "upgradeHouseDeviceResult jsonParams:" + jsonParams);
        //获取设备升级结果(再去更新本地升级状态)
        Request request = CommonRequest.createPostRequest(
                "https://appservice.example/optservice/mobile/ota/housedevice/result", jsonParams);
        DisposeDataHandle handle = new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "upgradeHouseDeviceResult onFailure");

                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.UPGRADE_HOUSE_DEVICE_RESULT_FAIL.ordinal();
                baseHandler.sendMessage(message);

            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "upgradeHouseDeviceResult onSuccess");
                Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.UPGRADE_HOUSE_DEVICE_RESULT_SUCCESS.ordinal();
                baseHandler.sendMessage(message);

            }
        }, HouseUpgradeDeviceListBean.class);
        CommonOkHttpClient.post(request, handle);
    }

    //获取升级结果失败
    private void upgradeHouseDeviceResultFail(Object reasonObj) {
        ByLog.d(TAG, "upgradeHouseDeviceResultFail");
        // A failed poll is not rescheduled. Polling stops here, and the selection is unlocked.
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        if (mCvUpgradeHeader.getVisibility() == View.VISIBLE) {
            mCvUpgradeHeader.setVisibility(View.GONE);
        }
        if (!mIsGwUpgrading) {
            updateSubSelectedUI(true);
        } else {
            mIsRefreshing = false;
            mGwAdapter.setUpdateStatus(2);
            mCbSelectSubAll.setEnabled(true);
            mTvAllSelect.setAlpha(1f);
        }
        handleFailureEvent("获取升级结果失败", reasonObj);
    }

    //获取升级结果成功
    private void upgradeHouseDeviceResultSuccess(Object responseObj) {
        ByLog.d(TAG, "upgradeHouseDeviceResultSuccess ");
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        HouseUpgradeDeviceListBean houseUpgradeDeviceListBean = (HouseUpgradeDeviceListBean) responseObj;
        if (houseUpgradeDeviceListBean != null && houseUpgradeDeviceListBean.getData() != null
                && houseUpgradeDeviceListBean.getData().getDevice_list() != null
                && !houseUpgradeDeviceListBean.getData().getDevice_list().isEmpty()) {
            // From here on, later polls and getRequestUpgradeListBean use the server's entries,
            // not the ones the user selected.
            mUpgradeDeviceList = houseUpgradeDeviceListBean.getData().getDevice_list();
            ByLog.d(TAG, "upgradeHouseDeviceResultSuccess mUpgradeDeviceList:" + mUpgradeDeviceList.size() + ", mTryTimes:" + mTryTimes);
            // A gateway run has one device, so only entry 0 is read. It ends on state 2 or 3 or
            // when the budget is spent, and always without the refresh prompt.
            if (mIsGwUpgrading) {
                int gwIndex = -1;
                for (int i = 0; i < mGwDeviceList.size(); i++) {
                    if (mGwDeviceList.get(i).getDevice_id() == mUpgradeDeviceList.get(0).getDevice_id()) {
                        mGwDeviceList.set(i, mUpgradeDeviceList.get(0));
                        gwIndex = i;
                        break;
                    }
                }
                int otaState = mUpgradeDeviceList.get(0).getOta_state();
                //2 升级成功  3 升级失败
                if (((otaState == 2) || (otaState == 3) || (mTryTimes == 0))) {
                    mGwAdapter.updateOneItem(gwIndex, 2);
                    finishUpgrade(false);
                } else {
                    mGwAdapter.updateOneItem(gwIndex, 1);
                    pollingHouseDeviceResult();
                }
                return;
            }
            // Counts devices in a final state and copies each reply entry into the sub-device row
            // with the same device_id.
            int finishCount = 0;
            //获取最新的子设备信息列表并更新
            for (HouseUpgradeDeviceListBean.DataBean.DeviceListBean bean : mUpgradeDeviceList) {
                int otaState = bean.getOta_state();
                //2 升级成功  3 升级失败
                if ((otaState == 2) || (otaState == 3)) {
                    finishCount++;
                }
                for (int i = 0; i < mSubDeviceList.size(); i++) {
                    if (bean.getDevice_id() == mSubDeviceList.get(i).getDevice_id()) {
                        mSubDeviceList.set(i, bean);
                        break;
                    }
                }
            }
            ByLog.d(TAG, "upgradeHouseDeviceResultSuccess finishCount:" + finishCount);
            // Finishes when every device is final or the budget is spent. With 4 devices in states
            // [2,3,2,1] and budget left, finishCount is 3, so the adapter shows running and
            // another poll is scheduled.
            if ((finishCount == mUpgradeDeviceList.size()) || (mTryTimes == 0)) {
                // A run that ends, and a "refresh results" after it, both check per-device success.
                // Any ota_state other than 2, including timeouts, opens that prompt.
                boolean isFail = false;
                mSubAdapter.updateItems(2);
                for (int i = 0; i < mUpgradeDeviceList.size(); i++) {
                    if (mUpgradeDeviceList.get(i).getOta_state() != 2) {
                        isFail = true;
                        break;
                    }
                }
                finishUpgrade(isFail);
            } else {
                mSubAdapter.updateItems(1);
                pollingHouseDeviceResult();
            }

        } else {
            // A missing or empty device list ends the run as complete and marks whichever adapter
            // is active as finished.
            mUpgradeDeviceList.clear();
            if (mIsGwUpgrading) {
                mGwAdapter.setUpdateStatus(2);
                mGwAdapter.notifyDataSetChanged();
            } else {
                mSubAdapter.setUpdateStatus(2);
                mSubAdapter.notifyDataSetChanged();
            }
            finishUpgrade(false);
        }
    }

    /**
     * Spends one unit per poll. Tracing a budget of 19: unfinished replies lower it to 18, 17 … 1,
     * each followed by a 20 s wait; the 19th lowers it to 0 and waits only 10 s; the reply to that
     * last request finishes the run whatever the states. That is at most 20 requests and about 370
     * s for 3 devices, close to the 2 minutes per device quoted in showRemoteUpgradePop.
     */
    private void pollingHouseDeviceResult() {
        ByLog.d(TAG, "pollingHouseDeviceResult mTryTimes:" + mTryTimes);
        mTryTimes--;
        if (mTryTimes == 0) {
            baseHandler.sendEmptyMessageDelayed(handler_key.UPGRADE_HOUSE_DEVICE_RESULT.ordinal(), 1000 * 10);
        } else {
            baseHandler.sendEmptyMessageDelayed(handler_key.UPGRADE_HOUSE_DEVICE_RESULT.ordinal(), 1000 * 20);
        }
    }


    /**
     * Ends a remote run: hides the header and unlocks the controls for the run's kind. With true
     * it offers to refresh the results instead of showing the completion toast.
     */
    private void finishUpgrade(boolean bleTryAgain) {
        ByLog.d(TAG, "finishUpgrade");
        if (mCvUpgradeHeader.getVisibility() == View.VISIBLE) {
            mCvUpgradeHeader.setVisibility(View.GONE);
        }
        if (mIsGwUpgrading) {
            mIsRefreshing = false;
            mCbSelectSubAll.setEnabled(true);
            mTvAllSelect.setAlpha(1f);
        } else {
            updateSubSelectedUI(true);
        }
        if (bleTryAgain) {
            showTryAgainPoll();
        } else {
            MyToastUtils.showCustomToast("升级完成", 1, 1);
        }
    }

    /**
     * Runs on INIT_SERVER, both after binding and 10 s after firmware verification. It configures
     * the service with OtaBleImp and cf01, then routes each command response and status change
     * into handler messages. Finally it marks the current device 4 and scans for it by model and
     * MAC address.
     */
    private void initService() {
        ByLog.d(TAG, "initService mCurrentKey:" + mCurrentKey + ",mPhaseStatus:" + mPhaseStatus);
        mByService.initBleConfiguration(OtaBleImp.class, "cf01");
        mByService.setBleCallBack(new BleDeviceStatusCallback() {

            @Override
            public void onCommandResponse(String cmd, int resCode, String reason) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmd + ",resCode:" + resCode + ",reason:" + reason);
                // For every command a resCode of 1 is treated as success; the reason string
                // travels as the message object, which is why READ_APP_VER_SUCCESS and VERIFY_MESH
                // read it as data.
                if (cmd.equals("cf03")) {
                    Message message = new Message();
                    message.obj = reason;
                    if (resCode == 1) {
                        message.what = handler_key.READ_APP_VER_SUCCESS.ordinal();
                    } else {
                        message.what = handler_key.READ_APP_VER_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(message);
                } else if (cmd.equals("cf07")) {
                    Message message = new Message();
                    message.obj = reason;
                    if (resCode == 1) {
                        message.what = handler_key.VERIFY_MESH.ordinal();
                    } else {
                        message.what = handler_key.VERIFY_MESH_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(message);
                } else if (cmd.equals("opcode10")) {
                    Message message = new Message();
                    message.obj = reason;
                    if (resCode == 1) {
                        message.what = handler_key.DOWNLOAD_PROGRESS.ordinal();
                    } else {
                        message.what = handler_key.DOWNLOAD_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(message);
                } else if (cmd.equals("opcode03")) {
                    Message message = new Message();
                    message.obj = reason;
                    if (resCode == 1) {
                        message.what = handler_key.VERIFY_FW_SUCCESS.ordinal();
                    } else {
                        message.what = handler_key.VERIFY_FW_FAIL.ordinal();
                    }
                    baseHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = reason;
                    message.what = handler_key.OPCODE_STATUS.ordinal();
                    baseHandler.sendMessage(message);
                }
            }

            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                Message message = new Message();
                message.obj = deviceStatus;
                message.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(message);
            }
        });
        updateItemStatus(4);
        mByService.setBleDevice(null);
        mByService.startBleScan(mUpgradeDeviceList.get(mCurrentIndex).getModel(), mUpgradeDeviceList.get(mCurrentIndex).getMac_addr());
    }

    /**
     * Single failure path of the Bluetooth run. It writes the code to the current device and
     * detaches the callback so later events from this device are ignored. It disconnects only when
     * the last status shows a live link, releases BLE resources and moves on; initService installs
     * a fresh callback for the next device.
     */
    private void updateBleFailedUI(int otaStatus, String errMsg) {
        ByLog.d(TAG, "updateBleFailedUI errCode:" + otaStatus + " errMsg:" + errMsg);
        updateItemStatus(otaStatus);
        if (mByService != null && mIsServiceConn) {
            mByService.setBleCallBack(null);
            // SERVICE_READY: 设备已就绪, 2: 设备已连接
            if (mBleDeviceStatus == ByService.SERVICE_READY || mBleDeviceStatus == 2) {
                mByService.disconnectBleDevice(mByService.getBleDevice());
            }
            mByService.releaseBleResource();
        }
        pollingBleUpgrade();
    }

    /**
     * Writes the state to mUpgradeDeviceList at mCurrentIndex and to the sub-device row with the
     * same device_id, then redraws that row; a device with no matching row gets only the first
     * write.
     */
    private void updateItemStatus(int otaStatus) {
        mUpgradeDeviceList.get(mCurrentIndex).setOta_state(otaStatus);
        ByLog.d(TAG, "updateItemStatus updateItem " + mUpgradeDeviceList.get(mCurrentIndex).getDevice_name() +
                " otaStatus:" + mUpgradeDeviceList.get(mCurrentIndex).getOta_state());
        int deviceIndex = -1;
        for (int j = 0; j < mSubDeviceList.size(); j++) {
            if (mSubDeviceList.get(j).getDevice_id() == mUpgradeDeviceList.get(mCurrentIndex).getDevice_id()) {
                deviceIndex = j;
                break;
            }
        }
        ByLog.d(TAG, "updateItemStatus deviceIndex:" + deviceIndex + ", otaState:" + otaStatus);
        if (deviceIndex == -1) {
            return;
        }
        mSubDeviceList.get(deviceIndex).setOta_state(otaStatus);
        mSubAdapter.updateOneItem(deviceIndex);
    }

    /**
     * Writes the server's proxy data to the device; a false return fails the device with state 6,
     * and a true one is followed by the device's cf07 reply.
     */
    private void sendData(String proxyData) {
        if (mByService == null) {
            return;
        }
        boolean result = mByService.getDelegate(OtaBleImp.class).sendOtaVerifyData(proxyData);
        if (!result) {
            updateBleFailedUI(6, "APP验签失败");
        }
    }

    /**
     * Opens server verification with config_cmd 0 and empty data. mCurrentKey is set by hand
     * because this runs inside a DEVICE_STATUS message, which onHandleMessage does not record, so
     * a disconnect during the request is judged against VERIFY_MESH.
     */
    private void sendFirstVerifyCommand() {
        if (mIsStop) {
            return;
        }
        mCurrentKey = handler_key.VERIFY_MESH;
        transformData(0, "");
    }

    /**
     * The device's answer arrives as a cf03 response and becomes READ_APP_VER_SUCCESS or
     * READ_APP_VER_FAIL.
     */
    private void readAppVersion() {
        if (mByService == null || !mIsServiceConn) {
            return;
        }
        mByService.readVersion("APP");
    }

    private void updateAppVersionFailedReason(String reason) {
        updateBleFailedUI(3, reason);
    }

    /**
     * Runs the adapter's moveOtaItem after interval ms through baseHandler, so release's
     * removeCallbacksAndMessages cancels it too.
     */
    private void moveSubUpgradeItem(final int index, int interval) {
        ByLog.d(TAG, "moveSubUpgradeItem position:" + index);
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSubAdapter.moveOtaItem(index);
            }
        }, interval);
    }

    /**
     * Same as the sub-device version, with a fixed delay of 1000 ms.
     */
    private void moveGwUpgradeItem(final int index) {
        ByLog.d(TAG, "moveGwUpgradeItem position:" + index);
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGwAdapter.moveOtaItem(index);
            }
        }, 1000);
    }

    /**
     * Advances the Bluetooth run. If the current device is not the last, it looks from the next
     * index for a device whose ota_state is not 2, marks it 1 and requests its version info. If
     * none remains, it jumps to the last index and recurses once into the end branch. For example,
     * states [3,2,0] at index 0 move to index 2.
     */
    private void pollingBleUpgrade() {
        ByLog.d(TAG, "pollingBleUpgrade in mCurrentIndex:" + mCurrentIndex);
        boolean haveFind;
        if (mCurrentIndex != mUpgradeDeviceList.size() - 1) {
            mCurrentIndex++;
            haveFind = false;
            for (int i = mCurrentIndex; i < mUpgradeDeviceList.size(); i++) {
                if (mUpgradeDeviceList.get(i).getOta_state() != 2) {
                    haveFind = true;
                    mCurrentIndex = i;
                    break;
                }
            }
            if (!haveFind) {
                ByLog.d(TAG, "pollingBleUpgrade not found index, out");
                mCurrentIndex = mUpgradeDeviceList.size() - 1;
                pollingBleUpgrade();
                return;
            }
            ByLog.d(TAG, "pollingBleUpgrade out mCurrentIndex:" + mCurrentIndex);
            mAppServerInfo = null;
            updateItemStatus(1);
            mPhaseStatus = 0;
            baseHandler.sendEmptyMessage(handler_key.GET_UPGRADE_INFO.ordinal());
        } else {
            if (mCvUpgradeHeader.getVisibility() == View.VISIBLE) {
                mCvUpgradeHeader.setVisibility(View.GONE);
            }
            updateSubSelectedUI(true);
            // At the end, any device not in state 2 opens the retry prompt, but only once per run;
            // otherwise, or on a second pass, the adapter is set finished and a completion toast
            // shown.
            boolean tryAgain = false;
            for (int i = 0; i < mUpgradeDeviceList.size(); i++) {
                if (mUpgradeDeviceList.get(i).getOta_state() != 2) {
                    tryAgain = true;
                }
            }
            if (tryAgain && mIsBleTryAgain) {
                mIsBleTryAgain = false;
                showTryBleAgainPoll();
            } else {
                mSubAdapter.updateItems(2);
                MyToastUtils.showCustomToast("升级完成", 1, 1);
            }
        }
    }

    /**
     * Asks the server for the current device's firmware info. The series is the last dot-separated
     * part of curr_version, so 1.0.3 gives series 3. The file list has one app entry carrying that
     * same version.
     */
    private void getVersionFormServer() {
        BleOtaVersionRequestBean requestBean = new BleOtaVersionRequestBean();
        requestBean.setProject_id(project_id);
        requestBean.setHouse_id(BYSmartDeploy.gHouseId);
        HouseUpgradeDeviceListBean.DataBean.DeviceListBean device = mUpgradeDeviceList.get(mCurrentIndex);
        requestBean.setModel(device.getModel());
        String[] specialArr = device.getCurr_version().split("\\.");
        ByLog.d(TAG, "getVersionFormServer  specialArr.length:" + specialArr.length);
        if (specialArr.length > 0) {
            // 版本号最后一段作为系列号
            requestBean.setSeries(specialArr[specialArr.length - 1]);
        }
        BleOtaVersionRequestBean.FileListBean fileBean = new BleOtaVersionRequestBean.FileListBean();
        fileBean.setFile_name("app");
        fileBean.setVersion(device.getCurr_version());
        List<BleOtaVersionRequestBean.FileListBean> fileList = new ArrayList<>();
        fileList.add(fileBean);
        requestBean.setFile_list(fileList);
        Request request = CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/ota/mobile/info", new Gson().toJson(requestBean));
        // Prefers the server's result_message as the failure text and falls back to a fixed
        // message when it is null or empty.
        DisposeDataHandle handle = new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getVersionFormServer onFailure");
                Message message = new Message();
                message.what = handler_key.GET_UPGRADE_INFO_FAIL.ordinal();
                String errMsg = null;
                if (reasonObj instanceof HttpStrResult) {
                    errMsg = ((HttpStrResult) reasonObj).getResult_message();
                }
                if (errMsg == null || TextUtils.isEmpty(errMsg)) {
                    errMsg = "获取最新版本信息失败";
                }
                message.obj = errMsg;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getVersionFormServer onSuccess");
                BleOtaVersionResponseBean responseBean = (BleOtaVersionResponseBean) responseObj;
                Message message = new Message();
                message.obj = responseBean.getData();
                message.what = handler_key.GET_UPGRADE_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, BleOtaVersionResponseBean.class);
        CommonOkHttpClient.post(request, handle);
    }

    /**
     * Takes the first file entry named app. The file is downloaded only when that entry is not
     * marked latest and has a URL; otherwise the device fails with state 8 and the run moves on.
     */
    private void upgradeVersionSuccess(BleOtaVersionResponseBean.DataBean data) {
        ByLog.d(TAG, "upgradeVersionSuccess");
        if (data != null && data.getFile_list() != null) {
            for (BleOtaVersionResponseBean.DataBean.FileListBean bean : data.getFile_list()) {
                String fileName = bean.getFile_name();
                if (fileName != null && fileName.equals("app")) {
                    mAppServerInfo = bean;
                    break;
                }
            }
        }
        boolean upgradeApp = mAppServerInfo != null && !mAppServerInfo.isIs_latest();
        if (upgradeApp && !TextUtils.isEmpty(mAppServerInfo.getUrl())) {
            ByLog.d(TAG, "upgradeVersionSuccess to download app");
            baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_PROGRESS.ordinal());
        } else {
            updateBleFailedUI(8, "已是最新版本");
        }
    }

    private void upgradeVersionFail(String reason) {
        updateBleFailedUI(8, reason);
    }

    /**
     * Relays verification data for the current device's MAC between device and server: config_cmd
     * 0 opens the exchange and 1 forwards a device reply. The captured device decides whether the
     * reply still applies.
     */
    private void transformData(int cmd, String data) {
        // A reply for a device that has failed meanwhile (e.g. it disconnected) is dropped.
        final HouseUpgradeDeviceListBean.DataBean.DeviceListBean device = mUpgradeDeviceList.get(mCurrentIndex);
        HashMap<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("mac_addr", mUpgradeDeviceList.get(mCurrentIndex).getMac_addr());
        params.put("config_cmd", cmd);
        params.put("proxy_data", data);
        Request request = CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/mesh/ota",
                new Gson().toJson(params));
        DisposeDataHandle handle = new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "transformData onFailure");
                if (device.getOta_state() != 1) {
                    return;
                }
                Message message = new Message();
                message.what = handler_key.VERIFY_MESH_FAIL.ordinal();
                String errMsg = "服务器端验签失败";
                if (reasonObj instanceof HttpStrResult) {
                    HttpStrResult result = (HttpStrResult) reasonObj;
                    String reason = result.getResult_message();
                    if (reason != null && !TextUtils.isEmpty(reason)) {
                        errMsg += reason;
                    }
                }
                message.obj = errMsg;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "transformData onSuccess");
                if (device.getOta_state() != 1) {
                    return;
                }
                ConfigMeshSubDeviceBean configMeshSubDeviceBean = (ConfigMeshSubDeviceBean) responseObj;
                Message message = new Message();
                message.what = handler_key.VERIFY_MESH_SUCCESS.ordinal();
                message.obj = configMeshSubDeviceBean.getData();
                baseHandler.sendMessage(message);

            }
        }, ConfigMeshSubDeviceBean.class);
        CommonOkHttpClient.post(request, handle);
    }

    /**
     * proxy true means another round: the data goes to the device, whose cf07 reply comes back as
     * VERIFY_MESH. proxy false ends verification and starts the transfer.
     */
    private void verifyOtaSuccess(ConfigMeshSubDeviceBean.DataBean data) {
        if (data.isProxy()) {
            sendData(data.getProxy_data());
        } else {
            baseHandler.sendEmptyMessage(handler_key.START_DOWNLOAD.ordinal());
        }
    }

    private void verifyOtaFailed(String errMsg) {
        updateBleFailedUI(6, "APP验签失败");
    }

    /**
     * When the device is ready, the OTA directory path goes to the delegate to begin the transfer.
     * Otherwise it connects; because mPhaseStatus is still 0, the resulting SERVICE_READY restarts
     * verification through handleDeviceStatus.
     */
    private void startDownload() {
        ByLog.d(TAG, "startDownload");
        if (mByService == null || !mIsServiceConn) {
            return;
        }
        if (mBleDeviceStatus == ByService.SERVICE_READY) {
            mByService.getDelegate(OtaBleImp.class).initRealtekOtaFile(FileHelper.getMeshOtaAppPath());
        } else {
            mByService.connectBleDevice();
        }
    }

    private void downloadFail(String errorMsg) {
        updateBleFailedUI(3, errorMsg);
    }

    /**
     * Moves to phase 1 and grants one rescan. The callback is cleared so the disconnect posted
     * after 300 ms is not reported as a failure; the INIT_SERVER 10 s later installs a callback
     * and scans again, and once ready the device gets READ_APP_VER.
     */
    private void verifyFirmwareSuccess() {
        ByLog.d(TAG, "verifyFirmwareSuccess waiting next reboot for patch");
        mPhaseStatus = 1;
        mTryTimes = 1;
        mByService.setBleCallBack(null);
        baseHandler.sendEmptyMessageDelayed(handler_key.DISCONNECT.ordinal(), 300);
        baseHandler.sendEmptyMessageDelayed(handler_key.INIT_SERVER.ordinal(), 10000);
    }

    private void verifyFirmwareFail(String errMsg) {
        ByLog.d(TAG, "verifyFirmwareFail reason:" + errMsg);
        updateBleFailedUI(3, errMsg);
    }

    /**
     * Records every status first, so startDownload and updateBleFailedUI see the latest one, then
     * fails the device or picks the next step.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        mBleDeviceStatus = deviceStatus;
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            updateBleFailedUI(5, "未找到设备");
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus 设备已连接");
        } else if (deviceStatus == ByService.CONNECT_FAILED) {
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常, mCurrentKey:" + mCurrentKey);
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
            updateBleFailedUI(6, "Service UUID Error");
        } else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
            updateBleFailedUI(6, "Char UUID Error");
        } else if (deviceStatus == 0) {
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接, mCurrentKey:" + mCurrentKey);
            // A disconnect is acted on while a download, a scan/connect, server verification or a
            // version read is pending. Under any other current key it is only logged.
            if (mCurrentKey == handler_key.DOWNLOAD_PROGRESS) {
                ByLog.d(TAG, "handleDeviceStatus 终止下载");
                updateBleFailedUI(3, "下载中断");
            } else if (mCurrentKey == handler_key.VERIFY_MESH || mCurrentKey == handler_key.VERIFY_MESH_SUCCESS
                    || mCurrentKey == handler_key.START_DOWNLOAD || mCurrentKey == handler_key.READ_APP_VER) {
                updateBleFailedUI(5, "连接失败");
            } else if (mCurrentKey == handler_key.INIT_SERVER) {
                // In phase 1 the first disconnect during the rescan spends the allowance from
                // verifyFirmwareSuccess and scans again; a second one fails the device. For
                // example mTryTimes goes from 1 to 0 with a new scan, then the next disconnect
                // gives state 5.
                if (mPhaseStatus != 0) {
                    if (mTryTimes > 0) {
                        mTryTimes = 0;
                        if (!mIsStop && mIsServiceConn) {
                            mByService.setBleDevice(null);
                            mByService.startBleScan(mUpgradeDeviceList.get(mCurrentIndex).getModel(), mUpgradeDeviceList.get(mCurrentIndex).getMac_addr());
                        }
                    } else {
                        updateBleFailedUI(5, "连接失败");
                    }

                } else {
                    updateBleFailedUI(5, "连接失败");
                }

            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了");
            // Marks the device 1, the state transformData's replies check before acting.
            updateItemStatus(1);
            if (mPhaseStatus == 0) {
                ByLog.e(TAG, "handleDeviceStatus mCurrentKey:" + mCurrentKey);
                sendFirstVerifyCommand();
            } else if (mPhaseStatus == 1) {
                baseHandler.sendEmptyMessage(handler_key.READ_APP_VER.ordinal());
            } else {
                ByLog.w(TAG, "handleDeviceStatus mPhaseStatus:" + mPhaseStatus);
            }
        }
    }


    /**
     * Compares the version read from the device with the server entry as exact strings. Equal
     * means success (state 2): the link is released and the run moves on. Any difference fails the
     * device with state 3.
     */
    private void updateAppVersionUI(String version) {
        ByLog.d(TAG, "updateAppVersionUI mPhaseStatus:" + mPhaseStatus);
        String serverVersion = mAppServerInfo.getVersion();
        if (version.equals(serverVersion)) {
            ByLog.d(TAG, "app upgrade finish");
            updateItemStatus(2);
            mByService.setBleCallBack(null);
            mByService.disconnectBleDevice(mByService.getBleDevice());
            mByService.releaseBleResource();
            pollingBleUpgrade();
        } else {
            ByLog.d(TAG, "app upgrade fail server version:" + serverVersion + " local version:" + version);
            updateBleFailedUI(3, "版本对比不一样");
        }

    }

    /**
     * Routes the click by a substring of the item text, so both labels must keep the words the
     * branches look for.
     */
    private void showSelectPop() {
        ByLog.d(TAG, "showSelectPop");
        final List<String> itemList = new ArrayList<>();
        itemList.add("近场升级\n(蓝牙近场升级，需手机靠近设备保持连接)");
        itemList.add("远程升级\n(远程升级，整体耗时较长)");
        final MultiSelectOnePopup dialog = new MultiSelectOnePopup(this);
        dialog.setData(itemList);
        dialog.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String itemName = itemList.get(position);
                if (itemName.contains("远程升级")) {
                    showRemoteUpgradePop();
                } else if (itemName.contains("近场升级")) {
                    startBleUpgrade();
                }
                dialog.dismiss();
            }
        });
        dialog.showPopupWindow();
    }

    /**
     * Releases before finish so queued polls and Bluetooth steps stop before the page closes.
     */
    private void quit() {
        ByLog.d(TAG, "quit");
        release();
        finish();
    }

    /**
     * Stops message handling and clears queued messages and delayed runnables before unbinding, so
     * no pending poll or rescan runs after the service is released.
     */
    private void release() {
        mIsStop = true;
        baseHandler.removeCallbacksAndMessages(null);
        if (mIsServiceConn) {
            ByLog.d(TAG, " to unbindService");
            if (mByService != null) {
                mByService.releaseBleResource();
            }
            unbindService(conn);
            mIsServiceConn = false;
        }
    }

    /**
     * The estimate is 2 minutes per device, so 5 devices show 10. Confirming locks the controls
     * and sends the start request; cancelling leaves the selection untouched.
     */
    private void showRemoteUpgradePop() {
        ByLog.d(TAG, "showRemoteUpgradePop");
        String content = " 「远程升级」为设备队列升级，整体耗时较久，预计约("
                + mUpgradeDeviceList.size() * 2
                + ")分钟全部完成。" + '\n'
                + " 升级过程需避免【下发联动】，是否创建升级任务？";
        alertTwoButtonPopup(this, "", content, "升级", "取消", new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "showRemoteUpgradePop OK");
                mIsGwUpgrading = false;
                updateSubSelectedUI(false);
                baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_UPGRADE.ordinal());
            }
        }, null);
    }

    /**
     * One switch for the sub-device controls: enabled sets adapter status 2, full alpha and clears
     * the busy flag; disabled sets status 1, dims the batch button and sets the busy flag.
     */
    private void updateSubSelectedUI(boolean isEnabled) {
        ByLog.d(TAG, "updateSubSelectedUI isEnabled:" + isEnabled);
        if (isEnabled) {
            mTvAllSelect.setAlpha(1f);
        } else {
            mTvAllSelect.setAlpha(0.4f);
        }
        if (isEnabled) {
            mSubAdapter.setUpdateStatus(2);
        } else {
            mSubAdapter.setUpdateStatus(1);
        }
        mIsRefreshing = !isEnabled;
        mTvAllSelect.setEnabled(isEnabled);
        mCbSelectSubAll.setEnabled(isEnabled);
    }

    /**
     * The refresh sends one result request through the normal poll path; if mTryTimes is already
     * 0, its reply finishes the run at once.
     */
    private void showTryAgainPoll() {
        ByLog.d(TAG, "showTryAgainPoll");
        alertTwoButtonPopup(this, "", "部分设备‘升级失败’，可尝试刷新升级结果/设备当前版本。",
                "刷新结果", "取消", new ByOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ByLog.d(TAG, "showTryAgainPoll OK");
                        ProgressUtil.showProgressDialog(HouseDeviceUpgradeActivity.this, "刷新中...");
                        baseHandler.sendEmptyMessage(handler_key.UPGRADE_HOUSE_DEVICE_RESULT.ordinal());
                    }
                }, null);
    }

    /**
     * Confirming resets each device not in state 2 to 0 in both lists and walks the list again
     * from the start. Cancelling only sets the sub-device adapter to finished.
     */
    private void showTryBleAgainPoll() {
        ByLog.d(TAG, "showTryBleAgainPoll");
        alertTwoButtonPopup(this, "", "部分设备‘升级失败’，请将手机靠近设备后重试。\n（近场升级，仅适用无线子设备）",
                "继续升级", "取消", new ByOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ByLog.d(TAG, "showTryBleAgainPoll OK");
                        if (mCvUpgradeHeader.getVisibility() != View.VISIBLE) {
                            mCvUpgradeHeader.setVisibility(View.VISIBLE);
                        }
                        mTvUpgradeInfo.setText("设备升级中，请手机靠近设备");
                        mTvAllSelect.setAlpha(0.4f);
                        mIsRefreshing = true;
                        mIsGwUpgrading = false;
                        updateSubSelectedUI(false);
                        for (HouseUpgradeDeviceListBean.DataBean.DeviceListBean d : mUpgradeDeviceList) {
                            ByLog.d(TAG, "in updateItem " + d.getDevice_name() + " otaStatus:" + d.getOta_state());
                        }
                        for (int i = 0; i < mUpgradeDeviceList.size(); i++) {
                            if (mUpgradeDeviceList.get(i).getOta_state() != 2) {
                                mUpgradeDeviceList.get(i).setOta_state(0);
                                for (int j = 0; j < mSubDeviceList.size(); j++) {
                                    if (mUpgradeDeviceList.get(i).getDevice_id() == mSubDeviceList.get(j).getDevice_id()) {
                                        mSubDeviceList.get(j).setOta_state(0);
                                        break;
                                    }
                                }
                            }
                        }
                        for (HouseUpgradeDeviceListBean.DataBean.DeviceListBean d : mUpgradeDeviceList) {
                            ByLog.d(TAG, "out updateItem " + d.getDevice_name() + " otaStatus:" + d.getOta_state());
                        }
                        mSubAdapter.notifyDataSetChanged();
                        // Set to -1 so the increment in pollingBleUpgrade starts the search at
                        // index 0; even for a single device, -1 differs from the last index 0, so
                        // it still advances.
                        mCurrentIndex = -1;
                        pollingBleUpgrade();
                    }
                }, new ByOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSubAdapter.updateItems(2);
                    }
                });
    }

    /**
     * Last gate before Bluetooth work. If granted, a bound service is reused through INIT_SERVER;
     * otherwise the service is bound, and onServiceConnected posts INIT_SERVER. If denied, an
     * alert's button unlocks the controls, and the run stops with the current device's state
     * unchanged.
     */
    private void checkPermission() {
        checkBlePermission(new ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionDenied() {
                ByLog.d(TAG, "checkPermission onBlePermissionDenied");
                noIDAlert(HouseDeviceUpgradeActivity.this, "请打开蓝牙权限", "知道了", new ByOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsRefreshing = false;
                        updateSubSelectedUI(true);
                    }
                });
            }

            @Override
            public void onBlePermissionGranted() {
                ByLog.d(TAG, "checkPermission onBlePermissionGranted");
                if (mIsServiceConn) {
                    baseHandler.sendEmptyMessage(handler_key.INIT_SERVER.ordinal());
                } else {
                    Intent intent = new Intent(HouseDeviceUpgradeActivity.this, ByService.class);
                    bindService(intent, conn, BIND_AUTO_CREATE);
                }
            }
        });
    }

    /**
     * Fetches the firmware for the current device, or fails it through DOWNLOAD_SERVER_FAIL when
     * the URL or download name is empty.
     */
    private void downloadFwFile() {
        ByLog.d(TAG, "downloadFwFile");
        String url = mAppServerInfo.getUrl();
        String filePath = FileHelper.getMeshOtaAppPath();
        String fileName = mAppServerInfo.getDownload_name();
        if (url == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_FAIL.ordinal());
            return;
        }
        ByLog.d(TAG, "downloadFwFile fileName:" + fileName);
        String path = filePath + fileName;
        File f = new File(filePath, fileName);
        ByLog.d(TAG, "downloadFwFile file Path:" + f.getAbsolutePath());
        // A cached file whose lower-cased MD5 equals the server md5 is reused. mCurrentKey is set
        // by hand because no DOWNLOAD_SERVER_SUCCESS message passes through onHandleMessage on
        // this path.
        if (f.exists() && mAppServerInfo.getMd5().equals(FileHelper.getFileMD5ToString(f).toLowerCase())) {
            ByLog.d(TAG, "donDownloadSuccess file is already exists");
            mCurrentKey = handler_key.DOWNLOAD_SERVER_SUCCESS;
            checkPermission();
        } else {
            // FileHelper.deleteFilesInDirectory runs on the OTA directory before the download to
            // filePath plus fileName; startDownload later passes this same directory path to the
            // OTA delegate.
            FileHelper.deleteFilesInDirectory(filePath);
            DownloadManager.getInstance().downloadFile(url, new ProgressCallBack() {

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onDownloadSuccess(String filePath) {
                    ByLog.d(TAG, "donDownloadSuccess");
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_SUCCESS.ordinal());
                }

                @Override
                public void onError(long code, Exception e) {
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SERVER_FAIL.ordinal());
                }
            }, path);
        }

    }

    /**
     * Checks the downloaded file's MD5 against the server value before any Bluetooth step; a
     * mismatch or any exception, such as a missing file, fails the device with state 9.
     */
    private void downloadFromServerSuccess() {
        try {
            String downFileName = mAppServerInfo.getDownload_name();
            String downMd5 = FileHelper.getFileMD5ToString(new File(FileHelper.getMeshOtaAppPath(), downFileName)).toLowerCase();
            ByLog.d(TAG, "downloadFromServerSuccess, downloadMd5:" + downMd5);
            if (mAppServerInfo.getMd5().equals(downMd5)) {
                checkPermission();
            } else {
                ByLog.d(TAG, "downloadFromServerSuccess, but app md5 failed");
                mCurrentKey = handler_key.DOWNLOAD_SERVER_FAIL;
                updateBleFailedUI(9, "下载APP文件失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCurrentKey = handler_key.DOWNLOAD_SERVER_FAIL;
            updateBleFailedUI(9, "下载APP文件失败");
        }
    }

    private void downloadFormServerFailed() {
        if (mAppServerInfo.getUrl() != null && !TextUtils.isEmpty(mAppServerInfo.getUrl())) {
            updateBleFailedUI(9, "下载APP文件失败");
        } else {
            updateBleFailedUI(9, "下载APP文件失败");
        }
    }

    /**
     * Message keys. Ordinals travel as Message.what and are mapped back with values() in
     * onHandleMessage, and handleDeviceStatus compares mCurrentKey against several of them.
     */
    private enum handler_key {
        GET_HOUSE_DEVICE_LIST,  //获取全屋设备
        GET_HOUSE_DEVICE_LIST_SUCCESS, //获取全屋设备成功
        GET_HOUSE_DEVICE_LIST_FAIL,  //获取全屋设备失败
        SEND_DEVICE_UPGRADE, //发送全屋设备升级命令
        SEND_DEVICE_UPGRADE_SUCCESS, //发送全屋设备升级命令成功
        SEND_DEVICE_UPGRADE_FAIL,  //发送全屋设备升级命令失败
        UPGRADE_HOUSE_DEVICE_RESULT, //轮询全屋设备升级结果
        UPGRADE_HOUSE_DEVICE_RESULT_SUCCESS, //轮询全屋设备升级结果成功
        UPGRADE_HOUSE_DEVICE_RESULT_FAIL,  //轮询全屋设备升级结果失败
        DEVICE_STATUS,
        READ_APP_VER,
        READ_APP_VER_SUCCESS,
        READ_APP_VER_FAIL,
        GET_UPGRADE_INFO,
        GET_UPGRADE_INFO_SUCCESS,
        GET_UPGRADE_INFO_FAIL,
        DOWNLOAD_SERVER_PROGRESS,
        DOWNLOAD_SERVER_SUCCESS,
        DOWNLOAD_SERVER_FAIL,
        VERIFY_MESH,
        VERIFY_MESH_SUCCESS,
        VERIFY_MESH_FAIL,
        START_DOWNLOAD,
        DOWNLOAD_PROGRESS,
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FAIL,
        VERIFY_FW,
        VERIFY_FW_SUCCESS,
        VERIFY_FW_FAIL,
        OPCODE_STATUS,
        INIT_SERVER,
        FINISH,
        DISCONNECT,
        MAX,
    }

    /**
     * When idle, the page closes at once. During a Bluetooth sub-device run, the user must confirm
     * that leaving ends the upgrade. During a remote or gateway run, the prompt says the created
     * task continues. Both prompts quit on confirm.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        if (mIsRefreshing) {
            if (!mIsGwUpgrading && mSubAdapter.getBleMode()) {//蓝牙界面等待升级返回
                alertTwoButtonPopup(this, "是否确定退出升级？",
                        "设备升级中，退出页面将终止升级！", "确定退出", "取消", new ByOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quit();
                            }
                        }, null);
            } else {
                alertTwoButtonPopup(this, "是否确定退出升级？",
                        "升级任务已创建，退出后不影响设备升级。\n请关注设备升级后重启状态，或间隔时间后再次通过批量升级界面确认版本信息",
                        "确定退出", "取消", new ByOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quit();
                            }
                        }, null);
            }
        } else {
            quit();
        }
    }

    /**
     * Holds the activity weakly, so result polls delayed by up to 20 s do not keep a closed
     * activity alive; once it has been collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HouseDeviceUpgradeActivity> mActivity;

        private MyHandler(HouseDeviceUpgradeActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HouseDeviceUpgradeActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }
}
