/*
 * Builds and shows CCustomDialog popups. The showAlert and showConfirm overloads supply a fixed
 * title and null defaults for missing listeners, then all reach showMessageDialog. That method
 * sets the title and message, adds buttons by type, attaches an optional dismiss listener and
 * shows the dialog. showCustomDialog does the same with a caller's view in place of a message.
 * showViewDialog shows a view in a CCustomDialog4 with no buttons. Each method returns the dialog
 * after show(), so callers can keep it, for example to reach its positive button.
 */
package common.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.view.View;
import android.widget.Button;

import common.UI.Component.CCustomDialog;
import common.UI.Component.CCustomDialog4;

public class DialogHelper {

	/**
	 * Uses the alert title with no listeners; for type 0 the confirm button gets an empty click
	 * listener.
	 */
	public static CCustomDialog showAlert(Context context, CharSequence msg, int type) {
		return showMessageDialog(context, "알림", msg, type, null, null, null);
	}
	public static CCustomDialog showAlert(Context context, CharSequence msg, int type, OnClickListener positiveListener, OnClickListener negativeListener, OnDismissListener dismissListener) {
		return showMessageDialog(context, "알림", msg, type, positiveListener, negativeListener, dismissListener);
	}
	public static CCustomDialog showAlert(Context context, CharSequence msg, int type, OnClickListener positiveListener, OnDismissListener dismissListener) {
		return showMessageDialog(context, "알림", msg, type, positiveListener, null, dismissListener);
	}
	public static CCustomDialog showAlert(Context context, CharSequence msg, int type, OnDismissListener dismissListener) {
		return showMessageDialog(context, "알림", msg, type, null, null, dismissListener);
	}

	/**
	 * Confirm without a dismiss listener. Pass type 1 to get both buttons; type 0 adds the confirm
	 * button only and drops negativeListener.
	 */
	public static CCustomDialog showConfirm(Context context, CharSequence msg, int type, OnClickListener positiveListener, OnClickListener negativeListener) {
		return showConfirm(context, msg, type, positiveListener, negativeListener, null);
	}
	public static CCustomDialog showConfirm(Context context, CharSequence msg, int type, OnClickListener positiveListener, OnClickListener negativeListener, OnDismissListener dismissListener) {
		return showMessageDialog(context, "확인", msg, type, positiveListener, negativeListener, dismissListener);
	}

	public static CCustomDialog showMessageDialog(Context context, String title, CharSequence msg, int type) {
		return showMessageDialog(context, title, msg, type, null, null, null);
	}
	public static CCustomDialog showMessageDialog(Context context, String title, CharSequence msg, int type, OnDismissListener dismissListener) {
		return showMessageDialog(context, title, msg, type, null, null, dismissListener);
	}
	/**
	 * Core builder for the alert and confirm overloads. Buttons and the dismiss listener are set
	 * before show(). A null dismissListener is not passed on, so the dialog keeps whatever
	 * listener CCustomDialog already has.
	 */
	public static CCustomDialog showMessageDialog(Context context, String title, CharSequence msg, int type, OnClickListener positiveListener, OnClickListener negativeListener, OnDismissListener dismissListener) {
    	CCustomDialog dialog = new CCustomDialog(context);
    	dialog.setTitle(title);	
    	dialog.setMessage(msg);
    	addButtons(dialog, type, positiveListener, negativeListener);
    	if(dismissListener != null)
    		dialog.setOnDismissListener(dismissListener);

    	dialog.show();

    	return dialog;
    }

	/**
	 * Same steps as showMessageDialog, but the view becomes the body; buttonType follows the same
	 * 0/1 rule.
	 */
	public static CCustomDialog showCustomDialog(Context context, String title, View view, int buttonType, OnClickListener positiveListener, OnClickListener negativeListener, OnDismissListener dismissListener) {
		CCustomDialog dialog = new CCustomDialog(context);
    	dialog.setTitle(title);
    	dialog.setView(view);
    	addButtons(dialog, buttonType, positiveListener, negativeListener);
    	if(dismissListener != null)
    		dialog.setOnDismissListener(dismissListener);

    	dialog.show();

    	return dialog;
	}

	// type 0: confirm button only, type 1: confirm and cancel buttons
	private static void addButtons(CCustomDialog dialog, int type, OnClickListener positiveListener, OnClickListener negativeListener) {
		// Any type other than 0 or 1 adds no buttons at all. A null positive listener is replaced
		// by an empty one, so the confirm button is still added.
		switch (type) {
			case 0:
				dialog.setPositiveButton("확인", positiveListener == null ? new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {}
				} : positiveListener);
		    	break;
		    case 1:
		    	dialog.setPositiveButton("확인", positiveListener == null ? new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {}
				} : positiveListener);
		    	// Without a caller listener, the cancel button gets a default that dismisses the
		    	// dialog itself.
		    	if(negativeListener == null) {
		    		dialog.setNegativeButton("취소", new OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
					});
		    	} else
		    		dialog.setNegativeButton("취소", negativeListener);
		    	break;
		}
	}

	public static Button getPositiveButton(CCustomDialog dlg) {
		return dlg.getPositiveButton();
	}

	/**
	 * Unlike the other builders it adds no buttons; only the optional dismiss listener is attached
	 * before show().
	 */
	public static CCustomDialog4 showViewDialog(Context context, String title, View view, OnDismissListener listener) {
		CCustomDialog4 dialog = new CCustomDialog4(context);
		dialog.setTitle(title);
		dialog.setView(view);

		if(listener != null)
			dialog.setOnDismissListener(listener);
		dialog.show();

		return dialog;
	}
}
