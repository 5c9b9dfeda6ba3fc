/*
 * Hosts child activities in one window as a stack of views. startNewActivity starts an activity
 * through the local activity manager and pushes its decor view, and back pops to the previous one.
 * The static group points at the instance created last, so the static methods need onCreate to
 * have run first. A separate static stack of per-page setting items is pushed by
 * addActivityActionItems and popped by back.
 */
package com.prinerel.mes.ui.more;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prinerel.mes.ui.MainActivity;
import com.prinerel.uilib.widget.popupwindow.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreDetailActivity extends ActivityGroup {
	public static MoreDetailActivity group;
	/**
	 * Decor views of the pages shown, newest last; the last one is on screen.
	 */
	private ArrayList<View> history;
	private static List<Map<String, List<ActionItem>>> activityActionItems = new ArrayList<Map<String, List<ActionItem>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		history = new ArrayList<View>();
		Intent intent = new Intent(this, MoreActivity.class);
		startNewActivity(intent);
	}

	/**
	 * The view is added before setContentView, so the size check there already counts it: pushing
	 * the second page shows the back button.
	 */
	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	@Override
	public void setContentView(View view) {

		if (history.size() > 1) {
			// 有上一页
			MainActivity.showBackButton(true);
		} else {
			MainActivity.showBackButton(false);
		}
		super.setContentView(view);
	}

	/**
	 * Returns false and changes nothing when only the first page is left, so the caller can handle
	 * back itself.
	 */
	public static boolean back() {
		if (group.history.size() > 1) {
			// 如果页面容器中页面数量大于1
			// 移除当前显示的页面
			group.history.remove(group.history.size() - 1);
			View view = group.history.get(group.history.size() - 1);
			// 设置视图
			group.setContentView(view);
			processSettingBtn();
			if (activityActionItems.size() > 0) {
				activityActionItems.remove(activityActionItems.size() - 1);
				if (activityActionItems.size() > 0) {
					// The new top entry's items are re-added to MainActivity's setting menu after
					// processSettingBtn cleared it.
					Map<String, List<ActionItem>> map = activityActionItems
							.get(activityActionItems.size() - 1);
					for (List<ActionItem> list : map.values()) {
						if (list != null) {
							for (ActionItem ai : list)
								MainActivity.addSettingItem(ai);
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	public static void startNewActivity(Intent intent) {
		processSettingBtn();
		// The class name serves as the id in the local activity manager, so starting the same
		// class again targets the same managed entry.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View view = group
				.getLocalActivityManager()
				.startActivity(intent.getComponent().getClassName(), intent)
				.getDecorView();
		group.replaceView(view);
	}

	public static void processSettingBtn() {
		MainActivity.cleanSettingItems();
		MainActivity.showSettingButton(false);
	}

	public static void addActivityActionItems(String activityName,
			List<ActionItem> actionItems) {
		Map<String, List<ActionItem>> map = new HashMap<String, List<ActionItem>>();
		map.put(activityName, actionItems);
		activityActionItems.add(map);
	}

	public static List<Map<String, List<ActionItem>>> getActivityActionItems() {
		return activityActionItems;
	}
}
