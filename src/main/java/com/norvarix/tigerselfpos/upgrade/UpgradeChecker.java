package com.norvarix.tigerselfpos.upgrade;

import android.content.Context;

import Global.GlobalController;

import app.pay.ServerSync;
import app.pay.SettingStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the middleware for a newer app package and downloads it (ServerSync.checkNewPackage).
 */
public class UpgradeChecker {
    public UpgradeChecker(Context context, boolean showResult) {
    }

    public void execute() {
        // at start the page has not read the settings yet: the middleware's address is the saved one
        try {
            if (GlobalController._Setting == null) GlobalController._Setting = new JSONObject(SettingStore.getSetting());
        } catch (JSONException e) {
            return;
        }
        new ServerSync().checkNewPackage();
    }
}
