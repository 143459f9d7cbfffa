/*
 * Posts a ReloadRunnable to the bottom menu view, so it runs on that view's UI thread after the
 * work already queued there.
 */
package com.dalrofen.tinyapple;

//하단 메뉴 뷰에 ReloadRunnable 실행 예약
class WebviewReloadRunnable2 implements Runnable {
    final WebviewActivity activity;

    WebviewReloadRunnable2(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bottomMenu.post(new ReloadRunnable(this));
    }
}
