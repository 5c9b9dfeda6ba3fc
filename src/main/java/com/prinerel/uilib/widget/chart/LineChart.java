/*
 * Draws a line chart at the fixed size given by width and height, not at the measured view size.
 * Callers set the title, x-axis name, x labels and values before drawing. onDraw paints a frame,
 * the title, both axes, yParts + 1 y-axis labels with grid lines, and then one dot per non-null
 * value joined to the previous one. Points share their index with the x labels, and maxValue sets
 * the y scale.
 */
package com.prinerel.uilib.widget.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

@SuppressLint("DrawAllocation")
public class LineChart extends View {

	private float width = 580;

	private float height = 340;
	
	private float yAxisNameWidth = 80;
	
	private float xAxisNameHeight = 100;
	
	private float titleHeight = 60;
	
	private float rightPadding = 50;
	
	private float yParts = 12;
	
	/**
	 * Sentinel -1 means the scale is not yet computed. onDraw sets it once from the values, so
	 * later setValues calls keep the earlier scale.
	 */
	private float maxValue = -1;
	
	private String title ;
	
	private String xAxisName;
	private List<XAxisLabel> xLabel;
	public List<Float> values;
	
	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, float width,float height) {
		super(context);
		
		this.width = width;
		this.height = height;
	}
	
	public void setyAxisNameWidth(float yAxisNameWidth) {
		this.yAxisNameWidth = yAxisNameWidth;
	}

	public void setxAxisNameHeight(float xAxisNameHeight) {
		this.xAxisNameHeight = xAxisNameHeight;
	}

	public void setTitleHeight(float titleHeight) {
		this.titleHeight = titleHeight;
	}

	public void setRightPadding(float rightPadding) {
		this.rightPadding = rightPadding;
	}

	public void setyParts(float yParts) {
		this.yParts = yParts;
	}

	public void setxLabel(List<XAxisLabel> xLabel) {
		this.xLabel = xLabel;
	}

	public void setValues(List<Float> values) {
		this.values = values;
	}


	public void setTitle(String title) {
		this.title = title;
	}

	public void setxAxisName(String xAxisName) {
		this.xAxisName = xAxisName;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint mPaint = new Paint();

		mPaint.setColor(0xff666666);
		
		canvas.drawRect(0, 0, width, height, mPaint);
		
		
		mPaint.setColor(0xfff1f1f1);

		canvas.drawRect(1, 1, width - 1, height - 1, mPaint);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(0xffff0000);
		
		
		paint.setTextSize(18);
		
		Paint linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setColor(0xff000000);
		
		String title = this.title;
		if(title == null){
			title = "";
		}
		
		// Text is centred by assuming about 9 pixels per character, half the text size of 18, so a
		// 10-character title starts 90 pixels left of the middle.
		canvas.drawText(title, - title.length() * 9 + width / 2, titleHeight / 2, paint);
	
		if(xAxisName != null){
			canvas.drawText(xAxisName, - xAxisName.length() * 9 + width / 2, - xAxisNameHeight / 2 + height + 10, paint);
		}
		
		canvas.drawLine(yAxisNameWidth, titleHeight, yAxisNameWidth, height - xAxisNameHeight, paint);
		canvas.drawLine(yAxisNameWidth, height - xAxisNameHeight, width - rightPadding, height - xAxisNameHeight, paint);
		
		// Peak starts at 0, so negative values never raise it. The 10 percent headroom keeps the
		// highest point below the top edge: a peak of 50 gives maxValue 55. If no value is above
		// 0, maxValue becomes 0.
		if(maxValue == -1 && values != null && values.size() > 0 ){
			float peak = 0;
			for (Float value : values) {
				if(value == null){
					continue;
				}
				if(value >= peak){
					peak = value;
				}
			}
			
			
			maxValue = peak * 1.1F;
		}
		
		// number of decimal places needed so the axis labels keep four significant digits
		int  decimals = 0;
		float scaled = maxValue;
		// For 55 this goes 55, 550, 5500, so decimals is 2 and the pattern is "0.00".
		while(scaled > 0 && scaled / 1000 < 1 ){
			decimals ++;
			scaled = scaled * 10;
		}
		
		 DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(); 
		 
		 
		 String pattern = "0.";
		 for (int i = 0; i < decimals; i++) {
			 pattern += "0";
		 }
		 df.applyPattern(pattern); 
		
		
		
		
		// With the defaults 340, 100 and 60, the plot is 180 pixels high and splits into 12 parts
		// of 15. Label i sits at y = 240 - 15i, so i = 0 lies on the x-axis and grid lines start
		// at i = 1.
		float plotHeight = height - xAxisNameHeight - titleHeight;
		
		float yPartsHeight = (height - xAxisNameHeight - titleHeight) / yParts;
		for (int i = 0; i <= yParts; i++) {
			canvas.drawText(df.format( maxValue * i / yParts) ,- df.format( maxValue * i / yParts).length() * 9  + yAxisNameWidth - 10, plotHeight - i * yPartsHeight + titleHeight, paint);
			
			if(i > 0){
				canvas.drawLine(yAxisNameWidth, plotHeight - i * yPartsHeight  + titleHeight, width - rightPadding, plotHeight - i * yPartsHeight + titleHeight, paint);
			}
		}
		
		if(xLabel != null && xLabel.size() > 0){
			// Labels are spaced evenly: with the defaults the axis spans 580 - 50 - 80 = 450
			// pixels, so ten labels sit 50 apart, starting at the y-axis.
			for (int i = 0; i < xLabel.size(); i++) {
				if(xLabel.get(i).isShowLabel()){
					// The canvas turns 45 degrees around the label's anchor and turns back after
					// drawing, so only the label is slanted.
					canvas.rotate(45, - xLabel.get(i).getLabel().length() * 9 / 2 + yAxisNameWidth + (width - rightPadding - yAxisNameWidth) / (xLabel.size() - 1) * (i), height - xAxisNameHeight + 20 );
					canvas.drawText(xLabel.get(i).getLabel(), - xLabel.get(i).getLabel().length() * 9 / 2 + yAxisNameWidth + (width - rightPadding - yAxisNameWidth) / (xLabel.size() - 1) * (i), height - xAxisNameHeight + 20, paint);
					canvas.rotate(-45, - xLabel.get(i).getLabel().length() * 9 / 2 + yAxisNameWidth + (width - rightPadding - yAxisNameWidth) / (xLabel.size() - 1) * (i), height - xAxisNameHeight + 20 );
				}
				
				if(values.get(i) != null){
					// A value's height above the x-axis is value * plotHeight / maxValue, because
					// the yParts factors cancel. With maxValue 100, a value of 50 is drawn at y =
					// 240 - 90 = 150.
					canvas.drawCircle(yAxisNameWidth + (width - rightPadding - yAxisNameWidth) / (xLabel.size() - 1) * (i), height - xAxisNameHeight - values.get(i) * (height - xAxisNameHeight - titleHeight) / yParts / (maxValue / yParts), 2, linePaint);
					
					// A segment is drawn only when both neighbours are non-null, so a null value
					// leaves a gap in the line.
					if(  i > 0 && values.get(i-1) != null ){
						canvas.drawLine(yAxisNameWidth + (width - rightPadding - yAxisNameWidth) / (xLabel.size() - 1) * (i-1), height - xAxisNameHeight - values.get(i-1) * (height - xAxisNameHeight - titleHeight) / yParts / (maxValue / yParts), yAxisNameWidth + (width - rightPadding - yAxisNameWidth) / (xLabel.size() - 1) * (i), height - xAxisNameHeight - values.get(i) * (height - xAxisNameHeight - titleHeight) / yParts / (maxValue / yParts), linePaint);
					}
				}
				
			}
		}
	}

	

}
