/*
 * A second MainActivity-bound Volley error listener with an empty callback, so any failure of its
 * request goes unreported.
 */
package com.dalrofen.tinyapple;

class MainActivityNoopErrorListener
    implements com.android.volley.Response.ErrorListener
{

    final MainActivity activity;

    MainActivityNoopErrorListener(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    public void onErrorResponse(com.android.volley.VolleyError error)
    {
    }
}
