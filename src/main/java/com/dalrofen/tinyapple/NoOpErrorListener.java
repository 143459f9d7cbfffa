/*
 * A Volley error listener that discards every error, so a failed request has no visible effect.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class NoOpErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
