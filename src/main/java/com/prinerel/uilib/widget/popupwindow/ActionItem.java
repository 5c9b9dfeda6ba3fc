/*
 * Holds a menu item's title and click listener; QuickActionPopupWindow reads both when it builds
 * the item's row.
 */
package com.prinerel.uilib.widget.popupwindow;

import android.view.View;

/**
 * 弹出菜单项: 标题及点击事件
 */
public class ActionItem {
	private String title;
	private View.OnClickListener listener;

	public ActionItem(String title, View.OnClickListener listener) {
		this.title = title;
		this.listener = listener;
	}

	public String getTitle() {
		return title;
	}

	public View.OnClickListener getListener() {
		return listener;
	}
}
