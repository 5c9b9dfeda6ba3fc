/*
 * Shows a stock table for one day chosen by the user. onCreate puts today's date on a label and
 * inflates the table container into conentLayout. It also wires a date picker on the label and a
 * search button, and the chosen day is kept in the date field. A search shows the progress dialog
 * and calls loadContent, which requests rows from service "createkucun" on a new thread and fills
 * them through loadItem on the handler's thread. onResume adds two menu items that open RQxt and
 * KQxt through MainActivity.
 */
package com.prinerel.mes.ui.kucun;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.utils.UnitsConversion;
import com.prinerel.uilib.widget.popupwindow.ActionItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 
 * 库存管理页面
 * 
 */
public class ContenKucuntivity extends BaseUIActivity {
	/**
	 * Inflated content_kucun_item; its content_List_layout receives the rows of each search.
	 */
	LinearLayout view;
	LinearLayout conentLayout;
	/**
	 * Day sent to the service as yyyy-MM-dd; set to today in onCreate and replaced by each picker
	 * choice.
	 */
	String date = "";
	// 中间进度花费面板
	public ProgressDialog progressDialog;
	TextView text;
	protected Handler handler = new Handler();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_kucun_activity);
		setAppTitle("库存管理");
		conentLayout = (LinearLayout) this
				.findViewById(R.id.content_a_layout);

		// 进度花费
		this.progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setMessage("加载中...");
		text = (TextView) this.findViewById(R.id.content_a_text);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		date = f.format(c.getTime());
		text.setText(date);
		LayoutInflater factory = LayoutInflater
				.from(ContenKucuntivity.this);

		view = (LinearLayout) factory.inflate(R.layout.content_kucun_item,
				null);

		// 画面布局
		conentLayout.addView(view);
		text.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker always opens on today, not on the day already chosen.
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(ContenKucuntivity.this
						.getParent(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// 日期选择后，显示
								String yue = "";
								// monthOfYear is zero-based, so index 2 becomes month 3, padded to
								// "03"; day 5 becomes "05". This keeps the yyyy-MM-dd form used
								// for the initial date.
								if ((monthOfYear + 1) < 10) {
									yue = "0" + String.valueOf(monthOfYear + 1);
								} else {
									yue = String.valueOf((monthOfYear + 1));
								}
								String ri = "";
								if ((dayOfMonth) < 10) {
									ri = "0" + String.valueOf(dayOfMonth);
								} else {
									ri = String.valueOf((dayOfMonth));
								}
								date =  String.valueOf(year) + "-" + yue + "-"
										+ ri;
								text.setText(date);
							}

						}, c.get(Calendar.YEAR), // 传入年份
						c.get(Calendar.MONTH), // 传入月份
						c.get(Calendar.DAY_OF_MONTH) // 传入天数
				).show();
			}
		});
		Button bton = (Button) this.findViewById(R.id.searchButton);
		bton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed on the handler's thread once the reply has been handled:
				// after rows are drawn, after an empty list and after a parse failure.
				progressDialog.show();
				loadContent();
			}
		});
	}

	@Override
	public void onResume() {
		// A new two-item list is built on every resume and handed to addSettingItems before the
		// base onResume runs.
		List<ActionItem> list = new ArrayList<ActionItem>();
		list.add(new ActionItem("日销曲线", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContenKucuntivity.this,
						RQxt.class);
				MainActivity.startNewActivity(intent);
			}
		}));
		list.add(new ActionItem("库存曲线", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContenKucuntivity.this,
						KQxt.class);
				MainActivity.startNewActivity(intent);
			}
		}));
		this.addSettingItems(list);
		super.onResume();
	}

	

	private void loadContent() {
		// 清除上次查询的行, 没有数据时不再显示旧数据
		((LinearLayout) view.findViewById(R.id.content_List_layout)).removeAllViews();

		new Thread() {
			public void run() {
				// The request runs on this new thread; only the parse and the rows are posted to
				// the handler's thread.
				Map<String, String> params = new HashMap<String, String>();
				// date is read on the worker thread when it runs, taking the value held at that
				// moment.
				params.put("date", date);
				// KQxt calls the same service id with model "getkcqxk"; this screen sends
				// "getkclist".
				params.put("model", "getkclist");

				// 服务调用
				String reply = null;
				// A failed request leaves reply null, so parsing or list.size() throws below, and
				// the catch only prints the trace and dismisses the dialog.
				try {
					reply = new ServiceClient(
							ContenKucuntivity.this)
							.requestData("createkucun", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String result = reply;
				handler.post(new Runnable() {
					public void run() {
						try {
							ObjectMapper mapper = new ObjectMapper();
							List list = mapper.readValue(result, List.class);
							
							// An empty result only shows a toast; the previous rows were cleared
							// when the search started.
							if (list.size() <= 0) {
								Toast toast = Toast
										.makeText(getApplicationContext(),
												"没有数据", Toast.LENGTH_LONG);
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
	@SuppressWarnings({ "unchecked", "deprecation" })
	private void loadItem(List list) {
		// Base width for the columns: the screen width in pixels minus dip2px(this, 15); for
		// example, a 720 px screen where 15 dip maps to 30 px gives 690.
		int total = this.getWindowManager().getDefaultDisplay().getWidth()
				- UnitsConversion.dip2px(this, 15);

		LinearLayout listview = (LinearLayout) view
				.findViewById(R.id.content_List_layout);
		// Clears the container again, so it holds only this list's rows.
		listview.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			// Each entry maps field names to values; a missing field shows as an empty cell.
			Map<String, String> map = (Map<String, String>) list.get(i);
			// Inflated with no parent, so the root layout attributes of content_kucun_item_list
			// are not applied, and the row gets default params from addView.
			LinearLayout conentLayoutList = (LinearLayout) LayoutInflater
					.from(ContenKucuntivity.this).inflate(
							R.layout.content_kucun_item_list, null);
			// 详情

			String repdate = "";
			if (map.get("repdate") != null)
				 repdate = map.get("repdate").toString();
			String codedesc = "";
			if (map.get("codedesc") != null)
				codedesc = map.get("codedesc").toString();
			String daysalefactway = "";
			if (map.get("daysalefactway") != null)
				daysalefactway = map.get("daysalefactway").toString();
			String monthsalefactway = "";
			if (map.get("monthsalefactway") != null)
				monthsalefactway = map.get("monthsalefactway").toString();
			String sumstockamt = "";
			if (map.get("sumstockamt") != null)
				sumstockamt = map.get("sumstockamt").toString();
			String zt = "";
			if (map.get("zt") != null)
				zt = map.get("zt").toString();

			// Columns, in order: codedesc, daysalefactway, monthsalefactway, sumstockamt, zt.
			TextView kucunmeizhong = (TextView) conentLayoutList
					.findViewById(R.id.kucunriqi);
			kucunmeizhong.setText(codedesc);
			TextView kucunrxl = (TextView) conentLayoutList
					.findViewById(R.id.kucunrxl);
			kucunrxl.setText(daysalefactway);
			TextView kucunyxl = (TextView) conentLayoutList
					.findViewById(R.id.kucunyxl);
			kucunyxl.setText(monthsalefactway);
			TextView kucunkcl = (TextView) conentLayoutList
					.findViewById(R.id.kucunkcl);
			kucunkcl.setText(sumstockamt);
			TextView kucunzt = (TextView) conentLayoutList
					.findViewById(R.id.kucunzt);
			kucunzt.setText(zt);

			// Every column gets the same width, total/5.
			kucunmeizhong.setLayoutParams(new LinearLayout.LayoutParams(total/5,
					LinearLayout.LayoutParams.FILL_PARENT));
			// Integer division drops the remainder: 690/5 and 693/5 both give 138, leaving the
			// extra pixels unused.
			kucunrxl.setLayoutParams(new LinearLayout.LayoutParams(total/5, LinearLayout.LayoutParams.FILL_PARENT));
			kucunyxl.setLayoutParams(new LinearLayout.LayoutParams(total/5, LinearLayout.LayoutParams.FILL_PARENT));
			kucunkcl.setLayoutParams(new LinearLayout.LayoutParams(total/5, LinearLayout.LayoutParams.FILL_PARENT));
			kucunzt.setLayoutParams(new LinearLayout.LayoutParams(total/5, LinearLayout.LayoutParams.FILL_PARENT));

			listview.addView(conentLayoutList);

		}
	}
}
