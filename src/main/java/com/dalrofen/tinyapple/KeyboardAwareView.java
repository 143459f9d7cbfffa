package com.dalrofen.tinyapple;

import android.content.Context;
import android.view.View;

/**
 * Transparent full-size view laid over the content (addContentView). With SOFT_INPUT_ADJUST_RESIZE
 * the window shrinks when the soft keyboard opens and grows back when it closes; the view reports
 * both. It takes no touches.
 */
public class KeyboardAwareView extends View {

    public interface OnShownKeyboardListener {
        void onKeyboardShown();
    }

    public interface OnHiddenKeyboardListener {
        void onKeyboardHidden();
    }

    private OnShownKeyboardListener shownListener;
    private OnHiddenKeyboardListener hiddenListener;

    public KeyboardAwareView(Context context) {
        super(context);
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        shownListener = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        hiddenListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // First layout or a rotation (width changes too): no keyboard change.
        if (oldh == 0 || w != oldw) {
            return;
        }
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold) {
            if (shownListener != null) {
                shownListener.onKeyboardShown();
            }
        } else if (h - oldh > threshold) {
            if (hiddenListener != null) {
                hiddenListener.onKeyboardHidden();
            }
        }
    }
}
