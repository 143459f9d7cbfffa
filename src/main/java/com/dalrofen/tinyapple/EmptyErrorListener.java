/*
 * Volley error listener whose callback does nothing, so failures are dropped silently.
 */
package com.dalrofen.tinyapple;

final class EmptyErrorListener
    implements com.android.volley.Response.ErrorListener
{

    EmptyErrorListener()
    {
    }

    public void onErrorResponse(com.android.volley.VolleyError error)
    {
    }
}
