/*
 * Image view that sets its own layout height so the image keeps its aspect ratio at the current
 * width. The image size is recorded when a bitmap or resource is set, and the height is recomputed
 * then, after a layout change and after a width change. Example: a 400x200 image in a 1080px-wide
 * view gets height 1080 × 200 / 400 = 540.
 */
package common.UI.Component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CFillImageView extends ImageView
{
	private float imageWidth;
	private float imageHeight;
	
	public CFillImageView(Context context)
	{
		super(context);
	}

	public CFillImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CFillImageView(Context context, AttributeSet attrs,
	        int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
	        int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if (changed && imageWidth > 0)
		{
			final int width = right - left;
			// The new height is posted 100 ms later instead of being set inside the layout pass
			// that is still running.
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					int height = Math.round(width
					        * (imageHeight / imageWidth));
					ViewGroup.LayoutParams p = getLayoutParams();
					p.height = height;
					setLayoutParams(p);
				}
			}, 100);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Skips the first sizing (old width 0), a shrink to width 0 and any call before an image
		// size is known.
		if (w != 0 && oldw != 0 && imageWidth > 0)
		{
			h =
			        Math.round(w * (imageHeight / imageWidth));
			ViewGroup.LayoutParams p = getLayoutParams();
			p.height = h;
			setLayoutParams(p);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		imageWidth = bm.getWidth();
		imageHeight = bm.getHeight();

		// bm must be non-null. Before layout the width is 0, so the view is measured unspecified;
		// if the width is still 0, onLayout sets the height later.
		int width = getWidth();
		if (width == 0)
		{
			measure(0, 0);
			width = getMeasuredWidth();
		}

		if (width > 0)
		{
			int height = Math.round(width * (imageHeight / imageWidth));
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
		}

		super.setImageBitmap(bm);
	}

	@Override
	public void setImageResource(int resId)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the resource's width and height, without loading its pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resId, options);

		imageWidth = options.outWidth;
		imageHeight = options.outHeight;
		
		int width = getWidth();
		if (width == 0)
		{
			measure(0, 0);
			width = getMeasuredWidth();
		}

		if (width > 0)
		{
			int height = Math.round(width * (imageHeight / imageWidth));
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
		}

		super.setImageResource(resId);
	}
}
