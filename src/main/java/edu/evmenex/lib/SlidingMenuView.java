package edu.evmenex.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its two children side by side: screen 0 is the menu, screen 1 the body (which holds
 * sliding_body). It starts on the body; scrollLeft slides the menu in, scrollRight slides it out.
 */
public class SlidingMenuView extends ViewGroup {

	private static final int SLIDE_DURATION = 300;

	private final Scroller mScroller;
	private int mCurrentScreen = 1;

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/** Shows the menu (screen 0). */
	public void scrollLeft() {
		snapToScreen(0);
	}

	/** Shows the body (screen 1). */
	public void scrollRight() {
		snapToScreen(1);
	}

	private void snapToScreen(int screen) {
		mCurrentScreen = screen;
		int dx = screenX(screen) - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, SLIDE_DURATION);
		invalidate();
	}

	/** The scroll offset at which the given screen shows: the body starts after the menu. */
	private int screenX(int screen) {
		return screen == 0 || getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredWidth();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = i == 0
					? getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width)
					: MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
			child.measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		if (mScroller.isFinished()) {
			scrollTo(screenX(mCurrentScreen), 0);
		}
	}
}
