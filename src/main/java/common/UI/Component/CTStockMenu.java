/*
 * Shows a dialog anchored to the bottom of the screen with up to six icon-and-label buttons in two
 * rows of three, built from CMenuData entries. The constructor runs initData, which computes pixel
 * sizes, creates the row containers and sets up the window. A caller then passes entries to
 * setMenuDataList and calls createMenu, which rebuilds the rows and sets them as content, before
 * calling show. Each button carries its entry's listener as a tag. The dialog's own onClick runs
 * that listener and then dismisses the menu.
 */
package common.UI.Component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import common.UI.R;

import java.util.ArrayList;

public class CTStockMenu extends Dialog implements View.OnClickListener {

	public static final int MENUKEY_ALLMENU = 1;
	public static final int MENUKEY_END = 6;
	public static final int MENUKEY_INFO = 5;
	public static final int MENUKEY_INTEREST_ADD = 7;
	public static final int MENUKEY_MY_SEED = 9;
	public static final int MENUKEY_NFC = 3;
	public static final int MENUKEY_REFRESH = 4;

	public static final int MENUKEY_SETTING = 2;

	public static final int MENUKEY_VIEW_FIX = 8;

	/**
	 * One menu entry. itemCode becomes the button's view id, icon is drawn above name, and
	 * listener runs on a tap before the dialog dismisses.
	 */
	public static class CMenuData {
		public int itemCode;
		public Drawable icon;
		public String name;
		public View.OnClickListener listener;

		public CMenuData(int itemCode, Drawable icon, String name,
				View.OnClickListener listener) {
			this.itemCode = itemCode;
			this.icon = icon;
			this.name = name;
			this.listener = listener;
		}
	}

	/**
	 * Entries in display order. The first three fill the top row and the next three fill the
	 * bottom row. Any entries beyond six are not shown.
	 */
	private ArrayList<CMenuData> mMenuDataList = null;
	private LinearLayout mMenuLayout = null;
	private LinearLayout mMenuBottomLayout = null;

	private LinearLayout mMenuTopLayout = null;
	private boolean isShowing = false;

	/**
	 * Pixel sizes computed once in initData from dip values at the current display density.
	 */
	private int margin = 0;
	private int menuLayoutWidth = 0;
	private int menuLayoutHeight = 0;
	private Context mContext;

	public CTStockMenu(Context context) {
		super(context);
		mContext = context;
		initData();
	}

	private void addMenuView() {
		LinearLayout.LayoutParams lb = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Equal weights split each row's width evenly among its buttons. Separators keep their own
		// wrap width.
		lb.weight = 1.0f;

		// Rows are cleared first so repeated createMenu calls don't stack duplicate buttons. With
		// five entries, the top row gets b0, line, b1, line, b2 and the bottom row gets b3, line,
		// b4.
		mMenuTopLayout.removeAllViews();
		this.mMenuBottomLayout.removeAllViews();
		int menuCount = mMenuDataList.size();
		Button menuItem = null;
		for (int i = 0; i < menuCount; i++) {
			menuItem = createMenuItem(mMenuDataList.get(i));

			if (i < 3) {
				if (mMenuTopLayout.getChildCount() > 0) {
					ImageView ivBG = new ImageView(mContext);
					ivBG.setBackgroundResource(R.drawable.com_menukey_bglineh);
					LinearLayout.LayoutParams lbBG = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					mMenuTopLayout.addView(ivBG, lbBG);
				}
				mMenuTopLayout.addView(menuItem, lb);
			} else if (i < 6) {
				if (mMenuBottomLayout.getChildCount() > 0) {
					ImageView ivBG = new ImageView(mContext);
					ivBG.setBackgroundResource(R.drawable.com_menukey_bglineh);
					LinearLayout.LayoutParams lbBG = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					mMenuBottomLayout.addView(ivBG, lbBG);
				}
				mMenuBottomLayout.addView(menuItem, lb);
			}
		}
	}

	private Button createMenuItem(CMenuData data) {
		Button ret = new Button(mContext);
		ret.setPadding(0, 0, 0, 0);
		// The itemCode becomes the view id and the listener becomes the tag, so the shared onClick
		// can route each tap to its entry.
		ret.setId(data.itemCode);
		ret.setCompoundDrawablesWithIntrinsicBounds(null, data.icon, null, null);
		ret.setText(data.name);
		ret.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.33f);
		ret.setTag(data.listener);
		ret.setOnClickListener(this);
		// A null background leaves only the icon and label drawn over the menu's panel drawable.
		ret.setBackgroundDrawable(null);
		ret.setTextColor(mContext.getResources().getColorStateList(
				R.color.com_menukey_color));
		return ret;
	}

	public void createLandScapeMenu() {
		createMenu();
	}

	public void createMenu() {
		addMenuView();
		// The row layouts stay attached from any earlier call. They must be removed here, because
		// adding a view that already has a parent throws.
		mMenuLayout.removeAllViews();

		LinearLayout.LayoutParams lp = null;
		// Rows with no buttons are left out, so an empty bottom row adds neither the divider nor
		// its height.
		if (mMenuTopLayout.getChildCount() > 0) {
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, menuLayoutHeight);
			mMenuLayout.addView(mMenuTopLayout, lp);
		}
		if (mMenuBottomLayout.getChildCount() > 0) {
			ImageView ivBG = new ImageView(mContext);
			ivBG.setBackgroundResource(R.drawable.com_menukey_bglinew);
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mMenuLayout.addView(ivBG, lp);

			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, menuLayoutHeight);
			mMenuLayout.addView(mMenuBottomLayout, lp);
		}

		lp = new LinearLayout.LayoutParams(menuLayoutWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		lp.topMargin = margin;
		lp.bottomMargin = margin;

		setContentView(mMenuLayout, lp);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// The first menu-key release seen only sets isShowing, and any later release dismisses
			// the dialog. Key presses and other keys go to normal dispatch.
			if (!isShowing) {
				isShowing = true;
			} else {
				dismiss();
			}
			// Returning false without calling super keeps the menu-key release from reaching the
			// default handling.
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Returns the live list, so edits to it take effect on the next createMenu.
	 */
	public ArrayList<CMenuData> getMenuDataList() {
		return mMenuDataList;
	}

	public void initData() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// At density 2.0, 296dp gives 592px for the width, 65.33dp rounds to 131px per row, and
		// 10dp gives a 20px margin on every side.
		menuLayoutWidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 296, metrics));
		menuLayoutHeight = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 65.33f, metrics));
		margin = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, metrics));

		mMenuDataList = new ArrayList<CTStockMenu.CMenuData>();
		mMenuLayout = new LinearLayout(mContext);
		mMenuLayout.setOrientation(LinearLayout.VERTICAL);
		mMenuLayout.setBackgroundResource(R.drawable.com_menukey_bg);

		this.mMenuBottomLayout = new LinearLayout(mContext);
		mMenuBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		mMenuBottomLayout.setGravity((Gravity.CENTER_VERTICAL));

		mMenuTopLayout = new LinearLayout(mContext);
		mMenuTopLayout.setOrientation(LinearLayout.HORIZONTAL);
		mMenuTopLayout.setGravity((Gravity.CENTER_VERTICAL));

		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The search key is consumed and ignored. Every other key continues through the
				// dialog's normal handling.
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});

		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		// Anchors the menu to the bottom centre of the screen.
		window.getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// requestFeature must come before any content is set, so initData has to run before
		// createMenu calls setContentView.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves mMenuLayout's own drawable as the visible panel.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
		window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void onClick(View v) {
		// Runs the entry's listener with the tapped button, then closes the menu.
		View.OnClickListener listener = (View.OnClickListener) v.getTag();
		listener.onClick(v);
		dismiss();
	}

	public void setMenuDataList(ArrayList<CMenuData> menuDataList) {
		// Copies entries into the existing list, so later changes to the caller's list have no
		// effect. The buttons change only on the next createMenu.
		mMenuDataList.clear();
		mMenuDataList.addAll(menuDataList);
	}

	@Override
	public void show() {
		super.show();
	}
}
