/*
 * Draws the readings of one sensor over a chosen time range as a line chart, for a sensor id
 * handed in through the intent. It extends Activity rather than BaseUIActivity, so it carries its
 * own alert and loadServiceData. The latter runs the request on a background thread and posts the
 * reply back through the handler. The picker dialogs store Date values, the search button checks
 * both labels and sends the id with both dates as millisecond strings, and createChartView builds
 * the chart that replaces the layout's content.
 */
package com.prinerel.mes.ui.home.environmentalperception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseQxt;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.uilib.widget.dialog.DateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.chart.PointStyle;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 实时报警历史
 *
 */
public class RealTimeAlertsHSActivity extends Activity implements
		View.OnClickListener {

	/**
	 * The same history service id that HistoryActivity uses for its search.
	 */
	public static final String LOAD_HISTORY_SERVICE_ID = "0000000004";
	private LinearLayout conentLayout;
	private Button searchBtn;

	private TextView beginTime;

	private TextView endTime;

	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Both dates start at the creation time and change only through the picker dialogs.
	 */
	private Date beginDate = new Date();

	private Date endDate = new Date();

	String sensorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimealerts_hs_activity);

		// Requires the starting intent to carry extras with a "sensorId" string, as
		// RealTimeAlertsActivity supplies; getExtras() returns null when there are none, and this
		// line then throws.
		sensorId = this.getIntent().getExtras().getString("sensorId");
		conentLayout = (LinearLayout) findViewById(R.id.realtimealerts_hs_content_layout);
		// 查询
		searchBtn = (Button) findViewById(R.id.realtimealerts_hs_search_btn);
		searchBtn.setOnClickListener(this);

		// 开始日期
		beginTime = (TextView) findViewById(R.id.realtimealerts_hs_begintime_text);
		endTime = (TextView) findViewById(R.id.realtimealerts_hs_endtime_text);

		beginTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realtimealerts_hs_begintime_text: {
			// Unlike in HistoryActivity, the dialogs here use this activity itself as their
			// context.
			DateTimePickerDialog dialog = new DateTimePickerDialog(this);
			dialog.setDate(beginDate);
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				public void onDateTimeSet(Date date) {
					beginDate = date;
					beginTime.setText(dateFormat.format(date));
				}
			});
			dialog.show();
			break;
		}
		case R.id.realtimealerts_hs_endtime_text: {
			DateTimePickerDialog dialog = new DateTimePickerDialog(this);
			dialog.setDate(endDate);
			dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
				public void onDateTimeSet(Date date) {
					endDate = date;
					endTime.setText(dateFormat.format(date));
				}
			});
			dialog.show();
			break;
		}
		case R.id.realtimealerts_hs_search_btn: {
			// Only the labels are tested, and a label that holds text counts as a chosen date.
			if (beginTime.getText() == null || beginTime.getText().equals("")) {
				alert("开始日期不能为空！");
			} else if (endTime.getText() == null || endTime.getText().equals("")) {
				alert("结束日期不能为空！");
			} else {
				// 查询
				loadHistoryData();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 加载历史数据
	 */
	private void loadHistoryData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sensorId", sensorId);
		params.put("beginDate", String.valueOf(beginDate.getTime()));
		params.put("endDate", String.valueOf(endDate.getTime()));
		loadServiceData(
				RealTimeAlertsHSActivity.this,
				RealTimeAlertsHSActivity.LOAD_HISTORY_SERVICE_ID,
				params, new BaseUIActivity.AfterLoadListener() {
					public void afterLoad(String data) {
						try {
							ObjectMapper mapper = new ObjectMapper();
							List<?> dataList = mapper.readValue(data,
									List.class);
							// Clearing first means a failure inside createChartView leaves the
							// area empty.
							conentLayout.removeAllViews();// 新图替换旧图 (旧图占满布局, 新图会看不见)
							conentLayout.addView(createChartView(dataList));
						} catch (Exception e) {
							Log.e("mes", String.valueOf(e));
						}
					}

				});
	}

	// 提示框
	protected void alert(String message) {
		// Defined here because Activity has no alert of its own; the search checks in onClick rely
		// on it.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message).show();
	}

	// 绘制图表
	private View createChartView(List dataList) {
		// Builds the series in the same way as HistoryActivity: x runs 1..n, count ends at n + 1,
		// missing values plot as 0, and maxyValue grows by an eighth, so a top value of 80 gives
		// 90. An empty list yields empty arrays, count 1 and a maximum of 0.
		double maxyValue = 0;
		double[] xValues = new double[dataList.size()];// 横坐标
		String[] xLabels = new String[dataList.size()];
		int count = 1;
		// 展示
		double yValues[] = new double[dataList.size()];
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> y = new ArrayList<double[]>();

		for (int i = 0; i < dataList.size(); i++) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) dataList.get(i);

			if (map.get("value") != null) {
				// A non-numeric value throws NumberFormatException, which is caught and logged in
				// afterLoad.
				yValues[i] = Double.parseDouble(map.get("value").toString());
			} else {
				yValues[i] = 0;
			}
			if (yValues[i] > maxyValue) {
				maxyValue = yValues[i];
			}

			if (map.get("time") != null) {
				xLabels[i] = map.get("time").toString();
			} else {
				xLabels[i] = "";
			}
			xValues[i] = count;
			count++;
		}

		maxyValue += maxyValue / 8;
		x.add(xValues);
		y.add(yValues);

		String[] titles = new String[] { "曲线" };
		int[] colors = new int[] { Color.GREEN };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		BaseQxt base = new BaseQxt(titles, xLabels, maxyValue, count, x, y,
				"时间", "数值", colors, "", styles);
		return base.creatLine(this);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on that thread.
	 */
	protected Handler handler = new Handler();

	/**
	 * 远程调用加载数据
	 */
	protected void loadServiceData(final Context context,
			final String serviceId, final Map<String, String> params,
			final BaseUIActivity.AfterLoadListener listener) {
		// The request runs on the new thread; afterLoad runs on the main thread, which lets the
		// listener add views directly. When requestData fails, afterLoad gets null.
		Thread thread = new Thread() {

			public void run() {
				String reply = null;
				try {
					ServiceClient client = new ServiceClient(context);
					reply = client.requestData(serviceId, params);
				} catch (Exception e) {
					Log.e("mes", String.valueOf(e));
				}
				final String data = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.afterLoad(data);
					}
				});
			}
		};
		// Each call starts its own thread, so two quick searches both post results, and the chart
		// shows whichever result arrives last.
		thread.start();
	}
}
