/*
 * Timer job whose run loops forever: it calls static ServerSync.syncBanners, then sleeps 1,400,000
 * ms (about 23 minutes) before the next call.
 */
package app.pay;

import java.util.TimerTask;

class BannerSyncLoopTask extends TimerTask {
    final ServerSync serverSync;

    BannerSyncLoopTask(ServerSync serverSync) {
        this.serverSync = serverSync;
    }

    @Override
    public void run() {
        while (true) {
            // If the sync throws or the sleep is interrupted, the wait is skipped and the next
            // sync starts at once.
            try {
                ServerSync.syncBanners();
                Thread.sleep(1400000);
            } catch (Exception e) {
                // keep syncing after a failure
            }
        }
    }
}
