package com.dalrofen.tinyapple;

/**
 * Second step of the deferred start: opens the action tab.
 */
class MainStartPostRunnable implements Runnable {

    final MainStartRunnable owner;

    MainStartPostRunnable(MainStartRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.webView.showExpander("");
    }
}
