package com.obletec.bplusc.bookshelf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bysf.client.R;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.reader.ui.ColorResolver;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtil;

public final class BookCoverHelper {
    /**
     * Public so other code can build paths in the same shared-storage image directory; it is
     * computed once from StorageUtil.sdcardRoot when the class is initialized.
     */
    public static String imageDir = StorageUtil.sdcardRoot + "com.bysf.client/.Images/";
    private static String internalImageDir = "/data/data/com.bysf.client/com.bysf.client/.Images/";
    private static String backupImageDir = "/data/data/com.bysf.client/bak_image/";
	
	  public static String getCoverPath(DownloadData book) {
	    	String image_path = null;
	    	if (! StringUtil.isEmpty(book.coverUri)) {
	    		if (book.coverUri.startsWith("http://")) {
	    			// The same cache file name is looked up in each directory, with shared storage
	    			// checked first, then internal, then backup.
	    			String temp = imageDir + StorageUtil.getImageFileName(book.coverUri);
	    			String temp2 = internalImageDir + StorageUtil.getImageFileName(book.coverUri);
	    			String temp3 = backupImageDir + StorageUtil.getImageFileName(book.coverUri);
	    			if (FileUtil.fileExists(temp)) {
	    				image_path = temp;
	    			} else if (FileUtil.fileExists(temp2)) {
	    				image_path = temp2;
	    			} else if (FileUtil.fileExists(temp3)){
	    				image_path = temp3;
	    			}

	    		} else {
	    			if (FileUtil.fileExists(book.coverUri)) {
	    				image_path = book.coverUri;
	    			}
	    		}
	    	} else if (! StringUtil.isEmpty(book.alternateCoverUri)) {
	    		// Only the internal and shared-storage directories are checked for the alternate
	    		// cover; the backup directory is not searched.
	    		if (book.alternateCoverUri.startsWith("http://")) {
	    			String temp = imageDir + StorageUtil.getImageFileName(book.alternateCoverUri);
	    			String temp2 = internalImageDir + StorageUtil.getImageFileName(book.alternateCoverUri);
	    			// the internal copy is preferred for the alternate cover
	    			if (FileUtil.fileExists(temp2)) {
	    				image_path = temp2;
	    			} else if (FileUtil.fileExists(temp)) {
	    				image_path = temp;
	    			}
	    		} else {
	    			if (FileUtil.fileExists(book.alternateCoverUri)) {
	    				image_path = book.alternateCoverUri;
	    			}
	    		}
	    	}
	    	return image_path;
	    	
	    }
	  
		/**
		 * Matching ignores case, so "PDF" and "pdf" give the same resource, and a null extension
		 * matches nothing and reaches the final branch. After the four literal extensions,
		 * FileTypes.extensions is read in pairs: indices 0 and 1 select the word cover, 2 and 3
		 * the ppt cover, 4 and 5 the excel cover. That array therefore needs at least six entries
		 * whenever those branches are reached.
		 */
		public static Drawable getDefaultCover(String fileExtension) {
			Drawable drawable = null;
			if ("txt".equalsIgnoreCase(fileExtension)) {
				drawable = ColorResolver.getDrawable(R.drawable.bookshelf_defaultbook_txt);

			} else if ("epub".equalsIgnoreCase(fileExtension)) {
				drawable = ColorResolver.getDrawable(R.drawable.bookshelf_defaultbook_epub);

			} else if ("umd".equalsIgnoreCase(fileExtension)) {
				drawable = ColorResolver.getDrawable(R.drawable.bookshelf_defaultbook_umd);

			} else if ("pdf".equalsIgnoreCase(fileExtension)) {
				drawable = ColorResolver.getDrawable(R.drawable.bookshelf_defaultbook_pdf);
			} else if (FileTypes.extensions[0]
						.equalsIgnoreCase(fileExtension)
					|| FileTypes.extensions[1]
						.equalsIgnoreCase(fileExtension)) {
				drawable = ColorResolver.getDrawable(R.drawable.bookshelf_defaultbook_word);
			} else if (FileTypes.extensions[2]
						.equalsIgnoreCase(fileExtension)
					|| FileTypes.extensions[3]
						.equalsIgnoreCase(fileExtension)) {
				drawable = ColorResolver.getDrawable(R.drawable.bookshelf_defaultbook_ppt);
			} else if (FileTypes.extensions[4]
						.equalsIgnoreCase(fileExtension)
					|| FileTypes.extensions[5]
							.equalsIgnoreCase(fileExtension)) {
				drawable = ColorResolver.getDrawable(R.drawable.bookshelf_defaultbook_excel);
			} else {
				drawable = ColorResolver.getDrawable("");
			}
			return drawable;
		}

		/**
		 * Uses the same mapping and order as getDefaultCover, so both forms show the same cover
		 * for a given extension. Only an unmatched extension behaves differently: resUri is passed
		 * to ColorResolver.getBitmap instead.
		 */
		public static Bitmap getDefaultCoverBitmap(String fileExtension, String resUri) {
			Bitmap bitmap = null;
			if ("txt".equalsIgnoreCase(fileExtension)) {
				bitmap = ColorResolver.getBitmap(R.drawable.bookshelf_defaultbook_txt);

			} else if ("epub".equalsIgnoreCase(fileExtension)) {
				bitmap = ColorResolver.getBitmap(R.drawable.bookshelf_defaultbook_epub);

			} else if ("umd".equalsIgnoreCase(fileExtension)) {
				bitmap = ColorResolver.getBitmap(R.drawable.bookshelf_defaultbook_umd);

			} else if ("pdf".equalsIgnoreCase(fileExtension)) {
				bitmap = ColorResolver.getBitmap(R.drawable.bookshelf_defaultbook_pdf);
			} else if (FileTypes.extensions[0]
						.equalsIgnoreCase(fileExtension)
					|| FileTypes.extensions[1]
						.equalsIgnoreCase(fileExtension)) {
				bitmap = ColorResolver.getBitmap(R.drawable.bookshelf_defaultbook_word);
			} else if (FileTypes.extensions[2]
						.equalsIgnoreCase(fileExtension)
					|| FileTypes.extensions[3]
						.equalsIgnoreCase(fileExtension)) {
				bitmap = ColorResolver.getBitmap(R.drawable.bookshelf_defaultbook_ppt);
			} else if (FileTypes.extensions[4]
						.equalsIgnoreCase(fileExtension)
						|| FileTypes.extensions[5]
							.equalsIgnoreCase(fileExtension)) {
				bitmap = ColorResolver.getBitmap(R.drawable.bookshelf_defaultbook_excel);
			} else {
				bitmap = ColorResolver.getBitmap(resUri);
			}

			return bitmap;
		}
		
	
}
