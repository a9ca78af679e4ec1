/*
 * Serializes any object to JSON with a new default Gson each call.
 */
package calravia.cloudabull.com.usblibrary.utils;

import com.google.gson.Gson;

public class GsonUtils {
    public static String toJsonString(Object object) {
        return new Gson().toJson(object);
    }
}
