/*
 * On click, dismisses the roulette activity's dialog first and then opens its reward list.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class RouletteCloseListener implements View.OnClickListener {

	final RouletteActivity activity;

	RouletteCloseListener(RouletteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.openRewardList();
	}
}
