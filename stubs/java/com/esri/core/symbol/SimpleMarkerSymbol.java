// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.symbol.SimpleMarkerSymbol.
package com.esri.core.symbol;

public class SimpleMarkerSymbol extends Symbol {
	public enum STYLE {
		CIRCLE, CROSS, DIAMOND, SQUARE, X
	}

	private final int size;
	private final STYLE style;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		this.color = color;
		this.size = size;
		this.style = style;
	}
}
