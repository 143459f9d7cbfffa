/*
 * Opens the main activity's pending URL in a web view screen, then clears it to an empty string.
 */
package com.dalrofen.tinyapple;

class MainPendingRunnable implements Runnable {

	final MainActivity activity;

	MainPendingRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.openWebviewActivity(activity.pendingOpenUrl);
		activity.pendingOpenUrl = "";
	}
}
