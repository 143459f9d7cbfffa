/*
 * Puts a downloaded bitmap into a notification's small and large RemoteViews, then reposts the
 * notification under notiId. The notification field must be assigned after construction. If it is
 * still null when the image arrives, only the views are updated and nothing is posted.
 */
package com.dalrofen.tinyapple;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.android.volley.Response;

final class NotificationImageListener implements Response.Listener<Bitmap> {
    final RemoteViews smallView;
    final RemoteViews largeView;
    final NotificationManager manager;
    final int notiId;
    /**
     * Not final and not set by the constructor, so the caller must assign it before the image
     * response is delivered.
     */
    Notification notification;

    NotificationImageListener(RemoteViews smallView, RemoteViews largeView, NotificationManager manager, int notiId) {
        this.smallView = smallView;
        this.largeView = largeView;
        this.manager = manager;
        this.notiId = notiId;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        smallView.setImageViewBitmap(R.id.push_img, bitmap);
        largeView.setImageViewBitmap(R.id.push_img, bitmap);
        // Notifying with the same id replaces the one already shown, so it reappears with the
        // image.
        if (notification != null) manager.notify(notiId, notification);
    }
}
