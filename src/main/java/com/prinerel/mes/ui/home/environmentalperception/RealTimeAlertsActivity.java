/*
 * Shows the current alerts. Each resume, and the "刷新" item added to the settings items, fetches
 * the records through loadServiceData and rebuilds one row per record while a spinner is shown.
 * Each row shows description, monitored object, value and status, and keeps the sensor id as its
 * tag. Tapping a row asks for a curve type, then starts RealTimeAlertsHSActivity or
 * RealTimeAlertsRTActivity with that id as the "sensorId" extra.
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

public class RealTimeAlertsActivity extends BaseUIActivity{
	public static final String SERVICE_ID="0000000002";
	
	private LinearLayout conentLayout;
	
	private ProgressDialog progressDialog;
	ScrollView contentScroll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimealerts_activity);
		setAppTitle("实时报警");
		
		conentLayout=(LinearLayout) findViewById(R.id.realtimealerts_content_layout);
		contentScroll=(ScrollView) findViewById(R.id.realtimealerts_content_scroll);
		// The spinner is built once on getParent()'s context and reused by every loadContent call.
		progressDialog=new ProgressDialog(getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		
		
		List<ActionItem> list=new ArrayList<ActionItem>();
		list.add(new ActionItem("刷新",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadContent();
			}
		}));
		addSettingItems(list);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the list after the user returns from a curve
		// screen.
		loadContent();
	}
	private void loadContent(){
		progressDialog.show();
		Map<String,String> params=new HashMap<String,String>();
		loadServiceData(RealTimeAlertsActivity.this, SERVICE_ID, params, new AfterLoadListener(){
			public void afterLoad(String data){
				try {
					// Rows are removed before parsing, so a failed parse leaves the list empty
					// rather than showing stale rows.
					conentLayout.removeAllViews();
					ObjectMapper mapper = new ObjectMapper();
					List<?> list = mapper.readValue(data,
							List.class);
					for (Object object : list) {
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) object;
						// 传感器描述
						String text1="";
						// Missing fields become empty strings, so every parsed record still gets a
						// row.
						if (map.get("sensor_description")!=null) {
							text1=map.get("sensor_description").toString();
						}
						// 监测对象
						String text2="";
						if (map.get("obj")!=null) {
							text2=map.get("obj").toString();
						}
						// 数值
						String text3="";
						if (map.get("value")!=null) {
							text3=map.get("value").toString();
						}
						// 状态
						String text4="";
						if (map.get("status")!=null) {
							text4=map.get("status").toString();
						}
						String sensorId="";
						if (map.get("sensor_id")!=null) {
							sensorId=map.get("sensor_id").toString();
						}
						loadItem(sensorId,text1,text2,text3,text4);
					}
				} catch (Exception e) {
					Log.e("mes",e.getLocalizedMessage());
				}finally {
					// Runs whether parsing succeeded or failed, so the spinner shown at the start
					// of loadContent is dismissed and the list is scrolled back to the top in both
					// cases.
					progressDialog.dismiss();
					contentScroll.smoothScrollTo(0,0);
				}
			}
		});
	}
	private void loadItem(String sensorId,String text1,String text2,String text3,String text4){
		// Row width is the display width less 15 dp. It is split 1/3, 1/3, 1/6 and 1/6 across the
		// four cells with integer division, so a total of 1000 gives 333, 333, 166 and 166,
		// leaving 2 px unassigned.
		int total=this.getWindowManager().getDefaultDisplay().getWidth()-UnitsConversion.dip2px(this, 15);
		LinearLayout view=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.realtimealerts_item,null);
		TextView tv1=(TextView) view.findViewById(R.id.realtimealerts_item_text1);
		TextView tv2=(TextView) view.findViewById(R.id.realtimealerts_item_text2);
		TextView tv3=(TextView) view.findViewById(R.id.realtimealerts_item_text3);
		TextView tv4=(TextView) view.findViewById(R.id.realtimealerts_item_text4);
		tv1.setLayoutParams(new LinearLayout.LayoutParams(total/3, LinearLayout.LayoutParams.FILL_PARENT));
		tv2.setLayoutParams(new LinearLayout.LayoutParams(total/3, LinearLayout.LayoutParams.FILL_PARENT));
		tv3.setLayoutParams(new LinearLayout.LayoutParams(total/6, LinearLayout.LayoutParams.FILL_PARENT));
		tv4.setLayoutParams(new LinearLayout.LayoutParams(total/6, LinearLayout.LayoutParams.FILL_PARENT));
		
		tv1.setText(text1);
		tv2.setText(text2);
		tv3.setText(text3);
		tv4.setText(text4);
		// The tag carries the id to the dialog buttons, which read it back from the clicked view
		// v.
		view.setTag(sensorId);
		view.setOnClickListener(new View.OnClickListener(){
			public void onClick(final View v) {
				new AlertDialog.Builder(getParent())
				.setTitle("选择曲线类型")
				.setNegativeButton("历史曲线", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						String sensorId=v.getTag().toString();
						Intent intent=new Intent(RealTimeAlertsActivity.this,RealTimeAlertsHSActivity.class);
						intent.putExtra("sensorId", sensorId);
						startActivity(intent);
					}
				})
				.setPositiveButton("实时曲线", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						String sensorId=v.getTag().toString();
						Intent intent=new Intent(RealTimeAlertsActivity.this,RealTimeAlertsRTActivity.class);
						intent.putExtra("sensorId", sensorId);
						startActivity(intent);
					}
				})
				.show();
			}
		});
		conentLayout.addView(view);
	}
}
