/*
 * Timer task that prints a receipt through GlobalController.mPrintController and reports the
 * outcome to JavaScript. Request elements 2 to 4 are the flow number, order number and print type.
 * Before printing, the first two are saved under payflow and saleflow, where ReprintLastOrderTask
 * reads them back.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import java.util.TimerTask;

import org.json.JSONArray;

import app.model.PrintResult;
import app.pay.FileLogger;
import app.pay.SettingStore;

class PrintReceiptTask extends TimerTask {

    final JSInterface jsInterface;

    final String requestJson;

    PrintReceiptTask(JSInterface jsInterface, String requestJson) {
        this.jsInterface = jsInterface;
        this.requestJson = requestJson;
    }

    @Override
    public void run() {
        String failureCallbackId = "";
        try {
            JSONArray jsonArray = new JSONArray(this.requestJson);
            failureCallbackId = jsonArray.getString(1);
            String flowNo = jsonArray.optString(2);
            String orderNo = jsonArray.optString(3);
            String printType = jsonArray.optString(4);
            // These are saved before PrintOrder runs, so they stay stored even when printing fails
            // or throws, and the order remains available for a reprint.
            SettingStore.putString(GlobalController._Context, "payflow", flowNo);
            SettingStore.putString(GlobalController._Context, "saleflow", orderNo);
            PrintResult printResult = GlobalController.mPrintController.PrintOrder(flowNo, orderNo, printType);
            if (!printResult.success) {
                JSInterface.sendCallback(this.jsInterface, failureCallbackId, "打印小票失败，原因可能是：" + printResult.message);
            } else {
                // The success message is fixed text; the print result's message appears only on
                // failure.
                JSInterface.sendCallback(this.jsInterface, jsonArray.getString(0), "打印完成！");
            }
        } catch (Exception ex_) {
            FileLogger.logError("打印小票发生异常", ex_.toString());
            JSInterface.sendCallback(this.jsInterface, failureCallbackId, "打印小票发生异常，错误信息：" + ex_.getMessage());
        }
    }
}
