/*
 * On a successful image download, shows the push notification for the held message with the
 * fetched bitmap as the last argument. PushErrorListener makes the same call with null in place of
 * the bitmap. The service is not used.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;

class PushImageListener implements Response.Listener<Bitmap> {
    final Context context;
    final  com.google.firebase.messaging.RemoteMessage message;
    final MyFireBaseMessagingService service;

    PushImageListener(MyFireBaseMessagingService service, Context context, com.google.firebase.messaging.RemoteMessage message) {
        this.service = service;
        this.context = context;
        this.message = message;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        PushUtils.showPushNotification(context, message, null, bitmap);
    }
}
