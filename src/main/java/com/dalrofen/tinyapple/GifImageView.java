/*
 * Plays GIF data in an ImageView. setBytes decodes the GIF bytes into a Movie. startAnimation then
 * starts one worker thread, which redraws the current frame into a single reused bitmap about
 * every 40 ms and posts it to the main thread. Detaching from the window sets shouldClear, which
 * ends the loop. A GifClearer is then posted to the main thread, by the worker when it exits or by
 * onDetachedFromWindow when no worker is running.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that plays GIF bytes: a background thread draws each frame into a bitmap and shows it on
 * the UI thread, looping until the view leaves the window.
 */
public class GifImageView extends ImageView implements Runnable {

    Movie gifDecoder;
    Bitmap frameBitmap;
    Thread animationThread;
    boolean shouldClear;
    /**
     * Bound to the main looper so setImageBitmap runs on the UI thread even though frames are
     * drawn on the worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showFrame = new Runnable() {
        @Override
        public void run() {
            if (frameBitmap != null) {
                setImageBitmap(frameBitmap);
            }
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** May be called off the UI thread. */
    public void setBytes(byte[] bytes) {
        gifDecoder = Movie.decodeByteArray(bytes, 0, bytes.length);
    }

    public void startGifAnimation() {
        startAnimation();
    }

    public synchronized void startAnimation() {
        // Nothing starts when decoding gave no movie, when the size is zero or when a worker is
        // already running.
        if (gifDecoder != null && gifDecoder.width() > 0 && gifDecoder.height() > 0 && animationThread == null) {
            shouldClear = false;
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shouldClear = true;
        if (animationThread == null) {
            handler.post(new GifClearer(this));
        }
    }

    @Override
    public void run() {
        Movie movie = gifDecoder;
        Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        int duration = movie.duration();
        long start = SystemClock.uptimeMillis();
        do {
            // Elapsed time modulo the duration picks the frame: 2500 ms into a 1000 ms GIF shows
            // the frame at 500 ms. A duration of 0 draws one frame, and the loop ends after it.
            movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
            // Cleared to transparent before each draw so pixels from the previous frame do not
            // show through.
            frame.eraseColor(0);
            movie.draw(canvas, 0, 0);
            frameBitmap = frame;
            handler.post(showFrame);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                break;
            }
        } while (duration > 0 && !shouldClear);
        if (shouldClear) {
            handler.post(new GifClearer(this));
        } else {
            animationThread = null;
        }
    }
}
