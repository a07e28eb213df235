/*
 * Shows the paged notice list with pull-to-refresh and a tap-to-load-more footer. initView runs on
 * first attach: it builds the list with a CMenuGuideNoticeListAdapter over
 * mMenuGuideNoticeDataSource and requests the first page. getData sends a CO03 request with the
 * current page id on a background task, and its view callback replaces or extends the shared list.
 * The footer advances the paging state, and resetData puts it back to page one before a
 * pull-to-refresh or updateViewFlag reload. Tapping a row opens CMenuGuideNoticeDetailActivity
 * with request code 1055.
 */
package common.UI.Guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import common.Data.Network.Res.CTR_CO03;
import common.Data.Network.Res.CTR_CO03.RowData;
import common.UI.CCommonActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;

public class CMenuGuideNoticeMain extends CBaseView {
	private static final String TAG = "CMenuGuideNoticeMain";
	
	/**
	 * Data
	 */
	private CPullToRefreshListView mMenuGuideNoticeListFrameView;
	protected ListView mMenuGuideNoticeListView;
	protected ArrayList<RowData> mMenuGuideNoticeDataSource;
	protected CMenuGuideNoticeListAdapter mMenuGuideNoticeListAdapter;
	
	/**
	 * mPageId is the two-digit form of mPage sent to the server. When mPageCheck is true, the next
	 * result is appended instead of replacing the list. When mContinue is false, the footer stops
	 * requesting more.
	 */
	private 	String 	mPageId = "01";
	private 	int 		mPage = 1;
	private 	boolean 	mPageCheck = false;
	private 	boolean 	mContinue = true;
	private 	Context 	mContext;
	

	/**
	 * 생성자.
	 * 
	 * @param context
	 */
	public CMenuGuideNoticeMain(Context context) {
		super(context);	
		this.mContext = context;
	}

	/**
	 * 생성자.
	 * 
	 * @param context
	 * @param args
	 */
	public CMenuGuideNoticeMain(Context context, Bundle args) {
		super(context, args);
		this.mContext = context;
	}

	/**
	 * * 화면 데이터 가져오기
	 */
	private void getData(String pageId) {	
		// The page id is stored before the busy check, so a call dropped while a request is in
		// flight still changes mPageId.
		mPageId = pageId;
		if (isShowProgress())
			return;

		showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
				try {					 
					connectionContext.open();
					String[] params = new String[1];
					params[0] = "" + mPageId;

					return connectionContext.sendRequest("CO03", params).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (connectionContext != null)
						connectionContext.close();
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult vTaskResult) {
				// This is called before the result code is examined. Once any request finishes,
				// the empty view switches from the querying title set in initView to the no-data
				// title.
				mMenuGuideNoticeListFrameView.setEmptyViewTitleNoData();
				super.view(vTaskResult);
				hideProgress();

				switch (vTaskResult.code) {
				// Cancel
				case -2:
					Logger.warning(TAG, "취소함");
					mMenuGuideNoticeListFrameView.onRefreshComplete();
					break;
					
				case -1:
					DialogHelper.showAlert(getContext(),
							vTaskResult.message,
							0);
					mMenuGuideNoticeListFrameView.onRefreshComplete();
					break;
					
				case 0:
					//데이터를 화면에 표시 data형변환을 해서 표시할 것.
					CTR_CO03 ctr = (CTR_CO03)vTaskResult.data;
					
					// An empty or missing row list leaves the current rows and mContinue
					// untouched.
					if((null != ctr.rowList) && (ctr.rowList.size() > 0)) {
							// 한 페이지(15건)보다 적으면 더 이상 요청하지 않음
							if(ctr.rowList.size() < 15) {
								mContinue = false;
							}
						
						// On a first page (after resetData) the old rows are dropped. On a
						// footer-loaded page they are kept and the new rows appended, then the
						// adapter re-sorts the combined list.
						if(!mPageCheck) {
							mMenuGuideNoticeDataSource.clear();
						}
						
						mMenuGuideNoticeDataSource.addAll(ctr.rowList);
					mMenuGuideNoticeListAdapter.notifyDataSetChanged();
					}

					mMenuGuideNoticeListFrameView.onRefreshComplete();
					break;
					
				default:
					break;
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}
	
	/**
	 * 화면 초기화
	 * @param getData
	 */
	private void initView(boolean getData) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		addView(inflater.inflate(R.layout.ui_menu_guide_notice_main, null, false), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	
		mMenuGuideNoticeDataSource = new ArrayList<RowData>();
		mMenuGuideNoticeListFrameView = (CPullToRefreshListView)findViewById(R.id.menu_guide_notice_title_listview);
		mMenuGuideNoticeListView = mMenuGuideNoticeListFrameView.getRefreshableView();
		mMenuGuideNoticeListFrameView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
				// A pull always restarts from page one, so any extra pages already loaded are
				// discarded when the response arrives.
				mMenuGuideNoticeListFrameView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
				resetData();
				getData(mPageId);
			}
		});	
		
		// footer 삽입
		View mFooterView = LayoutInflater.from(mContext).inflate(R.layout.ui_interest_current_list_footer, null, false);
		mMenuGuideNoticeListView.addFooterView(mFooterView);
		
		mFooterView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
				// For example, after page 1 a tap makes mPage 2 and mPageId "02", and page 12
				// gives "12". The tap is skipped while progress is showing or after a short page
				// has ended the list.
				if(mContinue && !isShowProgress()) {
					mPage++;
					mPageCheck = true;
				    mPageId = String.format("%02d", mPage);
					getData(mPageId);
				}
			}
		});
		
		mMenuGuideNoticeListFrameView.setEmptyViewTitleDataQuery();

		mMenuGuideNoticeListAdapter = new CMenuGuideNoticeListAdapter(
				getContext(),
				R.layout.ui_menu_guide_notice_list_row,
				mMenuGuideNoticeDataSource);

        mMenuGuideNoticeListView.setAdapter(mMenuGuideNoticeListAdapter);

		mMenuGuideNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				// Relies on the tag set in the adapter's getView. The extras map detailTxt to title,
				// createDate to date and title to seq. mContext must be an Activity.
				RowData rowData = (RowData)v.getTag();
				Intent intent = new Intent(mContext, CMenuGuideNoticeDetailActivity.class);
				intent.putExtra(CMenuGuideNoticeDetailActivity.INTENT_KEY_NOTICE_TITLE, rowData.detailTxt);
				intent.putExtra(CMenuGuideNoticeDetailActivity.INTENT_KEY_NOTICE_DATE, rowData.createDate);
				intent.putExtra(CMenuGuideNoticeDetailActivity.INTENT_KEY_NOTICE_SEQ, rowData.title);
				((Activity)mContext).startActivityForResult(intent, 1055);
			}
		});
		
		if (getData) {
			getData(mPageId);
		}
	}
	private void resetData() {
		mPage = 1;
		mPageId = "01";
		mPageCheck = false;
		mContinue = true;
	}
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		initView(true);
	}
	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// This matches the request code used when opening a notice. The result is consumed
			// here, and the hosting CCommonActivity's mIgnoreResume is set.
			case 1055:
				((CCommonActivity)getContext()).mIgnoreResume = true;
				return true;
		}
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void updateViewFlag(int code) {
		// The code argument is ignored, so any call reloads the list from page one.
		resetData();
		getData(mPageId);
	}
	
}
