/*
 * Hosts a content switcher and a bottom menu bar, builds one content view per menu item and
 * records each visited item in a history tracker. Requests arrive through addContent, doSelectMenu
 * or, at first attach, setInitContent; each resolves a CMenuItemInfo and either launches
 * CMenuNewWindowActivity or swaps the switcher's view, inserts the item into the tracker under its
 * parent's viewID, and refreshes the sub-menu strip and parent label. onFirstAttachedToWindow must
 * inflate, find the switcher and build the menu bar and menu data before loading content, because
 * loading relies on all three. Lifecycle, input and data callbacks are forwarded to the switcher's
 * current child. The login state recorded at construction decides in onHistoryBack whether the
 * menu data is rebuilt.
 */
package common.UI.Menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.Network.CPacketData;
import common.UI.CCommonActivity;
import common.UI.CInitManager;
import common.UI.Component.Content.CBaseView;
import common.UI.Order.CMainStockFirmManager;
import common.UI.R;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * Frame view that hosts the content switcher and the menu bar, and tracks
 * the navigation history of the loaded menu contents.
 */
public abstract class CContentFrameView extends CBaseView implements IMenuBarlayoutListener,ISelectMenuListener {
	private static final String TAG = "CContentFrameView";
	
	/** Bundle key that forces the content view to be created again */
	public static final String BUNDLE_CREATE_CONTENT_FORCE = "bundle_create_content_force";
	
	/**
	 * Cast to Activity to start the new-window menu and to CCommonActivity for the all-menu
	 * button, so the view must be created with such an activity as its context.
	 */
	private final Context mContext;

	/**
	 * Shows the label of the parent of the current menu item, set in setMenuState.
	 */
	private TextView mTvMainMenu;
	private Button mWeekissueButton;

	/** Bundle passed at construction, used for the initial content */
	private Bundle mTempBundleInfo;
	
	/**
	 * Looked up after inflation, so it is null until onFirstAttachedToWindow runs; this is why
	 * most forwarding methods check it first.
	 */
	protected CContentSwitcher _contentSwitcher;
	/**
	 * Created in initOperation during construction, so it exists before any content is loaded.
	 */
	protected CContentTracker _menuTracker;
	
	protected CMenuButtonFrameLayout _subMenuFrameLayout;
	
	protected View _btnContentMenu;
	
	/** Login state the menu data was last built for */
	private boolean mLoginCheck;

	/**
	 * Its visibility is toggled as a side effect of getCurrentSubMenuList.
	 */
	protected LinearLayout mBottomTabMenu;
	
	/**
	 * Makes sure the initial content is loaded at most once, even if the first-attach callback
	 * runs again.
	 */
	protected boolean _isInit;
	
	protected CMenuFactory _menuFactory;
	/**
	 * Top-level items, each holding its children in mMenuList; lookups here search only these two
	 * levels.
	 */
	protected ArrayList<CMenuItemInfo> _menuDataSource;

	/**
	 * Every constructor records the context and runs initOperation; only the Bundle variant keeps
	 * a bundle for the initial content.
	 */
	public CContentFrameView( Context context ) {
		super( context );
		mContext = context;
		initOperation();
	}
	
	public CContentFrameView( Context context, AttributeSet attrs ) {
		super( context, attrs );
		mContext = context;
		initOperation();
	}
	
	public CContentFrameView( Context context, Bundle bundle ) {
		super( context, bundle );
		mContext = context;
		mTempBundleInfo = bundle;
		initOperation();
	}
	
	public void addContent (CMenuItemInfo naviInfo) {
		addContent( naviInfo, null );
	}
	
	protected void addContent(CMenuItemInfo naviInfo, Bundle bundle) {
		if (Logger.isDebug)
			Logger.debug(TAG, "addContent()");
		
		// A menu id that cannot be resolved falls back to the subclass's default content instead
		// of leaving the frame empty.
		if (naviInfo == null) {
			if (Logger.isDebug)
				ToastUtils.showToastWithDuration(getContext(), "\ud574\ub2f9 \uba54\ub274\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT);
			Logger.info(TAG, "addContent() - naviInfo is null, bundle=" + bundle);
			setInitContent();
			return;
		}
		
		// Runs before the view is built, so whatever transBundle places in naviInfo.bundle is seen
		// by makeLoadContentView, for example the force-create flag.
		CMenuFactory.transBundle(bundle, naviInfo.bundle);
		
		if (naviInfo.isNewWindow) {
			Intent i = new Intent(mContext, CMenuNewWindowActivity.class);
			// A new-window menu opens an activity with REQUEST_CODE_NEWWINDOW_MENU, and the history
			// and menu bar stay unchanged.
			i.putExtra("_intent_menu_info", naviInfo);
			((Activity) mContext).startActivityForResult(i, CInitManager.REQUEST_CODE_NEWWINDOW_MENU);
		}else {
			// A different id from the current history entry pushes a new view; the same id, e.g.
			// current 100 and request 100, reloads in place through initView.
			if (_menuTracker != null && (_menuTracker.getCurrentTracking() == null || _menuTracker.getCurrentTracking().viewID != naviInfo.viewID)){
				/* a different menu: move to the next view */
				_contentSwitcher.nextView(makeLoadContentView(_contentSwitcher, naviInfo), naviInfo);
			}else {
				_contentSwitcher.initView(makeLoadContentView(_contentSwitcher, naviInfo), naviInfo);
			}
			// History entries are recorded under the parent's viewID, which is also what
			// onSaveInstanceState writes as the two-depth id.
			_menuTracker.insertTracking(_menuFactory.getParentMenuItemInfo(naviInfo).viewID, naviInfo);
			setMenuState(naviInfo);
		}

		
	}
	
	@Override
	public void setMenuSelect(int menuResID) {
		// Does nothing until setMenuBar has created the sub-menu layout and data source; checks
		// each top-level item and then its children for the id.
		if (_subMenuFrameLayout != null && _menuDataSource != null) {
			for (CMenuItemInfo menuItemInfo : _menuDataSource) {
				if (menuResID == menuItemInfo.viewID) {
					_subMenuFrameLayout.setMenuSelectState(menuItemInfo);
					break;
				} else {
					for (CMenuItemInfo subMenuItemInfo : menuItemInfo.mMenuList) {
						if (menuResID == subMenuItemInfo.viewID) {
							_subMenuFrameLayout.setMenuSelectState(subMenuItemInfo);
							break;
						}
					}
				}
			}
		}
	}
	
	@Override
	public void changeOrientation(int orientation) {
		// Forwarded only when the switcher already holds a child, since getCurrentView has nothing
		// to return otherwise.
		if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			((CBaseView)_contentSwitcher.getCurrentView()).changeOrientation(orientation);
		}
	}

	protected void doInflate() {
		setOrientation(LinearLayout.VERTICAL);
		// Inflating with attachToRoot true adds the layout to this view, so later findViewById
		// calls must come after this.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ui_common_content_frame, this ,true);
	}

	/**
	 * Selects the menu given by the deepest depth id found in the bundle.
	 */
	@Override
	public void doSelectMenu(Bundle bundle){
		// Takes the deepest id present: a bundle with two-depth 5 and no three-depth key yields 5.
		// With no key at all, -1 is converted, and a null result ends in setInitContent.
		int menuId = bundle.getInt("_intent_three_depth_id", -1);
		if (menuId == -1) {
			menuId = bundle.getInt("_intent_two_depth_id", -1);
		}
		if (menuId == -1) {
			menuId = bundle.getInt("_intent_one_depth_id", -1);
		}
		CMenuItemInfo naviInfo = _menuFactory.convertMenuItemInfo(menuId);
		addContent(naviInfo, bundle);
	}
	
	/**
	 * Regist Component
	 */
	protected void setContentSwitcher() {
		// Needs doInflate to have run first, or findViewById finds nothing.
		_contentSwitcher = (CContentSwitcher) this.findViewById(R.id.common_ui_content_switcher);
	}
	
	/**
	 * Supplies the default content and also serves as the fallback whenever a menu id cannot be
	 * resolved.
	 */
	protected abstract void setInitContent();

	public void initWithContent(CMenuItemInfo menuItemInfo){
		// Uses the constructor bundle, which onFirstAttachedToWindow sets to null, so calls after
		// first attach pass a null bundle.
		initWithContent(menuItemInfo, mTempBundleInfo);
	}

	protected void initWithContent(CMenuItemInfo menuItemInfo, Bundle bundle){
		if (Logger.isDebug)
			Logger.debug(TAG, "initWithContent()");

		if (menuItemInfo == null) {
			if (Logger.isDebug)
				ToastUtils.showToastWithDuration(getContext(), "\ud574\ub2f9 \uba54\ub274\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT);
			Logger.info(TAG, "initWithContent() - naviInfo is null, bundle=" + bundle);
			setInitContent();
			return;
		}

		CMenuFactory.transBundle(bundle, menuItemInfo.bundle);

		if (menuItemInfo.isNewWindow) {
			Intent i = new Intent(mContext, CMenuNewWindowActivity.class);
			i.putExtra("_intent_menu_info", menuItemInfo);
			((Activity) mContext).startActivityForResult(i, CInitManager.REQUEST_CODE_NEWWINDOW_MENU);
		}else {
			_contentSwitcher.initView(makeLoadContentView(_contentSwitcher, menuItemInfo), menuItemInfo);
			// Unlike addContent, clears the history first, leaving the initial item as the only
			// entry.
			_menuTracker.clearTracking();
			_menuTracker.insertTracking(_menuFactory.getParentMenuItemInfo(menuItemInfo).viewID, menuItemInfo);
			setMenuState(menuItemInfo);
		}


	}


	/**
	 * Initializes the content with the menu given by the depth ids in the bundle.
	 */
	protected void setInitContent(Bundle bundle) {
		// 3depth
		int menuId = bundle.getInt("_intent_three_depth_id", -1);

		// 2depth
		if (menuId == -1) 
			menuId = bundle.getInt("_intent_two_depth_id", -1);

		// 1depth
		if (menuId == -1) 
			menuId = bundle.getInt("_intent_one_depth_id", -1);

		// Same three-then-two-then-one lookup as doSelectMenu, but it loads through
		// initWithContent, which also resets the history.
		CMenuItemInfo naviInfo = _menuFactory.convertMenuItemInfo(menuId);
		initWithContent(naviInfo, bundle);
	}
	
	protected void setMenuBar() {
		// Finds the menu views and wires their listeners; the final updateDataSourceFactory call
		// loads the factory and data source that setMenuState and getCurrentSubMenuList read.
		mBottomTabMenu = (LinearLayout) this.findViewById(R.id.bottom_tab_menu);
		mTvMainMenu = (TextView) findViewById(R.id.ui_tv_2depthmenuname);

		_subMenuFrameLayout = (CMenuButtonFrameLayout)findViewById(R.id.ui_layer_menuframe_sub);
		_subMenuFrameLayout.setLayoutListener(new CMenuButtonFrameLayout.ISubMenuLayoutListener() {
			@Override
			public void onSubMenuSelected(CMenuItemInfo subMenuItemInfo) {
				onSubMenuItemSelected(subMenuItemInfo);
			}

			@Override
			public void onSubMenuFocused() {
			}
		});
		
		_btnContentMenu = findViewById(R.id.ui_btn_content_menu);
		_btnContentMenu.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Asks for the current item at click time, so the full menu opens on whatever
				// content is shown then.
				CMenuItemInfo info = getCurrentMenuItemInfo();
				((CCommonActivity)mContext).showAllMenu(info);
			}			
		});
		
		updateDataSourceFactory();
	}

	private void setMenuSelectState(CMenuItemInfo naviInfo) {
		// Passes the sibling list of the group containing naviInfo and shows the parent's label.
		_subMenuFrameLayout.updateDataSource(getCurrentSubMenuList(naviInfo), naviInfo);
		mTvMainMenu.setText(_menuFactory.getParentMenuItemInfo(naviInfo).label);
	}
	
	private void setMenuState(CMenuItemInfo naviInfo) {
		_subMenuFrameLayout.updateDataSource(getCurrentSubMenuList(naviInfo), naviInfo);
		mTvMainMenu.setText(_menuFactory.getParentMenuItemInfo(naviInfo).label);
	}

	/**
	 * Returns the child list of the top-level item that equals or contains naviInfo: for a
	 * top-level id 10 with children 11 and 12, input 12 returns item 10's list. Returns null for a
	 * null input or an id not found at either level.
	 */
	private List<CMenuItemInfo> getCurrentSubMenuList(CMenuItemInfo naviInfo) {
		if (naviInfo == null) {
			return null;
		}

		// the bottom tab menu is hidden for menu 9010000
		if(naviInfo.viewID == 9010000) {
			mBottomTabMenu.setVisibility(View.GONE);
		} else {
			mBottomTabMenu.setVisibility(View.VISIBLE);
		}

		// Visibility is set before this search, so the bottom tab changes even when no group
		// matches.
		for (CMenuItemInfo menuItem : _menuDataSource) {
			if (naviInfo.viewID == menuItem.viewID) {
				return menuItem.mMenuList;
			} else {
				for (CMenuItemInfo subMenuItem : menuItem.mMenuList) {
					if ( naviInfo.viewID == subMenuItem.viewID) {
						return menuItem.mMenuList;
					}
				}
			}
		}

		return null;
	}

	protected void initOperation(){
		// Login state is recorded here and refreshed on rebuild, and onHistoryBack compares against it to decide
		// whether the menu data must be rebuilt.
		mLoginCheck = CMenuFactory.isLogin();
		// Cleared on every construction; onFirstAttachedToWindow sets it once the initial content
		// is loaded.
		_isInit = false;
		_menuTracker = new CContentTracker();
	}




	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();

		// Order matters: inflate, then find the switcher, then build the menu bar and data, then
		// load content.
		doInflate();
		setContentSwitcher();
		setMenuBar();
		
		if (_isInit==false) {
			// The saved bundle is used only when it carries a two-depth id or order link info;
			// otherwise the subclass default is loaded.
			if(mTempBundleInfo != null && (mTempBundleInfo.getInt("_intent_two_depth_id", -1) != -1 
					|| mTempBundleInfo.containsKey("_intent_order_link_info"))){
				setInitContent(mTempBundleInfo);
			} else {
				setInitContent();
			}
			_isInit = true;
			// Drops the constructor bundle so it is not applied again.
			mTempBundleInfo = null;
		}
	}
	
	private void updateDataSourceFactory() {
		// Replaces both the factory and its built item list; runs at setup and whenever the login
		// state has changed.
		_menuFactory = getMenuFactory();
		_menuDataSource = _menuFactory.makeMenuItemInfo();
	}
	
	protected abstract CMenuFactory getMenuFactory();
	
	@Override
	public CMenuItemInfo getCurrentMenuItemInfo() {
		// Prefers the content view's own answer when it implements ISelectMenuListener, else reads
		// the item stored in its tag; null when the switcher is not set.
		CMenuItemInfo info = null;
		
		if ( _contentSwitcher != null ) {
			View contentView = _contentSwitcher.getCurrentView();
			if (contentView instanceof ISelectMenuListener) {
				info = ((ISelectMenuListener)contentView).getCurrentMenuItemInfo();
			} else {
				info = (CMenuItemInfo)contentView.getTag();
			}
		}
		
		return info;
	}
	
	/**
	 * Returns a new content view for the menu, or null when an existing child
	 * with the same menu can be reused.
	 */
	protected CBaseView makeLoadContentView(ViewGroup inputView, CMenuItemInfo naviInfo) {
		CBaseView loadedView = null;
		
		// Finds the first child whose tag has the same viewID; such a child is reused by returning
		// null, unless forced.
		int position = -1;
		
		int childCount = inputView.getChildCount();
		for ( int index = 0; index < childCount; index++ ) {
			CMenuItemInfo info = (CMenuItemInfo) inputView.getChildAt(index).getTag();
			if ( info != null && info.viewID == naviInfo.viewID ) {
				position = index;
				break;
			}
		}
		
		if ( position != -1 ) {
			// Reuse is skipped when the force flag is set or loadPath lies outside common.UI: a
			// child with id 7 and loadPath common.UI.X without the flag returns null.
			if ( ( naviInfo.bundle != null && naviInfo.bundle.getBoolean(BUNDLE_CREATE_CONTENT_FORCE, false ) )
					|| (naviInfo.loadPath != null && !naviInfo.loadPath.startsWith("common.UI"))) {
				// Clearing the old child's tag keeps it from matching later searches, so only the
				// new view is found for this id.
				inputView.getChildAt(position).setTag(null);
				loadedView = CMenuContentsFactory.loadContentView(getContext(), naviInfo, this);
			}
		} else { 
			loadedView = CMenuContentsFactory.loadContentView(getContext(), naviInfo, this);
		}
		
		if ( Logger.isDebug )
			Logger.debug(TAG, "makeLoadContentView():loadedView=" + loadedView);
		
		return loadedView;
	}
	
	public void notifyPreContentPageOut() {
		// Lets the current content react before it is replaced; called before backView.
		if ( _contentSwitcher.getCurrentView() instanceof IContentPageEventListener ) ((IContentPageEventListener)_contentSwitcher.getCurrentView()).preContentPageOut();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Nothing is saved without history. For current 12 under parent 10 it writes two-depth 10
		// and three-depth 12; for current 10 it writes 10 and -1, which setInitContent reads back
		// in the same order.
		CMenuItemInfo naviInfo = _menuTracker.getCurrentTracking();
		if(naviInfo == null){
			return;
		}
		
		int twoDepthMenuId = _menuFactory.getParentMenuItemInfo(naviInfo).viewID;
		int threeDepthMenuId = -1;
		if(naviInfo.viewID != twoDepthMenuId){
			threeDepthMenuId = naviInfo.viewID;
		}
		outState.putInt("_intent_two_depth_id", twoDepthMenuId);
		outState.putInt("_intent_three_depth_id", threeDepthMenuId);
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		if ( _contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			return ((CBaseView)_contentSwitcher.getCurrentView()).onLayoutActivityResult(requestCode, resultCode, data);
		}
		
		return false;
	}

	@Override
	public void onLayoutRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onLayoutRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.debug(TAG,"onLayoutRequestPermissionsResult." + TAG);
		((CBaseView)_contentSwitcher.getCurrentView()).onLayoutRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onLayoutBackPressed() {
		boolean isBackKeyEvent = false;
		
		// The content view gets the back key first; if it consumes it, history is left unchanged.
		CBaseView contentView = (CBaseView) _contentSwitcher.getCurrentView();
		if ( ( contentView != null && contentView.onLayoutBackPressed() ) )
			return true;

		// When the check fails, the tracker's main-stock entries are cleared before stepping back.
		boolean isMainStockFirm = CMainStockFirmManager.getInstance().checkMainStockFirm(mContext);
		if (!isMainStockFirm) {
			_menuTracker.clearMainStockTracking();
		}

		// Returns false when history has no previous item, leaving the back key to the caller.
		CMenuItemInfo naviInfo = _menuTracker.getBackTracking();
		if ( naviInfo != null ) {
			isBackKeyEvent = true;
			notifyPreContentPageOut();
			_contentSwitcher.backView(makeLoadContentView(_contentSwitcher, naviInfo), naviInfo);
			setMenuState(naviInfo);
		}
		return isBackKeyEvent;
	}
	
	@Override
	public boolean onLayoutOptionsItemSelected(MenuItem item) {
		if ( _contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			return ((CBaseView)_contentSwitcher.getCurrentView()).onLayoutOptionsItemSelected(item);
		}
		
		return false;
	}

	@Override
	public boolean onLayoutPrepareOptionsMenu(Menu menu) {
		if ( _contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			return ((CBaseView)_contentSwitcher.getCurrentView()).onLayoutPrepareOptionsMenu(menu);
		}
		
		return false;
	}

	@Override
	public void onHistoryBack() {
		// A changed login state rebuilds the menu data and reapplies selection to the new list;
		// otherwise only the sub-menu view is refreshed.
		if (mLoginCheck != CMenuFactory.isLogin()) {
			mLoginCheck = CMenuFactory.isLogin();
			updateDataSourceFactory();
			// Refreshes the strip and label for the item still current in history, using the
			// rebuilt data.
			setMenuSelectState(_menuTracker.getCurrentTracking());

			if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
				((CBaseView)_contentSwitcher.getCurrentView()).onHistoryBack();
			}
		} else {
			if (_subMenuFrameLayout != null){ 
				CMenuItemInfo menuItemInfo = _menuTracker.getCurrentTracking();
				if(menuItemInfo != null ) {
					// Skipped when there is no history entry, so updateView never receives a null
					// item.
					_subMenuFrameLayout.updateView(getCurrentSubMenuList(menuItemInfo) , menuItemInfo);
				}
			}

			if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
				((CBaseView)_contentSwitcher.getCurrentView()).onHistoryBack();
			}
		}
	}

	@Override
	public void onAnimationEnd() {
	}
	
	@Override
	public void onAnimationStart() {
	}

	@Override
	public void onScreenOff() {
		// Like the other forwarders below, does nothing until the switcher holds a child.
		if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			((CBaseView)_contentSwitcher.getCurrentView()).onScreenOff();
		}
	}

	@Override
	public void onScreenOn() {
		if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			((CBaseView)_contentSwitcher.getCurrentView()).onScreenOn();
		}
	}

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			((CBaseView)_contentSwitcher.getCurrentView()).onUpdateEventChanged(eventInfo);
		}
	}
	
	@Override
	public void onUpdateEventChanged(CEventInfo[] eventInfo) {
		if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			((CBaseView)_contentSwitcher.getCurrentView()).onUpdateEventChanged(eventInfo);
		}
	}

	@Override
	public void pauseView() {
		if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			((CBaseView)_contentSwitcher.getCurrentView()).pauseView();
		}
	}

	@Override
	public void pushPacketData(CPacketData packetData) {
		// Only the current content view receives packets; other views in the switcher do not.
		if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			((CBaseView)_contentSwitcher.getCurrentView()).pushPacketData(packetData);
		}
	}

	@Override
	public void resumeView() {
		// Resume, like pause, reaches only the view currently shown.
		if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			((CBaseView)_contentSwitcher.getCurrentView()).resumeView();
		}
	}

	@Override
	public void updateViewFlag(int flag) {
		if (_contentSwitcher != null && _contentSwitcher.getChildCount() > 0) {
			((CBaseView)_contentSwitcher.getCurrentView()).updateViewFlag(flag);
		}
	}

}
