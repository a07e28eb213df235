/*
 * Wraps one basic-settings layout picked by CPayCommonHelper.getPgType: "T" gives
 * CMenuConfigTStoreBasicLayout and any other value CMenuConfigBasicLayout. It fills itself with
 * that child and passes activity results and view-flag updates through to it.
 */
package common.UI.Config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import common.UI.Component.Content.CBaseView;
import common.UI.Pay.CPayCommonHelper;

public class CMenuConfigBasicMain extends CBaseView {

	/**
	 * 기본설정
	 */
	private CBaseView mMainView;
	private Context mContext;
	
	public CMenuConfigBasicMain(Context ctx) {
		super(ctx);
		mContext = ctx;
		// The choice is made once, at construction, and stays for the life of this view.
		if ("T".equals(CPayCommonHelper.getPgType(ctx))) {
			mMainView = 		new CMenuConfigTStoreBasicLayout(ctx);
		}else {
			mMainView = new CMenuConfigBasicLayout(ctx);	
		}		
		
		addView(mMainView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public CMenuConfigBasicMain(Context ctx, Bundle savedInstanceState) {
		super(ctx, savedInstanceState);
		if ("T".equals(CPayCommonHelper.getPgType(ctx))) {
			mMainView = 		new CMenuConfigTStoreBasicLayout(ctx, savedInstanceState);
		}else {
			mMainView = new CMenuConfigBasicLayout(ctx, savedInstanceState);
		}
		addView(mMainView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public boolean onLayoutActivityResult(int pRequestCode, int pResultCode, Intent pData) {
		// The child's return value is passed back as this view's own result.
		return mMainView.onLayoutActivityResult(pRequestCode, pResultCode, pData);
	}
	
	@Override
	public void updateViewFlag(int option) {
		// Calls the child only after checking that it is present.
		if ( mMainView != null ) {
			mMainView.updateViewFlag(option);
		}
	}
}
