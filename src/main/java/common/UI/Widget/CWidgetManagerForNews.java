/*
 * Keeps one shared manager for news widgets and drives two background flows over the shared
 * InfoDataHash. syncWidgetData drops stored widget records whose ids are unknown both to the
 * AppWidgetManager and to the passed ids, regroups the rest and redraws. updateWidgetDataIfNeed
 * fetches a "WG13" packet in run(), reusing one connection for every widget that needs it, then
 * draws in view(). Each draw shows up to three rows from a stored rolling offset and saves the
 * next offset, so repeated updates page through the list.
 */
package common.UI.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RemoteViews;

import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_WG13;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CWidgetManagerForNews extends CWidgetManagerAbstract 
{
	private static final String TAG = CWidgetManagerForNews.class.getSimpleName();
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static CWidgetManagerForNews _instance = null;
	
	private CWidgetManagerForNews(Context context)
	{
		initInstance(context);
	}
	
	/**
	 * The context is only used when the instance is first created; later calls return the existing
	 * instance whatever context they pass.
	 */
	public static CWidgetManagerForNews getInstance(Context context)
	{
		if(_instance == null)
		{
			_instance = new CWidgetManagerForNews(context);
		}
		
		return _instance;
	}
	
	/**
	 * Fills the three row views with rows offset to offset+2 and returns the offset for the next
	 * call, wrapped to 0 once the list is used up. Example: with 5 rows and offset 0, it draws
	 * rows 0 to 2 and returns 3. With offset 3, it draws rows 3 and 4, blanks row3, and i ends at
	 * 5, so it returns 0.
	 */
	private int widgetViewInvalidateNews(AppWidgetManager appWidgetManager, int appWidgetId, CTR_WG13 recvTr, int offset)
	{		
		String packageName = mContext.getPackageName();
		Resources res = mContext.getResources(); 
		
		int rowcnt = recvTr.listCnt;
		
		// layout 셋팅..
		RemoteViews views = new RemoteViews(mContext.getPackageName(),R.layout.ui_widget_form_news);
		
		// offset 부터 최대 3건까지 그린다.
		int i=0, viewRowNumber = 0, rowNumber = 0;
		
		viewRowNumber = 0;
		// Stops at whichever comes first: the end of the list or the third view.
		for(i=offset; (i<rowcnt) && (viewRowNumber < 3); i++)
		{
			CTR_WG13.RowData rowData = recvTr.rowList.get(i);
			viewRowNumber++;
			// Row views are looked up by name at runtime, from row1_text to row3_text.
			int rowID = res.getIdentifier("row"+ viewRowNumber +"_text","id",packageName);
			views.setTextViewText(rowID, TextUtils.concat(Html.fromHtml("<font color=#4d361c> - </font>"), rowData.b));
			// A tap on a row fires an intent built from that row's a field.
			PendingIntent pendingIntent = setPendingIntentDataForNews(rowData.a);
			views.setOnClickPendingIntent(rowID, pendingIntent);
		}
		
		// Blanks any view not filled this pass, so text from the previous page does not stay on
		// screen.
		while(viewRowNumber < 3) // 남은 행은 지워버려야 하니까!!!!!!
		{
			viewRowNumber++;
			int rowID = res.getIdentifier("row"+ viewRowNumber +"_text","id",packageName);			
			views.setTextViewText(rowID, Html.fromHtml("<font color=#4d361c> </font>"));
		}
		
		rowNumber = i;
		
		// Here i equals rowcnt, which means the last row was shown.
		if(rowNumber > rowcnt-1)// 다 보여줬으면 처음으로 돌린다.
		{
			rowNumber= 0;
		}
		
		appWidgetManager.updateAppWidget(appWidgetId, views);
		
		return rowNumber; //-- rollingOffset
	}
	
	@Override
	protected void initInstance(Context context)
	{
		super.initInstance(context);
		
		// Loads the stored news-type widget records while the singleton is being built.
		loadWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_NEWS);
	}
	
	@Override
	public void syncWidgetData(final int[] appWidgetIds)
	{
		// widget 상태 변화 확인하고.. 
		Task task = new Task() {

			@Override
			public Object run()
			{
				int loop=0, removeWidgets[] = null;
				
				// Works as a set of the ids passed in, used for quick membership checks below.
				SparseArray<Integer> map = new SparseArray<Integer>();
				for(int id : appWidgetIds)
				{
					map.put(id, id);
				}
				
				final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);

				List<CWidgetInfo> appWidgetInfos = getWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_NEWS);
				List<Integer> deleteWidgets = null;
				if(appWidgetInfos != null)
				{
					deleteWidgets = new ArrayList<Integer>();
					boolean isExistInfo, isExistWidgetId;
					// Walks backwards so that remove(i) does not shift entries that have not been
					// visited yet.
					for(int i=appWidgetInfos.size()-1; i>=0; i--)
					{
						CWidgetInfo widgetInfo = appWidgetInfos.get(i);
						isExistInfo = false;
						isExistWidgetId = false;

						AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(widgetInfo.widgetId);
						if(providerInfo == null)
						{
							isExistInfo = false;
						}
						else
						{
							isExistInfo = true;
						}
						
						if(map.get(widgetInfo.widgetId) != null)
						{
							isExistWidgetId = true;
						}
						
						// A record is dropped only when the manager has no provider info for its
						// id and the caller did not pass that id either.
						if(!isExistInfo && !isExistWidgetId)
						{
							appWidgetInfos.remove(i);
							
							deleteWidgets.add(widgetInfo.widgetId);
						}
					}
					
					if(!deleteWidgets.isEmpty())
					{
						removeWidgets = new int[deleteWidgets.size()];
						for(loop=0; loop<deleteWidgets.size(); loop++)
						{
							removeWidgets[loop] = deleteWidgets.get(loop);
						}
						
						removeWidgets(removeWidgets);
					}
					
					// Rebuilds the map when something was removed or the counts differ. Records
					// that share a widgetId are added to the same CWidgetDataNews.
					if(!deleteWidgets.isEmpty() || InfoDataHash.size() != appWidgetInfos.size())
					{
						InfoDataHash.clear();
						for(CWidgetInfo widgetInfo : appWidgetInfos)
						{
							if(! InfoDataHash.containsKey(widgetInfo.widgetId))
							{
								CWidgetDataNews dataForm = new CWidgetDataNews();
								InfoDataHash.put(widgetInfo.widgetId, dataForm);								
							}
							
							InfoDataHash.get(widgetInfo.widgetId).addWidgetInfo(widgetInfo);
						}
					}
				}
				
				return null;
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				
				// Redraws only when the task result code is 0.
				if(result.code == 0)
				{
					final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
					
					updateActiveAppWidget(appWidgetManager);
				}
			}
			
		};
		
		new BackgroundTask().execute(task);
	}
	
	@Override
	public void updateWidgetDataIfNeed(final AppWidgetManager appWidgetManager, final int[] appWidgetIds, final boolean isUpdate)
	{
		// 위젯 사용 설정이 되었는지 확인 후 시작한다.
		if(! isUsedWidget())
		{
			return;
		}
		
		// Nothing to update when no ids are given.
		if(appWidgetIds == null || appWidgetIds.length == 0)
		{
			return;
		}
		
		Task task = new Task()
		{
			@Override
			public Object run()
			{
				// The only request field sent with WG13.
				String[] sendData = {"01"};
				
				Object connectObject = null;
				
				try
				{
					for(int appWidgetId : appWidgetIds)
					{
						CWidgetDataNews widgetDataForm = (CWidgetDataNews) InfoDataHash.get(appWidgetId);
						
						if(widgetDataForm == null)
						{
							if(Logger.enabled) Logger.debug(TAG, "updateWidgetDataIfNeed() : not exist at db - appWidgetId="+ appWidgetId);
							continue;
						}
						
						// Fetches when the widget's data reports it needs an update, or when the
						// caller forces it with isUpdate.
						if(widgetDataForm.isUpdate() || isUpdate)
						{
							if(Logger.enabled) Logger.debug(TAG, "updateWidgetDataIfNeed() : update - appWidgetId="+ appWidgetId);
							
							try 
							{
								// 연결은 한 번만 열고 모든 위젯에서 재사용한다.
								if(connectObject == null)
								{
									ConnectionManager mgr = ConnectionManager.getInstance();
									ServerInfo server = mgr.getServerInfo();
									if(server == null)
										connectObject = mgr.getConnection();
									else
										connectObject = mgr.getConnection(new ServerInfo(server.getHost(), server.getPort(), 1010));
								}
								
								((ConnectionContext) connectObject).open();

								CPacketData recData = ((ConnectionContext) connectObject).sendRequest("WG13", sendData);

								CPacketBody[] pkbody = new CPacketBody[1];
								pkbody[0] = recData.getPacketBody();
								// The setter takes an array, so the single packet body is wrapped
								// in a one-element array.
								widgetDataForm.setWidgetData(pkbody);
							} 
							catch (Exception ce) 
							{
								if(Logger.enabled) Logger.error(TAG, "updateWidgetDataIfNeed() : load fail", ce);
								
								// On any failure, the no-argument setter is called instead; the
								// offset is still reset below.
								widgetDataForm.setWidgetData();
							}
							
							// Starts freshly fetched data from its first row when it is next
							// drawn.
							setRollingOffset(appWidgetId, 0);
						}
					}
				} 
				finally
				{
					// Closes the shared connection once, even when the loop throws.
					if (connectObject != null ) {
						((ConnectionContext) connectObject).close();
					}
				}
				
				return null;
			}

			@Override
			public void view(TaskResult result)
			{
				super.view(result);
				
				if(result.code == 0)
				{
					for(int appWidgetId : appWidgetIds)
					{
						try
						{
							CWidgetDataAbstract widgetData = InfoDataHash.get(appWidgetId);
							
							// The instanceof test also skips ids with no entry in the map.
							if(!(widgetData instanceof CWidgetDataNews))
							{
								continue;
							}
							
							CWidgetDataNews widgetDataForm = (CWidgetDataNews) widgetData;
							// Widgets with no data or zero rows keep their current views.
							if(widgetDataForm.recvTr == null || widgetDataForm.recvTr.listCnt <= 0)
							{
								continue;
							}
							
							int rollingOffset = getRollingOffset(appWidgetId);
							
							if(Logger.enabled) Logger.debug(TAG, "updateWidgetDataIfNeed():appWidgetId="+ appWidgetId +", offset="
									+ rollingOffset +", data size="+ widgetDataForm.recvTr.listCnt);
							
							// Draws from the saved offset, then stores the returned offset so the
							// next call shows the next page.
							int newOffset = widgetViewInvalidateNews(appWidgetManager, appWidgetId, widgetDataForm.recvTr, rollingOffset);
								
							setRollingOffset(appWidgetId, newOffset);
						}
						catch(Exception e)
						{
							// Errors are caught per widget, so one failing id does not stop the
							// others from being drawn.
							Logger.error(TAG, "updateWidgetDataIfNeed() : view bind - appWidgetId="+ appWidgetId, e);
						}
					}
				}
			}
		};
		
		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}
}
