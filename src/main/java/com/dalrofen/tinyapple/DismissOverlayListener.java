package com.dalrofen.tinyapple;

import android.view.View;
import android.widget.RelativeLayout;

class DismissOverlayListener implements View.OnClickListener {

    final DalrofenWebView webView;
    final String url;
    final RelativeLayout layout;

    DismissOverlayListener(DalrofenWebView webView, String url, RelativeLayout layout) {
        this.webView = webView;
        this.url = url;
        this.layout = layout;
    }

    /**
     * Opens the stored url, then removes the overlay layout from the main layout.
     */
    @Override
    public void onClick(View view) {
        // Passes an empty string as openUrl's second argument.
        webView.openUrl(url, "");
        webView.mainLayout.removeView(layout);
    }
}
