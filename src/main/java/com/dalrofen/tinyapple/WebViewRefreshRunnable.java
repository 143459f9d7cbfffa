/*
 * Runs the web view's bottom menu position update whenever it is posted or scheduled.
 */
package com.dalrofen.tinyapple;

class WebViewRefreshRunnable implements Runnable {

	final DalrofenWebView webView;

	WebViewRefreshRunnable(DalrofenWebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		webView.updateBottomMenuPosition();
	}
}
