package app.pay;

import java.util.TimerTask;

/**
 * One-shot timer job that calls static ServerSync.syncInitConfig. The serverSync field is not
 * used.
 */
class InitConfigSyncTask extends TimerTask {
    final ServerSync serverSync;

    InitConfigSyncTask(ServerSync serverSync) {
        this.serverSync = serverSync;
    }

    @Override
    public void run() {
        ServerSync.syncInitConfig();
    }
}
