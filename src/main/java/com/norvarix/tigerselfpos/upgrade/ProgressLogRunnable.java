package com.norvarix.tigerselfpos.upgrade;

import app.pay.FileLogger;

/**
 * Logs a download progress step on the handler's thread.
 */
public class ProgressLogRunnable implements Runnable {
    private final String message;

    public ProgressLogRunnable(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        FileLogger.logInfo("下载升级包", message);
    }
}
