/*
 * Handles clicks on the menu button and on menu items, using each view's ReaderAction tag. The
 * menu button opens a hidden menu. Any other click closes the menu and passes the item's action
 * on.
 */
package com.obletec.bplusc.reader.paper;

import android.view.View;

import com.obletec.bplusc.reader.ReaderAction;

/**
 * 菜单按钮开关菜单；菜单项先收起菜单，再把操作交给朗读操作监听
 */
final class PaperMenuClickListener implements View.OnClickListener {

	private final MnPaperReader reader;

	PaperMenuClickListener(MnPaperReader paperReader) {
		reader = paperReader;
	}

	@Override
	public void onClick(View view) {
		ReaderAction action = (ReaderAction) view.getTag();
		// A second press of the menu button while the menu is open falls through and closes it.
		if (action == ReaderAction.MOREBUTTON && reader.menuController.isHidden()) {
			reader.menuController.show();
			return;
		}
		reader.menuController.hide();
		// The menu button itself has no action to pass on.
		if (action != ReaderAction.MOREBUTTON) {
			reader.ttsActionListener.onTtsActionFinished(action);
		}
	}
}
