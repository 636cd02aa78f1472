/*
 * Drives a Bluetooth LE link through the Ble library along two routes. In the direct route,
 * findBleDevice scans until an advertisement from mFilterMac arrives, stops the scan and calls
 * connectDevice. Service discovery then stores the matching GATT service, onReady raises the MTU,
 * the MTU callback writes a fixed payload to the ef02 characteristic, and a successful write
 * enables notification, which ends in SERVICE_READY. Each stage reports through mStatusCallback
 * and shares mBleDevice, mGattService, mBleDeviceStatus and mTryConnectTimes with the base
 * delegate. In the mesh route, startMeshScan filters advertisements by name and manufacturer data,
 * and connectBleDevice connects a chosen device; both forward events to the callbacks given to
 * setMeshCallBack.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.BleFactory;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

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

import java.util.List;
import java.util.UUID;

public class OriginalCreateBleImp extends BaseBleServiceDelegate {
    private static final String TAG = "OriginalCreateBleImp";
    /**
     * The mesh scan and connect callbacks are created lazily once and then reused.
     * releaseBleResource cancels and clears them, so the next call builds new ones.
     */
    private BleScanCallback<BleRssiDevice> mMeshScanCb;
    private BleConnectCallback<BleRssiDevice> mMeshConnectCb;
    /**
     * Upper-layer listeners set by setMeshCallBack. The mesh callbacks forward to them only when
     * they are non-null, so events that arrive before setMeshCallBack are dropped.
     */
    private ByBleScanCallback<BleRssiDevice> mUpScanCb;
    private BleConnectCallback<BleRssiDevice> mUpConnectCb;

    // 蓝牙初始化配置
    @Override
    public void initBleConfig(Context context, String serviceUuid) {
        // The service short UUID is fixed to "8f01" here. onServicesDiscovered later picks the
        // GATT service whose UUID string contains this value.
        mServiceUuid = "8f01";
        // Configures the library with no auto-connect and delivery of repeated advertisements. It
        // sets a 12000 ms scan window, a 300000 ms connect timeout, up to two simultaneous links
        // and three library-level connect retries, and makes library exceptions be thrown. The
        // default service, write, read and notify characteristics are built from 16-bit short
        // forms.
        Ble.options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(300000L)
                .setScanPeriod(12000L)
                .setMaxConnectNum(2)
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128(mServiceUuid)))
                .setUuidWriteCha(UUID.fromString(UuidUtils.uuid16To128("8f05")))
                .setUuidReadCha(UUID.fromString(UuidUtils.uuid16To128("8f03")))
                .setUuidNotifyCha(UUID.fromString(UuidUtils.uuid16To128("8f06")))
                .setFactory(new BleFactory() {
                    // The factory makes each device the library creates a BleRssiDevice, which the
                    // typed scan and connect callbacks below depend on.
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new Ble.InitCallback() {
                    // The init result is only logged here.
                    @Override
                    public void success() {
                        BleLog.e("AndroidBLE", "初始化成功");
                    }

                    @Override
                    public void failed(int failedCode) {
                        BleLog.e("AndroidBLE", "初始化失败：" + failedCode);
                    }
                });
    }

    /**
     * Scans for one device by exact MAC address; modelStr only sets mFilterKey, which this scan
     * callback does not check but startMeshScan reuses. The callback is built on first use and
     * then reused. Because it reads mFilterMac at each advertisement, a new mac takes effect
     * without rebuilding it.
     */
    @Override
    public void findBleDevice(String modelStr, String mac) {
        mFilterKey = getFilterKey(modelStr);
        ByLog.d(TAG, "findBleDevice mFilterKey:" + mFilterKey);
        mFilterMac = mac;
        if (null == mScanCallback) {
            mScanCallback = new BleScanCallback<BleRssiDevice>() {
                @Override
                public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                    // Advertisements without a name or address are skipped before the MAC
                    // comparison. The address must then equal mFilterMac exactly, including letter
                    // case.
                    String name = device.getBleName();
                    if (name == null || TextUtils.isEmpty(name)) {
                        return;
                    }
                    String macAddress = device.getBleAddress();
                    if (macAddress == null || TextUtils.isEmpty(macAddress)) {
                        return;
                    }
                    if (!macAddress.equals(mFilterMac)) {
                        return;
                    }
                    // Under the library's lock, the device gets its RSSI and parsed scan record
                    // and becomes mBleDevice. The scan is stopped before connectDevice, so it ends
                    // before the connection starts.
                    synchronized (getBle().getLocker()) {
                        ByLog.d(TAG, "onLeScan macAddress:" + macAddress);
                        device.setRssi(rssi);
                        device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                        setBleDevice(device);
                        getBle().stopScan();
                        connectDevice();
                    }
                }

                // When the scan window ends with mBleDevice still null, NOT_FOUND_DEVICE is
                // reported. A device stored earlier suppresses this report.
                @Override
                public void onStop() {
                    super.onStop();
                    ByLog.d(TAG, "onLeScan onStop");
                    if (null != mStatusCallback && null == mBleDevice) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                    }
                }

                // START_SCAN is reported each time the library starts this scan.
                @Override
                public void onStart() {
                    super.onStart();
                    ByLog.d(TAG, "onLeScan onStart");
                    if (null != mStatusCallback) {
                        mStatusCallback.onStatusChanged(ByService.START_SCAN);
                    }
                }

                // A failed scan is reported the same way as a scan that found nothing.
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed");
                    if (null != mStatusCallback && null == mBleDevice) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                    }
                }
            };
        }
        getBle().startScan(mScanCallback);
    }

    /**
     * Connects a device chosen by the mesh caller without touching mBleDevice or the status
     * callback; a null device is ignored. The wrapper callback is created once and relays each
     * event to mUpConnectCb, read at call time, so setMeshCallBack may replace the target later.
     */
    public void connectBleDevice(BleRssiDevice device) {
        if (null == device) {
            return;
        }
        if (null == mMeshConnectCb) {
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            mMeshConnectCb = new BleConnectCallback<BleRssiDevice>() {
                @Override
                public void onConnectException(BleRssiDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);
                    if (null != mUpConnectCb) {
                        mUpConnectCb.onConnectException(device, errorCode);
                    }
                }

                @Override
                public void onConnectCancel(BleRssiDevice device) {
                    super.onConnectCancel(device);
                    if (null != mUpConnectCb) {
                        mUpConnectCb.onConnectCancel(device);
                    }
                }

                @Override
                public void onReady(BleRssiDevice device) {
                    super.onReady(device);
                    ByLog.e(TAG, "BleConnectCallback onReady");
                    if (null != mUpConnectCb) {
                        mUpConnectCb.onReady(device);
                    }
                }

                // Unlike the other relays, this one does not call the superclass first.
                @Override
                public void onConnectionChanged(BleRssiDevice device) {
                    if (null != mUpConnectCb) {
                        mUpConnectCb.onConnectionChanged(device);
                    }
                }

                @Override
                public void onConnectTimeOut(BleRssiDevice device) {
                    super.onConnectTimeOut(device);
                    ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
                    if (null != mUpConnectCb) {
                        mUpConnectCb.onConnectTimeOut(device);
                    }
                }

                @Override
                public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    if (null != mUpConnectCb) {
                        mUpConnectCb.onServicesDiscovered(device, gatt);
                    }
                }
            };
        }
        ByLog.d(TAG, "connectBleDevice connect");
        getBle().connect(device, mMeshConnectCb);
    }

    /**
     * Connects the stored mBleDevice and does nothing when none is set; findBleDevice calls it
     * after a match. The callback is built once and is reused both for this call and for the
     * retries in onConnectException.
     */
    @Override
    public void connectDevice() {
        if (null == mBleDevice) {
            return;
        }
        if (null == mConnectCallback) {
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            mConnectCallback = new BleConnectCallback<BleRssiDevice>() {

                @Override
                public void onConnectException(BleRssiDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode + ",mTryConnectTimes:" + mTryConnectTimes);
                    if (errorCode == 2030) {
                        // an already connected device needs no retry
                        if (null != mBleDevice && mBleDevice.isConnected()) {
                            return;
                        }
                    }
                    // Retries count down mTryConnectTimes, which is set elsewhere, and run only
                    // when a status listener exists. With mTryConnectTimes at 2, the first two
                    // failures each reconnect and count it down to 0, and the third reports
                    // CONNECT_FAILED. These retries come on top of the library's own retry count
                    // set in initBleConfig.
                    if (null != mStatusCallback) {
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
                public void onConnectCancel(BleRssiDevice device) {
                    super.onConnectCancel(device);
                }

                // Once the link is ready, the MTU is requested at 247. The rest of the setup (the
                // ef02 write and notification) waits for the MTU callback, whatever MTU and status
                // it reports.
                @Override
                public void onReady(BleRssiDevice device) {
                    super.onReady(device);
                    ByLog.e(TAG, "BleConnectCallback onReady");
                    getBle().setMTU(mBleDevice.getBleAddress(), 247, new BleMtuCallback<BleRssiDevice>() {
                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status) {
                            super.onMtuChanged(device, mtu, status);
                            ByLog.e(TAG, "BleMtuCallback mtu:" + mtu + ", status:" + status);
                            changeConnectTimeOut();
                        }
                    });
                }

                // The library's connection state is stored and reported as the status value
                // without any mapping.
                @Override
                public void onConnectionChanged(BleRssiDevice device) {
                    mBleDeviceStatus = device.getConnectionState();
                    if (null != mStatusCallback) {
                        mStatusCallback.onStatusChanged(mBleDeviceStatus);
                    }
                    ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" + device.getConnectionState());
                }

                //当设备连接超时时触发监听
                @Override
                public void onConnectTimeOut(BleRssiDevice device) {
                    super.onConnectTimeOut(device);
                    ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
                }

                //当设备服务被发现时触发监听
                @Override
                public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    // Without a status listener, the services are not searched. mGattService then
                    // stays unset, and changeConnectTimeOut stops early.
                    if (null == mStatusCallback) return;
                    // The first service whose UUID string contains mServiceUuid wins. If none
                    // matches and mGattService is still null, NOT_FOUND_SERVICE is reported; if a
                    // service from an earlier discovery is still kept, the current status is
                    // reported again unchanged.
                    for (BluetoothGattService service : gatt.getServices()) {
                        if (!service.getUuid().toString().contains(mServiceUuid)) continue;
                        ByLog.e(TAG, "BleConnectCallback onServicesDiscovered found " + mServiceUuid + " service");
                        mGattService = service;
                        mBleDeviceStatus = ByService.FOUND_SERVICE;
                        break;
                    }
                    if (null == mGattService) {
                        mBleDeviceStatus = ByService.NOT_FOUND_SERVICE;
                    }
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }
            };
        }
        getBle().connect(mBleDevice, mConnectCallback);
    }

    /**
     * Runs after the MTU change and needs mGattService from service discovery. Without it, or
     * without a characteristic whose UUID contains "ef02", the setup stops here and SERVICE_READY
     * is never reported.
     */
    private void changeConnectTimeOut() {
        if (null == mGattService) {
            return;
        }
        BluetoothGattCharacteristic ef02 = null;
        List<BluetoothGattCharacteristic> characteristics = mGattService.getCharacteristics();
        // The loop does not break, so if several characteristics match, the last one is used.
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            if (characteristic.getUuid().toString().contains("ef02")) {
                ef02 = characteristic;
            }
        }
        if (null == ef02) {
            return;
        }

        // The four-byte payload is written to ef02, and the boolean result of writeByUuid is only
        // logged. Only a successful write goes on to enable notification.
        byte[] ef02Data = new byte[]{0x60, (byte) 0xEA, 0x00, 0x00};
        ByLog.d(TAG, "ef02 writeByUuid res:" + getBle().writeByUuid(mBleDevice, ef02Data, mGattService.getUuid(), ef02.getUuid(), new BleWriteCallback<BleRssiDevice>() {
            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "ef02 config timeout onWriteSuccess");
                setNotifyCallback();
            }
        }));
    }

    /**
     * enableNotify is given no characteristic UUID here. SERVICE_READY is reported once it
     * succeeds, while a failure or cancel is only logged.
     */
    private void setNotifyCallback() {
        getBle().enableNotify(mBleDevice, true, new BleNotifyCallback<BleRssiDevice>() {
            @Override
            public void onChanged(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "setNotifyCallback onChanged characteristic uuid:" + characteristic.getUuid().toString());
                if (null != mStatusCallback) {
                }
            }

            @Override
            public void onNotifyFailed(BleRssiDevice device, int status) {
                super.onNotifyFailed(device, status);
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
                if (null != mStatusCallback) {
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }
            }
        });
    }

    /**
     * Cancels each scan and connect callback and clears its field, so later scans or connects
     * build fresh ones. It then stops a running scan, disconnects and releases the library. All
     * steps run in one try block, so an exception prints its stack trace and skips the remaining
     * steps.
     */
    @Override
    public void releaseBleResource() {
        try {
            if (null != mScanCallback) {
                getBle().cancelCallback(mScanCallback);
                mScanCallback = null;
            }
            if (null != mMeshScanCb) {
                getBle().cancelCallback(mMeshScanCb);
                mMeshScanCb = null;
            }
            if (getBle().isScanning()) {
                getBle().stopScan();
            }
            if (null != mConnectCallback) {
                getBle().cancelCallback(mConnectCallback);
                mConnectCallback = null;
            }
            if (null != mMeshConnectCb) {
                getBle().cancelCallback(mMeshConnectCb);
                mMeshConnectCb = null;
            }

            // The stored device is disconnected only when the status value is 2 or more.
            // disconnectAll then drops any other links.
            if (null != mBleDevice && mBleDeviceStatus >= 2) {
                getBle().disconnect(mBleDevice);
            }
            getBle().disconnectAll();
            getBle().released();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Either argument may be null, because the mesh callbacks check for null before each forward.
     */
    public void setMeshCallBack(ByBleScanCallback<BleRssiDevice> upScanCb, BleConnectCallback<BleRssiDevice> upConnectCb) {
        mUpScanCb = upScanCb;
        mUpConnectCb = upConnectCb;
    }

    /**
     * mFilterKey is derived from modelStr only when none is set. A key from an earlier
     * findBleDevice or startMeshScan call therefore stays in force.
     */
    public void startMeshScan(String modelStr) {
        if (mFilterKey == null) {
            mFilterKey = getFilterKey(modelStr);
            ByLog.i("scanRecord", "LTT mFilterKey: " + mFilterKey);
        }
        if (null == mMeshScanCb) {
            mMeshScanCb = new BleScanCallback<BleRssiDevice>() {
                @Override
                public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                    String name = device.getBleName();
                    if (name == null || TextUtils.isEmpty(name)) {
                        return;
                    }
                    // For special models, type 1 and type 2 each accept two fixed name substrings,
                    // and any other type accepts names containing "MH-". Other models need
                    // mFilterKey in the name.
                    if (mIsSpecialModel) {
                        if (mSpecialModelType == 1) {
                            if (!name.contains("KG312") && !name.contains("KG322")) {
                                return;
                            }
                        } else if (mSpecialModelType == 2) {
                            if (!name.contains("MH-CS301") && !name.contains("MH-CD301")) {
                                return;
                            }
                        } else {
                            if (!name.contains("MH-")) {
                                return;
                            }
                        }
                    } else {
                        if (!name.contains(mFilterKey)) {
                            return;
                        }
                    }
                    synchronized (getBle().getLocker()) {
                        // A device without a parsable scan record is dropped.
                        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
                        if (null == record) {
                            return;
                        }
                        boolean isInMesh = false;
                        String customData = record.getManufacturerSpecificDataHex();
                        if (null != customData) {
                            ByLog.i("scanRecord", "LTT customData: " + customData);
                            byte[] bCustomData = ByteUtils.hexStringToBytes(customData);
                            // Only manufacturer data of at least seven bytes whose hex starts with
                            // "018f" is examined, and the device counts as a candidate when its
                            // third byte is 0. For example, hex 018f00 followed by eight more hex
                            // digits passes, while 018f01 followed by the same digits, or a
                            // shorter payload, is dropped.
                            if (bCustomData.length > 6 && customData.startsWith("018f")) {
                                ByLog.i("scanRecord", "deviceName: " + name + ",is in net" + bCustomData[2]);
                                isInMesh = bCustomData[2] == 0;
                            }
                        }
                        // 过滤非蓝牙组网候选设备
                        if (!isInMesh) {
                            return;
                        }
                        // Candidates go to mUpScanCb with the raw scan record, still inside the
                        // library lock.
                        if (null != mUpScanCb) {
                            mUpScanCb.onLeScan(device, rssi, scanRecord);
                        }
                    }
                }

                // Start, stop and failure events pass through to mUpScanCb unchanged.
                @Override
                public void onStop() {
                    super.onStop();
                    if (null != mUpScanCb) {
                        mUpScanCb.onStop();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (null != mUpScanCb) {
                        mUpScanCb.onStart();
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.e(TAG, "onScanFailed: " + errorCode);
                    if (null != mUpScanCb) {
                        mUpScanCb.onScanFailed(errorCode);
                    }
                }
            };
        }
        getBle().startScan(mMeshScanCb);
    }
}
