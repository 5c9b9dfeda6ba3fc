/*
 * Holds an x-axis label's text and a flag saying whether to show it.
 */
package com.prinerel.uilib.widget.chart;

/**
 * X 轴标签：文字及是否显示
 */
public class XAxisLabel {

	private String label;

	private boolean showLabel;

	public XAxisLabel(String label, boolean showLabel) {
		this.label = label;
		this.showLabel = showLabel;
	}

	public String getLabel() {
		return label;
	}

	public boolean isShowLabel() {
		return showLabel;
	}
}
