package app.pay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
    /**
     * Decodes with default flags and reads the bytes as UTF-8. Malformed Base64 makes
     * Base64.decode throw IllegalArgumentException.
     */
    public static String decodeBase64(String str) throws UnsupportedEncodingException {
        byte[] decode = Base64.decode(str, 0);
        return new String(decode, "UTF-8");
    }
}
