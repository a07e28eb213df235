/*
 * Shows a popup menu of link buttons under a price header, placed near a touched cell. The
 * constructor picks one of two layouts by DisplayUtil.isCommonMenuMode, fills in the price and
 * measures the menu to get the vertical offset used by show. All the buttons share one click
 * listener, which attaches the raw price to the clicked view, forwards the click to the listener
 * set by setOnClickListener and closes the menu.
 */
package common.UI.Component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.UI.R;
import common.util.DisplayUtil;
import common.util.ViewUtil;

public class CDropdownMenuDialog extends Dialog
{
	private Context mContext;
	private LinearLayout mMenuLayout;
	
	private TextView mCurrPriceText;
	
	private String mCurrPrice;
	/**
	 * Half the menu height minus half the price text height; show subtracts it from the window's
	 * y.
	 */
	private int mVTop;
	
	private View.OnClickListener mRouteClickListener;

	public CDropdownMenuDialog(Context context, String currPrice)
	{
		super(context);
		mContext = context;
		mCurrPrice = currPrice;
		
		initWindow();
		if (DisplayUtil.isCommonMenuMode()) {
			initCommonView();
		}
		else {
			initDetailView();
		}
		
		// Measuring with 0 specs (unspecified) gives natural sizes before showing; unmeasured
		// views report 0. Example: a 400px menu and 40px price text give mVTop 200 - 20 = 180.
		mMenuLayout.measure(0, 0);
		
		mVTop = (mMenuLayout.getMeasuredHeight() / 2) - (mCurrPriceText.getMeasuredHeight() / 2);
		
		setCanceledOnTouchOutside(true);
	}

	private void initCommonView() {
		mMenuLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ui_common_dropdown_menu_layout, null);
		
		mCurrPriceText = (TextView) mMenuLayout.findViewById(R.id.curr_price_text);
		
		Button orderLinkButton = (Button) mMenuLayout.findViewById(R.id.order_link_btn);
		Button eventNewsLinkButton = (Button) mMenuLayout.findViewById(R.id.event_news_link_btn);
		
		// currPrice must be non-null. A value containing a dot goes to formatPriceString, any
		// other to formatWholeNumber; the unformatted string is kept as the tag.
		if(mCurrPrice.indexOf(".") != -1) {
			mCurrPriceText.setText(ViewUtil.formatPriceString(mCurrPrice));
		}
		else {
			mCurrPriceText.setText(ViewUtil.formatWholeNumber(mCurrPrice));
		}
		
		mCurrPriceText.setTag(mCurrPrice);
		
		orderLinkButton.setOnClickListener(mOnClickListener);
		eventNewsLinkButton.setOnClickListener(mOnClickListener);
		
		setContentView(mMenuLayout);

		// Consumes the search key while the menu is open; every other key falls through to normal
		// dialog handling.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				int eventKeyCode = event.getKeyCode();
				if (eventKeyCode == KeyEvent.KEYCODE_SEARCH) {

					return true;
				}
				else
					return false;
			}
		});
	}

	private void initDetailView() {
		mMenuLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ui_common_dropdown_detail_menu_layout, null);
		
		mCurrPriceText = (TextView) mMenuLayout.findViewById(R.id.curr_price_text);
		
		Button sellLinkButton = (Button) mMenuLayout.findViewById(R.id.sell_link_btn);
		Button buyLinkButton = (Button) mMenuLayout.findViewById(R.id.buy_link_btn);
		Button modifyLinkButton = (Button) mMenuLayout.findViewById(R.id.modify_link_btn);
		Button cancelLinkButton = (Button) mMenuLayout.findViewById(R.id.cancel_link_btn);
		Button eventNewsLinkButton = (Button) mMenuLayout.findViewById(R.id.event_news_link_btn);
		
		if(mCurrPrice.indexOf(".") != -1) {
			mCurrPriceText.setText(ViewUtil.formatPriceString(mCurrPrice));
		}
		else {
			mCurrPriceText.setText(ViewUtil.formatWholeNumber(mCurrPrice));
		}
		
		mCurrPriceText.setTag(mCurrPrice);
		
		sellLinkButton.setOnClickListener(mOnClickListener);
		buyLinkButton.setOnClickListener(mOnClickListener);
		modifyLinkButton.setOnClickListener(mOnClickListener);
		cancelLinkButton.setOnClickListener(mOnClickListener);
		eventNewsLinkButton.setOnClickListener(mOnClickListener);
		mMenuLayout.findViewById(R.id.diagn_link_btn).setOnClickListener(mOnClickListener);
		
		setContentView(mMenuLayout);

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				int eventKeyCode = event.getKeyCode();
				if (eventKeyCode == KeyEvent.KEYCODE_SEARCH) {

					return true;
				}
				else
					return false;
			}
		});
	}
	
	/**
	 * Built by a field initializer, so it already exists when the constructor's init methods
	 * attach it. Copying the price tag onto the clicked button lets the route listener read it
	 * with v.getTag(); the menu then closes whether or not a route listener is set.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			v.setTag(mCurrPriceText.getTag());
			
			if(mRouteClickListener != null) {
				mRouteClickListener.onClick(v);
			}
			
			CDropdownMenuDialog.this.dismiss();
		}
	};
	
	private void initWindow()
	{
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
	
	public void setOnClickListener(View.OnClickListener routeClickListener)
	{
		mRouteClickListener = routeClickListener;
	}
	
	/**
	 * Anchors the window at the top, centered horizontally, with y equal to bottom minus right
	 * minus mVTop. Example: bottom 900, right 300 and mVTop 180 give y 420.
	 */
	public void show(MotionEvent event, int cellHeight, int bottom, int right)
	{
		Window window = getWindow();
		window.getAttributes().y = (((bottom - right) - mVTop));
		window.getAttributes().x = 0;
		window.getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		
		this.show();
	}
}
