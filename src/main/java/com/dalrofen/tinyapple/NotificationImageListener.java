package com.dalrofen.tinyapple;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.android.volley.Response;

final class NotificationImageListener implements Response.Listener<Bitmap> {
    final RemoteViews smallView;
    final RemoteViews largeView;

    NotificationImageListener(RemoteViews smallView, RemoteViews largeView) {
        this.smallView = smallView;
        this.largeView = largeView;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        smallView.setImageViewBitmap(R.id.push_img, bitmap);
        largeView.setImageViewBitmap(R.id.push_img, bitmap);
    }
}
