package com.norvarix.tigerselfpos.upgrade;

import android.content.Context;

import java.io.File;

/**
 * Clears the package left by an earlier download before a new one is written.
 */
public class OldApkCleaner {
    public static void clean(Context context) {
        new File(context.getExternalCacheDir(), "tigerselfpos.apk").delete();
    }
}
