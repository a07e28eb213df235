/*
 * Binds search results from a Cursor into list rows and adds two behaviours on top of
 * SimpleCursorAdapter. In multi-select mode each row's checkbox is tied to mSelectedHash, capped
 * by maxCount, and every change is reported to OnEventCheckListener with both the count and the
 * affected code and name. Otherwise, when setSearchStr has marked the query as a six-digit code,
 * drawing the only result row posts an EVENT_ROUNTE message to the handler given to
 * setEventHandler.
 */
package common.UI.Search;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorAdapter;

import common.Data.DeviceInfoManager;
import common.UI.R;
import common.util.DataUtils;
import common.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CSearchCursorAdapter extends SimpleCursorAdapter implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * The what value of the message posted for a single six-digit-code result; arg1 holds the row
	 * position and obj holds the row view.
	 */
	public static final int EVENT_ROUNTE = 999; 
	
	/**
	 * 선택한 종목이 변경되었을때 박스 선택을 전달
	 */
	public interface OnEventCheckListener
	{
		public void onEventCheck(int checkCount);
		public void onEventChecked(String code, String name, boolean checked);
	}

	/** 종목 체크 이벤트 처리를 위한 리스너 */
	private OnEventCheckListener mOnEventCheckListener;
	private final HashMap<String, Integer> mSelectedHash = new HashMap<String, Integer>();
	private Context mContext;
	private String mSearchStr;
	
	private int mAvailableCount = 0;
	
	private boolean mIsMultiSelect = false;
	/**
	 * Set by setSearchStr; true only when the query is exactly six digits.
	 */
	private boolean mIsEventRoute;
	private Dialog mDialog = null;	
	
	private Handler mEventHandler;
	
	/**
	 * 선택한 종목이 변경되었을때 박스 선택을 전달을 등록한다.
	 * 
	 * @param listener
	 */
	public void setOnEventCheckListener(OnEventCheckListener listener)
	{
		mOnEventCheckListener = listener;
	}
		
	public CSearchCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int maxCount)
	{
		super(context, layout, c, from, to);		
		mContext = context;
		mAvailableCount = maxCount;
	}

	public void checkClear()
	{
		if (mSelectedHash != null)
		{
			mSelectedHash.clear();
		}
	}

	public ArrayList<String> getCheckList()
	{
		return new ArrayList<String>(mSelectedHash.keySet());
	}
	
	public String getSearchStr() {
		return mSearchStr;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);

		if (mIsMultiSelect)
		{
			// super.getView has already moved the cursor to this position, so columns 1 and 2 give
			// this row's code and name.
			Cursor cursor = getCursor();
			String code = cursor.getString(1);
			// The name travels in the tag, so onCheckedChanged can report it without going back to
			// the cursor.
			String tag = code + "|" + cursor.getString(2) + "|" + position;
			boolean isCheck = mSelectedHash.containsKey(code);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.search_select_check);
			checkBox.setTag(tag);
			checkBox.setOnCheckedChangeListener(null); // Detach listener
			checkBox.setChecked(isCheck);
			checkBox.setOnCheckedChangeListener(this);
		}
		else if (mIsEventRoute) {
			// Posts only when the result has exactly one row and no earlier message is pending;
			// getView runs on every redraw, so the hasMessages check keeps a single message,
			// delivered 500 ms later.
			if ( mEventHandler != null && getCursor().getCount() == 1 && !mEventHandler.hasMessages(EVENT_ROUNTE)) {
				Message msg = mEventHandler.obtainMessage(EVENT_ROUNTE);
				msg.arg1 = position;
				msg.obj = view;
				mEventHandler.sendMessageDelayed(msg, 500);
			} 
		}
		return view;
	}
	
	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		// Only rows created in multi-select mode get a visible checkbox, and recycled views keep
		// that visibility, so the mode has to be set before the list is first drawn.
		if ( mIsMultiSelect )
		{
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.search_select_check);
			checkBox.setVisibility(View.VISIBLE);			
		}
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked)
	{		
		String tag = (String) checkbox.getTag();
		// split takes a regular expression, in which a bare pipe means alternation, so it is
		// escaped; "123456|Name|0" gives code, name and position.
		String[] tagValue = tag.split("\\|");
		String code = tagValue[0];		
		String name = tagValue[1];
		int position = DataUtils.parseInt(tagValue[2]);
		
		if (isChecked)
		{
			// 선택한 종목의 개수가 최대 등록 가능한 종목의 개수보다 적다면 true
			if (mSelectedHash.size() < mAvailableCount)
			{
				mSelectedHash.remove(code);
				mSelectedHash.put(code, position);
			}
			else
			{
				mSelectedHash.remove(code);

				int max = 15;
				boolean isGold = DeviceInfoManager.getInstance().getUserInfo().isSpecialAccount();

				if (isGold)
				{
					max = 30;
				}

				if (mDialog == null || !mDialog.isShowing())
				{
					mDialog = DialogHelper.showAlert(mContext, "최대 " + max + "개까지 종목 등록이 가능합니다.", 0);
				}
				
				// The listener is told the row ended unchecked, which matches the map once
				// notifyDataSetChanged rebinds the box.
				isChecked = false;
			}
		}
		else
		{
			mSelectedHash.remove(code);
		}

		if (mOnEventCheckListener != null)
		{
			mOnEventCheckListener.onEventCheck(mSelectedHash.size());
			mOnEventCheckListener.onEventChecked( code, name, isChecked);
		}

		notifyDataSetChanged();
	}

	/**
	 * Lets a caller drop a code from outside the list, then redraws so the matching box clears and
	 * the new count is reported.
	 */
	public void removeChecked(String code) {
		mSelectedHash.remove(code);
		
		if (mOnEventCheckListener != null)
		{
			mOnEventCheckListener.onEventCheck(mSelectedHash.size());
		}
		
		notifyDataSetChanged();		
	}
	public void setEventHandler(final Handler handler) {
		mEventHandler = handler;
	}
	
	public void setMultiSelectMode(boolean isMultiSelect)
	{
		mIsMultiSelect = isMultiSelect;
	}

	public void setSearchStr(String searchStr)
	{
		mSearchStr = searchStr;
		// 6자리 숫자 코드일 때만 단일 결과 자동 이동
		if ( searchStr != null && searchStr.length() == 6 ) {
			mIsEventRoute = true;
			for ( int i = 0; i < searchStr.length(); i++ ) {
				if ( !Character.isDigit(searchStr.charAt(i)) ) {
					mIsEventRoute = false;
					break;
				}
			}			
		}
		else {
			mIsEventRoute = false;
		}
	}
}
