// Stands in for the middleware's face-pay paths (/MiddleWareWeb/TigerAppWechatfaceInit,
// TigerAppWechatfaceReport, TigerAppSmileInit, /TigerPayServiceWeb/FaceInit and FacePay) and the
// root service's serial number upload (/RootServiceWeb/UploadSerialNumber): own code, answering from
// the request and data.json (a branch's wechatface and alipayface merchants, the face wallets in
// payaccounts, face_devices).
package middleware;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class FaceRoutes {

    static void register(MiddlewareServer server) {
        server.route("/MiddleWareWeb/TigerAppWechatfaceInit", (p, s) -> wechatInit(s, p.get("branchNo"), p.get("terminalID"), p.get("rawdata")));
        server.route("/TigerPayServiceWeb/FaceInit", (p, s) -> wechatInit(s, p.get("branch_no"), p.get("terminal_id"), p.get("rawdata")));
        server.route("/TigerPayServiceWeb/FacePay", PayRoutes::servicePay);
        server.route("/MiddleWareWeb/TigerAppWechatfaceReport", FaceRoutes::report);
        server.route("/MiddleWareWeb/TigerAppSmileInit", FaceRoutes::smileInit);
        server.route("/RootServiceWeb/UploadSerialNumber", FaceRoutes::uploadSerialNumber);
    }

    /**
     * The face wallet a face code pays from. The stand-in SDKs make codes "<face>-<32 hex>", which
     * PayService sends as "wechatface:<openid>,<code>" or "alipayface:<code>"; other codes stay as
     * they are.
     */
    static String payer(String code) {
        String face = code.replaceFirst("^wechatface:[^,]*,|^alipayface:", "");
        return face.matches("[A-Z]+FACE\\d+-[0-9a-f]{32}") ? face.substring(0, face.indexOf('-')) : code;
    }

    static JSONObject terminal(MiddlewareServer s, String branchNo, String terminalID) throws Exception {
        JSONObject branch = s.branch(branchNo);
        if (!MiddlewareServer.contains(branch.getJSONArray("terminals"), terminalID))
            throw new MiddlewareServer.Failure(403, "unknown terminal " + terminalID);
        return branch;
    }

    static String hash(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 16; i++) hex.append(String.format("%02x", digest[i]));
        return hex.toString();
    }

    /** WeChat face auth for a device's raw data: {State, Message (authinfo), sub_app_id, sub_mch_id}. */
    static String wechatInit(MiddlewareServer s, String branchNo, String terminalID, String rawdata) throws Exception {
        synchronized (s.data) {
            JSONObject merchant = terminal(s, branchNo, terminalID).optJSONObject("wechatface");
            if (merchant == null) return MiddlewareServer.refuse("门店" + branchNo + "未开通微信刷脸");
            if (rawdata == null || rawdata.isEmpty() || rawdata.equals("null")) return MiddlewareServer.refuse("刷脸设备rawdata为空");
            return new JSONObject().put("State", true).put("Message", "AUTH" + hash(rawdata + "|" + branchNo + "|" + terminalID))
                    .put("sub_app_id", merchant.getString("sub_app_id")).put("sub_mch_id", merchant.getString("sub_mch_id")).toString();
        }
    }

    /**
     * type g: the sheet numbers of paid WeChat face trades and of the sheets added with type i not
     * yet reported (RetValue, a JSON array); type i: adds sheetNo; type d: marks sheetNo reported.
     */
    static String report(Map<String, String> p, MiddlewareServer s) throws Exception {
        synchronized (s.data) {
            if (!s.data.has("face_reported")) s.data.put("face_reported", new JSONArray());
            if (!s.data.has("face_sheets")) s.data.put("face_sheets", new JSONArray());
            JSONArray reported = s.data.getJSONArray("face_reported"), added = s.data.getJSONArray("face_sheets");
            if ("d".equals(p.get("type")) || "i".equals(p.get("type"))) {
                ("d".equals(p.get("type")) ? reported : added).put(p.get("sheetNo"));
                return MiddlewareServer.answer("");
            }
            JSONArray sheets = new JSONArray();
            for (int i = 0; i < added.length(); i++) {
                if (!MiddlewareServer.contains(reported, added.getString(i))) sheets.put(added.getString(i));
            }
            JSONObject trades = s.data.optJSONObject("trades");
            for (Iterator<String> it = trades == null ? null : trades.keys(); it != null && it.hasNext(); ) {
                String tradeNo = it.next();
                JSONObject trade = trades.getJSONObject(tradeNo);
                JSONObject account = PayRoutes.find(s.data, "payaccounts", "Buyer", trade.optString("BuyerLogonID"));
                String sheetNo = tradeNo.substring(1);
                if (trade.getInt("State") == 1 && trade.optString("PayType").equals("wechat") && account != null
                        && account.getString("AuthCode").matches("[A-Z]+FACE\\d+") && !MiddlewareServer.contains(reported, sheetNo)) {
                    sheets.put(sheetNo);
                }
            }
            return MiddlewareServer.answer(sheets);
        }
    }

    /**
     * Alipay face: checks the device's meta info against the branch's Alipay merchant and hands out
     * a zimId with its client data: {State, Message, sub_mch_id, RetValue {zimId, zimInitClientData}}.
     */
    static String smileInit(Map<String, String> p, MiddlewareServer s) throws Exception {
        synchronized (s.data) {
            JSONObject merchant = s.branch(p.get("branch_no")).optJSONObject("alipayface");
            if (merchant == null) return MiddlewareServer.refuse("门店" + p.get("branch_no") + "未开通支付宝刷脸");
            JSONObject meta = new JSONObject(p.get("content"));
            String merchantId = meta.getJSONObject("merchantInfo").optString("merchantId");
            if (!merchantId.equals(merchant.getString("pid"))) return MiddlewareServer.refuse("支付宝商户" + merchantId + "与门店不符");
            String zimId = "ZIM" + UUID.randomUUID().toString().replace("-", "");
            JSONObject zim = new JSONObject().put("zimId", zimId)
                    .put("zimInitClientData", Base64.getEncoder().encodeToString(hash(zimId + meta.optString("apdidToken")).getBytes(StandardCharsets.UTF_8)));
            return new JSONObject().put("State", true).put("Message", "").put("sub_mch_id", merchant.getString("sub_mch_id"))
                    .put("RetValue", zim).toString();
        }
    }

    /**
     * Keeps a face device (face_sn) with the terminal's serial (sn) and its WeChat sub-merchant,
     * which must be one a branch holds. Answers Base64, as the app decodes every posted answer.
     */
    static String uploadSerialNumber(Map<String, String> p, MiddlewareServer s) throws Exception {
        String faceSn = p.get("face_sn"), mchId = p.get("mch_id");
        JSONObject answer = new JSONObject().put("State", false);
        synchronized (s.data) {
            boolean known = false;
            JSONObject branches = s.data.getJSONObject("branches");
            for (Iterator<String> it = branches.keys(); it.hasNext(); ) {
                JSONObject merchant = branches.getJSONObject(it.next()).optJSONObject("wechatface");
                known |= merchant != null && merchant.getString("sub_mch_id").equals(mchId);
            }
            if (faceSn == null || faceSn.isEmpty()) answer.put("Message", "face_sn为空");
            else if (!known) answer.put("Message", "商户" + mchId + "不存在");
            else {
                if (!s.data.has("face_devices")) s.data.put("face_devices", new JSONArray());
                JSONArray devices = s.data.getJSONArray("face_devices");
                JSONObject device = PayRoutes.find(s.data, "face_devices", "face_sn", faceSn);
                if (device == null) devices.put(device = new JSONObject().put("face_sn", faceSn));
                device.put("sn", p.get("sn")).put("mch_id", mchId);
                answer.put("State", true).put("Message", "");
            }
        }
        return Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
