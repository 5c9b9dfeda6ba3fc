/*
 * 替身服务器的服务: 隐患 (aqyh) 与三违 (aqsw), from the records held here: for each of the last
 * 60 days a few of each, drawn with a seeded Random (days 3, 13, 23, ... before today have none).
 */
package messerver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class SafetyServices {
	static final String[] TEAMS = { "综采一队", "综采二队", "掘进一队", "掘进二队", "机电队", "运输队", "通风队" };
	static final String[] PEOPLE = { "王建国", "李明", "赵刚", "孙强", "周涛", "吴军", "郑伟", "冯磊" };
	static final String[] PLACES = { "1201工作面", "2303运输巷", "主斜井", "中央变电所", "3101回风巷", "井底车场" };
	static final String[] DANGERS = { "顶板离层未及时支护", "瓦斯传感器吊挂位置不当", "皮带机托辊损坏", "电缆吊挂不规范",
			"风门未关闭", "巷道底板积水" };
	static final String[] MEASURES = { "立即整改", "限期整改", "停产整改" };
	static final String[] LEVELS = { "A级", "B级", "C级" };
	/** 隐患状态, 与数目 cq, wcl, ycl 一一对应 */
	static final String[] STATES = { "超期", "未处理", "已处理" };
	static final String[] ACTS = { "违章指挥", "违章作业", "违反劳动纪律" };
	static final String[] TRADES = { "采煤工", "掘进工", "电工", "皮带司机", "瓦斯检查工" };
	static final String[] SHIFTS = { "早班", "中班", "夜班" };
	/** 三违性质, 与数目 yb, yz 一一对应 */
	static final String[] KINDS = { "一般", "严重" };

	static final List<Map<String, String>> YH = new ArrayList<Map<String, String>>();
	static final List<Map<String, String>> SW = new ArrayList<Map<String, String>>();

	static {
		Random r = new Random(5);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		for (int k = 0; k < 60; k++, c.add(Calendar.DAY_OF_YEAR, -1)) {
			if (k % 10 == 3) {
				continue;
			}
			String d = day.format(c.getTime());
			String id = d.replace("-", "");
			for (int i = 0, n = 3 + r.nextInt(5); i < n; i++) {
				Calendar due = (Calendar) c.clone();
				due.add(Calendar.DAY_OF_YEAR, 1 + r.nextInt(5));
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("yhid", "YH" + id + i);
				row.put("fxdate", d + String.format(" %02d:%02d", 1 + r.nextInt(22), r.nextInt(60)));
				row.put("repdate", d);
				row.put("dangercontent", DANGERS[r.nextInt(DANGERS.length)]);
				row.put("principal", PEOPLE[r.nextInt(PEOPLE.length)]);
				row.put("jb", LEVELS[r.nextInt(LEVELS.length)]);
				row.put("zt", STATES[i < 3 ? (i + k) % 3 : r.nextInt(3)]);
				row.put("restreenm", TEAMS[r.nextInt(TEAMS.length)]);
				row.put("dangersendee", PEOPLE[r.nextInt(PEOPLE.length)]);
				row.put("dangerpos", PLACES[r.nextInt(PLACES.length)]);
				row.put("dealmodel", MEASURES[r.nextInt(MEASURES.length)]);
				row.put("yjcltime", day.format(due.getTime()));
				YH.add(row);
			}
			for (int i = 0, n = 2 + r.nextInt(5); i < n; i++) {
				String kind = KINDS[i < 2 ? (i + k) % 2 : r.nextInt(2)];
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("oid", "SW" + id + i);
				row.put("findtime", d + String.format(" %02d:%02d", 1 + r.nextInt(22), r.nextInt(60)));
				row.put("bc", SHIFTS[r.nextInt(SHIFTS.length)]);
				row.put("brief", TEAMS[r.nextInt(TEAMS.length)]);
				row.put("PersonName", PEOPLE[r.nextInt(PEOPLE.length)]);
				row.put("gz", TRADES[r.nextInt(TRADES.length)]);
				row.put("lx", ACTS[r.nextInt(ACTS.length)]);
				row.put("codedesc", kind);
				row.put("AddressName", PLACES[r.nextInt(PLACES.length)]);
				row.put("longstop", PEOPLE[r.nextInt(PEOPLE.length)]);
				row.put("PunishMoney", String.valueOf((kind.equals("严重") ? 500 : 50) * (1 + r.nextInt(4))));
				SW.add(row);
			}
		}
	}

	static void register(Map<String, MesServer.Service> services) {
		services.put("aqyh", new MesServer.Service() {
			public Object answer(Map<String, String> p) throws Exception {
				if ("getyh".equals(p.get("model"))) {
					String order = p.get("order");
					return list(YH, "fxdate", p, "zt", STATES, new String[] { "cq", "wcl", "ycl" },
							"jb".equals(order) || "zt".equals(order) ? order : null);
				}
				if ("getyhtj".equals(p.get("model"))) {
					// 未处理: 未处理的和超期的
					return curve(YH, "fxdate", p, "zt", new String[][] { { "wcly", "超期", "未处理" } });
				}
				throw new MesServer.Fault("没有该模型: " + p.get("model"));
			}
		});
		services.put("aqsw", new MesServer.Service() {
			public Object answer(Map<String, String> p) throws Exception {
				if ("getswlist".equals(p.get("model"))) {
					return list(SW, "findtime", p, "codedesc", KINDS, new String[] { "yb", "yz" },
							"xz".equals(p.get("order")) ? "codedesc" : null);
				}
				if ("getswqx".equals(p.get("model"))) {
					return curve(SW, "findtime", p, "codedesc", new String[][] { { "yz", "严重" }, { "yb", "一般" } });
				}
				throw new MesServer.Fault("没有该模型: " + p.get("model"));
			}
		});
	}

	/**
	 * The records of the day `date`, only those of the kind that `type` names (one of types, for
	 * kinds[i]; else all), sorted on sortKey (asc, or desc when asked; stable); the first one
	 * carries the day's count of each kind under its type.
	 */
	static List<Map<String, String>> list(List<Map<String, String>> all, String time, Map<String, String> p,
			String kindKey, String[] kinds, String[] types, final String sortKey) {
		int want = Arrays.asList(types).indexOf(p.get("type"));
		int[] counts = new int[kinds.length];
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : all) {
			if (row.get(time).startsWith(p.get("date") + " ")) {
				int kind = Arrays.asList(kinds).indexOf(row.get(kindKey));
				counts[kind]++;
				if (want < 0 || want == kind) {
					out.add(new LinkedHashMap<String, String>(row));
				}
			}
		}
		if (sortKey != null) {
			final int sign = "desc".equals(p.get("asc")) ? -1 : 1;
			Collections.sort(out, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					return sign * a.get(sortKey).compareTo(b.get(sortKey));
				}
			});
		}
		for (int i = 0; i < types.length && !out.isEmpty(); i++) {
			out.get(0).put(types[i], String.valueOf(counts[i]));
		}
		return out;
	}

	/**
	 * One point a day from bgdate to eddate (yyyy-MM-dd, both included) that has records: x (MM-dd),
	 * zs the day's total, and for each series {key, kinds...} the count of records of those kinds.
	 */
	static List<Map<String, String>> curve(List<Map<String, String>> all, String time, Map<String, String> p,
			String kindKey, String[][] series) {
		TreeMap<String, Map<String, String>> days = new TreeMap<String, Map<String, String>>();
		for (Map<String, String> row : all) {
			String d = row.get(time).substring(0, 10);
			if (d.compareTo(p.get("bgdate")) < 0 || d.compareTo(p.get("eddate")) > 0) {
				continue;
			}
			Map<String, String> point = days.get(d);
			if (point == null) {
				point = new LinkedHashMap<String, String>();
				point.put("x", d.substring(5));
				point.put("zs", "0");
				for (String[] s : series) {
					point.put(s[0], "0");
				}
				days.put(d, point);
			}
			add(point, "zs");
			for (String[] s : series) {
				if (Arrays.asList(s).subList(1, s.length).contains(row.get(kindKey))) {
					add(point, s[0]);
				}
			}
		}
		return new ArrayList<Map<String, String>>(days.values());
	}

	static void add(Map<String, String> point, String key) {
		point.put(key, String.valueOf(Integer.parseInt(point.get(key)) + 1));
	}
}
