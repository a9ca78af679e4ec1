package a;

import android.content.Context;

import java.io.File;

/**
 * Clears the package left by an earlier download before a new one is written.
 */
public class e_2 {
    public static void a(Context context) {
        new File(context.getExternalCacheDir(), "tigerselfpos.apk").delete();
    }
}
