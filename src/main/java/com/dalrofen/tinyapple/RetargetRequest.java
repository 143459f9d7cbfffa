/*
 * Builds the form-encoded POST that reports a notification click, carrying the app, member and
 * link fields from getParams(). A session cookie is kept between requests in the "cookie"
 * preference. parseNetworkResponse() saves whatever Set-Cookie header arrives, and getHeaders()
 * sends it back on the next request.
 */
package com.dalrofen.tinyapple;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST reporting a retarget or MAI notification click (op "retarget_click" / "mai_click"). It
 * stores the Set-Cookie header from each response and replays it as the Cookie header.
 */
class RetargetRequest extends StringRequest {

    final MainActivity activity;
    final String op;
    final String appUid;
    final String appLang;
    final String link;
    final String memId;
    final int noRetarget;
    final String vcode;
    final String memType;

    RetargetRequest(MainActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                    String op, String appUid, String appLang, String link, String memId, int noRetarget, String vcode, String memType) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.op = op;
        this.appUid = appUid;
        this.appLang = appLang;
        this.link = link;
        this.memId = memId;
        this.noRetarget = noRetarget;
        this.vcode = vcode;
        this.memType = memType;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        // Runs on each response before the body is parsed, so every reply overwrites the stored
        // cookie.
        PushUtils.savePref(MainActivity.appContext, "cookie", networkResponse.headers.get("Set-Cookie"));
        return super.parseNetworkResponse(networkResponse);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        // The Cookie header is only added when a non-empty cookie is stored, so a request made
        // before any cookie was saved goes without it.
        if (!PushUtils.getPrefOrClear(MainActivity.appContext, "cookie").equals("")) {
            headers.put("Cookie", PushUtils.getPrefOrClear(MainActivity.appContext, "cookie"));
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the body of POST requests, which matches the
        // Content-Type set in getHeaders().
        Map<String, String> params = new HashMap<String, String>();
        params.put("op", op);
        params.put("app_id", "tinyapple");
        params.put("app_uid", appUid);
        params.put("app_os", "android");
        params.put("app_lang", appLang);
        params.put("app_ver", PushUtils.getAppVersionName(MainActivity.appContext));
        params.put("link", link);
        params.put("mem_id", memId);
        params.put("mem_type", memType);
        // Concatenating with the empty string turns the int into its decimal text: 1 becomes "1".
        params.put("no_retarget", "" + noRetarget);
        params.put("vcode", vcode);
        return params;
    }
}
