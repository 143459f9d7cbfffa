package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener3 implements Response.ErrorListener {
    final LoginActivity loginActivity;

    LoginErrorListener3(final LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // A failed login request only hides the progress dialog; the login screen stays open.
        if (loginActivity.progressDialog.isShowing()) {
            loginActivity.progressDialog.dismiss();
        }
    }
}
