/*
 * Tracks the expander body's slide: the state is move while the animation runs and becomes the
 * target state at the end. Ending up pins the body at Y 0 and clears the animation so it stays
 * there. Ending down hides it with GONE, and any other value is only recorded.
 */
package com.dalrofen.tinyapple;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener
    implements Animation.AnimationListener
{

    final DalrofenWebView webView;
    final String state;

    PanelAnimationListener(DalrofenWebView byappswebview, String newState)
    {
        super();
        webView = byappswebview;
        state = newState;
    }

    public void onAnimationEnd(Animation animation)
    {
        webView.actionTabState = state;
        if (webView.actionTabState.equals("up"))
        {
            webView.expanderBody.setY(0.0F);
            webView.expanderBody.clearAnimation();
            webView.expanderBody.requestLayout();
        } else
        if (webView.actionTabState.equals("down"))
        {
            webView.expanderBody.setVisibility(View.GONE);
            return;
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
        webView.actionTabState = "move";
    }
}
