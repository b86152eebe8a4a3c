// Stand-in for the reward centre's backend (the server AdIncentConfig.baseUrl names), which nothing
// here serves: a small server on loopback that keeps users, coins, sign-in days, tasks, invites,
// coupons and withdrawals in memory and answers every request of ApiRequests as
// {"code": N, "message": "...", "data": {...}} (200 success, 5 wrong verification code, 42 phone
// must be bound, 43 wrong invite code, 47 balance too low, 48 coupon tasks not done, 401 not logged
// in). It also answers WeChat's token and user-info requests (point AdIncentConfig.wxApiUrl at it).
// The verification code it "sends" is always VERIFY_CODE; 1000 coins make one yuan of cash; one
// sign-in day can be signed per calendar day.
package com.pelnotra.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RewardBackend {

    public static final String VERIFY_CODE = "1234";

    private static final int[] SIGN_GOLD = {10, 20, 30, 40, 50, 60, 100};
    private static final String[] DAILY_NAME = {"邀请1位好友", "分享邀请码", "每日签到", "玩游戏5分钟", "观看1次视频", "通关1次"};
    private static final int[] DAILY_GOLD = {100, 50, 30, 30, 30, 40};
    private static final int[] DAILY_TOTAL = {1, 1, 1, 5, 1, 1};
    private static final String[] ACH_NAME = {"完成1次提现", "绑定微信或QQ", "邀请3位好友", "累计游戏30分钟", "累计通关10次", "累计观看10次视频"};
    private static final int[] ACH_REWARD = {200, 100, 300, 100, 100, 100};
    private static final int[] ACH_END = {1, 1, 3, 30, 10, 10};
    private static final double[] LIMITS = {0.3, 1, 5, 10, 20};
    private static final int DAILY_BOX_ACTIVITY = 40;

    private static class Reply extends Exception {
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class User {
        int id;
        String token;
        String inviteCode;
        String nickname;
        String avatar = "";
        String phone = "";
        int isGuest;
        boolean weChat;
        int coin;
        int[] sign = new int[7];
        String lastSignDay = "";
        boolean signBoxOpened;
        int[] dailyCurrent = {0, 0, 0, 5, 0, 0};
        int[] dailyStatus = {0, 0, 0, 1, 0, 0};
        int activity;
        boolean dailyBoxOpened;
        int[] achTimes = {0, 0, 0, 30, 0, 0};
        int[] achStatus = {0, 0, 0, 1, 0, 0};
        int achClaimed;
        int achLevel = 1;
        boolean hasFilled;
        String alipay = "";
        List<Map<String, Object>> invites = new ArrayList<>();
        List<Map<String, Object>> withdraws = new ArrayList<>();
        List<Double> coupons = new ArrayList<>();
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> byKey = new HashMap<>();
    private int nextId = 1000;

    private RewardBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    /**
     * Starts the server on the given port of the loopback address (0: any free port).
     */
    public static RewardBackend start(int port) throws IOException {
        RewardBackend backend = new RewardBackend(port);
        backend.server.start();
        return backend;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
        String path = exchange.getRequestURI().getPath();
        Object reply;
        synchronized (this) {
            if (path.startsWith("/sns/")) {
                reply = weChat(path, p);
            } else {
                Map<String, Object> body = new LinkedHashMap<>();
                try {
                    Object data = api(path, p);
                    body.put("code", 200);
                    body.put("message", "success");
                    body.put("data", data);
                } catch (Reply r) {
                    body.put("code", r.code);
                    body.put("message", r.getMessage());
                }
                reply = body;
            }
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object weChat(String path, Map<String, String> p) {
        String code = p.get("code");
        if (path.equals("/sns/oauth2/access_token") && code != null && !code.isEmpty()) {
            // Any non-empty code is accepted as often as it is sent, and each time it gives the
            // same openid and unionid built from that code. WeChat, by contrast, accepts each code
            // only once and also answers a refresh_token and a scope, which this stub leaves out.
            return map("access_token", "at-" + code, "expires_in", 7200, "openid", "wx-" + code, "unionid", "un-" + code);
        }
        // Only the presence of an openid is checked and the access_token parameter is ignored.
        // WeChat, by contrast, rejects a user-info request whose access token is not valid for
        // that openid. The nickname, sex and empty avatar are also fixed here, whatever the
        // account.
        if (path.equals("/sns/userinfo") && p.get("openid") != null) {
            return map("openid", p.get("openid"), "nickname", "微信用户", "sex", 1, "headimgurl", "");
        }
        return map("errcode", 40029, "errmsg", "invalid code");
    }

    private Object api(String path, Map<String, String> p) throws Reply {
        switch (path) {
            case "/api/user/guestLogin": {
                String key = "device:" + p.get("deviceId");
                User user = byKey.get(key);
                if (user == null) {
                    user = newUser(1, "游客");
                    byKey.put(key, user);
                }
                return login(user);
            }
            case "/api/user/thirdLogin": {
                User user = byKey.get(p.get("loginType") + ":" + p.get("openId"));
                if (user == null) {
                    throw new Reply(42, "bind a phone first");
                }
                return login(user);
            }
            case "/api/user/sendCode":
                return null;
            case "/api/user/phoneLogin":
                return phoneLogin(p);
            case "/api/event/report":
                return null;
            case "/api/sign/state":
                return signState(byToken.get(p.get("token")));
            default:
                break;
        }
        User u = byToken.get(p.get("token"));
        if (u == null) {
            throw new Reply(401, "not logged in");
        }
        switch (path) {
            case "/api/user/account":
                return map("coin", u.coin, "rmb", rmb(u));
            case "/api/sign/reward": {
                int day = num(p, "period") - 1;
                int doubled = num(p, "rewardType");
                if (day < 0 || day > 6) {
                    throw new Reply(400, "no such day");
                }
                if (num(p, "completed") == 0 && u.sign[day] == 0 && day == signedDays(u) && !u.lastSignDay.equals(today())) {
                    u.sign[day] = doubled == 1 ? 2 : 1;
                    u.lastSignDay = today();
                    u.coin += SIGN_GOLD[day] * (doubled == 1 ? 2 : 1);
                    completeDaily(u, 2);
                } else if (num(p, "completed") == 1 && u.sign[day] == 1) {
                    u.sign[day] = 2;
                    u.coin += SIGN_GOLD[day];
                } else {
                    throw new Reply(400, "cannot sign this day");
                }
                return null;
            }
            case "/api/sign/box": {
                if (signBoxReady(u) == 0) {
                    throw new Reply(400, "box not ready");
                }
                u.signBoxOpened = true;
                u.coin += 100;
                u.coupons.add(0.5);
                return map("gold", 100, "coupon", 0.5);
            }
            case "/api/task/daily":
                return dailyTasks(u);
            case "/api/task/daily/reward": {
                int i = num(p, "taskId") - 1;
                if (i < 0 || i >= DAILY_NAME.length || u.dailyStatus[i] != 1) {
                    throw new Reply(47, "task not done");
                }
                u.dailyStatus[i] = 2;
                u.coin += DAILY_GOLD[i];
                u.activity += 20;
                return null;
            }
            case "/api/task/daily/box": {
                if (u.dailyBoxOpened || u.activity < DAILY_BOX_ACTIVITY) {
                    throw new Reply(400, "box not ready");
                }
                u.dailyBoxOpened = true;
                u.coin += 88;
                return map("gold", 88);
            }
            case "/api/task/achievement":
                return achievements(u);
            case "/api/task/achievement/reward": {
                int i = num(p, "taskId") - 1;
                if (i < 0 || i >= ACH_NAME.length || u.achStatus[i] != 1) {
                    throw new Reply(47, "task not done");
                }
                u.achStatus[i] = 2;
                u.achClaimed++;
                u.coin += ACH_REWARD[i];
                return null;
            }
            case "/api/task/achievement/level": {
                if (levelState(u) != 1) {
                    throw new Reply(400, "level not reached");
                }
                u.coin += 100 * u.achLevel;
                u.achLevel++;
                return null;
            }
            case "/api/invite/info":
                return map("hasFilled", u.hasFilled, "inviteCode", u.inviteCode);
            case "/api/invite/bind": {
                User inviter = byKey.get("invite:" + p.get("inviteCode"));
                if (inviter == null || inviter == u || u.hasFilled) {
                    throw new Reply(43, "wrong invite code");
                }
                u.hasFilled = true;
                String phone = u.phone.length() == 11 ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.nickname;
                inviter.invites.add(map("phone", phone, "reward", 100));
                inviter.coin += 100;
                completeDaily(inviter, 0);
                progressAchievement(inviter, 2, inviter.invites.size());
                return null;
            }
            case "/api/invite/list":
                return page(u.invites, p);
            case "/api/withdraw/limit": {
                List<Object> limits = new ArrayList<>();
                for (double limit : LIMITS) {
                    limits.add(map("limit", limit, "count", withdrawCount(u, limit)));
                }
                return map("alipay", !u.alipay.isEmpty(), "coin", u.coin, "novice", u.withdraws.isEmpty(),
                        "noviceLimit", LIMITS[0], "rmb", rmb(u), "weChatPay", u.weChat, "limitAndCountList", limits);
            }
            case "/api/withdraw/coupon": {
                double total = 0;
                List<Object> list = new ArrayList<>();
                for (double coupon : u.coupons) {
                    total += coupon;
                    list.add(map("amount", coupon));
                }
                return map("total", Math.round(total * 100) / 100.0, "list", list);
            }
            case "/api/withdraw/order":
                return map("withdrawId", withdraw(u, dbl(p, "amount"), num(p, "type")));
            case "/api/withdraw/alipay": {
                if (rmb(u) < dbl(p, "amount")) {
                    throw new Reply(47, "balance too low");
                }
                u.alipay = p.get("account");
                return map("withdrawId", withdraw(u, dbl(p, "amount"), 2));
            }
            case "/api/withdraw/detail":
                for (Map<String, Object> w : u.withdraws) {
                    if (w.get("withdrawId").equals(p.get("withdrawId"))) {
                        return w;
                    }
                }
                throw new Reply(404, "no such withdrawal");
            case "/api/withdraw/list":
                return page(u.withdraws, p);
            case "/api/action/record":
                if ("1".equals(p.get("eventId"))) {
                    completeDaily(u, 1);
                }
                return map();
            default:
                throw new Reply(404, "unknown request " + path);
        }
    }

    private Object phoneLogin(Map<String, String> p) throws Reply {
        if (!VERIFY_CODE.equals(p.get("code"))) {
            throw new Reply(5, "wrong verification code");
        }
        String phoneKey = "phone:" + p.get("phone");
        User user = byKey.get(phoneKey);
        if (user == null) {
            // A guest's id comes along as the invite code: the guest becomes this account.
            user = byKey.get("guest:" + p.get("inviteCode"));
            if (user == null) {
                user = newUser(0, p.get("nickname"));
            }
            user.phone = p.get("phone");
            byKey.put(phoneKey, user);
        }
        user.isGuest = 0;
        user.nickname = p.get("nickname");
        user.avatar = p.get("avatar");
        user.weChat |= "1".equals(p.get("loginType"));
        byKey.put(p.get("loginType") + ":" + p.get("openId"), user);
        progressAchievement(user, 1, 1);
        return login(user);
    }

    private User newUser(int isGuest, String nickname) {
        User user = new User();
        user.id = nextId++;
        user.isGuest = isGuest;
        user.nickname = isGuest == 1 ? nickname + user.id : nickname;
        user.inviteCode = "IV" + user.id;
        byKey.put("invite:" + user.inviteCode, user);
        if (isGuest == 1) {
            byKey.put("guest:" + user.id, user);
        }
        return user;
    }

    private Object login(User user) {
        byToken.remove(user.token);
        user.token = "tk-" + user.id + "-" + System.nanoTime();
        byToken.put(user.token, user);
        return map("token", user.token, "userId", user.id, "inviteCode", user.inviteCode, "nickname", user.nickname,
                "avatar", user.avatar, "isGuest", user.isGuest, "guestId", user.isGuest == 1 ? user.id : 0);
    }

    private int signedDays(User u) {
        int days = 0;
        while (days < 7 && u.sign[days] != 0) {
            days++;
        }
        return days;
    }

    private int signBoxReady(User u) {
        return !u.signBoxOpened && signedDays(u) >= 6 ? 1 : 0;
    }

    private Object signState(User u) {
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(map("period", i + 1, "amount", SIGN_GOLD[i], "status", u == null ? 0 : u.sign[i]));
        }
        int signed = u == null ? 0 : signedDays(u);
        int timing = u != null && u.lastSignDay.equals(today()) ? signed : Math.min(signed + 1, 7);
        return map("timing", timing, "activity", Math.min(signed, 6),
                "isReceive", u == null ? 0 : signBoxReady(u), "statusList", days);
    }

    private void completeDaily(User u, int i) {
        u.dailyCurrent[i] = DAILY_TOTAL[i];
        if (u.dailyStatus[i] == 0) {
            u.dailyStatus[i] = 1;
        }
    }

    private Object dailyTasks(User u) {
        List<Object> tasks = new ArrayList<>();
        for (int i = 0; i < DAILY_NAME.length; i++) {
            tasks.add(map("taskId", i + 1, "name", DAILY_NAME[i], "gold", DAILY_GOLD[i], "current", u.dailyCurrent[i],
                    "total", DAILY_TOTAL[i], "status", u.dailyStatus[i]));
        }
        int ready = !u.dailyBoxOpened && u.activity >= DAILY_BOX_ACTIVITY ? 1 : 0;
        return map("activity", u.activity, "totalActivity", 100, "isReceive", ready, "statusList", tasks);
    }

    private void progressAchievement(User u, int i, int times) {
        u.achTimes[i] = Math.min(Math.max(u.achTimes[i], times), ACH_END[i]);
        if (u.achStatus[i] == 0 && u.achTimes[i] >= ACH_END[i]) {
            u.achStatus[i] = 1;
        }
    }

    /**
     * 0 under way, 1 the level's reward can be claimed, 3 every level done.
     */
    private int levelState(User u) {
        if (u.achLevel > 3) {
            return 3;
        }
        return u.achClaimed >= u.achLevel * 2 ? 1 : 0;
    }

    private Object achievements(User u) {
        List<Object> tasks = new ArrayList<>();
        for (int i = 0; i < ACH_NAME.length; i++) {
            tasks.add(map("id", i + 1, "taskId", i + 1, "taskName", ACH_NAME[i], "type", 1, "completed", u.achStatus[i],
                    "completedTimes", u.achTimes[i], "levelStart", 0, "levelEnd", ACH_END[i], "rewardAmount", ACH_REWARD[i],
                    "userLevel", u.achLevel, "userId", String.valueOf(u.id)));
        }
        int level = Math.min(u.achLevel, 3);
        Object progress = map("id", u.id, "userId", String.valueOf(u.id), "level", level, "completed", levelState(u),
                "completionTimes", Math.min(u.achClaimed, level * 2), "levelStart", (level - 1) * 2, "levelEnd", level * 2,
                "rewardAmount", 100 * level);
        return map("userAchievementProgress", progress, "userAchievementTaskList", tasks);
    }

    private int withdrawCount(User u, double limit) {
        int count = 0;
        for (Map<String, Object> w : u.withdraws) {
            if ((Double) w.get("amount") == limit && (Integer) w.get("status") != 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * A WeChat withdrawal of a user who never logged in by WeChat fails and gives the coins back.
     */
    private String withdraw(User u, double amount, int type) throws Reply {
        if (rmb(u) < amount) {
            throw new Reply(47, "balance too low");
        }
        double coupons = 0;
        for (double coupon : u.coupons) {
            coupons += coupon;
        }
        if (amount >= 10 && coupons < 1) {
            throw new Reply(48, "coupon tasks not done");
        }
        if (withdrawCount(u, amount) > 0) {
            throw new Reply(400, "amount already withdrawn");
        }
        int status = type == 1 && !u.weChat ? 2 : 0;
        if (status != 2) {
            u.coin -= (int) Math.round(amount * 1000);
            progressAchievement(u, 0, 1);
        }
        String id = "W" + u.id + "-" + (u.withdraws.size() + 1);
        u.withdraws.add(0, map("withdrawId", id, "amount", amount, "type", type, "status", status,
                "theThirdParty", type == 2 ? u.alipay : "", "createTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())));
        return id;
    }

    private Object page(List<Map<String, Object>> all, Map<String, String> p) {
        int size = Math.max(1, num(p, "pageSize"));
        int from = Math.max(0, (num(p, "page") - 1) * size);
        List<Object> content = new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        return map("totalPages", (all.size() + size - 1) / size, "content", content);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private static double rmb(User u) {
        return u.coin / 10 / 100.0;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.get(key));
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
