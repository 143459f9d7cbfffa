/*
 * Animation listener that, once the animation ends, detaches the guide text from the web view's
 * expander body, drops the reference and marks the recommendation guide as shown; start and repeat
 * do nothing.
 */
package com.dalrofen.tinyapple;

import android.view.animation.Animation;

class OverlayRemoveListener implements Animation.AnimationListener {
    final DalrofenWebView webView;
    OverlayRemoveListener(final DalrofenWebView _webView) {
        webView = _webView;
    }
    public void onAnimationEnd(Animation animation) {
        webView.expanderBody.removeView(webView.guideText);
        webView.guideText=null;
        webView.recomGuideShown = true;
    }
    public void onAnimationRepeat(Animation animation) {
    }
    public void onAnimationStart(Animation animation) {
    }
}
