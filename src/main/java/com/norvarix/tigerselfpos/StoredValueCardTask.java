/*
 * Timer task that looks up a stored-value card through ApiClient.getSaveCardInfo, taking the card
 * number from element 2 of the request array. It passes the API message to the success callback at
 * element 0 or the failure callback at element 1.
 */
package com.norvarix.tigerselfpos;

import java.util.TimerTask;

import org.json.JSONArray;

import app.model.PrintResult;
import app.pay.ApiClient;
import app.pay.FileLogger;

class StoredValueCardTask extends TimerTask {

    final JSInterface jsInterface;

    final String requestJson;

    StoredValueCardTask(JSInterface jsInterface, String requestJson) {
        this.jsInterface = jsInterface;
        this.requestJson = requestJson;
    }

    @Override
    public void run() {
        String failureCallbackId = "";
        try {
            JSONArray jsonArray = new JSONArray(this.requestJson);
            failureCallbackId = jsonArray.getString(1);
            // A missing card number becomes an empty string, and the lookup still runs.
            String cardNo = jsonArray.optString(2);
            PrintResult result = ApiClient.getSaveCardInfo(cardNo);
            if (!result.success) {
                JSInterface.sendCallback(this.jsInterface, failureCallbackId, result.message);
            } else {
                JSInterface.sendCallback(this.jsInterface, jsonArray.getString(0), result.message);
            }
        } catch (Exception ex_) {
            FileLogger.logError("获取储值卡信息发生异常", ex_.toString());
            // getMessage can return null, and then the text ends in "null".
            JSInterface.sendCallback(this.jsInterface, failureCallbackId, "获取储值卡信息发生异常，错误信息：" + ex_.getMessage());
        }
    }
}
