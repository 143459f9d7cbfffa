/*
 * Key listener that calls the login activity's attemptLogin when Enter is released, consuming that
 * event and passing every other key and action through unhandled.
 */
package com.dalrofen.tinyapple;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    final LoginActivity activity;
    EnterKeyListener(final LoginActivity _activity) {
        activity = _activity;
    }
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if((keyCode== KeyEvent.KEYCODE_ENTER) && (event.getAction()== KeyEvent.ACTION_UP)) {
            activity.attemptLogin();
            return true;
        }
        return false;
    }
}
