/*
 * Drives the monthly plan screen, its two detail dialogs and the output and footage chart screens,
 * and checks shown values against what MesServer's services answer for the same month. Months are
 * offsets from now. calendar sets the day to the first before adding months, month formats the
 * result as yyyy-MM, and search opens 月计划管理, picks that month and presses 查询. serve calls a
 * service directly with the month as its date parameter, so expected values come from the server's
 * own data. Chart helpers require exactly one chart in a layout and read its labels and line
 * values through AppDriver.
 */
package com.prinerel.mes;

import static com.prinerel.mes.AppDriver.pick;
import static com.prinerel.mes.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.prinerel.mes.ui.jihua.ContentJihuaactivity;
import com.prinerel.mes.ui.jihua.MonthFootageManagementChartActivity;
import com.prinerel.mes.ui.jihua.MonthOutputManagementChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import messerver.MesServer;

/** 月计划管理, its detail dialogs and the two month charts. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

	@Test
	public void pickedMonthShowsItsPlan() {
		// The plan two months back is searched, and serve fetches row 0 of the same month's
		// yuejihua answer to compare against.
		Activity screen = search(-2);
		Map<String, String> plan = serve("yuejihua", -2);
		assertEquals(month(-2), text(screen, R.id.jhany));
		assertEquals(plan.get("chanliang"), text(screen, R.id.jhcl));
		assertEquals(plan.get("jinchi"), text(screen, R.id.jhjc));
		// The approval cell shows the fixed text 已审批 for this month.
		assertEquals("已审批", text(screen, R.id.jhqr));
	}

	@Test
	public void outputDialogShowsTheYearAndMonthPlan() {
		Activity screen = search(-2);
		View dialog = detail(screen, R.id.jhcl1);
		// substring(0, 4) of a yyyy-MM string is the year, and substring(5) is the month with any
		// leading zero kept.
		assertEquals(month(-2).substring(0, 4) + "年考核计划", text(dialog, R.id.jlnkhjh));
		assertEquals(serve("yuejihuacl", -2).get("planyear"), text(dialog, R.id.jlnkhzhi));
		assertEquals(month(-2).substring(5) + "月计划", text(dialog, R.id.jhyuefen));
		assertEquals(text(screen, R.id.jhcl), text(dialog, R.id.jhhj));
		// The dialog's total must equal the sum of its two parts, and it must also match the
		// output shown on the plan screen.
		assertEquals(number(dialog, R.id.jhhj), number(dialog, R.id.jhhuicai) + number(dialog, R.id.jhjuejin));
	}

	@Test
	public void footageDialogShowsEachRoadwayKindUnderItsOwnLabel() {
		Activity screen = search(-2);
		View dialog = detail(screen, R.id.jhjc1);
		Map<String, String> plan = serve("yuejihuajc", -2);
		assertEquals(month(-2).substring(5) + "月份", text(dialog, R.id.jcyuefen));
		assertEquals(text(screen, R.id.jhjc), text(dialog, R.id.jcjuejincd));
		assertEquals(plan.get("mixroadway"), text(dialog, R.id.jcbamyh));
		assertEquals(plan.get("rockroadway"), text(dialog, R.id.jcyh));
		int all = number(dialog, R.id.jcjuejincd);
		// The total footage must equal the sum of each of the two breakdowns.
		assertEquals(all, number(dialog, R.id.jckthd) + number(dialog, R.id.jczbhd) + number(dialog, R.id.jchchd));
		assertEquals(all, number(dialog, R.id.jcmeih) + number(dialog, R.id.jcbamyh) + number(dialog, R.id.jcyh)
				+ number(dialog, R.id.jcqitd));
	}

	@Test
	public void monthWithoutPlanShowsNoData() {
		// Four months back has no plan, so the screen toasts and shows no rows, and both detail
		// services answer empty for that month.
		Activity screen = search(-4);
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.content_a_layout)).getChildCount());
		assertEquals(0, serve("yuejihuacl", -4).size() + serve("yuejihuajc", -4).size());
	}

	@Test
	public void outputChartLoadsTheLastYearThenTheMonthsPicked() {
		Activity screen = search(-2);
		screen.findViewById(R.id.month_plan_management_output_img).performClick();
		Activity chart = AppDriver.started(screen, MonthOutputManagementChartActivity.class);
		AppDriver.settle();
		List<String> year = new ArrayList<String>();
		// The first chart covers the twelve months from -11 to 0 and skips -4, which has no plan,
		// so it has 11 labels.
		for (int i = -11; i <= 0; i++) {
			if (i != -4) {
				year.add(month(i));
			}
		}
		assertEquals(year, labels(chart, R.id.month_plan_management_output_chart_content_layout));

		pick(chart, R.id.month_plan_management_output_chart_beginmonth_text, calendar(-6));
		pick(chart, R.id.month_plan_management_output_chart_endmonth_text, calendar(-1));
		chart.findViewById(R.id.month_plan_management_output_chart_search_btn).performClick();
		AppDriver.settle();
		int layout = R.id.month_plan_management_output_chart_content_layout;
		// From -6 to -1 without -4 leaves five months, so index 3 is month -2, which is the month
		// search(-2) showed.
		assertEquals(months(-6, -5, -3, -2, -1), labels(chart, layout));
		assertEquals(number(screen, R.id.jhcl), (int) values(chart, layout, 0)[3]);
		// Series 1 must have a value above zero for that month.
		assertTrue(values(chart, layout, 1)[3] > 0);
	}

	@Test
	public void footageChartShowsPlannedAndActualFootageOfTheMonthsPicked() {
		Activity screen = search(-1);
		screen.findViewById(R.id.month_plan_management_footage_img).performClick();
		Activity chart = AppDriver.started(screen, MonthFootageManagementChartActivity.class);
		// The range -1 to +1 gives three labels: last month, this month and next month.
		pick(chart, R.id.month_plan_management_footage_chart_beginmonth_text, calendar(-1));
		pick(chart, R.id.month_plan_management_footage_chart_endmonth_text, calendar(1));
		chart.findViewById(R.id.month_plan_management_footage_chart_search_btn).performClick();
		AppDriver.settle();
		int layout = R.id.month_plan_management_footage_chart_content_layout;
		assertEquals(months(-1, 0, 1), labels(chart, layout));
		double[] planned = values(chart, layout, 0);
		double[] actual = values(chart, layout, 1);
		// planned[0] is month -1, the month search(-1) left on the plan screen.
		assertEquals(number(screen, R.id.jhjc), (int) planned[0]);
		// planned[2] is next month's plan as the server gives it.
		assertEquals(Double.parseDouble(serve("yuejihua", 1).get("jinchi")), planned[2], 0);
		// 下月尚无实际量: 画作 0
		assertTrue(actual[0] > 0 && actual[1] > 0);
		assertEquals(0, actual[2], 0);
	}

	@Test
	public void chartSearchNeedsBothMonthsAndAReversedRangeIsEmpty() {
		Activity screen = search(-1);
		screen.findViewById(R.id.month_plan_management_footage_img).performClick();
		Activity chart = AppDriver.started(screen, MonthFootageManagementChartActivity.class);
		View search = chart.findViewById(R.id.month_plan_management_footage_chart_search_btn);
		// Pressing search with no begin month shows an alert, and with only a begin month shows a
		// different alert.
		search.performClick();
		assertEquals("开始月份不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pick(chart, R.id.month_plan_management_footage_chart_beginmonth_text, calendar(-1));
		search.performClick();
		assertEquals("结束月份不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An end month before the begin month still draws one chart, but with no labels.
		pick(chart, R.id.month_plan_management_footage_chart_endmonth_text, calendar(-3));
		search.performClick();
		AppDriver.settle();
		assertEquals(Collections.emptyList(), labels(chart, R.id.month_plan_management_footage_chart_content_layout));
		pick(chart, R.id.month_plan_management_footage_chart_endmonth_text, calendar(-1));
		search.performClick();
		AppDriver.settle();
		assertEquals(months(-1), labels(chart, R.id.month_plan_management_footage_chart_content_layout));
	}

	@Test
	public void aRevisedPlanShowsBothRows() {
		// Month -5 has two plan rows; the cast gives access to the screen's progressDialog field.
		ContentJihuaactivity screen = (ContentJihuaactivity) search(-5);
		LinearLayout rows = (LinearLayout) screen.findViewById(R.id.content_a_layout);
		assertEquals(2, rows.getChildCount());
		assertEquals("已审批", text(rows.getChildAt(0), R.id.jhqr));
		assertEquals("待审批", text(rows.getChildAt(1), R.id.jhqr));
		// The second row's output must be exactly 5000 more than the first row's.
		assertEquals(number(rows.getChildAt(0), R.id.jhcl) + 5000, number(rows.getChildAt(1), R.id.jhcl));
		assertFalse(screen.progressDialog.isShowing());
	}

	@Test
	public void screensStayFreeWhileTheServerIsSlow() {
		AppDriver.main();
		Activity screen = AppDriver.open(3, "月计划管理");
		assertTrue(AppDriver.staysFree(screen.findViewById(R.id.searchButton)));
		assertTrue(AppDriver.staysFree(screen.findViewById(R.id.jhcl1)));
		assertTrue(AppDriver.staysFree(screen.findViewById(R.id.jhjc1)));
		screen.findViewById(R.id.month_plan_management_output_img).performClick();
		Activity output = AppDriver.started(screen, MonthOutputManagementChartActivity.class);
		pick(output, R.id.month_plan_management_output_chart_beginmonth_text, calendar(-1));
		pick(output, R.id.month_plan_management_output_chart_endmonth_text, calendar(0));
		assertTrue(AppDriver.staysFree(output.findViewById(R.id.month_plan_management_output_chart_search_btn)));
		// Once the slow search finishes, the chart must still show both picked months.
		assertEquals(months(-1, 0), labels(output, R.id.month_plan_management_output_chart_content_layout));
		screen.findViewById(R.id.month_plan_management_footage_img).performClick();
		Activity footage = AppDriver.started(screen, MonthFootageManagementChartActivity.class);
		pick(footage, R.id.month_plan_management_footage_chart_beginmonth_text, calendar(-1));
		pick(footage, R.id.month_plan_management_footage_chart_endmonth_text, calendar(0));
		assertTrue(AppDriver.staysFree(footage.findViewById(R.id.month_plan_management_footage_chart_search_btn)));
		assertEquals(months(-1, 0), labels(footage, R.id.month_plan_management_footage_chart_content_layout));
	}

	@Test
	public void aRefusedRequestClosesTheSpinner() {
		ContentJihuaactivity screen = (ContentJihuaactivity) search(-2);
		// With requests refused, each detail tap and the query must leave the progress dialog
		// closed.
		AppDriver.refuseRequests();
		screen.findViewById(R.id.jhcl1).performClick();
		AppDriver.settle();
		assertFalse(screen.progressDialog.isShowing());
		screen.findViewById(R.id.jhjc1).performClick();
		AppDriver.settle();
		assertFalse(screen.progressDialog.isShowing());
		AppDriver.click(screen, "查询");
		assertFalse(screen.progressDialog.isShowing());
	}

	/** 月计划管理 opened, the month (months from now) picked, 查询 pressed */
	private static Activity search(int months) {
		AppDriver.main();
		Activity screen = AppDriver.open(3, "月计划管理");
		assertTrue(screen instanceof ContentJihuaactivity);
		// pick sets content_a_text, and the assertion checks that it reads as that month before 查询
		// is pressed.
		pick(screen, R.id.content_a_text, calendar(months));
		assertEquals(month(months), text(screen, R.id.content_a_text));
		AppDriver.click(screen, "查询");
		return screen;
	}

	private static View detail(Activity screen, int cell) {
		screen.findViewById(cell).performClick();
		AppDriver.settle();
		// The detail cell's click must have left a showing dialog, and its content view is
		// returned for reading cells.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getView();
	}

	private static Calendar calendar(int months) {
		Calendar c = Calendar.getInstance();
		// Setting the day to the first before adding months makes every offset land on the first
		// day of its month, whatever today's date is.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		return c;
	}

	private static String month(int months) {
		return new SimpleDateFormat("yyyy-MM").format(calendar(months).getTime());
	}

	private static List<String> months(int... months) {
		List<String> out = new ArrayList<String>();
		for (int m : months) {
			out.add(month(m));
		}
		return out;
	}

	/** the server's own answer for that month, row 0 (or empty) */
	private static Map<String, String> serve(String service, int months) {
		Map<String, MesServer.Service> services = ReflectionHelpers.getStaticField(MesServer.class, "SERVICES");
		try {
			// The answer is cast to a list of string maps; any exception from the service is
			// rethrown unchecked so callers need no throws clause.
			List<Map<String, String>> rows = (List<Map<String, String>>) services.get(service)
					.answer(Collections.singletonMap("date", month(months)));
			return rows.isEmpty() ? Collections.<String, String>emptyMap() : rows.get(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static int number(Activity screen, int id) {
		// The cell text must be a plain integer, or parseInt throws and the test fails.
		return Integer.parseInt(text(screen, id));
	}

	private static int number(View root, int id) {
		return Integer.parseInt(text(root, id));
	}

	/** the chart layout, showing its one chart */
	private static LinearLayout chart(Activity screen, int layout) {
		LinearLayout content = (LinearLayout) screen.findViewById(layout);
		// Exactly one child is required, so labels and values fail when the chart is missing or
		// drawn twice.
		assertEquals(1, content.getChildCount());
		return content;
	}

	private static List<String> labels(Activity screen, int layout) {
		// Labels are read from the chart at child index 0.
		return Arrays.asList(AppDriver.labels(chart(screen, layout), 0));
	}

	private static double[] values(Activity screen, int layout, int line) {
		// line picks the series: 0 and 1 are the two lines the tests compare.
		return AppDriver.values(chart(screen, layout), 0, line);
	}
}
