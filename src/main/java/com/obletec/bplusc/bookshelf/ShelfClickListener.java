/*
 * Handles clicks on the bookshelf popup menu, choosing the action from the item's numeric view
 * tag. Most items dismiss the panel, and after the switch shelf.popupMenu is cleared so showMenu
 * builds a fresh panel next time; the tag-84 item instead rebuilds the menu at once. The download
 * item toggles shelf.batchDownloading and either starts a BatchDownloadRunnable on a new thread or
 * pauses every download through DownloadManager. Any exception, including one from a non-numeric
 * tag, is caught and only printed.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bysf.client.R;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.downloadmanager.DownloadManager;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkStateManager;
import com.obletec.bplusc.login.LoginDialogHelper;
import com.obletec.bplusc.reader.theme.ReaderThemeManager;
import com.obletec.bplusc.settings.SettingCustomer;

//点击事件
final class ShelfClickListener implements View.OnClickListener {
    final LocalBookShelf shelf;

    //点击事件，会根据点击判断具体操作
    ShelfClickListener(LocalBookShelf shelf) {
        this.shelf = shelf;
    }

    /**
     * 菜单按钮点击事件的统一处理
     * 根据按钮的tag处理每个按钮
     */
    @Override
    public final void onClick(View v) {
        try {
            boolean isKeepPanel = false;
            // If context has been cleared, the activity is used in its place, since the Intents
            // and Toasts below need a Context.
            if (this.shelf.context == null) {
                this.shelf.context = this.shelf.activity;
            }

            // A tag that is not an integer string throws NumberFormatException, which the outer
            // catch prints, and no action runs.
            int index = Integer.parseInt(v.getTag().toString());
            switch (index) {
                // 刷新
                case 0:
                    this.shelf.reportEvent("bs_menu_refresh", "");
                    this.shelf.popupMenu.dismiss();
                    // 书架刷新
                    this.shelf.shelfBlock.refresh();
                    break;

                case 39:
                    // 导入
                    this.shelf.reportEvent("bs_menu_localImport", "");
                    this.shelf.popupMenu.dismiss();
                    // 导入界面跳转
                    Intent setview = new Intent(this.shelf.context, LocalFileActivity.class);
                    this.shelf.context.startActivity(setview);
                    break;

                case 82:
                    // 云盘同步
                    this.shelf.reportEvent("bs_menu_cloudSync", "");
                    if (this.shelf.popupMenu != null) {
                        this.shelf.popupMenu.dismiss();
                    }
                    LoginDialogHelper.checkLogin(this.shelf.activity, this.shelf.loginTask);
                    break;

                case 4:
                    // 设置界面
                    this.shelf.reportEvent("bs_menu_setting", "");
                    Intent setIntent = new Intent(this.shelf.context, SettingCustomer.class);
                    this.shelf.context.startActivity(setIntent);
                    if (this.shelf.popupMenu != null) {
                        this.shelf.popupMenu.dismiss();
                    }
                    break;

                // 退出
                case 6:
                    this.shelf.reportEvent("bs_menu_quit", "");
                    this.shelf.popupMenu.dismiss();
                    LocalMainActivity.getInstance().exitApp();
                    break;

                case 83:
                    // 进入管理状态
                    this.shelf.reportEvent("bs_menu_clearShelf", "");
                    if (this.shelf.popupMenu != null) {
                        this.shelf.popupMenu.dismiss();
                    }
                    // Edit mode is entered only when ShelfManager holds at least one book. The
                    // back key in LocalBookShelf.dispatchKeyEvent undoes the navigation, title and
                    // eye-protection changes made here.
                    if (this.shelf.shelfManager.getBookCount() > 0) {
                        this.shelf.shelfBlock.totalSize.setVisibility(View.GONE);
                        this.shelf.shelfBlock.enterEditMode();
                        LocalMainActivity.getInstance().setManageTitle();
                        LocalMainActivity.getInstance().hideBottomNav();
                        LocalMainActivity.getInstance().hideEyeProtection();
                    }
                    break;

                case 84:
                    // isKeepPanel stops the panel that showMenu(true) builds from being nulled
                    // after the switch.
                    isKeepPanel = true;
                    this.shelf.popupMenu.dismiss();
                    this.shelf.popupMenu = null;
                    this.shelf.showMenu(true);
                    break;

                // 白天夜间模式
                case 46:
                    // The mode is read before switching, so the event reports the mode being
                    // switched to.
                    boolean currMode = AppConfig.isNightMode();
                    if (!currMode) {
                        this.shelf.reportEvent("bs_menu_night", "");
                    } else {
                        this.shelf.reportEvent("bs_menu_day", "");
                    }

                    this.shelf.popupMenu.dismiss();
                    if (!currMode) {
                        ReaderThemeManager.getInstance().applyNightMode();
                        AppConfig.setNightMode(true);
                    } else {
                        ReaderThemeManager.getInstance().applyDayMode();
                        AppConfig.setNightMode(false);
                    }
                    break;
                //批量下载
                case 86:
                    this.shelf.reportEvent("bs_menu_download", "");
                    this.shelf.popupMenu.dismiss();

                    // The flag flips before the network check, so it stays flipped even when no
                    // run starts; showMenu recomputes it the next time the menu opens.
                    this.shelf.batchDownloading = !this.shelf.batchDownloading;
                    if (this.shelf.batchDownloading) {
                        if (NetworkStateManager.getInstance().isNetworkAvailable()) {
                            // No new thread starts while an earlier run still holds
                            // downloadingAll, and the runnable prepares its own Looper.
                            if (!LocalBookShelf.downloadingAll) {
                                BatchDownloadRunnable clickRunnable = new BatchDownloadRunnable(this.shelf);
                                Thread clickThread = new Thread(clickRunnable);
                                clickThread.setName("LOCALBOOKSHELF_BATCH_DOWNLOAD_ALL_START");
                                clickThread.start();
                            }
                        } else {
                            Toast.makeText(this.shelf.context, this.shelf.context.getResources().getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //暂停
                        this.shelf.reportEvent("bs_menu_dlAllPause", "");
                        this.shelf.shelfBlock.updateDownloadItems();
                        // 全部暂停
                        DownloadManager.getInstance();
                        DownloadManager.control(null, DownloadAction.DOWNLOAD_ALL_PAUSE);
                    }
                    break;

                // 检测更新
                case 85:
                    this.shelf.reportEvent("bs_menu_check_refresh", "");
                    this.shelf.popupMenu.dismiss();
                    // 判断网络连接
                    if (!NetworkStateManager.getInstance().isNetworkAvailable()) {
                        Toast.makeText(this.shelf.context, this.shelf.context.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
                        // This return skips the popupMenu reset below, but showMenu drops the
                        // leftover hidden panel the next time it opens.
                        return;
                    }

                    this.shelf.showCheckUpdateDialog();

                    // Any earlier check is destroyed first, so only one LongTokenPresenter posts
                    // to presenterHandler at a time.
                    if (this.shelf.loadTask != null) {
                        this.shelf.loadTask.destroy();
                        this.shelf.loadTask = null;
                    }

                    this.shelf.loadTask = new com.obletec.bplusc.presenter.LongTokenPresenter(this.shelf.presenterHandler);

                    this.shelf.loadTask.sendRequest(null);

                    break;

                default:
					break;
            }

            if (!isKeepPanel) {
                this.shelf.popupMenu = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
