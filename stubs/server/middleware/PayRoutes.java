// Stands in for the middleware's payment paths (/MiddleWareWeb/TigerAppPay, TigerAppQuery,
// TigerAppAddPayFlow, /TigerPayServiceWeb/Pay and Query): own code, deciding each payment from the
// request and data.json (payaccounts: the pay codes' wallets; savecards; members; orders).
package middleware;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

class PayRoutes {

    static void register(MiddlewareServer server) {
        server.route("/MiddleWareWeb/TigerAppPay", PayRoutes::appPay);
        server.route("/MiddleWareWeb/TigerAppQuery", (p, s) -> appAnswer(query(s, p.get("tradeNo"))));
        server.route("/MiddleWareWeb/TigerAppAddPayFlow", PayRoutes::addPayFlow);
        server.route("/TigerPayServiceWeb/Pay", PayRoutes::servicePay);
        server.route("/TigerPayServiceWeb/Query", (p, s) -> serviceAnswer(query(s, p.get("trade_no").substring(p.get("trade_no").lastIndexOf('_') + 1))));
    }

    /** The auth code as the app sends it: RSA (PKCS#1) with the server's public key, Base64. */
    static String decrypt(String code) throws Exception {
        if (code == null || code.isEmpty()) return "";
        File file = new File("stubs/server/rsa_private.key");
        byte[] key = Base64.getDecoder().decode(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(code)), StandardCharsets.UTF_8);
    }

    static JSONObject find(JSONObject data, String list, String field, String value) throws Exception {
        JSONArray rows = data.optJSONArray(list);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(field).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /**
     * One payment: a trade {State 1 paid, 2 waiting for the buyer, 3 refused; PayType, TradeNO,
     * BuyerLogonID, Desc, CardResidualAmount} kept under data.trades.
     */
    static JSONObject pay(MiddlewareServer s, String tradeNo, String code, String cardId, String cardPwd,
                          double amount, double itemsTotal) throws Exception {
        JSONObject trade = new JSONObject().put("TradeNO", tradeNo).put("State", 3).put("BuyerLogonID", "");
        synchronized (s.data) {
            if (!s.data.has("trades")) s.data.put("trades", new JSONObject());
            s.data.getJSONObject("trades").put(tradeNo, trade);
            if (amount <= 0 || round2(amount) > round2(itemsTotal)) return trade.put("PayType", "other").put("Desc", "支付金额" + amount + "与商品金额" + round2(itemsTotal) + "不符");
            if (cardId != null && !cardId.isEmpty()) {
                trade.put("PayType", "savecard").put("BuyerLogonID", cardId);
                JSONObject card = find(s.data, "savecards", "CardID", cardId);
                if (card == null || !card.optString("Status").equals("normal")) return trade.put("Desc", "储值卡" + cardId + "不可用");
                if (!card.optString("Password").equals(cardPwd)) return trade.put("Desc", "储值卡密码错误");
                if (card.getDouble("ResidualAmount") < amount) return trade.put("Desc", "储值卡余额不足");
                card.put("ResidualAmount", round2(card.getDouble("ResidualAmount") - amount));
                return trade.put("State", 1).put("CardResidualAmount", card.getDouble("ResidualAmount"));
            }
            JSONObject account = find(s.data, "payaccounts", "AuthCode", FaceRoutes.payer(decrypt(code)));
            if (account == null) return trade.put("PayType", "other").put("Desc", "付款码无效");
            trade.put("PayType", account.getString("PayType")).put("BuyerLogonID", account.getString("Buyer"));
            if (account.getDouble("Balance") < amount) return trade.put("Desc", "余额不足");
            account.put("Balance", round2(account.getDouble("Balance") - amount));
            // a wallet asking its buyer to confirm answers "waiting"; the query then finds it paid
            return trade.put("State", account.optBoolean("Confirm") ? 2 : 1);
        }
    }

    static JSONObject query(MiddlewareServer s, String tradeNo) throws Exception {
        synchronized (s.data) {
            JSONObject trades = s.data.optJSONObject("trades");
            JSONObject trade = trades == null ? null : trades.optJSONObject(tradeNo);
            if (trade == null) throw new MiddlewareServer.Failure(404, "no trade " + tradeNo);
            if (trade.getInt("State") == 2) trade.put("State", 1);
            return trade;
        }
    }

    static String payTypeName(String payType) {
        switch (payType) {
            case "wechat": return "微信支付";
            case "alipay": return "支付宝支付";
            case "savecard": return "储值卡";
            default: return "其他";
        }
    }

    static String appAnswer(JSONObject trade) throws Exception {
        JSONObject answer = new JSONObject().put("State", true).put("Message", "")
                .put("PayType", trade.getString("PayType")).put("PayTypeName", payTypeName(trade.getString("PayType")))
                .put("RetValue", trade);
        if (trade.has("CardResidualAmount")) answer.put("CardResidualAmount", trade.getDouble("CardResidualAmount"));
        return answer.toString();
    }

    static String appPay(Map<String, String> p, MiddlewareServer s) throws Exception {
        JSONArray items = new JSONArray(p.get("body"));
        double total = 0;
        for (int i = 0; i < items.length(); i++) total += items.getJSONObject(i).getDouble("RealAmount");
        return appAnswer(pay(s, "T" + p.get("sheetNo"), p.get("userBarCode"), p.get("cardId"), p.get("cardPwd"),
                Double.parseDouble(p.get("amount")), total));
    }

    /** Answers as /TigerPayServiceWeb does: state 1 paid, 2 waiting, -1 refused; trade_no zl_wx_T... */
    static String serviceAnswer(JSONObject trade) throws Exception {
        int state = trade.getInt("State");
        String channel = trade.getString("PayType").equals("wechat") ? "wx" : trade.getString("PayType").equals("alipay") ? "zfb" : "other";
        return new JSONObject().put("state", state == 3 ? -1 : state).put("trade_no", "zl_" + channel + "_" + trade.getString("TradeNO"))
                .put("buyer", trade.getString("BuyerLogonID")).put("code", state == 3 ? "FAIL" : "SUCCESS")
                .put("message", trade.optString("Desc")).toString();
    }

    static String servicePay(Map<String, String> p, MiddlewareServer s) throws Exception {
        double total = 0;
        for (String line : p.get("item_str").split("\\\\n")) {
            String[] f = line.split("\\\\t");
            if (f.length == 4) total += Double.parseDouble(f[2]) * Double.parseDouble(f[3]);
        }
        return serviceAnswer(pay(s, "T" + p.get("sheet_no"), p.get("user_barcode"), "", "",
                Double.parseDouble(p.get("amount")), total));
    }

    /**
     * Stores an uploaded sale as an order; refuses a flow number already stored and pays that do not
     * add up to the sale. Answers the member's points: CurrentIntegral earned (1 a yuan),
     * ResidualIntegral the member's new total.
     */
    static String addPayFlow(Map<String, String> p, MiddlewareServer s) throws Exception {
        String payinfo = p.get("payinfo").trim();
        JSONArray pays = payinfo.startsWith("[") ? new JSONArray(payinfo) : new JSONArray().put(new JSONObject(payinfo));
        JSONArray items = new JSONArray(p.get("saleinfo"));
        JSONObject first = pays.getJSONObject(0);
        String flowNo = first.getString("FlowNo");
        double paid = 0, total = 0;
        for (int i = 0; i < pays.length(); i++) paid += pays.getJSONObject(i).getDouble("Amount");
        for (int i = 0; i < items.length(); i++) total += items.getJSONObject(i).getDouble("RealAmount");
        JSONObject answer = new JSONObject().put("State", false);
        synchronized (s.data) {
            if (find(s.data, "orders", "FlowNo", flowNo) != null) return answer.put("Message", "流水号" + flowNo + "已存在").toString();
            if (round2(paid) != round2(total)) return answer.put("Message", "付款金额" + round2(paid) + "与销售金额" + round2(total) + "不符").toString();
            s.data.getJSONArray("orders").put(new JSONObject().put("FlowNo", flowNo).put("BranchNo", first.optString("BranchNo"))
                    .put("TerminalID", first.optString("TerminalID")).put("VipNo", first.optString("VipNo"))
                    .put("PayDate", first.optString("PayDate")).put("Items", items).put("Pays", pays));
            answer.put("State", true).put("Message", "").put("CurrentIntegral", 0.0).put("ResidualIntegral", 0.0);
            JSONObject member = find(s.data, "members", "VipNo", first.optString("VipNo"));
            if (member != null && member.optString("Status").equals("normal")) {
                double points = Math.floor(total);
                member.put("CurrentIntegral", member.getDouble("CurrentIntegral") + points);
                answer.put("CurrentIntegral", points).put("ResidualIntegral", member.getDouble("CurrentIntegral"));
            }
        }
        return answer.toString();
    }
}
