/*
 * Backs the complete index list. IX01 rows become a flat list of area title rows, each followed by
 * its index rows, and the adapter remembers the positions of the KOSPI (code 101) and KOSDAQ (code
 * 301) rows. Those two rows are drawn into views inflated once in the constructor and kept for the
 * adapter's life. This lets a CTR_4099 push refresh them in place with a highlight effect, without
 * rebuilding the list. getItemViewType gives each of the two its own type, keeping them apart from
 * the recycled index and title rows. clear and setTr(CTR_IX01) reset both positions to -1 before
 * any rebuild.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import common.Data.BaseInfo;
import common.Data.Network.Res.CTR_4099;
import common.Data.Network.Res.CTR_IX01;
import common.UI.Component.CArrowTextView;
import common.UI.Component.CHighlightTextView;
import common.UI.Component.CTextView;
import common.UI.R;
import common.util.DataUtils;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;

public class CTrendIndexTotalComplexListAdapter extends BaseAdapter {
	private static final String TAG = "CTrendIndexTotalComplexListAdapter";

	private static final int VIEW_TYPE_KOSPI = 0;
	private static final int VIEW_TYPE_KOSDAQ = 1;
	private static final int VIEW_TYPE_OTHER = 2;
	private static final int VIEW_TYPE_TITLE = 3;

	private LayoutInflater mInflater;
	/**
	 * Positions of the KOSPI and KOSDAQ rows in mDataSource, or -1 when the current list has no
	 * such row.
	 */
	private int kospiIndex;
	private int kosdaqIndex;
	private ArrayList<BaseInfo> mDataSource = new ArrayList<BaseInfo>();

	private Context mContext;
	/**
	 * Dedicated row views for the KOSPI and KOSDAQ positions. They are inflated with no parent so
	 * that getView can hand them to the ListView later.
	 */
	private View kospiView;
	private View kosdaqView;

	public CTrendIndexTotalComplexListAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataSource = new ArrayList<BaseInfo>();
		mContext = context;
		kospiView = mInflater.inflate(R.layout.ui_trend_index_total_complexlist_link, null, false);
		kosdaqView = mInflater.inflate(R.layout.ui_trend_index_total_complexlist_link, null, false);
		kospiIndex = -1;
		kosdaqIndex = -1;
	}

	/**
	 * Every field is first reset to "-". If filling then throws partway, for instance on a null
	 * siseTime, the fields not yet reached show "-" instead of values left from a reused row; the
	 * exception is only logged.
	 */
	private void setItemView(View view, final CDataSourceItem item, final boolean effect) {
		CTextView name = (CTextView) view.findViewById(R.id.ui_trend_index_totallist_name);
		name.setText("-");
		CTextView sisetime = (CTextView) view.findViewById(R.id.ui_trend_index_totallist_sisetime);
		sisetime.setText("-");
		CHighlightTextView curr = (CHighlightTextView) view.findViewById(R.id.ui_trend_index_totallist_currIndex);
		curr.setText("-");
		CArrowTextView change = (CArrowTextView) view.findViewById(R.id.ui_trend_index_totallist_change);
		change.setText("-");
		CTextView changeRatio = (CTextView) view.findViewById(R.id.ui_trend_index_totallist_changeRatio);
		changeRatio.setText("-");
		try {
			name.setText(item.name);
			// Strips the "UPDATE " prefix from the quote time, so "UPDATE 15:30" shows as "15:30".
			sisetime.setText(item.siseTime.replace("UPDATE ", ""));
			ViewUtil.setFontColor(mContext, curr, item.changeType);
			ViewUtil.setArrowIconAndColor(mContext, change.getTextView(), item.changeType);
			ViewUtil.setFontColor(mContext, changeRatio, item.changeType);
			curr.setText(ViewUtil.formatPriceString("" + item.currIndex));
			change.setText(ViewUtil.formatPriceString("" + item.change));
			changeRatio.setText(ViewUtil.formatPercent("" + item.changeRatio));
			// Only the push and list-build paths pass effect true. getView passes false, so
			// scrolling does not retrigger the highlight.
			if (effect)
				curr.startEffect(true);
		} catch (Exception e) {
			Logger.info(TAG, "데이터 오류 : " + e.getMessage());
		}
	}

	private void setItemView(View view, final CTitleSourceItem item) {
		TextView name = (TextView) view.findViewById(R.id.ui_trend_index_title);
		name.setText(item.areaName);
	}

	public int KosdaqIndex() {
		return kosdaqIndex;
	}

	public int KospiIndex() {
		return kospiIndex;
	}

	public void clear() {
		mDataSource.clear();
		kospiIndex = -1;
		kosdaqIndex = -1;
	}

	@Override
	public int getCount() {
		if (mDataSource == null)
			return 0;
		return mDataSource.size();
	}

	/** {@inheritDoc} */
	@Override
	public BaseInfo getItem(int position) {
		if (mDataSource == null || mDataSource.size() <= position)
			return null;
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The two tracked positions are checked first, so a KOSPI or KOSDAQ row gets its own type
		// even though its item is a CDataSourceItem. With one position per type, the only view
		// recycled for those rows is kospiView or kosdaqView.
		if (position == KospiIndex())
			return VIEW_TYPE_KOSPI;
		if (position == KosdaqIndex())
			return VIEW_TYPE_KOSDAQ;

		BaseInfo info = getItem(position);
		if (info instanceof CTitleSourceItem)
			return VIEW_TYPE_TITLE;
		if (info instanceof CDataSourceItem)
			return VIEW_TYPE_OTHER;

		return VIEW_TYPE_OTHER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BaseInfo info = getItem(position);
		if (info == null)
			return null;

		View view = convertView;
		// When convertView is null at a tracked position, the kept kospiView or kosdaqView is
		// returned instead of a fresh inflation. That way the instance redrawn by setTr(CTR_4099)
		// is the one on screen. An item of neither class makes getView return null.
		if (view == null) {
			if (position == KospiIndex()) {
				view = kospiView;
			} else if (position == KosdaqIndex()) {
				view = kosdaqView;
			} else {
				if (info instanceof CDataSourceItem) {
					view = mInflater.inflate(R.layout.ui_trend_index_total_complexlist, parent, false);
				} else if (info instanceof CTitleSourceItem) {
					view = mInflater.inflate(R.layout.ui_trend_index_total_complexlist_title, parent, false);
				} else {
					return null;
				}
			}
		}

		if (info instanceof CDataSourceItem) {
			setItemView(view, (CDataSourceItem) info, false);
		} else if (info instanceof CTitleSourceItem) {
			setItemView(view, (CTitleSourceItem) info);
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay equal to the four VIEW_TYPE constants, 0 through 3, returned by
		// getItemViewType.
		return 4;
	}

	/**
	 * Index Code가 101일 경우 코스피 데이터로 간주하고, 301일 경우 코스닥으로 간주한다.<br>
	 * 두 데이터에 대해서만 업데이트 처리를 수행하고, 기타 지수데이터에 대해서는 처리하지 않는다.<br>
	 */
	public void setTr(CTR_4099 tr) {
		if (tr == null)
			return;
		// A push updates a row only when the last IX01 build found its position; codes other than
		// 101 and 301 are dropped. The redraw goes straight to the kept view, with no
		// notifyDataSetChanged.
		if (kospiIndex >= 0 && tr.indexCode.equals("101")) {
			BaseInfo info = getItem(KospiIndex());
			if (info == null)
				return;

			CDataSourceItem item = (CDataSourceItem) info;
			item.setTr(tr);

			setItemView(kospiView, item, true);
		} else if (kosdaqIndex >= 0 && tr.indexCode.equals("301")) {
			BaseInfo info = getItem(KosdaqIndex());
			if (info == null)
				return;

			CDataSourceItem item = (CDataSourceItem) info;
			item.setTr(tr);

			setItemView(kosdaqView, item, true);
		} else {
			return;
		}
	}

	public void setTr(CTR_IX01 tr) {
		if (tr == null || tr.rowList == null)
			return;

		// Rebuilding resets both positions to -1, so a new IX01 without code 101 or 301 leaves no
		// row tracked.
		clear();

		// index always equals the next row's position in mDataSource. For example, an area with
		// codes 101 and 201 followed by an area with 301 puts titles at 0 and 3, 101 at 1 and 301
		// at 4, giving kospiIndex 1 and kosdaqIndex 4. If a code repeats, its last occurrence
		// wins.
		int index = 0;
		for (CTR_IX01.RowData rowData : tr.rowList) {

			CTitleSourceItem titleItem = new CTitleSourceItem();
			titleItem.areaName = rowData.areaName;
			mDataSource.add(titleItem);
			index++;
			for (CTR_IX01.SubRowData subRow : rowData.subRowList) {
				if ("101".equals(subRow.stockCode)) {
					kospiIndex = index;
				} else if ("301".equals(subRow.stockCode)) {
					kosdaqIndex = index;
				}
				CDataSourceItem otherItem = new CDataSourceItem();
				otherItem.setTr(subRow);
				mDataSource.add(otherItem);
				index++;
			}
		}
		notifyDataSetChanged();

		// The kept views are filled directly, with the highlight effect, right after the rebuild.
		if (kospiIndex >= 0)
			setItemView(kospiView, (CDataSourceItem) getItem(KospiIndex()), true);
		if (kosdaqIndex >= 0)
			setItemView(kosdaqView, (CDataSourceItem) getItem(KosdaqIndex()), true);
	}

	private static class CDataSourceItem extends BaseInfo {

		/** 지수 명. 기본값: '-' */
		public String name = "-";

		/** 시세시간.<br/>
		 * 기본값: '-' */
		public String siseTime = "-";

		/** 등락구분. <br/>
		 * 기본값: 1 */
		public int changeType = 1;

		/** 현재 지수. <br/>
		 * 기본값: 0 */
		public float currIndex = 0;

		/** 등락. <br/>
		 * 기본값: 0 */
		public float change = 0;

		/** 등락률. <br/>
		 * 기본값: 0 */
		public float changeRatio = 0;

		public void setTr(CTR_IX01.SubRowData tr) {
			this.name = tr.stockName;
			this.siseTime = tr.siseTime;
			// The IX01 change type arrives as a string and is parsed with DataUtils.parseInt,
			// while the CTR_4099 overload receives it as an int.
			this.changeType = DataUtils.parseInt(tr.changeType);
			this.currIndex = tr.currentIndex;
			this.change = tr.changeAmount;
			this.changeRatio = tr.changeRatio;
		}

		/**
		 * Leaves name unchanged, so a pushed row keeps the name from IX01. Float.parseFloat throws
		 * on a null or non-numeric string, and that exception propagates out of the adapter's
		 * setTr.
		 */
		public void setTr(CTR_4099 tr) {
			this.siseTime = tr.siseTime;
			this.changeType = tr.changeType;

			this.currIndex = Float.parseFloat(tr.currIndex);
			this.change = Float.parseFloat(tr.change);
			this.changeRatio = Float.parseFloat(tr.changeRatio);
		}
	}

	private static class CTitleSourceItem extends BaseInfo {
		/** 구분 타이틀 텍스트 */
		public String areaName;
	}
}
