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

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
