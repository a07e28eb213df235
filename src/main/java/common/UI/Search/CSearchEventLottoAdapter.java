/*
 * Backs a list of CEventInfo rows whose checkboxes show each item's own isChecked flag, so the
 * selection is stored on the list items. A separate mSelectedHash, capped by maxCount, holds the
 * codes checked one at a time and feeds OnEventCheckListener, while onSelectChanged counts flagged
 * items for OnSelectChangedListener. setAllChecked sets every flag and redraws without touching
 * the map, so only the flagged-item count follows that call.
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
import common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CSearchEventLottoAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener
{
	private final String TAG = CSearchEventLottoAdapter.class.getSimpleName();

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
	 * Codes checked through the row boxes, mapped to their positions; its size alone decides
	 * whether a new check fits under mAvailableCount.
	 */
	private final HashMap<String, Integer> mSelectedHash = new HashMap<String, Integer>();

	private Dialog mDialog = null;

	private int mAvailableCount = 0;


	/**
	 * Walks the whole list and counts items with isChecked set, so 3 flagged out of 10 reports 3;
	 * it does nothing when no listener is registered.
	 */
	private void onSelectChanged()
	{
		if (mListener != null)
		{
			int size = mList.size();
			int nSearch = 0;
			CEventInfo event;
			for (int i = 0; i < size; ++i)
			{
				event = mList.get(i);
				if (event.isChecked)
				{
					nSearch++;
				}
			}
			mListener.onChanged(nSearch);
		}
	}

	public CSearchEventLottoAdapter(Context context, List<CEventInfo> list, boolean useCheck, int maxCount)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		mUseCheck = useCheck;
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
	public View getView(final int position, View convertView, ViewGroup parent)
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
			// The box state comes from the item flag, not from mSelectedHash, so changes made by
			// setAllChecked show on screen.
			CEventInfo event = getItem(position);

			checkBox.setVisibility(View.VISIBLE);
			// The tag reads "code,position", for example "123456,3"; onCheckedChanged uses the
			// position to find the item whose flag it updates.
			checkBox.setTag(item.code + "," + position);
			// Detaching keeps setChecked on a recycled row from firing onCheckedChanged and
			// rewriting another item's flag.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(event.isChecked);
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
		// Reports two counts: the map size to OnEventCheckListener and the flagged-item count
		// through onSelectChanged.
		super.notifyDataSetChanged();

		// 선택한 종목 변경 전달
		if (mOnEventCheckListener != null)
		{
			mOnEventCheckListener.onEventCheck(mSelectedHash.size());
		}

		onSelectChanged();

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
				mSelectedHash.remove(code);

				// The alert shows 15, or 30 for a special account, whatever mAvailableCount holds.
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

				// Past the cap the box is unchecked here, with the listener detached so this
				// setChecked does not re-enter onCheckedChanged; no redraw follows in this method.
				isChecked = false;
				checkbox.setOnCheckedChangeListener(null);
				checkbox.setChecked(false);
				checkbox.setOnCheckedChangeListener(this);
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

		// The position from the tag selects the item whose flag mirrors the final state, which is
		// false when the cap refused the check.
		CEventInfo event = mList.get(position);
		event.isChecked = isChecked;

		onSelectChanged();
	}

	/**
	 * Sets every item's flag and redraws; mSelectedHash is left unchanged. A null list returns at
	 * once.
	 */
	public void setAllChecked(boolean checked)
	{
		if (mList == null)
		{
			return;
		}

		if (Logger.DEBUG)
		{
			Logger.logDebug(TAG,  "mList=" +  mList);
		}

		CEventInfo item;
		int size = mList.size();
		for (int i = 0; i < size; ++i)
		{
			item = mList.get(i);
			item.isChecked = checked;
		}
		notifyDataSetChanged();
	}

	/**
	 * Receives the flagged-item count from onSelectChanged.
	 */
	private OnSelectChangedListener mListener;
	/**
	 * 리스트 선택이 변경되면 선택 개수 전달
	 */
	public interface OnSelectChangedListener
	{
		/**
		 * 선택 개수 전달
		 *
		 * @param size
		 */
		public void onChanged(int size);
	}
	/**
	 * 리스트 선택 변경 리스너를 등록한다.
	 *
	 * @param listener
	 */
	public void setOnSelectChangedListener(final OnSelectChangedListener listener)
	{
		mListener = listener;
	}

}
