/*
 * A container view that, on its first attach to a window, loads one content view through
 * CMenuContentsFactory and then passes orientation, screen, animation, packet, back, activity
 * result and permission events on to it. The loaded view is given the bundle from this view's
 * getBundle. Until that first attach there is no child, so each forwarding method does nothing and
 * the boolean ones return false. Menu selection and page-out calls reach the child only if it
 * implements the matching listener interface.
 */
package common.UI.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import common.Data.Network.CPacketData;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.Menu.CMenuContentsFactory;
import common.UI.Menu.CMenuItemInfo;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Menu.ISelectMenuListener;

/**
 * 모든 주문을 담당
 */
public class COrderMain extends CBaseView implements ISelectMenuListener, IContentPageEventListener
{
    private IBaseLayout mCurrentLayout;
    private Context mContext;

    public COrderMain(Context context)
    {
        super(context);
        mContext = context;
    }

    public COrderMain(Context context, Bundle bundle)
    {
        super(context, bundle);
        mContext = context;
    }

    public COrderMain(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    private void initView()
    {
        // The path is the app package name plus ".UI.Order.COrderMain"; the factory resolves the
        // view from it, and the result is cast to CBaseView.
        CMenuItemInfo menuInfo = new CMenuItemInfo();
        menuInfo.loadPath = mContext.getPackageName() + ".UI.Order.COrderMain";
        menuInfo.bundle = this.getBundle();
        
        CBaseView newView = (CBaseView) CMenuContentsFactory.loadContentView(mContext, menuInfo, this);

        // The child fills this view in both directions and is then kept as mCurrentLayout, the
        // target of every forwarded call.
        this.addView(newView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mCurrentLayout = newView;
    }

    @Override
    public void changeOrientation(int orientation)
    {
        if (mCurrentLayout != null)
            mCurrentLayout.changeOrientation(orientation);
    }

    @Override
    public void onScreenOff()
    {
        if (mCurrentLayout != null)
            mCurrentLayout.onScreenOff();
    }

	@Override
	public void onScreenOn()
    {
		if (mCurrentLayout != null)
			mCurrentLayout.onScreenOn();
	}

    @Override
    public void updateViewFlag(int flag)
    {
        if (mCurrentLayout != null)
            mCurrentLayout.updateViewFlag(flag);
    }

    @Override
    public void setMenuSelect(int id)
    {

    }

    @Override
    public void doSelectMenu(Bundle bundle)
    {
        if (mCurrentLayout instanceof ISelectMenuListener)
        {
            ((ISelectMenuListener) mCurrentLayout).doSelectMenu(bundle);
        }
    }

    @Override
    public void preContentPageOut()
    {
        if (mCurrentLayout instanceof IContentPageEventListener)
        {
            ((IContentPageEventListener) mCurrentLayout).preContentPageOut();
        }
    }

    @Override
    public void onAnimationStart()
    {
        if (mCurrentLayout != null)
            mCurrentLayout.onAnimationStart();
    }

    @Override
    public void onAnimationEnd()
    {
        if (mCurrentLayout != null)
            mCurrentLayout.onAnimationEnd();
    }

    @Override
    public void pushPacketData(CPacketData packetData)
    {
        if (mCurrentLayout != null)
            mCurrentLayout.pushPacketData(packetData);
    }

    @Override
    public CMenuItemInfo getCurrentMenuItemInfo()
    {
        if (mCurrentLayout instanceof CBaseView)
        {
            // The menu info is read from the child's view tag; null is returned when no child has
            // been loaded.
            return (CMenuItemInfo) ((CBaseView) mCurrentLayout).getTag();
        }

        return null;
    }

    @Override
    protected void onFirstAttachedToWindow()
    {
        super.onFirstAttachedToWindow();
        // initView runs after the base class's first-attach handling, so the child is built once
        // the view is in a window rather than in a constructor.
        initView();
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (mCurrentLayout != null)
        {
            // Returns the child's answer on whether it handled the result, or false when no child
            // is loaded.
            return mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public boolean onLayoutBackPressed()
    {
        if (mCurrentLayout != null)
        {
            return mCurrentLayout.onLayoutBackPressed();
        }

        return false;
    }

    @Override
    public void onLayoutRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (mCurrentLayout != null)
        {
            mCurrentLayout.onLayoutRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
