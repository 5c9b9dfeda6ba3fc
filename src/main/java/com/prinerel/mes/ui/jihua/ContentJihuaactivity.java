/*
 * Shows one month's plan figures: the user picks a year and month, and the search button fetches
 * rows for it from the yuejihua service, each row becoming an inflated item view in the content
 * layout. Every network call runs on a new thread, and its reply is parsed and drawn on the UI
 * thread through handler, with progressDialog shown before and dismissed after. Tapping a row's
 * output or footage area fetches a detail record for the same month and shows it in an alert
 * dialog, while the two image buttons open the output and footage chart screens. The date, nian
 * and yue fields are shared state: the picker writes them, and every request and dialog reads
 * their current values.
 */
package com.prinerel.mes.ui.jihua;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.ui.BaseUIActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class ContentJihuaactivity extends BaseUIActivity implements OnClickListener{

	/**
	 * The current row view; loadItem replaces it whenever the current one is already attached to a
	 * parent.
	 */
	LinearLayout itemView ;
	LinearLayout conentLayout;
	TextView dateText;
	ImageButton outputImgBtn;
	ImageButton footageImgBtn;
	public ProgressDialog progressDialog;
	/**
	 * Sent as the date parameter of every request, in yyyy-MM form.
	 */
	String date = "";
	String yue = "";
	String nian = "";
	String PLNMAINCD = "";
	protected Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.content_jihua_activity);
		setAppTitle("月计划管理");
		// The progress dialog, like the date picker and the detail dialogs, is built on the parent
		// activity's context rather than on this one.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("加载中...");
		// The first result row is inflated here and its image-button listeners are set; loadItem
		// refills this same view for the first row of a reply and inflates a new one for each
		// further row.
		itemView = (LinearLayout)(LayoutInflater.from(this)).inflate(R.layout.content_jihua_item	, null);
		outputImgBtn = (ImageButton) itemView.findViewById(R.id.month_plan_management_output_img);
		footageImgBtn = (ImageButton) itemView.findViewById(R.id.month_plan_management_footage_img);
		outputImgBtn.setOnClickListener(this);
		footageImgBtn.setOnClickListener(this);
		conentLayout = (LinearLayout) findViewById(R.id.content_a_layout);
		dateText = (TextView) findViewById(R.id.content_a_text);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f=new SimpleDateFormat("yyyy-MM");  
		date = f.format(c.getTime());
		// year and month of the initial date, used by the detail dialogs
		nian = new SimpleDateFormat("yyyy").format(c.getTime());
		yue = new SimpleDateFormat("MM").format(c.getTime());
		dateText.setText(date);
		// The picker always opens on today's date, not on the month currently chosen, and the day
		// of the pick is ignored.
		dateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(getParent(),
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based, so 1 is added and single digits get a
								// leading zero: monthOfYear 2 gives yue "03" and date "<year>-03",
								// the same form as the yyyy-MM format used at start.
								if (monthOfYear+1 < 10) {
									yue = "0"+String.valueOf(monthOfYear+1);
								} else {
									yue = String.valueOf(monthOfYear+1);
								}
								nian = String.valueOf(year);
								date = nian+"-"+yue;
								dateText.setText(date);
								
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
								.get(Calendar.DAY_OF_MONTH)).show();

			}
		});
		Button searchBtn = (Button)findViewById(R.id.searchButton);
		searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Old rows are removed before the request, so rows from several searches never
				// pile up, and the reused itemView loses its parent again.
				progressDialog.show();
				conentLayout.removeAllViews();
				loadContent();
			}
		});
	}
	/**
	 * The request runs on the thread; parsing and view updates run on the thread that created
	 * handler, which is the UI thread, because the field is set when the activity is constructed.
	 */
	private void loadContent() {
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("date", date);
				// A failed request leaves reply null and is still posted to the UI thread, so the
				// progress dialog is dismissed there in every branch.
				String reply = null;
				try {
					reply = new ServiceClient(ContentJihuaactivity.this)
					.requestData("yuejihua", params);
				} catch (Exception e) {
					// ServiceClient 已提示出错信息
				}
				final String result = reply;
				handler.post(new Runnable() {
					public void run() {

						// Any exception from parsing or from building rows is only printed before
						// the dialog is dismissed; rows added before the failure stay on screen.
						try {
								ObjectMapper objectMapper = new ObjectMapper();
								List dataList = objectMapper.readValue(result,
										List.class);
								if (dataList.size() > 0) {
									for (Object o : dataList) {
										// Each list element is taken as a map of field name to
										// value, the form Jackson gives JSON objects read into a
										// raw List.
										loadItem((Map<String, String>) o);
									}
								} else {
									Toast toast = Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.BOTTOM, 0, 0);	
									toast.show();
								}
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
	/**
	 * Missing zhuangtai, jinchi or chanliang values become empty text, and the row shows the date
	 * field as it is when the reply is handled, not a value from the row.
	 */
	private void loadItem(Map<String, String> map) {
		String zhuangtaizhi = "";
		if(map.get("zhuangtai")!=null){
			zhuangtaizhi = map.get("zhuangtai").toString();
		}
		String jinchizhi = "";
		if(map.get("jinchi")!=null){
			jinchizhi = map.get("jinchi").toString();
		}
		String chanliangzhi ="";
		if(map.get("chanliang")!=null){
			chanliangzhi = map.get("chanliang").toString();
		}
		
		// A view cannot be added under a second parent, so an attached itemView is never reused;
		// the fresh one gets the same image-button listeners as the first.
		if (itemView.getParent() != null) {
			itemView = (LinearLayout)(LayoutInflater.from(this)).inflate(R.layout.content_jihua_item	, null);
			outputImgBtn = (ImageButton) itemView.findViewById(R.id.month_plan_management_output_img);
			footageImgBtn = (ImageButton) itemView.findViewById(R.id.month_plan_management_footage_img);
			outputImgBtn.setOnClickListener(this);
			footageImgBtn.setOnClickListener(this);
		}
		TextView jhany = (TextView)itemView.findViewById(R.id.jhany);
		jhany.setText(date);
		TextView jhcl = (TextView)itemView.findViewById(R.id.jhcl);
		jhcl.setText(chanliangzhi);
		// The output and footage figures are underlined; taps on the layouts around them open the
		// detail dialogs.
		jhcl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
		LinearLayout huicaihang = (LinearLayout)itemView.findViewById(R.id.jhcl1);
		// The detail listeners send only the date field, so every row opens the same detail for
		// the current month.
		huicaihang.setOnClickListener(clStartListener);
		TextView jhjc = (TextView)itemView.findViewById(R.id.jhjc);
		jhjc.setText(jinchizhi);
		jhjc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
		LinearLayout jhjc1 = (LinearLayout)itemView.findViewById(R.id.jhjc1);
		jhjc1.setOnClickListener(jcStartListener);
		TextView jhqr = (TextView)itemView.findViewById(R.id.jhqr);
		jhqr.setText(zhuangtaizhi);
		conentLayout.addView(itemView);
	}
	/**
	 * Fetches the output detail from yuejihuacl for the current date on a new thread, then on the
	 * UI thread shows the first record in the showDilog dialog or a no-data toast; later records
	 * are ignored.
	 */
	View.OnClickListener clStartListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			progressDialog.show();
			new Thread() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("date", date);
					String reply = null;
					try {
						reply = new ServiceClient(ContentJihuaactivity.this).requestData("yuejihuacl", params);
					} catch (Exception e) {
						// ServiceClient 已提示出错信息
					}
					final String result = reply;
					handler.post(new Runnable() {
						public void run() {
							try {
								ObjectMapper objectMapper = new ObjectMapper();
								List dataList = objectMapper.readValue(result,
										List.class);
								if (dataList.size() > 0) {
									showDilog((Map<String, String>) dataList.get(0)).show();
								} else {
									Toast toast = Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.BOTTOM, 0, 0);	
									toast.show();
								}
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
	};
	/**
	 * Footage detail, following the same steps as clStartListener but with yuejihuajc and
	 * showDilog2.
	 */
	View.OnClickListener jcStartListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			progressDialog.show();
			new Thread() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("date", date);
					String reply = null;
					try {
						reply = new ServiceClient(ContentJihuaactivity.this).requestData("yuejihuajc", params);
					} catch (Exception e) {
						// ServiceClient 已提示出错信息
					}
					final String result = reply;
					handler.post(new Runnable() {
						public void run() {
							try {
								ObjectMapper objectMapper = new ObjectMapper();
								List dataList = objectMapper.readValue(result,
										List.class);
								if (dataList.size() > 0) {
									showDilog2((Map<String, String>) dataList.get(0)).show();
								} else {
									Toast toast = Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_LONG);
									toast.setGravity(Gravity.BOTTOM, 0, 0);	
									toast.show();
								}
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
	};
	/**
	 * Builds the footage detail dialog from one record without showing it; the caller calls show.
	 * Absent keys become empty text, and the title and month labels come from nian and yue as set
	 * by the last pick.
	 */
	public Dialog showDilog2(Map<String, String> map) {  
		String planyear = "";
		if(map.get("planyear")!=null){
			planyear = map.get("planyear").toString();
		}
		String yearplan = "";
		if (map.get("yearplan")!=null) {
			yearplan = map.get("yearplan").toString();
		}
		String allftg = "";
		if (map.get("allftg")!=null) {
			allftg = map.get("allftg").toString();
		}
		String devroadway = "";
		if (map.get("devroadway")!=null) {
			devroadway = map.get("devroadway").toString();
		}
		String preroadway = "";
		if (map.get("preroadway")!=null) {
			preroadway = map.get("preroadway").toString();
		}
		String gateway = "";
		if (map.get("gateway")!=null) {
			gateway = map.get("gateway").toString();
		}
		String coalroadway = "";
		if (map.get("coalroadway")!=null) {
			coalroadway = map.get("coalroadway").toString();
		}
		String rockroadway = "";
		if (map.get("rockroadway")!=null) {
			rockroadway = map.get("rockroadway").toString();
		}
		String mixroadway = "";
		if (map.get("mixroadway")!=null) {
			mixroadway = map.get("mixroadway").toString();
		}
		String otherroadway = "";
		if (map.get("otherroadway")!=null) {
			otherroadway = map.get("otherroadway").toString();
		}
		
		LinearLayout dialogLayout = (LinearLayout)(LayoutInflater.from(this)).inflate(R.layout.content_jihua_jc, null);
		TextView jcndate = (TextView)dialogLayout.findViewById(R.id.jcndate);
		jcndate.setText(nian+"年度矿井计划");
		TextView jcndjh = (TextView)dialogLayout.findViewById(R.id.jcndjh);
		jcndjh.setText(yearplan);
		TextView jcyuefen = (TextView)dialogLayout.findViewById(R.id.jcyuefen);
		jcyuefen.setText(yue+"月份");
		TextView jcjuejincd = (TextView)dialogLayout.findViewById(R.id.jcjuejincd);
		jcjuejincd.setText(allftg);
		TextView jckthd = (TextView)dialogLayout.findViewById(R.id.jckthd);
		jckthd.setText(devroadway);
		TextView jczbhd = (TextView)dialogLayout.findViewById(R.id.jczbhd);
		jczbhd.setText(preroadway);
		TextView jchchd = (TextView)dialogLayout.findViewById(R.id.jchchd);
		jchchd.setText(gateway);
		TextView jcmeih = (TextView)dialogLayout.findViewById(R.id.jcmeih);
		jcmeih.setText(coalroadway);
		TextView jcbamyh = (TextView)dialogLayout.findViewById(R.id.jcbamyh);
		jcbamyh.setText(mixroadway);
		TextView jcyh = (TextView)dialogLayout.findViewById(R.id.jcyh);
		jcyh.setText(rockroadway);
		TextView jcqitd = (TextView)dialogLayout.findViewById(R.id.jcqitd);
		jcqitd.setText(otherroadway);
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setView(dialogLayout);
		builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		return builder.create();
		
	}
	
	/**
	 * Builds the output detail dialog from one record and returns it unshown: titles are made from
	 * nian and yue, and absent values become empty text.
	 */
	public Dialog showDilog(Map<String, String> map) {   
		String planyear = "";
		if(map.get("planyear")!=null){
			planyear = map.get("planyear").toString();
		}
		String yearaim = "";
		if(map.get("yearaim")!=null){
			yearaim = map.get("yearaim").toString();
		}
		String outputplan = "";
		if(map.get("outputplan")!=null){
			outputplan = map.get("outputplan").toString();
		}
		String tunneplan = "";
		if(map.get("tunneplan")!=null){
			tunneplan = map.get("tunneplan").toString();
		}
		String totaloutput = "";
		if(map.get("totaloutput")!=null){
			totaloutput = map.get("totaloutput").toString();
		}
		
		LinearLayout dialogLayout = (LinearLayout)(LayoutInflater.from(this)).inflate(R.layout.content_jihua_cl, null);
		TextView jlnkhjh = (TextView)dialogLayout.findViewById(R.id.jlnkhjh);
		jlnkhjh.setText(nian+"年考核计划");
		TextView jlnkhzhi = (TextView)dialogLayout.findViewById(R.id.jlnkhzhi);
		jlnkhzhi.setText(planyear);
		TextView jlnfdmb= (TextView) dialogLayout.findViewById(R.id.jlnfdmb);
		jlnfdmb.setText(nian+"年奋斗目标");
		TextView jlnfdmbzhi = (TextView) dialogLayout.findViewById(R.id.jlnfdmbzhi);
		jlnfdmbzhi.setText(yearaim);
		TextView jhyuefen = (TextView) dialogLayout.findViewById(R.id.jhyuefen);
		jhyuefen.setText(yue+"月计划");
		TextView jhhuicai = (TextView) dialogLayout.findViewById(R.id.jhhuicai);
		jhhuicai.setText(outputplan);
		TextView jhjuejin = (TextView) dialogLayout.findViewById(R.id.jhjuejin);
		jhjuejin.setText(tunneplan);
		TextView jhhj = (TextView) dialogLayout.findViewById(R.id.jhhj);
		jhhj.setText(totaloutput);
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setView(dialogLayout);
			builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
		return builder.create();
		
	}
	/**
	 * Handles only the image buttons of the item views, since the date text and search button have
	 * their own listeners; each opens its chart screen with no extras.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.month_plan_management_output_img:
			intent = new Intent(this, MonthOutputManagementChartActivity.class);
			this.startActivity(intent);
			break;
		case R.id.month_plan_management_footage_img:
			intent = new Intent(this, MonthFootageManagementChartActivity.class);
			this.startActivity(intent);
			break;
			
		default:
			break;
		}
	}
}
