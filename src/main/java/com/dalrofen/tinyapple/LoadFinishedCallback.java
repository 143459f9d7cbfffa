package com.dalrofen.tinyapple;

import android.view.View;

/**
 * Runs when the keyboard appears, and hides the bottom menu only when hideBottomMenu is true.
 */
class LoadFinishedCallback implements KeyboardAwareView.OnShownKeyboardListener {
	final MainActivity activity;
	final boolean hideBottomMenu;

	LoadFinishedCallback(MainActivity activity, boolean hideBottomMenu) {
		this.activity = activity;
		this.hideBottomMenu = hideBottomMenu;
	}

	@Override
	public void onKeyboardShown() {
		// 키보드 상태를 저장한다.
		activity.webView.keyboardShown = true;
		// 요청된 경우 하단 메뉴가 보이면 숨긴다.
		if (hideBottomMenu && activity.bottomMenu.getVisibility() == View.VISIBLE)
			activity.bottomMenu.setVisibility(View.GONE);
		// 확장 영역이 열려 있으면 숨긴다.
		if (activity.webView.expanderOpen) activity.webView.expanderBody.setVisibility(View.GONE);
	}
}
