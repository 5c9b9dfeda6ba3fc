/*
 * 替身服务器的服务: 月计划管理: 月计划 yuejihua, 产量明细 yuejihuacl, 进尺明细 yuejihuajc,
 * 月产量曲线 0000000005, 月进尺曲线 0000000006. The data set: a plan for each month from 36 months
 * ago to next month, except 4 months ago (no plan); figures per month from a Random seeded with the
 * month, actuals up to today (the current month in proportion to its days gone). 5 months ago the
 * plan was revised: yuejihua answers the approved plan and, as a second row, the revision awaiting
 * approval.
 */
package messerver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class PlanServices {
	/** 计划 (吨, 米) by "yyyy-MM", oldest first */
	static final Map<String, Plan> PLANS = new LinkedHashMap<String, Plan>();

	static class Plan {
		String month, zhuangtai;
		int outputplan, tunneplan, devroadway, preroadway, gateway, rockroadway, mixroadway, otherroadway;
		String actualOutput = "", actualFootage = "";
		/** a revised plan awaiting approval, or null */
		Plan revision;

		/** the month's figures, the same whenever asked (seed = the month) */
		Plan(int year, int month) {
			Random r = new Random(year * 100 + month);
			outputplan = 80000 + r.nextInt(40) * 500;
			tunneplan = 6000 + r.nextInt(20) * 200;
			devroadway = 100 + r.nextInt(10) * 10;
			preroadway = 200 + r.nextInt(15) * 10;
			gateway = 400 + r.nextInt(30) * 10;
			rockroadway = 40 + r.nextInt(6) * 10;
			mixroadway = 100 + r.nextInt(10) * 10;
			otherroadway = 20 + r.nextInt(5) * 10;
			this.month = year + (month < 10 ? "-0" : "-") + month;
		}

		int output() {
			return outputplan + tunneplan;
		}

		int footage() {
			return devroadway + preroadway + gateway;
		}

		int coalroadway() {
			return footage() - rockroadway - mixroadway - otherroadway;
		}
	}

	static {
		Calendar today = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -36);
		for (int i = -36; i <= 1; i++, c.add(Calendar.MONTH, 1)) {
			if (i == -4) {
				continue;
			}
			Plan p = new Plan(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
			p.zhuangtai = i < 1 ? "已审批" : "待审批";
			if (i == -5) {
				p.revision = new Plan(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
				p.revision.outputplan += 5000;
				p.revision.zhuangtai = "待审批";
			}
			if (i < 1) {
				Random r = new Random(p.month.hashCode());
				double done = i < 0 ? 1 : (double) today.get(Calendar.DAY_OF_MONTH) / today.getActualMaximum(Calendar.DAY_OF_MONTH);
				p.actualOutput = String.valueOf(Math.round(p.output() * (0.85 + r.nextInt(28) / 100.0) * done));
				p.actualFootage = String.valueOf(Math.round(p.footage() * (0.85 + r.nextInt(28) / 100.0) * done));
			}
			PLANS.put(p.month, p);
		}
	}

	/** 年计划: the sum of the year's twelve month plans */
	static int[] year(String month) {
		int year = Integer.parseInt(month.substring(0, 4));
		int[] sums = new int[2];
		for (int m = 1; m <= 12; m++) {
			Plan p = new Plan(year, m);
			sums[0] += p.output();
			sums[1] += p.footage();
		}
		return sums;
	}

	/** the plan of params' date as a one-row list, or [] */
	static List<Map<String, String>> one(Map<String, String> params, String kind) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Plan p = PLANS.get(params.get("date"));
		if (p == null) {
			return rows;
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		if (kind.equals("row")) {
			row.put("zhuangtai", p.zhuangtai);
			row.put("jinchi", String.valueOf(p.footage()));
			row.put("chanliang", String.valueOf(p.output()));
		} else if (kind.equals("cl")) {
			int planyear = year(p.month)[0];
			row.put("planyear", String.valueOf(planyear));
			row.put("yearaim", String.valueOf(Math.round(planyear * 1.05 / 100) * 100));
			row.put("outputplan", String.valueOf(p.outputplan));
			row.put("tunneplan", String.valueOf(p.tunneplan));
			row.put("totaloutput", String.valueOf(p.output()));
		} else {
			row.put("planyear", p.month.substring(0, 4));
			row.put("yearplan", String.valueOf(year(p.month)[1]));
			row.put("allftg", String.valueOf(p.footage()));
			row.put("devroadway", String.valueOf(p.devroadway));
			row.put("preroadway", String.valueOf(p.preroadway));
			row.put("gateway", String.valueOf(p.gateway));
			row.put("coalroadway", String.valueOf(p.coalroadway()));
			row.put("rockroadway", String.valueOf(p.rockroadway));
			row.put("mixroadway", String.valueOf(p.mixroadway));
			row.put("otherroadway", String.valueOf(p.otherroadway));
		}
		rows.add(row);
		if (kind.equals("row") && p.revision != null) {
			row = new LinkedHashMap<String, String>();
			row.put("zhuangtai", p.revision.zhuangtai);
			row.put("jinchi", String.valueOf(p.revision.footage()));
			row.put("chanliang", String.valueOf(p.revision.output()));
			rows.add(row);
		}
		return rows;
	}

	/**
	 * 计划量与实际量, a row a month with a plan from the month of beginDate to that of endDate (epoch
	 * ms; the end month counts); without them the last 12 months to this one.
	 */
	static List<Map<String, String>> chart(Map<String, String> params, boolean output) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM");
		String from, to;
		if (params.get("beginDate") == null || params.get("endDate") == null) {
			Calendar c = Calendar.getInstance();
			to = f.format(c.getTime());
			c.add(Calendar.MONTH, -11);
			from = f.format(c.getTime());
		} else {
			from = f.format(new Date(Long.parseLong(params.get("beginDate"))));
			to = f.format(new Date(Long.parseLong(params.get("endDate"))));
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Plan p : PLANS.values()) {
			if (p.month.compareTo(from) >= 0 && p.month.compareTo(to) <= 0) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("month", p.month);
				row.put("plannedValue", String.valueOf(output ? p.output() : p.footage()));
				row.put("actualValue", output ? p.actualOutput : p.actualFootage);
				rows.add(row);
			}
		}
		return rows;
	}

	static void register(Map<String, MesServer.Service> services) {
		services.put("yuejihua", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				return one(params, "row");
			}
		});
		services.put("yuejihuacl", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				return one(params, "cl");
			}
		});
		services.put("yuejihuajc", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				return one(params, "jc");
			}
		});
		services.put("0000000005", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				return chart(params, true);
			}
		});
		services.put("0000000006", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				return chart(params, false);
			}
		});
	}
}
