package com.dalrofen.tinyapple;

import android.view.View;

/**
 * Reports the click to the server only when both the banner URL and the API URL are non-empty;
 * otherwise it opens the target and closes right away.
 */
class PopBannerClickListener implements View.OnClickListener {
    final PopBannerActivity activity;
    final String url;

    PopBannerClickListener(PopBannerActivity popBannerActivity, String str) {
        this.activity = popBannerActivity;
        this.url = str;
    }

    @Override
    public void onClick(View view) {
        if (!this.url.equals("") && !this.activity.apiUrl.equals("")) {
            this.activity.forwardToMain(this.url);
        } else {
            this.activity.openTargetAndClose();
        }
    }
}
