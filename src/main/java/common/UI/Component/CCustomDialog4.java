/*
 * Builds a title-less, transparent, padded dialog from one inflated layout and exposes its title,
 * message, comment, content area and two buttons through setters. Content setters swap the
 * children of the content area; button setters and list rows call the caller's listener and then
 * dismiss unless auto-dismiss is off. makeCustomInputDialog assembles an input dialog from these
 * setters and returns its EditText through a holder. The body view can be re-skinned with
 * setBodyBackgroundRes, and show does nothing while the owning Activity is finishing or
 * restricted, or the dialog is already visible.
 */
package common.UI.Component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import common.util.DisplayUtil;

public class CCustomDialog4 extends Dialog {

	/**
	 * Output holder for makeCustomInputDialog; its field is null until that method assigns it.
	 */
	public static class CustomDialogComponentHolder {
		public EditText inputEditText;
	}

	
	private LinearLayout	mBottomView;
	private Button			mCancelButton;
	private String			mComment;
	private TextView		mCommentView;
	private Context			mContext;
	private View			mContentView;
	/**
	 * Starts true; click handlers dismiss after calling a listener only while this is true.
	 */
	private boolean			mIsAutoDismiss;
	/**
	 * Stored for callers through setIsOK; no code in this class sets it.
	 */
	private boolean			mIsOK;
	private View			mMainBody;
	private LinearLayout	mMainContentView;
	private String			mMessage;
	private TextView 		mMessageView;
	private Button			mOkButton;
	private String			mTitle;
	private TextView		mTitleView;

	private final static float DIALOG_PADDING = 15;
	
	
	public CCustomDialog4(Context context) {
		super(context);
		
		mContext = context;
		mIsAutoDismiss = true;
		
		// Order matters: the window feature request must precede initView's setContentView, or
		// requestFeature throws.
		windowInit();
		initView();
	}
	
	
	
	private void initView() {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.ui_common_dialog_view4, null);
		
		mTitleView = (TextView)layout.findViewById(R.id.main_title_text);
		// Kept separately from the content area so setBodyBackgroundRes can restyle the body
		// without touching its children.
		mMainBody = layout.findViewById(R.id.main_body);

		mMainContentView = (LinearLayout)layout.findViewById(R.id.main_content);
		mMessageView = (TextView)layout.findViewById(R.id.main_content_text);
		mCommentView = (TextView)layout.findViewById(R.id.main_comment_text);
		mBottomView = (LinearLayout)layout.findViewById(R.id.main_bottom);
		mOkButton = (Button)layout.findViewById(R.id.confirm_btn);
		mCancelButton = (Button)layout.findViewById(R.id.cancel_btn);
		
		setContentView(layout);
	}
	
	
	
	
	/**
	 * @param context				(Context)
	 * @param title					(사용하고자 하는 Dialog의 제목)
	 * @param body					(사용하고자 하는 Dialog의 Comment)
	 * @param onClickListener		({@link DialogInterface.OnClickListener}) <br/>
	 * 								확인버튼 클릭 시 호출된다.
	 * @param compHolder			{@link CustomDialogComponentHolder} <br/>
	 * @return
	 */
	public static CCustomDialog4 makeCustomInputDialog(final Context context, String title, String body, DialogInterface.OnClickListener onClickListener, CustomDialogComponentHolder compHolder) {

		// The context must be an Activity, since show casts it.
		final CCustomDialog4 dialog = new CCustomDialog4(context);
		// Replaces the content area, so the input comment, field and clear button below are looked
		// up inside this layout.
		dialog.setView(View.inflate(context, R.layout.ui_common_dialog_input_view, null));
		
		TextView comment = (TextView) dialog.findViewById(R.id.input_dialog_comment);
		comment.setText(body);
		
		dialog.setTitle(title);
		
		// A null onClickListener makes the button a plain dismiss; a listener receives (dialog,
		// 0).
		dialog.setPositiveButton("확인", onClickListener);
		
		final EditText et = (EditText) dialog.findViewById(R.id.input_dialog_input_text);
		final ImageButton deleteTextButton = (ImageButton) dialog.findViewById(R.id.input_dialog_input_text_del_button);
		deleteTextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text triggers afterTextChanged with length 0, which hides the
				// clear button.
				et.setText("");
				et.requestFocus();
				
				((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et, 0);
			}
			
		});
		
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int len = s.length();
				
				// Example: text "ab" gives length 2 and shows the button; clearing gives 0 and
				// makes it INVISIBLE, keeping its space. Before any edit the layout's own
				// visibility applies.
				if (len == 0) {
					deleteTextButton.setVisibility(View.INVISIBLE);
				} else {
					deleteTextButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// A null compHolder throws here, after the dialog is already built.
		compHolder.inputEditText = et;
		
		return dialog;
	}
	
	
	
	private void windowInit() {
		
		int padding = DisplayUtil.dipToPx(mContext, DIALOG_PADDING);
		
		Window window = this.getWindow();
		// FEATURE_NO_TITLE removes the system title bar; it must be requested before content is
		// set, which the constructor's order ensures.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		// The same pixel inset, derived from DIALOG_PADDING, is applied on all four sides.
		window.getDecorView().setPadding(padding, padding, padding, padding);
		
	}
	
	
	
	public Button getNagativeButton() {
		return this.mCancelButton;
	}
	
	
	
	public Button getPositiveButton() {
		return mOkButton;
	}
	
	
	
	public boolean isAutoDismiss() {
		return mIsAutoDismiss;
	}



	public boolean isOK() {
		return mIsOK;
	}

	
	
	/**
	 * The root of the inflated list layout must be a ListView for the cast below to succeed.
	 */
	public void setAdapter(BaseAdapter adapter, final DialogInterface.OnClickListener clickListener) {
		View listContent = LayoutInflater.from(mContext).inflate(
				R.layout.ui_common_dialog_list_view, null, false);
		
		ListView listView = (ListView) listContent;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener a tap always dismisses; with one, mIsAutoDismiss decides.
				if (clickListener != null) {
					// The row position is passed as which; the first row gives 0.
					clickListener.onClick(CCustomDialog4.this, position);
					if (mIsAutoDismiss == false) {
						return;
					}
				}
				
				dismiss();
			}
		});
		
		// Replaces any earlier view or list in the content area.
		mMainContentView.removeAllViews();
		mMainContentView.addView(listContent, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mContentView = listContent;
	}
	
	
	
	public void setAutoDismiss(boolean autoDismiss) {
		this.mIsAutoDismiss = autoDismiss;
	}
	
	


	public void setBodyBackgroundRes(int res) {
		// res must be a drawable or color resource id, or setBackgroundResource fails to resolve
		// it.
		mMainBody.setBackgroundResource(res);
	}

	public void setComment(String comment) {
		
		// Null hides the comment view; the stored mComment is not cleared.
		if (comment == null) {
			mCommentView.setVisibility(View.GONE);
			return;
		}
		
		mCommentView.setVisibility(View.VISIBLE);
		mCommentView.setText(comment);
		
		mComment = comment;
	}

	
    
	public void setIsOK(boolean isOK) {
		this.mIsOK = isOK;
	}

	
	
	public void setMessage(CharSequence message) {
		
		// Null leaves the message text and visibility unchanged.
		if (message == null) {
			return;
		}

		mMessageView.setText(message);
		mMessage = message.toString();
	}
	
	
	
	public void setMessage(String message) {
		
		if (message == null) {
			return;
		}
		
		mMessageView.setText(message);
		mMessage = message.toString();
	}

	

	public void setNegativeButton(String text, final DialogInterface.OnClickListener cancelClickListener) {
		
		// Makes the bottom bar and cancel button visible whatever the layout initially declares.
		mBottomView.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setText(text);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cancelClickListener != null) {
					// which is always 0 for both buttons, so it does not distinguish positive from
					// negative.
					cancelClickListener.onClick(CCustomDialog4.this, 0);
					if (mIsAutoDismiss == false) {
						return;
					}
				}
				
				dismiss();
			}
		});
	}
	
	
	
	public void setPositiveButton(String text, final DialogInterface.OnClickListener okClickListener) {
		
		mBottomView.setVisibility(View.VISIBLE);
		mOkButton.setVisibility(View.VISIBLE);
		mOkButton.setText(text);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (okClickListener != null) {
					okClickListener.onClick(CCustomDialog4.this, 0);
					if (mIsAutoDismiss == false) {
						return;
					}
				}
				
				dismiss();
			}
		});
	}
	
	
	
	@Override
	public void setTitle(CharSequence title) {
		
		if (title == null) {
			mTitleView.setVisibility(View.GONE);
			return;
		}
		
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(title);
		mTitle = title.toString();
	}

	

	public void setTitle(String title) {
		
		if (title == null) {
			mTitleView.setVisibility(View.GONE);
			return;
		}
		
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(title);
		mTitle = title.toString();
	}
	
	
	
	public void setView(View view) {
		if (view == null) {
			return;
		}
		
		mMainContentView.removeAllViews();
		mMainContentView.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mContentView = view;
	}



	public void setView(View view, int viewSpecWidth, int viewSpecHeight) {
		
		// Non-positive sizes skip the minimum but still reach the layout params below.
		if ((viewSpecWidth > 0)) {
			mMainContentView.setMinimumWidth(viewSpecWidth);
		}
		
		if (viewSpecHeight > 0) {
			mMainContentView.setMinimumHeight(viewSpecHeight);
		}
		
		if (view == null) {
			return;
		}
		
		mMainContentView.removeAllViews();
		// Example: (v, 200, -1) sets a 200 px minimum width, gives v width 200 and, since -1 is
		// MATCH_PARENT, full height.
		mMainContentView.addView(view, new LinearLayout.LayoutParams(viewSpecWidth, viewSpecHeight));
		mContentView = view;
	}
	
	
	
	/**
	 * mContext is cast to Activity, so a dialog made from any other Context throws
	 * ClassCastException when shown.
	 */
	@Override
	public void show() {
		
		/* 소유 Activity 가 종료 중이거나 제한된 경우, 또는 이미 표시 중이면 표시하지 않는다. */
		Activity activity = (Activity) this.mContext;
		if (activity.isFinishing() || activity.isRestricted() || super.isShowing()) {
			return;
		}

		super.show();
	}
	
}
