/*
 * Wraps one of two content views and forwards page callbacks to it. Each constructor picks
 * CInterestOverAskingPriceMain when getMainStockFirmInfo returns non-null, and
 * CInterestOverAskingPriceMainNew otherwise. It then adds that child to fill itself. Every update,
 * event, back-press, push, pause and resume call goes straight to the child.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import common.Data.CEventInfo;
import common.Data.Network.CPacketData;
import common.UI.Component.Content.CBaseView;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Order.CMainStockFirmManager;

public class CInterestOverAskingPriceClassify extends CBaseView implements IContentPageEventListener
{
	/**
	 * Assigned only in the constructors, so the firm-info check decides the child once for this
	 * view's lifetime.
	 */
	private CBaseView mContentView;
	
	public CInterestOverAskingPriceClassify(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// The child receives the same constructor arguments as this wrapper.
		if(CMainStockFirmManager.getInstance().getMainStockFirmInfo(context) != null)
			mContentView = new CInterestOverAskingPriceMain(context, attrs);
		else
			mContentView = new CInterestOverAskingPriceMainNew(context, attrs);
		
		initView();
	}

	public CInterestOverAskingPriceClassify(Context context, Bundle extras)
	{
		super(context, extras);
		
		if(CMainStockFirmManager.getInstance().getMainStockFirmInfo(context) != null)
			mContentView = new CInterestOverAskingPriceMain(context, extras);
		else
			mContentView = new CInterestOverAskingPriceMainNew(context, extras);
		
		initView();
	}

	public CInterestOverAskingPriceClassify(Context context)
	{
		super(context);

		if(CMainStockFirmManager.getInstance().getMainStockFirmInfo(context) != null)
			mContentView = new CInterestOverAskingPriceMain(context);
		else
			mContentView = new CInterestOverAskingPriceMainNew(context);
		
		initView();
	}

	private void initView()
	{	
		addView(mContentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void updateViewFlag(int updateFlag)
	{
		mContentView.updateViewFlag(updateFlag);
	}
	
	@Override
	public void onUpdateEventChanged(CEventInfo evtInfo)
	{
		mContentView.onUpdateEventChanged(evtInfo);
	}
	
	@Override
	public void onUpdateEventChanged(CEventInfo[] evtInfoList)
	{
		mContentView.onUpdateEventChanged(evtInfoList);
	}
	
	@Override
	public boolean onLayoutBackPressed()
	{
		return mContentView.onLayoutBackPressed();
	}
	
	/**
	 * Forwarded only when the child implements IContentPageEventListener; the other callbacks are
	 * called through CBaseView.
	 */
	@Override
	public void preContentPageOut()
	{
		if (mContentView instanceof IContentPageEventListener)
			((IContentPageEventListener) mContentView).preContentPageOut();
	}
	
	@Override
	public void pushPacketData(CPacketData pushPacketData)
	{
		mContentView.pushPacketData(pushPacketData);
	}
	
	/**
	 * Pauses this view's base first, then the child; resumeView follows the same order.
	 */
	@Override
	public void pauseView()
	{
		super.pauseView();
		
		mContentView.pauseView();
	}
	
	@Override
	public void resumeView()
	{
		super.resumeView();
		
		mContentView.resumeView();
	}
}
