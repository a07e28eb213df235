/*
 * Shows CEventInfo rows with code and name and, when useCheck is set, checkboxes whose selection
 * is kept by code in mSelectedHash, up to a cap set inside the constructor. getView draws each box
 * from the map, and onCheckedChanged edits the map and then calls notifyDataSetChanged, which
 * rebinds the rows and reports the selected count to OnEventCheckListener. getCheckList returns
 * the selected codes.
 */
package common.UI.Search;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.UI.R;
import common.util.DataUtils;
import common.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CSearchLottoBestAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * 선택한 종목이 변경되었을때 박스 선택을 전달
	 */
	public interface OnEventCheckListener
	{
		public void onEventCheck(int checkCount);
	}

	/** 종목 체크 이벤트 처리를 위한 리스너 */
	private OnEventCheckListener mOnEventCheckListener;

	/**
	 * 선택한 종목이 변경되었을때 박스 선택을 전달을 등록한다.
	 * 
	 * @param listener
	 */
	public void setOnEventCheckListener(OnEventCheckListener listener)
	{
		mOnEventCheckListener = listener;
	}

	private List<CEventInfo> mList;

	private LayoutInflater mInflater;

	private Context mContext;

	private boolean mUseCheck;

	/**
	 * Maps each checked code to its row position; getView and getCheckList read only the keys.
	 */
	private final HashMap<String, Integer> mSelectedHash = new HashMap<String, Integer>();

	private Dialog mDialog = null;

	private int mAvailableCount = 0;

	public CSearchLottoBestAdapter(Context context, List<CEventInfo> list, boolean useCheck)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		mUseCheck = useCheck;
		// Fixed cap of 30 for every user. The limit message reports this cap.
		mAvailableCount = 30;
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

	@Override
	public int getCount()
	{
		if (mList == null)
			return 0;
		else
			return mList.size();
	}

	@Override
	public CEventInfo getItem(int position)
	{
		if (mList == null)
			return null;
		else
			return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.ui_search_popup_list_row, null, false);
		}

		CEventInfo item = getItem(position);

		TextView codeText = (TextView) convertView.findViewById(R.id.search_code_text);
		TextView nameText = (TextView) convertView.findViewById(R.id.search_name_text);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.search_select_check);

		codeText.setText(item.code);
		nameText.setText(item.name);

		if (mUseCheck)
		{
			boolean isCheck = mSelectedHash.containsKey(item.code);

			checkBox.setVisibility(View.VISIBLE);
			// The tag reads "code,position", for example "123456,3", and is split on the comma in
			// onCheckedChanged.
			checkBox.setTag(item.code + "," + position);
			// Without detaching, setChecked on a recycled row would fire onCheckedChanged for the
			// row's old binding and change the map.
			checkBox.setOnCheckedChangeListener(null); // Detach listener
			checkBox.setChecked(isCheck);
			checkBox.setOnCheckedChangeListener(this);
		}
		else
		{
			checkBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();

		// 선택한 종목 변경 전달
		if (mOnEventCheckListener != null)
		{
			mOnEventCheckListener.onEventCheck(mSelectedHash.size());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked)
	{
		String tag = (String) checkbox.getTag();
		String[] tagValue = tag.split(",");
		String code = tagValue[0];
		int position = DataUtils.parseInt(tagValue[1]);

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
				// Removing the code keeps the map at the cap; the box looks checked until the
				// final redraw rebinds it as unchecked.
				mSelectedHash.remove(code);

				// Both paths give 30 here, because mAvailableCount is 30 and a special account
				// also sets 30.
				int max = mAvailableCount;
				boolean isGold = DeviceInfoManager.getInstance().getUserInfo().isSpecialAccount();

				if (isGold)
				{
					max = 30;
				}

				// Only one alert is shown at a time, so repeated checks past the cap do not stack
				// dialogs.
				if (mDialog == null || !mDialog.isShowing())
				{
					mDialog = DialogHelper.showAlert(mContext, "최대 " + max + "개까지 종목 등록이 가능합니다.", 0);
				}
			}
		}
		else
		{
			mSelectedHash.remove(code);
		}

		if (mOnEventCheckListener != null)
		{
			mOnEventCheckListener.onEventCheck(mSelectedHash.size());
		}

		notifyDataSetChanged();
	}
}
