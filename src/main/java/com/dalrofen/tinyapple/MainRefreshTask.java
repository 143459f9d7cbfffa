/*
 * When run, posts a RetryRunnable wrapping this task to the main activity's bottom menu view, so
 * that work runs on the UI thread.
 */
package com.dalrofen.tinyapple;

class MainRefreshTask implements Runnable {

    final MainActivity activity;

    MainRefreshTask(MainActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        activity.bottomMenu.post(new RetryRunnable(this));
    }
}
