/*
 * Feeds a list of CTR_IX08 rows to a list view and alternates two row layouts by position parity.
 * setTr swaps in the row list of a response, clear empties it, and both call notifyDataSetChanged
 * so the list redraws. For each row, getView writes the name and colors the value views by
 * changeType. It then fills in the formatted current value, change and change ratio, and any view
 * not reached because formatting throws keeps "-".
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import common.Data.Network.Res.CTR_IX08;
import common.Data.Network.Res.CTR_IX08.RowData;
import common.UI.Component.CArrowTextView;
import common.UI.Component.CTextView;
import common.UI.R;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;

/**
 * 지수 상세 정보
 */
public class CTrendIndexSiseListAdapter extends BaseAdapter {

	private static final String TAG = CTrendIndexSiseListAdapter.class.getSimpleName();
	
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list. After setTr it is the same list object as tr.rowList, so clear()
	 * empties that response list too.
	 */
	private ArrayList<RowData> mDataSource;
	private Context mContext;
	
	public CTrendIndexSiseListAdapter(Context context) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mDataSource = new ArrayList<CTR_IX08.RowData>();
		mContext = context;
	}

	public void clear() {
		mDataSource.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public RowData getItem(int position) {
		// Returns null for any position at or past the end, for example position 3 when there are
		// 3 rows.
		return mDataSource == null || !(mDataSource.size() > position) ? null : mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Row type follows position parity so a recycled convertView always comes from the same
		// even or odd layout chosen in getView. It must stay in step with getViewTypeCount returning 2.
		return position % 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		
		// A row is inflated only when no recycled view is given: positions 0, 2 and 4 get the even
		// layout, and 1, 3 and 5 get the odd one.
		if(view == null) {
			
			if(position % 2 == 0) {
				view = mInflater.inflate(R.layout.ui_trend_index_sise_list_row_even, parent ,false);
			}
			else {
				view = mInflater.inflate(R.layout.ui_trend_index_sise_list_row_odd, parent, false);
			}
		}
		
		RowData itemData = getItem(position);
		
		((CTextView)view.findViewById(R.id.ui_trend_index_siselist_name)).setText(itemData.name);
		
		CTextView currIndex = (CTextView)view.findViewById(R.id.ui_trend_index_siselist_currIndex);
		// The placeholders are written first so that a view recycled from another row does not
		// keep that row's values if the formatting below fails.
		currIndex.setText("-");
		
		CArrowTextView change = (CArrowTextView)view.findViewById(R.id.ui_trend_index_siselist_change);
		change.setText("-");
		
		CTextView changeRatio = (CTextView)view.findViewById(R.id.ui_trend_index_siselist_changeRatio);
		changeRatio.setText("-");
		
		// changeType is parsed as an integer once for each of the three views and picks the font
		// color, plus the arrow icon for the change view.
		ViewUtil.setFontColor(mContext, currIndex, Integer.parseInt(itemData.changeType));
		
		ViewUtil.setArrowIconAndColor(mContext, change.getTextView(), Integer.parseInt(itemData.changeType));
		
		ViewUtil.setFontColor(mContext, changeRatio, Integer.parseInt(itemData.changeType));
		
		try {
			currIndex.setText(ViewUtil.formatWholeNumber(itemData.currPrice));
			
			change.setText(ViewUtil.formatWholeNumber(itemData.change));
			
			changeRatio.setText(ViewUtil.formatPriceString(itemData.changeRatio) + "%");
		}
		catch(Exception e) {
			Logger.error(TAG, "데이터 오류 : " + e.getMessage());
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public void setTr(CTR_IX08 tr) {
		// A null response, or one without rows, empties the current list instead of replacing it.
		if(tr == null || tr.rowList == null)
			mDataSource.clear();
		else {
			mDataSource = tr.rowList;
		}
		
		notifyDataSetChanged();
	}
}
