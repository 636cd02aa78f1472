// Backend stand-in routes for a set-up device's own screens (see Backend.java): the property list of
// the device info screen (getprop/v3, with what RoomRoutes' setprop saved laid over it), switch
// properties, anti-reset, wireless-switch and power-off-memory switches, device / gateway / vendor
// gateway / sub-device version checks and upgrades, the speaker's chat history and TV binding, the
// 7-inch screen's config-file sync, a panel's address sync, the IR check, info and key list of a
// set-up IR device, the IR TV remote's actions, mesh / lock OTA look-ups (MAC, keys; the mesh signature is OtaRoutes') and
// the touch speaker's Wi-Fi MAC. The IR code libraries, key tests, RCU matching, bind keys, TV
// log-in codes and device deletes are AddRoutes' (shared data "add_*").
// Seed rows live under the top-level keys "info_*" of stubs/backend/data.json (the devices
// themselves in "house_devices", room 3106); what the app saves is kept there and read back.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public final class InfoRoutes {
    private static final String M = "/smartservice/mobile/";
    private static final String C = "/optservice/device/control/";
    private static final String R = "/optservice/mobile/device/rpc/";

    private InfoRoutes() {
    }

    static void register(Backend b) {
        registerProps(b);
        registerSwitches(b);
        registerVersions(b);
        registerSpeaker(b);
        registerInfrared(b);
        registerBle(b);
    }

    // ----- helpers -----

    private static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject obj(Backend b, String key) {
        if (!b.store.has(key)) b.store.add(key, new JsonObject());
        return b.store.getAsJsonObject(key);
    }

    /** The state object of one device (by house device id) under a top-level key, made when absent. */
    private static JsonObject state(Backend b, String key, String id) {
        JsonObject all = obj(b, key);
        if (!all.has(id)) all.add(id, new JsonObject());
        return all.getAsJsonObject(id);
    }

    private static JsonObject device(Backend b, String houseDeviceId) {
        return b.find("house_devices", "house_device_id", houseDeviceId);
    }

    private static JsonObject deviceByReal(Backend b, String realId) {
        return realId.isEmpty() ? null : b.find("house_devices", "real_id", realId);
    }

    private static JsonObject deviceByType(Backend b, String houseId, String typeId) {
        for (JsonElement e : b.table("house_devices")) {
            JsonObject d = e.getAsJsonObject();
            if (s(d, "house_id").equals(houseId) && s(d, "house_type_device_id").equals(typeId)) return d;
        }
        return null;
    }

    private static JsonArray props(Backend b, String deviceId) {
        JsonObject all = obj(b, "info_props");
        return all.has(deviceId) ? all.getAsJsonArray(deviceId) : new JsonArray();
    }

    private static JsonObject prop(Backend b, String deviceId, String propId) {
        for (JsonElement e : props(b, deviceId)) {
            if (s(e.getAsJsonObject(), "prop_id").equals(propId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The firmware prop of a device with this custom type (1 gateway, 3 device, 4 sub-device, 6 vendor). */
    private static JsonObject firmware(Backend b, String deviceId, int customType) {
        for (JsonElement e : props(b, deviceId)) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("custom_type") && p.get("custom_type").getAsInt() == customType && p.has("latest")) return p;
        }
        return null;
    }

    private static JsonObject versionAnswer(boolean latest, String version, String tips) {
        JsonObject o = new JsonObject();
        o.addProperty("is_latest", latest);
        o.addProperty("latest_version", version);
        o.addProperty("tips", tips);
        return o;
    }

    // ----- the property list -----

    private static void registerProps(Backend b) {
        // The rows of a device, with the latest value setprop saved for each ("device_props").
        b.route(C + "getprop/v3", r -> {
            String deviceId = r.str("device_id");
            if (device(b, deviceId) == null) return Backend.fail("3001", "设备不存在");
            JsonArray list = new JsonArray();
            for (JsonElement e : props(b, deviceId)) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.remove("latest");
                for (JsonElement saved : b.table("device_props")) {
                    JsonObject v = saved.getAsJsonObject();
                    if (s(v, "device_id").equals(deviceId) && s(v, "prop_id").equals(s(p, "prop_id"))) {
                        p.add("curr_value", parse(s(v, "curr_value")));
                    }
                }
                list.add(p);
            }
            JsonObject data = new JsonObject();
            data.add("prop_list", list);
            data.add("group_list", new JsonArray());
            return b.ok(data);
        });
        // A row's own service: only "identify" (the device flashes) is offered here.
        b.route(R + "identify", r -> {
            JsonObject d = device(b, r.str("device_id"));
            if (d == null) return Backend.fail("3001", "设备不存在");
            JsonObject st = state(b, "info_device_states", r.str("device_id"));
            st.addProperty("identified", st.has("identified") ? st.get("identified").getAsInt() + 1 : 1);
            JsonObject o = new JsonObject();
            o.addProperty("result_code", "0000");
            o.addProperty("result_message", s(d, "device_name") + "正在闪烁");
            return o;
        });
        // The 7-inch screen's config files: the backend's latest versions against those the device took.
        b.route(C + "setprop/zkp/conf/sync", r -> {
            JsonObject conf = state(b, "info_conf_files", r.str("device_id"));
            if (!conf.has("device_conf_info")) return Backend.fail("3002", "设备未配置配置文件");
            JsonObject data = new JsonObject();
            data.add("device_conf_info", conf.get("device_conf_info"));
            data.add("conf_info", conf.get("conf_info"));
            data.addProperty("is_latest_conf", taken(b, r.str("device_id"), conf.getAsJsonObject("conf_info")));
            return b.ok(data);
        });
        // The sync's five steps: once the config file was sent, each query finds two more steps done.
        b.route(C + "getprop/file_sync_status", r -> {
            JsonObject conf = state(b, "info_conf_files", r.str("device_id"));
            JsonArray result = new JsonArray();
            if (conf.has("conf_info") && taken(b, r.str("device_id"), conf.getAsJsonObject("conf_info"))) {
                int done = Math.min(5, (conf.has("steps_done") ? conf.get("steps_done").getAsInt() : 0) + 2);
                conf.addProperty("steps_done", done);
                JsonArray steps = conf.getAsJsonArray("steps");
                for (int k = 0; k < done; k++) {
                    JsonObject step = new JsonObject();
                    step.addProperty("code", 0);
                    step.addProperty("message", steps.get(k).getAsString());
                    result.add(step);
                }
            }
            JsonObject data = new JsonObject();
            data.add("sync_result", result);
            return b.ok(data);
        });
        // A panel's address: 0 until the flashing panel's key was pressed (a person's part:
        // pressPanelKey), then the address the panel holds now.
        b.route(M + "housedevice/panel/addr/ready", r -> {
            JsonObject p = panel(b, r);
            if (p == null) return Backend.fail("3003", "未找到面板");
            p.addProperty("flashing", true);
            p.addProperty("key_pressed", false);
            return b.ok(null);
        });
        b.route(M + "housedevice/panel/addr/get", r -> {
            JsonObject p = panel(b, r);
            if (p == null) return Backend.fail("3003", "未找到面板");
            JsonObject data = new JsonObject();
            boolean pressed = p.has("key_pressed") && p.get("key_pressed").getAsBoolean();
            data.addProperty("panel_addr", pressed ? p.get("panel_addr").getAsInt() : 0);
            data.addProperty("housetype_addr", p.get("housetype_addr").getAsInt());
            return b.ok(data);
        });
        b.route(M + "housedevice/panel/addr/set", r -> {
            JsonObject p = panel(b, r);
            if (p == null) return Backend.fail("3003", "未找到面板");
            p.addProperty("panel_addr", p.get("housetype_addr").getAsInt());
            p.addProperty("flashing", false);
            return b.ok(null);
        });
        b.route(M + "housedevice/panel/addr/restore", r -> {
            JsonObject p = panel(b, r);
            if (p == null) return Backend.fail("3003", "未找到面板");
            p.addProperty("flashing", false);
            return b.ok(null);
        });
    }

    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return new JsonPrimitive(text);
        }
    }

    /** Whether setprop sent this config file (its file id) to the device. */
    private static boolean taken(Backend b, String deviceId, JsonObject file) {
        if (file == null) return true;
        for (JsonElement saved : b.table("device_props")) {
            JsonObject v = saved.getAsJsonObject();
            if (s(v, "device_id").equals(deviceId) && s(v, "prop_id").equals(s(file, "prop_id"))
                    && s(v, "curr_value").contains("\"file_id\":" + s(file, "file_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The installer presses the key of the panel with this real did; false when there is no such panel. */
    public static boolean pressPanelKey(Backend b, String realDid) {
        JsonObject p = b.find("info_panels", "real_did", realDid);
        if (p == null) return false;
        p.addProperty("key_pressed", true);
        return true;
    }

    private static JsonObject panel(Backend b, Backend.Request r) {
        return b.find("info_panels", "real_did", r.str("real_did"));
    }

    // ----- switches kept by the backend -----

    private static void registerSwitches(Backend b) {
        b.route("/optservice/mobile/device/control/switch", r -> setSwitch(b, r));
        // Anti-reset: set 2 allows and 1 forbids; read back as 0 allowed, 1 forbidden.
        b.route(M + "housedevice/setresetstate", r -> {
            if (device(b, r.str("device_id")) == null) return Backend.fail("3001", "设备不存在");
            int v = r.integer("enable_or_forbid", -1);
            if (v != 1 && v != 2) return Backend.fail("1001", "参数错误");
            state(b, "info_device_states", r.str("device_id")).addProperty("reset_forbidden", v == 1);
            return b.ok(null);
        });
        b.route(M + "housedevice/resetstate", r -> {
            if (device(b, r.str("device_id")) == null) return Backend.fail("3001", "设备不存在");
            JsonObject st = state(b, "info_device_states", r.str("device_id"));
            JsonObject data = new JsonObject();
            data.addProperty("enable_or_forbid", st.has("reset_forbidden") && st.get("reset_forbidden").getAsBoolean() ? 1 : 0);
            return b.ok(data);
        });
        // Wireless switch: a key that no longer switches its light (disable_btn0 / disable_btn1).
        b.route(R + "setdisable", r -> {
            if (device(b, r.str("device_id")) == null) return Backend.fail("3001", "设备不存在");
            String name = r.str("disable_name");
            if (!name.matches("disable_btn[01]")) return Backend.fail("1001", "参数错误");
            state(b, "info_device_states", r.str("device_id")).addProperty(name, r.integer("disable_value", 0));
            return b.ok(null);
        });
        b.route(R + "getdisable", r -> {
            if (device(b, r.str("device_id")) == null) return Backend.fail("3001", "设备不存在");
            JsonObject st = state(b, "info_device_states", r.str("device_id"));
            JsonArray data = new JsonArray();
            data.add(st.has("disable_btn0") ? st.get("disable_btn0").getAsInt() : 0);
            data.add(st.has("disable_btn1") ? st.get("disable_btn1").getAsInt() : 0);
            return b.ok(data);
        });
        // A gateway's public reset: 0 allows, 1 forbids.
        b.route(R + "gateway/setpublic", r -> {
            if (device(b, r.str("device_id")) == null) return Backend.fail("3001", "设备不存在");
            state(b, "info_device_states", r.str("device_id")).addProperty("gateway_public", r.integer("value", 0));
            return b.ok(null);
        });
        b.route(R + "gateway/getpublic", r -> {
            if (device(b, r.str("device_id")) == null) return Backend.fail("3001", "设备不存在");
            JsonObject st = state(b, "info_device_states", r.str("device_id"));
            JsonArray data = new JsonArray();
            data.add(st.has("gateway_public") ? st.get("gateway_public").getAsInt() : 0);
            return b.ok(data);
        });
        // Power-off memory of a Zigbee switch, by its real id (sid).
        b.route(M + "housedevice/setpoweroffmemorystate", r -> {
            JsonObject param = parse(r.str("power_off_param")).getAsJsonObject();
            JsonObject d = deviceByReal(b, s(param, "sid"));
            if (d == null) return Backend.fail("3001", "设备不存在");
            state(b, "info_device_states", s(d, "house_device_id")).addProperty("poweroff_memory", param.get("poweroff_memory").getAsInt());
            return b.ok(null);
        });
        b.route(M + "housedevice/getpoweroffmemorystate", r -> {
            JsonObject d = deviceByReal(b, r.str("sid"));
            if (d == null) return Backend.fail("3001", "设备不存在");
            JsonObject st = state(b, "info_device_states", s(d, "house_device_id"));
            JsonObject data = new JsonObject();
            data.addProperty("poweroff_memory", st.has("poweroff_memory") ? st.get("poweroff_memory").getAsInt() : 0);
            return b.ok(data);
        });
    }

    private static JsonObject setSwitch(Backend b, Backend.Request r) {
        if (device(b, r.str("device_id")) == null) return Backend.fail("3001", "设备不存在");
        state(b, "info_device_states", r.str("device_id")).addProperty(r.str("service_name") + "/" + r.str("property_name"), r.integer("value", 0));
        return b.ok(null);
    }

    // ----- versions and upgrades -----

    private static void registerVersions(Backend b) {
        // A device's firmware (the prop of custom type 3) against the latest for it.
        b.route("/optservice/mobile/device/version/check", r -> {
            JsonObject fw = firmware(b, r.str("device_id"), 3);
            if (fw == null) return Backend.fail("3004", "设备不支持升级");
            JsonObject data = new JsonObject();
            boolean upgrade = !s(fw, "curr_value").equals(s(fw, "latest"));
            data.addProperty("is_upgrade", upgrade);
            data.addProperty("from_version", s(fw, "curr_value"));
            if (upgrade) data.addProperty("to_version", s(fw, "latest"));
            return b.ok(data);
        });
        b.route("/optservice/mobile/device/version/push", r -> {
            JsonObject fw = firmware(b, r.str("device_id"), 3);
            if (fw == null) return Backend.fail("3004", "设备不支持升级");
            JsonObject d = device(b, r.str("device_id"));
            if (d.has("online") && !d.get("online").getAsBoolean()) return Backend.fail("3005", "设备离线");
            fw.addProperty("curr_value", s(fw, "latest"));
            return b.ok(null);
        });
        // The app's gateway firmware (custom type 1): checks the version the app read, and with
        // send_ota pushes the latest.
        b.route("/optservice/mobile/gateway/upgrade", r -> {
            JsonObject fw = firmware(b, r.str("device_id"), 1);
            if (fw == null) return Backend.fail("3004", "网关不支持升级");
            boolean latest = r.str("current_version").equals(s(fw, "latest"));
            if (Boolean.parseBoolean(r.str("send_ota"))) {
                if (latest) return b.ok(versionAnswer(false, s(fw, "latest"), "已是最新版本，无需升级"));
                fw.addProperty("curr_value", s(fw, "latest"));
                return b.ok(versionAnswer(true, s(fw, "latest"), ""));
            }
            return b.ok(versionAnswer(latest, s(fw, "latest"), latest ? "已是最新版本V" : ""));
        });
        // A vendor gateway's firmware (custom type 6), by control unit and real id.
        b.route("/optservice/mobile/gateway/upgrade/vendor", r -> {
            JsonObject d = deviceByReal(b, r.str("real_id"));
            JsonObject fw = d == null ? null : firmware(b, s(d, "house_device_id"), 6);
            if (fw == null) return Backend.fail("3004", "网关不支持升级");
            if (Boolean.parseBoolean(r.str("send_ota"))) {
                fw.addProperty("curr_value", s(fw, "latest"));
                return b.ok(versionAnswer(true, s(fw, "latest"), ""));
            }
            boolean latest = s(fw, "curr_value").equals(s(fw, "latest"));
            return b.ok(versionAnswer(latest, s(fw, "latest"), latest ? "已是最新版本V" : ""));
        });
        // A sub-device's upgrade through its gateway: its version prop (custom type 4) becomes the
        // firmware file's, and the file is no longer offered as newer.
        b.route("/optservice/project/devicetype/deviceup", r -> {
            JsonObject d = deviceByReal(b, r.str("real_id"));
            if (d == null) return Backend.fail("3001", "设备不存在");
            for (JsonElement e : b.table("ble_ota_files")) {
                JsonObject f = e.getAsJsonObject();
                if (s(f, "model").equals(s(d, "model")) && s(f, "file_name").equals("app")) {
                    JsonObject fw = firmware(b, s(d, "house_device_id"), 4);
                    if (fw != null) fw.addProperty("curr_value", s(f, "version"));
                    f.addProperty("is_latest", true);
                }
            }
            return b.ok(null);
        });
    }

    // ----- speakers -----

    private static void registerSpeaker(Backend b) {
        b.route("/optservice/mobile/device/userdata/clear", r -> {
            if (device(b, r.str("device_id")) == null) return Backend.fail("3001", "设备不存在");
            JsonObject st = state(b, "info_device_states", r.str("device_id"));
            st.addProperty("chat_cleared", st.has("chat_cleared") ? st.get("chat_cleared").getAsInt() + 1 : 1);
            return b.ok(null);
        });
        // The TVs a speaker sees on its LAN; the one chosen is marked selected.
        b.route(M + "housedevice/xiaoaigettvlist", r -> {
            JsonObject tvs = obj(b, "info_speaker_tvs");
            if (!tvs.has(r.str("xiaoai_did"))) return b.ok(tvList(new JsonArray()));
            return b.ok(tvList(tvs.getAsJsonArray(r.str("xiaoai_did"))));
        });
        b.route(M + "housedevice/xiaoaiselecttv", r -> {
            JsonObject tvs = obj(b, "info_speaker_tvs");
            if (!tvs.has(r.str("xiaoai_did"))) return Backend.fail("3006", "音箱未发现电视");
            boolean found = false;
            for (JsonElement e : tvs.getAsJsonArray(r.str("xiaoai_did"))) {
                JsonObject tv = e.getAsJsonObject();
                boolean chosen = s(tv, "udn").equals(r.str("udn"));
                found |= chosen;
                tv.addProperty("selected", chosen ? 1 : 0);
            }
            return found ? b.ok(null) : Backend.fail("3007", "电视不存在");
        });
        // The touch speaker's Wi-Fi MAC, once it joined the room's Wi-Fi (its did in "info_wifi_macs").
        b.route(M + "housedevice/getwifidevmac", r -> {
            JsonObject st = obj(b, "info_wifi_macs");
            if (!st.has(r.str("real_did"))) return Backend.fail("3009", "设备未联网");
            JsonObject o = b.ok(null);
            o.addProperty("data", s(st, r.str("real_did")));
            return o;
        });
    }

    private static JsonObject tvList(JsonArray list) {
        JsonObject data = new JsonObject();
        data.addProperty("enable", list.size() > 0 ? 1 : 0);
        data.add("device_list", list);
        return data;
    }

    // ----- infrared (the code libraries of AddRoutes: "add_ir_*"; a device holds "ir_kfid") -----

    private static JsonObject irDevice(Backend b, Backend.Request r) {
        JsonObject d = deviceByType(b, r.str("house_id"), r.str("housetype_device_id"));
        return d != null && s(d, "real_id").equals(r.str("real_did")) ? d : null;
    }

    /** The model chosen for the house type's device, or "". */
    private static String chosen(Backend b, Backend.Request r) {
        return s(b.find("add_ir_choices", "housetype_device_id", r.str("housetype_device_id")), "kfid");
    }

    private static void registerInfrared(Backend b) {
        // 8103: no model is chosen for the house type's device; 8104: the device does not hold the
        // chosen model's codes (data.kfid is the one to send again).
        b.route(M + "irdevice/ircode/check", r -> {
            JsonObject d = irDevice(b, r);
            if (d == null) return Backend.fail("3001", "设备不存在");
            String kfid = chosen(b, r);
            if (kfid.isEmpty()) return Backend.fail("8103", "户型中未选择该红外设备的型号，请检查户型中型号参数");
            if (!s(d, "ir_kfid").equals(kfid)) {
                JsonObject o = Backend.fail("8104", "设备码库不完整，是否重新下发？");
                JsonObject data = new JsonObject();
                data.addProperty("kfid", kfid);
                o.add("data", data);
                return o;
            }
            return b.ok(null);
        });
        b.route(M + "irdevice/ircode/info", r -> {
            JsonObject kind = b.find("add_ir_types", "type_id", r.str("type_id"));
            JsonObject brand = b.find("add_ir_brands", "id", r.str("brand_id"));
            JsonObject model = b.find("add_ir_models", "kfid", chosen(b, r));
            if (kind == null || brand == null) return Backend.fail("8103", "未找到码库");
            JsonObject data = new JsonObject();
            data.addProperty("ir_type_name", s(kind, "type_name"));
            data.addProperty("ir_brand_name", s(brand, "brand"));
            data.addProperty("ir_model_name", model == null ? "" : s(model, "name"));
            return b.ok(data);
        });
        // The keys of the model the device holds.
        b.route(M + "irdevice/ircode/device/detail", r -> {
            JsonObject d = irDevice(b, r);
            if (d == null) return Backend.fail("3001", "设备不存在");
            JsonObject model = b.find("add_ir_models", "kfid", s(d, "ir_kfid"));
            if (model == null) return Backend.fail("8103", "设备未下发码库");
            JsonObject data = new JsonObject();
            data.addProperty("kfid", s(model, "kfid"));
            data.addProperty("key_list", s(model, "key_list"));
            return b.ok(data);
        });
        // The IR TV remote: the actions of its type, and each action sent.
        b.route("/optservice/api/v1/irdevice/tv/detail", r -> {
            JsonObject all = obj(b, "info_tv_actions");
            if (!all.has(r.str("device_type"))) return b.ok(new JsonArray());
            return b.ok(all.get(r.str("device_type")));
        });
        b.route("/optservice/api/v1/irdevice/tv/action", r -> {
            if (device(b, r.str("device_id")) == null) return Backend.fail("3001", "设备不存在");
            JsonObject st = state(b, "info_device_states", r.str("device_id"));
            JsonArray sent = st.has("tv_actions") ? st.getAsJsonArray("tv_actions") : new JsonArray();
            JsonObject a = new JsonObject();
            a.addProperty("aiid", r.integer("aiid", 0));
            a.addProperty("channel_number", r.str("channel_number"));
            sent.add(a);
            st.add("tv_actions", sent);
            return b.ok(null);
        });
    }

    // ----- BLE devices' backend side -----

    private static void registerBle(Backend b) {
        b.route(M + "mesh/mac", r -> {
            JsonObject d = device(b, r.str("device_id"));
            if (d == null || s(d, "mac").isEmpty()) return Backend.fail("3011", "未查询到设备MAC");
            JsonObject data = new JsonObject();
            data.addProperty("mac_addr", s(d, "mac"));
            return b.ok(data);
        });
        // The controller id of an RCU IR remote, or a lock's MAC, by device id.
        b.route("/smartservice/ota/getmac", r -> {
            JsonObject d = device(b, r.str("device_id"));
            if (d == null || s(d, "mac").isEmpty()) return Backend.fail("3011", "未查询到设备MAC");
            JsonObject data = new JsonObject();
            data.addProperty("mac", s(d, "mac"));
            return b.ok(data);
        });
        b.route("/smartservice/ota/getkey", r -> {
            JsonObject key = b.find("info_lock_keys", "mac", r.str("mac"));
            if (key == null) return Backend.fail("3012", "未找到设备密钥");
            JsonObject data = new JsonObject();
            data.addProperty("key", s(key, "key"));
            return b.ok(data);
        });
        // The mesh OTA's signature (mesh/ota) is OtaRoutes'.
    }
}
