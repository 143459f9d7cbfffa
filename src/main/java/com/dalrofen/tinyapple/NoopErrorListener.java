package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class NoopErrorListener implements Response.ErrorListener {

    /**
     * Volley errors are dropped. Callers get no failure callback.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
