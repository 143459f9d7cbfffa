/*
 * Releases the GIF view's frame bitmap, decoder and animation-thread references and resets
 * shouldClear to false.
 */
package com.dalrofen.tinyapple;

class GifClearer implements Runnable
{
    final GifImageView view;

    GifClearer(GifImageView gifImageView)
    {
        view = gifImageView;
    }

    public void run()
    {
        view.frameBitmap = null;
        view.gifDecoder = null;
        view.animationThread = null;
        view.shouldClear = false;
    }
}
