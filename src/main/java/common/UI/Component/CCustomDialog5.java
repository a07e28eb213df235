/*
 * Builds a dialog from one inflated layout holding a title, comment, message, a replaceable
 * content area and optional OK and cancel buttons, on a title-less, transparent window. The
 * constructor prepares the window before inflating, and every setter then works on the views found
 * once in initView. setView and setAdapter each replace whatever the content area holds. The
 * button and list handlers read the shared auto-dismiss flag to decide whether to close after the
 * callback, and makeCustomInputDialog builds a text-input dialog from these same setters.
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
import android.view.ViewGroup;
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

public class CCustomDialog5 extends Dialog 
{
	/**
	 * Padding in dp, converted by DisplayUtil.dipToPx and applied to all four sides of the
	 * window's decor view.
	 */
	private final static float DIALOG_PADDING = 15F;
	
	private Context mContext;
	
	private View mContentView;
	private View mMainBody;
	private LinearLayout mMainContentView;
	private LinearLayout mBottomView;
	
	private TextView mTitleView;
	private TextView mCommentView;
	private TextView mMessageView;
	private Button mOkButton;
	private Button mCancelButton;
	private boolean mIsOK;
	private String mTitle;
	private String mMessage;
	private String mComment;
	/**
	 * When true, a button or list item that has a listener closes the dialog after the listener
	 * runs; one without a listener always closes it.
	 */
	private boolean mIsAutoDismiss;
	
	public CCustomDialog5(Context context)
	{
		super(context);
		mContext = context;
		
		mIsAutoDismiss = true;
		
		// windowInit must run before initView, because requestFeature has to be called before
		// setContentView adds content.
		windowInit();
		initView();
	}
	
	/**
	 * Out-parameter for makeCustomInputDialog, which fills inputEditText so the caller can read
	 * the typed text, for example inside the positive button listener.
	 */
	public static class CustomDialogComponentHolder
	{
		public EditText inputEditText;
	}
	
	private void initView()
	{
		View layoutView = null;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// 레이아웃 설정
		layoutView = inflater.inflate(R.layout.ui_common_dialog_view5, null);
		
		mTitleView = (TextView)layoutView.findViewById(R.id.main_title_text);
		mMainBody = (View)layoutView.findViewById(R.id.main_body);
		mMainContentView = (LinearLayout)layoutView.findViewById(R.id.main_content);
		mMessageView = (TextView)layoutView.findViewById(R.id.main_content_text);
		mCommentView = (TextView)layoutView.findViewById(R.id.main_comment_text);
		
		mBottomView = (LinearLayout)layoutView.findViewById(R.id.main_bottom);		
		mOkButton = (Button)layoutView.findViewById(R.id.confirm_btn);
		mCancelButton = (Button)layoutView.findViewById(R.id.cancel_btn);
		
		setContentView(layoutView);
	}
	
	/**
	 * The input layout goes into the content area through setView, so dialog.findViewById can then
	 * find its comment, EditText and clear button. Auto-dismiss stays on, so the dialog closes
	 * after acceptButtonListener runs. componentHolder must be non-null, since its field is
	 * written.
	 */
	public static CCustomDialog5 makeCustomInputDialog(final Context context, String title, String comment, DialogInterface.OnClickListener acceptButtonListener, final CustomDialogComponentHolder componentHolder)
	{
		final CCustomDialog5 dialog = new CCustomDialog5(context);
		
		View view = View.inflate(context, R.layout.ui_common_dialog_input_view, null);
		dialog.setView(view);
		
		TextView commentTxt = (TextView) dialog.findViewById(R.id.input_dialog_comment);
		commentTxt.setText(comment);
		
		dialog.setTitle(title);
		
		dialog.setPositiveButton("확인", acceptButtonListener);
		
		final EditText et = componentHolder.inputEditText = (EditText) dialog.findViewById(R.id.input_dialog_input_text);
		
		final ImageButton deleteTextButton = (ImageButton) dialog.findViewById(R.id.input_dialog_input_text_del_button);
		// Clears the text, refocuses the field and asks the input method to show the soft keyboard
		// again.
		deleteTextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				et.setText("");
				et.requestFocus();
				
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et, 0);
			}
		});
		
		// The clear button is hidden while the field is empty and shown once it holds any
		// character; INVISIBLE keeps its space in the row.
		componentHolder.inputEditText.addTextChangedListener(new TextWatcher()
        {
	        @Override
	        public void afterTextChanged(Editable s)
	        {
	        	if (s.length() == 0)
	        	{
	        		deleteTextButton.setVisibility(View.INVISIBLE);
	        	}
	        	else
	        	{
	        		deleteTextButton.setVisibility(View.VISIBLE);
	        	}
	        }

			@Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after)
	        {
	        }

			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count)
	        {
	        }
        });

		return dialog;
	}
	
	private void windowInit()
	{
		final int padding = DisplayUtil.dipToPx(mContext, DIALOG_PADDING);
		
		Window window = getWindow();
		
		// With the platform title removed, only the layout's own title view shows a title;
		// FLAG_SHOW_WHEN_LOCKED lets the dialog appear above the lock screen.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, 
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.getDecorView().setPadding(padding, padding, padding, padding);
	}
	
	public Button getNagativeButton()
	{
		return mCancelButton;
	}

	public Button getPositiveButton()
	{
		return mOkButton;
	}
	
	public boolean isAutoDismiss()
	{
		return mIsAutoDismiss;
	}
	
	public boolean isOK()
	{
		return mIsOK;
	}
	
	/**
	 * A tap passes its position to itemClickListener as the which argument; with a null listener
	 * the tap only dismisses.
	 */
	public void setAdapter(BaseAdapter adp, final DialogInterface.OnClickListener itemClickListener)
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ListView listView = (ListView) inflater.inflate(R.layout.ui_common_dialog_list_view, null, false);
		listView.setAdapter(adp);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				if(itemClickListener != null)
				{
					itemClickListener.onClick(CCustomDialog5.this, pos);
					
					if(!mIsAutoDismiss) return;
				}
				
				CCustomDialog5.this.dismiss();
			}
		});
		
		mMainContentView.removeAllViews();
		mMainContentView.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mContentView = listView;
	}
	
	public void setAutoDismiss(boolean autoDismiss)
	{
		mIsAutoDismiss = autoDismiss;
	}
	
	public void setBodyBackgroundRes(int resId)
	{
		mMainBody.setBackgroundResource(resId);
	}
	
	/**
	 * A null comment hides the line but leaves the old text and mComment unchanged.
	 */
	public void setComment(String comment)
	{
		if (comment == null)
		{
			mCommentView.setVisibility(View.GONE);
		}
		else
		{
			mCommentView.setVisibility(View.VISIBLE);
			mCommentView.setText(comment);
			mComment = comment;
		}
	}
	
	public void setIsOK(boolean isOK)
	{
		mIsOK = isOK;
	}
	
	/**
	 * A null message leaves the current text in place.
	 */
	public void setMessage(CharSequence message)
	{
		if (message != null)
		{
			mMessageView.setText(message);
			mMessage = message.toString();
		}
	}
	
	public void setMessage(String message)
	{
		if (message != null)
		{
			mMessageView.setText(message);
			mMessage = message;
		}
	}
	
	/**
	 * Setting a button also shows the bottom bar. The listener receives 0 as which; with
	 * auto-dismiss off it must dismiss the dialog itself.
	 */
	public void setNegativeButton(String text, final DialogInterface.OnClickListener cancelClickListener)
	{
		mBottomView.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setText(text);
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				if(cancelClickListener != null)
				{
					cancelClickListener.onClick(CCustomDialog5.this, 0);
					
					if(!mIsAutoDismiss) return;
				}
				
				CCustomDialog5.this.dismiss();
			}
		});
	}
	
	public void setPositiveButton(String text, final DialogInterface.OnClickListener okClickListener)
	{
		mBottomView.setVisibility(View.VISIBLE);
		mOkButton.setVisibility(View.VISIBLE);
		mOkButton.setText(text);
		mOkButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				if(okClickListener != null) 
				{
					okClickListener.onClick(CCustomDialog5.this, 0);
					
					if(!mIsAutoDismiss) return;
				}
				
				CCustomDialog5.this.dismiss();
			}
		});
	}
	
	/**
	 * Overrides Dialog.setTitle so the title goes to the layout's view, and null hides that view;
	 * String arguments pick the overload below, which acts the same.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		if (title == null)
		{
			mTitleView.setVisibility(View.GONE);
		}
		else
		{
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
			mTitle = title.toString();
		}
	}
	
	public void setTitle(String title)
	{
		if (title == null)
		{
			mTitleView.setVisibility(View.GONE);
		}
		else
		{
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setText(title);
			mTitle = title;
		}
	}
	
	public void setView(View view)
	{
		if (view != null)
		{
			mMainContentView.removeAllViews();
			mMainContentView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mContentView = view;
		}
	}
	
	/**
	 * width and height set the content area's minimum size only when positive, but always become
	 * the child's layout params. Example: setView(v, 300, ViewGroup.LayoutParams.WRAP_CONTENT)
	 * gives a 300px minimum width and a wrap-content height.
	 */
	public void setView(View view, int width, int height)
	{
		if(width > 0) {
			this.mMainContentView.setMinimumWidth(width);
		}
		if(height > 0) {
			this.mMainContentView.setMinimumHeight(height);
		}
		
		if (view != null)
		{
			mMainContentView.removeAllViews();
			mMainContentView.addView(view, new LinearLayout.LayoutParams(width, height));
			mContentView = view;
		}
	}
	
	public void setView(View view, LinearLayout.LayoutParams param)
	{
		if (view != null)
		{
			mMainContentView.removeAllViews();
			mMainContentView.addView(view, param);
			mContentView = view;
		}
	}
	
	/**
	 * The context must be an Activity, since it is cast here. The dialog shows only while that
	 * activity is neither finishing nor restricted, and a call while it is already showing does
	 * nothing.
	 */
	@Override
	public void show()
	{
		Activity activity = (Activity)mContext;
		if (!activity.isFinishing() &&!activity.isRestricted()) {
			if (!super.isShowing()) {
				super.show();
			}
		}
	}
}
