package com.dalrofen.tinyapple;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Web view client of the main web view: the link and scheme handling of WebClient, plus the loading
 * bar on page start and, on page finish, the site script (shop pages only), cookies, pull-to-refresh
 * spinner and prev/next buttons.
 */
class MainWebViewClient extends DalrofenWebView.WebClient {
    final DalrofenWebView dalrofenWebView;
    final boolean isMain;

    MainWebViewClient(DalrofenWebView dalrofenWebView, Boolean isMain) {
        dalrofenWebView.super();
        this.dalrofenWebView = dalrofenWebView;
        this.isMain = isMain;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        dalrofenWebView.errorOccurred = false;
        if (dalrofenWebView.loadingBar != null) dalrofenWebView.startLoadingProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        CookieManager.getInstance().flush();
        if (dalrofenWebView.homeLoaded) {
            dalrofenWebView.homeLoaded = false;
            dalrofenWebView.clearHistory();
        }
        dalrofenWebView.swipeRefresh.setRefreshing(false);
        dalrofenWebView.updateNavButtons(false);
        if (isMain && !dalrofenWebView.errorOccurred) {
            dalrofenWebView.activity.runOnUiThread(new JavascriptEvalTask(this));
        }
    }
}
