/*
 * Tests for the in-app payment flow, driven from the engine side. The game posts setExtData and
 * pay messages, and the tests follow the pay list, the billing button, the web channel and the web
 * pay page through to toasts, logs and the server's orders. A paid billing purchase is delivered,
 * consumed and reported; an unpaid one leaves the list open. A purchase whose order the server
 * already marks as delivered stays owned and can later be repaid or consumed. Owned purchases
 * outlast a test, so each test starts by consuming them, and order state is read and changed only
 * under the server's lock.
 */
package com.ixratra.highgame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatra.seaofwar.TDMainActivity;
import com.hg.i18n.core.pay.google.util.IabHelper;
import com.hg.i18n.core.pay.google.util.Purchase;
import com.hg.i18n.core.pay.ui.PayActivityContainer;
import com.hg.i18n.core.pay.ui.PayListFragment;
import com.hg.i18n.core.pay.ui.WebPayFragment;
import com.hg.i18n.core.ui.ActionType;
import com.hg.i18n.core.ui.ActivityContainer;
import com.ixratra.highgame.host.StandInServer;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTest {

    /**
     * The fields both pay messages share, closing brace included; PRODUCT puts productId and
     * unitName in front, NO_PRODUCT only the opening brace.
     */
    private static final String ROLE = "\"total\":\"0.99\",\"serverId\":\"1\",\"roleId\":\"r1\","
            + "\"roleName\":\"Ann\",\"roleLevel\":\"3\",\"callBackInfo\":\"cb\"}";
    private static final String PRODUCT = "{\"productId\":\"gem_1\",\"unitName\":\"Gems\"," + ROLE;
    private static final String NO_PRODUCT = "{" + ROLE;

    @Before
    public void nothingOwned() throws Exception {
        // Owned purchases live for the process.
        for (Purchase p : owned()) {
            // Each owned purchase is consumed with a callback that ignores the result;
            // refusedPurchase later relies on the inventory starting out empty.
            new IabHelper(null).consumeAsync(p, (purchase, result) -> { });
        }
    }

    @Test
    public void noTokenShowsToastAndNoPayScreen() throws Exception {
        // No setExtData came first, so there is no access token: both the product pay and the
        // no-product pay show the no-token toast, and no pay screen opens.
        post("HighGameSDK::pay", PRODUCT);
        post("HighGameSDK::pay", NO_PRODUCT);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(string("hg_pay_no_have_token"), toast());
        assertTrue(device.top() instanceof TDMainActivity);
    }

    @Test
    public void productShowsGooglePlayAndWebChannels() throws Exception {
        openList();
        assertTrue(view("hg_pay_list_button_google").isShown());
        ListView list = view("hg_pay_list_list_view");
        // Besides the visible billing button, the list holds a single web channel row named WEB
        // PAY.
        assertEquals(1, list.getAdapter().getCount());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(id("hg_item_pay_channel_name"));
        assertEquals("WEB PAY", row.getText().toString());
    }

    @Test
    public void paidGooglePlayPurchaseIsDeliveredConsumedAndReported() throws Exception {
        // Makes the next billing purchase succeed; without this call the purchase fails, as in the
        // unpaid test.
        IabHelper.payNextPurchase();
        openList();
        click("hg_pay_list_button_google");
        waitToast(string("hg_google_pay_pay_success"));
        assertTrue(device.top() instanceof TDMainActivity);
        assertPaySuccessLogged();
        assertPurchaseLogged();
        // The purchase was consumed after delivery, so nothing is left owned.
        assertTrue(owned().isEmpty());
        synchronized (server) {
            // The order made in this test must carry the product and be marked delivered.
            StandInServer.Order o = server.orders.values().iterator().next();
            assertEquals("gem_1", o.productId);
            assertTrue(o.delivered);
        }
    }

    @Test
    public void unpaidGooglePlayPurchaseShowsBuyFailAndStays() throws Exception {
        openList();
        click("hg_pay_list_button_google");
        waitToast(string("hg_dialog_pay_google_pay_buy_fail"));
        // A failed purchase keeps the list open and writes nothing under SDKPay, and its order
        // stays undelivered.
        assertTrue(fragment() instanceof PayListFragment);
        assertTrue(ShadowLog.getLogsForTag("SDKPay").isEmpty());
        synchronized (server) {
            assertFalse(server.orders.values().iterator().next().delivered);
        }
    }

    @Test
    public void refusedPurchaseStaysOwnedAndIsRepaid() throws Exception {
        refusedPurchase();
        synchronized (server) {
            // Clearing the delivered mark lets the repay deliver the owned purchase; the server
            // must reuse the same order, so there is still only one.
            server.orders.values().forEach(o -> o.delivered = false);
        }
        click("hg_pay_list_button_google");
        // A repay stays on the list instead of returning to the game as a fresh pay does.
        waitToast(string("hg_google_pay_repay_success"));
        assertTrue(fragment() instanceof PayListFragment);
        assertTrue(owned().isEmpty());
        assertPurchaseLogged();
        synchronized (server) {
            assertTrue(server.orders.values().iterator().next().delivered);
            assertEquals(1, server.orders.size());
        }
    }

    @Test
    public void ownedPurchaseOfDeliveredOrderIsConsumedAsPaid() throws Exception {
        refusedPurchase();
        // The order stays delivered, so the owned purchase found on this click is consumed and
        // reported as a normal pay success.
        click("hg_pay_list_button_google");
        waitToast(string("hg_google_pay_pay_success"));
        assertTrue(device.top() instanceof TDMainActivity);
        assertPaySuccessLogged();
        assertTrue(owned().isEmpty());
    }

    @Test
    public void webChannelOpensItsPageAndPaidAnswerCloses() throws Exception {
        openList();
        ListView list = view("hg_pay_list_list_view");
        // Clicking row 0, the WEB PAY channel, replaces the list with the web pay page.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        device.settle();
        WebPayFragment page = (WebPayFragment) fragment();
        String url = shadowOf((WebView) view("hg_web_pay_webview")).getLastLoadedUrl();
        // The page URL carries user_data and order_data as URL-encoded JSON in the query, which
        // param decodes.
        assertTrue(url, url.startsWith("http://localhost:8090/userapi/payTotalView/webPay?"));
        assertEquals("tok", param(url, "user_data").getString("access_token"));
        assertEquals("gem_1", param(url, "order_data").getString("product_id"));
        assertTrue(url.contains("extra_data="));
        // An answer with code 0 counts as paid: the success toast shows, the game activity
        // returns, and the pay success and purchase lines are logged.
        page.onCallback("{\"code\":0,\"content\":{\"money\":\"0.99\"}}");
        device.settle();
        assertEquals(string("hg_google_pay_pay_success"), toast());
        assertTrue(device.top() instanceof TDMainActivity);
        assertPaySuccessLogged();
        assertPurchaseLogged();
    }

    @Test
    public void failedWebAnswerShowsItsMsgAndLoadsThePageAgain() throws Exception {
        WebPayFragment page = openWebPay();
        WebView web = view("hg_web_pay_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        // Each pair is an answer and the toast it must raise: a msg field is shown as it is;
        // otherwise the generic third-pay failure text appears, also for text that is not JSON.
        String[][] answers = {{"{\"code\":5,\"msg\":\"card declined\"}", "card declined"},
                {"{\"code\":5}", string("hg_third_pay_fail")}, {"not json", string("hg_third_pay_fail")}};
        for (String[] a : answers) {
            // Loading another page first shows that a failed answer reloads the original pay URL
            // rather than leaving the page where it was.
            web.loadUrl("http://localhost:8090/somewhere-else");
            page.onCallback(a[0]);
            device.settle();
            assertEquals(a[1], toast());
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertTrue(fragment() instanceof WebPayFragment);
        }
        // No failed answer may log a pay success.
        assertTrue(ShadowLog.getLogsForTag("SDKPay").isEmpty());
    }

    @Test
    public void pageShowsLoadingGivesUserDataGoesBackAndCloses() throws Exception {
        WebPayFragment page = openWebPay();
        // Settling after showLoading and after hideLoading runs any UI work they queued before the
        // latest dialog is checked.
        page.showLoading();
        device.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.hideLoading();
        device.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The user_data and order_data values are themselves JSON text, so they are parsed again;
        // with no product the order names hg_web_product.
        JSONObject data = new JSONObject(page.getUserData());
        assertEquals("u1", new JSONObject(data.getString("user_data")).getString("user_id"));
        assertEquals("hg_web_product", new JSONObject(data.getString("order_data")).getString("product_id"));

        WebView web = view("hg_web_pay_webview");
        shadowOf(web).pushEntryToHistory("http://localhost:8090/a");
        shadowOf(web).pushEntryToHistory("http://localhost:8090/b");
        // Called off the main thread, back only queues its work: no goBack has run when the thread
        // ends, and exactly one has run after settle.
        Thread bridge = new Thread(page::back);
        bridge.start();
        bridge.join();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        device.settle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(fragment() instanceof WebPayFragment);
        // This second back closes the page and returns to the game.
        page.back();
        device.settle();
        assertTrue(device.top() instanceof TDMainActivity);

        page = openWebPay();
        // isClose closes the page the same way, and nothing is logged under SDKPay.
        page.isClose();
        device.settle();
        assertTrue(device.top() instanceof TDMainActivity);
        assertTrue(ShadowLog.getLogsForTag("SDKPay").isEmpty());
    }

    @Test
    public void noProductOpensWebPayOnTheService() throws Exception {
        openWebPay();
        String url = shadowOf((WebView) view("hg_web_pay_webview")).getLastLoadedUrl();
        // Without a product the page opens the index_gb view instead of webPay, and order_data
        // names hg_web_product.
        assertTrue(url, url.startsWith("http://localhost:8090/userapi/payTotalView/index_gb?"));
        assertEquals("tok", param(url, "user_data").getString("access_token"));
        assertEquals("hg_web_product", param(url, "order_data").getString("product_id"));
    }

    @Test
    public void payPageOpensOtherSitesInTheBrowser() throws Exception {
        openWebPay();
        WebView web = view("hg_web_pay_webview");
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A URL on another host goes to the browser as an outside intent and the pay page keeps
        // its URL; a URL on the pay host is loaded in the page itself.
        client.shouldOverrideUrlLoading(web, "https://elsewhere.test/pay");
        device.settle();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://elsewhere.test/pay", device.outside.get(0).getDataString());
        client.shouldOverrideUrlLoading(web, "http://localhost:8090/userapi/payTotalView/next");
        assertEquals("http://localhost:8090/userapi/payTotalView/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void uiEntryOpensThePayScreens() throws Exception {
        openWebPay().isClose();
        device.settle();
        // After the pay page has been opened and closed once, the PAY_WEB action reopens the pay
        // container directly on the web pay page.
        ActivityContainer.invokeAction(device.top(), ActionType.PAY_WEB, null, null);
        device.settle();
        assertTrue(device.top() instanceof PayActivityContainer);
        assertTrue(fragment() instanceof WebPayFragment);
    }

    @Test
    public void ownedPurchasesAreHandedOnForRepay() throws Exception {
        refusedPurchase();
        List<Message> got = new ArrayList<>();
        ((PayActivityContainer) device.top()).queryPurchases(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        device.waitFor(() -> !got.isEmpty());
        // The owned purchases arrive in a message with code 64 whose obj equals the list that
        // owned() reads.
        assertEquals(64, got.get(0).what);
        assertEquals(owned(), got.get(0).obj);
    }

    private void openList() throws Exception {
        post("HighGameSDK::setExtData", "{\"accessToken\":\"tok\",\"userId\":\"u1\"}");
        post("HighGameSDK::pay", PRODUCT);
        // Ready once the list fragment shows, its adapter is set and IabHelper has logged
        // startSetup, so a click on the billing button finds billing set up.
        device.waitFor(() -> fragment() instanceof PayListFragment
                && ((ListView) view("hg_pay_list_list_view")).getAdapter() != null
                && ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.equals("startSetup")));
    }

    private WebPayFragment openWebPay() throws Exception {
        post("HighGameSDK::setExtData", "{\"accessToken\":\"tok\",\"userId\":\"u1\"}");
        post("HighGameSDK::pay", NO_PRODUCT);
        // With no product, pay goes straight to the web pay page and skips the list.
        assertTrue(device.top() instanceof PayActivityContainer);
        return (WebPayFragment) fragment();
    }

    /** A paid purchase whose order the server refuses as already paid: it stays owned. */
    private void refusedPurchase() throws Exception {
        IabHelper.payNextPurchase();
        openList();
        // While the test holds the server's lock it answers nothing, so the order is marked
        // delivered before the app can read makeOrder's answer and send googleWalletPay.
        long end = System.currentTimeMillis() + 10_000;
        // The click is made while the lock is held, so the server cannot answer until the lock is
        // released.
        synchronized (server) {
            click("hg_pay_list_button_google");
        }
        // Between rounds the lock is released for 20 ms, which gives the server a chance to record
        // the order; the loop fails once the ten-second deadline set above has passed.
        while (true) {
            synchronized (server) {
                if (!server.orders.isEmpty()) {
                    server.orders.values().forEach(o -> o.delivered = true);
                    break;
                }
                device.settle();
            }
            assertTrue("no order made", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        waitToast("order already paid");
        assertTrue(fragment() instanceof PayListFragment);
        // The refused purchase is left owned: exactly one, since nothingOwned emptied the
        // inventory.
        assertEquals(1, owned().size());
    }

    private static List<Purchase> owned() throws Exception {
        // Queries without product details and copies the result into a list, so callers can
        // compare it with equals.
        return new ArrayList<>(new IabHelper(null).queryInventory(false, null).getAllPurchases());
    }

    private static JSONObject param(String url, String key) throws Exception {
        // Splits the query after the first '?' on '&' and URL-decodes the matching value as UTF-8
        // into a JSON object; a key missing from the URL fails the test.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(key + "=")) {
                return new JSONObject(URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8));
            }
        }
        throw new AssertionError("no " + key + " in " + url);
    }

    private static void assertPaySuccessLogged() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SDKPay");
        // Exactly one SDKPay line, so a pay success logged twice also fails.
        assertEquals(1, logs.size());
        assertEquals("union sdk pay success", logs.get(0).msg);
    }

    private static void assertPurchaseLogged() {
        // Any purchase line for 0.99 USD, the total set in ROLE.
        assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(l -> l.msg.equals("purchase: 0.99 USD")));
    }
}
