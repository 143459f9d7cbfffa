/*
 * When the notification image request succeeds, shows the push notification for the stored intent
 * with the downloaded bitmap. The context and intent are captured when the listener is built.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.Response;

class NotiBitmapCallback implements Response.Listener<Bitmap>
{
    final NotiReceiver receiver;
    final Context context;
    final Intent intent;

    NotiBitmapCallback(NotiReceiver notiReceiver, Context ctx, Intent notiIntent)
    {
        receiver = notiReceiver;
        context = ctx;
        intent = notiIntent;
    }

    public void onResponse(Bitmap bitmap)
    {
        PushUtils.showPushNotification(context, null, intent, bitmap);
    }
}
