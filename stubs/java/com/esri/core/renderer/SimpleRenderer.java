// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.renderer.SimpleRenderer.
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

public class SimpleRenderer {
	private final Symbol symbol;

	public SimpleRenderer(Symbol symbol) {
		this.symbol = symbol;
	}
}
