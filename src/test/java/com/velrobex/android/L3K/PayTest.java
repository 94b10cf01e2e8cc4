/*
 * Drives AppMainActivity.pay with a JSON order after a guest sign-in, then checks what reaches the
 * server, the billing and Lua logs, stored preferences and the screen. Some tests set the server's
 * vendor list before signing in. Each test calls pay and then waits with await until loading ends
 * or a popup or view appears. The order keys travel under short form keys: cpOrderID as oi,
 * serverIDStr as si, serverName as sn, gameRoleLevel as cl, gameRoleID as ci, gameRoleName as ig,
 * goodsID as gi, goodsName as gn and Ext as cp.
 */
package com.velrobex.android.L3K;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.util.GoogleWalletManager;
import com.garvitia.android.model.Payment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import custom.BoilerplateMain;
import platform.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AppMainActivity.pay(orderInfo) from a signed-in game, against the stand-in server's vendors. */
public class PayTest extends AppTestBase {
    /**
     * Guest id set by signIn, expected as the i value in vendor-load forms and web payment URLs.
     */
    private String userId;

    /**
     * Every string value is distinct, so each form field can be traced back to one order key; for
     * example, serverIDStr 7 arrives as si=7.
     */
    private static JSONObject order() throws Exception {
        return new JSONObject().put("cpOrderID", "ORD1").put("serverIDStr", "7").put("serverName", "S7")
                .put("gameRoleLevel", "12").put("gameRoleID", "R9").put("gameRoleName", "Ann")
                .put("goodsID", "g100").put("goodsName", "Gems100").put("Ext", "x1").put("amount", 4.99);
    }

    /** Starts the app and signs in as a guest through the login screen, as a player does. */
    private void signIn() {
        // Set before startAsGuest so the config is already in place when the app starts.
        server.setConfig("is_banner_show", "0");
        userId = startAsGuest();
    }

    /**
     * Matches by prefix, so a bare prefix such as launchBillingFlow counts launches for every SKU.
     */
    private long count(String tag, String prefix) {
        return logs(tag).stream().filter(s -> s.startsWith(prefix)).count();
    }

    /**
     * Counts every recorded request under icons/, so a later pay that reads its icon from storage
     * leaves the count unchanged.
     */
    private long iconRequests() {
        return server.received().stream().filter(r -> r.path.startsWith("icons/")).count();
    }

    private boolean vendorScreenAttached() {
        return activity.findViewById(com.garvitia.android.R.id.backgroundVendor) != null;
    }

    /**
     * The check against this string is exact, so the parameters must come out in this order;
     * userId must already be set by signIn.
     */
    private String webPaymentUrl(String vendorId) {
        return server.baseUrl() + "v2.3/url/payment/web?g=YOUR_GAME_ID&i=" + userId
                + "&oi=ORD1&si=7&sn=S7&cl=12&ci=R9&ig=Ann&gi=g100&gn=Gems100&cp=x1&vi=" + vendorId;
    }

    /**
     * Reads the URL through the Robolectric shadow, which records loadUrl calls.
     */
    private String shownWebPage() {
        return shadowOf((WebView) view("web_view")).getLastLoadedUrl();
    }

    @Test
    public void payWithGoogleVendorStartsBillingAndEndsUnpaid() throws Exception {
        signIn();

        // Loading is shown at once and clears only after the vendor answer is handled, which is
        // why it is asserted before the wait.
        activity.pay(order().toString());
        assertTrue(loading());
        await("vendor list loaded", () -> !loading());

        // The most recent vendor-load request must carry each order field under its short key.
        Received load = server.last("payment/vendors/load");
        assertEquals(userId, load.form.get("i"));
        assertEquals("g100", load.form.get("gi"));
        assertEquals("12", load.form.get("cl"));
        assertEquals("ORD1", load.form.get("oi"));
        assertEquals("7", load.form.get("si"));
        assertEquals("S7", load.form.get("sn"));
        assertEquals("R9", load.form.get("ci"));
        assertEquals("Ann", load.form.get("ig"));
        assertEquals("Gems100", load.form.get("gn"));
        // With one vendor there is exactly one icon download.
        assertEquals(1, iconRequests());
        // Goods g100 launches billing as SKU sku_g100 of type inapp.
        assertEquals(1, count("Stub.Billing", "launchBillingFlow sku=sku_g100 type=inapp"));
        // Billing answers with a user cancel, so the rest checks an unpaid end: no popup, no
        // payment sent, nothing stored unconsumed, one sdk_pay_failed and the vendor screen gone.
        assertEquals(1, count("Stub.Billing", "onPurchasesUpdated USER_CANCELED"));
        assertNull(popup());
        assertTrue(server.payments().isEmpty());
        assertNull(SharedPreferencesManager.getInstance(activity).getUnconsumedPayment());
        assertEquals(0, count("Stub.Lua", "sdk_pay_ok"));
        assertEquals(1, count("Stub.Lua", "sdk_pay_failed"));
        assertFalse(vendorScreenAttached());
    }

    @Test
    public void orderLackingAKeyOrNotJsonStartsNothing() throws Exception {
        signIn();

        // Starts with a non-JSON string, then adds nine orders that each lack one key; amount is
        // never removed.
        List<String> orders = new ArrayList<>(Collections.singletonList("not json"));
        for (String key : new String[] {"cpOrderID", "serverIDStr", "serverName", "gameRoleLevel", "gameRoleID",
                "gameRoleName", "goodsID", "goodsName", "Ext"}) {
            JSONObject order = order();
            order.remove(key);
            orders.add(order.toString());
        }
        // The order string serves as the assert message, so a failure names the missing key.
        for (String order : orders) {
            activity.pay(order);
            assertFalse(order, vendorScreenAttached());
            assertFalse(order, loading());
        }
        // Drains queued main-thread work so that any request it would post is recorded before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.last("payment/vendors/load"));
    }

    @Test
    public void forgedPurchaseIsRefusedAndIconsComeFromStorageNextTime() throws Exception {
        signIn();

        // Play a paid store: once the billing flow has started, hand the app a purchase whose
        // signature can't verify against the key in resources, before the stand-in's own answer.
        activity.pay(order().toString());
        // Steps the main looper one task at a time until billing launches, sleeping briefly when
        // idle so background work can post, and fails after ten seconds.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        while (count("Stub.Billing", "launchBillingFlow") == 0) {
            assertTrue("billing flow started", System.currentTimeMillis() < deadline);
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        // The SKU matches the order, so only the signature check is left to reject the purchase.
        String json = new JSONObject().put("orderId", "GPA.forged").put("productId", "sku_g100")
                .put("purchaseToken", "tok-forged").put("purchaseTime", 1).toString();
        // Hands the purchase directly to the wallet manager's listener with an OK response.
        GoogleWalletManager.getInstance(activity, null).onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(new Purchase(json, "c2lnbmVkIGJ5IG5vYm9keQ==")));
        // Waits for whichever comes first; the refusal must show a popup and send no
        // transaction/sdk request.
        await("purchase handled", () -> popup() != null || server.last("transaction/sdk") != null);
        assertNull(server.last("transaction/sdk"));
        assertEquals("Transaction failed. Please contact customer service now", popup());
        click("x_button");

        // The next try starts a fresh purchase, with the icon read from internal storage.
        activity.pay(order().toString());
        // Two launches for sku_g100 in total show that a fresh flow started instead of a retry of
        // the forged purchase.
        await("second billing flow", () -> count("Stub.Billing", "launchBillingFlow sku=sku_g100") == 2);
        await("second try ends", () -> !loading());
        // Both tries loaded vendors from the server, yet across the two only one icon was
        // requested.
        assertEquals(2, server.received().stream().filter(r -> r.path.equals("payment/vendors/load")).count());
        assertEquals(1, iconRequests());
        assertTrue(server.payments().isEmpty());
        assertEquals(0, count("Stub.Lua", "sdk_pay_ok"));
    }

    @Test
    public void unconsumedPaymentIsSentAgainBeforeANewPurchase() throws Exception {
        signIn();
        // As an earlier try leaves it when the store took the money but the platform never
        // confirmed the payment.
        Payment earlier = new Payment();
        earlier.setVendorId("google");
        earlier.setUserId(userId);
        earlier.setGameOrderId("ORD0");
        earlier.setServerId("6");
        earlier.setServerName("S6");
        earlier.setCharacterLevel("11");
        earlier.setCharacterId("R9");
        earlier.setInGameName("Ann");
        earlier.setGoodsId("g50");
        earlier.setGoodsName("Gems50");
        earlier.setCustomParameters("x0");
        earlier.setSku("sku_g50");
        earlier.setOrderId("GPA.0");
        earlier.setPurchaseToken("tok-0");
        earlier.setPurchaseDate("1000");
        // The reference REF-EARLIER held here must come back as the r field.
        earlier.BoilerplateMain_ = BoilerplateMain.init();
        earlier.BoilerplateMain_.sReference = "REF-EARLIER";
        earlier.BoilerplateMain_.Activity_ = activity;
        // Stored before pay, so this try resends it instead of launching billing.
        SharedPreferencesManager.getInstance(activity).setUnconsumedPayment(earlier);

        activity.pay(order().toString());
        // The payment post comes first and the popup that ends the try comes after, hence two
        // waits.
        await("earlier payment sent", () -> !server.payments().isEmpty());
        await("try ends", () -> popup() != null);

        // Each stored field comes back under its short key: vd is the vendor id, gc the SKU, go
        // the store order id and pt the purchase token.
        Map<String, String> sent = server.payments().get(0);
        assertEquals(1, server.payments().size());
        assertEquals(userId, sent.get("i"));
        assertEquals("ORD0", sent.get("oi"));
        assertEquals("6", sent.get("si"));
        assertEquals("11", sent.get("cl"));
        assertEquals("g50", sent.get("gi"));
        assertEquals("google", sent.get("vd"));
        assertEquals("sku_g50", sent.get("gc"));
        assertEquals("GPA.0", sent.get("go"));
        assertEquals("tok-0", sent.get("pt"));
        assertEquals("REF-EARLIER", sent.get("r"));
        // No launch is recorded, so the pending payment takes the place of a new purchase in this
        // try.
        assertEquals(0, count("Stub.Billing", "launchBillingFlow"));
        // The stand-in store can't consume it, so it stays stored for the next try.
        assertEquals(1, count("Stub.Billing", "consumeAsync token=tok-0"));
        assertEquals("Google Wallet consumption failed", popup());
        // After the failed consume, the stored entry still holds order GPA.0.
        assertEquals("GPA.0", SharedPreferencesManager.getInstance(activity).getUnconsumedPayment().getOrderId());
        assertEquals(0, count("Stub.Lua", "sdk_pay_ok"));
    }

    @Test
    public void otherVendorOpensWebPaymentPage() throws Exception {
        // With a single web vendor, pay opens its page directly and shows no picker.
        server.setVendors("web");
        signIn();

        // Ann & Bo is form-encoded in the URL: the space becomes + and the & becomes %26.
        activity.pay(order().put("gameRoleName", "Ann & Bo").toString());
        await("payment page", () -> view("web_view") != null);

        // Only the ig value differs from the unencoded expected URL.
        assertEquals(webPaymentUrl("V1").replace("ig=Ann", "ig=Ann+%26+Bo"), shownWebPage());
        assertFalse(loading());
        assertEquals(0, count("Stub.Billing", "launchBillingFlow"));
    }

    @Test
    public void severalVendorsShowPickerWhoseButtonsOpenTheirPayment() throws Exception {
        // Two vendors make pay show a picker instead of starting either one.
        server.setVendors("google", "web");
        signIn();

        activity.pay(order().toString());
        await("picker", () -> view("vendor_list_layout") != null);
        LinearLayout list = (LinearLayout) view("vendor_list_layout");
        // There is one ImageButton per vendor, each with a drawable, built from two icon requests.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageButton) list.getChildAt(i)).getDrawable());
        }
        assertEquals(2, iconRequests());
        assertEquals(0, count("Stub.Billing", "launchBillingFlow"));

        // The second button opens V2's web page at once, with no server wait.
        list.getChildAt(1).performClick();
        assertEquals(webPaymentUrl("V2"), shownWebPage());
        // Closing the page leaves the same picker instance in place, so its buttons still work.
        click("x_button");
        assertEquals(list, view("vendor_list_layout"));

        // The first button starts billing and shows loading until the cancel arrives; the cancel
        // ends loading with no payment sent.
        list.getChildAt(0).performClick();
        assertTrue(loading());
        await("billing answered", () -> count("Stub.Billing", "onPurchasesUpdated USER_CANCELED") == 1);
        assertEquals(1, count("Stub.Billing", "launchBillingFlow sku=sku_g100 type=inapp"));
        assertFalse(loading());
        assertTrue(server.payments().isEmpty());
    }

    @Test
    public void failedVendorLoadShowsMessageAndClosingItDismissesPayment() throws Exception {
        // With no vendors, the message appears while the vendor screen stays attached behind it.
        server.setVendors();
        signIn();

        activity.pay(order().toString());
        await("message", () -> popup() != null);
        assertEquals("No payment method available", popup());
        assertFalse(loading());
        assertTrue(vendorScreenAttached());

        // Closing the message also removes the vendor screen and reports sdk_pay_failed exactly
        // once.
        click("x_button");
        assertNull(popup());
        assertFalse(vendorScreenAttached());
        assertEquals(1, count("Stub.Lua", "sdk_pay_failed"));
    }
}
