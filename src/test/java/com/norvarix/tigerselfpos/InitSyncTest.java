/*
 * Tests Init, the background sync it starts against a MiddlewareServer on a free port, and the
 * package download that follows. Each test gets a fresh server and harness, and @Before clears the
 * GlobalController fields the sync fills, so await() can poll until this test's sync has set them
 * again. Downloads are checked in two steps. First, awaitDownload() picks out the
 * DownloadApkService intent started for this server. Then the test runs onHandleIntent itself and
 * compares the saved file with the server's package.apk.
 */
package com.norvarix.tigerselfpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Global.GlobalController;

import android.app.Application;
import android.content.Intent;

import app.model.FlagValue;
import app.pay.FlowStore;
import app.pay.SettingStore;

import com.norvarix.tigerselfpos.upgrade.DownloadApkService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import middleware.MiddlewareServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Init and what its background sync brings from the middleware: config, banners, bags, new package. */
@RunWith(RobolectricTestRunner.class)
public class InitSyncTest {
    private MiddlewareServer server;
    private AppHarness app;

    @Before
    public void start() throws Exception {
        // FileProvider keeps the first test's cache folder for the process; each test has its own
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Port 0 lets the server take a free port; port() then supplies it to the settings.
        server = MiddlewareServer.start(0);
        app = AppHarness.start();
        // Nulled so that the await below passes only on values fetched by this test's sync, not on
        // ones left by an earlier test in the same process.
        GlobalController._PrintTitles = GlobalController._PrintFooters = null;
        GlobalController._Banners = GlobalController._itemBags = GlobalController._ShowCheckItemBtn = GlobalController._PaymentDesc = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls every 50 ms and fails with "timed out" once 20 s have passed.
     */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHarness.sleep(50);
        }
    }

    /**
     * A FlagValue counts as synced only when it is present and enabled.
     */
    static boolean synced(FlagValue flag) {
        return flag != null && flag.enabled;
    }

    @Test
    public void initSyncsTheTerminalAndDownloadsTheNewPackage() throws Exception {
        // Without settings Init fails. Reply.toString() gives "fail: " or "ok: " followed by the
        // text.
        assertEquals("fail: 当前APP还未进行初始化设置，请先进行初始化设置！", app.call("Init").toString());
        assertTrue(app.call("SetSetting", AppHarness.settings(server.port()).toString()).ok);
        assertEquals("ok: 初始化完成！", app.call("Init").toString());

        // The sync fetches these in the background, and all five must arrive before the checks
        // below.
        await(() -> GlobalController._PrintFooters != null && synced(GlobalController._Banners) && synced(GlobalController._itemBags)
                && synced(GlobalController._ShowCheckItemBtn) && synced(GlobalController._PaymentDesc));
        assertEquals("Demo Store", GlobalController._PrintTitles.getString(0));
        assertEquals("Thank you", GlobalController._PrintFooters.getString(0));
        // The synced configuration turns cloud pay off.
        assertFalse(FlowStore.cloudPayOpen);
        assertEquals(500, new JSONObject(app.call("GetSoftSetting").text).getInt("savecard_samt_pass"));
        // synced: each answers at once, without the "fetching again" notice
        assertTrue(new JSONObject(app.call("GetBanner").text).getJSONArray("RetValue").toString().contains("Members save more"));
        assertTrue(new JSONObject(app.call("GetItemBags").text).getJSONArray("RetValue").toString().contains("Shopping bag large"));
        assertTrue(new JSONObject(app.call("GetIsCheckItem").text).getString("RetValue").equals("1"));
        assertTrue(app.call("GetPaymentDesc").text.contains("stored-value card"));

        // 5 s after Init: the server's package 999 is newer than V1.0.0, so it is downloaded
        Application context = RuntimeEnvironment.getApplication();
        // Runs the service's work on the test thread with the intent the app started, so the
        // download has finished before the file is read.
        Robolectric.setupService(DownloadApkService.class).onHandleIntent(awaitDownload(context));
        // The download is saved in the external cache as tigerselfpos.apk.
        File apk = new File(context.getExternalCacheDir(), "tigerselfpos.apk");
        assertArrayEquals(Files.readAllBytes(MiddlewareServer.DATA_FILE.toPath().resolveSibling("package.apk")), Files.readAllBytes(apk.toPath()));
        // not this app's signed package: nothing is installed
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void theStartDownloadsTheNewPackageOfTheSavedMiddleware() throws Exception {
        SettingStore.setSetting(AppHarness.settings(server.port()).toString());
        GlobalController._Setting = null; // a new process: the page has not read the settings yet
        // The start has to read the stored settings itself to find the middleware and begin the
        // download.
        AppHarness.start();
        awaitDownload(RuntimeEnvironment.getApplication());
    }

    @Test
    public void packageFromAServerThatCompressesWhenAskedIsSavedAsSent() throws Exception {
        byte[] apk = Files.readAllBytes(MiddlewareServer.DATA_FILE.toPath().resolveSibling("package.apk"));
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is gzipped only when the client asks for gzip. String.valueOf turns a
            // missing header into the text "null", so contains() cannot throw.
            if (String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
                try (GZIPOutputStream gzip = new GZIPOutputStream(body)) { gzip.write(apk); }
            } else body.write(apk);
            ex.sendResponseHeaders(200, body.size());
            ex.getResponseBody().write(body.toByteArray());
            ex.close();
        });
        web.start();
        Application context = RuntimeEnvironment.getApplication();
        // Only the apkUrl extra is set; there is no Init and no middleware here.
        Robolectric.setupService(DownloadApkService.class).onHandleIntent(new Intent().putExtra("apkUrl", "http://127.0.0.1:" + web.getAddress().getPort() + "/tigerselfpos.apk"));
        // The server stops once onHandleIntent returns, because the download has run on this
        // thread by then.
        web.stop(0);
        // The file must equal the raw package, so a gzip body has to be decoded, not saved
        // compressed.
        assertArrayEquals(apk, Files.readAllBytes(new File(context.getExternalCacheDir(), "tigerselfpos.apk").toPath()));
    }

    /** Waits for the app to start downloading this server's new package; answers the service's intent. */
    private Intent awaitDownload(Application context) {
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(context).getNextStartedService();
            // Other services may start too; only an intent whose apkUrl points at this server's
            // GetNewPackageContent counts. The one-element array lets the lambda keep the match.
            if (next != null && next.getStringExtra("apkUrl").contains(":" + server.port() + "/MiddleWareWeb/GetNewPackageContent")) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void syncRefusesAnUnknownBranch() throws Exception {
        // The server does not serve branch 09, so its answers are Forbidden.
        assertTrue(app.call("SetSetting", AppHarness.settings(server.port()).put("branchNo", "09").toString()).ok);
        // The first call has no banners yet, so it fails while a refetch starts; the later ok
        // reply carries the server's Forbidden message.
        assertEquals("fail: 获取广告信息出错，系统重新获取中！", app.call("GetBanner").toString());
        assertEquals("ok: 获取广告错误，错误信息：Forbidden", app.callUntil(true, "GetBanner").toString());
    }

    @Test
    public void paymentDescOfAnotherBarcodePayTypeIsTheFixedText() throws Exception {
        // With barcode_pay_type set to "own", GetPaymentDesc answers with a fixed text rather than
        // the server's description.
        assertTrue(app.call("SetSetting", AppHarness.settings(server.port()).put("barcode_pay_type", "own").toString()).ok);
        assertEquals("ok: 请打开您的支付宝、微信APP的付款码界面进行扫码支付！", app.callUntil(true, "GetPaymentDesc").toString());
    }
}
