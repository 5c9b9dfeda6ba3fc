// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.tasks.ags.query.QueryTask: GET <layer url>/query, ArcGIS REST style.
package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.Point;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;

import org.codehaus.jackson.map.ObjectMapper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class QueryTask {
	private final String url;

	public QueryTask(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public FeatureSet execute(Query query) throws Exception {
		StringBuilder q = new StringBuilder("f=json");
		if (query.where != null)
			add(q, "where", query.where);
		String fields = "*";
		for (int i = 0; query.outFields != null && i < query.outFields.length; i++)
			fields = (i == 0 ? "" : fields + ",") + query.outFields[i];
		add(q, "outFields", fields);
		add(q, "returnGeometry", String.valueOf(query.returnGeometry));
		if (query.outSpatialReference != null)
			add(q, "outSR", String.valueOf(query.outSpatialReference.getID()));
		HttpURLConnection c = (HttpURLConnection) new URL(url + "/query?" + q).openConnection();
		try {
			Map<String, Object> reply = new ObjectMapper().readValue(c.getInputStream(), Map.class);
			if (reply.get("error") != null)
				throw new Exception("query: " + reply.get("error"));
			List<Map<String, Object>> features = (List<Map<String, Object>>) reply.get("features");
			Graphic[] graphics = new Graphic[features == null ? 0 : features.size()];
			for (int i = 0; i < graphics.length; i++) {
				Map<String, Object> f = features.get(i), g = (Map<String, Object>) f.get("geometry");
				// Only a geometry with x and y becomes a Point; polylines, polygons and envelopes
				// give a null geometry here, where the SDK would build them.
				Point pt = g == null || g.get("x") == null ? null
						: new Point(((Number) g.get("x")).doubleValue(), ((Number) g.get("y")).doubleValue());
				graphics[i] = new Graphic(pt, null, (Map<String, Object>) f.get("attributes"));
			}
			FeatureSet set = new FeatureSet();
			set.setGraphics(graphics);
			return set;
		} finally {
			c.disconnect();
		}
	}

	private static void add(StringBuilder q, String name, String value) throws Exception {
		q.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
