/*
 * Keeps a single manager for the total-index home-screen widgets and turns the WG15 response into
 * RemoteViews. syncWidgetData drops stored widget entries the launcher no longer knows and
 * rebuilds InfoDataHash, the per-widget data map shared by every method here.
 * updateWidgetDataIfNeed sends one WG15 request per widget on a background task, then redraws on
 * the view callback through widgetViewInvalidate. That method fills the news line, the first two
 * index rows and either five paged interest rows (legacy) or a list whose rows come from
 * updateWidgetDataRow. The news position is kept through getRollingOffset/setRollingOffset, and
 * the interest page position lives in the data object's rollingOffset.
 */
package common.UI.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.widget.RemoteViews;

import common.Data.Network.Res.CTR_WG15;
import common.UI.Component.CCandleView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.DataUtils;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Total Index Widget 데이터를 관리
 */
public class CWidgetManagerForTotal extends CWidgetManagerAbstract {

	private static final String TAG = CWidgetManagerForTotal.class.getSimpleName();

	/**
	 * Created lazily on the first getInstance call and then reused with the context it was first
	 * given.
	 */
	private static CWidgetManagerForTotal _instance = null;

	/**
	 * Number of interest rows on one legacy page; it is also the step used by left and right
	 * paging.
	 */
	private static final int WIDGET_ROLLING_TICK = 5;
	
	private CWidgetManagerForTotal(Context context) {
		initInstance(context);
	}
	
	/**
	 * Unsynchronized check-then-create, so callers are expected to reach it from one thread.
	 */
	public static CWidgetManagerForTotal getInstance(Context context) {
		if (_instance == null) {
			_instance = new CWidgetManagerForTotal(context);
		}
		return _instance;
	}


	/**
	 * Runs the base setup first, then loads the stored entries of the total widget type.
	 */
	@Override
	protected void initInstance(Context context) {
		super.initInstance(context);

		loadWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_TOTAL);
	}

	
	/**
	 * Builds the fill-in intent for a list row; the extra is merged into the list's pending intent
	 * template when the row is tapped.
	 */
	private Intent getIntentDataInterest(String callId) {
		Intent intent = new Intent();
		intent.putExtra("_intent_call_id", callId);
		
		return intent;
	}


	// 주기갱신 클릭 시 브로드캐스트 전송
	private PendingIntent setPendingIntentDataForBroadcastRefresh(int appWidgetId, boolean bIsForce) {

		// The explicit provider class plus the refresh action routes the tap back to the widget
		// provider's broadcast handling.
		Intent refreshIntent = new Intent(mContext, CWidgetProviderForTotal.class);
		refreshIntent.setAction(CWidgetProviderAbstract.getActionRefreshWidget(mContext));

		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		refreshIntent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_TOTAL);
		refreshIntent.putExtra("_intent_widget_is_force", bIsForce);
		// The request code is the widget id. PendingIntents with the same request code and equal
		// intents would share one instance, and FLAG_UPDATE_CURRENT would overwrite its extras,
		// such as another widget's id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, appWidgetId, refreshIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		return pendingIntent;
	}


	// 가로보기 좌우클릭 시 브로드캐스트 전송
	private PendingIntent setPendingIntentDataForBroadcastRolling(int appWidgetId, boolean isLeft) {

		Intent refreshIntent = new Intent(mContext, CWidgetProviderForTotal.class);
		refreshIntent.setAction(CWidgetProviderAbstract.getActionRollingWidget(mContext));

		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		refreshIntent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_TOTAL);
		refreshIntent.putExtra("_intent_widget_is_left", isLeft);
		// Left and right buttons of one widget need distinct PendingIntents, so the id is doubled
		// and the direction added; widget 7 gets 15 for left and 14 for right.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, appWidgetId * 2 + (isLeft ? 1 : 0), refreshIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		return pendingIntent;
	}


	// 레이아웃 클릭 시 호가창 호출
	private PendingIntent setPendingIntentDataInterest(int appWidgetId) {

		Intent intent = new Intent(mContext, CWidgetProviderForTotal.class);
		intent.setAction(CWidgetProviderAbstract.getActionCallAskingPrice(mContext));
		// Setting the data to the intent's own URI form makes the intent differ by data, so the
		// system does not treat it as equal to a similar intent.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		intent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_TOTAL);

		// The template must be mutable so each list row's fill-in intent can add its call id when
		// the row is tapped.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) (System.currentTimeMillis() % 8640000L), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		return pendingIntent;
	}


	// 우상단 톱니 클릭 시 설정창 호출
	private PendingIntent setPendingIntentDataSetting(int appWidgetId) {

		// Stays null when creating the activity intent throws, and the failure is only logged.
		PendingIntent pendingIntent = null;

		Intent editIntent = new Intent(mContext, CWidgetConfigureTotalActivity.class);
		editIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		editIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		editIntent.putExtra("_intent_edit_mode", true);

		try {
			pendingIntent = PendingIntent.getActivity(mContext, appWidgetId, editIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		catch(Exception e) {
			Logger.error(TAG, "setPendingIntentDataSetting", e);
		}

		return pendingIntent;
	}


	/**
	 * Rebuilds the whole widget layout and returns the next news index; the index wraps, so with
	 * three news items offset 2 returns 0, and with no news any offset returns 0.
	 */
	private int widgetViewInvalidate(AppWidgetManager appWidgetManager, int appWidgetId, CWidgetDataTotal widgetData, int newsOffset) {

		int layoutId = R.layout.ui_widget_form_total;

		// Pre-Honeycomb devices get a layout with fixed rows because they cannot host a list
		// adapter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			layoutId = R.layout.ui_widget_form_total_legacy;
		}
		
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), layoutId);
		
		CTR_WG15 trData = widgetData.recvTr;
			
		// 이슈/공시/연합인포맥스 - 항상 보인다.
		int newsRowTotalCnt = 0;
		// newsOffset must be below the news count, otherwise get throws; callers keep it in range
		// by storing the value this method returns.
		if (trData != null && trData.newsListCnt > 0) {

			newsRowTotalCnt = trData.newsListCnt;
			CTR_WG15.NewsRowData row = trData.newsRowList.get(newsOffset);

			// 고유 id 값을 이용해서 상세화면 진입
			rv.setOnClickPendingIntent(R.id.news_title_textview, setPendingIntentDataForNews(row.newsId));

			rv.setTextViewText(R.id.news_title_textview, row.title);
		}

		// 코스피,코스닥 - 항상 보인다.
		if (trData != null && trData.indexListCnt > 0) {

			int indexRowListSize = trData.indexListCnt;

			rv.setOnClickPendingIntent(R.id.kospi_layout, setPendingIntentDataForIndex());
			rv.setOnClickPendingIntent(R.id.kosdaq_layout, setPendingIntentDataForIndex());
			CTR_WG15.IndexRowData row;

			// The first index row fills the left block; the second block is filled only when at
			// least two rows arrived.
			row = trData.indexRowList.get(0);
			rv.setTextViewText(R.id.kospi_title_textview, row.name);
			rv.setTextViewText(R.id.kospi_price_textview, ViewUtil.formatPriceString(row.price));
			rv.setTextViewText(R.id.kospi_change_textview, ViewUtil.formatPriceString(row.change));
			rv.setTextViewText(R.id.kospi_changeRatio_textview, "(" + ViewUtil.formatPercent(row.changeRatio) + ")");
			int fontColor = ViewUtil.getWidgetFontColor(mContext, row.changeType);
			rv.setTextColor(R.id.kospi_price_textview, fontColor);
			rv.setTextColor(R.id.kospi_change_textview, fontColor);
			rv.setTextColor(R.id.kospi_changeRatio_textview, fontColor);
			// An icon id of 0 means no change icon, so an empty bitmap replaces any icon drawn
			// earlier.
			int imageId1 = ViewUtil.getWidgetIcon1(row.changeType);
			// 코스피 전일대비 상승,하락,보합 아이콘
			if (imageId1 != 0) {
				rv.setImageViewResource(R.id.kospi_change_img, imageId1);
			}
			else {
				rv.setImageViewBitmap(R.id.kospi_change_img, ViewUtil.createEmptyBitmap());
			}

			// With a single index row the second block keeps whatever the layout or an earlier
			// update left there.
			if (1 < indexRowListSize) {

				row = trData.indexRowList.get(1);
				rv.setTextViewText(R.id.kosdaq_title_textview, row.name);
				rv.setTextViewText(R.id.kosdaq_price_textview, ViewUtil.formatPriceString(row.price));
				rv.setTextViewText(R.id.kosdaq_change_textview, ViewUtil.formatPriceString(row.change));
				rv.setTextViewText(R.id.kosdaq_changeRatio_textview, "(" + ViewUtil.formatPercent(row.changeRatio) + ")");
				fontColor = ViewUtil.getWidgetFontColor(mContext, row.changeType);
				rv.setTextColor(R.id.kosdaq_price_textview, fontColor);
				rv.setTextColor(R.id.kosdaq_change_textview, fontColor);
				rv.setTextColor(R.id.kosdaq_changeRatio_textview, fontColor);
				imageId1 = ViewUtil.getWidgetIcon1(row.changeType);
				// 코스닥 전일대비 상승,하락,보합 아이콘
				if (imageId1 != 0) {
					rv.setImageViewResource(R.id.kosdaq_change_img, imageId1);
				}
				else {
					rv.setImageViewBitmap(R.id.kosdaq_change_img, ViewUtil.createEmptyBitmap());
				}
			}
			
			rv.setTextViewText(R.id.date_textview, trData.nowTime);
								
		}

		// 관심종목 (가로보기 라인)
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// The legacy rows are skipped entirely without a response, leaving the layout's
			// default rows.
			if (trData != null) {
				widgetViewInvalidateForLegacy(rv, appWidgetId, widgetData);
			}
		}

		// 관심종목 (리스트 보기)
		else {
			widgetViewInvalidateForRecent(rv, appWidgetId);
		}

		// 톱니 클릭 (위젯 설정화면 호출)
		rv.setOnClickPendingIntent(R.id.edit_btn, setPendingIntentDataSetting(appWidgetId));
			
		// 주기갱신 버튼 - 항상 보인다.
		rv.setOnClickPendingIntent(R.id.all_refresh_btn, setPendingIntentDataForBroadcastRefresh(appWidgetId, true));			
		
		// Replaces the widget's views as a whole, so every view that needs a value or click must
		// be set above.
		appWidgetManager.updateAppWidget(appWidgetId, rv);

		// The list is asked to reload only on the pass showing the first news item; later
		// rotations redraw the top parts only.
		if (newsOffset == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
		}

		// 다음 뉴스 위치 (마지막이면 처음으로)
		return (newsOffset + 1) > (newsRowTotalCnt - 1) ? 0 : newsOffset + 1;
	}

	
	// 관심종목 보기 (레거시)
	private void widgetViewInvalidateForLegacy(RemoteViews rv, int appWidgetId, CWidgetDataTotal widgetData) {

		// Draws rows from rollingOffset up to five items; with offset 5 and seven interest items,
		// rows 1 and 2 get items 5 and 6 and rows 3 to 5 are blanked by the second loop.
		CTR_WG15 trData = widgetData.recvTr;
		CTR_WG15.InterestRowData intRow;

		int invalidateCount = 0;
		// Stops at the page end or at the interest count, whichever comes first.
		for (int i = widgetData.rollingOffset; (i < widgetData.rollingOffset + WIDGET_ROLLING_TICK) && (i < trData.interestListCnt); i++) {

			int id1, id2, id3, id4, id5, id6;

			// Maps the item index to a 1-based row number that picks views named row1 to row5
			// through resource lookup.
			invalidateCount = (i % WIDGET_ROLLING_TICK) + 1;
			intRow = trData.interestRowList.get(i);

			// 현재가 정보
			int fontColor = ViewUtil.getWidgetFontColor(mContext, intRow.changeType);

			int imageId = ViewUtil.getWidgetIcon1(intRow.changeType);

			// rowN layout
			id1 = mContext.getResources().getIdentifier("row" + invalidateCount + "_layout", "id", mContext.getPackageName());
			rv.setOnClickPendingIntent(id1, setPendingIntentDataForAskingPrice(intRow.code));

			// rowN_txt1 종목명
			id2 = mContext.getResources().getIdentifier("row" + invalidateCount + "_txt1", "id", mContext.getPackageName());
			rv.setTextViewText(id2, intRow.name);

			// rowN_txt2 현재가
			id3 = mContext.getResources().getIdentifier("row" + invalidateCount + "_txt2", "id", mContext.getPackageName());
			rv.setTextViewText(id3, ViewUtil.formatWholeNumber(intRow.price));
			rv.setTextColor(id3, fontColor);

			// rowN_txt3 변동+등락률
			id4 = mContext.getResources().getIdentifier("row" + invalidateCount + "_txt3", "id", mContext.getPackageName());
			String textData = ViewUtil.formatWholeNumber(intRow.change) + "(" + ViewUtil.formatPercent(intRow.changeRatio) + ")";
			rv.setTextViewText(id4, textData);
			rv.setTextColor(id4, fontColor);

			// rowN_img1 현재가 전일대비 아이콘
			id5 = mContext.getResources().getIdentifier("row" + invalidateCount + "_img1", "id", mContext.getPackageName());
			if(imageId != 0) {
				rv.setImageViewResource(id5, imageId);
			}
			else
			{
				rv.setImageViewBitmap(id5, ViewUtil.createEmptyBitmap());
			}

			// rowN_img2 캔들
			id6 = mContext.getResources().getIdentifier("row" + invalidateCount + "_img2", "id", mContext.getPackageName());

			CCandleView.CCandleInfo candleData = new CCandleView.CCandleInfo(DataUtils.parseInt(intRow.openPrice), DataUtils.parseInt(intRow.price), DataUtils.parseInt(intRow.highPrice),
					DataUtils.parseInt(intRow.lowPrice), DataUtils.parseInt(intRow.upperLimit), DataUtils.parseInt(intRow.lowerLimit), intRow.changeType);
			Bitmap candleBitmap = createCandleBitmap(mContext, candleData);
			rv.setImageViewBitmap(id6, candleBitmap);
		}

		// 화면의 라인이 채워지지 않는 부분 빈값으로 설정
		for (int i = invalidateCount; i < WIDGET_ROLLING_TICK; i++) {

			int id2, id3, id4, id5, id6;

			// Blanks the rows the first loop did not reach; with no items it blanks rows 1 to 5,
			// and it leaves any earlier row click intent in place.
			invalidateCount = (i % WIDGET_ROLLING_TICK) + 1;

			int fontColor = ViewUtil.getWidgetFontColor(mContext, 3);

			// rowN_txt1 종목명
			id2 = mContext.getResources().getIdentifier("row" + invalidateCount + "_txt1", "id", mContext.getPackageName());
			rv.setTextViewText(id2, "");

			// rowN_txt2 현재가
			id3 = mContext.getResources().getIdentifier("row" + invalidateCount + "_txt2", "id", mContext.getPackageName());
			rv.setTextViewText(id3, "");
			rv.setTextColor(id3, fontColor);

			// rowN_txt3 변동+등락률
			id4 = mContext.getResources().getIdentifier("row" + invalidateCount + "_txt3", "id", mContext.getPackageName());
			rv.setTextViewText(id4, "");
			rv.setTextColor(id4, fontColor);

			// rowN_img1 현재가 전일대비 아이콘
			id5 = mContext.getResources().getIdentifier("row" + invalidateCount + "_img1", "id", mContext.getPackageName());

			rv.setImageViewBitmap(id5, ViewUtil.createEmptyBitmap());

			// rowN_img2 캔들
			id6 = mContext.getResources().getIdentifier("row" + invalidateCount + "_img2", "id", mContext.getPackageName());

			rv.setImageViewBitmap(id6, ViewUtil.createEmptyBitmap());
		}


		// 좌 클릭
		if (widgetData.rollingOffset > 0) {
			// The left button is active only past the first page.
			rv.setBoolean(R.id.left_btn, "setEnabled", true);
			rv.setOnClickPendingIntent(R.id.left_btn, setPendingIntentDataForBroadcastRolling(appWidgetId, true));
		}
		else {
			rv.setBoolean(R.id.left_btn, "setEnabled", false);
		}

		// 우 클릭
		if ((widgetData.rollingOffset + WIDGET_ROLLING_TICK) < trData.interestListCnt) {
			// The right button is active while items remain after this page; offset 5 with 12
			// items gives 10 < 12, so it stays enabled.
			rv.setBoolean(R.id.right_btn, "setEnabled", true);
			rv.setOnClickPendingIntent(R.id.right_btn, setPendingIntentDataForBroadcastRolling(appWidgetId, false));
		}
		else {
			rv.setBoolean(R.id.right_btn, "setEnabled", false);
		}
	}


	// 관심종목 보기 (리모트 뷰)
	private void widgetViewInvalidateForRecent(RemoteViews rv, int appWidgetId) {

		// RemoteViewsFactory에서 사용할 수 있도록 intent에 필요한 정보를 전달
		Intent intent = new Intent(mContext, CWidgetRemoteViewsService.class);
		// The data URI makes this intent unique per widget id so the system does not reuse one
		// adapter for several widgets.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		intent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_TOTAL);

		// ListView 사용하기 위해서는 remote view adapter를 app widget과 함께 연결해야 한다.
		rv.setRemoteAdapter(R.id.list_view, intent);

		// 아이템 클릭 시 호가 화면 진입 (리스트뷰에 fillInIntent가 연결된 각 리스트뷰 아이템의 클릭이벤트가 호출 된다.)
		rv.setPendingIntentTemplate(R.id.list_view, setPendingIntentDataInterest(appWidgetId));
	}


	// 화면 좌우 스크롤
	public void rollingWidgetData(AppWidgetManager appWidgetManager, int appWidgetId, boolean isLeft) {

		// Only total widget data with a received response can page; anything else returns without
		// redrawing.
		CWidgetDataAbstract rowData = InfoDataHash.get(appWidgetId);
		if (rowData instanceof CWidgetDataTotal) {

			CWidgetDataTotal totalData = (CWidgetDataTotal)rowData;
			CTR_WG15 trData = totalData.recvTr;
			if (trData == null) {
				return; // rolling 못함
			}

			// Steps by a whole page so the offset stays a multiple of five when it starts at one.
			if (isLeft == true) {
				if (totalData.rollingOffset > 0) {
					totalData.rollingOffset -= WIDGET_ROLLING_TICK;
				}
			}
			else if (totalData.rollingOffset + WIDGET_ROLLING_TICK < trData.interestListCnt) {
				totalData.rollingOffset += WIDGET_ROLLING_TICK;
			}

			// Redraws with the stored news index and stores the next one, so paging also advances
			// the news line.
			setRollingOffset(appWidgetId, widgetViewInvalidate(appWidgetManager, appWidgetId, totalData, getRollingOffset(appWidgetId)));
		}
	}


	@Override
	public void syncWidgetData(final int[] appWidgetIds) {

		// The cleanup runs off the main thread, and the redraw trigger runs in view after it.
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() {
				// Holds the ids passed in for fast lookup, so widgets being added right now are
				// not treated as stale.
				SparseArray<Integer> arrayAppWidgetId = new SparseArray<>();
				for (int appWidgetId : appWidgetIds) {
					arrayAppWidgetId.put(appWidgetId, appWidgetId);
				}

				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);

				List<CWidgetInfo> listWidgetData = getWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_TOTAL);
				if (listWidgetData != null) {
					List<Integer> listFalseWidgetId = new ArrayList<Integer>();

					// Walks backwards so remove(i) does not shift entries still to be visited.
					for (int i = listWidgetData.size() - 1; i >= 0; --i) {
						CWidgetInfo widgetInfo = listWidgetData.get(i);

						AppWidgetProviderInfo widgetProviderInfo = appWidgetManager.getAppWidgetInfo(widgetInfo.widgetId);

						// An entry is dropped only when the launcher has no provider info for it
						// and it is not among the passed ids.
						if(widgetProviderInfo == null && arrayAppWidgetId.get(widgetInfo.widgetId) == null ) {
							listWidgetData.remove(i);
							listFalseWidgetId.add(widgetInfo.widgetId);
						}

					}

					// db 정리
					if(!listFalseWidgetId.isEmpty()) {
						int[] arrayFalseWidgetId = new int[listFalseWidgetId.size()];
						for (int i=0; i<listFalseWidgetId.size(); i++) {
							arrayFalseWidgetId[i] = listFalseWidgetId.get(i);
						}
						removeWidgets(arrayFalseWidgetId);
					}

					// The map is rebuilt when entries were dropped or its size no longer matches
					// the stored list.
					if(!listFalseWidgetId.isEmpty() || (InfoDataHash.size() != listWidgetData.size())) {

						InfoDataHash.clear();

						for (CWidgetInfo cwi : listWidgetData) {
							if (!InfoDataHash.containsKey(cwi.widgetId)) {
								InfoDataHash.put(cwi.widgetId, new CWidgetDataTotal());
							}
							// Several stored entries with the same widget id are merged into one
							// data object through addWidgetInfo.
							InfoDataHash.get(cwi.widgetId).addWidgetInfo(cwi);
						}
					}
				}

				return null;
			}


			@Override
			public void view(BackgroundTask.TaskResult taskResult) {
				super.view(taskResult);

				// A result code of 0 is the success case for the background task; other codes skip
				// the widget update.
				if(taskResult.code == 0) {
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
					// widget id 정리 및 job scheduler 업데이트
					updateActiveAppWidget(appWidgetManager);
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}



	@Override
	public void updateWidgetDataIfNeed(final AppWidgetManager appWidgetManager, final int[] appWidgetIds, final boolean isBroadCastRefresh) {

		// Returns at once when isUsedWidget reports no widget in use, avoiding a network
		// connection.
		if (!isUsedWidget()) {
			return;
		}

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				// One connection is shared by all widgets in this pass and closed once in the
				// finally block.
				ConnectionContext connectionContext = null;
				try {
					for (int appWidgetId : appWidgetIds) {
						CWidgetDataAbstract cwda = InfoDataHash.get(appWidgetId);
						if (cwda == null) {
							if (Logger.LOGGING) Logger.debug(TAG, "updateWidgetDataIfNeed() : not exist at db - appWidgetId=" + appWidgetId);
							continue;
						}

						// A widget is fetched when its data reports it needs an update or when the
						// user forced a refresh.
						if(cwda.isUpdate() || isBroadCastRefresh) {
							if (Logger.LOGGING) Logger.debug(TAG, "updateWidgetDataIfNeed() : update - appWidgetId=" + appWidgetId);
						}
						else {
							continue;
						}

						if(cwda instanceof CWidgetDataTotal) {
							// Total 인덱스 위젯
							try {
								// Created on the first widget that needs data; when a server is
								// already set, a new ServerInfo keeps its host and port with a
								// different third value.
								if (connectionContext == null) {
									ConnectionManager  manager = ConnectionManager.getInstance();
									ServerInfo currentServerInfo = manager.getServerInfo();
									connectionContext = currentServerInfo == null ?
											manager.getConnection() :
											manager.getConnection(new ServerInfo(currentServerInfo.getHost(), currentServerInfo.getPort(), 1030));
								}

								// Opened for each widget that is fetched, on the same connection
								// object.
								connectionContext.open();

								List<CWidgetInfo> listInterest = cwda.getDataList();
								if(listInterest != null) {

									// WG15 요청 : 종목코드 개수(%02d), 종목코드 리스트, 인덱스 코드, 뉴스 코드
									String indexCd[] = { "02", "101", "301" };
									String newsCd[] = { "01" };
									// Two-digit count, codes, index codes and news code; with
									// three interest codes the array holds 1 + 3 + 3 + 1 = 8
									// entries and starts with "03".
									String reqData[] = new String[1 + listInterest.size() + indexCd.length + newsCd.length];
									reqData[0] = String.format("%02d", listInterest.size());
									int idx = 1;
									for (int i = 0; i < listInterest.size(); i++) {
										reqData[idx++] = listInterest.get(i).code;
									}

									for (int i = 0; i < indexCd.length; i++) {
										reqData[idx++] = indexCd[i];
									}

									for (int i = 0; i < newsCd.length; i++) {
										reqData[idx++] = newsCd[i];
									}

									// Stores the response body in the widget data, which the view
									// step later reads as recvTr.
									cwda.setWidgetData(connectionContext.sendRequest("WG15", reqData).getPacketBody());
								}
							}
							catch (Exception e) {
								if (Logger.LOGGING) Logger.error(TAG, "updateWidgetDataIfNeed() - load fail", e);
								// On any failure the data is reset through the no-argument setter
								// so the widget does not keep a half-filled state.
								cwda.setWidgetData();
							}
						}
						else {
							Logger.debug(TAG, "updateWidgetDataIfNeed() : type undeinfed - appWidgetId=" + appWidgetId);
						}
					}
				}
				finally {
					// Runs even when a request throws, so the connection is always released.
					if(connectionContext != null) {
						connectionContext.close();
					}
				}

				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult taskResult) {
				super.view(taskResult);
				if(taskResult.code == 0) {
					// bind widget data
					for (int appWidgetId : appWidgetIds) {
						// Each widget is bound in its own try so one failing widget does not stop
						// the rest.
						try {
							CWidgetDataAbstract rowData = InfoDataHash.get(appWidgetId);
							// Only widgets holding data are redrawn; others keep their current
							// views.
							if (rowData instanceof CWidgetDataTotal && rowData.getDataSize() > 0) {
								CWidgetDataTotal totalData = (CWidgetDataTotal) rowData;
								int widgetOffset = getRollingOffset(appWidgetId);
								if (Logger.LOGGING) Logger.debug(TAG, "updateWidgetDataIfNeed():appWidgetId=" + appWidgetId + ", offset=" + widgetOffset + ", data size=" + totalData.getDataSize());
								// Draws with the stored news index and saves the next one
								// returned, rotating the news line on each update.
								int currentOffset = widgetViewInvalidate(appWidgetManager, appWidgetId, totalData, widgetOffset);
								setRollingOffset(appWidgetId, currentOffset);
							}
						} catch (Exception e) {
							Logger.error(TAG, "updateWidgetDataIfNeed() : view bind", e);
						}
					}
				}
			}
		};

		new BackgroundTask().execute(task);

	}


	// 리모트 뷰 아이템 하나 갱신
	public RemoteViews updateWidgetDataRow(int appWidgetId, int position, CTR_WG15 trData, int layoutId) {
		// Builds one list row for a given position; without a response or with no interest items
		// it returns an empty row layout.
		Logger.info(TAG, "updateWidgetDataRow() : widgetId=" + appWidgetId + ", position=" + position);

		CTR_WG15.InterestRowData intRow = null;
		// position must be below the interest count, otherwise get throws.
		if(trData == null || trData.interestListCnt == 0) {
		}
		else {
			intRow = trData.interestRowList.get(position);
		}

		// The layout id comes from the caller, so the same code can fill different row layouts.
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), layoutId);

		if (intRow != null) {

			// 상세화면 진입에 필요한 인자들을 fill-in intent로 추가
			Intent fillInIntent = getIntentDataInterest(intRow.code);

			if (fillInIntent != null) {
				// Only this fill-in intent is attached to the row; the list's template supplies
				// the target and action.
				rv.setOnClickFillInIntent(R.id.row_layout, fillInIntent);
			}

			// 종목명
			rv.setTextViewText(R.id.row_txt1, intRow.name);

			// 현재가
			rv.setTextViewText(R.id.row_txt2, ViewUtil.formatWholeNumber(intRow.price));

			// 변동+등락률
			rv.setTextViewText(R.id.row_txt3, ViewUtil.formatWholeNumber(intRow.change) + "(" + ViewUtil.formatPercent(intRow.changeRatio) + ")");

			// List rows use getFontColor, while the top blocks and legacy rows use
			// getWidgetFontColor.
			int fontColor = ViewUtil.getFontColor(mContext, intRow.changeType);

			//현재가 글씨색
			rv.setTextColor(R.id.row_txt2, fontColor);

			// 등락률 글씨색
			rv.setTextColor(R.id.row_txt3, fontColor);

			int imageId = ViewUtil.getWidgetIcon1(intRow.changeType);

			if(imageId != 0) {
				rv.setImageViewResource(R.id.row_img1, imageId);
			}
			else
			{
				rv.setImageViewBitmap(R.id.row_img1, ViewUtil.createEmptyBitmap());
			}


			// 캔들
			CCandleView.CCandleInfo candleData = new CCandleView.CCandleInfo(DataUtils.parseInt(intRow.openPrice), DataUtils.parseInt(intRow.price), DataUtils.parseInt(intRow.highPrice),
					DataUtils.parseInt(intRow.lowPrice), DataUtils.parseInt(intRow.upperLimit), DataUtils.parseInt(intRow.lowerLimit), intRow.changeType);

			// Price fields arrive as strings and are parsed to ints before the candle image is
			// drawn into a bitmap.
			Bitmap candleBitmap = createCandleBitmap(mContext, candleData);
			rv.setImageViewBitmap(R.id.row_img2, candleBitmap);
		}

		return rv;
	}

}
