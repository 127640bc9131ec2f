/*
 * Receives the speech synthesizer's callbacks while the book reader reads pages aloud, and applies
 * them to the BookReader passed in, whose fields hold all shared state. Progress callbacks move
 * the page highlight and, when the TTS panel is active, refresh its status text and the reader
 * helper. The completion callback clears highlight and TTS state and releases the helper. It then
 * stops, speaks the next page, or routes the error. An online voice error may switch to the local
 * voice, restart online reading or show an error dialog; a local voice error goes to the reader's
 * handlers.
 */
package com.obletec.bplusc.reader.book;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.plugin.PluginChecker;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.TtsErrorDialog;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 小说阅读器的阅读文字转换声音接口
 * 
 */
final class BookReaderTtsListener implements SynthesizerListener
{
    /**
     * The reader whose fields and methods every callback reads and changes; it is set once in the
     * constructor.
     */
    final BookReader	reader;

    /**
     * 构造方法
     * 
     * @param bookReader
     *            BookReader
     */
    BookReaderTtsListener(BookReader bookReader)
    {
        this.reader = bookReader;
    }

    @Override
    public void onSpeakBegin()
    {
        // Clears any highlight left from the previous utterance, so progress callbacks draw on a
        // clean page.
        reader.pageView.stopHighlight();
        Logger.debug("zc_1", "BookReader.mSynListener.onPlayBegin(), entered");
    }

    @Override
    public void onSpeakPaused()
    {
        Logger.debug("zc_1", "BookReader.mSynListener.onPlayPaused(), entered");
        // Pausing drops the highlight; in horizontal mode progress will not redraw it while
        // ttsPaused is set.
        reader.pageView.stopHighlight();
    }

    @Override
    public void onSpeakResumed()
    {
        Logger.debug("zc_1", "BookReader.mSynListener.onSpeakResumed(), entered");
    }

    /**
     * Turns the synthesizer's character range into a page position and highlights it. Exceptions
     * are caught and printed, so a bad index never escapes into the synthesizer's callback.
     */
    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos)
    {
        try
        {
            if (reader.ttsMoreView != null)
            {
                if (reader.ttsActive)
                {
                    BookReader.updateTtsProgress(reader);
                    reader.ttsMoreView.updateStatusText(true, false);
                    ReaderHelper.getInstance(reader.context).update();
                }
            }
            if (reader.textParser != null)
            {
                // The parser maps the progress and begin offset onto an index in the current page
                // content, and that mapping depends on orientation.
                int startIndex = reader.textParser.getStartIndex(
                        reader.pageContent, percent, beginPos, BookReader.isVertical);
                if (BookReader.isVertical)
                {
                    reader.pageView.highlight(startIndex, beginPos, endPos, BookReader.isVertical);
                }
                else if (!reader.ttsPaused)
                {
                    // The end keeps the length of the spoken range: beginPos 10, endPos 25 and
                    // startIndex 300 give endIndex 315.
                    int endIndex = endPos - beginPos + startIndex;
                    // Redraws only when the start moves or a refresh was requested, which avoids
                    // repeating the same highlight; the refresh flag is cleared once it is used.
                    if (reader.highlightIndex != startIndex || reader.needsRefresh)
                    {
                        reader.highlightIndex = startIndex;
                        reader.pageView.highlight(startIndex, startIndex, endIndex,
                                BookReader.isVertical);

                        if (reader.needsRefresh)
                        {
                            reader.needsRefresh = false;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleted(SpeechError error)
    {
        // Once the reader is destroyed, the callback does nothing further.
        if (reader.isDestroyed == true)
        {
            return;
        }
        // The value -1 makes the next progress callback redraw, because any real start index
        // differs from it.
        reader.highlightIndex = -1;
        Logger.debug("zc_1", "BookReader.mSynListener.onCompleted(), entered");
        reader.resetTtsState();

        reader.pageView.stopHighlight();
        reader.ttsMoreView.updateStatusText(false, false);
        ReaderHelper.getInstance(reader.appContext).release();

        // When ttsActive is false, completion only cleans up and nothing more is spoken.
        if (!reader.ttsActive)
        {
            Logger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), stoped");
        }
        else if (error == null)
        {
            Logger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), nextPage");
            // 错误重试次数清零
            reader.retryCount = 0;
            // The next page's text is fetched before prepareNextPage is called, then spoken, so
            // each error-free completion starts the next page.
            String text = reader.getNextPageText();
            reader.prepareNextPage();
            reader.speakText(text);
        }
        else
        {
            if (reader.isOnlineVoice)
            {
                Logger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), onlineVoice"
                        + ", error=" + error.getErrorCode() + ", "
                        + error.getErrorDescription());
                int errorCode = error.getErrorCode();
                // 这些错误码下优先切换到本地语音，否则提示网络错误
                if (errorCode == 10204
                        || errorCode == 10202
                        || errorCode == 20001
                        || errorCode == 10114
                        || errorCode == 10205
                        || errorCode == 10108
                        || errorCode == 20002)
                {
                    // For the listed codes, an installed local voice plugin takes over and
                    // handling ends here; otherwise the network error path runs.
                    if (PluginChecker.isLocalVoiceInstalled())
                    {
                        Toast.makeText(reader,
                                R.string.tts_turn_to_local_text, Toast.LENGTH_SHORT).show();
                        reader.startLocalTts(false);
                        return;
                    }
                    
                    // The toast appears only when retryCount is zero or less, or five or more, so
                    // the retry counts in between stay silent.
                    if (reader.retryCount <= 0 || reader.retryCount >= 5)
                    {
                        Toast.makeText(reader, R.string.network_error_hint, Toast.LENGTH_SHORT)
                                .show();
                    }
                    reader.handleNetworkError();
                }
                else if (NetworkStateManager.getInstance().isNetworkAvailable()
                        && error.getErrorCode() == 10503)
                {
                    // 有网络时重新启动在线朗读
                    reader.restartOnlineTts(true);
                    return;
                }
                // Listed codes without a local voice reach here after handleNetworkError, as does
                // any other online error except the restart case.
                try
                {
                    // The dialog is created lazily and kept on the reader for reuse.
                    if (reader.ttsErrorDialog == null)
                    {
                        reader.ttsErrorDialog = new TtsErrorDialog(reader);
                    }

                    // 确保打开了网络
                    if (NetworkStateManager.getInstance().isNetworkAvailable())
                    {
                        reader.ttsErrorDialog.show();
                        reader.handleTtsError(error.getErrorCode());
                    }
                    else
                    {
                        reader.ttsErrorDialog.dismiss();
                    }
                }
                catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Logger.debug("TTSPlayer", "BookReader.mSynListener.onEnd(), localVoice"
                        + ", error=" + error.getErrorCode() + ", " + error.getErrorDescription());
                // Code 11202 gets its own local voice error display; every other code goes to the
                // general handler.
                if (error != null && error.getErrorCode() == 11202)
                {
                    reader.showLocalVoiceError();
                }
                else
                {
                    reader.handleTtsError(error.getErrorCode());
                }
            }
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
    {
        Logger.debug("zc_1", "BookReader.mSynListener.onEvent(), entered");
    }

    /**
     * Buffer progress is ignored; only playback progress drives the highlight.
     */
    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info)
    {
    }
}
