/*
 * Exercises a recharge sent from the native side: each test enters the game, calls
 * MQHelper.JniRecharge with a JSON built from INFO, then checks the order request StandInServer
 * recorded under ORDER, the reports the data-center listener got, and the PaymentInfo the UC SDK
 * was last given. enterGame wraps the data-center listener so every (code, object) report lands in
 * reports before going on to the listener it replaced. recharge and awaitReport poll through
 * GameHost.await, which idles the main looper between checks. The UC SDK is one shared instance,
 * so a test that changes its pay answer resets it.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.open.PaymentInfo;

import com.zaltevel.api.HTGameProxy;
import com.zaltevel.channel.HTBaseChannel;
import com.zaltevel.common.HTDataCenter;
import com.zaltevel.listener.HTProxyListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayResult;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Recharge from the native game through Entity, the HT order number and UC pay. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    private static final String ORDER = "/ht/pay/order";
    /**
     * Format template: %d takes the price and %s the fields after PlayerName; recharge wraps the
     * result in braces.
     */
    private static final String INFO = "\"ProductName\":\"Card\",\"ProductID\":\"p30\",\"OrderID\":\"o1\","
            + "\"CurNum\":5,\"BuyNum\":300,\"PresentNum\":30,\"Price\":%d,\"ServerID\":7,\"ServerName\":\"S7\","
            + "\"PlayerID\":\"r1\",\"PlayerLevel\":12,\"PlayerName\":\"Hero\"%s";
    /**
     * Adds PlayerVipLevel, NotifyUrl and ExtData; passing "" instead leaves PlayerVipLevel out,
     * which the third test relies on.
     */
    private static final String FULL = ",\"PlayerVipLevel\":3,\"NotifyUrl\":\"\",\"ExtData\":\"x\"";
    /**
     * Copy-on-write so the test thread can stream over the list while reports are still being
     * added.
     */
    private final List<Object[]> reports = new CopyOnWriteArrayList<>();
    private HTBaseChannel channel;

    /** Game started, logged in and entered; the channel's reports are recorded, then handed on. */
    private void enterGame() throws Exception {
        GameHost.start();
        HTProxyListener entity = HTDataCenter.getInstance().mListener;
        // The original listener is read first, so each report still reaches it after being
        // recorded.
        HTDataCenter.getInstance().mListener = (code, obj) -> {
            reports.add(new Object[] {code, obj});
            entity.onCallBack(code, obj);
        };
        Field field = HTGameProxy.class.getDeclaredField("mChannel");
        field.setAccessible(true);
        // mChannel is a static field, so get takes null.
        channel = (HTBaseChannel) field.get(null);
        MQHelper.JniLogin();
        // Login answers are posted to the main looper and arrive later, so the test waits until
        // the channel holds a user.
        assertTrue(GameHost.await(() -> channel.mUser != null));
        MQHelper.JniCpInfo("{\"Type\":\"EnterGame\",\"ServerID\":\"7\",\"ServerName\":\"S7\",\"PlayerID\":\"r1\","
                + "\"PlayerName\":\"Hero\",\"PlayerLevel\":\"12\",\"IsNewPlayer\":\"0\"}");
    }

    /** Recharges and waits until the order answer is handled; returns what the HT server received. */
    private Map<String, String> recharge(int price, String rest) throws Exception {
        // The count before the call is the index of the new request: with two orders already
        // recorded, the one from this call is at index 2.
        int before = StandInServer.received(ORDER).size();
        MQHelper.JniRecharge("{" + String.format(INFO, price, rest) + "}");
        // Waiting for the dialog to close as well as for the request means the method returns only
        // after the order answer is handled.
        assertTrue(GameHost.await(() -> StandInServer.received(ORDER).size() > before
                && !ShadowDialog.getLatestDialog().isShowing()));
        return StandInServer.received(ORDER).get(before);
    }

    private Object awaitReport(int code) throws Exception {
        assertTrue(GameHost.await(() -> reports.stream().anyMatch(r -> (int) r[0] == code)));
        // Returns the first report with that code, so a test that expects a second report of the
        // same code clears reports first.
        return reports.stream().filter(r -> (int) r[0] == code).findFirst().get()[1];
    }

    @Test
    public void rechargeOrdersAndPaysThenCancels() throws Exception {
        enterGame();
        Map<String, String> sent = recharge(6, FULL);
        assertEquals("7", sent.get("psid"));
        assertEquals(channel.mUser.userId, sent.get("uid"));
        assertEquals("6", sent.get("amount"));
        assertEquals("S7|Hero|12|r1", sent.get("psname") + "|" + sent.get("rolename") + "|"
                + sent.get("level") + "|" + sent.get("roleid"));
        // extinfo carries CurNum as user_balance, PlayerVipLevel, PlayerLevel and is_pay_month 0
        // when no MothCard is given.
        JSONObject ext = new JSONObject(sent.get("extinfo"));
        assertEquals("5|3|12|0", ext.get("user_balance") + "|" + ext.get("vip_level") + "|"
                + ext.get("role_level") + "|" + ext.get("is_pay_month"));

        // The UC SDK answers pay with -500 unless set otherwise, and the test expects that to
        // reach the listener as report 31 with error code 2002.
        HTError error = (HTError) awaitReport(31);
        assertEquals("2002", error.code);
        PaymentInfo pay = UCGameSdk.defaultSdk().lastPayment();
        assertEquals(channel.mCustomOrderNumber, pay.getCustomInfo());
        assertTrue(pay.getCustomInfo().startsWith("HT-7-" + channel.mUser.userId + "-6-"));
        assertEquals(6f, pay.getAmount(), 0);
        assertEquals("Hero", pay.getRoleName());
        assertEquals("12", pay.getGrade());
        // The role id given to pay is the channel's platform user id, not the PlayerID r1.
        assertEquals(channel.mUser.platformUserId, pay.getRoleId());
    }

    @Test
    public void paidPayReportsComplete() throws Exception {
        enterGame();
        UCGameSdk.defaultSdk().setPayForTest(true);
        try {
            recharge(6, FULL);
            assertTrue(awaitReport(30) instanceof HTPayResult);
        } finally {
            // Reset in finally because the setting stays on the shared UC SDK instance for later
            // tests.
            UCGameSdk.defaultSdk().setPayForTest(false);
        }
    }

    @Test
    public void monthCardMissingFieldAndRefusedOrder() throws Exception {
        enterGame();
        recharge(30, FULL + ",\"MothCard\":1");
        // With MothCard 1 the price, 30, is put before ProductName in the product name.
        assertEquals("30元Card", channel.mPayInfo.productName);
        assertEquals("1", new JSONObject(channel.mPayInfo.cpExtendInfo).get("is_pay_month"));
        assertNotNull(channel.mCustomOrderNumber);

        // PlayerVipLevel missing: the error is shown, the fields before it are still paid for.
        Map<String, String> sent = recharge(6, "");
        // The missing field shows a toast, yet an order is still sent with vip_level 0.
        assertEquals("org.json.JSONException: No value for PlayerVipLevel", ShadowToast.getTextOfLatestToast());
        assertEquals("6", sent.get("amount"));
        assertEquals(0, new JSONObject(sent.get("extinfo")).get("vip_level"));

        // Price 0: the HT server refuses the order.
        PaymentInfo lastPay = UCGameSdk.defaultSdk().lastPayment();
        // Cleared so awaitReport finds the refusal rather than the report 31 from an earlier
        // recharge.
        reports.clear();
        recharge(0, FULL);
        assertTrue(((HTError) awaitReport(31)).message.startsWith("order refused"));
        // After a refusal the channel's order number, server id and order data are all null.
        assertNull(channel.mCustomOrderNumber);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("order refused"));
        assertNull(channel.mCustomServerId);
        assertNull(channel.mCustomOrderData);
        assertSame(lastPay, UCGameSdk.defaultSdk().lastPayment());
    }
}
