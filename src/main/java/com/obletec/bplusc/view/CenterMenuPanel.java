/*
 * Builds a dark panel of icon-and-text items, three to a row, and tags each item with a string so
 * one shared click listener can tell them apart. The caller adds the panel to a WindowManager and
 * must hand that same manager to setWindowManager, because dismiss removes the view through it.
 * Attaching to a window sets showing and takes focus, so Back and Menu key-downs reach
 * dispatchKeyEvent, which dismisses the panel. Items are enabled or dimmed by their index in
 * creation order.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 屏幕底部的菜单面板，由调用者加到WindowManager上；每项的tag为其数字标签
 */
public class CenterMenuPanel extends LinearLayout {
	/** 每行的项数 */
	private static final int COLUMNS = 3;

	/** 面板是否正在显示 */
	public boolean showing;

	private final TextView[] items;

	private WindowManager windowManager;

	/**
	 * The icons, names and tags arrays are read in step by index, so icons and names need at least
	 * tags.length entries; five tags give rows of 3 and 2 items.
	 */
	public CenterMenuPanel(Context context, int[] icons, int[] names, String[] tags) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
		items = new TextView[tags.length];
		LinearLayout row = null;
		for (int i = 0; i < tags.length; i++) {
			// A new row starts at indices 0, 3, 6 and so on; index 4 lands in the row started at
			// 3.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			TextView item = new TextView(context);
			item.setText(names[i]);
			item.setTextColor(Color.WHITE);
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, 16, 0, 16);
			item.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
			item.setTag(tags[i]);
			// Zero width with weight 1 splits a row evenly among its items, so a short last row of
			// two gives each item half the width.
			row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			items[i] = item;
		}
		// Focusable in touch mode so that requestFocus in onAttachedToWindow can succeed and key
		// events arrive here.
		setFocusableInTouchMode(true);
	}

	public void setWindowManager(WindowManager windowManager) {
		this.windowManager = windowManager;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		for (TextView item : items) {
			item.setOnClickListener(listener);
		}
	}

	public void enableItem(int index) {
		items[index].setEnabled(true);
		items[index].setAlpha(1f);
	}

	/** 禁用的项变暗且不响应点击 */
	public void disableItem(int index) {
		items[index].setEnabled(false);
		items[index].setAlpha(0.35f);
	}

	public void dismiss() {
		// The parent check keeps a second dismiss, for example Back after an item click, from
		// asking the WindowManager to remove a view that is no longer attached.
		if (windowManager != null && getParent() != null) {
			windowManager.removeView(this);
		}
		showing = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		showing = true;
		requestFocus();
	}

	/**
	 * 面板有焦点时，返回键和菜单键关闭面板
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			dismiss();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
