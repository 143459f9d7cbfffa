/*
 * On click, saves ps_retarget as false in preferences, sends the retarget push state "0" through
 * the main activity, then dismisses the push dialog.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class RetargetDismissListener implements View.OnClickListener {

	final DalrofenWebView webView;

	RetargetDismissListener(DalrofenWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onClick(View v) {
		PrefsHelper.putBoolean(webView.activity.getApplicationContext(), "ps_retarget", false);
		((MainActivity) MainActivity.appContext).sendPushState("retarget", "0");
		webView.pushDialog.dismiss();
	}
}
