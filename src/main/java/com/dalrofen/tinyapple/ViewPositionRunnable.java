/*
 * Resizes the refresh area, then returns the bottom menu to bottomMenuY.
 */
package com.dalrofen.tinyapple;

class ViewPositionRunnable implements Runnable
{
    final DalrofenWebView webView;

    ViewPositionRunnable(DalrofenWebView byappswebview)
    {
        super();
        webView = byappswebview;
    }

    public void run()
    {
        webView.adjustRefreshHeight();
        webView.bottomMenu.setY(webView.bottomMenuY);
        webView.bottomMenu.requestLayout();
        // A menu recorded as down is marked up before animateBottomMenu is called; other states
        // are left as they are.
        if (webView.bottomMenuState.equals("down"))
        {
            webView.bottomMenuState = "up";
            webView.animateBottomMenu();
        }
    }
}
