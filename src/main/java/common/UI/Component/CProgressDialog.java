/*
 * Shows a progress message over a transparent window background, mostly through the static show
 * methods. Those methods keep one shared instance and dismiss a showing one before creating the
 * next. The message and indeterminate flag are copied onto the instance before show(), because
 * onCreate reads them when it builds the content. show does nothing when the context is restricted
 * or an activity context is finishing. dismiss does nothing when the context is restricted or the
 * window is not attached.
 */
package common.UI.Component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.UI.R;

public class CProgressDialog extends Dialog {

	/**
	 * Holds the most recent dialog created by the static show, and each call replaces it.
	 */
	private static CProgressDialog mDialog = null;

	private Context mContext;
	private ProgressBar mProgressBar;
	private boolean mIndeterminate;
	private String mTitle;
	private String mMessage;
	private TextView mMessageTextView;
	/**
	 * onAttachedToWindow sets this and onDetachedFromWindow clears it; dismiss acts only while it
	 * is true.
	 */
	private boolean isAttached;

	public CProgressDialog(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public CProgressDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		initView();
	}

	private void initView() {
		isAttached = false;
	}

	/**
	 * By default the progress is determinate, the dialog is not cancelable, and there is no cancel
	 * listener.
	 */
	public static CProgressDialog show(Context context, CharSequence title,
			CharSequence message) {
		return show(context, title, message, false);
	}

	public static CProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static CProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	/**
	 * Display a progress dialog, replacing one that is already showing.
	 */
	public static synchronized CProgressDialog show(Context context,
			CharSequence title, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener l) {

		// Skip when the activity is finishing or the context is restricted.
		if ((context instanceof Activity && ((Activity) context).isFinishing())
				|| context.isRestricted()) {
			// Callers receive null here and must check for it.
			return null;
		}

		// A previous dialog that is not showing is simply replaced in the field below.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}

		mDialog = new CProgressDialog(context);
		// message must not be null, since toString is called on it.
		mDialog.mMessage = message.toString();
		mDialog.mIndeterminate = indeterminate;
		mDialog.setCancelable(cancelable);
		mDialog.setOnCancelListener(l);
		// This calls the overridden show, which checks the context again.
		mDialog.show();
		return mDialog;

	}

	/**
	 * Dismissal is skipped when the context is restricted, and when the dialog is
	 * not attached to a window.
	 */
	@Override
	public void dismiss() {
		// nothing to do without a context
		if (mContext == null) {
			return;
		}

		// Skip when the context is restricted.
		if (mContext.isRestricted()) {
			return;
		}

		if (isShowing()) {
			if (isAttached) {
				super.dismiss();
			}

		}

	}

	@Override
	public void onAttachedToWindow() {
		isAttached = true;
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content is built here rather than in the constructor, so the fields set by the
		// static show are already in place.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View contentView = inflater.inflate(
				R.layout.ui_common_progress_dialog_content, null);

		mProgressBar = (ProgressBar) contentView
				.findViewById(R.id.progress_bar);
		mMessageTextView = (TextView) contentView.findViewById(R.id.message_txt);
		mMessageTextView.setText(mMessage);
		mProgressBar.setIndeterminate(mIndeterminate);

		// A ColorDrawable with alpha 0 makes the window background fully transparent, leaving only
		// the inflated content visible.
		ColorDrawable transparentDrawble = new ColorDrawable();
		transparentDrawble.setAlpha(0x00);
		getWindow().setBackgroundDrawable(transparentDrawble);

		setContentView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// swallow the search key while the dialog is showing
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the key; every other key goes on to the dialog's default
				// handling.
				return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDetachedFromWindow() {
		isAttached = false;
		super.onDetachedFromWindow();
	}

	public void setMessage(String message) {
		mMessage = message;
		// Before onCreate, only the field is set and onCreate applies it; after that, the view is
		// updated directly as well.
		if (mMessageTextView != null) {
			mMessageTextView.setText(message);
		}
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	@Override
	public void show() {
		// nothing to do without a context
		if (mContext == null) {
			return;
		}

		// Skip when the activity is finishing or the context is restricted.
		if ((mContext instanceof Activity && ((Activity) mContext).isFinishing())
				|| mContext.isRestricted()) {
			return;
		}

		// This avoids calling show a second time on a dialog that is already visible.
		if (!isShowing()) {
			super.show();
		}
	}
}
