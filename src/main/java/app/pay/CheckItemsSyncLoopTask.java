/*
 * Timer job whose run loops forever: it calls static ServerSync.syncCheckItems, then sleeps
 * 1,280,000 ms (about 21 minutes) before the next call.
 */
package app.pay;

import java.util.TimerTask;

class CheckItemsSyncLoopTask extends TimerTask {
    final ServerSync serverSync;

    CheckItemsSyncLoopTask(ServerSync serverSync) {
        this.serverSync = serverSync;
    }

    @Override
    public void run() {
        while (true) {
            // If the sync throws or the sleep is interrupted, the wait is skipped and the next
            // sync starts at once.
            try {
                ServerSync.syncCheckItems();
                Thread.sleep(1280000);
            } catch (Exception e) {
                // keep syncing after a failure
            }
        }
    }
}
