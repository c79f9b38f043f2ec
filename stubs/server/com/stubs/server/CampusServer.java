/*
 * Stand-in for the school's campus server (the enrolment back end), which can't be had here.
 * Used by the tests and by the start command. Protocol: POST /api/<TaskType name> with a JSON object body,
 * session in the XPS-Token / XPS-UserId headers; reply 200 + JSON object, or 4xx + {"message": "..."}.
 * GET /files/<name> serves uploads, the seeded text files, generated bar codes (barcode-<digits>.png) and the
 * students' placeholder photos (photo-<id>.png).
 * Seed data: stubs/server/campus-data.json ("{server}" in it becomes url()); state is kept in memory.
 */
package com.stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class CampusServer {

    /** A refused request: HTTP status and the message sent as {"message": ...}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final JSONObject seed;
    private final Map<String, String> tokens = new HashMap<>();      // token -> userId
    private final Map<String, JSONObject> states = new HashMap<>();  // userId -> that user's enrolment state
    private final Map<String, byte[]> files = new HashMap<>();       // name -> content
    private final Map<Integer, String> uploads = new HashMap<>();    // upload id -> file name
    private final JSONArray orders = new JSONArray();
    private int seq = 0;

    public static CampusServer start(int port) throws IOException {
        Path path = Paths.get("stubs/server/campus-data.json");
        if (!Files.exists(path) && System.getProperty("campus.data") != null) {
            path = Paths.get(System.getProperty("campus.data"));
        }
        return start(port, new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
    }

    public static CampusServer start(int port, String dataJsonText) throws IOException {
        return new CampusServer(port, dataJsonText);
    }

    private CampusServer(int port, String data) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            seed = new JSONObject(data.replace("{server}", url()));
            JSONObject seeded = seed.optJSONObject("files");
            if (seeded != null) {
                for (Iterator<String> it = seeded.keys(); it.hasNext(); ) {
                    String name = it.next();
                    files.put(name, seeded.getString(name).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            http.stop(0);
            throw new IOException("campus data: " + e.getMessage(), e);
        }
        http.createContext("/api/", this::api);
        http.createContext("/files/", this::file);
        http.start();
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CampusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("campus server at " + server.url());
    }

    /**
     * What the payment provider would report: marks the order paid and applies it (fees received, ZDY_008
     * done when nothing is due; campus net opened). Returns false for an unknown or already paid order.
     */
    public synchronized boolean markPaid(String orderNum) {
        try {
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (!order.getString("orderNum").equals(orderNum) || order.getString("status").equals("1")) continue;
                order.put("status", "1");
                JSONObject st = state(order.getString("userId"));
                if (order.getString("resourceType").equals("103")) {
                    JSONObject fee = st.getJSONObject("fee");
                    fee.put("received", fee.optDouble("received", 0) + order.getDouble("money"));
                    if (due(st) <= 0) done(st, "ZDY_008");
                } else if (order.getString("resourceType").equals("99")) {
                    st.getJSONObject("records").getJSONObject("XYW_001").put("completeStatus", 1).put("finishStatus", 1);
                }
                return true;
            }
            return false;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void api(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        try {
            if (!"POST".equals(ex.getRequestMethod())) throw new Fail(405, "请使用 POST");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject p;
            try {
                p = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                throw new Fail(400, "请求体不是 JSON 对象");
            }
            out = dispatch(ex.getRequestURI().getPath().substring("/api/".length()), p, ex.getRequestHeaders()).toString();
        } catch (Fail f) {
            status = f.status;
            out = message(f.getMessage());
        } catch (JSONException | NumberFormatException e) {
            status = 400;
            out = message("请求参数有误: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            out = message("服务器错误: " + e);
        }
        send(ex, status, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] b = files.get(name);
        if (b == null && name.matches("barcode-\\w+\\.png")) b = barcode(name.substring(8, name.length() - 4));
        if (b == null && name.matches("photo-\\w+\\.png")) b = photo();
        if (b == null) {
            send(ex, 404, "application/json; charset=utf-8", message("文件不存在: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "text/html; charset=utf-8";
        send(ex, 200, type, b);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static String message(String text) {
        try {
            return new JSONObject().put("message", text).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private JSONObject dispatch(String task, JSONObject p, Headers h) throws Exception {
        switch (task) {
            case "TaskOrMethod_Login": return login(p);
            case "TaskOrMethod_GetNewcomersInform": return inform(p);
            case "TaskOrMethod_LeaveSchoolGetLeaveSchoolServiceInfo": return leaveSchool(p);
            case "TaskOrMethod_GoodsListTypeGoods": return goods();
            case "TaskOrMethod_NoticeList": return new JSONObject().put("items", seed.getJSONArray("notices"));
            case "TaskOrMethod_OnlineConsultList": return consults(p);
            case "TaskOrMethod_ApiEnrollist": return enrollist(state(me(h)), p);
            case "TaskOrMethod_ApiGetEnrol":
            case "TaskOrMethod_EnrolGetSelfService": return enrol(me(h), p);
            case "TaskOrMethod_ApiSaveData": return saveData(state(me(h)), p);
            case "TaskOrMethod_ApiCheckRealName": return checkRealName(state(me(h)), p);
            case "TaskOrMethod_ApiGetStudentInfo": return studentInfo(state(me(h)));
            case "TaskOrMethod_ApiSaveStudentInfo": return saveStudentInfo(state(me(h)), p);
            case "TaskOrMethod_ApiImageUploadPhoto": me(h); return upload(p);
            case "TaskOrMethod_GetGreenChannel": return greenChannel(state(me(h)), p);
            case "TaskOrMethod_GreenChannelSave": return saveGreenChannel(state(me(h)), p);
            case "TaskOrMethod_PhotoCollection_Photo": return photo(state(me(h)));
            case "TaskOrMethod_PhotoCollection_Collection": return savePhoto(state(me(h)), p);
            case "TaskOrMethod_ApiSavePurchaseGoods": return savePurchaseGoods(state(me(h)), p);
            case "TaskOrMethod_EnrolDormRoomType": me(h); return new JSONObject().put("data", seed.getJSONObject("dorm").getJSONArray("roomTypes"));
            case "TaskOrMethod_EnrolDormList": me(h); return dormList(p);
            case "TaskOrMethod_ApiDormate": me(h); return dormates(p);
            case "TaskOrMethod_EnrolDormSave": return saveDorm(me(h), p);
            case "TaskOrMethod_ApiPaymentOnline": return paymentOnline(me(h), p);
            case "TaskOrMethod_SaveNewOrders": return saveOrder(me(h), p);
            case "TaskOrMethod_StoreOrderList": return storeOrders(me(h), p);
            case "TaskOrMethod_ScholarshipInfo": return new JSONObject().put("data", state(me(h)).getJSONObject("scholarship"));
            case "TaskOrMethod_ScholarshipApply": return applyScholarship(state(me(h)), p);
            default: throw new Fail(404, "未知的接口: " + task);
        }
    }

    // ---------------------------------------------------------------- sign-in and per-user state

    private JSONObject login(JSONObject p) throws JSONException {
        String account = need(p, "account"), password = need(p, "password");
        JSONArray accounts = seed.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getString("account").equals(account) && a.getString("password").equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, a.getString("userId"));
                return new JSONObject().put("token", token).put("userId", a.getString("userId"))
                        .put("user", a.getJSONObject("user")).put("settings", seed.getJSONObject("settings"));
            }
        }
        throw new Fail(401, "账号或密码错误");
    }

    /** The signed-in user's id, from the session headers. */
    private String me(Headers h) {
        String uid = tokens.get(h.getFirst("XPS-Token"));
        String headerId = h.getFirst("XPS-UserId");
        if (uid == null || (headerId != null && !headerId.isEmpty() && !headerId.equals(uid))) throw new Fail(401, "请先登录");
        return uid;
    }

    private JSONObject account(String uid) throws JSONException {
        JSONArray accounts = seed.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("userId").equals(uid)) return accounts.getJSONObject(i);
        }
        throw new Fail(401, "请先登录");
    }

    /** A copy of the seed "enrolment" block, with the account's own "state" entries over it, made on first use. */
    private JSONObject state(String uid) throws JSONException {
        JSONObject st = states.get(uid);
        if (st != null) return st;
        st = new JSONObject(seed.getJSONObject("enrolment").toString());
        JSONObject a = account(uid);
        if (a.has("state")) {
            JSONObject over = new JSONObject(a.getJSONObject("state").toString());
            for (Iterator<String> it = over.keys(); it.hasNext(); ) {
                String k = it.next();
                st.put(k, over.get(k));
            }
        }
        List<JSONObject> steps = list(st.getJSONArray("steps"));
        steps.sort(Comparator.comparingInt(s -> s.optInt("sort")));
        st.put("steps", new JSONArray(steps));
        // The form starts from the admission record.
        JSONObject user = a.getJSONObject("user"), student = st.getJSONObject("studentInfo").getJSONObject("student");
        String[][] prefill = {{"ksh", "ksh"}, {"name", "xm"}, {"sfzh", "sfzh"}, {"xb", "xb"}, {"lqzy", "zymc"}, {"phone", "phone"}};
        for (String[] k : prefill) {
            if (student.isNull(k[0]) && user.has(k[1])) student.put(k[0], user.get(k[1]));
        }
        states.put(uid, st);
        return st;
    }

    // ---------------------------------------------------------------- steps and step records

    private JSONObject enrollist(JSONObject st, JSONObject p) throws JSONException {
        JSONObject r = new JSONObject().put("nextTache", nextTache(st));
        int type = p.optInt("type");
        if (type == 1) return r.put("info", seed.optString("stepInfo")).put("items", st.getJSONArray("steps"));
        if (type != 2) throw new Fail(400, "type 须为 1（步骤）或 2（首页）");
        JSONArray services = new JSONArray(st.getJSONArray("selfservices").toString());
        for (int i = 0; i < services.length(); i++) {
            JSONObject s = services.getJSONObject(i), step = find(st.getJSONArray("steps"), s.getString("code"));
            if (step != null) s.put("completeStatus", step.getInt("completeStatus"));
        }
        return r.put("info", seed.optString("homeInfo")).put("selfservices", services);
    }

    /** The first step in order that is not finished; finish when there is none. */
    private JSONObject nextTache(JSONObject st) throws JSONException {
        for (JSONObject step : list(st.getJSONArray("steps"))) {
            if (step.optInt("completeStatus") != 1) {
                return new JSONObject().put("name", step.getString("name")).put("finish", false).put("isOpen", step.optBoolean("isOpen"));
            }
        }
        return new JSONObject().put("name", "").put("finish", true).put("isOpen", false);
    }

    /** The step, else the self-service entry, else the record of a code (its id, name and completeStatus). */
    private JSONObject entry(JSONObject st, String code) throws JSONException {
        JSONObject e = find(st.getJSONArray("steps"), code);
        if (e == null) e = find(st.getJSONArray("selfservices"), code);
        return e != null ? e : st.getJSONObject("records").getJSONObject(code);
    }

    /** Checks id and/or code against the records and answers the code. */
    private String code(JSONObject st, String id, String code) throws JSONException {
        JSONObject records = st.getJSONObject("records");
        if (code != null) {
            if (!records.has(code)) throw new Fail(400, "未知的事项代码: " + code);
            if (id != null && !id.equals(entry(st, code).optString("id"))) throw new Fail(400, "事项编号 " + id + " 与代码 " + code + " 不符");
            return code;
        }
        if (id == null) throw new Fail(400, "缺少参数: code");
        for (Iterator<String> it = records.keys(); it.hasNext(); ) {
            String c = it.next();
            if (id.equals(entry(st, c).optString("id"))) return c;
        }
        throw new Fail(400, "未知的事项编号: " + id);
    }

    private void done(JSONObject st, String code) throws JSONException {
        for (String list : new String[]{"steps", "selfservices"}) {
            JSONObject e = find(st.getJSONArray(list), code);
            if (e != null) e.put("completeStatus", 1);
        }
    }

    /** ApiGetEnrol / EnrolGetSelfService: {item:{...}} with each screen's own completeStatus meaning. */
    private JSONObject enrol(String uid, JSONObject p) throws JSONException {
        JSONObject st = state(uid);
        String id = opt(p, "id"), code = opt(p, "code");
        String[] bed = bedOf(uid);
        if (id == null && code == null) {   // the dormitory-allocation page sends neither
            JSONObject item = new JSONObject().put("explain", seed.optString("dormAllocationExplain"))
                    .put("completeStatus", bed != null ? 1 : due(st) <= 0 ? 2 : 0);
            return new JSONObject().put("item", bed != null ? putBed(item, bed) : item);
        }
        code = code(st, id, code);
        JSONObject e = entry(st, code);
        JSONObject item = new JSONObject(st.getJSONObject("records").getJSONObject(code).toString())
                .put("id", e.optString("id")).put("code", code).put("name", e.optString("name"));
        JSONObject r = new JSONObject().put("item", item);
        int status = e.optInt("completeStatus");
        switch (code) {
            case "ZDY_001": status = status == 1 ? 1 : due(st) > 0 ? 2 : 0; break;
            case "GD_004": status = bed != null ? 1 : freeBeds() > 0 ? 2 : 0;   // 0 none left, 2 selectable; bed below
            case "ZDY_014": if (bed != null) putBed(item, bed); break;
            case "ZDY_008": fees(st, r); break;
            case "ZDY_016": r.put("purchaseGoods", st.opt("purchaseGoods")); break;
            case "XYW_001": r.put("onlinePayNetwork", seed.optString("onlinePayNetwork")); break;
        }
        item.put("completeStatus", status);
        return r;
    }

    private JSONObject saveData(JSONObject st, JSONObject p) throws JSONException {
        String code = code(st, opt(p, "id"), need(p, "code"));
        JSONObject data = object(p, "data");
        String key = code.equals("DGCS_001") || code.equals("DGCS_002") ? "dealStatus"
                : code.equals("DGCS_004") || code.equals("DGCS_005") ? "recieveStatus" : null;
        if (key == null) throw new Fail(400, "事项 " + code + " 不能用此接口保存");
        if (opt(data, key) == null) throw new Fail(400, "缺少参数: data." + key);
        boolean other = code.equals("DGCS_002") && data.optInt("dealStatus") == 2;
        if (other && opt(data, "how") == null) throw new Fail(400, "缺少参数: data.how");
        JSONObject record = st.getJSONObject("records").getJSONObject(code);
        record.put(key, data.getInt(key));
        if (code.equals("DGCS_002")) record.put("how", other ? data.getString("how") : "");
        done(st, code);
        return ok();
    }

    private JSONObject checkRealName(JSONObject st, JSONObject p) throws JSONException {
        String code = code(st, opt(p, "id"), need(p, "code"));
        st.getJSONObject("records").getJSONObject(code).put("realNameChecked", true);
        return ok();
    }

    // ---------------------------------------------------------------- information report (HS_001)

    private JSONObject studentInfo(JSONObject st) throws JSONException {
        JSONObject info = new JSONObject(st.getJSONObject("studentInfo").toString());
        JSONObject student = info.getJSONObject("student");
        String sfzh = student.optString("sfzh");
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(sfzh.substring(6, 10)), Integer.parseInt(sfzh.substring(10, 12)),
                    Integer.parseInt(sfzh.substring(12, 14)));
            student.put("Year", String.valueOf(Period.between(birth, LocalDate.now()).getYears()));
        } catch (RuntimeException e) {
            student.put("Year", "");
        }
        return info;
    }

    private JSONObject saveStudentInfo(JSONObject st, JSONObject p) throws JSONException {
        JSONObject data = object(p, "data");
        JSONObject student = data.optJSONObject("student"), family = data.optJSONObject("family");
        if (student == null || family == null) throw new Fail(400, "data 须含 student 与 family");
        JSONObject info = st.getJSONObject("studentInfo");
        merge(info.getJSONObject("student"), student);
        merge(info.getJSONObject("family"), family);
        done(st, "HS_001");
        return ok();
    }

    // ---------------------------------------------------------------- uploads, photo, green channel, goods

    private JSONObject upload(JSONObject p) throws JSONException {
        String img = need(p, "imgStr");
        need(p, "resourceType");
        if (img.contains("base64,")) img = img.substring(img.indexOf("base64,") + 7);
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(img);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "imgStr 不是 base64 图片");
        }
        if (b.length == 0) throw new Fail(400, "imgStr 为空");
        int id = ++seq;
        String name = "upload-" + id + (b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? ".png" : ".jpg");
        files.put(name, b);
        uploads.put(id, name);
        return new JSONObject().put("item", new JSONObject().put("id", id).put("path", path(id)));
    }

    private String path(int uploadId) {
        String name = uploads.get(uploadId);
        if (name == null) throw new Fail(400, "图片不存在: " + uploadId);
        return url() + "/files/" + name;
    }

    private JSONObject photo(JSONObject st) throws JSONException {
        JSONObject photo = st.optJSONObject("photo");
        return new JSONObject().put("item", photo != null ? photo : new JSONObject());
    }

    private JSONObject savePhoto(JSONObject st, JSONObject p) throws JSONException {
        String image = path(p.optInt("imageId"));
        JSONObject photo = st.optJSONObject("photo");
        if (opt(p, "id") != null) {
            if (photo == null || photo.optInt("id") != p.optInt("id")) throw new Fail(400, "照片记录不存在: " + opt(p, "id"));
        } else {
            photo = new JSONObject().put("id", ++seq);
        }
        st.put("photo", photo.put("image", image).put("status", 1).put("approvalOpinion", ""));
        done(st, "SHTH_001");
        return ok();
    }

    private JSONObject greenChannel(JSONObject st, JSONObject p) throws JSONException {
        int type = p.optInt("type");
        if (type != 1 && type != 2) throw new Fail(400, "type 须为 1（绿色通道）或 2（延期报到）");
        JSONObject r = new JSONObject().put("introduce", seed.optString(type == 1 ? "greenChannelIntroduce" : "delayReportIntroduce"))
                .put("item", st.getJSONObject("greenChannel").opt(String.valueOf(type)));
        return type == 2 ? r.put("delay_report", seed.optInt("delay_report")) : r;
    }

    private JSONObject saveGreenChannel(JSONObject st, JSONObject p) throws JSONException {
        String type = need(p, "type");
        JSONObject item = new JSONObject().put("phone", need(p, "phone")).put("info", need(p, "info")).put("status", "2");
        if (type.equals("1")) {
            JSONArray images = new JSONArray();
            for (String id : p.optString("imageIdParam").split(",")) {
                if (!id.trim().isEmpty()) images.put(new JSONObject().put("path", path(Integer.parseInt(id.trim()))));
            }
            item.put("money", need(p, "money")).put("examineReason", "").put("images", images);
        } else if (type.equals("2")) {
            item.put("delayTime", need(p, "delayTime"));
        } else {
            throw new Fail(400, "type 须为 1 或 2");
        }
        st.getJSONObject("greenChannel").put(type, item);
        return ok();
    }

    private JSONObject savePurchaseGoods(JSONObject st, JSONObject p) throws JSONException {
        JSONObject goods = object(p, "data").optJSONObject("purchaseGoods");
        if (goods == null) throw new Fail(400, "缺少参数: data.purchaseGoods");
        st.put("purchaseGoods", new JSONObject().put("clothesSize", need(goods, "clothesSize"))
                .put("shoesSize", need(goods, "shoesSize")).put("remarks", goods.optString("remarks")));
        done(st, "ZDY_016");
        return ok();
    }

    // ---------------------------------------------------------------- dormitory

    /** Every bed as {building, floor, room, bed}. */
    private List<JSONObject[]> beds() throws JSONException {
        List<JSONObject[]> all = new ArrayList<>();
        for (JSONObject b : list(seed.getJSONObject("dorm").getJSONArray("buildings")))
            for (JSONObject f : list(b.getJSONArray("floors")))
                for (JSONObject r : list(f.getJSONArray("rooms")))
                    for (JSONObject bed : list(r.getJSONArray("beds"))) all.add(new JSONObject[]{b, f, r, bed});
        return all;
    }

    private int freeBeds() throws JSONException {
        int n = 0;
        for (JSONObject[] x : beds()) if (x[3].optString("occupant").isEmpty()) n++;
        return n;
    }

    /** The user's bed as {floor, room, ch, roomMoney}, or null. */
    private String[] bedOf(String uid) throws JSONException {
        for (JSONObject[] x : beds()) {
            if (uid.equals(x[3].optString("userId"))) {
                return new String[]{x[0].getString("name") + x[1].getString("name"), x[2].getString("name"),
                        x[3].getString("name"), String.valueOf(x[2].getDouble("money"))};
            }
        }
        return null;
    }

    private static JSONObject putBed(JSONObject item, String[] bed) throws JSONException {
        return item.put("floor", bed[0]).put("room", bed[1]).put("ch", bed[2]).put("roomMoney", Double.parseDouble(bed[3]));
    }

    /** p = "" buildings, "b" floors, "b,f" rooms with a free bed, "b,f,r" free beds; all of room type `type`. */
    private JSONObject dormList(JSONObject p) throws JSONException {
        int type = p.optInt("type", -1);
        if (find(seed.getJSONObject("dorm").getJSONArray("roomTypes"), "roomType", String.valueOf(type)) == null) {
            throw new Fail(400, "未知的房型: " + opt(p, "type"));
        }
        String[] ids = opt(p, "p") == null ? new String[0] : opt(p, "p").split(",");
        if (ids.length > 3) throw new Fail(400, "p 最多含楼栋、楼层、房间三级");
        JSONArray data = new JSONArray();
        Set<String> seen = new LinkedHashSet<>();
        boolean exists = ids.length == 0;
        for (JSONObject[] x : beds()) {
            boolean match = true;
            for (int i = 0; i < ids.length; i++) match &= x[i].getString("id").equals(ids[i]);
            if (!match) continue;
            exists = true;
            boolean free = x[3].optString("occupant").isEmpty();
            if (x[2].optInt("roomType") != type || (ids.length >= 2 && !free)) continue;
            JSONObject node = x[ids.length];
            if (!seen.add(node.getString("id"))) continue;
            JSONObject e = new JSONObject().put("id", node.getString("id")).put("name", node.getString("name"));
            data.put(ids.length == 3 ? e.put("money", x[2].getDouble("money")) : e);
        }
        if (!exists) throw new Fail(400, "宿舍编号不存在: " + opt(p, "p"));
        return new JSONObject().put("data", data);
    }

    private JSONObject dormates(JSONObject p) throws JSONException {
        String room = need(p, "params");
        StringBuilder sb = new StringBuilder();
        boolean exists = false;
        for (JSONObject[] x : beds()) {
            if (!(x[0].getString("id") + "," + x[1].getString("id") + "," + x[2].getString("id")).equals(room)) continue;
            exists = true;
            if (x[3].optString("occupant").isEmpty()) continue;
            if (sb.length() > 0) sb.append(';');
            sb.append(x[3].getString("name")).append("床 ").append(x[3].getString("occupant"));
        }
        if (!exists) throw new Fail(400, "房间不存在: " + room);
        return new JSONObject().put("data", sb.toString());
    }

    private JSONObject saveDorm(String uid, JSONObject p) throws JSONException {
        String bedId = need(p, "bedId");
        JSONObject chosen = null;
        for (JSONObject[] x : beds()) if (x[3].getString("id").equals(bedId)) chosen = x[3];
        if (chosen == null) throw new Fail(400, "床位不存在: " + bedId);
        if (!chosen.optString("occupant").isEmpty() && !uid.equals(chosen.optString("userId"))) throw new Fail(400, "该床位已被选择");
        for (JSONObject[] x : beds()) {
            if (uid.equals(x[3].optString("userId"))) x[3].put("occupant", "").remove("userId");
        }
        JSONObject user = account(uid).getJSONObject("user");
        chosen.put("occupant", user.optString("xm") + " " + user.optString("zymc")).put("userId", uid);
        done(state(uid), "GD_004");
        return ok();
    }

    // ---------------------------------------------------------------- fees and orders

    private double due(JSONObject st) throws JSONException {
        JSONObject fee = st.getJSONObject("fee");
        if (fee.optInt("isHaveFC") == 0) return 0;
        double total = 0;
        for (JSONObject d : list(fee.getJSONArray("details"))) total += d.getDouble("money");
        return Math.max(0, total - fee.optDouble("received", 0));
    }

    private void fees(JSONObject st, JSONObject r) throws JSONException {
        JSONObject fee = st.getJSONObject("fee");
        double got = fee.optDouble("received", 0), due = due(st);
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("key", "1").put("name", "应缴金额").put("money", got + due))
                .put(new JSONObject().put("key", "2").put("name", "已缴金额").put("money", got))
                .put(new JSONObject().put("key", "4").put("name", "待缴金额").put("money", due));
        r.put("isHaveFC", fee.optInt("isHaveFC")).put("paymentStatus", fee.optInt("isHaveFC") == 1 && due <= 0 ? 1 : 0)
                .put("isPayment_FC", fee.optInt("isPayment_FC")).put("financialContributionVoList", list)
                .put("paymentDetailsList", fee.getJSONArray("details")).put("financialInstruUrl", fee.optString("financialInstruUrl"));
    }

    private JSONObject paymentOnline(String uid, JSONObject p) throws JSONException {
        if (!need(p, "lqh").equals(account(uid).getJSONObject("user").optString("lqh"))) throw new Fail(400, "录取号与登录用户不符");
        double money = p.optDouble("money", 0);
        if (!(money > 0)) throw new Fail(400, "缴费金额须大于 0");
        JSONObject log = new JSONObject().put("id", (long) ++seq).put("money", money);
        state(uid).getJSONObject("fee").getJSONArray("logs").put(log);
        return ok().put("financialContributionLog", log);
    }

    private JSONObject saveOrder(String uid, JSONObject p) throws Exception {
        JSONObject st = state(uid);
        String type = need(p, "resourceType"), description;
        double money;
        switch (type) {
            case "103":
                JSONObject log = find(st.getJSONObject("fee").getJSONArray("logs"), "id", need(p, "resourceId"));
                if (log == null) throw new Fail(400, "缴费记录不存在: " + opt(p, "resourceId"));
                money = p.optDouble("ecardMoney", log.getDouble("money"));
                description = "新生学杂费";
                break;
            case "99":
                money = st.getJSONObject("records").getJSONObject("XYW_001").getDouble("netWorkMoney");
                description = "校园网开通";
                break;
            case "3":
                JSONObject bill = des3(need(p, "data"));
                money = Double.parseDouble(need(bill, "money"));
                description = need(bill, "description");
                break;
            default:
                throw new Fail(400, "未知的 resourceType: " + type);
        }
        String orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq);
        orders.put(new JSONObject().put("orderNum", orderNum).put("dealNumber", "D" + orderNum).put("name", description)
                .put("money", money).put("status", "0").put("resourceType", type).put("userId", uid));
        return new JSONObject().put("payTools", seed.optString("payTools"))
                .put("item", new JSONObject().put("orderNum", orderNum).put("description", description).put("money", money));
    }

    /** The H5 pay request: Base64 of DESede/CBC/PKCS5Padding (IV "01234567") with the data file's des3Key. */
    private JSONObject des3(String text) {
        try {
            Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(seed.getString("des3Key").getBytes(StandardCharsets.UTF_8), "DESede"),
                    new IvParameterSpec("01234567".getBytes(StandardCharsets.UTF_8)));
            return new JSONObject(new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Fail(400, "data 无法解密");
        }
    }

    private JSONObject storeOrders(String uid, JSONObject p) throws JSONException {
        String deal = opt(p, "dealNumber");
        JSONArray items = new JSONArray();
        for (JSONObject o : list(orders)) {
            if (!o.getString("userId").equals(uid) || (deal != null && !deal.equals(o.getString("dealNumber")))) continue;
            items.put(new JSONObject().put("orderNum", o.get("orderNum")).put("dealNumber", o.get("dealNumber"))
                    .put("name", o.get("name")).put("money", o.get("money")).put("status", o.get("status")));
        }
        return new JSONObject().put("items", items);
    }

    // ---------------------------------------------------------------- scholarship and public information

    private JSONObject applyScholarship(JSONObject st, JSONObject p) throws JSONException {
        JSONObject data = object(p, "data"), sc = st.getJSONObject("scholarship");
        if (!sc.isNull("status")) throw new Fail(400, "已提交过奖学金申请");
        String phone = need(data, "phone"), reason = need(data, "reason");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        sc.put("status", "-3").put("msg", "申请审核中").put("serialNumber", "JXJ" + now.substring(0, 4) + String.format("%04d", ++seq))
                .put("applyTime", now).put("phone", phone).put("reason", reason)
                .put("awards", data.has("awards") ? data.getJSONArray("awards") : new JSONArray())
                .put("reviews", new JSONArray().put(new JSONObject().put("reviewProcess", "1").put("status", "1").put("remark", "")));
        return ok();
    }

    private JSONObject inform(JSONObject p) throws JSONException {
        JSONObject item = seed.getJSONObject("informs").optJSONObject(String.valueOf(p.optInt("type")));
        if (item == null) throw new Fail(400, "未知的资讯类型: " + opt(p, "type"));
        return new JSONObject().put("itme", item);
    }

    private JSONObject leaveSchool(JSONObject p) throws JSONException {
        String html = seed.getJSONObject("leaveSchool").optString(String.valueOf(p.optLong("id")), null);
        if (html == null) throw new Fail(400, "离校事项不存在: " + opt(p, "id"));
        return new JSONObject().put("items", html);
    }

    private JSONObject goods() throws JSONException {
        JSONObject g = seed.getJSONObject("goods");
        return new JSONObject().put("items", g.getJSONArray("items")).put("goodsType", g.getJSONArray("goodsType"));
    }

    private JSONObject consults(JSONObject p) throws JSONException {
        String typeNum = need(p, "typeNum");
        JSONArray items = new JSONArray();
        for (JSONObject c : list(seed.getJSONArray("consults"))) {
            if (c.getString("typeNum").equals(typeNum)) {
                items.put(new JSONObject().put("id", c.get("id")).put("title", c.get("title"))
                        .put("answer", c.get("answer")).put("createDate", c.get("createDate")));
            }
        }
        return new JSONObject().put("items", items);
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "1");
    }

    /** The value as text; null when absent, JSON null or empty. */
    private static String opt(JSONObject p, String key) {
        Object v = p.opt(key);
        return v == null || v == JSONObject.NULL || v.toString().isEmpty() ? null : v.toString();
    }

    private static String need(JSONObject p, String key) {
        String v = opt(p, key);
        if (v == null) throw new Fail(400, "缺少参数: " + key);
        return v;
    }

    /** A nested object, sent either as an object or as JSON text. */
    private static JSONObject object(JSONObject p, String key) {
        Object v = p.opt(key);
        if (v instanceof JSONObject) return (JSONObject) v;
        try {
            return new JSONObject(need(p, key));
        } catch (JSONException e) {
            throw new Fail(400, key + " 不是 JSON 对象");
        }
    }

    private static void merge(JSONObject to, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            to.put(k, from.get(k));
        }
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static JSONObject find(JSONArray a, String code) throws JSONException {
        return find(a, "code", code);
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : list(a)) if (value.equals(o.optString(key))) return o;
        return null;
    }

    /** A placeholder portrait: a blue head and shoulders on a light background. */
    private static byte[] photo() throws IOException {
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 90; x++) {
                boolean head = (x - 45) * (x - 45) + (y - 45) * (y - 45) < 400;
                boolean body = y > 75 && (x - 45) * (x - 45) + (y - 120) * (y - 120) < 1600;
                img.setRGB(x, y, head || body ? 0x3A7BE0 : 0xE8F0FB);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A plain bar pattern for the digits: black bars whose widths follow each digit's bits. */
    private static byte[] barcode(String digits) throws IOException {
        int w = 20 + digits.length() * 16, h = 60;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int i = 0; i < w; i++) img.setRGB(i, y, 0xFFFFFF);
        for (int k = 0; k < digits.length(); k++) {
            int x = 10 + k * 16;
            for (int bit = 0; bit < 3; bit++) {
                int bar = 1 + ((digits.charAt(k) >> bit) & 1) * 2;
                for (int i = x; i < x + bar; i++) for (int y = 6; y < h - 6; y++) img.setRGB(i, y, 0);
                x += bar + 2;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
