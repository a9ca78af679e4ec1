/*
 * Timer task that asks ApiClient.getItemPrice for special prices and passes the result message to
 * JavaScript. Besides the callback ids at elements 0 and 1, the request array carries the items,
 * trade number, rule id, card info, point usage and stored-card number at elements 2 to 7.
 */
package com.norvarix.tigerselfpos;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.PrintResult;
import app.pay.ApiClient;
import app.pay.FileLogger;

class ProductSpecialPriceTask extends TimerTask {

    final JSInterface jsInterface;

    final String requestJson;

    ProductSpecialPriceTask(JSInterface jsInterface, String requestJson) {
        this.jsInterface = jsInterface;
        this.requestJson = requestJson;
    }

    @Override
    public void run() {
        String failureCallbackId = "";
        try {
            JSONArray jsonArray = new JSONArray(this.requestJson);
            failureCallbackId = jsonArray.getString(1);
            // optJSONArray and optJSONObject return null for missing or wrongly typed elements,
            // and optString returns an empty string. Every value goes to getItemPrice as it is.
            JSONArray items = jsonArray.optJSONArray(2);
            String tradeNo = jsonArray.optString(3);
            String ruleId = jsonArray.optString(4);
            JSONObject cardInfo = jsonArray.optJSONObject(5);
            String usePoint = jsonArray.optString(6);
            String eCardNo = jsonArray.optString(7);
            PrintResult printResult = ApiClient.getItemPrice(items, tradeNo, ruleId, cardInfo, usePoint, eCardNo);
            if (!printResult.success) {
                JSInterface.sendCallback(this.jsInterface, failureCallbackId, "获取商品特价失败,原因可能是:" + printResult.message);
            } else {
                JSInterface.sendCallback(this.jsInterface, jsonArray.getString(0), printResult.message);
            }
        } catch (Exception ex_) {
            FileLogger.logError("获取商品特价失败", ex_.toString());
            JSInterface.sendCallback(this.jsInterface, failureCallbackId, "获取商品特价失败,错误信息：" + ex_.getMessage());
        }
    }
}
