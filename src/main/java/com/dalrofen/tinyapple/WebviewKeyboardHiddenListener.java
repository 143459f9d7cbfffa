package com.dalrofen.tinyapple;

import android.view.View;

/**
 * When the keyboard hides, it clears the popup flag and shows again the bottom menu and expander
 * that AnimationCompletionListener hid.
 */
class WebviewKeyboardHiddenListener implements KeyboardAwareView.OnHiddenKeyboardListener {
    final WebviewActivity activity;
    final Boolean showBottom;

    WebviewKeyboardHiddenListener(WebviewActivity activity, Boolean showBottom) {
        this.activity = activity;
        this.showBottom = showBottom;
    }

    @Override
    public void onKeyboardHidden() {
        activity.webView.keyboardShown = false;
        if (showBottom && activity.bottomMenu.getVisibility() == View.GONE) {
            activity.bottomMenu.setVisibility(View.VISIBLE);
        }
        if (activity.webView.expanderOpen && !activity.webView.landscapeMode) {
            activity.webView.expanderBody.setVisibility(View.VISIBLE);
        }
    }
}
