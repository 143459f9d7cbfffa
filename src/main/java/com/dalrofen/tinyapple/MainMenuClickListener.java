/*
 * Click listener that opens the store through the main activity, then dismisses that activity's
 * updateDialog.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class MainMenuClickListener implements View.OnClickListener {
    final MainActivity activity;
    MainMenuClickListener(final MainActivity _activity) {
        activity = _activity;
    }
    public void onClick(View v) {
        activity.openStore();
        activity.updateDialog.dismiss();
    }
}
