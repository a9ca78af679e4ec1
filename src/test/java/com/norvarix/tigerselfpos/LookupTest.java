/*
 * Runs the page's look-up calls through the bridge against a MiddlewareServer whose data the
 * assertions name: items, cashiers, members, stored-value cards, sale pricing and past orders.
 * Each test starts with settings that point at the server's port. The helpers unwrap the
 * middleware's JSON answer. answer() requires the bridge call itself to succeed. found() then
 * requires State true and returns RetValue, while refused() requires State false and returns
 * Message.
 */
package com.norvarix.tigerselfpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import middleware.MiddlewareServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The look-ups the page makes against the middleware: items, cashiers, members, cards, prices, orders. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
    private MiddlewareServer server;
    private AppHarness app;

    @Before
    public void start() throws Exception {
        server = MiddlewareServer.start(0);
        app = AppHarness.start();
        assertTrue(app.call("SetSetting", AppHarness.settings(server.port()).toString()).ok);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The middleware's answer {State, Message, RetValue} of a successful call. */
    static JSONObject answer(AppHarness.Reply reply) throws Exception {
        // reply.toString() is the assertion message, so a failure shows both the ok/fail state and
        // the text.
        assertTrue(reply.toString(), reply.ok);
        return new JSONObject(reply.text);
    }

    static JSONObject found(AppHarness.Reply reply) throws Exception {
        JSONObject answer = answer(reply);
        assertTrue(reply.text, answer.getBoolean("State"));
        return answer.getJSONObject("RetValue");
    }

    static String refused(AppHarness.Reply reply) throws Exception {
        JSONObject answer = answer(reply);
        assertFalse(reply.text, answer.getBoolean("State"));
        return answer.getString("Message");
    }

    @Test
    public void getItemFindsTheBarcode() throws Exception {
        JSONObject item = found(app.call("GetItem", "6901234567892"));
        assertEquals("Mineral water 550ml", item.getString("ItemName"));
        assertEquals(2.0, item.getDouble("SourcePrice"), 0);
        // A barcode that is not found is still a successful call; the server refuses it with State
        // false.
        assertEquals("商品123不存在", refused(app.call("GetItem", "123")));
    }

    @Test
    public void loginUserChecksThePassword() throws Exception {
        assertEquals("Zhang Wei", found(app.call("LoginUser", "1001", "1234")).getString("name"));
        // A password containing a space does not match the stored 1234.
        assertEquals("收银员密码错误", refused(app.call("LoginUser", "1001", "12 34")));
        assertEquals("收银员1009不存在", refused(app.call("LoginUser", "1009", "1234")));
    }

    @Test
    public void getVipInfoFindsTheMemberByCardOrMobile() throws Exception {
        // The same member can be found by mobile number or by card number.
        assertEquals("V0001", found(app.call("GetVipInfo", "13800000001")).getString("VipNo"));
        assertEquals("gold", found(app.call("GetVipInfo", "8800001")).getString("VipType"));
        // A frozen member is refused, not found.
        assertTrue(refused(app.call("GetVipInfo", "8800002")).contains("frozen"));
        assertEquals("会员8899999不存在", refused(app.call("GetVipInfo", "8899999")));
    }

    @Test
    public void getSaveCardInfoAnswersTheBalance() throws Exception {
        assertEquals(300.0, found(app.call("GetSaveCardInfo", "6600001")).getDouble("ResidualAmount"), 0);
        assertTrue(refused(app.call("GetSaveCardInfo", "6600002")).contains("lost"));
        assertEquals("储值卡6609999不存在", refused(app.call("GetSaveCardInfo", "6609999")));
    }

    /**
     * Two of the first item and one of the second; the prices asserted below come from the
     * server's data.
     */
    private static JSONArray sale() throws Exception {
        return new JSONArray().put(new JSONObject().put("ItemSubNo", "6902345678907").put("Qty", 2))
                .put(new JSONObject().put("ItemSubNo", "6903456789012").put("Qty", 1));
    }

    @Test
    public void getItemPricePricesTheSaleWithPromotionsAndMemberPrices() throws Exception {
        // items, trade no, rule id, card info, bill status, the deleted item
        JSONObject plain = found(app.call("GetItemPrice", sale(), "1", "0", new JSONObject(), "0", ""));
        // Without a member, the first item gets promotion rule P001, and the total is 2 × 9.9 +
        // 39.9 = 59.7.
        assertEquals("P001", plain.getJSONArray("Items").getJSONObject(0).getString("RuleID"));
        assertEquals(2 * 9.9 + 39.9, plain.getDouble("RealAmount"), 0.001);

        JSONObject vip = new JSONObject().put("VipNo", "V0001").put("VipType", "gold");
        // The gold member prices the second item at 33.0. Naming the first item as deleted leaves
        // one line, so the total is 33.0.
        JSONObject member = found(app.call("GetItemPrice", sale(), "1", "0", vip, "0", "6902345678907"));
        assertEquals(1, member.getJSONArray("Items").length());
        assertEquals(33.0, member.getDouble("RealAmount"), 0.001);

        // One unknown barcode fails the whole pricing with that item's not-found message.
        JSONArray unknown = sale().put(new JSONObject().put("ItemSubNo", "42").put("Qty", 1));
        assertEquals("商品42不存在", refused(app.call("GetItemPrice", unknown, "1", "0", new JSONObject(), "0", "")));
    }

    @Test
    public void reGetItemPriceRepricesTheWholeSale() throws Exception {
        JSONObject vip = new JSONObject().put("VipNo", "V0001").put("VipType", "gold");
        JSONObject priced = found(app.call("ReGetItemPrice", sale().toString(), vip, "0"));
        // Repricing prices every line: 2 × 9.9 + 33.0 = 52.8 for the gold member.
        assertEquals(2 * 9.9 + 33.0, priced.getDouble("RealAmount"), 0.001);
        // DiscountAmount is the list total less the real total: 2 × 12.5 + 39.9 − 52.8 = 12.1.
        assertEquals(2 * 12.5 + 39.9 - priced.getDouble("RealAmount"), priced.getDouble("DiscountAmount"), 0.001);

        JSONObject frozen = new JSONObject().put("VipNo", "V0002").put("VipType", "silver");
        // Member V0002 is refused by number, whatever the sale.
        assertEquals("会员V0002不能使用", refused(app.call("ReGetItemPrice", sale().toString(), frozen, "0")));
    }

    @Test
    public void getOrderDetailsFindsTheFlow() throws Exception {
        // The flow number finds an order with two lines and 13.5 paid; the next number does not
        // exist.
        JSONObject order = found(app.call("GetOrderDetails", "0001202601010001"));
        assertEquals(2, order.getJSONArray("Items").length());
        assertEquals(13.5, order.getDouble("RealAmount"), 0.001);
        assertEquals("单据0001202601010002不存在", refused(app.call("GetOrderDetails", "0001202601010002")));
    }
}
