/*
 * Scans for nearby BLE lock devices through a bound ByService and lists them. On a tap it connects
 * to the chosen device, fetches its key from a web service, sends an open command, and then asks
 * the user to confirm before opening the add-lock screen. Scan, connect, network and command
 * callbacks can arrive off the main thread, so they are turned into handler messages whose what is
 * a handler_key ordinal, and onHandleMessage dispatches them on the UI thread. A delayed
 * permission check from onCreate binds the service, and the binding callback configures it,
 * registers both callbacks and starts the first scan. bleRssiDevices is shared by the scan
 * callback, the adapter and the connect and key steps, which index it by mSelectedPosition.
 */
package com.by.smart.appkit.ble;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.ByBleScanCallback;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.NewByLockerActivity;
import com.by.smart.appkit.bean.GetLockerKeyBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.CreateLockControlImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanLockControlActivity extends BYPermissionRequestBaseActivity {

    private static final String TAG = "ScanLockControlActivity";

    @BindView(R.id.rv_ble_scan)
    RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;

    /**
     * Renders bleRssiDevices itself, so every change to that list must be followed by a notify
     * call here to keep the RecyclerView in step.
     */
    private ScanAdapter adapter;
    /**
     * Boxed flag that initData sets to false before any check reads it. It then tracks whether a
     * service binder is held: true in onServiceConnected, false on disconnection or unbind.
     */
    private Boolean mIsServiceConn;
    /**
     * The open-lock confirmation dialog. It is kept so that onStop, updateConnectStatus and a
     * later showConfirmDialog can dismiss it and drop the reference.
     */
    private AlertDialog mDialog;

    private ServiceConnection conn;
    private ByService mByService;

    /**
     * Null until onCreateOptionsMenu runs, which may happen after the scan has already started.
     */
    private MenuItem mScanMenu;
    private LocalHouseDeviceTypeBean currentHouseDataBean;
    private String mParentRealDid;
    /**
     * Time of the last connect attempt. updateConnectException compares against it to choose
     * between retrying and giving up.
     */
    private Long mCurrentTime;
    /**
     * One entry per BLE address, in discovery order, shared with the adapter. Clearing it
     * invalidates mSelectedPosition, which is why readers bounds-check or catch the exception.
     */
    private List<BleRssiDevice> bleRssiDevices;

    /**
     * Read from preferences under "ProjectId" (0 when absent) and sent with the key request.
     */
    private int project_id = 0;
    /**
     * Connect retries left. A tap resets it to 3, and each connect exception uses one, so a fourth
     * exception after a tap gets the final failure toast.
     */
    private int mTryConnectTimes = 3;
    /**
     * Last connection state reported through CONNECT_CHANGED. It is -1 before any report and is
     * set back to 0 on a tap, a cancel or a timeout. onBackPrevious and updateConnectStatus test
     * it for 2.
     */
    private int mConnectStatus = -1;
    private int mSelectedPosition = 0;
    /**
     * True while the confirmation dialog is up and has not been closed by its positive button,
     * onStop or a disconnect. The dismiss listener only removes the open-lock callback while this
     * is still true.
     */
    private boolean mIsDialogShown = false;
    /**
     * Set when the open command's response reports code 0. It suppresses later connect exceptions
     * and the disconnect alert in updateConnectStatus.
     */
    private boolean mIsOpenSuccessful = false;
    /**
     * Becomes true at the first onStop, so onResume only re-registers callbacks after they were
     * cleared.
     */
    private boolean mIsBackFromBg;
    /**
     * Records whether a CHECK_PERMISSION message was still queued when onStop cleared the handler,
     * so onResume can send it again.
     */
    private boolean mIsPermissionCheckPending = false;
    /**
     * True when a tap stopped the scan to connect. scanStop then leaves the "connecting" progress
     * dialog up instead of dismissing it.
     */
    private boolean mIsStopScanShownDialog;
    /**
     * Failure reason from the open command's response, shown in the disconnect alert in place of
     * the generic text.
     */
    private String mErrReason;

    /**
     * Message codes for baseHandler. Senders put ordinal() in Message.what, and onHandleMessage
     * maps it back with values(), so both sides stay consistent whatever the declaration order.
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
        GET_LOCKER_KEY,
        GET_LOCKER_KEY_SUCCESS,
        GET_LOCKER_KEY_FAIL,
        MAX,
    }

    /**
     * Holds the activity only weakly, so queued or delayed messages do not keep a finished
     * activity alive. A message that arrives after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ScanLockControlActivity> mActivity;

        private MyHandler(ScanLockControlActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScanLockControlActivity activity = mActivity.get();
            if (activity == null) return;
            activity.onHandleMessage(msg);
        }
    }

    /**
     * Built during construction with the no-argument Handler constructor, so it uses the looper of
     * the constructing thread, which for an Activity is the main thread.
     */
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * Receives scan results and scan lifecycle events and forwards them to baseHandler. It never
     * touches views directly.
     */
    private ByBleScanCallback<BleRssiDevice> scanCallback = new ByBleScanCallback<BleRssiDevice>() {

        /**
         * 处理扫描到的广播
         *
         * @param device     device
         * @param rssi       rssi
         * @param scanRecord scanRecord
         */
        @Override
        public void onLeScan(final BleRssiDevice device, final int rssi, final byte[] scanRecord) {
            // Locks on the service object so that results delivered concurrently update
            // bleRssiDevices one at a time.
            synchronized (mByService) {
                // Parsed for every result, but stored on a device only when that device is added
                // or its rssi is refreshed.
                ScanRecord bleScanRecord = ScanRecord.parseFromBytes(scanRecord);
                ByLog.d(TAG, "filer scanRecord device: " + device.getBleName());

                boolean isRssiChanged = false;
                boolean isAddNew = true;
                String bleAddress = device.getBleAddress();
                // Linear search by address. For example, a listed device at -60 last refreshed 800
                // ms ago that now reports -58 is updated and triggers SCAN_DATA; the same report
                // 300 ms after a refresh changes nothing and sends no message.
                for (BleRssiDevice bleRssiDevice : bleRssiDevices) {
                    if (TextUtils.equals(bleRssiDevice.getBleAddress(), bleAddress)) {
                        isAddNew = false;
                        if (bleRssiDevice.getRssi() != rssi && System.currentTimeMillis() - bleRssiDevice.getRssiUpdateTime() > 500) {
                            //rssi每隔500毫秒才到ui刷新一次
                            isRssiChanged = true;
                            bleRssiDevice.setRssiUpdateTime(System.currentTimeMillis());
                            bleRssiDevice.setRssi(rssi);
                            bleRssiDevice.setScanRecord(bleScanRecord);

                        }
                        break;
                    }
                }

                if (isAddNew) {

                    // This filter applies only to devices not yet listed. A new device reporting
                    // an rssi below -75 is never added, while devices already in the list keep
                    // updating.
                    if (rssi < -75) {
                        return;
                    }

                    device.setScanRecord(bleScanRecord);
                    device.setRssi(rssi);
                    bleRssiDevices.add(device);
                }

                // A message is posted only when the list actually changed, so repeated
                // advertisements at the same rssi do not redraw the list.
                if (isAddNew || isRssiChanged) {
                    Message message = new Message();
                    message.obj = isAddNew || isRssiChanged;
                    message.what = handler_key.SCAN_DATA.ordinal();
                    baseHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "onScanFailed: " + errorCode);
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

    /**
     * Each connection event is posted to baseHandler. Service discovery is only logged, and key
     * fetching waits for onReady.
     */
    private BleConnectCallback<BleRssiDevice> connectCallback = new BleConnectCallback<BleRssiDevice>() {

        @Override
        public void onConnectCancel(BleRssiDevice device) {
            ByLog.e(TAG, "BleConnectCallback onConnectCancel");
            baseHandler.sendEmptyMessage(handler_key.CONNECT_CANCEL.ordinal());
        }

        @Override
        public void onConnectException(BleRssiDevice device, int errorCode) {
            ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);

            // After a successful open, exceptions are dropped so that no retry or failure toast
            // follows.
            if (mIsOpenSuccessful) {
                return;
            }

            Message message = new Message();
            message.what = handler_key.CONNECT_EXCEPTION.ordinal();
            message.obj = errorCode;
            baseHandler.sendMessage(message);
        }

        @Override
        public void onConnectTimeOut(BleRssiDevice device) {
            ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
            baseHandler.sendEmptyMessage(handler_key.CONNECT_TIME_OUT.ordinal());
        }

        @Override
        public void onConnectionChanged(final BleRssiDevice device) {
            // Read on the callback thread and boxed into message.obj; the CONNECT_CHANGED case
            // unboxes it as an int.
            final int state = device.getConnectionState();
            ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" + state);
            Message message = new Message();
            message.what = handler_key.CONNECT_CHANGED.ordinal();
            message.obj = state;
            baseHandler.sendMessage(message);

        }

        @Override
        public void onReady(BleRssiDevice result) {
            ByLog.i(TAG, "BleConnectCallback onReady device:" + result.getBleAddress());
            baseHandler.sendEmptyMessage(handler_key.CONNECT_ON_READY.ordinal());
        }

        @Override
        public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
            ByLog.i(TAG, "BleConnectCallback onServicesDiscovered");
        }
    };

    /**
     * Disconnects only when the last reported state was 2, then releases the service's BLE
     * resources before finishing.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        if (mConnectStatus == 2) {
            disconnectDevice();
        }
        if (mByService != null) {
            mByService.releaseBleResource();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_lock_control);
        ButterKnife.bind(this);
        // Must run before setActionBar, because the title reads currentHouseDataBean, which
        // initData loads.
        initData();
        setActionBar(true, true, "发现" + currentHouseDataBean.getDevice_name());
        initEvent();

        // This is delayed through the handler, and `onStop` removes all queued messages. A stop
        // within 300 ms defers this check until the activity resumes.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ByLog.d(TAG, "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.scan_ble, menu);

        // If a scan is already running when the menu is created, the title is brought in line with
        // it here, since SCAN_START may have fired while the menu item was still null.
        mScanMenu = menu.findItem(R.id.scan_action);
        if (mByService != null && mByService.isScanning()) {
            mScanMenu.setTitle("扫描中");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ByLog.d(TAG, "onDestroy");
        // `conn` is set just before `bindService`, so a non-null value means a binding was
        // requested.
        if (conn != null) {
            ByLog.d(TAG, "onDestroy to unbindService");
            unbindService(conn);
            mIsServiceConn = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.scan_action) {
            handleScanAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Callbacks cleared in onStop are registered again only if the service is still bound.
        if (mIsBackFromBg && mByService != null && mIsServiceConn && getLockDelegate() != null) {
            getLockDelegate().setLockControlCallBack(scanCallback, connectCallback);
        }
        if (mIsPermissionCheckPending) {
            mIsPermissionCheckPending = false;
            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        ByLog.d(TAG, "onStop");
        mIsBackFromBg = true;
        // Detaches both callbacks while in the background, so no scan or connect events are queued
        // for a stopped activity.
        if (mByService != null && mIsServiceConn && getLockDelegate() != null) {
            getLockDelegate().setLockControlCallBack(null, null);
        }

        // hasMessages must be read before removeCallbacksAndMessages empties the queue, or a
        // pending check would be lost.
        mIsPermissionCheckPending = baseHandler.hasMessages(handler_key.CHECK_PERMISSION.ordinal());
        // Scan and connect messages already queued are discarded here and are not replayed on
        // resume.
        baseHandler.removeCallbacksAndMessages(null);
        // Clearing mIsDialogShown first keeps the dismiss listener from removing the open-lock
        // callback.
        if (mDialog != null) {
            mIsDialogShown = false;
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Denial finishes the activity. Granting binds the service, which starts the scan once
     * connected.
     */
    private void checkBlePermission() {
        ByLog.d(TAG, "checkBlePermission");
        checkBlePermission(new ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionDenied() {
                ByLog.d(TAG, "checkBlePermission onBlePermissionDenied");
                finish();
            }

            @Override
            public void onBlePermissionGranted() {
                ByLog.d(TAG, "checkBlePermission onBlePermissionGranted");
                initBle();
            }
        });
    }

    /**
     * Called on CONNECT_ON_READY. It closes the "connecting" progress dialog and moves straight on
     * to requesting the lock key.
     */
    private void connectReady() {
        ProgressUtil.dismissProgressDialog();
        getLockerKey();
    }

    /**
     * 断开已连接的门锁
     */
    private void disconnectDevice() {
        ByLog.d(TAG, "disconnectDevice");

        if (mByService != null && mIsServiceConn) {
            try {
                mByService.disconnectBleDevice(bleRssiDevices.get(mSelectedPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null whenever no service is bound, so callers that dereference it rely on the binding being
     * in place.
     */
    private CreateLockControlImp getLockDelegate() {
        if (mByService != null) {
            return mByService.getDelegate(CreateLockControlImp.class);
        }

        return null;
    }

    /**
     * Reads the MAC at mSelectedPosition, and if that index is gone it logs and sends nothing. It
     * posts a JSON body with project_id and mac_addr, and routes the outcome back through
     * GET_LOCKER_KEY_SUCCESS or GET_LOCKER_KEY_FAIL.
     */
    private void getLockerKey() {
        String mac;
        try {
            mac = bleRssiDevices.get(mSelectedPosition).getBleAddress();
            ByLog.d(TAG, "getLockerKey mac:" + mac);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("project_id", project_id);
        hashMap.put("mac_addr", mac);

        String json = new Gson().toJson(hashMap);
        CommonOkHttpClient.post(CommonRequest.
                        createPostRequest("https://appservice.example/smartservice/mobile/housedevice/getblockkey", json),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getLockerKey onFailure");
                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = handler_key.GET_LOCKER_KEY_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getLockerKey onSuccess");
                        // The cast holds because the handle was built with GetLockerKeyBean.class.
                        // Only the key string travels in the message.
                        GetLockerKeyBean bean = (GetLockerKeyBean) responseObj;
                        Message message = new Message();
                        message.what = handler_key.GET_LOCKER_KEY_SUCCESS.ordinal();
                        message.obj = bean.getData().getMackey();
                        baseHandler.sendMessage(message);
                    }
                }, GetLockerKeyBean.class));
    }

    /**
     * Reports the failure, then disconnects the selected device if the index is still valid, so
     * the lock is not left connected.
     */
    private void getLockerKeyFail(Object reasonObj) {
        handleFailureEvent("获取锁秘钥失败", reasonObj);
        if (mByService != null && mSelectedPosition < bleRssiDevices.size()) {
            ByLog.d(TAG, "getLockerKeyFail disconnectBleDevice");
            mByService.disconnectBleDevice(bleRssiDevices.get(mSelectedPosition));
        }
    }

    private void getLockerKeySuccess(String lockerKey) {
        ByLog.d(TAG, "getLockerKeySuccess");
        // A null key stops here, and no command or dialog follows.
        if (lockerKey == null) return;

        if (mByService != null) {
            // The response callback is registered before the open command is sent, so the response
            // cannot arrive with no listener.
            setOpenLockerCallback();
            getLockDelegate().openLocker(lockerKey);
        }

        showConfirmDialog();
    }

    /**
     * Toggles scanning. Stopping clears mIsStopScanShownDialog so scanStop dismisses the progress
     * dialog; starting clears the list and shows the empty image until results arrive.
     */
    private void handleScanAction() {
        if (mByService != null && mIsServiceConn) {
            if (mByService.isScanning()) {
                mIsStopScanShownDialog = false;
                mByService.stopScan();
            } else {
                if (bleRssiDevices.size() > 0) {
                    bleRssiDevices.clear();
                    adapter.notifyDataSetChanged();
                }

                mIvEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                getLockDelegate().startLockControlScan(currentHouseDataBean.getModel());
            }
        }
    }

    /**
     * Binds ByService with BIND_AUTO_CREATE. The connection object is stored first so onDestroy
     * knows to unbind.
     */
    private void initBle() {
        conn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                ByLog.e(TAG, "service onServiceConnected");
                mByService = ((ByService.ByBinder) iBinder).getService();
                mIsServiceConn = true;
                // The service must be configured before the lock delegate is requested, since
                // getLockDelegate asks the service for the CreateLockControlImp delegate.
                mByService.initBleConfiguration(
                        CreateLockControlImp.class, "9f01");

                if (getLockDelegate() != null) {
                    getLockDelegate().setLockControlCallBack(scanCallback, connectCallback);
                    getLockDelegate().startLockControlScan(currentHouseDataBean.getModel());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ByLog.e(TAG, "service onServiceDisconnected");
                mIsServiceConn = false;
                mByService = null;
            }
        };
        Intent gattServiceIntent = new Intent(this, ByService.class);
        bindService(gattServiceIntent, conn, BIND_AUTO_CREATE);
    }

    /**
     * The starting intent must carry a HouseDeviceBean parcelable, because onCreate and the scan
     * calls read currentHouseDataBean without a null check.
     */
    private void initData() {
        project_id = spf.getInt("ProjectId", 0);
        bleRssiDevices = new ArrayList<>();
        adapter = new ScanAdapter(this, bleRssiDevices, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Gives rssi updates and reordering a visible 300 ms animation.
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);
        currentHouseDataBean = (LocalHouseDeviceTypeBean) getIntent().getExtras().getParcelable("HouseDeviceBean");
        mParentRealDid = getIntent().getStringExtra("parentRealDid");
        mIsServiceConn = false;
        mIsBackFromBg = false;
        mIsStopScanShownDialog = false;
    }

    private void initEvent() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull indicator is hidden at once, and the scan progress dialog takes its
                // place.
                swipeLayout.setRefreshing(false);
                rescan();
            }
        });

        adapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a position from a stale click after the list shrank.
                if (bleRssiDevices.size() > position && position >= 0) {
                    // Scanning stops before connecting. The flag keeps scanStop from closing the
                    // "connecting" dialog shown just below.
                    if (mByService.isScanning()) {
                        mIsStopScanShownDialog = true;
                        mByService.stopScan();
                    }

                    mIsOpenSuccessful = false;
                    mErrReason = null;
                    BleRssiDevice device = bleRssiDevices.get(position);
                    if (device != null) {
                        mSelectedPosition = position;
                        // A device already reporting state 2 skips connecting and requests the key
                        // directly.
                        if (device.getConnectionState() == 2) {
                            getLockerKey();
                        } else {
                            ByLog.w(TAG, "onItemClick macAdd is null");
                            //连接
                            mTryConnectTimes = 3;
                            mConnectStatus = 0;
                            ProgressUtil.showProgressDialog(ScanLockControlActivity.this, "连接中...");
                            // Starts the 3000 ms window that updateConnectException measures
                            // retries against.
                            mCurrentTime = System.currentTimeMillis();
                            getLockDelegate().connectLockControlDevice(device);
                        }
                    } else {
                        MyToastUtils.showToast("已找不到设备，请下拉刷新");
                    }
                }
            }
        });
    }

    /**
     * Hands the house device bean, parent id and selected MAC to the add screen. Afterwards it
     * detaches both callbacks and disconnects, so this screen stops reacting to the lock.
     */
    private void intentToAddActivity() {
        ByLog.d(TAG, "intentToAddActivity");
        try {
            Intent intent = new Intent(this, NewByLockerActivity.class);
            intent.putExtra("HouseDeviceBean", currentHouseDataBean);
            intent.putExtra("parentRealDid", mParentRealDid);
            intent.putExtra("bleMac", bleRssiDevices.get(mSelectedPosition).getBleAddress());
            startActivity(intent);

            if (mByService != null) {
                getLockDelegate().setLockControlCallBack(null, null);
                disconnectDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread, so every UI change from the callbacks happens here.
     */
    private void onHandleMessage(Message msg) {
        handler_key key = handler_key.values()[msg.what];
        switch (key) {
            case CHECK_PERMISSION:
                checkBlePermission();
                break;
            case SCAN_START:
                ProgressUtil.showProgressDialog(ScanLockControlActivity.this, "扫描中...");
                if (mScanMenu != null) {
                    mScanMenu.setTitle("扫描中");
                }
                break;
            case SCAN_DATA:
                updateScan();
                break;
            case SCAN_FAILED:
                if (ProgressUtil.isShow()) {
                    ProgressUtil.dismissProgressDialog();
                }
                mScanMenu.setTitle("重新扫描");
                MyToastUtils.showCustomToast("扫描失败", 2, 1);
                break;
            case SCAN_STOP:
                scanStop();
                break;
            case CONNECT_CHANGED:
                int tempState = (int) msg.obj;
                updateConnectStatus(tempState);
                break;
            case CONNECT_EXCEPTION:
                int errCode = (int) msg.obj;
                updateConnectException(errCode);
                break;
            case CONNECT_ON_READY:
                connectReady();
                break;
            // Cancel and timeout both reset the status to 0, so a later drop is not treated as a
            // disconnect after connecting.
            case CONNECT_CANCEL:
                mConnectStatus = 0;
                break;
            case CONNECT_TIME_OUT:
                mConnectStatus = 0;
                if (ProgressUtil.isShow()) {
                    ProgressUtil.dismissProgressDialog();
                    MyToastUtils.showCustomToast("连接超时，请重新扫描再添加", 3, 1);
                }
                break;
            case GET_LOCKER_KEY:
                getLockerKey();
                break;
            case GET_LOCKER_KEY_SUCCESS:
                String lockerKey = (String) msg.obj;
                getLockerKeySuccess(lockerKey);
                break;
            case GET_LOCKER_KEY_FAIL:
                getLockerKeyFail(msg.obj);
                break;
        }
    }

    private void removeOpenLockerCallback() {
        if (mByService != null) {
            mByService.setBleCallBack(null);
        }
    }

    /**
     * Ignored while a scan is running. Otherwise it clears the list and starts a fresh scan with
     * the house device's model.
     */
    private void rescan() {
        if (mByService != null && !mByService.isScanning()) {
            mIsStopScanShownDialog = false;
            bleRssiDevices.clear();
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.GONE);
            mIvEmpty.setVisibility(View.VISIBLE);
            getLockDelegate().startLockControlScan(currentHouseDataBean.getModel());
        }
    }

    /**
     * Runs on SCAN_STOP, whether the scan ended by itself, by the menu or by a tap. An empty list
     * produces the "nothing found" toast.
     */
    private void scanStop() {
        ByLog.d(TAG, "scanStop callback");
        mScanMenu.setTitle("重新扫描");
        if (ProgressUtil.isShow() && !mIsStopScanShownDialog) {
            ByLog.d(TAG, "scanStop to dismiss dialog");
            ProgressUtil.dismissProgressDialog();
        }
        if (bleRssiDevices.size() == 0) {
            MyToastUtils.showCustomToast("未发现所需添加的设备", 3, 1);
        }
    }

    /**
     * Reacts only to responses for the command code "9f02". Code 0 marks success, and anything
     * else keeps the reason. In both cases the device is disconnected, and the resulting
     * CONNECT_CHANGED drives updateConnectStatus.
     */
    private void setOpenLockerCallback() {
        if (mByService != null) {
            mByService.setBleCallBack(new BleDeviceStatusCallback() {
                @Override
                public void onCommandResponse(String command, int resCode, String reason) {
                    if (command.equals("9f02")) {
                        if (resCode == 0) {
                            mIsOpenSuccessful = true;
                            ByLog.d(TAG, "开锁命令发送成功");
                        } else {
                            ByLog.d(TAG, "开锁命令发送失败, resCode:" + resCode + ", reason:" + reason);
                            mErrReason = reason;
                        }
                        disconnectDevice();
                    }
                }

                @Override
                public void onStatusChanged(int bleState) {
                }
            });
        }
    }

    /**
     * Replaces any earlier dialog and sets mIsDialogShown, so its dismiss listener can tell a
     * cancel from the other ways it closes.
     */
    private void showConfirmDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        mIsDialogShown = true;

        mDialog = new AlertDialog.Builder(this)
                .setTitle("门锁接入提醒")
                .setMessage("是否门锁发出开锁声音，且确定接入该门锁？")
                .setPositiveButton("确定", (dialog, which) -> {
                    // Cleared before the dialog closes itself, so the dismiss listener keeps the
                    // open-lock callback in place.
                    mIsDialogShown = false;
                    intentToAddActivity();
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ByLog.d(TAG, "showConfirmDialog onDismiss");
                        if (mIsDialogShown) {
                            ByLog.d(TAG, "showConfirmDialog to disconnectDevice");
                            removeOpenLockerCallback();
                            mDialog = null;
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    /**
     * 尝试重连
     *
     * @param errCode errCode
     */
    private void updateConnectException(int errCode) {
        if (mTryConnectTimes > 0) {
            if (mSelectedPosition < bleRssiDevices.size()) {
                if (errCode == 2030) {
                    ProgressUtil.dismissProgressDialog();
                    if (bleRssiDevices.get(mSelectedPosition) != null) {
                        getLockerKey();
                    } else {
                        MyToastUtils.showCustomToast("数据异常，请下拉刷新重试！", 3, 1);
                    }
                } else {
                    if (mCurrentTime == null) {
                        getLockDelegate().connectLockControlDevice(bleRssiDevices.get(mSelectedPosition));
                    } else {
                        long temp = System.currentTimeMillis() - mCurrentTime;
                        ByLog.d(TAG, "updateConnectException deltaTime:" + temp);
                        if (temp >= 3000) {
                            ByLog.d(TAG, "updateConnectException dou to user no action");
                            if (ProgressUtil.isShow()) {
                                ProgressUtil.dismissProgressDialog();
                            }
                            MyToastUtils.showCustomToast("连接失败,请重新扫描再试", 3, 1);
                        } else {
                            getLockDelegate().connectLockControlDevice(bleRssiDevices.get(mSelectedPosition));
                        }
                    }
                    mCurrentTime = System.currentTimeMillis();
                }
            }
            mTryConnectTimes--;
        } else {
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showCustomToast("连接设备失败，请下拉刷新重试！", 3, 1);
        }
    }

    /**
     * 处理门锁断开连接的情况
     *
     * @param state
     */
    private void updateConnectStatus(int state) {

        if (mConnectStatus == 2 && mDialog != null && mDialog.isShowing()
                && !mIsOpenSuccessful && state == 0) {
            ByLog.d(TAG, "updateConnectStatus to dismiss dialog");
            mIsDialogShown = false;
            mDialog.dismiss();
            mDialog = null;
            if (mErrReason != null) {
                noIDAlert(this, mErrReason, "确定", new ByOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rescan();
                    }
                });
            } else {
                noIDAlert(this, "连接已断开,需重新扫描再连接！", "确定", new ByOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rescan();
                    }
                });
            }
        }
        mConnectStatus = state;
    }

    /**
     * Called for each SCAN_DATA. It dismisses the scan progress dialog once the first device
     * arrives and shows the list in place of the empty image.
     */
    private void updateScan() {
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }

        ByLog.i(TAG, "updateScan");
        mIvEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
