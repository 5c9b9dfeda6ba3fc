// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.tasks.ags.identify.IdentifyResult.
package com.esri.core.tasks.ags.identify;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK class, gives no geometry, layer name or value.
 */
public class IdentifyResult {
	private final int layerId;
	private final String displayFieldName;
	private final Map<String, Object> attributes;

	/** From one object of the reply's "results". */
	@SuppressWarnings("unchecked")
	IdentifyResult(Map<String, Object> json) {
		layerId = ((Number) json.get("layerId")).intValue();
		displayFieldName = (String) json.get("displayFieldName");
		Map<String, Object> a = (Map<String, Object>) json.get("attributes");
		attributes = a != null ? a : new HashMap<String, Object>();
	}

	public int getLayerId() {
		return layerId;
	}

	public String getDisplayFieldName() {
		return displayFieldName;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}
}
