/*
 * Each tap on the push banner's close control calls PushBannerActivity.closeBanner; no other state
 * is kept.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class PushBannerCloseListener implements View.OnClickListener {
    final PushBannerActivity activity;

    PushBannerCloseListener(PushBannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeBanner();
    }
}
