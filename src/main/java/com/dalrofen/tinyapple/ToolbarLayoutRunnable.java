/*
 * Sets the web view's bottom menu to a height of 60dp and centers its contents. Any exception is
 * swallowed, including a cast failure when the layout params are not RelativeLayout params.
 */
package com.dalrofen.tinyapple;

import android.view.Gravity;
import android.widget.RelativeLayout;

class ToolbarLayoutRunnable implements Runnable {

	final DalrofenWebView webView;

	ToolbarLayoutRunnable(DalrofenWebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		try {
			RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) webView.bottomMenu.getLayoutParams();
			menuParams.height = PushUtils.dpToPx(webView.activity, 60.0F);
			webView.bottomMenu.setLayoutParams(menuParams);
			webView.bottomMenu.setGravity(Gravity.CENTER);
		} catch (Exception e) {
		}
	}
}
