/*
 * On KitKat, colours the status bar by making it translucent and placing a coloured view at the
 * top of the decor view. Later calls find that view by its tag and recolour it rather than adding
 * another.
 */
package com.githang.statusbar;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

class StatusBarKitkatImpl implements IStatusBar {
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setStatusBarColor(Window window, int statusBarColor) {
		// The translucent flag lets content draw behind the status bar, where the added view sits.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewGroup decorView = (ViewGroup) window.getDecorView();
		View statusBarView = decorView.findViewWithTag("ghStatusBarView");
		if (statusBarView == null) {
			statusBarView = new StatusBarView(window.getContext());
			statusBarView.setTag("ghStatusBarView");
			FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity= Gravity.TOP;
			statusBarView.setLayoutParams(lp);
			decorView.addView(statusBarView);
		}
		// This runs on every call, so the colour also changes when an existing view is reused.
		statusBarView.setBackgroundColor(statusBarColor);
		// 作用是让布局内容显示出状态栏
		StatusBarCompat.internalSetFitsSystemWindows(window, true);

	}
}
