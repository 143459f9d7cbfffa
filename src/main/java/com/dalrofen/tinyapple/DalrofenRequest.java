package com.dalrofen.tinyapple;

import com.android.volley.Response;

import java.util.Map;

/**
 * App point request to check_app_point.php: the action (attend, custom or the page's own operation)
 * and the points to add.
 */
class DalrofenRequest extends WebViewStringRequest {
    final String action;
    final String point;

    DalrofenRequest(DalrofenWebView webView, int method, String url, Response.Listener<String> listener,
                    Response.ErrorListener errorListener, String uid, String lang, String memId, String memType,
                    String action, String point) {
        super(webView, method, url, listener, errorListener, uid, lang, memId, memType);
        this.action = action;
        this.point = point;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.remove("app_op");
        params.put("action", action);
        params.put("point", point);
        return params;
    }
}
