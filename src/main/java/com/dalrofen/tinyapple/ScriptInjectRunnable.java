package com.dalrofen.tinyapple;

/**
 * Sends the shop login in the hidden web view: posts the form body to the login URL (or loads the
 * URL when there is no body). Its page-finished client then runs the next action (task.name) once
 * the shop's cookies are there.
 */
class ScriptInjectRunnable implements Runnable {

    final ScriptTask task;

    ScriptInjectRunnable(ScriptTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DalrofenWebView webView = task.activity.webView;
        webView.actionTabUrl = task.name;
        if (task.burl.equals("")) {
            webView.popupWebView.loadUrl(task.value);
        } else {
            webView.popupWebView.postUrl(task.value, task.burl.getBytes());
        }
        task.activity.loginCheckTime = System.currentTimeMillis() / 1000L;
    }
}
