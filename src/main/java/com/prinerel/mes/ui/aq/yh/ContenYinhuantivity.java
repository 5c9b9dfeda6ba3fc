/*
 * Shows the records of one chosen day as a tappable table, with three counters above it, using the
 * "aqyh" service with model "getyh". onCreate wires the date field, the search button, two
 * sortable column headers and the three counters, and each of them ends in loadContent.
 * loadContent stores the sort field, direction and filter in fields and fetches on a worker
 * thread; on the handler's thread it then clears the table and counters and passes the parsed list
 * to loadItem. loadItem fills the counters from the first record and adds one row per record. The
 * parsed list stays in the list field, so mRowListener can find a tapped row's record by its yhid
 * and open showDilog with the details.
 */
package com.prinerel.mes.ui.aq.yh;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.ui.MainActivity;
import com.prinerel.mes.utils.UnitsConversion;
import com.prinerel.uilib.widget.popupwindow.ActionItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class ContenYinhuantivity extends  BaseUIActivity {
	/**
	 * Day to query as yyyy-MM-dd text: today at start, then whatever the picker sets, and sent as
	 * the "date" parameter.
	 */
	String date = "";
	LinearLayout conentLayout;
	protected Handler handler = new Handler();
	LinearLayout view = null;
	TextView text;
	/**
	 * Last parsed reply, a list of maps from Jackson; mRowListener searches it, so it has to
	 * describe the rows on screen.
	 */
	List list = null;
	public ProgressDialog progressDialog;
	/**
	 * The order, asc and typecopy fields hold the values the worker thread actually sends;
	 * loadContent writes them before starting the thread.
	 */
	String order = "";
	String asc = "desc";
	/**
	 * Counter filter chosen last ("cq", "wcl" or "ycl"), or empty after a plain search; header
	 * sorts reuse it and send the text "null" when it is empty.
	 */
	String type = "";
	String typecopy = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.content_yinhuan_activity);
		this.setAppTitle("隐患管理");
		conentLayout = (LinearLayout) this
				.findViewById(R.id.content_a_layout);
		// The progress dialog, the date pickers and the detail dialog all take the parent activity
		// as their context.
		progressDialog = new ProgressDialog(getParent());
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		text = (TextView) this
				.findViewById(R.id.content_a_text);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat(
				"yyyy-MM-dd");
		date = f.format(c.getTime());
		text.setText(date);
		// This item layout is inflated once and holds the counters and the row container, so later
		// lookups go through view rather than the activity.
		view = (LinearLayout) LayoutInflater.from(this)
				.inflate(
						R.layout.content_yinhuan_item,
						null);
		conentLayout.addView(view);
		// 设置监听
		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// The picker always opens at today, not at the date currently in the field.
				new DatePickerDialog(getParent(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view,
									int year, int monthOfYear,
									int dayOfMonth) {
								String yue = "";
								// monthOfYear is zero-based, so it is raised by one and
								// zero-padded to match the yyyy-MM-dd format from onCreate; e.g.
								// monthOfYear 8 gives "09", and day 12 stays "12".
								if (monthOfYear + 1 < 10) {
									yue = "0"
											+ String
													.valueOf(monthOfYear + 1);
								} else {
									yue = String
											.valueOf(monthOfYear + 1);
								}
								String ri = "";
								if (dayOfMonth < 10) {
									ri = "0"
											+ String
													.valueOf(dayOfMonth);
								} else {
									ri = String
											.valueOf(dayOfMonth);
								}
								date = new StringBuilder()
										.append(String.valueOf(year))
										.append("-").append(yue)
										.append("-").append(ri)
										.toString();
								// Picking a date only updates the field and the text; nothing
								// loads until the search button, a header or a counter is tapped.
								text.setText(date);
							}

						}, c.get(Calendar.YEAR), c
								.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH)).show();

			}
		});
		Button bton = (Button) this
				.findViewById(R.id.searchButton);
		bton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				// A plain search drops the counter filter and sends the literal text "null" for
				// order, direction and type.
				type = "";
				loadContent("null", "null", "null");
			}
		});
		TextView titledj = (TextView) this
				.findViewById(R.id.yhtitledj);
		titledj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				// Both headers share one direction, so every tap flips it, including a tap on the
				// other header after switching columns.
				if (asc.equals("desc")) {
					asc = "asc";
				} else {
					asc = "desc";
				}
				// Sorting keeps the active counter filter, so a filtered list stays filtered when
				// it is re-sorted.
				if (!type.equals("")) {
					loadContent("jb", asc, type);
				} else {
					loadContent("jb", asc, "null");
				}
			}
		});
		TextView titlezt=(TextView) this
				.findViewById(R.id.yhtitlezt);
		titlezt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				if (asc.equals("desc")) {
					asc = "asc";
				} else {
					asc = "desc";
				}
				if (!type.equals("")) {
					loadContent("zt", asc, type);
				} else {
					loadContent("zt", asc, "null");
				}
			}
		});
		final TextView cq = (TextView) view
				.findViewById(R.id.yhchaoqi);
		cq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				// The counter shows the total from the last load. If it is empty or "0", there is
				// nothing to fetch, so the table is cleared locally and the dialog closed without
				// a request, and type keeps its previous value.
				String count=cq.getText().toString();
				if(!count.equals("")&&!count.equals("0"))
				{
				type = "cq";
				loadContent("null", "null", type);
				}else
				{
					LinearLayout listview = (LinearLayout) view
							.findViewById(R.id.content_List_layout);
					listview.removeAllViews();
					progressDialog.dismiss();
				}

			}
		});
		final TextView wcl = (TextView) view
				.findViewById(R.id.yhweichuli);
		wcl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				
				String count=wcl.getText().toString();
				if(!count.equals("")&&!count.equals("0"))
				{
				type = "wcl";
				loadContent("null", "null", type);
				}else
				{
					LinearLayout listview = (LinearLayout) view
							.findViewById(R.id.content_List_layout);
					listview.removeAllViews();
					progressDialog.dismiss();
				}
			}
		});
		final TextView ycl = (TextView) view
				.findViewById(R.id.yhycl);
		ycl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.show();
				String count=ycl.getText().toString();
				if(!count.equals("")&&!count.equals("0"))
				{
				type = "ycl";
				loadContent("null", "null", type);
				}else
				{
					LinearLayout listview = (LinearLayout) view
							.findViewById(R.id.content_List_layout);
					listview.removeAllViews();
					progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	public void onResume() {
		// Adds a menu entry that opens the chart screen; the entries are registered before
		// super.onResume runs.
		List<ActionItem> list = new ArrayList<ActionItem>();
		list.add(new ActionItem("曲线图", new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(ContenYinhuantivity.this,YhQxt.class);
				MainActivity.startNewActivity(intent);
			}
		}));
		  addSettingItems(list);
		super.onResume();
	}
	
	/**
	 * The worker thread sends the request, then posts to handler, which is created on the UI
	 * thread. Parsing and view updates therefore run on the UI thread.
	 */
	private void loadContent(final String modelorder, final String asc,
			final String type) {
		// The thread reads these fields rather than the parameters. A second call before it runs
		// replaces the values the first request sends.
		this.asc = asc;
		this.order = modelorder;
		this.typecopy = type;
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// date is read when the thread runs.
				params.put("date", date);
				params.put("model", "getyh");
				params.put("order", order);
				params.put("asc", ContenYinhuantivity.this.asc);
				params.put("type", typecopy);
				String reply = null;
				try {
					ServiceClient client = new ServiceClient(ContenYinhuantivity.this);
					reply = client
							.requestData("aqyh",
									params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String result = reply;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							ObjectMapper mapper = new ObjectMapper();
							// 新查询先清空旧的行和数目, 无数据或失败时不留旧数据
							((LinearLayout) view.findViewById(R.id.content_List_layout)).removeAllViews();
							((TextView) view.findViewById(R.id.yhchaoqi)).setText("");
							((TextView) view.findViewById(R.id.yhweichuli)).setText("");
							((TextView) view.findViewById(R.id.yhycl)).setText("");
							list = null;
							list = mapper
									.readValue(
											result,
											List.class);
							// An empty result only shows a toast; the rows of the previous load
							// were cleared above.
							if (list.size() <= 0) {
								Toast toast = Toast.makeText(
										getApplicationContext(),
										"没有数据", Toast.LENGTH_LONG);
								toast.setGravity(
										Gravity.BOTTOM,
										0, 0);
								toast.show();
							} else {
								loadItem(list);
							}
							// The dialog is dismissed on both paths. When the reply is null or
							// cannot be parsed, the exception lands in the catch, and the table
							// and counters cleared above stay empty.
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}
				});
			}

		}.start();
	}

	private void loadItem(List list) {

		// The usable width is the display width minus a 15dp margin, split into fractions per
		// column. E.g. with 600 px left, the content column gets 200 px, responsible person and
		// level 150 px each, and status 120 px.
		int width = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		width = width - UnitsConversion.dip2px(this, 15);
		LinearLayout listview = (LinearLayout) view
				.findViewById(R.id.content_List_layout);
		listview.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			// Jackson turns each JSON object of the untyped list into a map whose values may be
			// numbers or strings, hence the toString calls below.
			Map<String, String> map = (Map<String, String>) list.get(i);
			LinearLayout conentLayoutList = (LinearLayout) LayoutInflater
					.from(this).inflate(
							R.layout.content_yinhuan_item_list,
							null);
			// Counter totals are read from the first record only. A key missing there leaves that
			// counter empty.
			if(i==0)
			{
				TextView  cq=(TextView) view
				.findViewById(R.id.yhchaoqi);
			if(null!=map.get("cq"))
			{
			cq.setText(map.get("cq").toString());
			}
			 
			TextView  wcl=(TextView) view
					.findViewById(R.id.yhweichuli);
			if(null!=map.get("wcl"))
			{
			wcl.setText(map.get("wcl").toString());
			}
			TextView  ycl=(TextView) view
					.findViewById(R.id.yhycl);
			if(null!=map.get("ycl"))
			{
			ycl.setText(map.get("ycl").toString());
			}
			}
			// A key missing from the record becomes an empty string, so the row shows a blank cell
			// instead of failing.
			String yhid = "";
			if (null != map.get("yhid")) {
				yhid = map.get("yhid").toString();
			}
			String repdate = "";
			if (null != map.get("repdate")) {
				repdate = map.get("repdate").toString();
			}
			String fxdate = "";
			if (null != map.get("fxdate")) {
				fxdate = map.get("fxdate").toString();
			}
			String dangercontent = "";
			if (null != map.get("dangercontent")) {
				dangercontent = map.get("dangercontent").toString();
			}
			String principal = "";
			if (null != map.get("principal")) {
				principal = map.get("principal").toString();
			}
			String jb = "";
			if (null != map.get("jb")) {
				jb = map.get("jb").toString();
			}
			String zt = ""; 
			if (null != map.get("zt")) {
				zt = map.get("zt").toString();
			}
			String restreenm = "";
			if (null != map.get("restreenm")) {
				restreenm = map.get("restreenm").toString();
			}
			String dangersendee = "";
			if (null != map.get("dangersendee")) {
				dangersendee = map.get("dangersendee").toString();
			}
			String dangerpos = "";
			if (null != map.get("dangerpos")) {
				dangerpos = map.get("dangerpos").toString();
			}
			String dealmodel = "";
			if (null != map.get("dealmodel")) {
				dealmodel = map.get("dealmodel").toString();
			}
			TextView yhids = (TextView) conentLayoutList
					.findViewById(R.id.yhid);
			TextView yhname = (TextView) conentLayoutList
					.findViewById(R.id.yhname);
			TextView yhzrr = (TextView) conentLayoutList
					.findViewById(R.id.yhzrr);
			TextView yhdj = (TextView) conentLayoutList
					.findViewById(R.id.yhdj);
			TextView yhzt = (TextView) conentLayoutList
					.findViewById(R.id.yhzt);
			yhname.setLayoutParams(new LinearLayout.LayoutParams(width / 3,
					LinearLayout.LayoutParams.FILL_PARENT));
			yhzrr.setLayoutParams(new LinearLayout.LayoutParams(width / 4,
					LinearLayout.LayoutParams.FILL_PARENT));
			yhdj.setLayoutParams(new LinearLayout.LayoutParams(width / 4,
					LinearLayout.LayoutParams.FILL_PARENT));
			yhzt.setLayoutParams(new LinearLayout.LayoutParams(width / 5,
					LinearLayout.LayoutParams.FILL_PARENT));
			// The record's yhid is written into the row, and mRowListener later uses it to find
			// the record again.
			yhids.setText(yhid);
			yhname.setText(dangercontent);
			yhzrr.setText(principal);
			yhdj.setText(jb);
			yhzt.setText(zt);
			LinearLayout lrow = (LinearLayout) conentLayoutList
					.findViewById(R.id.yhrow);
			// All rows share one listener, which tells them apart only by the yhid text inside the
			// tapped row.
			lrow.setOnClickListener(mRowListener);
			listview.addView(conentLayoutList);
		}
	}

	// OnClickListener 对象
	OnClickListener mRowListener = new OnClickListener() {
		@Override
		public void onClick(View v)
		{
		LinearLayout row = (LinearLayout) v
				.findViewById(R.id.yhrow);
		TextView yhname = (TextView) row.findViewById(R.id.yhname);
		TextView yhids = (TextView) v.findViewById(R.id.yhid);
		// The search runs over the list from the latest load, and the break means the first record
		// with a matching yhid wins when ids repeat.
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = (Map<String, String>) list
					.get(i);
			if (map.get("yhid").toString().equals(yhids.getText())) {
				Dialog d = showDilog(map);
				d.show();
				break;
			}
		}
		}
	};

	/**
	 * Builds the detail dialog from one record without showing it; the caller calls show. A
	 * missing key leaves its field blank.
	 */
	public Dialog showDilog(Map<String, String> map) {
		LinearLayout detailLayout = (LinearLayout) LayoutInflater
				.from(this).inflate(R.layout.content_yh_items,
						null);
		String fxdate = "";
		if (null != map.get("fxdate")) {
			fxdate = map.get("fxdate").toString();
		}
		String restreenm = "";
		if (null != map.get("restreenm")) {
			restreenm = map.get("restreenm").toString();
		}
		String dangersendee = "";
		if (null != map.get("dangersendee")) {
			dangersendee = map.get("dangersendee").toString();
		}
		String dangerpos = "";
		if (null != map.get("dangerpos")) {
			dangerpos = map.get("dangerpos").toString();
		}
		String dealmodel = "";
		if (null != map.get("dealmodel")) {
			dealmodel = map.get("dealmodel").toString();
		}
		String dangercontent = "";
		if (null != map.get("dangercontent")) {
			dangercontent = map.get("dangercontent").toString();
		}
		String yjcltime = "";
		if (null != map.get("yjcltime")) {
			yjcltime = map.get("yjcltime").toString();
		}
		TextView yhitmdate = (TextView) detailLayout
				.findViewById(R.id.yhitmdate);
		yhitmdate.setText(fxdate);
		TextView ihitmdz = (TextView) detailLayout
				.findViewById(R.id.ihitmdz);
		ihitmdz.setText(restreenm);
		TextView yhitmjsr = (TextView) detailLayout
				.findViewById(R.id.yhitmjsr);
		yhitmjsr.setText(dangersendee);
		TextView ihitmdd = (TextView) detailLayout
				.findViewById(R.id.ihitmdd);
		ihitmdd.setText(dangerpos);
		TextView ihitmnr = (TextView) detailLayout
				.findViewById(R.id.ihitmnr);
		ihitmnr.setText(dangercontent);
		TextView yhitmclcs = (TextView) detailLayout
				.findViewById(R.id.yhitmclcs);
		yhitmclcs.setText(dealmodel);
		TextView ihitmyjtime = (TextView) detailLayout
				.findViewById(R.id.ihitmyjtime);
		ihitmyjtime.setText(yjcltime);
		// The only button is "关闭", which just dismisses the dialog; nothing is saved or reloaded.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		builder.setView(detailLayout);
		builder.setPositiveButton("关闭",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
					}
				});

		return builder.create();
	}
}
