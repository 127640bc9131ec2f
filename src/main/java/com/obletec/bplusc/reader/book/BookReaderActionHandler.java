/*
 * Routes the reader's menu taps, reader-button taps and play-state changes to the BookReader it
 * wraps, and reads and writes that reader's panels, menu manager and speech flags directly. Panels
 * such as the more view, progress view and display settings view are built on first use and stored
 * back on the reader, so later calls reuse them. Actions that need the network check connectivity
 * first, then hand off to a login check whose callback, held by the reader, does the real work.
 * Reader-button taps are ignored while the contents panel is open.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.login.LoginDialogHelper;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.ReaderAction;
import com.obletec.bplusc.reader.ReaderToolbarListener;
import com.obletec.bplusc.reader.ReaderHelper;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

/**
 * Has no state of its own beyond the reader reference, so one instance can serve the reader for
 * its whole life.
 */
final class BookReaderActionHandler implements ReaderToolbarListener {

    /**
     * Every action reads or changes fields on this reader, so it must be set before any listener
     * method runs.
     */
    final BookReader bookReader;

    BookReaderActionHandler(BookReader bookReader) {
        this.bookReader = bookReader;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
    }

    @Override
    public final void onMenuAction(ReaderAction action, boolean fromTop) {
        switch (action) {
            case MOREBUTTON: {
                // Built once and reused; the button visibilities below are set again on every tap,
                // so a changed downloadType shows up the next time the panel opens.
                if (bookReader.moreView == null) {
                    bookReader.moreView = new MoreView(bookReader);
                }
                bookReader.moreView.setButtonVisibility(ReaderAction.DETAILBUTTON, View.VISIBLE);
                bookReader.moreView.setButtonVisibility(ReaderAction.PRESENTBUTTON, View.GONE);
                // 仅在允许下载时显示下载项
                if (bookReader.downloadType != null && !"0".equals(bookReader.downloadType)) {
                    bookReader.moreView.setButtonVisibility(ReaderAction.DOWNLOAD, View.VISIBLE);
                } else {
                    // A null downloadType and the string "0" both land here; any other value, such
                    // as "1", shows the item.
                    bookReader.moreView.setButtonVisibility(ReaderAction.DOWNLOAD, View.GONE);
                }
                // The callback is set before the panel is shown so taps on the panel's buttons
                // reach moreViewListener.
                bookReader.moreView.setCallback(bookReader.moreViewListener);
                bookReader.menuManager.showMorePanel(bookReader.moreView, action);
                break;
            }
            case CHAPTERANDBOOKMARK: {
                // The contents view is made visible before the menu is dismissed and before open()
                // runs; CONTENTSBUTTON below uses the same order.
                bookReader.contentsView.setVisibility(View.VISIBLE);
                if (bookReader.menuManager.isShowing()) {
                    bookReader.menuManager.dismiss();
                }
                bookReader.contentsView.open();
                break;
            }
            case LEAVEREADERPAGE: {
                if (bookReader.menuManager.isShowing()) {
                    bookReader.menuManager.dismiss();
                }
                // The menu is dismissed first so it is not left showing while the reader closes.
                bookReader.leaveReader();
                break;
            }
            case ADDTOBOOKSHELF: {
                // This case and DOWNLOAD leave the menu showing, while COMMENTBUTTON dismisses it
                // before the same check. Offline, only a long toast appears and no login check
                // starts.
                if (NetworkStateManager.getInstance().isNetworkAvailable()) {
                    LoginDialogHelper.checkLogin(bookReader, bookReader.shelfLoginCallback);
                } else {
                    Toast.makeText(bookReader.context, bookReader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case SHAREBUTTON:
                // Sharing does not dismiss the menu.
                bookReader.share();
                break;
                
            case COMMENTBUTTON:
                if (bookReader.menuManager.isShowing()) {
                    bookReader.menuManager.dismiss();
                }
                if (NetworkStateManager.getInstance().isNetworkAvailable()) {
                    LoginDialogHelper.checkLogin(bookReader, bookReader.commentLoginCallback);
                } else {
                    Toast.makeText(bookReader.context, bookReader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                }
                break;
                
            case DOWNLOAD:
                if (NetworkStateManager.getInstance().isNetworkAvailable()) {
                    LoginDialogHelper.checkLogin(bookReader, bookReader.downloadLoginCallback);
                } else {
                    Toast.makeText(bookReader.context, bookReader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show(); 
                }
                break;
                
            case ABSTRACTPAGE:
                // Does nothing when the contents view has not been created.
                if (bookReader.contentsView != null) {
                    bookReader.contentsView.showAbstract();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onReaderAction(ReaderAction action) {
        // 书签面板未关闭时不响应任何按钮
        if (bookReader.contentsView != null && !bookReader.contentsView.isClosed()) {
            return;
        }
        // Reached only when there is no contents view or it is closed.
        switch (action) {
            case PROGRESSBUTTON: { /* 阅读进度条 */
                // Sizes are set from the screen width and density once, when the view is first
                // built and added to the menu manager.
                if (bookReader.progressView == null) {
                    bookReader.progressView =
                            new ReaderProgressView(bookReader.context);
                    ReaderProgressView.initSize(bookReader.displayMetrics.widthPixels, bookReader.displayMetrics.density);
                    bookReader.progressView.setOnProgressChangeListener(bookReader.progressListener);
                    bookReader.menuManager.addView(bookReader.progressView);
                }
                // Runs on every tap; the reset below runs only when the progress panel is not
                // already the one on screen. For example, a first tap resets the bar and clears
                // savedPosition, while a second tap with the progress panel still showing keeps
                // both.
                bookReader.refreshProgress();
                if (!bookReader.menuManager.isShowing()
                    || bookReader.menuManager.getCurrentAction() != action) {
                    // 更新进度条信息
                    bookReader.progressView.update(bookReader.readingProgress, true, false);
                    bookReader.updateProgressPanel();
                    bookReader.savedPosition = null;
                    ReaderProgressView.reset();
                }
                bookReader.menuManager
                        .showPanel(bookReader.progressView, action);
                break;
            }
            case FONTSIZE: { /* 字号 */
                // This case null-checks menuManager before resetting it, and it shows its view
                // through popupManager rather than the menu manager.
                if (bookReader.menuManager != null) {
                    bookReader.menuManager.reset();
                }
                if (bookReader.displaySettingView == null) {
                    bookReader.displaySettingView =
                            new ReaderDisplaySettingView(bookReader.context);
                    bookReader.displaySettingView.init(bookReader.fontSize, bookReader.textScale, bookReader.layoutMode);
                    bookReader.displaySettingView.setOnSettingChangeListener(bookReader.displaySettingListener);
                }
                if (bookReader.lightSettingView == null) {
                    // The light view is looked up inside the display settings layout, so it can
                    // only be found after displaySettingView exists.
                    bookReader.lightSettingView = (ReaderLightSettingView) bookReader.displaySettingView
                            .findViewById(R.id.light_setting_layout);
                    bookReader.lightSettingView.setOnBrightnessChangeListener(bookReader.lightSettingListener);
                }
                // Refreshed on every open so the brightness control matches the current setting.
                bookReader.lightSettingView.refresh();
                DisplaySettingsManager.getInstance().apply();
                ReaderDisplaySettingView.refreshState();
                bookReader.hideMenus();
                bookReader.popupManager.show(bookReader.displaySettingView);
                break;
            }
            case DAYMODEBUTTON: {
                if (bookReader.menuManager.isShowing()) {
                    bookReader.menuManager.dismiss();
                }
                // The current flag is read once, and its inverse is both saved and applied, so a
                // tap in night mode switches to day mode and back again on the next tap.
                boolean nightMode = AppConfig.isNightMode();
                // 切换日间/夜间模式
                BookReader.saveNightMode(!nightMode);
                bookReader.applyNightMode(!nightMode);
                bookReader.refreshTheme();
                break;
            }
            case TTSBUTTON:{
                // Three paths: a paused session with a synthesizer resumes, a running session with
                // a TTS panel pauses, and any other state starts fresh.
                bookReader.menuManager.reset();
                if (bookReader.ttsPaused && bookReader.speechSynthesizer != null) {
                    // The play state is read before the network check, but it is only used once
                    // the reader reports that speech is ready.
                    String ttsPlayState = bookReader.speechSynthesizer.getParameter("tts_play_state");
                    if (bookReader.isOnlineVoice && !NetworkStateManager.getInstance().isNetworkAvailable()){
                        // 网络未连接且使用在线语音时
                        if(bookReader.retryDialog != null 
                                && bookReader.retryDialog.isShowing()){
                            bookReader.retryDialog.dismiss();
                        }
                        ReaderHelper.getInstance(bookReader).onPlayStopped();
                        ReaderPopupContent contentView =
                                new ReaderPopupContent (bookReader);
                        bookReader.retryDialog = new
                                ReaderAlertDialog(bookReader, 2);
                        bookReader.retryDialog.setContent(contentView)
                        .setPositiveButton(R.string.button_retry, new TtsRetryListener(this))
                        .setNegativeButton(R.string.button_cancel, new TtsCancelListener(this));
                        bookReader.retryDialog.setCancelable(true);
                        bookReader.retryDialog.show();
                        // Leaves the switch without resuming; playback waits for a choice in the
                        // dialog.
                        break;
                    }
                    if (bookReader.ttsMoreView != null){
                        bookReader.ttsMoreView.refresh();
                    }
                    if (bookReader.isTtsReady()) {
                        // Only the states "3" and "4" lead anywhere; any other value leaves
                        // playback as it is.
                        if (ttsPlayState.equals("3")) {
                            bookReader.updateTtsState(true);
                            if (!bookReader.ttsRestartPending){
                                bookReader.speechSynthesizer.resumeSpeaking();
                            } else {
                                // keepTtsPosition is false only while speakCurrentPage runs, then
                                // set back to true.
                                bookReader.resetTtsSource();
                                bookReader.keepTtsPosition = false;
                                bookReader.speakCurrentPage();
                                bookReader.keepTtsPosition = true;
                            }
                            // 记录语音状态
                            bookReader.ttsActive = true;
                            // 记录按钮状态
                            bookReader.ttsPaused = false;
                            if (bookReader.ttsMoreView != null) {
                                bookReader.ttsMoreView.setPlayState(bookReader.ttsActive, false);
                            }
                            ReaderHelper.getInstance(bookReader).onPlayStarted();
                        } else if (ttsPlayState.equals("4")) {
                            // The play position is fetched before speaking so the current page is
                            // read from there.
                            bookReader.fetchPlayPosition();
                            bookReader.updateTtsState(true);
                            bookReader.speakCurrentPage();
                            ReaderHelper.getInstance(bookReader).onPlayStarted();
                        }
                    }
                } else if (bookReader.ttsActive && !bookReader.ttsPaused 
                        && bookReader.ttsMoreView != null){ // 语音朗读进行中
                    // The TTS panel is updated before pauseTts runs.
                    bookReader.ttsMoreView.setPlayState(false, false);
                    bookReader.pauseTts();
                } else {
                    bookReader.startTts();
                }
                break;
            }
            case ORIENTATIONBUTTON: {
                bookReader.switchOrientation();
                break;
            }
            case CONTENTSBUTTON: {
                bookReader.contentsView.setVisibility(View.VISIBLE);
                if (bookReader.menuManager.isShowing()) {
                    bookReader.menuManager.dismiss();
                }
                bookReader.contentsView.open();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void onPlayStateChanged(boolean play, int change_type) {
        // Stays true unless the speech engine is found in state "2" or "0" below.
        boolean showProgress = true;
        // Only change type 1 is handled; any other value does nothing.
        if (change_type == 1) {
            // The task is posted, so it runs on the handler's thread after this method returns,
            // not before the steps below.
            bookReader.handler.post(new LoadStateTask(this));
            if (play) {
                bookReader.continueReading();
            } else {
                if (bookReader.ttsActive && bookReader.speechSynthesizer != null) {
                    String ttsPlayState = bookReader.speechSynthesizer.getParameter("tts_play_state");
                    if (ttsPlayState.equals("2") || ttsPlayState.equals("0")) {
                        // Speech is stopped in place of opening the progress panel.
                        bookReader.stopTts();
                        showProgress = false;
                    }
                }
                if (showProgress) {
                    // Opens the progress panel through the reader's normal action path, the same
                    // path as a PROGRESSBUTTON tap.
                    bookReader.performAction(ReaderAction.PROGRESSBUTTON);
                }
            }
        }
    }
}
