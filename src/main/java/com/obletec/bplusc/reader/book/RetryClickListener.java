/*
 * Handles the retry button of the reader's retry dialog. If the system reports an active,
 * connected network, it marks TTS dirty and reloads playback.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

final class RetryClickListener
implements View.OnClickListener
{
    final ReaderControlListener listener;

    RetryClickListener(ReaderControlListener controlListener)
    {
        this.listener = controlListener;
    }

    @Override
    public final void onClick(View view)
    {
        // Playback reloads only when an active
        // network reports CONNECTED. With no active network nothing reloads.
        ConnectivityManager connectivityManager = (ConnectivityManager)this.listener.reader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null)
        {
            android.net.NetworkInfo.State state = networkInfo.getState();
            if(state == android.net.NetworkInfo.State.CONNECTED)
            {
                this.listener.reader.ttsDirty = true;
                this.listener.reader.reloadTtsPlayback();
            }
        }
        // The dialog closes on every retry press, whether or not playback reloaded, so pressing
        // retry while still offline just closes it.
        this.listener.reader.retryDialog.dismiss();
    }
}
