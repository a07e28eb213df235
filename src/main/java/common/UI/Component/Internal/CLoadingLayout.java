/*
 * Header view for a pull-to-refresh list, made of a main label, an optional sub label and an
 * image. The mode picks the pull, refreshing and release label strings, and styled attributes may
 * override the text colours, background and image drawable. Callers move it through states:
 * onPullY turns the image in proportion to the pull, pullToRefresh and releaseToRefresh swap the
 * label, refreshing starts an endless spin and hides the sub label, and reset restores the pull
 * label and clears all rotation. Labels pass through Html.fromHtml except in the layout editor.
 */
package common.UI.Component.Internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import common.UI.Component.CPullToRefreshBase;
import common.UI.R;

@SuppressWarnings("deprecation")
public class CLoadingLayout extends FrameLayout {

	/**
	 * One full 360-degree turn takes 600 ms, and the turn repeats without end while refreshing.
	 */
	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 600;

	private final ImageView mHeaderImage;
	private final Matrix mHeaderImageMatrix;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;

	private float mRotationPivotX, mRotationPivotY;

	private final Animation mRotateAnimation;

	private String mPullLabel;
	private String mRefreshingLabel;
	private String mReleaseLabel;

	public CLoadingLayout(Context context, final CPullToRefreshBase.Mode mode, TypedArray attrs) {
		super(context);
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ui_common_pull_to_refresh_header, this);
		mHeaderText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) header.findViewById(R.id.pull_to_refresh_sub_text);
		mHeaderImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		// The MATRIX scale type makes the image draw through mHeaderImageMatrix, which onPullY
		// rotates.
		mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
		mHeaderImageMatrix = new Matrix();
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);

		final Interpolator interpolator = new LinearInterpolator();
		mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(interpolator);
		mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);

		switch (mode) {
			case PULL_UP_TO_REFRESH:
				mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
				mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
				mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
				break;
			default:
				mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
				mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
				mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
				break;
		}

		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
			ColorStateList colors = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
			// An attribute that exists but yields no colour list falls back to black.
			if (null == colors) {
				colors = ColorStateList.valueOf(Color.BLACK);
			}
			setTextColor(colors);
		}

		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderSubTextColor)) {
			ColorStateList colors = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
			if (null == colors) {
				colors = ColorStateList.valueOf(Color.BLACK);
			}
			setSubTextColor(colors);
		}

		// Try and get defined drawable from Attrs
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
			Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
			if (null != background) {
				setBackgroundDrawable(background);
			}
		}

		Drawable imageDrawable = null;
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
			imageDrawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		}

		// Used when the attribute is missing or holds no drawable.
		if (null == imageDrawable) {
			imageDrawable = context.getResources().getDrawable(R.drawable.com_pull_to_refresh);
		}
		setLoadingDrawable(imageDrawable);

		// Applies the pull label, clears rotation and sets the sub label's initial visibility.
		reset();
	}

	public void setLoadingDrawable(Drawable imageDrawable) {
		// Set Drawable, and save width/height
		mHeaderImage.setImageDrawable(imageDrawable);
		// The pivot is the drawable's intrinsic centre; a 48 by 48 drawable turns about (24, 24).
		mRotationPivotX = imageDrawable.getIntrinsicWidth() / 2f;
		mRotationPivotY = imageDrawable.getIntrinsicHeight() / 2f;
	}

	public void onPullY(float scaleOfLayout) {
		// A pull scale of 1.0 turns the image 90 degrees, and 0.5 turns it 45.
		final float angle = scaleOfLayout * 90f;
		mHeaderImageMatrix.setRotate(angle, mRotationPivotX, mRotationPivotY);
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);
	}

	public void pullToRefresh() {
		mHeaderText.setText(wrapHtmlLabel(mPullLabel));
	}

	public void refreshing() {
		mHeaderText.setText(wrapHtmlLabel(mRefreshingLabel));
		// The spin runs as a view animation, separate from the matrix rotation used while pulling.
		mHeaderImage.startAnimation(mRotateAnimation);
		mSubHeaderText.setVisibility(View.GONE);
	}

	public void releaseToRefresh() {
		mHeaderText.setText(wrapHtmlLabel(mReleaseLabel));
	}

	public void reset() {
		mHeaderText.setText(wrapHtmlLabel(mPullLabel));
		mHeaderImage.setVisibility(View.VISIBLE);
		// Stops the spin; resetImageRotation then drops any angle left from onPullY.
		mHeaderImage.clearAnimation();
		resetImageRotation();
		// The sub label stays shown only when it already holds text.
		mSubHeaderText.setVisibility(TextUtils.isEmpty(mSubHeaderText.getText()) ? View.GONE : View.VISIBLE);
	}

	private void resetImageRotation() {
		mHeaderImageMatrix.reset();
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);
	}

	private CharSequence wrapHtmlLabel(String label) {
		// In edit mode the raw string is returned rather than parsed HTML.
		if (!isInEditMode()) {
			return Html.fromHtml(label);
		} else {
			return label;
		}
	}

	/**
	 * Label setters only store the string; the visible text changes on the next state call.
	 */
	public void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	public void setSubHeaderText(CharSequence label) {
		if (TextUtils.isEmpty(label)) {
			mSubHeaderText.setText(null);
			mSubHeaderText.setVisibility(View.GONE);
		} else {
			// Prefixes the label with the last-update string and a space.
			mSubHeaderText.setText(getContext().getResources().getString(R.string.pull_to_refresh_last_update_time)
					+ " " + label);
			mSubHeaderText.setVisibility(View.VISIBLE);
		}
	}

	public void setSubTextColor(int color) {
		setSubTextColor(ColorStateList.valueOf(color));
	}

	public void setSubTextColor(ColorStateList color) {
		mSubHeaderText.setTextColor(color);
	}

	public void setTextColor(int color) {
		setTextColor(ColorStateList.valueOf(color));
	}

	/**
	 * Sets the sub label's colour too, so calling this after setSubTextColor overrides it; the
	 * constructor applies the sub colour second so that attribute wins.
	 */
	public void setTextColor(ColorStateList color) {
		mHeaderText.setTextColor(color);
		mSubHeaderText.setTextColor(color);
	}
}
