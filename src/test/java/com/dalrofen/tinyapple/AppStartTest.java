/*
 * Follows a cold start: the manifest's application and launcher activity, the main screen loading
 * the base URL and starting the splash, and the splash finishing within three seconds of looper
 * time while the main screen shows a dialog.
 */
package com.dalrofen.tinyapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheSplashWhichHandsOverToTheMainScreen() throws Exception {
        MainTestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DalrofenApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup runs create, start and resume, so the load and the splash start happen inside it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(PushUtils.getBaseUrl(app), shadowOf(main.webView).getLastLoadedUrl());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        // The main looper is paused, so the splash can only finish once its clock has advanced;
        // three seconds is enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        // the main screen took over: it asks for push consent
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
