/*
 * Provides a themed Dialog whose layout holds a title, a content area and positive and negative
 * buttons. The constructors inflate that layout and look up its views at once. Button text and
 * listeners are only stored by their setters and applied to the views by show(), so buttons must
 * be set up before show(). onCreate installs the inflated layout as the window content on the
 * first show. Each button runs its listener and then closes the dialog unless autoDismiss is off.
 */
package com.prinerel.uilib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinerel.mes.R;

/**
 * 弹出对话框。
 *
 */
public class SimpleDialog extends Dialog {
	
	/**
	 * Used by setMessage to create its TextView.
	 */
	private Context context;
	// 对话框视图
	private View dialogView;

	private String title;
	private TextView titleText;
	private TextView titleLineText;
	// 对话框内容视图
	private View contentView;
	private LinearLayout contentLayout;
		
	private String positiveText;
	private Button positiveBtn;
	private OnButtonClickListener positiveListener;
	
	private String negativeText;
	private Button negativeBtn;
	private OnButtonClickListener negativeListener;
	
	// 是否执行完对话框中按钮的点击监听器后自动关闭对话框
	private boolean autoDismiss = true;
	
	/**
	 * Uses the R.style.MyDialog theme; the second constructor takes any theme but otherwise does
	 * the same.
	 */
	public SimpleDialog(Context context) {
		super(context, R.style.MyDialog);
		this.context = context;
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null); 
		findComponent();
	}
	
	public SimpleDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null); 
		findComponent();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(dialogView);
	}
	
	public void setAutoDismiss(boolean autoDismiss) {
		this.autoDismiss = autoDismiss;
	}
	
	private void findComponent() {
		positiveBtn = (Button)dialogView.findViewById(R.id.dialog_button_positive);	
		negativeBtn = (Button)dialogView.findViewById(R.id.dialog_button_negative);
		titleText = (TextView)dialogView.findViewById(R.id.dialog_title_text);
		titleLineText = (TextView)dialogView.findViewById(R.id.dialog_title_line_text);
		contentLayout = (LinearLayout)dialogView.findViewById(R.id.dialog_content_layout);
	}
	
	/**
	 * Called from show(). A null title hides both the title text and its separator line, and a
	 * null button text hides that button. The content area is cleared and contentView is added
	 * again at MATCH_PARENT size, so the later of setView or setMessage wins and repeated shows do
	 * not stack copies.
	 */
	private void renderView() {  
		if (title != null) { 
			titleText.setText(title);
		} else {
			titleText.setVisibility(View.GONE);
			titleLineText.setVisibility(View.GONE);
		}		
		
		if (positiveText != null) {
			positiveBtn.setText(positiveText);
		} else {
			positiveBtn.setVisibility(View.GONE);
		}
		
		if (negativeText != null) {
			negativeBtn.setText(negativeText);
		} else {
			negativeBtn.setVisibility(View.GONE); 
		}
		
		contentLayout.removeAllViews();
		if (contentView != null) {
			contentLayout.addView(contentView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	/**
	 * 设置标题。
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		// This String overload stores the title so renderView keeps the title row visible, and
		// writes it straight to the layout's title view instead of the window title.
		this.title = title;
		titleText.setText(title);
	}
	
	
	/**
	 * 设置显示内容视图。
	 * 
	 * @param view
	 */
	public void setView(View view) {
		// Added at once and also remembered, so renderView can rebuild the content area from
		// contentView.
		this.contentView = view;
		contentLayout.removeAllViews();
		contentLayout.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * 设置显示内容，相当于设置了内容视图。
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		// Builds a text view with fixed size and colour as the content; it is added here without
		// size parameters, but renderView adds it again at MATCH_PARENT.
		TextView text = new TextView(context);
		text.setTextSize(18);
		text.setTextColor(0xff2e2e2e);
		text.setText(message);
		contentView = text;
		contentLayout.removeAllViews();
		contentLayout.addView(text);
	}
	
	/**
	 * 设置肯定按钮。 
	 * 
	 * @param text
	 * @param listener
	 */
	public void setPositiveButton(String text, OnButtonClickListener listener) {
		// Only stored; the button shows this text from the next show(). A null listener still lets
		// the button close the dialog while autoDismiss is true.
		this.positiveText = text;
		this.positiveListener = listener;
	}
	
	/**
	 * 设置否定按钮。
	 * 
	 * @param text
	 * @param listener
	 */
	public void setNegativeButton(String text, OnButtonClickListener listener) {
		this.negativeText = text;
		this.negativeListener = listener;
	}
	
	@Override
	public void show() {
		// Both button handlers are bound again on every show and read the listener fields at click
		// time, so a listener replaced after show() still takes effect.
		renderView();
		
		positiveBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(SimpleDialog.this);
				}
				
				if (autoDismiss) {
					SimpleDialog.this.dismiss();
				}
			}
		});
		
		negativeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				if (negativeListener != null) {
					negativeListener.onClick(SimpleDialog.this);
				}
				
				if (autoDismiss) {
					SimpleDialog.this.dismiss();
				}
			}
		});
				
		// The first super.show() triggers onCreate, which sets dialogView as the window content.
		super.show();
	}

	
	public static interface OnButtonClickListener {
		
		/**
		 * 当在对话框中点击了某一按钮时触发此方法。
		 *  
		 * @param dialog
		 */
		public void onClick(SimpleDialog dialog);
	}
	
}
