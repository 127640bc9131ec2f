/*
 * Runs resumable HTTP file downloads one at a time on a single background HandlerThread, through a
 * lazily created shared instance. enqueue turns a FileDownLoadContent request into a handler
 * message keyed by its URL's hash, records the URL in downloadingUrls, and handles a pause either
 * by dropping the queued message or by raising pauseRequested for the running download. A download
 * fetches one range per message: prepareDownload finds any partial file and sends a ranged GET,
 * then downloadFile appends the body to disk and reports progress by database and broadcast. When
 * the range ends, downloadFile reposts the request at the front of the queue for the next range,
 * or finishes it. The two steps share instance fields such as downloadData, request, downloadUrl,
 * fileName, fileType, requestType and totalSize, which must be set before prepareDownload runs,
 * and prepareDownload must precede downloadFile because it opens the response that downloadFile
 * reads.
 */
package com.obletec.bplusc.httpservice.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bysf.client.httpservice.aidl.ICallBack;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.database.form.DownloadItem;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.httpservice.download.impl.DownloadHttpClientImpl;
import com.obletec.bplusc.httpservice.download.client.DownloadHttpClient;
import com.obletec.bplusc.httpservice.download.client.HttpRequestMethod;
import com.obletec.bplusc.presenter.nativerequest.FileDownLoadContent;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.DownloadContent;
import com.obletec.bplusc.util.AppInfo;
import com.obletec.bplusc.util.DownloadDbUtil;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.EventTag;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.AppContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class ThirdFileDownloadQueue {
    /**
     * 下载管理类
     */
    private static volatile ThirdFileDownloadQueue instance = null;

    /**
     * 下载线程
     */
    private HandlerThread workerThread;

    /**
     * 下载消息队列
     */
    private Handler handler;
    /**
     * 消息队列所在线程循环
     */
    private Looper looper;
    
    /**
     * Polled after every buffer read in downloadFile; when set, the running download stops with
     * DOWNLOAD_PAUSE, and the flag is cleared there and by pauseCurrent so it does not stop the
     * next download.
     */
    static volatile boolean pauseRequested;
    /**
     * Also polled per buffer in downloadFile and handled like a pause there, but it is not reset
     * in this class.
     */
    static volatile boolean stopRequested;
    
    /**
     * Read and cleared in one step by consumeDeleteRequest; when set, downloadFile closes its
     * streams and returns without changing the status.
     */
    static volatile boolean deleteRequested;
    
    /**
     * Total length of the file being fetched, taken from the server's Content-Range or from a
     * fascicle item; 0 means not yet known, which changes how prepareDownload builds the Range
     * header.
     */
    long totalSize = 0;
    
    /**
     * Bytes already saved for the current fascicle item, loaded by findFirstUnfinishedUrl and
     * reset to 0 when an item completes.
     */
    private long savedSize;
    
    /**
     * URLs that are queued or running, shared by the caller thread (enqueue) and the worker
     * thread; while it is non-empty, a new third-file request is reported as DOWNLOAD_WAIT. stop
     * sets it to null.
     */
    private List downloadingUrls;
    
    private DownloadHttpClient httpClient;
    
    DownloadData downloadData;
    
    DownloadAction requestType;
    
    String fileName;
    
    String fileType;
    
    String downloadUrl;
    
    boolean pausePending;
    
    long contentId;
    
    String serialNumber;
    
    DownloadContent request;
    
    /**
     * Lazily filled tables that map enum ordinals to the case numbers used by the switch
     * statements in updateStatus, enqueue and downloadFile.
     */
    private static int[] downloadStatusSwitchTable;

    private static int[] downloadTypeSwitchTable;
    	
    /**
     * The handler is bound to the worker thread's looper, so every posted download message and
     * every call made from handlerCallback runs on that one thread, one at a time.
     */
    private ThirdFileDownloadQueue() {
        AppContext.getContext();

        httpClient = new DownloadHttpClientImpl();

        // 下载线程
        workerThread = new HandlerThread("DOWNLOAD_THIRD_FILE_THREAD");
        workerThread.start();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
        // handler below never gets a null looper.
        looper = workerThread.getLooper();
        handler = new Handler(looper, handlerCallback);
        
        // Wrapped as synchronized because enqueue runs on the caller's thread while removals
        // happen on the worker thread.
        downloadingUrls = Collections.synchronizedList(new ArrayList());
        
        pauseRequested = false;
    }

    /**
     * Double-checked locking over the volatile instance field; because stop sets instance back to
     * null, the next call after a stop builds a fresh queue with a new worker thread.
     */
    public static ThirdFileDownloadQueue getInstance() {
        if (instance == null) {
            synchronized (ThirdFileDownloadQueue.class) {
                if (instance == null) {
                    instance = new ThirdFileDownloadQueue();
                }
            }
        }
        return instance;
    }

    /**
     * Instance field initializers run before the constructor body, so this callback already exists
     * when the constructor passes it to the Handler.
     */
    Handler.Callback handlerCallback = new DownloadMessageHandler(this);
    
    /**
     * Walks downloadData.items in list order and returns the URL of the first item whose status is
     * not DOWNLOAD_FINISH, also loading that item's total and saved sizes into totalSize and
     * savedSize. It returns null when every item is finished or the list is empty; an unparsable
     * item totalSize leaves the previous totalSize unchanged.
     */
    private String findFirstUnfinishedUrl() {
        String url = null;
        List<DownloadItem> items = this.downloadData.items;
        for (DownloadItem item : items) {
            if (item.status == DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
                continue;
            }
            
            url = item.url;
            if (item.totalSize != null) {
                try {
                    totalSize = Long.valueOf(item.totalSize);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            savedSize = item.downloadSize;
                
            break;
        }
        
        return url;
    }
    
    /**
     * Passed along as message.obj whenever downloadFile or handleCompletion reposts the request
     * for its next range or item.
     */
    ICallBack callback;
    boolean finished;
    /**
     * Holds the request paused while it was running, set by enqueue just before it posts the
     * 777777 message.
     */
    DownloadContent pausedRequest;
    
    /**
     * Synchronized on this instance, so the file lookup, header set-up and up to three tries run
     * under one lock. It returns false without any request when the partial file on disk already
     * holds totalSize bytes, and otherwise returns the result of the HTTP execute call.
     */
    final boolean prepareDownload() {
        synchronized (this) {
            boolean processContinue = false;
            File file = null;
            if (fileName != null) {
                // Downloads are kept in this fixed folder on external storage, and downloadFile
                // writes to the same path.
                File dir = new File(StorageUtil.getExternalStoragePath() + "/com.bysf.client/Files/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                else {
                    // The file accepted by DownloadFileFilter with the name downloadFile writes to
                    // is taken as the partial download.
                    File[] files = dir.listFiles(new DownloadFileFilter(this));
                    if (files != null && files.length != 0) {
                        for (File candidate : files) {
                            // Matches only the exact name that downloadFile writes, fileName plus
                            // the mapped type, for example "report.qxt_16" for a pdf.
                            if (candidate.getName().equals(fileName + "." + mapFileType(this.fileType))) {
                                file = candidate;
                                
                                break;
                            }
                        }
                    }
                }
            }
            
            long downloadedSize = 0;
            if (file == null) {
                // 如果下载的临时文件为空在重新下载时需要重新设置downloadData的downloadSize为0
                downloadData.downloadSize = 0;
            }
            else {
                // 已下载的文件大小
                downloadedSize = file.length();
                
                // 如果已下载的文件大小等于文件总大小，直接设置下载成功。
                downloadData.downloadSize = (int) downloadedSize;
                // With totalSize still 0, a non-empty partial file never matches here, so the
                // request is sent and the server's Content-Range decides completion.
                if (downloadedSize > 0 && downloadedSize == totalSize) {
                    downloadData.localPath = StorageUtil.getExternalStoragePath() + "/com.bysf.client/Files/" + file.getName();
                    
                    updateStatus(DownloadStatus.DOWNLOAD_FINISH);
                    return false;
                }
            }
            
            // 重新下载时downloadedSize 已经为0重置下载首位
            
            Logger.info("HttpDownloadThirdFileQueue", "sendDownloadRequest start with  " + downloadedSize);
            
            // 设置HTTP请求头的范围
            Map<String, String> headers = new HashMap<String, String>();
            String range;
            // HTTP byte ranges include both ends, so each request asks for at most 819,201 bytes.
            // Example: total 1,000,000 with 300,000 on disk leaves 700,000, under 819,200, so the
            // request is "bytes=300000-"; with total unknown (0) and nothing on disk it is
            // "bytes=0-819200".
            if (totalSize != 0 && (totalSize - downloadedSize) < 819200) {
                range = "bytes=" + downloadedSize + "-";
            }
            else{
                range = "bytes=" + downloadedSize + "-" + (downloadedSize + 819200);
            }
            headers.put("Range", range);
            
            // 设置连接超时和请求超时
            httpClient.setConnectTimeout(30000);
            httpClient.setReadTimeout(30000);
            httpClient.setHeaders(headers);
            
            boolean needRetry = true;
            int retryCount = 0;
            // Up to three attempts with a 4-second pause between them; only IOException and its
            // subclasses are retried, and after the third failure the download is marked
            // DOWNLOAD_FAIL.
            while (needRetry && retryCount < 3) {
                try {
                    // 发送HTTP下载请求
                    processContinue = httpClient.execute(downloadUrl, HttpRequestMethod.HTTP_GET);
                    needRetry = false; // No exception
                }
                catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    needRetry = true;
                    processContinue = false;
                }
                catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    needRetry = true;
                    processContinue = false;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    needRetry = true;
                    processContinue = false;
                }
                
                if (needRetry) {
                    retryCount++;
                    if (retryCount < 3) {
                        try {
                            // The worker thread sleeps here while holding the lock on this
                            // instance, so queued messages wait until the retry finishes.
                            Thread.sleep(4000L);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        updateStatus(DownloadStatus.DOWNLOAD_FAIL);
                        Logger.warn("tang.jie", "tang.jie download file failed retry three times");
                    }
                }
            }
            return processContinue;
        }
    }
    
    /**
     * Reads the response that prepareDownload opened. It returns false when the server sent no
     * Content-Range, marking the download paused. It returns true after a pause, a delete, a
     * missing output file, a finished range or completion. After an IOException it returns true
     * only for pause and delete request types.
     */
    final boolean downloadFile() {
        // 获取下载文件总大小
        String range = httpClient.getHeader("Content-Range");
        Logger.info("HttpDownloadThirdFileQueue", "return download range form sever  :" + range);
        if (range == null || "".equals(range)) {
            downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
            return false;
        }
        
        try {
            // Takes the total after the slash; for "bytes 0-819200/2000000" totalSize becomes
            // 2,000,000. An unparsable header leaves the earlier totalSize in place.
            totalSize = Long.parseLong(range.substring(range.indexOf("/") + 1, range.length()));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        long downloaded = downloadData.downloadSize;
        long tempsize = 0;
        // 已经下载完成
        if (downloaded == totalSize) {
            downloadData.totalSize = String.valueOf(totalSize);
            updateStatus(DownloadStatus.DOWNLOAD_FINISH);
            return true;
        }
        
        InputStream in = httpClient.getInputStream();
        BufferedInputStream bufferedIs = new BufferedInputStream(in);
        
        String finalFileName =  fileName + "." + mapFileType(this.fileType);
        File dir = new File(StorageUtil.getExternalStoragePath() + "/com.bysf.client/Files/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        File dstFile = new File(StorageUtil.getExternalStoragePath() + "/com.bysf.client/Files/" + finalFileName);
        FileOutputStream out = null;
        
        try {
            // Opened in append mode so the new range lands right after the bytes already on disk,
            // which is where the Range header told the server to start.
            out = new FileOutputStream(dstFile, true);
        }
        catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }
        
        try {
            // Without an output stream the download is marked DOWNLOAD_FAIL and nothing is read.
            if (out == null) {
            	downloadData.status = DownloadStatus.DOWNLOAD_FAIL.ordinal();
                request.setmDownloadData(downloadData);
                // 关闭输入输出流和网络连接
                bufferedIs.close();
                in.close();
                return true;
            }
            
            byte[] buffer = new byte[8 * 1024];
            int bytes = 0;
            long lastTime = System.currentTimeMillis();
            
            // 开始循环读取数据
            // 如果已经删除url数据的话，则不需要继续循环读取数据
            while (true) {
                bytes = bufferedIs.read(buffer, 0, buffer.length);
                if (-1 == bytes) {
                    break;
                }

				boolean needStop = false;
                
                // Flags are checked after a buffer is read but before it is written, so that
                // buffer is dropped; downloadData.downloadSize counts only written bytes, so a
                // resume re-requests it.
                if (pauseRequested) {
                    needStop = true;
                    removeDownloadingUrl(downloadData.downloadUrl);
                }
                
                if (stopRequested) { 
                    needStop = true;
                    removeDownloadingUrl(downloadData.downloadUrl);
                }
                
                if (needStop) {
                    // 更新下载状态
                    downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
                    request.setmDownloadData(downloadData);
                                      
                    out.close();
                    // 关闭输入输出流和网络连接
                    bufferedIs.close();
                    in.close();
                    // Cleared so that the pause does not also stop the next download;
                    // stopRequested is left as it is.
                    pauseRequested = false;

                    return true;
                }
                
                // A delete closes the streams without updating the status or notifying anyone.
                if (consumeDeleteRequest()) {
            		Logger.error("luoqi_8", "~~~~~~~~delete url and close stream ,starting...........");
                    out.close();
                    bufferedIs.close();
                    in.close();
                	Logger.error("luoqi_8", "~~~~~~~~close stream,end!");
                	return true;
                }
                
                out.write(buffer, 0, bytes);
                
                // 已经成功下载的字节数
                downloaded += bytes;
                tempsize += bytes;
                
                // 更新下载信息
                downloadData.totalSize = String.valueOf(totalSize);
                downloadData.localPath = StorageUtil.getExternalStoragePath() + "/com.bysf.client/Files/" + finalFileName;
                // Stored as an int, so a byte count above Integer.MAX_VALUE wraps to a negative
                // size.
                downloadData.downloadSize = (int) downloaded;
                
                // For a fascicle, the item matching the current URL gets the new size and path
                // after every buffer.
                if (requestType == DownloadAction.DOWNLOAD_START_FASCICLE) {
                    updateDownloadItems(downloadUrl);
                }
                
                this.updateStatus(DownloadStatus.DOWNLOAD_STARTING);
                request.setmDownloadData(downloadData);
                
                // 累计下载超过100KB时广播一次进度
                if (tempsize > 102400) {
                	if (requestType == DownloadAction.DOWNLOAD_START_FASCICLE) {
                		updateDownloadItems(downloadUrl);
                	}
                	
                	downloadData.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
                	request.setmDownloadData(downloadData);
                	
                	if (requestType == DownloadAction.DOWNLOAD_START_FASCICLE) { // 连载
                		DownloadContent request = null;
                		DownloadData data = null;
                		try {
                			request = (DownloadContent) this.request.clone();
                			data = (DownloadData) this.downloadData.clone();
                		}
                		catch (CloneNotSupportedException e) {
                			e.printStackTrace();
                		}
                		
                		request.setmDownloadData(data);
                	}
                	
                	notifyDownloadState(this.downloadData);
                	lastTime = System.currentTimeMillis();
                	tempsize = 0;
                }
            }
        }
        catch (FileNotFoundException e) {
            updateStatus(DownloadStatus.DOWNLOAD_FAIL);
            e.printStackTrace();
            return false;
        }
        catch (IOException e) {
            updateStatus(DownloadStatus.DOWNLOAD_FAIL);
            
            boolean userAction;
            switch (getDownloadTypeOrdinals()[requestType.ordinal()]) {
            case 5:
            case 3:
                userAction = true;// 来自用户的暂停或删除
                break;
            default:
                userAction = false;
                break;
            }
            
            String errorCode = AppInfo.errorCodePrefix
                               + (AppInfo.errorCodeBase + 7005);
            ErrorReporter.getInstance().report(AppContext.getContext(), 
                                new EventTag("Service", errorCode), null, e);
            e.printStackTrace();
            return userAction;
        }
        finally {
            // Also runs after the early returns inside the try, so the streams are closed even
            // when they were already closed there.
            try {
                if (out != null) {
                    out.close();
                }
                
                bufferedIs.close();
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // 如果下载的大小和镭文件的大小不相等就下载下一片
        if (downloaded < totalSize) {

            if (downloadData.status != DownloadStatus.DOWNLOAD_STARTING
                    .ordinal()) {
                downloadData.status = DownloadStatus.DOWNLOAD_STARTING
                        .ordinal();
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("download", request);
            message.setData(bundle);
            message.obj = callback;
            handler.sendMessageAtFrontOfQueue(message);
        }
        else if (downloaded == totalSize) {
        	if (requestType == DownloadAction.DOWNLOAD_START_FASCICLE) {
        		downloaded = 0;
        	}
        	handleCompletion();
        }
        
        Logger.info("HttpDownloadThirdFileQueue", downloadData.fileName + "   download size is: " + downloaded + "   total size is:" + totalSize);
        return true;
    }
    
    /**
     * Copies the current status, size, sourceId and local path onto every item whose URL equals
     * findUrl exactly; a null or empty URL changes nothing.
     */
    private void updateDownloadItems(String findUrl) {
    	if (findUrl == null || "".equals(findUrl)) {
    		return;
    	}
    	
    	List<DownloadItem> items = downloadData.items;
    	for (DownloadItem item : items) {
    		if (findUrl.equals(item.url)) {
    			item.status = downloadData.status;
    			item.downloadSize = downloadData.downloadSize;
    			item.sourceId = downloadData.sourceId;
    			item.localPath = downloadData.localPath;
    		}
    	}
    	
    	downloadData.items = items;
    }
    
    /**
     * Marks the current download finished. For a fascicle it records the item, finds the next
     * unfinished item and posts a clone of the request at the front of the queue with that item's
     * URL, returning true. A clone is posted so that the queued message does not share
     * downloadData with the finished one. Otherwise it returns false, and for other request types
     * it also resets totalSize to 0 so the next download starts with an unknown total.
     */
    private boolean handleCompletion() {
    	updateStatus(DownloadStatus.DOWNLOAD_FINISH);
    	
    	if (requestType == DownloadAction.DOWNLOAD_START_FASCICLE) {
    		// Reset before findFirstUnfinishedUrl, which reloads it from the next unfinished item.
    		savedSize = 0;
    		updateDownloadItems(this.downloadUrl);
    		
    		String cellUrl = findFirstUnfinishedUrl();
    		DownloadContent request = null;
    		DownloadData data = null;
    		try {
    			request = (DownloadContent) this.request.clone();
    			data = (DownloadData) this.downloadData.clone();
    		}
    		catch (CloneNotSupportedException e) {
    			e.printStackTrace();
    		}
    		
    		request.setmDownloadData(data);
    		if (cellUrl != null) {
				data.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
				data.downloadUrl = cellUrl;
				
				Message message = new Message();
				message.obj = callback;
				Bundle bundle = new Bundle();
				bundle.putSerializable("download", request);
				message.setData(bundle);
				handler.sendMessageAtFrontOfQueue(message);
				downloadData.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
				
				return true;
    		}
    	} else {
    		totalSize = 0;
    	}
    	
    	return false;
    }
    
    static boolean consumeDeleteRequest() {
		boolean delete = deleteRequested;
		if (delete) {
			deleteRequested = false;
		}
		
		return delete;
    }
    /**
     * 入队列
     */
    public final boolean enqueue(NativeRequest request, ICallBack callback) {
        DownloadContent req = null;
        if (request instanceof FileDownLoadContent) {
            req = (DownloadContent) request;
        }

        Message message = null;
        boolean returnStatus = false;
        DownloadAction downType = null;
        
        // 将下载请求对象装入下载消息中
        if (req != null) {
            downType = req.getRequestMsgType();
            String url = req.getRequestURL();
            DownloadData downloadData = req.getmDownloadData();

            Logger.info("HttpDownloadThirdFileQueue", "APK download request _downType is  " + downType);
            boolean findMessage = false;
            if (downloadData != null && downloadData.downloadUrl != null) {                  
                // 检测是否已经在任务队列中
            	findMessage = handler.hasMessages(downloadData.downloadUrl.hashCode());
            }
        
            switch (getDownloadTypeOrdinals()[downType.ordinal()]) {
            case 19:// pause THIRD_FILE_PAUSE
            	Logger.error("luoqi_2", "httpDownloadQueue downloadHttpContent method ,pause case"); 
                Logger.error("luoqi_2", "downloadurl is " + url);
                Logger.error("luoqi_2", "DownloadData URL is " + downloadData.downloadUrl); 
                             
                //若当前网络状态不是WIFI网络，则再次校验
                String networktype = NetworkStateManager.getNetworkType();
                // On a non-WIFI connection the network state is refreshed first, and if downloads
                // are blocked the pause is refused with false.
                if(networktype!=null && !networktype.equals("WIFI")){
                	NetworkStateManager.refresh();
                	if(NetworkStateManager.isNetworkBlocked(AppContext.getContext())){//如果阻止下载
                		return false;
                	}
                }     
           	        	
        		// Set before either branch so the paused status is in the request in both cases
        		// and in what the callback receives.
        		downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();

                // A request still waiting in the queue is simply removed. A running one is told to
                // stop through pauseRequested; the worker's message reports the paused request.
                if (findMessage) { 
                	handler.removeMessages(downloadData.downloadUrl.hashCode());
                	removeDownloadingUrl(downloadData.downloadUrl);
                }
                else {
                	// Only the download currently running (URL compared ignoring case) is told to
                	// stop; a pause for any other URL just records pausedRequest.
                	if (downloadData.downloadUrl.equalsIgnoreCase(this.downloadUrl)) {
                		pauseRequested = true;
                	}
            		
                    // 更新下载状态为暂停
                    req.setmDownloadData(downloadData);
                    
                    pausedRequest = req;
            		// The 777777 message queues behind the running download's message, so
            		// pauseCurrent clears pauseRequested only after that download has returned.
            		handler.sendEmptyMessage(777777);
                }
                
            	req.setmDownloadData(downloadData);
                message = new Message();
                Bundle b = new Bundle();
                b.putSerializable("download", req);
                message.setData(b);
                
                if (callback != null) {
                	callback.onResult("0", b);
                }
                
                return true;
                
            case 18: // download only THIRD_FILE
                // The same URL is already running and no pause is pending, so a second start is
                // refused to avoid two downloads of one file.
                if (this.downloadUrl != null && this.downloadUrl.equalsIgnoreCase(downloadData.downloadUrl)
                		&& pauseRequested == false) {
                	return false;
                }
            	
                downloadData.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
                // Any other tracked URL means this one must wait; it is reported as DOWNLOAD_WAIT
                // at once, otherwise it keeps DOWNLOAD_STARTING.
                if (downloadingUrls.size() > 0) {
                    downloadData.status = DownloadStatus.DOWNLOAD_WAIT.ordinal();
                	req.setmDownloadData(downloadData);
                    notifyDownloadState(downloadData);
                }
                
                // Already waiting in the queue, so no duplicate message is posted; the WAIT notice
                // above may still have gone out.
                if (findMessage) {
                    return false;
                }

                break;
            }
            
            req.setmDownloadData(downloadData);
            
            String downloadUrlStr = downloadData.downloadUrl;
            // 要插入的下载任务是否在下载列表中，有的话先将这项移除列表
            if (downloadingUrls.contains(downloadUrlStr)) {
                downloadingUrls.remove(downloadUrlStr);
            }

            
            // 现没有下载任务则直接添加入下载队列
            downloadingUrls.add(downloadUrlStr);

            // 将下载请求对象装入下载消息中
            message = new Message();
            Bundle b = new Bundle();
            b.putSerializable("download", req);
            message.setData(b);
            // Keyed by the URL's hash so that a pause, clearWaiting or stop can remove this
            // waiting message by URL.
            message.what = req.getmDownloadData().downloadUrl.hashCode();
            message.obj = callback;

        // Update downloads go to the front of the queue; all other accepted requests wait their
        // turn at the back.
        if (downType == DownloadAction.DOWNLOAD_UPDATE) {
        	handler.sendMessageAtFrontOfQueue(message);
        }
        else {
            handler.sendMessage(message);
        }
        }
        
        return returnStatus;
    }

    final void removeDownloadingUrl(String url) {
		// Checked for null because stop sets downloadingUrls to null while the worker may still
		// finish a download.
		if (downloadingUrls != null) {
			if (downloadingUrls.contains(url)) {
				if(downloadingUrls.remove(url)){
		            Logger.error("luoqi3", "remove downloadingUrl from downLoadList when download finished");
				}
			}
		}
    }
    
    /**
     * Sets downloadData.status through the status switch table and always copies downloadData into
     * request, so request must be set. Finishing also stamps finishTime and sets downloadSize to
     * totalSize; finish, pause and fail remove the URL from downloadingUrls. DOWNLOAD_WAIT has no
     * case and the two storage-full statuses change nothing except the copy into request.
     */
    private void updateStatus(DownloadStatus status) {
    	switch (getDownloadStatusOrdinals()[status.ordinal()]) {
    	case 4:
    		downloadData.status = DownloadStatus.DOWNLOAD_FINISH.ordinal();
    		downloadData.finishTime = System.currentTimeMillis();
    		
    		downloadData.downloadSize = (int) totalSize;
    		removeDownloadingUrl(downloadData.downloadUrl);
    		break;
    		
    	case 1:
    		downloadData.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
    		break;
    		
    	case 2:
    		downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
    		removeDownloadingUrl(downloadData.downloadUrl);
    		break;
    		
    	case 5:
    		downloadData.status = DownloadStatus.DOWNLOAD_FAIL.ordinal();
    		removeDownloadingUrl(downloadData.downloadUrl);
    		break;
    		
    	case 6:
    	case 7:
    		
    		break;
    	}
    	
    	request.setmDownloadData(downloadData);
    }
    
    /**
     * Replaces a known type with "qxt_" plus its index plus 3, so "png" becomes "qxt_3", "apk"
     * becomes "qxt_7" and "pdf" becomes "qxt_16". Matching is case-sensitive, so "PDF" and unknown
     * types come back unchanged, and a null or empty type becomes "".
     */
    private static String mapFileType(String type) {
    	String[] fileTypes = {
    	            "png",  
    	            "bmp",  
    	            "gif",  
    	            "jpg",  
    	            "apk",  
    	            "txt",  
    	            "log",  
    	            "doc",  
    	            "docx",  
    	            "xls",  
    	            "xlsx",  
    	            "ppt",  
    	            "pptx",  
    	            "pdf"
    	    };  
    	if (!TextUtils.isEmpty(type)) {
    		for (int i = 0; i < fileTypes.length; i++) {
        		if (type.equals(fileTypes[i])) {
            		type = "qxt_" + String.valueOf(i + 3);
            		break;
            	}
    		}
    	}
    	else {
    		type = "";
    	}
    	
    	return type;
    }
    
    /**
     * Works on a clone so the saved and broadcast values do not change while the worker keeps
     * updating downloadData. The values are saved under fileId for resuming, then broadcast. A
     * finished download also gets a second broadcast carrying its local path. If cloning fails
     * nothing is saved or sent. With no context the values are saved but nothing is broadcast.
     */
    final void notifyDownloadState(DownloadData data) {
        HashMap<String, String> values = new HashMap<String, String>();
        DownloadData cloneData = null;
        try {
            cloneData = (DownloadData) data.clone();
        }
        catch (CloneNotSupportedException e) {
            return;
        }
        
        values.put("file_id", cloneData.fileId);
        values.put("total_size", (cloneData.totalSize != null) ? cloneData.totalSize : "0");
        values.put("local_path", cloneData.localPath);
        values.put("download_status", String.valueOf(cloneData.status));
        values.put("download_url", cloneData.downloadUrl);
        values.put("download_size", String.valueOf(cloneData.downloadSize));
        values.put("file_type", this.fileType);
        values.put("file_name", cloneData.fileName);
    	
        // 将下载数据存入本地数据库，用于断点续传
        DownloadDbUtil.getInstance();
        DownloadDbUtil.save(cloneData.fileId, values);
        
    	// 消息发送给功能侧
    	Bundle b = new Bundle();
        b.putSerializable("apk_download_data", cloneData);
    	Intent updateIntent = new Intent("third_file_download_broadcastcom.bysf.client"); 
        updateIntent.putExtras(b); 
        
        Context ctx = AppContext.getContext();
        if (ctx != null) {
            // 发送数据给Activity
            ctx.sendBroadcast(updateIntent);
            
            if (cloneData.status == DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
                Intent updateIntentFinish = new Intent("notify_download_list_completecom.bysf.client");
                updateIntentFinish.putExtra("local_path", cloneData.localPath);
                ctx.sendBroadcast(updateIntentFinish);
            }
        }
    }
    
    /**
     * Built without a lock; threads that race here build the same table. An enum constant missing
     * at run time is skipped by the NoSuchFieldError catch and its slot stays 0, which matches no
     * case.
     */
    private static int[] getDownloadStatusOrdinals() {
        if (downloadStatusSwitchTable != null) {
            return downloadStatusSwitchTable;
        }
        
        int[] ordinals = new int[DownloadStatus.values().length];

        try { ordinals[DownloadStatus.DOWNLOAD_ERROR_PHONTSTORAGE_FULL.ordinal()] = 6; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadStatus.DOWNLOAD_ERROR_SDCARD_FULL.ordinal()] = 7; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadStatus.DOWNLOAD_FAIL.ordinal()] = 5; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadStatus.DOWNLOAD_FINISH.ordinal()] = 4; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadStatus.DOWNLOAD_PAUSE.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadStatus.DOWNLOAD_STARTING.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadStatus.DOWNLOAD_WAIT.ordinal()] = 3; } catch (NoSuchFieldError e) { }
        downloadStatusSwitchTable = ordinals;
        return downloadStatusSwitchTable;
    }

    /**
     * Same pattern for DownloadAction; the numbers here are what the switch cases in enqueue and
     * downloadFile compare against, for example 18 for DOWNLOAD_THIRD_FILE and 19 for
     * DOWNLOAD_THIRD_FILE_PAUSE.
     */
    private static int[] getDownloadTypeOrdinals() {
        if (downloadTypeSwitchTable != null) {
            return downloadTypeSwitchTable;
        }

        int[] ordinals = new int[DownloadAction.values().length];
        try { ordinals[DownloadAction.DOWNLOAD_ALL_DELETE.ordinal()] = 6; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_ALL_PAUSE.ordinal()] = 4; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_DELETE.ordinal()] = 5; } catch (NoSuchFieldError e) { } 
        try { ordinals[DownloadAction.DOWNLOAD_IMAGE_HTTP.ordinal()] = 7; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_PART_CONTENT.ordinal()] = 9; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_PART_LISTENBOOK.ordinal()] = 10; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_PAUSE.ordinal()] = 3; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_PLUGIN.ordinal()] = 13; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_PLUGIN_ALL_PAUSE.ordinal()] = 15; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_PLUGIN_DELETE.ordinal()] = 16; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_PLUGIN_PAUSE.ordinal()] = 14; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_START.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_START_FASCICLE.ordinal()] = 11; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_START_NEWSPAPER.ordinal()] = 12; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_STUTY_FILE.ordinal()] = 17; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_THIRD_FILE.ordinal()] = 18; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_THIRD_FILE_PAUSE.ordinal()] = 19; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.DOWNLOAD_UPDATE.ordinal()] = 8; } catch (NoSuchFieldError e) { }
        try { ordinals[DownloadAction.GENERALIZATION_HTTP.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        downloadTypeSwitchTable = ordinals;
        return downloadTypeSwitchTable;
    }
    
    /**
     * Acts only after a download has set downloadData. Quitting the looper drops every message not
     * yet handled, so the paused status is saved straight to the database here rather than through
     * notifyDownloadState.
     */
    public final void stop() {
        Logger.warn("tang.jie", "tang.jie stop downloadfile enter");
        // 暂停后工作线程会清空 downloadData，这里先取下正在下载的任务
        DownloadData downloadData = this.downloadData;
    	if (workerThread != null && downloadData != null) {
    		pauseRequested = true;
        	handler.sendEmptyMessage(777777);
    		// Drops the waiting message for the current URL; range continuations posted with what
    		// 0 are discarded when the looper quits.
    		handler.removeMessages(downloadData.downloadUrl.hashCode());
    		
    		workerThread.getLooper().quit();
    		Logger.warn("tang.jie", "tang.jie stop downloadfile enter quit");
    		
    		downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
    		
            // Saved directly rather than through a clone, since after the quit the worker no
            // longer changes downloadData.
            DownloadData cloneData = downloadData;
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("file_id", cloneData.fileId);
            values.put("total_size", (cloneData.totalSize != null) ? cloneData.totalSize : "0");
            values.put("local_path", cloneData.localPath);
            values.put("download_status", String.valueOf(cloneData.status));
            values.put("download_url", cloneData.downloadUrl);
            values.put("download_size", String.valueOf(cloneData.downloadSize));
            values.put("file_type", this.fileType);
            values.put("file_name", cloneData.fileName);
            
            // 将下载状态存入本地数据库，用于断点续传
            DownloadDbUtil.getInstance();
            DownloadDbUtil.save(cloneData.fileId, values);
    		Logger.warn("tang.jie", "tang.jie stop downloadfile enter savedownload status");
    		
    		// 清空下载任务
    		downloadingUrls.clear();
    		// With the list null and instance cleared, the next getInstance call builds a new
    		// queue and thread.
    		downloadingUrls = null;
    		instance = null;
    	}
    }

    /**
     * 暂停已执行（777777）：清除暂停标志，以免留给下一个下载
     */
    static void pauseCurrent() {
        pauseRequested = false;
    }

    /**
     * 清空下载队列（999999）
     */
    static void clearAll() {
        // Removes every pending message, including range continuations and the 777777 pause
        // message, so nothing queued runs; it requires that an instance exists.
        instance.handler.removeCallbacksAndMessages(null);
        instance.downloadingUrls.clear();
    }

    /**
     * 清除等待中的下载（888888）
     */
    static void clearWaiting() {
        // A Collections.synchronizedList must be locked by hand while iterating. Only messages
        // keyed by a tracked URL's hash are removed; continuations posted with what 0 stay queued.
        synchronized (instance.downloadingUrls) {
            for (Object url : instance.downloadingUrls) {
                instance.handler.removeMessages(url.hashCode());
            }
            instance.downloadingUrls.clear();
        }
    }

    static boolean isStopped() {
        return stopRequested;
    }

    /**
     * 判断文件名是否为下载生成的文件
     */
    static boolean isDownloadFileName(String name) {
        // Names written by downloadFile for a mapped type, such as "report.qxt_16", match here,
        // while names with an unmapped type such as "mp3" do not.
        return name.contains(".qxt_") || name.endsWith(".zip") || name.endsWith(".rar");
    }
}
