package common.UI.Menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import common.Data.CEventInfo;
import common.Data.Network.CPacketData;
import common.UI.CInitManager;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.Logger;

import java.util.List;

/**
 * 3depth 메뉴영역 + 기능들이 표시되는 부분이 속함.
 */
public abstract class CSubContentFrameView extends CBaseView implements ISelectMenuListener{

	private static final String TAG = CSubContentFrameView.class.getSimpleName();

	private Context mContext;

	/** 3depth정보 */
	protected abstract CMenuFactory getSubMenuFactory();

	/** 레이아웃중 메뉴만 표시하는 부분 */
	private CSubMenuButtonFrameLayout mMenuFrame;

	/** 레이아웃중 자유롭게 전환이 되는 콘테츠부분 */
	private CAnimateContentsView mContentsView;

	private List<CMenuItemInfo> mMenuList;

	/**
	 * Every constructor calls initView(), which calls the abstract getSubMenuFactory(). That runs
	 * before subclass field initialisers, so a subclass must not rely on its own fields there.
	 */
	public CSubContentFrameView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CSubContentFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public CSubContentFrameView(Context context, Bundle bundle) {
		super(context, bundle);
		mContext = context;

		if (Logger.LOG) {
			Logger.info(TAG, "created:bundle=" + bundle);
		}
		initView();
	}

	/**
	 * initialize View
	 */
	private void initView() {
		CMenuItemInfo currentMenuItem = null;

		// inflate
		LayoutInflater.from(mContext).inflate(R.layout.ui_common_menu_contents_view, this);
		
		// Only the first entry from the factory is used. Its mMenuList must be non-empty, because
		// initView() reads element 0 unconditionally.
		mMenuList = getSubMenuFactory().makeMenuItemInfo().get(0).mMenuList;
		
		mMenuFrame = (CSubMenuButtonFrameLayout) findViewById(R.id.menu_frame_layout);
		mContentsView = (CAnimateContentsView) findViewById(R.id.contents_layout);

		// Content changes drive the menu strip. New-window items are skipped because they never
		// become the selected button.
		mContentsView.setOnContentsViewChangedListener(new CAnimateContentsView.ContentsViewChangedListener() {

			@Override
			public void onChange(View v, CMenuItemInfo menuItem) {
				if (menuItem.isNewWindow) {
					// 새창인 경우는 이벤트 전달하지 않는다.
					return;
				}

				// 현재 항목에 맞게 메뉴를 선택해준다.
				mMenuFrame.setMenuSelected(menuItem);
			}

			@Override
			public void onAnimaionStart() {

			}

			@Override
			public void onAnimaionEnd() {

			}
		});
		mContentsView.setUseAnimation(false);

		// 3depth 값이 없으면 걍 자동으로 첫번째 항목을 선택해준다
		int viewID = -1;
		// -1 means no requested item. Then only an item whose viewID is -1 could match, so
		// normally the first item is used.
		if (getBundle() != null) {
			viewID = getBundle().getInt("_intent_three_depth_id", -1);
		}

		if (Logger.LOG) {
			Logger.info(TAG, "viewID=" + viewID);
		}

		// 메뉴항목의 고유ID값이 있을 경우를 탐색
		final CMenuItemInfo firstMenuItemInfo = mMenuList.get(0);
		for (CMenuItemInfo item : mMenuList) {
			if (viewID == item.viewID) {
				currentMenuItem = CMenuItemInfo.getClonedMenuItemInfo(item);

				// 해당 정보가 3depth 아이디만 가지고 있을 경우가 있기 때문에 앞단에 Activity들이 구성해주어야
				// 할 번들값들을 합쳐준다
				CMenuFactory.transBundle(getBundle(), currentMenuItem.bundle);
				break;
			}
		}

		// 못찾을 경우 기본 항목을 넣어준다
		if (currentMenuItem == null) {
			currentMenuItem = firstMenuItemInfo;
		}

		// 인자로 들어온 정보가 새창으로 표시되어야 하는 경우에는 첫번째 정보를 넣어준다
		if (currentMenuItem.isNewWindow) {
			// mContext must be an Activity, or this cast throws ClassCastException. Results come
			// back through onLayoutActivityResult with the same request code as the click path.
			Activity activity = (Activity) mContext;
			Intent intent = new Intent(activity, CMenuNewWindowActivity.class);
			intent.putExtra("_intent_menu_info", currentMenuItem);
			activity.startActivityForResult(intent, CInitManager.REQUEST_CODE_NEWWINDOW_MENU);

			// 메뉴항목 초기화
			mMenuFrame.updateDataSource(mMenuList, firstMenuItemInfo);

			// Contents 초기화
			mContentsView.addContentsView(CMenuContentsFactory.loadContentView(mContext, firstMenuItemInfo));

		} else {
			// 메뉴항목 초기화
			mMenuFrame.updateDataSource(mMenuList, currentMenuItem);

			// Contents 초기화
			mContentsView.addContentsView(CMenuContentsFactory.loadContentView(mContext, currentMenuItem));
		}

		// 메뉴 클릭리스너를 생성해준다.
		mMenuFrame.setLayoutListener(new CSubMenuButtonFrameLayout.IMenuLayoutListener() {

			@Override
			public void onMenuSelected(View view, CMenuItemInfo menuItem) {

				// Each click merges this view's bundle into the item before it is shown.
				CMenuItemInfo cloneItem = CMenuItemInfo.getClonedMenuItemInfo(menuItem);

				// 현재 3depth에 대한 번들값을 추가로 넣어준다.
				CMenuFactory.transBundle(getBundle(), cloneItem.bundle);

				if (cloneItem.isNewWindow) {
					// 새창일경우는 새창으로 보여주는 Activity
					Intent intent = new Intent(mContext, CMenuNewWindowActivity.class);
					intent.putExtra("_intent_menu_info", cloneItem);

					Activity activity = (Activity) mContext;
					activity.startActivityForResult(intent, CInitManager.REQUEST_CODE_NEWWINDOW_MENU);
				} else {
					// Clicks that arrive during a transition are dropped rather than queued.
					if (!mContentsView.isAnimation()) {
						// view전환 중이 아닌경우에만 전환한다
						mContentsView.addContentsView(CMenuContentsFactory.loadContentView(mContext, cloneItem));
					}
				}
			}
		});

	}

	/**
	 * 전달된 번들의 3depth 항목이 현재 항목과 다르면 그 항목으로 전환한다.
	 */
	@Override
	public void doSelectMenu(Bundle subMenuExtra){

		if (Logger.LOG) {
			Logger.info(TAG, "doSelectMenu():bundle=" + subMenuExtra);
		}

		// getMenuItemInfo gives the last item when none matches
		int viewID = subMenuExtra.getInt("_intent_three_depth_id", -1);
		CMenuItemInfo item = getMenuItemInfo(viewID);
		if (item != null && item.viewID == viewID && viewID != getCurrentMenuItemInfo().viewID) {
			item = CMenuItemInfo.getClonedMenuItemInfo(item);
			CMenuFactory.transBundle(subMenuExtra, item.bundle);
			mContentsView.addContentsView(CMenuContentsFactory.loadContentView(mContext, item));
			setSelection(item);
		}
	}

	@Override
	public void setMenuSelect(int index) {
	}

	/** 현재 선택된 정보를 리턴 */
	@Override
	public CMenuItemInfo getCurrentMenuItemInfo() {
		return mMenuFrame.getSelectedMenu();
	}

	/**
	 * 선택된 메뉴를 메뉴영역에 설정한다.
	 *
	 * @param menuItemInfo
	 *            메뉴항목
	 */
	public void setSelection(CMenuItemInfo menuItemInfo) {

		if (Logger.LOG) {
			Logger.debug(TAG, "setSelection():menuItemInfo=" + menuItemInfo);
		}

		// 선택된 정보가 새창이 아닐경우에만 선택한다.
		if (!menuItemInfo.isNewWindow) {
			mMenuFrame.setMenuSelected(menuItemInfo);
		}
	}

	/**
	 * 3depth에 아이템항목(CMenuItemInfo)을 불러온다.
	 * 찾지 못하면 마지막 항목을 돌려준다.
	 *
	 * @param viewID
	 * @return
	 */
	public CMenuItemInfo getMenuItemInfo(int viewID) {

		// Returns null when mMenuList is empty.
		CMenuItemInfo item = null;
		final int count = mMenuList.size();
		for (int i = 0; i < count; i++) {
			item = (CMenuItemInfo) mMenuList.get(i);
			if (viewID == item.viewID) {
				break;
			}
		}

		return item;
	}

	// ///////////////////
	// Life Cycle 관련
	// ////////////////

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		if (mContentsView.getChildCount() > 0) {
			View childView = mContentsView.getCurrentView();
			// Assumes every child of the contents view is a CBaseView, or this cast throws
			// ClassCastException.
			return ((CBaseView) childView).onLayoutActivityResult(requestCode, resultCode, data);
		} else {
			return super.onLayoutActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onLayoutBackPressed() {

		// Returns false when there is nothing to go back to, so the activity handles back itself.
		if (mContentsView.canBack()) {
			final boolean isBack = mContentsView.goBack();
			if (isBack) {
				// 뒤로가기 정상적으로 처리된 경우 전환된 화면에 대해 초기화 해준다.
				updateViewFlag(0);
			}
			return isBack;
		} else {
			return false;
		}
	}

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		if (mContentsView.getChildCount() > 0) {
			((CBaseView) mContentsView.getCurrentView()).onUpdateEventChanged(eventInfo);
		}
	}

	@Override
	public void onUpdateEventChanged(CEventInfo[] arrEventInfo) {
		if (mContentsView.getChildCount() > 0) {
			((CBaseView) mContentsView.getCurrentView()).onUpdateEventChanged(arrEventInfo);
		}
	}

	@Override
	public void pauseView() {
		if (mContentsView.getChildCount() > 0) {
			((CBaseView) mContentsView.getCurrentView()).pauseView();
		}
	}

	@Override
	public void pushPacketData(CPacketData _packetData) {
		if (mContentsView.getChildCount() > 0) {
			((CBaseView) mContentsView.getCurrentView()).pushPacketData(_packetData);
		}
	}

	@Override
	public void resumeView() {
		if (mContentsView.getChildCount() > 0) {
			((CBaseView) mContentsView.getCurrentView()).resumeView();
		}
		// Redraws the strip in case the main stock firm setting changed while paused.
		mMenuFrame.updateView(mMenuList);
	}

	@Override
	public void setBundle(final Bundle bundle) {
		// the same menu opened again in place (CContentSwitcher.showCurrentView) may name another 3depth item
		doSelectMenu(bundle);
		if (mContentsView.getChildCount() > 0) {
			((CBaseView) mContentsView.getCurrentView()).setBundle(bundle);
		}
	}

	@Override
	public void updateViewFlag(final int viewFlag) {
		if (mContentsView.getChildCount() > 0) {
			((CBaseView) mContentsView.getCurrentView()).updateViewFlag(viewFlag);
		}
	}
}
