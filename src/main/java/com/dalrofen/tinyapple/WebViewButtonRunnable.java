/*
 * Places the favorite button at the given coordinates and shows or hides it according to
 * favoriteHidden. It then marks the button enabled and refreshes the web view's favorite state.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class WebViewButtonRunnable implements Runnable
{
    final DalrofenWebView webView;
    final float x;
    final float y;

    WebViewButtonRunnable(DalrofenWebView dalrofenWebView, float x, float y)
    {
        webView = dalrofenWebView;
        this.x = x;
        this.y = y;
    }

    public void run()
    {
        webView.favoriteButton.setX(x);
        webView.favoriteButton.setY(y);
        if(webView.favoriteHidden)
            webView.favoriteButton.setVisibility(View.GONE);
        else
            webView.favoriteButton.setVisibility(View.VISIBLE);
        // 0.7 alpha is the same resting look that FavoriteDragListener restores when a drag ends.
        webView.favoriteButton.setAlpha(0.7F);
        // Marked as placed before refreshFavoriteState runs.
        webView.favoriteEnabled = true;
        webView.refreshFavoriteState();
    }
}
