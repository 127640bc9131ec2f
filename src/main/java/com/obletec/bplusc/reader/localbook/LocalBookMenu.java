/*
 * Fits the shared TitleBar and BottomBar to the local reader. The constructor hides the title
 * actions, play buttons and bottom sections that do not apply to a plain file, and registers this
 * object as both bars' listener. toggleMenu shows or hides both bars together, and hiding them
 * also clears the bottom bar's selection. Only leaving the page, font size and read aloud are
 * handled; the other callbacks do nothing.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.bysf.client.R;
import com.obletec.bplusc.reader.BottomBar;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderToolbarListener;
import com.obletec.bplusc.reader.TitleBar;

/**
 * 本地阅读器的菜单：顶部操作条（返回）和底部工具栏（显示设置、语音朗读）
 * The local reader's menu: the title bar (back) and the bottom bar (display settings, read aloud).
 */
final class LocalBookMenu implements ReaderToolbarListener {

	final LocalBookReader reader;
	private final TitleBar titleBar;
	private final BottomBar bottomBar;

	LocalBookMenu(LocalBookReader localBookReader, TitleBar title, BottomBar bottom) {
		this.reader = localBookReader;
		this.titleBar = title;
		this.bottomBar = bottom;
		titleBar.hideAction(ReaderAction.ADDTOBOOKSHELF);
		titleBar.hideAction(ReaderAction.MOREBUTTON);
		titleBar.hideAction(ReaderAction.DOWNLOAD);
		titleBar.hideAction(ReaderAction.ABSTRACTPAGE);
		titleBar.setCallback(this);
		// 文本文件没有目录，也不切换日夜和横竖屏
		bottomBar.hidePlayButtons();
		bottomBar.findViewById(R.id.buttom_orientation_layout).setVisibility(View.GONE);
		bottomBar.findViewById(R.id.buttom_day_layout).setVisibility(View.GONE);
		bottomBar.findViewById(R.id.buttom_contents_layout).setVisibility(View.GONE);
		bottomBar.setListener(this);
	}

	/**
	 * 书打开后才有菜单
	 */
	boolean isEnabled() {
		// pageController is null until onCreate has read the file, and it stays null if the read
		// fails.
		return reader.pageController != null;
	}

	void toggleMenu() {
		// The title bar's visibility decides the new state, and setShown always changes both bars
		// together.
		setShown(titleBar.getVisibility() != View.VISIBLE);
	}

	private void setShown(boolean shown) {
		int visibility = shown ? View.VISIBLE : View.GONE;
		titleBar.setVisibility(visibility);
		bottomBar.setVisibility(visibility);
		if (!shown) {
			bottomBar.clearSelection();
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
	}

	@Override
	public void onMenuAction(ReaderAction action, boolean fromTop) {
		if (action == ReaderAction.LEAVEREADERPAGE) {
			reader.finish();
		}
	}

	@Override
	public void onReaderAction(ReaderAction action) {
		if (action == ReaderAction.FONTSIZE) {
			reader.showDisplaySettings();
		} else if (action == ReaderAction.TTSBUTTON) {
			// The menu is closed first, which also clears the bottom-bar selection, and reading
			// aloud starts after that.
			setShown(false);
			reader.startVoice();
		}
	}

	@Override
	public void onPlayStateChanged(boolean play, int change_type) {
	}
}
