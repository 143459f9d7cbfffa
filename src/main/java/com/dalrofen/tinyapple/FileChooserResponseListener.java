/*
 * Handles the upload server's reply: it closes the uploader's dialog, passes the response text to
 * the page's dalrofen_fileChooser_callback function, and then clears the uploader's output.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

import android.os.Build;

import org.json.JSONObject;

class FileChooserResponseListener
    implements Response.Listener<String>
{

    final ImageUploader fileChooser;

    FileChooserResponseListener(ImageUploader imageuploader)
    {
        super();
        fileChooser = imageuploader;
    }

    public void onResponse(String response)
    {
        if (fileChooser.dialog.isShowing())
        {
            fileChooser.dialog.dismiss();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            StringBuilder stringbuilder = (new StringBuilder()).append("javascript:dalrofen_fileChooser_callback(");
            // JSONObject.quote turns the response into an escaped, quoted string literal, so
            // quotes or newlines in it cannot break the javascript: URL.
            fileChooser.webView.loadUrl(stringbuilder.append(JSONObject.quote(response)).append(");").toString());
        } else
        {
            // From KitKat on, the call is handed to FileChooserRunnable on the UI thread instead
            // of going through loadUrl.
            ImageUploader.activity.runOnUiThread(new FileChooserRunnable(this, response));
        }
        fileChooser.clearOutput();
    }
}
