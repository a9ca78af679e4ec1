package app.pay;

import java.util.TimerTask;

/**
 * Timer job whose run loops forever: it calls static ServerSync.syncPaymentDesc, then sleeps
 * 1,250,000 ms (about 21 minutes) before the next call.
 */
class PaymentDescSyncLoopTask extends TimerTask {
    final ServerSync serverSync;

    PaymentDescSyncLoopTask(ServerSync serverSync) {
        this.serverSync = serverSync;
    }

    @Override
    public void run() {
        while (true) {
            // If the sync throws or the sleep is interrupted, the wait is skipped and the next
            // sync starts at once.
            try {
                ServerSync.syncPaymentDesc();
                Thread.sleep(1250000);
            } catch (Exception e) {
                // keep syncing after a failure
            }
        }
    }
}
