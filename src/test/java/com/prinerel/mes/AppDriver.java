package com.prinerel.mes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinerel.mes.common.preferences.access.AccessBean;
import com.prinerel.mes.common.preferences.access.AccessUtils;
import com.prinerel.mes.ui.LoginActivity;
import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.home.HomeActivityWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import messerver.MesServer;

/** Drives the app as a user does, against the stand-in server in this JVM. */
public class AppDriver {
	public static final String USER = "admin";
	public static final String PASSWORD = "admin123";
	public static final int[] AREAS = { R.id.home_menu_01, R.id.home_menu_02, R.id.home_menu_03, R.id.home_menu_04,
			R.id.home_menu_05, R.id.home_menu_06, R.id.home_menu_07, R.id.home_menu_08, R.id.home_menu_09 };

	/** The login screen once its splash has passed and the form shows. */
	public static LoginActivity loginScreen() {
		try {
			MesServer.startConfigured();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return splash();
	}

	/** LoginActivity started, its splash passed. */
	public static LoginActivity splash() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));
		settle();
		return login;
	}

	/** Types the user and password, presses 登录; the MainActivity started, or null. */
	public static MainActivity login(LoginActivity login, String user, String password) {
		((TextView) login.findViewById(R.id.login_username_edittext)).setText(user);
		((TextView) login.findViewById(R.id.login_password_edittext)).setText(password);
		login.findViewById(R.id.login_submit_btn).performClick();
		settle();
		return started(login, MainActivity.class);
	}

	/** Logged in as the known user, on the first tab. */
	public static MainActivity main() {
		return login(loginScreen(), USER, PASSWORD);
	}

	/** Creates the activity that a finished login started, or null. */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(type, next).setup().get();
	}

	/** Home tab: area n (1..9), then the row with this label; the screen shown now. */
	public static Activity open(int area, String row) {
		current(HomeActivityWrapper.group).findViewById(AREAS[area - 1]).performClick();
		settle();
		if (row != null) {
			click(current(HomeActivityWrapper.group), row);
		}
		return current(HomeActivityWrapper.group);
	}

	/** The screen a tab wrapper shows now (back() only swaps the shown window). */
	public static Activity current(ActivityGroup wrapper) {
		View shown = ((ViewGroup) wrapper.findViewById(android.R.id.content)).getChildAt(0);
		for (Object record : (List<?>) ReflectionHelpers.getField(wrapper.getLocalActivityManager(), "mActivityArray")) {
			Activity activity = ReflectionHelpers.getField(record, "activity");
			if (activity != null && activity.getWindow().getDecorView() == shown) {
				return activity;
			}
		}
		return null;
	}

	/** Clicks the view that shows this text (or its clickable ancestor), then lets the screen load. */
	public static void click(Activity screen, String text) {
		click(screen.getWindow().getDecorView(), text);
	}

	public static void click(View root, String text) {
		clickable(root, text).performClick();
		settle();
	}

	/** The view that shows this text, or its clickable ancestor. */
	public static View clickable(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text);
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** From now on the server refuses the app's requests: the stored password is wrong. */
	public static void refuseRequests() {
		AccessBean bean = AccessUtils.loadBean(RuntimeEnvironment.getApplication());
		bean.setPassword("wrong");
		AccessUtils.writeBean(RuntimeEnvironment.getApplication(), bean);
	}

	public static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every text a screen shows, in view order. */
	public static List<String> texts(Activity screen) {
		List<String> out = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), out);
		return out;
	}

	static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The settings button, then the menu item with this label; the home screen shown now. */
	public static Activity menu(MainActivity main, String item) {
		main.findViewById(R.id.main_setting_btn).performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
		return current(HomeActivityWrapper.group);
	}

	/** Taps the date label, sets this day in the DatePickerDialog it shows and confirms. */
	public static void pick(Activity screen, int label, Calendar day) {
		screen.findViewById(label).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The same, the day so many days back. */
	public static void pick(Activity screen, int label, int daysBack) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -daysBack);
		pick(screen, label, c);
	}

	/** The day so many days back, yyyy-MM-dd. */
	public static String day(int daysBack) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -daysBack);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The text of the TextView with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the screen's TextView with this id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the dialog's TextView with this id. */
	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The list (content_List_layout) that a screen fills with its rows. */
	public static ViewGroup list(Activity screen) {
		return (ViewGroup) screen.findViewById(R.id.content_List_layout);
	}

	/** The BaseQxt behind the i-th chart this layout shows. */
	public static Object qxt(View layout, int i) {
		return ReflectionHelpers.getField(((ViewGroup) layout).getChildAt(i), "this$0");
	}

	/** The x labels of the i-th chart this layout shows. */
	public static String[] labels(View layout, int i) {
		return ReflectionHelpers.getField(qxt(layout, i), "xLabels");
	}

	/** The values of one line of the i-th chart this layout shows. */
	public static double[] values(View layout, int i, int line) {
		return ReflectionHelpers.<List<double[]>>getField(qxt(layout, i), "y").get(line);
	}

	/** Draws what the screen's window shows (480×800) into a PNG file; needs GraphicsMode NATIVE. */
	public static void screenshot(Activity screen, File file) throws IOException {
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Lets the request threads finish and post to the main thread, and runs what they posted. */
	public static void settle() {
		for (int i = 0; i < 200; i++) {
			sleep(i == 0 ? 150 : 50);
			shadowOf(Looper.getMainLooper()).idle();
			if (i >= 5 && !requesting()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	/** Taps the view while the server is slow; true when the main thread stayed free meanwhile. */
	public static boolean staysFree(View view) {
		MesServer.delay = 3000;
		try {
			long start = System.currentTimeMillis();
			view.performClick();
			for (int i = 0; i < 3; i++) {
				sleep(150);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return System.currentTimeMillis() - start < 2000;
		} finally {
			MesServer.delay = 0;
			settle();
		}
	}

	/** Whether a thread other than this one runs the app's code (a request on its way). */
	static boolean requesting() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.prinerel.mes")) {
					return true;
				}
			}
		}
		return false;
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
