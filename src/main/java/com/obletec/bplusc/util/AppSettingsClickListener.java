/*
 * Handles the OK button of the dialog built by SystemUiHelper.showMiuiDialog: it records in
 * AppConfig that the dialog was shown, opens this app's system details screen, then dismisses the
 * dialog.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.view.View;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

final class AppSettingsClickListener implements android.view.View.OnClickListener {

    private final ReaderAlertDialog dialog;
    private final Context context;

    AppSettingsClickListener(SystemUiHelper systemUiHelper, Context context,
	    ReaderAlertDialog mListenDialog) {
	this.context = context;
	this.dialog = mListenDialog;
    }

    @Override
    public final void onClick(View arg0) {
	// The shown flag is committed before the settings screen is started.
	AppConfig.setMiuiDialogShown();
	AppConfig.commit();
	SystemUiHelper.openAppSettings(context, context.getPackageName());
	dialog.dismiss();
    }

}
