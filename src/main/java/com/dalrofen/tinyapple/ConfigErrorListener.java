package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * On a failed request, clears the loading indicator; nothing is retried.
 */
class ConfigErrorListener implements Response.ErrorListener {

    final RecommendTabFragment owner;

    ConfigErrorListener(RecommendTabFragment o) {
        owner = o;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.showLoading(false);
    }
}
