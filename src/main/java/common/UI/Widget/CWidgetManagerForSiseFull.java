/*
 * Builds and refreshes the app widgets that show full quote lists, one kind for interest items and
 * one for indices, each tied to its widget id through the inherited InfoDataHash map.
 * syncWidgetData matches stored widget records against the ids the system reports and rebuilds
 * that map. updateWidgetDataIfNeed then fetches WG11 or WG12 data on a background task and redraws
 * each widget in the task's view callback. Below Honeycomb the layout holds four fixed rows paged
 * by arrows that rollingWidgetData drives; from Honeycomb on, a remote list adapter is attached
 * instead, and the public updateWidgetDataRow builds one list row from a widget's data. Refresh,
 * paging, settings and row-tap buttons all use PendingIntents built here.
 */
package common.UI.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_WG11;
import common.Data.Network.Res.CTR_WG12;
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

public class CWidgetManagerForSiseFull extends CWidgetManagerAbstract {
	/**
	 * Rows shown per legacy page and the step each arrow click moves the page. The legacy row ids
	 * row1 to row4 are looked up up to this count.
	 */
	private static final int WIDGET_ROLLING_TICK = 4;	
	private static CWidgetManagerForSiseFull _instance = null;
	private final static String TAG = "CWidgetManagerForSiseFull";

	/**
	 * Creates the single instance on the first call, so initInstance loads both widget types'
	 * records once. Later calls return that instance and ignore the passed context.
	 */
	public static CWidgetManagerForSiseFull getInstance(Context v) {
		if (_instance == null) {
			_instance = new CWidgetManagerForSiseFull(v);
		}
		return _instance;
	}

	private CWidgetManagerForSiseFull(Context context) {
		initInstance(context);
	}

	/**
	 * Fill-in intent for one list row, carrying only the item code under "_intent_call_id". When
	 * the row is tapped, its extras are merged into the list's template PendingIntent from
	 * setPendingIntentDataForList.
	 */
	private Intent getIntentDataInterest(String code) {
		Intent intent = new Intent();
		// 종목코드 
		intent.putExtra("_intent_call_id", code);
		
		return intent;
	}
	
	/**
	 * Refresh broadcast back to the provider with the widget id, the widget type value (23 from
	 * the index path, 13 from the interest path) and the force flag.
	 */
	private PendingIntent setPendingIntentDataForBroadcastRefresh(int appWidgetId, int widgetType, boolean force_refresh) {
		Intent configIntent = new Intent(mContext, CWidgetProviderForSiseFull.class);
		configIntent.setAction(CWidgetProviderAbstract.getActionRefreshWidget(mContext));
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		configIntent.putExtra("_intent_widget_type", widgetType);
		configIntent.putExtra("_intent_widget_is_force", force_refresh);
		// The request code is the widget id. PendingIntents that differ only in extras count as
		// equal, so a shared request code would let FLAG_UPDATE_CURRENT overwrite the extras of
		// another widget's button.
		return PendingIntent.getBroadcast(mContext, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * Arrow broadcast. The request code appWidgetId * 2 + direction gives each widget two codes
	 * that no other widget uses. For example, widget 7 gets 14 for right and 15 for left, so
	 * FLAG_UPDATE_CURRENT on one arrow never rewrites the extras of the other arrow or of another
	 * widget.
	 */
	private PendingIntent setPendingIntentDataForBroadcastRolling(int appWidgetId, int widgetType, boolean rolling_left) {
		Intent configIntent = new Intent(mContext, CWidgetProviderForSiseFull.class);
		configIntent.setAction(CWidgetProviderAbstract.getActionRollingWidget(mContext));
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		configIntent.putExtra("_intent_widget_type", widgetType);
		configIntent.putExtra("_intent_widget_is_left", rolling_left);
		return PendingIntent.getBroadcast(mContext, appWidgetId * 2 + (rolling_left ? 1 : 0), configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}	

	/**
	 * Template for taps on list rows. The request code is the current time modulo 8640000.
	 * FLAG_MUTABLE is required because the platform merges each row's fill-in intent into the
	 * template only when the template is mutable.
	 */
	private PendingIntent setPendingIntentDataForList(int widgetType, int appWidgetId) {
		Intent configIntent = new Intent(mContext, CWidgetProviderForSiseFull.class);
		configIntent.setAction(CWidgetProviderAbstract.getActionCallAskingPrice(mContext));
		configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
		configIntent.putExtra("_intent_widget_type", widgetType);
		return PendingIntent.getBroadcast(mContext, (int)(System.currentTimeMillis() % 8640000L), configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}
	
	/**
	 * Opens the configure activity in edit mode for this widget, and the request code appWidgetId
	 * keeps one PendingIntent per widget. Any exception while creating it is logged and null is
	 * returned.
	 */
	private PendingIntent setPendingIntentDataSetting(int appWidgetId) {
		Intent configIntent = new Intent(mContext, CWidgetConfigureSiseFullActivity.class);
		configIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		configIntent.putExtra("_intent_edit_mode", true);
		
		PendingIntent pendingIntent = null;
		try {
			pendingIntent = PendingIntent.getActivity(mContext, appWidgetId, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		catch (Exception e) {
			Logger.error(TAG, "setPendingIntentDataSetting", e);
		}
		
		return pendingIntent;
	}
	
	/**
	 * Builds one list row from interest (WG11) data. offset indexes rowList directly, so when
	 * listCnt is non-zero it must lie inside the list. With null data or listCnt 0, the bare
	 * layout comes back with nothing bound. column4 picks both the text color and the icon, and is
	 * also passed to the candle with columns 8, 3, 9, 10, 11 and 12 parsed as ints.
	 */
	private RemoteViews updateWidgetDataRow(int appWidgetId, int offset, CTR_WG11 recvTr, int layout) {
		Logger.verbose(TAG, "updateWidgetDataRow()"+"widgetId="+appWidgetId+", position="+offset);

		CTR_WG11.RowData rowData = null;
		int row_layout = R.id.row_layout;
		int row_txt1 = R.id.row_txt1;
		int row_txt2 = R.id.row_txt2;
		int row_txt3 = R.id.row_txt3;
		int row_img1 = R.id.row_img1;
		int row_img2 = R.id.row_img2;

		if (recvTr == null || recvTr.listCnt == 0) {
			rowData = null;
		}
		else {
			rowData = recvTr.rowList.get(offset);
		}		
		RemoteViews views = new RemoteViews(mContext.getPackageName(), layout);
		if (rowData != null) {
			Intent configIntent = getIntentDataInterest(rowData.column0);
			if (configIntent != null) {
				views.setOnClickFillInIntent(row_layout, configIntent);
			}
			views.setTextViewText(row_txt1, rowData.column1);
			views.setTextViewText(row_txt2, ViewUtil.formatWholeNumber(rowData.column3));
			views.setTextViewText(row_txt3, ViewUtil.formatWholeNumber(rowData.column5)+"("+ViewUtil.formatPercent(rowData.column6)+")");
			int font_color = ViewUtil.getWidgetFontColor(mContext, rowData.column4);
			int icon = ViewUtil.getWidgetIcon1(rowData.column4);
			views.setTextColor(row_txt2, font_color);
			views.setTextColor(row_txt3, font_color);					

			// getWidgetIcon1 returns 0 when there is no icon for the change value. In that case an
			// empty bitmap replaces any icon the recycled row view still showed.
			if (icon != 0) {
				views.setImageViewResource(row_img1, icon);	
			}
			else {
				views.setImageViewBitmap(row_img1, ViewUtil.createEmptyBitmap());
			}
			
			CCandleView.CCandleInfo info = new CCandleView.CCandleInfo(DataUtils.parseInt(rowData.column8), DataUtils.parseInt(rowData.column3), 
					DataUtils.parseInt(rowData.column9), DataUtils.parseInt(rowData.column10), DataUtils.parseInt(rowData.column11), DataUtils.parseInt(rowData.column12), 
					rowData.column4);
			views.setImageViewBitmap(row_img2, createCandleBitmap(mContext, info));
			views.setViewVisibility(R.id.row_candle1, View.VISIBLE);
		}
		
		return views;
	}
	
	/**
	 * Index (WG12) version of the row builder. It binds name, price, change and changeRatio,
	 * formats prices with formatPriceString instead of formatWholeNumber, and hides the candle
	 * view instead of drawing it.
	 */
	private RemoteViews updateWidgetDataRow(int appWidgetId, int offset, CTR_WG12 recvTr, int layout) {
		Logger.verbose(TAG, "updateWidgetDataRow()"+"widgetId="+appWidgetId+", position="+offset);

		CTR_WG12.RowData rowData = null;
		int row_layout = R.id.row_layout;
		int row_txt1 = R.id.row_txt1;
		int row_txt2 = R.id.row_txt2;
		int row_txt3 = R.id.row_txt3;
		int row_img1 = R.id.row_img1;

		if (recvTr == null || recvTr.listCnt == 0) {
			rowData = null;
		}
		else {
			rowData = recvTr.rowList.get(offset);
		}		
		RemoteViews views = new RemoteViews(mContext.getPackageName(), layout);
		if (rowData != null) {
			Intent configIntent = getIntentDataInterest(rowData.code);
			if (configIntent != null) {
				views.setOnClickFillInIntent(row_layout, configIntent);
			}
			views.setTextViewText(row_txt1, rowData.name);
			views.setTextViewText(row_txt2, ViewUtil.formatPriceString(rowData.price));
			views.setTextViewText(row_txt3, ViewUtil.formatPriceString(rowData.change)+"("+ViewUtil.formatPercent(rowData.changeRatio)+")");
			int font_color = ViewUtil.getWidgetFontColor(mContext, rowData.changeType);
			int icon = ViewUtil.getWidgetIcon1(rowData.changeType);
			views.setTextColor(row_txt2, font_color);
			views.setTextColor(row_txt3, font_color);					

			if (icon != 0) {
				views.setImageViewResource(row_img1, icon);	
			}
			else {
				views.setImageViewBitmap(row_img1, ViewUtil.createEmptyBitmap());
			}
			views.setViewVisibility(R.id.row_candle1, View.GONE);
		}
		
		return views;
	}
	
	/**
	 * Fills the four fixed rows of the pre-Honeycomb index layout, starting at rollingOffset. Row
	 * views are found by name, "row" + n + "_txt1" and so on, with n = offset % 4 + 1, so n runs 1
	 * to 4 in order while rollingOffset is a multiple of 4. Example: rollingOffset 4 and listCnt 6
	 * fill row1 and row2 from items 4 and 5, and the second loop blanks row3 and row4. The left
	 * arrow is enabled, and the right arrow is disabled because 8 is not below 6.
	 */
	private void widgetViewInvalidateForLegacy(RemoteViews views, int appWidgetId, CWidgetDataIndex widgetData) {
		int row_txt1 = 0, row_txt2 = 0, row_txt3 = 0, row_img1 = 0;
		CTR_WG12 recvTr = widgetData.recvTr;
		
		int offset=0, number_of_displayed_rows = 0;
		// Ends after 4 rows or at the end of the list, whichever comes first.
		for(offset = widgetData.rollingOffset; offset < widgetData.rollingOffset+WIDGET_ROLLING_TICK && offset < recvTr.listCnt; offset++) {
			number_of_displayed_rows = (offset % WIDGET_ROLLING_TICK) + 1;
			
			CTR_WG12.RowData rowData = recvTr.rowList.get(offset);
			int font_color = ViewUtil.getWidgetFontColor(mContext, rowData.changeType);
			int icon = ViewUtil.getWidgetIcon1(rowData.changeType);

			// getIdentifier resolves ids by resource name at run time and yields 0 when no such
			// name exists.
			row_txt1 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt1", "id", mContext.getPackageName());
			row_txt2 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt2", "id", mContext.getPackageName());
			row_txt3 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt3", "id", mContext.getPackageName());
			row_img1 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_img1", "id", mContext.getPackageName());
			
			int row_layout_id = mContext.getResources().getIdentifier("row" + number_of_displayed_rows + "_layout", "id", mContext.getPackageName());
			// Every index row gets the same click intent, and no item code is attached to it.
			views.setOnClickPendingIntent(row_layout_id, setPendingIntentDataForIndex());
			views.setTextViewText(row_txt1, rowData.name);
			views.setTextViewText(row_txt2, ViewUtil.formatPriceString(rowData.price));
			views.setTextColor(row_txt2, font_color);
			views.setTextViewText(row_txt3, ViewUtil.formatPriceString(rowData.change)+"("+ViewUtil.formatPercent(rowData.changeRatio)+")");
			views.setTextColor(row_txt3, font_color);					

			if (icon != 0) {
				views.setImageViewResource(row_img1, icon);	
			}
			else {
				views.setImageViewBitmap(row_img1, ViewUtil.createEmptyBitmap());
			}
			
			int row_candle = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_candle1", "id", mContext.getPackageName());
			views.setViewVisibility(row_candle, View.GONE);
		}
		
		// 빈 row는 clear 해준다.
		for(number_of_displayed_rows++; number_of_displayed_rows <= WIDGET_ROLLING_TICK; number_of_displayed_rows++) {
			int font_color = ViewUtil.getWidgetFontColor(mContext, 3);

			row_txt1 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt1", "id", mContext.getPackageName());
			row_txt2 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt2", "id", mContext.getPackageName());
			row_txt3 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt3", "id", mContext.getPackageName());
			row_img1 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_img1", "id", mContext.getPackageName());

			views.setTextViewText(row_txt1, "");
			views.setTextViewText(row_txt2, "");
			views.setTextColor(row_txt2, font_color);
			views.setTextViewText(row_txt3, "");
			views.setTextColor(row_txt3, font_color);					
			views.setImageViewBitmap(row_img1, ViewUtil.createEmptyBitmap());
			
			int row_candle = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_candle1", "id", mContext.getPackageName());
			views.setViewVisibility(row_candle, View.GONE);
		}
		
		// 왼쪽 화살표 컨트롤
		if (widgetData.rollingOffset > 0) {
			// RemoteViews cannot call view methods directly, so setEnabled is applied by name. A
			// click intent is attached only while the arrow is enabled.
			views.setBoolean(R.id.left_btn, "setEnabled", true);
			views.setOnClickPendingIntent(R.id.left_btn, setPendingIntentDataForBroadcastRolling(appWidgetId, 23, true));
		}
		else {
			views.setBoolean(R.id.left_btn, "setEnabled", false);
		}
		
		// 오른쪽 화살표 컨트롤
		if ( (widgetData.rollingOffset + WIDGET_ROLLING_TICK) < recvTr.listCnt) {
			views.setBoolean(R.id.right_btn, "setEnabled", true);
			views.setOnClickPendingIntent(R.id.right_btn, setPendingIntentDataForBroadcastRolling(appWidgetId, 23, false));
		}
		else {
			views.setBoolean(R.id.right_btn, "setEnabled", false);
		}
	}
	
	/**
	 * Interest version of the legacy filler, with the same paging and row numbering. Each row's
	 * tap carries its own item code through setPendingIntentDataForAskingPrice. The candle image
	 * is drawn from the same columns the list row builder uses, and its container is shown.
	 */
	private void widgetViewInvalidateForLegacy(RemoteViews views, int appWidgetId, CWidgetDataInterest widgetData) {
		int row_txt1 = 0, row_txt2 = 0, row_txt3 = 0, row_img1 = 0, row_img2 = 0;
		CTR_WG11 recvTr = widgetData.recvTr;
		
		int offset=0, number_of_displayed_rows = 0;
		for(offset = widgetData.rollingOffset; offset < widgetData.rollingOffset+WIDGET_ROLLING_TICK && offset < recvTr.listCnt; offset++) {
			number_of_displayed_rows = (offset % WIDGET_ROLLING_TICK) + 1;
			
			CTR_WG11.RowData rowData = recvTr.rowList.get(offset);
			int font_color = ViewUtil.getWidgetFontColor(mContext, rowData.column4);
			int icon = ViewUtil.getWidgetIcon1(rowData.column4);

			row_txt1 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt1", "id", mContext.getPackageName());
			row_txt2 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt2", "id", mContext.getPackageName());
			row_txt3 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt3", "id", mContext.getPackageName());
			row_img1 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_img1", "id", mContext.getPackageName());
			
			int row_layout_id = mContext.getResources().getIdentifier("row" + number_of_displayed_rows + "_layout", "id", mContext.getPackageName());
			views.setOnClickPendingIntent(row_layout_id, setPendingIntentDataForAskingPrice(rowData.column0));
			views.setTextViewText(row_txt1, rowData.column1);
			views.setTextViewText(row_txt2, ViewUtil.formatWholeNumber(rowData.column3));
			views.setTextColor(row_txt2, font_color);
			views.setTextViewText(row_txt3, ViewUtil.formatWholeNumber(rowData.column5)+"("+ViewUtil.formatPercent(rowData.column6)+")");
			views.setTextColor(row_txt3, font_color);					

			if (icon != 0) {
				views.setImageViewResource(row_img1, icon);	
			}
			else {
				views.setImageViewBitmap(row_img1, ViewUtil.createEmptyBitmap());
			}
			
			row_img2 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_img2", "id", mContext.getPackageName());
			CCandleView.CCandleInfo info = new CCandleView.CCandleInfo(DataUtils.parseInt(rowData.column8), DataUtils.parseInt(rowData.column3), 
					DataUtils.parseInt(rowData.column9), DataUtils.parseInt(rowData.column10), DataUtils.parseInt(rowData.column11), DataUtils.parseInt(rowData.column12), 
					rowData.column4);
			views.setImageViewBitmap(row_img2, createCandleBitmap(mContext, info));
			
			int row_candle = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_candle1", "id", mContext.getPackageName());
			views.setViewVisibility(row_candle, View.VISIBLE);
		}
		
		// 빈 row는 clear 해준다.
		for(number_of_displayed_rows++; number_of_displayed_rows <= WIDGET_ROLLING_TICK; number_of_displayed_rows++) {
			int font_color = ViewUtil.getWidgetFontColor(mContext, 3);

			row_txt1 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt1", "id", mContext.getPackageName());
			row_txt2 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt2", "id", mContext.getPackageName());
			row_txt3 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_txt3", "id", mContext.getPackageName());
			row_img1 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_img1", "id", mContext.getPackageName());
			row_img2 = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_img2", "id", mContext.getPackageName());
			
			views.setTextViewText(row_txt1, "");
			views.setTextViewText(row_txt2, "");
			views.setTextColor(row_txt2, font_color);
			views.setTextViewText(row_txt3, "");
			views.setTextColor(row_txt3, font_color);					
			views.setImageViewBitmap(row_img1, ViewUtil.createEmptyBitmap());
			views.setImageViewBitmap(row_img2, ViewUtil.createEmptyBitmap());
			
			int row_candle = mContext.getResources().getIdentifier("row"+number_of_displayed_rows+"_candle1", "id", mContext.getPackageName());
			views.setViewVisibility(row_candle, View.VISIBLE);
		}
		
		// 왼쪽 화살표 컨트롤
		if (widgetData.rollingOffset > 0) {
			views.setBoolean(R.id.left_btn, "setEnabled", true);
			views.setOnClickPendingIntent(R.id.left_btn, setPendingIntentDataForBroadcastRolling(appWidgetId, 13, true));
		}
		else {
			views.setBoolean(R.id.left_btn, "setEnabled", false);
		}
		
		// 오른쪽 화살표 컨트롤
		if ( (widgetData.rollingOffset + WIDGET_ROLLING_TICK) < recvTr.listCnt) {
			views.setBoolean(R.id.right_btn, "setEnabled", true);
			views.setOnClickPendingIntent(R.id.right_btn, setPendingIntentDataForBroadcastRolling(appWidgetId, 13, false));
		}
		else {
			views.setBoolean(R.id.right_btn, "setEnabled", false);
		}
	}
	
	/**
	 * Honeycomb-and-later path that binds list_view to CWidgetRemoteViewsService. The widget id
	 * extra is written into the intent's data URI by toUri. Extras are ignored when the platform
	 * compares intents, so this URI is what tells one widget's adapter intent from another's.
	 */
	private void widgetViewInvalidateForRecent(RemoteViews views, int widgetType, int appWidgetId) {
		Intent svcIntent = new Intent(mContext, CWidgetRemoteViewsService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		svcIntent.putExtra("_intent_widget_type", widgetType);
		views.setRemoteAdapter(R.id.list_view, svcIntent);
		views.setPendingIntentTemplate(R.id.list_view, setPendingIntentDataForList(widgetType, appWidgetId));
	}
	
	/**
	 * Rebuilds the whole index widget view and pushes it with updateAppWidget. On legacy devices,
	 * rows are filled only when data exists; otherwise the list adapter is attached. The date
	 * label is set only when at least one row arrived; otherwise it keeps the layout's own text.
	 * Returns offset unchanged, and offset 0 also triggers notifyAppWidgetViewDataChanged so the
	 * list reloads its rows.
	 */
	private int widgetViewInvalidateIndex(AppWidgetManager appWidgetManager, int appWidgetId, CWidgetDataIndex widgetData, int offset) {
		// The layout here and the branch below use the same SDK check, so the legacy layout always
		// gets fixed rows and the newer layout always gets the list view.
		int layout_form = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? R.layout.ui_widget_form_sise_full_legacy : R.layout.ui_widget_form_sise_full;
		
		RemoteViews views = new RemoteViews(mContext.getPackageName(), layout_form);
		String title = "지수";
		
		// setting
		views.setOnClickPendingIntent(R.id.edit_btn, setPendingIntentDataSetting(appWidgetId));
		views.setTextViewText(R.id.title_textview, title);
		CTR_WG12 recvTr = widgetData.recvTr;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// 레거시모드
			if (recvTr != null) {
				widgetViewInvalidateForLegacy(views, appWidgetId, widgetData);
			}
		}
		else {
			// Honeycomb 이상
			widgetViewInvalidateForRecent(views, 23, appWidgetId);
		}
		
		// 날짜표시
		if (recvTr != null && recvTr.listCnt > 0) {
			views.setTextViewText(R.id.date_textview, recvTr.nowTime);
		}
		
		// 새로고침 버튼
		views.setOnClickPendingIntent(R.id.all_refresh_btn, setPendingIntentDataForBroadcastRefresh(appWidgetId, 23, true));
		// updateAppWidget replaces the full view set, which is why the title and every button
		// intent are applied again on each call.
		appWidgetManager.updateAppWidget(appWidgetId, views);

		// 새로고침 시에는 일단 무조건 notify를 보내서 widget view를 업데이트 한다.
		if (offset == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// 위젯에 변경사항을 적용 시킨다.
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
			}
		}
		return offset;
	}
	
	/**
	 * Interest version of widgetViewInvalidateIndex, with the title, data type and type value 13
	 * swapped in. The same offset-0 rule decides whether the list is notified.
	 */
	private int widgetViewInvalidateInterest(AppWidgetManager appWidgetManager, int appWidgetId, CWidgetDataInterest widgetData, int offset) {
		int layout_form = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? R.layout.ui_widget_form_sise_full_legacy : R.layout.ui_widget_form_sise_full;
		
		RemoteViews views = new RemoteViews(mContext.getPackageName(), layout_form);
		String title = "관심종목";
		
		// setting
		views.setOnClickPendingIntent(R.id.edit_btn, setPendingIntentDataSetting(appWidgetId));
		views.setTextViewText(R.id.title_textview, title);
		CTR_WG11 recvTr = widgetData.recvTr;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// 레거시모드
			if (recvTr != null) {
				widgetViewInvalidateForLegacy(views, appWidgetId, widgetData);
			}
		}
		else {
			// Honeycomb 이상
			widgetViewInvalidateForRecent(views, 13, appWidgetId);
		}
		
		// 날짜표시
		if (recvTr != null && recvTr.listCnt > 0) {
			views.setTextViewText(R.id.date_textview, recvTr.nowTime);
		}
		
		// 새로고침 버튼
		views.setOnClickPendingIntent(R.id.all_refresh_btn, setPendingIntentDataForBroadcastRefresh(appWidgetId, 13, true));
		appWidgetManager.updateAppWidget(appWidgetId, views);

		// 새로고침 시에는 일단 무조건 notify를 보내서 widget view를 업데이트 한다.
		if (offset == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// 위젯에 변경사항을 적용 시킨다.
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_view);
			}
		}
		return offset;
	}
		
	/**
	 * Base initialisation must run first. After it, the stored records of both full-list widget
	 * types are loaded into the mapping.
	 */
	@Override
	protected void initInstance(Context context) {
		super.initInstance(context);

		// 관심종목, 지수 정보를 매핑 리스트에 추가한다.
		loadWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INTEREST_FULL);
		loadWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INDEX_FULL);
	}
	
	/**
	 * Moves a widget's page by one step of 4 and redraws it. Left moves only while rollingOffset >
	 * 0, and right only while another page starts before listCnt. For example, 10 items allow
	 * offsets 0, 4 and 8, and a right click at 8 stays there because 12 is not below 10. Unknown
	 * ids and widgets with no data return without redrawing.
	 */
	public void rollingWidgetData(AppWidgetManager appWidgetManager, int appWidgetId, boolean left) {
		CWidgetDataAbstract baseData = InfoDataHash.get(appWidgetId);
		
		int new_offset = 0;
		if (baseData instanceof CWidgetDataIndex) {
			// 지수
			CWidgetDataIndex widgetData = (CWidgetDataIndex)baseData;
			int list_size = 0;
			
			if (widgetData.recvTr == null) {
				return;
			}
			list_size = widgetData.recvTr.listCnt;
			
			if (left) {
				// 왼쪽 클릭
				if ( widgetData.rollingOffset > 0 ) {
					widgetData.rollingOffset -= WIDGET_ROLLING_TICK;
				}
			}
			else {
				// 오른쪽 클릭
				if ( (widgetData.rollingOffset + WIDGET_ROLLING_TICK) < list_size ) {
					widgetData.rollingOffset += WIDGET_ROLLING_TICK;
				}				
			}
			
			// 뷰를 업데이트 
			new_offset = widgetViewInvalidateIndex(appWidgetManager, appWidgetId, widgetData, getRollingOffset(appWidgetId));
		}
		else if (baseData instanceof CWidgetDataInterest) {
			// 관심종목
			CWidgetDataInterest widgetData = (CWidgetDataInterest)baseData;
			int list_size = 0;
			
			if (widgetData.recvTr == null) {
				return;
			}
			list_size = widgetData.recvTr.listCnt;
			
			if (left) {
				// 왼쪽 클릭
				if ( widgetData.rollingOffset > 0 ) {
					widgetData.rollingOffset -= WIDGET_ROLLING_TICK;
				}
			}
			else {
				// 오른쪽 클릭
				if ( (widgetData.rollingOffset + WIDGET_ROLLING_TICK) < list_size ) {
					widgetData.rollingOffset += WIDGET_ROLLING_TICK;
				}				
			}
			
			// 뷰를 업데이트 
			new_offset = widgetViewInvalidateInterest(appWidgetManager, appWidgetId, widgetData, getRollingOffset(appWidgetId));
		}
		else {
			// 에러!
			return;
		}
		
		// 해시에도 저장한다.
		setRollingOffset(appWidgetId, new_offset);
	}
	
	/**
	 * Matches stored widget records against the system on a background task, then redraws the
	 * active widgets once the task returns code 0. A record is dropped only when the system has no
	 * provider info for its id and that id is also absent from appWidgetIds. Ids the caller just
	 * passed in are therefore kept even before the system reports them.
	 */
	@Override
	public void syncWidgetData(final int [] appWidgetIds) {
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				try {
					// 일단 appWidgetIds를 hashing.
					SparseArray<Integer> ids_hash = new SparseArray<Integer>();
					// The SparseArray serves as a set of the passed ids, and get returns null for
					// any id not among them.
					for(int id : appWidgetIds) {
						ids_hash.put(id, id);
					}

					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);

					// 실제 db 정보 조사하여 interest widget 정보를 취합한다.
					List<CWidgetInfo> temp_list;
					List<CWidgetInfo> widget_info_list = new ArrayList<CWidgetInfo>();

					temp_list = getWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INTEREST_FULL);
					if (temp_list != null) {
						widget_info_list.addAll(temp_list);
					}

					// 지수 정보를 취합한다.
					temp_list = getWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INDEX_FULL);
					if (temp_list != null) {
						widget_info_list.addAll(temp_list);
					}

					// DB정보와 현재 시스템의 정보를 비교하여 리스트를 구성한다.
					// 이 약속대로 구현이 되었다는 가정 하에, widget_info_list는 현재 db widget 정보가 리스트로 구성되어야 한다.
					List<Integer> deleted_widgets = new ArrayList<Integer>();
					// Walks backwards so that remove(i) shifts only entries that were already
					// checked.
					for(int i = widget_info_list.size()-1; i >= 0; i--) {
						CWidgetInfo info = widget_info_list.get(i);
						// widget id에 대해서 system widget 정보 조사
						AppWidgetProviderInfo ai = appWidgetManager.getAppWidgetInfo(info.widgetId);

						if ((ai == null) && (ids_hash.get(info.widgetId) == null)) {
							// db에 존재하는 widget 정보가 좌표정보에는 없다?
							// 제거...
							widget_info_list.remove(i);
							deleted_widgets.add(info.widgetId);
						}
					}

					if (!deleted_widgets.isEmpty()) {
						int [] deleted_ids = new int[deleted_widgets.size()] ;
						for(int i =0; i < deleted_widgets.size(); i++) {
							deleted_ids[i] = deleted_widgets.get(i);
						}
						removeWidgets(deleted_ids);
					}

					// refresh inner data set.
					if (!deleted_widgets.isEmpty() || InfoDataHash.size() != widget_info_list.size()) {
						InfoDataHash.clear();
						for(CWidgetInfo info : widget_info_list) {
							if (!InfoDataHash.containsKey(info.widgetId)) {
								// widget data return list 정보를 리스트에 추가해 줄 리스트를 생성한다.
								if (info.widgetType == CWidgetInfo.WIDGET_TYPE_INTEREST_FULL) {
									InfoDataHash.put(info.widgetId, new CWidgetDataInterest());
								}
								else if (info.widgetType == CWidgetInfo.WIDGET_TYPE_INDEX_FULL) {
									InfoDataHash.put(info.widgetId, new CWidgetDataIndex());									
								}
								else {
									continue;
								}
							}

							InfoDataHash.get(info.widgetId).addWidgetInfo(info);
						}
					}
				}
				catch(Exception e) {
					throw e;
				}

				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);

				// Redraws via the base class's updateActiveAppWidget only for result code 0; for
				// any other code the widgets stay as they were.
				if (result.code == 0) {
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
					updateActiveAppWidget(appWidgetManager);
				}
			}
		};

		(new BackgroundTask()).execute(task);
	}
	
	/**
	 * Fetches fresh data for each given widget whose data reports isUpdate, or for all of them
	 * when force_update is set, and redraws them in the view callback. Returns at once when
	 * isUsedWidget is false. One ConnectionContext is created for the first widget that needs
	 * data, reused for the rest and closed in finally. When the manager has server info, a
	 * ServerInfo with the same host and port and 1020 as its third value is used.
	 */
	@Override
	public void updateWidgetDataIfNeed(final AppWidgetManager appWidgetManager, final int [] appWidgetIds, final boolean force_update) {
		if (!isUsedWidget()) {
			return;
		}
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				CPacketData recvPacketData = null;
				ConnectionContext connContext = null;
				try
				{
					for(int widget_id : appWidgetIds) {
						CWidgetDataAbstract baseData = InfoDataHash.get(widget_id);
						if (baseData != null) {
							if (baseData.isUpdate() || force_update) {
								if (Logger.enabled) Logger.debug(TAG, "updateWidgetDataIfNeed() : update - appWidgetId="+widget_id);
								if (baseData instanceof CWidgetDataIndex) {
									// 지수 데이타를 불러온다.
									try {
										if (connContext == null) {
											ConnectionManager connManager = ConnectionManager.getInstance();
											ServerInfo serverInfo = connManager.getServerInfo();

											if (serverInfo == null) {
												connContext = connManager.getConnection();
											}
											else {
												connContext = connManager.getConnection(new ServerInfo(serverInfo.getHost(), serverInfo.getPort(), 1020));
											}										
										}
										// open is called once per widget on the shared context,
										// including after an earlier widget's fetch failed.
										connContext.open();
										ArrayList<CWidgetInfo> widgetList = baseData.getDataList(); 
										String [] rqData = new String[widgetList.size() + 1];
										// The request is the item count, padded to at least two
										// digits, followed by one code per item. For example,
										// codes A, B and C give {"03", A, B, C}, and 120 items
										// give "120".
										rqData[0] = String.format("%02d", widgetList.size());
										for(int i = 0; i < widgetList.size(); i++) {
											rqData[i+1] = widgetList.get(i).code;
										}
										recvPacketData = connContext.sendRequest("WG12", rqData);
										baseData.setWidgetData(new CPacketBody[] { recvPacketData.getPacketBody() });
									}
									catch(Exception e) {
										if (Logger.enabled) Logger.error(TAG, "updateWidgetDataIfNeed() : load fail", e);
										// The exception is caught here, so the loop moves on to
										// the next widget after setting this widget's data from an
										// empty body array.
										baseData.setWidgetData(new CPacketBody[0]);
									}
								}
								else if (baseData instanceof CWidgetDataInterest) {
									// 관심종목 데이타를 불러온다.									
									try {
										if (connContext == null) {
											ConnectionManager connManager = ConnectionManager.getInstance();
											ServerInfo serverInfo = connManager.getServerInfo();

											if (serverInfo == null) {
												connContext = connManager.getConnection();
											}
											else {
												connContext = connManager.getConnection(new ServerInfo(serverInfo.getHost(), serverInfo.getPort(), 1020));
											}										
										}
										connContext.open();
										ArrayList<CWidgetInfo> widgetList = baseData.getDataList();
										String [] rqData = new String[widgetList.size() + 1];
										rqData[0] = String.format("%02d", widgetList.size());
										for(int i = 0; i < widgetList.size(); i++) {
											rqData[i+1] = widgetList.get(i).code;
										}
										recvPacketData = connContext.sendRequest("WG11", rqData);
										baseData.setWidgetData(new CPacketBody[] { recvPacketData.getPacketBody() });
									}									
									catch(Exception e) {
										if (Logger.enabled) Logger.error(TAG, "updateWidgetDataIfNeed() : load fail", e);
										baseData.setWidgetData(new CPacketBody[0]);
									}
									// Only interest widgets have their stored rolling offset reset
									// to 0, after a fetch that either succeeded or failed.
									setRollingOffset(widget_id, 0);
								}
								else
								{
									Logger.warn(TAG, "updateWidgetDataIfNeed() : type undefied - appWidgetId="+widget_id);
								}
							}
							
						}
						else {
							if (Logger.enabled) Logger.debug(TAG, "updateWidgetDataIfNeed() : not exist at db - appWidgetId="+widget_id);
						}						
					}					
				}
				finally {
					// Closing in finally releases the shared connection even when handling throws
					// outside the inner catches.
					if(connContext != null) {
						connContext.close();
					}
				}

				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);

				// Redraws each requested widget whose data is non-empty, using its stored offset,
				// then stores the returned value back. A widget with size 0 or an unknown type is
				// skipped, and an exception for one widget is logged while the rest still draw.
				if (result.code == 0) {
					// 업데이트하고...

					for(int id: appWidgetIds) {
						try {
							int offset = 0;
							CWidgetDataAbstract baseData = (CWidgetDataAbstract)InfoDataHash.get(id);
							if (baseData instanceof CWidgetDataIndex && baseData.getDataSize() > 0) {
								CWidgetDataIndex widgetData = (CWidgetDataIndex)baseData;
								offset = getRollingOffset(id);
								if (Logger.enabled) Logger.debug(TAG, "updateWidgetDataIfNeed():appWidgetId="+id+", offset="+offset+", data size="+widgetData.getDataSize());
								offset = widgetViewInvalidateIndex(appWidgetManager, id, widgetData, offset);
							}
							else if (baseData instanceof CWidgetDataInterest && baseData.getDataSize() > 0) {
								CWidgetDataInterest widgetData = (CWidgetDataInterest)baseData;
								offset = getRollingOffset(id);
								if (Logger.enabled) Logger.debug(TAG, "updateWidgetDataIfNeed():appWidgetId="+id+", offset="+offset+", data size="+widgetData.getDataSize());
								offset = widgetViewInvalidateInterest(appWidgetManager, id, widgetData, offset);
							}
							else
							{
								Logger.debug(TAG, "updateWidgetDataIfNeed() - 타입오류");								
								continue;
							}
							setRollingOffset(id, offset);
						}
						catch(Exception e) { 
							Logger.error(TAG, "updateWidgetDataIfNeed() : view bind", e);
						}
					}									
				}
			}
		};

		(new BackgroundTask()).execute(task);
	}

	/**
	 * Builds one list row by dispatching on the data object's type to the WG11 or WG12 builder.
	 * Any other type, or null, yields null.
	 */
	public RemoteViews updateWidgetDataRow(int appWidgetId, int offset, CWidgetDataAbstract baseData, int layout_id) {
		if (baseData instanceof CWidgetDataInterest) {
			return updateWidgetDataRow(appWidgetId, offset, ((CWidgetDataInterest)baseData).recvTr, layout_id);
		}
		else if (baseData instanceof CWidgetDataIndex){
			return updateWidgetDataRow(appWidgetId, offset, ((CWidgetDataIndex)baseData).recvTr, layout_id);
		}
		else {
			return null;
		}
	}
}
