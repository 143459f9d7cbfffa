/*
 * Asks the page in the overlay web view to close itself by running self.close(), ignoring the
 * script result.
 */
package com.dalrofen.tinyapple;

class WebviewCloseRunnable implements Runnable {
    final WebviewActivity activity;

    WebviewCloseRunnable(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.overlayWebView.evaluateJavascript("self.close()", null);
    }
}
