/*
 * Keeps the view's height in proportion to its bitmap, so the image fills the width without
 * distortion. setImageBitmap records the bitmap's size and sets the height from the current or
 * measured width. onLayout and onSizeChanged repeat the same calculation when the width changes
 * later. All three use height = round(width × imageHeight / imageWidth).
 */
package common.UI.Event;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CEventImageView extends ImageView {

    /**
     * Pixel size of the last bitmap set. Both stay zero until setImageBitmap runs, and the layout
     * callbacks check imageWidth before dividing by it.
     */
    private float imageWidth;
    private float imageHeight;

    public CEventImageView(Context context) {
        super(context);
    }

    public CEventImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CEventImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && imageWidth > 0) {
            final int width = right - left;
            // Posting the change applies the new height after the current layout pass instead of
            // inside it, 100 ms later.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    int h = Math.round(width * (imageHeight / imageWidth));
                    ViewGroup.LayoutParams lp = CEventImageView.this.getLayoutParams();
                    lp.height = h;
                    setLayoutParams(lp);
                }
            }, 100);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first sizing (oldw is 0) and any collapse to zero width. For example, a
        // 720×360 bitmap at width 1080 gives round(1080 × 0.5) = 540.
        if (w != 0 && oldw != 0) {
            if (imageWidth > 0) {
                int adjustedHeight = Math.round(w * (imageHeight / imageWidth));
                ViewGroup.LayoutParams lp = this.getLayoutParams();
                lp.height = adjustedHeight;
                setLayoutParams(lp);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.imageWidth = bm.getWidth();
        this.imageHeight = bm.getHeight();

        int viewWidth = getWidth();
        if (viewWidth == 0) {
            measure(0, 0);
            viewWidth = getMeasuredWidth();
        }

        if (viewWidth > 0) {
            int h = Math.round(viewWidth * (imageHeight / imageWidth));

            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = h;
            setLayoutParams(lp);
        }

        super.setImageBitmap(bm);
    }

}
