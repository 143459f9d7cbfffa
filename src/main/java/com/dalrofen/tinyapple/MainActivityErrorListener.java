/*
 * Volley error listener tied to a MainActivity; its callback ignores every failure and leaves the
 * activity untouched.
 */
package com.dalrofen.tinyapple;

class MainActivityErrorListener
    implements com.android.volley.Response.ErrorListener
{

    final MainActivity activity;

    MainActivityErrorListener(MainActivity mainactivity)
    {
        super();
        activity = mainactivity;
    }

    public void onErrorResponse(com.android.volley.VolleyError error)
    {
    }
}
