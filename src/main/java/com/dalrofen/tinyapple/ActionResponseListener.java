package com.dalrofen.tinyapple;

import com.android.volley.Response;

/**
 * Answer of app_actiontab_banner.php: a "pop" request's answer is the banner to add to the action
 * tab; the answers to "act" and "click" carry only a message, points or a roulette.
 */
class ActionResponseListener implements Response.Listener<String> {
    final DalrofenWebView webView;
    final String type;

    ActionResponseListener(DalrofenWebView webView, String type) {
        this.webView = webView;
        this.type = type;
    }

    @Override
    public void onResponse(String response) {
        if (type.equals("pop")) {
            webView.setActionBanner(response);
        } else {
            webView.handleApiResponse(response);
        }
    }
}
