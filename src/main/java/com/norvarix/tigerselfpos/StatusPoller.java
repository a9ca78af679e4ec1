/*
 * Runnable that calls activity.pollStatus and then sleeps 5 s, without end.
 */
package com.norvarix.tigerselfpos;

class StatusPoller implements Runnable {

    final MainActivity activity;

    StatusPoller(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while(true) {
            try {
                this.activity.pollStatus();
                Thread.sleep(5000L);
            } catch (Exception e) {
            }
        }
    }
}
