package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MainErrorListener2 implements Response.ErrorListener {

    final MainActivity activity;

    MainErrorListener2(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Errors are ignored. No message, retry or state change follows.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
