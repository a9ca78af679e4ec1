/*
 * Schedules a relaunch of MainActivity five seconds ahead through AlarmManager, after logging the
 * request. crashHandler is a shared CrashRestartHandler, whose crash path calls restartApp.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.pay.FileLogger;

public class AppRestarter {
    public static Thread.UncaughtExceptionHandler crashHandler = new CrashRestartHandler();

    public static void restartApp() {
        FileLogger.logError("重启程序", "重启程序1");
        // GlobalController._Context must be set before this runs, because it supplies the intent,
        // the PendingIntent and the alarm service.
        Intent intent = new Intent(GlobalController._Context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending restart, so repeated
        // calls leave only the latest one live.
        PendingIntent restartIntent = PendingIntent.getActivity(GlobalController._Context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) GlobalController._Context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, restartIntent); // 5秒钟后重启应用
    }
}
