// Backend stand-in, the MiIoT cloud's side of the Wi-Fi and LAN set-up screens (add/NewWifiAdd,
// AddRcu, AddFourInchSpeaker, change/ChangeWifiGateway, ChangeFourInchSpeakerLan,
// settingsModule/SmartConnect). The paths these screens call are answered by the routes of
// RoomRoutes (gethousemiiotdevices, gethousemiiotdevices/all, housedevice/save), AddRoutes
// (getbindkey, did/zkp/assign, did/zkp/result, delete/miot, replace/save, subdevices,
// replace/startrcujoin) and InfoRoutes (getwifidevmac). What is here is the cloud's side of a Wi-Fi
// device coming online after miIO.config_router: a device given a bind key logs in with it
// (AddRoutes.deviceJoins); a device given none (the RCU and the 4-inch screen over the LAN get an
// empty "bindkey") binds to the owner's uid, which must be the control unit of the room it is in.
// Either way the cloud then knows its Wi-Fi MAC ("info_wifi_macs", read by getwifidevmac).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class WifiRoutes {
    private WifiRoutes() {
    }

    /**
     * A Wi-Fi device on the work network logs in to the cloud with what config_router gave it.
     * Returns false when the cloud refuses it (a key it never issued, a uid that is not the
     * room's control unit).
     */
    public static boolean deviceComesOnline(Backend b, String bindKey, int uid, int houseId, String did, String model, String mac) {
        synchronized (b) {
            boolean in;
            if (bindKey != null && !bindKey.isEmpty()) {
                in = AddRoutes.deviceJoins(b, bindKey, uid, houseId, did, model, mac);
            } else {
                JsonObject house = b.find("houses", "id", String.valueOf(houseId));
                in = house != null && uid != 0 && String.valueOf(uid).equals(house.get("house_type_id").getAsString());
                if (in) {
                    JsonObject row = null;
                    for (JsonElement e : b.table("miiot_devices")) {
                        JsonObject d = e.getAsJsonObject();
                        if (d.has("real_did") && d.get("real_did").getAsString().equals(did)) row = d;
                    }
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("real_did", did);
                        row.addProperty("did", did);
                        row.addProperty("parentId", "");
                        b.table("miiot_devices").add(row);
                    }
                    String type = "";
                    JsonObject t = b.find("house_type_devices", "model", model);
                    if (t != null) type = t.get("type_def").getAsString();
                    row.addProperty("house_id", houseId);
                    row.addProperty("name", model);
                    row.addProperty("model", model);
                    row.addProperty("type", type);
                    row.addProperty("mac", mac);
                    row.addProperty("online", true);
                }
            }
            if (in) {
                if (!b.store.has("info_wifi_macs")) b.store.add("info_wifi_macs", new JsonObject());
                b.store.getAsJsonObject("info_wifi_macs").addProperty(did, mac);
            }
            Backend.log("device " + model + " " + did + (in ? " came online" : " was refused by the cloud"));
            return in;
        }
    }
}
