/*
 * Supplies list rows for a list of CTR_ND03.RowData items and keeps them in descending order of
 * their concatenated discTransDate and discTransTime strings. The constructor sorts the caller's
 * list in place and keeps that same reference, so an owner that appends rows and then calls
 * notifyDataSetChanged gets them re-sorted before the list redraws. getView recycles row views,
 * fills date and title (and the name when setTotalDisc(true) was called), and tags each row with
 * its data object so click handlers can read it back.
 */
package common.UI.Component.Disc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.Data.Network.Res.CTR_ND03;
import common.UI.Component.News.CNewsUtil;
import common.UI.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CDiscListAdapter extends BaseAdapter {

	/**
	 * Compares the date and time strings joined together, lexicographically, and multiplies by -1
	 * so the larger string sorts first; if lhs joins to a string greater than rhs, compareTo is
	 * positive and the result negative, putting lhs ahead.
	 */
	private static final Comparator<CTR_ND03.RowData> discComparator = new Comparator<CTR_ND03.RowData>() {
		@Override
		public int compare(CTR_ND03.RowData lhs, CTR_ND03.RowData rhs) {
			return (lhs.discTransDate + lhs.discTransTime).compareTo(rhs.discTransDate + rhs.discTransTime) * -1;
		}
	};

	private int mLayoutResourceId;
	private LayoutInflater mInflater;
	private ArrayList<CTR_ND03.RowData> mDataSource;
	private boolean mIsTotalDisc;

	public CDiscListAdapter(Context context, int resourceId, ArrayList<CTR_ND03.RowData> datasource) {
		this.mLayoutResourceId = resourceId;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Sorting happens on the caller's list itself, and the same instance is kept, so later
		// additions by the owner are visible here.
		Collections.sort(datasource, discComparator);
		mDataSource = datasource;
	}

	@Override
	public int getCount() {
		// A null source yields zero rows.
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public CTR_ND03.RowData getItem(int position) {
		// Only the upper bound is checked; a position at or past the end returns null instead of
		// throwing.
		if(mDataSource != null && mDataSource.size() > position){
			return mDataSource.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only when the list offers no recycled view to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutResourceId, parent, false);
		}

		CTR_ND03.RowData data = getItem(position);

		((TextView) convertView.findViewById(R.id.list_item_date)).setText(CNewsUtil
			.convertDateString(data.discTransDate + data.discTransTime));
		((TextView) convertView.findViewById(R.id.list_item_title)).setText(data.discTitle);

		// The name view is made visible and filled only while the total flag is set.
		if (mIsTotalDisc) {
			TextView name = ((TextView) convertView.findViewById(R.id.list_item_name));
			name.setVisibility(View.VISIBLE);
			name.setText(data.stockName);
		}
		// The click listener in CDiscListView reads this tag to find the tapped row's data.
		convertView.setTag(data);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-sorting before notifying lets rows appended in any order still show newest first.
		Collections.sort(mDataSource, discComparator);
		super.notifyDataSetChanged();
	}

	public void setTotalDisc(boolean isTotal) {
		this.mIsTotalDisc = isTotal;
	}
}
