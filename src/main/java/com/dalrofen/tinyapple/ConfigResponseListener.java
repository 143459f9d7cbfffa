package com.dalrofen.tinyapple;

import com.android.volley.Response;

/**
 * Ends the fragment's loading state, then passes the raw body on for parsing.
 */
class ConfigResponseListener implements Response.Listener<String> {

    final RecommendTabFragment owner;

    ConfigResponseListener(RecommendTabFragment o) {
        owner = o;
    }

    @Override
    public void onResponse(String response) {
        // Loading is hidden first, so the indicator still clears if the handling that follows
        // throws.
        owner.showLoading(false);
        owner.handleConfigResponse(response);
    }
}
