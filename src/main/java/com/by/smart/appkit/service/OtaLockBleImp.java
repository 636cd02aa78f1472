/*
 * Runs a two-stage firmware update of a BLE lock through the heaton BLE library. In stage one
 * (mNordicMode 0, set by initBleConfig), it finds the device by MAC address, connects, enables
 * notifications and sends one-byte commands; onFirstPhaseChanged decodes the replies. In stage two
 * (mNordicMode 1, set by reInitDeviceConfig), it finds an op-code characteristic and a data
 * characteristic, then drives a request/response state machine. Each op code goes out through
 * sendOtaOpCodeData, and onControlPointChanged picks the next step only after both the write
 * confirmation and the notification have arrived. Firmware goes out as CRC32-checked objects of up
 * to 4096 bytes, split into MTU-sized packets.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.ota.dfu.ArchiveInputStream;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.FileHelper;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

public class OtaLockBleImp extends BaseBleServiceDelegate {
    private static final String TAG = "";
    private final static int OP_CODE_CREATE_KEY = 0x01;             //Create Object Op Code
    private final static int OP_CODE_PACKET_RECEIPT_NOTIF_REQ_KEY = 0x02;    //Packet Receipt Notification Op Code
    private final static int OP_CODE_CALCULATE_CHECKSUM_KEY = 0x03; //Calculate Checksum Op Code
    private final static int OP_CODE_EXECUTE_KEY = 0x04;            //Execute Op Code
    private final static int OP_CODE_SELECT_OBJECT_KEY = 0x06;      //Select Object Op Code
    private final static int OP_CODE_RESPONSE_CODE_KEY = 0x60;      //Response Code
    private final static int OBJECT_COMMAND = 0x01;
    private final static int OBJECT_DATA = 0x02;
    /**
     * Create request template: op code 0x01, the object type, then a four-byte little-endian size
     * that setObjectSize fills in place. COMMAND carries the init packet and DATA carries a
     * firmware chunk.
     */
    private final static byte[] OP_CODE_CREATE_COMMAND = new byte[]{0x01, OBJECT_COMMAND, 0x00, 0x00, 0x00, 0x00};
    private final static byte[] OP_CODE_CREATE_DATA = new byte[]{0x01, OBJECT_DATA, 0x00, 0x00, 0x00, 0x00};
    /**
     * Set Packets Receipt Notification Op Code
     */
    private final static byte[] OP_CODE_PACKET_RECEIPT_NOTIF_REQ = new byte[]{OP_CODE_PACKET_RECEIPT_NOTIF_REQ_KEY, 0x00, 0x00};
    /**
     * Single-byte requests. The reply to 0x03 carries an offset and a CRC that are compared with
     * the phone's value, and 0x04 executes the current object.
     */
    private final static byte[] OP_CODE_CALCULATE_CHECKSUM = new byte[]{0x03};
    private final static byte[] OP_CODE_EXECUTE = new byte[]{0x04};
    /**
     * File type handed to ArchiveInputStream when the update file is opened; initNordicOtaAppFile
     * passes TYPE_APPLICATION.
     */
    public static final int TYPE_APPLICATION = 0x04;
    public static final int TYPE_AUTO = 0x00;
    public static final int TYPE_SOFT_DEVICE = 0x01;
    public static final int TYPE_BOOTLOADER = 0x02;
    public static final int DEFAULT_PRN_VALUE = 12;
    /**
     * 0x1000 is 4096 bytes. It is passed as the MBR size when the archive is opened, and it is
     * also the size of every firmware object except the last, matching the literal 4096 in
     * writeCreateRequest.
     */
    public static final int DEFAULT_MBR_SIZE = 0x1000;
    private static final int TRY_TIMES = 3;

    private boolean mIsCancelDownloadFw = false;
    /**
     * Packets of the current firmware object, each at most OTA_DATA_LEN bytes, and the index of
     * the packet being written. sendOtaData rebuilds both for every object.
     */
    private List<byte[]> mPackageArr;
    private int mCurrentPackage = 0;
    /**
     * True while data packets are going out; an op-code write confirmation that arrives in that
     * window is logged and ignored.
     */
    private boolean mIsSendingData = false;

    /**
     * 0 while talking to the running application and 1 after reInitDeviceConfig switches to the
     * update stage. It selects the MTU follow-up in onReady and whether characteristics are looked
     * up after discovery.
     */
    private int mNordicMode = 0;
    /**
     * True from file setup until the init packet's CRC is confirmed. It sends the 0x02 and 0x06
     * replies down the init-packet branch.
     */
    private boolean mIsWritingInitPacket;
    /**
     * Object size taken from the select reply; writeCreateRequest overwrites it with the size of
     * the last chunk.
     */
    private int mMaxSize;
    /**
     * Byte offset reported by the device in checksum and select replies; writeFirmwareData uses it
     * to size the last chunk.
     */
    private int mOffset;
    /**
     * Index of the firmware object being sent. The transfer is finished when it equals
     * mChunkCount.
     */
    private int mCurrentChunk;
    /**
     * Total number of firmware objects; it is computed only while it is 0, and reInitDeviceConfig
     * resets it.
     */
    private int mChunkCount;
    /**
     * CRC32 the phone expects for the object just written, compared with the CRC in the 0x03
     * reply.
     */
    private int mCRC32;
    private BluetoothGattCharacteristic opCodeGattChar;
    private BluetoothGattCharacteristic dataGattChar;
    /**
     * Handshake bits for one op code. The write callback sets 0x01 on success or failure, and the
     * notification sets 0x10. The reply is processed only at 0x11, by whichever of the two arrives
     * second, and sendOtaOpCodeData clears the flag before each write.
     */
    private int mSyncOpCodeFlag = 0;
    /**
     * Set after the init packet has been written, so the next checksum and execute replies are
     * treated as init-packet steps rather than firmware chunks.
     */
    private boolean mIsInitPacketCheck = false;
    /**
     * Streams opened by initNordicOtaAppFile in stage two and closed in releaseBleResource.
     */
    private InputStream mInitFileInputStream;
    private InputStream mFirmwareInputStream;
    private int mInitPacketSizeInBytes;
    /**
     * Object the pending create request is for: 1 for the init packet, 2 for a firmware chunk. It
     * chooses the follow-up after a successful 0x01 reply.
     */
    private int mOpcodeCreateType = 1;
    /**
     * Remaining resends of mOpCodeBytes; every fresh op code resets it to 3.
     */
    private int testCount = 3;
    /**
     * Last op code sent as a fresh request, kept so that a retry resends the same bytes.
     */
    private byte[] mOpCodeBytes;
    /**
     * Return value of the last writeByUuid on the op-code characteristic. When it is false, the
     * write callback schedules a retry.
     */
    private boolean mOpcodeRequestCompleted = false;

    /**
     * Payload size per data packet. The default 244 is an MTU of 247 minus the 3-byte ATT header;
     * it is replaced by mtu - 3 when the stage-two MTU exchange completes.
     */
    private int OTA_DATA_LEN = 244;

    private int mFileType;
    /**
     * Firmware byte count taken from the archive stream's available(). It is the basis for the
     * chunk count and the last-chunk size.
     */
    private int mImageSizeInBytes;

    /**
     * Shared by every op-code and data write in stage two. setSecondPhaseCallback creates it
     * lazily, and releaseBleResource clears it so it is rebuilt on the next connection.
     */
    private BleWriteCallback mWriteCallback;

    /**
     * Stops the update by dropping the connection to the selected device; with no device selected,
     * only the flag is set.
     */
    public void cancelFirmwareDownload() {
        mIsCancelDownloadFw = true;
        if (mBleDevice != null) {
            disconnectBleDevice(mBleDevice);
        }
    }

    @Override
    public void connectDevice() {
        // Does nothing until a device has been chosen. The connection callback is built once and
        // reused for every retry.
        if (mBleDevice == null) {
            return;
        }
        if (mConnectCallback == null) {
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            //连接设备，设置连接状态的回调
            mConnectCallback = new BleConnectCallback<BleRssiDevice>() {
                @Override
                public void onConnectionChanged(BleRssiDevice device) {
                    // Copies the library's connection state into the shared status and forwards
                    // it.
                    mBleDeviceStatus = device.getConnectionState();
                    if (mStatusCallback != null) {
                        mStatusCallback.onStatusChanged(mBleDeviceStatus);
                    }
                    ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" + device.getConnectionState());
                }

                @Override
                public void onConnectCancel(BleRssiDevice device) {
                    super.onConnectCancel(device);
                }

                @Override
                public void onReady(BleRssiDevice device) {
                    super.onReady(device);
                    ByLog.e(TAG, "BleConnectCallback onReady");
                    // Both stages request a 517-byte MTU. Stage one then enables notifications on
                    // the default characteristic; stage two sizes its packets and subscribes to
                    // the op-code characteristic.
                    if (mNordicMode == 0) {
                        getBle().setMTU(mBleDevice.getBleAddress(), 517, new BleMtuCallback<BleRssiDevice>() {
                            @Override
                            public void onMtuChanged(BleDevice device, int mtu, int status) {
                                super.onMtuChanged(device, mtu, status);
                                ByLog.e(TAG, "first phase BleMtuCallback mtu:" + mtu + ", status:" + status);
                                setNotifyCallback();
                            }
                        });
                    } else {
                        getBle().setMTU(mBleDevice.getBleAddress(), 517, new BleMtuCallback<BleRssiDevice>() {
                            @Override
                            public void onMtuChanged(BleDevice device, int mtu, int status) {
                                super.onMtuChanged(device, mtu, status);
                                ByLog.e(TAG, "" + mtu + ", status:" + status);
                                // For example, a negotiated MTU of 185 gives 182-byte data
                                // packets.
                                OTA_DATA_LEN = mtu - 3;
                                setSecondPhaseCallback();
                            }
                        });
                    }
                }

                @Override
                public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    //蓝牙服务
                    if (mStatusCallback == null) {
                        return;
                    }

                    // Without a status callback, nothing is reported and no characteristics are
                    // looked up. The service is matched by a substring of its UUID string, and the
                    // first match wins.
                    for (BluetoothGattService service : gatt.getServices()) {
                        String serviceUuid = service.getUuid().toString();
                        if (serviceUuid != null && serviceUuid.contains(mServiceUuid)) {
                            ByLog.e(TAG, "BleConnectCallback onServicesDiscovered found " + mServiceUuid + " service");
                            // 保存蓝牙服务
                            mGattService = service;
                            mBleDeviceStatus = ByService.FOUND_SERVICE;
                            break;
                        }
                    }
                    // The status ends as FOUND_SERVICE or NOT_FOUND_SERVICE. In stage two it
                    // becomes NOT_FOUND_CHAR when either the op-code or the data characteristic is
                    // missing. The status is reported once, after both loops.
                    if (mGattService == null) {
                        mBleDeviceStatus = ByService.NOT_FOUND_SERVICE;
                    } else {
                        for (BluetoothGattCharacteristic characteristic : mGattService.getCharacteristics()) {
                            String charUuid = characteristic.getUuid().toString();
                            ByLog.e(TAG, "BleConnectCallback onServicesDiscovered charUuid:" + charUuid);
                            if (mNordicMode == 1) {
                                if (charUuid.startsWith("")) {
                                    opCodeGattChar = characteristic;
                                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered found opCodeGattChar");
                                } else if (charUuid.startsWith("")) {
                                    dataGattChar = characteristic;
                                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered found dataGattChar");
                                }
                            }
                        }
                        if (mNordicMode == 1) {
                            if (opCodeGattChar == null || dataGattChar == null) {
                                mBleDeviceStatus = ByService.NOT_FOUND_CHAR;
                            }
                        }
                    }
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }

                @Override
                public void onConnectTimeOut(BleRssiDevice device) {
                    super.onConnectTimeOut(device);
                    ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
                }

                @Override
                public void onConnectException(BleRssiDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);
                    // Error 2030 while the device still reports itself connected is not treated as
                    // a failure.
                    if (errorCode == 2030 && mBleDevice != null && mBleDevice.isConnected()) {
                        return;
                    }

                    // Retries reuse the same callback and count mTryConnectTimes down. Once it
                    // reaches 0, the failure is reported as CONNECT_FAILED. Without a status
                    // callback, there is neither a retry nor a report.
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
            };
        }
        //开始连接
        getBle().connect(mBleDevice, mConnectCallback);
    }


    @Override
    public void findBleDevice(String mac, String mobileMac) {
        // Matching uses only mobileMac. The scan callback is created once, so later calls match
        // against the updated mFilterMac field.
        mFilterKey = "WLOCK";
        mFilterMac = mobileMac;
        ByLog.d(TAG, "findBleDevice to find device:" + mobileMac);
        if (mScanCallback == null) {
            mScanCallback = new BleScanCallback<BleRssiDevice>() {
                @Override
                public void onLeScan(BleRssiDevice bleDevice, int rssi, byte[] scanRecord) {
                    String name = bleDevice.getBleName();
                    // Advertisers without a name are skipped before the address check.
                    if (name == null || TextUtils.isEmpty(name)) {
                        return;
                    }

                    String macAddress = bleDevice.getBleAddress();
                    if (macAddress == null) {
                        return;
                    }

                    ByLog.d(TAG, "onLeScan device macAddress:" + bleDevice.getBleAddress());
                    if (!macAddress.equals(mFilterMac)) {
                        return;
                    }

                    // The address check and the device selection run under the library lock. The
                    // scan is stopped before connectDevice starts the connection.
                    synchronized (getBle().getLocker()) {
                        ByLog.d(TAG, "onLeScan macAddress:" + macAddress);
                        if (macAddress.equals(mFilterMac)) {
                            bleDevice.setRssi(rssi);
                            bleDevice.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                            setBleDevice(bleDevice);
                            //停止扫描
                            getBle().stopScan();
                            //连接设备
                            connectDevice();
                        }
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();
                    ByLog.d(TAG, "");
                    // A scan that ends with no device selected is reported as NOT_FOUND_DEVICE;
                    // once a device has been chosen, the stop is silent.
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
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed");
                    if (mStatusCallback != null && mBleDevice == null) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                    }
                }
            };
        }

        //开启扫描
        getBle().startScan(mScanCallback);
    }


    /**
     * 初始化蓝牙配置
     */
    @Override
    public void initBleConfig(Context context, String serviceUuid) {
        // Configures the library for stage one. It resets the mode and the op-code retry budget,
        // expands the 16-bit service UUID to 128 bits and sets a fixed write characteristic. The
        // options take effect when create runs.
        ByLog.d(TAG, "initBleConfig uuidKey：" + serviceUuid);
        mNordicMode = 0;
        testCount = 3;
        // Fixed 128-bit UUID of the stage-one write characteristic, built from its two 64-bit
        // halves.
        UUID uuid = new UUID(227268194471936L, -9223371485494954757L);
        // Options: no auto-connect, 3 connection retries, a 10 s connect timeout, a 12 s scan
        // period and at most 2 connections. The factory makes the library create BleRssiDevice
        // objects, which every callback in this class expects.
        cn.com.heaton.blelibrary.ble.Ble.options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(10000L)
                .setScanPeriod(12000L)
                .setMaxConnectNum(2)
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128(serviceUuid)))
                .setUuidWriteCha(uuid)
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new cn.com.heaton.blelibrary.ble.Ble.InitCallback() {
                    @Override
                    public void success() {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "");
                    }

                    @Override
                    public void failed(int failedCode) {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "" + failedCode);
                    }
                });
    }

    public void initNordicOtaAppFile() {
        // Opens the first entry of the OTA directory. In stage one it only sends the restart
        // command; in stage two it starts the init-packet sequence. A missing or empty directory,
        // an IOException, a missing init packet in stage two or an image size that is not a
        // multiple of 4 is reported once as a "file" response with code -1.
        ByLog.d(TAG, "initNordicOtaAppFile");

        String dirPath = FileHelper.getLockOtaAppPath();
        boolean isFileInvalid = true;
        String tips = "未找到需要更新的文件！";
        File dir = new File(dirPath);
        ByLog.d(TAG, "initNordicOtaAppFile dir:" + dir.getAbsolutePath());
        if (dir.exists() && dir.isDirectory()) {
            // listFiles guarantees no order, so with several files the one taken is not fixed.
            File[] files = dir.listFiles();
            ByLog.d(TAG, "initNordicOtaAppFile file count:" + files.length);
            if (files.length > 0) {
                String filePath = files[0].getAbsolutePath();
                ByLog.d(TAG, "initNordicOtaAppFile filePath:" + filePath);

                mFileType = TYPE_APPLICATION;
                ByLog.d(TAG, "initNordicOtaAppFile mFileType:" + mFileType);
                ByLog.d(TAG, "initNordicOtaAppFile mNordicMode:" + mNordicMode);

                try {
                    ArchiveInputStream mFirmwareInputStream = new ArchiveInputStream(new FileInputStream(filePath), DEFAULT_MBR_SIZE, mFileType);
                    ByLog.d(TAG, "initNordicOtaAppFile appImageSize:" + mFirmwareInputStream.applicationImageSize());
                    if (mNordicMode == 1 && mFirmwareInputStream.getApplicationInit() == null) {
                        tips = "App文件缺少InitPacket！";
                    } else if (mFirmwareInputStream.applicationImageSize() % 4 == 0) {
                        if (mNordicMode == 1) {
                            InputStream mInitPacketInputStream = null;
                            if (mFirmwareInputStream.getApplicationInit() != null) {
                                mInitPacketInputStream = new ByteArrayInputStream(mFirmwareInputStream.getApplicationInit());
                            }
                            // Marks are set, and the init-packet size and image size are read from
                            // available() before any byte is consumed.
                            mFirmwareInputStream.mark(mFirmwareInputStream.available());
                            if (mInitPacketInputStream != null) {
                                mInitPacketInputStream.mark(mInitPacketInputStream.available());
                            }

                            this.mFirmwareInputStream = mFirmwareInputStream;
                            mInitFileInputStream = mInitPacketInputStream;
                            mInitPacketSizeInBytes = mInitPacketInputStream.available();
                            ByLog.d(TAG, "initNordicOtaAppFile mInitPacketSizeInBytes:" + mInitPacketSizeInBytes);

                            mImageSizeInBytes = mFirmwareInputStream.available();
                            ByLog.d(TAG, "initNordicOtaAppFile mImageSizeInBytes:" + mImageSizeInBytes);

                            // Turns init-packet mode on and sends an empty op-code write; later
                            // steps run from onControlPointChanged.
                            mIsWritingInitPacket = true;
                            sendOtaOpCodeData(new byte[]{}, false);
                        } else {
                            sendFirstPhaseOpCode();
                        }
                        isFileInvalid = false;
                    } else {
                        ByLog.w(TAG, "initNordicOtaAppFile appImageSize invalid");
                        tips = "App文件大小不符合Nordic要求！";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (isFileInvalid) {
            ByLog.w(TAG, "initNordicOtaAppFile file invalid");
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("file", -1, tips);
            }
        }
    }

    public void reInitDeviceConfig(Context context, String devServiceUuid) {
        // Switches to stage two with mode 1, the new service UUID, a fresh retry budget and zeroed
        // chunk counters. Clearing the device forces a new scan and connection. The write and
        // notify characteristics are set in the options alongside the service.
        mNordicMode = 1;
        mServiceUuid = devServiceUuid;

        testCount = 3;

        mChunkCount = 0;
        mCurrentChunk = 0;
        mBleDevice = null;

        cn.com.heaton.blelibrary.ble.Ble.options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(10000L)
                .setScanPeriod(12000L)
                .setMaxConnectNum(2)
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128(devServiceUuid)))
                .setUuidWriteCha(UUID.fromString(UuidUtils.uuid16To128("")))
                .setUuidNotifyCha(UUID.fromString(UuidUtils.uuid16To128("")))
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new cn.com.heaton.blelibrary.ble.Ble.InitCallback() {
                    @Override
                    public void success() {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "");
                    }

                    @Override
                    public void failed(int failedCode) {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "" + failedCode);
                    }
                });
    }

    public void readAppVersion() {
        // Writes the one-byte request 0x31 through the library's default write path. The version
        // arrives later through onFirstPhaseChanged; only a refused write is reported here, with
        // code -1.
        if (mBleDevice == null) {
            return;
        }

        byte[] data = new byte[]{0x31};
        ByLog.e(TAG, "readAppVersion data:" + ByteUtils.bytesToHexString(data));
        boolean res = getBle().write(mBleDevice, data, new BleWriteCallback<BleRssiDevice>() {
            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "readAppVersion onWriteSuccess");
            }
        });
        if (!res) {
            ByLog.w(TAG, "readAppVersion send to device failed");
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("opcode31", -1, "");
            }
        }
    }

    public void readSeriesVersion() {
        // Same pattern with request 0x34; the reply carries a single version byte.
        if (mBleDevice == null) {
            return;
        }

        byte[] data = new byte[]{0x34};
        ByLog.e(TAG, "readSeriesVersion data:" + ByteUtils.bytesToHexString(data));
        boolean res = getBle().write(mBleDevice, data, new BleWriteCallback<BleRssiDevice>() {
            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "readSeriesVersion onWriteSuccess");
            }
        });
        if (!res) {
            ByLog.w(TAG, "readSeriesVersion send to device failed");
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("opcode31", -1, "第一阶段读取series版本失败!");
            }
        }
    }


    public void readSoftDeviceVersion() {
        // Needs a discovered service as well as a device; the request byte is 0x32.
        if (mGattService == null || mBleDevice == null) {
            return;
        }

        byte[] data = new byte[]{0x32};
        ByLog.e(TAG, "readSoftDeviceVersion data:" + ByteUtils.bytesToHexString(data));
        boolean res = getBle().write(mBleDevice, data, new BleWriteCallback<BleRssiDevice>() {
            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "readSoftDeviceVersion onWriteSuccess");
            }
        });
        if (!res) {
            ByLog.w(TAG, "readSoftDeviceVersion send to device failed");
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("opcode32", -1, "发送读取softDevice版本失败!");
            }
        }
    }

    @Override
    public void readVersion(String type) {
        // type must not be null, because equals is called on it. Any value other than APP or
        // Series reads the soft-device version.
        if (type.equals("APP")) {
            readAppVersion();
        } else if (type.equals("Series")) {
            readSeriesVersion();
        } else {
            readSoftDeviceVersion();
        }
    }

    @Override
    public void releaseBleResource() {
        ByLog.v(TAG, "releaseBleResource");
        // Clearing the write callback makes setSecondPhaseCallback build a new one on the next
        // connection. Close failures are only logged, and the status is reset to 0 before the base
        // class releases the rest.
        mWriteCallback = null;
        try {
            if (mInitFileInputStream != null) {
                mInitFileInputStream.close();
            }

            if (mFirmwareInputStream != null) {
                mFirmwareInputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mBleDeviceStatus = 0;
        super.releaseBleResource();
    }

    /**
     * 发送重启命令和校验准备
     *
     * @param key 密钥数据 hex字符串
     */
    public boolean sendOtaVerifyData(String key) {
        ByLog.d(TAG, "sendOtaVerifyData");

        // The frame is 0x01 followed by the key bytes, so n key bytes give an n + 1 byte write;
        // mBleDevice must be set. The return value is the library's write result.
        byte[] keys = ByteUtils.hexToBytes(key);
        byte[] data = new byte[keys.length + 1];
        data[0] = 0x01;
        System.arraycopy(keys, 0, data, 1, keys.length);
        ByLog.e(TAG, "sendOtaVerifyData data:" + ByteUtils.bytesToHexString(data));

        boolean res = getBle().write(mBleDevice, data, new BleWriteCallback<BleRssiDevice>() {
            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "sendOtaVerifyData onWriteSuccess");
            }
        });
        if (!res) {
            ByLog.w(TAG, "sendOtaVerifyData send to device failed");
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("opcode01", -1, "");
            }
        }

        return res;
    }

    private void sendOtaData(byte[] data) {
        // Splits one firmware object into OTA_DATA_LEN-byte packets and writes the first; each
        // data-write success in the shared callback sends the next. For example, 4096 bytes at 244
        // per packet gives 16 full packets and a 17th of 192 bytes (4096 - 16*244).
        ByLog.d(TAG, "sendOtaData");

        if (mPackageArr == null) {
            mPackageArr = new ArrayList<>();
        } else {
            mPackageArr.clear();
        }

        mCurrentPackage = 0;
        // Ceiling division. Empty data gives no packets, and writeOneItem then returns at once.
        int count = data.length / OTA_DATA_LEN;
        if ((data.length % OTA_DATA_LEN) != 0) {
            count++;
        }
        int dataLen = OTA_DATA_LEN;
        for (int i = 0; i < count; i++) {
            if (i == (count - 1)) {
                dataLen = data.length - i * OTA_DATA_LEN;
            }
            byte[] oneData = new byte[dataLen];
            System.arraycopy(data, i * OTA_DATA_LEN, oneData, 0, dataLen);
            mPackageArr.add(oneData);
        }

        ByLog.d(TAG, "sendOtaData mPackageArr size:" + mPackageArr.size());
        mIsSendingData = true;
        writeOneItem();
    }

    private void writeOneItem() {
        // An index past the end is logged and ignored; otherwise packet mCurrentPackage goes to
        // the data characteristic with the shared write callback.
        if (mCurrentPackage >= mPackageArr.size()) {
            ByLog.d(TAG, "writeOneItem invalid mCurrentPackage:" + mCurrentPackage);
            return;
        }

        ByLog.v(TAG, "writeOneItem mCurrentPackage:" + mCurrentPackage);
        getBle().writeByUuid(mBleDevice, mPackageArr.get(mCurrentPackage), mGattService.getUuid(), dataGattChar.getUuid(), mWriteCallback);
    }

    public void writeFirstPhaseOpCode() {
        // Public entry for the update; what it does depends on the current stage.
        initNordicOtaAppFile();
    }

    private void sendFirstPhaseOpCode() {
        // Sends the one-byte restart command 0x01 through the default write path. The device
        // confirms it as op code 0x01 in onFirstPhaseChanged.
        ByLog.d(TAG, "sendFirstPhaseOpCode");
        byte[] data = new byte[]{0x01};
        ByLog.e(TAG, "sendFirstPhaseOpCode data:" + ByteUtils.bytesToHexString(data));
        boolean res = getBle().write(mBleDevice, data, new BleWriteCallback<BleRssiDevice>() {
            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "sendFirstPhaseOpCode onWriteSuccess");
            }
        });
        if (!res) {
            ByLog.w(TAG, "sendFirstPhaseOpCode send to device failed");
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("opcode01", -1, "第一阶段发送重启命令失败!");
            }
        }
    }

    private void readBootLoaderVersion() {
        // Request 0x33. A successful reply leads to the restart command, and a refused write also
        // zeroes the connection retry count.
        if (mGattService == null || mBleDevice == null) {
            return;
        }

        byte[] data = new byte[]{0x33};
        ByLog.e(TAG, "readBootLoaderVersion data:" + ByteUtils.bytesToHexString(data));
        boolean res = getBle().write(mBleDevice, data, new BleWriteCallback<BleRssiDevice>() {
            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "readBootLoaderVersion onWriteSuccess");
            }
        });
        if (!res) {
            ByLog.w(TAG, "readBootLoaderVersion send to device failed");
            mTryConnectTimes = 0;
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("opcode33", -1, "第一阶段发送读取bootloader版本失败!");
            }
        }
    }

    /**
     * 处理第一阶段的回应
     */
    private void onFirstPhaseChanged(BluetoothGattCharacteristic characteristic) {
        // Replies are laid out as [byte 0, op code, status, payload...]; byte 0 is not checked.
        byte[] data = characteristic.getValue();

        ByLog.i(TAG, "onFirstPhaseChanged received data:" + ByteUtils.bytesToHexString(data));

        // Nothing is handled unless a scan was started on this instance.
        if (mScanCallback == null) {
            return;
        }

        if (data.length < 3) {
            mTryConnectTimes = 0;
            mStatusCallback.onCommandResponse("opCode1", -3, "接收到设备无效数据！");
            return;
        }
        byte opCode = data[1];
        ByLog.d(TAG, "onFirstPhaseChanged onChanged opCode:" + opCode);
        ByLog.d(TAG, "onFirstPhaseChanged onChanged opCode HexString:" + ByteUtils.bytesToHex(new byte[]{data[1]}));
        byte status = data[2];
        switch (opCode) {
            case 0x01:
                // Status 0x01 confirms the command; any other status is reported with code -1.
                if (status == 0x01) {
                    mStatusCallback.onCommandResponse("opCode1", 1, "");
                } else {
                    mStatusCallback.onCommandResponse("opCode1", -1, "签名验证未通过，不支持升级！");
                }
                mTryConnectTimes = 0;
                break;
            case 0x31:
                // Status 0x11 means a version follows from byte 3 to the end and is turned into
                // text; for example, a 7-byte reply gives a 4-byte version.
                if (status == 0x11) {
                    byte[] app_version = new byte[data.length - 3];
                    System.arraycopy(data, 3, app_version, 0, app_version.length);
                    ByLog.d(TAG, "onFirstPhaseChanged appVersionBytes:" + ByteUtils.bytesToHex(app_version));
                    String version = ByteUtils.bytesToText(app_version);
                    ByLog.d(TAG, "onFirstPhaseChanged appVersion:" + version);
                    mStatusCallback.onCommandResponse("opcode31", 1, version);
                } else {
                    mStatusCallback.onCommandResponse("opcode31", -2, "");
                }
                break;
            case 0x32:
                if (status == 0x11) {
                    byte[] patch_version = new byte[data.length - 3];
                    System.arraycopy(data, 3, patch_version, 0, patch_version.length);
                    ByLog.d(TAG, "onFirstPhaseChanged patchVersionBytes:" + ByteUtils.bytesToHex(patch_version));
                    String version = ByteUtils.bytesToText(patch_version);
                    ByLog.d(TAG, "onFirstPhaseChanged patchVersion:" + version);
                    mStatusCallback.onCommandResponse("opcode32", 1, version);
                } else {
                    mStatusCallback.onCommandResponse("opcode32", -2, "");
                }
                break;
            case 0x33:
                // A valid bootloader version is not reported; it triggers the restart command
                // instead.
                if (status == 0x11) {
                    byte[] sd_version = new byte[data.length - 3];
                    System.arraycopy(data, 3, sd_version, 0, sd_version.length);
                    ByLog.d(TAG, "onFirstPhaseChanged sdVersionBytes:" + ByteUtils.bytesToHex(sd_version));
                    String version = ByteUtils.bytesToText(sd_version);
                    ByLog.d(TAG, "onFirstPhaseChanged sdVersion:" + version);
                    sendFirstPhaseOpCode();
                } else {
                    mStatusCallback.onCommandResponse("opcode33", -2, "");
                }
                break;
            case 0x34:
                if (status == 0x11) {
                    // The series version is byte 3 alone, so at least 4 bytes are needed.
                    if (data.length < 4) {
                        mStatusCallback.onCommandResponse("opcode34", -3, "接收到设备无效数据！");
                        break;
                    }
                    String seriesVersion = ByteUtils.bytesToText(new byte[]{data[3]});
                    ByLog.d(TAG, "onFirstPhaseChanged seriesVersion:" + seriesVersion);
                    mStatusCallback.onCommandResponse("opcode34", 1, seriesVersion);
                } else {
                    mStatusCallback.onCommandResponse("opcode34", -2, "");
                }
                break;
            default:
                // Unknown op codes are reported with code -2 and end the connection retries.
                mStatusCallback.onCommandResponse("0003", -2, "");
                mTryConnectTimes = 0;
                break;
        }
    }

    /**
     * 第一阶段的回调
     */
    private void setNotifyCallback() {
        // Subscribes in stage one to the library's default notify characteristic. Success marks
        // the service ready; each change goes to onFirstPhaseChanged when a status callback
        // exists.
        getBle().enableNotify(mBleDevice, true, new BleNotifyCallback<BleRssiDevice>() {
            @Override
            public void onNotifySuccess(BleRssiDevice bleDevice) {
                super.onNotifySuccess(bleDevice);
                ByLog.d(TAG, "first phase onNotifySuccess");
                mBleDeviceStatus = ByService.SERVICE_READY;
                mTryConnectTimes = 0;
                if (mStatusCallback != null) {
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }
            }

            @Override
            public void onChanged(BleRssiDevice bleDevice, BluetoothGattCharacteristic characteristic) {
                String charUuid = characteristic.getUuid().toString();
                ByLog.d(TAG, "setNotifyCallback onChanged first phase characteristic uuid:" + charUuid);
                if (mStatusCallback != null && charUuid.startsWith("")) {
                    onFirstPhaseChanged(characteristic);
                }
            }

            @Override
            public void onNotifyFailed(BleRssiDevice bleDevice, int errorCode) {
                super.onNotifyFailed(bleDevice, errorCode);
                ByLog.d(TAG, "first phase onNotifyFailed");
            }

            @Override
            public void onNotifyCanceled(BleRssiDevice bleDevice) {
                super.onNotifyCanceled(bleDevice);
                ByLog.d(TAG, "first phase onNotifyCanceled");
            }

        });
    }

    private void setSecondPhaseCallback() {
        // One write callback serves both characteristics: op-code writes feed the handshake flag
        // and the retry, and data writes advance the packet sequence.
        if (mWriteCallback == null) {
            mWriteCallback = new BleWriteCallback() {
                @Override
                public void onWriteSuccess(Object o, BluetoothGattCharacteristic characteristic) {
                    if (characteristic.getUuid() == opCodeGattChar.getUuid()) {
                        mSyncOpCodeFlag |= 0x01;
                        // The notification for this op code came first, so its reply is processed
                        // now.
                        if (mSyncOpCodeFlag == 0x11) {
                            ByLog.w(TAG, "sendOtaOpCodeData syncData");
                            onControlPointChanged(characteristic);
                            return;
                        }
                        if (mIsSendingData) {
                            ByLog.w(TAG, "sendOtaOpCodeData IsSendingData, invalid");
                            byte[] value = characteristic.getValue();
                            if (value != null) {
                                ByLog.e(TAG, "sendOtaOpCodeData IsSendingData, invalid data:" + ByteUtils.bytesToHexString(value));
                            }
                            return;
                        }

                        ByLog.d(TAG, "sendOtaOpCodeData onWriteSuccess");

                        // writeByUuid refused the last op code, so the callback waits 500 ms and
                        // resends the same bytes while testCount is above 0.
                        if (!mOpcodeRequestCompleted) {
                            ByLog.w(TAG, "sendOtaOpCodeData writeByUuid failed!!!!");
                            if (testCount > 0) {
                                try {
                                    Thread.sleep(500);
                                    testCount--;
                                    sendOtaOpCodeData(mOpCodeBytes, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (characteristic.getUuid() == dataGattChar.getUuid()) {
                        if (mPackageArr == null) {
                            return;
                        }
                        ByLog.v(TAG, "write data onWriteSuccess");
                        // After the last packet of the object, the chunk is counted and a checksum
                        // request follows; its reply goes to readDataCheckSum.
                        if (mCurrentPackage == (mPackageArr.size() - 1)) {
                            mCurrentChunk++;
                            mIsSendingData = false;
                            sendOtaOpCodeData(OP_CODE_CALCULATE_CHECKSUM, false);
                        } else {
                            mCurrentPackage++;
                            writeOneItem();
                        }
                    } else {
                        ByLog.w(TAG, "onWriteSuccess invalid characteristic uuid:" + characteristic.getUuid().toString());
                    }
                }

                @Override
                public void onWriteFailed(Object device, int errorCode) {
                    ByLog.d(TAG, " onWriteFailed");
                    // A failed write still sets the write bit, so a notification that arrives
                    // later can complete the handshake.
                    mIsSendingData = false;
                    mSyncOpCodeFlag |= 0x01;
                }
            };
        }
        // Without an op-code characteristic, nothing is subscribed and stage two never reports the
        // service as ready.
        if (opCodeGattChar == null) {
            return;
        }
        getBle().enableNotifyByUuid(mBleDevice, true, mGattService.getUuid(), opCodeGattChar.getUuid(), new BleNotifyCallback<BleRssiDevice>() {
            @Override
            public void onNotifySuccess(BleRssiDevice bleDevice) {
                super.onNotifySuccess(bleDevice);
                ByLog.d(TAG, "enableNotifyByUuid onNotifySuccess");
                mBleDeviceStatus = ByService.SERVICE_READY;
                mTryConnectTimes = 0;
                if (mStatusCallback != null) {
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }
            }

            @Override
            public void onChanged(BleRssiDevice bleDevice, BluetoothGattCharacteristic characteristic) {
                // Sets the notification bit under the library lock. The reply is processed here
                // only if the write confirmation came first.
                synchronized (getBle().getLocker()) {
                    String charUuid = characteristic.getUuid().toString();
                    ByLog.v(TAG, "enableNotifyByUuid onChanged charUuid:" + charUuid);
                    if (charUuid.startsWith("")) {
                        mSyncOpCodeFlag |= 0x10;
                        if (mSyncOpCodeFlag == 0x11) {
                            onControlPointChanged(characteristic);
                        }
                    }
                }
            }
        });
    }

    private void setNumberOfPackets(@NonNull final byte[] data, final int value) {
        // Writes value as a 16-bit little-endian count into bytes 1 and 2, in place; for example,
        // 12 gives 0x0C, 0x00. Callers pass the class-level template.
        data[1] = (byte) (value & 0xFF);
        data[2] = (byte) (((value >> 8) & 0xFF));
    }

    private void setObjectSize(@NonNull final byte[] data, final int size) {
        // Writes size as a 32-bit little-endian value into bytes 2 to 5 of the passed array, in
        // place; for example, 4096 gives 00 10 00 00. Bytes 0 and 1 keep the op code and the
        // object type.
        data[2] = (byte) (size & 0xFF);
        data[3] = (byte) (size >> 8 & 0xFF);
        data[4] = (byte) (size >> 16 & 0xFF);
        data[5] = (byte) (size >> 24 & 0xFF);
    }


    private void sendOtaOpCodeData(byte[] data, boolean isRetry) {
        // Does nothing without a service and a device. A fresh send stores the bytes and resets
        // the retry budget, while a retry keeps both.
        if (mGattService == null || mBleDevice == null) {
            return;
        }
        if (!isRetry) {
            mOpCodeBytes = data;
            testCount = 3;
        }
        ByLog.i(TAG, "sendOtaOpCodeData opcode:" + ByteUtils.bytesToHexString(data));
        // The default write type asks the peripheral for a write response, which the write
        // callback needs in order to set its handshake bit.
        opCodeGattChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        // Cleared before the write, so the next write confirmation and notification belong to this
        // request.
        mSyncOpCodeFlag = 0;
        mOpcodeRequestCompleted = getBle().writeByUuid(mBleDevice, data, mGattService.getUuid(), opCodeGattChar.getUuid(), mWriteCallback);
    }

    /**
     * 处理第二阶段回应的数据
     */
    private void onControlPointChanged(BluetoothGattCharacteristic characteristic) {
        // Reset first, so the next op code starts a new handshake.
        mSyncOpCodeFlag = 0;
        final byte[] data = characteristic.getValue();
        ByLog.i(TAG, "onControlPointChanged received data:" + ByteUtils.bytesToHexString(data));

        if (mStatusCallback == null) {
            return;
        }

        // Layout is [response code, op code, result, ...]. A result of 0x01 counts as success in
        // every case below.
        if (data.length < 3) {
            mStatusCallback.onCommandResponse("0001", -3, "接收到设备无效数据！");
            return;
        }
        byte opCode = data[1];
        ByLog.d(TAG, "onControlPointChanged onChanged opCode:" + opCode);
        byte status = data[2];
        switch (opCode) {
            case 0x01:
                if (status == 0x01) {
                    // A successful create leads to the init packet (type 1) or to the current
                    // firmware chunk (type 2).
                    if (mOpcodeCreateType == 1) {
                        ByLog.d(TAG, "onControlPointChanged opCode1 first Phase");
                        writeInitPacket();
                    } else {
                        ByLog.d(TAG, "onControlPointChanged opCode1 second Phase");
                        writeFirmwareData();
                    }
                } else {
                    mStatusCallback.onCommandResponse("opcode01", -2, "");
                }
                break;
            case 0x02:
                // After the packet-receipt setting, init-packet mode creates the command object
                // next; otherwise another empty op-code write is sent.
                if (status == 0x01) {
                    if (mIsWritingInitPacket) {
                        sendInitPacketSizeInfo();
                    } else {
                        sendOtaOpCodeData(new byte[]{}, false);
                    }
                } else {
                    mStatusCallback.onCommandResponse("opcode02", -1, "");
                }
                break;
            case 0x03:
                if (status == 0x01) {
                    // Checksum replies need 11 bytes: the offset at bytes 3-6 and the CRC at bytes
                    // 7-10, both little-endian.
                    if (data.length < 11) {
                        mStatusCallback.onCommandResponse("0001", -3, "接收到设备无效数据！");
                        return;
                    }
                    // Init-packet check: a matching CRC leaves init-packet mode and executes the
                    // command object, and the chunk counter restarts at 0.
                    if (mIsInitPacketCheck) {
                        mCurrentChunk = 0;
                        int resCrc = unsignedBytesToInt(data, 7);
                        ByLog.d(TAG, String.format(Locale.US, "onControlPointChanged resCrc = %08X", resCrc));
                        if (resCrc == mCRC32) {
                            mOffset = unsignedBytesToInt(data, 3);
                            ByLog.d(TAG, String.format(Locale.US, "onControlPointChanged resCrc = %08X", resCrc));
                            mIsWritingInitPacket = false;
                            sendOtaOpCodeData(OP_CODE_EXECUTE, false);
                        } else {
                            mStatusCallback.onCommandResponse("opcode3", -1, "Opcode3验证InitPacket CRC失败！");
                        }
                    } else {
                        ByLog.e(TAG, "onControlPointChanged opcode3 mCurrentChunk:" + mCurrentChunk);
                        readDataCheckSum(data);
                    }
                } else {
                    mStatusCallback.onCommandResponse("opcode03", -2, "");
                }
                break;
            case 0x04:
                if (status == 0x01) {
                    // After execute, the init packet leads to the packet-receipt setting with
                    // value 0; a firmware chunk leads to the next create request or to the finish
                    // report.
                    if (mIsInitPacketCheck) {
                        mIsInitPacketCheck = false;
                        setPacketReceiptNotifications(0);
                    } else {
                        writeCreateRequest();
                    }
                } else {
                    mStatusCallback.onCommandResponse("opcode04", -2, "");
                }
                break;
            case 0x06:
                if (status == 0x01) {
                    // The select reply carries the sizes, offset and CRC from which
                    // handleSelectObjectResponse builds the first data object.
                    handleSelectObjectResponse(data);
                } else {
                    mStatusCallback.onCommandResponse("opcode06", -2, "");
                }
                break;
            default:
                mStatusCallback.onCommandResponse("0001", -10, "接收到设备无效数据！");
                break;
        }
    }


    private void writeInitPacket() {
        // Reads the whole init packet, keeps its CRC32 for the 0x03 reply and hands the bytes to
        // the library's entity writer, which splits them into OTA_DATA_LEN-byte packs. On success,
        // the init-check flag is set and the checksum is requested.
        int size = mInitPacketSizeInBytes;
        byte[] buffer = new byte[size];
        InputStream inputStream = mInitFileInputStream;
        try {
            CRC32 crc32 = new CRC32();
            inputStream.read(buffer);
            //Get the CRC32 from init packet in phone
            crc32.update(buffer, 0, size);
            // Keeps the low 32 bits. Values above 0x7FFFFFFF become negative ints, just as
            // unsignedBytesToInt produces them, so the comparison still matches.
            int initcrc = (int) (crc32.getValue() & 0xFFFFFFFFL);
            ByLog.i(TAG, String.format(Locale.US, "writeInitPacket initPacket in phone crc = %08X", initcrc));
            mCRC32 = initcrc;

            ByLog.i(TAG, "writeInitPacket data:" + ByteUtils.bytesToHexString(buffer));

            cn.com.heaton.blelibrary.ble.model.EntityData writeEntity = new cn.com.heaton.blelibrary.ble.model.EntityData();
            writeEntity.setData(buffer);
            writeEntity.setAddress(mBleDevice.getBleAddress());
            writeEntity.setPackLength(OTA_DATA_LEN);
            writeEntity.setLastPackComplete(false);
            writeEntity.setAutoWriteMode(true);
            ByLog.i(TAG, "writeInitPacket to writeEntity");
            getBle().writeEntity(writeEntity, new BleWriteEntityCallback<BleRssiDevice>() {
                @Override
                public void onWriteFailed() {
                    ByLog.w(TAG, "writeInitPacket onWriteFailed");
                    if (mStatusCallback != null) {
                        mStatusCallback.onCommandResponse("initPacket", -1, "手机写InitPacket Data失败！");
                    }
                }

                @Override
                public void onWriteSuccess() {
                    ByLog.i(TAG, "writeInitPacket onWriteSuccess");
                    mIsInitPacketCheck = true;
                    sendOtaOpCodeData(OP_CODE_CALCULATE_CHECKSUM, false);
                }
            });
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void readDataCheckSum(@NonNull final byte[] data) {
        // The CRC in bytes 7-10 is compared with the one computed for the chunk. On a match, the
        // offset is stored, progress is reported and the chunk is executed after 200 ms; the
        // execute reply goes to writeCreateRequest. A mismatch reports -2 with the chunk index.
        final int resCrc = unsignedBytesToInt(data, 7);
        ByLog.d(TAG, String.format(Locale.US, "readDataCheckSum resCrc = %08X", resCrc));
        if (resCrc == mCRC32) { // validate CRC
            mOffset = unsignedBytesToInt(data, 3);
            ByLog.d(TAG, "readDataCheckSum mOffset:" + mOffset);
            mFirmwareInputStream.mark(0);

            // Integer percentage; for example, after the first of 3 chunks, 1 * 100 / 3 gives 33.
            String count = Integer.toString(mCurrentChunk * 100 / mChunkCount);
            ByLog.d(TAG, "readDataCheckSum progressValue:" + count);
            mStatusCallback.onCommandResponse("download", 1, count);
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendOtaOpCodeData(OP_CODE_EXECUTE, false);
        } else {
            ByLog.d(TAG, "readDataCheckSum failed");
            String error = "" + mCurrentChunk + "";
            mStatusCallback.onCommandResponse("opcode3", -2, error);
        }
    }

    private void sendInitPacketSizeInfo() {
        // Creates the command object with the init-packet size. Type 1 makes the create reply lead
        // to writeInitPacket.
        ByLog.i(TAG, "sendInitPacketSizeInfo Creating Init packet object (Op Code = 1, Type = " + OBJECT_COMMAND + ", Size = " + mInitPacketSizeInBytes + ")");
        final byte[] data = OP_CODE_CREATE_COMMAND;
        mOpcodeCreateType = 1;
        setObjectSize(data, mInitPacketSizeInBytes);
        sendOtaOpCodeData(data, false);
    }


    private void setPacketReceiptNotifications(final int number) {
        // Fills the shared receipt template with number as its 16-bit count and sends it.
        ByLog.d(TAG, "setPacketReceiptNotifications (Op Code = 2, Value = " + number + ")");
        final byte[] data = OP_CODE_PACKET_RECEIPT_NOTIF_REQ;
        setNumberOfPackets(data, number);
        sendOtaOpCodeData(data, false);
    }

    private void handleSelectObjectResponse(final byte[] response) {
        // Init-packet mode needs 11 bytes (offset and CRC) and only leads to the receipt setting.
        // Data mode needs 15 bytes (max size, offset and CRC) and sends the first create request.
        final int minLength = mIsWritingInitPacket ? 11 : 15;
        if (response == null || response.length < minLength) {
            mStatusCallback.onCommandResponse("opcode06", -3, "接收到设备无效数据！");
            return;
        }
        if (mIsWritingInitPacket) {
            // |Response Code|Op Code|Result|Offset - 4b|CRC - 4b|
            mOffset = unsignedBytesToInt(response, 3);
            mCRC32 = unsignedBytesToInt(response, 7);
            ByLog.i(TAG, String.format(Locale.US, "handleSelectObjectResponse initPacket (Offset = %d, CRC = %08X)", mOffset, mCRC32));

            setPacketReceiptNotifications(0);
        } else {
            // |Response Code|Op Code|Result|Max Size - 4b|Offset - 4b|CRC - 4b|
            mMaxSize = unsignedBytesToInt(response, 3);
            mOffset = unsignedBytesToInt(response, 7);
            mCRC32 = unsignedBytesToInt(response, 11);
            ByLog.i(TAG, String.format(Locale.US, "handleSelectObjectResponse data (Max size = %d, Offset = %d, CRC = %08X)", mMaxSize, mOffset, mCRC32));
            if (mMaxSize <= 0) {
                mStatusCallback.onCommandResponse("opcode06", -3, "接收到设备无效数据！");
                return;
            }

            // This is where the chunk count is decided
            if (mChunkCount == 0) {
                // Ceiling of the image size over the max size; for example, 10000 bytes with 4096
                // gives 3 chunks, and 8192 gives exactly 2.
                if (mImageSizeInBytes % mMaxSize == 0) {
                    mChunkCount = mImageSizeInBytes / mMaxSize;
                } else {
                    mChunkCount = (mImageSizeInBytes / mMaxSize) + 1;
                }
                ByLog.d(TAG, "setPacketReceiptNotifications mChunkCount:" + mChunkCount);
            }

            ByLog.e(TAG, "setPacketReceiptNotifications mCurrentChunk:" + mCurrentChunk + ",mChunkCount:" + mChunkCount);

            byte[] data = OP_CODE_CREATE_DATA;

            // With a single chunk, the device's max size is used; otherwise the first object is
            // 4096 bytes.
            if (mCurrentChunk == (mChunkCount - 1)) {
                setObjectSize(data, mMaxSize);
            } else {
                setObjectSize(data, DEFAULT_MBR_SIZE);
            }
            mOpcodeCreateType = 2;
            sendOtaOpCodeData(data, false);
        }
    }

    // reads four bytes at offset as a little-endian int
    private int unsignedBytesToInt(@NonNull final byte[] b, final int offset) {
        // For example, bytes 00 10 00 00 give 4096. A top byte of 0x80 or more gives a negative
        // int, because the shift reaches the sign bit.
        return (b[offset] & 0xff) + ((b[offset + 1] & 0xff) << 8) + ((b[offset + 2] & 0xff) << 16) + ((b[offset + 3] & 0xff) << 24);
    }

    private void writeCreateRequest() {
        // Runs after each chunk's execute. Once every chunk has been sent, it reports finish;
        // otherwise it creates the next object, sized to the remainder for the last one.
        ByLog.d(TAG, "writeCreateRequest");

        if (mCurrentChunk == mChunkCount) {
            ByLog.d(TAG, "writeCreateRequest finish!!!!!");
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("opcode4", 1, "finish");
            }
            return;
        }

        final byte[] data = OP_CODE_CREATE_DATA;
        if (mCurrentChunk == (mChunkCount - 1)) {//如果是最后一包的时候，添加上最后一包的长度,否则添加上制定大小的包长度
            ByLog.e(TAG, "writeCreateRequest to write last package!!!");
            // For example, with a 10000-byte image in 3 chunks, the last is 10000 - 2*4096 = 1808
            // bytes, and this value is also kept in mMaxSize.
            mMaxSize = mImageSizeInBytes - mCurrentChunk * 4096;
            ByLog.d(TAG, String.format(Locale.US, "writeCreateRequest mMaxSize = %04X", mMaxSize));
            setObjectSize(data, mMaxSize);
        } else {
            setObjectSize(data, DEFAULT_MBR_SIZE);
        }
        mOpcodeCreateType = 2;
        sendOtaOpCodeData(data, false);
    }

    private void writeFirmwareData() {
        // Reads the current chunk from the archive stream, sets the expected CRC, waits 500 ms and
        // sends the bytes as packets. Chunk 0 uses the size from the select reply and reports 0%
        // progress, the last chunk uses the image size minus the device offset, and the others use
        // mMaxSize.
        ByLog.i(TAG, "writeFirmwareData");
        try {
            byte[] buffer;
            int dataLen = 0;
            if (mCurrentChunk == 0) {
                dataLen = mMaxSize;
                mStatusCallback.onCommandResponse("download", 1, "0");
            } else if (mCurrentChunk == mChunkCount - 1) {
                ByLog.e(TAG, "writeFirmwareData mMaxSize:" + mMaxSize + ",mCurrentChunk:" + mCurrentChunk);
                // For example, an offset of 8192 after two chunks of a 10000-byte image gives 1808
                // bytes.
                dataLen = mImageSizeInBytes - mOffset;
                if (dataLen > 0) {
                    mFirmwareInputStream.mark(dataLen);
                }
            } else {
                dataLen = mMaxSize;
                ByLog.e(TAG, "writeFirmwareData mMaxSize:" + mMaxSize + ",mCurrentChunk:" + mCurrentChunk);
                mFirmwareInputStream.mark(dataLen);
            }

            ByLog.v(TAG, "writeFirmwareData dataLen:" + dataLen);
            // A negative length, meaning the offset lies beyond the image, is reported as invalid
            // data with code -3.
            if (dataLen < 0) {
                mStatusCallback.onCommandResponse("opcode01", -3, "接收到设备无效数据！");
                return;
            }
            buffer = new byte[dataLen];
            final InputStream is = mFirmwareInputStream;
            is.read(buffer);
            final CRC32 crc32 = new CRC32();
            // the first chunk's CRC is calculated here, later ones come from the archive stream
            long valueCRC32;
            if (mCurrentChunk == 0) {
                crc32.update(buffer, 0, dataLen);
                valueCRC32 = crc32.getValue();
            } else {
                valueCRC32 = ((ArchiveInputStream) is).getCrc32();
            }

            // Keeps the low 32 bits so the value compares with the int parsed from the device
            // reply.
            int result = (int) (valueCRC32 & 0xffffffffL);
            ByLog.i(TAG, String.format(Locale.US, "writeFirmwareData crc = %08X", result));
            mCRC32 = result;

            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendOtaData(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
