/*
 * Stand-in for the app's server (UrlConfig.baseUrl), which can't be reached here: every endpoint of
 * config/ServerApi.kt under /gunsApi/, POST, answering {"code":200,"data":...}, {"code":400} for an
 * unknown token and {"code":500,"message":...} for a refused request. State comes from seed.json and
 * is changed by the requests. Listens on 127.0.0.1, port from -Dport (default 8080).
 *
 * Shapes chosen for the three models written apart from this server:
 * - auth/taskInf/pageList, JSON body {otCode, startDate, endDate, pageNumber, pageSize}: dates
 *   "yyyy-MM-dd" (or longer, only the first 10 characters count; empty = open), compared with
 *   firstSendTime; pageNumber from 1 (default 1), pageSize default 10; newest first. data is
 *   {"total": N, "rows": [mission, ...]}, each mission with the keys firstList has (tiId,
 *   firstSendTime, tiStartTime, otName, olName, tiCustomerCount, note) plus tiEndTime, otCode and
 *   tiState: 0 not started, 1 executing, 2 completed (refused missions are not listed).
 * - auth/taskInf/updateSelectTask, form field tiId: that mission becomes the one firstList answers.
 * - auth/taskReleaseReason/list: data [{"trrId": "1", "trrReason": "车辆故障"}, ...];
 *   auth/taskInf/refuseTask, form fields tiId and trrId.
 */
package com.brideren.chengji.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final Set<String> OPEN = Set.of("driver/auth", "driver/getPass", "driver/getVerifyCode");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static JSONObject db;
    private static final Map<String, JSONObject> tokens = new HashMap<>();   // token -> driver
    private static final Map<String, String> codes = new HashMap<>();        // mobile -> SMS code

    static class Refused extends RuntimeException {
        Refused(String message) { super(message); }
    }

    public static void main(String[] args) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            db = JSON.parseObject(new String(in.readAllBytes(), UTF_8), Feature.OrderedField);
        }
        int port = Integer.getInteger("port", 8080);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gunsApi/", StubServer::handle);   // one thread: requests run in turn
        server.start();
        System.out.println("Stub server on http://127.0.0.1:" + port + "/gunsApi/");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/gunsApi/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Object params = type != null && type.startsWith("application/x-www-form-urlencoded") ? form(body)
                : body.isBlank() ? new JSONObject() : JSON.parse(body);
        JSONObject p = params instanceof JSONObject ? (JSONObject) params : new JSONObject();
        JSONObject answer = new JSONObject(true);
        int status = 200;
        try {
            JSONObject driver = null;
            if (!OPEN.contains(path)) {
                String token = ex.getRequestHeaders().getFirst("Authorization");
                driver = token == null ? null : tokens.get(token.replaceFirst("^Bearer ", ""));
            }
            if (!ex.getRequestMethod().equals("POST")) {
                status = 405;
            } else if (driver == null && !OPEN.contains(path)) {
                answer.put("code", 400);
                answer.put("message", "登录已失效，请重新登录");
            } else {
                Object data = route(path, p, params, driver);
                answer.put("code", 200);
                answer.put("data", data);
            }
        } catch (Refused e) {
            answer.put("code", 500);
            answer.put("message", e.getMessage());
        } catch (UnsupportedOperationException e) {
            status = 404;
        }
        System.out.println(path + " " + body + " -> " + (status == 200 ? answer.getIntValue("code") : status));
        byte[] out = JSON.toJSONString(answer).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, status == 200 ? out.length : -1);
        if (status == 200) ex.getResponseBody().write(out);
        ex.close();
    }

    private static Object route(String path, JSONObject p, Object params, JSONObject driver) {
        switch (path) {
            case "driver/auth": {
                JSONObject d = driverByMobile(str(p, "userName"));
                if (p.getIntValue("type") == 1) useCode(d, str(p, "password"));
                else need(str(p, "password").equals(d.getString("password")), "密码错误");
                d.put("diClientId", str(p, "diClientId"));
                d.put("mobileType", str(p, "mobileType"));
                tokens.values().remove(d);
                String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
                tokens.put(token, d);
                return token;
            }
            case "driver/getVerifyCode": {
                JSONObject d = driverByMobile(str(p, "userName"));
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                codes.put(d.getString("mobile"), code);
                System.out.println("[SMS] to " + d.getString("mobile") + ": 验证码 " + code);
                return null;
            }
            case "driver/getPass": {
                JSONObject d = driverByMobile(str(p, "userName"));
                need(!str(p, "npasswd").isEmpty(), "请输入新密码");
                useCode(d, str(p, "password"));
                d.put("password", str(p, "npasswd"));
                return null;
            }
            case "driver/modifyPass":
                need(str(p, "userName").equals(driver.getString("mobile")), "手机号与登录账号不符");
                need(str(p, "password").equals(driver.getString("password")), "原密码错误");
                need(!str(p, "npasswd").isEmpty(), "请输入新密码");
                driver.put("password", str(p, "npasswd"));
                return null;
            case "driver/getHelpCenter":
                return new JSONObject(Map.of("helpCener", db.getString("helpCenter")));
            case "driver/getDriverInfo":
                return new JSONObject(Map.of("diName", driver.getString("diName"), "diMobile", driver.getString("mobile")));
            case "driver/driverPoint":
                need(str(p, "phone").equals(driver.getString("mobile")), "手机号与登录账号不符");
                return driver.getBigDecimal("points");
            case "auth/orderType/list":
                return db.getJSONArray("lineTypes");
            case "auth/taskReleaseReason/list":
                return db.getJSONArray("refuseReasons");
            case "auth/noticeInf/list":
                return db.getJSONArray("notices").stream()
                        .sorted(Comparator.comparing(n -> ((JSONObject) n).getString("createTime")).reversed())
                        .collect(Collectors.toCollection(JSONArray::new));
            case "auth/taskInf/firstList": {
                List<JSONObject> mine = missions(driver);
                return mine.stream().filter(m -> m.getIntValue("tiState") == 1).findFirst()
                        .or(() -> mine.stream().filter(m -> m.getIntValue("tiState") == 0 && m.getBooleanValue("selected")).findFirst())
                        .map(m -> new JSONArray(List.of(missionRow(m)))).orElseGet(JSONArray::new);
            }
            case "auth/taskInf/pageList": {
                String otCode = str(p, "otCode"), start = day(str(p, "startDate")), end = day(str(p, "endDate"));
                int page = Math.max(1, p.getIntValue("pageNumber")), size = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : 10;
                List<JSONObject> found = missions(driver).stream()
                        .filter(m -> otCode.isEmpty() || otCode.equals(m.getString("otCode")))
                        .filter(m -> start.isEmpty() || day(m.getString("firstSendTime")).compareTo(start) >= 0)
                        .filter(m -> end.isEmpty() || day(m.getString("firstSendTime")).compareTo(end) <= 0)
                        .sorted(Comparator.comparing((JSONObject m) -> m.getString("firstSendTime")).reversed())
                        .collect(Collectors.toList());
                JSONObject result = new JSONObject(true);
                result.put("total", found.size());
                result.put("rows", found.stream().skip((long) (page - 1) * size).limit(size)
                        .map(StubServer::missionRow).collect(Collectors.toCollection(JSONArray::new)));
                return result;
            }
            case "auth/taskInf/updateSelectTask": {
                JSONObject m = mission(driver, str(p, "tiId"));
                need(m.getIntValue("tiState") == 0, "该任务不能选择");
                need(missions(driver).stream().noneMatch(o -> o.getIntValue("tiState") == 1), "有正在执行的任务，请先完成");
                missions(driver).forEach(o -> o.put("selected", o == m));
                return null;
            }
            case "auth/taskInf/refuseTask": {
                JSONObject m = mission(driver, str(p, "tiId"));
                need(m.getIntValue("tiState") == 0, "该任务已开始，不能拒绝");
                need(db.getJSONArray("refuseReasons").stream().anyMatch(r -> ((JSONObject) r).getString("trrId").equals(str(p, "trrId"))), "请选择拒绝原因");
                m.put("tiState", 3);
                m.put("trrId", str(p, "trrId"));
                m.put("selected", false);
                return null;
            }
            case "auth/taskInf/startTask": {
                JSONObject m = mission(driver, str(p, "tiId"));
                need(m.getIntValue("tiState") == 0, "该任务不能开始");
                need(missions(driver).stream().noneMatch(o -> o.getIntValue("tiState") == 1), "有正在执行的任务，请先完成");
                missions(driver).forEach(o -> o.put("selected", o == m));
                m.put("tiState", 1);
                stamp(m, "tiStartTime", "start", p);
                return null;
            }
            case "auth/taskInf/endTask": {
                JSONObject m = mission(driver, str(p, "tiId"));
                need(m.getIntValue("tiState") == 1, "该任务未在执行");
                need(orders(m).stream().noneMatch(o -> o.getIntValue("ciState") == 1), "还有乘客未下车");
                complete(m, p);
                return null;
            }
            case "auth/orderInf/upCar": {
                JSONObject m = mission(driver, str(p, "tiId")), o = order(m, str(p, "oiId"));
                need(m.getIntValue("tiState") == 1, "请先开始任务");
                need(o.getIntValue("ciState") == 0, "该乘客不是待上车状态");
                o.put("ciState", 1);
                stamp(o, "upTime", "up", p);
                return null;
            }
            case "auth/orderInf/downCar": {
                JSONObject m = mission(driver, str(p, "tiId")), o = order(m, str(p, "oiId"));
                need(o.getIntValue("ciState") == 1, "该乘客未上车");
                o.put("ciState", 3);
                stamp(o, "downTime", "down", p);
                if (orders(m).stream().allMatch(x -> x.getIntValue("ciState") == 3)) complete(m, p);
                return null;
            }
            case "auth/orderInf/selectListTaskOrder": {
                JSONObject m = mission(driver, str(p, "tiId"));
                return orders(m).stream().map(o -> orderRow(m, o)).collect(Collectors.toCollection(JSONArray::new));
            }
            case "auth/orderInf/queryOrderPassengers": {
                JSONArray rows = orderOfDriver(driver, str(p, "orderId")).getJSONArray("passengers");
                JSONObject result = new JSONObject(true);
                result.put("total", rows.size());
                result.put("rows", rows);
                return result;
            }
            case "auth/orderInf/complaint": {
                JSONObject o = orderOfDriver(driver, str(p, "oiId"));
                need(!str(p, "content").isBlank(), "请输入投诉内容");
                o.put("content", str(p, "content"));
                o.put("complaintTime", now());
                return null;
            }
            case "auth/coordinate/add": {
                JSONArray points = params instanceof JSONArray ? (JSONArray) params : new JSONArray();
                for (Object each : points) {
                    JSONObject point = (JSONObject) each;
                    JSONObject o = orderOfDriver(driver, str(point, "orderId"));
                    if (!o.containsKey("trace")) o.put("trace", new JSONArray());
                    o.getJSONArray("trace").add(point);
                }
                return points.size();
            }
            default:
                throw new UnsupportedOperationException(path);
        }
    }

    private static JSONObject form(String body) {
        JSONObject p = new JSONObject(true);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return p;
    }

    private static void need(boolean condition, String message) {
        if (!condition) throw new Refused(message);
    }

    private static String str(JSONObject p, String key) {
        String value = p.getString(key);
        return value == null ? "" : value;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String day(String time) {
        return time.length() > 10 ? time.substring(0, 10) : time;
    }

    private static JSONObject driverByMobile(String mobile) {
        need(!mobile.isEmpty(), "请输入手机号");
        return db.getJSONArray("drivers").stream().map(d -> (JSONObject) d)
                .filter(d -> mobile.equals(d.getString("mobile"))).findFirst()
                .orElseThrow(() -> new Refused("该手机号未注册"));
    }

    /** An SMS code is good for one use. */
    private static void useCode(JSONObject driver, String code) {
        need(!code.isEmpty() && code.equals(codes.get(driver.getString("mobile"))), "验证码错误");
        codes.remove(driver.getString("mobile"));
    }

    /** The driver's missions, refused ones (tiState 3) left out. */
    private static List<JSONObject> missions(JSONObject driver) {
        return db.getJSONArray("missions").stream().map(m -> (JSONObject) m)
                .filter(m -> m.getString("diId").equals(driver.getString("diId")) && m.getIntValue("tiState") != 3)
                .collect(Collectors.toList());
    }

    private static JSONObject mission(JSONObject driver, String tiId) {
        return missions(driver).stream().filter(m -> m.getString("tiId").equals(tiId)).findFirst()
                .orElseThrow(() -> new Refused("任务不存在"));
    }

    private static List<JSONObject> orders(JSONObject mission) {
        return mission.getJSONArray("orders").stream().map(o -> (JSONObject) o).collect(Collectors.toList());
    }

    private static JSONObject order(JSONObject mission, String oiId) {
        return orders(mission).stream().filter(o -> o.getString("oiId").equals(oiId)).findFirst()
                .orElseThrow(() -> new Refused("订单不存在"));
    }

    private static JSONObject orderOfDriver(JSONObject driver, String oiId) {
        return missions(driver).stream().flatMap(m -> orders(m).stream())
                .filter(o -> o.getString("oiId").equals(oiId)).findFirst()
                .orElseThrow(() -> new Refused("订单不存在"));
    }

    /** Records when and where (form fields pos and addr) something happened. */
    private static void stamp(JSONObject target, String timeKey, String prefix, JSONObject p) {
        target.put(timeKey, now());
        target.put(prefix + "Pos", str(p, "pos"));
        target.put(prefix + "Addr", str(p, "addr"));
    }

    private static void complete(JSONObject mission, JSONObject p) {
        mission.put("tiState", 2);
        mission.put("selected", false);
        stamp(mission, "tiEndTime", "end", p);
    }

    private static JSONObject missionRow(JSONObject m) {
        JSONObject row = new JSONObject(true);
        row.putAll(m);
        row.keySet().removeAll(Set.of("orders", "diId", "selected"));
        row.putIfAbsent("tiEndTime", "");
        row.put("otName", db.getJSONArray("lineTypes").stream().map(t -> (JSONObject) t)
                .filter(t -> t.getString("otCode").equals(m.getString("otCode")))
                .map(t -> t.getString("otName")).findFirst().orElse(""));
        row.put("tiCustomerCount", orders(m).stream().mapToInt(o -> o.getIntValue("ciNum")).sum());
        return row;
    }

    private static JSONObject orderRow(JSONObject m, JSONObject o) {
        JSONObject row = new JSONObject(true);
        row.putAll(o);
        row.keySet().removeAll(Set.of("passengers", "trace"));
        JSONObject mission = missionRow(m);
        row.put("ostName", mission.getString("otName"));
        row.put("ciSendTime", m.getString("firstSendTime"));
        row.put("olName", m.getString("olName"));
        return row;
    }
}
