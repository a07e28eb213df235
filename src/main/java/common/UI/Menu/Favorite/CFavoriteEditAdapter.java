/*
 * List adapter for editing favorite menus: each row shows a label and a check box bound to the
 * item's isChecked flag. Check changes write back into the caller's list and report the new
 * checked count to an optional listener. Read-only rows show as checked and disabled and are never
 * toggled, including by setAllChecked. getSelectedList and getViewIdList read the flags back out.
 */
package common.UI.Menu.Favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import common.UI.Menu.CMenuItemInfo;
import common.UI.R;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CFavoriteEditAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Held by reference, so toggles here change the caller's items directly.
	 */
	private final List<CMenuItemInfo> mList;
	private OnSelectChangedListener mListener;

	public CFavoriteEditAdapter(Context context, List<CMenuItemInfo> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	private CompoundButton.OnCheckedChangeListener onChangedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The row position comes from the tag set in getView, so the tag must be set before
			// the listener is attached.
			int position = DataUtils.parseInt(buttonView.getTag().toString());
			mList.get(position).isChecked = isChecked;
			onSelectChanged();
		}
	};

	/**
	 * Counts only isChecked flags, so a read-only row shown checked but with a false flag is not
	 * counted; with five items and two flags set, the listener gets 2.
	 */
	private void onSelectChanged() {
		if (mListener != null) {
			int selected = 0;
			for (int i = 0, len = mList.size(); i < len; i++) {
				if (mList.get(i).isChecked)
					selected++;
			}

			mListener.onChanged(selected);
		}
	}

	@Override
	public int getCount() {
		if (mList == null)
			return 0;
		return mList.size();
	}

	@Override
	public CMenuItemInfo getItem(int position) {
		if (mList == null)
			return null;
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used to identify rows; every position returns 0.
		return 0;
	}

	public List<CMenuItemInfo> getSelectedList() {
		List<CMenuItemInfo> list = new ArrayList<CMenuItemInfo>();
		if (mList != null) {
			int len = mList.size();
			CMenuItemInfo menuItem;
			for (int i = 0; i < len; i++) {
				menuItem = mList.get(i);
				if (menuItem.isChecked) {
					list.add(menuItem);
				}
			}
		}
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.ui_favorite_menu_edit_list_row, null, false);
		} else {
			view = convertView;
		}

		final CMenuItemInfo item = getItem(position);

		final TextView textView = (TextView) view.findViewById(R.id.name_text);
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_check);

		textView.setText(item.label);

		checkBox.setTag(position);
		// The listener is cleared before setChecked so that rebinding a recycled row does not fire
		// a change that would write this row's state under the old tag.
		checkBox.setOnCheckedChangeListener(null);
		// Read-only items are drawn checked even when their isChecked flag is false.
		checkBox.setChecked(item.isChecked || item.isReadOnly);
		if (item.isReadOnly) {
			checkBox.setEnabled(false);
		} else {
			checkBox.setEnabled(true);
			checkBox.setOnCheckedChangeListener(onChangedListener);
		}

		return view;
	}

	/**
	 * Returns the view ids as strings for items whose flag equals isChecked, so passing false
	 * yields the unchecked ids, read-only items included when their flag is false.
	 */
	public List<String> getViewIdList(boolean isChecked) {
		List<String> list = new ArrayList<String>();
		CMenuItemInfo item;
		int length = mList.size();
		for (int i = 0; i < length; i++) {
			item = mList.get(i);
			if (item.isChecked == isChecked) {
				list.add("" + item.viewID);
			}
		}
		return list;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Every refresh also re-reports the checked count, so setAllChecked updates the listener
		// as well.
		onSelectChanged();
	}

	public void setAllChecked(boolean select) {
		if (mList == null)
			return;
		CMenuItemInfo item;
		for (int i = 0, len = mList.size(); i < len; i++) {
			item = mList.get(i);
			if (!item.isReadOnly) {
				item.isChecked = select;
			}
		}
		notifyDataSetChanged();
	}

	public void setOnSelectChangedListener(OnSelectChangedListener listener) {
		mListener = listener;
	}

	public interface OnSelectChangedListener {
		void onChanged(int size);
	}
}
