/*
 * When a slide animation of the push banner ends, puts the banner body back at the translationY
 * captured at construction, so the next slide starts from the same place.
 */
package com.dalrofen.tinyapple;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BannerSlideListener extends AnimatorListenerAdapter {
    final PushBannerActivity activity;
    final float originalPos;

    BannerSlideListener(PushBannerActivity activity, float originalPos) {
        this.activity = activity;
        this.originalPos = originalPos;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        activity.bannerBody.setTranslationY(originalPos);
    }
}
