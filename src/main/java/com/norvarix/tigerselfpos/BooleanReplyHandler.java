/*
 * Turns a boolean outcome into a JavaScript callback, sending the message to either the success or
 * the failure callback id given at construction.
 */
package com.norvarix.tigerselfpos;

class BooleanReplyHandler extends ResultHandler {

    final JSInterface jsInterface;

    final String successCallbackId;

    final String failureCallbackId;

    /**
     * The implicit Handler constructor binds to the calling thread's Looper, so this must be
     * created on a thread that has one.
     */
    BooleanReplyHandler(JSInterface jsInterface, String successCallbackId, String failureCallbackId) {
        this.jsInterface = jsInterface;
        this.successCallbackId = successCallbackId;
        this.failureCallbackId = failureCallbackId;
    }

    @Override
    public void onResult(boolean success, String message) {
        if (success) {
            JSInterface.sendCallback(this.jsInterface, this.successCallbackId, message);
        } else {
            JSInterface.sendCallback(this.jsInterface, this.failureCallbackId, message);
        }
    }
}
