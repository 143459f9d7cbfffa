/*
 * Changes a tab's background drawable as the tab is touched. The drawable name is built as
 * tab_<tabGroup>_<view tag><suffix> and looked up among the app's drawables. A press down applies
 * normalSuffix. A release first performs the click and then applies pressedSuffix. Every touch
 * event is consumed.
 */
package com.dalrofen.tinyapple;

import android.view.MotionEvent;
import android.view.View;

class TabTouchListener implements View.OnTouchListener {

	final DalrofenWebView webView;
	final String tabGroup;
	final String normalSuffix;
	final String pressedSuffix;

	TabTouchListener(DalrofenWebView webView, String tabGroup, String normalSuffix, String pressedSuffix) {
		this.webView = webView;
		this.tabGroup = tabGroup;
		this.normalSuffix = normalSuffix;
		this.pressedSuffix = pressedSuffix;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String tabTag;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The view must have a tag. For example, tabGroup "main", tag "2" and suffix "_on"
				// give tab_main_2_on.
				tabTag = "tab_" + tabGroup + "_" + v.getTag().toString() + normalSuffix;
				v.setBackgroundResource(webView.activity.getResources().getIdentifier(tabTag, "drawable", webView.activity.getPackageName()));
				break;
			case MotionEvent.ACTION_UP:
				v.performClick();
				tabTag = "tab_" + tabGroup + "_" + v.getTag().toString() + pressedSuffix;
				v.setBackgroundResource(webView.activity.getResources().getIdentifier(tabTag, "drawable", webView.activity.getPackageName()));
				break;
		}
		return true;
	}
}
