/*
 * Drawable ids for the bookstore channels. Entry i belongs to entry i of R.array.bookstore, so the
 * two must change together.
 */
package com.obletec.bplusc.reader.channel;

import com.bysf.client.R;

/**
 * 书城栏目图标，顺序与R.array.bookstore一致
 */
public class BookstoreChannels {

	public static final int[] icons = { R.drawable.bookstore_channel_choice,
			R.drawable.bookstore_channel_category, R.drawable.bookstore_channel_rank };
}
