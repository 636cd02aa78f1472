/*
 * Connects the app to a gateway over BLE and exchanges commands with it on characteristic af05 of
 * service af00. findBleDevice scans for advertisements whose name contains "WLJ-Mesh" and whose
 * manufacturer data carries the ID held in mFilterMac; on a match it stores the device, stops the
 * scan and, unless scan-only mode is set, calls connectDevice. Connecting runs through a retry
 * loop and a timeout, both driven by delayed messages on baseHandler and gated by
 * mIsStartConnecting. Once the link is ready, the MTU is requested, then notifications are
 * enabled, and incoming af05 packets are turned into onCommandResponse calls on mStatusCallback.
 * Outgoing data goes through sendDeviceInfo, which needs mGattService to have been set during
 * service discovery.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.blankj.utilcode.util.ConvertUtils;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.utils.ByLog;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public class PrivateGatewayBleImp extends BaseBleServiceDelegate
{

    private static final String TAG = "PrivateGatewayBleImp";

    /**
     * Message codes for baseHandler, where each constant's ordinal is used as Message.what and
     * mapped back by index in onHandleMessage, so reordering constants changes which code means
     * what.
     */
    private enum handler_key
    {
        CONNECTING_TIMEOUT,
        CONNECT_DEVICE,
        MAX
    }

    /**
     * When true, a matching advertisement only reports the firmware version and stores the device,
     * and no connection is started; set it through setOnlyScan before calling findBleDevice.
     */
    private boolean mIsOnlyScan = false;
    /**
     * True from connectDevice until onReady or the timeout fires; while set, disconnect reports
     * are hidden from the callback and connect exceptions schedule a retry.
     */
    private boolean mIsStartConnecting = false;
    /**
     * Runs the connect timeout and the delayed retries; releaseBleResource clears all its pending
     * messages.
     */
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * Decodes a gateway reply laid out as a 16-bit little-endian command followed by a one-byte
     * result, so the value must hold at least three bytes.
     */
    private void onAF05Changed(BluetoothGattCharacteristic gattCharacteristic)
    {
        byte receiveBytes[] = gattCharacteristic.getValue();
        ByLog.d(TAG, "onAF05Changed receiveBytes:" + ConvertUtils.bytes2HexString(receiveBytes));
        if(mStatusCallback != null){
            // Example: bytes 01 00 01 give cmdValue 1 and resValue 1, which is reported as a
            // successful "sendDataInfo"; 02 00 00 is reported as a failed "sendIrInfo".
            int cmdValue = ((receiveBytes[0] & 0xFF) | (receiveBytes[1] << 8));
            byte resValue = receiveBytes[2];
            ByLog.d(TAG, "onAF05Changed cmdValue:" + cmdValue + ", resValue:" + resValue);
            // Command 1 answers a sub-device change and command 2 a code library change; any other
            // command value is logged but not reported.
            if(cmdValue == 0x01){
                if(resValue == 1){
                    mStatusCallback.onCommandResponse("sendDataInfo",resValue,"更换子设备成功！");
                }else{
                    mStatusCallback.onCommandResponse("sendDataInfo",resValue,"网关端更换子设备失败！");
                }
            } else if(cmdValue == 0x02){
                if(resValue == 1){
                    mStatusCallback.onCommandResponse("sendIrInfo",resValue,"更换码库成功！");
                }else{
                    mStatusCallback.onCommandResponse("sendIrInfo",resValue,"网关端更换码库失败！");
                }
            }
        }
    }

    private void onHandleMessage(Message message)
    {
        // message.what is taken as an enum ordinal, so only codes sent from this class map to
        // valid keys.
        handler_key key = handler_key.values()[message.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        switch(key){
            // The 10 second connect window has ended: clearing the flag stops the retry loop in
            // onConnectException, the pending retry is dropped, and the library is told to abandon
            // the attempt.
            case CONNECTING_TIMEOUT:
                mIsStartConnecting = false;
                baseHandler.removeMessages(handler_key.CONNECT_DEVICE.ordinal());
                if(mBleDevice != null){
                    getBle().cancelConnecting(mBleDevice);
                }
                break;
            case CONNECT_DEVICE:
                // A delayed retry scheduled by onConnectException reuses the same callback object.
                getBle().connect(mBleDevice,mConnectCallback);
                break;
            // MAX only marks the count of keys and is handled the same as default, doing nothing.
            case MAX:

            default:

                break;
        }
    }

    /**
     * Static nested handler holding the owner only weakly, so queued delayed messages do not keep
     * the owner reachable; once it has been collected, messages are ignored.
     */
    private static class MyHandler extends Handler
    {

        private final WeakReference<PrivateGatewayBleImp> mImp;

        private MyHandler(PrivateGatewayBleImp imp)
        {
            mImp = new WeakReference(imp);
        }


        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            PrivateGatewayBleImp imp = mImp.get();
            if(imp == null){
                return ;
            }

            // Exceptions thrown while handling a message are printed and swallowed so one bad
            // message cannot stop the handler's thread loop.
            try {
                imp.onHandleMessage(msg);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

    }


    /**
     * Starts a connection to mBleDevice and does nothing if no device has been found yet. The
     * callback is built once and then reused, until releaseBleResource sets it to null.
     */
    @Override
    public void connectDevice()
    {
        if(mBleDevice == null){
            return ;
        }

        if(mConnectCallback == null){
            ByLog.d(TAG, "connectBleDevice new connectCallback");
            mConnectCallback = new BleConnectCallback<BleRssiDevice>() {

                @Override
                public void onConnectionChanged(BleRssiDevice device)
                {
                    mBleDeviceStatus = device.getConnectionState();
                    if(mStatusCallback != null){
                        // A state of 0 is passed on only when no connect attempt is running, so
                        // the drops that happen between retries do not reach the caller.
                        if(mBleDeviceStatus == 0){
                            if(!mIsStartConnecting){
                                mStatusCallback.onStatusChanged(mBleDeviceStatus);
                            }
                        }else {
                            mStatusCallback.onStatusChanged(mBleDeviceStatus);
                        }
                    }
                    ByLog.e(TAG,"BleConnectCallback onConnectionChanged:" + device.getConnectionState() + ", mIsStartConnecting:" + mIsStartConnecting);
                }

                @Override
                public void onReady(BleRssiDevice device)
                {
                    // The link is usable, so the connect timeout is cancelled and the retry flag
                    // cleared before the setup chain starts.
                    super.onReady(device);
                    ByLog.e(TAG,"BleConnectCallback onReady");
                    mIsStartConnecting = false;
                    if(baseHandler.hasMessages(handler_key.CONNECTING_TIMEOUT.ordinal())){
                        baseHandler.removeMessages(handler_key.CONNECTING_TIMEOUT.ordinal());
                    }
                    // Asks for an MTU of 247; notifications are enabled only from the MTU
                    // callback, which keeps the two GATT operations in order.
                    getBle().setMTU(mBleDevice.getBleAddress(),247, new BleMtuCallback<BleRssiDevice>() {
                        @Override
                        public void onMtuChanged(BleDevice device, int mtu, int status)
                        {
                            super.onMtuChanged(device, mtu, status);
                            ByLog.e(TAG,"BleMtuCallback mtu:" + mtu + ", status:" + status);
                            setNotifyCallback();
                        }
                    });

                }

                @Override
                public void onServicesDiscovered(BleRssiDevice device, BluetoothGatt gatt)
                {
                    super.onServicesDiscovered(device, gatt);
                    ByLog.e(TAG,"BleConnectCallback onServicesDiscovered");
                    if(mStatusCallback == null){
                        return ;
                    }
                    List<BluetoothGattService> services = gatt.getServices();
                    for (BluetoothGattService service : services) {
                        UUID uuid = service.getUuid();
                        ByLog.e(TAG,"BleConnectCallback onServicesDiscovered have: " + uuid.toString());
                        // Matching is by substring of the full UUID string, so mServiceUuid may be
                        // a short fragment. The first service that contains it wins.
                        if(uuid.toString().contains(mServiceUuid)){
                            ByLog.e(TAG,"BleConnectCallback onServicesDiscovered found " + mServiceUuid + " service");
                            mGattService = service;
                            mBleDeviceStatus = ByService.FOUND_SERVICE;
                            break;
                        }
                    }
                    // NOT_FOUND_SERVICE is chosen only if mGattService is still null after the
                    // loop, so a service stored earlier also counts as found.
                    if(mGattService == null){
                        mBleDeviceStatus = ByService.NOT_FOUND_SERVICE;
                    }

                    mStatusCallback.onStatusChanged(mBleDeviceStatus);

                }

                @Override
                public void onConnectCancel(BleRssiDevice device)
                {
                    super.onConnectCancel(device);
                }

                @Override
                public void onConnectException(BleRssiDevice device, int errorCode)
                {
                    super.onConnectException(device, errorCode);
                    ByLog.e(TAG,"BleConnectCallback onConnectException errorCode:" + errorCode);
                    // Error code 2030 while the device already reports connected is treated as
                    // success: the timeout is cancelled and state 2 is reported.
                    if(errorCode == 2030){
                        if(mBleDevice != null && mBleDevice.isConnected() && mStatusCallback != null){
                            baseHandler.removeMessages(handler_key.CONNECTING_TIMEOUT.ordinal());
                            mIsStartConnecting = false;
                            mStatusCallback.onStatusChanged(2);
                            return ;
                        }
                    }
                    // Any other failure during an active attempt retries after 2 seconds. The loop
                    // ends when onReady clears the flag or the 10 second timeout does.
                    if(mStatusCallback != null && mIsStartConnecting){
                        baseHandler.sendEmptyMessageDelayed(handler_key.CONNECT_DEVICE.ordinal(),2000);
                    }
                }
            };
        }
        // The flag must be set before connect so that early disconnect reports and exceptions are
        // treated as part of this attempt.
        mIsStartConnecting = true;
        baseHandler.sendEmptyMessageDelayed(handler_key.CONNECTING_TIMEOUT.ordinal(),10000);
        getBle().connect(mBleDevice,mConnectCallback);
    }



    /************* 查找设备 **************/
    @Override
    public void findBleDevice(String devNameFormat,String modelName)
    {
        // Starts a scan and builds the scan callback only once, so the filter values read inside
        // it, mFilterMac and mIsOnlyScan, are read again on every advertisement rather than
        // captured.
        if(mScanCallback == null){
            mScanCallback = new BleScanCallback<BleRssiDevice>() {


                @Override
                public void onStop()
                {
                    super.onStop();
                    ByLog.d(TAG,"onLeScan onStop");
                    if(mStatusCallback != null){
                        ByLog.d(TAG,"onLeScan onStop mStatusCallback is not null");
                        // A scan that ends with no stored device is reported as NOT_FOUND_DEVICE.
                        // A device stored by an earlier scan also suppresses this report.
                        if(mBleDevice == null){
                            mStatusCallback.onStatusChanged(ByService.NOT_FOUND_DEVICE);
                        }
                    }else{
                        ByLog.d(TAG,"onLeScan onStop mStatusCallback is null");
                    }

                }

                @Override
                public void onStart()
                {
                    super.onStart();
                    ByLog.d(TAG,"onLeScan onStart");
                    if(mStatusCallback != null){
                        mStatusCallback.onStatusChanged(ByService.START_SCAN);
                    }
                }

                @Override
                public void onLeScan(final BleRssiDevice device, int rssi, byte[] scanRecord)
                {
                    String deviceName = device.getBleName();
                    // Nameless advertisements and names without "WLJ-Mesh" are skipped before any
                    // parsing.
                    if(deviceName != null && !TextUtils.isEmpty(deviceName)){
                        if(!deviceName.contains("WLJ-Mesh")){
                            return ;
                        }
                        ByLog.i("scanRecord","LTT deviceName: " + deviceName);
                        // Handling of each advertisement is serialized on the object returned by
                        // getBle().getLocker().
                        synchronized (getBle().getLocker()) {
                            device.setRssi(rssi);
                            cn.com.heaton.blelibrary.ble.model.ScanRecord bleScanRecord = cn.com.heaton.blelibrary.ble.model.ScanRecord.parseFromBytes(scanRecord);
                            try {

                                //厂商数据第2~5字节为设备ID(倒序), 第6~7字节为版本号
                                SparseArray<byte[]> manufacturerData = bleScanRecord.getManufacturerSpecificData();
                                // Only the first manufacturer entry is examined, and it needs at
                                // least 8 bytes to cover the ID at offsets 2 to 5 and the version
                                // at 6 to 7.
                                if(manufacturerData == null || manufacturerData.size() == 0){
                                    return ;
                                }
                                int manufacturerId = manufacturerData.keyAt(0);
                                byte[] currentByte = manufacturerData.get(manufacturerId);
                                if(currentByte == null || currentByte.length < 8){
                                    return ;
                                }
                                int width = 4;
                                byte[] did = new byte[width];
                                System.arraycopy(currentByte,2,did,0, width);

                                // This reverses the four ID bytes copied from offsets 2 to 5. For
                                // example, 11 22 33 44 becomes 44 33 22 11. The reversed bytes are
                                // then formatted by ConvertUtils.bytes2HexString and compared with mFilterMac.
                                for(int i = 0;i < width / 2;i++){
                                    byte temp = did[i];
                                    did[i] = did[width - i - 1];
                                    did[width - i - 1] = temp;
                                }
                                String didBytesStr = ConvertUtils.bytes2HexString(did);
                                ByLog.d(TAG,"didBytesStr:" + didBytesStr);
                                // mFilterMac must use the same hex format as the converted ID or
                                // no device ever matches, and the scan then runs until its period
                                // ends.
                                if(!mFilterMac.equals(didBytesStr)){
                                    return ;
                                }

                                ByLog.d(TAG,"onLeScan macAddress:" + device.getBleAddress() + ", deviceName:" + deviceName);

                                if(mIsOnlyScan) {

                                    // Reads the version from bytes 6 and 7 with ByteUtils.toShort
                                    // and reports it both as the numeric result and as its decimal
                                    // text.
                                    short version = ByteUtils.toShort(new byte[]{currentByte[6],currentByte[7]});
                                    ByLog.d(TAG,"version:" + version);
                                    if(mStatusCallback != null){
                                        mStatusCallback.onCommandResponse("version",version,Short.toString(version));
                                    }
                                }

                            } catch (Exception e){
                                e.printStackTrace();
                                return ;
                            }

                            // Reached only for a matching advertisement: the device is stored and
                            // scanning stops before any connect, so later advertisements cannot
                            // replace it.
                            device.setScanRecord(bleScanRecord);
                            setBleDevice(device);
                            getBle().stopScan();
                            if(!mIsOnlyScan){
                                connectDevice();
                            }

                        }

                    }
                }

                @Override
                public void onScanFailed(int errorCode)
                {
                    super.onScanFailed(errorCode);

                    ByLog.d(TAG,"onScanFailed errorCode:" + errorCode);
                }

            };
        }
        // startScan runs for the 12 second scan period configured in initBleConfig unless a match
        // stops it earlier.
        getBle().startScan(mScanCallback);

    }


    /************* 初始化配置 **************/
    @Override
    public void initBleConfig(Context context,String logTag)
    {
        ByLog.d(TAG, "initBleConfig");
        //初始化蓝牙模块
        cn.com.heaton.blelibrary.ble.Ble.options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)
                .setIgnoreRepeat(false)
                .setConnectFailedRetryCount(1)
                .setConnectTimeout(30 * 1000)
                .setScanPeriod(12 * 1000)
                .setMaxConnectNum(2)
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128("af00")))
                .setUuidWriteCha(UUID.fromString(UuidUtils.uuid16To128("af05")))
                .setUuidNotifyCha(UUID.fromString(UuidUtils.uuid16To128("af05")))
                .setFactory(new cn.com.heaton.blelibrary.ble.model.BleFactory() {
                    @Override
                    public BleRssiDevice create(String address, String name) {
                        return new BleRssiDevice(address, name);
                    }
                })
                .create(context, new cn.com.heaton.blelibrary.ble.Ble.InitCallback() {//初始化
                    @Override
                    public void failed(int code) {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "初始化失败：" + code);
                    }
                    @Override
                    public void success() {
                        cn.com.heaton.blelibrary.ble.BleLog.e("AndroidBLE", "初始化成功");
                    }
                });
    }


    /**
     * Tears down in order: unregister callbacks, stop any scan, disconnect, drop queued handler
     * messages, then release the library. Exceptions are printed and swallowed.
     */
    @Override
    public void releaseBleResource()
    {
        ByLog.e(TAG, "releaseBleResource");
        try {
            if (mScanCallback != null) {
                getBle().cancelCallback(mScanCallback);
                // Nulling the callbacks forces findBleDevice and connectDevice to build new ones
                // on their next use.
                mScanCallback = null;
            }
            if(getBle().isScanning()){
                getBle().stopScan();
            }

            if(mConnectCallback != null){
                getBle().cancelCallback(mConnectCallback);
                mConnectCallback = null;
            }
            // A direct disconnect is tried only when the stored status is 2 or higher.
            if(mBleDevice != null && mBleDeviceStatus >= 2){
                getBle().disconnect(mBleDevice);
            }
            // Passing null removes every pending timeout and retry message, so none of them can
            // fire against a released library.
            baseHandler.removeCallbacksAndMessages(null);
            getBle().disconnectAll();
            getBle().released();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Logs the payload as hex and writes it to af05; the boolean result of the write is dropped,
     * and failures reach the caller only through mStatusCallback.
     */
    public void sendDeviceInfo(byte writeBytes[])
    {
        ByLog.d(TAG,"sendDeviceInfo data:" + ConvertUtils.bytes2HexString(writeBytes));
        sendDataByArray(writeBytes);
    }


    /**
     * Writes raw bytes to the af05 characteristic of mGattService and returns whether the library
     * accepted the write.
     */
    private boolean sendDataByArray(byte writeBytes[])
    {
        try {
            BluetoothGattCharacteristic characteristic = null;
            BluetoothGattService bluetoothGattService = mGattService;
            // If service discovery has not set mGattService, this throws, and the catch block
            // reports a write error.
            List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                UUID uuid = gattCharacteristic.getUuid();

                String tmpUUIDStr = uuid.toString();
                // Looks the characteristic up by prefix of its 128-bit UUID string, so only af05
                // in the standard base UUID form matches.
                if (tmpUUIDStr.startsWith("0000af05")){
                    characteristic = gattCharacteristic;
                    break;
                }

            }
            if(characteristic == null){
                if(mStatusCallback != null) {
                    // A missing characteristic is reported under the "fff1" key with result 0, not
                    // as a write error.
                    mStatusCallback.onCommandResponse("fff1",0,"未发现网关char af05信息！");
                }
                ByLog.d(TAG,"writeCodeLibraryToRemoteDevice charWrite null");
                return false;
            }

            // A failure can be reported twice: once when the library refuses the write and again
            // through onWriteFailed if it fails after being queued.
            boolean res = getBle().writeByUuid(mBleDevice, writeBytes, mGattService.getUuid(), characteristic.getUuid(), new BleWriteCallback<BleRssiDevice>() {
                @Override
                public void onWriteSuccess(final BleRssiDevice device, final BluetoothGattCharacteristic characteristic) {
                    ByLog.i(TAG,"sendDataByArray onWriteSuccess ");
                }

                @Override
                public void onWriteFailed(final BleRssiDevice device, int failType) {
                    super.onWriteFailed(device, failType);
                    ByLog.w(TAG,"sendDataByArray onWriteFailed");
                    if (mStatusCallback != null) {
                        mStatusCallback.onCommandResponse("writeData",-1,"手机端往网关端传输设备信息出错！");
                    }
                }

            });

            ByLog.e(TAG,"sendDataByArray writeByUuid res:" + res);
            if(!res && mStatusCallback != null){
                mStatusCallback.onCommandResponse("writeData",-1,"手机端往网关端传输设备信息出错！");
            }
            return res;
        }
        catch (Exception e){
            e.printStackTrace();
            if(mStatusCallback != null){
                mStatusCallback.onCommandResponse("writeData",-1,"手机端往网关端传输设备信息出错！");
            }
            return false;
        }
    }



    /**
     * Takes effect on the next matching advertisement, because the scan callback reads the field
     * each time.
     */
    public void setOnlyScan(boolean onlyScan)
    {
        mIsOnlyScan = onlyScan;
    }


    /**
     * Final step of the connect chain, called from the MTU callback. Reports SERVICE_READY once
     * notifications are on, after which sendDeviceInfo can be used.
     */
    private void setNotifyCallback()
    {
        getBle().enableNotify(mBleDevice, true, new BleNotifyCallback<BleRssiDevice>() {
            @Override
            public void onChanged(final BleRssiDevice device, final BluetoothGattCharacteristic characteristic) {
                String uuid = characteristic.getUuid().toString();
                ByLog.d(TAG,"setNotifyCallback onChanged characteristic uuid:" + uuid);
                if(mStatusCallback != null) {
                    // Only af05 notifications are decoded, and nothing is decoded when no status
                    // callback is set, since onAF05Changed would have nowhere to report.
                    if(uuid.startsWith("0000af05")){
                        onAF05Changed(characteristic);
                    }
                }
            }

            @Override
            public void onNotifySuccess(final BleRssiDevice device) {
                super.onNotifySuccess(device);
                ByLog.d(TAG,"enableNotifyByUuid onNotifySuccess");

                // The stored status is overwritten here as well as reported, so it reflects
                // readiness even if no callback is set.
                mBleDeviceStatus = ByService.SERVICE_READY;
                if(mStatusCallback != null){
                    mStatusCallback.onStatusChanged(mBleDeviceStatus);
                }
            }

            @Override
            public void onNotifyFailed(final BleRssiDevice device, int failType) {
                super.onNotifyFailed(device, failType);
                ByLog.d(TAG,"enableNotifyByUuid onNotifyFailed");
            }

            @Override
            public void onNotifyCanceled(final BleRssiDevice device) {
                super.onNotifyCanceled(device);
                ByLog.d(TAG,"enableNotifyByUuid onNotifyCanceled");
            }
        });
    }

}
