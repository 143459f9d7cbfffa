/*
 * A click handler that hides the guide layout and saves the given date under "lock_guide_date". It
 * writes through SettingsActivity.appContext, not the held activity.
 */
package com.dalrofen.tinyapple;

import android.view.View;
import android.widget.RelativeLayout;

class LockGuideDismissListener implements View.OnClickListener {
    final SettingsActivity activity;
    final RelativeLayout layout;
    final String date;

    LockGuideDismissListener(SettingsActivity activity, RelativeLayout layout, String date) {
        this.activity = activity;
        this.layout = layout;
        this.date = date;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        PrefsHelper.putString(SettingsActivity.appContext, "lock_guide_date", date);
    }
}
