/*
 * Pairs a Bluetooth LE device with the selected house device entry. It advertises a
 * manufacturer-data packet and scans for a reply whose product ID matches the chosen model. It
 * then checks the MAC with the server, offering to delete a duplicate, connects over GATT, clears
 * and writes the room value (optionally over an encrypted channel set up by a public-key
 * exchange), reads the firmware version, saves the device to the server and opens the scene
 * screen. Each step is a handler_key message posted to baseHandler; onHandleMessage records it in
 * mCurrentKey and dispatches it, and the BLE and HTTP callbacks mostly just post messages.
 * Timeouts, disconnect handling and the retry button all branch on mCurrentKey, and messages that
 * arrive while paused are queued and replayed in onResume.
 */
package com.by.smart.appkit.qinlian;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.QingHouseAreaDeviceListBean;
import com.by.smart.appkit.bean.QingMacCheckBean;
import com.by.smart.appkit.bean.QingSaveDeviceBean;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.utils.QingAESUtil;
import com.google.gson.Gson;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Progress is shown in three numbered rows (connect, sync, save); each row turns black while its
 * step runs, green on success and red on failure.
 */
public class QingAdvertiseActivity extends BYConfigModuleBaseActivity {

    //region 属性变量
    private static final String TAG = QingAdvertiseActivity.class.getSimpleName();
    /**
     * Device chosen on the previous screen, read from the "HouseDeviceBean" extra. isMatchModel
     * compares its model with the product ID in scan replies, and saveDeviceSuccess fills in its
     * id, version and MAC before it is passed on to the scene screen.
     */
    private QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean qingDeviceItem;
    /**
     * Read from the "areaName" extra and sent as room_name in both the MAC check and the save
     * request.
     */
    private String areaName;
    /**
     * Last status code passed to handleDeviceStatus.
     */
    private int mBleDeviceStatus;
    /**
     * Obtained lazily from the library's adapter the first time startAdvertising runs.
     */
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    /**
     * Created once and reused, because stopAdvertising must pass the same callback instance that
     * started the advertisement.
     */
    private AdvertiseCallback mAdvertiseCallback;
    /**
     * Set by isDeviceResponse when a legacy reply passes its CRC but carries another model. It
     * tells handleLegacyDevice to show the mismatch dialog, and is cleared when that dialog closes
     * or a matching device is found.
     */
    private boolean mIsShownUnmatchDialog = false;
    private MaterialDialog mUnmatchDialog;
    /**
     * Stays null until findDevice stores the scan hit; the scan onStop handler shows the timeout
     * dialog only while it is still null.
     */
    private BleDevice mBleDevice;
    /**
     * Version string read from the 9f04 characteristic; it is sent with the save request and
     * stored on qingDeviceItem.
     */
    private String mAppVersion;
    /**
     * Starts false and is true only between onResume and onPause. While it is false,
     * onHandleMessage queues messages instead of running them, so anything posted before the first
     * onResume waits for it.
     */
    private boolean mIsForeground;
    /**
     * Step in progress. onHandleMessage sets it for every key except DEVICE_STATUS and
     * WRITE_ROOM_CMD_TIMEOUT, and failure paths overwrite it with a *_FAIL or timeout key so that
     * the retry button can map it back to a step.
     */
    private handler_key mCurrentKey;
    /**
     * Parsed server reply for result code 7001; deleteDuplicateDevice takes the house_device_id
     * and mac_addr to delete from it.
     */
    private QingMacCheckBean mDuplicateBean;
    private boolean mIsBleReleased = false;      // 防止重复释放蓝牙相关资源
    /**
     * Becomes true only when the device confirms the shared key (reply 0x21 0x00). From then on,
     * clear and write commands go through writeEncryptCommandToDevice and on9F02Changed decrypts
     * low-numbered replies.
     */
    private Boolean mIsSecretMode = false;
    /**
     * Created only in enableSecretMode, so every encrypted write or decrypt assumes the key
     * exchange has at least begun.
     */
    private QingAESUtil mQingAESUtil;            // 加解密工具
    /**
     * Created during activity construction, so it is bound to the main thread's looper; every UI
     * step therefore runs on the main thread.
     */
    private MyHandler baseHandler = new MyHandler(this);
    /**
     * Messages deferred while the activity is paused, kept in arrival order and re-sent by
     * onResume.
     */
    private final List<Message> mPendingMessages = new ArrayList<>();
    /**
     * Built once by setScanCallback and reused each time advertising restarts and scanning begins
     * again.
     */
    private BleScanCallback<BleDevice> mScanCallback;
    /**
     * Also serves as a session flag: the connect, read and notify callbacks drop their events once
     * readAppVersionSuccess or releaseBleResource sets it to null.
     */
    private BleConnectCallback<BleDevice> mConnectCallback;
    /**
     * First discovered service whose UUID contains "9f00"; every later read and write looks up its
     * characteristic inside this service.
     */
    protected BluetoothGattService mGattService;
    /**
     * Created lazily by readAppVersion and cancelled in releaseBleResource.
     */
    private BleReadCallback mReadCallback;

    /**
     * Kept disabled and grey while a step is running and enabled in blue after a failure;
     * onBackPrevious reads this state to decide whether to warn before leaving.
     */
    @BindView(R.id.btnRetry) Button mBtnRetry;
    @BindView(R.id.ll_ad_tip) LinearLayout mLlTip;
    @BindView(R.id.tv_ql_name) TextView mTvDeviceName;
    @BindView(R.id.tv_connect_device) TextView mTvConnect;
    @BindView(R.id.tv_sync_device) TextView mTvSync;
    @BindView(R.id.tv_save_device) TextView mTvSave;
    @BindView(R.id.ll_ad_add) RelativeLayout mRlAdd;

    //endregion

    private static class MyHandler extends Handler {
        private final WeakReference<QingAdvertiseActivity> mActivity;

        private MyHandler(QingAdvertiseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already have been collected; in that case the message is dropped.
            QingAdvertiseActivity activity = mActivity.get();
            if (activity != null) {
                activity.onHandleMessage(msg);
            }
        }
    }

    /**
     * Ordinals travel as Message.what and onHandleMessage turns them back with values()[msg.what],
     * so every message sent to baseHandler must use one of these ordinals.
     */
    private enum handler_key {
        START_ADVERTISE,            // 开始传播
        CHECK_DUPLICATE,            // 校验Mac
        CHECK_DUPLICATE_SUCCESS,    // 校验成功
        CHECK_DUPLICATE_ERR,        // 校验失败
        DELETE_DUPLICATE_DEVICE,    // 删除旧设备
        DELETE_DUPLICATE_DEVICE_SUCCESS,
        DELETE_DUPLICATE_DEVICE_ERR,
        DEVICE_STATUS,              // 设备状态
        CONNECT_DEVICE,             // 连接设备
        CLEAR_ROOM_CMD,
        CLEAR_ROOM_CMD_SUCCESS,
        CLEAR_ROOM_CMD_FAIL,
        WRITE_ROOM_CMD,
        WRITE_ROOM_CMD_SUCCESS,
        WRITE_ROOM_CMD_FAIL,
        READ_APP_VERSION,           // 读取版本号
        READ_APP_VERSION_SUCCESS,
        READ_APP_VERSION_FAIL,
        WRITE_ROOM_CMD_TIMEOUT,
        GET_DEVICE_ERR_INFO,
        SAVE_DEVICE,                // 保存设备
        SAVE_DEVICE_SUCCESS,
        SAVE_DEVICE_FAIL,
        INTENT_SCENE_ACTIVITY,      // 去到子设备状态页
        FINISH,                     // 退出
        MAX,
    }

    /**
     * 功能描述: 检查蓝牙状态，没蓝牙提示消失
     */
    private void checkBlueStatus() {
        // 检查设备是不是支持蓝牙
        if (!cn.com.heaton.blelibrary.ble.Ble.getInstance().isSupportBle(this)) {
            quitMaterialAlert(this, "扫码蓝牙失败", "设备不支持蓝牙功能");
        } else {
            // 检查蓝牙是不是没开
            if (cn.com.heaton.blelibrary.ble.Ble.getInstance().isBleEnable()) {
                requestPermission();
            } else {
                ByLog.d(TAG, "enableBle");
                // When Bluetooth is off the library asks to turn it on, and onActivityResult
                // treats request code 1 as the answer that continues into requestPermission.
                cn.com.heaton.blelibrary.ble.Ble.getInstance().turnOnBlueTooth(this);
            }
        }
    }

    /**
     * Request codes that let onRequestPermissionsResult tell the location request from the Android
     * 12+ scan/connect request.
     */
    private static final int GET_PERMISSION = 10086;
    private static final int GET_PERMISSION_HIGH = (10987);

    /**
     * 功能描述: 请求授权才能扫描蓝牙
     */
    private void requestPermission() {
        // 1. 先申请定位权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Location is checked first on every version; below Android 12 it is the only
            // permission needed before the flow starts.
            ByLog.i(TAG, "requestPermission 已有定位权限");
            // 2. 是否需要高版本权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12 and later also need BLUETOOTH_SCAN and BLUETOOTH_CONNECT at runtime,
                // which requestBleScan checks.
                requestBleScan();
            } else {
                // 无需权限检查
                handleFirstAction();
            }
        } else {
            // The answer arrives in onRequestPermissionsResult with GET_PERMISSION, which starts
            // the flow or finishes the activity.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, GET_PERMISSION);
            ByLog.e(TAG, "没有定位权限，请求权限");
        }
    }

    /**
     * 功能描述: Android12+才需要，申请扫描和连接权限，开始扫描逻辑
     */
    private void requestBleScan() {
        // The flow starts only when both permissions are granted; if either is missing, both are
        // requested together.
        int scanPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
        ByLog.i(TAG, "requestBleScan scanPermission:" + scanPermission);
        int conPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
        ByLog.i(TAG, "requestBleScan conPermission:" + conPermission);
        if (scanPermission == PackageManager.PERMISSION_GRANTED
                && conPermission == PackageManager.PERMISSION_GRANTED) {
            handleFirstAction();
        } else {
            // Results come back in this array order, which onRequestPermissionsResult relies on
            // when it checks indexes 0 and 1.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            }, GET_PERMISSION_HIGH);
        }
    }

    /**
     * 功能描述: 校验Mac，并且删除
     */
    private void deleteDuplicateDevice() {
        // Precondition: mDuplicateBean is non-null, because this runs only from the confirm button
        // of the duplicate dialog that checkDuplicateFailed opens after storing it.
        ByLog.d(TAG, "deleteDuplicateDevice");
        ProgressUtil.showProgressDialog(QingAdvertiseActivity.this, "校验Mac中");
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("house_device_id", mDuplicateBean.getData().getHouse_device_id());
        paramsMap.put("mac_addr", mDuplicateBean.getData().getMac_addr());
        Gson gson = new Gson();
        String jsonStr = gson.toJson(paramsMap);
        // Sends the old record's id and MAC as JSON; both outcomes close the progress dialog and
        // come back as DELETE_DUPLICATE_DEVICE_SUCCESS or DELETE_DUPLICATE_DEVICE_ERR.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/housedevice/ql/mac_repeat/del", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.DELETE_DUPLICATE_DEVICE_ERR.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg. obj = responseObj;
                msg.what = handler_key.DELETE_DUPLICATE_DEVICE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, HttpStrResult.class));
    }

    /**
     * 功能描述: 删除重复设备成功，进行绑定流程
     */
    private void handleDeleteDuplicateMacSuccess() {
        // Once the old record is deleted the MAC is treated as checked, so the flow goes straight
        // to connecting without asking the server again.
        checkDuplicateSuccess();
    }

    /**
     * 功能描述: 删除重复失败进行重试
     */
    private void handleDeleteDuplicateMacFail(Object reasonObj) {
        // A failed delete does not retry the delete alone; three seconds later the whole flow
        // starts again from advertising and scanning.
        handleFailureEvent("删除设备失败", reasonObj);
        // 等待三秒进行重试
        baseHandler.sendEmptyMessageDelayed(handler_key.START_ADVERTISE.ordinal(), 3000);
    }

    /**
     * 功能描述: 连接设备
     */
    private void connectDevice() {
        // Relies on findDevice having set mBleDevice and built mConnectCallback; the outcome
        // arrives later as DEVICE_STATUS messages.
        ByLog.d(TAG, "connectDevice");
        mTvConnect.setText("1、连接设备中...");
        mTvConnect.setTextColor(Color.BLACK);
        mTvSync.setVisibility(View.INVISIBLE);      // 写状态是等待状态，只有成功了才能显示状态
        mTvSave.setVisibility(View.INVISIBLE);
        // Later steps only reveal the sync and save rows once they start, so both rows are hidden
        // while connecting.
        cn.com.heaton.blelibrary.ble.Ble.getInstance().connect(mBleDevice, mConnectCallback);
    }

    private void getDeviceErrInfo() {
        // Marks the flow as failed and replaces any open quit dialog with one whose button closes
        // the activity.
        ByLog.d(TAG, "writeRoomTimeOut mCurrentKey:" + mCurrentKey);
        mTvSync.setText("2、同步房间号失败,设备异常消息");
        mTvSync.setTextColor(Color.RED);
        mTvSync.setVisibility(View.VISIBLE);
        // GET_DEVICE_ERR_INFO is not one of the keys the retry button remaps, so a retry would
        // post this same step again.
        mCurrentKey = handler_key.GET_DEVICE_ERR_INFO;        // err
        if (mQuitDialog != null) {
            ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        noIDAlert(QingAdvertiseActivity.this, "同步房间失败", "退出", new ByOnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 功能描述: 清除房间
     */
    private void clearRoomNo() {
        // First device step after the connection is ready; a reply with first byte 0x01 and second
        // byte 0x00 leads to CLEAR_ROOM_CMD_SUCCESS.
        ByLog.d(TAG, "clearRoomNo");
        mTvSync.setText("2、同步房间号中...");
        mTvSync.setTextColor(Color.BLACK);
        mTvSync.setVisibility(View.VISIBLE);
        // In secret mode the payload {1,1} is encrypted and framed with index 0x01 and given a 10
        // s timeout; otherwise the plain byte 1 is sent with a 5 s timeout. clearRoomNoSuccess or
        // writeRoomCmdFail cancels the timeout.
        if (mIsSecretMode) {
            byte[] roomBytes = {1, 1};
            writeEncryptCommandToDevice((byte)0x01, roomBytes);
            // 10秒钟之后还没清除成功，提示超时
            baseHandler.sendEmptyMessageDelayed(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal(), 10 * 1000);
        } else {
            byte[] roomBytes = {1};
            writeCommandToDevice(roomBytes);
            // 5秒钟之后还没清除成功，提示超时
            baseHandler.sendEmptyMessageDelayed(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal(), 5 * 1000);
        }

    }

    /**
     * 功能描述: 9F02 特征值变化解析
     */
    private void on9F02Changed(BluetoothGattCharacteristic characteristic) {
        // Parses notifications from 9f02 by their first byte: 0x01 is the clear result, 0x02 is
        // write success, 0x00 is a device error code, 0x20 carries the device public key and 0x21
        // is the shared-key check result. For example 01 00 clears successfully, while 00 03
        // reports the error text for code 3.
        byte[] receiveBytes = characteristic.getValue();
        if (receiveBytes == null || receiveBytes.length == 0) {
            ByLog.w(TAG, "on9F02Changed empty receiveBytes");
            return;
        }
        ByLog.i(TAG, "on9F02Changed characteristic receiveBytes:"
                + ByteUtils.toHexText(receiveBytes));
        byte value = receiveBytes[0];
        // Because Java bytes are signed, in secret mode first bytes 0x01 to 0x09 and also 0x80 to
        // 0xFF go to decryption; 0x00, 0x20 and 0x21 stay on the plain path.
        if (mIsSecretMode && value != 0x00 && value <= 0x09) {
            decrypt9F02Bytes(receiveBytes);
            return;
        }
        // These three codes read receiveBytes[1], so a one-byte notification with them is dropped;
        // a lone 0x02 is still accepted as write success.
        if ((value == 0x01 || value == 0x00 || value == 0x21) && receiveBytes.length < 2) {
            ByLog.w(TAG, "on9F02Changed receiveBytes length invalid:" + receiveBytes.length);
            return;
        }
        if (value == 0x01) {
            // 清除成功
            if (receiveBytes[1] == 0x00) {
                baseHandler.sendEmptyMessage(handler_key.CLEAR_ROOM_CMD_SUCCESS.ordinal());
            } else {
                // 清除房间的异常
                baseHandler.sendEmptyMessage(handler_key.CLEAR_ROOM_CMD_FAIL.ordinal());
            }
        } else if (value == 0x02) {
            // 写房间号成功
            baseHandler.sendEmptyMessage(handler_key.WRITE_ROOM_CMD_SUCCESS.ordinal());
        } else if (value == 0x00) {
            // 设备异常，房间号设置请求错误
            byte errorCode = receiveBytes[1];
            // Error code 0x01 starts the key exchange instead of failing the step; the pending
            // step timeout keeps running while the exchange goes on.
            if (errorCode == 0x01) {
                enableSecretMode();
            } else {
                // 其它异常情况
                Message msg = new Message();
                // The failure key follows the step in progress: during a clear it becomes
                // CLEAR_ROOM_CMD_FAIL, otherwise WRITE_ROOM_CMD_FAIL. The retry button later
                // restarts from the clear or the write step accordingly.
                if (mCurrentKey == handler_key.CLEAR_ROOM_CMD) {
                    mCurrentKey = handler_key.CLEAR_ROOM_CMD_FAIL;
                } else {
                    mCurrentKey = handler_key.WRITE_ROOM_CMD_FAIL;
                }
                if (errorCode == 0x02) {
                    msg.obj = "长度错误";
                } else if (errorCode == 0x03) {
                    msg.obj = "验签失败";
                } else if (errorCode == 0x04) {
                    msg.obj = "解密错误";
                } else {
                    msg.obj = "未知错误";
                }
                msg.what = mCurrentKey.ordinal();
                baseHandler.sendMessage(msg);
            }
        } else if (value == 0x20) {
            // 公钥
            if (receiveBytes.length == 65) {
                try {
                    // 公钥， 要去掉开头的 内容
                    byte[] publicKey = new byte[64];
                    System.arraycopy(receiveBytes, 1, publicKey, 0, publicKey.length);
                    // The shared secret is derived from the device key, and verifyShareKey then
                    // proves it by sending this phone's MAC encrypted under it.
                    mQingAESUtil.generateSharedSecret(publicKey);
                    verifyShareKey();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    if (mCurrentKey == handler_key.CLEAR_ROOM_CMD) {
                        mCurrentKey = handler_key.CLEAR_ROOM_CMD_FAIL;
                    } else {
                        mCurrentKey = handler_key.WRITE_ROOM_CMD_FAIL;
                    }
                    msg.what = mCurrentKey.ordinal();
                    msg.obj = "解析共享秘钥异常";
                    baseHandler.sendMessage(msg);
                }
            } else {
                // 长度对不上
                Message msg = new Message();
                if (mCurrentKey == handler_key.CLEAR_ROOM_CMD) {
                    mCurrentKey = handler_key.CLEAR_ROOM_CMD_FAIL;
                } else {
                    mCurrentKey = handler_key.WRITE_ROOM_CMD_FAIL;
                }
                msg.what = mCurrentKey.ordinal();
                msg.obj = "秘钥长度异常";
                baseHandler.sendMessage(msg);
            }
        } else if (value == 0x21) {
            if (receiveBytes[1] == 0x00) {
                // From this point clearRoomNo and writeRoomNo send encrypted frames.
                mIsSecretMode = true;
                ByLog.d(TAG, "验证共享秘钥成功");
                // Re-posts the step that was interrupted, for example CLEAR_ROOM_CMD, so it runs
                // again, this time encrypted.
                baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
            } else {
                Message msg = new Message();
                if (mCurrentKey == handler_key.CLEAR_ROOM_CMD) {
                    mCurrentKey = handler_key.CLEAR_ROOM_CMD_FAIL;
                } else {
                    mCurrentKey = handler_key.WRITE_ROOM_CMD_FAIL;
                }
                msg.what = mCurrentKey.ordinal();
                msg.obj = "验证共享秘钥失败";
                baseHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 功能描述: 清除房间成功，开始写房间号
     */
    private void clearRoomNoSuccess() {
        // Removes the pending clear timeout before the write step posts its own, so the old timer
        // cannot fail the write.
        baseHandler.removeMessages(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal());
        baseHandler.sendEmptyMessage(handler_key.WRITE_ROOM_CMD.ordinal());
    }

    /**
     * 功能描述: 开始流程，启动广播
     */
    private void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        baseHandler.sendEmptyMessage(handler_key.START_ADVERTISE.ordinal());
    }

    private void onHandleMessage(Message msg) {
        // Throws for any what value that is not a handler_key ordinal.
        handler_key key = handler_key.values()[msg.what];
        // DEVICE_STATUS and timeout messages are judged against the step already running, so they
        // must not overwrite it; handleDeviceStatus and writeRoomTimeOut both branch on
        // mCurrentKey.
        if (key != handler_key.DEVICE_STATUS
                && key != handler_key.WRITE_ROOM_CMD_TIMEOUT) {
            mCurrentKey = key;
        }
        // The step is recorded before this check, so mCurrentKey names a deferred step even while
        // it waits in the queue.
        if (!mIsForeground) {
            ByLog.d(TAG, "onHandleMessage return due to background");
            // A copy is queued because the looper recycles the original message once handleMessage
            // returns.
            mPendingMessages.add(Message.obtain(msg));
            return;
        }
        // Keys with no case here only update mCurrentKey.
        switch (key) {
            case START_ADVERTISE:
                startAdvertising();
                break;
            case CHECK_DUPLICATE_SUCCESS:
                checkDuplicateSuccess();
                break;
            case CHECK_DUPLICATE:
                checkValidFromServer();
                break;
            case CHECK_DUPLICATE_ERR:
                checkDuplicateFailed(msg.obj);
                break;
            case DELETE_DUPLICATE_DEVICE:
                deleteDuplicateDevice();
                break;
            case DELETE_DUPLICATE_DEVICE_SUCCESS:
                handleDeleteDuplicateMacSuccess();
                break;
            case DELETE_DUPLICATE_DEVICE_ERR:
                handleDeleteDuplicateMacFail(msg.obj);
                break;
            case DEVICE_STATUS:
                handleDeviceStatus((int) msg.obj);
                break;
            case CONNECT_DEVICE:
                connectDevice();
                break;
            case CLEAR_ROOM_CMD:
                clearRoomNo();
                break;
            case CLEAR_ROOM_CMD_SUCCESS:
                clearRoomNoSuccess();
                break;
            case WRITE_ROOM_CMD:
                writeRoomInfoToDevice();
                break;
            case WRITE_ROOM_CMD_SUCCESS:
                writeRoomInfoSuccess();
                break;
            case CLEAR_ROOM_CMD_FAIL:
            case WRITE_ROOM_CMD_FAIL:
                writeRoomCmdFail(msg.obj);
                break;
            case READ_APP_VERSION:
                readAppVersionFromDevice();
                break;
            case READ_APP_VERSION_SUCCESS:
                String appVersion = (String)msg.obj;
                readAppVersionSuccess(appVersion);
                break;
            case SAVE_DEVICE:
                saveDeviceToServer();
                break;
            case SAVE_DEVICE_SUCCESS:
                saveDeviceSuccess(msg.obj);
                break;
            case SAVE_DEVICE_FAIL:
                saveDeviceFail(msg.obj);
                break;
            case WRITE_ROOM_CMD_TIMEOUT:
                writeRoomTimeOut();
                break;
            case GET_DEVICE_ERR_INFO:
                getDeviceErrInfo();
                break;
            case INTENT_SCENE_ACTIVITY:
                intentToSceneActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 功能描述: 去到子设备状态页
     */
    private void intentToSceneActivity() {
        // Sends the item as updated by saveDeviceSuccess; intentType 3 is passed through to the
        // scene screen. This activity is not finished here.
        Intent intent = new Intent(this, QingSceneActivity.class);
        intent.putExtra("HouseDeviceBean", qingDeviceItem);
        intent.putExtra("intentType", 3);
        startActivity(intent);
    }

    /**
     * 功能描述: 保存设备
     */
    private void saveDeviceSuccess(Object reasonObj) {

        try {
            ByLog.d(TAG, "saveDeviceSuccess");
            // Any exception here, such as a missing data field, is only printed, and the scene
            // screen is not opened.
            QingSaveDeviceBean bean = (QingSaveDeviceBean) reasonObj;

            mTvSave.setText("3、添加设备成功");
            mTvSave.setTextColor(Color.GREEN);

            // The server-assigned id, the version read from the device and the scanned MAC are
            // copied onto the item handed to the scene screen.
            qingDeviceItem.setHouse_device_id(bean.getData().getHouse_device_id());
            qingDeviceItem.setVersion(mAppVersion);         // 在第三步保存设备获取id，同时也保存了版本号
            qingDeviceItem.setMac_addr(mBleDevice.getBleAddress());   // 保存设备需要保存mac地址
            // Waits one second so the green result stays visible before the scene screen opens.
            baseHandler.sendEmptyMessageDelayed(handler_key.INTENT_SCENE_ACTIVITY.ordinal(), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 功能描述: 保存设备失败处理
     */
    private void saveDeviceFail(Object reasonObj) {
        // mCurrentKey is SAVE_DEVICE_FAIL at this point, so the enabled retry button re-posts
        // SAVE_DEVICE, which repeats only the server request; the BLE link was already released by
        // readAppVersionSuccess.
        handleFailureEvent("添加设备失败", reasonObj);
        mTvSave.setText("3、添加设备失败");
        mTvSave.setTextColor(Color.RED);
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    /**
     * 功能描述: 读取设备版本号
     */
    private void readAppVersionFromDevice() {
        ByLog.d(TAG, "readAppVersionFromDevice");
        // The result arrives through mReadCallback as READ_APP_VERSION_SUCCESS, or as
        // READ_APP_VERSION_FAIL when the read fails or the characteristic is missing.
        readAppVersion();
        // The read reuses the WRITE_ROOM_CMD_TIMEOUT key; writeRoomTimeOut picks the
        // version-specific text because mCurrentKey is READ_APP_VERSION.
        baseHandler.sendEmptyMessageDelayed(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal(), 5 * 1000);
    }

    /**
     * 功能描述: 合并操作，读取版本号成功
     */
    private void readAppVersionSuccess(String appVersion) {
        ByLog.d(TAG, "readAppVersionSuccess");
        // The timeout is cancelled first so it cannot fire while the later steps run.
        baseHandler.removeMessages(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal());      //  清除超时提示
        this.mAppVersion = appVersion;
        // 注销连接回调并断开连接
        if (mConnectCallback != null) {
            // Setting mConnectCallback to null here makes the notify and read callbacks ignore any
            // late events, and it keeps releaseBleResource from cancelling the same callback a
            // second time.
            cn.com.heaton.blelibrary.ble.Ble.getInstance().cancelCallback(mConnectCallback);
            mConnectCallback = null;
        }
        if (mBleDevice != null) {
            cn.com.heaton.blelibrary.ble.Ble.getInstance().disconnect(mBleDevice);
        }
        // Bluetooth is no longer needed, since saving is a server call; the flag inside
        // releaseBleResource makes the later call from onDestroy do nothing.
        releaseBleResource();       // 释放蓝牙的相关资源
        // 发送保存设备
        baseHandler.sendEmptyMessage(handler_key.SAVE_DEVICE.ordinal());

    }

    /**
     * 功能描述: 注销释放蓝牙资源
     */
    private void releaseBleResource() {
        // Runs at most once per activity, whether it is first reached from readAppVersionSuccess
        // or from onDestroy.
        if (mIsBleReleased) return;
        // Advertising is stopped before the callbacks are cancelled, and the library singleton is
        // released last.
        ByLog.d(TAG, "releaseBleResource");
        mIsBleReleased= true;
        stopAdvertising();          // 停止广播
        // 1、注销回调
        if (mScanCallback != null) {
            cn.com.heaton.blelibrary.ble.Ble.getInstance().cancelCallback(mScanCallback);
            mScanCallback = null;
        }
        if (mConnectCallback != null) {
            cn.com.heaton.blelibrary.ble.Ble.getInstance().cancelCallback(mConnectCallback);
            mConnectCallback = null;
        }
        if (mReadCallback != null) {
            cn.com.heaton.blelibrary.ble.Ble.getInstance().cancelCallback(mReadCallback);
            mReadCallback = null;
        }
        // 2、释放蓝牙库
        cn.com.heaton.blelibrary.ble.Ble.getInstance().released();
    }

    /**
     * 功能描述: 保存设备到服务器
     */
    private void saveDeviceToServer() {
        // The save request repeats the MAC-check parameters and adds the version read from the
        // device.
        ByLog.d(TAG, "saveDeviceToServer");
        mTvSave.setText("3、添加设备中...");
        mTvSave.setTextColor(Color.BLACK);
        mTvSave.setVisibility(View.VISIBLE);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        paramsMap.put("housetype_device_id", qingDeviceItem.getHousetype_device_id());
        paramsMap.put("room_name", areaName);
        paramsMap.put("mac_addr", mBleDevice.getBleAddress());
        paramsMap.put("model", qingDeviceItem.getModel());
        paramsMap.put("version", mAppVersion);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(paramsMap);
        // Both outcomes come back through the handler as SAVE_DEVICE_SUCCESS with a
        // QingSaveDeviceBean, or as SAVE_DEVICE_FAIL.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/housedevice/ql/save", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "saveDeviceToServer onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.SAVE_DEVICE_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "saveDeviceToServer onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.SAVE_DEVICE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, QingSaveDeviceBean.class));
    }

    /**
     * 功能描述: 写房间命令
     */
    private void writeRoomInfoToDevice() {
        // The value written is BYSmartDeploy.gHouseId; writeRoomNo frames it with command byte
        // 0x02 and encrypts it in secret mode.
        ByLog.d(TAG, "writeRoomInfoToDevice houseId:" + BYSmartDeploy.gHouseId);
        writeRoomNo(BYSmartDeploy.gHouseId);
        // A 5 s guard; a reply with first byte 0x02 leads to writeRoomInfoSuccess, which cancels
        // it.
        baseHandler.sendEmptyMessageDelayed(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal(), 5 * 1000);
    }

    /**
     * 功能描述: 写房间号成功
     */
    private void writeRoomInfoSuccess() {
        ByLog.d(TAG, "writeRoomInfoSuccess");
        // Same reason as in readAppVersionSuccess: the guard must not outlive the step that posted
        // it.
        baseHandler.removeMessages(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal());      //  清除超时提示
        mTvSync.setText("2、同步房间号成功");
        mTvSync.setTextColor(Color.GREEN);
        // 主动读取版本号
        baseHandler.sendEmptyMessage(handler_key.READ_APP_VERSION.ordinal());
    }

    /**
     * 功能描述: 设备返回清除/写房间号失败的处理 UI
     */
    private void writeRoomCmdFail(Object reasonObj) {
        // Any pending step timeout is cancelled so that a later timeout dialog does not cover this
        // failure.
        baseHandler.removeMessages(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal());
        // Messages sent as empty messages, such as a clear reply with a non-zero second byte, have
        // a null obj and show the text without a reason.
        mTvSync.setText(reasonObj != null ? "2、同步房间号失败," + reasonObj : "2、同步房间号失败");
        mTvSync.setTextColor(Color.RED);
        mTvSync.setVisibility(View.VISIBLE);
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    /**
     * 功能描述: 通信超时的处理 UI
     */
    private void writeRoomTimeOut() {
        // mCurrentKey still holds the step that timed out, because onHandleMessage does not record
        // timeout messages.
        ByLog.d(TAG, "writeRoomTimeOut mCurrentKey:" + mCurrentKey);

        // Several timers can be pending, so once one timeout has been shown the rest are ignored.
        if (mCurrentKey == handler_key.WRITE_ROOM_CMD_TIMEOUT) {
            ByLog.d(TAG, "writeRoomTimeOut dialog already shown!");
            return;
        }

        // Each step shows its own failure text; for any other step the previous text stays and
        // only turns red.
        if (mCurrentKey == handler_key.CLEAR_ROOM_CMD) {
            mTvSync.setText("2、同步房间号失败,清除异常");
        } else if (mCurrentKey == handler_key.WRITE_ROOM_CMD) {
            mTvSync.setText("2、同步房间号失败");
        } else if (mCurrentKey == handler_key.READ_APP_VERSION) {
            mTvSync.setText("2、同步房间号失败, 获取版本号异常");
        }
        mTvSync.setTextColor(Color.RED);
        mTvSync.setVisibility(View.VISIBLE);
        // After this, the retry button maps WRITE_ROOM_CMD_TIMEOUT back to CLEAR_ROOM_CMD and
        // restarts the sync from the clear step.
        mCurrentKey = handler_key.WRITE_ROOM_CMD_TIMEOUT;        // err
        if (mQuitDialog != null) {
            ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        // The dialog button enables retry instead of closing the activity.
        noIDAlert(QingAdvertiseActivity.this, "同步房间失败", "退出", new ByOnClickListener() {
            @Override
            public void onClick(View view) {
                mBtnRetry.setEnabled(true);
                mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            }
        });
    }

    /**
     * 功能描述: 校验服务器是否已存在这个设备
     */
    private void checkValidFromServer() {
        // Asks the server whether this MAC is already registered. The reply comes back as
        // CHECK_DUPLICATE_SUCCESS, or as CHECK_DUPLICATE_ERR, which includes the 7001 duplicate
        // case.
        ByLog.d(TAG, "checkValidFromServer");
        ProgressUtil.showProgressDialog(QingAdvertiseActivity.this, "校验Mac中");
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        paramsMap.put("housetype_device_id", qingDeviceItem.getHousetype_device_id());
        paramsMap.put("room_name", areaName);
        paramsMap.put("mac_addr", mBleDevice.getBleAddress());
        paramsMap.put("model", qingDeviceItem.getModel());
        Gson gson = new Gson();
        String jsonStr = gson.toJson(paramsMap);
        // Both callbacks close the progress dialog before posting, so it never stays open after
        // the request ends.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/housedevice/ql/mac_exist/check", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.CHECK_DUPLICATE_ERR.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.CHECK_DUPLICATE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, HttpStrResult.class));
    }

    /**
     * 功能描述: 检查设备重复失败
     */
    private void checkDuplicateFailed(Object reasonObj) {
        ByLog.d(TAG, "checkDuplicateFailed");
        // A failure that is not an HttpStrResult is treated like any other error and advertising
        // restarts after 3 s.
        if (reasonObj instanceof HttpStrResult) {
            HttpStrResult httpResult = (HttpStrResult) reasonObj;
            // Result code 7001 is the duplicate-MAC case that offers deletion; every other code
            // falls through to the generic retry.
            if (httpResult != null && httpResult.getResult_code().equals("7001")) {
                ByLog.d(TAG, "checkDuplicateFailed 7001");
                // mac地址已存在
                try {
                    QingMacCheckBean duplicateBean;
                    Gson gson = new Gson();
                    // The result is turned back into JSON and parsed as QingMacCheckBean so its
                    // data fields (house_device_id, mac_addr) can be read.
                    String jsonStr = gson.toJson(reasonObj);
                    duplicateBean = gson.fromJson(jsonStr, QingMacCheckBean.class);
                    // 提示弹框
                    mDuplicateBean = duplicateBean;
                    if (mDuplicateBean != null) {
                        // 提示设备的重复
                        showDeleteDuplicateDeviceDialog("发现相同Mac设备", mDuplicateBean.getResult_message());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing did not produce a bean, no dialog was shown, so the flow falls back
                // to the generic retry.
                if (mDuplicateBean == null) {
                    handleFailureEvent("校验MAC失败", reasonObj);
                    // 等待三秒进行重试
                    baseHandler.sendEmptyMessageDelayed(handler_key.START_ADVERTISE.ordinal(), 3000);
                }

            } else {
                ByLog.d(TAG, "checkDuplicateFailed other code");
                // Generic failure: show the reason and restart advertising and scanning after
                // three seconds.
                handleFailureEvent("校验MAC失败", reasonObj);
                // 等待三秒进行重试
                baseHandler.sendEmptyMessageDelayed(handler_key.START_ADVERTISE.ordinal(), 3000);
            }
        } else {
            ByLog.d(TAG, "checkDuplicateFailed other object!!!!");
            handleFailureEvent("校验MAC失败", reasonObj);
            // 等待三秒进行重试
            baseHandler.sendEmptyMessageDelayed(handler_key.START_ADVERTISE.ordinal(), 3000);
        }
    }

    /**
     * 功能描述: 校验设备成功
     */
    private void checkDuplicateSuccess() {
        ByLog.d(TAG, "checkDuplicateSuccess");
        // Hides the waiting tip and shows the three-step panel for the rest of the flow.
        mLlTip.setVisibility(View.GONE);
        mRlAdd.setVisibility(View.VISIBLE);
        setActionBar(true, true, "添加" + qingDeviceItem.getDevice_name());
        // Disabled while steps run; onBackPrevious uses this together with the visible panel to
        // warn before leaving mid-add.
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        // Connecting always follows a passed or resolved MAC check.
        baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
    }

    /***************************AeC加解密*******************************/

    public void enableSecretMode() {
        // Each call builds a new key pair. The frame is 0x20 followed by the raw public key, and
        // it is sent in plain form because no shared key exists yet.
        try {
            // 生成公钥
            mQingAESUtil = new QingAESUtil();
            byte[] pubKey = mQingAESUtil.getRawPublicKey();
            byte[] bytes = new byte[pubKey.length + 1];
            bytes[0] = 0x20;
            System.arraycopy(pubKey, 0, bytes, 1, pubKey.length);
            ByLog.d(TAG, "enableSecretMode sendBytes:" + ByteUtils.toHexString(bytes));
            // The device should answer on 9F02 with 0x20 and its own 64-byte key. If this throws,
            // nothing is posted and the step timeout already pending is what reports the failure.
            writeCommandToDevice(bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
            ByLog.e(TAG, "enableSecretMode ex:" + ex.getMessage());
        }
    }

    //region 蓝牙部分

    /**
     * 功能描述: 处理设备状态
     */
    private void handleDeviceStatus(int deviceStatus) {
        // Status codes come from the library's connection state, from -1 in onConnectException,
        // from 4 or 5 in onServicesDiscovered and from 7 in onNotifySuccess; a code with no branch
        // here, such as 4, only gets recorded.
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        mBleDeviceStatus = deviceStatus;
        // For -2 the warning's confirm button reconnects to the same mBleDevice, while its cancel
        // button closes the activity.
        if (deviceStatus == -2) {
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            mTvConnect.setTextColor(Color.RED);
            mTvConnect.setText("1、连接设备失败");
            showWarningAlert(-2, "未查找到设备",
                    "未扫描到相关蓝牙设备，请保证设备在手机可连接范围内， 是否重新查找？");
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus 设备已连接");
            mTvConnect.setTextColor(Color.GREEN);
            mTvConnect.setText("1、连接设备成功");
        } else if (deviceStatus == -1) {
            // Only logged; a real drop is expected to arrive as status 0.
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常, mCurrentKey:" + mCurrentKey);
        } else if (deviceStatus == 5) {
            // No service containing "9f00" was found, so the device cannot be used and the only
            // way on is the exit dialog.
            ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
            updateDeviceResetUI();
            if (mQuitDialog != null) {
                ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
                mQuitDialog.dismiss();
                mQuitDialog = null;
            }
            noIDAlert(this, "设备异常，请检查设备后重试！", "退出", new ByOnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else if (deviceStatus == 6) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
            updateDeviceResetUI();
            if (mQuitDialog != null) {
                ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
                mQuitDialog.dismiss();
                mQuitDialog = null;
            }
            noIDAlert(this, "设备异常，请检查设备后重试！", "退出", new ByOnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else if (deviceStatus == 0) {
            // A drop during the write step ends with an exit dialog, while a drop while connecting
            // enables retry, which re-posts CONNECT_DEVICE. In other steps only the log records
            // it.
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接, mCurrentKey:" + mCurrentKey);
            if (mCurrentKey == handler_key.WRITE_ROOM_CMD) {
                mTvConnect.setText("1、连接设备失败");
                mTvConnect.setTextColor(Color.RED);
                mTvSync.setText("2、设置房间号失败");
                mTvSync.setTextColor(Color.RED);
                if (mQuitDialog != null) {
                    ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
                    mQuitDialog.dismiss();
                    mQuitDialog = null;
                }
                // With a null listener this dialog sets nothing up for its button.
                noIDAlert(this, "设置房间号失败！设备异常断开，请检查设备是否版本过低！", "退出", null);

            } else if (mCurrentKey == handler_key.CONNECT_DEVICE) {
                mTvConnect.setText("1、连接设备失败");
                mTvConnect.setTextColor(Color.RED);
                mBtnRetry.setEnabled(true);
                mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            }
        } else if (deviceStatus == 7) {
            // Status 7 is posted once notifications are enabled, which means the link is ready for
            // commands.
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了 mCurrentKey:" + mCurrentKey);
            // The sync restarts from the clear step only while a connect, clear or write step is
            // in progress, so a late ready event after the version read starts nothing.
            if (mCurrentKey == handler_key.CONNECT_DEVICE
                    || mCurrentKey == handler_key.CLEAR_ROOM_CMD
                    || mCurrentKey == handler_key.WRITE_ROOM_CMD) {
                mTvSync.setVisibility(View.VISIBLE);
                mTvSync.setText("2、设置房间号中...");
                mTvSync.setTextColor(Color.BLACK);
                baseHandler.sendEmptyMessage(handler_key.CLEAR_ROOM_CMD.ordinal());  // 连接成功了 从清除的地方开始启动
            }
        }
    }

    /**
     * Shared by statuses 5 and 6 to mark the sync row failed before the exit dialog.
     */
    private void updateDeviceResetUI() {
        mTvSync.setVisibility(View.VISIBLE);
        mTvSync.setText("2、设置房间号失败");
        mTvSync.setTextColor(Color.RED);
    }

    /**
     * Built once; onLeScan filters scan records down to replies that use this activity's
     * advertising format.
     */
    private void setScanCallback() {
        if (mScanCallback == null) {
            mScanCallback = new BleScanCallback<BleDevice>() {
                @Override
                public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
                    // Parses under the library's lock object.
                    synchronized (cn.com.heaton.blelibrary.ble.Ble.getInstance().getLocker()) {
                        cn.com.heaton.blelibrary.ble.model.ScanRecord bleRecord =
                                cn.com.heaton.blelibrary.ble.model.ScanRecord.parseFromBytes(scanRecord);
                        if (bleRecord != null) {
                            // Replies are read from the same manufacturer ID 0x038F that
                            // getAdvertisementData uses.
                            byte[] manuBytes = bleRecord.getManufacturerSpecificData(0x038f);
                            // Payloads shorter than 24 bytes are ignored, as is any length other
                            // than 24 or 26.
                            if (manuBytes == null || manuBytes.length < 24) {
                                // 长度不够的就不予理会
                                return;
                            }
                            ByLog.e(TAG, "onLeScan manuOriginalBytes:" + ConvertUtils.bytes2HexString(manuBytes));
                            // 24 bytes is the legacy reply: a 2-byte prefix, then a block laid out
                            // like the 22 bytes this activity advertises. 26 bytes is the newer
                            // format.
                            if (manuBytes.length == 24) {
                                handleLegacyDevice(device, manuBytes);
                            } else if (manuBytes.length == 26) {
                                // 解析新协议
                                handleEncryptedDevice(device, manuBytes);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    ByLog.d(TAG, "onLeScan onStart");
                }

                @Override
                public void onStop() {
                    super.onStop();
                    ByLog.d(TAG, "onLeScan onStop");
                    // Advertising stops whenever scanning stops, so the device is not left
                    // advertising after the scan period set in initNormalBle (600000 ms).
                    stopAdvertising();
                    // The timeout dialog appears only if the screen is visible, no device was
                    // found and the flow is still at the advertising step; findDevice moves
                    // mCurrentKey on before it stops the scan.
                    if (mIsForeground
                            && mBleDevice == null
                            && (mCurrentKey == null || mCurrentKey == handler_key.START_ADVERTISE)) {
                        // The dialog is built on the UI thread.
                        QingAdvertiseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showScanTimeoutDialog();
                            }
                        });
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed");
                }
            };
        }
    }

    /**
     * 功能描述: 处理旧版本协议
     */
    private void handleLegacyDevice(BleDevice device, byte[] manuBytes) {
        // Drops the 2-byte prefix, so serviceDataBytes has the advertised layout: flag, byte 1, 16
        // encrypted bytes at 2..17 and a 4-byte CRC at 18..21.
        byte[] serviceDataBytes = new byte[22];
        System.arraycopy(manuBytes, 2, serviceDataBytes, 0, serviceDataBytes.length);
        ByLog.e(TAG, "onLeScan device before:" + device.toString());
        ByLog.d(TAG, "onLeScan manuBytes:" + ConvertUtils.bytes2HexString(serviceDataBytes));
        // Byte 1 is 0x00 in the packet this activity advertises, so packets with 0x00 there are
        // dropped instead of being checked.
        if (serviceDataBytes[1] == 0x00) {
            ByLog.w(TAG, "onLeScan discard, relay by other device");
            return;
        }
        // A valid reply for the selected model ends the scan through findDevice.
        if (isDeviceResponse(serviceDataBytes)) {
            // 比对是否响应
            findDevice(device);
        } else if (mIsShownUnmatchDialog) {
            // The flag was set by the isDeviceResponse call just above when the CRC matched but
            // the model did not.
            showUnmatchDialog();
        }
    }

    /**
     * 功能描述: 处理新版本协议
     */
    private void handleEncryptedDevice(BleDevice device, byte[] manuBytes) {
        // Unlike the legacy path, this path checks no CRC and decrypts nothing; it reads fields
        // straight from the 26-byte payload.
        ByLog.d(TAG, "handleEncryptedDevice encrypt !!!!");
        // Byte 2 must be 0x02; any other value drops the reply without a dialog.
        if (manuBytes[2] != 0x02) {
            ByLog.e(TAG, "encrypt version invalid return!!!!!");
            return;
        }
        // Offsets: esPdu = manuBytes[4..25] and sPdu = esPdu[2..17] = manuBytes[6..21], so the
        // product ID sits at manuBytes[8..9] and the logged MAC at manuBytes[12..17].
        byte[] esPdu = new byte[22];
        System.arraycopy(manuBytes, 4, esPdu, 0, esPdu.length);
        byte[] sPdu = new byte[16];
        System.arraycopy(esPdu, 2, sPdu, 0, sPdu.length);
        // The first byte of the 16-byte block must be 0x03, the same check the legacy path applies
        // after decrypting.
        int protocolVersion = sPdu[0];
        if (protocolVersion != 0x03) {
            // pdu 协议版本为03
            return;
        }
        byte[] pidBytes = new byte[2];
        pidBytes[0] = sPdu[2];
        pidBytes[1] = sPdu[3];
        int pidInt = ByteUtils.bytesToShort(pidBytes);
        ByLog.d(TAG, "handleEncryptedDevice pid:" + pidInt);
        // A product ID that maps to the selected model accepts the device; any mismatch, including
        // an unknown ID, opens the mismatch dialog directly.
        if (isMatchModel(pidInt)) {
            // 解析新协议
            byte[] macBytes = new byte[6];
            System.arraycopy(sPdu, 6, macBytes, 0, macBytes.length);
            String macBytesStr = ConvertUtils.bytes2HexString(macBytes);
            ByLog.d(TAG, "handleEncryptedDevice macBytesStr:" + macBytesStr);
            findDevice(device);
        } else {
            // This path shows the dialog without setting mIsShownUnmatchDialog.
            showUnmatchDialog();
        }
    }

    /**
     * 功能描述: 校验设备是否回复
     */
    private boolean isDeviceResponse(byte[] manuBytes) {
        // Receives the 22-byte block from handleLegacyDevice. It returns true only when the CRC
        // matches, the decrypted block starts with 0x03 and its product ID maps to the selected
        // model; any exception, such as a short decrypt result, also returns false.
        try {
            byte[] esPdu = new byte[16];
            System.arraycopy(manuBytes, 2, esPdu, 0, esPdu.length);
            ByLog.d(TAG, "isDeviceResponse esPdu:" + ConvertUtils.bytes2HexString(esPdu));
            QingSpecialCrc32 crc32 = new QingSpecialCrc32();
            // The CRC covers the 16 encrypted bytes at 2..17 with seed 0xFEFEFEFE, the same call
            // getAdvertisementData uses, so the byte order of the result matches the four bytes at
            // 18..21.
            byte[] crcBytes = ByteUtils.toBytes(crc32.CRC32_IEEE_init(esPdu, 16, 0xFEFEFEFE));
            String crcBytesStr = ConvertUtils.bytes2HexString(crcBytes);
            ByLog.d(TAG, "isDeviceResponse crcBytesStr:" + crcBytesStr);
            byte[] orgCrc = new byte[4];
            System.arraycopy(manuBytes, 18, orgCrc, 0, orgCrc.length);
            String verifyCrcStr = ConvertUtils.bytes2HexString(orgCrc);
            ByLog.d(TAG, "isDeviceResponse verifyCrcStr:" + verifyCrcStr);
            // Both sides are compared as hex strings, so a byte order that differs from the
            // advertisement would never match.
            if (crcBytesStr.equals(verifyCrcStr)) {
                byte[] devicePid = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
                byte[] aesKey = new byte[16];
                System.arraycopy(devicePid, 0, aesKey, 0, devicePid.length);
                // The key is built exactly as in getAdvertisementData, so the reply is decrypted
                // the same way the outgoing block was encrypted.
                byte[] pdu = EncryptUtils.decryptAES(esPdu, aesKey, "AES/ECB/NoPadding", null);
                ByLog.d(TAG, "isDeviceResponse pdu:" + ConvertUtils.bytes2HexString(pdu));
                int protocolVersion = pdu[0];
                if (protocolVersion != 0x03) {
                    // pdu 协议版本为03
                    return false;
                }
                // The product ID is read from decrypted bytes 2 and 3, and the logged MAC from
                // bytes 10..15.
                byte[] pidBytes = new byte[2];
                pidBytes[0] = pdu[2];
                pidBytes[1] = pdu[3];
                int pidInt = ByteUtils.bytesToShort(pidBytes);
                ByLog.d(TAG, "isDeviceResponse pid:" + pidInt);
                if (this.isMatchModel(pidInt)) {
                    // 解析新协议
                    byte[] macBytes = new byte[6];
                    System.arraycopy(pdu, 10, macBytes, 0, macBytes.length);
                    String macBytesStr = ConvertUtils.bytes2HexString(macBytes);
                    ByLog.d(TAG, "isDeviceResponse macBytesStr:" + macBytesStr);
                    return true;
                }
                // A reply that is valid but for another model sets this flag and returns false, so
                // handleLegacyDevice shows the mismatch dialog.
                mIsShownUnmatchDialog = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 功能描述: 判断设备的型号是否与当前添加信息一致
     */
    private boolean isMatchModel(int pidInt) {
        // With no selected device nothing can match, so every reply is rejected.
        if (qingDeviceItem == null) return false;
        // Maps each known product ID to a model string; the map is rebuilt on every call, and an
        // ID missing from it is treated as a mismatch.
        HashMap<Integer, String> dicModel = new HashMap<Integer, String>() {
            {
                put(0x4216, "bymiot.cs.wlv2");
                put(0x0F3A, "bymiot.switch.1kwlv1");
                put(0x0F39, "bymiot.switch.2kwlv1");
                put(0x0F38, "bymiot.switch.3kwlv1");
                put(0x0C92, "bymiot.switch.4kwlv1");
                put(0x0F35, "bymiot.switch.6kwlv1");
                put(0x0E01, "bymiot.curtain.wlv1");
                put(0x4413, "bymiot.airrtc.wlv2");
                put(0x5547, "bymiot.light.wlv3");
                put(0x6A17, "bymiot.cs.wlv3");
                put(0x6A1A, "bymiot.switch.1kwlv9");
                put(0x6A1B, "bymiot.switch.2kwlv9");
                put(0x6A1C, "bymiot.switch.3kwlv9");
                put(0x6A1D, "bymiot.switch.4kwlv9");
                put(0x6A1E, "bymiot.switch.6kwlv9");
                put(0x6A28, "bymiot.airrtc.wlv3");
                put(0x6A27, "bymiot.curtain.wlv10");
            }
        };
        String modeStr = dicModel.get(pidInt);
        if (modeStr == null) return false;
        // An exact, case-sensitive string match against the model of the selected item is
        // required.
        if (!modeStr.equals(qingDeviceItem.getModel())) return false;
        return true;
    }

    private void setConnectCallback() {
        // Built once per activity; each callback checks that mConnectCallback is still non-null,
        // so events after release are ignored.
        if (mConnectCallback == null) {
            mConnectCallback = new BleConnectCallback<BleDevice>() {
                @Override
                public void onConnectionChanged(BleDevice device) {
                    ByLog.d(TAG, "onConnectionChanged State:" + device.getConnectionState());
                    // The library's connection state is passed on unchanged as the status code for
                    // handleDeviceStatus.
                    if (mConnectCallback != null) {
                        Message msg = new Message();
                        msg.obj = device.getConnectionState();
                        msg.what = handler_key.DEVICE_STATUS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onConnectException(BleDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    // For error code 2030 the exception is ignored while mBleDevice still reports
                    // a connection; otherwise it becomes status -1.
                    if (errorCode == 2030) {
                        // 设备仍处于连接状态则忽略
                        if (mBleDevice != null
                                && mBleDevice.isConnected()) {
                            return;
                        }

                    }
                    if (mConnectCallback != null) {
                        Message msg = new Message();
                        msg.obj = -1;
                        msg.what = handler_key.DEVICE_STATUS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onServicesDiscovered(BleDevice device, BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.d(TAG, "onServicesDiscovered");
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    // After release, discovery results are dropped without posting a status.
                    if (mConnectCallback == null) return;
                    int deviceStatus = 5;
                    // Picks the first service whose UUID string contains "9f00" and reports 4; if
                    // none does, status 5 leads to the exit dialog.
                    for (BluetoothGattService gattServiceTmp : gatt.getServices()) {
                        if (gattServiceTmp.getUuid().toString().contains("9f00")) {
                            mGattService = gattServiceTmp;
                            deviceStatus = 4;
                            break;
                        }
                    }
                    Message msg = new Message();
                    msg.obj = deviceStatus;
                    msg.what = handler_key.DEVICE_STATUS.ordinal();
                    baseHandler.sendMessage(msg);
                }

                @Override
                public void onReady(BleDevice device) {
                    super.onReady(device);
                    // Notifications are enabled only inside the MTU callback, whatever status it
                    // reports, so setting them up always waits for the MTU request of 247 to
                    // finish.
                    ByLog.d(TAG, "onReady");
                    // 设置MTU后再开启通知
                    cn.com.heaton.blelibrary.ble.Ble.getInstance().setMTU(mBleDevice.getBleAddress(), 247,
                            new BleMtuCallback<BleDevice>() {
                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status) {
                            super.onMtuChanged(device, mtu, status);
                            ByLog.e(TAG, "BleMtuCallback mtu:" + mtu + ", status:" + status);
                            setNotifyCallback();
                        }
                    });
                }
            };
        }
    }

    private void setReadCallBack() {
        // The callback is declared for BleRssiDevice, the type the factory in initNormalBle
        // creates.
        mReadCallback = new BleReadCallback<BleRssiDevice>() {

            @Override
            public void onReadSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                super.onReadSuccess(device, characteristic);
                byte[] receiveBytes;
                String uuidStr = characteristic.getUuid().toString();
                ByLog.i(TAG, "onReadSuccess characteristic uuid:" + uuidStr);
                receiveBytes = characteristic.getValue();
                ByLog.i(TAG, "onReadSuccess characteristic receiveBytes:"
                        + ByteUtils.toHexText(receiveBytes));
                // Results that arrive after release are dropped.
                if (mConnectCallback != null
                ) {
                    // Only a read from the 9f04 characteristic counts; its bytes are turned into
                    // the version string.
                    if (uuidStr.contains("9f04")) {
                        ByLog.i(TAG, "onReadSuccess appVersion:"
                                + ByteUtils.bytesToString(receiveBytes));
                        Message msg = new Message();
                        msg.obj = ByteUtils.bytesToString(receiveBytes);
                        msg.what = handler_key.READ_APP_VERSION_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onReadFailed(BleRssiDevice device, int failedCode) {
                ByLog.e(TAG, "onReadFailed failedCode:" + failedCode);
                // A failure after release is dropped; otherwise the failure code is posted as
                // READ_APP_VERSION_FAIL.
                if (mConnectCallback == null) return;
                Message msg = new Message();
                msg.obj = failedCode;
                msg.what = handler_key.READ_APP_VERSION_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        };
    }

    /**
     * 功能描述: 读取设备的版本号
     */
    public void readAppVersion(){
        // Precondition: mGattService was set during service discovery; this runs only after the
        // connect, clear and write steps.
        if (mReadCallback == null) {
            setReadCallBack();
        }
        UUID serviceUUID = mGattService.getUuid();

        // 获取特征值
        BluetoothGattCharacteristic notifyCharacteristic = null;
        for (BluetoothGattCharacteristic characteristic : mGattService.getCharacteristics()) {
            // Matches the lowercase 128-bit form that UUID.toString gives for the 16-bit 9f04
            // characteristic.
            if (characteristic.getUuid().toString().startsWith("00009f04")) {
                notifyCharacteristic = characteristic;
                break;
            }
        }
        // Without the characteristic the failure is reported through the handler instead of
        // reading anything.
        if (notifyCharacteristic == null) {
            // 发送读取失败消息
            Message msg = new Message();
            msg.obj = -1;
            msg.what = handler_key.READ_APP_VERSION_FAIL.ordinal();
            baseHandler.sendMessage(msg);
            return;
        }
        UUID characteristicUUID = notifyCharacteristic.getUuid();
        // 主动读取
        cn.com.heaton.blelibrary.ble.Ble.getInstance().readByUuid(mBleDevice, serviceUUID, characteristicUUID, mReadCallback);
    }

    private void setNotifyCallback() {
        // Registers this activity's notification handler on mBleDevice; success is what lets the
        // sync steps start.
        cn.com.heaton.blelibrary.ble.Ble.getInstance().enableNotify(mBleDevice, true, new BleNotifyCallback<BleDevice>() {
            @Override
            public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
                String uuidStr = characteristic.getUuid().toString();
                ByLog.d(TAG, "setNotifyCallback onChanged characteristic uuid:" + uuidStr);
                // Only 9f02 notifications are parsed, and none once the session has been released.
                if (mConnectCallback != null) {
                    if (uuidStr.startsWith("00009f02")) {
                        on9F02Changed(characteristic);
                    }
                }
            }

            @Override
            public void onNotifySuccess(BleDevice device) {
                super.onNotifySuccess(device);
                ByLog.d(TAG, "enableNotifyByUuid onNotifySuccess");
                if (mConnectCallback != null ) {
                    Message msg = new Message();
                    // Status 7 means ready; handleDeviceStatus then starts the clear step.
                    msg.obj = 7;        // 设备准备好了
                    msg.what = handler_key.DEVICE_STATUS.ordinal();
                    baseHandler.sendMessage(msg);
                }
            }
        });
    }

    //endregion

    /**
     * 功能描述: 权限授权回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denial finishes the activity in both branches, because the flow cannot run without these
        // permissions.
        if (requestCode == GET_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ByLog.d(TAG, "location permission back");
                handleFirstAction();
            } else {
                MyToastUtils.showToast("请开启定位权限！");
                finish();
            }
        } else if (requestCode == GET_PERMISSION_HIGH) {
            ByLog.d(TAG, "onRequestPermissionsResult 10987");
            // Both results must be present and granted, in the order requestBleScan asked for
            // them.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                ByLog.d(TAG, "android high sdk back");
                handleFirstAction();
            } else {
                MyToastUtils.showToast("请开启蓝牙权限！");
                finish();
            }
        }
    }

    /**
     * 功能描述: 写命令到设备
     */
    private void writeCommandToDevice(byte[] bytesArr) {
        // Plain writes go to the first characteristic whose UUID starts with 00009f01; the key
        // exchange frames use this path as well.
        ByLog.d(TAG, "writeCommandToDevice bytesArr.length:" + bytesArr.length);
        BluetoothGattCharacteristic charReset = null;
        for (BluetoothGattCharacteristic characteristic : mGattService.getCharacteristics()) {
            // 00009F01
            if (characteristic.getUuid().toString().startsWith("00009f01")) {
                charReset = characteristic;
                break;
            }
        }
        // A missing write characteristic is only logged and nothing is posted, so the pending step
        // timeout is what reports it.
        if (charReset == null) {
            ByLog.d(TAG, "writeCommandToDevice charReset null");
        } else {
            ByLog.i(TAG, "writeCommandToDevice bytesArr:" + ByteUtils.toHexString(bytesArr));
            // Only success is logged; a failed write shows up only when the step times out.
            ByLog.d(TAG, "writeCommandToDevice res:" + cn.com.heaton.blelibrary.ble.Ble.getInstance()
                    .writeByUuid(mBleDevice, bytesArr, mGattService.getUuid(),
                            charReset.getUuid(), new BleWriteCallback<BleDevice>() {
                                @Override
                                public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
                                    ByLog.d(TAG, "writeCommandToDevice onWriteSuccess");
                                }

                            }));

        }
    }

    /**
     * Frames an encrypted command as one index byte followed by the ciphertext: clearRoomNo uses
     * index 0x01 and writeRoomNo uses 0x02.
     */
    private void writeEncryptCommandToDevice(byte syncIndex, byte[] bytesArr) {
        ByLog.d(TAG, "writeEncryptCommandToDevice");
        BluetoothGattCharacteristic charReset = null;
        for (BluetoothGattCharacteristic characteristic : mGattService.getCharacteristics()) {
            // 00009F01
            if (characteristic.getUuid().toString().startsWith("00009f01")) {
                charReset = characteristic;
                break;
            }
        }
        if (charReset == null) {
            ByLog.d(TAG, "writeEncryptCommandToDevice charReset null");
        } else {
            ByLog.i(TAG, "writeEncryptCommandToDevice bytesArr:" + ByteUtils.toHexString(bytesArr));
            try {
                // Needs the shared secret from the key exchange; any exception is only printed,
                // leaving the step timeout to report it.
                byte[] esBytes = mQingAESUtil.convertToEncryptByTAG(bytesArr);
                byte[] toSendBytes = new byte[esBytes.length + 1];
                toSendBytes[0] = syncIndex;
                System.arraycopy(esBytes, 0, toSendBytes, 1, esBytes.length);
                ByLog.d(TAG, "writeEncryptCommandToDevice res:" + cn.com.heaton.blelibrary.ble.Ble.getInstance()
                        .writeByUuid(mBleDevice, toSendBytes, mGattService.getUuid(),
                                charReset.getUuid(), new BleWriteCallback<BleDevice>() {
                                    @Override
                                    public void onWriteSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
                                        ByLog.d(TAG, "writeEncryptCommandToDevice onWriteSuccess");
                                    }

                                }));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * 功能描述: 写房间命令
     */
    public void writeRoomNo(int roomNO) {
        // Builds the write-room frame: command byte 0x02 followed by the bytes ByteUtils.toBytes
        // makes from the int.
        ByLog.d(TAG, "writeRoomNo roomNO:" + roomNO);
        byte[] roomBytes = ByteUtils.toBytes(roomNO);
        ByLog.d(TAG, "writeRoomNo roomBytes:" + ByteUtils.toHexString(roomBytes));
        byte[] bytesArr = new byte[roomBytes.length + 1];
        // In secret mode this whole frame, including the 0x02, is encrypted and then prefixed
        // again with index 0x02, just as the clear step encrypts {1,1} under index 0x01.
        bytesArr[0] = 0x02;
        System.arraycopy(roomBytes, 0, bytesArr, 1, roomBytes.length);
        ByLog.d(TAG,"writeRoomNo bytesArr:" + ByteUtils.toHexString(bytesArr));
        if (mIsSecretMode) {
            writeEncryptCommandToDevice((byte)0x02, bytesArr);
        } else {
            writeCommandToDevice(bytesArr);
        }

    }

    /**
     * Reply to an encrypted command: byte 0 is the index and the rest is ciphertext. After
     * decryption, 01 00 means clear success, 01 with another value means clear failure and 02
     * means write success; anything else, or an exception, posts nothing and leaves the timeout to
     * act.
     */
    private void decrypt9F02Bytes(byte[] receiveBytes) {
        try {
            ByLog.d(TAG, "decrypt9F02Bytes");
            byte[] valueBytes = Arrays.copyOfRange(receiveBytes, 1, receiveBytes.length);
            byte[] decryptBytes = mQingAESUtil.decryptByTag(valueBytes);
            ByLog.d(TAG, "decrypt9F02Bytes decryptBytes:" + ByteUtils.toHexString(decryptBytes));
            if (decryptBytes[0] == 0x01) {
                if (decryptBytes[1] == 0x00) {
                    baseHandler.sendEmptyMessage(handler_key.CLEAR_ROOM_CMD_SUCCESS.ordinal());
                } else {
                    baseHandler.sendEmptyMessage(handler_key.CLEAR_ROOM_CMD_FAIL.ordinal());
                }
            } else if (decryptBytes[0] == 0x02) {
                baseHandler.sendEmptyMessage(handler_key.WRITE_ROOM_CMD_SUCCESS.ordinal());

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 功能描述: 验证共享秘钥
     */
    public void verifyShareKey() {
        try {
            // Proves the shared key by sending this device's MAC encrypted under it. For a MAC
            // whose bytes read m0..m5, the colons are removed, the hex is parsed and the bytes are
            // reversed to m5..m0 before encryption.
            String macStr = mBleDevice.getBleAddress();
            // 去掉冒号
            macStr = macStr.replaceAll(":", "");
            macStr = macStr.toLowerCase();
            byte[] macBytes = ConvertUtils.hexString2Bytes(macStr);
            // 小端协议(原始字符右边数组0下标在左，大端协议正常)，频繁易错;
            macBytes = reverse(macBytes);
            // 发送加密
            byte[] esBytes = mQingAESUtil.convertToEncryptByTAG(macBytes);
            // The frame is 0x21 followed by the ciphertext and is sent by the plain write path;
            // the device answers 0x21 0x00 on success.
            byte[] bytes = new byte[esBytes.length + 1];
            bytes[0] = 0x21;
            System.arraycopy(esBytes, 0, bytes, 1, esBytes.length);
            ByLog.d(TAG,"verifyShareKey sendBytes:" + ByteUtils.toHexString(bytes));
            writeCommandToDevice(bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 功能描述: 字节数组原地倒序
     */
    public byte[] reverse(byte[] bytes) {
        // Reverses the array in place and returns the same array: [1,2,3] becomes [3,2,1], an odd
        // middle element stays put, and null gives null.
        if (bytes == null) {
            return null;
        }
        for (int start = 0, end = bytes.length - 1; end > start; end--, start++) {
            byte temp = bytes[end];
            bytes[end] = bytes[start];
            bytes[start] = temp;
        }
        return bytes;
    }

    //region 弹框
    /**
     * 功能描述: 提示删除重复设备
     */
    private void showDeleteDuplicateDeviceDialog(String title, String content) {
        // Confirm deletes the old record; cancel, or dismissing the dialog, restarts advertising
        // after three seconds.
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        baseHandler.sendEmptyMessage(handler_key.DELETE_DUPLICATE_DEVICE.ordinal());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // 等待三秒进行重试
                        baseHandler.sendEmptyMessageDelayed(handler_key.START_ADVERTISE.ordinal(), 3000);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog without choosing restarts the flow the same way
                        // cancel does.
                        baseHandler.sendEmptyMessageDelayed(handler_key.START_ADVERTISE.ordinal(), 3000);
                    }
                })
                .show();
    }

    private void showScanTimeoutDialog() {
        // Closes the mismatch and quit dialogs first so this is the only dialog left; its button
        // closes the activity.
        ByLog.d(TAG, "showScanTimeoutDialog");
        if (mUnmatchDialog != null && mUnmatchDialog.isShowing()) {
            ByLog.d(TAG, "showScanTimeoutDialog unmatchDialog isShowing");
            mUnmatchDialog.dismiss();
            mUnmatchDialog = null;
        }
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        titleOneButtonAlert(this, "配网失败", "超时，未发现设备按键。请准备好再重试", "知道了",
                new ByOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    private void showUnmatchDialog() {
        ByLog.d(TAG, "showUnmatchDialog");
        // At most one mismatch dialog is shown at a time; repeated mismatching replies while it is
        // open are ignored.
        if (mUnmatchDialog != null && mUnmatchDialog.isShowing()) {
            ByLog.d(TAG, "showUnmatchDialog isShowing");
            return;
        }
        mUnmatchDialog = new MaterialDialog.Builder(this)
                .title("配对失败")
                .content("与配网设备不一致，请重新选择设备")
                .positiveText("我知道了")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clearing the flag means the legacy path will not show the dialog again
                        // until another mismatching reply sets it.
                        mIsShownUnmatchDialog = false;
                        if (mUnmatchDialog != null) {
                            mUnmatchDialog.cancel();
                            mUnmatchDialog = null;
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsShownUnmatchDialog = false;
                    }
                })
                .show();
    }

    protected void showWarningAlert(int status, String title, String content) {
        ByLog.d(TAG, "showWarningAlert");
        // Any quit dialog is closed first so it does not stack under this warning.
        if (mQuitDialog != null) {
            ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only statuses 0 and -2 reconnect on confirm; handleDeviceStatus calls
                        // this with -2.
                        if (status == 0 || status == -2) {
                            mTvConnect.setText("1、连接设备中...");
                            mTvConnect.setTextColor(Color.BLACK);
                            mTvSync.setVisibility(View.INVISIBLE);      // 写状态是等待状态，只有成功了才能显示状态
                            baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Choosing not to search again ends the activity.
                        finish();
                    }
                })
                .show();
    }

    //endregion

    /**
     * 功能描述: 启动广播
     */
    private void startAdvertising() {
        // Scanning begins only inside onStartSuccess, so a failed advertisement start just logs
        // and leaves no scan running; an exception shows the timeout dialog instead.
        ByLog.d(TAG, "startAdvertising");
        try {
            // Fetched lazily once and kept for stopAdvertising.
            if (mBluetoothLeAdvertiser == null) {
                mBluetoothLeAdvertiser = cn.com.heaton.blelibrary.ble.Ble.getInstance().getBluetoothAdapter().getBluetoothLeAdvertiser();
            }
            AdvertiseData advertiseData = getAdvertisementData();
            AdvertiseSettings advertiseSettings = getAdvertiseSettings();
            if (mAdvertiseCallback == null) {
                mAdvertiseCallback = new AdvertiseCallback() {
                    @Override
                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                        super.onStartSuccess(settingsInEffect);
                        ByLog.d(TAG, "onStartSuccess");
                        // Scans with mScanCallback, which initData built before checkBlueStatus
                        // could start the flow.
                        cn.com.heaton.blelibrary.ble.Ble.getInstance().startScan(mScanCallback);
                    }

                    @Override
                    public void onStartFailure(int errorCode) {
                        super.onStartFailure(errorCode);
                        ByLog.d(TAG, "onStartFailure errorCode:" + errorCode);
                        if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE) {
                            ByLog.e(TAG, "onStartFailure too large!!");
                        }
                    }
                };
            }
            // Each retry after a delay calls this again with the same callback instance.
            mBluetoothLeAdvertiser.startAdvertising(advertiseSettings, advertiseData, mAdvertiseCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
            showScanTimeoutDialog();
        }
    }

    /**
     * 功能描述: 停止广播服务
     */
    private void stopAdvertising() {
        // Before the first startAdvertising the advertiser is still null, so nothing is stopped.
        if (mBluetoothLeAdvertiser != null) {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        }
    }

    /**
     * 功能描述: 获取广播设置
     */
    private AdvertiseSettings getAdvertiseSettings() {
        // Connectable advertising at balanced interval and high transmit power.
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        builder.setConnectable(true);
        return builder.build();
    }

    /**
     * 功能描述: 扫描返回寻找设备
     */
    private void findDevice(BleDevice findDevice) {
        // mCurrentKey is set before the scan stops so that the scan onStop handler, which only
        // acts while the step is null or START_ADVERTISE, does not show the timeout dialog.
        mCurrentKey = handler_key.CHECK_DUPLICATE;
        cn.com.heaton.blelibrary.ble.Ble.getInstance().stopScan();
        // The connect callback must exist before CONNECT_DEVICE runs; it is built once and reused.
        setConnectCallback();
        mBleDevice = findDevice;
        // A match closes any mismatch dialog still open from an earlier reply.
        if (mUnmatchDialog != null) {
            mUnmatchDialog.dismiss();
            mUnmatchDialog = null;
            mIsShownUnmatchDialog = false;
        }
        // Posts CHECK_DUPLICATE, which starts the server MAC check.
        baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
    }

    /**
     * 功能描述: 生成广播数据
     */
    private AdvertiseData getAdvertisementData() {
        // Builds the 22-byte manufacturer payload: byte 0 is 0x01, byte 1 is 0x00, bytes 2..17
        // hold the encrypted 16-byte pdu and bytes 18..21 its CRC. isDeviceResponse expects
        // replies in this same layout.
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.setIncludeDeviceName(false);
        byte[] manuData = new byte[22];
        // 标识
        manuData[0] = 0x01;
        // 重启号
        manuData[1] = 0x00;
        // 待加密的 pdu
        byte[] pdu = {0x02, 0x01, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                (byte) 0xFF, (byte) 0xFF, };

        ByLog.d(TAG, "getAdvertisementData pdu:" + ConvertUtils.bytes2HexString(pdu));
        // AES密钥：前4字节为密钥，其余补0
        byte[] aesKey = new byte[16];
        byte[] devicePid = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
        System.arraycopy(devicePid, 0, aesKey, 0, devicePid.length);

        // AES/ECB without padding works here only because the pdu is exactly one 16-byte block.
        byte[] esPdu = EncryptUtils.encryptAES(pdu, aesKey, "AES/ECB/NoPadding", null);
        ByLog.d(TAG, "getAdvertisementData esPdu:" + ConvertUtils.bytes2HexString(esPdu));
        System.arraycopy(esPdu, 0, manuData, 2, esPdu.length);
        QingSpecialCrc32 crc32 = new QingSpecialCrc32();
        // The CRC is taken over the encrypted bytes, not the plain pdu, with seed 0xFEFEFEFE,
        // matching the check in isDeviceResponse.
        byte[] crcBytes = ByteUtils.toBytes(crc32.CRC32_IEEE_init(esPdu, esPdu.length, 0xFEFEFEFE));
        ByLog.d(TAG, "getAdvertisementData crcBytes:" + ConvertUtils.bytes2HexString(crcBytes));
        System.arraycopy(crcBytes, 0, manuData, 18, crcBytes.length);
        ByLog.d(TAG, "getAdvertisementData toSendData:" + ConvertUtils.bytes2HexString(manuData));
        // 厂商ID 0x038F
        builder.addManufacturerData(0x038F, manuData);
        return builder.build();
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // While the add panel is visible and retry is disabled a step is running, so leaving asks
        // for confirmation first; otherwise the activity just closes.
        if (mRlAdd.getVisibility() == View.VISIBLE && !mBtnRetry.isEnabled()) {
            quitMaterialAlert(this, "终止添加设备", "正在添加中，设备数据可能被擦除，需重新添扫描才能正常使用");
        } else {
            finish();
        }
    }

    /**
     * 功能描述: 开启蓝牙的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 1 is treated as the answer to the Bluetooth enable request from
        // checkBlueStatus.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                requestPermission();
            } else {
                MyToastUtils.showToast("请开启蓝牙权限再进入！");
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 功能描述: 退出
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dialogs are dismissed so that no window outlives the activity.
        if (mUnmatchDialog != null) {
            mUnmatchDialog.dismiss();
            mUnmatchDialog = null;
        }
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }

        // Does nothing if readAppVersionSuccess already released Bluetooth.
        releaseBleResource();
        // Drops pending delayed retries, timeouts and the scene-screen launch so none of them run
        // after destruction.
        baseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 功能描述: 进入后台，待处理消息留到 onResume 再处理
     */
    @Override
    protected void onPause() {
        super.onPause();
        // From now on onHandleMessage queues messages instead of running them.
        mIsForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsForeground = true;
        // Queued messages are re-sent in order and dispatched again once the activity is in the
        // foreground.
        for (Message pending : mPendingMessages) {
            baseHandler.sendMessage(pending);
        }
        // Safe to clear: each queued message was handed to the handler in the loop above.
        mPendingMessages.clear();
    }

    private void initEvent() {
        ByLog.d(TAG, "initEvent");
        // Retry maps a failure key back to the step to repeat: SAVE_DEVICE_FAIL to SAVE_DEVICE,
        // WRITE_ROOM_CMD_FAIL to WRITE_ROOM_CMD, and CLEAR_ROOM_CMD_FAIL or a timeout to
        // CLEAR_ROOM_CMD. Any other key, such as CONNECT_DEVICE after a drop, is re-posted as it
        // is.
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重置状态，通知UI，重新发送
                if (mCurrentKey == handler_key.SAVE_DEVICE_FAIL) {
                    mCurrentKey = handler_key.SAVE_DEVICE;
                } else if (mCurrentKey == handler_key.WRITE_ROOM_CMD_FAIL) {
                    mCurrentKey = handler_key.WRITE_ROOM_CMD;
                } else if (mCurrentKey == handler_key.CLEAR_ROOM_CMD_FAIL
                        || mCurrentKey == handler_key.WRITE_ROOM_CMD_TIMEOUT) {
                    mCurrentKey = handler_key.CLEAR_ROOM_CMD;
                }
                baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
                // Disabled again until the repeated step fails.
                mBtnRetry.setEnabled(false);
                mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
            }
        });
    }

    /**
     * 功能描述: 初始化蓝牙库配置
     */
    private void initNormalBle() {
        // Configures the library singleton: no auto-connect, 3 connect retries, a 10 s connect
        // timeout, a 600000 ms scan period, the 16-bit 9f00 service with 9f01 write, 9f04 read and
        // 9f02 notify characteristics, and a factory that creates BleRssiDevice. The init result
        // is only logged.
        cn.com.heaton.blelibrary.ble.Ble.options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(10000L)
                .setScanPeriod(600000L)
                .setMaxConnectNum(2)
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128("9f00")))
                .setUuidWriteCha(UUID.fromString(UuidUtils.uuid16To128("9f01")))
                .setUuidReadCha(UUID.fromString(UuidUtils.uuid16To128("9f04")))
                .setUuidNotifyCha(UUID.fromString(UuidUtils.uuid16To128("9f02")))
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(this, new cn.com.heaton.blelibrary.ble.Ble.InitCallback() {
                    @Override
                    public void failed(int failedCode) {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "初始化失败：" + failedCode);
                    }

                    @Override
                    public void success() {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "初始化成功");
                    }
                });
    }

    private void initView() {
        // The prompt text is filled with the selected device's full name.
        mTvDeviceName.setText(
                getBaseContext().getString(R.string.qinglian_device_name_tip,
                        qingDeviceItem.getFull_name()));
    }

    private void initData() {
        ByLog.d(TAG, "initData");
        // Assumes the launching intent carries the extras; the later steps all read this item.
        qingDeviceItem = (QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean)
                getIntent().getExtras().getParcelable("HouseDeviceBean");
        areaName = getIntent().getStringExtra("areaName");
        // Allows releaseBleResource to run once for this activity.
        mIsBleReleased = false;
        // The library is configured and the scan callback built here, before checkBlueStatus can
        // start advertising.
        initNormalBle();
        setScanCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_advertise);
        // Views are bound before any step can touch them.
        ButterKnife.bind(this);
        initData();
        setActionBar(true, true, "配对" + qingDeviceItem.getFull_name());
        initView();
        initEvent();
        // Runs last, so the library, the item and the views are ready before the permission checks
        // start the flow.
        checkBlueStatus();
    }

}
