/*
 * Alert dialog for plugin prompts, built on ReaderAlertDialog. The text goes through setMessage as
 * a padded TextView, and setPluginName calls setMessage with a formatted string. The confirm and
 * cancel setters fill the positive and negative buttons, and setOkListener and setCancelListener
 * forward to them. A subclass that overrides setConfirmClickListener therefore also changes
 * setOkListener.
 */
package com.obletec.bplusc.plugin;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 插件提示框：插件下载完成后询问是否使用，或提示下载没有的插件。
 * 提示文字由插件名（setPluginName）或直接给出（setMessage）；按钮监听自己关闭对话框。
 * The plugin prompt; both APIs its callers use (setPluginName / setConfirmClickListener and
 * setMessage / setOkListener) set the same message and buttons.
 */
public class PluginDialog extends ReaderAlertDialog {

	public PluginDialog(Context context) {
		super(context, 2);
		setCancelable(true);
	}

	/** 插件已下载完成，是否使用 */
	public void setPluginName(String pluginName) {
		setMessage(getContext().getString(R.string.plug_in_open_prompt, pluginName));
	}

	public void setMessage(String message) {
		TextView text = new TextView(getContext());
		// 16 dp turned into pixels with the screen density, e.g. 32 px at density 2.0.
		int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(message);
		setContent(text);
	}

	public PluginDialog setConfirmClickListener(View.OnClickListener listener) {
		setPositiveButton(R.string.core_button_ok, listener);
		return this;
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		setNegativeButton(R.string.button_cancel, listener);
	}

	public PluginDialog setOkListener(View.OnClickListener listener) {
		return setConfirmClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		setCancelClickListener(listener);
	}
}
