/*
 * Timer task that reprints the latest order from the payflow and saleflow values that
 * PrintReceiptTask stored. A successful reprint clears both, so a second reprint fails until
 * another receipt is printed. A failed reprint keeps them for another try.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import java.util.TimerTask;

import org.json.JSONArray;

import app.model.PrintResult;
import app.pay.FileLogger;
import app.pay.SettingStore;

class ReprintLastOrderTask extends TimerTask {

    final JSInterface jsInterface;

    final String requestJson;

    ReprintLastOrderTask(JSInterface jsInterface, String requestJson) {
        this.jsInterface = jsInterface;
        this.requestJson = requestJson;
    }

    @Override
    public void run() {
        String failureCallbackId = "";
        try {
            JSONArray jsonArray = new JSONArray(this.requestJson);
            failureCallbackId = jsonArray.getString(1);
            String payflow = SettingStore.getString(GlobalController._Context, "payflow", "");
            String saleflow = SettingStore.getString(GlobalController._Context, "saleflow", "");
            // The empty-string defaults make an absent key read as empty, so a missing or empty
            // value in either key counts as no previous order.
            if (payflow.isEmpty() || saleflow.isEmpty()) {
                JSInterface.sendCallback(this.jsInterface, failureCallbackId, "重打印上一单交易失败，未从缓存中获取上一单的交易信息！");
                return;
            }
            // The print type is always passed empty here.
            PrintResult printResult = GlobalController.mPrintController.PrintOrder(payflow, saleflow, "");
            if (!printResult.success) {
                JSInterface.sendCallback(this.jsInterface, failureCallbackId, "打印小票失败，原因可能是：" + printResult.message);
            } else {
                SettingStore.putString(GlobalController._Context, "payflow", "");
                SettingStore.putString(GlobalController._Context, "saleflow", "");
                // Element 0 is read last, so a missing success id throws only after the receipt
                // has printed and the stored values have been cleared.
                JSInterface.sendCallback(this.jsInterface, jsonArray.getString(0), "打印完成！");
            }
        } catch (Exception ex_) {
            FileLogger.logError("打印小票发生异常", ex_.toString());
            JSInterface.sendCallback(this.jsInterface, failureCallbackId, "打印小票发生异常，错误信息：" + ex_.getMessage());
        }
    }
}
