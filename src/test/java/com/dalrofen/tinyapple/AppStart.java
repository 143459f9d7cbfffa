/*
 * Keeps its own back stack of activity controllers, newest at the head; each step of start
 * advances the main looper, opens every activity the app started, closes finished ones from the
 * top and logs new loads of the main web view. open and close move screens through pause, setup,
 * stop, restart and resume in the order Android uses, and carry a result back to the screen that
 * asked for it.
 */
package com.dalrofen.tinyapple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (README: mvn test -Dtest=AppStart; not part of the plain test run). Robolectric plays the phone: it makes
 * the application named in the manifest, starts the launcher activity, then every activity the app itself starts,
 * moving each through its lifecycle as Android would and running the main looper between steps, with the stand-in
 * server of stubs/ answering. It prints each screen reached and each URL the main web view is asked to load, and
 * writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Maps an opened activity to the start-for-result request that made it, so close can hand its
     * result to the screen below.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> forResult = new HashMap<>();
    private final File shots = new File("target/screens");
    /**
     * The last URL and reload count seen, so each load and reload is printed once.
     */
    private String lastUrl;
    private int reloads;

    @Test
    public void start() throws Exception {
        MainTestSupport.device(); // a device id and a signed package, as a phone has; the stand-in server
        shots.mkdirs();
        System.out.println("application: " + app.getClass().getName());
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The loop also ends once every screen has closed.
        for (int step = 0; step < 200 && !screens.isEmpty(); step++) { // 20 s of the app's time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10); // answers arrive on Volley's threads
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                open(next);
            }
            // Finished screens are closed from the top only, so a finishing screen below a live
            // one waits until the one above it closes.
            while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
                close();
            }
            watchMainWebView();
        }
        // Screens still open at the end are photographed too, top first.
        for (ActivityController<? extends Activity> screen : screens) {
            shoot(screen.get());
        }
    }

    private void open(Intent intent) throws Exception {
        // Intents without a component or for another package are printed and dropped.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("outside the app: " + intent);
            return;
        }
        ActivityController<? extends Activity> below = screens.peek();
        // The request is read from the screen below before its next start is taken, and consumed
        // only when it matches this intent by filterEquals, which compares action, data, type,
        // class and categories but not extras.
        ShadowActivity.IntentForResult request = below == null ? null : shadowOf(below.get()).peekNextStartedActivityForResult();
        if (below != null) {
            below.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The screen below is paused before the new one is set up and stopped after it, as Android
        // pauses the old activity before the new one resumes.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        if (request != null && request.intent.filterEquals(intent)) {
            shadowOf(below.get()).getNextStartedActivityForResult();
            forResult.put(screen.get(), request);
        }
        screens.push(screen);
        System.out.println("screen: " + type.getSimpleName());
        if (below != null) {
            below.stop();
        }
    }

    private void close() throws Exception {
        ActivityController<? extends Activity> screen = screens.pop();
        // The picture is taken before pausing, showing the screen as last seen.
        shoot(screen.get());
        screen.pause();
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) {
            // A waiting request gets the closed screen's result code and intent before the screen
            // below restarts and resumes, so the result arrives ahead of its onResume.
            ShadowActivity.IntentForResult request = forResult.remove(screen.get());
            if (request != null) {
                shadowOf(below.get()).receiveResult(request.intent, shadowOf(screen.get()).getResultCode(),
                        shadowOf(screen.get()).getResultIntent());
            }
            below.restart().resume();
            System.out.println("screen: " + below.get().getClass().getSimpleName() + " (back)");
        }
        // The closed screen is stopped and destroyed only after the one below has resumed.
        screen.stop().destroy();
    }

    private void watchMainWebView() {
        // Nothing is watched until MainActivity has set its static context and built its web view.
        if (MainActivity.appContext == null || ((MainActivity) MainActivity.appContext).webView == null) {
            return;
        }
        DalrofenWebView webView = ((MainActivity) MainActivity.appContext).webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        if (url != null && !url.equals(lastUrl)) {
            System.out.println("main web view loads: " + url);
            lastUrl = url;
        }
        if (shadowOf(webView).getReloadInvocations() > reloads) {
            reloads = shadowOf(webView).getReloadInvocations();
            System.out.println("main web view reloads: " + url);
        }
    }

    private void shoot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A window not yet laid out has zero size, and no bitmap can be made of it.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Files are numbered by how many the folder already holds, e.g. with two pictures there
        // the next is 3-MainActivity.png; pictures left from an earlier run count as well.
        File file = new File(shots, (shots.list().length + 1) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }
}
