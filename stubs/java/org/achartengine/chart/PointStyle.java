// Stand-in for achartengine's org.achartengine.chart.PointStyle (the library is served by no registry).
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE, DIAMOND, SQUARE
}
