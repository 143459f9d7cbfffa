/*
 * Finishes an expander slide on the web view. When the animation ends it either reshows the
 * expander or pins the layout at targetY, then compares targetY with bottomY to set favoriteReady
 * and the body's opacity.
 */
package com.dalrofen.tinyapple;

import android.view.animation.Animation;

class AlphaAnimationListener
    implements Animation.AnimationListener
{

    final DalrofenWebView webView;
    final float targetY;

    AlphaAnimationListener(DalrofenWebView byappswebview, float y)
    {
        super();
        webView = byappswebview;
        targetY = y;
    }

    public void onAnimationEnd(Animation animation)
    {
        // A pending reshowExpander is consumed once and shows the expander again instead of placing it.
        if (webView.reshowExpander)
        {
            webView.reshowExpander = false;
            webView.showExpander("");
            return;
        }
        // A view animation does not move the view itself, so setY and clearAnimation keep the
        // layout at the end position after the animation is removed.
        webView.expanderLayout.setY(targetY);
        webView.expanderLayout.clearAnimation();
        webView.expanderLayout.requestLayout();
        // At or below bottomY the body is dimmed to 0.9 and favoriteReady is set; any higher
        // target restores full opacity and clears the flag.
        if (targetY >= webView.bottomY)
        {
            webView.favoriteReady = true;
            webView.expanderBody.setAlpha(0.9F);
            return;
        } else
        {
            webView.favoriteReady = false;
            webView.expanderBody.setAlpha(1.0F);
            return;
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
