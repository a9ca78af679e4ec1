package com.norvarix.tigerselfpos;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Both overrides return the default WebChromeClient result, so alerts and prompts behave as if no
 * custom client were set.
 */
class PassthroughChromeClient extends WebChromeClient {

    final MainActivity activity;

    PassthroughChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
        return super.onJsAlert(webView, s, s1, jsResult);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
    }
}
