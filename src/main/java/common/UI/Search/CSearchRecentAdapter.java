/*
 * Lists events as rows showing code and name, optionally with a checkbox per row whose checked
 * state lives in a map keyed by code rather than in the recycled row views. getView rebinds each
 * checkbox from that map. A checkbox change updates the map, refuses new checks once the map holds
 * the available count, then refreshes the list, and every refresh reports the selected count to
 * the registered listener. Callers read the selected codes with getCheckList and reset them with
 * checkClear.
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

public class CSearchRecentAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private Context mContext;
	private List<CEventInfo> mList;
	private LayoutInflater mInflater;
	/**
	 * Selected codes mapped to the row position where each was checked; its size is the count
	 * passed to the listener.
	 */
	private final HashMap<String, Integer> mSelectedHash = new HashMap<String, Integer>();
	private OnEventCheckListener mOnEventCheckListener;
	private boolean mUseCheck;
	/**
	 * Cap on selections: once the map holds this many codes, further checks are refused.
	 */
	private int mAvailableCount;

	/**
	 * Kept so repeated over-limit checks do not open a second alert while one is still showing.
	 */
	private Dialog mDialog = null;

	public interface OnEventCheckListener {
		void onEventCheck(int count);
	}
	
	public CSearchRecentAdapter(Context context, List<CEventInfo> list, boolean useCheck, int availableCount) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = list;
		mUseCheck = useCheck;
		mAvailableCount = availableCount;
	}
	
	public void checkClear() {
		if (mSelectedHash != null)
			mSelectedHash.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a copy of the selected codes, so later changes to the selection do not alter the
	 * returned list; order follows the hash map, not the rows.
	 */
	public ArrayList<String> getCheckList() {
		return new ArrayList<String>(mSelectedHash.keySet());
	}
	
	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public CEventInfo getItem(int position) {
		if (mList == null) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ui_search_popup_list_row, null, false);
		}
		CEventInfo info = getItem(position);

		TextView codeTextView = (TextView) convertView.findViewById(R.id.search_code_text);
		TextView nameTextView = (TextView) convertView.findViewById(R.id.search_name_text);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.search_select_check);

		codeTextView.setText(info.code);
		nameTextView.setText(info.name);

		if (mUseCheck) {
			boolean isChecked = mSelectedHash.containsKey(info.code);

			checkBox.setVisibility(View.VISIBLE);
			// Packs code and position as "code,position" so onCheckedChanged can recover both from
			// the button alone.
			checkBox.setTag(info.code + "," + position);
			// Detached before setChecked so rebinding a recycled row does not fire
			// onCheckedChanged and change the selection.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(isChecked);
			checkBox.setOnCheckedChangeListener(this);
		} else {
			checkBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Because every refresh reports the count, checkClear also tells the listener that it
		// dropped to zero.
		super.notifyDataSetChanged();
		if (mOnEventCheckListener != null)
			mOnEventCheckListener.onEventCheck(mSelectedHash.size());
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String tag = (String) buttonView.getTag();
		String[] tags = tag.split(",");
		String code = tags[0];
		int position = DataUtils.parseInt(tags[1]);
		
		if (isChecked) {
			// With availableCount 15 and 15 codes already selected, a 16th check lands here; the
			// box already shows as checked, but its code is not in the map, so the refresh below
			// rebinds it as unchecked.
			if (mSelectedHash.size() >= mAvailableCount) {
				// Over the limit: drop the selection and tell the user the maximum
				mSelectedHash.remove(code);
				// The alert shows 15, or 30 for a special account; this figure does not depend on
				// mAvailableCount.
				int maximum = 15;
				if (DeviceInfoManager.getInstance().getUserInfo().isSpecialAccount())
					maximum = 30;
				if (mDialog == null || !mDialog.isShowing())
					mDialog = DialogHelper.showAlert(mContext, "최대 " + maximum + "개까지 종목 등록이 가능합니다.", 0);
			} else {
				mSelectedHash.remove(code);
				mSelectedHash.put(code, position);
			}
		} else {
			mSelectedHash.remove(code);
		}
		if (mOnEventCheckListener != null)
			mOnEventCheckListener.onEventCheck(mSelectedHash.size());
		// Rebinds the visible checkboxes to the map, which is what reverts a refused check.
		notifyDataSetChanged();
	}
	
	public void setOnEventCheckListener(OnEventCheckListener listener) {
		mOnEventCheckListener = listener;
	}
}
