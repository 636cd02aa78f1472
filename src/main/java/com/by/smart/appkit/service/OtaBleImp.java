/*
 * Runs an over-the-air firmware update on one BLE device through the imported Ble library. First
 * it configures the library, scans for the device by MAC address, connects, finds the service,
 * asks for a larger MTU and turns on notifications. The update itself is a handshake on the cf05
 * characteristic. Initialisation sends opcode 1 with the file's 12-byte header. Each cf05 reply
 * with status 1 then triggers the next step: opcode 2, then each 2048-byte chunk followed by a
 * 0x0A length-and-CRC command, then opcode 3 and opcode 4. Results reach the inherited
 * mStatusCallback as onCommandResponse(tag, code, message) or onStatusChanged(state). The chunk
 * cursor (mCurrentPackage, mTotalPkgs, mCurrentOtaData) is shared by the file reader, the
 * notification handler and the write callback.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.blankj.utilcode.util.ConvertUtils;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.FileHelper;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Inherited fields (mBleDevice, mGattService, mStatusCallback, mBleDeviceStatus, mTryConnectTimes,
 * the scan and connect callbacks and the filters) hold the connection state that the methods here
 * read and write. The device-facing methods all act on the single device held in mBleDevice.
 */
public class OtaBleImp extends BaseBleServiceDelegate {


    private static final String TAG = "OtaBleImp";
    /**
     * Pack length given to the library for each entity write. A full 2048-byte chunk goes out as
     * 16 packs of 128 bytes. The 2036-byte first chunk goes out as 15 full packs plus one pack of
     * 116 bytes.
     */
    private static final int OTA_DATA_LEN = 128;

    /**
     * Folder path kept from initialisation. The first entry returned by listFiles is used as the
     * firmware file, and listFiles returns entries in no set order, so the folder should hold only
     * that file.
     */
    private String mFilePath;
    /**
     * Set by cancelFirmwareDownload and cleared only when a file is initialised. While it is set,
     * sendOtaData writes nothing, so no 0x0A command follows and the handshake stops at the next
     * chunk.
     */
    private boolean mIsCancelDownloadFw = false;
    /**
     * Opcode 2 command as hex text. It is built once from the file header and sent when the device
     * acknowledges opcode 1 with status 1.
     */
    private String mOpCode2;
    /**
     * Number of 2048-byte chunks, rounded up over the whole file including the header. Example: a
     * 5000-byte file gives 5000 / 2048 = 2 with a remainder, so 3 chunks.
     */
    private int mTotalPkgs;
    /**
     * Counts chunks already loaded into mCurrentOtaData, not chunks the device has acknowledged.
     * The same value is the index of the next chunk to read and the numerator of the progress
     * percentage.
     */
    private int mCurrentPackage = 0;  // 按2k一个包的数量， 从1开始的
    /**
     * Holds the loaded chunk as hex text and is decoded back to bytes before each write. The first
     * chunk still includes the 12 header bytes, which sendOtaData removes.
     */
    private String mCurrentOtaData;   //一个包中的多个mtu的数据，2k一个包
    /**
     * One read callback shared by the cf02, cf03 and cf04 reads. It is created in connectDevice
     * and set to null on release, so a read issued before connectDevice passes null to the
     * library.
     */
    private BleReadCallback<BleRssiDevice> mReadCallback;


    /**
     * Loads the next chunk into mCurrentOtaData and advances mCurrentPackage. The offset is
     * mCurrentPackage * 2048, and only the final chunk reads the remaining bytes. It returns false
     * when all chunks are loaded, the folder or file is missing, or the read throws. Example: with
     * a 5000-byte file and mCurrentPackage at 2, lastPkg is 1, so it reads 5000 - 4096 = 904 bytes
     * from offset 4096 and moves the counter to 3.
     */
    private boolean analyzeOtaFile() {
        ByLog.d(TAG, "analyzeOtaFile");

        // Returning here leaves mCurrentPackage unchanged, so repeated calls cannot read past the
        // end of the file.
        if (mCurrentPackage >= mTotalPkgs) {
            return false;
        }

        // The folder is checked again for every chunk. If it is removed or emptied during an
        // update, the next chunk fails and onCf05Changed reports it as an opcode10 parse error.
        File ba8Folder = new File(mFilePath);

        if (!ba8Folder.exists() || !ba8Folder.isDirectory()) {
            return false;
        }

        File[] ba8Files = ba8Folder.listFiles();
        if (ba8Files == null || ba8Files.length <= 0) {
            return false;
        }

        File ba8File = ba8Files[0];

        try {
            byte[] dataBytes;
            final int readLen = 2048;
            int offset = mCurrentPackage * readLen;
            int readSize = readLen;
            // lastPkg counts the chunks still unread, including this one. For a file that is an
            // exact multiple of 2048, the final read is still a full chunk: for a 4096-byte file,
            // 4096 - 2048 = 2048 bytes.
            int lastPkg = mTotalPkgs - mCurrentPackage;
            if (lastPkg == 1) {
                readSize = (int) (ba8File.length() - offset);
            }
            dataBytes = FileHelper.readFile2BytesOffset(ba8File, offset, readSize);
            // Kept as hex text; onCf05Changed decodes it with ConvertUtils.hexString2Bytes before
            // sending.
            mCurrentOtaData = ConvertUtils.bytes2HexString(dataBytes);
            // Incremented only after a successful read, so an exception leaves the cursor on the
            // same chunk.
            mCurrentPackage++;
            return true;
        } catch (Exception e) {
            // A read failure is only printed here; the caller sees nothing but the false return.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Handles notifications from cf05, the command characteristic. Byte 1 is the opcode being
     * acknowledged and byte 2 is its status, where 1 means success. Each success sends the next
     * command or chunk. Replies shorter than 3 bytes are rejected with code -3, and byte 0 is
     * never inspected.
     */
    private void onCf05Changed(BluetoothGattCharacteristic characteristic) {
        byte[] receiveBytes = characteristic.getValue();
        ByLog.i(TAG, "onCf05Changed received data:" + ByteUtils.toHexString(receiveBytes));

        // 需要opCode和状态两个字节
        if (receiveBytes.length < 3) {
            mStatusCallback.onCommandResponse("cf05", -3, "接收到设备无效数据！");
            return;
        }
        byte opCode = receiveBytes[1];
        byte resultStatus = receiveBytes[2];
        String resultStr;

        // The device drives this sequence. Opcode 1 sends opcode 2. Opcode 2 sends the first
        // chunk. Opcode 10 sends the next chunk, or opcode 3 after the last chunk. Opcode 3
        // reports the verification result and sends opcode 4.
        switch (opCode) {
            case 1: {
                if (mScanCallback != null) {
                    if (resultStatus == 1) {
                        boolean isSuccess = sendOtaOpCodeData(mOpCode2);
                        if (!isSuccess) {
                            resultStr = "发送Opcode2命令出错！";
                            mStatusCallback.onCommandResponse("opcode02", -2, resultStr);
                        }
                    } else {
                        resultStr = "准备接收固件信息出错！";
                        mStatusCallback.onCommandResponse("opcode01", -2, resultStr);
                    }
                }
            }
            break;

            case 2: {
                if (mStatusCallback != null) {
                    if (resultStatus == 1) {
                        // The first chunk was already loaded during initialisation, so no file
                        // read happens here. Passing isHead true makes sendOtaData drop the 12
                        // header bytes already sent in opcode 1.
                        byte[] dataBytes = ConvertUtils.hexString2Bytes(mCurrentOtaData);  //总数据
                        sendOtaData(true, dataBytes);
                    } else {
                        resultStr = "Opcode2执行失败，固件Header异常！";
                        mStatusCallback.onCommandResponse("opcode02", -1, resultStr);
                    }
                }
            }
            break;

            case 10:
                if (mStatusCallback != null) {
                    if (resultStatus == 1) {
                        // mCurrentPackage equal to mTotalPkgs means every chunk has been loaded,
                        // and this ack is for the last one. Example: with 3 chunks the acks arrive
                        // at counts 1, 2 and 3, and only the third sends opcode 3.
                        if (mCurrentPackage < mTotalPkgs) {
                            boolean isContinue = analyzeOtaFile();
                            if (isContinue) {
                                byte[] dataBytes = ConvertUtils.hexString2Bytes(mCurrentOtaData);
                                sendOtaData(false, dataBytes);
                            } else {
                                resultStr = "Opcode10解析固件文件出错！";
                                mStatusCallback.onCommandResponse("opcode10", -3, resultStr);
                            }
                        } else {
                            // 传完A，发opcode_3
                            ByLog.i(TAG, "onCf05Changed 0x0A last data:" + mCurrentPackage);
                            boolean isSuccess = sendOtaOpCodeData(ByteUtils.toHexString(new byte[]{0x3}));
                            if (!isSuccess) {
                                resultStr = "发送Opcode3命令出错！";
                                mStatusCallback.onCommandResponse("opcode03", -2, resultStr);
                            }
                        }
                    } else {
                        // Status values 2, 5, 6, 7 and 8 each get their own message. Any other
                        // value that is not 1 falls back to the general firmware-check message.
                        // All of them are reported with code -2.
                        switch (resultStatus) {
                            case 2:
                                resultStr = "Opcode10执行失败，数据大小无效";
                                break;
                            case 5:
                                resultStr = "Opcode10执行失败，校验错误";
                                break;
                            case 6:
                                resultStr = "Opcode10执行失败，参数长度错误";
                                break;
                            case 7:
                                resultStr = "Opcode10执行失败，写错误";
                                break;
                            case 8:
                                resultStr = "Opcode10执行失败，擦除错误";
                                break;
                            default:
                                resultStr = "Opcode10执行失败，固件校验失败！";
                                break;
                        }
                        mStatusCallback.onCommandResponse("opcode10", -2, resultStr);  // 显示失败原因
                    }
                }

                break;

            case 3:
                // Cases 3 and default need no null check on mStatusCallback, because
                // setNotifyCallback calls this method only while it is non-null.
                if (resultStatus == 1) {
                    resultStr = "整个固件校验成功";
                    mStatusCallback.onCommandResponse("opcode03", 1, resultStr); // 整个固件校验成功

                    // Opcode 4 is sent only after a successful whole-image check. Any reply to
                    // opcode 4 has no case of its own and falls to default.
                    boolean isSuccess = sendOtaOpCodeData(ByteUtils.toHexString(new byte[]{0x4}));
                    if (!isSuccess) {
                        resultStr = "发送Opcode4命令出错！";
                        mStatusCallback.onCommandResponse("opcode04", -2, resultStr);
                    }

                } else {
                    resultStr = "整个固件校验失败！";
                    mStatusCallback.onCommandResponse("opcode03", -1, resultStr); // 整个固件校验失败
                }
                break;

            default:
                // Unknown opcodes are also read as text. A payload that reads exactly "dsi" gets
                // the signature-failure message and anything else gets the invalid-data message,
                // both with code -10.
                String dataStr = ByteUtils.bytesToString(receiveBytes);
                if (dataStr.equals("dsi")) {
                    mStatusCallback.onCommandResponse("cf05", -10, "设备端验签未通过！");
                } else {
                    mStatusCallback.onCommandResponse("cf05", -10, "接收到设备无效数据！");
                }
                break;
        }

    }

    /**
     * Forwards every cf07 notification to the status callback as a hex string with code 1, without
     * interpreting it. It pairs with sendOtaVerifyData, which writes to the same characteristic.
     */
    private void onCf07Changed(BluetoothGattCharacteristic characteristic) {
        byte[] receiveBytes = characteristic.getValue();
        ByLog.i(TAG, "onCf07Changed received data:" + ByteUtils.toHexString(receiveBytes));
        mStatusCallback.onCommandResponse("cf07", 1, ByteUtils.toHexString(receiveBytes));
    }

    /**
     * Stops an update by setting the cancel flag and disconnecting. The flag is checked only at
     * the start of sendOtaData, so a chunk already handed to the library is not stopped by it.
     */
    public void cancelFirmwareDownload() {
        mIsCancelDownloadFw = true;
        if (mBleDevice != null) {
            disconnectBleDevice(mBleDevice);
        }
    }


    /**
     * Turns on notifications for mBleDevice and routes each change by UUID prefix: 0000cf05 goes
     * to the command handler, 0000cf07 to the verify handler, and anything else is only logged.
     * This is called from the MTU callback, so notifications start only after the MTU request
     * returns.
     */
    private void setNotifyCallback() {
        getBle().enableNotify(mBleDevice, true, new BleNotifyCallback<BleRssiDevice>() {
            @Override
            public void onChanged(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                String uuid = characteristic.getUuid().toString();
                ByLog.d(TAG, "setNotifyCallback onChanged characteristic uuid:" + uuid);
                // With no status callback every notification is dropped, including cf05 acks, so
                // after releaseBleResource an update in progress gets no further steps.
                if (mStatusCallback != null) {
                    if (uuid.startsWith("0000cf05")) {
                        onCf05Changed(characteristic);
                    } else if (uuid.startsWith("0000cf07")) {
                        onCf07Changed(characteristic);
                    }
                }
            }

            @Override
            public void onNotifyCanceled(BleRssiDevice device) {
                super.onNotifyCanceled(device);
                ByLog.d(TAG, "enableNotifyByUuid onNotifyCanceled");
            }

            @Override
            public void onNotifyFailed(BleRssiDevice device, int failedCode) {
                super.onNotifyFailed(device, failedCode);
                ByLog.d(TAG, "enableNotifyByUuid onNotifyFailed");
            }

            @Override
            public void onNotifySuccess(BleRssiDevice device) {
                super.onNotifySuccess(device);
                ByLog.d(TAG, "enableNotifyByUuid onNotifySuccess");
                // Successful notification setup is where the service becomes SERVICE_READY. The
                // state is stored before the listener check, so the field is correct even when no
                // listener is set.
                mBleDeviceStatus = ByService.SERVICE_READY;
                if (mStatusCallback != null) {
                    mStatusCallback.onStatusChanged(ByService.SERVICE_READY);
                }
            }
        });
    }


    /**
     * Builds the callback shared by all version reads. Results are matched by UUID substring:
     * cf03, cf04 and cf02 each report under their own tag, and any other characteristic is
     * ignored.
     */
    private void setReadCallBack() {
        mReadCallback = new BleReadCallback<BleRssiDevice>() {
            @Override
            public void onReadFailed(BleRssiDevice device, int failedCode) {
                ByLog.e(TAG, "onReadFailed failedCode:" + failedCode);
            }

            @Override
            public void onReadSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                super.onReadSuccess(device, characteristic);

                String uuid = characteristic.getUuid().toString();
                ByLog.i(TAG, "onReadSuccess characteristic uuid:" + uuid);

                // A successful read resets the retry counter. A later connect exception then
                // reports CONNECT_FAILED at once, as long as the counter is still zero.
                mTryConnectTimes = 0;
                if (mStatusCallback == null) {
                    return;
                }

                // 读取到了数据.
                byte[] receiveBytes = characteristic.getValue();
                ByLog.i(TAG, "onReadSuccess characteristic receiveBytes:" + ByteUtils.formatBytes(receiveBytes));
                // cf03 and cf04 are both decoded as text, but through different helpers:
                // ConvertUtils.bytes2String and ByteUtils.bytesToString.
                if (uuid.contains("cf03")) {

                    ByLog.d(TAG, "onReadSuccess appVersion:" + ConvertUtils.bytes2String(receiveBytes));
                    mStatusCallback.onCommandResponse("cf03", 1,
                            ConvertUtils.bytes2String(receiveBytes));

                } else if (uuid.contains("cf04")) {

                    String patchVersion = ByteUtils.bytesToString(receiveBytes);
                    mStatusCallback.onCommandResponse("cf04", 1,
                            patchVersion);

                } else if (uuid.contains("cf02")) {

                    // Only the first byte is used, and it is signed, so the reported value ranges
                    // from -128 to 127 (0xFF gives "-1"). An empty value throws
                    // ArrayIndexOutOfBoundsException.
                    int seriesVersion = (int) receiveBytes[0];
                    mStatusCallback.onCommandResponse("cf02", 1,
                            Integer.toString(seriesVersion)); // 返回芯片系列版本号
                }

            }
        };
    }


    /**
     * Connects to mBleDevice. The connect and read callbacks are created once and reused for every
     * later call and retry, and nothing happens until a device has been set, normally by the scan
     * in findBleDevice. Service discovery sets FOUND_SERVICE or NOT_FOUND_SERVICE. onReady asks
     * for MTU 247 and then turns on notifications, which ends in SERVICE_READY.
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
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);

                    // Error code 2030 is ignored while the device still reports itself as
                    // connected. In every other case it is handled like any other exception.
                    if (errorCode == 2030) {
                        if (mBleDevice != null && mBleDevice.isConnected()) {
                            return;
                        }

                    }

                    // 1,中断连接,尝试重连
                    if (mStatusCallback == null) {
                        return;
                    }

                    // Each exception uses up one retry with an immediate reconnect on the same
                    // callback. When no retries remain, the state becomes CONNECT_FAILED and the
                    // counter is held at 0.
                    if (mTryConnectTimes > 0) {
                        getBle().connect(mBleDevice, mConnectCallback);
                        mTryConnectTimes--;
                    } else {
                        mBleDeviceStatus = ByService.CONNECT_FAILED;
                        mStatusCallback.onStatusChanged(mBleDeviceStatus);
                        mTryConnectTimes = 0;
                    }
                }

                @Override
                public void onConnectTimeOut(BleRssiDevice device) {
                    super.onConnectTimeOut(device);
                    ByLog.e(TAG, "BleConnectCallback onConnectTimeOut");
                }

                @Override
                public void onConnectionChanged(BleRssiDevice device) {
                    // Copies the library's connection state straight into mBleDeviceStatus, so
                    // that field holds either a library state or a ByService constant, depending
                    // on which callback ran last.
                    mBleDeviceStatus = device.getConnectionState();
                    if (mStatusCallback != null) {
                        mStatusCallback.onStatusChanged(mBleDeviceStatus);
                    }
                    ByLog.e(TAG, "BleConnectCallback onConnectionChanged:" + device.getConnectionState());
                }

                @Override
                public void onReady(BleRssiDevice device) {
                    super.onReady(device);
                    ByLog.e(TAG, "BleConnectCallback onReady");

                    // The MTU callback turns on notifications without checking the reported mtu or
                    // status. The rest of the handshake therefore does not depend on 247 being
                    // granted.
                    getBle().setMTU(mBleDevice.getBleAddress(), 247, new BleMtuCallback<BleRssiDevice>() {
                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status) {
                            super.onMtuChanged(device, mtu, status);
                            ByLog.e(TAG, "BleMtuCallback mtu:" + mtu + ", status:" + status);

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

                    // Takes the first service whose UUID string contains mServiceUuid.
                    // NOT_FOUND_SERVICE is chosen only if mGattService is still null after the
                    // loop, and the final state is always reported.
                    List<BluetoothGattService> serviceList = gatt.getServices();
                    for (BluetoothGattService service : serviceList) {
                        String uuid = service.getUuid().toString();

                        if (!uuid.contains(mServiceUuid)) {
                            continue;
                        }
                        ByLog.e(TAG, "BleConnectCallback onServicesDiscovered found " + mServiceUuid + " service");
                        mGattService = service;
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


        // The read callback is rebuilt here after releaseBleResource has cleared it, so version
        // reads work again after a reconnect.
        if (mReadCallback == null) {
            setReadCallBack();
        }

        getBle().connect(mBleDevice, mConnectCallback);
    }

    /**
     * Chooses a read by exact name. "Series" reads cf02. "APP" reads through getBle().read, whose
     * reply the shared callback matches as cf03. Any other value reads cf04, and a null name
     * throws NullPointerException.
     */
    @Override
    public void readVersion(String versionName) {
        if (versionName.equals("Series"))
            readSeriesVersion();
        else if (versionName.equals("APP"))
            readAppVersion();
        else
            readPatchVersion();
    }

    // 读取Series版本号
    private void readSeriesVersion() {
        // Needs both a discovered service and a device. Without either, the request is dropped and
        // no callback fires.
        if (mGattService == null || mBleDevice == null) {
            return;
        }

        // Characteristics are matched on the lowercase UUID string prefix 0000cf02. If none
        // matches, code -1 is reported and no read is issued.
        BluetoothGattCharacteristic realtekChar = null;
        List<BluetoothGattCharacteristic> charList = mGattService.getCharacteristics();
        for (BluetoothGattCharacteristic character : charList) {
            String uuid = character.getUuid().toString();
            if (uuid.startsWith("0000cf02")) {
                realtekChar = character;
                break;
            }
        }

        if (realtekChar == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("cf02", -1, "未发现设备cf02特征值！");
            }
            return;
        }

        getBle().readByUuid(mBleDevice, mGattService.getUuid(), realtekChar.getUuid(), mReadCallback);
    }


    /**
     * Same lookup as the series read but for the 0000cf04 prefix. The answer comes through the
     * shared read callback under the cf04 tag.
     */
    private void readPatchVersion() {
        if (mGattService == null || mBleDevice == null) {
            return;
        }

        BluetoothGattCharacteristic realtekChar = null;
        List<BluetoothGattCharacteristic> charList = mGattService.getCharacteristics();
        for (BluetoothGattCharacteristic character : charList) {
            String uuid = character.getUuid().toString();
            if (uuid.startsWith("0000cf04")) {
                realtekChar = character;
                break;
            }
        }

        if (realtekChar == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("cf04", -1, "未发现设备cf04特征值！");
            }
            return;
        }

        getBle().readByUuid(mBleDevice, mGattService.getUuid(), realtekChar.getUuid(), mReadCallback);
    }

    /**
     * Unlike the other version reads, this one does not look up a characteristic in mGattService.
     * It relies on the library's configured read characteristic (cf03 from initBleConfig).
     */
    private void readAppVersion() {

        if (mBleDevice == null) {
            return;
        }

        getBle().read(mBleDevice, mReadCallback);
    }


    /**
     * Writes a hex-encoded command to cf05 and returns the library's immediate result. No write
     * callback is passed, so the outcome is known only from the device's cf05 replies. Callers
     * turn a false return into an error for the opcode they sent.
     */
    private boolean sendOtaOpCodeData(String opCode) {

        if (mGattService == null || mBleDevice == null) {
            return false;
        }

        BluetoothGattCharacteristic realtekChar = null;
        List<BluetoothGattCharacteristic> charList = mGattService.getCharacteristics();
        for (BluetoothGattCharacteristic character : charList) {
            String uuid = character.getUuid().toString();

            if (uuid.startsWith("0000cf05")) {
                realtekChar = character;
                break;
            }
        }

        if (realtekChar == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("cf05", -1, "未发现设备cf05特征值！");
            }
            return false;
        }

        ByLog.e(TAG, "sendOtaOpCodeData opcode:" + opCode);
        // Opcodes arrive as hex text made by ByteUtils.toHexString and are decoded with
        // ByteUtils.hexToBytes, the matching helper from the same class.
        byte[] commandBytes = ByteUtils.hexToBytes(opCode);


        boolean res = getBle().writeByUuid(mBleDevice, commandBytes,
                mGattService.getUuid(),
                realtekChar.getUuid(),
                null);
        ByLog.v(TAG, "sendOtaOpCodeData writeByUuid res:" + res);
        return res;
    }

    // 发送ota数据
    private void sendOtaData(boolean isHead, byte[] dataBytes) {
        // Writes one chunk with the library's entity writer. On success it sends the 0x0A command
        // with the chunk length and CRC16, so the device can check the chunk. The first chunk
        // skips its 12 header bytes: a 2048-byte first chunk sends 2036 bytes, while later chunks
        // are sent whole.
        ByLog.d(TAG, "sendOtaData data length:" + dataBytes.length);
        // A cancelled update returns before writing. No 0x0A command follows, so the handshake
        // gets no further acks.
        if (mIsCancelDownloadFw == true) {
            return;
        }
        int len = dataBytes.length;
        if (isHead) {
            len -= 12;
        }

        // bb is final because the write callback uses it to compute the length and CRC of exactly
        // the bytes that were sent.
        final byte[] bb = new byte[len];
        if (isHead) {
            System.arraycopy(dataBytes, 12, bb, 0, len);
        } else {
            System.arraycopy(dataBytes, 0, bb, 0, len);
        }


        // Auto write mode with 128-byte packs leaves the pacing within the chunk to the library.
        // The callback below reports on the whole entity, not on each pack.
        cn.com.heaton.blelibrary.ble.model.EntityData writeEntity = new cn.com.heaton.blelibrary.ble.model.EntityData();
        writeEntity.setData(bb);
        writeEntity.setAddress(mBleDevice.getBleAddress());
        writeEntity.setPackLength(OTA_DATA_LEN);
        writeEntity.setLastPackComplete(false);
        writeEntity.setAutoWriteMode(true);

        getBle().writeEntity(writeEntity, new BleWriteEntityCallback<BleRssiDevice>() {
            @Override
            public void onWriteFailed() {
                ByLog.w(TAG, "sendOtaData writeEntity onWriteFailed");
                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("opcode10", -1, "手机gatt写Data给设备失败！");
                }
            }

            @Override
            public void onWriteSuccess() {
                ByLog.i(TAG, "sendOtaData onWriteSuccess mCurrentPackage:" + mCurrentPackage);

                try {
                    // 计算两字节校验码
                    int crc16 = DensityUtil.cRC16_Check(bb, bb.length);
                    // 固定0A开头的传输数据包装
                    byte[] dataLen = ByteUtils.intToBytes(bb.length);
                    // The 0x0A command is 5 bytes: the opcode, then the first two bytes of the
                    // intToBytes result for the length, then the first two bytes for the CRC16
                    // value.
                    byte[] dataCrc16 = ByteUtils.intToBytes(crc16);
                    byte[] opCode1 = new byte[]{
                            0x0A,
                            dataLen[0],
                            dataLen[1],
                            dataCrc16[0],
                            dataCrc16[1]
                    };

                    if (mStatusCallback != null) {
                        // Progress counts loaded chunks, and integer division truncates. Example:
                        // with 3 chunks it reports 33, 66 and 100 after the first, second and
                        // third writes, before the device has checked each chunk.
                        int percent = (int) ((mCurrentPackage * 100) / mTotalPkgs);
                        mStatusCallback.onCommandResponse("opcode10", 1, Integer.toString(percent)); // 固件数据已经成功发送,传递百分比
                    }
                    boolean isSuccess = sendOtaOpCodeData(ByteUtils.toHexString(opCode1));

                    if (!isSuccess) {
                        if (mStatusCallback != null) {
                            mStatusCallback.onCommandResponse("opcode10", -3, "手机sdk写Data给设备失败！"); // 固件数据发送失败
                        }
                    }
                } catch (Exception e) {
                    // If building the CRC or the command throws, the exception is only printed and
                    // no response reaches the status callback.
                    e.printStackTrace();
                }
            }
        });

    }

    // 发送ota校验数据
    public boolean sendOtaVerifyData(String verifyData) {

        // Writes trimmed hex text to cf07. mGattService is used without a null check, so this must
        // run after service discovery. A false return or a later write failure (code -2) is
        // reported, while success is only logged; any device answer arrives as a cf07
        // notification.
        BluetoothGattCharacteristic realtekChar = null;
        List<BluetoothGattCharacteristic> charList = mGattService.getCharacteristics();
        for (BluetoothGattCharacteristic character : charList) {
            String uuid = character.getUuid().toString();
            if (uuid.startsWith("0000cf07")) {
                realtekChar = character;
                break;
            }
        }

        if (realtekChar == null) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("cf07", -1, "not found char");
            }
            return false;
        }

        ByLog.d(TAG, "sendOtaVerifyData cf07 original str:" + verifyData);
        // Only leading and trailing whitespace is removed before the hex decoding.
        String cf07Data = verifyData.trim();

        byte[] commandBytes = ByteUtils.hexToBytes(cf07Data);

        boolean res = getBle().writeByUuid(mBleDevice,
                commandBytes,
                mGattService.getUuid(),
                realtekChar.getUuid(),
                new BleWriteCallback<BleRssiDevice>() {
                    @Override
                    public void onWriteFailed(BleRssiDevice device, int failedCode) {
                        super.onWriteFailed(device, failedCode);
                        ByLog.w(TAG, "sendOtaVerifyData cf07 onWriteFailed");
                        if (mStatusCallback != null) {
                            mStatusCallback.onCommandResponse("cf07", -2, "发送cf07出错！");
                        }
                    }

                    @Override
                    public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                        ByLog.d(TAG, "sendOtaVerifyData cf07 onWriteSuccess");
                    }
                }
        );

        ByLog.v(TAG, "sendOtaVerifyData cf07 writeByUuid res:" + res);

        return res;
    }


    /**
     * @param filterText 过滤的关键字
     * @param macAddress 过滤的mac地址
     */
    @Override
    public void findBleDevice(String filterText, String macAddress) {
        // Stores the filters and starts a scan. The scan callback is created once. Each named
        // result whose address equals mFilterMac becomes the device, stops the scan and starts a
        // connection.
        mFilterKey = getFilterKey(filterText);
        mFilterMac = macAddress;

        if (mScanCallback == null) {
            mScanCallback = new BleScanCallback<BleRssiDevice>() {
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed");
                    // Scan failure and scan stop report NOT_FOUND_DEVICE only when no device has
                    // been picked, so the stop that follows a match does not disturb the
                    // connection flow.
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
                    if (mStatusCallback != null && mBleDevice == null) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                    }
                }

                @Override
                public void onLeScan(BleRssiDevice bleDevice, int rssi, byte[] scanRecord) {

                    String nativeBleName = bleDevice.getBleName();
                    // Results without an advertised name are skipped before the address check, so
                    // a device with the right address but no name is never chosen.
                    if (nativeBleName == null || TextUtils.isEmpty(nativeBleName)) {
                        return;
                    }

                    String macAddress = bleDevice.getBleAddress();
                    // The address comparison is exact and case-sensitive, and a null mFilterMac
                    // matches nothing.
                    if (macAddress.equals(mFilterMac) == false) {
                        return;
                    }

                    // Choosing the device, stopping the scan and connecting all run under the
                    // library's lock, so only one scan result is handled at a time.
                    synchronized (getBle().getLocker()) {

                        ByLog.d(TAG, "onLeScan macAddress:" + macAddress + ", deviceName:" + nativeBleName + ", rssi:" + rssi);
                        bleDevice.setRssi(rssi);
                        bleDevice.setScanRecord(cn.com.heaton.blelibrary.ble.model.ScanRecord.parseFromBytes(scanRecord));
                        setBleDevice(bleDevice);
                        getBle().stopScan();
                        connectDevice();
                    }
                }
            };

        }
        getBle().startScan(mScanCallback);
    }


    /**
     * Prepares an update from the first file in the folder and starts it by sending opcode 1. The
     * first 2048 bytes are read once: bytes 0-11 become the opcode 1 payload, and bytes 4 and 5 go
     * into opcode 2. The whole first chunk, header included, becomes mCurrentOtaData.
     */
    public void initRealtekOtaFile(String filePath) {
        ByLog.d(TAG, "initRealtekOtaFile");
        mFilePath = filePath;
        File ba8Folder = new File(filePath);
        ByLog.i(TAG, "initRealtekOtaFile path:" + filePath);
        // A missing or empty folder returns with no callback at all. A failure after that point is
        // reported as an "opcode01" error with code -1.
        if (!ba8Folder.exists() || !ba8Folder.isDirectory()) {
            return;
        }

        File[] ba8Files = ba8Folder.listFiles();
        if (ba8Files == null || ba8Files.length <= 0) {
            return;
        }

        File ba8File = ba8Files[0];
        boolean isInitPatched = false;
        try {
            byte[] dataBytes;
            final int readLen = 2048;
            // The header copies below need at least 12 bytes in dataBytes. Any exception here is
            // caught and reported through the isInitPatched check as a bad firmware file.
            dataBytes = FileHelper.readFile2BytesOffset(ba8File, 0, readLen);
            byte[] headBuf = new byte[12];

            // 0-12数据是文件头12字节的信息
            System.arraycopy(dataBytes, 0, headBuf, 0, headBuf.length);
            ByLog.d(TAG, "initRealtekOtaFile headBuf hexStr:" + ConvertUtils.bytes2HexString(headBuf));


            // Opcode 1 is 13 bytes: 0x01 followed by the 12 header bytes.
            byte[] opCode1 = new byte[13];
            opCode1[0] = 0x01;

            System.arraycopy(headBuf, 0, opCode1, 1, headBuf.length);
            ByLog.e(TAG, "initRealtekOtaFile opCode1:" + ConvertUtils.bytes2HexString(opCode1));

            long size = ba8File.length();
            final long realSize = size - 12;
            ByLog.i(TAG, "initRealtekOtaFile fileSize:" + size);
            ByLog.i(TAG, "initRealtekOtaFile for progress realSize:" + realSize);

            // Opcode 2 is 7 bytes: 0x02, file bytes 4 and 5, 0x0C, then three bytes left at zero
            // by the array's initialisation.
            byte[] opCode2 = new byte[7];
            opCode2[0] = 0x02;
            opCode2[1] = dataBytes[4];
            opCode2[2] = dataBytes[5];
            opCode2[3] = 0x0C;
            mOpCode2 = ByteUtils.toHexString(opCode2);
            ByLog.e(TAG, "initRealtekOtaFile opCode2:" + mOpCode2);

            // Rounds up over the full file size, so a 4096-byte file gives 2 chunks and a
            // 4097-byte file gives 3.
            if ((size % readLen) == 0) {
                mTotalPkgs = (int) (size / readLen);
            } else {
                mTotalPkgs = (int) (size / readLen) + 1;
            }

            // Because of this value, the first file read in analyzeOtaFile starts at offset 2048.
            mCurrentPackage = 1;  // 第0包已读入mCurrentOtaData

            mCurrentOtaData = ByteUtils.toHexString(dataBytes);

            ByLog.e(TAG, "initRealtekOtaFile mCurrentOtaData.length:" + mCurrentOtaData.length());
            ByLog.e(TAG, "initRealtekOtaFile mTotalPkgs:" + mTotalPkgs);

            // Clearing the flag here lets a new update run after cancelFirmwareDownload.
            mIsCancelDownloadFw = false;

            // Set before sending, so a failed opcode 1 write reports only its own error and not
            // the bad-file message as well.
            isInitPatched = true;
            // 发送ota指令
            boolean isSuccess = sendOtaOpCodeData(ByteUtils.toHexString(opCode1));
            if (!isSuccess) {
                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("opcode01", -1, "发送Opcode1命令出错！");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isInitPatched) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("opcode01", -1, "固件文件有问题！");
            }
        }

    }

    /**
     * bleMac is passed to UuidUtils.toFullUuid as the service UUID. The result must parse with
     * UUID.fromString, or IllegalArgumentException is thrown before the library is configured.
     * cf03, cf06 and 8f01 are expanded the same way.
     */
    @Override
    public void initBleConfig(Context context, String bleMac) {
        // Configures the library before any scan. The service UUID is the value in bleMac expanded
        // by uuid16To128. cf03 is the read characteristic, cf06 the write characteristic and 8f01
        // an extra service. The options set 3 connect retries, a 10000 ms connect timeout, a 12000
        // ms scan period and at most 2 connections, with library exceptions thrown.
        ByLog.d(TAG, "initBleConfig");
        UUID[] othersUUID = new UUID[1];
        String otherUuidStr = UuidUtils.uuid16To128("8f01");
        UUID otherUuid = UUID.fromString(otherUuidStr);
        othersUUID[0] = otherUuid;

        String serviceUuid = UuidUtils.uuid16To128(bleMac);
        String rxCharUuid = UuidUtils.uuid16To128("cf03");
        String txCharUuid = UuidUtils.uuid16To128("cf06");
        UUID rxUUID = UUID.fromString(rxCharUuid);
        UUID txUUID = UUID.fromString(txCharUuid);
        UUID sUuid = UUID.fromString(serviceUuid);
        String bleAdName = "AndroidBLE";

        cn.com.heaton.blelibrary.ble.Ble.options().setLogBleEnable(false).setThrowBleException(true).setLogTAG(bleAdName)
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(10000L)
                .setScanPeriod(12000L)
                .setMaxConnectNum(2)
                .setUuidService(sUuid)
                .setUuidReadCha(rxUUID)
                .setUuidWriteCha(txUUID)

                .setUuidServicesExtra(othersUUID)
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
                    // This factory makes the library create BleRssiDevice objects, the type that
                    // every callback in this class is declared with.
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new cn.com.heaton.blelibrary.ble.Ble.InitCallback() {
                    @Override
                    public void failed(int failedCode) {
                        // The result of initialisation is only logged; callers get no status
                        // change or command response from it.
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "初始化失败：" + failedCode);

                    }

                    @Override
                    public void success() {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "初始化成功");
                    }

                });

    }

    @Override
    public void releaseBleResource() {
        // Clears this class's state before the base class releases its own. With mStatusCallback
        // null, later notifications and read results are ignored, and connectDevice builds a new
        // read callback.
        ByLog.v(TAG, "releaseBleResource");

        mBleDeviceStatus = 0;
        mReadCallback = null;
        mStatusCallback = null;
        super.releaseBleResource();
    }
}
