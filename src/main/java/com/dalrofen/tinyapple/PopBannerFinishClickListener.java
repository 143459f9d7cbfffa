/*
 * Close handler without the not-today step: a finish-popup API URL closes every screen, and any
 * other URL closes only the banner.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class PopBannerFinishClickListener
    implements android.view.View.OnClickListener
{

    final PopBannerActivity activity;

    PopBannerFinishClickListener(PopBannerActivity popbanneractivity)
    {
        super();
        activity = popbanneractivity;
    }

    public void onClick(View view)
    {
        // This is a substring match, so extra query text or any host still counts.
        if (activity.apiUrl.contains("/API5.5/app_finish_popup.php"))
        {
            activity.closeAllScreens();
            return;
        } else
        {
            activity.closeBanner();
            return;
        }
    }
}
