/*
 * A Runnable that, when run, calls bounceGuideText() on the held DalrofenWebView.
 */
package com.dalrofen.tinyapple;

class WebViewRefreshTask implements Runnable {
    final DalrofenWebView webView;

    WebViewRefreshTask(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.bounceGuideText();
    }
}
