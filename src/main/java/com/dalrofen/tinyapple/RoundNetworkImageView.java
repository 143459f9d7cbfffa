/*
 * Clips the drawn network image to a rounded rectangle the size of the view, with 12dp corners.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image drawn with rounded corners: the favourites' "round" icon shape.
 */
public class RoundNetworkImageView extends NetworkImageView {
    private final Path clipPath = new Path();
    private final float radius;

    public RoundNetworkImageView(Context context) {
        super(context);
        radius = PushUtils.dpToPx(context, 12);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused across draws, so it is reset before the view's current size is added.
        // Otherwise the rectangles would pile up.
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
