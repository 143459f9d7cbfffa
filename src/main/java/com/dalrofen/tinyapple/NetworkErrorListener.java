package com.dalrofen.tinyapple;

import android.widget.Toast;

/**
 * Upload failure handler: dismisses the progress dialog and shows a long toast (duration 1).
 */
class NetworkErrorListener
    implements c.a.b.s.a_2
{

    final ImageUploader fileChooser;

    NetworkErrorListener(ImageUploader imageuploader)
    {
        super();
        fileChooser = imageuploader;
    }

    public void a(c.a.b.x error)
    {
        if (fileChooser.dialog.isShowing())
        {
            fileChooser.dialog.dismiss();
        }
        Toast.makeText(ImageUploader.activity, ImageUploader.activity.getString(R.string.network_error), 1).show();
    }
}
