package com.dalrofen.tinyapple;

class ScriptTask implements Runnable {

    final MainActivity activity;
    final String name;
    final String value;
    final String burl;

    ScriptTask(MainActivity activity, String name, String value, String burl) {
        this.activity = activity;
        this.name = name;
        this.value = value;
        this.burl = burl;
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
