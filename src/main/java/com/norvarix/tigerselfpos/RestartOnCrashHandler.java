/*
 * Crash handler that runs RestartTask on a new Timer after 50 s. Adding AppRestarter's 5 s alarm,
 * the relaunch comes about 55 s after the crash.
 */
package com.norvarix.tigerselfpos;

import java.util.Timer;

class RestartOnCrashHandler implements Thread.UncaughtExceptionHandler {

    final MainActivity activity;

    RestartOnCrashHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        RestartTask restartTask = new RestartTask(this);
        Timer timer = new Timer();
        timer.schedule(restartTask, 50000L);
    }
}
