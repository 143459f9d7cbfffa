/*
 * Runnable that rebuilds a dalrofen: URL from a path and an optional query and hands it to the web
 * view's handleDalrofenUrl.
 */
package com.dalrofen.tinyapple;

class UrlDispatchTask implements Runnable {
    final String path, query;
    final DalrofenWebView.JsInterface host;
    UrlDispatchTask(final DalrofenWebView.JsInterface _host, final String _path, final String _query) {
        host = _host;
        path = _path;
        query = _query;
    }
    public void run() {
        String url = "dalrofen://" + path;
        if (!query.equals("") && !query.equals("undefined")) {
            url = url + "?" + query;
        }
        host.webView.handleDalrofenUrl(url);
    }
}
