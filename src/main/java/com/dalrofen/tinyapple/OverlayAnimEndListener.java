package com.dalrofen.tinyapple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.RelativeLayout;

class OverlayAnimEndListener extends AnimatorListenerAdapter {

    final DalrofenWebView webView;
    final boolean isPopType;
    final RelativeLayout layout;
    final boolean notify;

    OverlayAnimEndListener(DalrofenWebView webView, boolean isPopType, RelativeLayout layout, boolean notify) {
        this.webView = webView;
        this.isPopType = isPopType;
        this.layout = layout;
        this.notify = notify;
    }

    /**
     * Removal waits for the animation to finish, so it plays in full.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        if (isPopType) {
            webView.mainLayout.removeView(layout);
        }
        // Calls updateBadgeCount with "add" for "cart" after the animation.
        if (notify) {
            webView.updateBadgeCount("add", "cart");
        }
    }
}
