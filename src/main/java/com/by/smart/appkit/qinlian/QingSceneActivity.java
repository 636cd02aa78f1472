/*
 * Shows one device's trigger-condition scenes and execute-action groups, loaded from the server,
 * and writes them to the device over Bluetooth through the QingBleImp delegate of ByService.
 * Almost every step runs as a handler_key message on baseHandler. Network callbacks, Bluetooth
 * status changes and command responses only post messages, and onHandleMessage sends each one to a
 * single method that usually posts the next step. The fields mAction, mClearType,
 * mCurrentExecutePosition and mCurrentKey carry a send's progress between these steps. A send
 * needs a bound service, a ready device and a matching room number before any scene command is
 * written, and each device command arms a timeout that its response cancels.
 */
package com.by.smart.appkit.qinlian;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQinglianPropSupportBean;
import com.by.smart.appkit.bean.QingConditionSceneListBean;
import com.by.smart.appkit.bean.QingDeviceInfoBean;
import com.by.smart.appkit.bean.QingExecuteSceneListBean;
import com.by.smart.appkit.bean.QingHouseAreaDeviceListBean;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.QingBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QingSceneActivity extends ByBleBaseActivity {
    /**
     * Milliseconds a Bluetooth command may go unanswered. After that COMMAND_TIME_OUT fires,
     * unless onCommandResponse has already removed it.
     */
    private static final int TIMEOUT = 5000;

    private static final String TAG = "QingSceneActivity";

    /**
     * Last known Bluetooth status. handleDeviceStatus writes it and the send buttons refresh it
     * from the service, and it starts as ByService.NOT_SCAN. Values 2 and SERVICE_READY let a full
     * send go straight to the device; any other value goes through connecting first.
     */
    private int mBleDeviceStatus;
    /**
     * Device model, passed to startBleScan as the scan filter together with the MAC address.
     */
    private String mFilterKey;
    /**
     * The send the user started, or NO_ACTION when idle. While it is idle, handleDeviceStatus
     * ignores status changes and the back button leaves without asking.
     */
    private UserAction mAction;
    /**
     * Kind of clear last synced to the server. syncClearAllSceneToServerSuccess and
     * getConditionSceneListSuccess read it to choose which list to reload and what step follows.
     */
    private ClearType mClearType;
    /**
     * Index into mExecuteSceneList of the group being sent or deleted. SEND_ALL_CONDITION advances
     * it after each success; SEND_LEFT moves it forward by scanning for the next group that needs
     * work.
     */
    private int mCurrentExecutePosition;
    /**
     * True when the screen was opened with intent type 1 or 3. The first execute-list load then
     * offers to send the scenes and clears the flag.
     */
    private boolean mIsFirstSend;
    /**
     * Key of the last dispatched step, not counting DEVICE_STATUS and COMMAND_TIME_OUT messages.
     * Status changes and command errors use it to tell which step was running.
     */
    private handler_key mCurrentKey;
    /**
     * Alert built by handleAlert, kept so its buttons and onDestroy can close it. It is set to
     * null once a button closes it.
     */
    private AlertDialog mDialog;
    /**
     * Value of the intentType extra, -1 when absent. finishActivities closes different earlier
     * screens for 1 and 3.
     */
    private int mIntentType;
    /**
     * Set when the firmware version row opens the OTA screen, so that onResume reloads the device
     * info once on return.
     */
    private boolean mIsBackFromVersion = false;

    @BindView(R.id.btn_send_all)
    Button mBtnSendAll;
    @BindView(R.id.btn_send_left)
    Button mBtnSendLeft;
    @BindView(R.id.ss_qing_list)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.rv_condition_scene_list)
    RecyclerView mConditionRecyclerView;
    @BindView(R.id.rv_execute_scene_list)
    RecyclerView mExecuteRecyclerView;
    @BindView(R.id.empty_scene_view)
    TextView mEmptyView;
    @BindView(R.id.rl_condition_title)
    RelativeLayout mRlConditionTitle;
    @BindView(R.id.rl_execute_title)
    RelativeLayout mRlExecuteTitle;
    @BindView(R.id.tv_device_mac)
    TextView mTvDeviceMac;
    @BindView(R.id.tv_device_ver)
    TextView mTvVersion;
    @BindView(R.id.rl_fw_version)
    RelativeLayout mRlVersion;
    @BindView(R.id.tv_full_name)
    TextView mTvFullName;

    /**
     * Adapters for the two lists. They are filled from the loaded beans and refilled after each
     * successful send, so the sync state they show follows the local beans.
     */
    private QingSceneDataAdapter mConditionAdapter;
    private QingExecuteSceneDataAdapter mExecuteAdapter;

    /**
     * First entry of the server's launch list; only this entry is shown and sent. It is null when
     * the list is empty or the last response could not be read.
     */
    private QingConditionSceneListBean.DataBean.DeviceLaunchListBean mConditionSceneData;
    /**
     * Execute groups as last returned by the server. Each group carries one device command and its
     * scene ids, and is sent, marked or deleted as a unit.
     */
    private List<QingExecuteSceneListBean.DataBean.DeviceActionListBean> mExecuteSceneList;
    /**
     * Device from the HouseDeviceBean extra. Its house_device_id keys every server request, and
     * its model and MAC address drive the Bluetooth scan.
     */
    private QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean mCurrentDataBean;

    /**
     * CLEAR_ALL and CLEAR_CONDITION make the next reload start from the condition list;
     * CLEAR_EXECUTE reloads only the execute list.
     */
    private enum ClearType {
        NO_ACTION,
        CLEAR_CONDITION,
        CLEAR_EXECUTE,
        CLEAR_ALL
    }

    /**
     * SEND_ALL_CONDITION clears the device and then writes every scene. SEND_LEFT writes only
     * scenes that are not yet synced, and first deletes the ones flagged for deletion.
     */
    private enum UserAction {
        NO_ACTION,
        SEND_ALL_CONDITION,
        SEND_LEFT
    }

    /**
     * Each constant's ordinal is used as Message.what, and onHandleMessage maps it back with
     * values(), so a what outside the enum's range would throw ArrayIndexOutOfBoundsException.
     * Reordering constants changes every ordinal, which is harmless only while all senders use
     * ordinal() as this class does.
     */
    private enum handler_key {
        CHECK_PERMISSION,
        GET_CONDITION_SCENE_LIST,
        GET_CONDITION_SCENE_LIST_SUCCESS,
        GET_CONDITION_SCENE_LIST_ERR,

        GET_EXECUTE_SCENE_LIST,
        GET_EXECUTE_SCENE_LIST_SUCCESS,
        GET_EXECUTE_SCENE_LIST_ERR,

        SYNC_SCENE_STATUS_TO_SERVER,
        SYNC_SCENE_STATUS_TO_SERVER_SUCCESS,
        SYNC_SCENE_STATUS_TO_SERVER_ERR,

        SYNC_SCENE_CLEAR_STATUS_TO_SERVER,
        SYNC_SCENE_CLEAR_STATUS_TO_SERVER_SUCCESS,
        SYNC_SCENE_CLEAR_STATUS_TO_SERVER_ERR,

        INIT_SERVER,
        DEVICE_STATUS,
        CONNECT_DEVICE,
        GET_DEVICE_ERR_INFO,

        CLEAR_ALL_SCENE,
        CLEAR_ALL_SCENE_SUCCESS,
        CLEAR_ALL_SCENE_ERR,

        SEND_CONDITION_SCENE,
        SEND_CONDITION_SCENE_SUCCESS,

        SEND_EXECUTE_SCENE,
        SEND_EXECUTE_SCENE_SUCCESS,

        CLEAR_CONDITION_SCENE,
        CLEAR_CONDITION_SCENE_SUCCESS,

        DELETE_ONE_EXECUTE_SCENE,
        DELETE_ONE_EXECUTE_SCENE_SUCCESS,

        READ_ROOM_NO,
        READ_ROOM_NO_SUCCESS,

        COMMAND_TIME_OUT,

        WRITE_ROOM_NO,
        WRITE_ROOM_NO_SUCCESS,

        GET_DEVICE_INFO,
        GET_DEVICE_INFO_SUCCESS,

        GET_PROP_VERSION_SUPPORT,
        GET_PROP_VERSION_SUPPORT_SUCCESS,
        MAX
    }

    /**
     * Asks for Bluetooth permission through the base activity. When it is granted, INIT_SERVER
     * binds or reuses the service; when it is denied, this screen closes together with the screens
     * that finishActivities targets.
     */
    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                baseHandler.sendEmptyMessage(handler_key.INIT_SERVER.ordinal());
            }

            @Override
            public void onBlePermissionDenied() {
                finishActivities();
            }
        });
    }

    /**
     * First device step of a full send: tells the device to clear every scene and arms the
     * timeout. The device's clearAllScene response comes back as CLEAR_ALL_SCENE_SUCCESS.
     */
    private void clearAllScene() {
        ByLog.d(TAG, "clearAllScene");
        getQingDelegate().clearAllScene();
        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
    }

    /**
     * Ends a full send when the device reports an error during the clear. Action and clear type
     * are reset so that the buttons can start a fresh send.
     */
    private void clearAllSceneFail() {
        ProgressUtil.dismissProgressDialog();
        mAction = UserAction.NO_ACTION;
        mClearType = ClearType.NO_ACTION;
        MyToastUtils.showCustomToast("清除场景失败！", 2, 1);
    }

    /**
     * The device is now empty. The server is told with opt_type all and an empty id array, and
     * that sync's success reloads both lists before anything is written.
     */
    private void clearAllSceneSuccess() {
        ByLog.d(TAG, "clearAllSceneSuccess");
        handleSyncClearMode("all");
    }

    /**
     * Used by SEND_LEFT when a condition scene is flagged for deletion: clears the device's
     * condition scene and arms the timeout. The response comes back as
     * CLEAR_CONDITION_SCENE_SUCCESS.
     */
    private void clearConditionScene() {
        ByLog.d(TAG, "clearConditionScene");
        getQingDelegate().clearConditionScene();
        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
    }

    /**
     * Syncs the condition clear using the scene ids of mConditionSceneData. The condition-list
     * reload that follows then decides what to send.
     */
    private void clearConditionSceneSuccess() {
        ByLog.d(TAG, "clearConditionSceneSuccess");
        handleSyncClearMode("launch");
    }

    /**
     * When the service is bound, reads the present status from the delegate, so the branch below
     * does not act on an older status message.
     */
    private void clickAllSendButton() {
        if (mByService != null && mIsServiceConn) {
            mBleDeviceStatus = getQingDelegate().getBleDeviceStatus();
        }
        ByLog.d(TAG, "clickAllSendButton mBleDeviceStatus:" + mBleDeviceStatus);

        mAction = UserAction.SEND_ALL_CONDITION;
        // A full send walks the execute groups starting at index 0.
        mCurrentExecutePosition = 0;

        // device status 2: connected, 7: ready for commands
        if (mBleDeviceStatus == 2 || mBleDeviceStatus == ByService.SERVICE_READY) {
            sendSceneByDeviceReady();
        } else {
            // With no usable service or delegate, the send goes through permission and service
            // start-up. Otherwise only a connection is needed. In both cases the scenes are sent
            // once the room number has been read.
            if (mByService == null || getQingDelegate() == null || getQingDelegate().isReleased()) {
                baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
            } else {
                handleFirstAction();
            }
        }
    }

    /**
     * Moves toward a ready device. A ready device goes straight to reading the room number.
     * Otherwise the service reconnects to a device it already holds, or scans by model and MAC,
     * and the outcome arrives later as DEVICE_STATUS messages.
     */
    private void connectDevice() {
        ByLog.d(TAG, "connectDevice");
        if (mIsServiceConn) {
            mBleDeviceStatus = mByService.getBleDeviceStatus();

            ByLog.d(TAG, "connectDevice mBleDeviceStatus:" + mBleDeviceStatus);

            if (mBleDeviceStatus == ByService.SERVICE_READY) {
                baseHandler.sendEmptyMessage(handler_key.READ_ROOM_NO.ordinal());
            } else {
                ByLog.d(TAG, "connectDevice to connectBleDevice");
                ProgressUtil.showProgressDialog(this, "连接设备中...");
                // A device object already held by the service is reconnected directly; without
                // one, a scan has to find it first.
                if (mByService.getBleDevice() != null) {
                    mByService.connectBleDevice();
                } else {
                    ByLog.d(TAG, "connectDevice from start to startBleScan");
                    mByService.startBleScan(mFilterKey, mCurrentDataBean.getMac_addr());
                }
            }
        } else {
            // Without a bound service nothing is attempted and the user only sees a toast.
            MyToastUtils.showToast("connectDevice ByService is invalid!");
            ByLog.w(TAG, "connectDevice invalid status");
        }
    }

    /**
     * Deletes on the device the execute group at mCurrentExecutePosition, identified by its
     * ql_scene_id, and arms the timeout. If the index or list causes an exception, it is printed,
     * no timeout is armed and the flow stops here.
     */
    private void deleteOneExecuteScene() {
        ByLog.d(TAG, "deleteOneExecuteScene");
        try {
            getQingDelegate().deleteOneExecuteScene(mExecuteSceneList.get(mCurrentExecutePosition).getQl_scene_id());
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Syncs the deletion using the ids of the same group, so mCurrentExecutePosition must still
     * point at it when handleSyncClearMode reads the list again.
     */
    private void deleteOneExecuteSceneSuccess() {
        ByLog.d(TAG, "deleteOneExecuteSceneSuccess");
        handleSyncClearMode("action");
    }

    /**
     * Intent type 1 also closes the add-device and QR scan screens, and type 3 closes the
     * advertise screen, so going back does not land on them. Other types close only this screen.
     */
    private void finishActivities() {
        if (mIntentType == 1) {
            if (AppManager.getAppManager().getActivity(QingAddDeviceActivity.class) != null) {
                AppManager.getAppManager().finishActivity(QingAddDeviceActivity.class);
            }
            if (AppManager.getAppManager().getActivity(ScanQrCodeActivity.class) != null) {
                AppManager.getAppManager().finishActivity(ScanQrCodeActivity.class);
            }
        } else if (mIntentType == 3) {
            if (AppManager.getAppManager().getActivity(QingAdvertiseActivity.class) != null) {
                AppManager.getAppManager().finishActivity(QingAdvertiseActivity.class);
            }
        }
        finish();
    }

    /**
     * Loads the launch list for this house and device. Both callbacks only post a message, so the
     * result is handled in onHandleMessage through baseHandler rather than inside the network
     * callback.
     */
    private void getConditionSceneList() {
        ByLog.d(TAG, "getConditionSceneList");
        // A progress dialog already opened by a send is reused, so no second one is stacked.
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "加载中...");
        }
        Map map = new HashMap();
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("house_device_id", mCurrentDataBean.getHouse_device_id());
        String jsonStr = new Gson().toJson(map);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.smarthome.example/smartservice/mobile/housedevice/ql/scene/launch", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_CONDITION_SCENE_LIST_ERR.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_CONDITION_SCENE_LIST_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, QingConditionSceneListBean.class));
    }

    /**
     * After a failed condition load the error is shown, and the execute list is still loaded 2000
     * ms later.
     */
    private void getConditionSceneListFail(Object obj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取触发条件列表失败", obj);
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_EXECUTE_SCENE_LIST.ordinal(), 2000);
    }

    /**
     * Shows the first launch entry. It then either continues a SEND_LEFT that follows a condition
     * clear, or loads the execute list.
     */
    private void getConditionSceneListSuccess(Object responseObj) {
        boolean isShownConditionTitle = false;
        // Reset first, so an empty list or an unreadable response leaves no stale condition data
        // for the send and button checks. A parse exception is printed and the rest of the method
        // still runs.
        mConditionSceneData = null;
        try {
            QingConditionSceneListBean bean = (QingConditionSceneListBean) responseObj;
            if (bean.getData().getDevice_launch_list() != null && bean.getData().getDevice_launch_list().size() > 0) {
                mConditionSceneData = bean.getData().getDevice_launch_list().get(0);
                if (mConditionSceneData.getScene_data().size() > 0) {
                    isShownConditionTitle = true;
                    mRlConditionTitle.setVisibility(View.VISIBLE);
                    mConditionAdapter.setData(mConditionSceneData.getScene_data());
                }
            }

            ByLog.d(TAG, "getConditionSceneListSuccess isShownConditionTitle:" + isShownConditionTitle);

            if (!isShownConditionTitle) {
                mRlConditionTitle.setVisibility(View.GONE);
                mConditionAdapter.setData(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ByLog.d(TAG, "getConditionSceneListSuccess mClearType:" + mClearType + ", mAction:" + mAction);

        // CLEAR_CONDITION means this reload follows a condition deletion in SEND_LEFT. The execute
        // list is not reloaded here, and the send continues with the mExecuteSceneList already in
        // memory. Example: the condition is valid, the status is 2 and one scene is still
        // unsynced, so SEND_CONDITION_SCENE writes the refreshed command.
        if (mClearType == ClearType.CLEAR_CONDITION) {
            ByLog.d(TAG, "getConditionSceneListSuccess SEND_LEFT clear_type.CLEAR_CONDITION");
            if (isValidConditionScene()) {
                if (mBleDeviceStatus == 2 || mBleDeviceStatus == ByService.SERVICE_READY) {
                    if (isConditionSceneAllExecutedSuccess()) {
                        ByLog.d(TAG, "getConditionSceneListSuccess SEND_LEFT SEND_EXECUTE_SCENE");
                        baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
                    } else {
                        ByLog.d(TAG, "getConditionSceneListSuccess SEND_LEFT SEND_CONDITION_SCENE");
                        baseHandler.sendEmptyMessage(handler_key.SEND_CONDITION_SCENE.ordinal());
                    }
                } else {
                    ByLog.d(TAG, "getConditionSceneListSuccess SEND_LEFT CONNECT_DEVICE");
                    baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
                }
            } else if (mExecuteSceneList != null && mExecuteSceneList.size() > 0) {
                if (mBleDeviceStatus == 2 || mBleDeviceStatus == ByService.SERVICE_READY) {
                    ByLog.d(TAG, "getConditionSceneListSuccess SEND_LEFT no condition, SEND_EXECUTE_SCENE");
                    baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
                } else {
                    ByLog.d(TAG, "getConditionSceneListSuccess SEND_LEFT no condition, CONNECT_DEVICE");
                    baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
                }
            } else {
                ByLog.d(TAG, "getConditionSceneListSuccess SEND_LEFT no condition, no action");
                ProgressUtil.dismissProgressDialog();
            }
        } else {
            // Every other case continues with the execute list, including the first load, a pull
            // refresh and the reload after a full clear.
            baseHandler.sendEmptyMessage(handler_key.GET_EXECUTE_SCENE_LIST.ordinal());
        }
    }

    /**
     * Fetches current device info after returning from the OTA screen. A failure only closes the
     * progress dialog.
     */
    private void getDeviceInfo() {
        ByLog.d(TAG, "getDeviceInfo");

        Map map = new HashMap();
        map.put("house_device_id", mCurrentDataBean.getHouse_device_id());
        String jsonStr = new Gson().toJson(map);

        ProgressUtil.showProgressDialog(this, "加载中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.smarthome.example/smartservice/mobile/housedevice/ql/device/info", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getDeviceInfo onFailure");
                        ProgressUtil.dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getDeviceInfo onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_DEVICE_INFO_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, QingDeviceInfoBean.class));
    }

    /**
     * Updates the shown version when the server's version differs from the one in the passed-in
     * bean. The bean keeps its old value, so later comparisons still use the original. A response
     * without data throws, and the exception is caught and printed.
     */
    private void getDeviceInfoSuccess(Object responseObj) {
        try {
            QingDeviceInfoBean deviceInfo = (QingDeviceInfoBean) responseObj;

            String latestVersion = deviceInfo.getData().getVersion();
            if (!latestVersion.equals(mCurrentDataBean.getVersion())) {
                ByLog.d(TAG, "getDeviceInfoSuccess latestVersion:" + latestVersion);
                mTvVersion.setText(latestVersion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the execute groups for this house and device, posting the result back through
     * baseHandler just as the condition list does.
     */
    private void getExecuteSceneList() {
        ByLog.d(TAG, "getExecuteSceneList");
        Map map = new HashMap();
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("house_device_id", mCurrentDataBean.getHouse_device_id());
        String jsonStr = new Gson().toJson(map);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.smarthome.example/smartservice/mobile/housedevice/ql/scene/action", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_EXECUTE_SCENE_LIST_ERR.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_EXECUTE_SCENE_LIST_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, QingExecuteSceneListBean.class));
    }

    /**
     * Shows the load error. Unlike the condition failure, nothing further is posted, so a send
     * waiting on this reload does not continue.
     */
    private void getExecuteSceneListFail(Object obj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取执行动作列表失败", obj);
    }

    /**
     * Shows the execute groups and updates the buttons, then continues the flow this reload
     * belongs to: the first-open prompt, a full send after the clear, or a SEND_LEFT after an
     * execute deletion.
     */
    private void getExecuteSceneListSuccess(Object responseObj) {
        ByLog.d(TAG, "getExecuteSceneListSuccess");
        boolean isShownExecuteTitle = false;
        try {
            QingExecuteSceneListBean bean = (QingExecuteSceneListBean) responseObj;
            // mExecuteSceneList is only replaced when the response carries a list. A response
            // without data keeps the previous groups in memory while the title and the adapter are
            // cleared.
            if (bean.getData() != null && bean.getData().getDevice_action_list() != null) {
                mExecuteSceneList = bean.getData().getDevice_action_list();
                if (mExecuteSceneList != null && mExecuteSceneList.size() > 0) {
                    isShownExecuteTitle = true;
                    ByLog.d(TAG, "getExecuteSceneListSuccess mExecuteSceneList.size():" + mExecuteSceneList.size());
                    mRlExecuteTitle.setVisibility(View.VISIBLE);
                    mExecuteAdapter.setData(mExecuteSceneList);
                }
            }
            if (!isShownExecuteTitle) {
                mRlExecuteTitle.setVisibility(View.GONE);
                mExecuteAdapter.setData(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ByLog.d(TAG, "getExecuteSceneListSuccess mIntentType:" + mIntentType
                + ",mIsFirstSend:" + mIsFirstSend
                + ",mAction:" + mAction);

        updateButtonsUI();

        // First load after the device was added: asks once whether to send, and only when there is
        // a valid condition or at least one group.
        if (mIsFirstSend) {
            ProgressUtil.dismissProgressDialog();
            mIsFirstSend = false;
            if (isValidConditionScene() || (mExecuteSceneList != null && mExecuteSceneList.size() > 0)) {
                handleAlert("fromAddActivity");
            }
        } else if (mAction == UserAction.SEND_ALL_CONDITION) {
            ByLog.d(TAG, "getExecuteSceneListSuccess, reload data after all clear, to send all scene");
            if (isValidConditionScene()) {
                if (mBleDeviceStatus == 2 || mBleDeviceStatus == ByService.SERVICE_READY) {
                    baseHandler.sendEmptyMessage(handler_key.SEND_CONDITION_SCENE.ordinal());
                } else {
                    baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
                }
            } else {
                ByLog.d(TAG, "getExecuteSceneListSuccess, no condition scene or condition scene invalid, goto execute scene");
                if (mExecuteSceneList != null && mExecuteSceneList.size() > 0) {
                    if (mBleDeviceStatus == 2 || mBleDeviceStatus == ByService.SERVICE_READY) {
                        baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
                    } else {
                        baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
                    }
                } else {
                    // Nothing to write after the clear, so the send ends with the device empty and
                    // the state idle.
                    ProgressUtil.dismissProgressDialog();
                    mAction = UserAction.NO_ACTION;
                    mClearType = ClearType.NO_ACTION;
                    ByLog.d(TAG, "getExecuteSceneListSuccess no scene!");
                }
            }
        } else if (mAction == UserAction.SEND_LEFT) {
            ByLog.d(TAG, "getExecuteSceneListSuccess SEND_LEFT");
            if (mExecuteSceneList != null && mExecuteSceneList.size() > 0) {
                if (mBleDeviceStatus == 2 || mBleDeviceStatus == ByService.SERVICE_READY) {
                    baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
                } else {
                    baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
                }
            } else {
                ProgressUtil.dismissProgressDialog();
                mAction = UserAction.NO_ACTION;
                mClearType = ClearType.NO_ACTION;
                ByLog.d(TAG, "getExecuteSceneListSuccess SEND_LEFT no execute scene!");
            }
        } else {
            // A plain load or refresh with no send running only closes the loading dialog.
            ProgressUtil.dismissProgressDialog();
        }
    }

    /**
     * Asks the server whether this device's firmware supports property control. The project id
     * comes from preferences and is 0 when unset.
     */
    private void getPropVersionSupport() {
        ByLog.d(TAG, "getPropVersionSupport");
        int projectId = spf.getInt("ProjectId", 0);

        Map map = new HashMap();
        map.put("project_id", projectId);
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("device_id", mCurrentDataBean.getHouse_device_id());
        map.put("side", "app");
        String jsonStr = new Gson().toJson(map);

        ProgressUtil.showProgressDialog(this, "加载中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.smarthome.example/optservice/qldevice/control/checkpropversion", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getPropVersionSupport onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("获取设备属性支持功能失败", reasonObj);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getPropVersionSupport onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_PROP_VERSION_SUPPORT_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, GetQinglianPropSupportBean.class));
    }

    /**
     * Opens the property screen only when prop_check_result is true. A missing data object counts
     * as unsupported and shows a toast.
     */
    private void getPropVersionSupportSuccess(Object responseObj) {
        GetQinglianPropSupportBean data = (GetQinglianPropSupportBean) responseObj;
        if (data != null && data.getData() != null && data.getData().isProp_check_result()) {
            Intent intent = new Intent(this, QingDevicePropActivity.class);
            intent.putExtra("HouseDeviceBean", mCurrentDataBean);
            startActivity(intent);
        } else {
            MyToastUtils.showToast("不支持属性控制，请升级固件！");
        }
    }

    /**
     * Returns the QingBleImp delegate of the held service, or null while mByService is null.
     */
    private QingBleImp getQingDelegate() {
        QingBleImp delegate = null;
        if (mByService != null) {
            delegate = mByService.getDelegate(QingBleImp.class);
        }
        return delegate;
    }

    /**
     * Builds the non-cancelable confirm dialog; from chooses both its texts and its confirm
     * action. fromAddActivity starts a full send through the permission check, disconnect
     * reconnects, and sendAll runs clickAllSendButton. Any other value keeps the layout's own
     * texts and does nothing on confirm.
     */
    private void handleAlert(String from) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mDialog = builder.create();
        View alertDialogView = getLayoutInflater().inflate(R.layout.alert_smart_quit, null);
        mDialog.setView(alertDialogView);
        mDialog.setCancelable(false);
        LinearLayout llNo = (LinearLayout) alertDialogView.findViewById(R.id.llNo);
        LinearLayout llSure = (LinearLayout) alertDialogView.findViewById(R.id.llSure);

        TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tv_alert_title);
        TextView tvPrompt = (TextView) alertDialogView.findViewById(R.id.tv_prompt);
        TextView tvYes = (TextView) alertDialogView.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) alertDialogView.findViewById(R.id.tv_no);

        if (from.equals("fromAddActivity")) {
            tvTitle.setText("下发联动");
            tvPrompt.setText("设备添加成功， 是否下发联动？");
            tvYes.setText("下发");
            tvNo.setText("稍后");
        } else if (from.equals("disconnect")) {
            tvTitle.setText("设备重连");
            tvPrompt.setText("设备连接失败， 是否重新连接？");
        } else if (from.equals("sendAll")) {
            tvTitle.setText("全部下发");
            tvPrompt.setText("执行「全部清除」后重新下发，是否继续？");
        }

        // Cancel returns the send state to idle, so later status changes are ignored by
        // handleDeviceStatus and the execute index restarts at 0.
        llNo.setOnClickListener(view -> {
            if (mDialog != null) {
                mDialog.cancel();
                mDialog = null;
            }
            mAction = UserAction.NO_ACTION;
            mClearType = ClearType.NO_ACTION;
            mCurrentExecutePosition = 0;
        });

        llSure.setOnClickListener(view -> {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            // After the add-device prompt, the full send always starts with the permission check,
            // which then binds or reuses the service and connects.
            if (from.equals("fromAddActivity")) {
                mAction = UserAction.SEND_ALL_CONDITION;
                mCurrentExecutePosition = 0;
                baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
            } else if (from.equals("disconnect")) {
                ProgressUtil.showProgressDialog(this, "设备连接中...");
                connectDevice();
            } else if (from.equals("sendAll")) {
                clickAllSendButton();
            }
        });
        mDialog.show();
    }

    /**
     * Stores every status but reacts only while a send is running. NOT_FOUND_DEVICE offers a
     * rescan, the two not-found statuses for the service and characteristic show an alert, status
     * 0 is handled according to mCurrentKey, and SERVICE_READY continues by reading the room
     * number. Status 2 and CONNECT_FAILED are only logged.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        mBleDeviceStatus = deviceStatus;

        if (mAction == UserAction.NO_ACTION) return;

        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            if (ProgressUtil.isShow()) ProgressUtil.dismissProgressDialog();
            showWarningAlert(-2, "未扫描到设备", "请确保设备在蓝牙连接范围内，是否重新扫描？");
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus 设备已连接");
        } else if (deviceStatus == ByService.CONNECT_FAILED) {
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常" + ", mCurrentKey:" + mCurrentKey);
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
            noIDAlert(this, "设备异常，请检查设备后重试！");
        } else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
            noIDAlert(this, "设备异常，请检查设备后重试！");
        } else if (deviceStatus == 0) {
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接" + ", mCurrentKey:" + mCurrentKey);
            // A drop during CONNECT_DEVICE offers a reconnect. At any other step every queued
            // message, including the pending timeout, is removed and the send is abandoned, with
            // an alert unless a device error was just shown through GET_DEVICE_ERR_INFO.
            if (mCurrentKey == handler_key.CONNECT_DEVICE) {
                if (ProgressUtil.isShow()) ProgressUtil.dismissProgressDialog();
                handleAlert("disconnect");
            } else {
                baseHandler.removeCallbacksAndMessages(null);
                mAction = UserAction.NO_ACTION;
                mClearType = ClearType.NO_ACTION;
                if (mCurrentKey != handler_key.GET_DEVICE_ERR_INFO) {
                    noIDAlert(this, "设备异常断开，请检查设备状态！");
                }
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了 mAction:" + mAction);
            // Ready is where a connection started by CONNECT_DEVICE rejoins the send. The room
            // number check then decides whether scenes are sent directly or only after writing it.
            baseHandler.sendEmptyMessage(handler_key.READ_ROOM_NO.ordinal());
        }
    }

    /**
     * Records the clear type and syncs the clear to the server. all sends no ids, launch sends the
     * condition entry's ids, and any other value sends the ids of the execute group at
     * mCurrentExecutePosition. The type set here tells syncClearAllSceneToServerSuccess which list
     * to reload.
     */
    private void handleSyncClearMode(String cmdType) {
        if (cmdType.equals("all")) {
            Integer[] ids = new Integer[0];
            mClearType = ClearType.CLEAR_ALL;
            syncClearStatusToServer(cmdType, ids);
        } else if (cmdType.equals("launch")) {
            List<Integer> ids = mConditionSceneData.getIds();
            Integer[] integers = new Integer[ids.size()];
            integers = ids.toArray(integers);
            mClearType = ClearType.CLEAR_CONDITION;
            syncClearStatusToServer(cmdType, integers);
        } else {
            List<Integer> ids = mExecuteSceneList.get(mCurrentExecutePosition).getIds();
            Integer[] integers = new Integer[ids.size()];
            integers = ids.toArray(integers);
            mClearType = ClearType.CLEAR_EXECUTE;
            syncClearStatusToServer(cmdType, integers);
        }
    }

    /**
     * Runs when a device command got no response within TIMEOUT. The send is abandoned, its state
     * reset, and the user is asked to check the device.
     */
    private void handleTimeOutEvent() {
        ByLog.w(TAG, "handleTimeOutEvent");
        ProgressUtil.dismissProgressDialog();
        mAction = UserAction.NO_ACTION;
        mClearType = ClearType.NO_ACTION;
        noIDAlert(this, "设备无响应，请检查设备", "确定", null);
    }

    /**
     * Sets up both lists and reads the device bean and intent type from the extras; getExtras()
     * must not be null here. When the bean is missing, the method returns before the intent type
     * and send state are set.
     */
    private void initData() {
        mConditionRecyclerView.setHasFixedSize(true);
        mConditionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mConditionAdapter = new QingSceneDataAdapter();
        mConditionRecyclerView.setAdapter(mConditionAdapter);

        mExecuteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mExecuteAdapter = new QingExecuteSceneDataAdapter();
        mExecuteRecyclerView.setAdapter(mExecuteAdapter);

        mCurrentDataBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        if (mCurrentDataBean == null) return;
        int intentType = getIntent().getIntExtra("intentType", -1);
        mIntentType = intentType;
        // Types 1 and 3 are also the ones for which finishActivities closes earlier screens; here
        // they turn on the first-send prompt.
        if (intentType == 1 || intentType == 3) {
            mIsFirstSend = true;
        } else {
            mIsFirstSend = false;
        }
        mBleDeviceStatus = ByService.NOT_SCAN;
        mFilterKey = mCurrentDataBean.getModel();

        mCurrentKey = handler_key.GET_CONDITION_SCENE_LIST;
        mAction = UserAction.NO_ACTION;
        mClearType = ClearType.NO_ACTION;
        mCurrentExecutePosition = 0;
    }

    /**
     * Wires the version row, pull-to-refresh and the two send buttons. Each one first resets or
     * sets the send state, then starts its flow.
     */
    private void initEvent() {

        mRlVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening OTA drops any send and resets the stored status to NOT_SCAN, so a send
                // started later does not act on the status from before.
                mIsBackFromVersion = true;
                mAction = UserAction.NO_ACTION;
                mClearType = ClearType.NO_ACTION;
                mBleDeviceStatus = ByService.NOT_SCAN;
                Intent intent = new Intent(QingSceneActivity.this, QingOtaActivity.class);
                intent.putExtra("HouseDeviceBean", mCurrentDataBean);
                startActivity(intent);
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                // A refresh discards the current send state and reloads both lists. The refresh
                // indicator is closed after 1000 ms, whether or not the load has finished.
                mAction = UserAction.NO_ACTION;
                mClearType = ClearType.NO_ACTION;
                mCurrentExecutePosition = 0;
                baseHandler.sendEmptyMessage(handler_key.GET_CONDITION_SCENE_LIST.ordinal());
                mRefreshLayout.finishRefresh(1000);

                mRefreshLayout.setNoMoreData(true);
            }
        });

        mBtnSendAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one condition scene or one execute group. If every scene has sync
                // status 0 and none is flagged, the send starts at once; otherwise the user first
                // confirms that everything will be cleared and sent again.
                if ((mConditionSceneData != null && mConditionSceneData.getScene_data() != null && mConditionSceneData.getScene_data().size() != 0) || (mExecuteSceneList != null && mExecuteSceneList.size() != 0)) {
                    if (isAllNotExecuted()) {
                        clickAllSendButton();
                    } else {
                        handleAlert("sendAll");
                    }
                } else {
                    noIDAlert(QingSceneActivity.this, "请编辑场景后，再操作！");
                }
            }
        });

        mBtnSendLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same content check as send-all. Here only SERVICE_READY skips the connection
                // step, so status 2 still goes through handleFirstAction or the permission check.
                if ((mConditionSceneData != null && mConditionSceneData.getScene_data() != null && mConditionSceneData.getScene_data().size() != 0) || (mExecuteSceneList != null && mExecuteSceneList.size() != 0)) {
                    mAction = UserAction.SEND_LEFT;
                    mCurrentExecutePosition = 0;
                    if (mByService != null && mIsServiceConn) {
                        mBleDeviceStatus = getQingDelegate().getBleDeviceStatus();
                    }
                    ByLog.d(TAG, "mBtnSendLeft onClick mBleDeviceStatus:" + mBleDeviceStatus);
                    if (mBleDeviceStatus == ByService.SERVICE_READY) {
                        sendSceneByDeviceReady();
                    } else {
                        if (mByService == null || getQingDelegate() == null || getQingDelegate().isReleased()) {
                            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
                        } else {
                            handleFirstAction();
                        }
                    }
                } else {
                    noIDAlert(QingSceneActivity.this, "请编辑场景后，再操作！");
                }
            }
        });
    }

    /**
     * Fills the header from the passed-in bean. It runs after initData, which sets
     * mCurrentDataBean.
     */
    private void initView() {
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setNoMoreData(false);

        mRefreshLayout.setEnableNestedScroll(true);

        mTvDeviceMac.setText(mCurrentDataBean.getMac_addr());
        mTvVersion.setText(mCurrentDataBean.getVersion());
        mTvFullName.setText(mCurrentDataBean.getFull_name());
    }

    /**
     * True when nothing has been touched yet: every condition and execute scene has sync status 0
     * and no delete flag. Example: statuses 0, 0, 0 give true, and a single 1 gives false, so
     * send-all asks first. Empty lists give true.
     */
    private boolean isAllNotExecuted() {
        boolean isAllOriginal = true;

        if (mConditionSceneData != null && mConditionSceneData.getScene_data() != null && mConditionSceneData.getScene_data().size() > 0) {
            for (QingConditionSceneListBean.DataBean.DeviceLaunchListBean.SceneDataBean sceneDataBean : mConditionSceneData.getScene_data()) {
                if ((sceneDataBean.getScene_sync_status() != 0) || (sceneDataBean.getDelete_flag() == 1)) {
                    isAllOriginal = false;
                    break;
                }
            }
        }
        if (isAllOriginal && mExecuteSceneList != null && mExecuteSceneList.size() > 0) {
            for (QingExecuteSceneListBean.DataBean.DeviceActionListBean deviceActionListBean : mExecuteSceneList) {
                for (QingExecuteSceneListBean.DataBean.DeviceActionListBean.SceneDataBean sceneDataBean : deviceActionListBean.getScene_data()) {
                    if ((sceneDataBean.getScene_sync_status() != 0) || (sceneDataBean.getDelete_flag() == 1)) {
                        isAllOriginal = false;
                        break;
                    }
                }
                if (!isAllOriginal) break;
            }
        }

        ByLog.d(TAG, "isAllNotExecuted isAllOriginal:" + isAllOriginal);
        return isAllOriginal;
    }

    /**
     * True only when every scene has sync status 1 and none is flagged for deletion;
     * updateButtonsUI then disables send-left. Example: one execute scene at status 0 makes it
     * false and keeps send-left enabled.
     */
    private boolean isAllScenesSuccessful() {
        boolean isAllSuccessful = true;

        if (mConditionSceneData != null) {
            for (QingConditionSceneListBean.DataBean.DeviceLaunchListBean.SceneDataBean sceneDataBean : mConditionSceneData.getScene_data()) {
                if ((sceneDataBean.getScene_sync_status() != 1) || (sceneDataBean.getDelete_flag() == 1)) {
                    isAllSuccessful = false;
                    break;
                }
            }
        }
        if (isAllSuccessful && mExecuteSceneList != null) {
            for (QingExecuteSceneListBean.DataBean.DeviceActionListBean deviceActionListBean : mExecuteSceneList) {
                for (QingExecuteSceneListBean.DataBean.DeviceActionListBean.SceneDataBean sceneDataBean : deviceActionListBean.getScene_data()) {
                    if ((sceneDataBean.getScene_sync_status() != 1) || (sceneDataBean.getDelete_flag() == 1)) {
                        isAllSuccessful = false;
                        break;
                    }
                }
            }
        }

        ByLog.d(TAG, "isAllScenesSuccessful isAllSuccessful:" + isAllSuccessful);
        return isAllSuccessful;
    }

    /**
     * Looks only at the condition scenes. It is false when any of them is unsynced or flagged, and
     * true when all are synced or there are none. SEND_LEFT uses it to skip straight to the
     * execute groups.
     */
    private boolean isConditionSceneAllExecutedSuccess() {
        boolean isConditionSceneAllExecuted = true;

        if (mConditionSceneData != null && mConditionSceneData.getScene_data() != null && mConditionSceneData.getScene_data().size() > 0) {
            for (QingConditionSceneListBean.DataBean.DeviceLaunchListBean.SceneDataBean sceneDataBean : mConditionSceneData.getScene_data()) {
                if ((sceneDataBean.getScene_sync_status() != 1) || (sceneDataBean.getDelete_flag() == 1)) {
                    isConditionSceneAllExecuted = false;
                    break;
                }
            }
        }
        ByLog.d(TAG, "isConditionSceneAllExecutedSuccess isConditionSceneAllExecuted:" + isConditionSceneAllExecuted);
        return isConditionSceneAllExecuted;
    }

    /**
     * A condition entry counts only when its device command is non-empty and it has at least one
     * scene. An entry without a command is not offered for sending.
     */
    private boolean isValidConditionScene() {
        boolean isValid = true;

        if (mConditionSceneData == null || mConditionSceneData.getDevice_command() == null || TextUtils.isEmpty(mConditionSceneData.getDevice_command()) || mConditionSceneData.getScene_data() == null || mConditionSceneData.getScene_data().size() == 0) {
            isValid = false;
        }

        ByLog.d(TAG, "isValidConditionScene isValid:" + isValid);
        return isValid;
    }

    /**
     * Reads the room number stored on the device and arms the timeout. The number arrives as the
     * response's responseCode in READ_ROOM_NO_SUCCESS.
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
     * Compares the device's room number with the current house id. Example: device 12 and house 12
     * start the send; device 0 and house 12 write 12 first, and writeRoomNoSuccess then turns the
     * send into a full one.
     */
    private void readRoomNoSuccess(int responseObj) {
        ByLog.d(TAG, "readRoomNoSuccess roomNo:" + responseObj);
        int houseId = BYSmartDeploy.gHouseId;
        ByLog.d(TAG, "readRoomNoSuccess houseId:" + houseId);

        if (responseObj == houseId) {
            sendSceneByDeviceReady();
        } else {
            baseHandler.sendEmptyMessage(handler_key.WRITE_ROOM_NO.ordinal());
        }
    }

    /**
     * Writes the condition command. Without condition data, a running send moves on to the execute
     * groups. In SEND_LEFT, a scene flagged for deletion first clears the device's condition, and
     * the reload after that clear returns here through getConditionSceneListSuccess.
     */
    private void sendConditionScene() {
        if (mConditionSceneData == null || mConditionSceneData.getDevice_command() == null) {
            ByLog.w(TAG, "sendConditionScene not found condition scene");
            if (mAction != UserAction.NO_ACTION) {
                baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
            }
            return;
        }

        if (mAction == UserAction.SEND_LEFT) {
            boolean hasDelete = false;
            for (QingConditionSceneListBean.DataBean.DeviceLaunchListBean.SceneDataBean sceneDataBean : mConditionSceneData.getScene_data()) {
                if (sceneDataBean.getDelete_flag() == 1) {
                    hasDelete = true;
                    break;
                }
            }
            if (hasDelete) {
                ByLog.w(TAG, "sendConditionScene delete first");
                baseHandler.sendEmptyMessage(handler_key.CLEAR_CONDITION_SCENE.ordinal());
                return;
            }
        }

        // The hex command must be non-empty and start with 04. If either check fails, a toast is
        // shown, nothing is sent and no timeout is armed.
        String conditionSceneHexStr = mConditionSceneData.getDevice_command();
        if (conditionSceneHexStr == null || TextUtils.isEmpty(conditionSceneHexStr)) {
            MyToastUtils.showCustomToast("触发条件命令为空，请检查！", 3, 1);
            return;
        }

        if (!conditionSceneHexStr.startsWith("04")) {
            MyToastUtils.showCustomToast("触发条件命令格式错误，请检查！", 3, 1);
            return;
        }

        ByLog.d(TAG, "sendConditionScene conditionSceneHexStr:" + conditionSceneHexStr);

        try {
            getQingDelegate().setConditionScene(conditionSceneHexStr);
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every condition scene synced, both locally and on the server, then moves on to the
     * execute groups; if there are none, the send ends with a success toast. The server sync is
     * not awaited.
     */
    private void sendConditionSceneSuccess() {
        ByLog.d(TAG, "sendConditionSceneSuccess");

        for (int i = 0; i < mConditionSceneData.getScene_data().size(); i++) {
            QingConditionSceneListBean.DataBean.DeviceLaunchListBean.SceneDataBean sceneDataBean = mConditionSceneData.getScene_data().get(i);
            sceneDataBean.setScene_sync_status(1);
            mConditionSceneData.getScene_data().set(i, sceneDataBean);
        }
        mConditionAdapter.setData(mConditionSceneData.getScene_data());
        syncDeviceStatusToServer(mConditionSceneData.getIds(), 1);

        if (mExecuteSceneList != null && mExecuteSceneList.size() > 0) {
            baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
        } else {
            ByLog.d(TAG, "sendConditionSceneSuccess only condition scene");
            mBtnSendLeft.setClickable(false);
            mBtnSendLeft.setBackgroundResource(R.drawable.btn_disable);
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showSuccessToast("场景全部下发完成！");
            mAction = UserAction.NO_ACTION;
            mClearType = ClearType.NO_ACTION;
        }
    }

    /**
     * Writes one execute group. SEND_LEFT first looks from mCurrentExecutePosition for a group
     * with a scene flagged for deletion and deletes it. Otherwise it moves to the first group from
     * there that has an unsynced scene, or finishes when none is left. SEND_ALL_CONDITION writes
     * the group at mCurrentExecutePosition without these scans.
     */
    private void sendExecuteScene() {
        if (mExecuteSceneList == null || mExecuteSceneList.size() == 0) {
            ByLog.w(TAG, "sendExecuteScene not found execute scene");
            if (ProgressUtil.isShow()) ProgressUtil.dismissProgressDialog();
            MyToastUtils.showToast("未发现执行动作");
            return;
        }
        String commandHexStr = "";
        if (mAction == UserAction.SEND_LEFT) {
            ByLog.d(TAG, "sendExecuteScene user_action.SEND_LEFT start mCurrentExecutePosition:" + mCurrentExecutePosition);
            boolean hasDelete = false;
            // Example: groups 0 to 2, group 1 flagged, position 0. The position becomes 1 and
            // DELETE_ONE_EXECUTE_SCENE runs; after the reload the scan starts again at 1.
            for (int i = mCurrentExecutePosition; i < mExecuteSceneList.size(); i++) {
                for (QingExecuteSceneListBean.DataBean.DeviceActionListBean.SceneDataBean
                        sceneDataBean : mExecuteSceneList.get(i).getScene_data()) {
                    if (sceneDataBean.getDelete_flag() == 1) {
                        hasDelete = true;
                        mCurrentExecutePosition = i;
                        break;
                    }
                }
                if (hasDelete) break;
            }
            if (hasDelete) {
                ByLog.e(TAG, "sendExecuteScene user_action.SEND_LEFT to delete mCurrentExecutePosition:"
                        + mCurrentExecutePosition);
                baseHandler.sendEmptyMessage(handler_key.DELETE_ONE_EXECUTE_SCENE.ordinal());
                return;
            } else {
                boolean hasExecute = false;
                // Example: groups 0 and 2 synced, group 1 not, position 0. The position becomes 1
                // and its command is sent; after that success, the scan from 1 finds nothing left
                // and the send ends.
                for (int i = mCurrentExecutePosition; i < mExecuteSceneList.size(); i++) {
                    for (QingExecuteSceneListBean.DataBean.DeviceActionListBean.SceneDataBean
                            sceneDataBean : mExecuteSceneList.get(i).getScene_data()) {
                        if (sceneDataBean.getScene_sync_status() != 1) {
                            hasExecute = true;
                            mCurrentExecutePosition = i;
                            break;
                        }
                    }
                    if (hasExecute) break;
                }
                ByLog.e(TAG, "sendExecuteScene user_action.SEND_LEFT to execute mCurrentExecutePosition:"
                        + mCurrentExecutePosition);
                if (hasExecute) {
                    commandHexStr = mExecuteSceneList.get(mCurrentExecutePosition).getDevice_command();
                } else {
                    ByLog.e(TAG, "sendExecuteScene user_action.SEND_LEFT finish");
                    mAction = UserAction.NO_ACTION;
                    mClearType = ClearType.NO_ACTION;
                    updateButtonsUI();
                    ProgressUtil.dismissProgressDialog();
                    return;
                }
            }
        } else {
            ByLog.d(TAG, "sendExecuteScene user_action.SEND_ALL");

            // An index past the end only logs; the send is not finished and no timeout is armed.
            if (mCurrentExecutePosition < mExecuteSceneList.size()) {
                commandHexStr = mExecuteSceneList.get(mCurrentExecutePosition).getDevice_command();

                ByLog.i(TAG, "sendExecuteScene commandHexStr:" + commandHexStr
                        + ", mCurrentExecutePosition:" + mCurrentExecutePosition);

                if (TextUtils.isEmpty(commandHexStr)) {
                    MyToastUtils.showCustomToast("执行动作命令为空，请检查！", 3, 1);
                    ProgressUtil.dismissProgressDialog();
                    return;
                }

                // Execute commands must start with 06. Any other prefix ends the whole send with a
                // toast.
                if (!commandHexStr.startsWith("06")) {
                    MyToastUtils.showCustomToast("执行动作命令格式错误，请检查！", 3, 1);
                    ProgressUtil.dismissProgressDialog();
                    mAction = UserAction.NO_ACTION;
                    mClearType = ClearType.NO_ACTION;
                    return;
                }

                getQingDelegate().setExecuteScene(commandHexStr);
                baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
            } else {
                ByLog.d(TAG, "sendExecuteScene invalid mCurrentExecutePosition:" + mCurrentExecutePosition);
            }

            return;
        }

        ByLog.i(TAG, "sendExecuteScene commandHexStr:" + commandHexStr + ", mCurrentExecutePosition:" + mCurrentExecutePosition);

        if (TextUtils.isEmpty(commandHexStr)) {
            MyToastUtils.showCustomToast("执行动作命令为空，请检查！", 3, 1);
            return;
        }

        // a wrong prefix is reported, the send ends and the command is not sent
        if (!commandHexStr.startsWith("06")) {
            MyToastUtils.showCustomToast("执行动作命令格式错误，请检查！", 3, 1);
            ProgressUtil.dismissProgressDialog();
            mAction = UserAction.NO_ACTION;
            mClearType = ClearType.NO_ACTION;
            return;
        }

        getQingDelegate().setExecuteScene(commandHexStr);
        baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
    }

    /**
     * Marks the current group synced, locally and on the server, then either ends the send at the
     * last index or posts the next SEND_EXECUTE_SCENE. Only SEND_ALL_CONDITION advances the index;
     * for SEND_LEFT, the scan in sendExecuteScene skips the group that is now synced. Example with
     * three groups in a full send: indexes 0 and 1 advance, and index 2 equals size - 1 and
     * finishes.
     */
    private void sendExecuteSceneSuccess() {
        ByLog.d(TAG, "sendExecuteSceneSuccess mCurrentExecutePosition:" + mCurrentExecutePosition);
        try {
            if (mCurrentExecutePosition < mExecuteSceneList.size()) {
                int size = mExecuteSceneList.get(mCurrentExecutePosition).getScene_data().size();
                for (int i = 0; i < size; i++) {
                    mExecuteSceneList.get(mCurrentExecutePosition).getScene_data().get(i).setScene_sync_status(1);
                }
                mExecuteAdapter.setData(mExecuteSceneList);

                syncDeviceStatusToServer(mExecuteSceneList.get(mCurrentExecutePosition).getIds(), 1);

                if (mCurrentExecutePosition == mExecuteSceneList.size() - 1) {
                    ProgressUtil.dismissProgressDialog();
                    mAction = UserAction.NO_ACTION;
                    mClearType = ClearType.NO_ACTION;
                    updateButtonsUI();
                    MyToastUtils.showToast("场景全部下发完成");
                } else {
                    if (mAction == UserAction.SEND_ALL_CONDITION) {
                        mCurrentExecutePosition++;
                    }
                    baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
                }
            } else {
                ProgressUtil.dismissProgressDialog();
                mAction = UserAction.NO_ACTION;
                mClearType = ClearType.NO_ACTION;
                ByLog.w(TAG, "sendExecuteSceneSuccess invalid index");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point once the device is ready and the room number matches. A full send starts by
     * clearing the device. SEND_LEFT starts with the condition, unless the condition is invalid or
     * already fully synced, in which case it goes straight to the execute groups.
     */
    private void sendSceneByDeviceReady() {
        ByLog.d(TAG, "sendSceneByDeviceReady mAction:" + mAction);
        ProgressUtil.showProgressDialog(this, "场景下发中...");
        if (mAction == UserAction.SEND_ALL_CONDITION) {
            ByLog.d(TAG, "sendSceneByDeviceReady, clear all scene");
            baseHandler.sendEmptyMessage(handler_key.CLEAR_ALL_SCENE.ordinal());
        } else if (mAction == UserAction.SEND_LEFT) {
            if (isValidConditionScene()) {
                if (isConditionSceneAllExecutedSuccess()) {
                    baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
                } else {
                    baseHandler.sendEmptyMessage(handler_key.SEND_CONDITION_SCENE.ordinal());
                }
            } else {
                baseHandler.sendEmptyMessage(handler_key.SEND_EXECUTE_SCENE.ordinal());
            }
        }
    }

    /**
     * Binds ByService through conn when there is no connection yet. With a connection it
     * configures the service again and goes straight to connecting.
     */
    private void startServer() {
        if (!mIsServiceConn) {
            Intent intent = new Intent(this, ByService.class);
            bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } else {
            initService();
            handleFirstAction();
        }
    }

    /**
     * The clear sync to the server failed after the device had already been cleared. The error is
     * shown and the send ends.
     */
    private void syncClearAllSceneToServerFail(Object reasonObj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("同步清除状态失败", reasonObj);
        mAction = UserAction.NO_ACTION;
        mClearType = ClearType.NO_ACTION;
    }

    /**
     * Reloads after a clear. A full or condition clear reloads from the condition list, which
     * continues to the execute list except after a condition clear; an execute deletion reloads
     * only the execute list.
     */
    private void syncClearAllSceneToServerSuccess() {
        ByLog.d(TAG, "syncClearAllSceneToServerSuccess");
        if (mClearType == ClearType.CLEAR_ALL || mClearType == ClearType.CLEAR_CONDITION) {
            baseHandler.sendEmptyMessage(handler_key.GET_CONDITION_SCENE_LIST.ordinal());
        } else {
            baseHandler.sendEmptyMessage(handler_key.GET_EXECUTE_SCENE_LIST.ordinal());
        }
    }

    /**
     * Posts the clear type and ids to the server. Gson serialises ids as a JSON array, which is
     * empty for opt_type all.
     */
    private void syncClearStatusToServer(String cmdType, Integer[] ids) {
        ByLog.d(TAG, "syncClearStatusToServer cmdType:" + cmdType);

        Map map = new HashMap();
        map.put("house_device_id", mCurrentDataBean.getHouse_device_id());
        map.put("opt_type", cmdType);
        map.put("ids", ids);
        String jsonStr = new Gson().toJson(map);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.smarthome.example/smartservice/mobile/housedevice/ql/scene/clear/all", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "syncClearStatusToServer onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.SYNC_SCENE_CLEAR_STATUS_TO_SERVER_ERR.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "syncClearStatusToServer onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.SYNC_SCENE_CLEAR_STATUS_TO_SERVER_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Reports the sync status of the given scene ids. Both outcomes are only logged, and the send
     * does not wait for the answer.
     */
    private void syncDeviceStatusToServer(List<Integer> ids, int status) {
        Map map = new HashMap();
        map.put("ids", ids);
        map.put("house_device_id", mCurrentDataBean.getHouse_device_id());
        map.put("scene_sync_status", status);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.smarthome.example/smartservice/mobile/housedevice/ql/scene_status_sync", new Gson().toJson(map)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "syncDeviceStatusToServer onFailure");
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "syncDeviceStatusToServer onSuccess");
                    }
                }, HttpStrResult.class));
    }

    /**
     * With no valid condition and no execute groups, both buttons are disabled and the empty view
     * is shown. Otherwise send-left is enabled only while some scene is unsynced or flagged;
     * send-all is left as it is.
     */
    private void updateButtonsUI() {
        ByLog.d(TAG, "updateButtonsUI");

        if (!isValidConditionScene() && (mExecuteSceneList == null || mExecuteSceneList.size() == 0)) {
            mBtnSendAll.setClickable(false);
            mBtnSendAll.setBackgroundResource(R.drawable.btn_disable);
            mBtnSendLeft.setClickable(false);
            mBtnSendLeft.setBackgroundResource(R.drawable.btn_disable);
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        mEmptyView.setVisibility(View.GONE);
        if (isAllScenesSuccessful()) {
            mBtnSendLeft.setClickable(false);
            mBtnSendLeft.setBackgroundResource(R.drawable.btn_disable);
        } else {
            mBtnSendLeft.setClickable(true);
            mBtnSendLeft.setBackgroundResource(R.drawable.btn_blue_selector);
        }
    }

    /**
     * Writes the current house id as the device's room number and arms the timeout.
     */
    private void writeRoomNo() {
        ByLog.d(TAG, "writeRoomNo");

        try {
            getQingDelegate().writeRoomNo(BYSmartDeploy.gHouseId);
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a room number write, the send becomes a full send even if SEND_LEFT was chosen, so the
     * device is cleared and every scene is written.
     */
    private void writeRoomNoSuccess() {
        ByLog.d(TAG, "writeRoomNoSuccess");

        mAction = UserAction.SEND_ALL_CONDITION;
        sendSceneByDeviceReady();
    }

    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "连接设备中...");
            baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
        } else {
            ProgressUtil.updateTipText("连接设备中...");
            baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
        }
    }

    @Override
    public void initService() {
        ByLog.d(TAG, "initService");
        if (getQingDelegate() == null || getQingDelegate().isReleased()) {
            mByService.initBleConfiguration(QingBleImp.class, "9f00");
        }
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                Message msg = new Message();
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onCommandResponse(String cmdType, int responseCode, String data) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmdType + ",resCode:" + responseCode + ",reason:" + data);
                // Any response cancels the pending timeout of the outstanding command.
                if (baseHandler.hasMessages(handler_key.COMMAND_TIME_OUT.ordinal())) {
                    baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                }

                Message msg = new Message();
                msg.obj = data;
                // Maps the response's command type to its SUCCESS key, with data in msg.obj. The
                // exception is readRoomNo, whose responseCode is the room number.
                if (cmdType.equals("clearAllScene")) {
                    msg.what = handler_key.CLEAR_ALL_SCENE_SUCCESS.ordinal();
                } else if (cmdType.equals("setConditionScene")) {
                    msg.what = handler_key.SEND_CONDITION_SCENE_SUCCESS.ordinal();
                } else if (cmdType.equals("setExecuteScene")) {
                    msg.what = handler_key.SEND_EXECUTE_SCENE_SUCCESS.ordinal();
                } else if (cmdType.equals("clearConditionScene")) {
                    msg.what = handler_key.CLEAR_CONDITION_SCENE_SUCCESS.ordinal();
                } else if (cmdType.equals("deleteExecuteScene")) {
                    msg.what = handler_key.DELETE_ONE_EXECUTE_SCENE_SUCCESS.ordinal();
                } else if (cmdType.equals("readRoomNo")) {
                    msg.what = handler_key.READ_ROOM_NO_SUCCESS.ordinal();
                    msg.obj = responseCode;
                } else if (cmdType.equals("setRoomNo")) {
                    msg.what = handler_key.WRITE_ROOM_NO_SUCCESS.ordinal();
                } else if (cmdType.equals("9f02ErrorInfo")) {
                    ByLog.d(TAG, "9f02ErrorInfo mCurrentKey:" + mCurrentKey);
                    if (ProgressUtil.isShow()) {
                        ProgressUtil.dismissProgressDialog();
                    }

                    // An error during the full clear ends the send through CLEAR_ALL_SCENE_ERR. An
                    // error at any other step shows data in an alert.
                    if (mCurrentKey == handler_key.CLEAR_ALL_SCENE) {
                        msg.what = handler_key.CLEAR_ALL_SCENE_ERR.ordinal();
                    } else {
                        msg.what = handler_key.GET_DEVICE_ERR_INFO.ordinal();
                    }
                } else if (cmdType.equals("9f02CreateShareKey")) {
                    // Response code 0 posts mCurrentKey again, so the interrupted step runs once
                    // more. A non-zero code does the same only for SEND_CONDITION_SCENE, ends a
                    // full clear, and otherwise shows a device error.
                    if (responseCode == 0) {
                        msg.what = mCurrentKey.ordinal();
                    } else if (mCurrentKey == handler_key.CLEAR_ALL_SCENE) {
                        msg.what = handler_key.CLEAR_ALL_SCENE_ERR.ordinal();
                    } else if (mCurrentKey == handler_key.SEND_CONDITION_SCENE) {
                        msg.what = mCurrentKey.ordinal();
                    } else {
                        msg.what = handler_key.GET_DEVICE_ERR_INFO.ordinal();
                    }
                } else {
                    msg.what = handler_key.GET_DEVICE_ERR_INFO.ordinal();
                }

                baseHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onBackPrevious() {
        if (mAction != UserAction.NO_ACTION) {
            quitMaterialAlert(this, "终止场景下发", "正在下发场景中，容易出现设备场景和服务器场景不一致，是否终止？");
        } else {
            finishActivities();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_scene);
        ButterKnife.bind(this);

        initData();
        setActionBar(true, true, mCurrentDataBean.getDevice_name());
        initView();
        initEvent();
        baseHandler.sendEmptyMessage(handler_key.GET_CONDITION_SCENE_LIST.ordinal());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qinglian_prop, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ByLog.d(TAG, "onDestroy");

        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (ProgressUtil.isShow()) ProgressUtil.dismissProgressDialog();

        if (mByService != null) {
            mByService.releaseBleResource();
        }

        if (mIsServiceConn) {
            unbindService(conn);
            mIsServiceConn = false;
        }
    }

    @Override
    public void onHandleMessage(@NonNull Message message) {
        handler_key num_type = handler_key.values()[message.what];

        if (num_type != handler_key.DEVICE_STATUS && num_type != handler_key.COMMAND_TIME_OUT) {
            mCurrentKey = num_type;
        }

        ByLog.d(TAG, "onHandleMessage key:" + num_type);
        switch (num_type) {
            case CHECK_PERMISSION:
                checkPermission();
                return;
            case GET_CONDITION_SCENE_LIST:
                getConditionSceneList();
                return;
            case GET_CONDITION_SCENE_LIST_SUCCESS:
                getConditionSceneListSuccess(message.obj);
                return;
            case GET_CONDITION_SCENE_LIST_ERR:
                getConditionSceneListFail(message.obj);
                return;
            case GET_EXECUTE_SCENE_LIST:
                // A progress dialog already opened by a send is reused.
                if (!ProgressUtil.isShow()) {
                    ProgressUtil.showProgressDialog(this, "加载中...");
                }
                getExecuteSceneList();
                return;
            case GET_EXECUTE_SCENE_LIST_SUCCESS:
                getExecuteSceneListSuccess(message.obj);
                return;
            case GET_EXECUTE_SCENE_LIST_ERR:
                getExecuteSceneListFail(message.obj);
                return;
            case SYNC_SCENE_CLEAR_STATUS_TO_SERVER:
                handleSyncClearMode((String) message.obj);
                return;
            case SYNC_SCENE_CLEAR_STATUS_TO_SERVER_ERR:
                syncClearAllSceneToServerFail(message.obj);
                return;
            case SYNC_SCENE_CLEAR_STATUS_TO_SERVER_SUCCESS:
                syncClearAllSceneToServerSuccess();
                return;
            case INIT_SERVER:
                startServer();
                return;
            case DEVICE_STATUS:
                handleDeviceStatus((Integer) message.obj);
                return;
            case CONNECT_DEVICE:
                connectDevice();
                return;
            case CLEAR_ALL_SCENE:
                clearAllScene();
                return;
            case CLEAR_ALL_SCENE_SUCCESS:
                clearAllSceneSuccess();
                return;
            case CLEAR_ALL_SCENE_ERR:
                clearAllSceneFail();
                return;
            case SEND_CONDITION_SCENE:
                sendConditionScene();
                return;
            case SEND_CONDITION_SCENE_SUCCESS:
                sendConditionSceneSuccess();
                return;
            case SEND_EXECUTE_SCENE:
                sendExecuteScene();
                return;
            case SEND_EXECUTE_SCENE_SUCCESS:
                sendExecuteSceneSuccess();
                return;
            case CLEAR_CONDITION_SCENE:
                clearConditionScene();
                return;
            case CLEAR_CONDITION_SCENE_SUCCESS:
                clearConditionSceneSuccess();
                return;
            case DELETE_ONE_EXECUTE_SCENE:
                deleteOneExecuteScene();
                return;
            case DELETE_ONE_EXECUTE_SCENE_SUCCESS:
                deleteOneExecuteSceneSuccess();
                return;
            case READ_ROOM_NO:
                readRoomNo();
                return;
            case READ_ROOM_NO_SUCCESS:
                readRoomNoSuccess((Integer) message.obj);
                return;
            case WRITE_ROOM_NO:
                writeRoomNo();
                return;
            case WRITE_ROOM_NO_SUCCESS:
                writeRoomNoSuccess();
                return;
            case COMMAND_TIME_OUT:
                handleTimeOutEvent();
                return;
            case GET_DEVICE_INFO:
                getDeviceInfo();
                return;
            case GET_DEVICE_INFO_SUCCESS:
                getDeviceInfoSuccess(message.obj);
                return;
            case GET_PROP_VERSION_SUPPORT:
                getPropVersionSupport();
                return;
            case GET_PROP_VERSION_SUPPORT_SUCCESS:
                getPropVersionSupportSuccess(message.obj);
                return;
            // obj is the response data string passed through by onCommandResponse.
            case GET_DEVICE_ERR_INFO:
                noIDAlert(this, (String) message.obj);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ql_prop) {
            baseHandler.sendEmptyMessage(handler_key.GET_PROP_VERSION_SUPPORT.ordinal());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops every queued step and pending timeout, so a send in progress
        // does not resume on return.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onQuitMaterialAlert() {
        finishActivities();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads device info once after returning from the OTA screen, so the version label
        // follows the new firmware.
        if (mIsBackFromVersion) {
            baseHandler.sendEmptyMessage(handler_key.GET_DEVICE_INFO.ordinal());
            mIsBackFromVersion = false;
        }
    }

    /**
     * Only status -2 restarts the scan on confirm, together with a progress dialog; any other
     * status does nothing on confirm. Cancel resets the send state and the execute index.
     */
    protected void showWarningAlert(final int status, String title, String content) {
        (new MaterialDialog.Builder(this)).title(title).content(content).positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (status == -2) {
                    mByService.startBleScan(mFilterKey, mCurrentDataBean.getMac_addr());
                    ProgressUtil.showProgressDialog(QingSceneActivity.this, "设备连接中...");
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                mAction = UserAction.NO_ACTION;
                mClearType = ClearType.NO_ACTION;
                mCurrentExecutePosition = 0;
            }
        }).show();
    }
}
