/*
 * Hosts the promotion inside one container, showing either a ticker image with a close button or
 * the participle web view. Inflation waits for the first attach to the window, so mPromotionLayout
 * is null until then, and hidePickerView, isShow, showParticiple and showPickerView all need the
 * view to have been attached. showPickerView reads the promotion data from CPromotionManager: when
 * tickerImgYn is "Y" it builds the ticker, whose tap opens the participle view, and otherwise it
 * opens the participle view directly. Hiding clears the container, and isShow reports shown
 * exactly while the container has children.
 */
package common.UI.Promotion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import common.Data.Network.Res.CTR_EV07;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.Logger;

public class CPromotionPickerLayout extends CBaseView {
	private static final String TAG 	= CPromotionPickerLayout.class.getSimpleName();

	// Context
	private Context mContext;

	//Picker 레이아웃(ticker image + 닫기 버튼)
	private View mPickerLayout;

	//LayoutInflater
	private LayoutInflater mLayoutInflater;

	//Promotion 
	private LinearLayout mPromotionLayout;

	/**
	 * 생성자.
	 * 
	 * @param context 
	 */
	public CPromotionPickerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * view inflate 및 컴포넌트 초기화.
	 */
	private void initView()
	{
		mLayoutInflater = LayoutInflater.from(mContext);
		LinearLayout convertView 	= (LinearLayout)mLayoutInflater.inflate(R.layout.ui_promotion_layout, null, false); 
		mPromotionLayout 			= (LinearLayout)convertView.findViewById(R.id.promotion_layout);

		addView(convertView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Removing the children, not just hiding, is what makes isShow return false afterwards.
	 */
	public void hidePickerView(){
		setVisibility(GONE);
		mPromotionLayout.removeAllViews();
	}
	
	public boolean isShow()
	{
		// Reads child count, not visibility, so it tracks whether content was added since the last
		// hide.
		return mPromotionLayout.getChildCount() > 0;
	}


	/**
	 * Ui적인 컴포넌트 및 트리구조 생성.
	 */
	@Override
	protected void onFirstAttachedToWindow()
	{
		super.onFirstAttachedToWindow();
		initView();
	}

	/**
	 * back key 이벤트 처리.
	 * 
	 */
	@Override
	public boolean onLayoutBackPressed(){
		// While visible, back hides and clears the picker and consumes the key; otherwise the base
		// class decides.
		if( this.getVisibility() == View.VISIBLE ) {
			setVisibility(View.GONE);
			hidePickerView();
			return true;
		}
		else
			return super.onLayoutBackPressed();
	}

	//각종 이벤트 호출을 위한 action handler
	public IPickerActionListener mPickerActionListener = new IPickerActionListener() 
	{
		@Override
		public void onAction(int actionKey)
		{
			switch(actionKey)
			{
				case ACTION_HIDE_PICKER:
					hidePickerView();
					break;
				case ACTION_VIEW_PICKER:
					showPickerView();
					break;
			}
		}
	};
	/**
	 * Action codes shared by the layouts in this package; receivers ignore values they do not
	 * handle.
	 */
	public interface IPickerActionListener
	{
		/**Promotion 뷰 숨김**/
		public static final int ACTION_HIDE_PICKER  = 1;
		/**Promotion 뷰 표시**/
		public static final int ACTION_VIEW_PICKER  = 2;

		/**
		 * 액션 이벤트 처리.
		 *
		 * @param actionKey
		 */
		public void onAction(int actionKey);
	}

	/**
	 * CPromotionParticipleLayout(참여하기 뷰) 화면을 보여준다.
	 *
	 **/
	public void showParticiple() {
		setVisibility(View.VISIBLE);
		// Any failure while building the participle view is logged, leaving this view visible with
		// its container already emptied or only partly filled.
		try {
			mPromotionLayout.removeAllViews();
			CPromotionParticipleLayout promotionParticipleLayout = new CPromotionParticipleLayout(mContext, mPickerActionListener);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// The participle view is anchored bottom-centre, unlike the ticker, which sits on the
			// right.
			mPromotionLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

			mPromotionLayout.addView(promotionParticipleLayout, params);
		}
		catch(Exception e) {
			Logger.error(TAG, "showParticiple", e);
		}
	}

	/**
	 * Picker화면을 보여준다.
	 * 
	 **/
	public void showPickerView() {
		setVisibility(View.VISIBLE);
		CTR_EV07 promotiontData = CPromotionManager.getInstance(mContext).getPromotiontData();

		// Any value other than "Y", including null, skips the ticker and opens the participle view
		// directly.
		if("Y".equals(promotiontData.tickerImgYn))
		{
			mPickerLayout = (LinearLayout)mLayoutInflater.inflate(
					R.layout.ui_promotion_picker, null, false);

			ImageButton closeImageBtn = (ImageButton)mPickerLayout.findViewById(R.id.close_btn);

			closeImageBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{ 
					// Clickability is turned off during the synchronous hide and restored
					// afterwards, with any exception from the hide swallowed so the button is
					// always re-enabled.
					v.setClickable(false);
					try
					{
						hidePickerView();					}
					catch(Exception e)
					{
					}
					v.setClickable(true);
				}});

			LinearLayout promotionPickerLayout = (LinearLayout)mPickerLayout.findViewById(R.id.promotion_picker);

			// Without image bytes, the picker keeps its layout's own background and size.
			if(promotiontData != null && promotiontData.tickerImg != null && promotiontData.tickerImg.length > 0)
			{
				byte[] imgBytes = promotiontData.tickerImg;

				Bitmap tickerImgBm = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);

				Drawable tickerImgdrawable = new BitmapDrawable(mContext.getResources(), tickerImgBm);
				promotionPickerLayout.setBackgroundDrawable(tickerImgdrawable);
				// The picker is sized to the decoded bitmap's pixel size so the image is shown
				// unscaled.
				promotionPickerLayout.setLayoutParams(new LinearLayout.LayoutParams(tickerImgBm.getWidth(), tickerImgBm.getHeight()));
			}
			promotionPickerLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{ 
					v.setClickable(false);
					showParticiple();
					v.setClickable(true);
				}
			});

			//닫기 버튼 위치 지정
			if(promotiontData != null) {
				Point startPoint = new Point(promotiontData.p1X, promotiontData.p1Y);
				Point endPoint = new Point(promotiontData.p2X, promotiontData.p2Y);

				// The close button covers the rectangle from p1 to p2; for example p1=(10,20) and
				// p2=(50,60) give a 40 by 40 button offset 10 left and 20 top. If p2 is less than
				// p1 on an axis, the size on that axis is negative.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(endPoint.x-startPoint.x,endPoint.y-startPoint.y);
				layoutParams.leftMargin = startPoint.x;
				layoutParams.topMargin = startPoint.y;
				closeImageBtn.setLayoutParams(layoutParams);
			}

			// Any previous ticker or participle view is removed so only one child is ever shown.
			mPromotionLayout.removeAllViews();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			//Layout위치 지정
			mPromotionLayout.setGravity(Gravity.RIGHT);
			mPromotionLayout.addView(mPickerLayout, params);
		}
		else
		{
			showParticiple();
		}
	}
}
