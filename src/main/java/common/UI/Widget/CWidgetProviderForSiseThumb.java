/*
 * Ties the two-row price widget to the instance returned by
 * CWidgetManagerForSiseThumb.getInstance. Manager lookup and paging both use that instance, so a
 * page move acts on the same data.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Provider of the 시세 2행 위젯 (type 12/22).
 */
public class CWidgetProviderForSiseThumb extends CWidgetProviderAbstract {

	@Override
	protected CWidgetManagerAbstract getManager(Context context) {
		return CWidgetManagerForSiseThumb.getInstance(context);
	}

	/**
	 * Replaces the base no-op, so rolling broadcasts page this widget; invalid ids never reach
	 * here.
	 */
	@Override
	protected void rollingWidgetData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLeft) {
		CWidgetManagerForSiseThumb.getInstance(context).rollingWidgetData(appWidgetManager, appWidgetId, isLeft);
	}
}
