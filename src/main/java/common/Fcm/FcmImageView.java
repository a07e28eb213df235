/*
 * Adjusts the view's height to keep the bitmap's aspect ratio: setImageBitmap records the bitmap
 * size, and layout and size changes recompute height as width × originalHeight / originalWidth.
 * Until a bitmap is set, originalWidth stays 0, and every resize path skips it.
 */
package common.Fcm;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FcmImageView extends ImageView {

	private float originalWidth;
	private float originalHeight;

	public FcmImageView(Context context) {
		super(context);
	}

	public FcmImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FcmImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && originalWidth > 0) {
			final int width = right - left;
			// The height update runs 100 ms later instead of changing layout params during the
			// current layout pass.
			postDelayed(new Runnable() {
				public void run() {
					// For example, a 300 px wide view showing a 600×400 bitmap gets 300 ×
					// (400/600) = 200 px.
					int adjustedHeight = Math.round(width * (originalHeight / originalWidth));
					ViewGroup.LayoutParams params = getLayoutParams();
					params.height = adjustedHeight;
					setLayoutParams(params);
				}
			}, 100);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first sizing, where oldw is 0, is skipped; onLayout and setImageBitmap handle that
		// case.
		if (w != 0 && oldw != 0) {
			if (originalWidth > 0) {
				int adjustedHeight = Math.round(w * (originalHeight / originalWidth));
				ViewGroup.LayoutParams params = getLayoutParams();
				params.height = adjustedHeight;
				setLayoutParams(params);
			}
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		originalWidth = bm.getWidth();
		originalHeight = bm.getHeight();

		int width = getWidth();

		if (width == 0){
			// Both specs 0 mean UNSPECIFIED, so the view is measured at its own preferred width
			// when it has not been laid out yet.
			measure(0, 0);
			width = this.getMeasuredWidth();
		}

		if (width > 0) {
			int adjustedHeight = Math.round(width * (originalHeight / originalWidth));
			ViewGroup.LayoutParams params = this.getLayoutParams();
			params.height = adjustedHeight;
			this.setLayoutParams(params);
		}

		// The height is already set before the bitmap reaches the base ImageView.
		super.setImageBitmap(bm);
	}
}
