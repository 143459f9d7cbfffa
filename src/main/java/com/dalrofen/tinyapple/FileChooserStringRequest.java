package com.dalrofen.tinyapple;

import java.util.HashMap;
import java.util.Map;

/**
 * Form POST with "type" and "data" parameters and no cookie handling.
 */
class FileChooserStringRequest extends com.android.volley.toolbox.u
{

    final ImageUploader owner;
    final String type;
    final String data;

    FileChooserStringRequest(ImageUploader imageuploader, int method, String url, c.a.b.s.b_2 listener, c.a.b.s.a_2 errorListener, String typeValue,
            String dataValue)
    {
        super(method, url, listener, errorListener);
        owner = imageuploader;
        type = typeValue;
        data = dataValue;
    }

    public Map<String, String> i()
    {
        // Only Content-Type is set; the session cookie is not sent with this request.
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("Content-Type", "application/x-www-form-urlencoded");
        return hashmap;
    }

    protected Map<String, String> k()
    {
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("type", type);
        hashmap.put("data", data);
        return hashmap;
    }
}
