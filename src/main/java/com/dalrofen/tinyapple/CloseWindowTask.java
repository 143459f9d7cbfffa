package com.dalrofen.tinyapple;

/**
 * Makes the popup overlay WebView close itself through script.
 */
class CloseWindowTask implements Runnable {
    final NavClickListener task;

    CloseWindowTask(NavClickListener navClickListener) {
        this.task = navClickListener;
    }

    @Override
    public void run() {
        this.task.owner.webView.overlayWebView.evaluateJavascript("self.close();", null);
    }
}
