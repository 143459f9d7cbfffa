/*
 * Hosts the app's main web view and drives startup, server-driven configuration, popups,
 * shortcuts, push registration and background alarms. onCreate applies a saved locale, inflates
 * the layout, publishes itself as the static appContext, opens the splash screen, registers device
 * identifiers and calls initLayout, which turns the launching intent into a start URL and loads
 * it. handleAppCheckResponse turns a server JSON reply into preference values and popup fields,
 * then runs afterLoadSetup to show popups, update prompts and shortcuts. Nearly every setting
 * travels through PrefsHelper keys. Leaving the app schedules NotiReceiver alarms; returning to
 * the foreground cancels them.
 */
package com.dalrofen.tinyapple;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the install-referrer listener so that onInstallReferrerSetupFinished can store the
 * referrer string once the connection started in onCreate is ready.
 */
public class MainActivity extends AppCompatActivity implements com.android.installreferrer.api.InstallReferrerStateListener {

    /**
     * Registered in onResume and unregistered in onPause, onUserLeaveHint and onDestroy, and only
     * when AppConstants.ALLOW_ROTATION is set. The no-argument Handler binds to the looper of the
     * thread that constructs the activity.
     */
    private ContentObserver rotationObserver = new MainRotationObserver(this, new Handler());
    RelativeLayout mainBody;
    /**
     * "init" is a sentinel meaning no app check has completed yet. afterLoadSetup replaces it with
     * today's date. resolveIntentUrl triggers auto login only while it is still "init", and
     * onResume skips the nav-button refresh and uses a later date change to resend the app log.
     */
    private String lastCheckDate = "init";
    /**
     * Both values are set by handleAppCheckResponse only when the server's updatever differs from
     * the installed version. If the versions are equal, the values from an earlier check are kept.
     * showUpdateDialog picks its layout from forceUpdateType ("force1", "force2" or anything
     * else).
     */
    private boolean updateAvailable = false;
    private String forceUpdateType = "";
    /**
     * Set when the server asks for the app popup and no spop banner is offered. It is consumed
     * once, either by afterLoadSetup after a 1000 ms delay or by onResume, whichever clears it
     * first.
     */
    private boolean appPopupPending = false;
    /**
     * Set whenever a page or notice screen is about to open over the main view (continueStartup,
     * onNewIntent, showPushAgreement), so that afterLoadSetup does not stack the start popups on
     * top of it.
     */
    private boolean skipPopupFlow = false;
    /**
     * Raised by handleAppCheckResponse when the server's clear_cache token differs from the stored
     * clearDate. afterLoadSetup then clears the web view cache, history and directory.
     */
    private boolean clearCacheFlag = false;
    /**
     * Limits the server-hosted finish web page to one showing per activity instance; later back
     * presses at the root fall through to the dialog or toast branches.
     */
    private boolean finishAppPopupShown = false;
    /**
     * Assigned to this activity in onCreate. Every PrefsHelper call, dialog and request in this
     * class goes through it, so none of them may run before onCreate has set it.
     */
    public static Context appContext;
    /**
     * A one-shot instruction for the next onResume: "reload" reloads the main web view, any other
     * non-empty value is loaded as a URL, and the field is then emptied.
     */
    public static String pendingUrl = "";
    DalrofenWebView webView;
    /**
     * Filled by resolveIntentUrl with a page to open over the main view. continueStartup and
     * onNewIntent act on it after a 1500 ms delay through a posted runnable.
     */
    String pendingOpenUrl = "";
    /**
     * spopIdx, spopImg and spopUrl describe the start popup banner. All three must be non-empty
     * for it to show, and openPopBanner empties them after it launches the banner.
     */
    String spopIdx = "";
    String spopImg = "";
    String spopUrl = "";
    /**
     * The epop fields describe the finish banner. showFinishPopup shows it on a back press at the
     * root. scheduleReminderPopup turns it into a delayed notification when epopReminder is "Y".
     * Each path clears the fields it consumed.
     */
    private String epopIdx = "";
    private String epopImg = "";
    private String epopUrl = "";
    private String epopTitle = "";
    private String epopReminder = "";
    com.android.installreferrer.api.InstallReferrerClient installReferrerClient;
    ConfirmDialog updateDialog;
    ConfirmDialog messageDialog;
    LinearLayout bottomMenu;
    /**
     * A value of -1 turns off the 30-minute re-login check in onResume; any epoch-second value
     * enables it.
     */
    long loginCheckTime = -1;
    /**
     * Request code for the NoticeActivity that showPushAgreement starts for a result; the result
     * is forwarded through onActivityResult.
     */
    private int noticeRequestCode = 1001;

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable failure also shows its
     * numeric result code as a toast (showMessage with false). Other failures return false
     * silently.
     */
    private boolean isGooglePlayAvailable() {
        com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(appContext);
        if (result != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            if(apiAvailability.isUserResolvableError(result)) {
                showMessage("Google Play is Not available(" + result + ")", false);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses two probes. First it tries to start "su"; if that throws, it falls back to the file
     * checks in hasSuBinary. A positive result shows a dialog whose OK button is wired to
     * ExitDialogClickListener.
     */
    private void checkRootAndWarn() {
        boolean isRooted = false;
        try {
            // exec throws when no su binary can be started, which leaves isRooted false. Otherwise
            // the started process is destroyed at once and the device counts as rooted.
            Runtime.getRuntime().exec("su").destroy();
            isRooted = true;
        } catch (Exception ignore) {
        }
        if (!isRooted) {
            isRooted = this.hasSuBinary();
        }
        if (isRooted) {
            new AlertDialog.Builder(appContext)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.rooting_check))
                    .setPositiveButton(this.getString(android.R.string.ok), new ExitDialogClickListener(this))
                    .show();
        }
    }

    /**
     * Returns true at the first listed path that exists and false when none exist. The order of
     * the paths does not change the result.
     */
    @SuppressLint("SdCardPath")
    private boolean hasSuBinary() {
        String[] suPaths = { "/sbin/su", "/system/su", "/system/sbin/su", "/system/xbin/su",
                "/data/data/com.noshufou.android.su", "/system/app/Superuser.apk" };
        for (int i = 0; i < suPaths.length; ++i) {
            if (new File(suPaths[i]).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the stored sns_login_url through delayedLoad after 1000 ms with the action name "sns".
     * An empty preference does nothing. Both login routes fall back to this when only a shop ID is
     * stored.
     */
    private void openSnsLogin() {
        String snsUrl = PrefsHelper.getString(appContext, "sns_login_url", "");
        if (!snsUrl.equals("")) {
            delayedLoad(snsUrl, "", "sns", 1000);
        }
    }

    /**
     * Starts a download only when the server's splash URL is set and differs from savedsplash.
     * Both download paths write savedsplash only after they succeed, so a failed download is
     * retried on the next call.
     */
    private void showSplashIfNew() {
        String currentSplash = PrefsHelper.getString(appContext, "splash", "");
        String savedSplash = PrefsHelper.getString(appContext, "savedsplash", "");
        if (!currentSplash.equals("") && !currentSplash.equals(savedSplash)) {
            loadSplash(currentSplash);
        }
    }

    /**
     * Chooses one outcome, in priority order. First, the epop banner, whose fields are then
     * cleared so it shows once. Next, the server finish page, once per instance and not on a day
     * marked in notToday_rp. Next, the yes/no dialog when finish_popup is on. Otherwise a toast.
     * onBackPressed calls this on the first back press at the root.
     */
    private void showFinishPopup() {
        boolean finishPopupOn = PrefsHelper.getBoolean(appContext, "finish_popup", false);
        boolean finishAppPopupOn = PrefsHelper.getBoolean(appContext, "finish_app_popup", false);
        String notToday_rp = PrefsHelper.getString(appContext, "notToday_rp", "");
        if (!epopIdx.equals("") && !epopImg.equals("") && !epopUrl.equals("")) {
            openPopBanner(epopIdx, epopUrl, epopImg, "https://api.appbuilder.example/API5.5/app_finish_popup.php");
            epopIdx = "";
            epopUrl = "";
            epopImg = "";
            epopTitle = "";
        } else if (!finishAppPopupShown && finishAppPopupOn && !notToday_rp.equals(PushUtils.getTodayDate())) {
            openWebviewActivity("https://api.appbuilder.example/API5.5/app_finish_popup.php");
            finishAppPopupShown = true;
        } else if (finishPopupOn) {
            // Reuses the updateDialog field, so a later showUpdateDialog dismisses this dialog if
            // it is still showing.
            updateDialog = new ConfirmDialog(appContext, getString(R.string.app_name),
                    String.format(getString(R.string.back_finish_popup), getString(R.string.app_name)),
                    Gravity.CENTER, getString(android.R.string.yes),
                    getString(android.R.string.no), new MainFinishClickListener(this),
                    new MainCancelClickListener(this));
            updateDialog.show();
        } else {
            Toast.makeText(appContext, getString(R.string.back_finish), Toast.LENGTH_LONG).show();
        }
    }

    final void openStore() {
        String packageName = PrefsHelper.getString(appContext, "packagename", "");
        if (packageName.equals("")) {
            packageName = appContext.getPackageName();
        }
        if (packageName.equals("dalrofen")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://appbuilder.example/market/?id=YOUR_APP_ID")));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
    }

    /**
     * Makes sure the device identifiers exist. A missing app_uid is created through
     * registerAndroidId(false), which does not continue startup. An existing one refreshes the
     * bars_uuid cookie for 7 days. A stale or missing push token and a missing advertising ID are
     * then requested.
     */
    private void registerDevice() {
        String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String device_id = PrefsHelper.getString(appContext, "device_id", "");
        String app_gaid = PrefsHelper.getString(appContext, "app_gaid", "");
        Long reg_time = PrefsHelper.getLong(appContext, "reg_time", 0L);
        if (app_uid.equals("")) {
            registerAndroidId(false);
        } else {
            setAuthCookie("bars_uuid=" + app_uid, 7);
        }
        // Request a fresh push token once the stored one is two weeks old
        if (AppConstants.RENEW_DEVICE_ID && !device_id.equals("")
                && (reg_time + (14 * 86400)) < (System.currentTimeMillis() / 1000L)) {
            // Clearing the locals affects only this call; the stored values stay until
            // saveDeviceId or GaidFetchTask overwrite them. Example: with reg_time 1,000,000,
            // 14*86400 is 1,209,600, so renewal starts once the current epoch second passes
            // 2,209,600.
            device_id = "";
            app_gaid = "";
        }
        // A stored token starting with "APA9" is also replaced. The FCM request is made only when
        // Play services report success.
        if (device_id.equals("") || device_id.startsWith("APA9")) {
            if (isGooglePlayAvailable()) {
                fetchFcmToken();
            }
        }
        if (app_gaid.equals("")) {
            // Runs off the main thread because the advertising-ID lookup blocks and the platform
            // rejects it on the main thread.
            new GaidFetchTask().execute();
        }
    }

    /**
     * Must run after setContentView because it looks up views. It reads the layout preferences,
     * parses the six tab slots, binds the buttons, adds the keyboard watcher, resolves the launch
     * intent into a start URL, initializes the web view and then loads that URL.
     */
    private void initLayout() {
        final String txtEncode = PrefsHelper.getString(appContext, "txtencode", "utf-8");
        String tabStyle = PrefsHelper.getString(appContext, "tabstyle", "#000000|default_2");
        boolean isHasBottomMenu = PrefsHelper.getBoolean(appContext, "bottom_menu_show", AppConstants.SHOW_BOTTOM_MENU);
        boolean isHasBackAni = PrefsHelper.getBoolean(appContext, "bottom_menu_ani", AppConstants.BOTTOM_MENU_ANIMATION);
        String tabMenuSets = PrefsHelper.getString(appContext, "tab_menu_sets", "");
        String homeUrl = PrefsHelper.getString(appContext, "homeurl", "");
        if (homeUrl.equals("")) {
            homeUrl = PushUtils.getBaseUrl(appContext);
        }
        // The back animation depends on the bottom menu, so it is forced off whenever the menu is
        // hidden.
        if (!isHasBottomMenu && isHasBackAni) {
            isHasBackAni = false;
        }
        // These defaults survive for any slot that tab_menu_sets leaves empty or does not reach,
        // because the loop only overwrites entries it finds.
        String prevTab = "prev", nextTab = "next", homeTab = "home", reloadTab = "reload", pushTab = "push", settingsTab = "settings";
        String prevTabParam = "", nextTabParam = "", homeTabParam = "", reloadTabParam = "", pushTabParam = "", settingsTabParam = "";
        if (!tabMenuSets.equals("")) {
            // Slots are separated by "{|}" and a slot's action and parameter by "{}". Example:
            // "prev{}a{|}none{|}home" gives prevTab "prev" with parameter "a", hides slot 1 with
            // "none", and sets homeTab "home". Slots past index 5 are ignored.
            String [] tabMenuSet = tabMenuSets.split(Pattern.quote("{|}"));
            for (int j = 0; j < tabMenuSet.length; j++) {
                if (!tabMenuSet[j].equals("")) {
                    String [] tabMenu = tabMenuSet[j].split(Pattern.quote("{}"));
                    if (j == 0) {
                        prevTab = tabMenu[0];
                        if (tabMenu.length > 1) {
                            prevTabParam = tabMenu[1];
                        }
                    } else if (j == 1) {
                        nextTab = tabMenu[0];
                        if (tabMenu.length > 1) {
                            nextTabParam = tabMenu[1];
                        }
                    } else if (j == 2) {
                        homeTab = tabMenu[0];
                        if (tabMenu.length > 1) {
                            homeTabParam = tabMenu[1];
                        }
                    } else if (j == 3) {
                        reloadTab = tabMenu[0];
                        if (tabMenu.length > 1) {
                            reloadTabParam = tabMenu[1];
                        }
                    } else if (j == 4) {
                        pushTab = tabMenu[0];
                        if (tabMenu.length > 1) {
                            pushTabParam = tabMenu[1];
                        }
                    } else if (j == 5) {
                        settingsTab = tabMenu[0];
                        if (tabMenu.length > 1) {
                            settingsTabParam = tabMenu[1];
                        }
                    }
                }
            }
        }
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        mainBody = (RelativeLayout) findViewById(R.id.mainBody);
        bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);
        webView = (DalrofenWebView) findViewById(R.id.webview);
        ImageButton prevBtn = (ImageButton) findViewById(R.id.prevBtn);
        // Each button's tag carries its slot's action name. The value "none" hides the whole
        // RelativeLayout container for that slot. The same pattern repeats for all six buttons.
        prevBtn.setTag(prevTab);
        if (prevTab.equals("none")) {
            RelativeLayout tabMenu1 = (RelativeLayout) findViewById(R.id.tabmenu1);
            tabMenu1.setVisibility(View.GONE);
        }
        ImageButton nextBtn = (ImageButton) findViewById(R.id.nextBtn);
        nextBtn.setTag(nextTab);
        if (nextTab.equals("none")) {
            RelativeLayout tabMenu2 = (RelativeLayout) findViewById(R.id.tabmenu2);
            tabMenu2.setVisibility(View.GONE);
        }
        ImageButton homeBtn = (ImageButton) findViewById(R.id.homeBtn);
        homeBtn.setTag(homeTab);
        if (homeTab.equals("none")) {
            RelativeLayout tabMenu3 = (RelativeLayout) findViewById(R.id.tabmenu3);
            tabMenu3.setVisibility(View.GONE);
        }
        ImageButton reloadBtn = (ImageButton) findViewById(R.id.reloadBtn);
        reloadBtn.setTag(reloadTab);
        if (reloadTab.equals("none")) {
            RelativeLayout tabMenu4 = (RelativeLayout) findViewById(R.id.tabmenu4);
            tabMenu4.setVisibility(View.GONE);
        }
        ImageButton pushBtn = (ImageButton) findViewById(R.id.newsBtn);
        pushBtn.setTag(pushTab);
        if (pushTab.equals("none")) {
            RelativeLayout tabMenu5 = (RelativeLayout) findViewById(R.id.tabmenu5);
            tabMenu5.setVisibility(View.GONE);
        }
        ImageButton settingBtn = (ImageButton) findViewById(R.id.settingBtn);
        settingBtn.setTag(settingsTab);
        if (settingsTab.equals("none")) {
            RelativeLayout tabMenu6 = (RelativeLayout) findViewById(R.id.tabmenu6);
            tabMenu6.setVisibility(View.GONE);
        }
        // Added as an extra full-window content view so it can report keyboard changes. Both
        // callbacks receive whether the bottom menu is enabled.
        KeyboardAwareView keyboardAwareView = new KeyboardAwareView(this);
        addContentView(keyboardAwareView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        keyboardAwareView.setOnShownKeyboard(new LoadFinishedCallback(this, isHasBottomMenu));
        keyboardAwareView.setOnHiddenKeyboard(new MainActivityBannerCallback(this, isHasBottomMenu));
        // Resolved before initWebView, but loaded only at the end, after the home URL and tab
        // parameters have been handed to the web view. Resolving may also fill pendingOpenUrl and
        // send tracking requests.
        String startUrl = resolveIntentUrl(homeUrl);
        webView.initWebView(this, txtEncode, progressBar, 0, bottomMenu, tabStyle,
                true, isHasBottomMenu, isHasBackAni, prevBtn, nextBtn,
                homeBtn, reloadBtn, pushBtn, settingBtn, null, null);
        webView.homeUrl = homeUrl.equals("") ? PushUtils.getBaseUrl(appContext) : homeUrl;
        webView.tabParam1 = prevTabParam;
        webView.tabParam2 = nextTabParam;
        webView.tabParam3 = homeTabParam;
        webView.tabParam4 = reloadTabParam;
        webView.tabParam5 = pushTabParam;
        webView.tabParam6 = settingsTabParam;
        loadUrlOrBanner(startUrl);
    }

    /**
     * Runs at the end of a successful app check. In order, it applies the status bar, refreshes
     * the nav buttons and the splash, schedules at most one start popup (spop banner before app
     * popup, 1000 ms later, only in the foreground and when skipPopupFlow is false), handles
     * expiry or update, clears the cache when flagged, and creates shortcuts.
     */
    private void afterLoadSetup() {
        applyStatusBar();
        webView.updateNavButtons(true);
        showSplashIfNew();
        if (!skipPopupFlow) {
            if (!spopIdx.equals("") && !spopImg.equals("") && !spopUrl.equals("") && DalrofenApplication.appInForeground) {
                Handler handlerbn = new Handler();
                handlerbn.postDelayed(new MainPopupRunnable(this), 1000);
            } else if (appPopupPending && DalrofenApplication.appInForeground) {
                appPopupPending = false;
                Handler handlerbn = new Handler();
                handlerbn.postDelayed(new PopupLoadRunnable(this), 1000);
            }
        }
        // Leaving the "init" state enables onResume's day-change check and nav refresh, and stops
        // resolveIntentUrl from auto-logging in again.
        lastCheckDate = PushUtils.getTodayDate();
        // The expiry dialog cannot be cancelled, and the update prompt is offered only when the
        // service has not expired.
        if (PrefsHelper.getString(appContext, "expire", "").equals("Y")) {
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(appContext);
            alertDlg.setCancelable(false);
            alertDlg.setIcon(R.mipmap.ic_launcher)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.service_end))
                    .setPositiveButton(this.getString(android.R.string.ok), new MainDialogDismissListener(this)).show();
        } else {
            if (updateAvailable) {
                showUpdateDialog();
            }
        }
        if (PrefsHelper.getString(appContext, "app_uid", "").equals("")) {
            // Passing true also calls continueStartup, which sends the app log and opens any
            // pending page.
            registerAndroidId(true);
        }
        if (clearCacheFlag) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearDirectory(null);
        }
        boolean isAddShortcut = PrefsHelper.getBoolean(appContext, "isAddShortcut", AppConstants.ADD_SHORTCUT);
        boolean isShortcut = PrefsHelper.getBoolean(appContext, "isShortcut", false);
        if (isAddShortcut && !isShortcut) {
            // The flag is stored before the request, so the pin request is made at most once even
            // if the user declines it.
            PrefsHelper.putBoolean(appContext, "isShortcut", true);
            createPinShortcut();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDynamicShortcuts();
        }
    }

    /**
     * Passing the activity scopes the success listener so it is removed when the activity stops.
     * Exceptions, for example an uninitialized Firebase, are swallowed.
     */
    private void fetchFcmToken() {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new FcmTokenListener(this));
        } catch(Exception ignored) { }
    }

    /**
     * Throttled through elapseTime. It runs when no time is stored or at least 7*3600 = 25,200
     * seconds have passed. Example: elapseTime 100,000 and a current time of 120,000 differ by
     * 20,000, so nothing happens. A stored advertising ID is required. A hidden JavaScript-enabled
     * WebView exposes AuidBridge as subAPI for the loaded page.
     */
    private void reportEnlipleAuid() {
        long elapseTime = PrefsHelper.getLong(appContext, "elapseTime", 0L);
        long currentTime = System.currentTimeMillis() / 1000L;
        if (elapseTime == 0 || (currentTime - elapseTime) >= (7 * 3600)) {
            String gaid = PrefsHelper.getString(appContext, "app_gaid", "");
            if (!gaid.equals("")) {
                final WebView hiddenWeb = new WebView(appContext);
                hiddenWeb.getSettings().setJavaScriptEnabled(true);
                hiddenWeb.addJavascriptInterface(new AuidBridge(), "subAPI");
                hiddenWeb.setWebViewClient(new PageFinishedClient(this, currentTime));
                hiddenWeb.loadUrl("https://www.mediacategory.com/servlet/auid?mcid=YOUR_MCID&adid="+gaid);
            }
        }
    }

    /**
     * Returns "" when the lookup fails or limit-ad-tracking is on. onPostExecute saves only a
     * non-empty ID, so an earlier stored value survives a failed lookup.
     */
    private class GaidFetchTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = null;
            String gaid = "";
            try {
                adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(appContext);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException | com.google.android.gms.common.GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
            if(adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                gaid = adInfo.getId();
            }
            return gaid;
        }

        @Override
        protected void onPostExecute(String gaid) {
            if (!gaid.equals("")) {
                PrefsHelper.putString(appContext,"app_gaid", gaid);
            }
        }
    }

    /**
     * Streams the GIF into the app's files directory as splash.gif, overwriting any earlier file,
     * so the animation bytes are kept as they are. Exceptions are swallowed, and the preferences
     * then stay unchanged.
     */
    private class SplashGifDownloadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {
            String fileUrl = urls[0];
            String extStorageDirectory = getFilesDir().getAbsolutePath();
            File dir = new File(extStorageDirectory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(extStorageDirectory + "/splash.gif");
            OutputStream output = null;
            InputStream input = null;
            try {
                file.createNewFile();
                input = new URL(fileUrl).openStream();
                output = new FileOutputStream(file);
                byte data[] = new byte[2048];
                int count;
                // read returns -1 at end of stream, which ends the loop; every positive count is
                // written in chunks of up to 2048 bytes.
                while ((count = input.read(data, 0, data.length)) >= 0) {
                    output.write(data, 0, count);
                }
                // The preferences are updated only after the whole stream has been copied.
                // newsplash points at the file, and savedsplash records which server URL it came
                // from.
                String currentSplash = PrefsHelper.getString(appContext, "splash", "");
                PrefsHelper.putString(appContext,"newsplash", extStorageDirectory + "/splash.gif");
                PrefsHelper.putString(appContext,"savedsplash", currentSplash);
            } catch (Exception ignored) {
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

            }
            return null;
        }
    }

    /**
     * Collects identity, device, push-permission, install-source, signature and activity values
     * and POSTs them through Volley to the app_log endpoint, with MainResponseHandler and
     * MainErrorListener receiving the reply.
     */
    private void sendAppLog() {
        String version_name = PushUtils.getAppVersionName(appContext);
        String os_version = Build.VERSION.RELEASE;
        String device_model = Build.MODEL;
        String lang_short = PushUtils.getLanguageShort(appContext);
        String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String app_gaid = PrefsHelper.getString(appContext, "app_gaid", "");
        String enliple_auid = PrefsHelper.getString(appContext, "enliple_au_id", "");
        String device_id = PrefsHelper.getString(appContext, "device_id", "");
        String app_refer = PrefsHelper.getString(appContext, "app_refer", "");
        String dalrofen_id = PrefsHelper.getString(appContext, "dalrofenID", "");
        String mem_type = PrefsHelper.getString(appContext, "mem_type", "1");
        String update_set = PrefsHelper.getString(appContext, "update", "0");
        boolean isChecked = PrefsHelper.getBoolean(appContext, "pushEnable", false);
        // A missing pushEnable key counts as enabled. The result must also pass
        // PushUtils.isNotificationEnabled for "message" before "1" is sent.
        if (!PrefsHelper.contains(appContext, "pushEnable")) {
            isChecked = true;
        }
        if (isChecked) {
            isChecked = PushUtils.isNotificationEnabled(appContext, "message");
        }
        String pushEnable = "0";
        if (isChecked) {
            pushEnable = "1";
        }
        // leaveTime is the epoch second that scheduleRetargetAlarm stamped when the user last
        // left. It is sent unchanged as diff_time.
        long diff_time = PrefsHelper.getLong(appContext, "leaveTime", 0L);
        String dau_mau = "";
        String setDauMau = PrefsHelper.getString(appContext, "dau_mau", "");
        String todayDate = PushUtils.getTodayDate();
        // dau_mau stays "" when the stored date already equals today, so only the first log of a
        // day carries a value. The value is "dau_mau" when nothing is stored or the first six
        // characters differ from today's, and "dau" otherwise. Today's date is then stored.
        if (!setDauMau.equals(todayDate)) {
            if (setDauMau.equals("") || !setDauMau.substring(0, 6).equals(todayDate.substring(0, 6))) {
                dau_mau = "dau_mau";
            } else {
                dau_mau = "dau";
            }
            PrefsHelper.putString(appContext,"dau_mau", todayDate);
        }

        PackageManager packageManager = getPackageManager();
        String packageName = appContext.getPackageName();

        String installer = packageManager.getInstallerPackageName(packageName);
        // getInstallerPackageName returns null for packages without a recorded installer, such as
        // sideloaded builds; that is sent as "".
        if (installer == null) {
            installer = "";
        }
        String package_signiture = null;

        // Hashes the first signing certificate with SHA-1 and Base64-encodes it. Base64.DEFAULT
        // appends a trailing newline to the value. Any failure leaves an empty string.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            byte[] cert = signatures[0].toByteArray();

            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(cert);
            package_signiture = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (package_signiture == null) {
            package_signiture = "";
        }

        AppLogRequest pushStateRequest = new AppLogRequest(this, Request.Method.POST, "https://api.appbuilder.example/API5.5/app_log.php",
                new MainResponseHandler(this),
                new MainErrorListener(this),
                app_uid, app_gaid, enliple_auid, lang_short, version_name, packageName, app_refer, installer, package_signiture,
                pushEnable, device_id, device_model, os_version, dalrofen_id, mem_type, update_set, dau_mau, diff_time);
        VolleySingleton.getInstance(appContext).getRequestQueue().add(pushStateRequest);
    }

    /**
     * Always stamps leaveTime first. Two modes are mutually exclusive: a numeric mai_set takes
     * precedence over the retarget JSON. Both use broadcast request code 0 with
     * FLAG_CANCEL_CURRENT, so each call replaces the alarm set by the previous one, and
     * cancelAlarms removes it.
     */
    private void scheduleRetargetAlarm() {
        boolean isChecked = PrefsHelper.getBoolean(appContext, "pushEnable", false);
        boolean retargetOn = PrefsHelper.getBoolean(appContext, "ps_retarget", true);
        String mai_set = PrefsHelper.getString(appContext, "mai_set", "N");
        String retarget_set_data = PrefsHelper.getString(appContext, "retarget_set_data", "");
        boolean etiquetteOn = PrefsHelper.getBoolean(appContext, "ps_etiquette", true);
        long currentTime = System.currentTimeMillis() / 1000L;
        PrefsHelper.putLong(appContext, "leaveTime",currentTime);
        // "N" and "" disable this mode, and the regex accepts digits only, so a value like "2h"
        // falls through to the retarget branch. no_retarget is reset to 0 each time.
        if (!mai_set.equals("N") && !mai_set.equals("") && Pattern.compile("[0-9]+").matcher(mai_set).matches()) {
            PrefsHelper.putInt(appContext, "no_retarget", 0);
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(appContext, NotiReceiver.class);
            intent.putExtra("msg_type", "MAI");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
            // Hours are converted to milliseconds in long arithmetic. Example: mai_set "3" at
            // 1,000,000 s gives 1,000,000,000 + 10,800,000 = 1,010,800,000 ms.
            long nextScheduledAt = (currentTime * 1000) + (Integer.parseInt(mai_set) * 3600L * 1000);
            if (etiquetteOn) {
                // When ps_etiquette is on, which is the default, the time is passed through
                // PushUtils.skipQuietHours before it is scheduled.
                nextScheduledAt = PushUtils.skipQuietHours(nextScheduledAt);
            }
            // On M and later, setExactAndAllowWhileIdle lets the alarm fire during Doze; on older
            // releases, set may be batched by the platform. RTC_WAKEUP wakes the device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        nextScheduledAt, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextScheduledAt,
                        pendingIntent);
            }
        } else if (isChecked && retargetOn && !retarget_set_data.equals("")) {
            String retargetLink = "https://api.appbuilder.example/API5.5/app_retarget_cart.php";
            String retargetImg = "";
            String retargetMsg = "", retargetTime = "", retargetTxtColor = "";
            String retargetPopOn = "";
            try {
                // Each field is adopted only when present and non-empty. A parse error leaves the
                // defaults, including the cart page as the link.
                JSONObject json = new JSONObject(retarget_set_data.toString());
                if (json.has("title")) {
                    if (!json.getString("title").equals("")) {
                        retargetMsg = json.getString("title");
                    }
                }
                if (json.has("time")) {
                    if (!json.getString("time").equals("")) {
                        retargetTime = json.getString("time");
                    }
                }
                if (json.has("img")) {
                    if (!json.getString("img").equals("")) {
                        retargetImg = json.getString("img");
                    }
                }
                if (json.has("link")) {
                    if (!json.getString("link").equals("")) {
                        retargetLink = json.getString("link");
                    }
                }
                if (json.has("text_color")) {
                    if (!json.getString("text_color").equals("")) {
                        retargetTxtColor = json.getString("text_color");
                    }
                }
                if (json.has("popup")) {
                    if (!json.getString("popup").equals("")) {
                        retargetPopOn = json.getString("popup");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both a message and a time are required. Only the part before the first ":" is used.
            // Example: "5:30" gives hour 5, so the alarm is 5*3600*1000 = 18,000,000 ms away. With
            // "a|b" only "a" becomes the message. An hour of 0 or less deletes retarget_set_data.
            if (!retargetMsg.equals("") && !retargetTime.equals("")) {
                String [] retarget_time = retargetTime.split(Pattern.quote(":"));
                int retargetHour = Integer.parseInt(retarget_time[0]);
                if (retargetHour > 0) {
                    String [] msgSets = retargetMsg.split(Pattern.quote("|"));
                    AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(appContext, NotiReceiver.class);
                    intent.putExtra("title", this.getString(R.string.settings_menu_retarget));
                    intent.putExtra("notice_title", "");
                    intent.putExtra("msg", msgSets[0]);
                    intent.putExtra("msg_type", "retarget");
                    intent.putExtra("msg_idx", "");
                    intent.putExtra("set_time_count", 1);
                    intent.putExtra("image_url", retargetImg);
                    intent.putExtra("short_cut", retargetLink);
                    intent.putExtra("text_color", retargetTxtColor);
                    intent.putExtra("popup", retargetPopOn);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
                    // Uses RTC rather than RTC_WAKEUP, so a due alarm waits until the device next
                    // wakes instead of waking it.
                    long nextScheduledAt = System.currentTimeMillis() + (retargetHour * 3600L * 1000);
                    if (etiquetteOn) {
                        nextScheduledAt = PushUtils.skipQuietHours(nextScheduledAt);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC,
                                nextScheduledAt, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC, nextScheduledAt,
                                pendingIntent);
                    }
                } else {
                    PrefsHelper.remove(appContext, "retarget_set_data");
                }
            }
        }
    }

    /**
     * Skipped when reportDate already equals today. Otherwise it schedules the app_report
     * broadcast 1*60*1000 = 60,000 ms from now. It uses request code 2, which is not among the
     * codes cancelAlarms cancels, so a return to the foreground leaves this alarm in place.
     */
    private void scheduleReportAlarm() {
        String appReportDate = PrefsHelper.getString(appContext, "reportDate", "");
        if (appReportDate.equals("") || !appReportDate.equals(PushUtils.getTodayDate())) {
            Intent intent = new Intent(appContext, NotiReceiver.class);
            intent.putExtra("msg_type", "app_report");
            AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(appContext, 2, intent,PendingIntent.FLAG_CANCEL_CURRENT);
            long mills = System.currentTimeMillis() + (1 * 60 * 1000);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC, mills, pi);
            } else {
                am.set(AlarmManager.RTC, mills, pi);
            }
        }
    }

    /**
     * Decrypts the stored shop_key with shop_login_key, and decryption errors are only logged.
     * With both ID and password it POSTs a JSON login body using the system http.agent user agent,
     * and the two listeners receive the credentials. With only an ID it falls back to the SNS
     * login.
     */
    private void cafe24Login() {
        String shopID = PrefsHelper.getString(appContext, "dalrofenID", "");
        String shopPass = PrefsHelper.getString(appContext, "shop_key", "");
        String shopKey = PrefsHelper.getString(appContext, "shop_login_key", "");
        if (!shopPass.equals("")) {
            try {
                shopPass = PushUtils.decrypt(shopPass, shopKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!shopID.equals("") && !shopPass.equals("")) {
            String userAgent = System.getProperty("http.agent");
            // JSONObject.quote wraps and escapes each value, so quotes or backslashes in the ID or
            // password cannot break the JSON body.
            String loginData = "{\"adminLoginForm::member_id\":"+JSONObject.quote(shopID)+",\"adminLoginForm::member_passwd\":"+JSONObject.quote(shopPass)+",\"adminLoginForm::check_save_id\":\"\"}";
            AuthRequest loginRequest = new AuthRequest(this, Request.Method.POST, "https://login2.cafe24ssl.com/crypt/AuthSSLManagerV2.php",
                    new MainActivityLoginResponse(this, shopID, shopPass),
                    new MainActivityLoginError(this, shopID, shopPass),
                    loginData, userAgent);
            VolleySingleton.getInstance(appContext).getRequestQueue().add(loginRequest);
        } else {
            if (!shopID.equals("")) {
                openSnsLogin();
            }
        }
    }

    /**
     * Requires pushEnable stored as true (a missing key counts as false here, unlike in
     * sendAppLog) and ps_reminder on. It also needs all epop fields with reminder "Y". The fields
     * are cleared before scheduling, so a banner is reminded once. The alarm fires after 60,000 ms
     * on request code 1.
     */
    private void scheduleReminderPopup() {
        boolean isChecked = PrefsHelper.getBoolean(appContext, "pushEnable", false);
        boolean isReminderOn = PrefsHelper.getBoolean(appContext, "ps_reminder", true);
        if (isChecked && isReminderOn) {
            if (!epopIdx.equals("") && !epopImg.equals("") && !epopUrl.equals("") && !epopTitle.equals("") && epopReminder.equals("Y")) {
                String noti_msg = epopTitle;
                String noti_url = epopUrl;
                String noti_img = epopImg;
                String noti_idx = epopIdx;
                epopIdx = "";
                epopUrl = "";
                epopImg = "";
                epopTitle = "";
                epopReminder = "";
                Intent intent = new Intent(appContext, NotiReceiver.class);
                intent.putExtra("title", this.getString(R.string.settings_menu_reminder));
                intent.putExtra("notice_title", "");
                intent.putExtra("msg", noti_msg);
                intent.putExtra("msg_type", "popbanner");
                intent.putExtra("msg_idx", noti_idx);
                intent.putExtra("image_url", noti_img);
                intent.putExtra("short_cut", noti_url);
                intent.putExtra("text_color", "000000|FFFFFF");
                intent.putExtra("popup", "N");
                AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 1, intent,PendingIntent.FLAG_CANCEL_CURRENT);
                long schedulePostAt = System.currentTimeMillis() + (60 * 1000);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC,
                            schedulePostAt, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC, schedulePostAt, pendingIntent);
                }
                PrefsHelper.putInt(appContext, "push_reminder_count", 1);
            }
        }
    }

    /**
     * Starts SplashActivity over this one. onCreate calls it before any other setup, so the splash
     * covers the layout work that follows.
     */
    private void openSplash() {
        Intent splashIntent = new Intent(appContext, SplashActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(splashIntent);
    }

    /**
     * PendingIntent matching ignores extras, so a bare NotiReceiver intent with request codes 0
     * and 1 finds the alarms set by scheduleRetargetAlarm and scheduleReminderPopup. Each alarm is
     * removed from AlarmManager, and the PendingIntent token is then cancelled.
     */
    private void cancelAlarms() {
        Intent intent1 = new Intent(appContext, NotiReceiver.class);
        PendingIntent pi1 = PendingIntent.getBroadcast(appContext,  0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi2 = PendingIntent.getBroadcast(appContext,  1, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi3 = PendingIntent.getBroadcast(appContext,  3, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi1);
        pi1.cancel();
        alarmManager.cancel(pi2);
        pi2.cancel();
        alarmManager.cancel(pi3);
        pi3.cancel();
    }

    /**
     * Called from registerAndroidId(true) and showPushAgreement. A pending page sets skipPopupFlow
     * and opens 1500 ms later through MainPendingRunnable. The app log is always sent.
     */
    private void continueStartup() {
        if (!pendingOpenUrl.equals("")) {
            skipPopupFlow = true;
            Handler handler = new Handler();
            handler.postDelayed(new MainPendingRunnable(this), 1500);
        }
        sendAppLog();
    }

    /**
     * Writes the bitmap as splash.png in the files directory. The quality argument is ignored for
     * lossless PNG. newsplash and savedsplash are updated only after the stream has closed without
     * error, matching the GIF path.
     */
    void saveSplashImage(Bitmap splashImage) {
        String extStorageDirectory = getFilesDir().getAbsolutePath();
        File dir = new File(extStorageDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File f = new File(extStorageDirectory + "/splash.png");
        try {
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            splashImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            String currentSplash = PrefsHelper.getString(appContext, "splash", "");
            PrefsHelper.putString(appContext,"newsplash", extStorageDirectory + "/splash.png");
            PrefsHelper.putString(appContext,"savedsplash", currentSplash);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores ANDROID_ID as app_uid and sets the bars_uuid cookie for 7 days. Failures are ignored,
     * and isContinue alone decides whether startup continues.
     */
    private void registerAndroidId(Boolean isContinue) {
        try {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            PrefsHelper.putString(appContext,"app_uid", android_id);
            setAuthCookie("bars_uuid="+android_id, 7);
        } catch (Exception ignored) {
        }
        if (isContinue) {
            continueStartup();
        }
    }

    /**
     * The cookie domain comes from homeurl, or from the base URL when homeurl is empty. Example:
     * day 7 gives 7*86400 = 604,800 seconds until expiry. flush writes the cookie store to disk
     * immediately.
     */
    private void setAuthCookie(String setCookie, int day) {
        String homeUrl = PrefsHelper.getString(appContext, "homeurl", "");
        if (homeUrl.equals("")) {
            homeUrl = PushUtils.getBaseUrl(appContext);
        }
        String regDomain = PushUtils.getCookieDomain(homeUrl);
        int cookieExpire = day * 86400;
        String expiresDate = PushUtils.getExpiresDate(cookieExpire);
        CookieManager.getInstance().setCookie(regDomain, setCookie + "; expires=" + expiresDate);
        CookieManager.getInstance().flush();
    }

    /**
     * retarget_click posts to the push checker, and every other op posts to the retarget check
     * endpoint. An empty vcode is replaced by the current epoch second, but only in pageTitle and
     * the bars_vcode cookie; the request carries the vcode argument as passed.
     */
    private void sendRetargetCheck(String retargetLink, String retargetOp, String vcode) {
        String lang_short = PushUtils.getLanguageShort(appContext);
        String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String dalrofen_id = PrefsHelper.getString(appContext, "dalrofenID", "");
        String mem_type = PrefsHelper.getString(appContext, "mem_type", "");
        int no_retarget = PrefsHelper.getInt(appContext, "no_retarget", 0);
        String apiUrl = "https://api.appbuilder.example/API5.5/app_retarget_check.php";
        if (retargetOp.equals("retarget_click")) {
            apiUrl = "https://api.appbuilder.example/API5.5/push_checker.php";
        }
        String cookieVcode = vcode;
        if (vcode.equals("")) {
            cookieVcode = ""+(System.currentTimeMillis()/1000L);
        }
        ((DalrofenApplication) getApplication()).pageTitle = "retarget_"+cookieVcode;
        setAuthCookie("bars_vcode=" + cookieVcode, 7);
        RetargetRequest retargetRequest = new RetargetRequest(this, Request.Method.POST, apiUrl,
                new MainResponseListener(this), new MainActivityErrorListener(this),
                retargetOp, app_uid, lang_short, retargetLink, dalrofen_id, no_retarget, vcode, mem_type);
        VolleySingleton.getInstance(appContext).getRequestQueue().add(retargetRequest);
    }

    /**
     * Passes the banner data and the logging endpoint as extras. Only the spop fields are cleared
     * here, even when epop data is passed in; showFinishPopup clears its own fields.
     */
    void openPopBanner(String openIdx, String openUrl, String imgUrl, String apiUrl) {
        Intent intent = new Intent(appContext, PopBannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("openidx", openIdx);
        intent.putExtra("openurl", openUrl);
        intent.putExtra("imgurl", imgUrl);
        intent.putExtra("apiurl", apiUrl);
        startActivity(intent);
        spopIdx = "";
        spopUrl = "";
        spopImg = "";
    }

    /**
     * Uses a dialog only when isPopup is true and no message dialog is currently showing. A second
     * popup message that arrives while one is visible falls back to a short toast.
     */
    void showMessage(String message, boolean isPopup) {
        if (isPopup && (messageDialog == null || (messageDialog != null && !messageDialog.isShowing()))) {
            messageDialog = new ConfirmDialog(appContext, getString(R.string.app_name), message, "",
                    Gravity.CENTER, getString(android.R.string.yes), new DismissDialogListener(this));
            messageDialog.show();
        } else {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subscribing adds four topics: the base topic, base plus "-" plus the language code, base
     * plus "-trigger", and base plus "-trigger-" plus the language. With language "en" the second
     * one is the base name followed by "-en". Unsubscribing removes only the first two, so both
     * trigger topics stay subscribed.
     */
    private void subscribeTopics(Boolean subscribe) {
        final String DEFAULT_TOPIC = "dalrofen-notice-tinyapple";
        String lang_short = PushUtils.getLanguageShort(appContext);
        try {
            if (subscribe) {
                FirebaseMessaging.getInstance().subscribeToTopic(DEFAULT_TOPIC);
                FirebaseMessaging.getInstance().subscribeToTopic(DEFAULT_TOPIC + "-" + lang_short);
                FirebaseMessaging.getInstance().subscribeToTopic(DEFAULT_TOPIC + "-trigger");
                FirebaseMessaging.getInstance().subscribeToTopic(DEFAULT_TOPIC + "-trigger-" + lang_short);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(DEFAULT_TOPIC);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(DEFAULT_TOPIC + "-" + lang_short);
            }
        } catch (Exception ignored) { }
    }

    private void loadSplash(String splashUrl) {
        // Any URL containing ".gif" is saved as raw bytes so the animation survives. Anything else
        // is decoded by a Volley ImageRequest; max width and height 0 mean the image is not
        // downscaled.
        if (splashUrl.contains(".gif")) {
            new SplashGifDownloadTask().execute(splashUrl);
        } else {
            MainActivityBitmapListener listener = new MainActivityBitmapListener(this);
            MainActivityNoopErrorListener errorListener = new MainActivityNoopErrorListener(this);
            ImageRequest imageRequest = new ImageRequest(splashUrl, listener, 0, 0,
                    ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
            VolleySingleton.getInstance(appContext).getRequestQueue().add(imageRequest);
        }
    }

    private void loadUrlOrBanner(String startUrl) {
        if (!startUrl.equals("") && startUrl.contains("dalrofen://bannerLink")) {
            String[] bannerParam = startUrl.split(Pattern.quote("dalrofen://bannerLink?"));
            postCheckBanner(bannerParam[1]);
        } else {
            String retUrl = "checkActionPoint()";
            if (startUrl.contains("dalrofen_mai_retarget")) {
                retUrl = "retarget-push";
            }
            webView.loadUrlWithReferer(startUrl, "https://api.appbuilder.example/" + retUrl);
        }
    }

    /**
     * Resets finishPopupShown, so the next back press at the root shows the finish prompt again.
     * Retarget pages get a fresh vcode cookie and pageTitle. Feed, coupon, reward and feedback
     * pages get a top bar and slide in from the side; all others slide up.
     */
    final void openWebviewActivity(String openUrl) {
        webView.finishPopupShown = false;
        boolean isTopbar = false;
        String transOp = "up";
        if (openUrl.contains("/API5.5/app_retarget_cart.php") || openUrl.contains("dalrofen_retarget_service")) {
            String vcode = ""+(System.currentTimeMillis()/1000L);
            ((DalrofenApplication) getApplication()).pageTitle = "retarget_"+vcode;
            setAuthCookie("bars_vcode=" + vcode, 7);
        }
        if (openUrl.contains("/API5.5/news_feed.php") || openUrl.contains("/API5.5/push_feed.php") ||
                openUrl.contains("/API5.5/app_coupon.php") || openUrl.contains("/API5.5/reward_list.php") ||
                openUrl.contains("/API5.5/app_feedback.php")) {
            isTopbar = true;
            transOp = "side";
        }

        Intent intent = new Intent(appContext, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("isApi", true);
        intent.putExtra("isTopbar", isTopbar);
        intent.putExtra("url", openUrl);
        intent.putExtra("ani", transOp);
        startActivity(intent);
        overridePendingTransition(transOp.equals("side") ? R.anim.slide_in_right : R.anim.slide_in_up, R.anim.scale_down);
    }

    /**
     * Sets pageTitle to "push_" plus the index and then POSTs the push check.
     * PointResponseListener handles the reply.
     */
    private void checkPush(String openIndex) {
        String lang_short = PushUtils.getLanguageShort(appContext);
        String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String dalrofen_id = PrefsHelper.getString(appContext, "dalrofenID", "");
        String mem_type = PrefsHelper.getString(appContext, "mem_type", "");
        ((DalrofenApplication) getApplication()).pageTitle = "push_"+openIndex;
        MainStringRequest pushCheckRequest = new MainStringRequest(this, Request.Method.POST, "https://api.appbuilder.example/API5.5/push_checker.php",
                new PointResponseListener(this), new MainActivityErrorListener(this),
                app_uid, lang_short, openIndex, dalrofen_id, mem_type);
        VolleySingleton.getInstance(appContext).getRequestQueue().add(pushCheckRequest);
    }

    /**
     * Expects {"result":[{...}]} and acts only on the first element. Popup fields are reset first,
     * so stale offers from an earlier check are dropped; the indexes stay, but every display check
     * also needs the image and URL. A missing key makes getString throw, which skips everything
     * after it, afterLoadSetup included, while earlier writes stay.
     */
    final void handleAppCheckResponse(String result) {
        String appVersion = PushUtils.getAppVersionName(appContext);
        String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String notTodayDate = PrefsHelper.getString(appContext, "notToday", "");
        String notTodayRpDate = PrefsHelper.getString(appContext, "notToday_rp", "");
        int newsCount = PrefsHelper.getInt(appContext, "badge_news", 0);
        String newNewsDate = PrefsHelper.getString(appContext, "newnews", "");
        int couponCount = PrefsHelper.getInt(appContext, "badge_coupon", 0);
        String newCouponDate = PrefsHelper.getString(appContext, "newcoupon", "");
        int pushCount = PrefsHelper.getInt(appContext, "badge_push", 0);
        String newPushDate = PrefsHelper.getString(appContext, "newpush", "");
        boolean isLock = PrefsHelper.getBoolean(appContext, "lockEnable", false);

        appPopupPending = false;
        spopImg = "";
        spopUrl = "";
        epopImg = "";
        epopUrl = "";
        epopTitle = "";
        epopReminder = "";
        try {
            JSONObject json = new JSONObject(result);
            final JSONArray jsonArray = json.getJSONArray("result");
            final JSONObject appCheckResult = jsonArray.getJSONObject(0);
            if(appCheckResult.getString("code").equals("1")) {
                PrefsHelper.putString(appContext,"expire", appCheckResult.getString("expire"));
                // The news badge counter goes up only when the server value is non-empty, differs
                // from the stored value, and either nothing is stored or
                // PushUtils.isGreaterThan(stored, new) holds. The coupon counter below follows the
                // same rule.
                if (!appCheckResult.getString("newnews").equals("") &&
                        !appCheckResult.getString("newnews").equals(newNewsDate)) {
                    if(newNewsDate.equals("") || PushUtils.isGreaterThan(newNewsDate, appCheckResult.getString("newnews"))) {
                        newsCount++;
                        PrefsHelper.putInt(appContext,"badge_news", newsCount);
                        PrefsHelper.putString(appContext,"newnews", appCheckResult.getString("newnews"));
                    }
                }
                if (!appCheckResult.getString("newcoupon").equals("") &&
                        !appCheckResult.getString("newcoupon").equals(newCouponDate)) {
                    if(newCouponDate.equals("") || PushUtils.isGreaterThan(newCouponDate, appCheckResult.getString("newcoupon"))) {
                        couponCount++;
                        PrefsHelper.putInt(appContext,"badge_coupon", couponCount);
                        PrefsHelper.putString(appContext,"newcoupon", appCheckResult.getString("newcoupon"));
                    }
                }
                // Unlike news and coupons, the push value is stored whenever it is non-empty. The
                // counter goes up only when the value changed.
                if (!appCheckResult.getString("newpush").equals("")) {
                    if (!appCheckResult.getString("newpush").equals(newPushDate)) {
                        pushCount++;
                    }
                    PrefsHelper.putInt(appContext,"badge_push", pushCount);
                    PrefsHelper.putString(appContext,"newpush", appCheckResult.getString("newpush"));
                }
                PrefsHelper.putInt(appContext, "apppoint", Integer.valueOf(appCheckResult.getString("point")));
                PrefsHelper.putBoolean(appContext, "loginPoint", appCheckResult.getString("loginpoint").equals("Y") || appCheckResult.getString("loginpoint").equals("V"));
                PrefsHelper.putBoolean(appContext, "lockScreen", appCheckResult.getString("lockscreen").equals("Y"));
                PrefsHelper.putString(appContext, "updatever", appCheckResult.getString("updatever"));
                PrefsHelper.putString(appContext, "txtencode", appCheckResult.getString("txtencode"));
                PrefsHelper.putBoolean(appContext, "isAddShortcut", appCheckResult.getString("addshortcut").equals("Y"));
                PrefsHelper.putString(appContext, "appShortcut", appCheckResult.getString("appshortcut"));
                PrefsHelper.putString(appContext,"packagename", appCheckResult.getString("packagename"));
                PrefsHelper.putString(appContext, "app_loading_bar", appCheckResult.getString("loading_bar"));
                PrefsHelper.putString(appContext, "app_loading_bar_bg", appCheckResult.getString("loading_bar_bg"));
                PrefsHelper.putString(appContext, "app_lang", appCheckResult.getString("app_lang"));
                // This block of layout and behaviour settings is applied only when "update" is
                // non-empty. "update" is stored last, and sendAppLog reports it back as
                // update_set.
                if (!appCheckResult.getString("update").equals("")) {
                    PrefsHelper.putBoolean(appContext, "auto_login", appCheckResult.getString("auto_login").equals("Y"));
                    PrefsHelper.putString(appContext, "cscall", appCheckResult.getString("cscall"));
                    PrefsHelper.putString(appContext, "settings_menu", appCheckResult.getString("settings_menu"));
                    PrefsHelper.putString(appContext, "settings_links", appCheckResult.getString("settings_links"));
                    PrefsHelper.putString(appContext, "splash", appCheckResult.getString("splash"));
                    PrefsHelper.putInt(appContext, "splash_showtime", Integer.valueOf(appCheckResult.getString("splash_showtime")));
                    PrefsHelper.putString(appContext, "splash_ani", appCheckResult.getString("splash_ani"));
                    PrefsHelper.putInt(appContext, "push_confirm", Integer.valueOf(appCheckResult.getString("push_confirm")));
                    PrefsHelper.putString(appContext, "tabstyle", appCheckResult.getString("tabstyle"));
                    PrefsHelper.putString(appContext, "status_set", appCheckResult.getString("status_set"));
                    PrefsHelper.putString(appContext, "navi_set", appCheckResult.getString("navi_set"));
                    PrefsHelper.putBoolean(appContext, "bottom_menu_show", appCheckResult.getString("bottom_menu_show").equals("Y"));
                    PrefsHelper.putBoolean(appContext, "bottom_menu_ani", appCheckResult.getString("bottom_menu_ani").equals("Y"));
                    PrefsHelper.putString(appContext, "tab_menu_sets", appCheckResult.getString("tab_menu_set"));
                    PrefsHelper.putBoolean(appContext, "finish_popup", appCheckResult.getString("finish_popup").equals("Y"));
                    PrefsHelper.putBoolean(appContext, "finish_app_popup", appCheckResult.getString("finish_app_popup").equals("Y"));
                    PrefsHelper.putString(appContext, "homeurl", appCheckResult.getString("homeurl"));
                    PrefsHelper.putString(appContext, "lc_title1", appCheckResult.getString("lc_title1"));
                    PrefsHelper.putString(appContext, "lc_url1", appCheckResult.getString("lc_url1"));
                    PrefsHelper.putString(appContext, "lc_title2", appCheckResult.getString("lc_title2"));
                    PrefsHelper.putString(appContext, "lc_url2", appCheckResult.getString("lc_url2"));
                    PrefsHelper.putString(appContext, "update", appCheckResult.getString("update"));
                }
                PrefsHelper.putString(appContext,"mai_set", appCheckResult.getString("mai"));
                PrefsHelper.putString(appContext,"retarget_set", appCheckResult.getString("retarget"));
                PrefsHelper.putString(appContext,"script_api", appCheckResult.getString("script_api"));
                PrefsHelper.putString(appContext,"adid_prevent", appCheckResult.getString("adid_prevent"));
                PrefsHelper.putString(appContext,"inject_js", appCheckResult.getString("inject_js"));
                // The launcher badge is updated only for a positive total, so a total of 0 leaves
                // whatever badge is already shown.
                int badgeCount = newsCount+pushCount+couponCount;
                if (badgeCount > 0) {
                    PushUtils.updateBadgeCount(appContext, badgeCount);
                }
                // Both branches act only while the user has lockEnable on. "N" turns it off and
                // stops the service. "Y" starts the service, through startForegroundService on O
                // and later as the platform requires.
                if (appCheckResult.getString("lockscreen").equals("N") && isLock) {
                    PrefsHelper.putBoolean(appContext,"lockEnable", false);
                    Intent intent = new Intent(appContext, LockScreenService.class);
                    stopService(intent);
                } else if (appCheckResult.getString("lockscreen").equals("Y") && isLock) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(appContext, LockScreenService.class));
                    }else {
                        startService(new Intent(appContext, LockScreenService.class));
                    }
                }
                // An action tab reply runs MainStartRunnable after 1000 ms, but only for a device
                // that already had an app_uid when this reply arrived.
                if (appCheckResult.getString("action_tab").equals("Y") && !app_uid.equals("")) {
                    Handler handlerbn = new Handler();
                    handlerbn.postDelayed(new MainStartRunnable(this), 1000);
                }
                if (!appCheckResult.getString("updatever").equals(appVersion)) {
                    // The flag is set from PushUtils.isGreaterThan(installed, server); forceupdate
                    // is recorded even when no update turns out to be available.
                    updateAvailable = PushUtils.isGreaterThan(appVersion, appCheckResult.getString("updatever"));
                    forceUpdateType = appCheckResult.getString("forceupdate");
                }
                // The spop banner and the generic app popup are mutually exclusive, and a notToday
                // value equal to today suppresses both.
                if (!appCheckResult.getString("spop_idx").equals("") && !appCheckResult.getString("spop_img").equals("") &&
                        !appCheckResult.getString("spop_url").equals("") && !notTodayDate.equals(PushUtils.getTodayDate())) {
                    spopIdx = appCheckResult.getString("spop_idx");
                    spopImg = appCheckResult.getString("spop_img");
                    spopUrl = appCheckResult.getString("spop_url");
                } else {
                    if (appCheckResult.getString("appopup").equals("Y") && !notTodayDate.equals(PushUtils.getTodayDate())) {
                        appPopupPending = true;
                    }
                }
                // The finish banner is suppressed by notToday_rp, the same key that
                // showFinishPopup checks for the server finish page.
                if (!appCheckResult.getString("epop_idx").equals("") && !appCheckResult.getString("epop_img").equals("") &&
                        !appCheckResult.getString("epop_url").equals("") && !notTodayRpDate.equals(PushUtils.getTodayDate())) {
                    epopIdx = appCheckResult.getString("epop_idx");
                    epopImg = appCheckResult.getString("epop_img");
                    epopUrl = appCheckResult.getString("epop_url");
                    epopTitle = appCheckResult.getString("epop_title");
                    epopReminder = appCheckResult.getString("epop_reminder");
                }
                if (!appCheckResult.getString("msg").equals("")) {
                    // The message becomes a dialog only when msg_pop is "1"; it is otherwise shown
                    // as a toast.
                    boolean isPopup = appCheckResult.has("msg_pop") && appCheckResult.getString("msg_pop").equals("1");
                    showMessage(appCheckResult.getString("msg"), isPopup);
                }
                String clear_cache = appCheckResult.getString("clear_cache");

                // clear_cache acts as a token. Each distinct non-empty value triggers one cache
                // clear, because it is stored as clearDate; repeating the same value does nothing.
                if (!clear_cache.equals("")) {
                    String prefsCache = PrefsHelper.getString(appContext,"clearDate", "");
                    if (!clear_cache.equals(prefsCache)) {
                        clearCacheFlag = true;
                        PrefsHelper.putString(appContext,"clearDate", clear_cache);
                    }
                }
                // app_report, enliple_report and isDebug are checked with has(), so a reply may
                // omit them without aborting the parse.
                if (appCheckResult.has("app_report") && appCheckResult.getString("app_report").equals("Y")) {
                    scheduleReportAlarm();
                }
                if (appCheckResult.has("enliple_report") && appCheckResult.getString("enliple_report").equals("Y")) {
                    reportEnlipleAuid();
                }
                if (appCheckResult.has("isDebug") && appCheckResult.getString("isDebug").equals("Y")) {
                    // Logs the raw reply and turns on remote debugging for every WebView in the
                    // process.
                    Log.i("~~~~", result);
                    WebView.setWebContentsDebuggingEnabled(true);
                }
                afterLoadSetup();
            } else {
                // For any code other than "1", nothing is stored. The app log is resent only when
                // the reply has an "init" key.
                if (appCheckResult.has("init")) {
                    sendAppLog();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Returns the URL the main web view starts with; pages to open on top are kept in pendingOpenUrl
    private String resolveIntentUrl(String startUrl) {
        // An empty start URL falls back to the base URL. Then the "openurl" extra takes
        // precedence; without it, an "openurl" query parameter or a plain http(s) data URI becomes
        // the start URL.
        if (startUrl.equals("")) {
            startUrl = PushUtils.getBaseUrl(appContext);
        }
        String openUrl = "", pushCheckIdx = "", openType = "";
        final Intent intent = getIntent();
        if(((intent.getStringExtra("openurl")) != null)) {
            openUrl = intent.getStringExtra("openurl");
        } else {
            final Uri data = intent.getData();
            if (data != null) {
                if (data.toString().contains("openurl") && data.getQueryParameter("openurl") != null) {
                    startUrl = data.getQueryParameter("openurl");
                } else if (data.toString().startsWith("http://") || data.toString().startsWith("https://")) {
                    startUrl = data.toString();
                }
            }
        }
        if((intent.getStringExtra("pushCheckIdx")) != null) {
            pushCheckIdx = intent.getStringExtra("pushCheckIdx");
        }
        if((intent.getStringExtra("openType")) != null) {
            openType = intent.getStringExtra("openType");
        }
        if (!openUrl.equals("")) {
            if (((openType.equals("retarget") && openUrl.contains("/API5.5/app_retarget_cart.php")) ||
                    openType.equals("appreport") || openType.equals("appcart"))) {
                pendingOpenUrl = openUrl;
            } else if (openUrl.equals("dalrofen://shopNews")) {
                pendingOpenUrl = "https://api.appbuilder.example/API5.5/news_feed.php";
            } else if (openUrl.equals("dalrofen://shopPush")) {
                pendingOpenUrl = "https://api.appbuilder.example/API5.5/push_feed.php";
            } else if (openUrl.equals("dalrofen://shopCoupon")) {
                pendingOpenUrl = "https://api.appbuilder.example/API5.5/app_coupon.php";
            } else if (openUrl.equals("dalrofen://appPointList")) {
                pendingOpenUrl = "https://api.appbuilder.example/API5.5/reward_list.php";
                openUrl = pendingOpenUrl;
            } else if (openUrl.equals("dalrofen://ccf")) {
                // The push index is appended as pidx, so the feedback page is tied to the push
                // that opened it; an empty index gives "pidx=".
                pendingOpenUrl = "https://api.appbuilder.example/API5.5/app_feedback.php?pidx="+pushCheckIdx;
                openUrl = pendingOpenUrl;
            } else {
                if (openUrl.equals("dalrofen://plc")) {
                    pendingOpenUrl = "";
                    int no_retarget = PrefsHelper.getInt(appContext, "no_retarget", 0);
                    // Example: a start URL without "?" gets
                    // "/?utm_source=dalrofen_mai_retarget&dalrofen_reno=N" appended, with N taken
                    // from no_retarget. A URL that already has a query gets the same parameters
                    // after "&".
                    String varParam = "/?";
                    if (startUrl.contains("?")) {
                        varParam = "&";
                    }
                    startUrl = "" + startUrl + varParam + "utm_source=dalrofen_mai_retarget&dalrofen_reno=" + no_retarget;
                } else {
                    if (openUrl.startsWith("dalrofen://window")) {
                        openUrl = openUrl.replaceFirst("dalrofen:\\/\\/window\\?", "");
                        pendingOpenUrl = openUrl;
                    } else if (openUrl.startsWith("dalrofen://safari")) {
                        // The stripped URL is opened in an external viewer through ACTION_VIEW.
                        // pendingOpenUrl is then emptied so nothing opens on top of the main view.
                        pendingOpenUrl = openUrl.replaceFirst("dalrofen:\\/\\/safari\\?", "");
                        if (!pendingOpenUrl.equals("")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pendingOpenUrl)));
                        }
                        pendingOpenUrl = "";
                    } else {
                        startUrl = openUrl;
                    }
                }
            }
        }
        // openType supplies a feed page only when the openurl handling has not already chosen one.
        if (pendingOpenUrl.equals("")) {
            if (openType.equals("news")) {
                pendingOpenUrl = "https://api.appbuilder.example/API5.5/news_feed.php";
            } else if (openType.equals("push")) {
                pendingOpenUrl = "https://api.appbuilder.example/API5.5/push_feed.php";
            } else if (openType.equals("coupon")) {
                pendingOpenUrl = "https://api.appbuilder.example/API5.5/app_coupon.php";
            }
        }
        // Tracks the open. retarget_mai with an index reports mai_click, with the index used as
        // vcode. Any other index reports a popbanner click or a push check. A retarget open
        // without an index reports retarget_click, unless the start URL is the cart page.
        if (openType.equals("retarget_mai") && !pushCheckIdx.equals("")) {
            sendRetargetCheck(startUrl, "mai_click", pushCheckIdx);
        } else if (!pushCheckIdx.equals("")) {
            if (openType.equals("popbanner")) {
                sendPopupLog(pushCheckIdx, "https://api.appbuilder.example/API5.5/app_finish_popup.php");
            } else {
                checkPush(pushCheckIdx);
            }
        } else if (openType.equals("retarget") && !startUrl.contains("/API5.5/app_retarget_cart.php")) {
            sendRetargetCheck(startUrl, "retarget_click", "");
        }
        // Auto login runs only on the first resolve, before any app check has completed; onResume
        // handles later re-logins.
        if (lastCheckDate.equals("init") && PushUtils.isAutoLogin(appContext)) {
            loginShop();
        }
        return startUrl;
    }

    /**
     * appShortcut holds entries separated by "{|}", with label and URL separated by "{}". The icon
     * is chosen by the first keyword found in the lowercased URL; for example,
     * "Cart{}/basket.html" gets the cart icon. IDs are "appshortcut" plus the entry index.
     * setDynamicShortcuts replaces the whole set, and any exception skips it, leaving the previous
     * shortcuts.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createDynamicShortcuts() {
        String appShortcut = PrefsHelper.getString(appContext, "appShortcut", "");
        try {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            Intent intent = new Intent(appContext, MainActivity.class);
            final String [] appSets = appShortcut.split(Pattern.quote("{|}"));
            List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
            int shortcutIcon;
            for (int i=0; i < appSets.length; i++) {
                if (!appSets[i].equals("")) {
                    final String[] appSet = appSets[i].split(Pattern.quote("{}"));
                    if (!appSet[0].equals("") && !appSet[1].equals("")) {
                        shortcutIcon = R.drawable.icon_shortcut;
                        String shortcutUrl = appSet[1].toLowerCase();
                        if (shortcutUrl.contains("cart") || shortcutUrl.contains("basket")) {
                            shortcutIcon = R.drawable.icon_shortcut_cart;
                        } else if (shortcutUrl.contains("coupon")) {
                            shortcutIcon = R.drawable.icon_shortcut_coupon;
                        } else if (shortcutUrl.contains("push")) {
                            shortcutIcon = R.drawable.icon_shortcut_push;
                        } else if (shortcutUrl.contains("news")) {
                            shortcutIcon = R.drawable.icon_shortcut_news;
                        } else if (shortcutUrl.contains("settings")) {
                            shortcutIcon = R.drawable.icon_shortcut_settings;
                        } else if (shortcutUrl.contains("delivery") || shortcutUrl.contains("ship")) {
                            shortcutIcon = R.drawable.icon_shortcut_delivery;
                        } else if (shortcutUrl.contains("order")) {
                            shortcutIcon = R.drawable.icon_shortcut_order;
                        } else if (shortcutUrl.contains("mypage") || shortcutUrl.contains("myshop")) {
                            shortcutIcon = R.drawable.icon_shortcut_mypage;
                        }
                        ShortcutInfo appShortcutInfo = new ShortcutInfo.Builder(appContext, "appshortcut"+i)
                                .setIntent(intent.setAction(Intent.ACTION_MAIN).putExtra("openurl", ""+appSet[1]))
                                .setShortLabel(""+appSet[0])
                                .setIcon(Icon.createWithResource(appContext, shortcutIcon))
                                .build();
                        shortcutInfoList.add(appShortcutInfo);
                    }
                }
            }
            shortcutManager.setDynamicShortcuts(shortcutInfoList);
        } catch (Exception ignored) { }
    }

    /**
     * On O and later it asks the launcher to pin a shortcut, when supported, with the app name as
     * the shortcut ID and a result intent as callback. Older releases send the legacy
     * INSTALL_SHORTCUT broadcast with "duplicate" false.
     */
    private void createPinShortcut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent shortcutIntent = new Intent(appContext, MainActivity.class);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            if(shortcutManager.isRequestPinShortcutSupported()) {
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(appContext, getString(R.string.app_name))
                        .setIntent(shortcutIntent)
                        .setShortLabel(getString(R.string.app_name))
                        .setIcon(Icon.createWithResource(appContext, R.mipmap.ic_launcher))
                        .build();

                Intent pinnedShortcutCallbackIntent =
                        shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                PendingIntent successCallback = PendingIntent.getBroadcast(appContext, 0,
                        pinnedShortcutCallbackIntent, 0);

                shortcutManager.requestPinShortcut(pinShortcutInfo,
                        successCallback.getIntentSender());
            }
        } else {
            String packageName = appContext.getPackageName();
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setClassName(appContext, packageName +".MainActivity");
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Intent intent = new Intent();

            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(appContext, R.mipmap.ic_launcher));
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

            sendBroadcast(intent);
        }
    }

    /**
     * Any update dialog still showing is dismissed first, so only one exists. "force1" has a
     * single yes button. "force2" adds a quit button. Every other value gives the optional yes/no
     * prompt. The message is filled with updatever, which defaults to "1.0".
     */
    private void showUpdateDialog() {
        String updatever = PrefsHelper.getString(appContext, "updatever", "1.0");
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (forceUpdateType.equals("force1")) {
            updateDialog = new ConfirmDialog(appContext, getString(R.string.app_name),
                    String.format(getString(R.string.update_version_force), updatever),
                    "", Gravity.CENTER, getString(android.R.string.yes), new MainMenuClickListener(this));

        } else if (forceUpdateType.equals("force2")) {
            updateDialog = new ConfirmDialog(appContext, getString(R.string.app_name),
                    String.format(getString(R.string.update_version_force), updatever),
                    Gravity.CENTER, getString(android.R.string.yes), getString(R.string.quit),
                    new MainButtonClickListener(this), new MainExitClickListener(this));
        } else {
            updateDialog = new ConfirmDialog(appContext, getString(R.string.app_name),
                    String.format(getString(R.string.update_version), updatever),
                    Gravity.CENTER, getString(android.R.string.yes),
                    getString(android.R.string.no), new MainRetryClickListener(this),
                    new MainDismissClickListener(this));
        }
        updateDialog.show();
    }

    public void setTabBadge(int tabNum, int count) {
        TextView textView = (TextView) findViewById(
                getResources().getIdentifier("tabBadge" + tabNum, "id", getPackageName()));
        int visible = View.GONE;
        // A count of 0 or less hides the badge instead of showing "0".
        if (count > 0) {
            textView.setText("" + count);
            visible = View.VISIBLE;
        }
        textView.setVisibility(visible);
    }

    public void postCheckBanner(String recom_id) {
        String app_id = "YOUR_APP_ID";
        String app_os = "android";
        String app_ver = PushUtils.getAppVersionName(appContext);
        String app_lang = PushUtils.getLanguageShort(appContext);
        String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String mem_id = PrefsHelper.getString(appContext, "dalrofenID", "");
        String mem_type = PrefsHelper.getString(appContext, "mem_type", "");

        // Values are concatenated without encoding, so none of them may contain "&" or "=". The
        // body is posted inside the main web view, so the endpoint's response page is displayed
        // there.
        String checkBannerPost = "app_id=" + app_id + "&app_os=" + app_os;
        checkBannerPost = checkBannerPost + "&app_ver=" + app_ver;
        checkBannerPost = checkBannerPost + "&app_uid=" + app_uid;
        checkBannerPost = checkBannerPost + "&app_lang=" + app_lang;
        checkBannerPost = checkBannerPost + "&mem_id=" + mem_id;
        checkBannerPost = checkBannerPost + "&mem_type=" + mem_type;
        checkBannerPost = checkBannerPost + "&rid=" + recom_id;

        webView.postUrl("https://api.appbuilder.example/API5.5/check_banner_point.php", checkBannerPost.getBytes());
    }

    public void loadWebUrl(final String startUrl, final String retUrl) {
        webView.loadUrlWithReferer(startUrl, retUrl);
    }

    public void delayedLoad(final String startUrl, final String retUrl, String actionName, final int delay) {
        Handler handler = new Handler();
        // Runs the ScriptTask on this thread's looper after delay milliseconds. The second
        // argument is a referer for some callers; loginShop passes the POST parameters in it.
        handler.postDelayed(new ScriptTask(this, actionName, startUrl, retUrl), delay);
    }

    public void setRecommendPoint(final boolean enabled) {
        webView.setRecomPoint(enabled);
    }

    /**
     * Reads the referrer only for an OK response and stores only a non-empty string as app_refer,
     * which sendAppLog reports. The connection is ended for every response code, so this runs once
     * per onCreate.
     */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode != com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED) {
            switch (responseCode) {
                case com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse.OK:
                    try {
                        com.android.installreferrer.api.ReferrerDetails referrerDetails = installReferrerClient.getInstallReferrer();
                        if (referrerDetails != null) {
                            String installReferrer = referrerDetails.getInstallReferrer();
                            if(!installReferrer.equals("")) {
                                PrefsHelper.putString(appContext,"app_refer", installReferrer);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        installReferrerClient.endConnection();
    }

    public void handleJsUrl(final String jsUrl) {
        String urlOrJs = jsUrl;
        if (jsUrl.startsWith("dalrofen://")) {
            if (jsUrl.startsWith("dalrofen://js_")) {
                String jsCode = jsUrl.replaceFirst("dalrofen:\\/\\/js_", "");
                runOnUiThread(new ScriptEvaluator(this, jsCode));
                return;
            } else if (jsUrl.equals("dalrofen://clearCache")) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearDirectory(null);
                Toast.makeText(appContext, getString(R.string.clear_cache), Toast.LENGTH_SHORT).show();
                return;
            } else if (jsUrl.equals("dalrofen://deBug")) {
                WebView.setWebContentsDebuggingEnabled(true);
                Toast.makeText(appContext, "Debugging Enabled", Toast.LENGTH_SHORT).show();
                return;
            } else if (jsUrl.equals("dalrofen://showSettings")) {
                webView.openSettings();
                return;
            } else {
                urlOrJs = urlOrJs.replaceFirst("dalrofen://", "http://");
            }
        }
        webView.loadUrlWithReferer(urlOrJs, "");
    }

    /**
     * openUrl here is the logging endpoint, not a page. pageTitle is set to "pop_" plus the index
     * before the POST.
     */
    public void sendPopupLog(String openIndex, String openUrl) {
        ((DalrofenApplication) getApplication()).pageTitle = "pop_" + openIndex;
        String lang_short = PushUtils.getLanguageShort(appContext);
        String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String dalrofen_id = PrefsHelper.getString(appContext, "dalrofenID", "");
        String mem_type = PrefsHelper.getString(appContext, "mem_type", "");
        ClickPopRequest clickPopRequest = new ClickPopRequest(this, Request.Method.POST, openUrl, new MainActivityResponseListener(this),
                new MainActivityNoopErrorListener(this), app_uid, lang_short, openIndex, dalrofen_id, mem_type);
        VolleySingleton.getInstance(appContext).getRequestQueue().add(clickPopRequest);
    }

    /**
     * The registration time in epoch seconds drives the 14-day token renewal in registerDevice.
     */
    public void saveDeviceId(String device_id) {
        Long reg_time = System.currentTimeMillis() / 1000L;
        PrefsHelper.putString(appContext,"device_id", device_id);
        PrefsHelper.putLong(appContext, "reg_time", reg_time);
    }

    public void sendPushState(String push_ck, String push_db) {
        String app_uid = PrefsHelper.getString(appContext, "app_uid", "");
        String device_id = PrefsHelper.getString(appContext, "device_id", "");
        String dalrofen_id = PrefsHelper.getString(appContext, "dalrofenID", "");
        String mem_type = PrefsHelper.getString(appContext, "mem_type", "1");
        boolean isChecked = PrefsHelper.getBoolean(appContext, "pushEnable", false);
        String lang_short = PushUtils.getLanguageShort(appContext);
        // Topics are synced only when push_ck is empty or "push". push_db "1" subscribes, and any
        // other value unsubscribes. The response listener also receives the pushEnable value read
        // before the request.
        if (push_ck.equals("") || push_ck.equals("push")) subscribeTopics(push_db.equals("1"));
        MainStringRequest2 pushStateRequest = new MainStringRequest2(this, Request.Method.POST, "https://api.appbuilder.example/API5.5/push_state.php",
                new MainStringResponseListener(this, push_ck, isChecked, push_db),
                new MainErrorListener2(this),
                app_uid, device_id, push_ck, push_db, dalrofen_id, mem_type, lang_short);
        VolleySingleton.getInstance(appContext).getRequestQueue().add(pushStateRequest);
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    public void openPushAgreeDialog() {
        webView.showPushAgreeDialog();
    }

    /**
     * All results, including the NoticeActivity request started by showPushAgreement, are handed
     * to the web view's handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        webView.handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Back steps in order: the overlay's history, then closing the overlay, then the main history
     * (which resets the finish prompt). The first back at the root shows the finish popup and the
     * second exits. On O and later, the exit marks the app as background and schedules alarms;
     * below O that is left to onDestroy or onUserLeaveHint.
     */
    @Override
    public void onBackPressed() {
        if (webView.expanderShown && webView.overlayWebView.canGoBack()) {
            webView.overlayWebView.goBack();
        } else {
            if (webView.expanderShown) {
                runOnUiThread(new CloseWebPageRunnable(this));
            } else {
                if (webView.canGoBack()) {
                    webView.finishPopupShown = false;
                    webView.goBack();
                } else {
                    if (!webView.finishPopupShown) {
                        showFinishPopup();
                        webView.finishPopupShown = true;
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            DalrofenApplication.appInForeground = false;
                            scheduleRetargetAlarm();
                            scheduleReminderPopup();
                        }
                        super.onBackPressed();
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
        // On screens that are not large, with the expander open, portrait rotations show the
        // expander and clear landscapeMode, and landscape rotations hide it.
        if (webView.expanderOpen && !PushUtils.isLargeScreen(appContext)) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                webView.expanderBody.setVisibility(View.VISIBLE);
                webView.landscapeMode = false;
            } else {
                webView.landscapeMode = true;
                webView.expanderBody.setVisibility(View.GONE);
            }
        }
        // While the keyboard is up, the delayed post-rotation runnable is skipped.
        if (webView.keyboardShown) {
            return;
        }
        Handler handlerpr = new Handler();
        handlerpr.postDelayed(new MainPostRunnable2(this), 400);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads through this rather than appContext because the static field is assigned only
        // after setContentView. set_lang must contain two "_"-separated parts; for example,
        // "en_US" becomes Locale("en", "US").
        String savedLang = PrefsHelper.getString(this, "set_lang", "");
        if (!savedLang.equals("")) {
            String[] langset = savedLang.split("_");
            Locale loc = new Locale(langset[0], langset[1]);
            Locale.setDefault(loc);
            Configuration config = new Configuration();
            config.setLocale(loc);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        if (!AppConstants.ALLOW_ROTATION) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.activity_main);
        // From here on, preference reads across the class can go through appContext.
        appContext = this;
        CookieManager.getInstance().setAcceptCookie(true);
        installReferrerClient = com.android.installreferrer.api.InstallReferrerClient.newBuilder(this).build();
        // The referrer arrives later through onInstallReferrerSetupFinished.
        installReferrerClient.startConnection(this);
        openSplash();
        if (AppConstants.CHECK_ROOTING) {
            checkRootAndWarn();
        }
        // registerDevice runs before initLayout. initLayout's intent handling may send requests
        // that read the app_uid and cookies set here.
        registerDevice();
        initLayout();
    }

    @Override
    protected void onDestroy() {
        // After the web view is torn down, the field is set to null. Callbacks that reach this
        // activity afterwards must not touch webView.
        super.onDestroy();
        webView.clearCache(true);
        webView.clearDirectory(null);

        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        if (AppConstants.ALLOW_ROTATION) {
            getContentResolver().unregisterContentObserver(rotationObserver);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ((DalrofenApplication) getApplication()).displayRotation = 0;
        ((DalrofenApplication) getApplication()).pageTitle = "";
        // Only when this is the app's last started activity does destruction count as leaving: the
        // app is marked as background and the retarget and reminder alarms are scheduled.
        if (((DalrofenApplication) getApplication()).hasSingleStartedActivity()) {
            DalrofenApplication.appInForeground = false;
            scheduleRetargetAlarm();
            scheduleReminderPopup();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Launcher taps are ignored, so reopening from the icon keeps the current page. Any other
        // intent replaces the activity intent before resolveIntentUrl reads it.
        if (intent != null && !intent.toString().contains("category.LAUNCHER")) {
            setIntent(intent);
            String startUrl = resolveIntentUrl("");
            // Intents with action MAIN, including the dynamic shortcuts built here, load the
            // stored homeurl instead of the resolved start URL when one is stored. Pages routed to
            // pendingOpenUrl still open on top.
            if (intent.toString().contains("action.MAIN")) {
                String homeUrl = PrefsHelper.getString(appContext, "homeurl", "");
                if (!homeUrl.equals("")) {
                    startUrl = homeUrl;
                }
            }

            if (!pendingOpenUrl.equals("")) {
                skipPopupFlow = true;
                Handler shandler = new Handler();
                shandler.postDelayed(new MainPostRunnable(this), 1500);
            }
            loadUrlOrBanner(startUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
        // one; onResume resumes them.
        webView.onPause();
        webView.pauseTimers();
        if (AppConstants.ALLOW_ROTATION) {
            getContentResolver().unregisterContentObserver(rotationObserver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        webView.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        if (AppConstants.ALLOW_ROTATION) {
            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                    rotationObserver);
        }

        // A return from the background marks the app as foreground and cancels the alarms
        // scheduled on leaving.
        if (((DalrofenApplication) getApplication()).isReturnedToForeground()) {
            DalrofenApplication.appInForeground = true;
            cancelAlarms();
        }
        // If the app returns in portrait on a screen that is not large after landscape mode was
        // set, a refresh is flagged. That refresh runs 400 ms later through MainRefreshTask.
        if (webView.landscapeMode && !PushUtils.isLargeScreen(appContext)) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
                webView.landscapeMode = false;
                webView.refreshPending = true;
            }
        }
        if (webView.refreshPending) {
            webView.refreshPending = false;
            Handler handlerc = new Handler();
            handlerc.postDelayed(new MainRefreshTask(this), 400);
        }

        if (!lastCheckDate.equals("init")) {
            webView.updateNavButtons(false);
        }
        // Re-login happens when auto login is on, loginCheckTime is set, and more than 30*60 =
        // 1,800 seconds have passed since it.
        if (PushUtils.isAutoLogin(appContext) && loginCheckTime != -1 &&
                (loginCheckTime + (30 * 60)) < (System.currentTimeMillis() / 1000L)) {
            loginShop();
        }
        // A date change since the last completed check resends the app log. Otherwise a pending
        // spop banner opens, and failing that the pending app popup opens; each is consumed once.
        if (!lastCheckDate.equals("init") && !lastCheckDate.equals(PushUtils.getTodayDate())) {
            sendAppLog();
        } else if (!spopIdx.equals("") && !spopImg.equals("") && !spopUrl.equals("")) {
            openPopBanner(spopIdx, spopUrl, spopImg, "https://api.appbuilder.example/API5.5/app_popup.php");
        } else {
            if (appPopupPending) {
                appPopupPending = false;
                openWebviewActivity("https://api.appbuilder.example/API5.5/app_popup.php");
            }
        }
        if (!pendingUrl.equals("")) {
            if (pendingUrl.equals("reload")) {
                webView.reload();
            } else {
                webView.loadUrl(pendingUrl);
            }
            pendingUrl = "";
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (AppConstants.ALLOW_ROTATION) {
            getContentResolver().unregisterContentObserver(rotationObserver);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (((DalrofenApplication) getApplication()).hasSingleStartedActivity()) {
            DalrofenApplication.appInForeground = false;
            scheduleRetargetAlarm();
            scheduleReminderPopup();
        }
    }

    public void checkRecomPoint() {
        webView.checkRecomPoint();
    }

    public void refreshFavoriteState() {
        webView.refreshFavoriteState();
    }

    /**
     * When shop_host names the dedicated host, the login above is used. Otherwise the stored
     * password is decrypted and the login page is loaded 1000 ms later with the "reload" action.
     * With only an ID, it falls back to the SNS login.
     */
    public void loginShop() {
        String shopMode = PrefsHelper.getString(appContext, "shop_host", "");
        if (shopMode.equals("cafe24")) {
            cafe24Login();
        } else {
            String shopID = PrefsHelper.getString(appContext, "dalrofenID", "");
            String shopPass = PrefsHelper.getString(appContext, "shop_key", "");
            String shopKey = PrefsHelper.getString(appContext, "shop_login_key", "");
            if (!shopPass.equals("")) {
                try {
                    shopPass = PushUtils.decrypt(shopPass, shopKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String exeUrl = PrefsHelper.getString(appContext, "shop_login_exe", "");
            if (!shopID.equals("") && !shopPass.equals("") && !exeUrl.equals("")) {

                // shop_login_param must hold at least two "|"-separated parts: the ID key and the
                // password key. Extra parts are appended verbatim. Example:
                // "userid|passwd|mode=login" gives "userid=<encoded id>&passwd=<encoded
                // password>&mode=login".
                String[] loginKeySet = PrefsHelper.getString(appContext, "shop_login_param", "").split(Pattern.quote("|"));
                String exeParam = loginKeySet[0] + "=" + PushUtils.urlEncode(shopID) + "&" + loginKeySet[1] + "=" + PushUtils.urlEncode(shopPass);
                if (loginKeySet.length > 2) {
                    for (int i = 2; i < loginKeySet.length; i++) {
                        exeParam = exeParam + "&" + loginKeySet[i];
                    }
                }
                delayedLoad(exeUrl, exeParam,"reload", 1000);
            } else {
                if (!shopID.equals("")) {
                    openSnsLogin();
                }
            }
        }
    }

    public MainPagerAdapter createPagerAdapter() {
        return new MainPagerAdapter(getSupportFragmentManager());
    }

    /**
     * Sets defaults for ps1, ps2 and ps4 when push is on and ps1 or ps2 is missing. It then syncs
     * topics to the effective push state, which also needs system notification permission.
     * Korean-locale users without notice_confirm see NoticeActivity instead of the agree dialog.
     * Startup always continues.
     */
    public void showPushAgreement() {
        String pushAgreeCheckDate = PrefsHelper.getString(appContext, "pushAgreeCheckDate", "");
        boolean isChecked = PrefsHelper.getBoolean(appContext, "pushEnable", false);
        int pushConfirm = PrefsHelper.getInt(appContext, "push_confirm", 0);
        String noticeConfirm = PrefsHelper.getString(appContext, "notice_confirm", "");
        applyStatusBar();
        if (isChecked && (!PrefsHelper.contains(appContext, "ps1") || !PrefsHelper.contains(appContext, "ps2"))) {
            PrefsHelper.putBoolean(appContext, "ps1", true);
            PrefsHelper.putBoolean(appContext, "ps2", true);
            PrefsHelper.putBoolean(appContext, "ps4", true);
        }
        if (isChecked) {
            isChecked = PushUtils.isNotificationEnabled(appContext, "message");
        }
        subscribeTopics(isChecked);
        Locale pushLocale = Locale.getDefault();
        if (noticeConfirm.equals("") && pushLocale.equals(Locale.KOREA)) {
            skipPopupFlow = true;
            Intent intent = new Intent(appContext, NoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, noticeRequestCode);
        } else if (!isChecked && (pushAgreeCheckDate.equals("") || (pushConfirm > 0 &&
                PushUtils.getDaysSince(pushAgreeCheckDate) >= pushConfirm))) {
            openPushAgreeDialog();
        }
        continueStartup();
    }

    public class AuidBridge {
        @JavascriptInterface
        public void setAUID(final String auid, final long elapseTime) {
            if (!auid.equals("")) {
                PrefsHelper.putString(appContext,"enliple_au_id", auid);
                PrefsHelper.putLong(appContext,"elapseTime", elapseTime);
            }
        }
    }

    public void updateRecomTitle() {
        webView.updateRecomTitle();
    }

    public void requestCafe24ShopNum() {
        // Runs the checker on the UI thread, so callers on other threads, such as script bridges,
        // can invoke it.
        runOnUiThread(new Cafe24ShopNumChecker(this));
    }

    /**
     * Uses the first "|"-separated part of status_set as the bar colour, with "#000000" as the
     * default. mainBody must already be bound by initLayout. Example: "#FFFFFF" is not dark, so on
     * M and later the light-status-bar flag is added, which gives dark status icons.
     */
    public void applyStatusBar() {
        String statusSet = PrefsHelper.getString(appContext, "status_set", "");
        if (statusSet.equals("")) {
            statusSet = "#000000";
        }
        final String[] statusColor = statusSet.split(Pattern.quote("|"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor(statusColor[0]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !PushUtils.isDarkColor(statusColor[0])) {
                int flags = mainBody.getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                mainBody.setSystemUiVisibility(flags);
            }
        }
    }
}
