/*
 * Opens the MainActivity's pending URL in its web view screen, then clears the field so a later
 * run passes an empty string instead of the same URL again.
 */
package com.dalrofen.tinyapple;

class MainPostRunnable implements Runnable {
    final MainActivity activity;

    MainPostRunnable(MainActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        activity.openWebviewActivity(activity.pendingOpenUrl);
        activity.pendingOpenUrl = "";
    }
}
