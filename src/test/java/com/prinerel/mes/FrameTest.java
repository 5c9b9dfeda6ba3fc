/*
 * Robolectric tests that drive the app through AppDriver: logging in by hand or from saved
 * settings, the five bottom tabs of MainActivity, home navigation and back, menus, the video
 * dialogs, and a LineChart drawn into a bitmap. Most tests start from AppDriver.main() or
 * AppDriver.loginScreen(). They read the screen shown in a tab with current() on that tab's group.
 * Saved settings are written with AccessUtils.writeBean before the login screen is created, so the
 * screen reads them when it starts. Background work is moved along with AppDriver.settle(), and
 * clicks that must not hold the main thread go through AppDriver.staysFree().
 */
package com.prinerel.mes;

import static com.prinerel.mes.AppDriver.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinerel.mes.common.preferences.PreferencesKey;
import com.prinerel.mes.common.preferences.access.AccessBean;
import com.prinerel.mes.common.preferences.access.AccessUtils;
import com.prinerel.mes.ui.ContentAActivity;
import com.prinerel.mes.ui.LoginActivity;
import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.bj.MessageActivity;
import com.prinerel.mes.ui.bj.MessageActivityWrapper;
import com.prinerel.mes.ui.gis.ComnTools;
import com.prinerel.mes.ui.gis.GISActivityWrapper;
import com.prinerel.mes.ui.gis.GisActivity;
import com.prinerel.mes.ui.home.HomeActivity;
import com.prinerel.mes.ui.home.HomeActivityWrapper;
import com.prinerel.mes.ui.home.HomeListActivity;
import com.prinerel.mes.ui.more.MoreActivity;
import com.prinerel.mes.ui.more.MoreDetailActivity;
import com.prinerel.mes.ui.video.VideoActivity;
import com.prinerel.mes.ui.video.VideoActivityWrapper;
import com.prinerel.uilib.widget.chart.LineChart;
import com.prinerel.uilib.widget.chart.XAxisLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/** Login, the five-tab frame, home navigation, video and more. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	@Test
	public void loginWithKnownUserOpensMain() {
		// the password goes only to a TLS address: the stand-in speaks nothing else
		assertEquals("https", URI.create(new ComnTools().getPropers("serverurl")).getScheme());
		// A non-null result means the known user's login reached the main screen.
		assertNotNull(AppDriver.main());
	}

	@Test
	public void wrongPasswordShowsServerCommentAndStays() {
		LoginActivity login = AppDriver.loginScreen();
		// AppDriver.login gives null when no main screen was started, so the wrong password leaves
		// the user on the form.
		assertNull(AppDriver.login(login, AppDriver.USER, "wrong"));
		// The toast carries the server's own message text, not a message built by the client.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The login screen must not be finishing, or the user would lose the form.
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginWaitsForTheServerOffTheMainThread() {
		LoginActivity login = AppDriver.loginScreen();
		((TextView) login.findViewById(R.id.login_username_edittext)).setText(AppDriver.USER);
		((TextView) login.findViewById(R.id.login_password_edittext)).setText(AppDriver.PASSWORD);
		// staysFree is applied to the submit click itself, because that click starts the server
		// round trip.
		assertTrue(AppDriver.staysFree(login.findViewById(R.id.login_submit_btn)));
		// The main screen is only expected after the click, once the server has answered.
		assertNotNull(AppDriver.started(login, MainActivity.class));
	}

	@Test
	public void passwordIsSavedOnlyWhenRemembered() {
		// A plain login leaves the remember box unticked, so the password must not reach the
		// preferences.
		AppDriver.main();
		assertFalse(saved().contains(AppDriver.PASSWORD));
		// Opening area 1's notices and finding rows shows that the session from the unsaved login
		// still works.
		Activity notices = AppDriver.open(1, "通知通告");
		assertTrue(((LinearLayout) notices.findViewById(R.id.content_a_layout)).getChildCount() > 0);
		LoginActivity login = AppDriver.loginScreen();
		((CheckBox) login.findViewById(R.id.login_rememberpassword_checkbox)).setChecked(true);
		assertNotNull(AppDriver.login(login, AppDriver.USER, AppDriver.PASSWORD));
		assertTrue(saved().contains(AppDriver.PASSWORD));
	}

	/** What the login settings hold in the preferences, as text. */
	private static String saved() {
		// The settings are stored as Base64 text under one preferences key; when nothing is saved,
		// the default empty string decodes to no bytes.
		String base64 = RuntimeEnvironment.getApplication().getSharedPreferences(PreferencesKey.SharedPreferencesKey, 0)
				.getString(PreferencesKey.PreferencesAccessKey, "");
		// ISO-8859-1 maps each byte to one char, so contains() can find a plain password inside
		// whatever bytes the settings serialize to.
		return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void emptyFieldIsRefusedWithoutLogin() {
		// Saved settings without the remember flag keep the password out of the form, so the test
		// types its own value.
		AccessBean saved = new AccessBean();
		saved.setUsername(AppDriver.USER);
		saved.setPassword(AppDriver.PASSWORD);
		AccessUtils.writeBean(RuntimeEnvironment.getApplication(), saved);
		LoginActivity login = AppDriver.loginScreen();
		// A password of one space counts as empty: no login starts and login gives null.
		assertNull(AppDriver.login(login, AppDriver.USER, " "));
		// The refusal is an alert dialog here, where a server refusal is a toast.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户名或密码不能为空", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void savedSettingsFillTheFormAndAutoLoginLogsIn() {
		AccessBean saved = new AccessBean();
		saved.setUsername(AppDriver.USER);
		saved.setPassword(AppDriver.PASSWORD);
		// With remember set, the saved password is put back into the form and the box is ticked.
		saved.setRememberPassword(true);
		AccessUtils.writeBean(RuntimeEnvironment.getApplication(), saved);
		LoginActivity login = AppDriver.loginScreen();
		assertEquals(AppDriver.PASSWORD, ((TextView) login.findViewById(R.id.login_password_edittext)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.login_rememberpassword_checkbox)).isChecked());
		// No activity may start until auto-login is also set.
		assertNull(shadowOf(login).getNextStartedActivity());

		// The same saved settings plus the auto-login flag make a fresh login screen start the
		// main screen without a click.
		saved.setAutoLogin(true);
		AccessUtils.writeBean(RuntimeEnvironment.getApplication(), saved);
		login = AppDriver.loginScreen();
		assertNotNull(AppDriver.started(login, MainActivity.class));
	}

	@Test
	public void forgottenPasswordIsClearedFromTheForm() {
		AccessBean saved = new AccessBean();
		saved.setUsername(AppDriver.USER);
		saved.setPassword(AppDriver.PASSWORD);
		// The remember flag is never set here, so only the user name may be restored.
		AccessUtils.writeBean(RuntimeEnvironment.getApplication(), saved);
		LoginActivity login = AppDriver.loginScreen();
		assertEquals(AppDriver.USER, ((TextView) login.findViewById(R.id.login_username_edittext)).getText().toString());
		// The password field must stay empty even though a password is saved.
		assertEquals("", ((TextView) login.findViewById(R.id.login_password_edittext)).getText().toString());
	}

	@Test
	public void cancelAndBackAskBeforeClosing() {
		LoginActivity login = AppDriver.loginScreen();
		login.findViewById(R.id.login_cancel_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The question is the first child of the dialog's content layout.
		assertEquals("是否要关闭？", ((TextView) ((LinearLayout) ask.findViewById(R.id.dialog_content_layout)).getChildAt(0)).getText().toString());
		// The negative button keeps the login screen open.
		ask.findViewById(R.id.dialog_button_negative).performClick();
		assertFalse(login.isFinishing());
		// The back key must raise the same question as the cancel button.
		login.onBackPressed();
		// Only the positive button closes the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void eachTabLoadsItsRootScreenAndTitle() {
		MainActivity main = AppDriver.main();
		TextView title = (TextView) main.findViewById(R.id.main_title_text);
		// The home tab is selected on start, so its group already shows HomeActivity before any
		// click.
		assertTrue(current(HomeActivityWrapper.group) instanceof HomeActivity);
		main.findViewById(R.id.radio_button1).performClick();
		// Each tab hosts its screens in its own group, and current() reads the top screen of that
		// group.
		assertTrue(current(MessageActivityWrapper.group) instanceof MessageActivity);
		assertEquals("报警", title.getText().toString());
		main.findViewById(R.id.radio_button2).performClick();
		// The navigation tab's title is not checked here.
		assertTrue(current(GISActivityWrapper.group) instanceof GisActivity);
		main.findViewById(R.id.radio_button3).performClick();
		assertTrue(current(VideoActivityWrapper.group) instanceof VideoActivity);
		assertEquals("视频监控", title.getText().toString());
		main.findViewById(R.id.radio_button4).performClick();
		// The more tab's group is reached through MoreDetailActivity.group, not through a wrapper
		// class.
		assertTrue(current(MoreDetailActivity.group) instanceof MoreActivity);
		assertEquals("更多", title.getText().toString());
	}

	@Test
	public void alarmTabLoadsAndCallsOffTheMainThread() {
		MainActivity main = AppDriver.main();
		// The alarm lists load from the server, so the tab click must not hold the main thread.
		assertTrue(AppDriver.staysFree(main.findViewById(R.id.radio_button1)));
		Activity alarm = current(MessageActivityWrapper.group);
		// The count in this label comes from the server's alarm data.
		assertEquals("特种人员异常：2", AppDriver.text(alarm, R.id.tzps));
		// The call button of the first row in the Cs list looks up a phone number in the
		// background.
		assertTrue(AppDriver.staysFree(((ViewGroup) alarm.findViewById(R.id.content_Cs_layout)).getChildAt(0).findViewById(R.id.dadianhua)));
		AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the number the server gave for that row.
		assertEquals("13935120646", AppDriver.text(shadowOf(phone).getView(), R.id.mbphon));
		// Dismissing first lets the next check tell a new dialog from this one.
		phone.dismiss();
		// an area entry without a card id, before the tapped one, matches no button
		ReflectionHelpers.<List<Map<String, String>>>getField(alarm, "cy").get(0).remove("CARD_ID");
		((ViewGroup) alarm.findViewById(R.id.content_Cy_layout)).getChildAt(1).findViewById(R.id.dadianhua).performClick();
		AppDriver.settle();
		// Only a new dialog differs from the dismissed one, so the tap on the second row still
		// found its own entry.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != phone);
	}

	@Test
	public void alarmTabClosesItsSpinnerWhenRequestsFail() {
		MainActivity main = AppDriver.main();
		// From here on every request is refused, as if the login had failed.
		AppDriver.refuseRequests();
		main.findViewById(R.id.radio_button1).performClick();
		AppDriver.settle();
		// The progress dialog must close on failure, or it would stay over the screen.
		assertFalse(((MessageActivity) current(MessageActivityWrapper.group)).progressDialog.isShowing());
		// The refusal shows the server's message as a toast.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeButtonsOpenTheirAreasAndBackReturns() {
		MainActivity main = AppDriver.main();
		TextView title = (TextView) main.findViewById(R.id.main_title_text);
		String home = title.getText().toString();
		// The area titles come from a zero-based resource array, so area n has the title areas[n -
		// 1].
		String[] areas = main.getResources().getStringArray(R.array.home_menu_title_array);
		for (int area = 1; area <= 9; area++) {
			// A null entry stops at the area's list screen.
			Activity list = AppDriver.open(area, null);
			assertTrue(list instanceof HomeListActivity);
			assertEquals(areas[area - 1], title.getText().toString());
			// The title bar's back button must return to the home grid and restore its title.
			main.findViewById(R.id.main_back_btn).performClick();
			assertTrue(current(HomeActivityWrapper.group) instanceof HomeActivity);
			assertEquals(home, title.getText().toString());
		}
		AppDriver.open(1, "通知通告");
		// The notice entry opens inside the home tab's group, on top of the area list.
		assertTrue(current(HomeActivityWrapper.group) instanceof ContentAActivity);
		current(HomeActivityWrapper.group).onBackPressed();
		assertTrue(current(HomeActivityWrapper.group) instanceof HomeListActivity);
		// Going back from the notices restores area 1's list and its title.
		assertEquals(areas[0], title.getText().toString());
		// Two more backs go from the list to the home grid, then to the exit question.
		current(HomeActivityWrapper.group).onBackPressed();
		current(HomeActivityWrapper.group).onBackPressed();
		assertEquals("确实要退出系统吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void settingButtonAndMenuKeyShowTheScreensItems() {
		MainActivity main = AppDriver.main();
		AppDriver.open(2, null);
		// The menu key and the setting button both open a popup with the current screen's own
		// items.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Area 2's list offers a test item in its menu.
		assertNotNull(AppDriver.find(menu.getContentView(), "测试"));
		menu.dismiss();
		main.findViewById(R.id.main_setting_btn).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppDriver.click(menu.getContentView(), "测试");
		assertEquals("这是一个测试", ShadowToast.getTextOfLatestToast());
		// Picking an item runs its action and also closes the popup.
		assertFalse(menu.isShowing());
	}

	@Test
	public void videoGroupsOpenTheMonitor() throws Exception {
		MainActivity main = AppDriver.main();
		main.findViewById(R.id.radio_button3).performClick();
		Activity video = current(VideoActivityWrapper.group);
		int[] groups = { R.id.video_group_layout_01, R.id.video_group_layout_02, R.id.video_group_layout_03,
				R.id.video_group_layout_04, R.id.video_group_layout_05 };
		for (int group : groups) {
			// Each of the five group layouts opens a dialog that lists that group's cameras.
			video.findViewById(group).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("视频监控", shadowOf(dialog).getTitle().toString());
			// Each group is expected to list exactly one camera.
			assertEquals(1, ((LinearLayout) shadowOf(dialog).getView().findViewById(R.id.video_child_content_layout)).getChildCount());
			// The negative button closes the dialog before the next group is clicked.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		// Movie decodes natively, which the host here lacks: the placeholder itself must be an animated GIF
		ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
		gif.setInput(ImageIO.createImageInputStream(video.getResources().openRawResource(R.drawable.demo_003)));
		// getNumImages(true) reads the whole stream to count frames, and more than one frame means
		// the GIF is animated.
		assertTrue(gif.getNumImages(true) > 1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lineChartDrawsItsValuesOverTheLabels() {
		LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
		chart.setxLabel(Arrays.asList(new XAxisLabel("一", true), new XAxisLabel("二", true), new XAxisLabel("三", true)));
		chart.setValues(Arrays.asList(0f, 50f, 100f));
		Bitmap bitmap = Bitmap.createBitmap(580, 340, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		// plot 80..530 × 60..240, max 110: the points sit at x 80, 305, 530
		assertTrue(dark(bitmap, 305, 240 - 50 * 180 / 110f));
		// Halfway between x 305 and x 530 the line from 50 to 100 passes y ≈ (158.2 + 76.4) / 2 ≈
		// 117.3.
		assertTrue(dark(bitmap, 417, (240 - 50 * 180 / 110f + 240 - 100 * 180 / 110f) / 2));
		// At the same x, y 200 lies below that segment and must stay empty.
		assertFalse(dark(bitmap, 417, 200));
	}

	/**
	 * Looks for a dark pixel in the 5×5 square around (x, round(y)); the callers keep the square
	 * inside the bitmap.
	 */
	private static boolean dark(Bitmap bitmap, int x, float y) {
		for (int dx = -2; dx <= 2; dx++) {
			for (int dy = -2; dy <= 2; dy++) {
				int c = bitmap.getPixel(x + dx, Math.round(y) + dy);
				// A pixel counts when it is not fully transparent and both red and green are below
				// 90, so black or blue strokes match but a white background does not.
				if (Color.alpha(c) > 0 && Color.red(c) < 90 && Color.green(c) < 90) {
					return true;
				}
			}
		}
		return false;
	}
}
