package Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvarix.tigerselfpos.AppHarness;
import com.tencent.wxpayface.WxPayFace;

import java.lang.reflect.Method;
import java.util.HashMap;

import middleware.MiddlewareServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Face pay from the page: Init, OpenSmile (paid, refused), EndSmile, show_banner. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.drarelio.api.iminect"})
public class FacePayTest {
    private MiddlewareServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app and the server, saves the settings with the given changes and calls Init. */
    private AppHarness init(String... settings) throws Exception {
        server = MiddlewareServer.start(0);
        AppHarness app = AppHarness.start();
        JSONObject s = AppHarness.settings(server.port());
        for (int i = 0; i < settings.length; i += 2) {
            s.put(settings[i], settings[i + 1].matches("true|false") ? (Object) Boolean.valueOf(settings[i + 1]) : settings[i + 1]);
        }
        assertTrue(app.call("SetSetting", s.toString()).ok);
        AppHarness.Reply init = app.call("Init");
        assertEquals("初始化完成！", init.text);
        return app;
    }

    /** The page's sale: bags of rice at the given price; the face wallets hold 50.00. */
    private static String rice(int bags, double price) throws Exception {
        return new JSONArray().put(new JSONObject().put("ItemSubNo", "6903456789012").put("ItemName", "Rice 5kg")
                .put("Qty", bags).put("RealPrice", price).put("RealAmount", price * bags)).toString();
    }

    private void paidThenRefused(AppHarness app, boolean weixin) throws Exception {
        AppHarness.Reply paid = app.call("OpenSmile", rice(1, 39.9), 39.9, JSONObject.NULL, weixin);
        assertTrue(paid.text, paid.ok);
        assertEquals(39.9, new JSONObject(paid.text).getJSONObject("payflow").getDouble("Amount"), 0.001);
        AppHarness.Reply refused = app.call("OpenSmile", rice(2, 39.9), 79.8, JSONObject.NULL, weixin);
        assertFalse(refused.ok);
        assertTrue(refused.text, refused.text.contains("余额不足"));
    }

    @Test
    public void wechatFacePay() throws Exception {
        AppHarness app = init("wechatfacePay", "true");
        paidThenRefused(app, true);
        // the face device is asked for the amount in fen
        assertTrue(app.call("OpenSmile", rice(1, 1.13), 1.13, JSONObject.NULL, true).ok);
        assertEquals("113", WxPayFace.totalFee);
        // a device answer without return_code fails the pay instead of leaving the page waiting
        WxPayFace.codeAnswer = new HashMap<>();
        assertFalse(app.call("OpenSmile", rice(1, 1.13), 1.13, JSONObject.NULL, true).ok);
        AppHarness.Reply end = app.call("EndSmile", true);
        assertTrue(end.ok);
        assertEquals("SUCCESS", WxPayFace.payResult);
        app.invoke("show_banner", "[1]");
        assertEquals(1, WxPayFace.bannerState);
    }

    @Test
    public void alipayFacePay() throws Exception {
        GlobalController.mWechatSmileController = null; // a new process: WeChat face pay was never set up
        AppHarness app = init("alipayfacePay", "true", "alipayPID", "2088102100000001");
        paidThenRefused(app, false);
        // no WeChat face pay: the Alipay session ended with its verify, nothing is left to end
        assertTrue(app.call("EndSmile", true).ok);
        // settings saved without the server's address: the page is told so, not left waiting
        JSONObject s = AppHarness.settings(server.port()).put("alipayfacePay", true).put("alipayPID", "2088102100000001");
        s.remove("url");
        assertTrue(app.call("SetSetting", s.toString()).ok);
        assertFalse(app.call("OpenSmile", rice(1, 39.9), 39.9, JSONObject.NULL, false).ok);
    }

    @Test
    public void wechatBarcodeSheetIsReportedWithTheFaceTrades() throws Exception {
        AppHarness app = init("wechatfacePay", "true", "wechatBarcodeUseFaceMchID", "true");
        assertTrue(app.call("Pay", rice(1, 39.9), 39.9, null, "134567890123456781", "barcode", null).ok);
        String sheet = server.data.getJSONObject("trades").keys().next().substring(1);
        // the report task, which runs a minute after Init
        Method report = WechatSmileController.class.getDeclaredMethod("GetOrders");
        report.setAccessible(true);
        // a report the face device refuses (no sub-merchant yet) leaves the sheet to report later
        WechatSmileController wechat = GlobalController.mWechatSmileController;
        for (int i = 0; wechat.SubMchID == null && i < 1000; i++) {
            AppHarness.sleep(20); // the sub-merchant the controller fetches a second after Init
        }
        String mchId = wechat.SubMchID;
        wechat.SubMchID = "";
        report.invoke(wechat);
        assertEquals(0, server.data.getJSONArray("face_reported").length());
        wechat.SubMchID = mchId;
        report.invoke(wechat);
        assertEquals(new JSONArray().put(sheet).toString(), server.data.getJSONArray("face_reported").toString());
    }

    @Test
    public void wechatFacePayNotDefault() throws Exception {
        AppHarness app = init("wechatfacePay", "true", "barcode_pay_type", "normal");
        paidThenRefused(app, true);
        assertTrue(app.call("OpenSmile", rice(1, 4.01), 4.01, JSONObject.NULL, true).ok);
        assertEquals("401", WxPayFace.totalFee);
        WxPayFace.codeAnswer = new HashMap<>();
        assertFalse(app.call("OpenSmile", rice(1, 4.01), 4.01, JSONObject.NULL, true).ok);
        assertTrue(app.call("EndSmile", false).ok);
        assertEquals("ERROR", WxPayFace.payResult);
        app.invoke("show_banner", "[0]");
        assertEquals(0, WxPayFace.bannerState);
    }
}
