/*
 * Routes reader control events to BookReader, keeping its TTS flags, synthesizer and more view in
 * step. onTtsTypeChanged dispatches on the ReaderAction. Type switches go to the reader. The play
 * button reads the synthesizer's tts_play_state to pause, resume or restart, or to offer a network
 * retry dialog, and timer actions go to the reader. After the switch it always updates TTS state
 * and, unless a session ended, refreshes the page. The Retry and Cancel listeners receive this
 * object to reach the same reader.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.bysf.client.R;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderEventListener;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;
import com.obletec.bplusc.util.Logger;

final class ReaderControlListener implements ReaderEventListener
{
    /**
     * The reader whose fields every handler here reads and writes, and that both dialog listeners
     * reach through this field.
     */
    final BookReader reader;

    ReaderControlListener(BookReader bookReader)
    {
        reader = bookReader;
    }

    @Override
    public final void onTtsTypeChanged(ReaderAction action)
    {
        // Cleared only on the state "2" pause path; every other case, including early breaks and
        // default, reaches the page refresh at the end.
        boolean refreshPage = true;
        Logger.log(this.reader.logTag, "zxc tts type = " + action.toString());
        switch (action)
        {
            case TTS_LOCAL:
                Logger.log(this.reader.logTag, "zxc tts type = TTS_LOCAL in");
                this.reader.setTtsOnline(false);
                break;

            case TTS_ONLINE:
                Logger.log(this.reader.logTag, "zxc tts type = TTS_ONLINE in");
                this.reader.setTtsOnline(true);
                break;

            case TTSPLAYBUTTON:
            	// Without a synthesizer the play button changes nothing, and only the common state
            	// update and refresh run.
            	if (this.reader.speechSynthesizer != null) {
				String state = this.reader.speechSynthesizer.getParameter("tts_play_state");
				// States "1" and "2" both pause: speech and any progress tracker pause,
				// progressPending is set only if a tracker exists, and progress is saved.
				if (state.equals("2") || state.equals("1"))
				{
					this.reader.speechSynthesizer.pauseSpeaking();

					if (this.reader.ttsProgress != null) {
						this.reader.ttsProgress.pause();
						this.reader.progressPending = true;
					}

					this.reader.updateTtsState(false);
					this.reader.ttsDirty = true;
					this.reader.ttsPaused = true;
					this.reader.saveTtsProgress();

					// Only state "1" sets the more view to (false, false) here; state "2" instead
					// resets the timer and sets (true, false) below.
					if (( this.reader.ttsMoreView != null ) && ( state.equals("1") ))
					{
						this.reader.ttsMoreView.setPlayState(false, false);
					}

					ReaderHelper.getInstance( this.reader ).onPlayStopped();

					// State "2" ends the session: the more view is reset and hidden, and clearing
					// refreshPage suppresses the page refresh.
					if (state.equals("2")) {
						if (this.reader.ttsMoreView != null)
						{
							this.reader.ttsMoreView.resetTimerView();
							this.reader.ttsMoreView.setPlayState(true, false);
						}

						this.reader.onTtsStopped();
						if ((this.reader.ttsMoreView != null)
								&& (this.reader.ttsMoreView.isShown())) {
							this.reader.ttsMoreView.hideTtsPanel();
						}
						refreshPage = false;
					}
				}
				else if ((this.reader.isOnlineVoice) && !(NetworkStateManager.getInstance().isNetworkAvailable()))
				{
					if (this.reader.retryDialog != null && this.reader.retryDialog.isShowing()) {
						this.reader.retryDialog.dismiss();
					}
					ReaderHelper.getInstance( this.reader ).onPlayStopped();
					ReaderPopupContent content = new ReaderPopupContent(this.reader);
					this.reader.retryDialog = new ReaderAlertDialog(this.reader, 2);
					// Both buttons get this listener so they can reach the reader and its
					// retryDialog field, which each of them dismisses.
					this.reader.retryDialog.setContent(content).setPositiveButton(R.string.button_retry, new RetryClickListener(this)).setNegativeButton(R.string.button_cancel, new CancelClickListener(this));
					this.reader.retryDialog.setCancelable(true);
					this.reader.retryDialog.show();
				}
				else
				{
					// This break and the one below leave only the switch, so updateTtsState and
					// refreshReader still run.
					if (!this.reader.checkTtsSupport()) {
						break;
					}

					if (state.equals("3"))
					{
						this.reader.updateTtsState(true);
						if (this.reader.ttsMoreView != null) {
							this.reader.ttsMoreView.onPlayResumed();
						}

						// Resume in place when ttsRestartPending is unset. Otherwise wait for the
						// fragment and restart playback from scratch.
						if (!this.reader.ttsRestartPending) {
							this.reader.speechSynthesizer.resumeSpeaking();
						} else {
							reader.checkWaitFragment();
							// keepTtsPosition is false only while restartTts runs and stays true
							// afterwards.
							this.reader.keepTtsPosition = false;
							this.reader.restartTts();
							this.reader.keepTtsPosition = true;
						}
						this.reader.ttsDirty = true;
						this.reader.ttsPaused = false;

						if (this.reader.ttsMoreView != null) {
							this.reader.ttsMoreView.setPlayState(true, false);
						}
						ReaderHelper.getInstance( this.reader ).onPlayStarted();
						if ((this.reader.ttsMoreView != null)
								&& (this.reader.ttsMoreView.isShown())) {
							this.reader.ttsMoreView.refresh();
						}
					}
					else
					{
						// Any state other than "1" to "4" lands here, and the button does nothing.
						if (!( state.equals("4") )) {
							break;
						}

						// State "4" always stops and restarts, whatever ttsRestartPending holds.
						this.reader.stopTts();
						this.reader.updateTtsState(true);
						this.reader.restartTts();
						ReaderHelper.getInstance( this.reader ).onPlayStarted();
					}
				}
            }
                break;

            case TTSFINISHBUTTON:
                this.reader.stopTts();
                break;

            case TTSTIMER:
                if (this.reader.ttsMoreView != null) {
                    this.reader.ttsMoreView.showTimerMenu();
                }
                break;

            case TIMER10:
			case TIMER30:
			case TIMER60:
			case TIMER120:
				reader
						.localTimerAction(action);
				break;

			case HQTTS:
				BookReader.startHqTtsActivity();
				break;

			default:
				break;
        }

        // Runs after every action, including unmatched ones.
        reader.updateTtsState();
        if (refreshPage) {
            this.reader.refreshReader();
        }
    }

    @Override
    public final void onViewClicked(View view)
    {
        // View clicks go to the reader, followed by the same state update and page refresh as TTS
        // actions.
        this.reader.onControlClick(view);
        this.reader.updateTtsState();
        this.reader.refreshReader();
    }
}
