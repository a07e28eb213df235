package common.UI.Widget;

/**
 * Creates the per-widget data set for a stored widget type (CWidgetInfo.WIDGET_TYPE_*).
 */
public class CWidgetDataFactory {

	/** The data set of the type, or null for an undefined type. */
	public static CWidgetDataAbstract create(int widgetType) {
		switch (widgetType) {
			case CWidgetInfo.WIDGET_TYPE_INTEREST:
			case CWidgetInfo.WIDGET_TYPE_INTEREST_THUMB:
			case CWidgetInfo.WIDGET_TYPE_INTEREST_FULL:
				return new CWidgetDataInterest();
			case CWidgetInfo.WIDGET_TYPE_INDEX:
			case CWidgetInfo.WIDGET_TYPE_INDEX_THUMB:
			case CWidgetInfo.WIDGET_TYPE_INDEX_FULL:
				return new CWidgetDataIndex();
			case CWidgetInfo.WIDGET_TYPE_NEWS:
			case CWidgetInfo.WIDGET_TYPE_NEWS_FULL:
				return new CWidgetDataNews();
			case CWidgetInfo.WIDGET_TYPE_TOTAL:
				return new CWidgetDataTotal();
			default:
				return null;
		}
	}
}
