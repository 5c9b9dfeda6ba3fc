/*
 * Lets the user pick a date and fetch the duty records for it, showing each record as an inflated
 * card in the content layout. The date starts as today in yyyy-MM-dd form, the picker replaces it,
 * and the search button's background request reads it. The request runs on a worker thread. The
 * reply is parsed with Jackson as a JSON list, and the cards are built on the main thread through
 * the handler. The progress dialog is shown before the request and dismissed when the posted step
 * ends.
 */
package com.prinerel.mes.ui.zbqk;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * @说明 值班情况页面
 */
public class ContentZbqkctivity extends BaseUIActivity {

	/**
	 * 正文ContentLayout
	 */
	LinearLayout conentLayout;

	// 读取对话框
	public ProgressDialog progressDialog;

	TextView text;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread.
	 */
	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_zbqk_activity);
		setAppTitle("值班情况");
		conentLayout = (LinearLayout) this.findViewById(R.id.content_a_layout);
		// Built on the parent context, which getParent() returns only when this activity runs
		// embedded in a host.
		progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");

		// 获取Datetime

		text = (TextView) this.findViewById(R.id.content_a_text);

		Calendar c = Calendar.getInstance();

		// Same zero-padded year-month-day shape that the picker callback builds, so both sources
		// give the request one format.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

		date = f.format(c.getTime());

		text.setText(this.date);

		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The picker always opens on today, not on the date chosen last.
				DatePickerDialog dialog = new DatePickerDialog(
						ContentZbqkctivity.this.getParent(),
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								String yue = "";

								// DatePicker months start at zero, so 1 is added, and single
								// digits get a leading zero: month 2 becomes "03".
								if (month + 1 < 10) {
									yue = "0" + String.valueOf(month + 1);
								} else {
									yue = String.valueOf(month + 1);
								}

								String ri = "";

								// Day 7 becomes "07", matching the two-digit day of the initial
								// format.
								if (dayOfMonth < 10) {
									ri = "0" + String.valueOf(dayOfMonth);
								} else {
									ri = String.valueOf(dayOfMonth);
								}

								date = String.valueOf(year) + "-" + yue + "-"
										+ ri;

								text.setText(date);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));

				dialog.show();
			}
		});

		// 查询按钮事件处理
		Button bton = (Button) this.findViewById(R.id.searchButton);
		bton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown before the request; the posted runnable dismisses it on both the success
				// and the exception path.
				progressDialog.show();
				loadContent();

			}
		});

	}

	String date = "";

	/**
	 * 加载正文内容
	 */
	private void loadContent() {

		// 删除原有ConentLayout中的元素
		conentLayout.removeAllViews();
		// The old cards are removed on the main thread before the worker starts, so the list is
		// empty while loading.
		new Thread() {
			public void run() {

				// The request runs on this new thread. Only the parsing and view building are
				// posted to the handler created on the main thread.
				Map<String, String> params = new HashMap<String, String>();
				params.put("date", date);
				// Stays null if the request throws; the parse step then runs inside its own try,
				// and a failure there still dismisses the dialog.
				String reply = null;
				try {
					ServiceClient client = new ServiceClient(
							ContentZbqkctivity.this);
					reply = client.requestData("creatzbqk",
							params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				// Copied to a final local so the anonymous Runnable can capture it.
				final String result = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {

						try {
							ObjectMapper mapper = new ObjectMapper();
							@SuppressWarnings("unchecked")
							List list = mapper.readValue(result, List.class);
							System.out.println(list.size());
							// An empty list shows a "no data" toast at the bottom and builds no
							// cards.
							if (list.size() <= 0) {
								Toast toast = Toast.makeText(
										getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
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

	/**
	 * Builds one card per record. Any missing field shows as an empty string, and the shift number
	 * gets a shift suffix. The loop breaks after adding the card where i > 4, so at most six cards
	 * appear: indices 0 to 5.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	private void loadItem(List list) {
		for (int i = 0; i < list.size(); i++) {
			// Each element of the Jackson-parsed list is treated as a map from field name to
			// value.
			Map<String, String> map = (Map) list.get(i);

			String repdate = "";
			if (map.get("repdate") != null) {
				repdate = map.get("repdate").toString();
			}
			String classno = "";
			if (map.get("classno") != null) {
				classno = map.get("classno").toString() + " 点班";
			}
			String leader = "";
			if (map.get("leader") != null) {
				leader = map.get("leader").toString();
			}
			String members = "";
			if (map.get("members") != null) {
				members = map.get("members").toString();
			}
			String dispatcher = "";
			if (map.get("dispatcher") != null) {
				dispatcher = map.get("dispatcher").toString();
			}
			String coordinator = "";
			if (map.get("coordinator") != null) {
				coordinator = map.get("coordinator").toString();
			}
			String dutyleader = "";
			if (map.get("dutyleader") != null) {
				dutyleader = map.get("dutyleader").toString();
			}
			String dutybackleader = "";
			if (map.get("dutybackleader") != null) {
				dutybackleader = map.get("dutybackleader").toString();
			}

			// Inflated with a null root, so the card's layout params come from the parent it is
			// added to.
			LinearLayout view = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.content_zbqk_item, null);
			TextView zbqkdate = (TextView) view.findViewById(R.id.zbqkdate);
			zbqkdate.setText(repdate + " " + classno);
			TextView zbqkrjld = (TextView) view.findViewById(R.id.zbqkrjld);
			zbqkrjld.setText(leader);
			TextView zbqkrjcy = (TextView) view.findViewById(R.id.zbqkrjcy);
			zbqkrjcy.setText(members);
			TextView zbqkrjddy = (TextView) view.findViewById(R.id.zbqkrjddy);

			zbqkrjddy.setText(dispatcher);
			TextView zbqkjsxty = (TextView) view.findViewById(R.id.zbqkjsxty);

			zbqkjsxty.setText(coordinator);

			TextView zbqkldzb = (TextView) view.findViewById(R.id.zbqkldzb);
			zbqkldzb.setText(dutyleader);

			TextView zbqkldfb = (TextView) view.findViewById(R.id.zbqkldfb);
			zbqkldfb.setText(dutybackleader);

			conentLayout.addView(view);
			// Checked after the card is added, so the card at index 5 is still shown before the
			// loop stops.
			if (i > 4) {
				break;
			}
		}

	}
}
