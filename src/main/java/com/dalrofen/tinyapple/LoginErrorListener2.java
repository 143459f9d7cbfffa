/*
 * Handles a failed login form post by showing a long network-error toast; the error is not
 * inspected, so every failure gives the same message.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.widget.Toast;

class LoginErrorListener2 implements Response.ErrorListener {
    final LoginActivity activity;

    LoginErrorListener2(LoginActivity activity) {
        this.activity = activity;
    }

    @Override //network error
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(LoginActivity.appContext, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }
}
