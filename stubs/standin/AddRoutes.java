// Backend stand-in routes for adding, replacing and changing devices (the add/, change/ and
// privated/ screens; see Backend.java): the 4-inch screen's MAC check, triple (zkp) assignment and
// bind keys, with which a device joins the room's MiIoT cloud; device deletes, replacements and
// re-joins under a new gateway; light groups and virtual occupancy devices; electricity meters'
// first readings; TV SN binding and the TV's Xiaomi account login; BLE-mesh joins relayed through
// the backend (it acts as the mesh provisioner); the IR code libraries (types, brands, models, key
// lists, key tests through the gateway, code files under stubs/backend/files/ir/) and the chosen
// model of each IR device type; set-top-box controllers and the IR remote matching tree; private
// devices' names and MACs.
// Seed data lives under the "add_" keys of stubs/backend/data.json; the room's devices are the
// shared "house_devices" and "miiot_devices" collections of RoomRoutes.
package standin;

import static standin.RoomRoutes.i;
import static standin.RoomRoutes.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class AddRoutes {
    private static final String M = "/smartservice/mobile/";
    private static final String HD = M + "housedevice/";
    private static final String IR = M + "irdevice/";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AddRoutes() {
    }

    static void register(Backend b) {
        registerDevices(b);
        registerGroups(b);
        registerTv(b);
        registerMesh(b);
        registerIr(b);
        registerRemoteController(b);
    }

    // ----- the MiIoT cloud side of a device joining -----

    /**
     * A device that was given a bind key (through BLE or the LAN) logs in to the cloud: the key
     * must be one the backend issued for the same control unit; the device then shows in the
     * room's MiIoT lists. Called by the device stand-ins. Returns false when the key is refused.
     */
    public static synchronized boolean deviceJoins(Backend b, String bindKey, int uid, int houseId,
                                                   String did, String model, String mac) {
        synchronized (b) {
            JsonObject key = b.find("add_bind_keys", "bindKey", bindKey);
            if (key == null || i(key, "control_unit", -1) != uid) return false;
            for (JsonObject d : rows(b, "miiot_devices")) {
                if (s(d, "real_did").equals(did)) {
                    d.addProperty("house_id", houseId);
                    d.addProperty("online", true);
                    return true;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("house_id", houseId);
            o.addProperty("real_did", did);
            o.addProperty("did", did);
            String type = "";
            for (JsonObject t : rows(b, "house_type_devices")) if (s(t, "model").equals(model)) type = s(t, "type_def");
            o.addProperty("name", model);
            o.addProperty("model", model);
            o.addProperty("type", type);
            o.addProperty("parentId", "");
            o.addProperty("mac", mac);
            o.addProperty("online", true);
            b.table("miiot_devices").add(o);
            return true;
        }
    }

    /** A sub-device (Zigbee, Mijia mesh, a TV logged in to the room's account ...) shows under its gateway. */
    public static JsonObject subDeviceJoins(Backend b, int houseId, String parentDid, String did, String model, String name) {
        synchronized (b) {
            JsonObject o = new JsonObject();
            o.addProperty("house_id", houseId);
            o.addProperty("real_did", did);
            o.addProperty("did", did);
            o.addProperty("name", name);
            o.addProperty("model", model);
            o.addProperty("type", "");
            o.addProperty("parentId", parentDid);
            o.addProperty("online", true);
            b.table("miiot_devices").add(o);
            return o;
        }
    }

    private static void registerDevices(Backend b) {
        // A MAC that a device of the project already uses can't be added again.
        b.route(HD + "projectmaccheck", r -> {
            for (JsonObject d : rows(b, "house_devices")) {
                if (s(d, "project_id").equals(r.str("project_id")) && !r.str("mac_addr").isEmpty()
                        && s(d, "mac").equalsIgnoreCase(r.str("mac_addr"))) {
                    JsonObject house = b.find("houses", "id", s(d, "house_id"));
                    return Backend.fail("7001", "该MAC已被房间" + (house == null ? "" : s(house, "door_name"))
                            + "的" + s(d, "device_name") + "使用");
                }
            }
            return b.ok(null);
        });
        // The triple of a factory MAC: the one on record, or a new did; the ciphertext is what the
        // device stores (hex).
        b.route(M + "did/zkp/assign", r -> {
            String mac = r.str("factory_mac").replace(":", "").toUpperCase();
            if (!mac.matches("[0-9A-F]{12}")) return Backend.fail("3002", "MAC格式错误");
            JsonObject row = b.find("zkp_devices", "factory_mac", mac);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("factory_mac", mac);
                row.addProperty("factory_sn", "");
                row.addProperty("model", "");
                row.addProperty("zkp_did", String.valueOf(next(b, "zkp_devices", "zkp_did", 100000100)));
                b.table("zkp_devices").add(row);
            }
            row.addProperty("house_id", r.integer("house_id", 0));
            JsonObject data = new JsonObject();
            data.addProperty("ciphertext", tripleCiphertext(s(row, "zkp_did"), mac));
            return b.ok(data);
        });
        b.route(M + "did/zkp/result", r -> {
            JsonObject row = b.find("zkp_devices", "factory_mac", r.str("factory_mac").replace(":", "").toUpperCase());
            if (row == null) return Backend.fail("3001", "未查询到设备");
            row.addProperty("written", r.integer("write_ret", 0) == 1);
            return b.ok(null);
        });
        b.route(HD + "getbindkey", r -> {
            JsonObject key = new JsonObject();
            byte[] raw = new byte[16];
            RANDOM.nextBytes(raw);
            key.addProperty("bindKey", hex(raw));
            key.addProperty("bindKeyIndex", b.table("add_bind_keys").size() + 1);
            key.addProperty("project_id", r.integer("project_id", 0));
            key.addProperty("control_unit", r.integer("control_unit", 0));
            b.table("add_bind_keys").add(key);
            JsonObject data = new JsonObject();
            data.addProperty("bindKey", s(key, "bindKey"));
            data.addProperty("bindKeyIndex", key.get("bindKeyIndex").getAsLong());
            return b.ok(data);
        });
        // The device leaves the MiIoT cloud (it is to be replaced).
        b.route(HD + "delete/miot", r -> {
            JsonObject row = houseDevice(b, r.str("house_id"), "real_id", r.str("real_id"));
            if (row == null) return Backend.fail("3001", "设备不存在");
            removeMiiot(b, r.str("real_id"));
            row.addProperty("online", false);
            return b.ok(null);
        });
        // A device and its cloud entry are deleted from the room.
        b.route("/smartservice/housedevice/delete/v2", r -> {
            JsonObject row = houseDevice(b, r.str("house_id"), "real_id", r.str("real_id"));
            if (row == null) return Backend.fail("3001", "设备不存在");
            b.table("house_devices").remove(row);
            removeMiiot(b, r.str("real_id"));
            return b.ok(null);
        });
        // The set-up device is replaced by a new one (new did, MAC).
        b.route(HD + "replace/save", r -> {
            JsonObject row = houseDevice(b, r.str("house_id"), "house_device_id", r.str("house_device_id"));
            if (row == null) return Backend.fail("3001", "设备不存在");
            row.addProperty("real_id", r.str("real_id"));
            row.addProperty("did", r.str("did").isEmpty() ? r.str("real_id") : r.str("did"));
            // the MAC as sent, else as the new device told the cloud
            JsonObject joined = null;
            for (JsonObject d : rows(b, "miiot_devices")) if (s(d, "real_did").equals(r.str("real_id"))) joined = d;
            String mac = !r.str("mac_addr").isEmpty() ? r.str("mac_addr") : joined == null ? "" : s(joined, "mac");
            if (!mac.isEmpty()) row.addProperty("mac", mac);
            row.addProperty("online", true);
            return b.ok(null);
        });
        // The set-up sub-devices of a gateway.
        b.route(HD + "subdevices", r -> {
            JsonObject gw = houseDevice(b, r.str("house_id"), "house_device_id", r.str("house_gw_id"));
            if (gw == null) return Backend.fail("3001", "网关不存在");
            JsonArray list = new JsonArray();
            for (JsonObject d : RoomRoutes.houseDevices(b, r.str("house_id"))) {
                JsonObject type = b.find("house_type_devices", "housetypedevice_id", s(d, "house_type_device_id"));
                if (type == null || !s(type, "parent_id").equals(s(gw, "house_type_device_id"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("device_name", s(d, "device_name"));
                o.addProperty("house_device_id", i(d, "house_device_id", 0));
                o.addProperty("house_type_device_id", i(d, "house_type_device_id", 0));
                o.addProperty("model", s(d, "model"));
                list.add(o);
            }
            return b.ok(wrap("device_list", list));
        });
        // A set-up sub-device joins its gateway again (the gateway was replaced).
        b.route(HD + "replace/startrcujoin", r -> {
            JsonObject sub = houseDevice(b, r.str("house_id"), "house_device_id", r.str("house_device_id"));
            if (sub == null) return Backend.fail("3001", "设备不存在");
            JsonObject type = b.find("house_type_devices", "housetypedevice_id", s(sub, "house_type_device_id"));
            JsonObject gw = type == null ? null : houseDevice(b, r.str("house_id"), "house_type_device_id", s(type, "parent_id"));
            if (gw == null || !online(b, s(gw, "real_id"))) return Backend.fail("8003", "网关离线");
            for (JsonObject d : rows(b, "miiot_devices")) {
                if (s(d, "real_did").equals(s(sub, "real_id"))) d.addProperty("parentId", s(gw, "real_id"));
            }
            sub.addProperty("parent_real_id", s(gw, "real_id"));
            JsonObject data = new JsonObject();
            data.addProperty("did", s(sub, "real_id"));
            return b.ok(data);
        });
        // A device's new name (private devices).
        b.route(HD + "rename_device", r -> {
            JsonObject row = houseDevice(b, r.str("house_id"), "house_device_id", r.str("id"));
            if (row == null) return Backend.fail("3001", "设备不存在");
            if (r.str("device_name").trim().isEmpty()) return Backend.fail("3003", "名称不能为空");
            row.addProperty("device_name", r.str("device_name"));
            return b.ok(null);
        });
        // A private mesh device was replaced by one with a new MAC.
        b.route(HD + "updatedevmac", r -> {
            JsonObject row = houseDevice(b, r.str("house_id"), "house_type_device_id", r.str("house_type_device_id"));
            if (row == null) return Backend.fail("3001", "设备不存在");
            if (!s(row, "mac").equalsIgnoreCase(r.str("old_mac"))) return Backend.fail("3004", "原设备MAC不符");
            row.addProperty("mac", r.str("new_mac"));
            JsonObject node = b.find("add_mesh_nodes", "mac", r.str("old_mac"));
            if (node != null) node.addProperty("mac", r.str("new_mac"));
            return b.ok(null);
        });
        // An electricity meter's first reading, as its RCU read it.
        b.route(M + "housemeterdevice/firstreadingnum", r -> {
            JsonObject meter = null;
            for (JsonObject d : rows(b, "miiot_devices")) if (s(d, "real_did").equals(r.str("real_id"))) meter = d;
            if (meter == null) return Backend.fail("5001", "电表未入网");
            JsonObject reading = b.find("add_meter_readings", "bar_code", s(meter, "bar_code"));
            if (reading == null) return Backend.fail("5002", "电表暂无读数");
            JsonObject data = new JsonObject();
            data.addProperty("first_read_num", reading.get("reading").getAsFloat());
            data.addProperty("first_read_time", s(reading, "time"));
            return b.ok(data);
        });
    }

    // ----- light groups and the virtual occupancy device -----

    private static void registerGroups(Backend b) {
        // The types a device needs set up first (its plug / RCU dependencies).
        b.route(HD + "plugdevicecheck", r -> {
            JsonArray list = new JsonArray();
            JsonObject dep = b.find("add_group_dependencies", "house_type_device_id", r.str("house_type_device_id"));
            if (dep != null) {
                for (JsonElement e : dep.getAsJsonArray("needs")) {
                    if (houseDevice(b, r.str("house_id"), "house_type_device_id", e.getAsString()) != null) continue;
                    JsonObject type = b.find("house_type_devices", "housetypedevice_id", e.getAsString());
                    JsonObject o = new JsonObject();
                    o.addProperty("device_name", type == null ? e.getAsString() : s(type, "device_name"));
                    o.addProperty("house_type_device_id", Integer.parseInt(e.getAsString()));
                    list.add(o);
                }
            }
            return b.ok(wrap("plug_device_list", list));
        });
        // The gateway sends the group's multicast address to each member; members that are set up
        // and online take it.
        b.route("/optservice/device/control/setprop/lightgroup/sync", r -> {
            JsonObject group = houseDevice(b, r.str("house_id"), "house_device_id", r.str("device_id"));
            if (group == null) return Backend.fail("3001", "设备不存在");
            syncGroup(b, group);
            return b.ok(null);
        });
        b.route(HD + "housegroupdevicesyncresult", r -> {
            JsonObject group = houseDevice(b, r.str("house_id"), "real_id", r.str("real_id"));
            if (group == null) return Backend.fail("3001", "设备不存在");
            if (!group.has("group_members_synced")) syncGroup(b, group);
            JsonObject data = new JsonObject();
            data.addProperty("device_id", i(group, "house_device_id", 0));
            data.addProperty("total_num", members(b, group).size());
            data.addProperty("succ_num", group.get("group_members_synced").getAsInt());
            return b.ok(data);
        });
        b.route(HD + "get_virtual_constit", r -> {
            JsonObject c = b.find("add_virtual_constits", "house_type_device_id", r.str("house_type_device_id"));
            if (c == null) return Backend.fail("3005", "虚拟设备未配置组成");
            JsonObject data = new JsonObject();
            data.add("magnetic", typeNames(b, c.getAsJsonArray("magnetic")));
            data.add("unmagnetic", typeNames(b, c.getAsJsonArray("unmagnetic")));
            return b.ok(data);
        });
        // The virtual device is built from its constituents, which must all be set up.
        b.route(HD + "buildvirtual", r -> {
            JsonObject c = b.find("add_virtual_constits", "house_type_device_id", r.str("house_type_device_id"));
            JsonObject type = b.find("house_type_devices", "housetypedevice_id", r.str("house_type_device_id"));
            if (c == null || type == null) return Backend.fail("3005", "虚拟设备未配置组成");
            for (String key : new String[]{"magnetic", "unmagnetic"}) {
                for (JsonElement e : c.getAsJsonArray(key)) {
                    if (houseDevice(b, r.str("house_id"), "house_type_device_id", e.getAsString()) == null) {
                        return Backend.fail("3006", "组成设备未全部匹配");
                    }
                }
            }
            if (houseDevice(b, r.str("house_id"), "house_type_device_id", r.str("house_type_device_id")) != null) {
                return Backend.fail("3007", "虚拟设备已创建");
            }
            JsonObject house = b.find("houses", "id", r.str("house_id"));
            JsonObject row = new JsonObject();
            String did = String.valueOf(next(b, "miiot_devices", "real_did", 700000));
            row.addProperty("house_id", r.integer("house_id", 0));
            row.addProperty("project_id", house == null ? 0 : i(house, "project_id", 0));
            row.addProperty("house_device_id", next(b, "house_devices", "house_device_id", 5000));
            row.addProperty("house_type_device_id", r.str("house_type_device_id"));
            row.addProperty("device_name", s(type, "device_name"));
            row.addProperty("model", s(type, "model"));
            row.addProperty("did", did);
            row.addProperty("real_id", did);
            row.addProperty("mac", "");
            row.addProperty("networking_method", s(type, "networking_method"));
            row.addProperty("status", "1");
            row.addProperty("type_def", r.str("type_def"));
            row.addProperty("group_num_sync_status", 0);
            row.addProperty("online", true);
            row.addProperty("bind_status", 0);
            b.table("house_devices").add(row);
            return b.ok(null);
        });
        // Occupied (0) while the door sensor saw the door last close with someone inside, else
        // empty (1) since it last closed; -1 when the virtual device or its door sensor is missing.
        b.route("/optservice/mobile/house/occupy/state", r -> {
            JsonObject row = houseDevice(b, r.str("house_id"), "house_device_id", r.str("device_id"));
            if (row == null) return Backend.fail("3001", "设备不存在");
            JsonObject occupancy = b.find("add_occupancy", "house_id", r.str("house_id"));
            JsonObject data = new JsonObject();
            if (occupancy == null) {
                data.addProperty("occupy_state", -1);
            } else {
                data.addProperty("occupy_state", i(occupancy, "occupy_state", -1));
                long since = occupancy.get("since").getAsLong();
                data.addProperty("occupy_duration", (int) Math.max(0, (System.currentTimeMillis() / 1000) - since));
            }
            return b.ok(data);
        });
    }

    private static List<JsonObject> members(Backend b, JsonObject group) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject g = b.find("add_light_groups", "house_type_device_id", s(group, "house_type_device_id"));
        if (g == null) return out;
        for (JsonElement e : g.getAsJsonArray("members")) {
            JsonObject type = b.find("house_type_devices", "housetypedevice_id", e.getAsString());
            if (type != null) out.add(type);
        }
        return out;
    }

    private static void syncGroup(Backend b, JsonObject group) {
        int synced = 0;
        List<JsonObject> members = members(b, group);
        for (JsonObject type : members) {
            JsonObject d = houseDevice(b, s(group, "house_id"), "house_type_device_id", s(type, "housetypedevice_id"));
            if (d != null && d.has("online") && d.get("online").getAsBoolean()) synced++;
        }
        group.addProperty("group_members_synced", synced);
        group.addProperty("group_num_sync_status", synced == members.size() ? 1 : 2);
    }

    private static JsonArray typeNames(Backend b, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ids) {
            JsonObject type = b.find("house_type_devices", "housetypedevice_id", e.getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("device_name", type == null ? "" : s(type, "device_name"));
            o.addProperty("housetypedevice_id", e.getAsString());
            out.add(o);
        }
        return out;
    }

    // ----- TV / box -----

    private static void registerTv(Backend b) {
        // The TV's SN is saved for the device; a known TV then binds itself (status 1).
        b.route(M + "project/tvsn/save", r -> {
            JsonObject row = houseDevice(b, r.str("house_id"), "house_device_id", r.str("device_id"));
            if (row == null) return Backend.fail("3001", "设备不存在");
            JsonObject tv = b.find("add_tv_sets", "tvsn", r.str("tvsn"));
            if (tv == null) return Backend.fail("413", "电视SN不存在");
            for (JsonObject d : rows(b, "house_devices")) {
                if (d != row && s(d, "tvsn").equals(r.str("tvsn"))) return Backend.fail("414", "该电视已绑定其他房间");
            }
            row.addProperty("tvsn", r.str("tvsn"));
            row.addProperty("tvbrand", r.str("tvbrand"));
            row.addProperty("tvmac", r.str("tvmac").isEmpty() ? s(tv, "tvmac") : r.str("tvmac"));
            row.addProperty("bind_status", 1);
            return b.ok(null);
        });
        b.route(M + "project/tvsn/status", r -> {
            JsonObject row = houseDevice(b, r.str("house_id"), "house_device_id", r.str("device_id"));
            if (row == null) return Backend.fail("3001", "设备不存在");
            if (s(row, "tvsn").isEmpty()) return Backend.fail("415", "未上传电视SN");
            row.addProperty("tv_status", r.integer("status", 0));
            row.addProperty("bind_status", 1);
            return b.ok(null);
        });
        b.route(M + "project/tvsn/del", r -> {
            JsonObject row = houseDevice(b, r.str("house_id"), "house_device_id", r.str("device_id"));
            if (row == null) return Backend.fail("3001", "设备不存在");
            row.remove("tvsn");
            row.addProperty("bind_status", 0);
            return b.ok(null);
        });
        // The TV's login QR code: the first call logs the room's Xiaomi account in on that TV (it
        // then shows in the room's MiIoT list), the next one logs it out. An old code has expired.
        b.route(HD + "tvxiaomiaccountlogin", r -> {
            JsonObject code = b.find("add_tv_login_codes", "bar_code", r.str("bar_code"));
            if (code == null || code.has("expired") && code.get("expired").getAsBoolean()) {
                return b.ok(new com.google.gson.JsonPrimitive("登录失败：二维码已过期"));
            }
            code.addProperty("expired", true);
            JsonObject tv = null;
            for (JsonObject d : rows(b, "miiot_devices")) if (s(d, "real_did").equals(s(code, "did"))) tv = d;
            if (tv == null) {
                JsonObject o = subDeviceJoins(b, r.integer("house_id", 0), "", s(code, "did"), s(code, "model"), s(code, "name"));
                o.addProperty("type", s(code, "type"));
                return b.ok(new com.google.gson.JsonPrimitive("登录成功"));
            }
            b.table("miiot_devices").remove(tv);
            return b.ok(new com.google.gson.JsonPrimitive("退出成功"));
        });
    }

    // ----- BLE mesh joins relayed by the backend -----

    /**
     * The backend provisions a mesh node in two rounds: config_cmd 0 gives the device a challenge
     * (isProxy, proxy_data for the device); config_cmd 1 carries the device's answer, which must
     * hold the challenge, and gives back the node's element address (isProxy false).
     */
    private static JsonObject meshJoin(Backend b, Backend.Request r, String table) {
        String mac = r.str("mac_addr").toUpperCase();
        if (mac.isEmpty()) return Backend.fail("6101", "MAC为空");
        JsonObject node = null;
        for (JsonObject n : rows(b, "add_mesh_nodes")) if (s(n, "mac").equalsIgnoreCase(mac)) node = n;
        JsonObject data = new JsonObject();
        if (r.integer("config_cmd", 0) == 0) {
            if (node == null) {
                node = new JsonObject();
                node.addProperty("mac", mac);
                b.table("add_mesh_nodes").add(node);
            }
            byte[] challenge = new byte[8];
            RANDOM.nextBytes(challenge);
            node.addProperty("challenge", hex(challenge));
            node.addProperty("house_id", r.integer("house_id", 0));
            node.addProperty("product_id", r.str("product_id"));
            node.addProperty("kind", table);
            data.addProperty("isProxy", true);
            data.addProperty("proxy_data", "01" + hex(challenge));
            return b.ok(data);
        }
        if (node == null || !node.has("challenge")) return Backend.fail("6102", "设备未开始入网");
        String answer = r.str("proxy_data").toUpperCase();
        if (!answer.equals("02" + s(node, "challenge") + mac.replace(":", ""))) return Backend.fail("6103", "设备校验失败");
        if (!node.has("element")) {
            node.addProperty("element", String.format("%04X", 0x0100 + b.table("add_mesh_nodes").size()));
        }
        node.remove("challenge");
        data.addProperty("isProxy", false);
        data.addProperty("proxy_data", s(node, "element"));
        return b.ok(data);
    }

    private static void registerMesh(Backend b) {
        b.route(M + "mesh/config/router", r -> meshJoin(b, r, "mesh"));
        b.route(M + "mesh/privd/config/router", r -> meshJoin(b, r, "private"));
        // The child device types a private-mesh (wlg) gateway takes, searchable by name or model.
        b.route(M + "devicetype/wlg/child_devices", r -> {
            String key = r.str("search_data").trim().toLowerCase();
            JsonArray list = new JsonArray();
            for (JsonObject t : rows(b, "add_wlg_child_types")) {
                if (key.isEmpty() || s(t, "device_name").toLowerCase().contains(key) || s(t, "model").toLowerCase().contains(key)) {
                    list.add(t);
                }
            }
            return b.ok(wrap("device_list", list));
        });
    }

    // ----- IR code libraries -----

    private static JsonObject model(Backend b, String kfid) {
        return b.find("add_ir_models", "kfid", kfid);
    }

    private static String fileUrl(JsonObject model) {
        return "https://appservice.example/files/" + s(model, "file");
    }

    /** The model chosen for an IR device type (synced to every room of the house type). */
    private static String chosenKfid(Backend b, String houseTypeDeviceId) {
        JsonObject c = b.find("add_ir_choices", "housetype_device_id", houseTypeDeviceId);
        return c == null ? "" : s(c, "kfid");
    }

    private static void choose(Backend b, String houseTypeDeviceId, String kfid) {
        JsonObject c = b.find("add_ir_choices", "housetype_device_id", houseTypeDeviceId);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("housetype_device_id", houseTypeDeviceId);
            b.table("add_ir_choices").add(c);
        }
        c.addProperty("kfid", kfid);
    }

    private static JsonObject constitExtra(JsonObject type) {
        try {
            return com.google.gson.JsonParser.parseString(s(type, "constit")).getAsJsonObject().getAsJsonObject("extra_data");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void registerIr(Backend b) {
        b.route(IR + "brandlist", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject br : rows(b, "add_ir_brands")) {
                if (!s(br, "type_id").equals(r.str("type_id"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", i(br, "id", 0));
                o.addProperty("brand", s(br, "brand"));
                list.add(o);
            }
            return b.ok(wrap("brand_list", list));
        });
        b.route(IR + "modellist", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : rows(b, "add_ir_models")) {
                if (!s(m, "type_id").equals(r.str("type_id")) || !s(m, "brand_id").equals(r.str("brand_id"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("kfid", s(m, "kfid"));
                o.addProperty("name", s(m, "name"));
                list.add(o);
            }
            if (list.size() == 0) return Backend.fail("9002", "该品牌暂无型号");
            JsonObject data = wrap("model_list", list);
            data.addProperty("model_kfid", chosenKfid(b, r.str("housetype_device_id")));
            return b.ok(data);
        });
        b.route(IR + "keylist", r -> {
            JsonObject m = model(b, r.str("kfid"));
            if (m == null) return Backend.fail("9001", "码库不存在");
            JsonObject data = new JsonObject();
            data.addProperty("kfid", s(m, "kfid"));
            data.addProperty("key_list", s(m, "key_list"));
            return b.ok(data);
        });
        // A key of the model is tested: the room's gateway sends it (logged in "add_ir_sent"), or
        // the key's code goes back for a BLE IR blaster (dk_data, base64).
        b.route(IR + "irkey/match", r -> {
            JsonObject m = model(b, r.str("kfid"));
            if (m == null) return Backend.fail("9001", "码库不存在");
            String[] keys = s(m, "key_list").split(",");
            int key = r.integer("key_id", 0);
            if (key < 1 || key > keys.length) return Backend.fail("9003", "按键不存在");
            JsonObject sent = new JsonObject();
            sent.addProperty("house_id", r.integer("house_id", 0));
            sent.addProperty("housetype_device_id", r.str("housetype_device_id"));
            sent.addProperty("kfid", s(m, "kfid"));
            sent.addProperty("key", keys[key - 1]);
            b.table("add_ir_sent").add(sent);
            JsonObject data = new JsonObject();
            data.addProperty("kfid", s(m, "kfid"));
            data.addProperty("key_list", s(m, "key_list"));
            data.addProperty("dk_data", Base64.getEncoder().encodeToString(
                    (s(m, "kfid") + ":" + key + ":" + keys[key - 1]).getBytes(StandardCharsets.UTF_8)));
            data.addProperty("mac_addr", "");
            return b.ok(data);
        });
        // The chosen model is kept for the device type (every room of the house type); the
        // gateway downloads its code file; a BLE IR blaster gets the file's URL.
        b.route(IR + "irremote/match", r -> {
            JsonObject m = model(b, r.str("kfid"));
            if (m == null) return Backend.fail("9001", "码库不存在");
            choose(b, r.str("housetype_device_id"), s(m, "kfid"));
            JsonObject row = houseDevice(b, r.str("house_id"), "real_id", r.str("real_did"));
            if (row != null && !r.str("real_did").isEmpty()) row.addProperty("ir_kfid", s(m, "kfid"));
            JsonObject data = new JsonObject();
            data.addProperty("url", fileUrl(m));
            data.addProperty("md5", s(m, "md5"));
            data.add("device_list", new JsonArray());
            return b.ok(data);
        });
        b.route(IR + "modelurl", r -> {
            JsonObject m = model(b, r.str("kfid"));
            if (m == null) return Backend.fail("9001", "码库不存在");
            JsonObject data = new JsonObject();
            data.addProperty("url", fileUrl(m));
            data.addProperty("md5", s(m, "md5"));
            return b.ok(data);
        });
        // A BLE IR blaster holds the code file now: the device type's model is bound.
        b.route(IR + "bind/ir/code", r -> {
            String kfid = r.str("kfid").isEmpty() ? chosenKfid(b, r.str("housetype_device_id")) : r.str("kfid");
            if (model(b, kfid) == null) return Backend.fail("9001", "码库不存在");
            choose(b, r.str("housetype_device_id"), kfid);
            return b.ok(null);
        });
        // A set-up IR device gets another model (changed on its gateway).
        b.route(IR + "updatemodel", r -> {
            JsonObject row = houseDevice(b, r.str("house_id"), "house_device_id", r.str("housedevice_id"));
            if (row == null) return Backend.fail("3001", "设备不存在");
            JsonObject m = model(b, r.str("kfid"));
            if (m == null || !s(m, "type_id").equals(r.str("ir_type_id")) || !s(m, "brand_id").equals(r.str("ir_brand_id"))) {
                return Backend.fail("9001", "码库不存在");
            }
            row.addProperty("ir_kfid", s(m, "kfid"));
            return b.ok(null);
        });
        // The IR devices set up in the room, with their type, brand and model.
        b.route(HD + "irlist", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : RoomRoutes.houseDevices(b, r.str("house_id"))) {
                JsonObject type = b.find("house_type_devices", "housetypedevice_id", s(d, "house_type_device_id"));
                JsonObject extra = type == null ? null : constitExtra(type);
                if (extra == null || !extra.has("ir_kinds_id")) continue;
                String kfid = s(d, "ir_kfid").isEmpty() ? chosenKfid(b, s(type, "housetypedevice_id")) : s(d, "ir_kfid");
                JsonObject m = model(b, kfid);
                String brandId = m == null ? extra.get("ir_brand_id").getAsString() : s(m, "brand_id");
                JsonObject brand = b.find("add_ir_brands", "id", brandId);
                JsonObject kind = b.find("add_ir_types", "type_id", extra.get("ir_kinds_id").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("device_name", s(d, "device_name"));
                o.addProperty("housedevice_id", i(d, "house_device_id", 0));
                o.addProperty("housetype_device_id", i(d, "house_type_device_id", 0));
                o.addProperty("real_id", s(d, "real_id"));
                o.addProperty("mac_addr", s(d, "mac"));
                o.addProperty("model", s(d, "model"));
                o.addProperty("parent_id", s(type, "parent_id"));
                JsonObject t = new JsonObject();
                t.addProperty("type_id", extra.get("ir_kinds_id").getAsInt());
                t.addProperty("type_name", kind == null ? "" : s(kind, "type_name"));
                o.add("ir_type", t);
                JsonObject br = new JsonObject();
                br.addProperty("brand_id", Integer.parseInt(brandId));
                br.addProperty("brand_name", brand == null ? "" : s(brand, "brand"));
                o.add("ir_brand", br);
                JsonObject mo = new JsonObject();
                mo.addProperty("ir_model_id", m == null ? 0 : i(m, "id", 0));
                mo.addProperty("ir_model_kfid", m == null ? "" : s(m, "kfid"));
                mo.addProperty("ir_model_name", m == null ? "" : s(m, "name"));
                o.add("ir_model", mo);
                list.add(o);
            }
            return b.ok(wrap("device_list", list));
        });
        // The code files of the room's IR device types with a chosen model (for a BLE IR blaster).
        b.route(IR + "house/ircodelist", r -> {
            JsonObject house = b.find("houses", "id", r.str("house_id"));
            if (house == null) return Backend.fail("2001", "房间不存在");
            JsonArray list = new JsonArray();
            for (JsonObject type : rows(b, "house_type_devices")) {
                if (!s(type, "housetype_id").equals(s(house, "house_type_id"))) continue;
                JsonObject extra = constitExtra(type);
                if (extra == null || !extra.has("ir_kinds_id")) continue;
                JsonObject m = model(b, chosenKfid(b, s(type, "housetypedevice_id")));
                if (m == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("device_name", s(type, "device_name"));
                o.addProperty("kfid", s(m, "kfid"));
                o.addProperty("md5", s(m, "md5"));
                o.addProperty("size", i(m, "size", 0));
                o.addProperty("url", fileUrl(m));
                list.add(o);
            }
            return b.ok(wrap("ircode_list", list));
        });
    }

    // ----- set-top boxes / TVs by controller matching (the IR cloud's v1 API) -----

    private static void registerRemoteController(Backend b) {
        b.route("/smartservice/irdevice/controller/list", r -> controllers(b, "sp_id", r.str("sp_id")));
        b.route("/smartservice/irdevice/iptv/brand/controller/list", r -> controllers(b, "iptv_brand", r.str("brand_id")));
        // The matching tree of a category and brand: each node tests one key of some controllers.
        b.route("/optservice/api/v1/ircode/match", r -> {
            JsonObject tree = null;
            for (JsonObject t : rows(b, "add_ir_match_trees")) {
                if (s(t, "category").equals(r.str("category")) && s(t, "brand").equals(r.str("brand"))) tree = t;
            }
            if (tree == null) return Backend.fail("9004", "无匹配数据");
            return b.ok(tree.get("data"));
        });
        // A key of a controller is sent by the room's gateway (parent) for the user to watch.
        b.route("/optservice/api/v1/irdevice/sendkeydirect", r -> {
            JsonObject sent = new JsonObject();
            sent.addProperty("parentId", r.str("parentId"));
            sent.addProperty("controllerId", r.str("controllerId"));
            sent.addProperty("keyId", r.str("keyId"));
            b.table("add_ir_sent").add(sent);
            return b.ok(null);
        });
        // The matched controller becomes an IR sub-device of the gateway.
        b.route("/optservice/api/v1/irdevice/add", r -> {
            JsonObject gw = null;
            for (JsonObject d : rows(b, "house_devices")) if (s(d, "real_id").equals(r.str("parentId"))) gw = d;
            if (gw == null || !online(b, r.str("parentId"))) return Backend.fail("8003", "网关离线");
            String did = "ir." + next(b, "miiot_devices", "real_did", 700000);
            // the IR sub-device takes the model of the room's remote-controller type of that name
            String model = "";
            JsonObject house = b.find("houses", "id", s(gw, "house_id"));
            for (JsonObject t : rows(b, "house_type_devices")) {
                if (house != null && s(t, "housetype_id").equals(s(house, "house_type_id")) && s(t, "device_name").equals(r.str("name"))) model = s(t, "model");
            }
            JsonObject o = subDeviceJoins(b, i(gw, "house_id", 0), r.str("parentId"), did, model, r.str("name"));
            o.addProperty("real_did", did);
            o.addProperty("controller_id", r.str("controllerId"));
            JsonObject data = new JsonObject();
            data.addProperty("did", did);
            return b.ok(data);
        });
    }

    private static JsonObject controllers(Backend b, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonObject c : rows(b, "add_stb_controllers")) if (s(c, key).equals(value)) list.add(c);
        return b.ok(wrap("controller_list", list));
    }

    // ----- helpers -----

    /** The triple the device stores: its did and MAC, hex-encoded. */
    static String tripleCiphertext(String did, String mac) {
        return hex(("did=" + did + ";mac=" + mac).getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    /** The set-up device of a room whose column has the value, or null. */
    static JsonObject houseDevice(Backend b, String houseId, String key, String value) {
        for (JsonObject d : RoomRoutes.houseDevices(b, houseId)) if (s(d, key).equals(value) && !value.isEmpty()) return d;
        return null;
    }

    private static void removeMiiot(Backend b, String realDid) {
        JsonArray t = b.table("miiot_devices");
        for (int k = t.size() - 1; k >= 0; k--) {
            if (s(t.get(k).getAsJsonObject(), "real_did").equals(realDid)) t.remove(k);
        }
    }

    private static boolean online(Backend b, String realDid) {
        for (JsonObject d : rows(b, "miiot_devices")) {
            if (s(d, "real_did").equals(realDid)) return d.get("online").getAsBoolean();
        }
        for (JsonObject d : rows(b, "house_devices")) {
            if (s(d, "real_id").equals(realDid)) return !d.has("online") || d.get("online").getAsBoolean();
        }
        return false;
    }

    static List<JsonObject> rows(Backend b, String table) {
        return RoomRoutes.rows(b, table);
    }

    static String s(JsonObject o, String key) {
        return ProjectRoutes.s(o, key);
    }

    private static int next(Backend b, String table, String key, int after) {
        int max = after;
        for (JsonObject o : rows(b, table)) {
            try {
                max = Math.max(max, Integer.parseInt(s(o, key).replaceAll("\\D", "")));
            } catch (NumberFormatException ignored) {
                // a non-numeric key does not count
            }
        }
        return max + 1;
    }
}
