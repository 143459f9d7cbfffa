/*
 * Robolectric tests for DalrofenWebView, the in-app browser hosted by MainActivity and
 * WebviewActivity. Each test seeds preferences, builds MainActivity from the launcher Intent and
 * drives one entry point directly: the dalrofenJSI bridge's callAPI, the WebViewClient's URL
 * override, a chrome-client callback or a button. Results are read from shadows (started
 * activities, evaluated JavaScript, toasts), from preferences and from the parameters StubServer
 * recorded. Requests that reach the stub finish asynchronously, so waitFor alternates idling the
 * main looper with short sleeps.
 */
package com.dalrofen.tinyapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalrofen.tinyapple.stub.AnalyticsStub;
import com.dalrofen.tinyapple.stub.StubServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the in-app browser, each from its start: a page's bridge call, a link, a tap. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
    Application app;

    @After
    public void quiet() {
        MainTestSupport.quiet();
    }

    @Before
    public void stub() throws Exception {
        StubServer.start();
        // The stub is reset before each test. Tests below read received() from index 0 and expect
        // exact counts such as 1, which holds only if earlier tests' requests are gone.
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launcher Intent starts MainActivity as the home screen would. Activities
        // started during launch are then cleared, so nextStarted() sees only the test's own.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    static void bridge(DalrofenWebView wv, String cmd, String query) {
        ((DalrofenWebView.JsInterface) shadowOf(wv).getJavascriptInterface("dalrofenJSI")).callAPI(cmd, query);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean link(DalrofenWebView wv, String url) {
        // True means the client handled the URL itself; false lets the WebView load it.
        return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 1000 rounds of 10 ms, about 10 s in all, idling the main looper each round
        // so callbacks posted by background work run. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static JSONArray received(String file) {
        try {
            return StubServer.received(file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    static String js(DalrofenWebView wv) {
        // Only the last evaluated script is kept, so checks must directly follow the call that
        // produced it.
        return shadowOf(wv).getLastEvaluatedJavascript();
    }

    static void click(ConfirmDialog dialog, int id) {
        // Clicks a dialog button and runs the main looper so work posted by the click has
        // finished.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void browserSetUp() {
        DalrofenWebView wv = startMain().webView;
        // The user agent ends with the bridge token and the app's version name, e.g. "
        // Dalrofen/5.8 AppVer/1.0" when the version name is 1.0.
        assertTrue(wv.getSettings().getUserAgentString().endsWith(" Dalrofen/5.8 AppVer/" + PushUtils.getAppVersionName(app)));
        assertTrue(wv.getSettings().getJavaScriptEnabled());
        assertTrue(wv.getSettings().supportMultipleWindows());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, wv.getSettings().getMixedContentMode());
        assertNotNull(shadowOf(wv).getJavascriptInterface("dalrofenJSI"));
        assertTrue(shadowOf(wv).getJavascriptInterface("AnalyticsWebInterface") instanceof AnalyticsInterface);
        assertTrue(shadowOf(wv).getWebChromeClient() instanceof DalrofenChromeClient);
        assertTrue(shadowOf(wv).getWebViewClient() instanceof MainWebViewClient);
        assertTrue(shadowOf(wv).getDownloadListener() instanceof WebViewDownloadListener);
        // Pull-to-refresh starts disabled, and the popup WebView is already attached to the main
        // layout.
        assertFalse(wv.swipeRefresh.isEnabled());
        assertTrue(wv.popupWebView.getParent() == wv.mainLayout);
    }

    @Test
    public void pageEventsReachTheAnalyticsService() {
        DalrofenWebView wv = startMain().webView;
        ((AnalyticsInterface) shadowOf(wv).getJavascriptInterface("AnalyticsWebInterface")).logEvent("purchase", "{\"item\":\"P1\",\"value\":3}");
        List<Object[]> events = ((AnalyticsStub.Connector) FirebaseApp.getInstance().get(AnalyticsConnector.class)).events;
        Object[] event = events.get(events.size() - 1);
        // The connector records each event as origin, name and params; an event from the page is
        // logged with origin app.
        assertEquals("app/purchase", event[0] + "/" + event[1]);
        assertEquals("P1", ((Bundle) event[2]).getString("item"));
        assertEquals(3.0, ((Bundle) event[2]).getDouble("value"), 0);
    }

    @Test
    public void tabBarRunsItsButtonsShowsBadgesAndFollowsHistory() {
        // Six tab slots named in order and separated by {|}; the sixth, none, hides tabmenu6.
        PrefsHelper.putString(app, "tab_menu_sets", "prev{|}next{|}home{|}cart{|}news{|}none");
        MainActivity main = startMain();
        DalrofenWebView wv = main.webView;
        assertEquals(View.GONE, main.findViewById(R.id.tabmenu6).getVisibility());

        // With cart configured, reloadBtn opens the cart page in WebviewActivity under the
        // tab_cart title instead of reloading.
        main.findViewById(R.id.reloadBtn).performClick();
        Intent cart = nextStarted();
        assertEquals(WebviewActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("https://service.example/API5.5/app_retarget_cart.php", cart.getStringExtra("url"));
        assertEquals(main.getString(R.string.tab_cart), cart.getStringExtra("title"));

        // The badgeNews bridge call puts 3 on the fifth tab's badge, the slot that holds news.
        bridge(wv, "badgeNews", "3");
        TextView badge = main.findViewById(R.id.tabBadge5);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        ImageButton prev = main.findViewById(R.id.prevBtn);
        // The back button is not clickable while the WebView has no history. updateNavButtons
        // rereads canGoBack, and a click then calls goBack exactly once.
        assertFalse(prev.isClickable());
        shadowOf(wv).setCanGoBack(true);
        wv.updateNavButtons(false);
        assertTrue(prev.isClickable());
        prev.performClick();
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
    }

    @Test
    public void barHidesAndShowsWhileScrollingPullToRefreshAndLoadingBar() throws Exception {
        // With bottom_menu_ani on, the bar animates, so the looper is advanced a second before
        // bottomMenuState is read.
        PrefsHelper.putBoolean(app, "bottom_menu_ani", true);
        PrefsHelper.putString(app, "app_loading_bar", "Y");
        DalrofenWebView wv = startMain().webView;

        bridge(wv, "hideBottomMenu", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("down", wv.bottomMenuState);
        assertEquals(View.GONE, wv.bottomMenu.getVisibility());
        // scrollY 100 after oldScrollY 500 is a scroll toward the top, which shows the bar again;
        // the state becomes up after the animation time passes.
        new ScrollChangeListener(wv).onScrollChange(wv, 0, 100, 0, 500);
        assertEquals(View.VISIBLE, wv.bottomMenu.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("up", wv.bottomMenuState);

        SwipeTouchListener swipe = (SwipeTouchListener) shadowOf(wv).getOnTouchListener();
        // One downward swipe leaves pull-to-refresh off; the second turns it on, and a pull_down
        // hint toast has been shown by then.
        swipe.onSwipe(SwipeTouchListener.SwipeDirection.down);
        assertFalse(wv.swipeRefresh.isEnabled());
        swipe.onSwipe(SwipeTouchListener.SwipeDirection.down);
        assertTrue(wv.swipeRefresh.isEnabled());
        assertEquals(app.getString(R.string.pull_down), ShadowToast.getTextOfLatestToast());

        // With app_loading_bar Y, page start shows the loading bar. At progress 100 it is hidden
        // asynchronously, so the test polls.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, "https://www.shop.example/a", null);
        assertEquals(View.VISIBLE, wv.loadingBar.getVisibility());
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        waitFor(() -> wv.loadingBar.getVisibility() == View.GONE);
    }

    @Test
    public void routerRunsCommandsFromBridgeAndLinks() throws Exception {
        PrefsHelper.putString(app, "script_api", "Y");
        PrefsHelper.putString(app, "app_uid", "u-1");
        DalrofenWebView wv = startMain().webView;

        // getUId answers by evaluating the named function with the stored uid as its first
        // argument, e.g. pageCb('u-1', ...).
        bridge(wv, "getUId", "pageCb");
        assertTrue(js(wv), js(wv).startsWith("pageCb('u-1',"));
        bridge(wv, "isBottomMenuOn", "menuCb");
        assertEquals("menuCb(true);", js(wv));

        assertTrue(link(wv, "dalrofen://saveName?Kim%20Lee"));
        assertEquals("Kim Lee", PrefsHelper.getString(app, "userName", ""));
        assertTrue(link(wv, "dalrofen://showMsg?hello%20there"));
        assertEquals("hello there", ShadowToast.getTextOfLatestToast());

        bridge(wv, "clearCache", "");
        assertTrue(shadowOf(wv).wasClearCacheCalled());
        // showSettings opens SettingsActivity directly from the page.
        bridge(wv, "showSettings", "");
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void openingPages() {
        DalrofenWebView wv = startMain().webView;
        // window? opens the rest of the link in WebviewActivity with no top bar and with the
        // bottom bar.
        assertTrue(link(wv, "dalrofen://window?https://www.shop.example/event"));
        Intent window = nextStarted();
        assertEquals("https://www.shop.example/event", window.getStringExtra("url"));
        assertFalse(window.getBooleanExtra("isTopbar", true));
        assertTrue(window.getBooleanExtra("isBottom", false));

        // shopCoupon and appPopup open API pages flagged isApi; the popup is also given ani up.
        bridge(wv, "shopCoupon", "");
        Intent coupon = nextStarted();
        assertTrue(coupon.getBooleanExtra("isApi", false));
        assertEquals("https://service.example/API5.5/app_coupon.php", coupon.getStringExtra("url"));

        bridge(wv, "appPopup", "https://service.example/API5.5/app_popup.php");
        Intent popup = nextStarted();
        assertTrue(popup.getBooleanExtra("isApi", false));
        assertEquals("up", popup.getStringExtra("ani"));

        // safari passes the URL to an external ACTION_VIEW Intent instead of loading it in the
        // app.
        bridge(wv, "safari", "https://www.example.org/x");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/x", browser.getDataString());

        // loadUrlWithReferer loads the page with the second argument sent as its Referer header.
        wv.loadUrlWithReferer("https://www.shop.example/p/1", "https://api.appservice.example/actiontab-banner");
        assertEquals("https://www.shop.example/p/1", shadowOf(wv).getLastLoadedUrl());
        assertEquals("https://api.appservice.example/actiontab-banner", shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void linksSchemesSslAndPageFinished() {
        DalrofenWebView wv = startMain().webView;
        // tel: and mailto: links go to the dialer and the mail composer.
        assertTrue(link(wv, "tel:0212345678"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(link(wv, "mailto:shop@example.org"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        // An intent: link for an app that isn't installed opens the store page for its package.
        // Intent.parseUri rejects a string without the ;end token, so the second link starts
        // nothing.
        assertTrue(link(wv, "intent://open#Intent;scheme=shop;package=org.example.shopapp;end"));
        assertEquals("market://details?id=org.example.shopapp", nextStarted().getDataString());
        assertTrue(link(wv, "intent://open#Intent;scheme=shop;package=org.example.shopapp"));
        assertNull(nextStarted());
        // Plain https links return false, so the WebView loads them itself.
        assertFalse(link(wv, "https://www.shop.example/list"));

        boolean[] proceeded = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        };
        // An SSL error opens a confirm dialog; the right button calls proceed on the handler and
        // closes the dialog.
        shadowOf(wv).getWebViewClient().onReceivedSslError(wv, handler, null);
        assertTrue(wv.alertDialog.isShowing());
        click(wv.alertDialog, R.id.bt_right);
        assertTrue(proceeded[0]);
        assertFalse(wv.alertDialog.isShowing());

        // Page finish evaluates a script that calls barsQ with caid and the app ID after the
        // looper has run.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "https://www.shop.example/list");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(js(wv).contains("barsQ('caid','YOUR_APP_ID')"));
    }

    @Test
    public void fileUploadAndGeolocationPrompt() {
        MainActivity main = startMain();
        DalrofenWebView wv = main.webView;
        // Camera and storage are granted beforehand, so the chooser opens without a permission
        // request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri[][] chosen = {null};
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, value -> chosen[0] = value, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picked content URI comes back through the callback passed to onShowFileChooser.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertEquals("content://media/external/images/7", chosen[0][0].toString());

        boolean[] allowed = {false};
        // The location prompt requests the runtime permission. Granting it with the same request
        // code calls the callback with allow true for that origin.
        shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.shop.example",
                (origin, allow, retain) -> allowed[0] = allow && origin.equals("https://www.shop.example"));
        assertEquals(1002, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1002, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(allowed[0]);
    }

    @Test
    public void imageUploadSendsTheCameraPhotoButNoUnreadableFile() throws Exception {
        MainActivity main = startMain();
        ImageUploader.getInstance(main, main.webView).openImageChooser("https://service.example/API5.5/app_upload.php");
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // A picked file that does not exist is refused with the toast_filechoose_disable toast.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "gone.jpg"))));
        assertEquals(app.getString(R.string.toast_filechoose_disable), ShadowToast.getTextOfLatestToast());

        // The chooser's first initial Intent is the camera capture; its EXTRA_OUTPUT is the file
        // the photo is expected in.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), new byte[] {1, 2, 3}); // what the camera saves
        // A null result Intent is taken as a camera result, so the file written above is read and
        // uploaded.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        waitFor(() -> js(main.webView) != null);
        // Exactly one upload reaches app_upload.php, with type jpg and the written bytes in
        // encoded form. The page's dalrofen_fileChooser_callback is evaluated afterwards.
        assertEquals(1, received("app_upload.php").length());
        assertEquals("jpg", received("app_upload.php").getJSONObject(0).getString("type"));
        assertEquals("AQID", received("app_upload.php").getJSONObject(0).getString("data"));
        assertTrue(js(main.webView).startsWith("dalrofen_fileChooser_callback("));
    }

    @Test
    public void jsDialogsNewWindowsAndDownloads() {
        MainActivity main = startMain();
        DalrofenWebView wv = main.webView;
        // A JsResult with a no-op receiver; the shadow records whether confirm or cancel was
        // called.
        JsResult result = new JsResult(r -> { });
        shadowOf(wv).getWebChromeClient().onJsConfirm(wv, "https://www.shop.example", "Delete?", result);
        assertTrue(wv.extraDialog.isShowing());
        assertEquals("Delete?", ((TextView) wv.extraDialog.findViewById(R.id.tv_content)).getText().toString());
        // The left button of the confirm dialog cancels the JavaScript confirm.
        click(wv.extraDialog, R.id.bt_left);
        assertTrue(shadowOf(result).wasCancelled());

        WebView.WebViewTransport transport = wv.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Returning true means the app supplies the new window: overlayWebView goes into the
        // transport, and expandContainer is shown in the main layout.
        assertTrue(shadowOf(wv).getWebChromeClient().onCreateWindow(wv, false, true, msg));
        assertTrue(wv.expanderShown);
        assertTrue(transport.getWebView() == wv.overlayWebView);
        assertTrue(wv.expandContainer.getParent() == wv.mainLayout);
        // The close button only asks the page to run self.close(); the container is removed when
        // the overlay reports onCloseWindow.
        wv.expandCloseButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("self.close();", shadowOf(wv.overlayWebView).getLastEvaluatedJavascript());
        shadowOf(wv.overlayWebView).getWebChromeClient().onCloseWindow(wv.overlayWebView);
        assertFalse(wv.expanderShown);
        assertNull(wv.expandContainer.getParent());

        // A download enqueues one DownloadManager request and shows the toast_msg_downloaded
        // toast.
        shadowOf(wv).getDownloadListener().onDownloadStart("https://www.shop.example/files/manual.pdf", "", "", "application/pdf", 100);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(app.getString(R.string.toast_msg_downloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberLoginsFromThePage() throws Exception {
        PrefsHelper.putString(app, "script_api", "Y");
        DalrofenWebView wv = startMain().webView;
        // loginCert stores the given ID as dalrofenID; once it is stored, apppoint holds 1000.
        bridge(wv, "loginCert", "tester");
        waitFor(() -> PrefsHelper.getString(app, "dalrofenID", "").equals("tester"));
        assertEquals(1000, (int) PrefsHelper.getInt(app, "apppoint", 0));

        // autoLoginCert takes URL-encoded JSON with mid, pw and tid. It stores the shop login key,
        // the member ID and the login script URL, and its request is the second one logged for
        // login_cert_self.php, carrying app_op autocert.
        String json = URLEncoder.encode("{\"mid\":\"shopper\",\"pw\":\"shop5678\",\"tid\":\"1\"}", "utf-8");
        bridge(wv, "autoLoginCert", json);
        waitFor(() -> PrefsHelper.getString(app, "shop_login_key", "").equals("stubkey8abc"));
        assertEquals("shopper", PrefsHelper.getString(app, "dalrofenID", ""));
        assertEquals("https://www.shop.example/member/login_exe.php", PrefsHelper.getString(app, "shop_login_exe", ""));
        assertEquals("autocert", received("login_cert_self.php").getJSONObject(1).getString("app_op"));

        // shopLogout empties both the member ID and the login script URL.
        bridge(wv, "shopLogout", "");
        assertEquals("", PrefsHelper.getString(app, "dalrofenID", ""));
        assertEquals("", PrefsHelper.getString(app, "shop_login_exe", ""));

        // After logout, appPointList asks the user to log in; confirming opens LoginActivity with
        // pendingUrl set to reload.
        bridge(wv, "appPointList", "");
        assertTrue(wv.alertDialog.isShowing());
        click(wv.alertDialog, R.id.bt_right);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("reload", LoginActivity.pendingUrl);
    }

    @Test
    public void appPointsAttendanceAndRoulette() throws Exception {
        PrefsHelper.putString(app, "dalrofenID", "tester");
        PrefsHelper.putString(app, "script_api", "Y");
        DalrofenWebView wv = startMain().webView;

        // With a member stored, checkAppPoint sends action attend, raises apppoint to 1100 and
        // opens RouletteActivity with idx 7. The progress dialog is already closed by then.
        bridge(wv, "checkAppPoint", "");
        waitFor(() -> PrefsHelper.getInt(app, "apppoint", 0) == 1100);
        assertFalse(wv.progressDialog.isShowing());
        Intent roulette = nextStarted();
        assertEquals(RouletteActivity.class.getName(), roulette.getComponent().getClassName());
        assertEquals("7", roulette.getStringExtra("idx"));
        assertEquals("attend", received("check_app_point.php").getJSONObject(0).getString("action"));

        // getAppPoint answers with the stored point count as a bare number.
        bridge(wv, "getAppPoint", "pointCb");
        assertEquals("pointCb(1100);", js(wv));

        // openApi posts to the api field's URL. Its reply starts an activity whose code extra is
        // R7, which appears only after the request is logged, hence the two waits.
        String api = URLEncoder.encode("{\"api\":\"https://service.example/API5.5/app_api.php\",\"op\":\"jsi\",\"roulette\":\"7\"}", "utf-8");
        bridge(wv, "openApi", api);
        waitFor(() -> received("app_api.php").length() >= 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("R7", nextStarted().getStringExtra("code"));

        // While logged in, appPointList opens the reward list page instead of the login prompt.
        bridge(wv, "appPointList", "");
        assertEquals("https://service.example/API5.5/reward_list.php", nextStarted().getStringExtra("url"));
    }

    @Test
    public void consentsLockItemsAlarmDataAndShopStatistics() throws Exception {
        MainActivity main = startMain();
        DalrofenWebView wv = main.webView;
        // pushAgree shows a consent dialog. The left button declines: pushEnable is stored false
        // and push_agree 0 is sent.
        bridge(wv, "pushAgree", "");
        assertTrue(wv.pushDialog.isShowing());
        click(wv.pushDialog, R.id.bt_left);
        assertFalse(PrefsHelper.getBoolean(app, "pushEnable", true));
        waitFor(() -> received("push_state.php").length() >= 1);
        assertEquals("0", received("push_state.php").getJSONObject(0).getString("push_agree"));

        PrefsHelper.putBoolean(app, "lockScreen", true);
        PrefsHelper.putString(app, "dalrofenID", "tester");
        // With lockScreen on and a member stored, lockAgree enables the lock and starts
        // LockScreenService.
        bridge(wv, "lockAgree", "");
        assertTrue(PrefsHelper.getBoolean(app, "lockEnable", false));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String item = URLEncoder.encode("{\"code\":\"P1\",\"title\":\"Bag\",\"thum\":\"https://www.shop.example/p1.png\",\"link\":\"https://www.shop.example/p/1\"}", "utf-8");
        // setLockItem keeps the item JSON in lockjson_item; unsetLockItem with code P1 removes it,
        // leaving an empty string.
        bridge(wv, "setLockItem", item);
        assertTrue(PrefsHelper.getString(app, "lockjson_item", "").contains("\"code\":\"P1\""));
        bridge(wv, "unsetLockItem", "P1");
        assertEquals("", PrefsHelper.getString(app, "lockjson_item", ""));

        // setAlarm stores the decoded JSON as it is, pipe included; unsetAlarm clears it.
        bridge(wv, "setAlarm", URLEncoder.encode("{\"title\":\"a|b\"}", "utf-8"));
        assertEquals("{\"title\":\"a|b\"}", PrefsHelper.getString(app, "retarget_set_data", ""));
        bridge(wv, "unsetAlarm", "");
        assertEquals("", PrefsHelper.getString(app, "retarget_set_data", ""));

        // prdNo sets the product number that shopOrder joins with its fragment into the stat: op
        // order, prdno P9, then qty 2.
        bridge(wv, "prdNo", "P9");
        bridge(wv, "shopOrder", "\"qty\":2");
        waitFor(() -> received("app_common_stat.php").length() >= 1);
        assertEquals("{\"op\":\"order\",\"prdno\":\"P9\",\"qty\":2}", received("app_common_stat.php").getJSONObject(0).getString("stat_data"));

        // An order result page still loads normally. After 3 seconds of looper time an order_loss
        // stat carrying its order_id 55 is sent.
        assertFalse(link(wv, "https://www.shop.example/order/order_result.html?order_id=55"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> received("app_common_stat.php").length() >= 2);
        assertEquals("{\"op\":\"order_loss\",\"order_id\":\"55\"}", received("app_common_stat.php").getJSONObject(1).getString("stat_data"));
    }

    @Test
    public void finishAndExitPopupButtonsInWebviewActivity() {
        Intent finishPopup = new Intent(app, WebviewActivity.class)
                .putExtra("url", "https://api.appbuilder.example/API5.5/app_finish_popup.php")
                .putExtra("isApi", true).putExtra("isTopbar", false).putExtra("isBottom", false);
        WebviewActivity exit = Robolectric.buildActivity(WebviewActivity.class, finishPopup).setup().get();
        // On the finish popup, closeTodayBtn stores today's date in notToday_rp and finishes the
        // activity.
        exit.findViewById(R.id.closeTodayBtn).performClick();
        assertEquals(PushUtils.getTodayDate(), PrefsHelper.getString(app, "notToday_rp", ""));
        assertTrue(exit.isFinishing());

        Intent popup = new Intent(finishPopup).putExtra("url", "https://api.appbuilder.example/API5.5/app_popup.php");
        WebviewActivity pop = Robolectric.buildActivity(WebviewActivity.class, popup).setup().get();
        // On the app popup, closePopBtn finishes without touching notToday, while closeTodayBtn
        // stores today's date there.
        pop.findViewById(R.id.closePopBtn).performClick();
        assertTrue(pop.isFinishing());
        assertEquals("", PrefsHelper.getString(app, "notToday", ""));
        WebviewActivity pop2 = Robolectric.buildActivity(WebviewActivity.class, popup).setup().get();
        pop2.findViewById(R.id.closeTodayBtn).performClick();
        assertTrue(pop2.isFinishing());
        assertEquals(PushUtils.getTodayDate(), PrefsHelper.getString(app, "notToday", ""));
    }
}
