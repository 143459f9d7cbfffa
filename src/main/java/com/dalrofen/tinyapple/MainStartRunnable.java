/*
 * When run, posts a MainStartPostRunnable to the activity's mainBody view, so that work runs later
 * on the view's message queue.
 */
package com.dalrofen.tinyapple;

class MainStartRunnable implements Runnable
{
    final MainActivity activity;

    MainStartRunnable(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    public void run()
    {
        activity.mainBody.post(new MainStartPostRunnable(this));
    }
}
