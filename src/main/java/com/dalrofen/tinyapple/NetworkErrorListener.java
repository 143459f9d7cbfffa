/*
 * Error half of the ImageUploader request pair. It reads the uploader's own dialog and the static
 * ImageUploader.activity, which must be set before a failure arrives.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.widget.Toast;

/**
 * Upload failure handler: dismisses the progress dialog and shows a long toast.
 */
class NetworkErrorListener
    implements Response.ErrorListener
{

    final ImageUploader fileChooser;

    NetworkErrorListener(ImageUploader imageuploader)
    {
        super();
        fileChooser = imageuploader;
    }

    public void onErrorResponse(VolleyError error)
    {
        // Checking isShowing first leaves alone a dialog that was already closed elsewhere.
        if (fileChooser.dialog.isShowing())
        {
            fileChooser.dialog.dismiss();
        }
        Toast.makeText(ImageUploader.activity, ImageUploader.activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }
}
