package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import common.UI.R;
import common.util.DataUtils;

import java.util.ArrayList;

public class CRatingBar extends LinearLayout {
	private Context mContext;
	private ArrayList<CRatingBarUnit> mList;
	
	private final int mStarNum = 5;
	private final float mMaxRating = 10.0f;
	private float mRating;
	public CRatingBar(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public CRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
	
	private void init() {
		setOrientation(HORIZONTAL);
		mRating = 0;
		mList = new ArrayList<CRatingBarUnit>();
	}
	
	/**
	 * 평점 값을 초기화합니다.
	 */
	public void clearData() {
		// 값을 숨기기 위한 태그에 널 값을 넣어준다
		setTag(R.integer.masking_tag_key, null);
		// Clearing the tag first means a later showData finds nothing to restore.
		setRating(0f);
	}
	
	/**
	 * 평점 값을 가져옵니다.(값이 보이도록 처리되어 있어도 실제 값을 가져올 수 있습니다.)
	 */
	public float getRating() {
		return mRating;
	}
	
	/**
	 * 평점 값을 숨기고 빈 별들만을 표시합니다.
	 */
	public void hideData() {
		if (getTag(R.integer.masking_tag_key) != null && mRating == 0f) {
			return;
		}
		
		//값을 숨기기 위한 태그에 값을 넣어준다
		setTag(R.integer.masking_tag_key, mRating);
		setRating(0f);
	}
	
	/**
	 * 값을 표시해주기 위한 설정을 합니다. (기존에 설정된 값은 다 지워집니다.)
	 * @param starWidth
	 * @param starHeight
	 * @param marginLeft
	 * @param fileResId Fill된 별 그림 id
	 * @param emptyResId Empty 별 그림 id
	 */
	public void setConfig(int starWidth, int starHeight, int marginLeft, int fileResId, int emptyResId) {
		removeAllViews();
		mList.clear();
		
		LayoutParams childParam = new LayoutParams(starWidth, starHeight);
		childParam.setMargins(marginLeft, 0, 0, 0);
		
		for (int i = 0; i < mStarNum; ++i) {
			CRatingBarUnit unit = new CRatingBarUnit(mContext);
			unit.setRatingResource(fileResId, emptyResId);
			// The first star gets no left margin, so the row starts flush.
			if (i > 0) {
				addView(unit, childParam);
			} else {
				addView(unit, new ViewGroup.LayoutParams(starWidth, starHeight));
			}
			mList.add(unit);
		}
	}
	
	/**
	 * RatingBar의 입력 값을 설정합니다.
	 * @param rating : rating값 [0 : -> 최대 평점 값]
	 */
	public void setRating(float rating) {
		mRating = rating;
		
		// Each star covers 2 points. For rating 7: unitMax 3 and remainVal 1, so stars 0 to 2 are
		// full, star 3 is half and star 4 is empty. For rating 10, unitMax is 5 and all five stars
		// are full.
		int unitMax = (int)(mRating / 2);
		float remainVal = mRating % 2;
		
		// setConfig must have run first. With mList empty, get(0) throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < mStarNum; ++i) {
			if (i == unitMax) {
				mList.get(i).setUnitRatingValue(CRatingBarUnit.FILL_VAL * (remainVal / 2));
			} else if (i < unitMax) {
				mList.get(i).setUnitRatingValue(CRatingBarUnit.FILL_VAL);
			} else {
				mList.get(i).setUnitRatingValue(CRatingBarUnit.EMPTY_VAL);
			}
		}
	}
	
	/**
	 * 숨겨져 있던 평점 값을 표시합니다.
	 */
	public void showData() {
		if (getTag(R.integer.masking_tag_key) == null) {
			return;
		}
		
		// The tag holds the Float stored by hideData, read back through its string form.
		float tagRating = DataUtils.parseFloat(getTag(R.integer.masking_tag_key).toString());
		
		setTag(R.integer.masking_tag_key, null);
		
		setRating(tagRating);
	}
}
