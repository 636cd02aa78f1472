/*
 * Runs the replacement of a wireless mesh sub-device as a message-driven sequence. Each step posts
 * a handler_key ordinal to baseHandler, and onHandleMessage dispatches it while recording the last
 * step in mCurrentKey, so the retry button can resume from there. Phase 0 connects to the new
 * sub-device over BLE and relays configuration exchanges between the device and the server until
 * the server returns an element address; IR-remote models then fetch the house's code list and may
 * detour through a download screen. Phase 1 waits after BLE is released. Phase 2 connects to the
 * parent gateway, sends it an encrypted record of the new MAC and element address, then posts the
 * old and new MAC to the server.
 */
package com.by.smart.appkit.privated;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.DownloadIrListActivity;
import com.by.smart.appkit.add.ScanBleActivity;
import com.by.smart.appkit.bean.ConfigMeshSubDeviceBean;
import com.by.smart.appkit.bean.IrCodeListBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.CreateBleImp;
import com.by.smart.appkit.service.PrivateGatewayBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields used here but not declared here (baseHandler, mByService, mIsServiceConn, conn, spf) are
 * inherited from ByBleBaseActivity. Service callbacks and HTTP listeners never change state
 * directly; they post handler messages so every state change runs through onHandleMessage.
 */
public class ChangeMeshDeviceActivity extends ByBleBaseActivity {

    private final static String TAG = "ChangeMeshDeviceActivity";

    @BindView(R.id.tv_connect_mesh)
    TextView mTvDeviceConnect;
    @BindView(R.id.tv_new_mesh)
    TextView mTvCreateElement;
    @BindView(R.id.tv_connect_gw)
    TextView mTvConnectGw;
    @BindView(R.id.tv_transfer_data)
    TextView mTvTransferData;
    @BindView(R.id.tv_upload_server)
    TextView mTvUploadServer;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    /**
     * Record of the device being replaced, read from the intent extras. It supplies the old MAC
     * and house-type-device id for the final save, the model used to detect IR remotes, and the
     * real id sent to the gateway.
     */
    private LocalHouseDeviceTypeBean currentHouseDataBean;
    /**
     * The new sub-device, taken from the service in initService. Its BLE address is sent as
     * mac_addr in every config request and becomes mDeviceMac once verification succeeds.
     */
    private BleRssiDevice bleDevice;
    private int project_id;
    /**
     * Last status passed to handleDeviceStatus. Retry reads it to decide between re-sending a step
     * and reconnecting: 2 for the sub-device, SERVICE_READY for the gateway.
     */
    private int mBleDeviceStatus = 0;
    /**
     * Set only when mesh verification finishes. It is used as the mac in the gateway payload and
     * as new_mac in the final save.
     */
    private String mDeviceMac;
    /**
     * The proxy_data of the last verification response, which carries no further proxy step; sent
     * to the gateway as elem_id.
     */
    private String mElementAddress;
    private IrCodeListBean.DataBean mIrDataBean;
    /**
     * Gateway DID string from the intent. connectGateway parses it as a decimal int to build the
     * scan name, and sendDeviceInfoToGateway hashes its raw bytes into the AES key.
     */
    private String mParentRealDid;
    /**
     * Reason text appended to the failed step-4 line. It is cleared when the gateway phase starts
     * and when sending succeeds, and set by gateway command replies or by a timeout.
     */
    private String mTransformDataErr;

    /**
     * handleDeviceStatus acts only in phases 0 and 2, so in phase 1 status events are logged and
     * stored but trigger nothing while INIT_GW_PHASE is pending.
     */
    private int mPhase = 0; /* 0: 子设备阶段; 1: 等待进入网关阶段; 2: 网关阶段 */
    /**
     * Step to resume on retry. initService sets it before handleFirstAction posts it, and
     * onHandleMessage overwrites it for every key except DEVICE_STATUS and COMMAND_TIME_OUT.
     */
    private handler_key mCurrentKey;
    /**
     * Set by onQuitMaterialAlert; once true, onHandleMessage discards every message.
     */
    private boolean mIsStop = false;

    /**
     * In milliseconds. It serves both as the command reply timeout and as the wait before the
     * gateway phase starts.
     */
    private static final int TIMEOUT = 5000;

    /**
     * Final step. It posts the house id, the house-type-device id parsed to int, the old MAC from
     * the record and the new MAC. Success comes back as SAVE_NEW_MAC_SUCCESS after 200 ms; failure
     * comes back as SAVE_NEW_MAC_FAIL carrying the reason object for handleFailureEvent.
     */
    private void SaveMeshNewMac() {
        mTvUploadServer.setVisibility(View.VISIBLE);

        Map param = new HashMap();
        param.put("house_id", BYSmartDeploy.gHouseId);
        param.put("house_type_device_id", Integer.parseInt(currentHouseDataBean.getHousetypedevice_id()));
        param.put("old_mac", currentHouseDataBean.getMac());
        param.put("new_mac", mDeviceMac);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/updatedevmac", new Gson().toJson(param)), new DisposeDataHandle(new DisposeDataListener(){
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "SaveMeshNewMac onFailure");
                Message msg = new Message();
                msg.what = handler_key.SAVE_NEW_MAC_FAIL.ordinal();
                msg.obj = reasonObj;
                ChangeMeshDeviceActivity.this.baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "SaveMeshNewMac onSuccess");
                ChangeMeshDeviceActivity.this.baseHandler.sendEmptyMessageDelayed(handler_key.SAVE_NEW_MAC_SUCCESS.ordinal(), 200);
            }
        }, HttpStrResult.class));
    }

    /**
     * If permission is denied, closes the scan screen when it is open and finishes this one. If
     * granted, binds ByService through conn so the base class can take over once the service
     * connects.
     */
    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionDenied() {
                if (AppManager.getAppManager().getActivity(ScanBleActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(ScanBleActivity.class);
                }
                finish();
            }

            @Override
            public void onBlePermissionGranted() {
                Intent serviceIntent = new Intent(ChangeMeshDeviceActivity.this, ByService.class);
                bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
            }
        });
    }

    /**
     * One round of the server-relayed mesh configuration. cmd 0 with empty proxy data starts a
     * round; cmd 1 forwards the device's reply to the previous round. The response data goes to
     * configMeshSuccess via VERIFY_MESH_SUCCESS after 200 ms, and a failure posts
     * VERIFY_MESH_FAILED with the reason object.
     */
    private void configMeshSubDevice(int cmd, String info) {
        Map param = new HashMap();
        param.put("project_id", project_id);
        param.put("house_id", BYSmartDeploy.gHouseId);
        param.put("mac_addr", bleDevice.getBleAddress());
        param.put("config_cmd", cmd);
        param.put("proxy_data", info);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/mesh/privd/config/router", new Gson().toJson(param)), new DisposeDataHandle(new DisposeDataListener(){
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "configMeshSubDevice onFailure");
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.what = handler_key.VERIFY_MESH_FAILED.ordinal();
                msg.obj = reasonObj;
                ChangeMeshDeviceActivity.this.baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "configMeshSubDevice onSuccess");
                // The handle was built with ConfigMeshSubDeviceBean.class, and the response object
                // is cast to that type; only its data part travels on.
                ConfigMeshSubDeviceBean configMeshSubDeviceBean = (ConfigMeshSubDeviceBean)responseObj;
                Message msg = new Message();
                msg.what = handler_key.VERIFY_MESH_SUCCESS.ordinal();
                msg.obj = configMeshSubDeviceBean.getData();
                ChangeMeshDeviceActivity.this.baseHandler.sendMessageDelayed(msg, 200);
            }
        }, ConfigMeshSubDeviceBean.class));
    }

    /**
     * Decides whether another round is needed. If the server marks the data as proxy, its
     * proxy_data is written to the device, and the device's "configMesh" reply comes back as
     * NOTIFY_UPDATED_SUCCESS, which starts round cmd 1. A non-proxy answer ends the loop and
     * carries the element address.
     */
    private void configMeshSuccess(ConfigMeshSubDeviceBean.DataBean dataBean) {
        /* 需要进行第二次校验 */
        if (dataBean.isProxy()) {
            // 2 is the status handleDeviceStatus logs as connected; below that, the link is
            // re-established first instead of writing to a device that is not connected.
            if (mBleDeviceStatus < 2) {
                mByService.connectBleDevice();
            } else {
                // The timeout is armed before writing; the device's reply removes it in the
                // onCommandResponse installed by initService.
                baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
                mByService.getDelegate(CreateBleImp.class).configMeshData(dataBean.getProxy_data());
            }
        } else {
            /* 校验成功，获取element地址 */
            ByLog.d(TAG, "configMeshSuccess verify success, get element Address");
            mDeviceMac = bleDevice.getBleAddress();
            mElementAddress = dataBean.getProxy_data();
            ProgressUtil.dismissProgressDialog();

            mTvDeviceConnect.setText("1、无线子设备连接成功");
            mTvDeviceConnect.setTextColor(Color.GREEN);

            mTvCreateElement.setText("2、获取并写入element地址成功");
            mTvCreateElement.setTextColor(Color.GREEN);
            mTvCreateElement.setVisibility(View.VISIBLE);

            // IR remote models take the code-list detour before the gateway phase. Every other
            // model releases the sub-device link and heads straight to the gateway phase.
            if (currentHouseDataBean.getModel().contains("bymiot.ir.wlv")) {
                baseHandler.sendEmptyMessage(handler_key.GET_IR_CODE_LIST.ordinal());
            } else {
                mByService.setBleCallBack(null);
                mByService.disconnectBleDevice(bleDevice);
                mByService.releaseBleResource();
                gotoGwPhase();
            }
        }
    }

    /**
     * Does nothing unless the service is bound. If the service already holds a BLE device it
     * reconnects to that device; otherwise it scans using the gateway DID as an uppercase hex
     * name. A DID that is null or not a decimal number throws here and marks step 3 as failed.
     */
    private void connectGateway() {
        ByLog.d(TAG, "connectGateway");
        try {
            if (mByService != null && mIsServiceConn) {
                mTvConnectGw.setTextColor(Color.BLACK);
                mTvConnectGw.setText("3、网关蓝牙连接中...");
                mTvConnectGw.setVisibility(View.VISIBLE);

                if (mByService.getBleDevice() != null) {
                    mByService.connectBleDevice();
                } else {
                    // Example: a DID of "255" becomes 255, then "ff", then "FF", which is passed
                    // as the second scan argument.
                    int gwDidInt = Integer.parseInt(mParentRealDid);
                    ByLog.d(TAG, "connectGateway gwDidInt:" + gwDidInt);
                    String gwDidHex = ConvertUtils.int2HexString(gwDidInt).toUpperCase();
                    ByLog.d(TAG, "connectGateway gwDidHex:" + gwDidHex);
                    mByService.startBleScan("", gwDidHex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateGwInfo("网关Did异常");
        }
    }

    /**
     * Reached when the sub-device reports ready in phase 0. It marks step 1 done, shows step 2 in
     * progress, and opens the config exchange with cmd 0.
     */
    private void enableNotify() {
        mTvDeviceConnect.setText("1、无线子设备连接中成功");
        mTvDeviceConnect.setTextColor(Color.GREEN);

        mTvCreateElement.setText("2、获取并写入element地址中...");
        mTvCreateElement.setTextColor(Color.BLACK);
        mTvCreateElement.setVisibility(View.VISIBLE);
        configMeshSubDevice(0, "");
    }

    /**
     * Asks the server for the house's IR code list; the result returns through GET_IR_CODE_SUCCESS
     * or GET_IR_CODE_FAIL with the response or reason object.
     */
    private void getIrCodeList() {
        ByLog.d(TAG, "getIrCodeList");
        Map param = new HashMap();
        param.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/irdevice/house/ircodelist", new Gson().toJson(param)), new DisposeDataHandle(new DisposeDataListener(){
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getIrCodeList onFailure");
                Message msg = new Message();
                msg.what = handler_key.GET_IR_CODE_FAIL.ordinal();
                msg.obj = reasonObj;
                ChangeMeshDeviceActivity.this.baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getIrCodeList onSuccess");
                Message msg = new Message();
                msg.what = handler_key.GET_IR_CODE_SUCCESS.ordinal();
                msg.obj = responseObj;
                ChangeMeshDeviceActivity.this.baseHandler.sendMessage(msg);
            }
        }, IrCodeListBean.class));
    }

    private void getIrCodeListFail(Object reasonObj) {
        handleFailureEvent("获取房间码库列表信息失败", reasonObj);
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    /**
     * Searches the list for any entry with a non-empty url and stops at the first one found. An
     * empty or missing list counts as no url.
     */
    private void getIrCodeListSuccess(Object responseObj) {
        try {
            /* 查看码库列表中是否有有效数据 */
            boolean hasUrl = false;
            IrCodeListBean irCodeListBean = (IrCodeListBean)responseObj;
            if (irCodeListBean.getData() != null && irCodeListBean.getData().getIrcode_list() != null) {
                mIrDataBean = irCodeListBean.getData();
                if (mIrDataBean != null && mIrDataBean.getIrcode_list() != null && mIrDataBean.getIrcode_list().size() > 0 ) {
                    for (IrCodeListBean.DataBean.IrcodeListBean bean : mIrDataBean.getIrcode_list()) {
                        if (bean.getUrl() != null && !TextUtils.isEmpty(bean.getUrl())) {
                            ByLog.d(TAG, "onItemClick found a valid url:" + bean.getUrl());
                            hasUrl = true;
                            break;
                        }
                    }
                }
            }

            // With a url, the sub-device is disconnected but BLE resources are not released before
            // opening the download screen; its result (request 10089) resumes the flow in
            // gotoGwPhase, which does the release.
            if (hasUrl) {
                ByLog.d(TAG, "万能遥控器MAC:" + mDeviceMac);
                mByService.setBleCallBack(null);
                mByService.disconnectBleDevice(bleDevice);
                intentToDownloadIrActivity();
            } else {
                mByService.setBleCallBack(null);
                mByService.disconnectBleDevice(bleDevice);
                mByService.releaseBleResource();
                gotoGwPhase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters phase 1, releases the sub-device's BLE resources, and schedules INIT_GW_PHASE 5000 ms
     * later. The step-3 line already shows "connecting" during that wait.
     */
    private void gotoGwPhase() {
        mTvConnectGw.setText("3、网关蓝牙连接中...");
        mTvConnectGw.setTextColor(Color.BLACK);
        mTvConnectGw.setVisibility(View.VISIBLE);

        mPhase = 1;
        mByService.releaseBleResource();
        baseHandler.sendEmptyMessageDelayed(handler_key.INIT_GW_PHASE.ordinal(), TIMEOUT);
    }

    /**
     * Turns service status codes into flow actions. SERVICE_READY advances to NOTIFY_UPDATED in
     * phase 0 or SEND_DEVICE_INFO in phase 2. In phase 2, gateway failures mark step 3 and offer a
     * continue button. Status 0 (logged as disconnected) also cancels any pending command timeout.
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未找到设备");
            if (mPhase == 2) {
                updateGwInfo("未找到设备，未接收到网关广播");
                titleOneButtonAlert(this, "网关蓝牙广播扫描失败", "请与网关保持在2m距离内，尝试【继续连接】", "继续连接", new ByOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The key is checked when the button is clicked, not when the alert is
                        // shown, so a late click after the flow has moved past the gateway steps
                        // posts nothing.
                        if (mCurrentKey == handler_key.CONNECT_GW ||
                                mCurrentKey == handler_key.SEND_DEVICE_INFO) {
                            baseHandler.sendEmptyMessage(handler_key.CONNECT_GW.ordinal());
                        }
                    }
                });
            }
        } else if (deviceStatus == 2) {
            ByLog.d(TAG, "handleDeviceStatus 设备已连接");
        } else if (deviceStatus == ByService.CONNECT_FAILED) {
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常");
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
            if (mPhase == 2) {
                if (mCurrentKey == handler_key.CONNECT_GW) {
                    showFailedDialog("未发现设备ServiceID", "如请检查网关固件版本");
                }
                updateGwInfo("未发现ServiceID");
            }
        } else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
            ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
            if (mPhase == 2) {
                if (mCurrentKey == handler_key.CONNECT_GW) {
                    showFailedDialog("未发现设备CharUUID", "如请检查网关固件版本");
                }
                updateGwInfo("未发现设备CharUUID");
            }
        } else if (deviceStatus == 0) {
            ByLog.d(TAG, "handleDeviceStatus 设备已断开连接");
            ByLog.d(TAG, "handleDeviceStatus mPhase:" + mPhase + ", mCurrentKey:" + mCurrentKey);
            // A disconnect answers the pending command, so its timeout is dropped to avoid a
            // second, timeout-driven failure report.
            if (baseHandler.hasMessages(handler_key.COMMAND_TIME_OUT.ordinal())) {
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
            }
            if (mPhase == 2) {
                if (mCurrentKey == handler_key.SEND_DEVICE_INFO) {
                    showFailedDialog("网关已断开连接", "如要继续，请点重试按钮，尝试重新连接");
                    updateGwInfo("网关已断开连接");
                } else if (mCurrentKey == handler_key.CONNECT_GW) {
                    titleOneButtonAlert(this, "网关蓝牙连接失败", "请与网关保持在2m距离内，尝试【继续连接】", "继续连接", new ByOnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCurrentKey == handler_key.CONNECT_GW ||
                                    mCurrentKey == handler_key.SEND_DEVICE_INFO) {
                                baseHandler.sendEmptyMessage(handler_key.CONNECT_GW.ordinal());
                            }
                        }
                    });
                }
            } else if (mPhase == 0 && mCurrentKey != handler_key.VERIFY_MESH_FAILED) {
                showFailedDialog("设备已断开连接","如要继续，请点重试按钮，尝试重新连接");
                updateMeshDeviceInfo("设备已断开连接");
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.d(TAG, "handleDeviceStatus 设备准备好了, mPhase:" + mPhase);
            if (mPhase == 0) {
                baseHandler.sendEmptyMessage(handler_key.NOTIFY_UPDATED.ordinal());
            } else if (mPhase == 2) {
                baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_INFO.ordinal());
            }
        }
        // Stored after the branches so retryChangeDevice can tell whether the link is still up.
        mBleDeviceStatus = deviceStatus;
    }

    /**
     * The error text comes from the HttpStrResult message or the OkHttpException message, and
     * falls back to the default for any other object, including null. Only VERIFY_MESH_FAILED and
     * SAVE_NEW_MAC_FAIL update the screen; any other key only logs.
     */
    private void handleFailureEvent(Object obj, handler_key key) {
        ByLog.d(TAG, "handleFailureEvent");
        String errorMsg = "未知错误";
        if (obj instanceof HttpStrResult) {
            errorMsg = ((HttpStrResult) obj).getResult_message();
        } else if (obj instanceof OkHttpException) {
            errorMsg = ((OkHttpException)obj).getMsg();
        }
        if (key == handler_key.VERIFY_MESH_FAILED) {
            updateMeshDeviceInfo(errorMsg);
            showFailedDialog("接入Mesh网失败", "可能原因:" + errorMsg);
        } else if (key == handler_key.SAVE_NEW_MAC_FAIL) {
            showFailedDialog("设备保存到服务器失败", errorMsg);
            mTvUploadServer.setText("5、更换子设备失败," + errorMsg);
            mTvUploadServer.setTextColor(Color.RED);
        }
    }

    /**
     * In phase 2 a timeout fails step 4 with a "no response" reason; otherwise it fails step 2 and
     * enables retry.
     */
    private void handleTimeOutEvent() {
        ByLog.d(TAG, "handleTimeOutEvent");
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.showToast("设备无响应");
        if (mPhase == 2) {
            mTransformDataErr = "设备无响应";
            sendDeviceInfoFailed();
        } else {
            updateMeshDeviceInfo("设备无响应");
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
    }

    /**
     * Any exception here, such as missing extras, makes onCreate return early, skipping view setup
     * and the CHECK_PERMISSION post. project_id falls back to 0 when not stored.
     */
    private void initData() {
        mParentRealDid = getIntent().getStringExtra("parentRealDid");
        currentHouseDataBean = (LocalHouseDeviceTypeBean)(getIntent().getExtras().getParcelable("HouseDeviceBean"));
        project_id = spf.getInt("ProjectId", 0);
        Intent serviceIntent = new Intent(this, ByService.class);
        bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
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
     * Starts phase 2. Clearing the service's device forces connectGateway to scan instead of
     * reconnecting to the sub-device. The service is reconfigured with the gateway delegate, and
     * the gateway callbacks replace the sub-device ones before CONNECT_GW is posted 2000 ms later.
     */
    private void initGatewayPhase() {
        ByLog.d(TAG, "initGatewayPhase");
        mPhase = 2;

        mTvConnectGw.setTextColor(Color.BLACK);
        mTvConnectGw.setText("3、网关蓝牙连接中...");
        mTvConnectGw.setVisibility(View.VISIBLE);

        mByService.setBleDevice(null);
        mTransformDataErr = null;
        mCurrentKey = handler_key.CONNECT_GW;
        mByService.initBleConfiguration(PrivateGatewayBleImp.class, "af00");
        setServiceCallback();
        baseHandler.sendEmptyMessageDelayed(mCurrentKey.ordinal(), 2000);
    }

    /**
     * Starting state: step 1 shows "connecting", steps 2 to 5 are hidden, and retry is disabled
     * until some failure path enables it.
     */
    private void initView() {
        mTvDeviceConnect.setText("1、无线子设备连接中...");
        mTvDeviceConnect.setTextColor(Color.BLACK);
        mTvCreateElement.setVisibility(View.INVISIBLE);
        mTvConnectGw.setVisibility(View.INVISIBLE);
        mTvTransferData.setVisibility(View.INVISIBLE);
        mTvUploadServer.setVisibility(View.INVISIBLE);
        mBtnRetry.setEnabled(false);
    }

    /**
     * Hands the new device's address, model and code list to the download screen. Request code
     * 10089 must match the check in onCustomActivityResult.
     */
    private void intentToDownloadIrActivity() {
        ByLog.d(TAG, "intentToDownloadIrActivity");
        Intent intent = new Intent(this, DownloadIrListActivity.class);
        intent.putExtra("device_mac", bleDevice.getBleAddress());
        intent.putExtra("device_model", currentHouseDataBean.getModel());
        intent.putExtra("ir_list", mIrDataBean);
        intent.putExtra("intent_type", 2);
        startActivityForResult(intent, 10089);
    }

    /**
     * Resumes from the step held in mCurrentKey. Any failure during verification restarts the
     * exchange with cmd 0. Connect steps repost themselves when the status is 2, else reconnect.
     * Gateway sends resend when the gateway is SERVICE_READY, else reconnect it. A failed save
     * reposts SAVE_NEW_MAC, and any other key reposts itself.
     */
    private void retryChangeDevice() {
        ByLog.d(TAG, "retryChangeDevice mCurrentKey:" + mCurrentKey);
        switch (mCurrentKey) {
            //子设备连接及入网校验阶段的失败
            case CONNECT_BLE_DEVICE:
            case NOTIFY_UPDATED:
            case NOTIFY_UPDATED_SUCCESS:
            case VERIFY_MESH_SUCCESS:
            case VERIFY_MESH_FAILED:
                // Once the link is up and the exchange has started, a fresh cmd 0 round restarts
                // the exchange without reconnecting.
                if (mCurrentKey == handler_key.VERIFY_MESH_FAILED || mCurrentKey == handler_key.NOTIFY_UPDATED_SUCCESS ||
                        mCurrentKey == handler_key.VERIFY_MESH_SUCCESS) {
                    configMeshSubDevice(0, "");
                } else {
                    mTvCreateElement.setText("1、新设备mesh入网校验中...");
                    mTvCreateElement.setTextColor(Color.BLACK);
                    if (mBleDeviceStatus == 2) {
                        baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
                    } else {
                        mTvCreateElement.setVisibility(View.INVISIBLE);
                        baseHandler.sendEmptyMessage(handler_key.CONNECT_BLE_DEVICE.ordinal());
                    }
                }
                break;
            case GET_IR_CODE_LIST:
            case GET_IR_CODE_FAIL:
                baseHandler.sendEmptyMessage(handler_key.GET_IR_CODE_LIST.ordinal());
                break;
            case SEND_DEVICE_INFO:
            case SEND_DEVICE_INFO_FAILED:
                // Example: if the gateway dropped after a failed send, the status is no longer
                // SERVICE_READY, so the step-4 line is hidden and CONNECT_GW is posted instead.
                if (mBleDeviceStatus == ByService.SERVICE_READY) {
                    mCurrentKey = handler_key.SEND_DEVICE_INFO;
                } else {
                    mTvTransferData.setVisibility(View.INVISIBLE);
                    mCurrentKey = handler_key.CONNECT_GW;
                }
                baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
                break;
            case SAVE_NEW_MAC:
            case SAVE_NEW_MAC_FAIL:
                mTvUploadServer.setText("5、设备信息同步到服务器中...");
                mTvUploadServer.setTextColor(Color.BLACK);
                mCurrentKey = handler_key.SAVE_NEW_MAC;
                baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
                break;
            default:
                baseHandler.sendEmptyMessage(mCurrentKey.ordinal());
                break;
        }
        // Retry stays disabled until a failure path such as showFailedDialog, updateGwInfo or a
        // timeout enables it again.
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    private void saveNewMacFail(Object obj) {
        handleFailureEvent(obj, mCurrentKey);
    }

    /**
     * Marks step 5 done, then after 800 ms closes the scan screen, if it is open, and this one.
     */
    private void saveNewMacSuccess() {
        ByLog.d(TAG, "saveNewMacSuccess");
        mTvUploadServer.setText("5、设备信息同步到服务器成功");
        mTvUploadServer.setTextColor(Color.GREEN);
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppManager.getAppManager().getActivity(ScanBleActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(ScanBleActivity.class);
                }
                finish();
                MyToastUtils.cancelToast();
            }
        }, 800);
    }

    /**
     * Shows step 4 as failed, including mTransformDataErr when one was recorded, and enables retry
     * so it resends or reconnects depending on the gateway status.
     */
    private void sendDeviceInfoFailed() {
        mTvTransferData.setTextColor(Color.RED);
        if (mTransformDataErr != null) {
            mTvTransferData.setText("4、网关更新设备失败," + mTransformDataErr);
        } else {
            mTvTransferData.setText("4、网关更新设备失败");
        }
        mTvTransferData.setVisibility(View.VISIBLE);
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
    }

    /**
     * Detaches from the gateway and releases BLE before the server save, so nothing from the
     * gateway link reaches the handler during step 5.
     */
    private void sendDeviceInfoSuccess() {
        mByService.setBleCallBack(null);
        mByService.disconnectBleDevice(mByService.getBleDevice());
        mByService.releaseBleResource();
        mTransformDataErr = null;
        mTvTransferData.setText("4、网关更新子设备成功");
        mTvTransferData.setTextColor(Color.GREEN);
        mTvTransferData.setVisibility(View.VISIBLE);
        baseHandler.sendEmptyMessage(handler_key.SAVE_NEW_MAC.ordinal());
    }

    /**
     * Builds the encrypted frame for the gateway and sends it through the gateway delegate. The
     * gateway's reply arrives in setServiceCallback; a missing reply ends in COMMAND_TIME_OUT.
     */
    private void sendDeviceInfoToGateway() {
        ByLog.d(TAG, "sendDeviceInfoToGateway");
        mTvConnectGw.setText("3、网关蓝牙连接成功");
        mTvConnectGw.setTextColor(Color.GREEN);
        mTvConnectGw.setVisibility(View.VISIBLE);

        mTvTransferData.setTextColor(Color.BLACK);
        mTvTransferData.setText("4、网关更新子设备中...");
        mTvTransferData.setVisibility(View.VISIBLE);

        try {
            Map confInfoMap = new HashMap();
            confInfoMap.put("did", currentHouseDataBean.getReal_id());
            confInfoMap.put("mac", mDeviceMac);
            confInfoMap.put("elem_id", mElementAddress);
            String confInfoStr = new Gson().toJson(confInfoMap);
            byte[] confInfoBytes = ConvertUtils.string2Bytes(confInfoStr);
            ByLog.d(TAG, "sendDeviceInfoToGateway dataStr:" + confInfoStr + ", dataBytes length:" + confInfoBytes.length);
            ByLog.d(TAG, "sendDeviceInfoToGateway dataBytes:" + ConvertUtils.bytes2HexString(confInfoBytes));
            // The key is the 16-byte MD5 of the DID string's bytes, so the cipher runs as AES-128.
            byte[] gwDidBytes = ConvertUtils.string2Bytes(mParentRealDid);
            /* 网关did的md5作为AES密钥 */
            byte[] gwDidMd5Bytes = EncryptUtils.encryptMD5(gwDidBytes);
            ByLog.d(TAG, "sendDeviceInfoToGateway gwDidMd5Bytes length:" + gwDidMd5Bytes.length);
            byte[] confInfoMd5Bytes = EncryptUtils.encryptMD5(confInfoBytes);
            ByLog.d(TAG, "sendDeviceInfoToGateway dataMd5Bytes:" + ConvertUtils.bytes2HexString(confInfoMd5Bytes));

            // Frame layout: byte 0 is 1, byte 1 is 0, byte 2 is the JSON length, then the JSON,
            // then its 16-byte MD5. Example: 60 bytes of JSON gives 3 + 60 + 16 = 79 bytes. The
            // (byte) cast keeps only the low 8 bits of the length.
            int totalLength = 3 + confInfoBytes.length + confInfoMd5Bytes.length;
            byte[] totalBytes = new byte[totalLength];
            totalBytes[0] = 1;
            totalBytes[1] = 0;
            totalBytes[2] = (byte)confInfoBytes.length;
            System.arraycopy(confInfoBytes, 0, totalBytes, 3, confInfoBytes.length);
            System.arraycopy(confInfoMd5Bytes, 0, totalBytes, 3 + confInfoBytes.length, confInfoMd5Bytes.length);
            ByLog.d(TAG, "sendDeviceInfoToGateway totalBytes:" + ConvertUtils.bytes2HexString(totalBytes));
            ByLog.d(TAG, "sendDeviceInfoToGateway totalBytes length:" + totalLength);
            // ECB mode with no IV; PKCS7 pads up to a multiple of 16, so the 79-byte example
            // encrypts to 80 bytes.
            byte[] esPduBytes = EncryptUtils.encryptAES(totalBytes, gwDidMd5Bytes, "AES/ECB/PKCS7Padding", null);
            ByLog.d(TAG, "sendDeviceInfoToGateway esPdu:" + ConvertUtils.bytes2HexString(esPduBytes) + ", esPdu length:" + esPduBytes.length);
            mByService.getDelegate(PrivateGatewayBleImp.class).sendDeviceInfo(esPduBytes);
            // Armed after sending; any gateway reply removes it.
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gateway-phase callbacks. Any command reply cancels the timeout. Only a "sendDataInfo" reply
     * with resCode 1 counts as success; every other reply, including other commands, records its
     * reason and fails step 4.
     */
    private void setServiceCallback() {
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onCommandResponse(String cmd, int resCode, String reason) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmd + ", resCode:" + resCode + ",reason:" + reason);
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                if (cmd.equals("sendDataInfo")) {
                    if (resCode == 1) {
                        baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_INFO_SUCCESS.ordinal());
                    } else {
                        mTransformDataErr = reason;
                        baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_INFO_FAILED.ordinal());
                    }
                } else {
                    mTransformDataErr = reason;
                    baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_INFO_FAILED.ordinal());
                }
            }

            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                Message msg = new Message();
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Enables retry before showing the dialog; the dialog only informs, and the retry button is
     * the recovery path.
     */
    private void showFailedDialog(String title, String content) {
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        ByLog.d(TAG, "showFailedDialog");
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this).title(title).content(content).positiveText("确定").canceledOnTouchOutside(false).show();
    }

    /**
     * Hides step 4, since a failed gateway link leaves any earlier step-4 result stale.
     */
    private void updateGwInfo(String info) {
        mTvConnectGw.setText("3、网关蓝牙连接失败," + info);
        mTvConnectGw.setTextColor(Color.RED);
        mTvTransferData.setVisibility(View.INVISIBLE);
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
    }

    private void updateMeshDeviceInfo(String info) {
        mTvCreateElement.setText("2、新设备接入mesh网失败," + info);
        mTvCreateElement.setTextColor(Color.RED);
    }

    /**
     * Starts phase 0 with the step initService chose: NOTIFY_UPDATED when the sub-device is
     * already connected, otherwise CONNECT_BLE_DEVICE.
     */
    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "initDevicePhase");
        baseHandler.sendEmptyMessageDelayed(mCurrentKey.ordinal(), 500);
    }

    /**
     * Requires the service to already hold the new sub-device; without it the screen shows a toast
     * and closes. A connected or ready device skips straight to verification. Otherwise the
     * sub-device delegate is configured if absent, and the flow starts by connecting.
     */
    @Override
    public void initService() {
        ByLog.d(TAG, "initService");
        mPhase = 0;

        if (mByService.getBleDevice() != null) {
            bleDevice = mByService.getBleDevice();
            mBleDeviceStatus = bleDevice.getConnectionState();
            if (mBleDeviceStatus == ByService.SERVICE_READY || mBleDeviceStatus == 2) {
                ByLog.e(TAG, "initService is Connected");
                mCurrentKey = handler_key.NOTIFY_UPDATED;
                mTvDeviceConnect.setText("1、无线子设备连接成功");
                mTvDeviceConnect.setTextColor(Color.GREEN);
                mTvCreateElement.setText("2、获取并写入element地址中...");
                mTvCreateElement.setTextColor(Color.BLACK);
                mTvCreateElement.setVisibility(View.VISIBLE);
            } else {
                if (mByService.getDelegate(CreateBleImp.class) == null) {
                    mByService.initBleConfiguration(CreateBleImp.class, "8f01");
                }
                mCurrentKey = handler_key.CONNECT_BLE_DEVICE;
                mTvDeviceConnect.setText("1、无线子设备连接中...");
                mTvDeviceConnect.setTextColor(Color.BLACK);
                mTvCreateElement.setVisibility(View.INVISIBLE);
            }

            // Sub-device callbacks. Only "configMesh" replies advance the flow; the device's
            // reason text is carried into the next config round. Any other reply only cancels the
            // timeout.
            mByService.setBleCallBack(new BleDeviceStatusCallback() {
                @Override
                public void onCommandResponse(String cmd, int resCode, String reason) {
                    ByLog.e(TAG, "onCommandResponse cmd:" + cmd + ", resCode:" + resCode + ", reason:" + reason);
                    baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                    if (cmd.equals("configMesh")) {
                        Message msg = new Message();
                        if (resCode == 1) {
                            msg.what = handler_key.NOTIFY_UPDATED_SUCCESS.ordinal();
                        } else {
                            msg.what = handler_key.NOTIFY_UPDATED_FAILED.ordinal();
                        }
                        msg.obj = reason;
                        baseHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onStatusChanged(int deviceStatus) {
                    ByLog.e(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                    Message msg = new Message();
                    msg.what = handler_key.DEVICE_STATUS.ordinal();
                    msg.obj = deviceStatus;
                    baseHandler.sendMessage(msg);
                }
            });
        } else {
            MyToastUtils.showToast("蓝牙设备参数异常！");
            finish();
        }
    }

    /**
     * 返回事件
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        quitMaterialAlert(this, "终止更换设备", "正在更换设备中，终止需要重置设备才能再次添加");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mesh_device);
        ButterKnife.bind(this);

        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        setActionBar(true, true, "更换无线子设备");
        initView();
        initEvent();
        // Posted through the handler so that it passes through onHandleMessage like every other
        // step.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    @Override
    public void onCustomActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 10089) {
            gotoGwPhase();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // Every message posted in this class uses a handler_key ordinal as what, so indexing
        // values() recovers the key; a what outside the enum's range would throw here.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        // The key is decoded and logged first, so dropped messages still appear in the log after a
        // quit.
        if (mIsStop) {
            return;
        }
        // Status and timeout events are not steps; skipping them keeps mCurrentKey on the step
        // that was running, which is what retry and the dialogs inspect.
        if (key != handler_key.DEVICE_STATUS && key != handler_key.COMMAND_TIME_OUT) {
            mCurrentKey = key;
        }
        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case DEVICE_STATUS:
                handleDeviceStatus((Integer)msg.obj);
                break;
            case CONNECT_BLE_DEVICE:
                if (mByService != null && mIsServiceConn) {
                    if (mByService.getBleDeviceStatus() != 7) {
                        mByService.connectBleDevice();
                    } else {
                        configMeshSubDevice(0, "");
                    }
                }
                break;
            case NOTIFY_UPDATED:
                enableNotify();
                break;
            case NOTIFY_UPDATED_SUCCESS:
                // The object is the device's reply text from onCommandResponse, forwarded to the
                // server as the cmd 1 proxy data.
                configMeshSubDevice(1, (String) msg.obj);
                break;
            case NOTIFY_UPDATED_FAILED: {
                String errorMsg = (String) msg.obj;
                updateMeshDeviceInfo(errorMsg);
                showFailedDialog("接入Mesh网失败", "可能原因:" + errorMsg);
            }break;
            case VERIFY_MESH_SUCCESS:
                configMeshSuccess((ConfigMeshSubDeviceBean.DataBean)msg.obj);
                break;
            case VERIFY_MESH_FAILED:
                mTvCreateElement.setText("2、新设备接入mesh网失败");
                mTvCreateElement.setTextColor(Color.RED);
                // mCurrentKey was just set to VERIFY_MESH_FAILED, so handleFailureEvent takes its
                // mesh-failure branch.
                handleFailureEvent(msg.obj, mCurrentKey);
                break;
            case GET_IR_CODE_LIST:
                getIrCodeList();
                break;
            case GET_IR_CODE_SUCCESS:
                getIrCodeListSuccess(msg.obj);
                break;
            case GET_IR_CODE_FAIL:
                getIrCodeListFail(msg.obj);
                break;
            case INIT_GW_PHASE:
                initGatewayPhase();
                break;
            case CONNECT_GW:
                connectGateway();
                break;
            case SEND_DEVICE_INFO:
                sendDeviceInfoToGateway();
                break;
            case SEND_DEVICE_INFO_SUCCESS:
                sendDeviceInfoSuccess();
                break;
            case SEND_DEVICE_INFO_FAILED:
                sendDeviceInfoFailed();
                break;
            case SAVE_NEW_MAC:
                SaveMeshNewMac();
                break;
            case SAVE_NEW_MAC_SUCCESS:
                saveNewMacSuccess();
                break;
            case SAVE_NEW_MAC_FAIL:
                saveNewMacFail(msg.obj);
                break;
            case COMMAND_TIME_OUT:
                handleTimeOutEvent();
                break;
            default:
                break;
        }
    }

    /**
     * Removes every pending message and callback, including delayed steps, timeouts and the
     * delayed finish in saveNewMacSuccess.
     */
    @Override
    protected void onPause() {
        super.onPause();
        baseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the flow: mIsStop blocks further messages, the mesh and BLE callbacks are detached so
     * the service stops reporting here, and both the scan screen and this one are closed.
     */
    @Override
    public void onQuitMaterialAlert() {
        ByLog.d(TAG, "onQuitMaterialAlert");
        mIsStop = true;
        if (mByService.getDelegate(CreateBleImp.class) != null) {
            mByService.getDelegate(CreateBleImp.class).setMeshCallBack(null);
        }
        mByService.setBleCallBack(null);
        if (AppManager.getAppManager().getActivity(ScanBleActivity.class) != null) {
            AppManager.getAppManager().finishActivity(ScanBleActivity.class);
        }
        finish();
    }

    /**
     * Constants travel as Message.what ordinals and are decoded by position in onHandleMessage.
     * retryChangeDevice and handleDeviceStatus also compare them against mCurrentKey.
     */
    private enum handler_key {
        CHECK_PERMISSION, // 检查权限
        CONNECT_BLE_DEVICE, // 链接设备
        DEVICE_STATUS, // 蓝牙状态
        NOTIFY_UPDATED, //蓝牙准备好
        NOTIFY_UPDATED_SUCCESS, //配置mesh命令成功
        NOTIFY_UPDATED_FAILED, //配置mesh命令失败
        VERIFY_MESH_SUCCESS, //入网校验成功
        VERIFY_MESH_FAILED, //入网校验失败
        GET_IR_CODE_LIST, //获取房间码库
        GET_IR_CODE_SUCCESS,
        GET_IR_CODE_FAIL,
        INIT_GW_PHASE, //初始化网关阶段
        CONNECT_GW, //连接网关
        SEND_DEVICE_INFO, //发送设备信息给网关
        SEND_DEVICE_INFO_SUCCESS, //更新设备给网关成功
        SEND_DEVICE_INFO_FAILED, //更新设备给网关失败
        SAVE_NEW_MAC, //保存设备到服务器上
        SAVE_NEW_MAC_SUCCESS,
        SAVE_NEW_MAC_FAIL,
        COMMAND_TIME_OUT, //发送命令超时
        MAX
    }
}
