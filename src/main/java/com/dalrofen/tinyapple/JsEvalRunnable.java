package com.dalrofen.tinyapple;

class JsEvalRunnable implements Runnable {

    final DalrofenWebView webView;
    final String script;

    JsEvalRunnable(DalrofenWebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    /**
     * Runs the script with a null callback, so its result is discarded.
     */
    @Override
    public void run() {
        webView.webView.evaluateJavascript(script, null);
    }
}
