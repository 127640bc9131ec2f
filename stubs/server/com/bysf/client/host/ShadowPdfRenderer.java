/*
 * Stand-in for Android's PDF renderer (android.graphics.pdf.PdfRenderer), which the Robolectric host
 * can't run (its native PDF library is absent). It reads the PDF file it is given: each page object
 * ("/Type /Page") is a page, sized by its MediaBox in points (612 x 792 without one); render paints
 * the page white. Tests that open PDFs apply it with @Config(shadows = {ShadowPdfRenderer.class,
 * ShadowPdfRenderer.ShadowPage.class}).
 */
package com.bysf.client.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the descriptor's bytes once in the constructor and keeps one width and height per page
 * object, which each page's shadow looks up through the renderer's shadow.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

	private static final Pattern OBJECT = Pattern.compile("\\bobj\\b(.*?)\\bendobj\\b", Pattern.DOTALL);
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern MEDIA_BOX = Pattern
			.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

	@RealObject
	private PdfRenderer realRenderer;
	private final List<int[]> pageSizes = new ArrayList<int[]>();

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		FileInputStream in = new FileInputStream(input.getFileDescriptor());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		if (!text.startsWith("%PDF")) {
			throw new IOException("file not in PDF format");
		}
		Matcher object = OBJECT.matcher(text);
		while (object.find()) {
			String body = object.group(1);
			if (PAGE.matcher(body).find()) {
				Matcher box = MEDIA_BOX.matcher(body);
				pageSizes.add(box.find()
						? new int[] { (int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1))),
								(int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2))) }
						: new int[] { 612, 792 });
			}
		}
	}

	@Implementation
	protected int getPageCount() {
		return pageSizes.size();
	}

	/**
	 * Unlike Android's PdfRenderer, which throws IllegalStateException while another page is still
	 * open, this stub opens any number of pages at once.
	 */
	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		if (index < 0 || index >= pageSizes.size()) {
			throw new IllegalArgumentException("Invalid page index");
		}
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
	}

	/**
	 * Empty here; Android's close releases the renderer and closes the descriptor, after which
	 * calls on it throw.
	 */
	@Implementation
	protected void close() {
	}

	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {

		private int[] size;
		private int index;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int pageIndex) {
			ShadowPdfRenderer shadow = Shadow.extract(renderer);
			size = shadow.pageSizes.get(pageIndex);
			index = pageIndex;
		}

		@Implementation
		protected int getIndex() {
			return index;
		}

		@Implementation
		protected int getWidth() {
			return size[0];
		}

		@Implementation
		protected int getHeight() {
			return size[1];
		}

		/**
		 * Clip, transform and mode are ignored, as is the bitmap's config, which Android requires
		 * to be ARGB_8888.
		 */
		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
			destination.eraseColor(Color.WHITE);
		}

		@Implementation
		protected void close() {
		}
	}
}
