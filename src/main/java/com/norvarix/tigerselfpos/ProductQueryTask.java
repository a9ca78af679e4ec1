/*
 * Looks up an item by barcode through ApiClient.getItemInfo and returns the result text to the web
 * page through named callbacks. It logs the barcode and each successful reply.
 */
package com.norvarix.tigerselfpos;

import app.model.PrintResult;
import app.pay.ApiClient;
import app.pay.FileLogger;

import java.util.TimerTask;

import org.json.JSONArray;

// 获取商品信息
class ProductQueryTask extends TimerTask {
    final JSInterface jsInterface;
    final String argsJson;
    ProductQueryTask(JSInterface jsInterface, String argsJson) {
        this.jsInterface = jsInterface;
        this.argsJson = argsJson;
    }
    @Override
    public void run() {
        String fF = "";
        try {
            JSONArray parameters = new JSONArray(argsJson);
            fF = parameters.getString(1);
            // Index 2 holds the barcode. optString yields an empty string when it is absent, and
            // that empty code is still sent to the lookup.
            String barCode = parameters.optString(2);
            FileLogger.logInfo("商品查询", "接收到商品条码" + barCode);
            PrintResult res= ApiClient.getItemInfo(barCode);
            if (res.success) {
                FileLogger.logInfo("查询商品返回结果：",res.message);
                jsInterface.Callback(parameters.getString(0), res.message);
            } else {
                // Failures prefix the service message with a fixed explanation. Exceptions instead
                // reach the catch, which uses the name saved in fF.
                jsInterface.Callback(parameters.getString(1), "获取商品失败,原因可能是:" + res.message);
            }
        } catch (Exception ex) {
            FileLogger.logError("获取商品信息失败", ex.toString());
            jsInterface.Callback(fF, "获取商品信息失败,错误信息：" + ex.getMessage());
        }
    }
}
