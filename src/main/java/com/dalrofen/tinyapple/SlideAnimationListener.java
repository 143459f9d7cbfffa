/*
 * Ends a bottom menu slide on the web view and keeps the expander in step with it. While the slide
 * runs the menu state is move, and at the end the new state is stored. If the expander is open,
 * and neither landscape mode nor the keyboard is active, the expander is then reshown or slid up
 * or down to match.
 */
package com.dalrofen.tinyapple;

import android.view.View;
import android.view.animation.Animation;

class SlideAnimationListener
    implements Animation.AnimationListener
{

    final DalrofenWebView webView;
    final String state;

    SlideAnimationListener(DalrofenWebView byappswebview, String newState)
    {
        super();
        webView = byappswebview;
        state = newState;
    }

    public void onAnimationEnd(Animation animation)
    {
        webView.bottomMenuState = state;
        if (webView.bottomMenuState.equals("up"))
        {
            webView.adjustRefreshHeight();
            // y is the menu's position before it is pinned to screenHeight below, and it decides
            // between reshowing the expander and sliding it.
            float y = webView.bottomMenu.getY();
            if (y != webView.screenHeight)
            {
                webView.bottomMenu.setY(webView.screenHeight);
            }
            webView.bottomMenu.clearAnimation();
            webView.bottomMenu.requestLayout();
            if (webView.expanderOpen && !webView.landscapeMode && !webView.keyboardShown)
            {
                // With bottomY at 1800, a y of 1700 reshows the expander. A y of 1800 or more
                // slides it up, but only when it is down and its body is GONE.
                if (webView.bottomY > y)
                {
                    webView.showExpander("");
                } else
                if (webView.expanderDown && webView.expanderBody.getVisibility() == View.GONE)
                {
                    webView.actionTabState = "up";
                    webView.animateExpander();
                }
            }
        } else
        if (webView.bottomMenuState.equals("down"))
        {
            // The menu is hidden with GONE. The expander slides down only if it is VISIBLE and
            // it is not already down.
            webView.bottomMenu.setVisibility(View.GONE);
            if (webView.expanderOpen && !webView.landscapeMode && !webView.keyboardShown && !webView.expanderDown && webView.expanderBody.getVisibility() == View.VISIBLE)
            {
                webView.actionTabState = "down";
                webView.animateExpander();
            }
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
        webView.bottomMenuState = "move";
    }
}
