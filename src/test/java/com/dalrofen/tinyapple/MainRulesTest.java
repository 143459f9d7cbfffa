/*
 * Checks the guard rules and error paths of the start-up chain and main screen with the same
 * device setup, launch helper and stub server as the job tests. Each test sets up one condition,
 * such as a late back press, a locale, a stub answer, an intent or an open overlay, and asserts
 * how the screen reacts.
 */
package com.dalrofen.tinyapple;

import static com.dalrofen.tinyapple.MainTestSupport.await;
import static com.dalrofen.tinyapple.MainTestSupport.count;
import static com.dalrofen.tinyapple.MainTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.dalrofen.tinyapple.stub.StubServer;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rules and error paths the main screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void quiet() {
        MainTestSupport.quiet();
    }

    @Before
    public void setUp() throws Exception {
        MainTestSupport.device();
    }

    /**
     * A back press on a splash that has already timed out must not hand over a second time:
     * exactly one app_log.php request is expected.
     */
    @Test
    public void aBackPressOnTheClosingSplashDoesNotStartTheMainScreenTwice() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        splash.onBackPressed();
        assertTrue(await(() -> count("app_log.php") == 1));
        // The extra 300 ms gives a second request time to arrive if one had been sent.
        Thread.sleep(300);
        assertEquals(1, count("app_log.php"));
    }

    @Test
    public void theFirstRunNoticeInKoreanIsFollowedByThePushConsent() {
        // A Korean default locale makes the launch start the notice screen for a result before any
        // push dialog exists.
        Locale.setDefault(Locale.KOREA);
        MainActivity main = launch().get();
        ShadowActivity.IntentForResult notice = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NoticeActivity.class.getName(), notice.intent.getComponent().getClassName());
        assertNull(main.webView.pushDialog);
        // Returning from the notice, even with a cancelled result, opens the push consent.
        shadowOf(main).receiveResult(notice.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(main.webView.pushDialog.isShowing());
    }

    @Test
    public void anExpiredServiceEndsTheApp() throws Exception {
        MainActivity main = launch().get();
        // No set call is made here, so the stub server's plain answer is what leads to the
        // service_end dialog.
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.service_end), shadowOf(expired).getMessage().toString());
        // The dialog is not cancelable, so its positive button, which finishes the screen, is the
        // only way out.
        assertFalse(shadowOf(expired).isCancelable());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void hoursOfALongReminderDoNotOverflow() throws Exception {
        StubServer.set("{\"settings\":{\"mai\":\"720\"}}");
        PrefsHelper.putBoolean(app, "ps_etiquette", false);
        ActivityController<MainActivity> main = launch();
        assertTrue(await(() -> PrefsHelper.getString(app, "mai_set", "").equals("720")));
        // before is truncated to whole seconds to match a trigger time built from a stored time in
        // seconds.
        long before = System.currentTimeMillis() / 1000 * 1000;
        main.userLeaving();
        // 720 × 3600 × 1000 = 2,592,000,000 ms, which is above Integer.MAX_VALUE (2,147,483,647),
        // so the trigger is only this far out if the product is taken as long.
        assertTrue(MainTestSupport.notiAlarm().getTriggerAtMs() >= before + 720 * 3600 * 1000L);
    }

    @Test
    public void aLinkWithoutAnOpenurlParameterOpensTheLinkItself() {
        // The path contains "openurl", but the link has no openurl query parameter, so the link
        // itself is loaded.
        MainActivity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/guide/openurl.html"))).get();
        assertEquals("https://www.shop.example/guide/openurl.html", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void backClosesAnOpenOverlayPageFirst() {
        MainActivity main = launch().get();
        WebView overlay = new WebView(main);
        // An overlay page is marked as open by hand, without loading one.
        main.webView.overlayWebView = overlay;
        main.webView.expanderShown = true;
        main.onBackPressed();
        // Back asks the overlay to close itself by script and leaves the main web view untouched.
        assertEquals("self.close()", shadowOf(overlay).getLastEvaluatedJavascript());
        assertNull(shadowOf(main.webView).getLastEvaluatedJavascript());
        assertFalse(main.isFinishing());
    }
}
