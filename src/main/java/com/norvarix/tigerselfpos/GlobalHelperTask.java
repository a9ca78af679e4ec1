/*
 * Starts the sync timers of the global helper held by GlobalController when the timer fires.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import java.util.TimerTask;

class GlobalHelperTask extends TimerTask {
    final JSInterface jsInterface;
    GlobalHelperTask(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }
    @Override
    public void run() {
        GlobalController._GlobalHelper.startSyncTimers();
    }
}
