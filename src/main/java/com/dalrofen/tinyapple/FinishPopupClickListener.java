package com.dalrofen.tinyapple;

import android.view.View;

class FinishPopupClickListener implements View.OnClickListener {

	final DalrofenWebView webView;

	FinishPopupClickListener(DalrofenWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onClick(View v) {
		// The finish popup page hides for today and closes the app; any other page hides
		// for today and closes.
		if (webView.homeUrl.contains("/API5.5/app_finish_popup.php")) {
			webView.dismissRpToday();
			webView.finishApp();
		} else {
			webView.dismissToday();
			webView.closeWebviewActivity();
		}
	}
}
