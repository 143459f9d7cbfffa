package com.dalrofen.tinyapple;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.dalrofen.tinyapple.stub.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Steps the main-screen tests share: the device's part, the launch, and waiting for the stand-in's answers. */
final class MainTestSupport {
    static final String ANDROID_ID = "a1b2c3d4e5f60718";

    private MainTestSupport() { }

    /** What a phone has and Robolectric's does not (a device id, a signed package), and a fresh stand-in server. */
    static void device() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
        StubServer.start();
        StubServer.reset();
    }

    /** Cancels what a test left in flight, so that no late answer reaches the next test. */
    static void quiet() {
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll(request -> true);
    }

    /** Starts the main screen with this intent, then its splash over it as Android would, until the splash hands over. */
    static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main.pause();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, next).setup();
        main.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        splash.pause();
        main.restart().resume();
        splash.stop().destroy();
        return main;
    }

    static ActivityController<MainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Runs the main looper, its clock in step with real time, until done holds (the stand-in answers on Volley's threads); false after 10 s. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** The alarm the app set for NotiReceiver, or null. */
    static ShadowAlarmManager.ScheduledAlarm notiAlarm() {
        Context app = RuntimeEnvironment.getApplication();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NotiReceiver.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    static int count(String file) {
        try {
            return StubServer.received(file).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String last(String file, String key) {
        try {
            org.json.JSONArray got = StubServer.received(file);
            return got.getJSONObject(got.length() - 1).optString(key);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
