/*
 * Downloads an upgrade APK on the IntentService worker thread from the intent's apkUrl extra. It
 * writes the APK to one fixed file in the external cache and posts whole-percent progress to
 * MainActivity's handler. When the read finishes, installApk checks that the file has this app's
 * package name and signatures. On Android 8.0+ it asks for install permission if that is missing;
 * otherwise it starts the system installer. Failures are logged through FileLogger and end the
 * attempt without retrying.
 */
package com.norvarix.tigerselfpos.upgrade;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.norvarix.tigerselfpos.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import app.pay.FileLogger;

/**
 * 下载Apk的服务
 */

public class DownloadApkService extends IntentService {

    /**
     * The name passed to super labels the worker thread IntentService creates for onHandleIntent.
     */
    public DownloadApkService() {
        super("DownloadApkService");
    }

    /**
     * Wraps the text in a ProgressLogRunnable and posts it, so it runs on the thread owning
     * MainActivity.progressHandler, not on this worker thread.
     */
    public final void updateProgress(int progress) {
        String logstr = "updateProgress(" + progress + ")";
        // MainActivity.progressHandler must be non-null here, or post throws.
        MainActivity.progressHandler.post(new ProgressLogRunnable(logstr));
    }


    @Override
    public void onHandleIntent(Intent intent) {
        PackageManager pm = getPackageManager();
        int icon = getApplicationInfo().icon;
        String apkUrl = intent.getStringExtra("apkUrl");
        HttpURLConnection httpConn = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            // A null or malformed apkUrl throws here, and the catch below logs it, so nothing is
            // written or installed.
            URL url = new URL(apkUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.setDoOutput(false);
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(10000);
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Charset", "UTF-8");
            // Requesting identity encoding keeps the body uncompressed, so getContentLength
            // matches the bytes read and the percent math holds.
            httpConn.setRequestProperty("Accept-Encoding", "identity");
            httpConn.connect();
            // This is -1 when the server sends no length. It is kept as a long so finishLength *
            // 100 below cannot overflow an int for large files.
            long contentLength = httpConn.getContentLength();
            long finishLength = 0;
            inputStream = httpConn.getInputStream();

            OldApkCleaner.clean(this);
            //取得文件名
            String file_name = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
            //完整路径
            File file = new File(this.getExternalCacheDir(), "tigerselfpos.apk");

            fos = new FileOutputStream(file);
            int current = 0;
            byte[] bys = new byte[10240];
            int preProgress = 0;
            while ((current = inputStream.read(bys)) != -1) {
                finishLength += current;
                fos.write(bys, 0, current);
                // Example: with contentLength 2,048,000, after 20,480 bytes this gives 20,480 *
                // 100 / 2,048,000 = 1, that is, 1 percent.
                int progress = (int) ((finishLength * 100) / contentLength);
                // Posts only when the length is known and the whole percent changes, so there are
                // about 100 posts rather than one per 10 KB chunk.
                if(contentLength > 0 && progress != preProgress) {
                    updateProgress(progress);
                }
                preProgress = progress;
            }
            // Reached only after read returns -1; any exception during the download jumps to the
            // catch and skips installing.
            installApk(file);
        } catch (Exception e) {
            FileLogger.logError("下载升级包", e.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return;
    }

    /**
     * 安装apk第一次需要允许安装来源未知的应用
     *
     * @param file apk文件
     */
    public final void installApk(File file) {
        if (file == null || !file.exists()) {
            FileLogger.logError("installApk", "APK 文件不存在");
            return;
        }

        if (!isSignedLikeThisApp(file)) {
            FileLogger.logError("installApk", "APK 包名或签名与当前应用不一致");
            return;
        }

        try {
            // 1. Android 8.0 (Oreo) 权限检查
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                Toast.makeText(this, "请允许安装未知来源应用", Toast.LENGTH_LONG).show();
                return;
            }

            // 2. 创建安装 Intent
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 3. 处理 Android 7.0+ 的 FileProvider
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                        this,
                        "com.norvarix.tigerselfpos.fileprovider",  // 确保与 AndroidManifest.xml 中配置一致
                        file
                );
                // 授予临时读取权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }

            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            FileLogger.logError("installApk安装失败", e.toString());
            Toast.makeText(this, "安装失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the archive parses, has at least one signature, declares this app's
     * package name, and its signature array equals the installed app's in the same order.
     * NameNotFoundException yields false.
     */
    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
