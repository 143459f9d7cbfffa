/*
 * Opens the settings activity's reward list on click, without inspecting the clicked view.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class SettingsButtonListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsButtonListener(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openRewardList();
    }
}
