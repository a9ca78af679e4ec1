/*
 * Checks app start-up under Robolectric. AppHarness.start() brings up the application and
 * MainActivity, and the tests then read the WebView's shadow, static fields of GlobalController
 * and MainActivity, the default crash handler and the shadowed system services. Since these fields
 * are process-wide statics, each test starts its own harness and asserts only on what that start
 * or the call under test sets. The boot test drives LaunchAppTask directly and then through a
 * broadcast, and the crash test calls the installed handler and reads the alarm it scheduled.
 */
package com.norvarix.tigerselfpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Global.GlobalController;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app's start: application, screen, bridge, boot start and restart after a crash. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Also the README's start command: it prints what came up. */
    @Test
    public void appStartsWithItsPageAndBridge() throws Exception {
        // The start sets GlobalController._Context and the bridge, so every check below depends on
        // it running first.
        AppHarness app = AppHarness.start();
        assertNotNull(GlobalController._Context);
        assertTrue(app.bridge instanceof JSInterface);
        assertTrue(app.activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(app.shadowWebView().getWebViewClient() instanceof LocalFileWebViewClient);
        assertTrue(app.shadowWebView().getWebChromeClient() instanceof PassthroughChromeClient);
        assertEquals("file:///android_asset/selfpos/index.html", app.shadowWebView().getLastLoadedUrl());
        assertNotNull(MainActivity.progressHandler);
        File logs = new File(GlobalController._Context.getExternalFilesDir(null), "Logs");
        // The start has to write at least one file into the external Logs folder; an empty folder
        // gives a zero-length array and fails here.
        assertTrue(logs.list().length > 0);
        // The crash handler may be installed after start() returns, so the test polls every 20 ms
        // for up to 10 s before the final assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!(Thread.getDefaultUncaughtExceptionHandler() instanceof RestartOnCrashHandler) && System.currentTimeMillis() < end) {
            AppHarness.sleep(20);
        }
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof RestartOnCrashHandler);
        System.out.println("TigerApplication up, logs in " + logs + "; MainActivity up with "
                + app.shadowWebView().getLastLoadedUrl() + "; bridge selfpos_js: " + app.bridge.getClass().getName()
                + "; crash handler " + Thread.getDefaultUncaughtExceptionHandler().getClass().getSimpleName());
    }

    @Test
    public void pageRequestsAreServedFromBesideTheFilesFolderOnly() throws Exception {
        AppHarness app = AppHarness.start();
        LocalFileWebViewClient client = (LocalFileWebViewClient) app.shadowWebView().getWebViewClient();
        // The served folder is the files path with "files" removed, plus "selfpos". For example,
        // .../data/files becomes .../data/ and then .../data/selfpos; replace drops every
        // occurrence of "files", not only the last.
        File dir = new File(MainActivity.getFilesPath(app.activity).replace("files", ""), "selfpos");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "app.js"))) {
            w.write("var x = 1;");
        }
        // A request for the asset URL is answered from that folder on disk, and a .js name gives
        // the JavaScript MIME type.
        WebResourceResponse js = client.shouldInterceptRequest(app.activity.webView, "file:///android_asset/selfpos/app.js");
        assertEquals("application/x-javascript", js.getMimeType());
        // Percent-encoded ".." segments that climb out of the folder get null, which leaves the
        // request to the WebView's own loading.
        assertNull(client.shouldInterceptRequest(app.activity.webView, "file:///android_asset/selfpos/%2e%2e/%2e%2e/etc/passwd.js"));
    }

    @Test
    public void customActivityShowsItsLayoutInPortrait() {
        // setup() takes the activity through create, start and resume, so the layout is in place
        // before the checks.
        CustomActivity activity = Robolectric.buildActivity(CustomActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The content frame holds exactly one child, the root of the activity's layout.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void bootStartsTheAppUnlessItIsRunning() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(context, MainActivity.class);
        // A running task whose base activity is MainActivity means the app is already up, so
        // LaunchAppTask must start nothing.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        new LaunchAppTask(new StartUpReceiver(), context).run();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With no tasks listed, the boot broadcast must lead to MainActivity. The receiver's work
        // may finish later, so the loop idles the main looper and polls the started activities for
        // up to 10 s.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            AppHarness.sleep(20);
        }
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a receiver's context,
        // not from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aCrashSchedulesARestartOfMainActivity() {
        AppHarness.start();
        // Calling the handler directly on the test thread schedules the restart without ending the
        // test.
        AppRestarter.crashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        AlarmManager am = (AlarmManager) GlobalController._Context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The restart alarm must be more than 3 s after the crash.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 3000);
        assertEquals(MainActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Cancelling first empties the shadow's schedule, so the next check sees only the alarm
        // that RestartTask sets, even when its handler was built with null.
        am.cancel(alarm.operation);
        new RestartTask(new RestartOnCrashHandler(null)).run();
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }
}
