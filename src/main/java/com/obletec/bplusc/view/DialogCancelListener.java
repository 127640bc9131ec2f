/*
 * One callback that a dialog calls when it is cancelled.
 */
package com.obletec.bplusc.view;

/**
 * 对话框被取消时的回调
 */
public interface DialogCancelListener {
	void cancel();
}
