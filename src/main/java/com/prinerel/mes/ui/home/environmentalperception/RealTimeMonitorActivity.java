/*
 * Lists the current reading of every sensor the service returns and lets the user open a history
 * or live chart for one of them. loadContent asks service SERVICE_ID through the inherited
 * loadServiceData, clears conentLayout, and calls loadItem for each JSON map in the reply to add a
 * four-column row. It runs on every onResume and from the 刷新 settings item, and progressDialog
 * shows until the reply is handled. Each row carries "mineId-sensorId" as its tag. Tapping a row
 * opens a dialog whose two buttons start RealTimeMonitorHSActivity or RealTimeMonitorRTActivity
 * with both ids.
 */
package com.prinerel.mes.ui.home.environmentalperception;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.utils.UnitsConversion;
import com.prinerel.uilib.widget.popupwindow.ActionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class RealTimeMonitorActivity extends BaseUIActivity {
	public static final String LOAD_HISTORY_SERVICE_ID="0000000004";
	public static final String SERVICE_ID="0000000001";
	private LinearLayout conentLayout;
	ScrollView contentScroll;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimemonitor_activity);
		setAppTitle("实时监控");
		conentLayout=(LinearLayout) findViewById(R.id.realtimemonitor_content_layout);
		contentScroll=(ScrollView) findViewById(R.id.realtimemonitor_content_scroll);
		// getParent() is non-null only when this activity is embedded in another activity, so this
		// dialog and the row dialogs depend on that hosting.
		progressDialog=new ProgressDialog(this.getParent()); 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		List<ActionItem> listItem = new ArrayList<ActionItem>();
        listItem.add(new ActionItem("刷新", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadContent();
			}
		}));
        // The list is handed to BaseUIActivity; the refresh entry only calls loadContent again.
        addSettingItems(listItem);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground, which includes the first display
		// right after onCreate.
		loadContent();
	}

	private void loadContent() {
		progressDialog.show();
		Map<String,String> params=new HashMap<String,String>();
        loadServiceData(this, SERVICE_ID, params, new BaseUIActivity.AfterLoadListener() {
			@Override
			public void afterLoad(String data) {
				try{
					// Rows are cleared before parsing, so a failed parse leaves the list empty
					// rather than showing stale rows.
					conentLayout.removeAllViews();
					ObjectMapper objectMapper = new ObjectMapper();
					List dataList=objectMapper.readValue(data, List.class);
					for (Object object : dataList) {
						Map<String,Object> map=(Map<String,Object>)object;
						String text1 = "";
						String text2 = "";
						String text3 = "";
						String text4 = "";
						String mineId = "";
						String sensorId = "";
						// A missing field becomes an empty string and the row is still added. The
						// columns are description, obj, value and warnhigh, in that order.
						if (map.get("sensor_description")!=null) {
							text1 = map.get("sensor_description").toString();
						}
						if (map.get("obj")!=null) {
							text2 = map.get("obj").toString();
						}
						if (map.get("warnhigh")!=null) {
							text4 = map.get("warnhigh").toString();
						}
						if (map.get("value")!=null) {
							text3 = map.get("value").toString();
						}
						if (map.get("mine_id") != null) {
							mineId = map.get("mine_id").toString();
						}
						if (map.get("sensor_id") != null) {
							sensorId = map.get("sensor_id").toString();
						}
						loadItem(mineId,sensorId,text1,text2,text3,text4);
					}
				}catch(Exception e){
					Log.e("mes", e.getLocalizedMessage());
				}finally{
					progressDialog.dismiss();
					contentScroll.smoothScrollTo(0, 0); 
				}
			}
		});
	}
	
	private void loadItem(String mineId,String sensorId,String text1,String text2,String text3,String text4) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Like progressDialog, this dialog is built on the parent activity.
				new AlertDialog.Builder(RealTimeMonitorActivity.this.getParent()).setTitle("选择曲线类型")
				.setNegativeButton("历史曲线", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tag has the form "mineId-sensorId". Neither id may contain '-', and
						// sensorId must not be empty: split drops trailing empty strings, so
						// ids[1] would not exist.
						String tag = v.getTag().toString();
						Intent intent = new Intent(RealTimeMonitorActivity.this, RealTimeMonitorHSActivity.class);
						String[] ids = tag.split("-");
						intent.putExtra("mineId",ids[0]);
						intent.putExtra("sensorId",ids[1]);
			            startActivity(intent);	

					}
				}).setPositiveButton("实时曲线", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String tag = v.getTag().toString();
						// The live screen reads only sensorId from these extras; mineId is passed
						// but not used there.
						Intent intent = new Intent(RealTimeMonitorActivity.this, RealTimeMonitorRTActivity.class);
						String[] ids = tag.split("-");
						intent.putExtra("mineId",ids[0]);
						intent.putExtra("sensorId",ids[1]);
			            startActivity(intent);	

					}
				}).show();

				
				
			}
		};
		// The usable width is the screen width less 15dp. The first two columns take a third each
		// and the last two a sixth each, with integer division, so a width of 450 px gives 150,
		// 150, 75 and 75 px.
		int width=this.getWindowManager().getDefaultDisplay().getWidth()-UnitsConversion.dip2px(this, 15f);
		LayoutInflater inflater=LayoutInflater.from(this);
		LinearLayout linearLayout=(LinearLayout) inflater.inflate(R.layout.realtimemonitor_item, null);
		TextView itemText1=(TextView) linearLayout.findViewById(R.id.realtimemonitor_item_text1);
		TextView itemText2=(TextView) linearLayout.findViewById(R.id.realtimemonitor_item_text2);
		TextView itemText3=(TextView) linearLayout.findViewById(R.id.realtimemonitor_item_text3);
		TextView itemText4=(TextView) linearLayout.findViewById(R.id.realtimemonitor_item_text4);
		itemText1.setLayoutParams(new LinearLayout.LayoutParams(width/3, LinearLayout.LayoutParams.FILL_PARENT));
		itemText2.setLayoutParams(new LinearLayout.LayoutParams(width/3, LinearLayout.LayoutParams.FILL_PARENT));
		itemText3.setLayoutParams(new LinearLayout.LayoutParams(width/6, LinearLayout.LayoutParams.FILL_PARENT));
		itemText4.setLayoutParams(new LinearLayout.LayoutParams(width/6, LinearLayout.LayoutParams.FILL_PARENT));
		itemText1.setText(text1);
		itemText2.setText(text2);
		itemText3.setText(text3);
		itemText4.setText(text4);
		// The click handlers split this tag to recover the ids, so it must keep the separator and
		// the order that they expect.
		linearLayout.setTag(mineId+"-"+sensorId);
		linearLayout.setOnClickListener(listener);
		
		// Rows are appended in the order of the reply.
		conentLayout.addView(linearLayout);
	}
	
}
