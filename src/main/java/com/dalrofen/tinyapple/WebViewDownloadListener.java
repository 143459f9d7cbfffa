/*
 * Passes downloads started by a page to DalrofenWebView.downloadFile().
 */
package com.dalrofen.tinyapple;

import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * Hands a download the page starts to the system download manager.
 */
class WebViewDownloadListener implements DownloadListener {
    final DalrofenWebView webView;

    WebViewDownloadListener(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The file name is guessed from the URL, the Content-Disposition and the MIME type. The
        // user agent and content length are not used.
        webView.downloadFile(Uri.parse(url), URLUtil.guessFileName(url, contentDisposition, mimetype));
    }
}
