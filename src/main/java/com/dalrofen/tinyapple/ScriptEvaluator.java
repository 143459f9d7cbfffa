/*
 * Runs a JavaScript string in the main activity's web view and ignores the result. It is a
 * Runnable, so it can be posted to the UI thread, where WebView calls must run.
 */
package com.dalrofen.tinyapple;

class ScriptEvaluator implements Runnable {
    final MainActivity activity;
    final String script;

    ScriptEvaluator(MainActivity mainActivity, String script) {
        this.activity = mainActivity;
        this.script = script;
    }

    @Override
    public void run() {
        this.activity.webView.evaluateJavascript(this.script, null);
    }
}
