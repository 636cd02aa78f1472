// Stand-ins for the devices that the adding / replacing screens talk to over BLE (a device is not
// rebuilt): each is a BlePeripheral with the services, characteristics and answers that the
// app's service/ delegates expect, and the little state such a device keeps (its triple, its
// network join, its mesh element, the IR code files it holds). A device that joins the network
// logs in to the backend stand-in's MiIoT cloud (AddRoutes.deviceJoins) as the real one would.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AddDevices {
    private AddDevices() {
    }

    /** Little-endian command code + JSON text, as the 4-inch screen answers on af02. */
    private static byte[] answer(int command, String json) {
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[text.length + 2];
        out[0] = (byte) (command & 0xFF);
        out[1] = (byte) ((command >> 8) & 0xFF);
        System.arraycopy(text, 0, out, 2, text.length);
        return out;
    }

    static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int k = 0; k < out.length; k++) out[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        return out;
    }

    /**
     * The 4-inch screen gateway before it is set up, in a room: service af00 with af02 (answers),
     * af03 (triple status to read; the triple to write) and af04 (the encrypted network info: AES
     * under the MD5 of its MAC, the key appended). With a triple it joins the network with the bind
     * key it was given and logs in to the cloud under its did.
     */
    public static final class FourInch {
        public final BlePeripheral ble;
        public final String mac;
        public final String model;
        public final int houseId;
        public String did;
        public JsonObject networkInfo;

        FourInch(String mac, String model, int houseId, String did) {
            this.mac = mac;
            this.model = model;
            this.houseId = houseId;
            this.did = did;
            ble = new BlePeripheral(mac, "BY-4inch-" + mac.replace(":", "").substring(8))
                    .service("af00", "af02", "af03", "af04", "af06")
                    .value("af03", new byte[]{(byte) (did == null ? 0 : 1)})
                    .respond(this::onWrite);
        }

        private void onWrite(BlePeripheral device, java.util.UUID characteristic, byte[] value) {
            String id = characteristic.toString().substring(4, 8);
            if (id.equals("af03")) {
                String text;
                try {
                    text = new String(unhex(new String(value, StandardCharsets.US_ASCII).trim()), StandardCharsets.UTF_8);
                } catch (RuntimeException e) {
                    text = "";
                }
                String expected = ";mac=" + mac.replace(":", "").toUpperCase();
                if (text.startsWith("did=") && text.endsWith(expected)) {
                    did = text.substring(4, text.indexOf(';'));
                    ble.value("af03", new byte[]{1});
                    device.notify("af02", answer(0xAF03, "{\"code\":0,\"message\":\"success\"}"));
                } else {
                    device.notify("af02", answer(0xAF03, "{\"code\":2,\"message\":\"三元组校验失败\"}"));
                }
            } else if (id.equals("af04")) {
                JsonObject info = decrypt(value);
                if (info == null) {
                    device.notify("af02", answer(0xAF04, "{\"code\":3,\"message\":\"解密失败\"}"));
                    return;
                }
                networkInfo = info;
                boolean wifi = "wifi".equals(str(info, "net_way"));
                if (did == null) {
                    device.notify("af02", answer(0xAF04, "{\"code\":4,\"message\":\"三元组未配置\"}"));
                } else if (wifi && str(info, "ssid").isEmpty()) {
                    device.notify("af02", answer(0xAF04, "{\"code\":5,\"message\":\"WiFi名称为空\"}"));
                } else if (!AddRoutes.deviceJoins(Backend.get(), str(info, "bind_key"), info.get("uid").getAsInt(),
                        houseId, did, model, mac)) {
                    device.notify("af02", answer(0xAF04, "{\"code\":6,\"message\":\"绑定失败\"}"));
                } else {
                    device.notify("af02", answer(0xAF04, "{\"code\":0,\"message\":\"success\",\"model\":\"" + model
                            + "\",\"did\":\"" + did + "\",\"mac\":\"" + mac + "\"}"));
                }
            }
        }

        private JsonObject decrypt(byte[] value) {
            try {
                byte[] key = Arrays.copyOfRange(value, value.length - 16, value.length);
                byte[] expected = java.security.MessageDigest.getInstance("MD5")
                        .digest(mac.replace(":", "").toLowerCase().getBytes(StandardCharsets.UTF_8));
                if (!Arrays.equals(key, expected)) return null;
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                byte[] plain = cipher.doFinal(Arrays.copyOfRange(value, 0, value.length - 16));
                return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** A new 4-inch screen (no triple yet) of this model, in this room, switched on near the phone. */
    public static FourInch fourInch(String mac, String model, int houseId) {
        FourInch d = new FourInch(mac, model, houseId, null);
        d.ble.install();
        return d;
    }

    /**
     * A BLE-mesh sub-device (or a private-mesh child) before it joins a mesh: it advertises the
     * manufacturer data 01 8f with its "configured" flag 0, has service 8f01 (8f03 its product id,
     * 8f05 the provisioner's data in numbered 20-byte packets, 8f06 its answers in the same form,
     * 8f07 the factory reset) and the code-download service ef01. It answers the provisioner's
     * challenge ("01" + challenge) with "02" + challenge + its MAC.
     */
    public static final class MeshNode {
        public final BlePeripheral ble;
        public final String mac;
        private final java.io.ByteArrayOutputStream incoming = new java.io.ByteArrayOutputStream();
        /** How often it was reset to its factory state (8f07). */
        public int resets;
        /** The provisioner's messages as hex, in order. */
        public final java.util.List<String> received = new java.util.ArrayList<>();

        MeshNode(String mac, String name, int productId) {
            this.mac = mac;
            byte[] m = unhex(mac.replace(":", ""));
            byte[] adv = new byte[3 + 2 + 3 + m.length];
            adv[0] = 0x02;
            adv[1] = 0x01;
            adv[2] = 0x06;
            adv[3] = (byte) (1 + 3 + m.length);
            adv[4] = (byte) 0xFF;
            adv[5] = 0x01;
            adv[6] = (byte) 0x8F;
            adv[7] = 0x00;
            System.arraycopy(m, 0, adv, 8, m.length);
            ble = new BlePeripheral(mac, name)
                    .advertise(adv)
                    .service("8f01", "8f03", "8f05", "8f06", "8f07")
                    .service("ef01", "ef02", "ef03", "ef04", "ef05")
                    .value("8f03", new byte[]{(byte) productId, (byte) (productId >> 8), 0, 0})
                    .respond(this::onWrite);
        }

        /** IR code files it holds (an IR blaster), by kfid. */
        public final java.util.Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        private String fileKfid, fileMd5;
        private int fileSize, nextPackage;
        private final java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();

        /**
         * The code-download service: ef04 takes kfid + size (4 bytes, little-endian) + MD5 and
         * answers 1 when it holds that file, else 0 and waits for it; ef05 takes numbered packages
         * (2 bytes, little-endian, from 1) and answers 1 + the number of packages it holds, or 2
         * + that number once the file is whole and its MD5 matches; a package it holds is ignored.
         */
        /** IR codes it was told to send (ef03), in order. */
        public final java.util.List<byte[]> blasted = new java.util.ArrayList<>();

        private void onDownload(BlePeripheral device, String id, byte[] value) {
            if (id.equals("ef03")) {
                blasted.add(value);
                device.notify("ef03", new byte[]{1});
            } else if (id.equals("ef04")) {
                if (value.length < 21) {
                    device.notify("ef04", new byte[]{3});
                    return;
                }
                fileKfid = new String(value, 0, value.length - 20, StandardCharsets.US_ASCII);
                fileSize = (value[value.length - 20] & 0xFF) | (value[value.length - 19] & 0xFF) << 8
                        | (value[value.length - 18] & 0xFF) << 16 | (value[value.length - 17] & 0xFF) << 24;
                fileMd5 = AddRoutes.hex(Arrays.copyOfRange(value, value.length - 16, value.length)).toLowerCase();
                byte[] held = files.get(fileKfid);
                boolean has = held != null && md5(held).equals(fileMd5);
                file.reset();
                nextPackage = 1;
                device.notify("ef04", new byte[]{(byte) (has ? 1 : 0)});
            } else if (id.equals("ef05") && value.length > 2 && fileKfid != null) {
                int number = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
                if (number != nextPackage) return;           // a package it holds already, or out of order
                file.write(value, 2, value.length - 2);
                nextPackage++;
                int held = nextPackage - 1;
                boolean whole = file.size() >= fileSize;
                if (whole && md5(file.toByteArray()).equals(fileMd5)) {
                    files.put(fileKfid, file.toByteArray());
                    device.notify("ef05", new byte[]{2, (byte) held, (byte) (held >> 8)});
                } else if (whole) {
                    device.notify("ef05", new byte[]{4, (byte) held, (byte) (held >> 8)});
                } else {
                    device.notify("ef05", new byte[]{1, (byte) held, (byte) (held >> 8)});
                }
            }
        }

        private void onWrite(BlePeripheral device, java.util.UUID characteristic, byte[] value) {
            String id = characteristic.toString().substring(4, 8);
            if (id.startsWith("ef")) {
                onDownload(device, id, value);
                return;
            }
            if (id.equals("8f07")) {
                // the factory-reset command "04 bymiot": it answers its command byte and 1 (done)
                boolean reset = value.length == 7 && value[0] == 0x04
                        && new String(value, 1, 6, StandardCharsets.US_ASCII).equals("bymiot");
                if (reset) resets++;
                device.notify("8f07", new byte[]{value.length > 0 ? value[0] : 0, (byte) (reset ? 1 : 2)});
                return;
            }
            if (!id.equals("8f05") || value.length < 2) return;
            incoming.write(value, 2, value.length - 2);
            if (value[0] != value[1]) return;
            String hex = AddRoutes.hex(incoming.toByteArray());
            incoming.reset();
            received.add(hex);
            if (hex.startsWith("01")) {
                send(device, "02" + hex.substring(2) + mac.replace(":", "").toUpperCase());
            }
        }

        /** Sends a message on 8f06 in packets of 18 bytes, each with its number and the count. */
        private void send(BlePeripheral device, String hex) {
            byte[] data = unhex(hex);
            int count = (data.length + 17) / 18;
            for (int k = 0; k < count; k++) {
                int n = Math.min(18, data.length - 18 * k);
                byte[] p = new byte[n + 2];
                p[0] = (byte) (k + 1);
                p[1] = (byte) count;
                System.arraycopy(data, 18 * k, p, 2, n);
                device.notify("8f06", p);
            }
        }
    }

    /** A mesh device not yet in a mesh, with this MAC, advertised name and product id, switched on near the phone. */
    public static MeshNode meshNode(String mac, String name, int productId) {
        MeshNode d = new MeshNode(mac, name, productId);
        d.ble.install();
        return d;
    }

    /**
     * A private-mesh gateway (mini gateway) near the phone: it advertises as "WLJ-Mesh-..." with
     * manufacturer data holding its did (4 bytes, little-endian) and firmware version (2 bytes,
     * little-endian), and takes encrypted commands on af05 (service af00): AES under the MD5 of its
     * did's digits, holding command (2 bytes), length, JSON and the JSON's MD5. Command 1 replaces a
     * sub-device (did, mac, elem_id), command 2 changes a sub-device's IR model (did, ir_model); it
     * answers command, 0, and 1 (done) or 2 (refused).
     */
    public static final class PrivateGateway {
        public final BlePeripheral ble;
        public final long did;
        /** Its sub-devices by did: the MAC and element address it was told. */
        public final java.util.Map<String, JsonObject> subDevices = new java.util.LinkedHashMap<>();
        /** The IR model of each IR sub-device, by did. */
        public final java.util.Map<String, String> irModels = new java.util.LinkedHashMap<>();

        PrivateGateway(String mac, long did, int version) {
            this.did = did;
            byte[] adv = new byte[3 + 2 + 2 + 8];
            adv[0] = 0x02;
            adv[1] = 0x01;
            adv[2] = 0x06;
            adv[3] = 11;
            adv[4] = (byte) 0xFF;
            adv[5] = 0x01;
            adv[6] = (byte) 0x8F;
            adv[7] = 0x00;
            adv[8] = 0x00;
            for (int k = 0; k < 4; k++) adv[9 + k] = (byte) (did >> (8 * k));
            adv[13] = (byte) version;
            adv[14] = (byte) (version >> 8);
            ble = new BlePeripheral(mac, "WLJ-Mesh-" + Long.toHexString(did).toUpperCase())
                    .advertise(adv)
                    .service("af00", "af05")
                    .respond(this::onWrite);
        }

        private void onWrite(BlePeripheral device, java.util.UUID characteristic, byte[] value) {
            if (!characteristic.toString().startsWith("0000af05")) return;
            int command = 0;
            boolean done = false;
            try {
                byte[] key = java.security.MessageDigest.getInstance("MD5")
                        .digest(Long.toString(did).getBytes(StandardCharsets.US_ASCII));
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                byte[] pdu = cipher.doFinal(value);
                command = (pdu[0] & 0xFF) | (pdu[1] & 0xFF) << 8;
                int length = pdu[2] & 0xFF;
                byte[] json = Arrays.copyOfRange(pdu, 3, 3 + length);
                byte[] sum = Arrays.copyOfRange(pdu, 3 + length, pdu.length);
                if (Arrays.equals(sum, java.security.MessageDigest.getInstance("MD5").digest(json))) {
                    JsonObject info = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (command == 1) {
                        subDevices.put(str(info, "did"), info);
                        done = true;
                    } else if (command == 2) {
                        irModels.put(str(info, "did"), str(info, "ir_model"));
                        done = true;
                    }
                }
            } catch (Exception e) {
                done = false;
            }
            device.notify("af05", new byte[]{(byte) command, (byte) (command >> 8), (byte) (done ? 1 : 2)});
        }
    }

    /** A private-mesh gateway with this MAC, did and firmware version, switched on near the phone. */
    public static PrivateGateway privateGateway(String mac, long did, int version) {
        PrivateGateway g = new PrivateGateway(mac, did, version);
        g.ble.install();
        return g;
    }

    /**
     * The launcher's "adddevice" action: "fourinch MAC MODEL DOOR" (a new 4-inch screen in the room
     * with that door name), "mesh MAC NAME [PRODUCTID]" (a mesh device or IR blaster not yet in a
     * mesh), "gateway MAC DID [VERSION]" (a private-mesh mini gateway). Returns what was put in range.
     */
    public static String command(String arg) {
        String[] a = arg.trim().split("\\s+");
        switch (a[0]) {
            case "fourinch": {
                JsonObject house = Backend.get().find("houses", "door_name", a[3]);
                if (house == null) return "no room " + a[3];
                return "4-inch screen " + fourInch(a[1], a[2], house.get("id").getAsInt()).mac;
            }
            case "mesh":
                return "mesh device " + meshNode(a[1], a[2], a.length > 3 ? Integer.decode(a[3]) : 0x1016).mac;
            case "gateway":
                return "private gateway " + privateGateway(a[1], Long.parseLong(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 85).did;
            default:
                return "adddevice fourinch MAC MODEL DOOR | mesh MAC NAME [PRODUCTID] | gateway MAC DID [VERSION]";
        }
    }

    static String md5(byte[] data) {
        try {
            return AddRoutes.hex(java.security.MessageDigest.getInstance("MD5").digest(data)).toLowerCase();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
