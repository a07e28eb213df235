/*
 * Ties the total widget to the instance returned by CWidgetManagerForTotal.getInstance. Manager
 * lookup and paging both use that instance, so a page move acts on the same data.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Provider of the 종합 위젯 (type 41).
 */
public class CWidgetProviderForTotal extends CWidgetProviderAbstract {

	@Override
	protected CWidgetManagerAbstract getManager(Context context) {
		return CWidgetManagerForTotal.getInstance(context);
	}

	/**
	 * Replaces the base no-op, so rolling broadcasts page this widget; invalid ids never reach
	 * here.
	 */
	@Override
	protected void rollingWidgetData(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLeft) {
		CWidgetManagerForTotal.getInstance(context).rollingWidgetData(appWidgetManager, appWidgetId, isLeft);
	}
}
