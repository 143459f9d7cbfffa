/*
 * Receives a Volley string response and takes no action on it; the receiver reference is only
 * stored.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

class NotiEmptyCallback implements Response.Listener<String>
{
    final NotiReceiver receiver;

    NotiEmptyCallback(NotiReceiver notiReceiver)
    {
        receiver = notiReceiver;
    }

    public void onResponse(String s)
    {
    }
}
