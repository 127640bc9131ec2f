/*
 * A dialog with no system title, built from one inflated layout whose title, message, content
 * frame and two buttons are filled by chained setters that each return the dialog. The title,
 * message and button setters also make their view visible, so any part that is never set keeps the
 * visibility the layout gives it. No code here closes the dialog on a button click, so each
 * listener passed in has to call dismiss itself.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bysf.client.R;

/**
 * 应用的提示/确认对话框：标题、内容（文字或自定义视图）、确定与取消按钮。
 * The button listeners close the dialog themselves (they receive it).
 */
public class ReaderAlertDialog extends Dialog {

	private final TextView titleView;
	private final FrameLayout contentFrame;
	private final TextView messageView;
	private final Button positiveButton;
	private final Button negativeButton;

	/**
	 * @param style 样式：2 为通用样式（无系统标题栏）
	 */
	public ReaderAlertDialog(Context context, int style) {
		super(context);
		// requestWindowFeature must come before setContentView, because a window rejects feature
		// requests once its content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated without a parent, so the layout parameters declared on the root element are not
		// applied.
		View root = LayoutInflater.from(context).inflate(R.layout.reader_alert_dialog, null);
		titleView = (TextView) root.findViewById(R.id.reader_dialog_title);
		contentFrame = (FrameLayout) root.findViewById(R.id.reader_dialog_content);
		messageView = (TextView) root.findViewById(R.id.reader_dialog_message);
		positiveButton = (Button) root.findViewById(R.id.reader_dialog_positive);
		negativeButton = (Button) root.findViewById(R.id.reader_dialog_negative);
		setContentView(root);
	}

	public ReaderAlertDialog setTitleText(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * The single horizontal value pads both the left and the right edge.
	 */
	public ReaderAlertDialog setTitlePadding(int horizontal, int top, int bottom) {
		titleView.setPadding(horizontal, top, horizontal, bottom);
		return this;
	}

	public ReaderAlertDialog setContentPadding(int left, int top, int right, int bottom) {
		contentFrame.setPadding(left, top, right, bottom);
		return this;
	}

	public ReaderAlertDialog setMessage(int resId) {
		messageView.setText(resId);
		messageView.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 用自定义视图作为内容
	 */
	public ReaderAlertDialog setContent(View view) {
		// Clearing first keeps at most the one view added here in the frame, even across repeated
		// calls.
		contentFrame.removeAllViews();
		// A view can have only one parent and addView throws if it still has one, so the view is
		// detached from its old parent first.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		contentFrame.addView(view);
		return this;
	}

	public ReaderAlertDialog setPositiveButton(int textId, View.OnClickListener listener) {
		positiveButton.setText(textId);
		positiveButton.setOnClickListener(listener);
		positiveButton.setVisibility(View.VISIBLE);
		return this;
	}

	public ReaderAlertDialog setNegativeButton(int textId, View.OnClickListener listener) {
		negativeButton.setText(textId);
		negativeButton.setOnClickListener(listener);
		negativeButton.setVisibility(View.VISIBLE);
		return this;
	}
}
