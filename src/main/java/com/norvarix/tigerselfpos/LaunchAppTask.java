/*
 * Timer task that starts MainActivity unless StartUpReceiver.isAppRunning reports that the package
 * is already running.
 */
package com.norvarix.tigerselfpos;

import android.content.Context;
import android.content.Intent;

import java.util.TimerTask;

class LaunchAppTask extends TimerTask {

    final StartUpReceiver receiver;

    final Context context;

    LaunchAppTask(StartUpReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        if (!StartUpReceiver.isAppRunning(this.context, "com.norvarix.tigerselfpos")) {
            Intent intent = new Intent(this.context, MainActivity.class);
            // NEW_TASK allows the start from a non-activity context. CLEAR_TASK, used with it,
            // first drops any existing activities in the target task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.context.startActivity(intent);
        }
    }
}
