/*
 * A horizontally scrolling strip of fixed-width menu buttons, one per labeled menu item.
 * updateMenu rebuilds the buttons from a list, and each button's tag holds its CMenuItemInfo. A
 * tap selects that item, unless it opens a new window, and then notifies the listener. Selection
 * restyles every button and scrolls the selected one into view, using the bounds recorded in
 * onLayout. The badge flags and the push menu-id list are kept so that updateMenu can put the
 * badges back after a rebuild.
 */
package common.UI.Menu.Favorite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import common.UI.Menu.CMenuItemInfo;
import common.UI.R;
import common.util.DisplayUtil;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 자주쓰는 메뉴 래핑 레이아웃
 */

@SuppressLint("NewApi")
public class CFavoriteMenuFrameLayout extends HorizontalScrollView {

	private static final String TAG = CFavoriteMenuFrameLayout.class.getSimpleName();

	private final Context mContext;
	private IMenuLayoutListener mListener;
	private CMenuItemInfo mCurrentMenuItem;
	/**
	 * Bounds from the last onLayout call; all four stay 0 until the first layout pass.
	 */
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;
	private LinearLayout mMenuContainer;
	
	// Push badge
	private boolean mIsShowBadge; // 뱃지 노출 여부
	private boolean mIsShowEventBadge; // 이벤트 뱃지 노출 여부
	private boolean mIsShowRecommendBadge; // 추천서비스 뱃지 노출 여부
	/**
	 * Menu ids from the first showBadge call, reapplied by updateMenu after buttons are rebuilt.
	 */
	private ArrayList<String> mMenuIdList;

	public CFavoriteMenuFrameLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CFavoriteMenuFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CFavoriteMenuFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init() {
		setFillViewport(true);
		View view = LayoutInflater.from(mContext).inflate(R.layout.ui_menu_favorite_layout, null, false);
	
		mMenuContainer = (LinearLayout) view;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mMenuContainer, lp);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	
	/**
	 * The tag carries the item, so click handling, selection and findView all read the item back
	 * from the button itself.
	 */
	private CFavoriteMenuButton makeSubMenuButton(Context context, CMenuItemInfo item, boolean isFirst) {
		CFavoriteMenuButton btnitem = new CFavoriteMenuButton(context, isFirst);
		btnitem.setTag(item);
		btnitem.setImageResource(item.selectedResID);
		return btnitem;
	}

	
	/**
	 * 라벨이 있는 메뉴만 버튼으로 구성
	 * @param list
	 */
	private void updateMenu(List<CMenuItemInfo> list) {
		if (mMenuContainer.getChildCount() > 0) {
			mMenuContainer.removeAllViews();
		}

		// isFirst is true only for the first item that gets a button, not for list index 0: for [A
		// (no label), B, C], B is built as first.
		boolean isFirst = true;
		int size = list == null ? 0 : list.size();
		// 메뉴 버튼 width
		int subMenuBtnWidth =  DisplayUtil.dipToPx(mContext, 72.0F);
		for (int i = 0; i < size; i++) {
			CMenuItemInfo item = list.get(i);
			// Items with a null or empty label get no button and cannot be selected or badged.
			if (item.label == null || item.label.length() == 0) continue;
			
			CFavoriteMenuButton child = makeSubMenuButton(mContext, item, isFirst);
			if (isFirst) isFirst = false;

			// Every button is 72dp wide, so the container is 72dp times the button count wide and
			// scrolls when that exceeds the view.
			LayoutParams lp = new LayoutParams(subMenuBtnWidth, LayoutParams.MATCH_PARENT);
			mMenuContainer.addView(child, lp);

			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CMenuItemInfo info = (CMenuItemInfo)view.getTag();
					// New-window items still reach the listener but leave the current selection
					// and highlight unchanged.
					if(!info.isNewWindow) {
						setMenuSelected(info);
					}
					if (mListener != null) mListener.onMenuSelected(view, info);
				}
			});
		}
		
		// The buttons were just recreated and carry no badges, so each flag that is still set is
		// applied again.
		if (mIsShowRecommendBadge)
			showBadgeRecommend();
		if (mIsShowEventBadge)
			showBadgeEvent();
		if (mIsShowBadge)
			showBadge(mMenuIdList);
	}

	
	/**
	 * 선택된 메뉴 스타일링
	 */
	private void updateMenuSelectState() {
		int size = mMenuContainer == null ? 0 : mMenuContainer.getChildCount();
		for (int i = 0; i < size; i++) {
			View child = mMenuContainer.getChildAt(i);
			if (child instanceof CFavoriteMenuButton) {
				final CFavoriteMenuButton btnitem = (CFavoriteMenuButton) child;
				CMenuItemInfo item = (CMenuItemInfo) btnitem.getTag();
				// Matching is by viewID, so an equal item that is a different object still counts
				// as selected; with no current item, every button is deselected.
				if (mCurrentMenuItem != null && item.viewID == mCurrentMenuItem.viewID) {
					btnitem.setSelected(true);
					// 선택된 버튼이 보이도록 스크롤
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if(btnitem.getLeft()>getScrollX()){
								if(btnitem.getRight()>getScrollX()+mRight-mLeft){
									smoothScrollTo(getScrollX()+(btnitem.getRight()-(getScrollX()+mRight-mLeft)),0);
								}else{
									return;
								}
							}else{
								smoothScrollTo(btnitem.getLeft(),0);
							}
						}
					}, 100L);
				} else {
					btnitem.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * Returns the first button whose item viewID equals menuid, or null if no button has that
	 * viewID.
	 */
	public CFavoriteMenuButton findView(int menuid) {
		int size = mMenuContainer == null ? 0 : mMenuContainer.getChildCount();
		for (int i = 0; i < size; i++) {
			View v = mMenuContainer.getChildAt(i);
			if (v instanceof CFavoriteMenuButton) {
				CFavoriteMenuButton btn = (CFavoriteMenuButton)v;
				if (((CMenuItemInfo)btn.getTag()).viewID == menuid) return btn;
			}
		}
		return null;
	}

	/**
	 * 세로모드 기준, 메뉴영역 높이 (탭을 표시하는 부분의 기준 높이)
	 */
	public int getMenuLayerHeight() {
		// Returns 0 before the first layout.
		return Math.abs(mTop - mBottom);
	}
	
	
	/**
	 * 세로모드 기준, 메뉴영역 넓이 
	 */
	public int getMenuLayerWidth() {
		return Math.abs(mRight - mLeft);
	}
	
	
	/**
	 * 현재 선택된 메뉴정보
	 */
	public CMenuItemInfo getSelectedMenu() {
		return mCurrentMenuItem;
	}
	
	/**
	 * 뱃지 Event 숨기기
	 */
	public void hideBadgeEvent() {
		if(Logger.enabled) Logger.debug(TAG, "hideBadgeEvent()");
		mIsShowEventBadge = false;
		// The event badge belongs to whichever button has viewID 7000000; clearing the flag stops
		// updateMenu from restoring it.
		CFavoriteMenuButton eventBtn = findView(7000000);
		if (eventBtn != null)
			eventBtn.hideBadge();
	}
	
	public void hideBadgeRecommend() {
		if(Logger.enabled) Logger.debug(TAG, "hideBadgeRecommend()");
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mLeft = l;
		mTop = t;
		mRight = r;
		mBottom = b;

		// The container is placed at its measured width and the full height of this view before
		// the superclass lays out, so the row spans the strip's height.
		mMenuContainer.layout(0, 0, mMenuContainer.getMeasuredWidth(), getMenuLayerHeight());
		setPadding(0, 0, 0, 0);
		super.onLayout(changed, l, t, r, b);
	}
	
	public void setLayoutListener(IMenuLayoutListener l) {
		mListener = l;
	}

	public void setMenuSelected(CMenuItemInfo item) {
		mCurrentMenuItem = item;
		updateMenuSelectState();
	}
	
	/**
	 * @param menuidList 푸시메시지로 수신한 menuid 목록
	 */
	public void showBadge(ArrayList<String> menuidList) {
		if(Logger.enabled) Logger.debug(TAG, "showBadge");
		// Each entry must parse as an int, because Integer.parseInt throws otherwise. Ids with no
		// matching button are skipped.
		for (int seq = 0; seq < menuidList.size(); seq++) {
			CFavoriteMenuButton menuBtn = findView(Integer.parseInt(menuidList.get(seq)));
			if (menuBtn != null) {
				menuBtn.showBadge();
			}
		}
		
		// Only the first list is stored; later calls badge their buttons now but do not replace
		// what updateMenu reapplies.
		if(!mIsShowBadge) {
			mMenuIdList = menuidList;
			mIsShowBadge = true;
		}
	}

	/**
	 * 이벤트 뱃지 표시
	 */
	public void showBadgeEvent() {
		if(Logger.enabled) Logger.debug(TAG, "showBadgeEvent()");
		// The flag is set even when no button matches yet, so a later updateMenu still shows the
		// badge.
		mIsShowEventBadge = true;
		CFavoriteMenuButton eventBtn = findView(7000000);
		if (eventBtn != null)
			eventBtn.showBadge();
	}
	
	public void showBadgeRecommend() {
		if(Logger.enabled) Logger.debug(TAG, "showBadgeRecommend()");
	}
	
	public void updateDataSource(List<CMenuItemInfo> list) {
		// The buttons are rebuilt first so that setMenuSelected styles the new buttons.
		updateMenu(list);
		setMenuSelected(null);
	}

	public void updateDataSource(List<CMenuItemInfo> list, CMenuItemInfo selected) {
		updateMenu(list);
		setMenuSelected(selected);
	}

	/**
	 * 메뉴 선택 이벤트 리스너
	 */
	public static interface IMenuLayoutListener {
		void onMenuSelected(View parent, CMenuItemInfo item);
	}
}
