/*
 * Each tap on the close button hands closing to NotiSettingsActivity.finishWithAnimation; the
 * listener keeps nothing but that activity.
 */
package com.dalrofen.tinyapple;

import android.view.View;

/**
 * Close button of the notification settings screen.
 */
class NotiSettingsClickListener implements View.OnClickListener {
    final NotiSettingsActivity activity;

    NotiSettingsClickListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithAnimation();
    }
}
