package com.dalrofen.tinyapple;

import com.android.volley.Response;

import java.util.Map;

/**
 * Action-tab banner request to app_actiontab_banner.php: the type (pop, act or click), the action
 * (banner code or index) and the condition (Y when push and retarget are both allowed).
 */
class ArticleRequest extends WebViewStringRequest {
    final String type;
    final String action;
    final String condition;

    ArticleRequest(DalrofenWebView webView, int method, String url, Response.Listener<String> listener,
                   Response.ErrorListener errorListener, String type, String uid, String lang, String action,
                   String memId, String memType, String condition) {
        super(webView, method, url, listener, errorListener, uid, lang, memId, memType);
        this.type = type;
        this.action = action;
        this.condition = condition;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.remove("app_op");
        params.put("type", type);
        params.put("action", action);
        params.put("condition", condition);
        return params;
    }
}
