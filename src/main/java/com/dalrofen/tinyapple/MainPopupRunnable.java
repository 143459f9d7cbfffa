/*
 * When run, posts a PopupUrlRunnable to the main activity's web view, so the popup banner opens on
 * that view's message queue.
 */
package com.dalrofen.tinyapple;

class MainPopupRunnable implements Runnable
{
    final MainActivity activity;

    MainPopupRunnable(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    public void run()
    {
        activity.webView.post(new PopupUrlRunnable(this));
    }
}
