/*
 * Wraps a text field and a clear button in a LinearLayout and reformats the field's text on every
 * change through a watcher. The watcher swaps in the formatted text, moves the caret to match, and
 * then refreshes the clear button. The button is shown only while the field has text and the view
 * is enabled and not read-only. The enabled, read-only and price-style flags are stored here and
 * read together whenever the button or the text colour is updated.
 */
package common.UI.Component;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import common.UI.R;
import common.util.Logger;
import common.util.ViewUtil;

public class COrderEditText extends LinearLayout {

	private static final String TAG = COrderEditText.class.getSimpleName();

	/**
	 * Each constructor sets this before calling initView, which needs it to inflate the layout.
	 */
	private Context mContext = null;
	private View mBtnRemove;
	private EditText mEditText;
	private boolean mIsPriceEdit = false;

	private boolean mEnableCheck = true;
	private boolean mReadonlyCheck = false;

	public COrderEditText(Context context) {
		super(context);
		this.mContext = context;
		initView();

	}

	public COrderEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();

	}

	public COrderEditText(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);

		View contentView = layoutInflater.inflate(R.layout.ui_common_orderedittext, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		this.addView(contentView, params);

		// Lookups run only after addView, because findViewById searches this view's children.
		mEditText = (EditText) findViewById(R.id.et_counter);
		mEditText.addTextChangedListener(mTextWatcher);

		mBtnRemove = (View) findViewById(R.id.btn_delete);
		mBtnRemove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});

		// Stays hidden until setVisibleBtnRemove finds text in the field.
		mBtnRemove.setVisibility(View.INVISIBLE);

	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		// Holds the last formatted result, and text equal to it is left alone, so only real
		// changes are reformatted.
		String mFormatStr = "";

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s_, int start, int before,
				int count) {

			if (mEditText == null) return;

			String s = s_.toString();

			if (s.length() != mFormatStr.length() || !(mFormatStr.equals(s))) {
				// The watcher detaches itself first so the setText below does not re-enter this
				// method, and it is attached again at the end.
				mEditText.removeTextChangedListener(this);

				mFormatStr = makeStringComma(s);

				int len = s.length();
				int formatLen = mFormatStr.length();
				int position;

				// Example: raw text of 4 characters that formats to 5, with the caret at 4, takes
				// the second branch and moves the caret to 5.
				position = mEditText.getSelectionEnd();

				// keep the cursor next to the same digit after commas are added or removed
				if (len > formatLen) {
					position--;
				} else if (len < formatLen) {
					position++;
				}

				mEditText.setText(mFormatStr);
				int maxLen = mEditText.length();

				if (maxLen > 0) {
					// A negative selection end falls back to the full length, which puts the caret
					// at the end of the text.
					maxLen = position >= 0 ? position : maxLen;
					mEditText.setSelection(maxLen);
				}
				setVisibleBtnRemove();

				mEditText.addTextChangedListener(this);
			}
		}

	};

	/**
	 * Formats the input with comma separators.
	 */
	private String makeStringComma(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}

		return ViewUtil.formatWholeNumber(text);
	}

	private void setVisibleBtnRemove() {

		// The button needs all three at once: enabled, not read-only, and non-empty text.
		if (mEnableCheck && !mReadonlyCheck && mEditText.getText().length() > 0)
			mBtnRemove.setVisibility(View.VISIBLE);
		else mBtnRemove.setVisibility(View.INVISIBLE);
	}

	public void checkPriceEdit(boolean isCheck){

		// Only true is acted on, so false leaves the flag and styling as they were; setEnabled
		// later reads the flag to choose the text colour.
		if(!isCheck) return;
		mIsPriceEdit = isCheck;
		mEditText.setTextColor(Color.parseColor("#160481"));
		mEditText.setBackgroundResource(R.drawable.ord_input2_normal2);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	}

	public CharSequence getText() {
		return mEditText.getText();
	}

	public boolean isReadOnly() {
		return mReadonlyCheck;
	}

	public int length() {
		return mEditText.length();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Logged only when this view's bounds change.
		if (changed) {
			if (Logger.DEBUG) {
				Logger.log(TAG, "onLayout():changed=" + changed);
			}
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The flag is stored first so setVisibleBtnRemove below sees the new state and hides the
		// button when disabling.
		mEnableCheck = enabled;

		mEditText.setEnabled(enabled);
		mBtnRemove.setEnabled(enabled);

		if (enabled) {
			if(mIsPriceEdit)
				mEditText.setTextColor(Color.parseColor("#ff160481"));
			else
				mEditText.setTextColor(Color.parseColor("#ff974a00"));

			// When the view is enabled with empty text, the button's visibility is left as it was.
			if(mEditText.getText().length() > 0)
				setVisibleBtnRemove();
		} else {
			mEditText.setTextColor(Color.parseColor("#00ffffff"));
			setVisibleBtnRemove();
		}

		super.setEnabled(enabled);
	}

	public void setHint(CharSequence hint) {
		if (Logger.DEBUG) {
			Logger.log(TAG, "hint=" + hint);
		}
		if (mEditText != null) {
			mEditText.setHint(hint);
		}
	}

	public void setLastSelection() {
		int textLength = length();
		setSelection(textLength);
	}

	public void setOrderEditText(String hint, int maxLenth) {
		mEditText.setHint(hint);

		// leave room for the commas that formatting inserts
		if(maxLenth > 3){
			// Example: maxLenth 7 gives ceil(7/3) - 1 = 2, so the limit becomes 9, while 6 becomes
			// 7; a value of 3 or less is used as given.
			int commaCount = (int) Math.ceil((double)maxLenth / (double)3) - 1;
			maxLenth = maxLenth + commaCount;
		}

		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLenth) });
	}

	public void setReadOnly(boolean readonly) {
		mReadonlyCheck = readonly;

		mEditText.setEnabled(!readonly);
		mBtnRemove.setEnabled(!readonly);
		
		// Clearing read-only with empty text leaves the button's visibility unchanged.
		if(readonly || mEditText.getText().length() > 0)
			setVisibleBtnRemove();
		
	}

	public void setSelection(int index) {
		mEditText.setSelection(index);
	}

	public void setSelection(int start, int stop) {
		mEditText.setSelection(start, stop);
	}

	public void setText(String text) {
		mEditText.setText(text);

	}

	public void setTextWithFocus(String text) {
		// setText runs the watcher, so the displayed text may be the formatted form of the
		// argument.
		setText(text);
		mEditText.requestFocus();
	}

	public void setTextWithSelection(String text) {
		setText(text);
		// By this point the watcher has already formatted the text, so length() counts the
		// formatted text and the caret lands at its end.
		setLastSelection();
	}

}
