/*
 * Scans for nearby Bluetooth LE devices whose names start with the prefix of a chosen device type,
 * lists them by signal strength, and on a tap asks for confirmation before opening
 * BleResetActivity to reset the chosen device. onCreate posts CHECK_PERMISSION after 300 ms. A
 * first permission grant opens the type popup, and the first choice binds ByService. initService
 * registers the scan callback on the ResetBleImp delegate, and handleFirstAction queues the first
 * scan. The scan callback writes the shared device list and map under deviceListLock and only
 * posts handler_key messages. onHandleMessage does all UI work and ignores every message once
 * mIsStop is set.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.by.smart.appkit.Interface.ByBleScanCallback;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.ble.ScanAdapter;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.info.BleResetActivity;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.ResetBleImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.SelectBleBrandPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描周围蓝牙设备
 *
 */

public class ResetScanBleActivity extends ByBleBaseActivity {
    /**
     * 日志tag
     */
    private static final String TAG = "ResetScanBleActivity";
    /**
     * These view fields are filled by ButterKnife.bind in onCreate, so initData and initEvent,
     * which run after it, can use them.
     */
    @BindView(R.id.rl_brand_type)
    RelativeLayout mRlBrandType;
    @BindView(R.id.tv_reset_type)
    TextView mTvBranType;
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;
    /**
     * 设置 下拉刷新控件
     */
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;
    /**
     * 展示列表控件
     */
    @BindView(R.id.rv_ble_scan)
    RecyclerView recyclerView;
    /**
     * RecyclerView适配器
     */
    private ScanAdapter adapter;

    /**
     * 符合条件的设备列表
     */
    private List<BleRssiDevice> bleRssiDevices;

    /**
     * 符合条件的设备 map 用于查找
     */
    private final Map<String, BleRssiDevice> bleDeviceMap = new HashMap<>();

    /**
     * The scan callback adds and updates devices, while handler and click code clears, sorts,
     * sizes and indexes the list. Each of these steps holds this lock so the list and the address
     * map stay in step. The adapter shares the same list instance.
     */
    private final Object deviceListLock = new Object();  // 用于保护 bleRssiDevices 和 bleDeviceMap

    /**
     * 判断当前 Activity 是否处于停止状态
     */
    private boolean mIsStop = false;
    /**
     * 是否允许刷新设备列表
     */
    private boolean mIsUpdateAvailable;
    /**
     * Index into mBrandNameArray. -1 means no type has been chosen yet. In that state a permission
     * grant opens the popup, the first pick binds the service, and closing the popup leaves the
     * activity. 0 accepts any name starting with "MH".
     */
    private int mSelectedPosition = -1;

    /**
     * 上一次刷新 UI 的时间戳
     */
    private volatile long mCurrentTime = System.currentTimeMillis();

    /**
     * 当前UI线程消息KEY
     */
    private handler_key mCurrentKey;
    /**
     * 品牌名称与设备名前缀列表
     */
    private final String[][] mBrandNameArray = new String[][]{
            {"全部类型", ""},
            {"插卡取电", "MH-CK"},
            {"开关", "MH-KG"},
            {"筒射灯/轨道灯", "MH-TD"},
            {"灯带", "MH-DD"},
            {"镜子灯", "MH-JD"},
            {"温控器/线控器", "MH-WK"},
            {"窗帘", "MH-CL"},
            {"红外遥控", "MH-HW"},
            {"调光旋钮", "MH-XN"},
            {"电流插座", "MH-CZ"},
            {"单路控制器", "MH-DC"},
            {"干接点", "MH-GJ"},
            {"红外/雷达人体感应", "MH-RG"},
            {"门锁", "MH-LK"},
            {"场景面板", "MH-CJ"}
    };

    @Override
    public void handleFirstAction() {
        // The scan is queued as a message rather than started here, so it passes the mIsStop check
        // in onHandleMessage.
        ByLog.d(TAG, "handleFirstAction");
        baseHandler.sendEmptyMessage(handler_key.SEND_SCAN_CMD.ordinal());
    }

    @Override
    public void initService() {

        ByLog.d(TAG, "initService");
        // The ResetBleImp delegate must be configured here before getDelegate(ResetBleImp.class)
        // is used to attach the callback.
        mByService.initBleConfiguration(ResetBleImp.class, "8f02");
        mByService.getDelegate(ResetBleImp.class).setResetMeshCallBack(new ByBleScanCallback<BleRssiDevice>() {

            @Override
            public void onLeScan(BleRssiDevice bleDevice, int rssi, byte[] scanRecord) {
                String name = bleDevice.getBleName();
                if (name == null) {
                    return;
                }
                // For example, position 4 accepts only names starting with "MH-DD". At -1 neither
                // branch can match, so every result is dropped until a type is chosen.
                boolean matched = (mSelectedPosition == 0 && name.startsWith("MH"))
                        || (mSelectedPosition > 0 && name.startsWith(mBrandNameArray[mSelectedPosition][1]));
                if (!matched) {
                    return;
                }
                ByLog.d(TAG, "filer device name: " + bleDevice.getBleName() + ", rssi:" + rssi);
                boolean isNewDevice = false;
                boolean isRssiChanged = false;
                String address = bleDevice.getBleAddress();
                long now = System.currentTimeMillis();
                // The record is parsed before taking the lock, which keeps the locked section
                // short.
                ScanRecord scanRecordDataInfo = ScanRecord.parseFromBytes(scanRecord);

                synchronized (deviceListLock) {
                    // The map is keyed by address, so repeated advertisements from one device
                    // update a single entry instead of adding rows.
                    BleRssiDevice existingDevice = bleDeviceMap.get(address);
                    if (existingDevice != null) {
                        int oldRssi = existingDevice.getRssi();
                        if (oldRssi != rssi) {
                            long lastUpdateTime = existingDevice.getRssiUpdateTime();
                            // A device's RSSI is replaced only if it changed and more than 1000 ms
                            // have passed since its last update; a stored time of 0 counts as
                            // infinitely old. For example, after an update at t=5000, a new value
                            // at 5800 (delta 800) is ignored and one at 6100 (delta 1100) is
                            // applied.
                            long deltaTime = (lastUpdateTime == 0) ? Long.MAX_VALUE : (now - lastUpdateTime);
                            if (deltaTime > 1000) {
                                existingDevice.setRssiUpdateTime(now);
                                existingDevice.setRssi(rssi);
                                existingDevice.setScanRecord(scanRecordDataInfo);
                                isRssiChanged = true;
                                ByLog.d(TAG, "Update RSSI for device: " + address + ", oldRssi: " + oldRssi + ", newRssi: " + rssi + ", deltaTime: " + deltaTime + "ms");
                            }
                        }
                    } else {
                        bleDevice.setScanRecord(scanRecordDataInfo);
                        bleDevice.setRssi(rssi);
                        bleDevice.setRssiUpdateTime(now);
                        // The device is added to the list and the map inside the same lock, so a
                        // lookup never misses a listed device.
                        bleRssiDevices.add(bleDevice);
                        bleDeviceMap.put(address, bleDevice);
                        isNewDevice = true;
                        ByLog.d(TAG, "Add new device: " + address + ", rssi: " + rssi);
                    }
                }

                if (isNewDevice || isRssiChanged) {
                    // This limits refreshes to at most one SCAN_DATA message per 1000 ms across
                    // all devices. Changes made inside that window are already in the shared list
                    // and appear on the next refresh or on the sort at SCAN_STOP.
                    if (now - mCurrentTime > 1000) {
                        mCurrentTime = now;
                        baseHandler.sendEmptyMessage(handler_key.SCAN_DATA.ordinal());
                    }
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
                // Error 2008 triggers a new permission check, 2020 is ignored, and any other code
                // shows the failure toast.
                if (errorCode == 2008) {
                    // 重新检查权限
                    baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
                } else if (errorCode == 2020) {
                    // 忽略该错误
                } else {
                    // 其他错误
                    baseHandler.sendEmptyMessage(handler_key.SCAN_FAILED.ordinal());
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_scan_ble);
        ButterKnife.bind(this);
        setActionBar(true, true, "发现蓝牙设备");

        initData();
        initEvent();

        // The first permission check is delayed 300 ms. onPause drops it if the activity pauses
        // before then.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);

    }

    /**
     * Messages carry the constant's ordinal in msg.what, and onHandleMessage decodes it with
     * values()[what]. Senders and the handler must therefore use this same enum.
     */
    private enum handler_key {
        /**
         * 检查权限
         */
        CHECK_PERMISSION,
        DEVICE_STATUS,
        /**
         * 发送扫描命令
         */
        SEND_SCAN_CMD,
        /**
         * 开始扫描
         */
        SCAN_START,
        /**
         * 数据更新
         */
        SCAN_DATA,
        /**
         * 扫描失败
         */
        SCAN_FAILED,
        /**
         * 扫描结束
         */
        SCAN_STOP,
        /**
         * 结束
         */
        FINISH,
        /**
         * MAX
         */
        MAX

    }

    /**
     * 描述：初始化相关数据操作
     */
    private void initData() {
        bleRssiDevices = new ArrayList<>();
        // The adapter receives this exact list, which must be an ArrayList for the cast. Changes
        // to bleRssiDevices show up after notifyDataSetChanged, with no copying.
        adapter = new ScanAdapter(this, (ArrayList<BleRssiDevice>) bleRssiDevices, Boolean.TRUE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //添加recyclerView分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // 动画时长
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);

        // Until a type is picked, the label shows the format string with an empty type name.
        mTvBranType.setText(getBaseContext().getString(R.string.ble_reset_type, ""));
        mIsUpdateAvailable = true;

    }

    /**
     * 描述：初始化点击事件操作
     */
    private void initEvent() {
        mRlBrandType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "mRlBrandType onClick");
                // Any running scan is stopped before the popup opens. Picking or closing the popup
                // then starts a fresh scan with the new filter.
                if (mByService != null && mByService.isScanning()) {
                    mByService.stopScan();
                }
                showChooseBrandPopup();
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once; the scan shows its own progress dialog
                // instead.
                swipeLayout.setRefreshing(false);
                baseHandler.sendEmptyMessage(handler_key.SEND_SCAN_CMD.ordinal());
            }

        });

        adapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                BleRssiDevice bleDevice = null;
                synchronized (deviceListLock) {
                    // The list may have been cleared by a new scan after the row was drawn, so a
                    // stale position is ignored.
                    if (bleRssiDevices.size() <= position) {
                        return;
                    }

                    bleDevice = bleRssiDevices.get(position);
                }

                // List refreshes are blocked while the confirm dialog is open, so the tapped row
                // does not move. The dialog's dismiss listener turns them back on.
                mIsUpdateAvailable = false;
                if (mByService.isScanning()) {
                    mByService.stopScan();
                }

                if (bleDevice != null) {
                    ByLog.d(TAG, "onItemClick setBleDevice to server position:" + position);
                    mByService.setBleDevice(bleDevice);
                    showConfirmDialog();
                } else {
                    mIsUpdateAvailable = true;
                }

            }
        });
    }

    /**
     * 初始化 蓝牙 Reset 服务
     */
    private void initResetService() {
        Intent gattServiceIntent = new Intent(this, ByService.class);
        bindService(gattServiceIntent, conn, BIND_AUTO_CREATE);
    }

    /**
     * 发送蓝牙扫描命令
     **/
    private void sendScanCommand() {
        ByLog.d(TAG, "sendScanCommand");
        if (mByService != null) {
            synchronized (deviceListLock) {
                // Old results are cleared under the lock before the scan starts, and the adapter
                // is told so the list empties at once.
                if (bleRssiDevices.size() > 0) {
                    bleRssiDevices.clear();
                    bleDeviceMap.clear();
                }
            }
            adapter.notifyDataSetChanged();
            if (!ProgressUtil.isShow()) {
                ProgressUtil.showProgressDialog(this, "扫描中...");
            }
            // Results arrive through the callback set in initService; this call only starts the
            // scan.
            mByService.getDelegate(ResetBleImp.class).startResetMeshScan();
        }
    }

    private void handleScanAction() {
        // The menu action toggles the scan. It does nothing until the service is connected.
        if (null != mByService && mIsServiceConn) {
            if (mByService.isScanning()) {
                //正在扫描，点击停止扫描
                mByService.stopScan();
            } else {
                sendScanCommand();
            }
        }
    }

    /**
     * 描述：用户检查相关权限是否打开
     */
    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                ByLog.d(TAG, "onBlePermissionGranted");
                // On the first grant no type exists yet, so the popup opens. Later grants, for
                // example after scan error 2008, rescan with the current type.
                if (mSelectedPosition == -1) {
                    showChooseBrandPopup();
                } else {
                    baseHandler.sendEmptyMessage(handler_key.SEND_SCAN_CMD.ordinal());
                }
            }

            @Override
            public void onBlePermissionDenied() {
                finish();
            }
        });
    }

    /**
     * 描述：显示选择品牌 popup
     */
    private void showChooseBrandPopup() {
        ByLog.d(TAG, "showChooseBrandPopup");
        SelectBleBrandPopup popup = new SelectBleBrandPopup(this, mBrandNameArray, mSelectedPosition);
        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ByLog.d(TAG, "showChooseBrandPopup onItemClick position:" + position);
                // The first pick binds the service, and scanning follows from the service setup.
                // Later picks only rescan.
                if (mSelectedPosition == -1) {
                    mSelectedPosition = position;
                    updateBranTypePosition();
                    initResetService();
                } else {
                    mSelectedPosition = position;
                    updateBranTypePosition();
                    baseHandler.sendEmptyMessage(handler_key.SEND_SCAN_CMD.ordinal());
                }

            }
        });
        popup.setCloseClickListener((View v) -> {
            ByLog.d(TAG, "showChooseBrandPopup close mSelectedPosition:" + mSelectedPosition);
            // Closing the popup without ever choosing a type leaves the screen, because nothing
            // could be scanned.
            if (mSelectedPosition == -1) {
                onBackPrevious();
            } else {
                baseHandler.sendEmptyMessage(handler_key.SEND_SCAN_CMD.ordinal());
            }

        });
        popup.showPopupWindow();
    }

    /**
     * 描述：显示重置确认对话框
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle("是否确定重置？")
                .setMessage(mByService.getBleDevice().getBleName() + "即将重置，重置过程，请注意观察设备状态")
                .setPositiveButton("确定", (d, w) -> {
                    // Setting mIsStop makes onHandleMessage ignore all later messages, and
                    // clearing the callback stops scan results from reaching this activity while
                    // BleResetActivity runs with intentType 2.
                    mIsUpdateAvailable = true;
                    mIsStop = true;

                    mByService.getDelegate(ResetBleImp.class).setResetMeshCallBack(null);

                    Intent intent = new Intent(this, BleResetActivity.class);
                    intent.putExtra("intentType", 2);
                    startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(b -> {
                    ByLog.d(TAG, "showConfirmDialog onDismiss");
                    mIsUpdateAvailable = true;
                })
                .create()
                .show();
    }

    private void updateBranTypePosition() {
        // The chosen type name is placed into the ble_reset_type format string.
        mTvBranType.setText(getString(R.string.ble_reset_type, mBrandNameArray[mSelectedPosition][0]));
    }

    /**
     * 描述：刷新设备信息
     */
    private void updateScan() {
        ByLog.d(TAG, "updateScan mIsUpdateAvailable:" + mIsUpdateAvailable);

        // The first data message closes the progress dialog and hides the empty image. The list
        // redraws only while no confirm dialog is open.
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        if (mIvEmpty.getVisibility() == View.VISIBLE) {
            mIvEmpty.setVisibility(View.GONE);
        }

        if (mIsUpdateAvailable) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ByLog.d(TAG, "onStop");
        // Every pending message is dropped, including the delayed permission check and a throttled
        // SCAN_DATA.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // The order is: block messages, drop pending ones, detach the scan callback, release BLE
        // resources, then finish. This keeps late scan results from reaching a finishing activity.
        mIsStop = true;
        baseHandler.removeCallbacksAndMessages(null);
        if (null != mByService) {
            mByService.getDelegate(ResetBleImp.class).setResetMeshCallBack(null);
            mByService.releaseBleResource();
        }
        finish();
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
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ByLog.d(TAG, "onPrepareOptionsMenu");
        MenuItem menuItem = menu.findItem(R.id.scan_action);
        // The title reads "扫描中" only while the last decoded key was SCAN_START. The SCAN_START,
        // SCAN_FAILED and SCAN_STOP cases call invalidateOptionsMenu to re-run this method.
        if (mCurrentKey == handler_key.SCAN_START) {
            menuItem.setTitle("扫描中");
        } else {
            menuItem.setTitle("扫描");
        }
        return true;
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        ByLog.d(TAG, "onHandleMessage");
        // mCurrentKey is recorded before the mIsStop check, so it tracks messages even after the
        // activity has stopped acting on them.
        handler_key key = handler_key.values()[msg.what];
        if (key != handler_key.DEVICE_STATUS) {
            mCurrentKey = key;
        }
        ByLog.d(TAG, "onHandleMessage key:" + key + ", mIsStop:" + mIsStop);
        if (mIsStop) {
            return;
        }
        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case SEND_SCAN_CMD:
                sendScanCommand();
                break;
            case SCAN_START:
                invalidateOptionsMenu();
                if (!ProgressUtil.isShow()) {
                    ProgressUtil.showProgressDialog(this, "扫描中...");
                }
                break;
            case SCAN_FAILED:
                invalidateOptionsMenu();
                if (ProgressUtil.isShow()) {
                    ProgressUtil.dismissProgressDialog();
                }
                MyToastUtils.showCustomToast("扫描失败", 2, 1);
                break;
            case SCAN_DATA:
                //实时刷新设备列表
                updateScan();
                break;
            case SCAN_STOP:
                invalidateOptionsMenu();
                if (ProgressUtil.isShow()) {
                    ByLog.d(TAG, "scanStop to dismiss dialog");
                    ProgressUtil.dismissProgressDialog();
                }
                // The size is read under the lock because the callback may still be adding
                // devices.
                int size = 0;
                synchronized (deviceListLock) {
                    size = bleRssiDevices.size();
                }

                if (size == 0) {
                    mIvEmpty.setVisibility(View.VISIBLE);
                    MyToastUtils.showCustomToast("未发现所需添加的设备", 3, 1);
                } else {
                    if (mIvEmpty.getVisibility() == View.VISIBLE) {
                        mIvEmpty.setVisibility(View.GONE);
                    }
                    // On scan end the list is sorted strongest first, unless a confirm dialog is
                    // open, in which case the order is left unchanged.
                    if (mIsUpdateAvailable) {
                        synchronized (deviceListLock) {
                            RssiComparator comparator = new RssiComparator();
                            Collections.sort(bleRssiDevices, comparator);
                        }
                        ByLog.d(TAG, "scanStop to  update");
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Integer.compare with the arguments swapped gives descending order without the overflow risk
     * of subtraction. For example, a device at -40 sorts before one at -70.
     */
    public class RssiComparator implements Comparator<BleRssiDevice> {

        @Override
        public int compare(BleRssiDevice o1, BleRssiDevice o2) {
            // 降序排列：rssi 大的排在前面
            return Integer.compare(o2.getRssi(), o1.getRssi());
        }
    }
}
