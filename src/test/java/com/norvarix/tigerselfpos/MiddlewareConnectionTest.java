/*
 * Checks the connection and version calls against a MiddlewareServer started for each test.
 * Settings point at the server's port, and MiddleWareVersion is cleared so that each test sees
 * only the version fetched within it.
 */
package com.norvarix.tigerselfpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Global.GlobalController;

import middleware.MiddlewareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Is the middleware reachable, and is its version the one the app needs. */
@RunWith(RobolectricTestRunner.class)
public class MiddlewareConnectionTest {
    private MiddlewareServer server;
    private AppHarness app;

    @Before
    public void start() throws Exception {
        server = MiddlewareServer.start(0);
        app = AppHarness.start();
        assertTrue(app.call("SetSetting", AppHarness.settings(server.port()).toString()).ok);
        GlobalController.MiddleWareVersion = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void checkMiddleWareConnectionAndReCheckOnlineAskTheServer() throws Exception {
        assertEquals("ok: 中间件连接成功!", app.call("CheckMiddleWareConnection").toString());
        assertEquals("ok: T", app.call("ReCheckOnline").toString());
        // After stop() nothing listens on the port, so both checks fail and a look-up reports the
        // refused connection in its reason.
        server.stop();
        assertEquals("fail: 中间件连接失败!", app.call("CheckMiddleWareConnection").toString());
        assertEquals("fail: ", app.call("ReCheckOnline").toString());
        AppHarness.Reply item = app.call("GetItem", "6901234567892");
        assertFalse(item.ok);
        assertTrue(item.text, item.text.startsWith("获取商品失败,原因可能是:") && item.text.contains("refused"));
    }

    @Test
    public void checkOnlineStartsThePoll() throws Exception {
        assertEquals("ok: T", app.call("CheckOnline").toString());
    }

    @Test
    public void checkTigerAppGetMiddleWareVersionComparesTheServersVersion() throws Exception {
        assertEquals("ok: 检查完成", app.call("CheckTigerAppGetMiddleWareVersion").toString());
        // The server's version is kept in GlobalController as text.
        assertEquals("3.8.2.2.2.2.3.0", GlobalController.MiddleWareVersion);

        GlobalController.MiddleWareVersion = null;
        // The server reads data while it answers, so the change is made while holding the data
        // object's lock.
        synchronized (server.data) {
            server.data.put("middleware_version", "3.8.1.0.0.0.0.0");
        }
        AppHarness.Reply old = app.call("CheckTigerAppGetMiddleWareVersion");
        assertFalse(old.ok);
        // An older version fails, and the message ends with the version's digits run together:
        // 3.8.1.0.0.0.0.0 becomes 38100000.
        assertTrue(old.text, old.text.startsWith("中间件版本比自助程序所需的中间件版本低") && old.text.endsWith("38100000"));
    }
}
