/*
 * Drives the app's start-up chain and main screen end to end under Robolectric, one job per test,
 * checking local effects (preferences, cookies, alarms, dialogs, toasts, web-view calls) and the
 * requests the StubServer recorded. Before each test, MainTestSupport.device() sets a device id
 * and a package signature and resets the stub server. After each test, MainTestSupport.quiet()
 * cancels queued Volley requests so that no late answer reaches the next test. Most tests call
 * launch(), which runs the main screen, its splash and the hand-back, before acting. Server
 * answers arrive on Volley threads, so those results are polled with await() while the main looper
 * advances.
 */
package com.dalrofen.tinyapple;

import static com.dalrofen.tinyapple.MainTestSupport.ANDROID_ID;
import static com.dalrofen.tinyapple.MainTestSupport.await;
import static com.dalrofen.tinyapple.MainTestSupport.count;
import static com.dalrofen.tinyapple.MainTestSupport.last;
import static com.dalrofen.tinyapple.MainTestSupport.launch;
import static com.dalrofen.tinyapple.MainTestSupport.notiAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrofen.tinyapple.stub.StubServer;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;

import java.io.FileOutputStream;
import java.security.Permission;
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
import org.robolectric.shadows.ShadowAlertDialog;
import android.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** One test per job of the start-up chain and the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * Every test casts this application to DalrofenApplication or reads preferences, services and
     * recorded activity starts through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, so requests still in Volley's queue are cancelled before the next
     * test resets the stub server.
     */
    @After
    public void quiet() {
        MainTestSupport.quiet();
    }

    @Before
    public void setUp() throws Exception {
        MainTestSupport.device();
    }

    /**
     * Removes and returns the oldest activity start the application recorded, or null once none
     * are left; each call consumes one entry, so starts must be read in the order they happened.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The test starts and stops a splash to check the foreground flag, then calls onCreate a
     * second time so that it reads the stored set_lang, applies it as the default locale, installs
     * the crash handler, initialises Firebase and creates the retarget notification channel.
     */
    @Test
    public void applicationStartTracksTheForegroundAndSetsUpTheProcess() {
        DalrofenApplication dalrofen = (DalrofenApplication) app;
        // create().start() without resume is already enough for the application to report a return
        // to the foreground.
        ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).create().start();
        assertTrue(dalrofen.isReturnedToForeground());
        screen.stop();
        PrefsHelper.putString(app, "set_lang", "ja_JP");
        // Calling onCreate again on the running application makes the stored tag take effect:
        // "ja_JP" is expected to become Locale.JAPAN, the language ja with the country JP.
        dalrofen.onCreate();
        assertEquals(Locale.JAPAN, Locale.getDefault());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DalrofenApplication.CrashReportHandler);
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("retarget"));
    }

    @Test
    public void theSplashShowsTheStoredImageThenTheMainScreenAsksForPushConsent() throws Exception {
        // A real 9×16 PNG is written, so that the splash has a decodable image at the path stored
        // under newsplash.
        String file = app.getFilesDir() + "/splash.png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrefsHelper.putString(app, "newsplash", file);
        // A showtime of 1 is read as one second, since advancing the looper by 1100 ms below is
        // enough to close the splash.
        PrefsHelper.putInt(app, "splash_showtime", 1);
        // Setting up the main screen records the splash's start, and next() hands that intent to
        // the splash built on the following line.
        Robolectric.buildActivity(MainActivity.class).setup();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next()).setup().get();
        ImageView image = splash.findViewById(R.id.splash);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertNotNull(image.getDrawable());
        // No dialog appears while the splash is up; the consent prompt must wait until it closes.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(splash.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registrationKeepsTheDeviceIdAndTheInstallReferrer() throws Exception {
        // the phone's Play Store, which the install-referrer library asks
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
        // The store package, its service and an intent filter for the bind action are registered,
        // so the package manager can resolve the bind intent built above.
        ComponentName store = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        bind.setComponent(store);
        PackageInfo storeInfo = new PackageInfo();
        storeInfo.packageName = store.getPackageName();
        storeInfo.versionCode = 81000000;
        shadowOf(app.getPackageManager()).installPackage(storeInfo);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(bind.getAction()));
        // Binding to that intent yields this object, whose c override answers with a bundle
        // holding install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=stand-in");
                return answer;
            }
        });
        launch();
        // The device id set in device() is expected both as the stored app_uid and as the
        // bars_uuid cookie for the shop domain.
        assertEquals(ANDROID_ID, PrefsHelper.getString(app, "app_uid", ""));
        assertTrue(CookieManager.getInstance().getCookie(".shop.example").contains("bars_uuid=" + ANDROID_ID));
        // no Play services here: the token request's own fallback tells so
        int gms = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app);
        // The expected toast embeds whatever code GoogleApiAvailability reports, so the text is
        // built from the same call instead of a fixed number.
        assertTrue(ShadowToast.showedToast("Google Play is Not available(" + gms + ")"));
        // The referrer string the bound service returned is stored unchanged as app_refer.
        assertEquals("utm_source=stand-in", PrefsHelper.getString(app, "app_refer", ""));
    }

    @Test
    public void theAppLogAnswerIsStoredItsStartPopupOpensAndTheNewSplashIsKept() throws Exception {
        // Two separate set calls, one for the start-popup settings and one for the layout's
        // splash; the test relies on both taking effect, since it expects the popup and the new
        // splash.
        StubServer.set("{\"settings\":{\"spop_idx\":\"5\",\"spop_img\":\"https://api.appbuilder.example/images/popup1.png\","
                + "\"spop_url\":\"https://www.shop.example/event/5\"}}");
        StubServer.set("{\"layout\":{\"splash\":\"https://api.appbuilder.example/images/splash.png\"}}");
        launch();
        // homeurl being filled in marks that the app_log answer has been handled; await is needed
        // because the reply arrives on a Volley thread.
        assertTrue(await(() -> PrefsHelper.getString(app, "homeurl", "").equals("https://www.shop.example/")));
        assertEquals(ANDROID_ID, last("app_log.php", "app_uid"));
        assertEquals("20250301", PrefsHelper.getString(app, "update", ""));
        // The popup's start is seen only after the looper runs on; one second of looper time is
        // enough here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent popup = next();
        assertEquals(PopBannerActivity.class.getName(), popup.getComponent().getClassName());
        // The banner is given the popup-log endpoint as apiurl, the same endpoint sendPopupLog
        // reports to in another test.
        assertEquals("https://api.appbuilder.example/API5.5/app_popup.php", popup.getStringExtra("apiurl"));
        // the new splash image is kept for the next start
        assertTrue(await(() -> PrefsHelper.getString(app, "newsplash", "").endsWith("/splash.png")));
    }

    @Test
    public void linksOpenTheirPagesAndANotificationClickIsReported() throws Exception {
        MainActivity main = launch(new Intent().putExtra("openurl", "dalrofen://shopNews")).get();
        // Links from an intent are handled only once the looper advances, so 1.5 s of looper time
        // runs before the started screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("https://api.appbuilder.example/API5.5/news_feed.php", next().getStringExtra("url"));

        // In the window form the target follows '?', and only that part becomes the new screen's
        // url.
        main.onNewIntent(new Intent().putExtra("openurl", "dalrofen://window?https://www.shop.example/event/1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("https://www.shop.example/event/1", next().getStringExtra("url"));

        // An http(s) link is loaded in the main web view itself and needs no looper time; with
        // openType notice, the click is reported once to push_checker.php with pushCheckIdx sent
        // as msg_idx.
        main.onNewIntent(new Intent().putExtra("openurl", "https://www.shop.example/item/9")
                .putExtra("openType", "notice").putExtra("pushCheckIdx", "101"));
        assertEquals("https://www.shop.example/item/9", shadowOf(main.webView).getLastLoadedUrl());
        assertTrue(await(() -> count("push_checker.php") == 1));
        assertEquals("101", last("push_checker.php", "msg_idx"));
    }

    @Test
    public void jsUrlCommandsRunScriptsOpenSettingsAndLoadPages() {
        MainActivity main = launch().get();
        // With the js_ prefix, the rest of the link is evaluated as script in the main web view
        // once the looper runs.
        main.handleJsUrl("dalrofen://js_showCart()");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("showCart()", shadowOf(main.webView).getLastEvaluatedJavascript());
        // clearCache takes effect at once, with no looper step.
        main.handleJsUrl("dalrofen://clearCache");
        assertTrue(shadowOf(main.webView).wasClearCacheCalled());
        main.handleJsUrl("dalrofen://showSettings");
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        main.handleJsUrl("dalrofen://www.shop.example/cart");
        assertEquals("http://www.shop.example/cart", shadowOf(main.webView).getLastLoadedUrl());
        // A plain https link is loaded as given, with a Referer header added to the request.
        main.handleJsUrl("https://www.shop.example/order");
        assertEquals("https://www.shop.example/order", shadowOf(main.webView).getLastLoadedUrl());
        assertEquals("https://service.example", shadowOf(main.webView).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void backAtTheRootWarnsFirstThenLeavesAndSchedulesTheReminder() throws Exception {
        // A reminder interval of 3 is served, and the test waits until it is stored as mai_set
        // before pressing back.
        StubServer.set("{\"settings\":{\"mai\":\"3\"}}");
        MainActivity main = launch().get();
        assertTrue(await(() -> PrefsHelper.getString(app, "mai_set", "").equals("3")));
        // At the root, the first back press only warns with the back_finish toast and leaves the
        // screen open.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(app.getString(R.string.back_finish), ShadowToast.getTextOfLatestToast());
        // A second press finishes the screen and sets a NotiReceiver alarm whose intent carries
        // msg_type MAI.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals("MAI", shadowOf(notiAlarm().operation).getSavedIntent().getStringExtra("msg_type"));
    }

    @Test
    public void leavingSchedulesTheRetargetAlarmAndComingBackCancelsIt() throws Exception {
        // Push is on, a retarget message is stored and ps_etiquette is off. The title "Your
        // cart|is waiting" is split at '|', and only "Your cart" becomes msg, while "2:00" is read
        // as two hours.
        PrefsHelper.putBoolean(app, "pushEnable", true);
        PrefsHelper.putString(app, "retarget_set_data", "{\"title\":\"Your cart|is waiting\",\"time\":\"2:00\"}");
        PrefsHelper.putBoolean(app, "ps_etiquette", false);
        ActivityController<MainActivity> main = launch();
        // before is taken ahead of leaving, so that the stored leaveTime (kept in seconds, hence
        // before / 1000) and the alarm's trigger time can be bounded from below.
        long before = System.currentTimeMillis();
        main.userLeaving().pause().stop();
        assertTrue(PrefsHelper.getLong(app, "leaveTime", 0L) >= before / 1000);
        Intent noti = shadowOf(notiAlarm().operation).getSavedIntent();
        assertEquals("retarget", noti.getStringExtra("msg_type"));
        assertEquals("Your cart", noti.getStringExtra("msg"));
        // Two hours after before means at least 2 × 3600 × 1000 = 7,200,000 ms later.
        assertTrue(notiAlarm().getTriggerAtMs() >= before + 2 * 3600 * 1000L);
        // Coming back through restart and resume cancels the alarm, so no NotiReceiver alarm is
        // left.
        main.restart().resume();
        assertNull(notiAlarm());
    }

    @Test
    public void autoLoginSignsInAtTheShopPlatformAndAgainAfterHalfAnHour() throws Exception {
        PrefsHelper.putBoolean(app, "auto_login", true);
        PrefsHelper.putString(app, "shop_host", "cafe24");
        PrefsHelper.putString(app, "dalrofenID", "tester");
        PrefsHelper.putString(app, "shop_login_key", "tinyapple11");
        // shop_key holds the password encrypted with shop_login_key, and the app must decrypt it
        // with that same key before posting it.
        PrefsHelper.putString(app, "shop_key", PushUtils.encrypt("test1234", "tinyapple11"));
        PrefsHelper.putString(app, "shop_login_exe", "https://www.shop.example/member/login_exe.php");
        ActivityController<MainActivity> main = launch();
        // loginCheckTime turns positive once sign-in has finished; it is kept in seconds, as the
        // 31 * 60 shift below shows.
        assertTrue(await(() -> main.get().loginCheckTime > 0));
        // The decrypted password reaches AuthSSLManagerV2.php inside the recorded _body.
        assertTrue(last("AuthSSLManagerV2.php", "_body").contains("\"adminLoginForm::member_passwd\":\"test1234\""));
        assertFalse(PrefsHelper.getString(app, "shop_token", "").equals(""));
        // After sign-in, the tab action is set to reload.
        assertEquals("reload", main.get().webView.actionTabUrl);

        // Moving the last check 31 minutes into the past puts the next resume beyond the half-hour
        // limit, so a second AuthSSLManagerV2.php request follows.
        main.get().loginCheckTime -= 31 * 60;
        main.pause().resume();
        assertTrue(await(() -> count("AuthSSLManagerV2.php") == 2));
    }

    @Test
    public void pushStatePopupClickRetargetBadgesAndMessagesReachTheirPlaces() throws Exception {
        // Opening a link with openType retarget reports retarget_click to push_checker.php.
        MainActivity main = launch(new Intent().putExtra("openurl", "https://www.shop.example/cart").putExtra("openType", "retarget")).get();
        assertTrue(await(() -> count("push_checker.php") == 1));
        assertEquals("retarget_click", last("push_checker.php", "op"));
        // A push state of "1" is expected to produce a toast starting "Push notifications on" once
        // the server answers.
        main.sendPushState("", "1");
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Push notifications on")));
        // The popup index is sent as idx to the endpoint passed in.
        main.sendPopupLog("7", "https://api.appbuilder.example/API5.5/app_popup.php");
        assertTrue(await(() -> count("app_popup.php") == 1));
        assertEquals("7", last("app_popup.php", "idx"));
        // Badge 2 set to 3 makes tabBadge2 visible and shows the number.
        main.setTabBadge(2, 3);
        TextView badge = main.findViewById(R.id.tabBadge2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        main.showMessage("Hello", true);
        assertTrue(main.messageDialog.isShowing());
    }

    @Test
    public void pushAgreedSubscribesTheNoticeTopics() throws Exception {
        PrefsHelper.putBoolean(app, "pushEnable", true);
        // With pushEnable already stored as true, the launch alone is expected to queue a
        // subscription to the notice topic, with nothing tapped.
        launch();
        // Firebase's own queue of topic operations, kept where its (first) application context keeps preferences
        assertTrue(await(() -> FirebaseApp.getInstance().getApplicationContext().getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains("S!dalrofen-notice-tinyapple-trigger-en")));
    }

    @Test
    public void aCrashOnTheMainThreadIsReportedThenTheProcessExits() throws Exception {
        // A one-slot array lets the anonymous security manager record the exit status; 0 means no
        // exit has happened yet.
        int[] exit = { 0 };
        // The application's crash handler is kept in a local variable before the default is
        // swapped, so that the test can call it directly.
        Thread.UncaughtExceptionHandler crashReport = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { }); // where the trap's exception below ends
        // System.exit is trapped: checkExit records the status and throws, so the JVM running the
        // tests stays up, and checkPermission allows everything else, including removing this
        // manager later.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) { }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The crash is handed straight to the handler, which is expected to report to
            // app_debug.php, kill the process and exit with status 10.
            crashReport.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // The loop polls for up to 1000 × 10 ms = 10 s and stops as soon as an exit status has
            // been recorded.
            for (int i = 0; i < 1000 && exit[0] == 0; i++) {
                Thread.sleep(10); // the main thread died with its crash: its looper no longer runs
            }
            assertEquals(10, exit[0]);
        } finally {
            // The manager is removed even when the assertion fails, so that no later test runs
            // under the trap.
            System.setSecurityManager(null);
        }
        // Robolectric only records the kill of this pid; the test process keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(last("app_debug.php", "report").contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void rotationLocksTheOrientationAndTheAdServiceIdIsKept() throws Exception {
        MainActivity main = launch().get();
        // Turning auto-rotate off and notifying its settings URI lets the app's observer lock the
        // screen to portrait once the looper runs.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown == null || !shadowOf(shown).getMessage().toString().equals(app.getString(R.string.rooting_check))); // no root warning: the check is off

        WebView page = new WebView(main);
        // A finished load of the ad id page makes the client evaluate a script calling
        // subAPI.setAUID; 1234L is passed through as its second argument.
        new PageFinishedClient(main, 1234L).onPageFinished(page, "https://www.mediacategory.com/servlet/auid");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("subAPI.setAUID("));
        // AuidBridge is an inner class, so it is created from main; the id it receives is stored
        // under enliple_au_id.
        main.new AuidBridge().setAUID("auid-1", 1234L);
        assertEquals("auid-1", PrefsHelper.getString(app, "enliple_au_id", ""));
    }
}
