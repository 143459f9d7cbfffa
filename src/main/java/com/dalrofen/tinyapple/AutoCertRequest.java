package com.dalrofen.tinyapple;

import com.android.volley.Response;

import java.util.Map;

/**
 * Auto-login certification of a member the page signed in ("app_op" = "autocert"); the answer
 * carries the shop login settings that LoginResponseListener2 stores.
 */
class AutoCertRequest extends WebViewStringRequest {

    AutoCertRequest(DalrofenWebView webView, int method, String url, Response.Listener<String> listener,
                    Response.ErrorListener errorListener, String uid, String lang, String memId, String memType) {
        super(webView, method, url, listener, errorListener, uid, lang, memId, memType);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("app_op", "autocert");
        return params;
    }
}
