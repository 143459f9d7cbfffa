/*
 * Runnable that passes its URL to sendShopStat on the owning web client's web view.
 */
package com.dalrofen.tinyapple;

class UrlLoadTask implements Runnable {
    final String url;
    final DalrofenWebView.WebClient owner;
    UrlLoadTask(final DalrofenWebView.WebClient _owner, final String _url) {
        owner = _owner;
        url = _url;
    }
    public void run() {
        owner.webView.sendShopStat(url);
    }
}
