/*
 * A TextView that shows one selectable voice, with its icon above the name. Width and side padding
 * come from dimension resources. setSelectedState changes the selected flag and the text color
 * together.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.bysf.client.R;

/**
 * 朗读面板的一个发音人：图标与名字，本地发音人带“本地”标记，选中时高亮
 * One voice in the TTS panel: icon and name, a local mark for local voices, highlighted when
 * selected.
 */
public class VoiceTypeItemView extends TextView {

	/** 各发音人的图标，顺序同 TTS_voice_types：本地男、本地女、在线男、在线女、八个特色发音人 */
	public static final int[] ITEM_RESOURCES = { R.drawable.tts_voice_male, R.drawable.tts_voice_female,
			R.drawable.tts_voice_male, R.drawable.tts_voice_female, R.drawable.tts_voice_female,
			R.drawable.tts_voice_female, R.drawable.tts_voice_female, R.drawable.tts_voice_female,
			R.drawable.tts_voice_dialect, R.drawable.tts_voice_dialect, R.drawable.tts_voice_dialect,
			R.drawable.tts_voice_dialect };

	public VoiceTypeItemView(Context context, String name, int iconId) {
		super(context);
		setText(name);
		setGravity(Gravity.CENTER);
		setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
		int size = context.getResources().getDimensionPixelSize(R.dimen.tts_voice_type_item_size);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.tts_voice_type_item_margin);
		setWidth(size);
		// Half the margin goes on each side, so two neighbouring items end up a full margin apart.
		setPadding(margin / 2, 0, margin / 2, 0);
		setSelectedState(false);
	}

	void markAsLocal() {
		// Uses the current text as the format argument, so it must run after the constructor's
		// setText has put the name in place.
		setText(getContext().getString(R.string.tts_voice_local_mark, getText()));
	}

	void setSelectedState(boolean selected) {
		setSelected(selected);
		setTextColor(getResources().getColor(selected ? R.color.tts_start_item_text_color : R.color.white));
	}

	void release() {
		// Drops the icon and the click listener, so the item holds no listener reference after
		// release.
		setCompoundDrawables(null, null, null, null);
		setOnClickListener(null);
	}
}
