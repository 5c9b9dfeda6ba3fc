// Stand-in for the Esri ArcGIS Android SDK class com.esri.android.map.GraphicsLayer: keeps its graphics by id.
package com.esri.android.map;

import com.esri.core.map.Graphic;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;

	public GraphicsLayer() {
		super(null);
	}

	/**
	 * Stores the graphic only; the SDK layer also draws it on the map.
	 */
	public int addGraphic(Graphic graphic) {
		graphics.put(nextId, graphic);
		return nextId++;
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (Integer id : graphics.keySet())
			ids[i++] = id;
		return ids;
	}

	public void removeAll() {
		graphics.clear();
	}
}
