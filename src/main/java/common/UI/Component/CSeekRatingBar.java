/*
 * Draws a marker image that slides along a bar according to rate divided by maxRate. An empty
 * spacer on each side splits the free width by weight, while the marker keeps its own width.
 * hideData parks the current rate in a view tag and shows zero. showData restores that rate and
 * clears the tag. clearData discards the parked value and resets to zero.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.UI.R;
import common.util.DataUtils;

public class CSeekRatingBar extends LinearLayout {
	private static final double DEFAULT_MAX_RATE = 100.0;
	private ImageView mDummyLeftView;
	private ImageView mDummyRightView;
	private ImageView mRateView;
	private double mMaxRate = DEFAULT_MAX_RATE;
	private double mRate;

	public CSeekRatingBar(Context context) {
		super(context);

		initView();
	}

	public CSeekRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public CSeekRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	private void initView(){
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.int_graph_bar01);
		setPadding(0,0,0,0);

		mDummyLeftView = new ImageView(getContext());
		// Starting weights of 0 on the left and 1 on the right place the marker at the left edge
		// until a rate is set.
		LayoutParams dummyLeftLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		dummyLeftLayoutParams.weight = (float)0.0D;
		addView(mDummyLeftView, dummyLeftLayoutParams);

		mRateView = new ImageView(getContext());
		mRateView.setBackgroundResource(R.drawable.int_graph_bar01_p);

		LayoutParams rateLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(mRateView, rateLayoutParams);

		mDummyRightView = new ImageView(getContext());
		LayoutParams dummyRightLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		dummyRightLayoutParams.weight = (float)1.0D;
		addView(mDummyRightView, dummyRightLayoutParams);
	}

	private void updateView(){
		// Only the space left after the marker's wrap-content width is shared by the weights. For
		// example, rate 25 with max 100 gives left 0.25 and right 0.75, so the marker starts a
		// quarter of the way into that free space.
		double rate = mRate / mMaxRate;

		LayoutParams dummyLeftLayoutParams = (LayoutParams)mDummyLeftView.getLayoutParams();
		dummyLeftLayoutParams.weight = (float)rate;
		mDummyLeftView.setLayoutParams(dummyLeftLayoutParams);

		LayoutParams dummyRightLayoutParams = (LayoutParams)mDummyRightView.getLayoutParams();
		dummyRightLayoutParams.weight = (float)(1.0F - dummyLeftLayoutParams.weight);
		mDummyRightView.setLayoutParams(dummyRightLayoutParams);
	}

	public void clearData(){
		setTag(R.integer.masking_tag_key, null);
		setRate(0.0);
	}

	public double getMaxRate(){
		return mMaxRate;
	}

	public double getRate(){
		return mRate;
	}

	/**
	 * A non-null tag means the bar is already hidden. Returning here stops a second call from
	 * overwriting the saved rate with the displayed 0.
	 */
	public void hideData(){
		if (getTag(R.integer.masking_tag_key) != null)
			return;

		setTag(R.integer.masking_tag_key, mRate);

		setRate(0.0);
	}

	/**
	 * This does not call updateView, so a new maximum shows only on the next setRate or
	 * setResources.
	 */
	public void setMaxRate(double maxRate){
		mMaxRate = maxRate;
	}

	public void setRate(double rate){
		mRate = rate;
		updateView();
	}

	public void setResources(int id, int rateId){
		setBackgroundResource(id);
		// Setting a background can apply the drawable's own padding, so padding is reset to keep
		// the children flush with the edges.
		setPadding(0,0,0,0);
		mRateView.setBackgroundResource(rateId);
		updateView();
	}

	public void showData(){
		if (getTag(R.integer.masking_tag_key) == null)
			return;

		// The tag holds the rate boxed by hideData, and it is read back through its string form.
		double rate = DataUtils.parseDouble(getTag(R.integer.masking_tag_key).toString());

		setTag(R.integer.masking_tag_key, null);

		setRate(rate);
	}
}
