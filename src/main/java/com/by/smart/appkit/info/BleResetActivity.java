/*
 * Runs a Bluetooth device reset as a chain of steps, each step a message posted to one Handler
 * whose what is a handler_key ordinal that onHandleMessage maps back to the step. The permission
 * check binds ByService, and handleFirstAction then posts GET_DEVICE_MAC, which looks up the mesh
 * MAC over HTTP or, for intent type 2, connects directly. Status changes reported by the service
 * come back as DEVICE_STATUS messages, and SERVICE_READY leads to writing the reset command with a
 * 10-second timeout. On success, type 1 deletes the device record over HTTP before finishing,
 * while other types finish after 500 ms. mCurrentKey remembers the last step so the retry button
 * can resume it.
 */
package com.by.smart.appkit.info;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.ResetScanBleActivity;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MeshDeviceMacBean;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.ResetBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备重置流程：
 * 1.判断权限
 * 2.获取Mac（Service绑定成功）
 * 3.连接设备
 * 4.发送重置指令
 * 5.清除设备信息
 */

public class BleResetActivity extends ByBleBaseActivity {

    private static final String TAG = "BleResetActivity";

    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    @BindView(R.id.tv_connect_device)
    TextView mTvConnect;

    @BindView(R.id.tv_reset_device)
    TextView mTvReset;

    @BindView(R.id.tv_delete_device)
    TextView mTvDelete;

    /**
     * Scan filter key; initData sets it to the device model, and only for intent type 1, so for
     * other types it stays null when passed to startBleScan.
     */
    private String mFilterKey;
    /**
     * MAC returned by the mesh MAC query; getMacSuccess refuses to scan while it is null or empty.
     */
    private String mFilterMac;

    /**
     * Last status reported through the BLE callback. WRITE_RESET_CMD and writeResetCmdTimeout read
     * it to decide whether to write, reconnect or stay silent.
     */
    private int mBleDeviceStatus;
    /**
     * Read from the "intentType" extra, with -1 when absent. Value 1 means the reset also deletes
     * the device record and closes DeviceInfoActivity; value 2 connects without a MAC lookup and
     * closes ResetScanBleActivity.
     */
    private int mIntentType;

    /**
     * Parcelable passed with intent type 1; it is the only source of the model, the ids and the
     * name used by the lookups and the delete request.
     */
    private LocalHouseDeviceTypeBean mCurrentDataBean;

    /**
     * Field initialiser runs while the activity is being constructed, so the no-argument Handler
     * binds to that thread's looper, and every posted step runs there no matter which thread
     * posted it.
     */
    private BleResetActivity.MyHandler baseHandler = new BleResetActivity.MyHandler(this);

    /**
     * Step most recently dispatched, other than DEVICE_STATUS; the retry button resends it, and a
     * disconnect (status 0) is interpreted according to it.
     */
    private handler_key mCurrentKey;
    /**
     * Sent as project_id in the delete request; loaded from preferences for type 1, otherwise it
     * remains 0.
     */
    private int project_id = 0;
    /**
     * Set in onDestroy so that messages still queued, and dialogs they would open, do nothing on a
     * finished activity.
     */
    private boolean mIsDestroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ByLog.d(TAG, "onDestroy");
        // mCurrentKey is still updated for messages that arrive after this, but the switch below
        // is skipped.
        mIsDestroyed = true;
    }

    /**
     * Dispatches one step. The what must be a valid handler_key ordinal, because values()[what]
     * throws for any other index. Sending GET_DEVICE_MAC from retry, for example, runs getMeshMac
     * again.
     */
    @Override
    public void onHandleMessage(@NonNull Message msg) {
        //枚举类型可以用这种方式
        handler_key key = handler_key.values()[msg.what];
        //设备状态消息不记录日志，也不更新当前步骤
        if (key != handler_key.DEVICE_STATUS) {
            ByLog.d(TAG, "onHandleMessage key:" + key);
            mCurrentKey = key;
        }
        if (mIsDestroyed) {
            return;
        }
        switch (key) {
            case CHECK_PERMISSION: {
                checkPermission();
            }
            break;
            case GET_DEVICE_MAC: {
                getMeshMac();
            }
            break;
            case GET_DEVICE_MAC_SUCCESS: {
                getMacSuccess();
            }
            break;
            case GET_DEVICE_MAC_FAIL: {
                getMacFailed((String) msg.obj);
            }
            break;
            case DEVICE_STATUS: {
                handleDeviceStatus((Integer) msg.obj);
            }
            break;
            case WRITE_RESET_CMD: {
                // SERVICE_READY (the device is ready, see handleDeviceStatus) and status 2
                // (connected) are the only states that write the command. Any other state
                // reconnects first, and a later SERVICE_READY sends WRITE_RESET_CMD again.
                if (mBleDeviceStatus == ByService.SERVICE_READY ||
                        mBleDeviceStatus == 2) {
                    sendResetCommand();
                } else {
                    // No callback is cleared here, so the next SERVICE_READY status posts
                    // WRITE_RESET_CMD again and this case then writes.
                    mByService.connectBleDevice();
                }
            }
            break;
            case WRITE_RESET_CMD_SUCCESS: {
                mTvReset.setText("2\u3001\u8bbe\u5907\u91cd\u7f6e\u6210\u529f");
                mTvReset.setTextColor(Color.GREEN);
                // Only type 1 has a cloud record to remove; the FINISH delay keeps the success
                // toast visible briefly before the pages close.
                if (mIntentType == 1) {
                    //开始删除云端记录
                    baseHandler.sendEmptyMessage(handler_key.DELETE_DEVICE.ordinal());
                } else {
                    //近场重置直接提示成功并退出
                    MyToastUtils.showSuccessToast("\u91cd\u7f6e\u6210\u529f");
                    baseHandler.sendEmptyMessageDelayed(handler_key.FINISH.ordinal(), 500L);
                }
            }
            break;
            case WRITE_RESET_CMD_TIMEOUT: {
                writeResetCmdTimeout();
            }
            break;
            case WRITE_RESET_CMD_FAIL: {
                updateDeviceResetUI((String) msg.obj);
            }
            break;
            case DELETE_DEVICE: {
                // The callback is detached before the disconnect, so the disconnect's own status
                // changes no longer reach the handler and cannot change the UI during deletion.
                mByService.setBleCallBack(null);
                mByService.disconnectBleDevice(mByService.getBleDevice());
                //释放蓝牙资源
                mByService.releaseBleResource();
                mTvDelete.setVisibility(View.VISIBLE);
                mTvDelete.setText("3\u3001\u6e05\u9664\u8bbe\u5907\u4e2d...");
                deleteDevice();
            }
            break;
            case DELETE_DEVICE_SUCCESS: {
                deleteDeviceSuccess();
            }
            break;
            case DELETE_DEVICE_FAIL: {
                deleteDeviceFail(msg);
            }
            break;
            case FINISH: {
                finishActivities();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 结束重置Activity及其来源页面
     */
    private void finishActivities() {
        if (mIntentType == 1) {
            if (AppManager.getAppManager().getActivity(DeviceInfoActivity.class) != null) {
                AppManager.getAppManager().finishActivity(DeviceInfoActivity.class);
            }
        } else if (mIntentType == 2) {
            if (AppManager.getAppManager().getActivity(ResetScanBleActivity.class) != null) {
                AppManager.getAppManager().finishActivity(ResetScanBleActivity.class);
            }
        }
        finish();
    }


    /**
     * 清除设备成功，提示后退出
     */
    private void deleteDeviceSuccess() {
        ByLog.d(TAG, "deleteDeviceSuccess");
        mTvDelete.setText("3\u3001\u6e05\u9664\u8bbe\u5907\u6210\u529f");
        mTvDelete.setTextColor(Color.GREEN);
        MyToastUtils.showSuccessToast("\u91cd\u7f6e\u6210\u529f");
        baseHandler.sendEmptyMessageDelayed(handler_key.FINISH.ordinal(), 500L);
    }

    /**
     * 删除失败提示用户重新清除
     *
     * @param msg 失败消息
     */
    private void deleteDeviceFail(Message msg) {
        ByLog.d(TAG, "deleteDeviceFail");
        //清除失败处理方法
        handleFailureEvent("\u6e05\u9664\u8bbe\u5907\u5931\u8d25", msg);
        mTvDelete.setText("3\u3001\u6e05\u9664\u8bbe\u5907\u5931\u8d25");
        mTvDelete.setTextColor(Color.RED);
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    /**
     * 云端删除该设备
     */
    private void deleteDevice() {
        ByLog.d(TAG, "deleteDevice");
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("delete_type", "bysmart_miot");
        if (mCurrentDataBean.getReal_id() == null) {
            params.put("real_id", "");
        } else {
            params.put("real_id", mCurrentDataBean.getReal_id());
        }
        params.put("model", mCurrentDataBean.getModel());
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/housedevice/delete/v2",
                gson.toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "deleteDevice onSuccess");
                        baseHandler.sendEmptyMessage(handler_key.DELETE_DEVICE_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "deleteDevice onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.DELETE_DEVICE_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }));
    }

    /**
     * 查询MeshMac地址
     */
    private void getMeshMac() {
        ByLog.d(TAG, "getMeshMac");
        if (mIntentType == 2) {
            ByLog.d(TAG, "getMeshMac connectBleDevice");
            mCurrentKey = handler_key.GET_DEVICE_MAC_SUCCESS;
            mByService.connectBleDevice();
        } else {
            Map<String, Object> params = new HashMap<>();
            //获取ID进行Mac地址查询
            String housetypedevice_id = mCurrentDataBean.getHousetypedevice_id();
            if (BYSmartDeploy.gHDTLMap.containsKey(housetypedevice_id)) {
                LocalHouseDeviceTypeBean dataBean = BYSmartDeploy.gHDTLMap.get(housetypedevice_id);
                // parseInt throws NumberFormatException if the stored housedevice_id is not a
                // decimal integer.
                params.put("device_id", Integer.parseInt(dataBean.getHousedevice_id()));
                Gson gson = new Gson();
                CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/mesh/mac",
                        gson.toJson(params)),
                        new DisposeDataHandle(new DisposeDataListener() {
                            @Override
                            public void onSuccess(Object responseObj) {
                                ByLog.d(TAG, "getMeshMac onSuccess");
                                MeshDeviceMacBean meshDeviceMacBean = (MeshDeviceMacBean) responseObj;
                                // The MAC is stored before the message is posted, so getMacSuccess
                                // sees it when the step runs.
                                mFilterMac = meshDeviceMacBean.getData().getMac_addr();
                                Message msg = new Message();
                                msg.what = handler_key.GET_DEVICE_MAC_SUCCESS.ordinal();
                                baseHandler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(Object reasonObj) {
                                ByLog.w(TAG, "getMeshMac onFailure");

                                Message msg = new Message();
                                msg.what = handler_key.GET_DEVICE_MAC_FAIL.ordinal();
                                // Server failures wrapped in HttpStrResult pass on their result
                                // message; any other failure object is replaced by a fixed text.
                                if (reasonObj instanceof HttpStrResult) {
                                    msg.obj = ((HttpStrResult) reasonObj).getResult_message();
                                } else {
                                    msg.obj = "\u83b7\u53d6mac\u5931\u8d25";
                                }
                                baseHandler.sendMessage(msg);
                            }
                        }, MeshDeviceMacBean.class));
            } else {
                // When the id is missing from the map only a toast is shown: no failure step is
                // posted and the retry button stays in its current state.
                MyToastUtils.showToast("\u672a\u627e\u5230\u76f8\u5173deviceId");
            }
        }
    }

    /**
     * @param errorInfo 错误消息内容
     */
    private void getMacFailed(String errorInfo) {
        mTvConnect.setText("\u8bbe\u5907\u8fde\u63a5\u5931\u8d25\uff0c\u67e5\u8be2MAC\u5931\u8d25\uff0c" + errorInfo);
        mTvConnect.setTextColor(Color.RED);
        MyToastUtils.showCustomToast(errorInfo, 3, 1);
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    /**
     * 查询mac成功
     */
    private void getMacSuccess() {
        // The service must already be bound, because every branch uses mByService; without it the
        // step is only logged.
        if (mIsServiceConn) {
            mTvConnect.setText("1\u3001\u8fde\u63a5\u8bbe\u5907\u4e2d...");
            mTvConnect.setTextColor(Color.BLACK);
            if (mIntentType == 2) {
                mByService.connectBleDevice();
            } else {
                if (mFilterMac == null || TextUtils.isEmpty(mFilterMac)) {
                    // The key is set by hand because this path calls getMacFailed directly instead
                    // of posting GET_DEVICE_MAC_FAIL, and retry needs that key to map back to
                    // GET_DEVICE_MAC.
                    mCurrentKey = handler_key.GET_DEVICE_MAC_FAIL;
                    getMacFailed("Mac\u5730\u5740\u4e3a\u7a7a");
                } else {
                    mByService.startBleScan(mFilterKey, mFilterMac);
                }
            }
        } else {
            ByLog.w(TAG, "getMacSuccess invalid status");
        }
    }

    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                Intent intent = new Intent(BleResetActivity.this, ByService.class);
                // The flag value 1 is Context.BIND_AUTO_CREATE, so binding also creates ByService
                // if it is not running.
                bindService(intent, conn, 1);
            }

            @Override
            public void onBlePermissionDenied() {
                finishActivities();
            }
        });
    }

    @Override
    public void initService() {
        ByLog.d(TAG, "initService");
        if (mIntentType != 2) {
            mByService.initBleConfiguration(ResetBleImp.class, "8f02");
        }
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int bleDeviceStatus) {
                ByLog.d(TAG, "onStatusChanged " + "deviceStatus:" + bleDeviceStatus);
                Message msg = new Message();
                msg.obj = bleDeviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onCommandResponse(String cmd, int resCode, String message) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmd + ",resCode:" + resCode + ",reason:" + message);
                // Any response cancels the pending 10-second timeout, so a late reply and the
                // timeout dialog cannot both fire.
                baseHandler.removeMessages(handler_key.WRITE_RESET_CMD_TIMEOUT.ordinal());
                Message msg = new Message();
                msg.obj = message;
                // Success needs both the expected command string and resCode 1. A response to any
                // other command, or any other code, is reported as WRITE_RESET_CMD_FAIL with the
                // message text.
                if (cmd.equals("8f07")) {
                    if (resCode == 1) {
                        msg.what = handler_key.WRITE_RESET_CMD_SUCCESS.ordinal();
                    } else {
                        msg.what = handler_key.WRITE_RESET_CMD_FAIL.ordinal();
                    }
                } else {
                    msg.what = handler_key.WRITE_RESET_CMD_FAIL.ordinal();
                }
                baseHandler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_reset);
        ButterKnife.bind(this);
        // Without the extra the type is -1, which follows the non-type-1 branches below.
        mIntentType = getIntent().getIntExtra("intentType", -1);
        ByLog.d(TAG, "onCreate mIntentType:" + mIntentType);
        if (mIntentType == 1) {
            Bundle bundle = getIntent().getExtras();
            mCurrentDataBean = bundle.getParcelable("HouseDeviceBean");
            // A type 1 launch without the bean cannot build any request, so the activity closes
            // before initData posts anything.
            if (mCurrentDataBean == null) {
                MyToastUtils.showToast("\u4f20\u5165\u53c2\u6570\u5f02\u5e38\uff01");
                finish();
                return;
            }
            setActionBar(true, true, mCurrentDataBean.getDevice_name() + "\u91cd\u7f6e");
        } else {
            setActionBar(true, true, "\u8fd1\u573a\u91cd\u7f6e");
        }
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        if (mIntentType == 1) {
            project_id = spf.getInt("ProjectId", 0);
            // Type 1 starts from NOT_SCAN, which matches none of the states handled in
            // handleDeviceStatus. Other types keep the int default 0.
            mBleDeviceStatus = ByService.NOT_SCAN;
            mFilterKey = mCurrentDataBean.getModel();
        }
        // The first step is delayed 300 ms after the view has been set up; onPause removes it if
        // the activity pauses within that window.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300L);
    }

    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryChangeDevice();
            }
        });
    }

    /**
     * Turns a failure key back into the step that produced it; any other key is resent as it is. A
     * disconnect after GET_DEVICE_MAC_SUCCESS, for example, resends that key and so scans or
     * connects again. The button is then disabled until a failure enables it.
     */
    private void retryChangeDevice() {
        ByLog.d(TAG, "retryChangeDevice " + "mCurrentKey:" + mCurrentKey);
        if (mCurrentKey == handler_key.GET_DEVICE_MAC_FAIL) {
            mCurrentKey = handler_key.GET_DEVICE_MAC;
        } else if (mCurrentKey == handler_key.DELETE_DEVICE_FAIL) {
            mCurrentKey = handler_key.DELETE_DEVICE;
        }
        baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    private void initView() {
        //disable retry button
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    @Override
    public void handleFirstAction() {
        // Starts the MAC lookup, which is the second step after the permission check.
        baseHandler.sendEmptyMessage(handler_key.GET_DEVICE_MAC.ordinal());
    }

    /**
     * Stores the status first, then updates the UI by value. CONNECT_FAILED only logs, and status
     * 2 only marks the connection as successful; the write is started by SERVICE_READY.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        mBleDeviceStatus = deviceStatus;
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ByLog.d(TAG, "handleDeviceStatus \u672a\u627e\u5230\u8bbe\u5907");
            mTvConnect.setTextColor(Color.RED);
            mTvConnect.setText("1\u3001\u8fde\u63a5\u8bbe\u5907\u5931\u8d25");
            // Type -2 makes the dialog's confirm button rescan with the same filter key and MAC.
            showWarningAlert(-2, "\u672a\u626b\u63cf\u5230\u8bbe\u5907",
                    "\u8bf7\u786e\u4fdd\u8bbe\u5907\u5728\u84dd\u7259\u8fde\u63a5\u8303\u56f4\u5185\uff0c\u662f\u5426\u91cd\u65b0\u626b\u63cf\uff1f");
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus \u8bbe\u5907\u5df2\u8fde\u63a5");
            mTvConnect.setTextColor(Color.GREEN);
            mTvConnect.setText("1\u3001\u8fde\u63a5\u8bbe\u5907\u6210\u529f");
        } else if (deviceStatus == ByService.CONNECT_FAILED) {
            ByLog.d(TAG, "handleDeviceStatus \u8bbe\u5907\u8fde\u63a5\u5931\u8d25\u6216\u5f02\u5e38, mCurrentKey:" + mCurrentKey);
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            ByLog.d(TAG, "handleDeviceStatus \u672a\u53d1\u73b0\u8bbe\u5907ServiceID");
            updateDeviceResetUI("\u672a\u53d1\u73b0\u8bbe\u5907ServiceID,\u8bf7\u68c0\u67e5\u8bbe\u5907\u56fa\u4ef6");
            noIDAlert(this, "\u8bbe\u5907\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u540e\u91cd\u8bd5\uff01", "\u9000\u51fa", new ByOnClickListener() {
                @Override
                public void onClick(View view) {
                    backToPreviousView();
                }
            });
        } else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
            ByLog.d(TAG, "handleDeviceStatus \u672a\u53d1\u73b0\u8bbe\u5907CharUUID");
            updateDeviceResetUI("\u672a\u53d1\u73b0\u8bbe\u5907CharUUID\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u56fa\u4ef6");
            noIDAlert(this, "\u8bbe\u5907\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u540e\u91cd\u8bd5\uff01", "\u9000\u51fa", new ByOnClickListener() {
                @Override
                public void onClick(View view) {
                    backToPreviousView();
                }
            });
        } else if (deviceStatus == 0) {
            ByLog.d(TAG, "handleDeviceStatus \u8bbe\u5907\u5df2\u65ad\u5f00\u8fde\u63a5, mCurrentKey:" + mCurrentKey);
            // 重置命令发送异常
            if (mCurrentKey == handler_key.WRITE_RESET_CMD) {
                mTvConnect.setText("1\u3001\u8fde\u63a5\u8bbe\u5907\u5931\u8d25");
                mTvConnect.setTextColor(Color.RED);
                mTvReset.setText("2\u3001\u91cd\u7f6e\u8bbe\u5907\u5931\u8d25");
                mTvReset.setTextColor(Color.RED);
                noIDAlert(this, "\u91cd\u7f6e\u5931\u8d25\uff01\u8bbe\u5907\u5f02\u5e38\u65ad\u5f00\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u662f\u5426\u7248\u672c\u8fc7\u4f4e\uff01", "\u9000\u51fa", new ByOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        backToPreviousView();
                    }
                });
            } else if (mCurrentKey == handler_key.GET_DEVICE_MAC_SUCCESS) {
                mTvConnect.setText("1\u3001\u8fde\u63a5\u8bbe\u5907\u5931\u8d25");
                mTvConnect.setTextColor(Color.RED);
                mBtnRetry.setEnabled(true);
                mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus \u8bbe\u5907\u51c6\u5907\u597d\u4e86");
            mTvReset.setVisibility(View.VISIBLE);
            mTvReset.setText("2\u3001\u8bbe\u5907\u91cd\u7f6e\u4e2d...");
            mTvReset.setTextColor(Color.BLACK);
            // The write goes through the handler, not a direct call, so WRITE_RESET_CMD becomes
            // mCurrentKey and a disconnect during the write is recognised above.
            baseHandler.sendEmptyMessage(handler_key.WRITE_RESET_CMD.ordinal());
        }
    }

    /**
     * Writes only while the service is bound. The 10-second timeout is posted after the write, and
     * onCommandResponse or backToPreviousView cancels it.
     */
    private void sendResetCommand() {
        ByLog.d(TAG, "sendResetCommand");
        if (mIsServiceConn && mByService != null) {
            mByService.getDelegate(ResetBleImp.class).writeResetCmdToDevice();
            baseHandler.sendEmptyMessageDelayed(handler_key.WRITE_RESET_CMD_TIMEOUT.ordinal(), 10000L);
        }
    }

    /**
     * Marks only the reset line as failed; it neither enables retry nor closes the page.
     */
    private void updateDeviceResetUI(String msg) {
        ByLog.d(TAG, "updateDeviceResetUI reason:" + msg);
        //写入出错问题
        mTvReset.setVisibility(View.VISIBLE);
        mTvReset.setText("2\u3001\u8bbe\u5907\u91cd\u7f6e\u5931\u8d25," + msg);
        mTvReset.setTextColor(Color.RED);
    }

    /**
     * 重置指令写超时回调
     */
    private void writeResetCmdTimeout() {
        ByLog.d(TAG, "writeResetCmdTimeout");
        //设备已断开连接时不处理超时
        if (mBleDeviceStatus == 0) {
            return;
        }
        if (mIsDestroyed) {
            return;
        }
        noIDAlert(this, "\u91cd\u7f6e\u5931\u8d25!\u91cd\u7f6e\u8d85\u65f6\uff0c\u8bbe\u5907\u4e0d\u54cd\u5e94\uff0c\u8bf7\u68c0\u67e5\u8bbe\u5907\u8f6f\u4ef6\u7248\u672c\u662f\u5426\u8fc7\u4f4e!", "\u9000\u51fa", new ByOnClickListener() {
            @Override
            public void onClick(View view) {
                backToPreviousView();
            }
        });
    }

    //页面释放操作
    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending message, including the write timeout and a delayed
        // FINISH, so none of them runs after the pause.
        baseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Detaches the callback first so the disconnect reports no status, then disconnects only a
     * connected device. Exceptions from the disconnect are caught so that resource release and
     * finishing still happen.
     */
    private void backToPreviousView() {
        ByLog.d(TAG, "backToPreviousView");
        mByService.setBleCallBack(null);
        try {
            if (mByService.getBleDevice() != null && mByService.getBleDevice().isConnected()) {
                mByService.disconnectBleDevice(mByService.getBleDevice());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //删除页面使用过程当中及时释放资源
        mByService.releaseBleResource();
        // 移除待处理的重置超时消息
        if (baseHandler.hasMessages(handler_key.WRITE_RESET_CMD_TIMEOUT.ordinal())) {
            baseHandler.removeMessages(handler_key.WRITE_RESET_CMD_TIMEOUT.ordinal());
        }
        finishActivities();
    }

    @Override
    public void onQuitMaterialAlert() {
        ByLog.d(TAG, "onQuitMaterialAlert");
        backToPreviousView();
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        String message = "\u6b63\u5728\u91cd\u7f6e\u4e2d\uff0c\u8bbe\u5907\u6570\u636e\u53ef\u80fd\u88ab\u64e6\u9664\uff0c\u9700\u91cd\u65b0\u6dfb\u52a0\u624d\u80fd\u6b63\u5e38\u4f7f\u7528";
        quitMaterialAlert(this, "\u7ec8\u6b62\u91cd\u7f6e\u8bbe\u5907", message);
    }

    /**
     * Does nothing once the activity is destroyed, so no dialog is attached to a finished window.
     * Confirm with type -2 rescans; confirm with type 0 reconnects only if the service is bound.
     * Cancel only enables retry.
     */
    protected void showWarningAlert(final int type, String hint, String extra) {
        //再次确认是否重新扫描
        if (mIsDestroyed) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(hint)
                .content(extra)
                .positiveText("\u786e\u5b9a")
                .negativeText("\u53d6\u6d88")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // 当点击的时候重新开启扫描
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (type == -2) {
                            mTvConnect.setText("1\u3001\u8fde\u63a5\u8bbe\u5907\u4e2d...");
                            mTvConnect.setTextColor(Color.BLACK);
                            mByService.startBleScan(mFilterKey, mFilterMac);
                        } else if (type == 0) {
                            if (mIsServiceConn) {
                                mTvConnect.setText("1\u3001\u8fde\u63a5\u8bbe\u5907\u4e2d...");
                                mTvConnect.setTextColor(Color.BLACK);
                                mTvReset.setVisibility(View.INVISIBLE);
                                mByService.connectBleDevice();
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    //当点击取消的时候
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        mBtnRetry.setEnabled(true);
                        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
                    }
                }).show();
    }

    /**
     * Holds the activity weakly so queued or delayed messages do not keep it alive; a message that
     * arrives after the activity has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BleResetActivity> mActivity;

        private MyHandler(BleResetActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final BleResetActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    /**
     * Steps are identified by ordinal in Message.what, so the order of the constants defines the
     * message codes; all senders use ordinal(), so reordering stays consistent within this class.
     */
    private enum handler_key {
        CHECK_PERMISSION,
        DEVICE_STATUS,
        GET_DEVICE_MAC,
        GET_DEVICE_MAC_SUCCESS,
        GET_DEVICE_MAC_FAIL,
        WRITE_RESET_CMD,
        WRITE_RESET_CMD_SUCCESS,
        WRITE_RESET_CMD_FAIL,
        WRITE_RESET_CMD_TIMEOUT,
        DELETE_DEVICE,
        DELETE_DEVICE_SUCCESS,
        DELETE_DEVICE_FAIL,
        FINISH,
        MAX
    }
}
