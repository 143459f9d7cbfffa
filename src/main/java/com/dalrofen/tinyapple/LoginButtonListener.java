/*
 * Click listener that starts a login attempt on the given LoginActivity each time its view is
 * clicked.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {

	final LoginActivity activity;

	LoginButtonListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.attemptLogin();
	}
}
