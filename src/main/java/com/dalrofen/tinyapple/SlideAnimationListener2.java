package com.dalrofen.tinyapple;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

class SlideAnimationListener2 implements ValueAnimator.AnimatorUpdateListener {

    final DalrofenWebView webView;
    final boolean expand;
    final RelativeLayout layout;

    SlideAnimationListener2(DalrofenWebView webView, boolean expand, RelativeLayout layout) {
        this.webView = webView;
        this.expand = expand;
        this.layout = layout;
    }

    /**
     * The animator must produce Float values, or the cast throws. When expanding, the value is a
     * uniform scale; otherwise it is a Y translation in pixels.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Float pos = (Float) valueAnimator.getAnimatedValue();
        if (expand) {
            layout.setScaleY(pos);
            layout.setScaleX(pos);
        } else {
            layout.setTranslationY(pos);
        }
    }
}
