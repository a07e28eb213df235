/*
 * Draws one rating star as an image that can be full, partly filled or empty. setRatingResource
 * and setUnitRatingValue each store their input and then call update. Nothing is drawn until both
 * resource ids are set. A partial star is drawn by copying the left part of the fill image onto a
 * transparent bitmap, with the empty image set as the background behind it.
 */
package common.UI.Component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CRatingBarUnit extends ImageView {
	public static final float FILL_VAL = 1.0f;
	public static final float EMPTY_VAL = 0.0f;
	/**
	 * Marks a resource id as not yet given; update does nothing while either id has this value.
	 */
	public static final int NOT_DEFINED_RES_ID = -1;
	
	// 별 그림 id
	private int mFillResId;
	private int mEmptyResId;
	
	// 별의 채워진 정도를 나타냄
	private float mUnitRating;
	public CRatingBarUnit(Context context) {
		super(context);
		mFillResId = NOT_DEFINED_RES_ID;
		mEmptyResId = NOT_DEFINED_RES_ID;
		mUnitRating = 0;
	}
	
	public CRatingBarUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillResId = NOT_DEFINED_RES_ID;
		mEmptyResId = NOT_DEFINED_RES_ID;
		mUnitRating = 0;
    }
	
	public CRatingBarUnit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFillResId = NOT_DEFINED_RES_ID;
		mEmptyResId = NOT_DEFINED_RES_ID;
		mUnitRating = 0;
    }
	
	/**
	 * Ratings of 1 or more show the fill image, and negative ratings show the empty image. For a
	 * 40px-wide fill image and a rating of 0.5, maxWidth is 20, so the left 20px are drawn into a
	 * 40px ARGB bitmap. A rating of 0.01 gives a maxWidth of 0, so the empty image is shown.
	 */
	private void update() {
		if (mFillResId == NOT_DEFINED_RES_ID || mEmptyResId == NOT_DEFINED_RES_ID) {
			return;
		} else if (mUnitRating >= FILL_VAL) {
			setImageResource(mFillResId);
		} else if (mUnitRating >= EMPTY_VAL) {
			Bitmap fillBitmap = BitmapFactory.decodeResource(getResources(), mFillResId);
			Bitmap changedBitmap = Bitmap.createBitmap(fillBitmap.getWidth(), fillBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(changedBitmap);
			
			Bitmap partialBitmap = null;
			int maxWidth;
			int maxHeight;
			
			maxWidth = (int)(fillBitmap.getWidth() * mUnitRating);
			maxHeight = fillBitmap.getHeight();
			
			if (maxWidth > 0 && maxHeight > 0) {
				partialBitmap = Bitmap.createBitmap(fillBitmap, 0, 0, maxWidth, maxHeight);
				canvas.drawBitmap(partialBitmap, 0, 0, new Paint());
				setImageBitmap(changedBitmap);
			} else {
				setImageResource(mEmptyResId);
			}
			
			// 비트맵 메모리 해제
			fillBitmap.recycle();
		} else {
			setImageResource(mEmptyResId);
		}
	}
	
	/**
	 * Rating Resource 설정
	 * @param fillResId : Fill Rating Resource Id
	 * @param emptyResId : Empty Rating Resource Id
	 */
	public void setRatingResource(int fillResId, int emptyResId) {
		mFillResId = fillResId;
		mEmptyResId = emptyResId;
		// The empty image is set as the background so that it shows through the transparent right
		// side of a partial star.
		setBackgroundResource(mEmptyResId);
		update();
	}
	
	/**
	 * Rating값 설정 (0.0f ~ 1.0f)
	 * @param rating : 0.0 (빈 별) ~ 1.0 (Fill)
	 */
	public void setUnitRatingValue(float rating) {
		// Values are not clamped; update treats values above 1 as full and values below 0 as
		// empty.
		mUnitRating = rating;
		update();
	}
}
