// Backend stand-in routes for a room's devices and what is done from the room's device screen
// (see Backend.java): the room's device types and its set-up devices ("house_devices", shared with
// the set-up screens), the MiIoT cloud's device lists, RCU joins and saves; linkages, local linkages,
// local scenes, state maps and speaker skills with their pushes, clears and warnings; the linkage run
// log; the gateway patrol check and its one-key syncs; firmware upgrades of a room and of a project;
// the app's version list; privatisation of a store's gateways; Huazhu devices.
// What the app saves is kept in the store and read back by the later requests.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers request handlers on the given Backend that keep their state only in the Backend's
 * named JSON tables, finding rows there, changing them in place and answering with b.ok or
 * Backend.fail. Writes by one route are read by later ones: a device joined through startrcujoin
 * then shows in both MiIoT lists, and a linkage push sets status 1, or 2 when the linkage is
 * marked broken. Order matters, because running a scene or syncing a local linkage to its devices
 * fails unless it was pushed first, and the cloud diff sync resets only status-2 linkages to
 * unsent. The patrol result routes return an empty object until housecheck has created the room's
 * patrol record.
 */
public final class RoomRoutes {
    private static final String M = "/smartservice/mobile/";
    private static final String L = M + "houselinkage/";

    private RoomRoutes() {
    }

    static void register(Backend b) {
        registerDevices(b);
        registerLinkages(b);
        registerPatrol(b);
        registerUpgrades(b);
        registerOthers(b);
    }

    // ----- the room's devices -----

    private static void registerDevices(Backend b) {
        b.route(M + "house/listhousedevicetypes", r -> {
            JsonObject house = b.find("houses", "id", r.str("id"));
            if (house == null) return Backend.fail("2001", "房间不存在");
            JsonArray list = new JsonArray();
            for (JsonObject t : rows(b, "house_type_devices")) {
                if (s(t, "housetype_id").equals(s(house, "house_type_id"))) list.add(t);
            }
            JsonObject type = null;
            for (JsonObject t : rows(b, "house_types")) {
                if (s(t, "house_type_id").equals(s(house, "house_type_id"))) type = t;
            }
            JsonObject data = new JsonObject();
            data.addProperty("privated", "1".equals(s(house, "privated")));
            data.addProperty("control_unit", type == null ? 0 : type.get("house_type_id").getAsInt());
            data.addProperty("voice_control", type == null ? 0 : type.get("voice_control").getAsInt());
            data.add("house_device_type_list", list);
            return b.ok(data);
        });
        b.route(M + "housedevice/getmatchdevicelist", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : houseDevices(b, r.str("house_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("house_type_device_id", s(d, "house_type_device_id"));
                o.addProperty("did", s(d, "did"));
                o.addProperty("real_id", s(d, "real_id"));
                o.addProperty("housedevice_id", s(d, "house_device_id"));
                o.addProperty("status", s(d, "status"));
                o.addProperty("mac_addr", s(d, "mac"));
                o.addProperty("device_name", s(d, "device_name"));
                o.addProperty("type_def", s(d, "type_def"));
                o.addProperty("group_num_sync_status", i(d, "group_num_sync_status", 0));
                list.add(o);
            }
            return b.ok(list);
        });
        b.route(M + "housedevice/gethousemiiotdevices", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : miiot(b, r.str("house_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("did", s(d, "did"));
                o.addProperty("real_did", s(d, "real_did"));
                o.addProperty("name", s(d, "name"));
                o.addProperty("model", s(d, "model"));
                o.addProperty("type", s(d, "type"));
                o.addProperty("category", "");
                o.addProperty("online", online(d));
                list.add(o);
            }
            return b.ok(wrap("miiot_device_list", list));
        });
        b.route(M + "housedevice/gethousemiiotdevices/all", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : miiot(b, r.str("house_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("did", s(d, "real_did"));
                o.addProperty("parentId", s(d, "parentId"));
                o.addProperty("name", s(d, "name"));
                o.addProperty("model", s(d, "model"));
                o.addProperty("online", online(d) ? 1 : 0);
                list.add(o);
            }
            return b.ok(wrap("miiot_device_list", list));
        });
        // The gateway joins a wired RCU sub-device: it shows in the MiIoT lists under the gateway.
        b.route(M + "housedevice/startrcujoin", r -> {
            JsonObject type = b.find("house_type_devices", "housetypedevice_id", r.str("house_type_device_id"));
            if (type == null) return Backend.fail("8001", "户型设备不存在");
            JsonObject gateway = null;
            for (JsonObject d : miiot(b, r.str("house_id"))) {
                if (s(d, "real_did").equals(r.str("gateway_did")) && online(d)) gateway = d;
            }
            if (gateway == null) return Backend.fail("8003", "网关离线");
            // a BLE device joined by its MAC gets the cloud's "blt" did, which holds the MAC
            String did = r.str("mac_addr").isEmpty() ? String.valueOf(next(b, "miiot_devices", "real_did", 700000))
                    : "blt.4." + r.str("mac_addr").replace(":", "").toLowerCase();
            JsonObject o = new JsonObject();
            o.addProperty("house_id", r.integer("house_id", 0));
            o.addProperty("real_did", did);
            o.addProperty("did", did);
            o.addProperty("name", s(type, "device_name"));
            o.addProperty("model", s(type, "model"));
            o.addProperty("type", s(type, "type_def"));
            o.addProperty("parentId", r.str("gateway_did"));
            o.addProperty("online", true);
            o.addProperty("bar_code", r.str("bar_code"));
            b.table("miiot_devices").add(o);
            JsonObject data = new JsonObject();
            data.addProperty("did", did);
            JsonArray ids = new JsonArray();
            ids.add(did);
            data.add("device_list", ids);
            return b.ok(data);
        });
        // Saves (or replaces) the device set up for one device type of a room.
        b.route(M + "housedevice/save", r -> {
            JsonArray table = b.table("house_devices");
            JsonObject row = null;
            for (JsonObject d : houseDevices(b, r.str("house_id"))) {
                if (s(d, "house_type_device_id").equals(r.str("house_type_device_id"))) row = d;
            }
            if (row == null) {
                row = new JsonObject();
                row.addProperty("house_device_id", next(b, "house_devices", "house_device_id", 5000));
                table.add(row);
            }
            JsonObject type = b.find("house_type_devices", "housetypedevice_id", r.str("house_type_device_id"));
            row.addProperty("house_id", r.integer("house_id", 0));
            row.addProperty("project_id", r.integer("project_id", 0));
            row.addProperty("house_type_device_id", r.str("house_type_device_id"));
            row.addProperty("device_name", r.str("device_name"));
            row.addProperty("model", r.str("model"));
            row.addProperty("did", r.str("did"));
            row.addProperty("real_id", r.str("real_id"));
            row.addProperty("mac", r.str("mac_addr"));
            row.addProperty("type_def", r.str("type_def"));
            row.addProperty("networking_method", type == null ? "" : s(type, "networking_method"));
            if (!r.str("bar_code").isEmpty()) row.addProperty("first_read_num", r.str("first_read_num"));
            row.addProperty("status", "1");
            row.addProperty("online", true);
            return b.ok(null);
        });
        // The bind status of a TV box (networking method "7").
        b.route(M + "project/device/property", r -> {
            for (JsonObject d : houseDevices(b, r.str("house_id"))) {
                if (s(d, "house_device_id").equals(r.str("device_id"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("status", i(d, "bind_status", 0));
                    return b.ok(data);
                }
            }
            return Backend.fail("3001", "设备不存在");
        });
        b.route(M + "housedevice/gethzdevices", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : rows(b, "huazhu_devices")) {
                if (s(d, "house_id").equals(r.str("house_id"))) list.add(d);
            }
            return b.ok(wrap("miiot_device_list", list));
        });
    }

    /** The devices set up in a room. */
    static List<JsonObject> houseDevices(Backend b, String houseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : rows(b, "house_devices")) if (s(d, "house_id").equals(houseId)) out.add(d);
        return out;
    }

    /** The MiIoT cloud's view of a room: the set-up devices with a real id, and those joined since. */
    private static List<JsonObject> miiot(Backend b, String houseId) {
        List<JsonObject> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject d : rows(b, "miiot_devices")) {
            if (!s(d, "house_id").equals(houseId)) continue;
            out.add(d);
            seen.add(s(d, "real_did"));
        }
        for (JsonObject d : houseDevices(b, houseId)) {
            if (s(d, "real_id").isEmpty() || seen.contains(s(d, "real_id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("real_did", s(d, "real_id"));
            o.addProperty("did", s(d, "did").isEmpty() ? s(d, "real_id") : s(d, "did"));
            o.addProperty("name", s(d, "device_name"));
            o.addProperty("model", s(d, "model"));
            o.addProperty("type", s(d, "type_def"));
            o.addProperty("parentId", "");
            o.addProperty("online", online(d));
            out.add(o);
        }
        return out;
    }

    // ----- linkages, local linkages, local scenes, state maps, speaker skills -----

    /** The linkages of one kind ("scene", "local", "localscene", "statemap") of a room. */
    private static List<JsonObject> linkages(Backend b, String houseId, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : rows(b, "house_linkages")) {
            if (s(l, "house_id").equals(houseId) && s(l, "kind").equals(kind)) out.add(l);
        }
        return out;
    }

    private static JsonObject linkage(Backend b, String kind, String id) {
        for (JsonObject l : rows(b, "house_linkages")) {
            if (s(l, "kind").equals(kind) && s(l, "id").equals(id)) return l;
        }
        return null;
    }

    /**
     * A push reaches the gateway unless the linkage is broken; the gateway then holds it and
     * passes its part to each of its devices that is online.
     */
    private static boolean push(Backend b, JsonObject l) {
        boolean ok = !(l.has("broken") && l.get("broken").getAsBoolean());
        l.addProperty("status", ok ? 1 : 2);
        if (!ok) return false;
        l.addProperty("changed", false);
        boolean all = true;
        for (JsonElement e : l.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject device = null;
            for (JsonObject h : houseDevices(b, s(l, "house_id"))) {
                if (s(h, "house_device_id").equals(s(d, "housedevice_id"))) device = h;
            }
            if (device != null && online(device)) d.addProperty("status", 1);
            all &= i(d, "status", 0) == 1;
        }
        l.addProperty("sync_status", all ? 1 : 0);
        return true;
    }

    private static void clear(JsonObject l) {
        l.addProperty("status", 0);
        l.addProperty("sync_status", 0);
        for (JsonElement d : l.getAsJsonArray("devices")) d.getAsJsonObject().addProperty("status", 0);
    }

    /** Sends the linkage's part to each of its devices. */
    private static void syncDevices(JsonObject l) {
        for (JsonElement d : l.getAsJsonArray("devices")) d.getAsJsonObject().addProperty("status", 1);
        l.addProperty("sync_status", 1);
    }

    /** Pushes every linkage of the kind not yet on the gateway, and the listed changed ones. */
    private static JsonObject pushAll(Backend b, Backend.Request r, String kind, String listKey) {
        Set<String> listed = new HashSet<>();
        if (r.body.has(listKey)) for (JsonElement e : r.body.getAsJsonArray(listKey)) listed.add(e.getAsString());
        for (JsonObject l : linkages(b, r.str("house_id"), kind)) {
            if (i(l, "status", 0) != 1 || listed.contains(s(l, "id"))) push(b, l);
        }
        return b.ok(null);
    }

    private static JsonObject pushOne(Backend b, String kind, String id) {
        JsonObject l = linkage(b, kind, id);
        if (l == null) return Backend.fail("4001", "联动不存在");
        if (!push(b, l)) return Backend.fail("4002", "网关下发失败");
        JsonObject data = new JsonObject();
        data.addProperty("locallinkage_status", i(l, "status", 0));
        data.addProperty("locallinkage_sync_status", i(l, "sync_status", 0));
        data.addProperty("localscene_status", i(l, "status", 0));
        return b.ok(data);
    }

    private static JsonObject clearOne(Backend b, String kind, String id) {
        JsonObject l = linkage(b, kind, id);
        if (l == null) return Backend.fail("4001", "联动不存在");
        clear(l);
        return b.ok(null);
    }

    private static JsonObject clearAll(Backend b, Backend.Request r, String kind) {
        for (JsonObject l : linkages(b, r.str("house_id"), kind)) clear(l);
        return b.ok(null);
    }

    private static JsonObject details(Backend b, String kind, String id) {
        JsonObject l = linkage(b, kind, id);
        if (l == null) return Backend.fail("4001", "联动不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : l.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("device_name", s(d, "device_name"));
            o.addProperty("housedevice_id", i(d, "housedevice_id", 0));
            o.addProperty("real_id", s(d, "real_id"));
            o.addProperty("linakge_status", i(d, "status", 0));
            o.addProperty("scene_status", i(d, "status", 0));
            list.add(o);
        }
        return b.ok(wrap("device_list", list));
    }

    /** Running a scene is written to the room's linkage run log. */
    private static JsonObject run(Backend b, String kind, String id) {
        JsonObject l = linkage(b, kind, id);
        if (l == null) return Backend.fail("4001", "联动不存在");
        if (i(l, "status", 0) != 1) return Backend.fail("4003", "场景未下发到网关");
        JsonObject log = new JsonObject();
        log.addProperty("house_id", i(l, "house_id", 0));
        log.addProperty("scene_name", s(l, "name"));
        log.addProperty("miot_runtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        log.addProperty("miot_timestamp", String.valueOf(System.currentTimeMillis()));
        b.table("linkage_logs").add(log);
        return b.ok(null);
    }

    private static JsonObject list(Backend b, Backend.Request r, String kind, String listKey) {
        JsonArray list = new JsonArray();
        for (JsonObject l : linkages(b, r.str("house_id"), kind)) {
            JsonObject o = new JsonObject();
            boolean changed = l.get("changed").getAsBoolean();
            int status = i(l, "status", 0);
            switch (kind) {
                case "scene":
                    o.addProperty("houselinkage_id", s(l, "id"));
                    o.addProperty("linkage_name", s(l, "name"));
                    o.addProperty("linkage_status", String.valueOf(status));
                    o.addProperty("launch_src", s(l, "launch_src"));
                    o.addProperty("aiskill_linkage_num", s(l, "aiskill_linkage_num"));
                    o.addProperty("linkage_linkage_num", s(l, "linkage_linkage_num"));
                    o.addProperty("house_id", s(l, "house_id"));
                    break;
                case "local":
                    o.addProperty("houselinkage_id", i(l, "id", 0));
                    o.addProperty("locallinkage_name", s(l, "name"));
                    o.addProperty("locallinkage_status", status);
                    o.addProperty("locallinkage_sync_status", i(l, "sync_status", 0));
                    o.addProperty("scene_type", i(l, "scene_type", 1));
                    o.addProperty("house_id", i(l, "house_id", 0));
                    break;
                case "localscene":
                    o.addProperty("houselocalscene_id", i(l, "id", 0));
                    o.addProperty("localscene_name", s(l, "name"));
                    o.addProperty("localscene_status", status);
                    o.addProperty("linkage_sync_status", i(l, "sync_status", 0));
                    o.addProperty("scene_type", i(l, "scene_type", 1));
                    break;
                default:
                    o.addProperty("houselocalstatemap_id", i(l, "id", 0));
                    o.addProperty("map_name", s(l, "name"));
                    o.addProperty("map_id", s(l, "map_id"));
                    o.addProperty("map_status", status);
            }
            o.addProperty("changed", changed);
            o.addProperty("project_id", r.str("project_id"));
            list.add(o);
        }
        JsonObject data = wrap(listKey, list);
        data.addProperty("done", true);
        return b.ok(data);
    }

    private static void registerLinkages(Backend b) {
        String[][] kinds = {{"scene", ""}, {"local", "/local"}, {"localscene", "/localscene"}, {"statemap", "/statemap"}};
        String[] listKeys = {"house_linkage_list", "house_linkage_list", "house_local_scene_list", "house_state_map_list"};
        String[] idKeys = {"houselinkage_id", "houselocallinkage_id", "houselocalscene_id", "houselocalstatemap_id"};
        for (int k = 0; k < kinds.length; k++) {
            String kind = kinds[k][0], suffix = kinds[k][1], idKey = idKeys[k], listKey = listKeys[k];
            b.route(L + "gethouselinkages" + suffix, r -> list(b, r, kind, listKey));
            b.route(L + "push2miiotbyid" + suffix, r -> pushOne(b, kind, r.str(idKey)));
            b.route(L + "relaunch" + suffix, r -> pushOne(b, kind, r.str(idKey)));
        }
        b.route(L + "push2miiotbyidlist/v2", r -> pushAll(b, r, "scene", "houselinkage_id_list"));
        b.route(L + "push2miiotbyhouse/local/v2", r -> pushAll(b, r, "local", "updateable_houselinkage_id_list"));
        b.route(L + "push2miiotbyhouse/localscene", r -> pushAll(b, r, "localscene", "houselocalscene_id_list"));
        b.route(L + "push2miiotbyidlist/statemap/v2", r -> pushAll(b, r, "statemap", "houselocalstatemap_id_list"));
        b.route(M + "houselinkage/deletebyid", r -> clearOne(b, "scene", r.str("houselinkage_id")));
        b.route(L + "cleanbyid/locallinkage", r -> clearOne(b, "local", r.str("houselinkage_id")));
        b.route(L + "cleanbyid/localscene", r -> clearOne(b, "localscene", r.str("houselocalscene_id")));
        b.route(L + "cleanbyid/statemap", r -> clearOne(b, "statemap", r.str("houselocalstatemap_id")));
        b.route("/smartservice/houselinkage/deletebyhouse", r -> clearAll(b, r, "scene"));
        b.route("/smartservice/houselinkage/deletebyhouse/local", r -> clearAll(b, r, "local"));
        b.route(L + "deletebyhouse/localscene", r -> clearAll(b, r, "localscene"));
        b.route(L + "cleanbyhouse/statemap", r -> clearAll(b, r, "statemap"));
        b.route(L + "details/local", r -> details(b, "local", r.str("houselinkage_id")));
        b.route(L + "details/localscene", r -> details(b, "localscene", r.str("houselocalscene_id")));
        b.route(L + "execscene", r -> run(b, "scene", r.str("houselinkage_id")));
        b.route(L + "exec/localscene", r -> run(b, "localscene", r.str("houselocalscene_id")));
        b.route(L + "linkagesync2device/local", r -> syncOne(b, "local", r.str("houselocallinkage_id"), true));
        b.route(L + "syncstatusbyid/local", r -> syncOne(b, "local", r.str("houselocallinkage_id"), false));
        b.route("/smartservice/houselinkage/localscene/sync", r -> syncOne(b, "localscene", r.str("house_local_scene_id"), true));
        // Sync from the cloud: the gateway drops what differs from the cloud, so failed ones go back to unsent.
        b.route(L + "delete/difflinkage", r -> {
            String kind = r.str("diff_tag").equals("local_linkage") ? "local"
                    : r.str("diff_tag").equals("local_scene") ? "localscene" : "statemap";
            for (JsonObject l : linkages(b, r.str("house_id"), kind)) if (i(l, "status", 0) == 2) clear(l);
            return b.ok(null);
        });
        b.route(M + "house/linkagewarningtj", r -> {
            String house = r.str("house_id");
            JsonArray data = new JsonArray();
            String[][] names = {{"场景联动", "scene"}, {"训练计划", "skill"}, {"本地联动", "local"}, {"本地场景", "localscene"}, {"状态映射", "statemap"}};
            for (String[] n : names) {
                List<JsonObject> all = n[1].equals("skill") ? skills(b, house) : linkages(b, house, n[1]);
                int warnings = 0;
                for (JsonObject l : all) if (i(l, n[1].equals("skill") ? "train_status" : "status", 0) == 2) warnings++;
                JsonObject o = new JsonObject();
                o.addProperty("linkage_name", n[0]);
                o.addProperty("linkage_tag", n[1]);
                o.addProperty("linkage_warning_num", warnings);
                o.addProperty("linkage_all_num", all.size());
                data.add(o);
            }
            return b.ok(data);
        });
        // speaker skills (训练计划)
        String ai = M + "houseaiskill/";
        b.route(ai + "list", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject k : skills(b, r.str("house_id"))) list.add(k);
            return b.ok(wrap("house_aiskill_list", list));
        });
        b.route(ai + "startbyid", r -> train(b, r.str("houseaiskill_id"), "1"));
        b.route(ai + "relaunch", r -> train(b, r.str("houseaiskill_id"), "1"));
        b.route(ai + "deletebyid", r -> train(b, r.str("houseaiskill_id"), "0"));
        b.route(ai + "startbyidlist", r -> {
            for (JsonElement e : r.body.getAsJsonArray("houseaiskill_id_list")) train(b, e.getAsString(), "1");
            return b.ok(null);
        });
        b.route(ai + "startbyhouse", r -> {
            for (JsonObject k : skills(b, r.str("house_id"))) train(b, s(k, "houseaiskill_id"), "1");
            return b.ok(null);
        });
        b.route("/smartservice/houseaiskill/deletebyhouse", r -> {
            for (JsonObject k : skills(b, r.str("house_id"))) train(b, s(k, "houseaiskill_id"), "0");
            return b.ok(null);
        });
        b.route("/smartservice/miotlinkagerunlog/pagelist", r -> {
            JsonObject condition = r.body.getAsJsonObject("condition");
            JsonObject page = r.body.getAsJsonObject("page");
            JsonArray logs = new JsonArray();
            for (JsonObject l : rows(b, "linkage_logs")) {
                if (s(l, "house_id").equals(s(condition, "house_id"))
                        && Long.parseLong(s(l, "miot_timestamp")) <= condition.get("miot_timestamp").getAsLong()) {
                    logs.add(l);
                }
            }
            // newest run first, as a run log reads
            List<JsonElement> sorted = new ArrayList<>();
            logs.forEach(sorted::add);
            sorted.sort((p, q) -> Long.compare(Long.parseLong(s(q.getAsJsonObject(), "miot_timestamp")), Long.parseLong(s(p.getAsJsonObject(), "miot_timestamp"))));
            logs = new JsonArray();
            for (JsonElement e : sorted) logs.add(e);
            JsonObject paged = UserRoutes.page(logs, page.get("page_index").getAsInt(), page.get("page_size").getAsInt());
            JsonObject data = wrap("linkage_run_log_list", paged.get("data_list"));
            data.add("page", paged.get("page"));
            return b.ok(data);
        });
    }

    private static JsonObject syncOne(Backend b, String kind, String id, boolean send) {
        JsonObject l = linkage(b, kind, id);
        if (l == null) return Backend.fail("4001", "联动不存在");
        if (send) {
            if (i(l, "status", 0) != 1) return Backend.fail("4003", "联动未下发到网关");
            syncDevices(l);
        }
        JsonObject data = new JsonObject();
        data.addProperty("locallinkage_status", i(l, "status", 0));
        data.addProperty("locallinkage_sync_status", i(l, "sync_status", 0));
        return b.ok(data);
    }

    private static List<JsonObject> skills(Backend b, String houseId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : rows(b, "house_aiskills")) if (s(k, "house_id").equals(houseId)) out.add(k);
        return out;
    }

    private static JsonObject train(Backend b, String id, String status) {
        JsonObject k = b.find("house_aiskills", "houseaiskill_id", id);
        if (k == null) return Backend.fail("4001", "训练计划不存在");
        k.addProperty("train_status", status);
        if (status.equals("1")) k.addProperty("changed", false);
        return b.ok(null);
    }

    // ----- patrol check -----

    private static final String[][] PATROL = {{"device", "housedevicesync", "house_device_result"},
            {"locallinkage", "houselocallinkagesync", "house_locallinkage_result"},
            {"linkage", "houselinkagesync", "house_linkage_result"},
            {"statemap", "housestatemapsync", "house_statemap_result"}};

    private static List<JsonObject> findings(Backend b, String houseId, String kind) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : rows(b, "patrol_findings")) {
            if (s(f, "house_id").equals(houseId) && s(f, "kind").equals(kind)) out.add(f);
        }
        return out;
    }

    /** 1: the gateway agrees with the cloud, 2: something differs. */
    private static int patrolStatus(Backend b, String houseId, String kind) {
        for (JsonObject f : findings(b, houseId, kind)) if (i(f, "check_status", 1) != 1) return 2;
        return 1;
    }

    private static void registerPatrol(Backend b) {
        String x = M + "xunjian/";
        b.route(x + "housecheck", r -> {
            String house = r.str("house_id");
            JsonObject gateway = null;
            for (JsonObject d : houseDevices(b, house)) {
                if (s(d, "model").contains("bymiot.gateway") && online(d)) gateway = d;
            }
            JsonObject record = b.find("patrols", "house_id", house);
            if (record == null) {
                record = new JsonObject();
                record.addProperty("house_id", Integer.parseInt(house));
                b.table("patrols").add(record);
            }
            record.addProperty("xj_status", gateway == null ? 3 : 1);
            record.addProperty("house_xj_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            JsonObject data = record.deepCopy();
            data.addProperty("remark", "");
            data.addProperty("gateway_real_id", gateway == null ? "" : s(gateway, "real_id"));
            data.addProperty("gateway_model", gateway == null ? "" : s(gateway, "model"));
            data.addProperty("gateway_device_id", gateway == null ? 0 : i(gateway, "house_device_id", 0));
            data.addProperty("gateway_version", "");
            return b.ok(data);
        });
        b.route(x + "houseinfo", r -> {
            String house = r.str("house_id");
            JsonObject record = b.find("patrols", "house_id", house);
            JsonObject data = new JsonObject();
            data.addProperty("house_id", Integer.parseInt(house));
            data.addProperty("xj_status", record == null ? 0 : i(record, "xj_status", 0));
            data.addProperty("house_xj_time", record == null ? "" : s(record, "house_xj_time"));
            data.addProperty("device_xj_status", patrolStatus(b, house, "device"));
            data.addProperty("locallinkage_xj_status", patrolStatus(b, house, "locallinkage"));
            data.addProperty("linakge_xj_status", patrolStatus(b, house, "linkage"));
            data.addProperty("statemap_xj_status", patrolStatus(b, house, "statemap"));
            JsonArray gateways = new JsonArray();
            boolean screen = false;
            for (JsonObject g : rows(b, "patrol_gateways")) {
                if (!s(g, "house_id").equals(house)) continue;
                gateways.add(g);
                screen |= s(g, "gateway_model").contains("bymiot.gateway.mgv");
            }
            data.addProperty("have_zkpgw", screen);
            data.add("gw_xunjian_data", gateways);
            return b.ok(data);
        });
        for (String[] p : PATROL) {
            String kind = p[0];
            b.route(x + p[2], r -> {
                String house = r.str("house_id");
                if (b.find("patrols", "house_id", house) == null) return b.ok(new JsonObject());
                JsonArray list = new JsonArray();
                boolean speed = false;
                for (JsonObject f : findings(b, house, kind)) {
                    list.add(f);
                    speed |= i(f, "house_dd_control", 0) == 1;
                }
                JsonObject data = new JsonObject();
                if (kind.equals("device")) {
                    data.addProperty("xj_status", patrolStatus(b, house, kind));
                    data.add("device_xj_result", list);
                } else {
                    data.addProperty("linakge_xj_status", patrolStatus(b, house, kind));
                    data.addProperty("have_jisu", speed ? 1 : 0);
                    data.add("linkage_xj_result", list);
                }
                return b.ok(data);
            });
            // One-key sync: the gateway and the cloud agree afterwards.
            b.route(x + p[1], r -> {
                JsonObject relay = b.find("card_relays", "house_id", r.str("house_id"));
                if (!kind.equals("device") && relay != null && !relay.get("relay_on").getAsBoolean()) {
                    for (JsonObject f : findings(b, r.str("house_id"), kind)) {
                        if (i(f, "house_dd_control", 0) == 1) return Backend.fail("5001", "房间未通电，极速模式联动无法同步");
                    }
                }
                for (JsonObject f : findings(b, r.str("house_id"), kind)) f.addProperty("check_status", 1);
                return b.ok(null);
            });
        }
        b.route(x + "csincheck", r -> {
            JsonObject relay = b.find("card_relays", "house_id", r.str("house_id"));
            JsonObject house = b.find("houses", "id", r.str("house_id"));
            JsonObject data = new JsonObject();
            data.addProperty("relay_on", relay == null || relay.get("relay_on").getAsBoolean());
            if (relay != null) data.add("cs_device_info", relay.get("cs_device_info"));
            data.addProperty("door_name", house == null ? "" : s(house, "door_name"));
            data.addProperty("house_id", r.integer("house_id", 0));
            data.addProperty("project_id", house == null ? 0 : i(house, "project_id", 0));
            return b.ok(data);
        });
        // A property set on a device; the card switch's relay is the one the patrol reads back.
        b.route("/optservice/device/control/setprop", r -> {
            JsonObject relay = b.find("card_relays", "house_id", r.str("house_id"));
            if (relay != null) {
                JsonObject info = relay.getAsJsonObject("cs_device_info");
                if (s(info, "device_id").equals(r.str("device_id")) && s(info, "prop_id").equals(r.str("prop_id"))) {
                    relay.addProperty("relay_on", Boolean.parseBoolean(r.str("curr_value")));
                    info.addProperty("curr_value", Boolean.parseBoolean(r.str("curr_value")));
                }
            }
            JsonObject prop = new JsonObject();
            for (String key : new String[]{"house_id", "device_id", "prop_id", "curr_value"}) prop.addProperty(key, r.str(key));
            b.table("device_props").add(prop);
            return b.ok(null);
        });
    }

    // ----- upgrades and app versions -----

    private static JsonObject otaRow(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.addProperty("is_latest", s(d, "curr_version").equals(s(d, "latest_version")));
        return o;
    }

    /** Starts the upgrade of the listed devices: an online device takes it (state 1). */
    private static JsonObject otaStart(Backend b, Backend.Request r, String table) {
        for (JsonElement e : r.body.getAsJsonArray("device_list")) {
            JsonObject d = b.find(table, "device_id", e.getAsJsonObject().get("device_id").getAsString());
            if (d != null) d.addProperty("ota_state", online(d) ? 1 : 3);
        }
        return b.ok(null);
    }

    /** The listed devices' states: an upgrading device has finished (2) by the time it is asked. */
    private static JsonObject otaResult(Backend b, Backend.Request r, String table) {
        JsonArray list = new JsonArray();
        for (JsonElement e : r.body.getAsJsonArray("device_list")) {
            JsonObject d = b.find(table, "device_id", e.getAsJsonObject().get("device_id").getAsString());
            if (d == null) continue;
            if (i(d, "ota_state", 0) == 1) {
                d.addProperty("ota_state", 2);
                d.addProperty("curr_version", s(d, "latest_version"));
            }
            list.add(otaRow(d));
        }
        return b.ok(wrap("device_list", list));
    }

    private static void registerUpgrades(Backend b) {
        String ota = "/optservice/mobile/ota/";
        b.route(ota + "housedevice/list", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : rows(b, "ota_devices")) if (s(d, "house_id").equals(r.str("house_id"))) list.add(otaRow(d));
            return b.ok(wrap("device_list", list));
        });
        b.route(ota + "housedevice/start", r -> otaStart(b, r, "ota_devices"));
        b.route(ota + "housedevice/result", r -> otaResult(b, r, "ota_devices"));
        b.route(ota + "projectdevice/list", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : rows(b, "project_ota_devices")) {
                if (s(d, "project_id").equals(r.str("project_id")) && s(d, "model").equals(r.str("model"))) list.add(otaRow(d));
            }
            JsonObject paged = UserRoutes.page(list, r.integer("page_index", 1), r.integer("page_size", 20));
            JsonObject data = wrap("device_list", paged.get("data_list"));
            data.add("page", paged.get("page"));
            return b.ok(data);
        });
        b.route(ota + "projectdevice/start", r -> otaStart(b, r, "project_ota_devices"));
        b.route(ota + "projectdevice/result", r -> otaResult(b, r, "project_ota_devices"));
        b.route("/smartservice/housedevice/getwifidevicelist", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : rows(b, "project_wifi_models")) if (s(m, "project_id").equals(r.str("project_id"))) list.add(m);
            return b.ok(wrap("wifi_device_list", list));
        });
        b.route("/smartservice/ota/mobile/info", r -> {
            JsonArray files = new JsonArray();
            for (JsonObject f : rows(b, "ble_ota_files")) if (s(f, "model").equals(r.str("model"))) files.add(f);
            JsonObject data = wrap("file_list", files);
            data.addProperty("model", r.str("model"));
            data.addProperty("series", r.str("series"));
            data.addProperty("house_id", r.integer("house_id", 0));
            data.addProperty("project_id", r.integer("project_id", 0));
            return b.ok(data);
        });
        b.route(M + "appupgrade/versionlist", r -> {
            List<JsonObject> versions = rows(b, "app_versions");
            JsonObject data = new JsonObject();
            JsonArray history = new JsonArray();
            for (int k = 1; k < versions.size(); k++) history.add(versions.get(k));
            boolean newer = !versions.isEmpty() && ProjectRoutes.newer(s(versions.get(0), "version"), r.str("version"));
            data.addProperty("need_update", newer ? 1 : 0);
            data.addProperty("version", r.str("version"));
            if (!versions.isEmpty()) data.add("last_version_info", versions.get(0));
            data.add("history_version_info", history);
            return b.ok(data);
        });
    }

    // ----- privatisation -----

    private static void registerOthers(Backend b) {
        b.route(M + "private/ipconfig", r -> {
            JsonObject config = b.find("private_ipconfigs", "project_id", r.str("project_id"));
            JsonArray devices = new JsonArray();
            for (JsonObject g : rows(b, "private_gateways")) if (s(g, "house_id").equals(r.str("house_id"))) devices.add(g);
            JsonObject data = new JsonObject();
            data.addProperty("ip_range_enable", config != null && config.get("ip_range_enable").getAsBoolean());
            data.add("ip_range", config);
            data.add("device_list", devices);
            return b.ok(data);
        });
        b.route(M + "private/iprange/edit", r -> {
            JsonObject config = b.find("private_ipconfigs", "project_id", r.str("project_id"));
            if (config == null) {
                config = new JsonObject();
                config.addProperty("project_id", r.integer("project_id", 0));
                b.table("private_ipconfigs").add(config);
            }
            for (String key : new String[]{"broker_ip", "begin_ip", "end_ip", "netmask", "default_gw"}) config.addProperty(key, r.str(key));
            config.add("disable_ips", r.body.has("disable_ips") ? r.body.get("disable_ips") : new JsonArray());
            config.addProperty("ip_range_enable", true);
            return b.ok(null);
        });
        b.route(M + "private/devip/edit", r -> {
            JsonObject g = b.find("private_gateways", "real_id", r.str("real_id"));
            if (g == null) return Backend.fail("6001", "网关不存在");
            g.addProperty("ip", r.str("ip"));
            g.addProperty("netmask", r.str("netmask"));
            g.addProperty("gateway", r.str("default_gw"));
            return b.ok(null);
        });
        // The chosen online gateways change to the private channel (status 3).
        b.route(M + "private/devchannel/switch", r -> {
            JsonObject config = b.find("private_ipconfigs", "project_id", r.str("project_id"));
            if (config == null || !config.get("ip_range_enable").getAsBoolean()) return Backend.fail("6002", "门店未配置私有化网段");
            for (JsonElement e : r.body.getAsJsonArray("real_id_list")) {
                JsonObject g = b.find("private_gateways", "real_id", e.getAsString());
                if (g != null && i(g, "dev_status", 0) == 1) {
                    g.addProperty("dev_status", 3);
                    g.addProperty("broker_ip", s(config, "broker_ip"));
                }
            }
            return b.ok(null);
        });
    }

    // ----- helpers -----

    static List<JsonObject> rows(Backend b, String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.table(table)) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static String s(JsonObject o, String key) {
        return ProjectRoutes.s(o, key);
    }

    static int i(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(s(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The next free number of a numeric column (starting after the given one). */
    private static int next(Backend b, String table, String key, int after) {
        int max = after;
        for (JsonObject o : rows(b, table)) max = Math.max(max, i(o, key, 0));
        return max + 1;
    }

    private static boolean online(JsonObject d) {
        return !d.has("online") || d.get("online").getAsBoolean();
    }
}
