package com.dalrofen.tinyapple;

import com.android.volley.Response;

/**
 * Forwards the app-check response body to the activity.
 */
class MainResponseHandler implements Response.Listener<String> {

    final MainActivity activity;

    MainResponseHandler(MainActivity a) {
        activity = a;
    }

    @Override
    public void onResponse(String response) {
        activity.handleAppCheckResponse(response);
    }
}
