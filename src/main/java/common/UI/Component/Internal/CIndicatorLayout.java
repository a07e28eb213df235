/*
 * Small framed indicator that slides in or out from the bottom for PULL_UP_TO_REFRESH and from the
 * top for any other mode, with a matching background drawable. show and hide start the in and out
 * animations, and this view listens to them itself: either animation makes it VISIBLE as it
 * starts, the out animation sets GONE when it ends, and the animation is then cleared. isVisible
 * reports the direction of a running animation, so an indicator that is sliding out already counts
 * as hidden.
 */
package common.UI.Component.Internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import common.UI.Component.CPullToRefreshBase;
import common.UI.R;

public class CIndicatorLayout extends FrameLayout implements Animation.AnimationListener {

	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

	private Animation mInAnim, mOutAnim;
	private final Animation mRotateAnimation, mResetRotateAnimation;

	public CIndicatorLayout(Context context, final CPullToRefreshBase.Mode mode) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		int margin = getResources().getDimensionPixelSize(R.dimen.indicator_internal_padding);
		params.rightMargin = margin;
		params.leftMargin = margin;
		params.bottomMargin = margin;
		params.topMargin = margin;

		
		int animinid, animoutid, drawableid;
		// PULL_UP_TO_REFRESH takes the bottom animations and background; every other mode falls to
		// the top set.
		switch (mode) {
			case PULL_UP_TO_REFRESH:
				animinid = R.anim.slide_in_from_bottom;
				animoutid = R.anim.slide_out_to_bottom;
				drawableid = R.drawable.com_indicator_bg_bottom;
				break;
			default:
				animinid = R.anim.slide_in_from_top;
				animoutid = R.anim.slide_out_to_top;
				drawableid = R.drawable.com_indicator_bg_top;
				break;
		}
		
		setBackgroundResource(drawableid);
		
		mInAnim = AnimationUtils.loadAnimation(context, animinid);
		mInAnim.setAnimationListener(this);
		mOutAnim = AnimationUtils.loadAnimation(context, animoutid);
		mOutAnim.setAnimationListener(this);

		final Interpolator interpolator = new LinearInterpolator();
		// Turns from 0 to -180 degrees about the view's centre in 150 ms, and fillAfter holds the
		// final angle after it ends; the reset animation below runs the reverse turn.
		mRotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(interpolator);
		mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setFillAfter(true);

		mResetRotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mResetRotateAnimation.setInterpolator(interpolator);
		mResetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mResetRotateAnimation.setFillAfter(true);
	}

	public void hide() {
		startAnimation(mOutAnim);
	}

	public final boolean isVisible() {
		Animation currentAnim = getAnimation();
		// While an animation runs, only the in animation counts as visible.
		if (currentAnim != null) {
			return mInAnim == currentAnim;
		}

		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == mOutAnim) {
			setVisibility(View.GONE);
		} else if (animation == mInAnim) {
			setVisibility(View.VISIBLE);
		}
		// Clearing the animation makes getAnimation return null, so isVisible falls back to the
		// real visibility.
		clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// NO-OP
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Set even for the out animation so the slide-out can be seen before GONE is applied at
		// its end.
		setVisibility(View.VISIBLE);
	}

	public void pullToRefresh() {

	}

	public void releaseToRefresh() {

	}

	public void show() {
		startAnimation(mInAnim);
	}

}
