/*
 * Checks the platform's pages in the SDK web view: the per-game URLs and headers of the cs, event
 * and EULA pages, how the web view client splits links between outside apps and the page, that
 * closing a page destroys its web view, and when a guest login opens the banner.
 */
package com.velrobex.android.L3K;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The platform's web pages in the SDK's web view. */
public class WebPageTest extends AppTestBase {

    /** The web view on top, or null when no web page shows. */
    static ShadowWebView page(AppTestBase t) {
        View v = t.view("web_view");
        return v == null ? null : shadowOf((WebView) v);
    }

    static String pageUrl(String page) {
        // For example, cs gives the server's base URL followed by v2.3/url/cs/YOUR_GAME_ID, so the
        // base URL has to end in a slash.
        return server.baseUrl() + "v2.3/url/" + page + "/YOUR_GAME_ID";
    }

    @Test
    public void csEventAndEulaLoadTheGamesPagesWithHeaders() {
        grantStorage();
        startApp();
        activity.openCS();
        assertEquals(pageUrl("cs"), page(this).getLastLoadedUrl());
        activity.openEvent();
        assertEquals(pageUrl("event"), page(this).getLastLoadedUrl());
        activity.openEula();
        assertEquals(pageUrl("eula"), page(this).getLastLoadedUrl());
        // These headers belong to the last load, the EULA page; gameid only has to be present.
        assertEquals("ANDROID", page(this).getLastAdditionalHttpHeaders().get("OS"));
        assertTrue(page(this).getLastAdditionalHttpHeaders().containsKey("gameid"));
    }

    @Test
    public void externalAndAppSchemeLinksOpenOutsideOthersStay() {
        grantStorage();
        startApp();
        activity.openCS();
        WebView web = (WebView) view("web_view");
        WebViewClient client = shadowOf(web).getWebViewClient();

        // An https link tagged target=external goes to a view activity with its query string
        // dropped, and the client reports it as handled.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://help.example/faq?target=external"));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://help.example/faq", out.getDataString());
        // The market: and mailto: links also leave unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example"));
        assertEquals("market://details?id=com.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        assertEquals("mailto:help@example.com", shadowOf(activity).getNextStartedActivity().getDataString());

        // A link on the page's own URL stays in the web view: the client returns false and no
        // activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web, pageUrl("cs") + "?page=2"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With checkActivities on, Robolectric throws when no activity answers an intent;
        // whatsapp: must still be reported as handled without an error reaching the test.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=hi"));
    }

    @Test
    public void closeButtonAndBackCloseThePageAndFreeTheWebView() {
        grantStorage();
        startApp();
        activity.openEula();
        ShadowWebView eula = page(this);
        // The close button and back each remove the page and call destroy on its web view.
        click("x_button");
        assertNull(page(this));
        assertTrue(eula.wasDestroyCalled());

        activity.openEvent();
        ShadowWebView event = page(this);
        activity.onBackPressed();
        assertNull(page(this));
        assertTrue(event.wasDestroyCalled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bannerOpensAfterLoginWithTheAccountsIdHeader() {
        startAsGuest();
        assertEquals(pageUrl("banners"), page(this).getLastLoadedUrl());
        // The login callback's last argument has to equal the gameid header the banner request
        // carried.
        String id = page(this).getLastAdditionalHttpHeaders().get("gameid");
        List<String> lua = lua();
        assertTrue(lua.toString(), lua.get(0).startsWith("sdk_login_ok") && lua.get(0).endsWith(",\"" + id + "\"]"));
    }

    @Test
    public void noBannerWhenConfigSaysZero() {
        // Both 0 here and an empty value below keep the banner page from opening.
        server.setConfig("is_banner_show", "0");
        startAsGuest();
        assertNull(page(this));
    }

    @Test
    public void noBannerWhenConfigLeavesItEmpty() {
        server.setConfig("is_banner_show", "");
        startAsGuest();
        assertNull(page(this));
    }
}
