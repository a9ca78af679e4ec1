/*
 * Polls network availability without end and reports each result to the callback names that
 * CheckOnlineTask stores on the shared JSInterface.
 */
package com.norvarix.tigerselfpos;

import app.pay.NetworkChecker;

import java.util.TimerTask;

class NetworkPollTask extends TimerTask {
    final JSInterface jsInterface;
    NetworkPollTask(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }
    @Override
    public void run() {
        // The loop has no exit, so it holds its timer thread. Each round waits 12 seconds after
        // the check, and an exception from sleep just starts the next round.
        while (true) {
            boolean is_ok = NetworkChecker.checkNetwork(10);
            if (is_ok) {
                jsInterface.Callback(jsInterface.CheckOnlineSuccessF, "T");
            } else {
                jsInterface.Callback(jsInterface.CheckOnlineFailF, "");
            }
            try {
                Thread.sleep(12 * 1000);
            } catch (Exception e) {
            }
        }
    }
}
