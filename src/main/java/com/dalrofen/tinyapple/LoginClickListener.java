/*
 * Closes the login screen when the attached view is tapped, leaving all the work to closeLogin.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.closeLogin();
    }
}
