// Backend stand-in routes for logging in, the user's menu and the project list (see Backend.java).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

public final class UserRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserRoutes() {
    }

    static void register(Backend b) {
        b.openRoute("/smartservice/mobile/user/check", r -> {
            JsonObject user = checkPassword(b, r);
            return user == null ? Backend.fail("1001", "用户名或密码错误") : b.ok(userInfo(user));
        });
        // The SMS code is made anew for each request and shown only in the stand-in's log.
        b.openRoute("/sms/send", r -> {
            String phone = r.str("phone");
            if (phone.isEmpty()) return Backend.fail("1002", "手机号为空");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            codes(b).addProperty(phone, code);
            Backend.log("SMS code for " + phone + ": " + code);
            JsonObject ok = b.ok(null);
            ok.addProperty("result_message", "验证码已发送");
            return ok;
        });
        b.openRoute("/smartservice/mobile/user/phone/login", r -> {
            JsonObject user = checkPassword(b, r);
            if (user == null) return Backend.fail("1001", "用户名或密码错误");
            JsonElement code = codes(b).get(r.str("login_phone"));
            if (code == null || !code.getAsString().equals(r.str("login_code"))
                    || !user.get("mobile").getAsString().equals(r.str("login_phone"))) {
                return Backend.fail("1003", "验证码错误");
            }
            codes(b).remove(r.str("login_phone"));
            String token = UUID.randomUUID().toString().replace("-", "");
            b.store.getAsJsonObject("tokens").addProperty(token, user.get("login_name").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("UserToken", token);
            data.add("UserInfo", userInfo(user));
            return b.ok(data);
        });
        b.route("/smartservice/mobile/user/resource", r -> b.ok(b.table("menus")));
        b.route("/smartservice/mobile/project/pagelist", r -> {
            JsonObject page = r.body.has("page") ? r.body.getAsJsonObject("page") : new JsonObject();
            int index = page.has("page_index") ? page.get("page_index").getAsInt() : 1;
            int size = page.has("page_size") ? page.get("page_size").getAsInt() : 10;
            String key = r.str("key");
            JsonArray all = new JsonArray();
            for (JsonElement e : b.table("projects")) {
                JsonObject p = e.getAsJsonObject();
                if (key.isEmpty() || p.get("project_name").getAsString().contains(key)) all.add(p);
            }
            return b.ok(page(all, index, size));
        });
    }

    /** One page of rows in the app's paging shape: {page:{...}, data_list:[...]}. */
    static JsonObject page(JsonArray all, int index, int size) {
        JsonArray list = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) list.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("data_count", all.size());
        page.addProperty("page_count", size == 0 ? 0 : (all.size() + size - 1) / size);
        page.addProperty("page_index", index);
        page.addProperty("page_size", size);
        JsonObject data = new JsonObject();
        data.add("page", page);
        data.add("data_list", list);
        return data;
    }

    private static JsonObject checkPassword(Backend b, Backend.Request r) {
        JsonObject user = b.find("users", "login_name", r.str("login_name"));
        if (user == null || !user.get("login_password").getAsString().equals(r.str("login_password"))) {
            return null;
        }
        return user;
    }

    private static JsonObject codes(Backend b) {
        if (!b.store.has("sms_codes")) b.store.add("sms_codes", new JsonObject());
        return b.store.getAsJsonObject("sms_codes");
    }

    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("Id", user.get("id").getAsInt());
        info.addProperty("UserName", user.get("login_name").getAsString());
        info.addProperty("Mobile", user.get("mobile").getAsString());
        info.addProperty("RealName", user.has("real_name") ? user.get("real_name").getAsString() : "");
        info.addProperty("Status", 1);
        return info;
    }
}
