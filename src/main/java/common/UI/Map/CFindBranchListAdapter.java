/*
 * Binds a list of branch records to list rows that show each branch's name, address and phone
 * number. A null list shows as an empty list, and the position fields are not shown.
 */
package common.UI.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.UI.R;

import java.util.List;

/**
 * The branch search result list: name, address and phone number of each branch.
 */
public class CFindBranchListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<CFindBranchInfo> mList;

	public CFindBranchListAdapter(Context context, List<CFindBranchInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView shows nothing instead of calling
		// getItem.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public CFindBranchInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused. A recycled convertView keeps its old text until the three setText calls
		// below overwrite it.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_order_map_list_row, parent, false);
		CFindBranchInfo info = getItem(position);
		((TextView) convertView.findViewById(R.id.textview_name)).setText(info.getName());
		((TextView) convertView.findViewById(R.id.textview_address)).setText(info.getAddress());
		((TextView) convertView.findViewById(R.id.textview_phoneno)).setText(info.getPhoneNo());
		return convertView;
	}
}
