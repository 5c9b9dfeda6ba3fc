/*
 * Builds a menu of three entries in the right-hand panel, each opening a GIS screen through
 * MainActivity.startNewActivity. The first opens GISMainActivity; the other two open GISListZt
 * with a type extra of aj or zt to choose its list. loadSubMenu inflates one item per call and
 * appends it, so entries appear in call order.
 */
package com.prinerel.mes.ui.gis;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.ui.MainActivity;

public class GisActivity extends BaseUIActivity{
	LinearLayout rightLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gis_list_activity);
		// Must be found before any loadSubMenu call, since each call appends to it.
		rightLayout = (LinearLayout)findViewById(R.id.gis_list_right_layout);
		loadSubMenu("煤矿概况", "煤矿概况",R.drawable.home_list_menu_14, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GisActivity.this,GISMainActivity.class);
		        MainActivity.startNewActivity(intent);
			}
		});
		loadSubMenu("安全监测", "安全监测",R.drawable.home_list_menu_15, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GisActivity.this,GISListZt.class);
				Bundle bd = new Bundle();
				// type chooses the list GISListZt shows; this entry passes aj, the next passes zt.
				bd.putString("type", "aj");
				intent.putExtras(bd);
		        MainActivity.startNewActivity(intent);
			}
		});
		loadSubMenu("矿图查询", "矿图查询",R.drawable.home_list_menu_07, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GisActivity.this,GISListZt.class);
				Bundle bd = new Bundle();
				bd.putString("type", "zt");
				intent.putExtras(bd);
		        MainActivity.startNewActivity(intent);		
			}
		});
	}
	
	/**
	 * Overload without a listener, so the item it adds does not respond to clicks.
	 */
	private void loadSubMenu(String text,String text2,int imgres){
		loadSubMenu(text,text2,imgres,null);
	}
	
	private void loadSubMenu(String text,String text2,int imgres,View.OnClickListener listener){
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.home_list_right_item, null);
		TextView t = (TextView)layout.findViewById(R.id.home_list_right_item_text);
		t.setText(text);
		t = (TextView)layout.findViewById(R.id.home_list_right_item_text2);
		t.setText(text2);
		// The image is set as the background of a TextView, not as its text.
		t = (TextView)layout.findViewById(R.id.home_list_right_item_img);
		t.setBackgroundResource(imgres);
		if (listener!=null) layout.setOnClickListener(listener);
		rightLayout.addView(layout);
	}	
}
