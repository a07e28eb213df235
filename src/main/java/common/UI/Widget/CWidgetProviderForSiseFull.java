/*
 * Ties the price list widget to the instance returned by CWidgetManagerForSiseFull.getInstance.
 * Manager lookup and paging both use that instance, so a page move acts on the same data.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Provider of the 시세 목록 위젯 (type 13/23).
 */
public class CWidgetProviderForSiseFull extends CWidgetProviderAbstract {

	@Override
	protected CWidgetManagerAbstract getManager(Context context) {
		return CWidgetManagerForSiseFull.getInstance(context);
	}

	/**
	 * Replaces the base no-op, so rolling broadcasts page this widget; invalid ids never reach
	 * here.
	 */
	@Override
	protected void rollingWidgetData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLeft) {
		CWidgetManagerForSiseFull.getInstance(context).rollingWidgetData(appWidgetManager, appWidgetId, isLeft);
	}
}
