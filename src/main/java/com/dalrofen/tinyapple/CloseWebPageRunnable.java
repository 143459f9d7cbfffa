/*
 * Asks the page in the main activity's overlay web view to close itself with self.close(),
 * ignoring the script's result.
 */
package com.dalrofen.tinyapple;

class CloseWebPageRunnable implements Runnable {
    final MainActivity activity;

    CloseWebPageRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.overlayWebView.evaluateJavascript("self.close()", null);
    }
}
