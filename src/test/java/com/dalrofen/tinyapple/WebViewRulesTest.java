/*
 * Robolectric tests of the rules under the app's web view. They cover which pages a script bridge
 * call answers and how its callback text is built, when stored shop login data is cleared, that a
 * repeated order page sends no second stat, that a permission result reaches only its own request,
 * and that a second web screen leaves the main screen's tab badges alone. Each test starts the
 * main activity through helpers shared with WebViewJobsTest, drives it with bridge calls or link
 * visits, and checks preferences, evaluated script, toasts, views or the requests the stub server
 * recorded.
 */
package com.dalrofen.tinyapple;

import static com.dalrofen.tinyapple.WebViewJobsTest.bridge;
import static com.dalrofen.tinyapple.WebViewJobsTest.js;
import static com.dalrofen.tinyapple.WebViewJobsTest.link;
import static com.dalrofen.tinyapple.WebViewJobsTest.received;
import static com.dalrofen.tinyapple.WebViewJobsTest.startMain;
import static com.dalrofen.tinyapple.WebViewJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrofen.tinyapple.stub.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules and error paths the browser's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebViewRulesTest {
    Application app;

    @After
    public void quiet() {
        MainTestSupport.quiet();
    }

    /**
     * StubServer.start binds the server only on the first call in the JVM; reset then reseeds its
     * state and forgets recorded requests, so each test begins from the same data.
     */
    @Before
    public void stub() throws Exception {
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pageInfoCallbacksQuoteTheirValuesAndAnswerOnlyTrustedPages() {
        // This uid is what getDeviceId must hand back on the service page at the end, as
        // idCb('u-1').
        PrefsHelper.putString(app, "app_uid", "u-1");
        DalrofenWebView wv = startMain().webView;
        bridge(wv, "checkUpdate", "verCb");
        // Each value comes back single-quoted inside a call to the named callback; this answer
        // stays the expected script through the next steps, showing those calls add none.
        assertEquals("verCb('" + PushUtils.getAppVersionName(app) + "','1.0');", js(wv));

        // a shop page, script_api off: no ids for it, no script from a bad callback name, nothing from an empty command
        bridge(wv, "getDeviceId", "idCb");
        assertEquals("verCb('" + PushUtils.getAppVersionName(app) + "','1.0');", js(wv));
        bridge(wv, "getAppPoint", "alert(1);x");
        bridge(wv, "", "");
        assertEquals("verCb('" + PushUtils.getAppVersionName(app) + "','1.0');", js(wv));
        // A look-alike host, service.example.org, must not count as the service: the expected
        // script is still the version callback.
        wv.loadUrl("https://service.example.org/news.html");
        bridge(wv, "getDeviceId", "idCb");
        assertEquals("verCb('" + PushUtils.getAppVersionName(app) + "','1.0');", js(wv));
        // Only a page under /API5.5/ on service.example gets an answer, here the stored uid.
        wv.loadUrl("https://service.example/API5.5/news_feed.php");
        bridge(wv, "getDeviceId", "idCb");
        assertEquals("idCb('u-1');", js(wv));
    }

    @Test
    public void shopLoginIsClearedOnlyOnTheLogoutPage() {
        PrefsHelper.putBoolean(app, "auto_login", true);
        PrefsHelper.putString(app, "dalrofenID", "shopper");
        PrefsHelper.putString(app, "shop_key", "k");
        DalrofenWebView wv = startMain().webView;
        assertFalse(link(wv, "https://www.shop.example/product/1"));
        assertEquals("shopper", PrefsHelper.getString(app, "dalrofenID", ""));

        // Once a logout path is stored, only a URL ending in it clears both the id and the key;
        // another product page does not.
        PrefsHelper.putString(app, "shop_logout_url", "/member/logout.php");
        assertFalse(link(wv, "https://www.shop.example/product/2"));
        assertEquals("shopper", PrefsHelper.getString(app, "dalrofenID", ""));
        assertFalse(link(wv, "https://www.shop.example/member/logout.php"));
        assertEquals("", PrefsHelper.getString(app, "dalrofenID", ""));
        assertEquals("", PrefsHelper.getString(app, "shop_key", ""));
    }

    @Test
    public void anOrderIsReportedLostOnceAndLaterStatisticsStillGo() throws Exception {
        DalrofenWebView wv = startMain().webView;
        link(wv, "https://www.shop.example/order/order_result.html?order_id=55");
        // Advancing the main looper's clock by three seconds lets work posted with up to that
        // delay run before the recorded stats are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> received("app_common_stat.php").length() >= 1);
        // The same order id again must send no new stat, or entry 1 below would be this request
        // instead of the shopStat payload.
        link(wv, "https://www.shop.example/order/order_result.html?order_id=55");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        bridge(wv, "shopStat", "{\"op\":\"view\",\"prdno\":\"P2\"}");
        waitFor(() -> received("app_common_stat.php").length() >= 2);
        assertEquals("{\"op\":\"view\",\"prdno\":\"P2\"}", received("app_common_stat.php").getJSONObject(1).getString("stat_data"));
    }

    @Test
    public void permissionResultsAnswerOnlyTheirOwnRequest() {
        MainActivity main = startMain();
        DalrofenWebView wv = main.webView;
        // A one-slot array lets the lambda record the answer; null means the prompt is still
        // unanswered.
        Boolean[] allowed = {null};
        shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.shop.example", (o, allow, retain) -> allowed[0] = allow);

        // Code 111 with the camera denied shows the file-chooser toast but must leave the location
        // prompt pending; only code 1002 answers it, with false.
        main.onRequestPermissionsResult(111, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.toast_filechoose_disable), ShadowToast.getTextOfLatestToast());
        assertNull(allowed[0]);
        main.onRequestPermissionsResult(1002, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    @Test
    public void aWebScreenLeavesTheMainScreensBadgesAlone() {
        // Entries are split by {|} with cart first, so the cart badge set through the bridge is
        // expected in tabBadge1.
        PrefsHelper.putString(app, "tab_menu_sets", "cart{|}next{|}home{|}reload{|}push{|}settings");
        MainActivity main = startMain();
        bridge(main.webView, "badgeCart", "2");
        TextView badge = main.findViewById(R.id.tabBadge1);
        assertEquals(View.VISIBLE, badge.getVisibility());

        Intent web = new Intent(app, WebviewActivity.class).putExtra("url", "https://www.shop.example/a")
                .putExtra("isTopbar", false).putExtra("isBottom", true);
        // setup runs the second activity through to resumed; the main screen's badge must keep
        // both its visibility and the count 2.
        Robolectric.buildActivity(WebviewActivity.class, web).setup();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }
}
