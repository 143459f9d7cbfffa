/*
 * Passes each swipe direction that SwipeTouchListener detects to the web view's setSwipeRefresh,
 * and returns false from onSwipe.
 */
package com.dalrofen.tinyapple;

import android.content.Context;

class WebSwipeTouchListener extends SwipeTouchListener {

    final DalrofenWebView webView;

    WebSwipeTouchListener(DalrofenWebView parent, Context context) {
        super(context);
        webView = parent;
    }

    @Override
    public boolean onSwipe(SwipeTouchListener.SwipeDirection direction) {
        webView.setSwipeRefresh(direction);
        return false;
    }
}
