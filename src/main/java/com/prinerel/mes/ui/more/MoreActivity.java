/*
 * Shows the more_activity layout under its title as the first page that MoreDetailActivity starts.
 */
package com.prinerel.mes.ui.more;

import android.os.Bundle;
import android.widget.Button;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseUIActivity;

public class MoreActivity extends BaseUIActivity {
	Button b1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		setAppTitle("更多");

	}

}
