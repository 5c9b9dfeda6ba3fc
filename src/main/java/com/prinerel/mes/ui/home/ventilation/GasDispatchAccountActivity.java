/*
 * Shows the gas dispatch ledger for a selected day: a header with schedule state, report state and
 * originator, plus a table of location rows with two readings each. loadContent requests
 * BASIC_DATA_SERVICE and fills both parts from one JSON object, its map entry feeding the header
 * and its list entry the rows. The activity is itself the click listener for the search button,
 * the date label and the schedule state label. onClick dispatches on view id: search reloads, the
 * date label opens a picker that only changes date, and the schedule state label fetches a message
 * from MESSAGE_SEVICE and shows it in an alert.
 */
package com.prinerel.mes.ui.home.ventilation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.utils.UnitsConversion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 瓦斯调度台帐
 */
public class GasDispatchAccountActivity extends BaseUIActivity implements View.OnClickListener {
    public final static String BASIC_DATA_SERVICE = "0000040603";
    public final static String MESSAGE_SEVICE = "0000040604";
    /**
     * Selected day, sent as milliseconds by both services. It is the current moment until a pick
     * sets it to midnight of the chosen day.
     */
    private Date date = new Date();
    private TextView dateText;
    private TextView scheduleStateText;
    private TextView reportStateText;
    private TextView originatorText;
    private LinearLayout conentLayout;
    private Button searchBtn;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gas_dispatch_account_activity);
        setAppTitle("瓦斯调度台帐");

        // Built on getParent(), the embedding activity, as are the picker and the alert.
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");

        // 初始化UI
        scheduleStateText = (TextView) findViewById(R.id.gas_dispatch_account_schedule_state);
        reportStateText = (TextView) findViewById(R.id.gas_dispatch_account_report_state);
        originatorText = (TextView) findViewById(R.id.gas_dispatch_account_originator);
        conentLayout = (LinearLayout) findViewById(R.id.gas_dispatch_account_content_layout);

        // 查询按钮
        searchBtn = (Button) findViewById(R.id.gas_dispatch_account_searchBtn);
        // One listener serves three views, and onClick tells them apart by id.
        searchBtn.setOnClickListener(this);

        // 时间显示控件
        dateText = (TextView) findViewById(R.id.gas_dispatch_account_text);
        dateText.setOnClickListener(this);

        // 显示当前时间
        dateText.setText(new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date()));
        scheduleStateText.setOnClickListener(this);

        // 加载数据
        loadContent();
    }

    /**
     * 加载数据
     */
    private void loadContent() {
        // Hidden in the finally block of the callback, so every completed response, parsed or not,
        // hides it.
        progressDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("date", String.valueOf(date.getTime()));

        // 加载基本数据
        loadServiceData(this, BASIC_DATA_SERVICE, params, new AfterLoadListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void afterLoad(String data) {
                try {
                    // Only the rows are cleared here. The header labels keep the values of an
                    // earlier load when a later response lacks map.
                    conentLayout.removeAllViews();
                    ObjectMapper mapper = new ObjectMapper();
                    // The response must be a JSON object. map and list are both optional, and an
                    // absent one leaves its part of the screen untouched.
                    Map dataMap = mapper.readValue(data, Map.class);

                    if (dataMap.get("map") != null) {
                        Map map = (Map) dataMap.get("map");
                        String scheduleState = map.get("scheduleState") != null ? map.get("scheduleState").toString() : "";
                        String reportState = map.get("reportState") != null ? map.get("reportState").toString() : "";
                        String originator = map.get("originator") != null ? map.get("originator").toString() : "";

                        // Codes 01 and 02 map to two fixed labels. Any other value, including a
                        // missing one, blanks the label.
                        if ("01".equals(scheduleState)) {
                            scheduleStateText.setText("正常");
                        } else if ("02".equals(scheduleState)) {
                            scheduleStateText.setText("异常");
                        } else {
                            scheduleStateText.setText("");
                        }

                        // 调度状态标为红色
                        scheduleStateText.setTextColor(Color.RED);

                        // Report state and originator are shown exactly as the server sends them.
                        reportStateText.setText(reportState);
                        originatorText.setText(originator);
                    }

                    if (dataMap.get("list") != null) {
                        List list = (List) dataMap.get("list");

                        // One row per list element, in list order; missing keys give empty cells.
                        for (Object obj : list) {
                            Map<String, Object> row = (Map<String, Object>) obj;
                            String text1 = row.get("location") != null ? row.get("location").toString() : "";
                            String text2 = row.get("ch4") != null ? row.get("ch4").toString() : "";
                            String text3 = row.get("co2") != null ? row.get("co2").toString() : "";

                            loadItem(text1, text2, text3);
                        }
                    }
                } catch (Exception e) {
                    // A non-object response or a bad element is only logged, and rows added before
                    // the failure stay on screen.
                    Log.e("mes", e.getLocalizedMessage());
                } finally {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 加载item
     */
    private void loadItem(String text1, String text2, String text3) {
        // Usable width is the screen width minus UnitsConversion.dip2px(this, 15.0F) pixels.
        int width = getWindowManager().getDefaultDisplay().getWidth() - UnitsConversion.dip2px(this, 15.0F);

        LinearLayout itemView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.gas_dispatch_account_item,
                null);
        TextView itemText1 = (TextView) itemView.findViewById(R.id.gas_dispatch_account_item_text1);
        TextView itemText2 = (TextView) itemView.findViewById(R.id.gas_dispatch_account_item_text2);
        TextView itemText3 = (TextView) itemView.findViewById(R.id.gas_dispatch_account_item_text3);

        // The location cell takes half the width and each reading a quarter, by integer division:
        // 1035 gives 517, 258 and 258, leaving 2 pixels unused.
        itemText1.setLayoutParams(new LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.MATCH_PARENT));
        itemText2.setLayoutParams(new LinearLayout.LayoutParams(width / 4, LinearLayout.LayoutParams.MATCH_PARENT));
        itemText3.setLayoutParams(new LinearLayout.LayoutParams(width / 4, LinearLayout.LayoutParams.MATCH_PARENT));

        itemText1.setText(text1);
        itemText2.setText(text2);
        itemText3.setText(text3);

        conentLayout.addView(itemView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Search reloads with whatever day date currently holds.
        case R.id.gas_dispatch_account_searchBtn:
            loadContent();
            break;
        case R.id.gas_dispatch_account_text:
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            new DatePickerDialog(getParent(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, so index 2 with day 5 yields 3月 and 5日 in the
                    // text, which is parsed back to set date.
                    String dateString = new StringBuilder().append(String.valueOf(year)).append("年")
                            .append(String.valueOf(monthOfYear + 1)).append("月").append(String.valueOf(dayOfMonth))
                            .append("日").toString();

                    try {
                        date = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).parse(dateString);
                    } catch (ParseException e) {
                        // On a parse failure date stays unchanged while the label shows the new
                        // text. Nothing reloads until search is pressed.
                        e.printStackTrace();
                    }
                    dateText.setText(dateString);
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            break;
        case R.id.gas_dispatch_account_schedule_state:
            // The message request sends the day of the last date change. This can differ from the
            // day whose data is on screen if no search followed the pick.
            Map<String, String> params = new HashMap<String, String>();
            params.put("date", String.valueOf(date.getTime()));
            // 加载异常信息
            loadServiceData(this, MESSAGE_SEVICE, params, new AfterLoadListener() {
                @Override
                public void afterLoad(String data) {
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        // The response is read as a single JSON string and becomes the alert body.
                        // The alert offers only a close button.
                        String message = mapper.readValue(data, String.class);
                        new AlertDialog.Builder(getParent()).setTitle("重点调度情况").setMessage(message)
                                .setNegativeButton("关闭", null).show();
                    } catch (Exception e) {
                        // Errors are only logged, and no alert appears.
                        Log.e("mes", e.getLocalizedMessage());
                    }
                }
            });
            break;
        default:
            break;
        }
    }
}
