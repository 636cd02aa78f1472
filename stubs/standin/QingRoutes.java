// Backend stand-in routes for the Qinglian houses (rc_type 2, see Backend.java): a house type's rooms
// and devices, the devices paired in a house, the house type's scenes (trigger conditions and
// actions), what each paired device has been sent of them, device properties and firmware.
// Seed rows live in stubs/backend/data.json under the keys ql_*; what the app saves is kept there.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class QingRoutes {
    private static final String M = "/smartservice/mobile/";
    private static final String HD = M + "housedevice/ql/";
    private static final String HS = M + "qlhousetypescene/";
    private static final String PROP = "/optservice/qldevice/control/";

    private QingRoutes() {
    }

    static void register(Backend b) {
        registerRooms(b);
        registerDeviceScenes(b);
        registerHouseTypeScenes(b);
        registerProps(b);
    }

    // ----- rooms, devices, pairing -----

    private static void registerRooms(Backend b) {
        b.route(M + "house/listroom", r -> {
            JsonArray rooms = new JsonArray();
            for (JsonObject room : rows(b, "ql_rooms")) {
                if (s(room, "house_type_id").equals(r.str("house_type_id"))) rooms.add(obj("room_name", s(room, "room_name")));
            }
            return b.ok(obj("room_list", rooms));
        });
        b.route(HD + "room_device/list", r -> {
            int houseId = r.integer("house_id", 0);
            List<String> classes = new ArrayList<>();
            JsonArray groups = new JsonArray();
            for (JsonObject t : rows(b, "ql_housetype_devices")) {
                if (!s(t, "housetype_id").equals(r.str("house_type_id")) || !s(t, "room_name").equals(r.str("room_name"))) continue;
                String cls = s(t, "class_name");
                if (!classes.contains(cls)) {
                    classes.add(cls);
                    JsonObject g = obj("class_name", cls);
                    g.add("device_list", new JsonArray());
                    groups.add(g);
                }
                groups.get(classes.indexOf(cls)).getAsJsonObject().getAsJsonArray("device_list").add(roomDevice(b, t, houseId));
            }
            return b.ok(obj("house_room_device_list", groups));
        });
        b.route(HD + "delete", r -> {
            JsonObject d = paired(b, r.integer("house_device_id", 0));
            if (d == null || d.get("house_id").getAsInt() != r.integer("house_id", 0)) return Backend.fail("7002", "设备不存在");
            removeDevice(b, d);
            return b.ok(null);
        });
        b.route(HD + "mac_exist/check", r -> {
            String mac = r.str("mac_addr");
            for (JsonObject d : rows(b, "ql_house_devices")) {
                if (!s(d, "mac_addr").equalsIgnoreCase(mac)) continue;
                JsonObject house = b.find("houses", "id", s(d, "house_id"));
                JsonObject project = house == null ? null : b.find("projects", "id", s(house, "project_id"));
                JsonObject t = housetypeDevice(b, d.get("housetype_device_id").getAsInt());
                JsonObject data = new JsonObject();
                data.addProperty("house_device_id", d.get("house_device_id").getAsInt());
                data.addProperty("mac_addr", s(d, "mac_addr"));
                data.addProperty("house_id", d.get("house_id").getAsInt());
                data.addProperty("door_name", house == null ? "" : s(house, "door_name"));
                data.addProperty("project_id", house == null ? 0 : house.get("project_id").getAsInt());
                data.addProperty("project_name", project == null ? "" : s(project, "project_name"));
                JsonObject answer = Backend.fail("7001", "该MAC已被" + data.get("project_name").getAsString() + "房间"
                        + data.get("door_name").getAsString() + "的" + (t == null ? "设备" : s(t, "device_name")) + "使用，是否删除原设备？");
                answer.add("data", data);
                return answer;
            }
            return b.ok(null);
        });
        b.route(HD + "mac_repeat/del", r -> {
            JsonObject d = paired(b, r.integer("house_device_id", 0));
            if (d == null || !s(d, "mac_addr").equalsIgnoreCase(r.str("mac_addr"))) return Backend.fail("7002", "设备不存在");
            removeDevice(b, d);
            return b.ok(null);
        });
        b.route(HD + "save", r -> {
            int houseId = r.integer("house_id", 0);
            int typeDeviceId = r.integer("housetype_device_id", 0);
            JsonObject t = housetypeDevice(b, typeDeviceId);
            if (t == null || !s(t, "model").equals(r.str("model"))) return Backend.fail("7003", "户型设备不存在");
            if (r.str("mac_addr").isEmpty()) return Backend.fail("7004", "MAC地址为空");
            for (JsonObject d : rows(b, "ql_house_devices")) {
                if (s(d, "mac_addr").equalsIgnoreCase(r.str("mac_addr"))) return Backend.fail("7001", "MAC地址已存在");
            }
            JsonObject d = null;
            for (JsonObject x : rows(b, "ql_house_devices")) {
                if (x.get("house_id").getAsInt() == houseId && x.get("housetype_device_id").getAsInt() == typeDeviceId) d = x;
            }
            if (d == null) {
                d = new JsonObject();
                d.addProperty("house_device_id", nextId(b, "ql_house_devices", "house_device_id", 9001));
                d.addProperty("house_id", houseId);
                d.addProperty("housetype_device_id", typeDeviceId);
                b.table("ql_house_devices").add(d);
            }
            d.addProperty("room_name", r.str("room_name"));
            d.addProperty("mac_addr", r.str("mac_addr"));
            d.addProperty("model", r.str("model"));
            d.addProperty("version", r.str("version"));
            return b.ok(obj("house_device_id", d.get("house_device_id").getAsInt()));
        });
        b.route(HD + "device/info", r -> {
            JsonObject d = paired(b, r.integer("house_device_id", 0));
            if (d == null) return Backend.fail("7002", "设备不存在");
            JsonObject data = new JsonObject();
            data.addProperty("house_device_id", d.get("house_device_id").getAsInt());
            data.addProperty("mac_addr", s(d, "mac_addr"));
            data.addProperty("version", s(d, "version"));
            return b.ok(data);
        });
        b.route(HD + "version/update", r -> {
            JsonObject d = paired(b, r.integer("house_device_id", 0));
            if (d == null) return Backend.fail("7002", "设备不存在");
            d.addProperty("version", r.str("version"));
            return b.ok(null);
        });
    }

    /** One device of a room's grid: the house type's device, and what is paired in this house. */
    private static JsonObject roomDevice(Backend b, JsonObject t, int houseId) {
        JsonObject d = pairedIn(b, houseId, t.get("housetype_device_id").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("class_name", s(t, "class_name"));
        o.addProperty("device_name", s(t, "device_name"));
        o.addProperty("full_name", s(t, "full_name"));
        o.addProperty("model", s(t, "model"));
        o.addProperty("icon_path", s(t, "icon_path"));
        o.addProperty("housetype_device_id", t.get("housetype_device_id").getAsInt());
        o.addProperty("parent_id", t.has("parent_id") ? t.get("parent_id").getAsInt() : 0);
        o.addProperty("parent_name", s(t, "parent_name"));
        o.addProperty("device_status", d == null ? 0 : 1);
        o.addProperty("house_device_id", d == null ? 0 : d.get("house_device_id").getAsInt());
        o.addProperty("mac_addr", d == null ? "" : s(d, "mac_addr"));
        o.addProperty("version", d == null ? "" : s(d, "version"));
        o.addProperty("device_scene_status", d == null ? 0 : sceneStatus(b, d));
        return o;
    }

    private static void removeDevice(Backend b, JsonObject d) {
        remove(b.table("ql_house_devices"), d);
        JsonArray sync = b.table("ql_scene_sync");
        for (JsonObject row : rows(b, "ql_scene_sync")) {
            if (row.get("house_device_id").getAsInt() == d.get("house_device_id").getAsInt()) remove(sync, row);
        }
    }

    // ----- what each paired device holds of the house type's scenes -----

    private static void registerDeviceScenes(Backend b) {
        b.route(HD + "scene/launch", r -> {
            JsonObject d = paired(b, r.integer("house_device_id", 0));
            if (d == null) return Backend.fail("7002", "设备不存在");
            return b.ok(obj("device_launch_list", launchList(b, d)));
        });
        b.route(HD + "scene/action", r -> {
            JsonObject d = paired(b, r.integer("house_device_id", 0));
            if (d == null) return Backend.fail("7002", "设备不存在");
            return b.ok(obj("device_action_list", actionList(b, d)));
        });
        b.route(HD + "scene_launchaction", r -> {
            JsonObject d = paired(b, r.integer("house_device_id", 0));
            if (d == null) return Backend.fail("7002", "设备不存在");
            JsonObject data = obj("device_launch_list", launchList(b, d));
            data.add("device_action_list", actionList(b, d));
            return b.ok(data);
        });
        b.route(HD + "scene/clear/all", r -> {
            JsonObject d = paired(b, r.integer("house_device_id", 0));
            if (d == null) return Backend.fail("7002", "设备不存在");
            String type = r.str("opt_type");
            Set<Integer> ids = ids(r.body.get("ids"));
            if (!type.equals("all") && !type.equals("launch") && !type.equals("action")) return Backend.fail("7005", "opt_type错误");
            JsonArray sync = b.table("ql_scene_sync");
            for (JsonObject row : rows(b, "ql_scene_sync")) {
                if (row.get("house_device_id").getAsInt() != d.get("house_device_id").getAsInt()) continue;
                if (!type.equals("all") && !ids.contains(row.get("id").getAsInt())) continue;
                if (row.get("delete_flag").getAsInt() == 1) remove(sync, row);
                else row.addProperty("scene_sync_status", 0);
            }
            return b.ok(null);
        });
        b.route(HD + "scene_status_sync", r -> {
            JsonObject d = paired(b, r.integer("house_device_id", 0));
            if (d == null) return Backend.fail("7002", "设备不存在");
            Set<Integer> ids = ids(r.body.get("ids"));
            for (JsonObject row : rows(b, "ql_scene_sync")) {
                if (row.get("house_device_id").getAsInt() == d.get("house_device_id").getAsInt() && ids.contains(row.get("id").getAsInt())) {
                    row.addProperty("scene_sync_status", r.integer("scene_sync_status", 0));
                }
            }
            return b.ok(null);
        });
        b.route(HD + "scene_status_all", r -> {
            int houseId = r.integer("house_id", 0);
            JsonArray undone = new JsonArray();
            JsonArray other = new JsonArray();
            for (JsonObject t : rows(b, "ql_housetype_devices")) {
                if (!s(t, "housetype_id").equals(r.str("house_type_id"))) continue;
                JsonObject d = pairedIn(b, houseId, t.get("housetype_device_id").getAsInt());
                JsonObject o = new JsonObject();
                o.addProperty("device_name", s(t, "full_name"));
                o.addProperty("model", s(t, "model"));
                o.addProperty("parent_id", t.has("parent_id") ? t.get("parent_id").getAsInt() : 0);
                o.addProperty("tob_house_device_id", t.get("housetype_device_id").getAsInt());
                o.addProperty("house_device_id", d == null ? 0 : d.get("house_device_id").getAsInt());
                o.addProperty("mac_addr", d == null ? "" : s(d, "mac_addr"));
                o.addProperty("device_status", d == null ? 0 : 1);
                int status = d == null ? 0 : sceneStatus(b, d);
                o.addProperty("device_scene_status", status);
                boolean hasScenes = d != null && !(launchList(b, d).isEmpty() && actionList(b, d).isEmpty());
                (d != null && hasScenes && status == 0 ? undone : other).add(o);
            }
            JsonObject data = obj("undone_device", undone);
            data.add("other_device", other);
            return b.ok(data);
        });
    }

    /** 1 when every scene item meant for the device has been sent to it, else 0. */
    private static int sceneStatus(Backend b, JsonObject d) {
        syncRows(b, d);
        for (JsonObject row : rows(b, "ql_scene_sync")) {
            if (row.get("house_device_id").getAsInt() != d.get("house_device_id").getAsInt()) continue;
            if (row.get("scene_sync_status").getAsInt() != 1 || row.get("delete_flag").getAsInt() == 1) return 0;
        }
        return 1;
    }

    /**
     * Makes one sync row per scene item the device takes part in (as trigger: "launch", as actor:
     * "action"), and flags the rows of items no longer in any scene for deletion from the device.
     */
    private static void syncRows(Backend b, JsonObject d) {
        int hd = d.get("house_device_id").getAsInt();
        int td = d.get("housetype_device_id").getAsInt();
        List<String> wanted = new ArrayList<>();
        for (JsonObject scene : rows(b, "ql_scenes")) {
            int sceneId = scene.get("ql_scene_id").getAsInt();
            for (String kind : new String[]{"launch", "action_list"}) {
                JsonArray items = scene.getAsJsonArray(kind);
                for (int i = 0; items != null && i < items.size(); i++) {
                    JsonObject item = items.get(i).getAsJsonObject();
                    if (item.get("housetype_device_id").getAsInt() != td) continue;
                    String key = sceneId + "|" + kind + "|" + itemId(item);
                    wanted.add(key);
                    if (findSync(b, hd, key) == null) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", nextId(b, "ql_scene_sync", "id", 1));
                        row.addProperty("house_device_id", hd);
                        row.addProperty("key", key);
                        row.addProperty("ql_scene_id", sceneId);
                        row.addProperty("kind", kind);
                        row.add("item", item.deepCopy());
                        row.addProperty("scene_sync_status", 0);
                        row.addProperty("delete_flag", 0);
                        b.table("ql_scene_sync").add(row);
                    }
                }
            }
        }
        for (JsonObject row : rows(b, "ql_scene_sync")) {
            if (row.get("house_device_id").getAsInt() != hd) continue;
            if (!wanted.contains(s(row, "key"))) {
                if (row.get("scene_sync_status").getAsInt() == 1) row.addProperty("delete_flag", 1);
                else remove(b.table("ql_scene_sync"), row);
            } else {
                row.addProperty("delete_flag", 0);
            }
        }
    }

    private static String itemId(JsonObject item) {
        return item.has("by_sc_id") ? "c" + s(item, "by_sc_id") : "a" + s(item, "by_sa_id");
    }

    private static JsonObject findSync(Backend b, int hd, String key) {
        for (JsonObject row : rows(b, "ql_scene_sync")) {
            if (row.get("house_device_id").getAsInt() == hd && s(row, "key").equals(key)) return row;
        }
        return null;
    }

    private static List<JsonObject> syncOf(Backend b, JsonObject d, String kind) {
        syncRows(b, d);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(b, "ql_scene_sync")) {
            if (row.get("house_device_id").getAsInt() == d.get("house_device_id").getAsInt() && s(row, "kind").equals(kind)) out.add(row);
        }
        return out;
    }

    private static JsonObject sceneData(JsonObject row) {
        JsonObject item = row.getAsJsonObject("item");
        JsonObject o = new JsonObject();
        o.addProperty("id", row.get("id").getAsInt());
        o.addProperty("house_device_id", row.get("house_device_id").getAsInt());
        o.addProperty("ql_scene_id", row.get("ql_scene_id").getAsInt());
        o.addProperty("ql_housetype_scene_id", row.get("ql_scene_id").getAsInt());
        o.addProperty("name", s(item, "name"));
        o.addProperty("by_value_name", s(item, "by_value_name"));
        o.addProperty("by_control", s(item, "by_control"));
        o.add("value", item.has("value") ? item.get("value") : JsonNull.INSTANCE);
        o.addProperty("scene_sync_status", row.get("scene_sync_status").getAsInt());
        o.addProperty("delete_flag", row.get("delete_flag").getAsInt());
        return o;
    }

    /** The device's trigger conditions as one command: 04, then per item scene id (2), key, value. */
    private static JsonArray launchList(Backend b, JsonObject d) {
        List<JsonObject> rows = syncOf(b, d, "launch");
        JsonArray list = new JsonArray();
        if (rows.isEmpty()) return list;
        StringBuilder cmd = new StringBuilder("04");
        JsonArray ids = new JsonArray();
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            ids.add(row.get("id").getAsInt());
            data.add(sceneData(row));
            if (row.get("delete_flag").getAsInt() == 1) continue;
            JsonObject item = row.getAsJsonObject("item");
            cmd.append(String.format("%04x%02x%02x", row.get("ql_scene_id").getAsInt() & 0xFFFF,
                    item.get("switch_num").getAsInt() & 0xFF, intValue(item) & 0xFF));
        }
        JsonObject o = new JsonObject();
        o.addProperty("device_command", cmd.toString());
        o.add("ids", ids);
        o.add("scene_data", data);
        list.add(o);
        return list;
    }

    /** One command per scene the device acts in: 06, scene id (4, little-endian as the app writes it), then per item key and value. */
    private static JsonArray actionList(Backend b, JsonObject d) {
        List<Integer> scenes = new ArrayList<>();
        List<JsonObject> rows = syncOf(b, d, "action_list");
        for (JsonObject row : rows) {
            if (!scenes.contains(row.get("ql_scene_id").getAsInt())) scenes.add(row.get("ql_scene_id").getAsInt());
        }
        JsonArray list = new JsonArray();
        for (int sceneId : scenes) {
            StringBuilder cmd = new StringBuilder("06");
            for (int i = 0; i < 4; i++) cmd.append(String.format("%02x", (sceneId >> (8 * i)) & 0xFF));
            JsonArray ids = new JsonArray();
            JsonArray data = new JsonArray();
            for (JsonObject row : rows) {
                if (row.get("ql_scene_id").getAsInt() != sceneId) continue;
                ids.add(row.get("id").getAsInt());
                data.add(sceneData(row));
                JsonObject item = row.getAsJsonObject("item");
                cmd.append(String.format("%02x%02x", item.get("switch_num").getAsInt() & 0xFF, intValue(item) & 0xFF));
            }
            JsonObject o = new JsonObject();
            o.addProperty("ql_scene_id", sceneId);
            o.addProperty("device_command", cmd.toString());
            o.add("ids", ids);
            o.add("scene_data", data);
            list.add(o);
        }
        return list;
    }

    private static int intValue(JsonObject item) {
        JsonElement v = item.get("value");
        try {
            return v == null || v.isJsonNull() ? 0 : (int) v.getAsDouble();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ----- a house type's devices and scenes -----

    private static void registerHouseTypeScenes(Backend b) {
        b.route(HS + "devicescenelist", r -> {
            int typeId = r.integer("house_type_id", 0);
            List<String> rooms = new ArrayList<>();
            JsonArray data = new JsonArray();
            for (JsonObject t : rows(b, "ql_housetype_devices")) {
                if (t.get("housetype_id").getAsInt() != typeId) continue;
                String room = s(t, "room_name");
                if (!rooms.contains(room)) {
                    rooms.add(room);
                    JsonObject g = obj("room_name", room);
                    g.add("device_scene_list", new JsonArray());
                    data.add(g);
                }
                JsonObject o = deviceHead(t);
                o.add("device_alias_arr", t.has("device_alias_arr") ? t.get("device_alias_arr") : new JsonArray());
                JsonArray keys = new JsonArray();
                for (int k = 0; k <= t.get("key_total_num").getAsInt(); k++) {
                    JsonArray scenes = new JsonArray();
                    for (JsonObject scene : rows(b, "ql_scenes")) {
                        if (scene.get("housetype_id").getAsInt() != typeId) continue;
                        for (JsonElement e : scene.getAsJsonArray("launch")) {
                            JsonObject l = e.getAsJsonObject();
                            if (l.get("housetype_device_id").getAsInt() != t.get("housetype_device_id").getAsInt()
                                    || l.get("switch_num").getAsInt() != k) continue;
                            JsonObject sl = new JsonObject();
                            sl.addProperty("id", scene.get("ql_scene_id").getAsInt());
                            sl.addProperty("ql_scene_id", scene.get("ql_scene_id").getAsInt());
                            sl.addProperty("housetype_id", typeId);
                            sl.addProperty("housetype_device_id", t.get("housetype_device_id").getAsInt());
                            sl.addProperty("switch_num", k);
                            sl.addProperty("by_opt_id", l.get("by_sc_id").getAsInt());
                            sl.add("by_value", l.get("value"));
                            sl.addProperty("by_value_name", s(l, "by_value_name"));
                            sl.addProperty("opt_type", "launch");
                            sl.addProperty("opt_value", s(l, "by_value_name"));
                            sl.addProperty("by_control", s(l, "key"));
                            scenes.add(sl);
                        }
                    }
                    if (k == 0 && scenes.isEmpty()) continue;
                    JsonObject key = new JsonObject();
                    key.addProperty("switch_num", k);
                    key.addProperty("switch_name", k == 0 ? s(t, "device_name") : keyName(t, k));
                    key.add("scene_list", scenes);
                    keys.add(key);
                }
                o.add("key_scene", keys);
                data.get(rooms.indexOf(room)).getAsJsonObject().getAsJsonArray("device_scene_list").add(o);
            }
            return b.ok(data);
        });
        b.route(HS + "devicerename", r -> {
            JsonObject t = housetypeDevice(b, r.integer("housetype_device_id", 0));
            if (t == null) return Backend.fail("7003", "户型设备不存在");
            JsonArray aliases = r.body.has("device_alias_arr") ? r.body.getAsJsonArray("device_alias_arr") : new JsonArray();
            for (JsonElement e : aliases) {
                if (s(e.getAsJsonObject(), "key_name").trim().isEmpty()) return Backend.fail("7006", "按键名称不能为空");
            }
            t.add("device_alias_arr", aliases);
            return b.ok(null);
        });
        b.route(HS + "devicelaunch", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : rows(b, "ql_housetype_devices")) {
                if (t.get("housetype_id").getAsInt() != r.integer("house_type_id", 0) || t.get("key_total_num").getAsInt() == 0) continue;
                JsonObject o = deviceHead(t);
                o.add("key_scene_launch", keyLaunches(t));
                data.add(o);
            }
            return b.ok(data);
        });
        b.route(HS + "devicelaunchbyid", r -> {
            JsonObject t = housetypeDevice(b, r.integer("housetype_device_id", 0));
            if (t == null) return Backend.fail("7003", "户型设备不存在");
            return b.ok(keyLaunches(t));
        });
        b.route(HS + "useddevicelaunchbyid", r -> {
            int td = r.integer("housetype_device_id", 0);
            JsonArray used = new JsonArray();
            for (JsonObject scene : rows(b, "ql_scenes")) {
                if (scene.get("ql_scene_id").getAsInt() == r.integer("ql_scene_id", -1)) continue;
                for (JsonElement e : scene.getAsJsonArray("launch")) {
                    JsonObject l = e.getAsJsonObject();
                    if (l.get("housetype_device_id").getAsInt() != td) continue;
                    JsonObject u = new JsonObject();
                    u.addProperty("by_sc_id", l.get("by_sc_id").getAsInt());
                    u.addProperty("by_value_name", s(l, "by_value_name"));
                    u.addProperty("ql_scene_id", scene.get("ql_scene_id").getAsInt());
                    u.addProperty("switch_num", l.get("switch_num").getAsInt());
                    u.add("value", l.get("value"));
                    used.add(u);
                }
            }
            JsonObject data = obj("housetype_device_id", td);
            data.add("scene_used_launch", used);
            return b.ok(data);
        });
        b.route(HS + "deviceaction", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : rows(b, "ql_housetype_devices")) {
                if (t.get("housetype_id").getAsInt() != r.integer("house_type_id", 0)) continue;
                JsonObject o = deviceHead(t);
                o.add("action_list", actions(t));
                data.add(o);
            }
            return b.ok(data);
        });
        b.route(HS + "sceneinfo", r -> {
            JsonObject scene = scene(b, r.integer("housetype_id", 0), r.integer("ql_scene_id", 0));
            if (scene == null) return Backend.fail("7007", "场景不存在");
            return b.ok(scene);
        });
        b.route(HS + "scene/delete", r -> {
            JsonObject scene = scene(b, r.integer("housetype_id", 0), r.integer("ql_scene_id", 0));
            if (scene == null) return Backend.fail("7007", "场景不存在");
            remove(b.table("ql_scenes"), scene);
            return b.ok(null);
        });
        b.route(HS + "scene/edit", r -> {
            int typeId = r.integer("housetype_id", 0);
            JsonArray launch = r.body.has("launch") ? r.body.getAsJsonArray("launch") : new JsonArray();
            JsonArray actions = r.body.has("action_list") ? r.body.getAsJsonArray("action_list") : new JsonArray();
            if (launch.isEmpty() || actions.isEmpty()) return Backend.fail("7008", "触发条件和执行动作不能为空");
            JsonObject scene;
            if (r.integer("ql_scene_id", 0) == 0) {
                scene = new JsonObject();
                scene.addProperty("ql_scene_id", nextId(b, "ql_scenes", "ql_scene_id", 501));
                scene.addProperty("housetype_id", typeId);
                b.table("ql_scenes").add(scene);
            } else {
                scene = scene(b, typeId, r.integer("ql_scene_id", 0));
                if (scene == null) return Backend.fail("7007", "场景不存在");
            }
            scene.add("launch", launch);
            scene.add("action_list", actions);
            return b.ok(null);
        });
        b.route(HS + "nightwake", r -> {
            int typeId = r.integer("house_type_id", 0);
            JsonArray launch = new JsonArray();
            JsonArray actions = new JsonArray();
            for (JsonObject t : rows(b, "ql_housetype_devices")) {
                if (t.get("housetype_id").getAsInt() != typeId || t.get("key_total_num").getAsInt() == 0) continue;
                JsonObject l = launchOption(t, 0, 9, "背光唤醒", 1);
                launch.add(l);
                JsonObject a = actionOption(t, 0, "背光", 9, "唤醒", 1, "backlight");
                actions.add(a);
            }
            if (launch.isEmpty()) return Backend.fail("7009", "户型内没有开关设备");
            JsonObject data = new JsonObject();
            data.addProperty("housetype_id", typeId);
            data.addProperty("scene_id", "nightwake");
            data.add("launch", launch);
            data.add("action_list", actions);
            return b.ok(data);
        });
        b.route(HS + "tobscenetmpllist", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject t : rows(b, "ql_scene_templates")) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "name", "trigger_name", "trigger_type"}) o.add(k, t.get(k));
                data.add(o);
            }
            return b.ok(data);
        });
        b.route(HS + "tobsceneinfo", r -> {
            JsonObject tmpl = b.find("ql_scene_templates", "id", r.str("tob_scene_id"));
            if (tmpl == null) return Backend.fail("7010", "模板不存在");
            int typeId = r.integer("housetype_id", 0);
            JsonArray launch = new JsonArray();
            JsonArray actions = new JsonArray();
            for (JsonObject t : rows(b, "ql_housetype_devices")) {
                if (t.get("housetype_id").getAsInt() != typeId) continue;
                if (s(t, "model").equals(s(tmpl, "launch_model")) && launch.isEmpty() && t.get("key_total_num").getAsInt() > 0) {
                    launch.add(launchOption(t, 1, 11, "单击", 1));
                }
                if (s(t, "class_name").equals(s(tmpl, "action_class"))) {
                    for (JsonElement e : actions(t)) {
                        JsonObject a = e.getAsJsonObject();
                        if (s(a, "by_value_name").equals(s(tmpl, "action_value_name"))) actions.add(a);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("housetype_id", typeId);
            data.addProperty("ql_scene_id", 0);
            data.add("launch", launch);
            data.add("action_list", actions);
            return b.ok(data);
        });
    }

    private static JsonObject deviceHead(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("housetype_device_id", t.get("housetype_device_id").getAsInt());
        o.addProperty("housetype_id", t.get("housetype_id").getAsInt());
        o.addProperty("device_name", s(t, "device_name"));
        o.addProperty("full_name", s(t, "full_name"));
        o.addProperty("devicetype_id", t.get("devicetype_id").getAsInt());
        o.addProperty("icon_path", s(t, "icon_path"));
        o.addProperty("key_total_num", t.get("key_total_num").getAsInt());
        o.addProperty("model", s(t, "model"));
        return o;
    }

    private static String keyName(JsonObject t, int k) {
        if (t.has("device_alias_arr")) {
            for (JsonElement e : t.getAsJsonArray("device_alias_arr")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("id").getAsInt() == k) return s(a, "relay_name");
            }
        }
        return "按键" + k;
    }

    /** A key's trigger choices: single or double press. */
    private static JsonArray keyLaunches(JsonObject t) {
        JsonArray keys = new JsonArray();
        for (int k = 1; k <= t.get("key_total_num").getAsInt(); k++) {
            JsonArray launches = new JsonArray();
            launches.add(launchOption(t, k, k * 10 + 1, "单击", 1));
            launches.add(launchOption(t, k, k * 10 + 2, "双击", 2));
            JsonObject key = new JsonObject();
            key.addProperty("switch_num", k);
            key.addProperty("switch_name", keyName(t, k));
            key.add("launch_list", launches);
            keys.add(key);
        }
        return keys;
    }

    private static JsonObject launchOption(JsonObject t, int key, int scId, String valueName, int value) {
        JsonObject l = new JsonObject();
        l.addProperty("by_sc_id", scId);
        l.addProperty("by_value_name", valueName);
        l.addProperty("enable", 1);
        l.addProperty("key", key == 0 ? "backlight" : "click");
        l.addProperty("model", s(t, "model"));
        l.addProperty("name", key == 0 ? s(t, "device_name") : keyName(t, key));
        l.addProperty("switch_num", key);
        l.addProperty("value", value);
        l.addProperty("housetype_scene_device_id", 0);
        l.addProperty("housetype_device_id", t.get("housetype_device_id").getAsInt());
        l.addProperty("device_type_id", t.get("devicetype_id").getAsInt());
        l.addProperty("device_name", s(t, "device_name"));
        return l;
    }

    /** What the device can do: each key's relay on / off, or the curtain's open / close / stop. */
    private static JsonArray actions(JsonObject t) {
        JsonArray out = new JsonArray();
        int keys = t.get("key_total_num").getAsInt();
        if (keys > 0) {
            for (int k = 1; k <= keys; k++) {
                out.add(actionOption(t, k, keyName(t, k), k * 10 + 1, "打开", 1, "switch"));
                out.add(actionOption(t, k, keyName(t, k), k * 10 + 2, "关闭", 0, "switch"));
            }
        } else {
            out.add(actionOption(t, 0, s(t, "device_name"), 1, "打开", 1, "motor"));
            out.add(actionOption(t, 0, s(t, "device_name"), 2, "关闭", 0, "motor"));
            out.add(actionOption(t, 0, s(t, "device_name"), 3, "暂停", 2, "motor"));
        }
        return out;
    }

    private static JsonObject actionOption(JsonObject t, int key, String name, int saId, String valueName, int value, String control) {
        JsonObject a = new JsonObject();
        a.addProperty("attr", control);
        a.addProperty("by_control", control);
        a.addProperty("by_sa_id", saId);
        a.addProperty("by_value_name", valueName);
        a.addProperty("enable", 1);
        a.addProperty("key_name", key == 0 ? "" : "按键" + key);
        a.addProperty("model", s(t, "model"));
        a.addProperty("name", name);
        a.addProperty("spec_relate", "");
        a.addProperty("switch_num", key);
        a.addProperty("type", key == 0 ? 2 : 1);
        a.addProperty("value", value);
        a.addProperty("housetype_scene_device_id", 0);
        a.addProperty("housetype_device_id", t.get("housetype_device_id").getAsInt());
        a.addProperty("device_type_id", t.get("devicetype_id").getAsInt());
        a.addProperty("device_name", s(t, "device_name"));
        a.addProperty("delay_time", 0);
        return a;
    }

    private static JsonObject scene(Backend b, int typeId, int sceneId) {
        for (JsonObject scene : rows(b, "ql_scenes")) {
            if (scene.get("housetype_id").getAsInt() == typeId && scene.get("ql_scene_id").getAsInt() == sceneId) return scene;
        }
        return null;
    }

    // ----- device properties -----

    private static void registerProps(Backend b) {
        b.route(PROP + "checkpropversion", r -> {
            JsonObject d = paired(b, r.integer("device_id", 0));
            if (d == null) return Backend.fail("7002", "设备不存在");
            JsonObject p = b.find("ql_prop_models", "model", s(d, "model"));
            boolean ok = p != null && !ProjectRoutes.newer(s(p, "min_version"), s(d, "version"));
            JsonObject data = new JsonObject();
            data.addProperty("prop_check_result", ok);
            return b.ok(data);
        });
        b.route(PROP + "getprop", r -> {
            JsonObject d = paired(b, r.integer("device_id", 0));
            JsonObject p = d == null ? null : b.find("ql_prop_models", "model", s(d, "model"));
            if (p == null) return Backend.fail("7011", "设备不支持属性控制");
            JsonObject data = new JsonObject();
            data.add("prop_list", p.get("prop_list"));
            data.add("group_list", p.get("group_list"));
            return b.ok(data);
        });
        b.route(PROP + "groupprop", r -> {
            JsonObject d = paired(b, r.integer("device_id", 0));
            JsonObject p = d == null ? null : b.find("ql_prop_models", "model", s(d, "model"));
            if (p == null) return Backend.fail("7011", "设备不支持属性控制");
            JsonObject groups = p.getAsJsonObject("group_props");
            String id = r.str("prop_group_id");
            if (groups == null || !groups.has(id)) return Backend.fail("7012", "属性组不存在");
            JsonObject data = new JsonObject();
            data.add("prop_list", groups.get(id));
            return b.ok(data);
        });
    }

    // ----- helpers -----

    static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static List<JsonObject> rows(Backend b, String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.table(table)) out.add(e.getAsJsonObject());
        return out;
    }

    private static void remove(JsonArray array, JsonObject row) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == row) {
                array.remove(i);
                return;
            }
        }
    }

    private static int nextId(Backend b, String table, String key, int first) {
        int id = first;
        for (JsonObject row : rows(b, table)) if (row.has(key)) id = Math.max(id, row.get(key).getAsInt() + 1);
        return id;
    }

    private static Set<Integer> ids(JsonElement e) {
        Set<Integer> out = new LinkedHashSet<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsInt());
        return out;
    }

    static JsonObject housetypeDevice(Backend b, int id) {
        return b.find("ql_housetype_devices", "housetype_device_id", String.valueOf(id));
    }

    static JsonObject paired(Backend b, int houseDeviceId) {
        return b.find("ql_house_devices", "house_device_id", String.valueOf(houseDeviceId));
    }

    private static JsonObject pairedIn(Backend b, int houseId, int housetypeDeviceId) {
        for (JsonObject d : rows(b, "ql_house_devices")) {
            if (d.get("house_id").getAsInt() == houseId && d.get("housetype_device_id").getAsInt() == housetypeDeviceId) return d;
        }
        return null;
    }
}
