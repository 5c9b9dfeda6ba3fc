/*
 * Drives home areas 1 and 2 through AppDriver under Robolectric and checks what each screen shows
 * after a search. Each test starts from AppDriver.main(), opens a screen by area number and row
 * title, may pick a day offset in the date field, presses 查询, and reads rows or cards from the
 * layout by view id. The curve tests open a chart from the main menu with menu(main, title) and
 * compare its points with totals summed from the list, so the list and the chart must come from
 * the same day's data. A back press on the current activity of HomeActivityWrapper.group returns
 * to the list before the next menu item opens.
 */
package com.prinerel.mes;

import static com.prinerel.mes.AppDriver.current;
import static com.prinerel.mes.AppDriver.day;
import static com.prinerel.mes.AppDriver.labels;
import static com.prinerel.mes.AppDriver.menu;
import static com.prinerel.mes.AppDriver.pick;
import static com.prinerel.mes.AppDriver.text;
import static com.prinerel.mes.AppDriver.values;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.prinerel.mes.ui.ContentAActivity;
import com.prinerel.mes.ui.ContentBActivity;
import com.prinerel.mes.ui.ContentCActivity;
import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.crreate.CQxt;
import com.prinerel.mes.ui.crreate.JQxt;
import com.prinerel.mes.ui.home.HomeActivityWrapper;
import com.prinerel.mes.ui.kucun.KQxt;
import com.prinerel.mes.ui.kucun.RQxt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Home areas 01–02: notices, 生产实绩, 库存管理, 值班情况, 重点工程 and their curves. */
@RunWith(RobolectricTestRunner.class)
public class ProductionTest {
	/** the stand-in's day without data (ProductionServices.EMPTY_DAY) */
	static final int EMPTY_DAY = 10;
	/** the area's list screens, each with the curves of its menu */
	static final String[][] SCREENS = { { "生产实绩", "进尺曲线", "产量曲线" }, { "库存管理", "日销曲线", "库存曲线" }, { "值班情况" }, { "重点工程" } };

	@Test
	public void noticesShowOneCardPerNotice() {
		AppDriver.main();
		Activity notices = AppDriver.open(1, "通知通告");
		assertTrue(notices instanceof ContentAActivity);
		ViewGroup cards = (ViewGroup) notices.findViewById(R.id.content_a_layout);
		// Four cards are expected, one per notice, and the third card (index 2) must carry day(3)
		// in its content_a_text3 field.
		assertEquals(4, cards.getChildCount());
		assertEquals("关于做好年末安全生产工作的通知", text(cards.getChildAt(0), R.id.content_a_text1));
		assertEquals(day(3), text(cards.getChildAt(2), R.id.content_a_text3));
	}

	@Test
	public void todoAndApplicationScreensOpen() {
		AppDriver.main();
		assertTrue(AppDriver.open(1, "我的代办") instanceof ContentBActivity);
		// Back from 我的代办 returns the group to the area list, so the next click can find the 我的申请
		// row.
		current(HomeActivityWrapper.group).onBackPressed();
		AppDriver.click(current(HomeActivityWrapper.group), "我的申请");
		assertTrue(current(HomeActivityWrapper.group) instanceof ContentCActivity);
	}

	@Test
	public void productionListsTheShiftsOfThePickedDayAndItsCurvesChartTheirTotals() {
		MainActivity main = AppDriver.main();
		Activity screen = AppDriver.open(2, "生产实绩");
		// Picks day offset 1 before searching, so the rows below, and point 4 of each curve,
		// belong to day(1).
		pick(screen, R.id.content_a_text, 1);
		AppDriver.click(screen, "查询");
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.content_List_layout);
		// Three shift rows; only the last one makes listcreateresult visible, and that row also
		// carries the day's totals, as the loop and the heji checks show.
		assertEquals(3, rows.getChildCount());
		double jinchi = 0, chanliang = 0;
		// Sums each row's 进尺 and 产量, so the totals row and both curves are checked against the
		// same numbers.
		for (int i = 0; i < 3; i++) {
			jinchi += Double.parseDouble(text(rows.getChildAt(i), R.id.createjinchi));
			chanliang += Double.parseDouble(text(rows.getChildAt(i), R.id.createchanliang));
			assertEquals(i == 2 ? View.VISIBLE : View.GONE, rows.getChildAt(i).findViewById(R.id.listcreateresult).getVisibility());
		}
		assertEquals("早班", text(rows.getChildAt(1), R.id.createbanci));
		// String.valueOf(double) formats the sum, so 12.5 + 7.0 + 3.0 must show as "22.5" and a
		// whole sum such as 22 as "22.0".
		assertEquals(String.valueOf(jinchi), text(rows.getChildAt(2), R.id.createjinchiheji));
		assertEquals(String.valueOf(chanliang), text(rows.getChildAt(2), R.id.createchanliangheji));

		Activity curve = menu(main, "进尺曲线");
		assertTrue(curve instanceof JQxt);
		// values(chart, 0, 0) is series 0 of chart 0. With a series running day(5)..day(0), index
		// 4 is day(1), the day picked above; a delta of 0 demands exact equality.
		assertEquals(jinchi, values(chart(curve), 0, 0)[4], 0);
		// Back to the list, so the menu opens the second curve from the same screen.
		current(HomeActivityWrapper.group).onBackPressed();
		curve = menu(main, "产量曲线");
		assertTrue(curve instanceof CQxt);
		assertEquals(chanliang, values(chart(curve), 0, 0)[4], 0);
	}

	@Test
	public void stockListsThePickedDayAndItsCurvesChartTheDayTotals() {
		MainActivity main = AppDriver.main();
		Activity screen = AppDriver.open(2, "库存管理");
		AppDriver.click(screen, "查询");
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.content_List_layout);
		// Without a pick the list shows the field's initial day: four rows, the first labelled 原煤
		// in its kucunriqi field.
		assertEquals(4, rows.getChildCount());
		assertEquals("原煤", text(rows.getChildAt(0), R.id.kucunriqi));
		double stock = 0, sale = 0;
		for (int i = 0; i < 4; i++) {
			stock += Double.parseDouble(text(rows.getChildAt(i), R.id.kucunkcl));
			sale += Double.parseDouble(text(rows.getChildAt(i), R.id.kucunrxl));
		}
		Activity curve = menu(main, "库存曲线");
		assertTrue(curve instanceof KQxt);
		// Index 5 is the last point of a day(5)..day(0) series, so the list's initial day must be
		// the chart's last day.
		assertEquals(stock, values(chart(curve), 0, 0)[5], 0);
		current(HomeActivityWrapper.group).onBackPressed();
		curve = menu(main, "日销曲线");
		assertTrue(curve instanceof RQxt);
		assertEquals(sale, values(chart(curve), 0, 0)[5], 0);
	}

	@Test
	public void dutyShowsOneCardPerShiftOfThePickedDay() {
		AppDriver.main();
		Activity screen = AppDriver.open(2, "值班情况");
		pick(screen, R.id.content_a_text, 2);
		AppDriver.click(screen, "查询");
		ViewGroup cards = (ViewGroup) screen.findViewById(R.id.content_a_layout);
		assertEquals(3, cards.getChildCount());
		// Card 1 of the three shifts of day(2) shows that date, a space and "8 点班".
		assertEquals(day(2) + " 8 点班", text(cards.getChildAt(1), R.id.zbqkdate));
	}

	@Test
	public void keyWorksShowOneCardPerWorkOfThePickedDay() {
		AppDriver.main();
		Activity screen = AppDriver.open(2, "重点工程");
		pick(screen, R.id.content_a_text, 3);
		AppDriver.click(screen, "查询");
		ViewGroup cards = (ViewGroup) screen.findViewById(R.id.content_a_layout);
		// At least one card is required, and the time of every card must start with day(3) and a
		// space.
		assertTrue(cards.getChildCount() >= 1);
		for (int i = 0; i < cards.getChildCount(); i++) {
			assertTrue(text(cards.getChildAt(i), R.id.zdgcsj).startsWith(day(3) + " "));
		}
	}

	@Test
	public void aDayWithoutDataShowsNoDataAndLeavesTheScreenBlank() {
		AppDriver.main();
		for (String row : new String[] { "生产实绩", "库存管理", "值班情况", "重点工程" }) {
			Activity screen = AppDriver.open(2, row);
			// A first search on the initial day fills the screen, so the zero count below shows
			// that old rows were cleared rather than never shown.
			AppDriver.click(screen, "查询");
			// Reset after the first search, so the toast read below can only come from the
			// empty-day search.
			ShadowToast.reset();
			pick(screen, R.id.content_a_text, EMPTY_DAY);
			AppDriver.click(screen, "查询");
			assertEquals(row, "没有数据", ShadowToast.getTextOfLatestToast());
			// Where AppDriver.list gives null, the cards in content_a_layout are checked instead.
			ViewGroup shown = AppDriver.list(screen) != null ? AppDriver.list(screen) : (ViewGroup) screen.findViewById(R.id.content_a_layout);
			assertEquals(row, 0, shown.getChildCount());
			// Back to the area list before the next row opens.
			screen.onBackPressed();
		}
	}

	@Test
	public void rangeChartsStartOnTheLastSixDaysAndChartTheRangeTheLabelsShow() {
		MainActivity main = AppDriver.main();
		AppDriver.open(2, "库存管理");
		Activity curve = menu(main, "日销曲线");
		// The range fields open on day(5)..day(0), and the labels list those six days from oldest
		// to newest.
		assertEquals(day(5), text(curve, R.id.content_bg_text));
		assertEquals(day(0), text(curve, R.id.content_end_text));
		assertArrayEquals(new String[] { day(5), day(4), day(3), day(2), day(1), day(0) }, labels(chart(curve), 0));

		// 只选开始日: 结束仍是显示的今天; 没有数据的那天不画点
		pick(curve, R.id.content_bg_text, EMPTY_DAY + 2);
		AppDriver.click(curve, "查询");
		assertEquals(day(EMPTY_DAY + 2), text(curve, R.id.content_bg_text));
		String[] labels = labels(chart(curve), 0);
		// Begin day(12) to end day(0) spans 13 days; day(10) has no data and gets no point, which
		// leaves 12 labels ending with today.
		assertEquals(EMPTY_DAY + 2, labels.length);
		assertEquals(day(0), labels[labels.length - 1]);
		assertFalse(Arrays.asList(labels).contains(day(EMPTY_DAY)));

		// End moves to day(8): the days 12..8 minus day(10) leave the four labels 12, 11, 9 and 8.
		pick(curve, R.id.content_end_text, EMPTY_DAY - 2);
		AppDriver.click(curve, "查询");
		assertArrayEquals(new String[] { day(EMPTY_DAY + 2), day(EMPTY_DAY + 1), day(EMPTY_DAY - 1), day(EMPTY_DAY - 2) },
				labels(chart(curve), 0));

		// 开始晚于结束: 没有数据, 不画新图
		ShadowToast.reset();
		// Begin becomes day(0) while the end stays day(8).
		pick(curve, R.id.content_bg_text, 0);
		AppDriver.click(curve, "查询");
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		// The chart still starts at day(12), so the previous range's chart is left in place.
		assertEquals(day(EMPTY_DAY + 2), labels(chart(curve), 0)[0]);
	}

	@Test
	public void searchesAndCurvesLeaveTheScreenFreeWhileTheServerIsSlow() {
		MainActivity main = AppDriver.main();
		for (String[] row : SCREENS) {
			Activity screen = AppDriver.open(2, row[0]);
			// staysFree is checked on the list's search button here and on each curve's menu entry
			// in the inner loop.
			assertTrue(row[0], AppDriver.staysFree(screen.findViewById(R.id.searchButton)));
			for (int i = 1; i < row.length; i++) {
				// The menu is a popup opened by main_setting_btn; the curve item is found by its
				// text in the latest popup window's content view.
				main.findViewById(R.id.main_setting_btn).performClick();
				assertTrue(row[i], AppDriver.staysFree(AppDriver.clickable(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), row[i])));
				current(HomeActivityWrapper.group).onBackPressed();
			}
			screen.onBackPressed();
		}
	}

	@Test
	public void aRefusedSearchClosesTheSpinner() {
		MainActivity main = AppDriver.main();
		// Set once before the loop, so every search on every screen and curve gets the refused
		// answer.
		AppDriver.refuseRequests();
		for (String[] row : SCREENS) {
			Activity screen = AppDriver.open(2, row[0]);
			for (int i = 0; i < row.length; i++) {
				// Index 0 searches the list screen itself; higher indices open that screen's
				// curves from the menu.
				Activity searched = i == 0 ? screen : menu(main, row[i]);
				AppDriver.click(searched, "查询");
				// The latest dialog must be closed after the refusal, and the toast must show
				// 用户名或密码错误.
				assertFalse(row[i], ShadowDialog.getLatestDialog().isShowing());
				assertEquals(row[i], "用户名或密码错误", ShadowToast.getTextOfLatestToast());
				// Only a curve screen is closed here; the list screen is closed after all of its
				// curves.
				if (i > 0) {
					searched.onBackPressed();
				}
			}
			screen.onBackPressed();
		}
	}

	@Test
	public void aSecondSearchScalesTheStockCurvesToTheirOwnPeak() {
		MainActivity main = AppDriver.main();
		AppDriver.open(2, "库存管理");
		for (String item : new String[] { "库存曲线", "日销曲线" }) {
			Activity curve = menu(main, item);
			// The chart is already drawn once the curve opens, as the other tests read it straight
			// away, so this click is the second search.
			AppDriver.click(curve, "查询");
			double peak = 0;
			for (double v : values(chart(curve), 0, 0)) {
				peak = Math.max(peak, v);
			}
			// maxY, read by reflection from the object qxt returns for chart 0, must be 9/8 of the
			// series' peak within 1e-9; a peak of 80 gives 90.
			assertEquals(item, peak * 9 / 8, ReflectionHelpers.<Double>getField(AppDriver.qxt(chart(curve), 0), "maxY"), 1e-9);
			curve.onBackPressed();
		}
	}

	/** The chart layout of a curve screen, showing its one chart. */
	private static ViewGroup chart(Activity curve) {
		// Exactly one chart is allowed, so a search that adds a chart instead of replacing the old
		// one fails here.
		ViewGroup charts = (ViewGroup) curve.findViewById(R.id.content_a_layout);
		assertEquals(1, charts.getChildCount());
		return charts;
	}
}
