/*
 * Checks the 隐患管理 and 三违管理 screens of home area 4 and their 曲线图 charts through AppDriver under
 * Robolectric. Every test calls screen(), which opens MainActivity and keeps it in the main field,
 * so menu(main, ...) works only after screen() in the same test. The list checks read one column
 * of texts from every row of AppDriver.list by view id, then compare counts with count() and order
 * with assertSorted. The chart checks read the chart's xLabels, y, count and maxY fields by
 * reflection.
 */
package com.prinerel.mes;

import static com.prinerel.mes.AppDriver.day;
import static com.prinerel.mes.AppDriver.list;
import static com.prinerel.mes.AppDriver.menu;
import static com.prinerel.mes.AppDriver.pick;
import static com.prinerel.mes.AppDriver.qxt;
import static com.prinerel.mes.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.aq.sw.AqQxt;
import com.prinerel.mes.ui.aq.yh.YhQxt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 隐患管理, 三违管理 and their charts. The stand-in has no records 3 days back. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {

	@Test
	public void dangersOfTheDayShowWithCountsAndSortByHeader() {
		Activity s = screen("隐患管理");
		assertEquals(day(0), text(s, R.id.content_a_text));
		AppDriver.click(s, "查询");
		// zt holds each row's 状态 text in list order.
		List<String> zt = column(s, R.id.yhzt);
		assertFalse(zt.isEmpty());
		// Each count field must equal how often its status occurs in the rows, compared as a
		// decimal string.
		assertEquals(text(s, R.id.yhchaoqi), count(zt, "超期"));
		assertEquals(text(s, R.id.yhweichuli), count(zt, "未处理"));
		assertEquals(text(s, R.id.yhycl), count(zt, "已处理"));
		// after 查询 the direction is "null": the first header tap sorts descending
		AppDriver.click(s, "等级");
		assertSorted(column(s, R.id.yhdj), true);
		// one direction for both headers: the next tap sorts the other way
		AppDriver.click(s, "状态");
		assertSorted(column(s, R.id.yhzt), false);
		// Sorting must keep every row: the 状态 column is as long as before.
		assertEquals(zt.size(), column(s, R.id.yhzt).size());
	}

	@Test
	public void dangerCountShowsOnlyThatKindAndARowItsDetails() {
		Activity s = screen("隐患管理");
		AppDriver.click(s, "查询");
		String untreated = text(s, R.id.yhweichuli);
		// A tap on the 未处理 count filters the list to that status; tap also calls AppDriver.settle
		// before the rows are read.
		tap(s, R.id.yhweichuli);
		List<String> zt = column(s, R.id.yhzt);
		// After the filter the row count equals the count shown, and every row is 未处理.
		assertEquals(untreated, String.valueOf(zt.size()));
		assertEquals(untreated, count(zt, "未处理"));
		// a header keeps the kind chosen
		AppDriver.click(s, "等级");
		// Every row is 未处理, so this equality holds in any order; it proves the filter survived the
		// sort, not the order of the rows.
		assertEquals(zt, column(s, R.id.yhzt));
		assertSorted(column(s, R.id.yhdj), true);

		String name = column(s, R.id.yhname).get(0);
		// Clicking the first row opens an AlertDialog whose ihitmnr text must match that row's
		// yhname.
		row(s, 0).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(name, ((TextView) d.findViewById(R.id.ihitmnr)).getText().toString());
		// The record's date must start with day(0) and a space, the day searched.
		assertTrue(((TextView) d.findViewById(R.id.yhitmdate)).getText().toString().startsWith(day(0) + " "));
		assertFalse(text(d, R.id.ihitmdz).isEmpty());
	}

	@Test
	public void dangerChartShowsTotalsAndUntreatedOverTheRangeShown() {
		Activity s = screen("隐患管理");
		AppDriver.click(s, "查询");
		int total = column(s, R.id.yhzt).size();
		// The chart's second series counts both 超期 and 未处理 rows; 2 overdue and 3 untreated give 5.
		int untreated = Integer.parseInt(text(s, R.id.yhchaoqi)) + Integer.parseInt(text(s, R.id.yhweichuli));
		Activity q = menu(main, "曲线图");
		assertTrue(q instanceof YhQxt);
		// begin five days back, end today, each label its own
		assertEquals(day(5), text(q, R.id.content_bg_text));
		assertEquals(day(0), text(q, R.id.content_end_text));
		Object chart = chart(q);
		String[] x = ReflectionHelpers.getField(chart, "xLabels");
		// substring(5) drops the first five characters of a day text, which is the form the x
		// labels take.
		assertEquals(day(0).substring(5), x[x.length - 1]);
		assertFalse(Arrays.asList(x).contains(day(3).substring(5)));
		// count is one more than the number of labels; five labels give 6.
		assertEquals(x.length + 1, ((Integer) ReflectionHelpers.getField(chart, "count")).intValue());
		List<double[]> y = ReflectionHelpers.getField(chart, "y");
		// Index x.length - 1 is the last label, day(0): series 0 must equal the list's row total,
		// and series 1 the untreated sum.
		assertEquals(total, y.get(0)[x.length - 1], 0);
		assertEquals(untreated, y.get(1)[x.length - 1], 0);
		// the same range again: the same top of the y axis
		double top = ReflectionHelpers.<Double>getField(chart, "maxY");
		AppDriver.click(q, "查询");
		assertEquals(top, ReflectionHelpers.<Double>getField(chart(q), "maxY"), 0);

		// Both fields are picked before a single search, and the text checks confirm both picks
		// took effect before 查询.
		pick(q, R.id.content_bg_text, 14);
		pick(q, R.id.content_end_text, 10);
		assertEquals(day(14), text(q, R.id.content_bg_text));
		assertEquals(day(10), text(q, R.id.content_end_text));
		AppDriver.click(q, "查询");
		x = ReflectionHelpers.getField(chart(q), "xLabels");
		assertEquals(day(14).substring(5), x[0]);
		assertEquals(day(10).substring(5), x[x.length - 1]);
		assertEquals(4, x.length); // 14..10 back without 13
	}

	@Test
	public void violationsOfTheDayShowWithCountsSortKindAndDetails() {
		Activity s = screen("三违管理");
		AppDriver.click(s, "查询");
		List<String> xz = column(s, R.id.swxz);
		// The 一般 and 严重 counts must equal how often each 性质 occurs in the rows.
		assertEquals(text(s, R.id.aqyb), count(xz, "一般"));
		assertEquals(text(s, R.id.aqyz), count(xz, "严重"));
		// after 查询 the direction is "null": the first header tap sorts descending
		AppDriver.click(s, "性质");
		assertSorted(column(s, R.id.swxz), true);
		// A second tap on the same header flips the order to ascending.
		AppDriver.click(s, "性质");
		assertSorted(column(s, R.id.swxz), false);
		// A tap on the 严重 count filters the rows to that 性质.
		tap(s, R.id.aqyz);
		xz = column(s, R.id.swxz);
		assertEquals(text(s, R.id.aqyz), String.valueOf(xz.size()));
		assertEquals(text(s, R.id.aqyz), count(xz, "严重"));

		String person = column(s, R.id.swxm).get(0);
		String money = column(s, R.id.swfk).get(0);
		// The first row's dialog must repeat its swxm and swfk texts, and its 性质 is 严重 because
		// only 严重 rows remain.
		row(s, 0).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(person, text(d, R.id.aqxm));
		assertEquals(money, text(d, R.id.aqfkje));
		assertEquals("严重", text(d, R.id.aqxz1));
		assertTrue(text(d, R.id.aqfxrq).startsWith(day(0) + " "));
	}

	@Test
	public void violationChartShowsTotalSeriousAndGeneralPerDay() {
		Activity s = screen("三违管理");
		AppDriver.click(s, "查询");
		String yb = text(s, R.id.aqyb), yz = text(s, R.id.aqyz);
		Activity q = menu(main, "曲线图");
		assertTrue(q instanceof AqQxt);
		assertEquals(day(5), text(q, R.id.content_bg_text));
		assertEquals(day(0), text(q, R.id.content_end_text));
		Object chart = chart(q);
		String[] x = ReflectionHelpers.getField(chart, "xLabels");
		assertEquals(5, x.length); // 5..0 back without 3
		List<double[]> y = ReflectionHelpers.getField(chart, "y");
		for (int i = 0; i < x.length; i++) {
			// On every day series 0 is the sum of series 1 and 2; 2 严重 and 3 一般 give 5.
			assertEquals(y.get(0)[i], y.get(1)[i] + y.get(2)[i], 0);
		}
		// The last point, day(0), matches the list's counts: series 1 holds 严重 and series 2 holds
		// 一般.
		assertEquals(Double.parseDouble(yz), y.get(1)[x.length - 1], 0);
		assertEquals(Double.parseDouble(yb), y.get(2)[x.length - 1], 0);
		double top = ReflectionHelpers.<Double>getField(chart, "maxY");
		AppDriver.click(q, "查询");
		assertEquals(top, ReflectionHelpers.<Double>getField(chart(q), "maxY"), 0);

		// Begin moves to day(2) while the end stays day(0), so the search covers three days, all
		// with records.
		pick(q, R.id.content_bg_text, 2);
		AppDriver.click(q, "查询");
		assertEquals(3, ((String[]) ReflectionHelpers.getField(chart(q), "xLabels")).length); // 2..0 back
	}

	@Test
	public void aDayOrRangeWithoutRecordsShowsNoDataAndNoOldRows() {
		String[] names = { "隐患管理", "三违管理" };
		// Pairs each screen with one count field that must be emptied by a search that finds no
		// records.
		int[] counts = { R.id.yhweichuli, R.id.aqyb };
		for (int i = 0; i < names.length; i++) {
			Activity s = screen(names[i]);
			AppDriver.click(s, "查询");
			// The count is filled first, so the empty text below proves the old count was cleared.
			assertFalse(text(s, counts[i]).isEmpty());
			pick(s, R.id.content_a_text, 3);
			// Reset just before the search, so the toast read below comes from this search.
			ShadowToast.reset();
			AppDriver.click(s, "查询");
			assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
			assertEquals(0, list(s).getChildCount());
			assertEquals("", text(s, counts[i]));
		}
		// main is the one from the last screen() call, the 三违管理 one, so this chart belongs to
		// 三违管理.
		Activity q = menu(main, "曲线图");
		pick(q, R.id.content_bg_text, 3);
		// Begin and end are both day(3), a range that holds only the day without records.
		pick(q, R.id.content_end_text, 3);
		ShadowToast.reset();
		AppDriver.click(q, "查询");
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		// The old chart remains: the layout still holds one child after the empty search.
		assertEquals(1, ((ViewGroup) q.findViewById(R.id.content_a_layout)).getChildCount());
	}

	@Test
	public void searchesLeaveTheScreenFreeWhileTheServerIsSlow() {
		for (String name : new String[] { "隐患管理", "三违管理" }) {
			Activity s = screen(name);
			assertTrue(name, AppDriver.staysFree(s.findViewById(R.id.searchButton)));
			// Rows must be present once the slow search has ended.
			assertTrue(list(s).getChildCount() > 0);
			Activity q = menu(main, "曲线图");
			assertTrue(name, AppDriver.staysFree(q.findViewById(R.id.searchButton)));
			// chart() asserts that exactly one chart is in the layout after the slow load.
			chart(q);
		}
	}

	@Test
	public void aRefusedSearchClosesTheSpinnerAndLeavesNoOldRows() {
		for (String name : new String[] { "隐患管理", "三违管理" }) {
			Activity s = screen(name);
			// One search with requests allowed first, so rows exist before the refusal.
			AppDriver.click(s, "查询");
			// The refusal is set after that search, so it applies to the next click and to the
			// chart search below.
			AppDriver.refuseRequests();
			AppDriver.click(s, "查询");
			assertFalse(name, spinner(s).isShowing());
			// no old row is left to tap without its record
			assertEquals(0, list(s).getChildCount());
			Activity q = menu(main, "曲线图");
			AppDriver.click(q, "查询");
			assertFalse(name, spinner(q).isShowing());
		}
	}

	/**
	 * Set by screen() and read by the menu calls in the tests.
	 */
	private MainActivity main;

	private static ProgressDialog spinner(Activity s) {
		// Reads the activity's progressDialog field by reflection, so the activity needs a field
		// of that name.
		return ReflectionHelpers.getField(s, "progressDialog");
	}

	private Activity screen(String row) {
		main = AppDriver.main();
		// Area 4 of the home screen holds both 隐患管理 and 三违管理.
		return AppDriver.open(4, row);
	}

	private static void tap(Activity s, int id) {
		s.findViewById(id).performClick();
		AppDriver.settle();
	}

	/** The BaseQxt of the one chart in the layout. */
	private static Object chart(Activity q) {
		ViewGroup charts = (ViewGroup) q.findViewById(R.id.content_a_layout);
		// Exactly one chart: a repeated search must replace the chart, not add a second one.
		assertEquals(1, charts.getChildCount());
		return qxt(charts, 0);
	}

	private static View row(Activity s, int i) {
		return list(s).getChildAt(i);
	}

	/**
	 * Collects one text per row in list order; list(s) is looked up again on each pass.
	 */
	private static List<String> column(Activity s, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list(s).getChildCount(); i++) {
			out.add(text(row(s, i), id));
		}
		return out;
	}

	/**
	 * Gives the frequency as a string, so it compares directly with a count field; [未处理, 已处理, 未处理]
	 * and 未处理 give "2".
	 */
	private static String count(List<String> values, String value) {
		return String.valueOf(Collections.frequency(values, value));
	}

	/**
	 * Sorts a copy in String.compareTo order, which compares UTF-16 code units rather than using a
	 * locale collation, and reverses it for desc; [C, A, B] sorted desc is [C, B, A].
	 */
	private static void assertSorted(List<String> values, boolean desc) {
		List<String> sorted = new ArrayList<String>(values);
		Collections.sort(sorted);
		if (desc) {
			Collections.reverse(sorted);
		}
		assertEquals(sorted, values);
	}
}
