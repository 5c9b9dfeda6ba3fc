/*
 * Hosts child activities inside one ActivityGroup and keeps a stack of their decor views, so a
 * back step can restore the previous screen. The static group field refers to the instance created
 * last, and every static method acts through it, so onCreate must have run before any of them is
 * called. Beside the view stack it keeps a static stack of per-screen action items, which back()
 * uses to put back the setting items of the screen it returns to.
 */
package com.prinerel.mes.ui.video;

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

public class VideoActivityWrapper extends ActivityGroup {

	/**
	 * Set in onCreate; the static methods dereference it, so calling them before then fails with a
	 * NullPointerException.
	 */
	public static VideoActivityWrapper group;

	private ArrayList<View> history;

	private static List<Map<String, List<ActionItem>>> activityActionItems = new ArrayList<Map<String, List<ActionItem>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		history = new ArrayList<View>();

		// start VideoActivity
		Intent intent = new Intent(this, VideoActivity.class);
		startNewActivity(intent);
	}

	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	@Override
	public void setContentView(View view) {
		// replaceView adds the view before calling this, so the count includes the new screen: the
		// back button shows from the second screen on.
		if (history.size() > 1) {
			MainActivity.showBackButton(true);
		} else {
			MainActivity.showBackButton(false);
		}
		super.setContentView(view);
	}

	public static boolean back() {
		// The root view is never popped; false tells the caller there was nothing to go back to.
		if (group.history.size() > 1) {
			group.history.remove(group.history.size() - 1);
			View view = group.history.get(group.history.size() - 1);
			group.setContentView(view);

			// Clears the setting items before the loop below adds the returning screen's items.
			processSettingBtn();

			// Drops the entry of the screen being left; the last remaining entry is then taken as
			// the one for the screen now shown.
			if (activityActionItems.size() > 0) {
				activityActionItems.remove(activityActionItems.size() - 1);
				if (activityActionItems.size() > 0) {
					Map<String, List<ActionItem>> map = activityActionItems
							.get(activityActionItems.size() - 1);
					for (List<ActionItem> list : map.values()) {
						if (list != null)
							for (ActionItem ai : list) {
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
		// An activity of the same class already running under this id is destroyed and started
		// anew, not kept beside a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The class name serves as the local activity id, and the started activity's decor view
		// becomes this group's content.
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

	public static void addActivityActionItems(String activity,
			List<ActionItem> items) {
		// Each call pushes one single-key entry, and back() pops one entry per step back.
		Map<String, List<ActionItem>> map = new HashMap<String, List<ActionItem>>();
		map.put(activity, items);
		activityActionItems.add(map);
	}

	public static List<Map<String, List<ActionItem>>> getActivityActionItems() {
		return activityActionItems;
	}
}
