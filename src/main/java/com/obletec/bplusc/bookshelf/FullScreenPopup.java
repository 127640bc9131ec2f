/*
 * Shows a full-size popup window over a parent view, placed just below the status bar, and keeps
 * at most one instance alive between show and dismiss.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public final class FullScreenPopup {

	private PopupWindow mPopup;

	@SuppressWarnings("deprecation")
	public final void show(Context context, View parentView) {
		// Dismissing the earlier popup first means a repeated show call does not leave an orphaned
		// window on screen.
		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}
		mPopup = new OverlayPopupWindow(context);
		mPopup.setWidth(LayoutParams.FILL_PARENT);
		mPopup.setHeight(LayoutParams.FILL_PARENT);
		// With clipping off, the window may extend past the screen edge, so a full-height window
		// shifted down by the status bar keeps its full height.
		mPopup.setClippingEnabled(false);

		int statusBarHeight = 0;
		// The platform's status_bar_height dimension is looked up by name; a resourceId of 0 means
		// it was not found.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(
					resourceId);
		}
		// fall back to 50px when the status bar height is unknown
		int popHeight = 50;
		popHeight = statusBarHeight == 0 ? popHeight : statusBarHeight;
		mPopup.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, popHeight);
	}

	@SuppressWarnings("deprecation")
	public final void dismiss() {
		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}
	}

	@SuppressWarnings("deprecation")
	public final boolean isShowing() {
		if (mPopup != null && mPopup.isShowing()) {
			return true;
		}
		return false;
	}
}
