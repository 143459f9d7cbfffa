package com.dalrofen.tinyapple;

import android.view.View;

/**
 * Reports the click to the server only when both the popup index and the API URL are non-empty;
 * either way it opens the target and closes.
 */
class PopBannerClickListener implements View.OnClickListener {
    final PopBannerActivity activity;
    final String openIdx;

    PopBannerClickListener(PopBannerActivity popBannerActivity, String openIdx) {
        this.activity = popBannerActivity;
        this.openIdx = openIdx;
    }

    @Override
    public void onClick(View view) {
        if (!this.openIdx.equals("") && !this.activity.apiUrl.equals("")) {
            this.activity.forwardToMain(this.openIdx);
        } else {
            this.activity.openTargetAndClose();
        }
    }
}
