/*
 * Swipe-to-refresh handler that hides the loading bar if it is visible, keeps the refresh spinner
 * showing, sets loginRequested and reloads the inner WebView.
 */
package com.dalrofen.tinyapple;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final DalrofenWebView webView;

    RefreshListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onRefresh() {
        if (this.webView.loadingBar != null && this.webView.loadingBar.getVisibility() == View.VISIBLE) {
            this.webView.hideProgress();
        }
        this.webView.swipeRefresh.setRefreshing(true);
        this.webView.loginRequested = true;
        this.webView.webView.reload();
    }
}
