package com.dalrofen.tinyapple;


import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class RouletteRequest extends StringRequest {
    final RouletteActivity rouletteActivity;
    final String appUid;
    final String appLang;
    final String memId;
    final String memType;
    final int roundCount;

    RouletteRequest(final RouletteActivity rouletteActivity, int method, String url, com.android.volley.Response.Listener listener,
                    com.android.volley.Response.ErrorListener errorListener, String appUid, String appLang, String memId, String memType, int roundCount) {
        super(method, url, listener, errorListener);
        this.rouletteActivity = rouletteActivity;
        this.appUid = appUid;
        this.appLang = appLang;
        this.memId = memId;
        this.memType = memType;
        this.roundCount = roundCount;
    }

    /**
     * Saves the response's Set-Cookie header so later requests can send the same session back.
     */
    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        String cookie = response.headers.get("Set-Cookie");

        PushUtils.savePref(rouletteActivity.context, "cookie", cookie);

        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();

        params.put("Content-Type", "application/x-www-form-urlencoded");

        // The Cookie header is sent only when a saved cookie exists.
        if (!PushUtils.getPrefOrClear(rouletteActivity.context, "cookie").equals("")) {
            params.put("Cookie", PushUtils.getPrefOrClear(rouletteActivity.context, "cookie"));
        }

        return params;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        params.put("op", "send");
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_lang", appLang);
        params.put("app_os", "android");
        params.put("app_ver", PushUtils.getAppVersionName(rouletteActivity.context));
        params.put("mem_id", memId);
        params.put("mem_type", memType);
        params.put("ridx", rouletteActivity.idx);
        params.put("rcode", rouletteActivity.code);
        // The round count is sent as its decimal string.
        params.put("rn", "" + roundCount);

        return params;
    }
}
