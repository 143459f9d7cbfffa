/*
 * Handles a tap on a banner in the web view's pager. It first drops the tapped index from the
 * shared recent list, then lets the banner's code choose a route. Code "L" checks for a stored
 * login ID, code "M" checks push consent, and other codes go straight to the link. Every path sets
 * reshowExpander and runs the web view's pending action. Only the paths that fall through also
 * record the banner's idx, load its link and report a click.
 */
package com.dalrofen.tinyapple;

import java.util.HashMap;

class BannerClickListener implements ClickableViewPager.ItemClickListener {
    final DalrofenWebView webView;
    final BannerPagerAdapter bannerList;

    BannerClickListener(DalrofenWebView view, BannerPagerAdapter adapter) {
        this.webView = view;
        this.bannerList = adapter;
    }

    @Override
    public void onItemClick(int position) {
        // The adapter holds the recent items in their order (the panel is built again after every
        // change), so the same index removes the tapped banner.
        DalrofenApplication.recentItems.remove(position);
        HashMap<String, String> banner = this.bannerList.getItem(position);
        String bannerCode = banner.get("code");
        if (bannerCode.equals("L")) {
            String dalrofenId = PrefsHelper.getString(this.webView.activity.getApplicationContext(), "dalrofenID", "");
            // An empty stored ID opens the login page with the current URL and then falls through
            // to the common link and click handling below. A logged-in user returns early, so that
            // banner's link is never loaded or reported.
            if (dalrofenId.equals("")) {
                this.webView.openLoginPage(this.webView.webView.getUrl());
            } else {
                this.webView.reshowExpander = true;
                DalrofenWebView.runPendingAction(this.webView, this.webView.pendingAction);
                return;
            }
        } else if (bannerCode.equals("M")) {
            boolean pushEnable = PrefsHelper.getBoolean(this.webView.activity.getApplicationContext(), "pushEnable", false);
            boolean retargetEnable = PrefsHelper.getBoolean(this.webView.activity.getApplicationContext(), "ps_retarget", false);
            // Each stored preference counts only if PushUtils also reports that kind of
            // notification as enabled. A false preference skips that check.
            if (pushEnable) {
                pushEnable = PushUtils.isNotificationEnabled(this.webView.activity.getApplicationContext(), "message");
            }
            if (retargetEnable) {
                retargetEnable = PushUtils.isNotificationEnabled(this.webView.activity.getApplicationContext(), "retarget");
            }
            // Both must be on to skip the consent prompt. For example, push on and retarget off
            // calls checkPushAgreement and then still falls through to the link and the click
            // report.
            if (pushEnable && retargetEnable) {
                this.webView.reshowExpander = true;
                DalrofenWebView.runPendingAction(this.webView, this.webView.pendingAction);
                return;
            } else {
                this.webView.checkPushAgreement();
            }
        }
        // Set before the link loads, then passed as the idx of the click report on the last line.
        this.webView.pendingComplete = banner.get("idx");
        // An empty link skips navigation, but the pending action and the click report still run.
        if (!banner.get("link").equals("")) {
            this.webView.loadUrlWithReferer(banner.get("link"), "https://api.appservice.example/actiontab-banner");
        }
        this.webView.reshowExpander = true;
        DalrofenWebView.runPendingAction(this.webView, this.webView.pendingAction);
        this.webView.requestActionTabBanner(this.webView.pendingComplete, "click");
    }
}
