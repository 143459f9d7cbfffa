/*
 * Drives the main screen's action tab through bridge calls, touches and the stub server's answers,
 * then asserts on views, preferences, the web view's shadow and the requests the server received.
 * Each test starts from stub(), which resets the server and the shared static state the panel
 * reads. Helpers find the panel's views (tab buttons, banner pager, favourites list) and feed it
 * touches and looper time. Bridge calls, request checks and waits are shared from WebViewJobsTest.
 */
package com.dalrofen.tinyapple;

import static com.dalrofen.tinyapple.WebViewJobsTest.bridge;
import static com.dalrofen.tinyapple.WebViewJobsTest.received;
import static com.dalrofen.tinyapple.WebViewJobsTest.startMain;
import static com.dalrofen.tinyapple.WebViewJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.dalrofen.tinyapple.stub.StubServer;

import java.net.URLEncoder;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The action tab's jobs, each from its start: a page's bridge call, a tap, a server answer. */
@RunWith(RobolectricTestRunner.class)
public class ActionTabJobsTest {
    /**
     * A product as the page passes it to setProductItem, URL-encoded first; its code P11 is what
     * the favourites preference must contain after a heart tap.
     */
    static final String PRODUCT = "{\"code\":\"P11\",\"title\":\"Apple\",\"thum\":\"https://service.example/images/recom1.png\","
            + "\"link\":\"https://www.shop.example/product/11\"}";
    Application app;

    @After
    public void quiet() {
        MainTestSupport.quiet();
    }

    /**
     * Resets the server, gives the app a user id and a home URL, and empties the static
     * DalrofenApplication fields, so banners, tab title and icon shape left by one test are not
     * seen by the next; tests then wait on these fields filling again, such as recomIconShape
     * becoming round.
     */
    @Before
    public void stub() throws Exception {
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, "app_uid", "u-1");
        PrefsHelper.putString(app, "homeurl", "https://www.shop.example/");
        DalrofenApplication.recentItems.clear();
        DalrofenApplication.recomIconShape = "";
        DalrofenApplication.recomTabTitle = "";
    }

    /**
     * Returns the key from the last body the server received at the banner endpoint, or an empty
     * string when nothing was posted or the key is absent, since optString gives an empty string
     * for a missing key.
     */
    static String lastSent(String key) {
        JSONArray got = received("app_actiontab_banner.php");
        return got.length() == 0 ? "" : got.optJSONObject(got.length() - 1).optString(key);
    }

    /**
     * The main looper is paused under Robolectric, so posted tasks and animations run only as this
     * advances its clock.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Down time and event time are both now and meta state is zero; the coordinates reach the view
     * unchanged.
     */
    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Opens the panel at the given tab index and waits one second of looper time, so its opening
     * has finished before the caller looks at it.
     */
    static DalrofenWebView openPanel(String idx) {
        DalrofenWebView wv = startMain().webView;
        bridge(wv, "appExpander", idx);
        idle(1000);
        return wv;
    }

    /**
     * Tab buttons share a parent with the view tagged expandRecomTitle: index 0 is the recommend
     * tab, 1 the favourites tab and 2 the mode toggle, an ImageButton, which callers fetch through
     * the parent instead of through this cast.
     */
    static Button tabButton(DalrofenWebView wv, int i) {
        return (Button) ((ViewGroup) wv.expanderBody.findViewWithTag("expandRecomTitle").getParent()).getChildAt(i);
    }

    /**
     * Read through the static root view of FavoriteFragment, so it is only usable once that
     * fragment has made its view.
     */
    static ViewGroup favourites() {
        return (ViewGroup) FavoriteFragment.rootView.findViewById(R.id.tab_list);
    }

    /**
     * Only direct children of expanderLayout are searched; null means the layout doesn't exist yet
     * or holds no banner pager, which one test asserts.
     */
    static ClickableViewPager bannerPager(DalrofenWebView wv) {
        for (int i = 0; wv.expanderLayout != null && i < wv.expanderLayout.getChildCount(); i++) {
            if (wv.expanderLayout.getChildAt(i) instanceof ClickableViewPager) return (ClickableViewPager) wv.expanderLayout.getChildAt(i);
        }
        return null;
    }

    /**
     * A down and an up at one point with no move between them, then a second of looper time for
     * whatever the tap starts.
     */
    static void tapBanner(DalrofenWebView wv) {
        ClickableViewPager pager = bannerPager(wv);
        touch(pager, MotionEvent.ACTION_DOWN, 50, 20);
        touch(pager, MotionEvent.ACTION_UP, 50, 20);
        idle(1000);
    }

    @Test
    public void panelOpensWithItsTabsHandleToggleGuideAndColour() {
        PrefsHelper.putString(app, "actiontab_color", "#222222");
        MainActivity main = startMain();
        DalrofenWebView wv = main.webView;
        main.setRecommendPoint(true);
        bridge(wv, "appExpander", "");
        idle(1000);
        assertEquals(View.VISIBLE, wv.expanderBody.getVisibility());
        assertEquals(app.getString(R.string.action_tab_guide), wv.guideText.getText().toString());
        // The selected first tab's text is white.
        assertEquals(PushUtils.getColorCompat(app, R.color.text_white), tabButton(wv, 0).getCurrentTextColor());
        ViewPager pager = (ViewPager) wv.expanderBody.findViewWithTag("tabpager");
        assertTrue(wv.mainPagerAdapter.getFragment(0).isAdded());
        // The panel opens at its bottom position, within one pixel.
        assertEquals(wv.bottomY, wv.expanderLayout.getY(), 1);

        View handle = wv.expanderLayout.getChildAt(0);
        // Dragging the handle up by 300 pixels snaps the panel to scrollLimit and removes the
        // guide text; dragging it down by 120 returns it to bottomY.
        touch(handle, MotionEvent.ACTION_DOWN, 100, 400);
        touch(handle, MotionEvent.ACTION_MOVE, 100, 100);
        touch(handle, MotionEvent.ACTION_UP, 100, 100);
        idle(1000);
        assertEquals(wv.scrollLimit, wv.expanderLayout.getY(), 1);
        assertNull(wv.guideText);
        touch(handle, MotionEvent.ACTION_DOWN, 100, 300);
        touch(handle, MotionEvent.ACTION_MOVE, 100, 420);
        touch(handle, MotionEvent.ACTION_UP, 100, 420);
        idle(1000);
        assertEquals(wv.bottomY, wv.expanderLayout.getY(), 1);

        // Tapping the second tab moves the tab pager to page 1.
        tabButton(wv, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        ImageButton toggle = (ImageButton) ((ViewGroup) tabButton(wv, 0).getParent()).getChildAt(2);
        // The toggle's tag tracks its mode: remove at first, removeCancel after a tap, and reload
        // once the first tab is selected again.
        assertEquals("remove", toggle.getTag());
        toggle.performClick();
        assertEquals("removeCancel", toggle.getTag());
        tabButton(wv, 0).performClick();
        assertEquals("reload", toggle.getTag());

        // Closing through the bridge hides the body and clears expanderOpen without any looper
        // time.
        bridge(wv, "closeExpander", "");
        assertEquals(View.GONE, wv.expanderBody.getVisibility());
        assertFalse(wv.expanderOpen);
    }

    @Test
    public void bannersFromTheServerJoinThePanelAndTheirTapsLeadOn() throws Exception {
        DalrofenWebView wv = startMain().webView;
        // Each banner bridge call makes the app ask the server for that banner; the answers land
        // in recentItems, so the waits count them.
        bridge(wv, "actionBanner", "L");
        waitFor(() -> DalrofenApplication.recentItems.size() == 1);
        // actionState stores a second code and checkActionState fetches it, giving two banners.
        bridge(wv, "actionState", "M");
        bridge(wv, "checkActionState", "");
        waitFor(() -> DalrofenApplication.recentItems.size() == 2);
        idle(1000);
        ClickableViewPager banners = bannerPager(wv);
        // Both banners become pages, the later one at index 1 is shown, the panel is raised to
        // scrollLimit and a page dot exists for index 1.
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(1, banners.getCurrentItem());
        assertEquals(wv.scrollLimit, wv.expanderLayout.getY(), 1);
        assertTrue(wv.expanderBody.findViewWithTag("dotpage_1") != null);

        // Tapping the shown banner loads its event page in the web view with the banner Referer
        // header, shows the push dialog and posts a click report with action 22.
        tapBanner(wv);
        assertTrue(wv.pushDialog.isShowing());
        assertEquals("https://www.shop.example/event/22", shadowOf(wv).getLastLoadedUrl());
        assertEquals("https://api.appservice.example/actiontab-banner", shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));
        // The click report is the last of at least three posts to the banner endpoint.
        waitFor(() -> received("app_actiontab_banner.php").length() >= 3);
        assertEquals("click", lastSent("type"));
        assertEquals("22", lastSent("action"));

        // The tapped banner leaves the pager; tapping the one left starts LoginActivity instead of
        // loading a page, and is reported with action 21.
        assertEquals(1, bannerPager(wv).getAdapter().getCount());
        tapBanner(wv);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        waitFor(() -> received("app_actiontab_banner.php").length() >= 4);
        assertEquals("21", lastSent("action"));
    }

    @Test
    public void recommendTabLoadsItsListOpensAnItemAndEarnsThePoint() throws Exception {
        MainActivity main = startMain();
        DalrofenWebView wv = main.webView;
        main.setRecommendPoint(true);
        bridge(wv, "appExpander", "");
        // The fragment and its view may not exist right after the bridge call, so the test waits
        // for both before reading the list.
        waitFor(() -> wv.mainPagerAdapter.getFragment(0) != null && wv.mainPagerAdapter.getFragment(0).getView() != null);
        View page = wv.mainPagerAdapter.getFragment(0).getView();
        ViewGroup list = (ViewGroup) page.findViewById(R.id.tab_list);
        // Full alpha with one row means the list has finished loading.
        waitFor(() -> list.getChildCount() == 1 && page.getAlpha() == 1f);
        assertEquals("Picks", tabButton(wv, 0).getText().toString());
        // The count before tapping index 2, the recommend tab's reload toggle, lets the wait
        // expect exactly one more request; the page dims to half alpha at once and returns to full
        // alpha after the answer, still with one row.
        int asked = received("app_actiontab_recom.php").length();
        ((ViewGroup) tabButton(wv, 0).getParent()).getChildAt(2).performClick();
        assertEquals(0.5f, page.getAlpha(), 0.01);
        waitFor(() -> received("app_actiontab_recom.php").length() == asked + 1 && page.getAlpha() == 1f);
        assertEquals(1, list.getChildCount());

        // The first view of the first row is the one that opens the product.
        View item = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        // Without a member id the tap loads the link with the recommend Referer and shows
        // alertDialog.
        item.performClick();
        assertEquals("https://www.shop.example/product/11", shadowOf(wv).getLastLoadedUrl());
        assertEquals("https://api.appservice.example/actiontab-recom", shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(wv.alertDialog.isShowing());
        wv.alertDialog.dismiss();

        // With a member id stored, the same tap earns the point: apppoint reaches 1050 and a toast
        // reports 50 points.
        PrefsHelper.putString(app, "dalrofenID", "tester");
        item.performClick();
        waitFor(() -> PrefsHelper.getInt(app, "apppoint", 0) == 1050);
        assertEquals("50 points for the recommendation", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartOnAProductPageTogglesTheFavouriteAndKeepsWhereItWasDragged() throws Exception {
        DalrofenWebView wv = openPanel("");
        // The product arrives URL-encoded; after 100 ms the heart is visible and lies wholly
        // inside mainLayout's height.
        bridge(wv, "setProductItem", URLEncoder.encode(PRODUCT, "utf-8"));
        idle(100);
        ImageButton heart = wv.favoriteButton;
        assertEquals(View.VISIBLE, heart.getVisibility());
        assertTrue(heart.getY() >= 0 && heart.getY() + heart.getLayoutParams().height <= wv.mainLayout.getHeight());
        // Registers likeCb as the page function that is told the favourite state.
        bridge(wv, "customFavorite", URLEncoder.encode("{\"callback\":\"likeCb\"}", "utf-8"));

        // A tap stores the product code in favor_items, calls likeCb(true) and adds a view to
        // mainLayout that is gone two seconds later; the favourites list then holds one entry.
        int views = wv.mainLayout.getChildCount();
        touch(heart, MotionEvent.ACTION_DOWN, heart.getX() + 5, heart.getY() + 5);
        touch(heart, MotionEvent.ACTION_UP, heart.getX() + 5, heart.getY() + 5);
        assertTrue(PrefsHelper.getString(app, "favor_items", "").contains("\"P11\""));
        assertEquals("likeCb(true);", shadowOf(wv).getLastEvaluatedJavascript());
        assertEquals(views + 1, wv.mainLayout.getChildCount());
        idle(2000);
        assertEquals(views, wv.mainLayout.getChildCount());
        assertEquals(1, favourites().getChildCount());

        // A drag of 60 pixels each way moves the heart instead of toggling it: the favourite stays
        // and the new X and Y are stored, truncated to int.
        float x = heart.getX() + 5, y = heart.getY() + 5;
        touch(heart, MotionEvent.ACTION_DOWN, x, y);
        touch(heart, MotionEvent.ACTION_MOVE, x + 60, y + 60);
        touch(heart, MotionEvent.ACTION_UP, x + 60, y + 60);
        assertEquals((int) heart.getY(), (int) PrefsHelper.getInt(app, "favor_po_y", 0));
        assertEquals((int) heart.getX(), (int) PrefsHelper.getInt(app, "favor_po_x", 0));
        assertTrue(PrefsHelper.getString(app, "favor_items", "").contains("\"P11\""));

        // Removing through the bridge empties favor_items to an empty string and calls
        // likeCb(false).
        bridge(wv, "setFavorite", "remove");
        assertEquals("", PrefsHelper.getString(app, "favor_items", ""));
        assertEquals("likeCb(false);", shadowOf(wv).getLastEvaluatedJavascript());
    }

    @Test
    public void favouritesStripShowsNewestFirstOpensLinksAndRemovesInRemoveMode() throws Exception {
        String thum = "https://service.example/images/recom1.png";
        // Stored oldest first, A then B, so the newest-first strip puts B in row 0.
        PrefsHelper.putString(app, "favor_items", "{\"items\":[{\"code\":\"A\",\"title\":\"a\",\"thum\":\"" + thum + "\",\"link\":\"https://www.shop.example/a\"},"
                + "{\"code\":\"B\",\"title\":\"b\",\"thum\":\"" + thum + "\",\"link\":\"https://www.shop.example/b\"}]}");
        DalrofenWebView wv = openPanel("");
        // Waiting for a round recomIconShape lets the favourites be built as
        // RoundNetworkImageView.
        waitFor(() -> DalrofenApplication.recomIconShape.equals("round"));
        tabButton(wv, 1).performClick();
        idle(500);
        ViewGroup list = favourites();
        View newest = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertTrue(newest instanceof RoundNetworkImageView);
        newest.performClick();
        assertEquals("https://www.shop.example/b", shadowOf(wv).getLastLoadedUrl());
        assertEquals("https://api.appservice.example/actiontab-favorite", shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));

        ((ViewGroup) tabButton(wv, 0).getParent()).getChildAt(2).performClick();
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // The toggle tapped above put the strip in remove mode, and tapping a row's second child
        // removed B, leaving one row; doing it again removes A.
        assertEquals(1, list.getChildCount());
        assertFalse(PrefsHelper.getString(app, "favor_items", "").contains("\"B\""));
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        // With the last item gone the preference is an empty string and the list's only child is
        // the empty-message text.
        assertEquals("", PrefsHelper.getString(app, "favor_items", ""));
        assertEquals(app.getString(R.string.action_tab_favor_empty), ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void pagePopsIconsAndBottomBanners() {
        DalrofenWebView wv = startMain().webView;
        int views = wv.mainLayout.getChildCount();
        // The dalrofen scheme is caught by the WebViewClient, which returns true; a pop of the
        // cart icon adds a view for two seconds and raises badge_cart from 0 to 1.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "dalrofen://popAction?{\"typ\":\"pop\",\"ico\":\"cart\"}"));
        assertEquals(views + 1, wv.mainLayout.getChildCount());
        idle(2000);
        assertEquals(views, wv.mainLayout.getChildCount());
        assertEquals(1, (int) PrefsHelper.getInt(app, "badge_cart", 0));

        // A banner is tagged ban plus its id, and its txt is URL-decoded, %20 becoming a space;
        // tapping the text starts an activity with the url extra and removes the banner.
        bridge(wv, "popAction", "{\"typ\":\"banner\",\"id\":\"7\",\"txt\":\"Sale%20today\",\"url\":\"https://www.shop.example/event/12\"}");
        RelativeLayout text = (RelativeLayout) wv.mainLayout.findViewWithTag("ban7");
        assertEquals("Sale today", ((TextView) text.getChildAt(0)).getText().toString());
        text.getChildAt(0).performClick();
        assertEquals("https://www.shop.example/event/12", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        assertNull(wv.mainLayout.findViewWithTag("ban7"));

        // An image banner puts a NetworkImageView first and its close button second.
        bridge(wv, "popAction", "{\"typ\":\"banner\",\"id\":\"8\",\"img\":\"https://service.example/images/popup1.png\"}");
        RelativeLayout image = (RelativeLayout) wv.mainLayout.findViewWithTag("ban8");
        assertTrue(image.getChildAt(0) instanceof NetworkImageView);
        image.getChildAt(1).performClick();
        assertNull(wv.mainLayout.findViewWithTag("ban8"));

        bridge(wv, "popAction", "{\"typ\":\"banner\",\"id\":\"9\",\"txt\":\"Hi\"}");
        // popClose removes a banner by its id.
        bridge(wv, "popClose", "9");
        assertNull(wv.mainLayout.findViewWithTag("ban9"));
    }

    @Test
    public void loginAndConsentBannersGoOnceTheyNoLongerApply() throws Exception {
        DalrofenWebView wv = startMain().webView;
        bridge(wv, "actionBanner", "L");
        bridge(wv, "actionBanner", "M");
        waitFor(() -> DalrofenApplication.recentItems.size() == 2);
        // Logging in and turning push and retargeting on makes the panel drop the login and
        // consent banners when it opens: recentItems empties and no pager is made.
        PrefsHelper.putString(app, "dalrofenID", "tester");
        PrefsHelper.putBoolean(app, "pushEnable", true);
        PrefsHelper.putBoolean(app, "ps_retarget", true);
        bridge(wv, "appExpander", "");
        assertEquals(0, DalrofenApplication.recentItems.size());
        assertNull(bannerPager(wv));

        // Asking for L, M and X again sends only X; the 100 ms idle gives any late request for L
        // or M time to show in the count.
        int sent = received("app_actiontab_banner.php").length();
        bridge(wv, "actionBanner", "L");
        bridge(wv, "actionBanner", "M");
        bridge(wv, "actionBanner", "X");
        waitFor(() -> received("app_actiontab_banner.php").length() > sent);
        idle(100);
        assertEquals(sent + 1, received("app_actiontab_banner.php").length());
        assertEquals("X", lastSent("action"));
    }

    @Test
    public void bannerWithoutLinkOrColoursShowsAndReportsItsTap() throws Exception {
        // A text banner with no link and no colours.
        StubServer.set("{\"actiontab\":{\"N\":{\"event_type\":\"text\",\"event_idx\":\"30\",\"event_code\":\"N\",\"event_content\":\"Hello\"}}}");
        DalrofenWebView wv = startMain().webView;
        String page = shadowOf(wv).getLastLoadedUrl();
        bridge(wv, "actionBanner", "N");
        waitFor(() -> bannerPager(wv) != null);
        idle(1000);
        tapBanner(wv);
        waitFor(() -> "click".equals(lastSent("type")));
        assertEquals("30", lastSent("action"));
        // The tap is reported with action 30 and leaves the web view on the page it had loaded.
        assertEquals(page, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void recommendTabClearsItsLoadingStateWhenTheServerFails() throws Exception {
        // An answer without a list; the page still returns to full alpha and the list stays empty.
        StubServer.set("{\"recom\":\"none\"}");
        DalrofenWebView wv = openPanel("");
        View page = wv.mainPagerAdapter.getFragment(0).getView();
        waitFor(() -> received("app_actiontab_recom.php").length() >= 1 && page.getAlpha() == 1f);
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.tab_list)).getChildCount());
    }
}
