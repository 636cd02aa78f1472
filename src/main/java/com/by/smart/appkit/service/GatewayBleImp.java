/*
 * Scans for one BLE gateway by MAC address, connects to it, and streams a device-info string to it
 * in numbered frames over the 0001 characteristic of the matched service. Scanning, connecting,
 * MTU negotiation and notification setup chain through library callbacks. A scan hit stops the
 * scan and connects, and service discovery picks mGattService. The ready event then requests a
 * 247-byte MTU, and the MTU reply turns on notifications, whose success sets SERVICE_READY.
 * sendDeviceInfo splits the text into frames held in mPackageArr and writes only the first; each
 * later frame is written when a notification acknowledges the previous one, with mCurrentPackage
 * as the shared cursor.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.blankj.utilcode.util.ConvertUtils;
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
import java.util.Random;
import java.util.UUID;

/**
 * 网关蓝牙通信实现
 * 用于连接网关并向网关传输子设备信息
 */
public class GatewayBleImp extends BaseBleServiceDelegate {
    private static final String TAG = "GatewayBleImp";
    /**
     * Payload bytes per frame; each frame adds a 5-byte header, so a full frame is 67 bytes.
     */
    private static final int ONE_PACKAGE_LEN = 62;
    private List<byte[]> mPackageArr;//拆分的数据包集合
    private int mCurrentPackage = 0;//当前处理哪一个包数据
    /**
     * Checked only when an acknowledgement arrives: while true, the next frame is not written, so
     * the transfer stops after the frame already sent.
     */
    private boolean mIsCancelDownload = false;

    /**
     * 处理0001特征的通知数据
     * 第一个字节为指令类型，第二个字节为错误码
     */
    private void onFFF1Changed(BluetoothGattCharacteristic characteristic) {
        // Byte 0 selects the reply kind and byte 1 carries its error code, so notifications of
        // kind 2 or 3 must be at least two bytes long. The only caller invokes this with
        // mStatusCallback already checked non-null, so it is used here without a check.
        byte resValue = characteristic.getValue()[0];
        ByLog.d(TAG, "onFFF1Changed resValue:" + resValue);
        if (resValue == 2) {//更换子设备传输数据状态
            byte error = characteristic.getValue()[1];
            if (error == 0) {
                //准备进入下一包
                mCurrentPackage++;
                // The cursor was advanced before this test, so with 3 frames an ack of frame 2
                // moves it to 3, the test fails, and no write or callback follows for that ack.
                if (mCurrentPackage < mPackageArr.size()) {
                    if (!mIsCancelDownload) {
                        ByLog.i(TAG, "onFFF1Changed to send mCurrentPackage:" + mCurrentPackage);
                        sendDataByArray(mPackageArr.get(mCurrentPackage));
                    }
                }
            } else {
                // A nonzero error stops the chain: the cursor has moved on but no frame is resent,
                // and the error byte is passed up as the response value.
                mStatusCallback.onCommandResponse("fff1_02", error, "更换子设备数据传输失败！");
            }
        } else if (resValue == 3) {//更换子设备成功
            byte error = characteristic.getValue()[1];
            if (error == 0) {
                mStatusCallback.onCommandResponse("fff1_03", error, "更换子设备成功！");
            } else {
                mStatusCallback.onCommandResponse("fff1_03", error, "更换子设备失败！");
            }
        } else {//设备返回未知错误
            // Any kind other than 2 or 3 is reported with the raw kind byte itself as the value.
            mStatusCallback.onCommandResponse("fff1_10", resValue, "设备返回未知错误！");
        }
    }

    /**
     * Writes one frame to the first characteristic of mGattService whose UUID string begins with
     * 00000001, and returns whether the library accepted the write request. Acceptance is not
     * delivery: onWriteSuccess only logs, and progress depends on the notification handled in
     * onFFF1Changed. If mGattService is still null the lookup throws, and the catch reports the
     * same -1 error as a failed write.
     */
    private boolean sendDataByArray(byte[] source) {
        boolean success = false;
        try {
            BluetoothGattCharacteristic charCodeDownload = null;
            for (BluetoothGattCharacteristic ch : mGattService.getCharacteristics()) {
                // Matching by prefix finds the 128-bit form of the 16-bit UUID 0001 set in
                // initBleConfig, which under the Bluetooth base UUID starts with 00000001.
                if (ch.getUuid().toString().startsWith("00000001")) {
                    charCodeDownload = ch;
                    break;
                }
            }
            // With no matching characteristic nothing is written and false is returned.
            if (charCodeDownload == null) {
                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("fff1", 0, "遥控器未发现0001信息！");
                }
                ByLog.d(TAG, "writeCodeLibraryToRemoteDevice charCodeDownload null");
                return success;
            }
            success = getBle().writeByUuid(mBleDevice, source, mGattService.getUuid(), charCodeDownload.getUuid(), new BleWriteCallback<BleRssiDevice>() {
                @Override
                public void onWriteFailed(BleRssiDevice bleRssiDevice, int failedCode) {
                    super.onWriteFailed(bleRssiDevice, failedCode);
                    ByLog.w(TAG, "sendDataByArray onWriteFailed");
                    if (mStatusCallback != null) {
                        mStatusCallback.onCommandResponse("fff1", -1, "手机端往网关端传输设备信息出错！");
                    }
                }

                @Override
                public void onWriteSuccess(BleRssiDevice bleRssiDevice, BluetoothGattCharacteristic characteristic) {
                    ByLog.i(TAG, "sendDataByArray onWriteSuccess mCurrentPackage:" + mCurrentPackage);
                }
            });
            ByLog.e(TAG, "sendDataByArray writeByUuid res:" + success);
            // A rejected request is reported here; an accepted one that later fails is reported by
            // onWriteFailed, both with value -1.
            if (!success && mStatusCallback != null) {
                mStatusCallback.onCommandResponse("fff1", -1, "手机端往网关端传输设备信息出错！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("fff1", -1, "手机端往网关端传输设备信息出错！");
            }
        }
        return success;
    }

    /**
     * 发现0001特征后，注册通知回调
     */
    private void setNotifyCallback() {
        // No characteristic is named in this call; changes are handled only for UUIDs starting
        // with 00000001 and only while mStatusCallback is set, otherwise they are dropped.
        getBle().enableNotify(mBleDevice, true, new BleNotifyCallback<BleRssiDevice>() {
            @Override
            public void onChanged(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                String uuid = characteristic.getUuid().toString();
                ByLog.d(TAG, "setNotifyCallback onChanged characteristic uuid:" + uuid);
                if (mStatusCallback != null) {
                    if (uuid.startsWith("00000001")) {
                        onFFF1Changed(characteristic);
                    }
                }
            }

            @Override
            public void onNotifyCanceled(BleRssiDevice bleRssiDevice) {
                super.onNotifyCanceled(bleRssiDevice);
                ByLog.d(TAG, "enableNotifyByUuid onNotifyCanceled");
            }

            @Override
            public void onNotifyFailed(BleRssiDevice bleRssiDevice, int failedCode) {
                super.onNotifyFailed(bleRssiDevice, failedCode);
                ByLog.d(TAG, "enableNotifyByUuid onNotifyFailed");
            }

            @Override
            public void onNotifySuccess(BleRssiDevice bleRssiDevice) {
                super.onNotifySuccess(bleRssiDevice);
                ByLog.d(TAG, "enableNotifyByUuid onNotifySuccess");
                // Only this success marks the service ready, so writes should wait for
                // SERVICE_READY; the MTU requested before it leaves room for a 67-byte frame,
                // larger than the default 20-byte ATT payload.
                mBleDeviceStatus = ByService.SERVICE_READY;
                if (mStatusCallback != null) {
                    mStatusCallback.onStatusChanged(ByService.SERVICE_READY);
                }
            }
        });
    }


    /**
     * 将数据拆分为包集合数据
     **/
    private void splitFileToPackageData(final String codeStr) {
        // For 130 input bytes: 130 % 62 = 6, so the count is 130 / 62 + 1 = 3, with payload
        // lengths 62, 62 and 6 and frame sizes 67, 67 and 11. An empty string gives a count of 0
        // and an empty list, so sendDeviceInfo writes nothing.
        byte[] wholeByte = ConvertUtils.string2Bytes(codeStr);
        int package_count;
        if (wholeByte.length % ONE_PACKAGE_LEN == 0) {
            package_count = wholeByte.length / ONE_PACKAGE_LEN;
        } else {
            package_count = wholeByte.length / ONE_PACKAGE_LEN + 1;
        }
        ByLog.d(TAG, "splitFileToPackageData split packageCount:" + package_count);
        //将数据拆分成N包，每包62字节，最后一包为剩余的字节
        if (mPackageArr == null) {
            mPackageArr = new ArrayList<>();
        } else {
            mPackageArr.clear();
        }
        try {
            // The fixed seed makes the random-code bytes follow the same sequence on every split.
            Random tRandom = new Random(100);
            for (int i = 0; i < package_count; i++) {
                int lengthReal;
                // Only the last frame can be short: for 130 bytes, i = 2 gives 130 - 2 * 62 = 6.
                if (i == package_count - 1) {
                    lengthReal = wholeByte.length - i * ONE_PACKAGE_LEN;
                } else {
                    lengthReal = ONE_PACKAGE_LEN;
                }
                //数据帧：01 总包数 包序号 随机码 包长度 包数据
                byte[] packageData = new byte[lengthReal + 5];//单包总长度包括头
                ByLog.d(TAG, "splitFileToPackageData package realLen:" + lengthReal);
                packageData[0] = 0x01;
                // Each header field is a single byte taken from index 0 of
                // ByteUtils.intToBytes.
                packageData[1] = ByteUtils.intToBytes(package_count)[0];
                packageData[2] = ByteUtils.intToBytes(i)[0];
                packageData[3] = ByteUtils.intToBytes(tRandom.nextInt())[0];
                packageData[4] = ByteUtils.intToBytes(lengthReal)[0];//单包内容长度
                //将对应包的字节逐个转移
                for (int pos = 5; pos < packageData.length; pos++) {
                    // pos - 5 maps a frame position back to a payload offset, so frame i = 1
                    // copies source bytes 62 through 123 into positions 5 through 66.
                    packageData[pos] = wholeByte[i * ONE_PACKAGE_LEN + pos - 5];
                }
                ByLog.i(TAG, "splitFileToPackageData convert packageBytes:" + ConvertUtils.bytes2HexString(packageData));
                mPackageArr.add(packageData);
            }
            ByLog.i(TAG, "splitFileToPackageData convert packageArr.size():" + mPackageArr.size());
        } catch (Exception e) {
            // Any exception while splitting is reported as value -5; frames added before it stay
            // in the list.
            e.printStackTrace();
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("fff1", -5, "手机端解析数据出问题！");
            }
        }
    }

    /**
     * Builds one connect callback on the first call and reuses it for every later attempt and
     * retry; nothing happens while mBleDevice is null.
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
                public void onConnectCancel(BleRssiDevice device) {
                    super.onConnectCancel(device);
                }

                @Override
                public void onConnectException(BleRssiDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode + "");
                    // Code 2030 is ignored while the device still reports itself connected, so
                    // neither a retry nor a failure follows.
                    if (errorCode == 2030 && mBleDevice != null && mBleDevice.isConnected()) {
                        return;
                    }
                    if (mStatusCallback != null) {
                        // With no status callback an exception neither retries nor reports; code
                        // 2006 reports NOT_SUPPORTED without retrying.
                        if (errorCode == 2006) {
                            mStatusCallback.onStatusChanged(ByService.NOT_SUPPORTED);
                        } else {
                            // Each retry reconnects with this same callback and spends one of
                            // mTryConnectTimes; with 2 left, two further exceptions reconnect and
                            // the third reports CONNECT_FAILED.
                            if (mTryConnectTimes > 0) {
                                getBle().connect(mBleDevice, mConnectCallback);
                                mTryConnectTimes--;
                            } else {
                                mBleDeviceStatus = ByService.CONNECT_FAILED;
                                mStatusCallback.onStatusChanged(ByService.CONNECT_FAILED);
                                mTryConnectTimes = 0;
                            }
                        }
                    }
                }

                @Override
                public void onConnectTimeOut(BleRssiDevice device) {
                    super.onConnectTimeOut(device);
                    ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
                }

                @Override
                public void onConnectionChanged(BleRssiDevice device) {
                    // The library's connection state is stored and forwarded unchanged as the
                    // status.
                    mBleDeviceStatus = device.getConnectionState();
                    if (mStatusCallback != null) {
                        mStatusCallback.onStatusChanged(mBleDeviceStatus);
                    }
                    ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" + device.getConnectionState() + "");
                }

                @Override
                public void onReady(BleRssiDevice device) {
                    super.onReady(device);
                    ByLog.e(TAG, "BleConnectCallback onReady");
                    // Notifications are enabled only inside the MTU reply, whatever MTU and status
                    // it carries, so the ready state depends on that reply arriving.
                    getBle().setMTU(mBleDevice.getBleAddress(), 247, new BleMtuCallback<BleRssiDevice>() {
                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status) {
                            super.onMtuChanged(device, mtu, status);
                            ByLog.e(TAG, "BleMtuCallback mtu:" + mtu + ", status:" + status);
                            //MTU回调后注册通知
                            setNotifyCallback();
                        }
                    });
                }

                @Override
                public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    if (mStatusCallback == null) {
                        return;
                    }
                    // Takes the first service whose UUID string contains mServiceUuid as a
                    // substring and keeps it for sendDataByArray.
                    for (BluetoothGattService gattService : gatt.getServices()) {
                        UUID uuid = gattService.getUuid();
                        ByLog.e(TAG, "BleConnectCallback onServicesDiscovered have: " + uuid.toString());
                        if (uuid.toString().contains(mServiceUuid)) {
                            ByLog.e(TAG, "BleConnectCallback onServicesDiscovered found " + mServiceUuid + " service");
                            mGattService = gattService;
                            mBleDeviceStatus = ByService.FOUND_SERVICE;
                            break;
                        }
                    }
                    // Only a null mGattService yields NOT_FOUND_SERVICE; the resulting status is
                    // reported either way.
                    if (mGattService == null) {
                        mBleDeviceStatus = ByService.NOT_FOUND_SERVICE;
                    }
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }
            };
        }
        getBle().connect(mBleDevice, mConnectCallback);
    }

    /**
     * Starts a scan with one reused callback; a result is accepted only when its address equals
     * mFilterMac, after which the scan stops and connectDevice runs.
     */
    @Override
    public void findBleDevice(String name, String targetMac) {
        if (mScanCallback == null) {
            mScanCallback = new BleScanCallback<BleRssiDevice>() {
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed");
                    if (mStatusCallback != null) {
                        // Scan failure counts as not found only if no device was set earlier, so
                        // failing or stopping after a match reports nothing.
                        if (mBleDevice == null) {
                            mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                        }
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
                    if (mStatusCallback != null) {
                        ByLog.d(TAG, "onLeScan onStop mStatusCallback is not null");
                        if (mBleDevice == null) {
                            mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                        }
                    } else {
                        ByLog.d(TAG, "onLeScan onStop mStatusCallback is null");
                    }
                }

                @Override
                public void onLeScan(final BleRssiDevice device, int rssi, byte[] scanRecord) {
                    final String addr = device.getBleAddress();
                    if (addr == null || TextUtils.isEmpty(addr)) {
                        return;
                    }
                    // An exact, case-sensitive match against mFilterMac; every other advertiser is
                    // skipped and scanning continues.
                    if (!addr.equals(mFilterMac)) {
                        return;
                    }
                    // Setting up the device and connecting run as one block under the lock
                    // returned by getBle().getLocker().
                    synchronized (getBle().getLocker()) {
                        device.setRssi(rssi);
                        device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                        setBleDevice(device);
                        getBle().stopScan();
                        connectDevice();
                    }
                }
            };
        }
        getBle().startScan(mScanCallback);
    }

    /**
     * Configures the library with no auto connect, 3 connect retries, a 300000 ms connect timeout,
     * 12000 ms scans, at most 2 connections, and service fe95 with characteristic 0001 for both
     * write and notify, widened from 16-bit to 128-bit UUIDs. The factory makes the library create
     * BleRssiDevice objects, which the typed callbacks here expect. Init success or failure is
     * only logged, so callers get no signal.
     */
    @Override
    public void initBleConfig(Context context, String bleGroup) {
        ByLog.d(TAG, "initBleConfig");
        Ble
                .options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(300000L)
                .setScanPeriod(6000*2L)
                .setMaxConnectNum(2)
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128("fe95")))
                .setUuidWriteCha(UUID.fromString(UuidUtils.uuid16To128("0001")))
                .setUuidNotifyCha(UUID.fromString(UuidUtils.uuid16To128("0001")))
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {//创建自定义设备对象
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new Ble.InitCallback() {
                    @Override
                    public void failed(int failedcode) {
                        BleLog.e("AndroidBLE", "初始化失败：" + failedcode);
                    }

                    @Override
                    public void success() {
                        BleLog.e("AndroidBLE", "初始化成功");
                    }
                });
    }

    /**
     * Detaches the scan and connect callbacks and nulls them so the next findBleDevice or
     * connectDevice builds new ones, stops any running scan, disconnects, then releases the
     * library. Any exception is only printed, and the steps after the failing one are skipped.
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
            // The device is passed to getBle().disconnect only when the status is 2 or higher.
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
     * 通过蓝牙向网关传输设备信息
     *
     * @param deviceInfo 数据信息
     */
    public void sendDeviceInfo(String deviceInfo) {
        // The cursor is reset before frame 0 is written, so acknowledgements in onFFF1Changed walk
        // on from frame 1; the result of this first write is ignored here, and failures arrive
        // through mStatusCallback.
        ByLog.d(TAG, "sendDeviceInfo deviceInfo:" + deviceInfo);
        splitFileToPackageData(deviceInfo);
        if (mPackageArr != null && mPackageArr.size() > 0) {
            mCurrentPackage = 0;
            sendDataByArray(mPackageArr.get(0));
        }
    }
}
