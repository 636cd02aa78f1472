/*
 * Shows nearby BLE devices found by a mesh scan filtered by the house device model, connects to
 * the one the user taps, and once the user confirms that the device's indicator light changed,
 * opens the add or change screen. Scan and connection callbacks from ByService are not handled
 * where they arrive; they are posted to baseHandler as handler_key ordinals, and onHandleMessage
 * does all list, dialog and toast work. A delayed CHECK_PERMISSION message starts the flow:
 * granted permission binds ByService, and the base activity hooks initService and
 * handleFirstAction install the callbacks and start the first scan. The scan callback, the adapter
 * and the connect, disconnect and confirm steps all share bleRssiDevices, and mSelectedPosition
 * indexes into it.
 */
package com.by.smart.appkit.add;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.ByBleScanCallback;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.ble.ScanAdapter;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.privated.ChangeMeshDeviceActivity;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.CreateBleImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;

import java.util.ArrayList;
import java.util.List;

public class ScanBleActivity extends ByBleBaseActivity {

    private static final String TAG = "ScanBleActivity";

    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;

    @BindView(R.id.rv_ble_scan)
    RecyclerView recyclerView;

    /**
     * The same list object is handed to ScanAdapter, so adding or clearing entries and then
     * calling notifyDataSetChanged is enough to refresh the view.
     */
    private List<BleRssiDevice> bleRssiDevices;

    private ScanAdapter adapter;

    private LocalHouseDeviceTypeBean currentHouseDataBean;

    private AlertDialog mDialog;

    private String mParentRealDid;

    /**
     * True when the scan was stopped because a device was tapped; scanStop then keeps the
     * "connecting" progress dialog open instead of dismissing it.
     */
    private boolean mIsStopScanShownDialog;
    /**
     * Set in onStop when a CHECK_PERMISSION message was still queued, so onResume can send it
     * again.
     */
    private boolean mIsPermissionCheckPending = false;

    /**
     * Last status seen; updateConnectStatus compares the previous value with a new status of 0 to
     * choose between the "connection lost" alert (previous value 2 or more) and the "connect
     * failed" toast.
     */
    private int mConnectStatus = -1;

    private int mSelectedPosition = 0;

    private boolean mIsPrivate = false;

    /**
     * Set before a disconnect the user asked for, so the status 0 that follows does not show the
     * rescan alert; showConfirmDialog resets it.
     */
    private boolean mIsDismissByUser = false;

    /**
     * Message.what carries ordinal(), and onHandleMessage maps it back with values()[what], so
     * only these ordinals may be sent to baseHandler.
     */
    private enum handler_key {
        CHECK_PERMISSION,
        SCAN_START,
        SCAN_DATA,
        SCAN_FAILED,
        SCAN_STOP,
        CONNECT_CHANGED,
        CONNECT_DISMISS,
        CONNECTING_TIME_OUT,
        MAX
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_ble);
        ButterKnife.bind(this);
        setActionBar(true, true, "发现蓝牙设备");

        initData();
        initEvent();

        // The permission check runs through the handler 300 ms after creation. onStop clears the
        // handler queue, so stopping within that window defers the check until onResume.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    private void initData() {
        bleRssiDevices = new ArrayList();

        // The list is passed as-is, not copied, which keeps the adapter and the scan callback on
        // one list.
        adapter = new ScanAdapter(this, (ArrayList) bleRssiDevices, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);

        // The model of this bean is the filter for every startMeshScan call in this class.
        currentHouseDataBean = (LocalHouseDeviceTypeBean) getIntent().getExtras().getParcelable("HouseDeviceBean");
        mParentRealDid = getIntent().getStringExtra("parentRealDid");
        mIsPrivate = getIntent().getBooleanExtra("privateChange", false);
        mIsStopScanShownDialog = false;
        ByLog.e(TAG, "initData ByService out");
    }

    private void initEvent() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; scan progress is shown by the ProgressUtil
                // dialog when SCAN_START arrives instead.
                swipeLayout.setRefreshing(false);
                rescan();
            }
        });

        adapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<BleRssiDevice> list = ScanBleActivity.this.bleRssiDevices;
                // Ignores taps on a position the list no longer holds, for example after a rescan
                // cleared it.
                if (list.size() > position) {
                    // The running scan is stopped before connecting, and the flag keeps the
                    // resulting SCAN_STOP from closing the "connecting" dialog.
                    if (mByService.isScanning()) {
                        mIsStopScanShownDialog = true;
                        mByService.stopScan();
                    }
                    BleRssiDevice device = (BleRssiDevice) ScanBleActivity.this.bleRssiDevices.get(position);
                    if (device == null || device.getBleAddress() == null) {
                        MyToastUtils.showToast("设备异常!");
                    } else {
                        ByLog.d(TAG, "LTT onItemClick device is not null");
                        mSelectedPosition = position;
                        connectDevice(device);
                    }
                }
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        ByLog.d(TAG, "onDestroy");
    }


    @Override
    public void initService() {
        mByService.initBleConfiguration(CreateBleImp.class, "8f01");
        mByService.getDelegate(CreateBleImp.class).setMeshCallBack(new ByBleScanCallback<BleRssiDevice>() {
            @Override
            public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                // Locking on mByService serializes overlapping onLeScan calls while they search
                // and modify bleRssiDevices.
                synchronized (mByService) {
                    ScanRecord parsedRecord = ScanRecord.parseFromBytes(scanRecord);
                    ByLog.e(TAG, "filer scanRecord device: " + device.getBleName());

                    boolean isNewDevice = true;
                    boolean isRssiChange = false;
                    boolean needUpdateData = false;
                    String device_address = device.getBleAddress();
                    // Matches by BLE address, and a known device takes a new rssi at most once per
                    // second: with -60 stored at t=0, -62 at t=500 ms is ignored and -63 at t=1200
                    // ms is stored along with the new scan record.
                    for (int j = 0; j < bleRssiDevices.size(); j++) {
                        BleRssiDevice bleRssiDevice = bleRssiDevices.get(j);
                        if (TextUtils.equals(bleRssiDevice.getBleAddress(), device_address)) {
                            isNewDevice = false;
                            if (bleRssiDevice.getRssi() != rssi &&
                                    System.currentTimeMillis() - bleRssiDevice.getRssiUpdateTime() > 1000) {
                                bleRssiDevice.setRssiUpdateTime(System.currentTimeMillis());
                                bleRssiDevice.setRssi(rssi);
                                bleRssiDevice.setScanRecord(parsedRecord);
                                isRssiChange = true;
                            }
                        }
                    }

                    if (isNewDevice) {
                        // new devices whose reported rssi is below -75 are ignored
                        if (rssi < -75) {
                            return;
                        }
                        // A new device keeps its own parsed record and rssi before it is appended.
                        device.setScanRecord(parsedRecord);
                        device.setRssi(rssi);
                        bleRssiDevices.add(device);
                        needUpdateData = true;
                    } else if (isRssiChange) {
                        needUpdateData = true;
                    }

                    // SCAN_DATA is posted for each advertisement not dropped above; obj tells
                    // updateScan whether the adapter must be refreshed, and even false still
                    // closes the progress dialog.
                    Message message = new Message();
                    message.obj = needUpdateData;
                    message.what = handler_key.SCAN_DATA.ordinal();
                    baseHandler.sendMessage(message);
                }

            }

            @Override
            public void onStart() {
                baseHandler.sendEmptyMessage(handler_key.SCAN_START.ordinal());
            }

            @Override
            public void onStop() {
                baseHandler.sendEmptyMessage(handler_key.SCAN_STOP.ordinal());
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e(TAG, "onScanFailed: " + errorCode);
                baseHandler.sendEmptyMessage(handler_key.SCAN_FAILED.ordinal());
            }
        });

        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int connectStatus) {
                Message message = new Message();
                // The status code travels in obj and is read back as an Integer in
                // onHandleMessage.
                message.what = handler_key.CONNECT_CHANGED.ordinal();
                message.obj = connectStatus;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onCommandResponse(String commandType, int commandId, String data) {

            }
        });
    }



    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        mByService.getDelegate(CreateBleImp.class).startMeshScan(currentHouseDataBean.getModel());
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_ble, menu);
        return super.onCreateOptionsMenu(menu);
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.scan_action) {
            handleScanAction();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }




    /**
     * Both callbacks are cleared before BLE resources are released, so no further scan or status
     * events post messages for this finishing activity.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        if (mByService.getDelegate(CreateBleImp.class) != null) {
            mByService.getDelegate(CreateBleImp.class).setMeshCallBack(null);
            mByService.setBleCallBack(null);
            mByService.getDelegate(CreateBleImp.class).releaseBleResource();
        }
        finish();
    }

    private void checkPermission() {
        // On grant, binding ByService through conn leads on to the service hooks; on denial the
        // screen closes.
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                bindService(new Intent(ScanBleActivity.this, ByService.class), conn, BIND_AUTO_CREATE);
            }

            @Override
            public void onBlePermissionDenied() {
                finish();
            }
        });
    }

    /**
     * Handles the end of a scan: closes the progress dialog unless the stop came from a device
     * tap, and warns when nothing was found.
     */
    private void scanStop() {
        ByLog.d(TAG, "scanStop callback");

        if (ProgressUtil.isShow() && !mIsStopScanShownDialog) {
            ByLog.d(TAG, "scanStop to dismiss dialog");
            ProgressUtil.dismissProgressDialog();
        }

        if (bleRssiDevices.size() == 0) {
            MyToastUtils.showCustomToast("未发现所需添加的设备", 3, 1);
        }
    }

    /**
     * The "scanning" dialog opened on SCAN_START is closed by the first SCAN_DATA, not only when
     * the scan ends.
     */
    private void updateScan(boolean isNorify) {
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }

        if (isNorify) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The menu action toggles: a running scan is stopped, otherwise the list is emptied and a new
     * scan started; nothing happens until the service is bound and connected.
     */
    private void handleScanAction() {
        if (mByService != null && mIsServiceConn) {
            if (mByService.isScanning()) {
                mIsStopScanShownDialog = false;
                mByService.stopScan();
                return;
            }

            if (bleRssiDevices.size() > 0) {
                bleRssiDevices.clear();
                adapter.notifyDataSetChanged();
            }
            mIsStopScanShownDialog = false;
            mByService.getDelegate(CreateBleImp.class).startMeshScan(currentHouseDataBean.getModel());
        }
    }

    /**
     * Used by swipe-to-refresh and the disconnect alert; a scan already in progress is left alone
     * and the list kept.
     */
    private void rescan() {
        ByLog.d(TAG, "rescan");
        if (mByService != null && !mByService.isScanning()) {
            ByLog.d(TAG, "rescan clear");
            mIsStopScanShownDialog = false;
            bleRssiDevices.clear();
            adapter.notifyDataSetChanged();
            mByService.getDelegate(CreateBleImp.class).startMeshScan(currentHouseDataBean.getModel());
        }
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // Any what outside handler_key ordinals throws ArrayIndexOutOfBoundsException here.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);

        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case SCAN_START:
                ProgressUtil.showProgressDialog(this, "扫描中...");
                break;
            case SCAN_STOP:
                scanStop();
                break;
            case SCAN_DATA:
                // obj is the needUpdateData flag set in onLeScan.
                updateScan((Boolean) msg.obj);
                break;
            case SCAN_FAILED:
                if (ProgressUtil.isShow()) {
                    ProgressUtil.dismissProgressDialog();
                }
                MyToastUtils.showCustomToast("扫描失败", 2, 1);
                break;
            case CONNECT_CHANGED:
                updateConnectStatus((Integer) msg.obj);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mIsPermissionCheckPending) {
            mIsPermissionCheckPending = false;
            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ByLog.d(TAG, "onStop");
        // The pending check must be recorded before the queue is emptied, since
        // removeCallbacksAndMessages(null) drops every queued message, including scan data and
        // status updates queued at this point.
        mIsPermissionCheckPending = baseHandler.hasMessages(handler_key.CHECK_PERMISSION.ordinal());
        baseHandler.removeCallbacksAndMessages(null);
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Marks the disconnect as user-initiated even when the service is not connected, and logs any
     * exception from the disconnect call instead of passing it on.
     */
    private void disconnectDevice() {

        ByLog.d(TAG, "disconnectDevice");

        mIsDismissByUser = true;

        if (mByService == null || !mIsServiceConn) {
            return;
        }
        try {
            mByService.disconnectBleDevice(bleRssiDevices.get(mSelectedPosition));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the device in the service and snapshots its current status; an already connected
     * device goes straight to the confirm dialog, otherwise the result arrives later as
     * CONNECT_CHANGED.
     */
    private void connectDevice(BleRssiDevice device) {
        mByService.setBleDevice(device);
        mConnectStatus = mByService.getBleDeviceStatus();
        ByLog.d(TAG, "connectDevice mConnectStatus:" + mConnectStatus);
        if (device.isConnected()) {
            showConfirmDialog();
        } else {
            ProgressUtil.showProgressDialog(this, "连接中...");
            mByService.connectBleDevice();
        }
    }

    /**
     * Statuses other than SERVICE_READY and 0 are only recorded. Example: with a stored status of
     * -1, a 0 shows the "connect failed" toast; with a stored status of 2, a 0 closes the confirm
     * dialog and shows the rescan alert unless the user caused the disconnect.
     */
    private void updateConnectStatus(int connectStatus) {
        ByLog.d(TAG, "updateConnectStatus connectStatus:" + connectStatus);
        // SERVICE_READY opens the confirm dialog only if none exists; an open one is not replaced.
        if (connectStatus == ByService.SERVICE_READY) {
            ProgressUtil.dismissProgressDialog();
            if (mDialog == null) {
                showConfirmDialog();
            }
        } else if (connectStatus == 0) {
            ProgressUtil.dismissProgressDialog();
            if (mConnectStatus >= 2) {
                if (mDialog != null && mDialog.isShowing()) {
                    ByLog.d(TAG, "updateConnectStatus dialog is showing");
                    mDialog.dismiss();
                    mDialog = null;
                }

                if (!mIsDismissByUser) {
                    ByLog.d(TAG, "updateConnectStatus pop rescan");
                    noIDAlert(this, "连接已断开,需重新扫描再连接！", "确定", new ByOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rescan();
                        }
                    });
                }
            } else {
                MyToastUtils.showCustomToast("连接设备失败，请靠近设备1m内，重试！", 3, 1);
            }
        }

        // Recorded last so the checks above compare against the previous status.
        mConnectStatus = connectStatus;
    }

    /**
     * Any existing dialog is replaced; the message names the device at mSelectedPosition, so the
     * list must still hold that entry.
     */
    private void showConfirmDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        mIsDismissByUser = false;
        mDialog = new AlertDialog.Builder(this)
                .setTitle("设备是否选择正确？")
                .setMessage("请观察设备" + bleRssiDevices.get(mSelectedPosition).getBleName() + "指示灯的变化，如正确选择，设备指示灯将由常亮变为闪烁")
                .setPositiveButton("确定", (di, i) -> {
                    ByLog.d(TAG, "showConfirmDialog positive");
                    // Detaching the callbacks before leaving stops scan and status events from
                    // updating this screen; the activity itself is not finished.
                    mByService.getDelegate(CreateBleImp.class).setMeshCallBack(null);
                    mByService.setBleCallBack(null);
                    if (mIsPrivate) {
                        intentToChangeActivity();
                    } else {
                        intentToAddActivity();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        ByLog.d(TAG, "showConfirmDialog onNegative");
                        // Both cancel paths disconnect and forget the dialog, so a later
                        // SERVICE_READY may open a new one.
                        disconnectDevice();
                        mDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        ByLog.d(TAG, "showConfirmDialog onCancel");
                        disconnectDevice();
                        mDialog = null;
                    }
                })
                .create();
        mDialog.show();
    }

    private void intentToAddActivity() {
        // Both target screens receive the same two extras this screen was started with.
        Intent intent = new Intent(this, ConnectBleActivity.class);
        intent.putExtra("HouseDeviceBean", currentHouseDataBean);
        intent.putExtra("parentRealDid", mParentRealDid);
        startActivity(intent);
    }

    private void intentToChangeActivity() {
        Intent intent = new Intent(this, ChangeMeshDeviceActivity.class);
        intent.putExtra("HouseDeviceBean", currentHouseDataBean);
        intent.putExtra("parentRealDid", mParentRealDid);
        startActivity(intent);
    }
}
