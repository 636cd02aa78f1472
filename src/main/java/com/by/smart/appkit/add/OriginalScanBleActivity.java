/*
 * Scans for BLE mesh devices of the model in the launching "HouseDeviceBean", lists them, connects
 * to the one the user taps and asks the user to confirm it by its indicator light before opening
 * the next screen. Once the permission check passes, ByService is bound; its OriginalCreateBleImp
 * delegate does the scanning and connecting. Delegate callbacks only record scan results under
 * deviceListLock and post handler_key ordinals to baseHandler, and onHandleMessage does all dialog
 * and list work. bleRssiDevices and bleDeviceMap hold the same devices, and mSelectedPosition
 * indexes the list. A confirmed device is handed to the service before ChangeMeshDeviceActivity or
 * OriginalConnectBleActivity starts.
 */
package com.by.smart.appkit.add;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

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
import com.by.smart.appkit.service.OriginalCreateBleImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OriginalScanBleActivity extends ByBleBaseActivity {
    private static final String TAG = "OriginalScanBleActivity";

    /**
     * Backing list of the ScanAdapter. The adapter gets this same list object, so appends and
     * clears show up after notifyDataSetChanged. Items are appended in the order first seen and
     * are never reordered, so an index stays valid until the next clear.
     */
    private List<BleRssiDevice> bleRssiDevices;
    // 按蓝牙地址索引已扫描到的设备
    private final Map<String, BleRssiDevice> bleDeviceMap = new HashMap<>();
    /**
     * Guards bleRssiDevices and bleDeviceMap together. Scan callbacks write under it and UI code
     * reads under it. It is held only around collection access, never across dialogs or service
     * calls.
     */
    private final Object deviceListLock = new Object();

    private ScanAdapter adapter;
    private AlertDialog mDialog;
    private LocalHouseDeviceTypeBean currentHouseDataBean;
    private String mParentRealDid;
    @BindView(R.id.rv_ble_scan)
    RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;

    /**
     * Retry budget for connection exceptions. It is reset to 3 on each connecting tap and
     * decremented once per CONNECT_EXCEPTION. Once it reaches 0, the next exception gives up.
     */
    private int mTryConnectTimes = 3;
    /**
     * Holds -1 until the first tap. It is set to 0 on a tap, cancel or timeout, and otherwise
     * holds the last connection state from CONNECT_CHANGED. While it is 2, a tap re-shows the
     * confirmation dialog, and going back disconnects.
     */
    private int mConnectStatus = -1;
    /**
     * List index of the device being connected and confirmed. Every later lookup checks it against
     * the list size, because a rescan can clear the list after the tap.
     */
    private int mSelectedPosition = 0;
    /**
     * True only while the confirmation dialog is open and not yet confirmed. The dismiss listener
     * disconnects only when this is true, so paths that clear it first close the dialog without
     * disconnecting.
     */
    private boolean mIsDialogShown = false;
    /**
     * Time of the tap, or of the last generic connect exception. updateConnectException compares
     * against it to decide whether to retry.
     */
    private Long mCurrentTime;
    private boolean mIsPrivate = false;
    /**
     * Set when a tap stops the scan, so that scanStop leaves the "连接中..." progress dialog on
     * screen instead of dismissing it.
     */
    private boolean mIsStopScanShownDialog;
    /**
     * Records that a queued permission check was dropped in onStop, so onResume can post it again.
     */
    private boolean mIsPermissionCheckPending = false;

    /**
     * Needs the ButterKnife-bound views, so it must run after bind. The launching intent must
     * carry extras, because getExtras() returns null without them and the parcelable read would
     * then throw.
     */
    private void initData() {
        bleRssiDevices = new ArrayList<>();
        adapter = new ScanAdapter(this, bleRssiDevices, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);

        currentHouseDataBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        mParentRealDid = getIntent().getStringExtra("parentRealDid");
        mIsPrivate = getIntent().getBooleanExtra("privateChange", false);

        // Start with scan stops allowed to dismiss the progress dialog.
        mIsStopScanShownDialog = false;
        ByLog.e(TAG,"initData ByService out");
    }

    private void initEvent() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is hidden at once; scan progress shows through SCAN_START
                // instead. rescan does nothing while a scan is running.
                swipeLayout.setRefreshing(false);
                rescan();
            }
        });

        adapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BleRssiDevice device;
                // Read the device under the lock. The bounds check covers a list that was cleared
                // since the adapter bound this position.
                synchronized (deviceListLock) {
                    if (bleRssiDevices.size() <= position) {
                        return;
                    }
                    device = bleRssiDevices.get(position);
                }
                // Stop the scan with the flag set, so the SCAN_STOP that follows does not hide the
                // connecting progress shown below.
                if (mByService.isScanning()) {
                    mIsStopScanShownDialog = true;
                    mByService.stopScan();
                }
                if (device != null) {
                    // Already in state 2: the dialog is shown for mSelectedPosition, which this
                    // branch does not update, so it shows the previously connected device rather
                    // than the tapped one.
                    if (mConnectStatus == 2) {
                        showConfirmDialog();
                    } else {
                        ByLog.w(TAG, " onItemClick macAdd is null");
                        // Each new attempt starts with a full retry budget and a fresh time base
                        // for the 3-second retry window.
                        mTryConnectTimes = 3;
                        mConnectStatus = 0;
                        mSelectedPosition = position;
                        ProgressUtil.showProgressDialog(OriginalScanBleActivity.this, "连接中...");
                        mCurrentTime = System.currentTimeMillis();
                        // 连接超时
                        baseHandler.sendEmptyMessageDelayed(handler_key.CONNECT_DISMISS.ordinal(), 30000);
                        connectDevice(device);
                    }
                }
            }
        });
    }

    /**
     * Messages carry ordinal() as what, and onHandleMessage maps back with values()[what].
     * Constants run from ordinal 0 to 12, so inserting or reordering constants changes both sides
     * together, but any other what value would be outside the array.
     */
    private enum handler_key {
        CHECK_PERMISSION,
        SCAN_START,
        SCAN_DATA,
        SCAN_FAILED,
        SCAN_STOP,
        CONNECT_CHANGED,
        CONNECT_EXCEPTION,
        CONNECT_TIME_OUT,
        CONNECT_CANCEL,
        CONNECT_SERVICES_DISCOVERED,
        CONNECT_ON_READY,
        CONNECT_DISMISS,
        MAX;
    }

    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        scanDevice();
    }

    /**
     * Does nothing until the service is bound and the house bean is present. The scan is filtered
     * by the bean's model.
     */
    private void scanDevice() {
        OriginalCreateBleImp delegate = getOriginalDelegate();
        if (delegate != null && currentHouseDataBean != null) {
            delegate.startMeshScan(currentHouseDataBean.getModel());
        }
    }

    /**
     * Registers the delegate class with the service, then installs the scan and connect callbacks
     * on it. These callbacks only update the device collections and post messages; no view is
     * touched here.
     */
    @Override
    public void initService() {
        mByService.initBleConfiguration(OriginalCreateBleImp.class, "originalCreate");
        OriginalCreateBleImp delegate = getOriginalDelegate();
        delegate.setMeshCallBack(new ByBleScanCallback<BleRssiDevice>() {
            @Override
            public void onStart() {
                baseHandler.sendEmptyMessage(handler_key.SCAN_START.ordinal());
            }

            @Override
            public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                // Reports with rssi below -75 are dropped before parsing, locking or any UI
                // message.
                if(rssi < -75) {
                    return;
                }
                ScanRecord parsedRecord = ScanRecord.parseFromBytes(scanRecord);
                ByLog.e(TAG,"filer scanRecord device: " + device.getBleName());
                boolean needAddScan = false;
                boolean needUpdateScan = false;

                String bleAddress = device.getBleAddress();
                long updateTime = System.currentTimeMillis();

                // Devices are deduplicated by BLE address. For example, if the last update was at
                // 10,000 ms, a changed rssi at 10,600 ms gives delta 600 and is ignored, while one
                // at 11,200 ms gives 1,200 and is stored. A stored time of 0 counts as infinitely
                // old.
                synchronized (deviceListLock) {
                    BleRssiDevice de = bleDeviceMap.get(bleAddress);
                    if (de != null) {
                        // A report with an unchanged rssi is ignored entirely; its newer scan
                        // record is not stored.
                        if (de.getRssi() != rssi) {
                            long lastTime = de.getRssiUpdateTime();
                            long deltaTime = (lastTime == 0) ? Long.MAX_VALUE : updateTime - lastTime;

                            // 同一设备的信号强度至多每秒刷新一次
                            if (deltaTime > 1000) {
                                de.setRssiUpdateTime(updateTime);
                                de.setRssi(rssi);
                                de.setScanRecord(parsedRecord);
                                needUpdateScan = true;
                            }
                        }
                    } else {
                        // First sighting: the record, rssi and time are stored on the incoming
                        // device object, which then goes into both the list and the map.
                        device.setScanRecord(parsedRecord);
                        device.setRssi(rssi);
                        device.setRssiUpdateTime(updateTime);

                        bleRssiDevices.add(device);
                        bleDeviceMap.put(bleAddress, device);
                        needAddScan = true;

                        ByLog.d(TAG, "Add new device: " + bleAddress + ", rssi: " + rssi);
                    }
                }

                boolean needToUpdate = needAddScan || needUpdateScan;
                if (needToUpdate) {
                    // Sent only when something changed, so obj is always TRUE and updateScan
                    // always refreshes the adapter.
                    Message msg = new Message();
                    msg.obj = needToUpdate;
                    msg.what = handler_key.SCAN_DATA.ordinal();
                    baseHandler.sendMessage(msg);
                }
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
        }, new BleConnectCallback<BleRssiDevice>() {
            @Override
            public void onConnectionChanged(BleRssiDevice device) {
                // The state travels as a boxed Integer in obj and is unboxed by the int cast in
                // onHandleMessage.
                int connectionState = device.getConnectionState();
                ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" + connectionState);
                Message msg = new Message();
                msg.what = handler_key.CONNECT_CHANGED.ordinal();
                msg.obj = connectionState;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onConnectException(BleRssiDevice device, int errorCode) {
                ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);
                Message msg = new Message();
                msg.what = handler_key.CONNECT_EXCEPTION.ordinal();
                msg.obj = errorCode;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onConnectTimeOut(BleRssiDevice device) {
                ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
                baseHandler.sendEmptyMessage(handler_key.CONNECT_TIME_OUT.ordinal());

            }

            @Override
            public void onConnectCancel(BleRssiDevice device) {
                ByLog.e(TAG, "BleConnectCallback onConnectCancel");
                baseHandler.sendEmptyMessage(handler_key.CONNECT_CANCEL.ordinal());

            }

            @Override
            public void onReady(BleRssiDevice device) {
                ByLog.i(TAG, "BleConnectCallback onReady device:" + device.getBleAddress());
                baseHandler.sendEmptyMessage(handler_key.CONNECT_ON_READY.ordinal());

            }
        });
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // A what outside 0..12 would throw here, because only handler_key ordinals are expected.
        handler_key handlerKey = handler_key.values()[msg.what];
        switch (handlerKey) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case SCAN_START:
                ProgressUtil.showProgressDialog(OriginalScanBleActivity.this, "扫描中...");
                break;
            case SCAN_DATA:
                updateScan((Boolean) msg.obj);
                break;
            case SCAN_FAILED:
                // The scanning progress is dismissed only if still visible, then failure is shown
                // as a toast.
                if (ProgressUtil.isShow()) {
                    ProgressUtil.dismissProgressDialog();
                }
                MyToastUtils.showCustomToast("扫描失败", 2, 1);
                break;
            case SCAN_STOP:
                scanStop();
                break;
            case CONNECT_ON_READY:
                connectReady();
                break;
            case CONNECT_EXCEPTION:
                updateConnectException((int) msg.obj);
                break;
            case CONNECT_CHANGED:
                updateConnectStatus((int) msg.obj);
                break;
            case CONNECT_CANCEL:
            // Cancel and timeout only reset the status. Any progress dialog stays up until
            // CONNECT_DISMISS fires or another path removes it.
            case CONNECT_TIME_OUT:
                mConnectStatus = 0;
                break;
            case CONNECT_SERVICES_DISCOVERED:
                break;
            case CONNECT_DISMISS:
                // When the connection already succeeded, the progress is gone and this timer does
                // nothing visible.
                if(ProgressUtil.isShow()) {
                    ByLog.e(TAG, "CONNECT_DISMISS");
                    ProgressUtil.dismissProgressDialog();
                    MyToastUtils.showCustomToast("连接设备失败，请下拉刷新重试！", 3, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the delegate callbacks before the bounds check, so even an early return stops further
     * scan and connect messages to this screen. The device goes to the next screen through the
     * service, not the intent.
     */
    private void intentToChangeActivity() {
        // 置空
        OriginalCreateBleImp delegate = getOriginalDelegate();
        if (delegate != null) {
            delegate.setMeshCallBack(null, null);
        }
        BleRssiDevice scanDevice;
        synchronized (deviceListLock) {
            if (mSelectedPosition >= bleRssiDevices.size()) {
                ByLog.e(TAG, "intentToChangeActivity: mSelectedPosition out of bounds");
                return;
            }
            scanDevice = bleRssiDevices.get(mSelectedPosition);
        }
        if (scanDevice != null && mByService != null) {
            mByService.setBleDevice(scanDevice);
            Intent intent = new Intent(OriginalScanBleActivity.this, ChangeMeshDeviceActivity.class);
            intent.putExtra("HouseDeviceBean", currentHouseDataBean);
            intent.putExtra("parentRealDid", mParentRealDid);
            startActivity(intent);
        }
    }

    /**
     * Same steps as intentToChangeActivity but opens OriginalConnectBleActivity. It is used when
     * the "privateChange" extra is false.
     */
    private void intentToAddActivity() {
        // 置空
        OriginalCreateBleImp delegate = getOriginalDelegate();
        if (delegate != null) {
            delegate.setMeshCallBack(null,null);
        }
        BleRssiDevice scanDevice;
        synchronized (deviceListLock) {
            if (mSelectedPosition >= bleRssiDevices.size()) {
                ByLog.e(TAG, "intentToAddActivity: mSelectedPosition out of bounds");
                return;
            }
            scanDevice = bleRssiDevices.get(mSelectedPosition);
        }
        if (scanDevice != null && mByService != null) {
            mByService.setBleDevice(scanDevice);
            Intent intent = new Intent(OriginalScanBleActivity.this, OriginalConnectBleActivity.class);
            intent.putExtra("HouseDeviceBean", currentHouseDataBean);
            intent.putExtra("parentRealDid", mParentRealDid);
            startActivity(intent);
        }
    }

    private void scanStop() {
        ByLog.d(TAG, "scanStop callback");

        // After a tap stopped the scan, the flag keeps the connecting progress visible.
        // Menu-driven stops and natural scan ends dismiss it.
        if (ProgressUtil.isShow() && !mIsStopScanShownDialog) {
            ByLog.d(TAG, "scanStop to dismiss dialog");
            ProgressUtil.dismissProgressDialog();
        }

        int size;
        synchronized (deviceListLock) {
            size = bleRssiDevices.size();
        }

        // Reading only the size under the lock is enough. An empty list after any stop produces
        // the "nothing found" toast.
        if (size == 0) {
            MyToastUtils.showCustomToast("未发现所需添加的设备", 3, 1);
        }
    }

    private void updateConnectStatus(int status)
    {
        // 确认对话框显示时连接断开，则关闭对话框并提示重新扫描
        if (mConnectStatus == 2 && mDialog != null && mDialog.isShowing()) {
            // The new state is stored before testing it, so the branch below sees the value just
            // received.
            mConnectStatus = status;
            if (status == 0) {
                ByLog.d(TAG, "updateConnectStatus to dismiss dialog");
                // Clearing the flag before dismiss keeps the dismiss listener from calling
                // disconnectDevice again.
                mIsDialogShown = false;
                mDialog.dismiss();
                mDialog = null;
                // The user is told to rescan. Tapping OK calls rescan, which also clears the stale
                // list.
                noIDAlert(this, "连接已断开,需重新扫描再连接！", "确定", new ByOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rescan();
                    }
                });
            }
        } else {
            mConnectStatus = status;
        }
    }

    private void connectReady()
    {
        // Order matters: the progress is hidden and the 30 s timeout cancelled before the dialog
        // appears, so the timer's failure toast cannot follow a successful connect.
        ProgressUtil.dismissProgressDialog();
        baseHandler.removeMessages(handler_key.CONNECT_DISMISS.ordinal());
        showConfirmDialog();
    }

    /**
     * The first scan results hide the "扫描中..." progress. needUpdateScan is always true from
     * onLeScan.
     */
    private void updateScan(boolean needUpdateScan) {
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        if (needUpdateScan) {
            adapter.notifyDataSetChanged();
        }
    }

    private void handleScanAction() {

        // Needs a bound service. mIsServiceConn is checked here but not in rescan.
        if (mByService == null || !mIsServiceConn) {
            return;
        }
        // The menu item toggles. While scanning, it stops with the flag cleared so scanStop hides
        // the progress. Otherwise it clears both collections and starts a new scan.
        if (mByService.isScanning()) {
            mIsStopScanShownDialog = false;
            mByService.stopScan();
        } else {
            synchronized (deviceListLock) {
                if (bleRssiDevices.size() > 0) {
                    bleRssiDevices.clear();
                    bleDeviceMap.clear();
                }
            }
            adapter.notifyDataSetChanged();
            mIsStopScanShownDialog = false;
            scanDevice();
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        try {
            OriginalCreateBleImp delegate = getOriginalDelegate();
            if (delegate != null) {
                delegate.setMeshCallBack(null, null);
            }
            if (mConnectStatus == 2) {
                disconnectDevice();
            }

            OriginalCreateBleImp delegate2 = getOriginalDelegate();
            if (delegate2 != null) {
                delegate2.releaseBleResource();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // View binding must come before initData and initEvent, which use the bound views. The
        // permission check is posted 300 ms later rather than run during creation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original_scan_ble);
        ButterKnife.bind(this);
        setActionBar(true, true, "发现蓝牙设备");
        initData();
        initEvent();
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_ble, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void checkPermission() {
        // Granting binds ByService using the base activity's conn. Denial closes the screen.
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                Intent intent = new Intent(OriginalScanBleActivity.this, ByService.class);
                bindService(intent, conn, BIND_AUTO_CREATE);
            }

            @Override
            public void onBlePermissionDenied() {
                finish();
            }
        });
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
     * A no-op while the service is unbound. The delegate is looked up twice, once for the null
     * check and once for the call.
     */
    private void connectDevice(BleRssiDevice scanDevice)
    {
        if(getOriginalDelegate() != null) {
            getOriginalDelegate().connectBleDevice(scanDevice);
        }
    }

    /**
     * Unlike handleScanAction, this does nothing while a scan is running instead of stopping it.
     */
    private void rescan()
    {
        ByLog.d(TAG, "rescan");
        if (mByService != null && !mByService.isScanning()) {
            ByLog.d(TAG, "rescan clear");
            mIsStopScanShownDialog = false;
            synchronized (deviceListLock) {
                if (bleRssiDevices.size() > 0) {
                    bleRssiDevices.clear();
                    bleDeviceMap.clear();
                }
            }
            adapter.notifyDataSetChanged();
            scanDevice();
        }
    }

    private void disconnectDevice()
    {
        ByLog.d(TAG, "disconnectDevice");
        if (mByService != null && mIsServiceConn) {
            try {
                BleRssiDevice device = null;
                synchronized (deviceListLock) {
                    if (mSelectedPosition >= bleRssiDevices.size()) {
                        ByLog.e(TAG, "disconnectDevice: mSelectedPosition out of bounds");
                        return;
                    }
                    device = bleRssiDevices.get(mSelectedPosition);
                }
                if (device != null) {
                    mByService.disconnectBleDevice(device);
                }
            } catch (Exception e) {
                ByLog.e(TAG, "disconnectDevice error: " + e.getMessage());
            }
        }
    }

    private void showConfirmDialog() {
        // Only one confirmation dialog exists at a time. The old one is dismissed without its
        // listener, so replacing it does not disconnect.
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
        BleRssiDevice scanDevice;
        synchronized (deviceListLock) {
            if (mSelectedPosition >= bleRssiDevices.size()) {
                ByLog.e(TAG, "showConfirmDialog: mSelectedPosition out of bounds");
                return;
            }
            scanDevice = bleRssiDevices.get(mSelectedPosition);
        }
        if (scanDevice == null) {
            ByLog.e(TAG, "showConfirmDialog: device is null");
            return;
        }

        // Set before the dialog exists, so Cancel, an outside tap or Back all reach onDismiss with
        // the flag true and disconnect. The positive button clears it first, so confirming keeps
        // the connection for the next screen.
        mIsDialogShown = true;
        mDialog = new AlertDialog.Builder(this)
                .setTitle("设备是否选择正确？")
                .setMessage("请观察设备" + bleRssiDevices.get(mSelectedPosition).getBleName() + "指示灯的变化，如正确选择，设备指示灯将由常亮变为闪烁")
                .setPositiveButton("确定", (dialog, which) -> {
                    mIsDialogShown = false;
                    // The "privateChange" extra chooses the target: true goes to
                    // ChangeMeshDeviceActivity, false to OriginalConnectBleActivity.
                    if (mIsPrivate) {
                        intentToChangeActivity();
                    } else {
                        intentToAddActivity();
                    }
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ByLog.d(TAG, "showConfirmDialog onDismiss");
                        if (mIsDialogShown) {
                            ByLog.d(TAG, "showConfirmDialog to disconnectDevice");
                            disconnectDevice();
                            mDialog = null;
                        }
                    }
                })
                .create();

        mDialog.show();
    }

    private void updateConnectException(int errorCode)
    {
        if (mTryConnectTimes > 0) {
            BleRssiDevice scanDevice;
            synchronized (deviceListLock) {
                if (mSelectedPosition >= bleRssiDevices.size()) {
                    ByLog.e(TAG, "updateConnectException: mSelectedPosition out of bounds");
                    // Even when the device cannot be found, the attempt still counts against the
                    // budget.
                    mTryConnectTimes--;
                    return;
                }
                scanDevice = bleRssiDevices.get(mSelectedPosition);
            }
            if (scanDevice == null) {
                ByLog.e(TAG, "updateConnectException: device is null");
                mTryConnectTimes--;
                return;
            }

            // Code 2030 is handled like onReady: the progress and timeout are cleared and
            // confirmation is asked. Code 2031 reconnects at once, without the time check.
            if (errorCode == 2030) {
                ProgressUtil.dismissProgressDialog();
                baseHandler.removeMessages(handler_key.CONNECT_DISMISS.ordinal());
                showConfirmDialog();
            } else if (errorCode == 2031) {
                ByLog.d(TAG, "updateConnectException 2031");
                connectDevice(scanDevice);
            } else {
                if (mCurrentTime == null) {
                    connectDevice(scanDevice);
                }
                else {
                    long deltaTime = System.currentTimeMillis() - mCurrentTime;
                    ByLog.d(TAG, "updateConnectException deltaTime:" + deltaTime);
                    if (deltaTime >= 3000) {
                        ByLog.d(TAG, "updateConnectException due to user no action");
                        // 用户暂无动作
                    } else {
                        connectDevice(scanDevice);
                    }
                }
                // The time is updated whether or not a retry was made, so the next exception is
                // measured from this one.
                mCurrentTime = System.currentTimeMillis();
            }
            mTryConnectTimes--;
        } else {
            // The retry budget is spent: the timeout is cancelled so its toast does not repeat
            // this one.
            baseHandler.removeMessages(handler_key.CONNECT_DISMISS.ordinal());
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showCustomToast("连接设备失败，请下拉刷新重试！", 3, 1);
        }
    }

    /**
     * Returns null before the service connection sets mByService. Every caller except initService
     * checks for this.
     */
    private OriginalCreateBleImp getOriginalDelegate() {
        if (mByService == null) {
            return null;
        }
        return mByService.getDelegate(OriginalCreateBleImp.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ByLog.d(TAG, "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reposts the permission check that onStop removed, so a stop within the first 300 ms does
        // not skip binding.
        if (mIsPermissionCheckPending) {
            mIsPermissionCheckPending = false;
            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ByLog.d(TAG, "onStop");
        // This drops every pending message, including the 30 s connect timeout and any queued scan
        // or connect events. A permission check still queued runs again in onResume.
        mIsPermissionCheckPending = baseHandler.hasMessages(handler_key.CHECK_PERMISSION.ordinal());
        baseHandler.removeCallbacksAndMessages(null);
        // The flag is cleared before dismissing, so closing the dialog here keeps the connection
        // instead of disconnecting.
        if (mDialog != null) {
            mIsDialogShown = false;
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
