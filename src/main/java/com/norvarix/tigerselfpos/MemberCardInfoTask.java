/*
 * Timer task that looks up a member card through ApiClient.getVipInfo and answers JavaScript.
 * requestJson is an array: element 0 is the success callback id, element 1 the failure id and
 * element 2 the card number.
 */
package com.norvarix.tigerselfpos;

import java.util.TimerTask;

import org.json.JSONArray;

import app.model.PrintResult;
import app.pay.ApiClient;
import app.pay.FileLogger;

class MemberCardInfoTask extends TimerTask {

    final JSInterface jsInterface;

    final String requestJson;

    MemberCardInfoTask(JSInterface jsInterface, String requestJson) {
        this.jsInterface = jsInterface;
        this.requestJson = requestJson;
    }

    @Override
    public void run() {
        // This stays empty if parsing fails before element 1 is read, so the failure callback is
        // then sent with an empty id.
        String failureCallbackId = "";
        try {
            JSONArray jsonArray = new JSONArray(this.requestJson);
            failureCallbackId = jsonArray.getString(1);
            String cardNo = jsonArray.optString(2);
            PrintResult printResult = ApiClient.getVipInfo(cardNo);
            if (!printResult.success) {
                JSInterface.sendCallback(this.jsInterface, failureCallbackId, printResult.message);
            } else {
                // Element 0 is read only here, so a missing success id throws after the lookup and
                // ends up in the failure path.
                JSInterface.sendCallback(this.jsInterface, jsonArray.getString(0), printResult.message);
            }
        } catch (Exception ex_) {
            FileLogger.logError("获取会员卡信息发生异常", ex_.toString());
            JSInterface.sendCallback(this.jsInterface, failureCallbackId, "获取会员卡信息发生异常，错误信息：" + ex_.getMessage());
        }
    }
}
