/*
 * Close button of the popup banner. It always records the not-today choice first, then closes
 * every screen for the finish-popup API or only the banner otherwise.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class PopBannerCloseClickListener
    implements android.view.View.OnClickListener
{

    final PopBannerActivity activity;

    PopBannerCloseClickListener(PopBannerActivity popbanneractivity)
    {
        super();
        activity = popbanneractivity;
    }

    public void onClick(View view)
    {
        activity.saveNotToday();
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
