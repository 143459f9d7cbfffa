/*
 * Error callback for the messaging service's Volley requests. Failures are dropped silently, with
 * no retry or logging.
 */
package com.dalrofen.tinyapple;

class FcmRequestListener implements com.android.volley.Response.ErrorListener {
    final MyFireBaseMessagingService service;

    FcmRequestListener(MyFireBaseMessagingService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
    }
}
