/*
 * Robolectric tests feed hand-built push payloads to the Firebase messaging service, the banner
 * service and the alarm receiver, then read the shadowed notification, alarm, broadcast and
 * activity state. setUp resets the stub server and seeds the preferences before each test, and
 * quiet() runs after each one. push() lays key/value overrides over a default message, receive()
 * hands it to a newly created service, and await() polls the main looper for work finished on
 * other threads. Alarms are found by their PendingIntent request code: in these tests 1 is the
 * reminder, 2 the app report and 3 the repeating check.
 */
package com.dalrofen.tinyapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.dalrofen.tinyapple.stub.StubServer;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Push messages and notifications, from a message handed to the service or an alarm's intent. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void quiet() {
        MainTestSupport.quiet();
    }

    @Before
    public void setUp() throws Exception {
        // The server is reset after starting so that requests recorded by an earlier test are not
        // read by this one; the pushEnable true set below is the baseline that
        // pushOffOnlyAnswersTheAlivePing turns off.
        StubServer.start();
        StubServer.reset();
        PrefsHelper.putString(app, "app_uid", "uid-push");
        PrefsHelper.putBoolean(app, "pushEnable", true);
        PrefsHelper.putBoolean(app, "ps_etiquette", false);
    }

    /**
     * kv pairs are put after the defaults, so they replace them: push("popup", "Y") keeps every
     * default but popup. kv must have an even length, or kv[i + 1] throws
     * ArrayIndexOutOfBoundsException.
     */
    static RemoteMessage push(String... kv) {
        String[] base = {"title", "Shop", "msg", "Hello #USER#", "msg_type", "push", "msg_idx", "101", "image_url", "",
                "short_cut", "https://www.shop.example/event", "text_color", "", "popup", "N"};
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < base.length; i += 2) data.put(base[i], base[i + 1]);
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // The data map carries the whole payload; the "x@gcm" recipient is only needed to build
        // the message.
        return new RemoteMessage.Builder("x@gcm").setData(data).build();
    }

    static void receive(RemoteMessage message) {
        // Each call builds and creates a new service, so onCreate has run, then calls
        // onMessageReceived directly on the caller's thread.
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onMessageReceived(message);
    }

    /**
     * Runs at most 1000 rounds, each idling the main looper so posted callbacks from background
     * work can run, then sleeping 10 ms, which is about ten seconds in all; the final assertion
     * fails with "timed out".
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent has this request code, or null; tests
     * use the null to prove an alarm was cancelled.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
        }
        return null;
    }

    @Test
    public void newTokenIsStoredWithoutAMainScreen() {
        // Only the service is built here, with no activity, so the token must be stored from the
        // service alone.
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", PrefsHelper.getString(app, "device_id", ""));
        assertTrue(PrefsHelper.getLong(app, "reg_time", 0L) > 0);
    }

    // receipt sent, image downloaded first, then shown as a big picture
    @Test
    public void pushWithReceiptAndImageIsAcknowledgedAndShownWithItsPicture() throws Exception {
        // Notifications are awaited because the image download finishes off the test thread.
        receive(push("push_back", "Y", "image_url", "https://api.dalrofen.co.kr/images/push1.png"));
        await(() -> notifications().size() == 1);
        JSONArray got = StubServer.received("push_checker.php");
        // The receipt carries app_op "rvc" and the payload's default msg_idx "101".
        assertEquals("rvc", got.getJSONObject(0).getString("app_op"));
        assertEquals("101", got.getJSONObject(0).getString("msg_idx"));
        Notification n = notifications().get(0);
        // Checks EXTRA_PICTURE when that key is present, and EXTRA_PICTURE_ICON otherwise.
        assertNotNull(n.extras.containsKey(Notification.EXTRA_PICTURE) ? n.extras.get(Notification.EXTRA_PICTURE) : n.extras.get(Notification.EXTRA_PICTURE_ICON));
    }

    @Test
    public void pushOffOnlyAnswersTheAlivePing() throws Exception {
        // With pushes off, the plain push should produce nothing, while the is_alive ping is still
        // answered.
        PrefsHelper.putBoolean(app, "pushEnable", false);
        receive(push());
        receive(push("msg_type", "is_alive", "short_cut", "https://api.appbuilder.example/API5.5/push_checker.php"));
        await(() -> StubServer.received("push_checker.php").length() >= 1);
        // The first recorded request is the is_alive answer, so the plain push sent nothing to the
        // server before it.
        assertEquals("is_alive", StubServer.received("push_checker.php").getJSONObject(0).getString("msg_type"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void retargetServiceStartArmsTheRepeatingMaiCheckAndCloseCancelsIt() {
        // leaveTime is stored in seconds, not milliseconds.
        PrefsHelper.putLong(app, "leaveTime", System.currentTimeMillis() / 1000L);
        // delay_time "24" becomes a repeat interval of 24 hours on the alarm with request code 3.
        receive(push("msg_type", "retarget_mai", "msg_idx", "service_start", "delay_time", "24"));
        ShadowAlarmManager.ScheduledAlarm mai = alarm(alarms(), 3);
        assertEquals(TimeUnit.HOURS.toMillis(24), mai.interval);
        assertEquals("MAI", shadowOf(mai.operation).getSavedIntent().getStringExtra("msg_type"));
        receive(push("msg_type", "retarget_mai", "msg_idx", "service_close"));
        assertNull(alarm(alarms(), 3));
        // With ps_retarget false, a retarget_mai push with an ordinary index shows no
        // notification.
        PrefsHelper.putBoolean(app, "ps_retarget", false);
        receive(push("msg_type", "retarget_mai", "msg_idx", "201"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void notificationIsFilledAndLeadsBackToTheMainScreen() {
        // userName fills the #USER# token of the default message.
        PrefsHelper.putString(app, "userName", "Kim");
        receive(push());
        Notification n = notifications().get(0);
        assertEquals("message", n.getChannelId());
        assertEquals("Hello Kim", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent maps short_cut to openurl, msg_type to openType and msg_idx to
        // pushCheckIdx.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://www.shop.example/event", open.getStringExtra("openurl"));
        assertEquals("push", open.getStringExtra("openType"));
        assertEquals("101", open.getStringExtra("pushCheckIdx"));
    }

    @Test
    public void textColourSelectsTheCustomLayoutOtherwiseBigText() {
        // A text_color of two values separated by "|" posts a retarget notification under id 2
        // with the noti_style layout; the plain push uses id getMonthDayHour() with BigTextStyle
        // and no content view.
        receive(push("msg_type", "retarget", "text_color", "ffffff|000000"));
        receive(push());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.layout.noti_style, shadowOf(manager).getNotification(2).contentView.getLayoutId());
        Notification plain = shadowOf(manager).getNotification(PushUtils.getMonthDayHour());
        assertNull(plain.contentView);
        assertEquals(Notification.BigTextStyle.class.getName(), plain.extras.getString(Notification.EXTRA_TEMPLATE));

        // A message with only title and msg is still shown, under the same id as the plain push
        // above.
        receive(new RemoteMessage.Builder("x@gcm").addData("title", "Shop").addData("msg", "Hi").build()); // no type, colour, popup or image
        assertEquals("Hi", shadowOf(manager).getNotification(PushUtils.getMonthDayHour()).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void badgeCountsNewsCouponsAndPushesButNotRetargets() {
        // Expected badge: 2 news + 1 coupon + 1 new push = 4; the retarget push sends no badge
        // broadcast, so exactly one is counted.
        PrefsHelper.putInt(app, "badge_news", 2);
        PrefsHelper.putInt(app, "badge_coupon", 1);
        receive(push());
        receive(push("msg_type", "retarget"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int badges = 0;
        for (Intent i : sent) {
            if (i.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) {
                badges++;
                assertEquals(4, i.getIntExtra("badge_count", 0));
            }
        }
        assertEquals(1, badges);
        assertEquals(Integer.valueOf(1), PrefsHelper.getInt(app, "badge_push", 0));
        // Notifications on the "message" channel carry number 4, all others 0.
        for (Notification n : notifications()) assertEquals(n.getChannelId().equals("message") ? 4 : 0, n.number);
    }

    @Test
    public void retargetMaiNamesTheFavouriteProduct() {
        // Two favourite items are stored; the test expects the second, "Red shoes", in the text
        // and its link in the tap intent.
        PrefsHelper.putString(app, "favor_items", "{\"items\":[{\"title\":\"Old bag\",\"link\":\"https://www.shop.example/p/1\",\"thum\":\"\"},"
                + "{\"title\":\"Red shoes\",\"link\":\"https://www.shop.example/p/2\",\"thum\":\"\"}]}");
        receive(push("msg_type", "retarget_mai", "msg", "#PRODUCT# is waiting", "short_cut", "https://www.shop.example/"));
        Notification n = notifications().get(0);
        assertEquals("retarget", n.getChannelId());
        assertEquals("Red shoes is waiting", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The product link gets tracking query parameters appended.
        assertEquals("https://www.shop.example/p/2?utm_source=dalrofen_mai_retarget&utm_medium=favor&dalrofen_reno=0",
                shadowOf(n.contentIntent).getSavedIntent().getStringExtra("openurl"));
        // The no_retarget counter ends at 1 after this one retarget push.
        assertEquals(Integer.valueOf(1), PrefsHelper.getInt(app, "no_retarget", 0));
    }

    @Test
    public void popupYOpensTheMessageDialog() {
        // No userName is set here, so #USER# is replaced by the fallback text asserted below.
        receive(push("popup", "Y"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowMSGActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("Hello 회원", shown.getStringExtra("msg"));
        assertEquals("https://www.shop.example/event", shown.getStringExtra("openUrl"));
    }

    @Test
    public void popupRSetsTheReminderAlarm() {
        long before = System.currentTimeMillis();
        // "R_30" schedules request code 1 at least 30 minutes ahead; its intent has msg_type
        // push_reminder and an emptied popup.
        receive(push("popup", "R_30"));
        ShadowAlarmManager.ScheduledAlarm reminder = alarm(alarms(), 1);
        assertTrue(reminder.triggerAtTime >= before + TimeUnit.MINUTES.toMillis(30));
        Intent intent = shadowOf(reminder.operation).getSavedIntent();
        assertEquals("push_reminder", intent.getStringExtra("msg_type"));
        assertEquals("", intent.getStringExtra("popup"));
    }

    @Test
    public void popupPFromTheWorkerThreadShowsTheReminderBannerAtMostTwiceAndItsTapOpensThePush() throws Exception {
        // Uncaught exceptions on another thread would not fail the test by themselves, so the
        // handler stores them in failed for the assertion after join.
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        Throwable[] failed = new Throwable[1];
        Thread worker = new Thread(() -> service.onMessageReceived(push("popup", "P")));
        worker.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
        worker.start();
        worker.join();
        assertNull(failed[0]);
        // idleFor runs main-looper work posted with up to two seconds of delay.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushBannerService.class.getName(), start.getComponent().getClassName());
        // Consumes an earlier stop record so that the check after the banners sees the stop that
        // follows them.
        shadowOf(app).getNextStoppedService();
        Robolectric.buildService(PushBannerService.class, start).create().startCommand(0, 1);
        PushBannerActivity shown = null;
        // Each screen-off broadcast must start a banner; after the second, the service stops and
        // push_reminder_count is removed.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            Intent banner = shadowOf(app).getNextStartedActivity();
            assertEquals(PushBannerActivity.class.getName(), banner.getComponent().getClassName());
            shown = Robolectric.buildActivity(PushBannerActivity.class, banner).setup().get();
        }
        assertEquals(PushBannerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(PrefsHelper.contains(app, "push_reminder_count"));
        // Tapping the last banner opens the push with openType "push", and no notification is
        // posted.
        shown.bannerBody.performClick();
        assertEquals("push", shadowOf(app).getNextStartedActivity().getStringExtra("openType"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aNewerReminderReplacesTheBannerOfTheOneBefore() {
        ServiceController<PushBannerService> service = Robolectric.buildService(PushBannerService.class).create();
        // Two start commands, with start ids 1 and 2, arrive before any screen-off.
        service.withIntent(new Intent().putExtra("msg", "first")).startCommand(0, 1);
        service.withIntent(new Intent().putExtra("msg", "second")).startCommand(0, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second", shadowOf(app).getNextStartedActivity().getStringExtra("msg"));
        // Only the second message's banner starts; no further activity follows.
        assertNull(shadowOf(app).getNextStartedActivity());
        service.destroy();
    }

    @Test
    public void ps4WithTheScreenOffOpensThePopupOverTheLockScreen() {
        // ps4 on and a non-interactive PowerManager make the push open PushPopupActivity instead.
        PrefsHelper.putBoolean(app, "ps4", true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        receive(push());
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PushPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("push", popup.getStringExtra("openType"));
    }

    @Test
    public void maiAlarmAsksTheServerForARetargetPush() throws Exception {
        // An explicit broadcast with the same MAI extra that the request code 3 alarm carries; it
        // should send op "check" with send_code "MAI".
        app.sendBroadcast(new Intent(app, NotiReceiver.class).putExtra("msg_type", "MAI"));
        await(() -> StubServer.received("push_checker.php").length() >= 1);
        assertEquals("check", StubServer.received("push_checker.php").getJSONObject(0).getString("op"));
        assertEquals("MAI", StubServer.received("push_checker.php").getJSONObject(0).getString("send_code"));
    }

    @Test
    public void appReportAlarmIsReArmedByTheServersReportTime() throws Exception {
        long before = System.currentTimeMillis();
        // The app_report alarm is re-armed under request code 2 at least 24 hours ahead, and
        // reportDate becomes today.
        app.sendBroadcast(new Intent(app, NotiReceiver.class).putExtra("msg_type", "app_report"));
        await(() -> alarm(alarms(), 2) != null);
        assertTrue(alarm(alarms(), 2).triggerAtTime >= before + TimeUnit.HOURS.toMillis(24));
        assertEquals(PushUtils.getTodayDate(), PrefsHelper.getString(app, "reportDate", ""));
    }

    @Test
    public void reminderOfARetargetMaiPushIsShownFromTheAlarm() {
        // No favourites are stored, so when the R_10 reminder fires, #PRODUCT# is replaced by the
        // fixed placeholder text asserted below.
        receive(push("msg_type", "retarget_mai", "msg", "#PRODUCT# is waiting", "popup", "R_10"));
        ShadowAlarmManager.ScheduledAlarm reminder = alarm(alarms(), 1);
        alarms().fireAlarm(reminder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        assertEquals("~상품명~ is waiting", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
