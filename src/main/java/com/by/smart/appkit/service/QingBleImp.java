/*
 * Drives one BLE device through a small library: initBleConfig sets up the library, findBleDevice
 * scans for an exact MAC and connects, and connectDevice negotiates the MTU and enables
 * notifications. After that it sends room-number, scene and property commands, and runs a firmware
 * upload, over GATT characteristics chosen by UUID prefix. Device replies arrive as notifications,
 * which go either to on9F02Changed (command replies and the key handshake) or to on9F05Changed
 * (the firmware upload steps), and results are reported through mStatusCallback.onCommandResponse.
 * After the key handshake, mIsSecretMode makes command methods encrypt their payloads with
 * QingAESUtil and makes command replies go through decryption. Every write needs mGattService,
 * which is set only in onServicesDiscovered, so commands must wait for the service to be found.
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
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.QingAESUtil;

import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

public class QingBleImp extends BaseBleServiceDelegate {
    /**
     * mCrcPkgArr holds the firmware split into CRC_PKG_SIZE blocks, with only the last one
     * shorter. mPackageArr holds every block cut into packets of at most DOWNLOAD_DATA_LEN bytes,
     * in file order, so the packets of block i sit next to each other. splitFileToPackageData
     * rebuilds both lists.
     */
    private List<byte[]> mPackageArr,mCrcPkgArr;

    private final static String TAG = "";

    /**
     * The OTA data characteristic is cached after the first lookup in writeOtaData, and later
     * transfers reuse it without searching again.
     */
    private BluetoothGattCharacteristic mCharOtaData;

    private String mCodeLibraryName;//bin文件

    /**
     * Index into mPackageArr of the packet being written. During a CRC check it still points at
     * the last packet of the current block.
     */
    private int mCurrentPackage = 0;//当前包的序列号

    private BleReadCallback mReadCallback;

    /**
     * Runs the delayed writes of the next firmware packet (message 1). Created with no Looper
     * argument, so it uses the Looper of the thread that builds this object.
     */
    private MyHandler baseHandler = new MyHandler(this);

    private QingAESUtil mQingAESUtil;

    /**
     * Holds its owner only weakly, so a delayed message still in the queue does not keep a
     * released QingBleImp alive. Messages that arrive after the owner has been collected are
     * dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<QingBleImp> mActivity;

        private MyHandler(QingBleImp activity) {
            this.mActivity = new WeakReference<QingBleImp>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QingBleImp activity = mActivity.get();
            if (activity == null) {
                return;
            }
            try {
                // Any exception from the packet write is caught here, so it never reaches the
                // looper thread.
                activity.onHandleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checked in the packet-write success callback to stop the chain. It is set by
     * releaseBleResource and setCancelDownload, and cleared again when an upgrade starts.
     */
    private boolean mIsCancelDownload = false;

    /**
     * Packet payload size. 220 is used until onMtuChanged replaces it with the negotiated MTU
     * minus 4.
     */
    private int DOWNLOAD_DATA_LEN = 220;
    private final static int CRC_PKG_SIZE = 2 * 1024;

    /**
     * Index into mCrcPkgArr of the block being sent. writeOneAreaData multiplies it by
     * CRC_PKG_SIZE to get the device address of that block.
     */
    private int mAreaIndex = 0;
    /**
     * Number of packets in a full block, set only in onMtuChanged. writeOtaData uses it to decide
     * when a block is finished and its CRC must be checked.
     */
    private int mPkgCrcCount = 0;

    /**
     * True only after the device accepts the 0x21 shared-key check. It is reset on each
     * connectDevice call and on CONNECT_FAILED.
     */
    private Boolean mIsSecretMode = false;

    public QingBleImp() {

    }

    @Override
    public void releaseBleResource() {
        ByLog.e(TAG, "releaseBleResource");
        // mStatusCallback is cleared first, so callbacks fired during the teardown below skip
        // their status reports wherever they check it for null. Any exception is printed and
        // swallowed, so teardown never throws to the caller.
        try {
            mIsCancelDownload = true;
            mStatusCallback = null;
            mReadCallback = null;
            mBleDeviceStatus = 0;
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
            // After disconnecting and releasing the library, the device is forgotten and pending
            // packet messages are removed, so no delayed writeOtaData runs after release.
            getBle().disconnectAll();
            getBle().released();
            mBleDevice = null;
            baseHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置蓝牙通讯基本参数
     */
    @Override
    public void initBleConfig(Context context, String otaBinPath) {
        ByLog.d(TAG, "initBleConfig");
        // Sets up the library: no auto-connect, 3 connect retries, a 10 s connect timeout, a 12 s
        // scan period and at most 2 connections. The factory makes the library build BleRssiDevice
        // objects, which is the type every callback in this class expects. Init success or failure
        // is only logged; the otaBinPath argument is not used here.
        mServiceUuid = "";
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
                .setUuidService(UUID.fromString(cn.com.heaton.blelibrary.ble.utils.UuidUtils.uuid16To128("")))
                .setUuidWriteCha(UUID.fromString(cn.com.heaton.blelibrary.ble.utils.UuidUtils.uuid16To128("")))
                .setUuidReadCha(UUID.fromString(cn.com.heaton.blelibrary.ble.utils.UuidUtils.uuid16To128("")))
                .setUuidNotifyCha(UUID.fromString(cn.com.heaton.blelibrary.ble.utils.UuidUtils.uuid16To128("")))
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new cn.com.heaton.blelibrary.ble.Ble.InitCallback() {
                    @Override
                    public void success() {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "");  //初始化成功
                    }

                    @Override
                    public void failed(int failedCode) {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "" + failedCode); //初始化失败
                    }
                });
    }

    /**
     * 通过广播筛选找蓝牙设备
     */
    @Override
    public void findBleDevice(String filterKey, String deviceMac) {
        this.mFilterKey = filterKey;
        ByLog.d(TAG, "findBleDevice mFilterKey:" + mFilterKey + ", mFilterMac:" + mFilterMac);
        this.mFilterMac = deviceMac;
        // The scan callback is created once and reused by later scans, so it always reads the
        // current mFilterMac field, not the value captured at creation.
        if (mScanCallback == null) {
            mScanCallback = new BleScanCallback<BleRssiDevice>() {
                @Override
                public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {
                    String deviceName = device.getBleName();
                    if (deviceName != null && !TextUtils.isEmpty(deviceName)) {
                        String macAddress = device.getBleAddress();
                        if (macAddress != null && !TextUtils.isEmpty(macAddress)) {
                            // String.equals is case-sensitive, so deviceMac must match the
                            // library's address text exactly; devices with an empty name or
                            // address are skipped before this test.
                            if (macAddress.equals(mFilterMac)) {
                                // On a match, the code stores the RSSI and the parsed scan record,
                                // keeps the device, stops scanning and connects, all while holding
                                // the library's locker. If several scan results arrive together,
                                // the lock keeps these steps from interleaving.
                                synchronized (getBle().getLocker()) {
                                    ByLog.d(TAG, "onLeScan macAddress:" + macAddress);
                                    device.setRssi(rssi);
                                    device.setScanRecord(cn.com.heaton.blelibrary.ble.model.ScanRecord.parseFromBytes(scanRecord));
                                    setBleDevice(device);
                                    getBle().stopScan();
                                    connectDevice();
                                }
                            }
                        }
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
                    ByLog.d(TAG, "");
                    // NOT_FOUND_DEVICE is reported only when no device was stored. A scan that
                    // stops after a match is therefore silent, because the connect status follows
                    // instead.
                    if (mStatusCallback != null && mBleDevice == null)
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed errorCode:" + errorCode);
                    if (mStatusCallback != null && mBleDevice == null)
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                }
            };
        }

        try {
            // If startScan throws, the caller gets NOT_FOUND_DEVICE instead of an exception.
            getBle().startScan(mScanCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (mStatusCallback != null)
                mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
        }
    }


    /**
     * 连接蓝牙设备
     */
    @Override
    public void connectDevice() {
        if (mBleDevice == null) {
            ByLog.w(TAG, "connectDevice is null ,return");
            return;
        }
        // Each new connection starts unencrypted; the key handshake must run again before
        // encrypted commands are sent.
        mIsSecretMode = false;
        if (mConnectCallback == null) {
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            mConnectCallback = new BleConnectCallback<BleRssiDevice>() {

                @Override
                public void onConnectionChanged(final BleRssiDevice device) {
                    // The library's connection state is forwarded as-is, so ByService status codes
                    // must match the library's state values, including CONNECT_FAILED.
                    mBleDeviceStatus = device.getConnectionState();
                    if (mStatusCallback != null)
                        mStatusCallback.onStatusChanged(mBleDeviceStatus);

                    if (mBleDeviceStatus == ByService.CONNECT_FAILED) {
                        //清空设备的秘钥传输状态
                        mIsSecretMode = false;
                    }
                    ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" + device.getConnectionState());
                }

                @Override
                public void onConnectException(BleRssiDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);
                    // Error 2030 is ignored while the stored device already reports itself
                    // connected. Any other exception marks the state CONNECT_FAILED, but only when
                    // a status callback is present.
                    if (errorCode == 2030 && mBleDevice != null && mBleDevice.isConnected()) {
                        return;
                    } else {
                        if (mStatusCallback != null) {
                            mBleDeviceStatus = ByService.CONNECT_FAILED;
                            mStatusCallback.onStatusChanged(ByService.CONNECT_FAILED);
                        }
                    }
                }

                @Override
                public void onConnectTimeOut(BleRssiDevice device) {
                    super.onConnectTimeOut(device);
                    ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
                }

                @Override
                public void onServicesDiscovered(BleRssiDevice device, final BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    // With no status callback the discovered services are ignored and mGattService
                    // stays as it was.
                    if (mStatusCallback == null) return;

                    List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
                    for (BluetoothGattService gattService : bluetoothGattServices) {
                        String serviceName = gattService.getUuid().toString();
                        // Picks the first service whose UUID string contains mServiceUuid.
                        // NOT_FOUND_SERVICE is reported only if mGattService is still null after
                        // the loop.
                        if (serviceName.contains(mServiceUuid)) {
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
                public void onReady(BleRssiDevice bleRssiDevice) {
                    super.onReady(bleRssiDevice);
                    ByLog.e(TAG, "BleConnectCallback onReady");
                    // After the connection is ready the code asks for MTU 113, and notifications
                    // are enabled only in the reply. SERVICE_READY therefore comes only after the
                    // MTU is negotiated, and packet sizes follow the MTU actually granted, not the
                    // one asked for.
                    getBle().setMTU(mBleDevice.getBleAddress(), 113, new BleMtuCallback<BleRssiDevice>() {
                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status) {
                            super.onMtuChanged(device, mtu, status);
                            ByLog.e(TAG, "" + mtu + ", status:" + status);
                            setNotifyCallback();
                            // Example: if MTU 113 is granted, a packet is 109 bytes. 2048 / 109 is
                            // 18 with 86 bytes left over, so mPkgCrcCount is 19 and the last
                            // packet of a full block holds 86 bytes.
                            DOWNLOAD_DATA_LEN = mtu - 4;
                            if (CRC_PKG_SIZE % DOWNLOAD_DATA_LEN == 0) {
                                mPkgCrcCount = CRC_PKG_SIZE / DOWNLOAD_DATA_LEN;
                            } else {
                                mPkgCrcCount = CRC_PKG_SIZE / DOWNLOAD_DATA_LEN + 1;
                            }
                        }
                    });
                }
            };
        }

        //去连接BLE设备
        ByLog.d(TAG, "connectBleDevice ble connect");
        getBle().connect(mBleDevice, mConnectCallback);
    }


    //设置通知回调接口
    private void setNotifyCallback() {
        getBle().enableNotify(mBleDevice, true, new BleNotifyCallback<BleRssiDevice>() {
            @Override
            public void onNotifySuccess(BleRssiDevice bleRssiDevice) {
                super.onNotifySuccess(bleRssiDevice);
                ByLog.d(TAG, "enableNotifyByUuid onNotifySuccess");
                // SERVICE_READY is the state that means commands can be sent: the service is
                // found, the MTU is set and notifications are on.
                mBleDeviceStatus = ByService.SERVICE_READY;
                if (mStatusCallback != null) {
                    mStatusCallback.onStatusChanged(ByService.SERVICE_READY);
                }
            }

            @Override
            public void onNotifyFailed(BleRssiDevice bleRssiDevice, int failedCode) {
                super.onNotifyFailed(bleRssiDevice, failedCode);
                ByLog.d(TAG, "enableNotifyByUuid onNotifyFailed");
            }

            @Override
            public void onNotifyCanceled(BleRssiDevice bleRssiDevice) {
                super.onNotifyCanceled(bleRssiDevice);
                ByLog.d(TAG, "enableNotifyByUuid onNotifyCanceled");
            }

            @Override
            public void onChanged(BleRssiDevice bleRssiDevice, BluetoothGattCharacteristic characteristic) {
                String charUUID = characteristic.getUuid().toString();
                ByLog.d(TAG, "setNotifyCallback onChanged characteristic uuid:" + charUUID);
                // Without a status callback, incoming notifications are dropped unread.
                if (mStatusCallback == null) return;

                // Routing depends only on the UUID prefix, and the first matching test wins.
                // Notifications from other characteristics are ignored.
                if (charUUID.startsWith("")) {
                    on9F02Changed(characteristic);
                } else if (charUUID.startsWith("")) {
                    on9F05Changed(characteristic);
                }
            }
        });
    }


    private void setReadCallBack() {
        mReadCallback = new BleReadCallback<BleRssiDevice>() {
            @Override
            public void onReadSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                super.onReadSuccess(device, characteristic);
                String charUUID = characteristic.getUuid().toString();
                ByLog.i(TAG, "onReadSuccess characteristic uuid:" + charUUID);
                // A successful read resets mTryConnectTimes. The value is then passed on as text:
                // one characteristic is read with ConvertUtils.bytes2String, the other with
                // ByteUtils.bytesToString.
                mTryConnectTimes = 0;
                if (mStatusCallback == null) return;

                byte[] receiveBytes = characteristic.getValue();
                ByLog.i(TAG, "onReadSuccess characteristic receiveBytes:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(receiveBytes));

                if (charUUID.contains("")) {
                    ByLog.d(TAG, "onReadSuccess mac:" + ConvertUtils.bytes2String(receiveBytes));
                    mStatusCallback.onCommandResponse("", 1, ConvertUtils.bytes2String(receiveBytes));
                } else if (charUUID.contains("")) {
                    mStatusCallback.onCommandResponse("", 1, cn.com.heaton.blelibrary.ble.utils.ByteUtils.bytesToString(receiveBytes));
                }
            }

            @Override
            public void onReadFailed(BleRssiDevice device, int failedCode) {
                ByLog.e(TAG, "onReadFailed failedCode:" + failedCode);
            }
        };
    }


    private void on9F02Changed(BluetoothGattCharacteristic characteristic) {
        byte[] receiveBytes = characteristic.getValue();
        ByLog.i(TAG, "on9F02Changed characteristic receiveBytes:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(receiveBytes));
        byte code0 = receiveBytes[0];
        // In secret mode, any reply whose first byte is nonzero and at most 9, compared as a
        // signed byte, goes to decryption instead. Handshake codes 0x00, 0x20 and 0x21 and
        // property codes 0x42 and 0x43 are always read as plain bytes.
        if (mIsSecretMode && code0 != 0x00 && code0 <= 9) {
            decrypt9F02Bytes(receiveBytes);

        } else if (code0 == 0x01) {//清除房间号
            //回复: code0 + result(1 0x00:成功)

            if (receiveBytes[1] == 0) {
                // A status byte of 0 means success; any other value is reported as -1.
                mStatusCallback.onCommandResponse("clearRoomNo", 1, "清除房间号成功");
            } else {
                mStatusCallback.onCommandResponse("clearRoomNo", -1, "");

            }

        } else if (code0 == 0x02) {//设置房间号
            mStatusCallback.onCommandResponse("setRoomNo", 1, "设置房间号成功");

        } else if (code0 == 0x03) {//清除条件场景

            mStatusCallback.onCommandResponse("clearConditionScene", 1, "清除触发场景成功");

        } else if (code0 == 0x04) {//设置条件场景

            mStatusCallback.onCommandResponse("setConditionScene", 1, "设置触发场景成功");

        } else if (code0 == 0x05) {//清除执行场景

            mStatusCallback.onCommandResponse("clearExecuteScene", 1, "清除执行场景成功");

        } else if (code0 == 0x06) {//设置执行场景

            mStatusCallback.onCommandResponse("setExecuteScene", 1, "设置执行场景成功");

        } else if (code0 == 0x07) {//删除某一条执行场景

            mStatusCallback.onCommandResponse("deleteExecuteScene", 1, "删除单条执行场景成功");

        } else if (code0 == 0x08) {//清除所有场景

            mStatusCallback.onCommandResponse("clearAllScene", 1, "清除全部场景成功");

        } else if (code0 == 0x09) {//读取房间号
            //回复: code0 + roomNo(4)

            if (receiveBytes.length >= 5) {
                // Bytes 1 to 4 of the reply are the room number, turned into an int by
                // ByteUtils.bytesToInt. If the reply is shorter than 5 bytes, 0 is reported.
                byte[] roomNoBytes = new byte[4];
                for (int i = 1; i < 5; i++) {
                    roomNoBytes[i - 1] = receiveBytes[i];
                }
                int roomNO = cn.com.heaton.blelibrary.ble.utils.ByteUtils.bytesToInt(roomNoBytes);
                ByLog.i(TAG, "onChanged roomNo:" + roomNO);
                mStatusCallback.onCommandResponse("readRoomNo", roomNO, "");
            } else {
                mStatusCallback.onCommandResponse("readRoomNo", 0, "");
            }

        } else if (code0 == 0x42) {//上报属性
            // The whole notification, command byte included, is passed on as a hex string.
            String mac = ConvertUtils.bytes2HexString(receiveBytes);
            mStatusCallback.onCommandResponse("notifyProp", 0, mac);

        } else if (code0 == 0x43) {//属性解除锁定
            if (receiveBytes[1] == 0x01) {
                mStatusCallback.onCommandResponse("unlockProp", 1, "");
            } else {
                mStatusCallback.onCommandResponse("unlockProp", 0, "");
            }
        } else if (code0 == 0x00) {//打开安全通讯模式
            // Status 1 starts the key exchange. Statuses 2, 3 and 4 are passed on as they are, and
            // any other value is reported as -1.
            byte code1 = receiveBytes[1];
            if (code1 == 1) {
                enableSecretMode();
            } else if (code1 == 2) {
                mStatusCallback.onCommandResponse("9f02ErrorInfo", 2, "");
            } else if (code1 == 3) {
                mStatusCallback.onCommandResponse("9f02ErrorInfo", 3, "");
            } else if (code1 == 4) {
                mStatusCallback.onCommandResponse("9f02ErrorInfo", 4, "");
            } else {
                mStatusCallback.onCommandResponse("9f02ErrorInfo", -1, "");
            }
        } else if (code0 == 0x20) {//收到模块返回的密钥
            // The reply must be exactly 65 bytes: the 0x20 command byte and the device's 64-byte
            // key. The shared secret is built from those 64 bytes and then checked at once through
            // verifyShareKey. A key that cannot be used reports error 0x07; a wrong length reports
            // error 0x05.
            if (receiveBytes.length == 65) {
                try {
                    byte[] getKeyBytes = new byte[64];
                    System.arraycopy(receiveBytes, 0x01, getKeyBytes, 0x00, getKeyBytes.length);
                    mQingAESUtil.generateSharedSecret(getKeyBytes);
                    verifyShareKey();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mStatusCallback.onCommandResponse("9f02ErrorInfo", 0x07, "");
                }
            } else {
                mStatusCallback.onCommandResponse("9f02ErrorInfo", 0x05, "秘钥长度异常");
            }
        } else if (code0 == 0x21) {//校验共享秘钥

            byte code1 = receiveBytes[1];
            // Only status 0 turns on secret mode. From then on, command methods encrypt and
            // command replies are decrypted; any other status is passed on and secret mode stays
            // off.
            if (code1 == 0x00) {
                mIsSecretMode = true;
                mStatusCallback.onCommandResponse("9f02CreateShareKey", 0, "验证共享秘钥成功");
            } else {
                mStatusCallback.onCommandResponse("9f02CreateShareKey", code1, "");
            }
        }
    }


    private void on9F05Changed(BluetoothGattCharacteristic characteristic) {
        byte[] receiveBytes = characteristic.getValue();
        ByLog.i(TAG, "on9F05Changed characteristic receiveBytes:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(receiveBytes));

        byte code0 = receiveBytes[0];
        // Every firmware reply is read as a command byte followed by a status byte.
        byte code1 = receiveBytes[1];

        // Upgrade start accepted: the file is split, the packet and block indexes go back to 0,
        // cancellation is cleared, and the address of block 0 is sent. The order matters because
        // writeOneAreaData reads mAreaIndex.
        if (code0 == 0x00) {//开始升级的回复，成功后拆分固件并发送第一个分区
            if (code1 == 0x00) {
                splitFileToPackageData();
                mCurrentPackage = 0;
                mAreaIndex = 0;
                setCancelDownload(false);
                writeOneAreaData();
            } else {
                mStatusCallback.onCommandResponse("", -1, "");
            }
        } else if (code0 == 0x01) {//回复是否可以开始发送数据包
            // The device has accepted a block address, so the packets of the current block are
            // streamed, starting at mCurrentPackage.
            if (code1 == 0x00) {
                writeOtaData();
            } else {
                mStatusCallback.onCommandResponse("", -1, "发送数据失败");
            }
        } else if (code0 == 0x02) {//校验单个分区数据大小以及crc，成功则代表这一次分区已经更新完毕
            if (code1 == 0x00) {//校验成功
                // A CRC check runs while mCurrentPackage still points at the last packet of its
                // block. If that packet is the last in the file, an empty command ends the
                // upgrade. Otherwise both indexes move ahead by one, to the first packet of the
                // next block and to that block's address.
                if (mCurrentPackage == mPackageArr.size() - 1) {
                    writeOtaCommand(new byte[]{});
                } else {
                    mCurrentPackage++;
                    mAreaIndex += 1;
                    writeOneAreaData();
                }
            } else {
                mStatusCallback.onCommandResponse("", -1, "");
            }
        } else if (code0 == 0x03) {//整个升级流程结束
            if (code1 == 0x00) {
                mStatusCallback.onCommandResponse("upgradeOta", code1, "");
            } else {
                mStatusCallback.onCommandResponse("upgradeOta", code1, "");
            }
        }
    }

    //包data拼在一起才是要发送给硬件的data。
    private void splitFileToPackageData() {
        ByLog.d(TAG, "splitFileToPackageData mCodeLibraryName:" + mCodeLibraryName);
        // Without a status callback the lists are left as they were and nothing is reported.
        if (mStatusCallback == null) return;
        FileInputStream fis = null;
        //获取待发送的文件package数组
        try {
            File file = new File(mCodeLibraryName);
            fis = new FileInputStream(file.getAbsolutePath());
            ByLog.d(TAG, "splitFileToPackageData file size:" + file.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing firmware file is reported on "download" with code 0, and the lists are left as
        // they were.
        if (fis == null) {
            mStatusCallback.onCommandResponse("download", 0, "手机未发现固件文件！");
            return;
        }
        try {
            byte[] bytes = cn.com.heaton.blelibrary.ble.utils.ByteUtils.readBytes(fis);
            // Example: a 5000-byte file gives 5000 / 2048 = 2 full blocks with 904 bytes left, so
            // totalCount becomes 3 and the blocks are 2048, 2048 and 904 bytes.
            int totalCount = bytes.length / CRC_PKG_SIZE;
            int lastBlockSize = bytes.length % CRC_PKG_SIZE;
            //如果大小能够被整除，分成 totalCount 个=2048的block，否则
            //分成 totalCount 个=2048的block与最后一个不是2048的block
            if (lastBlockSize != 0) {
                totalCount++;
            }
            ByLog.d(TAG, "splitFileToPackageData split totalCount:" + totalCount);
            // The lists are reused and cleared, so a second upgrade never adds to the packets of
            // the first one.
            if (mCrcPkgArr == null) {
                mCrcPkgArr = new ArrayList<>();
            } else {
                mCrcPkgArr.clear();
            }
            if (mPackageArr == null) {
                mPackageArr = new ArrayList<>();
            } else {
                mPackageArr.clear();
            }
            for (int i = 0; i < totalCount; i++) {
                int length = CRC_PKG_SIZE;
                if ((i == totalCount - 1) && (lastBlockSize != 0)) {
                    length = lastBlockSize;
                }
                byte[] bytes_1 = new byte[length];
                System.arraycopy(bytes, i * CRC_PKG_SIZE, bytes_1, 0, bytes_1.length);
                mCrcPkgArr.add(bytes_1);
                //再把每个 block 按 DOWNLOAD_DATA_LEN 分成多个包
                int multi = length % DOWNLOAD_DATA_LEN;
                int packageCount;
                if (multi == 0) {
                    packageCount = length / DOWNLOAD_DATA_LEN;
                } else
                    packageCount = (length / DOWNLOAD_DATA_LEN) + 1;

                for (int j = 0; j < packageCount; j++) {
                    int size = DOWNLOAD_DATA_LEN;
                    if (j == packageCount - 1) {
                        // Only the last packet of a block can be short. In the 904-byte block it
                        // holds 904 - 109 * 8 = 32 bytes.
                        size = length - DOWNLOAD_DATA_LEN * j;
                    }
                    byte[] packageItemBytes = new byte[size];
                    System.arraycopy(mCrcPkgArr.get(i), DOWNLOAD_DATA_LEN * j, packageItemBytes, 0, packageItemBytes.length);
                    mPackageArr.add(packageItemBytes);
                }
            }
            ByLog.d(TAG, "splitFileToPackageData split block size:" + mCrcPkgArr.size() + ",pkg size:" + mPackageArr.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送当前分区的起始地址
     * <p>
     * 01 loc(4byte)
     */
    private void writeOneAreaData() {
        // Example: block 2 starts at 2 * 2048 = 4096. The 5-byte frame is 0x01 followed by the
        // address, so intToBytes must return exactly 4 bytes or the copy below fails.
        int address = mAreaIndex * CRC_PKG_SIZE;
        ByLog.d(TAG, "writeOneAreaData offset address:" + address + ",mAreaIndex:" + mAreaIndex);
        byte[] addressBytes = cn.com.heaton.blelibrary.ble.utils.ByteUtils.intToBytes(address);


        byte[] bytesArr = new byte[5];
        bytesArr[0] = 0x01;
        System.arraycopy(addressBytes, 0, bytesArr, 1, addressBytes.length);


        ByLog.d(TAG, "writeOneAreaData package info bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bytesArr));
        writeOtaCommand(bytesArr);
    }

    //02 len1 len2 len3 len4 crc1 crc2 crc3 crc4
    private void checkDataCrc() {
        ByLog.d(TAG, "checkDataCrc");
        try {
            // The length sent is 2048 for every block except the last, which sends its real size;
            // 904 in the 5000-byte example.
            int address = CRC_PKG_SIZE;
            if (mAreaIndex == (mCrcPkgArr.size() - 1)) {
                address = mCrcPkgArr.get(mAreaIndex).length;
            }

            ByLog.d(TAG, "checkDataCrc address:" + address
                    + ",areaIndex:" + mAreaIndex);

            byte[] sizeBytes = cn.com.heaton.blelibrary.ble.utils.ByteUtils.intToBytes(address);

            byte[] bytesArr = new byte[9];
            bytesArr[0] = 0x02;
            System.arraycopy(sizeBytes, 0, bytesArr, 1, sizeBytes.length);

            //宣告一个新的CRC32
            CRC32 crc32Public = new CRC32();
            //更新CRC校验值
            crc32Public.update(mCrcPkgArr.get(mAreaIndex), 0, mCrcPkgArr.get(mAreaIndex).length);
            //获取当前校验值
            long pcInitPacketCrcLong = crc32Public.getValue() & 0xFFFFFFFFL;
            ByLog.i(TAG, String.format(Locale.US, "writeInitPacket initPacket in phone crc = %08X", pcInitPacketCrcLong));
            //crc循环校验
            int pcInitPacketCrcInt = (int) pcInitPacketCrcLong;
            byte[] crcBytes = cn.com.heaton.blelibrary.ble.utils.ByteUtils.intToBytes(pcInitPacketCrcInt);
            // The finished 9-byte frame is 0x02, then 4 length bytes, then 4 CRC bytes. The
            // device's 0x02 reply then decides in on9F05Changed whether the next block is sent.
            System.arraycopy(crcBytes, 0, bytesArr, 5, crcBytes.length);

            ByLog.i(TAG, "checkDataCrc bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bytesArr));

            writeOtaCommand(bytesArr);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 开始发送OTA数据
     */
    public void startToSendOtaData() {
        ByLog.d(TAG, "startToSendOtaData");
        // An empty write to the OTA control characteristic. A following notification with command
        // 0x00 and status 0 starts the file split in on9F05Changed.
        writeOtaCommand(new byte[]{});
    }


    /**
     * 写入OTA命令
     *
     * @param bytes 要写入的命令
     */
    private void writeOtaCommand(final byte[] bytes) {
        BluetoothGattCharacteristic charReset = null;
        // The control characteristic is found again on every call: it is the first one in
        // mGattService whose UUID has the expected prefix.
        for (final BluetoothGattCharacteristic character : mGattService.getCharacteristics()) {
            if (character.getUuid().toString().startsWith("")) {
                charReset = character;
                break;
            }
        }

        if (charReset == null) {
            if (mStatusCallback != null)
                mStatusCallback.onCommandResponse("", -1, "write未发现9f05信息！");
            ByLog.d(TAG, "writeOtaDataToDevice charReset null");
        } else {
            ByLog.i(TAG, "writeOtaDataToDevice bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bytes));
            // writeByUuid's boolean result is only logged, and the callback only logs success. A
            // failed control write sends no report to mStatusCallback, so the upgrade simply waits
            // for a reply that may not come.
            final boolean res = getBle().writeByUuid(mBleDevice, bytes, mGattService.getUuid(), charReset.getUuid(), new BleWriteCallback<BleRssiDevice>() {
                @Override
                public void onWriteSuccess(BleRssiDevice bleRssiDevice, BluetoothGattCharacteristic characteristic) {
                    ByLog.d(TAG, "writeOtaDataToDevice onWriteSuccess");
                }
            });
            ByLog.d(TAG, "writeOtaDataToDevice res:" + res);
        }
    }


    /**
     * 链式调用发送Ota数据
     * 每写完一个包再发下一个，写完一个分区的包后校验一次 crc
     */
    private void writeOtaData() {
        if (mStatusCallback == null) {
            ByLog.w(TAG, "writeOtaData mStatusCallback is null");
            return;
        }
        // The characteristic is searched for only while the cache is empty. If it is not found,
        // "download" gets -1 and no packet is sent.
        if (mCharOtaData == null) {
            for (final BluetoothGattCharacteristic character : mGattService.getCharacteristics()) {
                if (character.getUuid().toString().startsWith("")) {
                    mCharOtaData = character;
                    break;
                }
            }
        }

        if (mCharOtaData == null) {
            mStatusCallback.onCommandResponse("download", -1, "write未发现9f06信息！");
            return;
        }

        try {
            final boolean res = getBle().writeByUuid(mBleDevice, mPackageArr.get(mCurrentPackage)
                    , mGattService.getUuid(), mCharOtaData.getUuid(), new BleWriteCallback<BleRssiDevice>() {
                        @Override
                        public void onWriteSuccess(BleRssiDevice bleRssiDevice, BluetoothGattCharacteristic characteristic) {
                            ByLog.i(TAG, "writeOtaData onWriteSuccess mCurrentPackage:" + mCurrentPackage);
                            // After cancellation, the success callback sends no progress and does
                            // not schedule the next packet.
                            if (mIsCancelDownload) return;

                            // Progress is whole-file based with integer division. Example: after
                            // packet index 18 of 47, it is 100 * 19 / 47 = 40.
                            int progress = (100 * (mCurrentPackage + 1) / mPackageArr.size());
                            ByLog.d(TAG, "writeOtaData progress:" + progress);
                            mStatusCallback.onCommandResponse("download", 1, Integer.toString(progress));
                            if (mCurrentPackage < (mPackageArr.size() - 1)) {
                                // With 19 packets per block, indexes 0 to 17 go on to the next
                                // packet. At index 18, 19 % 19 == 0, so block 0's CRC is checked
                                // instead. The last packet of the file always triggers a check,
                                // whatever its block size.
                                if ((mCurrentPackage == 0) || ((mCurrentPackage + 1) % mPkgCrcCount != 0)) {
                                    mCurrentPackage++;
                                    // The next packet is written through the handler 50 ms later,
                                    // not directly inside the write callback.
                                    baseHandler.sendEmptyMessageDelayed(1, 50);
                                } else {
                                    checkDataCrc();
                                }
                            } else {
                                checkDataCrc();
                            }
                        }

                        @Override
                        public void onWriteFailed(BleRssiDevice bleRssiDevice, int failedCode) {
                            super.onWriteFailed(bleRssiDevice, failedCode);
                            ByLog.w(TAG, "writeOtaData onWriteFailed");
                            // Write failure reports code -2 on "download" and ends the chain; no
                            // retry is made.
                            mStatusCallback.onCommandResponse("download", -2, "手机端往设备端下载估计出错！");
                        }
                    });
            if (!res) {
                ByLog.e(TAG, "writeOtaData writeByUuid res:" + res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onHandleMessage(Message msg) {
        int messageKey = msg.what;
        ByLog.d(TAG, "onHandleMessage key:" + messageKey);
        switch (messageKey) {
            // Message 1 is the only key used, and it is sent only by the packet chain in
            // writeOtaData.
            case 1:
                writeOtaData();
                break;
            default:
                break;
        }
    }

    /**
     * 读取房间号
     */
    public void readRoomNo() {
        ByLog.d(TAG, "readRoomNo");
        // Encrypted form: key 0x09 with an empty payload. Plain form: the single byte 0x09.
        if (mIsSecretMode) {
            writeEncryptCommandToDevice((byte) 0x09, new byte[]{});
        } else {
            writeCommandToDevice(new byte[]{0x09});
        }
    }

    /**
     * 向设备写入属性
     */
    public void setDeviceProp(byte[] bytes) {
        ByLog.d(TAG, "setDeviceProp bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bytes));
        // Property frames are always sent unencrypted, whatever mIsSecretMode says; the caller's
        // bytes go out unchanged.
        writeCommandToDevice(bytes);
    }

    public void getDeviceProp(byte[] bytes) {
        ByLog.d(TAG, "getDeviceProp bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bytes));
        writeCommandToDevice(bytes);
    }

    public void unlockProp() {
        ByLog.d(TAG, "unlockProp");
        writeCommandToDevice(new byte[]{});
    }

    /**
     * 写入房间号
     */
    public void writeRoomNo(int roomNO) {
        ByLog.d(TAG, "writeRoomNo roomNO:" + roomNO);
        // Frame is 0x02 followed by the bytes from intToBytes. In secret mode this whole frame,
        // command byte included, is encrypted and then prefixed with 0x02 again.
        byte[] roomBytes = cn.com.heaton.blelibrary.ble.utils.ByteUtils.intToBytes(roomNO);

        ByLog.d(TAG, "writeRoomNo roomBytes:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(roomBytes));
        byte[] sendBytes = new byte[roomBytes.length + 1];
        sendBytes[0] = 0x02;
        System.arraycopy(roomBytes, 0, sendBytes, 1, roomBytes.length);

        ByLog.d(TAG, "writeRoomNo bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(sendBytes));

        if (mIsSecretMode) {

            writeEncryptCommandToDevice((byte) 0x02, sendBytes);
        } else {
            writeCommandToDevice(sendBytes);
        }
    }


    /**
     * 清除房间号
     */
    public void clearRoomNo() {
        ByLog.d(TAG, "clearRoomNo");
        if (mIsSecretMode) {
            // The encrypted and plain frames differ: secret mode encrypts the payload 0x01 0x01
            // under key 0x01, while plain mode sends only 0x01.
            writeEncryptCommandToDevice((byte) 0x01, new byte[]{0x01, 0x01});
        } else {
            writeCommandToDevice(new byte[]{0x01});
        }
    }

    /**
     * 设置条件场景
     */
    public void setConditionScene(String bytesStr) {
        ByLog.d(TAG, "setConditionScene");
        // The caller supplies the full command as hex text, command byte included. In secret mode
        // that decoded array is encrypted under key 0x04.
        byte[] bytesArr = ConvertUtils.hexString2Bytes(bytesStr);

        ByLog.d(TAG, "setConditionScene bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bytesArr));
        if (mIsSecretMode) {
            writeEncryptCommandToDevice((byte) 0x04, bytesArr);
        } else {
            writeCommandToDevice(bytesArr);
        }
    }

    public void clearConditionScene() {
        ByLog.d(TAG, "clearConditionScene");
        if (mIsSecretMode) {
            writeEncryptCommandToDevice((byte) 0x03, new byte[]{});
        } else {
            writeCommandToDevice(new byte[]{0x03});
        }
    }

    /**
     * 设置执行场景
     */
    public void setExecuteScene(String bytesStr) {
        ByLog.d(TAG, "setExecuteScene");
        // As with condition scenes, the hex string holds the whole command. In secret mode it is
        // encrypted under key 0x06.
        byte[] bytesArr = ConvertUtils.hexString2Bytes(bytesStr);

        ByLog.d(TAG, "setExecuteScene bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bytesArr));
        if (mIsSecretMode) {
            writeEncryptCommandToDevice((byte) 0x06, bytesArr);
        } else {
            writeCommandToDevice(bytesArr);
        }
    }

    public void clearExecuteScene() {
        ByLog.d(TAG, "clearExecuteScene");
        if (mIsSecretMode) {
            writeEncryptCommandToDevice((byte) 0x05, new byte[]{});
        } else {
            writeCommandToDevice(new byte[]{0x05});
        }
    }

    /**
     * 删除某一条执行场景
     * 07 dno(4)
     */
    public void deleteOneExecuteScene(int dno) {
        ByLog.d(TAG, "deleteOneExecuteScene");
        byte[] dnoBytes = cn.com.heaton.blelibrary.ble.utils.ByteUtils.intToBytes(dno);
        ByLog.d(TAG, "deleteOneExecuteScene sceneNoBytes:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(dnoBytes));
        // Frame is 0x07 followed by the scene number from intToBytes. In secret mode the whole
        // frame is encrypted under key 0x07.
        byte[] bytesArr = new byte[dnoBytes.length + 1];
        bytesArr[0] = 0x07;
        System.arraycopy(dnoBytes, 0, bytesArr, 1, dnoBytes.length);

        ByLog.d(TAG, "deleteOneExecuteScene bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bytesArr));
        if (mIsSecretMode) {
            writeEncryptCommandToDevice((byte) 0x07, bytesArr);
        } else {
            writeCommandToDevice(bytesArr);
        }
    }

    public void clearAllScene() {
        ByLog.d(TAG, "clearAllScene");
        if (mIsSecretMode) {
            writeEncryptCommandToDevice((byte) 0x08, new byte[]{});
        } else {
            writeCommandToDevice(new byte[]{0x08});
        }
    }

    public void setCancelDownload(boolean cancel) {
        // Removing the handler's messages drops a packet write that is already scheduled. The flag
        // then stops the success callback of a write still in flight from scheduling another.
        if (cancel) {
            baseHandler.removeCallbacksAndMessages(null);
        }
        mIsCancelDownload = cancel;
    }

    public void setOtaFilePath(String path) {
        mCodeLibraryName = path;
    }

    private void writeCommandToDevice(byte[] bytes) {
        ByLog.d(TAG, "writeCommandToDevice");
        BluetoothGattCharacteristic charReset = null;
        // Plain commands go to the first characteristic in mGattService whose UUID has the
        // expected prefix. If none is found, -1 is reported on an empty command name.
        for (BluetoothGattCharacteristic i : mGattService.getCharacteristics()) {
            if (i.getUuid().toString().startsWith("")) {
                charReset = i;
                break;
            }
        }

        if (charReset == null) {
            if (mStatusCallback != null)
                mStatusCallback.onCommandResponse("", -1, "write未发现9f01信息！");
            ByLog.d(TAG, "writeCommandToDevice charReset null");
        } else {


            ByLog.i(TAG, "writeCommandToDevice bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bytes));
            // Only success is logged. A write that the library refuses or that fails is reported
            // nowhere but the log.
            final boolean res = getBle().writeByUuid(mBleDevice, bytes, mGattService.getUuid(), charReset.getUuid(), new BleWriteCallback<BleRssiDevice>() {
                @Override
                public void onWriteSuccess(BleRssiDevice bleRssiDevice, BluetoothGattCharacteristic characteristic) {
                    ByLog.d(TAG, "writeCommandToDevice onWriteSuccess");
                }
            });
            ByLog.d(TAG, "writeCommandToDevice res:" + res);
        }
    }

    //传输时使用加密方式
    private void writeEncryptCommandToDevice(byte key, byte[] bytes) {
        ByLog.d(TAG, "writeEncryptCommandToDevice");
        BluetoothGattCharacteristic charReset = null;
        for (BluetoothGattCharacteristic i : mGattService.getCharacteristics()) {
            if (i.getUuid().toString().startsWith("")) {
                charReset = i;
                break;
            }
        }

        if (charReset == null) {
            if (mStatusCallback != null)
                mStatusCallback.onCommandResponse("", -1, "write未发现9f01信息！");
            ByLog.d(TAG, "writeEncryptCommandToDevice charReset null");
        } else {
            ByLog.i(TAG, "writeEncryptCommandToDevice bytesArr:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(bytes));
            try {
                // The frame is the unencrypted key byte followed by the output of
                // convertToEncryptByTAG. If encryption or the write throws, -3 is reported on an
                // empty command name.
                byte[] encryptBytes = mQingAESUtil.convertToEncryptByTAG(bytes);
                byte[] encryptBytesWithKey = new byte[encryptBytes.length + 1];
                encryptBytesWithKey[0] = key;
                System.arraycopy(encryptBytes, 0, encryptBytesWithKey, 1, encryptBytes.length);
                final boolean res = getBle().writeByUuid(mBleDevice, encryptBytesWithKey
                        , mGattService.getUuid(), charReset.getUuid(), new BleWriteCallback<BleRssiDevice>() {
                            @Override
                            public void onWriteSuccess(BleRssiDevice bleRssiDevice, BluetoothGattCharacteristic characteristic) {
                                ByLog.d(TAG, "writeEncryptCommandToDevice onWriteSuccess");
                            }
                        });
                ByLog.d(TAG, "writeEncryptCommandToDevice res:" + res);

            } catch (Exception e) {
                e.printStackTrace();
                if (mStatusCallback != null)
                    mStatusCallback.onCommandResponse("", -3, "");
            }

        }
    }

    public boolean isReleased() {
        // The library is treated as released when it no longer holds a Context, which is what
        // getBle().released() in releaseBleResource leads to.
        return (getBle().getContext() == null);
    }


    public void readAppVersion() {
        // The read callback is made once and reused. The value read arrives in onReadSuccess, not
        // as a return value.
        if (mReadCallback == null) {
            setReadCallBack();
        }
        BluetoothGattCharacteristic charReset = null;
        for (BluetoothGattCharacteristic i : mGattService.getCharacteristics()) {
            if (i.getUuid().toString().startsWith("")) {
                charReset = i;
                break;
            }
        }
        if (charReset == null) {
            if (mStatusCallback != null)
                mStatusCallback.onCommandResponse("", -1, "");
            return;
        }

        getBle().readByUuid(mBleDevice, mGattService.getUuid(), charReset.getUuid(), mReadCallback);
    }

    /**
     * 反转数组
     */
    public byte[] reverse(byte[] arraysName) {
        // Reverses the array in place and returns the same array, so the caller's bytes change.
        // Example: {1, 2, 3} becomes {3, 2, 1}; a null input returns null.
        if (arraysName == null) {
            return null;
        }
        int i = 0;
        int j = arraysName.length - 1;
        byte tmp;
        while (j > i) {
            tmp = arraysName[j];
            arraysName[j] = arraysName[i];
            arraysName[i] = tmp;
            j--;
            i++;
        }
        return arraysName;
    }


    private void decrypt9F02Bytes(byte[] receiveBytes) {
        try {
            ByLog.d(TAG, "");
            // Byte 0 is the plain command tag from the device; only the bytes after it are
            // decrypted.
            byte[] decryptByte = Arrays.copyOfRange(receiveBytes, 1, receiveBytes.length);
            byte[] decryptBytes = mQingAESUtil.decryptByTag(decryptByte);
            ByLog.d(TAG, "decrypt9F02Bytes decryptBytes:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(decryptBytes));

            // Inside the decrypted data, the first byte repeats the command code, and replies are
            // read as in the plain path. Unknown codes are ignored, and decryption errors are only
            // printed, so the caller gets no response at all.
            byte code0 = decryptBytes[0];
            if (code0 == 0x01) {//清除房间号
                if (decryptBytes[1] == 0) {
                    mStatusCallback.onCommandResponse("clearRoomNo", 1, "清除房间号成功");
                } else {
                    mStatusCallback.onCommandResponse("clearRoomNo", -1, "");

                }

            } else if (code0 == 0x02) {//设置房间号
                mStatusCallback.onCommandResponse("setRoomNo", 1, "设置房间号成功");

            } else if (code0 == 0x03) {//清除条件场景
                mStatusCallback.onCommandResponse("clearConditionScene", 1, "清除触发场景成功");

            } else if (code0 == 0x04) {//设置条件场景
                mStatusCallback.onCommandResponse("setConditionScene", 1, "设置触发场景成功");

            } else if (code0 == 0x05) {//清除执行场景
                mStatusCallback.onCommandResponse("clearExecuteScene", 1, "清除执行场景成功");

            } else if (code0 == 0x06) {//设置执行场景
                mStatusCallback.onCommandResponse("setExecuteScene", 1, "设置执行场景成功");

            } else if (code0 == 0x07) {//删除某一条执行场景
                mStatusCallback.onCommandResponse("deleteExecuteScene", 1, "删除单条执行场景成功");

            } else if (code0 == 0x08) {//清除所有场景

                mStatusCallback.onCommandResponse("clearAllScene", 1, "清除全部场景成功");

            } else if (code0 == 0x09) {//读取房间号
                if (decryptBytes.length >= 5) {
                    byte[] roomNoBytes = new byte[4];
                    for (int i = 1; i < 5; i++) {
                        roomNoBytes[i - 1] = decryptBytes[i];
                    }
                    int roomNO = cn.com.heaton.blelibrary.ble.utils.ByteUtils.bytesToInt(roomNoBytes);
                    ByLog.i(TAG, "onChanged roomNo:" + roomNO);
                    mStatusCallback.onCommandResponse("readRoomNo", roomNO, "");
                } else {
                    mStatusCallback.onCommandResponse("readRoomNo", 0, "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //打开安全通信通道
    public void enableSecretMode() {
        try {
            // Each call makes a new QingAESUtil, so the key pair of any earlier handshake is
            // dropped. The 0x20 frame with the raw public key is sent unencrypted, and the device
            // answers with its own key under command 0x20.
            mQingAESUtil = new QingAESUtil();
            byte[] publicBytes = mQingAESUtil.getRawPublicKey();
            byte[] sendBytes = new byte[publicBytes.length + 1];

            sendBytes[0] = 0x20;
            System.arraycopy(publicBytes, 0, sendBytes, 1, publicBytes.length);
            ByLog.d(TAG, "enableSecretMode sendBytes:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(sendBytes));

            writeCommandToDevice(sendBytes);

        } catch (Exception ex) {
            ex.printStackTrace();
            ByLog.e(TAG, "enableSecretMode ex:" + ex.getMessage());
        }
    }

    //发送加密后的mac地址
    public void verifyShareKey() {
        try {

            // The MAC is taken from mFilterMac, not from the connected device. Colons are removed
            // and it is lowercased for hex decoding.
            String hexMacAddress = mFilterMac.replaceAll(":", "").toLowerCase();
            byte[] macBytes = ConvertUtils.hexString2Bytes(hexMacAddress);
            // The decoded MAC bytes are reversed in place, then encrypted with the new shared
            // secret. They are sent as 0x21 plus the ciphertext, and the device's 0x21 reply
            // decides whether secret mode turns on.
            byte[] reWriteBytes = mQingAESUtil.convertToEncryptByTAG(reverse(macBytes));

            byte[] sendBytes = new byte[reWriteBytes.length + 1];
            sendBytes[0] = 0x21;
            System.arraycopy(reWriteBytes, 0, sendBytes, 1, reWriteBytes.length);
            ByLog.d(TAG, "verifyShareKey sendBytes:" + cn.com.heaton.blelibrary.ble.utils.ByteUtils.toHexString(sendBytes));

            writeCommandToDevice(sendBytes);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
