package com.dalrofen.tinyapple;

import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebView;

class DalrofenPageFinishedClient extends DalrofenWebView.WebClient {

    final DalrofenWebView webView;

    DalrofenPageFinishedClient(DalrofenWebView webView) {
        // WebClient is an inner class of DalrofenWebView, so it must be built on that outer
        // instance.
        webView.super();
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Flush cookies so the session survives a process restart.
        CookieManager.getInstance().flush();
        webView.pauseBriefly();

        if (webView.isShopLoggedIn()) {
            // An empty or "reload" action reloads the page, and an http(s) url is loaded. Any
            // other value is discarded.
            if (webView.actionTabUrl.equals("") || webView.actionTabUrl.equals("reload")) {
                webView.webView.reload();
            } else if (webView.actionTabUrl.startsWith("http")) {
                webView.webView.loadUrl(webView.actionTabUrl);
            }
            webView.actionTabUrl = "";
        } else {
            // Up to 10 login retries, 1s apart. The return keeps the counter from being reset.
            // After the tenth, the counter resets and the next finished page starts a new round.
            if (webView.autoLoginCount < 10) {
                webView.autoLoginCount++;
                new Handler().postDelayed(new RetryRunnable2(this), 1000);
                return;
            }
        }
        webView.autoLoginCount = 0;
    }
}
