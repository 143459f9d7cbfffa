/*
 * Application subclass that holds process-wide state: static fields for the rest of the app, a
 * count of started activities that drives a three-value foreground state, and a rotation-settings
 * observer that is live only while an activity is resumed. onCreate applies the saved language,
 * installs a default exception handler that posts a crash report, and initialises Firebase and
 * notification channels. It then registers the lifecycle tracker that keeps the count and the
 * observer.
 */
package com.dalrofen.tinyapple;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

public class DalrofenApplication extends Application {
    /**
     * Set in onCreate from the current locale's country code, or to KR when that lookup throws.
     */
    public static String country = "";
    public static String recomTabTitle = "";
    public static String recomIconShape = "";
    public static String deviceId = "";
    public static Boolean appInForeground = true;

    /**
     * Static lists of string maps shared across the process; this class creates them once and
     * never resets them.
     */
    public static ArrayList<HashMap<String, String>> recentItems = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> savedItems = new ArrayList<HashMap<String, String>>();

    private ForegroundState foregroundState;
    Activity currentActivity;
    public int displayRotation;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it equals the number of
     * activities currently started.
     */
    private int startedActivityCount;
    public String pushSettingsJson;
    public String pageTitle;
    /**
     * Keeps the handler that was the default before onCreate replaced it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private ContentObserver rotationObserver;


    public DalrofenApplication() {
        foregroundState = ForegroundState.FOREGROUND;
        startedActivityCount = 0;
        displayRotation = 0;
        pushSettingsJson = "";
        pageTitle = "";
        // new Handler() binds to the looper of the thread that runs the constructor, so the
        // observer's callbacks are delivered on that thread.
        rotationObserver = new AppRotationObserver(this, new Handler());
    }

    /**
     * True only when exactly one activity is started: a count of 1 gives 1 - 1 == 0.
     */
    public boolean hasSingleStartedActivity() {
        return startedActivityCount - 1 == 0;
    }

    public boolean isReturnedToForeground() {
        return foregroundState.ordinal() == DalrofenApplication.ForegroundState.RETURNED_TO_FOREGROUND.ordinal();
    }

    public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
        public void uncaughtException(Thread thread, Throwable throwable) {
            Context context = DalrofenApplication.this.getApplicationContext();
            // The report is the version name, thread name and exception text joined by a spaced
            // dash, followed by one indented at-line per stack frame.
            String report = PushUtils.getAppVersionName(context) + " - " + thread.getName() + " - " + throwable.toString() + "\n";
            StackTraceElement[] stackTrace = throwable.getStackTrace();
            for (StackTraceElement element : stackTrace) {
                report = report + "    at " + element + "\n";
            }

            // When both the lockScreen and lockEnable preferences are true, the lock screen
            // service is started again. From Android O a foreground-service start is used, because
            // plain startService is restricted for background apps there.
            if (PrefsHelper.getBoolean(context, "lockScreen", false).booleanValue() && PrefsHelper.getBoolean(context, "lockEnable", false).booleanValue()) {
                ComponentName componentName = new ComponentName(context.getPackageName(), LockScreenService.class.getName());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent().setComponent(componentName));
                } else {
                    context.startService(new Intent().setComponent(componentName));
                }
            }

            String appUid = PrefsHelper.getString(context, "app_uid", "");
            CrashReportRequest request = new CrashReportRequest(this, Request.Method.POST, "https://api.appbuilder.example/API5.5/app_debug.php", new KillProcessCallback(this), new CrashExitListener(this), appUid, report);
            // The request is queued asynchronously; the callbacks given above decide when the
            // process ends.
            // Sent and answered on threads of its own: after a crash on the main thread, its loop
            // no longer runs.
            RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
                    new ExecutorDelivery(Executors.newSingleThreadExecutor()));
            // The queue is started here with one network thread and no cache, and the request
            // added next is dispatched by that worker.
            queue.start();
            queue.add(request);

        }
    }

    public class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The observer is dropped on pause and on destroy and registered again on resume, so
            // it listens only while an activity is resumed.
            if (AppConstants.ALLOW_ROTATION) {
                getContentResolver().unregisterContentObserver(rotationObserver);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (AppConstants.ALLOW_ROTATION) {
                getContentResolver().unregisterContentObserver(rotationObserver);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Every resume overwrites currentActivity with the activity just resumed.
            currentActivity = activity;
            if (AppConstants.ALLOW_ROTATION) {
                PushUtils.lockOrientation(currentActivity);
                // After the resumed activity's orientation is locked, this watches the
                // accelerometer-rotation system setting, descendant URIs included.
                getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The first started activity after a count of 0 marks a return to the foreground,
            // first launch included, and a second one makes the state plain FOREGROUND. For
            // example, A starts (count 1, RETURNED_TO_FOREGROUND), then B starts before A stops
            // (count 2, FOREGROUND).
            if (++startedActivityCount == 1) {
                foregroundState = ForegroundState.RETURNED_TO_FOREGROUND;
            } else if (startedActivityCount > 1) {
                foregroundState = ForegroundState.FOREGROUND;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            --startedActivityCount;
            // Only a count of zero started activities counts as going to the background.
            if (startedActivityCount == 0) {
                foregroundState = ForegroundState.BACKGROUND;
            }
        }
    };

    public enum ForegroundState {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            country = getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            //Location could not be determined
            country = "KR";
        }

        // A saved set_lang must have the form language_COUNTRY: en_US gives Locale(en, US), and
        // anything after a second underscore is ignored. An empty value keeps the system locale.
        String set_lang = PrefsHelper.getString(this, "set_lang", "");
        if(!set_lang.equals("")){
            String[] set_lang_split = set_lang.split("_");
            Locale myLocale = new Locale(set_lang_split[0], set_lang_split[1]);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.setLocale(myLocale);
            // The new Configuration carries only the locale, and it is applied to the
            // application's resources with the current display metrics.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        // The handler is replaced before the Firebase and channel setup, so a crash in those later
        // steps is reported too.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler());

        com.google.firebase.FirebaseApp.initializeApp(this);

        //Notification Channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O, so older versions skip this step.
            PushUtils.createNotificationChannels(this, true, true, true);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }
}
