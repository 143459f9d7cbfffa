/*
 * Reacts to a content change by copying the current activity's display rotation into the
 * application's shared displayRotation field, then asks PushUtils to lock that activity's
 * orientation.
 */
package com.dalrofen.tinyapple;

import android.database.ContentObserver;
import android.os.Handler;

class AppRotationObserver extends ContentObserver
{

    final DalrofenApplication application;

    AppRotationObserver(DalrofenApplication dalrofenApplication, Handler handler)
    {
        super(handler);
        application = dalrofenApplication;
    }

    public void onChange(boolean flag)
    {
        DalrofenApplication app = application;
        // Needs application.currentActivity to be set when a change arrives, or this line throws.
        app.displayRotation = app.currentActivity.getWindowManager().getDefaultDisplay().getRotation();
        PushUtils.lockOrientation(application.currentActivity);
    }
}
