/*
 * Draws a fill bar whose coloured part grows from the left edge in proportion to rate divided by
 * maxRate, with an empty spacer taking the rest of the width. hideData parks the current rate in a
 * view tag and shows an empty bar. showData restores that rate and clears the tag. clearData
 * discards the parked value.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import common.UI.R;
import common.util.DataUtils;

public class CSimpleRatingBar extends LinearLayout {
	private static final double DEFAULT_MAX_RATE = 100.0;
	private View mDummyView;
	private View mRateView;
	private double mMaxRate = DEFAULT_MAX_RATE;
	private double mRate;

	public CSimpleRatingBar(Context context) {
		super(context);

		initView();
	}

	public CSimpleRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public CSimpleRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	private void initView(){
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.int_graphbar_bg);
		setPadding(0,0,0,0);

		mRateView = new View(getContext());
		mRateView.setBackgroundResource(R.drawable.int_graphbar_in_y);

		// Both children are zero-width, so the weights alone split the full width; the starting
		// weights 0 and 1 show an empty bar.
		LayoutParams rateLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		rateLayoutParams.weight = (float)0.0D;
		addView(mRateView, rateLayoutParams);

		LayoutParams dummyLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		dummyLayoutParams.weight = (float)1.0D;
		mDummyView = new View(getContext());
		addView(mDummyView, dummyLayoutParams);
	}

	private void updateView(){
		// For example, rate 40 with max 200 gives weights 0.2 and 0.8, so the fill covers a fifth
		// of the bar.
		double rate = mRate / mMaxRate;

		LayoutParams rateLayoutParams = (LayoutParams)mRateView.getLayoutParams();
		rateLayoutParams.weight = (float)rate;
		mRateView.setLayoutParams(rateLayoutParams);

		LayoutParams dummyLayoutParams = (LayoutParams)mDummyView.getLayoutParams();
		dummyLayoutParams.weight = (float)(1.0F - rateLayoutParams.weight);
		mDummyView.setLayoutParams(dummyLayoutParams);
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
	 * This guard keeps the first saved rate when hideData is called twice, instead of saving the
	 * displayed 0.
	 */
	public void hideData(){
		if (getTag(R.integer.masking_tag_key) != null)
			return;

		setTag(R.integer.masking_tag_key, mRate);

		setRate(0.0);
	}

	/**
	 * The bar is not redrawn here; the new maximum applies from the next setRate or setResources.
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
		// The padding is reset after the background change because a background drawable can bring
		// its own padding.
		setPadding(0,0,0,0);
		mRateView.setBackgroundResource(rateId);
		updateView();
	}

	public void showData(){
		if (getTag(R.integer.masking_tag_key) == null)
			return;

		// The value read here is the boxed rate that hideData stored, parsed back from its string
		// form.
		double rate = DataUtils.parseDouble(getTag(R.integer.masking_tag_key).toString());

		setTag(R.integer.masking_tag_key, null);

		setRate(rate);
	}
}
