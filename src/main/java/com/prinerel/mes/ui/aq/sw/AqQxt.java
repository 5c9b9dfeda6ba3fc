/*
 * Fetches record counts for a date range from the aqsw service (model getswqx) and draws them as a
 * line chart with three series: zs, yz and yb. onCreate sets the range to run from five days
 * before today through today. It wires two date pickers that only change the bgdate and enddate
 * fields, and a search button that shows the spinner and reloads; it also loads once at start.
 * loadContent sends the request on a background thread and posts the parsing back through the
 * handler. loadItem turns the parsed records into arrays for BaseQxt and swaps the new chart into
 * the layout.
 */
package com.prinerel.mes.ui.aq.sw;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseQxt;
import com.prinerel.mes.ui.BaseUIActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.codehaus.jackson.map.ObjectMapper;

public class AqQxt extends BaseUIActivity {
	LinearLayout conentLayout;
	public ProgressDialog progressDialog;
	public Button searchBtn;
	TextView text,textend;
	/**
	 * Records from the last load; null before any load and after a failed parse.
	 */
	List list = null;
	String bgdate = "", enddate = "";
	String[] xinfos = null;
	/**
	 * Top of the chart's y-axis, worked out again from zs on each draw.
	 */
	private double maxyValue = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_yinhuan_qxt);
		setAppTitle("曲线图");
		// The dialogs use the parent activity as their context, so this screen is expected to run
		// inside another activity.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
		text = (TextView) findViewById(R.id.content_bg_text);
		textend = (TextView) findViewById(R.id.content_end_text);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		enddate = f.format(c.getTime());
		Date d = new Date();
		// 24 * 5 * 3600000 is 432,000,000 ms, which is five days and still fits in an int.
		bgdate = f.format(new Date(d.getTime() - 24 * 5 * 3600000));
		text.setText(bgdate);
		textend.setText(enddate);

		// 时间选择弹出窗口
		textend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The picker always opens at today's date, not at the date already shown in the
				// field.
				new DatePickerDialog(getParent(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String yue;
						// DatePicker months start at zero, so monthOfYear 2 with day 5 gives
						// "-03-05", which matches the yyyy-MM-dd form used at start.
						if ((monthOfYear + 1) < 10) {
							yue = "0" + String.valueOf(monthOfYear + 1);
						} else {
							yue = String.valueOf(monthOfYear + 1);
						}
						String ri;
						if (dayOfMonth < 10) {
							ri = "0" + String.valueOf(dayOfMonth);
						} else {
							ri = String.valueOf(dayOfMonth);
						}
						// Only the field and its label change; the chart reloads when search is
						// pressed.
						enddate = String.valueOf(year) + "-" + yue + "-" + ri;
						textend.setText(enddate);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(getParent(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String yue;
						if ((monthOfYear + 1) < 10) {
							yue = "0" + String.valueOf(monthOfYear + 1);
						} else {
							yue = String.valueOf(monthOfYear + 1);
						}
						String ri;
						if (dayOfMonth < 10) {
							ri = "0" + String.valueOf(dayOfMonth);
						} else {
							ri = String.valueOf(dayOfMonth);
						}
						bgdate = String.valueOf(year) + "-" + yue + "-" + ri;
						text.setText(bgdate);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		Button bton = (Button) findViewById(R.id.searchButton);
		bton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				// 加载布局
				loadContent();
			}
		});

		loadContent();
	}
	
	/**
	 * 加载时间控件内容
	 */
	private void loadContent() {
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("bgdate", bgdate);
				params.put("model", "getswqx");
				params.put("eddate", enddate);
				// If the request fails, reply stays null; a null reply makes readValue throw
				// below, and that catch dismisses the spinner.
				String reply = null;
				try {
					reply = new ServiceClient(AqQxt.this).requestData("aqsw", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String result = reply;
				// Parsing and all view changes run on the UI thread through the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							ObjectMapper objectMapper = new ObjectMapper();
							list = null;
							list = objectMapper.readValue(result, List.class);
							// 根据数据内容 加载项目

							// 没有数据，提示无数据
							if (list.size() <= 0) {

								Toast toast = Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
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
	 * 画图
	 */
	private void loadItem(List list) {
		// One slot per record; a missing zs, yz or yb stays 0.0, and a missing x leaves a null
		// label.
		double[] xInfo = new double[list.size()];
		xinfos = new String[list.size()];
		int count = 1;
		double[] zsValue = new double[list.size()];
		double[] yzValue = new double[list.size()];
		double[] ybValue = new double[list.size()];
		List x = new ArrayList();
		List y = new ArrayList();
		maxyValue = 0;// 每次画图前重置峰值
		for (int index = 0; index < list.size(); index++) {
			Map<String, String> map = (Map) list.get(index);
			if (map.get("zs") != null) {
				// A value that is not a number throws here; the caller's catch then draws no chart
				// and dismisses the spinner.
				zsValue[index] = Double.parseDouble(map.get("zs").toString());
			}
			// The y-axis peak is taken from zs alone.
			if (zsValue[index] > maxyValue) {
				maxyValue = zsValue[index];
			}
			if (map.get("x") != null) {
				xinfos[index] = map.get("x").toString();
			}
			if (map.get("yz") != null) {
				yzValue[index] = Double.parseDouble(map.get("yz").toString());
			}
			if (map.get("yb") != null) {
				ybValue[index] = Double.parseDouble(map.get("yb").toString());
			}
			// x positions run 1..n, and count ends at n + 1, which is the value passed to BaseQxt.
			xInfo[index] = count;
			count++;
		}
		// Adds an eighth of headroom: a peak of 40 gives an axis top of 45.
		maxyValue = maxyValue + maxyValue / 8;
		// One x array serves all three series; y keeps zs, yz and yb in the same order as the
		// titles, colors and styles below.
		x.add(xInfo);
		y.add(zsValue);
		y.add(yzValue);
		y.add(ybValue);
		String[] titles = new String[] { "总数", "严重", "一般" };
		int[] colors = new int[] { Color.BLUE, Color.GREEN, Color.RED };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.DIAMOND, PointStyle.SQUARE };
		BaseQxt base = new BaseQxt(titles, xinfos, maxyValue, count, x, y, "时间", "数量", colors, "三违曲线", styles);
		View v = base.creatLine(this);
		conentLayout.removeAllViews();// 新图替换旧图 (旧图占满布局, 新图会看不见)
		conentLayout.addView(v, new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
}
