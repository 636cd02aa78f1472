/*
 * Pushes scene commands to a batch of selected Bluetooth devices, one device after another, and
 * keeps the server's scene state in step. After the device list loads, the upgrade button locks
 * the UI. Each device then runs the same chain: fetch its launch and action commands, bind or
 * reuse the BLE service, connect, and make the room number equal the house id. Next it clears and
 * resends the condition scene when there is one, deletes flagged action entries and sends unsynced
 * ones. Every step is a handler_key message dispatched in onHandleMessage, so network callbacks,
 * BLE answers and timeouts all pass through one handler. A terminal adapter status (2, 4, 5 or 6)
 * disconnects the device and starts the next one, until none remain and the controls unlock.
 */
package com.by.smart.appkit.qinlian;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetDeviceSceneCommandResponse;
import com.by.smart.appkit.bean.GetDevicesSceneStatusResponse;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.QingBleImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DevicesUpgradeSceneActivity extends ByBleBaseActivity {
    private static final String TAG = "QlDevicesUpgradeSceneActivity";

    /**
     * Milliseconds each device command waits for its BLE answer before COMMAND_TIME_OUT fails the
     * device with status 2.
     */
    private final static int TIMEOUT = 5000;
    @BindView(R.id.btn_upgrade_scene)
    Button mBtnUpgradeScene;
    @BindView(R.id.cv_upgrade_header)
    CardView mCvUpgradeHeader;
    @BindView(R.id.rv_ql_devices_scene)
    RecyclerView mRv;
    @BindView(R.id.cb_select_sub_all)
    CheckBox mCbSelectSubAll;

    private String door_id = "";
    private int housetype_id;
    private DevicesUpgradeSceneAdapter mAdapter;
    /**
     * Action entries for the current device, replaced on each command fetch;
     * sendExecuteSceneSuccess marks an entry's scene_data synced in place so later scans skip it.
     */
    List<GetDeviceSceneCommandResponse.DataBean.DeviceActionListBean> mActionList;
    /**
     * Launch entries for the current device; only the first entry is ever sent, cleared or
     * reported.
     */
    List<GetDeviceSceneCommandResponse.DataBean.DeviceLaunchListBean> mLaunchList;
    /**
     * Set by quit so onHandleMessage drops messages still arriving while the activity is leaving,
     * such as a late network callback.
     */
    private boolean mIsStop = false;
    private int mBleDeviceStatus;
    /**
     * True while a batch runs; changed only through updateSelectedUI, it blocks select-all and
     * makes leaving ask for confirmation.
     */
    private boolean mIsRefreshing = false;
    /**
     * Index into mActionList of the entry being deleted or sent; checkAction treats size - 1 as
     * the end of the list.
     */
    private int mCurrentExecutePosition;
    /**
     * Condition scene result for this device: 0 nothing sent, 1 sent, 2 failed. Reset for each
     * device.
     */
    private int mLaunchStatus = 0;
    /**
     * Action outcome bits for this device: 1 means some entry succeeded, 2 some failed, 3 both.
     * Example: a success then a failure goes 0 to 1 to 3; two successes stay at 1.
     */
    private int mActionStatus = 0;
    /**
     * Connect retries left for tryConnect; startServer sets it to 3 whenever the service is
     * already bound.
     */
    private int mTryTimes = 2;
    /**
     * Phase that a command refetch belongs to. FIRST_ACTION starts a device, CLEAR_CONDITION
     * follows a cleared condition, CLEAR_EXECUTE follows a deleted action, and MAX marks a halted
     * device whose status events handleDeviceStatus ignores.
     */
    private enum scene_type {
        FIRST_ACTION,
        CLEAR_CONDITION,
        CLEAR_EXECUTE,
        MAX
    }
    private scene_type mSceneType;

    /**
     * Message codes for baseHandler. onHandleMessage maps msg.what back through values(), so every
     * message posted here carries one of these ordinals.
     */
    private enum handler_key {
        /* 获取设备场景状态 */
        GET_QL_DEVICES_SCENE_STATUS,
        GET_QL_DEVICES_SCENE_STATUS_SUCCESS,
        GET_QL_DEVICES_SCENE_STATUS_FAIL,
        /* 获取设备场景命令信息 */
        GET_QL_DEVICE_SCENE_COMMAND_INFO,
        GET_QL_DEVICE_SCENE_COMMAND_INFO_SUCCESS,
        GET_QL_DEVICE_SCENE_COMMAND_INFO_FAIL,
        /* InitServer */
        INIT_SERVER,
        /* 蓝牙连接状态 */
        DEVICE_STATUS,
        /* 连接 */
        CONNECT_DEVICE,
        READ_ROOM_NO,
        READ_ROOM_NO_SUCCESS,
        /* 应答 */
        COMMAND_TIME_OUT,
        GET_DEVICE_ERR_INFO,
        WRITE_ROOM_NO,
        WRITE_ROOM_NO_SUCCESS,
        /* 清除触发条件*/
        CLEAR_CONDITION_SCENE,
        CLEAR_CONDITION_SCENE_SUCCESS,
        /* 同步清除场景状态到服务端 */
        SYNC_SCENE_CLEAR_STATUS_TO_SERVER,
        SYNC_SCENE_CLEAR_STATUS_TO_SERVER_SUCCESS,
        SYNC_SCENE_CLEAR_STATUS_TO_SERVER_FAIL,
        /* 发送触发条件场景命令 */
        SEND_CONDITION_SCENE,
        SEND_CONDITION_SCENE_SUCCESS,
        /* 发送执行动作场景命令 */
        SEND_EXECUTE_SCENE,
        SEND_EXECUTE_SCENE_SUCCESS,
        /* 删除1条执行动作场景命令 */
        DELETE_ONE_EXECUTE_SCENE,
        DELETE_ONE_EXECUTE_SCENE_SUCCESS,
        MAX
    }
    /**
     * Key of the last handled message other than DEVICE_STATUS, so status events never overwrite
     * the step that the disconnect handling and the 9f02CreateShareKey answer check.
     */
    private handler_key mCurrentKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_upgrade_scene);
        // Views must be bound before initView and initEvent use them.
        ButterKnife.bind(this);
        // initData runs before setActionBar so the title can include door_id.
        initData();
        setActionBar(true, true, door_id + "批量下发");
        initView();
        initEvent();
    }

    private void initData() {
        door_id = getIntent().getStringExtra("door_id");
        housetype_id = getIntent().getIntExtra("housetype_id",0);
        // The device list load is queued 300 ms later instead of being called here; the adapter it
        // fills is created just below.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_QL_DEVICES_SCENE_STATUS.ordinal(), 300);
        mAdapter = new DevicesUpgradeSceneAdapter();
        mActionList = new ArrayList<>();
        mLaunchList = new ArrayList<>();
    }

    private void initView() {
        mRv.setHasFixedSize(true);
        mRv.setLayoutManager(new WrapContentLinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable decoration = getDrawable(R.drawable.shape_patrol_decoration_line);
        divider.setDrawable(decoration);
        mRv.addItemDecoration(divider);
        mRv.setAdapter(mAdapter);
    }

    private void initEvent() {
        mCbSelectSubAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mCbSelectAll onClick");
                // A batch in progress keeps its selection; the user only gets a toast.
                if (mIsRefreshing) {
                    MyToastUtils.showCustomToast("下发中请勿进行其他操作", 3, 1);
                } else {
                    mAdapter.updateAllCheckStatus(mCbSelectSubAll.isChecked());
                }
            }
        });
        
        // Starts a batch: the adapter picks the first chosen device, the per-device state is
        // reset, the UI locks and the command fetch for that device begins.
        mBtnUpgradeScene.setOnClickListener((v) -> {
            if (mAdapter.getTotalChooseSize() == 0) {
                MyToastUtils.showCustomToast("请先选择设备", 3, 1);
                return;
            }
            mAdapter.startToUpgrade();
            int currentIndex = mAdapter.getCurrentIndex();
            // -1 means the adapter has no current device after startToUpgrade.
            if (currentIndex == -1) {
                MyToastUtils.showCustomToast("请先选择设备", 3, 1);
            } else {
                mSceneType = scene_type.FIRST_ACTION;
                mActionList.clear();
                mLaunchList.clear();
                mActionStatus = 0;
                mLaunchStatus = 0;
                mCurrentExecutePosition = 0;
                updateSelectedUI(false);
                baseHandler.sendEmptyMessage(handler_key.GET_QL_DEVICE_SCENE_COMMAND_INFO.ordinal());
            }
        });
    }

    /**
     * Loads the device list with its scene status for this house type and house. Both outcomes are
     * posted back to the handler instead of being handled inside the network callback.
     */
    private void getDevicesSceneStatus() {
        ByLog.d(TAG, "getDevicesSceneStatus");
        ConcurrentHashMap<String, Object> req = new ConcurrentHashMap<>();
        req.put("house_type_id", housetype_id);
        req.put("house_id", BYSmartDeploy.gHouseId);
        Gson gson = new Gson();
        String json = gson.toJson(req);
        ProgressUtil.showProgressDialog(this, "加载中...");
        CommonOkHttpClient.post(CommonRequest.
                createPostRequest("https://appservice.vendor.example/smartservice/mobile/housedevice/ql/scene_status_all", json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_QL_DEVICES_SCENE_STATUS_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getDevicesSceneStatus onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_QL_DEVICES_SCENE_STATUS_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, GetDevicesSceneStatusResponse.class));
    }

    /**
     * Takes the error text from whichever failure type arrives, falling back to a fixed message
     * otherwise. Confirming reposts GET_QL_DEVICES_SCENE_STATUS to retry; declining leaves the
     * screen.
     */
    private void getDeviceSceneStatusFail(Object o) {
        ByLog.d(TAG, "getDeviceSceneStatusFail");
        ProgressUtil.dismissProgressDialog();
        String msg = "获取场景信息失败";
        if (o instanceof HttpStrResult) {
            HttpStrResult response = (HttpStrResult) o;
            msg = response.getResult_message();
        } else if (o instanceof OkHttpException) {
            OkHttpException okHttpException = (OkHttpException) o;
            msg = okHttpException.getMsg();
        } else if (o instanceof String) {
            msg = (String) o;
        }
        msg = msg + ", 是否重新获取？";
        alertTwoButtonPopup(this, "获取场景信息失败", msg, "确定", "取消", new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                baseHandler.sendEmptyMessage(handler_key.GET_QL_DEVICES_SCENE_STATUS.ordinal());
            }
        }, new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPrevious();
            }
        });
    }

    /**
     * A response of the wrong type throws ClassCastException, which is caught to report malformed
     * data and leave the screen; a null response leaves the list unchanged.
     */
    private void getDeviceSceneStatusSuccess(Object o) {
        ProgressUtil.dismissProgressDialog();
        try {
            GetDevicesSceneStatusResponse response = (GetDevicesSceneStatusResponse) o;
            if (response != null) {
                mAdapter.setData(response.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
            noIDAlert(this, "获取场景信息失败,请研发检查服务器数据格式！", "知道了" , new ByOnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPrevious();
                }
            });
        }
    }

    /**
     * Fetches the launch and action lists for the adapter's current device. Both lists are cleared
     * first, so a response that omits one leaves it empty rather than holding older entries. The
     * progress dialog appears only on a device's first fetch; refetches after a clear run without
     * it.
     */
    private void getDeviceSceneCommand() {
        ByLog.d(TAG, "getDeviceSceneCommand mSceneType:" + mSceneType);
        mActionList.clear();
        mLaunchList.clear();
        ConcurrentHashMap<String, Object> req = new ConcurrentHashMap<>();
        req.put("house_id", BYSmartDeploy.gHouseId);
        req.put("house_device_id", mAdapter.getCurrentDeviceInfo().getHouse_device_id());
        Gson gson = new Gson();
        String json = gson.toJson(req);
        switch (mSceneType) {
            case FIRST_ACTION: {
                ProgressUtil.showProgressDialog(this, "加载中...");
                break;
            }
        }
        CommonOkHttpClient.post(CommonRequest.
                createPostRequest("https://appservice.vendor.example/smartservice/mobile/housedevice/ql/scene_launchaction", json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getDeviceSceneCommand onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_QL_DEVICE_SCENE_COMMAND_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getDeviceSceneCommand onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_QL_DEVICE_SCENE_COMMAND_INFO_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, GetDeviceSceneCommandResponse.class));
    }

    /**
     * Keeps each fetched list only when it is non-empty, then continues by phase. A new device
     * binds or reuses the BLE service, with a permission check first when unbound. After a
     * condition clear the condition scene is sent; after an action delete the scan restarts at
     * entry 0. Any exception, such as a null list in the response, fails the device with status 6.
     */
    private void getDeviceSceneCommandSuccess(Object o) {
        ByLog.d(TAG, "getDeviceSceneCommandSuccess");
        ProgressUtil.dismissProgressDialog();
        try {
            GetDeviceSceneCommandResponse response = (GetDeviceSceneCommandResponse) o;
            if (response != null && response.getData() != null) {
                if (!response.getData().getDevice_action_list().isEmpty()) {
                    mActionList = response.getData().getDevice_action_list();
                }
                if (!response.getData().getDevice_launch_list().isEmpty()) {
                    mLaunchList = response.getData().getDevice_launch_list();
                }
            }
            switch (mSceneType) {
                case FIRST_ACTION:
                    if (!mIsServiceConn) {
                        checkPermission();
                    } else {
                        baseHandler.sendEmptyMessage(handler_key.INIT_SERVER.ordinal());
                    }
                    break;
                case CLEAR_CONDITION:
                    baseHandler.sendEmptyMessage(handler_key.SEND_CONDITION_SCENE.ordinal());
                    break;
                case CLEAR_EXECUTE:
                    mCurrentExecutePosition = 0;
                    baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            changeCurrentStatus(6);
        }
    }

    /**
     * Only an OkHttpException gets a toast and an alert; any other failure just fails the device
     * with status 6, which moves on to the next one.
     */
    private void getDeviceSceneCommandFail(Object o) {
        ByLog.d(TAG, "getDeviceSceneCommandFail");
        if (o instanceof OkHttpException) {
            OkHttpException okHttpException = (OkHttpException) o;
            MyToastUtils.showToast(okHttpException.getMsg());
            changeCurrentStatus(6);
            // mIsRefreshing is false here once changeCurrentStatus has found no next device and
            // unlocked the UI.
            if (!mIsRefreshing) {
                updateSelectedUI(true);
            }
            noIDAlert(this, "网络异常", "请检查网络", null);
        } else {
            changeCurrentStatus(6);
        }
    }

    /**
     * Locking (false) dims the button to 0.3 and disables it, shows the header card, sets
     * mIsRefreshing and passes status 1 to the adapter. Unlocking reverses each of these and
     * passes status 2.
     */
    private void updateSelectedUI(boolean isEnabled) {
        ByLog.d(TAG, "updateSelectedUI isEnabled:" + isEnabled);
        if (isEnabled) {
            mBtnUpgradeScene.setAlpha(1.0f);
            if (mCvUpgradeHeader.getVisibility() == View.VISIBLE) {
                mCvUpgradeHeader.setVisibility(View.GONE);
            }
        } else {
            mBtnUpgradeScene.setAlpha(0.3f);
            if (mCvUpgradeHeader.getVisibility() == View.GONE) {
                mCvUpgradeHeader.setVisibility(View.VISIBLE);
            }
        }
        mIsRefreshing = !isEnabled;
        if (isEnabled) {
            mAdapter.setUpdateStatus(2);
        } else {
            mAdapter.setUpdateStatus(1);
        }
        mBtnUpgradeScene.setEnabled(isEnabled);
        mCbSelectSubAll.setEnabled(isEnabled);
    }

    private void checkPermission() {
        // A denied permission leaves the screen; a granted one continues to INIT_SERVER.
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                baseHandler.sendEmptyMessage(handler_key.INIT_SERVER.ordinal());
            }

            @Override
            public void onBlePermissionDenied() {
                onBackPrevious();
            }
        });
    }

    /**
     * When the service is already bound, the previous device is cleared so connectDevice scans for
     * the current one (on the delegate, since ByService.setBleDevice ignores null). Counters are
     * reset and the callback is installed again before connecting.
     */
    private void startServer() {
        ByLog.d(TAG, "startServer");
        if (mIsServiceConn) {
            getQingDelegate().setBleDevice(null);
            mLaunchStatus = 0;
            mActionStatus = 0;
            // Three connect retries for this device; tryConnect counts them down.
            mTryTimes = 3;
            initService();
            handleFirstAction();
        } else {
            // Nothing else is queued on this path, so the next step has to come from the bind
            // callback conn.
            Intent serverIntent = new Intent(this, ByService.class);
            bindService(serverIntent, conn, BIND_AUTO_CREATE);
        }
    }

    /**
     * Takes the shortest way to a ready channel. A ready channel goes straight to reading the room
     * number, a known device is reconnected, and otherwise the row is marked status 1 and the
     * device is scanned for by model and MAC address. The outcome arrives later as DEVICE_STATUS.
     */
    private void connectDevice() {
        ByLog.d(TAG, "connectDevice");
        if (mIsServiceConn) {
            mBleDeviceStatus = mByService.getBleDeviceStatus();
            ByLog.d(TAG, "connectDevice mBleDeviceStatus:" + mBleDeviceStatus);
            //如果已经建立通道
            if (mBleDeviceStatus == ByService.SERVICE_READY) {
                //读取设备的房间号
                baseHandler.sendEmptyMessage(handler_key.READ_ROOM_NO.ordinal());
            } else {
                //直接连接蓝牙
                ByLog.d(TAG, "connectDevice to connectBleDevice");
                if (mByService.getBleDevice() != null) {
                    mByService.connectBleDevice();
                } else {
                    ByLog.d(TAG, "connectDevice from start to startBleScan");
                    changeCurrentStatus(1);
                    GetDevicesSceneStatusResponse.DataBean.QlSceneUpgradeDeviceBean deviceBean
                            = mAdapter.getCurrentDeviceInfo();
                    mByService.startBleScan(deviceBean.getModel(), deviceBean.getMac_addr());
                }
            }
        } else {
            MyToastUtils.showToast("connectDevice ByService is invalid!");
            ByLog.w(TAG, "connectDevice invalid status");
        }
    }

    /**
     * Null when no service is bound.
     */
    private QingBleImp getQingDelegate() {
        QingBleImp result = null;
        if (mByService != null) {
            result = mByService.getDelegate(QingBleImp.class);
        }
        return result;
    }

    /**
     * Asks for the device's room number; the answer returns through onCommandResponse as
     * READ_ROOM_NO_SUCCESS carrying the number.
     */
    private void readRoomNo() {
        ByLog.d(TAG, "readRoomNo");
        try {
            getQingDelegate().readRoomNo();
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The room number must equal the house id before scenes are sent, and a mismatch writes the
     * house id first. Example: house 12 and room 7 lead to WRITE_ROOM_NO, then to
     * sendSceneByDeviceReady once setRoomNo answers.
     */
    private void readRoomNoSuccess(int roomNo) {
        ByLog.d(TAG, "readRoomNoSuccess roomNo:" + roomNo);
        int houseId = BYSmartDeploy.gHouseId;
        ByLog.d(TAG, "readRoomNoSuccess houseId:" + houseId);
        if (roomNo == houseId) {
            sendSceneByDeviceReady();
        } else {
            baseHandler.sendEmptyMessage(handler_key.WRITE_ROOM_NO.ordinal());
        }
    }

    private void writeRoomNo() {
        ByLog.d(TAG, "writeRoomNo");
        try {
            getQingDelegate().writeRoomNo(BYSmartDeploy.gHouseId);
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeRoomNoSuccess() {
        ByLog.d(TAG, "writeRoomNoSuccess");
        sendSceneByDeviceReady();
    }

    /**
     * Picks the first scene step by phase. On a new device, a non-empty launch list means the
     * device's condition scene is cleared before anything is sent; with no launch list the action
     * scan starts directly.
     */
    private void sendSceneByDeviceReady() {
        ByLog.d(TAG, "sendSceneByDeviceReady");
        if (mSceneType == scene_type.FIRST_ACTION) {
            if (!mLaunchList.isEmpty()) {
                baseHandler.sendEmptyMessage(handler_key.CLEAR_CONDITION_SCENE.ordinal());
            } else {
                baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
            }
        } else if (mSceneType == scene_type.CLEAR_CONDITION) {
            baseHandler.sendEmptyMessage(handler_key.SEND_CONDITION_SCENE.ordinal());
        } else if (mSceneType == scene_type.CLEAR_EXECUTE) {
            baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
        }
    }

    /**
     * Clears the condition scene on the device; its clearConditionScene answer leads to
     * clearConditionSceneSuccess.
     */
    private void clearConditionScene() {
        ByLog.d(TAG, "clearConditionScene");
        getQingDelegate().clearConditionScene();
        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
    }

    /**
     * CLEAR_CONDITION makes the server clear use the launch ids and makes the following refetch
     * send the condition scene.
     */
    private void clearConditionSceneSuccess() {
        ByLog.d(TAG, "clearConditionSceneSuccess");
        mSceneType = scene_type.CLEAR_CONDITION;
        baseHandler.sendEmptyMessage(handler_key.SYNC_SCENE_CLEAR_STATUS_TO_SERVER.ordinal());
    }

    /**
     * Sends the first launch entry's command. A null or empty command, one not starting with 04,
     * or an exception from the delegate all count as a launch failure, which skips on to the
     * actions.
     */
    private void sendConditionScene() {
        ByLog.d(TAG, "sendConditionScene");
        String conditionSceneHexStr = mLaunchList.get(0).getDevice_command();
        if (conditionSceneHexStr == null || TextUtils.isEmpty(conditionSceneHexStr)) {
            ByLog.d(TAG, "触发条件命令为空，请检查！");
            sendLaunchFailed();
            return;
        }
        if (!conditionSceneHexStr.startsWith("04")) {
            ByLog.d(TAG, "触发条件命令格式错误，请检查！");
            sendLaunchFailed();
            return;
        }
        ByLog.d(TAG, "sendConditionScene conditionSceneHexStr:" + conditionSceneHexStr);

        try {
            getQingDelegate().setConditionScene(conditionSceneHexStr);
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
        } catch (Exception e) {
            ByLog.d(TAG, "ex:" + e.getMessage());
            sendLaunchFailed();
        }
    }

    /**
     * Reports the launch ids as synced (1) without waiting for the server, records the success,
     * then moves to the actions, or finishes with status 4 when there are none.
     */
    private void sendConditionSceneSuccess() {
        ByLog.d(TAG, "sendConditionSceneSuccess");
        syncDeviceStatusToServer(mLaunchList.get(0).getIds(), 1);
        mLaunchStatus = 1;
        checkAction(true);
    }

    /**
     * Scans from mCurrentExecutePosition. A first pass looks for any entry with a scene_data item
     * whose delete_flag is 1; a hit triggers a device delete, a server clear and a refetch, after
     * which the scan restarts at entry 0. Only when nothing is flagged does a second pass pick the first
     * entry with an item not yet synced. Example: with 3 entries where entry 1 is flagged, entry 1
     * is deleted first. Later scans then send entry 0 and entry 2 if unsynced.
     */
    private void sendExecuteScene() {
        boolean isFind = false;
        if (mActionList.isEmpty()) {
            ByLog.w(TAG, "sendExecuteScene 未发现执行动作 mLaunchStatus:" + mLaunchStatus);
            // With no actions the launch result alone decides: launch sent gives 4, launch failed
            // gives 6, and no launch attempted (status 0) gives 5.
            if (mLaunchStatus == 1) {
                changeCurrentStatus(4);
            } else if (mLaunchStatus == 2) {
                changeCurrentStatus(6);
            } else {
                changeCurrentStatus(5);
            }
        } else {
            ByLog.d(TAG, "sendExecuteScene start"
                    + " mCurrentExecutePosition:" + mCurrentExecutePosition
                    + ",mActionStatus:" + mActionStatus);
            // Start index for the second, sync pass.
            int position = mCurrentExecutePosition;
            for (int i = mCurrentExecutePosition; i < mActionList.size(); i++) {
                for (GetDeviceSceneCommandResponse.DataBean.DeviceActionListBean.SceneDataBean sceneData : mActionList.get(i).getScene_data()) {
                    if (sceneData.getDelete_flag() == 1) {
                        isFind = true;
                        mCurrentExecutePosition = i;
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }
            if (isFind) {
                ByLog.e(TAG, "sendExecuteScene to delete mCurrentExecutePosition:" + mCurrentExecutePosition);
                baseHandler.sendEmptyMessage(handler_key.DELETE_ONE_EXECUTE_SCENE.ordinal());
            } else {
                isFind = false;
                for (int i = position; i < mActionList.size(); i++) {
                    for (GetDeviceSceneCommandResponse.DataBean.DeviceActionListBean.SceneDataBean sceneData : mActionList.get(i).getScene_data()) {
                        if (sceneData.getScene_sync_status() != 1) {
                            isFind = true;
                            mCurrentExecutePosition = i;
                            break;
                        }
                    }
                    if (isFind) {
                        break;
                    }
                }
                ByLog.e(TAG, "sendExecuteScene to execute mCurrentExecutePosition:" + mCurrentExecutePosition);
                if (isFind) {
                    String commandHexStr = mActionList.get(mCurrentExecutePosition).getDevice_command();
                    ByLog.i(TAG, "sendExecuteScene commandHexStr:" + commandHexStr
                            + ", mCurrentExecutePosition:" + mCurrentExecutePosition);
                    // An empty command or one not starting with 06 counts as a failed action, and
                    // checkAction then moves on to the next entry.
                    if (TextUtils.isEmpty(commandHexStr)) {
                        ByLog.d(TAG, "执行动作命令为空，请检查！");
                        handleActionFailed();
                    } else if (commandHexStr.startsWith("06")) {
                        getQingDelegate().setExecuteScene(commandHexStr);
                        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
                    } else {
                        ByLog.d(TAG, "执行动作命令格式错误，请检查！");
                        handleActionFailed();
                    }
                } else {
                    ByLog.e(TAG, "sendExecuteScene finish");
                    // Pointing at the last index makes checkAction take its finishing branch
                    // instead of advancing.
                    mCurrentExecutePosition = mActionList.size() -1;
                    checkAction();
                }
            }
        }

    }

    /**
     * Marks every scene_data item of the sent entry as synced locally, so rescans after a later
     * delete skip it. Then reports the entry's ids without waiting, adds a success to the
     * mActionStatus bits and advances.
     */
    private void sendExecuteSceneSuccess() {
        ByLog.d(TAG, "sendExecuteSceneSuccess mCurrentExecutePosition:" + mCurrentExecutePosition);
        try {
            if (mCurrentExecutePosition < mActionList.size()) {
                int sceneCnt = mActionList.get(mCurrentExecutePosition).getScene_data().size();
                for (int i = 0; i < sceneCnt; i++) {
                    mActionList.get(mCurrentExecutePosition).getScene_data().
                            get(i).setScene_sync_status(1);
                }
                syncDeviceStatusToServer(mActionList.get(mCurrentExecutePosition).getIds(), 1);
                if (mActionStatus == 0) {
                    mActionStatus = 1;
                } else if (mActionStatus == 2) {
                    mActionStatus = 3;
                }
                checkAction();
            } else {
                ByLog.w(TAG, "sendExecuteSceneSuccess invalid index");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the current entry's scene on the device by its ql_scene_id; the deleteExecuteScene
     * answer leads to deleteOneExecuteSceneSuccess.
     */
    private void deleteOneExecuteScene() {
        ByLog.d(TAG, "deleteOneExecuteScene");
        try {
            getQingDelegate().deleteOneExecuteScene(mActionList.get(mCurrentExecutePosition).getQl_scene_id());
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type switch makes the refetch resume the action scan from the first entry.
     */
    private void deleteOneExecuteSceneSuccess() {
        ByLog.d(TAG, "deleteOneExecuteSceneSuccess");
        mSceneType = scene_type.CLEAR_EXECUTE;
        baseHandler.sendEmptyMessage(handler_key.SYNC_SCENE_CLEAR_STATUS_TO_SERVER.ordinal());
    }

    /**
     * Handles BLE status changes. Not found retries, and a missing service or characteristic fails
     * the device with status 2. Ready marks status 3 and reads the room number. Status 2 and
     * CONNECT_FAILED only log here.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        mBleDeviceStatus = deviceStatus;
        // MAX means this device has already failed, so events for it are ignored.
        if (mSceneType == scene_type.MAX) {
            return;
        } else if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            tryConnect();
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus 设备已连接");
        } else if (deviceStatus == ByService.CONNECT_FAILED) {
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常, mCurrentKey:" + mCurrentKey);
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
            changeCurrentStatus(2);
        } else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
            changeCurrentStatus(2);
        } else if (deviceStatus == 0) {
            // A disconnect while still connecting counts as a retry. At any other step it cancels
            // every pending message, including the timeout, and fails the device. When the last
            // step was GET_DEVICE_ERR_INFO, that step has already failed the device and moved on
            // to the next one, so the disconnect is ignored.
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接, mCurrentKey:" + mCurrentKey);
            if (mCurrentKey == handler_key.CONNECT_DEVICE) {
                tryConnect();
            } else if (mCurrentKey != handler_key.GET_DEVICE_ERR_INFO) {
                baseHandler.removeCallbacksAndMessages(null);
                mSceneType = scene_type.MAX;
                changeCurrentStatus(2);
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了 mSceneType:" + mSceneType);
            changeCurrentStatus(3);
            baseHandler.sendEmptyMessage(handler_key.READ_ROOM_NO.ordinal());
        }
    }

    /**
     * Each retry queues CONNECT_DEVICE and uses one count; at zero the device fails with status 2.
     * Example: with 3 left, the fourth NOT_FOUND_DEVICE ends the device.
     */
    private void tryConnect() {
        if (mTryTimes > 0) {
            baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
            mTryTimes--;
        } else {
            changeCurrentStatus(2);
        }
    }

    /**
     * MAX is set before status 2 disconnects and moves on. When a next device exists,
     * pollingNextDevice sets FIRST_ACTION again within the same call, so MAX only lasts after the
     * last device.
     */
    private void handleTimeOutEvent() {
        ByLog.w(TAG, "handleTimeOutEvent");
        mSceneType = scene_type.MAX;
        changeCurrentStatus(2);
    }

    /**
     * Updates the current device's row. Codes 2, 4, 5 and 6 end the device, so it is disconnected
     * and the next chosen device is started; codes 1 and 3 only update the row.
     */
    private void changeCurrentStatus(int status) {
        mAdapter.updateSceneStatus(status);
        if (status == 2 || status == 4 || status == 5 || status == 6) {
            //断开连接
            disconnectCurrentDevice();
            pollingNextDevice();
        }
    }

    /**
     * Adds a failure to the mActionStatus bits (0 to 2, 1 to 3), then advances exactly as a
     * success does.
     */
    private void handleActionFailed() {
        if (mActionStatus == 0) {
            mActionStatus = 2;
        } else if (mActionStatus == 1) {
            mActionStatus = 3;
        }
        checkAction();
    }

    /**
     * Entry to the actions after the launch step. With no actions the launch result picks 4 or 6;
     * otherwise the scan starts from entry 0.
     */
    private void checkAction(boolean isLaunchSuccess) {
        if (mActionList.isEmpty()) {
            ByLog.d(TAG, "checkAction only launch scene");
            if (isLaunchSuccess) {
                changeCurrentStatus(4);
            } else {
                changeCurrentStatus(6);
            }
        } else {
            mCurrentExecutePosition = 0;
            baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
        }
    }

    /**
     * Advances to the next entry, or at the last index picks the final status. All actions
     * succeeding gives 4 when the launch list is empty or was sent, otherwise 5; mixed results
     * give 5. With no successful action, a sent launch gives 5 and anything else 6. Example:
     * launch sent and one failing action gives mActionStatus 2 and status 5.
     */
    private void checkAction() {
        if (mCurrentExecutePosition == mActionList.size() - 1) {
            ByLog.d(TAG, "场景全部下发完成");
            if (mActionStatus == 1) {
                if (mLaunchList.isEmpty()) {
                    changeCurrentStatus(4);
                } else if (mLaunchStatus == 1) {
                    changeCurrentStatus(4);
                } else {
                    changeCurrentStatus(5);
                }
            } else if (mActionStatus == 3) {
                changeCurrentStatus(5);
            } else {
                if (mLaunchList.isEmpty()) {
                    changeCurrentStatus(6);
                } else if (mLaunchStatus == 1) {
                    changeCurrentStatus(5);
                } else {
                    changeCurrentStatus(6);
                }
            }
        } else {
            mCurrentExecutePosition++;
            baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
        }
    }

    /**
     * Reports the launch ids with sync status 2, then continues to the actions as a failed launch.
     */
    private void sendLaunchFailed() {
        ByLog.d(TAG, "sendLaunchFailed");
        syncDeviceStatusToServer(mLaunchList.get(0).getIds(), 2);
        mLaunchStatus = 2;
        checkAction(false);
    }

    /**
     * The activity's callback is detached first, so status events from this disconnect are no
     * longer posted as DEVICE_STATUS by it.
     */
    private void disconnectCurrentDevice() {
        if (mByService == null) {
            return;
        }
        mByService.setBleCallBack(null);
        getQingDelegate().disconnectBleDevice(mByService.getBleDevice());
    }

    /**
     * The adapter chooses the next device, and an unchanged index means none is left, so the batch
     * ends and the controls unlock. Otherwise the per-device state is reset, the row is marked 1
     * and the new device's command fetch runs after one second.
     */
    private void pollingNextDevice() {
        int curIndex = mAdapter.getCurrentIndex();
        mAdapter.pollingNextDevice();
        int nextIndex = mAdapter.getCurrentIndex();
        if (curIndex == nextIndex) {
            //结束场景下发
            ByLog.d(TAG, " last one ,finish!");
            updateSelectedUI(true);
        } else {
            ByLog.d(TAG, "pollingNextDevice "
                    + "nextIndex:" + nextIndex
            );
            mSceneType = scene_type.FIRST_ACTION;
            mLaunchStatus = 0;
            mActionStatus = 0;
            mCurrentExecutePosition = 0;
            mAdapter.updateSceneStatus(1);
            baseHandler.sendEmptyMessageDelayed(handler_key.GET_QL_DEVICE_SCENE_COMMAND_INFO.ordinal(), 1 * 1000);
        }
    }

    /**
     * Asks the server to clear what was just removed from the device. After a condition clear it
     * sends the first launch entry's ids; otherwise it sends the current action entry's ids.
     * Success refetches the commands, which continues the phase held in mSceneType.
     */
    private void syncClearStatusToServer() {
        ByLog.d(TAG, "syncClearStatusToServer cmdType:" + mSceneType);
        Gson gson = null;
        String json = null;
        Map<String, Object> map = new HashMap<>();
        map.put("house_device_id", mAdapter.getCurrentDeviceInfo().getHouse_device_id());
        if (mSceneType == scene_type.CLEAR_CONDITION) {
            List<Integer> idList = mLaunchList.get(0).getIds();
            Integer[] idArr = idList.toArray(new Integer[idList.size()]);
            map.put("opt_type", "launch");
            map.put("ids", idArr);
        } else {
            List<Integer> idList = mActionList.get(mCurrentExecutePosition).getIds();
            Integer[] idArr = idList.toArray(new Integer[idList.size()]);
            map.put("opt_type", "action");
            map.put("ids", idArr);
        }
        gson = new Gson();
        json = gson.toJson(map);
        CommonOkHttpClient.post(CommonRequest.
                createPostRequest("https://appservice.vendor.example/smartservice/mobile/housedevice/ql/scene/clear/all", json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncClearStatusToServer onSuccess");
                baseHandler.sendEmptyMessage(handler_key.SYNC_SCENE_CLEAR_STATUS_TO_SERVER_SUCCESS.ordinal());
            }
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "syncClearStatusToServer onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.SYNC_SCENE_CLEAR_STATUS_TO_SERVER_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, HttpStrResult.class));
    }

    /**
     * The next step runs on lists fetched after the server clear.
     */
    private void syncClearStatusToServerSuccess() {
        ByLog.d(TAG, "syncClearStatusToServerSuccess");
        baseHandler.sendEmptyMessage(handler_key.GET_QL_DEVICE_SCENE_COMMAND_INFO.ordinal());
    }

    /**
     * A network exception fails the device, re-enables the controls if no further device is
     * scheduled, and shows an alert.
     * Other failures only fail the device.
     */
    private void syncClearStatusToServerFail(Object o) {
        ByLog.d(TAG, "syncClearStatusToServerFail");
        if (o instanceof OkHttpException) {
            OkHttpException okHttpException = (OkHttpException) o;
            MyToastUtils.showToast(okHttpException.getMsg());
            changeCurrentStatus(6);
            if (!mIsRefreshing) {
                updateSelectedUI(true);
            }
            noIDAlert(this, "网络异常", "请检查网络", null);
        } else {
            changeCurrentStatus(6);
        }
    }

    /**
     * Reports a sync status (1 after a send, 2 after a failed launch) for the given ids; the
     * result is only logged, and the chain does not wait for it.
     */
    private void syncDeviceStatusToServer(List<Integer> ids, int syncStatus) {
        Gson gson = null;
        String json = null;
        Map<String, Object> map = new HashMap<>();
        map.put("ids", ids);
        map.put("house_device_id", mAdapter.getCurrentDeviceInfo().getHouse_device_id());
        map.put("scene_sync_status", syncStatus);
        gson = new Gson();
        json = gson.toJson(map);
        CommonOkHttpClient.post(CommonRequest.
                createPostRequest("https://appservice.vendor.example/smartservice/mobile/housedevice/ql/scene_status_sync", json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncDeviceStatusToServer onSuccess");
            }
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "syncDeviceStatusToServer onFailure");
            }
        }, HttpStrResult.class));
    }

    @Override
    public void initService() {
        ByLog.d(TAG, "initService");
        if (getQingDelegate() == null || getQingDelegate().isReleased()) {
            mByService.initBleConfiguration(QingBleImp.class, "9f00");
        }
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onCommandResponse(String cmdName, int resultCode, String info) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmdName + ",resCode:" + resultCode
                        + ",reason:" + info);
                // Any answer cancels the pending timeout, whichever command it belongs to.
                if (baseHandler.hasMessages(handler_key.COMMAND_TIME_OUT.ordinal())) {
                    baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                }
                Message msg = new Message();
                msg.obj = info;
                if (cmdName.equals("setConditionScene")) {
                    msg.what = handler_key.SEND_CONDITION_SCENE_SUCCESS.ordinal();
                } else if (cmdName.equals("setExecuteScene")) {
                    msg.what = handler_key.SEND_EXECUTE_SCENE_SUCCESS.ordinal();
                } else if (cmdName.equals("clearConditionScene")) {
                    msg.what = handler_key.CLEAR_CONDITION_SCENE_SUCCESS.ordinal();
                } else if (cmdName.equals("deleteExecuteScene")) {
                    msg.what = handler_key.DELETE_ONE_EXECUTE_SCENE_SUCCESS.ordinal();
                } else if (cmdName.equals("readRoomNo")) {
                    msg.what = handler_key.READ_ROOM_NO_SUCCESS.ordinal();
                    // For readRoomNo the room number arrives in resultCode, so that replaces the
                    // info text.
                    msg.obj = resultCode;
                } else if (cmdName.equals("setRoomNo")) {
                    msg.what = handler_key.WRITE_ROOM_NO_SUCCESS.ordinal();
                } else if (cmdName.equals("9f02ErrorInfo")) {
                    ByLog.d(TAG, "9f02ErrorInfo mCurrentKey:" + mCurrentKey
                    );
                    // A device error report fails the device through GET_DEVICE_ERR_INFO, closing
                    // the loading dialog if one is open.
                    if (ProgressUtil.isShow()) {
                        ProgressUtil.dismissProgressDialog();
                    }
                    msg.what = handler_key.GET_DEVICE_ERR_INFO.ordinal();
                } else if (cmdName.equals("9f02CreateShareKey")) {
                    // Reposting mCurrentKey repeats the step that was running: on result 0, and on
                    // any result while the condition scene is being sent. Other results fail the
                    // device.
                    if (resultCode == 0) {
                        msg.what = mCurrentKey.ordinal();
                    } else if (mCurrentKey == handler_key.SEND_CONDITION_SCENE) {
                        msg.what = mCurrentKey.ordinal();
                    } else {
                        msg.what = handler_key.GET_DEVICE_ERR_INFO.ordinal();
                    }
                } else {
                    // Unrecognised command names fail the device.
                    msg.what = handler_key.GET_DEVICE_ERR_INFO.ordinal();
                }
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                // Status changes go through the handler like every step, so handleDeviceStatus
                // runs in order with them.
                Message msg = new Message();
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }
        });
    }


    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        // The per-device chain starts by connecting.
        baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // While a batch runs, leaving needs confirmation, since the device being written may end
        // up out of step with the server.
        if (mIsRefreshing) {
            alertTwoButtonPopup(this, "是否确定退出下发？", "正在下发的设备，可能会出现状态和服务端不一致情况。", "确定退出", "取消",
                    new ByOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quit();
                        }
                    }, null);
        } else {
            quit();
        }
    }

    private void quit() {
        ByLog.d(TAG, "quit");
        // The flag and the removal of all pending messages, including any armed timeout, stop the
        // chain before the activity finishes.
        mIsStop = true;
        baseHandler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        // BLE resources are released only when a service reference exists.
        if (mByService != null) {
            mByService.releaseBleResource();
        }
        super.onDestroy();
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        handler_key key = handler_key.values()[msg.what];
        // The flag drops every message once quit has run.
        if (mIsStop) {
            return;
        }
        if (key != handler_key.DEVICE_STATUS) {
            mCurrentKey = key;
        }
        switch (key) {
            case GET_QL_DEVICES_SCENE_STATUS: {
                getDevicesSceneStatus();
                break;
            }
            case GET_QL_DEVICES_SCENE_STATUS_SUCCESS: {
                getDeviceSceneStatusSuccess(msg.obj);
                break;
            }
            case GET_QL_DEVICES_SCENE_STATUS_FAIL: {
                getDeviceSceneStatusFail(msg.obj);
                break;
            }
            case GET_QL_DEVICE_SCENE_COMMAND_INFO: {
                getDeviceSceneCommand();
                break;
            }
            case GET_QL_DEVICE_SCENE_COMMAND_INFO_SUCCESS: {
                getDeviceSceneCommandSuccess(msg.obj);
                break;
            }
            case GET_QL_DEVICE_SCENE_COMMAND_INFO_FAIL: {
                getDeviceSceneCommandFail(msg.obj);
                break;
            }
            case INIT_SERVER: {
                startServer();
                break;
            }
            case CONNECT_DEVICE: {
                connectDevice();
                break;
            }
            case DEVICE_STATUS: {
                handleDeviceStatus((int) msg.obj);
                break;
            }
            case READ_ROOM_NO: {
                readRoomNo();
                break;
            }
            case READ_ROOM_NO_SUCCESS: {
                readRoomNoSuccess((int) msg.obj);
                break;
            }
            case WRITE_ROOM_NO: {
                writeRoomNo();
                break;
            }
            case WRITE_ROOM_NO_SUCCESS: {
                writeRoomNoSuccess();
                break;
            }
            case COMMAND_TIME_OUT: {
                handleTimeOutEvent();
                break;
            }
            case GET_DEVICE_ERR_INFO: {
                // A device error halts this device and fails it with status 2, the same as a
                // timeout.
                mSceneType = scene_type.MAX;
                changeCurrentStatus(2);
                break;
            }
            case CLEAR_CONDITION_SCENE: {
                clearConditionScene();
                break;
            }
            case CLEAR_CONDITION_SCENE_SUCCESS: {
                clearConditionSceneSuccess();
                break;
            }
            case SYNC_SCENE_CLEAR_STATUS_TO_SERVER: {
                syncClearStatusToServer();
                break;
            }
            case SYNC_SCENE_CLEAR_STATUS_TO_SERVER_SUCCESS: {
                syncClearStatusToServerSuccess();
                break;
            }
            case SYNC_SCENE_CLEAR_STATUS_TO_SERVER_FAIL: {
                syncClearStatusToServerFail(msg.obj);
                break;
            }
            case SEND_CONDITION_SCENE: {
                sendConditionScene();
                break;
            }
            case SEND_CONDITION_SCENE_SUCCESS: {
                sendConditionSceneSuccess();
                break;
            }
            case SEND_EXECUTE_SCENE: {
                sendExecuteScene();
                break;
            }
            case SEND_EXECUTE_SCENE_SUCCESS: {
                sendExecuteSceneSuccess();
                break;
            }
            case DELETE_ONE_EXECUTE_SCENE: {
                deleteOneExecuteScene();
                break;
            }
            case DELETE_ONE_EXECUTE_SCENE_SUCCESS: {
                deleteOneExecuteSceneSuccess();
                break;
            }
        }
    }
}
