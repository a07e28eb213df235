/*
 * Adapter for the CTR_IX06 row list, where each row has a fixed name cell and a horizontal
 * scroller of value cells that mirrors the header scroller passed in. Cell width comes from the
 * header's column count and is recomputed when the orientation changes. getView throws away
 * recycled rows built for another orientation and rebuilds the cells when their count differs from
 * the header's. It then hands each row's scroller to pushScroller. Five value cells are filled,
 * colored by statusFlag, with an arrow on the second.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.Network.Res.CTR_IX06;
import common.Data.Network.Res.CTR_IX06.RowData;
import common.UI.Component.CArrowTextView;
import common.UI.Component.CBaseAdapter;
import common.UI.Component.CHorizontalScrollView;
import common.UI.R;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 업종상위 리스트
 */
public class CTrendIndexTOBListAdapter extends CBaseAdapter {

	private static final String TAG = CTrendIndexTOBListAdapter.class.getSimpleName();
	
	/**
	 * Both widths are shared with the header in CTrendIndexTOBLayer and passed to calcItemWidth,
	 * so changing either one changes header and row cells alike.
	 */
	public static final float ITEM_WIDTH = 90.0f;
	
	public static final float REMAIN_WIDTH = 101.979996f;
	
	private int mOrientation = 0;
	
	private List<RowData> mDataSource;
	
	public CTrendIndexTOBListAdapter(Context context, CHorizontalScrollView root, CTR_IX06 tr) {
		super(context, root);
		
		// When a response has rows, the adapter holds the same list object as tr.rowList, so
		// clear() empties that list too.
		mDataSource = tr == null || tr.rowList == null ? new ArrayList<RowData>() : tr.rowList;
		
		mItemWidth = DisplayUtil.dipToPx(mContext, DisplayUtil.calcItemWidth(mContext, REMAIN_WIDTH, ITEM_WIDTH, mColumnScrollView.getContentViewCount()));
	
		// Recorded so that getView can tell rows built for an earlier orientation from current
		// ones.
		mOrientation = mContext.getResources().getConfiguration().orientation;
	}
	
	public void changeOrientation(int orientation) {
		mOrientation = orientation;
		
		// The width is recomputed before notifying, so rows rebuilt after the change use the new
		// value.
		mItemWidth = DisplayUtil.dipToPx(mContext, DisplayUtil.calcItemWidth(mContext, REMAIN_WIDTH, ITEM_WIDTH, mColumnScrollView.getContentViewCount()));		
		
		notifyDataSetChanged();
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
		return mDataSource == null || !(mDataSource.size() > position) ? null : mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		CHoldingEventHolder holder = null;
		
		if(convertView != null 
				&& convertView.getTag() != null) {
			
			holder = (CHoldingEventHolder)convertView.getTag();
		}
		
		// A recycled row is reused only if it carries a holder for the current orientation.
		// Otherwise a new row is inflated with the current mItemWidth.
		if(holder == null
				|| holder.orientation != mOrientation) {
			
			view = mInflater.inflate(R.layout.ui_trend_index_tob_list_row, null, false);
			
			holder = new CHoldingEventHolder();
			holder.orientation = mOrientation;
			holder.scrollView = (CHorizontalScrollView)view.findViewById(R.id.horizontal_scroller);
			
			final int nContResViewCount = mColumnScrollView.getContentViewCount();
			int nContViewCount = holder.scrollView.getContentViewCount();
			
			// Cells are rebuilt only when the row's cell count differs from the header's. For
			// example, 3 cells in the layout against 5 header columns removes all of them and adds
			// 5.
			if(nContResViewCount != nContViewCount) {
				
				holder.scrollView.removeAllContentViews();
				
				for(int i = 0; i < nContResViewCount; i++) {
					View contView = mInflater.inflate(R.layout.ui_trend_index_tob_list_row_item, null, false);
					
					LinearLayout.LayoutParams packageParams = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					
					holder.scrollView.addContentView(contView, packageParams);
				}
				
				nContViewCount = holder.scrollView.getContentViewCount();
			}
			
			holder.row1Text = (TextView)view.findViewById(R.id.row_txt1);
			
			// Sized from the scroller after any rebuild, so its length matches nContViewCount.
			holder.rowTextArray = new CArrowTextView[holder.scrollView.getContentViewCount()];
			
			int cnt = 0;
			
			for(; cnt < nContViewCount; cnt++) {
				View layout = holder.scrollView.getContentViewAt(cnt);
				
				holder.rowTextArray[cnt] = (CArrowTextView)layout.findViewById(R.id.row_txt1);
				
				// divider 숨김
				if(cnt == nContViewCount - 1) {
					layout.findViewById(R.id.row_divider).setVisibility(View.GONE);
				}
			}
			
			view.setTag(holder);
		}
		
		pushScroller(holder.scrollView);
		
		RowData data = getItem(position);
		
		view.setBackgroundResource(position % 2 == 0 ? R.drawable.int_list_bg_body_even : R.drawable.int_list_bg_body_odd);
		
		holder.row1Text.setText(data.name);
		// Cells 0 to 4 are addressed directly, so a row needs at least five value cells, which
		// means five header columns.
		holder.rowTextArray[0].setText("-");
		holder.rowTextArray[1].setText("-");
		holder.rowTextArray[2].setText("-");
		holder.rowTextArray[3].setText("-");
		holder.rowTextArray[4].setText("-");

		ViewUtil.setFontColor(mContext, holder.rowTextArray[0].getTextView(), data.statusFlag);
		ViewUtil.setFontColor(mContext, holder.rowTextArray[1].getTextView(), data.statusFlag);
		ViewUtil.setFontColor(mContext, holder.rowTextArray[2].getTextView(), data.statusFlag);
		ViewUtil.setFontColor(mContext, holder.rowTextArray[3].getTextView(), data.statusFlag);
		ViewUtil.setFontColor(mContext, holder.rowTextArray[4].getTextView(), data.statusFlag);
		
		// If a conversion throws, cells already filled keep their new values and the rest keep
		// "-". The arrow is set only when all five succeed.
		try {
			holder.rowTextArray[0].setText(data.amount);
			holder.rowTextArray[1].setText(data.rateText);
			// startTime is shown as it is with a percent sign, while endTime and extraInfo go
			// through formatWholeNumber.
			holder.rowTextArray[2].setText(data.startTime + "%");
			holder.rowTextArray[3].setText(ViewUtil.formatWholeNumber(data.endTime));
			holder.rowTextArray[4].setText(ViewUtil.formatWholeNumber(data.extraInfo));
			
			ViewUtil.setTopArrowIcon(mContext, holder.rowTextArray[1].getTextView(), data.statusFlag);
		}
		catch(Exception e) {
			Logger.error(TAG, "데이터 오류 : "  + e.getMessage());
		}
		holder.position = position;
		holder.parent = parent;
		
		return view;
	}

	private class CHoldingEventHolder {
		public int orientation = 0;
		
		public TextView row1Text;
		
		public CArrowTextView[] rowTextArray;
		
		public CHorizontalScrollView scrollView;
		
		public int position;
		
		public ViewGroup parent;
	}
}
