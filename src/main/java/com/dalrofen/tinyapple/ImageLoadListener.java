package com.dalrofen.tinyapple;

import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.Response;

class ImageLoadListener implements Response.Listener<Bitmap> {

    final TouchImageViewActivity.ImagePagerAdapter callback;
    final TouchImageView view;

    ImageLoadListener(TouchImageViewActivity.ImagePagerAdapter callback, TouchImageView view) {
        this.callback = callback;
        this.view = view;
    }

    /**
     * The progress dialog is static and shared, so dismiss it only while it is still showing.
     */
    @Override
    public void onResponse(Bitmap response) {
        if (TouchImageViewActivity.progressDialog.isShowing()) {
            TouchImageViewActivity.progressDialog.dismiss();
        }
        view.setImageBitmap(response);
        view.setVisibility(View.VISIBLE);
        // Reset zoom so the new bitmap starts at its unzoomed size.
        view.setZoom(1);
    }
}
