/*
 * Volley error listener with an empty callback, so request failures have no effect.
 */
package com.dalrofen.tinyapple;

final class SilentErrorListener
    implements com.android.volley.Response.ErrorListener
{

    SilentErrorListener()
    {
    }

    public void onErrorResponse(com.android.volley.VolleyError error)
    {
    }
}
