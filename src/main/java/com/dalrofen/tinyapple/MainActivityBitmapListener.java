package com.dalrofen.tinyapple;

import android.graphics.Bitmap;

import com.android.volley.Response;

/**
 * Saves the downloaded splash image for the next start.
 */
class MainActivityBitmapListener implements Response.Listener<Bitmap> {

    final MainActivity activity;

    MainActivityBitmapListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        activity.saveSplashImage(bitmap);
    }
}
