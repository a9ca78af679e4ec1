/*
 * Invokes a named JavaScript function in the WebView with a fixed string argument.
 */
package com.norvarix.tigerselfpos;

import android.os.Build;
import android.support.annotation.RequiresApi;

/**
 * 调用 JS 中的回调函数
 */
class InvokeJsCallback implements Runnable {

    final JSInterface jsInterface;
    final String functionName;

    InvokeJsCallback(JSInterface jsInterface, String functionName) {
        this.jsInterface = jsInterface;
        this.functionName = functionName;
    }

    /**
     * The name is evaluated as a JS expression and bound to a before the call. This must run on
     * the WebView's UI thread.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void run() {
        //在 WebView 中调用 JS Function
        this.jsInterface._webView.evaluateJavascript("var a=" + this.functionName + ";a('123456')", null);
    }

}
