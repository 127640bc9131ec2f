/*
 * Linear layout that inflates listening_book into itself once, in its constructor.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bysf.client.R;

@SuppressWarnings("unused")
public class ListeningBookReaderView extends LinearLayout
{

	private LayoutInflater layoutInflater;
	private View listeningView;

	public ListeningBookReaderView(Context cmlistenReader, AttributeSet attrs)
	{
		super(cmlistenReader, attrs);
		layoutInflater = (LayoutInflater) cmlistenReader.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root, inflate returns this view, not the layout's top view.
		listeningView = layoutInflater.inflate(R.layout.listening_book, this);
	}

}
