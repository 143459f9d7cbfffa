/*
 * When the push image request fails, still shows the notification for the message, with null for
 * both of the last two arguments. PushImageListener passes the bitmap in the last one. The held
 * service is not used.
 */
package com.dalrofen.tinyapple;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PushErrorListener implements Response.ErrorListener {
    final Context context;
    final com.google.firebase.messaging.RemoteMessage message;
    final MyFireBaseMessagingService service;

    PushErrorListener(MyFireBaseMessagingService service, Context context, com.google.firebase.messaging.RemoteMessage message) {
        this.service = service;
        this.context = context;
        this.message = message;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        PushUtils.showPushNotification(context, message, null, null);
    }
}
