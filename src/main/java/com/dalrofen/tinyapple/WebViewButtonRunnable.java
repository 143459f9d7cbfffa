package com.dalrofen.tinyapple;

/**
 * Places the favourite button at a given position, applies its hidden state, and marks it placed.
 */
class WebViewButtonRunnable implements Runnable
{
    final DalrofenWebView webView;
    final float x;
    final float y;

    WebViewButtonRunnable(DalrofenWebView dalrofenWebView, float f, float f1)
    {
        webView = dalrofenWebView;
        x = f;
        y = f1;
    }

    public void run()
    {
        webView.favoriteButton.setX(x);
        webView.favoriteButton.setY(y);
        if(webView.favoriteHidden)
            webView.favoriteButton.setVisibility(8);
        else
            webView.favoriteButton.setVisibility(0);
        // 0.7 alpha is the resting look; dragging raises it to full.
        webView.favoriteButton.setAlpha(0.7F);
        // Marked as placed before updateFavorState runs.
        webView.favoriteEnabled = true;
        webView.refreshFavoriteState();
    }
}
