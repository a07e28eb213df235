/*
 * Keeps the home-screen news widgets of one widget type in step with stored widget records and
 * with news rows fetched from a server. syncWidgetData prunes records whose widgets are gone and
 * rebuilds InfoDataHash, the per-widget data map shared with the base class;
 * updateWidgetDataIfNeed then fetches rows for widgets that need them on a background task and
 * redraws them when the task finishes. Redrawing goes through widgetViewInvalidate, which picks a
 * paged four-row layout below API 11 and a list bound to CWidgetRemoteViewsService otherwise; that
 * service's rows come from updateWidgetDataRow. Arrow-button broadcasts reach rollingWidgetData,
 * which moves the legacy page.
 */
package common.UI.Widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.widget.RemoteViews;

import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_WG13;
import common.UI.Component.News.CNewsUtil;
import common.UI.R;
import common.network.ServerInfo;
import common.network.ConnectionContext;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CWidgetManagerForNewsFull extends CWidgetManagerAbstract {

	private static final String TAG = "CWidgetManagerForNewsFull";
	
	/**
	 * Number of rows on one legacy page, and the step by which the page offset moves.
	 */
	private static final int WIDGET_ROLLING_TICK = 4;
	
	private static CWidgetManagerForNewsFull _instance;
	
	private CWidgetManagerForNewsFull(Context context) {
		initInstance(context);
	}
	
	/**
	 * Lazily creates the single shared manager; the context passed on later calls is ignored
	 * because the instance already holds the first one.
	 */
	public static CWidgetManagerForNewsFull getInstance(Context context) {
		if(_instance == null) {
			_instance = new CWidgetManagerForNewsFull(context);
		}
		return _instance;
	}

	/**
	 * Fill-in intent for one list row; its call id extra is merged into the list's template
	 * PendingIntent when the row is tapped.
	 */
	private Intent getIntentDataNews(String callID) {
		Intent intentData = new Intent();
		intentData.putExtra("_intent_call_id", callID);
		return intentData;
	}
	
	private PendingIntent setPendingIntentDataForBroadcastRefresh(int appWidgetId, boolean isForce) {
		Intent intent = new Intent(mContext, CWidgetProviderForNewsFull.class);
		
		intent.setAction(CWidgetProviderAbstract.getActionRefreshWidget(mContext));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_NEWS_FULL);
		intent.putExtra("_intent_widget_is_force", isForce);
		
		// The request code is the widget id, so FLAG_UPDATE_CURRENT does not overwrite the extras
		// of another widget's PendingIntent that has the same action.
		return PendingIntent.getBroadcast(mContext, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	private PendingIntent setPendingIntentDataForBroadcastRolling(int appWidgetId, boolean isLeft) {
		Intent intent = new Intent(mContext, CWidgetProviderForNewsFull.class);
		
		intent.setAction(CWidgetProviderAbstract.getActionRollingWidget(mContext));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_NEWS_FULL);
		intent.putExtra("_intent_widget_is_left", isLeft);
		
		// Request code is unique per widget and direction, e.g. widget 7 gives 15 for left and 14
		// for right, so the two arrows' extras never overwrite each other.
		return PendingIntent.getBroadcast(mContext, appWidgetId * 2 + (isLeft ? 1 : 0), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private PendingIntent setPendingIntentDataForList(int appWidgetId) {
		Intent intent = new Intent(mContext, CWidgetProviderForNewsFull.class);
		
		intent.setAction(CWidgetProviderAbstract.getActionCallNewsDetail(mContext));
        // Setting the data to the intent's own URI form makes it differ from intents that vary
        // only in extras, since PendingIntent matching ignores extras.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        intent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_NEWS_FULL);
		
		// Request code is the current time modulo 8,640,000, e.g. 1,000,000,005 ms gives
		// 6,400,005. The intent must be mutable because the list's fill-in intents are merged into
		// it.
		return PendingIntent.getBroadcast(mContext, (int) (System.currentTimeMillis() % (24*60*60*100)), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}
	
	/**
	 * Rebuilds the whole widget view and pushes it to the AppWidgetManager. rollingOffset is
	 * returned unchanged, so callers that store the result keep the offset they passed in.
	 */
	private int widgetViewInvalidate(AppWidgetManager appWidgetManager, int appWidgetId, CWidgetDataNews widgetData, int rollingOffset) {
		int apiVersion = Build.VERSION.SDK_INT;
		int layoutId = apiVersion < 11 ? R.layout.ui_widget_form_news_full_legacy : R.layout.ui_widget_form_news_full;
			
		RemoteViews baseRemoteView = new RemoteViews(mContext.getPackageName(), layoutId);
		
		CTR_WG13 todayData = widgetData.recvTr;
		
		// Legacy rows are drawn only when data exists; on newer APIs the adapter is bound even
		// without data, since the service supplies the rows.
		if(apiVersion < 11) {
			if(todayData != null) {
				widgetViewInvalidateForLegacy(baseRemoteView, appWidgetId, widgetData);
			}
		} else {
			widgetViewInvalidateForRecent(baseRemoteView, appWidgetId);
		}
			
		// The date label is set only when at least one row arrived, otherwise the layout's default
		// text stays.
		if(todayData != null && todayData.listCnt > 0) {
			baseRemoteView.setTextViewText(R.id.date_textview, todayData.nowTime);
		}
		
		// The refresh button always sends a forced refresh for this widget.
		PendingIntent pendingIntentBroadcast = setPendingIntentDataForBroadcastRefresh(appWidgetId, true);
		baseRemoteView.setOnClickPendingIntent(R.id.all_refresh_btn, pendingIntentBroadcast);
		
		appWidgetManager.updateAppWidget(appWidgetId, baseRemoteView);

		if(apiVersion >= 11) {
			// Tells the list's factory to reload, because updateAppWidget alone does not refresh
			// collection contents.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
		}
		
		return rollingOffset;
	}
	
	/**
	 * Fills the fixed rows row1..row4 for the page starting at widgetData.rollingOffset and
	 * enables the arrows; the layout must define ids named row<n>_layout, row<n>_txt1 and
	 * row<n>_txt2, looked up by name.
	 */
	private void widgetViewInvalidateForLegacy(RemoteViews baseRemoteView, int appWidgetId, CWidgetDataNews widgetData) {
		CTR_WG13 todayData = widgetData.recvTr;
		
		int end = widgetData.rollingOffset + WIDGET_ROLLING_TICK;
		int start = end - WIDGET_ROLLING_TICK;
		
		int cId;
		int row = 0;
		for(int i = start;i<end && i<todayData.listCnt;i++) {
			// Maps the list index to a row slot 1..4; e.g. offset 4, indexes 4 and 5 land in rows
			// 1 and 2, which matches page position when the offset is a multiple of four.
			row = i%WIDGET_ROLLING_TICK;
			row++;
			
			CTR_WG13.RowData rowData = todayData.rowList.get(i);
			PendingIntent pendingIntentData = setPendingIntentDataForNews(rowData.a);

			
			cId = mContext.getResources().getIdentifier("row"+row+"_layout", "id", mContext.getPackageName());
			baseRemoteView.setOnClickPendingIntent(cId, pendingIntentData);
			
			cId = mContext.getResources().getIdentifier("row"+row+"_txt1", "id", mContext.getPackageName());
			baseRemoteView.setTextViewText(cId, rowData.b);
			
			cId = mContext.getResources().getIdentifier("row"+row+"_txt2", "id", mContext.getPackageName());
			baseRemoteView.setTextViewText(cId, CNewsUtil.convertDateString(rowData.c));
		}
		// clear the rows left empty on this page
		for(int i=++row;i<=WIDGET_ROLLING_TICK;i++) {
			cId = mContext.getResources().getIdentifier("row"+i+"_txt1", "id", mContext.getPackageName());
			baseRemoteView.setTextViewText(cId, "");
			
			cId = mContext.getResources().getIdentifier("row"+i+"_txt2", "id", mContext.getPackageName());
			baseRemoteView.setTextViewText(cId, "");
		}
		// Left arrow is live only past the first page.
		if(widgetData.rollingOffset>0) {
			baseRemoteView.setBoolean(R.id.left_btn, "setEnabled", true);
			PendingIntent pendingIntent = setPendingIntentDataForBroadcastRolling(appWidgetId, true);
			baseRemoteView.setOnClickPendingIntent(R.id.left_btn, pendingIntent);
		} else {
			baseRemoteView.setBoolean(R.id.left_btn, "setEnabled", false);
		}
		// Right arrow is live only when rows remain beyond this page; with 6 rows and offset 4, 8
		// < 6 fails and it is disabled.
		if(widgetData.rollingOffset+WIDGET_ROLLING_TICK<todayData.listCnt) {
			baseRemoteView.setBoolean(R.id.right_btn, "setEnabled", true);
			PendingIntent pendingIntent = setPendingIntentDataForBroadcastRolling(appWidgetId, false);
			baseRemoteView.setOnClickPendingIntent(R.id.right_btn, pendingIntent);
		} else {
			baseRemoteView.setBoolean(R.id.right_btn, "setEnabled", false);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void widgetViewInvalidateForRecent(RemoteViews baseRemoteView, int appWidgetId) {
		Intent intent = new Intent(mContext, CWidgetRemoteViewsService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		intent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_NEWS_FULL);
		
		baseRemoteView.setRemoteAdapter(R.id.list_view, intent);
		
		PendingIntent pendingIntentData = setPendingIntentDataForList(appWidgetId);
		
		baseRemoteView.setPendingIntentTemplate(R.id.list_view, pendingIntentData);
	}
	
	@Override
	protected void initInstance(Context context) {
		super.initInstance(context);
		
		// Loads only this widget type's records, so the manager tracks news widgets of the
		// full-news type.
		loadWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_NEWS_FULL);
	}
	
	/**
	 * Moves the legacy page one step left or right, staying within the row count, then redraws;
	 * widgets without news data or without received rows are left untouched.
	 */
	public void rollingWidgetData(AppWidgetManager appWidgetManager, int appWidgetId, boolean isLeft) {
		CWidgetDataAbstract widgetData = InfoDataHash.get(appWidgetId);
		
		if((widgetData instanceof CWidgetDataNews) != true) {
			return ;
		}

		CWidgetDataNews widgetDataNews = (CWidgetDataNews) widgetData;
		
		if(widgetDataNews.recvTr == null) {
			return ;
		}
			
		if(isLeft == true) {
			if(widgetDataNews.rollingOffset>0) {
				widgetDataNews.rollingOffset-=WIDGET_ROLLING_TICK;
			}
		} else {
			if(widgetDataNews.rollingOffset+WIDGET_ROLLING_TICK<widgetDataNews.recvTr.listCnt) {
				widgetDataNews.rollingOffset+=WIDGET_ROLLING_TICK;
			}
		}
		
		// The stored offset passes through widgetViewInvalidate unchanged; the page drawn comes
		// from widgetDataNews.rollingOffset.
		int rollingOffset = getRollingOffset(appWidgetId);
		int verifyRollingOffset = widgetViewInvalidate(appWidgetManager, appWidgetId, widgetDataNews, rollingOffset);
		
		setRollingOffset(appWidgetId, verifyRollingOffset);
		
	}
	
	@Override
	public void syncWidgetData(final int[] appWidgetIds) {
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() {
				
				// Ids passed by the caller, used as a set so a record is kept while its widget is
				// still reported here even if the manager has no provider info yet.
				SparseArray<Integer> appWidgetIdHash = new SparseArray<Integer>();
				for(int appWidgetId : appWidgetIds) {
					appWidgetIdHash.put(appWidgetId, appWidgetId);
				}
				
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
				List<CWidgetInfo> widgetInfoList = getWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_NEWS_FULL);
				if(widgetInfoList != null) {
					
					// app위젯 정보에는 있는데, 위젯이 더이상 존재하지 않는다면, 제거한다. 
					List<Integer> deleteWidgetIds = new ArrayList<Integer>();
					// Walks backwards so remove(i) does not shift entries not yet visited.
					for(int i=widgetInfoList.size()-1;i>=0;i--) {
						CWidgetInfo widgetInfo = widgetInfoList.get(i);
						
						AppWidgetProviderInfo appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(widgetInfo.widgetId);
						Integer appWidgetId = appWidgetIdHash.get(widgetInfo.widgetId);
						// A record is dropped only when both checks fail: no provider info and not
						// among the passed ids.
						if(appWidgetProviderInfo == null && appWidgetId == null) {
							widgetInfoList.remove(i);
							deleteWidgetIds.add(widgetInfo.widgetId);
						}
					}
					if(deleteWidgetIds.isEmpty() == false) {
						int[] deleteWidgetIdArray = new int[deleteWidgetIds.size()];
						for(int i=0;i<deleteWidgetIds.size();i++) {
							deleteWidgetIdArray[i] = deleteWidgetIds.get(i);
						}
						removeWidgets(deleteWidgetIdArray);
					}
					
					// app위젯 정보에 추가한다.
					if(deleteWidgetIds.isEmpty()==false || InfoDataHash.size()!=widgetInfoList.size()) {
						InfoDataHash.clear();
						for(CWidgetInfo widgetInfo : widgetInfoList) {
							if(InfoDataHash.containsKey(widgetInfo.widgetId) == false) {
								InfoDataHash.put(widgetInfo.widgetId, new CWidgetDataNews());
							}
						
							InfoDataHash.get(widgetInfo.widgetId).addWidgetInfo(widgetInfo);
						}
					}
				}
				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult taskResult) {
				super.view(taskResult);
				
				if(taskResult.code != 0) {
					return;
				}
				
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
				
				updateActiveAppWidget(appWidgetManager);
			}
		};
		
		new BackgroundTask().execute(task);
	}
	
	@Override
	public void updateWidgetDataIfNeed(final AppWidgetManager appWidgetManager, final int[] appWidgetIds, final boolean isUpdate) {
		if(isUsedWidget() == false) {
			return;
		}
		if(appWidgetIds == null) {
			return;
		}
		if(appWidgetIds.length == 0) {
			return;
		}
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			
			@Override
			public Object run() {
				// One connection is created on first need and reused for every widget in this run,
				// then closed once in finally.
				ConnectionContext contextForRequest = null;
				
				try {
					for(int appWidgetId : appWidgetIds) {
						CWidgetDataNews widgetDataNews = (CWidgetDataNews)InfoDataHash.get(appWidgetId);
						if(widgetDataNews == null) {
							if(Logger.enabled){
								Logger.debug(TAG, "updateWidgetDataIfNeed() : not exist at db - appWidgetId=" + appWidgetId);
							}
							continue;
						}
						
						//
						// 1. 위젯데이터의 갱신시간을 체크
						// 2. 일정시간이 지난 경우 또는 강제 갱신인 경우
						//
						boolean isNeedUpdate = false;
						// A widget is refreshed when its own data reports it is due or when the
						// caller forces an update.
						if(widgetDataNews.isUpdate() == true) {
							isNeedUpdate = true;
						} else if(isUpdate == true) {
							isNeedUpdate = true;
						}
						
						if(isNeedUpdate == false) {
							continue;
						}
						
						if(Logger.enabled){
							Logger.debug(TAG, "updateWidgetDataIfNeed() : update - appWidgetId=" + appWidgetId);
						}
						
						try {
							if(contextForRequest == null) {
								ConnectionManager connectionManager = ConnectionManager.getInstance();
								ServerInfo currentServerInfo = connectionManager.getServerInfo();
								if(currentServerInfo == null) {
									contextForRequest = connectionManager.getConnection();
								} else {
									// On a known server the same host and port are used with 1010
									// as the third argument; otherwise the manager's default
									// connection is taken.
									contextForRequest = connectionManager.getConnection(new ServerInfo(currentServerInfo.getHost(), currentServerInfo.getPort(), 1010));
								}
							}
							
							contextForRequest.open();
							// requset packet
							CPacketData requestPacketData = contextForRequest.sendRequest("WG13", new String[]{"01"});
							widgetDataNews.setWidgetData(new CPacketBody[]{requestPacketData.getPacketBody()});
						} catch (Exception e) {
							if (Logger.enabled) {
								Logger.error(TAG, "updateWidgetDataIfNeed() : load failed", e);
							}
							// A failed request still goes through the no-argument setWidgetData,
							// so the widget's data is updated for this run instead of keeping the
							// earlier result.
							widgetDataNews.setWidgetData();
						}
						
						// The stored page offset is reset to the first page after every fetch
						// attempt.
						setRollingOffset(appWidgetId, 0);
						
					}
				} catch(Exception e) {
					throw e;
				} finally {
					if(contextForRequest != null)
						contextForRequest.close();
				}
				
				return null;
			}
			
			@Override
			public void view(BackgroundTask.TaskResult taskResult) {
				super.view(taskResult);
				if(taskResult.code != 0) {
					return;
				}
				
				for(int appWidgetId : appWidgetIds) {
					// Each widget is redrawn in its own try so one failure is logged without
					// stopping the rest.
					try {
						CWidgetDataAbstract widgetData = InfoDataHash.get(appWidgetId);
						
						if((widgetData instanceof CWidgetDataNews) != true) {
							continue;
						}
						
						CWidgetDataNews widgetDataNews = (CWidgetDataNews)widgetData;
						
						if(widgetDataNews.recvTr == null) {
							continue;
						} else if(widgetDataNews.recvTr.listCnt <= 0) {
							continue;
						}

						int rollingOffset = getRollingOffset(appWidgetId);
						if(Logger.enabled){
							Logger.debug(TAG, "updateWidgetDataIfNeed():appWidgetId=" + appWidgetId + ", offset=" + rollingOffset + ", data size=" + widgetDataNews.recvTr.listCnt);
						}
						int verifyRollingOffset = widgetViewInvalidate(appWidgetManager, appWidgetId, widgetDataNews, rollingOffset);
						setRollingOffset(appWidgetId, verifyRollingOffset);
					} catch(Exception e) {
						Logger.error(TAG,"updateWidgetDataIfNeed() : view bind - appWidgetId=" + appWidgetId, e);
					}
				}
				
			}
		};
	
		new BackgroundTask().execute(task);
	}

	/**
	 * Builds one list row for the collection adapter; position indexes rowList directly and must
	 * be below listCnt. With null data or zero rows an empty row of the given layout is returned.
	 */
	public RemoteViews updateWidgetDataRow(int appWidgetId, int position, CTR_WG13 todayData, int layoutId) {
		Logger.info(TAG, "updateWidgetDataRow()" + "widgetId=" + appWidgetId + ", position=" + position);
		CTR_WG13.RowData rowData = null;
		if(todayData != null && todayData.listCnt != 0) {
			rowData = todayData.rowList.get(position);
		}
		
		RemoteViews row = new RemoteViews(mContext.getPackageName(), layoutId);
		if(rowData != null) {
	        Intent intentData = getIntentDataNews(rowData.a);
	        if(intentData != null) {
	        	row.setOnClickFillInIntent(R.id.row_layout, intentData);
	        }
			row.setTextViewText(R.id.row_txt1, rowData.b);
			row.setTextViewText(R.id.row_txt2, CNewsUtil.convertDateString(rowData.c));
		}
		
		return row;
	}
	
}
