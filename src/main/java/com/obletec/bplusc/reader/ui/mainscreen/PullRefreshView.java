/*
 * Pull-to-refresh container with a fixed-height header above the content, hidden by a negative top
 * padding. A downward drag that starts while the WebView is scrolled to the top is intercepted and
 * moves the header at half the finger's distance. Letting go once the header has been pulled past
 * its own height starts the refresh, and the view then ignores touches until onRefreshComplete
 * resets the state.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bysf.client.R;

/**
 * 下拉刷新控件：页面内容在顶部时下拉出提示头，拉过提示头高度后松开即开始刷新
 */
public class PullRefreshView extends LinearLayout {

	/**
	 * DONE is idle, PULL is below the trigger, RELEASE means letting go will refresh, and
	 * REFRESHING blocks all touch handling.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private TextView header;

	private WebView webView;

	private PullRefreshListener listener;

	private final int headerHeight;

	private final int touchSlop;

	private float startY;

	private int state = STATE_DONE;

	public PullRefreshView(Context context, FrameLayout content, WebView webView, PullRefreshListener listener) {
		super(context);
		this.webView = webView;
		this.listener = listener;
		setOrientation(VERTICAL);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// 50 dp in pixels; for example, a density of 2.0 gives a 100 px header.
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.pull_refresh_pull);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// An offset of 0 gives a top padding of minus the header height, which keeps the header
		// out of sight.
		setHeaderOffset(0);
	}

	// 提示头露出的高度，0为完全隐藏
	private void setHeaderOffset(int offset) {
		// An offset of 0 gives a padding of -headerHeight (hidden), an offset of headerHeight
		// gives 0 (fully shown), and larger offsets add space above the header.
		setPadding(0, offset - headerHeight, 0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The DOWN event also goes on to the children, so startY is recorded here for the
			// later move check.
			startY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// 只有内容已在顶部时才拦截下拉
			return webView != null && webView.getScrollY() == 0 && ev.getY() - startY > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Half the drag distance, never below 0; with a 100 px header, a 250 px drag gives
				// an offset of 125 and RELEASE, and the shown offset is capped at 200 px.
				int offset = (int) Math.max(0, (ev.getY() - startY) / 2);
				setHeaderOffset(Math.min(offset, headerHeight * 2));
				state = offset >= headerHeight ? STATE_RELEASE : STATE_PULL;
				header.setText(state == STATE_RELEASE ? R.string.pull_refresh_release : R.string.pull_refresh_pull);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == STATE_RELEASE) {
					state = STATE_REFRESHING;
					setHeaderOffset(headerHeight);
					header.setText(R.string.pull_refresh_refreshing);
					// The listener must call onRefreshComplete later, or this view keeps ignoring
					// touches.
					listener.pullRefreshStart();
				} else {
					// Released before the threshold: the header collapses and no refresh starts.
					onRefreshComplete();
				}
				break;
		}
		// Consuming every event keeps the rest of the gesture's move and up events coming to this
		// view.
		return true;
	}

	/** 刷新结束，收起提示头 */
	public void onRefreshComplete() {
		state = STATE_DONE;
		header.setText(R.string.pull_refresh_pull);
		setHeaderOffset(0);
	}

	public void release() {
		removeAllViews();
		webView = null;
		listener = null;
	}
}
