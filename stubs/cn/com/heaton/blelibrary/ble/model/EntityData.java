// Stand-in for Android-BLE's EntityData (not served): large data written to one device in packets
// of packLength bytes, delay milliseconds apart.
package cn.com.heaton.blelibrary.ble.model;

public class EntityData {
    private String address;
    private byte[] data;
    private int packLength = 20;
    private long delay;
    private boolean lastPackComplete;
    private boolean autoWriteMode;

    public EntityData() {
    }

    public EntityData(String address, byte[] data, int packLength, long delay, boolean lastPackComplete) {
        this.address = address;
        this.data = data;
        this.packLength = packLength;
        this.delay = delay;
        this.lastPackComplete = lastPackComplete;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getPackLength() {
        return packLength;
    }

    public void setPackLength(int packLength) {
        this.packLength = packLength;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    /** When true, a short last packet is padded with zeros to packLength. */
    public boolean isLastPackComplete() {
        return lastPackComplete;
    }

    public void setLastPackComplete(boolean lastPackComplete) {
        this.lastPackComplete = lastPackComplete;
    }

    /** When true, each packet is sent after the last one's write callback (the stand-in always does so). */
    public boolean isAutoWriteMode() {
        return autoWriteMode;
    }

    public void setAutoWriteMode(boolean autoWriteMode) {
        this.autoWriteMode = autoWriteMode;
    }
}
