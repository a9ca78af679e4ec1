/*
 * On any uncaught exception, logs the exception text and has AppRestarter schedule a relaunch five
 * seconds later.
 */
package com.norvarix.tigerselfpos;

import app.pay.FileLogger;

final class CrashRestartHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        FileLogger.logError("系统发生异常，重新启动程序，错误日志", ex.toString());
        AppRestarter.restartApp();
    }
}
