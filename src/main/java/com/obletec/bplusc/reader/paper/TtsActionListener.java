/*
 * Turns reader text-to-speech actions into calls on the shared MnPaperReader, reading and changing
 * its synthesizer, pause flag, dialog and menu fields directly. The play button branches on the
 * synthesizer's reported play state. The mode, finish, more and timer actions each hand off to a
 * few reader calls. Both callbacks end with refreshTtsViews, so the TTS controls on screen follow
 * the new state.
 */
package com.obletec.bplusc.reader.paper;

import com.bysf.client.R;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderActionListener;
import com.obletec.bplusc.reader.book.ReaderPopupContent;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.util.Logger;

final class TtsActionListener implements ReaderActionListener
{
    final MnPaperReader reader;
    
    TtsActionListener(MnPaperReader reader)
    {
        this.reader = reader;
    }
    
    @Override
    public final void onTtsAction(ReaderAction action)
    {
        switch (action)
        {
        case TTS_LOCAL:
            this.reader.switchTtsMode(false);
            break;

        case TTSPLAYBUTTON:
            // With no synthesizer the play button does nothing beyond the final view refresh.
            if (this.reader.speechSynthesizer != null)
            {
                String playState = this.reader.speechSynthesizer.getParameter("tts_play_state");
                Logger.debug("zc", "playState=" + playState);
                // "1" and "2" pause, "3" resumes, "4" stops and starts again
                if (playState.equals("2") || playState.equals("1"))
                {
                    // The pause happens before the network check, so playback stays paused even
                    // when the retry dialog appears below.
                    this.reader.speechSynthesizer.pauseSpeaking();
                    MnPaperReader.notifyTtsStateChanged();
                    this.reader.updateTtsPlayButton();
                    this.reader.ttsPaused = true;
                    if (this.reader.ttsMoreView != null)
                    {
                        this.reader.ttsMoreView.updatePlayState(false, false);
                    }
                }
                // online speech needs a network connection, offer a retry
                if (this.reader.onlineTts && !NetworkStateManager.getInstance().isNetworkAvailable())
                {
                    // Any dialog already showing is dismissed first, so only one retry dialog is
                    // on screen at a time.
                    if (this.reader.ttsAlertDialog != null && this.reader.ttsAlertDialog.isShowing())
                        this.reader.ttsAlertDialog.dismiss();
                    ReaderPopupContent popupContent = new ReaderPopupContent(this.reader);
                    this.reader.ttsAlertDialog = new ReaderAlertDialog(this.reader, 2);
                    this.reader.ttsAlertDialog.setContent(popupContent).setPositiveButton(R.string.button_retry, new RetryClickListener(this)).setNegativeButton(R.string.button_cancel, new CancelClickListener(this));
                    this.reader.ttsAlertDialog.setCancelable(true);
                    this.reader.ttsAlertDialog.show();
                    // This break leaves the switch before the resume and restart checks, so states
                    // 3 and 4 with no network only show the dialog; the refresh after the switch
                    // still runs.
                    break;
                }
                if (playState.equals("3"))
                {
                    this.reader.speechSynthesizer.resumeSpeaking();
                    MnPaperReader.notifyTtsStateChanged();
                    this.reader.updateTtsPlayButton();
                    this.reader.ttsPaused = false;
                    if (this.reader.ttsMoreView != null)
                    {
                        this.reader.ttsMoreView.updatePlayState(this.reader.ttsPlaying, false);
                    }
                    break;
                }
                if (playState.equals("4"))
                {
                    // A state of 4 restarts from scratch: stop, notify, then start again. Any
                    // state other than 1 to 4 falls through with no action.
                    this.reader.stopTts();
                    MnPaperReader.notifyTtsStateChanged();
                    this.reader.startTts();
                }
            }
            break;

        case TTS_ONLINE:
            this.reader.switchTtsMode(true);
            break;

        case TTSFINISHBUTTON:
            this.reader.stopTts();
            // The TTS menu is updated only while its popup is showing, and the menu is then hidden
            // if visible.
            if (this.reader.menuController != null && this.reader.menuController.popupWindow != null && this.reader.menuController.popupWindow.isShowing())
                this.reader.menuController.updateTtsMenu(this.reader.ttsMoreView, action);
            if (this.reader.menuController != null && !this.reader.menuController.isHidden())
                this.reader.menuController.hide();
            break;

        case TTSMOREBUTTON:
            if (this.reader.ttsMoreView != null)
            {
                this.reader.ttsMoreView.show();
            }
            break;

        case TIMER10:
        case TIMER30:
        case TIMER60:
        case TIMER120:
            // All four timer actions share one handler, which receives the chosen action itself.
            this.reader.setTtsTimer(action);
            break;

        default:
            break;
        }
        // Runs after every case, including default and the no-network dialog path.
        this.reader.refreshTtsViews();
    }
    
    @Override
    public final void onTtsActionFinished(ReaderAction action)
    {
        // Completion goes to the reader's general action handler before the TTS views are
        // refreshed.
        this.reader.handleReaderAction(action);
        this.reader.refreshTtsViews();
    }
}
