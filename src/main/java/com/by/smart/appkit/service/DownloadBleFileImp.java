/*
 * Drives a Bluetooth LE remote through a fixed sequence: scan for one MAC address, connect with a
 * timeout and delayed retries, find the configured GATT service, raise the MTU, write the ef02
 * characteristic, then enable notifications. Once the device is ready, callers can query the
 * device's code library on ef04, send IR codes on ef03, and stream a downloaded file to ef05 as
 * numbered packages. Notifications on those characteristics come back through setNotifyCallback. A
 * notification on ef04 can start the ef05 transfer. Notifications on ef05 move the package index
 * that the write chain reads. All outcomes go to mStatusCallback as status or command responses.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.blankj.utilcode.util.ConvertUtils;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.okhttp.DownloadManager;
import com.by.smart.appkit.okhttp.listerner.ProgressCallBack;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.FileHelper;

import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙下载码库服务实现类
 */
public class DownloadBleFileImp extends BaseBleServiceDelegate {
    private static final String TAG = "DownloadBleFileImp";

    /**
     * Payload size of each package; every package also carries a 2-byte package-number header, so
     * a full package is 242 bytes.
     */
    private static final int DOWNLOAD_DATA_LEN = 240; // 原始数据分包长度
    private String mCodeLibraryName;
    /**
     * Index of the next package to write. splitFileToPackageData resets it to 0 and each valid
     * ef05 notification sets it from the device's reply; sendDataByArray reads it on every write
     * success.
     */
    private int mCurrentPackage = 0;
    /**
     * Packages built by splitFileToPackageData; reused and cleared between transfers rather than
     * reallocated.
     */
    private List<byte[]> mPackageArr;
    /**
     * Checked by the ef05 write chain on every write success; writeCodeLibraryToRemoteDevice
     * resets it to false before the first package.
     */
    private boolean mIsCancelDownload = false;
    /**
     * True from connectDevice until onReady, the timeout, or the already-connected error case;
     * while set, disconnect states are not reported and connect exceptions schedule a retry.
     */
    private boolean mIsStartConnecting = false;
    /**
     * Created with the instance, so under Android's Handler rules the constructing thread must
     * have a Looper.
     */
    private MyHandler baseHandler = new MyHandler(DownloadBleFileImp.this);

    /**
     * Message codes are the ordinals of these constants, and onHandleMessage maps msg.what back
     * through values(), so only ordinals posted from this class are valid.
     */
    private enum handler_key {
        // 超时检查
        CONNECTING_TIMEOUT,
        CONNECT_DEVICE,
        MAX
    }

    /**
     * Holds the delegate only weakly, so delayed timeout or retry messages do not keep a released
     * delegate alive; a message arriving after collection is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DownloadBleFileImp> mImp;

        private MyHandler(DownloadBleFileImp imp) {
            this.mImp = new WeakReference<>(imp);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadBleFileImp imp = mImp.get();
            if (imp == null) {
                return;
            }
            try {
                // Any exception from message handling is printed and swallowed so the handler's
                // looper keeps running.
                imp.onHandleMessage(msg);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void onHandleMessage(Message msg) {
        // An out-of-range msg.what throws here and ends up in the catch in handleMessage.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        switch (key) {
            case CONNECT_DEVICE:
                getBle().connect(mBleDevice, mConnectCallback);
                break;

            // Fires 10 seconds after connectDevice unless onReady or the already-connected case
            // removed it first. Clearing the flag and removing a queued retry ends the retry loop
            // begun in onConnectException.
            case CONNECTING_TIMEOUT:
                mIsStartConnecting = false;
                baseHandler.removeMessages(handler_key.CONNECT_DEVICE.ordinal());
                // 主动清理连接资源
                if (mBleDevice != null) {
                    getBle().cancelConnecting(mBleDevice);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Configures the shared Ble instance with one library retry and a 10 s connect timeout, and
     * the factory makes scan and connect callbacks deliver BleRssiDevice. The service UUID arrives
     * in 16-bit form and is expanded to 128 bits before use.
     */
    @Override
    public void initBleConfig(Context context, String serviceUuid) {
        cn.com.heaton.blelibrary.ble.Ble.options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE") //设置log tag
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(1)
                .setConnectTimeout(10000L)
                .setScanPeriod(1000 * 12)
                .setMaxConnectNum(2)
                .setUuidService(UUID.fromString(cn.com.heaton.blelibrary.ble.utils.UuidUtils.uuid16To128(serviceUuid))) //设置主服务的uuid
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
                    // 创建自定义的BleRssiDevice
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new cn.com.heaton.blelibrary.ble.Ble.InitCallback() {
                    @Override
                    public void failed(int errorCode) {
                        //初始化失败
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "初始化失败：" + errorCode);
                    }

                    @Override
                    public void success() {
                        //初始化成功
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "初始化成功");
                    }
                });
        // 设置重试连接次数
        mTryConnectTimes = 3;
    }

    /**
     * Tears down in order: scan callback and scan, connect callback, the device link, all queued
     * handler messages, then every connection and the library itself. Nulling the callbacks makes
     * findBleDevice and connectDevice build fresh ones next time.
     */
    @Override
    public void releaseBleResource() {
        ByLog.e(TAG, "releaseBleResource");
        try {
            if (mScanCallback != null) {
                getBle().cancelCallback(mScanCallback);
                mScanCallback = null;
            }

            if (getBle().isScanning()) {
                getBle().stopScan();
            }

            if (mConnectCallback != null) {
                getBle().cancelCallback(mConnectCallback);
                mConnectCallback = null;
            }

            // Disconnects only when the stored status value is 2 or higher.
            if (mBleDevice != null && mBleDeviceStatus >= 2) {
                getBle().disconnect(mBleDevice);
            }

            // Removing every queued message here keeps a pending timeout or retry from calling
            // into the library after it is released.
            baseHandler.removeCallbacksAndMessages(null);

            getBle().disconnectAll();

            getBle().released();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a scan result whose address equals mFilterMac is accepted; filterName and filterMac are
     * only logged here. The callback is built once and reused for later scans.
     */
    @Override
    public void findBleDevice(String filterName, String filterMac) {
        ByLog.d(TAG, "findBleDevice filterModel:" + filterName + ", filterMac:" + filterMac);
        // 首次初始化此回调接口
        if (mScanCallback == null) {
            mScanCallback = new cn.com.heaton.blelibrary.ble.callback.BleScanCallback<BleRssiDevice>() {
                @Override
                public void onStart() {
                    super.onStart();
                    ByLog.d(TAG, "onLeScan onStart");
                    if (mStatusCallback != null) {
                        mStatusCallback.onStatusChanged(ByService.START_SCAN);
                    }
                }

                @Override
                public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                    String deviceName = device.getBleName();
                    // Devices that report no name are ignored even when their address matches.
                    if (deviceName == null || TextUtils.isEmpty(deviceName)) {
                        return;
                    }

                    // 通过MAC地址筛选
                    String macAddress = device.getBleAddress();
                    if (macAddress == null || TextUtils.isEmpty(macAddress)) {
                        return;
                    }

                    if (!macAddress.equals(mFilterMac)) {
                        return;
                    }

                    // 加锁同步处理扫描结果
                    synchronized (getBle().getLocker()) {
                        ByLog.d(TAG, "onLeScan macAddress:" + macAddress + ", deviceName:" + deviceName);
                        device.setRssi(rssi);
                        device.setScanRecord(cn.com.heaton.blelibrary.ble.model.ScanRecord.parseFromBytes(scanRecord));
                        setBleDevice(device);
                        getBle().stopScan();
                        // 连接设备
                        connectDevice();
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed");
                    // Not-found is reported only while no device is stored, so the stop that
                    // follows a matching result does not count as a failure.
                    if (mStatusCallback != null && mBleDevice == null) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();
                    ByLog.d(TAG, "onLeScan onStop");
                    if (mStatusCallback != null && mBleDevice == null) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                    }
                }
            };
        }
        getBle().startScan(mScanCallback);
    }

    /**
     * Does nothing until a device has been stored by the scan. It arms a single 10-second timeout;
     * the retries posted by onConnectException call the library's connect directly, so they share
     * that one window and do not restart it.
     */
    @Override
    public void connectDevice() {
        if (mBleDevice == null) {
            return;
        }

        // 创建BleConnectCallback接口
        if (mConnectCallback == null) {
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            mConnectCallback = new cn.com.heaton.blelibrary.ble.callback.BleConnectCallback<BleRssiDevice>() {
                @Override
                public void onConnectionChanged(final BleRssiDevice device) {
                    // The raw connection state is kept in mBleDeviceStatus and passed on as the
                    // status code. A state of 0 is suppressed while a connection attempt is in
                    // progress, so retries do not surface short disconnects.
                    mBleDeviceStatus = device.getConnectionState();
                    // 正在连接中时不通知断开状态
                    if (mStatusCallback != null) {
                        if (mBleDeviceStatus == 0) {
                            if (!mIsStartConnecting) {
                                mStatusCallback.onStatusChanged(mBleDeviceStatus);
                            }
                        } else {
                            mStatusCallback.onStatusChanged(mBleDeviceStatus);
                        }
                    }
                    ByLog.e(TAG, "BleConnectCallback onConnectionChanged:"
                            + device.getConnectionState() + ", mIsStartConnecting:" + mIsStartConnecting);
                }

                // After the link is ready, the timeout is cancelled and an MTU of 247 is
                // requested. When the MTU change is reported, changeConnectTimeOut writes ef02,
                // and a successful ef02 write enables notifications. Only that last step reports
                // the service as ready.
                @Override
                public void onReady(final BleRssiDevice device) {
                    super.onReady(device);
                    ByLog.e(TAG, "BleConnectCallback onReady");
                    mIsStartConnecting = false;

                    if (baseHandler.hasMessages(handler_key.CONNECTING_TIMEOUT.ordinal())) {
                        baseHandler.removeMessages(handler_key.CONNECTING_TIMEOUT.ordinal());
                    }

                    // 连接成功后，设置MTU最大值
                    getBle().setMTU(mBleDevice.getBleAddress(), 247, new cn.com.heaton.blelibrary.ble.callback.BleMtuCallback<BleRssiDevice>() {
                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status) {
                            super.onMtuChanged(device, mtu, status);
                            ByLog.e(TAG, "BleMtuCallback mtu:" + mtu + ", status:" + status);
                            changeConnectTimeOut();
                        }
                    });
                }

                @Override
                public void onConnectException(final BleRssiDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);

                    // 已经连接上,直接返回
                    if (errorCode == 2030) {
                        // For error code 2030 with the device already connected, the attempt is
                        // closed and status 2 is reported. This happens only when a status
                        // callback is set; otherwise the method simply returns.
                        if (mBleDevice != null && mBleDevice.isConnected()) {
                            if (mStatusCallback != null) {
                                baseHandler.removeMessages(handler_key.CONNECTING_TIMEOUT.ordinal());
                                mIsStartConnecting = false;
                                mStatusCallback.onStatusChanged(2);
                            }
                            return;
                        }
                    }
                    // 连接异常后再去链接设备
                    if (mStatusCallback != null && mIsStartConnecting) {
                        // Retries 2 seconds later through the CONNECT_DEVICE message, but only
                        // while an attempt is still open and a status callback exists. The timeout
                        // clears the flag and removes the queued retry, which ends the loop.
                        baseHandler.sendEmptyMessageDelayed(handler_key.CONNECT_DEVICE.ordinal(),
                                2000L);
                    }
                }

                @Override
                public void onServicesDiscovered(BleRssiDevice device, final BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    // 获取设备所有Service
                    if (mStatusCallback == null) {
                        return;
                    }

                    // A service matches when its full UUID string contains mServiceUuid, and the
                    // first match wins. If nothing matches here and no earlier service was stored,
                    // NOT_FOUND_SERVICE is reported.
                    List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
                    for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
                        String uuid = bluetoothGattService.getUuid().toString();
                        if (!uuid.contains(mServiceUuid)) {
                            continue;
                        }
                        ByLog.e(TAG, "BleConnectCallback onServicesDiscovered found " + mServiceUuid + " service");
                        mGattService = bluetoothGattService;
                        mBleDeviceStatus = ByService.FOUND_SERVICE;
                        break;
                    }

                    if (mGattService == null) {
                        mBleDeviceStatus = ByService.NOT_FOUND_SERVICE;
                    }
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }
            };
        }
        // 设置连接超时
        mIsStartConnecting = true;
        // The timeout is posted before connect, so an attempt that never calls back is still
        // abandoned after 10 seconds.
        baseHandler.sendEmptyMessageDelayed(handler_key.CONNECTING_TIMEOUT.ordinal(),
                10000L);

        // 执行连接
        getBle().connect(mBleDevice, mConnectCallback);
    }

    public void downloadCodeLibrary(String downloadPath, String savePath, String fileName) {
        // The name is kept for splitFileToPackageData, which opens that name under
        // FileHelper.getZipCodePath(); savePath is only handed to the download manager. Results
        // are reported under key "download" with code 2 on success and 3 on failure.
        mCodeLibraryName = fileName;
        // 执行下载命令,回调至onDownloadSuccess
        DownloadManager.getInstance().downloadFile(downloadPath, new ProgressCallBack() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(long errorCode, Exception e) {
                // 下载失败
                BleDeviceStatusCallback deviceStatusCallback = mStatusCallback;
                if (deviceStatusCallback != null) {
                    deviceStatusCallback.onCommandResponse("download",
                            3,
                            "码库文件下载到手机失败");
                }
            }

            @Override
            public void onDownloadSuccess(String path) {
                // 下载成功
                BleDeviceStatusCallback deviceStatusCallback = mStatusCallback;
                if (deviceStatusCallback != null) {
                    deviceStatusCallback.onCommandResponse("download",
                            2,
                            "码库文件下载到手机成功");
                }
            }
        }, savePath);
    }

    /**
     * Writes fileInfo as a hex string to ef04. The device's answer arrives as a notification
     * handled by onEf04Changed, which may start the ef05 transfer. Code -1 means the service or
     * characteristic was missing, and -2 means the write failed.
     */
    public void queryCodeLibrary(String fileInfo) {
        // 查询设备端码库信息
        ByLog.d(TAG, "queryCodeLibrary fileInfoData:" + fileInfo);
        if (mGattService == null) {
            BleDeviceStatusCallback deviceStatusCallback = mStatusCallback;
            if (deviceStatusCallback != null) {
                deviceStatusCallback.onCommandResponse("ef04",
                        -1,
                        "未发现相关Service，请重新发送！");
            }
            return;
        }
        // 查找EF04特征，回复状态0x00：开始下载，状态0x01：设备端已存在
        BluetoothGattCharacteristic charCodeDownload = null;
        // Characteristics are matched by the prefix of their UUID string, and the first match
        // wins.
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : mGattService.getCharacteristics()) {
            if (bluetoothGattCharacteristic.getUuid().toString().startsWith("0000ef04")) {
                charCodeDownload = bluetoothGattCharacteristic;
                break;
            }
        }
        if (charCodeDownload == null) {
            BleDeviceStatusCallback deviceStatusCallback = mStatusCallback;
            if (deviceStatusCallback != null) {
                deviceStatusCallback.onCommandResponse("ef04",
                        -1,
                        "未发现EF04信息，请检查固件版本！");
            }
            return;
        }
        // The write happens only when a status callback is set; with none, nothing is sent.
        if (mStatusCallback != null) {
            if (!sendData(charCodeDownload.getUuid(), fileInfo)) {
                mStatusCallback.onCommandResponse("ef04", -2,
                        "手机端检查码库失败，请重新发送！");
            }
        }
    }

    /**
     * Sends raw bytes when irStr is null and the hex string otherwise. Any failure, including a
     * missing service, is reported with code 0 under "ef03". As in queryCodeLibrary, nothing is
     * sent when no status callback is set.
     */
    public void sendIRZipCode(String irStr, byte[] irByte) {
        // 拿到RC Characteristic，发送红外信号
        BluetoothGattCharacteristic charCodeSend = null;
        if (mGattService != null) {
            for (BluetoothGattCharacteristic characteristic : mGattService.getCharacteristics()) {
                if (characteristic.getUuid().toString().startsWith("0000ef03")) {
                    charCodeSend = characteristic;
                    break;
                }
            }
        }

        if (charCodeSend == null) {
            BleDeviceStatusCallback deviceStatusCallback = mStatusCallback;
            if (deviceStatusCallback != null) {
                deviceStatusCallback.onCommandResponse("ef03",
                        0,
                        "手机端发送匹配码失败，请重新发送！");
            }
        } else {
            BleDeviceStatusCallback deviceStatusCallback1 = mStatusCallback;
            if (deviceStatusCallback1 != null) {
                if (irStr == null) {
                    if (!sendData(charCodeSend.getUuid(), irByte)) {
                        ByLog.w(TAG, "sendIRZipCode sendData failed");
                        deviceStatusCallback1.onCommandResponse("ef03",
                                0,
                                "手机端发送匹配码失败，请重新发送！");
                    }
                } else {
                    if (!sendData(charCodeSend.getUuid(), irStr)) {
                        ByLog.w(TAG, "sendIRZipCode sendData failed");
                        deviceStatusCallback1.onCommandResponse("ef03",
                                0,
                                "手机端发送匹配码失败，请重新发送！");
                    }
                }
            }
        }
    }

    public void setCodeLibraryName(String codeLibraryName) {
        mCodeLibraryName = codeLibraryName;
    }

    public void setCancelDownload(boolean canCelDownload) {
        mIsCancelDownload = canCelDownload;
    }

    /**
     * Reached from onEf04Changed after the device answers 0x00. It splits the file and writes only
     * the first package; later packages are written from sendDataByArray's success callback. It
     * reads mGattService directly, so the service must already be found.
     */
    public void writeCodeLibraryToRemoteDevice() {
        ByLog.d(TAG, "writeCodeLibraryToRemoteDevice");
        // 查找EF05特征，开始发送红外码库数据
        BluetoothGattCharacteristic charCodeDownload = null;
        for (BluetoothGattCharacteristic characteristic : mGattService.getCharacteristics()) {
            if (characteristic.getUuid().toString().startsWith("0000ef05")) {
                charCodeDownload = characteristic;
                break;
            }
        }

        if (charCodeDownload == null) {
            // 遥控器未发现EF05特征
            BleDeviceStatusCallback deviceStatusCallback1 = mStatusCallback;
            if (deviceStatusCallback1 != null) {
                deviceStatusCallback1.onCommandResponse("ef05",
                        0,
                        "遥控器未发现EF05信息！");
            }
            ByLog.d(TAG, "writeCodeLibraryToRemoteDevice charCodeDownload null");
        } else {
            // The split reports a missing file itself and leaves the list empty, so this only has
            // to stop.
            splitFileToPackageData();
            // 没有可发送的分包数据
            if (mPackageArr == null || mPackageArr.isEmpty()) {
                return;
            }

            ByLog.i(TAG, "writeCodeLibraryToRemoteDevice first package!!!!");
            // The cancel flag is cleared so a cancelled earlier transfer does not stop this one at
            // its first write.
            setCancelDownload(false);
            sendDataByArray(charCodeDownload.getUuid(), mPackageArr.get(0));
        }
    }

    /**
     * Enables notifications on the device and routes each change by characteristic UUID prefix to
     * the ef03, ef04 or ef05 handler. Changes are dropped while no status callback is set. Success
     * of the enable step is what moves the status to SERVICE_READY.
     */
    private void setNotifyCallback() {
        getBle().enableNotify(mBleDevice, true, new cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback<BleRssiDevice>() {
            @Override
            public void onChanged(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                String uuid = characteristic.getUuid().toString();
                ByLog.d(TAG, "setNotifyCallback onChanged characteristic uuid:" + uuid);
                // 根据特征UUID分发处理ef03/ef04/ef05的回复
                if (mStatusCallback == null) {
                    return;
                }

                if (uuid.startsWith("0000ef03")) {
                    onEf03Changed(characteristic);
                } else if (uuid.startsWith("0000ef04")) {
                    onEf04Changed(characteristic);
                } else if (uuid.startsWith("0000ef05")) {
                    onEf05Changed(characteristic);
                }
            }

            @Override
            public void onNotifyFailed(BleRssiDevice device, int errorCode) {
                super.onNotifyFailed(device, errorCode);
                ByLog.d(TAG, "enableNotifyByUuid onNotifyFailed");
            }

            @Override
            public void onNotifyCanceled(BleRssiDevice device) {
                super.onNotifyCanceled(device);
                ByLog.d(TAG, "enableNotifyByUuid onNotifyCanceled");
            }

            @Override
            public void onNotifySuccess(BleRssiDevice device) {
                super.onNotifySuccess(device);
                ByLog.d(TAG, "enableNotifyByUuid onNotifySuccess");
                mBleDeviceStatus = ByService.SERVICE_READY;
                BleDeviceStatusCallback mDeviceStatusCallback = mStatusCallback;
                if (mDeviceStatusCallback != null) {
                    mDeviceStatusCallback.onStatusChanged(mBleDeviceStatus);
                }
            }
        });
    }

    /**
     * Reads the first byte of the value as the status, so the value needs at least one byte. 0x01
     * is passed on with an empty message, and any other byte is passed on with a failure message.
     */
    private void onEf03Changed(BluetoothGattCharacteristic characteristic) {
        byte[] resultBytes = characteristic.getValue();
        byte resValue = resultBytes[0];
        if (resValue == (byte) 0x01) {
            mStatusCallback.onCommandResponse("ef03", resValue, "");
        } else {
            // 状态0x01：发送成功，其他：发送失败
            mStatusCallback.onCommandResponse("ef03",
                    resValue, "万能遥控器发送匹配码失败！");
        }
    }

    /**
     * 0x00 means the device lacks the library, and the transfer starts at once without any further
     * call from the app. 0x01 means it already exists, and any other byte means the query failed.
     */
    private void onEf04Changed(BluetoothGattCharacteristic characteristic) {
        byte[] resultBytes = characteristic.getValue();
        byte resValue = resultBytes[0]; // 状态0x00：开始下载，状态0x01：设备端已存在
        ByLog.d(TAG, "onEf04Changed resValue:" + resValue);
        if (resValue == (byte) 0x00) {
            // 设备端不存在该码库,开始下载
            ByLog.d(TAG, "onEf04Changed start downloading");
            writeCodeLibraryToRemoteDevice();
        } else if (resValue == (byte) 0x01) {
            mStatusCallback.onCommandResponse("ef04", resValue, "设备端已存在");
        } else {
            // 其他状态：查询失败
            mStatusCallback.onCommandResponse("ef04",
                    resValue, "查询设备端码库信息失败，请检查遥控器固件版本！");
        }
    }

    /**
     * A valid reply has exactly 3 bytes: a status byte, then two bytes that ByteUtils.toShort
     * turns into the package number. That number becomes mCurrentPackage, the index
     * sendDataByArray writes next.
     */
    private void onEf05Changed(BluetoothGattCharacteristic characteristic) {
        byte[] resultBytes = characteristic.getValue();
        if (resultBytes.length != 3) {
            mStatusCallback.onCommandResponse("ef05", -1, "遥控器下载码库参数异常！");
            return;
        }
        ByLog.d(TAG, "enableNotifyByUuid ef05 onChanged resultBytes:" + ConvertUtils.bytes2HexString(resultBytes));
        byte resValue = resultBytes[0];
        // 状态0x02：下载完毕，0x01：下载中
        ByLog.d(TAG, "enableNotifyByUuid ef05 onChanged resValue:" + resValue);
        short currentPackage = cn.com.heaton.blelibrary.ble.utils.ByteUtils
                .toShort(new byte[]{resultBytes[1], resultBytes[2]});
        mCurrentPackage = currentPackage;
        ByLog.e(TAG, "enableNotifyByUuid ef05 onChanged currentPackage:" + currentPackage);

        // 0x02 ends the transfer. With 0x01 the message is a whole-number percentage: for example,
        // package 3 of 10 packages gives 3 * 100 / 10 = 30, sent as "30".
        if (resValue == (byte) 0x02) {
            // 下载完毕
            mStatusCallback.onCommandResponse("ef05", resValue, "下载完成");
        } else if (resValue == (byte) 0x01) {
            // 下载中,回复中包括当前下载的包号
            int progress = currentPackage * 100 / mPackageArr.size();
            ByLog.d(TAG, "enableNotifyByUuid ef05 onChanged progress:" + progress);
            mStatusCallback.onCommandResponse("ef05", resValue, Integer.toString(progress));
        } else {
            // 其他状态：下载失败
            mStatusCallback.onCommandResponse("ef05", resValue, "遥控器下载码库失败！");
        }
    }

    /**
     * 数据分包操作<br>
     * 分包格式:包号2byte+数据最大240byte
     */
    private void splitFileToPackageData() {
        ByLog.d(TAG, "splitFileToPackageData");
        // The package index is reset before the file is read, so a new transfer starts from the
        // first package.
        mCurrentPackage = 0;
        FileInputStream fis = null;
        // 读取文件字节数组
        try {
            File zipFile = new File(
                    FileHelper.getZipCodePath(), mCodeLibraryName);
            fis = new FileInputStream(zipFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // A missing file is reported as code 0 under "ef05", and the old packages are cleared so
        // writeCodeLibraryToRemoteDevice sees an empty list and stops.
        if (fis == null) {
            // 未发现码库文件,请检查文件下载
            BleDeviceStatusCallback deviceStatusCallback = mStatusCallback;
            if (deviceStatusCallback != null) {
                deviceStatusCallback.onCommandResponse("ef05", 0, "手机未发现码库文件！");
            }
            if (mPackageArr != null) {
                mPackageArr.clear();
            }
            return;
        }

        // 计算当前字节数组需要的分包数量
        byte[] intactDataArr = cn.com.heaton.blelibrary.ble.utils.ByteUtils.readBytes(fis);
        int packageCount;
        // Rounds up so a short tail still gets its own package. For example, a 500-byte file gives
        // 500 / 240 = 2 with 20 bytes left over, so 3 packages.
        if (0 == intactDataArr.length % DOWNLOAD_DATA_LEN) {
            packageCount = intactDataArr.length / DOWNLOAD_DATA_LEN;
        } else {
            packageCount = intactDataArr.length / DOWNLOAD_DATA_LEN + 1;
        }
        ByLog.d(TAG, "splitFileToPackageData split packageCount:" + packageCount);
        if (mPackageArr == null) {
            mPackageArr = new ArrayList<>();
        } else {
            mPackageArr.clear();
        }
        try {
            for (int i = 0; i < packageCount; i++) {
                // 前两个字节为包号
                int realLen = i == packageCount - 1 ? intactDataArr.length - i * DOWNLOAD_DATA_LEN : DOWNLOAD_DATA_LEN;
                // Every package except the last carries 240 bytes of data; the last carries the
                // rest. For the 500-byte file the last holds 500 - 2 * 240 = 20 bytes, giving
                // package sizes 242, 242 and 22.
                byte[] packageByteArr = new byte[realLen + 2];
                ByLog.v(TAG, "splitFileToPackageData package realLen:" + realLen);
                // Package numbers start at 1, while list indexes start at 0.
                byte[] currentPackageHex = cn.com.heaton.blelibrary.ble.utils.ByteUtils.intToBytes(i + 1);
                // 当前包高低byte
                packageByteArr[0] = currentPackageHex[0];
                // When ByteUtils.intToBytes returns a single byte, the second header byte is set
                // to zero.
                if (currentPackageHex.length == 1) {
                    packageByteArr[1] = 0x00;
                } else {
                    packageByteArr[1] = currentPackageHex[1];
                }
                // Copies data for package i from file offset i * 240. For example, with i = 1,
                // header index 2 maps to file byte 240.
                for (int j = 2; j < packageByteArr.length; j++) {
                    packageByteArr[j] = intactDataArr[i * DOWNLOAD_DATA_LEN + j - 2];
                }
                mPackageArr.add(packageByteArr);
            }
            ByLog.i(TAG, "splitFileToPackageData convert packageArr.size():" + mPackageArr.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins all packages back into one buffer and hands it to the library's entity write in
     * 242-byte chunks, so each chunk is exactly one package, header included. The chunks are 3
     * seconds apart.
     */
    private void writeEntityToBle() {
        ByLog.d(TAG, "writeEntityToBle");
        // 合成码库所有数据,并将数据写入
        int packageLen = mPackageArr.size();
        int realBufferSize;
        if (packageLen == 1) {
            realBufferSize = mPackageArr.get(0).length;
        } else {
            // Every package but the last is exactly 242 bytes. For example, 3 packages ending with
            // a 22-byte one give 2 * 242 + 22 = 506 bytes.
            realBufferSize = (packageLen - 1) * 242 + mPackageArr.get(packageLen - 1).length;
        }
        byte[] largeData = new byte[realBufferSize];
        for (int i = 0; i < packageLen; i++) {
            // Package i goes to offset i * 242, which matches the fixed size of every package
            // before it.
            System.arraycopy(mPackageArr.get(i), 0, largeData, i * 242, mPackageArr.get(i).length);
        }
        ByLog.i(TAG, "sendData convert largeData length:" + largeData.length);

        cn.com.heaton.blelibrary.ble.model.EntityData bleWriteEntity = new cn.com.heaton.blelibrary.ble.model.EntityData();
        bleWriteEntity.setData(largeData);
        bleWriteEntity.setAddress(mBleDevice.getBleAddress());
        bleWriteEntity.setPackLength(242);
        bleWriteEntity.setDelay(3000L);
        bleWriteEntity.setLastPackComplete(false);

        getBle().writeEntity(bleWriteEntity, new BleWriteEntityCallback<BleRssiDevice>() {
            @Override
            public void onWriteSuccess() {
                //写入成功
                ByLog.i(TAG, "writeEntity onWriteSuccess");
            }

            @Override
            public void onWriteFailed() {
                //写入失败
                ByLog.w(TAG, "writeEntity onWriteFailed");
                BleDeviceStatusCallback deviceStatusCallback = mStatusCallback;
                if (deviceStatusCallback != null) {
                    deviceStatusCallback.onCommandResponse("ef05", -1, "手机端往遥控器端下载码库出错！");
                }
            }
        });
    }

    /**
     * Returns the library's immediate result for queueing the write. Any exception, including one
     * from a null mGattService, is caught and returns false. A later failure reaches only the log.
     */
    private boolean sendData(UUID charUUID, byte[] irByte) {
        try {
            ByLog.d(TAG, "sendData original data:" + ConvertUtils.bytes2HexString(irByte));

            boolean res = getBle().writeByUuid(mBleDevice, irByte, mGattService.getUuid(), charUUID, new BleWriteCallback<BleRssiDevice>() {
                @Override
                public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {

                }

                @Override
                public void onWriteFailed(BleRssiDevice device, int failedCode) {
                    super.onWriteFailed(device, failedCode);
                    ByLog.w(TAG, "sendData onWriteFailed failedCode:" + failedCode);
                }
            });

            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The string is trimmed before ByteUtils.hexToBytes converts it to bytes.
     */
    private boolean sendData(UUID charUUID, String irStr) {
        try {
            ByLog.d(TAG, "sendData original str:" + irStr);

            // Hex parsing happens inside the try, so a null or malformed string returns false
            // instead of throwing.
            byte[] irByte = cn.com.heaton.blelibrary.ble.utils.ByteUtils.hexToBytes(irStr.trim());
            boolean res = getBle().writeByUuid(mBleDevice, irByte, mGattService.getUuid(), charUUID, new BleWriteCallback<BleRssiDevice>() {
                @Override
                public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {

                }

                @Override
                public void onWriteFailed(BleRssiDevice device, int failedCode) {
                    super.onWriteFailed(device, failedCode);
                    ByLog.w(TAG, "sendData onWriteFailed failedCode:" + failedCode);
                }
            });

            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Writes one package and, when the write succeeds, writes the package at mCurrentPackage. That
     * index changes only when an ef05 notification arrives, so the chain advances at the pace the
     * device reports. The chain ends once the index reaches the list size or the cancel flag is
     * set.
     */
    private boolean sendDataByArray(UUID charUUID, byte[] data) {
        try {
            boolean res = getBle().writeByUuid(mBleDevice, data, mGattService.getUuid(), charUUID, new BleWriteCallback<BleRssiDevice>() {
                @Override
                public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                    ByLog.i(TAG, "sendDataByArray onWriteSuccess mCurrentPackage:" + mCurrentPackage);
                    // The index and the list are read at callback time, not captured when the
                    // write was queued.
                    if (mCurrentPackage < mPackageArr.size()) {
                        // 取消发送
                        if (mIsCancelDownload) {
                            return;
                        }

                        // The charUUID captured from the first call is reused for every later
                        // package.
                        sendDataByArray(charUUID, mPackageArr.get(mCurrentPackage));
                    }
                }

                @Override
                public void onWriteFailed(BleRssiDevice device, int failedCode) {
                    super.onWriteFailed(device, failedCode);
                    ByLog.w(TAG, "sendDataByArray onWriteFailed");
                    if (mStatusCallback != null) {
                        mStatusCallback.onCommandResponse("ef05", -1, "下载码库中断异常,请检查遥控器状态！");
                    }
                }
            });

            ByLog.v(TAG, "sendDataByArray writeByUuid res:" + res);

            return res;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Runs after the MTU change. It returns quietly when no service has been found yet, and in
     * that case notifications are not enabled. Unlike the other lookups, it matches "ef02"
     * anywhere in the UUID string and keeps the last match.
     */
    private void changeConnectTimeOut() {
        if (mGattService == null) {
            return;
        }
        BluetoothGattCharacteristic charTimeOut = null;
        for (BluetoothGattCharacteristic characteristic : mGattService.getCharacteristics()) {
            String chuuid = characteristic.getUuid().toString();
            if (chuuid.contains("ef02")) {
                charTimeOut = characteristic;
            }
        }
        if (charTimeOut == null) {
            return;
        }

        // ef02超时配置数据
        byte[] ef002TimeoutIn5 = new byte[]{(byte) 0x60, (byte) 0xea, (byte) 0x00, (byte) 0x00};
        // Only a successful write continues to setNotifyCallback; a failed write is only reported
        // by the logged result.
        boolean res = getBle().writeByUuid(mBleDevice, ef002TimeoutIn5, mGattService.getUuid(), charTimeOut.getUuid(), new BleWriteCallback<BleRssiDevice>() {
            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "ef02 config timeout onWriteSuccess");
                setNotifyCallback();
            }
        });
        ByLog.d(TAG, "ef02 writeByUuid res:" + res);
    }

}
