// Stands in for the WeChat face-pay SDK (com.tencent.wxpayface.WxPayFace): own code. A face device
// that, once initialised, hands out its raw data and, for a face-pay request carrying authinfo,
// recognises the customer in front of it (face) and answers a face code it makes itself,
// "<face>-<random>". Whether the payment is paid is the server's to decide. The last banner state,
// pay result and total_fee it was sent stay readable; codeAnswer, when set, is the answer of the
// next face-pay request as it stands (a device out of order). An order report needs its
// sub-merchant and trade number.
package com.tencent.wxpayface;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WxPayFace {

    private static WxPayFace instance;

    public static String face = "WXFACE0001";
    public static Object bannerState;
    public static Object payResult;
    public static Object totalFee;
    public static Map<String, Object> codeAnswer;

    private String rawdata;

    public static synchronized WxPayFace getInstance() {
        if (instance == null) {
            instance = new WxPayFace();
        }
        return instance;
    }

    private static Map<String, Object> answer(String code, String msg) {
        Map<String, Object> info = new HashMap<>();
        info.put("return_code", code);
        info.put("return_msg", msg);
        info.put("err_code", 0);
        return info;
    }

    public void initWxpayface(Context context, IWxPayfaceCallback callback) {
        if (rawdata == null) {
            rawdata = "RAW" + UUID.randomUUID().toString().replace("-", "");
        }
        callback.response(answer("SUCCESS", "OK"));
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        if (rawdata == null) {
            callback.response(answer("ERROR", "not initialised"));
            return;
        }
        Map<String, Object> info = answer("SUCCESS", "OK");
        info.put("rawdata", rawdata);
        callback.response(info);
    }

    public void getWxpayfaceCode(Map data, IWxPayfaceCallback callback) {
        if (codeAnswer != null) {
            Map<String, Object> answer = codeAnswer;
            codeAnswer = null;
            callback.response(answer);
            return;
        }
        for (String key : new String[]{"authinfo", "out_trade_no", "total_fee"}) {
            if (rawdata == null || data.get(key) == null || data.get(key).toString().isEmpty()) {
                callback.response(answer("PARAM_ERROR", key + " missing"));
                return;
            }
        }
        totalFee = data.get("total_fee");
        Map<String, Object> info = answer("SUCCESS", "OK");
        info.put("face_code", face + "-" + UUID.randomUUID().toString().replace("-", ""));
        info.put("openid", "o" + face);
        info.put("sub_openid", data.get("sub_appid") == null ? "" : "o" + face + data.get("sub_appid"));
        callback.response(info);
    }

    public void updateWxpayfacePayResult(Map data, IWxPayfaceCallback callback) {
        payResult = data.get("payresult");
        callback.response(answer("SUCCESS", "OK"));
    }

    public void updateWxpayfaceBannerState(Map data, IWxPayfaceCallback callback) {
        bannerState = data.get("banner_state");
        callback.response(answer("SUCCESS", "OK"));
    }

    public void reportOrder(Map data, IWxPayfaceCallback callback) {
        for (String key : new String[]{"sub_mch_id", "out_trade_no"}) {
            if (data.get(key) == null || data.get(key).toString().isEmpty()) {
                callback.response(answer("PARAM_ERROR", key + " missing"));
                return;
            }
        }
        callback.response(answer("SUCCESS", "OK"));
    }

    public void releaseWxpayface(Context context) {
        rawdata = null;
    }
}
