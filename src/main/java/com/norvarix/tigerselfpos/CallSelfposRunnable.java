/*
 * Calls a named JavaScript function in the WebView of the given JSInterface with one plain string
 * argument. evaluateJavascript must run on the WebView's UI thread.
 */
package com.norvarix.tigerselfpos;

import android.os.Build;
import android.support.annotation.RequiresApi;

class CallSelfposRunnable implements Runnable {

    final JSInterface jsInterface;
    final String functionName;
    final String argument;

    CallSelfposRunnable(JSInterface jsInterface, String functionName, String argument) {
        this.jsInterface = jsInterface;
        this.functionName = functionName;
        this.argument = argument;
    }

    /**
     * Removing single quotes keeps the argument inside the '...' literal, so "it's" arrives as
     * "its". The script's return value is discarded because the result callback is null.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void run() {
        //在 WebView 中调用 JS Function
        this.jsInterface._webView.evaluateJavascript("var selfpos_function=" + this.functionName + ";selfpos_function('" + this.argument.replace("'", "") + "')", null);
    }

}
