// Stand-in for the Esri ArcGIS Android SDK class com.esri.core.tasks.ags.query.Query.
package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.SpatialReference;

public class Query {
	String where;
	String[] outFields;
	boolean returnGeometry = true;
	SpatialReference outSpatialReference;

	public void setWhere(String where) {
		this.where = where;
	}

	public void setOutFields(String[] outFields) {
		this.outFields = outFields;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	public void setOutSpatialReference(SpatialReference outSpatialReference) {
		this.outSpatialReference = outSpatialReference;
	}
}
