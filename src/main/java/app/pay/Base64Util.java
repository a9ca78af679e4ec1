/*
 * Decodes standard Base64 text with Android's default flags and reads the bytes as UTF-8.
 */
package app.pay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
    public static String decodeBase64(String encoded) throws UnsupportedEncodingException {
        return new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
    }
}
