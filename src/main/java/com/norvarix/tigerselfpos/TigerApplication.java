/*
 * Runs once at process start: stores the application context in GlobalController, calls
 * FileLogger.cleanOldLogs, logs startup and installs a crash handler. Any exception is logged, not
 * rethrown.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import android.app.Application;

import app.pay.FileLogger;

public class TigerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            GlobalController._Context = getApplicationContext();
            FileLogger.cleanOldLogs(this);
            //记录程序启动日志
            FileLogger.logInfo("程序启动",  "");
            // The handler is installed last, so if an earlier step throws, no default crash
            // handler is set.
            Thread.setDefaultUncaughtExceptionHandler(AppRestarter.crashHandler);
        }catch(Exception ex) {
            FileLogger.logError("启动程序时发生异常，错误信息：", ex.toString());
        }
    }
}
