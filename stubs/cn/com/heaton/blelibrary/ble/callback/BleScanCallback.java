// Stand-in for Android-BLE's callback BleScanCallback (the library is not served): an LE scan, with
// each device seen, its start, stop and failure.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleScanCallback<T> {
    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    public void onStart() {
    }

    public void onStop() {
    }

    public void onScanFailed(int errorCode) {
    }
}
