/*
 * Volley string request for the file chooser that sends two form fields, type and data, with an
 * explicit form-urlencoded Content-Type header.
 */
package com.dalrofen.tinyapple;

import java.util.HashMap;
import java.util.Map;

class FileChooserStringRequest extends com.android.volley.toolbox.StringRequest
{

    final ImageUploader owner;
    final String type;
    final String data;

    FileChooserStringRequest(ImageUploader imageuploader, int method, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener, String typeValue,
            String dataValue)
    {
        super(method, url, listener, errorListener);
        owner = imageuploader;
        type = typeValue;
        data = dataValue;
    }

    public Map<String, String> getHeaders()
    {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("Content-Type", "application/x-www-form-urlencoded");
        return hashmap;
    }

    /**
     * Volley encodes this map into the body of POST and PUT requests, so the fields are read each
     * time the body is built.
     */
    protected Map<String, String> getParams()
    {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("type", type);
        hashmap.put("data", data);
        return hashmap;
    }
}
