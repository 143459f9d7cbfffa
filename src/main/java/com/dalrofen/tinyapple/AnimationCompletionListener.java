/*
 * Runs when the keyboard appears: it sets keyboardShown on the activity's web view, hides the
 * bottom menu if hideBottom is true and the menu is visible, and hides the expander body while the
 * expander is open.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class AnimationCompletionListener implements KeyboardAwareView.OnShownKeyboardListener {
    final WebviewActivity activity;
    final Boolean hideBottom;

    AnimationCompletionListener(WebviewActivity webviewActivity, Boolean hideBottom) {
        this.activity = webviewActivity;
        this.hideBottom = hideBottom;
    }

    @Override
    public void onKeyboardShown() {
        this.activity.webView.keyboardShown = true;
        if (this.hideBottom.booleanValue() && this.activity.bottomMenu.getVisibility() == View.VISIBLE) {
            this.activity.bottomMenu.setVisibility(View.GONE);
        }
        // Only the expander body is hidden; expanderOpen is not changed, so the expander still
        // counts as open while its body is gone.
        if (this.activity.webView.expanderOpen) {
            this.activity.webView.expanderBody.setVisibility(View.GONE);
        }
    }
}
