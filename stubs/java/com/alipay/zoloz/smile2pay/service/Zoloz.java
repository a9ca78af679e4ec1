// Stands in for the Alipay face-pay SDK (com.alipay.zoloz.smile2pay.service.Zoloz): own code. Once
// installed with the merchant's data it answers the device's meta info, and a verify of a zimId the
// server handed out recognises the customer in front of it (face) and answers an ftoken it makes
// itself, "<face>-<random>". Whether the payment is paid is the server's to decide.
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Zoloz {

    private static Zoloz instance;

    public static String face = "ZLFACE0001";

    private Map<String, String> merchantInfo;

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    private static Map<String, Object> answer(String code, String msg) {
        Map<String, Object> resp = new HashMap<>();
        resp.put("code", code);
        resp.put("msg", msg);
        return resp;
    }

    public void zolozInstall(Map<String, String> info) {
        merchantInfo = new HashMap<>(info);
    }

    public void zolozGetMetaInfo(Map<String, String> info, ZolozCallback callback) {
        if (merchantInfo == null) {
            callback.response(answer("2001", "not installed"));
            return;
        }
        Map<String, Object> resp = answer("1000", "OK");
        JSONObject meta = new JSONObject();
        try {
            meta.put("apdidToken", "AP" + Math.abs(merchantInfo.toString().hashCode()));
            meta.put("deviceType", "ANDROID");
            meta.put("merchantInfo", new JSONObject(info));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        resp.put("metainfo", meta.toString());
        callback.response(resp);
    }

    public void zolozVerify(String zimId, Map<String, Object> bizData, ZolozCallback callback) {
        if (zimId == null || zimId.isEmpty() || bizData.get("zim.init.resp") == null) {
            Map<String, Object> resp = answer("2002", "invalid zimId");
            resp.put("subCode", "Z1001");
            callback.response(resp);
            return;
        }
        Map<String, Object> resp = answer("1000", "OK");
        resp.put("ftoken", face + "-" + UUID.randomUUID().toString().replace("-", ""));
        callback.response(resp);
    }
}
