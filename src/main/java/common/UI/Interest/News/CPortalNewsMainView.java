/*
 * Opens CPortalNewsContentActivity for a result in mode 0 when this view is first attached, and
 * again on every updateViewFlag, instead of showing content itself. When that activity returns,
 * onLayoutActivityResult sets the hosting CCommonActivity's mIgnoreResume flag and navigates back,
 * so this view is only ever passed through.
 */
package common.UI.Interest.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import common.UI.CCommonActivity;
import common.UI.Component.Content.CBaseView;
import common.util.Logger;

public class CPortalNewsMainView extends CBaseView
{
	private final static String TAG = CPortalNewsMainView.class.getSimpleName();
	private final Context mContext;

	public CPortalNewsMainView(Context context)
	{
		super(context);
		mContext = context;
	}

	public CPortalNewsMainView(Context context, Bundle args)
	{
		super(context, args);
		mContext = context;
	}

	public CPortalNewsMainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	private void initView()
	{
		callPortalNewsActivity();
	}
	
	/**
	 * Any result, including a cancel, triggers the back navigation when the host is a
	 * CCommonActivity; mIgnoreResume is set before onBackPressed(true, true) runs, and other hosts
	 * fall through to the base handling.
	 */
	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		if(Logger.DEBUG)
			Logger.debug(TAG, "onLayoutActivityResult()");
		
		if(mContext instanceof CCommonActivity)
		{
			CCommonActivity activity = (CCommonActivity)mContext;
			activity.mIgnoreResume = true;
			activity.onBackPressed(true, true);
			return true;
		}
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The context must be an Activity or the cast fails; request code 1000 is what later reaches
	 * onLayoutActivityResult.
	 */
	private void callPortalNewsActivity()
	{
		Intent intent = new Intent(getContext(), CPortalNewsContentActivity.class);
		intent.putExtra("portalnews_mode", 0);
		((Activity)getContext()).startActivityForResult(intent, 1000);
	}
	
	@Override
	protected void onFirstAttachedToWindow()
	{
		super.onFirstAttachedToWindow();
		initView();
	}

	@Override
	public void updateViewFlag(int updateFlag)
	{
		if(Logger.DEBUG)
			Logger.debug(TAG, "updateViewFlag()" + "flag=" + updateFlag);

		callPortalNewsActivity();
	}
	
}
