/*
 * Reacts to a roulette animation. It clears the point text when the animation starts. When it
 * ends, it requests a spin for the stored position if refreshOnEnd is true, and otherwise enables
 * the spin button again.
 */
package com.dalrofen.tinyapple;

import android.view.animation.Animation;

class RouletteAnimationListener implements Animation.AnimationListener {

	final RouletteActivity activity;

	final boolean refreshOnEnd;
	final int position;

	RouletteAnimationListener(RouletteActivity activity, boolean refreshOnEnd, int position) {
		this.activity = activity;
		this.refreshOnEnd = refreshOnEnd;
		this.position = position;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (refreshOnEnd) {
			activity.requestSpin(position);
		} else {
			activity.spinButton.setEnabled(true);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.pointText.setText("");
	}
}
