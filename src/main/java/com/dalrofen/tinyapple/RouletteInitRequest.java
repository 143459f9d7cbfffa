/*
 * Volley string request that sends the roulette "init" call for RouletteActivity as form fields.
 * It attaches a stored cookie and saves the Set-Cookie header of each response for later requests.
 */
package com.dalrofen.tinyapple;

import java.util.HashMap;
import java.util.Map;

class RouletteInitRequest extends com.android.volley.toolbox.StringRequest {
    final RouletteActivity activity;
    final String appUid;
    final String appLang;
    final String memId;
    final String memType;

    RouletteInitRequest(RouletteActivity activity, int method, String url, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener, String appUid, String appLang, String memId, String memType) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.appLang = appLang;
        this.memId = memId;
        this.memType = memType;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // keep the session cookie for later requests
        String cookies = response.headers.get("Set-Cookie");
        // Volley runs this on its network thread, before the response listener is called.
        PushUtils.savePref(activity.context, "cookie", cookies);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The content type matches the form-encoded body built from getParams.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        if (!PushUtils.getPrefOrClear(activity.context,"cookie").equals("")) {
            headers.put("Cookie", PushUtils.getPrefOrClear(activity.context,"cookie"));
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley sends these as a form-encoded body for POST and PUT requests. ridx and rcode come
        // from the activity's idx and code when the body is built.
        Map<String, String> params = new HashMap<>();
        params.put("op", "init");
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_lang", appLang);
        params.put("app_os", "android");
        params.put("app_ver", PushUtils.getAppVersionName(activity.context));
        params.put("mem_id", memId);
        params.put("mem_type", memType);
        params.put("ridx", activity.idx);
        params.put("rcode", activity.code);

        return params;
    }
}
