// Stand-ins for the BLE devices that the service/ delegates speak to and that no other profile here
// covers (a device is not rebuilt): each is a BlePeripheral with the services, characteristics and
// answers that its delegate expects, and the little state such a device keeps.
// - LockController (CreateLockControlImp): service 9f01, the open key in numbered parts on 9f02,
//   the verdict "data OK" / "data ER01" as ASCII on 9f03.
// - FourInchWifi (FourInchSpeakerBleImp): the 4-inch screen's af00 service; af03 reads whether its
//   credentials are set; af06 takes the Wi-Fi settings under AES with the MD5 of its MAC.
// - MeshNode (CreateBleImp): an unconfigured mesh sub-device, service 8f01 (8f05 set-up data in
//   numbered 20-byte parts, 8f06 the answer in parts, 8f03 its product id) and service ef01.
// - IrRemote (DownloadBleFileImp): a BLE IR remote, service ef01 (ef02 link timeout, ef03 IR code,
//   ef04 code-library query, ef05 library packets, answered before each write completes).
// - PrivateGateway (PrivateGatewayBleImp): "WLJ-Mesh" gateway advertising its id and version, af05
//   takes a command and answers [command LE16, result].
// - MeshOta (OtaBleImp): service cf01 with the version characteristics and the opcode / data / verify
//   characteristics of the mesh OTA.
// - LockOta (OtaLockBleImp): service ceb0, first-phase commands on ceb3, answers on ceb1; after the
//   verify key it is in Nordic-style DFU mode, ceb3 its control point.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class BleDevices {
    private BleDevices() {
    }

    /** Puts one device of this kind in range (the launcher's `device ble KIND`); says what it put. */
    public static String inRange(String kind) {
        switch (kind.trim()) {
            case "lock":
                new LockController("A4:C1:38:00:10:05", "MH-LOCK-1005",
                        "5a1c9e0f3b7d2a4866e1f0c3d9b8a7564e3f2a1b0c9d8e7f60718293a4b5c6d7e8f90a1b2c3d4e5f").install();
                return "lock controller MH-LOCK-1005 A4:C1:38:00:10:05 (room 8101's 智能门锁)";
            case "fourinch":
                new FourInchWifi("5C:E5:0C:00:01:20", true).install();
                return "4-inch screen 5C:E5:0C:00:01:20 (QR: mac:5ce50c000120,mod:bymiot.gateway.mgv4)";
            case "mesh":
                new MeshNode("A4:C1:38:00:20:01", "KG311-2001", 0x0F3A, false).install();
                return "mesh switch KG311-2001 A4:C1:38:00:20:01, not configured";
            case "irremote":
                new IrRemote("A4:C1:38:00:30:01", "MH-IR-3001").install();
                return "BLE IR remote MH-IR-3001 A4:C1:38:00:30:01";
            case "gateway":
                new PrivateGateway("A4:C1:38:00:50:01", 600120, 0x0105).install();
                return "private gateway WLJ-Mesh-5001 (did 600120) A4:C1:38:00:50:01";
            case "meshota":
                MeshOta plug = new MeshOta("A4:C1:38:00:40:05", "2.1.15", 15, "1.0.4").signedWith("7b3e91c04d2a58f6e1c9a03b5d7f2e84");
                plug.imageVersion = "2.1.16";
                plug.install();
                return "mesh plug A4:C1:38:00:40:05 (room 3106's 蓝牙插座) ready for its OTA";
            case "lockota":
                new LockOta("A4:C1:38:00:40:06", "00112233445566778899aabbccddeeff").install();
                return "lock WLOCK-4006 A4:C1:38:00:40:06 in OTA's first phase";
            default:
                return "kinds: lock, fourinch, mesh, irremote, gateway, meshota, lockota";
        }
    }

    static String id(UUID characteristic) {
        return characteristic.toString().substring(4, 8);
    }

    static byte[] unhex(String hex) {
        return AddDevices.unhex(hex);
    }

    /** A lock controller that opens when the key it holds arrives complete and in order. */
    public static final class LockController {
        public final BlePeripheral ble;
        private final byte[] key;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private int nextPart = 1;
        public int opened;

        public LockController(String mac, String name, String keyHex) {
            key = unhex(keyHex);
            ble = new BlePeripheral(mac, name).advertise(new byte[]{0x02, 0x01, 0x06})
                    .service("9f01", "9f02", "9f03").respond(this::onWrite);
        }

        private void onWrite(BlePeripheral device, UUID characteristic, byte[] value) {
            if (!id(characteristic).equals("9f02") || value.length < 2) return;
            if ((value[0] & 0xFF) != nextPart) {
                answer("data ER01");
                return;
            }
            nextPart++;
            received.write(value, 1, value.length - 1);
            if (received.size() < key.length) return;
            boolean ok = Arrays.equals(received.toByteArray(), key);
            if (ok) opened++;
            answer(ok ? "data OK" : "data ER01");
        }

        private void answer(String text) {
            received.reset();
            nextPart = 1;
            ble.notify("9f03", text.getBytes(StandardCharsets.US_ASCII));
        }

        public LockController install() {
            ble.install();
            return this;
        }
    }

    /** A 4-inch screen whose credentials are set, taking Wi-Fi settings over BLE. */
    public static final class FourInchWifi {
        public final BlePeripheral ble;
        public final String mac;
        /** The Wi-Fi it was given: {"ssid", "passwd"}, or null. */
        public com.google.gson.JsonObject wifi;

        public FourInchWifi(String mac, boolean credentialsSet) {
            this.mac = mac;
            ble = new BlePeripheral(mac, "BY-4inch-" + mac.replace(":", "").substring(8))
                    .service("af00", "af02", "af03", "af04", "af06")
                    .value("af03", new byte[]{(byte) (credentialsSet ? 1 : 0)})
                    .respond(this::onWrite);
        }

        private void onWrite(BlePeripheral device, UUID characteristic, byte[] value) {
            if (!id(characteristic).equals("af06")) return;
            String json;
            try {
                byte[] key = Arrays.copyOfRange(value, value.length - 16, value.length);
                byte[] expected = MessageDigest.getInstance("MD5")
                        .digest(mac.replace(":", "").toLowerCase().getBytes(StandardCharsets.US_ASCII));
                if (!Arrays.equals(key, expected)) throw new IllegalArgumentException("key");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                wifi = com.google.gson.JsonParser.parseString(new String(
                        cipher.doFinal(Arrays.copyOfRange(value, 0, value.length - 16)), StandardCharsets.UTF_8)).getAsJsonObject();
                json = AddDevices.str(wifi, "ssid").isEmpty() ? "{\"code\":5,\"message\":\"WiFi名称为空\"}"
                        : "{\"code\":0,\"message\":\"success\"}";
            } catch (Exception e) {
                json = "{\"code\":3,\"message\":\"解密失败\"}";
            }
            byte[] text = json.getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[text.length + 2];
            out[0] = 0x06;
            out[1] = (byte) 0xAF;
            System.arraycopy(text, 0, out, 2, text.length);
            device.notify("af02", out);
        }

        public FourInchWifi install() {
            ble.install();
            return this;
        }
    }

    /** An unconfigured mesh sub-device: takes the set-up data in parts and answers in parts. */
    public static final class MeshNode {
        public final BlePeripheral ble;
        /** The set-up data it was given, joined from its parts. */
        public byte[] setup;
        private final ByteArrayOutputStream parts = new ByteArrayOutputStream();
        /** What it answers to the set-up data (sent back in parts of 18 bytes). */
        public byte[] answer = unhex("00112233445566778899AABBCCDDEEFF0011223344");

        /** name carries the model's filter key; configured is the mesh flag in its advertising. */
        public MeshNode(String mac, String name, int productId, boolean configured) {
            byte[] md = {0x01, (byte) 0x8f, (byte) (configured ? 1 : 0), 0x12, 0x34, 0x56, 0x78};
            byte[] ad = new byte[3 + 2 + md.length];
            ad[0] = 0x02;
            ad[1] = 0x01;
            ad[2] = 0x06;
            ad[3] = (byte) (md.length + 1);
            ad[4] = (byte) 0xFF;
            System.arraycopy(md, 0, ad, 5, md.length);
            ble = new BlePeripheral(mac, name).advertise(ad)
                    .service("8f01", "8f03", "8f05", "8f06")
                    .service("ef01", "ef02")
                    .value("8f03", new byte[]{(byte) productId, (byte) (productId >> 8), 0, 0})
                    .respond(this::onWrite);
        }

        private void onWrite(BlePeripheral device, UUID characteristic, byte[] value) {
            if (!id(characteristic).equals("8f05") || value.length < 3) return;
            if (value[0] == 1) parts.reset();
            parts.write(value, 2, value.length - 2);
            if (value[0] != value[1]) return;
            setup = parts.toByteArray();
            int count = (answer.length + 17) / 18;
            for (int i = 0; i < count; i++) {
                int n = Math.min(18, answer.length - i * 18);
                byte[] p = new byte[n + 2];
                p[0] = (byte) (i + 1);
                p[1] = (byte) count;
                System.arraycopy(answer, i * 18, p, 2, n);
                device.notify("8f06", p);
            }
        }

        public MeshNode install() {
            ble.install();
            return this;
        }
    }

    /** A BLE IR remote that keeps code libraries by name and sends IR codes. */
    public static final class IrRemote {
        public final BlePeripheral ble;
        /** Whether it already holds the library the app asks about. */
        public boolean hasLibrary;
        public final ByteArrayOutputStream library = new ByteArrayOutputStream();
        public final List<byte[]> irCodes = new ArrayList<>();
        private int packets;

        public IrRemote(String mac, String name) {
            ble = new BlePeripheral(mac, name).advertise(new byte[]{0x02, 0x01, 0x06})
                    .service("ef01", "ef02", "ef03", "ef04", "ef05")
                    .replyBeforeWriteCompletes()
                    .respond(this::onWrite);
        }

        private void onWrite(BlePeripheral device, UUID characteristic, byte[] value) {
            switch (id(characteristic)) {
                case "ef03":
                    irCodes.add(value);
                    device.notify("ef03", new byte[]{0x01});
                    break;
                case "ef04":
                    packets = 0;
                    library.reset();
                    device.notify("ef04", new byte[]{(byte) (hasLibrary ? 0x01 : 0x00)});
                    break;
                case "ef05": {
                    int index = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
                    if (index != packets + 1) return;
                    packets++;
                    library.write(value, 2, value.length - 2);
                    boolean last = value.length < 242;
                    if (last) hasLibrary = true;
                    device.notify("ef05", new byte[]{(byte) (last ? 0x02 : 0x01), (byte) packets, (byte) (packets >> 8)});
                    break;
                }
                default:
                    break;
            }
        }

        public IrRemote install() {
            ble.install();
            return this;
        }
    }

    /**
     * A private gateway ("WLJ-Mesh") advertising its did (4 bytes, reversed) and version. It takes an
     * AES-ECB PDU on af05 (key: MD5 of its did as text) holding [command LE16, length, data, MD5 of
     * data] and answers [command LE16, result] (1 = taken).
     */
    public static final class PrivateGateway {
        public final BlePeripheral ble;
        public final String did;
        /** The data of each command it took. */
        public final List<String> received = new ArrayList<>();

        public PrivateGateway(String mac, long did, int version) {
            this.did = Long.toString(did);
            byte[] md = {0x00, 0x00, (byte) did, (byte) (did >> 8), (byte) (did >> 16), (byte) (did >> 24),
                    (byte) version, (byte) (version >> 8)};
            byte[] ad = new byte[3 + 4 + md.length];
            ad[0] = 0x02;
            ad[1] = 0x01;
            ad[2] = 0x06;
            ad[3] = (byte) (md.length + 3);
            ad[4] = (byte) 0xFF;
            ad[5] = (byte) 0x8F;
            ad[6] = 0x03;
            System.arraycopy(md, 0, ad, 7, md.length);
            ble = new BlePeripheral(mac, "WLJ-Mesh-" + mac.replace(":", "").substring(8)).advertise(ad)
                    .service("af00", "af05").respond(this::onWrite);
        }

        private void onWrite(BlePeripheral device, UUID characteristic, byte[] value) {
            if (!id(characteristic).equals("af05")) return;
            byte[] plain;
            try {
                byte[] key = MessageDigest.getInstance("MD5").digest(did.getBytes(StandardCharsets.US_ASCII));
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                plain = cipher.doFinal(value);
            } catch (Exception e) {
                device.notify("af05", new byte[]{0x01, 0x00, 0x00});
                return;
            }
            int n = plain.length < 3 ? -1 : plain[2] & 0xFF;
            boolean ok = false;
            if (n >= 0 && plain.length == 3 + n + 16) {
                byte[] data = Arrays.copyOfRange(plain, 3, 3 + n);
                try {
                    ok = Arrays.equals(MessageDigest.getInstance("MD5").digest(data), Arrays.copyOfRange(plain, 3 + n, plain.length));
                } catch (Exception e) {
                    ok = false;
                }
                if (ok) received.add(new String(data, StandardCharsets.UTF_8));
            }
            device.notify("af05", new byte[]{plain[0], plain.length > 1 ? plain[1] : 0, (byte) (ok ? 1 : 0)});
        }

        public PrivateGateway install() {
            ble.install();
            return this;
        }
    }

    /**
     * A mesh device taking an OTA image: versions on cf02-cf04, opcodes on cf05, data on cf06. With a
     * signing key it first checks the backend's signed nonce on cf07 (nonce 8 bytes + the first 8
     * of MD5(key + nonce)), answers MD5(nonce + key) there, and takes no image unsigned ("dsi" on
     * cf05 for a bad signature). After the activate opcode it reboots into the image.
     */
    public static final class MeshOta {
        public final BlePeripheral ble;
        public final ByteArrayOutputStream image = new ByteArrayOutputStream();
        private final ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        public boolean checked;
        public boolean activated;
        /** The APP version that the image it is sent carries (what it reports after the reboot). */
        public String imageVersion;
        private byte[] key;
        private boolean signed;

        public MeshOta(String mac, String app, int series, String patch) {
            ble = new BlePeripheral(mac, "MH-OTA-" + mac.replace(":", "").substring(8))
                    .advertise(new byte[]{0x02, 0x01, 0x06})
                    .service("cf01", "cf02", "cf03", "cf04", "cf05", "cf06", "cf07")
                    .service("8f01", "8f03")
                    .value("cf03", app.getBytes(StandardCharsets.US_ASCII))
                    .value("cf02", new byte[]{(byte) series})
                    .value("cf04", patch.getBytes(StandardCharsets.US_ASCII))
                    .respond(this::onWrite);
        }

        private void onWrite(BlePeripheral device, UUID characteristic, byte[] value) {
            String c = id(characteristic);
            if (c.equals("cf06")) {
                chunk.write(value, 0, value.length);
                return;
            }
            if (c.equals("cf07")) {
                if (key == null) {
                    device.notify("cf07", value);
                } else if (value.length == 16 && Arrays.equals(Arrays.copyOfRange(OtaRoutes.md5(key, Arrays.copyOf(value, 8)), 0, 8),
                        Arrays.copyOfRange(value, 8, 16))) {
                    signed = true;
                    device.notify("cf07", OtaRoutes.md5(Arrays.copyOf(value, 8), key));
                } else {
                    device.notify("cf05", "dsi".getBytes(StandardCharsets.US_ASCII));
                }
                return;
            }
            if (!c.equals("cf05") || value.length == 0) return;
            int op = value[0] & 0xFF;
            int status = 1;
            if (op == 1 && key != null && !signed) {
                status = 0;
            } else if (op == 0x0A) {
                byte[] data = chunk.toByteArray();
                chunk.reset();
                int len = (value[1] & 0xFF) | (value[2] & 0xFF) << 8;
                int crc = (value[3] & 0xFF) | (value[4] & 0xFF) << 8;
                if (len != data.length) status = 2;
                else if (crc != crc16(data)) status = 5;
                else image.write(data, 0, data.length);
            } else if (op == 3) {
                checked = true;
            } else if (op == 4) {
                activated = true;
                signed = false;
                if (checked && imageVersion != null) ble.value("cf03", imageVersion.getBytes(StandardCharsets.US_ASCII));
                device.disconnect();
                return;
            }
            device.notify("cf05", new byte[]{0x00, (byte) op, (byte) status});
        }

        /** Takes an upgrade only when the backend signed it with this key. */
        public MeshOta signedWith(String keyHex) {
            key = unhex(keyHex);
            return this;
        }

        /** CRC-16 (Modbus) of the data. */
        static int crc16(byte[] data) {
            int crc = 0xFFFF;
            for (byte b : data) {
                crc ^= b & 0xFF;
                for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
            return crc & 0xFFFF;
        }

        public MeshOta install() {
            ble.install();
            return this;
        }
    }

    /**
     * A lock in OTA's first phase: version queries and the verify key on ceb3, answers on ceb1. Once
     * the key verifies it is in DFU mode (its Nordic-style bootloader, same service): ceb3 is then the
     * control point, each request (op code first) is kept in dfuRequests and answered on ceb3 as
     * [0x60, op code, result]; a request with no op code gets result 0x00 (invalid). The other DFU
     * requests are not modelled here.
     */
    public static final class LockOta {
        public final BlePeripheral ble;
        private final byte[] key;
        public boolean verified;
        public final List<byte[]> dfuRequests = new ArrayList<>();

        public LockOta(String mac, String keyHex) {
            key = unhex(keyHex);
            ble = new BlePeripheral(mac, "WLOCK-" + mac.replace(":", "").substring(8))
                    .advertise(new byte[]{0x02, 0x01, 0x06})
                    .service("ceb0", "ceb1", "ceb3").respond(this::onWrite);
        }

        private void onWrite(BlePeripheral device, UUID characteristic, byte[] value) {
            if (!id(characteristic).equals("ceb3")) return;
            if (verified) {
                dfuRequests.add(value);
                if (value.length == 0) device.notify("ceb3", new byte[]{0x60, 0x00, 0x00});
                return;
            }
            if (value.length == 0) return;
            int op = value[0] & 0xFF;
            String version = op == 0x31 ? "1.2.7" : op == 0x34 ? "3" : op == 0x32 ? "7.2.0" : op == 0x33 ? "2.1.0" : null;
            if (version != null) {
                byte[] v = version.getBytes(StandardCharsets.US_ASCII);
                byte[] out = new byte[v.length + 3];
                out[1] = (byte) op;
                out[2] = 0x11;
                System.arraycopy(v, 0, out, 3, v.length);
                device.notify("ceb1", out);
            } else if (op == 0x01) {
                verified = Arrays.equals(Arrays.copyOfRange(value, 1, value.length), key);
                device.notify("ceb1", new byte[]{0x00, 0x01, (byte) (verified ? 0x01 : 0x00)});
            }
        }

        public LockOta install() {
            ble.install();
            return this;
        }
    }
}
