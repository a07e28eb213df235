/*
 * Lays out the complete index page: a pull-to-refresh list of indices above a WebView, both filled
 * from the network. getData clears the list, fetches IX01 in a background task and, on success,
 * hands it to CTrendIndexTotalComplexListAdapter. It then chains getWebViewData, which fetches
 * S063 and loads the returned URL into the WebView. Loads start on first attach, on
 * pull-to-refresh and on updateViewFlag, and CTR_4099 pushes go straight to the adapter. Tapping
 * the KOSPI or KOSDAQ row asks the activity to select a menu, passing KEY_JISU as 1 or 2.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4099;
import common.Data.Network.Res.CTR_IX01;
import common.Data.Network.Res.CTR_S063;
import common.UI.CBaseActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;

/*================= 전체보기(종합) ================================
 * 
 * 지수 목록과 웹 페이지를 출력한다. */

public class CTrendIndexTotalComplexView extends CBaseView {

	private static final String TAG = "CTrendIndexTotalComplexView";

	/** 부모 액티비티(메뉴 전환시 필요) */
	private Context mContext;

	/** 지수 정보를 보여주는 List */
	protected CPullToRefreshListView mIndexListFrameView;
	protected ListView mIndexListView;
	/** 지수 정보 Adapter */
	protected CTrendIndexTotalComplexListAdapter mIndexListAdapter;
	/** 지수 목록 하단 뷰 */
	protected View mIndexListFooterView;

	protected static final int MENU_MANUAL_REFRESH = 0;
	protected static final int MENU_DISABLE_SCROLL = 1;
	protected static final int MENU_SET_MODE = 2;

	private WebView mForeign_WebView;

	public CTrendIndexTotalComplexView(Context context) {
		super(context);
		mContext = context;
	}

	public CTrendIndexTotalComplexView(Context context, Bundle bundle) {
		super(context, bundle);
		mContext = context;
	}

	/** IX01 지수 목록을 요청하여 화면에 반영한 뒤 웹뷰 데이터를 요청한다. */
	private void getData() {
		// Returns while a progress indicator shows, so refreshes do not overlap. The adapter is
		// cleared and notified before the fetch so the old rows disappear right away.
		if (isShowProgress()) {
			return;
		}
		if(null != mIndexListAdapter) {
			mIndexListAdapter.clear();
			mIndexListAdapter.notifyDataSetChanged();
		}
		mIndexListFrameView.setEmptyViewTitleDataQuery();

		showProgress();
		new BackgroundTask().execute(new Task() {
			@Override
			public Object run() {
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();

					return conn.sendRequest("IX01", new String[]{}).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (conn != null)
						conn.close();
				}
			}

			@Override
			public void view(TaskResult data) {
				mIndexListFrameView.setEmptyViewTitleNoData();

				// Progress is hidden before the switch, ahead of the chained getWebViewData call,
				// which itself returns early while progress shows.
				hideProgress();
				switch (data.code) {
					case -2: // 취소
						Logger.info(TAG, "취소함");
						break;
					case -1: // 오류
						DialogHelper.showAlert(mContext, data.message, 0);
						break;
					case 0: // 성공
						CTR_IX01 ix = (CTR_IX01) data.data;
						mIndexListAdapter.setTr(ix);

						// WebView 데이터 요청 추가
						getWebViewData();
						break;
					default:
						break;
				}
				// Runs for every result code, so the pull-to-refresh header is also released after
				// a cancel or an error.
				mIndexListFrameView.onRefreshComplete();
			}
		});
	}

	/**
	 * S063 응답의 URL을 웹뷰에 로드한다.
	 */
	private void getWebViewData() {
		// Called only from getData's success case. A failed or cancelled S063 leaves the WebView
		// on whatever page it already shows.
		if (isShowProgress())
			return;
		showProgress();
		new BackgroundTask().execute(new Task() {
			@Override
			public Object run() {
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					return conn.sendRequest("S063", new String[]{}).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (conn != null)
						conn.close();
				}
			}

			@Override
			public void view(TaskResult data) {

				hideProgress();
				switch (data.code) {
					case -2: // 취소
						Logger.info(TAG, "취소함");
						break;
					case -1: // 오류
						DialogHelper.showAlert(mContext, data.message, 0);
						break;
					case 0: // 성공
						CTR_S063 s063 = (CTR_S063) data.data;
						mForeign_WebView.loadUrl(s063.stockLoanUrl);
						break;
					default:
						break;
				}
			}
		});
	}

	private void initView() {
		View rootView = View.inflate(mContext, R.layout.ui_trend_index_total_complex, null);

		mIndexListFrameView = (CPullToRefreshListView) rootView.findViewById(R.id.ui_trend_index_total_complex_listview);
		mForeign_WebView = (WebView) rootView.findViewById(R.id.foreign_webview);

		// textZoom을 스마트폰의 글씨크기와 상관없이 100으로 고정
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The call is made only on API levels above ICE_CREAM_SANDWICH; on that level and
			// below, the text zoom is left unchanged.
			mForeign_WebView.getSettings().setTextZoom(100);
		}

		// 높이는 weight로 채운다
		addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		// A plain WebViewClient makes followed links load inside this WebView instead of being
		// handed to another app.
		mForeign_WebView.setWebViewClient(new WebViewClient());

		mIndexListFrameView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
				// Stamps the refresh time before fetching; getData's progress guard can still skip
				// the fetch while a load is running.
				mIndexListFrameView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
				getData();
			}
		});
		mIndexListView = mIndexListFrameView.getRefreshableView();
		mIndexListAdapter = new CTrendIndexTotalComplexListAdapter(mContext);
		mIndexListView.setAdapter(mIndexListAdapter);
		mIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/** 코스피 선택 */
				position--;
				// The tapped position has just been reduced by one to line up with the adapter's
				// indices. A tap reported as 2 therefore compares as 1, which is kospiIndex when
				// the first area begins with code 101. Taps on other rows do nothing.
				if (position == mIndexListAdapter.KospiIndex()) {
					Bundle bundle = new Bundle();
					// Both rows pass the same two menu ids and differ only in KEY_JISU.
					// CTrendIndexTOBView reads that key with a default of 1 and turns only 2 into
					// KOSDAQ.
					bundle.putInt("_intent_one_depth_id", 4000000);
					bundle.putInt("_intent_two_depth_id", 4030000);
					bundle.putInt(CTrendIndexTOBView.KEY_JISU, 1);
					((CBaseActivity) mContext).doSelectMenu(bundle);
					/** 코스닥 선택 */
				} else if (position == mIndexListAdapter.KosdaqIndex()) {
					Bundle bundle = new Bundle();
					bundle.putInt("_intent_one_depth_id", 4000000);
					bundle.putInt("_intent_two_depth_id", 4030000);
					bundle.putInt(CTrendIndexTOBView.KEY_JISU, 2);
					((CBaseActivity) mContext).doSelectMenu(bundle);

				}
			}
		});
		mIndexListFrameView.setEmptyViewTitleDataQuery();
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		// The vertical orientation must be set before initView adds the root view with height 0
		// and weight 1, so that the root fills the remaining height.
		setOrientation(LinearLayout.VERTICAL);
		initView();
		// First load when the menu shows the page; later loads come through updateViewFlag.
		getData();
	}

	/*******************************************************************
	 * 종목 Data Push를 받은 경우를 처리합니다.
	 * 
	 * @param packetData
	 *            : 받은 프로토콜 데이터
	 ******************************************************************/
	@Override
	public void pushPacketData(CPacketData packetData) {
		if (packetData == null) {
			return;
		}

		// Only CTR_4099 bodies are forwarded, and the adapter in turn applies only codes 101 and
		// 301.
		if (packetData.getPacketBody() instanceof CTR_4099) {
			mIndexListAdapter.setTr((CTR_4099) packetData.getPacketBody());
		}
	}

	/** 뷰 갱신 요청 시 데이터를 다시 조회한다. */
	@Override
	public void updateViewFlag(int viewType) {
		// Any viewType triggers the same full reload of the list and then the WebView.
		Logger.debug(TAG, "updateViewFlag");
		getData();
	}

}
