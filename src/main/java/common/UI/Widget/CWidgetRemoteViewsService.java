/*
 * Each binding intent gets its own WidgetRowFactory, which keeps only the widget id and type from
 * that intent. On every count or row request, the factory looks up that widget's data in the
 * matching manager's InfoDataHash. Nothing else is cached, so rows follow whatever the manager
 * last stored, and the factory's lifecycle callbacks stay empty.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import common.UI.R;

/**
 * Supplies the list rows of the widgets that show a list: news list (32), price list (13 stocks,
 * 23 indices) and total (41, its interest rows). Rows come from the widget's manager, from the
 * data it last received for that widget id.
 */
public class CWidgetRemoteViewsService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// The factory holds the application context rather than the service itself.
		return new WidgetRowFactory(getApplicationContext(), intent);
	}

	static class WidgetRowFactory implements RemoteViewsFactory {
		private final Context context;
		private final int appWidgetId;
		private final int widgetType;

		WidgetRowFactory(Context context, Intent intent) {
			this.context = context;
			this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// A missing type gives WIDGET_TYPE_UNDEFINED, which getData's default turns into null,
			// so the list is empty.
			this.widgetType = intent.getIntExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_UNDEFINED);
		}

		private CWidgetDataAbstract getData() {
			switch (widgetType) {
				case CWidgetInfo.WIDGET_TYPE_NEWS_FULL:
					return CWidgetManagerForNewsFull.getInstance(context).InfoDataHash.get(appWidgetId);
				// Stock and index list widgets share the price list manager, keyed by widget id.
				case CWidgetInfo.WIDGET_TYPE_INTEREST_FULL:
				case CWidgetInfo.WIDGET_TYPE_INDEX_FULL:
					return CWidgetManagerForSiseFull.getInstance(context).InfoDataHash.get(appWidgetId);
				case CWidgetInfo.WIDGET_TYPE_TOTAL:
					return CWidgetManagerForTotal.getInstance(context).InfoDataHash.get(appWidgetId);
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			CWidgetDataAbstract data = getData();
			if (data instanceof CWidgetDataTotal) {
				// The total widget lists its interest rows; getDataSize() counts its news rows.
				CWidgetDataTotal total = (CWidgetDataTotal) data;
				// A missing answer or row list counts as zero rows.
				return total.recvTr == null || total.recvTr.interestRowList == null ? 0 : total.recvTr.interestRowList.size();
			}
			return data == null ? 0 : data.getDataSize();
		}

		@Override
		public RemoteViews getViewAt(int position) {
			CWidgetDataAbstract data = getData();
			// A position past the current count, for example after the data shrank between calls,
			// gives null instead of a row.
			if (data == null || position >= getCount())
				return null;
			// Order matters: news and total data are tested first, and anything else falls to the
			// price list manager, which gets the data object itself rather than its recvTr.
			if (data instanceof CWidgetDataNews) {
				return CWidgetManagerForNewsFull.getInstance(context).updateWidgetDataRow(appWidgetId, position,
						((CWidgetDataNews) data).recvTr, R.layout.ui_widget_form_news_full_row);
			}
			if (data instanceof CWidgetDataTotal) {
				return CWidgetManagerForTotal.getInstance(context).updateWidgetDataRow(appWidgetId, position,
						((CWidgetDataTotal) data).recvTr, R.layout.ui_widget_form_total_row);
			}
			return CWidgetManagerForSiseFull.getInstance(context).updateWidgetDataRow(appWidgetId, position, data,
					R.layout.ui_widget_form_sise_full_row);
		}

		@Override
		public RemoteViews getLoadingView() {
			// Null lets the host use its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions in the latest data, so they are not stable across updates.
			return false;
		}

		@Override
		public void onCreate() {
		}

		/**
		 * Left empty because getCount and getViewAt fetch the current data on each call.
		 */
		@Override
		public void onDataSetChanged() {
		}

		@Override
		public void onDestroy() {
		}
	}
}
