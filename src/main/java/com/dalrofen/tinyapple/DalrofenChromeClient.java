/*
 * WebChromeClient of the main DalrofenWebView that writes its state straight into that view's
 * fields: progress, the pending file-chooser and geolocation callbacks, the JS dialog and the
 * overlay views. When a permission is missing, it stores the callback and asks the activity with
 * request code 111 or 1002, so the activity's permission result must finish the job.
 * onCreateWindow builds an overlay, made of a new WebView and a close button, over mainLayout.
 * This same client serves the overlay, so a window the overlay opens replaces it.
 */
package com.dalrofen.tinyapple;

import android.Manifest;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

/**
 * Chrome client of the main web view: loading progress, file chooser, geolocation prompt, JS
 * alert/confirm dialogs and windows the page opens (shown in an overlay over the main body).
 */
class DalrofenChromeClient extends WebChromeClient {
    final DalrofenWebView webView;

    DalrofenChromeClient(DalrofenWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Each reported value (0 to 100) replaces the last one, whether it is higher or lower.
        webView.maxProgress = newProgress;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // WebView allows one chooser callback at a time; answering the old one with null cancels
        // it so the earlier file input is not left waiting.
        if (webView.filePathCallback != null) webView.filePathCallback.onReceiveValue(null);
        webView.filePathCallback = filePathCallback;
        String[] perms = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // Without camera and storage access, the chooser waits for the result of permission
        // request 111; returning true in both branches tells WebView that the app now owns the
        // callback.
        if (!webView.hasPermissions(perms)) {
            ActivityCompat.requestPermissions(webView.activity, perms, 111);
        } else {
            webView.startFileChooser();
        }
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Permission is already granted: allow the origin and retain the decision (third argument
        // true) so WebView does not prompt again for it.
        if (webView.hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
            callback.invoke(origin, true, true);
            return;
        }
        // The origin and callback are kept for the handler of permission request 1002 to answer
        // once the user responds.
        webView.geoCallback = callback;
        webView.geoOrigin = origin;
        ActivityCompat.requestPermissions(webView.activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1002);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // An alert becomes a one-button dialog titled with the app name; returning true makes
        // WebView wait until the listeners confirm or cancel the JsResult.
        webView.extraDialog = new ConfirmDialog(webView.activity, webView.activity.getString(R.string.app_name), message, "",
                Gravity.CENTER, webView.activity.getString(android.R.string.yes), new JsConfirmClickListener(this, result));
        webView.extraDialog.setOnCancelListener(new DialogCancelListener(this));
        webView.extraDialog.show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // A confirm gets yes and no buttons that confirm or cancel the JsResult; dismissing the
        // dialog by cancelling runs DialogCancelListener.
        webView.extraDialog = new ConfirmDialog(webView.activity, webView.activity.getString(R.string.app_name), message,
                Gravity.CENTER, webView.activity.getString(android.R.string.yes), webView.activity.getString(android.R.string.no),
                new JsConfirmClickListener(this, result), new CancelDialogClickListener(this, result));
        webView.extraDialog.setOnCancelListener(new DialogCancelListener(this));
        webView.extraDialog.show();
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Only one overlay exists at a time: an open one is removed before the new one is built.
        if (webView.expanderShown) webView.removeExpanderViews();
        webView.expandContainer = new RelativeLayout(webView.activity);
        webView.expandContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The 30dp elevation keeps the overlay drawn above the other children of mainLayout.
        webView.expandContainer.setElevation(PushUtils.dpToPx(webView.activity, 30));

        webView.overlayWebView = new WebView(webView.activity);
        webView.overlayWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.overlayWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Copies the main view's user agent so the popup page sees the same client as the main
        // page.
        settings.setUserAgentString(webView.getSettings().getUserAgentString());
        webView.overlayWebView.setWebChromeClient(this);
        // An instance of the main view's inner WebClient, so the overlay's navigations go through
        // the same client code as the main view.
        webView.overlayWebView.setWebViewClient(webView.new WebClient());
        webView.expandContainer.addView(webView.overlayWebView);

        webView.expandCloseButton = new Button(webView.activity);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(PushUtils.dpToPx(webView.activity, 40), PushUtils.dpToPx(webView.activity, 40));
        // A 40dp close button in the top-right corner; NavClickListener handles its click.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        webView.expandCloseButton.setLayoutParams(closeParams);
        webView.expandCloseButton.setBackgroundResource(R.drawable.pop_close);
        webView.expandCloseButton.setOnClickListener(new NavClickListener(this));
        webView.expandContainer.addView(webView.expandCloseButton);

        webView.mainLayout.addView(webView.expandContainer);
        webView.expanderShown = true;
        // The transport hands the new WebView back to the page that asked for the window; sending
        // the message completes that hand-off, and without it the new window is never attached.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(webView.overlayWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // A close requested by script removes the overlay; the flag check makes a second close do
        // nothing.
        if (webView.expanderShown) webView.removeExpanderViews();
    }
}
