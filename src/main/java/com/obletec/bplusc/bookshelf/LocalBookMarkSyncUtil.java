/*
 * Merges a list of bookmarks, entry by entry, with two local stores: the download records held by
 * DownloadDao and the bookmark table in BookmarkDatabase. For each entry the newer reading
 * position wins, judged by timestamp; a newer incoming entry updates the stored row, and a newer
 * stored row overwrites the entry's chapter fields in memory. The download merge runs first, so
 * the bookmark table merge compares against values the first step may already have replaced.
 * Entries with no bookmark row are inserted unless a finished download already covers them.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ContentValues;
import android.content.Context;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookmarkDatabase;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.ImageInfo;

/**
 *  书签的多方合并策略Util（本地与其他几方）
 */
public final class LocalBookMarkSyncUtil {
    /**
     * Holds the ordinal of DOWNLOAD_FINISH; it is the first where argument, matched against the
     * type column, so only finished downloads take part in merging.
     */
    private int downloadStatus;

    public final int typeLocal = 0;

    public final int typeBoth = 1;

    private DownloadDao downloadDao;

    private BookmarkDatabase bookmarkDatabase;

    public LocalBookMarkSyncUtil(Context context) {
        if (context == null) {
            context = CMActivity.getCurrentActivity();
        }

        downloadStatus = com.obletec.bplusc.httpservice.download.DownloadStatus.DOWNLOAD_FINISH.ordinal();
        downloadDao = DownloadDao.getInstance();
        bookmarkDatabase = BookmarkDatabase.getInstance();
    }
    
    /**
     * 同步本地书签
     */
    public synchronized void syncLocalBookMarks(com.obletec.bplusc.database.form.ItemList bookMarkList) {
        if (bookMarkList != null) {
            com.obletec.bplusc.util.Logger.log("xr", "[LocalBookMarkSyncUtil] syncLocalBookMark bookMarkList.size = " + bookMarkList.size());
        } else {
            return;
        }

        // The method holds this instance's lock for the whole list, so concurrent syncs are merged
        // one after another, never interleaved.
        int count = bookMarkList.size();
        ImageInfo imageInfo = null;
        // 逐条合并书签
        for (int i = 0; i < count; i++) {
            imageInfo = (ImageInfo) bookMarkList.get(i);

            // 与本地下载记录合并
            mergeLocalBookMark(imageInfo);
            
            // 与书签表中的记录合并
            mergeServerBookMark(imageInfo);
        }
    }

    private static String buildWhereClause(ImageInfo imageInfo) {
        // 构建dml操作条件
        StringBuilder whereClause = new StringBuilder("");
        // Clause and args are built from the same content type test and must keep the same number
        // of placeholders. For example, content type "2" with content id "c9" gives "type=? and
        // content_id=? and content_type=? and chapter_id=?" with args [finished status, "c9", "2",
        // chapter id].
        if (imageInfo.contentType.equalsIgnoreCase("1") || imageInfo.contentType.equals("3")) {
            // 内容类型为1或3时不按章节查询
            whereClause.append("type");
            whereClause.append("=? and ");
            whereClause.append("content_id");
            whereClause.append("=? and ");
            whereClause.append("content_type");
            whereClause.append("=?");
        } else {
            // 其余类型还按章节id查询
            whereClause.append("type");
            whereClause.append("=? and ");
            whereClause.append("content_id");
            whereClause.append("=? and ");
            whereClause.append("content_type");
            whereClause.append("=? and ");
            whereClause.append("chapter_id");
            whereClause.append("=?");
        }
        return whereClause.toString();
    }

    private String[] buildWhereArgs(ImageInfo imageInfo) {
        String[] whereArgs = null;
        // Must test the content type exactly as buildWhereClause does, or the placeholder and
        // argument counts no longer match.
        if (imageInfo.contentType.equalsIgnoreCase("1") || imageInfo.contentType.equals("3")) {
            // 内容类型为1或3时不按章节查询
            whereArgs = new String[] {
                    String.valueOf(downloadStatus), imageInfo.contentId, String.valueOf(imageInfo.contentType)
            };
        } else {
            // 其余类型还按章节id查询
            whereArgs = new String[] {
                    String.valueOf(downloadStatus), imageInfo.contentId, String.valueOf(imageInfo.contentType),
                    String.valueOf(imageInfo.chapterInfo.chapterId)
            };
        }

        return whereArgs;
    }

    /**
     * 与本地已下载内容的阅读记录合并，以时间较新的一方为准
     * 
     * @param serverImageInfo
     */
    private synchronized ImageInfo mergeLocalBookMark(ImageInfo serverImageInfo) {

        StringBuilder whereClause = new StringBuilder(buildWhereClause(serverImageInfo));

        String[] whereArgs = buildWhereArgs(serverImageInfo);
        // 先找当前的serverImageInfo所对应的本地下载记录
        DownloadData clientImageInfo = downloadDao.queryDownloadData(whereClause.toString(), whereArgs);

        if (clientImageInfo != null) {
            // 传入书签的时间戳
            long clientTag = BookmarkTimeUtil.parseTime(serverImageInfo.chapterInfo.readTime);
            // For example, an incoming time of 100 against an updateOrder of 200 copies the local
            // position into the entry; 300 against 200 writes the entry into the download row;
            // equal values change nothing.
            if (clientTag < clientImageInfo.updateOrder) {
                // 本地记录较新，有页码时用本地数据替换传入的书签
                if (clientImageInfo.page != -1) {
                    serverImageInfo.chapterInfo.chapterId = clientImageInfo.chapterId;
                    serverImageInfo.chapterInfo.chapterName = clientImageInfo.chapterName;
                    serverImageInfo.chapterInfo.position = clientImageInfo.page;
                    serverImageInfo.chapterInfo.readTime = BookmarkTimeUtil.formatTime(clientImageInfo.updateOrder);
                    serverImageInfo.readProgress = clientImageInfo.readProgress;
                }
            } else if (clientTag > clientImageInfo.updateOrder) {
                // 传入的书签较新，更新本地记录
                ContentValues cv = new ContentValues();
                cv.put("chapter_id", serverImageInfo.chapterInfo.chapterId);
                cv.put("chapter_name", serverImageInfo.chapterInfo.chapterName);
                cv.put("page", serverImageInfo.chapterInfo.position);
                // update_order stores the parsed timestamp, so the next comparison against this
                // row uses the same scale as readTime.
                cv.put("update_order", clientTag);
                cv.put("read_progress", serverImageInfo.readProgress);
                downloadDao.update(cv, whereClause.toString(), whereArgs);
            }
        }
        return serverImageInfo;
    }

    /**
     * 与书签表中的记录合并，没有记录且本地未下载时插入
     * 
     * @param imageInfo
     */
    private synchronized ImageInfo mergeServerBookMark(ImageInfo imageInfo) {
    	StringBuilder whereClause = new StringBuilder("");
    	ImageInfo stored = null;
    	String[] whereArgs = null;
    	// Content type "2" matches rows by content id alone; every other type also requires the
    	// same content type.
    	if("2".equals(imageInfo.contentType)) {
    		whereClause.append("content_id");
    		whereClause.append("=?");
    		whereArgs = new String[] { imageInfo.contentId };
    	} else {
    		whereClause.append("content_id");
    		whereClause.append("=? and ");
    		whereClause.append("content_type");
    		whereClause.append("=?");
    		whereArgs = new String[] { imageInfo.contentId, String.valueOf(imageInfo.contentType)};
    	}
    	
    	stored = bookmarkDatabase.queryBookmark(whereClause.toString(), whereArgs);
    	
        if (stored != null) {// 有记录
        	
        	ContentValues values = new ContentValues();
        	// The update flag, the steal flag and a non-empty author name are written on every
        	// match, whatever the timestamps say.
        	values.put("is_update", imageInfo.isUpdate);
    		values.put("is_steal", imageInfo.chapterInfo.isSteal);
       
        	if(!com.obletec.bplusc.util.StringUtil.isEmpty(imageInfo.authorName)) {//有作者名，提供更新
        		values.put("author_name", imageInfo.authorName);
        	}
        
        	long tabletTag = BookmarkTimeUtil.parseTime(imageInfo.chapterInfo.readTime); // 传入书签的时间戳
            // The stored readTime is read with parseStoredTime rather than parseTime, and
            // converted with formatTime when it is copied into the entry.
            long standard = BookmarkTimeUtil.parseStoredTime(stored.chapterInfo.readTime); // 已存记录的时间戳
        	
        	// A newer stored row changes only the entry in memory; the table update below then
        	// carries just the flag fields.
        	if(tabletTag < standard) {//已存记录较新
        		imageInfo.chapterInfo.chapterId = stored.chapterInfo.chapterId;
      		    imageInfo.chapterInfo.chapterName = stored.chapterInfo.chapterName;
       		    imageInfo.chapterInfo.position = stored.chapterInfo.position;
       		    imageInfo.chapterInfo.readTime = BookmarkTimeUtil.formatTime(stored.chapterInfo.readTime);
       		    imageInfo.readProgress = stored.readProgress;
        	} else if(tabletTag > standard) {//传入书签较新
        		values.put("chapter_id", imageInfo.chapterInfo.chapterId);
                values.put("chapter_name", imageInfo.chapterInfo.chapterName);
                values.put("position", imageInfo.chapterInfo.position);
                values.put("update_order", BookmarkTimeUtil.toUpdateOrder(imageInfo.chapterInfo.readTime));
                values.put("read_progress", imageInfo.readProgress);
        	}
        	
        	// Runs whenever a row was found, so equal timestamps still refresh the flags.
        	bookmarkDatabase.update(values, whereClause.toString(), whereArgs);
        	
        } else {
        	// Rebuilds the download query used by mergeLocalBookMark, so a bookmark is inserted
        	// only when no finished download record matches it.
        	whereClause = new StringBuilder(buildWhereClause(imageInfo));
            whereArgs = buildWhereArgs(imageInfo);
             
            // 判断本地下载记录中是否存在
            boolean exist = downloadDao.exists(whereClause.toString(), whereArgs);
            if (!exist) {
             	// 插入书签记录
             	bookmarkDatabase.insert(imageInfo);
            }  		
        }
        
        return imageInfo;	
    }
}
