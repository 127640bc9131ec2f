/*
 * Hosts the local bookshelf screen as a main-screen block. It owns the ShelfBlock list, the
 * recently-read block and the bottom popup menu, plus the helper listeners and handlers, each
 * built with a back-reference to this object. The constructor loads non-type-3 rows from
 * DownloadDao, registers a receiver for four refresh broadcasts and resets the shared
 * batch-download flag, and onDestroy undoes that registration. showMenu re-reads the database each
 * time it opens the menu, to decide which items are enabled and whether the download item starts
 * or pauses; ShelfClickListener then acts on the item chosen.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.bysf.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ui.mainscreen.AbstractMainBlock;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.recentlyread.RecentlyReadBlock;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.AppUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地浏览器-书架组件类
 */
public final class LocalBookShelf extends AbstractMainBlock {
    /**
     * 日志标记
     */
    private final String TAG = "LocalBookShelf";

    /**
     * This field is public, and ShelfClickListener replaces it with the activity if it is found
     * null.
     */
    public Context context;

    /** 是否有暂停的下载 */
    private boolean hasPausedDownload;

    /** 浅阅读区域控件 */
    RecentlyReadBlock recentlyReadBlock;

    /** 列表组件控件 */
    ShelfBlock shelfBlock;

    /** 所有书籍数据 */
    List books;
    /** 系列书数量 */
    int fascicleCount;
    int unusedCount;
    /** 数据库中的书籍 */
    private List shelfEntries;

    /** 编辑书架控制类 */
    ShelfManager shelfManager;
    int pendingCount;

    /** 下载数据类 */
    com.obletec.bplusc.database.DownloadDao bookDao;

    /**
     * 会员专区图片地址
     */
    public static String imageUrl = null;

    /**
     * 菜单配置
     */
    private com.obletec.bplusc.view.CenterMenuItem menuConfig;

    /**
     * 弹出框组件
     */
    com.obletec.bplusc.view.CenterMenuPanel popupMenu;
    /**
     * WindowManager对象
     */
    private WindowManager windowManager;
    /**
     * 弹出框布局
     */
    private LayoutParams popupLayoutParams;

    /**
     * 所有文件完成下载的数量
     */
    private int finishedCount;

    /**
     * 升级地址
     */
    String updateUrl;
    com.obletec.bplusc.presenter.LongTokenPresenter loadTask;
    com.obletec.bplusc.view.TtsErrorDialog checkUpdateDialog;
    /**
     * Shared by all shelf instances and threads: BatchDownloadRunnable sets it for the length of a
     * run on its worker thread and ShelfClickListener reads it on the UI thread, which is why it
     * is volatile.
     */
    static volatile boolean downloadingAll = false;
    /**
     * True means a batch counts as running, so the next download-menu click pauses everything.
     * showMenu recomputes it from the database on each opening, and ShelfClickListener flips it on
     * each click.
     */
    boolean batchDownloading;

    /** 父窗口环境 */
    CMActivity activity;

    /** 本地搜索控件 */
    private FullScreenPopup localSearch;

    protected View.OnClickListener menuClickListener = new ShelfClickListener(this);
    /**
     * These Handlers are built with no Looper argument, so they bind to the Looper of the thread
     * constructing this shelf; construction must therefore happen on a thread with a Looper,
     * normally the main thread.
     */
    Handler presenterHandler = new ShelfCheckUpdateHandler(this);
    Handler downloadHandler = new ShelfDownloadHandler(this);
    com.obletec.bplusc.login.LoginCallbackTask loginTask = new ShelfLoginTask(this);
    CoverSyncLoginCallback coverSyncLoginCallback = new CoverSyncLoginCallback(this);
    BookmarkSyncLoginCallback bookmarkSyncLoginCallback = new BookmarkSyncLoginCallback(this);
    Handler mediaHandler = new ShelfImageHandler(this);
    Handler loginHandler = new ShelfHandler(this);

    /**
     * 记录数据库改变动作
     */
    public DataChangeListener changeListener = new ShelfRefreshListener(this);
    private BroadcastReceiver refreshReceiver = new ShelfBroadcastReceiver(this);
    public MainScreenListener mainScreenListener = new ShelfMainScreenListener(this);

    /**
     * The activity must be a LocalMainActivity, because it is cast to one below; any other
     * SuperAbstractActivity makes construction throw ClassCastException.
     */
    public LocalBookShelf(Context context, SuperAbstractActivity activity) {
        super(activity, activity);
        this.context = context;
        this.activity = activity;
        AppConfig.init(this.context);
        this.bookDao = com.obletec.bplusc.database.DownloadDao.getInstance();
        AppConfig.init(this.context);
        /** 编辑书架控制类初始化 */
        this.shelfManager = new ShelfManager(this.context);

        /** 本地搜索组件初始化 */
        this.localSearch = new FullScreenPopup();

        /** 初始化书籍数据 */
        if (this.books == null) {
            books = new ArrayList();
        }
        // Only unfinished entries go into books here, while showMenu later replaces books with the
        // full query result, finished entries included.
        shelfEntries = loadShelfEntries();
        for (int i = 0; i < shelfEntries.size(); i++) {
            DownloadData dirBook = (DownloadData) shelfEntries.get(i);
            if (dirBook.status != DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
                books.add(dirBook);
            }
            if (dirBook.status == DownloadStatus.DOWNLOAD_PAUSE.ordinal()) {
                hasPausedDownload = true;
            }
        }

        recentlyReadBlock = (RecentlyReadBlock) LayoutInflater.from(this.context).inflate(R.layout.recently_read_block, null);

        shelfBlock = new ShelfBlock(this.activity, new ShelfBookListProvider(this), recentlyReadBlock, mainScreenListener, true);

        LocalMainActivity localActivity = (LocalMainActivity)this.activity;
        if (localActivity.context != null) {
            shelfBlock.setMainContext(localActivity.context);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_bookshelf_broadcast");
        filter.addAction("action_localbookmark_update_datacom.bysf.client");
        filter.addAction("action_localbookshelf_update_imagecom.bysf.client");
        filter.addAction("action_memberZoneImage_updatecom.bysf.client");
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.refreshReceiver, filter);
        }

        // The flag is static, so a value left by an earlier shelf instance is cleared when a new
        // shelf is built.
        downloadingAll = false;
    }

    /**
     * 恢复组件
     */
    @Override
    public final void onResume() {
        Logger.error(TAG, "onResume");
        this.reportEvent("bs_enter", "");
        this.shelfBlock.onResume();
    }

    /**
     * 停止组件（空实现）
     */
    @Override
    public final void onStop() {

    }

    /**
     * 暂停组件
     */
    @Override
    public final void onPause() {
        shelfBlock.onPause();
        Logger.error(TAG, "onPause");
    }

    /**
     * 销毁组件，释放资源并注销广播
     */
    @Override
    public final void onDestroy() {
        this.bookDao = null;
        if (this.popupMenu != null && this.popupMenu.showing) {
            this.popupMenu.dismiss();
            this.popupMenu = null;
        }
        localSearch = null;
        changeListener = null;
        imageUrl = null;
        this.localSearch = null;
        this.checkUpdateDialog = null;
        this.recentlyReadBlock = null;

        if (shelfManager != null) {
            this.shelfManager.release();
            this.shelfManager = null;
        }

        if (this.books != null) {
            this.books.clear();
            this.books = null;
        }

        if (this.shelfBlock != null) {
            this.shelfBlock.onDestroy();
            this.shelfBlock = null;
        }

        if (this.context != null) {
            // Pairs with the registration in the constructor. Android throws
            // IllegalArgumentException when a receiver is unregistered twice, so onDestroy should
            // run once per shelf.
            this.context.unregisterReceiver(refreshReceiver);
        }

        if (this.loadTask != null) {
            this.loadTask.destroy();
            this.loadTask = null;
        }

        // Queued messages are dropped because the fields their handlers use, such as shelfBlock
        // and books, were nulled above.
        presenterHandler.removeCallbacksAndMessages(null);
        downloadHandler.removeCallbacksAndMessages(null);
        mediaHandler.removeCallbacksAndMessages(null);
        loginHandler.removeCallbacksAndMessages(null);
        Logger.error(TAG, "onDestroy");
    }

    /**
     * 处理按键事件
     * 会对MENU键和后退键进行处理
     * @param event 事件参数
     * @return boolean true:已处理;false:未处理
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // In edit mode the menu key is consumed without opening the menu.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.reportEvent("bs_click_menu", "");
            if (shelfBlock.isEditMode()) {
                return true;
            }
            this.showMenu(false);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Leaving edit mode restores the bottom navigation, title and eye-protection control
            // that ShelfClickListener's manage item hid. A back-key down is consumed whichever
            // branch runs.
            if (shelfBlock.isEditMode()) {
                shelfBlock.exitEditMode();
                shelfBlock.restoreAfterEdit();

                LocalMainActivity.getInstance().showBottomNav();
                LocalMainActivity.getInstance().setBookshelfTitle();
                LocalMainActivity.getInstance().showEyeProtection();
            } else if (popupMenu != null && popupMenu.showing) {
                popupMenu.dismiss();
                popupMenu = null;
            } else if (LocalMainActivity.getInstance() != null) {
                LocalMainActivity.getInstance().exitOnDoubleBack();
            }
            return true;
        }
        return false;
    }

    /**
     * 附加组件所包含的View
     * @param mainView 父窗口画面
     */
    public final void attachViewGroup(ViewGroup mainView) {
        shelfBlock.attachViewGroup(mainView);
    }

    /**
     * 显示本地搜索
     */
    public final void showLocalSearch() {
        this.reportEvent("bs_menu_localSearch", "");
        this.localSearch.show(context, ((LocalMainActivity)this.activity).getLocalView());
    }

    /**
     * 发送请求（空实现）
     */
    @Override
    public final void sendRequest() {
    }

    /**
     * 取得ShelfBlock对象
     */
    public final ShelfBlock getShelfBlock() {
        return this.shelfBlock;
    }

    /**
     * 数据库中获取所需读取的书籍对象(不包含audio)
     */
    private List loadShelfEntries() {
        // bookDao is nulled in onDestroy, so this must not run once the shelf is destroyed.
        return bookDao.query("type <> 3 ", null, "chapter_id", false);
    }

    final void reportEvent(String event, String label) {
        // 写入统计表
        AppUtil.getInstance();
        AppUtil.onEvent(this.context, event, label);
    }

    public final void dismissSearch() {
        if (this.localSearch != null && this.isSearchShowing()) {
            this.localSearch.dismiss();
        }
    }

    public final boolean isSearchShowing() {
        return this.localSearch != null && this.localSearch.isShowing();
    }

    /**
     * 功能:显示本地浏览器-书架功能菜单
     */
    public final void showMenu(boolean updateMenu) {
        if (shelfBlock.isEditMode()) {
            return;
        }

        // 如果菜单已显示，则关闭菜单
        if (this.popupMenu != null && this.popupMenu.showing) {
            this.popupMenu.dismiss();
            this.popupMenu = null;
            return;
        }

        // books now holds every non-type-3 row, finished ones included. unusedCount here is a
        // local that counts type-"7" rows, which are left out of the finished and paused checks.
        books = loadShelfEntries();
        this.finishedCount = 0;
        this.hasPausedDownload = false;
        int unusedCount = 0;
        if (this.books != null && this.books.size() > 0) {
            for (int i = 0; i < this.books.size(); i++) {
                DownloadData fb = (DownloadData) this.books.get(i);
                if (!"7".equalsIgnoreCase(fb.contentType)) {
                    if (fb.status == DownloadStatus.DOWNLOAD_FINISH.ordinal()) {
                        this.finishedCount++;
                    }
                    if (fb.status == DownloadStatus.DOWNLOAD_PAUSE.ordinal() || fb.status == DownloadStatus.DOWNLOAD_FAIL.ordinal()) {
                        this.hasPausedDownload = true;
                    }
                } else {
                    unusedCount++;
                }
            }
        }

        // Download-all is offered when something is paused or failed, or when nothing is left to
        // start. Example: 5 rows, 3 finished and 2 of type "7" give 5 - 3 == 2, so showDownloadAll
        // is true and batchDownloading false, and the next download click starts a run.
        if (hasPausedDownload || finishedCount == this.books.size() || this.books.size() - finishedCount == unusedCount) {
            CenterMenuItem.showDownloadAll = true;
            this.batchDownloading = false;
        } else {
            CenterMenuItem.showDownloadAll = false;
            this.batchDownloading = true;
        }

        // The showing case returned above, so any panel left here is hidden; it is dropped so that
        // a fresh panel is built each time the menu opens.
        if (popupMenu != null) {
            popupMenu = null;
        }

        if (popupMenu == null) {
            menuConfig = new com.obletec.bplusc.view.CenterMenuItem();
            if (AppConfig.isNightMode()) {
                // 夜间模式
                menuConfig.setStyle(48);
            } else {
                // 白天模式
                menuConfig.setStyle(31);
            }

            popupMenu = new com.obletec.bplusc.view.CenterMenuPanel(context, menuConfig.getItemIcons(), menuConfig.getItemNames(), menuConfig.getItemTags());

            menuConfig = null;

            // ShelfClickListener's tag-84 item calls showMenu(true), which skips these login and
            // book-count checks.
            if (!updateMenu) {
                if (LoginModel.isValidLogin()) {
                    popupMenu.enableItem(2);
                } else {
                    popupMenu.disableItem(2);
                }
                if (shelfManager != null && shelfManager.getBookCount() > 0) {
                    popupMenu.enableItem(0);
                } else {
                    popupMenu.disableItem(0);
                }
            }

            // Item 1 is disabled when a batch download would have nothing to do; this is the same
            // test as above, with the empty shelf checked explicitly.
            if (books.size() <= 0 || finishedCount == this.books.size() || this.books.size() - finishedCount == unusedCount) {
                popupMenu.disableItem(1);
            }

            popupMenu.setVisibility(View.VISIBLE);

            windowManager = this.activity.getWindowManager();
            popupMenu.setWindowManager(windowManager);

            // The panel takes the full screen width and the height of its content, and the gravity
            // set next anchors it at the bottom centre.
            popupLayoutParams = new LayoutParams(ScreenUtil.getScreenWidth(this.context), LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TYPE_APPLICATION_PANEL, LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_DITHER, PixelFormat.TRANSPARENT);
            popupLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            // 设置菜单监听
            popupMenu.setOnItemClickListener(this.menuClickListener);
        }

        // 如果菜单未添加到窗口，则显示菜单
        if (popupMenu.getParent() == null) {
            windowManager.addView(popupMenu, popupLayoutParams);
        }
    }

    /**
     * 关闭检测更新进度框
     */
    void dismissCheckDialog() {
        if (this.checkUpdateDialog != null && this.checkUpdateDialog.isDialogShowing()) {
            this.checkUpdateDialog.dismissDialog();
        }
    }

    /**
     * 打开升级对话框
     */
    void showUpgradeDialog(int type) {
        Intent intent = new Intent(this.activity, UpgradeDialog.class);
        intent.putExtra(UpgradeDialog.EXTRA_UPGRADE_TYPE, type);
        intent.putExtra("update_url", this.updateUrl);
        this.activity.startActivity(intent);
    }

    /**
     * 检测更新进度框
     */
    void showCheckUpdateDialog() {
        // Each call replaces any earlier dialog reference; ShelfDialogCancelListener clears the
        // field when the user cancels.
        this.checkUpdateDialog = new com.obletec.bplusc.view.TtsErrorDialog(this.activity, false);
        this.checkUpdateDialog.setCancelListener(new ShelfDialogCancelListener(this));
        this.checkUpdateDialog.showDialog();
    }

    /**
     * 功能:处理onActivityResult传递过来的事件信息
     * 参数:requestCode   请求类型
     * 参数:resultCode    结果类型
     * 参数:intent        返回数据
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // recenly read
        if (requestCode == 121) {
            recentlyReadBlock.refresh();
        }

        // 检查更新成功后需要更新界面
        if (requestCode == 15) {
            if (resultCode == 1 || resultCode == 3) {
                shelfBlock.refreshAfterUpdate();
            }
        }
    }
}
