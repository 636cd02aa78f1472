// Backend stand-in routes for firmware updates over BLE (see Backend.java). The mesh OTA's
// signature ("mesh/ota") is a round trip through the device: config_cmd 0 gets a fresh nonce with
// its signature (the first 8 bytes of MD5(key + nonce)) for the device to check; config_cmd 1 brings
// the device's answer, MD5(nonce + key), and the upgrade is allowed when it matches. The devices'
// signing keys are the seed rows "ota_mesh_keys" ({mac, key}) of stubs/backend/data.json.
package standin;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.SecureRandom;

public final class OtaRoutes {
    private OtaRoutes() {
    }

    static void register(Backend b) {
        registerMesh(b);
    }

    private static void registerMesh(Backend b) {
        b.route("/smartservice/mobile/mesh/ota", r -> {
            String mac = r.str("mac_addr");
            JsonObject row = b.find("ota_mesh_keys", "mac", mac);
            if (row == null) return Backend.fail("3012", "未找到设备密钥");
            byte[] key = unhex(row.get("key").getAsString());
            if (!b.store.has("ota_mesh_nonces")) b.store.add("ota_mesh_nonces", new JsonObject());
            JsonObject nonces = b.store.getAsJsonObject("ota_mesh_nonces");
            JsonObject data = new JsonObject();
            if (r.integer("config_cmd", -1) == 0) {
                byte[] nonce = new byte[8];
                new SecureRandom().nextBytes(nonce);
                nonces.addProperty(mac, AddRoutes.hex(nonce));
                data.addProperty("isProxy", true);
                data.addProperty("proxy_data", AddRoutes.hex(nonce) + AddRoutes.hex(md5(key, nonce)).substring(0, 16));
                return b.ok(data);
            }
            if (!nonces.has(mac) || !AddRoutes.hex(md5(unhex(nonces.get(mac).getAsString()), key)).equalsIgnoreCase(r.str("proxy_data"))) {
                return Backend.fail("3014", "设备应答不符");
            }
            nonces.remove(mac);
            data.addProperty("isProxy", false);
            data.addProperty("proxy_data", "");
            return b.ok(data);
        });
    }

    static byte[] md5(byte[] a, byte[] b) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(a);
            md.update(b);
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
