/*
 * Dismisses the LoginActivity's messageDialog when its view is clicked, so the activity must have
 * created that dialog before any click arrives.
 */
package com.dalrofen.tinyapple;

import android.view.View;

class LoginDismissClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginDismissClickListener(LoginActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        activity.messageDialog.dismiss();
    }
}
