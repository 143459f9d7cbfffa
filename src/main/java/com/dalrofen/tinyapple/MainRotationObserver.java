/*
 * On a content change, stores this activity's display rotation in the application's shared
 * displayRotation field, then has PushUtils lock the activity's orientation. It uses the activity
 * passed in, not the application's current one.
 */
package com.dalrofen.tinyapple;

import android.database.ContentObserver;
import android.os.Handler;

class MainRotationObserver extends ContentObserver
{

    final MainActivity activity;

    MainRotationObserver(MainActivity mainActivity, Handler handler)
    {
        super(handler);
        activity = mainActivity;
    }

    public void onChange(boolean flag)
    {
        ((DalrofenApplication)activity.getApplication()).displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        PushUtils.lockOrientation(activity);
    }
}
