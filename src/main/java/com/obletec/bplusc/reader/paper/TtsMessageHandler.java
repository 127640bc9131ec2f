/*
 * Handles TTS messages on the thread whose Looper was current when it was built, acting on the
 * shared MnPaperReader. Message 1 reports a speech error and drives retry and fallback, while
 * message 2 releases the synthesizer.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.reader.ReaderAction;

final class TtsMessageHandler extends Handler
{

    final MnPaperReader reader;

    TtsMessageHandler(MnPaperReader reader)
    {
        super();
        this.reader = reader;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 1:
            // retry up to five times, then fall back to local speech when possible
            if (reader.ttsPlaying && message.getData().getInt("errorCode") != -1)
            {
                // Errors with code -1, or arriving while playback is inactive, are ignored. Errors
                // 1 through 5 each call retryTts; the sixth resets the count to 0.
                reader.ttsRetryCount = reader.ttsRetryCount + 1;
                if (reader.ttsRetryCount <= 5)
                {
                    reader.retryTts();
                    break;
                }
                reader.ttsRetryCount = 0;
                if (reader.readerView != null)
                    reader.readerView.onTtsFailed();
                if (reader.onlineTts && PluginChecker.isLocalTtsAvailable())
                {
                    // The fallback goes through the action listener, so it also refreshes the TTS
                    // views.
                    reader.ttsActionListener.onTtsAction(ReaderAction.TTS_LOCAL);
                }
            }
            break;

        case 2:
            if (reader.speechSynthesizer != null)
            {
                reader.speechSynthesizer.destroy();
                // The reader is told of the teardown only after destroy has run.
                reader.onSpeechSynthesizerDestroyed();
            }
            break;

        default:
            break;
        }
    }
}
