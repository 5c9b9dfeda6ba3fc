/*
 * Draws a line chart on a custom View; creatLine returns a LineView that reads this object's
 * fields each time it draws. onDraw lays out a title, axis names, six y grid lines with values and
 * slanted x labels. It then draws each series as joined markers clipped to the plot, and finally a
 * legend. Positions map x from 0 to count across the plot and y from 0 to maxY up it. xValue
 * supplies each point's x, while color and style pick each series' paint and marker.
 */
package com.prinerel.mes.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.DecimalFormat;
import java.util.List;

import org.achartengine.chart.PointStyle;

/**
 * 曲线图：每条曲线按各自的颜色和点样式画在 x = 1..n 上，y 轴从 0 到 maxY，带标题、轴名和图例。
 */
public class BaseQxt {
	private String[] titles, xLabels;
	private double maxY;
	private int count;
	private List<double[]> x, y;
	private String xTitle, yTitle, chartTitle;
	private int[] colors;
	private PointStyle[] styles;

	/**
	 * Keeps the arrays and lists as given, without copying, so later edits the caller makes to
	 * them show on the next draw.
	 */
	public BaseQxt(String[] titles, String[] xLabels, double maxY, int count, List<double[]> x,
			List<double[]> y, String xTitle, String yTitle, int[] colors, String chartTitle,
			PointStyle[] styles) {
		this.titles = titles;
		this.xLabels = xLabels;
		this.maxY = maxY;
		this.count = count;
		this.x = x;
		this.y = y;
		this.xTitle = xTitle;
		this.yTitle = yTitle;
		this.colors = colors;
		this.chartTitle = chartTitle;
		this.styles = styles;
	}

	/**
	 * 生成折线图View
	 */
	public View creatLine(Context context) {
		return new LineView(context);
	}

	/**
	 * Colors repeat in a cycle: with three colors, series 4 gets colors[1]; a null or empty array
	 * draws every series blue.
	 */
	private int color(int s) {
		return colors != null && colors.length > 0 ? colors[s % colors.length] : Color.BLUE;
	}

	/**
	 * Styles do not cycle: a series past the array's end, or with a null entry, gets a circle.
	 */
	private PointStyle style(int s) {
		return styles != null && s < styles.length && styles[s] != null ? styles[s] : PointStyle.CIRCLE;
	}

	private class LineView extends View {
		private float d;

		LineView(Context context) {
			super(context);
			d = context.getResources().getDisplayMetrics().density;
			setBackgroundColor(Color.WHITE);
			setMinimumHeight((int) (260 * d));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth(), h = getHeight();
			// Plot rectangle in dp: 50 at the left for y values, 20 at the right, 45 at the top
			// for the title and y name, and 80 at the bottom for slanted x labels and the legend.
			float left = 50 * d, right = w - 20 * d, top = 45 * d, bottom = h - 80 * d;
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);
			p.setTextSize(16 * d);
			p.setTextAlign(Paint.Align.CENTER);
			text(canvas, chartTitle, w / 2, 22 * d, p);
			// Stops after the title when the view is too small to leave any plot area.
			if (right <= left || bottom <= top)
				return;
			// 坐标轴名
			p.setTextSize(11 * d);
			p.setTextAlign(Paint.Align.LEFT);
			text(canvas, yTitle, 4 * d, top - 14 * d, p);
			p.setTextAlign(Paint.Align.RIGHT);
			text(canvas, xTitle, right, h - 8 * d, p);
			// y 轴刻度和网格线，maxY 为 0 时按 0..1 画
			double ymax = maxY > 0 ? maxY : 1;
			// An x equal to xmax lands on the right edge: with count 10, x = 5 sits halfway; a
			// count of 0 or 1 is treated as 1.
			int xmax = count > 1 ? count : 1;
			DecimalFormat f = new DecimalFormat("0.##");
			// Six grid lines from 0 to ymax in fifths; with maxY 2 the labels read 0, 0.4, 0.8,
			// 1.2, 1.6 and 2.
			for (int i = 0; i <= 5; i++) {
				float py = bottom - (bottom - top) * i / 5;
				p.setColor(Color.LTGRAY);
				canvas.drawLine(left, py, right, py, p);
				p.setColor(Color.BLACK);
				canvas.drawText(f.format(ymax * i / 5), left - 4 * d, py + 4 * d, p);
			}
			canvas.drawLine(left, top, left, bottom, p);
			canvas.drawLine(left, bottom, right, bottom, p);
			// x 轴标签斜着画，太密时隔几个画一个；null 或空串不画
			int n = xLabels == null ? 0 : xLabels.length;
			// Each label gets about 18dp: 100 labels over a 300dp plot at density 1 give a step of
			// ceil(1800/300) = 6, so every sixth label is drawn.
			int step = Math.max(1, (int) Math.ceil(n * 18 * d / (right - left)));
			for (int i = 0; i < n; i += step) {
				if (xLabels[i] == null || xLabels[i].length() == 0)
					continue;
				float px = left + (float) (xValue(0, i) * (right - left) / xmax);
				canvas.save();
				// p is still right-aligned from the x title, so each slanted label ends at its
				// point; save and restore keep the rotation away from later drawing.
				canvas.rotate(-45, px, bottom + 12 * d);
				canvas.drawText(xLabels[i], px, bottom + 12 * d, p);
				canvas.restore();
			}
			// 曲线
			Paint lp = new Paint(Paint.ANTI_ALIAS_FLAG);
			lp.setStrokeWidth(2 * d);
			canvas.save();
			// The clip reaches 5dp past the plot, so markers on the edges stay whole while values
			// outside 0..ymax or past xmax are cut off.
			canvas.clipRect(left - 5 * d, top - 5 * d, right + 5 * d, bottom + 5 * d);
			for (int s = 0; y != null && s < y.size(); s++) {
				double[] ys = y.get(s);
				// A null series is skipped but still uses up its index, so colors and styles stay
				// matched to the legend entries.
				if (ys == null)
					continue;
				lp.setColor(color(s));
				float lx = 0, ly = 0;
				for (int i = 0; i < ys.length; i++) {
					float px = left + (float) (xValue(s, i) * (right - left) / xmax);
					float py = bottom - (float) (ys[i] * (bottom - top) / ymax);
					if (i > 0)
						canvas.drawLine(lx, ly, px, py, lp);
					point(canvas, style(s), px, py, lp);
					lx = px;
					ly = py;
				}
			}
			// Restores before the legend, which lies below the clipped plot.
			canvas.restore();
			// 图例
			float gx = left;
			float gy = h - 12 * d;
			p.setTextAlign(Paint.Align.LEFT);
			for (int s = 0; titles != null && s < titles.length; s++) {
				lp.setColor(color(s));
				canvas.drawLine(gx, gy, gx + 20 * d, gy, lp);
				point(canvas, style(s), gx + 10 * d, gy, lp);
				text(canvas, titles[s], gx + 24 * d, gy + 4 * d, p);
				// The next entry starts 34dp (20dp swatch, 4dp gap, 10dp spacing) plus this
				// title's width further right.
				gx += 34 * d + (titles[s] == null ? 0 : p.measureText(titles[s]));
			}
		}

		/** 第 s 条曲线第 i 个点的 x 值，缺省为 i + 1 */
		private double xValue(int s, int i) {
			// When x has fewer arrays than there are series, the last array is reused: with x =
			// [{10, 20}], series 2 gets 10, 20, then 3 for its third point.
			if (x != null && x.size() > 0) {
				double[] xs = x.get(Math.min(s, x.size() - 1));
				if (xs != null && i < xs.length)
					return xs[i];
			}
			return i + 1;
		}

		private void point(Canvas canvas, PointStyle st, float px, float py, Paint lp) {
			// Square markers are 6dp across, diamonds reach 4dp from the centre, and any other
			// style is a circle of radius 3dp, all drawn with the series paint.
			float r = 3 * d;
			if (st == PointStyle.SQUARE) {
				canvas.drawRect(px - r, py - r, px + r, py + r, lp);
			} else if (st == PointStyle.DIAMOND) {
				r += d;
				Path path = new Path();
				path.moveTo(px, py - r);
				path.lineTo(px + r, py);
				path.lineTo(px, py + r);
				path.lineTo(px - r, py);
				path.close();
				canvas.drawPath(path, lp);
			} else {
				canvas.drawCircle(px, py, r, lp);
			}
		}

		private void text(Canvas canvas, String s, float tx, float ty, Paint p) {
			if (s != null && s.length() > 0)
				canvas.drawText(s, tx, ty, p);
		}
	}
}
