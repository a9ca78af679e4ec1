/*
 * WebChromeClient whose alert and prompt hooks delegate straight to the base class, so JavaScript
 * dialogs keep WebChromeClient's default handling. These methods do not use the activity
 * reference.
 */
package com.norvarix.tigerselfpos;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PassthroughChromeClient extends WebChromeClient {

    final MainActivity activity;

    PassthroughChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsAlert(webView, url, message, jsResult);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }
}
