package com.dalrofen.tinyapple;

import android.view.View;

/**
 * When the status or navigation bar shows or hides, the visible height changes: the bottom menu
 * is placed again.
 */
class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final DalrofenWebView webView;

    SystemUiVisibilityListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        webView.updateBottomMenuPosition();
    }
}
