/*
 * Builds a dialog window with no system title, a transparent background and a padded decor view,
 * then fills it from one inflated layout whose title, message, comment, content area and two
 * buttons are kept in fields. Callers configure it through setters before showing: setView or
 * setAdapter replace whatever is in the content area, and the button setters reveal the bottom bar
 * and wire listeners that call back and then dismiss unless auto-dismiss was turned off.
 * makeCustomInputDialog chains these setters into a text-input dialog and hands its EditText back
 * through a holder.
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

/**
 * 
 * Custom Dialog 를 생성하기 위해 제공되는 클래스.<br/>
 * <br/>
 * 
 * 본 클래스는 다음과 같은 정보를 데이터로 가질 수 있다.
 * <ul>
 * <li>Title</li>
 * <li>Message</li>
 * <li>Comment</li>
 * </ul>
 *
 */

public class CCustomDialog3 extends Dialog {
	
	/**
	 * 
	 * <u>{@link CCustomDialog3#makeCustomInputDialog(Context, String, String, DialogInterface.OnClickListener, CustomDialogComponentHolder)}</u>
	 * 메서드를 사용하여 사용자정의 Dialog(Input Dialog) 를 생성하는 경우,
	 * 해당 Dialog 에 존재하는 사용자 {@link View} 중 접근이 필요한 {@link View}를
	 * 반환 받는 클래스.<br/>
	 *
	 */
	public static class CustomDialogComponentHolder {
		/**
		 * Filled by makeCustomInputDialog just before it returns; it stays null if the holder is
		 * never passed to that method.
		 */
		public EditText inputEditText;
	}

	
	private LinearLayout	mBottomView;
	private Button			mCancelButton;
	private String			mComment;
	private TextView		mCommentView;
	private Context			mContext;
	private View			mContentView;
	/**
	 * Read by every button and list-item click handler; when false, a click that reaches a
	 * non-null listener leaves the dialog open so the listener decides.
	 */
	private boolean			mIsAutoDismiss;
	/**
	 * Only changed through setIsOK; the dialog itself never sets it, so isOK reports whatever a
	 * caller stored.
	 */
	private boolean			mIsOK;
	private LinearLayout	mMainContentView;
	private String			mMessage;
	private TextView 		mMessageView;
	private Button			mOkButton;
	private String			mTitle;
	private TextView		mTitleView;

	private final static float DIALOG_PADDING = 15;
	
	
	
	public CCustomDialog3(Context context) {
		super(context);
		
		mContext = context;
		mIsAutoDismiss = true;
		
		// windowInit must run before initView: Window.requestFeature throws once content has been
		// set, and initView calls setContentView.
		windowInit();
		initView();
	}
	
	
	
	private void initView() {
		View layout = LayoutInflater.from(mContext).inflate(R.layout.ui_common_dialog_view3, null);
		
		mTitleView = (TextView)layout.findViewById(R.id.main_title_text);
		mMainContentView = (LinearLayout)layout.findViewById(R.id.main_content);
		mMessageView = (TextView)layout.findViewById(R.id.main_content_text);
		mCommentView = (TextView)layout.findViewById(R.id.main_comment_text);
		mBottomView = (LinearLayout)layout.findViewById(R.id.main_bottom);
		mOkButton = (Button)layout.findViewById(R.id.confirm_btn);
		mCancelButton = (Button)layout.findViewById(R.id.cancel_btn);
		
		setContentView(layout);
	}
	
	
	
	/**
	 * 
	 * 사용자 입력창이 있는 Dialog를 생성하여 반환한다.<br/>
	 * 반환된 Dialog 는 즉시 {@link Dialog#show()} 하여 화면에 표시할 수 있다.<br/>
	 * <br/>
	 * 
	 * - 확인버튼이 사용된다.<br/>
	 * - 입력창이 비어 있으면 지우기 버튼이 숨겨진다.<br/><br/>
	 * 
	 * 
	 * @param context				(Context)
	 * @param title					(사용하고자 하는 Dialog의 제목)
	 * @param body					(사용하고자 하는 Dialog의 Comment)
	 * @param onClickListener		({@link DialogInterface.OnClickListener}) <br/>
	 * 확인버튼 클릭 시 호출된다.
	 * @param compHolder			(({@link CustomDialogComponentHolder}) <br/>
	 * <b>Dialog View Component 반환값</b><br/>
	 * <li>사용자 입력창 객체(={@link EditText})</li>
	 * @return
	 */
	public static CCustomDialog3 makeCustomInputDialog(final Context context, String title, String body, DialogInterface.OnClickListener onClickListener, CustomDialogComponentHolder compHolder) {
		// The context is cast to Activity in show, so it must be an Activity for the returned
		// dialog to appear.
		final CCustomDialog3 dialog = new CCustomDialog3(context);
		// The input layout replaces the content area; the lookups below go through the dialog, so
		// each id must exist in this layout or findViewById returns null and the next call throws.
		dialog.setView(View.inflate(context, R.layout.ui_common_dialog_input_view, null));
		
		TextView comment = (TextView) dialog.findViewById(R.id.input_dialog_comment);
		comment.setText(body);
		
		dialog.setTitle(title);
		
		// With a null onClickListener the button just dismisses; otherwise it calls
		// onClick(dialog, 0) and dismisses unless setAutoDismiss(false) was called.
		dialog.setPositiveButton("확인", onClickListener);
		
		final EditText et = (EditText) dialog.findViewById(R.id.input_dialog_input_text);
		final ImageButton deleteTextButton = (ImageButton) dialog.findViewById(R.id.input_dialog_input_text_del_button);
		deleteTextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with length 0, which hides this button
				// again.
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
				
				// Runs only after an edit, so before the first keystroke the button shows whatever
				// the input layout declares. Example: typing "a" makes it VISIBLE; deleting back
				// to "" makes it INVISIBLE, which keeps its space unlike GONE.
				if (len == 0) {
					deleteTextButton.setVisibility(View.INVISIBLE);
				} else {
					deleteTextButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// compHolder must not be null, or this throws after the dialog is built; callers read the
		// field to get the text inside the confirm listener.
		compHolder.inputEditText = et;
		
		return dialog;
	}
	
	
	
	private void windowInit() {
		
		int padding = DisplayUtil.dipToPx(mContext, DIALOG_PADDING);
		
		Window window = this.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the inflated layout's own drawables define the
		// visible shape.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// FLAG_SHOW_WHEN_LOCKED lets the window appear above the lock screen.
		window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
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
	 * The list layout's root must be a ListView, or the cast below throws ClassCastException.
	 */
	public void setAdapter(BaseAdapter adapter, final DialogInterface.OnClickListener clickListener) {
		View listContent = LayoutInflater.from(mContext).inflate(
				R.layout.ui_common_dialog_list_view, null, false);
		
		ListView listView = (ListView) listContent;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null clickListener always dismisses on tap, whatever mIsAutoDismiss holds.
				if (clickListener != null) {
					// which is the tapped row's position: a tap on the third row passes 2.
					clickListener.onClick(CCustomDialog3.this, position);
					if (mIsAutoDismiss == false) {
						return;
					}
				}
				
				dismiss();
			}
		});
		
		// Earlier content, from setView or a previous setAdapter, is dropped.
		mMainContentView.removeAllViews();
		mMainContentView.addView(listContent, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mContentView = listContent;
	}
	
	
	
	public void setAutoDismiss(boolean autoDismiss) {
		this.mIsAutoDismiss = autoDismiss;
	}
	
	

	public void setComment(String comment) {
		
		// A null comment hides the view but leaves the stored mComment and the view's text as they
		// were.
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
		
		// Null is ignored entirely: the previous text and visibility stay, unlike setTitle and
		// setComment, which hide their view.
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
		
		// This and setPositiveButton are the only places that reveal the bottom bar.
		mBottomView.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setText(text);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cancelClickListener != null) {
					// Both buttons report which as 0, so a listener shared between them cannot
					// tell them apart by that argument.
					cancelClickListener.onClick(CCustomDialog3.this, 0);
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
					okClickListener.onClick(CCustomDialog3.this, 0);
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



	/**
	 * The minimum sizes are applied before the null check, so a null view still changes them.
	 */
	public void setView(View view, int viewSpecWidth, int viewSpecHeight) {
		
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
		// The raw arguments become the child's layout params: 0 gives zero size, and negatives act
		// as constants such as MATCH_PARENT (-1). Example: (v, 0, 300) sets a 300 px minimum
		// height only and gives v width 0.
		mMainContentView.addView(view, new LinearLayout.LayoutParams(viewSpecWidth, viewSpecHeight));
		mContentView = view;
	}
	
	
	
	/**
	 * mContext is cast to Activity here, so a dialog built from a non-Activity context throws
	 * ClassCastException when shown.
	 */
	@Override
	public void show() {
		
		/* 소유 Activity 가 종료 중이거나 제한된 경우 표시하지 않는다. */
		Activity activity = (Activity) this.mContext;
		if (activity.isFinishing() || activity.isRestricted()) {
			return;
		}
		
		super.show();
	}
	
}
