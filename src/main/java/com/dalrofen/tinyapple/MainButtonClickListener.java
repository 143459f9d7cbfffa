/*
 * Click listener that forwards any click, whatever the view, to the main activity's openStore.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class MainButtonClickListener implements View.OnClickListener {
    final MainActivity activity;
    MainButtonClickListener(final MainActivity _activity) {
        activity = _activity;
    }
    public void onClick(View v) {
        activity.openStore();
    }
}
