/*
 * Volley's StringRequest turns the map that getParams returns into a form-encoded body for POST
 * and PUT; here that map is the one given to the constructor, returned as it is.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Form-encoded POST of the shop login form to the shop's login URL.
 */
class PostFormRequest extends StringRequest {
    final LoginActivity activity;
    final Map<String, String> params;

    PostFormRequest(LoginActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
