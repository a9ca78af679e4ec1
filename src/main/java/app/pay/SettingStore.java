package app.pay;

import Global.GlobalController;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrappers over the SharedPreferences file named Setting. Mode 0 is MODE_PRIVATE.
 */
public class SettingStore {
    public static void putInt(Context context, String str, int i) {
        SharedPreferences.Editor edit = context.getSharedPreferences("Setting", 0).edit();
        edit.putInt(str, i);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        edit.commit();
    }

    public static int getInt2(Context context, String str, int i) {
        return context.getSharedPreferences("Setting", 0).getInt(str, i);
    }

    public static boolean getBoolean2(Context context, String str, boolean z) {
        return context.getSharedPreferences("Setting", 0).getBoolean(str, z);
    }

    public static void putBoolean(Context context, String str, boolean z) {
        SharedPreferences.Editor edit = context.getSharedPreferences("Setting", 0).edit();
        edit.putBoolean(str, z);
        edit.commit();
    }

    public static String getString2(Context context, String str, String str2) {
        return context.getSharedPreferences("Setting", 0).getString(str, str2);
    }

    public static void putString(Context context, String str, String str2) {
        SharedPreferences.Editor edit = context.getSharedPreferences("Setting", 0).edit();
        edit.putString(str, str2);
        edit.commit();
    }

    public static void setSetting(String str) {
        putString(GlobalController._Context, "setting", str);
    }

    /**
     * Falls back to an empty string when setSetting has never stored a value.
     */
    public static String getSetting() {
        return getString2(GlobalController._Context, "setting", "");
    }
}
