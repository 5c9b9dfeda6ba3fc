/*
 * 替身服务器的服务: GIS. Service gisserver (date = map, ssd, psssd) from the mine's data held
 * here, and the map server that the Esri SDK stand-in asks (ArcGIS REST style, see README):
 * query and identify over the features held here, filtered by where clause, layers, layer definitions
 * and the distance to the tapped point.
 */
package messerver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GisServices {
	static final String SERVICES_PATH = "/arcgis/rest/services/";

	/** 本矿的 GIS 设置 (gisserver date=map); null: 该矿没有 GIS 数据 */
	public static Map<String, String> mine;

	/** 地图服务的要素: 服务, 图层, x, y, 属性 (名, 值, ...) */
	static final Object[][] FEATURES = {
		// 全省概况图 (shengmap), 图层 0: 煤矿
		{ "shengmap", 0, 38403540.0, 3997400.0, "NAME", "东风煤矿" },
		{ "shengmap", 0, 38390000.0, 4003000.0, "NAME", "红星煤矿" },
		{ "shengmap", 0, 38418000.0, 3992000.0, "NAME", "新河煤矿" },
		{ "shengmap", 0, 38425000.0, 4005000.0, "NAME", "李庄煤矿" },
		// 本矿 (mine), 图层 1: 工作面
		{ "mine", 1, 38402800.0, 3997600.0, "APPLYID", "tfxtt", "EQUIPMENTNAME", "1201 综采工作面" },
		// 图层 2: 设备 (ACTUALTIMEID 为测点或分站编号)
		{ "mine", 2, 38402800.0, 3997600.0, "APPLYID", "aqjkxtt", "ACTUALTIMEID", "001A01", "EQUIPMENTNAME", "甲烷传感器", "EQUIPSPEC", "GJC4", "AMT", "1", "REMARKS", "1201 工作面上隅角" },
		{ "mine", 2, 38403500.0, 3997200.0, "APPLYID", "aqjkxtt", "ACTUALTIMEID", "001A02", "EQUIPMENTNAME", "一氧化碳传感器", "EQUIPSPEC", "GTH500", "AMT", "1", "REMARKS", "1201 回风巷" },
		{ "mine", 2, 38404200.0, 3997800.0, "APPLYID", "aqjkxtt", "ACTUALTIMEID", "001A03", "EQUIPMENTNAME", "风速传感器", "EQUIPSPEC", "GFW15", "AMT", "1", "REMARKS", "总回风巷" },
		{ "mine", 2, 38402400.0, 3997950.0, "APPLYID", "aqjkxtt", "ACTUALTIMEID", "001A04", "EQUIPMENTNAME", "开停传感器", "EQUIPSPEC", "GKT5L", "AMT", "1", "REMARKS", "局部通风机" },
		{ "mine", 2, 38403000.0, 3996900.0, "APPLYID", "aqjkxtt", "ACTUALTIMEID", "", "EQUIPMENTNAME", "分站电源", "EQUIPSPEC", "KDW127", "AMT", "2", "REMARKS", "未接入监控" },
		{ "mine", 2, 38402600.0, 3997000.0, "APPLYID", "chanliang", "ACTUALTIMEID", "CL01", "EQUIPMENTNAME", "主井皮带秤", "EQUIPSPEC", "ICS-20", "AMT", "1", "REMARKS", "主井" },
		{ "mine", 2, 38403900.0, 3997500.0, "APPLYID", "chanliang", "ACTUALTIMEID", "CL02", "EQUIPMENTNAME", "副井计量", "EQUIPSPEC", "ICS-14", "AMT", "1", "REMARKS", "副井" },
		{ "mine", 2, 38402700.0, 3997700.0, "APPLYID", "people", "ACTUALTIMEID", "KZ01", "EQUIPMENTNAME", "定位分站", "EQUIPSPEC", "KJ128", "AMT", "1", "REMARKS", "1201 工作面" },
		{ "mine", 2, 38403700.0, 3997300.0, "APPLYID", "people", "ACTUALTIMEID", "KZ02", "EQUIPMENTNAME", "定位分站", "EQUIPSPEC", "KJ128", "AMT", "1", "REMARKS", "井底车场" },
		{ "mine", 2, 38404500.0, 3997900.0, "APPLYID", "people", "ACTUALTIMEID", "KZ03", "EQUIPMENTNAME", "定位分站", "EQUIPSPEC", "KJ128", "AMT", "1", "REMARKS", "总回风巷" },
		{ "mine", 2, 38403100.0, 3997650.0, "APPLYID", "tfxtt", "ACTUALTIMEID", "", "EQUIPMENTNAME", "局部通风机", "EQUIPSPEC", "FBD-2×15", "AMT", "2", "REMARKS", "1201 掘进面" },
		{ "mine", 2, 38404300.0, 3997100.0, "APPLYID", "tfxtt", "ACTUALTIMEID", "", "EQUIPMENTNAME", "风门", "EQUIPSPEC", "FM-2", "AMT", "2", "REMARKS", "联络巷" },
		{ "mine", 2, 38403300.0, 3997050.0, "APPLYID", "psxtt", "ACTUALTIMEID", "", "EQUIPMENTNAME", "主排水泵", "EQUIPSPEC", "MD280-43", "AMT", "3", "REMARKS", "中央水泵房" },
		{ "mine", 2, 38403800.0, 3996900.0, "APPLYID", "jxdqsbbzt", "ACTUALTIMEID", "", "EQUIPMENTNAME", "移动变电站", "EQUIPSPEC", "KBSGZY-630", "AMT", "1", "REMARKS", "1201 运输巷" },
	};

	/** 安全与产量监控测点: 编号, 状态, 值, 单位 (开停传感器没有单位) */
	static final String[][] SENSORS = {
		{ "001A01", "正常", "0.52", "%" },
		{ "001A02", "报警", "32", "ppm" },
		{ "001A03 ", "正常", "3.6", "m/s" },
		{ "001A04", "正常", "开", "" },
		{ "001A09", "正常", "0.10", "%" },
		{ "CL01", "正常", "620", "t/h" },
		{ "CL02", "断线", "0", "t/h" },
	};

	/** 人员定位分站: 编号, 人数 */
	static final String[][] STATIONS = { { "KZ01", "12" }, { "KZ02", "35" }, { "KZ03", "" }, { "KZ08", "4" } };

	static void register(Map<String, MesServer.Service> services) throws IOException {
		int port = MesServer.configuredUrl().getPort();
		mine = new LinkedHashMap<String, String>();
		mine.put("XMIN", "38402161.7935");
		mine.put("YMIN", "3996694.4675");
		mine.put("XMAX", "38404919.8493");
		mine.put("YMAX", "3998105.8401");
		mine.put("MAPSERVERALL", "https://10.0.0.9:" + port + SERVICES_PATH + "mine/MapServer");

		services.put("gisserver", new MesServer.Service() {
			public Object answer(Map<String, String> params) throws Exception {
				String date = params.get("date");
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				if ("map".equals(date)) {
					if (mine != null)
						rows.add(mine);
				} else if ("ssd".equals(date)) {
					for (String[] s : SENSORS)
						rows.add(row("sensor_id", s[0], "status", s[1], "value", s[2], "sensor_unit", s[3]));
				} else if ("psssd".equals(date)) {
					for (String[] s : STATIONS)
						rows.add(row("stid", s[0], "num", s[1]));
				} else {
					throw new MesServer.Fault("没有该数据: " + date);
				}
				return rows;
			}
		});

		MesServer.handle(SERVICES_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Object reply;
				try {
					reply = mapServer(exchange.getRequestURI().getPath().substring(SERVICES_PATH.length()),
							MesServer.form(exchange.getRequestURI().getRawQuery()));
				} catch (Exception e) {
					// The code goes out as the string 400, where ArcGIS Server's error objects
					// give a number.
					reply = Collections.singletonMap("error", row("code", "400", "message", String.valueOf(e.getMessage())));
				}
				MesServer.reply(exchange, 200, "application/json", MesServer.JSON.writeValueAsString(reply));
			}
		});
	}

	static Map<String, String> row(String... keyValues) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
			row.put(keyValues[i], keyValues[i + 1]);
		return row;
	}

	/** <service>/MapServer/<layer>/query or <service>/MapServer/identify */
	@SuppressWarnings("unchecked")
	static Object mapServer(String path, Map<String, String> q) throws Exception {
		Matcher m = Pattern.compile("(\\w+)/MapServer/(?:(\\d+)/query|(identify))").matcher(path);
		if (!m.matches())
			throw new Exception("没有该地图服务: " + path);
		String service = m.group(1);
		List<Object> out = new ArrayList<Object>();
		if (m.group(2) != null) {
			List<String> fields = "*".equals(q.get("outFields")) || q.get("outFields") == null ? null
					: Arrays.asList(q.get("outFields").split(","));
			for (Object[] f : FEATURES) {
				if (!f[0].equals(service) || (Integer) f[1] != Integer.parseInt(m.group(2)) || !where(f, q.get("where")))
					continue;
				Map<String, Object> feature = new LinkedHashMap<String, Object>();
				Map<String, Object> attributes = attributes(f);
				if (fields != null)
					attributes.keySet().retainAll(fields);
				feature.put("attributes", attributes);
				// outSR is not read, so coordinates come back as stored; ArcGIS Server would
				// project them into that reference.
				if (!"false".equals(q.get("returnGeometry")))
					feature.put("geometry", point(f));
				out.add(feature);
			}
			// Only features are returned; an ArcGIS Server query reply also carries fields,
			// geometryType, spatialReference and displayFieldName.
			return Collections.singletonMap("features", out);
		}
		// identify: 点选位置周围 tolerance 像素内的要素, 近者在前
		String[] g = q.get("geometry").split(","), e = q.get("mapExtent").split(","), image = q.get("imageDisplay").split(",");
		final double x = Double.parseDouble(g[0]), y = Double.parseDouble(g[1]);
		double reach = Double.parseDouble(q.get("tolerance"))
				* (Double.parseDouble(e[2]) - Double.parseDouble(e[0])) / Double.parseDouble(image[0]);
		String[] layers = q.get("layers").split(":");
		List<String> ids = layers.length > 1 ? Arrays.asList(layers[1].split(",")) : null;
		Map<String, String> defs = q.get("layerDefs") == null ? Collections.<String, String>emptyMap()
				: MesServer.JSON.readValue(q.get("layerDefs"), Map.class);
		List<Object[]> hits = new ArrayList<Object[]>();
		for (Object[] f : FEATURES) {
			String layer = String.valueOf(f[1]);
			if (f[0].equals(service) && (ids == null || ids.contains(layer)) && where(f, defs.get(layer))
					&& Math.hypot((Double) f[2] - x, (Double) f[3] - y) <= reach)
				hits.add(f);
		}
		Collections.sort(hits, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Double.compare(Math.hypot((Double) a[2] - x, (Double) a[3] - y), Math.hypot((Double) b[2] - x, (Double) b[3] - y));
			}
		});
		int top = Integer.MAX_VALUE;
		for (Object[] f : hits)
			top = Math.min(top, (Integer) f[1]);
		for (Object[] f : hits) {
			if (layers[0].equals("top") && (Integer) f[1] != top)
				continue;
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			String display = service.equals("shengmap") ? "NAME" : "EQUIPMENTNAME";
			result.put("layerId", f[1]);
			result.put("layerName", service.equals("shengmap") ? "煤矿" : (Integer) f[1] == 2 ? "设备" : "工作面");
			result.put("displayFieldName", display);
			result.put("value", attributes(f).get(display));
			result.put("attributes", attributes(f));
			result.put("geometryType", "esriGeometryPoint");
			// Geometry is always sent: returnGeometry, geometryType and sr are not read here,
			// whereas ArcGIS Server honours them.
			result.put("geometry", point(f));
			out.add(result);
		}
		return Collections.singletonMap("results", out);
	}

	static Map<String, Object> attributes(Object[] f) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		for (int i = 4; i < f.length; i += 2)
			a.put((String) f[i], f[i + 1]);
		return a;
	}

	static Map<String, Object> point(Object[] f) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("x", f[2]);
		p.put("y", f[3]);
		return p;
	}

	/**
	 * Only field = 'text' terms joined by and can match, with '' for a quote inside the text;
	 * ArcGIS Server accepts SQL where clauses, but here other operators, or, and unquoted numbers
	 * make where throw.
	 */
	static final Pattern CLAUSE = Pattern.compile("\\s*(\\w+)\\s*=\\s*'((?:[^']|'')*)'\\s*(?:(?i:and)\\b|$)");

	/** A where clause of field = 'text' terms joined by and (field names in any case); none: all. */
	static boolean where(Object[] f, String where) throws Exception {
		if (where == null || where.trim().length() == 0)
			return true;
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : attributes(f).entrySet())
			a.put(e.getKey().toUpperCase(), e.getValue());
		Matcher m = CLAUSE.matcher(where);
		boolean all = true;
		int at = 0;
		for (; at < where.length() && m.find(at) && m.start() == at; at = m.end()) {
			all &= m.group(2).replace("''", "'").equals(a.get(m.group(1).toUpperCase()));
		}
		if (at < where.length())
			throw new Exception("无法解析的查询条件: " + where);
		return all;
	}
}
