/*
 * Shows the static content_b_activity layout, using the base class's default title and menu
 * handling.
 */
package com.prinerel.mes.ui;

import android.os.Bundle;

import com.prinerel.mes.R;

public class ContentBActivity extends BaseUIActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.content_b_activity);
	}
}
