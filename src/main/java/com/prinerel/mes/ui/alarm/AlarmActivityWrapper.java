/*
 * Hosts child activities as views inside one ActivityGroup and keeps a stack of their decor views,
 * so a back step can show the previous screen again. onCreate saves the instance in the static
 * group field and pushes MessageActivity's view as the first entry. The static back and
 * startNewActivity act on that saved instance, so onCreate must have run first.
 */
package com.prinerel.mes.ui.alarm;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.bj.MessageActivity;

import java.util.ArrayList;

public class AlarmActivityWrapper extends ActivityGroup {
	public static AlarmActivityWrapper group;
	/**
	 * Decor views of the started children, oldest first; once it holds more than one entry,
	 * MainActivity's back button is shown.
	 */
	private ArrayList<View> history;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		group = this;
		this.history = new ArrayList<View>();
		Intent intent = new Intent(this, MessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		View view = this.getLocalActivityManager().startActivity(MessageActivity.class.getName(), intent).getDecorView();
		this.replaceView(view);
	}

	@Override
	public void setContentView(View view) {
		if(this.history.size() > 1) {
			MainActivity.showBackButton(true);
		}else {
			MainActivity.showBackButton(false);
		}
		super.setContentView(view);
	}

	public void replaceView(View v) {
		history.add(v);
		this.setContentView(v);
	}

	public static boolean back() {
		// The root view is never popped, so at depth one this returns false and changes nothing.
		if(group.history.size() > 1) {
			group.history.remove(group.history.size()-1);
			View view = group.history.get(group.history.size()-1);
			group.setContentView(view);
			return true;
		}else {
			return false;
		}
	}


	public static void startNewActivity(Intent intent) {       
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        View view = group.getLocalActivityManager().startActivity(intent.getComponent().getClassName(), intent).getDecorView();
        group.replaceView(view);
	}
}
