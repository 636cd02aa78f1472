/*
 * Holds the shared state and lifecycle for finding, connecting to and releasing one BLE device
 * through the BLE library's singleton. Subclasses supply the device-specific steps.
 * initBleConfiguration records the service UUID and passes it to initBleConfig, and startBleScan
 * derives a name filter and the special-model flags from the product key, stores the MAC filter,
 * then calls findBleDevice. The protected fields hold the filters, callbacks, found device and
 * status that subclasses update; releaseBleResource tears these down, and setBleCallBack registers
 * the receiver of status changes.
 */
package com.by.smart.appkit.service;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.ble.BleRssiDevice;

public abstract class BaseBleServiceDelegate {
    protected String mFilterMac;
    protected String mFilterKey;
    protected BleRssiDevice mBleDevice;
    protected BluetoothGattService mGattService;
    protected cn.com.heaton.blelibrary.ble.callback.BleScanCallback<BleRssiDevice> mScanCallback;
    protected cn.com.heaton.blelibrary.ble.callback.BleConnectCallback<BleRssiDevice> mConnectCallback;
    protected String mServiceUuid;
    protected int mTryConnectTimes = 2;
    /**
     * Starts as ByService.NOT_SCAN and is changed by subclasses; releaseBleResource compares it
     * against 2.
     */
    protected int mBleDeviceStatus = ByService.NOT_SCAN;
    protected boolean mIsSpecialModel = false;
    protected int mSpecialModelType = -1;// 1:MH-KG322  2: bymiot.light.dmwlv2(蓝牙控制)
    protected BleDeviceStatusCallback mStatusCallback;

    public BaseBleServiceDelegate() {
        mBleDeviceStatus = ByService.NOT_SCAN;
    }

    /**
     * Returns the advertised-name filter for a product key and, as a side effect, sets the
     * special-model flags. The key must not be null, because equals is called on it before the
     * emptiness test.
     */
    public String getFilterKey(String productKey) {
        // Only this key is matched exactly; the light key below is matched as a substring. For any
        // other key mIsSpecialModel is cleared, but mSpecialModelType keeps its previous value.
        if (productKey.equals("bymiot.switch.2kwlv2")) {
            mIsSpecialModel = true;
            mSpecialModelType = 1;
        } else if (productKey.contains("bymiot.light.dmwlv2")) {
            mIsSpecialModel = true;
            mSpecialModelType = 2;
        } else {
            mIsSpecialModel = false;
        }
        if (!TextUtils.isEmpty(productKey)) {
            // Branches are tested in order with contains, and the first match wins, so each needle
            // is searched for anywhere in the key. Some keys map to a name prefix ending in a
            // dash, others to a full model name, and some to a product-style string.
            if (productKey.contains("bymiot.switch.1kwlv2")) {
                return "KG311-";
            } else if (productKey.contains("bymiot.switch.2kwlv2")) {
                return "KG322-";
            } else if (productKey.contains("bymiot.switch.4kwlv2")) {
                return "KG324-";
            } else if (productKey.contains("bymiot.switch.6kwlv2")) {
                return "KG336-";
            } else if (productKey.contains("bymiot.curtain.wlv2")) {
                return "CL301-";
            } else if (productKey.contains("bymiot.cs.wlv1")) {
                return "CK301-";
            } else if (productKey.contains("bymiot.aircondition.wl2")) {
                return "WK301-";
            } else if (productKey.contains("bymiot.switch.3kwlv2")) {
                return "KG333-";
            } else if (productKey.contains("bymiot.ir.wlv1")) {
                return "HW301-";
            } else if (productKey.contains("bymiot.plug.wlv1")) {
                return "CZ301-";
            } else if (productKey.contains("bymiot.light.ctwlv1")) {
                //筒灯 CT
                return "MH-TD301";
            } else if (productKey.contains("bymiot.light.dmwlv1")) {
                //面灯 DM
                return "MH-DD301";
            } else if (productKey.contains("bymiot.light.dcwlv1")) {
                //龙珠灯 DC
                return "MH-DC301";
            } else if (productKey.contains("bymiot.motion.wlv2")) {
                return "MH-RG301";
            } else if (productKey.contains("bymiot.remote.1kwlv1")) {
                return "MH-CJ311";
            } else if (productKey.contains("bymiot.remote.2kwlv1")) {
                return "MH-CJ322";
            } else if (productKey.contains("bymiot.remote.3kwlv1")) {
                return "MH-CJ333";
            } else if (productKey.contains("bymiot.remote.4kwlv2")) {
                return "MH-CJ324";
            } else if (productKey.contains("bymiot.remote.6kwlv1")) {
                return "MH-CJ336";
            } else if (productKey.contains("bymiot.remote.lockv2")) {
                return "WLOCK";
            } else if (productKey.contains("bymiot.magnet.wlv2")) {
                return "MH-MC301";
            } else if (productKey.contains("bymiot.magnet.wlv3")) {
                return "MH-MC302";
            } else if (productKey.contains("bymiot.relay.wlv1")) {
                return "MH-GJ301";
            } else if (productKey.contains("bymiot.cs.wlv2")) {
                return "bymiot.cs.wlv2";
            } else if (productKey.contains("bymiot.switch.1kwlv1")) {
                return "bymiot.switch.1kwlv1";
            } else if (productKey.contains("bymiot.switch.2kwlv1")) {
                return "bymiot.switch.2kwlv1";
            } else if (productKey.contains("bymiot.switch.3kwlv1")) {
                return "bymiot.switch.3kwlv1";
            } else if (productKey.contains("bymiot.switch.4kwlv1")) {
                return "bymiot.switch.4kwlv1";
            } else if (productKey.contains("bymiot.switch.6kwlv1")) {
                return "bymiot.switch.6kwlv1";
            } else if (productKey.contains("bymiot.curtain.wlv1")) {
                return "bymiot.curtain.wlv1";
            } else if (productKey.contains("bymiot.airrtc.wlv2")) {
                return "bymiot.airrtc.wlv2";
            } else if (productKey.contains("bymiot.airc.wlv2")) {
                //空调面板
                return "MH-WK302";
            } else if (productKey.contains("bymiot.airc.wlv3")) {
                //空调面板3P
                return "MH-WK3P1";
            } else if (productKey.contains("bymiot.gateway.mgv1")) {
                return "bymiot.mgv1";
            } else if (productKey.contains("bymiot.light.wlv4")) {
                return "MH-JD301";
            } else if (productKey.contains("bymiot.remote.wlv2")) {
                return "MH-LK";
            } else if (productKey.contains("bymiot.light.wlv3")) {
                return "bymiot." + "light.wlv3";
            } else if (productKey.contains("bymiot.remote.5kwlv1")) {
                return "MH-XN301";
            } else if (productKey.contains("bymiot.gateway.mgv2")) {
                return "bymiot.mgv2";
            }
        }
        // Empty keys and keys that match no branch fall back to this prefix. For example,
        // "bymiot.light.dmwlv2" sets special type 2 above, yet matches no branch and returns
        // "MH-".
        return "MH-";
    }

    /**
     * The UUID is stored before initBleConfig runs, so the subclass can also read it from
     * mServiceUuid.
     */
    public void initBleConfiguration(Context context, String serviceUuid) {
        mServiceUuid = serviceUuid;
        initBleConfig(context, serviceUuid);
    }

    public abstract void initBleConfig(Context context, String serviceUuid);

    public abstract void findBleDevice(String productKey, String bleMac);

    public abstract void connectDevice();

    public BleRssiDevice getBleDevice() {
        return mBleDevice;
    }

    /**
     * Callbacks are detached and scanning is stopped before any disconnect. Then the known device
     * is disconnected if its status is 2 or higher, all connections are dropped, and the library
     * is released.
     */
    public void releaseBleResource() {
        try {
            if (mScanCallback != null) {
                getBle().cancelCallback(mScanCallback);
                // Callback fields are set to null after cancelling, so a repeated call skips them.
                mScanCallback = null;
            }
            if (getBle().isScanning()) {
                getBle().stopScan();
            }
            if (mConnectCallback != null) {
                getBle().cancelCallback(mConnectCallback);
                mConnectCallback = null;
            }
            if (mBleDevice != null && mBleDeviceStatus >= 2) {
                getBle().disconnect(mBleDevice);
            }
            getBle().disconnectAll();
            getBle().released();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getBleDeviceStatus() {
        return mBleDeviceStatus;
    }

    public void setBleDevice(BleRssiDevice bleDevice) {
        mBleDevice = bleDevice;
    }

    public void setBleCallBack(BleDeviceStatusCallback callback) {
        mStatusCallback = callback;
    }

    /**
     * Null is ignored. Unlike releaseBleResource, this method does not check mBleDeviceStatus or
     * cancel callbacks.
     */
    public void disconnectBleDevice(BleRssiDevice bleDevice) {
        if (bleDevice != null) {
            getBle().disconnect(bleDevice);
        }
    }

    /**
     * The filter fields are set before findBleDevice runs, so the subclass scan can read them.
     */
    public void startBleScan(String productKey, String bleMac) {
        mFilterKey = getFilterKey(productKey);
        mFilterMac = bleMac;
        findBleDevice(productKey, bleMac);

    }

    /**
     * Each call returns the library's process-wide instance, so all delegates share it.
     */
    public cn.com.heaton.blelibrary.ble.Ble<BleRssiDevice> getBle() {
        return cn.com.heaton.blelibrary.ble.Ble.getInstance();
    }

    public void readVersion(String address) {

    }
}
