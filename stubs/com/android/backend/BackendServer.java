// Stands in for the app's backend server (the API hosts api.clipstudio.example, api.jianmovie.com, api.videoapp.example,
// api.payservice.example, ... and the file host img.clipstudio.example), which can't be reached. A loopback HTTP server
// (JDK com.sun.net.httpserver) reached through the OkGo stand-in's okgo.baseUrl. State lives in memory, seeded from
// stubs/backend/seed.json; files are served from stubs/backend/media and template zips are built from stubs/backend/templates/<id>/.
// Billing answers orders but never pays them: only the task exchange and the test hooks raise a balance or grant VIP.
package com.android.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer {
    private static final int RELOGIN = -1997;
    private static HttpServer server;
    private static File dir;
    private static Map<String, Object> seed;
    private static final SecureRandom random = new SecureRandom();

    // state
    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Map<String, String[]> smsCodes = new HashMap<>(); // mobile -> {code, expiry millis}
    private static final List<Map<String, Object>> orders = new ArrayList<>();
    private static int nextUid, nextFavId;
    private static Map<String, Object> version;

    private static final class User {
        int uid, coins, points, signinDays, hasComment, adv1, adv2, hasShare;
        String mobile, pwd, token, lastSignin = "", taskDay = "";
        long vipExpire;
        final List<int[]> favs = new ArrayList<>();        // {record id, pid, addtime seconds}
        final List<Map<String, Object>> log = new ArrayList<>();

        boolean isVip() {
            return vipExpire > System.currentTimeMillis() / 1000;
        }
    }

    private BackendServer() {
    }

    /** Starts the server on 127.0.0.1 and an ephemeral port, once; returns the port (the running one on later calls). */
    public static synchronized int start() {
        if (server != null) return server.getAddress().getPort();
        try {
            reset();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", BackendServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            return s.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in can't start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) {
        System.out.println("backend stand-in on http://127.0.0.1:" + start());
    }

    // ---------------------------------------------------------------- test hooks

    /** Test only: reloads the seed, dropping every change made since. */
    public static synchronized void reset() {
        dir = findDir();
        seed = obj(Json.parse(read(new File(dir, "seed.json"))));
        users.clear();
        tokens.clear();
        smsCodes.clear();
        orders.clear();
        nextUid = 10000;
        nextFavId = 1;
        version = new LinkedHashMap<>(obj(seed.get("version")));
        for (Object o : list(seed.get("users"))) {
            Map<String, Object> m = obj(o);
            User u = new User();
            u.uid = num(m.get("uid"));
            u.mobile = str(m.get("mobile"));
            u.pwd = str(m.get("pwd"));
            u.token = str(m.get("token"));
            u.coins = num(m.get("coins"));
            u.points = num(m.get("points"));
            u.vipExpire = num(m.get("vip_expire_time"));
            u.signinDays = num(m.get("signin_days"));
            u.lastSignin = str(m.get("last_signin"));
            for (Object pid : list(m.get("favourites"))) u.favs.add(new int[]{nextFavId++, num(pid), (int) (System.currentTimeMillis() / 1000)});
            for (Object l : list(m.get("log"))) u.log.add(new LinkedHashMap<>(obj(l)));
            users.put(u.uid, u);
            tokens.put(u.token, u);
            nextUid = Math.max(nextUid, u.uid + 1);
        }
    }

    /** Test only: adds coins to a user's balance, logged as a recharge. */
    public static synchronized void grantCoins(int uid, int coins) {
        User u = users.get(uid);
        u.coins += coins;
        log(u, 1, coins, "测试充值");
    }

    /** Test only: makes a user VIP for the given days (from now, or from the running VIP's end). */
    public static synchronized void grantVip(int uid, int days) {
        User u = users.get(uid);
        long now = System.currentTimeMillis() / 1000;
        u.vipExpire = Math.max(now, u.vipExpire) + days * 86400L;
    }

    /** Test only: the last sms code issued to a mobile (what the user would read on the phone), or null. */
    public static synchronized String smsCode(String mobile) {
        String[] c = smsCodes.get(mobile);
        return c == null ? null : c[0];
    }

    /** Test only: the version the version endpoint offers. */
    public static synchronized void setLatestVersion(String ver, String remark, boolean force) {
        version.put("version", ver);
        version.put("remark", remark);
        version.put("force_update", force ? 1 : 0);
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Map<String, Object> p;
            try {
                Object body = Json.parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                p = body instanceof Map ? obj(body) : new HashMap<String, Object>();
            } catch (RuntimeException e) {
                p = new HashMap<>();
            }
            Map<String, Object> answer;
            synchronized (BackendServer.class) {
                answer = api(path.replaceAll("^/+|/+$", ""), p);
            }
            byte[] out = Json.write(answer == null ? m("success", 0, "msg", "not found") : answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> api(String path, Map<String, Object> p) {
        switch (path) {
            case "index": return index();
            case "version": return with(m("success", 1), version);
            case "configure": return m("success", 1, "configure", seed.get("configure"));
            case "productlist": return productList(p);
            case "productinfo": return productInfo(p);
            case "productsearch": return productSearch(p);
            case "designerinfo": return designerInfo(p);
            case "fontlist": return fontList();
            case "login": return login(p);
            case "sms": return sms(p);
            case "register": return register(p);
            case "pwdreset": return pwdReset(p);
            case "textcheck": return textCheck(p);
            case "vipproductlist": return m("success", 1, "list", products("vip_products"));
            case "appleproductlist": return m("success", 1, "list", products("gold_products"));
            case "expense": return expense(p);
            default:
        }
        User u = auth(p);
        if (!Arrays.asList("cardinfo", "logout", "collect", "collectdel", "collectlist", "balance", "balancelog", "task/info",
                "task/do", "task/exchange", "unifiedorder", "vipunifiedorder", "aliorder", "vipaliorder").contains(path)) return null;
        if (u == null) return fail(RELOGIN, "登录已失效，请重新登录");
        switch (path) {
            case "cardinfo": return m("success", 1, "uid", u.uid, "mobile", u.mobile, "nickname", "用户" + u.uid,
                    "is_vip", u.isVip() ? 1 : 0, "vip_type", u.isVip() ? 1 : 0, "vip_expire_time", u.isVip() ? u.vipExpire : 0,
                    "balance", u.coins, "points", u.points);
            case "logout": tokens.remove(u.token); return m("success", 1, "msg", "已退出登录");
            case "collect": return collect(u, p);
            case "collectdel": return collectDel(u, p);
            case "collectlist": return collectList(u);
            case "balance": return m("success", 1, "balance", u.coins);
            case "balancelog": {
                List<Object> l = new ArrayList<Object>(u.log);
                java.util.Collections.reverse(l);
                return m("success", 1, "list", l);
            }
            case "task/info": return taskState(u);
            case "task/do": return taskDo(u, num(p.get("type")));
            case "task/exchange": return exchange(u, num(p.get("points")));
            default: return order(u, path, str(p.get("pid")));
        }
    }

    private static User auth(Map<String, Object> p) {
        User u = tokens.get(str(p.get("token")));
        String uid = str(p.get("uid"));
        return u == null || !uid.isEmpty() && !uid.equals(String.valueOf(u.uid)) ? null : u;
    }

    // ---------------------------------------------------------------- catalogue

    private static Map<String, Object> index() {
        List<Object> cates = new ArrayList<>(), banners = new ArrayList<>();
        for (Object o : list(seed.get("categories"))) {
            Map<String, Object> c = obj(o);
            if (Boolean.TRUE.equals(c.get("home"))) cates.add(m("id", c.get("id"), "name", c.get("name")));
        }
        for (Object o : list(seed.get("banners"))) {
            Map<String, Object> b = obj(o);
            banners.add(m("img", url(str(b.get("img"))), "value", b.get("value")));
        }
        return m("success", 1, "cate_list", cates, "banner_list", banners);
    }

    private static Map<String, Object> productList(Map<String, Object> p) {
        int cate = num(p.get("cate_id"));
        List<Object> all = new ArrayList<>();
        for (Object o : list(seed.get("templates"))) if (num(obj(o).get("cate_id")) == cate) all.add(item(obj(o)));
        return m("success", 1, "total", all.size(), "list", page(all, p));
    }

    private static List<Object> page(List<Object> all, Map<String, Object> p) {
        int offset = Math.max(0, num(p.get("offset")));
        int limit = Math.min(num(p.get("limit")) > 0 ? num(p.get("limit")) : 20, num(seed.get("page_max")));
        return new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
    }

    private static Map<String, Object> productSearch(Map<String, Object> p) {
        String kw = str(p.get("keyword")).trim().toLowerCase();
        List<Object> found = new ArrayList<>();
        for (Object o : list(seed.get("templates"))) {
            Map<String, Object> t = obj(o);
            String hay = (str(t.get("name")) + " " + str(designer(t).get("nickname"))).toLowerCase();
            if (!kw.isEmpty() && hay.contains(kw)) found.add(item(t));
        }
        return m("success", 1, "list", found);
    }

    private static Map<String, Object> productInfo(Map<String, Object> p) {
        Map<String, Object> t = template(num(p.get("id")));
        User u = null;
        if (!str(p.get("token")).isEmpty() && (u = auth(p)) == null) return fail(RELOGIN, "登录已失效，请重新登录");
        if (t == null) return fail(404, "模板不存在");
        Map<String, Object> d = designer(t);
        int id = num(t.get("id"));
        return m("success", 1, "uid", d.get("uid"), "id", id, "name", t.get("name"), "price", t.get("price"),
                "use_num", t.get("use_num"), "width", t.get("width"), "height", t.get("height"), "frame_rate", t.get("frame_rate"),
                "min_version", t.get("min_version"), "zip", str(seed.get("files")) + "zip/" + id + ".zip",
                "preview_video", url(str(t.get("preview_video"))), "cover", url(str(t.get("cover"))), "group_name", t.get("group_name"),
                "material", Json.write(t.get("material")), "release_time", t.get("release_time"),
                "has_collect", u != null && fav(u, id) != null ? 1 : 0, "designer_uid", d.get("uid"),
                "designer_name", d.get("nickname"), "designer_avatar", url(str(d.get("avatar"))), "designer_id", d.get("id"),
                "total_frames", t.get("total_frames"), "vip", t.get("vip"), "type", t.get("type"), "gif", url(str(t.get("gif"))));
    }

    private static Map<String, Object> designerInfo(Map<String, Object> p) {
        int id = num(p.get("designer_id"));
        Map<String, Object> d = null;
        for (Object o : list(seed.get("designers"))) if (num(obj(o).get("id")) == id) d = obj(o);
        if (d == null) return fail(404, "设计师不存在");
        List<Object> all = new ArrayList<>();
        for (Object o : list(seed.get("templates"))) if (num(obj(o).get("designer_id")) == id) all.add(item(obj(o)));
        return m("success", 1, "id", id, "uid", d.get("uid"), "nickname", d.get("nickname"), "avatar", url(str(d.get("avatar"))),
                "intro", d.get("intro"), "product_num", all.size(), "list", page(all, p));
    }

    private static Map<String, Object> fontList() {
        List<Object> l = new ArrayList<>();
        for (Object o : list(seed.get("fonts"))) {
            Map<String, Object> f = obj(o);
            l.add(m("id", f.get("id"), "name", f.get("name"), "file", url(str(f.get("file"))), "cover", url(str(f.get("cover")))));
        }
        return m("success", 1, "list", l);
    }

    private static Map<String, Object> item(Map<String, Object> t) {
        Map<String, Object> d = designer(t);
        return m("id", t.get("id"), "gg_type", 0, "cate_id", t.get("cate_id"), "type", t.get("type"), "name", t.get("name"),
                "nickname", d.get("nickname"), "avatar", url(str(d.get("avatar"))), "designer_id", d.get("id"),
                "price", t.get("price"), "vip", t.get("vip"), "width", t.get("width"), "height", t.get("height"),
                "use_num", t.get("use_num"), "min_version", t.get("min_version"), "gif", url(str(t.get("gif"))),
                "cover", url(str(t.get("cover"))));
    }

    private static Map<String, Object> template(int id) {
        for (Object o : list(seed.get("templates"))) if (num(obj(o).get("id")) == id) return obj(o);
        return null;
    }

    private static Map<String, Object> designer(Map<String, Object> t) {
        for (Object o : list(seed.get("designers"))) if (num(obj(o).get("id")) == num(t.get("designer_id"))) return obj(o);
        return new HashMap<>();
    }

    private static List<Object> products(String key) {
        List<Object> l = new ArrayList<>();
        for (Object o : list(seed.get(key))) {
            Map<String, Object> m = new LinkedHashMap<>(obj(o));
            m.remove("days");
            l.add(m);
        }
        return l;
    }

    // ---------------------------------------------------------------- account

    private static Map<String, Object> login(Map<String, Object> p) {
        User u = byMobile(str(p.get("mobile")));
        if (u == null) return fail(1001, "该手机号还未注册");
        if (!u.pwd.equalsIgnoreCase(str(p.get("pwd")))) return fail(1002, "账号或密码错误");
        tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return m("success", 1, "uid", u.uid, "token", u.token, "msg", "登录成功");
    }

    private static Map<String, Object> sms(Map<String, Object> p) {
        String mobile = str(p.get("mobile"));
        if (!mobile.matches("1\\d{10}")) return fail(1003, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + 600000)});
        // The code is printed to standard output and kept in memory for smsCode(). It is not sent
        // to the phone as a text message.
        System.out.println("[backend stand-in] sms code for " + mobile + ": " + code);
        return m("success", 1, "msg", "验证码已发送");
    }

    private static String checkCode(String mobile, String code) {
        String[] c = smsCodes.get(mobile);
        if (c == null || !c[0].equals(code)) return "验证码错误";
        if (Long.parseLong(c[1]) < System.currentTimeMillis()) return "验证码已过期";
        smsCodes.remove(mobile);
        return null;
    }

    private static Map<String, Object> register(Map<String, Object> p) {
        String mobile = str(p.get("mobile")), pwd = str(p.get("pwd"));
        if (byMobile(mobile) != null) return fail(1004, "该手机号已注册");
        if (pwd.isEmpty()) return fail(1005, "请输入密码");
        String bad = checkCode(mobile, str(p.get("code")));
        if (bad != null) return fail(1006, bad);
        User u = new User();
        u.uid = nextUid++;
        u.mobile = mobile;
        u.pwd = pwd;
        u.token = UUID.randomUUID().toString().replace("-", "");
        users.put(u.uid, u);
        tokens.put(u.token, u);
        return m("success", 1, "uid", u.uid, "token", u.token, "msg", "注册成功");
    }

    private static Map<String, Object> pwdReset(Map<String, Object> p) {
        User u = byMobile(str(p.get("mobile")));
        if (u == null) return fail(1001, "该手机号还未注册");
        if (str(p.get("pwd")).isEmpty()) return fail(1005, "请输入密码");
        String bad = checkCode(u.mobile, str(p.get("code")));
        if (bad != null) return fail(1006, bad);
        u.pwd = str(p.get("pwd"));
        return m("success", 1, "msg", "密码重置成功");
    }

    private static User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    // ---------------------------------------------------------------- favourites

    private static int[] fav(User u, int pid) {
        for (int[] f : u.favs) if (f[1] == pid) return f;
        return null;
    }

    private static Map<String, Object> collect(User u, Map<String, Object> p) {
        int pid = num(p.get("id"));
        if (template(pid) == null) return fail(404, "模板不存在");
        if (fav(u, pid) != null) return fail(1010, "已经收藏过了");
        u.favs.add(new int[]{nextFavId++, pid, (int) (System.currentTimeMillis() / 1000)});
        return m("success", 1, "msg", "收藏成功");
    }

    private static Map<String, Object> collectDel(User u, Map<String, Object> p) {
        List<Integer> pids = ints(p.get("pids")), ids = ints(p.get("ids"));
        if (pids.isEmpty() && ids.isEmpty()) return fail(1011, "请选择要删除的收藏");
        int removed = 0;
        for (Iterator<int[]> it = u.favs.iterator(); it.hasNext(); ) {
            int[] f = it.next();
            if (ids.contains(f[0]) || pids.contains(f[1])) {
                it.remove();
                removed++;
            }
        }
        return removed > 0 ? m("success", 1, "msg", "删除成功") : fail(1012, "收藏不存在");
    }

    private static Map<String, Object> collectList(User u) {
        List<Object> l = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (int i = u.favs.size() - 1; i >= 0; i--) {
            int[] c = u.favs.get(i);
            Map<String, Object> t = template(c[1]);
            if (t == null) continue;
            Map<String, Object> it = item(t);
            l.add(with(m("id", c[0], "pid", c[1], "addtime", f.format(new Date(c[2] * 1000L))), it, "name", "cover", "price",
                    "use_num", "width", "height", "avatar", "nickname", "vip", "min_version", "designer_id"));
        }
        return m("success", 1, "list", l);
    }

    // ---------------------------------------------------------------- coins

    // type 2: the template's price (VIP pays half) plus the VIP-template fee for non-VIP users; type 4: watermark removal only.
    private static Map<String, Object> expense(Map<String, Object> p) {
        Map<String, Object> t = template(num(p.get("id")));
        // the app's built-in templates (LocalTemplateManager, ids from 900000) are free
        if (t == null && num(p.get("id")) >= 900000) t = m("name", "内置模板", "price", 0, "vip", 0);
        if (t == null) return fail(404, "模板不存在");
        User u = auth(p);
        if (u == null && !str(p.get("token")).isEmpty()) return fail(RELOGIN, "登录已失效，请重新登录");
        boolean vip = u != null && u.isVip();
        Map<String, Object> prices = obj(seed.get("prices"));
        int type = num(p.get("type")), price = num(t.get("price")), cost;
        if (type == 4) {
            cost = vip ? 0 : num(prices.get("watermark"));
        } else {
            cost = vip ? price / 2 : price;
            if (num(t.get("vip")) == 1 && !vip) cost += num(prices.get("vip_template"));
        }
        if (cost > 0 && u == null) return fail(RELOGIN, "需消耗金币，请先登录");
        if (u != null && u.coins < cost) {
            return fail(1020, "金币不足，本次导出需要" + cost + "金币，当前余额" + u.coins + "金币");
        }
        t.put("use_num", num(t.get("use_num")) + 1);
        if (cost > 0) {
            u.coins -= cost;
            log(u, type, -cost, (type == 4 ? "导出去水印《" : "导出《") + t.get("name") + "》");
        }
        return m("success", 1, "cost", cost, "balance", u == null ? 0 : u.coins);
    }

    private static void log(User u, int type, int amount, String tip) {
        u.log.add(m("type", type, "amount", amount, "tip", tip, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
    }

    // ---------------------------------------------------------------- tasks (type 1 comment, 2 share, 3 sign-in, 4/5 reward videos)

    private static Map<String, Object> taskState(User u) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.taskDay)) {
            u.taskDay = today;
            u.hasShare = u.adv1 = u.adv2 = 0;
        }
        boolean signedToday = today.equals(u.lastSignin);
        boolean streak = signedToday || LocalDate.now().minusDays(1).toString().equals(u.lastSignin);
        return m("success", 1, "points", u.points, "today_has_signin", signedToday ? 1 : 0, "addup_signin_day", streak ? u.signinDays : 0,
                "has_comment", u.hasComment, "has_share", u.hasShare, "watch_adv1_num", u.adv1, "watch_adv2_num", u.adv2);
    }

    private static Map<String, Object> taskDo(User u, int type) {
        Map<String, Object> state = taskState(u);
        String today = LocalDate.now().toString();
        switch (type) {
            case 1:
                if (u.hasComment == 1) return fail(1030, "该任务已完成");
                u.hasComment = 1;
                break;
            case 2:
                if (u.hasShare == 1) return fail(1030, "今天已经分享过了");
                u.hasShare = 1;
                break;
            case 3:
                if (num(state.get("today_has_signin")) == 1) return fail(1031, "今天已经签到过了");
                u.signinDays = num(state.get("addup_signin_day")) + 1;
                u.lastSignin = today;
                break;
            case 4:
            case 5:
                if ((type == 4 ? u.adv1 : u.adv2) >= 3) return fail(1030, "今天的次数已用完");
                if (type == 4) u.adv1++; else u.adv2++;
                break;
            default:
                return fail(1032, "未知任务");
        }
        u.points += num(obj(seed.get("task_points")).get(String.valueOf(type)));
        return taskState(u);
    }

    private static Map<String, Object> exchange(User u, int points) {
        int coins = points / 100;
        if (coins < 1 || coins * 100 > u.points) return fail(1040, "积分不足，100积分可兑换1金币");
        u.points -= coins * 100;
        u.coins += coins;
        log(u, 1, coins, "积分兑换");
        return with(taskState(u), m("balance", u.coins));
    }

    // ---------------------------------------------------------------- store: orders are answered, never paid

    private static Map<String, Object> order(User u, String path, String pid) {
        boolean vipOrder = path.startsWith("vip");
        Map<String, Object> product = null;
        for (Object o : list(seed.get(vipOrder ? "vip_products" : "gold_products"))) {
            if (str(obj(o).get("apple_product_id")).equals(pid)) product = obj(o);
        }
        if (product == null) return fail(1050, "商品不存在");
        Map<String, Object> pay = obj(seed.get("pay"));
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + orders.size());
        long now = System.currentTimeMillis() / 1000;
        orders.add(m("out_trade_no", no, "uid", u.uid, "pid", pid, "status", "NOTPAY"));
        if (path.endsWith("aliorder")) {
            String biz = Json.write(m("out_trade_no", no, "total_amount", product.get("price"), "subject", product.get("name"),
                    "product_code", "QUICK_MSECURITY_PAY"));
            String order = "app_id=" + enc(str(pay.get("ali_appid"))) + "&biz_content=" + enc(biz) + "&charset=utf-8"
                    + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "&version=1.0";
            return m("success", 1, "order", order, "out_trade_no", no);
        }
        return m("success", 1, "appid", pay.get("wx_appid"), "partnerid", Long.parseLong(str(pay.get("wx_partnerid"))),
                "prepayid", "wx" + no, "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "timestamp", now, "sign", "", "out_trade_no", no);
    }

    // ---------------------------------------------------------------- text check

    private static Map<String, Object> textCheck(Map<String, Object> p) {
        String text = str(p.get("text"));
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj(seed.get("words")).entrySet()) {
            List<Object> hits = new ArrayList<>();
            for (Object w : list(e.getValue())) if (text.contains(str(w))) hits.add(w);
            out.put(e.getKey(), hits);
        }
        List<Object> outs = new ArrayList<>();
        outs.add(out);
        return m("success", 1, "data", m("out", outs));
    }

    // ---------------------------------------------------------------- files

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        String type = "application/octet-stream";
        if (name.matches("zip/\\d+\\.zip")) {
            File folder = new File(dir, "templates/" + name.substring(4, name.length() - 4));
            if (folder.isDirectory()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                    addToZip(zip, folder, folder.getName() + "/");
                }
                data = bos.toByteArray();
                type = "application/zip";
            }
        } else if (name.matches("[\\w.-]+") && !name.startsWith(".")) {
            File f = new File(dir, "media/" + name);
            if (f.isFile()) {
                data = readAll(new FileInputStream(f));
                String ext = name.substring(name.lastIndexOf('.') + 1);
                type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : ext.equals("mp4") ? "video/mp4"
                        : ext.equals("ttf") ? "font/ttf" : type;
            }
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        ex.getResponseBody().write(data);
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        zip.putNextEntry(new ZipEntry(prefix));
        zip.closeEntry();
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(readAll(new FileInputStream(f)));
                zip.closeEntry();
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static File findDir() {
        String prop = System.getProperty("backend.dir");
        if (prop != null) return new File(prop);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/backend");
            if (new File(f, "seed.json").isFile()) return f;
        }
        throw new IllegalStateException("stubs/backend/seed.json not found; set -Dbackend.dir");
    }

    private static String url(String name) {
        return name.isEmpty() ? "" : str(seed.get("files")) + name;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> fail(int code, String msg) {
        return m("success", 0, "code", code, "msg", msg, "error_msg", msg);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // copies the given keys of src (all of them when none is given) into dst
    private static Map<String, Object> with(Map<String, Object> dst, Map<String, Object> src, String... keys) {
        if (keys.length == 0) dst.putAll(src);
        for (String k : keys) dst.put(k, src.get(k));
        return dst;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
    }

    private static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : String.valueOf(o);
    }

    private static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return Integer.parseInt(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // a list of ints given as a JSON array or as a comma-separated string
    private static List<Integer> ints(Object o) {
        List<Integer> l = new ArrayList<>();
        for (Object e : o instanceof List ? list(o) : Arrays.<Object>asList(str(o).split(","))) {
            if (!str(e).trim().isEmpty()) l.add(num(e));
        }
        return l;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }

    private static String read(File f) {
        try {
            return new String(readAll(new FileInputStream(f)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + f, e);
        }
    }

    /** Minimal JSON: objects to LinkedHashMap, arrays to ArrayList, numbers to Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("expected } at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    ws();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("expected ] at " + i);
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected " + c + " at " + i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                c = s.charAt(i++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
            return b.toString();
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<?>) v) {
                    b.append(sep);
                    write(b, o);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
