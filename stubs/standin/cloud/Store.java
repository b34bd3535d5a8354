/*
 * Stand-in for the app vendor's cloud server: its state (users, homes and rooms, devices with their
 * status, timers, history and power readings, scenes, rules, shares, pictures), kept in memory, and
 * one handler per REST path the app calls. Every reply is computed from that state. Replies follow
 * the app's rules: HTTP 200, {"resCode","resMessage","resData"}, ids and numbers as JSON strings,
 * booleans as booleans, no nulls. resCode "401" = unknown user, "403" = not found / not yours /
 * wrong password, "422" = missing or wrong value / over limit, "429" = asked again too soon.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final String TIMERS = "0000FFFFFFFF,0100FFFFFFFF,0200FFFFFFFF,0300FFFFFFFF";
    static final List<String> MODES = List.of("ALERT", "SAFE", "SILENT", "OFF");
    static final List<String> BOUNDS = List.of("F_INTERNAL_TRIGGER_BELOW", "F_INTERNAL_TRIGGER_ABOVE",
            "F_EXTERNAL_TRIGGER_BELOW", "F_EXTERNAL_TRIGGER_ABOVE");
    static final int LIMIT = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static final class Fail extends Exception {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Part {
        byte[] bytes;
        String type;
        int version;
    }

    static final class Req {
        final Map<String, List<String>> params;
        final Map<String, Part> files;

        Req(Map<String, List<String>> params, Map<String, Part> files) {
            this.params = params;
            this.files = files;
        }

        String get(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String need(String key) throws Fail {
            String v = get(key);
            if (v == null || v.trim().isEmpty()) throw new Fail("422", key + " is missing");
            return v;
        }

        List<String> list(String key) {
            return params.getOrDefault(key, List.of());
        }
    }

    static final class User {
        String id, username, password, nickname = "", mode = "OFF", session = UUID.randomUUID().toString();
        boolean activated = true;
        long lastReset;
        Part photo;
        final Set<String> tokens = new HashSet<>();
    }

    static final class Plug {
        String L = "00";
        List<String> timers = new ArrayList<>(Arrays.asList(TIMERS.split(",")));
        final List<long[]> log = new ArrayList<>();
    }

    static final class Device {
        String serial, version = "01", features = "00000000", scode = "off", battery = "normal", time = "", mac,
                localalarm = "disable", notInAlert = TIMERS;
        boolean lost, dst;
        int sensitivity;
        final Map<String, String> fever = new LinkedHashMap<>();
        final TreeMap<String, Plug> plugs = new TreeMap<>();
        final List<Map<String, Object>> history = new ArrayList<>();
    }

    static final class Binding {
        String id = "", userId = "", serial, role = "owner", title = "", picUrl, roomId = "", noticeMode = "ALERT",
                change = "", scene1, scene2;
        int seq;
        Part pic;
        final Map<String, String> userData = new LinkedHashMap<>();
    }

    /** A home (place group) or a room. */
    static final class Place {
        String id, owner, name, thumbnail, time, type = "0", notification = "0";
        int seq;
        boolean room;
    }

    /** A scene action, rule action or rule unit. */
    static final class Item {
        String id, parent, udid, actions, unitKey, above, below;
    }

    static final class Scene {
        String id, userId, name, icon;
        int seq;
        final List<Item> actions = new ArrayList<>();
    }

    static final class Rule {
        String id, userId, name, time;
        boolean enabled = true;
        final List<Item> units = new ArrayList<>(), actions = new ArrayList<>();
    }

    interface Handler {
        Object run(Req q) throws Fail;
    }

    private long nextId = 100;
    private String minAppVersion = "1";
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<String, Binding> bindings = new LinkedHashMap<>();
    final Map<String, Place> homes = new LinkedHashMap<>();
    final Map<String, Place> rooms = new LinkedHashMap<>();
    final Map<String, Scene> scenes = new LinkedHashMap<>();
    final Map<String, Rule> rules = new LinkedHashMap<>();
    /** Pending shares: recipient userId, then offered serials. */
    final Map<String, Set<String>> shares = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();

    Store() {
        route("smart/user/login", this::login);
        route("smart/user/logout", q -> { user(q).tokens.remove(q.get("token")); return ""; });
        route("smart/user/updateToken", q -> {
            User u = user(q);
            u.tokens.remove(q.get("old_token"));
            u.tokens.add(q.need("new_token"));
            return "";
        });
        route("smart/user/getAlertMode", q -> { User u = user(q); return map("mode", u.mode, "pw_session", u.session, "nickname", u.nickname); });
        route("smart/user/setAlertMode", q -> { User u = user(q); u.mode = mode(q.get("mode")); return map("mode", u.mode); });
        route("smart/user/setPwd", this::setPassword);
        route("smart/user/resetpwd", this::resetPassword);
        route("smart/user/resendActivation", q -> {
            if (byName(q.get("email")) == null) throw new Fail("401", "unknown e-mail");
            return "";
        });
        route("smart/user/update", this::profile);
        route("user/app-versions", q -> map("android_min_app_version", minAppVersion));
        route("smart/user/picUpload", q -> {
            Binding b = binding(user(q), q.get("deviceId"));
            b.pic = upload(q, "picData", b.pic);
            b.picUrl = "pic/" + b.id + "?v=" + b.pic.version;
            return map("picUrl", b.picUrl);
        });

        route("smart/device/deviceList", q -> { User u = user(q); return list(bindings.values(), b -> b.userId.equals(u.id), Comparator.comparingInt(b -> b.seq), this::json); });
        route("smart/device/getDeviceDetails", q -> json(binding(user(q), q.get("deviceId"))));
        route("smart/device/deviceCmd", this::deviceCommand);
        route("smart/device/commandCodeValueUpdate", this::codeValue);
        route("smart/device/setcontrol", q -> {
            Binding b = binding(user(q), q.get("deviceId"));
            Plug p = plug(b, q.get("subId"));
            power(devices.get(b.serial), q.get("subId"), q.need("control"));
            return p.L;
        });
        route("smart/device/settimers", q -> {
            Plug p = plug(binding(user(q), q.get("deviceId")), q.get("subId"));
            p.timers = strings(q.need("timers"));
            return p.timers;
        });
        route("smart/device/set_not_in_alert", q -> {
            Device d = device(binding(user(q), q.get("deviceId")));
            d.notInAlert = String.join(",", strings(q.need("not_in_alert")));
            return map("not_in_alert", d.notInAlert);
        });
        route("smart/device/setlocalalarm", q -> {
            Device d = device(binding(user(q), q.get("deviceId")));
            d.localalarm = onOff(q.need("localalarm"));
            return map("localalarm", d.localalarm);
        });
        route("smart/device/get_user_dependent_data", q -> bounds(binding(user(q), q.get("deviceId"))));
        route("smart/device/set_user_dependent_data", q -> {
            Binding b = binding(user(q), q.get("deviceId"));
            if (!BOUNDS.contains(q.get("key"))) throw new Fail("422", "unknown key");
            b.userData.put(q.get("key"), number(q.need("value")));
            return bounds(b);
        });
        route("smart/device/getcurrentreadings", q -> {
            Binding b = binding(user(q), q.get("deviceId"));
            return readings(b.serial, plug(b, q.get("subId")));
        });
        route("smart/device/deviceHist", q -> {
            Device d = devices.get(q.need("deviceId"));
            if (d == null) throw new Fail("403", "no such device");
            return d.history;
        });
        route("smart/device/deviceSeq", q -> {
            User u = user(q);
            List<String> order = strings(q.need("deviceId"));
            for (int i = 0; i < order.size(); i++) binding(u, order.get(i)).seq = i;
            return "";
        });
        route("smart/device/resetChange", q -> {
            User u = user(q);
            bindings.values().stream().filter(b -> b.userId.equals(u.id)).forEach(b -> b.change = "");
            return "";
        });
        route("smart/device/deviceUnbind", q -> { unbind(binding(user(q), q.get("deviceId"))); return ""; });
        route("smart/device/delete", q -> {
            User u = user(q);
            List<Binding> gone = new ArrayList<>();
            for (String id : strings(q.need("userdevice_ids"))) gone.add(own(u, id));
            gone.forEach(this::unbind);
            return "";
        });
        route("smart/device/multi-device-control", this::multiControl);

        route("userdevice/can-pair", q -> {
            // a device of another account can be taken over by resetting it (isPairing clear_other)
            return map("can_pair", find(user(q), serial(q.get("deviceId"))) == null);
        });
        route("smart/user/isPairing", this::confirmPairing);
        route("smart/device/is_activated", q -> {
            user(q);
            Device d;
            if (q.get("deviceId") != null) {
                d = device(serial(q.get("deviceId")));
                if (q.get("mac_address") != null) d.mac = q.get("mac_address");
            } else {
                d = devices.values().stream().filter(x -> x.mac != null && x.mac.equalsIgnoreCase(q.get("mac_address"))).findFirst().orElse(null);
                if (d == null) throw new Fail("403", "unknown device");
            }
            return map("customer_code", d.serial.substring(0, 5), "product_code", d.serial.substring(5, 7), "device_id", d.serial);
        });
        route("smart/device/check", q -> {
            User u = user(q);
            List<String> bound = new ArrayList<>();
            for (Device d : devices.values())
                if (d.mac != null && q.list("mac_addresses[]").stream().anyMatch(d.mac::equalsIgnoreCase)) {
                    if (owner(d.serial) == null) bind(u, d, "owner");
                    if (find(u, d.serial) != null) bound.add(d.serial);
                }
            return bound;
        });
        route("smart/device/special-share", q -> {
            User u = user(q);
            Binding b = own(u, q.need("userdevice_ids"));
            User target = byName(q.get("target_username"));
            if (target == null || target == u) throw new Fail("403", "unknown user");
            if (find(target, b.serial) == null) bind(target, devices.get(b.serial), "sub").title = b.title;
            return "";
        });
        route("smart/device/special-delete", q -> {
            User u = user(q);
            Binding b = own(u, q.need("userdevice_ids"));
            User target = q.get("target_username") == null ? u : byName(q.get("target_username"));
            if (target == null) throw new Fail("403", "unknown user");
            if (target == u && q.get("target_username") == null) unbind(b);
            else if (target != u && find(target, b.serial) != null && find(target, b.serial).role.equals("sub")) unbind(find(target, b.serial));
            return "";
        });

        route("smart/share/shareDevice", q -> {
            User u = user(q);
            User to = byName(q.get("email"));
            if (to == null || to == u) throw new Fail("403", "unknown user");
            List<Binding> offered = new ArrayList<>();
            for (String s : strings(q.need("deviceId"))) offered.add(binding(u, s));
            if (offered.stream().anyMatch(b -> !b.role.equals("owner"))) throw new Fail("403", "not the owner");
            offered.forEach(b -> { if (find(to, b.serial) == null) shares.computeIfAbsent(to.id, k -> new LinkedHashSet<>()).add(b.serial); });
            return "";
        });
        route("smart/share/getShare", q -> map("deviceid", new ArrayList<>(shares.getOrDefault(user(q).id, Set.of()))));
        route("smart/share/acceptShare", q -> {
            User u = user(q);
            Set<String> pending = shares.getOrDefault(u.id, new HashSet<>());
            for (String s : strings(q.get("accept") != null ? q.get("accept") : q.need("reject"))) {
                if (!pending.remove(s)) continue;
                if (q.get("accept") != null && owner(s) != null && find(u, s) == null) bind(u, devices.get(s), "shared").title = owner(s).title;
            }
            return new ArrayList<>(pending);
        });

        route("smart/place_group/list", q -> { User u = user(q); return list(homes.values(), h -> h.owner.equals(u.id), Comparator.comparingInt((Place h) -> -h.seq), this::json); });
        route("smart/place_group/view", q -> json(home(q, "id")));
        route("smart/place_group/add", q -> {
            User u = user(q);
            return json(place(homes, u.id, q));
        });
        route("smart/place_group/update", q -> { Place h = home(q, "id"); edit(h, q); return json(h); });
        route("smart/place_group/delete", q -> {
            Place h = home(q, "id");
            for (Place r : new ArrayList<>(rooms.values())) if (r.owner.equals(h.id)) deleteRoom(r);
            homes.remove(h.id);
            return map("id", h.id);
        });
        route("smart/place_group_room/list", q -> { Place h = home(q, "place_group_id"); return list(rooms.values(), r -> r.owner.equals(h.id), Comparator.comparingInt((Place r) -> -r.seq), this::json); });
        route("smart/place_group_room/view", q -> json(room(q)));
        route("smart/place_group_room/add", q -> {
            Place h = home(q, "place_group_id");
            return json(place(rooms, h.id, q));
        });
        route("smart/place_group_room/update", q -> { Place r = room(q); edit(r, q); return json(r); });
        route("smart/place_group_room/delete", q -> {
            Place h = home(q, "place_group_id");
            List<String> ids = q.list("id[]");
            for (Place r : new ArrayList<>(rooms.values())) if (r.owner.equals(h.id) && ids.contains(r.id)) deleteRoom(r);
            return ids;
        });
        route("user/reorder-items", this::reorder);

        route("scene/list", q -> { User u = user(q); return list(scenes.values(), s -> s.userId.equals(u.id), Comparator.comparingInt((Scene s) -> -s.seq), s -> map("id", s.id, "name", s.name, "icon", s.icon, "seq", String.valueOf(s.seq))); });
        route("scene/view", q -> json(scene(q, "id")));
        route("scene/create", q -> {
            User u = user(q);
            Scene s = new Scene();
            s.id = id();
            s.userId = u.id;
            s.name = q.need("name").trim();
            s.icon = String.valueOf(Integer.parseInt(number(q.need("icon"))));
            s.seq = scenes.values().stream().filter(x -> x.userId.equals(u.id)).mapToInt(x -> x.seq - 1).min().orElse(0);
            scenes.put(s.id, s);
            return json(s);
        });
        route("scene/update", q -> {
            Scene s = scene(q, "id");
            if (q.get("name") != null) s.name = q.need("name").trim();
            if (q.get("icon") != null) s.icon = number(q.get("icon"));
            return json(s);
        });
        route("scene/delete", q -> {
            User u = user(q);
            List<String> ids = q.list("ids[]");
            scenes.values().removeIf(s -> s.userId.equals(u.id) && ids.contains(s.id));
            for (Binding b : bindings.values()) {
                if (ids.contains(b.scene1)) b.scene1 = null;
                if (ids.contains(b.scene2)) b.scene2 = null;
            }
            return ids;
        });
        route("scene/execute", q -> {
            Scene s = scene(q, "id");
            for (Item a : s.actions) apply(bindings.get(a.udid), a.actions);
            return json(s);
        });
        route("scene-action/create", q -> {
            Scene s = scene(q, "scene_id");
            return json(item(s.actions, s.id, own(user(q), q.get("user_device_id")), q));
        });
        route("scene-action/update", q -> {
            Item a = child(scene(q, "scene_id").actions, q.get("id"));
            a.actions = actions(q);
            return json(a);
        });
        route("scene-action/delete", q -> { Scene s = scene(q, "scene_id"); s.actions.remove(child(s.actions, q.get("id"))); return json(s); });

        route("rule/list", q -> { User u = user(q); return list(rules.values(), r -> r.userId.equals(u.id), Comparator.comparing((Rule r) -> r.id), r -> json(r, false)); });
        route("rule/view", q -> json(rule(q, "id"), true));
        route("rule/create", q -> {
            Rule r = new Rule();
            r.id = id();
            r.userId = user(q).id;
            r.name = q.need("name").trim();
            rules.put(r.id, r);
            return json(r, true);
        });
        route("rule/update", q -> {
            Rule r = rule(q, "id");
            if (q.get("name") != null) r.name = q.need("name").trim();
            if (q.get("is_enabled") != null) r.enabled = q.get("is_enabled").equals("1") || q.get("is_enabled").equalsIgnoreCase("true");
            if (q.get("effective_time") != null) r.time = q.get("effective_time");
            return json(r, true);
        });
        route("rule/delete", q -> {
            User u = user(q);
            List<String> ids = new ArrayList<>(q.list("id[]"));
            if (q.get("id") != null) ids.add(q.get("id"));
            rules.values().removeIf(r -> r.userId.equals(u.id) && ids.contains(r.id));
            return ids;
        });
        route("rule-action/create", q -> {
            Rule r = rule(q, "rule_id");
            Binding b = own(user(q), q.get("user_device_id"));
            if (r.actions.size() >= LIMIT) throw new Fail("422", "too many actions");
            return json(item(r.actions, r.id, b, q));
        });
        route("rule-action/update", q -> {
            Item a = child(rule(q, "rule_id").actions, q.get("id"));
            a.actions = actions(q);
            return json(a);
        });
        route("rule-action/delete", q -> { Rule r = rule(q, "rule_id"); r.actions.remove(child(r.actions, q.get("id"))); return json(r, true); });
        route("ruleunit/create", q -> {
            Rule r = rule(q, "rule_id");
            Binding b = own(user(q), q.get("user_device_id"));
            if (r.units.size() >= LIMIT) throw new Fail("422", "too many conditions");
            Item unit = new Item();
            unit.id = id();
            unit.parent = r.id;
            unit.udid = b.id;
            unit(unit, q);
            r.units.add(unit);
            return json(unit);
        });
        route("ruleunit/update", q -> {
            Rule r = rule(q, "rule_id");
            Item unit = child(r.units, q.get("id"));
            if (q.get("user_device_id") != null) unit.udid = own(user(q), q.get("user_device_id")).id;
            unit(unit, q);
            return json(unit);
        });
        route("ruleunit/delete", q -> { Rule r = rule(q, "rule_id"); r.units.remove(child(r.units, q.get("id"))); return json(r, true); });

        route("device/report", q -> {
            Map<String, String> fields = new LinkedHashMap<>();
            q.params.forEach((k, v) -> fields.put(k, v.get(0)));
            Device d = report(fields);
            Binding b = owner(d.serial);
            return json(b != null ? b : blank(d.serial));
        });
    }

    private void route(String path, Handler h) {
        routes.put(path, h);
    }

    boolean has(String path) {
        return routes.containsKey(path);
    }

    /** Runs the path's handler and wraps its result in the app's reply envelope. */
    String call(String path, Req q) {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Object data = routes.get(path).run(q);
            reply.put("resCode", "200");
            reply.put("resMessage", "OK");
            reply.put("resData", data);
        } catch (Fail f) {
            reply.put("resCode", f.code);
            reply.put("resMessage", f.getMessage());
            reply.put("resData", "");
        } catch (RuntimeException e) {
            reply.put("resCode", "422");
            reply.put("resMessage", String.valueOf(e.getMessage()));
            reply.put("resData", "");
        }
        return GSON.toJson(reply);
    }

    /** An uploaded picture at the path the app loads it from (pic/<user_device_id>, profile/<userId>), or null. */
    Part picture(String path) {
        String[] p = path.split("/");
        if (p.length != 2) return null;
        if (p[0].equals("pic") && bindings.containsKey(p[1])) return bindings.get(p[1]).pic;
        if (p[0].equals("profile") && users.containsKey(p[1])) return users.get(p[1]).photo;
        return null;
    }

    // ---- users

    /** Sign-up from the register page: "" when the account was made, else what is wrong. */
    String register(String email, String password, String nickname) {
        if (email == null || !email.contains("@")) return "Enter an e-mail address.";
        if (password == null || password.length() < 6 || password.length() > 20) return "The password needs 6 to 20 characters.";
        if (byName(email) != null) return "This e-mail address is already registered.";
        User u = new User();
        u.id = id();
        u.username = email.trim().toLowerCase();
        u.password = password;
        u.nickname = nickname == null ? "" : nickname.trim();
        users.put(u.id, u);
        return "";
    }

    private Object login(Req q) throws Fail {
        User u = byName(q.get("username"));
        if (u == null || !u.password.equals(q.get("password"))) throw new Fail("403", "wrong e-mail or password");
        if (!u.activated) throw new Fail("401", "account not activated");
        if (q.get("token") != null) u.tokens.add(q.get("token"));
        return map("userId", u.id, "pw_session", u.session, "appinterval", "7", "nickname", u.nickname, "mode", u.mode);
    }

    private Object setPassword(Req q) throws Fail {
        User u = user(q);
        if (!u.password.equals(q.get("oldpwd"))) throw new Fail("403", "wrong password");
        String pw = q.need("newpwd");
        if (pw.length() < 6 || pw.length() > 20) throw new Fail("422", "6 to 20 characters");
        u.password = pw;
        u.session = UUID.randomUUID().toString();
        return "";
    }

    private Object resetPassword(Req q) throws Fail {
        User u = byName(q.get("username"));
        if (u == null) throw new Fail("403", "unknown e-mail");
        long now = System.currentTimeMillis();
        if (now - u.lastReset < 60_000) throw new Fail("429", "asked again too soon");
        u.lastReset = now;
        return "";
    }

    private Object profile(Req q) throws Fail {
        User u = user(q);
        if (!q.files.isEmpty()) u.photo = upload(q, "thumbnail", u.photo);
        if (q.get("nickname") != null) u.nickname = q.need("nickname").trim();
        return map("username", u.username, "nickname", u.nickname,
                "thumbnail_relative_url", u.photo == null ? "" : "profile/" + u.id + "?v=" + u.photo.version);
    }

    private Part upload(Req q, String name, Part old) throws Fail {
        Part p = q.files.get(name);
        if (p == null || p.bytes.length == 0) throw new Fail("422", name + " is missing");
        if (p.type == null || p.type.contains("*")) p.type = "application/octet-stream";
        p.version = old == null ? 1 : old.version + 1;
        return p;
    }

    private User user(Req q) throws Fail {
        User u = users.get(q.get("userId"));
        if (u == null) throw new Fail("401", "unknown user");
        return u;
    }

    private User byName(String name) {
        if (name == null) return null;
        return users.values().stream().filter(u -> u.username.equals(name.trim().toLowerCase())).findFirst().orElse(null);
    }

    private String mode(String m) throws Fail {
        if (!MODES.contains(m)) throw new Fail("422", "mode is one of " + MODES);
        return m;
    }

    // ---- devices

    private static String product(String serial) {
        return serial.substring(5, 7);
    }

    private static String kind(String code) {
        if (code.matches("90|11|9[1-9]|5[1-6]|81")) return "socket";
        if (code.matches("2[0-2]|2[4-9]")) return "light";
        return code.matches("3[0-9]") ? "camera" : "sensor";
    }

    /** A serial the app accepts: 15 characters, customer code A8888 or A?013. */
    private static String serial(String s) throws Fail {
        if (s == null || s.length() != 15 || !(s.startsWith("A8888") || s.matches("A.013.*"))) throw new Fail("403", "wrong device id");
        return s;
    }

    private Device device(String serial) {
        return devices.computeIfAbsent(serial, s -> {
            Device d = new Device();
            d.serial = s;
            d.time = now();
            d.fever.put("F", "2550255");
            d.fever.put("timezone", "0.000000");
            String code = product(s);
            features(d, switch (kind(code)) {
                case "socket" -> code.equals("96") ? "40000004" : code.equals("97") ? "60000004" : "20000006";
                case "light" -> "20000004";
                default -> "00000000";
            });
            return d;
        });
    }

    private Device device(Binding b) {
        return devices.get(b.serial);
    }

    /** features bits 29-31 give the number of plugs; one Plug per sub id "00", "01", "02". */
    private void features(Device d, String hex) {
        int n = Integer.parseInt(hex, 16) >>> 29;
        d.features = hex.toUpperCase();
        for (int i = 0; i < 3; i++) {
            String sub = String.format("%02d", i);
            if (i >= n) d.plugs.remove(sub);
            else if (!d.plugs.containsKey(sub)) {
                Plug p = new Plug();
                p.log.add(new long[]{System.currentTimeMillis() / 1000, 0});
                d.plugs.put(sub, p);
            }
        }
    }

    private Binding owner(String serial) {
        return bindings.values().stream().filter(b -> b.serial.equals(serial) && b.role.equals("owner")).findFirst().orElse(null);
    }

    private Binding find(User u, String serial) {
        return bindings.values().stream().filter(b -> b.userId.equals(u.id) && b.serial.equalsIgnoreCase(serial)).findFirst().orElse(null);
    }

    /** The user's binding of a serial (the app's deviceId). */
    private Binding binding(User u, String serial) throws Fail {
        Binding b = serial == null ? null : find(u, serial);
        if (b == null) throw new Fail("403", "no such device");
        return b;
    }

    /** The user's binding by user_device_id. */
    private Binding own(User u, String udid) throws Fail {
        Binding b = bindings.get(udid);
        if (b == null || !b.userId.equals(u.id)) throw new Fail("403", "no such device");
        return b;
    }

    private Plug plug(Binding b, String sub) throws Fail {
        Plug p = device(b).plugs.get(sub == null ? "00" : sub);
        if (p == null) throw new Fail("403", "no such plug");
        return p;
    }

    private Binding bind(User u, Device d, String role) {
        Binding b = new Binding();
        b.id = id();
        b.userId = u.id;
        b.serial = d.serial;
        b.role = role;
        // A new binding is named after its kind ("Socket", "Light", "Sensor", "Camera") until renamed.
        String kind = kind(product(d.serial));
        b.title = kind.substring(0, 1).toUpperCase() + kind.substring(1);
        b.picUrl = "default.jpg";
        b.seq = bindings.values().stream().filter(x -> x.userId.equals(u.id)).mapToInt(x -> x.seq + 1).max().orElse(0);
        bindings.put(b.id, b);
        return b;
    }

    /** Unbinding the owner drops every binding and pending share of the device. */
    private void unbind(Binding b) {
        Predicate<Binding> gone = b.role.equals("owner") ? x -> x.serial.equals(b.serial) : x -> x == b;
        Set<String> ids = bindings.values().stream().filter(gone).map(x -> x.id).collect(Collectors.toSet());
        bindings.keySet().removeAll(ids);
        if (b.role.equals("owner")) shares.values().forEach(s -> s.remove(b.serial));
        scenes.values().forEach(s -> s.actions.removeIf(a -> ids.contains(a.udid)));
        rules.values().forEach(r -> { r.actions.removeIf(a -> ids.contains(a.udid)); r.units.removeIf(a -> ids.contains(a.udid)); });
    }

    /** The device object of the list and detail replies, as this binding's user sees it. */
    private Map<String, Object> json(Binding b) {
        Device d = device(b);
        Map<String, Object> o = map("id", d.serial, "user_device_id", b.id, "type", product(d.serial), "title", b.title,
                "time", d.time, "picUrl", b.picUrl, "version", d.version, "battery", d.battery, "localalarm", d.localalarm,
                "seq", String.valueOf(b.seq), "scode", d.scode, "change", b.change, "is_lost", d.lost,
                "sensitivity", String.valueOf(d.sensitivity), "dst", d.dst, "place_group_room_id", b.roomId,
                "notice_mode", b.noticeMode, "not_in_alert", d.notInAlert, "features", d.features, "deviceFeverData", d.fever);
        if (d.mac != null) o.put("device", map("mac_address", d.mac));
        if (!d.plugs.isEmpty()) {
            Map<String, Object> subs = new TreeMap<>();
            d.plugs.forEach((k, p) -> subs.put(k, map("L", p.L, "timers", p.timers)));
            o.put("subDevicesFeverData", subs);
        }
        for (String[] s : new String[][]{{"deviceScene1", b.scene1}, {"deviceScene2", b.scene2}})
            if (s[1] != null && scenes.containsKey(s[1])) o.put(s[0], map("id", s[1], "name", scenes.get(s[1]).name, "icon", scenes.get(s[1]).icon));
        return o;
    }

    private Binding blank(String serial) {
        Binding b = new Binding();
        b.serial = serial;
        b.picUrl = "default.jpg";
        return b;
    }

    private Object deviceCommand(Req q) throws Fail {
        User u = user(q);
        Binding b = binding(u, q.get("deviceId"));
        String[] scenes = {q.get("scene1"), q.get("scene2")};
        for (String s : scenes) if (s != null && !s.equals("NULL") && !this.scenes.containsKey(s)) throw new Fail("403", "no such scene");
        if (scenes[0] != null) b.scene1 = scenes[0].equals("NULL") ? null : scenes[0];
        if (scenes[1] != null) b.scene2 = scenes[1].equals("NULL") ? null : scenes[1];
        if (q.get("dst") != null) device(b).dst = q.get("dst").equals("1");
        if (q.get("notice_mode") != null) b.noticeMode = mode(q.get("notice_mode"));
        if (q.get("title") != null) b.title = q.need("title").trim();
        String room = q.get("place_group_room_id");
        if (room != null && !room.isEmpty() && (!rooms.containsKey(room) || !homes.get(rooms.get(room).owner).owner.equals(u.id)))
            throw new Fail("403", "no such room");
        if (room != null) b.roomId = room;
        return json(b);
    }

    private Object codeValue(Req q) throws Fail {
        Binding b = binding(user(q), q.get("deviceId"));
        String key = q.need("key");
        String value = key.equals("COLOR") ? rgb(q) : q.need("value");
        if (key.equals("timezone")) device(b).fever.put("timezone", value.replace(',', '.'));
        else set(b, key, value);
        return device(b).fever;
    }

    private Object multiControl(Req q) throws Fail {
        User u = user(q);
        String action = q.need("action");
        String value = action.equals("LIGHT_COLOR_RGB") ? rgb(q) : q.need("value");
        List<Binding> targets = new ArrayList<>();
        for (String id : strings(q.need("userdevice_ids"))) targets.add(own(u, id));
        for (Binding b : targets) if (!set(b, action, value)) throw new Fail("422", "unknown action");
        return targets.stream().map(b -> b.id).collect(Collectors.toList());
    }

    /** value[r], value[g], value[b] (0-255) as RRGGBB. */
    private static String rgb(Req q) throws Fail {
        StringBuilder s = new StringBuilder();
        for (String c : new String[]{"r", "g", "b"}) s.append(String.format("%02X", Integer.parseInt(q.need("value[" + c + "]").trim()) & 0xFF));
        return s.toString();
    }

    /**
     * One setting of a device, named as in scene/rule actions, multi-device-control actions or
     * commandCodeValueUpdate keys. False for a name it doesn't know.
     */
    private boolean set(Binding b, String key, String v) throws Fail {
        Device d = device(b);
        switch (key) {
            case "POWER" -> { for (String sub : d.plugs.keySet()) power(d, sub, v); }
            case "SENSOR_MODE", "NOTIFICATION" -> b.noticeMode = mode(v);
            case "COLOR", "COLOR_RGB", "LIGHT_COLOR_RGB" -> { d.fever.put("COLOR", v); d.fever.remove("colorKelvin"); }
            case "COLOR_WHITE", "COLOR_TEMP", "LIGHT_COLOR_WHITE_KELVIN" -> d.fever.put("colorKelvin", number(v));
            case "COLOR_BRIGHTNESS", "BRIGHTNESS", "LIGHT_COLOR_BRIGHTNESS" -> d.fever.put("BRIGHTNESS", number(v));
            case "N", "LIGHT_COLOR" -> { d.fever.put("N", v); d.fever.remove("colorKelvin"); }
            case "S", "SENSITIVITY" -> { d.sensitivity = Integer.parseInt(v.trim(), 16); d.fever.put("S", String.valueOf(d.sensitivity)); }
            case "LOCAL_ALARM" -> d.localalarm = onOff(v);
            case "PUSH_LOCAL_ALERT" -> { }
            default -> { if (!key.matches("[A-Za-z0-9_]+")) return false; d.fever.put(key, v); }
        }
        return true;
    }

    /** Switches one plug; a change is logged for the history and the power readings. */
    private void power(Device d, String sub, String control) throws Fail {
        Plug p = d.plugs.get(sub);
        if (p == null) return;
        if (!control.matches("0?[01]")) throw new Fail("422", "control is 00 or 01");
        String l = control.endsWith("1") ? "01" : "00";
        if (l.equals(p.L)) return;
        p.L = l;
        p.log.add(new long[]{System.currentTimeMillis() / 1000, l.equals("01") ? 1 : 0});
        history(d, l.equals("01") ? "ON" : "OFF");
    }

    private void history(Device d, String status) {
        d.time = now();
        d.history.add(0, map("status", status, "time", String.valueOf(System.currentTimeMillis() / 1000)));
        if (d.history.size() > 200) d.history.remove(200);
    }

    /**
     * Power readings of one plug, "FF" + 8 hex digits of seconds + 2 hex digits of current (0.1 A),
     * every 10 minutes over the last day and now: 0 while off, and while on a load of 1.0-1.4 A
     * that follows the time of day.
     */
    private List<String> readings(String serial, Plug p) {
        long now = System.currentTimeMillis() / 1000, step = 600;
        List<String> out = new ArrayList<>();
        for (long t = Math.max(p.log.get(0)[0], now - 86400) / step * step; t <= now; t = t == now ? now + 1 : Math.min(t + step, now)) {
            long on = 0;
            for (long[] e : p.log) if (e[0] <= t) on = e[1];
            out.add(String.format("FF%08X%02X", t, on == 0 ? 0 : 10 + (t / 3600 + serial.hashCode() & 0xFFFF) % 5));
        }
        return out;
    }

    private Map<String, Object> bounds(Binding b) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (String k : BOUNDS) o.put(k, b.userData.getOrDefault(k, k.endsWith("BELOW") ? "0" : "120"));
        return o;
    }

    private Object confirmPairing(Req q) throws Fail {
        User u = user(q);
        Device d = devices.get(q.get("deviceId"));
        if (d == null) throw new Fail("403", "device has not reported yet");
        Binding b = owner(d.serial);
        if (b != null && !b.userId.equals(u.id)) {
            if (!"1".equals(q.get("clear_other"))) throw new Fail("403", "paired to another user");
            unbind(b);
            b = null;
        }
        if (b == null) b = bind(u, d, "owner");
        return json(b);
    }

    /**
     * A device's own report (device/report, and each device of a seed file): its status in the
     * app's field names. An unowned device is bound to the username/userId it names.
     */
    Device report(Map<String, String> f) throws Fail {
        Device d = device(serial(f.containsKey("deviceId") ? f.get("deviceId") : f.get("id")));
        User u = f.containsKey("username") ? byName(f.get("username")) : users.get(f.get("userId"));
        if ((f.containsKey("username") || f.containsKey("userId")) && u == null) throw new Fail("401", "unknown user");
        if (f.containsKey("features")) features(d, f.get("features"));
        Binding b = owner(d.serial);
        if (b == null && u != null) b = bind(u, d, "owner");
        for (Map.Entry<String, String> e : f.entrySet()) {
            String k = e.getKey(), v = e.getValue();
            String[] path = k.replace("]", "").split("\\[");
            switch (path[0]) {
                case "version" -> d.version = v;
                case "battery" -> d.battery = v;
                case "is_lost" -> d.lost = Boolean.parseBoolean(v);
                case "dst" -> d.dst = Boolean.parseBoolean(v);
                case "not_in_alert" -> d.notInAlert = v;
                case "localalarm" -> d.localalarm = onOff(v);
                case "sensitivity" -> set(b != null ? b : blank(d.serial), "S", Integer.toHexString(Integer.parseInt(v)));
                case "event" -> history(d, v);
                case "scode" -> {
                    String s = v.equalsIgnoreCase("on") ? "on" : "off";
                    if (s.equals(d.scode)) break;
                    d.scode = s;
                    history(d, s.toUpperCase());
                    if (s.equals("on")) bindings.values().stream().filter(x -> x.serial.equals(d.serial)).forEach(x -> x.change = "change");
                }
                case "device" -> { if (path.length == 2 && path[1].equals("mac_address")) d.mac = v; }
                case "deviceFeverData" -> { if (path.length == 2) d.fever.put(path[1], v); }
                case "subDevicesFeverData" -> {
                    if (path.length != 3 || !d.plugs.containsKey(path[1])) break;
                    if (path[2].equals("L")) power(d, path[1], v);
                    else if (path[2].equals("timers")) d.plugs.get(path[1]).timers = strings(v);
                }
                case "title", "notice_mode", "picUrl" -> {
                    if (b == null) break;
                    if (path[0].equals("title")) b.title = v;
                    else if (path[0].equals("picUrl")) b.picUrl = v;
                    else b.noticeMode = mode(v);
                }
                default -> { }
            }
        }
        return d;
    }

    // ---- homes and rooms

    /** A new home or room goes to the end of its list. */
    private Place place(Map<String, Place> into, String owner, Req q) throws Fail {
        Place p = new Place();
        edit(p, q);
        p.id = id();
        p.owner = owner;
        p.room = into == rooms;
        p.seq = into.values().stream().filter(x -> x.owner.equals(owner)).mapToInt(x -> x.seq - 1).min().orElse(0);
        into.put(p.id, p);
        return p;
    }

    /** Applies the fields sent (a missing one stays); a new picture gets a new modify time. */
    private void edit(Place p, Req q) throws Fail {
        if (q.get("name") != null || p.name == null) p.name = q.need("name").trim();
        if (q.get("type") != null) p.type = String.valueOf(Integer.parseInt(number(q.get("type"))));
        if (q.get("notification_mode") != null) p.notification = q.get("notification_mode");
        if (q.get("thumbnail") != null) {
            p.thumbnail = q.get("thumbnail").isEmpty() ? null : q.get("thumbnail");
            p.time = p.thumbnail == null ? null : String.valueOf(System.currentTimeMillis());
        }
    }

    private Map<String, Object> json(Place p) {
        Map<String, Object> o = map("id", p.id, "name", p.name, "seq", String.valueOf(p.seq));
        if (p.room) o.putAll(map("place_group_id", p.owner, "type", p.type, "notification_mode", p.notification));
        if (p.thumbnail != null) o.putAll(map("thumbnail", p.thumbnail, "thumbnail_modify_time", p.time));
        return o;
    }

    private Place home(Req q, String key) throws Fail {
        User u = user(q);
        Place h = homes.get(q.get(key));
        if (h == null || !h.owner.equals(u.id)) throw new Fail("403", "no such home");
        return h;
    }

    private Place room(Req q) throws Fail {
        Place h = home(q, "place_group_id");
        Place r = rooms.get(q.get("id"));
        if (r == null || !r.owner.equals(h.id)) throw new Fail("403", "no such room");
        return r;
    }

    private void deleteRoom(Place r) {
        rooms.remove(r.id);
        bindings.values().stream().filter(b -> b.roomId.equals(r.id)).forEach(b -> b.roomId = "");
    }

    /** items[] come in reverse display order: the lists show the highest seq first. */
    private Object reorder(Req q) throws Fail {
        User u = user(q);
        List<String> items = q.list("items[]");
        String type = q.need("type");
        for (int i = 0; i < items.size(); i++) {
            String id = items.get(i);
            switch (type) {
                case "PLACEGROUP" -> {
                    Place h = homes.get(id);
                    if (h == null || !h.owner.equals(u.id)) throw new Fail("403", "no such home");
                    h.seq = i;
                }
                case "PLACEGROUPROOM" -> {
                    Place r = rooms.get(id);
                    if (r == null || !r.owner.equals(home(q, "id").id)) throw new Fail("403", "no such room");
                    r.seq = i;
                }
                case "SCENE" -> {
                    Scene s = scenes.get(id);
                    if (s == null || !s.userId.equals(u.id)) throw new Fail("403", "no such scene");
                    s.seq = i;
                }
                default -> throw new Fail("422", "unknown type");
            }
        }
        return items;
    }

    // ---- scenes and rules

    private Scene scene(Req q, String key) throws Fail {
        User u = user(q);
        Scene s = scenes.get(q.get(key));
        if (s == null || !s.userId.equals(u.id)) throw new Fail("403", "no such scene");
        return s;
    }

    private Rule rule(Req q, String key) throws Fail {
        User u = user(q);
        Rule r = rules.get(q.get(key));
        if (r == null || !r.userId.equals(u.id)) throw new Fail("403", "no such rule");
        return r;
    }

    private static Item child(List<Item> items, String id) throws Fail {
        return items.stream().filter(i -> i.id.equals(id)).findFirst().orElseThrow(() -> new Fail("403", "no such item"));
    }

    private Item item(List<Item> into, String parent, Binding b, Req q) throws Fail {
        Item a = new Item();
        a.id = id();
        a.parent = parent;
        a.udid = b.id;
        a.actions = actions(q);
        into.add(a);
        return a;
    }

    /** The actions field: a JSON object of settings, kept as the text sent. */
    private static String actions(Req q) throws Fail {
        String text = q.need("actions");
        try {
            JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("422", "actions is not a JSON object");
        }
        return text;
    }

    /** Runs stored actions (scene execute) on a device. */
    private void apply(Binding b, String actions) throws Fail {
        if (b == null) return;
        JsonObject o = JsonParser.parseString(actions).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) set(b, e.getKey(), e.getValue().getAsString());
    }

    /** Rule-unit bounds are sent in °C ("NULL" for none) and kept in the °C+40 form the app shows. */
    private static void unit(Item u, Req q) throws Fail {
        u.unitKey = q.need("unit_key");
        String[] b = {q.get("F_INTERNAL_TRIGGER_ABOVE"), q.get("F_INTERNAL_TRIGGER_BELOW")};
        for (int i = 0; i < 2; i++)
            b[i] = b[i] == null || b[i].equalsIgnoreCase("NULL") ? null : String.valueOf(Integer.parseInt(number(b[i])) + 40);
        u.above = b[0];
        u.below = b[1];
    }

    private Map<String, Object> json(Scene s) {
        List<Object> actions = new ArrayList<>();
        for (Item a : s.actions) {
            Map<String, Object> o = json(a);
            o.put("userdevice", json(bindings.get(a.udid)));
            actions.add(o);
        }
        return map("id", s.id, "name", s.name, "icon", s.icon, "seq", String.valueOf(s.seq), "sceneActions", actions);
    }

    private Map<String, Object> json(Item i) {
        Map<String, Object> o = map("id", i.id, "user_device_id", i.udid);
        if (i.unitKey == null) {
            o.put(scenes.containsKey(i.parent) ? "scene_id" : "rule_id", i.parent);
            o.put("actions", i.actions);
        } else {
            o.putAll(map("rule_id", i.parent, "unit_key", i.unitKey, "userId", rules.get(i.parent).userId));
            if (i.above != null) o.put("F_INTERNAL_TRIGGER_ABOVE", i.above);
            if (i.below != null) o.put("F_INTERNAL_TRIGGER_BELOW", i.below);
        }
        return o;
    }

    private Map<String, Object> json(Rule r, boolean full) {
        Map<String, Object> o = map("id", r.id, "name", r.name, "is_enabled", r.enabled);
        if (r.time != null) o.put("effective_time", r.time);
        if (full) {
            o.put("allRuleUnits", r.units.stream().map(this::json).collect(Collectors.toList()));
            o.put("allRuleActions", r.actions.stream().map(this::json).collect(Collectors.toList()));
        } else {
            o.put("allRuleUnitsUserDeviceID", r.units.stream().map(i -> i.udid).collect(Collectors.toList()));
            o.put("allRuleActionsUserDeviceID", r.actions.stream().map(i -> i.udid).collect(Collectors.toList()));
        }
        return o;
    }

    // ---- seed and helpers

    /**
     * {"android_min_app_version": "1", "users": [{username, password, nickname, mode}], "devices": [{id, username, ...}],
     * "shares": [{id, to}] (a device offered by its owner to the user named "to", not yet accepted),
     * "homes": [{username, name, rooms: [{name, type, devices: [serial, ...]}]}],
     * "scenes" and "rules": see seed(kind, o)}
     */
    void seed(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.has("android_min_app_version")) minAppVersion = root.get("android_min_app_version").getAsString();
        if (root.has("users")) for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            String name = (o.has("username") ? o.get("username") : o.get("email")).getAsString();
            String problem = register(name, o.get("password").getAsString(), o.has("nickname") ? o.get("nickname").getAsString() : "");
            if (!problem.isEmpty()) throw new IllegalArgumentException(name + ": " + problem);
            if (o.has("mode")) byName(name).mode = o.get("mode").getAsString();
            if (o.has("activated")) byName(name).activated = o.get("activated").getAsBoolean();
        }
        if (root.has("devices")) for (JsonElement e : root.getAsJsonArray("devices")) {
            Map<String, String> fields = new LinkedHashMap<>();
            flatten("", e, fields);
            try {
                report(fields);
            } catch (Fail f) {
                throw new IllegalArgumentException(e + ": " + f.getMessage());
            }
        }
        if (root.has("shares")) for (JsonElement e : root.getAsJsonArray("shares")) {
            JsonObject o = e.getAsJsonObject();
            shares.computeIfAbsent(byName(o.get("to").getAsString()).id, k -> new LinkedHashSet<>()).add(o.get("id").getAsString());
        }
        if (root.has("homes")) for (JsonElement e : root.getAsJsonArray("homes")) {
            JsonObject o = e.getAsJsonObject();
            try {
                User u = byName(o.get("username").getAsString());
                Place h = place(homes, u.id, new Req(Map.of("name", List.of(o.get("name").getAsString())), Map.of()));
                if (o.has("rooms")) for (JsonElement r : o.getAsJsonArray("rooms")) {
                    JsonObject ro = r.getAsJsonObject();
                    Place room = place(rooms, h.id, new Req(Map.of("name", List.of(ro.get("name").getAsString()),
                            "type", List.of(ro.has("type") ? ro.get("type").getAsString() : "0")), Map.of()));
                    if (ro.has("devices")) for (JsonElement s : ro.getAsJsonArray("devices")) binding(u, s.getAsString()).roomId = room.id;
                }
            } catch (Fail | RuntimeException f) {
                throw new IllegalArgumentException(e + ": " + f.getMessage());
            }
        }
        for (String kind : new String[]{"scene", "rule"})
            if (root.has(kind + "s")) for (JsonElement e : root.getAsJsonArray(kind + "s")) {
                try {
                    seed(kind, e.getAsJsonObject());
                } catch (Fail f) {
                    throw new IllegalArgumentException(e + ": " + f.getMessage());
                }
            }
    }

    /**
     * A scene or rule of the seed, made through the app's own paths: {username, name, icon or
     * is_enabled and effective_time, actions: [{device (serial), actions: {...}}], units: [{device,
     * unit_key, F_INTERNAL_TRIGGER_ABOVE/BELOW (°C)}]}.
     */
    private void seed(String kind, JsonObject o) throws Fail {
        User u = byName(o.get("username").getAsString());
        Map<String, List<String>> f = new HashMap<>();
        f.put("userId", List.of(u.id));
        for (String k : new String[]{"name", "icon", "is_enabled", "effective_time"})
            if (o.has(k)) f.put(k, List.of(o.get(k).getAsString()));
        String id = (String) ((Map<?, ?>) routes.get(kind + "/create").run(new Req(f, Map.of()))).get("id");
        f.put("id", List.of(id));
        if (kind.equals("rule")) routes.get("rule/update").run(new Req(f, Map.of()));
        for (String list : new String[]{"actions", "units"})
            if (o.has(list)) for (JsonElement x : o.getAsJsonArray(list)) {
                Map<String, List<String>> g = new HashMap<>(Map.of("userId", List.of(u.id), kind + "_id", List.of(id)));
                for (Map.Entry<String, JsonElement> c : x.getAsJsonObject().entrySet())
                    g.put(c.getKey(), List.of(c.getValue().isJsonPrimitive() ? c.getValue().getAsString() : c.getValue().toString()));
                g.put("user_device_id", List.of(binding(u, g.get("device").get(0)).id));
                routes.get(list.equals("units") ? "ruleunit/create" : kind + "-action/create").run(new Req(g, Map.of()));
            }
    }

    /** Nested JSON as form-style keys: {"a": {"b": 1}} gives a[b]=1; arrays are joined with commas. */
    private static void flatten(String key, JsonElement e, Map<String, String> out) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet())
                flatten(key.isEmpty() ? c.getKey() : key + "[" + c.getKey() + "]", c.getValue(), out);
        } else if (e.isJsonArray()) {
            List<String> parts = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> parts.add(x.getAsString()));
            out.put(key, String.join(",", parts));
        } else {
            out.put(key, e.getAsString());
        }
    }

    /** 24 hex digits, as the app's lists read them (stable ids from the first 8 or 10, or the last 8). */
    private String id() {
        return String.format("%08x", nextId++).repeat(3);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String onOff(String v) {
        return v.equals("1") || v.equalsIgnoreCase("enable") ? "enable" : "disable";
    }

    /** A decimal number as a plain string; the app sometimes sends ints formatted as decimals. */
    private static String number(String v) throws Fail {
        try {
            double d = Double.parseDouble(v.trim().replace(',', '.'));
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        } catch (NumberFormatException e) {
            throw new Fail("422", "not a number: " + v);
        }
    }

    /** A comma list (possibly with a trailing comma) or a JSON array of strings. */
    private static List<String> strings(String v) {
        if (v.trim().startsWith("[")) {
            List<String> out = new ArrayList<>();
            JsonParser.parseString(v).getAsJsonArray().forEach(x -> out.add(x.getAsString()));
            return out;
        }
        return Arrays.stream(v.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static <T> List<Object> list(java.util.Collection<T> all, Predicate<T> keep, Comparator<T> order, java.util.function.Function<T, Object> json) {
        return all.stream().filter(keep).sorted(order).map(json).collect(Collectors.toList());
    }
}
