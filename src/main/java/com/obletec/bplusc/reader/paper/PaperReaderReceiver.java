/*
 * Listens for three broadcasts for a MnPaperReader and routes each to the reader or to a dialog. A
 * finished plugin unzip offers either to launch the plugin (ids starting "04") or to play a video
 * (ids starting "0202"). Both go through dialogs whose click listeners hold this receiver so they
 * can reach the reader. A connectivity change refreshes the worker thread's network state and may
 * retry a pending request. The play-media action calls reader.playMedia directly.
 */
package com.obletec.bplusc.reader.paper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.plugin.PluginPlayDialog;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.JSWebView;

final class PaperReaderReceiver extends BroadcastReceiver {
	final MnPaperReader reader;

    PaperReaderReceiver(MnPaperReader mnPaperReader) {
		super();
        this.reader = mnPaperReader;
	}

	@Override
	public final void onReceive(Context context, Intent newIntent) {
		final String action = newIntent.getAction();
        if ("PLUGIN_UNZIP_COMPLETEDcom.bysf.client".equals(action)) {
            final String pluginId = newIntent.getStringExtra("PLUGIN_ID_TAG");
            final String flag = newIntent.getStringExtra("PLUGIN_IS_SUCCESS");
            // The broadcast counts as a success only when an id is present and the flag is neither
            // null, empty nor "false"; for example flag "true" passes, while a missing flag is
            // dropped without any message.
            if ((!(pluginId==null))&&
                (!(flag==null))&&
                (!(flag.equals("")))&&
                (!(flag.equals("false")))) {
                //插件下载完成后的操作 弹出下载完成确认框
                if (pluginId.startsWith("04")) {
                    // The confirm dialog shows only if the foreground activity is a MnPaperReader;
                    // otherwise the completion is ignored.
                    if (CMActivity.getCurrentActivity() instanceof MnPaperReader) {
                        PluginInfoData pluginInfo = null;
						try {
							pluginInfo = PluginChecker.getPluginInfo(
                                    MnPaperReader.currentReader, pluginId);
                            PluginDialog dialog = new PluginDialog(
                                    MnPaperReader.currentReader);
                            dialog.setPluginName(pluginInfo.name);
                            dialog.setConfirmClickListener(new PluginDownloadClickListener(this, dialog, pluginId))
                                    .setCancelClickListener(new PluginCancelClickListener(this, dialog));
                            dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }
                }
                //视频部分下载完成后的操作 弹出播放视频框
                else if (pluginId.startsWith("0202")) {
                    Logger.e("PaperReader", "JSWebView.mCurrentURL!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+JSWebView.getmClickUrl());
                    boolean isOpenedPlayViewFromThis = false;
                    try {
                        // A null click URL or content id throws inside the try and leaves the flag
                        // false, so the toast branch runs instead.
                        isOpenedPlayViewFromThis = JSWebView.getmClickUrl().contains(reader.contentId);
                    } catch (Exception e) {
                      //donothing;
                    }
                    if(isOpenedPlayViewFromThis){//本进程中打开播放界面再弹播放对话框
					PluginInfoData pluginInfo=null;
                    try {
                        pluginInfo = PluginChecker.getPluginInfo(reader.context,
                                pluginId);
                        PluginPlayDialog playDialog = new PluginPlayDialog(reader.context);
                        playDialog.setPluginName(pluginInfo.name);
                        playDialog.setConfirmClickListener(new PlayVideoClickListener(this,playDialog))
                                .setCancelClickListener(new DismissClickListener(this,playDialog));
                        playDialog.show();
                    } catch (Exception e) {
						e.printStackTrace();
					}
                    } else {
                        // Without a matching click URL the user only gets a download-complete
                        // toast.
                        Toast.makeText(reader.context, reader.context.getString(R.string.plug_in_name_0202_playvideo) + reader.context.getString(R.string.plug_in_download_completed_text), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Network state is refreshed before the retry check, whether or not a connection is
            // up.
            if (reader.workerThread != null) {
                reader.workerThread.refreshNetworkState();
            }
            ConnectivityManager naviService = (ConnectivityManager) MnPaperReader.currentReader
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo naviNetworkInfo = naviService.getActiveNetworkInfo();
            if (naviNetworkInfo != null
                    && naviNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                // A retry needs a connected active network, retryOnConnect and requestPending both
                // set, and no request already running, so repeated connectivity broadcasts can't
                // start a second request while requestRunning is true.
                if (reader.retryOnConnect && reader.requestPending
                        && !reader.requestRunning) {
                    reader.retryPendingRequest();
                }
            }
        } else if (action.equals("PLAY_MEDIAPLAYERcom.bysf.client")) {
            reader.playMedia();
        }
	}
}
