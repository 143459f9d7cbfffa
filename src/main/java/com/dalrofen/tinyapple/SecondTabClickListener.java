/*
 * A click handler that moves the pager to its second page, index 1. The stored web view is not
 * used by the click.
 */
package com.dalrofen.tinyapple;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class SecondTabClickListener implements View.OnClickListener {
    final ViewPager pager;
    final DalrofenWebView webView;

    SecondTabClickListener(DalrofenWebView webView, ViewPager pager) {
        this.webView = webView;
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        pager.setCurrentItem(1);
    }
}
