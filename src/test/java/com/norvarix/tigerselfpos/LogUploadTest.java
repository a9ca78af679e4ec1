/*
 * Checks that starting the app uploads log files from earlier days to the middleware, and marks
 * the day so that a second start uploads nothing. The test writes a log dated yesterday and runs
 * onCreate again, as a new process would. It then polls the server's uploads.logs array and the
 * upload_log setting.
 */
package com.norvarix.tigerselfpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Global.GlobalController;

import app.pay.SettingStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import middleware.MiddlewareServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At start the app uploads the logs of earlier days, once. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void theNextStartUploadsEarlierLogsOnce() throws Exception {
        MiddlewareServer server = MiddlewareServer.start(0);
        try {
            AppHarness app = AppHarness.start();
            assertTrue(app.call("SetSetting", AppHarness.settings(server.port()).toString()).ok);
            TigerApplication application = (TigerApplication) RuntimeEnvironment.getApplication();
            // Going 24 hours back gives yesterday's date, used for both the file name and its
            // modified time.
            long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
            File log = new File(application.getExternalFilesDir(null), "Logs/log_info" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(yesterday)) + ".log");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), "10:00:00 商品查询 6901234567892\r\n".getBytes(StandardCharsets.UTF_8));
            log.setLastModified(yesterday);

            GlobalController._Setting = null; // a new process: the page has not read the settings yet
            // Running onCreate again repeats the start-up work, including the upload, with the
            // saved settings.
            application.onCreate();
            JSONArray logs = server.data.getJSONObject("uploads").getJSONArray("logs");
            // The server's logs array is live, so polling its length sees the upload arrive.
            InitSyncTest.await(() -> logs.length() == 1);
            assertEquals(log.getName(), logs.getJSONObject(0).getString("fileName"));
            assertEquals("10:00:00 商品查询 6901234567892\r\n", logs.getJSONObject(0).getString("text"));
            int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
            // After the upload, upload_log holds today's date as an int in yyyyMMdd form.
            InitSyncTest.await(() -> SettingStore.getInt(application, "upload_log", 0) == today);

            // A second start on the same day finds upload_log equal to today and must send
            // nothing; the 1 s sleep gives any upload time to show up.
            application.onCreate();
            AppHarness.sleep(1000);
            assertEquals(1, logs.length());
        } finally {
            server.stop();
        }
    }
}
