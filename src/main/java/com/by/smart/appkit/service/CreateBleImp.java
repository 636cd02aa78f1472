/*
 * Runs one BLE session against a device through the library returned by getBle(). findBleDevice
 * scans for an exact address and connects; connectDevice arms a 10 s timeout and retries failures
 * every 2 s; readiness leads to an MTU request, service discovery and notification setup. Mesh
 * setup data leaves configMeshData in numbered 20-byte packages, and on8f06Changed reassembles the
 * device's numbered replies. A code library travels as query (ef04), file split into packages, and
 * writes to ef05 paced by the device's ef05 acknowledgements. Results reach mStatusCallback as
 * status codes or (command, code, message) responses, and all steps share the device, service and
 * package fields.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.by.smart.appkit.Interface.ByBleScanCallback;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.okhttp.DownloadManager;
import com.by.smart.appkit.okhttp.listerner.ProgressCallBack;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.FileHelper;

import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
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
 * Reads and writes inherited fields such as mBleDevice, mStatusCallback, mScanCallback,
 * mConnectCallback, mGattService, mServiceUuid, mFilterKey, mFilterMac, mBleDeviceStatus,
 * mIsSpecialModel and mSpecialModelType from scan, connect and GATT callbacks.
 */
public class CreateBleImp extends BaseBleServiceDelegate {
    private static final String TAG = "CreateBleImp";
    /**
     * Short form of the download service UUID. initBleConfig widens it with uuid16To128, while
     * handleServiceDiscovered matches it as a substring of each service's UUID string.
     */
    private static final String mDownloadServiceUuid = "ef01";

    /**
     * Null until handleServiceDiscovered finds a service whose UUID string contains "ef01".
     * queryCodeLibrary, sendIRZipCode and enableDownloadService check it for null;
     * changeConnectTimeOut, writeCodeLibraryToRemoteDevice and the write helpers use it directly.
     */
    protected BluetoothGattService mGattDownloadService;

    /**
     * Pieces of the current 8f06 reply, created on first use. on8f06Changed clears it whenever a
     * piece numbered 1 arrives.
     */
    private List<byte[]> mNotifyArr;
    /**
     * Packages built by splitFileToPackageData: a 2-byte index header followed by up to
     * DOWNLOAD_DATA_LEN file bytes.
     */
    private List<byte[]> mPackageArr;

    private boolean mIsStartConnecting = false;//是否启动了链接功能，true 启动
    /**
     * Index into mPackageArr of the next package to write. splitFileToPackageData resets it to 0,
     * and after that only the package number in each ef05 notification changes it.
     */
    private int mCurrentPackage = 0;//当前下发的包序数
    private boolean mIsCancelDownload = false;//是否取消下载
    private String mCodeLibraryName;//码库命名

    /**
     * Internal scan callback that filters results before anything reaches mUpScanCb.
     * releaseBleResource nulls it, so the next startMeshScan builds a new one.
     */
    private BleScanCallback<BleRssiDevice> mMeshScanCb;
    /**
     * Caller's scan listener, set by setMeshCallBack. It receives only devices that pass the name
     * and manufacturer-data checks in mMeshScanCb.
     */
    private ByBleScanCallback<BleRssiDevice> mUpScanCb;

    /**
     * Chooses the post-MTU step and the required service. CONFIG_NETWORK enables notifications at
     * once and needs mGattService; DOWNLOAD_IR_CODE writes the ef02 timeout first and needs
     * mGattDownloadService.
     */
    private enum func_mode {
        CONFIG_NETWORK, DOWNLOAD_IR_CODE
    }

    private func_mode mFuncMode = func_mode.CONFIG_NETWORK;

    /**
     * Each constant's ordinal is the Message.what value, and onHandleMessage maps it back with
     * values()[msg.what], so sender and receiver agree as long as both use the ordinals.
     */
    private enum handler_key {
        CONNECTING_TIMEOUT, CONNECT_DEVICE, MAX
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread creating this object,
     * so construction must happen on a thread that has one.
     */
    private MyHandler baseHandler = new MyHandler(this);
    /**
     * With the 2-byte header each write is 242 bytes. That fits the 247-byte MTU requested in
     * onReady, which leaves 244 bytes after the 3-byte ATT header.
     */
    private static final int DOWNLOAD_DATA_LEN = 240;   //单次发送数据

    /**
     * Holds the delegate only weakly, so delayed messages such as the 10 s timeout do not keep it
     * alive. Messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CreateBleImp> mImp;

        private MyHandler(CreateBleImp imp) {
            this.mImp = new WeakReference<CreateBleImp>(imp);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CreateBleImp imp = mImp.get();
            if (imp == null) return;
            // Catches exceptions so a failing handler step does not propagate into the Looper and
            // end its thread.
            try {
                imp.onHandleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the library's global options once: service 8f01 with write 8f05, read 8f03 and notify
     * 8f06, plus ef01 as an extra service. The connect timeout is 5*60*1000 = 300000 ms and the
     * scan period 10*1000 = 10000 ms. The factory makes every callback receive BleRssiDevice. The
     * init result is only logged.
     */
    @Override
    public void initBleConfig(Context context, String key) {
        // One-element array for setUuidServicesExtra, holding the 128-bit form of ef01.
        UUID[] uuids = new UUID[1];
        uuids[0] = UUID.fromString(cn.com.heaton.blelibrary.ble.utils.UuidUtils.uuid16To128(mDownloadServiceUuid));

        cn.com.heaton.blelibrary.ble.Ble.options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(5 * 60 * 1000L)
                .setScanPeriod(10 * 1000L)
                .setMaxConnectNum(2)
                .setUuidService(UUID.fromString(cn.com.heaton.blelibrary.ble.utils.UuidUtils.uuid16To128("8f01")))
                .setUuidWriteCha(UUID.fromString(cn.com.heaton.blelibrary.ble.utils.UuidUtils.uuid16To128("8f05")))
                .setUuidReadCha(UUID.fromString(cn.com.heaton.blelibrary.ble.utils.UuidUtils.uuid16To128("8f03")))
                .setUuidNotifyCha(UUID.fromString(cn.com.heaton.blelibrary.ble.utils.UuidUtils.uuid16To128("8f06")))
                .setUuidServicesExtra(uuids)
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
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
     * Devices are matched by address alone: deviceName only sets mFilterKey, which startMeshScan
     * reuses when it is already non-null. The match is stored, the scan stops and connectDevice
     * starts the connection.
     */
    @Override
    public void findBleDevice(String deviceName, String uuid) {
        mFilterKey = getFilterKey(deviceName);
        mFilterMac = uuid;
        ByLog.d(TAG, "findBleDevice mFilterKey:" + mFilterKey + ",mFilterMac：" + mFilterMac);

        // Built once and reused on later calls until releaseBleResource cancels and nulls it.
        if (mScanCallback == null) {
            mScanCallback = new BleScanCallback<BleRssiDevice>() {

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed");
                    // NOT_FOUND_DEVICE is reported only while mBleDevice is still null, that is
                    // while no device has been taken from a scan.
                    if (mStatusCallback != null && mBleDevice == null) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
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
                    // Same rule as onScanFailed: a stop after a device has been stored raises no
                    // not-found status.
                    if (mStatusCallback != null && mBleDevice == null) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                    }
                }

                @Override
                public void onLeScan(BleRssiDevice bleDevice, int rssi, byte[] scanRecord) {
                    // Results without a name or an address are ignored before the address
                    // comparison.
                    String deviceName = bleDevice.getBleName();
                    if (deviceName == null || TextUtils.isEmpty(deviceName)) {
                        return;
                    }

                    String macAddress = bleDevice.getBleAddress();
                    if (macAddress == null || TextUtils.isEmpty(macAddress)) {
                        return;
                    }

                    // Case-sensitive exact comparison, so mFilterMac must use the same letter case
                    // as getBleAddress. A null mFilterMac matches nothing.
                    if (!macAddress.equals(mFilterMac)) {
                        return;
                    }

                    // The match is recorded, and the connection is started under the lock object
                    // from getBle().getLocker().
                    synchronized (getBle().getLocker()) {
                        ByLog.d(TAG, "onLeScan macAddress:" + macAddress);
                        bleDevice.setRssi(rssi);
                        // Parses the raw advertisement bytes so the stored device carries its
                        // ScanRecord together with the RSSI.
                        final cn.com.heaton.blelibrary.ble.model.ScanRecord parsedScanRecord = cn.com.heaton.blelibrary.ble.model.ScanRecord.parseFromBytes(scanRecord);
                        bleDevice.setScanRecord(parsedScanRecord);
                        setBleDevice(bleDevice);
                        // Stops the scan before connecting, so later reports of the same or other
                        // devices do not trigger connectDevice again.
                        getBle().stopScan();
                        connectDevice();
                    }
                }
            };
        }

        getBle().startScan(mScanCallback);
    }

    /**
     * Does nothing without mBleDevice. The connect callback is created once and reused by the
     * CONNECT_DEVICE retries in onHandleMessage.
     */
    @Override
    public void connectDevice() {
        if (mBleDevice == null) {
            return;
        }

        if (mConnectCallback == null) {
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            mConnectCallback = new cn.com.heaton.blelibrary.ble.callback.BleConnectCallback<BleRssiDevice>() {

                @Override
                public void onConnectionChanged(BleRssiDevice device) {
                    // Nonzero states are always forwarded. State 0 is forwarded only when no
                    // connect attempt is running, so drops between retries stay hidden. For
                    // example, after a failed attempt while mIsStartConnecting is true, state 0 is
                    // recorded in mBleDeviceStatus but not reported.
                    mBleDeviceStatus = device.getConnectionState();
                    if (mStatusCallback != null) {
                        if (mBleDeviceStatus != 0) {
                            mStatusCallback.onStatusChanged(mBleDeviceStatus);
                        } else if (!mIsStartConnecting) {
                            mStatusCallback.onStatusChanged(mBleDeviceStatus);
                        }
                    }
                    ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" + device.getConnectionState() + ", mIsStartConnecting:" + mIsStartConnecting);
                }

                @Override
                public void onConnectException(BleRssiDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);
                    // Error 2030 on a device that already reports connected counts as a finished
                    // connection: the timeout is removed, the flag cleared and status 2 reported,
                    // and only when mStatusCallback is set.
                    if (errorCode == 2030 && mBleDevice != null && mBleDevice.isConnected()) {
                        //过滤蓝牙连接失败
                        if (mStatusCallback != null) {
                            baseHandler.removeMessages(handler_key.CONNECTING_TIMEOUT.ordinal());
                            mIsStartConnecting = false;
                            mStatusCallback.onStatusChanged(2);
                        }
                        return;
                    }

                    // Other errors during an attempt schedule CONNECT_DEVICE after 2000 ms.
                    // Retries continue until CONNECTING_TIMEOUT fires 10 s after connectDevice.
                    // For example, failures at 0 s, 2 s and so on keep retrying until the timeout
                    // removes the pending retry and cancels connecting.
                    if (mStatusCallback != null && mIsStartConnecting) {
                        baseHandler.sendEmptyMessageDelayed(handler_key.CONNECT_DEVICE.ordinal(), 2000);
                    }
                }

                @Override
                public void onReady(BleRssiDevice device) {
                    super.onReady(device);
                    ByLog.e(TAG, "BleConnectCallback onReady");
                    // Readiness ends the attempt: the flag and the pending timeout are cleared
                    // before the MTU request, so a late CONNECTING_TIMEOUT cannot cancel a ready
                    // link.
                    mIsStartConnecting = false;
                    baseHandler.removeMessages(handler_key.CONNECTING_TIMEOUT.ordinal());
                    cn.com.heaton.blelibrary.ble.callback.BleMtuCallback<BleRssiDevice> mBleMtuCallback = new cn.com.heaton.blelibrary.ble.callback.BleMtuCallback<BleRssiDevice>() {

                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status) {
                            super.onMtuChanged(device, mtu, status);
                            ByLog.e(TAG, "BleMtuCallback mtu:" + mtu + ", status:" + status);
                            if (mFuncMode == func_mode.CONFIG_NETWORK) {
                                setNotifyCallback();
                            } else {
                                changeConnectTimeOut();
                            }
                        }

                    };
                    // Requests MTU 247. What happens next waits for onMtuChanged, which branches
                    // on mFuncMode whatever MTU value or status comes back.
                    getBle().setMTU(mBleDevice.getBleAddress(), 247, mBleMtuCallback);
                }

                @Override
                public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    // Service lookup and status reporting are done in handleServiceDiscovered,
                    // which is public and can also be called directly with a BluetoothGatt.
                    handleServiceDiscovered(device, gatt);
                }

            };
        }

        // The flag and the 10 s timeout are set before the connect call. onReady clears both. If
        // onReady does not arrive first, CONNECTING_TIMEOUT clears the flag and calls getBle().cancelConnecting.
        mIsStartConnecting = true;
        baseHandler.sendEmptyMessageDelayed(handler_key.CONNECTING_TIMEOUT.ordinal(), 10000);
        ByLog.d(TAG, "connectBleDevice mBleDevice.getBleAddress():" + mBleDevice.getBleAddress());
        getBle().connect(mBleDevice, mConnectCallback);
    }

    /**
     * Name of the file under FileHelper.getZipCodePath() that splitFileToPackageData reads.
     * downloadCodeLibrary also sets it.
     */
    public void setCodeLibraryName(String codeLibraryName) {
        mCodeLibraryName = codeLibraryName;
    }

    /**
     * Writes the hex string to ef04. The device answers by notification, and onEf04Changed starts
     * the file transfer when that answer is 0. Code -1 means the service is missing or the write
     * failed, and 0 means ef04 was not found.
     */
    public void queryCodeLibrary(String fileInfoData) {
        ByLog.d(TAG, "queryCodeLibrary fileInfoData:" + fileInfoData);
        if (mGattDownloadService == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("ef04", -1, "未发现相关Service，请重新发送！");
            }

            return;
        }

        BluetoothGattCharacteristic charCodeQuery = null;
        for (BluetoothGattCharacteristic characteristic : mGattDownloadService.getCharacteristics()) {
            // Compares against the leading text of UUID.toString(), which is lowercase hex, so a
            // 16-bit UUID on the base UUID starts with "0000" followed by its four digits.
            if (characteristic.getUuid().toString().startsWith("0000ef04")) {
                charCodeQuery = characteristic;
                break;
            }
        }

        if (charCodeQuery == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("ef04", 0, "未发现EF04信息，请检查固件版本！");
            }

        } else {
            // The write is only attempted while mStatusCallback is set, so without a listener no
            // query is sent.
            if (mStatusCallback != null) {
                if (!writeDownloadData(charCodeQuery.getUuid(), fileInfoData)) {
                    mStatusCallback.onCommandResponse("ef04", -1, "下发码库查询命令失败，请点击重试！");
                }
            }
        }
    }

    /**
     * Writes to ef03 either the raw bytes (when zipContent is null) or zipContent decoded from
     * hex. The device answers through onEf03Changed. As with the query, nothing is written without
     * mStatusCallback.
     */
    public void sendIRZipCode(String zipContent, byte[] bytes) {
        if (mGattDownloadService == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("ef03", -1, "未发现相关Service，请重新发送！");
            }

            return;
        }

        BluetoothGattCharacteristic charCodeEF03 = null;
        for (BluetoothGattCharacteristic characteristic : mGattDownloadService.getCharacteristics()) {
            if (characteristic.getUuid().toString().startsWith("0000ef03")) {
                charCodeEF03 = characteristic;
                break;
            }
        }

        if (charCodeEF03 == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("ef03", 0, "手机端发送匹配码失败，请重新发送！");
            }
        } else {
            if (mStatusCallback != null) {

                if (zipContent == null) {
                    if (!writeDownloadData(charCodeEF03.getUuid(), bytes)) {
                        mStatusCallback.onCommandResponse("ef03", 0, "手机端发送匹配码失败，请重新发送！");
                    }
                } else {
                    if (!writeDownloadData(charCodeEF03.getUuid(), zipContent)) {
                        mStatusCallback.onCommandResponse("ef03", 0, "手机端发送匹配码失败，请重新发送！");
                    }
                }
            }
        }
    }

    /**
     * Stores the library name for splitFileToPackageData and starts the file download. Success
     * reports code 2 and failure code 3 under "download"; progress updates and the returned path
     * are not used.
     */
    public void downloadCodeLibrary(final String uuid, final String resNo, String name) {
        mCodeLibraryName = name;
        DownloadManager.getInstance().downloadFile(uuid, new ProgressCallBack() {
            @Override
            public void onProgress(int progress) {
            }

            /**
             * 下载成功
             */
            @Override
            public void onDownloadSuccess(String path) {
                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("download", 2, "码库文件下载到手机成功");
                }
            }

            /**
             * 下载出错
             */
            @Override
            public void onError(long id, Exception e) {
                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("download", 3, "码库文件下载到手机失败");
                }
            }
        }, resNo);
    }

    /**
     * Proceeds only after the ef01 service has been found, since changeConnectTimeOut reads its
     * characteristics without a null check.
     */
    public void enableDownloadService() {
        if (mGattDownloadService == null) {
            return;
        }

        changeConnectTimeOut();
    }

    /**
     * Trims the text and decodes it with ByteUtils.hexToBytes before delegating to the byte[]
     * overload, which logs and writes it.
     */
    private boolean writeDownloadData(UUID writeUuid, String content) {
        ByLog.d(TAG, "writeDownloadData original str:" + content);
        return writeDownloadData(writeUuid, cn.com.heaton.blelibrary.ble.utils.ByteUtils.hexToBytes(content.trim()));
    }

    /**
     * Calls read without a characteristic UUID, leaving the choice to the library options. The
     * read value is turned into an int by bytesToInt and passed as the response code of
     * "readProductIdSuccess".
     */
    public void readProductId() {
        getBle().read(mBleDevice, new cn.com.heaton.blelibrary.ble.callback.BleReadCallback<BleRssiDevice>() {

            @Override
            public void onReadFailed(BleRssiDevice device, int failedCode) {
                super.onReadFailed(device, failedCode);
                ByLog.e(TAG, "onReadFailed failedCode:" + failedCode);
                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("readProductIdFailed", -1, "设备端读取版本失败，请检查固件版本！");
                }
            }

            @Override
            public void onReadSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                super.onReadSuccess(device, characteristic);
                ByLog.i(TAG, "onReadSuccess characteristic uuid:" + characteristic.getUuid().toString());

                int productIdInt = cn.com.heaton.blelibrary.ble.utils.ByteUtils.bytesToInt(characteristic.getValue());
                ByLog.i(TAG, "productIdStr:" + productIdInt);

                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("readProductIdSuccess", productIdInt, "success");
                }
            }
        });
    }

    // Mesh配网数据通过蓝牙发送
    public void configMeshData(String cmdTxt) {
        ByLog.d(TAG, "configMeshData original str:" + cmdTxt);
        // Splits the decoded message into 18-byte chunks and prefixes each with [1-based index,
        // total], so a package is at most 20 bytes. For example, 40 bytes give packageCount 3,
        // with chunks of 18, 18 and 4 bytes and packages of 20, 20 and 6. An empty string gives 0
        // packages and nothing is written.
        byte[] mesgBytes = cn.com.heaton.blelibrary.ble.utils.ByteUtils.hexToBytes(cmdTxt.trim());
        int MSG_LEN = 18; // 待发送数据每包长度

        int packageCount;
        if (mesgBytes.length % MSG_LEN == 0) {
            packageCount = mesgBytes.length / MSG_LEN;
        } else {
            packageCount = mesgBytes.length / MSG_LEN + 1;
        }

        ByLog.d(TAG, "configMeshData split packageCount:" + packageCount);
        List<byte[]> packageArr = new ArrayList<>();

        try {
            for (int i = 0; i < packageCount; i++) {
                int realLen = MSG_LEN;
                if (i == packageCount - 1) {
                    realLen = mesgBytes.length - i * MSG_LEN;
                }

                byte[] packageBytes = new byte[realLen + 2];
                ByLog.v(TAG, "sendData package realLen:" + realLen);

                // Only the first byte of each intToBytes result is kept, so index and total each
                // take one header byte.
                packageBytes[0] = cn.com.heaton.blelibrary.ble.utils.ByteUtils.intToBytes(i + 1)[0]; //包序号
                packageBytes[1] = cn.com.heaton.blelibrary.ble.utils.ByteUtils.intToBytes(packageCount)[0];

                for (int j = 2; j < packageBytes.length; j++) {
                    packageBytes[j] = mesgBytes[i * MSG_LEN + j - 2];
                }
                ByLog.i(TAG, "configMeshData convert packageBytes:" + com.blankj.utilcode.util.ConvertUtils.bytes2HexString(packageBytes));
                packageArr.add(packageBytes);
            }

            int packageTotalCount = packageArr.size();
            if (packageTotalCount > 0) {
                int arrayLength;
                if (packageTotalCount == 1) {
                    arrayLength = packageArr.get(0).length;
                } else {
                    // Every package but the last is a full 20 bytes, so the total length is 20 per
                    // earlier package plus the last one. With the 40-byte example this is 20*2+6 =
                    // 46, and package i is copied at offset i*20.
                    arrayLength = 20 * (packageTotalCount - 1) + packageArr.get(packageTotalCount - 1).length;
                }

                byte[] packageData = new byte[arrayLength];

                for (int i = 0; i < packageTotalCount; i++) {
                    System.arraycopy(packageArr.get(i), 0, packageData, i * 20, packageArr.get(i).length);
                }
                ByLog.i(TAG, "configMeshData convert largeData length:" + packageData.length);
                // The 20 passed to EntityData matches the 20-byte stride of packageData. The
                // entity callbacks only log, so the device's reply arrives through on8f06Changed.
                cn.com.heaton.blelibrary.ble.model.EntityData writeEntity = new cn.com.heaton.blelibrary.ble.model.EntityData(mBleDevice.getBleAddress(), packageData, 20, 200L, false);
                getBle().writeEntity(writeEntity, new BleWriteEntityCallback<BleRssiDevice>() {

                    @Override
                    public void onWriteSuccess() {
                        ByLog.i(TAG, "writeEntity onWriteSuccess");
                    }

                    @Override
                    public void onWriteFailed() {
                        ByLog.w(TAG, "writeEntity onWriteFailed");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the call throws, as well as when getBle().writeByUuid reports false.
     */
    private boolean writeDownloadData(UUID uuid, byte[] fileData) {
        try {
            ByLog.d(TAG, "writeDownloadData original data:" + com.blankj.utilcode.util.ConvertUtils.bytes2HexString(fileData));
            // The write goes to the given characteristic under the download service, and its
            // callbacks only log. If mGattDownloadService is null, getUuid throws inside the try
            // and the method returns false.
            boolean sendRes = getBle().writeByUuid(mBleDevice, fileData, mGattDownloadService.getUuid(), uuid, new BleWriteCallback<BleRssiDevice>() {

                @Override
                public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {

                }

                @Override
                public void onWriteFailed(BleRssiDevice device, int failedCode) {
                    super.onWriteFailed(device, failedCode);
                    ByLog.w(TAG, "writeDownloadData onWriteFailed failedCode:" + failedCode);
                }

            });

            return sendRes;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * mFilterKey is computed only when still null, so a key left by findBleDevice takes precedence
     * over deviceName. The callback is created once and reused until releaseBleResource clears it.
     */
    public void startMeshScan(String deviceName) {
        if (mFilterKey == null) {
            mFilterKey = getFilterKey(deviceName);
            ByLog.i("scanRecord", "LTT mFilterKey: " + mFilterKey);
        }

        if (mMeshScanCb == null) {
            mMeshScanCb = new BleScanCallback<BleRssiDevice>() {

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    Log.e(TAG, "onScanFailed: " + errorCode);
                    if (mUpScanCb != null) {
                        mUpScanCb.onScanFailed(errorCode);
                    }
                }

                @Override
                public void onLeScan(final BleRssiDevice bleDevice, int rssi, byte[] scanRecord) {
                    String devName = bleDevice.getBleName();
                    if (devName == null || TextUtils.isEmpty(devName)) {
                        return;
                    }

                    // A device is forwarded only if it passes the name filter and its manufacturer
                    // data then sets this flag.
                    boolean isMashOk = false;
                    // Special models use type-specific fixed name substrings: types 1 and 2 each
                    // accept two, and any other type accepts the shorter common prefix. Otherwise
                    // the name must contain mFilterKey.
                    if(mIsSpecialModel) {
                        if(mSpecialModelType == 1) {
                            if(!devName.contains("KG312") && !devName.contains("KG322")) {
                                return;
                            }
                        } else if(mSpecialModelType == 2) {
                            if(!devName.contains("MH-CS301") && !devName.contains("MH-CD301")) {
                                return;
                            }
                        } else {
                            if(!devName.contains("MH-")) {
                                return;
                            }
                        }
                    } else {
                        if (!devName.contains(mFilterKey)) {
                            return;
                        }
                    }

                    // Parses the record under the library's lock, the same lock onLeScan in
                    // findBleDevice uses when taking a device.
                    synchronized (getBle().getLocker()) {
                        final cn.com.heaton.blelibrary.ble.model.ScanRecord parsedScanRecord = cn.com.heaton.blelibrary.ble.model.ScanRecord.parseFromBytes(scanRecord);
                        if (parsedScanRecord == null) {
                            return;
                        }
                        String advCustom = parsedScanRecord.getManufacturerSpecificDataHex();
                        if(advCustom != null) {
                            ByLog.d(TAG, "scanRecord customData: " + advCustom);
                            byte[] advcon = cn.com.heaton.blelibrary.ble.utils.ByteUtils.hexToBytes(advCustom);
                            // Needs more than 6 decoded bytes and hex text starting with "018f".
                            // The third byte decides: 0 sets isMashOk and any other value drops
                            // the device. For example, data starting 01 8f 00 with at least 7
                            // bytes is forwarded.
                            if(advcon.length > 6 && advCustom.startsWith("018f")) {
                                ByLog.i(TAG, "scanRecord deviceName: " + devName + ",config mesh flag:" + (int)advcon[2] + ", devcieMac:" + bleDevice.getBleAddress());
                                if(advcon[2] == 0) {
                                    isMashOk = true;
                                }
                            }
                        }

                        if (isMashOk) {
                            if (mUpScanCb != null) {
                                mUpScanCb.onLeScan(bleDevice, rssi, scanRecord);
                            }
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
            };
        }
        getBle().startScan(mMeshScanCb);
    }

    /**
     * The scan callbacks read this field at each event, so it may be set before or after
     * startMeshScan; while it is null, results are dropped silently.
     */
    public void setMeshCallBack(ByBleScanCallback<BleRssiDevice> mScanCb) {
        this.mUpScanCb = mScanCb;
    }

    /**
     * Read by sendDataByArray's write-success callback. writeCodeLibraryToRemoteDevice resets it
     * to false before each new transfer, so a cancel only affects the running one.
     */
    public void setCancelDownload(boolean isCancel) {
        mIsCancelDownload = isCancel;
    }

    /**
     * Cancels both scan callbacks and nulls them, stops any running scan, cancels and nulls the
     * connect callback, disconnects, releases the library and drops all handler messages.
     * Everything runs in one try block, so an exception skips the remaining steps.
     */
    @Override
    public void releaseBleResource() {
        try {
            //停止扫描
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

            //取消连接
            if (mConnectCallback != null) {
                getBle().cancelCallback(mConnectCallback);
                mConnectCallback = null;
            }

            // Explicit disconnect only when the last stored status is 2 or higher; disconnectAll
            // follows in every case.
            if (mBleDevice != null && mBleDeviceStatus >= 2) {
                getBle().disconnect(mBleDevice);
            }

            getBle().disconnectAll();
            getBle().released();

            // Drops any pending CONNECTING_TIMEOUT or CONNECT_DEVICE so neither fires against the
            // released library.
            baseHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once without mStatusCallback, leaving both service fields untouched. Each service
     * is checked first against mServiceUuid and only otherwise against ef01, so one service fills
     * at most one field.
     */
    public void handleServiceDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
        if (mStatusCallback == null) {
            return;
        }

        List<BluetoothGattService> serviceArr = gatt.getServices();
        for (BluetoothGattService service : serviceArr) {
            String serviceUuid = service.getUuid().toString();

            if (serviceUuid.contains(mServiceUuid)) {
                ByLog.e(TAG, "BleConnectCallback onServicesDiscovered found " + mServiceUuid + " service");
                //按照固定的UUID找到蓝牙片的对应的Service
                mGattService = service;

                mBleDeviceStatus = ByService.FOUND_SERVICE;
            } else if (serviceUuid.contains(mDownloadServiceUuid)) {
                mGattDownloadService = service;
            }
        }

        // Only the service needed by the current mode decides failure: CONFIG_NETWORK needs
        // mGattService and the other mode needs mGattDownloadService. A missing one overrides
        // FOUND_SERVICE with NOT_FOUND_SERVICE.
        if (mFuncMode == func_mode.CONFIG_NETWORK) {
            if (mGattService == null) {
                mBleDeviceStatus = ByService.NOT_FOUND_SERVICE;
            }
        } else {
            if (mGattDownloadService == null) {
                mBleDeviceStatus = ByService.NOT_FOUND_SERVICE;
            }
        }

        // Reports whatever status was last set. If nothing matched, this is the status stored
        // before the call.
        mStatusCallback.onStatusChanged(mBleDeviceStatus);
    }

    /**
     * Enables notifications with no UUID given, so the library's options pick the characteristic.
     * Success marks the link SERVICE_READY. Incoming values are routed by UUID prefix to the four
     * handlers.
     */
    private void setNotifyCallback() {
        //启动通知功能
        cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback<BleRssiDevice> listener = new cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback<BleRssiDevice>() {

            @Override
            public void onChanged(BleRssiDevice bleDevice, BluetoothGattCharacteristic characteristic) {
                String uuidString = characteristic.getUuid().toString();
                ByLog.d(TAG, "setNotifyCallback onChanged characteristic uuid:" + uuidString);

                if (mStatusCallback != null) {
                    // Dispatch happens only when mStatusCallback is set, because every handler
                    // calls it without its own null check.
                    if (uuidString.startsWith("00008f06")) {
                        on8f06Changed(characteristic);
                    } else if (uuidString.startsWith("0000ef03")) {
                        onEf03Changed(characteristic);
                    } else if (uuidString.startsWith("0000ef04")) {
                        onEf04Changed(characteristic);
                    } else if (uuidString.startsWith("0000ef05")) {
                        onEf05Changed(characteristic);
                    }
                }
            }

            @Override
            public void onNotifySuccess(BleRssiDevice device) {
                super.onNotifySuccess(device);
                ByLog.d(TAG, "enableNotifyByUuid onNotifySuccess");
                // SERVICE_READY is also what changeConnectTimeOut checks to avoid enabling
                // notifications a second time.
                mBleDeviceStatus = ByService.SERVICE_READY;
                if (mStatusCallback != null) {
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }
            }

            @Override
            public void onNotifyFailed(BleRssiDevice device, int failedCode) {
                super.onNotifyFailed(device, failedCode);
                ByLog.d(TAG, "enableNotifyByUuid onNotifyFailed");
            }

            @Override
            public void onNotifyCanceled(BleRssiDevice device) {
                super.onNotifyCanceled(device);
                ByLog.d(TAG, "enableNotifyByUuid onNotifyCanceled");
            }
        };
        getBle().enableNotify(mBleDevice, true, listener);
    }

    /**
     * Finds the first download characteristic whose UUID string contains "ef02" anywhere (not only
     * as a prefix) and writes the 4-byte timeout value to it. Notifications are enabled only after
     * that write succeeds.
     */
    private void changeConnectTimeOut() {
        ByLog.d(TAG, "changeConnectTimeOut");
        BluetoothGattCharacteristic charConnectTimeout = null;
        for (BluetoothGattCharacteristic characteristic : mGattDownloadService.getCharacteristics()) {
            if (characteristic.getUuid().toString().contains("ef02")) {
                charConnectTimeout = characteristic;
                break;
            }
        }

        if (charConnectTimeout == null) {
            return;
        }

        // 0xEA60 (60000), low byte first
        byte[] sendDate = {0x60, (byte) 0xEA, (byte) 0x00, (byte) 0x00};
        String willWriteUuid = "ef02";
        UUID serviceUuid = mGattDownloadService.getUuid();
        UUID wirteCharUuid = charConnectTimeout.getUuid();

        // Only the immediate result of writeByUuid is logged; a failed write gets no callback
        // override here, so it is not reported and notifications are not enabled.
        final boolean writeByUuid = getBle().writeByUuid(mBleDevice, sendDate, serviceUuid, wirteCharUuid, new BleWriteCallback<BleRssiDevice>() {

            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, willWriteUuid + " config timeout onWriteSuccess");
                // Skips a second enableNotify when the link is already ready, for example when
                // enableDownloadService runs after setNotifyCallback has already succeeded.
                if (mBleDeviceStatus != ByService.SERVICE_READY) {
                    setNotifyCallback();
                }
            }

        });
        ByLog.d(TAG, willWriteUuid + " writeByUuid res:" + writeByUuid);
    }

    /**
     * Each piece is [index, total, data...]. A piece of 2 bytes or fewer is reported as -1 under
     * "configMesh". Index 1 starts a new reply and index equal to total completes it. For example,
     * pieces 1/2 and 2/2 are stored, and the second triggers the join. A single piece 1/1 clears
     * the list and reports at once.
     */
    private void on8f06Changed(BluetoothGattCharacteristic characteristic) {
        byte[] portion = characteristic.getValue();
        if(portion.length > 2) {
            ByLog.e(TAG, "onChanged package info due to first byte: " + portion[0]);
            if(mNotifyArr == null) {
                mNotifyArr = new ArrayList<>();
            }

            // Clearing on index 1 discards the leftovers of an unfinished earlier reply before the
            // new one is stored.
            if(portion[0] == 1) {
                mNotifyArr.clear();
            }
            //对于回执数据，收到分包标记最大值时，合并数据上报
            if(portion[0] == portion[1]) {
                // The last piece is added before the join so its data is included. The list is not
                // cleared here; the next piece numbered 1 clears it.
                mNotifyArr.add(portion);
                String fullNo = "";
                for(int i=0;i<mNotifyArr.size();i++) {
                    // Drops the first four characters of each piece's ByteUtils.toHexString string before
                    // joining.
                    fullNo += cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(mNotifyArr.get(i)).substring(4);
                }
                ByLog.e(TAG, "onChanged current readStr:" + fullNo);

                mStatusCallback.onCommandResponse("configMesh", 1, fullNo);
            } else {
                mNotifyArr.add(portion);
            }
        } else {
            mStatusCallback.onCommandResponse("configMesh", -1, "设备配网异常");
        }
    }

    /**
     * Only the first byte counts: 1 is reported with an empty message, and any other value is
     * reported with the failure text.
     */
    private void onEf03Changed(BluetoothGattCharacteristic characteristic) {
        byte[] resultBytes = characteristic.getValue();
        final byte resCode = resultBytes[0];

        if (resCode == 1) {
            mStatusCallback.onCommandResponse("ef03", resCode, "");
        } else {
            mStatusCallback.onCommandResponse("ef03", resCode, "万能遥控器发送匹配码失败！");
        }
    }

    /**
     * 0 means the device lacks the library and starts the transfer, 1 means it already has it, and
     * any other value is reported as a query failure.
     */
    private void onEf04Changed(BluetoothGattCharacteristic characteristic) {
        byte[] resultBytes = characteristic.getValue();
        final byte resValue = resultBytes[0];
        ByLog.d(TAG, "onEf04Changed resValue:" + resValue);

        // Only this branch leads to writeCodeLibraryToRemoteDevice, so the whole transfer starts
        // from the device's ef04 notification.
        if (resValue == 0) {
            ByLog.d(TAG, "onEf04Changed start downloading");
            writeCodeLibraryToRemoteDevice();
        } else if (resValue == 1) {
            mStatusCallback.onCommandResponse("ef04", resValue, "设备端已存在");
        } else {
            mStatusCallback.onCommandResponse("ef04", resValue, "查询码库信息失败，请检查万能遥控器固件版本！");
        }
    }

    /**
     * Finds ef05 by prefix, rebuilds mPackageArr from the file and writes package 0. All later
     * packages are sent from sendDataByArray's write-success callback.
     */
    private void writeCodeLibraryToRemoteDevice() {
        ByLog.d(TAG, "writeCodeLibraryToRemoteDevice");
        BluetoothGattCharacteristic charCodeDownload = null;
        for (BluetoothGattCharacteristic characteristic : mGattDownloadService.getCharacteristics()) {
            if (characteristic.getUuid().toString().startsWith("0000ef05")) {
                charCodeDownload = characteristic;
                break;
            }
        }

        if (charCodeDownload == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("ef05", 0, "遥控器未发现EF05信息！");
            }

            ByLog.d(TAG, "writeCodeLibraryToRemoteDevice charCodeDownload null");
        } else {
            // Rebuilds the packages and resets mCurrentPackage to 0 before the first write, so
            // progress and indexing start fresh for this transfer.
            splitFileToPackageData();
            ByLog.i(TAG, "writeCodeLibraryToRemoteDevice first package!!!!");

            // 没有可发送的数据包（如码库文件缺失）时不再下发
            if (mPackageArr == null || mPackageArr.isEmpty()) {
                return;
            }

            // Clears any cancel left from an earlier transfer. Otherwise the first write-success
            // callback would stop the chain at once.
            setCancelDownload(false);
            sendDataByArray(charCodeDownload.getUuid(), mPackageArr.get(0));
        }
    }

    /**
     * 获取码库文件并转换成数据包
     */
    private void splitFileToPackageData() {
        // Reads the whole file and cuts it into DOWNLOAD_DATA_LEN chunks. For example, 500 bytes
        // give 500/240 = 2 with remainder 20, so 3 packages of 242, 242 and 22 bytes. An empty
        // file gives no packages, and the caller then returns without writing.
        ByLog.d(TAG, "splitFileToPackageData");
        mCurrentPackage = 0;

        FileInputStream fis = null;
        try {
            File codeFile = new File(FileHelper.getZipCodePath(), mCodeLibraryName);
            fis = new FileInputStream(codeFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // When the file can't be opened, the error is reported and old packages are cleared, so
        // the emptiness check in writeCodeLibraryToRemoteDevice stops the transfer.
        if (fis == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("ef05", 0, "手机未发现码库文件！");
            }

            if (mPackageArr != null) {
                mPackageArr.clear();
            }
            return;
        }

        // Loads the entire file into memory before splitting.
        byte[] fileBytes = cn.com.heaton.blelibrary.ble.utils.ByteUtils.readBytes(fis);

        int packageCount;
        if (fileBytes.length % DOWNLOAD_DATA_LEN == 0) {
            packageCount = fileBytes.length / DOWNLOAD_DATA_LEN;
        } else {
            packageCount = fileBytes.length / DOWNLOAD_DATA_LEN + 1;
        }

        ByLog.d(TAG, "splitFileToPackageData split packageCount:" + packageCount);
        if (mPackageArr == null) {
            mPackageArr = new ArrayList<>();
        } else {
            mPackageArr.clear();
        }

        try {
            for (int i = 0; i < packageCount; i++) {
                int realLen = DOWNLOAD_DATA_LEN;
                if (i == packageCount - 1) {
                    realLen = fileBytes.length - i * DOWNLOAD_DATA_LEN;
                }

                // Package i gets header index i+1, so index 1 holds file bytes from 0 through 239
                // and index 2 starts at byte 240.
                byte[] packageBytes = new byte[realLen + 2];
                ByLog.v(TAG, "splitFileToPackageData package realLen:" + realLen);
                byte[] index = cn.com.heaton.blelibrary.ble.utils.ByteUtils.intToBytes(i + 1);

                packageBytes[0] = index[0];

                // When ByteUtils.intToBytes returns a single byte, the second header byte is written as zero,
                // so the header is always two bytes long.
                if (index.length == 1) {
                    packageBytes[1] = 0x00;
                } else {
                    packageBytes[1] = index[1]; //包序号
                }

                for (int j = 2; j < packageBytes.length; j++) {
                    packageBytes[j] = fileBytes[i * DOWNLOAD_DATA_LEN + j - 2];
                }

                mPackageArr.add(packageBytes);
            }

            ByLog.i(TAG, "splitFileToPackageData convert packageArr.size():" + mPackageArr.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects exactly three bytes: a status byte, then two bytes read by toShort as the device's
     * package number. Any other length reports -1.
     */
    private void onEf05Changed(BluetoothGattCharacteristic characteristic) {
        final byte[] resultBytes = characteristic.getValue();
        if (resultBytes.length != 3) {
            //应该是三个字节
            mStatusCallback.onCommandResponse("ef05", -1, "遥控器下载码库参数异常！");
            return;
        }
        ByLog.d(CreateBleImp.TAG, "onEf05Changed resultBytes:" + com.blankj.utilcode.util.ConvertUtils.bytes2HexString(resultBytes));
        final byte resValue = resultBytes[0];


        ByLog.d(TAG, "onEf05Changed ef05 onChanged resValue:" + resValue);


        // mCurrentPackage is set before the status branches, so sendDataByArray's next
        // write-success uses this number as the index of the package to send.
        final byte[] mCurrentNo = {resultBytes[1], resultBytes[2]};
        mCurrentPackage = cn.com.heaton.blelibrary.ble.utils.ByteUtils.toShort(mCurrentNo);
        ByLog.d(TAG, "onEf05Changed currentPackage:" + mCurrentPackage);
        // Status 2 is completion, 1 is progress and anything else is failure, each reported under
        // "ef05".
        if (resValue == 2) {
            mStatusCallback.onCommandResponse("ef05", resValue, "下载完成");
        } else if (resValue == 1) {
            // Integer percentage of packages acknowledged. For example, 125 of 250 packages gives
            // 125*100/250 = 50.
            int progress = mCurrentPackage * 100 / mPackageArr.size();
            ByLog.d(TAG, "onEf05Changed progress:" + progress);

            mStatusCallback.onCommandResponse("ef05", resValue, Integer.toString(progress));

        } else {
            String errorMsg = "遥控器下载码库失败！";
            mStatusCallback.onCommandResponse("ef05", resValue, errorMsg);
        }
    }

    /**
     * Converts Message.what back to handler_key through its ordinal and handles the timeout and
     * the retry.
     */
    private void onHandleMessage(Message msg) {
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        switch (key) {
            // Ends the attempt: clears the flag so later errors schedule no retries, removes any
            // pending retry and cancels the library's connect.
            case CONNECTING_TIMEOUT:
                mIsStartConnecting = false;
                baseHandler.removeMessages(handler_key.CONNECT_DEVICE.ordinal());
                if (mBleDevice != null) {
                    getBle().cancelConnecting(mBleDevice);
                }
                break;

            // Retries with the stored device and callback. The 2000 ms delay comes from
            // onConnectException.
            case CONNECT_DEVICE:
                getBle().connect(mBleDevice, mConnectCallback);
                break;

            case MAX:
                break;
        }
    }

    /**
     * Writes one package to the download characteristic and returns only whether the write was
     * queued. Delivery is followed up in the callback, which sends the next package or reports an
     * interruption under "ef05".
     */
    private boolean sendDataByArray(final UUID charUuid, byte[] packageBytes) {
        try {
            boolean writeByUuid = getBle().writeByUuid(mBleDevice, packageBytes, mGattDownloadService.getUuid(), charUuid, new BleWriteCallback<BleRssiDevice>() {

                @Override
                public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                    ByLog.i(TAG, "sendDataByArray onWriteSuccess mCurrentPackage:" + mCurrentPackage);

                    // The chain stops once the device's acknowledged number reaches the package
                    // count, or when cancel is set. For example, after an ef05 notification sets
                    // mCurrentPackage to 5, the next success writes mPackageArr.get(5), whose
                    // header index is 6.
                    if (mCurrentPackage < mPackageArr.size()) {
                        //如果用户取消下载，停止发送
                        if (mIsCancelDownload) {
                            return;
                        }

                        sendDataByArray(charUuid, mPackageArr.get(mCurrentPackage));
                    }

                }

                @Override
                public void onWriteFailed(BleRssiDevice device, int failedCode) {
                    super.onWriteFailed(device, failedCode);
                    ByLog.w(TAG, "sendDataByArray onWriteFailed");
                    if (mStatusCallback != null) {
                        mStatusCallback.onCommandResponse("ef05", -1, "下载码库中断异常,请断电重启遥控器！");
                    }
                }

            });
            ByLog.v(TAG, "sendDataByArray writeByUuid res:" + writeByUuid);
            return writeByUuid;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

}
