/*
 * Prints an already parsed order and item list through GlobalController.mPrintController. The
 * PrintResult message is reported to the success or failure callback named in the argument array.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import app.model.PrintResult;
import app.pay.FileLogger;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

class PrintTestTask extends TimerTask {
    final JSInterface jsInterface;
    final JSONArray argsArray;
    final JSONObject orderJson;
    final JSONArray itemsJson;
    PrintTestTask(
            JSInterface jsInterface,
            JSONArray argsArray,
            JSONObject orderJson,
            JSONArray itemsJson
    ) {
        this.jsInterface = jsInterface;
        this.argsArray = argsArray;
        this.orderJson = orderJson;
        this.itemsJson = itemsJson;
    }
    @Override
    public void run() {
        String fF = "";
        try {
            // Read first so the catch can report to the failure callback. Index 0, the success
            // callback, is read only when printing succeeds.
            fF = this.argsArray.getString(1);
            // The order and items are serialized back to JSON text for PrintOrder, and an empty
            // string fills its third argument.
            PrintResult res = GlobalController.mPrintController.PrintOrder(
                    this.orderJson.toString(), this.itemsJson.toString(), "");
            if (res.success) {
                jsInterface.Callback(this.argsArray.getString(0), res.message);
            } else {
                jsInterface.Callback(this.argsArray.getString(1), res.message);
            }
        } catch (Exception ex) {
            FileLogger.logError("打印测试失败", ex.toString());
            jsInterface.Callback(fF, "打印测试失败，错误信息：" + ex.getMessage());
        }
    }
}
