/*
 * Defines the GATT service and characteristic UUIDs for the BLE code, most built by ServerLog.uuid
 * from a small integer, plus the standard client characteristic configuration descriptor. The
 * uppercase names near the end alias earlier fields under descriptive names.
 */
package com.xiaomi.smarthome.library.bluetooth;

import com.xiaomi.smarthome.core.server.ServerLog;

import java.util.UUID;

public class GattUuids {
    public static final UUID serviceUuid = ServerLog.uuid(65173);
    /**
     * Standard Bluetooth descriptor UUID that a client writes to switch notifications or
     * indications on for a characteristic.
     */
    public static UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID serviceUuid1 = ServerLog.uuid(1);

    static {
        ServerLog.uuid(2);
    }

    public static final UUID charUuid4 = ServerLog.uuid(4);
    public static final UUID charUuid5 = ServerLog.uuid(5);

    static {
        ServerLog.uuid(6);
    }

    public static final UUID charUuid16 = ServerLog.uuid(16);

    static {
        ServerLog.uuid(17);
        ServerLog.uuid(5);
    }

    public static final UUID charUuid19 = ServerLog.uuid(19);
    public static final UUID charUuid20 = ServerLog.uuid(20);
    public static final UUID charUuid21 = ServerLog.uuid(21);
    public static final UUID charUuid22 = ServerLog.uuid(22);
    public static final UUID charUuid23 = ServerLog.uuid(23);
    public static final UUID charUuid24 = ServerLog.uuid(24);
    public static final UUID charUuid25 = ServerLog.uuid(25);
    public static final UUID charUuid26 = ServerLog.uuid(26);
    public static final UUID charUuid27 = ServerLog.uuid(27);
    public static final UUID charUuid28 = ServerLog.uuid(28);
    /**
     * These aliases must come after the fields they copy because static initializers run in text
     * order; moved above them, they would read null.
     */
    public static final UUID SERVICE_UUID = serviceUuid;
    public static final UUID CHARACTER_UUID = charUuid16;
    public static final UUID CHARACTER_DEVICE_INFO = charUuid19;
    public static final UUID CHARACTER_BIND = charUuid20;
    public static final UUID CHARACTER_WIFI_CONFIG = charUuid22;

    static {
        UUID.fromString("00001000-1720-0206-0100-00805f9bab34");
        UUID.fromString("00002000-1720-0206-0100-00805f9bab34");
    }
}
