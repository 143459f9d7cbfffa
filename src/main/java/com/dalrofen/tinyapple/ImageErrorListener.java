package com.dalrofen.tinyapple;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * On failure only the progress dialog closes. The image view keeps its current bitmap and
 * visibility.
 */
class ImageErrorListener implements Response.ErrorListener {

    final TouchImageViewActivity.ImagePagerAdapter callback;

    ImageErrorListener(TouchImageViewActivity.ImagePagerAdapter callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (TouchImageViewActivity.progressDialog.isShowing()) {
            TouchImageViewActivity.progressDialog.dismiss();
        }
    }
}
