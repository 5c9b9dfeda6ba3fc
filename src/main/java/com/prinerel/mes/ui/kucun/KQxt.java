/*
 * Draws a stock-quantity line over a date range. onCreate fills the begin label with the date five
 * days back and the end label with today. It then wires a date picker on each label and a search
 * button, and loads once without showing the progress dialog. loadContent sends bgdate and enddate
 * to service "createkucun" on a new thread, then parses the reply into the list field on the
 * handler's thread. loadItem turns each entry's kcl and repdate into a point and a label and swaps
 * the new BaseQxt chart into conentLayout.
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

/**
 * 
 * 库存曲线
 * 
 */
public class KQxt extends BaseUIActivity {
	LinearLayout conentLayout;
	/**
	 * End-date label; text is the begin-date label.
	 */
	TextView textend;
	/**
	 * The range is sent as yyyy-MM-dd strings under the params bgdate and eddate; each is replaced
	 * by its picker's choice.
	 */
	String bgdate = "";
	String enddate = "";
	/**
	 * Last parsed reply; null before the first load and after a failed parse.
	 */
	List list = null;

	// 中间进度花费面板
	public ProgressDialog progressDialog;
	TextView text;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_yinhuan_qxt);
		setAppTitle("曲线图");
		// 进度花费
		this.progressDialog = new ProgressDialog(this.getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		progressDialog.setMessage("加载中...");
		conentLayout = (LinearLayout) this.findViewById(R.id.content_a_layout);
		// 日期

		text = (TextView) this.findViewById(R.id.content_bg_text);
		textend = (TextView) this.findViewById(R.id.content_end_text);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		enddate = f.format(c.getTime());
		Date d = new Date();
		// 5*24*3600*1000 is 432,000,000 ms, which is five days; it is computed in int and stays
		// within that type's range.
		bgdate = f.format(new Date(d.getTime()-5*24*3600*1000));
		// The begin label shows bgdate, five days back, and the end label enddate, today; picking on
		// text writes bgdate and picking on textend writes enddate.
		text.setText(bgdate);
		textend.setText(enddate);
		
		textend.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pickers open on today, not on the date already set.
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(KQxt.this.getParent(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// 日期选择后，显示
								String yue = "";
								// monthOfYear is zero-based: index 0 gives "01" and index 11 gives
								// "12"; the day is padded the same way.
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
								enddate =  String.valueOf(year) + "-" + yue + "-"
										+ ri;
								textend.setText(enddate);
							}

						}, c.get(Calendar.YEAR), // 传入年份
						c.get(Calendar.MONTH), // 传入月份
						c.get(Calendar.DAY_OF_MONTH) // 传入天数
				).show();
			}
		});
		text.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(KQxt.this.getParent(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// 日期选择后，显示
								String yue = "";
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
								bgdate =  String.valueOf(year) + "-" + yue + "-"
										+ ri;
								text.setText(bgdate);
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
				// The dialog is shown only here; the first load from onCreate runs without it, but
				// the handler still calls dismiss.
				progressDialog.show();
				loadContent();
			}
		});
		// Starts the first load with the default five-day range, so the chart appears without a
		// search.
		loadContent();

	}

	private void loadContent() {

		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// The end date is sent under the key eddate.
				params.put("bgdate", bgdate);
				params.put("model", "getkcqxk");
				params.put("eddate", enddate);

				// 服务调用
				String reply = null;
				try {
					reply = new ServiceClient(
							KQxt.this)
							.requestData("createkucun", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String result = reply;
				handler.post(new Runnable() {
					public void run() {
						try {
							ObjectMapper mapper = new ObjectMapper();
							// Cleared first, so a failed parse leaves list null instead of holding
							// the previous reply.
							list=null;
							list = mapper.readValue(result, List.class);

							// An empty reply only shows a toast and leaves the previous chart in
							// place.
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

	public Button searchBtn;
	/**
	 * The labels and the y maximum are fields, and each loadItem call rebuilds them.
	 */
	String[] xinfos = null;
	private double maxyValue = 0;

	@SuppressWarnings({ "unchecked", "deprecation", "null" })
	private void loadItem(List list) {
		// 每次加载重新求最大值
		maxyValue = 0;
		// the X values of all series
		double[] xInfo = new double[list.size()];
		// xinfos[i] labels x position i+1; an entry without repdate leaves a null label.
		xinfos = new String[list.size()];
		// iterate values to set different X values
		int count = 1;
		// the Y values of Zs
		double[] zsValue = new double[list.size()];

		List x = new ArrayList();
		List y = new ArrayList();

		for (int i = 0; i < list.size(); i++) {

			Map<String, String> map = (Map<String, String>) list.get(i);

			// A missing kcl leaves 0 from array initialisation; text that is not a number throws,
			// and the handler's catch dismisses the dialog without redrawing.
			if (map.get("kcl") != null) {
				zsValue[i] = Double.parseDouble(map.get("kcl").toString());

			}

			if (zsValue[i] > maxyValue) {
				maxyValue = zsValue[i];
			}

			if (map.get("repdate") != null) {
				xinfos[i] = map.get("repdate").toString();
			}
			xInfo[i] = count;
			count = count+1;
		}
		// The top of the y axis sits one eighth above the largest kcl, so 400 becomes 450.
		maxyValue = maxyValue + maxyValue / 8;

		x.add(xInfo);
		// The series order in y matches titles, colors and styles; count is the list size plus one
		// when it is passed to BaseQxt.
		y.add(zsValue);

		String[] titles = new String[] { "库存量" };
		// the series colors
		int[] colors = new int[] { Color.BLUE };

		// the series point styles
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		// the series renderers
		BaseQxt base = new BaseQxt(titles, xinfos, maxyValue, count,
				x, y, "时间", "数量", colors, "库存量曲线", styles);

		View v = base.creatLine(this);

		conentLayout.removeAllViews();// 新图替换旧图 (旧图占满布局, 新图会看不见)
		conentLayout.addView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

	}
}
