package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Errors from the app check are ignored, and no state changes.
 */
class MainErrorListener implements Response.ErrorListener {

    final MainActivity activity;

    MainErrorListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
