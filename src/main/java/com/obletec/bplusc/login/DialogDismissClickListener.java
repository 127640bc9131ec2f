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
        // The context is set before reset so the reset and the token request run against the
        // model's context.
        model.simManager.setContext(model.context);
        model.simManager.reset();
        model.sendGetTokenRequest();
    }

    private final ReaderAlertDialog dialog;
    final LoginModel model;
}
