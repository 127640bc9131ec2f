package com.obletec.bplusc.view;

import android.content.Context;
import android.content.DialogInterface;

import com.bysf.client.R;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * 在线朗读出错提示（有网络时仍失败）；点对话框外或返回键关闭
 * Tells that online reading aloud failed although the network is up; it closes on a tap
 * outside or Back.
 */
public class TtsErrorDialog extends ReaderAlertDialog {

	public TtsErrorDialog(Context context) {
		super(context, 2);
		setMessage(R.string.tts_online_error);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * error为false时是等待框（如书架的检测更新），显示等待提示，返回键取消
	 * With error false it is a waiting box (the shelf's update check) that Back cancels.
	 */
	public TtsErrorDialog(Context context, boolean error) {
		super(context, 2);
		setMessage(error ? R.string.tts_online_error : R.string.check_update_waiting);
		setCanceledOnTouchOutside(error);
	}

	/** 对话框被取消时通知listener */
	public void setCancelListener(final DialogCancelListener listener) {
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.cancel();
			}
		});
	}

	public void showDialog() {
		show();
	}

	public boolean isDialogShowing() {
		return isShowing();
	}

	public void dismissDialog() {
		dismiss();
	}
}
