/*
 * Builds a dialog as a full-screen layer placed straight into the Activity's decor view: centred
 * for Alert, pinned to the bottom for ActionSheet. The constructor only builds the views, and show
 * attaches the layer. A button press removes the layer and then reports the button's position. A
 * tap on the surrounding area removes it only after setCancelable(true).
 */
package com.ralvomex.meifei.alertview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvomex.meifei.R;

/**
 * 盖在 Activity 上的对话框: Alert 居中, ActionSheet 在底部
 */
public class AlertView {
	public enum Style {
		ActionSheet, Alert
	}

	private ViewGroup decorView;
	private ViewGroup rootView;
	private LinearLayout loAlertHeader;
	/**
	 * This stays false until setCancelable(true), so by default a tap outside the buttons does
	 * nothing.
	 */
	private boolean cancelable;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, OnItemClickListener onItemClickListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The context must be an Activity, because its window's decor view is the parent the
		// dialog is added to.
		decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		rootView = (ViewGroup) inflater.inflate(R.layout.layout_alertview, decorView, false);
		rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		ViewGroup contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
		contentContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER));
		View alert = inflater.inflate(R.layout.layout_alertview_alert, contentContainer, false);
		contentContainer.addView(alert);
		loAlertHeader = (LinearLayout) alert.findViewById(R.id.loAlertHeader);
		setText((TextView) alert.findViewById(R.id.tvAlertTitle), title);
		setText((TextView) alert.findViewById(R.id.tvAlertMsg), msg);
		ViewGroup loAlertButtons = (ViewGroup) alert.findViewById(R.id.loAlertButtons);
		// Buttons are numbered in the order added, starting at 0: destructive first, then others.
		// With no destructive buttons and two others, the positions are 0 and 1, and cancel is -1.
		int position = 0;
		for (String[] texts : new String[][] { destructive, others }) {
			for (int i = 0; texts != null && i < texts.length; i++) {
				addButton(inflater, loAlertButtons, texts[i], position++, onItemClickListener);
			}
		}
		if (cancel != null) {
			addButton(inflater, loAlertButtons, cancel, -1, onItemClickListener);
		}
		rootView.findViewById(R.id.outmost_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable) {
					dismiss();
				}
			}
		});
	}

	/**
	 * A null title or message hides its view rather than showing empty text.
	 */
	private void setText(TextView textView, String text) {
		if (text == null) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
	}

	private void addButton(LayoutInflater inflater, ViewGroup parent, String text, final int position,
			final OnItemClickListener onItemClickListener) {
		TextView button = (TextView) inflater.inflate(R.layout.item_alertbutton, parent, false);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the layer before calling the listener lets the listener open another
				// dialog on the same decor view.
				dismiss();
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(AlertView.this, position);
				}
			}
		});
		parent.addView(button);
	}

	public AlertView setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public void addExtView(View extView) {
		loAlertHeader.addView(extView);
	}

	/**
	 * A view can have only one parent, so show must not run again until a button or outside tap
	 * has removed the layer.
	 */
	public void show() {
		decorView.addView(rootView);
	}

	private void dismiss() {
		decorView.removeView(rootView);
	}
}
