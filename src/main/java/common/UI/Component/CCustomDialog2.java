/*
 * Builds a dialog from one layout with a title, message, comment, swappable content area and two
 * bottom buttons. The window is prepared with no title, a transparent background and zero decor
 * padding before the layout is set. Setters then fill or hide the views, and button and list
 * clicks call the caller's listener and dismiss unless auto-dismiss is off. makeCustomInputDialog
 * assembles a text-input variant and returns its field through a holder.
 */
package common.UI.Component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.UI.R;

public class CCustomDialog2 extends Dialog {

	private TextView mTitleView;
	private TextView mMessageView;
	private TextView mCommentView;
	private Button mOkButton;
	private Button mCancelButton;
	private View mContentView;
	private LinearLayout mMainContentView;
	private LinearLayout mBottomView;

	private Context mContext;
	/**
	 * Only set and read through setIsOK and isOK.
	 */
	private boolean mIsOK;
	/**
	 * True by default. When it is false, a button or list click whose listener is non-null leaves
	 * the dialog open, while a click with no listener still dismisses.
	 */
	private boolean mIsAutoDismiss;

	private String mComment;
	private String mTitle;
	private String mMessage;

	public CCustomDialog2(Context context) {
		super(context);
		this.mContext = context;
		mIsAutoDismiss = true;

		// windowInit must run first, because requestFeature is only allowed before setContentView,
		// which initView calls.
		windowInit();
		initView();
	}

	/**
	 * initialize the view
	 */
	private void initView() {
		View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.ui_common_dialog_view2, null);

		mTitleView = (TextView)dialogView.findViewById(R.id.main_title_text);		
		mMainContentView = (LinearLayout) dialogView
				.findViewById(R.id.main_content);
		mMessageView = (TextView)dialogView.findViewById(R.id.main_content_text);
		mCommentView = (TextView)dialogView.findViewById(R.id.main_comment_text);
		mBottomView = (LinearLayout) dialogView
				.findViewById(R.id.main_bottom);
		mOkButton = (Button) dialogView.findViewById(R.id.confirm_btn);
		mCancelButton = (Button) dialogView.findViewById(R.id.cancel_btn);

		setContentView(dialogView);
	}

	/**
	 * Builds a one-field input dialog. The input layout replaces the content area, the title and
	 * an OK button are set, and the EditText is handed back through componentHolder so the
	 * caller's positiveListener can read it. componentHolder must not be null, and the dialog is
	 * returned unshown.
	 */
	public static CCustomDialog2 makeCustomInputDialog(final Context context, String title, String subTitle, DialogInterface.OnClickListener positiveListener, final CustomDialogComponentHolder componentHolder) {
		CCustomDialog2 dialog = new CCustomDialog2(context);
		View dialogView = View.inflate(context, R.layout.ui_common_dialog_input_view, null);
		TextView textView = (TextView) dialogView.findViewById(R.id.input_dialog_comment);
		textView.setText(subTitle);
		dialog.setView(dialogView);
		dialog.setTitle(title);
		dialog.setPositiveButton("확인", positiveListener);

		final EditText et = componentHolder.inputEditText = (EditText) dialogView.findViewById(R.id.input_dialog_input_text);
		final ImageButton deleteTextButton =  (ImageButton) dialogView.findViewById(R.id.input_dialog_input_text_del_button);
		// Clears the field, puts focus back on it and asks the input method to show the keyboard
		// for it.
		deleteTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				et.setText("");
				et.requestFocus();
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, 0);
			}
		});

		componentHolder.inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			// Hides the clear button whenever the field is empty and shows it once the field has
			// text. Before the first edit, its visibility is whatever the layout sets.
			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() == 0) {
					deleteTextButton.setVisibility(View.INVISIBLE);
				} else {
					deleteTextButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		return dialog;
	}
	
	/**
	 * Runs before setContentView, as requestFeature requires, and sets the decor view's padding to
	 * zero on every side.
	 */
	private void windowInit() {

		Window window = this.getWindow();

		// Hide the window title
		window.requestFeature(Window.FEATURE_NO_TITLE);

		// Background transparency
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// Show over the lock screen
		window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// padding setting
		window.getDecorView().setPadding(0, 0, 0, 0);
	}

	/**
	 * Returns the cancel button whether or not setNegativeButton has made it visible.
	 */
	public Button getNagativeButton() {
		return mCancelButton;
	}
	
	public Button	getPositiveButton() {
		return mOkButton;
	}

	public boolean isAutoDismiss() {
		return mIsAutoDismiss;
	}
	public boolean isOK() {
		return mIsOK;
	}

	/**
	 * Puts a ListView in place of whatever the content area holds. An item click passes the item
	 * position as which and then dismisses under the same auto-dismiss rule as the buttons.
	 */
	public void setAdapter(BaseAdapter adapter, final DialogInterface.OnClickListener clickListener) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final ListView listView = (ListView) inflater.inflate(R.layout.ui_common_dialog_list_view, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (clickListener != null) {
					clickListener.onClick(CCustomDialog2.this, position);
	                if (!mIsAutoDismiss) return;
	            }
	            dismiss();
			}
		});

		mMainContentView.removeAllViews();
		mMainContentView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mContentView = listView;
	}

	public void setAutoDismiss(boolean isAutoDismiss) {
		mIsAutoDismiss = isAutoDismiss;
	}

	/**
	 * A null comment only hides the view, and the old text stays in it.
	 */
	public void setComment(String comment) {
		if (comment == null) {
			mCommentView.setVisibility(View.GONE);
		} else {
			mCommentView.setVisibility(View.VISIBLE);
			mCommentView.setText(comment);
			mComment = comment;
		}
	}

	public void setIsOK(boolean isOK) {
		mIsOK = isOK;
	}

	public void setMessage(CharSequence message) {
		if (message != null) {
			mMessageView.setText(message);
			mMessage = message.toString();
		}
	}

	/**
	 * A null message is ignored, so the previous text stays shown.
	 */
	public void setMessage(String message) {
		if (message != null) {
			mMessageView.setText(message);
			mMessage = message;
		}
	}

	/**
	 * Also makes the bottom bar visible. Both buttons report 0 as which, so a listener shared by
	 * both cannot tell them apart by that argument.
	 */
	public void setNegativeButton(String text,
			final DialogInterface.OnClickListener cancelClickListener) {
		mBottomView.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setText(text);
		mCancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (cancelClickListener != null) {
					cancelClickListener.onClick(CCustomDialog2.this, 0);
					if (!mIsAutoDismiss)
						return;
				}
				dismiss();
			}
		});
	}

	public void setPositiveButton(String text,
			final DialogInterface.OnClickListener okClickListener) {
		mBottomView.setVisibility(View.VISIBLE);
		mOkButton.setVisibility(View.VISIBLE);
		mOkButton.setText(text);
		mOkButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(CCustomDialog2.this, 0);
					if (!mIsAutoDismiss)
						return;
				}
				dismiss();
			}
		});
	}

	/**
	 * Overrides Dialog.setTitle so titles go to the layout's title view, since the window's own
	 * title bar is turned off.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (title == null) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
			mTitle = title.toString();
		}
	}

	public void setTitle(String title) {
		if (title == null) {
			mTitleView.setVisibility(View.GONE);
		} else {
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
			mTitle = title;
		}
	}

	/**
	 * A null view is ignored. Otherwise the view replaces the content area's children and fills
	 * the area.
	 */
	public void setView(View view) {
		if (view != null) {
			mMainContentView.removeAllViews();
			mMainContentView.addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mContentView = view;
		}
	}

	/**
	 * makeCustomInputDialog stores the input field here so the caller can read it.
	 */
	public static class CustomDialogComponentHolder {
		public EditText inputEditText;
	}

}
