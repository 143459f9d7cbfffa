package com.dalrofen.tinyapple;

import android.graphics.Bitmap;

/**
 * Saves a downloaded bitmap under the directory and file name fixed when the callback was created.
 */
final class BitmapSaveCallback
    implements c.a.b.s.b_2<Bitmap>
{

    final String directory;
    final String fileName;

    BitmapSaveCallback(String directoryName, String name)
    {
        super();
        directory = directoryName;
        fileName = name;
    }

    public void a(Bitmap bitmap)
    {
        BannerManager.saveBannerImage(bitmap, directory, fileName);
    }
}
