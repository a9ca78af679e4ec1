/*
 * Stores the success and failure callback names from a JSON argument array on the shared
 * JSInterface, then starts its online check.
 */
package com.norvarix.tigerselfpos;

import app.pay.FileLogger;

import java.util.TimerTask;

import org.json.JSONArray;

class CheckOnlineTask extends TimerTask {
    final JSInterface jsInterface;
    final String argsJson;
    CheckOnlineTask(JSInterface jsInterface, String argsJson) {
        this.jsInterface = jsInterface;
        this.argsJson = argsJson;
    }
    @Override
    public void run() {
        try {
            JSONArray parameters = new JSONArray(argsJson);
            // These fields are shared state that NetworkPollTask also reads, so a later call
            // replaces the callbacks it reports to.
            jsInterface.CheckOnlineSuccessF = parameters.getString(0);
            jsInterface.CheckOnlineFailF = parameters.getString(1);
            jsInterface.CheckOnline();
        } catch (Exception ex) {
            FileLogger.logError("检查网络失败", ex.toString());
            // If parsing failed before the fields were set, the failure callback is whatever an
            // earlier call stored.
            jsInterface.Callback(jsInterface.CheckOnlineFailF, "检查网络失败!" + ex.getMessage());
        }
    }
}
