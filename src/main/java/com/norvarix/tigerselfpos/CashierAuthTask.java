/*
 * Runs a cashier login from a JSON argument array and reports the result message to the web page
 * by callback name.
 */
package com.norvarix.tigerselfpos;

import app.model.PrintResult;
import app.pay.ApiClient;
import app.pay.FileLogger;

import java.util.TimerTask;

import org.json.JSONArray;

// 收银员高阶授权
class CashierAuthTask extends TimerTask {
    final JSInterface jsInterface;
    final String argsJson;
    CashierAuthTask(JSInterface jsInterface, String argsJson) {
        this.jsInterface = jsInterface;
        this.argsJson = argsJson;
    }
    @Override
    public void run() {
        String fF = "";
        try {
            // Expected layout is 0 success callback, 1 failure callback, and 2 and 3 passed to
            // ApiClient.loginCashier; optString gives an empty string when either is missing.
            JSONArray parameters = new JSONArray(argsJson);
            // Saved before the login so the catch block can still report to the failure callback.
            // If parsing fails first, it stays empty.
            fF = parameters.getString(1);
            PrintResult res = ApiClient.loginCashier(parameters.optString(2),parameters.optString(3));
            if (!res.success) {
                jsInterface.Callback(parameters.getString(1), res.message);
            } else {
                jsInterface.Callback(parameters.getString(0), res.message);
            }
        } catch (Exception exe) {
            FileLogger.logError("收银员高阶授权失败", exe.toString());
            jsInterface.Callback(fF, "收银员高阶授权失败,错误信息：" + exe.getMessage());
        }
    }
}
