package com.dalrofen.tinyapple;

class ScriptTask implements Runnable {

    final MainActivity activity;
    final String actionName;
    final String url;
    final String postBody;

    ScriptTask(MainActivity activity, String actionName, String url, String postBody) {
        this.activity = activity;
        this.actionName = actionName;
        this.url = url;
        this.postBody = postBody;
    }

    /**
     * Posts to the web view's queue. ScriptInjectRunnable receives this task and reads its fields
     * there.
     */
    @Override
    public void run() {
        activity.webView.post(new ScriptInjectRunnable(this));
    }
}
