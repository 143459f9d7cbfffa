package com.dalrofen.tinyapple;

import java.util.TimerTask;

/**
 * A TimerTask can be scheduled only once, so create a new one per schedule.
 */
class PeriodicRefreshTask extends TimerTask {
	final DalrofenWebView webView;

	PeriodicRefreshTask(DalrofenWebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		// UI 작업은 메인 스레드에서 수행되어야 하므로 핸들러로 넘긴다.
		webView.handler.post(new OwnerRunnable(this));
	}
}
