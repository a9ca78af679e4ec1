/*
 * Timer task that installs the activity's uncaughtExceptionHandler as the default for all threads,
 * then creates an UpgradeChecker with the application context and calls execute on it.
 */
package com.norvarix.tigerselfpos;

import com.norvarix.tigerselfpos.upgrade.UpgradeChecker;

import java.util.TimerTask;

class UpgradeCheckTask extends TimerTask {

    final MainActivity activity;

    UpgradeCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Thread.setDefaultUncaughtExceptionHandler(this.activity.uncaughtExceptionHandler);
        UpgradeChecker checker = new UpgradeChecker(this.activity.getApplicationContext(), false);
        checker.execute();
    }
}
