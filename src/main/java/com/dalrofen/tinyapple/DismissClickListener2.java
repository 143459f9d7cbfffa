package com.dalrofen.tinyapple;

import android.view.View;

/**
 * Closes the settings dialog and does nothing else.
 */
class DismissClickListener2 implements View.OnClickListener {

    final SettingsActivity activity;

    DismissClickListener2(SettingsActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.updateDialog.dismiss();
    }
}
