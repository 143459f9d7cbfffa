package com.dalrofen.tinyapple;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded POST carrying op and member data. It stores the Set-Cookie header from each
 * response and replays it as the Cookie header.
 */
class MainStringRequest2 extends StringRequest {

    final MainActivity activity;
    final String appUid;
    final String deviceId;
    final String op;
    final String pushAgree;
    final String memId;
    final String memType;
    final String appLang;

    MainStringRequest2(MainActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String appUid, String deviceId, String op, String pushAgree, String memId, String memType, String appLang) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.deviceId = deviceId;
        this.op = op;
        this.pushAgree = pushAgree;
        this.memId = memId;
        this.memType = memType;
        this.appLang = appLang;
    }

    /**
     * Runs on Volley's network thread. The cookie is saved before the body is parsed.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        String session_id = networkResponse.headers.get("Set-Cookie");
        PushUtils.savePref(MainActivity.appContext, "cookie", session_id);
        return super.parseNetworkResponse(networkResponse);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/x-www-form-urlencoded");
        // The Cookie header is sent only when a non-empty cookie is stored.
        if (!PushUtils.getPrefOrClear(MainActivity.appContext, "cookie").equals("")) {
            params.put("Cookie", PushUtils.getPrefOrClear(MainActivity.appContext, "cookie"));
        }
        return params;
    }

    /**
     * push_agree is sent as the given string, not mapped from a boolean. app_ver is read from the
     * installed package on each request.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", "tinyapple");
        params.put("app_uid", appUid);
        params.put("device_id", deviceId);
        params.put("op", op);
        params.put("push_agree", pushAgree);
        params.put("mem_id", memId);
        params.put("mem_type", memType);
        params.put("app_os", "android");
        params.put("app_lang", appLang);
        params.put("app_ver", PushUtils.getAppVersionName(MainActivity.appContext));
        return params;
    }
}
