// Stand-in for Android-BLE's ScanRecord (not served): the advertising data of one scan result, parsed
// from its AD structures (length, type, data).
package cn.com.heaton.blelibrary.ble.model;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.ble.utils.UuidUtils;

public class ScanRecord {
    private final byte[] bytes;
    private final int advertiseFlags;
    private final List<ParcelUuid> serviceUuids;
    private final SparseArray<byte[]> manufacturerSpecificData;
    private final Map<ParcelUuid, byte[]> serviceData;
    private final int txPowerLevel;
    private final String deviceName;

    private ScanRecord(byte[] bytes, int flags, List<ParcelUuid> uuids, SparseArray<byte[]> manufacturer,
                       Map<ParcelUuid, byte[]> serviceData, int txPowerLevel, String deviceName) {
        this.bytes = bytes;
        this.advertiseFlags = flags;
        this.serviceUuids = uuids;
        this.manufacturerSpecificData = manufacturer;
        this.serviceData = serviceData;
        this.txPowerLevel = txPowerLevel;
        this.deviceName = deviceName;
    }

    /** The parsed record, or null when the bytes are no valid advertising data. */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) return null;
        int flags = -1, txPower = Integer.MIN_VALUE;
        String name = null;
        List<ParcelUuid> uuids = new ArrayList<>();
        SparseArray<byte[]> manufacturer = new SparseArray<>();
        Map<ParcelUuid, byte[]> serviceData = new LinkedHashMap<>();
        try {
            int at = 0;
            while (at < scanRecord.length) {
                int length = scanRecord[at++] & 0xFF;
                if (length == 0) break;
                int type = scanRecord[at] & 0xFF;
                byte[] data = new byte[length - 1];
                System.arraycopy(scanRecord, at + 1, data, 0, length - 1);
                switch (type) {
                    case 0x01: flags = data[0] & 0xFF; break;
                    case 0x02: case 0x03: uuids(data, 2, uuids); break;
                    case 0x04: case 0x05: uuids(data, 4, uuids); break;
                    case 0x06: case 0x07: uuids(data, 16, uuids); break;
                    case 0x08: case 0x09: name = new String(data); break;
                    case 0x0A: txPower = data[0]; break;
                    case 0x16: {
                        byte[] uuid = new byte[2];
                        System.arraycopy(data, 0, uuid, 0, 2);
                        byte[] value = new byte[data.length - 2];
                        System.arraycopy(data, 2, value, 0, value.length);
                        serviceData.put(uuid(uuid), value);
                        break;
                    }
                    case 0xFF: {
                        int id = ((data[1] & 0xFF) << 8) | (data[0] & 0xFF);
                        byte[] value = new byte[data.length - 2];
                        System.arraycopy(data, 2, value, 0, value.length);
                        manufacturer.put(id, value);
                        break;
                    }
                    default: break;
                }
                at += length;
            }
            return new ScanRecord(scanRecord, flags, uuids.isEmpty() ? null : uuids, manufacturer, serviceData, txPower, name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void uuids(byte[] data, int size, List<ParcelUuid> out) {
        for (int i = 0; i + size <= data.length; i += size) {
            byte[] one = new byte[size];
            System.arraycopy(data, i, one, 0, size);
            out.add(uuid(one));
        }
    }

    /** A 16-, 32- or 128-bit UUID, little-endian as on air. */
    private static ParcelUuid uuid(byte[] le) {
        StringBuilder hex = new StringBuilder();
        for (int i = le.length - 1; i >= 0; i--) hex.append(String.format("%02x", le[i]));
        if (le.length == 16) {
            String h = hex.toString();
            return ParcelUuid.fromString(h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16)
                    + "-" + h.substring(16, 20) + "-" + h.substring(20));
        }
        return ParcelUuid.fromString(UuidUtils.uuid16To128(hex.toString()));
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getAdvertiseFlags() {
        return advertiseFlags;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerSpecificData.get(manufacturerId);
    }

    public Map<ParcelUuid, byte[]> getServiceData() {
        return serviceData;
    }

    public byte[] getServiceData(ParcelUuid uuid) {
        return serviceData.get(uuid);
    }

    public int getTxPowerLevel() {
        return txPowerLevel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The first manufacturer-specific data as hex, with its company id first in air order
     * (e.g. "018f..." for id 0x8f01), or null when there is none.
     */
    public String getManufacturerSpecificDataHex() {
        if (manufacturerSpecificData.size() == 0) return null;
        int id = manufacturerSpecificData.keyAt(0);
        byte[] value = manufacturerSpecificData.valueAt(0);
        byte[] all = new byte[value.length + 2];
        all[0] = (byte) (id & 0xFF);
        all[1] = (byte) (id >> 8);
        System.arraycopy(value, 0, all, 2, value.length);
        return ByteUtils.toHexString(all);
    }
}
