/*
 * Shows a pop-up menu under an anchor view. The constructor inflates the menu layout and keeps its
 * tracks container. addActionItem appends one inflated row per item, in call order, and show drops
 * the window below the anchor. A row's click runs the item's listener when there is one and then
 * closes the window; adding the same item twice gives two rows.
 */
package com.prinerel.uilib.widget.popupwindow;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinerel.mes.R;

/**
 * 快捷菜单: 在锚点下方弹出菜单项, 点击菜单项执行其事件并关闭
 */
public class QuickActionPopupWindow extends PopupWindow {
	private View anchor;
	private LayoutInflater inflater;
	private LinearLayout tracks;

	public QuickActionPopupWindow(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		View root = inflater.inflate(R.layout.quickaction_popupwindow, null);
		tracks = (LinearLayout) root.findViewById(R.id.tracks);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background together with outside-touchable and focusable lets a touch
		// outside the menu, or Back, close it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void addActionItem(final ActionItem actionItem) {
		// Inflated with tracks as parent for its layout parameters but not attached, because
		// addView below attaches it.
		View view = inflater.inflate(R.layout.quickaction_item, tracks, false);
		((TextView) view.findViewById(R.id.title)).setText(actionItem.getTitle());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionItem.getListener() != null) {
					actionItem.getListener().onClick(v);
				}
				dismiss();
			}
		});
		tracks.addView(view);
	}

	public void show() {
		showAsDropDown(anchor);
	}
}
