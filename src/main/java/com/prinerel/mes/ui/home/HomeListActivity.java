/*
 * Builds a two-pane home menu screen: a left column of nine top-level entries and a right column
 * of sub-entries for whichever entry is selected. onCreate inflates the left rows once, and each
 * left row's click handler highlights that row and rebuilds the right column through loadSubMenus,
 * which adds rows with loadSubMenu. onResume selects the entry named by the launching intent's
 * HOME_MENU_ID_KEY extra by simulating a click on it, then scrolls the left column toward that
 * entry 200 ms later. The left rows and the resume logic share the menu ids: initLeftText gives
 * each label its menu id, so onResume can find it again with findViewById.
 */
package com.prinerel.mes.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.ui.Constants;
import com.prinerel.mes.ui.ContentAActivity;
import com.prinerel.mes.ui.ContentBActivity;
import com.prinerel.mes.ui.ContentCActivity;
import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.ui.aq.sw.Contensnweitivity;
import com.prinerel.mes.ui.aq.yh.ContenYinhuantivity;
import com.prinerel.mes.ui.crreate.ContentCreatctivity;
import com.prinerel.mes.ui.gis.GISListZt;
import com.prinerel.mes.ui.gis.GISMainActivity;
import com.prinerel.mes.ui.home.environmentalperception.HistoryActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeAlertsActivity;
import com.prinerel.mes.ui.home.environmentalperception.RealTimeMonitorActivity;
import com.prinerel.mes.ui.home.ventilation.ExtractionDailyReportActivity;
import com.prinerel.mes.ui.home.ventilation.GasDailyReportActivity;
import com.prinerel.mes.ui.home.ventilation.GasDispatchAccountActivity;
import com.prinerel.mes.ui.jihua.ContentJihuaactivity;
import com.prinerel.mes.ui.kucun.ContenKucuntivity;
import com.prinerel.mes.ui.people.ContenPeoGuijiactivity;
import com.prinerel.mes.ui.people.ContenPeoLeaderactivity;
import com.prinerel.mes.ui.people.ContenPeopleDwactivity;
import com.prinerel.mes.ui.people.ContenPeopleMareaactivity;
import com.prinerel.mes.ui.people.ContenPeopleMtmactivity;
import com.prinerel.mes.ui.people.ContenPeopleTzactivity;
import com.prinerel.mes.ui.video.VideoActivity;
import com.prinerel.mes.ui.zbqk.ContentZbqkctivity;
import com.prinerel.mes.ui.zdgc.ContentZdgcactivity;
import com.prinerel.uilib.widget.popupwindow.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class HomeListActivity extends BaseUIActivity {

	/**
	 * Holds one inflated row per top-level menu, each wrapping a TextView label whose id is the
	 * menu id; the click handler walks these children to reset their highlight.
	 */
	LinearLayout leftLayout;
	/**
	 * Scrolled in onResume so that the preselected left entry is brought into view.
	 */
	ScrollView leftScrollView;
	/**
	 * Holds the sub-menu rows of the currently selected top-level entry only; loadSubMenus empties
	 * it before refilling.
	 */
	LinearLayout rightLayout;
	ScrollView rightScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_list_activity);
		leftLayout = (LinearLayout) findViewById(R.id.home_list_left_layout);

		leftScrollView = (ScrollView) findViewById(R.id.home_list_left_scroll);
		leftScrollView.setEnabled(true);
		rightLayout = (LinearLayout) findViewById(R.id.home_list_right_layout);

		// The left labels must exist before onResume runs, because onResume looks up the selected
		// label by id inside leftLayout and clicks it.
		initLeftTexts();
		// A single action item that shows a long toast with a fixed message is handed to the base
		// class's addSettingItems.
		List<ActionItem> items = new ArrayList<ActionItem>();
		ActionItem item = new ActionItem("测试", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(HomeListActivity.this, "这是一个测试",
						Toast.LENGTH_LONG).show();

			}
		});
		items.add(item);
		addSettingItems(items);
	}

	@Override
	protected void onResume() {
		// The launching intent must carry extras holding a menu id that matches one of the nine
		// labels: with no extras getExtras() returns null, and with the key missing getInt returns
		// 0, findViewById finds nothing and performClick is called on null.
		int id = getIntent().getExtras().getInt(Constants.HOME_MENU_ID_KEY);
		// performClick runs the label's own listener, so the same highlight-and-rebuild path is
		// used as for a tap; because this is in onResume, the right column is rebuilt every time
		// the screen comes back to the foreground.
		leftLayout.findViewById(id).performClick();
		// The scroll is posted to run 200 ms later instead of inline, so it happens after onResume
		// and super.onResume have returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int id = getIntent().getExtras().getInt(Constants.HOME_MENU_ID_KEY);
				// Each case scrolls to a pixel offset taken from a dimension resource;
				// getDimension returns a float that the cast truncates, for example 120.75 px
				// becomes 120. home_menu_01 has no case, so the column keeps its current scroll
				// position for that entry.
				switch (id) {
				case R.id.home_menu_02:
					leftScrollView.smoothScrollTo(0, (int) getResources()
							.getDimension(R.dimen.home_list_left_text02));
					break;
				case R.id.home_menu_03:
					leftScrollView.smoothScrollTo(0, (int) getResources()
							.getDimension(R.dimen.home_list_left_text03));
					break;
				case R.id.home_menu_04:
					leftScrollView.smoothScrollTo(0, (int) getResources()
							.getDimension(R.dimen.home_list_left_text04));
					break;
				case R.id.home_menu_05:
					leftScrollView.smoothScrollTo(0, (int) getResources()
							.getDimension(R.dimen.home_list_left_text05));
					break;
				case R.id.home_menu_06:
					leftScrollView.smoothScrollTo(0, (int) getResources()
							.getDimension(R.dimen.home_list_left_text06));
					break;
				case R.id.home_menu_07:
					leftScrollView.smoothScrollTo(0, (int) getResources()
							.getDimension(R.dimen.home_list_left_text07));
					break;
				case R.id.home_menu_08:
					leftScrollView.smoothScrollTo(0, (int) getResources()
							.getDimension(R.dimen.home_list_left_text08));
					break;
				case R.id.home_menu_09:
					leftScrollView.smoothScrollTo(0, (int) getResources()
							.getDimension(R.dimen.home_list_left_text09));
					break;
				default:
					break;
				}

			}
		}, 200);
		// The base class's onResume runs only after the menu has been selected and the delayed
		// scroll posted.
		super.onResume();
	}

	/**
	 * Label n (01 to 09) takes element n-1 of home_menu_title_array, so the array must have at
	 * least nine entries or indexing throws ArrayIndexOutOfBoundsException; the array is fetched
	 * again for each label. The labels are added top to bottom in this order.
	 */
	private void initLeftTexts() {
		initLeftText(R.id.home_menu_01, getResources().getStringArray(
				R.array.home_menu_title_array)[0]);
		initLeftText(R.id.home_menu_02, getResources().getStringArray(
				R.array.home_menu_title_array)[1]);
		initLeftText(R.id.home_menu_03, getResources().getStringArray(
				R.array.home_menu_title_array)[2]);
		initLeftText(R.id.home_menu_04, getResources().getStringArray(
				R.array.home_menu_title_array)[3]);
		initLeftText(R.id.home_menu_05, getResources().getStringArray(
				R.array.home_menu_title_array)[4]);
		initLeftText(R.id.home_menu_06, getResources().getStringArray(
				R.array.home_menu_title_array)[5]);
		initLeftText(R.id.home_menu_07, getResources().getStringArray(
				R.array.home_menu_title_array)[6]);
		initLeftText(R.id.home_menu_08, getResources().getStringArray(
				R.array.home_menu_title_array)[7]);
		initLeftText(R.id.home_menu_09, getResources().getStringArray(
				R.array.home_menu_title_array)[8]);

	}

	private void initLeftText(int id, String text) {
		// The row is inflated without a parent, so it is attached only by the addView at the end
		// of this method.
		LinearLayout view = (LinearLayout) LayoutInflater.from(HomeListActivity.this).inflate(R.layout.home_list_left_item, null);
		// The layout's first child is taken as the label, so home_list_left_item must keep a
		// TextView as child 0 for this cast to hold.
		TextView textView = (TextView) view.getChildAt(0);
		textView.setText(text);
		// Replacing the inflated id with the menu id is what lets onResume and loadSubMenus
		// identify the label by menu id.
		textView.setId(id);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// First every label is reset to gray on a transparent background, then only the
				// clicked one is set to black with the highlight drawable, so exactly one label
				// looks selected. The cast to LinearLayout relies on every child of leftLayout
				// being a row added by this method.
				int n = leftLayout.getChildCount();
				for (int i = 0; i < n; i++) {
					LinearLayout lv = (LinearLayout) leftLayout.getChildAt(i);
					View label = lv.getChildAt(0); 
					if (label != null && label instanceof TextView) {
						((TextView)label).setTextColor(getResources().getColor(
								R.color.gray));
						((TextView)label).setBackgroundColor(Color.TRANSPARENT);
					}
				}
				TextView tv = (TextView) v;
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundResource(R.drawable.home_list_left_text_bg);
				// The clicked view is the label itself, so its id is the menu id set above.
				loadSubMenus(v.getId());
			}
		});
		leftLayout.addView(view);
	}

	/**
	 * Clears the right column, then sets the screen title from the same title array entry the left
	 * label uses and adds that menu's rows in display order. An id with no matching case leaves
	 * the column empty and the title unchanged.
	 */
	private void loadSubMenus(int menuId) {
		rightLayout.removeAllViews();
		switch (menuId) {
		case R.id.home_menu_01:
			setAppTitle(getResources().getStringArray(
					R.array.home_menu_title_array)[0]);
			loadSubMenu("通知通告", "通知通告", R.drawable.home_list_menu_01,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContentAActivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("我的代办", "我的代办", R.drawable.home_list_menu_02,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContentBActivity.class);
							MainActivity.startNewActivity(intent);

						}
					});
			loadSubMenu("我的申请", "我的申请", R.drawable.home_list_menu_03,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContentCActivity.class);
							MainActivity.startNewActivity(intent);

						}
					});
			// Added through the three-argument overload, so this row has no click listener and
			// tapping it does nothing.
			loadSubMenu("通讯录", "通讯录", R.drawable.home_list_menu_04);

			break;
		case R.id.home_menu_02:
			setAppTitle(getResources().getStringArray(
					R.array.home_menu_title_array)[1]);

			// Every sub-entry with a listener builds an explicit Intent for its target activity
			// and passes it to MainActivity.startNewActivity.
			loadSubMenu("生产实绩", "生产实绩", R.drawable.home_list_menu_16,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContentCreatctivity.class);
							MainActivity.startNewActivity(intent);

						}
					});
			loadSubMenu("库存管理", "库存管理", R.drawable.home_list_menu_17,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContenKucuntivity.class);
							MainActivity.startNewActivity(intent);

						}
					});
			loadSubMenu("值班情况", "值班情况", R.drawable.home_list_menu_18,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContentZbqkctivity.class);
							MainActivity.startNewActivity(intent);

						}
					});
			loadSubMenu("重点工程", "重点工程", R.drawable.home_list_menu_19,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContentZdgcactivity.class);
							MainActivity.startNewActivity(intent);

						}
					});
			break;
		case R.id.home_menu_03:
			setAppTitle(getResources().getStringArray(
					R.array.home_menu_title_array)[2]);
			loadSubMenu("月计划管理", "月计划管理", R.drawable.home_list_menu_07,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContentJihuaactivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			break;
		case R.id.home_menu_04:
			setAppTitle(getResources().getStringArray(
					R.array.home_menu_title_array)[3]);
			loadSubMenu("隐患管理", "隐患管理", R.drawable.home_list_menu_20,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContenYinhuantivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("三违管理", "三违管理", R.drawable.home_list_menu_21,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									Contensnweitivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			break;
		case R.id.home_menu_05:
			setAppTitle(getResources().getStringArray(
					R.array.home_menu_title_array)[4]);
			loadSubMenu("瓦斯日报", "瓦斯日报", R.drawable.home_list_menu_22,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									GasDailyReportActivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("瓦斯调度台账", "瓦斯调度台账",
					R.drawable.home_list_menu_23, new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									GasDispatchAccountActivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("抽采日报", "抽采日报",
					R.drawable.home_list_menu_24, new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ExtractionDailyReportActivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			break;
		case R.id.home_menu_06:
			setAppTitle(getResources().getStringArray(
					R.array.home_menu_title_array)[5]);
			loadSubMenu("实时监控", "实时监控", R.drawable.home_list_menu_05,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									RealTimeMonitorActivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("实时报警", "实时报警", R.drawable.home_list_menu_06,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									RealTimeAlertsActivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("历史查询", "历史查询", R.drawable.home_list_menu_07,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									HistoryActivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			break;
		case R.id.home_menu_07:
			setAppTitle(getResources().getStringArray(
					R.array.home_menu_title_array)[6]);
			loadSubMenu("特种人员异常", "特种作业人员异常提醒",
					R.drawable.home_list_menu_08, new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContenPeopleTzactivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("人员超时", "井下作业人员超时报警",
					R.drawable.home_list_menu_09, new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContenPeopleMtmactivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("区域超员", "区域人员实时监测",
					R.drawable.home_list_menu_10, new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContenPeopleMareaactivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("领导下井", "领导干部下井情况查询 ",
					R.drawable.home_list_menu_11, new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContenPeoLeaderactivity.class);
							MainActivity.startNewActivity(intent);
						}
					});

			// Each row here shows a short title and a longer second line; the other menus mostly
			// repeat the same text in both lines.
			loadSubMenu("轨迹查询", "井下人员活动轨迹查询", R.drawable.home_list_menu_12,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContenPeoGuijiactivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("人员定位", "人员定位", R.drawable.home_list_menu_13,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									ContenPeopleDwactivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			break;
		case R.id.home_menu_08:
			setAppTitle(getResources().getStringArray(
					R.array.home_menu_title_array)[7]);
			// All three entries of this menu launch GIS screens; the last two open the same
			// activity and are told apart only by the "type" extra.
			loadSubMenu("煤矿概况", "煤矿概况", R.drawable.home_list_menu_14,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									GISMainActivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("安全监测", "安全监测", R.drawable.home_list_menu_15,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									GISListZt.class);
							Bundle bundle = new Bundle();
							// Both rows target GISListZt, so this "aj" value, versus "zt" in the
							// next row, is the only thing that tells that activity which list to
							// show.
							bundle.putString("type", "aj");
							intent.putExtras(bundle);
							MainActivity.startNewActivity(intent);
						}
					});
			loadSubMenu("矿图查询", "矿图查询", R.drawable.home_list_menu_07,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									GISListZt.class);
							Bundle bundle = new Bundle();
							bundle.putString("type", "zt");
							intent.putExtras(bundle);
							MainActivity.startNewActivity(intent);
						}
					});
			break;
		case R.id.home_menu_09:
			setAppTitle(getResources().getStringArray(
					R.array.home_menu_title_array)[8]);
			loadSubMenu("视频监控", "视频监控", R.drawable.home_list_menu_25,
					new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(HomeListActivity.this,
									VideoActivity.class);
							MainActivity.startNewActivity(intent);
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Convenience overload that adds a row with no click listener.
	 */
	private void loadSubMenu(String text, String text2, int imgId) {
		loadSubMenu(text, text2, imgId, null);
	}

	/**
	 * Inflates one right-column row, fills its two text views and uses the drawable as the
	 * background of a third view, then appends the row to rightLayout. Rows appear in the order
	 * this method is called.
	 */
	private void loadSubMenu(String text, String text2, int imgId,
			OnClickListener listener) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(
				HomeListActivity.this).inflate(R.layout.home_list_right_item,
				null);
		TextView textView = (TextView) view
				.findViewById(R.id.home_list_right_item_text);
		textView.setText(text);
		TextView textView2 = (TextView) view
				.findViewById(R.id.home_list_right_item_text2);
		textView2.setText(text2);
		TextView img = (TextView) view.findViewById(R.id.home_list_right_item_img);
		// The icon is drawn as the background of a TextView rather than set on an ImageView, so
		// the row layout must declare home_list_right_item_img as a TextView or the cast fails.
		img.setBackgroundResource(imgId);
		// The listener goes on the whole row, so a tap anywhere on it fires; with null, no
		// listener is set and the row ignores taps.
		if (listener != null) {
			view.setOnClickListener(listener);
		}

		rightLayout.addView(view);
	}
}
