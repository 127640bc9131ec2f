/*
 * Keeps the reader's title bar, bottom bar and panel frame in step. showPanel shows one child of
 * the frame, hides the others, records the action it belongs to and shows both bars. The showing
 * flag and currentAction are the shared state: showMorePanel reads them to close the frame on a
 * second press of the same action. reset clears both and hides everything, and dismiss also clears
 * the bars' selection.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.FrameLayout;

import com.bysf.client.R;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderAction;

/**
 * 阅读器菜单：顶部操作条、底部工具栏，以及工具栏上方的面板（阅读进度、更多）
 * The reader's menu: the title bar, the bottom bar and one panel above the bottom bar.
 */
final class ReaderMenuManager {

	private final BookReader reader;
	private final FrameLayout panelLayout;
	private ReaderAction currentAction;
	private boolean showing;

	ReaderMenuManager(BookReader bookReader) {
		this.reader = bookReader;
		this.panelLayout = (FrameLayout) bookReader.findViewById(R.id.book_panel_layout);
	}

	void addView(View view) {
		view.setVisibility(View.GONE);
		panelLayout.addView(view);
	}

	/**
	 * 显示菜单和 action 的面板
	 */
	void showPanel(View view, ReaderAction action) {
		// A view that is not yet in the frame is added hidden, and the loop below then reveals it;
		// a view already in the frame is not added a second time.
		if (view.getParent() != panelLayout) {
			addView(view);
		}
		// Exactly one child ends up visible, so a panel opened earlier is hidden when another one
		// is shown.
		for (int i = 0; i < panelLayout.getChildCount(); i++) {
			View child = panelLayout.getChildAt(i);
			child.setVisibility(child == view ? View.VISIBLE : View.GONE);
		}
		panelLayout.setVisibility(View.VISIBLE);
		currentAction = action;
		showing = true;
		reader.titleBar.setVisibility(View.VISIBLE);
		reader.bottomBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 更多面板：已显示时再按一次收起
	 */
	void showMorePanel(MoreView moreView, ReaderAction action) {
		// On a second press only the frame is hidden: showing stays true and both bars stay up.
		// Because currentAction becomes null, the next press of the same action goes through
		// showPanel and opens the panel again.
		if (showing && currentAction == action) {
			panelLayout.setVisibility(View.GONE);
			currentAction = null;
			return;
		}
		showPanel(moreView, action);
	}

	boolean isShowing() {
		return showing;
	}

	ReaderAction getCurrentAction() {
		return currentAction;
	}

	/**
	 * 收起菜单，工具栏的选中状态不变
	 */
	void reset() {
		showing = false;
		currentAction = null;
		panelLayout.setVisibility(View.GONE);
		reader.titleBar.setVisibility(View.GONE);
		reader.bottomBar.setVisibility(View.GONE);
	}

	/**
	 * 收起菜单并清除工具栏的选中状态
	 */
	void dismiss() {
		reset();
		reader.titleBar.clearSelection();
		reader.bottomBar.clearSelection();
	}
}
