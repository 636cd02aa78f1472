/*
 * Runs the flow that adds a Bluetooth device to a room. It connects through the bound ByService,
 * clears and then writes the room number on the device, reads the device's app version, posts the
 * device record to a server and then opens QingSceneActivity. Every step is a message on
 * baseHandler whose what is a handler_key ordinal. BLE callbacks, HTTP callbacks and timers only
 * post messages, and onHandleMessage dispatches them and records the current step in mCurrentKey.
 * The order is CHECK_PERMISSION, binding on grant, CONNECT_DEVICE on connection, CLEAR_ROOM_CMD on
 * SERVICE_READY, then WRITE_ROOM_CMD, READ_APP_VERSION, SAVE_DEVICE and INTENT_SCENE_ACTIVITY.
 * Messages that arrive while the screen is paused wait in mPendingMessages until onResume.
 */
package com.by.smart.appkit.qinlian;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.QingHouseAreaDeviceListBean;
import com.by.smart.appkit.bean.QingSaveDeviceBean;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.QingBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Screen for adding one device. mQuitDialog, checkBlePermission, noIDAlert, quitMaterialAlert and
 * handleFailureEvent are not declared here and come from the permission base activity it extends.
 */
public class QingAddDeviceActivity extends BYPermissionRequestBaseActivity {

    @BindView(R.id.tv_connect_device)
    TextView mTvConnect;
    @BindView(R.id.tv_sync_device)
    TextView mTvSync;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.tv_save_device)
    TextView mTvSave;
    private final static String TAG = "QingAddDeviceActivity";
    /**
     * Read from the "HouseDeviceBean" extra; if it is null, onCreate finishes at once. After a
     * successful save it gets the server device id, version and MAC, and is then handed to the
     * scene screen.
     */
    private QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean mCurrentDataBean = null;
    private String mAreaName;
    private int mBleDeviceStatus;
    private ByService mByService;
    /**
     * True only between onResume and onPause. onHandleMessage uses it to decide whether to run a
     * step now or queue it.
     */
    private boolean mIsForeground;
    /**
     * Both filters go to startBleScan. The MAC comes from the "deviceMac" extra and the key is the
     * bean's model.
     */
    private String mFilterMac;
    private String mFilterKey;
    /**
     * Log text returned by the version read. It is sent in the save request and then stored on the
     * bean.
     */
    private String mAppVersion;

    /**
     * Set in onServiceConnected and cleared on disconnect or in onDestroy. Most calls on
     * mByService are guarded by it.
     */
    private Boolean mIsServiceConn = false;
    /**
     * Set as soon as bindService is called, so that onDestroy unbinds only when a bind was made,
     * and at most once.
     */
    private boolean mIsBound = false;
    /**
     * Steps held back while the screen is paused. onResume reposts them in arrival order and then
     * clears the list.
     */
    private final List<Message> mPendingMessages = new ArrayList<>();


    /**
     * Holds the activity only weakly, so delayed messages do not keep a destroyed screen
     * reachable. Once the activity is collected, incoming messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<QingAddDeviceActivity> mActivity;

        private MyHandler(QingAddDeviceActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final QingAddDeviceActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }


    /**
     * Step codes for baseHandler. onHandleMessage turns msg.what back into a constant through
     * values(), so every message posted here must use one of these ordinals.
     */
    private enum handler_key {
        CHECK_PERMISSION, DEVICE_STATUS, CONNECT_DEVICE, CLEAR_ROOM_CMD,
        CLEAR_ROOM_CMD_SUCCESS, CLEAR_ROOM_CMD_FAIL, WRITE_ROOM_CMD, WRITE_ROOM_CMD_SUCCESS, WRITE_ROOM_CMD_FAIL,
        READ_APP_VERSION, READ_APP_VERSION_SUCCESS, READ_APP_VERSION_FAIL, WRITE_ROOM_CMD_TIMEOUT, GET_DEVICE_ERR_INFO, SAVE_DEVICE, SAVE_DEVICE_SUCCESS,
        SAVE_DEVICE_FAIL, INTENT_SCENE_ACTIVITY, FINISH, MAX
    }


    /**
     * The step most recently dispatched. DEVICE_STATUS messages never set it, and timeout messages
     * set it only inside writeRoomTimeOut. The retry button, the routing of BLE error responses
     * and the exit dialogs all read it.
     */
    private handler_key mCurrentKey;
    /**
     * Created without a Looper during construction, so it uses the main thread's looper and every
     * handler method runs on the UI thread.
     */
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * On connection the BLE configuration and callback are installed before CONNECT_DEVICE is
     * posted, so status reports from the scan already have a receiver.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ByLog.e(TAG, "onServiceConnected");
            mByService = ((ByService.ByBinder) service).getService();
            mIsServiceConn = true;
            initService();
            handleFirstAction();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIsServiceConn = false;
        }

    };


    /**
     * Also closes ScanQrCodeActivity if AppManager still tracks it, so both screens go away
     * together.
     */
    private void backToListView() {
        if (AppManager.getAppManager().getActivity(ScanQrCodeActivity.class) != null) {
            AppManager.getAppManager().finishActivity(ScanQrCodeActivity.class);
        }
        QingAddDeviceActivity.this.finish();
    }

    /**
     * Only a granted permission moves the flow on, by binding the service. Everything after that
     * starts from onServiceConnected; a denial leaves the screen.
     */
    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionDenied() {
                ByLog.e(TAG, "onBlePermissionDenied");
                backToListView();
            }

            @Override
            public void onBlePermissionGranted() {
                ByLog.d(TAG, "onBlePermissionGranted");
                Intent intent = new Intent(QingAddDeviceActivity.this, ByService.class);
                bindService(intent, conn, Service.BIND_AUTO_CREATE);
                mIsBound = true;
            }
        });
    }

    /**
     * First device command. Its answer comes back in onCommandResponse under cmd "clearRoomNo" and
     * is posted as CLEAR_ROOM_CMD_SUCCESS or CLEAR_ROOM_CMD_FAIL.
     */
    private void clearRoomNo() {
        ByLog.d(TAG, "clearRoomNo");
        mTvSync.setText("2、同步房间号中...");
        mTvSync.setTextColor(Color.BLACK);
        mTvSync.setVisibility(View.VISIBLE);
        mByService.getDelegate(QingBleImp.class).clearRoomNo();
        // If no answer cancels this 5000 ms timer, writeRoomTimeOut shows the exit dialog with the
        // text for a failed clear.
        baseHandler.sendEmptyMessageDelayed(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal(), 5000);
    }

    /**
     * The clear must finish before the write starts. Its timer is removed first, because otherwise
     * it would fire while the write is running.
     */
    private void clearRoomNoSuccess() {
        baseHandler.removeMessages(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal());
        baseHandler.sendEmptyMessage(handler_key.WRITE_ROOM_CMD.ordinal());
    }


    /**
     * The scan is filtered by model and MAC, and its progress comes back only as DEVICE_STATUS
     * messages. Without a service connection the call only logs.
     */
    private void connectDevice() {
        if (mIsServiceConn) {
            mTvConnect.setText("1、连接设备中...");
            mTvConnect.setTextColor(Color.BLACK);
            mByService.startBleScan(mFilterKey, mFilterMac);
        } else {
            ByLog.w(TAG, "connectDevice invalid status");
        }
    }


    /**
     * Used when the device reports an error that no running clear or write step can take. Any
     * dialog held in mQuitDialog is dismissed before the exit dialog is shown, so two dialogs do
     * not stack.
     */
    private void getDeviceErrInfo() {
        ByLog.d(TAG, "writeRoomTimeOut mCurrentKey:" + mCurrentKey);
        mTvSync.setText("2、同步房间号失败,设备异常消息");
        mTvSync.setTextColor(Color.RED);
        mTvSync.setVisibility(View.VISIBLE);
        mCurrentKey = handler_key.GET_DEVICE_ERR_INFO;
        if (mQuitDialog != null) {
            ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        noIDAlert(this, "同步房间失败", "退出",
                new ByOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsServiceConn &&
                                mByService != null)
                            mByService.setBleCallBack(null);
                        backToListView();
                    }
                });
    }

    /**
     * Updates the connect and sync lines from a service status code. For example, NOT_FOUND_DEVICE
     * opens showWarningAlert with type -2, whose confirm button scans again. SERVICE_READY during
     * the connect, clear or write step posts CLEAR_ROOM_CMD, so a reconnect restarts the device
     * commands at the clear.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        mBleDeviceStatus = deviceStatus;
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            mTvConnect.setTextColor(Color.RED);
            mTvConnect.setText("1、连接设备失败");
            showWarningAlert(-2, "未查找到设备",
                    "未扫描到相关蓝牙设备，请保证设备在手机可连接范围内，" +
                            " 是否重新查找？");
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus 设备已连接");
            mTvConnect.setTextColor(Color.GREEN);
            mTvConnect.setText("1、连接设备成功");
        } else if (deviceStatus == ByService.CONNECT_FAILED) {
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常, mCurrentKey:" + mCurrentKey);


        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE){
            ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
            updateDeviceResetUI();
            if (mQuitDialog != null) {
                ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
                mQuitDialog.dismiss();
                mQuitDialog = null;
            }
            noIDAlert(this, "设备异常，请检查设备后重试！", "退出",
                    new ByOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Exit leaves the screen only while the connect, clear or write step
                            // is current. In other steps the click does nothing here.
                            if (mCurrentKey == handler_key.CONNECT_DEVICE ||
                                    mCurrentKey == handler_key.WRITE_ROOM_CMD ||
                                    mCurrentKey == handler_key.CLEAR_ROOM_CMD) {
                                if (mIsServiceConn &&
                                        mByService != null)
                                    mByService.setBleCallBack(null);
                                backToListView();
                            }
                        }
                    });
        } else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
            updateDeviceResetUI();
            if (mQuitDialog != null) {
                ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
                mQuitDialog.dismiss();
                mQuitDialog = null;
            }
            noIDAlert(this, "设备异常，请检查设备后重试！", "退出",
                    new ByOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCurrentKey == handler_key.CONNECT_DEVICE ||
                                    mCurrentKey == handler_key.WRITE_ROOM_CMD ||
                                    mCurrentKey == handler_key.CLEAR_ROOM_CMD) {
                                if (mIsServiceConn &&
                                        mByService != null)
                                    mByService.setBleCallBack(null);
                                backToListView();
                            }
                        }
                    });
        } else if (deviceStatus == 0) {
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接, mCurrentKey:" + mCurrentKey);
            // A disconnect during the write marks both lines failed and shows an exit dialog whose
            // click listener is null.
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
                noIDAlert(this, "设置房间号失败！设备异常断开，请检查设备是否版本过低！", "退出",
                        null);
            } else if (mCurrentKey == handler_key.CONNECT_DEVICE) {
                mTvConnect.setText("1、连接设备失败");
                mTvConnect.setTextColor(Color.RED);
                mBtnRetry.setEnabled(true);
                mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了 mCurrentKey:" + mCurrentKey);
            // Other steps ignore readiness. For example, after SAVE_DEVICE the room commands are
            // not sent again.
            if (mCurrentKey == handler_key.CONNECT_DEVICE ||
                mCurrentKey == handler_key.CLEAR_ROOM_CMD ||
                    mCurrentKey == handler_key.WRITE_ROOM_CMD) {
                mTvSync.setVisibility(View.VISIBLE);
                mTvSync.setText("2、设置房间号中...");
                mTvSync.setTextColor(Color.BLACK);
                baseHandler.sendEmptyMessage(handler_key.CLEAR_ROOM_CMD.ordinal());
            }

        }
    }


    /**
     * First step once the service is bound. It is posted rather than called, so it takes the same
     * foreground check as every other step.
     */
    private void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        baseHandler.sendEmptyMessage(handler_key.CONNECT_DEVICE.ordinal());
    }

    /**
     * mCurrentKey starts at CONNECT_DEVICE, and each later dispatch in onHandleMessage overwrites
     * it, starting with CHECK_PERMISSION.
     */
    private void initData() {
        mCurrentDataBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        if (mCurrentDataBean == null)
            return;
        mFilterMac = getIntent().getStringExtra("deviceMac");
        mAreaName = getIntent().getStringExtra("areaName");
        mBleDeviceStatus = 0xFFFFFFFC;
        mFilterKey = mCurrentDataBean.getModel();
        mCurrentKey = handler_key.CONNECT_DEVICE;
    }

    /**
     * After a click the button stays disabled until a failure handler, or a disconnect during
     * connect, enables it again.
     */
    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the failure keys are mapped back to their step. Any other key, such as
                // CONNECT_DEVICE after a disconnect, is resent unchanged.
                if (mCurrentKey == handler_key.SAVE_DEVICE_FAIL) {
                    mCurrentKey = handler_key.SAVE_DEVICE;
                } else if (mCurrentKey == handler_key.WRITE_ROOM_CMD_FAIL) {
                    mCurrentKey = handler_key.WRITE_ROOM_CMD;
                } else if (mCurrentKey == handler_key.CLEAR_ROOM_CMD_FAIL) {
                    mCurrentKey = handler_key.CLEAR_ROOM_CMD;
                }
                // Example: after a failed write, mCurrentKey is WRITE_ROOM_CMD_FAIL, so
                // WRITE_ROOM_CMD is posted and writeRoomInfoToDevice sends the room number again
                // with a new timer.
                baseHandler.sendEmptyMessage(mCurrentKey.ordinal());

                mBtnRetry.setEnabled(false);
                mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
            }
        });
    }

    /**
     * The string is passed to the service as it stands. The callback below never touches the UI;
     * it only builds messages, so all view changes happen in onHandleMessage.
     */
    private void initService() {
        ByLog.d(TAG, "initService");
        mByService.initBleConfiguration(QingBleImp.class, "9f00");
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onCommandResponse(String cmd, int returnValue, String log) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmd + ",resCode:" + returnValue + ",reason:" + log);
                // obj carries the response text. Only READ_APP_VERSION_SUCCESS uses it, as the
                // version string.
                Message message = new Message();
                message.obj = log;

                if (cmd.equals("clearRoomNo")) {
                    if (returnValue == 1) {
                        message.what = handler_key.CLEAR_ROOM_CMD_SUCCESS.ordinal();
                    } else {
                        message.what = handler_key.CLEAR_ROOM_CMD_FAIL.ordinal();
                    }

                } else if (cmd.equals("setRoomNo")) {
                    if (returnValue == 1) {
                        message.what = handler_key.WRITE_ROOM_CMD_SUCCESS.ordinal();
                    } else {
                        message.what = handler_key.WRITE_ROOM_CMD_FAIL.ordinal();
                    }
                } else if (cmd.equals("9f04")) {
                    message.what = handler_key.READ_APP_VERSION_SUCCESS.ordinal();
                } else if(cmd.equals("9f02ErrorInfo")) {
                    if (mCurrentKey == handler_key.CLEAR_ROOM_CMD) {
                        message.what = handler_key.CLEAR_ROOM_CMD_FAIL.ordinal();
                    } else if (mCurrentKey == handler_key.WRITE_ROOM_CMD) {
                        message.what = handler_key.WRITE_ROOM_CMD_FAIL.ordinal();
                    } else {
                        message.what = handler_key.GET_DEVICE_ERR_INFO.ordinal();
                    }
                } else if (cmd.equals("9f02CreateShareKey")) {

                    // A return value of 0 reposts the current step. For example, during
                    // CLEAR_ROOM_CMD the clear command is sent again.
                    if (returnValue == 0) {
                        message.what = mCurrentKey.ordinal();
                    } else {
                        if (mCurrentKey == handler_key.CLEAR_ROOM_CMD) {
                            message.what = handler_key.CLEAR_ROOM_CMD_FAIL.ordinal();
                        } else if (mCurrentKey == handler_key.WRITE_ROOM_CMD) {
                            message.what = handler_key.WRITE_ROOM_CMD_FAIL.ordinal();
                        } else {
                            message.what = handler_key.GET_DEVICE_ERR_INFO.ordinal();
                        }
                    }
                } else {
                    // Any command name not matched above also opens the error dialog.
                    message.what = handler_key.GET_DEVICE_ERR_INFO.ordinal();
                }
                baseHandler.sendMessage(message);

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
    }

    /**
     * Retry starts disabled and is only enabled by a failure path.
     */
    private void initView() {
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    /**
     * Passes along the bean that saveDeviceSuccess updated. This screen is not finished here.
     */
    private void intentToSceneActivity() {
        Intent intent = new Intent(this, QingSceneActivity.class);
        intent.putExtra("HouseDeviceBean", mCurrentDataBean);
        intent.putExtra("intentType", 1);
        startActivity(intent);
    }

    private void onHandleMessage(Message msg) {
        ByLog.d(TAG, "onHandleMessage");
        // Message codes are ordinals, so values()[msg.what] gets the step back. A what outside the
        // enum's range would throw here.
        handler_key key = handler_key.values()[msg.what];
        // Status and timeout messages leave the step alone, so their handlers can still see which
        // step was running when they arrived.
        if (key != handler_key.DEVICE_STATUS &&
                key != handler_key.WRITE_ROOM_CMD_TIMEOUT) {

            mCurrentKey = key;
        }

        // mCurrentKey is updated before this check, so a step that arrives while paused is
        // recorded and its message is kept until onResume posts it again.
        if (!mIsForeground) {
            ByLog.d(TAG, "onHandleMessage return due to background");
            // A copy is queued because the Looper recycles the original Message once handleMessage
            // returns.
            mPendingMessages.add(Message.obtain(msg));
            return;
        }

        switch (key) {


            case CHECK_PERMISSION:
                checkPermission();
                break;
            case CONNECT_DEVICE:
                connectDevice();
                break;
            case DEVICE_STATUS:
                // Unboxes the Integer that onStatusChanged put in obj.
                handleDeviceStatus((int) msg.obj);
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
                writeRoomCmdFail();
                break;
            case READ_APP_VERSION:
                readAppVersion();
                break;
            case READ_APP_VERSION_SUCCESS:
                readAppVersionSuccess((String) msg.obj);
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
            case INTENT_SCENE_ACTIVITY:
                intentToSceneActivity();
                break;
            case WRITE_ROOM_CMD_TIMEOUT:
                writeRoomTimeOut();
                break;

            case GET_DEVICE_ERR_INFO:
                getDeviceErrInfo();
                break;



        }
    }

    /**
     * Third device command. It reuses the same timeout code, and writeRoomTimeOut picks the
     * version-read text when mCurrentKey is READ_APP_VERSION.
     */
    private void readAppVersion() {
        mByService.getDelegate(QingBleImp.class).readAppVersion();
        baseHandler.sendEmptyMessageDelayed(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal(), 5000);
    }

    /**
     * The BLE callback is detached once the version is known, because no more device responses are
     * needed. Later device events then post nothing.
     */
    private void readAppVersionSuccess(String log) {
        baseHandler.removeMessages(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal());
        mAppVersion = log;
        mByService.setBleCallBack(null);
        baseHandler.sendEmptyMessage(handler_key.SAVE_DEVICE.ordinal());
    }

    /**
     * The retry button maps SAVE_DEVICE_FAIL back to SAVE_DEVICE, so a retry sends the same
     * request again.
     */
    private void saveDeviceFail(Object obj) {
        handleFailureEvent("添加设备失败", obj);
        mTvSave.setText("3、添加设备失败");
        mTvSave.setTextColor(Color.RED);
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    /**
     * obj is the QingSaveDeviceBean that DisposeDataHandle parsed, since that class was passed
     * with the request. Any exception, such as a missing data part, is only printed, and the
     * screen then stays without navigating.
     */
    private void saveDeviceSuccess(Object obj) {
        try {
            ByLog.d(TAG, "saveDeviceSuccess");
            QingSaveDeviceBean bean = (QingSaveDeviceBean) obj;
            mTvSave.setText("3、添加设备成功");
            mTvSave.setTextColor(Color.GREEN);
            mCurrentDataBean.setHouse_device_id(bean.getData().getHouse_device_id());
            mCurrentDataBean.setVersion(mAppVersion);
            mCurrentDataBean.setMac_addr(mFilterMac);

            // The 1000 ms delay leaves the success text visible before the next screen opens.
            // onDestroy cancels it.
            baseHandler.sendEmptyMessageDelayed(handler_key.INTENT_SCENE_ACTIVITY.ordinal(), 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The request body holds the global house id, the device's housetype id, model, room name, MAC
     * and the version read earlier, serialised as JSON with Gson.
     */
    private void saveDeviceToServer() {
        ByLog.d(TAG, "saveDeviceToServer");
        mTvSave.setText("3、添加设备中...");
        mTvSave.setTextColor(Color.BLACK);
        mTvSave.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("housetype_device_id",mCurrentDataBean.getHousetype_device_id());
        params.put("room_name", mAreaName);
        params.put("mac_addr", mFilterMac);
        params.put("model", mCurrentDataBean.getModel());
        params.put("version", mAppVersion);
        Gson gson = new Gson();
        String json = gson.toJson(params);
        String url ="https://appservice.vendor.example/smartservice/mobile/housedevice/ql/save";
        Request request = CommonRequest
                .createPostRequest(url,  json);

        // Both callbacks only post messages, so the UI changes for a save happen on baseHandler.
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "saveDeviceToServer onFailure");
                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = handler_key.SAVE_DEVICE_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        ByLog.d(TAG, "saveDeviceToServer onSuccess");
                        Message message = new Message();
                        message.obj = obj;
                        message.what = handler_key.SAVE_DEVICE_SUCCESS.ordinal();
                        baseHandler.sendMessage(message);
                    }

                }, QingSaveDeviceBean.class));
    }

    /**
     * Shared by the clear and write failure path and by the missing-service and
     * missing-characteristic statuses.
     */
    private void updateDeviceResetUI() {
        mTvSync.setVisibility(View.VISIBLE);
        mTvSync.setText("2、设置房间号失败");
        mTvSync.setTextColor(Color.RED);
    }

    /**
     * Cancels the write's timer before reading the version, which arms its own timer.
     */
    private void writeRoomInfoSuccess() {
        baseHandler.removeMessages(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal());
        mTvSync.setText("2、同步房间号成功");
        mTvSync.setTextColor(Color.GREEN);
        baseHandler.sendEmptyMessage(handler_key.READ_APP_VERSION.ordinal());

    }

    /**
     * Handles both the clear and the write failure. The retry button later maps each failure key
     * back to its own step.
     */
    private void writeRoomCmdFail() {
        baseHandler.removeMessages(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal());
        updateDeviceResetUI();
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    /**
     * The room number written to the device is the global house id.
     */
    private void writeRoomInfoToDevice() {
        ByLog.d(TAG, "writeRoomInfoToDevice houseId:" + BYSmartDeploy.gHouseId);
        mByService.getDelegate(QingBleImp.class).writeRoomNo(BYSmartDeploy.gHouseId);
        baseHandler.sendEmptyMessageDelayed(handler_key.WRITE_ROOM_CMD_TIMEOUT.ordinal(), 5000);
    }

    /**
     * Sets mCurrentKey to WRITE_ROOM_CMD_TIMEOUT, so a second timeout message arriving while the
     * dialog is up returns early instead of opening another one. For example, a timeout during
     * CLEAR_ROOM_CMD shows the clear-error text before the exit dialog.
     */
    private void writeRoomTimeOut() {
        ByLog.d(TAG, "writeRoomTimeOut mCurrentKey:" + mCurrentKey);
        if (mCurrentKey == handler_key.WRITE_ROOM_CMD_TIMEOUT) {
            ByLog.d(TAG, "writeRoomTimeOut dialog already shown!");
            return;
        }
        if (mCurrentKey == handler_key.CLEAR_ROOM_CMD) {

            mTvSync.setText("2、同步房间号失败,清除异常");
        } else if (mCurrentKey == handler_key.WRITE_ROOM_CMD) {
            mTvSync.setText("2、同步房间号失败");
        } else if (mCurrentKey == handler_key.READ_APP_VERSION) {
            mTvSync.setText("2、同步房间号失败, 获取版本号异常");

        }
        mTvSync.setTextColor(Color.RED);
        mTvSync.setVisibility(View.VISIBLE);

        mCurrentKey = handler_key.WRITE_ROOM_CMD_TIMEOUT;

        if (mQuitDialog != null) {
            ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        noIDAlert(this, "同步房间失败", "退出",
                new ByOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsServiceConn &&
                                mByService != null)
                            mByService.setBleCallBack(null);
                        backToListView();
                    }
                });
    }

    /**
     * 退出前弹框提醒
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // Instead of leaving at once, shows an alert warning that stopping now may erase the
        // device's data.
        quitMaterialAlert(this, "终止添加设备", "正在添加中，设备数据可能被擦除，需重新添扫描才能正常使用");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_add_device);
        ButterKnife.bind(this);
        initData();
        if (mCurrentDataBean == null) {
            MyToastUtils.showToast("传入参数异常！");
            finish();
            return;
        }
        setActionBar(true, true, mCurrentDataBean.getDevice_name() + "添加");
        initView();
        initEvent();
        // If this 300 ms message fires before onResume, it is queued and replayed there like any
        // other step.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    /**
     * The BLE callback is detached before the BLE resources are released, and the service is
     * unbound only if a bind was made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ByLog.d(TAG, "onDestroy");
        if (mByService != null) {
            mByService.setBleCallBack(null);
            mByService.releaseBleResource();
        }
        if (mIsBound) {
            unbindService(conn);
            mIsBound = false;
            mIsServiceConn = false;
        }
        // Called so an HTTP response is not delivered for this activity after it is destroyed.
        CommonOkHttpClient.cancel(this);
        // Removes every pending message, including step timeouts and the delayed scene launch.
        baseHandler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ByLog.d(TAG, "onPause");
        // From here on, incoming steps are queued instead of run.
        mIsForeground = false;
    }

    @Override
    public void onQuitMaterialAlert() {
        ByLog.d(TAG, "onQuitMaterialAlert");
        // Detaches the callback before leaving, so device events no longer post to this screen.
        if (mIsServiceConn && mByService != null) {
            mByService.setBleCallBack(null);
        }
        backToListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsForeground = true;
        // Replays steps in arrival order. The flag is set first, so the replayed messages are
        // dispatched instead of being queued again.
        for (Message pending : mPendingMessages) {
            baseHandler.sendMessage(pending);
        }
        mPendingMessages.clear();
    }


    /**
     * Only types -2 and 0 do anything on confirm, and this class only passes -2. Cancel always
     * leaves the screen.
     */
    protected void showWarningAlert(final int type, String title, String content) {
        ByLog.d(TAG, "showWarningAlert");
        if (mQuitDialog != null) {
            ByLog.d(TAG, "showWarningAlert mQuitDialog dismiss");
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }

        new MaterialDialog.Builder(QingAddDeviceActivity.this).title(title).content(content)
                .positiveText("确定").negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // -2: device not found, rescan; 0: disconnected, reconnect
                        if (type == -2) {
                            mTvConnect.setText("1、连接设备中...");
                            mTvConnect.setTextColor(Color.BLACK);
                            mByService.startBleScan(mFilterKey, mFilterMac);
                        } else if (type == 0) {
                            if (mIsServiceConn) {
                                mTvConnect.setText("1、连接设备中...");
                                mTvConnect.setTextColor(Color.BLACK);
                                mTvSync.setVisibility(View.INVISIBLE);
                                mByService.connectBleDevice();
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        backToListView();
                    }
                })

                .show();
    }

}
