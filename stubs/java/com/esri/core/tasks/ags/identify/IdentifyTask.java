// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.tasks.ags.identify.IdentifyTask: GET <MapServer url>/identify, ArcGIS REST style.
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;

import org.codehaus.jackson.map.ObjectMapper;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class IdentifyTask {
	private static final String[] MODES = {"top", "visible", "all"};
	private final String url;

	public IdentifyTask(String url) {
		this.url = url;
	}

	@SuppressWarnings("unchecked")
	public IdentifyResult[] execute(IdentifyParameters p) throws Exception {
		ObjectMapper json = new ObjectMapper();
		StringBuilder q = new StringBuilder("f=json&returnGeometry=true");
		Envelope g = new Envelope();
		p.geometry.queryEnvelope(g);
		// Bounds with no width and no height go out as a point, any other geometry as its bounding
		// envelope; the SDK sends the geometry itself, so identifying with a polygon here covers
		// its whole box.
		boolean point = g.getWidth() == 0 && g.getHeight() == 0;
		add(q, "geometryType", point ? "esriGeometryPoint" : "esriGeometryEnvelope");
		add(q, "geometry", point ? n(g.getXMin()) + "," + n(g.getYMin()) : coords(g));
		if (p.spatialReference != null)
			add(q, "sr", String.valueOf(p.spatialReference.getID()));
		add(q, "tolerance", String.valueOf(p.tolerance));
		add(q, "layers", MODES[p.layerMode]
				+ (p.layers == null ? "" : ":" + Arrays.toString(p.layers).replaceAll("[\\[\\] ]", "")));
		if (p.layerDefs != null)
			add(q, "layerDefs", json.writeValueAsString(p.layerDefs));
		if (p.mapExtent != null)
			add(q, "mapExtent", coords(p.mapExtent));
		add(q, "imageDisplay", p.mapWidth + "," + p.mapHeight + "," + p.dpi);
		HttpURLConnection c = (HttpURLConnection) new URL(url + "/identify?" + q).openConnection();
		try {
			Map<String, Object> reply = json.readValue(c.getInputStream(), Map.class);
			if (reply.get("error") != null)
				throw new Exception("identify: " + reply.get("error"));
			List<Map<String, Object>> results = (List<Map<String, Object>>) reply.get("results");
			IdentifyResult[] out = new IdentifyResult[results == null ? 0 : results.size()];
			for (int i = 0; i < out.length; i++)
				out[i] = new IdentifyResult(results.get(i));
			return out;
		} finally {
			c.disconnect();
		}
	}

	private static void add(StringBuilder q, String name, String value) throws Exception {
		q.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static String coords(Envelope e) {
		return n(e.getXMin()) + "," + n(e.getYMin()) + "," + n(e.getXMax()) + "," + n(e.getYMax());
	}

	private static String n(double d) {
		return BigDecimal.valueOf(d).toPlainString();
	}
}
