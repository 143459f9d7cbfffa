package com.dalrofen.tinyapple;

import java.util.HashMap;
import java.util.Map;

class ApiCookieRequest extends com.android.volley.toolbox.u {

    final DalrofenWebView webView;
    final String appUid;
    final String language;
    final String data;

    ApiCookieRequest(DalrofenWebView webView, int method, String url,
                     c.a.b.s.b_2 listener,
                     c.a.b.s.a_2 errorListener, String appUid, String langShort, String appData) {
        super(method, url, listener, errorListener);
        this.webView = webView;
        this.appUid = appUid;
        this.language = langShort;
        this.data = appData;
    }

    @Override
    protected c.a.b.s<String> a(c.a.b.m response) {
        String rawCookies = response.c.get("Set-Cookie"); // save cookie
        PushUtils.savePref(webView.activity, "cookie", rawCookies);
        return super.a(response);
    }

    @Override
    protected Map<String, String> k() {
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
    public Map<String, String> i() {
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type","application/x-www-form-urlencoded");
        // retrieve cookie
        if (!PushUtils.getPrefOrClear(webView.activity, "cookie").equals("")) {
            params.put("Cookie", PushUtils.getPrefOrClear(webView.activity, "cookie"));
        }
        return params;
    }

}
