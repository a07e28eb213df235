/*
 * Abstract base view that shows a pull-to-refresh list of CTR_ND03 rows and loads them page by
 * page. Subclasses supply the type string, the header and requestInit; on first attach initView
 * builds the header, list, shared adapter, footer button and item-click handler, then calls
 * requestInit. Each page load goes through CDiscListConnListener.preRun, which fetches on a
 * BackgroundTask, appends rows to mDiscDataSource (the list the adapter also holds), remembers the
 * last returned row as the next paging key and shows or removes the footer by row count. Type "2"
 * reads mCode from DeviceInfoManager's event info at construction, while type "1" sends
 * mKospiKosdaq and also asks getTotalIndex for a second packet.
 */
package common.UI.Component.Disc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import common.Data.Network.CPacketBody;
import common.Data.Network.Res.CTR_ND03;
import common.Data.DeviceInfoManager;
import common.UI.CCommonActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;

public abstract class CDiscListView extends CBaseView {
	protected static final String TAG = "CDiscListView";
	/**
	 * Page size threshold: a response whose listCnt is below 20 removes the footer, and 20 or more
	 * keeps it.
	 */
	protected static final int MAX_LIST_COUNT = 20;

	protected static final int MENU_MANUAL_REFRESH = 0;
	protected static final int MENU_DISABLE_SCROLL = 1;
	protected static final int MENU_SET_MODE = 2;

	protected String mCode;
	protected CPullToRefreshListView mDiscListFrameView;
	protected CDiscListConnListener mDiscConnListener;

	protected CDiscListAdapter mDiscListAdapter;
	protected ArrayList<CTR_ND03.RowData> mDiscDataSource;

	protected ListView mDiscListView;
	protected View mDiscListFooterView;

	protected int mKospiKosdaq;

	/**
	 * Last row of the most recently received page; its discSeq is sent as the key for the next
	 * page.
	 */
	protected CTR_ND03.RowData lastData;

	public CDiscListView(Context context) {
		super(context);
		initOperation();
	}

	public CDiscListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOperation();
	}

	public CDiscListView(Context context, Bundle extras) {
		super(context, extras);
		initOperation();
	}

	protected abstract String getDiscType();

	/**
	 * Returns lastData.discSeq only while that row is still in the list; when it is absent (no
	 * page loaded yet, or the list was cleared) the fixed fallback key "000000" is sent instead.
	 */
	protected String getLastKey() {
		return mDiscDataSource != null && mDiscDataSource.contains(lastData) ? lastData.discSeq : "000000";
	}


	/**
	 * Returns null here, so result slot 0 stays null and setTotalIndex is skipped unless a
	 * subclass overrides this.
	 */
	public CPacketBody getTotalIndex(){
		return null;
	}

	protected abstract void initListHeaderView();

	/**
	 * Runs from every constructor, so the subclass getDiscType must not rely on subclass fields,
	 * which Java has not yet initialised at this point.
	 */
	protected void initOperation() {
		setOrientation(LinearLayout.VERTICAL);
		if (getDiscType().equals("2")) { // 종목공시라면
			this.mCode = DeviceInfoManager.getInstance().getEventInfo().code;
		}
	}

	/**
	 * The flag decides whether requestInit is called at the end, after the views and adapter
	 * exist.
	 */
	protected void initView(boolean requestDiscUpdate) {
		initListHeaderView();

		// 데이타 리스트
		mDiscDataSource = new ArrayList<CTR_ND03.RowData>();

		mDiscListFrameView = (CPullToRefreshListView) View.inflate(getContext(), R.layout.ui_common_disc_list, null);
		// Height 0 with weight 1 makes the list fill whatever vertical space the header leaves.
		addView(mDiscListFrameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		// Pull to refresh
		mDiscListFrameView
				.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
						mDiscListFrameView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
						requestInit();
					}
				});

		mDiscListView = mDiscListFrameView.getRefreshableView();
		// The adapter receives the same list instance that the background task appends to, so
		// notifyDataSetChanged alone updates the rows.
		mDiscListAdapter = new CDiscListAdapter(getContext(), R.layout.ui_common_disc_row, mDiscDataSource);
		mDiscListView.setAdapter(mDiscListAdapter);

		// 공시 더보기 버튼
		mDiscListFooterView = View.inflate(getContext(), R.layout.ui_common_disc_footer, null);
		mDiscListView.addFooterView(mDiscListFooterView);
		mDiscListFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestDiscUpdate();
			}
		});

		// 공시 내용리스너	
		mDiscListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	

				// The row's tag was set by CDiscListAdapter.getView to its RowData.
				CTR_ND03.RowData data = (CTR_ND03.RowData) view.getTag();

				Intent intent = new Intent(getContext(), CDiscContentActivity.class);

				// row data
				intent.putExtra("disc_type", getDiscType());
				intent.putExtra("disc_seq", data.discSeq);

				// Any type other than "2" sends "-1" as the stock code.
				String stockCode = "-1";
				if (getDiscType().equals("2")) {
					stockCode = mCode;
				} else if (getDiscType().equals("1")) {

				}
				intent.putExtra("stockcode", stockCode);

				// list data
				if (mDiscDataSource != null) {
					intent.putParcelableArrayListExtra("disc_list", mDiscDataSource);
				}

				// activity result - view update flag - requestInit
				intent.putExtra("request_require", false); // 초기값은 false
				((Activity) getContext()).startActivityForResult(intent, 1002);
			}
		});
		mDiscListFrameView.setEmptyViewTitleDataQuery();

		// 리퀘스트 보내기
		if (requestDiscUpdate) {
			requestInit();
		}
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();

		initView(true);
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1002 is handled here; when the returned intent reports no update is
		// needed, the host activity is told to skip its resume refresh, and returning true marks
		// the result as consumed.
		if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
			// 업데이트 필요 여부
			boolean updateflag = data.getBooleanExtra("request_require", false);
			if (!updateflag) {// 업데이트 필요 없다고 알려져 있다면 패스함
				((CCommonActivity) getContext()).mIgnoreResume = true;
			}

			return true;
		}
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}

	protected void postDiscUpdate(CTR_ND03 packet) {

		// For example, listCnt 12 removes the footer, while listCnt 20 keeps it for another page.
		if (MAX_LIST_COUNT > packet.listCnt) {
			unsetMoreButton();
		} else {
			setMoreButton();
		}
	}

	protected void requestDiscUpdate() {
		// Created once on first use and reused for every later page request.
		if (mDiscConnListener == null) {
			mDiscConnListener = new CDiscListConnListener();
		}

		mDiscConnListener.preRun();
	}

	protected abstract void requestInit();

	protected void setLastKey(CTR_ND03.RowData data) {
		lastData = data;
	}

	protected void setMoreButton() {
		// Removing before adding keeps exactly one footer attached whether or not it was already
		// present.
		mDiscListView.removeFooterView(mDiscListFooterView);
		mDiscListView.addFooterView(mDiscListFooterView);
	}

	public void setTotalIndex(CPacketBody data) {

	}

	protected void unsetMoreButton() {
		mDiscListView.removeFooterView(mDiscListFooterView);
	}

	@Override
	public void updateViewFlag(int flag) {
		requestInit();
	}

	protected class CDiscListConnListener {

		public CDiscListConnListener() {
		}

		public void preRun() {
			// A visible progress indicator acts as the guard against starting a second fetch while
			// one is running.
			if (isShowProgress())
				return;

			mDiscListFrameView.setEmptyViewTitleDataQuery();
			showProgress();
			new BackgroundTask().execute(new BackgroundTask.Task[]{new BackgroundTask.Task() {

				@Override
				public Object run() {
					// Slot 0 carries the total index packet (requested for type "1" only) and slot
					// 1 the list packet.
					CPacketBody result[] = new CPacketBody[2];
					if (getDiscType().equals("1")) {
						result[0] = getTotalIndex();
						result[1] = CDiscDataManager.getDiscList_All_S318(getLastKey(), mKospiKosdaq);
					} else {
						result[1] = CDiscDataManager.getDiscList_Stock_S318(getLastKey(), mCode);
					}
					return result;
				}

				@Override
				public void view(BackgroundTask.TaskResult result) {
					mDiscListFrameView.setEmptyViewTitleNoData();
					super.view(result);
					hideProgress();
					// Code -1 shows the error message, -2 is a cancel, and 0 is success; each ends
					// the pull-to-refresh state.
					switch (result.code) {
						case -1: // 오류
							DialogHelper.showAlert(getContext(), result.message, 0);
							mDiscListFrameView.onRefreshComplete();
							break;
						case -2: { // 취소
							Logger.debug(TAG, "취소함");
							mDiscListFrameView.onRefreshComplete();
							break;
						}
						case 0: {
							CPacketBody [] packets = (CPacketBody[]) result.data;

							if( packets[0] != null){
								setTotalIndex(packets[0]);
							}

							CTR_ND03 packet = (CTR_ND03) packets[1];

							// The paging key is taken from the last row as received, before the
							// adapter re-sorts the combined list.
							if (packet.rowList != null && packet.rowList.size() > 0) {
								// 공시 있는 경우
								setLastKey(packet.rowList.get(packet.rowList.size() - 1));

								mDiscDataSource.addAll(packet.rowList);
								mDiscListAdapter.notifyDataSetChanged();
							}

							// 공시 기본 뷰 처리와 관련한 부분
							mDiscListFrameView.onRefreshComplete();

							// 공시 업데이트와 관련한 부분
							postDiscUpdate(packet);
						}
							break;
					}

				}
			}});
		}
	}
}
