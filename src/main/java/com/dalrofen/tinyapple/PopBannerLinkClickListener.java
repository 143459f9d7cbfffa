package com.dalrofen.tinyapple;

import android.view.View;

class PopBannerLinkClickListener
    implements android.view.View.OnClickListener
{

    final PopBannerActivity activity;
    final String openIdx;

    PopBannerLinkClickListener(PopBannerActivity popbanneractivity, String openIdx)
    {
        super();
        activity = popbanneractivity;
        this.openIdx = openIdx;
    }

    public void onClick(View view)
    {
        // The click is reported first only when both the popup index and apiUrl are non-empty; either
        // way the banner target opens and the banner closes.
        if (!openIdx.equals("") && !activity.apiUrl.equals(""))
        {
            activity.forwardToMain(openIdx);
            return;
        } else
        {
            activity.openTargetAndClose();
            return;
        }
    }
}
