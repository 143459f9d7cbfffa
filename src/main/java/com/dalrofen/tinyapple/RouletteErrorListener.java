/*
 * Failure handler for the roulette request. It shows the network-error message with the popup flag
 * set to true. The trailing return has no effect.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RouletteErrorListener implements Response.ErrorListener {
    final RouletteActivity activity;

    RouletteErrorListener(RouletteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showMessage(activity.getString(R.string.network_error), true);
        return;
    }
}
