/*
 * Drives the bridge's Pay call against a MiddlewareServer, checking both the payflow the page gets
 * and the orders the server records. Each test calls init() to save settings for the server's port
 * and run Init. Pay then takes the items, amount, member, payment code, pay kind and card. The
 * codes in WECHAT, CONFIRMING and SHORT lead the server down different paths. order(i) reads the
 * server's orders, counting from the end, under the data lock.
 */
package com.norvarix.tigerselfpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import middleware.MiddlewareServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pay as the page calls it: PaymentTask, PayService or PaymentService, the middleware stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    // two bottles of water, 4.00 in all
    static final String ITEMS = "[{\"ItemNo\":\"100001\",\"ItemSubNo\":\"6901234567892\",\"ItemName\":\"Mineral water 550ml\","
            + "\"Qty\":\"2\",\"RealPrice\":\"2.00\",\"RealAmount\":4.0}]";
    /**
     * Payment codes the server answers differently: one paid at once, one pending until queried,
     * and one refused for insufficient balance.
     */
    static final String WECHAT = "134567890123456781", CONFIRMING = "284567890123456782", SHORT = "134567890123456783";

    MiddlewareServer server;
    AppHarness app;

    @Before
    public void start() throws Exception {
        server = MiddlewareServer.start(0);
        app = AppHarness.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    JSONObject payflow(AppHarness.Reply reply) throws Exception {
        assertTrue(reply.text, reply.ok);
        return new JSONObject(reply.text).getJSONObject("payflow");
    }

    void init(JSONObject settings) throws Exception {
        assertTrue(app.call("SetSetting", settings.toString()).ok);
        assertTrue(app.call("Init").ok);
    }

    JSONObject order(int i) throws Exception {
        synchronized (server.data) {
            JSONArray orders = server.data.getJSONArray("orders");
            // i counts back from the end, so -1 is the last order.
            return orders.getJSONObject(orders.length() + i);
        }
    }

    @Test
    public void barcodePayUploadsTheSaleAndGivesTheMemberPoints() throws Exception {
        init(AppHarness.settings(server.port()));
        JSONObject paid = payflow(app.call("Pay", ITEMS, 4.0, new JSONObject().put("VipNo", "V0001"), WECHAT, "barcode", null));
        assertEquals("wechat", paid.getString("PayType"));
        assertEquals("wx_buyer_01", paid.getString("Buyer"));
        // 4.00 paid gives 4 points here, and the member's total becomes 1204.
        assertEquals(4.0, paid.getDouble("CurrentIntegral"), 0);
        assertEquals(1204.0, paid.getDouble("ResidualIntegral"), 0);
        assertEquals(paid.getString("FlowNo"), order(-1).getString("FlowNo"));
        // The flow number is the prefix "01", today's yyyyMMdd and a four-digit count; 0001 marks
        // the day's first flow.
        assertEquals("01" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "0001", paid.getString("FlowNo"));
    }

    @Test
    public void storedValueCardPaysWithItsPasswordAndBalance() throws Exception {
        init(AppHarness.settings(server.port()));
        JSONObject card = new JSONObject().put("CardID", "6600001").put("ResidualAmount", 300.0);
        // Other3 carries the card password; a wrong one makes Pay fail with the server's password
        // message.
        AppHarness.Reply wrong = app.call("Pay", ITEMS, 4.0, null, "", "savecard", card.put("Other3", "1"));
        assertFalse(wrong.ok);
        assertTrue(wrong.text, wrong.text.endsWith("储值卡密码错误"));
        JSONObject paid = payflow(app.call("Pay", ITEMS, 4.0, null, "", "savecard", card.put("Other3", "123456")));
        assertEquals("6600001", paid.getString("CardID"));
        // 300.0 less the 4.00 sale leaves 296.0.
        assertEquals(296.0, paid.getDouble("CardResidualAmount"), 0);
    }

    @Test
    public void splitOverTwoPaysUploadsBothOnce() throws Exception {
        init(AppHarness.settings(server.port()));
        int orders = server.data.getJSONArray("orders").length();
        JSONObject card = new JSONObject().put("CardID", "6600001").put("Other3", "123456");
        // Paying 1.5 of 4.00 leaves the sale open, so there is no payflowlist yet and no order is
        // uploaded.
        JSONObject first = new JSONObject(app.call("Pay", ITEMS, 1.5, null, "", "savecard", card).text);
        assertFalse(first.has("payflowlist"));
        assertEquals(orders, server.data.getJSONArray("orders").length());
        // the same card may not pay twice for one sale
        assertEquals("同一张储值卡只允许支付一次", app.call("Pay", ITEMS, 2.5, null, "", "savecard", card).text);
        // The remaining 2.5 completes the sale. Both pays share one FlowNo and are uploaded as one
        // order holding two pays.
        JSONObject second = new JSONObject(app.call("Pay", ITEMS, 2.5, null, WECHAT, "barcode", null).text);
        assertEquals(2, second.getJSONArray("payflowlist").length());
        assertEquals(first.getJSONObject("payflow").getString("FlowNo"), second.getJSONObject("payflow").getString("FlowNo"));
        assertEquals(2, order(-1).getJSONArray("Pays").length());
    }

    @Test
    public void payServiceTakesTheBarcodeWhenBarcodePayTypeIsNotDefault() throws Exception {
        // With barcode_pay_type set to tigerpay, PayService takes the barcode, and the server
        // answers with its own pay type and trade number prefix.
        init(AppHarness.settings(server.port()).put("barcode_pay_type", "tigerpay"));
        JSONObject paid = payflow(app.call("Pay", ITEMS, 4.0, null, CONFIRMING, "barcode", null));
        assertEquals("alipay", paid.getString("PayType"));
        assertEquals("官方-支付宝支付", paid.getString("PayTypeName"));
        assertTrue(paid.getString("TradeNo").startsWith("zl_zfb_"));
        assertEquals(paid.getString("FlowNo"), order(-1).getString("FlowNo"));
    }

    @Test
    public void refusedPaymentReachesTheFailureCallback() throws Exception {
        init(AppHarness.settings(server.port()));
        AppHarness.Reply refused = app.call("Pay", ITEMS, 4.0, null, SHORT, "barcode", null);
        assertFalse(refused.ok);
        assertEquals("支付失败,原因可能是:余额不足", refused.text);
        // The amount must equal the items' total, so 5.0 against 4.0 is refused with both figures
        // in the reason.
        assertEquals("支付失败,原因可能是:支付金额5.0与商品金额4.0不符", app.call("Pay", ITEMS, 5.0, null, WECHAT, "barcode", null).text);
    }

    @Test
    public void pendingPaymentIsSettledByTheQuery() throws Exception {
        init(AppHarness.settings(server.port()));
        // CONFIRMING is not paid at once; Pay still returns a payflow after the query settles it,
        // naming the queried buyer.
        JSONObject paid = payflow(app.call("Pay", ITEMS, 4.0, null, CONFIRMING, "barcode", null));
        assertEquals("buyer02@example.com", paid.getString("Buyer"));
        assertEquals(paid.getString("FlowNo"), order(-1).getString("FlowNo"));
    }

    @Test
    public void failedPayFlowUploadLeavesARecordOrLogsWhyNot() throws Exception {
        init(AppHarness.settings(server.port()));
        // next is flowNo with its final 1 made 2, the day's second flow.
        String flowNo = "01" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "0001", next = flowNo.replaceAll("1$", "2");
        synchronized (server.data) {
            // Putting both flow numbers on the server first makes the upload of each of them fail.
            server.data.getJSONArray("orders").put(new JSONObject().put("FlowNo", flowNo)).put(new JSONObject().put("FlowNo", next));
        }
        JSONObject paid = payflow(app.call("Pay", ITEMS, 4.0, null, WECHAT, "barcode", null));
        // No points come back when the upload fails, but the payflow still reaches the page.
        assertFalse(paid.has("CurrentIntegral"));
        // The failed upload is kept as disc/<FlowNo>.txt, with the payflow and the sale lines
        // stored as JSON text.
        File record = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "disc/" + flowNo + ".txt");
        JSONObject kept = new JSONObject(new String(Files.readAllBytes(record.toPath()), "UTF-8"));
        assertEquals(flowNo, new JSONObject(kept.getString("payflow")).getString("FlowNo"));
        assertEquals(new JSONArray(ITEMS).toString(), new JSONArray(kept.getString("saleflow")).toString());

        // a full disc: the record's file takes the bytes but cannot keep them
        Files.createSymbolicLink(new File(record.getParentFile(), next + ".txt").toPath(), new File("/dev/full").toPath());
        // The pay still succeeds with the next flow number, although its record cannot be written.
        assertEquals(next, payflow(app.call("Pay", ITEMS, 4.0, null, WECHAT, "barcode", null)).getString("FlowNo"));
        File errors = new File(record.getParentFile().getParentFile(), "Logs/log_error" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        // The write failure is logged in that day's log_error file.
        assertTrue(new String(Files.readAllBytes(errors.toPath()), "UTF-8").contains("写断网文件异常"));
    }
}
