/*
 * Handles a context-menu choice on a long-pressed link: the hit-test target is downloaded, named
 * after its last path segment, or a network error toast is shown when the target is not a valid
 * URL.
 */
package com.dalrofen.tinyapple;

import android.net.Uri;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

class ContextLinkMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final DalrofenWebView webView;
    final WebView.HitTestResult hitTestResult;

    ContextLinkMenuItemListener(DalrofenWebView webView, WebView.HitTestResult hitTestResult) {
        this.webView = webView;
        this.hitTestResult = hitTestResult;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String downloadFileURL = hitTestResult.getExtra();
        // Only download when the target is a valid URL
        if (URLUtil.isValidUrl(downloadFileURL)) {
            Uri downloadURI = Uri.parse(downloadFileURL);
            // getLastPathSegment returns null for a URL without a path, such as a bare host, and
            // that null is passed on as the file name.
            String lastPathSegment = downloadURI.getLastPathSegment();
            webView.downloadFile(downloadURI, lastPathSegment);
        } else {
            Toast.makeText(webView.activity, webView.activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
