/*
 * Exercises the bridge methods that need no middleware, through AppHarness. call() returns a Reply
 * with ok and text; send() and await() split a call across two threads; invoke() calls a bridge
 * method by reflection, as its InvocationTargetException shows. Settings round-trip through
 * storage and GlobalController._Setting. Kiosk calls change the decor view's system UI flags and
 * GlobalController.isRun. Audio keeps a single MediaPlayer in GlobalController, and ExitApp is
 * stopped at System.exit.
 */
package com.norvarix.tigerselfpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Global.GlobalController;

import android.media.MediaPlayer;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The bridge methods that need no server: settings, kiosk screen, device facts, exit. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void setSettingStoresWhatGetSettingReturns() throws Exception {
        AppHarness app = AppHarness.start();
        // With nothing stored yet, GetSetting answers with empty text.
        assertEquals("", app.call("GetSetting").text);
        JSONObject settings = AppHarness.settings(8090);
        AppHarness.Reply saved = app.call("SetSetting", settings.toString());
        assertTrue(saved.ok);
        // Clearing the cached object makes the next GetSetting read the stored text again and
        // rebuild _Setting from it.
        GlobalController._Setting = null;
        AppHarness.Reply read = app.call("GetSetting");
        assertTrue(read.ok);
        assertEquals(settings.toString(), read.text);
        assertEquals("127.0.0.1:8090", GlobalController._Setting.getString("url"));

        // Text that is no JSON object is stored, yet reported as a failure and not taken.
        assertFalse(app.call("SetSetting", "not json").ok);
        // The last good settings stay in _Setting after the bad text.
        assertEquals("127.0.0.1:8090", GlobalController._Setting.getString("url"));
        // GetSetting now fails because the stored text cannot be parsed.
        assertFalse(app.call("GetSetting").ok);
    }

    @Test
    public void kioskCallsHideTheBarsAndTheKeyboard() throws Exception {
        AppHarness app = AppHarness.start();
        // The OR of the three flags the kiosk calls set; the equality checks below need all three
        // and no others.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        AppHarness.Reply hidden = app.call("HideBottomUIMenu");
        assertTrue(hidden.ok);
        assertEquals(flags, app.activity.getWindow().getDecorView().getSystemUiVisibility());
        long end = System.currentTimeMillis() + 5000;
        // HideBottomUIMenu sets isRun some time after it answers, so the test waits up to 5 s.
        while (!GlobalController.isRun && System.currentTimeMillis() < end) {
            AppHarness.sleep(20);
        }
        assertTrue(GlobalController.isRun);

        // Resetting the flags first proves that HideUIMenu sets them itself.
        app.activity.getWindow().getDecorView().setSystemUiVisibility(0);
        assertTrue(app.call("HideUIMenu").ok);
        // HideUIMenu clears isRun.
        assertFalse(GlobalController.isRun);
        assertEquals(flags, app.activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void kioskCallsWorkFromTheWebViewsBridgeThread() throws Exception {
        AppHarness app = AppHarness.start();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // A separate single thread plays the WebView's bridge thread. send() there returns a
        // request number n, and await(n, null) on the test thread waits for that reply.
        ExecutorService bridgeThread = Executors.newSingleThreadExecutor();
        for (String method : new String[] {"HideUIMenu", "HideBottomUIMenu"}) {
            app.activity.getWindow().getDecorView().setSystemUiVisibility(0);
            int n = bridgeThread.submit(() -> app.send(method)).get();
            assertTrue(app.await(n, null).ok);
            assertEquals(flags, app.activity.getWindow().getDecorView().getSystemUiVisibility());
        }
        bridgeThread.shutdown();
    }

    @Test
    public void deviceFactsReachThePage() throws Exception {
        AppHarness app = AppHarness.start();
        AppHarness.Reply serials = app.call("GetSerials");
        assertTrue(serials.ok);
        // The serial list comes back as JSON array text, which may be the empty "[]".
        assertTrue(serials.text.startsWith("[") && serials.text.endsWith("]"));
        assertEquals("V1.0.0", app.call("GetSelfPosVersion").text);

        app.invoke("InitTest", "[\"pageReady\"]");
        // InitTest posts its script to the main looper, so the looper has to run before the
        // evaluated JavaScript can be read.
        app.runMainLooper();
        // The callback name from the JSON array is bound to a and called with a fixed code.
        assertEquals("var a=pageReady;a('123456')", app.shadowWebView().getLastEvaluatedJavascript());
        app.invoke("InitTest", "not json");
        // Bad JSON does not throw; a non-empty toast reports it instead.
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
    }

    @Test
    public void playerAudioPlaysOneClipAtATime() throws Exception {
        AppHarness app = AppHarness.start();
        // Every data source is given a 1000 ms length, so the shadow players can prepare and
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.invoke("PlayerAudio", "welcome");
        MediaPlayer first = GlobalController.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        // A second clip releases the first player (END) before a new one starts, so only one plays
        // at a time.
        app.invoke("PlayerAudio", "welcome");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(GlobalController.mediaPlayer).getState());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitAppEndsTheProcess() throws Exception {
        AppHarness app = AppHarness.start();
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // This security manager permits everything except exit: it records the exit code and
        // throws, so System.exit cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            // The SecurityException from checkExit comes back wrapped in an
            // InvocationTargetException, which is expected here.
            app.invoke("ExitApp", "[]");
        } catch (InvocationTargetException expected) {
        } finally {
            // Restored in finally, so later tests run with the previous manager.
            System.setSecurityManager(before);
        }
        // ExitApp asks for exit code 0; the starting -1 would remain if exit were never reached.
        assertEquals(0, status[0]);
    }
}
