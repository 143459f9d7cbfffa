/*
 * Tracks finger drags on the web view to set the bottom menu and action tab states to "up" or
 * "down", and passes swipes to the swipe-refresh handling. A press down starts tracking and clears
 * both states. A move compares the scroll position with the previous one and forces "up" at the
 * page bottom. Lifting the finger stops tracking, animates an open expander, and animates the
 * bottom menu when tabMenuAlways is set and a state was recorded. Every event is then given to the
 * inherited gesture detector, and its result is returned.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

class WebViewTouchHandler extends SwipeTouchListener {

	final DalrofenWebView webView;

	WebViewTouchHandler(DalrofenWebView webView, Context ctx) {
		super(ctx);
		this.webView = webView;
	}

	@Override
	public boolean onSwipe(SwipeDirection direction) {
		webView.setSwipeRefresh(direction);
		// Returns false after notifying the web view, so the swipe is not treated as consumed.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				webView.trackingDrag = true;
				webView.bottomMenuState = "";
				webView.actionTabState = "";
				break;

			case MotionEvent.ACTION_UP:
				v.performClick();
				webView.trackingDrag = false;
				if (webView.expanderOpen) {
					webView.animateExpander();
				}
				if (!webView.tabMenuAlways || webView.bottomMenuState.equals("")) {
					break;
				}
				webView.animateBottomMenu();
				break;

			case MotionEvent.ACTION_MOVE:
				if (!webView.trackingDrag || !(webView.screenHeight > 0)) {
					break;
				}
				float curScroll = webView.webView.getScrollY();
				// For example, scrolling from 100 to 150 records "down" while bottomMenuY is at
				// most screenHeight + bottomMenuHeight. Scrolling up records "up" while
				// bottomMenuY is at least screenHeight. An unchanged scroll position changes
				// nothing.
				if (webView.bottomMenuBase < curScroll && webView.bottomMenuY <= webView.screenHeight + webView.bottomMenuHeight) {
					webView.actionTabState = "down";
					webView.bottomMenuState = "down";
				} else if (webView.bottomMenuBase > curScroll && webView.bottomMenuY >= webView.screenHeight) {
					webView.actionTabState = "up";
					webView.bottomMenuState = "up";
				}
				webView.bottomMenuBase = curScroll;

				// Before API 17 the scale is read from getScale. A scale of 0 or less falls back
				// to 1 so the bottom check below still works.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					webView.pageScale = webView.webView.getScale();
				}
				if (webView.pageScale <= 0) {
					webView.pageScale = 1;
				}

				// Reaching the page bottom means scroll is at least content height times scale
				// minus view height; for example, 2000*1.5-1000 = 2000. It then sets bottomMenuY
				// to screenHeight, records "up" and stops tracking until the next press down.
				if ((int) curScroll >= (int) Math.floor(webView.webView.getContentHeight() * webView.pageScale) - webView.webView.getHeight()) {
					webView.bottomMenuY = webView.screenHeight;
					webView.trackingDrag = false;
					webView.actionTabState = "up";
					webView.bottomMenuState = "up";
				}
				break;
		}

		return gestureDetector.onTouchEvent(event);
	}
}
