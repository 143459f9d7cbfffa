/*
 * Runnable that asks the page in the owner's overlay web view to close itself by running
 * self.close() there; the script's result is ignored.
 */
package com.dalrofen.tinyapple;

class CloseWindowTask implements Runnable {
    final NavClickListener listener;

    CloseWindowTask(NavClickListener navClickListener) {
        this.listener = navClickListener;
    }

    @Override
    public void run() {
        this.listener.owner.webView.overlayWebView.evaluateJavascript("self.close();", null);
    }
}
