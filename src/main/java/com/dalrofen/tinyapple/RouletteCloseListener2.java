/*
 * Click listener that dismisses the roulette activity's dialog before calling closeRoulette on it.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class RouletteCloseListener2 implements View.OnClickListener {
    final RouletteActivity activity;
    RouletteCloseListener2(final RouletteActivity _activity) {
        activity = _activity;
    }
    public void onClick(View v) {
        activity.dialog.dismiss();
        activity.closeRoulette();
    }
}
