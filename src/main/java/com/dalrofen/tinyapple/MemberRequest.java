package com.dalrofen.tinyapple;

import com.android.volley.Response;

import java.util.Map;

/**
 * Member request with the operation as "app_op": "recom" (recommend point, app_actiontab_point.php)
 * or "list" (the recommend tab's items, app_actiontab_recom.php).
 */
class MemberRequest extends WebViewStringRequest {
    final String op;

    MemberRequest(DalrofenWebView webView, int method, String url, Response.Listener<String> listener,
                  Response.ErrorListener errorListener, String op, String uid, String lang, String memId, String memType) {
        super(webView, method, url, listener, errorListener, uid, lang, memId, memType);
        this.op = op;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("app_op", op);
        return params;
    }
}
