/*
 * Hosts embedded activities inside one ActivityGroup and keeps a stack of their decor views, so a
 * back action can return to the previous screen. The static group field points at the most
 * recently created instance, and every static method goes through it, so onCreate must run before
 * startNewActivity or back. A second static stack holds one action-item map per screen.
 * addActivityActionItems pushes onto it. back pops it and refills MainActivity's setting menu from
 * the new top entry.
 */
package com.prinerel.mes.ui.gis;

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

public class GISActivityWrapper extends ActivityGroup{
	public static GISActivityWrapper group;
	private ArrayList<View> history;
	
	
	
	private static List<Map<String, List<ActionItem>>> activityActionItems = new ArrayList<Map<String, List<ActionItem>>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		history = new ArrayList<View>();
		Intent i = new Intent(this, GisActivity.class);
	    startNewActivity(i);
	}
	public void replaceView(View v){
		history.add(v);
		setContentView(v);
	}
	
	
	@Override
	public void setContentView(View view) {
		
		// The back button shows only when more than one view is stacked; replaceView adds the view
		// before this check, so the first screen hides it.
		if(history.size() > 1){
			MainActivity.showBackButton(true);
		}else{
			MainActivity.showBackButton(false);
		}
		
		super.setContentView(view);
	}
	public static boolean back(){
		boolean result = true;
		if(group.history.size()>1){
			group.history.remove(group.history.size()-1);
			View v = group.history.get(group.history.size()-1);
			group.setContentView(v);

			//删除顶部的右边按钮
			GISActivityWrapper.processSettingBtn();
			
			// Drops the action items of the screen just left, then re-adds every item of each
			// non-empty list in the new top map.
			if( activityActionItems.size() > 0 ){
				//移除最顶层的动作项
				activityActionItems.remove( activityActionItems.size() - 1 );
				if( activityActionItems.size() > 0 ){
					//将上一层ACTIVITY的动作项增加到自动作栏上
					Map<String, List<ActionItem>> actionItems = activityActionItems.get( activityActionItems.size() - 1 );
					
					for( List<ActionItem> myActionItems : actionItems.values() ){
						if( myActionItems != null && myActionItems.size() > 0 ){
							for( ActionItem ai : myActionItems){
								MainActivity.addSettingItem(ai);
							}
						}
					}
				}
			}
			
		}else{
			result = false;
		}
		return result;
	}
	
	public static void startNewActivity(Intent intent){
		GISActivityWrapper.processSettingBtn();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// The component's class name serves as the LocalActivityManager id, so the intent must
		// name an explicit component or getComponent() returns null.
		View v = group.getLocalActivityManager().startActivity(intent.getComponent().getClassName(), intent).getDecorView();
		
		group.replaceView(v);
		
	}
	/**
	 * 删除顶部的右边按钮
	 */
	public static void processSettingBtn() {
		
		MainActivity.cleanSettingItems();
		//隐藏头部的设置按钮
		MainActivity.showSettingButton(false);
		
	}	
	/**
	 * ACTIVITY 将可用的动作项增加到系统
	 */
	public static void addActivityActionItems( String key, List<ActionItem> actionItems ){
		
		Map<String, List<ActionItem>> myActionItems = new HashMap<String, List<ActionItem>>();
		myActionItems.put( key, actionItems );
		activityActionItems.add( myActionItems );
	}
	
	public static List<Map<String, List<ActionItem>>> getActivityActionItems(){
		return activityActionItems;
	}
	
}
