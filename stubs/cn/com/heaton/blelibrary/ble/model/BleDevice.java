// Stand-in for Android-BLE's BleDevice (the library is not served): one peripheral the app scans for
// and connects to, with its address, name and connection state (0 disconnected, 1 connecting,
// 2 connected, as BluetoothProfile's states).
package cn.com.heaton.blelibrary.ble.model;

public class BleDevice {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private final String bleAddress;
    private String bleName;
    private volatile int connectionState = DISCONNECTED;

    protected BleDevice(String address, String name) {
        this.bleAddress = address;
        this.bleName = name;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public String getBleName() {
        return bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public boolean isConnected() {
        return connectionState == CONNECTED;
    }

    public boolean isConnecting() {
        return connectionState == CONNECTING;
    }

    public boolean isDisconnected() {
        return connectionState == DISCONNECTED;
    }

    public ScanRecord getScanRecord() {
        return null;
    }

    /** Kept by the app's own device class (BleRssiDevice); the base class keeps none. */
    public void setScanRecord(ScanRecord scanRecord) {
    }
}
