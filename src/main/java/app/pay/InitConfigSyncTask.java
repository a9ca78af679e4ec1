package app.pay;

import java.util.TimerTask;

/**
 * Timer job that calls static ServerSync.syncInitConfig again each time it ends (after its wait of
 * 20 minutes, or 30 s after a failure). The serverSync field is not used.
 */
class InitConfigSyncTask extends TimerTask {
    final ServerSync serverSync;

    InitConfigSyncTask(ServerSync serverSync) {
        this.serverSync = serverSync;
    }

    @Override
    public void run() {
        while (true) {
            ServerSync.syncInitConfig();
        }
    }
}
