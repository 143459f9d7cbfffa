/*
 * On click, dismisses the roulette activity's dialog first and then closes the roulette screen.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class RouletteRetryListener implements View.OnClickListener {

	final RouletteActivity activity;

	RouletteRetryListener(RouletteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.closeRoulette();
	}
}
