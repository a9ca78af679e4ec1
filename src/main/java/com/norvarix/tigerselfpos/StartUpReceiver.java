/*
 * Reacts to the boot broadcast by scheduling LaunchAppTask on a Timer thread instead of running it
 * in onReceive. isAppRunning lets callers check whether a package already has a running task.
 */
package com.norvarix.tigerselfpos;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;

/**
 * Starts the app when the device has booted.
 */
public class StartUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other broadcast is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new Timer().schedule(new LaunchAppTask(this, context), 0);
        }
    }

    /** True when a task of the package is running. */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only up to 100 running tasks are checked, and a task without a base activity is skipped.
        for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
