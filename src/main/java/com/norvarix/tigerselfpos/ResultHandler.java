/*
 * Handler subclass whose implementers receive a success flag and a message through onResult.
 */
package com.norvarix.tigerselfpos;

import android.os.Handler;

public abstract class ResultHandler extends Handler {
    public abstract void onResult(boolean success, String message);
}
