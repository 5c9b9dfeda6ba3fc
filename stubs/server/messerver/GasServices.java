/* 替身服务器的服务: 瓦斯日报, 瓦斯调度台帐, 抽采日报, from the data set held here. */
package messerver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class GasServices {
	/** 瓦斯测点: 区队, 地点 */
	static final String[][] PLACES = { { "综采一队", "11201回风巷" }, { "综采一队", "11201上隅角" },
			{ "综掘二队", "11203运输巷掘进头" }, { "综掘二队", "11203回风巷掘进头" }, { "开拓队", "-450运输大巷" },
			{ "通风队", "总回风巷" } };
	/** 抽采地点 */
	static final String[] SITES = { "地面高负压泵站", "地面低负压泵站", "11201本煤层钻场", "11203高位钻场" };
	static final String[] DISPATCHERS = { "张伟", "刘洋", "陈磊" };
	/** CH4 (%) from which a reading needs dispatching: the day's state is then 02 (异常) */
	public static final double CH4_LIMIT = 0.8;
	static final String PAGE = "htmlAdapter!requestExtractionDailyReport.ac";

	/** day (yyyy-MM-dd) → readings {restreenm, positionname, ch4, co2}; → {reportState, originator}; → figures {site, concentration (%), flow (m³/min)} */
	static final Map<String, List<Map<String, String>>> GAS = new HashMap<String, List<Map<String, String>>>();
	static final Map<String, Map<String, String>> DISPATCH = new HashMap<String, Map<String, String>>();
	static final Map<String, List<Map<String, String>>> EXTRACTION = new HashMap<String, List<Map<String, String>>>();
	static {
		Random r = new Random(6);
		Calendar c = Calendar.getInstance();
		// the last 60 days, today included; 4 days ago nothing was recorded
		for (int d = 0; d < 60; d++, c.add(Calendar.DAY_OF_YEAR, -1)) {
			if (d == 4) {
				continue;
			}
			String day = day(c.getTimeInMillis());
			List<Map<String, String>> gas = new ArrayList<Map<String, String>>();
			for (String[] p : PLACES) {
				gas.add(row("restreenm", p[0], "positionname", p[1], "ch4", f(0.1 + r.nextDouble() * 0.78, 2), "co2",
						f(0.2 + r.nextDouble() * 0.5, 2)));
			}
			GAS.put(day, gas);
			DISPATCH.put(day, row("reportState", r.nextInt(5) == 0 ? "未上报" : "已上报", "originator",
					DISPATCHERS[r.nextInt(DISPATCHERS.length)]));
			List<Map<String, String>> figures = new ArrayList<Map<String, String>>();
			for (String s : SITES) {
				figures.add(row("site", s, "concentration", f(15 + r.nextDouble() * 35, 1), "flow", f(20 + r.nextDouble() * 80, 1)));
			}
			EXTRACTION.put(day, figures);
		}
	}

	/** That day's gas readings ([] when none). */
	public static List<Map<String, String>> gas(long ms) {
		return of(GAS, day(ms));
	}

	/** That day's dispatch record {reportState, originator}, or null. */
	public static Map<String, String> dispatch(long ms) {
		return DISPATCH.get(day(ms));
	}

	/** That day's extraction figures ([] when none). */
	public static List<Map<String, String>> extraction(long ms) {
		return of(EXTRACTION, day(ms));
	}

	static void register(Map<String, MesServer.Service> services) throws IOException {
		// 瓦斯日报: the day's readings
		services.put("0000040601", new MesServer.Service() {
			public Object answer(Map<String, String> params) throws Exception {
				return gas(date(params));
			}
		});
		// 瓦斯调度台帐: the day's state (02 when a CH4 reading reaches the limit), record and readings
		services.put("0000040603", new MesServer.Service() {
			public Object answer(Map<String, String> params) throws Exception {
				long ms = date(params);
				if (gas(ms).isEmpty()) {
					return Collections.emptyList();
				}
				Map<String, String> map = new LinkedHashMap<String, String>(dispatch(ms));
				map.put("scheduleState", over(ms).isEmpty() ? "01" : "02");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (Map<String, String> g : gas(ms)) {
					list.add(row("location", g.get("positionname"), "ch4", g.get("ch4"), "co2", g.get("co2")));
				}
				Map<String, Object> answer = new LinkedHashMap<String, Object>();
				answer.put("map", map);
				answer.put("list", list);
				return answer;
			}
		});
		// 重点调度情况: the readings at or over the limit, as a JSON string
		services.put("0000040604", new MesServer.Service() {
			public Object answer(Map<String, String> params) throws Exception {
				long ms = date(params);
				if (gas(ms).isEmpty()) {
					return Collections.emptyList();
				}
				StringBuilder text = new StringBuilder();
				for (Map<String, String> g : over(ms)) {
					text.append(text.length() == 0 ? "CH4超限: " : "; ").append(g.get("restreenm")).append(g.get("positionname"))
							.append(" ").append(g.get("ch4")).append("%");
				}
				return MesServer.JSON.writeValueAsString(text.length() == 0 ? "各测点瓦斯正常, 无重点调度事项" : text + ", 已通知区队处理");
			}
		});
		// 抽采日报: an HTML page of the day's figures
		MesServer.handle(URI.create(MesServer.settings().getProperty("reporturl")).getPath() + PAGE, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				long ms;
				try {
					ms = Long.parseLong(MesServer.form(exchange.getRequestURI().getRawQuery()).get("date"));
				} catch (NumberFormatException e) {
					MesServer.reply(exchange, 400, "text/plain", "date 参数错误");
					return;
				}
				MesServer.reply(exchange, 200, "text/html", page(ms));
			}
		});
	}

	static String page(long ms) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>抽采日报</title></head><body><h3>抽采日报 ")
				.append(day(ms)).append("</h3>");
		List<Map<String, String>> figures = extraction(ms);
		if (figures.isEmpty()) {
			return html.append("<p>没有数据</p></body></html>").toString();
		}
		html.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\"><tr><th>抽采地点</th><th>浓度(%)</th>")
				.append("<th>混合流量(m³/min)</th><th>纯量(m³/min)</th><th>日抽采量(m³)</th></tr>");
		double flow = 0, pure = 0;
		for (Map<String, String> x : figures) {
			double q = Double.parseDouble(x.get("flow")), p = q * Double.parseDouble(x.get("concentration")) / 100;
			flow += q;
			pure += p;
			cells(html, x.get("site"), x.get("concentration"), x.get("flow"), f(p, 2), f(p * 1440, 0));
		}
		cells(html, "合计", f(pure / flow * 100, 1), f(flow, 1), f(pure, 2), f(pure * 1440, 0));
		return html.append("</table></body></html>").toString();
	}

	static void cells(StringBuilder html, String... values) {
		html.append("<tr>");
		for (String v : values) {
			html.append("<td>").append(v).append("</td>");
		}
		html.append("</tr>");
	}

	/** the day's readings at or over CH4_LIMIT */
	static List<Map<String, String>> over(long ms) {
		List<Map<String, String>> over = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : gas(ms)) {
			if (Double.parseDouble(g.get("ch4")) >= CH4_LIMIT) {
				over.add(g);
			}
		}
		return over;
	}

	static long date(Map<String, String> params) throws MesServer.Fault {
		try {
			return Long.parseLong(params.get("date"));
		} catch (NumberFormatException e) {
			throw new MesServer.Fault("date 参数错误");
		}
	}

	static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	static String f(double v, int digits) {
		return String.format(Locale.US, "%." + digits + "f", v);
	}

	static List<Map<String, String>> of(Map<String, List<Map<String, String>>> data, String day) {
		List<Map<String, String>> rows = data.get(day);
		return rows == null ? Collections.<Map<String, String>> emptyList() : rows;
	}

	static Map<String, String> row(String... keysAndValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}
}
