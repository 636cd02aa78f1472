// Stand-in for the Xiaomi SDK's MiOT BLE advertising packet: the service data of UUID 0xFE95 in a
// scan record: frame control (2 bytes, little endian), product id (2), frame counter (1), then the
// mac (6, reversed) when the frame control says so, and the capability byte when present.
package com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon;

public class MiotBleAdvPacket {
    public FrameControl frameControl;
    public int productId;
    public int frameCounter;
    public String mac;
    public int capability;
    public AuthInfo authInfo;

    public static class FrameControl {
        public int raw;
        public boolean isEncrypted;
        public boolean withMac;
        public boolean withCapability;
        public boolean withObject;
        public boolean bonding;
        public int authMode;
        public int version;
    }

    public static class AuthInfo {
        public int authMode;
    }

    /** The packet in a raw scan record, or null when it carries none. */
    public static MiotBleAdvPacket parse(byte[] record) {
        if (record == null) return null;
        int i = 0;
        while (i + 1 < record.length) {
            int len = record[i] & 0xff;
            if (len == 0 || i + len >= record.length) break;
            int type = record[i + 1] & 0xff;
            if (type == 0x16 && len >= 8 && (record[i + 2] & 0xff) == 0x95 && (record[i + 3] & 0xff) == 0xfe) {
                byte[] data = new byte[len - 3];
                System.arraycopy(record, i + 4, data, 0, data.length);
                return parseServiceData(data);
            }
            i += len + 1;
        }
        return null;
    }

    public static MiotBleAdvPacket parseServiceData(byte[] d) {
        if (d.length < 5) return null;
        MiotBleAdvPacket p = new MiotBleAdvPacket();
        FrameControl fc = new FrameControl();
        fc.raw = (d[0] & 0xff) | (d[1] & 0xff) << 8;
        fc.isEncrypted = (fc.raw & 0x08) != 0;
        fc.withMac = (fc.raw & 0x10) != 0;
        fc.withCapability = (fc.raw & 0x20) != 0;
        fc.withObject = (fc.raw & 0x40) != 0;
        fc.bonding = ((fc.raw >> 8) & 0x03) != 0;
        fc.authMode = (fc.raw >> 10) & 0x03;
        fc.version = (fc.raw >> 12) & 0x0f;
        p.frameControl = fc;
        p.productId = (d[2] & 0xff) | (d[3] & 0xff) << 8;
        p.frameCounter = d[4] & 0xff;
        int at = 5;
        if (fc.withMac && d.length >= at + 6) {
            StringBuilder sb = new StringBuilder();
            for (int k = 5; k >= 0; k--) {
                sb.append(String.format("%02X", d[at + k] & 0xff));
                if (k > 0) sb.append(':');
            }
            p.mac = sb.toString();
            at += 6;
        }
        if (fc.withCapability && d.length > at) p.capability = d[at] & 0xff;
        p.authInfo = new AuthInfo();
        p.authInfo.authMode = fc.authMode;
        return p;
    }
}
