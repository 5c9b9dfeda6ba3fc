/*
 * Drives the people screens of home area 7, the phone dialog, the alarm tab and the alarm wrapper
 * through Robolectric, and checks what each screen shows against the answers of the in-process
 * MesServer. Each test starts with AppDriver.main(). It reaches a screen through AppDriver.open,
 * or through next, which returns to the home list with the back button and taps a labelled row, so
 * the current child of HomeActivityWrapper.group is the screen under test. The private helpers
 * read list rows, the screen's progressDialog field and the next started intent. One test swaps a
 * service in MesServer's static SERVICES map and puts it back in a finally block.
 */
package com.prinerel.mes;

import static com.prinerel.mes.AppDriver.current;
import static com.prinerel.mes.AppDriver.list;
import static com.prinerel.mes.AppDriver.menu;
import static com.prinerel.mes.AppDriver.pick;
import static com.prinerel.mes.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.alarm.AlarmActivityWrapper;
import com.prinerel.mes.ui.alarm.AlarmDetailActivity;
import com.prinerel.mes.ui.bj.MessageActivity;
import com.prinerel.mes.ui.bj.MessageActivityWrapper;
import com.prinerel.mes.ui.home.HomeActivityWrapper;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeAlertsActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeAlertsHSActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeAlertsRTActivity;
import com.prinerel.mes.ui.people.ContenPeopleMareaactivity;
import com.prinerel.mes.ui.people.ContenPeopleMtmactivity;
import com.prinerel.mes.ui.people.ContenPeopleTzactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

/** Home area 07 (people), the phone dialog, the 报警 tab and the alarm package. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	@Test
	public void alarmListsShowTheCurrentRowsAndRefreshReloads() {
		// The main activity is kept because the 刷新 menu item and the back button live on it, not
		// on the child screens.
		MainActivity main = AppDriver.main();
		Activity tz = AppDriver.open(7, "特种人员异常");
		// rows joins each list row's cell texts with single spaces, so each expected string is one
		// whole row.
		assertEquals(Arrays.asList("爆破工越界 吴建华 1201工作面分站 1201综采工作面", "电工越界 郑春生 北翼大巷分站 北翼运输大巷"), rows(tz));
		// Emptying the list first means the two rows checked after 刷新 can only come from a fresh
		// load, not from views left from the first one.
		list(tz).removeAllViews();
		menu(main, "刷新");
		assertEquals(2, list(tz).getChildCount());

		// next goes back to the home list before tapping, so each screen opens from the same
		// starting point.
		Activity mtm = next(main, "人员超时");
		List<String> late = rows(mtm);
		assertEquals(3, late.size());
		// Only the first and last cells are pinned, because the middle of a timeout row depends on
		// the current time.
		assertTrue(late.get(0), late.get(0).startsWith("许文斌 ") && late.get(0).endsWith(" 1203掘进工作面"));
		assertTrue(late.get(2), late.get(2).startsWith("冯德胜 "));

		Activity area = next(main, "区域超员");
		assertEquals(Arrays.asList("重点区域 8 9 1201综采工作面", "限制区域 3 4 中央变电所"), rows(area));
		list(area).removeAllViews();
		menu(main, "刷新");
		assertEquals(2, list(area).getChildCount());
	}

	@Test
	public void leaderShowsTheMonthsRecordsWithHoursAndRefusesAnEmptyName() {
		AppDriver.main();
		AppDriver.open(7, "领导下井");
		// The leader screen is read as the group's current child once the row has opened it.
		Activity leader = current(HomeActivityWrapper.group);
		// With the name field empty, the query must stop at a toast and add no rows.
		AppDriver.click(leader, "查询");
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(leader).getChildCount());

		// The month picked is one month before today, in the same yyyy-MM form the picker writes
		// into content_a_text.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		String month = new SimpleDateFormat("yyyy-MM").format(c.getTime());
		((TextView) leader.findViewById(R.id.leader_name)).setText("张志远");
		pick(leader, R.id.content_a_text, c);
		assertEquals(month, ((TextView) leader.findViewById(R.id.content_a_text)).getText().toString());
		AppDriver.click(leader, "查询");
		List<String> rows = rows(leader);
		assertTrue(!rows.isEmpty());
		for (String row : rows) {
			String[] cells = row.split(" ");
			assertEquals("张志远", cells[0]);
			// The second cell must be a full yyyy-MM-dd date, which is 10 characters, inside the
			// picked month.
			assertTrue(row, cells[1].startsWith(month + "-") && cells[1].length() == 10);
			int hours = Integer.parseInt(cells[2]);
			// Each record's hours must fall in the range 3 to 6.
			assertTrue(row, hours >= 3 && hours <= 6);
		}

		c.add(Calendar.MONTH, -2); // before the records the server holds
		pick(leader, R.id.content_a_text, c);
		AppDriver.click(leader, "查询");
		// On an empty month the list is cleared as well as toasted, so the rows from the previous
		// query do not stay on screen.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(leader).getChildCount());
	}

	@Test
	public void trackListsThePersonsPointsOfTheDayAndClearsThemOnAnEmptyDay() {
		AppDriver.main();
		Activity guiji = AppDriver.open(7, "轨迹查询");
		Calendar c = Calendar.getInstance();
		// The day three days back has three points, and each point is checked for its exact
		// station and time of that day.
		c.add(Calendar.DAY_OF_YEAR, -3);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		((TextView) guiji.findViewById(R.id.leader_name)).setText("施国平");
		pick(guiji, R.id.content_a_text, c);
		AppDriver.click(guiji, "查询");
		List<String> rows = rows(guiji);
		assertEquals(Arrays.asList("副井口分站 " + day + " 23:05:00", "井底车场分站 " + day + " 23:20:00", "1203掘进分站 " + day + " 23:35:00"), rows);

		// Another 9 days back makes 12 days before today in total.
		c.add(Calendar.DAY_OF_YEAR, -9); // 12 days ago: 停产检修, no records
		pick(guiji, R.id.content_a_text, c);
		AppDriver.click(guiji, "查询");
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(guiji).getChildCount());
	}

	@Test
	public void peopleScreensStayFreeWhileTheServerIsSlow() {
		MainActivity main = AppDriver.main();
		Activity guiji = AppDriver.open(7, "轨迹查询");
		((TextView) guiji.findViewById(R.id.leader_name)).setText("施国平");
		// The search button must pass AppDriver.staysFree once the name is filled in.
		assertTrue(AppDriver.staysFree(guiji.findViewById(R.id.searchButton)));
		Activity leader = next(main, "领导下井");
		((TextView) leader.findViewById(R.id.leader_name)).setText("张志远");
		assertTrue(AppDriver.staysFree(leader.findViewById(R.id.searchButton)));
		// each screen as it opens, then a name's phone numbers
		String[][] screens = { { "人员定位", "王海涛" }, { "区域超员", null }, { "人员超时", "许文斌" }, { "特种人员异常", "吴建华" } };
		for (String[] screen : screens) {
			// Each loop first returns to the home list, because the label is looked for in the
			// group's current window.
			main.findViewById(R.id.main_back_btn).performClick();
			assertTrue(screen[0], AppDriver.staysFree(AppDriver.clickable(current(HomeActivityWrapper.group).getWindow().getDecorView(), screen[0])));
			if (screen[1] != null) {
				assertTrue(screen[1], AppDriver.staysFree(AppDriver.clickable(current(HomeActivityWrapper.group).getWindow().getDecorView(), screen[1])));
			}
		}
	}

	@Test
	public void aRefusedRequestClosesTheSpinnerAndLeavesNoOldRows() {
		MainActivity main = AppDriver.main();
		Activity dw = AppDriver.open(7, "人员定位");
		// Before the refusal the location screen holds 24 rows from its first load.
		assertEquals(24, list(dw).getChildCount());
		AppDriver.refuseRequests();
		AppDriver.click(dw, "查询");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A failed request must still dismiss the screen's progress dialog.
		assertFalse(spinner(dw).isShowing());
		assertEquals(0, list(dw).getChildCount()); // no rows left to tap without their data
		// The head-count text is blanked as well as the rows.
		assertEquals("", text(dw, R.id.peodwnum));
		for (String row : new String[] { "区域超员", "人员超时", "特种人员异常", "轨迹查询", "领导下井" }) {
			Activity screen = next(main, row);
			// Only the screens that have a name field need a name and a query press; the others
			// send their request as they open.
			if (screen.findViewById(R.id.leader_name) != null) {
				((TextView) screen.findViewById(R.id.leader_name)).setText("张志远");
				AppDriver.click(screen, "查询");
			}
			assertFalse(row, spinner(screen).isShowing());
		}
	}

	@Test
	public void aSpecialRowWithoutCardLeavesTheNamesAfterItCallable() throws Exception {
		AppDriver.main();
		// SERVICES is static and shared by every test in the run, so the original service is kept
		// here and put back in finally.
		Map<String, MesServer.Service> services = ReflectionHelpers.getStaticField(MesServer.class, "SERVICES");
		final MesServer.Service people = services.get("people");
		services.put("people", new MesServer.Service() {
			public Object answer(Map<String, String> params) throws Exception {
				// The real answer is copied into a new list so a row can be inserted in front of
				// it.
				List<Object> rows = new ArrayList<Object>((List<?>) people.answer(params));
				// Only the request whose date parameter is "tezhong" gets the extra row, which
				// carries a name and no other fields.
				if ("tezhong".equals(params.get("date"))) {
					rows.add(0, Collections.singletonMap("PERSON_NAME", "无卡人员"));
				}
				return rows;
			}
		});
		try {
			Activity tz = AppDriver.open(7, "特种人员异常");
			// Three rows means the two real rows plus the inserted one.
			assertEquals(3, list(tz).getChildCount());
			// Tapping a name that comes after the cardless row must still open the phone dialog
			// with that person's mobile number.
			AppDriver.click(tz, "吴建华");
			View phone = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			assertEquals("13935120239", ((TextView) phone.findViewById(R.id.mbphon)).getText().toString());
		} finally {
			services.put("people", people);
		}
	}

	@Test
	public void locationFindsPeopleByNameAndClearsWhenNoneMatch() {
		AppDriver.main();
		Activity dw = AppDriver.open(7, "人员定位");
		TextView count = (TextView) dw.findViewById(R.id.peodwnum);
		// The count line is filled by the first load, before any name is typed.
		assertEquals("当前下井人数:24", count.getText().toString());
		assertEquals(24, list(dw).getChildCount());
		((TextView) dw.findViewById(R.id.content_a_text)).setText("王");
		AppDriver.click(dw, "查询");
		assertEquals(Arrays.asList("王海涛 1201工作面分站 1201综采工作面"), rows(dw));
		// Filtering by name changes the rows but leaves the head count as it was.
		assertEquals("当前下井人数:24", count.getText().toString());
		((TextView) dw.findViewById(R.id.content_a_text)).setText("无此人");
		AppDriver.click(dw, "查询");
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(dw).getChildCount());
		// When no name matches, the count line is emptied along with the rows.
		assertEquals("", count.getText().toString());
	}

	@Test
	public void phoneDialogShowsTheCardsNumbersAndDialsThem() {
		AppDriver.main();
		Activity dw = AppDriver.open(7, "人员定位");
		AppDriver.click(dw, "王海涛");
		View phone = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("13935120091", ((TextView) phone.findViewById(R.id.mbphon)).getText().toString());
		// Tapping the mobile field starts an ACTION_CALL intent whose data is a tel: URI for that
		// number.
		phone.findViewById(R.id.mbphon).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13935120091", call.getDataString());
		// The landline field dials its own number the same way.
		phone.findViewById(R.id.tlphon).performClick();
		assertEquals("tel:0351-7120102", started().getDataString());
	}

	@Test
	public void alarmTabShowsCountsRowsLinksAndCurves() {
		MainActivity main = AppDriver.main();
		// radio_button1 switches to the 报警 tab, and settle lets its requests finish before the
		// view is read.
		main.findViewById(R.id.radio_button1).performClick();
		AppDriver.settle();
		Activity alarm = current(MessageActivityWrapper.group);
		// The labels are compared as exact strings, including the space the 安监报警 label has after
		// its colon.
		assertEquals("特种人员异常：2", text(alarm, R.id.tzps));
		assertEquals("人员超时：3", text(alarm, R.id.Csps));
		assertEquals("区域超员：2", text(alarm, R.id.Cyps));
		assertEquals("安监报警： 2", text(alarm, R.id.AJps));
		// This rows overload reads the psdate text of each child of the given container, where
		// each row is one comma-separated string.
		assertEquals(Arrays.asList("吴建华,爆破工越界,1201综采工作面", "郑春生,电工越界,北翼运输大巷"), rows(alarm, R.id.content_Tz_layout));
		assertEquals(3, ((ViewGroup) alarm.findViewById(R.id.content_Cs_layout)).getChildCount());
		assertTrue(rows(alarm, R.id.content_Cs_layout).get(0).matches("许文斌,\\d{4}-\\d\\d-\\d\\d,1203掘进工作面"));
		assertEquals(Arrays.asList("1201综采工作面,9,8", "中央变电所,4,3"), rows(alarm, R.id.content_Cy_layout));
		assertTrue(rows(alarm, R.id.content_AJ_layout).get(0).matches("甲烷超限,1203回风隅角甲烷,[0-9.]+%"));
		assertEquals(2, ((ViewGroup) alarm.findViewById(R.id.content_AJ_layout)).getChildCount());

		// links and screens are paired by index, so each link must open the activity at the same
		// position.
		int[] links = { R.id.tzpsxx, R.id.Cypsxx, R.id.Cspsxx, R.id.AJpsxx };
		Class<?>[] screens = { ContenPeopleTzactivity.class, ContenPeopleMareaactivity.class, ContenPeopleMtmactivity.class,
				RealTimeAlertsActivity.class };
		for (int i = 0; i < links.length; i++) {
			alarm.findViewById(links[i]).performClick();
			AppDriver.settle();
			assertEquals(screens[i], current(MessageActivityWrapper.group).getClass());
			// After each link, back must return the alarm tab to MessageActivity so the next link
			// can be found.
			main.findViewById(R.id.main_back_btn).performClick();
			assertTrue(current(MessageActivityWrapper.group) instanceof MessageActivity);
		}

		((ViewGroup) alarm.findViewById(R.id.content_Cs_layout)).getChildAt(0).findViewById(R.id.dadianhua).performClick();
		AppDriver.settle();
		AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13935120646", ((TextView) shadowOf(phone).getView().findViewById(R.id.mbphon)).getText().toString());
		phone.dismiss();

		// The curve button of the second 安监 row opens a chooser dialog.
		View curve = ((ViewGroup) alarm.findViewById(R.id.content_AJ_layout)).getChildAt(1).findViewById(R.id.qsqs);
		curve.performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择曲线类型", shadowOf(choose).getTitle().toString());
		// The negative button starts the history activity and the positive button starts the live
		// one, and both pass the row's sensorId.
		choose.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent history = started();
		assertEquals(RealTimeAlertsHSActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("02A02", history.getStringExtra("sensorId"));
		curve.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent live = started();
		assertEquals(RealTimeAlertsRTActivity.class.getName(), live.getComponent().getClassName());
		assertEquals("02A02", live.getStringExtra("sensorId"));
	}

	@Test
	public void alarmWrapperHostsTheAlarmScreenAndTheDetailShowsItsLayout() {
		AppDriver.main();
		// The wrapper is built on its own after main, and its current child is read once settle
		// has let it load.
		AlarmActivityWrapper wrapper = Robolectric.buildActivity(AlarmActivityWrapper.class).setup().get();
		AppDriver.settle();
		Activity alarm = current(wrapper);
		assertTrue(alarm instanceof MessageActivity);
		assertEquals("安监报警： 2", text(alarm, R.id.AJps));
		// startNewActivity swaps the detail screen into the wrapper, and back must return true and
		// bring back the very same alarm instance.
		AlarmActivityWrapper.startNewActivity(new Intent(wrapper, AlarmDetailActivity.class));
		assertTrue(current(wrapper) instanceof AlarmDetailActivity);
		assertNotNull(AppDriver.find(current(wrapper).getWindow().getDecorView(), "报警详情"));
		assertTrue(AlarmActivityWrapper.back());
		assertTrue(current(wrapper) == alarm);
	}

	/** Back to the home list, then its row with this label. */
	private static Activity next(MainActivity main, String row) {
		// The back button returns the home group to its list, the labelled row is tapped, and the
		// group's new current child is returned.
		main.findViewById(R.id.main_back_btn).performClick();
		AppDriver.click(current(HomeActivityWrapper.group), row);
		return current(HomeActivityWrapper.group);
	}

	private static ProgressDialog spinner(Activity screen) {
		// progressDialog is a field of the screen read by reflection, so the screen class must
		// keep that field name.
		return ReflectionHelpers.getField(screen, "progressDialog");
	}

	private static Intent started() {
		// Idling the main looper runs any posted start first, and getNextStartedActivity takes the
		// intent out of the queue, so each call returns the next start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** Each row of the screen's list, its cells' texts joined by a space. */
	private static List<String> rows(Activity screen) {
		// list(screen) is called again on each pass, so the count and children come from the list
		// as it is now.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(screen).getChildCount(); i++) {
			List<String> cells = new ArrayList<String>();
			AppDriver.collect(list(screen).getChildAt(i), cells);
			rows.add(String.join(" ", cells));
		}
		return rows;
	}

	private static List<String> rows(Activity screen, int container) {
		List<String> rows = new ArrayList<String>();
		ViewGroup list = (ViewGroup) screen.findViewById(container);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each child must contain a psdate TextView, or the cast and read fail.
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.psdate)).getText().toString());
		}
		return rows;
	}
}
