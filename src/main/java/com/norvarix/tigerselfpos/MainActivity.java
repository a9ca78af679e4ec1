package com.norvarix.tigerselfpos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import java.util.Timer;

/**
 * The kiosk screen: the local self-checkout page in a WebView, with the bridge selfpos_js.
 */
public class MainActivity extends Activity {

    /** Receives DownloadApkService's progress posts. */
    public static Handler progressHandler;

    WebView webView;

    Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

    /** The app's files folder; LocalFileWebViewClient maps page requests beside it. */
    public static String getFilesPath(Context context) {
        return context.getFilesDir().getPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressHandler = new Handler();
        uncaughtExceptionHandler = new RestartOnCrashHandler(this);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LocalFileWebViewClient(this));
        webView.setWebChromeClient(new PassthroughChromeClient(this));
        webView.addJavascriptInterface(new JSInterface(this, webView), "selfpos_js");
        setContentView(webView);
        webView.loadUrl("file:///android_asset/selfpos/index.html");
        new Timer().schedule(new UpgradeCheckTask(this), 0);
        new Thread(new StatusPoller(this)).start();
    }

    /** Run every 5 s by StatusPoller. */
    void pollStatus() {
    }
}
