/*
 * Forwards format radio-button choices to the display view's callback.
 */
package com.obletec.bplusc.reader;

import android.widget.RadioGroup;

/**
 * 版式选择监听：把选中按钮的标签交给 DisplayCallback
 * Reports the checked format button's tag (mixMode, bigPictureMode, morePictureMode).
 */
final class FormatCheckedListener implements RadioGroup.OnCheckedChangeListener {

	private final DisplayView displayView;

	FormatCheckedListener(DisplayView view) {
		this.displayView = view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup reports -1 when the check is cleared, and that case is ignored. Each checked
		// button's tag must be a ReaderAction.
		if (checkedId != -1 && displayView.displayCallback != null) {
			displayView.displayCallback.onDisplayModeChanged((ReaderAction) group.findViewById(checkedId).getTag());
		}
	}
}
