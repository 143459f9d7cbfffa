/*
 * Form request for the web view's cert operation that sends the app's identity, language, version
 * and member fields. Like MainStringRequest, it saves each response's Set-Cookie value in
 * preferences and sends a stored non-empty value back as a Cookie header. It uses the web view's
 * activity as its context.
 */
package com.dalrofen.tinyapple;

import java.util.HashMap;
import java.util.Map;

class WebViewStringRequest extends com.android.volley.toolbox.StringRequest
{

    final DalrofenWebView webView;
    final String appUid;
    final String lang;
    final String memId;
    final String memType;

    WebViewStringRequest(DalrofenWebView byappswebview, int method, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener, String uid, String language, 
            String memberId, String memberType)
    {
        super(method, url, listener, errorListener);
        webView = byappswebview;
        appUid = uid;
        lang = language;
        memId = memberId;
        memType = memberType;
    }

    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response)
    {
        // Runs before delivery; the value is null when the response carries no Set-Cookie header.
        PushUtils.savePref(webView.activity, "cookie", response.headers.get("Set-Cookie"));
        return super.parseNetworkResponse(response);
    }

    public Map<String, String> getHeaders()
    {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("Content-Type", "application/x-www-form-urlencoded");
        if (!PushUtils.getPrefOrClear(webView.activity, "cookie").equals(""))
        {
            hashmap.put("Cookie", PushUtils.getPrefOrClear(webView.activity, "cookie"));
        }
        return hashmap;
    }

    protected Map<String, String> getParams()
    {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        // app_op is fixed to cert, and unlike MainStringRequest no msg_idx field is sent.
        hashmap.put("app_op", "cert");
        hashmap.put("app_id", "YOUR_APP_ID");
        hashmap.put("app_uid", appUid);
        hashmap.put("app_os", "android");
        hashmap.put("app_lang", lang);
        hashmap.put("app_ver", PushUtils.getAppVersionName(webView.activity));
        hashmap.put("mem_id", memId);
        hashmap.put("mem_type", memType);
        return hashmap;
    }
}
