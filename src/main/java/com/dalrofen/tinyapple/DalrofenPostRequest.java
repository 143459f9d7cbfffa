/*
 * Shop-statistics variant of WebViewStringRequest: it takes the common form fields from the parent
 * and adds app_op "stat", the page title and the stat JSON string, which is sent unparsed.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

import java.util.Map;

/**
 * Shop statistics to app_common_stat.php ("app_op" = "stat"): the page title and the stat JSON
 * (e.g. {"op":"order","prdno":...}).
 */
class DalrofenPostRequest extends WebViewStringRequest {
    final String pageTitle;
    final String statData;

    DalrofenPostRequest(DalrofenWebView webView, int method, String url, Response.Listener<String> listener,
                        Response.ErrorListener errorListener, String uid, String lang, String memId, String memType,
                        String pageTitle, String statData) {
        super(webView, method, url, listener, errorListener, uid, lang, memId, memType);
        this.pageTitle = pageTitle;
        this.statData = statData;
    }

    @Override
    protected Map<String, String> getParams() {
        // The common fields come from WebViewStringRequest; app_op is put afterwards, so it
        // replaces any value the parent set.
        Map<String, String> params = super.getParams();
        params.put("app_op", "stat");
        params.put("page_title", pageTitle);
        params.put("stat_data", statData);
        return params;
    }
}
