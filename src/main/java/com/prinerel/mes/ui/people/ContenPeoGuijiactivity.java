/*
 * Looks up the trail of a named person on one day. The date field defaults to today and opens a
 * picker, and the search button needs a non-empty name. loadContent then sends the name and date
 * to the people service on a worker thread and posts the parse to the UI thread. Each returned map
 * becomes a row of two equal-width text views, point name and time, added to the list area of one
 * item layout inflated in onCreate.
 */
package com.prinerel.mes.ui.people;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.utils.UnitsConversion;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class ContenPeoGuijiactivity extends BaseUIActivity {
	LinearLayout conentLayout;
	/**
	 * Inflated once and kept; every search writes its rows into this view's content_List_layout
	 * child.
	 */
	LinearLayout view;
	public ProgressDialog progressDialog;
	TextView text;
	EditText textname;
	String date = "";
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper, and the posted parse runs on the UI thread.
	 */
	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_peoguizji_activity);
		setAppTitle("轨迹查询");
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		textname=(EditText) findViewById(R.id.leader_name);
		text = (TextView) findViewById(R.id.content_a_text);

		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		date = f.format(c.getTime());
		text.setText(date);
		view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.content_peoguiji_item, null);
		conentLayout.addView(view);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The picker opens on today every time. monthOfYear is zero-based, so monthOfYear
				// 2 with day 7 is padded to -03-07.
				new DatePickerDialog(getParent(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								String yue = "";
								String ri = "";
								if (monthOfYear + 1 < 10) {
									yue = "0" + String.valueOf(monthOfYear + 1);
								} else {
									yue = String.valueOf(monthOfYear + 1);
								}
								if (dayOfMonth < 10) {
									ri = "0" + String.valueOf(dayOfMonth);
								} else {
									ri = String.valueOf(dayOfMonth);
								}
								date = new StringBuilder()
										.append((String.valueOf(year)))
										.append("-").append(yue).append("-")
										.append(ri).toString();
								text.setText(date);
							}

						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		Button bton = (Button) findViewById(R.id.searchButton);
		bton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//debug code
				String  tname=textname.getText().toString();
				System.out.println(tname+" 000");
				// The name is not trimmed, so a name made only of spaces passes this check.
				if(tname.equals(""))
				{
				 Toast toast=Toast.makeText(ContenPeoGuijiactivity.this.getApplicationContext(),"请输入姓名", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				}
				else
				{
				progressDialog.show();
				loadContent();
				}
			}
		});
		
	}

	@Override
	public void onResume() {
		Log.i("test", "ContentAActivity.onResume");
		super.onResume();
	}

	private void loadContent() {
		// 新的查询先清空上一次的记录, 没有数据或请求失败时不再显示旧的轨迹
		((LinearLayout) view.findViewById(R.id.content_List_layout)).removeAllViews();
		new Thread() {
			@Override
			public void run() {
				// The request runs on this thread; the parse and the view updates are posted to
				// the UI thread through handler.
				Map<String, String> params = new HashMap<String, String>();
				// The key date carries the fixed value guiji, and the chosen day goes under time.
				params.put("date", "guiji");
				params.put("time", date);
				// The name is read again here at request time rather than reusing the value
				// checked on click.
				params.put("name", textname.getText().toString());
				String reply = null;
				try {
					reply = new ServiceClient(ContenPeoGuijiactivity.this).requestData(
							"people", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				// A failed request leaves content null. The parse below then either throws or
				// yields null, and in both cases the catch just hides the spinner.
				final String content = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							ObjectMapper mapper = new ObjectMapper();
							List list = mapper.readValue(content, List.class);
							// With no rows the list stays empty, because loadContent cleared it
							// before the request.
							if (list.size() <= 0) {
								Toast toast = Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 0);
								toast.show();
							} else {
								loadItem(list);
							}
							progressDialog.dismiss(); // 去掉进度条
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}
				});
			}

		}.start();
	}

	private void loadItem(List list) {
		// Each column gets half of the screen width less 15dp. If dip2px returns 45 on a 1080px
		// screen, total is 1035 and each column is 517, with the odd pixel dropped.
		int total = getWindowManager().getDefaultDisplay().getWidth()
				- UnitsConversion.dip2px(this, 15);
		LinearLayout listview = (LinearLayout) view
				.findViewById(R.id.content_List_layout);
		// 清空上一个人的记录，否则会重复显示
		listview.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = (Map<String, String>) list.get(i);
			LinearLayout conentLayoutList = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.content_peoguiji_item_list, null);

			String pointname = "";
			// A missing pointname or tm is shown as an empty string.
			if (map.get("pointname") != null) {
				pointname = map.get("pointname").toString();
			}
			String tm = "";
			if (map.get("tm") != null) {
				tm = map.get("tm").toString();
			}
			TextView gujiname = (TextView) conentLayoutList
					.findViewById(R.id.gujiname);
			gujiname.setText(pointname);
			TextView guijitime = (TextView) conentLayoutList
					.findViewById(R.id.guijitime);
			guijitime.setText(tm);

			gujiname.setLayoutParams(new LinearLayout.LayoutParams(
					total / 2, LinearLayout.LayoutParams.FILL_PARENT));
			guijitime.setLayoutParams(new LinearLayout.LayoutParams(
					total / 2, LinearLayout.LayoutParams.FILL_PARENT));
			listview.addView(conentLayoutList);
		}
	}
}
