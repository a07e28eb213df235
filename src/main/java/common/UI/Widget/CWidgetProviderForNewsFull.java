/*
 * Ties the news list widget to the instance returned by CWidgetManagerForNewsFull.getInstance.
 * Manager lookup and paging both use that instance, so a page move acts on the data it holds.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Provider of the 뉴스 목록 위젯 (type 32).
 */
public class CWidgetProviderForNewsFull extends CWidgetProviderAbstract {

	@Override
	protected CWidgetManagerAbstract getManager(Context context) {
		return CWidgetManagerForNewsFull.getInstance(context);
	}

	/**
	 * Replaces the base no-op, so rolling broadcasts page this widget; invalid ids never reach
	 * here.
	 */
	@Override
	protected void rollingWidgetData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLeft) {
		CWidgetManagerForNewsFull.getInstance(context).rollingWidgetData(appWidgetManager, appWidgetId, isLeft);
	}
}
