package com.valnonor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnonor.sdk.util.Md5Util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Valnonor platform server: the HTTP API that ApiClient calls (/api/...), the web pages
 * that UConstants points at (/page/...) and the images the lists show (/img/...). It runs on loopback
 * (manifest VALNONOR_SERVER) and keeps each user's state in memory, seeded from platform-seed.json, so
 * later requests see what earlier ones changed. Billing stays unpaid until a test calls markPaid.
 */
public final class PlatformServer {
    public static final int PORT = 18089;
    private static final int PAGE_SIZE = 10;
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();
    private static HttpServer server;
    private static Seed seed;
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static String lastOrderId;

    private PlatformServer() {
    }

    static class Seed {
        String gameid;
        JsonObject game, post;
        List<User> users;
        List<Map<String, String>> servers, deals, guides, messages, coupons;
        List<Gift> gifts;
    }

    static class User {
        String username, password, nicename, avatar, mobile, id_card, trumpet;
        BigDecimal money;
        int gold;
        boolean cancelled;
        List<Map<String, String>> trumpets, deductions;
        Set<String> read = new HashSet<>();
        Set<String> coupons = new LinkedHashSet<>();
        Map<String, String> codes = new HashMap<>();
    }

    static class Gift {
        String id, name, image, context, excerpt, instructions;
        int type, total, remain, role_level, gold;
    }

    static class Order {
        String orderid, username;
        BigDecimal money;
        int status;
    }

    /** Starts the server on 127.0.0.1:PORT with the seed data; does nothing when it already runs. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("port " + PORT + " is taken", e);
        }
        server.createContext("/api/", PlatformServer::api);
        server.createContext("/page/", PlatformServer::page);
        server.createContext("/img/", PlatformServer::image);
        server.start();
        reset();
    }

    /** Puts every user, list and stock back to the seed, and forgets SMS codes and orders. */
    public static synchronized void reset() {
        seed = GSON.fromJson(new InputStreamReader(PlatformServer.class.getResourceAsStream("/platform-seed.json"),
                StandardCharsets.UTF_8), Seed.class);
        smsCodes.clear();
        orders.clear();
        lastOrderId = null;
    }

    public static synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** Marks the order paid, as the payment channel would, and credits its money to the user. */
    public static synchronized void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order.status == 0) {
            order.status = 1;
            User user = user(order.username);
            user.money = user.money.add(order.money);
        }
    }

    private static void api(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Object reply;
        synchronized (PlatformServer.class) {
            reply = answer(ex.getRequestURI().getPath().substring("/api/".length()), p);
        }
        if (reply == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such api".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object answer(String api, Map<String, String> p) {
        User u = user(p.get("username"));
        switch (api) {
            case "init":
                return seed.gameid.equals(p.get("gameid")) ? abc("1", "初始化成功", seed.game) : abc("0", "游戏不存在");
            case "login":
                if (!seed.gameid.equals(p.get("gameid"))) return abc("0", "游戏不存在");
                if (u == null) return abc("0", "账号不存在");
                if (u.cancelled) return abc("0", "账号已注销");
                if (!u.password.equals(p.get("password"))) return abc("0", "密码错误");
                String logintime = String.valueOf(System.currentTimeMillis() / 1000);
                return abc("1", "登录成功", map("username", u.username, "trumpetusername", u.trumpet,
                        "sign", Md5Util.md5("username=" + u.username + "&logintime=" + logintime),
                        "real_name_type", "1".equals(u.id_card) ? 1 : 0, "logintime", logintime));
            case "sms": {
                User owner = userByPhone(p.get("phone"));
                if (owner == null) return abc("0", "该手机号未绑定账号");
                smsCodes.put(owner.mobile, String.format("%06d", RANDOM.nextInt(1000000)));
                return abc("1", "验证码已发送");
            }
            case "password": {
                String phone = p.get("phone");
                if (p.get("code") == null || !p.get("code").equals(smsCodes.get(phone))) return abc("0", "验证码错误");
                if (empty(p.get("password"))) return abc("0", "请输入新密码");
                smsCodes.remove(phone);
                userByPhone(phone).password = p.get("password");
                return abc("1", "密码修改成功");
            }
            case "cancel":
                if (u == null) return map("code", 0, "msg", "请先登录");
                if (!u.password.equals(p.get("password"))) return map("code", 0, "msg", "密码错误");
                u.cancelled = true;
                return map("code", 1, "msg", "已提交请等待审核");
            case "identify": {
                JsonObject data = GSON.fromJson(p.get("data"), JsonObject.class);
                User who = user(data.has("i") ? data.get("i").getAsString() : null);
                String name = data.has("r") ? data.get("r").getAsString() : "";
                String idCard = data.has("id") ? data.get("id").getAsString() : "";
                if (who == null) return map("code", 0, "data", "请先登录");
                if (name.isEmpty()) return map("code", 0, "data", "请填写真实姓名");
                if (!idCard.matches("\\d{17}[\\dXx]")) return map("code", 0, "data", "身份证号格式错误");
                who.id_card = "1";
                return map("code", 1, "data", "认证成功");
            }
            case "deals":
                return page(seed.deals, p);
            case "guides":
                return page(seed.guides, p);
            case "servers": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> s : seed.servers) {
                    if (s.get("status").equals(p.get("status"))) list.add(s);
                }
                return page(list, p);
            }
            case "coupons": {
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> c : seed.coupons) {
                    if (u == null || !u.coupons.contains(c.get("cid"))) list.add(c);
                }
                return abc("1", "", map("data", list));
            }
            case "gifts": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Gift g : seed.gifts) {
                    if (String.valueOf(g.type).equals(p.get("type"))) {
                        String code = u == null ? null : u.codes.get(g.id);
                        list.add(map("id", g.id, "name", g.name, "image", g.image, "context", g.context,
                                "excerpt", g.excerpt, "instructions", g.instructions, "role_level", g.role_level,
                                "code", code == null ? "" : code, "getstatus", code == null ? "0" : "1",
                                "quantity", String.valueOf(g.remain), "remain_num", String.valueOf(g.remain),
                                "percentage", String.valueOf(g.remain * 100 / g.total)));
                    }
                }
                return page(list, p);
            }
        }
        if (u == null) {
            return api.startsWith("gift/") ? map("status", "0", "message", "请先登录") : abc("0", "请先登录");
        }
        switch (api) {
            case "main": {
                int unread = 0;
                for (Map<String, String> m : seed.messages) {
                    if (!u.read.contains(m.get("id"))) unread++;
                }
                Map<String, Object> uinfo = map("nicename", u.nicename, "avatar", u.avatar,
                        "money", u.money.toPlainString(), "gold", String.valueOf(u.gold), "id_card", u.id_card,
                        "mobile", empty(u.mobile) ? "0" : "1", "weidu", unread);
                return abc("1", "", map("uinfo", uinfo, "ginfo", seed.game, "post", seed.post));
            }
            case "nickname": {
                Map<String, String> t = find(u.trumpets, "username", p.get("trumpet"));
                if (t == null) return abc("0", "小号不存在");
                if (empty(p.get("nickname"))) return abc("0", "请输入昵称");
                t.put("nickname", p.get("nickname"));
                return abc("1", "修改成功");
            }
            case "trumpets":
                return abc("1", "", u.trumpets);
            case "coupon/receive":
                if (find(seed.coupons, "cid", p.get("cid")) == null) return abc("0", "代金券不存在");
                if (!u.coupons.add(p.get("cid"))) return abc("0", "已领取过该代金券");
                return abc("1", "领取成功");
            case "coupons/mine": {
                List<Map<String, String>> list = new ArrayList<>();
                for (String cid : u.coupons) {
                    Map<String, String> c = find(seed.coupons, "cid", cid);
                    list.add(map("coupon_name", c.get("name"), "gamename", c.get("gamename"),
                            "coupon_money", c.get("coupon_money"), "pay_money", c.get("pay_money"),
                            "end_time", c.get("end_time")));
                }
                return page(list, p);
            }
            case "gift/gold":
            case "gift/receive":
                return receiveGift(u, p.get("id"), api.equals("gift/gold"));
            case "messages": {
                Map<String, Object> paged = page(seed.messages, p);
                List<Map<String, String>> list = new ArrayList<>();
                for (Object o : (List<?>) paged.get("lists")) {
                    Map<String, String> m = new HashMap<>((Map<String, String>) o);
                    m.put("status", u.read.contains(m.get("id")) ? "1" : "0");
                    list.add(m);
                }
                return abc("1", "", list);
            }
            case "message/read":
                if (find(seed.messages, "id", p.get("id")) == null) return abc("0", "消息不存在");
                u.read.add(p.get("id"));
                return abc("1", "已读");
            case "deductions":
                return abc("1", "", u.deductions);
            case "order": {
                BigDecimal money;
                try {
                    money = new BigDecimal(p.get("money"));
                } catch (RuntimeException e) {
                    money = BigDecimal.ZERO;
                }
                if (money.signum() <= 0) return abc("0", "请输入充值金额");
                Order order = new Order();
                order.orderid = "VN" + System.currentTimeMillis() + orders.size();
                order.username = u.username;
                order.money = money;
                orders.put(order.orderid, order);
                lastOrderId = order.orderid;
                return abc("1", "下单成功", map("orderid", order.orderid, "status", 0));
            }
            case "order/status": {
                Order order = orders.get(p.get("orderid"));
                if (order == null || !order.username.equals(u.username)) return abc("0", "订单不存在");
                return abc("1", "", map("orderid", order.orderid, "status", order.status));
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> receiveGift(User u, String id, boolean gold) {
        Gift gift = null;
        for (Gift g : seed.gifts) {
            if (g.id.equals(id) && (g.type == 2) == gold) gift = g;
        }
        if (gift == null) return map("status", "0", "message", "礼包不存在");
        if (u.codes.containsKey(id)) return map("status", "0", "message", "已领取过该礼包");
        if (gift.remain <= 0) return map("status", "0", "message", "礼包已抢完");
        if (u.gold < gift.gold) return map("status", "0", "message", "金币不足");
        u.gold -= gift.gold;
        gift.remain--;
        u.codes.put(id, "VN" + id + String.format("%06d", RANDOM.nextInt(1000000)));
        return map("status", "1", "message", "领取成功");
    }

    /** One page of PAGE_SIZE items with now_page and total_page; page numbers start at 1. */
    private static Map<String, Object> page(List<?> all, Map<String, String> p) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(p.get("page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        return map("lists", all.subList(from, Math.min(from + PAGE_SIZE, all.size())), "now_page", page,
                "total_page", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    private static Map<String, Object> abc(String a, String b) {
        return map("a", a, "b", b);
    }

    private static Map<String, Object> abc(String a, String b, Object c) {
        return map("a", a, "b", b, "c", c);
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], (V) kv[i + 1]);
        }
        return m;
    }

    private static User user(String username) {
        for (User u : seed.users) {
            if (u.username.equals(username)) return u;
        }
        return null;
    }

    private static User userByPhone(String phone) {
        for (User u : seed.users) {
            if (!empty(u.mobile) && u.mobile.equals(phone)) return u;
        }
        return null;
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) {
            if (m.get(key).equals(value)) return m;
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (empty(form)) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static final Map<String, String> PAGES = Map.of("agreement", "用户隐私协议", "cancellation", "注销须知",
            "kefu", "客服中心", "user", "个人中心", "deal", "交易", "fanli", "返利", "guide", "资讯攻略",
            "activity", "活动详情", "message", "系统消息");

    private static void page(HttpExchange ex) throws IOException {
        String title = PAGES.get(ex.getRequestURI().getPath().substring("/page/".length()));
        if (title == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + query.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid PNG whose colour follows the name, so that different images look different. */
    private static void image(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
