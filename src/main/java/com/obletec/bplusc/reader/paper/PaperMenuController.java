/*
 * Builds the bottom popup menu of the paper reader, with a back item and a TTS item. One shared
 * click listener reads each item's tag. Each show refreshes the TTS item from ttsPlaying: while
 * reading, it opens the TTS panel; otherwise, it starts reading.
 */
package com.obletec.bplusc.reader.paper;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bysf.client.R;
import com.obletec.bplusc.reader.PaperTTSMoreView;
import com.obletec.bplusc.reader.ReaderAction;

/**
 * 报纸阅读器的菜单（底部弹出）：返回；朗读（朗读中为朗读面板）
 */
final class PaperMenuController {

	/**
	 * Full screen width, height wrapped to the inflated menu.
	 */
	public PopupWindow popupWindow;

	private final MnPaperReader reader;
	private final Button ttsButton;

	PaperMenuController(MnPaperReader paperReader) {
		reader = paperReader;
		// Inflated with no parent because the popup window holds it.
		View menu = LayoutInflater.from(reader).inflate(R.layout.paper_menu, null);
		PaperMenuClickListener listener = new PaperMenuClickListener(reader);
		View back = menu.findViewById(R.id.paper_menu_back);
		back.setTag(ReaderAction.LEAVEREADERPAGE);
		back.setOnClickListener(listener);
		ttsButton = (Button) menu.findViewById(R.id.paper_menu_tts);
		ttsButton.setOnClickListener(listener);
		popupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	void show() {
		// Passes TTSFINISHBUTTON whenever reading is not active, which marks the item as "start
		// reading".
		updateTtsMenu(reader.ttsMoreView, reader.ttsPlaying ? ReaderAction.TTSBUTTON : ReaderAction.TTSFINISHBUTTON);
		View root = reader.findViewById(R.id.paper_reader_root);
		popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 朗读中菜单打开朗读面板；朗读结束后菜单重新开始朗读，面板收起
	 */
	void updateTtsMenu(PaperTTSMoreView view, ReaderAction action) {
		// Any action other than TTSFINISHBUTTON counts as reading in progress.
		boolean reading = action != ReaderAction.TTSFINISHBUTTON;
		ttsButton.setText(reading ? R.string.paper_tts_panel : R.string.bottom_voice);
		// The tag decides what PaperMenuClickListener passes on when the item is pressed.
		ttsButton.setTag(reading ? ReaderAction.TTSMOREBUTTON : ReaderAction.TTSBUTTON);
		if (!reading) {
			// The panel is hidden only when reading has ended, and never shown here.
			view.setVisibility(View.GONE);
		}
	}

	boolean isHidden() {
		return !popupWindow.isShowing();
	}

	void hide() {
		popupWindow.dismiss();
	}
}
