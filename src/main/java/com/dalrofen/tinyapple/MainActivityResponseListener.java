/*
 * Volley success listener bound to a MainActivity whose callback discards the response text.
 */
package com.dalrofen.tinyapple;

class MainActivityResponseListener
    implements com.android.volley.Response.Listener<String>
{

    final MainActivity activity;

    MainActivityResponseListener(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    public void onResponse(String response)
    {
    }
}
