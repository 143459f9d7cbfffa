package com.dalrofen.tinyapple;

/**
 * When the keyboard shows, it marks a popup as open, which stops scroll-driven menu animation, and
 * hides the bottom menu and expander.
 */
class AnimationCompletionListener implements KeyboardAwareView.OnShownKeyboardListener {
    final WebviewActivity activity;
    final Boolean hideBottom;

    AnimationCompletionListener(WebviewActivity webviewActivity, Boolean bool) {
        this.activity = webviewActivity;
        this.hideBottom = bool;
    }

    @Override
    public void onKeyboardShown() {
        this.activity.webView.popupOpen = true;
        if (this.hideBottom.booleanValue() && this.activity.bottomMenu.getVisibility() == 0) {
            // 8 is View.GONE; the bottom menu is hidden only when it is visible (0) and hideBottom
            // is set.
            this.activity.bottomMenu.setVisibility(8);
        }
        if (this.activity.webView.expanderOpen) {
            this.activity.webView.expanderBody.setVisibility(8);
        }
    }
}
