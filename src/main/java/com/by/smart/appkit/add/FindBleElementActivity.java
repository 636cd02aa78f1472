/*
 * Scans for Bluetooth mesh devices of the model passed in the intent, lists them, and walks the
 * one the user taps through a server-driven provisioning exchange. Scan, connection-status and
 * HTTP callbacks never touch the UI directly: each posts a handler_key message to baseHandler, and
 * onHandleMessage dispatches it. After a tap the device is connected and the user confirms it by
 * its indicator light. Then configMeshSubDevice and sendData pass data back and forth between the
 * backend and the device until the backend answers with an element address. The activity then
 * either opens the IR download screen or shows a record dialog to be screenshotted. bleRssiDevices
 * and mSelectedPosition are shared by the adapter, the scan callback and every step that addresses
 * the chosen device; mIsBackFromBg stops all message handling once the page is left.
 */
package com.by.smart.appkit.add;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.ByBleScanCallback;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ConfigMeshSubDeviceBean;
import com.by.smart.appkit.bean.IrCodeListBean;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.ble.ScanAdapter;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.CreateBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.utils.ScreenShotUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 蓝牙MESH 扫描查找设备页面
 */
public class FindBleElementActivity extends ByBleBaseActivity {

    private static final String TAG = "FindBleElementActivity";
    private ScanAdapter adapter;
    /**
     * Backing list shared by reference with the adapter, so every change needs a
     * notifyDataSetChanged. The scan callback appends to it and updates its entries;
     * mSelectedPosition indexes into it; rescan and the scan menu action clear it.
     */
    private List<BleRssiDevice> bleRssiDevices;

    // 记录连接状态的值
    private int mConnectStatus = -1;
    // 记录点击选中的状态
    private int mSelectedPosition = 0;
    // 对话框是否正在显示中
    private boolean mIsDialogShown = false;
    // 对话框是否是被用户主动关闭的
    private boolean mIsDismissByUser = false;

    /**
     * Kept only on the IR path, so that onCustomActivityResult can still show the record dialog
     * after the download screen returns.
     */
    private String mElement;
    private String mMac;
    private String mDeviceModel;
    private String mDeviceName;
    private String mRoomNo;
    private String mFailureReason;
    /**
     * Set only when the server returned a non-null list; configMeshSuccess searches it for an
     * entry with a non-empty url.
     */
    private IrCodeListBean.DataBean mIrDataBean;
    // 返回上一页后不再处理消息
    private boolean mIsBackFromBg;
    // 是不是主动停止扫描而显示对话框
    private boolean mIsStopScanShownDialog;
    /**
     * Read from the shared preferences with a default of 0 and sent with every provisioning
     * request.
     */
    private int project_id;
    // 设备选中确认对话框
    private AlertDialog mDialog;

    @BindView(R.id.rv_ble_scan)
    RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;

    /**
     * Message codes for baseHandler. Senders use ordinal() as msg.what and onHandleMessage turns
     * it back with values()[msg.what], so a what outside 0..MAX would throw there.
     */
    private enum handler_key {
        CHECK_PERMISSION,   // 权限检测
        SCAN_START,         // 扫描开始
        SCAN_DATA,		    // 扫描中
        SCAN_FAILED,        // 扫描失败
        SCAN_STOP,          // 扫描结束
        CONNECT_CHANGED,	// 连接状态变化
        CONNECT_ON_READY,   // 连接Ready
        NOTIFY_UPDATED_SUCCESS,
        NOTIFY_UPDATED_FAILED,
        VERIFY_MESH_SUCCESS,
        VERIFY_MESH_FAILED,
        GET_IR_CODE_LIST,
        GET_IR_CODE_SUCCESS,
        GET_IR_CODE_FAIL,
        COMMAND_TIME_OUT,

        MAX
    }

    /**
     * Must run after ButterKnife.bind, because it uses recyclerView. The intent extras read here
     * feed the scan filter, the action bar title and the record dialog.
     */
    private void initData() {
        bleRssiDevices = new ArrayList<>();
        adapter = new ScanAdapter(this, bleRssiDevices, Boolean.TRUE);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);

        mDeviceModel = getIntent().getStringExtra("deviceModel");
        mDeviceName = getIntent().getStringExtra("deviceName");
        mRoomNo = getIntent().getStringExtra("roomNo");

        mIsBackFromBg = false;
        mIsStopScanShownDialog = false;

        project_id = spf.getInt("ProjectId", 0);
    }

    private void initEvent() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once; scan progress is shown by the progress
                // dialog on SCAN_START instead. rescan does nothing while a scan is still running.
                swipeLayout.setRefreshing(false);
                rescan();
            }
        });

        adapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a tap on a row whose entry is gone after the list was cleared.
                if (bleRssiDevices.size() <= position) {
                    return;
                }

                // Setting the flag before stopping makes the later SCAN_STOP message leave the
                // "连接中" progress dialog open instead of dismissing it.
                if (mByService.isScanning()) {
                    mIsStopScanShownDialog = true;
                    mByService.stopScan();
                }

                try {
                    BleRssiDevice bleDevice = bleRssiDevices.get(position);
                    ByLog.d(TAG, "onItemClick mDeviceModel:" + mDeviceModel);
                    if (bleDevice != null) {
                        // On this branch the dialog names the device at the already stored
                        // mSelectedPosition; only the connect branch below updates that index.
                        if (mConnectStatus >= BluetoothGatt.STATE_CONNECTED) {
                            // 已经连接上，先进行设备确认提示，再进行后续操作
                            showConfirmDialog();
                        } else {
                            ByLog.w(TAG, "LTT onItemClick macAdd is null");
                            // Resetting to disconnected means that if this connection attempt
                            // fails, updateConnectStatus shows the retry toast rather than the
                            // rescan alert.
                            mConnectStatus = BluetoothGatt.STATE_DISCONNECTED;
                            mSelectedPosition = position;
                            ProgressUtil.showProgressDialog(FindBleElementActivity.this, "连接中...");
                            connectDevice(bleDevice);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts a mesh scan filtered by mDeviceModel; results arrive through scanCallback.
     */
    @Override
    public void handleFirstAction (){
        //开始扫描设备
        mByService.getDelegate(CreateBleImp.class).startMeshScan(mDeviceModel);
    }

    /**
     * Registers both callbacks that feed baseHandler. releaseBleResource and the IR path later set
     * them back to null.
     */
    @Override
    public void initService() {
        mByService.initBleConfiguration(CreateBleImp.class, "8f01");
        mByService.getDelegate(CreateBleImp.class).setMeshCallBack(scanCallback);
        mByService.setBleCallBack(statusCallBack);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_ble_element);
        ButterKnife.bind(this);

        //初始化数据
        initData();
        setActionBar(true, true, mDeviceName);

        initEvent();

        // Goes through the handler after 300 ms, so permission checking and service binding run
        // from onHandleMessage.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //把item xml跟数据之间做链接
        getMenuInflater().inflate(R.menu.scan_ble, menu);
        //返回链接
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.scan_action){
            // Toggles the scan: it stops a running scan, or clears the list and starts a new one.
            handleScanAction();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void handleScanAction() {
        // Ignored until the service is bound.
        if(mByService == null || !mIsServiceConn) {
            return;
        }

        if (mByService.isScanning()){
            // Cleared so that the SCAN_STOP caused by this stop dismisses the scanning progress
            // dialog.
            mIsStopScanShownDialog = false;
            mByService.stopScan();
        }else{
            //开始扫描
            if(bleRssiDevices.size()>0){
                bleRssiDevices.clear();
                adapter.notifyDataSetChanged();
            }
            mIsStopScanShownDialog = false;
            mByService.getDelegate(CreateBleImp.class).startMeshScan(mDeviceModel);
        }
    }

    /**
     * 确认配网
     */
    private void enableNotify() {
        // First provisioning step: config_cmd 0 with empty proxy_data. Later rounds use 1 together
        // with the device's reply.
        configMeshSubDevice(0, "");
    }

    /**
     * 根据house_id 获取红外码列表
     */
    private void getIrCodeList() {
        // Fetches the IR code list for the current house. The result is posted as
        // GET_IR_CODE_SUCCESS or GET_IR_CODE_FAIL and handled on the handler.
        ByLog.d(TAG, "getIrCodeList");

        HashMap params = new HashMap();
        params.put("house_id", BYSmartDeploy.gHouseId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.vendor.example/smartservice/mobile/irdevice/house/ircodelist",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getIrCodeList onSuccess");
                IrCodeListBean bean = (IrCodeListBean) responseObj;
                Message msg = new Message();
                msg.what = handler_key.GET_IR_CODE_SUCCESS.ordinal();
                msg.obj = bean;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getIrCodeList onFailure");
                baseHandler.sendEmptyMessage(handler_key.GET_IR_CODE_FAIL.ordinal());
            }
        }, IrCodeListBean.class));
    }

    /**
     * Stores the data only when both the data and its ircode_list are non-null; otherwise
     * mIrDataBean keeps its earlier value. A failing cast is caught and logged.
     */
    private void getIrCodeListSuccess(Object data) {
        try {
            IrCodeListBean irCodeListBean = (IrCodeListBean) data;
            if (irCodeListBean.getData() != null && irCodeListBean.getData().getIrcode_list() != null) {
                mIrDataBean = irCodeListBean.getData();
                ByLog.d(TAG, "getIrCodeListSuccess irCodeList size:" + irCodeListBean.getData().getIrcode_list().size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传设备配网信息到后台
     */
    private void configMeshSubDevice(int configCmd, String proxyData) {
        // Posts one provisioning round for the selected device's MAC. Success posts
        // VERIFY_MESH_SUCCESS, carrying only bean.getData(), after 200 ms. Failure closes the
        // progress dialog and passes the reason to handleFailureEvent.
        HashMap params = new HashMap();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("mac_addr", bleRssiDevices.get(mSelectedPosition).getBleAddress());
        params.put("config_cmd", configCmd);
        params.put("proxy_data", proxyData);

        String url = "https://appservice.vendor.example/smartservice/mobile/mesh/privd/config/router";
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "configMeshSubDevice onSuccess");
                ConfigMeshSubDeviceBean bean = (ConfigMeshSubDeviceBean) responseObj;
                Message msg = new Message();
                msg.what = handler_key.VERIFY_MESH_SUCCESS.ordinal();
                msg.obj = bean.getData();
                baseHandler.sendMessageDelayed(msg, 200);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "configMeshSubDevice onFailure");
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("配网失败", reasonObj);
                baseHandler.sendEmptyMessage(handler_key.VERIFY_MESH_FAILED.ordinal());
            }
        }, ConfigMeshSubDeviceBean.class));

    }

    /**
     * 配网结果
     */
    private void configMeshSuccess(ConfigMeshSubDeviceBean.DataBean data) {
        // Each round either relays data or ends the exchange. If isProxy, proxy_data goes to the
        // device, the device's configMesh reply comes back as NOTIFY_UPDATED_SUCCESS, and it is
        // posted again with config_cmd 1. When isProxy is false, proxy_data is the element address
        // and the exchange ends.
        if (data.isProxy()) {
            //需要发送通信请求
            sendData(data.getProxy_data());
        } else {
            ByLog.d(TAG, "configMeshSuccess verify success, get element Address");
            String macAddress = bleRssiDevices.get(mSelectedPosition).getBleAddress();
            String element = data.getProxy_data();

            ProgressUtil.dismissProgressDialog();
            // Disconnects the device before either branch below, since it has no more BLE work.
            mByService.disconnectBleDevice(bleRssiDevices.get(mSelectedPosition));
            // 若是 WLV 设备进入下载红外码列表界面，不是则提示用户截图
            if (!mDeviceModel.contains("bymiot.ir.wlv")) {
                releaseBleResource();
                showNetworkInfoAlert(macAddress, element);
                return;
            }

            boolean flag = false;
            if (mIrDataBean != null && mIrDataBean.getIrcode_list() != null && mIrDataBean.getIrcode_list().size() > 0) {
                for (IrCodeListBean.DataBean.IrcodeListBean irCodeListBean: mIrDataBean.getIrcode_list()) {
                    if (irCodeListBean.getUrl() != null && !TextUtils.isEmpty(irCodeListBean.getUrl())) {
                        flag = true;
                        ByLog.d(TAG, "onItemClick found a valid url:" + irCodeListBean.getUrl());
                        break;
                    }
                }
            }

            if (flag) {
                ByLog.d(TAG, "万能遥控器MAC:" + macAddress);
                mMac = macAddress;
                mElement = element;

                // Callbacks are detached but the service is not released, because this activity
                // stays behind the IR screen and shows the record dialog when that screen returns.
                mByService.getDelegate(CreateBleImp.class).setMeshCallBack(null);
                mByService.setBleCallBack(null);
                intentToDownloadIrActivity();
            } else {
                releaseBleResource();
                showNetworkInfoAlert(macAddress, element);
            }
        }
    }

    /**
     * 进入下载红外码列表界面
     */
    private void intentToDownloadIrActivity() {
        ByLog.d(TAG, "intentToDownloadIrActivity");
        // Request code 10089 is the one matched in onCustomActivityResult; the list is passed on
        // so the next screen does not fetch it again.
        Intent irIntent = new Intent(FindBleElementActivity.this, DownloadIrListActivity.class);
        irIntent.putExtra("device_mac", mMac);
        irIntent.putExtra("device_model", mDeviceModel);
        irIntent.putExtra("ir_list", mIrDataBean);
        irIntent.putExtra("intent_type", 1);
        startActivityForResult(irIntent, 10089);
    }

    private void showConfirmDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        // While mIsDialogShown is true, any dismissal other than the confirm button disconnects
        // the device in onDismiss; the cancel button has no listener and relies on that. Confirm
        // clears the flag first so its own dismissal keeps the connection.
        mIsDialogShown = true;
        mIsDismissByUser = false;
        mDialog = new AlertDialog.Builder(FindBleElementActivity.this)
                .setTitle("设备是否选择正确？")
                .setMessage("请观察设备" + bleRssiDevices.get(mSelectedPosition).getBleName() +"指示灯的变化，如正确选择，设备指示灯将由常亮变为闪烁")
                .setPositiveButton("确定", (dialogInterface, i) -> {
                    mIsDialogShown = false;

                    // 确认选中的蓝牙设备正确后，弹窗显示
                    ProgressUtil.showProgressDialog(FindBleElementActivity.this, "配网中");

                    // 确认后，开始配网
                    enableNotify();
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ByLog.d(TAG, "showConfirmDialog onDismiss");
                        if (mIsDialogShown) {
                            ByLog.d(TAG, "showConfirmDialog to disconnectDevice");
                            disconnectDevice();
                            // Cleared only on the disconnect path. After a confirm mDialog stays
                            // non-null, so a later SERVICE_READY (for example after sendData
                            // reconnects) does not reopen the dialog.
                            mDialog = null;
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    /**
     * 进行设备连接
     */
    private void connectDevice(BleRssiDevice device) {
        // The outcome arrives asynchronously as CONNECT_CHANGED through statusCallBack.
        mByService.setBleDevice(device);
        mByService.connectBleDevice();
    }

    private void disconnectDevice() {
        ByLog.d(TAG, "disconnectDevice");
        // Marked before disconnecting so that the resulting DISCONNECTED status returns early in
        // updateConnectStatus instead of showing the rescan alert. An exception from the list
        // lookup is caught and logged.
        mIsDismissByUser = true;
        if (mByService != null && mIsServiceConn) {
            try {
                mByService.disconnectBleDevice(bleRssiDevices.get(mSelectedPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendData(String strData) {
        ByLog.d(TAG, "sendData original str:" + strData);
        // SERVICE_READY is the value updateConnectStatus treats as ready. Only then is the data
        // written and a 2000 ms timeout posted. The timeout is removed by a configMesh response or
        // by a disconnect.
        if (mConnectStatus == ByService.SERVICE_READY) {
            mByService.getDelegate(CreateBleImp.class).configMeshData(strData);
            baseHandler.sendEmptyMessageDelayed(handler_key.COMMAND_TIME_OUT.ordinal(), 2000);
        } else {
            connectDevice(mByService.getBleDevice());
        }
    }

    /**
     * Detaches the callbacks first, so the disconnect below does not post status messages back to
     * this activity. It then disconnects only a connected device and releases the service's BLE
     * state.
     */
    private void releaseBleResource() {
        ByLog.d(TAG, "releaseBleResource");
        if (mByService != null) {
            mByService.getDelegate(CreateBleImp.class).setMeshCallBack(null);
            mByService.setBleCallBack(null);
            if (mByService.getBleDevice() != null && mByService.getBleDevice().isConnected()) {
                mByService.disconnectBleDevice(mByService.getBleDevice());
            }

            mByService.releaseBleResource();
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // Set before the queue is cleared, so messages posted later by HTTP or BLE callbacks still
        // in flight are dropped at the top of onHandleMessage.
        mIsBackFromBg = true;
        baseHandler.removeCallbacksAndMessages(null);
        releaseBleResource();
        finish();
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key +", mIsBackFromBg:"+ mIsBackFromBg);
        if (mIsBackFromBg) {
            return;
        }

        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case SCAN_START:
                ProgressUtil.showProgressDialog(FindBleElementActivity.this, "扫描中...");
                break;
            case SCAN_DATA:
                // Boolean set by onLeScan: true only when a device was added or its RSSI was
                // refreshed.
                boolean dataUpdated = (boolean) msg.obj;
                updateScan(dataUpdated);
                break;
            case SCAN_FAILED:
                if (ProgressUtil.isShow()) {
                    ProgressUtil.dismissProgressDialog();
                }
                MyToastUtils.showCustomToast("扫描失败", 2, 1);
                break;
            case SCAN_STOP:
                scanStop();
                break;
            case CONNECT_CHANGED:
                int status = (int) msg.obj;
                updateConnectStatus(status);
                break;
            case NOTIFY_UPDATED_SUCCESS:
                String proxy_data = (String) msg.obj;
                // Forwards the device's configMesh reply to the backend as config_cmd 1, which
                // starts the next round.
                configMeshSubDevice(1, proxy_data);
                break;
            case NOTIFY_UPDATED_FAILED:
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showCustomToast("notify失败", 2, 1);
                break;
            case VERIFY_MESH_SUCCESS:
                ConfigMeshSubDeviceBean.DataBean meshSlaveJsonBean = (ConfigMeshSubDeviceBean.DataBean) msg.obj;
                configMeshSuccess(meshSlaveJsonBean);
                break;
            case GET_IR_CODE_LIST:
                getIrCodeList();
                break;
            case GET_IR_CODE_SUCCESS:
                getIrCodeListSuccess(msg.obj);
                break;
            default:
                break;
        }
    }

    private void checkPermission() {
        // A grant binds ByService with the base class's conn and requests the IR code list at the
        // same time; a denial closes the page.
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                Intent intent = new Intent(FindBleElementActivity.this, ByService.class);
                bindService(intent, conn, Context.BIND_AUTO_CREATE);
                //获取红外码列表
                baseHandler.sendEmptyMessage(handler_key.GET_IR_CODE_LIST.ordinal());
            }

            @Override
            public void onBlePermissionDenied() {
                finish();
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to a file named after the current time in the
     * pattern yyyy-MM-dd_HH-mm-ss plus ".jpg", then registers it in MediaStore. Returns true only
     * if compress succeeded and no IOException occurred; two saves within the same second share a
     * name.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        final String brand = Build.BRAND;
        ByLog.d(TAG, "saveBitmap Build.BRAND:" + brand);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        Calendar c = Calendar.getInstance();
        String date = format.format(c.getTime());
        String name = date + ".jpg";

        String path = "";
        // An exact, case-sensitive match on Build.BRAND: the listed values save under DCIM/Camera
        // and any other brand saves directly under DCIM.
        switch (brand) {
            case "xiaomi":
                path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + name;
                break;
            case "Huawei":
                path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + name;
                break;
            case "OPPO":
                path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + name;
                break;
            case "vivo":
                path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + name;
                break;
            default:
                path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + name;
                break;
        }

        File file = new File(path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                fos.flush();
                fos.close();
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), name, null);
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the project, room, device name, MAC and element address in a dialog that cannot be
     * cancelled, so the only way out is llSure. That button screenshots the dialog and saves it;
     * 500 ms later it dismisses the dialog, finishes ChooseBleDeviceActivity if AppManager holds
     * one, and finishes this page.
     */
    private void showNetworkInfoAlert(String macAddress, String element) {
        // Falls back to an empty name when no project name is stored.
        final String projectName = spf.getString("ProjectName", "");
        final AlertDialog.Builder builder = new AlertDialog.Builder(FindBleElementActivity.this);
        final AlertDialog dialog = builder.create();
        View view = getLayoutInflater().inflate(R.layout.alert_screen_shot, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvProjectName = view.findViewById(R.id.tv_project_name);
        TextView tvRoomNo = view.findViewById(R.id.tv_room_no);
        TextView tvDeviceName = view.findViewById(R.id.tv_device_name);
        TextView tvMacAddr = view.findViewById(R.id.tv_mac_addr);
        TextView tvEleAddr = view.findViewById(R.id.tv_element_addr);
        LinearLayout llSure = view.findViewById(R.id.llSure);

        tvProjectName.setText(getBaseContext().getString(R.string.show_project_name, projectName));
        tvRoomNo.setText(getBaseContext().getString(R.string.room_number, mRoomNo));
        tvDeviceName.setText(getBaseContext().getString(R.string.device_name, mDeviceName));
        tvMacAddr.setText(getBaseContext().getString(R.string.mac_address, macAddress));
        tvEleAddr.setText(getBaseContext().getString(R.string.element_address, element));

        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bitmap bm= ScreenShotUtil.screenShot(dialog);
                if (saveBitmap(bm)) {
                    ByLog.d(TAG, "screenshot successful");
                }

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (AppManager.getAppManager().getActivity(ChooseBleDeviceActivity.class) != null) {
                            AppManager.getAppManager().finishActivity(ChooseBleDeviceActivity.class);
                        }
                        // 结束当前页面
                        finish();
                    }
                }, 500);
            }
        });
        dialog.show();
    }

    /**
     * Does nothing while the service is missing or a scan is running; otherwise it drops the old
     * results before scanning again.
     */
    private void rescan() {
        if (mByService != null && !mByService.isScanning()) {
            mIsStopScanShownDialog = false;
            bleRssiDevices.clear();
            adapter.notifyDataSetChanged();
            mByService.getDelegate(CreateBleImp.class).startMeshScan(mDeviceModel);
        }
    }

    private void scanStop() {
        ByLog.d(TAG, "scanStop callback");
        // The progress dialog stays open when the stop came from an item tap, because by then it
        // is the connecting dialog.
        if (ProgressUtil.isShow() && !mIsStopScanShownDialog) {
            // 停止扫描关闭进度框
            ByLog.d(TAG, "scanStop to dismiss dialog");
            ProgressUtil.dismissProgressDialog();
        }
        // An empty list at stop means no matching device passed the filters.
        if (bleRssiDevices.size() == 0) {
            MyToastUtils.showCustomToast("未发现所需添加的设备", 3, 1);
        }
    }

    /**
     * Any scan result closes the scanning progress dialog, even one that changed nothing; the list
     * is redrawn only when data changed.
     */
    private void updateScan(boolean dataUpdated) {
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        if(dataUpdated) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the new status with the previous one in mConnectStatus, which is overwritten only
     * at the end. For example, after a tap sets 0, a DISCONNECTED means the connect failed and
     * gives a toast; a DISCONNECTED after STATE_CONNECTED or READY closes the confirm dialog and
     * offers a rescan.
     */
    private void updateConnectStatus(int connect_status) {
        ByLog.d(TAG, "updateConnectStatus connectStatus:" + connect_status);
        if (connect_status == ByService.SERVICE_READY) {
            ProgressUtil.dismissProgressDialog();
            if (mDialog == null) {
                //展示用户确认设备提示
                showConfirmDialog();
            }
        } else if (connect_status == BluetoothGatt.STATE_DISCONNECTED) {
            ProgressUtil.dismissProgressDialog();
            //断开后移除命令超时消息
            if(baseHandler.hasMessages(handler_key.COMMAND_TIME_OUT.ordinal())){
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
            }

            // 断开连接，显示连接失败
            if (mConnectStatus >= BluetoothGatt.STATE_CONNECTED) {
                // 先关闭设备确认对话框
                if (mDialog != null) {
                    ByLog.d(TAG, "updateConnectStatus dialog is showing");
                    mIsDialogShown = false;
                    mDialog.dismiss();
                    mDialog = null;
                }

                // This early return also skips the assignment at the end, so mConnectStatus keeps
                // its connected value.
                if (mIsDismissByUser) {
                    // 若已连接上，又出现断开情况，断开连接的原因是点击取消选中按钮
                    return;
                }

                ByLog.d(TAG, "updateConnectStatus pop rescan");
                noIDAlert(this, "连接已断开,需重新扫描再连接！", "确定", new ByOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rescan();
                    }
                });
            } else {
                MyToastUtils.showCustomToast("连接设备失败，请下拉刷新重试！", 3, 1);
            }
        }
        // Assigned last so the checks above see the previous status.
        mConnectStatus = connect_status;
    }

    @Override
    public void onCustomActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result code is not checked: the record dialog appears whether or not the IR download
        // succeeded.
        if (requestCode == 10089) {
            //只有红外码下载，无论下载成功与否，都要显示提示记录信息对话框
            //弹出提示截图操作窗口
            showNetworkInfoAlert(mMac, mElement);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes connection status and command replies to baseHandler, so that all state changes are
     * handled in onHandleMessage.
     */
    private BleDeviceStatusCallback statusCallBack = new BleDeviceStatusCallback() {
        @Override
        public void onStatusChanged(int status) {
            Message msg = new Message();
            msg.what = handler_key.CONNECT_CHANGED.ordinal();
            msg.obj = status;
            baseHandler.sendMessage(msg);
        }

        @Override
        public void onCommandResponse(String cmdName, int status, String data) {
            // Only configMesh replies are handled. A reply cancels the sendData timeout; status 1
            // means success, and the reply data is forwarded either way.
            if (cmdName.equals("configMesh")) {
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
                Message msg = new Message();
                if (status == 1) {
                    msg.what = handler_key.NOTIFY_UPDATED_SUCCESS.ordinal();
                } else {
                    msg.what = handler_key.NOTIFY_UPDATED_FAILED.ordinal();
                }
                msg.obj = data;
                baseHandler.sendMessage(msg);
            }
        }

    };

    private ByBleScanCallback<BleRssiDevice> scanCallback = new ByBleScanCallback<BleRssiDevice>() {
        @Override
        public void onLeScan(final BleRssiDevice rssiDevice, int rssi, byte[] scanRecord) {
            // Locks on the service object while the shared device list is searched and changed.
            synchronized (mByService) {
                boolean dataAdded = false;
                boolean dataUpdated = false;
                final ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
                ByLog.e(TAG, "filer scanRecord device: " + rssiDevice.getBleName());
                String address = rssiDevice.getBleAddress();
                boolean newDevice = true;

                // Looks for the address among the known devices; a match is never added twice.
                for (int i = 0; i < bleRssiDevices.size(); i++) {
                    BleRssiDevice scanDevice = bleRssiDevices.get(i);
                    if (TextUtils.equals(scanDevice.getBleAddress(), address)) {
                        if (scanDevice.getRssi() != rssi) {
                            // RSSI changes are applied at most once per second per device. For
                            // example, with an update stored at t, a change at t+600 ms is ignored
                            // and one at t+1200 ms is applied.
                            if (System.currentTimeMillis() - scanDevice.getRssiUpdateTime() > 1000) {
                                scanDevice.setRssiUpdateTime(System.currentTimeMillis());
                                scanDevice.setRssi(rssi);
                                scanDevice.setScanRecord(record);
                                dataUpdated = true;
                            }
                        }
                        newDevice = false;
                    }
                }

                if (newDevice) {
                    // 信号值大于75的新设备不加入列表
                    if (rssi < -75) {
                        return;
                    }
                    rssiDevice.setScanRecord(record);
                    rssiDevice.setRssi(rssi);
                    bleRssiDevices.add(rssiDevice);
                    dataAdded = true;
                }

                Message msg = new Message();
                // A message is sent for every accepted advertisement, even when nothing changed,
                // because updateScan also uses it to close the scanning dialog.
                msg.obj = dataAdded || dataUpdated;
                msg.what = handler_key.SCAN_DATA.ordinal();
                baseHandler.sendMessage(msg);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The error code is only logged; the handler shows one generic failure toast.
            Log.e(TAG, "onScanFailed: "+errorCode);
            baseHandler.sendEmptyMessage(handler_key.SCAN_FAILED.ordinal());
        }

        @Override
        public void onStart() {
            baseHandler.sendEmptyMessage(handler_key.SCAN_START.ordinal());
        }

        @Override
        public void onStop() {
            baseHandler.sendEmptyMessage(handler_key.SCAN_STOP.ordinal());
        }
    };
}
