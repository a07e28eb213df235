/*
 * Shows a horizontally scrolling strip of sub-menu buttons, one CMenuButton per labelled
 * CMenuItemInfo. A data-source update rebuilds the buttons, leaving out main-stock-firm menus
 * while that state is unset, and then marks the selected item. The selected item is checked by
 * viewID and scrolled into view after a short delay, using the bounds recorded in onLayout. A
 * click selects its item first and then tells the listener. updateView rebuilds only when the
 * main-stock-firm state differs from the one captured at the last build.
 */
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

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi"})
public class CMenuButtonFrameLayout extends HorizontalScrollView
{
	private final Context mContext;
	private LinearLayout mMenuContainer;
	private ArrayList<CMenuButton> mMenuButtonList;
	private ISubMenuLayoutListener mListener;
	private CMenuItemInfo mCurrentMenuItem;
	// Bounds from the last onLayout. The visible width mRight - mLeft drives the scroll-into-view
	// math, and all four stay 0 before the first layout.
	private int mLeft, mTop, mRight, mBottom;
	// Firm state captured by the last updateMenu; updateView compares against it to decide whether
	// to rebuild.
	private boolean mIsMainStockFirmed = false;
	
	public CMenuButtonFrameLayout(Context context)
	{
		super(context);
		mContext = context;
		init();
	}
	
	public CMenuButtonFrameLayout(Context context, AttributeSet attr)
	{
		super(context, attr);
		mContext = context;
		init();
	}
	
	public CMenuButtonFrameLayout(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		mContext = context;
		init();
	}
	
	private void init()
	{
		mMenuContainer = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.ui_menu_submenu_layout, null, false);
		// The container is WRAP_CONTENT wide, so it can grow wider than this view and be scrolled.
		addView(mMenuContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}
	
	private CMenuButton makeSubMenuButton(Context context, CMenuItemInfo info)
	{
		CMenuButton button = new CMenuButton(context);
		// The tag carries the item info, so the click handler and updateMenuSelectState recover it
		// from the view.
		button.setTag(info);
		button.setText(info.label);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CMenuItemInfo menuInfo = (CMenuItemInfo)v.getTag();
				// The check state is updated before the listener hears of the selection.
				setMenuSelectState(menuInfo);
				if(mListener != null)
					mListener.onSubMenuSelected(menuInfo);
			}
		});
		return button;
	}
	
	private void updateMenu(List<CMenuItemInfo> menuInfoList)
	{
		// A fresh list each rebuild means the selection pass sees only the current buttons.
		mMenuButtonList = new ArrayList<CMenuButton>();
		
		if(mMenuContainer.getChildCount() > 0)
			mMenuContainer.removeAllViews();

		mIsMainStockFirmed = CMainStockFirmManager.getInstance().checkMainStockFirm(mContext);
		
		if(menuInfoList != null)
		{
			int menuSize = menuInfoList.size();
			// only the first added button gets the extra left padding
			boolean isSubMenuStartPadding = true;
			
			// Items with a null or empty label, and firm-only menus while the firm is unset, get
			// no button. The start padding therefore lands on the first button actually made,
			// which need not be index 0.
			for(int i = 0; i < menuSize; i++)
			{
				CMenuItemInfo info = menuInfoList.get(i);
				if(info.label == null || info.label.length() == 0)
					continue;
				
				// menus for the main stock firm are shown only while it is set
				if(!mIsMainStockFirmed && CMainStockFirmManager.getInstance().isMenuForMainStockFirm(info.viewID))
					continue;
				
				CMenuButton button = makeSubMenuButton(mContext, info);

				if( isSubMenuStartPadding )
				{
						button.setPadding(
								button.getPaddingLeft() + (int) mContext.getResources().getDimension(R.dimen.dip7_33),
								button.getPaddingTop(),
								button.getPaddingRight(),
								button.getPaddingBottom()
						);
					isSubMenuStartPadding = false;
				}

				mMenuButtonList.add(button);
				mMenuContainer.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
				
			}
		}
		// trailing spacer after the last button
		View view = new View(mContext);
		// A trailing spacer as wide as the start padding and 1 px high.
		mMenuContainer.addView(view, new FrameLayout.LayoutParams((int)mContext.getResources().getDimension(R.dimen.dip7_33),1));
	}
	
	private void updateMenuSelectState()
	{
		if(mMenuButtonList != null)
		{
			for(final CMenuButton item : mMenuButtonList)
			{
				final CMenuItemInfo info = (CMenuItemInfo)item.getTag();
				// Matches by viewID, not identity, so any info object with the same id selects the
				// button. A null selection unchecks every button.
				if(mCurrentMenuItem != null && info.viewID == mCurrentMenuItem.viewID)
				{
					item.setChecked(true);
					
					// 100 ms later, with a visible width of 300: an item spanning 250 to 400 at
					// scrollX 0 scrolls by 400 - 300 = 100 to show its right edge. An item whose
					// left is at or before scrollX scrolls to its left edge.
					postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if(item.getLeft() > getScrollX())
							{
								if(item.getRight() > getScrollX() + mRight - mLeft)
								{
									smoothScrollTo(getScrollX() + (item.getRight() - (getScrollX() + mRight - mLeft)), 0);
								}
							}
							else
							{
								smoothScrollTo(item.getLeft(), 0);
							}
						}
					}, 100);
					
				}
				else
				{
					item.setChecked(false);
				}
			}
		}
	}
	
	public int getMenuLayerHeight()
	{
		// Height from the bounds last passed to onLayout; 0 before any layout.
		return Math.abs(mTop - mBottom);
	}
	
	public int getMenuLayerWidth()
	{
		return Math.abs(mRight - mLeft);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		mLeft = l;
		mTop = t;
		mRight = r;
		mBottom = b;
		
		// The container is laid out at its measured width and this view's height, and padding is
		// zeroed before the superclass lays out its children.
		mMenuContainer.layout(0, 0, mMenuContainer.getMeasuredWidth(), getMenuLayerHeight());
		setPadding(0, 0, 0, 0);
		super.onLayout(changed, l, t, r, b);
	}
	
	public void setLayoutListener(ISubMenuLayoutListener layoutListener)
	{
		mListener = layoutListener;
	}
	
	public void setMenuSelectState(CMenuItemInfo info)
	{
		mCurrentMenuItem = info;
		updateMenuSelectState();
	}
	
	public void updateDataSource(List<CMenuItemInfo> infoList)
	{
		updateMenu(infoList);
		// Rebuilding with this overload leaves no button checked.
		setMenuSelectState(null);
	}
	
	public void updateDataSource(List<CMenuItemInfo> infoList, CMenuItemInfo menuItemInfo)
	{
		updateMenu(infoList);
		setMenuSelectState(menuItemInfo);
	}
	
	/**
	 * Rebuilds the menu when the main stock firm state has changed.
	 */
	public void updateView(List<CMenuItemInfo> infoList, CMenuItemInfo menuItemInfo)
	{
		// A null list does nothing. When the firm state is unchanged, the buttons, selection and
		// scroll position are all kept.
		if(infoList == null) return;
		
		if(CMainStockFirmManager.getInstance().checkMainStockFirm(mContext) != mIsMainStockFirmed)
		{
			updateMenu(infoList);
			setMenuSelectState(menuItemInfo);
		}
	}
	
	public interface ISubMenuLayoutListener
	{
		void onSubMenuFocused();
		
		void onSubMenuSelected(CMenuItemInfo info);
	}
}
