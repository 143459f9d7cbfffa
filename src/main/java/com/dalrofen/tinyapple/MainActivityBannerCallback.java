/*
 * Keyboard-hidden callback for MainActivity. It clears the web view's keyboardShown flag and
 * brings back the bottom menu when showButton is set and the menu is gone. It shows the expander
 * body again when the expander is open and the web view is not in landscape mode.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class MainActivityBannerCallback implements KeyboardAwareView.OnHiddenKeyboardListener {
    final MainActivity activity;
    final boolean showButton;

    MainActivityBannerCallback(MainActivity activity, boolean showButton) {
        this.activity = activity;
        this.showButton = showButton;
    }

    @Override
    public void onKeyboardHidden() {
        activity.webView.keyboardShown = false;
        if (showButton && activity.bottomMenu.getVisibility() == View.GONE) {
            activity.bottomMenu.setVisibility(View.VISIBLE);
        }
        if (activity.webView.expanderOpen && !activity.webView.landscapeMode) {
            activity.webView.expanderBody.setVisibility(View.VISIBLE);
        }
    }
}
