/*
 * Timer task that runs ApiClient.checkMiddleWareVersion and reports its message to JavaScript. The
 * request array supplies only the success callback id at element 0 and the failure id at element
 * 1.
 */
package com.norvarix.tigerselfpos;

import java.util.TimerTask;

import org.json.JSONArray;

import app.model.PrintResult;
import app.pay.ApiClient;
import app.pay.FileLogger;

class PluginVersionCheckTask extends TimerTask {

    final JSInterface jsInterface;

    final String requestJson;

    PluginVersionCheckTask(JSInterface jsInterface, String requestJson) {
        this.jsInterface = jsInterface;
        this.requestJson = requestJson;
    }

    @Override
    public void run() {
        String failureCallbackId = "";
        try {
            JSONArray jsonArray = new JSONArray(this.requestJson);
            failureCallbackId = jsonArray.getString(1);
            // No request elements feed this check, so any extra elements are ignored.
            PrintResult result = ApiClient.checkMiddleWareVersion();
            if (!result.success) {
                JSInterface.sendCallback(this.jsInterface, failureCallbackId, result.message);
            } else {
                JSInterface.sendCallback(this.jsInterface, jsonArray.getString(0), result.message);
            }
        } catch (Exception ex_) {
            FileLogger.logError("检查中间件版本失败", ex_.toString());
            // Exceptions, JSON parse errors included, are logged and then reported with the
            // exception message appended.
            JSInterface.sendCallback(this.jsInterface, failureCallbackId, "检查中间件版本发生错误，错误信息：" + ex_.getMessage());
        }
    }
}
