/*
 * Runs a single network check for the web page and answers by callback names taken from a JSON
 * argument array.
 */
package com.norvarix.tigerselfpos;

import app.pay.FileLogger;
import app.pay.NetworkChecker;

import java.util.TimerTask;

import org.json.JSONArray;

// 检查网络是否可用
class CheckNetworkTask extends TimerTask {
    final JSInterface jsInterface;
    final String argsJson;
    CheckNetworkTask(JSInterface jsInterface, String argsJson) {
        this.jsInterface = jsInterface;
        this.argsJson = argsJson;
    }
    @Override
    public void run() {
        String fF = "";
        try {
            JSONArray parameters = new JSONArray(argsJson);
            // Index 0 names the success callback and index 1 the failure one. If either is
            // missing, getString throws and the catch reports to whatever fF holds, possibly
            // empty.
            String sF = parameters.getString(0);
            fF = parameters.getString(1);
            boolean is_ok = NetworkChecker.checkNetwork(10);
            if (is_ok) {
                // Success passes "T", while a failed check passes an empty string to the failure
                // callback.
                jsInterface.Callback(sF, "T");
            } else {
                jsInterface.Callback(fF, "");
            }
        } catch (Exception ex) {
            FileLogger.logError("检查网络失败", ex.toString());
            jsInterface.Callback(fF, "检查网络失败!" + ex.getMessage());

        }
    }
}
