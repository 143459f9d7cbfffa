package com.dalrofen.tinyapple;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * POST of the shop platform's sign-in form (a JSON body) to its encryption service, sent with the
 * device's User-Agent. The answer carries the encrypted string that the shop's login form takes.
 */
class AuthRequest extends StringRequest {

    final Activity activity;
    final String body;
    final String userAgent;

    AuthRequest(Activity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                String body, String userAgent) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.body = body;
        this.userAgent = userAgent;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body.getBytes(StandardCharsets.UTF_8);
    }
}
