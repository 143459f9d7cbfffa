/*
 * On click, a non-empty target URL goes to the screen that opened the login: the popup web view
 * first, then settings (stored as its pending URL), otherwise the main activity. The login screen
 * is closed whether or not the target is empty.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class LoginTargetClickListener implements View.OnClickListener {

	final LoginActivity activity;
	final String target;

	LoginTargetClickListener(LoginActivity activity, String target) {
		this.activity = activity;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		if (!target.equals("")) {
			if (activity.fromPopview) {
				((WebviewActivity) WebviewActivity.appContext).handleUrl(target);
			} else if (activity.fromSettings) {
				((SettingsActivity) SettingsActivity.appContext).pendingUrl = target;
			} else {
				((MainActivity) MainActivity.appContext).handleJsUrl(target);
			}
		}
		activity.closeLogin();
	}
}
