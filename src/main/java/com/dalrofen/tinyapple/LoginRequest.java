/*
 * Posts a login operation as a form through Volley, sending the member id and type along with the
 * app uid, language and version. Like ApiCookieRequest, it saves each response's Set-Cookie header
 * under the "cookie" preference and replays that value as the Cookie header. It reaches
 * preferences through the static LoginActivity.appContext rather than the activity it holds. That
 * static must therefore be set before getParams, getHeaders or parseNetworkResponse runs.
 */
package com.dalrofen.tinyapple;

import java.util.HashMap;
import java.util.Map;

class LoginRequest extends com.android.volley.toolbox.StringRequest {

    final LoginActivity activity;
    final String appUid;
    final String language;
    final String memberId;
    final String memberType;

    LoginRequest(LoginActivity activity, int method, String url,
                 com.android.volley.Response.Listener listener,
                 com.android.volley.Response.ErrorListener errorListener,
                 String appUid, String langShort, String mbrId, String mbrType) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.appUid = appUid;
        this.language = langShort;
        this.memberId = mbrId;
        this.memberType = mbrType;
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        String rawCookies = response.headers.get("Set-Cookie"); // save cookie
        PushUtils.savePref(LoginActivity.appContext, "cookie", rawCookies);
        return super.parseNetworkResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Apart from app_op, these are the same identity fields ApiCookieRequest sends, with
        // member id and type in place of app_data.
        params.put("app_op", "login");
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", appUid);
        params.put("app_os", "android");
        params.put("app_lang", language);
        params.put("app_ver", PushUtils.getAppVersionName(LoginActivity.appContext));
        params.put("mem_id", memberId);
        params.put("mem_type", memberType);
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type","application/x-www-form-urlencoded");
        // retrieve cookie
        if (!PushUtils.getPrefOrClear(LoginActivity.appContext, "cookie").equals("")) {
            params.put("Cookie", PushUtils.getPrefOrClear(LoginActivity.appContext, "cookie"));
        }
        return params;
    }
}
