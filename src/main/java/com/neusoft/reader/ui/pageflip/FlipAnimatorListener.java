package com.neusoft.reader.ui.pageflip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * 翻页动画：每一帧移动页面，放完后结束翻页
 * Moves the page on each animation frame and ends the flip when the animation ends.
 */
final class FlipAnimatorListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

	private final PageFlipWidget widget;

	FlipAnimatorListener(PageFlipWidget flipWidget) {
		this.widget = flipWidget;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		widget.onAnimationStep((Float) animation.getAnimatedValue());
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		widget.onAnimationEnd(animation);
	}
}
