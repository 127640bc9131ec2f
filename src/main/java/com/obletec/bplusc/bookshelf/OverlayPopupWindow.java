/*
 * Search popup over the shelf. Each text change re-reads the shelf through ShelfManager, filters
 * books by a case-insensitive substring of their name, and rebuilds the adapter. results holds the
 * matching book objects in the same order as the displayed names, so a tapped position maps
 * straight to a book. Tapping a result dismisses the popup and opens the book through
 * ShelfBlock.openBook; the cancel view only dismisses.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bysf.client.R;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架本地搜索的浮层：输入书名关键字，列出书架上书名包含它的书，点击在阅读器中打开
 */
final class OverlayPopupWindow extends PopupWindow implements TextWatcher, AdapterView.OnItemClickListener,
		View.OnClickListener {
	private final Context context;
	private final ListView resultList;
	private final View emptyView;
	/** 与结果列表一一对应的书 */
	private final List results = new ArrayList();

	OverlayPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.shelf_search, null));
		this.context = context;
		View content = getContentView();
		resultList = (ListView) content.findViewById(R.id.shelf_search_list);
		emptyView = content.findViewById(R.id.shelf_search_empty);
		resultList.setOnItemClickListener(this);
		((EditText) content.findViewById(R.id.shelf_search_input)).addTextChangedListener(this);
		content.findViewById(R.id.shelf_search_cancel).setOnClickListener(this);
		// 可获得焦点以便输入，返回键关闭浮层
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The input is trimmed and lowercased once, so whitespace-only input counts as empty,
		// which clears the results and hides the empty view.
		String keyword = s.toString().trim().toLowerCase();
		results.clear();
		List<String> names = new ArrayList<String>();
		if (keyword.length() > 0) {
			// A new ShelfManager reads the database on each text change, so results match the
			// shelf at that moment.
			for (Object book : new ShelfManager(context).getBookList()) {
				// A shelf entry is either a DownloadData or an ImageInfo, and both keep their name
				// in contentName.
				String name = book instanceof DownloadData ? ((DownloadData) book).contentName
						: ((ImageInfo) book).contentName;
				// A book with a null name never matches.
				if (name != null && name.toLowerCase().contains(keyword)) {
					results.add(book);
					names.add(name);
				}
			}
		}
		resultList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		// The empty view shows only when a keyword was typed and nothing matched.
		emptyView.setVisibility(keyword.length() > 0 && names.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// The context is cast to Activity here, and 121 is passed through as the request code.
		ShelfBlock.openBook((Activity) context, results.get(position), 121);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
