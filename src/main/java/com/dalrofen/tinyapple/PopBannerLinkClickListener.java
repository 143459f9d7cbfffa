package com.dalrofen.tinyapple;

import android.view.View;

class PopBannerLinkClickListener
    implements android.view.View.OnClickListener
{

    final PopBannerActivity activity;
    final String url;

    PopBannerLinkClickListener(PopBannerActivity popbanneractivity, String link)
    {
        super();
        activity = popbanneractivity;
        url = link;
    }

    public void onClick(View view)
    {
        // A link opens only when both the link and apiUrl are non-empty; otherwise the banner
        // target opens and the banner closes.
        if (!url.equals("") && !activity.apiUrl.equals(""))
        {
            activity.forwardToMain(url);
            return;
        } else
        {
            activity.openTargetAndClose();
            return;
        }
    }
}
