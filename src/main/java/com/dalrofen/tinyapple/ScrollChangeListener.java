/*
 * Shows or hides the expander and the bottom menu by scroll direction, and does nothing while the
 * keyboard is shown. An upward scroll of more than 10 pixels sets the expander to "up". An upward
 * scroll or reaching the page bottom sets the bottom menu to "up". A downward scroll of more than
 * 10 pixels that stays above the bottom sets both to "down". A state of "move" is never
 * overwritten, and the bottom menu is animated only when tabMenuAlways is set.
 */
package com.dalrofen.tinyapple;

import android.view.View;
import android.webkit.WebView;

class ScrollChangeListener implements View.OnScrollChangeListener {
    final DalrofenWebView webView;

    ScrollChangeListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!this.webView.keyboardShown) {
            WebView mWebView = (WebView) v;
            // A scale of zero or less is replaced by 1 before it is used in the bottom calculation
            // below.
            if (this.webView.pageScale <= 0.0f) {
                this.webView.pageScale = 1.0f;
            }
            // scroll position at which the end of the page content is reached
            float bottom = ((float) mWebView.getContentHeight()) * this.webView.pageScale * this.webView.getResources().getDisplayMetrics().density - ((float) v.getHeight()) - this.webView.bottomMenuHeight;
            // The 10-pixel margin ignores small movements, so a scroll from 500 to 495 matches no
            // branch and the method returns.
            if (scrollY + 10 < oldScrollY || ((float) scrollY) >= bottom) {
                if (this.webView.expanderOpen && !this.webView.landscapeMode && scrollY + 10 < oldScrollY && !this.webView.actionTabState.equals("move")) {
                    this.webView.actionTabState = "up";
                    this.webView.animateExpander();
                }
                if (this.webView.tabMenuAlways && !this.webView.bottomMenuState.equals("move")) {
                    this.webView.bottomMenuState = "up";
                } else {
                    // Without tabMenuAlways, or while the bottom menu is moving, only the expander
                    // may have changed, so animateBottomMenu is not called.
                    return;
                }
            } else if (scrollY > oldScrollY + 10 && ((float) scrollY) < bottom) {
                if (this.webView.expanderOpen && !this.webView.landscapeMode && !this.webView.actionTabState.equals("move")) {
                    this.webView.actionTabState = "down";
                    this.webView.animateExpander();
                }
                if (this.webView.tabMenuAlways && !this.webView.bottomMenuState.equals("move")) {
                    this.webView.bottomMenuState = "down";
                } else {
                    return;
                }
            } else {
                return;
            }
            this.webView.animateBottomMenu();
        }
    }
}
