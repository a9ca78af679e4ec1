package calravia.cloudabull.com.usblibrary.utils;

import android.os.Build;

public class SystemUtil {
    /**
     * The device maker's brand name, e.g. "FounPad".
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
