/*
 * A Volley string listener that ignores the response body. The service it holds is not read.
 */
package com.dalrofen.tinyapple;

import com.android.volley.Response;

class EmptyStringListener implements Response.Listener<String> {
    final MyFireBaseMessagingService service;

    EmptyStringListener(MyFireBaseMessagingService service) {
        this.service = service;
    }

    @Override
    public void onResponse(String response) {

    }
}
