/*
 * Timer task that calls AppRestarter.restartApp; it stores its handler reference but does not use
 * it.
 */
package com.norvarix.tigerselfpos;

import java.util.TimerTask;

class RestartTask extends TimerTask {

    final RestartOnCrashHandler handler;

    RestartTask(RestartOnCrashHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        AppRestarter.restartApp();
    }
}
