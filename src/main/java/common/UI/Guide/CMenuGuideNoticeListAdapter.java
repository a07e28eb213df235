/*
 * Backs the notice ListView. Rows are sorted by createDate in descending order when the adapter is
 * built and again on every notifyDataSetChanged, and each row shows detailTxt with a formatted
 * createDate. The list passed in is kept and sorted in place. A caller that appends to that same
 * list and then calls notifyDataSetChanged sees all rows re-sorted.
 */
package common.UI.Guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.Data.Network.Res.CTR_CO03.RowData;
import common.UI.R;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CMenuGuideNoticeListAdapter extends BaseAdapter {
	private ArrayList<RowData> mDataSource;
	private LayoutInflater mInflater;
	private int mLayoutResourceId = 0;

	/**
	 * title(날짜) 값을 기준으로 내림차순 정렬
	 */
	private final static Comparator<RowData> newsComparator =
			new Comparator<RowData>() {
		// This is a plain String.compareTo on createDate, negated, so the lexicographically larger
		// string comes first.
		@Override
		public int compare(RowData lhs, RowData rhs) {
			return lhs.createDate.compareTo(rhs.createDate) * -1;
		}
	};
	
	public CMenuGuideNoticeListAdapter(Context context, int layoutResourceId, ArrayList<RowData> rowList) {
		mLayoutResourceId = layoutResourceId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Collections.sort(rowList, newsComparator);

		mDataSource = rowList;
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public RowData getItem(int idx) {
		// An index at or past the end yields null rather than throwing.
		return mDataSource != null && mDataSource.size() > idx ? mDataSource.get(idx) : null;
	}

	@Override
	public long getItemId(int idx) {
		return idx;
	}

	@Override
	public View getView(int idx, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(mLayoutResourceId, parent, false);
		}

		RowData item = getItem(idx);
		
		TextView dateTextView = (TextView) view.findViewById(R.id.notice_list_item_date);
		TextView titleTextView = (TextView) view.findViewById(R.id.notice_list_item_title);

		titleTextView.setText(item.detailTxt);

		try{
			String date_str = DataUtils.formatDate(item.createDate);
			
			dateTextView.setText(date_str);
		}
		catch(Exception e){
			dateTextView.setText("--.--.--");
		}
		
		// The row's RowData is stored as the view tag so an item click listener can read it back
		// from the clicked view.
		view.setTag(item);
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		Collections.sort(mDataSource, newsComparator);		
		super.notifyDataSetChanged();
	}
}
