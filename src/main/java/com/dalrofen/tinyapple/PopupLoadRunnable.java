/*
 * When run, opens the app's popup API page in the main activity through openWebviewActivity.
 */
package com.dalrofen.tinyapple;

class PopupLoadRunnable implements Runnable
{
    final MainActivity activity;

    PopupLoadRunnable(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    public void run()
    {
        activity.openWebviewActivity("https://api.appbuilder.example/API5.5/app_popup.php");
    }
}
