package com.norvarix.tigerselfpos.upgrade;

import android.content.Context;

import app.pay.ServerSync;

/**
 * Asks the middleware for a newer app package and downloads it (ServerSync.checkNewPackage).
 */
public class UpgradeChecker {
    public UpgradeChecker(Context context, boolean showResult) {
    }

    public void execute() {
        new ServerSync().checkNewPackage();
    }
}
