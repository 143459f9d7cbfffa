/*
 * Error handler for the login request. It closes the progress dialog only if it is showing, so a
 * dialog already closed is not touched, and then shows a long network-error toast.
 */
package com.dalrofen.tinyapple;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener4 implements Response.ErrorListener {
    final LoginActivity activity;

    LoginErrorListener4(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        Toast.makeText(LoginActivity.appContext, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }
}
