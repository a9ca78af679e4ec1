/*
 * Timer task that makes sure bag info is loaded before it answers JavaScript. It syncs from the
 * server up to twice, then reports the label from GlobalController._itemBags or a failure message.
 */
package com.norvarix.tigerselfpos;

import Global.GlobalController;

import java.util.TimerTask;

import app.model.FlagValue;
import app.pay.ServerSync;

class ItemBagWaitTask extends TimerTask {

    final JSInterface jsInterface;

    final String failureCallbackId;

    final String successCallbackId;

    ItemBagWaitTask(JSInterface jsInterface, String failureCallbackId, String successCallbackId) {
        this.jsInterface = jsInterface;
        this.failureCallbackId = failureCallbackId;
        this.successCallbackId = successCallbackId;
    }

    @Override
    public void run() {
        int attempts = 0;
        // sync the bag info until it is loaded, giving up after two tries
        do {
            FlagValue itemBags = GlobalController._itemBags;
            boolean ready = itemBags != null && itemBags.enabled ? true : false;
            if (!ready) {
                ServerSync.syncItemBags();
                attempts++;
            } else {
                // Setting 3 leaves the loop at once. While the value stays unready, attempts goes
                // to 1 and then 2, so the loop ends after two syncs.
                attempts = 3;
            }
        } while (attempts < 2);
        FlagValue itemBags = GlobalController._itemBags;
        // Only null selects the failure callback, so a value that is present but not enabled still
        // sends its label.
        if (itemBags == null) {
            JSInterface.sendCallback(this.jsInterface, this.failureCallbackId, "获取购物袋信息失败!");
        } else {
            JSInterface.sendCallback(this.jsInterface, this.successCallbackId, itemBags.label);
        }
    }
}
