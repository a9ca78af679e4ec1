/*
 * Timer job that runs one package check through the ServerSync instance it was built with.
 */
package app.pay;

import java.util.TimerTask;

class PackageCheckTask extends TimerTask {
    final ServerSync serverSync;

    PackageCheckTask(ServerSync serverSync) {
        this.serverSync = serverSync;
    }

    @Override
    public void run() {
        this.serverSync.checkNewPackage();
    }
}
