/*
 * Drives home area 6 through AppDriver's user-level helpers and checks what each screen shows
 * against fixed expected values. Each test logs in, opens a screen from the home tab, then reads
 * rows, dialogs and chart data. Charts are checked through the x labels and y series held by the
 * BaseQxt behind each chart view. Private helpers set times by pressing the picker's step buttons,
 * run searches and time loading while the server is slowed. Point counts are checked as ranges
 * because readings keep arriving while a test runs.
 */
package com.prinerel.mes;

import static com.prinerel.mes.AppDriver.labels;
import static com.prinerel.mes.AppDriver.text;
import static com.prinerel.mes.AppDriver.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.home.environmentalperception.HistoryActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeAlertsActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeAlertsHSActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeAlertsRTActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeMonitorActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeMonitorHSActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeMonitorRTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Home area 06: 实时监控, 实时报警, 历史查询 and their charts, DateTimePickerDialog. */
@RunWith(RobolectricTestRunner.class)
public class EnvTest {

	@Test
	public void monitorListsEveryLatestReadingAndRefreshReloads() {
		MainActivity main = AppDriver.main();
		Activity screen = AppDriver.open(6, "实时监控");
		assertTrue(screen instanceof RealTimeMonitorActivity);
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.realtimemonitor_content_layout);
		// Eight rows are expected; the first carries its code as tag and shows location, kind with
		// unit, and latest value.
		assertEquals(8, rows.getChildCount());
		assertEquals("MK01-01A01", rows.getChildAt(0).getTag());
		assertEquals("1203工作面回风巷甲烷", text(rows.getChildAt(0), R.id.realtimemonitor_item_text1));
		assertEquals("甲烷(%)", text(rows.getChildAt(0), R.id.realtimemonitor_item_text2));
		assertEquals("1.0", text(rows.getChildAt(0), R.id.realtimemonitor_item_text4));
		View first = rows.getChildAt(0);
		// Refresh is reached through the settings button's popup menu, not through a control on
		// the screen itself.
		main.findViewById(R.id.main_setting_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppDriver.click(menu.getContentView(), "刷新");
		assertEquals(8, rows.getChildCount());
		// The same count but a different first view shows the list was rebuilt rather than left as
		// it was.
		assertNotSame(first, rows.getChildAt(0));
	}

	@Test
	public void monitorRowOffersHistoryAndRealTimeCharts() {
		AppDriver.main();
		Activity screen = AppDriver.open(6, "实时监控");
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.realtimemonitor_content_layout);
		// Tapping a row asks which chart to show: the negative button opens the history chart and
		// the positive one the real-time chart.
		rows.getChildAt(1).performClick();
		assertEquals("选择曲线类型", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		choose(DialogInterface.BUTTON_NEGATIVE);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals("MK01", next.getStringExtra("mineId"));
		assertEquals("01A02", next.getStringExtra("sensorId"));
		// The history screen is built from the captured intent, because a started activity is only
		// recorded, not run.
		Activity hs = Robolectric.buildActivity(RealTimeMonitorHSActivity.class, next).setup().get();
		// Zero presses confirms the time the picker opens with as the end time.
		pick(hs.findViewById(R.id.realtimemonitor_hs_endtime_text), 0, 0);
		// the last hour: every 2 s in the last minute, then every minute
		int n = search(hs, R.id.realtimemonitor_hs_begintime_text, R.id.datetimepicker_hour_decrement_btn, 1,
				R.id.realtimemonitor_hs_search_btn, R.id.realtimemonitor_hs_content_layout);
		// About 30 two-second readings plus 58 or 59 one-minute readings; the range allows for the
		// clock moving during the test.
		assertTrue(n + " points", n >= 86 && n <= 90);
		// a second range (the picker starts at the time shown): its chart replaces the first
		n = search(hs, R.id.realtimemonitor_hs_begintime_text, R.id.datetimepicker_minute_increment_btn, 50,
				R.id.realtimemonitor_hs_search_btn, R.id.realtimemonitor_hs_content_layout);
		// The begin picker reopens an hour back, so 50 minute steps leave ten minutes: about 30 +
		// 9 readings.
		assertTrue(n + " points", n >= 37 && n <= 40);

		rows.getChildAt(1).performClick();
		choose(DialogInterface.BUTTON_POSITIVE);
		Activity rt = AppDriver.started(screen, RealTimeMonitorRTActivity.class);
		AppDriver.settle();
		// The real-time chart loads after the screen starts, so it settles first; its labels must
		// fall in the last ten seconds.
		assertLastTenSeconds(labels(rt.findViewById(R.id.realtimemonitor_rt_content_layout), 0));
	}

	@Test
	public void alertsListSensorsInAlarmWithTheirCharts() {
		AppDriver.main();
		Activity screen = AppDriver.open(6, "实时报警");
		assertTrue(screen instanceof RealTimeAlertsActivity);
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.realtimealerts_content_layout);
		// Only two sensors are in alarm, listed with the over-limit one first.
		assertEquals(2, rows.getChildCount());
		assertEquals("1203回风隅角甲烷", text(rows.getChildAt(0), R.id.realtimealerts_item_text1));
		assertEquals("超限报警", text(rows.getChildAt(0), R.id.realtimealerts_item_text4));
		assertEquals("2301掘进回风一氧化碳", text(rows.getChildAt(1), R.id.realtimealerts_item_text1));
		// The carbon monoxide reading must be at least 24.
		assertTrue(Double.parseDouble(text(rows.getChildAt(1), R.id.realtimealerts_item_text3)) >= 24);

		rows.getChildAt(1).performClick();
		// Here too the positive button opens the real-time chart.
		choose(DialogInterface.BUTTON_POSITIVE);
		Activity rt = AppDriver.started(screen, RealTimeAlertsRTActivity.class);
		AppDriver.settle();
		assertLastTenSeconds(labels(rt.findViewById(R.id.realtimealerts_rt_content_layout), 0));
		// the server sends the readings as JSON numbers
		assertTrue(values(rt.findViewById(R.id.realtimealerts_rt_content_layout), 0, 0)[0] >= 24);

		rows.getChildAt(1).performClick();
		choose(DialogInterface.BUTTON_NEGATIVE);
		Activity hs = AppDriver.started(screen, RealTimeAlertsHSActivity.class);
		pick(hs.findViewById(R.id.realtimealerts_hs_endtime_text), 0, 0);
		// the last day: 30 + 180 + 42 readings
		int n = search(hs, R.id.realtimealerts_hs_begintime_text, R.id.datetimepicker_day_decrement_btn, 1,
				R.id.realtimealerts_hs_search_btn, R.id.realtimealerts_hs_content_layout);
		assertTrue(n + " points", n >= 249 && n <= 252);
		// The begin picker reopens a day back, so 23 hour steps leave the last hour, which gives
		// the same 86..90 as the hourly search above.
		n = search(hs, R.id.realtimealerts_hs_begintime_text, R.id.datetimepicker_hour_increment_btn, 23,
				R.id.realtimealerts_hs_search_btn, R.id.realtimealerts_hs_content_layout);
		assertTrue(n + " points", n >= 86 && n <= 90);
	}

	@Test
	public void chartsLoadWhileTheServerIsSlow() {
		AppDriver.main();
		// Both real-time screens must start, and both history screens must search, without holding
		// the main thread while each request waits.
		assertTrue(opensFree(RealTimeMonitorRTActivity.class));
		assertTrue(opensFree(RealTimeAlertsRTActivity.class));
		assertTrue(searchesFree(RealTimeMonitorHSActivity.class, R.id.realtimemonitor_hs_begintime_text,
				R.id.realtimemonitor_hs_endtime_text, R.id.realtimemonitor_hs_search_btn));
		assertTrue(searchesFree(RealTimeAlertsHSActivity.class, R.id.realtimealerts_hs_begintime_text,
				R.id.realtimealerts_hs_endtime_text, R.id.realtimealerts_hs_search_btn));
	}

	@Test
	public void historyChartsTheChosenLocationInTheWindow() {
		AppDriver.main();
		Activity screen = AppDriver.open(6, "历史查询");
		assertTrue(screen instanceof HistoryActivity);
		screen.findViewById(R.id.home_env_history_text).performClick();
		AlertDialog places = ShadowAlertDialog.getLatestAlertDialog();
		// Eight locations are offered; item 3 is the fourth, and its name then shows in the label.
		assertEquals(8, places.getListView().getAdapter().getCount());
		shadowOf(places).clickOnItem(3);
		assertEquals("主回风巷风速", ((TextView) screen.findViewById(R.id.home_env_history_text)).getText().toString());
		// Ten minute steps back give a ten-minute window, so about 39 points as in the monitor
		// test.
		pick(screen.findViewById(R.id.home_env_history_begintime), R.id.datetimepicker_minute_decrement_btn, 10);
		pick(screen.findViewById(R.id.home_env_history_endtime), 0, 0);
		AppDriver.click(screen, "查询");
		LinearLayout charts = (LinearLayout) screen.findViewById(R.id.home_env_history_content_layout);
		String[] labels = labels(charts, 0);
		assertTrue(labels.length + " points", labels.length >= 37 && labels.length <= 40);
		double[] values = values(charts, 0, 0);
		for (double v : values) {
			// Every reading of that location must lie between 3.7 and 4.7.
			assertTrue(v + "", v > 3.7 && v < 4.7);
		}
	}

	@Test
	public void historyAlertsOnEmptyTimesAndChartsNothingWithoutLocationOrReadings() {
		AppDriver.main();
		Activity screen = AppDriver.open(6, "历史查询");
		LinearLayout charts = (LinearLayout) screen.findViewById(R.id.home_env_history_content_layout);
		// With no begin time the search stops at an alert for the begin date; with a begin but no
		// end, at one for the end date, and nothing is charted.
		AppDriver.click(screen, "查询");
		assertEquals("开始日期不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pick(screen.findViewById(R.id.home_env_history_begintime), R.id.datetimepicker_hour_decrement_btn, 5);
		AppDriver.click(screen, "查询");
		assertEquals("结束日期不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, charts.getChildCount());
		pick(screen.findViewById(R.id.home_env_history_endtime), 0, 0);
		AppDriver.click(screen, "查询");
		// no location chosen: sensorId null, an empty chart
		assertEquals(0, labels(charts, 0).length);
		screen.findViewById(R.id.home_env_history_text).performClick();
		// Choosing the first location makes the same window chart readings.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppDriver.click(screen, "查询");
		assertTrue(labels(charts, 0).length > 0);
		// 48..72 hours ago the sensors were down: begin 68 h, end 52 h ago
		pick(screen.findViewById(R.id.home_env_history_endtime), R.id.datetimepicker_hour_decrement_btn, 52);
		// The begin picker opens at the 5 h-back time picked above, so 63 more hour steps reach 68
		// h back.
		pick(screen.findViewById(R.id.home_env_history_begintime), R.id.datetimepicker_hour_decrement_btn, 63);
		AppDriver.click(screen, "查询");
		// each query's chart replaces the one before
		assertEquals(1, charts.getChildCount());
		assertEquals(0, labels(charts, 0).length);
	}

	@Test
	public void pickerStepsEachFieldAndHandsTheDateTime() throws Exception {
		AppDriver.main();
		Activity screen = AppDriver.open(6, "历史查询");
		TextView begin = (TextView) screen.findViewById(R.id.home_env_history_begintime);
		begin.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		// The dialog title shows the full date-time; parsing it gives the picker's starting value
		// to compare against.
		c.setTime(f.parse(((TextView) d.findViewById(R.id.dialog_title_text)).getText().toString()));
		// Each row holds a button, the Calendar field it steps and the amount; after every press
		// the title must match Calendar arithmetic, with carries into the next field.
		int[][] steps = { { R.id.datetimepicker_year_increment_btn, Calendar.YEAR, 1 },
				{ R.id.datetimepicker_month_decrement_btn, Calendar.MONTH, -1 },
				{ R.id.datetimepicker_day_increment_btn, Calendar.DAY_OF_YEAR, 1 },
				{ R.id.datetimepicker_hour_decrement_btn, Calendar.HOUR_OF_DAY, -1 },
				{ R.id.datetimepicker_minute_increment_btn, Calendar.MINUTE, 1 },
				{ R.id.datetimepicker_second_decrement_btn, Calendar.SECOND, -1 } };
		for (int[] step : steps) {
			d.findViewById(step[0]).performClick();
			c.add(step[1], step[2]);
			assertEquals(f.format(c.getTime()), ((TextView) d.findViewById(R.id.dialog_title_text)).getText().toString());
		}
		// Year and month show unpadded, the month counted from 1 though Calendar counts from 0;
		// seconds show as two digits.
		assertEquals(String.valueOf(c.get(Calendar.YEAR)), text(d, R.id.datetimepicker_year_edit));
		assertEquals(String.valueOf(c.get(Calendar.MONTH) + 1), text(d, R.id.datetimepicker_month_edit));
		assertEquals(String.format("%02d", c.get(Calendar.SECOND)), text(d, R.id.datetimepicker_second_edit));
		// The day field must not accept typing.
		assertTrue(!d.findViewById(R.id.datetimepicker_day_edit).isEnabled());
		d.findViewById(R.id.dialog_button_positive).performClick();
		// Confirming writes the same format into the label and closes the dialog.
		assertEquals(f.format(c.getTime()), begin.getText().toString());
		assertTrue(!d.isShowing());
	}

	/** Presses a button of the 选择曲线类型 dialog (its listener runs from the looper). */
	private static void choose(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppDriver.settle();
	}

	/** A chart screen for sensor 02A02 of MK02, started as its list starts it. */
	private static Activity chart(Class<? extends Activity> type) {
		// Builds the intent the list would send, for a sensor of the second mine, without going
		// through the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("mineId", "MK02")
				.putExtra("sensorId", "02A02");
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the chart screen while the server is slow; true when the main thread stayed free. */
	private static boolean opensFree(final Class<? extends Activity> type) {
		// A bare view whose click builds the screen, so staysFree times the screen's whole
		// start-up while the server is slowed.
		View open = new View(RuntimeEnvironment.getApplication());
		open.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chart(type);
			}
		});
		return AppDriver.staysFree(open);
	}

	/** Picks the last hour on a 历史曲线 screen and searches while the server is slow. */
	private static boolean searchesFree(Class<? extends Activity> type, int begin, int end, int search) {
		Activity hs = chart(type);
		// Picks the last hour first so the search runs on a filled-in range.
		pick(hs.findViewById(begin), R.id.datetimepicker_hour_decrement_btn, 1);
		pick(hs.findViewById(end), 0, 0);
		return AppDriver.staysFree(hs.findViewById(search));
	}

	/** Picks the begin time, searches; the points of the chart, which must be the only one. */
	private static int search(Activity hs, int begin, int button, int times, int search, int layout) {
		pick(hs.findViewById(begin), button, times);
		hs.findViewById(search).performClick();
		AppDriver.settle();
		// Exactly one chart after each search shows that a new search replaces the old chart
		// instead of adding one.
		assertEquals(1, ((ViewGroup) hs.findViewById(layout)).getChildCount());
		return labels(hs.findViewById(layout), 0).length;
	}

	/** Opens the picker from its label, presses the button n times, then 确定. */
	private static void pick(View label, int button, int times) {
		label.performClick();
		// The dialog the label's click opened is the latest one.
		Dialog d = ShadowDialog.getLatestDialog();
		for (int i = 0; i < times; i++) {
			d.findViewById(button).performClick();
		}
		// With times 0 this confirms whatever value the picker opened with.
		d.findViewById(R.id.dialog_button_positive).performClick();
	}

	/** Readings every 2 s, labelled HH:mm:ss, within the ten seconds before now. */
	private static void assertLastTenSeconds(String[] labels) {
		// Ten seconds at one reading per 2 s gives five points, give or take one at the edges.
		assertTrue(labels.length + " points", labels.length >= 4 && labels.length <= 6);
		String now = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis());
		// The window reaches 12 s back, 2 s more than ten, to allow for time passed since loading.
		String from = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis() - 12000);
		for (String label : labels) {
			// Labels compare as text; when the window crosses midnight, from sorts after now and
			// the check is skipped.
			assertTrue(label, from.compareTo(now) > 0 || label.compareTo(from) >= 0 && label.compareTo(now) <= 0);
		}
	}
}
