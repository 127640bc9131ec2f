package com.obletec.bplusc.reader.localbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.plugin.PluginType;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.book.DisplaySettingsManager;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.obletec.bplusc.util.StringUtil;

final class LocalBookReceiver extends BroadcastReceiver
{
    final LocalBookReader reader;

    LocalBookReceiver(LocalBookReader localBookReader)
    {
        super();
        reader = localBookReader;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if(!reader.isClosed)
        {
            String action = intent.getAction();
            if("PLUGIN_UNZIP_COMPLETEDcom.bysf.client".equals(action))
            {
                String pluginId = intent.getStringExtra("PLUGIN_ID_TAG");
                String success = intent.getStringExtra("PLUGIN_IS_SUCCESS");
                // The unpack counts as successful for any non-empty success value other than
                // "false"; a missing ID or flag ignores the broadcast.
                if(pluginId != null && success != null && !success.equals("") && !success.equals("false"))
                {
                    if(pluginId.startsWith("03"))
                    {
                        DisplaySettingsManager.getInstance().loadPlugin(PluginType.DISPLAY);
                        if(reader.displaySettingView != null)
                        {
                            DisplaySettingsManager.getInstance().reloadSettings();
                            ReaderDisplaySettingView.refreshState();
                        }
                    } else
                    if(pluginId.startsWith("04"))
                    {
                        if(reader.voicePanel != null)
                        {
                            reader.voicePanel.updateVoiceItemState(ReaderAction.LOC_VOICE_MALE);
                            reader.voicePanel.updateVoiceItemState(ReaderAction.LOC_VOICE_FEMALE);
                        }
                        if(CMActivity.getCurrentActivity() instanceof LocalBookReader)
                        {
                            // A failure while looking up the plugin info or building the dialog is
                            // only printed, and no dialog shows; a null info object ends up here
                            // as well.
                            try
                            {
                                PluginInfoData pluginInfo = PluginChecker.getPluginInfo(LocalBookReader.activityContext, pluginId);
                                PluginDialog dialog = new PluginDialog(LocalBookReader.activityContext);
                                dialog.setMessage(pluginInfo.description);
                                dialog.setOkListener(new PluginOpenClickListener(this, dialog, pluginId)).setCancelListener(new PluginDismissClickListener(this, dialog));
                                dialog.show();
                            }
                            catch(Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            } else
            if("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
            {
                // Reading aloud resumes only when the active network is connected and the reader
                // was waiting for the network in unpaused voice mode; a null network info means no
                // connection.
                NetworkInfo networkInfo = ((ConnectivityManager)LocalBookReader.activityContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED && reader.isWaitingForNetwork && reader.isVoiceMode && !reader.isVoicePaused)
                {
                    reader.resumeVoice();
                }
            } else
            if("action_preset_book_delcom.bysf.client".equals(action))
            {
                String contentId = intent.getStringExtra("CONTENT_ID_TAG");
                // The deleted book's ID must be non-empty and equal this reader's contentId, and
                // the reader must be showing a preset book.
                if(!StringUtil.isEmpty(contentId) && reader.isPresetBook && reader.contentId != null && reader.contentId.equals(contentId))
                    LocalBookReader.onPresetBookDeleted(reader);
            } else
            if(action.equals("PLAY_MEDIAPLAYERcom.bysf.client"))
            {
                reader.playMedia();
            }
        }
    }
}
