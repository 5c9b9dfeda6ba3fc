/*
 * Hosts the app's five tab screens inside one window. Each radio button in the group starts its
 * wrapper activity through the LocalActivityManager and puts that activity's decor view into the
 * container. The title text, back button, setting button, setting items and title history are
 * static, so inner activities change the shared header through the static methods here. Those
 * methods need onCreate to have run first, since the views are only looked up there. activedRadio,
 * set on each tab switch, routes startNewActivity to the matching wrapper, while onBackPressed
 * picks the wrapper from the checked radio button and asks to quit when it cannot go back.
 */
package com.prinerel.mes.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.bj.MessageActivityWrapper;
import com.prinerel.mes.ui.gis.GISActivityWrapper;
import com.prinerel.mes.ui.home.HomeActivity;
import com.prinerel.mes.ui.home.HomeActivityWrapper;
import com.prinerel.mes.ui.more.MoreDetailActivity;
import com.prinerel.mes.ui.video.VideoActivity;
import com.prinerel.mes.ui.video.VideoActivityWrapper;
import com.prinerel.uilib.widget.popupwindow.ActionItem;
import com.prinerel.uilib.widget.popupwindow.QuickActionPopupWindow;

import java.util.ArrayList;
import java.util.Map;

/**
 * <br>
 * 功能简述: 系统主页面(框架) <br>
 * 功能详述: <br>
 * ActivityGroup形式的主页面框架, 由5个RadioButton切换内层Activity:
 * 		HomeActivityWrapper,
 * 		MessageActivityWrapper,
 * 		GISActivityWrapper,
 * 		VideoActivityWrapper,
 * 		MoreDetailActivity.
 * 内层各各Activity的title、设置按钮、返回按钮设计在外层Activity内
 * 内层各各Activity的界面载入外层的container内
 * 各各内层Acitivity的设置按钮对应的ActionItem是动态设置的。
 */
public class MainActivity extends ActivityGroup implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{	
	private LocalActivityManager localActivityManager;	
	private static TextView titleText;
	private ViewGroup container;
	private static ImageButton backBtn;
	private static ImageButton settingBtn;
	/**
	 * Items of the setting popup, shared by the setting button and the menu key; filled by
	 * addSettingItem and emptied by cleanSettingItems.
	 */
	private static ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	/**
	 * Title history used as a stack: the last map holds the title shown now, and onBackPressed
	 * pops one entry while more than one remains.
	 */
	private static ArrayList<Map<String, String>> appTitles = new ArrayList<Map<String, String>>();
	public static RadioGroup radioGroup;  
	/**
	 * Index of the shown tab, 0 to 4 in radio_button0 to radio_button4 order; startNewActivity
	 * reads it.
	 */
	public static int activedRadio = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		radioGroup = (RadioGroup)findViewById(R.id.radio_group);
							
		backBtn = (ImageButton)findViewById(R.id.main_back_btn);
		backBtn.setOnClickListener(this);
		settingBtn = (ImageButton)findViewById(R.id.main_setting_btn);
		settingBtn.setOnClickListener(this);
		
		titleText = (TextView)findViewById(R.id.main_title_text);
		
		initRadioBtns();
		// 默认选择home
		RadioButton radioButton = (RadioButton)findViewById(R.id.radio_button0);
		// Checking it fires onCheckedChanged, which loads the home wrapper, so the listeners from
		// initRadioBtns must be attached before this line.
		radioButton.setChecked(true);	
	}
	
	protected ViewGroup getContainer()
	{
		return (ViewGroup) this.findViewById(R.id.container);
	}
	
	/**
	 * <br>功能简述: 选择显示container内不同的layout <br>
	 * @param activityName
	 * @param activityClassType
	 */
	@SuppressWarnings("deprecation")
	protected void setContainerView(String activityName, Class<?> activityClassType)
	{
		if (localActivityManager == null)
		{
			localActivityManager = this.getLocalActivityManager();
		}
		if (container == null)
		{
			container = this.getContainer();
		}
		// Cleared first so only the chosen tab's view is shown.
		container.removeAllViews();
		
		Activity contentActivity = null;  
        contentActivity = localActivityManager.getActivity(activityName); 
        if(contentActivity == null){
        	localActivityManager.startActivity(activityName, initIntent(activityClassType));
        }else{
        	localActivityManager.startActivity(activityName, initIntent(activityClassType));
        }  
		
		// activityName is the key for the LocalActivityManager. With FLAG_ACTIVITY_CLEAR_TOP a key
		// that already exists has its activity destroyed and made anew, so a tab starts at its root.
		container.addView(localActivityManager.getActivity(activityName).getWindow().getDecorView(), 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));          
	}	
	
	private Intent initIntent(Class<?> cls){
		return new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
	
	protected void initRadioBtns()
	{
		this.initRadioBtn(R.id.radio_button0);
		this.initRadioBtn(R.id.radio_button1);
		this.initRadioBtn(R.id.radio_button2);
		this.initRadioBtn(R.id.radio_button3);
		this.initRadioBtn(R.id.radio_button4);
	}
	
	protected void initRadioBtn(int id)
	{
		RadioButton btn = (RadioButton)this.findViewById(id);
		// Only the five tab buttons get this activity as their checked-change listener.
		btn.setOnCheckedChangeListener(this);
	}
	
	/**
	 * 通过更改RadioButton来加载对应的内层Activity
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// When the checked button changes, the button losing its check also reports here with
		// isChecked false. That call is skipped, so each switch loads one tab.
		if (isChecked)
		{	
			switch (buttonView.getId())
			{	
				case R.id.radio_button0:// 首页
					activedRadio = 0;
					HomeActivityWrapper.getActivityActionItems().clear();
					setContainerView(HomeActivityWrapper.class.getName(), HomeActivityWrapper.class);
					break;
					
				case R.id.radio_button1:// 消息
					activedRadio = 1;
					MessageActivityWrapper.getActivityActionItems().clear();
					setContainerView(MessageActivityWrapper.class.getName(), MessageActivityWrapper.class);					
					break;
					
				case R.id.radio_button2:// 导航
					activedRadio = 2;
					GISActivityWrapper.getActivityActionItems().clear();
					setContainerView(GISActivityWrapper.class.getName(), GISActivityWrapper.class);				
					break;
					
				case R.id.radio_button3:// 视频
					activedRadio = 3;
					VideoActivityWrapper.getActivityActionItems().clear();
					// The manager key here is VideoActivity's name, while the class started is
					// VideoActivityWrapper; that key is what identifies the video tab in the
					// manager.
					setContainerView(VideoActivity.class.getName(), VideoActivityWrapper.class);				
					break;
					
				case R.id.radio_button4:// 更多
					activedRadio = 4;
					MoreDetailActivity.getActivityActionItems().clear();
					setContainerView(MoreDetailActivity.class.getName(), MoreDetailActivity.class);				
					break;
					
				default:
					// Reached only for an id none of the five cases match, which the listeners set
					// in initRadioBtns never pass. It loads HomeActivity rather than its wrapper.
					setContainerView(HomeActivity.class.getName(), HomeActivity.class);
					break;
			}			
		}
	}

	/**
	 * <br>功能简述: 返回先前的Activitty <br>
	 * <br>功能详述: 先判断appTitle的长度，如果超过1，则配上title
	 						再判断是哪个Activity组中的，调用各个Activity组的返回;
	 						无法返回时询问是否退出系统.
	 */
	@Override
	public void onBackPressed()
	{
		// Pops the current title and shows the one before it; with one entry or none the title is
		// left as it is. Each value of the map is set in turn, so with several entries the one
		// iterated last stays shown.
		if (appTitles != null && appTitles.size() > 1){
			appTitles.remove(appTitles.size()-1);	
			Map<String, String> map = appTitles.get(appTitles.size()-1);
			for (String key : map.keySet()) 
			{
				setTitle(map.get(key));
			}
		}	
		
		// flag ends true only when the tab's wrapper reports it went back. The video tab has no
		// case body, so there back always leads to the quit prompt.
		boolean flag = false;		
		switch(radioGroup.getCheckedRadioButtonId()){
			case R.id.radio_button0:
				flag = HomeActivityWrapper.back();
				break;
			case R.id.radio_button1:
				flag = MessageActivityWrapper.back();
				break;
			case R.id.radio_button2:
				flag = GISActivityWrapper.back();
				break;
			case R.id.radio_button3:// 视频
				break;
			case R.id.radio_button4:
				flag = MoreDetailActivity.back();
				break;
		}
		
		// When the prompt appears, the title history has already lost its last entry, and choosing
		// cancel does not restore it.
		if(!flag) {
			//确实已经在栈底部
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确实要退出系统吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();							
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				// The menu key opens the same popup as the setting button, anchored on that
				// button, with the items currently in actionItems.
				QuickActionPopupWindow qa = new QuickActionPopupWindow(settingBtn);
				for (ActionItem actionItem : actionItems) {
					qa.addActionItem(actionItem);
				}
				qa.show();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * <br>功能简述: 设置返回按钮是否可见 <br>
	 * @param flag
	 */
	public static void showBackButton(boolean flag)
	{
		if (flag)
		{
			backBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			backBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * <br>功能简述: 设置设置按钮是否可见 <br>
	 * @param flag
	 */
	public static void showSettingButton(boolean flag)
	{
		if (flag)
		{
			settingBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			settingBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.main_back_btn:
			onBackPressed();
			break;
		case R.id.main_setting_btn:
			QuickActionPopupWindow qa = new QuickActionPopupWindow(v);
			for (ActionItem actionItem : actionItems) {
				qa.addActionItem(actionItem);
			}
			qa.show();
			break;
		default:
			break;
		}
	}
	
	public static void addSettingItem(ActionItem actionItem)
	{
		// Adding an item always makes the setting button visible; cleanSettingItems empties the
		// list but leaves the button's visibility unchanged.
		showSettingButton(true);
		actionItems.add(actionItem);
	}
	
	public static void cleanSettingItems()
	{
		actionItems.clear();
	}
	
	/**
	 * <br>功能简述: 从子Activity里面启动下一个模块 <br>
	 * <br>功能详述: 根据当前选中的RadioButton决定由哪个Activity组启动 <br>
	 * @param intent
	 */	
	public static void startNewActivity(Intent intent){
		// Uses activedRadio rather than the checked button. For the video tab, index 3, the intent
		// is dropped and nothing starts.
		switch (activedRadio) {
			case 0:
				HomeActivityWrapper.startNewActivity(intent);
				break;
			case 1:
				MessageActivityWrapper.startNewActivity(intent);
				break;
			case 2:
				GISActivityWrapper.startNewActivity(intent);
				break;
			case 3:
				break;
			case 4:
				MoreDetailActivity.startNewActivity(intent);
				break;
		}
	}
	
	/**
	 * Changes only the header text and adds nothing to appTitles, so callers that want back to
	 * restore a title push it themselves through getAppTitles.
	 */
	public static void setTitle(String title)
	{
		titleText.setText(title);
	}
	
	/**
	 * Returns the static list itself, so entries callers add or remove are exactly what
	 * onBackPressed later reads.
	 */
	public static ArrayList<Map<String, String>> getAppTitles(){
		return appTitles;
	}
}
