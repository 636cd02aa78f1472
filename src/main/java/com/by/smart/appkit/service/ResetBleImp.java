/*
 * Runs a reset flow over BLE for one device. initBleConfig sets up the shared library for the 8f01
 * service and the 8f07 characteristic. findBleDevice scans until an advertiser's address equals
 * the requested MAC, then stops the scan and calls connectDevice. After connecting, service
 * discovery picks the service whose UUID contains mServiceUuid, and onReady requests a larger MTU;
 * only the MTU callback enables notifications, and that step reports SERVICE_READY.
 * writeResetCmdToDevice sends the command, and the result comes back through the notification
 * handler. A separate mesh scan forwards filtered advertisements to a callback the caller
 * supplies, and releaseBleResource tears all of this down.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.by.smart.appkit.Interface.ByBleScanCallback;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.utils.ByLog;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

import java.util.List;
import java.util.UUID;

public class ResetBleImp extends BaseBleServiceDelegate {

    private static final String TAG = "ResetBleImp";

    /**
     * Scan callback for startResetMeshScan, built once and then reused. releaseBleResource cancels
     * and clears it, so the next call builds a new one.
     */
    private BleScanCallback<BleRssiDevice> mMeshScanCb;

    /**
     * Receives filtered mesh-scan events and is set through setResetMeshCallBack. While it is
     * null, matching advertisements are dropped.
     */
    private ByBleScanCallback<BleRssiDevice> mUpScanCb;

    /**
     * Enables notifications on mBleDevice. It is reached only from onMtuChanged, so it always runs
     * after the device reported ready and the MTU request returned.
     */
    private void setNotifyCallback() {
        getBle().enableNotify(
                mBleDevice, true,
                new BleNotifyCallback<BleRssiDevice>() {
                    @Override
                    public void onChanged(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                        String uuid = characteristic.getUuid().toString();
                        ByLog.d(TAG, "setNotifyCallback onChanged characteristic uuid:" + uuid);
                        // Notifications from other characteristics are only logged. The prefix
                        // test works because a 16-bit UUID expands to the form
                        // 0000xxxx-0000-1000-8000-00805f9b34fb under the standard Bluetooth base
                        // UUID.
                        if (mStatusCallback != null && uuid.startsWith("00008f07")) {
                            ByLog.i(TAG, "onChanged characteristic receiveBytes:" + ByteUtils.bytesToHex(characteristic.getValue()));
                            // second byte of the reply is the reset result, 1 means success
                            byte status = characteristic.getValue()[1];
                            // Example: reply bytes 00 01 report status 1 with an empty message.
                            // Reply bytes 00 02 pass status 2 on together with the error text.
                            if (status == 0x01) {
                                mStatusCallback.onCommandResponse("8f07", status, "");
                            } else {
                                mStatusCallback.onCommandResponse("8f07", status, "设备端重置失败");
                            }
                        }
                    }

                    @Override
                    public void onNotifySuccess(BleRssiDevice device) {
                        super.onNotifySuccess(device);
                        ByLog.d(TAG, "enableNotifyByUuid onNotifySuccess");
                        // status reported once notifications are enabled
                        mBleDeviceStatus = ByService.SERVICE_READY;
                        // Callers that write the reset command should wait for this event, because
                        // the device's reply arrives only through this notification.
                        if (mStatusCallback != null) {
                            mStatusCallback.onStatusChanged(mBleDeviceStatus);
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
                }
        );
    }

    /**
     * Connects to the mBleDevice stored by findBleDevice's scan and returns silently if none is
     * stored. The connect callback is created once and reused for retries and later calls. It
     * reads mStatusCallback and mBleDevice at event time, so later changes to those fields are
     * seen.
     */
    @Override
    public void connectDevice() {
        if (mBleDevice == null) {
            ByLog.w(TAG, "connectDevice is null ,return");
            return;
        }
        if (mConnectCallback == null) {
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            mConnectCallback =
                    new BleConnectCallback<BleRssiDevice>() {
                        @Override
                        public void onConnectionChanged(BleRssiDevice device) {
                            // Mirrors the library's connection state into mBleDeviceStatus, so
                            // releaseBleResource's disconnect check sees the latest state.
                            mBleDeviceStatus = device.getConnectionState();
                            if (mStatusCallback != null)
                                mStatusCallback.onStatusChanged(mBleDeviceStatus);
                            ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" +
                                    device.getConnectionState());
                        }

                        @Override
                        public void onConnectCancel(BleRssiDevice device) {
                            super.onConnectCancel(device);
                        }

                        @Override
                        public void onConnectException(BleRssiDevice device, int errorCode) {
                            super.onConnectException(device, errorCode);
                            ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);
                            // error 2030 is ignored while the device is still connected
                            if (errorCode == 2030 &&
                                    mBleDevice != null &&
                                    mBleDevice.isConnected()) {
                                return;
                            }
                            if (mStatusCallback != null) {
                                // Each retry uses up one of mTryConnectTimes. Example: with 2
                                // left, the first failure reconnects and leaves 1, the second
                                // reconnects and leaves 0, and the third reports CONNECT_FAILED.
                                // Without a status callback, no retry or failure report happens.
                                if (mTryConnectTimes > 0) {
                                    getBle().connect(mBleDevice, mConnectCallback);
                                    --mTryConnectTimes;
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
                            // Matching is by substring, so "8f01" is found inside the expanded
                            // 00008f01-0000-... string. The first matching service wins.
                            List<BluetoothGattService> services = gatt.getServices();
                            for (BluetoothGattService service : services) {
                                if (!service.getUuid().toString().contains(mServiceUuid)) {
                                    continue;
                                }
                                ByLog.e(TAG, "BleConnectCallback onServicesDiscovered found " + mServiceUuid + " service");
                                mGattService = service;
                                mBleDeviceStatus = ByService.FOUND_SERVICE;
                                break;
                            }
                            // 4: service found, 5: service missing
                            if (mGattService == null) {
                                mBleDeviceStatus = ByService.NOT_FOUND_SERVICE;
                            }
                            mStatusCallback.onStatusChanged(mBleDeviceStatus);
                        }

                        @Override
                        public void onReady(BleRssiDevice device) {
                            super.onReady(device);
                            ByLog.e(TAG, "BleConnectCallback onReady");
                            // Asks for an MTU of 0xf7 (247). The MTU callback enables
                            // notifications whatever status value it receives.
                            getBle().setMTU(mBleDevice.getBleAddress(), 0xf7, new BleMtuCallback<BleRssiDevice>() {
                                @Override
                                public void onMtuChanged(BleDevice device, int mtu, int status) {
                                    super.onMtuChanged(device, mtu, status);
                                    ByLog.e(TAG, "BleMtuCallback mtu:" + mtu + ", status:" + status);
                                    setNotifyCallback();
                                }
                            });
                        }
                    };
        }
        ByLog.d(TAG, "connectBleDevice ble connect");
        getBle().connect(mBleDevice, mConnectCallback);
    }

    /**
     * Starts a scan that connects to the first advertiser whose address exactly equals bleMac,
     * skipping results with a null or empty name or address. The scan callback is built only once,
     * so later calls just update mFilterMac, which that callback reads on every result.
     */
    @Override
    public void findBleDevice(String filterKey, String bleMac) {
        mFilterKey = getFilterKey(filterKey);
        ByLog.d(TAG, "findBleDevice mFilterKey:" + mFilterKey);
        mFilterMac = bleMac;
        if (mScanCallback == null) {
            mScanCallback = new BleScanCallback<BleRssiDevice>() {
                @Override
                public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                    String deviceName = device.getBleName();
                    if (deviceName == null || TextUtils.isEmpty(deviceName)) {
                        return;
                    }
                    String macAddress = device.getBleAddress();
                    if (macAddress == null || TextUtils.isEmpty(macAddress)) {
                        return;
                    }
                    // The comparison is case-sensitive, so bleMac must use the same letter case as
                    // the address the library reports.
                    if (!macAddress.equals(mFilterMac)) {
                        return;
                    }
                    // Holding the library's lock keeps storing the device, stopping the scan and
                    // starting the connection together, relative to other code that uses the same
                    // lock.
                    synchronized (getBle().getLocker()) {
                        ByLog.d(TAG, "onLeScan macAddress:" + macAddress);
                        device.setRssi(rssi);
                        device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                        setBleDevice(device);
                        getBle().stopScan();
                        connectDevice();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    ByLog.d(TAG, "onLeScan onStart");
                    if (mStatusCallback != null)
                        mStatusCallback.onStatusChanged(ByService.START_SCAN);
                }

                @Override
                public void onStop() {
                    super.onStop();
                    ByLog.d(TAG, "onLeScan onStop");
                    // NOT_FOUND_DEVICE is reported only when no device was stored, so a scan that
                    // ended because a match stopped it stays silent.
                    if (mStatusCallback != null && mBleDevice == null)
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed");
                    if (mStatusCallback != null && mBleDevice == null)
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                }
            };
        }
        getBle().startScan(mScanCallback);
    }

    @Override
    public void initBleConfig(Context context, String filterKey) {
        // This short form is what onServicesDiscovered searches for inside full service UUID
        // strings. It must be set before any connection reaches discovery.
        mServiceUuid = "8f01";
        // global BLE library setup for the 8f01 service and its 8f07 characteristic
        Ble.options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(12000L)
                .setScanPeriod(12000L)
                .setMaxConnectNum(2)
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128("8f01")))
                .setUuidWriteCha(UUID.fromString(UuidUtils.uuid16To128("8f07")))
                .setUuidReadCha(UUID.fromString(UuidUtils.uuid16To128("8f07")))
                .setUuidNotifyCha(UUID.fromString(UuidUtils.uuid16To128("8f07")))
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
                    // Makes the library create BleRssiDevice instances, which are the type every
                    // callback in this class is declared for.
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new Ble.InitCallback() {
                    // The initialization result is only logged, and no status callback is told of
                    // a failure.
                    @Override
                    public void failed(int failedCode) {
                        BleLog.e("AndroidBLE", "初始化失败：" + failedCode);
                    }

                    @Override
                    public void success() {
                        BleLog.e("AndroidBLE", "初始化成功");
                    }
                });
    }

    /**
     * Cancels callbacks before stopping the scan and disconnecting, so no scan or connect events
     * reach this object during teardown. Nulling the fields makes the next findBleDevice,
     * connectDevice or startResetMeshScan build fresh callbacks. Any exception is caught and
     * printed, so this method never throws to its caller.
     */
    @Override
    public void releaseBleResource() {
        ByLog.e(TAG, "releaseBleResource");
        try {
            if (mScanCallback != null) {
                getBle().cancelCallback(mScanCallback);
                mScanCallback = null;
            }

            if (mMeshScanCb != null) {
                getBle().cancelCallback(mMeshScanCb);
                mMeshScanCb = null;
            }

            if (getBle().isScanning()) {
                getBle().stopScan();
            }
            if (mConnectCallback != null) {
                getBle().cancelCallback(mConnectCallback);
                mConnectCallback = null;
            }
            // The single-device disconnect depends on the last status stored in mBleDeviceStatus.
            // disconnectAll below runs either way.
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
     * Can be called before or after startResetMeshScan, because the scan callback reads mUpScanCb
     * on each event.
     */
    public void setResetMeshCallBack(ByBleScanCallback<BleRssiDevice> upScanCb) {
        this.mUpScanCb = upScanCb;
    }

    /**
     * Scans for advertisers whose name contains "MH" and whose manufacturer data, as hex, starts
     * with "018f" and decodes to more than 6 bytes. Each match is forwarded with its raw scan
     * record. Start, stop and failure events are passed through unfiltered.
     */
    public void startResetMeshScan() {
        if (mMeshScanCb == null) {
            mMeshScanCb = new BleScanCallback<BleRssiDevice>() {
                @Override
                public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                    String deviceName = device.getBleName();
                    if (deviceName == null || !deviceName.contains("MH")) {
                        return;
                    }
                    synchronized (getBle().getLocker()) {
                        ScanRecord nd = ScanRecord.parseFromBytes(scanRecord);
                        if (nd == null) {
                            return;
                        }
                        String advertisement = nd.getManufacturerSpecificDataHex();
                        // Example: "018f0102030405" decodes to 7 bytes and matches. "018f010203"
                        // is only 5 bytes and is dropped, as is any data that does not begin with
                        // "018f".
                        boolean onMeshEvent = advertisement != null && ByteUtils.hexToBytes(advertisement).length > 6 && advertisement.startsWith("018f");
                        if (onMeshEvent && mUpScanCb != null) {
                            mUpScanCb.onLeScan(device, rssi, scanRecord);
                        }

                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (mUpScanCb != null) {
                        mUpScanCb.onStart();
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();
                    if (mUpScanCb != null) {
                        mUpScanCb.onStop();
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.e(TAG, "onScanFailed: " + errorCode);
                    if (mUpScanCb != null) {
                        mUpScanCb.onScanFailed(errorCode);
                    }
                }
            };
        }
        ByLog.e(TAG, "startResetMeshScan");
        getBle().startScan(mMeshScanCb);
    }

    /**
     * Requires a completed service discovery, because it reads mGattService directly. It takes the
     * first characteristic whose UUID starts with 00008f07 and writes the fixed payload to it. A
     * missing characteristic is reported as response code -1.
     */
    public void writeResetCmdToDevice() {
        ByLog.d(TAG, "writeResetCmdToDevice");
        BluetoothGattCharacteristic charReset = null;
        List<BluetoothGattCharacteristic> characteristics = mGattService.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            String character = characteristic.getUuid().toString();
            if (character.startsWith("00008f07")) {
                charReset = characteristic;
                break;
            }
        }
        if (charReset == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("8f07", -1, "write未发现8F07信息！");
            }
            ByLog.d(TAG, "writeResetCmdToDevice charReset null");
            return;
        }
        // reset command payload
        byte[] payload = {0x04, 0x62, 0x79, 0x6D, 0x69, 0x6F, 0x74};
        ByLog.i(TAG, "writeResetCmdToDevice start to write cmd!!!!");
        BluetoothGattService getServiceReset = mGattService;
        BleWriteCallback<BleRssiDevice> writeCb = new BleWriteCallback<BleRssiDevice>() {
            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "writeResetCmdToDevice onWriteSuccess");
            }
        };
        // res is only logged. Whether the device accepted the reset is learned later from the 8f07
        // notification, not from this call or its write callback.
        boolean res = getBle().writeByUuid(mBleDevice,
                payload,
                getServiceReset.getUuid(),
                charReset.getUuid(),
                writeCb);
        ByLog.d(TAG, "writeResetCmdToDevice res:" + res);
    }
}
