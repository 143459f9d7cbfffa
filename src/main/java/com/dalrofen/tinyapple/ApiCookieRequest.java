/*
 * A Volley string request that posts the app's identity fields plus caller-supplied data as a form
 * and carries a session cookie from one request to the next. parseNetworkResponse stores each
 * response's Set-Cookie header in preferences under "cookie". getHeaders reads that same
 * preference and sends it back as the Cookie header. So the cookie from the last parsed response
 * is the one the next request sends.
 */
package com.dalrofen.tinyapple;

import java.util.HashMap;
import java.util.Map;

class ApiCookieRequest extends com.android.volley.toolbox.StringRequest {

    final DalrofenWebView webView;
    final String appUid;
    final String language;
    final String data;

    ApiCookieRequest(DalrofenWebView webView, int method, String url,
                     com.android.volley.Response.Listener listener,
                     com.android.volley.Response.ErrorListener errorListener, String appUid, String langShort, String appData) {
        super(method, url, listener, errorListener);
        this.webView = webView;
        this.appUid = appUid;
        this.language = langShort;
        this.data = appData;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // headers.get yields null when the response has no Set-Cookie header, and that value is
        // stored as it is.
        String rawCookies = response.headers.get("Set-Cookie"); // save cookie
        PushUtils.savePref(webView.activity, "cookie", rawCookies);
        return super.parseNetworkResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the POST body, which matches the Content-Type set in
        // getHeaders.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_lang", language);
        params.put("app_os", "android");
        params.put("app_ver", PushUtils.getAppVersionName(webView.activity));
        params.put("app_data", data);
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type","application/x-www-form-urlencoded");
        // retrieve cookie
        if (!PushUtils.getPrefOrClear(webView.activity, "cookie").equals("")) {
            params.put("Cookie", PushUtils.getPrefOrClear(webView.activity, "cookie"));
        }
        return params;
    }

}
