/*
 * Hosts MessageActivity and the screens it opens inside one ActivityGroup, and keeps a stack of
 * their decor views for back navigation. Alongside it runs a static stack of per-screen
 * action-item maps for MainActivity's settings menu. startNewActivity clears the settings items,
 * starts the activity in the local manager and pushes its view. back pops one view and one action
 * map, then re-adds the items of the map now on top. The static methods rely on onCreate having
 * set group first.
 */
package com.prinerel.mes.ui.bj;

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

public class MessageActivityWrapper extends ActivityGroup {
	private ArrayList<View> history;
	private static List<Map<String,List<ActionItem>>> activityActionItems = new ArrayList<Map<String,List<ActionItem>>>();
	public static MessageActivityWrapper group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before startNewActivity, which reaches the group only through this field.
		group = this;
		history = new ArrayList<View>();
		
		Intent intent = new Intent(this,MessageActivity.class);
		startNewActivity(intent);
	}
	
	public void replaceView(View v) {
		history.add(v);
		this.setContentView(v);
	}

	/**
	 * Whenever more than one view is stacked, MainActivity's back button is shown.
	 */
	public void setContentView(View view) {
		if(history.size()>1)
			MainActivity.showBackButton(true);
		else
			MainActivity.showBackButton(false);
		
		super.setContentView(view);
	}
	
	public static boolean back(){		
		boolean backed=false;
		
		// With only the root view left, back returns false and nothing changes.
		if (group.history.size() > 1)
		{
			group.history.remove(group.history.size() - 1);
			View view = group.history.get(group.history.size() - 1);
			group.setContentView(view);
			processSettingBtn();
			
			if(activityActionItems.size()>0){
				activityActionItems.remove(activityActionItems.size()-1);
				if(activityActionItems.size()>0){
					Map<String,List<ActionItem>> map=activityActionItems.get(activityActionItems.size()-1);
					for(List<ActionItem> list:map.values()){
						if(list!=null){
							for(ActionItem ai:list){
								MainActivity.addSettingItem(ai);
							}
						}
					}
				}
			}

			backed = true;
		} 
		return backed;		
	}

	public static void startNewActivity(Intent intent)
	{
		processSettingBtn();
		// The class name serves as the local activity id, so with this flag, reopening a class
		// that is already running destroys and recreates it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		//解析出intent要激活的Activity类名
		View view = group.getLocalActivityManager().
				startActivity(intent.getComponent().getClassName(), intent).getDecorView();
		
		group.replaceView(view);
		
        
	}
	
	public static void processSettingBtn(){
		MainActivity.cleanSettingItems();
		MainActivity.showSettingButton(false);
	}
	
	public static void addActivityActionItems(String activityName,List<ActionItem> items){
		Map<String,List<ActionItem>> map=new HashMap<String,List<ActionItem>>();
		map.put(activityName, items);
		activityActionItems.add(map);
	}

	public static List<Map<String, List<ActionItem>>> getActivityActionItems() {
		return activityActionItems;
	}
}
