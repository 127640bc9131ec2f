/*
 * Starts every paused or failed download on the shelf in one pass on a worker thread, then posts
 * one summary notification. It reads the shelf's non-type-3 rows from DownloadDao, counts the
 * entries it can restart, and hands each one to DownloadManager. Single books go through
 * startDownload and fascicle entries through control, with the choice made by whether a chapter
 * list is already present. The static LocalBookShelf.downloadingAll flag stays true for the whole
 * run, so ShelfClickListener does not start a second run while one is in progress.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Looper;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.util.Logger;

import java.util.List;

//批量下载
final class BatchDownloadRunnable implements Runnable {
    final LocalBookShelf shelf;

    /**
     * 构造方法。
     */
    BatchDownloadRunnable(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public final void run() {
        // Gives this new worker thread a Looper, which Android requires before a Handler can be
        // created on it; each run gets a fresh thread, so prepare is called once per thread.
        Looper.prepare();

        LocalBookShelf.downloadingAll = true;

        this.shelf.reportEvent("bs_menu_dlAllStart", "");
        // This is the same query as LocalBookShelf.loadShelfEntries, so the run sees the current
        // database rows rather than the shelf's cached books list.
        List dlEntries = this.shelf.bookDao.query("type <> 3 ", null, "chapter_id", false);
        this.shelf.fascicleCount = 0;
        int downloadingNum = 0;
        // 最后一本开始下载的书
        DownloadData downloading = new DownloadData();
        Logger.debug("tag", "allstart");

        // An empty result ends the run at once, and the flag must be cleared here too, or later
        // clicks would never start a run.
        if (dlEntries == null || dlEntries.size() == 0) {
            LocalBookShelf.downloadingAll = false;
            return;
        }
        // The first pass counts the entries the second pass will start, so the last one can be
        // recognised when deciding needSave.
        int pendingNum = 0;

        for (Object obj : dlEntries) {
            DownloadData entry = (DownloadData) obj;
            if (!entry.contentType.equalsIgnoreCase("7") && (entry.status == DownloadStatus.DOWNLOAD_PAUSE.ordinal() || entry.status == DownloadStatus.DOWNLOAD_FAIL.ordinal())) {
                pendingNum++;
            }
        }

        for (int k = 0; k < dlEntries.size(); k++) {
            DownloadData db = (DownloadData) dlEntries.get(k);

            // 记录有几本系列书在里面
            if (db.isFascicle) {
                // This count runs before the type-"7" skip and the status check, so fascicleCount
                // includes every fascicle row, not only the ones started.
                this.shelf.fascicleCount++;
            }

            if (db.contentType.equalsIgnoreCase("7")) {
                continue;
            }

            // Only paused or failed entries are restarted; every other status takes the continue
            // below.
            if (db.status == DownloadStatus.DOWNLOAD_PAUSE.ordinal() || db.status == DownloadStatus.DOWNLOAD_FAIL.ordinal()) {
                downloadingNum++;
                db.notifyTotal = false;
                db.isBatch = true;
                // 每10个保存一次
                if (downloadingNum % 10 == 0) {
                    db.needSave = true;
                } else {
                    if (downloadingNum == pendingNum) {
                        db.needSave = true;
                    } else {
                        db.needSave = false;
                    }
                }

                // 单本书
                if (db.isFascicle == false) {
                    // 已有章节列表时按章节下载
                    if (db.chapterList != null && db.chapterList.size() > 0) {
                        DownloadManager.getInstance();
                        DownloadManager.startDownload(this.shelf.context, db, this.shelf.downloadHandler, 2);
                    } else {
                        DownloadManager.getInstance();
                        // 需要先下载章节列表
                        DownloadManager.startDownload(this.shelf.context, db, this.shelf.downloadHandler, 1);
                    }
                } else {
                    List chapterLists = db.chapterList;
                    // 如果系列书下已有列表，直接下载
                    if (chapterLists != null && chapterLists.size() > 0) {
                        // 单系列书批量下载
                        DownloadManager.getInstance();
                        DownloadManager.control(db, DownloadAction.DOWNLOAD_START_FASCICLE);
                    } else if (db != null && db.chapterList != null && db.chapterList.size() > 0) {
                        db.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
                        db.progress = "0.0";
                        // 系列书批量下载控制
                        DownloadManager.getInstance();
                        DownloadManager.control(db, DownloadAction.DOWNLOAD_START_FASCICLE);
                    } else {
                        DownloadManager.getInstance();
                        DownloadManager.control(db, DownloadAction.DOWNLOAD_START);
                    }

                }
                // Keeps the last started entry, which the summary notification below is cloned
                // from.
                downloading = db;
            } else {
                continue;
            }
        }

        // 显示批量下载的汇总通知，状态为 DOWNLOAD_STARTING
        if (downloadingNum > 0) {
            // The summary is a clone of the last started entry with the count and flags replaced;
            // if clone throws, the fresh DownloadData made here is used instead.
            DownloadData summaryBook = new DownloadData();
            try {
                summaryBook = (DownloadData) downloading.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (summaryBook != null) {
                summaryBook.isSummary = true;
                summaryBook.downloadCount = String.valueOf(downloadingNum);
                summaryBook.isFascicle = false;
                summaryBook.notifyTotal = true;
                summaryBook.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
                DownloadNotifier.showNotification(this.shelf.context.getApplicationContext(), summaryBook, summaryBook.status, NotificationType.NOTIFICATION_DOWNLOAD);
            }
        }
        // Apart from the early return above, this is the only place the flag is cleared.
        LocalBookShelf.downloadingAll = false;
    }
}
