/*
 * WebViewClient that serves non-http requests from files in the app's data area and picks a MIME
 * type from the extension. It also registers the selfpos_js bridge on each navigation. Requests
 * that fail, have an unlisted extension or resolve outside that directory go to WebView's default
 * loading.
 */
package com.norvarix.tigerselfpos;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;

import app.pay.FileLogger;

class LocalFileWebViewClient extends WebViewClient {

    final MainActivity activity;

    LocalFileWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // A URL that contains "http" anywhere, https included, skips local mapping.
        if (!url.contains("http")) {
            try {
                // map local page requests onto the app's data directory
                String basePath = MainActivity.getFilesPath(this.activity.getApplicationContext());
                String currentPath = url.replace("file:///android_asset/", "").replace("file:///", "");
                String baseDir = basePath.replace("files", "");
                url = baseDir + currentPath;
                // Decoding runs after the join, so a%20b.png names the file "a b.png".
                url = URLDecoder.decode(url, "utf-8");
                // The containment check uses the decoded path, so ../ segments that climb out of
                // baseDir get default handling.
                if (!isInsideFolder(baseDir, url)) {
                    return super.shouldInterceptRequest(webView, url);
                }
                FileInputStream fileStream = new FileInputStream(url);
                // The checks match substrings in this order and the first hit wins, so a .json
                // path is served as JavaScript.
                if (url.contains(".js")) {
                    return new WebResourceResponse("application/x-javascript", "utf-8", fileStream);
                }
                if (url.contains(".css")) {
                    return new WebResourceResponse("text/css", "utf-8", fileStream);
                }
                if (url.contains(".png")) {
                    return new WebResourceResponse("image/png", "utf-8", fileStream);
                }
                if (url.contains(".jpg")) {
                    return new WebResourceResponse("image/jpg", "utf-8", fileStream);
                }
                if (url.contains(".mp4")) {
                    return new WebResourceResponse("application/octet-stream", "utf-8", fileStream);
                }
                // Other extensions are opened, closed again and handed to default loading.
                fileStream.close();
                return super.shouldInterceptRequest(webView, url);
            } catch (Exception ex_) {
                FileLogger.logInfo("加载文件失败，", ex_.toString());
                return super.shouldInterceptRequest(webView, url);
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first. The appended separator
     * stops a sibling such as /data/app2 from matching /data/app.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // A new JSInterface is added on every navigation. WebView exposes newly added interfaces
        // from the next page load, and returning false lets WebView load the URL itself.
        this.activity.webView.addJavascriptInterface(new JSInterface(this.activity, this.activity.webView), "selfpos_js");
        return false;
    }
}
