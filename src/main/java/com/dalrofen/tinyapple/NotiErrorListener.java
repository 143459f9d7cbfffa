package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Errors from notification requests are ignored, with no retry.
 */
class NotiErrorListener implements Response.ErrorListener {

    final NotiReceiver receiver;

    NotiErrorListener(NotiReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
