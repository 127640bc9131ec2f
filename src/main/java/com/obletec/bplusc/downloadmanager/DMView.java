/*
 * Download manager panel with two tabs, one for unfinished and one for finished downloads, each
 * with its own ListView and DownloadListAdapter over a list that this view fills. onRestart
 * reloads records from DownloadDao and splits them by status. It then puts the matching list or an
 * empty message into the container and registers a download broadcast receiver. onStop clears the
 * shown list and unregisters the receiver, and onDestroy drops the lists and adapters. The static
 * helpers take the view as an argument, and the constructor hands `this` to each separate listener
 * class it creates.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bysf.client.R;
import com.obletec.bplusc.database.DownloadDao;
import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadStatus;
import com.obletec.bplusc.reader.ui.ColorResolver;
import com.obletec.bplusc.reader.ui.ReaderAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class DMView extends LinearLayout implements DownloadLifecycle
{
	Context context;
	LinearLayout container;
	TextView downloadingTab;
	TextView completedTab;
	TextView emptyView;
	ListView downloadingListView; //下载中列表
	ListView completedListView; //下载完成列表
	/**
	 * Points at unfinishedList or finishedList itself, not a copy, so clearing it in onStop
	 * empties that backing list too; showCurrentView and isInCurrentList read it.
	 */
	List<DownloadData> currentList;
	String noContentTag = "mNoneContentViewTag";
	private List<DownloadData> unfinishedList;
	private List<DownloadData> finishedList;
	DownloadListAdapter downloadingAdapter;
	DownloadListAdapter finishedAdapter;
	DownloadDao downloadDao;
	ViewState viewState;
	/**
	 * -1 means no row is selected; removeFromDownloading keeps it in step when rows are removed.
	 */
	int selectedPosition = -1;
	private final int defaultState = 0;

	public DMView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		// 下载中、已完成两个标签，其下的 container 放当前列表或空视图
		LinearLayout tabs = new LinearLayout(context);
		downloadingTab = new TextView(context);
		downloadingTab.setText(R.string.dm_tab_downloading);
		// Field initializers, including the click listeners and the broadcast receiver declared
		// below the constructor, run right after super(), so they are already set when this body
		// hands them out.
		downloadingTab.setOnClickListener(unfinishedClickListener);
		completedTab = new TextView(context);
		completedTab.setText(R.string.dm_tab_completed);
		completedTab.setOnClickListener(finishedClickListener);
		tabs.addView(downloadingTab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		tabs.addView(completedTab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(tabs);
		container = new LinearLayout(context);
		container.setOrientation(VERTICAL);
		// Height 0 with weight 1 lets the container take all the space left under the tab row.
		addView(container, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		emptyView = new TextView(context);
		emptyView.setText(R.string.dm_empty);
		emptyView.setTag(noContentTag);
		downloadingListView = new ListView(context);
		completedListView = new ListView(context);
		downloadingListView.setOnItemClickListener(itemClickListener);
		completedListView.setOnItemClickListener(itemClickListener);
		unfinishedList = new ArrayList<DownloadData>();
		finishedList = new ArrayList<DownloadData>();
		downloadingAdapter = new DownloadListAdapter(context, unfinishedList);
		finishedAdapter = new DownloadListAdapter(context, finishedList);
		downloadingListView.setAdapter(downloadingAdapter);
		completedListView.setAdapter(finishedAdapter);
		downloadDao = DownloadDao.getInstance();
		viewState = ViewState.START_VIEW;
		// Starts on the downloading tab to match viewState START_VIEW; change both together, since
		// showCurrentView tests currentList for emptiness but viewState for which list to show.
		currentList = unfinishedList;
		// 创建时即载入列表并注册广播，与 onStop 的注销成对
		onRestart();
	}

	private AdapterView.OnItemClickListener itemClickListener = new DMViewItemClickListener(this);
	private OnClickListener unfinishedClickListener = new DMViewUnfinishedClickListener(this);
	private OnClickListener finishedClickListener = new DMViewFinishedClickListener(this);
	
	public final void showFileLostDialog(final DownloadData downloadData)
	{
		View view = LayoutInflater.from(context).inflate(
				R.layout.bookstore_dialog, null);
		((TextView) view.findViewById(R.id.TitleText)).setText(
		        context.getResources().getString(R.string.book_reader_exit_remind));
		TextView dialogText = (TextView) view.findViewById(R.id.DialogText);
		dialogText.setTextColor(ColorResolver.getColor(R.color.content_text_color));
		RelativeLayout checkboxLayout = (RelativeLayout) view.findViewById(R.id.DialogLinearLayout_checkbox);
		dialogText.setText(context.getResources().getString(R.string.download_complete_file_lost_alert_msg));
		// The layout's checkbox row is hidden, leaving only the message and the two buttons.
		checkboxLayout.setVisibility(View.GONE);
		
		final ReaderAlertDialog dialog = new ReaderAlertDialog(context, 2);
		// The retry listener receives both the dialog and the lost record; the cancel listener
		// receives only the dialog.
		dialog.setContent(view)
			.setPositiveButton(R.string.button_download, new DMViewRetryDialogListener(this, dialog, downloadData))
			.setNegativeButton(R.string.button_cancel, new DMViewCancelDialogListener(this, dialog));

		dialog.show();
	}
	
    final void refreshCurrentView(){
        // Only the adapter of the tab named by viewState is refreshed; any other state refreshes
        // neither.
        switch (viewState)
        {
            case START_VIEW:
                downloadingAdapter.refresh();
                break;
            case COMPLETED_VIEW:
                finishedAdapter.refresh();
                break;
            default:
                break;
        }
    }

	// matches by content id against the items of the current list
	static boolean isInCurrentList(DMView view, DownloadData downloadData)
	{
		boolean found = false;
		for (int i = 0; i < view.currentList.size(); i++)
		{
			// The argument's contentId must be non-null, since equals is called on it; the first
			// match ends the scan.
			if (downloadData.contentId.equals(view.currentList.get(i).contentId))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	// keeps the selected position in line after an item is removed from the downloading list
	static void removeFromDownloading(DMView view, DownloadData downloadData)
	{
		int position = view.downloadingAdapter.removeItem(downloadData);
		// Example: with row 3 selected, removing row 1 shifts the selection to 2, removing row 3
		// clears it to -1, and removing row 5 leaves it at 3.
		if (view.selectedPosition == position)
		{
			view.selectedPosition = -1;
		}
		else if (view.selectedPosition > position)
		{
			view.selectedPosition--;
		}
	}
    
	@Override
	public final void pauseDownload(DownloadData downloadData){
	    // Status is stored as the enum ordinal, the same encoding onRestart compares against, and
	    // is set on the record before DownloadManager.control receives it.
	    downloadData.status = DownloadStatus.DOWNLOAD_PAUSE.ordinal();
        DownloadManager.control(downloadData, DownloadAction.DOWNLOAD_PAUSE);
	}
	
	@Override
	public final void startDownload(DownloadData downloadData){
	    downloadData.status = DownloadStatus.DOWNLOAD_STARTING.ordinal();
        DownloadManager.control(downloadData, DownloadAction.DOWNLOAD_START);
	}
	
	@Override
	public void onResume()
	{

	}
	
	@Override
	public void onRestart()
	{
		//nice to sync the list every time
		finishedList.clear();
		unfinishedList.clear();
		
		// Only records whose content_type is 7 are loaded, sorted on download_time; the query runs
		// again on each call.
		List<DownloadData> list = downloadDao.query(
				"download.content_type = ?",
				new String[]
				{ "7" },
				" download.download_time ", true);

		for (int i = 0; i < list.size(); i++)
		{
			DownloadData downloadData = list.get(i);
            // Every status other than DOWNLOAD_FINISH, paused included, goes to the downloading
            // tab.
            if (downloadData.status == DownloadStatus.DOWNLOAD_FINISH.ordinal()){ //downloaded
                finishedList.add(downloadData);
            }
            else{
                unfinishedList.add(downloadData);
            }
		}
        
        finishedAdapter.setData(finishedList);
        downloadingAdapter.setData(unfinishedList);
        // Must follow the split, because showCurrentView picks the empty view by testing
        // currentList, which is one of the lists just filled.
        showCurrentView(this);
        refreshCurrentView();
		
		IntentFilter intentFilter = new IntentFilter("CLIENT_DOWNLOAD_NEWSPAPER_BROADCAST"
		        + "com.bysf.client");
		// Every registration here needs the matching unregister in onStop. The constructor runs
		// onRestart too, so each onStop follows a registration.
		this.context.registerReceiver(downloadCompleteReceiver, intentFilter);
	}
	
    private BroadcastReceiver downloadCompleteReceiver = new DMViewDownloadReceiver(this);

	@Override
	public void onStop()
	{
		// This empties the visible tab's backing list until onRestart reloads it.
		currentList.clear();
		// Android throws IllegalArgumentException for a receiver that is not registered, so onStop
		// must not run twice without an onRestart in between.
		context.unregisterReceiver(downloadCompleteReceiver);
	}

	@Override
	public void onDestroy()
	{
		//clear and remove variables and objects in memory
		if (unfinishedList != null)
		{
			unfinishedList.clear();
			unfinishedList = null;
		}
		if (finishedList != null)
		{
			finishedList.clear();
			finishedList = null;
		}
		if (downloadingAdapter != null)
		{
			downloadingAdapter.release();
			downloadingAdapter = null;
		}
		if (finishedAdapter != null)
		{
			finishedAdapter.release();
			finishedAdapter = null;
		}
	}

	// the empty view when the current list has no rows, else the list of viewState
	static void showCurrentView(DMView view)
	{
		// Emptiness is tested first, so either tab with no rows shows the same emptyView.
		if (view.currentList.isEmpty())
		{
			showEmptyView(view);
		}
		else if (view.viewState == ViewState.START_VIEW)
		{
			showDownloadingList(view);
		}
		else
		{
			showCompletedList(view);
		}
	}

	static void showEmptyView(DMView view)
	{
		// Each show method clears the container first, so it holds one child at a time and no view
		// is added while still attached here.
		view.container.removeAllViews();
		view.container.addView(view.emptyView);
	}

	static void showDownloadingList(DMView view)
	{
		view.container.removeAllViews();
		view.container.addView(view.downloadingListView);
	}

	static void showCompletedList(DMView view)
	{
		view.container.removeAllViews();
		view.container.addView(view.completedListView);
	}
}
