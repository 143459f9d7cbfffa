package com.dalrofen.tinyapple;

import android.webkit.WebView;

/**
 * Hands the id that the ad service's page shows to the app's bridge (subAPI.setAUID), with the time
 * the lookup started.
 */
class AuidInjector implements Runnable {

    final PageFinishedClient client;
    final WebView view;

    AuidInjector(PageFinishedClient client, WebView view) {
        this.client = client;
        this.view = view;
    }

    @Override
    public void run() {
        view.evaluateJavascript("subAPI.setAUID((document.body ? document.body.innerText : '').trim(), "
                + client.createdAt + ");", null);
    }
}
