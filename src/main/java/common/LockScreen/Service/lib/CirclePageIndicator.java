/*
 * Draws evenly spaced outlined circles, one per page of the attached ViewPager's adapter, plus a
 * filled circle at the current page. The filled circle follows the swipe, or jumps when snap is
 * on. setViewPager makes this view the pager's page-change listener and seeds both page indexes.
 * The three callbacks update currentPage, pageOffset and snapPage, redraw, and forward each event
 * to the optional outside listener.
 */
package common.LockScreen.Service.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pager dots under the lock screen's index pager: one circle per page, the current page filled.
 * Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint pageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 3dp in pixels. Circle centres are 3 radii apart, and the minimum height is 4 radii.
	 */
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	/**
	 * Page of the last selection, drawn when snap is on; otherwise currentPage plus pageOffset is
	 * drawn.
	 */
	private int snapPage;
	private float pageOffset;
	private boolean snap;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
		pageFill.setStyle(Paint.Style.FILL);
		pageFill.setColor(0xFFFFFFFF);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(0xFF999999);
		setMinimumHeight((int) (radius * 4));
	}

	public void setFillColor(int fillColor) {
		pageFill.setColor(fillColor);
		invalidate();
	}

	/** With snap on, the filled circle jumps at the end of a swipe instead of following it. */
	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		// Attaching the same pager again changes nothing.
		if (viewPager == view)
			return;
		// The old pager's listener is cleared so it stops driving this view.
		if (viewPager != null)
			viewPager.setOnPageChangeListener(null);
		// Thrown after the old pager is detached, so a failed call leaves no pager listening.
		if (view.getAdapter() == null)
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = snapPage = view.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** The page currently shown. */
	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null)
			return;
		int count = viewPager.getAdapter().getCount();
		if (count == 0)
			return;
		float gap = radius * 3;
		// Centres the row. Example: 3 pages, radius 6px, width 300: the gap is 18 and the row
		// spans 36px, so it starts at (300 - 36) / 2 = 132, giving centres 132, 150 and 168.
		float start = (getWidth() - gap * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(start + i * gap, cy, radius, stroke);
		// Halfway through a swipe from page 1 to 2 (offset 0.5), the fill sits at 1.5 gaps,
		// between the two outlines.
		float page = snap ? snapPage : currentPage + pageOffset;
		canvas.drawCircle(start + page * gap, cy, radius, pageFill);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While scrolling, position is the leftmost visible page, so currentPage plus the offset
		// tracks the swipe.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Both indexes are set so snap mode moves its circle only on selection.
		currentPage = snapPage = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
