/*
 * Replaces the gateway of a four-inch speaker in a house, run as a step-by-step state machine:
 * clear the old gateway record, fetch a bind key, connect over BLE, make sure the device holds a
 * valid triple (asking the server for one and writing it when needed), push Wi-Fi and bind data to
 * the device, poll the server until the device appears, save the replacement and re-register each
 * sub-device. Every step and every network, BLE or timer result is posted to baseHandler as a
 * handler_key ordinal, and onHandleMessage runs the matching method. Each success handler posts
 * the next step. Each failure handler writes a red reason into its numbered status row and enables
 * the retry button. mCurrentKey holds the last step message handled, and retry, back navigation
 * and the BLE ready event all read it to pick the step to run again.
 */
package com.by.smart.appkit.change;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.ScanFourInchQrCodeActivity;
import com.by.smart.appkit.bean.DeviceTripleResponseBean;
import com.by.smart.appkit.bean.FourInchSpeakerTripleDataResponse;
import com.by.smart.appkit.bean.GetBindKeyBean;
import com.by.smart.appkit.bean.GetSubDeviceListBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MiIoConfigRouterBean;
import com.by.smart.appkit.bean.MiIoConfigRouterResponseBean;
import com.by.smart.appkit.bean.MiiotDeviceBean;
import com.by.smart.appkit.bean.StartRcuJoinBean;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.greendao.WifiDatabase;
import com.by.smart.appkit.greendao.WifiDatabaseDao;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.FourInchSpeakerBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

/**
 * Uses baseHandler, spf, mByService, conn and mQuitDialog from ByBleBaseActivity; the BLE steps
 * call mByService without null checks and are only reached after checkPermission has bound
 * ByService.
 */
public class ChangeFourInchSpeakerBleActivity extends ByBleBaseActivity {
    private static final String TAG = "ChangeFourInchSpeakerBleActivity";

    /**
     * Each constant's ordinal is used as Message.what, and onHandleMessage maps it back with
     * values()[msg.what], so a constant's position is its message code. Most steps come as a trio
     * (step, _SUCCESS, _FAIL), and retryAddDevice maps each _FAIL back to its step.
     */
    private enum handler_key {
        DEVICE_STATUS,//BLE 设备状态变化

        DELETE_OLD_GW, //删除网关
        DELETE_OLD_GW_SUCCESS,
        DELETE_OLD_GW_FAIL,

        GET_DEVICE_TRIPLE_INFO,     //读取三元组信息
        GET_DEVICE_TRIPLE_INFO_SUCCESS,
        GET_DEVICE_TRIPLE_INFO_FAIL,

        GET_SERVER_TRIPLE_INFO,//从服务器中
        GET_SERVER_TRIPLE_INFO_SUCCESS,
        GET_SERVER_TRIPLE_INFO_FAIL,

        SEND_DEVICE_TRIPLE_DATA,
        SEND_DEVICE_TRIPLE_DATA_FAIL,
        SEND_DEVICE_TRIPLE_DATA_RESPONSE,

        UPDATE_TRIPLE_DATA,
        UPDATE_TRIPLE_DATA_SUCCESS,
        UPDATE_TRIPLE_DATA_FAIL,

        GET_BIND_KEY, //“绑定”，请求BindKey
        GET_BIND_KEY_SUCCESS,
        GET_BIND_KEY_FAIL,

        CHECK_PERMISSION, //检测手机权限

        SEND_RPC_DATA, //配置网关信息
        SEND_RPC_DATA_SUCCESS,
        SEND_RPC_DATA_FAIL,

        GET_MI_IOT_NORMAL_LIST,
        GET_MI_IOT_NORMAL_LIST_SUCCESS,
        GET_MI_IOT_NORMAL_LIST_FAIL,

        SAVE,
        SAVE_SUCCESS,
        SAVE_FAIL,

        GET_SUB_DEVICE_LIST,
        GET_SUB_DEVICE_LIST_SUCCESS,
        GET_SUB_DEVICE_LIST_FAIL,

        SYNC_SUB_DEVICE,
        SYNC_SUB_DEVICE_SUCCESS,
        SYNC_SUB_DEVICE_FAIL,

        FINISH_SUCCESS,
        FINISH_FAIL,

        /**
         * COMMAND_TIME_OUT is posted 5 s after each BLE read or write and is removed when the
         * device answers or disconnects; TIME_OUT is posted when device-list polling runs out of
         * tries.
         */
        COMMAND_TIME_OUT,
        TIME_OUT,

        MAX
    }

    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    @BindView(R.id.tv_delete_old)
    TextView mTvDeleteOld;
    @BindView(R.id.tv_ble_state)
    TextView mMeshConnectStatus;
    @BindView(R.id.tv_triple_state)
    TextView mTripleStatus;
    @BindView(R.id.tv_rpc_state)
    TextView mTvRpcStatus;
    @BindView(R.id.tv_miiot_state)
    TextView mMiiotStatus;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    @BindView(R.id.tv_sync_sub_device)
    TextView mSyncSubDevice;

    private int project_id;
    private MiiotDeviceBean.DataBean.MiiotDeviceListBean mFoundMiiotItem;

    /**
     * Re-polls of the MiIoT device list still allowed; starting at 10 gives up to 11 requests
     * spaced 3 s apart before TIME_OUT, and retryAddDevice resets it to 10.
     */
    private int mTryTimes = 10;
    /**
     * Bind key and its index come from getBindKeySuccess and are only sent to the device inside
     * the network config payload.
     */
    private String mBindKey;
    private long mBindKeyIndex;
    private Gson mGson;
    /**
     * Ciphertext from the server's triple assignment, written to the device unchanged by
     * sendTripleDataToDevice.
     */
    private String mTripleData = "";

    private LocalHouseDeviceTypeBean houseDeviceItem;
    private String mDeviceMac;
    /**
     * Text of the last failure; most steps clear it when they start, and failure handlers put it
     * in their red status row or in a dialog.
     */
    private String mFailureReason = "";

    /**
     * The did the device returns in its network config reply; getNormalListSuccess matches server
     * entries against it.
     */
    private String mDeviceRealDid; //当前设备Did

    /**
     * Once true, onHandleMessage drops every later message, including delayed ones already queued,
     * so nothing runs after finishToDestinationActivity.
     */
    private boolean mIsStopStatus = false;

    /**
     * Sub-devices of the gateway, with mSubSyncStatusList kept parallel to it: 0 not yet done, 1
     * registered, 2 failed. getSubDeviceListSuccess clears and refills both lists together, so the
     * two sizes stay equal.
     */
    List<GetSubDeviceListBean.DataBean.DeviceListBean> mSubDeviceList;
    List<Integer> mSubSyncStatusList;

    /**
     * Index into both sub-device lists for the device being registered; -1 until the list has
     * loaded.
     */
    private int mCurrentSubDeviceIndex = -1;

    /**
     * mIsRetry turns true when the first registration pass ends, and mIsUsingAdditionalRetry when
     * the second ends. Neither is cleared in this class, so once both are set every manual retry
     * walks the failed entries once and then stops.
     */
    private boolean mIsRetry = false;
    private boolean mIsUsingAdditionalRetry = false;

    /**
     * Last BLE status reported through DEVICE_STATUS; getDeviceTripleInfo reads it to decide
     * whether to scan again.
     */
    private int mBleDeviceStatus = ByService.NOT_SCAN;
    /**
     * onHandleMessage overwrites this for every key except DEVICE_STATUS and COMMAND_TIME_OUT, and
     * some failure paths set it directly, so it always names the step that is running or last
     * failed.
     */
    private handler_key mCurrentKey = handler_key.DELETE_OLD_GW;

    /**
     * Wi-Fi credentials, loaded by initWifi the first time network config runs with an empty SSID
     * and then reused on retries.
     */
    protected String workSSID;
    protected String workSSIDPsw;

    /**
     * An enabled retry button means no step is in flight and the flow is waiting for the user. In
     * that state the screen closes with result 0, except at the sub-device stage, where the
     * gateway has already been replaced and the user is asked first.
     */
    private void backToPrevious() {
        ByLog.d(TAG, "backToPrevious");
        if (mBtnRetry.isEnabled()) {
            if (mCurrentKey == handler_key.SYNC_SUB_DEVICE
                    || mCurrentKey == handler_key.SYNC_SUB_DEVICE_FAIL) {
                showSubDeviceFailedDialog();
            } else {
                finishToDestinationActivity(0);
            }
        } else {
            // A step is still running, so leaving needs confirmation; confirming comes back
            // through onQuitMaterialAlert.
            quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
        }
    }

    /**
     * Shows row 2 before the permission prompt. On grant it binds ByService; on denial it closes
     * with result 0.
     */
    private void checkPermission() {
        ByLog.d(TAG, "checkPermission");
        mMeshConnectStatus.setText("2、手机连接设备中...");
        mMeshConnectStatus.setTextColor(Color.BLACK);
        if (mMeshConnectStatus.getVisibility() !=  View.VISIBLE){
            mMeshConnectStatus.setVisibility(View.VISIBLE);
        }

        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                ByLog.d(TAG, "onBlePermissionGranted");
                // Set directly because this callback does not pass through onHandleMessage. When
                // the device later reports SERVICE_READY, handleDeviceStatus reposts mCurrentKey,
                // which starts reading the device's triple.
                mCurrentKey = handler_key.GET_DEVICE_TRIPLE_INFO;
                bindService(new Intent(ChangeFourInchSpeakerBleActivity.this, ByService.class), conn, BIND_AUTO_CREATE);
            }

            @Override
            public void onBlePermissionDenied() {
                ByLog.d(TAG, "onBlePermissionDenied");
                finishToDestinationActivity(0);
            }
        });
    }

    /**
     * Asks the server to drop the old gateway record by its real_id. The reply object, or the
     * failure reason, comes back as DELETE_OLD_GW_SUCCESS or DELETE_OLD_GW_FAIL.
     */
    private void deleteOldGw(){
        ByLog.d(TAG, "deleteOldGw");
        mTvDeleteOld.setText("1、旧网关信息清除中...");
        mTvDeleteOld.setTextColor(Color.BLACK);

        final HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("project_id", project_id);
        dataMap.put("house_id", BYSmartDeploy.gHouseId);
        dataMap.put("real_id", houseDeviceItem.getReal_id());

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.smarthome.example/smartservice/mobile/housedevice/delete/miot",
                new Gson().toJson(dataMap)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "deleteOldGw onSuccess");
                Message msg = new Message();
                msg.what = handler_key.DELETE_OLD_GW_SUCCESS.ordinal();
                msg.obj = responseObj;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "deleteOldGw onFailure");
                Message msg = new Message();
                msg.what = handler_key.DELETE_OLD_GW_FAIL.ordinal();
                msg.obj = reasonObj;
                baseHandler.sendMessage(msg);
            }
        }, HttpStrResult.class));
    }

    /**
     * The reason comes from the server message for an HttpStrResult and from generic network text
     * for an OkHttpException. mCurrentKey is DELETE_OLD_GW_FAIL here, so retry reruns the delete.
     */
    private void deleteOldGwFail(Object obj) {
        String content = "1、旧网关信息清除失败，";
        if (obj instanceof HttpStrResult) {
            content += ((HttpStrResult) obj).getResult_message();
        } else if (obj instanceof OkHttpException) {
            content += "网络异常，请检查网络后【重试】";
        } else {
            content += "未知原因";
        }
        updateButtonUI(true);
        mTvDeleteOld.setText(content);
        mTvDeleteOld.setTextColor(Color.RED);
    }

    private void deleteOldGwSuccess(Object obj) {
        mTvDeleteOld.setText("1、旧网关信息清除成功");
        mTvDeleteOld.setTextColor(Color.GREEN);

        // The bind key is requested only after the old record has been cleared.
        baseHandler.sendEmptyMessage(handler_key.GET_BIND_KEY.ordinal());
    }

    /**
     * Runs when a pass reaches its end. With statuses [1,2,1], successCount is 2 of 3. The first
     * time, it sets mIsRetry and restarts at index 1. The second time, it sets
     * mIsUsingAdditionalRetry and tries index 1 again after 2 s. The third time, it shows "2/3",
     * enables retry and waits for the user.
     */
    private void finishSyncSubDevice() {
        int successCount = getSubDevicesStatusCount(1);
        ByLog.d(TAG, "finishSyncSubDevice successCount:" + successCount);

        // Every entry registered; finish with full success after 1.5 s so the green row can be
        // seen.
        if (successCount == mSubDeviceList.size()) {
            mSyncSubDevice.setText("7、注册子设备完成");
            mSyncSubDevice.setTextColor(Color.GREEN);
            baseHandler.sendEmptyMessageDelayed(handler_key.FINISH_SUCCESS.ordinal(), 1500);
        } else if (mIsRetry) {
            ByLog.d(TAG, "finishSyncSubDevice mIsUsingAdditionalRetry:" + mIsUsingAdditionalRetry);
            if (!mIsUsingAdditionalRetry) {
                mIsUsingAdditionalRetry = true;
                mCurrentSubDeviceIndex = getNextIndex(0);
                ByLog.d(TAG, "finishSyncSubDevice mCurrentSubDeviceIndex:" + mCurrentSubDeviceIndex);
                mCurrentKey = handler_key.SYNC_SUB_DEVICE;
                baseHandler.sendEmptyMessageDelayed(mCurrentKey.ordinal(), 2000);
            } else {
                mSyncSubDevice.setText("7、注册子设备部分失败，进度" + successCount + "/" + mSubDeviceList.size());
                mSyncSubDevice.setTextColor(Color.RED);
                updateButtonUI(true);

                // The index and key are set without posting anything, so the retry button
                // (SYNC_SUB_DEVICE case) or the dialog's retry resumes at the first failed device.
                mCurrentSubDeviceIndex = getNextIndex(0);
                ByLog.d(TAG, "finishSyncSubDevice mCurrentSubDeviceIndex:" + mCurrentSubDeviceIndex);
                mCurrentKey = handler_key.SYNC_SUB_DEVICE;
            }
        } else {
            // End of the first pass: switch to retry mode and jump to the first failed entry. If
            // none has status 2, the index is left unchanged before SYNC_SUB_DEVICE is posted.
            mIsRetry = true;
            int firstFailedIndex = getNextIndex(0);
            if (firstFailedIndex >= 0) {
                mCurrentSubDeviceIndex = firstFailedIndex;
            }
            baseHandler.sendEmptyMessage(handler_key.SYNC_SUB_DEVICE.ordinal());
        }
    }

    /**
     * type is -1 for full success (the value of Activity.RESULT_OK), 1 when some sub-devices
     * failed and 0 for cancel, denial or early exit. It is handed to the scan activity only if
     * that activity is still held by AppManager.
     */
    private void finishToDestinationActivity(final int type) {

        ByLog.d(TAG, "finishToDestinationActivity result:" + type);

        // Set before anything else so that messages still queued on baseHandler are ignored from
        // here on.
        mIsStopStatus = true;

        // BLE is released before finishing so the service stops calling back into this activity.
        releaseBleResource();

        if (AppManager.getAppManager().getActivity(ScanFourInchQrCodeActivity.class) != null) {
            Intent intent = new Intent();
            intent.putExtra("test", "test");
            AppManager.getAppManager().finishActivityForResult(ScanFourInchQrCodeActivity.class, type, intent);
        }
        finish();
    }

    /**
     * Shares status row 1 with the old-gateway step, so both show as a single step to the user.
     * Sends project and control unit, and the reply is parsed as GetBindKeyBean.
     */
    private void getBindKey() {
        ByLog.d(TAG, "getBindKey");
        mTvDeleteOld.setText("1、旧网关信息清除中...");
        mTvDeleteOld.setTextColor(Color.BLACK);
        mTvDeleteOld.setVisibility(View.VISIBLE);
        mFailureReason = "";

        final HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("project_id", project_id);
        dataMap.put("control_unit", BYSmartDeploy.gControlUnitId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.smarthome.example/smartservice/mobile/housedevice/getbindkey",
                new Gson().toJson(dataMap)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getBindKey onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_BIND_KEY_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getBindKey onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_BIND_KEY_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, GetBindKeyBean.class));
    }

    /**
     * Same reason rules as the other failure handlers; mCurrentKey is GET_BIND_KEY_FAIL, so retry
     * requests the key again.
     */
    private void getBindKeyFailed(Object obj) {
        if (obj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) obj).getResult_message();
        } else if (obj instanceof OkHttpException) {
            mFailureReason = "获取BindKey失败，" + ((OkHttpException) obj).getMsg();
        } else {
            mFailureReason = "获取BindKey失败，在服务端未知错误";
        }

        mTvDeleteOld.setText("1、旧网关信息清除失败，" + mFailureReason);
        mTvDeleteOld.setTextColor(Color.RED);
        updateButtonUI(true);
    }

    /**
     * A failed cast or missing data throws inside the try and is shown as a parse failure with
     * retry enabled. On success, key and index are stored before the permission check starts.
     */
    private void getBindKeySuccess(Object obj) {
        ByLog.d(TAG, "getBindKeySuccess");
        try {
            mTvDeleteOld.setText("1、旧网关信息清除失成功");
            mTvDeleteOld.setTextColor(Color.GREEN);
            GetBindKeyBean bindKeyBean = (GetBindKeyBean) obj;
            mBindKey = bindKeyBean.getData().getBindKey();
            mBindKeyIndex = bindKeyBean.getData().getBindKeyIndex();
            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
        } catch (Exception e) {
            e.printStackTrace();
            mTvDeleteOld.setText("1、旧网关信息清除失败，获取BindKey Json解析失败");
            mTvDeleteOld.setTextColor(Color.RED);
            updateButtonUI(true);
        }
    }

    /**
     * Picks one of three actions from the BLE state. If the device was not found, it scans again.
     * If connected (service status at least 2), it reads the device's triple with a 5 s timeout.
     * Otherwise it connects, and the SERVICE_READY event brings control back here.
     */
    private void getDeviceTripleInfo() {
        ByLog.d(TAG, "getDeviceTripleInfo mBleDeviceStatus:" + mBleDeviceStatus);

        // Uses the cached status from the last DEVICE_STATUS message, while the branch below asks
        // the service for its live status.
        if (mBleDeviceStatus == ByService.NOT_FOUND_DEVICE) {
            mMeshConnectStatus.setText("2、手机连接设备中...");
            mMeshConnectStatus.setTextColor(Color.BLACK);
            if (mMeshConnectStatus.getVisibility() != View.VISIBLE) {
                mMeshConnectStatus.setVisibility(View.VISIBLE);
            }
            mTripleStatus.setVisibility(View.GONE);
            mByService.startBleScan(houseDeviceItem.getModel(), mDeviceMac);
        } else if (mByService.getBleDeviceStatus() >= 2) {
            mTripleStatus.setText("3、获取三元组配置中...");
            mTripleStatus.setTextColor(Color.BLACK);
            if (mTripleStatus.getVisibility() != View.VISIBLE) {
                mTripleStatus.setVisibility(View.VISIBLE);
            }
            getFourInchDelegate().readTripleStatus();
            // Cleared by any command response or by a disconnect. If neither arrives,
            // handleCommandTimeOut marks the read as failed.
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), 5000);
        } else {
            mMeshConnectStatus.setText("2、手机连接设备中...");
            mMeshConnectStatus.setTextColor(Color.BLACK);
            if (mMeshConnectStatus.getVisibility() != View.VISIBLE) {
                mMeshConnectStatus.setVisibility(View.VISIBLE);
            }
            mTripleStatus.setVisibility(View.GONE);
            mByService.connectBleDevice();
        }
    }

    /**
     * Handles a read failure reported by the device, either as readTripleStatusFailed or as the
     * af03 tag.
     */
    private void getDeviceTripleInfoFailed(String failedStr) {
        ByLog.d(TAG, "getDeviceTripleInfoFailed failedStr:" + failedStr);
        mFailureReason = failedStr;
        mTripleStatus.setText("3、" + failedStr);
        mTripleStatus.setTextColor(Color.RED);
        updateButtonUI(true);
    }

    /**
     * resultCode 1 counts as already verified, so the server triple exchange is skipped and
     * network config starts. Any other value asks the server to assign a triple.
     */
    private void getDeviceTripleInfoResponse(int resultCode) {
        ByLog.d(TAG, "getDeviceTripleInfoResponse resultCode:" + resultCode);
        if (resultCode == 1) {
            mTripleStatus.setText("3、三元组验证成功");
            mTripleStatus.setTextColor(Color.GREEN);
            baseHandler.sendEmptyMessage(handler_key.SEND_RPC_DATA.ordinal());
        } else {
            baseHandler.sendEmptyMessage(handler_key.GET_SERVER_TRIPLE_INFO.ordinal());
        }
    }

    /**
     * Returns null before the service is bound; the callers below use the result without a check.
     */
    private FourInchSpeakerBleImp getFourInchDelegate() {
        if (mByService != null) {
            return mByService.getDelegate(FourInchSpeakerBleImp.class);
        }
        return null;
    }

    /**
     * Reached when the device-list request itself fails. It does not count against mTryTimes.
     */
    private void getNormalListFailed(Object obj) {
        if (obj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) obj).getResult_message();
        } else if (obj instanceof OkHttpException) {
            mFailureReason = "获取设备列表信息失败，" + ((OkHttpException) obj).getMsg();
        } else {
            mFailureReason = "获取设备列表信息失败，在服务端未知错误";
        }
        updateButtonUI(true);

        mMiiotStatus.setText("5、设备配网失败，" + mFailureReason);
        mMiiotStatus.setTextColor(Color.RED);
    }

    /**
     * Searches the returned list for an entry whose real_did equals the did the device reported.
     * mFoundMiiotItem is kept across polls and retries. If nothing matches, the request is
     * repeated after 3 s while mTryTimes lasts.
     */
    private void getNormalListSuccess(MiiotDeviceBean miiotDeviceBean) {
        ByLog.d(TAG, "getNormalMiIotList onSuccess mTryTimes:" + mTryTimes);

        List<MiiotDeviceBean.DataBean.MiiotDeviceListBean> deviceList = miiotDeviceBean.getData().getMiiot_device_list();
        if (deviceList != null && deviceList.size() > 0) {
            ByLog.d(TAG, "getNormalMiIotList list.size()=" + deviceList.size());
            for (MiiotDeviceBean.DataBean.MiiotDeviceListBean item : deviceList) {
                if (item.getReal_did().equals(mDeviceRealDid)) {
                    mFoundMiiotItem = item;
                    break;
                }
            }
        }

        if (mFoundMiiotItem != null) {
            mMiiotStatus.setText("5、设备配网成功");
            mMiiotStatus.setTextColor(Color.GREEN);
            baseHandler.sendEmptyMessage(handler_key.SAVE.ordinal());
        } else {
            // Example: with mTryTimes at 10, ten misses take it to 0, and the eleventh miss posts
            // TIME_OUT with reason set to timeout.
            if (mTryTimes > 0) {
                mTryTimes--;
                baseHandler.sendEmptyMessageDelayed(handler_key.GET_MI_IOT_NORMAL_LIST.ordinal(), 3000);
            } else {
                mFailureReason = "超时";
                baseHandler.sendEmptyMessage(handler_key.TIME_OUT.ordinal());
            }
        }
    }

    /**
     * Asks the server to assign a triple for this factory MAC in the current house. The response
     * is parsed as FourInchSpeakerTripleDataResponse.
     */
    private void getServerTripleInfo() {
        ByLog.d(TAG, "getServerTripleInfo");
        mTripleStatus.setText("3、验证三元组中...");
        mTripleStatus.setTextColor(Color.BLACK);
        if (mMeshConnectStatus.getVisibility() != View.VISIBLE) {
            mMeshConnectStatus.setVisibility(View.VISIBLE);
        }

        mFailureReason = "";

        final HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("project_id", project_id);
        dataMap.put("house_id", BYSmartDeploy.gHouseId);
        dataMap.put("factory_mac", mDeviceMac);

        final Request post = CommonRequest.createPostRequest("https://api.smarthome.example/smartservice/mobile/did/zkp/assign",
                mGson.toJson(dataMap));
        CommonOkHttpClient.post(post, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getServerTripleInfo onSuccess");
                final Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.GET_SERVER_TRIPLE_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getServerTripleInfo onFailure");
                final Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.GET_SERVER_TRIPLE_INFO_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }
        }, FourInchSpeakerTripleDataResponse.class));
    }

    /**
     * Besides the red row, shows a modal dialog; mCurrentKey is GET_SERVER_TRIPLE_INFO_FAIL, so
     * retry asks the server again.
     */
    private void getServerTripleInfoFailed(Object obj) {
        ByLog.d(TAG, "getServerTripleInfoFailed");
        if (obj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) obj).getResult_message();
        } else if (obj instanceof OkHttpException) {
            mFailureReason = "请求三元组失败，" + ((OkHttpException) obj).getMsg();
        } else {
            mFailureReason = "请求三元组失败，在服务端未知错误";
        }

        mTripleStatus.setText("3、请求三元组失败，" + mFailureReason);
        mTripleStatus.setTextColor(Color.RED);
        showFailedDialog("三元组认证失败", mFailureReason);
        updateButtonUI(true);
    }

    /**
     * Only the ciphertext is kept, and it is written to the device in the next step.
     */
    private void getServerTripleInfoSuccess(Object obj) {
        ByLog.d(TAG, "getTripleDataSuccess");
        mTripleData = ((FourInchSpeakerTripleDataResponse) obj).getData().getCiphertext();
        ByLog.d(TAG, "getTripleDataSuccess mTripleData:" + mTripleData);
        baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_TRIPLE_DATA.ordinal());
    }

    /**
     * Lists the sub-devices of the replaced gateway. housedevice_id goes through Integer.parseInt,
     * which throws NumberFormatException if it is not numeric.
     */
    private void getSubDeviceList() {
        ByLog.d(TAG, "getSubDeviceList");
        if (mSyncSubDevice.getVisibility() != View.VISIBLE) {
            mSyncSubDevice.setVisibility(View.VISIBLE);
        }

        mSyncSubDevice.setText("7、注册子设备中...");
        mSyncSubDevice.setTextColor(Color.BLACK);

        mFailureReason = "";

        final HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("project_id", project_id);
        dataMap.put("house_id", BYSmartDeploy.gHouseId);
        dataMap.put("house_gw_id", Integer.parseInt(houseDeviceItem.getHousedevice_id()));

        final Request post = CommonRequest.createPostRequest("https://api.smarthome.example/smartservice/mobile/housedevice/subdevices",
                mGson.toJson(dataMap));
        CommonOkHttpClient.post(post, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getSubDeviceList onSuccess");
                final Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.GET_SUB_DEVICE_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getSubDeviceList onFailure");
                final Message message = new Message();
                message.what = handler_key.GET_SUB_DEVICE_LIST_FAIL.ordinal();
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }
        }, GetSubDeviceListBean.class));
    }

    /**
     * Unlike the other handlers, the network case shows the exception message with no prefix.
     */
    private void getSubDeviceListFail(Object obj){
        ByLog.w(TAG, "getSubDeviceListFail");
        if (obj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) obj).getResult_message();
        } else if (obj instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) obj).getMsg();
        } else {
            mFailureReason = ",获取子设备列表失败，在服务端未知错误";
        }
        mSyncSubDevice.setText("7、注册子设备失败，" + mFailureReason);
        mSyncSubDevice.setTextColor(Color.RED);
        updateButtonUI(true);
    }

    /**
     * Both lists are cleared before refilling so a retried load does not duplicate entries. An
     * exception while reading the bean leaves them empty, which is then treated as having no
     * sub-devices.
     */
    private void getSubDeviceListSuccess(Object obj) {
        ByLog.d(TAG, "getSubDeviceListSuccess");
        mSubDeviceList.clear();
        mSubSyncStatusList.clear();
        try {
            GetSubDeviceListBean bean = (GetSubDeviceListBean) obj;
            if (bean.getData() != null && bean.getData().getDevice_list() != null &&
                    bean.getData().getDevice_list().size() > 0) {
                mSubDeviceList.addAll(bean.getData().getDevice_list());

                for (int i = 0; i < mSubDeviceList.size(); i++) {
                    mSubSyncStatusList.add(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: 3 devices load as statuses [0,0,0] and registration starts at index 0. An empty
        // list skips step 7 and finishes with full success after 1.5 s.
        if (mSubDeviceList.size() > 0) {
            mCurrentSubDeviceIndex = 0;
            baseHandler.sendEmptyMessage(handler_key.SYNC_SUB_DEVICE.ordinal());
        } else {
            mSyncSubDevice.setText("7、没有子设备，跳过子设备注册");
            mSyncSubDevice.setTextColor(Color.GREEN);
            baseHandler.sendEmptyMessageDelayed(handler_key.FINISH_SUCCESS.ordinal(), 1500);
        }
    }

    /**
     * Counts status entries equal to state (1 registered, 2 failed) and returns 0 if the list does
     * not exist yet.
     */
    private int getSubDevicesStatusCount(int state) {
        if (mSubSyncStatusList == null) {
            return 0;
        }
        int count = 0;
        for (Integer item : mSubSyncStatusList) {
            // item is unboxed to int for the comparison.
            if (item == state) {
                count++;
            }
        }
        return count;
    }

    /**
     * Parses the device's reply to the written triple. Code 0 means the device accepted it, and
     * the result is then reported to the server. Any other code, or JSON that cannot be parsed,
     * marks the send as failed so retry writes the triple again.
     */
    private void getTripleDataResponse(String data) {
        ByLog.d(TAG, "getTripleDataResponse responseStr:" + data);
        try {
            DeviceTripleResponseBean responseBean = mGson.fromJson(data, DeviceTripleResponseBean.class);
            if (responseBean.getCode() == 0) {
                baseHandler.sendEmptyMessage(handler_key.UPDATE_TRIPLE_DATA.ordinal());
            } else {
                mCurrentKey = handler_key.SEND_DEVICE_TRIPLE_DATA_FAIL;
                mFailureReason = responseBean.getMessage();
                mTripleStatus.setText("3、三元组认证失败，" + mFailureReason);
                mTripleStatus.setTextColor(Color.RED);
                showFailedDialog("三元组认证失败", "设备端失败，" + mFailureReason);
                updateButtonUI(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mFailureReason = "设备端返回数据格式错误，请检查设备固件";
            mCurrentKey = handler_key.SEND_DEVICE_TRIPLE_DATA_FAIL;
            mTripleStatus.setText("3、三元组认证失败，" + mFailureReason);
            mTripleStatus.setTextColor(Color.RED);
            updateButtonUI(true);
        }
    }

    /**
     * Acts on the step still named by mCurrentKey, since COMMAND_TIME_OUT does not overwrite it.
     * In the triple-write case the key is left as SEND_DEVICE_TRIPLE_DATA, which retryAddDevice
     * reruns unchanged.
     */
    private void handleCommandTimeOut() {
        ByLog.d(TAG, "handleCommandTimeOut mCurrentKey:" + mCurrentKey);
        if (mCurrentKey == handler_key.GET_DEVICE_TRIPLE_INFO) {
            mFailureReason = "设备端读取三元组配置信息超时";
            mTripleStatus.setText("3、三元组认证失败，" + mFailureReason);
            mTripleStatus.setTextColor(Color.RED);
            mCurrentKey = handler_key.GET_DEVICE_TRIPLE_INFO_FAIL;
            updateButtonUI(true);
        } else if (mCurrentKey == handler_key.SEND_DEVICE_TRIPLE_DATA) {
            mFailureReason = "设备端配置三元组超时";
            mTripleStatus.setText("3、三元组认证失败，" + mFailureReason);
            mTripleStatus.setTextColor(Color.RED);
            updateButtonUI(true);
        } else if (mCurrentKey == handler_key.SEND_RPC_DATA) {
            mFailureReason = "设备端配网超时";
            mTvRpcStatus.setText("4、设备配网失败，" + mFailureReason);
            mTvRpcStatus.setTextColor(Color.RED);
            mCurrentKey = handler_key.SEND_RPC_DATA_FAIL;
            updateButtonUI(true);
        }
    }

    /**
     * Stores the new status, then reacts by code: not found, 0 disconnected, service missing, 2
     * connected and discovering, or SERVICE_READY. Only the first two and SERVICE_READY depend on
     * the current step.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus +
                ", mCurrentKey:" + mCurrentKey);
        mBleDeviceStatus = deviceStatus;
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            if (mCurrentKey == handler_key.GET_DEVICE_TRIPLE_INFO) {
                mMeshConnectStatus.setText("2、设备连接失败，未找到" + houseDeviceItem.getDevice_name());
                mMeshConnectStatus.setTextColor(Color.RED);
                updateButtonUI(true);
            }
        } else if (deviceStatus == 0) {
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接");
            // A pending command timeout is dropped so it cannot report a second failure for the
            // same step.
            if (baseHandler.hasMessages(handler_key.COMMAND_TIME_OUT.ordinal())) {
                ByLog.d(TAG, "handleDeviceStatus 设备已断开连接 remove COMMAND_TIME_OUT");
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
            }

            // The failure dialog appears only if the link dropped during one of the three BLE
            // steps. Retry is enabled in every case.
            boolean isAbnormal = true;
            if (mCurrentKey == handler_key.GET_DEVICE_TRIPLE_INFO) {
                mMeshConnectStatus.setText("2、设备连接失败，蓝牙连接已断开");
                mMeshConnectStatus.setTextColor(Color.RED);
                mTripleStatus.setVisibility(View.INVISIBLE);
            } else if (mCurrentKey == handler_key.SEND_DEVICE_TRIPLE_DATA) {
                mTripleStatus.setText("3、三元组认证失败，蓝牙连接已断开");
                mTripleStatus.setTextColor(Color.RED);
            } else if (mCurrentKey == handler_key.SEND_RPC_DATA) {
                mTvRpcStatus.setText("4、设备配网失败，蓝牙连接已断开");
                mTvRpcStatus.setTextColor(Color.RED);
            } else {
                isAbnormal = false;
            }
            updateButtonUI(true);
            if (isAbnormal) {
                mFailureReason = "设备已断开连接";
                showFailedDialog("设备已断开连接", "如要继续，请点重试按钮，尝试重新连接");
            }
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            mMeshConnectStatus.setText("2、设备连接异常，未发现af00服务");
            mMeshConnectStatus.setTextColor(Color.RED);
            mTripleStatus.setVisibility(View.INVISIBLE);
            updateButtonUI(true);
        } else if (deviceStatus == 2) {
            if (mCurrentKey == handler_key.GET_DEVICE_TRIPLE_INFO) {
                mMeshConnectStatus.setText("2、设备已连接，发现服务中");
                mMeshConnectStatus.setTextColor(Color.BLACK);
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了");
            if (mCurrentKey == handler_key.GET_DEVICE_TRIPLE_INFO) {
                mMeshConnectStatus.setText("2、设备连接成功");
                mMeshConnectStatus.setTextColor(Color.GREEN);
                if (mMeshConnectStatus.getVisibility() != View.VISIBLE) {
                    mMeshConnectStatus.setVisibility(View.VISIBLE);
                }
            }
            // Reposts the step that was waiting for the connection (read triple, write triple or
            // network config). This is how the connect branches in those steps resume.
            baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
        }
    }

    /**
     * Runs after each sub-device result. The last index ends the pass. Otherwise the progress is
     * updated and the next device is chosen: the next index on the first pass, the next failed
     * index when retrying.
     */
    private void handleNextStep() {
        ByLog.d(TAG, "handleNextStep");
        if (mCurrentSubDeviceIndex == mSubDeviceList.size() - 1) {
            finishSyncSubDevice();
        } else {
            int successCount = getSubDevicesStatusCount(1);
            mSyncSubDevice.setText("7、注册子设备中，进度" + successCount + "/" + mSubDeviceList.size());
            mSyncSubDevice.setTextColor(Color.BLACK);

            if (mIsRetry) {
                // The field is pre-incremented, so the search starts after the device just
                // handled. If nothing is found, the index stays one past it and the pass ends.
                int retryIndex = getNextIndex(++mCurrentSubDeviceIndex);
                if (retryIndex >= 0) {
                    mCurrentSubDeviceIndex = retryIndex;
                    baseHandler.sendEmptyMessage(handler_key.SYNC_SUB_DEVICE.ordinal());
                } else {
                    finishSyncSubDevice();
                }
            } else {
                mCurrentSubDeviceIndex += 1;
                baseHandler.sendEmptyMessage(handler_key.SYNC_SUB_DEVICE.ordinal());
            }
        }
    }

    /**
     * Expects the HouseDeviceBean parcelable and deviceMac extras in the intent. The project id
     * comes from preferences, defaulting to 0.
     */
    private void initData() {
        ByLog.d(TAG, "initData");
        houseDeviceItem = getIntent().getExtras().getParcelable("HouseDeviceBean");
        mDeviceMac = getIntent().getStringExtra("deviceMac");
        project_id = spf.getInt("ProjectId", 0);
        mBleDeviceStatus = ByService.NOT_SCAN;
        mGson = new Gson();
        mSubDeviceList = new ArrayList<>();
        mSubSyncStatusList = new ArrayList<>();
    }

    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAddDevice();
            }
        });
    }

    /**
     * The retry button starts disabled because the first step is posted from onCreate.
     */
    private void initView() {
        updateButtonUI(false);
    }

    /**
     * wifiMode 1 (the default) reads one SSID and password per project from preferences. Any other
     * mode looks up the row for this project and room in the Wi-Fi table and leaves the fields
     * unchanged if none exists or the query throws.
     */
    private void initWifi() {
        int wifiMode = spf.getInt(project_id + "wifiMode", 1);
        if (wifiMode == 1) {
            String SSIDKey = project_id + "_SSID";
            workSSID = spf.getString(SSIDKey, "");
            String SSIDPswKey = project_id + "_SSIDPsw";
            workSSIDPsw = spf.getString(SSIDPswKey, "");
            ByLog.d(TAG, "initWifi common workSSID:" + workSSID);
        } else {
            // Example: project 7 and house 12 give the key "projectId_7roomId_12".
            String key = "projectId_" + project_id + "roomId_" + BYSmartDeploy.gHouseId;
            try {
                WifiDatabase unique = GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao().queryBuilder()
                        .where(WifiDatabaseDao.Properties.Key.eq(key))
                        .build().unique();
                if (unique != null) {
                    workSSID = unique.getSsid();
                    workSSIDPsw = unique.getPassWord();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ByLog.d(TAG, "initWifi room workSSID:" + workSSID);
        }
    }

    /**
     * The callback is cleared before release so no further status or command events reach the
     * handler.
     */
    private void releaseBleResource() {
        ByLog.d(TAG, "releaseBleResource");
        if (mByService != null) {
            mByService.setBleCallBack(null);
            mByService.releaseBleResource();
        }
    }

    /**
     * Decides which step to run again from mCurrentKey. Step keys that were in flight or timed out
     * are reposted as they are, and _FAIL keys map back to their step. Any other key returns
     * without changes, so the button stays enabled.
     */
    private void retryAddDevice() {
        ByLog.d(TAG, "retryAddDevice in mCurrentKey:" + mCurrentKey);
        switch (mCurrentKey) {
            case DELETE_OLD_GW:
            case GET_BIND_KEY:
            case GET_DEVICE_TRIPLE_INFO:
            case SEND_DEVICE_TRIPLE_DATA:
            case UPDATE_TRIPLE_DATA:
            case SEND_RPC_DATA:
            case GET_SUB_DEVICE_LIST:
                break;

            case DELETE_OLD_GW_FAIL:
                mCurrentKey = handler_key.DELETE_OLD_GW;
                break;
            case GET_BIND_KEY_FAIL:
                mCurrentKey = handler_key.GET_BIND_KEY;
                break;

            case GET_DEVICE_TRIPLE_INFO_FAIL:
                mCurrentKey = handler_key.GET_DEVICE_TRIPLE_INFO;
                break;
            case GET_SERVER_TRIPLE_INFO_FAIL:
                mCurrentKey = handler_key.GET_SERVER_TRIPLE_INFO;
                break;
            case UPDATE_TRIPLE_DATA_FAIL:
                mCurrentKey = handler_key.UPDATE_TRIPLE_DATA;
                break;
            // Polling restarts with the full 10 tries, even from a plain GET_MI_IOT_NORMAL_LIST
            // key.
            case GET_MI_IOT_NORMAL_LIST:
            case GET_MI_IOT_NORMAL_LIST_FAIL:
            case TIME_OUT:
                mTryTimes = 10;
                mCurrentKey = handler_key.GET_MI_IOT_NORMAL_LIST;
                break;

            case SAVE_FAIL:
                mCurrentKey = handler_key.SAVE;
                break;
            case GET_SUB_DEVICE_LIST_FAIL:
                mCurrentKey = handler_key.GET_SUB_DEVICE_LIST;
                break;

            // Resumes registration at mCurrentSubDeviceIndex, which finishSyncSubDevice left at
            // the first failed device.
            case SYNC_SUB_DEVICE:
                mSyncSubDevice.setText("7、注册子设备中...");
                mSyncSubDevice.setTextColor(Color.BLACK);
                mFailureReason = "";
                break;
            case SYNC_SUB_DEVICE_FAIL:
                mCurrentKey = handler_key.SYNC_SUB_DEVICE;
                break;

            case SEND_DEVICE_TRIPLE_DATA_FAIL:
                mCurrentKey = handler_key.SEND_DEVICE_TRIPLE_DATA;
                break;
            case SEND_RPC_DATA_FAIL:
                mCurrentKey = handler_key.SEND_RPC_DATA;
                break;
            default:
                return;
        }

        // The button is disabled before the step is posted, so a second tap cannot start the step
        // twice.
        updateButtonUI(false);
        ByLog.d(TAG, "retryAddDevice out mCurrentKey:" + mCurrentKey);
        baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
    }

    /**
     * Builds the JSON config the device needs to join Wi-Fi and bind. It holds SSID, password,
     * bind index and key, timestamp and control unit id. The payload is written over BLE with a 5
     * s timeout; if the link is down, it connects first and SERVICE_READY reposts this step.
     */
    private void sendConfigNetworkInfo() {
        ByLog.d(TAG, "sendConfigNetworkInfo");

        mFailureReason = "";

        // Credentials are loaded only once; a non-empty SSID from an earlier attempt is reused.
        if (workSSID == null || TextUtils.isEmpty(workSSID)) {
            initWifi();
        }

        String networkInfo;
        MiIoConfigRouterBean bean = new MiIoConfigRouterBean();
        bean.setSsid(workSSID);
        bean.setPasswd(workSSIDPsw);
        bean.setBind_index(Long.toString(mBindKeyIndex));
        bean.setBind_key(mBindKey);
        // Seconds since the epoch, not milliseconds: 12,345,678 ms becomes 12,345 s through
        // integer division.
        bean.setBind_ts((System.currentTimeMillis())/1000);
        bean.setUid(BYSmartDeploy.gControlUnitId);
        networkInfo = mGson.toJson(bean);

        // the payload carries the Wi-Fi password and bind key, so only the SSID is logged
        ByLog.d(TAG, "sendConfigNetworkInfo ssid:" + workSSID);

        if (mTvRpcStatus.getVisibility() != View.VISIBLE) {
            mTvRpcStatus.setVisibility(View.VISIBLE);
        }

        if (mByService.getBleDeviceStatus() >= 2) {
            mTvRpcStatus.setText("4、配网信息同步中...");
            mTvRpcStatus.setTextColor(Color.BLACK);
            getFourInchDelegate().writeNetworkInfo(networkInfo);
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), 5000);
        } else {
            mTvRpcStatus.setText("4、配网信息同步中, 连接设备中...");
            mTvRpcStatus.setTextColor(Color.BLACK);
            mByService.connectBleDevice();
        }
    }

    /**
     * Code 0 means the device accepted the config, and its did is kept for matching. BLE is
     * released because every later step talks only to the server. A non-zero code or bad JSON sets
     * SEND_RPC_DATA_FAIL, so retry sends the config again.
     */
    private void sendRpcResponse(String data) {
        ByLog.d(TAG, "sendRpcResponse");
        try {
            MiIoConfigRouterResponseBean responseBean = mGson.fromJson(data, MiIoConfigRouterResponseBean.class);
            if (responseBean.getCode() == 0) {
                mTvRpcStatus.setText("4、配网信息同步成功");
                mTvRpcStatus.setTextColor(Color.GREEN);

                mDeviceRealDid = responseBean.getDid();

                releaseBleResource();

                baseHandler.sendEmptyMessage(handler_key.GET_MI_IOT_NORMAL_LIST.ordinal());
            } else {
                mFailureReason = responseBean.getMessage();
                mTvRpcStatus.setText("4、配网信息同步失败，" + mFailureReason);
                mTvRpcStatus.setTextColor(Color.RED);
                mCurrentKey = handler_key.SEND_RPC_DATA_FAIL;
                updateButtonUI(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mFailureReason = "设备端返回数据格式错误，请检查设备固件";
            mCurrentKey = handler_key.SEND_RPC_DATA_FAIL;
            mTvRpcStatus.setText("4、配网信息同步失败，" + mFailureReason);
            mTvRpcStatus.setTextColor(Color.RED);
            updateButtonUI(true);
        }
    }

    /**
     * Writes the server ciphertext to the device with a 5 s timeout. If not connected, it connects
     * instead, and SERVICE_READY reposts SEND_DEVICE_TRIPLE_DATA.
     */
    private void sendTripleDataToDevice() {
        ByLog.d(TAG, "sendTripleDataToDevice");
        mFailureReason = "";
        mTripleStatus.setText("3、三元组认证中...");
        mTripleStatus.setTextColor(Color.BLACK);
        if (mTripleStatus.getVisibility() != View.VISIBLE) {
            mTripleStatus.setVisibility(View.VISIBLE);
        }

        if (mByService.getBleDeviceStatus() >= 2) {
            getFourInchDelegate().writeTripleData(mTripleData);
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), 5000);
        } else {
            mByService.connectBleDevice();
        }
    }

    /**
     * A dialog that cannot be cancelled and only dismisses itself. The flow waits on the retry
     * button, not on this dialog.
     */
    private void showFailedDialog(String title, String content) {
        ByLog.d(TAG, "showFailedDialog");
        new MaterialDialog.Builder(ChangeFourInchSpeakerBleActivity.this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ByLog.d(TAG, "showFailedDialog onClick");
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Offers to finish with failed sub-devices or to retry them. Any earlier quit dialog is
     * cancelled first so only one is shown.
     */
    private void showSubDeviceFailedDialog() {
        ByLog.d(TAG, "showSubDeviceFailedDialog");

        if (mQuitDialog != null) {
            mQuitDialog.cancel();
            mQuitDialog = null;
        }

        // Counts only status-2 entries as failed; entries still at 0 are left out.
        int failCount = getSubDevicesStatusCount(2);
        String tip ="更换网关成功，部分子设备注册失败（失败：" + failCount + "）" +
                ";如结束任务，失败设备需手动【重置】后单独添加";
        mQuitDialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content(tip)
                .positiveText("确定结束")
                .negativeText("重试")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // FINISH_FAIL turns into result 1 if any sub-device failed, otherwise 0.
                        baseHandler.sendEmptyMessage(handler_key.FINISH_FAIL.ordinal());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        updateButtonUI(false);
                        // Resumes at the current index, which the last automatic round set to the
                        // first failed device.
                        baseHandler.sendEmptyMessage(handler_key.SYNC_SUB_DEVICE.ordinal());
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ByLog.d(TAG, "scanDeviceApFailed Dialog onDismiss");
                        mQuitDialog = null;
                    }
                })
                .show();
    }

    /**
     * Registers one sub-device with the new gateway by house device id and type. The result
     * returns as SYNC_SUB_DEVICE_SUCCESS or SYNC_SUB_DEVICE_FAIL with no payload.
     */
    private void syncSubDevice() {
        ByLog.d(TAG, "syncSubDevice mCurrentSubDeviceIndex:" + mCurrentSubDeviceIndex);

        final HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("project_id", project_id);
        dataMap.put("house_id", BYSmartDeploy.gHouseId);

        GetSubDeviceListBean.DataBean.DeviceListBean bean =
                mSubDeviceList.get(mCurrentSubDeviceIndex);
        // A null entry is skipped without changing its status, so it stays 0 and never counts as
        // registered.
        if (bean == null) {
            handleNextStep();
        } else {
            int subDeviceId = bean.getHouse_device_id();
            int subTypeId = bean.getHouse_type_device_id();

            dataMap.put("house_device_id", subDeviceId);
            dataMap.put("house_type_device_id", subTypeId);

            final Request post = CommonRequest.createPostRequest(
                    "https://api.smarthome.example/smartservice/mobile/housedevice/replace/startrcujoin",
                    mGson.toJson(dataMap));
            CommonOkHttpClient.post(post, new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    ByLog.d(TAG, "syncSubDevice onSuccess");
                    final Message message = new Message();
                    message.what = handler_key.SYNC_SUB_DEVICE_SUCCESS.ordinal();
                    baseHandler.sendMessage(message);
                }

                @Override
                public void onFailure(Object reasonObj) {
                    ByLog.w(TAG, "syncSubDevice onFailure");
                    final Message message = new Message();
                    message.what = handler_key.SYNC_SUB_DEVICE_FAIL.ordinal();
                    baseHandler.sendMessage(message);
                }
            }, StartRcuJoinBean.class));
        }
    }

    /**
     * Marks the current device failed so getNextIndex can find it on a later round.
     */
    private void syncSubDeviceFail() {
        ByLog.w(TAG, "syncSubDeviceFail");
        mSubSyncStatusList.set(mCurrentSubDeviceIndex, 2);
        handleNextStep();
    }

    private void syncSubDeviceSuccess() {
        ByLog.d(TAG, "syncSubDeviceSuccess");
        mSubSyncStatusList.set(mCurrentSubDeviceIndex, 1);
        handleNextStep();
    }

    /**
     * Returns the first index at or after currentIndex whose status is 2 (failed), or -1 if the
     * start is out of range or none follows. Example: statuses [1,2,0,2] with start 2 return 3;
     * start 4 returns -1.
     */
    public int getNextIndex(int currentIndex) {
        if (currentIndex < 0 || currentIndex >= mSubSyncStatusList.size()) {
            return -1;
        }

        int index = -1;
        for (int i = currentIndex; i < mSubSyncStatusList.size(); i++) {
            int status = mSubSyncStatusList.get(i);
            if (status == 2) {
                index = i;
                break;
            }
        }
        ByLog.d(TAG, "getNextIndex index:" + index);

        return index;
    }

    /**
     * Requests the house's MiIoT device list to look for the newly configured device.
     */
    public void getNormalMiIotList() {
        ByLog.d(TAG, "getNormalMiIotList");
        mMiiotStatus.setText("5、设备配网中...");
        mMiiotStatus.setTextColor(Color.BLACK);
        mMiiotStatus.setVisibility(View.VISIBLE);
        mFailureReason = "";

        final HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("project_id", project_id);
        dataMap.put("control_unit", BYSmartDeploy.gControlUnitId);
        dataMap.put("house_id", BYSmartDeploy.gHouseId);

        final Request post = CommonRequest.createPostRequest(
                "https://api.smarthome.example/smartservice/mobile/housedevice/gethousemiiotdevices",
                this,
                mGson.toJson(dataMap));
        CommonOkHttpClient.post(post, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getNormalMiIotList onSuccess");
                // The response arrives already parsed as MiiotDeviceBean because that class is
                // passed to DisposeDataHandle below.
                MiiotDeviceBean miiotDeviceBean = (MiiotDeviceBean) responseObj;
                final Message message = new Message();
                message.obj = miiotDeviceBean;
                message.what = handler_key.GET_MI_IOT_NORMAL_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getNormalMiIotList onFailure");
                final Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.GET_MI_IOT_NORMAL_LIST_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }
        }, MiiotDeviceBean.class));
    }

    /**
     * Views are bound and the intent data loaded before the title, which needs the device name.
     * The first step is posted 300 ms later rather than run inline.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_four_inch_speaker_ble);
        ButterKnife.bind(this);
        initData();
        setActionBar(true, true, "更换" + houseDeviceItem.getDevice_name());
        initView();
        initEvent();

        baseHandler.sendEmptyMessageDelayed(handler_key.DELETE_OLD_GW.ordinal(), 300);
    }

    @Override
    public void onBackPrevious() {
        backToPrevious();
    }

    /**
     * Starts scanning for the device by its model and factory MAC.
     */
    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        mByService.startBleScan(houseDeviceItem.getModel(), mDeviceMac);
    }

    /**
     * Registers FourInchSpeakerBleImp as the BLE delegate and turns every service callback into a
     * handler message, so device events go through the same dispatch as the other steps.
     */
    @Override
    public void initService() {
        ByLog.d(TAG, "initService");

        mByService.initBleConfiguration(FourInchSpeakerBleImp.class, "fourInch");

        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int status) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + status);
                Message msg = new Message();
                msg.obj = status;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onCommandResponse(String cmdTag, int resultCode, String content) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmdTag +
                        ", resCode:" + resultCode + ",reason:" + content);
                boolean needResponse = false;

                // Any command response counts as the device answering, so the pending 5 s timeout
                // is cancelled even for tags ignored below.
                if (baseHandler.hasMessages(handler_key.COMMAND_TIME_OUT.ordinal())) {
                    baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                }

                Message message = new Message();
                // Maps response tags to steps: read success and read failure, triple write reply,
                // network config reply, and the af03 and af04 tags, which report read and network
                // config failures. The result code or content string goes in msg.obj.
                if (cmdTag.equals("readTripleStatusSuccess")) { //读取设备三元组信息成功
                    needResponse = true;
                    message.obj = resultCode;
                    message.what = handler_key.GET_DEVICE_TRIPLE_INFO_SUCCESS.ordinal();
                } else if (cmdTag.equals("readTripleStatusFailed")) {  //读取设备三元组信息失败
                    needResponse = true;
                    message.obj = content;
                    message.what = handler_key.GET_DEVICE_TRIPLE_INFO_FAIL.ordinal();
                } else if (cmdTag.equals("authTripleIRes")) {
                    needResponse = true;
                    message.obj = content;
                    message.what = handler_key.SEND_DEVICE_TRIPLE_DATA_RESPONSE.ordinal();
                } else if (cmdTag.equals("configNetworkRes")) {
                    needResponse = true;
                    message.obj = content;
                    message.what = handler_key.SEND_RPC_DATA_SUCCESS.ordinal();
                } else if (cmdTag.equals("af03")) {
                    needResponse = true;
                    message.obj = content;
                    message.what = handler_key.GET_DEVICE_TRIPLE_INFO_FAIL.ordinal();
                } else if (cmdTag.equals("af04")) {
                    needResponse = true;
                    message.obj = content;
                    message.what = handler_key.SEND_RPC_DATA_FAIL.ordinal();
                }

                // Tags not listed above produce no message.
                if (needResponse) {
                    baseHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Every message on baseHandler must carry a handler_key ordinal; any other what value throws
     * ArrayIndexOutOfBoundsException in values()[msg.what].
     */
    @Override
    public void onHandleMessage(@NonNull Message msg) {
        handler_key key = handler_key.values()[msg.what];

        // Status and timeout events are excluded because they are not steps; keeping the key lets
        // handleDeviceStatus and handleCommandTimeOut act on the step that was waiting.
        if (key != handler_key.DEVICE_STATUS &&
                key != handler_key.COMMAND_TIME_OUT) {
            ByLog.d(TAG, "onHandleMessage key:" + key);
            mCurrentKey = key;
        }

        // The key is recorded before this check, so the key is updated even after stopping, but no
        // handler runs.
        if (mIsStopStatus) {
            return;
        }

        switch (key) {
            case DEVICE_STATUS: {
                try {
                    // msg.obj should be the Integer status; a bad cast is caught and the event
                    // ignored.
                    int deviceStatus = (Integer) msg.obj;
                    handleDeviceStatus(deviceStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case DELETE_OLD_GW: {
                deleteOldGw();
                break;
            }
            case DELETE_OLD_GW_SUCCESS: {
                deleteOldGwSuccess(msg.obj);
                break;
            }
            case DELETE_OLD_GW_FAIL: {
                deleteOldGwFail(msg.obj);
                break;
            }

            case GET_BIND_KEY: {
                getBindKey();
                break;
            }
            case GET_BIND_KEY_SUCCESS: {
                getBindKeySuccess(msg.obj);
                break;
            }
            case GET_BIND_KEY_FAIL: {
                getBindKeyFailed(msg.obj);
                break;
            }

            case CHECK_PERMISSION: {
                checkPermission();
                break;
            }

            case GET_DEVICE_TRIPLE_INFO: {
                getDeviceTripleInfo();
                break;
            }

            case GET_DEVICE_TRIPLE_INFO_SUCCESS: {
                getDeviceTripleInfoResponse((Integer) msg.obj);
                break;
            }

            case GET_DEVICE_TRIPLE_INFO_FAIL: {
                String failedStr = (String) msg.obj;
                getDeviceTripleInfoFailed(failedStr);
                break;
            }

            case GET_SERVER_TRIPLE_INFO: {  //获取三元组数据
                getServerTripleInfo();
                break;
            }
            case GET_SERVER_TRIPLE_INFO_SUCCESS: {
                getServerTripleInfoSuccess(msg.obj);
                break;
            }
            case GET_SERVER_TRIPLE_INFO_FAIL: {
                getServerTripleInfoFailed(msg.obj);
                break;
            }

            case SEND_DEVICE_TRIPLE_DATA: {
                sendTripleDataToDevice();
                break;
            }
            case SEND_DEVICE_TRIPLE_DATA_RESPONSE: {
                String data = (String) msg.obj;
                getTripleDataResponse(data);
                break;
            }

            case UPDATE_TRIPLE_DATA: {
                updateTripleData();
                break;
            }
            case UPDATE_TRIPLE_DATA_SUCCESS: {
                updateTripleDataSuccess();
                break;
            }
            case UPDATE_TRIPLE_DATA_FAIL: {
                updateTripleDataFail(msg.obj);
                break;
            }

            case SEND_RPC_DATA: {
                sendConfigNetworkInfo();
                break;
            }

            case SEND_RPC_DATA_SUCCESS: {
                sendRpcResponse((String) msg.obj);
                break;
            }
            case SEND_RPC_DATA_FAIL: {
                // Content comes from the device via the af04 tag; mCurrentKey is already
                // SEND_RPC_DATA_FAIL, so retry sends the config again.
                mFailureReason = (String) msg.obj;
                mTvRpcStatus.setText("4、设备配网失败，" + mFailureReason);
                mTvRpcStatus.setTextColor(Color.RED);
                updateButtonUI(true);
                break;
            }

            case GET_MI_IOT_NORMAL_LIST: {
                getNormalMiIotList();
                break;
            }
            case GET_MI_IOT_NORMAL_LIST_SUCCESS: {
                getNormalListSuccess((MiiotDeviceBean) msg.obj);
                break;
            }
            case GET_MI_IOT_NORMAL_LIST_FAIL: {
                getNormalListFailed(msg.obj);
                break;
            }

            // mFailureReason was set to timeout just before TIME_OUT was posted; retry restarts
            // polling.
            case TIME_OUT: {
                updateButtonUI(true);
                mMiiotStatus.setText("5、设备配网失败，" + mFailureReason);
                mMiiotStatus.setTextColor(Color.RED);
                break;
            }

            case SAVE: {
                syncHouseDevice();
                break;
            }
            case SAVE_SUCCESS: {
                saveFinish();
                break;
            }

            case SAVE_FAIL: {
                saveFailure(msg.obj);
                break;
            }

            case GET_SUB_DEVICE_LIST: {
                getSubDeviceList();
                break;
            }
            case GET_SUB_DEVICE_LIST_SUCCESS: {
                getSubDeviceListSuccess(msg.obj);
                break;
            }
            case GET_SUB_DEVICE_LIST_FAIL: {
                getSubDeviceListFail(msg.obj);
                break;
            }

            case SYNC_SUB_DEVICE: {
                syncSubDevice();
                break;
            }
            case SYNC_SUB_DEVICE_SUCCESS: {
                syncSubDeviceSuccess();
                break;
            }

            case SYNC_SUB_DEVICE_FAIL: {
                syncSubDeviceFail();
                break;
            }

            case COMMAND_TIME_OUT: {
                handleCommandTimeOut();
                break;
            }

            // Full success, including when there are no sub-devices, returns -1.
            case FINISH_SUCCESS: {
                finishToDestinationActivity(-1);
                break;
            }

            case FINISH_FAIL: {
                int failCount = getSubDevicesStatusCount(2);
                if (failCount > 0) {
                    finishToDestinationActivity(1);
                } else {
                    finishToDestinationActivity(0);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Called when the user confirms leaving while a step runs, and closes with result 0.
     */
    @Override
    public void onQuitMaterialAlert() {
        finishToDestinationActivity(0);
    }

    /**
     * mCurrentKey is SAVE_FAIL here, so retry saves again using the device already found.
     */
    public void saveFailure(Object obj) {
        if (obj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) obj).getResult_message();
        } else if (obj instanceof OkHttpException) {
            mFailureReason = "设备保存失败，" + ((OkHttpException) obj).getMsg();
        } else {
            mFailureReason = "设备保存失败，在服务端未知错误";
        }
        updateButtonUI(true);

        mSyncStatus.setText("6、设备信息同步到服务器失败，" + mFailureReason);
        mSyncStatus.setTextColor(Color.RED);
    }

    /**
     * Saving completes the gateway swap; sub-device registration follows as the last step.
     */
    public void saveFinish() {
        mSyncStatus.setText("6、设备信息保存，网关替换成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);

        baseHandler.sendEmptyMessage(handler_key.GET_SUB_DEVICE_LIST.ordinal());
    }

    /**
     * Links the house device record to the real_did of the device the server found.
     * mFoundMiiotItem must be set, which is true whenever SAVE is reached from polling or from a
     * SAVE_FAIL retry.
     */
    protected void syncHouseDevice() {
        ByLog.d(TAG, "syncHouseDevice");
        mSyncStatus.setText("6、设备信息同步到服务器中...");
        mSyncStatus.setTextColor(Color.BLACK);
        mSyncStatus.setVisibility(View.VISIBLE);
        mFailureReason = "";
        final HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("project_id", project_id);
        dataMap.put("house_id", BYSmartDeploy.gHouseId);
        dataMap.put("house_device_id", Integer.parseInt(houseDeviceItem.getHousedevice_id()));
        dataMap.put("real_id", mFoundMiiotItem.getReal_did());

        final Request post =
                CommonRequest.createPostRequest(
                        "https://api.smarthome.example/smartservice/mobile/housedevice/replace/save",
                        this,
                        mGson.toJson(dataMap));
        CommonOkHttpClient.post(post, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncHouseDevice onSuccess");
                Message msg = new Message();
                msg.what = handler_key.SAVE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "syncHouseDevice onFailure");
                Message message = new Message();
                message.what = handler_key.SAVE_FAIL.ordinal();
                message.obj = reasonObj;
                baseHandler.sendMessage(message);
            }
        }, HttpStrResult.class));
    }

    /**
     * Tells the server the device accepted the triple (write_ret 1). Only then does network config
     * begin.
     */
    private void updateTripleData() {
        ByLog.d(TAG, "updateTripleData");

        final HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("project_id", project_id);
        dataMap.put("house_id", BYSmartDeploy.gHouseId);
        dataMap.put("factory_mac", mDeviceMac);
        dataMap.put("write_ret", 1);

        final Request post = CommonRequest.createPostRequest("https://api.smarthome.example/smartservice/mobile/did/zkp/result",
                mGson.toJson(dataMap));
        CommonOkHttpClient.post(post, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getTripleData onSuccess");
                final Message message = new Message();
                message.what = handler_key.UPDATE_TRIPLE_DATA_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getTripleData onFailure");
                final Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.UPDATE_TRIPLE_DATA_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }
        }, HttpStrResult.class));
    }

    /**
     * Overrides the UPDATE_TRIPLE_DATA_FAIL key with SEND_DEVICE_TRIPLE_DATA_FAIL, so retry writes
     * the triple to the device again before reporting it.
     */
    private void updateTripleDataFail(Object obj) {
        if (obj instanceof HttpStrResult) {
            mFailureReason = ((HttpStrResult) obj).getResult_message();
        } else if (obj instanceof OkHttpException) {
            mFailureReason = ((OkHttpException) obj).getMsg();
        } else {
            mFailureReason = "在服务端未知错误";
        }

        mCurrentKey = handler_key.SEND_DEVICE_TRIPLE_DATA_FAIL;
        mTripleStatus.setText("3、三元组认证失败，" + mFailureReason);
        mTripleStatus.setTextColor(Color.RED);
        updateButtonUI(true);
    }

    private void updateTripleDataSuccess() {
        mTripleStatus.setText("3、三元组认证成功");
        mTripleStatus.setTextColor(Color.GREEN);
        baseHandler.sendEmptyMessage(handler_key.SEND_RPC_DATA.ordinal());
    }

    /**
     * Enabled means the flow waits for the user: blue "retry". Disabled means a step is running:
     * grey "adding". backToPrevious reads this state too.
     */
    private void updateButtonUI(boolean enable) {
        mBtnRetry.setEnabled(enable);
        if (enable) {
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            mBtnRetry.setText("重试");
        } else {
            mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
            mBtnRetry.setText("添加中");
        }
    }
}
