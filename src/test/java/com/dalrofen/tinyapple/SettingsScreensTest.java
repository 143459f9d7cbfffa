/*
 * Tests for SettingsActivity and the screens it opens. Each test seeds preferences, opens settings
 * through the inherited helper and drives rows by their type or code value. It then checks the
 * Intents started, the prefs stored and the parameters StubServer recorded. The tests cover the
 * news row and tester registration, the push switch against the system notification setting, and
 * the notification topics. They also cover picking a language and restarting, the lock switch, and
 * the update check.
 */
package com.dalrofen.tinyapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Switch;
import com.dalrofen.tinyapple.stub.StubServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, the push switch, the notification settings and the language picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends ScreenTestBase {
    @Test
    public void settingsListsTheServerMenuOpensAFeedAndRegistersATesterOnTheEighthVersionTap() throws Exception {
        // Seeded before openSettings so the adapter finds it when filled: the news entry becomes
        // the row of type news, and its title Shop news is passed on as the feed title.
        PrefsHelper.putString(app, "settings_menu", "news{}Shop news{|}pms{}Messages{|}cscenter{}0212345678");
        // A nonzero news badge is expected to mark the news row with new = 1.
        PrefsHelper.putInt(app, "badge_news", 2);
        PrefsHelper.putBoolean(app, "pushEnable", true);
        PrefsHelper.putString(app, "updatever", "1.0");
        SettingsActivity settings = openSettings();

        assertEquals("1", settings.adapter.getItem(row(settings.adapter, "type", "news")).get("new"));
        tapRow(settings, settings.adapter, "type", "news");
        Intent feed = next(WebviewActivity.class);
        assertEquals("https://api.appservice.example/API5.5/news_feed.php", feed.getStringExtra("url"));
        assertEquals("Shop news", feed.getStringExtra("title"));
        assertTrue(feed.getBooleanExtra("isApi", false));

        // Eight taps on the version row trigger tester registration. The request is sent
        // asynchronously, so the test polls the stub's log instead of checking at once.
        for (int tap = 0; tap < 8; tap++) tapRow(settings, settings.adapter, "type", "version");
        waitFor(() -> received("register_tester.php").length() >= 1);
        JSONObject sent = received("register_tester.php").getJSONObject(0);
        // The registration carries the app_uid kept in prefs.
        assertEquals(PrefsHelper.getString(app, "app_uid", ""), sent.getString("app_uid"));
        waitFor(() -> "Registered as a tester".equals(ShadowToast.getTextOfLatestToast()));

        // The close button finishes the settings screen.
        settings.findViewById(R.id.closeBtn).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pushSwitchTurnsPushOnAtTheServerAndSendsTurningOffToTheNotificationSettings() throws Exception {
        // Push starts off, so the first tap on the switch means turning it on.
        PrefsHelper.putBoolean(app, "pushEnable", false);
        SettingsActivity settings = openSettings();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While system notifications are blocked, turning push on opens the system's app
        // notification settings and leaves pushEnable false.
        shadowOf(notifications).setNotificationsEnabled(false);
        rowSwitch(settings, settings.adapter, "push").performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(PrefsHelper.getBoolean(app, "pushEnable", true));

        // Once notifications are allowed, the same tap stores pushEnable true and reports
        // push_agree 1 to push_state.php. The last recorded call is read, since earlier calls may
        // already be in the log.
        shadowOf(notifications).setNotificationsEnabled(true);
        rowSwitch(settings, settings.adapter, "push").performClick();
        assertTrue(PrefsHelper.getBoolean(app, "pushEnable", false));
        waitFor(() -> received("push_state.php").length() > 0);
        JSONArray sent = received("push_state.php");
        assertEquals("1", sent.getJSONObject(sent.length() - 1).getString("push_agree"));

        // A fresh view is fetched so it reflects push being on. Tapping it then leaves the switch
        // checked and opens NotiSettingsActivity instead of turning push off.
        Switch push = rowSwitch(settings, settings.adapter, "push");
        push.performClick();
        assertTrue(push.isChecked());
        next(NotiSettingsActivity.class);
        assertTrue(PrefsHelper.getBoolean(app, "pushEnable", false));
    }

    @Test
    public void notificationSettingsShowTheServerTopicsAndSendEachToggle() throws Exception {
        PrefsHelper.putBoolean(app, "pushEnable", true);
        SettingsActivity settings = openSettings();
        ListView list = settings.findViewById(R.id.listview);
        // The sublistmenu button inside the push row opens the notification settings screen.
        settings.adapter.getView(row(settings.adapter, "type", "push"), null, list).findViewById(R.id.sublistmenu).performClick();
        NotiSettingsActivity noti = Robolectric.buildActivity(NotiSettingsActivity.class, next(NotiSettingsActivity.class)).setup().get();
        SettingsAdapter2 rows = (SettingsAdapter2) ((ListView) noti.findViewById(R.id.listview)).getAdapter();

        // Topic rows arrive after the screen is built, so the test waits until the adapter holds
        // more than two rows.
        waitFor(() -> rows.getCount() > 2);
        assertEquals("Quiet hours", rows.getItem(row(rows, "type", "etiquette")).get("list"));
        row(rows, "type", "ps4");
        // Toggling etiquette sends op etiquette to push_state.php and sets its on flag to 0 in the
        // application's pushSettingsJson.
        rowSwitch(noti, rows, "etiquette").performClick();
        waitFor(() -> received("push_state.php").toString().contains("\"op\":\"etiquette\""));
        assertEquals("0", new JSONObject(((DalrofenApplication) app).pushSettingsJson).getJSONObject("etiquette").getString("on"));
        // The ps4 switch is checked through a boolean pref of the same name.
        rowSwitch(noti, rows, "ps4").performClick();
        assertTrue(PrefsHelper.getBoolean(app, "ps4", false));

        noti.findViewById(R.id.closeBtn).performClick();
        assertTrue(noti.isFinishing());
    }

    @Test
    public void languagePickerAsksThenRestartsTheMainScreenInTheChosenLanguage() {
        // The app offers ko, en and ja, separated by pipes. Under the default test locale the
        // language row shows English, and the en row is marked on = 1.
        PrefsHelper.putString(app, "app_lang", "ko|en|ja");
        SettingsActivity settings = openSettings();
        assertEquals("English", settings.adapter.getItem(row(settings.adapter, "type", "lang")).get("subtxt"));
        tapRow(settings, settings.adapter, "type", "lang");
        LangSettingsActivity lang = Robolectric.buildActivity(LangSettingsActivity.class, next(LangSettingsActivity.class)).setup().get();
        assertEquals("1", lang.adapter.getItem(row(lang.adapter, "code", "en")).get("on"));

        tapRow(lang, lang.adapter, "code", "ja");
        // Confirming the dialog stores ja joined by an underscore to the app's country in
        // set_lang, then restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        assertEquals("ja_" + DalrofenApplication.country, PrefsHelper.getString(app, "set_lang", ""));
        Intent restart = next(MainActivity.class);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Dialog history is cleared so the wait below can only see an alert from the relaunched
        // main screen.
        ShadowAlertDialog.reset();
        MainTestSupport.launch(restart);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The alert from the relaunch is in Japanese, which shows the saved language reached the
        // new launch.
        assertEquals("このアプリのサービスは終了しました。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void aDeviceLanguageOutsideTheAppsListIsShownByItsCode() {
        // With the device locale fr-FR and only ko and en offered, the row shows the raw code fr
        // and the en row is not marked on.
        PrefsHelper.putString(app, "app_lang", "ko|en");
        SettingsActivity settings = openSettings();
        assertEquals("fr", settings.adapter.getItem(row(settings.adapter, "type", "lang")).get("subtxt"));
        tapRow(settings, settings.adapter, "type", "lang");
        LangSettingsActivity lang = Robolectric.buildActivity(LangSettingsActivity.class, next(LangSettingsActivity.class)).setup().get();
        assertEquals("0", lang.adapter.getItem(row(lang.adapter, "code", "en")).get("on"));
    }

    @Test
    public void lockSwitchTurnsOffWithoutLoginButAsksForLoginToTurnOn() {
        // Lock is enabled, but the empty dalrofenID means no member is logged in.
        PrefsHelper.putBoolean(app, "lockScreen", true);
        PrefsHelper.putBoolean(app, "lockEnable", true);
        PrefsHelper.putString(app, "dalrofenID", "");
        SettingsActivity settings = openSettings();

        // Turning lock off needs no login: the tap clears lockEnable and stops LockScreenService.
        rowSwitch(settings, settings.adapter, "lock").performClick();
        assertFalse(PrefsHelper.getBoolean(app, "lockEnable", true));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Turning lock back on without an ID opens LoginActivity and leaves lockEnable false.
        rowSwitch(settings, settings.adapter, "lock").performClick();
        next(LoginActivity.class);
        assertFalse(PrefsHelper.getBoolean(app, "lockEnable", true));
    }

    @Test
    public void versionsAreComparedByNumberNotAsText() throws Exception {
        // Installed 1.9 against server 1.10: as text "1.10" sorts before "1.9", but by number 10 >
        // 9, so tapping the version row must show the update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        PrefsHelper.putString(app, "updatever", "1.10");
        SettingsActivity settings = openSettings();
        tapRow(settings, settings.adapter, "type", "version");
        assertNotNull(settings.updateDialog);
        assertTrue(settings.updateDialog.isShowing());

        // With checkActivities on, startActivity throws when nothing resolves the Intent. With no
        // store to open, the update dialog stays showing after the right button.
        shadowOf(app).checkActivities(true); // no app store on this phone
        settings.updateDialog.findViewById(R.id.bt_right).performClick();
        assertTrue(settings.updateDialog.isShowing());
    }
}
