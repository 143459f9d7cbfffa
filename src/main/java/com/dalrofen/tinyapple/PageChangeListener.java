package com.dalrofen.tinyapple;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final LockScreenActivity activity;

    PageChangeListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * The last page sets "up" and the first page sets "down". Middle pages leave the arrows
     * unchanged.
     */
    @Override
    public void onPageSelected(int i) {
        // With a single page, index 0 is also the last index, so "up" wins.
        if (i == activity.bannerAdapter.getCount() - 1) {
            activity.updateArrows("up");
        } else if (i == 0) {
            activity.updateArrows("down");
        }
    }
}
