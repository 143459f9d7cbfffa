/*
 * A Runnable that evaluates the client's injectedScript on its WebView and discards the result,
 * because the callback is null. WebView calls like this belong on the UI thread.
 */
package com.dalrofen.tinyapple;

class JavascriptEvalTask implements Runnable {
    final MainWebViewClient scriptHost;

    JavascriptEvalTask(MainWebViewClient scriptHost) {
        this.scriptHost = scriptHost;
    }

    @Override
    public void run() {
        scriptHost.dalrofenWebView.webView.evaluateJavascript(scriptHost.dalrofenWebView.injectedScript, null);
    }
}
