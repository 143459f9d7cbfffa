package com.dalrofen.tinyapple;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the page counter text in step with the pager.
 */
class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

    final TouchImageViewActivity activity;

    ImagePageChangeListener(TouchImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Shows a 1-based position: index 2 of 5 images gives "3 / 5".
        activity.pageText.setText((i + 1) + " / " + TouchImageViewActivity.imageUrls.size());
    }
}
