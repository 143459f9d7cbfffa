package com.dalrofen.tinyapple;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageFinishedClient extends WebViewClient {
    final MainActivity mainActivity;
    final long createdAt;

    PageFinishedClient(final MainActivity mainActivity, long createdAt) {
        this.mainActivity = mainActivity;
        this.createdAt = createdAt;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);

        // The injection runs on the UI thread because WebView methods must be called there.
        mainActivity.runOnUiThread(new AuidInjector(this, view));
    }
}
