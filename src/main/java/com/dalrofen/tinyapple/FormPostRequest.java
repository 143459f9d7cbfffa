/*
 * Volley form POST of the tester registration; getParams builds the app id, uid, OS, language, app
 * version, device id and member id each time it is called. It shares the "cookie" preference with
 * AppLogRequest. Each response's Set-Cookie header is saved there, and a non-empty stored value
 * goes out as the Cookie header.
 */
package com.dalrofen.tinyapple;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded POST registering this device as a tester. It stores the session cookie from the
 * response and sends it back on later requests.
 */
class FormPostRequest extends StringRequest {
    final SettingsActivity activity;
    final String appUid;
    final String lang;
    final String deviceId;
    final String memId;

    FormPostRequest(SettingsActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String appUid, String lang, String deviceId, String memId) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.lang = lang;
        this.deviceId = deviceId;
        this.memId = memId;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Saved for every response before the listener runs, overwriting the cookie that
        // AppLogRequest stores under the same key.
        String cookie = response.headers.get("Set-Cookie");
        PushUtils.savePref(SettingsActivity.appContext, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type", "application/x-www-form-urlencoded");
        // No Cookie header is sent when the stored cookie is empty; the preference is read once
        // for the test and once for the value.
        if (!PushUtils.getPrefOrClear(SettingsActivity.appContext, "cookie").equals(""))
            headerMap.put("Cookie", PushUtils.getPrefOrClear(SettingsActivity.appContext, "cookie"));
        return headerMap;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_os", "android");
        params.put("app_lang", lang);
        // The version name is read when the body is built, not when the request is constructed.
        params.put("app_ver", PushUtils.getAppVersionName(SettingsActivity.appContext));
        params.put("device_id", deviceId);
        params.put("mem_id", memId);
        return params;
    }
}
