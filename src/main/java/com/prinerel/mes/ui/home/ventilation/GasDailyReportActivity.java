/*
 * Shows the gas daily report as a native table. Each load sends the selected day to SERVICE_ID
 * through loadServiceData and turns the returned JSON array into one row per element. A spinner
 * dialog is shown before the request and dismissed in the callback whether parsing succeeds or
 * fails. The date field is shared between the date picker, which only changes it and its label,
 * and loadContent, which reads it at start-up and on every search press.
 */
package com.prinerel.mes.ui.home.ventilation;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
 * 瓦斯日报
 */
@Deprecated
public class GasDailyReportActivity extends BaseUIActivity {
    public final static String SERVICE_ID = "0000040601";
    /**
     * Selected report day, sent as milliseconds. It is the current moment until a pick sets it to
     * midnight of the chosen day.
     */
    private Date date = new Date();
    private TextView dateText;
    private LinearLayout conentLayout;
    private Button searchBtn;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gasdailyreport_activity);
        setAppTitle("瓦斯日报");

        // Built on getParent(), the embedding activity, as is the date picker.
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");

        conentLayout = (LinearLayout) findViewById(R.id.gasdailyreport_content_layout);

        // 查询按钮
        searchBtn = (Button) findViewById(R.id.gasdailyreport_searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContent();
            }
        });

        // 时间显示
        dateText = (TextView) findViewById(R.id.gasdailyreport_text);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                new DatePickerDialog(getParent(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based: index 2 with day 5 gives 3月 and 5日 in the
                        // text, which is parsed back below.
                        String dateString = new StringBuilder().append(String.valueOf(year)).append("年")
                                .append(String.valueOf(monthOfYear + 1)).append("月").append(String.valueOf(dayOfMonth))
                                .append("日").toString();

                        try {
                            date = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).parse(dateString);
                        } catch (ParseException e) {
                            // If parsing fails, date keeps its old value though the label shows
                            // the new text. Nothing reloads until the search button is pressed.
                            e.printStackTrace();
                        }
                        dateText.setText(dateString);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        dateText.setText(new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date()));

        // 加载数据
        loadContent();
    }

    /**
     * 加载数据
     */
    private void loadContent() {
        // Dismissed only by the finally block in the callback, so every completed response hides
        // it.
        progressDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("date", String.valueOf(date.getTime()));
        params.put("test", "这是另一个测试");

        loadServiceData(this, SERVICE_ID, params, new AfterLoadListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void afterLoad(String data) {
                try {
                    // Old rows are cleared first so each search replaces the table instead of
                    // appending to it. If parsing then fails, the table stays empty or partly
                    // filled.
                    conentLayout.removeAllViews();
                    ObjectMapper mapper = new ObjectMapper();
                    // The response must be a JSON array, and each element is read as an object
                    // map.
                    List list = mapper.readValue(data, List.class);

                    for (Object obj : list) {
                        Map<String, Object> dataMap = (Map<String, Object>) obj;
                        // A missing or null key becomes an empty cell rather than the text null.
                        String text1 = dataMap.get("restreenm") != null ? dataMap.get("restreenm").toString() : "";
                        String text2 = dataMap.get("positionname") != null ? dataMap.get("positionname").toString()
                                : "";
                        String text3 = dataMap.get("ch4") != null ? dataMap.get("ch4").toString() : "";
                        String text4 = dataMap.get("co2") != null ? dataMap.get("co2").toString() : "";

                        loadItem(text1, text2, text3, text4);
                    }
                } catch (Exception e) {
                    // Any failure, including a response that is not an array of objects, is only
                    // logged.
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
    private void loadItem(String text1, String text2, String text3, String text4) {
        // Usable width is the screen width minus UnitsConversion.dip2px(this, 15.0F) pixels,
        // shared by the four cells.
        int width = getWindowManager().getDefaultDisplay().getWidth() - UnitsConversion.dip2px(this, 15.0F);

        LinearLayout itemView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.gasdailyreport_item, null);
        TextView itemText1 = (TextView) itemView.findViewById(R.id.gasdialyreport_item_text1);
        TextView itemText2 = (TextView) itemView.findViewById(R.id.gasdialyreport_item_text2);
        TextView itemText3 = (TextView) itemView.findViewById(R.id.gasdialyreport_item_text3);
        TextView itemText4 = (TextView) itemView.findViewById(R.id.gasdialyreport_item_text4);

        // Cells take 1/3, 1/3, 1/6 and 1/6 of the width by integer division: a width of 1035 gives
        // 345, 345, 172 and 172, leaving 1 pixel unused.
        itemText1.setLayoutParams(new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.MATCH_PARENT));
        itemText2.setLayoutParams(new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.MATCH_PARENT));
        itemText3.setLayoutParams(new LinearLayout.LayoutParams(width / 6, LinearLayout.LayoutParams.MATCH_PARENT));
        itemText4.setLayoutParams(new LinearLayout.LayoutParams(width / 6, LinearLayout.LayoutParams.MATCH_PARENT));

        itemText1.setText(text1);
        itemText2.setText(text2);
        itemText3.setText(text3);
        itemText4.setText(text4);

        // Rows are appended in the order the array lists them.
        conentLayout.addView(itemView);
    }
}
