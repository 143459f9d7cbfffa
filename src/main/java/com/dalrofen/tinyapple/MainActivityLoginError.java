package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The background auto-login failed to reach the sign-in service: the shop stays logged out, and
 * the next auto-login tries again.
 */
class MainActivityLoginError implements Response.ErrorListener {

    final MainActivity activity;
    final String shopId;
    final String shopPass;

    MainActivityLoginError(MainActivity activity, String shopId, String shopPass) {
        this.activity = activity;
        this.shopId = shopId;
        this.shopPass = shopPass;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
