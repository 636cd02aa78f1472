/*
 * Finds one BLE speaker by exact MAC address, connects to it, and exchanges provisioning commands
 * with it through a GATT service whose UUID contains af00. findBleDevice starts a scan; the first
 * match is stored and passed to connectDevice, and the connect callback chains service discovery,
 * an MTU request of 247 and notification setup before reporting SERVICE_READY. Writes go to the
 * af03, af04 and af06 characteristics, and every reply arrives on the af02 notify characteristic,
 * where onAF02Changed routes it by a two-byte command code. A flag and a handler hold connect
 * state: a 10 s timeout and a 2 s retry. Results and errors reach the status callback as status
 * codes or onCommandResponse calls.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import com.blankj.utilcode.util.ConvertUtils;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.utils.ByLog;

import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

/**
 * Uses fields held by BaseBleServiceDelegate (mBleDevice, mGattService, mStatusCallback,
 * mConnectCallback, mScanCallback, mFilterMac and others), so calls here share that state with the
 * base class.
 */
public class FourInchSpeakerBleImp extends BaseBleServiceDelegate {
    private static final String TAG = "FourInchSpeakerBleImp";

    /**
     * Only the ordinals are used, as Message.what values, so reordering the constants changes
     * which message a pending what value maps to.
     */
    private enum handler_key {
        CONNECTING_TIMEOUT, //连接超时
        CONNECT_DEVICE, //手动进行连接
        MAX,
    }
    /**
     * Holds the owner only weakly, so a queued delayed message does not keep a released instance
     * alive.
     */
    private static class MyHandler extends Handler{

        private final WeakReference<FourInchSpeakerBleImp> mImp;

        private MyHandler(FourInchSpeakerBleImp imp) {
            mImp = new WeakReference<>(imp);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            FourInchSpeakerBleImp imp = mImp.get();
            // The owner has been collected, so the message is dropped without acting.
            if (imp == null) return;

            // Any exception from onHandleMessage is printed and swallowed here, so a bad message
            // cannot crash the Looper thread.
            try {
                imp.onHandleMessage(msg);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Set in connectDevice and cleared by the timeout, by onReady and by the already-connected
     * case of onConnectException. While true, state 0 is not reported and connect exceptions
     * schedule a retry.
     */
    private boolean mIsStartConnecting = false; //true 表示开始连接,false表示取消连接
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so that thread must have one.
     */
    private MyHandler baseHandler = new MyHandler(this);


    private void onHandleMessage(Message msg) {
        // A what value beyond the enum's range throws here, and MyHandler catches and prints it.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        switch (key) {
            // The 10 s connect window has ended: clearing the flag and the pending CONNECT_DEVICE
            // stops the retry loop before the library's attempt is cancelled.
            case CONNECTING_TIMEOUT: {
                mIsStartConnecting = false;
                baseHandler.removeMessages(handler_key.CONNECT_DEVICE.ordinal());
                if (mBleDevice != null) {
                    getBle().cancelConnecting(mBleDevice);
                }
            }
            break;
            case CONNECT_DEVICE: {
                // Retry scheduled by onConnectException, using the same callback so its state
                // handling stays in place.
                getBle().connect(mBleDevice, mConnectCallback);
            }
            break;
        }
    }

    /**
     * Called only after the MTU callback, so the device is reported ready only once notifications
     * are on.
     */
    private void setNotifyCallback() {
        //响应通道,订阅所有响应码
        getBle().enableNotify(mBleDevice, true, new BleNotifyCallback<BleRssiDevice>() {
            @Override
            public void onNotifySuccess(BleRssiDevice device) {
                super.onNotifySuccess(device);
                ByLog.d(TAG, "enableNotifyByUuid onNotifySuccess");
                // SERVICE_READY is the last status in the connect sequence; the write methods
                // depend on mGattService, which is set earlier, in onServicesDiscovered.
                mBleDeviceStatus = ByService.SERVICE_READY;
                if (mStatusCallback != null) {
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }
            }

            @Override
            public void onChanged(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                String receiveChartUuid = characteristic.getUuid().toString();
                ByLog.d(TAG, "setNotifyCallback onChanged characteristic uuid:" + receiveChartUuid);
                if (mStatusCallback == null) return;
                // UUID.toString gives lowercase 128-bit text, so the 16-bit id af02 is matched as
                // the prefix 0000af02.
                if (receiveChartUuid.startsWith("0000af02")) {
                    onAF02Changed(characteristic);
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

        });
    }

    //接收响应通道数据的地方、四寸屏任何的动作都是走这里响应的
    private void onAF02Changed(BluetoothGattCharacteristic characteristic) {
        // getValue reads the characteristic's current value, so a null value would fail at the
        // length check below.
        byte[] receiveBytes = characteristic.getValue();
        ByLog.i(TAG, "onAF02Changed characteristic receiveBytes:" + ByteUtils.toDisplayString(receiveBytes));
        if (mStatusCallback == null) return;
        // A frame must hold the two command bytes and at least one payload byte, so a bare
        // two-byte reply is dropped.
        if (receiveBytes.length <= 2) return;
        //前两个字节为小端序的指令码
        byte[] resCmdBytesArr = new byte[2];
        resCmdBytesArr[1] = receiveBytes[0];
        resCmdBytesArr[0] = receiveBytes[1];
        String resCmdStr = ConvertUtils.bytes2HexString(resCmdBytesArr).toUpperCase();
        ByLog.d(TAG, "onAF02Changed resCmdStr:" + resCmdStr);
        // Each known code strips the two command bytes, turns the rest into text, and reports it
        // with code 1 under its own response name. Unknown codes are ignored.
        if (resCmdStr.equals("AF03")) { //写入三元组信息的响应
            byte[] valueBytes = new byte[receiveBytes.length - 2];
            System.arraycopy(receiveBytes, 2, valueBytes, 0, receiveBytes.length - 2);
            String responseStr = ByteUtils.toText(valueBytes);
            ByLog.d(TAG, "onAF02Changed AF03 responseStr:" + responseStr);
            mStatusCallback.onCommandResponse("authTripleIRes", 1, responseStr);
        } else if (resCmdStr.equals("AF04")) {//加密传输的网络信息的响应
            byte[] valueBytes = new byte[receiveBytes.length - 2];
            System.arraycopy(receiveBytes, 2, valueBytes, 0, receiveBytes.length - 2);
            String responseStr = ByteUtils.toText(valueBytes);
            ByLog.d(TAG, "onAF02Changed AF04 responseStr:" + responseStr);
            mStatusCallback.onCommandResponse("configNetworkRes", 1, responseStr);
        } else if(resCmdStr.equals("AF06")) {
            byte[] valueBytes = new byte[receiveBytes.length - 2];
            System.arraycopy(receiveBytes, 2, valueBytes, 0, receiveBytes.length - 2);
            String responseStr = ByteUtils.toText(valueBytes);
            ByLog.d(TAG, "onAF02Changed AF06 responseStr:" + responseStr);
            mStatusCallback.onCommandResponse("configWifiRes", 1, responseStr);
        }
    }

    /**
     * 通过BLE将三元组信息写到四寸屏设备中
     * @param dataBytes 四寸屏三元组数据
     */
    private void writeAF03Command(byte[] dataBytes) {
        // Needs mGattService from onServicesDiscovered. The target is the first characteristic of
        // that service whose UUID starts with 0000af03.
        ByLog.d(TAG, "writeAF03Command tripleData");
        //设备端获取服务、写入服务的特征值,将授权数据写入到对应指令，完成三元组授权
        BluetoothGattCharacteristic bluetoothGattCharacteristic = null;
        List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList = mGattService.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic:bluetoothGattCharacteristicList) {
            String charUuidStr = characteristic.getUuid().toString();
            if (charUuidStr.startsWith("0000af03")) {
                bluetoothGattCharacteristic = characteristic;
                break;
            }
        }

        // Code -1 means the service lacks the characteristic, so nothing is written.
        if (bluetoothGattCharacteristic == null) {
            ByLog.d(TAG, "writeAF03Command charReset null");
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("af03", -1, "未发现char af03,请检查设备固件版本");
            }
            return;
        }

        ByLog.i(TAG, "writeAF03Command bytesArr.length:" + dataBytes.length);
        // A false return means the library did not accept the write, reported as -3. An accepted
        // write that fails on the device is reported as -2 from the callback.
        if (!getBle().writeByUuid(mBleDevice, dataBytes, mGattService.getUuid(), bluetoothGattCharacteristic.getUuid(), new BleWriteCallback<BleRssiDevice>() {

            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "writeAF03Command onWriteSuccess");
            }


            @Override
            public void onWriteFailed(BleRssiDevice device, int failedCode) {
                super.onWriteFailed(device, failedCode);
                ByLog.d(TAG, "writeAF03Command onWriteFailed");
                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("af03", -2, "往四寸屏写数据失败，请检查四寸屏状态");
                }
            }
        })) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("af03", -3, "手机端写数据失败");
            }
        }
    }

    //写入基于秘钥加密传输的配网信息
    private void writeAF04Command(byte[] dataBytes) {
        // Same lookup and error codes (-1, -2, -3) as writeAF03Command, applied to af04 and tagged
        // "af04". The reply comes back as an AF04 frame.
        ByLog.d(TAG, "writeAF04Command config network");
        //设备端获取服务、写入服务的特征值,将配网数据写入到对应指令
        BluetoothGattCharacteristic bluetoothGattCharacteristic = null;
        List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList = mGattService.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic:bluetoothGattCharacteristicList) {
            String charUuidStr = characteristic.getUuid().toString();
            if (charUuidStr.startsWith("0000af04")) {
                bluetoothGattCharacteristic = characteristic;
                break;
            }
        }

        if (bluetoothGattCharacteristic == null) {
            ByLog.d(TAG, "writeAF04Command charReset null");
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("af04", -1, "未发现char af04,请检查设备固件版本");
            }
            return;
        }

        ByLog.i(TAG, "writeAF04Command bytesArr.length:" + dataBytes.length);
        if (!getBle().writeByUuid(mBleDevice, dataBytes, mGattService.getUuid(), bluetoothGattCharacteristic.getUuid(), new BleWriteCallback<BleRssiDevice>() {

            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "writeAF04Command onWriteSuccess");
            }


            @Override
            public void onWriteFailed(BleRssiDevice device, int failedCode) {
                super.onWriteFailed(device, failedCode);
                ByLog.d(TAG, "writeAF04Command onWriteFailed");
                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("af04", -2, "往四寸屏写数据失败，请检查四寸屏状态");
                }
            }
        })) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("af04", -3, "手机端写数据失败");
            }
        }
    }

    //写入基于秘钥加密传输的wifi配置信息
    private void writeAF06Command(byte[] dataBytes) {
        // Same lookup and error codes as writeAF03Command, applied to af06 and tagged "af06". The
        // reply arrives as an AF06 frame, reported as configWifiRes.
        ByLog.d(TAG, "writeAF05Command config network");
        //设备端获取服务、写入服务的特征值,将wifi配置数据写入到对应指令
        BluetoothGattCharacteristic bluetoothGattCharacteristic = null;
        List<BluetoothGattCharacteristic> bluetoothGattCharacteristicList = mGattService.getCharacteristics();
        for (BluetoothGattCharacteristic characteristic:bluetoothGattCharacteristicList) {
            String charUuidStr = characteristic.getUuid().toString();
            if (charUuidStr.startsWith("0000af06")) {
                bluetoothGattCharacteristic = characteristic;
                break;
            }
        }

        if (bluetoothGattCharacteristic == null) {
            ByLog.d(TAG, "writeAF06Command charReset null");
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("af06", -1, "未发现char af05,请检查设备固件版本");
            }
            return;
        }

        ByLog.i(TAG, "writeAF06Command bytesArr.length:" + dataBytes.length);
        if (!getBle().writeByUuid(mBleDevice, dataBytes, mGattService.getUuid(), bluetoothGattCharacteristic.getUuid(), new BleWriteCallback<BleRssiDevice>() {

            @Override
            public void onWriteSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                ByLog.d(TAG, "writeAF05Command onWriteSuccess");
            }


            @Override
            public void onWriteFailed(BleRssiDevice device, int failedCode) {
                super.onWriteFailed(device, failedCode);
                ByLog.d(TAG, "writeAF05Command onWriteFailed");
                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("af06", -2, "往四寸屏写数据失败，请检查四寸屏状态");
                }
            }
        })) {
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("af06", -3, "手机端写数据失败");
            }
        }
    }

    /**
     * Does nothing without a device, which setBleDevice sets in the scan callback. Each call arms
     * a new 10 s timeout and starts a connect.
     */
    @Override
    public void connectDevice() {
        if (mBleDevice == null) {
            ByLog.w(TAG, "connectDevice is null ,return");
            return;
        }
        // The callback is built once and reused by later connects and handler retries.
        // releaseBleResource nulls it so that it is rebuilt.
        if (mConnectCallback == null) {
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            mConnectCallback = new BleConnectCallback<BleRssiDevice>() {

                @Override
                public void onConnectionChanged(BleRssiDevice device) {
                    // The library's connection state becomes the shared status that
                    // releaseBleResource later compares against 2.
                    mBleDeviceStatus = device.getConnectionState();
                    if (mStatusCallback != null) {
                        // A state of 0 during a connect attempt is a passing failure before a
                        // retry, so it is hidden until the flag clears.
                        if (mBleDeviceStatus == 0) {
                            //非连接状态的时候,只需要处理取消连接的情况 , 若是非连接状态 && 当前状态在搜索状态则不进行处理
                            if (!mIsStartConnecting) {
                                mStatusCallback.onStatusChanged(mBleDeviceStatus);
                            }
                        } else {
                            //其他状态为连接中、已连接、通知正常或异常时,刚进行状态控制
                            mStatusCallback.onStatusChanged(mBleDeviceStatus);
                        }
                    }
                    ByLog.e(TAG, new StringBuilder().append("BleConnectCallback onConnectionChanged:").append(device.getConnectionState())
                            .append(", mIsStartConnecting:").append(mIsStartConnecting).toString());
                }

                @Override
                public void onConnectException(BleRssiDevice device, int errorCode) {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG, "BleConnectCallback onConnectException errorCode:" + errorCode);
                    // For 2030 the device is already connected: the timeout is cancelled and
                    // status 2 is reported directly, with no retry.
                    if (errorCode == 2030) {  //设备已处于连接状态时,直接上报已连接
                        if (mBleDevice != null && mBleDevice.isConnected()) {
                            if (mStatusCallback != null) {
                                baseHandler.removeMessages(handler_key.CONNECTING_TIMEOUT.ordinal());
                                mIsStartConnecting = false;
                                mStatusCallback.onStatusChanged(2);
                            }
                            return;
                        }
                    }
                    // Any other exception during the connect window schedules a reconnect in 2 s.
                    // The timeout message stops this loop after 10 s.
                    if (mStatusCallback != null && mIsStartConnecting) {
                        baseHandler.sendEmptyMessageDelayed(handler_key.CONNECT_DEVICE.ordinal(), 2000);
                    }
                }

                @Override
                public void onReady(BleRssiDevice device) {
                    super.onReady(device);
                    ByLog.e(TAG, "BleConnectCallback onReady");
                    // Ready ends the connect window, so the timeout is cancelled. The MTU of 247
                    // is requested first, and notify is enabled only from its callback.
                    mIsStartConnecting = false;
                    baseHandler.removeMessages(handler_key.CONNECTING_TIMEOUT.ordinal());
                    //协商MTU,完成后再订阅通知
                    getBle().setMTU(mBleDevice.getBleAddress(), 247, new BleMtuCallback<BleRssiDevice>() {
                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status) {
                            super.onMtuChanged(device, mtu, status);
                            ByLog.e(TAG, "BleMtuCallback mtu:" + mtu + ", status:" + status);
                            // Runs whatever MTU the callback reports and whatever its status is,
                            // so notifications are enabled even if the request was refused.
                            setNotifyCallback();
                        }
                    });
                }

                @Override
                public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt) {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG, "BleConnectCallback onServicesDiscovered");
                    if (mStatusCallback == null) return;

                    // Picks the first service whose UUID text contains mServiceUuid ("af00") and
                    // reports FOUND_SERVICE. If mGattService is still null afterwards,
                    // NOT_FOUND_SERVICE is reported.
                    List<BluetoothGattService> list = gatt.getServices();
                    for (BluetoothGattService bluetoothGattService : list) {
                        String serviceIdStr = bluetoothGattService.getUuid().toString();
                        if (!serviceIdStr.contains(mServiceUuid)) {
                            continue;
                        }
                        //只需要发现自己想要的服务就可以跳出循环,不需要执一个循环盲目地去匹配所有服务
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
        // The flag is set before connect is called, so an exception raised at once still falls
        // inside the retry window.
        mIsStartConnecting = true;
        baseHandler.sendEmptyMessageDelayed(handler_key.CONNECTING_TIMEOUT.ordinal(), 10000);
        ByLog.d(TAG, "connectBleDevice mBleDevice.getBleAddress():" + mBleDevice.getBleAddress());
        getBle().connect(mBleDevice, mConnectCallback);
    }

    @Override
    public void findBleDevice(String filterKey, String filterMac) {
        // Filters are stored in fields that the reused scan callback reads each time, so a later
        // call with a new MAC takes effect without rebuilding it.
        mFilterKey = getFilterKey(filterKey);
        mFilterMac = filterMac;
        ByLog.d(TAG, "findBleDevice mFilterKey:" + mFilterKey + ", mFilterMac:" + mFilterMac);
        if (mScanCallback == null) {
            mScanCallback = new BleScanCallback<BleRssiDevice>() {

                @Override
                public void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord) {

                    String bleName = device.getBleName();
                    if (bleName == null || TextUtils.isEmpty(bleName)) return;

                    String macAddress = device.getBleAddress();
                    if (macAddress == null || TextUtils.isEmpty(macAddress)) return;

                    // Matching is by exact, case-sensitive MAC string equality. The name filter
                    // mFilterKey is set but not checked in this callback.
                    if (!macAddress.equals(mFilterMac)) return;
                    // Takes the library's lock so that storing the device, stopping the scan and
                    // connecting form one step against other scan results.
                    synchronized (getBle().getLocker()) {
                        ByLog.d(TAG, "onLeScan macAddress:" + macAddress);
                        device.setRssi(rssi);
                        device.setScanRecord(ScanRecord.parseFromBytes(scanRecord));
                        setBleDevice(device);
                        // Stopping the scan here stops further results, and connectDevice then
                        // begins the connect sequence.
                        getBle().stopScan();
                        connectDevice();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    ByLog.d(TAG, "onLeScan onStart");
                    if (mStatusCallback != null) {
                        mStatusCallback.onStatusChanged(ByService.START_SCAN); //搜索开始
                    }
                }

                @Override
                public void onStop() {
                    super.onStop();
                    ByLog.d(TAG, "onLeScan onStop");
                    // A stop or failure counts as not found only if no device was matched. After a
                    // match, onStop is silent.
                    if (mStatusCallback != null && mBleDevice == null) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE); //搜索结束仍未找到设备
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    ByLog.d(TAG, "onScanFailed");
                    if (mStatusCallback != null && mBleDevice == null) {
                        mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE); //搜索不到设备
                    }
                }
            };
        }

        getBle().startScan(mScanCallback);
    }

    @Override
    public void initBleConfig(Context context, String baseUUID) {
        // mServiceUuid is matched with contains() in onServicesDiscovered, so the 16-bit id "af00"
        // matches within the full 128-bit UUID text.
        mServiceUuid = "af00";
        // Global library options: the service, write, read and notify UUIDs come from the 16-bit
        // ids af00, af04, af03 and af02 through uuid16To128. The other values are passed as
        // written here.
        Ble.options().setLogBleEnable(false)//启用断开自动重连
                .setThrowBleException(true)//启用日志
                .setLogTAG("AndroidBLE")//设置日志TAG
                .setAutoConnect(false)//忽略其它设备
                .setIgnoreRepeat(false)//扫描6.0的BLE无法唤醒手机
                .setConnectFailedRetryCount(3)//扫描到n次该蓝牙再连接
                .setConnectTimeout(2 * 60 * 1000)//扫描n毫秒后蓝牙还未出现断开已连接的旧设备
                .setScanPeriod(10 * 1000)//扫描设备单次10s的超时
                .setMaxConnectNum(2)//连接超时及异常时重试2次
                //7.0以上配置,设置指定服务的UUID
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128("af00")))
                //设置中心写特征的UUID,必配
                .setUuidWriteCha(UUID.fromString(UuidUtils.uuid16To128("af04")))
                //一般和写特征的UUID一致(主要用于有配网功能的蓝牙)
                .setUuidReadCha(UUID.fromString(UuidUtils.uuid16To128("af03")))
                .setUuidNotifyCha(UUID.fromString(UuidUtils.uuid16To128("af02")))
                //自定义扫描到的设备
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
                    // The factory makes the library build BleRssiDevice objects, which is why
                    // every callback here is typed to BleRssiDevice.
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new Ble.InitCallback() {
                    // Init success and failure are only logged. Callers get no status from here.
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
     * Tears down in order: scan callback, active scan, connect callback, device disconnect, all
     * connections, library release, then pending handler messages. Clearing the handler last drops
     * any timeout or retry still queued.
     */
    @Override
    public void releaseBleResource() {
        ByLog.e(TAG, "releaseBleResource");
        try {
            if (mScanCallback != null) {
                getBle().cancelCallback(mScanCallback);
                // Nulling the callbacks makes findBleDevice and connectDevice build new ones on
                // the next use.
                mScanCallback = null;
            }

            if (getBle().isScanning()) {
                getBle().stopScan();
            }

            if (mConnectCallback != null) {
                getBle().cancelCallback(mConnectCallback);
                mConnectCallback = null;
            }

            if (mBleDevice != null) {
                int status = mBleDeviceStatus;
                // Only states of 2 or above get an explicit disconnect. disconnectAll below runs
                // whatever the state.
                if (status >= 2) {
                    getBle().disconnect(mBleDevice);
                }
            }

            getBle().disconnectAll();

            getBle().released();
            //清除所有等待执行的任务
            baseHandler.removeCallbacksAndMessages(null);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取设备的三元组授权状态
     */
    public void readTripleStatus() {
        ByLog.d(TAG, "readTripleStatus");
        // No characteristic is passed, so the library picks what it reads. The result is taken
        // from the first byte of the value.
        getBle().read(mBleDevice, new BleReadCallback<BleRssiDevice>() {
            @Override
            public void onReadSuccess(BleRssiDevice device, BluetoothGattCharacteristic characteristic) {
                super.onReadSuccess(device, characteristic);
                ByLog.i(TAG, "onReadSuccess characteristic uuid:" + characteristic.getUuid().toString());
                byte[] receiveBytes = characteristic.getValue();
                ByLog.d(TAG,  "onReadSuccess receiveBytes:" + ByteUtils.formatBytes(receiveBytes));
                // An empty value would throw here, inside the library callback.
                byte tripleStatus = receiveBytes[0];
                ByLog.i(TAG, "tripleStatus:" + tripleStatus);
                if (mStatusCallback != null) {
                    // Only 0x01 counts as configured. Any other byte is reported as not
                    // configured, with that byte as the code.
                    if (tripleStatus == 0x01) {
                        mStatusCallback.onCommandResponse("readTripleStatusSuccess", tripleStatus, "三元组已配置");
                    } else {
                        mStatusCallback.onCommandResponse("readTripleStatusSuccess", tripleStatus, "三元组未配置");
                    }
                }
            }

            @Override
            public void onReadFailed(BleRssiDevice device, int failedCode) {
                super.onReadFailed(device, failedCode);
                ByLog.e(TAG,"onReadFailed failedCode:" + failedCode);
                if (mStatusCallback != null) {
                    mStatusCallback.onCommandResponse("readTripleStatusFailed", -1, "设备端读取三元组配置信息失败，请检查固件版本！");
                }
            }
        });
    }

    public void writeTripleData(String tripleData) {
        ByLog.d(TAG, "writeTripleData");
        try {
            // Conversion or write errors thrown here are reported as "af03" -3, the same code as a
            // write the library refused.
            byte[] dataBytes = ConvertUtils.string2Bytes(tripleData);
            writeAF03Command(dataBytes);
        } catch (Exception e) {
            e.printStackTrace();
            if (mStatusCallback != null) {
                mStatusCallback.onCommandResponse("af03", -3, "手机端写数据失败");
            }
        }
    }

    public void writeNetworkInfo(String networkInfo) {
        ByLog.d(TAG, "writeNetworkInfo");
        //加密秘钥 AES
        byte[] secretKeyBytes;
        //网络信息加密数据
        byte[] secretNetworkInfoBytes;
        byte[] tripleDataBytes = ConvertUtils.string2Bytes(networkInfo);
        byte[] aesSecretBytes;

        ByLog.d(TAG, "writeNetworkInfo original dataBytes.length:" + tripleDataBytes.length);

        // Needs mFilterMac from findBleDevice. Example: "AA:BB:CC:DD:EE:FF" becomes
        // "aabbccddeeff", whose bytes are hashed.
        String tmp_macAddress = mFilterMac.replaceAll(":", "").toLowerCase();

        secretKeyBytes = ConvertUtils.string2Bytes(tmp_macAddress);
        // MD5 gives 16 bytes, so the AES key is 128-bit.
        aesSecretBytes = com.blankj.utilcode.util.EncryptUtils.encryptMD5(secretKeyBytes);
        ByLog.d(TAG, "writeNetworkInfo aesKeyBytes length:" + aesSecretBytes.length);
        // With PKCS7 padding the ciphertext is the input length rounded up to the next multiple of
        // 16, for example 20 bytes becomes 32.
        secretNetworkInfoBytes = com.blankj.utilcode.util.EncryptUtils.encryptAES(tripleDataBytes, aesSecretBytes, "AES/ECB/PKCS7Padding", null);

        ByLog.d(TAG, "writeNetworkInfo pckEncryptDataBytes.length:" + secretNetworkInfoBytes.length);

        //加密数据后拼接AES秘钥
        int secretLenght = secretNetworkInfoBytes.length + aesSecretBytes.length;
        // The frame is the ciphertext followed by the 16-byte key. With the 32-byte example it is
        // 48 bytes, sent as one write, so it must fit the negotiated MTU.
        byte[] bytesArr = new byte[secretLenght];
        System.arraycopy(secretNetworkInfoBytes, 0, bytesArr, 0, secretNetworkInfoBytes.length);
        System.arraycopy(aesSecretBytes, 0, bytesArr, secretNetworkInfoBytes.length, aesSecretBytes.length);

        ByLog.d(TAG, "writeNetworkInfo bytesArr.length:" + secretLenght);
        writeAF04Command(bytesArr);
    }

    /**
     * Builds its frame exactly as writeNetworkInfo does, with the same MAC-derived key and the
     * same layout, but sends it to af06 instead of af04.
     */
    public void configWifiInfo(String wifiInfo) {
        ByLog.d(TAG, "configWifiInfo");
        //加密秘钥 AES
        byte[] secretKeyBytes;
        //网络信息加密数据
        byte[] secretNetworkInfoBytes;
        byte[] tripleDataBytes = ConvertUtils.string2Bytes(wifiInfo);
        byte[] aesSecretBytes;

        ByLog.d(TAG, "configWifiInfo original dataBytes.length:" + tripleDataBytes.length);

        // mFilterMac must be set by findBleDevice first. The key is the MD5 of the colon-free,
        // lowercase MAC.
        String tmp_macAddress = mFilterMac.replaceAll(":", "").toLowerCase();

        secretKeyBytes = ConvertUtils.string2Bytes(tmp_macAddress);
        aesSecretBytes = com.blankj.utilcode.util.EncryptUtils.encryptMD5(secretKeyBytes);
        ByLog.d(TAG, "configWifiInfo aesKeyBytes length:" + aesSecretBytes.length);
        secretNetworkInfoBytes = com.blankj.utilcode.util.EncryptUtils.encryptAES(tripleDataBytes, aesSecretBytes, "AES/ECB/PKCS7Padding", null);

        ByLog.d(TAG, "configWifiInfo pckEncryptDataBytes.length:" + secretNetworkInfoBytes.length);

        //加密数据后拼接AES秘钥
        int secretLenght = secretNetworkInfoBytes.length + aesSecretBytes.length;
        byte[] bytesArr = new byte[secretLenght];
        System.arraycopy(secretNetworkInfoBytes, 0, bytesArr, 0, secretNetworkInfoBytes.length);
        System.arraycopy(aesSecretBytes, 0, bytesArr, secretNetworkInfoBytes.length, aesSecretBytes.length);

        ByLog.d(TAG, "configWifiInfo bytesArr.length:" + secretLenght);
        // The reply arrives on af02 as an AF06 frame and is reported as configWifiRes.
        writeAF06Command(bytesArr);
    }
}
