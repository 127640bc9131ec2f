/*
 * Runs one queued download per message while holding the queue's monitor, keeping the current
 * request's state in the shared ThirdFileDownloadQueue fields. A message's what code can first
 * pause, clear or trim the queue. Its bundle may then carry the request to run. A missing or
 * wrong-type request only reports a pending pause. A valid one has its fields loaded and the
 * network checked, then goes through prepareDownload and downloadFile. Every path resets
 * downloadData, request, downloadUrl and requestType before returning false. Most paths also pass
 * the final state to notifyDownloadState.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Handler;
import android.os.Message;

import com.bysf.client.httpservice.aidl.ICallBack;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.plugin.PluginInstaller;
import com.obletec.bplusc.presenter.nativerequest.FileDownLoadContent;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.AppContext;

final class DownloadMessageHandler implements Handler.Callback {
    
	final ThirdFileDownloadQueue queue;

	DownloadMessageHandler(ThirdFileDownloadQueue queue) {
		this.queue = queue;
	}
	
	@Override
    public final boolean handleMessage(Message msg) {

        // Every write to the queue's fields below happens inside this block, including the
        // 4-second sleep. Other code that synchronizes on the same queue waits for the whole
        // download.
        synchronized (queue) {
            Logger.error("alex_9", "handleMessage msg what is "+ msg.what);
            switch(msg.what)
            {
				// Each control code runs its queue action and drops the current request fields.
				// The message is still checked for a request afterwards. Only 777777 sets
				// pausePending, which is acted on when a message without a usable request arrives.
				case 777777:
					ThirdFileDownloadQueue.pauseCurrent();
					this.queue.downloadData = null;
					this.queue.request = null;
					this.queue.downloadUrl = null;
					this.queue.requestType = null;
					this.queue.pausePending = true;
					break;
				case 999999:
					ThirdFileDownloadQueue.clearAll();
					this.queue.downloadData = null;
					this.queue.request = null;
					this.queue.downloadUrl = null;
					this.queue.requestType = null;
					break;
				case 888888:
					ThirdFileDownloadQueue.clearWaiting();
					this.queue.downloadData = null;
					this.queue.request = null;
					this.queue.downloadUrl = null;
					this.queue.requestType = null;
					break;
				default:
					break;
            }

            // The request travels in the message bundle under "download". The callback travels in
            // msg.obj.
            NativeRequest request = (NativeRequest) msg.getData().getSerializable("download");
            if( request == null ||!(request instanceof FileDownLoadContent))
            {
            	// A pause was requested: report the paused request and go on with the next one
            	if(this.queue.pausePending)
        		{
        			// The flag is cleared first so the pause is reported once. The paused
        			// request's data is marked DOWNLOAD_PAUSE and its URL is removed from the
        			// downloading set before the state is sent.
        			this.queue.pausePending = false;
        			this.queue.request = this.queue.pausedRequest;
        			if(null != this.queue.request)
        			{
        				this.queue.downloadData = this.queue.request.getmDownloadData();
        				this.queue.downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
        				this.queue.removeDownloadingUrl(this.queue.downloadData.downloadUrl);
        				this.queue.notifyDownloadState(this.queue.downloadData);
        				this.queue.downloadData = null;
		                this.queue.request = null;
		                this.queue.downloadUrl = null;
		                this.queue.requestType = null;

        				return false;
        			}
        		}
            	
                this.queue.downloadData = null;
                this.queue.request = null;
                this.queue.downloadUrl = null;
                this.queue.requestType = null;
                return false;
            }
    		this.queue.request = (FileDownLoadContent) request;
    		this.queue.requestType = this.queue.request.getRequestMsgType();
    		this.queue.downloadData = this.queue.request.getmDownloadData();
    		this.queue.downloadData.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
    		// The callback stays on the queue after this method resets the other fields.
    		this.queue.callback = (ICallBack) msg.obj;
    		this.queue.fileType = this.queue.request.getCustomSuffix();
    		Logger.debug("HttpDownloadThirdFileQueue", "suffix is "+this.queue.fileType);
     		
    		try{
    			
        		// A null or empty contentId keeps the previous contentId. A non-numeric one throws
        		// before downloadUrl is set, so downloadUrl stays null, prepareDownload is skipped
        		// and the download is reported as failed.
        		if(this.queue.downloadData.contentId!=null && !"".equals(this.queue.downloadData.contentId))
        			this.queue.contentId = Long.parseLong(this.queue.downloadData.contentId);
        		
        		this.queue.downloadUrl = this.queue.downloadData.downloadUrl;
        		this.queue.fileName = AppContext.nameFromUrl(this.queue.downloadUrl, null);
        		this.queue.serialNumber = this.queue.downloadData.serialNumber;
    		}catch (Exception e) {
    			e.printStackTrace();
    			this.queue.downloadData.status = DownloadStatus.DOWNLOAD_FAIL.ordinal();
			}
    		
            // The loop starts at 1 and stops below 2, so the body runs once. Each continue or
            // break leaves it and falls through to the final notify with whatever status
            // downloadData then holds.
            for (int i = 1; i < 2; i++)
            {
                String netType = NetworkStateManager.getNetworkType();
                NetworkStateManager instance = NetworkStateManager.getInstance();
                boolean isNetWorkOn = instance.isNetworkAvailable();

                if (!isNetWorkOn )
                {
                    this.queue.downloadData.status = DownloadStatus.DOWNLOAD_FAIL.ordinal();                           
                    Logger.info("HttpDownloadThirdFileQueue", "sam.lee download file failed network is null ");
                    break;
                }
                else if ((null != netType ) && (!netType.equals("WIFI"))){
                	NetworkStateManager.getInstance();
					boolean isAirModel = NetworkStateManager.isAirplaneModeOn(AppContext.getContext());
                	if (isAirModel) {
                		this.queue.request.setmDownloadType(DownloadAction.DOWNLOAD_ALL_PAUSE);
                        this.queue.downloadData.status = DownloadStatus.DOWNLOAD_FAIL.ordinal();
                        Logger.info("HttpDownloadThirdFileQueue", "sam.lee download file failed  on fly mode ");
						break;
					}

                }
                // A stop seen here clears the current request without calling notifyDownloadState.
                if(ThirdFileDownloadQueue.isStopped())
                {	
                	this.queue.downloadData = null;
	                this.queue.request = null;
	                this.queue.downloadUrl = null;
	                this.queue.requestType = null;
	                return false;
                }

                // A null downloadUrl skips prepareDownload. If not stopped, continue ends the
                // single pass and the request is reported with its current status:
                // DOWNLOAD_STARTING, or DOWNLOAD_FAIL after a bad contentId.
                if (this.queue.downloadUrl == null || !this.queue.prepareDownload())
                {
                    if(ThirdFileDownloadQueue.isStopped())
                    {
                        this.queue.notifyDownloadState(this.queue.downloadData);
                        this.queue.downloadData = null;
                        this.queue.request = null;
                        this.queue.downloadUrl = null;
                        this.queue.requestType = null;
                        return false;
                    }
                    continue;
                }

                // On a failed downloadFile the thread sleeps 4 seconds before continue ends the
                // pass. The queue lock is held throughout.
                if (!this.queue.downloadFile())
                {
                    try
                    {
                        Thread.sleep(4000);
                    }
                    catch (InterruptedException e)
                    {                   	
                        e.printStackTrace();
                    }
                    continue;
                }

                // A delete request is reported without setmDownloadData or the plugin install
                // step.
                if (this.queue.requestType == DownloadAction.DOWNLOAD_DELETE)
                {
                    this.queue.notifyDownloadState(this.queue.downloadData);
                    this.queue.downloadData = null;
                    this.queue.request = null;
                    this.queue.downloadUrl = null;
                    this.queue.requestType = null;
                    return false;
                }
                else if (this.queue.requestType == DownloadAction.DOWNLOAD_THIRD_FILE_PAUSE)
                {
                    this.queue.request.setmDownloadData(this.queue.downloadData);
                    this.queue.downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
                    this.queue.notifyDownloadState(this.queue.downloadData);
                    this.queue.downloadData = null;
                    this.queue.request = null;
                    this.queue.downloadUrl = null;
                    this.queue.requestType = null;
                    return false;
                }
                break;
            }
            // Normal completion and both network failures end here.
            // 插件下载完：解压插件包
            if (this.queue.requestType == DownloadAction.DOWNLOAD_PLUGIN
                    && this.queue.downloadData.status == DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
                PluginInstaller.install(this.queue.downloadData);
            }
            // The possibly updated data is written back to the request before notification.
            this.queue.request.setmDownloadData(this.queue.downloadData);
            this.queue.notifyDownloadState(this.queue.downloadData);
            this.queue.downloadData = null;
            this.queue.request = null;
            this.queue.downloadUrl = null;
            this.queue.requestType = null;
            
            return false;
        }
        
        
    }
}
