package com.obletec.bplusc.reader.book;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

final class RetryClickListener
implements View.OnClickListener
{
    final ReaderControlListener listener;

    RetryClickListener(ReaderControlListener readercontrollistener)
    {
        this.listener = readercontrollistener;
    }

    @Override
    public final void onClick(View view)
    {
        // "connectivity" is Context.CONNECTIVITY_SERVICE. Playback reloads only when an active
        // network reports CONNECTED. With no active network nothing reloads.
        ConnectivityManager connectivitymanager = (ConnectivityManager)this.listener.reader.context.getSystemService("connectivity");
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        if(networkinfo != null)
        {
            android.net.NetworkInfo.State state = networkinfo.getState();
            if(state == android.net.NetworkInfo.State.CONNECTED)
            {
                this.listener.reader.ttsDirty = true;
                this.listener.reader.reloadTtsPlayback();
            }
        }
        // The dialog closes whether or not the reload ran, so a failed retry needs another play
        // press.
        this.listener.reader.retryDialog.dismiss();
    }
}
