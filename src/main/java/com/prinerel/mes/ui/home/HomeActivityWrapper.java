/*
 * Hosts the home screens as child activities inside one ActivityGroup and keeps a back stack of
 * their decor views. onCreate stores the instance in the static group and starts HomeActivity. The
 * static startNewActivity and back methods work through that instance, so they need onCreate to
 * have run first. Each shown view refreshes MainActivity's back button. A separate static stack of
 * per-activity action items lets back restore the setting items of the screen it returns to.
 */
package com.prinerel.mes.ui.home;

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

public class HomeActivityWrapper extends ActivityGroup {
    /**
     * Assigned in onCreate, and every static method dereferences it.
     */
    public static HomeActivityWrapper group;
    /**
     * Stack of Activities
     */
    private ArrayList<View> history;
    /**
     * List of ActionItem
     */
    private static List<Map<String, List<ActionItem>>> activityActionItems = new ArrayList<Map<String, List<ActionItem>>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeActivityWrapper.group = this;
        history = new ArrayList<View>();
        Intent it = new Intent(this, HomeActivity.class);
        startNewActivity(it);
    }

    /**
     * The view is pushed before it is shown, so setContentView sees the new size.
     */
    public void replaceView(View v) {
        history.add(v);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        // The back button shows only when something lies beneath the current view: with history
        // [home, list] it is shown, and with [home] it is hidden.
        if (history.size() > 1) {
            MainActivity.showBackButton(true);
        } else {
            MainActivity.showBackButton(false);
        }
        super.setContentView(view);
    }

    /**
     * Returns false without changes when only the root view is left, so the caller can handle the
     * press itself.
     */
    public static boolean back() {
        if (group.history.size() > 1) {
            group.history.remove(group.history.size() - 1);
            View view = group.history.get(group.history.size() - 1);
            group.setContentView(view);

            // All setting items are cleared first, and the loop below re-adds only those of the
            // entry now on top.
            processSettingBtn();
            if (activityActionItems.size() > 0) {
                //更新栈并重设按钮
                activityActionItems.remove(activityActionItems.size() - 1);
                if (activityActionItems.size() > 0) {
                    Map<String, List<ActionItem>> map = activityActionItems.get(activityActionItems.size() - 1);
                    for (List<ActionItem> list : map.values()) {
                        if (list != null) {
                            for (ActionItem ai : list) {
                                MainActivity.addSettingItem(ai);
                            }
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static void startNewActivity(Intent it) {
        processSettingBtn();

        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The class name serves as the local activity id, so each class maps to one id. The
        // started window's decor view becomes the new top of history.
        View view = group.getLocalActivityManager().startActivity(it.getComponent().getClassName(), it).getDecorView();
        group.replaceView(view);
    }

    public static void processSettingBtn() {
        MainActivity.cleanSettingItems();
        MainActivity.showSettingButton(false);
    }

    /**
     * Each call pushes a new entry, even for a name already present, and back pops one entry per
     * step.
     */
    public static void addActivityActionItems(String activityName, List<ActionItem> list) {
        Map<String, List<ActionItem>> activityActionItem = new HashMap<String, List<ActionItem>>();
        activityActionItem.put(activityName, list);
        activityActionItems.add(activityActionItem);
    }

    /**
     * Returns the static list itself, so a caller's changes alter what back restores.
     */
    public static List<Map<String, List<ActionItem>>> getActivityActionItems() {
        return activityActionItems;
    }
}
