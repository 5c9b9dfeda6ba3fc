/*
 * Shows the alarm detail layout as its content and has no other behaviour.
 */
package com.prinerel.mes.ui.alarm;

import android.app.Activity;
import android.os.Bundle;

import com.prinerel.mes.R;

public class AlarmDetailActivity extends Activity{
	
	// Activity被创建
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.alarmdetail_activity);
	}
	
}
