/*
 * Volley string request that POSTs a popup-click report, with op fixed to "click_pop", the popup
 * index, and the user's app and member fields. It handles cookies like the other form requests.
 * getHeaders sends the "cookie" preference when it is non-empty. parseNetworkResponse saves any
 * Set-Cookie value from the reply. Both go through MainActivity.appContext, which must be set
 * before the request is sent.
 */
package com.dalrofen.tinyapple;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class ClickPopRequest extends StringRequest {
    final String appUid;
    final MainActivity activity;
    final String idx;
    final String lang;
    final String memId;
    final String memType;

    ClickPopRequest(MainActivity mainActivity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String appUid, String lang, String idx, String memId, String memType) {
        super(method, url, listener, errorListener);
        this.activity = mainActivity;
        this.appUid = appUid;
        this.lang = lang;
        this.idx = idx;
        this.memId = memId;
        this.memType = memType;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // A response without the header keeps the stored cookie (savePref ignores null).
        PushUtils.savePref(MainActivity.appContext, "cookie", response.headers.get("Set-Cookie"));
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("Content-Type", "application/x-www-form-urlencoded");
        // Content-Type is always set; Cookie is added only when a non-empty cookie is stored.
        if (!PushUtils.getPrefOrClear(MainActivity.appContext, "cookie").equals("")) {
            hashMap.put("Cookie", PushUtils.getPrefOrClear(MainActivity.appContext, "cookie"));
        }
        return hashMap;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // op is fixed here, unlike BannerPointRequest, which takes op from its caller.
        params.put("op", "click_pop");
        params.put("app_id", "tinyapple");
        params.put("app_uid", this.appUid);
        params.put("app_os", "android");
        params.put("app_lang", this.lang);
        params.put("idx", this.idx);
        params.put("mem_id", this.memId);
        params.put("mem_type", this.memType);
        return params;
    }
}
