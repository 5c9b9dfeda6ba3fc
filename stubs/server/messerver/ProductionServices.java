/* 替身服务器的服务: 生产实绩, 库存, 值班, 重点工程, from the data set held here. */
package messerver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class ProductionServices {
	/** 数据覆盖今天及之前的天数; 其中 EMPTY_DAY 天前停产检修, 没有数据 */
	static final int DAYS = 60, EMPTY_DAY = 10;
	static final String[] BANCI = { "夜班", "早班", "中班" }, CLASSNO = { "0", "8", "16" };
	static final String[] MEIZHONG = { "原煤", "精煤", "洗混煤", "块煤" };
	static final String[] LEADERS = { "王建国", "李明", "赵刚", "孙强", "周平", "吴海" };
	static final String[] WORKERS = { "张伟", "刘洋", "陈磊", "杨帆", "黄勇", "何军", "郭涛", "马超" };
	static final String[] TEAMS = { "综采一队", "综掘二队", "开拓三队", "机电队", "通风队" };
	static final String[] PLACES = { "1301工作面", "2203运输巷", "3号煤仓", "主斜井", "南翼回风巷" };
	static final String[] WORKS = { "工作面安装", "巷道掘进", "皮带机延伸", "煤仓清理", "风门改造" };

	/** 日期 (yyyy-MM-dd) → 当天各表的行, 按日期排序 */
	static final TreeMap<String, List<Map<String, String>>> SHIFTS = new TreeMap<String, List<Map<String, String>>>(),
			STOCK = new TreeMap<String, List<Map<String, String>>>(), DUTY = new TreeMap<String, List<Map<String, String>>>(),
			WORKS_DONE = new TreeMap<String, List<Map<String, String>>>();

	static {
		Random r = new Random(20130301);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -DAYS);
		int[] stock = { 5200, 1800, 2600, 900 };
		int[] month = new int[MEIZHONG.length];
		for (int back = DAYS; back >= 0; back--, c.add(Calendar.DAY_OF_YEAR, 1)) {
			String day = f.format(c.getTime());
			if (c.get(Calendar.DAY_OF_MONTH) == 1) {
				month = new int[MEIZHONG.length];
			}
			if (back == EMPTY_DAY) {
				continue;
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (int i = 0; i < BANCI.length; i++) {
				// 进尺按 0.5 米计, 合计无舍入误差
				rows.add(row("banci", BANCI[i], "zhuangtai", back == 0 && i == 2 ? "未审核" : "已审核",
						"jinchi", String.valueOf((4 + r.nextInt(6)) / 2.0), "chanliang", String.valueOf(900 + 10 * r.nextInt(60))));
			}
			SHIFTS.put(day, rows);
			rows = new ArrayList<Map<String, String>>();
			for (int i = 0; i < MEIZHONG.length; i++) {
				int sale = 100 + 10 * r.nextInt(40);
				stock[i] = Math.max(0, stock[i] + 10 * r.nextInt(60) - sale);
				month[i] += sale;
				rows.add(row("repdate", day, "codedesc", MEIZHONG[i], "daysalefactway", String.valueOf(sale),
						"monthsalefactway", String.valueOf(month[i]), "sumstockamt", String.valueOf(stock[i]),
						"zt", stock[i] < 500 ? "偏低" : "正常"));
			}
			STOCK.put(day, rows);
			rows = new ArrayList<Map<String, String>>();
			for (int i = 0; i < CLASSNO.length; i++) {
				rows.add(row("repdate", day, "classno", CLASSNO[i], "leader", pick(r, LEADERS),
						"members", pick(r, WORKERS) + "、" + pick(r, WORKERS), "dispatcher", pick(r, WORKERS),
						"coordinator", pick(r, WORKERS), "dutyleader", pick(r, LEADERS), "dutybackleader", pick(r, LEADERS)));
			}
			DUTY.put(day, rows);
			rows = new ArrayList<Map<String, String>>();
			for (int i = 1 + r.nextInt(3); i > 0; i--) {
				int w = r.nextInt(WORKS.length);
				rows.add(row("teamcd", TEAMS[w], "starttime", day + " " + (7 + r.nextInt(10)) + ":00",
						"restreecd", PLACES[r.nextInt(PLACES.length)], "notes", WORKS[w] + (r.nextBoolean() ? "完成" : "进行中")));
			}
			WORKS_DONE.put(day, rows);
		}
	}

	static String pick(Random r, String[] names) {
		return names[r.nextInt(names.length)];
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** 一天的行, 没有则空表 */
	static List<Map<String, String>> day(TreeMap<String, List<Map<String, String>>> table, Map<String, String> params) {
		List<Map<String, String>> rows = table.get(params.get("date"));
		return rows == null ? new ArrayList<Map<String, String>>() : rows;
	}

	/** bgdate..eddate (含两端) 每天一行: repdate 与各列 key 的当天合计; 倒置的区间没有数据 */
	static List<Map<String, String>> curve(TreeMap<String, List<Map<String, String>>> table, Map<String, String> params,
			String... keys) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		String bg = params.get("bgdate"), ed = params.get("eddate");
		if (bg == null || ed == null || bg.compareTo(ed) > 0) {
			return out;
		}
		for (Map.Entry<String, List<Map<String, String>>> e : table.subMap(bg, true, ed, true).entrySet()) {
			Map<String, String> point = row("repdate", e.getKey());
			for (int k = 0; k < keys.length; k += 2) {
				double sum = 0;
				for (Map<String, String> r : e.getValue()) {
					sum += Double.parseDouble(r.get(keys[k + 1]));
				}
				point.put(keys[k], sum == Math.rint(sum) ? String.valueOf((long) sum) : String.valueOf(sum));
			}
			out.add(point);
		}
		return out;
	}

	static void register(Map<String, MesServer.Service> services) {
		services.put("createsj", new MesServer.Service() {
			public Object answer(Map<String, String> params) throws Exception {
				if ("getSclist".equals(params.get("model"))) {
					return day(SHIFTS, params);
				}
				if ("getScqx".equals(params.get("model"))) {
					return curve(SHIFTS, params, "cl", "chanliang", "jc", "jinchi");
				}
				throw new MesServer.Fault("未知的 model: " + params.get("model"));
			}
		});
		services.put("createkucun", new MesServer.Service() {
			public Object answer(Map<String, String> params) throws Exception {
				if ("getkclist".equals(params.get("model"))) {
					return day(STOCK, params);
				}
				if ("getkcqxk".equals(params.get("model"))) {
					return curve(STOCK, params, "kcl", "sumstockamt");
				}
				if ("getkcqxr".equals(params.get("model"))) {
					return curve(STOCK, params, "rxl", "daysalefactway");
				}
				throw new MesServer.Fault("未知的 model: " + params.get("model"));
			}
		});
		services.put("creatzbqk", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				return day(DUTY, params);
			}
		});
		services.put("createzdgc", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				return day(WORKS_DONE, params);
			}
		});
	}
}
