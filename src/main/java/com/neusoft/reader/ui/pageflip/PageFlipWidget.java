/*
 * Draws page flips from the PageFlipManager bitmaps and turns touches into flips. A flip starts
 * only when the listener's onFlipStart accepts it. finishFlip then animates the offset to the page
 * edge or back to 0, and endFlip resets the widget and reports onFlipFinished. The static
 * animating field holds the widget that stopAnimation can stop.
 */
package com.neusoft.reader.ui.pageflip;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 翻页控件：显示 PageFlipManager 的页面位图。横向拖动时页面跟着手指移动，松手后翻过去或退回；
 * 点击左边三分之一翻到上一页，右边三分之一翻到下一页（中间留给阅读器的菜单）。
 * Shows the page bitmaps; a drag or a tap on either side third flips the page.
 */
public class PageFlipWidget extends View {

	/** 状态：控件有了新的大小，页面要重新排版和绘制 */
	public static final int STATE_RESIZED = 1;

	private static final long FLIP_DURATION = 300;

	/** 正在播放翻页动画的控件 */
	private static PageFlipWidget animating;

	private final int touchSlop;
	private PageFlipListener listener;
	private boolean animated = true;
	/** 进行中的翻页 */
	private FlipPage flipPage = FlipPage.CUR_PAGE;
	/** 翻动的页面的横向位移 */
	private float offset;
	private float downX;
	private boolean dragging;
	private boolean refused;
	private boolean rollingBack;
	private ValueAnimator animator;

	public PageFlipWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageFlipListener(PageFlipListener flipListener) {
		this.listener = flipListener;
	}

	/**
	 * 是否播放翻页动画；不播放时页面立即换过去
	 */
	public void setAnimated(boolean animate) {
		this.animated = animate;
	}

	/**
	 * 没有进行中的翻页
	 */
	public boolean isIdle() {
		return flipPage == FlipPage.CUR_PAGE && animator == null;
	}

	/**
	 * 停止正在播放的翻页动画（不再报告翻页结束），控件回到空闲
	 */
	public static void stopAnimation() {
		PageFlipWidget widget = animating;
		animating = null;
		if (widget != null && widget.animator != null) {
			ValueAnimator running = widget.animator;
			// Clearing animator before cancel makes onAnimationEnd ignore the cancelled animator,
			// so no onFlipFinished is reported.
			widget.animator = null;
			running.cancel();
			widget.flipPage = FlipPage.CUR_PAGE;
			widget.offset = 0;
			widget.invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		PageFlipManager.getInstance().setSize(w, h);
		if (listener != null) {
			listener.onFlipStateChanged(flipPage, STATE_RESIZED);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		PageFlipManager manager = PageFlipManager.getInstance();
		Bitmap current = manager.getBitmap(FlipPage.CUR_PAGE);
		if (current == null) {
			return;
		}
		// 下一页：当前页向左移出，露出下面的下一页；上一页：上一页从左边盖上来
		if (flipPage == FlipPage.NEXT_PAGE) {
			canvas.drawBitmap(manager.getBitmap(FlipPage.NEXT_PAGE), 0, 0, null);
			canvas.drawBitmap(current, offset, 0, null);
		} else if (flipPage == FlipPage.PRE_PAGE) {
			canvas.drawBitmap(current, 0, 0, null);
			// At offset 0 the previous page sits fully off the left edge; at an offset equal to
			// the width it covers the view.
			canvas.drawBitmap(manager.getBitmap(FlipPage.PRE_PAGE), offset - getWidth(), 0, null);
		} else {
			canvas.drawBitmap(current, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 新的触摸打断动画：退回的页面直接回到原处，翻过去的页面直接翻完
			if (animator != null) {
				if (rollingBack) {
					// Cancelling also ends the animator, so endFlip reports the rollback as
					// finished.
					animator.cancel();
				} else if (listener != null) {
					// A flip that was moving forward is reported through onFlipCancel instead.
					listener.onFlipCancel(flipPage);
				}
			}
			downX = x;
			dragging = false;
			refused = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - downX;
			// A drag begins once the finger passes the touch slop while no animation runs.
			// Leftward movement asks for the next page and rightward for the previous one. A
			// refusal blocks further tries until the next down event.
			if (!dragging && !refused && animator == null && Math.abs(dx) > touchSlop) {
				dragging = startFlip(dx < 0 ? FlipPage.NEXT_PAGE : FlipPage.PRE_PAGE);
				refused = !dragging;
			}
			if (dragging) {
				// Clamps the offset so the page moves only in the flip's direction; for example, a
				// next-page drag with dx +50 stays at 0.
				offset = flipPage == FlipPage.NEXT_PAGE ? Math.min(0, dx) : Math.max(0, dx);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: a width of 1080 gives a threshold of 270, so releasing at offset -200 rolls
			// back and releasing at -300 completes the flip.
			if (dragging) {
				dragging = false;
				// 移动不到四分之一宽时退回
				finishFlip(Math.abs(offset) < getWidth() / 4);
			} else if (!refused && animator == null && Math.abs(x - downX) <= touchSlop) {
				// Thirds use integer division: with width 1080, x below 360 goes to the previous
				// page, x above 720 to the next, and a tap in the middle does nothing here.
				FlipPage page = x < getWidth() / 3 ? FlipPage.PRE_PAGE
						: x > getWidth() * 2 / 3 ? FlipPage.NEXT_PAGE : null;
				if (page != null && startFlip(page)) {
					finishFlip(false);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				finishFlip(true);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private boolean startFlip(FlipPage page) {
		if (listener == null || !listener.onFlipStart(page)) {
			return false;
		}
		flipPage = page;
		offset = 0;
		return true;
	}

	/**
	 * 翻完（页面移出）或退回（rollBack）；有动画时动画放完再结束
	 */
	private void finishFlip(boolean rollBack) {
		rollingBack = rollBack;
		if (!animated) {
			endFlip();
			return;
		}
		// Next pages leave to the left at the negative width; previous pages arrive from the left
		// at the positive width.
		float target = rollBack ? 0 : flipPage == FlipPage.NEXT_PAGE ? -getWidth() : getWidth();
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(FLIP_DURATION);
		FlipAnimatorListener animatorListener = new FlipAnimatorListener(this);
		animator.addUpdateListener(animatorListener);
		animator.addListener(animatorListener);
		animating = this;
		animator.start();
	}

	final void onAnimationStep(float value) {
		offset = value;
		invalidate();
	}

	final void onAnimationEnd(Animator ended) {
		// Only the widget's current animator may end the flip; an animator detached by
		// stopAnimation is ignored.
		if (ended == animator) {
			endFlip();
		}
	}

	private void endFlip() {
		FlipPage page = flipPage;
		animator = null;
		if (animating == this) {
			animating = null;
		}
		flipPage = FlipPage.CUR_PAGE;
		offset = 0;
		invalidate();
		// The target page is read before flipPage is reset, so the listener learns which flip
		// finished.
		listener.onFlipFinished(page, rollingBack);
	}
}
