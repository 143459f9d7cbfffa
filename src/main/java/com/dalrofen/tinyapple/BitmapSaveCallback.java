package com.dalrofen.tinyapple;

import android.graphics.Bitmap;

/**
 * Saves a downloaded bitmap under the directory and file name fixed when the callback was created.
 */
final class BitmapSaveCallback
    implements com.android.volley.Response.Listener<Bitmap>
{

    final String directory;
    final String fileName;

    BitmapSaveCallback(String directoryName, String name)
    {
        super();
        directory = directoryName;
        fileName = name;
    }

    public void onResponse(Bitmap bitmap)
    {
        BannerManager.saveBannerImage(bitmap, directory, fileName);
    }
}
