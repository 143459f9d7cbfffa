package com.dalrofen.tinyapple;

import android.graphics.Bitmap;

/**
 * Saves a downloaded banner image as the banner of the index fixed when the callback was created, recording its URL.
 */
final class BitmapSaveCallback
    implements com.android.volley.Response.Listener<Bitmap>
{

    final String imageUrl;
    final String idx;

    BitmapSaveCallback(String imageUrl, String idx)
    {
        super();
        this.imageUrl = imageUrl;
        this.idx = idx;
    }

    public void onResponse(Bitmap bitmap)
    {
        BannerManager.saveBannerImage(bitmap, imageUrl, idx);
    }
}
