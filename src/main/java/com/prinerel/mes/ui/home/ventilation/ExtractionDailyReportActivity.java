/*
 * Shows the extraction daily report as a web page in a WebView. A report URL for the selected day
 * loads at start-up and again whenever the search button is pressed. The selected day is held in
 * the date field. Tapping the date text opens a picker that rewrites that field and the label but
 * does not reload, so a search press is needed. The WebViewClient ties a spinner dialog to each
 * page load.
 */
package com.prinerel.mes.ui.home.ventilation;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.ui.gis.ComnTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExtractionDailyReportActivity extends BaseUIActivity {
    public final static String SERVICE_ID = "0000040602";
    /**
     * Selected report day. It starts as the current moment, time of day included, and after a pick
     * becomes midnight of the chosen day in the default time zone. Its millisecond value is what
     * every request sends.
     */
    private Date date = new Date();
    private TextView dateText;
    private WebView contentWebView;
    private Button searchBtn;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extractiondailyreport_activity);

        // Dialogs are built on getParent(), the activity this one is embedded in, rather than on
        // this activity itself.
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("加载中...");

        contentWebView = (WebView) findViewById(R.id.extractiondailyreport_content_webView);
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);//JS
        webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
        contentWebView.setWebChromeClient(new WebChromeClient());
        contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        contentWebView.setWebViewClient(new WebViewClient() {
            /*
             * (non-Javadoc)
             * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
             * java.lang.String, android.graphics.Bitmap)
             */
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at every page start, including links followed inside the view, and hidden
                // again in onPageFinished.
                progressDialog.show();
            }

            /*
             * (non-Javadoc)
             * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
             * java.lang.String)
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }

            /*
             * (non-Javadoc)
             * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
             * java.lang.String)
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is loaded into this same WebView, and returning true tells the
                // WebView the app handled it, so report links stay on this screen.
                view.loadUrl(url);
                return true;
            }
        });

        // 查询按钮
        searchBtn = (Button) findViewById(R.id.extractiondailyreport_searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the millisecond value of the day currently selected, which is the only way
                // a day picked earlier takes effect.
                loadData(String.valueOf(date.getTime()));
            }
        });

        // 时间显示
        dateText = (TextView) findViewById(R.id.extractiondailyreport_text);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The picker opens on the day already selected, not on today.
                c.setTime(date);

                new DatePickerDialog(getParent(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added: month index 2 and day 5 become
                        // 3月 and 5日 in the text, which the pattern below parses back.
                        String dateString = new StringBuilder().append(String.valueOf(year)).append("年")
                                .append(String.valueOf(monthOfYear + 1)).append("月").append(String.valueOf(dayOfMonth))
                                .append("日").toString();

                        try {
                            date = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).parse(dateString);
                        } catch (ParseException e) {
                            // On a parse failure date keeps its previous value while the label
                            // still shows the new text.
                            e.printStackTrace();
                        }
                        dateText.setText(dateString);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The label starts on today in the same year-month-day pattern the picker writes.
        dateText.setText(new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date()));

        // 加载数据
        loadData(String.valueOf(date.getTime()));
        setAppTitle("抽采日报");
    }

    /**
     * 加载数据
     */
    private void loadData(String date) {
        // The base address comes from the reporturl property. date carries the selected day in
        // milliseconds and timestamp the request time, so no two request URLs match and a cache
        // keyed by URL cannot return an earlier report.
        String url = new ComnTools().getPropers("reporturl") + "htmlAdapter!requestExtractionDailyReport.ac?date=" + date + "&timestamp="
                + new Date().getTime();
        contentWebView.loadUrl(url);
    }
}
