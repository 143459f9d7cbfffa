/*
 * Click listener that passes the clicked view to the login activity's keyboard toggle.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class LoginClickListener2 implements View.OnClickListener {

	final LoginActivity activity;

	LoginClickListener2(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleKeyboard(v);
	}
}
