/*
 * Probes the middleware by posting an empty body to its version endpoint, with the host taken from
 * the url setting, and reports whether that post succeeded.
 */
package app.pay;

import Global.GlobalController;

public class NetworkChecker {
    public static boolean checkNetwork(int timeout) {
        try {
            String url = "http://" + GlobalController._Setting.getString("url") + "/MiddleWareWeb/TigerAppGetMiddleWareVersion";
            return HttpClient.post(url, "", timeout).success;
        } catch (Exception e) {
            FileLogger.logError("检测网络失败，错误信息：", e.toString());
        }
        // Reached only after building the URL or posting threw and the error was logged.
        return false;
    }
}
