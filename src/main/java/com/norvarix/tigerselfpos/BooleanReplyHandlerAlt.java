package com.norvarix.tigerselfpos;

/**
 * Same routing as BooleanReplyHandler: a true result goes to the success callback, a false one to
 * the failure callback.
 */
class BooleanReplyHandlerAlt extends ResultHandler {

    final JSInterface jsInterface;

    final String successCallbackId;

    final String failureCallbackId;

    BooleanReplyHandlerAlt(JSInterface jsInterface, String successCallbackId, String failureCallbackId) {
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
