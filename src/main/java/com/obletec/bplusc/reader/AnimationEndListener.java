package com.obletec.bplusc.reader;

import android.view.View;
import android.view.animation.Animation;

/**
 * 面板滑动结束监听：给滑动的视图设定最终的可见性并结束过渡
 * When a slide ends, the slid view takes the visibility the slide was started for and the
 * panel's transition ends.
 */
final class AnimationEndListener implements Animation.AnimationListener {

	private final TtsMoreView view;
	private View target;
	private int endVisibility;

	AnimationEndListener(TtsMoreView ttsMoreView) {
		this.view = ttsMoreView;
	}

	/** 记下本次滑动的视图及结束后的可见性 */
	static void expect(TtsMoreView ttsMoreView, View target, int visibility) {
		AnimationEndListener listener = (AnimationEndListener) ttsMoreView.animListener;
		listener.target = target;
		listener.endVisibility = visibility;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (target != null) {
			target.setVisibility(endVisibility);
			target = null;
		}
		view.clearTransition();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
