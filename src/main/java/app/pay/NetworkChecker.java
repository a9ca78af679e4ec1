package app.pay;

import Global.GlobalController;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class NetworkChecker {
    /**
     * Counts the network as up only when an empty POST to the configured host's version endpoint
     * succeeds. Any exception is logged and returns false.
     */
    public static boolean checkNetwork(int timeout) {
        try {
            String str = "http://" + GlobalController._Setting.getString("url") + "/MiddleWareWeb/TigerAppGetMiddleWareVersion";
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return HttpClient.post(str, "", timeout).success;
        } catch (Exception e) {
            FileLogger.logError("检测网络失败，错误信息：", e.toString());
        }
        return false;
    }
}
