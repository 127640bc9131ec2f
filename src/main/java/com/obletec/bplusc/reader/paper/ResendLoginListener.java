/*
 * Login callback used by the network check dialog: after a successful login it refreshes the
 * reader and sends any stored play request again, and after a failed one it shows a network error
 * toast unless the stored password is empty.
 */
package com.obletec.bplusc.reader.paper;

import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.login.LoginResultListener;

final class ResendLoginListener implements LoginResultListener {
    final PaperMessageHandler handler;

    ResendLoginListener(PaperMessageHandler paperMessageHandler) {
        handler = paperMessageHandler;
    }

    @Override
    public final void resendRequest(boolean isLoginSuccessful) {
        if (isLoginSuccessful){
           handler.reader.refreshAfterLogin();
           if(handler.reader.pendingPlayRequest != null){
               handler.reader.requestPlayUrl(handler.reader.pendingPlayRequest);
           }
        }else{
			if (!LoginModel.getInstance().isPasswordEmpty()) {
                Toast.makeText(
                    handler.reader.context, R.string.network_error_hint,
							Toast.LENGTH_SHORT).show();
			}
        }
    }
}
