/*
 * Shows a DalrofenWebView screen set up from the launch intent. onCreate applies the saved
 * language, status bar colour and soft-input mode, sets the layout and stores the activity in the
 * static appContext before initViews reads extras and preferences. initViews builds the top bar,
 * popup buttons and tab buttons, clears the badge of a news, push or coupon feed, and loads the
 * URL. Other classes call handleUrl through appContext or set pendingUrl, which onResume loads
 * once and then clears. Lifecycle events, results and permissions are forwarded to the web view,
 * and Back walks overlay and page history before finishing.
 */
package com.dalrofen.tinyapple;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class WebviewActivity extends AppCompatActivity {
    /**
     * Set only for the finish popup page; Back then stays on screen once the page has no history.
     */
    private boolean finishOnBack=false;
    /**
     * "up" picks a slide-down exit and any other value a slide-right exit; defaults to "side".
     */
    private String animType;
    /**
     * Assigned in onCreate before initViews, which reads every preference through it.
     */
    public static Context appContext;
    /**
     * Consumed by onResume: "reload" reloads the page, any other non-empty value is loaded, and it
     * is then reset to "".
     */
    public static String pendingUrl="";
    LinearLayout bottomMenu;
    DalrofenWebView webView;

    final void finishWithAnimation() {
        this.finish();
        // The transition must be set right after finish for it to apply to this exit.
        overridePendingTransition(R.anim.scale_up, (animType.equals("up")) ? R.anim.slide_out_down : R.anim.slide_out_right);
    }
    private void initViews() {
        final Intent i = getIntent();
        final Boolean isApi = i.getBooleanExtra("isApi", false);
        final Boolean isTopbar = i.getBooleanExtra("isTopbar", true);
        final Boolean isBottom = i.getBooleanExtra("isBottom", false);
        final Boolean fromSettings = i.getBooleanExtra("fromSettings", false);
        // The title extra is used only when the top bar is shown.
        String topbarTitle = (isTopbar && i.hasExtra("title")) ? i.getStringExtra("title") : "";
        String xurl = i.getStringExtra("url");
        animType = (i.hasExtra("ani")) ? i.getStringExtra("ani") : "side";
        final String domain = PushUtils.getCookieDomain(xurl);
        // Cookies are set for the URL's domain only in API mode, then flushed so the first request
        // carries them.
        final String cookieStr = (isApi) ? PushUtils.getPrefOrClear(appContext, "cookie") : "";
        if (!cookieStr.equals("")) {
            CookieManager.getInstance().setCookie(domain, cookieStr);
        }
        CookieManager.getInstance().flush();
        final String txtEncode = (isApi) ? "utf-8" : PrefsHelper.getString(appContext, "txtencode", "utf-8");
        final String navibar = PrefsHelper.getString(appContext, "navi_set", "");
        String myColor = PrefsHelper.getString(appContext, "tabstyle", "");
        // navi_set wins when present; otherwise the first "|" part of tabstyle is used, defaulting
        // to black, so "#336699|x" gives "#336699". myColor keeps the full string for initWebView.
        String TopBarColor = navibar;
        if (navibar.equals("")) {
            myColor = (myColor.equals("")) ? "#000000|default_2" : myColor;
            TopBarColor = myColor.split(Pattern.quote("|"))[0];
        }
        Boolean bottomMenuAni = PrefsHelper.getBoolean(appContext, "bottom_menu_ani", AppConstants.BOTTOM_MENU_ANIMATION);
        // Tab bar animation is kept only for pages with a bottom menu.
        bottomMenuAni = (!isBottom && bottomMenuAni) ? false : bottomMenuAni;
        int badge_news = PrefsHelper.getInt(appContext, "badge_news", 0);
        int badge_coupon = PrefsHelper.getInt(appContext, "badge_coupon", 0);
        int badge_push = PrefsHelper.getInt(appContext, "badge_push", 0);
        if (xurl.contains("/API5.5/news_feed.php")) {
            String settings_links = PrefsHelper.getString(appContext, "settings_links", "");
            String defTitle = getString(R.string.settings_menu_news);
            if (!settings_links.equals("")) {
                // Entries are separated by "{|}" and fields by "{}": the first entry supplies a
                // title and then a URL, and an empty or "default" field keeps the built-in one, so
                // "Notice{}default" changes only the title.
                String[] list1 = settings_links.split(Pattern.quote("{|}"));
                if (!list1[0].equals("")) {
                    String[] list2 = list1[0].split(Pattern.quote("{}"));
                    if (!list2[0].equals("") && !list2[0].equals("default")) {
                        defTitle = list2[0];
                    }
                    if (list2.length > 1 && !list2[1].equals("") && !list2[1].equals("default")) {
                        xurl = list2[1];
                    }
                }
            }
            // A title from the settings menu overrides both defaults.
            String mTitle = findSettingsMenuItem("news");
            mTitle = (mTitle.equals("")) ? defTitle : mTitle;
            topbarTitle = mTitle;
            if (badge_news > 0) {
                // Opening the feed clears its badge and sets the app badge to the other two; with
                // news 3, coupon 1 and push 2 it becomes 3.
                PrefsHelper.putInt(appContext, "badge_news", 0);
                PushUtils.updateBadgeCount(appContext, (badge_coupon + badge_push));
            }
        } else if (xurl.contains("/API5.5/push_feed.php")) {
            String defTitle = getString(R.string.settings_menu_message);
            String mTitle = findSettingsMenuItem("pms");
            mTitle = (mTitle.equals("")) ? defTitle : mTitle;
            topbarTitle = mTitle;
            if (badge_push > 0) {
                PrefsHelper.putInt(appContext, "badge_push", 0);
                PushUtils.updateBadgeCount(appContext, (badge_news + badge_coupon));
            }
        } else if (xurl.contains("/API5.5/app_coupon.php")) {
            String defTitle = getString(R.string.settings_menu_coupon);
            String mTitle;
            mTitle = findSettingsMenuItem("coupon");
            mTitle = (mTitle.equals("")) ? defTitle : mTitle;
            topbarTitle = mTitle;
            if (badge_coupon > 0) {
                PrefsHelper.putInt(appContext, "badge_coupon", 0);
                PushUtils.updateBadgeCount(appContext, (badge_news + badge_push));
            }
        }
        final ImageButton closeBtn = (ImageButton) this.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new WebviewClickListener(this));
        final RelativeLayout topBar = (RelativeLayout) this.findViewById(R.id.topBar);
        if (isTopbar) {
            // An empty title falls back to the points title on the reward list and to the app name
            // elsewhere.
            topbarTitle = (topbarTitle.equals("")) ? ((xurl.contains("/API5.5/reward_list.php")) ? getString(R.string.app_point_title) : getString(R.string.app_name)) : topbarTitle;
            TextView topTitle = (TextView) this.findViewById(R.id.topBartitle);
            topTitle.setText(topbarTitle);
            topTitle.setSelected(true);

            // On a light bar the title and back button switch to dark versions. The check runs
            // before "default" is mapped to white.
            if(!PushUtils.isDarkColor(TopBarColor)) {
                topTitle.setTextColor(PushUtils.getColorCompat(appContext, R.color.text_default));
                closeBtn.setBackgroundResource(R.drawable.btn_back_dark);
            }

            // White or "default" uses a drawable with a bottom line; any other value must parse as
            // a colour.
            TopBarColor = (TopBarColor.equals("default")) ? "#ffffff" : TopBarColor;
            if (TopBarColor.equals("#ffffff")) {
                topBar.setBackgroundResource(R.drawable.line_bg_bottom);
            } else {
                topBar.setBackgroundColor(Color.parseColor(TopBarColor));
            }
        } else {
            topBar.setVisibility(View.GONE);
        }
        // The progress bar sits in the top bar when it exists, otherwise it is the horizontal one.
        final ProgressBar progress = (ProgressBar) this.findViewById((isTopbar) ? R.id.progress_topbar : R.id.progress_horizontal);
        bottomMenu = (LinearLayout) this.findViewById(R.id.bottomMenu);
        LinearLayout bottomBtn = (LinearLayout) this.findViewById(R.id.bottomButton);


        Button closeTodayBtn = null;
        Button closePopBtn = null;
        // With neither bar, the page is a popup with bottom buttons. The finish popup relabels its
        // close button as Quit and blocks Back; only the ordinary app popup keeps the
        // close-for-today button.
        if (!isTopbar && !isBottom) {
            bottomBtn.setVisibility(View.VISIBLE);
            closeTodayBtn = (Button)this.findViewById(R.id.closeTodayBtn);
            closePopBtn = (Button)this.findViewById(R.id.closePopBtn);
            if (xurl.contains("/API5.5/app_finish_popup.php")) {
                finishOnBack = true;
                closePopBtn.setText(getString(R.string.quit));
            } else if (!xurl.contains("/API5.5/app_popup.php")) {
                closeTodayBtn.setVisibility(View.GONE);
            }
        }
        webView = (DalrofenWebView) this.findViewById(R.id.webview);
        final ImageButton prevBtn = (ImageButton) this.findViewById(R.id.prevBtn);
        // Tags name the actions; WebViewClickListener passes a clicked view's tag to runTabAction.
        // The settings button is tagged "close".
        prevBtn.setTag("prev");
        final ImageButton nextBtn = (ImageButton) this.findViewById(R.id.nextBtn);
        nextBtn.setTag("next");
        final ImageButton homeBtn = (ImageButton) this.findViewById(R.id.homeBtn);
        homeBtn.setTag("home");
        final ImageButton reloadBtn = (ImageButton) this.findViewById(R.id.reloadBtn);
        reloadBtn.setTag("reload");
        final ImageButton newsBtn = (ImageButton) this.findViewById(R.id.newsBtn);
        newsBtn.setTag("news");
        final ImageButton settingBtn = (ImageButton) this.findViewById(R.id.settingBtn);
        settingBtn.setTag("close");

        ((RelativeLayout) this.findViewById(R.id.tabmenu3)).setVisibility(View.GONE);
        ((RelativeLayout) this.findViewById(R.id.tabmenu5)).setVisibility(View.GONE);

        int topbarHeight = 0;
        if (isTopbar) {
            // 50 dp when the top bar is shown, otherwise 0.
            topbarHeight = PushUtils.dpToPx(this, 50.0F);
        }
        // A full-size overlay view reports keyboard show and hide events; both listeners are told
        // whether a bottom menu exists.
        KeyboardAwareView contentView = new KeyboardAwareView(this);
        addContentView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setOnShownKeyboard(new AnimationCompletionListener(this, isBottom));
        contentView.setOnHiddenKeyboard(new WebviewKeyboardHiddenListener(this, isBottom));

        // A progress bar is passed only when a top or bottom bar exists. The popup buttons are
        // null unless popup mode found them.
        webView.initWebView(this, txtEncode, (isTopbar || isBottom) ? progress : null, topbarHeight, bottomMenu, myColor, !isApi, isBottom, bottomMenuAni, prevBtn, nextBtn, homeBtn, reloadBtn, newsBtn, settingBtn, closeTodayBtn, closePopBtn);
        webView.settingsOpened = fromSettings;
        webView.transitionType = animType;
        webView.homeUrl = xurl;
        if (isApi) {
            final String aId = PrefsHelper.getString(appContext, "dalrofenID", "");
            final String memType = PrefsHelper.getString(appContext, "mem_type", "1");

            final Map<String, String> headers = new HashMap<>();
            // The header joins the stored ID and member type with "=": ID "abc" with the default
            // type gives "aid=abc=1".
            headers.put("Authorization", "aid=" + aId + "=" + memType);
            webView.loadUrl(xurl, headers);
        } else {
            webView.loadUrl(xurl);
        }
    }
    /**
     * Scans settings_menu entries separated by "{|}", each holding a key and a title separated by
     * "{}". It returns the title of the first matching key, or "" when nothing matches, so
     * "news{}Notices{|}pms{}Inbox" with "pms" gives "Inbox".
     */
    public String findSettingsMenuItem(String mFind) {
        String mTitle = "";
        String settings_menu = PrefsHelper.getString(appContext, "settings_menu", "");
        if (!settings_menu.equals("")) {
            final String[] mValues = settings_menu.split(Pattern.quote("{|}"));
            for (int i = 0; i < mValues.length; i++) {
                if (!mValues[i].equals("")) {
                    final String[] currentV = mValues[i].split(Pattern.quote("{}"));
                    if (currentV[0].equals(mFind)) {
                        mTitle = currentV[1];
                        break;
                    }
                }
            }
        }
        return mTitle;
    }
    public void handleUrl(String xurl) {
        if (xurl.startsWith("dalrofen://")) {
            if (xurl.startsWith("dalrofen://js_")) {
                final String js = xurl.replaceFirst("dalrofen://js_", "");
                runOnUiThread(new JsEvalRunnable(webView, js));
                return;
            } else if (xurl.equals("dalrofen://clearCache")) {
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearDirectory(null);
                Toast.makeText(appContext,getString(R.string.clear_cache), Toast.LENGTH_SHORT).show();
                return;
            } else if (xurl.equals("dalrofen://deBug")) {
                WebView.setWebContentsDebuggingEnabled(true);
                Toast.makeText(appContext, "Debugging Enabled", Toast.LENGTH_SHORT).show();
                return;
            } else {
                xurl = xurl.replaceFirst("dalrofen://", "http://");
            }
        }

        // Non-custom URLs are loaded unchanged with an empty referer.
        webView.loadUrlWithReferer(xurl, "");
    }
    public void setTopBarTitle(final String title) {
        final TextView tb = (TextView)this.findViewById(R.id.topBartitle);
        tb.setText(title);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        webView.handleActivityResult(requestCode, resultCode, data);
    }
    @Override public void onBackPressed() {
        final WebView backWebview;
        // Back goes through the overlay's history first. An overlay with no history is closed, by
        // script before KitKat and by a runnable after.
        if (webView.expanderShown && webView.overlayWebView.canGoBack()) {
            backWebview = webView.overlayWebView;
        } else if (webView.expanderShown) {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT) {
                webView.overlayWebView.loadUrl("javascript:self.close();");
            } else {
                runOnUiThread(new WebviewCloseRunnable(this));
            }
            return;
        } else if (!webView.canGoBack()) {
            // Once the main page has no history the activity finishes, unless this is the finish
            // popup.
            if (!finishOnBack) {
                finishWithAnimation();
            }
            return;
        } else {
            backWebview = webView;
            // Going back in the main page resets the finish popup flag so it can show again.
            webView.finishPopupShown=false;
        }
        backWebview.goBack();
    }
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On smaller screens, an open expander is hidden in landscape and shown again in portrait.
        if (webView.expanderOpen && !PushUtils.isLargeScreen(appContext)) {
            int rotation=getWindowManager().getDefaultDisplay().getRotation();
            if (rotation==Surface.ROTATION_0 || rotation==Surface.ROTATION_180) {
                webView.landscapeMode=false;
                webView.expanderBody.setVisibility(View.VISIBLE);
            } else {
                webView.landscapeMode=true;
                webView.expanderBody.setVisibility(View.GONE);
            }
        }
        // Skips the reload while the keyboard is up, since the resize would otherwise trigger one.
        if (webView.keyboardShown) return;
        final Handler handler = new Handler();
        // Reloads after 400 ms, giving the layout time to settle in the new orientation.
        handler.postDelayed(new WebviewReloadRunnable2(this), 400);
    }
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String sLang = PrefsHelper.getString(this, "set_lang", "");
        if (!sLang.equals("")) {
            // set_lang is expected as language_country, such as "ko_KR"; both parts are needed for
            // the Locale.
            final String[] mLang = sLang.split("_");
            final Locale locale = new Locale(mLang[0], mLang[1]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        String statusSet = PrefsHelper.getString(this, "status_set", "");
        statusSet = (statusSet.equals("")) ? "#000000" : statusSet;
        // The status bar colour is the first "|" part of status_set, defaulting to black.
        final String[] get_statusSet = statusSet.split(Pattern.quote("|"));
        if (!AppConstants.ALLOW_ROTATION) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor(get_statusSet[0]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, a light status bar gets dark icons.
            if (!PushUtils.isDarkColor(get_statusSet[0])) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setContentView(R.layout.activity_webview);
        // Must come before initViews, which reads preferences and sets cookies through appContext.
        appContext = this;
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        initViews();
    }
    @Override public void onDestroy() {
        super.onDestroy();
        // Stops loading and detaches both clients before destroy, so no callback reaches the
        // closing activity.
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }
    @Override protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers affects every WebView in the process, and onResume resumes them.
        webView.pauseTimers();
        webView.dismissProgressDialog();
        // Manual cookie sync is needed only before Lollipop; later versions sync on their own.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance().stopSync();
    }
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        webView.handlePermissionResult(requestCode, permissions, grantResults);
    }
    @Override protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance().startSync();
        // If the page was left in landscape and is now portrait, a reload is queued.
        if (webView.landscapeMode && !PushUtils.isLargeScreen(appContext)) {
            int rotation=getWindowManager().getDefaultDisplay().getRotation();
            if (rotation==Surface.ROTATION_0 || rotation==Surface.ROTATION_180) {
                webView.landscapeMode=false;
                webView.reloadPending=true;
            }
        }
        if (webView.reloadPending) {
            webView.reloadPending = false;
            final Handler handler = new Handler();
            handler.postDelayed(new WebviewReloadRunnable2(this), 400);
        }

        // Refreshes the tab menu each time the screen returns to the foreground.
        webView.refreshTabMenu(false);
        if (!pendingUrl.equals("")) {
            if (pendingUrl.equals("reload")) {
                webView.reload();
            } else {
                webView.loadUrl(pendingUrl);
            }
            pendingUrl = "";
        }
    }
}
