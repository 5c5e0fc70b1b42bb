// Stand-in for the app's API server, NOT the real server: the in-memory state, its small Chinese
// seed data, and one handler per path.
// Every answer is built from the state; the transport is in ApiServer.java.
package apiserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final String VERSION = "1.0";
    static final String APP_NAME = "诺瓦拉儿童诊所";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final long SMS_TTL_MS = 10 * 60 * 1000L;

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int err;

        ApiError(int err, String msg) {
            super(msg);
            this.err = err;
        }
    }

    /** An answer with its own msg (and data, possibly null); a plain return value gets msg "success". */
    static final class Reply {
        final String msg;
        final Object data;

        Reply(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    static final class User { String id, mobile, password, nickname, avatar = "", openid, realName = "", bankName = "", card = ""; long money, giveMoney; int point; }
    static final class Sms { String code; long at; }
    static final class Msg { String id, uid, title, body, time; int status; }
    static final class Coupon { String id, uid, money, begin, end, remark, exceptTxt; int status; }
    static final class LogEntry { String uid, logType, type, number, remark, time, tag; }
    static final class Order { String sn, uid, money, zs, time, status, kind; }
    static final class Clinic { String id, name, shortName, people, tel, number, address, city; double lat, lng; }
    static final class Doctor { String id, clinicId, name, label, describe, details, mobile; List<String> labels; int status; }
    static final class Appt { String id, sn, uid, doctorId, clinicId, date, time, name, phone, desc; int status; }
    static final class Article { String id, cate, title, desc, author, time; }
    static final class Goods { String id, title, price; Set<String> tabs = new HashSet<>(); }
    static final class Card { String num, uid, expire, clinic; int status; }
    static final class Visit { String id, childId, uid, number, childName, clinicId, doctorId, time; Map<String, Object> detail; }

    private final String base;
    private final SecureRandom rnd = new SecureRandom();
    private int seq = 100;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> signIns = new HashSet<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final List<LogEntry> logs = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<String[]> rechargePresets = new ArrayList<>(); // cz_id, money, back, default
    private final Map<String, String> tixianTokens = new HashMap<>();
    private final List<Map<String, Object>> withdrawals = new ArrayList<>();
    private final Map<String, Clinic> clinics = new LinkedHashMap<>();
    private final Map<String, Doctor> doctors = new LinkedHashMap<>();
    private final Map<String, String> takenSlots = new HashMap<>(); // doctor|date|time -> appointment id
    private final List<Appt> appts = new ArrayList<>();
    private final List<Visit> visits = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    private final List<Map<String, Object>> articleCates = new ArrayList<>();
    private final List<Article> articles = new ArrayList<>();
    private final List<Map<String, Object>> shopCates = new ArrayList<>();
    private final List<Map<String, Object>> goodsTabs = new ArrayList<>();
    private final List<Goods> goods = new ArrayList<>();
    private final List<Map<String, Object>> swipers = new ArrayList<>();
    private final List<String> hotWords = new ArrayList<>();
    private final List<Map<String, Object>> menu = new ArrayList<>();
    private final Map<String, String[]> pages = new HashMap<>(); // /h5/... -> title, body
    private final Map<String, byte[]> files = new HashMap<>();

    Store(String base) {
        this.base = base;
        seed();
    }

    // ---------------------------------------------------------------- routing

    synchronized Object call(String path, Map<String, String> p) {
        switch (path) {
            case "/account_api/send_smscode": return sendSms(p);
            case "/account_api/mobile_register": return register(p);
            case "/account_api/mobile_login": return login(p);
            case "/account_api/weixin_login": return wxLogin(p);
            case "/account_api/reset_password": return resetPassword(p);
            case "/account_api/mobile_bind": return bindPhone(p);
            case "/account_api/exit_login": tokens.remove(str(p, "apptoken")); return null;
            case "/account_api/get_user_info": return userInfo(need(p));
            case "/account_api/edit_user_info": return editUser(need(p), p);
            case "/app_cfg_api/index": return clientConfig();
            case "/public_api/about_us": return about();
            case "/public_api/ucenter_extend_menu": return map("order_link", base + "/h5/orders", "extend_menu", menu);
            case "/im_api/index": return onlineDoctor();
            case "/share_api/index": return share(p);
            case "/public_api/h5_pay": return h5Pay(need(p), p);
            case "/public_api/upload_img": throw new ApiError(1, "请选择图片");
            case "/index_api/index": return home();
            case "/notice_api/index": return messages(need(p), p);
            case "/notice_api/set_status": return setRead(need(p), p);
            case "/notice_api/get_noread_total": return map("total", unread(need(p)));
            case "/notice_api/notice_top_cfg": return map("title", "消息中心", "desc", "预约提醒、疫苗提醒与诊所公告", "img", img("notice"));
            case "/search_api/search_init": return searchInit();
            case "/search_api/search_result": return search(p);
            case "/article_api/get_cate_list": return map("cate_list", articleCates, "default_cate_id", articleCates.get(0).get("cate_id"));
            case "/article_api/index": return articleList(p);
            case "/shop_api/index": return map("cate_list", shopCates, "swiper_list", swipers);
            case "/shop_api/index_goodstag_list": return goodsTabs();
            case "/shop_api/goods_list": return goodsList(p);
            case "/user_api/card_list": return cardList(need(p));
            case "/user_api/today_sign": return todaySign(need(p));
            case "/user_api/account_qrcode": return payCode(need(p));
            case "/coupon_api/index": return couponList(need(p), p);
            case "/user_api/xiaofei_log": return logList(need(p), p);
            case "/user_api/tixian": return tixian(need(p));
            case "/user_api/tixian_submit": return tixianSubmit(need(p), p);
            case "/user_api/account_pay_init": return rechargeInit(need(p));
            case "/user_api/account_pay": return recharge(need(p), p);
            case "/user_api/account_pay_log": return rechargeLog(need(p), p);
            case "/visit_api/index": return visitList(need(p), p);
            case "/visit_api/visit_detail": return visitDetail(need(p), p);
            case "/yuyue_api/index": return appointIndex(p);
            case "/yuyue_api/yuyue_secend": return appointDoctor(p);
            case "/yuyue_api/yuyue_submit": return appointSubmit(need(p), p);
            case "/yuyue_api/yuyue_history": return appointHistory(need(p), p);
            case "/yuyue_api/yuyue_cancel": return appointCancel(need(p), p);
            default: throw new ApiError(404, "接口不存在：" + path);
        }
    }

    synchronized String lastSmsCode(String mobile) {
        Sms s = sms.get(mobile);
        return s != null && System.currentTimeMillis() - s.at < SMS_TTL_MS ? s.code : null;
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized String html(String path) {
        String[] t = pages.get(path);
        if (t == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(t[0]) + "</title></head><body><h3>" + esc(t[0]) + "</h3><p>" + esc(t[1])
                + "</p><p style=\"color:#999\">（本页由本地替身服务器提供）</p></body></html>";
    }

    // ---------------------------------------------------------------- accounts

    private User need(Map<String, String> p) {
        String uid = tokens.get(str(p, "apptoken"));
        if (uid == null) throw new ApiError(6666, "登录已失效，请重新登录");
        return users.get(uid);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    private static String mobile(Map<String, String> p) {
        String m = str(p, "mobile");
        if (m.isEmpty()) throw new ApiError(1, "请输入手机号");
        if (!m.matches("1\\d{10}")) throw new ApiError(1, "手机号格式不正确");
        return m;
    }

    private static String password(Map<String, String> p) {
        String pw = str(p, "password");
        if (pw.isEmpty()) throw new ApiError(1, "请输入密码");
        return pw;
    }

    private void checkCode(String mobile, Map<String, String> p) {
        String code = str(p, "code");
        if (code.isEmpty()) throw new ApiError(1, "请输入验证码");
        Sms s = sms.get(mobile);
        if (s == null || System.currentTimeMillis() - s.at >= SMS_TTL_MS) throw new ApiError(1, "验证码已过期，请重新获取");
        if (!s.code.equals(code)) throw new ApiError(1, "验证码错误");
        sms.remove(mobile); // single use
    }

    private Object sendSms(Map<String, String> p) {
        String m = mobile(p);
        Sms s = new Sms();
        s.code = String.format("%06d", rnd.nextInt(1_000_000));
        s.at = System.currentTimeMillis();
        sms.put(m, s);
        System.out.println("[ApiServer] SMS code for " + m + ": " + s.code + " (valid 10 min, single use)");
        return new Reply("验证码已发送", null);
    }

    private User newUser(String mobile, String password) {
        User u = new User();
        u.id = String.valueOf(10000 + users.size() + 1);
        u.mobile = mobile;
        u.password = password;
        u.nickname = mobile != null ? "用户" + mobile.substring(7) : "微信用户" + u.id;
        users.put(u.id, u);
        addMsg(u.id, "欢迎加入" + APP_NAME, "您可以在首页预约医生、查看就诊记录和育儿知识。", now(), 0);
        return u;
    }

    private Object register(Map<String, String> p) {
        String m = mobile(p);
        if (byMobile(m) != null) throw new ApiError(1, "该手机号已注册");
        String pw = password(p);
        checkCode(m, p);
        newUser(m, pw);
        return new Reply("注册成功，请登录", null);
    }

    private Map<String, Object> session(User u, String needBindtel) {
        String token = hex(16);
        tokens.put(token, u.id);
        return map("userID", u.id, "userSig", "sig_" + hex(12), "apptoken", token, "need_bindwx", "0", "need_bindtel", needBindtel);
    }

    private Object login(Map<String, String> p) {
        String m = mobile(p);
        String pw = password(p);
        User u = byMobile(m);
        if (u == null) throw new ApiError(1, "该手机号未注册");
        if (!u.password.equals(pw)) throw new ApiError(1, "密码错误");
        return session(u, "0");
    }

    private Object wxLogin(Map<String, String> p) {
        String code = str(p, "wxcode");
        if (code.isEmpty()) throw new ApiError(1, "微信授权失败");
        User u = null;
        for (User x : users.values()) if (code.equals(x.openid)) u = x;
        String m = str(p, "mobile");
        if (u == null && !m.isEmpty() && byMobile(m) != null) u = byMobile(m);
        if (u == null) u = newUser(m.matches("1\\d{10}") ? m : null, "");
        u.openid = code;
        return session(u, u.mobile == null ? "1" : "0");
    }

    private Object resetPassword(Map<String, String> p) {
        String m = mobile(p);
        User u = byMobile(m);
        if (u == null) throw new ApiError(1, "该手机号未注册");
        String pw = password(p);
        checkCode(m, p);
        u.password = pw;
        return new Reply("密码已重置，请使用新密码登录", null);
    }

    private Object bindPhone(Map<String, String> p) {
        User u = need(p);
        String m = mobile(p);
        User other = byMobile(m);
        if (other != null && other != u) throw new ApiError(1, "该手机号已被其他账号绑定");
        String pw = password(p);
        checkCode(m, p);
        u.mobile = m;
        u.password = pw;
        return null;
    }

    private Object userInfo(User u) {
        boolean vip = cards.stream().anyMatch(c -> c.uid.equals(u.id));
        return map("user_id", u.id, "avatar", u.avatar, "name", u.nickname, "mobile", u.mobile == null ? "" : u.mobile,
                "money", yuan(u.money), "give_money", yuan(u.giveMoney), "point", String.valueOf(u.point),
                "today_sign", signIns.contains(u.id + "|" + today()), "is_vip", vip);
    }

    private Object editUser(User u, Map<String, String> p) {
        if (!str(p, "nickname").isEmpty()) {
            String n = str(p, "nickname").trim();
            if (n.isEmpty() || n.length() > 20) throw new ApiError(1, "昵称长度为1-20个字");
            u.nickname = n;
        } else if (!str(p, "mobile").isEmpty()) {
            String m = mobile(p);
            User other = byMobile(m);
            if (other != null && other != u) throw new ApiError(1, "该手机号已被其他账号使用");
            checkCode(m, p);
            u.mobile = m;
        } else {
            throw new ApiError(1, "没有要修改的内容");
        }
        return null;
    }

    Object upload(Map<String, String> p, String fileName, byte[] bytes) {
        synchronized (this) {
            User u = need(p);
            if (bytes == null || bytes.length == 0) throw new ApiError(1, "请选择图片");
            if (bytes.length > 5 * 1024 * 1024) throw new ApiError(1, "图片不能超过5M");
            String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
            String name = "avatar_" + u.id + "_" + hex(6) + ext;
            String path = "/files/" + name;
            files.put(path, bytes);
            u.avatar = base + path;
            return map("img_url", base + path, "img_path", path, "file_name", name);
        }
    }

    // ---------------------------------------------------------------- config, misc

    private Object clientConfig() {
        return map("downurl", base + "/download/norvara-" + VERSION + ".apk", "version", VERSION,
                "server_xieyi", "欢迎使用" + APP_NAME + "！在使用前请您仔细阅读《服务协议》和《隐私政策》。我们仅在预约挂号、"
                        + "就诊记录查询和消息通知所必需的范围内收集和使用您的信息。点击“同意”即表示您已阅读并同意上述协议。",
                "open_wx_appid", "wx00000000stub", "open_wx_appsecret", "",
                "xieyi_h5_url", base + "/h5/xieyi", "yinsi_h5_url", base + "/h5/yinsi",
                "jiuzhen_url", base + "/h5/jiuzhen", "shop_url", base + "/h5/shop");
    }

    private Object about() {
        return map("logo", img("logo"), "name", APP_NAME, "company_tel", "400-800-1234", "company_email", "service@norvara.example",
                "company_address", "上海市浦东新区张江路100号",
                "company_desc", APP_NAME + "专注0-14岁儿童的门诊、保健与疫苗接种服务，提供线上预约、就诊记录与育儿知识。");
    }

    private Object onlineDoctor() {
        for (Doctor d : doctors.values()) {
            if (d.status == 1) {
                String im = "doctor_" + d.id;
                return map("userID", im, "doctor_id", d.id, "imStatus", "1",
                        "imCheckResult", map("To_Account", im, "State", "Online", "Status", "Online"));
            }
        }
        throw new ApiError(1, "暂无在线医生，请稍后再试");
    }

    private Object share(Map<String, String> p) {
        String id = str(p, "share_id"), type = str(p, "share_type");
        for (Article a : articles)
            if (a.id.equals(id) && !type.equals("goods")) return map("title", a.title, "desc", a.desc, "url", base + "/h5/article/" + a.id, "img", img("article" + a.id));
        for (Goods g : goods)
            if (g.id.equals(id)) return map("title", g.title, "desc", "¥" + g.price, "url", base + "/h5/goods/" + g.id, "img", img("goods" + g.id));
        return map("title", APP_NAME, "desc", "儿童健康，从预约开始", "url", base + "/h5/jiuzhen", "img", img("logo"));
    }

    // ---------------------------------------------------------------- home, messages, search

    private Object home() {
        return map("banner", map("img", img("banner"), "link", link("vaccine", "疫苗接种季", "春季疫苗接种预约已开放，请在首页预约。"), "txt", "疫苗接种季"),
                "swiper_list", swipers, "article_list", articlesOut(articles.subList(0, 5)),
                "doctor_list", doctorsOut(d -> true), "best_list", goodsOut(goods.subList(0, 6)));
    }

    private void addMsg(String uid, String title, String body, String time, int status) {
        Msg m = new Msg();
        m.id = String.valueOf(++seq);
        m.uid = uid; m.title = title; m.body = body; m.time = time; m.status = status;
        msgs.add(0, m);
    }

    private int unread(User u) {
        return (int) msgs.stream().filter(m -> m.uid.equals(u.id) && m.status == 0).count();
    }

    private Object messages(User u, Map<String, String> p) {
        List<Object> out = page(msgs.stream().filter(m -> m.uid.equals(u.id)).collect(Collectors.toList()), p).stream()
                .map(m -> map("id", m.id, "msg_title", m.title, "msg_body", m.body, "create_time", m.time, "status", m.status))
                .collect(Collectors.toList());
        return map("list", out, "page", pageNo(p));
    }

    private Object setRead(User u, Map<String, String> p) {
        for (Msg m : msgs) if (m.uid.equals(u.id) && m.id.equals(str(p, "id"))) { m.status = 1; return null; }
        throw new ApiError(1, "消息不存在");
    }

    private Object searchInit() {
        return map("hot_word_list", hotWords, "result_tablist", Arrays.asList(
                map("tab_id", "goods", "tab_name", "商品", "count", goods.size()),
                map("tab_id", "article", "tab_name", "育儿", "count", articles.size())));
    }

    private Object search(Map<String, String> p) {
        String kw = str(p, "keyword").trim(), tab = str(p, "tab_id");
        if (kw.isEmpty()) throw new ApiError(1, "请输入搜索关键词");
        List<Map<String, Object>> hits;
        if (tab.equals("goods")) {
            hits = goodsOut(goods.stream().filter(g -> g.title.contains(kw)).collect(Collectors.toList()));
        } else if (tab.equals("article")) {
            hits = articlesOut(articles.stream().filter(a -> a.title.contains(kw)).collect(Collectors.toList()));
            for (Map<String, Object> a : hits) a.put("link", a.get("article_link"));
        } else {
            throw new ApiError(1, "搜索分类不存在");
        }
        return map("tab_id", tab, "list", page(hits, p), "page", pageNo(p));
    }

    // ---------------------------------------------------------------- articles, shop

    private List<Map<String, Object>> articlesOut(List<Article> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Article a : list) {
            String url = base + "/h5/article/" + a.id;
            out.add(map("article_id", a.id, "img", img("article" + a.id), "article_title", a.title, "article_desc", a.desc,
                    "article_pic", img("article" + a.id), "article_link", url, "article_author", a.author,
                    "article_time", a.time, "web_link", url));
        }
        return out;
    }

    private Object articleList(Map<String, String> p) {
        String cate = str(p, "cate_id");
        return page(articlesOut(articles.stream().filter(a -> cate.isEmpty() || a.cate.equals(cate)).collect(Collectors.toList())), p);
    }

    private List<Map<String, Object>> goodsOut(List<Goods> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Goods g : list)
            out.add(map("goods_id", g.id, "img", img("goods" + g.id), "title", g.title, "price", g.price, "link", base + "/h5/goods/" + g.id));
        return out;
    }

    private Object goodsTabs() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : goodsTabs) {
            Map<String, Object> m = new LinkedHashMap<>(t);
            m.put("count", (int) goods.stream().filter(g -> g.tabs.contains(t.get("tab_id"))).count());
            out.add(m);
        }
        return out;
    }

    private Object goodsList(Map<String, String> p) {
        String tab = str(p, "tab_id");
        return page(goodsOut(goods.stream().filter(g -> tab.isEmpty() || g.tabs.contains(tab)).collect(Collectors.toList())), p);
    }

    // ---------------------------------------------------------------- wallet

    private Object cardList(User u) {
        List<Object> out = new ArrayList<>();
        for (Card c : cards) {
            if (!c.uid.equals(u.id)) continue;
            out.add(map("card_num", c.num, "except_date", c.expire, "active_clinic_name", c.clinic, "status", c.status,
                    "status_txt", c.status == 1 ? "已激活" : "未激活", "turn_link", link("card/" + c.num, "关爱卡 " + c.num, "持卡可享受门诊诊疗费9折优惠，有效期至" + c.expire + "。"),
                    "qrcode_url", img("card" + c.num)));
        }
        return map("card_list", out, "card_remark", "关爱卡可在" + APP_NAME + "各门店使用，出示二维码即可享受会员权益。");
    }

    private void addLog(String uid, String logType, String type, String number, String remark, String time, boolean add) {
        LogEntry e = new LogEntry();
        e.uid = uid; e.logType = logType; e.type = type; e.number = number; e.remark = remark; e.time = time; e.tag = add ? "add" : "sub";
        logs.add(e);
    }

    private Object todaySign(User u) {
        String key = u.id + "|" + today();
        if (signIns.contains(key)) throw new ApiError(1, "今天已经签到过了，明天再来吧");
        signIns.add(key);
        u.point += 10;
        addLog(u.id, "jf", "签到", "10", "每日签到", now(), true);
        return new Reply("签到成功，获得10积分", map("type", "积分", "number", "10"));
    }

    private Object payCode(User u) {
        long exp = System.currentTimeMillis() / 1000 + 60;
        String code = "NV" + u.id + String.format("%010d", rnd.nextInt(1_000_000_000));
        return map("time", "60", "except_time", String.valueOf(exp),
                "except_time_str", LocalDateTime.now().plusSeconds(60).format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                "remark", "付款码每60秒自动刷新，请勿泄露给他人", "code_pic_url", img("paycode" + code.substring(code.length() - 3)), "code_str", code);
    }

    private Object couponList(User u, Map<String, String> p) {
        List<Object> out = page(coupons.stream().filter(c -> c.uid.equals(u.id)).collect(Collectors.toList()), p).stream()
                .map(c -> map("coupon_id", c.id, "money", c.money, "begin_date", c.begin, "end_date", c.end, "remark", c.remark,
                        "except_txt", c.exceptTxt, "status", c.status))
                .collect(Collectors.toList());
        return map("list", out, "page", pageNo(p));
    }

    private Object logList(User u, Map<String, String> p) {
        String month = str(p, "date"), type = str(p, "log_type").isEmpty() ? "xf" : str(p, "log_type");
        List<Object> out = new ArrayList<>();
        List<LogEntry> list = logs.stream().filter(e -> e.uid.equals(u.id) && e.logType.equals(type) && e.time.startsWith(month))
                .sorted(Comparator.comparing((LogEntry e) -> e.time).reversed()).collect(Collectors.toList());
        for (LogEntry e : page(list, p))
            out.add(map("type", e.type, "number", e.number, "remark", e.remark, "add_time", e.time, "tag", e.tag,
                    "tag_txt", e.tag.equals("add") ? "收入" : "支出"));
        return out;
    }

    private Object tixian(User u) {
        String token = hex(16);
        tixianTokens.put(token, u.id);
        return map("name", u.realName, "bank_name", u.bankName, "card", u.card, "allow_money", yuan(u.money), "total", yuan(u.money),
                "edit_money", true, "remark", "提现申请提交后1-3个工作日内到账，单笔不超过可提余额。", "str_ids", "", "token", token);
    }

    private Object tixianSubmit(User u, Map<String, String> p) {
        if (!u.id.equals(tixianTokens.get(str(p, "token")))) throw new ApiError(1, "提现信息已失效，请重新进入");
        long cents = cents(str(p, "money"));
        if (cents <= 0) throw new ApiError(1, "请输入正确的提现金额");
        if (cents > u.money) throw new ApiError(1, "提现金额不能超过可提余额");
        if (!str(p, "card").isEmpty()) {
            if (str(p, "name").isEmpty() || str(p, "bank_name").isEmpty()) throw new ApiError(1, "请填写完整的银行卡信息");
            u.realName = str(p, "name"); u.bankName = str(p, "bank_name"); u.card = str(p, "card");
        }
        tixianTokens.remove(str(p, "token"));
        u.money -= cents;
        String sn = "TX" + sn();
        withdrawals.add(map("order_sn", sn, "uid", u.id, "money", yuan(cents), "card", u.card, "time", now()));
        addLog(u.id, "xf", "提现", yuan(cents), "提现申请 " + sn, now(), false);
        return map("order_sn", sn);
    }

    private Object rechargeInit(User u) {
        List<Object> out = new ArrayList<>();
        for (String[] r : rechargePresets) out.add(map("cz_id", r[0], "money", r[1], "back", r[2], "default", r[3].equals("1")));
        return map("user_yue_money", yuan(u.money), "enter_money", true, "list", out);
    }

    private Map<String, Object> payParams(Order o) {
        String nonce = hex(8), ts = String.valueOf(System.currentTimeMillis() / 1000), prepay = "wx" + hex(14);
        // This stub's sign is an uppercase MD5 of the five payment fields in name order with no
        // merchant key appended. WeChat Pay's MD5 signing appends the merchant API key as a final
        // key field, so WeChat would reject a sign built this way.
        String sign = md5("appid=wx00000000stub&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=1900000000&prepayid=" + prepay + "&timestamp=" + ts);
        return map("pay_money", o.money, "order_sn", o.sn, "wxpay_param", map("appid", "wx00000000stub", "partnerid", "1900000000",
                "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign));
    }

    private Order addOrder(String uid, String kind, String money, String zs) {
        Order o = new Order();
        o.sn = (kind.equals("recharge") ? "CZ" : "OD") + sn();
        o.uid = uid; o.kind = kind; o.money = money; o.zs = zs; o.time = now(); o.status = "unpaid";
        orders.add(o);
        return o;
    }

    private Object recharge(User u, Map<String, String> p) {
        String money = null, back = "0.00";
        for (String[] r : rechargePresets) if (r[0].equals(str(p, "cz_id"))) { money = r[1]; back = r[2]; }
        if (money == null) {
            long c = cents(str(p, "money"));
            if (c <= 0) throw new ApiError(1, "请输入正确的充值金额");
            money = yuan(c);
        }
        return payParams(addOrder(u.id, "recharge", money, back));
    }

    private Object h5Pay(User u, Map<String, String> p) {
        String sn = str(p, "order_sn");
        if (sn.isEmpty()) throw new ApiError(1, "订单号不能为空");
        for (Order o : orders) {
            if (o.sn.equals(sn)) {
                if (!o.uid.equals(u.id)) throw new ApiError(1, "订单不存在");
                if (o.status.equals("paid")) throw new ApiError(1, "订单已支付");
                return payParams(o);
            }
        }
        Order o = addOrder(u.id, str(p, "order_type").isEmpty() ? "h5" : str(p, "order_type"), "0.01", "0.00");
        o.sn = sn;
        return payParams(o);
    }

    private Object rechargeLog(User u, Map<String, String> p) {
        List<Order> paid = orders.stream().filter(o -> o.uid.equals(u.id) && o.kind.equals("recharge") && o.status.equals("paid"))
                .sorted(Comparator.comparing((Order o) -> o.time).reversed()).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (Order o : page(paid, p)) out.add(map("uid", o.uid, "money", o.money, "zs_money", o.zs, "order_sn", o.sn, "add_time", o.time));
        return out;
    }

    // ---------------------------------------------------------------- visits

    private Object visitList(User u, Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Visit v : page(visits.stream().filter(v -> v.uid.equals(u.id)).collect(Collectors.toList()), p)) {
            Doctor d = doctors.get(v.doctorId);
            Clinic c = clinics.get(v.clinicId);
            out.add(map("visit_id", v.id, "children_id", v.childId, "user_number", v.number, "user_name", v.childName,
                    "visit_type", 1, "visit_type_txt", v.detail.get("visit_type_txt"), "img", img("doctor" + d.id),
                    "info_link", link("visit/" + v.id, "就诊详情", "诊断：" + v.detail.get("chubu_diagnosis")),
                    "lable_name", d.labels.get(0), "clinic_name", c.name, "date_time", v.time, "nickname", d.name,
                    "short_name", c.shortName, "money_shiji", v.detail.get("money_shiji")));
        }
        return out;
    }

    private Object visitDetail(User u, Map<String, String> p) {
        for (Visit v : visits)
            if (v.uid.equals(u.id) && v.id.equals(str(p, "visit_id")) && (str(p, "children_id").isEmpty() || v.childId.equals(str(p, "children_id"))))
                return v.detail;
        throw new ApiError(1, "就诊记录不存在");
    }

    // ---------------------------------------------------------------- appointments

    private List<Map<String, Object>> doctorsOut(Predicate<Doctor> which) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Doctor d : doctors.values()) if (which.test(d)) out.add(doctorOut(d));
        return out;
    }

    private Map<String, Object> doctorOut(Doctor d) {
        return map("doctor_id", d.id, "img", img("doctor" + d.id), "name", d.name, "clinic_id", d.clinicId, "label", d.label,
                "describe", d.describe, "details", d.details, "banner", img("doctorbanner" + d.id), "nickname", d.name,
                "mobile", d.mobile, "status", d.status, "label_list", d.labels, "lable_name", d.labels.get(0));
    }

    private Map<String, Object> clinicOut(Clinic c, int juli, boolean withDoctors) {
        Map<String, Object> m = map("clinic_id", c.id, "clinic_name", c.name, "short_name", c.shortName, "juli", juli,
                "main_people", c.people, "main_tel", c.tel, "clinic_number", c.number, "address", c.address, "city_code", c.city);
        m.put("doctor_list", withDoctors ? doctorsOut(d -> d.clinicId.equals(c.id)) : new ArrayList<>());
        return m;
    }

    private List<String> window() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 7; i++) out.add(LocalDate.now().plusDays(i).format(DAY));
        return out;
    }

    private List<Object> dateList(String selected) {
        List<String> days = window();
        if (!days.contains(selected)) selected = days.get(0);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < days.size(); i++) {
            LocalDate d = LocalDate.parse(days.get(i), DAY);
            out.add(map("date", days.get(i), "week", i == 0 ? "今天" : WEEK[d.getDayOfWeek().getValue() - 1], "status", 1, "selected", days.get(i).equals(selected)));
        }
        return out;
    }

    private Object appointIndex(Map<String, String> p) {
        Double lat = num(str(p, "latitude")), lng = num(str(p, "longitude"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Clinic c : clinics.values()) list.add(clinicOut(c, lat == null || lng == null ? 0 : meters(lat, lng, c.lat, c.lng), true));
        if (lat != null && lng != null) list.sort(Comparator.comparingInt(m -> (Integer) m.get("juli")));
        return map("date_list", dateList(str(p, "datetime")), "clinic_list", list);
    }

    private static List<String> slotTimes() {
        List<String> out = new ArrayList<>();
        for (int m = 9 * 60; m <= 17 * 60; m += 30) out.add(String.format("%02d:%02d", m / 60, m % 60));
        return out;
    }

    private Doctor doctorAt(Map<String, String> p) {
        Doctor d = doctors.get(str(p, "doctor_id"));
        if (d == null) throw new ApiError(1, "医生不存在");
        if (!str(p, "clinic_id").isEmpty() && !d.clinicId.equals(str(p, "clinic_id"))) throw new ApiError(1, "该医生不在此门店出诊");
        return d;
    }

    private Object appointDoctor(Map<String, String> p) {
        Doctor d = doctorAt(p);
        String date = str(p, "datetime").isEmpty() ? today() : str(p, "datetime");
        if (!window().contains(date)) throw new ApiError(1, "只能预约今天起7天内的日期");
        List<Object> times = new ArrayList<>();
        for (String t : slotTimes()) times.add(map("time", t, "allow_yuyue", !takenSlots.containsKey(d.id + "|" + date + "|" + t)));
        return map("doctor_info", doctorOut(d), "clinic_info", clinicOut(clinics.get(d.clinicId), 0, false),
                "date_list", dateList(date), "time_list", times);
    }

    private Object appointSubmit(User u, Map<String, String> p) {
        Doctor d = doctorAt(p);
        String date = str(p, "datetime"), time = str(p, "time");
        if (!window().contains(date)) throw new ApiError(1, "只能预约今天起7天内的日期");
        if (time.isEmpty()) throw new ApiError(1, "请选择预约时间");
        if (!slotTimes().contains(time)) throw new ApiError(1, "预约时间不存在");
        if (str(p, "name").trim().isEmpty()) throw new ApiError(1, "请填写就诊人姓名");
        if (str(p, "phone").trim().isEmpty()) throw new ApiError(1, "请填写联系电话");
        String key = d.id + "|" + date + "|" + time;
        if (takenSlots.containsKey(key)) throw new ApiError(1, "该时段已被预约，请选择其他时间");
        Appt a = new Appt();
        a.id = String.valueOf(++seq); a.sn = "YY" + sn(); a.uid = u.id; a.doctorId = d.id; a.clinicId = d.clinicId;
        a.date = date; a.time = time; a.name = str(p, "name").trim(); a.phone = str(p, "phone").trim(); a.desc = str(p, "desc"); a.status = 1;
        appts.add(0, a);
        takenSlots.put(key, a.id);
        addMsg(u.id, "预约成功", "您已预约" + d.name + "医生 " + date + " " + time + "（" + clinics.get(d.clinicId).name + "），请按时到诊。", now(), 0);
        Clinic c = clinics.get(d.clinicId);
        return map("sn", a.sn, "doctor_name", d.name, "clinic_name", c.name, "date", date, "time", time, "name", a.name,
                "phone", a.phone, "desc", a.desc, "datetime", date + " " + time, "clinic_id", c.id, "doctor_id", d.id);
    }

    private Object appointHistory(User u, Map<String, String> p) {
        List<Object> out = new ArrayList<>();
        for (Appt a : page(appts.stream().filter(a -> a.uid.equals(u.id)).collect(Collectors.toList()), p)) {
            Doctor d = doctors.get(a.doctorId);
            out.add(map("id", a.id, "name", a.name, "sn", a.sn, "clinic_name", clinics.get(a.clinicId).name, "date", a.date, "time", a.time,
                    "doctor_label", d.label, "doctor_name", d.name, "doctor_img", img("doctor" + d.id), "phone", a.phone, "desc", a.desc,
                    "status", a.status, "status_txt", a.status == 1 ? "已预约" : "已取消"));
        }
        return out;
    }

    private Object appointCancel(User u, Map<String, String> p) {
        for (Appt a : appts) {
            if (a.uid.equals(u.id) && a.id.equals(str(p, "id"))) {
                if (a.status != 1) throw new ApiError(1, "该预约已取消");
                a.status = 3;
                takenSlots.remove(a.doctorId + "|" + a.date + "|" + a.time);
                return new Reply("预约已取消", null);
            }
        }
        throw new ApiError(1, "预约不存在");
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static int pageNo(Map<String, String> p) {
        try { return Math.max(1, Integer.parseInt(str(p, "page").trim())); } catch (NumberFormatException e) { return 1; }
    }

    /** One page of the list: page from 1, limit "" or missing = 20, at most 100. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int limit;
        try { limit = Math.min(100, Math.max(1, Integer.parseInt(str(p, "limit").trim()))); } catch (NumberFormatException e) { limit = 20; }
        long from = (long) (pageNo(p) - 1) * limit;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + limit)));
    }

    private String img(String name) {
        return base + "/img/" + name + ".png";
    }

    /** Registers a small HTML page served at /h5/key and returns its URL. */
    private String link(String key, String title, String body) {
        pages.put("/h5/" + key, new String[]{title, body});
        return base + "/h5/" + key;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String today() { return LocalDate.now().format(DAY); }

    private static String now() { return LocalDateTime.now().format(TIME); }

    private String sn() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String yuan(long cents) { return String.format("%d.%02d", cents / 100, cents % 100); }

    private static long cents(String s) {
        try { return new java.math.BigDecimal(s.trim()).movePointRight(2).longValueExact(); } catch (RuntimeException e) { return -1; }
    }

    private static Double num(String s) {
        try { return s.isEmpty() ? null : Double.valueOf(s); } catch (NumberFormatException e) { return null; }
    }

    private static int meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) out.append(String.format("%02X", b));
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        User u = new User();
        u.id = "10001"; u.mobile = "13800000000"; u.password = "123456"; u.nickname = "乐乐妈妈";
        u.money = 10000; u.giveMoney = 1000; u.point = 50;
        users.put(u.id, u);

        YearMonth month = YearMonth.now(), last = month.minusMonths(1);
        String m1 = month.atDay(1).toString(), l15 = last.atDay(15).toString(), l2 = month.minusMonths(2).atDay(10).toString();
        addMsg(u.id, "预约成功提醒", "您预约的王雅琴医生门诊已确认，请提前15分钟到诊。", l15 + " 09:30:00", 1);
        addMsg(u.id, "疫苗接种提醒", "宝宝的第二针乙肝疫苗即将到期，请尽快预约接种。", m1 + " 08:00:00", 0);
        addMsg(u.id, "会员积分到账", "您的门诊消费已赠送30积分，可在积分明细中查看。", m1 + " 10:30:00", 0);

        String[][] cs = {{"20", LocalDate.now().minusDays(10).toString(), LocalDate.now().plusDays(30).toString(), "满100元可用", "商城通用", "1"},
                {"10", LocalDate.now().minusDays(60).toString(), LocalDate.now().minusDays(1).toString(), "满50元可用", "已过期", "2"}};
        for (String[] c : cs) {
            Coupon x = new Coupon();
            x.id = String.valueOf(++seq); x.uid = u.id; x.money = c[0]; x.begin = c[1]; x.end = c[2]; x.remark = c[3]; x.exceptTxt = c[4];
            x.status = Integer.parseInt(c[5]);
            coupons.add(x);
        }

        addLog(u.id, "xf", "充值", "200.00", "微信充值", l15 + " 14:00:00", true);
        addLog(u.id, "xf", "消费", "58.00", "门诊诊疗费", m1 + " 10:20:00", false);
        addLog(u.id, "xf", "消费", "42.00", "商城购物", m1 + " 15:05:00", false);
        addLog(u.id, "jf", "签到", "10", "每日签到", l15 + " 08:10:00", true);
        addLog(u.id, "jf", "消费赠送", "30", "门诊消费赠送积分", m1 + " 10:20:00", true);
        addLog(u.id, "jf", "活动奖励", "10", "完善资料奖励", m1 + " 11:00:00", true);

        rechargePresets.add(new String[]{"1", "100.00", "0.00", "0"});
        rechargePresets.add(new String[]{"2", "200.00", "10.00", "1"});
        rechargePresets.add(new String[]{"3", "500.00", "50.00", "0"});
        rechargePresets.add(new String[]{"4", "1000.00", "120.00", "0"});
        Order o1 = addOrder(u.id, "recharge", "200.00", "10.00");
        o1.time = l15 + " 14:00:00"; o1.status = "paid"; o1.sn = "CZ" + o1.time.replaceAll("\\D", "") + "01";
        Order o2 = addOrder(u.id, "recharge", "100.00", "0.00");
        o2.time = l2 + " 16:30:00"; o2.status = "paid"; o2.sn = "CZ" + o2.time.replaceAll("\\D", "") + "02";

        String[][] cl = {{"1", APP_NAME + "（张江店）", "张江店", "李婷", "021-50001111", "NV-SH-001", "上海市浦东新区张江路100号", "310115", "31.2035", "121.5906"},
                {"2", APP_NAME + "（徐汇店）", "徐汇店", "陈晨", "021-64002222", "NV-SH-002", "上海市徐汇区漕溪北路200号", "310104", "31.1880", "121.4370"}};
        for (String[] c : cl) {
            Clinic x = new Clinic();
            x.id = c[0]; x.name = c[1]; x.shortName = c[2]; x.people = c[3]; x.tel = c[4]; x.number = c[5]; x.address = c[6]; x.city = c[7];
            x.lat = Double.parseDouble(c[8]); x.lng = Double.parseDouble(c[9]);
            clinics.put(x.id, x);
        }
        String[][] ds = {{"1", "1", "王雅琴", "主任医师", "儿科,小儿呼吸", "擅长儿童呼吸道感染、哮喘的诊治。", "从事儿科临床工作二十余年，曾任三甲医院儿科主任。"},
                {"2", "1", "刘志远", "副主任医师", "儿童保健,生长发育", "擅长儿童生长发育评估与营养指导。", "儿童保健专业，关注0-6岁儿童早期发展。"},
                {"3", "2", "赵欣然", "主治医师", "儿科,小儿消化", "擅长小儿腹泻、便秘及喂养问题。", "儿科消化专业，注重家庭喂养指导。"}};
        for (String[] d : ds) {
            Doctor x = new Doctor();
            x.id = d[0]; x.clinicId = d[1]; x.name = d[2]; x.label = d[3]; x.labels = Arrays.asList(d[4].split(","));
            x.describe = d[5]; x.details = d[6]; x.mobile = "1390000000" + d[0]; x.status = 1;
            doctors.put(x.id, x);
        }

        Visit v = new Visit();
        v.id = "1"; v.childId = "1"; v.uid = u.id; v.number = "P000001"; v.childName = "乐乐"; v.clinicId = "1"; v.doctorId = "1";
        v.time = l15 + " 10:00:00";
        v.detail = map("illnesshistory", "既往体健，无药物过敏史。", "chubu_diagnosis", "急性上呼吸道感染", "symptom", "发热、咳嗽2天",
                "symptomhistory", "2天前受凉后出现发热，最高38.5℃，伴轻微咳嗽。", "physiqueinspect", "咽部充血，双肺呼吸音清。",
                "disposalidea", "多饮水，注意休息，按时服药，3天后复诊。", "sf_all_money", "158.00", "money_shiji", "128.00",
                "doctor_name", "王雅琴", "short_name", "张江店", "create_time", v.time, "visit_type_txt", "门诊",
                "zl_list", Arrays.asList(map("key", "1", "teratment_name", "雾化吸入", "zl_num", "1", "zl_unit", "次")),
                "zy_list_count", 1,
                "zy_list", Arrays.asList(map("use_txt", "水煎服，每日一剂，分两次温服", "user_waring", "忌生冷油腻", "page", "1",
                        "data_list", Arrays.asList(map("key", "1", "drugs_name", "金银花", "zy_number", "6", "zy_unit", "克")))),
                "sf_list", Arrays.asList(map("key", "1", "t_num", "1", "t_name", "诊疗费", "t_money", "158.00")),
                "hy_list", Arrays.asList(map("key", "1", "assay_name", "血常规", "assay_num", "1", "assay_unit", "项",
                        "result", Arrays.asList(map("key", "1", "val", "8.6", "reference_value", "4.0-10.0", "name", "白细胞计数(WBC)")),
                        "img_list", Arrays.asList(img("assay1")))),
                "xy_list", Arrays.asList(map("key", "1", "xy_num", "1", "xy_unit", "盒", "one_txt", "每次5ml，每日3次", "drugs_name", "小儿氨酚黄那敏颗粒")));
        visits.add(v);

        Card card = new Card();
        card.num = "NV20240001"; card.uid = u.id; card.expire = LocalDate.now().plusYears(1).toString(); card.clinic = clinics.get("1").name; card.status = 1;
        cards.add(card);

        articleCates.add(map("cate_id", "1", "cate_name", "育儿知识", "cate_img", img("cate1"), "default", "1", "h5_link", ""));
        articleCates.add(map("cate_id", "2", "cate_name", "健康科普", "cate_img", img("cate2"), "default", "0", "h5_link", ""));
        String[] stages = {"0-6个月", "6-12个月", "1-3岁", "3-6岁"};
        String[] topics = {"辅食添加", "睡眠习惯", "疫苗接种", "发烧护理", "湿疹护理", "语言发展"};
        String[] authors = {"王雅琴", "刘志远", "赵欣然"};
        int n = 0;
        for (String t : topics) {
            for (String s : stages) {
                n++;
                addArticle("1", s + "宝宝的" + t + "要点", "关于" + s + "宝宝" + t + "，家长最常问的几个问题。", authors[n % 3], n);
            }
        }
        String[] health = {"秋冬季儿童呼吸道疾病预防", "儿童近视早知道", "手足口病的识别与护理", "儿童过敏性鼻炎怎么办",
                "正确使用退烧药", "儿童龋齿的预防", "夏季腹泻的家庭处理", "儿童安全用药常识"};
        for (String t : health) addArticle("2", t, t + "：医生给家长的实用建议。", authors[++n % 3], n);

        shopCates.add(map("cate_id", "1", "cate_name", "营养辅食", "cate_img", img("shopcate1"), "default", "1", "h5_link", link("shop/cate1", "营养辅食", "米粉、果泥与营养补充。")));
        shopCates.add(map("cate_id", "2", "cate_name", "日用护理", "cate_img", img("shopcate2"), "default", "0", "h5_link", link("shop/cate2", "日用护理", "洗护与皮肤护理。")));
        shopCates.add(map("cate_id", "3", "cate_name", "健康器械", "cate_img", img("shopcate3"), "default", "0", "h5_link", link("shop/cate3", "健康器械", "体温计、吸鼻器等家庭常备。")));
        shopCates.add(map("cate_id", "4", "cate_name", "疫苗服务", "cate_img", img("shopcate4"), "default", "0", "h5_link", link("shop/cate4", "疫苗服务", "自费疫苗预约与咨询。")));
        goodsTabs.add(map("tab_id", "1", "tab_name", "热销推荐"));
        goodsTabs.add(map("tab_id", "2", "tab_name", "营养辅食"));
        goodsTabs.add(map("tab_id", "3", "tab_name", "日用护理"));
        String[][] gs = {{"婴儿有机米粉", "2", "68"}, {"果蔬泥", "2", "25"}, {"儿童益生菌", "2", "128"}, {"维生素D滴剂", "2", "59"},
                {"DHA藻油", "2", "168"}, {"婴儿润肤霜", "3", "45"}, {"护臀膏", "3", "39"}, {"婴儿洗发沐浴露", "3", "58"},
                {"退热贴", "3", "29"}, {"电子体温计", "3", "79"}, {"婴儿吸鼻器", "3", "49"}, {"儿童牙刷", "3", "19"}, {"婴儿湿巾", "3", "35"}};
        for (String spec : new String[]{"标准装", "家庭装"}) {
            for (String[] g : gs) {
                Goods x = new Goods();
                x.id = String.valueOf(goods.size() + 1);
                x.title = g[0] + "（" + spec + "）";
                x.price = spec.equals("标准装") ? g[2] + ".00" : (Integer.parseInt(g[2]) * 2 - 10) + ".00";
                x.tabs.add("1");
                x.tabs.add(g[1]);
                goods.add(x);
                pages.put("/h5/goods/" + x.id, new String[]{x.title, "价格：¥" + x.price + "。商品详情与购买请到门店咨询。"});
            }
        }
        swipers.add(map("img", img("swiper1"), "link", link("activity/1", "新会员专享", "注册即送20元优惠券。"), "txt", "新会员专享"));
        swipers.add(map("img", img("swiper2"), "link", link("activity/2", "儿童体检套餐", "全面了解宝宝生长发育情况。"), "txt", "儿童体检套餐"));
        swipers.add(map("img", img("swiper3"), "link", link("activity/3", "育儿讲堂", "每月一期，专家面对面。"), "txt", "育儿讲堂"));
        hotWords.addAll(Arrays.asList("辅食", "发烧", "疫苗", "湿疹", "益生菌"));
        menu.add(map("menu_name", "健康档案", "menu_link", link("menu/record", "健康档案", "宝宝的身高体重与疫苗记录。"), "menu_icon", img("menu1")));
        menu.add(map("menu_name", "地址管理", "menu_link", link("menu/address", "地址管理", "管理您的收货地址。"), "menu_icon", img("menu2")));
        menu.add(map("menu_name", "联系客服", "menu_link", link("menu/service", "联系客服", "客服电话：400-800-1234（9:00-18:00）。"), "menu_icon", img("menu3")));
        link("xieyi", "服务协议", APP_NAME + "服务协议：本应用为用户提供预约挂号、就诊记录查询、育儿知识与商城服务……");
        link("yinsi", "隐私政策", APP_NAME + "隐私政策：我们仅收集提供服务所必需的手机号、就诊信息与设备信息，不会向第三方出售……");
        link("jiuzhen", "就诊须知", "请携带宝宝的医保卡与疫苗本，提前15分钟到诊签到。");
        link("shop", "诺瓦拉商城", "母婴健康好物，会员专享优惠。");
        link("orders", "我的订单", "商城订单在此查看。");
    }

    private void addArticle(String cate, String title, String desc, String author, int n) {
        Article a = new Article();
        a.id = String.valueOf(articles.size() + 1);
        a.cate = cate; a.title = title; a.desc = desc; a.author = author;
        a.time = LocalDate.now().minusDays(n).toString();
        articles.add(a);
        pages.put("/h5/article/" + a.id, new String[]{title, desc + "（作者：" + author + "，" + a.time + "）"});
    }
}
