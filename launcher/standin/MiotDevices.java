// Stand-ins for Xiaomi MIoT BLE devices that the vendored Xiaomi SDK binds (a device is not rebuilt):
// each is a BlePeripheral that advertises the MiBeacon service data of UUID 0xFE95 (frame control,
// product id, frame counter) and offers service 0xFE95 with its characteristics 0010 (auth: the app
// writes its 12-byte token), 0013 (device info, read RC4-encrypted with that token), 0014 (the bind
// read) and 0016. A room's gateway hears the device (MiotRoutes.heardInRoom), so once the backend has
// bound it, it shows in that room's MiIoT lists.
// - BleSensor: a pure BLE device (standard-auth bind), e.g. the 温湿度计 bymiot.sensor.ble1 (pid 4103).
// - ComboSpeaker: a Wi-Fi + BLE combo device (fast connect, auth mode 0), e.g. the touch speaker
//   xiaomi.wifispeaker.x08c (pid 2286): it takes the app's token on 0010, answers the device-info
//   request 00 00 00 01 by a notify of its did on 0010, takes the Wi-Fi settings (JSON) on 0016 and,
//   when they are the work Wi-Fi's, goes online in the cloud with the bind key and uid it was given.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class MiotDevices {
    private MiotDevices() {
    }

    /** Puts one device of this kind in range (the launcher's `miot KIND`); says what it put. */
    public static String inRange(String kind) {
        if ("sensor".equals(kind.trim())) {
            new BleSensor("A4:C1:38:70:10:07", 4103, "8101").install();
            return "MIoT BLE 温湿度计 bymiot.sensor.ble1 A4:C1:38:70:10:07 in room 8101";
        }
        if ("speaker".equals(kind.trim())) {
            new ComboSpeaker("5C:E5:0C:70:04:14", 2286, "xiaomi.wifispeaker.x08c", 700414, "3106").install();
            return "touch speaker xiaomi.wifispeaker.x08c 5C:E5:0C:70:04:14 (did 700414) in room 3106";
        }
        return "kinds: sensor, speaker";
    }

    /** MiBeacon advertising: flags, then the 0xFE95 service data with frame control, product id and counter. */
    static byte[] advertisement(int frameControl, int productId, int counter) {
        return new byte[]{0x02, 0x01, 0x06, 0x08, 0x16, (byte) 0x95, (byte) 0xFE,
                (byte) frameControl, (byte) (frameControl >> 8), (byte) productId, (byte) (productId >> 8), (byte) counter};
    }

    /** RC4 over the token, as the device ciphers its session values. */
    static byte[] rc4(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    /** A pure BLE MIoT device in standard-auth mode (frame control version 5, auth mode 2). */
    public static final class BleSensor {
        public static final String FIRMWARE = "1.0.2_0008";
        public final BlePeripheral ble;
        private final String door;
        /** The token the app registered (written to 0010), or null. */
        public byte[] token;

        public BleSensor(String mac, int productId, String door) {
            this.door = door;
            ble = new BlePeripheral(mac, "MIOT-BLE")
                    .advertise(advertisement(0x5800, productId, 1))
                    .service("fe95", "0010", "0013", "0014", "0016")
                    .value("0014", new byte[]{(byte) productId, (byte) (productId >> 8)})
                    .respond((device, characteristic, value) -> {
                        if (BleDevices.id(characteristic).equals("0010") && value.length == 12) {
                            token = value;
                            device.value("0013", rc4(value, FIRMWARE.getBytes(StandardCharsets.US_ASCII)));
                        }
                    });
        }

        public BleSensor install() {
            ble.install();
            Backend backend = Backend.get();
            JsonObject house = backend.find("houses", "door_name", door);
            if (house != null) MiotRoutes.heardInRoom(backend, ble.address, house.get("id").getAsInt());
            return this;
        }
    }

    /** A Wi-Fi combo device that the SDK's fast connector provisions over BLE. */
    public static final class ComboSpeaker {
        public final BlePeripheral ble;
        private final String model;
        private final int did;
        private final String door;
        public byte[] token;
        /** The Wi-Fi settings the app sent (JSON), or null. */
        public com.google.gson.JsonObject wifi;
        public boolean online;

        public ComboSpeaker(String mac, int productId, String model, int did, String door) {
            this.model = model;
            this.did = did;
            this.door = door;
            ble = new BlePeripheral(mac, "xiaomi-speaker")
                    .advertise(advertisement(0x5000, productId, 1))
                    .service("fe95", "0010", "0013", "0014", "0016")
                    .value("0014", new byte[]{(byte) productId, (byte) (productId >> 8)})
                    .respond(this::written);
        }

        private void written(BlePeripheral device, java.util.UUID characteristic, byte[] value) {
            String id = BleDevices.id(characteristic);
            if (id.equals("0010") && value.length == 12) {
                token = value;
            } else if (id.equals("0010") && java.util.Arrays.equals(value, new byte[]{0, 0, 0, 1}) && token != null) {
                device.notify("0010", String.valueOf(did).getBytes(StandardCharsets.US_ASCII));
            } else if (id.equals("0016")) {
                wifi = com.google.gson.JsonParser.parseString(new String(value, StandardCharsets.UTF_8)).getAsJsonObject();
                Backend backend = Backend.get();
                JsonObject house = backend.find("houses", "door_name", door);
                if (house != null && WifiState.WORK_SSID.equals(wifi.get("ssid").getAsString())
                        && WifiState.WORK_PASSWORD.equals(wifi.get("passwd").getAsString())) {
                    online = WifiRoutes.deviceComesOnline(backend, wifi.get("bind_key").getAsString(),
                            wifi.get("uid").getAsInt(), house.get("id").getAsInt(), String.valueOf(did), model, ble.address);
                }
            }
        }

        public ComboSpeaker install() {
            ble.install();
            return this;
        }
    }
}
