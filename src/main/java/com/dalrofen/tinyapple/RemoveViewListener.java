package com.dalrofen.tinyapple;

import android.view.View;
import android.widget.RelativeLayout;

class RemoveViewListener implements View.OnClickListener{

    final DalrofenWebView webView;
    final RelativeLayout layout;

    RemoveViewListener(DalrofenWebView webView, RelativeLayout layout) {
        this.webView = webView;
        this.layout = layout;
    }

    /**
     * Removes only the overlay. Nothing is loaded, unlike DismissOverlayListener.
     */
    @Override
    public void onClick(View view) {
        webView.mainLayout.removeView(layout);
    }
}
