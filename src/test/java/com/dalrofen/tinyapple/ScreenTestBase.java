/*
 * Shared setup for the settings-screen tests. Before each test it prepares the device through
 * MainTestSupport, launches MainActivity and waits until launch has stored the home URL. It then
 * drains the main looper and clears the queue of started activities, so each test sees only the
 * activities it starts itself. Subclasses open a screen from main and check its Intent with next.
 * They drive list rows through row, tapRow and rowSwitch, which find a row by a value in its
 * HashMap item.
 */
package com.dalrofen.tinyapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Switch;
import com.dalrofen.tinyapple.stub.StubServer;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server and the main screen, which the other screens are opened from. */
public abstract class ScreenTestBase {
    Application app;
    MainActivity main;

    @After
    public void quiet() {
        MainTestSupport.quiet();
    }

    @Before
    public void openMainScreen() throws Exception {
        MainTestSupport.device();
        app = RuntimeEnvironment.getApplication();
        main = MainTestSupport.launch().get();
        // Polls until launch has written homeurl, so each test begins after that step of start-up.
        waitFor(() -> PrefsHelper.getString(app, "homeurl", "").equals("https://www.shop.example/"));
        idle(1);
        // Forgets activities started during launch; without this, next() would return the launch's
        // own Intents.
        shadowOf(app).clearNextStartedActivities();
    }

    static void waitFor(BooleanSupplier done) {
        try {
            // Fails the test if MainTestSupport.await gives up before the condition holds. An
            // interrupt is rethrown unchecked, so callers need no throws clause.
            assertTrue("no answer in time", MainTestSupport.await(done));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Every parameter map the stand-in received for that file name. */
    static JSONArray received(String name) {
        try {
            return StubServer.received(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The settings screen the way the settings tab opens it. */
    SettingsActivity openSettings() {
        main.webView.openSettings();
        // The settings tab only records an Intent here, so the activity is built by hand from that
        // Intent after next() has checked that it targets SettingsActivity.
        return Robolectric.buildActivity(SettingsActivity.class, next(SettingsActivity.class)).setup().get();
    }

    Intent next(Class<? extends Activity> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns the first position whose item map holds value under key. Because value.equals is
     * called, a null in the map never matches, and no match fails the test with AssertionError.
     */
    static int row(BaseAdapter adapter, String key, String value) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (value.equals(((HashMap<?, ?>) adapter.getItem(i)).get(key))) return i;
        }
        throw new AssertionError("no row " + key + "=" + value);
    }

    static void tapRow(Activity screen, BaseAdapter adapter, String key, String value) {
        ListView list = screen.findViewById(R.id.listview);
        int position = row(adapter, key, value);
        // Builds a fresh row view and passes it, with the position as the id too, the way a real
        // tap on that row reaches the list's click listener.
        list.performItemClick(adapter.getView(position, null, list), position, position);
    }

    static Switch rowSwitch(Activity screen, BaseAdapter adapter, String type) {
        return adapter.getView(row(adapter, "type", type), null, screen.findViewById(R.id.listview)).findViewById(R.id.listswitch);
    }

}
