/* 替身服务器的服务: 实时监控, 实时报警, 历史查询, from the data set held here. */
package messerver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class EnvServices {
	/** 传感器: 矿, 编号, 描述 (安装地点), 监测对象, 报警值, 基值, 波动, 近 30 分钟的升幅 */
	static final Object[][] SENSORS = {
		{ "MK01", "01A01", "1203工作面回风巷甲烷", "甲烷(%)", 1.0, 0.32, 0.08, 0.0 },
		{ "MK01", "01A02", "1203回风隅角甲烷", "甲烷(%)", 1.0, 0.55, 0.10, 0.65 },
		{ "MK01", "01A03", "1203工作面一氧化碳", "一氧化碳(ppm)", 24.0, 6.0, 2.0, 0.0 },
		{ "MK01", "01A04", "主回风巷风速", "风速(m/s)", 8.0, 4.2, 0.4, 0.0 },
		{ "MK01", "01A05", "中央变电所温度", "温度(℃)", 30.0, 24.5, 1.0, 0.0 },
		{ "MK02", "02A01", "2301掘进面甲烷", "甲烷(%)", 0.8, 0.30, 0.06, 0.0 },
		{ "MK02", "02A02", "2301掘进回风一氧化碳", "一氧化碳(ppm)", 24.0, 14.0, 3.0, 16.0 },
		{ "MK02", "02A03", "井下水仓水位", "水位(m)", 5.0, 2.6, 0.3, 0.0 },
	};

	/** 每个传感器的读数: 离请求时刻的秒数 (最近 1 分钟每 2 秒, 3 小时内每分钟, 30 天内每半小时; 48~72 小时前停电检修, 无数据) */
	static final List<int[]> AGES = new ArrayList<int[]>();
	static final List<double[]> VALUES = new ArrayList<double[]>();
	static {
		List<Integer> ages = new ArrayList<Integer>();
		for (int s = 0; s < 60; s += 2) {
			ages.add(s);
		}
		for (int s = 60; s < 3 * 3600; s += 60) {
			ages.add(s);
		}
		for (int s = 3 * 3600; s <= 30 * 86400; s += 1800) {
			if (s < 48 * 3600 || s > 72 * 3600) {
				ages.add(s);
			}
		}
		Random random = new Random(7);
		for (Object[] sensor : SENSORS) {
			int[] age = new int[ages.size()];
			double[] value = new double[ages.size()];
			for (int i = 0; i < age.length; i++) {
				age[i] = ages.get(i);
				double v = (Double) sensor[5] + ((Double) sensor[6]) * (2 * random.nextDouble() - 1);
				if (age[i] < 1800) {
					v += (Double) sensor[7] * (1800 - age[i]) / 1800;
				}
				value[i] = Math.round(v * 100) / 100.0;
			}
			AGES.add(age);
			VALUES.add(value);
		}
	}

	static void register(Map<String, MesServer.Service> services) {
		// 实时监控: 每个传感器的最新读数
		services.put("0000000001", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (int i = 0; i < SENSORS.length; i++) {
					rows.add(row(i));
				}
				return rows;
			}
		});
		// 实时报警: 最新读数达到报警值的传感器
		services.put("0000000002", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (int i = 0; i < SENSORS.length; i++) {
					if (VALUES.get(i)[0] >= (Double) SENSORS[i][4]) {
						Map<String, String> row = row(i);
						row.put("status", "超限报警");
						rows.add(row);
					}
				}
				return rows;
			}
		});
		// 历史查询的地点: 传感器编号与安装地点
		services.put("0000000003", new MesServer.Service() {
			public Object answer(Map<String, String> params) {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (Object[] sensor : SENSORS) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("sensor_id", (String) sensor[1]);
					row.put("location", (String) sensor[2]);
					rows.add(row);
				}
				return rows;
			}
		});
		// 一个传感器在 [beginDate, endDate] (毫秒) 内的读数 (value 为数值), 按时间先后; mineId 有则也须相符
		services.put("0000000004", new MesServer.Service() {
			public Object answer(Map<String, String> params) throws MesServer.Fault {
				long now = System.currentTimeMillis();
				long begin, end;
				try {
					begin = Long.parseLong(params.get("beginDate"));
					end = Long.parseLong(params.get("endDate"));
				} catch (NumberFormatException e) {
					throw new MesServer.Fault("时间格式错误");
				}
				SimpleDateFormat label = new SimpleDateFormat(end - begin <= 86400000L ? "HH:mm:ss" : "MM-dd HH:mm");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < SENSORS.length; i++) {
					String mineId = params.get("mineId");
					if (!SENSORS[i][1].equals(params.get("sensorId")) || mineId != null && !SENSORS[i][0].equals(mineId)) {
						continue;
					}
					int[] age = AGES.get(i);
					for (int k = age.length - 1; k >= 0; k--) {
						long time = now - age[k] * 1000L;
						if (time >= begin && time <= end) {
							Map<String, Object> row = new LinkedHashMap<String, Object>();
							row.put("time", label.format(time));
							row.put("value", VALUES.get(i)[k]);
							rows.add(row);
						}
					}
				}
				return rows;
			}
		});
	}

	/** 传感器 i 的最新读数一行 */
	static Map<String, String> row(int i) {
		Object[] sensor = SENSORS[i];
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("mine_id", (String) sensor[0]);
		row.put("sensor_id", (String) sensor[1]);
		row.put("sensor_description", (String) sensor[2]);
		row.put("obj", (String) sensor[3]);
		row.put("value", String.valueOf(VALUES.get(i)[0]));
		row.put("warnhigh", String.valueOf(sensor[4]));
		return row;
	}
}
