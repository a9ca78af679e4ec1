/*
 * Calls a named JavaScript function in the WebView of the given JSInterface, passing a JSON object
 * as its single string argument.
 */
package com.norvarix.tigerselfpos;

import android.os.Build;
import android.support.annotation.RequiresApi;

import org.json.JSONObject;

class CallSelfposJsonRunnable implements Runnable {

    final JSInterface jsInterface;
    final String functionName;
    final JSONObject data;

    CallSelfposJsonRunnable(JSInterface jsInterface, String functionName, JSONObject data) {
        this.jsInterface = jsInterface;
        this.functionName = functionName;
        this.data = data;
    }

    /**
     * The function name is pasted in as a JS expression, so "onPay" yields var
     * selfpos_function=onPay;selfpos_function('{...}'). Single quotes are stripped from the JSON
     * so it cannot close the quoted literal.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void run() {
        //在 WebView 中调用 JS Function
        this.jsInterface._webView.evaluateJavascript("var selfpos_function=" + this.functionName + ";selfpos_function('" + this.data.toString().replace("'", "") + "')", null);
    }

}
