/*
 * Looks up the records that the "people" service returns for a typed name and a picked month, and
 * lists each one as a row of name, entry day and hours. onCreate builds the view and wires the
 * month label and the search button. A search with a non-empty name calls loadContent, which
 * clears old rows, sends the request on a worker thread and posts the parsing back to the UI
 * thread. There loadItem inflates one row per record. The picker callback writes the month into
 * the date field, and the request reads it from there.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * MES 现场数据
 */
public class ContenPeoLeaderactivity extends BaseUIActivity {
	LinearLayout conentLayout;
	String date = "";
	LinearLayout view;
	EditText textname;
	TextView text;
	public ProgressDialog progressDialog; 
	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_peoleader_activity);
		setAppTitle("领导下井");
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
		// The spinner is built on getParent(), the activity that hosts this one. The date picker
		// below uses the same owner.
		progressDialog = new ProgressDialog(getParent()); 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		progressDialog.setMessage("加载中..."); 
		textname = (EditText) findViewById(R.id.leader_name);			
		text = (TextView) findViewById(R.id.content_a_text);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
		// yyyy-MM is the same form the picker writes, so a search made without touching the picker
		// asks for the current month.
		date = f.format(c.getTime());
		text.setText(date);
		view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.content_peoleader_item, null);
		conentLayout.addView(view);		
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The dialog opens on today's date, not on the month already shown in date.
				new DatePickerDialog(getParent(),
				// 绑定监听器
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								String yue;
								// monthOfYear is zero-based: a pick in March arrives as 2, becomes
								// 3 and is padded to "03", which gives "<year>-03".
								if ((monthOfYear + 1) < 10) {
									yue = "0" + String.valueOf(monthOfYear + 1);
								} else {
									yue = String.valueOf(monthOfYear + 1);
								}
								date=String.valueOf(year) +"-"+yue;
								text.setText(date);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});	
		Button bton = (Button) findViewById(R.id.searchButton);
		bton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tname=textname.getText().toString();
				System.out.println(tname+" 000");
				// Only an exactly empty name is refused. A name made of spaces still goes to the
				// request.
				if(tname.equals("")){
					Toast toast = Toast.makeText(getApplicationContext(),
							"请输入姓名", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();					
				}else{
					loadContent();//加载数据		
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

		progressDialog.show();
		// 新的查询先清空上一次的记录, 没有数据或请求失败时不再显示旧的记录
		((LinearLayout) view.findViewById(R.id.content_List_layout)).removeAllViews();
		// The request runs on the new thread; only the parse and the view updates are posted
		// back to handler, which was created on the UI thread.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// The "date" key carries the query kind, while the month goes under "time".
				params.put("date", "leader");
				params.put("time",date);
				params.put("name", textname.getText().toString());
				String reply = null;
				try {
					reply = new ServiceClient(ContenPeoLeaderactivity.this).requestData("people", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String content = reply;
				handler.post(new Runnable() {
					public void run() {
						try {
							ObjectMapper mapper = new ObjectMapper();
							// Any exception from the parse or from loadItem is caught below, and
							// the spinner is dismissed in both branches.
							List list = mapper.readValue(content, List.class);
							if (list.size() <= 0) {
								Toast toast = Toast.makeText(
										getApplicationContext(), "没有数据",
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 0, 0);
								toast.show();
							} else {
								loadItem(list);

							}
							progressDialog.dismiss();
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
		// Each of the three columns gets a third of the display width less the dip2px margin. With
		// a 720 px display and a 30 px margin, a column is 690 / 3 = 230 px.
		int ScreenWidth = getWindowManager().getDefaultDisplay()
				.getWidth() - UnitsConversion.dip2px(this, 15);
		int i;
		LinearLayout listview = (LinearLayout) view.findViewById(R.id.content_List_layout);
		// Clearing here too makes sure the list shows only the rows of this reply.
		listview.removeAllViews();
		for (i = 0; i < list.size(); i++) {
			LinearLayout conentLayoutList = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.content_peoleader_item_list, null);
			Map<String, String> map = (Map<String, String>) list.get(i);
			String PERSON_NAME = "";
			if (map.get("PERSON_NAME") != null) {
				PERSON_NAME = map.get("PERSON_NAME").toString();
			}
			String ENTERTIME_MINE = "";
			String rqi = "";

			if (map.get("ENTERTIME_MINE") != null) {
				ENTERTIME_MINE = map.get("ENTERTIME_MINE").toString();
				// The first ten characters of the entry time, the yyyy-MM-dd part of the format
				// parsed below, are shown as the day.
				rqi = ENTERTIME_MINE.substring(0, 10);
			}
			System.out.println(ENTERTIME_MINE + "  jinru time");
			String OUTTIME_MINE = "";

			if (map.get("OUTTIME_MINE") != null) {
				OUTTIME_MINE = map.get("OUTTIME_MINE").toString();
			}
			System.out.println(OUTTIME_MINE + "  likai  time");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			long hour = 0;

			// If either time is missing or not in yyyy-MM-dd HH:mm:ss, parse throws, the trace is
			// printed and the row shows 0 hours.
			try {
				Date outTime = df.parse(OUTTIME_MINE);
				Date enterTime = df.parse(ENTERTIME_MINE);
				long diff = outTime.getTime() - enterTime.getTime();// 时间差为毫秒
				 diff = diff / 1000;// 时间差相差的秒数

				// Entry 08:00:00 and exit 10:30:00 give 9000 s, then 9000 % 86400 = 9000 and 9000
				// / 3600 = 2. The modulo drops whole days, so a 26 h stay also shows 2.
				hour = diff % (24 * 3600) / 3600;// 小时
				

			} catch (ParseException e) {
				e.printStackTrace();
			}

			TextView leadername = (TextView) conentLayoutList
					.findViewById(R.id.leadername);
			leadername.setText(PERSON_NAME);
			TextView leaderrq = (TextView) conentLayoutList
					.findViewById(R.id.leaderrq);
			leaderrq.setText(rqi);
			TextView leaderlang = (TextView) conentLayoutList
					.findViewById(R.id.leaderlang);
			leaderlang.setText(String.valueOf(hour));

			leadername.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenWidth / 3, LinearLayout.LayoutParams.FILL_PARENT));
			leaderrq.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenWidth / 3, LinearLayout.LayoutParams.FILL_PARENT));
			leaderlang.setLayoutParams(new LinearLayout.LayoutParams(
					ScreenWidth / 3, LinearLayout.LayoutParams.FILL_PARENT));
			listview.addView(conentLayoutList);
		}

	}
}
