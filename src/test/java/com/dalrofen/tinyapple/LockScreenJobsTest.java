/*
 * Exercises the lock screen against the stub server: the settings switch and boot receiver start
 * and stop LockScreenService, screen broadcasts start LockScreenActivity unless a call is going
 * on, the activity builds its pages from stored JSON and unlocks by a drag, and BannerManager
 * syncs banners and settings. setUp gives every test a uid, a member id and the lockScreen flag,
 * and the preferences one step writes are what the next step reads.
 */
package com.dalrofen.tinyapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrofen.tinyapple.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

/** The lock screen, from the switch, boot, a screen-off broadcast or a tap. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void quiet() {
        MainTestSupport.quiet();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        PrefsHelper.putString(app, "app_uid", "uid-lock");
        PrefsHelper.putString(app, "dalrofenID", "tester");
        PrefsHelper.putBoolean(app, "lockScreen", true);
    }

    /**
     * Two banners, idx 11 and 12, with their images and links, stored as lockjson for the activity
     * to page through.
     */
    private static final String LOCKJSON = "{\"result\":[{\"code\":\"1\"}],\"banner\":["
            + "{\"idx\":\"11\",\"banner\":\"https://api.dalrofen.co.kr/images/lock1.png\",\"link\":\"https://www.shop.example/product/11\"},"
            + "{\"idx\":\"12\",\"banner\":\"https://api.dalrofen.co.kr/images/lock2.png\",\"link\":\"https://www.shop.example/event/12\"}]}";

    /**
     * Builds an items list of n entries whose code, image, link and title all carry the index,
     * e.g. items(2) yields codes 0 and 1.
     */
    private static String items(int n) {
        StringBuilder s = new StringBuilder("{\"items\":[");
        for (int i = 0; i < n; i++) {
            s.append(i > 0 ? "," : "").append("{\"code\":\"").append(i).append("\",\"thum\":\"https://www.shop.example/images/p")
                    .append(i).append(".png\",\"link\":\"https://www.shop.example/p/").append(i).append("\",\"title\":\"Item ").append(i).append("\"}");
        }
        return s.append("]}").toString();
    }

    @Test
    public void settingsSwitchStartsAndStopsTheServiceAndBootRestartsIt() throws Exception {
        // One lock row, switched off, gives the adapter the position 0 that setLockEnabled acts
        // on.
        SettingsAdapter adapter = new SettingsAdapter(app);
        HashMap<String, String> row = new HashMap<>();
        row.put("type", "lock");
        row.put("list", "item");
        row.put("on", "0");
        adapter.addItem(row);
        // Switching it on writes lockEnable and starts LockScreenService, which goes to the
        // foreground with notification id 9 and fetches lockjson from the server.
        adapter.setLockEnabled(0, true);
        assertTrue(PrefsHelper.getBoolean(app, "lockEnable", false));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), start.getComponent().getClassName());
        LockScreenService service = Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 1).get();
        assertEquals(9, shadowOf(service).getLastForegroundNotificationId());
        PushJobsTest.await(() -> PrefsHelper.contains(app, "lockjson"));

        // While enabled, boot starts the service again; after switching off, the service is
        // stopped and boot starts nothing.
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        adapter.setLockEnabled(0, false);
        assertFalse(PrefsHelper.getBoolean(app, "lockEnable", true));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenOffShowsTheLockScreenOnceButNotDuringACall() {
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        // Two start commands, yet screen off starts LockScreenActivity once and nothing more is
        // queued.
        service.startCommand(0, 1).startCommand(0, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A foreground phone process marks a call, and screen on then starts nothing.
        ActivityManager.RunningAppProcessInfo phone = new ActivityManager.RunningAppProcessInfo("com.android.phone", 1, null);
        phone.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(phone));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // current versions list no other app's process: the call is known from the audio mode
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        service.destroy();
    }

    @Test
    public void lockScreenShowsClockAndPagesAndUnlocksBySliding() {
        PrefsHelper.putString(app, "lockjson", LOCKJSON);
        PrefsHelper.putString(app, "lockjson_item", items(3));
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Five pages: the two banners plus the three items.
        assertEquals(5, activity.viewPager.getAdapter().getCount());
        // The clock shows hours and minutes with AM or PM.
        assertTrue(activity.timeDisplay.getText().toString().matches("\\d{1,2}:\\d\\d"));
        assertTrue(activity.ampmDisplay.getText().toString().matches("AM|PM"));
        // Back is ignored and the screen stays.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        View handle = activity.dragButton;
        int[] from = new int[2];
        int[] to = new int[2];
        handle.getLocationOnScreen(from);
        activity.unlockButton.getLocationOnScreen(to);
        // The drag runs from the handle's centre to the unlock button's centre in screen X at a
        // fixed y of 10, and ending at the button finishes the activity.
        float startX = from[0] + handle.getWidth() / 2f;
        float endX = to[0] + activity.unlockButton.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, startX, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, endX, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, endX, 10, 0));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void recentItemsAreTrimmedToTheLimitOnlyBesideBanners() {
        PrefsHelper.putString(app, "lockjson_item", items(10));
        PrefsHelper.putInt(app, "lock_limit", 8);
        PrefsHelper.putString(app, "lockjson", LOCKJSON);
        // With banners, the pages are capped at lock_limit, 8 in all though 2 banners and 10 items
        // are stored; with an empty banner list all 10 items show and the limit is not applied.
        assertEquals(8, Robolectric.buildActivity(LockScreenActivity.class).setup().get().viewPager.getAdapter().getCount());
        PrefsHelper.putString(app, "lockjson", "{\"banner\":[]}");
        assertEquals(10, Robolectric.buildActivity(LockScreenActivity.class).setup().get().viewPager.getAdapter().getCount());
    }

    @Test
    public void bannerSyncStoresTheAnswerCachesImagesAndATapReportsPoints() throws Exception {
        // The sync writes lock_limit 10 and sync_time 6 from the server's answer and saves the
        // banner images as banner0.png and banner1.png in the files dir, which the wait checks.
        BannerManager.initBanners(app);
        File banner1 = new File(app.getFilesDir(), "banner1.png");
        File banner0 = new File(app.getFilesDir(), "banner0.png");
        PushJobsTest.await(() -> banner0.exists() && banner1.exists());
        assertEquals(Integer.valueOf(10), PrefsHelper.getInt(app, "lock_limit", 0));
        assertEquals("6", PrefsHelper.getString(app, "sync_time", ""));

        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the first page posts the member id to check_banner_point.php, toasts the points,
        // finishes the lock screen and starts MainActivity.
        activity.viewPager.getChildAt(0).performClick();
        PushJobsTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("tester", StubServer.received("check_banner_point.php").getJSONObject(0).getString("mem_id"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("points"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverStopTurnsTheLockScreenOff() throws Exception {
        PrefsHelper.putBoolean(app, "lockEnable", true);
        // A server setting of N for lockscreen makes the sync clear lockEnable and stop the
        // service.
        StubServer.set("{\"settings\":{\"lockscreen\":\"N\"}}");
        BannerManager.initBanners(app);
        PushJobsTest.await(() -> !PrefsHelper.getBoolean(app, "lockEnable", true));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
