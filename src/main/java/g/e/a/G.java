package g.e.a;

import app.pay.FileLogger;

/**
 * Logs a download progress step on the handler's thread.
 */
public class G implements Runnable {
    private final String message;

    public G(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        FileLogger.logInfo("下载升级包", message);
    }
}
