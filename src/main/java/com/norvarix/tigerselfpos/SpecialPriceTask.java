/*
 * Asks ApiClient.reGetItemPrice for updated item prices using entries 2 to 4 of a JSON argument
 * array. It answers through the success or failure callback named at indexes 0 and 1.
 */
package com.norvarix.tigerselfpos;

import app.model.PrintResult;
import app.pay.ApiClient;
import app.pay.FileLogger;
import app.pay.PayService;

import java.util.TimerTask;

import org.json.JSONArray;

// 获取商品特价
class SpecialPriceTask extends TimerTask {
    final JSInterface jsInterface;
    final String argsJson;
    SpecialPriceTask(JSInterface jsInterface, String argsJson) {
        this.jsInterface = jsInterface;
        this.argsJson = argsJson;
    }
    @Override
    public void run() {
        String fF = "";
        try {
            JSONArray parameters = new JSONArray(argsJson);
            fF = parameters.getString(1);
            PrintResult res= ApiClient.reGetItemPrice(
                    parameters.optString(2),
                    parameters.optJSONObject(3),
                    parameters.optString(4)
            );
            if (res.success) {
                // Clearing the pending flows on success empties the list that PaymentTask checks
                // for a repeated stored-value card, so cards used before the repricing can pay
                // again.
                PayService.pendingFlows.clear();
                jsInterface.Callback(parameters.getString(0), res.message);
            } else {
                jsInterface.Callback(parameters.getString(1), "获取商品特价失败,原因可能是:" + res.message);
            }
        } catch (Exception ex) {
            FileLogger.logError("获取商品特价失败", ex.toString());
            jsInterface.Callback(fF, "获取商品特价失败,错误信息：" + ex.getMessage());
        }
    }
}
