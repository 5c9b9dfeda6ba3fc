// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.symbol.TextSymbol.
package com.esri.core.symbol;

public class TextSymbol extends Symbol {
	private final int size;
	private final String text;

	public TextSymbol(int size, String text, int color) {
		this.size = size;
		this.text = text;
		this.color = color;
	}

	public int getSize() {
		return size;
	}

	public String getText() {
		return text;
	}
}
