/*
 * Queues a DeferredRefreshRunnable on the bottom menu view, so the menu refresh runs in a later
 * UI-thread pass.
 */
package com.dalrofen.tinyapple;

class MainPostRunnable2 implements Runnable {

	final MainActivity activity;

	MainPostRunnable2(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.bottomMenu.post(new DeferredRefreshRunnable(this));
	}
}
