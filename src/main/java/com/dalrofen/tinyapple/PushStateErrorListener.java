package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PushStateErrorListener implements Response.ErrorListener {

    final NotiSettingsActivity activity;

    PushStateErrorListener(NotiSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Failures are ignored. The push state is not retried or reported.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
