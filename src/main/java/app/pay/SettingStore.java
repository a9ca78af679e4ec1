/*
 * Reads and writes int, boolean and string values by key in the app's private preferences. Each
 * call fetches the preferences again. Writes use commit, which saves on the calling thread before
 * it returns. A shortcut pair stores one string under the key setting, using GlobalController's
 * context.
 */
package app.pay;

import Global.GlobalController;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrappers over the SharedPreferences file named Setting.
 */
public class SettingStore {
    public static void putInt(Context context, String key, int value) {
        // The boolean returned by commit is not checked, so the caller is not told when a save
        // fails.
        SharedPreferences.Editor edit = context.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * defaultValue is returned when the key is absent; a key stored with another type makes getInt
     * throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("Setting", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * Same lookup as getInt, with the boolean type.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * The default is returned only when the key is missing; a stored null string is returned as
     * null.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Stores the whole setting string under key setting; getSetting reads it back.
     */
    public static void setSetting(String setting) {
        putString(GlobalController._Context, "setting", setting);
    }

    /**
     * Returns an empty string until setSetting has stored a value.
     */
    public static String getSetting() {
        return getString(GlobalController._Context, "setting", "");
    }
}
