/*
 * Timer job whose run does nothing; it only holds the ServerSync it was given.
 */
package app.pay;

import java.util.TimerTask;

class EmptyTask extends TimerTask {
    final ServerSync serverSync;

    EmptyTask(ServerSync serverSync) {
        this.serverSync = serverSync;
    }

    @Override
    public void run() {
    }
}
