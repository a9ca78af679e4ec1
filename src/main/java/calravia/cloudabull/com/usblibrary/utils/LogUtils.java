/*
 * Static wrappers around android.util.Log that drop every message until setEnabled(true) is
 * called, because enabled starts false.
 */
package calravia.cloudabull.com.usblibrary.utils;

import android.util.Log;

public class LogUtils {

    /**
     * 是否开启log
     */
    private static boolean enabled;

    public static void d(String tag, String content) {
        if (enabled) {
            // A null message is replaced with an empty string before it reaches Log, and each
            // level method repeats this step.
            if (null == content) {
                content = "";
            }
            Log.d(tag, content);
        }
    }

    public static void i(String tag, String content) {
        if (enabled) {
            if (null == content) {
                content = "";
            }
            Log.i(tag, content);
        }
    }

    public static void v(String tag, String content) {
        if (enabled) {
            if (null == content) {
                content = "";
            }
            Log.v(tag, content);
        }
    }

    public static void w(String tag, String content) {
        if (enabled) {
            if (null == content) {
                content = "";
            }
            Log.w(tag, content);
        }
    }

    public static void e(String tag, String content) {
        if (enabled) {
            if (null == content) {
                content = "";
            }
            Log.e(tag, content);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The flag is static, so one call switches logging on or off for every caller in the process.
     */
    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

}
