package com.dalrofen.tinyapple;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded POST of the push-agree state. It stores the session cookie from each response and
 * sends it back on later requests.
 */
class PushStateRequest extends StringRequest {

    final NotiSettingsActivity activity;
    final String appUid;
    final String deviceId;
    final boolean pushAgree;
    final String memId;
    final String appLang;

    PushStateRequest(NotiSettingsActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String appUid, String deviceId, boolean pushAgree, String memId, String appLang) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.deviceId = deviceId;
        this.pushAgree = pushAgree;
        this.memId = memId;
        this.appLang = appLang;
    }

    /**
     * Runs on Volley's network thread. The Set-Cookie value is stored under "cookie" before the
     * body is parsed.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        PushUtils.savePref(NotiSettingsActivity.appContext, "cookie", networkResponse.headers.get("Set-Cookie"));
        return super.parseNetworkResponse(networkResponse);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/x-www-form-urlencoded");
        // The Cookie header is added only when a non-empty cookie is stored.
        if (!PushUtils.getPrefOrClear(NotiSettingsActivity.appContext, "cookie").equals("")) {
            params.put("Cookie", PushUtils.getPrefOrClear(NotiSettingsActivity.appContext, "cookie"));
        }
        return params;
    }

    /**
     * push_agree is sent as "1" or "0". app_id and app_os are fixed, and the other fields are
     * passed through as given.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("op", "state");
        params.put("app_id", "tinyapple");
        params.put("app_uid", appUid);
        params.put("device_id", deviceId);
        params.put("push_agree", pushAgree ? "1" : "0");
        params.put("mem_id", memId);
        params.put("app_os", "android");
        params.put("app_lang", appLang);
        return params;
    }
}
