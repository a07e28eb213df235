package common.UI.Menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import common.UI.Order.CMainStockFirmManager;
import common.UI.R;

import java.util.List;

@SuppressLint("NewApi")
public class CSubMenuButtonFrameLayout extends HorizontalScrollView {

	private final Context mContext;

	private CMenuItemInfo mCurrentMenuItem;

	private IMenuLayoutListener mListener;

	/** 3Depth 메뉴를 담고 있을 컨테이너 */
	private LinearLayout mMenuContainer;

	/**
	 * Bounds from the last onLayout, in parent coordinates. mRight - mLeft is the visible width
	 * used for scrolling.
	 */
	private int mLeft, mTop, mRight, mBottom;

	/**
	 * 메인증권사 지정 여부
	 */
	private boolean mIsMainStockFirmed = false;

	public CSubMenuButtonFrameLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CSubMenuButtonFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CSubMenuButtonFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * 초기화~ 여기서는 3Depth 용 메뉴컨테이너를 추가시켜준다.
	 */
	private void init() {
		// Inflated without a root, so the layout params come from addView below.
		mMenuContainer = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ui_menu_3depth_menu_layout, null, false);
		addView(mMenuContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	/**
	 * 메뉴 버튼 생성
	 */
	private CSubMenuButton makeSubMenuButton(Context context, CMenuItemInfo menuItem) {
		CSubMenuButton button = new CSubMenuButton(context);
		button.setTag(menuItem);
		button.setText(menuItem.label);
		return button;
	}

	/**
	 * 메뉴보여주기
	 *
	 * @param menuInfo
	 */
	private void updateMenu(List<CMenuItemInfo> menuInfo) {
		// list clear
		if (mMenuContainer.getChildCount() > 0) {
			mMenuContainer.removeAllViews();
		}

		// 메인증권사체크
		mIsMainStockFirmed = CMainStockFirmManager.getInstance().checkMainStockFirm(mContext);

		// menu setting
		final int count = menuInfo == null ? 0 : menuInfo.size();
		CMenuItemInfo menuItem;
		for (int i = 0; i < count; i++) {
			menuItem = menuInfo.get(i);

			// 명칭이 없는 경우는 list에 추가 안시킴
			if (menuItem.label == null || menuItem.label.length() == 0) {
				continue;
			}

			// 메인증권사가 지정되지 않았으면 메인증권사에 대한 메뉴만 처리하지 않는다.
			if (!mIsMainStockFirmed) {
				if (CMainStockFirmManager.getInstance().isMenuForMainStockFirm(menuItem.viewID)) {
					continue;
				}
			}

			// list view setting
			CSubMenuButton view = makeSubMenuButton(mContext, menuItem);


			mMenuContainer.addView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

			// click listener
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the item from the tag, so each button reports its own menu item.
					CMenuItemInfo menuItem = (CMenuItemInfo) v.getTag();

					// 새창형태가 아닌경우에만 menu selected할 수 있도록 한다
					if (!menuItem.isNewWindow) {
						setMenuSelected(menuItem);
					}

					// do event
					if (mListener != null) {
						mListener.onMenuSelected(v, menuItem);
					}
				}
			});
		}
	}

	/**
	 * 메뉴셀렉션하기
	 */
	private void updateMenuSelectState() {

		CMenuItemInfo menuItem;

		final int count = mMenuContainer == null ? 0 : mMenuContainer.getChildCount();
		for (int i = 0; i < count; i++) {

			// display
			View v = mMenuContainer.getChildAt(i);
			if(v instanceof CSubMenuButton){

				final CSubMenuButton item = (CSubMenuButton) v ;

				menuItem = (CMenuItemInfo) v.getTag();
				// Matched by viewID, not by reference, so cloned items still select their button.
				if (mCurrentMenuItem != null && menuItem.viewID == mCurrentMenuItem.viewID) {
					// 선택된 메뉴만 색상처리
					item.setSelected(true);
					// 스크롤 이동
					// 전메뉴와 선택된 메뉴의 좌표가 겹치는 경우가 있어서 개별 선언하지 않음
					// 0.1초 딜레이를 주어서 애니메이션 효과?를 보여준다
					this.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Scrolls only as far as needed to bring the button fully into view.
							// Example: scrollX 0, width 300, button 250..380 scrolls to 0 + (380 -
							// 300) = 80.
							final int left = item.getLeft();

							if (left > getScrollX()) {
								// 중간에 걸려 있는 메뉴인 경우에는 스크롤뷰의 width 값보다 뒤로간다
								if (item.getRight() <= (getScrollX() + mRight - mLeft)) {
									return;
								}

								smoothScrollTo(
										getScrollX() + (item.getRight() - (getScrollX() + mRight - mLeft)), 0);
							} else {
								smoothScrollTo(item.getLeft(), 0);
							}
						}
					}, 100);

				} else {
					item.setSelected(false);
				}
			}

		}

	}

	public int getMenuLayerHeight() {
		// Both getters return 0 before the first onLayout.
		return Math.abs(mTop - mBottom);
	}

	public int getMenuLayerWidth() {
		return Math.abs(mRight - mLeft);
	}

	/**
	 * 이전에 터치된 정보를 가져온다.
	 */
	public CMenuItemInfo getSelectedMenu() {
		return mCurrentMenuItem;
	}

	/**
	 * 메인증권사가 지정되었는지 확인
	 *
	 * @return
	 */
	public boolean isMainStockFirmed() {
		return mIsMainStockFirmed;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;


		final int height = getMenuLayerHeight();

		// The container is stretched to this view's full height at its measured width.
		mMenuContainer.layout(0, 0,
				mMenuContainer.getMeasuredWidth(), height);

		this.setPadding(0, 0, 0, 0);

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 메뉴 리스너 생성
	 *
	 * @param listener
	 */
	public void setLayoutListener(IMenuLayoutListener listener) {
		mListener = listener;
	}

	/**
	 * 자신이 가지고 있는 선택메뉴 정보를 설정한다.
	 *
	 * @param menuItemInfo
	 *            선택된 메뉴정보
	 */
	public void setMenuSelected(CMenuItemInfo menuItemInfo) {
		mCurrentMenuItem = menuItemInfo;
		updateMenuSelectState();
	}

	/**
	 * 메뉴정보를 이용하여 하단의 메뉴를 표시해준다
	 *
	 * @param menuInfo
	 */
	public void updateDataSource(List<CMenuItemInfo> menuInfo) {
		updateMenu(menuInfo);
		// Leaves no button selected.
		setMenuSelected(null);
	}

	/**
	 * 메뉴정보를 이용하여 하단의 메뉴를 표시해준다
	 *
	 * @param updateMenuInfo
	 * @param selectedInfo
	 */
	public void updateDataSource(List<CMenuItemInfo> updateMenuInfo, CMenuItemInfo selectedInfo) {
		updateMenu(updateMenuInfo);
		setMenuSelected(selectedInfo);
	}

	/**
	 * 메인증권사 지정 상태가 바뀐 경우 메뉴를 다시 그린다.
	 *
	 * @param menuInfo
	 */
	public void updateView(List<CMenuItemInfo> menuInfo) {

		// A null list leaves the current buttons untouched.
		if(menuInfo == null){
			return;
		}

		final boolean newFirmState = CMainStockFirmManager.getInstance().checkMainStockFirm(mContext);

		// Rebuilds only when the firm state changed since the last updateMenu. The rebuild stores
		// the new state, so repeated calls do nothing until it changes again.
		if(newFirmState != mIsMainStockFirmed){
			// 메인증권사 등록 신청 상태가 바뀌어야 메뉴를 다시 그려야하는 경우
			updateMenu(menuInfo);

			// 메뉴선택 상태 업데이트(반드시 새로운 menu설정후 해줘야하는 로직입니다;)
			updateMenuSelectState();
		}

	}

	public interface IMenuLayoutListener {

		public void onMenuSelected(View v, CMenuItemInfo menuItemInfo);
	}
}
