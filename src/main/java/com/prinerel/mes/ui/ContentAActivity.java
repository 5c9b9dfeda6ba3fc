/*
 * Shows rows of six text columns, fetched from one service call. A spinner is shown while loading,
 * a search button clears the rows and reloads them, and tapping the text field opens a date picker
 * that writes the chosen day back as text. The request goes through ServiceClient. Jackson parses
 * the reply data as a JSON array of objects, and each object's text1 to text6 fill one inflated
 * row. Dialogs are built on the parent activity, so the screen expects to run embedded in one.
 */
package com.prinerel.mes.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class ContentAActivity extends BaseUIActivity {

	LinearLayout conentLayout;
	
	public ProgressDialog progressDialog;
	
	public Button searchBtn;
	TextView text;
	
	private Date date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_a_activity);
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");//设置要显示的内容
		// The spinner stays up until the finally block in loadNotices dismisses it.
		progressDialog.show();
		
		searchBtn = (Button) findViewById(R.id.content_a_searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				// Clearing first keeps a reload from appending a second copy of every row.
				conentLayout.removeAllViews();
				loadContent();
			}
		});
		// Assigned before any click can arrive and before loadContent runs, so both paths find the
		// layout set.
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
		text = (TextView) findViewById(R.id.content_a_text);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				new DatePickerDialog(getParent(),new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, so a value of 0 is shown as 1月.
						String date = String.valueOf(year)+"年"+String.valueOf(monthOfYear+1)+"月"+String.valueOf(dayOfMonth)+"日";
						text.setText(date);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		loadContent();
	}
	
	private void loadContent() {
		loadNotices();
	}

	/**
	 * Inflates one row with no parent, fills its six text views in order and appends it; it
	 * touches views, so it must run on the UI thread.
	 */
	private void loadItem(String text1, String text2, String text3, String text4, String text5, String text6) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.content_a_item, null);
		TextView tv1 = (TextView) view.findViewById(R.id.content_a_text1);
		TextView tv2 = (TextView) view.findViewById(R.id.content_a_text2);
		TextView tv3 = (TextView) view.findViewById(R.id.content_a_text3);
		TextView tv4 = (TextView) view.findViewById(R.id.content_a_text4);
		TextView tv5 = (TextView) view.findViewById(R.id.content_a_text5);
		TextView tv6 = (TextView) view.findViewById(R.id.content_a_text6);
		tv1.setText(text1);
		tv2.setText(text2);
		tv3.setText(text3);
		tv4.setText(text4);
		tv5.setText(text5);
		tv6.setText(text6);
		conentLayout.addView(view);
	}
	
	public void loadNotices() {
		new Thread() {
			public void run() {
				// The new thread only posts back to handler, so the request, the parsing and the
				// row inflation all run on the handler's thread.
				handler.post(new Runnable() {
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("A", "a");
						params.put("B", "b");
						params.put("C", "c");
						params.put("D", "d");
						
						try {
							ServiceClient client = new ServiceClient(ContentAActivity.this);
							// request service data
							String data = client.requestData("1234567890", params);
							ObjectMapper mapper = new ObjectMapper();
							// Expects data to be a JSON array of objects; for example,
							// [{"text1":"a",…,"text6":"f"}] gives one row.
							List list = mapper.readValue(data, List.class);
							Log.i("test", String.valueOf(list.size()));
							for(Object object:list) {
								Map<String, String> map = (Map<String, String>) object;
								// Each element needs all six keys. A missing key throws here, the
								// catch below stops adding rows, and the rows already added stay.
								String text1 = map.get("text1").toString();
								String text2 = map.get("text2").toString();
								String text3 = map.get("text3").toString();
								String text4 = map.get("text4").toString();
								String text5 = map.get("text5").toString();
								String text6 = map.get("text6").toString();
								loadItem(text1, text2, text3, text4, text5, text6);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Dismisses the spinner whether the load succeeded or failed.
							progressDialog.dismiss();
						}
					}
				});
			}
		}.start();
		
	}
}
