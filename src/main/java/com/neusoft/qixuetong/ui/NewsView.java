/*
 * A tab pager of news catalogs hosted by a FragmentActivity. setCatalogs must run first: it builds
 * the TabAdapter whose fragments collection the other methods read, then refreshes every fragment.
 * onResume, onPause and selectTab toggle the resumed flag on NewsListFragment tabs, and
 * replaceCatalogs swaps the list and returns to the first tab. The menu key opens a bottom
 * CenterMenuPanel whose contents depend on login state.
 */
package com.neusoft.qixuetong.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.form.NewsCatalogData;
import com.obletec.bplusc.login.LoginDialogHelper;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenPage;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.ScreenUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class NewsView extends TabViewPager implements MainScreenPage, TabLifecycle
{
	Context context;
	TabAdapter adapter;
	//这是当前的页面
	int currentTab;
	//之前的页面
	private int previousTab;
	private boolean resumed = true;
	ArrayList catalogs;
	String tabTag = "TAB_TAG_BOOKSTORE";
	CenterMenuPanel popup;
    private WindowManager windowManager;
	private WindowManager.LayoutParams popupParams;
	private CenterMenuItem popupConfig;
	private BroadcastReceiver receiver;
	private FragmentManager fragmentManager;
	
	//是否拦截触碰事件
	public static boolean touchEnabled = true;

	public NewsView(Context c, AttributeSet attrs)
	{
		super(c, attrs);
		
		context = c;
		initialize();
	}
	
	public NewsView(Context c, String tag){
		super(c, tag);
		
		context = c;
		tabTag = tag;
		initialize();
	}
	
	/**
	 * 启用菜单键，初始化标签并设置监听
	 * void
	 */
	private void initialize()
	{
		// 启用菜单键
		 try {
		        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		    } catch (NoSuchFieldException e) {
		    } catch (IllegalAccessException e) {
		    }
		
		// The menu-key flag above is found by reflection and skipped if missing or inaccessible;
		// tabs are set up before the change listener is attached.
		setupTabs();
		setTabChangeListener(new PageChangeListener(this));

	}
	
	/**
	 * 将栏目列表填充到适配器中去，包含栏目的名字和ID
	 */
	public final void setCatalogs(ArrayList list)
	{
		// Rejects a null or empty list, or one whose first entry has an empty catalogId; only the
		// first entry is checked.
		if (list == null || list.size() == 0 || TextUtils.isEmpty(((NewsCatalogData)list.get(0)).catalogId))
			throw new IllegalArgumentException();
		
		// The fragment manager is always re-fetched, so getContext() must be a FragmentActivity.
		fragmentManager = null;
		
		if (fragmentManager == null)
			fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
		this.catalogs = list;
		
		adapter = new TabAdapter(this, fragmentManager);
		
		setTabAdapter(adapter);
		
		refreshFragments();
	}
	
	@Override
	public void onResume()
	{
		// Re-applies the stored tab, then marks its fragment resumed; onPause clears the flag for
		// the same tab.
		setCurrentTab(currentTab, false);
		setFragmentResumed(currentTab, true);
	}
	
	@Override
	public void onPause()
	{
		setFragmentResumed(currentTab, false);
	}
	
	private void setFragmentResumed(int tab, boolean isResumed)
	{
		// Needs setCatalogs to have created adapter; only a missing fragments collection is
		// tolerated.
		if (adapter.fragments == null)
		{
			return;
		}
		Fragment fragment = (Fragment) adapter.fragments.get(tab);
		// Only NewsListFragment tabs receive the flag.
		if(fragment instanceof NewsListFragment)
			((NewsListFragment) fragment).setTabResumed(isResumed);
	}
	
	@Override
	public void onDestroy()
	{
		// Tears down in order: unregister any receiver, dismiss the popup, detach the tab
		// listener, then drop child views.
		if(receiver!=null)
			getContext().unregisterReceiver(receiver);
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
		
		setTabChangeListener(null);
		removeAllViews();
	}
	
	@Override
	public void onStop()
	{

	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
	}
	
	@Override
	public void sendRequest()
	{
	}
	
	@Override
	public void setResumed(boolean resumed)
	{
	}
	
	@Override
	public void updatePageVariables(HashMap queryMap)
	{
	}
	
	@Override
	public void savePageVariables()
	{
	}

	@Override
	public final void refreshFragments()
	{
		super.refreshFragments();
		// 先刷新当前页面，再刷新其他页面
		Fragment current = (Fragment) adapter.fragments.get(currentTab);
		refreshIfNeeded(current);
		for (Fragment f : (Collection<Fragment>) adapter.fragments.values())
		{
			// The identity check keeps the current fragment from being refreshed twice.
			if (current != f)
			{
				refreshIfNeeded(f);
			}
		}
	}

	private static void refreshIfNeeded(Object o)
	{
		if (o instanceof TabLifecycle)
		{
			((TabLifecycle) o).refreshFragments();
		}
	}
	
	public final void selectTab(int position)
	{
		// Pauses the previous tab and resumes the new one; previousTab starts at 0, so the first
		// call pauses tab 0.
		setFragmentResumed(previousTab, false);
		setFragmentResumed(position, true);

		previousTab = position;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// touchEnabled is static and shared by all instances; when false the pager never
		// intercepts and the superclass is not consulted.
		return touchEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean consumed = false;
		// Only a MENU key press is consumed; its release and every other key go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			
			 if (popup != null) {
                 popup.dismiss();
                 popup = null;
			 }


          if (popup == null) {

              // Type starts at 75; OPTION_LOGIN with a logged-in user gives 79, OPTION_LOGOUT
              // gives 76 when logged out and 80 when logged in.
              int type = 75;
              switch (LoginDialogHelper.getLoginOption()) {
              case OPTION_LOGIN:
                   if(AppConfig.isLoggedIn()){
                      type = 79;
                  }
                  break;
              case OPTION_LOGOUT:
            	  if(!AppConfig.isLoggedIn()){
                      type = 76;
                  }
            	  else{
            		  type=80;
            	  }
                  break;
              default:
                  break;
              }

              popupConfig = new CenterMenuItem();
              popupConfig.setStyle(type);

              popup = new CenterMenuPanel(context, popupConfig.getItemIcons(), popupConfig.getItemNames(),
                      popupConfig.getItemTags());
              popup.setVisibility(View.VISIBLE);

              switch (LoginDialogHelper.getLoginOption()) {
              case OPTION_LOGIN:
                  popup.setVisibility(View.VISIBLE);
                  break;
              case OPTION_LOGOUT:
                  popup.setVisibility(View.VISIBLE);
                  break;
              default:
                  break;
              }

              windowManager = ((Activity)context).getWindowManager();
              popup.setWindowManager(windowManager);
              //设置菜单的参数
              popupParams = new WindowManager.LayoutParams(ScreenUtil.getScreenWidth(context),
                      LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER,
                      PixelFormat.TRANSPARENT);
              // The panel spans the screen width, wraps its content height and is anchored
              // bottom-centre as an application panel.
              popupParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
              
              // The panel is then added to the window only when it has no parent, avoiding a
              // second add of an attached view.
              popup.setOnItemClickListener(menuClickListener);
          }

          // 显示菜单
          if(popup.getParent() == null)
        	  windowManager.addView(popup, popupParams); 
          consumed = true;

		}
		else
			consumed=super.dispatchKeyEvent(event);
		return consumed;
	}
	
	/**
	 * Field initializers run before the constructor bodies, so this exists before initialize().
	 */
	protected View.OnClickListener menuClickListener = new MenuClickListener(this);
	
	
	/**
	 * 用新获取到的栏目列表替换当前列表，并回到第一页
	 * 
	 * @param catalogs 表示这是获取到的目录
	 */
	public final void replaceCatalogs(ArrayList catalogs)
	{
		Logger.info("TabViewPager", "notifyDataSetChanged");
		// A null list is ignored; otherwise cached fragments are dropped, the old list is emptied
		// in place, tabs are rebuilt and the pager moves to tab 0.
		if (catalogs != null)
		{
			if( adapter != null && adapter.fragments != null  )
				adapter.fragments.clear();
			// 取出当前栏目的ID
			String currentCatalogId = null;
			if( this.catalogs != null && currentTab < this.catalogs.size() )
				currentCatalogId = ((NewsCatalogData) this.catalogs.get(currentTab)).catalogId;
			
			if (this.catalogs != null)
				this.catalogs.clear();

			this.catalogs = catalogs;
			refreshTabs();
			// 先设定到第一页
			setCurrentTab(0, true);
		}
	}
}
