/*
 * Updates the web view's bottom menu position, then reopens the expander with an empty argument if
 * it is open and the view is not in landscape mode.
 */
package com.dalrofen.tinyapple;

class DeferredRefreshRunnable implements Runnable {

	final MainPostRunnable2 owner;

	DeferredRefreshRunnable(MainPostRunnable2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.webView.updateBottomMenuPosition();
		if (owner.activity.webView.expanderOpen && !owner.activity.webView.landscapeMode) {
			owner.activity.webView.showExpander("");
		}
	}
}
