/*
 * Hosts exactly one child layout: an order content frame while the user is logged in, or a login
 * frame otherwise, and forwards orientation, animation, back-press, activity-result, save-state,
 * screen and packet events to it. updateView checks the login state, keeps the child if it already
 * matches, or swaps in a new one and reports whether it built one. Constructors call it with
 * viewOnly true, while menu selection calls it with false and then forwards the bundle only to a
 * child that was kept. mBundle is the bundle any newly built child receives.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.WelriDex.WRTStock.UI.Login.CLoginContentFrameView;

import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.Menu.CContentFrameView;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Menu.ISelectMenuListener;
import common.util.Logger;

public class COrderMain extends CBaseView implements ISelectMenuListener, IContentPageEventListener {
	private static final String TAG = "COrderMain";
	private Context mContext;
	/**
	 * The current child; every constructor sets it through initView, but each forwarding method
	 * still checks for null.
	 */
	private IBaseLayout mCurrentLayout;
	/**
	 * Bundle used to build the next child; set only by the bundle constructor and doSelectMenu.
	 */
	private Bundle mBundle;
	
	public COrderMain(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public COrderMain(Context context, Bundle bundle) {
		super(context, bundle);
		mContext = context;
		// Stored before initView so the first child is built with this bundle.
		mBundle = bundle;
		initView();
	}	
	
	public COrderMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	private void initView() {
		updateView(true);
	}	
	
	@Override
	public void changeOrientation(int orientation) {
		if (mCurrentLayout != null) {
			mCurrentLayout.changeOrientation(orientation);
		}		
	}

	@Override
	public void doSelectMenu(Bundle bundle) {
		// The bundle is forwarded when the existing layout was kept; a layout created just now
		// is built with it.
		mBundle = bundle;
		boolean isDiffrent = updateView(false);
		// A child that does not implement ISelectMenuListener never receives the bundle here.
		if (mCurrentLayout instanceof ISelectMenuListener) {
			if (!isDiffrent) {
				((ISelectMenuListener) mCurrentLayout).doSelectMenu(bundle);
			}
		}		
	}

	@Override
	public CMenuItemInfo getCurrentMenuItemInfo() {
		return null;
	}

	@Override
	public void onAnimationEnd() {
		if (mCurrentLayout != null) {
			mCurrentLayout.onAnimationEnd();
		}		
	}

	@Override
	public void onAnimationStart() {
		if (mCurrentLayout != null) {
			mCurrentLayout.onAnimationStart();	
		}		
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		// The child handles the result first; only a false or missing child falls back to the
		// superclass.
		if (mCurrentLayout != null && mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data)) {
			return true;
		} else {
			return super.onLayoutActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onLayoutBackPressed() {
		// With no child, the back press is reported as not handled.
		return mCurrentLayout != null && mCurrentLayout.onLayoutBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		if (mCurrentLayout != null) {
			mCurrentLayout.onSaveInstanceState(bundle);
		}
	}

	@Override
	public void onScreenOff() {
		if (mCurrentLayout != null) {
			mCurrentLayout.onScreenOff();	
		}		
	}

	@Override
	public void onScreenOn() {
		if (mCurrentLayout != null) {
			mCurrentLayout.onScreenOn();	
		}		
	}

	@Override
	public void setMenuSelect(int flags) {
	}

	@Override
	public void preContentPageOut() {
		// Only a CContentFrameView child is notified; other child types get nothing.
		if (mCurrentLayout instanceof CContentFrameView) {
			((CContentFrameView)mCurrentLayout).notifyPreContentPageOut();
		}		
	}
	
	@Override
	public void pushPacketData(CPacketData packet) {
		if (mCurrentLayout != null) {
			mCurrentLayout.pushPacketData(packet);
		}		
	}	
	
	// 로그인 상태에 따라 주문 화면 또는 로그인 화면을 표시한다. 새 화면을 만들었으면 true
	public boolean updateView(boolean viewOnly) {
		if (Logger.DEBUG) {
			Logger.debug(TAG, "updateView():useUpdate=" + viewOnly + ", mBundle=" + mBundle);
		}
		
		// The login state is read on every call, so calling this after a login or logout swaps the
		// child to match.
		if (DeviceInfoManager.getInstance().getUserInfo().isLoggedIn()){
			// The matching child is kept; with viewOnly it is told to refresh through
			// updateViewFlag(2), and either way false is returned.
			if (mCurrentLayout instanceof COrderContentFrameView) {
				if (viewOnly) {
					mCurrentLayout.updateViewFlag(2);					
				}
				return false;
			} else {
				removeAllViews();
				// The old child is removed first; the new one gets mBundle when one has been set.
				COrderContentFrameView view = mBundle == null ? new COrderContentFrameView(mContext) : new COrderContentFrameView(mContext, mBundle);
				mCurrentLayout = view;
				addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
				// viewOnly returns at once; otherwise the child's start and end animation
				// callbacks run back to back after 100 ms, on whatever mCurrentLayout is at that
				// moment.
				if (viewOnly) {			
					return true;
				}
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mCurrentLayout != null) {
							mCurrentLayout.onAnimationStart();
							mCurrentLayout.onAnimationEnd();
						}						
					}
				}, 100); 
			}
		} else {
			if (mCurrentLayout instanceof CLoginContentFrameView) {
				if (viewOnly) {
					mCurrentLayout.updateViewFlag(2);					
				}
				return false;
			} else {
				// Mirrors the logged-in branch with the login frame: remove the old child, build
				// with mBundle when set, return at once for viewOnly.
				removeAllViews();
				CLoginContentFrameView view = mBundle == null ? new CLoginContentFrameView(mContext) : new CLoginContentFrameView(mContext, mBundle);
				mCurrentLayout = view;
				addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				
				if (viewOnly) {			
					return true;
				}
				
				// Same delayed start and end animation callbacks as the logged-in branch, again on
				// whatever mCurrentLayout is when it runs.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mCurrentLayout != null) {
							mCurrentLayout.onAnimationStart();
							mCurrentLayout.onAnimationEnd();
						}						
					}
				}, 100); 
			}				
		}
		
		// Reached only when a new child was built with viewOnly false.
		return true;
	}
	
	@Override
	public void updateViewFlag(int updateViewFlag) {
		// The flag value is ignored; the call always refreshes through updateView(true).
		updateView(true);
	}
}
