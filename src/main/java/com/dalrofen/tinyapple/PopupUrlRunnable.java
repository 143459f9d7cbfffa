/*
 * Opens the main activity's popup banner from its spopIdx, spopUrl and spopImg fields, with the
 * popup API address as the last argument. The fields are read when the runnable runs, not when it
 * is built.
 */
package com.dalrofen.tinyapple;

class PopupUrlRunnable implements Runnable
{
    final MainPopupRunnable owner;

    PopupUrlRunnable(MainPopupRunnable main)
    {
        owner = main;
    }

    public void run()
    {
        MainActivity activity = owner.activity;
        activity.openPopBanner(activity.spopIdx, owner.activity.spopUrl, owner.activity.spopImg, "https://api.appbuilder.example/API5.5/app_popup.php");
    }
}
