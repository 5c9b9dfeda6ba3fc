/*
 * Base activity for the tab screens. It runs service calls on a worker thread and returns the
 * reply on its handler. It keeps MainActivity's title stack and setting items in step with the
 * active tab, and it routes back presses to that tab's wrapper. onCreate pushes the app name as
 * the default title, onResume registers this class in the active tab's action-item list, and
 * onBackPressed pops the title stack and then asks the wrapper to go back, offering to exit when
 * the wrapper reports false.
 */
package com.prinerel.mes.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.bj.MessageActivityWrapper;
import com.prinerel.mes.ui.gis.GISActivityWrapper;
import com.prinerel.mes.ui.home.HomeActivityWrapper;
import com.prinerel.uilib.widget.popupwindow.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity基类，初始化一些通用变量、方法
 * 
 */
public class BaseUIActivity extends Activity {
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so work posted from worker
	 * threads runs there.
	 */
	protected Handler handler = new Handler();
	
	/**
	 * 装载服务数据
	 */
	protected void loadServiceData(final Context context, final String serviceId, final Map<String, String> params, final AfterLoadListener listener) {
		// The request blocks on a new thread. Any exception is logged and turns into a null reply,
		// so the listener is called once on the handler whether the call succeeds or fails.
		new Thread() {
			public void run() {
				String reply = null;
				try {
					ServiceClient client = new ServiceClient(context);
					// request service data
					reply = client.requestData(serviceId, params);
				} catch (Exception e) {
					Log.e("mes", String.valueOf(e));
				}
				final String data = reply;
				handler.post(new Runnable() {
					public void run() {
						// after load callback (请求失败时 data 为 null)
						listener.afterLoad(data);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Records the list under this class name in the active tab's wrapper, then adds each item to
	 * MainActivity's setting menu; an activedRadio other than 0, 1 or 2 skips the wrapper but
	 * still adds the items.
	 */
	public void addSettingItems(List<ActionItem> list) {
		// 不同主页面添加不同单元素
		switch(MainActivity.activedRadio) {
		case 0:
			HomeActivityWrapper.addActivityActionItems(getClass().getName(), list);
			break;
		case 1:
			MessageActivityWrapper.addActivityActionItems(getClass().getName(), list);
			break;
		case 2:
			GISActivityWrapper.addActivityActionItems(getClass().getName(), list);
			break;
		}
		for(ActionItem ai:list) {
			MainActivity.addSettingItem(ai);
		}
	}
	
	/**
	 * Updates the top stack entry in place when it already holds this class, and otherwise pushes
	 * a new one. Example: stack [{Home: A}], and Detail calls with B, giving [{Home: A}, {Detail:
	 * B}]; Detail then calling with C replaces B.
	 */
	public void setAppTitle(String title) {
		ArrayList<Map<String, String>> appTitles = MainActivity.getAppTitles();
		// title stack
		if(appTitles.size() > 0) {
			Map<String, String> map = appTitles.get(appTitles.size()-1);
			if(map != null) {
				// Only the top entry is checked, so a class that also sits lower in the stack gets
				// a second entry.
				if(map.get(getClass().getName()) != null) {
					map.put(getClass().getName(), title);
				} else {
					Map<String, String> entry = new HashMap<String, String>();
					entry.put(getClass().getName(), title);
					appTitles.add(entry);
				}
			}
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put(getClass().getName(), title);
			appTitles.add(map);
		}
		MainActivity.setTitle(title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// default title
		setAppTitle(getResources().getString(R.string.app_name));
		// The default title goes in before super.onCreate, so it is on the stack before a
		// subclass's own onCreate body can set another title.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		setDefaultSettingItems();
		super.onResume();
	}

	/**
	 * Adds a null item list under this class name, but only when the active tab's list is
	 * non-empty and its last map lacks this class; an empty list is left unchanged.
	 */
	private void setDefaultSettingItems() {
		List<Map<String, List<ActionItem>>> list;
		switch(MainActivity.activedRadio) {
		case 0:
			list = HomeActivityWrapper.getActivityActionItems();
			if(list.size() > 0) {
				Map<String, List<ActionItem>> map = list.get(list.size()-1);
				if(map.get(getClass().getName()) == null) {
					HomeActivityWrapper.addActivityActionItems(getClass().getName(), null);
				}
			}
			break;
		case 1:
			list = MessageActivityWrapper.getActivityActionItems();
			if(list.size() > 0) {
				Map<String, List<ActionItem>> map = list.get(list.size()-1);
				if(map.get(getClass().getName()) == null) {
					MessageActivityWrapper.addActivityActionItems(getClass().getName(), null);
				}
			}
			break;
		case 2:
			list = GISActivityWrapper.getActivityActionItems();
			if(list.size() > 0) {
				Map<String, List<ActionItem>> map = list.get(list.size()-1);
				if(map.get(getClass().getName()) == null) {
					GISActivityWrapper.addActivityActionItems(getClass().getName(), null);
				}
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		ArrayList<Map<String, String>> appTitles = MainActivity.getAppTitles();
		
		// Pops only while more than one title remains, so the root title stays. Each map built by
		// setAppTitle holds a single entry, so the loop sets exactly the new top title.
		if(appTitles != null && appTitles.size() > 1) {
			appTitles.remove(appTitles.size()-1);
			
			Map<String, String> map = appTitles.get(appTitles.size()-1);
			
			for(String key:map.keySet()) {
				MainActivity.setTitle(map.get(key));
			}
		}
		// The checked radio button picks the wrapper; any other id leaves result false, which
		// leads to the exit prompt.
		boolean result = false;
		
		switch(MainActivity.radioGroup.getCheckedRadioButtonId()) {
		case R.id.radio_button0:
			result = HomeActivityWrapper.back();
			break;
		case R.id.radio_button1:
			result = MessageActivityWrapper.back();
			break;
		case R.id.radio_button2:
			result = GISActivityWrapper.back();
			break;
		}
		// When the wrapper reports false, or no tab matched, the user must confirm before the
		// activity finishes; the negative button does nothing.
		if(!result) {
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确实要退出系统吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BaseUIActivity.this.finish();
				}
			}).setNegativeButton("取消   ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}
	
	
	protected void alert(String message) {
		// The dialog uses the parent activity as its context, as the embedded screens do.
		new AlertDialog.Builder(getParent())
		.setTitle("提示")
		.setMessage(message)
		.show();
	}
	
	/**
	 * Receives the reply from loadServiceData on the handler's thread.
	 */
	public interface AfterLoadListener {
		void afterLoad(String data);
	}
}
