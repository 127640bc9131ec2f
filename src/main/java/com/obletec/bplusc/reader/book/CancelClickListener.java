/*
 * Handles the cancel button of the reader's retry dialog. It marks TTS state dirty, reports
 * playback stopped through ReaderHelper, then dismisses the dialog held on the reader.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

import com.obletec.bplusc.reader.ReaderHelper;

final class CancelClickListener
implements View.OnClickListener
{
    final ReaderControlListener listener;

    CancelClickListener(ReaderControlListener controlListener)
    {
        this.listener = controlListener;
    }

    @Override
    public final void onClick(View view)
    {
        this.listener.reader.ttsDirty = true;
        ReaderHelper.getInstance(BookReader.appContext).onPlayStopped();
        this.listener.reader.retryDialog.dismiss();
    }
}
