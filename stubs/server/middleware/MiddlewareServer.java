// Stands in for the store's middleware server (paths /MiddleWareWeb/, /TigerPayServiceWeb/,
// /RootServiceWeb/): own code, answers computed from the request and data.json beside this file.
package middleware;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiddlewareServer {

    /** One path's answer, computed from the request's name=value pairs and the server's data. */
    public interface Route {
        String answer(Map<String, String> params, MiddlewareServer server) throws Exception;
    }

    /** Thrown by a route to answer with an HTTP status other than 200. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** The data file: -Dmiddleware.data=path, else stubs/server/middleware/data.json. */
    public static final File DATA_FILE = new File(System.getProperty("middleware.data", "stubs/server/middleware/data.json"));

    public final JSONObject data;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private HttpServer http;

    public MiddlewareServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(DATA_FILE.toPath()), StandardCharsets.UTF_8));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts a server on port (0: a free one) with every route registered. */
    public static MiddlewareServer start(int port) throws Exception {
        MiddlewareServer server = new MiddlewareServer();
        server.registerRoutes();
        PayRoutes.register(server);
        FaceRoutes.register(server);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        MiddlewareServer server = start(Integer.parseInt(args[0]));
        System.out.println("middleware server on 127.0.0.1:" + server.port() + ", data " + DATA_FILE.getAbsolutePath());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            int code = 200;
            byte[] out;
            if (path.endsWith("/GetNewPackageContent")) {
                out = packageContent(params);
                if (out == null) { code = 404; out = "no such package".getBytes(StandardCharsets.UTF_8); }
            } else {
                Route route = routes.get(path);
                String text;
                if (route == null) {
                    code = 404;
                    text = "no route " + path;
                } else {
                    try {
                        text = route.answer(params, this);
                    } catch (Failure e) {
                        code = e.code;
                        text = e.getMessage();
                    } catch (Exception e) {
                        code = 500;
                        text = e.toString();
                    }
                }
                if (text == null) text = "";
                out = text.getBytes(StandardCharsets.UTF_8);
                if (code == 200 && path.startsWith("/MiddleWareWeb/")) out = Base64.getEncoder().encode(out);
            }
            ex.getResponseHeaders().set("Content-Type", code == 200 && path.endsWith("/GetNewPackageContent")
                    ? "application/vnd.android.package-archive" : "text/plain; charset=utf-8");
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** The routes of the middleware jobs (items, cashiers, members, cards, prices, orders, sync). */
    private void registerRoutes() {
        String w = "/MiddleWareWeb/TigerApp";
        own(w + "GetMiddleWareVersion", p -> data.getString("middleware_version"));
        own(w + "Init", this::init);
        own(w + "GetIsCheckItem", p -> answer(branch(p.get("branch_no")).getString("check_item")));
        own(w + "GetBanner", this::banners);
        own(w + "GetItemBags", this::itemBags);
        own(w + "GetPaymentDesc", p -> {
            String desc = data.getJSONObject("payment_desc").optString(p.get("type"), null);
            return desc == null ? refuse("软件类型" + p.get("type") + "没有付款方式说明") : answer(desc);
        });
        own("/MiddleWareWeb/GetNewPackageInfo", p -> {
            JSONObject pkg = data.getJSONObject("package");
            return !pkg.getString("type").equals(p.get("type")) ? "" : new JSONObject()
                    .put("versionCode", pkg.getInt("versionCode")).put("packageGuid", pkg.getString("packageGuid")).toString();
        });
        own(w + "GetItem", p -> {
            branch(p.get("branchNo"));
            JSONObject item = item(p.get("itemSubNo"));
            return item == null ? refuse("商品" + p.get("itemSubNo") + "不存在") : answer(item);
        });
        own(w + "GetLoginUser", p -> {
            JSONObject user = find("cashiers", "user_id", p.get("user_id"));
            if (user == null) return refuse("收银员" + p.get("user_id") + "不存在");
            if (!user.getString("pwd").equals(p.get("pwd"))) return refuse("收银员密码错误");
            return answer(new JSONObject().put("user_id", user.getString("user_id")).put("name", user.getString("name")).put("grant", user.getString("grant")));
        });
        own(w + "GetVipInfo", p -> {
            String content = p.getOrDefault("content", "");
            JSONObject member = find("members", "CardID", content);
            if (member == null) member = find("members", "VipNo", content);
            if (member == null) member = find("members", "Mobile", content);
            if (member == null) return refuse("会员" + content + "不存在");
            if (!member.getString("Status").equals("normal")) return refuse("会员卡" + content + "状态为" + member.getString("Status") + "，不能使用");
            return answer(member);
        });
        own(w + "GetSaveCardInfo", p -> {
            JSONObject card = find("savecards", "CardID", p.get("content"));
            if (card == null) return refuse("储值卡" + p.get("content") + "不存在");
            if (!card.getString("Status").equals("normal")) return refuse("储值卡" + p.get("content") + "状态为" + card.getString("Status") + "，不能使用");
            return answer(new JSONObject().put("CardID", card.getString("CardID")).put("VipNo", card.optString("VipNo"))
                    .put("ResidualAmount", card.getDouble("ResidualAmount")).put("Status", card.getString("Status")));
        });
        own(w + "GetItemPrice", this::prices);
        own(w + "ReGetItemPrice", this::prices);
        own(w + "GetOrderDetails", p -> {
            JSONObject order = find("orders", "FlowNo", p.get("flowNo"));
            if (order == null) return refuse("单据" + p.get("flowNo") + "不存在");
            double amount = 0;
            JSONArray items = order.getJSONArray("Items");
            for (int i = 0; i < items.length(); i++) amount += items.getJSONObject(i).getDouble("RealAmount");
            return answer(new JSONObject(order.toString()).put("RealAmount", round2(amount)));
        });
        own(w + "UploadLog", p -> {
            branch(p.get("branchNo"));
            String text = new String(Base64.getMimeDecoder().decode(p.get("content")), StandardCharsets.UTF_8);
            data.getJSONObject("uploads").getJSONArray("logs").put(new JSONObject().put("branchNo", p.get("branchNo"))
                    .put("terminalID", p.get("terminalID")).put("fileName", p.get("fileName")).put("text", text));
            return answer("日志" + p.get("fileName") + "已保存，" + text.length() + "字");
        });
    }

    private interface Own {
        String answer(Map<String, String> params) throws Exception;
    }

    /** Registers one of this file's routes; they read and write data under its lock. */
    private void own(String path, Own route) {
        route(path, (p, s) -> {
            synchronized (data) {
                return route.answer(p);
            }
        });
    }

    /** The middleware's answer: {State, Message, RetValue (the result: an object, array or plain value)}. */
    static String answer(Object retValue) throws Exception {
        return new JSONObject().put("State", true).put("Message", "").put("RetValue", retValue).toString();
    }

    static String refuse(String message) throws Exception {
        return new JSONObject().put("State", false).put("Message", message).put("RetValue", "").toString();
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    JSONObject find(String list, String field, String value) throws Exception {
        JSONArray rows = data.getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(field).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    static boolean contains(JSONArray values, String value) {
        for (int i = 0; i < values.length(); i++) {
            if (values.optString(i).equals(value)) return true;
        }
        return false;
    }

    /** An item by its barcode (ItemSubNo) or its own number. */
    JSONObject item(String code) throws Exception {
        JSONObject item = find("items", "ItemSubNo", code);
        return item != null ? item : find("items", "ItemNo", code);
    }

    /** The branch's settings; an unknown branch is refused with 403. */
    JSONObject branch(String branchNo) throws Exception {
        JSONObject branch = data.getJSONObject("branches").optJSONObject(String.valueOf(branchNo));
        if (branch == null) throw new Failure(403, "unknown branch " + branchNo);
        return branch;
    }

    /** The terminal's start configuration: receipt titles and footers, soft settings, cloud pay. */
    private String init(Map<String, String> p) throws Exception {
        JSONObject branch = branch(p.get("branchNo"));
        if (!contains(branch.getJSONArray("terminals"), p.get("terminalID")))
            throw new Failure(403, "unknown terminal " + p.get("terminalID"));
        JSONObject config = new JSONObject();
        for (String key : new String[]{"pos_bill_title", "pos_bill_footer", "pos_zzsy_only_vip", "savenoamt_novip",
                "vip_autocreate_save", "serial_no", "savecard_samt_pass", "cloudpay_open"}) {
            config.put(key, branch.get(key));
        }
        return config.toString();
    }

    /** The banners shown in the branch: those naming it and those naming no branch. */
    private String banners(Map<String, String> p) throws Exception {
        String branchNo = p.get("branch_no");
        branch(branchNo);
        JSONArray shown = new JSONArray(), all = data.getJSONArray("banners");
        for (int i = 0; i < all.length(); i++) {
            JSONArray branches = all.getJSONObject(i).getJSONArray("Branches");
            if (branches.length() == 0 || contains(branches, branchNo)) shown.put(all.getJSONObject(i));
        }
        return answer(shown);
    }

    private String itemBags(Map<String, String> p) throws Exception {
        JSONArray codes = branch(p.get("branchNo")).getJSONArray("item_bags"), bags = new JSONArray();
        for (int i = 0; i < codes.length(); i++) bags.put(item(codes.getString(i)));
        return answer(bags);
    }

    /**
     * Prices a sale: each row's item at its price, the member price for a valid member, and the
     * lowest promotion running in the branch today (member-only ones for members). The row named by
     * delItem is left out.
     */
    private String prices(Map<String, String> p) throws Exception {
        JSONObject pay = new JSONObject(p.get("payStr"));
        String branchNo = pay.optString("BranchNo", p.get("branchNo"));
        branch(branchNo);
        JSONObject member = null;
        if (!pay.optString("VipNo").isEmpty()) {
            member = find("members", "VipNo", pay.getString("VipNo"));
            if (member == null || !member.getString("Status").equals("normal")) return refuse("会员" + pay.getString("VipNo") + "不能使用");
        }
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        JSONArray sale = new JSONArray(p.get("saleStr")), rows = new JSONArray();
        double source = 0, real = 0;
        for (int i = 0; i < sale.length(); i++) {
            JSONObject line = sale.getJSONObject(i);
            String code = line.optString("ItemSubNo", line.optString("ItemNo"));
            if (code.equals(p.get("delItem"))) continue;
            JSONObject item = item(code);
            if (item == null) return refuse("商品" + code + "不存在");
            double qty = line.getDouble("Qty"), price = item.getDouble("SourcePrice");
            String rule = "";
            if (member != null) price = Math.min(price, item.getDouble("VipPrice"));
            JSONArray promotions = data.getJSONArray("promotions");
            for (int j = 0; j < promotions.length(); j++) {
                JSONObject promo = promotions.getJSONObject(j);
                if (promo.getString("ItemSubNo").equals(item.getString("ItemSubNo")) && contains(promo.getJSONArray("Branches"), branchNo)
                        && promo.getString("Begin").compareTo(today) <= 0 && promo.getString("End").compareTo(today) >= 0
                        && (member != null || !promo.getBoolean("VipOnly")) && promo.getDouble("PromotionPrice") < price) {
                    price = promo.getDouble("PromotionPrice");
                    rule = promo.getString("RuleID");
                }
            }
            JSONObject row = new JSONObject().put("ItemNo", item.getString("ItemNo")).put("ItemSubNo", item.getString("ItemSubNo"))
                    .put("ItemName", item.getString("ItemName")).put("Unit", item.getString("Unit")).put("Qty", qty)
                    .put("SourcePrice", item.getDouble("SourcePrice")).put("RealPrice", price).put("RuleID", rule)
                    .put("Amount", round2(qty * item.getDouble("SourcePrice"))).put("RealAmount", round2(qty * price));
            rows.put(row);
            source += row.getDouble("Amount");
            real += row.getDouble("RealAmount");
        }
        return answer(new JSONObject().put("BillStatus", pay.optString("BillStatus")).put("VipNo", pay.optString("VipNo"))
                .put("IndexName", p.getOrDefault("indexName", "")).put("IndexValue", p.getOrDefault("indexValue", ""))
                .put("Items", rows).put("Amount", round2(source)).put("RealAmount", round2(real))
                .put("DiscountAmount", round2(source - real)));
    }

    /** The bytes of the package named by packageGuid, or null. */
    byte[] packageContent(Map<String, String> params) throws Exception {
        JSONObject pkg = data.getJSONObject("package");
        if (!pkg.getString("packageGuid").equals(params.get("packageGuid"))) return null;
        return Files.readAllBytes(new File(DATA_FILE.getParentFile(), pkg.getString("file")).toPath());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    /**
     * name=value pairs as the app sends them: some values URL-encoded, some raw. A pair starts at
     * an '&' followed by a name and '='; a value holding only characters URLEncoder emits is
     * decoded, any other value is taken as sent.
     */
    static Map<String, String> parse(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&(?=[A-Za-z_][A-Za-z0-9_]*=)")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            if (value.matches("[A-Za-z0-9.*_\\-+%]*")) {
                try {
                    value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    // a raw '%' not followed by hex digits: keep it as sent
                }
            }
            params.put(pair.substring(0, eq), value);
        }
        return params;
    }
}
