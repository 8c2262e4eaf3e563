/*
 * Part of the stand-in for the app's backend (see LocalServer): the table of endpoints at the paths
 * of com.velravo.lrls.util.URLUtils, working from data.json and the state below.
 * Sign-in: SMS codes are printed on the console instead of sent. Billing: unpaid and not a member
 * unless /debug/setVip (called only by tests) set the user's levels.
 */
package lrlsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

final class Api {

    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Function<LocalServer.Req, Object>> R = new HashMap<>();
    private static final Random RND = new Random();
    private static JsonObject D;
    private static State S;
    private static File stateFile;

    /** Everything the server learns while running. */
    static class State {
        int seq = 1000;
        Map<String, JsonObject> users = new LinkedHashMap<>();
        Map<String, String> accounts = new HashMap<>();   // loginType|account -> user id
        Map<String, String[]> sms = new HashMap<>();      // sid -> {phone, code}
        Map<String, String> lastSid = new HashMap<>();    // phone -> sid
        Map<String, String> tokens = new HashMap<>();     // user id -> token
        Map<String, String> pushTokens = new HashMap<>(); // user id -> umeng token
        Set<String> likes = new LinkedHashSet<>();        // userId|type|typeId
        List<JsonObject> comments = new ArrayList<>();
        List<JsonObject> messages = new ArrayList<>();
        Set<String> noticesRead = new HashSet<>();        // userId|id
        Set<String> noticesDeleted = new HashSet<>();
        Map<String, Integer> counters = new TreeMap<>();
        List<JsonObject> feedback = new ArrayList<>();
        List<JsonObject> logs = new ArrayList<>();
        Set<String> received = new HashSet<>();           // phone|activityCode
        Map<String, String> orders = new HashMap<>();     // orderId -> user id
        Map<String, String> uploads = new HashMap<>();    // file name -> base64
    }

    static synchronized void init(String dataDir) throws IOException {
        InputStream in = Api.class.getResourceAsStream("data.json");
        if (in == null) in = new FileInputStream(System.getProperty("lrls.data", "stubs/server/src/lrlsserver/data.json"));
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            D = JsonParser.parseReader(reader).getAsJsonObject();
        }
        S = new State();
        stateFile = null;
        if (dataDir != null) {
            stateFile = new File(dataDir, "state.json");
            stateFile.getParentFile().mkdirs();
            if (stateFile.exists()) S = G.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class);
        }
    }

    static synchronized Object call(LocalServer.Req r) throws IOException {
        Function<LocalServer.Req, Object> h = R.get(r.path);
        if (h == null) return null;
        Object out = h.apply(r);
        if (stateFile != null) Files.write(stateFile.toPath(), G.toJson(S).getBytes(StandardCharsets.UTF_8));
        return out instanceof String ? out : G.toJson(out);
    }

    static synchronized byte[] upload(String name) {
        String b = S.uploads.get(name);
        return b == null ? null : Base64.getDecoder().decode(b);
    }

    // ---- envelope, data and paging helpers ----

    static JsonObject env(Object code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.add("code", G.toJsonTree(code));
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : G.toJsonTree(data));
        return o;
    }

    static JsonObject ok(Object data) {
        return env(200, "success", data);
    }

    static JsonObject fail(int code, String msg) {
        return env(code, msg, null);
    }

    static List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : D.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    static List<String> strings(JsonElement a) {
        List<String> l = new ArrayList<>();
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) l.add(e.getAsString());
        return l;
    }

    static JsonObject find(String key, String idKey, String id) {
        for (JsonObject o : list(key)) if (str(o, idKey).equals(id)) return o;
        return null;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String k) {
        try {
            return Long.parseLong(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray arr(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    /** The page pageNum (1-based) of pageSize items; empty past the end. */
    static <T> List<T> page(List<T> all, LocalServer.Req r, int defSize) {
        int size = Math.max(1, r.i("pageSize", defSize)), num = Math.max(1, r.i("pageNum", 1));
        int from = (num - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static JsonObject paged(List<JsonObject> all, LocalServer.Req r, int defSize) {
        return ok(arr(page(all, r, defSize)));
    }

    static long hot(JsonObject o) {
        return num(o, "likeNum") * 10 + num(o, "ringingPlayAmount") + num(o, "readNum") + num(o, "playNum") + num(o, "shareNum") * 5;
    }

    /** newOrHot "2": most popular first, otherwise newest first. */
    static List<JsonObject> sort(List<JsonObject> l, String newOrHot) {
        Comparator<JsonObject> c = "2".equals(newOrHot) ? Comparator.comparingLong(Api::hot)
                : Comparator.comparing((JsonObject o) -> str(o, "createTime"));
        l.sort(c.reversed());
        return l;
    }

    static boolean matches(JsonObject o, String q, String... keys) {
        if (q.isEmpty()) return false;
        for (String k : keys) {
            if (str(o, k).toLowerCase().contains(q.toLowerCase())) return true;
        }
        for (String t : strings(o.get("tags"))) if (t.equalsIgnoreCase(q)) return true;
        return false;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String newId() {
        return String.valueOf(++S.seq);
    }

    static int count(String key) {
        Integer n = S.counters.get(key);
        return n == null ? 0 : n;
    }

    static void bump(String key) {
        S.counters.put(key, count(key) + 1);
    }

    static boolean liked(String uid, String type, String id) {
        return S.likes.contains(uid + "|" + type + "|" + id);
    }

    static int likes(String type, String id) {
        int n = 0;
        for (String k : S.likes) if (k.endsWith("|" + type + "|" + id)) n++;
        return n;
    }

    /** Ids the user liked of one kind, latest first. */
    static List<String> myLikes(String uid, String type) {
        List<String> ids = new ArrayList<>();
        String prefix = uid + "|" + type + "|";
        for (String k : S.likes) if (k.startsWith(prefix)) ids.add(0, k.substring(prefix.length()));
        return ids;
    }

    static int commentCount(String composeId) {
        int n = 0;
        for (JsonObject c : S.comments) if (str(c, "composeId").equals(composeId)) n++;
        return n;
    }

    static JsonObject comment(String id) {
        for (JsonObject c : S.comments) if (str(c, "id").equals(id)) return c;
        return null;
    }

    // ---- users ----

    static JsonObject user(String id) {
        return S.users.get(id);
    }

    static JsonObject byPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (JsonObject u : S.users.values()) if (str(u, "userPhone").equals(phone)) return u;
        return null;
    }

    static JsonObject userOf(LocalServer.Req r) {
        JsonObject u = user(r.s("userId"));
        return u != null ? u : byPhone(r.s("phone"));
    }

    static JsonObject newUser(String loginType, String account) {
        String id = newId();
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("nickName", ("4".equals(loginType) ? "游客" : "用户") + id);
        u.addProperty("userName", account);
        u.addProperty("userLevel", "0");
        u.addProperty("vrbtLevel", "0");
        u.addProperty("userPwd", "");
        u.addProperty("sex", "0");
        u.addProperty("label", "");
        u.addProperty("salt", "");
        u.addProperty("userLoginType", loginType);
        u.addProperty("visitorToken", "4".equals(loginType) ? account : "");
        u.addProperty("weixinToken", "");
        u.addProperty("weiboToken", "");
        u.addProperty("iconUrl", "{base}/media/img/avatar_" + id + ".png");
        u.addProperty("createTime", now());
        u.addProperty("updateTime", now());
        u.addProperty("state", "1");
        u.addProperty("operateType", "0");
        u.addProperty("isVisitor", "4".equals(loginType) ? "1" : "0");
        u.addProperty("isNewUser", 1);
        S.users.put(id, u);
        S.accounts.put(loginType + "|" + account, id);
        return u;
    }

    static void setPhone(JsonObject u, String phone) {
        u.addProperty("userPhone", phone);
        u.addProperty("isVisitor", "0");
        u.addProperty("operateType", operator(phone));
        u.addProperty("updateTime", now());
        S.accounts.put("0|" + phone, str(u, "id"));
    }

    /** "1" China Mobile, "2" Unicom, "3" Telecom, "0" unknown, by the number's prefix. */
    static String operator(String phone) {
        String p = phone.length() >= 3 ? phone.substring(0, 3) : "";
        if ("134 135 136 137 138 139 147 150 151 152 157 158 159 178 182 183 184 187 188 198".contains(p) && !p.isEmpty()) return "1";
        if ("130 131 132 145 155 156 166 175 176 185 186".contains(p) && !p.isEmpty()) return "2";
        if ("133 149 153 173 177 180 181 189 199".contains(p) && !p.isEmpty()) return "3";
        return "0";
    }

    /** The SMS code sent for sid to phone; a matching code is used up. */
    static boolean smsOk(LocalServer.Req r, String phone) {
        String[] s = S.sms.get(r.s("sid"));
        if (s == null || !s[0].equals(phone) || !s[1].equals(r.s("smsCode"))) return false;
        S.sms.remove(r.s("sid"));
        return true;
    }

    static boolean vip(JsonObject u) {
        return u != null && "1".equals(str(u, "userLevel"));
    }

    static boolean videoVip(JsonObject u) {
        return u != null && "1".equals(str(u, "vrbtLevel"));
    }

    // ---- objects as the app's models see them, with the asking user's likes ----

    static JsonObject ring(JsonObject d, String uid) {
        String id = str(d, "id");
        JsonObject o = d.deepCopy();
        o.remove("tags");
        o.addProperty("mvIconUrl", "{base}/media/img/ring_" + id + ".png");
        o.addProperty("ringingListenUrl", "{base}/media/ring/" + id + ".wav");
        o.addProperty("ringingDownloadUrl", "{base}/media/ring/" + id + ".wav");
        o.addProperty("ringingPlayAmount", String.valueOf(num(d, "ringingPlayAmount") + count("play|" + id)));
        o.addProperty("isLike", liked(uid, "2", id) ? 1 : 0);
        o.addProperty("likeNum", likes("2", id));
        o.addProperty("commentsNum", commentCount(id));
        return o;
    }

    static JsonObject ring(String id, String uid) {
        JsonObject d = find("rings", "id", id);
        return d == null ? null : ring(d, uid);
    }

    static List<JsonObject> rings(List<String> ids, String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : ids) {
            JsonObject o = ring(id, uid);
            if (o != null) l.add(o);
        }
        return l;
    }

    static List<JsonObject> allRings(String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : list("rings")) l.add(ring(d, uid));
        return l;
    }

    static JsonObject album(JsonObject d, String uid) {
        String id = str(d, "albumId");
        JsonObject o = d.deepCopy();
        o.remove("rings");
        o.addProperty("preview", "{base}/media/img/album_" + id + ".png");
        o.addProperty("authorIcon", "{base}/media/img/author_" + id + ".png");
        o.addProperty("readNum", num(d, "readNum") + count("read|" + id));
        o.addProperty("shareNum", count("share|4|" + id));
        o.addProperty("isLike", liked(uid, "4", id) ? 1 : 0);
        o.addProperty("likeNum", likes("4", id));
        o.addProperty("commentsNum", commentCount(id));
        return o;
    }

    static List<JsonObject> albums(String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : list("albums")) l.add(album(d, uid));
        return l;
    }

    static JsonObject article(JsonObject d, String uid) {
        String id = str(d, "newsId");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"newsId", "title", "type", "typeId", "newsDesc", "author", "createTime"}) o.add(k, d.get(k));
        o.addProperty("preview", "{base}/media/img/news_" + id + ".png");
        o.addProperty("topPic", "{base}/media/img/news_" + id + ".png");
        o.addProperty("authorIcon", "{base}/media/img/author_" + id + ".png");
        o.addProperty("readNum", num(d, "readNum") + count("read|" + id));
        o.addProperty("shareNum", count("share|1|" + id));
        o.addProperty("isLike", liked(uid, "1", id) ? 1 : 0);
        o.addProperty("likeNum", likes("1", id));
        o.addProperty("commentNum", commentCount(id));
        JsonObject ring = ring(str(d, "ringId"), uid);
        if (ring != null) o.add("ring", ring);
        return o;
    }

    static List<JsonObject> articles(String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : list("articles")) l.add(article(d, uid));
        return sort(l, "1");
    }

    static JsonObject video(JsonObject d, String uid) {
        String id = str(d, "videoId");
        JsonObject o = d.deepCopy();
        o.remove("hot");
        o.addProperty("videoUrl", "{base}/media/video/" + id + ".mp4");
        o.addProperty("showIcon", "{base}/media/img/video_" + id + ".png");
        o.addProperty("authorIcon", "{base}/media/img/author_" + id + ".png");
        o.addProperty("isLike", liked(uid, "6", id) ? 1 : 0);
        o.addProperty("likeNum", likes("6", id));
        o.addProperty("commentNum", commentCount(id));
        o.addProperty("shareNum", count("vshare|" + id));
        o.addProperty("downloadNum", count("vdownload|" + id));
        o.addProperty("playNum", count("vplay|" + id));
        return o;
    }

    static List<JsonObject> videos(String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject d : list("videos")) l.add(video(d, uid));
        return l;
    }

    static JsonObject commentOut(JsonObject c, String uid) {
        String id = str(c, "id");
        JsonObject o = c.deepCopy();
        JsonObject u = user(str(c, "fromUserId"));
        if (u != null) {
            o.addProperty("userName", str(u, "nickName"));
            o.addProperty("iconUrl", str(u, "iconUrl"));
        }
        o.addProperty("likeCount", likes("3", id));
        o.addProperty("isLike", liked(uid, "3", id) ? 1 : 0);
        return o;
    }

    static List<JsonObject> comments(String composeId, String fromUserId, String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : S.comments) {
            if (str(c, "composeId").equals(composeId) && (fromUserId == null || str(c, "fromUserId").equals(fromUserId))) {
                l.add(0, commentOut(c, uid));
            }
        }
        l.sort(Comparator.comparingLong((JsonObject o) -> -num(o, "isTop")));
        return l;
    }

    static void message(String type, String toUserId, String fromUserId, JsonObject comment, String toCommentId, String content) {
        if (toUserId.isEmpty() || toUserId.equals(fromUserId) || user(toUserId) == null) return;
        JsonObject m = new JsonObject();
        m.addProperty("id", newId());
        m.addProperty("type", type);
        m.addProperty("toUserId", toUserId);
        m.addProperty("fromUserId", fromUserId);
        m.addProperty("composeType", str(comment, "composeType"));
        m.addProperty("composeId", str(comment, "composeId"));
        m.addProperty("commentId", str(comment, "id"));
        m.addProperty("toCommentId", toCommentId);
        m.addProperty("content", content);
        m.addProperty("createTime", now());
        m.addProperty("state", "0");
        S.messages.add(m);
    }

    static JsonObject vipAnswer(JsonObject u) {
        return u == null ? fail(202, "请先绑定手机号") : vip(u) ? ok(null) : fail(201, "开通失败");
    }

    static JsonObject zy(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", ok ? "000000" : "100001");
        o.addProperty("message", message);
        return o;
    }

    static JsonObject home(int type, JsonObject o, String idKey, String titleKey, String picKey) {
        JsonObject h = new JsonObject();
        h.addProperty("contentType", type);
        h.addProperty("contentId", str(o, idKey));
        h.addProperty("content", str(o, titleKey));
        h.addProperty("title", str(o, titleKey));
        h.addProperty("picture", str(o, picKey));
        h.addProperty("likeNum", num(o, "likeNum"));
        h.addProperty("isLike", num(o, "isLike"));
        h.addProperty("createTime", str(o, "createTime"));
        if (type == 2) h.add("ring", o);
        if (type == 6) h.add("video", o);
        return h;
    }

    static JsonObject tag(String text) {
        JsonObject h = new JsonObject();
        h.addProperty("contentType", 7);
        h.addProperty("content", text);
        return h;
    }

    static {
        // ---- sign-in / account ----
        R.put("/user/getSmsCode", r -> {
            String phone = r.s("phone");
            if (!phone.matches("1\\d{10}")) return fail(201, "手机号码格式不正确");
            String code = String.format("%06d", RND.nextInt(1000000)), sid = UUID.randomUUID().toString().replace("-", "");
            S.sms.put(sid, new String[]{phone, code});
            S.lastSid.put(phone, sid);
            System.out.println("[SMS stand-in] code for " + phone + ": " + code);
            return ok(sid);
        });
        R.put("/user/login", r -> {
            String type = r.s("loginType"), account = r.s("account");
            if (account.isEmpty()) return fail(201, "账号为空");
            JsonObject u;
            if (type.equals("0")) {
                if (!smsOk(r, account)) return fail(201, "验证码错误");
                u = byPhone(account);
                if (u == null) {
                    u = newUser(type, account);
                    setPhone(u, account);
                }
            } else {
                u = user(String.valueOf(S.accounts.get(type + "|" + account)));
                if (u == null) {
                    u = newUser(type, account);
                    if (!r.s("name").isEmpty()) u.addProperty("nickName", r.s("name"));
                    if (!r.s("iconurl").isEmpty()) u.addProperty("iconUrl", r.s("iconurl"));
                    if (!r.s("sex").isEmpty()) u.addProperty("sex", r.s("sex"));
                }
            }
            if (!r.s("label").isEmpty()) u.addProperty("label", r.s("label"));
            if (!r.s("umengToken").isEmpty()) S.pushTokens.put(str(u, "id"), r.s("umengToken"));
            JsonObject out = u.deepCopy();
            u.addProperty("isNewUser", 0);
            return ok(out);
        });
        R.put("/user/getToken", r -> {
            JsonObject u = user(r.s("userId"));
            if (u == null) return fail(201, "用户不存在");
            String token = UUID.randomUUID().toString().replace("-", "");
            S.tokens.put(str(u, "id"), token);
            return env("0", "success", token);
        });
        R.put("/user/bindPhone", r -> {
            JsonObject u = user(r.s("userId")), other = byPhone(r.s("phone"));
            if (u == null) return fail(201, "用户不存在");
            if (other != null && other != u) return fail(401, "该手机号已注册，请直接登录");
            if (!smsOk(r, r.s("phone"))) return fail(201, "验证码错误");
            setPhone(u, r.s("phone"));
            return env(200, str(u, "nickName"), null);
        });
        R.put("/user/isBind", r -> byPhone(r.s("phone")) == null ? ok(null) : fail(202, "该手机号已注册"));
        R.put("/user/updateMessage", r -> {
            JsonObject u = user(r.s("userId"));
            if (u == null || r.s("nickName").isEmpty()) return fail(201, "修改失败");
            u.addProperty("nickName", r.s("nickName"));
            if (!r.s("sex").isEmpty()) u.addProperty("sex", r.s("sex"));
            u.addProperty("updateTime", now());
            return ok(null);
        });
        R.put("/user/changeIcon", r -> {
            JsonObject u = user(r.s("userId"));
            byte[] file = r.files.get("MultipartFile");
            if (u == null || file == null) return fail(201, "上传失败");
            String fileName = r.fileNames.get("MultipartFile"), ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
            String name = "icon_" + str(u, "id") + "_" + newId() + ext;
            S.uploads.put(name, Base64.getEncoder().encodeToString(file));
            u.addProperty("iconUrl", "{base}/media/upload/" + name);
            return ok(u);
        });
        R.put("/user/getUserInfo", r -> {
            JsonObject u = byPhone(r.s("phone"));
            return u == null ? fail(201, "用户不存在") : ok(u);
        });
        R.put("/user/setUmengToken", r -> {
            if (user(r.s("userId")) == null) return fail(201, "用户不存在");
            S.pushTokens.put(r.s("userId"), r.s("umengToken"));
            return ok(null);
        });

        // ---- rings, albums, home, search ----
        R.put("/home/getHomePage", r -> {
            String uid = r.s("userId");
            List<JsonObject[]> items = new ArrayList<>();
            for (JsonObject o : articles(uid)) items.add(new JsonObject[]{o, home(1, o, "newsId", "title", "preview")});
            for (JsonObject o : allRings(uid)) items.add(new JsonObject[]{o, home(2, o, "id", "ringName", "mvIconUrl")});
            for (JsonObject o : albums(uid)) items.add(new JsonObject[]{o, home(4, o, "albumId", "name", "preview")});
            for (JsonObject o : videos(uid)) items.add(new JsonObject[]{o, home(6, o, "videoId", "name", "showIcon")});
            Comparator<JsonObject[]> c = "2".equals(r.s("newOrHot")) ? Comparator.comparingLong((JsonObject[] a) -> hot(a[0]))
                    : Comparator.comparing((JsonObject[] a) -> str(a[0], "createTime"));
            items.sort(c.reversed());
            // after every four entries a pair of tag entries (contentType 7), which the app merges into one
            List<String> tags = strings(D.get("channelKeywords"));
            List<JsonObject> feed = new ArrayList<>();
            // the newest music sign leads the feed (contentType 5, opens the music-sign pages)
            List<JsonObject> signs = list("musicSigns");
            JsonObject sign = signs.get(signs.size() - 1).deepCopy();
            sign.addProperty("picture", "{base}/media/img/sign_" + str(sign, "contentId") + ".png");
            feed.add(home(5, sign, "contentId", "name", "picture"));
            for (int i = 0, t = 0; i < items.size(); i++) {
                feed.add(items.get(i)[1]);
                if (i % 4 == 3) {
                    feed.add(tag(tags.get(t++ % tags.size())));
                    feed.add(tag(tags.get(t++ % tags.size())));
                }
            }
            return paged(feed, r, 10);
        });
        R.put("/ring/getHotSongList", r -> paged(sort(allRings(r.s("userId")), r.s("newOrHot")), r, 12));
        R.put("/home/getTopView", r -> {
            List<JsonObject> l = new ArrayList<>();
            int i = 0;
            for (JsonObject b : list("banners")) {
                JsonObject o = b.deepCopy();
                o.addProperty("picture", "{base}/media/img/banner_" + (++i) + ".png");
                l.add(o);
            }
            return ok(arr(l));
        });
        R.put("/ring/getGuessSongList", r -> {
            // rings the user has not liked, those sharing tags with liked ones first, then popular ones
            String uid = r.s("userId");
            Set<String> likedTags = new HashSet<>();
            for (String id : myLikes(uid, "2")) {
                JsonObject d = find("rings", "id", id);
                if (d != null) likedTags.addAll(strings(d.get("tags")));
            }
            List<JsonObject> l = new ArrayList<>();
            Map<String, Integer> score = new HashMap<>();
            for (JsonObject d : list("rings")) {
                if (liked(uid, "2", str(d, "id"))) continue;
                List<String> t = strings(d.get("tags"));
                t.retainAll(likedTags);
                score.put(str(d, "id"), t.size());
                l.add(ring(d, uid));
            }
            sort(l, "2");
            l.sort(Comparator.comparingInt((JsonObject o) -> -score.get(str(o, "id"))));
            return paged(l, r, 5);
        });
        R.put("/album/getGuessAlbumList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : sort(albums(r.s("userId")), "2")) if (num(o, "isLike") == 0) l.add(o);
            return paged(l, r, 6);
        });
        R.put("/album/getHotAlbumList", r -> paged(sort(albums(r.s("userId")), r.s("newOrHot")), r, 6));
        R.put("/album/getAlbumList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : sort(albums(r.s("userId")), r.s("newOrHot"))) if (str(o, "typeId").equals(r.s("typeId"))) l.add(o);
            return paged(l, r, 10);
        });
        R.put("/album/getBillBoardList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject b : list("billboards")) {
                JsonObject a = find("albums", "albumId", str(b, "albumId"));
                if (a == null) continue;
                JsonObject o = b.deepCopy();
                o.addProperty("preview", "{base}/media/img/album_" + str(b, "albumId") + ".png");
                o.add("ring", arr(rings(strings(a.get("rings")), r.s("userId"))));
                l.add(o);
            }
            return paged(l, r, 15);
        });
        R.put("/news/getRotation", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : list("articles")) if (d.has("rotation")) l.add(article(d, r.s("userId")));
            return paged(l, r, 6);
        });
        R.put("/album/getAlbumDetail", r -> {
            JsonObject d = find("albums", "albumId", r.s("albumId"));
            if (d == null) return fail(201, "专辑不存在");
            if (r.i("pageNum", 1) == 1) bump("read|" + r.s("albumId"));
            JsonObject o = album(d, r.s("userId"));
            o.add("ring", arr(page(rings(strings(d.get("rings")), r.s("userId")), r, 10)));
            return ok(o);
        });
        R.put("/album/getAlbumType", r -> ok(D.get("albumTypes")));
        R.put("/ring/getByChannelCode", r -> ok(D.get("channelKeywords")));
        R.put("/ring/getCRBTList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : allRings(r.s("userId"))) if (!str(o, "ringingId").isEmpty()) l.add(o);
            return paged(sort(l, "2"), r, 12);
        });
        R.put("/ring/getRingSearch", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : list("rings")) if (matches(d, r.s("content"), "ringName", "singerName")) l.add(ring(d, r.s("userId")));
            return paged(sort(l, "2"), r, 15);
        });
        R.put("/ring/getRingHot", r -> ok(D.get("ringHot")));
        R.put("/ring/getHotSearch", r -> {
            List<String> l = strings(D.get("hotSearch"));
            Collections.shuffle(l, RND);
            return ok(l.subList(0, Math.min(l.size(), Math.max(1, r.i("pageSize", 9)))));
        });
        R.put("/sign/getMonthList", r -> ok(D.get("months")));
        R.put("/sign/getMusicSign", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : list("musicSigns")) {
                if (!str(d, "pTime").startsWith(r.s("date"))) continue;
                JsonObject o = d.deepCopy();
                o.remove("rings");
                o.addProperty("picture", "{base}/media/img/sign_" + str(d, "contentId") + ".png");
                o.addProperty("outerPicture", "{base}/media/img/sign_outer_" + str(d, "contentId") + ".png");
                o.add("ringList", arr(rings(strings(d.get("rings")), r.s("userId"))));
                l.add(o);
            }
            return paged(l, r, 30);
        });
        R.put("/quiz/getKeyWord", r -> {
            List<String> l = strings(D.getAsJsonObject("quizKeywords").get(r.s("code")));
            return ok(l.subList(0, Math.min(l.size(), Math.max(1, r.i("pageSize", 6)))));
        });
        R.put("/ring/changeDownload", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("kind", "deadDownload");
            o.addProperty("id", r.s("id"));
            o.addProperty("time", now());
            S.logs.add(o);
            return ok(null);
        });
        R.put("/ring/download", r -> {
            bump("download|" + r.s("id"));
            return ok(null);
        });
        R.put("/ring/setNum", r -> {
            bump("set|" + r.s("id") + "|" + r.s("type"));
            return ok(null);
        });
        R.put("/ring/addPlayNum", r -> {
            bump("play|" + (r.s("id").isEmpty() ? r.s("ringId") : r.s("id")));
            return ok(null);
        });
        R.put("/ring/addRingNum", r -> {
            bump("crbt|" + (r.s("id").isEmpty() ? r.s("ringId") : r.s("id")));
            return ok(null);
        });
        R.put("/behavior/record", r -> {
            bump("behavior|" + (r.s("type").isEmpty() ? r.s("code") : r.s("type")));
            return ok(null);
        });

        // ---- articles ----
        R.put("/news/getRecommend", r -> {
            for (JsonObject d : list("articles")) if (d.has("recommend")) return ok(article(d, r.s("userId")));
            List<JsonObject> l = articles(r.s("userId"));
            return l.isEmpty() ? fail(201, "暂无推荐") : ok(l.get(0));
        });
        R.put("/news/getMusicPub", r -> paged(articles(r.s("userId")), r, 5));
        R.put("/news/getNewsList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : articles(r.s("userId"))) if (str(o, "typeId").equals(r.s("typeId"))) l.add(o);
            return paged(l, r, 5);
        });
        R.put("/news/getNewsDetail", r -> {
            JsonObject d = find("articles", "newsId", r.s("newsId"));
            if (d == null) return fail(201, "文章不存在");
            bump("read|" + r.s("newsId"));
            JsonObject o = article(d, r.s("userId"));
            JsonArray extras = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("extras")) {
                JsonObject x = e.getAsJsonObject().deepCopy();
                JsonObject ring = ring(str(x, "ringId"), r.s("userId"));
                x.remove("ringId");
                if (ring != null) x.add("ring", ring);
                extras.add(x);
            }
            o.add("extras", extras);
            return ok(o);
        });
        R.put("/news/getLikeList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String k : S.likes) {
                String[] p = k.split("\\|");
                if (p[1].equals("1") && p[2].equals(r.s("contentId")) && user(p[0]) != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("iconUrl", str(user(p[0]), "iconUrl"));
                    l.add(0, o);
                }
            }
            return paged(l, r, 20);
        });

        // ---- likes, shares, comments ----
        R.put("/like/getLike", r -> {
            String uid = r.s("userId"), key = uid + "|" + r.s("type") + "|" + r.s("typeId");
            if (user(uid) == null || r.s("typeId").isEmpty()) return fail(201, "操作失败");
            if (!S.likes.remove(key)) {
                S.likes.add(key);
                JsonObject c = comment(r.s("typeId"));
                if (r.s("type").equals("3") && c != null) {
                    String to = r.s("toUserId").isEmpty() ? str(c, "fromUserId") : r.s("toUserId");
                    message("2", to, uid, c, str(c, "id"), str(c, "content"));
                }
            }
            return ok(null);
        });
        R.put("/like/getMyLikeList", r -> {
            String uid = r.s("userId"), type = r.s("type");
            List<JsonObject> l = new ArrayList<>();
            for (String id : myLikes(uid, type)) {
                JsonObject o = null, d;
                if (type.equals("1") && (d = find("articles", "newsId", id)) != null) o = article(d, uid);
                if (type.equals("2")) o = ring(id, uid);
                if (type.equals("3") && (d = comment(id)) != null) o = commentOut(d, uid);
                if (type.equals("4") && (d = find("albums", "albumId", id)) != null) o = album(d, uid);
                if (type.equals("6") && (d = find("videos", "videoId", id)) != null) o = video(d, uid);
                if (o != null) l.add(o);
            }
            return paged(l, r, 100);
        });
        R.put("/share/getShare", r -> {
            bump("share|" + r.s("type") + "|" + r.s("id"));
            return ok(null);
        });
        R.put("/comment/getCommentList", r -> paged(comments(r.s("composeId"), null, r.s("userId")), r, 10));
        R.put("/comment/getHotCommentList", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : comments(r.s("composeId"), null, r.s("userId"))) if (num(o, "likeCount") > 0) l.add(o);
            l.sort(Comparator.comparingLong((JsonObject o) -> -num(o, "likeCount")));
            return paged(l, r, 3);
        });
        // oldest first: the app takes the last one as the comment just posted
        R.put("/comment/getMyCommentList", r -> {
            List<JsonObject> l = comments(r.s("composeId"), r.s("userId"), r.s("userId"));
            Collections.reverse(l);
            return paged(l, r, 3);
        });
        R.put("/comment/currentComment", r -> {
            JsonObject c = comment(r.s("commentId"));
            return c == null ? fail(201, "评论不存在") : ok(commentOut(c, r.s("userId")));
        });
        R.put("/comment/toComment", r -> {
            String from = r.s("fromUserId");
            if (user(from) == null || r.s("content").isEmpty() || r.s("composeId").isEmpty()) return fail(201, "评论失败");
            JsonObject c = new JsonObject();
            c.addProperty("id", newId());
            c.addProperty("composeId", r.s("composeId"));
            c.addProperty("composeType", r.s("composeType"));
            c.addProperty("fromUserId", from);
            c.addProperty("content", r.s("content"));
            c.addProperty("createTime", System.currentTimeMillis());
            c.addProperty("isTop", 0);
            JsonObject parent = comment(r.s("id"));
            if (parent != null) {
                String to = r.s("toUserId").isEmpty() ? str(parent, "fromUserId") : r.s("toUserId");
                c.addProperty("parentId", str(parent, "id"));
                c.addProperty("parentContent", str(parent, "content"));
                c.addProperty("toUserId", to);
                c.addProperty("toUserName", user(to) != null ? str(user(to), "nickName") : "");
            }
            S.comments.add(c);
            if (parent != null) message("1", str(c, "toUserId"), from, c, str(parent, "id"), str(c, "content"));
            return ok(commentOut(c, from));
        });
        R.put("/comment/deleteComment", r -> {
            JsonObject c = comment(r.s("commentId"));
            if (c == null) return fail(201, "评论不存在");
            S.comments.remove(c);
            return ok(null);
        });

        // ---- messages / push ----
        R.put("/message/getMyMessage", r -> {
            String uid = r.s("userId");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : S.messages) {
                if (str(m, "toUserId").equals(uid) && (r.s("type").isEmpty() || str(m, "type").equals(r.s("type")))) mine.add(0, m);
            }
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : page(mine, r, 20)) {
                JsonObject o = m.deepCopy();
                JsonObject from = user(str(m, "fromUserId"));
                o.addProperty("fromUserName", from == null ? "" : str(from, "nickName"));
                o.addProperty("fromUserIcon", from == null ? "" : str(from, "iconUrl"));
                o.addProperty("likeNum", likes("3", str(m, "commentId")));
                o.addProperty("isLike", liked(uid, "3", str(m, "commentId")) ? 1 : 0);
                JsonObject ring = ring(str(m, "composeId"), uid);
                if (ring != null) o.add("ring", ring);
                l.add(o);
                if (r.s("readType").equals("1")) m.addProperty("state", "1");
            }
            return ok(arr(l));
        });
        R.put("/message/getNoReadMsg", r -> {
            int n = 0;
            for (JsonObject m : S.messages) if (str(m, "toUserId").equals(r.s("toUserId")) && str(m, "state").equals("0")) n++;
            return ok(n);
        });
        R.put("/message/getMsgNum", r -> {
            int replies = 0, likes = 0;
            for (JsonObject m : S.messages) {
                if (!str(m, "toUserId").equals(r.s("userId")) || !str(m, "state").equals("0")) continue;
                if (str(m, "type").equals("1")) replies++;
                else likes++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("commentCount", String.valueOf(replies));
            o.addProperty("likeCount", String.valueOf(likes));
            o.addProperty("commentLike", String.valueOf(replies + likes));
            return ok(o);
        });
        R.put("/message/getRespond", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : list("notices")) {
                String key = r.s("userId") + "|" + str(n, "id");
                if (S.noticesDeleted.contains(key)) continue;
                JsonObject o = n.deepCopy();
                o.addProperty("picUrl", "{base}/media/img/notice_" + str(n, "id") + ".png");
                o.addProperty("isRead", S.noticesRead.contains(key) ? "1" : "0");
                l.add(o);
            }
            return ok(arr(l));
        });
        R.put("/push/readPush", r -> {
            S.noticesRead.add(r.s("userId") + "|" + r.s("id"));
            return ok(null);
        });
        R.put("/push/deletePush", r -> {
            S.noticesDeleted.add(r.s("userId") + "|" + r.s("id"));
            return ok(null);
        });
        R.put("/push/readAllPush", r -> {
            for (JsonObject n : list("notices")) S.noticesRead.add(r.s("userId") + "|" + str(n, "id"));
            return ok(null);
        });

        // ---- short video ----
        R.put("/video/getVideoTab", r -> ok(D.get("videoTabs")));
        R.put("/video/getVideoList", r -> {
            // the first tab is the recommendation: every video, most popular first
            List<JsonObject> tabs = list("videoTabs"), l = new ArrayList<>();
            boolean all = !tabs.isEmpty() && str(tabs.get(0), "typeId").equals(r.s("typeId"));
            for (JsonObject o : videos(r.s("userId"))) if (all || str(o, "typeId").equals(r.s("typeId"))) l.add(o);
            return paged(sort(l, all ? "2" : "1"), r, 10);
        });
        R.put("/video/getVideoDetail", r -> {
            JsonObject d = find("videos", "videoId", r.s("videoId"));
            return d == null ? fail(201, "视频不存在") : ok(video(d, r.s("userId")));
        });
        R.put("/video/getVideoHot", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : list("videos")) if (d.has("hot")) l.add(video(d, r.s("userId")));
            return paged(sort(l, "2"), r, 10);
        });
        R.put("/video/getVideoSearch", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : list("videos")) {
                if (matches(d, r.s("content"), "name", "author", "ringName", "videoDesc")) l.add(video(d, r.s("userId")));
            }
            return paged(sort(l, "2"), r, 10);
        });
        R.put("/video/addPlayNum", r -> {
            bump("vplay|" + r.s("videoId"));
            return ok(null);
        });
        R.put("/video/addShareNum", r -> {
            bump("vshare|" + r.s("videoId"));
            return ok(null);
        });
        R.put("/video/addDownloadNum", r -> {
            bump("vdownload|" + r.s("videoId"));
            return ok(null);
        });
        R.put("/video/setNum", r -> {
            bump("vset|" + r.s("videoId") + "|" + r.s("type"));
            return ok(null);
        });
        R.put("/video/getVideoDownload", r -> find("videos", "videoId", r.s("videoId")) == null ? fail(201, "视频不存在")
                : ok("{base}/media/video/" + r.s("videoId") + ".mp4"));

        // ---- operator billing / VIP: unpaid and not a member unless a test set the levels ----
        R.put("/order/setRing", r -> {
            JsonObject u = user(r.s("userId"));
            if (u == null || str(u, "userPhone").isEmpty()) return fail(202, "请先绑定手机号");
            if (!vip(u)) return fail(203, "非会员");
            bump("crbtSet|" + r.s("ringId"));
            return ok(null);
        });
        R.put("/order/getOrderCode", r -> {
            JsonObject u = user(r.s("userId"));
            if (u == null || str(u, "userPhone").isEmpty()) return fail(202, "请先绑定手机号");
            String orderId = newId();
            S.orders.put(orderId, str(u, "id"));
            JsonObject o = new JsonObject();
            o.addProperty("orderId", orderId);
            return ok(o);
        });
        R.put("/order/checkCode", r -> {
            JsonObject u = user(r.s("userId"));
            return vipAnswer(u == null || str(u, "userPhone").isEmpty() ? null : u);
        });
        R.put("/order/newGetCode", r -> {
            JsonObject u = user(r.s("userId")), other = byPhone(r.s("phone"));
            if (u == null) return fail(201, "用户不存在");
            if (other != null && other != u) return fail(209, "请使用短信验证码登录");
            String orderId = newId();
            S.orders.put(orderId, str(u, "id"));
            JsonObject o = new JsonObject();
            o.add("member", u);
            o.addProperty("orderId", orderId);
            return ok(o);
        });
        R.put("/order/newCheckCode", r -> {
            JsonObject u = user(r.s("userId"));
            if (!vip(u)) return vipAnswer(u);
            JsonObject o = new JsonObject();
            o.add("member", u);
            o.addProperty("orderId", r.s("orderId"));
            return ok(o);
        });
        R.put("/order/mobileReport", r -> vipAnswer(userOf(r)));
        R.put("/order/newMobileReport", r -> {
            JsonObject u = userOf(r);
            return vip(u) ? ok(u) : vipAnswer(u);
        });
        R.put("/order/unsubVip", r -> {
            JsonObject u = byPhone(r.s("account"));
            if (u == null) return fail(201, "用户不存在");
            u.addProperty("userLevel", "0");
            return ok(null);
        });
        R.put("/order/bindMobileSetId", r -> {
            String id = r.s("mobileSetId").isEmpty() ? newId() : r.s("mobileSetId");
            return env(200, id, null);
        });
        R.put("/unicom/order", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("orderId", newId());
            o.addProperty("aid", "{base}/page/pay.html?phone=" + r.s("phone"));
            return ok(o);
        });
        R.put("/unicom/queryVip", r -> {
            JsonObject u = userOf(r);
            return ok(zy(videoVip(u), videoVip(u) ? "会员" : "非会员"));
        });
        R.put("/unicom/setRing", r -> videoVip(userOf(r)) ? ok(null) : fail(203, "非会员"));
        R.put("/zypay/pay", r -> {
            JsonObject o = zy(true, "success");
            o.addProperty("aid", "{base}/page/pay.html?phone=" + r.s("phone"));
            return o;
        });
        R.put("/zypay/query", r -> {
            JsonObject u = userOf(r);
            return zy(vip(u), vip(u) ? "会员" : "非会员");
        });
        R.put("/zypay/setRing", r -> vip(userOf(r)) ? zy(true, "success") : zy(false, "非会员"));
        // the app's hard-coded Unicom unsubscribe (GET method=unsub&cpid&phone)
        R.put("/requestApi/v159/unicomFiveVrbt/action", r -> {
            JsonObject u = byPhone(r.s("phone"));
            if (u == null || !"unsub".equals(r.s("method"))) return zy(false, "退订失败");
            u.addProperty("vrbtLevel", "0");
            return zy(true, "退订成功");
        });

        // ---- misc ----
        R.put("/app/getVersionInfo", r -> ok(D.get("version")));
        R.put("/app/getFaq", r -> paged(list("faqs"), r, 20));
        R.put("/app/feedBack", r -> {
            if (r.s("content").isEmpty()) return fail(201, "内容为空");
            JsonObject f = new JsonObject();
            for (String k : new String[]{"userId", "content", "channelCode", "unsubVip"}) f.addProperty(k, r.s(k));
            f.addProperty("time", now());
            JsonArray images = new JsonArray();
            for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
                String name = "feedback_" + newId() + "_" + r.fileNames.get(e.getKey());
                S.uploads.put(name, Base64.getEncoder().encodeToString(e.getValue()));
                images.add("{base}/media/upload/" + name);
            }
            f.add("images", images);
            S.feedback.add(f);
            return ok(null);
        });
        R.put("/activity/exist", r -> {
            JsonElement on = D.getAsJsonObject("activities").get(r.s("activityCode").isEmpty() ? "10000" : r.s("activityCode"));
            return on != null && on.getAsBoolean() ? ok(null) : fail(202, "活动未开启");
        });
        R.put("/activity/isReceive", r -> S.received.contains(r.s("phone") + "|" + r.s("activityCode")) ? fail(205, "已领取") : ok(null));
        R.put("/activity/receive", r -> {
            String phone = r.s("phone"), key = phone + "|" + r.s("activityCode");
            JsonObject u = user(r.s("userId")), other = byPhone(phone);
            JsonElement on = D.getAsJsonObject("activities").get(r.s("activityCode"));
            if (u == null || on == null || !on.getAsBoolean()) return fail(201, "领取失败");
            if (S.received.contains(key)) return fail(205, "已领取");
            if (other != null && other != u) return fail(201, "该手机号已注册");
            if (!smsOk(r, phone)) return fail(208, "验证码错误");
            setPhone(u, phone);
            S.received.add(key);
            return env(200, str(u, "nickName"), null);
        });
        R.put("/activity/qaIsExist", r -> {
            JsonElement on = D.getAsJsonObject("activities").get("10003");
            return on != null && on.getAsBoolean() ? ok(null) : fail(202, "活动未开启");
        });
        R.put("/app/log", r -> {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"userId", "channelCode", "type", "logmsg"}) o.addProperty(k, r.s(k));
            o.addProperty("time", now());
            S.logs.add(o);
            return ok(null);
        });

        // ---- for tests only ----
        R.put("/debug/smsCode", r -> {
            String[] s = S.sms.get(String.valueOf(S.lastSid.get(r.s("phone"))));
            return s == null ? "" : s[1];
        });
        R.put("/debug/setVip", r -> {
            JsonObject u = userOf(r);
            if (u == null) return fail(201, "用户不存在");
            u.addProperty("userLevel", r.p.containsKey("userLevel") ? r.s("userLevel") : "1");
            u.addProperty("vrbtLevel", r.p.containsKey("vrbtLevel") ? r.s("vrbtLevel") : "1");
            return ok(u);
        });
        R.put("/debug/state", r -> S);
        R.put("/debug/setVersion", r -> {
            D.getAsJsonObject("version").addProperty("code", r.i("code", 1));
            return ok(D.get("version"));
        });
    }
}
