// Backend stand-in routes of the MIoT BLE bind (ble/MiotScanBleActivity, see Backend.java): the app
// asks for the cloud did of a BLE device by its MAC and model (project/bltapplydid, data = the did),
// then binds it with the token the SDK registered (project/bltbind). The bound device shows in the
// room's MiIoT lists under the room's gateway once a gateway of a room hears it (heardInRoom, called
// by the device stand-in). The dids ("miot_ble_dids") and binds ("miot_ble_binds") are kept.
package standin;

import com.google.gson.JsonObject;

public final class MiotRoutes {
    private static final String P = "/smartservice/mobile/project/";

    private MiotRoutes() {
    }

    static void register(Backend b) {
        b.route(P + "bltapplydid", r -> {
            String mac = r.str("mac").toUpperCase();
            if (mac.isEmpty()) return Backend.fail("7001", "MAC为空");
            if (b.find("house_type_devices", "model", r.str("model")) == null) return Backend.fail("7002", "不支持的型号");
            JsonObject row = b.find("miot_ble_dids", "mac", mac);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("mac", mac);
                row.addProperty("did", "blt.3." + Long.toHexString(0x1a2b000L + b.table("miot_ble_dids").size() + 1));
                b.table("miot_ble_dids").add(row);
            }
            row.addProperty("model", r.str("model"));
            row.addProperty("project_id", r.integer("project_id", 0));
            row.addProperty("uid", r.integer("uid", 0));
            return b.ok(row.get("did").getAsString());
        });
        b.route(P + "bltbind", r -> {
            JsonObject applied = b.find("miot_ble_dids", "mac", r.str("mac").toUpperCase());
            if (applied == null || !applied.get("did").getAsString().equals(r.str("did"))) return Backend.fail("7003", "设备DID不匹配");
            if (r.str("token").isEmpty()) return Backend.fail("7004", "token为空");
            JsonObject bind = b.find("miot_ble_binds", "did", r.str("did"));
            if (bind == null) {
                bind = new JsonObject();
                b.table("miot_ble_binds").add(bind);
            }
            bind.addProperty("did", r.str("did"));
            bind.addProperty("mac", applied.get("mac").getAsString());
            bind.addProperty("model", applied.get("model").getAsString());
            bind.addProperty("token", r.str("token"));
            bind.addProperty("name", r.str("name"));
            bind.addProperty("uid", r.integer("uid", 0));
            bind.add("props", r.body == null ? null : r.body.get("props"));
            JsonObject heard = b.find("miot_ble_heard", "mac", applied.get("mac").getAsString());
            if (heard != null) join(b, bind, heard.get("house_id").getAsInt());
            JsonObject data = new JsonObject();
            data.addProperty("result", (String) null);
            return b.ok(data);
        });
    }

    /** A room's gateway hears the BLE device: once bound, it shows in that room's MiIoT lists. */
    public static void heardInRoom(Backend b, String mac, int houseId) {
        synchronized (b) {
            JsonObject heard = new JsonObject();
            heard.addProperty("mac", mac.toUpperCase());
            heard.addProperty("house_id", houseId);
            b.table("miot_ble_heard").add(heard);
        }
    }

    private static void join(Backend b, JsonObject bind, int houseId) {
        if (b.find("miiot_devices", "real_did", bind.get("did").getAsString()) != null) return;
        String gateway = "";
        for (JsonObject d : RoomRoutes.houseDevices(b, String.valueOf(houseId))) {
            if (RoomRoutes.s(d, "model").contains("gateway") && gateway.isEmpty()) gateway = RoomRoutes.s(d, "real_id");
        }
        JsonObject o = AddRoutes.subDeviceJoins(b, houseId, gateway, bind.get("did").getAsString(),
                bind.get("model").getAsString(), bind.get("name").getAsString());
        o.addProperty("mac", bind.get("mac").getAsString());
        JsonObject type = b.find("house_type_devices", "model", bind.get("model").getAsString());
        if (type != null) o.addProperty("type", RoomRoutes.s(type, "type_def"));
    }
}
