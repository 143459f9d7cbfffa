/*
 * Tests drive each secondary screen the way the app opens it. A call on the main screen or a tap
 * in settings records an activity start, next(...) takes that intent, and Robolectric builds the
 * screen from it. Results are read from the requests the stub server received, stored preferences,
 * toasts, dialogs and web-view calls, with waitFor and idle advancing time while Volley answers.
 * The PostRecordingWebView shadow, set for the whole class through @Config, keeps what a web view
 * is asked to post, so that the shop login form can be checked.
 */
package com.dalrofen.tinyapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalrofen.tinyapple.stub.StubServer;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Login, roulette, pop banner, notice, image viewer, the secondary web screen and the message pop-up. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtherScreensTest.PostRecordingWebView.class)
public class OtherScreensTest extends ScreenTestBase {

    /** Keeps what a web view is asked to post, which Robolectric's web view drops. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Static and shared by every web view the shadow covers; each post overwrites it, so it
         * holds only the latest post.
         */
        static String lastPost = "";

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The body is decoded with the platform charset and joined to the URL by one space;
            // the tests match the end of this string.
            lastPost = url + " " + new String(postData);
        }
    }

    /**
     * Turns auto_login on, taps the login row in settings and builds the login screen from the
     * start that tap recorded.
     */
    private LoginActivity openLoginFromSettings() {
        PrefsHelper.putBoolean(app, "auto_login", true);
        SettingsActivity settings = openSettings();
        tapRow(settings, settings.adapter, "type", "login");
        return Robolectric.buildActivity(LoginActivity.class, next(LoginActivity.class)).setup().get();
    }

    /**
     * Fills both fields, then taps send; validation runs on the click, so empty values can be
     * tried.
     */
    private static void logIn(LoginActivity login, String id, String pw) {
        ((EditText) login.findViewById(R.id.user_id)).setText(id);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(pw);
        login.findViewById(R.id.sendBtn).performClick();
    }

    @Test
    public void loginFromSettingsSignsInAtTheShopAndKeepsTheMember() throws Exception {
        // The password holds &, =, + and %, and each of them must be percent-encoded in the posted
        // form.
        StubServer.set("{\"members\":{\"amp\":{\"pw\":\"p&ss=1+%\",\"point\":70}}}");
        LoginActivity login = openLoginFromSettings();
        logIn(login, "amp", "p&ss=1+%");
        waitFor(login::isFinishing);

        assertEquals("amp", received("login_exe.php").getJSONObject(0).getString("member_id"));
        assertEquals("amp", PrefsHelper.getString(app, "dalrofenID", ""));
        // The stored shop_key decrypts with shop_login_key back to the exact password.
        assertEquals("p&ss=1+%", PushUtils.decrypt(PrefsHelper.getString(app, "shop_key", ""), PrefsHelper.getString(app, "shop_login_key", "")));
        assertEquals(Integer.valueOf(70), PrefsHelper.getInt(app, "apppoint", 0));
        assertTrue(SettingsActivity.loggedIn);
        idle(2);
        // After two seconds of idling the form has been posted: & becomes %26, = becomes %3D, +
        // becomes %2B and % becomes %25, so none of them can be read as a separator.
        assertTrue(PostRecordingWebView.lastPost, PostRecordingWebView.lastPost.endsWith(" member_id=amp&member_passwd=p%26ss%3D1%2B%25&returnUrl=/return_dalrofen_api.html"));
    }

    @Test
    public void loginChecksItsFieldsAndKeepsNoPasswordItCannotEncrypt() throws Exception {
        // A login_key of "short" leaves the password unencrypted, so the login still succeeds but
        // shop_key stays empty.
        StubServer.set("{\"login\":{\"login_key\":\"short\"}}");
        LoginActivity login = openLoginFromSettings();
        // Each empty field is rejected with its own toast before any request is sent, so
        // login_cert.php receives nothing.
        logIn(login, "", "x");
        assertEquals(login.getString(R.string.toast_msg_id), ShadowToast.getTextOfLatestToast());
        logIn(login, "tester", "");
        assertEquals(login.getString(R.string.toast_msg_pw), ShadowToast.getTextOfLatestToast());
        assertEquals(0, received("login_cert.php").length());

        logIn(login, "tester", "test1234");
        waitFor(login::isFinishing);
        assertEquals("tester", PrefsHelper.getString(app, "dalrofenID", ""));
        // The default "-" tells an empty stored value apart from a missing one.
        assertEquals("", PrefsHelper.getString(app, "shop_key", "-"));
    }

    @Test
    public void shopPlatformSignInShowsTheShopsMessageThenLogsInAutomaticallyOnOpen() throws Exception {
        // With a shop platform as login_host, sign-in goes through login_exe.php, and the shop's
        // wrong-password text is shown as a toast while the screen stays open.
        StubServer.set("{\"login\":{\"login_host\":\"cafe24\"}}");
        LoginActivity login = openLoginFromSettings();
        logIn(login, "tester", "wrong");
        waitFor(() -> received("login_exe.php").length() >= 1);
        waitFor(() -> "Wrong id or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        login.findViewById(R.id.closeBtn).performClick();
        assertTrue(login.isFinishing());

        // With an id and an encrypted key saved, the login screen signs in by itself on opening
        // and then closes.
        PrefsHelper.putString(app, "dalrofenID", "tester");
        PrefsHelper.putString(app, "shop_key", PushUtils.encrypt("test1234", PrefsHelper.getString(app, "shop_login_key", "")));
        LoginActivity auto = openLoginFromSettings();
        waitFor(auto::isFinishing);
        assertTrue(received("AuthSSLManagerV2.php").length() >= 2);
        // The second login_exe.php request carries the shop token the app stored, sent as
        // encrypted_str.
        assertEquals(PrefsHelper.getString(app, "shop_token", ""), received("login_exe.php").getJSONObject(1).getString("encrypted_str"));
        assertTrue(SettingsActivity.loggedIn);
    }

    /**
     * The sixth label still showing its roulette_point placeholder means the prize list has not
     * been applied yet.
     */
    private static boolean wheelLoaded(RouletteActivity roulette) {
        return !((TextView) roulette.findViewById(R.id.wheel_point6)).getText().toString().equals(roulette.getString(R.string.roulette_point));
    }

    @Test
    public void rouletteAsksForLoginThenSpinsToAPrizeAndKeepsThePoints() throws Exception {
        // Without a stored id, the roulette first shows a dialog whose right button sends the user
        // to log in and records "roulette" as pendingUrl.
        main.webView.openRoulette("7", "R7");
        ActivityController<RouletteActivity> screen = Robolectric.buildActivity(RouletteActivity.class, next(RouletteActivity.class)).setup();
        RouletteActivity roulette = screen.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        assertEquals("roulette", LoginActivity.pendingUrl);
        next(LoginActivity.class);
        PrefsHelper.putString(app, "dalrofenID", "tester");
        // loginReturn together with a pause and a resume brings the screen back as it would after
        // a login, which loads the wheel.
        RouletteActivity.loginReturn = true;
        screen.pause().resume();

        waitFor(() -> received("app_roulette.php").length() >= 1);
        waitFor(() -> wheelLoaded(roulette));
        // idle(4) lets the wheel finish turning; the spin button stays disabled while it turns.
        idle(4);
        Button spin = roulette.findViewById(R.id.btn_spin);
        assertTrue(spin.isEnabled());
        spin.performClick();
        assertFalse(spin.isEnabled());
        idle(4);
        waitFor(() -> received("app_roulette.php").length() >= 2);
        waitFor(() -> PrefsHelper.getInt(app, "apppoint", 0) > 1000);
        int points = StubServer.state().getJSONObject("members").getJSONObject("tester").getInt("point");
        // The stored points must equal the total the stub server now holds for tester.
        assertEquals(Integer.valueOf(points), PrefsHelper.getInt(app, "apppoint", 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        assertTrue(roulette.isFinishing());
    }

    @Test
    public void aRouletteWithASingleWinningSlotStillSpinsToIt() throws Exception {
        // Only the sixth prize has a nonzero pct, so every draw must land on it; the second
        // request then reports rn "6".
        StubServer.set("{\"roulettes\":{\"7\":{\"prizes\":[{\"point\":1,\"pct\":0},{\"point\":2,\"pct\":0},{\"point\":3,\"pct\":0},"
                + "{\"point\":4,\"pct\":0},{\"point\":5,\"pct\":0},{\"point\":600,\"pct\":1}]}}}");
        PrefsHelper.putString(app, "dalrofenID", "tester");
        main.webView.openRoulette("7", "R7");
        RouletteActivity roulette = Robolectric.buildActivity(RouletteActivity.class, next(RouletteActivity.class)).setup().get();
        waitFor(() -> wheelLoaded(roulette));
        idle(4);
        assertTrue(roulette.findViewById(R.id.btn_spin).isEnabled());
        roulette.findViewById(R.id.btn_spin).performClick();
        idle(4);
        waitFor(() -> received("app_roulette.php").length() >= 2);
        assertEquals("6", received("app_roulette.php").getJSONObject(1).getString("rn"));
    }

    @Test
    public void aRouletteWithoutItsSixPrizesSaysSoAndCloses() throws Exception {
        // With two prizes instead of six, the screen shows the network_error dialog, and its right
        // button closes the screen.
        StubServer.set("{\"roulettes\":{\"7\":{\"prizes\":[{\"point\":1,\"pct\":50},{\"point\":2,\"pct\":50}]}}}");
        PrefsHelper.putString(app, "dalrofenID", "tester");
        main.webView.openRoulette("7", "R7");
        RouletteActivity roulette = Robolectric.buildActivity(RouletteActivity.class, next(RouletteActivity.class)).setup().get();
        waitFor(() -> roulette.dialog != null);
        assertEquals(roulette.getString(R.string.network_error), ((TextView) roulette.dialog.findViewById(R.id.tv_content)).getText().toString());
        roulette.dialog.findViewById(R.id.bt_right).performClick();
        assertTrue(roulette.isFinishing());
    }

    @Test
    public void popBannerLogsTheClickAndOpensItsTargetOrHidesForToday() throws Exception {
        String api = "https://api.appbuilder.example/API5.5/app_popup.php";
        // The image URL is passed URL-encoded, and the stub's record of a popup1.png request
        // confirms that the banner fetched it.
        String img = URLEncoder.encode("https://api.appbuilder.example/images/popup1.png", "UTF-8");
        main.openPopBanner("5", "dalrofen://window?https://www.shop.example/event/5", img, api);
        PopBannerActivity banner = Robolectric.buildActivity(PopBannerActivity.class, next(PopBannerActivity.class)).setup().get();
        waitFor(() -> received("popup1.png").length() >= 1);

        // A tap logs click_pop with idx 5 to the given endpoint, then opens the window link's
        // target in a web screen.
        banner.findViewById(R.id.pop_banner).performClick();
        waitFor(() -> received("app_popup.php").length() >= 1);
        JSONObject click = received("app_popup.php").getJSONObject(0);
        assertEquals("click_pop", click.getString("op"));
        assertEquals("5", click.getString("idx"));
        assertEquals("https://www.shop.example/event/5", next(WebviewActivity.class).getStringExtra("url"));
        assertTrue(banner.isFinishing());

        // With the finish-popup endpoint, the close button reads quit, and closeToday stores
        // today's date under notToday_rp.
        main.openPopBanner("6", "https://www.shop.example/", img, "https://api.appbuilder.example/API5.5/app_finish_popup.php");
        PopBannerActivity exit = Robolectric.buildActivity(PopBannerActivity.class, next(PopBannerActivity.class)).setup().get();
        assertEquals(exit.getString(R.string.quit), ((Button) exit.findViewById(R.id.closePopBtn)).getText().toString());
        exit.findViewById(R.id.closeTodayBtn).performClick();
        assertEquals(PushUtils.getTodayDate(), PrefsHelper.getString(app, "notToday_rp", ""));
        assertTrue(exit.isFinishing());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void noticeConfirmStoresTheDateAndReturnsToThePushAgreement() {
        // An empty notice_confirm under Korean qualifiers makes the push agreement open the notice
        // first.
        PrefsHelper.putString(app, "notice_confirm", "");
        main.showPushAgreement();
        Intent intent = null;
        // Other starts may be queued ahead of it, so starts are popped until the notice screen's
        // intent is found; any popped before it are discarded.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && intent == null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(NoticeActivity.class.getName())) intent = i;
        }
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
        notice.findViewById(R.id.confirmBtn).performClick();
        assertEquals(PushUtils.getTodayDate(), PrefsHelper.getString(app, "notice_confirm", ""));
        assertTrue(notice.isFinishing());
        // Delivering the notice's result back to the main screen then shows the consent dialog.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void imageViewerPagesThroughZoomableImages() {
        // The first field, 3, becomes the maximum zoom, and the images follow, separated by '|'.
        main.webView.handleDalrofenUrl("dalrofen://viewImage?3|https://api.dalrofen.co.kr/images/lock1.png|https://api.dalrofen.co.kr/images/lock2.png");
        TouchImageViewActivity viewer = Robolectric.buildActivity(TouchImageViewActivity.class, next(TouchImageViewActivity.class)).setup().get();
        TextView counter = viewer.findViewById(R.id.page_text);
        assertEquals("1 / 2", counter.getText().toString());
        // progressDialog is static; it shows while the images load and hides once they arrive.
        assertTrue(TouchImageViewActivity.progressDialog.isShowing());
        waitFor(() -> !TouchImageViewActivity.progressDialog.isShowing());
        ViewPager pager = viewer.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        assertEquals("2 / 2", counter.getText().toString());
        assertEquals(3, TouchImageViewActivity.maxZoom);
    }

    @Test
    public void webScreenLoadsApiPagesWithTheMembersHeaderAndCookie() {
        PrefsHelper.putBoolean(app, "auto_login", false);
        // With auto_login off and an id and cookie stored, the reward list gets an Authorization
        // header built from the id, and the cookie is set for the API domain.
        PrefsHelper.putString(app, "dalrofenID", "tester");
        PushUtils.savePref(app, "cookie", "PHPSESSID=abc123");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.myPoint).performClick();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, next(WebviewActivity.class)).setup().get();
        assertEquals("https://api.dalrofen.co.kr/API5.5/reward_list.php", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("aid=tester=1", shadowOf(web.webView).getLastAdditionalHttpHeaders().get("Authorization"));
        assertTrue(CookieManager.getInstance().getCookie(PushUtils.getCookieDomain("https://api.dalrofen.co.kr/")).contains("PHPSESSID=abc123"));
        assertEquals(app.getString(R.string.app_point_title), ((TextView) web.findViewById(R.id.topBartitle)).getText().toString());

        // js_ links run as script here too; back then finishes the screen.
        web.handleUrl("dalrofen://js_history.back()");
        assertEquals("history.back()", shadowOf(web.webView).getLastEvaluatedJavascript());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void newsFeedTakesItsTitleFromTheFirstLinkEntryEvenWithoutALink() {
        // The first entry's first field gives the title even though its link field is empty; the
        // page loaded is the news feed on the API host, not a link from the entry.
        PrefsHelper.putString(app, "settings_links", "Shop news{|}Y{|}Blog{}"); // a link entry without its link
        SettingsActivity settings = openSettings();
        tapRow(settings, settings.adapter, "type", "news");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, next(WebviewActivity.class)).setup().get();
        assertEquals("Shop news", ((TextView) web.findViewById(R.id.topBartitle)).getText().toString());
        assertEquals("https://api.appservice.example/API5.5/news_feed.php", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void webScreenInPopupModeShowsItsButtons() {
        Intent intent = new Intent(app, WebviewActivity.class);
        intent.putExtra("url", "https://api.appbuilder.example/API5.5/app_popup.php");
        // isApi true with isTopbar false puts the web screen in pop-up mode: the top bar is gone,
        // and the bottom buttons with close-for-today appear.
        intent.putExtra("isApi", true);
        intent.putExtra("isTopbar", false);
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals(View.GONE, web.findViewById(R.id.topBar).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.bottomButton).getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.closeTodayBtn).getVisibility());
    }

    @Test
    public void pushMessagePopupOpensItsLinkInTheMainScreenOrJustCloses() {
        // For a message with a link, the right button hands the link and pushCheckIdx to the main
        // screen as openurl and closes the pop-up.
        Intent intent = new Intent(app, ShowMSGActivity.class);
        intent.putExtra("msg", "Sale today");
        intent.putExtra("openUrl", "https://www.shop.example/sale");
        intent.putExtra("imgUrl", "");
        intent.putExtra("openType", "push");
        intent.putExtra("pushCheckIdx", "101");
        ShowMSGActivity msg = Robolectric.buildActivity(ShowMSGActivity.class, intent).setup().get();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Sale today", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.bt_right).performClick();
        Intent open = next(MainActivity.class);
        assertEquals("https://www.shop.example/sale", open.getStringExtra("openurl"));
        assertEquals("101", open.getStringExtra("pushCheckIdx"));
        assertTrue(msg.isFinishing());

        // The same intent with an empty openUrl leaves only one button, which just closes the
        // pop-up.
        intent.putExtra("openUrl", "");
        ShowMSGActivity plain = Robolectric.buildActivity(ShowMSGActivity.class, intent).setup().get();
        View only = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.GONE, only.findViewById(R.id.bt_left).getVisibility());
        only.findViewById(R.id.bt_right).performClick();
        assertTrue(plain.isFinishing());
    }
}
