/*
 * A form-encoded login POST built on StringRequest. Each response's Set-Cookie header is saved to
 * preferences. Later requests send the saved value back as a Cookie header when it is not empty.
 * The body carries the app id, the uid, the OS, the language and the version name.
 */
package com.dalrofen.tinyapple;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class LoginRequest2 extends StringRequest {
    final LoginActivity activity;
    final String appUid;
    final String appLang;

    LoginRequest2(LoginActivity activity, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String appUid, String appLang) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.appLang = appLang;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Runs on Volley's network thread before delivery. If the header is absent, the value
        // saved is whatever get returned for the missing key.
        String cookie = response.headers.get("Set-Cookie");
        PushUtils.savePref(LoginActivity.appContext, "cookie", cookie);
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String,String>  headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type", "application/x-www-form-urlencoded");
        // The Cookie header is added only when the stored value is not an empty string, so the
        // first request goes out without one.
        if (!PushUtils.getPrefOrClear(LoginActivity.appContext, "cookie").equals(""))
            headerMap.put("Cookie", PushUtils.getPrefOrClear(LoginActivity.appContext, "cookie"));
        return headerMap;
    }

    /**
     * Volley encodes these params into the body only for methods that carry one, such as POST. The
     * Content-Type set in getHeaders matches that encoding.
     */
    @Override
    protected Map<String,String> getParams(){
        Map<String,String> params = new HashMap<String, String>();
        params.put("app_id","YOUR_APP_ID");
        params.put("app_uid", this.appUid);
        params.put("app_os","android");
        params.put("app_lang", this.appLang);
        params.put("app_ver", PushUtils.getAppVersionName(LoginActivity.appContext));
        return params;
    }
}
