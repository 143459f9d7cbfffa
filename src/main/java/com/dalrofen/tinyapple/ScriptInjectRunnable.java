package com.dalrofen.tinyapple;

/**
 * Sends the shop login in the hidden web view: posts the form body to the login URL (or loads the
 * URL when there is no body). Its page-finished client then runs the next action (task.actionName) once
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
        webView.actionTabUrl = task.actionName;
        if (task.postBody.equals("")) {
            webView.popupWebView.loadUrl(task.url);
        } else {
            webView.popupWebView.postUrl(task.url, task.postBody.getBytes());
        }
        task.activity.loginCheckTime = System.currentTimeMillis() / 1000L;
    }
}
