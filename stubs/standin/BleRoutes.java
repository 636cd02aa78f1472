// Routes of the backend stand-in for the BLE jobs (service/, ble/): the open key of a lock
// controller, which the backend keeps per project and MAC (seed: "ble_lock_keys" in data.json).
package standin;

import com.google.gson.JsonObject;

public final class BleRoutes {
    private BleRoutes() {
    }

    static void register(Backend b) {
        // ble/ScanLockControlActivity: {project_id, mac_addr} -> data.mackey (hex).
        b.route("/smartservice/mobile/housedevice/getblockkey", r -> {
            for (com.google.gson.JsonElement e : b.table("ble_lock_keys")) {
                JsonObject row = e.getAsJsonObject();
                if (row.get("project_id").getAsString().equals(r.str("project_id"))
                        && row.get("mac").getAsString().equalsIgnoreCase(r.str("mac_addr"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("mackey", row.get("mackey").getAsString());
                    return b.ok(data);
                }
            }
            return Backend.fail("3013", "未找到锁控秘钥");
        });
    }
}
