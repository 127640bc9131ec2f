/*
 * Click listener that makes every click ask the LocalMainActivity singleton to exit the app,
 * whichever view was clicked.
 */
package com.obletec.bplusc.settings;

import android.view.View;

import com.obletec.bplusc.bookshelf.LocalMainActivity;

final class LocalMainClickListener implements View.OnClickListener {
    final SettingActivity activity;

    LocalMainClickListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        LocalMainActivity.getInstance().exitApp();
    }
}
