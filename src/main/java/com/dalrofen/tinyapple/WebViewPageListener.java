/*
 * Keeps the dot indicator in step with the pager. Each selected page index goes to the web view's
 * updateDotIndicator, and scroll progress and state changes are ignored.
 */
package com.dalrofen.tinyapple;

import androidx.viewpager.widget.ViewPager;

class WebViewPageListener implements ViewPager.OnPageChangeListener {
    final DalrofenWebView webView;

    WebViewPageListener(DalrofenWebView view) {
        this.webView = view;
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float v, int px) {

    }

    @Override
    public void onPageSelected(int position) {
        this.webView.updateDotIndicator(position);
    }
}
