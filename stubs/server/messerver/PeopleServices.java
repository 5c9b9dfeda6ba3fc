/* 替身服务器的服务: 人员, 报警, from the personnel data held here. */
package messerver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class PeopleServices {
	/** 区域: 名称, 类型, 核定人数, 分站 */
	static final String[][] AREAS = {
		{ "井口区域", "一般区域", "20", "副井口分站" },
		{ "井底车场", "一般区域", "15", "井底车场分站" },
		{ "1201综采工作面", "重点区域", "8", "1201工作面分站" },
		{ "1203掘进工作面", "重点区域", "6", "1203掘进分站" },
		{ "中央变电所", "限制区域", "3", "变电所分站" },
		{ "北翼运输大巷", "一般区域", "10", "北翼大巷分站" },
	};
	/** 人员: 姓名, 类别, 工种, 作业区域, 当前所在区域 (-1 不在井下), 已下井分钟; 卡号与电话由序号得出 */
	static final String[] PEOPLE = {
		"张志远,领导,矿长,2,-1,0", "李建平,领导,总工程师,3,-1,0", "王海涛,领导,安全副矿长,2,2,120",
		"赵永明,领导,生产副矿长,5,-1,0", "孙立军,特种,瓦斯检查工,2,2,200", "周国庆,特种,瓦斯检查工,3,3,190",
		"吴建华,特种,爆破工,3,2,150", "郑春生,特种,电工,4,5,240", "冯德胜,特种,电工,4,4,500",
		"陈卫东,特种,安全员,1,1,60", "褚志刚,特种,绞车司机,0,0,300", "卫小明,一般,,2,2,210",
		"蒋大伟,一般,,2,2,220", "沈明亮,一般,,2,2,230", "韩春雷,一般,,2,2,180", "杨振华,一般,,2,2,90",
		"秦海军,一般,,2,2,530", "许文斌,一般,,3,3,610", "何建国,一般,,3,3,200", "吕志强,一般,,3,3,205",
		"施国平,一般,,3,-1,0", "张勇,一般,,3,3,95", "孔德明,一般,,4,4,260", "曹立新,一般,,4,4,270",
		"严小龙,一般,,4,4,100", "华建军,一般,,5,5,160", "金大勇,一般,,5,5,170", "魏新民,一般,,1,1,45",
		"陶志华,一般,,5,-1,0", "姜永福,一般,,1,-1,0",
	};
	static final int OVERTIME = 8 * 60;
	static final long MIN = 60000L;
	/** 停产检修, 无下井记录的一天 (几天前) */
	static final int NO_DATA_DAY = 12;
	/** 以往 62 天的下井记录 {人员, 下井时刻, 升井时刻, 区域} */
	static final List<long[]> PAST = new ArrayList<long[]>();
	static {
		Random rnd = new Random(8);
		for (int d = 62; d >= 1; d--) {
			for (int i = 0; d != NO_DATA_DAY && i < PEOPLE.length; i++) {
				boolean leader = field(i, 1).equals("领导");
				if (rnd.nextInt(100) >= (leader ? 35 : 75) || d == 1 && num(i, 4) >= 0) {
					continue;
				}
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_YEAR, -d);
				c.set(Calendar.HOUR_OF_DAY, leader ? 8 : new int[] { 7, 15, 23 }[rnd.nextInt(3)]);
				c.set(Calendar.MINUTE, rnd.nextInt(leader ? 60 : 40));
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				long in = c.getTimeInMillis();
				long stay = leader ? 180 + rnd.nextInt(240) : 420 + rnd.nextInt(150);
				if (d == NO_DATA_DAY + 1 && c.get(Calendar.HOUR_OF_DAY) == 23) {
					continue; // 夜班不跨入检修日
				}
				PAST.add(new long[] { i, in, in + stay * MIN, num(i, 3) });
			}
		}
	}

	static String field(int person, int n) {
		return PEOPLE[person].split(",", -1)[n];
	}

	static int num(int person, int n) {
		return Integer.parseInt(field(person, n));
	}

	static String card(int person) {
		return String.format("%08d", 1001 + person);
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** 当前井下的记录, 升井时刻 0 */
	static List<long[]> underground(long now) {
		List<long[]> recs = new ArrayList<long[]>();
		for (int i = 0; i < PEOPLE.length; i++) {
			if (num(i, 4) >= 0) {
				recs.add(new long[] { i, now - num(i, 5) * MIN, 0, num(i, 4) });
			}
		}
		return recs;
	}

	static Map<String, String> row(String... kv) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		return row;
	}

	static int count(List<long[]> recs, int area) {
		int n = 0;
		for (long[] r : recs) {
			n += r[3] == area ? 1 : 0;
		}
		return n;
	}

	/** 区域超员 */
	static List<Map<String, String>> moreArea(List<long[]> now, boolean alarm) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int a = 0; a < AREAS.length; a++) {
			if (count(now, a) > Integer.parseInt(AREAS[a][2])) {
				Map<String, String> row = row("AREA_NAME", AREAS[a][0], "NUM_MAX", AREAS[a][2], "NUM_PERSON", "" + count(now, a));
				if (alarm) {
					int boss = 0; // 区域负责人: 在此作业的第一个非领导人员
					while (num(boss, 3) != a || field(boss, 1).equals("领导")) {
						boss++;
					}
					row.putAll(row("MINE_ID", "001", "CARD_ID", card(boss)));
				} else {
					row.put("TYPES", AREAS[a][1]);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** 人员超时, 下井最早的在前 */
	static List<Map<String, String>> moreTime(List<long[]> now, String timeKey) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (long[] r : now) {
			if (num((int) r[0], 5) > OVERTIME) {
				rows.add(row("PERSON_NAME", field((int) r[0], 0), timeKey, time(r[1]), "AREA_NAME", AREAS[(int) r[3]][0],
						"MINE_ID", "001", "CARD_ID", card((int) r[0])));
			}
		}
		Collections.sort(rows, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return a.get(timeKey).compareTo(b.get(timeKey));
			}
		});
		return rows;
	}

	/** 特种人员异常: 不在本工种作业区域 */
	static List<Map<String, String>> special(List<long[]> now, boolean alarm) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (long[] r : now) {
			int p = (int) r[0];
			if (field(p, 1).equals("特种") && r[3] != num(p, 3)) {
				String desc = field(p, 2) + "越界";
				String area = AREAS[(int) r[3]][0];
				rows.add(alarm ? row("tzname", field(p, 0), "tzdd", area, "tzms", desc, "MINE_ID", "001", "CARD_ID", card(p))
						: row("DESCRIPTION", desc, "PERSON_NAME", field(p, 0), "STATION_NAME", AREAS[(int) r[3]][3],
								"AREA_NAME", area, "CARD_ID", card(p)));
			}
		}
		return rows;
	}

	/** 安全监控报警: 最新读数达到报警值的传感器 (实时报警的测点, EnvServices) */
	static List<Map<String, String>> alarms() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < EnvServices.SENSORS.length; i++) {
			Object[] sensor = EnvServices.SENSORS[i];
			String measure = (String) sensor[3];
			double value = EnvServices.VALUES.get(i)[0];
			if (value >= (Double) sensor[4]) {
				rows.add(row("value", String.valueOf(value), "dd", (String) sensor[2], "dw", measure.substring(measure.indexOf('(') + 1, measure.length() - 1),
						"status", measure.substring(0, measure.indexOf('(')) + "超限", "sensid", (String) sensor[1]));
			}
		}
		return rows;
	}

	/** 一条记录经过的分站及时刻: 井口, 井底车场, 作业区域, 升井时反向 */
	static List<Object[]> points(long[] r, long now) {
		List<Integer> path = Arrays.asList(0, 1, (int) r[3]).subList(0, (int) Math.min(r[3], 2) + 1);
		List<Object[]> points = new ArrayList<Object[]>();
		for (int k = 0; k < path.size(); k++) {
			points.add(new Object[] { path.get(k), r[1] + k * 15 * MIN });
		}
		for (int k = Math.max(path.size() - 2, 0); r[2] > 0 && k >= 0; k--) {
			points.add(new Object[] { path.get(k), r[2] - k * 15 * MIN });
		}
		for (int k = points.size() - 1; k >= 0; k--) {
			if ((Long) points.get(k)[1] > now) {
				points.remove(k);
			}
		}
		return points;
	}

	static void register(Map<String, MesServer.Service> services) {
		services.put("people", new MesServer.Service() {
			public Object answer(Map<String, String> params) throws Exception {
				String kind = String.valueOf(params.get("date"));
				String name = params.get("name") == null ? "" : params.get("name");
				long now = System.currentTimeMillis();
				List<long[]> under = underground(now);
				List<long[]> all = new ArrayList<long[]>(PAST);
				all.addAll(under);
				List<Object> rows = new ArrayList<Object>();
				if (kind.equals("getlistss")) {
					rows.add(row("TZRY", "" + special(under, true).size(), "RYCS", "" + moreTime(under, "ENTERTIME").size(),
							"QYCY", "" + moreArea(under, true).size(), "SSJK", "" + alarms().size()));
				} else if (kind.equals("getListssInfo")) {
					rows.addAll(Arrays.asList(moreArea(under, true), moreTime(under, "ENTERTIME_MINE"), special(under, true), alarms()));
				} else if (kind.equals("getPhon")) {
					for (int i = 0; i < PEOPLE.length; i++) {
						if (card(i).equals(params.get("cardid"))) {
							rows.add(row("mobile", "139351" + String.format("%05d", 20017 + 37 * i), "telephone", "0351-71" + (20100 + i)));
						}
					}
				} else if (kind.equals("guiji")) {
					List<Object[]> found = new ArrayList<Object[]>();
					for (long[] r : all) {
						if (field((int) r[0], 0).contains(name)) {
							for (Object[] pt : points(r, now)) {
								if (time((Long) pt[1]).startsWith(params.get("time") + " ")) {
									found.add(pt);
								}
							}
						}
					}
					Collections.sort(found, new Comparator<Object[]>() {
						public int compare(Object[] a, Object[] b) {
							return ((Long) a[1]).compareTo((Long) b[1]);
						}
					});
					for (Object[] pt : found) {
						rows.add(row("pointname", AREAS[(Integer) pt[0]][3], "tm", time((Long) pt[1])));
					}
				} else if (kind.equals("leader")) {
					for (long[] r : all) {
						int i = (int) r[0];
						if (field(i, 1).equals("领导") && field(i, 0).contains(name) && time(r[1]).startsWith(params.get("time") + "-")) {
							Map<String, String> row = row("PERSON_NAME", field(i, 0), "ENTERTIME_MINE", time(r[1]));
							if (r[2] > 0) {
								row.put("OUTTIME_MINE", time(r[2]));
							}
							rows.add(row);
						}
					}
				} else if (kind.equals("dingwei")) {
					for (long[] r : under) {
						int i = (int) r[0];
						if (field(i, 0).contains(name)) {
							rows.add(row("repdate", time(now), "PERSON_NAME", field(i, 0), "STATION_NAME", AREAS[(int) r[3]][3],
									"AREA_NAME", AREAS[(int) r[3]][0], "NUM_MINE", "" + under.size(), "CARD_ID", card(i)));
						}
					}
				} else if (kind.equals("morearea")) {
					rows.addAll(moreArea(under, false));
				} else if (kind.equals("moretime")) {
					rows.addAll(moreTime(under, "ENTERTIME"));
				} else if (kind.equals("tezhong")) {
					rows.addAll(special(under, false));
				} else {
					throw new MesServer.Fault("没有该查询: " + kind);
				}
				return rows;
			}
		});
	}
}
