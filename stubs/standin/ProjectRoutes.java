// Backend stand-in routes for a project's rooms, house types, its edit form and the settings screen
// (see Backend.java).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProjectRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private ProjectRoutes() {
    }

    static void register(Backend b) {
        b.route("/smartservice/mobile/house/floornav", r -> {
            Map<String, Map<String, JsonArray>> nav = new LinkedHashMap<>();
            for (JsonObject h : houses(b, r.integer("project_id", 0))) {
                Map<String, JsonArray> units = nav.computeIfAbsent(s(h, "build_name"), k -> new LinkedHashMap<>());
                if (!h.has("unit_name")) continue;      // a building of such rooms alone has a null unit_list
                JsonArray floors = units.computeIfAbsent(s(h, "unit_name"), k -> new JsonArray());
                JsonObject floor = new JsonObject();
                floor.addProperty("floor_name", s(h, "floor_name"));
                if (!floors.contains(floor)) floors.add(floor);
            }
            JsonArray builds = new JsonArray();
            nav.forEach((build, units) -> {
                JsonArray unitList = new JsonArray();
                units.forEach((unit, floors) -> {
                    JsonObject u = new JsonObject();
                    u.addProperty("unit_name", unit);
                    u.add("floor_list", floors);
                    unitList.add(u);
                });
                JsonObject o = new JsonObject();
                o.addProperty("build_name", build);
                o.add("unit_list", units.isEmpty() ? JsonNull.INSTANCE : unitList);
                builds.add(o);
            });
            JsonObject data = new JsonObject();
            data.add("floor_nav", builds);
            return b.ok(data);
        });
        b.route("/smartservice/mobile/house/floornavhouse/list", r -> b.ok(rooms(b, r, false)));
        b.route("/smartservice/mobile/house/ql/floornavhouse/list", r -> b.ok(rooms(b, r, true)));
        b.route("/smartservice/mobile/house/info", r -> {
            JsonObject h = house(b, r);
            return h == null ? Backend.fail("2001", "房间不存在") : b.ok(commonHouse(h));
        });
        b.route("/smartservice/mobile/house/qlinfo", r -> {
            JsonObject h = house(b, r);
            return h == null ? Backend.fail("2001", "房间不存在") : b.ok(qingHouse(h));
        });
        b.route("/smartservice/mobile/housetype/list", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : b.table("house_types")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("project_id").getAsInt() == r.integer("project_id", 0)) list.add(t);
            }
            JsonObject data = new JsonObject();
            data.add("housetype_list", list);
            return b.ok(data);
        });
        b.route("/smartservice/mobile/devicetype/bleproductlist", r -> {
            JsonObject data = new JsonObject();
            data.add("ble_product_list", b.table("ble_products"));
            return b.ok(data);
        });
        b.route("/smartservice/mobile/appupgrade/checkupdate", r -> {
            JsonObject latest = b.store.getAsJsonObject("app_version");
            JsonObject data = new JsonObject();
            boolean newer = latest != null && newer(s(latest, "version"), r.str("version"));
            data.addProperty("need_update", newer ? 1 : 0);
            if (latest != null) data.add("last_version_info", latest);
            return b.ok(data);
        });
        b.route("/smartservice/mobile/user/once_code", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("code", Long.toHexString(RANDOM.nextLong()));
            return b.ok(data);
        });
        b.route("/smartservice/mobile/did/zkp/bymacsn", r -> {
            for (JsonElement e : b.table("zkp_devices")) {
                JsonObject d = e.getAsJsonObject();
                boolean mac = !r.str("factory_mac").isEmpty() && r.str("factory_mac").equalsIgnoreCase(s(d, "factory_mac"));
                boolean sn = !r.str("factory_sn").isEmpty() && r.str("factory_sn").equals(s(d, "factory_sn"));
                if ((mac || sn) && r.str("model").equals(s(d, "model"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("zkp_did", s(d, "zkp_did"));
                    return b.ok(data);
                }
            }
            return Backend.fail("3001", "未查询到设备");
        });
        b.route("/smartservice/project/querybyid", r -> {
            JsonObject p = b.find("projects", "id", r.str("project_id"));
            if (p == null) return Backend.fail("2002", "项目不存在");
            JsonObject data = new JsonObject();
            data.add("project", p);
            return b.ok(data);
        });
        b.route("/smartservice/project/updatebyid", r -> {
            JsonObject p = b.find("projects", "id", r.str("id"));
            if (p == null) return Backend.fail("2002", "项目不存在");
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) p.add(e.getKey(), e.getValue());
            return b.ok(null);
        });
        b.route("/smartservice/project/province/list", r -> b.ok(b.table("provinces")));
        b.route("/smartservice/project/city/list", r -> b.ok(filter(b, "cities", "province_id", r.str("province_id"))));
        b.route("/smartservice/project/district/list", r -> b.ok(filter(b, "districts", "city_id", r.str("city_id"))));
        b.route("/smartservice/project/bloc/list", r -> b.ok(b.table("blocs")));
        b.route("/smartservice/project/brand/list", r -> b.ok(filter(b, "brands", "bloc_id", r.str("bloc_id"))));
        b.route("/smartservice/project/client/list", r -> b.ok(b.table("clients")));
        b.route("/smartservice/project/authuser/list", r -> {
            JsonArray users = new JsonArray();
            for (JsonElement e : b.table("users")) {
                JsonObject u = e.getAsJsonObject();
                if (!s(u, "real_name").contains(r.str("real_name"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", u.get("id").getAsInt());
                o.addProperty("real_name", s(u, "real_name"));
                users.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("user_list", users);
            return b.ok(data);
        });
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonArray filter(Backend b, String table, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.table(table)) {
            if (s(e.getAsJsonObject(), key).equals(value)) out.add(e);
        }
        return out;
    }

    private static java.util.List<JsonObject> houses(Backend b, int projectId) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : b.table("houses")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("project_id").getAsInt() == projectId) out.add(h);
        }
        return out;
    }

    private static JsonObject house(Backend b, Backend.Request r) {
        for (JsonObject h : houses(b, r.integer("project_id", 0))) {
            if (s(h, "id").equals(r.str("house_id"))) return h;
        }
        return null;
    }

    /** One page of a project's rooms, filtered as the room screen asks, grouped by floor. */
    private static JsonObject rooms(Backend b, Backend.Request r, boolean qing) {
        JsonArray matching = new JsonArray();
        for (JsonObject h : houses(b, r.integer("project_id", 0))) {
            if (!r.str("build_name").isEmpty() && !r.str("build_name").equals(s(h, "build_name"))) continue;
            if (!r.str("unit_name").isEmpty() && !r.str("unit_name").equals(s(h, "unit_name"))) continue;
            if (!r.str("floor_name").isEmpty() && !r.str("floor_name").equals(s(h, "floor_name"))) continue;
            if (!s(h, "door_name").contains(r.str("door_name"))) continue;
            int type = r.integer("house_type_id", 0);
            if (type != 0 && type != h.get("house_type_id").getAsInt()) continue;
            matching.add(h);
        }
        JsonObject page = r.body.has("page") ? r.body.getAsJsonObject("page") : new JsonObject();
        int index = page.has("page_index") ? page.get("page_index").getAsInt() : 1;
        int size = page.has("page_size") ? page.get("page_size").getAsInt() : 20;
        JsonObject paged = UserRoutes.page(matching, index, size);
        Map<String, JsonObject> floors = new LinkedHashMap<>();
        for (JsonElement e : paged.getAsJsonArray("data_list")) {
            JsonObject h = e.getAsJsonObject();
            String key = s(h, "build_name") + "|" + s(h, "unit_name") + "|" + s(h, "floor_name");
            JsonObject floor = floors.computeIfAbsent(key, k -> {
                JsonObject f = new JsonObject();
                f.addProperty("build_name", s(h, "build_name"));
                f.addProperty("unit_name", s(h, "unit_name"));
                f.addProperty("floor_name", s(h, "floor_name"));
                f.add("house_list", new JsonArray());
                return f;
            });
            floor.getAsJsonArray("house_list").add(qing ? qingHouse(h) : commonHouse(h));
        }
        JsonArray list = new JsonArray();
        floors.values().forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("page", paged.get("page"));
        data.add("floornav_house_list", list);
        return data;
    }

    private static JsonObject commonHouse(JsonObject h) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(h, "id"));
        o.addProperty("door_name", s(h, "door_name"));
        o.addProperty("house_type_id", s(h, "house_type_id"));
        o.addProperty("housetype_name", s(h, "housetype_name"));
        o.addProperty("status", s(h, "status"));
        o.addProperty("abnormal_flag", s(h, "abnormal_flag"));
        o.addProperty("privated", String.valueOf("1".equals(s(h, "privated"))));   // the room list reads "true"
        return o;
    }

    private static JsonObject qingHouse(JsonObject h) {
        JsonObject o = new JsonObject();
        o.addProperty("house_id", h.get("id").getAsInt());
        o.addProperty("door_name", s(h, "door_name"));
        o.addProperty("house_type_id", h.get("house_type_id").getAsInt());
        o.addProperty("housetype_name", s(h, "housetype_name"));
        o.addProperty("project_id", h.get("project_id").getAsInt());
        o.addProperty("house_scene_status", h.has("house_scene_status") ? h.get("house_scene_status").getAsInt() : 0);
        return o;
    }

    /** Whether version a ("1.0.95") is later than b. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
