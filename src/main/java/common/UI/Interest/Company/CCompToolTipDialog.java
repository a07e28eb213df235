/*
 * A dialog that shows a tooltip: either a title and body passed in by the caller, or a fixed IFRS
 * layout. The window is full-screen, title-less and transparent. Layouts and views are looked up
 * by name through getIdentifier at run time rather than through R constants. Each show method
 * inflates its layout, wires the close button to dismiss through onClick, consumes the search key,
 * lets outside touches cancel the dialog, and then shows it.
 */
package common.UI.Interest.Company;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CCompToolTipDialog extends Dialog implements View.OnClickListener {
	private LinearLayout mSubMenuLayout = null;
	private Context mContext;

	public CCompToolTipDialog(Context context) {
		super(context);
		mContext = context;
		// Set in the constructor, so every tooltip window is full-screen before any content is
		// added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * requestFeature must precede setContentView, so both show methods call this first. Call only
	 * one show method, once, on each instance.
	 */
	private void WindowInit() {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// FLAG_SHOW_WHEN_LOCKED lets the tooltip appear above the lock screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Only the close button has this listener, so any click it receives closes the dialog.
		dismiss();
	}

	public void showTooltip(Rect rect, String title, String contents) {
		WindowInit();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// getIdentifier returns 0 when no resource has that name, and inflating id 0 throws. With
		// a null root, the XML root's layout params are dropped, so params are supplied to
		// setContentView instead.
		mSubMenuLayout = (LinearLayout) inflater.inflate(mContext.getResources().getIdentifier(
				"ui_tooltip_layout", "layout", mContext.getPackageName()),
				null);

		int resId = mContext.getResources().getIdentifier("tooltip_title_txt",
				"id", mContext.getPackageName());
		TextView titleText = (TextView) mSubMenuLayout.findViewById(resId);

		int resId2 = mContext.getResources().getIdentifier("tooltip_contents_txt",
				"id", mContext.getPackageName());
		TextView contentsText = (TextView) mSubMenuLayout.findViewById(resId2);

		int btnResId = mContext.getResources().getIdentifier("tooltip_close_btn",
				"id", mContext.getPackageName());
		ImageButton closeBtn = (ImageButton) mSubMenuLayout.findViewById(btnResId);
		closeBtn.setOnClickListener(this);

		titleText.setText(title);
		contentsText.setText(contents);

		// FILL_PARENT in both directions makes the content cover the whole dialog window.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		setContentView(mSubMenuLayout, params);
		// Returning true only for the search key consumes it. Other keys, including back, fall
		// through to the default handling, so back still cancels the dialog.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consume only the search key
				return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
			}
		});
		// A touch outside the content area cancels the dialog, just as the close button does.
		setCanceledOnTouchOutside(true);

		show();
	}

	/**
	 * Same sequence as showTooltip, but the layout has fixed text, so only the close button is
	 * wired.
	 */
	public void showIfrsTooltip(Rect rect) {
		WindowInit();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		mSubMenuLayout = (LinearLayout) inflater.inflate(mContext.getResources().getIdentifier(
				"ui_interest_company_tooltip_ifrs_layout", "layout", mContext.getPackageName()),
				null);


		int btnResId = mContext.getResources().getIdentifier("tooltip_close_btn",
				"id", mContext.getPackageName());
		ImageButton closeBtn = (ImageButton) mSubMenuLayout.findViewById(btnResId);
		closeBtn.setOnClickListener(this);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		setContentView(mSubMenuLayout, params);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consume only the search key
				return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
			}
		});
		setCanceledOnTouchOutside(true);

		show();
	}
}
