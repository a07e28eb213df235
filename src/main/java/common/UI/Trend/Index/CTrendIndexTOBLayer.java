/*
 * Builds the list page for CTR_IX06 rows: a date line, a horizontally scrollable column header,
 * and a pull-to-refresh list whose rows follow the header's scroll. The layout is inflated only on
 * the first attach to a window, so the view fields stay null until then, and the empty-view
 * setters check for that. setTr formats the update time from the first row and installs a new
 * CTrendIndexTOBListAdapter over the header scroller. Pulling the list clears the adapter and asks
 * the listener to reload. The listener given to the constructor receives this layer as its
 * pull-to-refresh control.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.Data.Network.Res.CTR_IX06;
import common.UI.Component.CHorizontalScrollView;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.IScrollChangedListener;
import common.UI.R;
import common.UI.Trend.ITrendLayerPullToRefreshControll;
import common.util.DateUtil;
import common.util.DisplayUtil;
import common.util.Logger;

public class CTrendIndexTOBLayer extends CBaseView implements ITrendLayerPullToRefreshControll {

	private static final String TAG = CTrendIndexTOBLayer.class.getSimpleName();
	
	protected static final int MENU_MANUAL_REFRESH = 0;
	protected static final int MENU_DISABLE_SCROLL = 1;
	protected static final int MENU_SET_MODE = 2;
	
	private Context mContext;
	
	protected CHorizontalScrollView mColumnScrollView;
	
	// 리스트 마스터 어답터
	protected CTrendIndexTOBListAdapter mTOBListAdapter;
	
	protected ListView mTOBListView;
	
	protected CPullToRefreshListView mTOBListViewFrame;
	
	private TextView mDateView;
	
	/**
	 * Only the listener constructor sets this. With the XML constructors it stays null, and a pull
	 * then only clears the list.
	 */
	private CTrendIndexTOBLayerListener mListener;
	
	/**
	 * defStyle is not passed on, so this behaves like the two-argument constructor.
	 */
	public CTrendIndexTOBLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
	}
	
	public CTrendIndexTOBLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public CTrendIndexTOBLayer(Context context, CTrendIndexTOBLayerListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		mListener.setPullToRefreshControll(this);
	}
	
	private void initView() {
		
		addView(LayoutInflater.from(mContext).inflate(R.layout.ui_trend_index_tob, null, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		mColumnScrollView = (CHorizontalScrollView)findViewById(R.id.column_scroller);
		
		// Header cells use the same calcItemWidth inputs as the list adapter, so header and row
		// cells get the same pixel width for the same column count.
		int colLen = CTrendIndexTOBView.Columns.length;
		int itemWidth = DisplayUtil.dipToPx(mContext, DisplayUtil.calcItemWidth(mContext, CTrendIndexTOBListAdapter.REMAIN_WIDTH, CTrendIndexTOBListAdapter.ITEM_WIDTH, colLen));
		
		if(Logger.DEBUG) {
			Logger.debug(TAG, "itemWidth=" + itemWidth);
		}
		
		for(int i = 0; i < colLen; i++) {
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.ui_trend_index_horizontal_column_item, null, false);
			
			((TextView)view.findViewById(R.id.row_txt1)).setText(CTrendIndexTOBView.Columns[i]);
			
			// Every header cell hides its divider, whereas in the rows only the last cell's
			// divider is hidden.
			view.findViewById(R.id.row_divider).setVisibility(View.GONE);
			
			LinearLayout.LayoutParams packageParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			
			mColumnScrollView.addContentView(view, packageParams);
		}
		
		// Horizontal scrolls of the header are passed to the current adapter's updateScroll.
		// Before the first setTr there is no adapter, and scrolls are ignored.
		mColumnScrollView.setScrollChangedListener(new IScrollChangedListener() {
			
			@Override
			public void onScrollChanged(int left, int top, int oldleft, int oldtop) {
				
				if(mTOBListAdapter != null) {
					mTOBListAdapter.updateScroll(left, top, oldleft, oldtop);
				}
			}
		});
		
		mTOBListViewFrame = (CPullToRefreshListView)findViewById(R.id.ui_trend_index_siselist);
		
		mTOBListView = mTOBListViewFrame.getRefreshableView();
		
		mTOBListViewFrame.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
				
				// A pull stamps the label with the current time, empties the list, then asks the
				// listener to reload. The new data comes back through setTr, which ends the
				// refresh.
				mTOBListViewFrame.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
				
				if(mTOBListAdapter != null) {
					mTOBListAdapter.clear();
				}
				
				if(mListener != null) {
					mListener.setOnReload();
				}
			}
		});
		
		mTOBListViewFrame.setEmptyViewTitleDataQuery();
		
		mDateView = (TextView)findViewById(R.id.ui_trend_index_tob_date);
	}
	
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		
		initView();
	}
	
	@Override
	public void changeOrientation(int orientation) {
		
		if(mTOBListAdapter != null) {
			mTOBListAdapter.changeOrientation(orientation);
		}
	}

	@Override
	public void setEmptyViewTitleDataQuery() {
		if(mTOBListViewFrame != null) {
			mTOBListViewFrame.setEmptyViewTitleDataQuery();
		}
	}
	
	@Override
	public void setEmptyViewTitleNoData() {
		if(mTOBListViewFrame != null) {
			mTOBListViewFrame.setEmptyViewTitleNoData();
		}
	}
	
	@Override
	public void setEmptyViewTitle(String string) {
		if(mTOBListViewFrame != null) {
			mTOBListViewFrame.setEmptyViewTitle(string);
		}
	}
	
	/**
	 * 첫 행의 날짜(yyyyMMdd)와 시간을
	 * "Update yyyy.MM.dd HH:mm" 형식으로 만든다. 실패하면 빈 형식을 돌려준다.
	 * @param tr
	 * @return
	 */
	public String getDateTimeString(CTR_IX06 tr) {
		
		// Any failure falls through to the placeholder below, such as a null tr, no rows, or date
		// or time strings too short for the substrings.
		try {
			CTR_IX06.RowData data = tr.rowList.get(0);
			
			String szDate = data.dateField;
			String szTime = data.sequenceNo;
			
			// Characters 0–4, 4–6 and 6–8 of dateField become year, month and day, and sequenceNo
			// is split after two characters, so "0930" gives "09:30".
			String szDateTime = String.format("Update %s.%s.%s %s:%s", 
					szDate.substring(0, 4),
					szDate.substring(4, 6),
					szDate.substring(6, 8),
					szTime.substring(0, 2),
					szTime.substring(2));
			
			Logger.debug(TAG, "getDateTimeString : " + szDateTime);
			
			return szDateTime;
		} catch (Exception e) {
			Logger.warning(TAG, "getDateTimeString() Exception : " + e.toString());
		}
		return "Update ----.--.-- --:--";
	}
	
	public void setTr(CTR_IX06 tr) {
		// Needs initView to have run, since the date view, list and frame are assigned there.
		mDateView.setText(getDateTimeString(tr));
		
		// A new adapter is built for each result, so its item width and orientation are read again
		// from the current configuration.
		mTOBListAdapter = new CTrendIndexTOBListAdapter(getContext(), mColumnScrollView, tr);
		mTOBListView.setAdapter(mTOBListAdapter);
		
		mTOBListViewFrame.onRefreshComplete();
	}
	
	public void listClear() {
		if(mTOBListAdapter != null) {
			mTOBListAdapter.clear();
		}
	}
	
	/**
	 * Implemented by the owning page: setPullToRefreshControll receives this layer, and
	 * setOnReload is called after each pull.
	 */
	public interface CTrendIndexTOBLayerListener {
		
		public void setPullToRefreshControll(ITrendLayerPullToRefreshControll controll);
		
		public void setOnReload();
	}
}
