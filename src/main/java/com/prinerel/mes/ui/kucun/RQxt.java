/*
 * Draws a daily-sales line chart for a chosen date range. Two tappable text fields hold the begin
 * and end dates as yyyy-MM-dd strings, and both onCreate and the search button call loadContent.
 * loadContent requests the data on a worker thread, then loadItem turns the returned list of maps
 * into a BaseQxt chart that replaces the content layout's children. The date strings, the parsed
 * list and the y-axis maximum are fields shared by the UI callbacks and the posted parse step.
 */
package com.prinerel.mes.ui.kucun;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class RQxt extends BaseUIActivity {
	LinearLayout conentLayout;
	public ProgressDialog progressDialog;
	public Button searchBtn;
	TextView text, textend;
	/**
	 * Last parsed response: one map per point, read by loadItem for the keys rxl and repdate.
	 */
	List list = null;
	String bgdate = "";
	String enddate = "";
	/**
	 * Per-point x-axis labels taken from repdate; an entry stays null when its map has no repdate.
	 */
	String[] xinfos = null;
	/**
	 * Highest rxl of the current load. loadItem resets it, raises it, then adds an eighth on top
	 * for headroom.
	 */
	private double maxyValue = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_yinhuan_qxt);
		setAppTitle("曲线图");
		// The dialogs here are owned by getParent(), the activity this screen is embedded in, so
		// the screen relies on running inside such a parent.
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
		// 五天前的时间
		bgdate = f.format(new Date((d.getTime() - 432000000)));
		text.setText(bgdate);
		textend.setText(enddate);
		textend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The picker opens on today's date every time, not on the date already chosen.
				// monthOfYear is zero-based, so monthOfYear 2 with day 7 is padded to -03-07.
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
								enddate = new StringBuilder()
										.append((String.valueOf(year)))
										.append("-").append(yue).append("-")
										.append(ri).toString();
								textend.setText(enddate);
							}

						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Same formatting as the end-date picker; only the field and its text view differ.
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
								bgdate = new StringBuilder()
										.append((String.valueOf(year)))
										.append("-").append(yue).append("-")
										.append(ri).toString();
								text.setText(bgdate);
							}

						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		Button bton = (Button) findViewById(R.id.searchButton);
		bton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is shown here and hidden by the posted parse step, whether that step
				// succeeds or fails.
				progressDialog.show();
				loadContent();
			}
		});

		// Loads the default range as soon as the screen is created.
		loadContent();
	}

	private void loadContent() {
		new Thread() {
			@Override
			public void run() {
				// The request runs on this new thread; the JSON parse and the view updates are
				// posted to handler, so they run on the UI thread.
				Map<String, String> params = new HashMap<String, String>();
				params.put("bgdate", bgdate);
				// model selects the query on the createkucun service; the end date goes under the
				// key eddate.
				params.put("model", "getkcqxr");
				params.put("eddate", enddate);
				String reply = null;
				try {
					reply = new ServiceClient(RQxt.this)
							.requestData("createkucun",
									params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				// A failed request leaves reply null, and that case is left to the posted step's
				// catch.
				final String content = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							ObjectMapper mapper = new ObjectMapper();
							list = null;
							// Any exception from here on lands in the catch, which only logs and
							// hides the spinner, so the previous chart stays on screen. This
							// includes a null or non-list reply, or a non-numeric rxl thrown
							// inside loadItem.
							list = mapper.readValue(content, List.class);
							// An empty list shows a toast and also leaves the previous chart in
							// place.
							if (list.size() <= 0) {
								Toast toast = Toast.makeText(
										getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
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

	/**
	 * Builds one series with x values 1..n in list order and y values from rxl. For example, rxl
	 * 40, 80, 20 gives xInfo {1,2,3}, a count that ends at 4, and a y maximum of 80 + 10 = 90.
	 */
	private void loadItem(List list) {
		// 每次加载重新求最大值
		maxyValue = 0;
		// x轴向量个数与列表长度一致
		double[] xInfo = new double[list.size()];
		xinfos = new String[list.size()];

		int count = 1;// x轴向量单位宽度量
		double[] zsValue = new double[list.size()];
		List x = new ArrayList();
		List y = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = (Map<String, String>) list.get(i);
			if (map.get("rxl") != null) {
				// A missing rxl leaves the point at 0.0; a non-numeric value throws
				// NumberFormatException out of this method.
				zsValue[i] = Double.parseDouble(map.get("rxl").toString());
			}
			if (zsValue[i] > maxyValue) {
				maxyValue = zsValue[i];
			}
			if (map.get("repdate") != null) {
				xinfos[i] = map.get("repdate").toString();
			}
			xInfo[i] = count;
			count++;
		}
		maxyValue = maxyValue + (maxyValue / 8);
		// x and y each hold one array because the chart has a single series; titles, colors and
		// styles are one-element arrays to match.
		x.add(xInfo);
		y.add(zsValue);
		// 折线名称和对应的点形象线的颜色
		String[] titles = new String[] { "日销量" };
		int[] colors = new int[] { Color.BLUE };
		// 标记点对应有几种图形显示
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		// count arrives here as one past the last x value, that is, the list size plus one.
		BaseQxt base = new BaseQxt(titles, xinfos, maxyValue, count, x, y, "时间",
				"数量", colors, "日销量曲线", styles);
		View v = base.creatLine(this);
		conentLayout.removeAllViews();// 新图替换旧图 (旧图占满布局, 新图会看不见)
		conentLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

}
