/*
 * Holds one process-wide Volley request queue and image loader, built on the first getInstance
 * call. The queue uses an HTTP stack whose sockets come from a TLS context initialised with
 * default key managers, trust managers and random source. The image loader caches bitmaps in an
 * LRU cache sized from the screen.
 */
package com.dalrofen.tinyapple;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class VolleySingleton
{
    // Volley 싱글톤
    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton(Context context)
    {
        // 직접 만든 SSL 소켓 팩토리를 쓰는 HurlStack을 넣어서 요청큐를 생성해줍니다.
        requestQueue = Volley.newRequestQueue(context, new HurlStack(null, createSslSocketFactory()));

        // 요청큐와 캐시를 넣어서 이미지로더를 생성해줍니다.
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(BitmapLruCache.getScreenCacheSize(context)));
    }

    // 싱글톤
    public static synchronized VolleySingleton getInstance(Context context)
    {
        // Because the method is synchronized, only the first caller's context builds the instance,
        // and the contexts passed in later calls are ignored.
        if (instance == null)
        {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    private SSLSocketFactory createSslSocketFactory()
    {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // A failure to get or initialise the TLS context is treated as impossible and reaches
            // the caller as an AssertionError from the constructor.
            throw new AssertionError(e);
        }
    }

    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
