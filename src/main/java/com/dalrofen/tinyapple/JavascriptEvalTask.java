package com.dalrofen.tinyapple;

class JavascriptEvalTask implements Runnable {
    final ScriptHost scriptHost;

    JavascriptEvalTask(ScriptHost scriptHost) {
        this.scriptHost = scriptHost;
    }

    @Override
    public void run() {
        scriptHost.dalrofenWebView.webView.evaluateJavascript(scriptHost.dalrofenWebView.injectedScript, null);
    }
}
