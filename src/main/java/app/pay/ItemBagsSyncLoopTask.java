package app.pay;

import java.util.TimerTask;

/**
 * Timer job whose run loops forever: it calls static ServerSync.syncItemBags, then sleeps
 * 1,300,000 ms (about 22 minutes) before the next call.
 */
class ItemBagsSyncLoopTask extends TimerTask {
    final ServerSync serverSync;

    ItemBagsSyncLoopTask(ServerSync serverSync) {
        this.serverSync = serverSync;
    }

    @Override
    public void run() {
        while (true) {
            // If the sync throws or the sleep is interrupted, the wait is skipped and the next
            // sync starts at once.
            try {
                ServerSync.syncItemBags();
                Thread.sleep(1300000);
            } catch (Exception e) {
                // keep syncing after a failure
            }
        }
    }
}
