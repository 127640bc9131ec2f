package com.obletec.bplusc.login;

import android.view.View;

import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * Click handler that closes the dialog and starts SIM token retrieval again.
 */
final class DialogDismissClickListener implements View.OnClickListener
{
    DialogDismissClickListener(LoginModel loginModel, ReaderAlertDialog readerAlertDialog)
    {
        model = loginModel;
        dialog = readerAlertDialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.dismiss();
        // The login SMS is sent with the model's context, then the wait for its result starts.
        model.simManager.startSmsSession(model.context);
        model.simManager.resetState();
        model.sendGetTokenRequest();
    }

    private final ReaderAlertDialog dialog;
    final LoginModel model;
}
