/*
 * Activity that opens the PDF file named by the intent's data path and renders one page at a time
 * with PdfRenderer into an ImageView at screen width. The file descriptor and renderer stay open
 * for the whole session and are closed in onDestroy. PDFPageCallback and the progress view's
 * buttons drive showPage. Each call updates the chapter info and enables previous and next only
 * where such a page exists. If the file cannot be opened, the activity shows a message and
 * finishes.
 */
package com.obletec.bplusc.reader.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.pdf.toolbar.BottomBar;
import com.obletec.bplusc.reader.pdf.toolbar.ChapterInfo;
import com.obletec.bplusc.reader.pdf.toolbar.PDFReaderProgressView;

import java.io.File;
import java.io.IOException;

/**
 * PDF 阅读器：用系统的 PdfRenderer 逐页显示 Intent 的 data 所指的 PDF 文件；
 * 下方进度条显示文件名和阅读进度，可拖动跳页，也可上一页、下一页
 * The PDF reader: shows the pages of the intent's PDF file through PdfRenderer, with the progress
 * bar below.
 */
public class PDFMainActivity extends CMActivity {

	private ParcelFileDescriptor input;
	private PdfRenderer renderer;
	private ImageView pageView;
	private String title;
	PDFReaderProgressView progressView;
	BottomBar bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_main);
		pageView = (ImageView) findViewById(R.id.pdf_page_view);
		bottomBar = (BottomBar) findViewById(R.id.pdf_bottom_bar);
		progressView = (PDFReaderProgressView) findViewById(R.id.pdf_progress_view);
		// The file name becomes the title shown in the progress view.
		File file = new File(getIntent().getData().getPath());
		title = file.getName();
		try {
			input = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(input);
		} catch (IOException e) {
			Toast.makeText(this, R.string.pdf_open_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 进度 0 到 100 对应第 1 页到最后一页
		progressView.setPageParams(1, (renderer.getPageCount() - 1) / 100f);
		progressView.setPageCallback(new PDFPageCallback(this));
		showPage(1);
	}

	/**
	 * 显示第 page 页（从 1 起），按屏幕宽度缩放
	 */
	void showPage(int page) {
		int count = renderer.getPageCount();
		// Pages are numbered from 1 here, but PdfRenderer indexes from 0.
		PdfRenderer.Page pdfPage = renderer.openPage(page - 1);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Height keeps the page's aspect ratio: with a 1080 px screen and a 612 × 792 page, 1080 ×
		// 792 / 612 = 1397 after integer division.
		Bitmap bitmap = Bitmap.createBitmap(width, width * pdfPage.getHeight() / pdfPage.getWidth(),
				Bitmap.Config.ARGB_8888);
		// PdfRenderer draws onto the bitmap as it is, so the white fill becomes the page
		// background.
		bitmap.eraseColor(Color.WHITE);
		pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		// Closed before returning because PdfRenderer allows only one open page at a time.
		pdfPage.close();
		pageView.setImageBitmap(bitmap);
		progressView.bindChapter(new ChapterInfo(title, page, count));
		// Previous is disabled on page 1, and next is disabled on the last page.
		progressView.setButtonEnabled(ReaderAction.PREBUTTON, page > 1);
		progressView.setButtonEnabled(ReaderAction.NEXTBUTTON, page < count);
	}

	@Override
	protected void onDestroy() {
		// These calls run even when opening failed and renderer is null.
		progressView.showPopup(bottomBar, 0, false);
		progressView.releasePopup();
		// renderer is null when opening failed, so nothing is closed in that case.
		if (renderer != null) {
			renderer.close();
			try {
				input.close();
			} catch (IOException e) {
				// 文件已读完，关闭失败不影响
			}
		}
		super.onDestroy();
	}
}
