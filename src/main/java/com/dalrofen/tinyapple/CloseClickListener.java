/*
 * Forwards a click on its view to closeRoulette of the owning RouletteActivity, which finishes
 * that screen with a fade-out.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final RouletteActivity activity;

    CloseClickListener(RouletteActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        activity.closeRoulette();
    }
}
