/*
 * Inflates the display settings layout, tags its font and layout buttons with ReaderAction values
 * and sends their clicks through DisplaySettingClickListener to the listener. The font size and
 * layout are kept in static fields together with the latest constructed view, so refreshState can
 * redraw that view's number and radio buttons without a reference; init stores new values and
 * redraws.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.reader.ReaderAction;

/**
 * 显示设置弹出面板：字号加减、版式（标准/紧凑/宽松行距）和亮度（ReaderLightSettingView）
 * The display settings popup: font size down/up, layout (line spacing) and brightness.
 */
public class ReaderDisplaySettingView extends LinearLayout {

	public interface OnSettingChangeListener {
		void onSettingChanged(ReaderAction action);
	}

	/** 设置面板已被关闭（底部工具栏再按字号按钮时重新选中） */
	public static boolean dismissed;

	/**
	 * Static, so every instance shares these; each constructor call replaces current.
	 */
	private static ReaderDisplaySettingView current;
	private static int fontSize;
	private static ReaderAction layoutMode;

	private final TextView fontSizeText;
	private final RadioButton standardButton;
	private final RadioButton compactButton;
	private final RadioButton looseButton;
	/**
	 * Package-private because DisplaySettingClickListener reads it; while it is null, clicks do
	 * nothing.
	 */
	OnSettingChangeListener listener;

	public ReaderDisplaySettingView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.reader_display_setting, this);
		fontSizeText = (TextView) findViewById(R.id.display_font_size);
		standardButton = (RadioButton) findViewById(R.id.display_format_standard);
		compactButton = (RadioButton) findViewById(R.id.display_format_compact);
		looseButton = (RadioButton) findViewById(R.id.display_format_loose);
		View decrease = findViewById(R.id.display_font_decrease);
		View increase = findViewById(R.id.display_font_increase);
		// DisplaySettingClickListener casts each tag to ReaderAction, so every view given that
		// listener needs one of these tags.
		decrease.setTag(ReaderAction.FONTDECREASE);
		increase.setTag(ReaderAction.FONTINCREASE);
		standardButton.setTag(ReaderAction.FORMATSTANDARD);
		compactButton.setTag(ReaderAction.FORMATCOMPACT);
		looseButton.setTag(ReaderAction.FORMATLOOSE);
		DisplaySettingClickListener clickListener = new DisplaySettingClickListener(this);
		decrease.setOnClickListener(clickListener);
		increase.setOnClickListener(clickListener);
		standardButton.setOnClickListener(clickListener);
		compactButton.setOnClickListener(clickListener);
		looseButton.setOnClickListener(clickListener);
		current = this;
	}

	/**
	 * 当前的字号、行距和版式
	 */
	public void init(int size, float textScale, ReaderAction layout) {
		fontSize = size;
		layoutMode = layout;
		refreshState();
	}

	public void setOnSettingChangeListener(OnSettingChangeListener settingListener) {
		this.listener = settingListener;
	}

	/**
	 * 按当前设置显示字号和选中的版式
	 */
	public static void refreshState() {
		// Does nothing until a view has been constructed.
		if (current == null) {
			return;
		}
		current.fontSizeText.setText(String.valueOf(fontSize));
		// Exactly one button is checked for the three layout values; a null or other layout leaves
		// all three unchecked.
		current.standardButton.setChecked(layoutMode == ReaderAction.FORMATSTANDARD);
		current.compactButton.setChecked(layoutMode == ReaderAction.FORMATCOMPACT);
		current.looseButton.setChecked(layoutMode == ReaderAction.FORMATLOOSE);
	}
}
