/*
 * Drives a Bluetooth LE lock controller through the heaton BLE library. initBleConfig sets up the
 * library with the lock service and the 9f02 write and 9f03 notify characteristics, and keeps the
 * service id for later matching. A device is found by scanning: findBleDevice matches on MAC and
 * connects on its own, while startLockControlScan matches on name and only reports to the caller.
 * Only the connectLockControlDevice path runs initGatt, which caches the write characteristic, and
 * turns on 9f03 notifications. openLocker splits a hex key into numbered packets and sends them
 * one per write success, and 9f03 replies become onCommandResponse codes.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.by.smart.appkit.Interface.ByBleScanCallback;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.utils.ByLog;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Uses inherited state: mBleDevice, mGattService, mServiceUuid, mStatusCallback, mBleDeviceStatus,
 * mTryConnectTimes, the filter fields and the library-level callbacks; the methods here read and
 * overwrite those fields rather than passing values between each other.
 */
public class CreateLockControlImp extends BaseBleServiceDelegate {

    private static final String TAG = "CreateLockControlImp";

    /**
     * Payload bytes per packet; openLocker puts one sequence byte in front, so every packet except
     * the last is 20 bytes long.
     */
    private static final int ONE_ITEM_DATA_LEN = 19;

    /**
     * Set only by initGatt, to the characteristic whose UUID string contains 9f02; nothing in this
     * class clears it, so a value from an earlier connection stays in place.
     */
    private BluetoothGattCharacteristic writeGattChar;

    /**
     * Packets of the current openLocker call, and the 1-based number of the packet last handed to
     * the library; the shared write callback reads both to decide what to send next.
     */
    private List<byte[]> mPackageArr;
    private int mCurrentPkg;
    private BleWriteCallback mWriteCallback;

    /**
     * Caller callbacks set by setLockControlCallBack; mScanCb and mConnectCb are the inner
     * callbacks that forward to them and are created once, then reused until releaseBleResource
     * clears them.
     */
    private ByBleScanCallback<BleRssiDevice> mUpScanCb;
    private BleScanCallback<BleRssiDevice> mScanCb;
    private BleConnectCallback<BleRssiDevice> mUpConnectCb, mConnectCb;


    /**
     * Connects mBleDevice using mConnectCallback, which is built on the first call and reused
     * afterwards; that callback pushes state changes to mStatusCallback and reconnects after
     * exceptions while mTryConnectTimes allows.
     */
    @Override
    public void connectDevice() {
        if (mBleDevice == null) {
            return;
        }

        if (mConnectCallback == null) {
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            mConnectCallback = new BleConnectCallback<BleRssiDevice>() {
                @Override
                public void onConnectionChanged(BleRssiDevice device) {
                    // The library's connection state becomes the shared status, so
                    // releaseBleResource later decides whether to disconnect from this value.
                    mBleDeviceStatus = device.getConnectionState();
                    if (mStatusCallback != null) {
                        mStatusCallback.onStatusChanged(mBleDeviceStatus);
                    }
                    ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" + device.getConnectionState());
                }

                @Override
                public void onConnectException(BleRssiDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);
                    if (errorCode == 2030) {
                        // 设备已处于连接状态时忽略该异常
                        if (mBleDevice != null && mBleDevice.isConnected()) {
                            return;
                        }
                    }
                    // Retries happen only when a status callback is set. Each exception reconnects
                    // first and then decrements the counter, so a counter of 2 gives two
                    // reconnects and the third exception reports CONNECT_FAILED.
                    if (mStatusCallback != null) {
                        if (mTryConnectTimes > 0) {
                            getBle().connect(mBleDevice, mConnectCallback);
                            mTryConnectTimes--;
                        } else {
                            mBleDeviceStatus = ByService.CONNECT_FAILED;
                            mStatusCallback.onStatusChanged(mBleDeviceStatus);
                            mTryConnectTimes = 0;
                        }
                    }
                }

                @Override
                public void onConnectTimeOut(BleRssiDevice device) {
                    super.onConnectTimeOut(device);
                    ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
                }

                @Override
                public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    if (mStatusCallback == null) {
                        return;
                    }
                    // The service is matched by substring against the full UUID string, so a short
                    // id kept in mServiceUuid is enough; the first matching service wins because
                    // of the break.
                    for (BluetoothGattService gattService : gatt.getServices()) {
                        String serviceUuid = gattService.getUuid().toString();
                        if (serviceUuid.contains(mServiceUuid)) {
                            ByLog.e(TAG, "BleConnectCallback onServicesDiscovered found " + mServiceUuid + " service");
                            mGattService = gattService;
                            mBleDeviceStatus = ByService.FOUND_SERVICE;
                            break;
                        }
                    }
                    if (mGattService == null) {
                        mBleDeviceStatus = ByService.NOT_FOUND_SERVICE;
                    }
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }

                @Override
                public void onReady(BleRssiDevice device) {
                    super.onReady(device);
                    ByLog.e(TAG, "BleConnectCallback onReady");
                    //提升MTU
                    BleMtuCallback<BleRssiDevice> mtuCallback = new BleMtuCallback<BleRssiDevice>() {
                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status) {
                            super.onMtuChanged(device, mtu, status);
                            ByLog.e(TAG, "onReady BleMtuCallback mtu:" + mtu + ", status:" + status);
                        }
                    };
                    // Asks for MTU 244 once the link is ready. The result is only logged:
                    // openLocker still sends 19-byte payloads whatever MTU is agreed.
                    getBle().setMTU(mBleDevice.getBleAddress(), 244, mtuCallback);
                }
            };
        }
        getBle().connect(mBleDevice, mConnectCallback);
    }

    /**
     * 连接锁控设备
     */

    public void connectLockControlDevice(BleRssiDevice mBleDevice) {
        // Connects the given device with mConnectCb, which forwards every event to mUpConnectCb
        // when one is set. On service discovery it forwards first and then runs initGatt. On ready
        // it requests notifications first and then forwards, so by the time the caller sees
        // onReady the 9f03 subscription has already been asked for.
        if (mBleDevice == null) {
            return;
        }
        if (mConnectCb == null) {
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            mConnectCb = new BleConnectCallback<BleRssiDevice>() {
                @Override
                public void onConnectionChanged(BleRssiDevice device) {
                    if (mUpConnectCb != null)
                        mUpConnectCb.onConnectionChanged(device);
                }

                @Override
                public void onConnectException(BleRssiDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);

                    if (mUpConnectCb != null)
                        mUpConnectCb.onConnectException(device, errorCode);
                }

                @Override
                public void onConnectTimeOut(BleRssiDevice device) {
                    super.onConnectTimeOut(device);
                    ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
                    if (mUpConnectCb != null)
                        mUpConnectCb.onConnectTimeOut(device);
                }

                @Override
                public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    if (mUpConnectCb != null)
                        mUpConnectCb.onServicesDiscovered(device, gatt);

                    // Runs after the caller has been told about discovery, so writeGattChar may
                    // not yet reflect this connection inside the caller's onServicesDiscovered.
                    initGatt(device, gatt);

                }

                @Override
                public void onReady(BleRssiDevice device) {
                    super.onReady(device);
                    ByLog.e(TAG, "BleConnectCallback onReady");
                    //开启notify
                    enableNotifyCallback(device);
                    if (mUpConnectCb != null)
                        mUpConnectCb.onReady(device);

                }

                @Override
                public void onConnectCancel(BleRssiDevice device) {
                    super.onConnectCancel(device);
                    if (mUpConnectCb != null)
                        mUpConnectCb.onConnectCancel(device);
                }
            };
        }
        ByLog.d(TAG, "connectBleDevice connect");
        // The parameter shadows the field; this assignment is what lets openLocker, the notify
        // path and releaseBleResource reach the device.
        this.mBleDevice = mBleDevice;
        getBle().connect(mBleDevice, mConnectCb);
    }

    /**
     * Stores the filter key and MAC, then scans. The callback accepts only a device whose address
     * equals filterMac exactly. For the first match it stops the scan and calls connectDevice
     * under the library lock. The name is only checked for being non-empty.
     */
    @Override
    public void findBleDevice(String key, String filterMac) {
        mFilterKey = getFilterKey(key);
        ByLog.d(TAG, "findBleDevice mFilterKey:" + mFilterKey);
        mFilterMac = filterMac;
        if (mScanCallback == null) {
            mScanCallback = new BleScanCallback<BleRssiDevice>() {

                @Override
                public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                    //使用过滤条件进行过滤
                    String name = device.getBleName();
                    if (name == null || TextUtils.isEmpty(name)) {
                        return;
                    }

                    //判定设备的MAC地址，
                    String macAddress = device.getBleAddress();
                    if (macAddress == null || TextUtils.isEmpty(macAddress)) {
                        return;
                    }

                    // String.equals is case-sensitive, so filterMac must use the same letter case
                    // as the library's addresses; a null filterMac never matches.
                    if (!macAddress.equals(mFilterMac)) {
                        return;
                    }

                    synchronized (getBle().getLocker()) {
                        ByLog.d(TAG, "onLeScan macAddress:" + macAddress);
                        device.setRssi(rssi);
                        device.setScanRecord(cn.com.heaton.blelibrary.ble.model.ScanRecord.parseFromBytes(scanRecord));
                        setBleDevice(device);
                        getBle().stopScan();
                        connectDevice();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    ByLog.d(TAG, "onLeScan onStart");
                    if (mStatusCallback != null) {
                        mStatusCallback.onStatusChanged(ByService.START_SCAN);
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();
                    ByLog.d(TAG, "onLeScan onStop");
                    // NOT_FOUND_DEVICE is reported only while no device is recorded in mBleDevice;
                    // once a device is recorded, a later scan stop or failure is silent.
                    if (mStatusCallback != null && mBleDevice == null) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed");
                    if (mStatusCallback != null && mBleDevice == null) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                    }
                }
            };
        }
        getBle().startScan(mScanCallback);
    }

    /**
     * Looks up the lock service by substring, then picks characteristics whose UUID strings
     * contain 9f02 (write, cached) and 9f03 (notify, only checked). Problems are reported through
     * onCommandResponse under key 9f02: -2 for no service, which ends the method, -3 for no write
     * characteristic and -4 for no notify characteristic. Both -3 and -4 can be sent in one call.
     */
    private void initGatt(BleRssiDevice device, BluetoothGatt gatt) {
        for (BluetoothGattService gattService : gatt.getServices()) {
            String serviceUuid = gattService.getUuid().toString();
            if (serviceUuid.contains(mServiceUuid)) {
                ByLog.e(TAG, "initGatt onServicesDiscovered found " + mServiceUuid + " service");
                mGattService = gattService;
                mBleDeviceStatus = ByService.FOUND_SERVICE;
                break;
            }
        }

        if (mGattService == null) {
            mBleDeviceStatus = ByService.NOT_FOUND_SERVICE;
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("9f02", -2, "未发现9f01 service,请检查锁功能");
            }
            return;
        }
        List<BluetoothGattCharacteristic> characteristicList = mGattService.getCharacteristics();

        BluetoothGattCharacteristic notifyCharacter = null;
        for (BluetoothGattCharacteristic gattCharacteristic : characteristicList) {
            String charUuid = gattCharacteristic.getUuid().toString();
            ByLog.e(TAG, "initGatt onServicesDiscovered charUuid:" + charUuid);
            // If several characteristics contain 9f02 in their UUID string, the last one in the
            // list becomes writeGattChar.
            if (charUuid.contains("9f02")) {
                this.writeGattChar = gattCharacteristic;
                ByLog.e(TAG, "initGatt onServicesDiscovered found writeGattChar");
            } else if (charUuid.contains("9f03")) {
                notifyCharacter = gattCharacteristic;
                ByLog.e(TAG, "initGatt onServicesDiscovered found notifyGattChar");
            }
        }

        if (this.writeGattChar == null) {
            mBleDeviceStatus = ByService.NOT_FOUND_CHAR;
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("9f02", -3, "未发现9f02 char,请检查锁功能");
            }
        }

        if (notifyCharacter == null) {
            mBleDeviceStatus = ByService.NOT_FOUND_CHAR;
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("9f02", -4, "未发现9f03 char,请检查锁功能");
            }
        }
    }

    /**
     * Subscribes to notifications and turns each 9f03 reply into a response. The reply bytes are
     * read as US-ASCII. Any reply containing "data OK" gives code 0. Every other reply gives -5,
     * and only the message text tells ER01, ER02, ER03 and unknown replies apart.
     */
    private void enableNotifyCallback(BleRssiDevice device) {
        //开启notify
        ByLog.d(TAG, "set enableNotifyCallback");
        BleNotifyCallback<BleRssiDevice> notifyCallback = new BleNotifyCallback<BleRssiDevice>() {
            @Override
            public void onChanged(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                String uuid = characteristic.getUuid().toString();
                ByLog.d(TAG, "enableNotifyCallback onChanged uuidStr:" + uuid);
                // Notifications from other characteristics are logged and otherwise ignored.
                if (uuid.contains("9f03")) {
                    byte[] value = characteristic.getValue();
                    String hexByte = ByteUtils.toHexString(value);
                    ByLog.i(TAG, "9f03 received data hexByte:" + hexByte);

                    String ascii = ByteUtils.bytesToString(value, "US_ASCII");
                    ByLog.i(TAG, "9f03 received data ascii:" + ascii);
                    if (mStatusCallback != null) {
                        // Success is a substring test but the errors need exact equality. For
                        // example "data ER01" with a trailing newline matches none of the equals
                        // checks and ends in the unknown-error branch.
                        if (ascii.contains("data OK")) {
                            mStatusCallback.onCommandResponse("9f02", 0, "success");
                        } else if (ascii.equals("data ER02")) {
                            mStatusCallback.onCommandResponse("9f02", -5, "开锁秘钥时间戳错误，请重试");
                        } else if (ascii.equals("data ER01")) {
                            mStatusCallback.onCommandResponse("9f02", -5, "开锁秘钥不一致错误，请重试");
                        } else if (ascii.equals("data ER03")) {
                            mStatusCallback.onCommandResponse("9f02", -5, "开锁获取秘钥超时，请重试");
                        } else {
                            mStatusCallback.onCommandResponse("9f02", -5, "开锁未知错误，请重试");
                        }
                    }
                }
            }
        };
        getBle().enableNotify(device, true, notifyCallback);
    }

    /**
     * Keeps serviceUUID for the substring matching in the connect callbacks and initGatt, then
     * builds the library: no auto-connect, 3 connect retries, 10 s connect timeout, 12 s scan
     * period and at most 2 connections. The short ids become full UUIDs. Whether initialisation
     * succeeds or fails is only logged, so callers get no signal either way.
     */
    @Override
    public void initBleConfig(Context context, String serviceUUID) {
        mServiceUuid = serviceUUID;
        // 初始化蓝牙库配置，服务及读写通道使用锁控的UUID
        cn.com.heaton.blelibrary.ble.Ble.options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(10 * 1000L)
                .setScanPeriod(12 * 1000L)
                .setMaxConnectNum(2)
                .setUuidService(UUID.fromString(UuidUtils
                        .toFullUuid(serviceUUID)))
                .setUuidWriteCha(UUID.fromString(UuidUtils
                        .toFullUuid("9f02")))
                .setUuidNotifyCha(UUID.fromString(UuidUtils
                        .toFullUuid("9f03")))
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
                    // The factory makes the library create BleRssiDevice objects, which is what
                    // the generic callbacks in this class expect.
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new cn.com.heaton.blelibrary.ble.Ble.InitCallback() {
                    @Override
                    public void success() {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "初始化成功");
                    }

                    @Override
                    public void failed(int failedCode) {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "初始化失败：" + failedCode);
                    }
                });
    }

    /**
     * 发送开锁指令，按每包19字节分包发送
     */
    public void openLocker(String inputCode) {
        // inputCode is read as hex text, and a null value fails on this first line, before the try
        // block. Example: 45 bytes give 45 % 19 = 7, so 45 / 19 + 1 = 3 packets, carrying payloads
        // of 19, 19 and 7 bytes and sized 20, 20 and 8 bytes. With 38 bytes the remainder is 0, so
        // there are exactly 2 packets.
        ByLog.d(TAG, "openLocker lockerKey length:" + inputCode.length());

        // Creates the shared write callback before the first write; it is skipped while
        // writeGattChar is null.
        setWriteCallback();

        byte[] convertByteArray = ByteUtils.toByteArray(inputCode.trim());
        int dataArrayLen = convertByteArray.length;
        int packageCount = dataArrayLen % ONE_ITEM_DATA_LEN == 0 ? dataArrayLen / ONE_ITEM_DATA_LEN : dataArrayLen / ONE_ITEM_DATA_LEN + 1;
        ByLog.d(TAG, "openLocker split packageCount:" + packageCount);

        int realLen = 0;
        // Reusing the list means that starting a new send drops any packets still waiting from an
        // earlier call.
        if (mPackageArr == null) {
            mPackageArr = new ArrayList<>();
        } else {
            mPackageArr.clear();
        }

        try {
            for (int i = 0; i < packageCount; i++) {
                // The last packet carries only what remains, for example 45 - 2 * 19 = 7 bytes in
                // the third packet of the 45-byte case.
                if (i == packageCount - 1) {
                    realLen = dataArrayLen - i * ONE_ITEM_DATA_LEN;
                } else {
                    realLen = ONE_ITEM_DATA_LEN;
                }

                byte[] tempPackageBytes = new byte[realLen + 1];
                ByLog.v(TAG, "openLocker package realLen:" + realLen);

                //convert packageNum as bytes
                tempPackageBytes[0] = ByteUtils.intToBytes(i + 1)[0];
                for (int k = 1; k < tempPackageBytes.length; k++) {
                    // k - 1 skips the sequence byte at index 0, so packet i copies source bytes
                    // from i * 19 onward.
                    tempPackageBytes[k] = convertByteArray[i * ONE_ITEM_DATA_LEN + k - 1];
                }
                ByLog.i(TAG, "openLocker convert packageBytes length:" + tempPackageBytes.length);
                mPackageArr.add(tempPackageBytes);
            }

            // Marks packet 1 as in flight; the write callback advances the count from here.
            mCurrentPkg = 1;
            // With no packages, or with mGattService or writeGattChar still null, this line
            // throws. The catch below reports a send failure through mStatusCallback, so nothing
            // is written.
            getBle().writeByUuid(mBleDevice, mPackageArr.get(0), mGattService.getUuid(),
                    writeGattChar.getUuid(), mWriteCallback);

        } catch (Exception e) {
            e.printStackTrace();
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("9f02", -1, "开锁命令发送失败,请重试");
            }
        }
    }


    /**
     * Builds, once, the callback that chains the packets. Each write success on the write
     * characteristic either ends the chain, when mCurrentPkg equals the list size, or advances and
     * writes the next packet. With 3 packets: packet 1 is sent, a success sends 2, a success sends
     * 3, and a success finds 3 == 3 and stops. Whole-send success is only logged; the lock's
     * verdict arrives later on 9f03. A failed write reports -1 and sends nothing more.
     */
    private void setWriteCallback() {
        if (writeGattChar == null) {
            return;
        }
        if (mWriteCallback == null) {
            mWriteCallback = new BleWriteCallback() {
                @Override
                public void onWriteSuccess(Object device, BluetoothGattCharacteristic characteristic) {
                    // Successes on other characteristics are logged and do not advance the chain.
                    if (characteristic.getUuid().equals(writeGattChar.getUuid())) {
                        ByLog.v(TAG, "write data onWriteSuccess");
                        if (mCurrentPkg == mPackageArr.size()) {
                            //write whole data success
                            ByLog.i(TAG, "write whole data success");
                        } else {
                            mCurrentPkg++;
                            ByLog.v(TAG, "write data mCurrentPkg:" + mCurrentPkg);
                            getBle().writeByUuid(mBleDevice, mPackageArr.get(mCurrentPkg - 1), mGattService.getUuid(),
                                    writeGattChar.getUuid(), mWriteCallback);
                        }
                    } else {
                        ByLog.w(TAG, "onWriteSuccess invalid characteristic uuid:" + characteristic.getUuid().toString());
                    }
                }

                @Override
                public void onWriteFailed(Object device, int failedCode) {
                    ByLog.d(TAG, " onWriteFailed");
                    if (mStatusCallback != null) {
                        mStatusCallback.onCommandResponse("9f02", -1, "开锁命令发送失败,请重试");
                    }
                }
            };
        }

    }

    /**
     * 释放蓝牙资源
     */
    @Override
    public void releaseBleResource() {
        // Cancels and nulls the scan and connect callbacks, so later calls build new ones. It then
        // stops a running scan, disconnects and releases the library. All steps share one try
        // block: an exception skips the remaining steps and is only printed. The caller callbacks,
        // mGattService and writeGattChar are left as they are.
        try {
            if (mScanCallback != null) {
                getBle().cancelCallback(mScanCallback);
                mScanCallback = null;
            }

            if (mScanCb != null) {
                getBle().cancelCallback(mScanCb);
                mScanCb = null;
            }

            if (getBle().isScanning()) {
                getBle().stopScan();
            }

            if (mConnectCallback != null) {
                getBle().cancelCallback(mConnectCallback);
                mConnectCallback = null;
            }

            if (mConnectCb != null) {
                getBle().cancelCallback(mConnectCb);
                mConnectCb = null;
            }

            // getBle().disconnect is called only when mBleDeviceStatus is 2 or more.
            if (mBleDevice != null && mBleDeviceStatus >= 2) {
                getBle().disconnect(mBleDevice);
            }

            getBle().disconnectAll();

            getBle().released();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置锁控设备的扫描和连接回调
     */
    public void setLockControlCallBack(ByBleScanCallback<BleRssiDevice> scanCallback,
                                       BleConnectCallback<BleRssiDevice> connectCallback) {
        // Both callbacks are read when each event arrives, so they can be set before or after
        // scanning starts; passing null turns forwarding off.
        this.mUpScanCb = scanCallback;
        this.mUpConnectCb = connectCallback;
    }

    /**
     * 扫描解锁广播数据
     */

    public void startLockControlScan(String key) {
        // The key is computed on every call, and findBleDevice also overwrites it.
        mFilterKey = getFilterKey(key);
        ByLog.i("scanRecord", "open Locker mFilterKey: " + mFilterKey);

        // Scans for names containing mFilterKey and forwards every matching advertisement, repeats
        // included, to mUpScanCb. Unlike findBleDevice, this never stops the scan or connects; the
        // caller does that through connectLockControlDevice.
        if (mScanCb == null) {
            mScanCb = new BleScanCallback<BleRssiDevice>() {
                @Override
                public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                    //使用过滤条件进行过滤
                    String name = device.getBleName();

                    if (name == null || TextUtils.isEmpty(name)) {
                        return;
                    }

                    if (!name.contains(mFilterKey)) {
                        return;
                    }

                    synchronized (getBle().getLocker()) {
                        // The parsed record serves only as a validity check; the caller receives
                        // the raw scanRecord bytes, not sr.
                        cn.com.heaton.blelibrary.ble.model.ScanRecord sr = cn.com.heaton.blelibrary.ble.model.ScanRecord.parseFromBytes(scanRecord);
                        // Records for which ScanRecord.parseFromBytes yields null never reach the upper callback.
                        if (sr == null) return;
                        if (mUpScanCb != null)
                            mUpScanCb.onLeScan(device, rssi, scanRecord);
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (mUpScanCb != null)
                        mUpScanCb.onStart();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    if (mUpScanCb != null)
                        mUpScanCb.onStop();
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.e(TAG, "onScanFailed: " + errorCode);
                    if (mUpScanCb != null)
                        mUpScanCb.onScanFailed(errorCode);
                }
            };
        }
        getBle().startScan(mScanCb);
    }

}
