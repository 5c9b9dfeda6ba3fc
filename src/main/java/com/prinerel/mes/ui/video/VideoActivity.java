/*
 * Shows five tappable panels, and a tap on any of them opens a dialog whose 500 by 500 area plays
 * an animated image decoded from a raw resource in a loop. The inner view class keeps the decoded
 * image and its start time in the outer activity's fields, so every dialog opened from one
 * activity instance shares them. The dialog and its inflater use getParent(), which returns the
 * host activity only when this activity runs embedded, as VideoActivityWrapper starts it.
 */
package com.prinerel.mes.ui.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseUIActivity;

/**
 * @说明 视频监控页面
 */
@SuppressLint("DrawAllocation")
public class VideoActivity extends BaseUIActivity implements View.OnClickListener {
	/**
	 * 动态图片
	 */
	private Movie mMovie;
	/**
	 * 动态图片开始播放时间
	 */
	private long mMovieStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);
		setAppTitle("视频监控");
		LinearLayout content01 = (LinearLayout) this
				.findViewById(R.id.video_group_layout_01);
		LinearLayout content02 = (LinearLayout) this
				.findViewById(R.id.video_group_layout_02);
		LinearLayout content03 = (LinearLayout) this
				.findViewById(R.id.video_group_layout_03);
		LinearLayout content04 = (LinearLayout) this
				.findViewById(R.id.video_group_layout_04);
		LinearLayout content05 = (LinearLayout) this
				.findViewById(R.id.video_group_layout_05);
		// All five panels share this one listener, and onClick tells them apart by view id.
		content01.setOnClickListener(this);
		content02.setOnClickListener(this);
		content03.setOnClickListener(this);
		content04.setOnClickListener(this);
		content05.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Every case builds the same dialog; only the matched id differs.
		switch (v.getId()) {
		case (R.id.video_group_layout_01): {
			// Inflated with a null root, so the item's root layout params are not applied, and the
			// inner layout's size is set explicitly below.
			View view = LayoutInflater.from(this.getParent()).inflate(
					R.layout.video_child_item, null);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.video_child_content_layout);
			layout.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
			// Each tap makes a new CustomGifView, whose constructor decodes the resource again
			// into the shared mMovie, while mMovieStart keeps its first value and playback resumes
			// at that phase.
			layout.addView(new CustomGifView(this));
			new AlertDialog.Builder(this.getParent())

					.setTitle("视频监控").setView(view)
					.setPositiveButton("关闭", null).show();
			break;
		}
		case (R.id.video_group_layout_02): {
			View view = LayoutInflater.from(this.getParent()).inflate(
					R.layout.video_child_item, null);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.video_child_content_layout);
			layout.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
			layout.addView(new CustomGifView(this));
			new AlertDialog.Builder(this.getParent()).setTitle("视频监控")
					.setView(view).setPositiveButton("关闭", null).show();
			break;
		}
		case (R.id.video_group_layout_03): {
			View view = LayoutInflater.from(this.getParent()).inflate(
					R.layout.video_child_item, null);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.video_child_content_layout);
			layout.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
			layout.addView(new CustomGifView(this));
			new AlertDialog.Builder(this.getParent()).setTitle("视频监控")
					.setView(view).setPositiveButton("关闭", null).show();
			break;
		}
		case (R.id.video_group_layout_04): {
			View view = LayoutInflater.from(this.getParent()).inflate(
					R.layout.video_child_item, null);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.video_child_content_layout);
			layout.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
			layout.addView(new CustomGifView(this));
			new AlertDialog.Builder(this.getParent()).setTitle("视频监控")
					.setView(view).setPositiveButton("关闭", null).show();
			break;
		}
		case (R.id.video_group_layout_05): {
			View view = LayoutInflater.from(this.getParent()).inflate(
					R.layout.video_child_item, null);
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.video_child_content_layout);
			layout.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
			layout.addView(new CustomGifView(this));
			new AlertDialog.Builder(this.getParent()).setTitle("视频监控")
					.setView(view).setPositiveButton("关闭", null).show();
			break;
		}

		}
	}

	/**
	 * 动态图片
	 * 
	 */
	class CustomGifView extends View {

		public CustomGifView(Context context) {
			super(context);
			// Replaces the outer activity's mMovie on every construction instead of keeping a
			// per-view copy.
			mMovie = Movie.decodeStream(getResources().openRawResource(
					R.drawable.demo_003));
		}

		@Override
		public void onDraw(Canvas canvas) {
			// uptimeMillis counts from boot and never goes backward, so elapsed time since
			// mMovieStart is never negative.
			long now = SystemClock.uptimeMillis();
			// Zero marks "not started". Since the field belongs to the activity, it is set once
			// for the activity's lifetime.
			if (mMovieStart == 0) { // first time
				mMovieStart = now;
			}
			if (mMovie != null) {
				int duration = mMovie.duration();
				// A zero duration would make the modulo below divide by zero, so a one-second
				// cycle is used instead.
				if (duration == 0) {
					duration = 1000;
				}
				// Position within the current loop, e.g. start 10000 ms, now 12500 ms, duration
				// 1000 ms gives 2500 % 1000 = 500 ms.
				int relTime = (int) ((now - mMovieStart) % duration);
				mMovie.setTime(relTime);
				mMovie.draw(canvas, 0, 0);
				// Requests another draw at once, so onDraw keeps running and the frame advances as
				// long as the view is shown.
				invalidate();
			}
		}
	}

	String[] points = new String[] { "测点一", "测点二", "测点三", "测点四", "测点五",
			"测点六", "测点七", "测点八" };

}
