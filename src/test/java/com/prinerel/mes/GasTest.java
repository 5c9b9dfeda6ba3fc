/*
 * Tests for home area 05's screens: the gas daily report, the gas dispatch account and the
 * extraction report. Each expected value is computed from messerver.GasServices for the same day
 * and compared with what the screen shows. A day is a local midnight n days back, from midnight().
 * pick() sets it in the screen's date picker, and then "查询" is clicked. The dispatch tests choose
 * their day with dayWhere, by whether any CH4 reading reaches GasServices.CH4_LIMIT. The
 * extraction report is checked twice: by the URL its WebView loads, and by fetching that page over
 * HTTP.
 */
package com.prinerel.mes;

import static com.prinerel.mes.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.home.ventilation.ExtractionDailyReportActivity;
import com.prinerel.mes.ui.home.ventilation.GasDailyReportActivity;
import com.prinerel.mes.ui.home.ventilation.GasDispatchAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import messerver.GasServices;
import messerver.MesServer;

/** Home area 05: 瓦斯日报, 瓦斯调度台帐, 抽采日报. */
@RunWith(RobolectricTestRunner.class)
public class GasTest {

	@Test
	public void gasDailyReportListsThePickedDay() {
		AppDriver.main();
		Activity screen = AppDriver.open(5, "瓦斯日报");
		assertTrue(screen instanceof GasDailyReportActivity);
		// the first load sends the creation instant: today's readings
		assertEquals(gasRows(System.currentTimeMillis()), rows(screen, R.id.gasdailyreport_content_layout));
		// The picked day's midnight is the instant the query sends, so its rows must match gasRows
		// of the same value.
		long day = pick(screen, R.id.gasdailyreport_text, 2);
		AppDriver.click(screen, "查询");
		assertEquals(gasRows(day), rows(screen, R.id.gasdailyreport_content_layout));
	}

	@Test
	public void gasDailyReportLoadsOffTheMainThreadAndClosesItsSpinnerOnFailure() {
		AppDriver.main();
		Activity screen = AppDriver.open(5, "瓦斯日报");
		// The query button is found by its label; clicking it again without a new day reloads
		// today's rows.
		assertTrue(AppDriver.staysFree(AppDriver.clickable(screen.getWindow().getDecorView(), "查询")));
		assertEquals(gasRows(System.currentTimeMillis()), rows(screen, R.id.gasdailyreport_content_layout));
		// From here on requests are refused, so the next query must close its progress dialog and
		// show the server's message.
		AppDriver.refuseRequests();
		AppDriver.click(screen, "查询");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dispatchAccountShowsTheDaysStateRowsAndMessage() {
		AppDriver.main();
		Activity screen = AppDriver.open(5, "瓦斯调度台账");
		assertTrue(screen instanceof GasDispatchAccountActivity);
		// This day has data and at least one reading at or above the limit; daysAgo turns it back
		// into the offset pick() needs.
		long day = dayWhere(true);
		pick(screen, R.id.gas_dispatch_account_text, daysAgo(day));
		AppDriver.click(screen, "查询");
		// One reading at or above the limit is enough to show the abnormal state.
		assertEquals("异常", text(screen, R.id.gas_dispatch_account_schedule_state));
		assertEquals(GasServices.dispatch(day).get("reportState"), text(screen, R.id.gas_dispatch_account_report_state));
		assertEquals(GasServices.dispatch(day).get("originator"), text(screen, R.id.gas_dispatch_account_originator));
		// Dispatch rows have three cells (position, CH4, CO2), while daily report rows also start
		// with restreenm.
		List<List<String>> expected = new ArrayList<List<String>>();
		for (Map<String, String> g : GasServices.gas(day)) {
			expected.add(Arrays.asList(g.get("positionname"), g.get("ch4"), g.get("co2")));
		}
		assertEquals(expected, rows(screen, R.id.gas_dispatch_account_content_layout));

		AlertDialog message = tapState(screen);
		assertEquals("重点调度情况", shadowOf(message).getTitle().toString());
		for (Map<String, String> g : GasServices.gas(day)) {
			// Only readings at or above the limit are named in the message, each as its position
			// and CH4 value separated by one space.
			boolean over = Double.parseDouble(g.get("ch4")) >= GasServices.CH4_LIMIT;
			assertEquals(over, shadowOf(message).getMessage().toString().contains(g.get("positionname") + " " + g.get("ch4")));
		}
	}

	@Test
	public void dayUnderTheLimitIsNormal() {
		AppDriver.main();
		Activity screen = AppDriver.open(5, "瓦斯调度台账");
		pick(screen, R.id.gas_dispatch_account_text, daysAgo(dayWhere(false)));
		AppDriver.click(screen, "查询");
		assertEquals("正常", text(screen, R.id.gas_dispatch_account_schedule_state));
		// A day with no reading at the limit gets one fixed sentence instead of a list.
		assertEquals("各测点瓦斯正常, 无重点调度事项", shadowOf(tapState(screen)).getMessage().toString());
	}

	@Test
	public void extractionReportIsARowOfArea05AndLoadsThePickedDaysPage() throws Exception {
		MainActivity main = AppDriver.main();
		Activity screen = AppDriver.open(5, "抽采日报");
		assertTrue(screen instanceof ExtractionDailyReportActivity);
		// The title bar takes the row's name once the report opens.
		assertEquals("抽采日报", ((TextView) main.findViewById(R.id.main_title_text)).getText().toString());
		long day = pick(screen, R.id.extractiondailyreport_text, 3);
		AppDriver.click(screen, "查询");
		String url = shadowOf((WebView) screen.findViewById(R.id.extractiondailyreport_content_webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(MesServer.settings().getProperty("reporturl")));
		// The '&' after the millis keeps a longer number that starts with the same digits from
		// matching.
		assertTrue(url, url.contains("date=" + day + "&"));
		// The page is fetched directly, so its table can be checked as text.
		String page = fetch(url, 200);
		double flow = 0, pure = 0;
		for (Map<String, String> x : GasServices.extraction(day)) {
			assertTrue(page.contains("<td>" + x.get("site") + "</td><td>" + x.get("concentration") + "</td><td>" + x.get("flow") + "</td>"));
			flow += Double.parseDouble(x.get("flow"));
			// The pure amount of a row is flow × concentration / 100.
			pure += Double.parseDouble(x.get("flow")) * Double.parseDouble(x.get("concentration")) / 100;
		}
		// The total concentration is the flow-weighted mean: flows 10 and 30 at 40 % and 20 % give
		// pure 4 + 6 = 10, concentration 10 / 40 × 100 = 25.0, flow 40.0 and pure 10.00.
		assertTrue(page, page.contains(String.format("<td>合计</td><td>%.1f</td><td>%.1f</td><td>%.2f</td>", pure / flow * 100, flow, pure)));
	}

	@Test
	public void dayWithoutDataShowsEmptyLists() throws Exception {
		AppDriver.main();
		long empty = midnight(4);
		// This is a precondition: the chosen day must have no gas readings at all.
		assertTrue(GasServices.gas(empty).isEmpty());
		Activity screen = AppDriver.open(5, "瓦斯日报");
		pick(screen, R.id.gasdailyreport_text, 4);
		AppDriver.click(screen, "查询");
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.gasdailyreport_content_layout)).getChildCount());

		screen.onBackPressed();
		screen = AppDriver.open(5, "瓦斯调度台账");
		// The dispatch account loads rows when it opens, so an empty list later can only come from
		// the query clearing them.
		assertTrue(((LinearLayout) screen.findViewById(R.id.gas_dispatch_account_content_layout)).getChildCount() > 0);
		pick(screen, R.id.gas_dispatch_account_text, 4);
		AppDriver.click(screen, "查询");
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.gas_dispatch_account_content_layout)).getChildCount());

		String base = MesServer.settings().getProperty("reporturl") + "htmlAdapter!requestExtractionDailyReport.ac?date=";
		String page = fetch(base + empty, 200);
		// A day without data gets a notice and no table.
		assertTrue(page.contains("没有数据") && !page.contains("<table"));
		// A date that is not a number is answered with status 400.
		fetch(base + "x", 400);
	}

	/** Opens the screen's date picker and sets the day n days ago; that day's midnight. */
	private static long pick(Activity screen, int label, int daysAgo) {
		// The day is set through the screen's own picker, then the label is checked to show it.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(midnight(daysAgo));
		AppDriver.pick(screen, label, c);
		// Calendar.MONTH counts from 0, so 1 is added; month and day are not zero-padded.
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日",
				text(screen, label));
		return c.getTimeInMillis();
	}

	private static AlertDialog tapState(Activity screen) {
		// Tapping the state label opens the dispatch message after a background request, so settle
		// runs before the dialog is read.
		screen.findViewById(R.id.gas_dispatch_account_schedule_state).performClick();
		AppDriver.settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static long midnight(int daysAgo) {
		// Uses the local time zone: the time fields are cleared, then whole days are taken off, so
		// a day across a clock change is still one calendar day.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_YEAR, -daysAgo);
		return c.getTimeInMillis();
	}

	private static int daysAgo(long day) {
		// day must be a value midnight() can return for some n ≥ 0, or this loop never ends.
		for (int n = 0;; n++) {
			if (midnight(n) == day) {
				return n;
			}
		}
	}

	/** A recent day with data whose CH4 readings reach the limit (or stay under it). */
	private static long dayWhere(boolean over) {
		// Searches days 1 to 59 back and skips days without readings; high is true as soon as any
		// CH4 reading reaches the limit.
		for (int n = 1; n < 60; n++) {
			boolean high = false;
			for (Map<String, String> g : GasServices.gas(midnight(n))) {
				high |= Double.parseDouble(g.get("ch4")) >= GasServices.CH4_LIMIT;
			}
			if (!GasServices.gas(midnight(n)).isEmpty() && high == over) {
				return midnight(n);
			}
		}
		// No day in that range fits, so the test cannot run.
		throw new AssertionError("no such day");
	}

	private static List<List<String>> gasRows(long day) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (Map<String, String> g : GasServices.gas(day)) {
			// Cell order follows the daily report's row: restreenm, position, CH4, CO2.
			rows.add(Arrays.asList(g.get("restreenm"), g.get("positionname"), g.get("ch4"), g.get("co2")));
		}
		return rows;
	}

	/** The texts of each row the screen added to its list. */
	private static List<List<String>> rows(Activity screen, int layout) {
		LinearLayout list = (LinearLayout) screen.findViewById(layout);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each child of the list must be a LinearLayout of TextViews, or the casts fail.
			LinearLayout row = (LinearLayout) list.getChildAt(i);
			List<String> cells = new ArrayList<String>();
			for (int j = 0; j < row.getChildCount(); j++) {
				cells.add(((TextView) row.getChildAt(j)).getText().toString());
			}
			rows.add(cells);
		}
		return rows;
	}

	private static String fetch(String url, int status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(status, c.getResponseCode());
		// HttpURLConnection gives the body of an error status only through getErrorStream;
		// getInputStream would throw.
		InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		in.close();
		// The body is read byte by byte and decoded as UTF-8, so multibyte characters are not
		// split while reading.
		return out.toString("UTF-8");
	}
}
