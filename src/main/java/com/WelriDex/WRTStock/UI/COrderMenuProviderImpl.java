package com.WelriDex.WRTStock.UI;

import android.content.Context;
import android.view.View;

import common.UI.Menu.CMenuContentsFactory;
import common.UI.Order.COrderMain;

/**
 * Order menu provider found by CMenuContentsFactory.create(Context): gives the order tab's root
 * view (common.UI.Order.COrderMain, which switches between the login and order screens).
 */
public class COrderMenuProviderImpl implements CMenuContentsFactory.IOrderMenuProvider
{
	private final Context mContext;

	public COrderMenuProviderImpl(Context context)
	{
		mContext = context;
	}

	@Override
	public View getOrderMenuView()
	{
		return new COrderMain(mContext);
	}
}
