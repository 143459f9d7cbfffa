/*
 * When a Volley request fails, still shows the push notification for the stored intent. It passes
 * null as the bitmap argument, so the notification is built without an image.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class DismissNotiHandler
        implements Response.ErrorListener
{
    final NotiReceiver receiver;
    final Context context;
    final Intent intent;

    DismissNotiHandler(NotiReceiver notiReceiver, Context ctx, Intent notiIntent)
    {
        receiver = notiReceiver;
        context = ctx;
        intent = notiIntent;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        PushUtils.showPushNotification(context, null, intent, null);
    }
}
