// Stand-in for Android-BLE's callback BleConnectCallback (the library is not served): the connection of
// one device, its state changes, a failure or time-out, discovered services, ready.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;

public abstract class BleConnectCallback<T> {
    public void onConnectionChanged(T device) {
    }

    public void onConnectException(T device, int errorCode) {
    }

    public void onConnectTimeOut(T device) {
    }

    public void onConnectCancel(T device) {
    }

    public void onServicesDiscovered(T device, BluetoothGatt gatt) {
    }

    public void onReady(T device) {
    }
}
